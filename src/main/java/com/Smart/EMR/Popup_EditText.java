/*
 * Shows text from the "Text" extra in a large field inside a full-screen dialog; the field is
 * editable or read-only depending on the "Edit" extra. Save returns the current text as "Text"
 * with RESULT_OK, and cancel finishes without setting a result. Both buttons hide the soft
 * keyboard first and, when screen rotation is enabled, request user-controlled orientation before
 * finishing.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class Popup_EditText extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		//----------------------------------------------------------
		setContentView(R.layout.popup_message_edit_text);
		// Keeps the keyboard closed when the popup opens; it appears only once the user taps the
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
        final EditText editText=(EditText)findViewById(R.id.editText);
        // The field is sized to 70% of the display height, truncated to int; on a 1920-pixel-tall
        // display that gives 1344 pixels.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) ((this.getWindowManager().getDefaultDisplay().getHeight())*0.70F));  
        editText.setLayoutParams(lparams); 
        Button btn_Save=(Button)findViewById(R.id.btn_Save);
        Button btn_Cancel=(Button)findViewById(R.id.btn_Cancel);
        
        editText.setText(getIntent().getExtras().getString("Text"));
        
        // getBoolean yields false when "Edit" is absent, so the popup defaults to read-only: Save
        // is hidden and the field cannot take focus.
        Boolean Edit=getIntent().getExtras().getBoolean("Edit");
        if(!Edit)
        {
        	btn_Save.setVisibility(View.GONE);
        	editText.setFocusable(false);
        }
        //---------------------------------------------------------------------------
        btn_Save.setOnClickListener(new OnClickListener() {  
			public void onClick(View v){ 
				if (Teriac.screen_rotation)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				
				Close_Keyboard(editText);
				 
				Intent returnIntent = new Intent();
				returnIntent.putExtra("Text",editText.getText().toString());
				setResult(RESULT_OK,returnIntent);     
				
				finish();
			}
		});
        //---------------------------------------------------------------------------
		btn_Cancel.setOnClickListener(new OnClickListener() {  
			public void onClick(View v){ 
				if (Teriac.screen_rotation)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				
				Close_Keyboard(editText); 
				finish();
			}
		});
        //---------------------------------------------------------------------------
	}
	
	/**
	 * Hides the soft keyboard tied to the field's window. Any exception is swallowed, so the
	 * caller still goes on to finish.
	 */
	public void Close_Keyboard(EditText editText) {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} catch (Exception e) {
			
		}
	}
}
