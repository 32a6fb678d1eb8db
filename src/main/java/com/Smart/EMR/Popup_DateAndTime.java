/*
 * Shows a full-screen, dialog-themed date picker and a 24-hour time picker, seeded from the "yyy",
 * "MM", "dd", "Hours" and "Minutes" extras, and returns the chosen values through setResult. Save
 * sends result code 1 with "t"=1 and all five values. Close finishes without setting a result. A
 * configuration change finishes with code 2 and "t"=2 and no values.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

public class Popup_DateAndTime extends Activity{
	//-------------------------------------------------------
	DatePicker DatePicker;
	TimePicker TimePicker;
	Button btn_save,btn_close;
	//-------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetDialogTheme(this);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN , WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.popup_date_and_time);
		//-------------------------------------------------------
		DatePicker = (DatePicker)findViewById(R.id.DatePicker1);
		TimePicker=(TimePicker)findViewById(R.id.timePicker1);
		//-------------------------------------------------------
		btn_save=(Button)findViewById(R.id.btn_save);
        btn_close=(Button)findViewById(R.id.btn_close);
        //-------------------------------------------------------
        int yyyy=getIntent().getExtras().getInt("yyy");
        // Incoming months are one-based and the picker's are zero-based, so "MM"=12 becomes index
        // 11, which the picker shows as December.
        int MM=getIntent().getExtras().getInt("MM")-1;
        int dd=getIntent().getExtras().getInt("dd");
        //-------------------------------------------------------
        int Hours=getIntent().getExtras().getInt("Hours");
        int Minutes=getIntent().getExtras().getInt("Minutes");
        //-------------------------------------------------------
		DatePicker.init(yyyy, MM, dd, null);
		TimePicker.setCurrentHour(Hours);
		TimePicker.setCurrentMinute(Minutes);
		// Hours are set as 0 to 23, so the 24-hour view shows them unchanged; without it an hour
		// of 14 would appear as 2 PM.
		TimePicker.setIs24HourView(true);
		//-------------------------------------------------------
		btn_save.setOnClickListener(new OnClickListener() {  
			public void onClick(View view){  
				// Clearing focus on both pickers ends any typed entry, so the getters below read
				// what is displayed.
				DatePicker.clearFocus();
				TimePicker.clearFocus();
				
				Intent intent = new Intent();
				intent.putExtra("t", 1);
				intent.putExtra("yyy", DatePicker.getYear());
				// The month goes back zero-based, one less than the incoming "MM" convention.
				intent.putExtra("MM", DatePicker.getMonth());
				intent.putExtra("dd", DatePicker.getDayOfMonth());
				intent.putExtra("Hours", TimePicker.getCurrentHour());
				intent.putExtra("Minutes", TimePicker.getCurrentMinute());
				setResult(1, intent);
				
				finish();
			}
		});
		//-------------------------------------------------------
		btn_close.setOnClickListener(new OnClickListener() {  
			public void onClick(View view){  
				finish();
			}
		});
	}
	
	/**
	 * Any configuration change this activity handles itself ends it with code 2 and "t"=2. The
	 * caller gets no date or time and can tell this exit apart from save (1) or close.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Intent intent = new Intent();
		intent.putExtra("t", 2);
		setResult(2, intent);
		finish();
	}
}
