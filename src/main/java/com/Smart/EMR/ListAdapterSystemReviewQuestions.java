/*
 * Shows review-of-systems answers, one per string, splitting each entry into a name, an onset
 * year, a still-a-problem flag and notes. The row is inflated only when no recycled view arrives.
 * All four texts are set on every bind, so nothing from a previous entry remains.
 */
package com.Smart.EMR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListAdapterSystemReviewQuestions extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	
	ListAdapterSystemReviewQuestions(Context context, List<String> listData) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		  if (view == null) {
		    view = lInflater.inflate(R.layout.simplerow_system_review_questions, parent, false);
		  }
		  // Even positions use list_selector_1 and odd ones list_selector_2, reapplied per bind
		  // for recycled rows.
		  if (position % 2 ==0)
			  view.setBackgroundResource(R.drawable.list_selector_1);
		else
			view.setBackgroundResource(R.drawable.list_selector_2);
		  ((TextView) view.findViewById(R.id.TextName)).setText(data.get(position).substring(0,data.get(position).indexOf("year:")));
		  ((TextView) view.findViewById(R.id.TextYear)).setText("Onset year: "+data.get(position).substring(data.get(position).indexOf("year:")+5,data.get(position).indexOf("Still:")));
		  // Fields come in the order name, year:, Still:, Notes:. For
		  // "Asthmayear:YStill:trueNotes:N" the row shows "Asthma", "Onset year: Y", "still A
		  // problem" and "Notes: N". Any flag other than exactly "true", such as "True", shows
		  // "Not problem".
		  String Still=data.get(position).substring(data.get(position).indexOf("Still:")+6,data.get(position).indexOf("Notes:"));
		  if (Still.equals("true"))
			  ((TextView) view.findViewById(R.id.TextStillAProblem)).setText("still A problem");
		  else
			  ((TextView) view.findViewById(R.id.TextStillAProblem)).setText("Not problem");
		  
		  ((TextView) view.findViewById(R.id.TextNotes)).setText("Notes: "+data.get(position).substring(data.get(position).indexOf("Notes:")+6));
			
		  return view;
	}

}
