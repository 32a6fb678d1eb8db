/*
 * Shows the assessment conditions of the selected patient visit in a list and lets the user add,
 * edit or delete them. onCreateView reads the token and visit id and calls RefreshData, which
 * starts Get_Data on page 1. Each finished Get_Data appends its rows to static parallel arrays
 * and, while fewer rows than the reported total have arrived, starts a request for the next page.
 * Delete asks for confirmation and posts the id of the chosen row, then reloads from page 1 on
 * success. All of this state is static, so every instance and both tasks share it.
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

public class DataPatientVisitsAssessmentConditions extends Fragment {
	private static ListView list;
	private static ListAdapterPatientVisitsAssessment listAdapter;
	View view;
	public static String PatientVisitID;
	private static ArrayList<String> data_list;
	/**
	 * Page number of the current request: RefreshData sets it to 1, and Get_Data raises it by one
	 * for each further page. Page 1 alone shows the progress dialog and resets the arrays.
	 */
	static int i = 0;
	/**
	 * Total row count, taken from the first object of page 1; it sizes every array below.
	 */
	private static int Count = 0;
	/**
	 * Next free slot in the arrays across all pages; paging stops once it reaches Count.
	 */
	private static int id_array = 0;
	private ImageButton btn_add;
	static Activity Activity = TabVisits.activity;
	static Context Ctx = TabVisits.ctx;
	static String Token;
	/**
	 * Set false when page 1 comes back empty and the placeholder row is showing, so Edit ignores
	 * taps on that row.
	 */
	static boolean FoundData = true;
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		// The static initializers ran only once, so the activity and context are taken again each
		// time the view is created.
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;
		view = Inflater.inflate(R.layout.activity_data_patient_visits_assessment_conditions, Container, false);
		list = (ListView) view.findViewById(R.id.ListAssessmentConditions);
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);
		data_list = new ArrayList<String>();		
		Token= Teriac.Get_Token(Activity);
		// The visit id is looked up by the index of the item tapped in the visits list.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);

		RefreshData();
		
		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Activity,PopupMenuPatientVisitAddAssessment.class);
				intent.putExtra("Edit", false);
				Activity.startActivity(intent);
			}
		});
		
		// For non-admins the add button is hidden when the visit outcome is 1 or 3, when the
		// visits permission is neither 7 nor 8, or when the visit's doctor is not the current
		// user. Admins fail every test and always get the button.
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)){
			btn_add.setVisibility(View.GONE);
		}else if(!Teriac.Get_IsAdmin(Activity) && Teriac.Get_PermissionsPatientsVisits(Activity)!=7 && Teriac.Get_PermissionsPatientsVisits(Activity)!=8){
			btn_add.setVisibility(View.GONE);
		}else if(!Teriac.Get_IsAdmin(Activity) && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
			btn_add.setVisibility(View.GONE);
		}else{
			btn_add.setVisibility(View.VISIBLE);
		}
		return view;
	}

	
	/**
	 * Position indexes the static arrays; the popup receives it as the Position extra together
	 * with Edit set to true.
	 */
	public static void Edit(int position) {
		if(FoundData){
			Intent intent = new Intent(Activity,PopupMenuPatientVisitAddAssessment.class);
			intent.putExtra("Edit", true);
			intent.putExtra("Position", position);
			Activity.startActivity(intent);
		}
	}

	public static void Delete(final int Position){
		try {			
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);
			// set title
			alertDialogBuilder.setTitle(Activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac);
			// set dialog message
			alertDialogBuilder
			.setMessage("You are going to delete the selected Assessment record, Are you sure?")
			.setCancelable(false)
			.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
				// The Yes label sits on the negative button, so this listener is the one that
				// deletes.
				public void onClick(DialogInterface dialog,int id) {	
					// Kept in a static field because the task's doInBackground reads the row id
					// through it.
					position = Position;
					if(Teriac.haveNetworkConnection(Activity)){
						new DeletePVAssessmentConditions().execute(Teriac.IP_address + "/DeletePVAssessmentConditions/"+Token);
					}else{
						Teriac.AlertDialog(Activity,"No Internet connection");
					}
				}
			})
			.setPositiveButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
					dialog.cancel();
				}
			});
			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
			// Set message text size
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			// Unit 3 is points in TypedValue, so the message is drawn at 9pt.
			textView.setTextSize(3,9);
		} catch (Exception e) {

		}
	}
	//========================= start AsyncTask_DeletePVAssessmentConditions ================================
	private static int position = 0;
	/**
	 * Posts the id of the row at position and reports the server's answer on the UI thread.
	 */
	static class DeletePVAssessmentConditions extends AsyncTask<String, String, String> {
		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing()){
				View_data.pDialog.show();
			}
		}
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient= new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);
				// The body is {"item":{"ItemID":id,"AddAuditTrail_item":flag}}.
				JSONStringer DeleteItem = new JSONStringer()
				.object().key("item").object()
				.key("ItemID").value(PVAssessmentConditionID[position])
				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject().endObject();
				StringEntity se = new StringEntity(DeleteItem.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse response = httpsclient.execute(httpost);		
				HttpEntity entity = response.getEntity();
				// The body is read only when the length is not zero; an unknown length of -1 is
				// still read. If nothing is parsed, emp stays null and onPostExecute takes the
				// logout path.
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
			} catch (Exception e) {
			}			
			return null;
		}
		protected void onPostExecute(String file_url) {
			try{
				// Delete_Done reloads the list from page 1, Delete_Error shows an alert, and
				// Token_Error logs out. Any other value only closes the dialog.
				final String ee = emp.getString("DeletePVAssessmentConditionsResult");
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {}
				if (ee.equals("Delete_Done")) {
					RefreshData();
				}else if (ee.equals("Delete_Error")) {
					Teriac.AlertDialog(Activity,"Already Deleted");
				}else if(ee.equals("Token_Error")){
					Teriac.logout(Activity);
				}
			}catch(Exception e){
				// Any failure, such as a missing response or missing key, closes the dialog and
				// logs the user out.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e1) {}
				Teriac.logout(Activity);

			}
		}
	}
	//========================= end AsyncTask_DeletePVAssessmentConditions   ================================
	public static void RefreshData(){
		if(Teriac.haveNetworkConnection(Activity)){
			i =1;
			new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsAssessmentConditions/"+Token+","+PatientVisitID+","+i);
		}else{
			Teriac.AlertDialog(Activity,"No Internet connection");
		}
	}
	/**
	 * Parallel arrays with one slot per row, filled at id_array in the same order as the entries
	 * of data_list.
	 */
	static String[] PVAssessmentConditionID ;
	static String[] ConditionID;
	static String[] Condition;
	static String[] DateDiagnosed;
	static String[] AgeOfOnset;
	static String[] ConditionStatus;
	static String[] Comments;
	static int[] DateDiagnosed_Year;
	static int[] DateDiagnosed_Month;
	static int[] DateDiagnosed_Day;
	//-----------------------Start calling web service---------------------------------------------------------------
	static class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
			// Later pages reuse the dialog that page 1 opened.
			if(i==1){
				if (!View_data.pDialog.isShowing()){
					View_data.pDialog.show();
				}
			}
		}
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient= new ToolsHttps().httpsClient();
				HttpGet httpget= new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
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
		// Display The ListView in Activity
		protected void onPostExecute(String file_url) {
			try{
				ee = (emp.getJSONArray("ViewDataPatientVisitsAssessmentConditionsResult"));		
				if(ee.length()>0)
				{
					FoundData = true;
					// Page 1 resets the list and the index and sizes every array to the Count
					// value of the first object.
					if(i==1){							
						data_list = new ArrayList<String>();
						id_array=0;
						Count = 0;
						Count=ee.getJSONObject(0).getInt("Count");
						PVAssessmentConditionID = new String [Count];
						ConditionID= new String[Count];
						Condition= new String[Count];
						DateDiagnosed= new String[Count];
						AgeOfOnset= new String[Count];
						ConditionStatus= new String[Count];
						Comments= new String[Count];
						DateDiagnosed_Year = new int[Count];
						DateDiagnosed_Month = new int[Count];
						DateDiagnosed_Day = new int[Count];
					}

					// The loop variable i hides the static page counter, which stays unchanged
					// inside the loop.
					for(int i = 0; i<ee.length();i++)
					{	
						JSONObject c = ee.getJSONObject(i);
						String Date = "";
						if(c.getString("DateDiagnosed") != "null"){
							Date = c.getString("DateDiagnosed");
						}
						data_list.add(
								c.getString("Condition")+
								"DateDiagnosed:"+Date
						);	
						PVAssessmentConditionID[id_array] = c.getString("PVAssessmentConditionID");
						ConditionID[id_array]= c.getString("ConditionID");
						Condition[id_array]= c.getString("Condition");
						if(c.getString("DateDiagnosed") != "null")DateDiagnosed[id_array]= c.getString("DateDiagnosed");
						if(c.getString("AgeOfOnset") != "null")AgeOfOnset[id_array]= c.getString("AgeOfOnset");
						if(c.getString("ConditionStatus") != "null")ConditionStatus[id_array]= c.getString("ConditionStatus");
						if(c.getString("Comments") != "null")Comments[id_array]= c.getString("Comments");
						DateDiagnosed_Year[id_array]= c.getInt("DateDiagnosed_Year");
						DateDiagnosed_Month[id_array]= c.getInt("DateDiagnosed_Month");
						DateDiagnosed_Day[id_array]= c.getInt("DateDiagnosed_Day");
						id_array++;
					}			    	
					// The adapter is rebuilt after each page, so the list grows as pages arrive.
					listAdapter = new ListAdapterPatientVisitsAssessment(Ctx,data_list);
					list.setAdapter(listAdapter);

					// With Count 25 and pages of 10, 10 and 5 rows, id_array reaches 10 and then
					// 20, so pages 2 and 3 are requested. At 25 it equals Count and the dialog
					// closes.
					if(id_array != Count){
						i++;
						new Get_Data().execute(Teriac.IP_address+"/ViewDataPatientVisitsAssessmentConditions/"+Token+","+PatientVisitID+","+i);
					}else{
						try {
							View_data.pDialog.dismiss();
						} catch (Exception e) {}
					}
				}else{
					// An empty page 1 shows a single placeholder row. An empty later page only
					// closes the dialog and keeps the rows already loaded.
					if(i==1){
						FoundData = false;
						data_list = new ArrayList<String>();
						data_list.add("No Assessment Conditions");
						final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow, data_list);
						list.setAdapter(listAdapter);					
					}
					try {
						View_data.pDialog.dismiss();	
					} catch (Exception e) {}
				}
			}catch(Exception e){
				// A null emp from a failed request, or a missing key, ends here and logs the user
				// out.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e2) {}
				Teriac.logout(Activity);
			}
		}
	}	
}
//------------------------End calling web service---------------------------------------------------------------
