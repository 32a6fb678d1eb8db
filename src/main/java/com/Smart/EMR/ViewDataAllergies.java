/*
 * Shows the allergy list for the record named by View_data.id_name, loading it from the server one
 * page at a time and opening a detail popup when a row is tapped. onCreateView starts the first
 * Get_Data request with page number 1. Each Get_Data adds its page to data_list and to five
 * parallel arrays, rebuilds the adapter, and starts the next page until the number of loaded
 * entries equals the Count sent with the first page. The page counter i, Count and id_array are
 * fields shared by these chained tasks. The shared View_data.pDialog stays up across all pages and
 * is dismissed at the end, when there is no data, or on error.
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

public class ViewDataAllergies extends Fragment  {
	
	private ListView list;
	private ArrayList<String> data_list;
	View view; 
	private String Token;
	private ListAdapterAllergies listAdapter;
	private Button btnClosePopup;
	private PopupWindow pwindo;
	//Textes for the details alert (popup) 
	private TextView textAllergy;
	private TextView textSeverity;
	private TextView textLastOccurenceDate;
	private TextView textTreatment;
	private TextView textReaction;
	// Array to get data from server
	private String[] Allergy;
	private String[] Severity;
	private String[] LastOccurenceDate;
	private String[] Treatment;
	private String[] Reaction;
    /**
     * Page number sent as the last URL segment. The value 1 marks the first request, which resets
     * the loaded state and shows the progress dialog.
     */
    int i=0;
	private int Count=0;
    /**
     * Number of entries stored so far across all pages; it is compared with Count to decide
     * whether another page is needed.
     */
    private int id_array=0;
    /**
     * Copied from TabProfile's static fields when the fragment is constructed, so TabProfile must
     * have set them before this fragment is created.
     */
    final Activity  Activity = TabProfile.activity;
    final Context Ctx = TabProfile.ctx;
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,final Bundle savedInstanceState) {
		view  = Inflater.inflate(R.layout.activity_view_data_allergies, Container, false);
		list=(ListView) view.findViewById(R.id.ListAllergies);	 
    	data_list=new ArrayList<String>();
    	Token = Teriac.Get_Token(Activity);
	    // Get data from server
		if(Teriac.haveNetworkConnection(Activity)) //Check internet connection -----------------------
		{
            i=1;
			// The URL has the form IP_address/ViewDataAllergies/token,id_name,page, with page 1
			// for this first call.
			new Get_Data().execute(Teriac.IP_address+"/ViewDataAllergies/"+Token+","+View_data.id_name+","+i);
		}
	    else
	       Teriac.AlertDialog(Activity,"No Internet connection");
		// Show Details alert
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// arg3 is the row id passed by the list and is used directly as the index into the
			// parallel arrays, so it must equal the entry's load order.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{	
			    try
			    {
                    // When rotation is enabled, the screen is locked to its current orientation
                    // (sensor landscape or portrait) while the popup is open. The close button and
                    // the catch block set it back to SCREEN_ORIENTATION_USER.
                    if(Teriac.screen_rotation)
			        {
			    	    if(Ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                            Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    	    else
			    	    	Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			        }
			    	LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			    	// Inflate the popup_layout.xml
			    	View layout = inflater.inflate(R.layout.popup_message_allergies,(ViewGroup) view.findViewById(R.id.popup_element));
			    	// Creating the PopupWindow
			    	pwindo = new PopupWindow(layout, (int)(Activity.getWindowManager().getDefaultDisplay().getWidth()*0.85f), (int)(Activity.getWindowManager().getDefaultDisplay().getHeight()*0.75f), true);
			    	pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			    	btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
			    	btnClosePopup.setOnClickListener(new Button.OnClickListener(){
			    		public void onClick(View v)
                        {
	    				    if(Teriac.screen_rotation)
	    				      Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			    			pwindo.dismiss();
			    		}
			    	});
			    	textAllergy = (TextView) layout.findViewById(R.id.textAllergy);
			    	textSeverity = (TextView) layout.findViewById(R.id.textSeverity);
			    	textLastOccurenceDate = (TextView) layout.findViewById(R.id.textLastOccurenceDate);
			    	textTreatment = (TextView) layout.findViewById(R.id.textTreatment);
			    	textReaction = (TextView) layout.findViewById(R.id.textReaction);
			    	textAllergy.setText(Allergy[(int)arg3]);
			    	textSeverity.setText(Severity[(int)arg3]);
			    	textLastOccurenceDate.setText(LastOccurenceDate[(int)arg3]);
			     	textTreatment.setText(Treatment[(int)arg3]);
			     	textReaction.setText(Reaction[(int)arg3]);
			    }
                catch(Exception e)
                {
                    // Any failure while building or filling the popup, such as the arrays still
                    // being null before the first page arrives, only releases the orientation
                    // lock.
                    if(Teriac.screen_rotation)
			      	  Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
			}				
		});		
	return view;	
	}
	class Get_Data extends AsyncTask<String, String, String>
  	{
		private JSONObject emp; 
    	private JSONArray ee;
  	
    	/** * Before starting background thread Show Progress Dialog */
    	@Override
    	protected void onPreExecute() {
          // Only the first page shows the dialog; later pages run while it is still showing.
          if(i==1)
          {
            if (!View_data.pDialog.isShowing()) View_data.pDialog.show();
          }
       }
  		/**Getting data in background thread */
      	@Override protected String  doInBackground(String... f_url)
      	{
      	 // Any exception here is swallowed and leaves emp null. onPostExecute then throws and
      	 // takes its catch path, which dismisses the dialog and logs out.
      	 try
      	 {
             DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	    	 HttpGet httpget = new HttpGet(f_url[0]);
             HttpResponse response = httpsclient.execute(httpget);
             HttpEntity entity = response.getEntity();
             // An unknown length (-1) still reads the body; only an explicit zero length skips it,
             // which also leaves emp null.
             if (entity.getContentLength() != 0)
             {
	             Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
	             StringBuilder body = new StringBuilder();
	             char[] buf = new char[4096];
	             int n;
	             while ((n = employeeReader.read(buf)) != -1)
	                 body.append(buf, 0, n);
	             employeeReader.close();        
	             emp = new JSONObject(body.toString());
      	     }
	     }
	     catch (Exception e) 
         {	
         }    
  		// The return value is unused; onPostExecute reads emp instead.
  		return null;
  		}
                          
      	/** After completing background task Dismiss the progress dialog* * */
      	protected void onPostExecute(String file_url) 
      	{ 
      	  try
          {
            ee=emp.getJSONArray("ViewDataAllergiesResult");
        	if(ee.length()>0)
            {  
        	   // The first page resets the list and sizes the arrays from the Count field of its
        	   // first element. Later pages keep writing from id_array onward.
        	   if(i==1)
        	   {
        	      data_list=new ArrayList<String> ();
        	      id_array=0;
        	      Count=0;
                  Count = ee.getJSONObject(0).getInt("Count");
        	      Allergy= new String[Count];
        	      Severity= new String[Count];
        	      LastOccurenceDate= new String[Count];
        	      Treatment= new String[Count];
        	      Reaction= new String[Count];
        	   }
        	   for (int i1 = 0; i1 < ee.length(); i1++)
               {
        	       JSONObject e = ee.getJSONObject(i1);
        	       data_list.add(e.getString("Allergy"));
                   Allergy[id_array]=e.getString("Allergy");
                   // Severity arrives as a numeric string: 0, 1 and 2 become Mild, Moderate and
                   // Severe. An empty string or any other number leaves the slot null.
                   if(!e.getString("Severity").equalsIgnoreCase(""))
                   {
                	   if(Integer.parseInt(e.getString("Severity"))==0)
                		   Severity[id_array]="Mild";
                	   else if(Integer.parseInt(e.getString("Severity"))==1)
                		   Severity[id_array]="Moderate";
                	   else if(Integer.parseInt(e.getString("Severity"))==2)
                		   Severity[id_array]="Severe";
                   }
                   // An empty date leaves the slot null.
                   if(!e.getString("LastOccurenceDate").equalsIgnoreCase(""))
        	            LastOccurenceDate[id_array]=e.getString("LastOccurenceDate");
                   if(e.getString("Treatment")!="null")
                	   Treatment[id_array]=e.getString("Treatment");
                   if(e.getString("Reaction")!="null")
                	   Reaction[id_array]=e.getString("Reaction");
                   id_array++;
               }
        	   // The adapter is rebuilt over the whole list after each page, so the list on screen
        	   // grows as pages arrive.
        	   listAdapter = new ListAdapterAllergies(Ctx, data_list);
        	   list.setAdapter(listAdapter);
        	   // Example: with Count 25 and pages of 10 entries, pages 1, 2 and 3 are requested
        	   // and loading stops when id_array reaches 25.
        	   if(id_array!=Count) //Do While loop using Count and id_array----------------------
        	   {
        		  i++;
        		  new Get_Data().execute(Teriac.IP_address+"/ViewDataAllergies/"+Token+","+View_data.id_name+","+i);
        	   }
                else
        	        try{View_data.pDialog.dismiss();}catch(Exception e){}	
            }
            else
            {
                // An empty first page means there are no records, so the profile area switches to
                // the NoData screen. An empty later page only ends the loading.
                if(i==1)
        	    	TabProfile.ShowScreenDataProfile(new NoData());////No Data-----------------------------------
                try{View_data.pDialog.dismiss();}catch(Exception e){}
            }
          }catch(Exception e){      	    try{View_data.pDialog.dismiss();}catch(Exception e1){}; Teriac.logout(Activity);}
        }
    }
}
