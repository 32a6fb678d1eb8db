/*
 * List adapter for a status drop-down, the same as the label adapter except for its palette: each
 * string of the list becomes one row, and the first five rows get a fixed background colour by
 * position. The text comes from getItem and the colour depends only on the index.
 */
package com.Smart.EMR;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DropDownListAdapterStatusScheduling  extends BaseAdapter {
	 // Declare Variables
	 Context ctx;
	 LayoutInflater lInflater;
	 List<String> data; 
	 View view;
	
	 
	 /**
	  * Keeps the caller's list itself and gets its inflater from the given context.
	  */
	 DropDownListAdapterStatusScheduling(Context context,List<String> prgmNameList) {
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
		
	  view = convertView;
	  // The view is cleared before the check, so a new row is inflated on every call and
	  // convertView goes unused.
	  view = null;
	  
	  if (view == null) {
	   
		  view = lInflater.inflate(R.layout.simplerow_item_drop_down_list_text_color_black, parent,false);

	  }
	  
	    String Label = (String) getItem(position);
	  	TextView txtLabel = (TextView) view.findViewById(R.id.rowTextView);
		txtLabel.setText(Label);
	    
	    
	    // Rows 0 to 4 each get a fixed colour; rows from 5 on keep the layout's default
	    // background, so adding statuses beyond five leaves them untinted.
	    if(position==0){
	    	
		  view.setBackgroundColor(Color.parseColor("#F2F2F2"));

	    }else if(position==1){
	    	
	     view.setBackgroundColor(Color.parseColor("#008001"));

		}else if(position==2){
			
		view.setBackgroundColor(Color.parseColor("#7f7ffe"));

		}else if(position==3){
			
		view.setBackgroundColor(Color.parseColor("#FFFF00"));

		}else if(position==4){
			
		 view.setBackgroundColor(Color.parseColor("#9370db"));

		}
	    
	  
	  
	  return view;
	 }

	}
