/*
 * Shows the plan modalities and exercises recorded for one patient visit, loaded page by page from
 * a remote service into parallel static arrays indexed by row position. onCreateView resolves the
 * token and visit ID, then calls RefreshData, which starts Get_Data for page 1. Each Get_Data
 * result appends its rows and, while fewer rows than the server-reported total have arrived,
 * chains another Get_Data for the next page. The static Edit and Delete methods act on a row
 * position, and Delete reloads through RefreshData after a successful delete. All state is static,
 * so Activity and Ctx must be set by onCreateView before these static methods run.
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
import android.widget.AdapterView;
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

public class DataPatientVisitsPlanModalitiesAndExercises extends Fragment {

	static ListView list;
	static ListAdapterPatientVisitsPlanModalitiesAndExercises listAdapter;
	
	static View view;

	/**
	 * Page number sent as the last URL parameter; RefreshData resets it to 1 and Get_Data
	 * increments it for each further page, while onPreExecute and onPostExecute branch on whether
	 * it equals 1.
	 */
	static int i = 0;
	/**
	 * Total row count read from the first element of page 1; it sizes every array and decides when
	 * paging stops.
	 */
	private static int Count = 0;
	/**
	 * Next free array slot across all pages; when it reaches Count, every row has been loaded.
	 */
	private static int id_array = 0;

	static String Token;

	public static String PatientVisitID;
	/**
	 * These arrays run in parallel: one index refers to one record, and that index matches the
	 * row's position in data_list.
	 */
	public static String []PVPlanModalitiesAndExercisesID;
	public static String []ModalityAndExerciseID;
	public static String []ModalityAndExercise;
	public static int []ExercisePlanDate_Year;
	public static int []ExercisePlanDate_Month;
	public static int []ExercisePlanDate_Day;
	public static int []ExercisePlanDate_Hour;
	public static int []ExercisePlanDate_Minute;
	public static Boolean []IsDone;
	public static int []ExerciseDoneDate_Year;
	public static int []ExerciseDoneDate_Month;
	public static int []ExerciseDoneDate_Day;
	public static int []ExerciseDoneDate_Hour;
	public static int []ExerciseDoneDate_Minute;
	public static String []PatientFeeling;
	public static String []PatientNotes;

	/**
	 * Initial values come from TabVisits; onCreateView replaces them with the hosting activity.
	 */
	static Activity Activity = TabVisits.activity;
	static Context Ctx = TabVisits.ctx;

	/**
	 * Holds the row chosen for deletion between the dialog's confirm click and the background task
	 * that reads PVPlanModalitiesAndExercisesID at this index.
	 */
	private static int position = 0;
    private ImageButton btn_add;
    
	/**
	 * False after page 1 came back empty and the list shows only a placeholder row, so Edit
	 * ignores that position instead of indexing the arrays.
	 */
	static boolean FoundData = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		Activity = getActivity();
		Ctx = getActivity();

		view = inflater.inflate(R.layout.activity_data_patient_visits_plan_modalities_and_exercises, container, false);

		list = (ListView) view.findViewById(R.id.ListPlanModalitiesAndExercises);
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);

		data_list = new ArrayList<String>();
		
		Token = Teriac.Get_Token(Activity);

		// The visit selected in the visits list; its ID is a parameter in every fetch URL.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);

		RefreshData();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			}
		});

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		    	// Edit false opens the popup in add mode; Edit() sends true together with the row
		    	// position.
		    	Intent dialogIntent = new Intent(Activity, PopupMenuPatientVisitAddPlanModalitiesAndExercises.class);
		    	dialogIntent.putExtra("Edit", false);	    	
		    	Activity.startActivity(dialogIntent);
			}});

		// Admins always see the add button; non-admins lose it when the visit outcome is 1 or 3,
		// when their visits permission is neither 7 nor 8, or when they are not the visit's
		// doctor.
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3)){
			btn_add.setVisibility(View.GONE);
		}
		else if(!Teriac.Get_IsAdmin(Activity) && Teriac.Get_PermissionsPatientsVisits(Activity) != 7 && Teriac.Get_PermissionsPatientsVisits(Activity) != 8){
			btn_add.setVisibility(View.GONE);
		}		
		else if(!Teriac.Get_IsAdmin(Activity) && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
			btn_add.setVisibility(View.GONE);
		}
		else{
			btn_add.setVisibility(View.VISIBLE);
		}
		
		return  view;
	}

	
	public static void Edit(int position) {

		// Skipped when only the placeholder row is shown, because that position has no record
		// behind it.
		if(FoundData){

			//Open PopupMenuPatientVisit and pass data

			Intent dialogIntent = new Intent(Activity, PopupMenuPatientVisitAddPlanModalitiesAndExercises.class);
			dialogIntent.putExtra("Edit", true);
			dialogIntent.putExtra("Position", position);
			Activity.startActivity(dialogIntent);

		}	
	}

	/**
	 * Asks for confirmation before deleting; "Yes" is attached as the negative button and starts
	 * the delete, while "No" is the positive button and just closes the dialog.
	 */
	public static void Delete(final int Position) {
		try{
			// Open Dialog
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Activity);

			// set title
			alertDialogBuilder
			.setTitle(Activity.getString(R.string.app_name))
			.setIcon(R.drawable.icon_teriac)        
			.setMessage("You are going to delete the selected Plan Modalities and Exercises record, Are you sure?")
            .setCancelable(false)		
			.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {	

					// Stored before the task starts, because doInBackground reads the static field
					// rather than a parameter.
					position = Position;

					if (Teriac.haveNetworkConnection(Activity)) {
						// The token travels in the URL, and the record ID is sent in the JSON
						// body.
						new DeletePVPlanModalitiesAndExercises().execute(Teriac.IP_address + "/DeletePVPlanModalitiesAndExercises/" + Token);
					} else {
						Teriac.AlertDialog(Activity, "No Internet connection");
					}

				}
			})
			.setPositiveButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
			
			// Text size
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			// The message view exists only after show(); any exception here is swallowed, and the
			// dialog stays open at its default text size.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);    

			}
			catch(Exception Error){
			}
	}
	
	
	public static void RefreshData() {

		if (Teriac.haveNetworkConnection(Activity)) {
			
			// Restarting at page 1 makes Get_Data reallocate the arrays and rebuild the list from
			// scratch.
			i = 1;
			// Path parameters are comma-separated: token, center ID, visit ID and page number.
			new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPlanModalitiesAndExercises/" + Token + "," + Teriac.Get_hCenterId(Activity) + "," + PatientVisitID + "," + i);
		} else {
			Teriac.AlertDialog(Activity, "No Internet connection");
		}
	}
	
	/**
	 * One display string per record, in the same order as the arrays.
	 */
	static ArrayList<String> data_list;
	
	
	/**
	 * Posts {"item":{"ItemID":…, "AddAuditTrail_item":…}} and reads the reply field
	 * DeletePVPlanModalitiesAndExercisesResult.
	 */
	static class DeletePVPlanModalitiesAndExercises extends AsyncTask<String, String, String> {

		private JSONObject emp;

		@Override
		protected void onPreExecute() {

			// The progress dialog is shared with View_data, so it is shown only if not already
			// visible.
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}

		}

		@Override
		protected String doInBackground(String... urls) {

			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();	       	    
				HttpPost httpost = new HttpPost(urls[0]);
				// send data in json format
				JSONStringer DeleteItem = new JSONStringer()
						.object().key("item")
						.object()
						.key("ItemID").value(PVPlanModalitiesAndExercisesID[position])
						.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
						.endObject().endObject();

				// prepare for https post
				StringEntity se = new StringEntity(DeleteItem.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept","application/json");
				httpost.setHeader("Content-type", "application/json");            
				// execute https post
				HttpResponse response = httpsclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// Only an empty body is skipped; an unknown length, reported as negative, is still
				// read.
				if (entity.getContentLength() != 0) {        	    	
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb=new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while(read != null) {
						sb.append(read);
						read = br.readLine();
					}        	    	
					emp = new JSONObject(sb.toString());
				}

			} catch (Exception e) {
			}  
			// The outcome is carried in emp, not in the return value.
			return null;
		}
		
		protected void onPostExecute(String result) {
			try {
				// emp stays null on any network or parse failure, because doInBackground swallows
				// all exceptions.
				if (emp == null) {
					try {
						View_data.pDialog.dismiss();
					} catch (Exception e) {
					}
					Teriac.AlertDialog(Activity, "Connection error, please try again");
					return;
				}
				String ee = emp.getString("DeletePVPlanModalitiesAndExercisesResult");
				try {                    
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}

				// Delete_Done reloads from page 1, Delete_Error reports the record as already
				// deleted, and Token_Error logs out; any other value only closes the progress
				// dialog.
				if (ee.equals("Delete_Done")) {
					RefreshData();
				}
				else if(ee.equals("Delete_Error")){
					Teriac.AlertDialog(Activity, "Already Deleted");
				}
				else if (ee.equals("Token_Error")) {
					Teriac.logout(Activity);
				}
			} catch (Exception e) {    	
				try {                    
					View_data.pDialog.dismiss();
				} catch (Exception e_) {
				}
				
				Teriac.logout(Activity);
			}
		}
	}	
	
	static class Get_Data extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;
		
		@Override
		protected void onPreExecute() {

			// Progress is shown only for the first page; later pages keep the same dialog open.
			if(i == 1 && !View_data.pDialog.isShowing()){
				View_data.pDialog.show();	
			}
		}

		@Override
		protected String doInBackground(String... urls) {

			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();	       	    
				HttpGet httpget = new HttpGet(urls[0]);
				// execute https get
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb=new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while(read != null) {
						sb.append(read);
						read = br.readLine();
					}        	    	
					emp = new JSONObject(sb.toString());
				}

			} catch (Exception e) {
			}  
			return null;
		}

		protected void onPostExecute(String result) {
			
			try {
				
				if (emp == null) {
					try {
						View_data.pDialog.dismiss();
					} catch (Exception e) {
					}
					Teriac.AlertDialog(Activity, "Connection error, please try again");
					return;
				}
				// If the reply lacks this key, the exception is caught below and the user is
				// logged out.
				ee = emp.getJSONArray("ViewDataPatientVisitsPlanModalitiesAndExercisesResult");			
				
				if (ee.length() > 0) {
					
					FoundData = true;
					
					// Only page 1 resets the list, the counters and the arrays; later pages append
					// at id_array.
					if(i == 1){
						
						data_list = new ArrayList<String>();
						
						id_array = 0;
						Count = 0;		
						// Example: with Count 25 and a first page of 10 rows, the arrays get 25
						// slots and id_array ends at 10.
						Count = ee.getJSONObject(0).getInt("Count");

						PVPlanModalitiesAndExercisesID = new String[Count]; 
						ModalityAndExerciseID = new String[Count]; 
						ModalityAndExercise = new String[Count];
						ExercisePlanDate_Year = new int[Count];
						ExercisePlanDate_Month = new int[Count];
						ExercisePlanDate_Day = new int[Count];
						ExercisePlanDate_Hour = new int[Count];
						ExercisePlanDate_Minute = new int[Count];
						IsDone = new Boolean[Count];
						ExerciseDoneDate_Year = new int[Count];
						ExerciseDoneDate_Month = new int[Count];
						ExerciseDoneDate_Day = new int[Count];
						ExerciseDoneDate_Hour = new int[Count];
						ExerciseDoneDate_Minute = new int[Count];
						PatientFeeling = new String[Count];
						PatientNotes = new String[Count];
						
					}					
					
					// This loop variable hides the static page counter i, which keeps its value.
					for (int i = 0; i < ee.length(); i++) {
						
						JSONObject item = ee
								.getJSONObject(i);
						

						String Date = "";
						
						// The server sends the text "null" for a missing plan date; the row then
						// shows an empty date.
						if(!"null".equals(item.getString("ExercisePlanDate"))){
							Date = item.getString("ExercisePlanDate");
						}
						
						data_list.add(item.getString("ModalityAndExercise") + "ExercisePlanDate:" + Date);
						
						PVPlanModalitiesAndExercisesID[id_array] = item.getString("PVPlanModalitiesAndExercisesID");
						ModalityAndExerciseID[id_array] = item.getString("ModalityAndExerciseID");
						ModalityAndExercise[id_array] = item.getString("ModalityAndExercise");
						ExercisePlanDate_Year[id_array] = item.getInt("ExercisePlanDate_Year");
						ExercisePlanDate_Month[id_array] = item.getInt("ExercisePlanDate_Month");
						ExercisePlanDate_Day[id_array] = item.getInt("ExercisePlanDate_Day");
						ExercisePlanDate_Hour[id_array] = item.getInt("ExercisePlanDate_Hour");
						ExercisePlanDate_Minute[id_array] = item.getInt("ExercisePlanDate_Minute");
						IsDone[id_array] = item.getBoolean("IsDone");
						ExerciseDoneDate_Year[id_array] = item.getInt("ExerciseDoneDate_Year");
						ExerciseDoneDate_Month[id_array] = item.getInt("ExerciseDoneDate_Month");
						ExerciseDoneDate_Day[id_array] = item.getInt("ExerciseDoneDate_Day");
						ExerciseDoneDate_Hour[id_array] = item.getInt("ExerciseDoneDate_Hour");
						ExerciseDoneDate_Minute[id_array] = item.getInt("ExerciseDoneDate_Minute");
						PatientFeeling[id_array] = item.getString("PatientFeeling");
						// When the server sends "null", the slot is left unset and stays null;
						// PatientFeeling is copied as received.
						if(!"null".equals(item.getString("PatientNotes"))){
							PatientNotes[id_array] = item.getString("PatientNotes");
						}
						
						id_array ++;
					}
					
					// The adapter is rebuilt after every page, so the list grows as pages arrive.
					listAdapter = new ListAdapterPatientVisitsPlanModalitiesAndExercises(
							Ctx, data_list);
					list.setAdapter(listAdapter);

					// Example: Count 25 with pages of 10, 10 and 5 rows requests pages 2 and 3,
					// then dismisses progress once id_array reaches 25. More rows than Count
					// overflow the arrays, and the catch below logs the user out.
					if(id_array != Count){
						i++;
						new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPlanModalitiesAndExercises/" + Token + "," + Teriac.Get_hCenterId(Activity) + "," + PatientVisitID + "," + i);		
					}
					else{
						try {                    
							View_data.pDialog.dismiss();
						} catch (Exception e) {
						}		 			
					}
				} else {
					
					// Only an empty first page shows the placeholder; an empty later page just
					// ends loading and leaves the rows already shown.
					if(i == 1){
						
						FoundData = false;
						
						data_list = new ArrayList<String>();
						data_list.add("No Plan Modalities and Exercises");
						
						ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow, data_list);						
						list.setAdapter(listAdapter);						
					}
					
					try {                    
						View_data.pDialog.dismiss();
					} catch (Exception e) {
					}		 			
				}
			} catch (Exception e) {    	
				try {                    
					View_data.pDialog.dismiss();
				} catch (Exception e_) {
				}
				
				// Any parse or indexing error while building the list ends in logout.
				Teriac.logout(Activity);
			}
		}
	}	
}
