/*
 * Lists ICD10 assessment entries, one row per string with the text unchanged and a delete button
 * beside it. Rows are inflated only when the list has none to recycle, and the row's views are
 * then kept in a UserHolder tag. A delete tap passes the row position to
 * QuickAddVisit.DeleteAssessmentICD10.
 */
package com.Smart.EMR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

public class ListAdapterQuickVisitAssessmentICD10 extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	
	ListAdapterQuickVisitAssessmentICD10(Context context, List<String> listData) {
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		TextView textView_Name;
		ImageButton imageButton_Delete;
		
		  if (view == null) {
		    view = lInflater.inflate(R.layout.simplerow_quick_visit_assessment_icd10, parent, false);
		    
		    textView_Name=(TextView) view.findViewById(R.id.textView_Name);
		    imageButton_Delete=(ImageButton) view.findViewById(R.id.imageButton_Delete);
		    view.setTag(new UserHolder(textView_Name, imageButton_Delete));
		  }
		  else {
			// This cast depends on every recycled row having been tagged with a UserHolder when it
			// was inflated above.
			UserHolder vh =(UserHolder) convertView.getTag();
			textView_Name=vh.get_textView_Name();
			imageButton_Delete=vh.get_imageButton_Delete();
		  }
		
		  // Alternating shades by position parity are reapplied on each bind, since a reused row
		  // may come from a position of the other parity.
		  if (position % 2 ==0)
			  view.setBackgroundResource(R.drawable.list_selector_1);
		else
			view.setBackgroundResource(R.drawable.list_selector_2);
		  
		  textView_Name.setText(data.get(position));
		  
		  // The listener is rebuilt on every bind so that a click on a recycled row deletes the
		  // entry now shown, not an earlier one.
		  imageButton_Delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {	
					QuickAddVisit.DeleteAssessmentICD10(position);
				}
			});
		  
		  return view;
	}
	
	 /**
	  * Keeps the two views of an inflated row so that rebinding needs no findViewById calls.
	  */
	 static class UserHolder {
		    TextView textView_Name;
		    ImageButton imageButton_Delete;
		  
		    public UserHolder(TextView textView_Name,ImageButton imageButton_Delete) {
		    this.textView_Name = textView_Name;
		    this.imageButton_Delete=imageButton_Delete;
		  }
		   public TextView get_textView_Name() {
		    return textView_Name;
		  }
		    public ImageButton get_imageButton_Delete() {
			    return imageButton_Delete;
			  }
		  }

}
