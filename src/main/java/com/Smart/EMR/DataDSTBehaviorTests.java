/*
 * Shows one patient's DST behaviour-test results on a screen. onCreate builds a request URL from
 * the server address, the session token and View_data.id_name, and starts Get_Data. Get_Data
 * downloads and parses the JSON on a background thread. Its onPostExecute then fills three sets of
 * a checkbox and four text fields from the first result object. The progress dialog
 * View_data.pDialog is shared with the other data screens: it is shown before the request and
 * dismissed on every exit path of onPostExecute.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataDSTBehaviorTests extends Activity {
	/**
	 * Each suffix group (1, 2, 3) of one checkbox and four text views shows the response fields
	 * that carry the same suffix, such as Typical2 and Compliance2.
	 */
	private CheckBox Typical1, Typical2, Typical3;
	private TextView Compliance1, Fearfulness1, Interest1, Attention1,
			Compliance2, Fearfulness2, Interest2, Attention2, Compliance3,
			Fearfulness3, Interest3, Attention3;
	private String Token;
	/**
	 * Both are read from TabProfile's static fields when this instance is created, before onCreate
	 * runs. The token lookup, alert dialogs and logout use this Activity, not the screen itself.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_dst_dehavior_tests);
		 // The screen is locked to portrait only when Teriac.screen_rotation is false; otherwise
		 // it follows the device.
		 if (Teriac.screen_rotation==false) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		Typical1 = (CheckBox) findViewById(R.id.checkBox_Typical1);
		Compliance1 = (TextView) findViewById(R.id.TextViewCompliance1);
		Fearfulness1 = (TextView) findViewById(R.id.TextViewFearfulness1);
		Interest1 = (TextView) findViewById(R.id.TextViewInterest1);
		Attention1 = (TextView) findViewById(R.id.TextViewAttention1);

		Typical2 = (CheckBox) findViewById(R.id.checkBox_Typical2);
		Compliance2 = (TextView) findViewById(R.id.TextViewCompliance2);
		Fearfulness2 = (TextView) findViewById(R.id.TextViewFearfulness2);
		Interest2 = (TextView) findViewById(R.id.TextViewInterest2);
		Attention2 = (TextView) findViewById(R.id.TextViewAttention2);

		Typical3 = (CheckBox) findViewById(R.id.checkBox_Typical3);
		Compliance3 = (TextView) findViewById(R.id.TextViewCompliance3);
		Fearfulness3 = (TextView) findViewById(R.id.TextViewFearfulness3);
		Interest3 = (TextView) findViewById(R.id.TextViewInterest3);
		Attention3 = (TextView) findViewById(R.id.TextViewAttention3);
		Token = Teriac.Get_Token(Activity);
		if (Teriac.haveNetworkConnection(Activity)) {
				// The token and patient id go into the path, separated by a comma. For example,
				// token "t" and id "7" give IP_address + "/ViewDataDSTBehaviorTest/t,7".
				new Get_Data().execute((Teriac.IP_address+ "/ViewDataDSTBehaviorTest/"+
					Token+ "," + View_data.id_name));
				
			

		} else {
			// With no connection no request is sent, and the views keep whatever their layout
			// sets.
			Teriac.AlertDialog(Activity, "No Internet connection");
		}

	}

 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so pressing back does not close this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs the download off the main thread, and then updates the views in onPostExecute on the
	 * main thread.
	 */
	class Get_Data extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;
		/**
		 * Set only when an IOException occurs. Other failures leave this false and emp null, and
		 * that case is handled by the catch in onPostExecute.
		 */
		private boolean networkFailed;

		@Override
		protected void onPreExecute() {
			// The dialog is shown only if it is not already visible, so screens loading at the
			// same time share one dialog.
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();

			}

		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpClient = new ToolsHttps().httpsClient();
				HttpGet httpGet = new HttpGet(f_url[0]);
				HttpResponse httpresponse = httpClient.execute(httpGet);
				// The body is read only when getContentLength is not 0. An unknown length (-1) is
				// still read. The lines are joined with no separator, which JSON parsing
				// tolerates.
				HttpEntity httpEntity = httpresponse.getEntity();

				// Check if the response has content
				if (httpEntity.getContentLength() != 0) {

					InputStreamReader is = new InputStreamReader(httpresponse
							.getEntity().getContent());

					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();

					}
					emp = new JSONObject(sb.toString());

				}
			} catch (IOException e) {
				// Only this flag is recorded; the exception itself is dropped.
				networkFailed = true;
			} catch (Exception e) {

			}
			// The result is always null; onPostExecute reads the fields emp and networkFailed
			// instead.
			return null;

		}

		// On complete
		@Override
		protected void onPostExecute(String file_url) {

			// A network failure shows an alert and returns without touching the views or logging
			// out.
			if (networkFailed) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {

				}
				Teriac.AlertDialog(Activity, "Unable to load data");
				return;
			}
			// If emp is null because the body was empty or not valid JSON, getJSONArray throws
			// here. The catch below then handles it.
			try {

				ee = emp.getJSONArray("ViewDataDSTBehaviorTestResult");

				// Only the first element of the result array is shown; any further elements are
				// ignored.
				if (ee.length() > 0) {

					JSONObject c = ee.getJSONObject(0);
					
					Typical1.setChecked(c.getBoolean("Typical1"));
					// Each score maps 0 to "N/A" and 1 to 3 to the labels below; any other value
					// leaves the text unchanged. getInt is called again for each comparison. A
					// missing or non-numeric key throws a JSONException, which skips the remaining
					// fields and leads to logout.
					if(c.getInt("Compliance1")==0){
						Compliance1.setText("N/A");
					}else if (c.getInt("Compliance1")==1){
						Compliance1.setText("Always Complies");
						}else if (c.getInt("Compliance1")==2){
							Compliance1.setText("Usually Complies");
							}else if (c.getInt("Compliance1")==3){
								Compliance1.setText("Rarely Complies");
								}
					if(c.getInt("Fearfulness1")==0){
						Fearfulness1.setText("N/A");
					}else if (c.getInt("Fearfulness1")==1){
						Fearfulness1.setText("None");
						}else if (c.getInt("Fearfulness1")==2){
							Fearfulness1.setText("Mild");
							}else if (c.getInt("Fearfulness1")==3){
								Fearfulness1.setText("Extreme");
								}
					if(c.getInt("Interest1")==0){
						Interest1.setText("N/A");
					}else if (c.getInt("Interest1")==1){
						Interest1.setText("Alert");
						}else if (c.getInt("Interest1")==2){
							Interest1.setText("Somewhat Disinterested");
							}else if (c.getInt("Interest1")==3){
								Interest1.setText("Seriosly Disinterested");
								}
					if(c.getInt("Attention1")==0){
						Attention1.setText("N/A");
					}else if (c.getInt("Attention1")==1){
						Attention1.setText("Appropriate");
						}else if (c.getInt("Attention1")==2){
							Attention1.setText("Somewhat Distractable");
							}else if (c.getInt("Attention1")==3){
								Attention1.setText("Very Distractable");
								}
					
					// The second group uses the same value-to-label mapping as the first, but
					// reads the keys ending in 2.
					Typical2.setChecked(c.getBoolean("Typical2"));
					if(c.getInt("Compliance2")==0){
						Compliance2.setText("N/A");
					}else if (c.getInt("Compliance2")==1){
						Compliance2.setText("Always Complies");
						}else if (c.getInt("Compliance2")==2){
							Compliance2.setText("Usually Complies");
							}else if (c.getInt("Compliance2")==3){
								Compliance2.setText("Rarely Complies");
								}
					if(c.getInt("Fearfulness2")==0){
						Fearfulness2.setText("N/A");
					}else if (c.getInt("Fearfulness2")==1){
						Fearfulness2.setText("None");
						}else if (c.getInt("Fearfulness2")==2){
							Fearfulness2.setText("Mild");
							}else if (c.getInt("Fearfulness2")==3){
								Fearfulness2.setText("Extreme");
								}
					if(c.getInt("Interest2")==0){
						Interest2.setText("N/A");
					}else if (c.getInt("Interest2")==1){
						Interest2.setText("Alert");
						}else if (c.getInt("Interest2")==2){
							Interest2.setText("Somewhat Disinterested");
							}else if (c.getInt("Interest2")==3){
								Interest2.setText("Seriosly Disinterested");
								}
					if(c.getInt("Attention2")==0){
						Attention2.setText("N/A");
					}else if (c.getInt("Attention2")==1){
						Attention2.setText("Appropriate");
						}else if (c.getInt("Attention2")==2){
							Attention2.setText("Somewhat Distractable");
							}else if (c.getInt("Attention2")==3){
							
								Attention2.setText("Very Distractable");
								}
					// The third group uses the same mapping, with the keys ending in 3.
					Typical3.setChecked(c.getBoolean("Typical3"));
					if(c.getInt("Compliance3")==0){
						Compliance3.setText("N/A");
					}else if (c.getInt("Compliance3")==1){
						Compliance3.setText("Always Complies");
						}else if (c.getInt("Compliance3")==2){
							Compliance3.setText("Usually Complies");
							}else if (c.getInt("Compliance3")==3){
								Compliance3.setText("Rarely Complies");
								}
					if(c.getInt("Fearfulness3")==0){
						Fearfulness3.setText("N/A");
					}else if (c.getInt("Fearfulness3")==1){
						Fearfulness3.setText("None");
						}else if (c.getInt("Fearfulness3")==2){
							Fearfulness3.setText("Mild");
							}else if (c.getInt("Fearfulness3")==3){
								Fearfulness3.setText("Extreme");
								}
					if(c.getInt("Interest3")==0){
						Interest3.setText("N/A");
					}else if (c.getInt("Interest3")==1){
						Interest3.setText("Alert");
						}else if (c.getInt("Interest3")==2){
							Interest3.setText("Somewhat Disinterested");
							}else if (c.getInt("Interest3")==3){
								Interest3.setText("Seriosly Disinterested");
								}
					if(c.getInt("Attention3")==0){
						Attention3.setText("N/A");
					}else if (c.getInt("Attention3")==1){
						Attention3.setText("Appropriate");
						}else if (c.getInt("Attention3")==2){
							Attention3.setText("Somewhat Distractable");
							}else if (c.getInt("Attention3")==3){
								Attention3.setText("Very Distractable");
								}
					
					
					

				} else {
					// An empty array replaces the whole layout with the no-data view, so the
					// checkboxes and text views found in onCreate are no longer on screen.
					setContentView(R.layout.activity_no_data);
				}

			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e1) {

				}
				// Any error while reading the response, such as a null emp, a missing key or a
				// wrong type, dismisses the dialog and calls Teriac.logout instead of showing
				// partial data.
				Teriac.logout(Activity);
				return;

			}
			try {
				// Dismissal errors are swallowed, so a dialog that is already gone does not crash
				// this step.
				View_data.pDialog.dismiss();
			} catch (Exception e) {

			}

		}

	}
	



}
