/*
 * Shows and adds the history-of-present-illness text for the patient visit picked in the visits
 * list, using the index Teriac.View_data_ListViewVisits_IdItemOnClick into the
 * ViewDataPatientVisits lists. onCreateView loads the text with Get_Data and decides whether the
 * add button is shown. The add button opens Popup_EditText, and onActivityResult posts the
 * returned text through AddPVHistoryOfPresentIllness, which reloads with Get_Data when the server
 * returns a non-empty result. Both tasks share the View_data.pDialog progress dialog and the
 * PatientVisitID field. A failed request shows an alert, while a response that cannot be read logs
 * the user out.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataPatientVisitsHistoryOfPresentIllness extends Fragment {

	View view;

	TextView textHistoryOfPresentIllness;
	LinearLayout LinearLayout_Buttons_Add;
	ImageButton btn_add;

	String PatientVisitID;

	/**
	 * Set by the field initializer when the fragment is constructed, so it holds whatever
	 * TabVisits.activity referred to at that moment.
	 */
	final Activity Activity = TabVisits.activity;

	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,
			Bundle savedInstanceState) {
		
		view = Inflater.inflate(R.layout.activity_data_patient_visits_history_of_present_illness, Container, false);

		textHistoryOfPresentIllness = (TextView) view
				.findViewById(R.id.textHistoryOfPresentIllness);
		LinearLayout_Buttons_Add = (LinearLayout) view
				.findViewById(R.id.LinearLayout_Buttons_Add);

		btn_add = (ImageButton) view.findViewById(R.id.btn_add);

		// The same clicked index is used later for Outcome, DoctorID and the
		// HistoryOfPresentIllness cache, so these lists must stay aligned by position.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID
				.get(Teriac.View_data_ListViewVisits_IdItemOnClick);

		// The GET URL puts the token and visit id after the path, separated by a comma; for
		// example, token "abc" and visit "42" end the URL with "/abc,42".
		if (Teriac.haveNetworkConnection(Activity))
			new Get_Data()
					.execute(Teriac.IP_address
							+ "/ViewDataPatientVisitsHistoryOfPresentIllness/"
							+ Teriac.Get_Token(Activity) + "," + PatientVisitID);
		else
			Teriac.AlertDialog(Activity, "No Internet connection");

		btn_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(Activity, Popup_EditText.class);
				i.putExtra("Text", "");
				i.putExtra("Edit", true);
				// Request code 1 is the only code onActivityResult acts on.
				startActivityForResult(i, 1);

			}
		});

		// Admins always see the button. A non-admin loses it if the visit outcome is 1 or 3, or if
		// their visit permission is neither 7 nor 8, or if the visit's doctor is not them. For
		// example, a non-admin with permission 8 viewing their own visit with outcome 2 reaches
		// the final else and sees it.
		if (Teriac.Get_IsAdmin(Activity) == false
				&& (ViewDataPatientVisits.Outcome.get(
						Teriac.View_data_ListViewVisits_IdItemOnClick)
						.intValue() == 1
						|| ViewDataPatientVisits.Outcome.get(
								Teriac.View_data_ListViewVisits_IdItemOnClick)
								.intValue() == 3))
			btn_add.setVisibility(View.GONE);
		else if (Teriac.Get_IsAdmin(Activity) == false
				&& Teriac.Get_PermissionsPatientsVisits(Activity) != 7
				&& Teriac.Get_PermissionsPatientsVisits(Activity) != 8)
			btn_add.setVisibility(View.GONE);
		else if (Teriac.Get_IsAdmin(Activity) == false
				&& !ViewDataPatientVisits.DoctorID
						.get(Teriac.View_data_ListViewVisits_IdItemOnClick)
						.equals(Teriac.Get_UserId(Activity)))
			btn_add.setVisibility(View.GONE);
		else
			btn_add.setVisibility(View.VISIBLE);

		return view;
	}

	/**
	 * Written on the UI thread in onActivityResult and read by
	 * AddPVHistoryOfPresentIllness.doInBackground.
	 */
	String AddHistoryOfPresentIllness;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. A null data intent throws inside this try and is dropped, so
		// no request is sent.
		try {
			if (requestCode == 1) {

				AddHistoryOfPresentIllness = data
						.getStringExtra("Text");

				if (Teriac.haveNetworkConnection(Activity))
					new AddPVHistoryOfPresentIllness()
							.execute(Teriac.IP_address
									+ "/AddPVHistoryOfPresentIllness/"
									+ Teriac.Get_Token(Activity));
				else
					Teriac.AlertDialog(Activity, "No Internet connection");

			}

		} catch (Exception e) {

		}

	}

	/**
	 * Posts the newly entered text for the current visit, then refreshes the view by starting
	 * Get_Data.
	 */
	class AddPVHistoryOfPresentIllness extends
			AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing()) {

				// When Teriac.screen_rotation is on, pins the sensor variant of the current
				// orientation so that turning the device while the dialog shows cannot switch
				// between portrait and landscape.
				if (Teriac.screen_rotation)
					if (Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

				View_data.pDialog.show();
			}
		}

		private JSONObject emp;

		@Override
		protected String doInBackground(String... f_url) {

			try {
				ToolsHttps ToolsHttps = new ToolsHttps();

				DefaultHttpClient httpclient = ToolsHttps.httpsClient();

				HttpPost httpost = new HttpPost(f_url[0]);

				// Builds
				// {"item":{"PatientVisitID":..,"HistoryOfPresentIllness":..,"AddAuditTrail_item":..}}.
				// The text is URL-encoded with the platform default charset, so a space is sent as
				// "+".
				JSONStringer jsonStringer = new JSONStringer()

				.object().key("item")

				.object()

				.key("PatientVisitID").value(PatientVisitID)

				.key("HistoryOfPresentIllness")
						.value(URLEncoder.encode(AddHistoryOfPresentIllness))

						.key("AddAuditTrail_item").value(
								Teriac.AddAuditTrail)

						.endObject()

						.endObject();

				StringEntity se = new StringEntity(jsonStringer.toString());

				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// getContentLength returns -1 when the length is unknown, so only an explicit zero
				// skips parsing. emp then stays null, and onPostExecute's getString throws into
				// the logout branch.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());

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
				// Returning the exception text marks a failure, and null marks success for
				// onPostExecute.
				return e.toString();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception ez) {

				}
				Teriac.AlertDialog(Activity, "Could not reach the server, please try again.");
				return;
			}
			try {
				// A missing key makes getString throw, which leads to logout. A non-empty value
				// triggers a reload, and an empty string shows the support message.
				String AddHistoryOfPresentIllness = emp
						.getString("AddPVHistoryOfPresentIllnessResult");

				if (AddHistoryOfPresentIllness == null) {

					Teriac.logout(Activity);

				} else if (!AddHistoryOfPresentIllness.equals("")) {

					if (Teriac.haveNetworkConnection(Activity))
						new Get_Data()
								.execute(Teriac.IP_address
										+ "/ViewDataPatientVisitsHistoryOfPresentIllness/"
										+ Teriac.Get_Token(Activity) + ","
										+ PatientVisitID);
					else
						Teriac.AlertDialog(Activity, "No Internet connection");

				} else {

					Teriac.AlertDialog(Activity,
							"An error occured during the Add History Of Present Illness Complaint process, please contact support.");

				}
			} catch (Exception e) {

				try {
					View_data.pDialog.dismiss();
				} catch (Exception ez) {

				}

				Teriac.logout(Activity);

				return;
			}

			// Reached only after one of the three branches above completes without an exception.
			try {
				View_data.pDialog.dismiss();
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Fetches the stored text for PatientVisitID and shows it, using the same null-for-success
	 * convention as the add task.
	 */
	class Get_Data extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}

		private JSONObject emp;

		@Override
		protected String doInBackground(String... f_url) {

			try {
				ToolsHttps ToolsHttps = new ToolsHttps();

				DefaultHttpClient httpsclient = ToolsHttps.httpsClient();

				HttpGet httpget = new HttpGet(f_url[0]);

				HttpResponse response = httpsclient.execute(httpget);

				HttpEntity entity = response.getEntity();

				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());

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
				return e.toString();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String file_url) {

			// Non-null means doInBackground caught an exception, so emp is not read.
			if (file_url != null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception ez) {

				}
				Teriac.AlertDialog(Activity, "Could not reach the server, please try again.");
				return;
			}

			try {

				// The trimmed value is written both to the TextView and to the shared
				// ViewDataPatientVisits list at the clicked index, so the list reflects the latest
				// server text.
				String HistoryOfPresentIllness = emp.getString(
						"ViewDataPatientVisitsHistoryOfPresentIllnessResult")
						.toString();

				try {
					View_data.pDialog.dismiss();
				} catch (Exception ez) {

				}

				if (HistoryOfPresentIllness != null) {

					textHistoryOfPresentIllness
							.setText(HistoryOfPresentIllness.trim());

					ViewDataPatientVisits.HistoryOfPresentIllness
							.set(Teriac.View_data_ListViewVisits_IdItemOnClick,
									HistoryOfPresentIllness.trim());

					// Hides the add row once any non-blank text exists. Blank text leaves the row
					// as it was.
					if (!HistoryOfPresentIllness.trim().equals(""))
						LinearLayout_Buttons_Add.setVisibility(View.GONE);

				} else
					Teriac.logout(Activity);

			} catch (Exception e) {

				try {
					View_data.pDialog.dismiss();
				} catch (Exception ez) {

				}

				// Any parsing failure, including a null emp after a zero-length body, ends the
				// session.
				Teriac.logout(Activity);

				return;

			}
		}
	}
}
