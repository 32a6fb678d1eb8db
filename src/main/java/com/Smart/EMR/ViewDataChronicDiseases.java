/*
 * Shows the chronic disease list for the record named by View_data.id_name, fetched page by page
 * like the allergy screen. onCreateView requests page 1, and each Get_Data task adds its entries
 * to data_list, rebuilds the adapter and chains the next page until id_array reaches the Count
 * sent with the first page. Unlike the allergy screen, a failed request is returned from
 * doInBackground and shown as a connection error alert instead of leading to logout.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataChronicDiseases extends Fragment  {
	
	private ListView list;
	private ArrayList<String> data_list;
	private ListAdapterChronicDiseases listAdapter;
	View view; 
    /**
     * Page counter sent as the last URL segment; 1 marks the first request.
     */
    private int i=0;
	private int Count=0;
    /**
     * Entries loaded so far across all pages, compared with Count.
     */
    private int id_array=0;
    final Activity  Activity = TabProfile.activity;
    final Context Ctx = TabProfile.ctx;
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,final Bundle savedInstanceState) {
		view  = Inflater.inflate(R.layout.activity_view_data_chronic_diseases, Container, false);
		list=(ListView) view.findViewById(R.id.ListAllergies);	   
    	data_list=new ArrayList<String>();
        if(Teriac.haveNetworkConnection(Activity)) //Check internet connection -----------------------
	    {
            i=1;
			new Get_Data().execute(Teriac.IP_address+"/ViewDataChronicDiseases/"+Teriac.Get_Token(Activity)+","+View_data.id_name+","+i);
	    }
	    else
		  Teriac.AlertDialog(Activity,"No Internet connection");
	  return view;	
	}
	class Get_Data extends AsyncTask<String, String, String>
  	{
		private JSONObject emp; 
    	private JSONArray ee;
  	
    	/** * Before starting background thread Show Progress Dialog */
    	@Override
    	protected void onPreExecute() {
          // Only the first page shows the shared dialog.
          if(i==1)
          {
          if (!View_data.pDialog.isShowing()) View_data.pDialog.show();
          }
       }
  		/**Getting data in background thread */
      	@Override protected String  doInBackground(String... f_url)
      	{
       	 // A failed request returns the exception text, which onPostExecute treats as a connection
       	 // error. A zero-length body returns null with emp unset, which fails in onPostExecute and
       	 // ends in logout.
       	 try
          {
             DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	    	 HttpGet httpget = new HttpGet(f_url[0]);
	    	 HttpResponse response = httpsclient.execute(httpget);
             HttpEntity entity = response.getEntity();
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
            return e.toString();
         }    
  		return null;
  		}
                          
      	/** After completing background task Dismiss the progress dialog* * */
      	protected void onPostExecute(String file_url) 
        { 
           try
           {
             // A non-null result means doInBackground caught an exception.
             if (file_url != null)
             {
               try{View_data.pDialog.dismiss();}catch(Exception e){}
               Teriac.AlertDialog(Activity,"Connection error");
               return;
             }
             ee=emp.getJSONArray("ViewDataChronicDiseasesResult");
             if(ee.length()>0)
             {  
        	   // The first page resets the list and takes the total from the Count field of its
        	   // first element.
        	   if(i==1)
        	   {
        	      data_list=new ArrayList<String> ();
        	      Count=0;
                  Count = ee.getJSONObject(0).getInt("Count");
        	      id_array=0;
        	   }
        	   // This loop index shadows the page-counter field i; the i++ after the loop acts on
        	   // the field.
        	   for (int i = 0; i < ee.length(); i++)
               {
                 JSONObject e = ee.getJSONObject(i);
        	     // Each row is the disease name followed directly by "DiagnosedAt:" and the date
        	     // with no space, so "Asthma" and "2010" give "AsthmaDiagnosedAt:2010".
        	     data_list.add(e.getString("ChronicDiseases")+"DiagnosedAt:"+e.getString("DiagnosedAt"));
                id_array++;
               }
        	   listAdapter = new ListAdapterChronicDiseases(Ctx, data_list);
        	   list.setAdapter(listAdapter);
        	   // Requests go on page by page until the loaded count equals Count.
        	   if(id_array!=Count) //Do While loop using Count and id_array----------------------
        	   {
        		  i++;
        		  new Get_Data().execute(Teriac.IP_address+"/ViewDataChronicDiseases/"+Teriac.Get_Token(Activity)+","+View_data.id_name+","+i);
        	   }
                else
        	        try{View_data.pDialog.dismiss();}catch(Exception e){}	
             }
                else
                {
                        // An empty first page switches the profile area to the NoData screen; an
                        // empty later page only ends the loading.
                        if(i==1)
        	    	      TabProfile.ShowScreenDataProfile(new NoData());////No Data-----------------------------------
                        try{View_data.pDialog.dismiss();}catch(Exception e){}
                }
            }catch(Exception e){ try{View_data.pDialog.dismiss();}catch(Exception e1){};Teriac.logout(Activity);}
         	  
        }
    }
}
