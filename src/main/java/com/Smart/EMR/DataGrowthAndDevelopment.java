/*
 * Fetches one set of growth and development values from the ViewDataGrowthAndDevelopement service
 * for the record in View_data.id_name and shows them in twelve TextViews. onCreate looks up every
 * view first, then starts Get_Data with a URL built from the server address, the stored token and
 * the id. Get_Data reads and parses the JSON off the main thread and records any exception in its
 * failed flag. On the main thread it reports network failure, fills the views from the first array
 * element, or switches to the no-data layout. It shares View_data.pDialog and needs TabProfile's
 * activity and context set beforehand.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataGrowthAndDevelopment extends Activity{
	/**
	 * Read from TabProfile when this instance is created; alerts, the token lookup and logout use
	 * that activity.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private String Token;
	/**
	 * onPostExecute fills each field from the JSON key with the same name.
	 */
	private TextView FirstRaisedHead,RolledOver,SatAlone,PulledUp,
	WalkedWithHelp ,WalkedAlone ,TalkedWords ,TalkedSentences, 
	UrinaryDuringNight ,UrinaryDuringDay ,ControlOfFeces , DevelopementComparison;
	ScrollView ScrollView ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_growth_and_development);
		
		if (!Teriac.screen_rotation) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The views must be found before Get_Data starts, because onPostExecute writes into them.
		ScrollView = (ScrollView) findViewById(R.id.ScrollView);  
		FirstRaisedHead = (TextView) findViewById(R.id.TextViewFirstRaisedHead);  
		RolledOver = (TextView) findViewById(R.id.TextViewRolledOver);  
		SatAlone = (TextView) findViewById(R.id.TextViewSatAlone);  
		PulledUp = (TextView) findViewById(R.id.TextViewPulledUp);  
		WalkedWithHelp = (TextView) findViewById(R.id.TextViewWalkedWithHelp);  
		WalkedAlone = (TextView) findViewById(R.id.TextViewWalkedAlone);  
		TalkedWords = (TextView) findViewById(R.id.TextViewTalkedWords);  
		TalkedSentences = (TextView) findViewById(R.id.TextViewTalkedSentences);  
		UrinaryDuringNight = (TextView) findViewById(R.id.TextViewUrinaryDuringNight);  
		UrinaryDuringDay = (TextView) findViewById(R.id.TextViewUrinaryDuringDay);  
		ControlOfFeces = (TextView) findViewById(R.id.TextViewControlOfFeces);  
		DevelopementComparison = (TextView) findViewById(R.id.TextViewDevelopementComparison); 
		
		Token= Teriac.Get_Token(Activity);
		if (Teriac.haveNetworkConnection(Activity)) {
			// Unlike the list screens, only the token and the id are sent, e.g.
			// /ViewDataGrowthAndDevelopement/abc,7.
			new Get_Data().execute(Teriac.IP_address+"/ViewDataGrowthAndDevelopement/"+Token+","+View_data.id_name);
		} else {
			Teriac.AlertDialog(Activity, "No Internet connection");
		}
	}

	class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		/**
		 * Set only when doInBackground throws; a zero-length body leaves it false and emp null.
		 */
		private boolean failed = false;

		@Override
		protected void onPreExecute() {
			if(!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);

				HttpEntity entity = response.getEntity();
				// A length of 0 skips parsing, so emp stays null without setting failed.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					emp = new JSONObject(sb.toString());
				}

			} catch (Exception e) {
				failed = true;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// Exceptions during the request or parsing are reported as a network error before any
			// JSON is touched.
			if (failed) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e2) {}
				Teriac.AlertDialog(Activity, "Network error");
				return;
			}
		

			try {
				// If the body was empty, emp is null and this throws, so the catch logs out rather
				// than showing the network alert.
				ee = emp.getJSONArray("ViewDataGrowthAndDevelopementResult");
				// Only element 0 is used and any later elements are ignored; an empty array
				// replaces the whole layout with the no-data screen instead.
				if (ee.length()>0) {
					JSONObject e = ee.getJSONObject(0);
					FirstRaisedHead.setText(e.getString("FirstRaisedHead"));
					RolledOver.setText(e.getString("RolledOver"));
					SatAlone.setText(e.getString("SatAlone"));
					PulledUp.setText(e.getString("PulledUp"));
					WalkedWithHelp.setText(e.getString("WalkedWithHelp"));
					WalkedAlone.setText(e.getString("WalkedAlone"));
					TalkedWords.setText(e.getString("TalkedWords"));
					TalkedSentences.setText(e.getString("TalkedSentences"));
					UrinaryDuringNight.setText(e.getString("UrinaryDuringNight"));
					UrinaryDuringDay.setText(e.getString("UrinaryDuringDay"));
					ControlOfFeces.setText(e.getString("ControlOfFeces"));
					DevelopementComparison.setText(e.getString("DevelopementComparison"));
				}
				else 
					setContentView(R.layout.activity_no_data);
			} catch (Exception e) {
				// A null emp, a missing array or any missing key ends in logout after the dialog
				// is dismissed.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e2) {}
				Teriac.logout(Activity);
				return;
			}
			// On success the dialog is dismissed inside try, so an exception from the shared
			// dialog does not escape onPostExecute.
			try {
				View_data.pDialog.dismiss();
			} catch (Exception e2) {	}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		  // Back is consumed and returns true, so it does not close this screen; other keys reach
		  // the superclass.
		  boolean eventHandled=false;
		  switch (keyCode)  {
		    case KeyEvent.KEYCODE_BACK:
		    eventHandled=true;
		   break;
		  }
		  if(!eventHandled){
		return super.onKeyDown(keyCode, event);
		}
		else{
		 return eventHandled;
		 }
		}

}
