/*
 * Adapts a list of strings to a drop-down, one text row per item, with the position serving as the
 * item id. The list is kept by reference, not copied.
 */
package com.Smart.EMR;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DropDownListAdapter extends BaseAdapter {
	 Context ctx;
	 LayoutInflater lInflater;
	 List<String> data;

	 DropDownListAdapter(Context context, List<String> prgmNameList) {
	  this.data = prgmNameList;
	  ctx = context;
	  lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	  // A recycled row is reused and only its text replaced; a new row is inflated only when none
	  // is offered.
	  if (view == null) {
		  view = lInflater.inflate(R.layout.simplerow_item_drop_down_list_text_color_black, parent, false);
	  }
	  // The row layout must contain a TextView with id rowTextView.
	  TextView txtName = (TextView) view.findViewById(R.id.rowTextView);
	  txtName.setText((String) getItem(position));
	  return view;
	 }

}
