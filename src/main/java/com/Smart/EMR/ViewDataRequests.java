/*
 * Fetches a patient's data requests page by page from the server, stores every field in parallel
 * arrays, and shows a summary list whose rows open a popup with the full request. onCreateView
 * starts the first Get_Data with page 1. Each onPostExecute appends its page and, until the total
 * reported by the first page is reached, starts the next Get_Data with the page number raised by
 * one. The field i is the page counter shared by the fragment and every Get_Data. View_data's
 * shared progress dialog stays open across the whole chain and is dismissed when it ends.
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
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataRequests extends Fragment {
	
	/**
	 * Taken from TabProfile's static fields when the fragment is constructed, so they must already
	 * be set by then.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	View view;
	private ListView list;
	private ArrayList<String> data_list;
	private PopupWindow pwindo;
    private Button btnClosePopup;
    private ListAdapterRequests listAdapter;
	private TextView textThirdParty,textRequest,textExpectedDeliveryDate,textRequestDate,textDeliveryDate;
	private CheckBox checkDelivered;
	/**
	 * Page number sent as the last URL parameter; 1 marks the first request, which resets the
	 * arrays and opens the progress dialog.
	 */
	int i=0;
	private String[] ThirdParty;
	private String[] Request;
	private String[] ExpectedDeliveryDate;
	private String[] RequestDate;
	private boolean[] IsDelivered;
	private String[] DeliveryDate;
	/**
	 * Total request count reported by the first page; it sizes the arrays and ends the paging once
	 * id_array reaches it.
	 */
	private int Count=0;
	/**
	 * Next free slot in the parallel arrays, carried across pages so each page appends after the
	 * previous one.
	 */
	private int id_array=0;
	private String Token;
	
	@Override
	public View onCreateView(final LayoutInflater Inflater, final ViewGroup Container, final Bundle savedInstanceState)  {
		view = Inflater.inflate(R.layout.activity_view_data_requests, Container, false);
		list = (ListView) view.findViewById(R.id.ListRequests);
		data_list=new ArrayList<String>();
		// Read once here and reused by every following page request.
		Token=Teriac.Get_Token(Activity);
		if(Teriac.haveNetworkConnection(Activity))
		{
			i=1;
			new Get_Data().execute(Teriac.IP_address+"/ViewDataRequests/"+Token+","+View_data.id_name+","+i);
		}						
		else
		{
			Teriac.AlertDialog(Activity,"No Internet connection");		    	
		}	

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	           @Override
	           public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
	        	   try
	        	   {
	        		   // Pins the screen to its current orientation while the popup is open; the
	        		   // close button and the catch below release it back to the user setting.
	        		   if(Teriac.screen_rotation)
	        		   {
	 					  if(Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	 						 Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	 					  }
	 					  else
	 						 Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	 					} 
	        		   LayoutInflater layoutInflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		   				View layout = layoutInflater.inflate(R.layout.popup_message_requests, (ViewGroup) view.findViewById(R.id.popup_element));  
		   					
		   				// Popup sized to 85% of the display width and 75% of its height (a
		   				// 720x1280 display gives 612x960) and created focusable.
		   				pwindo = new PopupWindow(layout, (int)(Activity.getWindowManager().getDefaultDisplay().getWidth()*0.85f), (int)(Activity.getWindowManager().getDefaultDisplay().getHeight()*0.75f),true);
		   				pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
		   				
		   				btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
		   				btnClosePopup.setOnClickListener(new View.OnClickListener() {
		   	                @Override
		   	                public void onClick(View v) {
		   	                	if(Teriac.screen_rotation)
		   	                		Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);    	                    	
		   	                	pwindo.dismiss();    	                    	
		   	                }
		   	            });
		   				textThirdParty =(TextView) layout.findViewById(R.id.textThirdParty);
		   				textRequest =(TextView) layout.findViewById(R.id.textRequest);
		   				textExpectedDeliveryDate =(TextView) layout.findViewById(R.id.textExpectedDeliveryDate);
		   				textRequestDate =(TextView) layout.findViewById(R.id.textRequestDate);
		   				checkDelivered =(CheckBox) layout.findViewById(R.id.checkDelivered);
		   				textDeliveryDate=(TextView) layout.findViewById(R.id.textDeliveryDate);
		   					
		   				// The row id indexes all the parallel arrays; if a row is tapped before
		   				// they are filled, the exception goes to the catch below.
		   				textThirdParty.setText(ThirdParty[(int) id]);
		   				textRequest.setText(Request[(int) id]);
		   				textExpectedDeliveryDate.setText(ExpectedDeliveryDate[(int) id]);
		   				textRequestDate.setText(RequestDate[(int) id]);
		   				checkDelivered.setChecked(IsDelivered[(int) id]);
		   				textDeliveryDate.setText(DeliveryDate[(int) id]);    
	   				
	        	   }
	        	   catch(Exception e)
	        	   {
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
		@Override
		protected void onPreExecute() {
				// Only the first page opens the dialog; later pages reuse the one still showing.
				if(i==1)
				{
					if (!View_data.pDialog.isShowing())
						View_data.pDialog.show();
				}
		}		
		@Override
		protected String doInBackground(String... f_url) {
			try
			{	
		   		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		   		HttpGet httpget = new HttpGet(f_url[0]);
		   		HttpResponse response = httpclient.execute(httpget);
		   		HttpEntity httpEntity = response.getEntity();		   		
		   		// getContentLength returns -1 for an unknown length, so only a body declared empty
		   		// is skipped, which leaves emp null.
		   		if( httpEntity.getContentLength() != 0)
		   		{		   			
			   		Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
			   		StringBuilder json = new StringBuilder();
			   		char[] buf = new char[1024];
			   		int count;
			   		while((count = employeeReader.read(buf)) != -1)
			   			json.append(buf, 0, count);
			   		employeeReader.close();
			   		emp = new JSONObject(json.toString());			    		

		   		}
			}
			catch (IOException e) {
				// onPostExecute treats a non-null result as a network error; any other failure
				// returns null and leaves emp as it was, null if the body never parsed.
				return "network";
			}
			catch (Exception e) {
			}	
			return null;
		}		
		@Override
		protected void onPostExecute(String file_url) {
			if(file_url!=null)
			{
				try
				{
					View_data.pDialog.dismiss();
				}
				catch(Exception e)
				{
				}
				Teriac.AlertDialog(Activity,"Network error");
				return;
			}
			try
			{
				// With emp null this throws and ends in the logout branch, as does a missing key
				// or a malformed entry.
				ee=emp.getJSONArray("ViewDataRequestsResult");	
				if(ee.length()>0)
				{
					if(i==1)//first request
					{
						data_list=new ArrayList<String>();
						id_array=0;
						Count=0;
						// Only the first entry of the first page carries the total. For example,
						// Count 25 with pages of 10 gives id_array 10, then 20, then 25, so pages
						// 2 and 3 are requested before the dialog is dismissed.
						Count=ee.getJSONObject(0).getInt("Count");
						ThirdParty=new String[Count];
						Request=new String[Count];
						ExpectedDeliveryDate=new String[Count];
						RequestDate=new String[Count];
						IsDelivered=new boolean[Count];
						DeliveryDate=new String[Count];
					}
					// This loop's i shadows the page counter; the i++ below acts on the field.
					for(int i=0;i<ee.length();i++)
					{
						JSONObject object = ee.getJSONObject(i);
						data_list.add(object.getString("ThirdParty")+"IsDelivered:"+object.getBoolean("IsDelivered")+"ExpectedDeliveryDate:"+object.getString("ExpectedDeliveryDate"));
						ThirdParty[id_array]=object.getString("ThirdParty");
						Request[id_array]=object.getString("Request");
						ExpectedDeliveryDate[id_array]=object.getString("ExpectedDeliveryDate");
						RequestDate[id_array]=object.getString("RequestDate");
						IsDelivered[id_array]=object.getBoolean("IsDelivered");
						DeliveryDate[id_array]=object.getString("DeliveryDate");
						id_array++;
					}
					// The adapter is rebuilt after each page, so the list grows as pages arrive.
					listAdapter = new ListAdapterRequests(Ctx, data_list); 
					list.setAdapter(listAdapter);
					if(id_array!=Count)
					{	
						i++;						
						new Get_Data().execute(Teriac.IP_address+"/ViewDataRequests/"+Token+","+View_data.id_name+","+i);
						
					}
					else
					{
					   try
					   {
						   View_data.pDialog.dismiss();
					   }
					   catch(Exception e)
					   {
					   } 
					}
				}
				else
				{
					// An empty first page means there are no requests and switches the profile
					// area to the NoData screen; an empty later page just ends the paging.
					if(i==1)
					{
						TabProfile.ShowScreenDataProfile(new NoData());
					}
					try
					{
						View_data.pDialog.dismiss();	
					}
					catch(Exception e)
					{
					} 						
				}							
			}
			catch (Exception e) {	
						try
						{
					    	View_data.pDialog.dismiss();
					   	}
						catch(Exception exception)
						{
						}

				// Any parsing failure closes the dialog and then logs the user out.
				Teriac.logout(Activity);
			}
		}
	}
}
