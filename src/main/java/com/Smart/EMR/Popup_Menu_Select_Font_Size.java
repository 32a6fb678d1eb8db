/*
 * Lets the user pick one of three font sizes, stored by Teriac as 1 for small, 2 for medium and 3
 * for large. The radio buttons are seeded from the stored size. Tapping a row runs Run, which
 * updates the radios, saves the size if it changed and finishes with RESULT_OK, or with
 * RESULT_CANCELED when it matched. The large row is shown only on tablets, and the close button
 * finishes without setting a result.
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
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

public class Popup_Menu_Select_Font_Size extends Activity {
	//---------------------------------------------------------------------------------------------
	RelativeLayout RelativeLayout_Small,RelativeLayout_Medium,RelativeLayout_Large;
	RadioButton RadioButton_Small,RadioButton_Medium,RadioButton_Large;
	
	ImageButton ImageButton_Close;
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
		setContentView(R.layout.popup_menu_select_size_text);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
		ImageButton_Close=(ImageButton)findViewById(R.id.ImageButton_Close);
		//---------------------------------------------------------------------------
		RelativeLayout_Small=(RelativeLayout)findViewById(R.id.RelativeLayout_Small);
		RadioButton_Small=(RadioButton)findViewById(R.id.RadioButton_Small);
		//---------------------------------------------------------------------------
		RelativeLayout_Medium=(RelativeLayout)findViewById(R.id.RelativeLayout_Medium);
		RadioButton_Medium=(RadioButton)findViewById(R.id.RadioButton_Medium);
		//---------------------------------------------------------------------------
		RelativeLayout_Large=(RelativeLayout)findViewById(R.id.RelativeLayout_Large);
		RadioButton_Large=(RadioButton)findViewById(R.id.RadioButton_Large);
		//---------------------------------------------------------------------------
	     if(Teriac.Get_FontSize(activity)==1){
	    	 RadioButton_Small.setChecked(true);
	    	 RadioButton_Medium.setChecked(false);
	    	 RadioButton_Large.setChecked(false);
	      }
	      else if(Teriac.Get_FontSize(activity)==2){
	    	  RadioButton_Small.setChecked(false);
	    	  RadioButton_Medium.setChecked(true);
	    	  RadioButton_Large.setChecked(false);
	      }
	      else if(Teriac.Get_FontSize(activity)==3){
	    	  RadioButton_Small.setChecked(false);
	    	  RadioButton_Medium.setChecked(false);
	    	  RadioButton_Large.setChecked(true);
	      }
	     //---------------------------------------------------------------------------
	     if(getResources().getBoolean(R.bool.isTablet))
	     RelativeLayout_Large.setVisibility(View.VISIBLE);
	     else
	     RelativeLayout_Large.setVisibility(View.GONE);
	     //---------------------------------------------------------------------------
	     ImageButton_Close.setOnClickListener(new OnClickListener() {  
				public void onClick(View v){
					finish();
				}
			});
	     //---------------------------------------------------------------------------
	     RelativeLayout_Small.setOnClickListener(new OnClickListener() {  
				public void onClick(View v){
					Run(1);
				}
			});
	     //---------------------------------------------------------------------------
	     RelativeLayout_Medium.setOnClickListener(new OnClickListener() {  
				public void onClick(View v){
					Run(2);
				}
			});
	     //---------------------------------------------------------------------------
	     RelativeLayout_Large.setOnClickListener(new OnClickListener() {  
				public void onClick(View v){
					Run(3);
				}
			});
	}
	//---------------------------------------------------------------------------------------------
	
	public void Run(int FontSize){
		// Mirrors the seeding in onCreate so the chosen radio shows as checked just before the
		// popup closes. An argument outside 1 to 3 changes no radio.
		if(FontSize==1){
	    	 RadioButton_Small.setChecked(true);
	    	 RadioButton_Medium.setChecked(false);
	    	 RadioButton_Large.setChecked(false);
	      }
	      else if(FontSize==2){
	    	  RadioButton_Small.setChecked(false);
	    	  RadioButton_Medium.setChecked(true);
	    	  RadioButton_Large.setChecked(false);
	      }
	      else if(FontSize==3){
	    	  RadioButton_Small.setChecked(false);
	    	  RadioButton_Medium.setChecked(false);
	    	  RadioButton_Large.setChecked(true);
	      }
		//----------------------------
		Intent returnIntent = new Intent();
		// The stored size is compared before it is overwritten, so the result code tells the
		// caller whether anything changed. With 2 stored, a tap on Small writes 1 and returns
		// RESULT_OK, while a tap on Medium writes nothing and returns RESULT_CANCELED.
		if(Teriac.Get_FontSize(activity)!=FontSize){
			Teriac.Add_FontSize(activity, FontSize);
			setResult(RESULT_OK,returnIntent);    
		}
		else{
			setResult(RESULT_CANCELED,returnIntent); 
		}
		
		finish();
	}
	//---------------------------------------------------------------------------------------------
}
