/*
 * Full-screen help screen without a title bar that follows the app theme and rotation setting. Two
 * text views each open an external web page in the browser when a network connection exists, and
 * otherwise show a "No Internet connection" alert.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class Help   extends Activity{
/**
 * Held so the anonymous click listeners can pass this activity to the network check and the alert.
 */
final Activity activity = this;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// The full-screen flag hides the status bar; it is set before setContentView, together
			// with the no-title request.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
			Teriac.SetTheme(this);
			setContentView(R.layout.activity_help);
			
			 
			 // Portrait is forced only when the app setting disables rotation.
			 if(!Teriac.screen_rotation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 }
			  ((TextView)findViewById(R.id.TextViewTeriacEMP)).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if(Teriac.haveNetworkConnection(activity)){
						 // ACTION_VIEW with a web URI hands the page to whatever browser the
						 // system picks; the network check runs first, so offline taps only show
						 // the alert.
						 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.product-home.example/"));
							startActivity(browserIntent);
					}else{
						Teriac.AlertDialog(activity, "No Internet connection");
					}
				}
			});
			  
			  ((TextView)findViewById(R.id.TextVieweSmartIdeas)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						if(Teriac.haveNetworkConnection(activity)){
							 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company-home.example/"));
								startActivity(browserIntent);
						}else{
							Teriac.AlertDialog(activity, "No Internet connection");
						}
					}
				});
				
	}
}
