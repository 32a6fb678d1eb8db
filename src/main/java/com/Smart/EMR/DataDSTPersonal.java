/*
 * Shows a list of records fetched from the ViewDataDST service for the record selected in
 * View_data, passing 4 as the third URL argument. onCreate builds the URL from the server address,
 * the stored token and View_data.id_name, and starts Get_Data. Get_Data fetches and parses JSON in
 * the background, then on the main thread fills the ListView through ListAdapterDST or shows the
 * no-data layout. It shares View_data.pDialog and expects TabProfile's activity and context to be
 * set beforehand.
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

@SuppressLint("NewApi")
public class DataDSTPersonal extends Activity{
	/**
	 * Taken from TabProfile at construction, so alerts, token lookup and logout target that
	 * activity, not this one.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private ListView list;
	private ArrayList<String> data_list;
	private ListAdapterDST listAdapter;
	private String Token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_dst_personal);
		
		if (!Teriac.screen_rotation) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		list = (ListView) findViewById(R.id.List_DST_Personal);
		data_list = new ArrayList<String>();
		Token= Teriac.Get_Token(Activity);

		if (Teriac.haveNetworkConnection(Activity)) {
			// The URL ends in token, id and 4 joined by commas, e.g. /ViewDataDST/abc,7,4.
			new Get_Data().execute(Teriac.IP_address+"/ViewDataDST/"+Token+","+View_data.id_name+","+4);
		} else {
			Teriac.AlertDialog(Activity, "No Internet connection");
		}
	}

	class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;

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
				// A zero-length body leaves emp null; a length of -1, meaning unknown, is still
				// read.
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
			// Any failure above is swallowed, so the only sign of it later is a null emp.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			try {
					// A null emp or a missing array throws, and the catch below handles both.
					ee = emp.getJSONArray("ViewDataDSTResult");
					if (ee.length()>0) {
						for (int i = 0; i < ee.length(); i++) {
							JSONObject e = ee.getJSONObject(i);
							// Each row is Name, Value and Perentage joined without spaces, e.g.
							// AValue:3Perentage:50.
							data_list.add(e.getString("Name")+"Value:"+e.getString("Value")+"Perentage:"+e.getString("Perentage"));
						}
						listAdapter=new ListAdapterDST(Ctx,data_list);
						list.setAdapter(listAdapter);
					}
					else {
						list.setVisibility(View.INVISIBLE);
						setContentView(R.layout.activity_no_data);
					}
		        } catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e2) {}
				// A null emp means nothing was received and gives an alert; otherwise the response
				// was unreadable and the user is logged out.
				if (emp == null)
					Teriac.AlertDialog(Activity, "Unable to load data");
				else
					Teriac.logout(Activity);
				return;
			}
			try {
				View_data.pDialog.dismiss();
			} catch (Exception e2) {	}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		  // Back returns true without calling the superclass, so this screen ignores it.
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
