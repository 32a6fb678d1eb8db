/*
 * Shows one echocardiogram report for a patient, reached through three chained network steps. On
 * creation it fetches the report dates; picking a date fetches that date's reading times; picking
 * a time fetches the report and fills twelve text views. Each step is an AsyncTask that sends an
 * HTTPS GET to a URL built from the server address, a session token and a patient id, then parses
 * the body as a JSON object in the background and updates the spinners or views on the UI thread.
 * All three tasks share the View_data progress dialog. On success, only Get_Data and the
 * empty-result branches close it. Any failure to read the expected JSON closes it and logs the
 * user out.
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
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.Spinner;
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

public class ViewDataEchoCardiogramReports extends Fragment{
    /**
     * Both values are copied from TabProfile's static fields when the fragment object is
     * constructed, so TabProfile must set them before this fragment is created.
     */
    final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
    View view;

    private String Token;
    private Spinner spinner_list_ReadingDate,spinner_list_ReadingTime;
	private DropDownListAdapter dataAdapterDate,dataAdapterTime;
	/**
	 * list_ReadingTime holds the labels shown in the time spinner, and list_ReadingTimeHH holds
	 * the request value at the same index; Get_Data_Time always adds to both together so the
	 * indexes stay aligned.
	 */
	private ArrayList<String> list_ReadingDate,list_ReadingTime, list_ReadingTimeHH;
	private TextView LV_S_F,PPD,LVEDD,LVESD,IVS,PLVW,AorticRoot,LA,RV,
	DMModeFindings,DopplerFindings,Conclusion;

    @Override
	public View onCreateView(LayoutInflater Inflater,ViewGroup Container,Bundle savedInstanceState) {
		view=Inflater.inflate(R.layout.activity_view_data_echocardiogram_reports,Container, false);

        Token=Teriac.Get_Token(Activity);

        spinner_list_ReadingDate= (Spinner) view.findViewById(R.id.drop_down_list_date);
		// Both spinners stay hidden until their task receives at least one entry.
		spinner_list_ReadingDate.setVisibility(View.GONE);
		list_ReadingDate = new ArrayList<String>();

		spinner_list_ReadingTime= (Spinner) view.findViewById(R.id.drop_down_list_time);
		spinner_list_ReadingTime.setVisibility(View.GONE);
		list_ReadingTime = new ArrayList<String>();
		list_ReadingTimeHH=new ArrayList<String>();

		PPD=(TextView)   view.findViewById(R.id.TextView_PPD);
		LVEDD=(TextView)   view.findViewById(R.id.TextView_LVEDD);
		LVESD=(TextView)   view.findViewById(R.id.TextView_LVESD);
		LV_S_F=(TextView)   view.findViewById(R.id.TextView_LV_S_F);
		IVS=(TextView)   view.findViewById(R.id.TextView_IVSd);
		PLVW=(TextView)   view.findViewById(R.id.TextView_PLVW);
		AorticRoot=(TextView)   view.findViewById(R.id.TextView_AorticRoot);
		LA=(TextView)   view.findViewById(R.id.TextView_LA);
		RV=(TextView)   view.findViewById(R.id.TextView_RV);
		DMModeFindings=(TextView)   view.findViewById(R.id.TextView_DMMode_Findings);
		DopplerFindings=(TextView)   view.findViewById(R.id.TextView_Doppler_Findings);
		Conclusion=(TextView)   view.findViewById(R.id.TextView_Conclusion);

		ScrollView ScrollView=(ScrollView) view.findViewById(R.id.ScrollView_data_EchoCardiogram_Reports);
		// The report area stays hidden until Get_Data has a response to show.
		ScrollView.setVisibility(View.GONE);

		if (Teriac.haveNetworkConnection(Activity)) {
			// Path arguments are comma-separated after the endpoint name, e.g. token abc and id 7
			// give "/ViewDateEchoCardiogramReports/abc,7" after the server address.
			String getdata=Teriac.IP_address+"/ViewDateEchoCardiogramReports/"+Token+","+View_data.id_name;
			new Get_Data_Date().execute(getdata);
        } else {
			Teriac.AlertDialog(Activity, "No Internet connection");
        }
		spinner_list_ReadingDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

                if (Teriac.haveNetworkConnection(Activity)) {

					String Date=String.valueOf(spinner_list_ReadingDate.getSelectedItem());
					// Spaces in the selected date become hyphens so it fits in the path, e.g. "a b
					// c" becomes "a-b-c".
					String getdata=Teriac.IP_address+"/ViewTimeEchoCardiogramReports/"+Token+","+View_data.id_name+","+Date.replaceAll(" ","-");
					new Get_Data_Time().execute(getdata);
                } else {
					Teriac.AlertDialog(Activity, "No Internet connection");
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

		spinner_list_ReadingTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {

                if (Teriac.haveNetworkConnection(Activity)) {

					String Date=String.valueOf(spinner_list_ReadingDate.getSelectedItem());

					// The item id is used as the index into list_ReadingTimeHH, so it must match
					// the position in list_ReadingTime. Each entry must contain a colon; "09:30"
					// splits into HH "09" and mm "30".
					String HH=list_ReadingTimeHH.get((int) id).substring(0,list_ReadingTimeHH.get((int) id).indexOf( ":" ));
					String mm=list_ReadingTimeHH.get((int) id).substring(list_ReadingTimeHH.get((int) id).indexOf( ":" )+1);

					String getdata=Teriac.IP_address+"/ViewDataEchoCardiogramReports/"+Token+","+View_data.id_name+","+Date.replace(" ","-")+","+HH+","+mm;;
					new Get_Data().execute(getdata);
                } else {
					Teriac.AlertDialog(Activity, "No Internet connection");
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		
		return view;
	}


    /**
     * Fetches the report for the chosen date and time, shows its fields, and closes the progress
     * dialog.
     */
    class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp = null;
		private JSONArray ee = null;
		@Override
		protected void onPreExecute() {
            if(!View_data.pDialog.isShowing()){
			    View_data.pDialog.show();
            }
		}

		@Override
		protected String doInBackground(String... f_url) {
			// getting JSON from url
			try {
				DefaultHttpClient httpClient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpClient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, so only an explicit
				// zero-length body skips parsing, which leaves emp null.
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

		@Override
		protected void onPostExecute(String file_url) {
			try {
				ee = emp.getJSONArray("ViewDataEchoCardiogramReportsResult");

				// Fields are cleared first so values from a previously viewed time do not remain
				// when the result array is empty.
				LV_S_F.setText("");
				PPD.setText("");
				LVEDD.setText("");
				LVESD.setText("");
				IVS.setText("");
				PLVW.setText("");
				AorticRoot.setText("");
				LA.setText("");
				RV.setText("");
				DMModeFindings.setText("");
				DopplerFindings.setText("");
				Conclusion.setText("");

				ScrollView ScrollView=(ScrollView) view.findViewById(R.id.ScrollView_data_EchoCardiogram_Reports);
				ScrollView.setVisibility(View.VISIBLE);

				// Only the first report in the array is displayed; any further elements are
				// ignored.
				if (ee.length() > 0) {
					JSONObject c = ee.getJSONObject(0);

					PPD.setText(c.getString("PPD"));
					LVEDD.setText(c.getString("LVEDD"));
					LVESD.setText(c.getString("LVESD"));
					LV_S_F.setText(c.getString("LV_S_F"));
					IVS.setText(c.getString("IVS"));
					PLVW.setText(c.getString("PLVW"));
					AorticRoot.setText(c.getString("AorticRoot"));
					LA.setText(c.getString("LA"));
					RV.setText(c.getString("RV"));
					DMModeFindings.setText(c.getString("DMModeFindings"));
					DopplerFindings.setText(c.getString("DopplerFindings"));
					Conclusion.setText(c.getString("Conclusion"));

				}
			} catch (Exception e) {
				// A failing dismiss is ignored so that logout still runs.
				try{
                    View_data.pDialog.dismiss();
                }catch(Exception e1){}
                Teriac.logout(Activity);
				return;
			}
			try{
                View_data.pDialog.dismiss();
            }catch(Exception e){}
		}
	}

	/**
	 * Fetches the report dates that fill the date spinner; when none exist it switches the profile
	 * screen to NoData.
	 */
	class Get_Data_Date extends AsyncTask<String, String, String> {
		private JSONObject emp = null;
		private JSONArray ee = null;
		@Override
		protected void onPreExecute() {
            if(!View_data.pDialog.isShowing()){
                View_data.pDialog.show();
            }
		}

		@Override
		protected String doInBackground(String... f_url) {
			// getting JSON from url
			try {
				DefaultHttpClient httpClient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpClient.execute(httpget);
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
			} catch (Exception e) { }

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				ee = emp.getJSONArray("ViewDateEchoCardiogramReportsResult");

				if (ee.length() > 0) {
					spinner_list_ReadingDate.setVisibility(View.VISIBLE);

					list_ReadingDate.clear();
					String DateAdd=null;
					for(int y=0;y<ee.length();y++){
						JSONObject c = ee.getJSONObject(y);

						String Date=c.getString("FormatDate");

						// DateAdd is set only when y is 0, so only later entries equal to the
						// first date, after trimming, are skipped; A, A, B, B yields A, B, B.
						if(y>0){
							if(!DateAdd.trim().equals(Date.trim())){
								list_ReadingDate.add(Date);
							}
						}else{
							DateAdd=Date;
							list_ReadingDate.add(Date);
						}
					}
					// The progress dialog is left open here because the date listener goes on to
					// start Get_Data_Time.
					dataAdapterDate = new DropDownListAdapter(Ctx, list_ReadingDate);
					spinner_list_ReadingDate.setAdapter(dataAdapterDate);
				}else{
					// With no dates, the report area is hidden and the profile tab shows the
					// NoData screen.
					ScrollView ScrollView=(ScrollView) view.findViewById(R.id.ScrollView_data_EchoCardiogram_Reports);
					ScrollView.setVisibility(View.GONE);
					TabProfile.ShowScreenDataProfile(new NoData());
					
					try{
						View_data.pDialog.dismiss();
					}catch(Exception e){}
				}
			} catch (Exception e) {
				try{
                    View_data.pDialog.dismiss();
                }catch(Exception e1){}
                Teriac.logout(Activity);
			}
		}
	}

	/**
	 * Fetches the reading times for the selected date and refills the time spinner, whose listener
	 * then requests the report.
	 */
	class Get_Data_Time extends AsyncTask<String, String, String> {
		private JSONObject emp = null;
		private JSONArray ee = null;
		@Override
		protected void onPreExecute() {
            if(!View_data.pDialog.isShowing()){
			    View_data.pDialog.show();
            }
		}

		@Override
		protected String doInBackground(String... f_url) {
			// getting JSON from url
			try {
				DefaultHttpClient httpClient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpClient.execute(httpget);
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

		@Override
		protected void onPostExecute(String file_url) {
			try {
				ee = emp.getJSONArray("ViewTimeEchoCardiogramReportsResult");

				// Both lists are cleared even when the result is empty, so the adapter set below
				// replaces any times left from the previously selected date.
				list_ReadingTime.clear();
				list_ReadingTimeHH.clear();
				if (ee.length() > 0) {

					spinner_list_ReadingTime.setVisibility(View.VISIBLE);
					String TimeAdd=null;
					for(int y=0;y<ee.length();y++){
						JSONObject c = ee.getJSONObject(y);

						// TimeHH is the value sent with the report request and compared for
						// duplicates; Timehh is only the label shown in the spinner.
						String timeHH=c.getString("TimeHH");
						String timehh=c.getString("Timehh");

						if(y>0){
							// As with dates, only entries equal to the first TimeHH are skipped,
							// and both lists skip the same entry so their indexes stay aligned.
							if(!TimeAdd.trim().equals(timeHH.trim())){
								list_ReadingTime.add(timehh);
								list_ReadingTimeHH.add(timeHH);
							}
						}else{
							TimeAdd=timeHH;
							list_ReadingTime.add(timehh);
							list_ReadingTimeHH.add(timeHH);
						}
					}

				}else{
					// With no times, no report request follows, so the dialog is closed here
					// instead of by Get_Data.
					try{
						View_data.pDialog.dismiss();
					}catch(Exception e1){}
				}

				// The adapter is rebuilt on every result, including an empty one.
				dataAdapterTime = new DropDownListAdapter(Ctx, list_ReadingTime);

				spinner_list_ReadingTime.setAdapter(dataAdapterTime);

			} catch (Exception e) {
				try{
                    View_data.pDialog.dismiss();
                }catch(Exception e1){}
                Teriac.logout(Activity);
				return;
			}
		}
	}
}
