/*
 * Lets the user pick an end time in a time-picker dialog and writes it back into a caller-owned
 * Calendar and TextView. The constructor takes the calendar's hour and minute as the dialog's
 * starting values. onTimeSet then changes that same Calendar object, so the caller sees the new
 * time, and shows it through the supplied formatter.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("ValidFragment")
public class TimeEndPickerFragment extends DialogFragment implements
TimePickerDialog.OnTimeSetListener {

	 TextView Set_End_time ;
	 
	 Calendar Calendar_End_time ;
	 
	 /**
	  * Hour (0–23) and minute are read once here, so later changes to the calendar do not move
	  * where the dialog opens.
	  */
	 int HH,MM;
	 
	 SimpleDateFormat SimpleDateFormat_Time;
	
	 public TimeEndPickerFragment(TextView mset_End_time,
			 Calendar mCalendar_End_time,SimpleDateFormat mSimpleDateFormat_Time) {
	 
		 	Set_End_time = mset_End_time;
			
			Calendar_End_time = mCalendar_End_time;
			
			HH = Calendar_End_time.get(Calendar.HOUR_OF_DAY);
			MM = Calendar_End_time.get(Calendar.MINUTE);
			
			SimpleDateFormat_Time = mSimpleDateFormat_Time;
	 
	}
	
	 public TimeEndPickerFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Rebuilt by the system without its fields: show no picker
		if (Set_End_time == null) setShowsDialog(false);
	}
	
	/**
	 * The final false selects the 12-hour view with AM/PM.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, HH, MM, false);
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		//When the time is selected...
		
		Calendar_End_time.set(Calendar.HOUR_OF_DAY, hour);
		// Only hour and minute change; the calendar keeps its date and seconds.
		Calendar_End_time.set(Calendar.MINUTE, minute);
		
		Set_End_time.setText(SimpleDateFormat_Time.format(Calendar_End_time.getTime()));


	}
}
