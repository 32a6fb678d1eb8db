/*
 * Shows the antenatal medications of the selected patient as a list and opens a popup with one
 * medication's details when a row is tapped. The server returns records in pages: Get_Data
 * requests page i, and the first page also announces the total Count. That first page sizes nine
 * parallel arrays, and each page appends its rows to those arrays and to data_list at index
 * id_array. The list adapter is rebuilt after every page. Get_Data requests the next page itself
 * until id_array reaches Count. The item click handler later reads the arrays by row id, and
 * swipes right return to tab 0.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataAntenatalHxMedications extends Activity {
	
	private String Token;
	private RelativeLayout RelativeLayout ;
	private ArrayList<String> data_list;
	private ListView list;
	private ListAdapterMedications listAdapter;
	/**
	 * Parallel arrays where index k holds the fields of the k-th row received; all are allocated
	 * with length Count when the first page arrives.
	 */
	private String[] Medication,Time,QuantityForm,Frequency,FrequencyUnit,Indication,PrescribedBy,PrescriptionDate,Period;
	/**
	 * Page number sent to the server, starting at 1; onPreExecute and onPostExecute both treat 1
	 * as the first page.
	 */
	int i=0;
	/**
	 * Count is the total number of records announced by the first page and id_array is the next
	 * free slot in the arrays.
	 */
	private int Count=0,id_array=0;
	final Activity Activity = TabProfile.activity;
	final Context Ctx =TabProfile.ctx;

	
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Teriac.SetTheme(this);
	    setContentView(R.layout.activity_data_antenatal_hx_medications);
	    // When rotation is disabled the screen is held in portrait.
	    if(!Teriac.screen_rotation)
	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    RelativeLayout= (RelativeLayout) findViewById(R.id.RelativeLayout_activity_view_data_antenatal_hx_medications);
	    list = (ListView) findViewById(R.id.ListAntenatalHxMedications);
	    
	    data_list = new ArrayList<String>();
	    // The scroller is set to 250 here and later to its full width; the swipe handlers set it
	    // back to 0.
	    ViewDataAntenatalHx.scoll.setScrollX(250);
	    Token=Teriac.Get_Token(Activity);
		
		 if (Teriac.haveNetworkConnection(Activity) == true) {
				i = 1;
				// Every fetch starts from page 1 so that the first response resets the arrays and
				// the list.
				new Get_Data().execute(Teriac.IP_address+"/ViewDataAntenatalHxMedications/"+Token+","+View_data.id_name+","+i);
		  } else {
		      Teriac.AlertDialog(Activity,"No Internet connection");
		 }
	        ViewDataAntenatalHx.scoll.setScrollX( ViewDataAntenatalHx.scoll.getWidth());
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override 
	            public void onItemClick(AdapterView<?> parent, View view, final int position,final long id) {
					// The tapped row's id is used as the array index, so the adapter's ids have to
					// follow the order in which rows were filled.
					try {  
						 // With rotation allowed, the screen is held in its current orientation
						 // while the popup is open; the close button and the failure path both
						 // restore SCREEN_ORIENTATION_USER.
						 if(Teriac.screen_rotation){
								if(Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		                            	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);  
								else
		                            	  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
							}
				    		LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
				    		View layout = inflater.inflate(R.layout.popup_message_antenatal_hx_medications,(ViewGroup) findViewById(R.id.popup_element));
						    // The popup covers 90% of the display width and 75% of its height, for
						    // example 972 by 1440 on a 1080 by 1920 display.
						    final PopupWindow pwindo = new PopupWindow(layout, (int) (getWindowManager().getDefaultDisplay().getWidth()*0.9f),(int) (getWindowManager().getDefaultDisplay().getHeight()*0.75f), true);
						    pwindo.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);
						    Button btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
						    btnClosePopup.setOnClickListener(new View.OnClickListener() {
					
								public void onClick(View v) {
									   if(Teriac.screen_rotation)
										setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
									   pwindo.dismiss();
								}
							});       

						    ((TextView) layout.findViewById(R.id.textMedication)).setText(Medication[(int) id]);
							((TextView) layout.findViewById(R.id.textTrimester)).setText(Time[(int) id]);
							((TextView) layout.findViewById(R.id.textQuantityForm)).setText(QuantityForm[(int) id]);
							((TextView) layout.findViewById(R.id.textFrequency)).setText(Frequency[(int) id]);
							((TextView) layout.findViewById(R.id.textFrequencyPer)).setText(FrequencyUnit[(int) id]);
							((TextView) layout.findViewById(R.id.textIndication)).setText(Indication[(int) id]);
							((TextView) layout.findViewById(R.id.textPrescribedBy)).setText(PrescribedBy[(int) id]);
							((TextView) layout.findViewById(R.id.textPrescriptionDate)).setText(PrescriptionDate[(int) id]);
							((TextView) layout.findViewById(R.id.textPeriod)).setText(Period[(int) id]);
							
					 }
					     catch (Exception e) {  
							// Any failure while building the popup, for example arrays that are
							// still null because no data arrived, only restores the orientation.
							if(Teriac.screen_rotation)
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						 }

		  		    	   
			 }
		 
		 });
		 
		 // Swiping right moves the scroller to 0 and switches to tab 0, on both the list and the
		 // surrounding layout.
		 list.setOnTouchListener(new OnSwipeTouchListener() {
			public boolean onSwipeRight() {
				ViewDataAntenatalHx.scoll.setScrollX(0);
			    ViewDataAntenatalHx.tabHost.setCurrentTab(0);
			    return true;
			   }
			});
		 
		 RelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {}
			});
	   
		 RelativeLayout.setOnTouchListener(new OnSwipeTouchListener() {
			public boolean onSwipeRight() {
				ViewDataAntenatalHx.scoll.setScrollX(0);
			    ViewDataAntenatalHx.tabHost.setCurrentTab(0);
			    return true;
			   }
			});
	 }
	 @Override    
		public boolean onKeyDown(int keyCode, KeyEvent event) {    
		  if (keyCode == KeyEvent.KEYCODE_BACK) {    
		    return true;
		  } 
		return super.onKeyDown(keyCode, event);    
		}
	 
	 class Get_Data extends AsyncTask<String, String, String> {
		    private JSONArray ee;
		    private JSONObject emp;
		    @Override	
	        protected void onPreExecute() {
		    	 // The dialog is shown only for page 1; later pages depend on it still being open
		    	 // from that first request.
		    	 if(i==1)
				   	  if(!View_data.pDialog.isShowing())
				    	 View_data.pDialog.show();
		    	 
		     }
	 
	        @Override
	        protected String doInBackground(String... f_url) {
	        try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);

				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity httpEntity = response.getEntity();

				// A reported length of zero leaves emp null, which makes onPostExecute throw and
				// log out.
				if (httpEntity.getContentLength() != 0) {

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
			} catch (IOException e) {
				// Only an IOException produces a non-null result; other exceptions are swallowed
				// and leave emp unset.
				return "network";
			} catch (Exception e) {}
			return null;
			}

			protected void onPostExecute(String file_url) {
				 // A non-null result always means the network failed, so the alert is shown and
				 // parsing is skipped.
				 if(file_url!=null){
					 try{
						 View_data.pDialog.dismiss();
					 }catch(Exception e1){}
					 Teriac.AlertDialog(Activity,"No Internet connection");
					 return;
				 }
				 try{
					 ee= emp.getJSONArray("ViewDataAntenatalHxMedicationsResult");	
					 	if(ee.length()>0){
							// The first page resets the list and the slot index and reads Count
							// from its first element to size the arrays.
							if(i==1){
								data_list = new ArrayList<String>();
								id_array=0;
								Count=0;
					 		    Count=ee.getJSONObject(0).getInt("Count");
					 		    Medication= new String[Count];
					 		    Time= new String[Count];
					 		    QuantityForm= new String[Count];
					 		    Frequency= new String[Count];
					 		    FrequencyUnit= new String[Count];
					 		    Indication= new String[Count];
					 		    PrescribedBy= new String[Count];
					 		    PrescriptionDate= new String[Count];
					 		    Period= new String[Count];
							}
						    	 // This loop variable shadows the page field i, so the loop does
						    	 // not change the page counter.
						    	 for(int i = 0; i < ee.length(); i++)
						 	     {
						    		JSONObject e = ee.getJSONObject(i);
						    		data_list.add(e.getString("Medication")) ;
						    		
					        		Medication[id_array]=e.getString("Medication");
					        		// Time codes 0, 1 and 2 give First, Second and Third; any
					        		// other value leaves that slot null.
					        		if(e.getInt("Time")==0)
					        			Time[id_array]="First";
					        		else if(e.getInt("Time")==1)
					        			Time[id_array]="Second";
					        		else if(e.getInt("Time")==2)
					        			Time[id_array]="Third";
					        		QuantityForm[id_array]=e.getString("QuantityForm");
					        		Frequency[id_array]=e.getString("Frequency");
					        		FrequencyUnit[id_array]=e.getString("FrequencyUnit");
					        		Indication[id_array]=e.getString("Indication");
					        		PrescribedBy[id_array]=e.getString("PrescribedBy");
					        		PrescriptionDate[id_array]=e.getString("PrescriptionDate");
					        		Period[id_array]=e.getString("Period");
					        		id_array=id_array+1;
					        	}
						    	// A new adapter is built with the whole list collected so far, so
						    	// rows from earlier pages stay visible.
						    	listAdapter = new ListAdapterMedications(Ctx,data_list);
								list.setAdapter(listAdapter);
		
					    	    // fetch the next page until all announced records have arrived
					    	    if(id_array!=Count){
						    		 // For example, with Count 25 and ten rows per page, id_array
						    		 // becomes 10 and then 20, which requests pages 2 and 3, and
						    		 // reaches 25 on page 3, which closes the dialog; more rows
						    		 // than Count overflow the arrays and end in logout.
						    		 i=i+1;
						    		 new Get_Data().execute(Teriac.IP_address+"/ViewDataAntenatalHxMedications/"+Token+","+View_data.id_name+","+i);
						    	}else 
						    		try {  View_data.pDialog.dismiss();}catch(Exception e1){}
						    	
					    	}else{
								// An empty later page keeps the rows already loaded; only an empty
								// first page swaps in the no-data layout.
								if(i==1)
						 	 	setContentView(R.layout.activity_no_data);
								try{
						    	      View_data.pDialog.dismiss();
						     		}catch(Exception e1){}
					    }}catch(Exception e){
					    	// Any parsing or indexing failure closes the dialog and logs the user
					    	// out.
					    	try{
						    	 View_data.pDialog.dismiss();
						     	}catch(Exception e1){}
					    	 Teriac.logout(Activity);
				    }
			}
	 }	
}
