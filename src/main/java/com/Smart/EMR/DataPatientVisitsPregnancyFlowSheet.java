/*
 * Shows the pregnancy flow sheet records of the selected patient visit as a list, and lets the
 * user add, edit or delete them. onCreateView resolves the visit, then RefreshData starts
 * Get_Data, which loads the records page by page into public static parallel arrays that share one
 * index per record. Edit and Delete take an index into those same arrays, so they rely on a
 * finished load. A delete runs DeletePatientVisitsPregnancyFlowSheet, which reloads the list on
 * success. All state is static, so the latest view and load replace earlier ones.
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

public class DataPatientVisitsPregnancyFlowSheet extends Fragment {

	static String Token;
	/**
	 * Page number of the current Get_Data request, starting at 1; onPreExecute and onPostExecute
	 * use i == 1 to know that a load is starting rather than continuing.
	 */
	static int i = 0;
	/**
	 * Count is the total record count the server reports on page 1; id_array is the next free slot
	 * in the arrays, kept across pages until it reaches Count.
	 */
	private static int Count = 0, id_array = 0;
	static Activity Activity = TabVisits.activity;
	static Context Ctx = TabVisits.ctx;
	/**
	 * Set to false when the first page comes back empty, so Edit does nothing while the
	 * placeholder row is shown.
	 */
	static boolean FoundData = true;
	static ArrayList<String> data_list;
	static ListView list ;
	static ListAdapterPatientVisitsPregnancyFlowSheet listAdapter;
	public static String PatientVisitID;
	/**
	 * Parallel arrays filled by Get_Data: slot k of every array belongs to the same record, the
	 * one shown as row k of the list.
	 */
	public static String[] FlowSheetItemID;
	public static String[] ReadingDate;
	public static int[] ReadingDate_yyy, ReadingDate_mm, ReadingDate_dd;
	public static boolean[] Headache, Bleeding, CP, Nausea, Vomiting, Swelling;
	public static int[] FetalMovement;
	public static String[] Weight, WeightUnit, SBP, DBP, UrineProtein, UrineGluccose, FHcm;
	public static int[] Position;
	public static String[] Cervix;
	public static boolean[] Edema;
	static View view;	
	public static String[] Notes;
	private ImageButton btn_add;
	
	//Create view
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		// Refreshed on every view creation because the static initializers above run only once, at
		// class load.
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;
		view = Inflater.inflate(R.layout.activity_data_patient_visits_pregnancy_flow_sheet,
				Container, false);	
		list = (ListView)view.findViewById(R.id.ListPregnancyFlowSheet);
		btn_add = (ImageButton) view.findViewById(R.id.btn_add);
		data_list = new ArrayList<String>();
		Token = Teriac.Get_Token(Activity);
		// The visit is taken from the visits list row that was last clicked, so that row index
		// must still be valid here.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		//Get flow sheet data
		RefreshData();	
		// Row clicks do nothing here; editing and deleting go through the static Edit and Delete
		// methods.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View item, int pos, long id) {
			}
		} ); 
		btn_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Activity,PopupMenuPatientVisitAddFlowSheet.class);
				intent.putExtra("Edit", false);
				Activity.startActivity(intent);	
			}
		});
		// Admins always get the add button. For others, the first match hides it: visit outcome 1
		// or 3, then a visits permission other than 7 or 8, then a visit doctor that is not the
		// current user.
		if(!Teriac.Get_IsAdmin(Activity)
				&&(ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1
																 ||ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3))
			btn_add.setVisibility(View.GONE);
		else if(!Teriac.Get_IsAdmin(Activity)&&Teriac.Get_PermissionsPatientsVisits(Activity)!=7L				
				&&Teriac.Get_PermissionsPatientsVisits(Activity)!=8L)
			btn_add.setVisibility(View.GONE);
		else if(!Teriac.Get_IsAdmin(Activity)&&!ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))
			btn_add.setVisibility(View.GONE);
		else
			btn_add.setVisibility(View.VISIBLE);
		return view;
	}
	//Edit
	public static void Edit(final int Position) {
		if(FoundData){
			Intent intent = new Intent(Activity,PopupMenuPatientVisitAddFlowSheet.class);
			intent.putExtra("Edit", true);
			intent.putExtra("Position", Position);
	        Activity.startActivity(intent);	
		}
	}	
	//Delete
	private static int position = 0;
    public static void Delete(final int Position) {
		//AlertDialog
		AlertDialog.Builder alertDialogBuilder;
		try {
			alertDialogBuilder = new AlertDialog.Builder(Activity);
		alertDialogBuilder
			.setTitle(Activity.getString(R.string.app_name))
			.setIcon(R.drawable.icon_teriac)
			.setMessage("You are going to delete the selected Flow sheet record, Are you sure?")
			.setCancelable(false)
			.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// Stored only on confirmation, so a dialog that is cancelled never changes the
					// index of a delete that is still running.
					position = Position;
					if(Teriac.haveNetworkConnection(Activity))
	    				new DeletePatientVisitsPregnancyFlowSheet().execute(new String [] {Teriac.IP_address+"/DeletePatientVisitsPregnancyFlowSheet/"+Token});
	    			else
	    				Teriac.AlertDialog(Activity, "No Internet connection");
				}
			  })
			.setPositiveButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
				}
			});
			//Show alert			
			AlertDialog alertDialog = alertDialogBuilder.create();
			// Unit 3 is TypedValue.COMPLEX_UNIT_PT, so the message text is set to 9 points; this
			// runs after show() because the message view exists only then.
			alertDialog.show();
			((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(3,(float) 9);
		} 
		catch (Exception e) {}
    }
    //Delete
    static class DeletePatientVisitsPregnancyFlowSheet extends AsyncTask<String, String, String> {
        private JSONObject emp;

        @Override
        protected void onPreExecute(){
        	if(!View_data.pDialog.isShowing()) {
        		View_data.pDialog.show();
        	}
        }
        @Override
        protected String doInBackground(final String... f_url) {
            try {
                final DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                final HttpPost httpost = new HttpPost(f_url[0]);
        		// Body sent: {"item":{"ItemID":<id of the record at
        		// position>,"AddAuditTrail_item":<Teriac.AddAuditTrail>}}.
        		final JSONStringer DeleteItem = new JSONStringer()
        					.object()
        					.key("item")
        					.object()
        					.key("ItemID").value(FlowSheetItemID[position])
        					.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
        					.endObject()
        					.endObject();
        		final StringEntity se = new StringEntity(DeleteItem.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");
                final HttpResponse response = httpsclient.execute(httpost);
                final HttpEntity entity = response.getEntity();
                // An empty body leaves emp null, which onPostExecute reports as a failed delete.
                if (entity.getContentLength()==0)return null;
                final InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
                final StringBuilder sb = new StringBuilder();
                final BufferedReader br = new BufferedReader(is);
                String read = br.readLine();
                while(read != null) {
                    sb.append(read);
                    read =br.readLine();
                }
                // Any network or parse failure above is swallowed and also leaves emp null.
                emp = new JSONObject(sb.toString());
            } 		     
            catch (Exception e) {
            }
            return null;
        }
        @Override
        protected void onPostExecute(final String file_url) {
        	try {
        		if(emp == null){
        			try{
        				View_data.pDialog.dismiss();
        			}
        			catch(Exception ex){}
        			Teriac.AlertDialog(Activity, "Unable to delete the Flow sheet record, please try again");
        			return;
        		}
        		final String ee = emp.getString("DeletePatientVisitsPregnancyFlowSheetResult");
        		try{
    				View_data.pDialog.dismiss();	    					
    			}
        		catch(Exception e){}
        		// "Delete_Done" reloads the whole list from page 1; other result strings besides
        		// the three listed get no reaction beyond closing the progress dialog.
        		if(ee.equals("Delete_Done"))
        			RefreshData();
        		else if(ee.equals("Delete_Error"))
					Teriac.AlertDialog(Activity, "Already Deleted");
        		else if(ee.equals("Token_Error"))
    				Teriac.logout(Activity);
        	}
        	catch(Exception e){
        		try {
        			View_data.pDialog.dismiss();
        		}
        		catch(Exception ex){}
				Teriac.logout(Activity);
			}
        }
    }
    //Refresh data
  	public static void RefreshData()
  	{
  		// Resets to page 1 so the next Get_Data rebuilds the arrays from scratch instead of
  		// appending to them.
  		if(Teriac.haveNetworkConnection(Activity)){
  			i = 1;
  			new Get_Data().execute(new String [] { Teriac.IP_address+"/ViewDataPatientVisitsPregnancyFlowSheet/"+Token+","+PatientVisitID+","+i});
  		}
  		else
  			Teriac.AlertDialog(Activity, "No Internet connection");
  	}
  	//Get data
  	static class Get_Data extends AsyncTask<String, String, String> {
    	  private JSONArray ee;
    	  private JSONObject emp;
          @Override
          protected void onPreExecute(){
          	// The progress dialog is shown only for the first page; later pages chained from
          	// onPostExecute reuse the dialog that is already open.
          	if(i == 1)
	          	if(!View_data.pDialog.isShowing()) {
	      			View_data.pDialog.show();
	          	}
          }
          @Override
          protected String doInBackground(final String... f_url) {
              try {
                  final DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                  final HttpGet httpget = new HttpGet(f_url[0]);
                  final HttpResponse response = httpsclient.execute(httpget);
                  final HttpEntity entity = response.getEntity();
                  // As in the delete task, an empty body or any failure leaves emp null, and
                  // onPostExecute then shows the load error.
                  if (entity.getContentLength()==0)return null;
                  final InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
                  final StringBuilder sb = new StringBuilder();
                  final BufferedReader br = new BufferedReader(is);
                  String read = br.readLine();
                  while(read != null) {
                      sb.append(read);
                      read =br.readLine();
                  }
                  emp = new JSONObject(sb.toString());
              } 
              catch (Exception e) {
              }
              return null;
          }
          @Override
          protected void onPostExecute(final String file_url) {
        	  try {
        		  if(emp == null){
        			  try{
        				  View_data.pDialog.dismiss();
        			  }
        			  catch(Exception ex){}
        			  Teriac.AlertDialog(Activity, "Unable to load the Flow sheet data, please try again");
        			  return;
        		  }
        		  ee=emp.getJSONArray("ViewDataPatientVisitsPregnancyFlowSheetResult");
        		  if(ee.length()>0)
        		  {
        			  FoundData = true;
        			  // On page 1 every array is reallocated to the Count reported by the first
        			  // record, for example 25, and id_array restarts at 0; later pages only write
        			  // into these arrays.
        			  if(i == 1){
    	        		  data_list= new ArrayList<String>();
    	    			  id_array = 0; Count = 0;
    	    			  Count = ee.getJSONObject(0).getInt("Count");
		  	    		  FlowSheetItemID = new String [Count];
		  	    		  ReadingDate = new String [Count];
		  	    		  ReadingDate_yyy = new int [Count];
		  	    		  ReadingDate_mm = new int [Count];
		  	    		  ReadingDate_dd = new int [Count];
		  	    		  Headache = new boolean [Count];
		  	    		  Bleeding = new boolean [Count];
		  	    		  CP = new boolean [Count];
		  	    		  Nausea = new boolean [Count];
		  	    		  Vomiting = new boolean [Count];
		  	    		  Swelling = new boolean [Count];
		  	    		  FetalMovement = new int [Count];
		  	    		  Weight = new String [Count];
		  	    		  WeightUnit = new String [Count];
		  	    		  SBP = new String [Count];
		  	    		  DBP = new String [Count];
		  	    		  UrineProtein = new String [Count];
		  	    		  UrineGluccose = new String [Count];
		  	    		  FHcm = new String [Count];
		  	    		  Position = new int [Count];
		  	    		  Cervix = new String [Count];
		  	    		  Edema = new boolean [Count];
		  	    		  Notes = new String [Count];
        			  }
        			  // This loop variable i shadows the static page counter; after the loop, i
        			  // again means the page number.
        			  for(int i = 0; i<ee.length(); i++){						
							final JSONObject e = ee.getJSONObject(i);
							// Records are written at id_array, not at the loop index, so page 2
							// continues where page 1 stopped; a page that holds more rows than
							// Count leaves room for goes past the array end and ends in the catch
							// block, which logs out.
							FlowSheetItemID[id_array] = e.getString("FlowSheetItemID");
							ReadingDate[id_array] = e.getString("ReadingDate");
							ReadingDate_yyy[id_array] = e.getInt("ReadingDate_yyy");
							ReadingDate_mm[id_array] = e.getInt("ReadingDate_mm");
							ReadingDate_dd[id_array] = e.getInt("ReadingDate_dd");
							Headache[id_array] = e.getBoolean("Headache");
							Bleeding[id_array] = e.getBoolean("Bleeding");
							CP[id_array] = e.getBoolean("CP");
							Nausea[id_array] = e.getBoolean("Nausea");
							Vomiting[id_array] = e.getBoolean("Vomiting");
							Swelling[id_array] = e.getBoolean("Swelling");								
							FetalMovement[id_array] = e.getInt("FetalMovement");
							Weight[id_array] = e.getString("Weight");
							WeightUnit[id_array] = e.getString("WeightUnit");
							SBP[id_array] = e.getString("SBP");
							DBP[id_array] = e.getString("DBP");
							UrineProtein[id_array] = e.getString("UrineProtein");
							UrineGluccose[id_array] = e.getString("UrineGluccose");
							FHcm[id_array] = e.getString("FHcm");
							Position[id_array] = e.getInt("Position");
							Cervix[id_array] = e.getString("Cervix");
							Edema[id_array] = e.getBoolean("Edema");	
							Notes[id_array] = e.getString("Notes");
							String position = "";
							// Codes 0 to 18 map to a fixed label; any other code leaves the label
							// empty.
							if(Position[id_array]==0)
								position = "N/A";
							else if(Position[id_array]==1)
								position = "Vertex presentation: Left occipitoanterior";
							else if(Position[id_array]==2)
								position = "Vertex presentation: Right occipitoanterior";
							else if(Position[id_array]==3)
								position = "Vertex presentation: Left occipitoposterior";
							else if(Position[id_array]==4)
								position = "Vertex presentation: Right occipitoposterior";
							else if(Position[id_array]==5)
								position = "Vertex presentation: Occipitoanterior";
							else if(Position[id_array]==6)
								position = "Vertex presentation: Occipitoposterior";
							else if(Position[id_array]==7)
								position = "Vertex presentation: Left occipitotransverse";
							else if(Position[id_array]==8)
								position = "Vertex presentation: Right occipitotransverse";
							else if(Position[id_array]==9)
								position = "Breech presentation: Left sacrum anterior";
							else if(Position[id_array]==10)
								position = "Breech presentation: Right sacrum anterior";
							else if(Position[id_array]==11)
								position = "Breech presentation: Left sacrum posterior";
							else if(Position[id_array]==12)
								position = "Breech presentation: Right sacrum posterior";
							else if(Position[id_array]==13)
								position = "Breech presentation: Sacrum anterior";
							else if(Position[id_array]==14)
								position = "Breech presentation: Sacrum posterior";
							else if(Position[id_array]==15)
								position = "Shoulder presentation: Left scapula-anterior";
							else if(Position[id_array]==16)
								position = "Shoulder presentation: Right scapula-anterior";
							else if(Position[id_array]==17)
								position = "Shoulder presentation: Left scapula-posterior";
							else if(Position[id_array]==18)
								position = "Shoulder presentation: Right scapula-posterior";
							String Fetal_Movement = "";
							if(FetalMovement[id_array]==0)
								Fetal_Movement = "N/A";
							else if(FetalMovement[id_array]==1)
								Fetal_Movement = "Weak";
							else if(FetalMovement[id_array]==2)
								Fetal_Movement = "Strong";
							else if(FetalMovement[id_array]==3)
								Fetal_Movement = "Rolling";
			    				// The parts are joined with no separators, for example Position 9
			    				// and FetalMovement 2 give "Breech presentation: Left sacrum
			    				// anteriorFetalMovement:StrongDate:" followed by the reading date.
			    				data_list.add(position+"FetalMovement:"+Fetal_Movement+"Date:"+ReadingDate[id_array]);
			    				id_array++;					
        			  }	
        			  // The adapter is rebuilt after each page, so the list grows on screen while
        			  // later pages load.
        			  listAdapter = new ListAdapterPatientVisitsPregnancyFlowSheet(Ctx,data_list);
                        list.setAdapter(listAdapter);
                        //Request the next page until all records are loaded
                        if(id_array != Count){
                        	i++;
                        	new Get_Data().execute(new String [] { Teriac.IP_address+"/ViewDataPatientVisitsPregnancyFlowSheet/"+Token+","+PatientVisitID+","+i});
                        }
                        else{
                        	try{
                        		View_data.pDialog.dismiss();
                        	}
                        	catch(Exception e){}
                        }
        		  }	        		  
        		  else{
	        			  // An empty first page means the visit has no records, so a single
	        			  // placeholder row is shown; an empty later page just ends the load with
	        			  // the rows already shown.
	        			  if(i ==1){
	        				  	FoundData = false;
	        				  	data_list= new ArrayList<String>();
	        				  	data_list.add("No Flow sheet");
	        				  	ArrayAdapter<String> listAdapter = new ArrayAdapter<String>
	        	      			(Activity, R.layout.simplerow, data_list);
	        				  	list.setAdapter(listAdapter);
	        			  }
	        			  try{
	        				  View_data.pDialog.dismiss();
	        			  }
	        			  catch(Exception e){}
        		  }	
        	  }
        	  catch(Exception e){
        		  try{
      	    		  View_data.pDialog.dismiss();
      	    	  }
      	    	  catch(Exception ex){}
        		  Teriac.logout(Activity);
        	  }	
          }
    }
}
