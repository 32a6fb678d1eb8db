/*
 * Shows a patient's medication list, loaded page by page from the server, and opens a popup with
 * the full details of a tapped row. onCreateView starts one Get_Data task for page 1. Each task's
 * onPostExecute parses its page and, while fewer rows than the server's reported total have
 * arrived, starts the task for the next page, so pages load one after another. The tasks and the
 * click listener share the page counter, the write index, the total and eleven parallel detail
 * arrays. The shared progress dialog in View_data is shown for page 1 and dismissed once the total
 * is reached, a page is empty or loading fails.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataMedications extends Fragment {

	View view;
	/**
	 * Stays 0 until onCreateView sets it to 1 before the first request; each chained request
	 * raises it by one, and the value 1 is what makes a task show the dialog and reset the arrays.
	 */
	int pageNumber = 0;
	private String Token;
	private ImageButton btnClosePopup;
	private TextView textMedication;
	private TextView textDose;
	private TextView textQuantity;
	private TextView textQuantity_Form;
	private TextView textFrequency;
	private TextView textFrequency_Per;
	private TextView textRoute;
	private TextView textIndication;
	private TextView textPrescribed_By;
	private TextView textPrescription_Date;
	private TextView textPeriod;
	/**
	 * Captured from TabProfile's static fields when the fragment object is constructed, not when
	 * its view is created.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private ListView list;
	private ListAdapterMedications listAdapter;
	private PopupWindow pwindo;
	/**
	 * Count is the total number of medications the server reports; id_array is the next slot to
	 * fill across all pages, and paging stops when the two are equal.
	 */
	private int Count = 0;
	private int id_array = 0;
	/**
	 * Medication names shown in the list, in the same order as the detail arrays, so row i of the
	 * list matches index i of every array.
	 */
	private ArrayList<String> data_list;
	/**
	 * Eleven parallel arrays, each sized to Count on page 1. A field skipped by one of the checks
	 * in onPostExecute stays null at that index.
	 */
	private String[] Medication;
	private String[] Dose;
	private String[] Quantity;
	private String[] Quantity_Form;
	private String[] Frequency;
	private String[] Frequency_Per;
	private String[] Route;
	private String[] Indication;
	private String[] Prescribed_By;
	private String[] Prescription_Date;
	private String[] Period;

	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_view_data_medications, Container,false);
		list = ((ListView) view.findViewById(R.id.ListMedications));
		data_list = new ArrayList();
		Token = Teriac.Get_Token(Activity);
		if (Teriac.haveNetworkConnection(Activity)) {
			pageNumber = 1;
			// Request URL has the form base/ViewDataMedications/token,patientId,page; later pages
			// reuse it with a higher page number.
			new Get_Data().execute(Teriac.IP_address+"/ViewDataMedications/"+Token+","+View_data.id_name+","+pageNumber);
		}else{
			Teriac.AlertDialog(Activity, "No Internet connection");
		}		
		
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	try {						
						// Locks the screen to its current orientation while the popup is open.
						// Closing the popup, or any failure in this handler, switches back to
						// SCREEN_ORIENTATION_USER.
						if (Teriac.screen_rotation==true){
							int orientation = Ctx.getResources().getConfiguration().orientation;
							if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
								Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);				        
							} else {    	
								Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
							}
						}				
			        	LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Ctx.LAYOUT_INFLATER_SERVICE);
						View layout = inflater.inflate(R.layout.popup_message_medications, (ViewGroup)ViewDataMedications.this.view.findViewById(R.id.popup_element));
						// Popup is 90% of the display width and 75% of its height; the final true
						// makes it focusable.
						pwindo = new PopupWindow(layout, (int)(Activity.getWindowManager().getDefaultDisplay().getWidth()*0.9f), (int)(Activity.getWindowManager().getDefaultDisplay().getHeight()*0.75f),true);
						pwindo.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);	
						final Button btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
						btnClosePopup.setOnClickListener(new View.OnClickListener() {
							@Override				
							public void onClick(View v) {
								if (Teriac.screen_rotation==true){
									Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);	
								}
								pwindo.dismiss();
								}	
							});	
							
						textMedication = (TextView) layout.findViewById(R.id.textMedication);
						textDose = (TextView) layout.findViewById(R.id.textDose);
						textQuantity = (TextView) layout.findViewById(R.id.textQuantity);
						textQuantity_Form = (TextView) layout.findViewById(R.id.textQuantityForm);
						textFrequency = (TextView) layout.findViewById(R.id.textFrequency);
						textFrequency_Per = (TextView) layout.findViewById(R.id.textFrequencyPer);
						textRoute = (TextView) layout.findViewById(R.id.textRoute);
						textIndication = (TextView) layout.findViewById(R.id.textIndication);
						textPrescribed_By = (TextView) layout.findViewById(R.id.textPrescribedBy);
						textPrescription_Date = (TextView) layout.findViewById(R.id.textPrescriptionDate);
						textPeriod = (TextView) layout.findViewById(R.id.textPeriod);
							
							
						// The row id given by the list is used directly as the index into the
						// detail arrays. If the arrays are not filled yet or the index is out of
						// range, the exception lands in the catch, which only restores orientation
						// while the popup stays open.
						textMedication.setText(Medication[(int)id]);
						textDose.setText(Dose[(int)id]);
						textQuantity.setText(Quantity[(int)id]);
						textQuantity_Form.setText(Quantity_Form[(int)id]);
						textFrequency.setText(Frequency[(int)id]);
						textFrequency_Per.setText(Frequency_Per[(int)id]);
						textRoute.setText(Route[(int)id]);
						textIndication.setText(Indication[(int)id]);
						textPrescribed_By.setText(Prescribed_By[(int)id]);
						textPrescription_Date.setText(Prescription_Date[(int)id]);
						textPeriod.setText(Period[(int)id]);
					} catch (Exception e) {
						if (Teriac.screen_rotation==true){
							Activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_USER);	
						}
					}
	        }
	    });			

		return view;
	}
	

	/**
	 * Fetches one page; onPostExecute may start the next page's task, which forms the paging loop.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
        
		private JSONArray ee;
		private JSONObject emp;
		/**
		 * Set on the background thread by any exception and read in onPostExecute on the UI
		 * thread; the String result is not used.
		 */
		private boolean failed = false;
        
		@Override
        protected void onPreExecute() {
			// Only the first page shows the dialog, so chained page requests leave the existing
			// one in place.
			if (pageNumber == 1){
				if (!View_data.pDialog.isShowing())
					View_data.pDialog.show();
			}
        }
		
		@Override
        protected String doInBackground(String... f_url){ 
			try {
		        DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
			    HttpGet httpget = new HttpGet(f_url[0]);
			    HttpResponse response = httpsclient.execute(httpget);
			    HttpEntity entity = response.getEntity();
			    // A zero length skips parsing and leaves emp null, so onPostExecute throws and
			    // takes its logout branch. An unknown length (-1) is still read.
			    if (entity.getContentLength() !=0){
				    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					// Lines are joined with no separator, which is enough for JSON.
					while(read != null) {
						sb.append(read);
						read =br.readLine();
					}
					emp = new JSONObject(sb.toString());
				}
				return null;
			} catch (Exception e) {
				failed = true;
			}
			return null;
		}		
				
		
		protected void onPostExecute(String file_url) {
			if (failed) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception m) {
				}
				Teriac.AlertDialog(Activity, "Unable to load medications");
				return;
			}
			try {
				ee = emp.getJSONArray("ViewDataMedicationsResult");
				// A non-empty page either starts the list (page 1) or extends it; an empty page
				// goes to the else branch.
				if (ee.length()>0){
					if (pageNumber==1){
						data_list = new ArrayList();
						id_array =0;
						Count = 0;
						// Total is read only from the first record of page 1. Example: Count 25
						// with 10 rows per page fills indexes 0–9, 10–19 and 20–24 over three
						// requests, then stops.
						Count = ee.getJSONObject(0).getInt("Count");
						Medication = new String[Count];
						Dose = new String[Count];
						Quantity = new String[Count];
						Quantity_Form = new String[Count];
						Frequency = new String[Count];
						Frequency_Per = new String[Count];
						Route = new String[Count];
						Indication = new String[Count];
						Prescribed_By = new String[Count];
						Prescription_Date = new String[Count];
						Period = new String[Count];
					}
					// Rows are written at id_array, which continues across pages. A page that
					// holds more rows than slots remain throws ArrayIndexOutOfBoundsException and
					// reaches the logout branch.
					for(int i=0; i < ee.length(); i++){
						JSONObject e = ee.getJSONObject(i);
						data_list.add(e.getString("Medication"));
						Medication[id_array] =  e.getString("Medication");
						if (e.getString("Dose") !="null")
							Dose[id_array] = e.getString("Dose");
						if (e.getString("Quantity") !="null")
							Quantity[id_array] = e.getString("Quantity");
						if (e.getString("Quantity_Form") !="null")
							Quantity_Form[id_array] = e.getString("Quantity_Form");
						// Frequency and Prescription_Date are skipped on an empty string,
						// Frequency_Per and Route are always stored, and the other fields go
						// through the "null" checks.
						if (!e.getString("Frequency").equalsIgnoreCase(""))
							Frequency[id_array] = e.getString("Frequency");
						Frequency_Per[id_array] = e.getString("Frequency_Per");
						Route[id_array] = e.getString("Route");
						if (e.getString("Indication") !="null")
							Indication[id_array] = e.getString("Indication");
						if (e.getString("Prescribed_By") !="null")
							Prescribed_By[id_array] = e.getString("Prescribed_By");
						if (!e.getString("Prescription_Date").equalsIgnoreCase(""))
							Prescription_Date[id_array] = e.getString("Prescription_Date");
						if (e.getString("Period") !="null")
							Period[id_array] = e.getString("Period");
						id_array++;
						
					}
					// A new adapter over the whole data_list is set after each page, so the list
					// shows every row loaded so far.
					listAdapter = new ListAdapterMedications(Ctx, data_list);
					list.setAdapter(listAdapter);
					// Example: after the second of three pages id_array is 20 and Count is 25, so
					// page 3 is requested; after it id_array equals Count and the dialog is
					// closed.
					if (id_array != Count){
						pageNumber++;
						new Get_Data().execute(Teriac.IP_address+"/ViewDataMedications/"+Token+","+View_data.id_name+","+pageNumber);
					}else{
						try {
							View_data.pDialog.dismiss();
						} catch (Exception e) {
						}
					}
				}else{
					// The no-data screen appears only when the first page is empty; an empty later
					// page just ends loading with the rows already shown.
					if (pageNumber == 1)
						TabProfile.ShowScreenDataProfile(new NoData());
					try {
						View_data.pDialog.dismiss();
					} catch (Exception e) {
					}
				}
			}catch(Exception e){
				// Any JSON error, missing key, or null emp ends here: the dialog is dismissed and
				// Teriac.logout is called.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception m) {
				}
				Teriac.logout(Activity);
			}
		}
	}	

}
