/*
 * Lists one patient's DST gross-motor results. onCreate calls the ViewDataDST endpoint with the
 * token, View_data.id_name and the value 1. Get_Data fetches and parses the JSON in the
 * background. onPostExecute builds one text row per array element and hands the rows to
 * ListAdapterDST. The shared View_data.pDialog is shown before the request and dismissed on every
 * path through onPostExecute.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataDSTGrossMotor extends Activity {

	private ListAdapterDST listAdapter;

	private ListView list;
	/**
	 * Holds the display strings, one per element of ViewDataDSTResult, in response order.
	 */
	private ArrayList<String> data_list;
	private String Token;
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_dst_gross_motor);

		 if (Teriac.screen_rotation==false) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		list = (ListView) findViewById(R.id.List_DST_gross_motor);

		data_list = new ArrayList<String>();

		Token = Teriac.Get_Token(Activity);

		// With no connection only an alert is shown, and the list stays empty.
		if (Teriac.haveNetworkConnection(Activity)) {
		
			// The value 1 is the third comma-separated value; the fine-motor screen sends 3 to the
			// same endpoint.
			new Get_Data().execute(
					(Teriac.IP_address+ "/ViewDataDST/"+
							Token+ "," + View_data.id_name + "," + 1));
		

		} else {
			Teriac.AlertDialog(Activity, "No Internet connection");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so this screen stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	class Get_Data extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			// The dialog is shown only if not already visible, so concurrent screens reuse it.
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
			} catch (Exception e) {

			}
			// Any exception is swallowed, so emp stays null on a network error, an empty body or
			// invalid JSON.
			return null;

		}

		// On complete
		@Override
		protected void onPostExecute(String file_url) {

			// This single null check handles every download or parse failure with an alert, and it
			// does not log out.
			if (emp == null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e1) {

				}
				Teriac.AlertDialog(Activity, "Unable to load data");
				return;
			}

			try {

				ee = emp.getJSONArray("ViewDataDSTResult");

				if (ee.length() > 0) {

					for (int i = 0; i < ee.length(); i++) {

						JSONObject c = ee.getJSONObject(i);

						// The fields are joined with the literal labels. For example, Name "B",
						// Value "3" and Perentage "60" give "BValue:3Perentage:60".
						data_list.add(c.getString("Name")+ "Value:"+
								c.getString("Value")+ "Perentage:"+
								c.getString("Perentage"));
						
						
					}

					listAdapter = new ListAdapterDST(Ctx, data_list);
					list.setAdapter(listAdapter);
					
					

				} else {
					// With no rows the list is hidden, and the whole layout is then replaced by
					// the no-data view.
					list.setVisibility(View.INVISIBLE);
					setContentView(R.layout.activity_no_data);
				}

			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e1) {

				}
				// Malformed JSON, such as a missing key, ends the session through Teriac.logout.
				Teriac.logout(Activity);

				return;

			}
			try {
				// Dismissal errors are ignored, for example when the dialog has already been
				// closed.
				View_data.pDialog.dismiss();
			} catch (Exception e) {

			}

		}

	}
	

}
