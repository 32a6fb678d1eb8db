/*
 * Shows the medication entries of the selected patient visit's plan in a list, loads them from the
 * server page by page, and offers add, edit and delete. onCreateView reads the token and the visit
 * ID, calls RefreshData, and then shows or hides the add button based on admin status, visit
 * outcome, permission code and the visit's doctor. RefreshData starts Get_Data at page 1. Each
 * page writes into the shared static arrays at the running index id_array and requests the next
 * page until id_array equals the Count sent with the first record. Delete asks for confirmation,
 * stores the row index in position, and DeletePVPlanMedications posts that row's ID, reloading the
 * list on success.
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

public class DataPatientVisitsPlanMedications extends Fragment {
	
	 /**
	  * Total record count taken from the first item of page 1; it sizes every array and ends
	  * paging once id_array reaches it.
	  */
	 private static int Count = 0;
	 private ImageButton btn_add;
	 /**
	  * Row chosen for deletion; the dialog sets it before the delete task starts, and
	  * doInBackground reads it.
	  */
	 private static int position = 0;
	 /**
	  * Parallel arrays, all reallocated with length Count when page 1 arrives; index k in each
	  * describes the k-th record loaded, in server order, which is also the list row index.
	  */
	 public static String[] PVPlanMedicationID;
	 public static String[] MedicationID;
	 public static String[] Medication;
	 public static String[] Related_Condition;
	 public static String[] Dose;
	 public static String[] Quantity;
	 public static String[] Quantity_Form;
	 public static String[] Frequency;
	 public static String[] Frequency_Per;
	 public static String[] Route;
	 public static String[] AssessmentConditionName;
	 public static String[] PVAssessmentConditionID;
	 public static String[] PrescribedBy;
	 public static String[] PrescriptionDate;
	 public static String[] Period;
	 public static String[] SuggestedBy;
	 public static String[] SuggestionDate;
	 public static String[] Notes;
	 /**
	  * ID of the visit whose plan medications are loaded, looked up in ViewDataPatientVisits at
	  * the clicked visit index.
	  */
	 public static String PatientVisitID;
	 static String Token;
	 static ListView list;
	 /**
	  * Page number of the current request; the value 1 marks a fresh load that resets the arrays
	  * and shows the progress dialog.
	  */
	 static int i = 0;
	 /**
	  * Set from TabVisits when the class loads and set again in onCreateView, because the static
	  * methods and tasks use these instead of the fragment's own context.
	  */
	 static Activity Activity = TabVisits.activity;
	 static Context Ctx = TabVisits.ctx;
	 /**
	  * Write index into the arrays; it carries across pages, so page 2 rows follow page 1 rows.
	  */
	 private static int id_array = 0;
	 /**
	  * False only after page 1 returned no rows, when the single list row is placeholder text;
	  * Edit then does nothing.
	  */
	 static boolean FoundData=true;
	 static ArrayList<String> data_list;
	 static View view;
	 static ListAdapterPatientVisitsMedications listAdapter;
	
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;
		view = Inflater.inflate(R.layout.activity_data_patient_visits_plan_medications,Container, false);
		list=(ListView)view.findViewById(R.id.ListPlanMedications);
		btn_add=(ImageButton)view.findViewById(R.id.btn_add);
		data_list = new ArrayList<String>();
		// Read before RefreshData because every request URL embeds the token.
		Token = Teriac.Get_Token(Activity);
		PatientVisitID=ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		RefreshData();
		
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        	
         }
         });

		//add button
		btn_add.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View view) {
				 
				 // Opens the popup with Edit set to false, unlike Edit, which passes true together
				 // with a Position.
				 Intent i=new Intent(Activity,PopupMenuPatientVisitAddPlanMedications.class);
				i.putExtra("Edit",false);
		   		Activity.startActivity(i);
			 	
		        }
		     });
		
        //Check the permission for Add button
		if (Teriac.Get_IsAdmin(Activity)==false && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3 ))){
			
			 // The branches are tested in order and the first match wins. A non-admin loses the
			 // add button when the visit outcome is 1 or 3.
			 btn_add.setVisibility(View.GONE);
			 
			
		}else if (Teriac.Get_IsAdmin(Activity)==false && (Teriac.Get_PermissionsPatientsVisits(Activity)!=7) && (Teriac.Get_PermissionsPatientsVisits(Activity)!=8)){
			 // Otherwise, a non-admin whose visits permission code is neither 7 nor 8 also loses
			 // the button.
			 btn_add.setVisibility(View.GONE);
			 
			 
		}else if(Teriac.Get_IsAdmin(Activity)==false && (!ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))){
			 // Otherwise, a non-admin who is not the visit's doctor loses it; the IDs are compared
			 // as strings with equals.
			 btn_add.setVisibility(View.GONE);
		}else{
			 // Admins always reach this branch; non-admins reach it only after passing all three
			 // checks.
			 btn_add.setVisibility(View.VISIBLE);
		}
		
		return view;
	}
	
	
	
	/**
	 * Opens the popup with Edit=true and the row index; it does nothing while FoundData is false,
	 * so the placeholder row cannot be edited.
	 */
	public static void Edit(int position){
		if(FoundData){
		  Intent i=new Intent(Activity,PopupMenuPatientVisitAddPlanMedications.class);
		  i.putExtra("Edit",true);
		  i.putExtra("Position",position);
		  Activity.startActivity(i);
		}
	}
	
	//Delete
	public static void Delete(final int Position) {

		try {
		
			// The "Yes" label is attached to the negative button and "No" to the positive button,
			// so the delete runs from the negative callback.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);

		alertDialogBuilder.setTitle(Activity.getString(R.string.app_name))
				  				.setIcon(R.drawable.icon_teriac)
								.setMessage(
										"You are going to delete the selected Medication record, Are you sure?")
								.setCancelable(false)
								.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												// Stored in the static field because the background
												// task has no parameter for the row and reads
												// PVPlanMedicationID[position].
												position = Position;
												
												if (Teriac.haveNetworkConnection(Activity) == true) {
													new DeletePVPlanMedications().execute(Teriac.IP_address + "/DeletePVPlanMedications/" + Token);
												} else {
													Teriac.AlertDialog(Activity,"No Internet connection");
												}

											}
										})
								.setPositiveButton("No",new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
		
		// The message TextView exists only after show(), so its size is set afterwards; any
		// exception in this method is swallowed by the empty catch.
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
	
		
		} catch (Exception e) {
		
		}

	}

	/**
	 * Posts the ID of the row at position to the delete endpoint, then reloads the list, reports
	 * the error, or logs out depending on the reply.
	 */
	static class DeletePVPlanMedications extends AsyncTask<String, String, String> {
		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			// Shows the shared progress dialog only when it is not already visible.
			if (View_data.pDialog.isShowing() == false)
				View_data.pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpsclient = new ToolsHttps()
						.httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				// Produces a body of the form {"item":{"ItemID":<row
				// id>,"AddAuditTrail_item":<audit flag>}}.
				JSONStringer DeleteItem = new JSONStringer().object()
						.key("item")
						.object().key("ItemID")
						.value(PVPlanMedicationID[position])
						.key("AddAuditTrail_item")
						.value(Teriac.AddAuditTrail).
						endObject().endObject();
				StringEntity se = new StringEntity(DeleteItem.toString());

				httpost.setEntity(se);
				httpost.setHeader("Accept","application/json");
				httpost.setHeader("Content-type","application/json");

				HttpResponse response = httpsclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// An unknown length is reported as a negative number, so the body is still read;
				// only an explicit length of zero skips it.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					// emp stays null if the request or the parsing fails. onPostExecute then
					// throws, and its catch logs the user out.
					emp = new JSONObject(sb.toString());

				}

			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			String Result;
			try {

				Result = emp.getString("DeletePVPlanMedicationsResult");
				try {
					View_data.pDialog.dismiss();
				} catch (Exception E) {

				}
				// "Delete_Done" reloads from page 1, "Delete_Error" shows a message, and
				// "Token_Error" logs out; any other value only dismisses the dialog.
				if (Result.equals("Delete_Done")) {
					RefreshData();
				} else if (Result.equals("Delete_Error")) {
					Teriac.AlertDialog(Activity,"Already Deleted");
				} else if (Result.equals("Token_Error")) {
					Teriac.logout( Activity);
				}

			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception E) {

				}
				// Any failure, such as no response, unparsable JSON or a missing result key, ends
				// in logout.
				Teriac.logout( Activity);
			}
		}

	}
	
	
//Get the lists after Add / Edit / Delete
			public static void RefreshData(){
				
				// Resets to page 1 and requests a URL of the form
				// IP/ViewDataPatientVisitsPlanMedications/<token>,<center id>,<visit id>,1.
				if (Teriac.haveNetworkConnection(Activity)==true) {
				     i=1;
					new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPlanMedications/"+ Token +","+Teriac.Get_hCenterId(Activity)+","+PatientVisitID+","+i);
				} else {
					Teriac.AlertDialog(Activity,"No Internet connection");
				}
			}
			
			
			// Async task class to get json by making HTTP call, fetched page by page
			static class Get_Data extends AsyncTask<String, String, String> {
				private JSONObject emp;
				private JSONArray resultArray;
				
				@Override
				protected void onPreExecute() {
					// Only the first page shows the dialog; later pages keep the same dialog open
					// until paging ends.
					if (i == 1) {
						if (View_data.pDialog.isShowing() == false)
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

						if (entity.getContentLength() != 0) {

							InputStreamReader is = new InputStreamReader(response
									.getEntity().getContent());
							StringBuilder sb = new StringBuilder();
							BufferedReader br = new BufferedReader(is);
							String read = br.readLine();

							while (read != null) {
								sb.append(read);
								read = br.readLine();
							}

							emp = new JSONObject(sb.toString());

						}
					
					} catch (Exception e) {}

					return null;
				}

				@Override
				protected void onPostExecute(String file_url) {
					// Getting ListView data after execute

					try {

						// A missing key or a null emp throws here and leads to the logout in the
						// catch below.
						resultArray = emp.getJSONArray("ViewDataPatientVisitsPlanMedicationsResult");

						if (resultArray.length() > 0){
							FoundData=true;
							// On page 1 the list, id_array and every array are reset, with their
							// size taken from the Count field of the first item.
							if (i==1){
								
							  data_list = new ArrayList<String>();
							 
							  id_array = 0;
							  Count = 0;
							  
							  Count =(int)resultArray.getJSONObject(0).getInt("Count");
							  PVPlanMedicationID= new String[Count];
							  MedicationID= new String[Count];
							  Medication= new String[Count] ;
							  Related_Condition= new String[Count] ;
							  Dose= new String[Count];
							  Quantity= new String[Count];
							  Quantity_Form= new String[Count] ;
							  Frequency= new String[Count] ;
							  Frequency_Per= new String[Count] ;
							  Route= new String[Count] ;
							  AssessmentConditionName= new String[Count] ;
							  PVAssessmentConditionID= new String[Count] ;
							  PrescribedBy= new String[Count] ;
							  PrescriptionDate= new String[Count];
							  Period= new String[Count] ;
							  SuggestedBy= new String[Count] ;
							  SuggestionDate= new String[Count];
							  Notes= new String[Count] ;
								
						      }
							
							// This loop variable shadows the static page counter i, which the loop
							// therefore leaves unchanged.
							for (int i = 0; i < resultArray.length(); i++) {
								
								JSONObject jsonItem = resultArray.getJSONObject(i);
								
								// The display line is the medication, then "SuggestionDate:", then
								// the date, or nothing when the date text is "null"; for example
								// "XSuggestionDate:".
								String Date = "";
								if(!"null".equals(jsonItem.getString("SuggestionDate"))){
									
									Date=jsonItem.getString("SuggestionDate");
									}
							    data_list.add(jsonItem.getString("Medication") + "SuggestionDate:" + Date);
							    // Writes at id_array rather than the loop index so that later
							    // pages append. If the rows received exceed Count, the index goes
							    // out of bounds, and the catch below logs out.
							    PVPlanMedicationID[id_array]=jsonItem.getString("PVPlanMedicationID");
							    MedicationID[id_array]=jsonItem.getString("MedicationID");
							    Medication[id_array]=jsonItem.getString("Medication");
							    
								if(jsonItem.getString("Related_Condition")!="null"){
									Related_Condition[id_array] = jsonItem.getString("Related_Condition");
								}
								
								if(jsonItem.getString("Dose")!="null"){
									Dose[id_array] = jsonItem.getString("Dose");
								}
								if(jsonItem.getString("Quantity")!="null"){
									Quantity[id_array] = jsonItem.getString("Quantity");
								}
								if(jsonItem.getString("Quantity_Form")!="null"){
									Quantity_Form[id_array] = jsonItem.getString("Quantity_Form");
								}
								if(jsonItem.getString("Frequency")!="null"){
									Frequency[id_array] = jsonItem.getString("Frequency");
								}
								
								Frequency_Per[id_array]=jsonItem.getString("Frequency_Per");
								Route[id_array]=jsonItem.getString("Route");
								
								// The condition name and its ID are written together, under a
								// single check on the name.
								if(jsonItem.getString("AssessmentConditionName") != ""){
									AssessmentConditionName[id_array] = jsonItem.getString("AssessmentConditionName");
									PVAssessmentConditionID[id_array] = jsonItem.getString("PVAssessmentConditionID");
								}
							
								
								if(jsonItem.getString("PrescribedBy")!="null"){
									PrescribedBy[id_array] = jsonItem.getString("PrescribedBy");
								}
								
								if(jsonItem.getString("PrescriptionDate")!="null"){
								     PrescriptionDate[id_array] = jsonItem.getString("PrescriptionDate");
								     }
								
								if(jsonItem.getString("Period")!="null"){
									Period[id_array] = jsonItem.getString("Period");
								}
								
								if(jsonItem.getString("SuggestedBy")!="null"){
									SuggestedBy[id_array] = jsonItem.getString("SuggestedBy");
								}
								
								
								if(jsonItem.getString("SuggestionDate")!="null"){
									SuggestionDate[id_array] = jsonItem.getString("SuggestionDate");
								}
								
								if(jsonItem.getString("Notes")!="null"){
									 Notes[id_array] = jsonItem.getString("Notes");
								}
							
								
								id_array = id_array + 1;
							}
							
							  // The adapter is rebuilt after every page from the whole accumulated
							  // data_list, so the list grows as pages arrive.
							  listAdapter = new ListAdapterPatientVisitsMedications(Ctx,data_list);
							   list.setAdapter(listAdapter);
							   
							
					// More records remain on the server: request the next page
					if (id_array != Count) {
						i=i+1;
						 new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPlanMedications/"+ Token +","+Teriac.Get_hCenterId(Activity)+","+PatientVisitID+","+i);
						} else {
							try{
								View_data.pDialog.dismiss();
							} catch (Exception E) {

							}
						 }

						} else {// No data found

							// An empty first page shows a placeholder row. An empty later page
							// ends paging and leaves the rows already shown in place.
							if (i == 1) {
								FoundData=false;
								data_list = new ArrayList<String>();
								data_list.add("No Plan Medications");
								ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow, data_list);
								   list.setAdapter(listAdapter);
							}
							try{
								View_data.pDialog.dismiss();
							} catch (Exception E) {

							}

						}
					
					}catch (Exception e) {
						try{
							View_data.pDialog.dismiss();
							} catch (Exception E) {

							}
						// Any exception while reading the result, including a failed request, logs
						// the user out.
						Teriac.logout( Activity);

					}
				}

			}
}
