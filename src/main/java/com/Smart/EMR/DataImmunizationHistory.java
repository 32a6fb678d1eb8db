/*
 * Shows a patient's immunization history as a list whose rows open a detail popup. onCreate starts
 * Get_Data for page 1 of the ViewDataImmunizationHistory endpoint, and each finished page adds to
 * the shared data_list and the parallel per-field arrays. Get_Data then starts itself for the next
 * page until Count rows are stored. The field i holds the page number, and the arrays are indexed
 * by id_array, so pages must arrive in order. Tapping a row reads the same arrays to fill the
 * popup.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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

@SuppressLint("NewApi")
public class DataImmunizationHistory extends Activity {
	/**
	 * Activity and context are read from TabProfile's static fields when this object is built, so
	 * TabProfile must have set them first; dialogs, logout and inflation go through them rather
	 * than this activity.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	String Token;
	private ListView list;
	/**
	 * Page number sent as the last URL argument; 1 means the first page, which resets the arrays
	 * and shows the progress dialog.
	 */
	int i = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		(DataImmunizationHistory.this).setContentView(R.layout.activity_data_immunization_history);
		if(!Teriac.screen_rotation) DataImmunizationHistory.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		   
	    list = (ListView)DataImmunizationHistory.this.findViewById(R.id.ListImmunizationHistory);
	    data_list = new ArrayList<String>();
		Token = Teriac.Get_Token(Activity);
		 if (Teriac.haveNetworkConnection(Activity)) {
			 // Paging starts at 1 because onPreExecute and onPostExecute treat i==1 as the first
			 // request.
			 i=1;
			 new Get_Data().execute(Teriac.IP_address + "/ViewDataImmunizationHistory/" + Token +","+View_data.id_name+","+i );
		 } else {
			 Teriac.AlertDialog(Activity,"No Internet connection");
		 }
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				try{    
				// While the popup is open, orientation is locked to the current sensor landscape
				// or portrait so a rotation does not recreate the activity under it; closing the
				// popup or any exception restores USER orientation.
				if(Teriac.screen_rotation)
				{
					
					  if (Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				      } 
					  else {
						  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						  
					  }
					
					
				}
				   LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				   View layout = inflater.inflate(R.layout.popup_message_immunization_history,
				                       (ViewGroup) findViewById(R.id.popup_element));
				    // The popup is sized from the display: on a 1080x1920 screen it is
				    // (int)(1080*0.95)=1026 wide and (int)(1920*0.85)=1632 high, and it is
				    // focusable.
				    final PopupWindow pwindo = new PopupWindow(layout, (int)(DataImmunizationHistory.this.getWindowManager().getDefaultDisplay().getWidth()*0.95f), (int)(DataImmunizationHistory.this.getWindowManager().getDefaultDisplay().getHeight()*0.85f), true);
				    pwindo.showAtLocation(layout, Gravity.CENTER_VERTICAL, 0, 0);
				    Button btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
				    btnClosePopup.setOnClickListener(new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	
				        	if(Teriac.screen_rotation)DataImmunizationHistory.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				        	pwindo.dismiss();
				        }
				   });
					 TextView VaccineName;
					 TextView VaccineType;
					 TextView Dose;
					 TextView DateAdministered;
					 TextView AgeAdministered;
					 TextView LotNumber;
					 TextView Physician;
				    
					VaccineName= (TextView)layout.findViewById(R.id.textVaccineName);
					// The adapter item id is used as the index into each parallel array, so it
					// must match the order rows were appended in onPostExecute.
					VaccineName.setText(VaccineName_array[(int)id]);
					VaccineType= (TextView)layout.findViewById(R.id.textVaccineType);
					VaccineType.setText(VaccineType_array[(int)id]);
					Dose= (TextView)layout.findViewById(R.id.textDose);
					Dose.setText(Dose_array[(int)id]);
					DateAdministered= (TextView)layout.findViewById(R.id.textDateAdministered);
					DateAdministered.setText(DateAdministered_array[(int)id]);
					AgeAdministered= (TextView)layout.findViewById(R.id.textAgeAdministered);
					AgeAdministered.setText(AgeAdministered_array[(int)id]);
					LotNumber= (TextView)layout.findViewById(R.id.textLotNumber);
					LotNumber.setText(LotNumber_array[(int)id]);
					Physician= (TextView)layout.findViewById(R.id.textPhysician);
					Physician.setText(Physician_array[(int)id]);
					
				    
				    
				    
				}catch(Exception ex)
				{
					if(Teriac.screen_rotation)DataImmunizationHistory.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so back never finishes this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
            return true; 
		}
		return super.onKeyDown(keyCode, event);
	}
	class
	Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		
		@Override
		protected void onPreExecute() {
			// The shared progress dialog is shown only for the first page; later pages reuse the
			// one already showing.
			if(i==1)
			{
				if (!View_data.pDialog.isShowing()) {
					View_data.pDialog.show();
				}
			}
		}
		/**
		 * Reads the whole body as one string, dropping line breaks, and parses it into emp; any
		 * network or parse exception is swallowed and leaves emp null, which onPostExecute reports
		 * as a load failure.
		 */
		protected String doInBackground(String... f_url) {
			try {
				final DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					emp = new JSONObject(sb.toString());
				}
			} catch (Exception e) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			if (emp == null) {
				try{
					View_data.pDialog.dismiss();
						}catch(Exception ex){}
				if(Teriac.screen_rotation)DataImmunizationHistory.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				Teriac.AlertDialog(Activity,"Unable to load data");
				return;
			}
			try {
				ee = emp.getJSONArray("ViewDataImmunizationHistoryResult");
				if (ee.length() > 0) {
					
					// On the first page the server's Count (taken from the first element) sizes
					// all seven arrays, and id_array restarts at 0 so later pages append after
					// earlier ones.
					if(i==1)
					{
						 data_list = new ArrayList<String>();
						 id_array=0;
						 Count=0;
						 Count= ee.getJSONObject(0).getInt("Count");
						 VaccineName_array = new String[Count] ;
						 VaccineType_array = new String[Count] ;
						 Dose_array = new String[Count] ;
						 DateAdministered_array = new String[Count] ;
						 AgeAdministered_array = new String[Count] ;
						 LotNumber_array = new String[Count] ;
						 Physician_array = new String[Count] ;
						 
					}
					// This loop counter is local; the page field i used below is untouched by it.
					for (int i = 0; i < ee.length(); i++) {
						JSONObject e = ee.getJSONObject(i);
						// Each list row is the date followed directly by "VaccineName:" and the
						// name, with no separator before the label.
						data_list.add(e.getString("DateAdministered")+"VaccineName:"+e.getString("VaccineName"));
						VaccineName_array[id_array]=e.getString("VaccineName");
						VaccineType_array[id_array]=e.getString("VaccineType");
						Dose_array[id_array]=e.getString("Dose");
						DateAdministered_array[id_array]=e.getString("DateAdministered");
						AgeAdministered_array[id_array]=e.getString("AgeAdministered");
						LotNumber_array[id_array]=e.getString("LotNumber");
						Physician_array[id_array]=e.getString("Physician");
						id_array++;
					}
					// The adapter is rebuilt after every page, so the list grows as pages arrive.
					listAdapter = new ListAdapterImmunizationHistory(Ctx, data_list);	
					list.setAdapter(listAdapter);
					
					// More pages are fetched until the rows stored equal Count, e.g. Count 25 with
					// 10 rows per page requests pages 2 and 3 and stops at id_array 25; the dialog
					// is dismissed only then.
					if( id_array!=Count)
					{
						i++;
						 new Get_Data().execute(Teriac.IP_address + "/ViewDataImmunizationHistory/" + Token +","+View_data.id_name+","+i );
					    
					}
					else{
						try{
							View_data.pDialog.dismiss();
								}catch(Exception ex){}
					}
					
					
				} else {
					// An empty first page swaps in the no-data layout; an empty later page just
					// ends paging.
					if(i==1)
					{
						DataImmunizationHistory.this.setContentView(R.layout.activity_no_data);	
					}
					
					try{
					View_data.pDialog.dismiss();
						}catch(Exception ex){}
				}
			}catch(Exception ex)
			{
				try{
					View_data.pDialog.dismiss();
						}catch(Exception ex2){}
				if(Teriac.screen_rotation)DataImmunizationHistory.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				
				// A missing result array or field, or an index past Count, lands here and logs the
				// user out.
				Teriac.logout(Activity);
			}

		}
	}
	private ArrayList<String> data_list;
	private ListAdapterImmunizationHistory listAdapter;
	private int Count = 0;
	private int id_array = 0;
	String[] VaccineName_array;
	String[] VaccineType_array;
	String[] Dose_array;
	String[] DateAdministered_array;
	String[] AgeAdministered_array;
	String[] LotNumber_array;
	String[] Physician_array;
}
