/*
 * Shows the stored procedure and surgical history of the tooth picked in DataTeethList, fetched
 * page by page from the server. onCreate starts the first request; each
 * Get_ProceduresAndSurgicalHistory task fills the parallel field arrays at id_array, rebuilds the
 * list and, while fewer than Count records are stored, starts the next page with loadStep raised
 * by one. Tapping a row opens a popup that reads that row's values from the same arrays. The
 * progress dialog shared through View_data is shown for the first page and dismissed after the
 * last page, on an empty result or on any error.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

@SuppressLint("NewApi")
public class DataTeethProceduresAndSurgicalHistory  extends Activity{
	/**
	 * Static copies of the activity and context held by TabProfile, refreshed in onCreate; they
	 * serve as the context for dialogs, the token lookup, inflation and the list adapter.
	 */
	private static Activity Activity = TabProfile.activity;
	private static Context Ctx=TabProfile.ctx;
	/**
	 * Parallel arrays: index k of every array holds one field of the k-th record received, across
	 * all pages.
	 */
	private String [] Procedure;
	private String [] ToothSurface;
	private String [] ImplantDesign;
	private String [] ImplantMechanism;
	private String [] ImplantBodyDesign;
	private String [] ImplantSurface;
	private String [] ImplantMaterial;
	private String [] MoreDetails;
	private String [] ProcedureDate;
	private String [] Physician;
	private String [] location;
	private String [] Result;
	private ListView list;
	private ListAdapterTeethProceduresAndSurgicalHistory listAdapter;
	private ArrayList<String> data_list;	
	/**
	 * Page number sent as the last URL argument; 1 marks the first page, which alone shows the
	 * dialog, allocates the arrays and may switch to the no-data layout.
	 */
	int loadStep=0;
	/**
	 * Total record count reported by the server in the first record of page 1; it sizes the arrays
	 * and ends the paging.
	 */
	private int Count=0;
	/**
	 * Next free slot in the arrays, carried over between pages so each page appends after the
	 * previous one.
	 */
	private int id_array=0;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Activity = TabProfile.activity;
		Ctx = TabProfile.ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		
		setContentView(R.layout.activity_data_teeth_procedures_and_surgical_history);
		
		if(!Teriac.screen_rotation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		list = (ListView) findViewById(R.id.ListTeethProceduresAndSurgicalHistory);
		data_list = new ArrayList<String>();
				
		// Nothing is requested when no tooth is selected (-1), leaving the list empty.
		if( DataTeethList.ItemOnClick!=-1 ){

		if(Teriac.haveNetworkConnection(Activity)){
				
			loadStep=1;
			// The URL path carries comma-separated arguments: token, View_data.id_name, tooth name
			// with spaces turned into hyphens, tooth type, left/right, upper/lower and the page
			// number.
			new Get_ProceduresAndSurgicalHistory().execute(Teriac.IP_address+"/ViewDataTeethProceduresAndSurgicalHistory/"+Teriac.Get_Token(Activity)+","+View_data.id_name+","+(DataTeethList.Teeth[DataTeethList.ItemOnClick]).replace(" ", "-")+","+DataTeethList.TeethType[DataTeethList.ItemOnClick]+","+DataTeethList.TeethLeftRight[DataTeethList.ItemOnClick]+","+DataTeethList.TeethUpperLower+","+loadStep);
	
		}else{
					Teriac.AlertDialog(Activity, "No Internet connection");
			}			

		}
					
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				
				// The row id arg3 is used as the index into the parallel arrays, so it has to
				// match the record's position in them; if no data has loaded the arrays are null
				// and the catch below runs.
				try{
					
					// With rotation allowed, the screen is pinned to its current orientation while
					// the popup is open, so a rotation does not occur under it.
					if(Teriac.screen_rotation){
						
						if(Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						{
		
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

				        }
						else
						{

							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}

					}

					LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(LAYOUT_INFLATER_SERVICE);
					
					// inflate the layout of the popup window
					View layout = inflater.inflate(R.layout.popup_message_teeth_procedures_and_surgical_history, (ViewGroup)findViewById(R.id.popup_element));
					// The focusable popup takes 85% of the screen width and 75% of its height, for
					// example 720x1280 gives 612x960.
					PopupWindow pwindo = new PopupWindow(layout, (int)(getWindowManager().getDefaultDisplay().getWidth()*0.85f), (int)(getWindowManager().getDefaultDisplay().getHeight()*0.75f), true);
					pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

					Button btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
					btnClosePopup.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// Closing the popup hands orientation back to the user setting chosen
							// before the pin.
							if(Teriac.screen_rotation){
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
							}
							pwindo.dismiss();

						}
					});
					
					((TextView) layout.findViewById(R.id.textProcedure)).setText(Procedure[(int)arg3]);
					((TextView) layout.findViewById(R.id.textToothSurface)).setText(ToothSurface[(int)arg3]);
					((TextView) layout.findViewById(R.id.textImplantDesign)).setText(ImplantDesign[(int)arg3]);
					((TextView) layout.findViewById(R.id.textImplantMechanism)).setText(ImplantMechanism[(int)arg3]);
					((TextView) layout.findViewById(R.id.textImplantBodyDesign)).setText(ImplantBodyDesign[(int)arg3]);
					((TextView) layout.findViewById(R.id.textImplantSurface)).setText(ImplantSurface[(int)arg3]);
					((TextView) layout.findViewById(R.id.textImplantMaterial)).setText(ImplantMaterial[(int)arg3]);
					((TextView) layout.findViewById(R.id.textMoreDetails)).setText(MoreDetails[(int)arg3]);
					((TextView) layout.findViewById(R.id.textDate)).setText(ProcedureDate[(int)arg3]);
					((TextView) layout.findViewById(R.id.textPhysician)).setText(Physician[(int)arg3]);
					((TextView) layout.findViewById(R.id.textlocation)).setText(location[(int)arg3]);
					((TextView) layout.findViewById(R.id.textResult)).setText(Result[(int)arg3]);		
					
				}catch (Exception e) {
					// On failure the orientation pin is released here, because the close button
					// that normally releases it may never have been wired.
					if(Teriac.screen_rotation){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
					}

				}
				
				
				
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed and does nothing in this activity; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			
			
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * One task fetches one page; the next page is started from onPostExecute, so pages are
	 * requested strictly one after another.
	 */
	class Get_ProceduresAndSurgicalHistory extends AsyncTask<String, String, String> {
		 	private JSONArray ee;
		 	private JSONObject emp;
		    @Override
		    protected void onPreExecute() {
		    	
		    	
		    	// Only the first page shows the dialog; later pages reuse the one already on
		    	// screen.
		    	if(loadStep==1){
		    		if(!View_data.pDialog.isShowing()){
		    		   View_data.pDialog.show();	
			    	}
		    	}
		    	
		    }
		    @Override
		    protected String doInBackground(String... f_url) {
		        try {
		    			ToolsHttps httpsClient=new ToolsHttps();
		    			DefaultHttpClient httpsclient = httpsClient.httpsClient();
		    			HttpGet httpget = new HttpGet(f_url[0]);
		    			HttpResponse response = httpsclient.execute(httpget);
		    			HttpEntity entity = response.getEntity();
		        	// A length of -1 (unknown) is still read; only an explicitly empty body is
		        	// skipped, leaving emp unset.
		        	if (entity.getContentLength() != 0) {          		
		        		 Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
		        		 StringBuilder content = new StringBuilder();
		        		 char[] contentChars = new char[1024];
		        		 int n;
		        		 while ((n = employeeReader.read(contentChars)) != -1) {
		        			 content.append(contentChars, 0, n);
		        		 }
		        		 employeeReader.close();
		            	 // Network or JSON errors are swallowed, so on failure emp stays null or
		            	 // keeps its earlier value; the result string is always null and unused.
		            	 emp = new JSONObject(content.toString());
		        	}    	
		        }catch (Exception e) {
		        	
		        }
		    	
		        return null;
		    }
		    @Override
		    protected void onPostExecute(String file_url) {
		        
		        try {
		           
		        	// A null emp or a missing key throws here and falls through to the catch,
		        	// which logs the user out.
		        	ee = emp.getJSONArray("ViewDataTeethProceduresAndSurgicalHistoryResult");
		        
					if(ee.length()>0){
					
						// On page 1 all state is reset and the arrays are sized to Count before
						// any record is written.
						if(loadStep==1){
							data_list = new ArrayList<String>();
							id_array=0;
							Count=0;
							Count=ee.getJSONObject(0).getInt("Count");
				    		Procedure =  new String[Count];
				    		ToothSurface =  new String[Count];
				    		ImplantDesign =  new String[Count];
				    		ImplantMechanism =  new String[Count];
				    		ImplantBodyDesign =  new String[Count];
				    		ImplantSurface=  new String[Count];
				    		ImplantMaterial=  new String[Count];
				    		MoreDetails=  new String[Count];
				    	    ProcedureDate=  new String[Count];
				    	    Physician=  new String[Count];
				    	    location=  new String[Count];
				    	    Result=  new String[Count];
				    		
				    	}
						
						// Writing more records than Count overruns the arrays and also ends in the
						// logout catch.
						for (int i=0; i< ee.length();i++) {
						final JSONObject e = ee.getJSONObject(i);
					    	
						Procedure[id_array]=e.getString("Procedure");
						ToothSurface[id_array]=e.getString("ToothSurface");
						ImplantDesign[id_array]=e.getString("ImplantDesign");
						ImplantMechanism[id_array]=e.getString("ImplantMechanism");
						ImplantBodyDesign[id_array]=e.getString("ImplantBodyDesign");
						ImplantSurface[id_array]=e.getString("ImplantSurface");
						ImplantMaterial[id_array]=e.getString("ImplantMaterial");
						MoreDetails[id_array]=e.getString("MoreDetails");
						ProcedureDate[id_array]=e.getString("ProcedureDate");
						Physician[id_array]=e.getString("Physician");
						location[id_array]=e.getString("location");
						Result[id_array]=e.getString("Result");
							
						
						// The list row text is the date followed directly by "ProcedureName:" and
						// the procedure name, with no separator.
						data_list.add(e.getString("ProcedureDate")+"ProcedureName:"+e.getString("Procedure"));
							
					       id_array=id_array+1;
												
					    }

						// The adapter is rebuilt after every page from the whole accumulated list,
						// so earlier rows stay visible.
						listAdapter = new ListAdapterTeethProceduresAndSurgicalHistory(Ctx,data_list);
						list.setAdapter(listAdapter);

						// Example: Count 25 with pages of 10 gives id_array 10 and then 20, each
						// starting a further request; after page 3 it is 25 and the dialog is
						// dismissed.
						if(id_array!=Count){
							loadStep++;
							 new Get_ProceduresAndSurgicalHistory().execute(Teriac.IP_address+"/ViewDataTeethProceduresAndSurgicalHistory/"+Teriac.Get_Token(Activity)+","+View_data.id_name+","+(DataTeethList.Teeth[DataTeethList.ItemOnClick]).replace(" ", "-")+","+DataTeethList.TeethType[DataTeethList.ItemOnClick]+","+DataTeethList.TeethLeftRight[DataTeethList.ItemOnClick]+","+DataTeethList.TeethUpperLower+","+loadStep);
						}else{
							try{  View_data.pDialog.dismiss();}catch (Exception e) {}
						}
						
					}else{
						
						// An empty first page replaces the whole screen with the no-data layout;
						// an empty later page just stops the paging.
						if(loadStep==1){
							
							setContentView(R.layout.activity_no_data);
						}

						try{
							View_data.pDialog.dismiss();
							}catch (Exception e) {}
						
					}

				} catch (Exception e) {
					try{
							
						View_data.pDialog.dismiss();
					}catch (Exception e1) {}	
					// Any failure in handling a response logs the user out through Teriac.
					Teriac.logout(Activity);	
					
				}
				
		       
		    }
		}
	
}
