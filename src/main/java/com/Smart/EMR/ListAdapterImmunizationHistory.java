/*
 * Turns a list of strings into immunization rows. Each string holds a date part, then the marker
 * "VaccineName:", then the vaccine name. getView reuses or inflates a row, alternates its
 * background by position, sizes the text from the font-size setting and splits the string into two
 * text views.
 */
package com.Smart.EMR;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class ListAdapterImmunizationHistory extends BaseAdapter {
	Context ctx;
    LayoutInflater lInflater;
    List<String> data;

    ListAdapterImmunizationHistory(Context context, List<String> data) {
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
      if (view == null) {
          view = lInflater.inflate(R.layout.simplerow_immunization_history, parent, false);
      }

		// Even positions get the first selector and odd ones the second. Both branches set it, so
		// a recycled row never keeps another row's shade.
		if (position%2 == 0) {
			view.setBackgroundResource(R.drawable.list_selector_1);
		} else {
			view.setBackgroundResource(R.drawable.list_selector_2);
		}

		// Setting 2 picks the medium size, 3 the large one, and any other value keeps the small
		// default; the float pixel size is truncated to int.
		int textSize = (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall);
		if(Teriac.Get_FontSize(ctx)==2){
			textSize = (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium);
		}else if(Teriac.Get_FontSize(ctx)==3){
			textSize = (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge);
		}

		String item = data.get(position);
		TextView rowTextDateAdministered = (TextView) view.findViewById(R.id.rowTextDateAdministered);
		// Everything before the marker is the date. A string without the marker makes indexOf
		// return -1 and substring throw.
		rowTextDateAdministered.setText(item.substring(0, item.indexOf("VaccineName:")));
		rowTextDateAdministered.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView rowTextVaccineName = (TextView) view.findViewById(R.id.rowTextVaccineName);
		// The offset 12 is the marker's length, so "X VaccineName:Flu" shows "Flu" here and "X "
		// above.
		rowTextVaccineName.setText(item.substring(item.indexOf("VaccineName:")+12));
		rowTextVaccineName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

      	return view;
    }

}
