/*
 * Shows one stored neonatal history record read-only. onCreateView inflates the layout, binds the
 * text views and checkboxes, and starts a Get_Data task that fetches the record as JSON over HTTP.
 * onPostExecute then turns each 0–2 code into a label and each boolean into a checkbox state. The
 * task shares View_data's progress dialog and the activity taken from TabProfile. The views must
 * be bound before the task is started, because its result is written straight into them.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataNeonatalHx extends Fragment {
	
	RelativeLayout RelativeLayout;
	View view;
	/**
	 * Both values are read from TabProfile's static fields when the fragment is constructed, so
	 * they hold whatever TabProfile held at that moment.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	String Token;
	/**
	 * Each of the first five receives a label chosen from a 0, 1 or 2 code; TextViewScore receives
	 * the record's Score as text.
	 */
	private TextView TextViewHeartRate,TextViewRespiratoryRate ,TextViewMuscleTone ,
	TextViewReflexOfIrritability, TextViewColor ,TextViewScore;
	/**
	 * Each checkbox mirrors the boolean field of the same name in the JSON record; this class only
	 * sets them and never reads them back.
	 */
	private CheckBox
	checkBox_BirthInjury, checkBox_Circumcision, checkBox_Convulsions, checkBox_Cyanosis ,
	checkBox_CongenitalAbnormalities, checkBox_DifficultyInSucking, checkBox_ExcessiveMucus,
	checkBox_ExcessiveWeightLoss, checkBox_FeedingDifficulties, checkBox_Fever, checkBox_Hemorrhage,
	checkBox_Jaundice, checkBox_NICUAdmission, checkBox_Pallor, checkBox_Paralysis, checkBox_Rashes,
	checkBox_Twitchings  ;	

	@Override

	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,
			Bundle savedInstanceState) {

		// Passing false for attachToRoot leaves adding the view to the container to the fragment
		// machinery.
		view = Inflater.inflate(R.layout.activity_view_data_neonatal_hx,Container, false);
		
		TextViewHeartRate=(TextView) view.findViewById(R.id.TextViewHeartRate);
	    TextViewRespiratoryRate=(TextView) view.findViewById(R.id.TextViewRespiratoryRate);
	    TextViewMuscleTone=(TextView) view.findViewById(R.id.TextViewMuscleTone);
	    TextViewReflexOfIrritability=(TextView) view.findViewById(R.id.TextViewReflexOfIrritability);
	    TextViewColor=(TextView) view.findViewById(R.id.TextViewColor);
	    TextViewScore=(TextView) view.findViewById(R.id.TextViewScore);

		checkBox_BirthInjury = (CheckBox) view.findViewById(R.id.checkBox_BirthInjury);
		checkBox_Circumcision = (CheckBox) view.findViewById(R.id.checkBox_Circumcision);
		checkBox_Convulsions = (CheckBox) view.findViewById(R.id.checkBox_Convulsions);
		checkBox_Cyanosis= (CheckBox) view.findViewById(R.id.checkBox_Cyanosis);
		checkBox_CongenitalAbnormalities= (CheckBox) view.findViewById(R.id.checkBox_CongenitalAbnormalities);

		checkBox_DifficultyInSucking= (CheckBox) view.findViewById(R.id.checkBox_DifficultyInSucking);
		checkBox_ExcessiveMucus= (CheckBox) view.findViewById(R.id.checkBox_ExcessiveMucus);
		checkBox_ExcessiveWeightLoss= (CheckBox) view.findViewById(R.id.checkBox_ExcessiveWeightLoss);
		checkBox_FeedingDifficulties= (CheckBox) view.findViewById(R.id.checkBox_FeedingDifficulties);
		checkBox_Fever= (CheckBox) view.findViewById(R.id.checkBox_Fever);
		checkBox_Hemorrhage= (CheckBox) view.findViewById(R.id.checkBox_Hemorrhage);
		checkBox_Jaundice= (CheckBox) view.findViewById(R.id.checkBox_Jaundice);
		checkBox_NICUAdmission= (CheckBox) view.findViewById(R.id.checkBox_NICUAdmission);
		checkBox_Pallor= (CheckBox) view.findViewById(R.id.checkBox_Pallor);
		checkBox_Paralysis= (CheckBox) view.findViewById(R.id.checkBox_Paralysis);
		checkBox_Rashes= (CheckBox) view.findViewById(R.id.checkBox_Rashes);
		checkBox_Twitchings= (CheckBox) view.findViewById(R.id.checkBox_Twitchings);

		// The token is read first because it becomes part of the request path.
		Token = Teriac.Get_Token(Activity);

		// Without a connection no request is made, and the views keep their layout defaults.
		if (Teriac.haveNetworkConnection(Activity) == true) {
			// The path joins the token and the record id with a comma, so a token "abc" and an
			// id_name of 7 give IP_address + "/ViewDataNeonatalHx/abc,7".
			new Get_Data()
					.execute(Teriac.IP_address + "/ViewDataNeonatalHx/" + Token
							+ "," + View_data.id_name);

		} else {			
			Teriac.AlertDialog(Activity, "No Internet connection");
		}

		return view;

	}
	
	
	/**
	 * The fields carry results from doInBackground on the worker thread to onPostExecute on the UI
	 * thread, since doInBackground always returns null.
	 */
	class Get_Data extends AsyncTask<String, String, String> {

		private JSONObject jsonResponse;
		private JSONArray resultArray;
		private Exception error;

		protected void onPreExecute() {
			// The dialog belongs to View_data, so it is shown only if it is not already visible.
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();

			}
		}

		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				// getContentLength returns -1 when the length is unknown, so such responses are
				// still read; only an explicit length of zero skips parsing and leaves
				// jsonResponse null.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					// Lines are joined without separators, which JSON parsing tolerates.
					String read = br.readLine();

					while (read != null) {

						sb.append(read);
						read = br.readLine();
					}

					jsonResponse = new JSONObject(sb.toString());

				}
			} catch (Exception e) {
				// Any network or parse failure is kept here for onPostExecute rather than thrown
				// on the worker thread.
				error = e;
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			// The dismiss is wrapped because it can throw when the dialog is no longer attached;
			// the user sees a retry message instead of data.
			if (error != null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception ex) {
				}
				Teriac.AlertDialog(Activity, "Connection error, please try again");
				return;
			}
			try {
				// If jsonResponse is null or the key is absent, this throws into the catch below,
				// which logs the user out.
				resultArray = jsonResponse.getJSONArray("ViewDataNeonatalHxResult");

				if (resultArray.length() >0) {
					
					// Only the first element of the array is displayed.
					JSONObject job = resultArray.getJSONObject(0);
					
					
			
					// Each field's code is tested against 0, 1 and 2 in turn. A HeartRate of 1,
					// for example, shows "Slow < 100/minute", while any value outside 0–2 leaves
					// the text unchanged.
					if(job.getInt("HeartRate")==0)
					{TextViewHeartRate.setText("Absent");}
					else if(job.getInt("HeartRate")==1)
					{TextViewHeartRate.setText("Slow < 100/minute");}
					else if(job.getInt("HeartRate")==2)
					{TextViewHeartRate.setText("> 100/minute");}
					
					
					if(job.getInt("RespiratoryRate")==0)
					{TextViewRespiratoryRate.setText("Absent");}
					else if(job.getInt("RespiratoryRate")==1)
					{TextViewRespiratoryRate.setText("Slow, weak cry");}
					else if(job.getInt("RespiratoryRate")==2)
					{TextViewRespiratoryRate.setText("Good cry");}
					
					if(job.getInt("MuscleTone")==0)
					{TextViewMuscleTone.setText("Flaccid");}
					else if(job.getInt("MuscleTone")==1)
					{TextViewMuscleTone.setText("Some flexion of extremities");}
					else if(job.getInt("MuscleTone")==2)
					{TextViewMuscleTone.setText("Well flexed");}
					
					if(job.getInt("ReflexOfIrritability")==0)
					{TextViewReflexOfIrritability.setText("No response");}
					else if(job.getInt("ReflexOfIrritability")==1)
					{TextViewReflexOfIrritability.setText("Grimace");}
					else if(job.getInt("ReflexOfIrritability")==2)
					{TextViewReflexOfIrritability.setText("Cry");}
					
					if(job.getInt("Color")==0)
					{TextViewColor.setText("Blue, pale");}
					else if(job.getInt("Color")==1)
					{TextViewColor.setText("Body pink, extremities blue");}
					else if(job.getInt("Color")==2)
					{TextViewColor.setText("Completely pink");}
					
					// getString also accepts a numeric value, so a Score of 7 shows as "7".
					TextViewScore.setText(job.getString("Score"));

					// getBoolean accepts JSON booleans or the strings "true" and "false"; any
					// other value, or a missing key, throws and leads to logout.
					checkBox_BirthInjury.setChecked(job.getBoolean("BirthInjury"));
					checkBox_Circumcision.setChecked(job.getBoolean("Circumcision"));
					checkBox_Convulsions.setChecked(job.getBoolean("Convulsions"));
					checkBox_Cyanosis.setChecked(job.getBoolean("Cyanosis"));
					checkBox_CongenitalAbnormalities.setChecked(job.getBoolean("CongenitalAbnormalities"));
					
					checkBox_DifficultyInSucking.setChecked(job.getBoolean("DifficultyInSucking")); 
					checkBox_ExcessiveMucus.setChecked(job.getBoolean("ExcessiveMucus")); 
					checkBox_ExcessiveWeightLoss.setChecked(job.getBoolean("ExcessiveWeightLoss")); 
					checkBox_FeedingDifficulties.setChecked(job.getBoolean("FeedingDifficulties")); 
					checkBox_Fever.setChecked(job.getBoolean("Fever")); 
					checkBox_Hemorrhage.setChecked(job.getBoolean("Hemorrhage")); 
					checkBox_Jaundice.setChecked(job.getBoolean("Jaundice")); 
					checkBox_NICUAdmission.setChecked(job.getBoolean("NICUAdmission")); 
					checkBox_Pallor.setChecked(job.getBoolean("Pallor")); 
					checkBox_Paralysis.setChecked(job.getBoolean("Paralysis")); 
					checkBox_Rashes.setChecked(job.getBoolean("Rashes")); 
					checkBox_Twitchings.setChecked(job.getBoolean("Twitchings")); 					
					
					
				
				} else {
					// An empty result replaces the profile screen with the NoData fragment instead
					// of filling the views.
					TabProfile.ShowScreenDataProfile(new NoData());
				}

			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception ex) {
				}

				// Any exception while reading the record, such as a missing or mistyped field,
				// ends the session here rather than showing partial data.
				Teriac.logout(Activity);
				return;
			}
			try {
				// This dismissal covers both the filled-record case and the empty-array case.
				View_data.pDialog.dismiss();

			} catch (Exception e) {
			}
		}
	}
	



}
