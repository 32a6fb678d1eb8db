/*
 * Draws vital sign rows from strings holding "NormalityLevel=", a number, then text fields
 * separated by runs of two, three and four commas. The number picks a coloured circle, and up to
 * three text views show the fields. A third field is shown only when the string contains "2text,".
 */
package com.Smart.EMR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListAdapterVitalSigns extends BaseAdapter {
	Context ctx;
	LayoutInflater lInflater;
	List<String> data;

	ListAdapterVitalSigns(Context context, List<String> data) {
		ctx = context;
		this.data = data;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		// A recycled row is only reused when it exists. Visibility, text and background are all
		// reset below for the new position.
		if (view == null) {
			view = lInflater.inflate(R.layout.simplerow_vital_signs, parent,
					false);
		}

		// The level runs from after "NormalityLevel=" (15 characters) to the first ",,". It is
		// trimmed so surrounding spaces do not break the parse.
		String level = data.get(position).substring(data.get(position).indexOf("NormalityLevel=")+15, data.get(position).indexOf(",,")).trim();
		int NormalityLevel;
		// Integer.parseInt throws NumberFormatException if the level text is not a whole number.
		NormalityLevel = Integer.parseInt(level);
		
	
		(view.findViewById(R.id.NormalityLevel)).setVisibility(View.VISIBLE);
		// Levels 0 to 5 each pick one circle drawable. Any other level hides the circle with
		// INVISIBLE, which keeps its space. The VISIBLE reset just before this undoes a hide left
		// on a reused row.
		if(NormalityLevel==0){
			(view.findViewById(R.id.NormalityLevel)).setBackgroundResource(R.drawable.circle_color_white);
		}else if(NormalityLevel==1){
			(view.findViewById(R.id.NormalityLevel)).setBackgroundResource(R.drawable.circle_color_orange_red);
		}else if(NormalityLevel==2){
			(view.findViewById(R.id.NormalityLevel)).setBackgroundResource(R.drawable.circle_color_green_yellow);
		}else if(NormalityLevel==3){
			(view.findViewById(R.id.NormalityLevel)).setBackgroundResource(R.drawable.circle_color_green);
		}else if(NormalityLevel==4){
			(view.findViewById(R.id.NormalityLevel)).setBackgroundResource(R.drawable.circle_color_yellow);
		}else if(NormalityLevel==5){
			(view.findViewById(R.id.NormalityLevel)).setBackgroundResource(R.drawable.circle_color_red);
		}else{
			(view.findViewById(R.id.NormalityLevel)).setVisibility(View.INVISIBLE);
		}
		
		TextView Text1 = (TextView) view.findViewById(R.id.Text1);
		// Example: "NormalityLevel=3,,Pulse,,,72" gives level 3 (green circle) and Text1 "Pulse",
		// the text between the first ",," and the first ",,,".
		Text1.setText(data.get(position).substring(data.get(position).indexOf(",,")+2, data.get(position).indexOf(",,,")));
			
		// Without "2text,", Text2 takes everything after the first ",,," ("72" in the example) and
		// Text3 is removed from the layout with GONE.
		if(data.get(position).indexOf("2text,")==-1){
			TextView Text2 = (TextView) view.findViewById(R.id.Text2);
			Text2.setText(data.get(position).substring(data.get(position).indexOf(",,,")+3));
			TextView Text3 = (TextView) view.findViewById(R.id.Text3);
			Text3.setVisibility(View.GONE);
		}else{
			TextView Text2 = (TextView) view.findViewById(R.id.Text2);
			// With "2text,", Text2 ends at the first ",,,," and Text3, made visible again in case
			// the row was reused, takes the rest.
			Text2.setText(data.get(position).substring(data.get(position).indexOf(",,,")+3, data.get(position).indexOf(",,,,")));
		
			TextView Text3 = (TextView) view.findViewById(R.id.Text3);
			Text3.setVisibility(View.VISIBLE);
			Text3.setText(data.get(position).substring(data.get(position).indexOf(",,,,")+4));
		}
		
		// Every row gets the same background, so vital signs rows do not alternate colours.
		view.setBackgroundResource(R.drawable.list_selector_1);
		
		return view;
	}

}
