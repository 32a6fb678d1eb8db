/*
 * Shows a patient's previous pregnancies as a list inside a visits tab and lets the user add, edit
 * or delete them. RefreshData starts a Get_Data task that fetches page 1 from the server. Each
 * page's JSON items are written into parallel static arrays, sized by page 1's Count, and appended
 * to data_list as row text. Further pages are requested until id_array reaches Count. Edit and
 * Delete take a row index into those arrays, and Delete posts that record's ID and reloads the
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

public class DataPatientVisitsPreviousPregnancies extends Fragment {
	private ImageButton btn_add;
	/**
	 * Parallel arrays: index i in every one of them describes the i-th record loaded, in server
	 * order. They are reallocated only when page 1 arrives.
	 */
	public static String[] PatientPreviousPregnancyID,DeliveryDate,GestAge,LaborLenght, OC, InfantName, 
	InfantWeight,InfantWeightUnit,NeonatalComplications;

	/**
	 * DeliveryType holds the code that Get_Data turns into a label. The delivery date is also kept
	 * split into year, month and day ints.
	 */
	public static  int[] DeliveryType,DeliveryDate_yyy,DeliveryDate_mm,DeliveryDate_dd,InfantSex;

	public static boolean[] IsTwin;

	static ListView list;
	/**
	 * Page requested by the latest Get_Data run. A value of 1 means a fresh load, which resets the
	 * arrays and shows the progress dialog.
	 */
	static int pageNumber = 0;
	/**
	 * Total record count reported in the first item of page 1; it sets the length of every array.
	 */
	private static int Count = 0;
	/**
	 * Next free slot in the arrays; paging stops when it equals Count.
	 */
	private static int id_array = 0;
	static ListAdapterPatientPreviousPregnancies listAdapter; 
	static ArrayList<String> data_list;
	/**
	 * Copied from TabVisits when the class loads and again in onCreateView, so the static methods
	 * and tasks use the current activity.
	 */
	static Activity Activity = TabVisits.activity; 
	static Context Ctx = TabVisits.ctx;
	static View view;
	static String Token;
	/**
	 * False when page 1 came back empty and the list shows only a placeholder row. Edit does
	 * nothing then, so clicking the placeholder opens no edit popup.
	 */
	static boolean FoundData = true;
	/**
	 * Index of the record to delete. It is set just before DeletePreviousPregnancies starts and is
	 * read by that task's background thread.
	 */
	private static int position = 0 ;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;
		
		view = inflater.inflate(R.layout.activity_data_patient_visits_previous_pregnancies, container, false);
		
		list = (ListView) view.findViewById(R.id.ListPreviousPregnancies); 
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);

		
		data_list = new ArrayList<String>();
		// The token must be read before RefreshData, because it is part of every request URL.
		Token = Teriac.Get_Token(Activity);
		RefreshData();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				
			}});

		btn_add.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				Intent intent = new Intent(Activity,PopupMenuPatientVisitAddPreviousPregnancies.class);
				intent.putExtra("Edit", false);
				Activity.startActivity(intent);

			}

		});

		// For non-admins, the add button is hidden when the selected visit's Outcome is 1 or 3,
		// when their visit permission is neither 7 nor 8, or when they are not that visit's
		// doctor. Admins always see it. Outcome and DoctorID are indexed by the visit clicked in
		// the visits list.
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 ||
				ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3 )){
			btn_add.setVisibility(View.GONE);
		}
		else if(!Teriac.Get_IsAdmin(Activity) && Teriac.Get_PermissionsPatientsVisits(Activity) != 7 &&
				Teriac.Get_PermissionsPatientsVisits(Activity) != 8){
			btn_add.setVisibility(View.GONE);
		}
		else if(!Teriac.Get_IsAdmin(Activity) && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
			btn_add.setVisibility(View.GONE);
		}
		else{
			btn_add.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Opens the add/edit popup in edit mode and passes position as the "Position" extra. Nothing
	 * happens while FoundData is false.
	 */
	public static void Edit(int position) {
		if(FoundData){

			Intent intent = new Intent(Activity , PopupMenuPatientVisitAddPreviousPregnancies.class);
			intent.putExtra("Edit", true);
			intent.putExtra("Position", position);
			Activity.startActivity(intent);

		}

	}

	/**
	 * Asks for confirmation, then sends the delete request for the record at Position. The "Yes"
	 * label is on the negative button, so the delete runs from the negative callback. Any
	 * exception while building or showing the dialog is swallowed.
	 */
	public static void Delete(final int Position){
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);
			// set title
			alertDialogBuilder.setTitle(Activity.getString(R.string.app_name))
			.setIcon(R.drawable.icon_teriac)
			.setMessage("You are going to delete the selected Pregnancies record, Are you sure?").setCancelable(false)
			.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {

					// Kept in the static field because the task reads it inside doInBackground
					// instead of taking it as a parameter.
					position = Position;
					if(Teriac.haveNetworkConnection(Activity)){

						new DeletePreviousPregnancies().execute(Teriac.IP_address + "/DeletePreviousPregnancies/" + Token);
					}
					else{
						Teriac.AlertDialog(Activity,"No Internet connection");
					}

				}
			}).setPositiveButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
			// Shrinks the message to 9 points. This comes after show(), since the message view is
			// looked up inside the shown dialog.
			TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);
			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
		} catch (Exception e) {
		}

	}
	
	/**
	 * Posts {"item":{"ItemID":...,"AddAuditTrail_item":...}} to the delete endpoint. On the UI
	 * thread it then acts on the DeletePreviousPregnanciesResult string.
	 */
	static class DeletePreviousPregnancies extends AsyncTask<String, String, String> {


		private JSONObject emp; 

		@Override
		protected void onPreExecute() {

			if(!View_data.pDialog.isShowing()){
				View_data.pDialog.show();
			}
		}
		@Override
		protected String doInBackground(String... f_url) {
			
			try{
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				JSONStringer DeleteItem = new JSONStringer()
				.object()
				.key("item")
				.object()
				.key("ItemID").value(PatientPreviousPregnancyID[position])
				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject()
				.endObject(); 

				StringEntity se = new StringEntity(DeleteItem.toString());

				// Set HTTP parameters
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				// Handles what is returned from the page 
				HttpResponse response = httpsclient.execute(httpost);

				HttpEntity entity = response.getEntity();

				// The body is read whenever its length is not zero, so a length of -1 (unknown) is
				// still read. Any network or parse error leaves emp null.
				if (entity.getContentLength() != 0 ) {

					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());

					StringBuilder  sb=new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					while(read != null) {
						sb.append(read);
						read = br.readLine(); 
					}
					emp=new JSONObject(sb.toString());
				}

			} catch(Exception e) {}
			return null;
		}
		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
		
			try{
				// A null emp means no usable response came back, so the user sees a server-reach
				// error.
				if(emp == null){
					try{
						View_data.pDialog.dismiss();
					}catch(Exception e){}
					Teriac.AlertDialog(Activity,"Unable to reach the server");
					return;
				}
				String ee = emp.getString("DeletePreviousPregnanciesResult");

				try{
					View_data.pDialog.dismiss();
				}catch(Exception e){}

				// Delete_Done reloads the whole list from page 1, Delete_Error reports that the
				// record is already gone, and Token_Error logs out. Any other value only dismisses
				// the dialog.
				if(ee.equals("Delete_Done")){
					RefreshData();
				}
				else if(ee.equals("Delete_Error")){
					Teriac.AlertDialog(Activity,"Already Deleted");
				}
				else if(ee.equals("Token_Error")){
					Teriac.logout(Activity);
				}

			}
			catch(Exception e){
				try{
					View_data.pDialog.dismiss();
				}catch(Exception e1){}
				// A missing result key or other JSON error is treated like a bad session and logs
				// the user out.
				Teriac.logout(Activity);
			}

		}

	}

	/**
	 * Always restarts from page 1, which rebuilds the arrays and the list. The URL carries the
	 * token, View_data.id_name and the page number, separated by commas.
	 */
	public static void RefreshData(){

		if(Teriac.haveNetworkConnection(Activity)){
			pageNumber = 1;
			new Get_Data().execute(Teriac.IP_address + "/ViewDataPreviousPregnancies/" + Token + "," + View_data.id_name + "," + pageNumber);
		}
		else{
			Teriac.AlertDialog(Activity,"No Internet connection");
		}
	}

	/**
	 * Each run loads one page of records and, if more remain, starts a new task for the next page,
	 * so pages arrive one after another in order.
	 */
	static class Get_Data extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {

			// Only the first page shows the dialog. It stays up across later pages and is
			// dismissed after the last page or on an error.
			if(pageNumber == 1){
				if(!View_data.pDialog.isShowing()){
					View_data.pDialog.show();
				}
			}
		}
		private JSONObject emp; 
		private org.json.JSONArray ee;
		@Override
		protected String doInBackground(String... f_url) {
			
			try{
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				// Handles what is returned from the page 
				HttpResponse response = httpsclient.execute(httpget);

				HttpEntity entity = response.getEntity();

				if (entity.getContentLength() != 0 ) {

					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());

					StringBuilder  sb=new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					while(read != null) {
						sb.append(read);
						read = br.readLine(); 
					}
					emp=new JSONObject(sb.toString());
				}
			} catch(Exception e) { 
			}
			return null;
		}

		protected void onPostExecute(String file_url) {

			try{

				if(emp == null){
					try{
						View_data.pDialog.dismiss();
					}catch(Exception e){}
					Teriac.AlertDialog(Activity,"Unable to reach the server");
					return;
				}
				ee = emp
				.getJSONArray("ViewDataPreviousPregnanciesResult");

				// A non-empty page is copied into the arrays starting at id_array.
				if(ee.length()  > 0){
					FoundData = true;

					if(pageNumber == 1){
						data_list = new ArrayList<String>();

						id_array = 0;
						Count = 0;
						// Count is taken from the first item of page 1 only; later pages fill the
						// arrays already allocated.
						Count  = ee.getJSONObject(0).getInt("Count");

						PatientPreviousPregnancyID = new String[Count];
						DeliveryDate = new String[Count];
						DeliveryDate_yyy = new int[Count];
						DeliveryDate_mm = new int[Count];
						DeliveryDate_dd = new int[Count];
						GestAge = new String[Count];
						LaborLenght  = new String[Count];
						DeliveryType = new int[Count];
						OC = new String[Count];
						InfantName = new String[Count];
						InfantSex = new int[Count];
						InfantWeight = new String[Count];
						InfantWeightUnit = new String[Count];
						NeonatalComplications = new String[Count];
						IsTwin = new boolean[Count];
					}

					for (int i = 0 ; i < ee.length(); i++) {

						JSONObject item = ee.getJSONObject(i); 
						PatientPreviousPregnancyID[id_array] =  item.getString("PatientPreviousPregnancyID");
						DeliveryDate[id_array] =  item.getString("DeliveryDate");
						DeliveryDate_yyy[id_array] =  item.getInt("DeliveryDate_yyy");
						DeliveryDate_mm[id_array] =  item.getInt("DeliveryDate_mm");
						DeliveryDate_dd[id_array] =  item.getInt("DeliveryDate_dd");
						GestAge[id_array] =  item.getString("GestAge");
						LaborLenght[id_array] =  item.getString("LaborLenght");
						DeliveryType[id_array] =  item.getInt("DeliveryType");
						OC[id_array] =  item.getString("OC");
						InfantName[id_array] =  item.getString("InfantName");
						InfantSex[id_array] =  item.getInt("InfantSex");
						InfantWeight[id_array] =  item.getString("InfantWeight");
						InfantWeightUnit[id_array] =  item.getString("InfantWeightUnit");
						NeonatalComplications[id_array] =  item.getString("NeonatalComplications");
						IsTwin[id_array] =  item.getBoolean("IsTwin");

						// Maps DeliveryType codes 0 to 4 to labels; any other code leaves the
						// label empty.
						String Type = "";
						if(DeliveryType[id_array] == 0){
							Type = "N/A";
						}
						else if(DeliveryType[id_array] == 1){
							Type = "Normal vaginal delivery";
						}
						else if(DeliveryType[id_array] == 2){
							Type = "Elective caesarean section";
						}
						else if(DeliveryType[id_array] == 3){
							Type = "Emergency caesarean section";
						}
						else if(DeliveryType[id_array] == 4){
							Type = "Induced labor";
						}

						// Row text joins the infant name, the delivery label and the date with the
						// "DeliveryType:" and "DeliveryDate:" markers. The adapter receives the
						// whole string.
						data_list.add(InfantName[id_array] + "DeliveryType:"+ Type + "DeliveryDate:" +DeliveryDate[id_array]);
						id_array++;
					}

					// The adapter is rebuilt after every page, so the list grows as pages arrive.
					listAdapter = new ListAdapterPatientPreviousPregnancies(Ctx, data_list);
					list.setAdapter(listAdapter);
					// request the next page until all records are loaded
					if(id_array != Count){
						pageNumber++;
						new Get_Data().execute(Teriac.IP_address + "/ViewDataPreviousPregnancies/" + Token + "," + View_data.id_name + "," + pageNumber);
					}
					else{
						try{
							View_data.pDialog.dismiss();
						}catch(Exception e){}
					}
				}
				else {

					// An empty page 1 shows a single "No Pregnancies" row through a plain
					// ArrayAdapter. An empty later page just ends loading, leaving id_array short
					// of Count.
					if(pageNumber == 1){
						FoundData = false;
						data_list = new ArrayList<String>();

						data_list.add("No Pregnancies");
						ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow, data_list);
						list.setAdapter(listAdapter);
					}

					try{
						View_data.pDialog.dismiss();
					}catch(Exception e){}

				}
			}
			catch(Exception e){
				try{
					View_data.pDialog.dismiss();
				}catch(Exception e1){}
				Teriac.logout(Activity);

			}

		}
	}

}
