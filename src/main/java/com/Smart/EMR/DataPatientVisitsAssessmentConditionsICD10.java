/*
 * Shows a patient visit's ICD-10 assessment conditions in a list, loaded page by page from a JSON
 * web service, and lets the user add, edit or delete entries. onCreateView copies the shared
 * activity, context, token and visit ID into static fields, starts RefreshData, and shows or hides
 * the add button by role, visit outcome and doctor. Get_Data fills static parallel arrays across
 * pages until the row count the server reported is reached. DeletePVAssessmentConditionsICD10
 * posts one row's ID and reloads on success. All state is static, so the tasks and the static
 * Edit/Delete methods act on whichever instance last ran onCreateView.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataPatientVisitsAssessmentConditionsICD10 extends Fragment {
	View view;
	/**
	 * Page number of the fetch in progress, starting at 1; RefreshData resets it and Get_Data
	 * raises it for each follow-up page.
	 */
	static int i = 0;
	/**
	 * Parallel per-row arrays, indexed the same way as the displayed list, sized on page 1 and
	 * filled across all pages.
	 */
	static String[] PVAssessmentConditionsICD10ID, Code, Condition, DateDiagnosed, AgeOfOnset, ConditionStatus, Comments , Physician ;
	static Long[] ConditionID;
	static int[] DateDiagnosed_Year,DateDiagnosed_Month,DateDiagnosed_Day;
	/**
	 * Total rows, read from the first item of page 1; id_array is the next free slot and so also
	 * the number of rows loaded so far.
	 */
	private static int Count = 0;
	private static int id_array = 0;
	/**
	 * These start from TabVisits when the class loads and are read again in every onCreateView.
	 */
	static Activity Activity = TabVisits.activity;
	static Context Ctx = TabVisits.ctx;
	private static ListAdapterPatientVisitsAssessmentICD10 listAdapter;
	private static ListView list ;
	private static ArrayList<String> data_list;
	public static String PatientVisitID;
	static String Token;
	private ImageButton btn_add;
	/**
	 * Set false when page 1 comes back empty, so Edit ignores taps on the placeholder row, which
	 * has no entry in the arrays.
	 */
	static boolean FoundData = true;
	/**
	 * Row chosen in the delete dialog; the background delete task reads it to pick the ID to send.
	 */
	private static int position = 0;

	
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,
			Bundle savedInstanceState) {
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;
		
		view = Inflater.inflate(R.layout.activity_data_patient_visits_assessment_conditions_icd10, Container, false);
		
		list = (ListView) view.findViewById(R.id.ListAssessmentConditionsICD10);
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);
		
		data_list = new ArrayList<String>();
		Token = Teriac.Get_Token(Activity);
		// The visit is the one at the index of the tapped item in the ViewDataPatientVisits lists.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);		
		
		RefreshData();
		
		btn_add.setOnClickListener(new ImageButton.OnClickListener() {
			public void onClick(View v) {

				Intent PopupMenuPatientVisitAddAssessmentICD10 = new Intent(Activity, PopupMenuPatientVisitAddAssessmentICD10.class);
				// false opens the popup for a new record; Edit passes true together with the row
				// position.
				PopupMenuPatientVisitAddAssessmentICD10.putExtra("Edit", false);
				Activity.startActivity(PopupMenuPatientVisitAddAssessmentICD10);
											
			}
		});
		
		// Every branch checks !Get_IsAdmin, so admins always keep the button. A non-admin loses it
		// on visits with outcome 1 or 3, without their visit permission being 7 or 8, or when they
		// are not the visit's doctor. Example: a non-admin with permission 7 on their own
		// outcome-2 visit sees it; on an outcome-3 visit they do not.
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3))
		{
			btn_add.setVisibility(View.GONE);
		}
		else
		{
			if (!Teriac.Get_IsAdmin(Activity) && Teriac.Get_PermissionsPatientsVisits(Activity) != 7 && Teriac.Get_PermissionsPatientsVisits(Activity) != 8 )
			{
				btn_add.setVisibility(View.GONE);
			}
			else
			{
				if(!Teriac.Get_IsAdmin(Activity) && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))
				{
					btn_add.setVisibility(View.GONE);
				}
				else
				{
					btn_add.setVisibility(View.VISIBLE);
				}				
			}
			
		}
			
		return view;
	}
	/**
	 * Does nothing while FoundData is false; otherwise opens the popup in edit mode for the given
	 * row.
	 */
	public static void Edit(int position) {
		if(FoundData)
		{	
			Intent PopupMenuPatientVisitAddAssessmentICD10 = new Intent(Activity, PopupMenuPatientVisitAddAssessmentICD10.class);
			PopupMenuPatientVisitAddAssessmentICD10.putExtra("Edit",true);
			PopupMenuPatientVisitAddAssessmentICD10.putExtra("Position",position);
			Activity.startActivity(PopupMenuPatientVisitAddAssessmentICD10);
		}
	}
	/**
	 * Asks for confirmation first; "Yes" sits on the negative button and "No" on the positive one.
	 * Any exception while building the dialog is swallowed.
	 */
	public static void Delete(final int Position) {
		try{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);
			alertDialogBuilder
						.setTitle(Activity.getString(R.string.app_name))
						.setIcon(R.drawable.icon_teriac)
						.setMessage("You are going to delete the selected Assessment record, Are you sure?")
						.setCancelable(false)
						.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {														
									
								// Must be stored before the task starts, because doInBackground
								// reads the static field instead of taking the row as an argument.
								position = Position;
								if(Teriac.haveNetworkConnection(Activity))
								{							
									new DeletePVAssessmentConditionsICD10().execute(Teriac.IP_address+"/DeletePVAssessmentConditionsICD10/"+Token);
								}
								else
								{
									Teriac.AlertDialog(Activity, "No Internet connection");
								}	
							}
						  })
						.setPositiveButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					// Unit 3 is TypedValue.COMPLEX_UNIT_PT, so the message is drawn at 9 points.
					TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
					messageText.setTextSize(3,9);
			 }
			 catch(Exception e){}
	              
		}

	/**
	 * Posts the row's ID to the delete endpoint and acts on the result string the server returns.
	 */
	static class DeletePVAssessmentConditionsICD10  extends AsyncTask<String, String, String>   {		
		private JSONObject emp ;

		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}
	    @Override
         protected String doInBackground(String... f_url) {
			try {
				 DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
			         
				    HttpPost httpost = new HttpPost(f_url[0]);
			        
			        // Body sent: {"item":{"ItemID":<row ID>,"AddAuditTrail_item":<flag>}}.
			        JSONStringer DeleteItem = new JSONStringer()
			        	.object()
			        	.key("item")
			        	    .object()
			        		.key("ItemID").value(PVAssessmentConditionsICD10ID[position])	
			        		.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)	
			        		.endObject()
			        	.endObject();
	
				    StringEntity se = new StringEntity(DeleteItem.toString());
				    
			        httpost.setEntity(se);
	
			        httpost.setHeader("Accept", "application/json");
			        httpost.setHeader("Content-type", "application/json");
		            
			        HttpResponse response = httpsclient.execute(httpost);
		            HttpEntity entity = response.getEntity();	 
	 
		           // A length of -1 (unknown) is also read; only an explicit zero length skips
		           // parsing.
		           if (entity.getContentLength() != 0) {
		            	// Read in the return stream
					 		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
		                 	StringBuilder sb=new StringBuilder();
		                 	BufferedReader br = new BufferedReader(is);
		                 	String read = br.readLine();
	
		                 	while(read != null)
		                  	{
		                        sb.append(read);
		                  	    read = br.readLine();
		                    }
		                    emp = new JSONObject(sb.toString());
	            			
	            } 
			} 
            catch (Exception e) 
            {
         
            }
	            
            // The result travels in the emp field rather than through the return value.
            return null;
         }
	       
         @Override
         protected void onPostExecute(String file_url)   {		
        	try
        	{
	        	// If the request failed, emp is null, so this throws and the catch dismisses the
	        	// dialog and logs the user out.
	        	String ee = emp.getString("DeletePVAssessmentConditionsICD10Result");	            	
	        		
	           	try{View_data.pDialog.dismiss();} catch( Exception e ){};
	        	   	
				// Any other result string only dismisses the progress dialog.
				if(ee.equals("Delete_Done"))
				{
					RefreshData();
				}
				else if(ee.equals("Delete_Error"))
				{
					Teriac.AlertDialog(Activity, "Already Deleted");
				}
				else if(ee.equals("Token_Error"))
				{
					Teriac.logout(Activity);
				}
        	}
        	catch(Exception e)
        	{
        		try{View_data.pDialog.dismiss();} catch( Exception e1 ){};
        		Teriac.logout(Activity);
        	}
         }
     }
	/**
	 * Fetches one page of conditions and, while rows remain, starts a new task for the next page.
	 */
	static class Get_Data  extends AsyncTask<String, String, String>   {		
		private JSONArray ee;
		private JSONObject emp ;

		@Override
		protected void onPreExecute() {
			// Only the first page shows the progress dialog
			if(i == 1 && !View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}
	    @Override
         protected String doInBackground(String... f_url) {
			try {
				 DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
			        
				    HttpGet httpget = new HttpGet(f_url[0]);
			        
			        HttpResponse response = httpsclient.execute(httpget);
		            HttpEntity entity = response.getEntity();	 
	 
		           if (entity.getContentLength() != 0) {
		            	// Read in the return stream
					 		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
		                 	StringBuilder sb=new StringBuilder();
		                 	BufferedReader br = new BufferedReader(is);
		                 	String read = br.readLine();
	
		                 	while(read != null)
		                  	{
		                        sb.append(read);
		                  	    read = br.readLine();
		                    }
		                    emp = new JSONObject(sb.toString());
	            			
	            } 
			} 
            catch (Exception e) 
            {
         
            }
	            
            return null;
         }
	       
         @Override
         protected void onPostExecute(String file_url)   {		
        	try
        	{
	        	ee = emp.getJSONArray("ViewDataPatientVisitsAssessmentConditionsICD10Result");
				
		        	if(ee.length()>0){
		        		FoundData = true;
		        		// Page 1 starts a fresh list and fresh arrays, so a refresh replaces
		        		// earlier data instead of appending to it.
		        		if(i == 1)
						{
							
							data_list = new ArrayList<String>();
							
							id_array = 0;
							Count = 0;
							
							// Example: Count 25 with 10 rows per page fills slots 0-9, then 10-19,
							// then 20-24; after page 3 id_array equals 25 and fetching stops.
							Count = ee.getJSONObject(0).getInt("Count");
							
							PVAssessmentConditionsICD10ID = new String[Count];
							ConditionID = new Long[Count];
							Code = new String[Count];
							Condition = new String[Count];
							DateDiagnosed = new String[Count];
							AgeOfOnset = new String[Count];
							ConditionStatus = new String[Count];
							Comments = new String[Count];						
							Physician= new String[Count];
							DateDiagnosed_Year= new int[Count];
							DateDiagnosed_Month= new int[Count];
							DateDiagnosed_Day= new int[Count];
						}
					
					   	// This loop's i hides the static page counter, which stays unchanged here.
					   	for(int i=0;i<ee.length();i++)
					   	{
					   		JSONObject c = ee.getJSONObject(i);
					   		
					   		String Date = "";
					   		
					   		if(c.getString("DateDiagnosed") != "null")
					   		 Date = c.getString("DateDiagnosed");
					   		 
					   		// The display text joins code, condition and date without a space
					   		// before "DateDiagnosed:", e.g. "X: YDateDiagnosed:2020-01-01".
					   		data_list.add(c.getString("Code")+ ": " +c.getString("Condition")+ "DateDiagnosed:" + Date);
					   		
					   		PVAssessmentConditionsICD10ID[id_array] = c.getString("PVAssessmentConditionsICD10ID"); 
					   		ConditionID[id_array] = c.getLong("ConditionID"); 
					   		Code[id_array] = c.getString("Code"); 
					   		Condition[id_array] = c.getString("Condition");
					   		
					   		// Fields given as "null" stay unset, leaving null in that slot.
					   		if(c.getString("DateDiagnosed") != "null")
					   			DateDiagnosed[id_array] = c.getString("DateDiagnosed");
					   		if(c.getString("AgeOfOnset") != "null")
					   			AgeOfOnset[id_array] = c.getString("AgeOfOnset");
					   		if(c.getString("ConditionStatus") != "null")
					   			ConditionStatus[id_array] = c.getString("ConditionStatus");
					   		if(c.getString("Comments") != "null")
					   			Comments[id_array] = c.getString("Comments");
					   		Physician[id_array] = c.getString("Physician");
					   		
					   		DateDiagnosed_Year[id_array] = c.getInt("DateDiagnosed_Year");
					   		DateDiagnosed_Month[id_array] = c.getInt("DateDiagnosed_Month");
					   		DateDiagnosed_Day[id_array] = c.getInt("DateDiagnosed_Day");
							id_array = id_array + 1;
							
						}
					   	
					   	// The adapter is rebuilt after every page, so the visible list grows as
					   	// pages arrive.
					   	listAdapter = new ListAdapterPatientVisitsAssessmentICD10(Ctx,data_list);
		        	   	list.setAdapter(listAdapter);
		        	   	
					 
					  // Only matching totals end the paging; if the server sends more rows than
					  // Count, the array writes throw and the catch logs the user out.
					  if(id_array != Count)
					   {   
						    i = i + 1;
						    new Get_Data().execute(Teriac.IP_address+"/ViewDataPatientVisitsAssessmentConditionsICD10/" + Token + ","+ PatientVisitID + ","+ i);
					   }
					  else{
		        		  try{View_data.pDialog.dismiss();} catch( Exception e ){};
		        	   }  
		        	}
		        	else{
		        		
		        		// An empty later page keeps the rows already shown and just closes the
		        		// dialog.
		        		if(i == 1){
		        			
		        			FoundData = false;
		        			
		        			data_list = new ArrayList<String>();
				   			
				   			data_list.add("No Assessment Conditions ICD10");
							ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow,data_list);
							list.setAdapter(listAdapter);	
		        		}
		        		
		        		
		        		 try{View_data.pDialog.dismiss();} catch( Exception e ){};
		        	}
	             
        	}
        	catch(Exception e)
        	{
        		try{View_data.pDialog.dismiss();} catch( Exception e1 ){};
        		Teriac.logout(Activity);
        	}
         }
     }
	/**
	 * Restarts loading from page 1; called on create and after a successful delete.
	 */
	public static void RefreshData() {
			if(Teriac.haveNetworkConnection(Activity))
			{			
				i = 1;
				new Get_Data().execute(Teriac.IP_address+"/ViewDataPatientVisitsAssessmentConditionsICD10/" + Token + "," + PatientVisitID + "," + i);
			}
			else
			{
				Teriac.AlertDialog(Activity, "No Internet connection");
			}
		}
}
