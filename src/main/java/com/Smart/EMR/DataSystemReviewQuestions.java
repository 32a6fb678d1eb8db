/*
 * Shows the answers to one body-system review as a list. onCreate reads the review id from the
 * launching intent and builds a request URL from the server address, the session token and that
 * id. It starts Get_Data only when a network connection exists. Get_Data downloads JSON on a
 * background thread, and its onPostExecute turns each result into one labelled string that
 * ListAdapterSystemReviewQuestions displays. A left swipe on the list or on the layout selects tab
 * 1 of ViewDataSystemReview and scrolls its strip to the right edge. The shared progress dialog in
 * View_data is shown before the request and dismissed after it.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataSystemReviewQuestions extends Activity {
	private ListView list ;
	private Intent intent;
	
	private ArrayList<String> data_list;
	
	/**
	 * Captured from TabProfile when the instance is built, so the token lookup, alerts, logout and
	 * list adapter all use TabProfile's activity and context rather than this one.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	
	private ListAdapterSystemReviewQuestions listAdapter;
	private String Id;
	private String Token;
	
	RelativeLayout RelativeLayout;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_system_review_questions);
		
		// With rotation disabled the screen is locked to portrait; with it enabled it is locked to
		// the sensor variant of the current orientation, so it can flip 180 degrees but not switch
		// between portrait and landscape.
		if(!Teriac.screen_rotation)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		if(Teriac.screen_rotation)
			if(Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		
		RelativeLayout = (RelativeLayout)findViewById(R.id.RelativeLayout_activity_data_system_review_questions);
		
		list = (ListView)findViewById(R.id.ListSystemReviewQuestions );
		data_list = new ArrayList<String>();
		
		intent = getIntent();
		// The launching intent must carry the PatientBodySystemReviewID extra; getExtras() returns
		// null when an intent has no extras at all, and this line would then throw.
		Id = intent.getExtras().getString("PatientBodySystemReviewID");
		
		Token = Teriac.Get_Token(Activity);
		
		if(Teriac.haveNetworkConnection(Activity))
		{
			data_list = new ArrayList<String>();
			// For example, a token "abc" and id "7" produce the URL IP_address +
			// "/ViewDataSystemReviewQuestions/abc,7".
			new Get_Data().execute(Teriac.IP_address + "/ViewDataSystemReviewQuestions/"+Token+ "," +Id);
		}
		else
			Teriac.AlertDialog(Activity, "No Internet connection");
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			}
		});
		
		list.setOnTouchListener(new OnSwipeTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onSwipeLeft() {
				// Selects tab index 1 of the shared tab host and scrolls the strip by its measured
				// width so its right end is visible; returning true consumes the gesture.
				ViewDataSystemReview.tabHost.setCurrentTab(1);
		        
		        ViewDataSystemReview.scoll.setScrollX(ViewDataSystemReview.scoll.getMeasuredWidth());
		        return true;
			}
		});
		
		RelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
		    }
		});
		
		
		// The same swipe handling is attached to the background layout, so the gesture also works
		// where the list has no rows.
		RelativeLayout.setOnTouchListener(new OnSwipeTouchListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onSwipeLeft() {
				
		        ViewDataSystemReview.tabHost.setCurrentTab(1);
		        
		        ViewDataSystemReview.scoll.setScrollX(ViewDataSystemReview.scoll.getMeasuredWidth());
		        
		        return true;
			}
		});		
	
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses are swallowed here, so the back key cannot close this tab; every other key
		// gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	class Get_Data extends AsyncTask<String, String, String>
	{
		private JSONObject employee;
		private JSONArray results;
		
		@Override
		protected void onPreExecute() 
		{
			if(!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}
		
		@Override
		protected String  doInBackground(String... f_url) 
		{	
			try 
			{	
				// Reads the body line by line into one string, which drops the line breaks, then
				// parses it into employee. Any exception leaves employee null, and the result is
				// always passed through that field, never through the return value.
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);

				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				// A length of 0 means an empty body; an unknown length (-1) is still read.
				if (entity.getContentLength() != 0) 
				{
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb=new StringBuilder();
			        BufferedReader br = new BufferedReader(is);
			        String read = br.readLine();

			        while(read != null) 
			        {
			            sb.append(read);
			            read =br.readLine();
			        }

			        employee = new JSONObject(sb.toString());
				}
			} 
			catch (Exception e) {}
			
			return null;
		}
		
		@Override
        protected void onPostExecute(String file_url) 
		{
			try
			{
				// If the request failed, employee is null or lacks this key, so this line throws
				// and the catch block logs the user out.
				results = employee.getJSONArray("ViewDataSystemReviewQuestionsResult");
			
				if(results.length() > 0)
				{
					for(int i=0; i < results.length(); i++)
					{
			    		JSONObject json = results.getJSONObject(i);
			    		
			    		String YearOfOnset , Notes ;
			    		if(json.getString("YearOfOnset") != "null")
			    			YearOfOnset = json.getString("YearOfOnset");
			    		else
			    			YearOfOnset = "";
			    		
			    		if(json.getString("Notes") != "null")
			    			Notes = json.getString("Notes");
			    		else
			    			Notes = "";
			    		// The row has labels but no separators; for example "Asthma", "2010", true
			    		// and "mild" give "Asthmayear:2010Still:trueNotes:mild".
			    		data_list.add(json.getString("BodySystemChecklistItemName") + "year:"+ YearOfOnset + "Still:" + json.getBoolean("StillAProblem")+"Notes:"+Notes);
					}
			    	
					
					listAdapter = new ListAdapterSystemReviewQuestions(Ctx, data_list);
					list.setAdapter(listAdapter);
				}else
				setContentView(R.layout.activity_no_data);
			}
			catch(Exception e)
			{
				// Dismissal sits in its own try, so a dialog that cannot be dismissed still lets
				// logout run.
				try{View_data.pDialog.dismiss();}catch(Exception E){}
    			Teriac.logout(Activity);
    			return;				
			}
			try{View_data.pDialog.dismiss();}catch(Exception E){}		
		}
	}
}
