/*
 * Loads a patient's immunization summary in one request to ViewDataImmunizationComment and fills a
 * fixed form. onCreate binds the views and starts Get_Data. onPostExecute copies the first result
 * object into the tetanus date, the vaccine checkboxes and the tuberculosis test fields, and it
 * shows a no-data layout when the result array is empty. The shared progress dialog from View_data
 * is shown before the request and dismissed afterward on every path.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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

public class DataImmunizationInfo extends Activity {
	/**
	 * Taken from TabProfile's static fields at construction; alerts and logout go through this
	 * activity, not the current one.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private String Token;
	ScrollView ScrollView;
	private TextView textLastTetanusShotDate;
	private CheckBox checkBox_AnnualFluVaccine;
	private CheckBox checkBox_PneumococcalVaccine;
	private CheckBox checkBox_TuberculosisSkinTest;
	private LinearLayout LinearLayoutNegative;
	private CheckBox checkBox_TuberculosisSkinTestNegative;
	private TextView textTuberculosisSkinTestDate;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		(DataImmunizationInfo.this).setContentView(R.layout.activity_data_immunization_info);
		if(!Teriac.screen_rotation) DataImmunizationInfo.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		   
		ScrollView=(ScrollView)DataImmunizationInfo.this.findViewById(R.id.ScrollView);
		   
		textLastTetanusShotDate = (TextView)DataImmunizationInfo.this.findViewById(R.id.textLastTetanusShotDate);
		checkBox_AnnualFluVaccine = (CheckBox)DataImmunizationInfo.this.findViewById(R.id.checkBox_AnnualFluVaccine);
		checkBox_PneumococcalVaccine = (CheckBox)DataImmunizationInfo.this.findViewById(R.id.checkBox_PneumococcalVaccine);
		checkBox_TuberculosisSkinTest = (CheckBox)DataImmunizationInfo.this.findViewById(R.id.checkBox_TuberculosisSkinTest);
		LinearLayoutNegative =(LinearLayout)DataImmunizationInfo.this.findViewById(R.id.LinearLayoutNegative);
		checkBox_TuberculosisSkinTestNegative = (CheckBox)DataImmunizationInfo.this.findViewById(R.id.checkBox_TuberculosisSkinTestNegative);
		textTuberculosisSkinTestDate = (TextView)DataImmunizationInfo.this.findViewById(R.id.textTuberculosisSkinTestDate);
		 
		Token = Teriac.Get_Token(Activity);
		 if (Teriac.haveNetworkConnection(Activity)) {
			 new Get_Data().execute(Teriac.IP_address + "/ViewDataImmunizationComment/" + Token +","+View_data.id_name);
		 } else {
			 Teriac.AlertDialog(Activity,"No Internet connection");
		 }
		 
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and never finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
            return true; 
		}
		return super.onKeyDown(keyCode, event);
	}
	class
	Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		
		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}
		}
		/**
		 * Joins the response lines without line breaks and parses them into emp; failures are
		 * swallowed, leaving emp null.
		 */
		protected String doInBackground(String... f_url) {
			try {
				final DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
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
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			try {
				// If emp is null, this throws a NullPointerException that the catch below handles,
				// so a failed load leads to logout rather than an alert.
				ee = emp.getJSONArray("ViewDataImmunizationCommentResult");
				if (ee.length() > 0) {
						// Only the first element is read; any further elements are ignored.
						JSONObject e = ee.getJSONObject(0);	
						
						textLastTetanusShotDate.setText(e.getString("LastTetanusShotDate"));
						checkBox_AnnualFluVaccine.setChecked(e.getBoolean("AnnualFluVaccine"));
						checkBox_PneumococcalVaccine.setChecked(e.getBoolean("PneumococcalVaccine"));
						checkBox_TuberculosisSkinTest.setChecked(e.getBoolean("TuberculosisSkinTest"));
						// The negative-result section is visible only when the skin test flag is
						// true, and the negative checkbox and date are set either way.
						if(e.getBoolean("TuberculosisSkinTest"))LinearLayoutNegative.setVisibility(View.VISIBLE);
						else LinearLayoutNegative.setVisibility(View.GONE);
						checkBox_TuberculosisSkinTestNegative.setChecked(e.getBoolean("TuberculosisSkinTestNegative"));
						textTuberculosisSkinTestDate.setText(e.getString("TuberculosisSkinTestDate"));
					
					
					
				} else {
					
					// An empty result replaces the whole form with the no-data layout, so the
					// bound view fields are no longer on screen.
					DataImmunizationInfo.this.setContentView(R.layout.activity_no_data);	
					
					
				}
			}catch(Exception ex)
			{
				try{
				View_data.pDialog.dismiss();
					}catch(Exception ex2){}
				// Any JSON error, such as a missing key or a non-boolean flag, logs the user out;
				// return skips the second dismiss.
				Teriac.logout(Activity);
				return;
			}
				// Reached after both the filled and the empty case, so the dialog closes once per
				// request.
				try{
				View_data.pDialog.dismiss();
					}catch(Exception ex){}

		}
	}
}
