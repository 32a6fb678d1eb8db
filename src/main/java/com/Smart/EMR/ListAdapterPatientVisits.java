/*
 * Binds visit strings to list rows, splitting each into a date, a visit type and a chief complaint
 * by its "VisitDate:", "VisitType:" and "ChiefComplaint:" markers. The child views of each
 * inflated row are cached in a UserHolder kept in the row's tag, and are reused when the ListView
 * recycles the row. The visit-type section appears only when Teriac.CheckSpecialityGyno returns
 * true for the current Activity. No click handling is attached to the rows.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListAdapterPatientVisits extends BaseAdapter {
	  Context ctx;
	  LayoutInflater lInflater;
	  
	  List<String> data;

	  ListAdapterPatientVisits(Context context, List<String> data) {
	    this.ctx = context;
	    this.data = data;
	    lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  }

	  /**
	   * Holds the four child views of one row, filled once when the row is inflated, so recycled
	   * rows avoid repeated findViewById lookups.
	   */
	  static class UserHolder {
		    TextView TextVisitDate;
		    TextView TextVisitType;
		    TextView TextChiefComplaint;
		    LinearLayout LinearLayoutVisitType;

		    public UserHolder(TextView TextVisitDate, TextView TextVisitType, TextView TextChiefComplaint, LinearLayout LinearLayoutVisitType) {
		      this.TextVisitDate = TextVisitDate;
		      this.TextVisitType = TextVisitType;
		      this.TextChiefComplaint = TextChiefComplaint;
		      this.LinearLayoutVisitType = LinearLayoutVisitType;
		    }

		    public TextView get_TextVisitDate() {
		      return TextVisitDate;
		    }

		    public TextView get_TextVisitType() {
		      return TextVisitType;
		    }
		    
		    public TextView get_TextChiefComplaint() {
			      return TextChiefComplaint;
		    }
		    
		    public LinearLayout get_LinearLayoutVisitType() {
			      return LinearLayoutVisitType;
		    }
	  }
	  
	  // кол-во элементов
	  @Override
	  public int getCount() {
	    return data.size();
	  }

	  // элемент по позиции
	  @Override
	  public Object getItem(int position) {
	    return data.get(position);
	  }

	  // id по позиции
	  @Override
	  public long getItemId(int position) {
	    return position;
	  }

	  // пункт списка
	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	    View view = convertView;
	    UserHolder vh;

	    final TextView TextVisitDate;
	    final TextView TextVisitType;
	    final TextView TextChiefComplaint;
	    final LinearLayout LinearLayoutVisitType;
	    // A fresh row is inflated and tagged. Otherwise the views come from the tag, which is set
	    // only in this branch, so a convertView not built here would fail the cast.
	    if (view == null) {
	      view = lInflater.inflate(R.layout.simplerow_patient_visits, parent, false);
	      TextVisitDate = (TextView) view.findViewById(R.id.rowTextVisitDate);
	      TextVisitType = (TextView) view.findViewById(R.id.rowTextVisitType);
	      TextChiefComplaint = (TextView) view.findViewById(R.id.rowTextChiefComplaint);
	      LinearLayoutVisitType = (LinearLayout) view.findViewById(R.id.LinearLayoutVisitType);
	      view.setTag(new UserHolder(TextVisitDate, TextVisitType, TextChiefComplaint, LinearLayoutVisitType));
	    } else {
	      vh = (UserHolder) convertView.getTag();
	      TextVisitDate = vh.get_TextVisitDate();
	      TextVisitType = vh.get_TextVisitType();
	      TextChiefComplaint = vh.get_TextChiefComplaint();
	      LinearLayoutVisitType = vh.get_LinearLayoutVisitType();
	    }

	    // Even and odd rows get different selectors. The background is set each time because a
	    // recycled row may carry the other one.
	    if (position % 2 == 0) { 
	      view.setBackgroundResource(R.drawable.list_selector_1);
	    } else {
	      view.setBackgroundResource(R.drawable.list_selector_2);
	    }

	    // The skipped counts 10, 10 and 15 are the marker lengths. For example,
	    // "VisitDate:D1VisitType:FollowUpChiefComplaint:Cough" gives "D1", "FollowUp" and "Cough".
	    // The three markers must appear in this order, or substring throws.
	    TextVisitDate.setText(data.get(position).substring(data.get(position).indexOf("VisitDate:")+10, data.get(position).indexOf("VisitType:")));
	    TextVisitType.setText(data.get(position).substring(data.get(position).indexOf("VisitType:")+10, data.get(position).indexOf("ChiefComplaint:")));
	    TextChiefComplaint.setText(data.get(position).substring(data.get(position).indexOf("ChiefComplaint:")+15));

	    // ctx must be an Activity for this cast. Visibility is set in both branches because a
	    // recycled row keeps whatever it had before.
	    if (Teriac.CheckSpecialityGyno((Activity)ctx) == true) {
	    	LinearLayoutVisitType.setVisibility(View.VISIBLE);
	    } else {
	    	LinearLayoutVisitType.setVisibility(View.GONE);
	    }
	    
	    return view;
	  }
	}
