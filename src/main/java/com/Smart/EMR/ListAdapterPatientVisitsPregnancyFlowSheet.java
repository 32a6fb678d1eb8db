/*
 * Shows pregnancy flow sheet entries, one per string, and splits each entry into position, fetal
 * movement and date cells at its text markers. getView inflates a row only when no recycled view
 * is supplied. It keeps that row's three text views and delete button in a UserHolder tag, so
 * recycled rows skip the lookups. A tap on a row goes to DataPatientVisitsPregnancyFlowSheet.Edit
 * and a tap on its delete button goes to DataPatientVisitsPregnancyFlowSheet.Delete, both with the
 * row position. Delete button visibility is decided on each bind from Teriac's admin, permission
 * and user checks and from the outcome and doctor of the visit selected in ViewDataPatientVisits.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class ListAdapterPatientVisitsPregnancyFlowSheet extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	
	ListAdapterPatientVisitsPregnancyFlowSheet(Context context, List<String> listData) {
		ctx = context;
		data = listData;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so a row's id changes whenever entries are inserted or
		// removed ahead of it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		TextView textView_Position;
		TextView textView_FetalMovement;
		TextView textView_Date;
		ImageButton imageButton_Delete;
		
		  if (view == null) {
		    view = lInflater.inflate(R.layout.simplerow_patient_visits_pregnancy_flow_sheet, parent, false);
		    
		    textView_Position=(TextView) view.findViewById(R.id.textView_Position);
		    textView_FetalMovement=(TextView) view.findViewById(R.id.textView_FetalMovement);
		    textView_Date=(TextView) view.findViewById(R.id.textView_Date);
		    imageButton_Delete=(ImageButton) view.findViewById(R.id.imageButton_Delete);
		    // The holder is attached only to freshly inflated rows, and the recycled branch below
		    // reads it back, so every row this adapter hands out carries one.
		    view.setTag(new UserHolder(textView_Position, textView_FetalMovement, textView_Date, imageButton_Delete));
		  }
		  else {
			UserHolder vh =(UserHolder) convertView.getTag();
			textView_Position=vh.get_textView_Position();
			textView_FetalMovement=vh.get_textView_FetalMovement();
			textView_Date=vh.get_textView_Date();
			imageButton_Delete=vh.get_imageButton_Delete();
		  }
		
		  // The background is set on every bind, not only at inflation, because a recycled row may
		  // last have shown a position of the other parity.
		  if (position % 2 ==0)
			  view.setBackgroundResource(R.drawable.list_selector_1);
		else
			view.setBackgroundResource(R.drawable.list_selector_2);
		  
		  // Each entry needs "FetalMovement:" followed later by "Date:"; if either is missing,
		  // indexOf gives -1 and substring throws. For "2FetalMovement:ActiveDate:D" the cells get
		  // "2", "Active" and "D", where 14 and 5 are the lengths of the two markers.
		  textView_Position.setText(data.get(position).substring(0, data.get(position).indexOf("FetalMovement:")));
		  textView_FetalMovement.setText(data.get(position).substring(data.get(position).indexOf("FetalMovement:")+14, data.get(position).indexOf("Date:")));
		  textView_Date.setText(data.get(position).substring(data.get(position).indexOf("Date:")+5));
		  
		  // A new listener is set on each bind so that a recycled row reports the position it
		  // shows now, not the one it was first built for.
		  view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					DataPatientVisitsPregnancyFlowSheet.Edit(position);
				}
			});
		  
		  imageButton_Delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					DataPatientVisitsPregnancyFlowSheet.Delete(position);
				}
			});
		  // Delete button visibility depends on admin rights, visit outcome, permissions and visit owner
		  if (!Teriac.Get_IsAdmin((Activity)ctx) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)) {
			  // GONE takes the button out of the row layout, while INVISIBLE further down keeps
			  // its space. Each branch sets visibility explicitly because a recycled row keeps
			  // whatever value was set last.
			  imageButton_Delete.setVisibility(View.GONE);
		  }
		  else 
		  {
			  if (!Teriac.Get_IsAdmin((Activity)ctx) && Teriac.Get_PermissionsPatientsVisits((Activity)ctx)!=7 && Teriac.Get_PermissionsPatientsVisits((Activity)ctx)!=8)
			  {
				  imageButton_Delete.setVisibility(View.GONE);
			  }
			  else {
			  // Admins fail every non-admin test above, so for them the chain always ends at
			  // VISIBLE.
			  if (!Teriac.Get_IsAdmin((Activity)ctx) && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId((Activity)ctx)))
				  imageButton_Delete.setVisibility(View.INVISIBLE);
			  else
				  imageButton_Delete.setVisibility(View.VISIBLE);
			  }
		  }
		  return view;
	}
	
	 /**
	  * Holds the views found in one inflated row so that later binds of the same row reuse them
	  * without searching again.
	  */
	 static class UserHolder {
		    TextView textView_Position;
		    TextView textView_FetalMovement;
		    TextView textView_Date;
		    ImageButton imageButton_Delete;
		  
		    public UserHolder(TextView textView_Position, TextView textView_FetalMovement, TextView textView_Date, ImageButton imageButton_Delete) {
		    this.textView_Position = textView_Position;
		    this.textView_FetalMovement = textView_FetalMovement;
		    this.textView_Date = textView_Date;
		    this.imageButton_Delete=imageButton_Delete;
		  }
		    
		   public TextView get_textView_Position() {
		    return textView_Position;
		  }
		    public TextView get_textView_FetalMovement() {
			    return textView_FetalMovement;
			  }
		    public TextView get_textView_Date() {
			    return textView_Date;
			  }
		    public ImageButton get_imageButton_Delete() {
			    return imageButton_Delete;
			  }
		  }

}
