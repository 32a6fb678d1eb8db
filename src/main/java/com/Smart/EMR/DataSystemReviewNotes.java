/*
 * Displays the "Notes" intent extra as one "Notes: ..." text view inside the system review tabs. A
 * right swipe on the layout switches ViewDataSystemReview back to tab 0 and scrolls its tab strip
 * to the left. The back key is consumed, so it does nothing on this screen.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

@SuppressLint("NewApi")
public class DataSystemReviewNotes extends Activity {
 


	private TextView textNodes;

	RelativeLayout RelativeLayout;
	private Intent intent;
	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		 
		// The title bar is removed before setContentView; requesting a window feature after
		// content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_system_review_nodes); 
		
		// Portrait is forced unless the shared screen_rotation setting allows rotation.
		if (!Teriac.screen_rotation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 
		}
		RelativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_activity_data_system_review_notes);
		 
		textNodes = (TextView) findViewById(R.id.TextNotes);
		
		intent = getIntent();
		
		// The intent is expected to carry extras. A missing Notes key still shows the "Notes: "
		// prefix on its own.
		if(intent.getExtras().getString("Notes") != null){
			textNodes.setText("Notes: " +  intent.getExtras().getString("Notes") ); 	

			
		}
		else{
			textNodes.setText("Notes: ");
		}
		
		RelativeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				 
			}
		});

		RelativeLayout.setOnTouchListener(new OnSwipeTouchListener() {

			@Override
			@SuppressLint("NewApi")
			public boolean onSwipeRight() {
				ViewDataSystemReview.tabHost.setCurrentTab(0);
				// Resets the horizontal scroll so that tab 0 is in view.
				ViewDataSystemReview.scoll.setScrollX(0);
				return true;
			}

			

		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// Back is consumed here and never reaches super, so it does not close the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
