/*
 * Loads a patient's procedures and surgical history page by page and shows them in a list, with a
 * popup giving every field of a tapped record. onCreateView requests page 1; Get_Data downloads a
 * page, and on page 1 reads the total "Count" from the first record and allocates fifteen parallel
 * arrays of that size. Each page's records are written into the arrays from id_array onward and
 * appended to data_list, and the adapter is rebuilt. While id_array has not reached Count,
 * onPostExecute starts another Get_Data for the next page, so i, Count and id_array are state
 * shared across the chained tasks. The popup fills dental and implant fields only when the
 * dentistry speciality check passes and hides that section otherwise.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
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

public class ViewDataProceduresAndSurgicalHistory extends Fragment {

	
	private ListView list;
	/**
	 * Read once here and reused for every page request.
	 */
	private String Token;
	private ListAdapterProceduresAndSurgicalHistory listAdapter;
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private ArrayList<String> data_list;
	View view;
	/**
	 * This and the following arrays run in parallel: slot n of each holds a field of the n-th
	 * record loaded across all pages.
	 */
	private String[] Procedure;
	private String[] Tooth;
	private String[] ToothUpperLower;
	private String[] ToothLeftRight;
	private String[] ToothSurface;
	private String[] ImplantDesign;
	private String[] ImplantMechanism;
	private String[] ImplantBodyDesign;
	private String[] ImplantSurface;
	private String[] ImplantMaterial;
	private String[] MoreDetails;
	private String[] ProcedureDate;
	private String[] Physician;
	private String[] location;
	private String[] Result;
	
	/**
	 * Current page number, set to 1 before the first request; onPreExecute and onPostExecute treat
	 * i==1 as the first page.
	 */
	int i=0;
	/**
	 * Count is the total the server reports; id_array is the next free slot and so also the number
	 * of records loaded so far.
	 */
	private int Count=0;
	private int id_array=0;
	
	
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_view_data_procedures_and_surgical_history,Container, false);
		list = (ListView) view.findViewById(R.id.ListProceduresAndSurgicalHistory);
		data_list = new ArrayList<String>();
		Token=Teriac.Get_Token(Activity);
		if (Teriac.haveNetworkConnection(Activity)) 
			{
			i=1;
		 	  // The page number is the third comma-separated part of the path, e.g. ".../abc,7,1"
		 	  // for the first page.
		 	  new Get_Data().execute(Teriac.IP_address + "/ViewDataProceduresANDSurgicalHistory/" + Token + "," + View_data.id_name + "," + i);}else{
				Teriac.AlertDialog(Activity, "No Internet connection"); 
				}
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
		
			try {	
				if(Teriac.screen_rotation){
				   if(Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
					Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);}
				
				    LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        View layout = inflater.inflate(R.layout.popup_message_procedures_and_surgical_history, (ViewGroup) view.findViewById(R.id.popup_element));
			        // The popup takes 85% of the display width and 75% of its height.
			        final PopupWindow pwindo = new PopupWindow( layout,(int)(Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.85f), (int)(Activity.getWindowManager().getDefaultDisplay().getHeight() * 0.75f), true);
			        		        
			        pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			        Button btnClosePopup = (Button)layout.findViewById(R.id.btn_Close);
			       
			        btnClosePopup.setOnClickListener(new View.OnClickListener() {
			            public void onClick(View v) {
			    			if(Teriac.screen_rotation)Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
			                pwindo.dismiss();
			            }
			        });
			        TextView textProcedure=(TextView)layout.findViewById(R.id.textProcedure);
			        // Every field is read from its array at the clicked item's id; before the
			        // first page arrives the arrays are null, and the catch below handles the
			        // resulting exception.
			        textProcedure.setText(Procedure[(int) arg3]);
			        // Load values dentistry
			        if(Teriac.CheckSpecialityDentistry(Activity)){
			        	TextView textTooth=(TextView)layout.findViewById(R.id.textTooth);
					    textTooth.setText(Tooth[(int) arg3]);
					    TextView textToothUpperLower=(TextView)layout.findViewById(R.id.textToothUpperLower);
					    textToothUpperLower.setText(ToothUpperLower[(int) arg3]);
					    TextView textToothLeftRight=(TextView)layout.findViewById(R.id.textToothLeftRight);
					    textToothLeftRight.setText(ToothLeftRight[(int) arg3]);
					    TextView textToothSurface=(TextView)layout.findViewById(R.id.textToothSurface);
					    textToothSurface.setText(ToothSurface[(int) arg3]);
					    TextView textImplantDesign=(TextView)layout.findViewById(R.id.textImplantDesign);
					    textImplantDesign.setText(ImplantDesign[(int) arg3]);
					    TextView textImplantMechanism=(TextView)layout.findViewById(R.id.textImplantMechanism);
					    textImplantMechanism.setText(ImplantMechanism[(int) arg3]);
					    TextView textImplantBodyDesign=(TextView)layout.findViewById(R.id.textImplantBodyDesign);
					    textImplantBodyDesign.setText(ImplantBodyDesign[(int) arg3]);
					    TextView textImplantSurface=(TextView)layout.findViewById(R.id.textImplantSurface);
					    textImplantSurface.setText(ImplantSurface[(int) arg3]);
					    TextView textImplantMaterial=(TextView)layout.findViewById(R.id.textImplantMaterial);
					    textImplantMaterial.setText(ImplantMaterial[(int) arg3]);
				    }else{
				    	LinearLayout LinearLayoutTeeth=(LinearLayout) layout.findViewById(R.id.LinearLayoutTeeth);
				    	LinearLayoutTeeth.setVisibility(View.GONE);}
			        
			        TextView textMoreDetails=(TextView)layout.findViewById(R.id.textMoreDetails);
			        textMoreDetails.setText(MoreDetails[(int) arg3]);
			        TextView textDate=(TextView)layout.findViewById(R.id.textDate);
			        textDate.setText(ProcedureDate[(int) arg3]);
			        TextView textPhysician=(TextView)layout.findViewById(R.id.textPhysician);
			        textPhysician.setText(Physician[(int) arg3]);
			        TextView textlocation=(TextView)layout.findViewById(R.id.textlocation);
			        textlocation.setText(location[(int) arg3]);
			        TextView textResult=(TextView)layout.findViewById(R.id.textResult);
			        textResult.setText(Result[(int) arg3]);
			        
			        
			        
			}catch(Exception e){
				 // Releases the orientation lock so a failed popup does not leave the screen
				 // pinned.
				 if(Teriac.screen_rotation)Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});  
	return view;
	}
	
class Get_Data extends AsyncTask<String, String, String> {
	 private JSONObject emp;
	 private JSONArray ee;
	 /**
     * Before starting background thread
     * Show Progress Dialog
     * */
    @Override
    protected void onPreExecute() {
     // Only the first page shows the dialog; later pages are started while it is still showing and
     // rely on that.
     if(i==1){
    		 if(!View_data.pDialog.isShowing())View_data.pDialog.show();
    	}
          
    }
    
    /**
     * Downloads the JSON response from the url
     * */

    protected String doInBackground(String... f_url) {

     try{
          DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	   	  HttpGet httpget=new HttpGet(f_url[0]);
		   
		  HttpResponse response=httpsclient.execute(httpget);
		  HttpEntity entity=response.getEntity();
		 	  // A zero content length leaves emp null for this task, so onPostExecute fails and
		 	  // logs out.
		 	  if(entity.getContentLength()!=0){
			  Reader employeeReader=new InputStreamReader(response.getEntity().getContent());
			  
			  StringBuilder content=new StringBuilder();
			  char[] buffer=new char[4096]; 
			  int count;
			  while((count=employeeReader.read(buffer))!=-1) content.append(buffer,0,count); 
			  employeeReader.close(); 
			  emp=new JSONObject(content.toString());
		 	  }
		    }catch(Exception e){ 	   
		    }
		 return null;
     }
    /**
    * After completing background task
    * Dismiss the progress dialog
    * **/
   protected void onPostExecute(String file_url) {
	   try{
    	ee=emp.getJSONArray("ViewDataProceduresANDSurgicalHistoryResult");
            if(ee.length() > 0){
            
            	// The first page resets the list and counters and sizes the arrays; later pages
            	// only append.
            	if(i==1){
              		 data_list = new ArrayList<String>(); 
              		 
              		 id_array=0;
              		 Count=0;
              	
              	    JSONObject e = ee.getJSONObject(0);
              	     // The total comes from the first record of page 1 only, e.g. Count 25 with
              	     // pages of 10 fills slots 0-9, then 10-19, then 20-24, and loading stops when
              	     // id_array reaches 25.
              	     Count=e.getInt("Count");
              		 
              	    Procedure=new String[Count];
              	    Tooth=new String[Count];
              	    ToothUpperLower = new String[Count];
              	    ToothLeftRight = new String[Count];
              	    ToothSurface = new String[Count];
              	    ImplantDesign = new String[Count];
              	    ImplantMechanism = new String[Count];
              	    ImplantBodyDesign = new String[Count];
              	    ImplantSurface = new String[Count];
              	    ImplantMaterial = new String[Count];
                    MoreDetails = new String[Count];
                    ProcedureDate = new String[Count];
              	    Physician = new String[Count];
              	    location = new String[Count];
              	    Result = new String[Count];
              		
              }
        
             
             // This loop variable shadows the page field i, so the page counter is not changed
             // here.
             for (int i = 0; i < ee.length(); i++) {
             	 JSONObject e = ee.getJSONObject(i);
         	     
        		   // If the pages hold more records than Count, the write goes past the array end,
        		   // and the exception is handled by the catch below, which logs out.
        		   Procedure[id_array]=e.getString("Procedure");
             	   Tooth[id_array]=e.getString("Tooth");
             	   ToothUpperLower[id_array] = e.getString("ToothUpperLower");
             	   ToothLeftRight[id_array] = e.getString("ToothLeftRight");
             	   ToothSurface[id_array] = e.getString("ToothSurface");
             	   ImplantDesign[id_array] = e.getString("ImplantDesign");
             	   ImplantMechanism[id_array] = e.getString("ImplantMechanism");
             	   ImplantBodyDesign[id_array] = e.getString("ImplantBodyDesign");
             	   ImplantSurface[id_array] = e.getString("ImplantSurface");
             	   ImplantMaterial[id_array] = e.getString("ImplantMaterial");
             	   MoreDetails[id_array] =e.getString("MoreDetails");
             	   ProcedureDate[id_array] = e.getString("ProcedureDate");
             	   Physician[id_array] = e.getString("Physician");
             	   location[id_array] = e.getString("location");
             	   Result[id_array] = e.getString("Result");
         	   
        	     // The row label is the date followed by "ProcedureName:" and the procedure name.
        	     data_list.add( e.getString("ProcedureDate") + "ProcedureName:" + e.getString("Procedure"));
        	   
        	     id_array++;
              }
             
            	 	  // A new adapter is built after every page, so the list shows all records
            	 	  // loaded so far.
            	 	  listAdapter=new ListAdapterProceduresAndSurgicalHistory(Ctx,data_list);
    	 	       	  list.setAdapter(listAdapter);
    	 	       	  // A new task is needed for each page because an AsyncTask runs only once;
    	 	       	  // the dialog stays up until the last page.
    	 	       	  if(id_array!=Count){i=i+1;
  	       	  	      new Get_Data().execute(Teriac.IP_address + "/ViewDataProceduresANDSurgicalHistory/" + Token + "," + View_data.id_name + "," + i);
  					  
  	       	  	      }else{
  	       	  	      try{View_data.pDialog.dismiss();}catch(Exception err){}
		          		}
            	       
          	 	}else{
          	 	// An empty first page shows NoData, while an empty later page just ends loading
          	 	// with the rows already shown.
          	 	if(i==1){
          	 		 TabProfile.ShowScreenDataProfile(new NoData());
          	 	}
          	 	try{View_data.pDialog.dismiss();}catch(Exception err){}	
      }
         }catch(Exception e){try{View_data.pDialog.dismiss();}catch(Exception err){}
        	   Teriac.logout(Activity);
        	   }
         
   }

	}
	
}
