/*
 * Shows a patient's recorded vital signs in three steps, each chained to the last through a
 * network call. On creation it fetches the dates that have readings into a date spinner. Choosing
 * a date fetches that day's reading times into a time spinner, and choosing a time fetches the
 * readings and fills the list, one row per measured sign, with a parallel array of notes shown in
 * a popup when a row is tapped. Each step is an AsyncTask that downloads JSON in the background
 * and updates this fragment's shared fields on the UI thread, sharing one progress dialog; any
 * failure to read the expected JSON ends in Teriac.logout.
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
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataVitalSigns extends Fragment {
	
	View view;
	/**
	 * Both are copied from TabProfile's static fields when the fragment object is constructed, not
	 * when its view is created.
	 */
	final Activity Activity     = TabProfile.activity;
	final Context Ctx        	= TabProfile.ctx;
	private ListView list;
	private ListAdapterVitalSigns listAdapter ;
	private ArrayList<String> data_list;
	private Spinner spinner_list_ReadingDate;
	private ArrayList<String> list_ReadingDate;
	private DropDownListAdapter dataAdapterDate;
	private Spinner spinner_list_ReadingTime;
	private ArrayList<String> list_ReadingTime;
	/**
	 * Colon-separated hour and minute keys kept index-for-index with list_ReadingTime; the spinner
	 * shows list_ReadingTime, while the time request is built from these.
	 */
	private ArrayList<String> list_ReadingTimeHH;
	private DropDownListAdapter dataAdapterTime;
	/**
	 * One note per list row, filled in the same order as data_list by Get_Data, so Notes[i]
	 * belongs to row i; an empty string marks a reading with no note.
	 */
	private String[] Notes;
	private String Token;
	private PopupWindow pwindo;
	private Button btnClosePopup;
	private TextView textNotes;
	
    /**
     * Builds the view, wires the list and both spinners, and starts the chain by requesting the
     * reading dates; the spinners stay hidden until their task has results.
     */
    public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		
		view = Inflater.inflate(R.layout.activity_view_data_vital_signs, Container, false);
    	
		// The token is read once here and prefixed to every request path below.
		Token = Teriac.Get_Token(Activity); 
		
		// get the listview
		list = (ListView) view.findViewById(R.id.List_vital_signs);
		data_list = new ArrayList<String>();
		
		spinner_list_ReadingDate = (Spinner) view.findViewById(R.id.drop_down_list_date);
		spinner_list_ReadingDate.setVisibility(View.GONE);
		list_ReadingDate = new ArrayList<String>();
		
		spinner_list_ReadingTime = (Spinner) view.findViewById(R.id.drop_down_list_time);
		spinner_list_ReadingTime.setVisibility(View.GONE);
		list_ReadingTime = new ArrayList<String>();
		list_ReadingTimeHH = new ArrayList<String>();
		
        // Tapping a row opens a popup with that row's note.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                	try{
                		// When rotation handling is on, the orientation is pinned to the current
                		// one while the popup is open; closing it, or any failure below, puts it
                		// back to SCREEN_ORIENTATION_USER.
                		if(Teriac.screen_rotation == true){
    						if (Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
    							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    						} else {
    							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    						}
    					}
                		
                		//We need to get the instance of the LayoutInflater, use the context of this activity
    					LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    					//Inflate the view from a predefined XML layout
    					View layout = inflater.inflate(R.layout.popup_message_vital_signs,(ViewGroup) ViewDataVitalSigns.this.view.findViewById(R.id.popup_element_vital_signs));
    					// create a PopupWindow at 75% of the screen width and height
    					pwindo = new PopupWindow(layout, (int) (Activity.getWindowManager().getDefaultDisplay().getWidth()*0.75), (int) (Activity.getWindowManager().getDefaultDisplay().getHeight()*0.75), true);
    					// display the popup in the center
    					pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
    				 
    					btnClosePopup = (Button)layout.findViewById(R.id.btn_Close);
    					textNotes = (TextView)layout.findViewById(R.id.TextNotes);
    					
    					btnClosePopup.setOnClickListener(new View.OnClickListener() {
    						public void onClick(View v) {
    							if(Teriac.screen_rotation == true){
    								Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							  	 }
    							pwindo.dismiss();
    						}
    					});
    					// The row id is used as the index into Notes; a null Notes or an index out
    					// of range throws into the catch below, after the popup is already shown.
    					textNotes.setText("Notes: " + Notes[(int)id]);
    				  }catch (Exception e) {
    					  if(Teriac.screen_rotation == true){
  							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
  						}
    				  }
                }
        });
        
        
        // On selecting a spinner item
		spinner_list_ReadingDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                // Fires for each date choice; a Spinner also reports its first selection once
	                // its adapter is set, so filling the dates alone triggers the time request.
	                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	                	if(Teriac.haveNetworkConnection(Activity)){
	                	// Load the reading times of the selected date
	                    String Date = String.valueOf(spinner_list_ReadingDate.getSelectedItem());
	                    // Path arguments are token, patient id and date joined by commas, with
	                    // each space in the date turned into a hyphen.
	                    new Get_Data_Time().execute(Teriac.IP_address+"/ViewTimeVitalSigns/"+Token+","+View_data.id_name + "," + (Date.replaceAll(" ", "-")));
	                }else{
						Teriac.AlertDialog(Activity,"No Internet connection");
					}
	           }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0){ 
	            }
	    });
       
		spinner_list_ReadingTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
	                	if(Teriac.haveNetworkConnection(Activity)){
	                	// Load the readings of the selected date and time
	                    String Date = String.valueOf(spinner_list_ReadingDate.getSelectedItem());
	                    // Splits the chosen time key at its first colon: "14:05" gives HH "14" and
	                    // mm "05". A key without a colon makes indexOf return -1 and substring
	                    // throw.
	                    String HH = list_ReadingTimeHH.get((int) id).substring(0,list_ReadingTimeHH.get((int) id).indexOf(":"));
	                    String mm = list_ReadingTimeHH.get((int) id).substring(list_ReadingTimeHH.get((int) id).indexOf(":")+1);
	                    // replace and replaceAll give the same result here, since a single space
	                    // has no special meaning as a pattern.
	                    new Get_Data().execute(Teriac.IP_address+"/ViewDataVitalSignsReadings/"+Token+","+View_data.id_name + "," + (Date.replace(" ", "-")) + "," + HH + "," + mm);
	             	}else{
						Teriac.AlertDialog(Activity,"No Internet connection");
					}
	           }

	            @Override
	            public void onNothingSelected(AdapterView<?> arg0){ 
	            }
	    });
		
		// Without a connection, only an alert is shown and the spinners stay hidden.
		if(Teriac.haveNetworkConnection(Activity)){
			new Get_Data_Date().execute(Teriac.IP_address+"/ViewDateVitalSigns/"+Token+","+View_data.id_name);
	    }else{
			Teriac.AlertDialog(Activity,"No Internet connection");
		}
        return view;
    }
	
	
    
	/**
	 * Fetches the readings for one date and time, builds one display string per sign present, plus
	 * the matching notes, and sets them on the list.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject root;
		private JSONArray jsonArray;
		
		
		@Override
		protected void onPreExecute() {
				// The dialog is shared with the other tasks, so it is shown only if no task has it
				// up already.
				if(!View_data.pDialog.isShowing()){
					View_data.pDialog.show();
				}
		}

		/**
		 * Reads the whole response into one string and parses it into root; lines are joined
		 * without separators. Any exception is swallowed, leaving root null so onPostExecute fails
		 * and logs out. The result is always null and is not used.
		 */
		protected String doInBackground(String... f_url) {
			
		    try{
		    	ToolsHttps httpclient = new ToolsHttps();
		    	DefaultHttpClient httpsclient = httpclient.httpsClient();
		    	HttpGet httpget = new HttpGet(f_url[0]);
		    	HttpResponse response = httpsclient.execute(httpget); 
		    	HttpEntity entity = response.getEntity();
		    	// A length of -1, meaning unknown, also passes this check; only an explicitly
		    	// empty body is skipped.
		    	if (entity.getContentLength() != 0) {
		    		
				    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				    StringBuilder sb = new StringBuilder();
				    String line ="";
				    BufferedReader br = new BufferedReader(is);
				    while ((line = br.readLine()) != null) {
				        sb.append(line);
				    }
			
					// Creating JSON Object from String
					root = new JSONObject(sb.toString());
					
		    	}
		    } catch(Exception e) {
		    }
		    return null;
		}
		
		/**
		 * Runs on the UI thread and turns the first element of the result array into list rows;
		 * later elements are ignored.
		 */
		protected void onPostExecute(String file_url) {
			try{
				int val = 0;
				// Getting JSON Array from the response
				jsonArray = root.getJSONArray("ViewDataVitalSignsReadingsResult");
				// An empty array skips all updates, so the list keeps whatever adapter it had, and
				// only the dialog is dismissed.
				if(jsonArray.length()> 0){
					// create a new JSONObject to hold the information, which is itself stored in an array (JSONArray).
					JSONObject obj = jsonArray.getJSONObject(0); 
					
							    
				    // Cleared here so a new time choice replaces, rather than appends to, the rows
				    // of the previous one.
				    data_list.clear();
					// PULSE
					if(!obj.getString("Pulse").equalsIgnoreCase("")){
						// Each row string has the form "NormalityLevel=N,,Label:,,,Value", which
						// is what ListAdapterVitalSigns receives; an empty value string means the
						// sign was not measured and yields no row.
						data_list.add("NormalityLevel="+obj.getInt("PulseNormalityLevel")+",,Pulse:,,,"+obj.getString("Pulse")+" beats per minute");
						val = val + 1;
					}
					// RESPIRATORY RATE
					if(!obj.getString("RespiratoryRate").equalsIgnoreCase("")){	
						data_list.add("NormalityLevel="+obj.getInt("RespiratoryRateNormalityLevel")+",,Respiratory Rate:,,,"+obj.getString("RespiratoryRate") + " breaths per minute");
						val = val + 1;
					}
					// BLOOD PRESSURE
					if(!obj.getString("SystolicBloodPressure").equalsIgnoreCase("")){
						// Blood pressure rows carry a "2text," prefix and a second value after
						// ",,,,". Only the systolic value decides whether the row appears.
						data_list.add("2text,NormalityLevel="+obj.getInt("BloodPressureNormalityLevel")+",,Blood Pressure,,,Systolic Blood Pressure "+obj.getString("SystolicBloodPressure")+",,,,Diastolic Blood Pressure " +obj.getString("DiastolicBloodPressure"));
						val = val + 1;
					}
					// BODY TEMPERATURE
					if(!obj.getString("BodyTemperature").equalsIgnoreCase("")){
						// org.json returns the literal text "null" for a JSON null, so unit and
						// route are each appended only when present, giving four variants, e.g.
						// value, unit and route, or just the value when both are null.
						if(!obj.getString("BodyTemperatureUnit").equalsIgnoreCase("null")&&!obj.getString("BodyTemperatureRoute").equalsIgnoreCase("null")){
							data_list.add("NormalityLevel="+obj.getInt("BodyTemperatureNormalityLevel")+",,Body Temperature:,,,"+obj.getString("BodyTemperature")+" "+obj.getString("BodyTemperatureUnit")+" "+obj.getString("BodyTemperatureRoute"));
						}else if(obj.getString("BodyTemperatureUnit").equalsIgnoreCase("null")&&!obj.getString("BodyTemperatureRoute").equalsIgnoreCase("null")){
							data_list.add("NormalityLevel="+obj.getInt("BodyTemperatureNormalityLevel")+",,Body Temperature:,,,"+obj.getString("BodyTemperature")+" "+obj.getString("BodyTemperatureRoute"));
						}else if(!obj.getString("BodyTemperatureUnit").equalsIgnoreCase("null")&&obj.getString("BodyTemperatureRoute").equalsIgnoreCase("null")){
							data_list.add("NormalityLevel="+obj.getInt("BodyTemperatureNormalityLevel")+",,Body Temperature:,,,"+obj.getString("BodyTemperature")+" "+obj.getString("BodyTemperatureUnit"));
						}else{
							data_list.add("NormalityLevel="+obj.getInt("BodyTemperatureNormalityLevel")+",,Body Temperature:,,,"+obj.getString("BodyTemperature"));
						}
						val = val + 1;
					}
					// PULSE OXIMETRY
					if(!obj.getString("PulseOximetry").equalsIgnoreCase("")){		
						data_list.add("NormalityLevel="+obj.getInt("PulseOximetryNormalityLevel")+",,Pulse Oximetry:,,,"+obj.getString("PulseOximetry") + "%");
						val = val + 1;
					}
					// PAIN LEVEL
					if(!obj.getString("PainLevel").equalsIgnoreCase("")){	
						data_list.add("NormalityLevel="+obj.getInt("PainLevelNormalityLevel")+",,Pain Level:,,,Level " + obj.getString("PainLevel"));
						val = val + 1;
					}
					// RANDOM PLASMA GLUCOSE
					if(!obj.getString("RPG").equalsIgnoreCase("")){
						data_list.add("NormalityLevel="+obj.getInt("RPGNormalityLevel")+",,Random Plasma Glucose:,,,"+obj.getString("RPG") + " mg/dl");
						val = val + 1;
					}
					// FASTING PLASMA GLUCOSE (FPG)
					if(!obj.getString("FPG").equalsIgnoreCase("")){
						data_list.add("NormalityLevel="+obj.getInt("FPGNormalityLevel")+",,Fasting Plasma Glucose (FPG):,,,"+obj.getString("FPG") + " mg/dl");
						val = val + 1;
					}
					// GLYCATED HEMOGLOBIN (HbA1c)
					if(!obj.getString("A1C").equalsIgnoreCase("")){
						data_list.add("NormalityLevel="+obj.getInt("A1CNormalityLevel")+",,Glycated Hemoglobin (HbA1c):,,,"+obj.getString("A1C") + "%");
						val = val + 1;
					}
					
					// val now holds the row count; the second pass repeats the same nine checks in
					// the same order so the notes line up with data_list.
					if(val != 0){
						Notes = new String[val];
					    // Reset so val becomes the write index into Notes, ending again at the row
					    // count.
					    val = 0;
						
						// PULSE NOTES
						if(!obj.getString("Pulse").equalsIgnoreCase("")){
							if(!obj.getString("PulseNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("PulseNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// RESPIRATORY RATE NOTES
						if(!obj.getString("RespiratoryRate").equalsIgnoreCase("")){
							if(!obj.getString("RespiratoryRateNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("RespiratoryRateNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// BLOOD PRESSURE NOTES
						if(!obj.getString("SystolicBloodPressure").equalsIgnoreCase("")){
							if(!obj.getString("BloodPressureNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("BloodPressureNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// BODY TEMPERATURE NOTES
						if(!obj.getString("BodyTemperature").equalsIgnoreCase("")){
							if(!obj.getString("BodyTemperatureNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("BodyTemperatureNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// PULSE OXIMETRY NOTES
						if(!obj.getString("PulseOximetry").equalsIgnoreCase("")){
							if(!obj.getString("PulseOximetryNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("PulseOximetryNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// PAIN LEVEL NOTES
						if(!obj.getString("PainLevel").equalsIgnoreCase("")){
							if(!obj.getString("PainLevelNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("PainLevelNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// RANDOM PLASMA GLUCOSE NOTES
						if(!obj.getString("RPG").equalsIgnoreCase("")){
							if(!obj.getString("RPGNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("RPGNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// FASTING PLASMA GLUCOSE (FPG) NOTES
						if(!obj.getString("FPG").equalsIgnoreCase("")){
							if(!obj.getString("FPGNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("FPGNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
						// GLYCATED HEMOGLOBIN (HbA1c) NOTES
						if(!obj.getString("A1C").equalsIgnoreCase("")){
							if(!obj.getString("A1CNotes").equalsIgnoreCase("null")){
								Notes[val] = obj.getString("A1CNotes");
							}else{
								Notes[val] = "";
							}
							val = val + 1;
						}
					}
					
					// After the second pass, val equals the number of rows, so a new adapter is
					// set only when at least one sign was present.
					if(val != 0){
						listAdapter = new ListAdapterVitalSigns(Ctx, data_list);
						list.setAdapter(listAdapter);
					}
				} 
			}  catch (Exception e) {	      
		        // Errors here include a null root from a failed download or a missing JSON key;
		        // the dialog is dismissed, then the user is logged out and the method returns.
		        try{
					View_data.pDialog.dismiss();
				}catch (Exception ex) {
				}
		  		Teriac.logout(Activity);
		  		return;
		    }  	      
			
			// The normal end of the chain, so this is where the shared dialog comes down after a
			// successful load.
			try{
				View_data.pDialog.dismiss();
			}catch (Exception e) {
			}
		}
	}
	
	
	 
	
	/**
	 * Fetches the dates that have readings and fills the date spinner, skipping a date equal to
	 * the one added just before it.
	 */
	class Get_Data_Date extends AsyncTask<String, String, String> {
		private JSONObject root;
		private JSONArray jsonArray;
		
			
		@Override
		protected void onPreExecute() {
				if(!View_data.pDialog.isShowing()){
					View_data.pDialog.show();
				}
		}

		/**
		 * Same download and parse as Get_Data.doInBackground, with the same silent failure leaving
		 * root null.
		 */
		protected String doInBackground(String... f_url) {
			
		    try{
		    	ToolsHttps httpclient = new ToolsHttps();
		    	DefaultHttpClient httpsclient = httpclient.httpsClient();
		    	HttpGet httpget = new HttpGet(f_url[0]);
		    	HttpResponse response = httpsclient.execute(httpget); 
		    	HttpEntity entity = response.getEntity();
				if (entity.getContentLength() != 0) {
				    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				    StringBuilder sb = new StringBuilder();
				    String line ="";
				    BufferedReader br = new BufferedReader(is);
				    while ((line = br.readLine()) != null) {
				        sb.append(line);
				    }
				    		
					// Creating JSON Object from String
					root = new JSONObject(sb.toString());
						
				}
		    } catch(Exception e) {
		    }
		    return null;
		}
		
		protected void onPostExecute(String file_url) {
			
			try{
				// Getting JSON Array from the response
				jsonArray = root.getJSONArray("ViewDateVitalSignsResult");
				// DateAdd holds the last date added, used to drop consecutive repeats.
				String DateAdd = null;
				String Date = null;
				if(jsonArray.length()> 0){
					spinner_list_ReadingDate.setVisibility(View.VISIBLE);
					
					list_ReadingDate.clear();
				    for(int y=0; y<jsonArray.length(); y++){
						// create a new JSONObject to hold the information, which is itself stored in an array (JSONArray).
						JSONObject obj2 = jsonArray.getJSONObject(y); 
						
						Date = obj2.getString("FormatDate");
						// list to holding the vitalsigns (reading) date string, skipping repeats of the last added date
						if(y>0){
							// Only adjacent repeats are dropped, compared after trimming: A, A, B,
							// A gives A, B, A.
							if(!DateAdd.trim().equals(Date.trim())){
								DateAdd = Date;
								list_ReadingDate.add(Date);
							}
						}else{
							DateAdd = Date;
							list_ReadingDate.add(Date);
						}
					
					
				    }
				    // On success the dialog is left showing, because setting this adapter triggers
				    // the time request that follows.
				    dataAdapterDate = new DropDownListAdapter(Ctx, list_ReadingDate);
					spinner_list_ReadingDate.setAdapter(dataAdapterDate);
					
				}else{
					// No readings: show the no-data screen
					TabProfile.ShowScreenDataProfile(new NoData());
					// Dismissed here because no further task will run for this chain.
					try{
						View_data.pDialog.dismiss();
					}catch (Exception e) {
					}
				}
			}catch (Exception e) {
				try{
					View_data.pDialog.dismiss();
				}catch (Exception ex) {
				}
		        // Any failure, including a null root, dismisses the dialog and logs out.
		        Teriac.logout(Activity);
		    }    
		}
	}
	
	
	/**
	 * Fetches the reading times for the chosen date into two parallel lists, one for display and
	 * one for requests, and fills the time spinner.
	 */
	class Get_Data_Time extends AsyncTask<String, String, String> {
		private JSONObject root;
		private JSONArray jsonArray;
		
			
		@Override
		protected void onPreExecute() {
				if(!View_data.pDialog.isShowing()){
					View_data.pDialog.show();
				}
		}

		protected String doInBackground(String... f_url) {
			
		    try{
		    	ToolsHttps httpclient = new ToolsHttps();
		    	DefaultHttpClient httpsclient = httpclient.httpsClient();
		    	HttpGet httpget = new HttpGet(f_url[0]);
		    	HttpResponse response = httpsclient.execute(httpget); 
		    	HttpEntity entity = response.getEntity();
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				    StringBuilder sb = new StringBuilder();
				    String line ="";
				    BufferedReader br = new BufferedReader(is);
				    while ((line = br.readLine()) != null) {
				        sb.append(line);
				    }
						
					// Creating JSON Object from String
					root = new JSONObject(sb.toString());
						
				}
		    } catch(Exception e) {
		    }
		    return null;
		}
		
		protected void onPostExecute(String file_url) {
			
			try{
				// Getting JSON Array from the response
				jsonArray = root.getJSONArray("ViewTimeVitalSignsResult");
			    String TimeAdd = null;
				String TimeHH = null;
				String Timehh = null;
			    // Both lists are cleared before the length check, so an empty result leaves the
			    // time spinner with an empty adapter.
			    list_ReadingTime.clear();
			    list_ReadingTimeHH.clear();
			    if(jsonArray.length()> 0){
			    	spinner_list_ReadingTime.setVisibility(View.VISIBLE);
			    	
				    for(int y=0; y<jsonArray.length(); y++){
						// create a new JSONObject to hold the information, which is itself stored in an array (JSONArray).
						JSONObject obj2 = jsonArray.getJSONObject(y); 
						
						TimeHH = obj2.getString("TimeHH");
						Timehh = obj2.getString("Timehh");
						// list to holding the vitalsigns (reading) Time string (letters) and String (numbers), skipping repeats of the last added time
						if(y>0){
							// Repeats are judged on the TimeHH key, and both lists get an entry or
							// neither does, which keeps their indexes aligned for the lookup in
							// the time listener.
							if(!TimeAdd.trim().equals(TimeHH.trim())){
								TimeAdd = TimeHH;
								list_ReadingTime.add(Timehh);
								list_ReadingTimeHH.add(TimeHH);
							}
						}else{
							TimeAdd = TimeHH;
							list_ReadingTime.add(Timehh);
							list_ReadingTimeHH.add(TimeHH);
						}
				    }
			    }else{
			    	try{
			    		View_data.pDialog.dismiss();
			    	}catch (Exception ex) {
			    	}
			    }
			    // Setting the adapter with at least one entry triggers the time listener and so
			    // the readings request, which dismisses the dialog when it finishes.
			    dataAdapterTime = new DropDownListAdapter(Ctx, list_ReadingTime);
				spinner_list_ReadingTime.setAdapter(dataAdapterTime);
				
			}catch (Exception e) {
				try{
					View_data.pDialog.dismiss();
				}catch (Exception ex) {
				}
		        // Same handling as the other tasks: dismiss the shared dialog, then log out.
		        Teriac.logout(Activity);
		    }  
		}
	}	
	
}
