/*
 * Dialog-themed, full-screen screen with a radio group and an OK button. Pressing OK returns the
 * checked radio button's view id under "CheckedRadioButtonId" with RESULT_OK and closes. Nothing
 * is returned until OK is pressed.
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
import android.widget.RadioGroup;

public class Popup_Menu_Select_Add_Scheduling extends Activity {
	//---------------------------------------------------------------------------------------------
	RadioGroup radioSelectAddScheduling;
	Button btn_Ok;
	//---------------------------------------------------------------------------------------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full-screen flags and the dialog theme are applied before the layout is set; portrait is
		// forced only when Teriac.screen_rotation is false.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		//---------------------------------------------------------------------------
		setContentView(R.layout.popup_menu_select_add_scheduling);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
		radioSelectAddScheduling=(RadioGroup)findViewById(R.id.radioSelectAddScheduling);
		// Both views are looked up after setContentView, since findViewById needs the inflated
		// layout.
		btn_Ok=(Button)findViewById(R.id.btn_Ok);
		//---------------------------------------------------------------------------
		btn_Ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v){
				Intent returnIntent = new Intent();
				// The value is a view id, not an index. RadioGroup reports -1 when no button is
				// checked, so the receiver must handle that case.
				returnIntent.putExtra("CheckedRadioButtonId",radioSelectAddScheduling.getCheckedRadioButtonId());
				setResult(RESULT_OK,returnIntent);
				finish();
			}
		});
	}
	//---------------------------------------------------------------------------------------------
}
