/*
 * Edits two preferences held by Teriac: whether appointment notifications are shown, and whether
 * English is the default language for patient names. The controls are seeded from the stored
 * values. Save starts or stops MyService when the notification setting changes, writes both values
 * and finishes, while Close finishes and discards the edits. Neither path sets a result, so the
 * caller receives RESULT_CANCELED either way.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

public class Popup_Menu_Settings extends Activity {
	//---------------------------------------------------------------------------------------------
	CheckBox checkBox_ViewNotificationsOnAppointment;
	
	RadioButton radioButton_Arabic,radioButton_English;
	
	Button btn_save,btn_close;
	//---------------------------------------------------------------------------------------------
	final Activity activity = this;
	//---------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		//---------------------------------------------------------------------------
		setContentView(R.layout.popup_menu_settings);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
		checkBox_ViewNotificationsOnAppointment=(CheckBox)findViewById(R.id.checkBox_ViewNotificationsOnAppointment);
		//---------------------------------------------------------------------------
		radioButton_Arabic=(RadioButton)findViewById(R.id.radioButton_Arabic);
		radioButton_English=(RadioButton)findViewById(R.id.radioButton_English);
		//---------------------------------------------------------------------------
		btn_save=(Button)findViewById(R.id.btn_save);
        btn_close=(Button)findViewById(R.id.btn_close);
        //---------------------------------------------------------------------------
        checkBox_ViewNotificationsOnAppointment.setChecked(Teriac.Get_ViewNotificationsOnAppointment(activity));
        //---------------------------------------------------------------------------
	     	radioButton_English.setChecked(Teriac.Get_DefaultPatientNameLanguageIsEnglish(activity));
	     	radioButton_Arabic.setChecked(!Teriac.Get_DefaultPatientNameLanguageIsEnglish(activity));
	     //---------------------------------------------------------------------------
	    btn_save.setOnClickListener(new OnClickListener() {  
			public void onClick(View view){
				//-------------------------------------------------------------------
				if(Teriac.Get_ViewNotificationsOnAppointment(activity)){
					if(!checkBox_ViewNotificationsOnAppointment.isChecked()){
						 activity.stopService(new Intent(activity, MyService.class));
					 }
					}
				else{
					 if(checkBox_ViewNotificationsOnAppointment.isChecked()){
						 startService(new Intent(activity, MyService.class));
					 }
				    }
				//-------------------------------------------------------------------
				Teriac.Add_ViewNotificationsOnAppointment(activity, checkBox_ViewNotificationsOnAppointment.isChecked());
			    //-------------------------------------------------------------------
				Teriac.Add_DefaultPatientNameLanguageIsEnglish(activity, radioButton_English.isChecked());
				//-------------------------------------------------------------------
				finish();
			}
		});
	     //---------------------------------------------------------------------------
	    btn_close.setOnClickListener(new OnClickListener() {  
		public void onClick(View view){  
			finish();
		}
	    });
	      //---------------------------------------------------------------------------
	}
	//---------------------------------------------------------------------------------------------
}
