/*
 * Fetches one patient's physical-examination records from the server as JSON and shows them in a
 * list, and opens a centred popup with a record's notes when a row is tapped. onCreateView
 * inflates the layout, starts a Get_Data task if a network connection exists, and attaches the
 * click listener. Get_Data shows the shared progress dialog from View_data, downloads the response
 * on a background thread, and then fills data_list and Notes in the same record order on the UI
 * thread before attaching the adapter. The click handler reads Notes by the clicked item's id. Any
 * failure while reading the result dismisses the dialog and logs the user out.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataPhysicalExamination extends Fragment {
	
	private ListView list;
	private ListAdapterPhysicalExamination listAdapter;
	/**
	 * The activity and context come from TabProfile's static fields when the fragment object is
	 * constructed, not from getActivity().
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private ArrayList<String> data_list;
	View view;
	/**
	 * One note per record, in response order; it stays null until onPostExecute runs, so a tap
	 * before then throws and is handled by the catch below.
	 */
	private String[] Notes;
	
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_view_data_physical_examination,Container, false);
		list = (ListView) view.findViewById(R.id.ListAllergies);
		data_list = new ArrayList<String>();
		if (Teriac.haveNetworkConnection(Activity)) 
			{
		 	  // The request path is the server address, the endpoint name, then the token and the
		 	  // patient id joined by a comma, e.g. token "abc" and id 7 give
		 	  // ".../ViewDataPhysicalExamination/abc,7".
		 	  new Get_Data().execute(Teriac.IP_address + "/ViewDataPhysicalExamination/" + Teriac.Get_Token(Activity) + "," + View_data.id_name);
			}else{
				Teriac.AlertDialog(Activity, "No Internet connection"); 
				}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		
			try {	
				// With screen_rotation on, the orientation is pinned to the current landscape or
				// portrait sensor mode while the popup is open; the close button and the catch
				// block release it back to SCREEN_ORIENTATION_USER.
				if(Teriac.screen_rotation){
				   if(Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
					Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);}
				
				    LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View layout = inflater.inflate(R.layout.popup_message_physical_examination, (ViewGroup) view.findViewById(R.id.popup_element_physical_examination));
			        // The popup is 75% of the display in each direction, e.g. 1080x1920 gives
			        // 810x1440, and is focusable so it takes touches until dismissed.
			        final PopupWindow pwindo = new PopupWindow( layout,(int)(Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.75f), (int)(Activity.getWindowManager().getDefaultDisplay().getHeight() * 0.75f), true);
			        		        
			        pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			        Button btnClosePopup = (Button)layout.findViewById(R.id.btn_Close);
			        TextView textNotes=(TextView)layout.findViewById(R.id.TextNotes);
			        
			        btnClosePopup.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			    			if(Teriac.screen_rotation)Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
			                pwindo.dismiss();
			            }
			        });
			        
			        textNotes.setText("Notes: " + Notes[(int) arg3]);
			        
			        
			}catch(Exception e){
				 // Releases the orientation lock so a failed popup does not leave the screen
				 // pinned.
				 if(Teriac.screen_rotation)Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});  
	return view;
	}
	
	class Get_Data extends AsyncTask<String, String, String> {
	 private JSONObject emp;
	 private JSONArray ee;
	 /**
     * Before starting background thread
     * Show Progress Dialog
     * */
    @Override
    protected void onPreExecute() {
     // The dialog is shared through View_data, so it is shown only if it is not already up.
     if(!View_data.pDialog.isShowing()) View_data.pDialog.show();
          
    }
    
    /**
     * Downloads the JSON response from the url
     * */

    protected String doInBackground(String... f_url) {

     try{
          DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	   	  HttpGet httpget=new HttpGet(f_url[0]);
		   
		  HttpResponse response=httpsclient.execute(httpget);
		  HttpEntity entity=response.getEntity();
		 	  // A content length of 0 leaves emp null, which makes onPostExecute fail and log out;
		 	  // an unknown length (-1) is still read.
		 	  if(entity.getContentLength()!=0){
			  Reader employeeReader=new InputStreamReader(response.getEntity().getContent());
			  
			  StringBuilder content=new StringBuilder();
			  char[] buffer=new char[4096]; 
			  int count;
			  while((count=employeeReader.read(buffer))!=-1) content.append(buffer,0,count); 
			  employeeReader.close(); 
			  emp=new JSONObject(content.toString());
		 	  }
		    }catch(Exception e){ 	   
		    }
		 // The return value is unused; the parsed JSON reaches onPostExecute through the emp
		 // field.
		 return null;
     }
    /**
    * After completing background task
    * Dismiss the progress dialog
    * **/
   protected void onPostExecute(String file_url) {
    try{ 
    	// A null emp, a missing key or malformed JSON all land in the catch below, which logs the
    	// user out.
    	ee=emp.getJSONArray("ViewDataPhysicalExaminationResult");
            if(ee.length() > 0){
            
             Notes=new String[ee.length()];
            	
             for (int i = 0; i < ee.length(); i++) {
             	JSONObject e = ee.getJSONObject(i);
            	     // The row label joins the fields with no separator, e.g. "BP" + "Username:" +
            	     // "u1" + "Date:" + "d" gives "BPUsername:u1Date:d".
            	     data_list.add(e.getString("Name") + "Username:" + e.getString("Username") + "Date:" + e.getString("RecordDate"));
            	     Notes[i]=e.getString("Notes");
                  }
          		 
                 listAdapter=new ListAdapterPhysicalExamination(Ctx,data_list);
          	 	 list.setAdapter(listAdapter);
          	 	}else{
          	 	// An empty result replaces the profile screen with the NoData fragment instead of
          	 	// showing an empty list.
          	 	TabProfile.ShowScreenDataProfile(new NoData());
            	}
            
          }catch(Exception e){
           try{View_data.pDialog.dismiss();}catch(Exception err){}
           // The return skips the second dismiss below, which already ran just above.
           Teriac.logout(Activity);return;}
    try{View_data.pDialog.dismiss();}catch(Exception err){}
   }
      }
	


}
