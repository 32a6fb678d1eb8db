/*
 * Shows a tooth's procedures as rows that split each data string at "ProcedureName:" into a date
 * part and a procedure name. Row backgrounds alternate between two drawables, and text size
 * follows Teriac.Get_FontSize.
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

public class ListAdapterTeethProceduresAndSurgicalHistory extends BaseAdapter {
	Context ctx;
    LayoutInflater lInflater;
    List<String> data;

    /**
     * The list is kept by reference, so the rows show whatever it holds when they are drawn.
     */
    ListAdapterTeethProceduresAndSurgicalHistory(Context context, List<String> data) {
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
      // A recycled row is reused as it is, and every view in it is set again below, so no text or
      // background from its earlier position remains.
      if (view == null) {
          view = lInflater.inflate(R.layout.simplerow_teeth_procedures_and_surgical_history, parent, false);
      }

		// Even positions get list_selector_1 and odd positions get list_selector_2; for example,
		// position 3 uses list_selector_2.
		if (position%2 == 0) {
			view.setBackgroundResource(R.drawable.list_selector_1);
		} else {
			view.setBackgroundResource(R.drawable.list_selector_2);
		}
		
		TextView rowTextDate = (TextView) view.findViewById(R.id.rowTextDate);
		// Example: "2020-01-05ProcedureName:Filling" gives the date "2020-01-05". A string without
		// the marker makes indexOf return -1, and substring throws.
		rowTextDate.setText(data.get(position).substring(0, data.get(position).indexOf("ProcedureName:")));
		
		TextView rowTextProcedureName = (TextView) view.findViewById(R.id.rowTextProcedureName);
		// The offset 14 is the length of "ProcedureName:", so the name is everything after the
		// marker, here "Filling".
		rowTextProcedureName.setText(data.get(position).substring(data.get(position).indexOf("ProcedureName:")+14));

		// Values 1 to 3 map to small, medium and large pixel dimensions. Any other value keeps the
		// layout's text size, even on a reused row.
		if(Teriac.Get_FontSize(ctx)==1){
			rowTextDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall));
			rowTextProcedureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall));
		}else if(Teriac.Get_FontSize(ctx)==2){
			rowTextDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium));
			rowTextProcedureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium));
		}else if(Teriac.Get_FontSize(ctx)==3){
			rowTextDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge));
			rowTextProcedureName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge));
		}
		
      	return view;
    }

}
