/*
 * Shows a list of system review records and opens a tabbed popup for the tapped one. onCreateView
 * starts Get_Data when a connection exists. Its background step fetches JSON, and onPostExecute
 * fills the row texts plus the parallel arrays PatientBodySystemReviewID and Notes in row order. A
 * row tap reads both arrays at the row id to feed a Questions tab and a Notes tab hosted by a
 * LocalActivityManager, with orientation pinned until the popup closes or fails.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataSystemReview extends Fragment {
	
	/**
	 * Static and replaced on every row tap, so it refers to the most recently opened popup.
	 */
	public static TabHost tabHost;
	public static HorizontalScrollView scoll;
	private ListView list;
	/**
	 * Read from TabProfile's static fields when the fragment instance is created, so they must be
	 * set beforehand.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private ArrayList<String> data_list;
	View view;
	/**
	 * Filled in row order; a row's ArrayAdapter id is its position and indexes both arrays.
	 */
	private String[] PatientBodySystemReviewID;
	private String[] Notes;
	
	@SuppressWarnings("deprecation")
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,final Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_view_data_system_review,Container, false);
		list = (ListView) view.findViewById(R.id.ListSystemReview);
		data_list = new ArrayList<String>();
		if (Teriac.haveNetworkConnection(Activity)) 
			{
		 	  // The last path segment is the token and View_data.id_name joined by a comma.
		 	  new Get_Data().execute(Teriac.IP_address + "/ViewDataSystemReview/" + Teriac.Get_Token(Activity) + "," + View_data.id_name);
			}else{
				Teriac.AlertDialog(Activity, "No Internet connection"); 
				}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		
			try {	
				// When rotation is allowed, the current orientation is pinned to its sensor
				// variant, so only a flip to the opposite side is followed while the popup is
				// open.
				if(Teriac.screen_rotation){
				   if(Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
					Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);}
				
				    LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View layout = inflater.inflate(R.layout.popup_message_system_review, (ViewGroup) view.findViewById(R.id.popup_element_system_review));
			        // The popup takes 75% of each display dimension, e.g. 1080 × 1920 px gives 810
			        // × 1440.
			        final PopupWindow pwindo = new PopupWindow( layout,(int)(Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.75f), (int)(Activity.getWindowManager().getDefaultDisplay().getHeight() * 0.75f), true);
			        		        
			        pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			        Button btnClosePopup = (Button)layout.findViewById(R.id.btn_Close);
			        scoll = (HorizontalScrollView)layout.findViewById(R.id.scorll1);
			        tabHost = (TabHost)layout.findViewById(R.id.tabhost1);
			        final LocalActivityManager mLocalActivityManager = new LocalActivityManager(TabProfile.activity, false);
			        // TabHost needs a LocalActivityManager before Intent-based tabs can be added;
			        // the manager is then created with the fragment's saved state.
			        tabHost.setup(mLocalActivityManager);
			        mLocalActivityManager.dispatchCreate(savedInstanceState);
			        
			        btnClosePopup.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			    			if(Teriac.screen_rotation)Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
			                pwindo.dismiss();
			                // dispatchDestroy(true) finishes the activities the tabs started, so
			                // each popup cleans up its own manager.
			                mLocalActivityManager.dispatchDestroy(true);
			            }
			        });
			        
			        TabHost.TabSpec spec = tabHost.newTabSpec("1");  
			        spec.setIndicator(createTabView(tabHost.getContext(), "Questions"));
			        final Intent Data1 = new Intent(Ctx, DataSystemReviewQuestions.class);
			        Data1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        // arg3 is the row id, equal to the position for an ArrayAdapter, so it selects
			        // this record's entry.
			        Data1.putExtra("PatientBodySystemReviewID", PatientBodySystemReviewID[(int) arg3]);
			        spec.setContent(Data1);
			        tabHost.addTab(spec);
			        spec = tabHost.newTabSpec("2");  
			        spec.setIndicator(createTabView(tabHost.getContext(), "Notes"));
			        final Intent Data2 = new Intent(Ctx, DataSystemReviewNotes.class);
			        Data2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        // Null notes were stored as an empty string, so this extra is never null.
			        Data2.putExtra("Notes", Notes[(int) arg3]);
			        spec.setContent(Data2);
			        tabHost.addTab(spec);
			        
			}catch(Exception e){
				 // Any failure while building the popup only releases the orientation lock.
				 if(Teriac.screen_rotation)Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});  
	return view;
	}
	
    private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
    }
	
	/**
	 * emp stays null if the fetch or parse fails.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
	 private JSONObject emp;
	 private JSONArray ee;
    @Override
    protected void onPreExecute() {
     if(!View_data.pDialog.isShowing()) View_data.pDialog.show();
    }

    protected String doInBackground(String... f_url) {
     try{
          DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	   	  HttpGet httpget=new HttpGet(f_url[0]);
		  HttpResponse response=httpsclient.execute(httpget);
		  HttpEntity entity=response.getEntity();
		 	  // getContentLength returns -1 when the length is unknown, so only an explicitly
		 	  // empty body is skipped.
		 	  if(entity.getContentLength()!=0){
			  // Exceptions here are swallowed; the failure surfaces in onPostExecute as a null
			  // emp.
			  emp=new JSONObject(EntityUtils.toString(entity, "UTF-8"));
		 	  }
		    }catch(Exception e){ 	   
		    }
		 return null;
     }

   protected void onPostExecute(String file_url) {
    try{ 
    	// A null emp or a missing "ViewDataSystemReviewResult" key throws here and lands in the
    	// catch that logs the user out.
    	ee=emp.getJSONArray("ViewDataSystemReviewResult");
            if(ee.length() > 0){
            
             PatientBodySystemReviewID=new String[ee.length()];
             Notes=new String[ee.length()];
            	
             for (int i = 0; i < ee.length(); i++) {
             	JSONObject e = ee.getJSONObject(i);
            	     // Name "Head" with RecordDate "D" gives the row text "Head (D)".
            	     data_list.add(e.getString("Name") + " (" + e.getString("RecordDate") + ")");
            	     PatientBodySystemReviewID[i]=e.getString("PatientBodySystemReviewID");
            	     Notes[i]=e.isNull("Notes") ? "" : e.getString("Notes");
                  }
          		 
          	 	 list.setAdapter(new ArrayAdapter<String>(Ctx, R.layout.simplerow_system_review, data_list));
          	 	}else{
          	 	// An empty array passes a new NoData to TabProfile.ShowScreenDataProfile instead
          	 	// of setting an adapter.
          	 	TabProfile.ShowScreenDataProfile(new NoData());
            	}
            
          }catch(Exception e){
           try{View_data.pDialog.dismiss();}catch(Exception err){}
           // return skips the second dismiss below.
           Teriac.logout(Activity);return;}
    try{View_data.pDialog.dismiss();}catch(Exception err){}
   }
      }
}
