/*
 * Shows one row per medication string, split at the marker SuggestionDate: into a name before it
 * and a date after it. Each row is inflated once, its child views are cached in a UserHolder on
 * the tag, and they are refilled when the row is recycled. Tapping a row or its delete button
 * passes the row index to DataPatientVisitsPlanMedications.Edit or Delete. Teriac's admin,
 * permission and user values, together with the selected visit's Outcome and DoctorID, decide
 * whether the delete button shows.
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

public class ListAdapterPatientVisitsMedications extends BaseAdapter 
{
	
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	
	/**
	 * ctx must be an Activity for the casts in getView, and data is the caller's list itself.
	 */
	ListAdapterPatientVisitsMedications(Context context, List<String> objects) 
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
		// Ids are row indexes, not stable keys.
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;
		
		TextView textView_Name;
		TextView textView_SuggestionDate;
		ImageButton imageButton_Delete;
		
		
		final UserHolder wrapper;
		
		if (view == null) 
		{
			view = lInflater.inflate(R.layout.simplerow_patient_visit_medications, parent, false);	
			
			textView_Name = (TextView)view.findViewById(R.id.textView_Name);
			textView_SuggestionDate = (TextView)view.findViewById(R.id.textView_SuggestionDate);
			imageButton_Delete = (ImageButton)view.findViewById(R.id.imageButton_Delete);
			
			wrapper = new UserHolder(textView_Name,textView_SuggestionDate,imageButton_Delete);
	        view.setTag(wrapper);
			
			
		} 
		else 
		{
			// Views handed back by the list were built in the branch above, so the tag is a
			// UserHolder.
			wrapper = (UserHolder) convertView.getTag();
			
			textView_Name = wrapper.get_textView_Name();
			textView_SuggestionDate = wrapper.get_textView_SuggestionDate();
			imageButton_Delete = wrapper.get_imageButton_Delete();
		}

		// CHANGE COLOR - COLOR LIST MODULO BY 2
		if (position % 2 == 0) 
		{
			// Even positions get list_selector_1 and odd ones get list_selector_2. It is set on
			// each call because recycled rows keep their old background.
			view.setBackgroundResource(R.drawable.list_selector_1);
		} 
		else 
		{
			view.setBackgroundResource(R.drawable.list_selector_2);	       		        	 
		}


		// For "ABCSuggestionDate:D1" the marker is at 3, so the name is "ABC". An entry without
		// the marker makes indexOf return -1, and substring then throws.
		textView_Name.setText(data.get(position).substring(0,data.get(position).indexOf("SuggestionDate:")));
		// 15 is the marker's length, so the date starts at 3 + 15 = 18, giving "D1".
		textView_SuggestionDate.setText(data.get(position).substring(data.get(position).indexOf("SuggestionDate:")+15));
		

		
		// The listener is set again on each call so the captured position matches the row now
		// shown.
		view.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View arg0) 
		    {
		    	DataPatientVisitsPlanMedications.Edit(position);				
		    }
		}); 			
		
		imageButton_Delete.setOnClickListener(new View.OnClickListener() 
		{
		    @Override
		    public void onClick(View arg0) 
		    {
		    	DataPatientVisitsPlanMedications.Delete(position);		    	
		    }
		}); 	
		
		
		// Branches are checked top to bottom and admins fall through to VISIBLE. All rows share
		// the one selected-visit index.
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
			// A non-admin gets past this branch only with a visit permission value of 7 or 8.
			imageButton_Delete.setVisibility(View.GONE);
		}
		else if(!Teriac.Get_IsAdmin((Activity)ctx)&&
				!ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId((Activity)ctx)))
		{		
			// INVISIBLE keeps the button's space in the row, while GONE drops it.
			imageButton_Delete.setVisibility(View.INVISIBLE);
		}
		else 
		{					
			// This resets a recycled row whose button was hidden before.
			imageButton_Delete.setVisibility(View.VISIBLE);
		}	
		
	    return view;
	}
	
	// CREATE USER HOLDER FOR OPTIMIZATION
    static class UserHolder
    {
    	TextView textView_Name;
    	TextView textView_SuggestionDate;
    	ImageButton imageButton_Delete;
    	
        public UserHolder(TextView textView_Name,TextView textView_SuggestionDate,ImageButton imageButton_Delete)
        {
        	this.textView_Name = textView_Name;
            this.textView_SuggestionDate = textView_SuggestionDate;
            this.imageButton_Delete = imageButton_Delete;
        }
        public TextView get_textView_Name() 
        {
            return textView_Name;
        }
        public TextView get_textView_SuggestionDate() 
        {
            return textView_SuggestionDate;
        }
        public ImageButton get_imageButton_Delete() 
        {
            return imageButton_Delete;
        }
        
      
    }
}
