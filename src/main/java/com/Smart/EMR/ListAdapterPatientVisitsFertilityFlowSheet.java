/*
 * Shows one row per visit string, cutting each string at the markers Gonad:, AAnt:, RtOvery: and
 * LtOvery: into a date and four fields. Each row view is inflated once, and its child views are
 * kept in a UserHolder on the view's tag so they can be reused when the list recycles the row.
 * Tapping a row or its delete button passes the row index to
 * DataPatientVisitsFertilityFlowSheet.Edit or Delete. The delete button's visibility comes from
 * Teriac's admin, permission and user values plus the selected visit's Outcome and DoctorID.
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

public class ListAdapterPatientVisitsFertilityFlowSheet extends BaseAdapter 
{
	
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	
	/**
	 * The context is later cast to Activity, so it must be one, and the list is kept as the
	 * caller's own object rather than copied.
	 */
	ListAdapterPatientVisitsFertilityFlowSheet(Context context, List<String> objects) 
	{
		ctx = context;
		data = objects;
		lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() 
	{
		return data.size();
	}
	
	@Override
	public Object getItem(int position) 
	{
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) 
	{
		// Ids are row indexes, so an entry's id shifts when earlier entries are removed.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		TextView textView_Gonad;
		TextView textView_AAnt;
		TextView textView_RtOvery;
		TextView textView_LtOvery;
		TextView textView_Date;
		ImageButton imageButton_Delete;
		
		final UserHolder wrapper;
		
		if (view == null) 
		{
			view = lInflater.inflate(R.layout.simplerow_patient_visit_fertility_flow_sheet, parent, false);	
			
			textView_Gonad = (TextView)view.findViewById(R.id.textView_Gonad);
			textView_AAnt = (TextView)view.findViewById(R.id.textView_AAnt);
			textView_RtOvery = (TextView)view.findViewById(R.id.textView_RtOvery);
			textView_LtOvery = (TextView)view.findViewById(R.id.textView_LtOvery);
			textView_Date = (TextView)view.findViewById(R.id.textView_Date);
			imageButton_Delete = (ImageButton)view.findViewById(R.id.imageButton_Delete);
			
			wrapper = new UserHolder(textView_Gonad,textView_AAnt,textView_RtOvery,textView_LtOvery,textView_Date,imageButton_Delete);
	        view.setTag(wrapper);
			
			
		} 
		else 
		{
			// A recycled row was built by the branch above, so its tag holds a UserHolder.
			wrapper = (UserHolder) convertView.getTag();
			
			textView_Gonad = wrapper.get_textView_Gonad();
			textView_AAnt = wrapper.get_textView_AAnt();
			textView_RtOvery = wrapper.get_textView_RtOvery();
			textView_LtOvery = wrapper.get_textView_LtOvery();
			textView_Date = wrapper.get_textView_Date();
			imageButton_Delete = wrapper.get_imageButton_Delete();
		}

		// CHANGE COLOR - COLOR LIST MODULO BY 2
		if (position % 2 == 0) 
		{
			// Positions 0, 2 and 4 get list_selector_1, and 1 and 3 get list_selector_2. Setting
			// it on every call overwrites a recycled row's old background.
			view.setBackgroundResource(R.drawable.list_selector_1);
		} 
		else 
		{
			view.setBackgroundResource(R.drawable.list_selector_2);	       		        	 
		}
		
		// The markers must appear in this order; a missing one makes indexOf return -1, and
		// substring then throws.
		textView_Date.setText(data.get(position).substring(0,data.get(position).indexOf("Gonad:")));
		// The offsets 6, 5 and 8 are the marker lengths. For
		// "D1Gonad:G1AAnt:A1RtOvery:R1LtOvery:L1", Gonad: is at 2, so the field runs from 8 to
		// AAnt: at 10, giving "G1".
		textView_Gonad.setText(data.get(position).substring(data.get(position).indexOf("Gonad:")+6,data.get(position).indexOf("AAnt:")));
		textView_AAnt.setText(data.get(position).substring(data.get(position).indexOf("AAnt:")+5,data.get(position).indexOf("RtOvery:")));
		textView_RtOvery.setText(data.get(position).substring(data.get(position).indexOf("RtOvery:")+8,data.get(position).indexOf("LtOvery:")));
		// The last field has no end marker and runs to the end of the string.
		textView_LtOvery.setText(data.get(position).substring(data.get(position).indexOf("LtOvery:")+8));
		

		
		// The listener is set on every call so a recycled row captures the position it now shows.
		view.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View arg0) 
		    {
		    	DataPatientVisitsFertilityFlowSheet.Edit(position);				
		    }
		}); 		
		
		imageButton_Delete.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View arg0) 
		    {
		    	DataPatientVisitsFertilityFlowSheet.Delete(position);		    	
		    }
		}); 
		

		// The first matching branch wins, and an admin fails every branch but the last. Outcome
		// and DoctorID are read at one shared index, so every row gets the same result.
		if(!Teriac.Get_IsAdmin((Activity)ctx)&&
		   (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1||
		    ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3))
		{		
			imageButton_Delete.setVisibility(View.GONE);		
		}
		else if(!Teriac.Get_IsAdmin((Activity)ctx)&&
				Teriac.Get_PermissionsPatientsVisits((Activity)ctx)!=7&&
				Teriac.Get_PermissionsPatientsVisits((Activity)ctx)!=8)
		{
			imageButton_Delete.setVisibility(View.GONE);
		}
		else if(!Teriac.Get_IsAdmin((Activity)ctx)&&
				!ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId((Activity)ctx)))
		{		
			// When the visit's DoctorID differs from the user's id, INVISIBLE keeps the button's
			// space in the row, unlike GONE.
			imageButton_Delete.setVisibility(View.INVISIBLE);
		}
		else 
		{					
			// This is needed because a recycled row may still carry GONE or INVISIBLE from an
			// earlier call.
			imageButton_Delete.setVisibility(View.VISIBLE);
		}	
		
	    return view;
	}
	
	// CREATE USER HOLDER FOR OPTIMIZATION
    static class UserHolder
    {
    	TextView textView_Gonad;
    	TextView textView_AAnt;
    	TextView textView_RtOvery;
    	TextView textView_LtOvery;
    	TextView textView_Date;
    	ImageButton imageButton_Delete;
    	
        public UserHolder(TextView textView_Gonad,TextView textView_AAnt,TextView textView_RtOvery,TextView textView_LtOvery,TextView textView_Date,ImageButton imageButton_Delete)
        {
        	this.textView_Gonad = textView_Gonad;
        	this.textView_AAnt = textView_AAnt;
        	this.textView_RtOvery = textView_RtOvery;
        	this.textView_LtOvery = textView_LtOvery;
            this.textView_Date = textView_Date;
            this.imageButton_Delete = imageButton_Delete;
        }
        public TextView get_textView_Gonad() 
        {
            return textView_Gonad;
        }
        public TextView get_textView_AAnt() 
        {
            return textView_AAnt;
        }
        public TextView get_textView_RtOvery() 
        {
            return textView_RtOvery;
        }
        public TextView get_textView_LtOvery() 
        {
            return textView_LtOvery;
        }
        public TextView get_textView_Date() 
        {
            return textView_Date;
        }
        public ImageButton get_imageButton_Delete() 
        {
            return imageButton_Delete;
        }
        
      
    }
}
