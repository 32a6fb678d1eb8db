/*
 * Builds scheduling rows from strings of labelled fields. Each entry is parsed on every bind to
 * set a status strip color, a row background, the time, doctor and title texts, and the by-doctor
 * icon. Every call inflates a new row, records it in viewlayout at its position and leaves it in
 * the field view as the row built last. viewlayout is sized from the list at construction, so the
 * list must not grow afterwards, or storing a higher position runs past the array.
 */
package com.Smart.EMR;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ListAdapterScheduling extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	View view;
	View[] viewlayout;
	
	ListAdapterScheduling(Context context, List<String> listData) {
		ctx = context;
		data = listData;
		lInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// One slot per entry present at construction; later positions have no slot.
		viewlayout=new View[data.size()];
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		view = convertView;
		// Rows are never recycled; each position gets its own view
		view = null;
		  if (view == null) {
		    view = lInflater.inflate(R.layout.simplerow_scheduling, parent, false);
		  }
		  viewlayout[position]=view;
		  String text;
		  text=data.get(position);
		  
		  // Fields are cut out between markers, so an entry must hold them in the order LabelID:,
		  // StatusID:, ByDoctor:, NotForPatient:, Time:, DoctorName:, TitleName:, with the title
		  // running to the end. For "LabelID:1StatusID:2ByDoctor:trueNotForPatient:falseTime:T..."
		  // StatusID parses as 2. A non-numeric value, including one with surrounding spaces,
		  // makes parseInt throw.
		  int StatusID=Integer.parseInt(text.substring(text.indexOf("StatusID:")+9,text.indexOf("ByDoctor:")));
		  // A status outside 0 to 4 leaves the status strip with whatever color the inflated
		  // layout gives it.
		  if (StatusID==0)
				view.findViewById(R.id.ViewStatusID).setBackgroundColor(Color.parseColor("#F2F2F2"));
		  else if (StatusID==1)
				view.findViewById(R.id.ViewStatusID).setBackgroundColor(Color.parseColor("#008001"));
		  else if (StatusID==2)
				view.findViewById(R.id.ViewStatusID).setBackgroundColor(Color.parseColor("#7f7ffe"));
		  else if (StatusID==3)
				view.findViewById(R.id.ViewStatusID).setBackgroundColor(Color.parseColor("#FFFF00"));
		  else if (StatusID==4)
				view.findViewById(R.id.ViewStatusID).setBackgroundColor(Color.parseColor("#9370db"));
		  
		  // LabelID is parsed even when NotForPatient is true, so a non-numeric label still throws
		  // before the flag is checked.
		  int LabelID=Integer.parseInt(text.substring(text.indexOf("LabelID:")+8,text.indexOf("StatusID:")));	  
		  String notForPatientString=text.substring(text.indexOf("NotForPatient:")+14,text.indexOf("Time:"));
		  // A "true" NotForPatient overrides the label, so LabelID picks the background only when
		  // that flag holds anything else; the comparison is case-sensitive.
		  if (notForPatientString.equals("true"))
		  {
			  view.setBackgroundResource(R.drawable.list_selector_scheduling_1);
		  }
		  else if (LabelID==0)
		  {
			  view.setBackgroundResource(R.drawable.list_selector_scheduling_2);
		  }
		  else if (LabelID==1)
		  {
			  view.setBackgroundResource(R.drawable.list_selector_scheduling_3);
		  }
		  else if (LabelID==3)
		  {
			  view.setBackgroundResource(R.drawable.list_selector_scheduling_4);
		  }
		  else if (LabelID==4)
		  {
			  view.setBackgroundResource(R.drawable.list_selector_scheduling_5);
		  }
		  else if (LabelID==5)
		  {
			  view.setBackgroundResource(R.drawable.list_selector_scheduling_6);
		  }
	    ((TextView) view.findViewById(R.id.rowTextTime)).setText(text.substring(text.indexOf("Time:")+5,text.indexOf("DoctorName:")));
	    ((TextView) view.findViewById(R.id.rowTextNameDoctor)).setText(text.substring(text.indexOf("DoctorName:")+11,text.indexOf("TitleName:")));
	    ((TextView) view.findViewById(R.id.rowTextName)).setText(text.substring(text.indexOf("TitleName:")+10));
	    //--------------- ByDoctor:
	    if (text.substring(text.indexOf("ByDoctor:")+9,text.indexOf("NotForPatient:")).equals("true"))
			 ((ImageView) view.findViewById(R.id.imageByDoctor)).setVisibility(View.VISIBLE);
	    else
	    	((ImageView) view.findViewById(R.id.imageByDoctor)).setVisibility(View.INVISIBLE);
		  // The ByDoctor icon uses INVISIBLE rather than GONE, so it keeps its space in the row
		  // when hidden.
		  return view;
	}

}
