/*
 * Shows the CPT plan procedures of the selected patient visit in a list, loaded page by page from
 * the server, and lets the user add, edit or delete them. onCreateView picks the visit, calls
 * RefreshData and decides whether the add button shows. RefreshData starts Get_Data at page 1, and
 * each Get_Data result fills the shared static parallel arrays from slot id_array, then requests
 * the next page until id_array equals the server's Count. Delete confirms, stores the chosen
 * index, and DeletePVPlanProceduresCPT posts that record's id, reloading the list on success.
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
import android.util.TypedValue;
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

public class DataPatientVisitsPlanProceduresCPT extends Fragment {
	
	/**
	 * Page number shared by RefreshData and Get_Data; page 1 means reset the arrays and show the
	 * progress dialog, higher pages append.
	 */
	static int i=0;
	/**
	 * Next array slot to fill, carried across pages; paging stops once it equals Count.
	 */
	private static int id_array=0;
	private static int Count =0;
	
	private static ArrayList<String> data_list;
	private static ListView list;
	private ImageButton btn_add;
	
	/**
	 * Filled from TabVisits when the class loads and read again in onCreateView, so static callers
	 * use the latest activity.
	 */
	static Activity Activity = TabVisits.activity;
	static Context Ctx = TabVisits.ctx;
	
	public static String PatientVisitID;
	/**
	 * Set false when the first page is empty, so Edit ignores taps on the placeholder row.
	 */
	static boolean FoundData = true;
	
	private static ListAdapterPatientVisitsPlanProceduresCPT listAdapter;
	static String Token;

	/**
	 * Parallel arrays indexed by record position, sized to Count on page 1 and filled in server
	 * order across all pages.
	 */
	static String[] PVPlanProceduresCPTID;
	static String[] CPTCodeID;
	static String[] CPT_CODE;
	static String[] Procedure;
	static String[] location;
	static String[] Result;
	static String[] PhysicianUser;
	static String[] ProcedureDate;
	static int[] ProcedureDate_Year;
	static int[] ProcedureDate_Month;
	static int[] ProcedureDate_Day;
	static int[] ProcedureDate_Hour;
	static int[] ProcedureDate_Minute;
	
	View view;
	
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_data_patient_visits_plan_procedures_cpt,Container, false);
		
		list = (ListView) view.findViewById(R.id.ListPlanProceduresCPT);
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);
		
		data_list = new ArrayList<String>();
		
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;
		Token = Teriac.Get_Token(Activity);
		
		// The visit comes from the index of the item tapped in the visits list.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		
		RefreshData();
		
		btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Intent a = new Intent(Activity, PopupMenuPatientVisitAddPlanProceduresCPT.class);
        		a.putExtra("Edit",false);
           		Activity.startActivity(a);
            }
        });
		
		// Admins always see the add button; a non-admin loses it if the visit outcome is 1 or 3,
		// else if the visit permission is neither 7 nor 8, else if the visit's doctor is not the
		// current user. Example: non-admin, outcome 2, permission 7, own visit gives VISIBLE.
		if (!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)){
			btn_add.setVisibility(View.GONE);
		}
		else
			if (!Teriac.Get_IsAdmin(Activity) && Teriac.Get_PermissionsPatientsVisits(Activity)!=7 && Teriac.Get_PermissionsPatientsVisits(Activity)!=8){
			btn_add.setVisibility(View.GONE);
		}
		else
			if (!Teriac.Get_IsAdmin(Activity) && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
			btn_add.setVisibility(View.GONE);
		}
		else{
			btn_add.setVisibility(View.VISIBLE);
		}
			
		return view;
	}
	
    /**
     * Opens the add popup in edit mode with the row index; does nothing while only the placeholder
     * row is shown.
     */
    public static void Edit(int position) {
    	if (FoundData){
	 		Intent a = new Intent(Activity, PopupMenuPatientVisitAddPlanProceduresCPT.class);
	 		a.putExtra("Edit",true);
	 		a.putExtra("Position",position);
	  		Activity.startActivity(a);
    	}
    }
	
	/**
	 * Holds the row to delete, because the background task reads it after the dialog callback
	 * returns.
	 */
	private static int position = 0;
	
    public static void Delete(final int Position) {
		try{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);
			alertDialogBuilder.setTitle(Activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac)
					.setMessage("You are going to delete the selected procedure record, Are you sure?").setCancelable(false)
					.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							
							// Stored before the task starts so doInBackground sees the right
							// index.
							position = Position;
							
				            if (Teriac.haveNetworkConnection(Activity)){
								new DeletePVPlanProceduresCPT().execute(new String[] { Teriac.IP_address+ "/DeletePVPlanProceduresCPT/"+Token });
				            }
				            else{
				            	Teriac.AlertDialog(Activity, "No Internet connection");
				            }  
							
						}
					}).setPositiveButton("No",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		    // The message view only exists after show, so its size is set afterwards; any failure
		    // here is swallowed by the outer catch.
		    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		    textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0f);
		}catch(Exception e){}
	}
    
	/**
	 * Posts one delete request and reports the server's answer; emp stays null on any network or
	 * parse failure.
	 */
	static class DeletePVPlanProceduresCPT extends AsyncTask<String, String, String> {
		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
		        HttpPost httpost = new HttpPost(f_url[0]);
		        
		        // Body sent is
		        // {"item":{"ItemID":id,"HCenterID":center,"AddAuditTrail_item":flag}}, with the id
		        // taken from the stored position.
		        JSONStringer DeleteItem = new JSONStringer()
		        .object()
		            	.key("item").object()
				                .key("ItemID").value(PVPlanProceduresCPTID[position])
				                .key("HCenterID").value(Teriac.Get_hCenterId(Activity))
				                .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				            .endObject()
				    .endObject();

		        StringEntity se = new StringEntity(DeleteItem.toString());
		        httpost.setEntity(se);
		        
		        /* Set some headers to inform server about the type of the content   */
		        httpost.setHeader("Accept", "application/json");
		            httpost.setHeader("Content-type", "application/json");
		        
		        HttpResponse response = httpsclient.execute(httpost);
		        
		        HttpEntity entity = response.getEntity();
		        // A length of -1 (unknown) still gets read; only an explicitly empty body leaves
		        // emp null.
		        if (entity.getContentLength() != 0) {
		            	InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				    	StringBuilder sb=new StringBuilder();
				    	BufferedReader br = new BufferedReader(is);
				    	String read = br.readLine();
				    	while(read != null) {
				    		sb.append(read);
				    		read =br.readLine();
				    	}
	       
	            	emp = new JSONObject(sb.toString());
				}
	            
			} catch (Exception e) {}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			// No parsed reply is treated as a connection problem, not a logout.
			if (emp == null){
			 	try{View_data.pDialog.dismiss();}catch (Exception e) {}
				Teriac.AlertDialog(Activity, "Connection error, please try again");
				return;
			}
			try{
				String ee = emp.getString("DeletePVPlanProceduresCPTResult");
				
			 	try{View_data.pDialog.dismiss();}catch (Exception e) {}
			 	
				// Delete_Done reloads from page 1, Delete_Error reports the record as already
				// gone, Token_Error logs out, and other values only dismiss the dialog.
				if (ee.equals("Delete_Done")){
					RefreshData();
				}
				else if (ee.equals("Delete_Error")){
					Teriac.AlertDialog(Activity, "Already Deleted");
				}
				else{
					if (ee.equals("Token_Error")){Teriac.logout(Activity);}
				}
			}catch(Exception e){
			 	try{View_data.pDialog.dismiss();}catch (Exception ee) {}
				Teriac.logout(Activity);
			}
		}
	}
	
	/**
	 * Always restarts at page 1; the URL carries Token, PatientVisitID and page number separated
	 * by commas.
	 */
	public static void RefreshData() {
		
        if (Teriac.haveNetworkConnection(Activity)){
	  		i = 1;
			new Get_Data().execute(
			new String[] { Teriac.IP_address+ "/ViewDataPatientVisitsPlanProceduresCPT/"+Token+","+PatientVisitID+","+i });
        }
        else{
        	Teriac.AlertDialog(Activity, "No Internet connection");
        }
		
	}
	
	/**
	 * Fetches one page of records; onPostExecute either chains the next page or finishes, so pages
	 * load one after another, never in parallel.
	 */
	static class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
			// Only the first page shows the dialog; later pages run while it is still open.
			if (i==1)
				if (!View_data.pDialog.isShowing()) {
					View_data.pDialog.show();
				}
		}
		
		@Override
		protected String doInBackground(String... f_url) {
			   try {
				   
			        DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
			        HttpGet httpget = new HttpGet(f_url[0]);
			        
			        HttpResponse response = httpsclient.execute(httpget);
		            
		            HttpEntity entity = response.getEntity();
		            // Any exception or empty body leaves emp null, which onPostExecute reports as
		            // a connection error.
		            if (entity.getContentLength() != 0) {
		            	InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				    	StringBuilder sb=new StringBuilder();
				    	BufferedReader br = new BufferedReader(is);
				    	String read = br.readLine();
				    	while(read != null) {
				    		sb.append(read);
				    		read =br.readLine();
				    	}
	       
	            	emp = new JSONObject(sb.toString());
	            	return null;
	            }
	        } catch (Exception e) {}
		    return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (emp == null){
			 	try{View_data.pDialog.dismiss();}catch (Exception e) {}
				Teriac.AlertDialog(Activity, "Connection error, please try again");
				return;
			}
			try{
				ee = emp.getJSONArray("ViewDataPatientVisitsPlanProceduresCPTResult");
				if (ee.length() > 0) {
					
					FoundData = true;
					
					// The static i still holds the page number here; the loop below declares its
					// own i.
					if (i==1){
						data_list = new ArrayList<String>();
						id_array = 0;
						Count = 0;
						// The total record count is read from the first element of each page but
						// used only on page 1.
						Count = (ee.getJSONObject(0)).getInt("Count");
						
						PVPlanProceduresCPTID = new String[Count];
						CPTCodeID = new String[Count];
						CPT_CODE = new String[Count];
						Procedure = new String[Count];
						location = new String[Count];
						Result = new String[Count];
						PhysicianUser = new String[Count];
						ProcedureDate = new String[Count];
						ProcedureDate_Year = new int[Count];
						ProcedureDate_Month = new int[Count];
						ProcedureDate_Day = new int[Count];
						ProcedureDate_Hour = new int[Count];
						ProcedureDate_Minute = new int[Count];
					}
					
					// This loop's i shadows the static page counter, so the paging code after the
					// loop still sees the page number.
					for (int i = 0; i < ee.length(); i++) {
						JSONObject e = ee.getJSONObject(i);

						// Row text joins code and procedure with ": " and appends "ProcedureDate:"
						// with no space before it.
						data_list.add(e.getString("CPT_CODE")+": "+e.getString("Procedure")+"ProcedureDate:"+e.getString("ProcedureDate"));
						
						PVPlanProceduresCPTID[id_array]=e.getString("PVPlanProceduresCPTID");
						CPTCodeID[id_array]=e.getString("CPTCodeID");
						CPT_CODE[id_array]=e.getString("CPT_CODE");
						Procedure[id_array]=e.getString("Procedure");
						location[id_array]=e.getString("location");
						Result[id_array]=e.getString("Result");
						PhysicianUser[id_array]=e.getString("PhysicianUser");
						ProcedureDate[id_array]=e.getString("ProcedureDate");
						ProcedureDate_Year[id_array]=e.getInt("ProcedureDate_Year");
						ProcedureDate_Month[id_array]=e.getInt("ProcedureDate_Month");
						ProcedureDate_Day[id_array]=e.getInt("ProcedureDate_Day");
						ProcedureDate_Hour[id_array]=e.getInt("ProcedureDate_Hour");
						ProcedureDate_Minute[id_array]=e.getInt("ProcedureDate_Minute");
						
						id_array = id_array+1;
					}

					// A new adapter per page, so the list grows as each page arrives.
					listAdapter = new ListAdapterPatientVisitsPlanProceduresCPT(Ctx, data_list);
					list.setAdapter(listAdapter);
					
					// Keep loading the next page until all Count records have arrived
					if (id_array!=Count){
						i=i+1;
						new Get_Data().execute(
								new String[] { Teriac.IP_address+ "/ViewDataPatientVisitsPlanProceduresCPT/"+Token+","+PatientVisitID+","+i });
						return;
					}
					else{
					 	try{View_data.pDialog.dismiss();}catch (Exception e) {}
					 	return;
					}
				}
				else{
					// Only an empty first page shows the placeholder; an empty later page just
					// dismisses the dialog below, leaving earlier rows shown.
					if (i==1){
						FoundData = false;
						data_list = new ArrayList<String>();
						data_list.add("No Plan Procedures CPT");
						
						ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity,
							R.layout.simplerow, data_list);
	
						list.setAdapter(listAdapter);
					}
				}
			
			 	try{View_data.pDialog.dismiss();}catch (Exception e) {}
			}catch(Exception e){
			 	try{View_data.pDialog.dismiss();}catch (Exception ee) {}
				Teriac.logout(Activity);
			}
		}
	}
}
