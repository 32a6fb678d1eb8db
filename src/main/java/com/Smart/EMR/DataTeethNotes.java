/*
 * Shows the notes of the tooth selected in DataTeethList and loads them page by page. onCreate
 * requests page 1 only when DataTeethList.ItemOnClick is not -1. It builds the URL from the token,
 * the patient id, the selected tooth's name with spaces turned into hyphens, its type and side,
 * the jaw and the page number. Each Get_Notes response appends its notes to data_list and rebuilds
 * the adapter. While the number of loaded notes differs from the total that page 1 reported in
 * Count, the task starts another Get_Notes for the next page. pageNumber, Count and id_array are
 * the state these chained tasks share.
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
import android.widget.ListView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DataTeethNotes extends Activity {
	private ListView list;
	private static Activity Activity = TabProfile.activity;
	private static Context Ctx = TabProfile.ctx;

	private ArrayList<String> data_list;
	private ListAdapterTeethNotes listAdapter;
	/**
	 * Stays 0 until the first request; the value 1 marks the first page, the only page that shows
	 * the dialog and resets the counters.
	 */
	int pageNumber = 0;
	private int Count = 0, id_array = 0;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity = TabProfile.activity;
        Ctx = TabProfile.ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Teriac.SetTheme(this);
        setContentView(R.layout.activity_data_teeth_notes);
        
        if(!Teriac.screen_rotation)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				
        list = (ListView)findViewById(R.id.ListTeethNotes );
        data_list = new ArrayList<String>();
        
        // With no tooth selected nothing is requested and the list stays empty.
        if(DataTeethList.ItemOnClick != -1 )
        {	
        	if(Teriac.haveNetworkConnection(Activity))
	        {
	        	
	    		pageNumber = 1;
	    		// The selected tooth's name has its spaces replaced, so "Molar 1" is sent as
	    		// "Molar-1" in the URL path.
	    		new Get_Notes().execute(Teriac.IP_address + "/ViewDataTeethNotes/" + Teriac.Get_Token(Activity)+","+View_data.id_name+","+DataTeethList.Teeth[DataTeethList.ItemOnClick].replace(" ", "-")+","+DataTeethList.TeethType[DataTeethList.ItemOnClick]+","+DataTeethList.TeethLeftRight[DataTeethList.ItemOnClick]+","+DataTeethList.TeethUpperLower+","+pageNumber);	
	    	}
	    	else
	    	{
	    		Teriac.AlertDialog(Activity, "No Internet connection");
	    	}
        }
 
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    
    
    class Get_Notes extends AsyncTask<String, String, String> 
	{	  	
    	private JSONObject employee;
		private JSONArray results;
		
      	
		@Override
		protected void onPreExecute(){
			// Only the first page shows the dialog, so chained page requests do not show it again.
			if(pageNumber == 1)
				if(!View_data.pDialog.isShowing())
					View_data.pDialog.show();
			
		}
		
		@Override
		protected String  doInBackground(String... f_url) {	
			try 
			{
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
	
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
	
				if (entity.getContentLength() != 0) 
				{
					Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
	
	
					char[] buffer = new char[1024]; 
					StringBuilder content = new StringBuilder();
					int n;
					while ((n = employeeReader.read(buffer)) != -1)
						content.append(buffer, 0, n);
					employeeReader.close(); 
					employee = new JSONObject(content.toString());	
								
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
				results = employee.getJSONArray("ViewDataTeethNotesResult");
		    	
		    	if(results.length() > 0)
		    	{
		    		// On page 1 the list and counters are reset, and Count is read from the first
		    		// result as the total number of notes across all pages.
		    		if(pageNumber == 1)
		    		{
		    			data_list = new ArrayList<String>();	
		    			id_array = 0;
		    			Count = 0;
		    			
		    			JSONObject json = results.getJSONObject(0);
		    			Count = json.getInt("Count");
		    		}

		    		// id_array counts notes loaded across every page so far and is compared with
		    		// Count below.
		    		for(int i=0; i < results.length(); i++)
					{
			    		JSONObject json = results.getJSONObject(i);
			    		data_list.add(json.getString("Notes"));
			    		id_array++;
					}
					
					listAdapter = new ListAdapterTeethNotes(Ctx, data_list);
					list.setAdapter(listAdapter);
					
					// Keep requesting further pages until all notes reported by "Count" are loaded
					if(id_array != Count)
					{
						// For example, with Count 25 and pages returning 10, 10 and 5 notes,
						// id_array goes to 10, 20, then 25, and the chain stops after page 3.
						pageNumber ++;
						new Get_Notes().execute(Teriac.IP_address + "/ViewDataTeethNotes/" + Teriac.Get_Token(Activity)+","+View_data.id_name+","+DataTeethList.Teeth[DataTeethList.ItemOnClick].replace(" ", "-")+","+DataTeethList.TeethType[DataTeethList.ItemOnClick]+","+DataTeethList.TeethLeftRight[DataTeethList.ItemOnClick]+","+DataTeethList.TeethUpperLower+","+pageNumber);	
					}
					else
					{
						try{View_data.pDialog.dismiss();}catch(Exception E){}
					}
		    	}
				else
				{
					
					// An empty first page switches to the no-data layout; an empty later page
					// keeps the notes already shown and only dismisses the dialog.
					if(pageNumber == 1)
						setContentView(R.layout.activity_no_data);
					
					try{View_data.pDialog.dismiss();}catch(Exception E){}
				}
			}
			catch(Exception e)
			{
				// Any failure dismisses the dialog, logs the user out and starts no further pages.
				try{View_data.pDialog.dismiss();}catch(Exception E){}
    			Teriac.logout(Activity);			
			}			
		}
	}

}
