/*
 * Shows the planned procedures of the visit selected in the visits list, and lets the user open,
 * add or delete them. RefreshData starts Get_Data, which fetches pages of records and fills static
 * parallel arrays sized by the Count in the first page's first record. It keeps requesting the
 * next page until the number of stored records equals Count. Delete asks for confirmation, then
 * DeletePVPlanProcedures posts the chosen record's ID and calls RefreshData on success. All of
 * this state is static, so every instance and both tasks read and write the same arrays, counters
 * and list view.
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

public class DataPatientVisitsPlanProcedures extends Fragment{

	View view;
	static String Token;
	public static String PatientVisitID;
	
	/**
	 * Parallel arrays: one slot per record, filled at index id_array, so index n in each array and
	 * row n of data_list describe the same record.
	 */
	static String[] PVPlanProceduresID,MedicalProcedureID,MedicalProcedureName,MoreDetails,ProcedureDate,Physician,location,Result;
	static int[] ProcedureDate_Year,ProcedureDate_Month,ProcedureDate_Day,ProcedureDate_Hour,ProcedureDate_Minute;
	/**
	 * Current page number; 1 marks a fresh load that resets the arrays and shows the progress
	 * dialog.
	 */
	static int i=0;
	/**
	 * Count is the total record count the server reports; id_array is the next free slot and ends
	 * equal to Count once all pages have arrived.
	 */
	private static int Count=0;
	private static int id_array=0;
	/**
	 * Captured when the class loads and reassigned in onCreateView, so the static methods use the
	 * activity of the latest view.
	 */
	static Activity Activity = com.Smart.EMR.TabVisits.activity;
	static Context Ctx = com.Smart.EMR.TabVisits.ctx;
	private static ArrayList<String> data_list;
	/**
	 * False after an empty first page, when the list shows a placeholder row; Edit then does
	 * nothing.
	 */
	static boolean FoundData=true;
	private static ListView list;
	private static ListAdapterPatientVisitsPlanProcedures listAdapter;
	/**
	 * Index of the record chosen for deletion, stored before the delete task starts because its
	 * background thread reads it from here.
	 */
	private static int position=0;
	private ImageButton btn_add;
	
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		Activity = com.Smart.EMR.TabVisits.activity;
		Ctx = com.Smart.EMR.TabVisits.ctx;
		view=Inflater.inflate(R.layout.activity_data_patient_visits_plan_procedures, Container, false);
		list = (ListView) view.findViewById(R.id.ListPlanProcedures);
		btn_add = (ImageButton)view.findViewById(R.id.btn_add);
		
		data_list = new ArrayList<String>();
		Token = Teriac.Get_Token(Activity);
		// The visit is picked from the visits list's ID list, using the index of the visit item
		// that was clicked.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);

		RefreshData();
		
		btn_add.setOnClickListener(new View.OnClickListener() {@Override
		public void onClick(View arg0) {Intent a=new Intent(Activity,PopupMenuPatientVisitAddPlanProcedures.class);a.putExtra("Edit", false);Activity.startActivity(a);}});
		
		// Non-admins lose the add button when the visit's Outcome is 1 or 3, when their visits
		// permission is neither 7 nor 8, or when the visit's DoctorID differs from their user ID;
		// admins always see it.
		if(Teriac.Get_IsAdmin(Activity)==false && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3))
		{
			btn_add.setVisibility(View.GONE);
		}else if(Teriac.Get_IsAdmin(Activity)==false && Teriac.Get_PermissionsPatientsVisits(Activity)!=7 && Teriac.Get_PermissionsPatientsVisits(Activity)!=8){
			btn_add.setVisibility(View.GONE);
		}else if(Teriac.Get_IsAdmin(Activity)==false && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
			btn_add.setVisibility(View.GONE);
		}else{
			btn_add.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Opens the add/edit popup in edit mode with the row position, which also indexes the parallel
	 * arrays.
	 */
	public static void Edit(int position)
	{
		if(FoundData)
		{
		Intent a=new Intent(Activity,PopupMenuPatientVisitAddPlanProcedures.class);
	    a.putExtra("Edit", true);
	    a.putExtra("Position", position);
		Activity.startActivity(a);
		}
	}
	
	/**
	 * Shows a non-cancelable confirmation dialog; its "Yes" button starts the delete request when
	 * a network connection exists.
	 */
	public static void Delete(final int Position)
	{
	   try {
		    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);
		    
			// set dialog message
			alertDialogBuilder.setTitle(Activity.getString(R.string.app_name))
			.setIcon(R.drawable.icon_teriac)
			.setMessage("You are going to delete the selected Procedure record, Are you sure?").setCancelable(false)
			.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Must be set before execute, since doInBackground builds the request from
					// PVPlanProceduresID[position].
					position=Position;		
					if(Teriac.haveNetworkConnection(Activity))
					{
					new DeletePVPlanProcedures().execute(Teriac.IP_address + "/DeletePVPlanProcedures/" + Token);
					}else{Teriac.AlertDialog(Activity, "No Internet connection");}
				}
			  })
			.setPositiveButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			  });

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
	
			// show it
			alertDialog.show();
			TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
			// Unit 3 is TypedValue.COMPLEX_UNIT_PT, so the message text is 9 points.
			textView.setTextSize(3, 9);
			} catch(Exception e){}
	}
	
	/**
	 * Posts the delete request over HTTPS and maps the server's reply string to a refresh, an
	 * alert or a logout.
	 */
	static class DeletePVPlanProcedures extends AsyncTask<String, String, String> {
		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			if(!View_data.pDialog.isShowing ())
			{
			View_data.pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
			     	HttpPost httpost = new HttpPost(f_url[0]);
					// Body shape: {"item":{"ItemID":…, "HCenterID":…, "AddAuditTrail_item":…}}.
					JSONStringer DeleteItem = new JSONStringer()  
					.object()
					.key("item")
		            .object()
		            .key("ItemID").value(PVPlanProceduresID[position]) 
		            .key("HCenterID").value(Teriac.Get_hCenterId(Activity)) 
		            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail) 
		            .endObject()
					.endObject();
					StringEntity se = new StringEntity(DeleteItem.toString());  
	     	        httpost.setEntity(se);  
	     	        httpost.setHeader("Accept", "application/json");   
	     	        httpost.setHeader("Content-type", "application/json");
	     	        
	     	        HttpResponse response = httpsclient.execute(httpost);  
					//Checks if there is anything to read from
					HttpEntity entity=response.getEntity();  
					// getContentLength gives -1 when the length is unknown, so only an explicitly
					// empty body skips parsing.
					if(entity.getContentLength()!=0)
					 {
						//Reads the response into a JSONObject
					    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					    StringBuilder sb= new StringBuilder();
					    BufferedReader br = new BufferedReader(is);
					     String read = br.readLine();
					     while(read != null) {
					     sb.append(read);
					     read = br.readLine();
					    	}
					     // Any exception, or an empty body, leaves emp null, which onPostExecute
					     // reports as an unreachable server.
					     this.emp =new JSONObject(sb.toString());
					 }
	     	      }catch(Exception e){}
			return null;
		}
		protected void onPostExecute(String file_url) {
			try{
				if(emp==null)
				{
					try
					{
					View_data.pDialog.dismiss();
					}catch(Exception ex){}
					Teriac.AlertDialog(Activity,"Unable to reach the server, please try again");
					return;
				}
				String ee = emp.getString("DeletePVPlanProceduresResult");
				try
				{
				View_data.pDialog.dismiss();
				}catch(Exception e){}
					// Replies other than the three known strings only dismiss the dialog.
					if(ee.equals("Delete_Done"))
					{ RefreshData();}
					else if(ee.equals("Delete_Error"))
					{Teriac.AlertDialog(Activity,"Already Deleted");}
					else if (ee.equals("Token_Error"))
					{Teriac.logout(Activity);}
			}catch(Exception e){
				// A reply without the expected key, or other JSON failure, ends in logout.
				try
				{
				View_data.pDialog.dismiss();
				}catch(Exception e1){}
			 Teriac.logout(Activity);
			}
		}
	}
	

	/**
	 * Sets i to 1 so Get_Data discards earlier results and reallocates the arrays.
	 */
	public static void RefreshData()
	{
		if(Teriac.haveNetworkConnection(Activity))
		{
		i=1;
		// The path carries token, visit ID and page number joined by commas.
		new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPlanProcedures/" + Token+","+PatientVisitID+","+i);
		}else{Teriac.AlertDialog(Activity, "No Internet connection");}
	}

	static class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
			// Only the first page shows the dialog; chained page requests keep the same one open.
			if(i==1)
			{
				if(!View_data.pDialog.isShowing ())
				{
				View_data.pDialog.show();
				}
			}
		}
		@Override
		protected String doInBackground(String... f_url) {
			try {	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
					HttpGet httpget = new HttpGet(f_url[0]);
				    HttpResponse response = httpsclient.execute(httpget);
	     	        //Checks if there is anything to read from
					HttpEntity entity=response.getEntity();  
					if(entity.getContentLength()!=0)
					 {
						//Reads the response into a JSONObject
					    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					    StringBuilder sb= new StringBuilder();
					    BufferedReader br = new BufferedReader(is);
					     String read = br.readLine();
					     while(read != null) {
					     sb.append(read);
					     read = br.readLine();
					    	}
					    this.emp =new JSONObject(sb.toString()); 
					 }
			}catch(Exception e){}
			return null;
		}
		protected void onPostExecute(String file_url) {
		try{
			if(emp==null)
			{
				try
				{
				View_data.pDialog.dismiss();
				}catch(Exception ex){}
				Teriac.AlertDialog(Activity,"Unable to reach the server, please try again");
				return;
			}
			ee=emp.getJSONArray("ViewDataPatientVisitsPlanProceduresResult");
			if(ee.length()>0)
			{	
				FoundData=true;		
				// Count comes from the first record of page 1 only, and the arrays are sized once
				// per refresh; later pages append after the previous id_array.
				if(i==1){data_list = new ArrayList<String>();id_array=0;Count=0;Count=ee.getJSONObject(0).getInt("Count");
				PVPlanProceduresID = new String[Count];
				MedicalProcedureID = new String[Count];
				MedicalProcedureName = new String[Count];
				MoreDetails = new String[Count];
				ProcedureDate = new String[Count];
				Physician = new String[Count];
				location = new String[Count];
				Result = new String[Count];
				ProcedureDate_Year = new int[Count];
				ProcedureDate_Month = new int[Count];
				ProcedureDate_Day = new int[Count];
				ProcedureDate_Hour = new int[Count];
				ProcedureDate_Minute = new int[Count];
				}
				for (int j = 0; j < ee.length(); j++) {
					JSONObject e = ee.getJSONObject(j);
					String Date="";
					// The server sends a missing date as the text "null", which is shown as an
					// empty date in the row text.
					if(!"null".equals(e.getString("ProcedureDate")))
				    {Date=e.getString("ProcedureDate");}
					
					// The row text is the procedure name joined directly to "ProcedureDate:" and
					// the date, with no separator.
					data_list.add(e.getString("MedicalProcedureName") + "ProcedureDate:" + Date);
					PVPlanProceduresID[id_array] = e.getString("PVPlanProceduresID");
					MedicalProcedureID[id_array] = e.getString("MedicalProcedureID");
					MedicalProcedureName[id_array] = e.getString("MedicalProcedureName");
					MoreDetails[id_array] = e.getString("MoreDetails");
					ProcedureDate[id_array] = e.getString("ProcedureDate");
					Physician[id_array] = e.getString("Physician");
					location[id_array] = e.getString("location");
					Result[id_array] = e.getString("Result");
					ProcedureDate_Year[id_array] = e.getInt("ProcedureDate_Year");
					ProcedureDate_Month[id_array] = e.getInt("ProcedureDate_Month");
					ProcedureDate_Day[id_array] = e.getInt("ProcedureDate_Day");
					ProcedureDate_Hour[id_array] = e.getInt("ProcedureDate_Hour");
					ProcedureDate_Minute[id_array] = e.getInt("ProcedureDate_Minute"); 
				    id_array=id_array+1;
				}					
				// The adapter is rebuilt after every page, so the list grows as pages arrive.
				listAdapter = new ListAdapterPatientVisitsPlanProcedures (Ctx,data_list);
				list.setAdapter(listAdapter);
				
				// Example: Count 25 and 10 records per page; after page 1 id_array is 10, so page
				// 2 is requested, then page 3 brings it to 25 and the chain stops.
				if(id_array!=Count){i=i+1;
				new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPlanProcedures/" + Token+","+PatientVisitID+","+i);
				return;}	
				try
				{
				View_data.pDialog.dismiss();
				}catch(Exception ex){}
				return;							
			}else{
					// An empty later page only dismisses the dialog, leaving the records already
					// loaded; an empty first page replaces the list with a single placeholder row.
					if(i==1){
							FoundData=false;
							data_list = new ArrayList<String>();
							data_list.add("No Plan Procedure");
							ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow, data_list);
							list.setAdapter(listAdapter);
						  }
			}
			try
			{
			View_data.pDialog.dismiss();
			}catch(Exception ex){}
		}catch(Exception e){
			try
			{
			View_data.pDialog.dismiss();
			}catch(Exception ex){}
		 Teriac.logout(Activity);
		}
		}
	}
	
}
