/*
 * Loads one patient's education and job details from the server and fills the fragment's text
 * views. onCreateView starts Get_Data with the token and View_data.id_name. The task's background
 * step fetches and parses the JSON, and onPostExecute chooses a degree layout or a general level
 * layout from the Educational value. An empty result swaps in the NoData screen, and any fetch or
 * parse failure closes the progress dialog and calls Teriac.logout.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataEducationAndWork extends Fragment{
	
    final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
    View view;

    private TextView JobTitle,Organization,College,Title,Educational,Field,level;

    @Override
	public View onCreateView(LayoutInflater Inflater,ViewGroup Container,Bundle savedInstanceState) {
		view=Inflater.inflate(R.layout.activity_view_data_education_and_work,Container, false);

		JobTitle=(TextView)   view.findViewById(R.id.JobTitle);
		Organization=(TextView)   view.findViewById(R.id.Organization);
		Title=(TextView)   view.findViewById(R.id.Title);
		Educational=(TextView)   view.findViewById(R.id.Educational);
		Field=(TextView)   view.findViewById(R.id.Field);
		College=(TextView)   view.findViewById(R.id.College);
		level=(TextView)   view.findViewById(R.id.Level);
		
		// Without a connection, only an alert is shown and the fields stay as inflated.
		if (Teriac.haveNetworkConnection(Activity)) {
            String Token=Teriac.Get_Token(Activity);
			String getdata=Teriac.IP_address+"/ViewDataEducationAndWork/"+Token+","+View_data.id_name;
			new Get_Data().execute(getdata);
        } else {
			Teriac.AlertDialog(Activity, "No Internet connection");
        }
		
		return view;
	}


	class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp = null;
		private JSONArray ee = null;
		@Override
		protected void onPreExecute() {
            // The progress dialog lives in View_data and is used by the other data screens, so it
            // is shown only if it is not already open.
            if(!View_data.pDialog.isShowing()){
			    View_data.pDialog.show();
            }
		}

		@Override
		protected String doInBackground(String... f_url) {
			// getting JSON from url
			try {
				// Failures are swallowed and leave emp null, which makes onPostExecute throw and
				// take the logout path.
				DefaultHttpClient httpClient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpClient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// A length of -1 (unknown) is still read; only an exact zero skips parsing.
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
				ee = emp.getJSONArray("ViewDataEducationAndWorkResult");
				if (ee.length() > 0) {
					JSONObject c = ee.getJSONObject(0);
					
					JobTitle.setText(c.getString("JobTitle"));
					Organization.setText(c.getString("Organization"));

					// Only the exact strings Doctorate, Masters and Bachelor count as degrees. Any
					// other value, including one that differs only in case, uses the level layout.
					if(c.getString("Educational").equals("Doctorate") ||
						c.getString("Educational").equals("Masters") ||
						c.getString("Educational").equals("Bachelor") ){

						Title.setText("Degrees Attained: ");
						Educational.setText(c.getString("Educational"));
						Field.setText(c.getString("Field"));
						College.setText(c.getString("College"));

						LinearLayout LinearLayoutField=(LinearLayout) view.findViewById(R.id.LinearLayoutField);
						LinearLayoutField.setVisibility(View.VISIBLE);

						LinearLayout LinearLayoutCollege=(LinearLayout) view.findViewById(R.id.LinearLayoutCollege);
						LinearLayoutCollege.setVisibility(View.VISIBLE);

					}else{
						Title.setText("Highest education level attained: ");
						Educational.setText(c.getString("Educational")+" ");
						// In the level layout, the Field value goes into the level view instead of
						// the field row, and that row is hidden along with the college row.
						level.setText(c.getString("Field"));

						LinearLayout layoutTexttileView=(LinearLayout) view.findViewById(R.id.LinearLayoutTitle);
						layoutTexttileView.setOrientation(LinearLayout.VERTICAL);

						LinearLayout LinearLayoutField=(LinearLayout) view.findViewById(R.id.LinearLayoutField);
						LinearLayoutField.setVisibility(View.GONE);

						LinearLayout LinearLayoutCollege=(LinearLayout) view.findViewById(R.id.LinearLayoutCollege);
						LinearLayoutCollege.setVisibility(View.GONE);
					}
				}else{
					LinearLayout LinearLayout_view_data_education_and_work=(LinearLayout) view.findViewById(R.id.LinearLayout_view_data_education_and_work);
					// INVISIBLE hides the layout but keeps its space, before NoData is shown in
					// its place.
					LinearLayout_view_data_education_and_work.setVisibility(View.INVISIBLE);

					TabProfile.ShowScreenDataProfile(new NoData());
				}
			} catch (Exception e) {
				// Dismiss is wrapped so that a problem there can't block the logout.
				try{
                    View_data.pDialog.dismiss();
                }catch(Exception e1){}
                Teriac.logout(Activity);
				return;
			}
			// This is reached on both the filled and the empty path, so the dialog closes whenever
			// the array was read.
			try{
                View_data.pDialog.dismiss();
            }catch(Exception e){}
		}
	}
}
