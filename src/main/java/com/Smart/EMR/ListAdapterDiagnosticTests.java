/*
 * Splits each item at "Username:" and "Date:" into name, user and date views of one row. Rows get
 * alternating backgrounds, and the text is sized from Teriac's font setting.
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

public class ListAdapterDiagnosticTests extends BaseAdapter {
	Context ctx;
    LayoutInflater lInflater;
    List<String> data;

    ListAdapterDiagnosticTests(Context context, List<String> data) {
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
          view = lInflater.inflate(R.layout.simplerow_diagnostic_tests, parent, false);
      }

		// Reapplied on every call since a recycled row may carry the opposite stripe.
		if (position%2 == 0) {
			view.setBackgroundResource(R.drawable.list_selector_1);
		} else {
			view.setBackgroundResource(R.drawable.list_selector_2);
		}

		// 2 means medium, 3 large and other values small; the values are pixels.
		int textSize = (int) ctx.getResources().getDimension(R.dimen.SizeTextSmall);
		if(Teriac.Get_FontSize(ctx)==2){
			textSize = (int) ctx.getResources().getDimension(R.dimen.SizeTextMedium);
		}else if(Teriac.Get_FontSize(ctx)==3){
			textSize = (int) ctx.getResources().getDimension(R.dimen.SizeTextLarge);
		}

		String item = data.get(position);
		TextView rowTextName = (TextView) view.findViewById(R.id.rowTextName);
		// Each item requires "Username:" before "Date:", else substring throws. For "CBC
		// Username:lab Date:today" the name view gets "CBC ".
		rowTextName.setText(item.substring(0, item.indexOf("Username:")));
		rowTextName.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView rowTextUser = (TextView) view.findViewById(R.id.rowTextUser);
		// 9 skips "Username:", giving "lab " from the example. The first "Date:" anywhere in the
		// string ends the span, so a "Date:" inside the name would split there.
		rowTextUser.setText(item.substring(item.indexOf("Username:")+9, item.indexOf("Date:")));
		rowTextUser.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		TextView rowTextDate = (TextView) view.findViewById(R.id.rowTextDate);
		// 5 skips "Date:", leaving "today".
		rowTextDate.setText(item.substring(item.indexOf("Date:")+5));
		rowTextDate.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

      	return view;
    }

}
