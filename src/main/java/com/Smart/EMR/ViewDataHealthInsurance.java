/*
 * Shows one patient's health insurance records, fetched from a server, in a list, and lets the
 * user add, edit, delete or toggle the active flag of a record. Get_Data fills a set of static
 * parallel arrays from the JSON result, and list rows are indexed the same way. Delete and
 * IsActive store the chosen row index in static fields before starting an AsyncTask, which reads
 * those fields on its background thread to build a POST body. Each task shows the shared
 * View_data.pDialog, talks HTTPS through ToolsHttps, and on a successful reply calls RefreshData
 * to reload the list. Connection failures show an alert, and unexpected replies or parse failures
 * call Teriac.logout.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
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

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class ViewDataHealthInsurance extends Fragment {
	
View view;
// Set once when the class loads, and set again in every onCreateView, so the static helpers always
// use the activity and context current at the last view creation.
static Activity Activity  = TabProfile.activity;
static Context Ctx = TabProfile.ctx;	

// Parallel arrays: index i in each one is the i-th element of the server's result array and the
// i-th list row. All are reallocated to the same length on each non-empty load.
public static String[] PatientInsuranceDetailID ;
public static boolean[] IsActive;
public static String[] ParticipantName;
public static String[] InsuranceCompany;
public static String[] InsuranceLevel;
public static String[] RelationToParticipant;
public static String[] CoveragePercentage;
public static String[] InsuranceCardNumber;
public static String[] Notes;

// Server IDs kept next to the display names of company and level, at the same index.
public static String[] InsuranceCompanyID ;
public static String[] InsuranceLevelID;

// One summary string per row, built as IsActive + "ParticipantName:" + name + "InsuranceCompany:"
// + company, for example "trueParticipantName:AInsuranceCompany:B".
static ArrayList<String> data_list;

private static ListView ListHealthInsurance ;
static ListAdapterHealthInsurance listAdapter ;
// True after a load that returned rows, false after a load that returned an empty array.
static boolean FoundData = true ;

private ImageButton btn_add;

// Position and ChangeIsActive are set before execute() and read inside doInBackground, so each
// task uses the values present when its background work runs.
static private int Position = 0 ;
static private boolean ChangeIsActive = false ;


@SuppressWarnings("deprecation")
@Override
public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState){
	
	// Refreshes the static references so that the later static calls (Delete, Edit, RefreshData)
	// use this fragment's host.
	Activity = TabProfile.activity;
	Ctx = TabProfile.ctx;
	
	view = Inflater.inflate(R.layout.activity_view_data_health_insurance, Container, false);
	
	ListHealthInsurance = (ListView) view.findViewById(R.id.ListHealthInsurance);

	btn_add = (ImageButton) view.findViewById(R.id.btn_add);
	
	btn_add.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			
			Intent intent = new Intent(Activity, PopupMenuAddHealthInsurance.class);
			intent.putExtra("Edit", false) ;
			Activity.startActivity(intent);
			
		}

	});
	

	// The add button is shown for admins, or when the profile permission value is 0, 3 or 4; in
	// all other cases it is hidden.
	if(Teriac.Get_IsAdmin(Activity)||(Teriac.Get_PermissionsPatientsProfile(Activity) == 0)
			||(Teriac.Get_PermissionsPatientsProfile(Activity) == 3)||
			(Teriac.Get_PermissionsPatientsProfile(Activity) == 4))
		btn_add.setVisibility(View.VISIBLE);
	else
		btn_add.setVisibility(View.GONE);

	
	// Every view creation starts a fresh server load, so the list is rebuilt each time the
	// fragment is shown.
	RefreshData();

	return view;

}

//*****************************************************************************************************
// click Delete button
public static void Delete(final int Pos){
	
			try {				
				
				// The dialog is built on View_data.activity, while its title string comes from
				// Activity.
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(View_data.activity);
				// set title
				alertDialogBuilder.setTitle(Activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac)			
						.setMessage("You are going to delete the selected Health Insurance record, Are you sure?")
						.setCancelable(false)
						.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
							// The "Yes" label is registered as the negative button. Only this
							// handler stores Pos and starts the delete, and it does so only when a
							// network connection exists.
							public void onClick(DialogInterface dialog, int id) {
								
								Position = Pos ;
								
								if(Teriac.haveNetworkConnection(Activity))
								{	
									String IP = Teriac.IP_address;
									String Token = (Teriac.Get_Token(Activity));
									
									// The token goes in the URL path; the record id is sent in the
									// POST body built by DeleteHealthInsurance.
									new DeleteHealthInsurance().execute(IP + "/DeleteHealthInsurance/" + Token);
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

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
				// The message view can only be found after show(). Any exception here, including a
				// null view, is swallowed by the empty catch.
				TextView tv = (TextView)alertDialog.findViewById(android.R.id.message);
		        tv.setTextSize(3, (float) (9));
				
			} catch (Exception e) {
			}
			
		
	
}

//*****************************************************************************************************
// click Edit button
public static void Edit(final int Pos){
	
	 // Opens the same popup as the add button, but with Edit=true and the row index, which matches
	 // the index into the static arrays.
	 Intent intent = new Intent(Activity, PopupMenuAddHealthInsurance.class);
	 intent.putExtra("Edit", true) ;
	 intent.putExtra("Position", Pos) ;
	 Activity.startActivity(intent);
		
}

//*****************************************************************************************************
// click IsActive
public static void IsActive(boolean IsActive, int Pos){

// Connectivity is checked first, so Position and ChangeIsActive stay unchanged when offline.
if(Teriac.haveNetworkConnection(Activity))
{	
	
	Position = Pos ;
	ChangeIsActive = IsActive ;
	
	String IP = Teriac.IP_address;
	String Token = (Teriac.Get_Token(Activity));
	
	new IsActiveHealthInsurance().execute(IP + "/IsActiveHealthInsurance/" + Token);
}
else
{
	Teriac.AlertDialog(Activity, "No Internet connection");
}

}

//*****************************************************************************************************
public static void RefreshData() {
	
	if(Teriac.haveNetworkConnection(Activity))
	{	
		
		String IP = Teriac.IP_address;
		String Token = (Teriac.Get_Token(Activity));
		// The path ends with the token and the patient id joined by a comma, for example
		// ".../ViewDataHealthInsurance/tok,42".
		new Get_Data().execute(IP + "/ViewDataHealthInsurance/" + Token + "," + View_data.id_name);
	}
	else
	{
		Teriac.AlertDialog(Activity, "No Internet connection");
	}
	
}

//*****************************************************************************************************
// Async Task class to get json by making HTTP call
static class  Get_Data extends AsyncTask<String, String, String> {
    /**
     * emp stays null if the response reports zero content length. getJSONArray in onPostExecute
     * then throws, and the catch logs the user out.
     */
    private JSONObject emp = null;
    private JSONArray ee = null ;
    
     
    /**
     * Before starting background thread Show Progress Dialog
     */
    @Override
    protected void onPreExecute() {
        // Shown only if not already visible, so overlapping tasks share a single progress dialog.
        if(View_data.pDialog.isShowing()==false)
			View_data.pDialog.show();
         }
 
    /**
     * getting JSON
     */
    protected String doInBackground(String... f_url) {
        
        try {
        	
        	// secure connection
			ToolsHttps ToolsHttps = new ToolsHttps();
			DefaultHttpClient httpsclient = ToolsHttps.httpsClient();
			HttpGet httpget = new HttpGet(f_url[0]);
  			HttpResponse response = httpsclient.execute(httpget);
  			HttpEntity entity = response.getEntity();
  			
  			// getContentLength returns -1 when the length is unknown, so such bodies are still
  			// read; only an explicit zero length is skipped.
  			if (entity.getContentLength() != 0)
            {	
            	 
                InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
                 StringBuilder sb=new StringBuilder();
                BufferedReader br = new BufferedReader(is);
                // Lines are joined without separators, which is harmless for JSON because newlines
                // are only whitespace there.
                String read = br.readLine();
         
                while(read != null) {
                    sb.append(read);
                    read =br.readLine();
                }
                emp = new JSONObject(sb.toString());
                
            }
  			
  			// End secure connection
		} catch (Exception e) {
			// A non-null return tells onPostExecute that the request failed; null means the body
			// was read and parsed.
			return "Connection error, please try again";
		}
		return null; 
    }
 
    /**
     * After completing background task Show Data in view
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        
    	try {
    		
    		// The error path dismisses the shared dialog, shows the message and stops before any
    		// parsing.
    		if (file_url != null) {
    			try {
    				View_data.pDialog.dismiss();
    			} catch (Exception e) {
    			}
    			Teriac.AlertDialog(Activity, file_url);
    			return;
    		}
    		// The reply must be an object holding an array under "ViewDataHealthInsuranceResult".
    		// A missing key here or in any element throws, and the outer catch logs out.
    		ee = emp.getJSONArray("ViewDataHealthInsuranceResult");
    		if(ee.length()>0) {
    			FoundData = true ;
    			data_list = new ArrayList<String>();
                
                PatientInsuranceDetailID= new String[ee.length()];
                IsActive = new boolean[ee.length()];
                ParticipantName = new String[ee.length()];
                InsuranceCompany = new String[ee.length()];
                InsuranceLevel = new String[ee.length()];
                RelationToParticipant = new String[ee.length()];
                CoveragePercentage = new String[ee.length()];
                InsuranceCardNumber = new String[ee.length()];
                Notes = new String[ee.length()];

                InsuranceCompanyID = new String[ee.length()];
                InsuranceLevelID= new String[ee.length()];
                
                    for (int i = 0; i < ee.length(); i++) {
                        JSONObject c = ee.getJSONObject(i);
                        
                        PatientInsuranceDetailID[i] = c.getString("PatientInsuranceDetailID");
                        IsActive[i] = c.getBoolean("IsActive");
                        ParticipantName[i] = c.getString("ParticipantName");
                        InsuranceCompany[i] = c.getString("InsuranceCompany");
                        InsuranceLevel[i] = c.getString("InsuranceLevel");
                        RelationToParticipant[i] = c.getString("RelationToParticipant");
                        CoveragePercentage[i] = c.getString("CoveragePercentage");	
                        InsuranceCardNumber[i] = c.getString("InsuranceCardNumber");
                        Notes[i] = c.getString("Notes");
                      	
                        InsuranceCompanyID[i] = c.getString("InsuranceCompanyID");
                        InsuranceLevelID[i] = c.getString("InsuranceLevelID");
                        
                        // The summary reads the JSON again rather than the arrays just filled, so
                        // it holds the same values.
                        data_list.add(c.getBoolean("IsActive")+"ParticipantName:"+c.getString("ParticipantName")+
                        		"InsuranceCompany:"+c.getString("InsuranceCompany"));	
                      
                    }
                    
                    // The custom adapter receives only data_list; per-row details stay in the
                    // static arrays at the same index.
                    listAdapter = new ListAdapterHealthInsurance(Ctx, data_list) ;
                    //add adapter to the list view
                    ListHealthInsurance.setAdapter(listAdapter);
                    
    		}
            
            else
            {	FoundData = false ;	
            	data_list = new ArrayList<String>();
            	data_list.add("No Health Insurance");
            	
            	ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Activity, R.layout.simplerow, data_list);
                
                //add adapter to the list view
            	ListHealthInsurance.setAdapter(listAdapter);
            }
                    
    		
		} catch (Exception e) {

			// Any exception while parsing or binding ends the session instead of showing a
			// message.
			Teriac.logout(Activity);
			return;
			
		}
    	
    	// Reached only after a successful bind; the error and logout paths return before this
    	// point.
    	try {
    		View_data.pDialog.dismiss();
		} catch (Exception e) {
		}
    	
    	
    }


}

//*****************************************************************************************************
//Async Task class to  HTTP call
static class  DeleteHealthInsurance extends AsyncTask<String, String, String> {
 private JSONObject emp ; 
  
 /**
  * Before starting background thread Show Progress Dialog
  */
 @Override
 protected void onPreExecute() {
     if(View_data.pDialog.isShowing()==false)
		View_data.pDialog.show();
      }

 /**
  * getting JSON
  */
 protected String doInBackground(String... f_url) {
     
     try {
	     
	     			// begin secure connection
	            	ToolsHttps ToolsHttps = new ToolsHttps();
	            	DefaultHttpClient httpsclient = ToolsHttps.httpsClient();
	            	HttpPost httpost = new HttpPost(f_url[0]);
	            	
	            	JSONStringer DeleteItem;
	            	// Body shape: {"item":{"ItemID":<id>,"AddAuditTrail_item":<flag>}}, where the
	            	// id is PatientInsuranceDetailID[Position], the row chosen in Delete.
	            	DeleteItem = new JSONStringer()
	            	.object()
	            	.key("item")
	            	.object()
	            	.key("ItemID").value(PatientInsuranceDetailID[Position]) 
	            	.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	            	.endObject()
	            	.endObject();
	            	
	            	StringEntity se = new StringEntity(DeleteItem.toString());
	            	// set json to StringEntity
	            	httpost.setEntity(se);
	            	// set some headers to inform server about the type of the content
	        		httpost.setHeader("Accept", "application/json");
	        		httpost.setHeader("Content-type", "application/json");
	        		
	        		HttpResponse response = httpsclient.execute(httpost);
	        		HttpEntity entity = response.getEntity();
	        		
	        		// As in Get_Data, a zero-length reply leaves emp null, so the later getString
	        		// throws and the user is logged out.
	        		if (entity.getContentLength() != 0)
	                {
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
	        		
	        		// end secure connection
	            
         
			} catch (Exception e) {
				return "Connection error, please try again";
			}
			return null; 
 }

 /**
  * After completing background task handle the result
  * **/
 @Override
 protected void onPostExecute(String file_url) {
     
 	try {
 		
 		if (file_url != null) {
 			try {
 				View_data.pDialog.dismiss();
 			} catch (Exception e) {
 			}
 			Teriac.AlertDialog(Activity, file_url);
 			return;
 		}
 		// The dialog is dismissed before the result is handled, so a follow-up RefreshData can
 		// show it again.
 		String ee = emp.getString("DeleteHealthInsuranceResult");
 		try {
 			View_data.pDialog.dismiss();
		} catch (Exception e) {
		}
 		
		// Only "Delete_Done" reloads the list. A result string other than the three checked values
		// does nothing and shows no message.
		if(ee.equals("Delete_Done"))
		{
			RefreshData();
		}	
		
		else if(ee.equals("Delete_Error"))
		{
			Teriac.AlertDialog(Activity, "You cannot delete this record because its already used in transactions.");
		}
		
		else if(ee.equals("Token_Error"))
		{
			Teriac.logout(Activity);
		}
         
	} catch (Exception e) {
		
		// The dialog is dismissed before logout so it is not left showing.
		try {
			View_data.pDialog.dismiss();
		} catch (Exception e2) {
		}
		
		Teriac.logout(Activity);
		
	}
 	
 	
 }

}

//*****************************************************************************************************
//Async Task class to get json by making HTTP call
static class  IsActiveHealthInsurance extends AsyncTask<String, String, String> {
 private JSONObject emp ; 
  
 /**
  * Before starting background thread Show Progress Dialog
  */
 @Override
 protected void onPreExecute() {
     if(View_data.pDialog.isShowing()==false)
		View_data.pDialog.show();
      }

 /**
  * getting JSON
  */
 protected String doInBackground(String... f_url) {

	 try {
									
			// begin secure conncetion

	      	ToolsHttps ToolsHttps = new ToolsHttps();
	      	DefaultHttpClient httpsclient = ToolsHttps.httpsClient();
	      	HttpPost httpost = new HttpPost(f_url[0]);
	      	
	      	JSONStringer IsActiveHealthInsuranceItem;
	      	// Body shape:
	      	// {"item":{"PatientInsuranceDetailID":<id>,"PatientID":<patient>,"IsActive":<new
	      	// state>,"AddAuditTrail_item":<flag>}}, with the id taken from the row in Position.
	      	IsActiveHealthInsuranceItem = new JSONStringer()
	      	.object()
	      	.key("item")
	      	.object()
	      	.key("PatientInsuranceDetailID").value(PatientInsuranceDetailID[Position])
	      	.key("PatientID").value(View_data.id_name)
	      	.key("IsActive").value(ChangeIsActive)
	      	.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	      	.endObject()
	      	.endObject();
	      	
	      	StringEntity se = new StringEntity(IsActiveHealthInsuranceItem.toString());
	      	// set json to StringEntity
	      	httpost.setEntity(se);
	      	// set some headers to inform server about the type of the content
	  		httpost.setHeader("Accept", "application/json");
	  		httpost.setHeader("Content-type", "application/json");
	  		
	  		HttpResponse response = httpsclient.execute(httpost);
	  		HttpEntity entity = response.getEntity();
	  		
	  		if (entity.getContentLength() != 0)
	        {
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
	  		
	  		// end secure connection
	  
			} catch (Exception e) {
				return "Connection error, please try again";
			}
			return null; 
 }

 /**
  * After completing background task handle the result
  * **/
 @Override
 protected void onPostExecute(String file_url) {
     
 	try {
 		
 		if (file_url != null) {
 			try {
 				View_data.pDialog.dismiss();
 			} catch (Exception e) {
 			}
 			Teriac.AlertDialog(Activity, file_url);
 			return;
 		}
 		String ee = emp.getString("IsActiveHealthInsuranceResult");
 		try {
 			View_data.pDialog.dismiss();
		} catch (Exception e) {
		}
 		
		// Both "Done" and "Error" reload from the server, so after a rejected change the row shows
		// the stored state again.
		if(ee.equals("Done"))
		{
			RefreshData();
		}	
		
		else if(ee.equals("Error"))
		{
			RefreshData();
		}
		
		else if(ee.equals("Token_Error"))
		{
			// A token error ends the session, the same as any exception below.
			Teriac.logout(Activity);
		}
         
	} catch (Exception e) {
		
		try {
			View_data.pDialog.dismiss();
		} catch (Exception e2) {
		}
		
		Teriac.logout(Activity);
	}
 	
 	
 }

}

//*****************************************************************************************************

}
