/*
 * Shows standard measurements, parsing each entry into one or three rows of name, value and unit
 * texts. Entries are split at text1:, value1: and Unit1:, plus the matching 2 and 3 markers when
 * text2: is present, and the last unit runs to the end of the string. Rows are inflated only when
 * no recycled view is given, and the text views are looked up again on every bind.
 */
package com.Smart.EMR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListAdapterStandardMeasurement extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;
	
	ListAdapterStandardMeasurement(Context context, List<String> listData) {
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
		// The id is the position, so it does not follow an entry that moves.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For "text1:Weightvalue1:70Unit1:kg" the first row reads "Weight", "70" and "kg", where 6
		// and 7 are the lengths of the text and value markers. An entry containing text2: must
		// also hold text3: and every value and unit marker, or an index of -1 makes substring
		// throw.
		View view = convertView;
		  // A recycled row may still show rows two and three from a three-part entry. For that
		  // reason the single-part branch hides LinearLayout2_text and LinearLayout3_text
		  // explicitly and the three-part branch shows them.
		  if (view == null) {
		    view = lInflater.inflate(R.layout.simplerow_standard_measurement, parent, false);
		  } 
		  // Entries with a "text2:" part show three measurement rows, otherwise one
		  if (data.get(position).indexOf("text2:")!=-1)
		  {	    
			  ((TextView) view.findViewById(R.id.Text1_LinearLayout1)).setText(data.get(position).substring(data.get(position).indexOf("text1:")+6,data.get(position).indexOf("value1:")));
			  ((TextView) view.findViewById(R.id.Text2_LinearLayout1)).setText(data.get(position).substring(data.get(position).indexOf("value1:")+7,data.get(position).indexOf("Unit1:")));
			  ((TextView) view.findViewById(R.id.Text3_LinearLayout1)).setText(data.get(position).substring(data.get(position).indexOf("Unit1:")+6,data.get(position).indexOf("text2")));
			  
			  ((LinearLayout) view.findViewById(R.id.LinearLayout2_text)).setVisibility(View.VISIBLE);
			  ((TextView) view.findViewById(R.id.Text1_LinearLayout2)).setText(data.get(position).substring(data.get(position).indexOf("text2:")+6,data.get(position).indexOf("value2:")));
			  ((TextView) view.findViewById(R.id.Text2_LinearLayout2)).setText(data.get(position).substring(data.get(position).indexOf("value2:")+7,data.get(position).indexOf("Unit2:")));
			  ((TextView) view.findViewById(R.id.Text3_LinearLayout2)).setText(data.get(position).substring(data.get(position).indexOf("Unit2:")+6,data.get(position).indexOf("text3")));
			  
			  ((LinearLayout) view.findViewById(R.id.LinearLayout3_text)).setVisibility(View.VISIBLE);
			  ((TextView) view.findViewById(R.id.Text1_LinearLayout3)).setText(data.get(position).substring(data.get(position).indexOf("text3:")+6,data.get(position).indexOf("value3:")));
			  ((TextView) view.findViewById(R.id.Text2_LinearLayout3)).setText(data.get(position).substring(data.get(position).indexOf("value3:")+7,data.get(position).indexOf("Unit3:")));
			  ((TextView) view.findViewById(R.id.Text3_LinearLayout3)).setText(data.get(position).substring(data.get(position).indexOf("Unit3:")+6));
			  
		  }
		  else
		  {
			  ((LinearLayout) view.findViewById(R.id.LinearLayout2_text)).setVisibility(View.GONE);
			  ((LinearLayout) view.findViewById(R.id.LinearLayout3_text)).setVisibility(View.GONE);
			  ((TextView) view.findViewById(R.id.Text1_LinearLayout1)).setText(data.get(position).substring(data.get(position).indexOf("text1:")+6,data.get(position).indexOf("value1:")));
			  ((TextView) view.findViewById(R.id.Text2_LinearLayout1)).setText(data.get(position).substring(data.get(position).indexOf("value1:")+7,data.get(position).indexOf("Unit1:")));
			  ((TextView) view.findViewById(R.id.Text3_LinearLayout1)).setText(data.get(position).substring(data.get(position).indexOf("Unit1:")+6));
		  }
		  // Every row gets the same background whatever its position, unlike the alternating
		  // shades in the other lists.
		  view.setBackgroundResource(R.drawable.list_selector_1);
		  return view;
	}

}
