/*
 * Shows and edits one pregnancy visit's genetic-screening answers: fourteen three-choice spinners
 * plus free-text OID and Notes fields. onCreateView binds the views and decides from the static
 * visit lists and the user's role whether editing is allowed. It then calls RefreshData, whose
 * Get_Data task fetches the record by HTTPS GET and copies it both into the widgets and into
 * matching baseline fields. Spinner listeners and popup results compare the current value with
 * that baseline and reveal the Save/Cancel bar on any difference. Save posts every current value
 * as JSON through EditPatientVisitsPregnancyGeneticScreening and reloads on success, while Cancel
 * reloads, which also hides the bar again.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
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

/**
 * Reads the selected visit index and per-visit lists from static fields of Teriac,
 * ViewDataPatientVisits and View_data, so those must be filled before onCreateView runs.
 */
@SuppressLint("NewApi")
public class DataPatientVisitsPregnancyGeneticScreening extends Fragment {

	View view;
	/**
	 * Captured once when the fragment object is constructed, so it holds whatever
	 * TabVisits.activity was at that moment; every Teriac call and popup Intent here uses it.
	 */
	final Activity Activity = TabVisits.activity;
	final Context Ctx = TabVisits.ctx;

	/**
	 * Set from View_data.id_name in onCreateView; sent as the last segment of the GET URL and as
	 * PatientID in the save body.
	 */
	private String PatientID;

	private TextView textView_OID;
	private TextView textView_Notes;

	private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
	private Button btn_Save;
	private Button btn_Cancel;

	private Spinner drop_down_Age35;
	private Spinner drop_down_Hypertension;
	private Spinner drop_down_HeartDisease;
	private Spinner drop_down_Cancer;
	private Spinner drop_down_Diabetes;
	private Spinner drop_down_Epilepsy;
	private Spinner drop_down_Hemophilia;
	private Spinner drop_down_SickleCell;
	private Spinner drop_down_TSD;
	private Spinner drop_down_Twins;
	private Spinner drop_down_NeuralTubeDefect;
	private Spinner drop_down_DMR;
	private Spinner drop_down_PCA;
	private Spinner drop_down_PriorStillbirth;

	/**
	 * Baseline spinner positions from the last successful load, one per spinner (0 N/A, 1 Normal,
	 * 2 Abnormal). Each listener compares a new position against its baseline; they start at 0, so
	 * the default position-0 selection of the freshly attached adapters does not count as a
	 * change.
	 */
	private int Age35 = 0;
	private int Hypertension = 0;
	private int HeartDisease = 0;
	private int Cancer = 0;
	private int Diabetes = 0;
	private int Epilepsy = 0;
	private int Hemophilia = 0;
	private int SickleCell = 0;
	private int TSD = 0;
	private int Twins = 0;
	private int NeuralTubeDefect = 0;
	private int DMR = 0;
	private int PCA = 0;
	private int PriorStillbirth = 0;

	/**
	 * Baseline text of the two text fields from the last load; onActivityResult compares the
	 * trimmed popup text against these.
	 */
	private String OID = "";
	private String Notes = "";

	/**
	 * Computed once in onCreateView; false disables the spinners and is passed to both popups as
	 * the Edit extra.
	 */
	boolean PermissionsEdit = false;

	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,
			final Bundle savedInstanceState) {

		view = Inflater.inflate(R.layout.activity_data_patient_visits_pregnancy_genetic_screening,
				Container, false);

		drop_down_Age35 = (Spinner) view.findViewById(R.id.drop_down_Age35);
		drop_down_Hypertension = (Spinner) view
				.findViewById(R.id.drop_down_Hypertension);
		drop_down_HeartDisease = (Spinner) view
				.findViewById(R.id.drop_down_HeartDisease);
		drop_down_Cancer = (Spinner) view
				.findViewById(R.id.drop_down_Cancer);
		drop_down_Diabetes = (Spinner) view
				.findViewById(R.id.drop_down_Diabetes);
		drop_down_Epilepsy = (Spinner) view
				.findViewById(R.id.drop_down_Epilepsy);
		drop_down_Hemophilia = (Spinner) view
				.findViewById(R.id.drop_down_Hemophilia);
		drop_down_SickleCell = (Spinner) view
				.findViewById(R.id.drop_down_SickleCell);
		drop_down_TSD = (Spinner) view.findViewById(R.id.drop_down_TSD);
		drop_down_Twins = (Spinner) view.findViewById(R.id.drop_down_Twins);
		drop_down_NeuralTubeDefect = (Spinner) view
				.findViewById(R.id.drop_down_NeuralTubeDefect);
		drop_down_DMR = (Spinner) view.findViewById(R.id.drop_down_DMR);
		drop_down_PCA = (Spinner) view.findViewById(R.id.drop_down_PCA);
		drop_down_PriorStillbirth = (Spinner) view
				.findViewById(R.id.drop_down_PriorStillbirth);

		textView_OID = (TextView) view.findViewById(R.id.textView_OID);
		textView_Notes = (TextView) view.findViewById(R.id.textView_Notes);

		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout) view
				.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		// Hidden until some value differs from its baseline; RefreshData hides it again.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);

		btn_Save = (Button) view.findViewById(R.id.btn_Save);
		btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);

		// Three-way decision. A non-admin can never edit a visit whose Outcome entry is 1 or 3.
		// Otherwise an admin can edit, and a non-admin with visit permission 7 or 8 can edit only
		// when the visit's DoctorID equals their own user id; anyone else cannot. Example: a
		// non-admin with permission 8 on an outcome-2 visit owned by another doctor reaches the
		// inner check and gets false.
		if (!Teriac.Get_IsAdmin(Activity)
				&& (ViewDataPatientVisits.Outcome
						.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 || ViewDataPatientVisits.Outcome
						.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3))
			PermissionsEdit = false;
		else if (Teriac.Get_IsAdmin(Activity)
				|| Teriac.Get_PermissionsPatientsVisits(Activity) == 7
				|| Teriac.Get_PermissionsPatientsVisits(Activity) == 8) {
			if (!Teriac.Get_IsAdmin(Activity)
					&& !ViewDataPatientVisits.DoctorID
							.get(Teriac.View_data_ListViewVisits_IdItemOnClick)
							.equals(Teriac.Get_UserId(Activity)))
				PermissionsEdit = false;
			else
				PermissionsEdit = true;
		} else
			PermissionsEdit = false;

		// Read-only mode: spinners stay visible at 0.8 alpha but cannot be changed. The text
		// fields stay clickable so their full text can still be viewed in the popup, which
		// receives the same flag.
		if (!PermissionsEdit) {
			drop_down_Age35.setEnabled(false);
			drop_down_Age35.setAlpha(0.8f);
			drop_down_Hypertension.setEnabled(false);
			drop_down_Hypertension.setAlpha(0.8f);
			drop_down_HeartDisease.setEnabled(false);
			drop_down_HeartDisease.setAlpha(0.8f);
			drop_down_Cancer.setEnabled(false);
			drop_down_Cancer.setAlpha(0.8f);
			drop_down_Diabetes.setEnabled(false);
			drop_down_Diabetes.setAlpha(0.8f);
			drop_down_Epilepsy.setEnabled(false);
			drop_down_Epilepsy.setAlpha(0.8f);
			drop_down_Hemophilia.setEnabled(false);
			drop_down_Hemophilia.setAlpha(0.8f);
			drop_down_SickleCell.setEnabled(false);
			drop_down_SickleCell.setAlpha(0.8f);
			drop_down_TSD.setEnabled(false);
			drop_down_TSD.setAlpha(0.8f);
			drop_down_Twins.setEnabled(false);
			drop_down_Twins.setAlpha(0.8f);
			drop_down_NeuralTubeDefect.setEnabled(false);
			drop_down_NeuralTubeDefect.setAlpha(0.8f);
			drop_down_DMR.setEnabled(false);
			drop_down_DMR.setAlpha(0.8f);
			drop_down_PCA.setEnabled(false);
			drop_down_PCA.setAlpha(0.8f);
			drop_down_PriorStillbirth.setEnabled(false);
			drop_down_PriorStillbirth.setAlpha(0.8f);
		}

		// The index chosen here is the integer stored and sent, so the order 0 = N/A, 1 = Normal,
		// 2 = Abnormal must match the codes the server returns. One list instance is shared by all
		// fourteen adapters.
		ArrayList<String> list = new ArrayList<String>();
		list.add("N/A");
		list.add("Normal");
		list.add("Abnormal");

		drop_down_Age35.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_Hypertension.setAdapter(new DropDownListAdapter(Activity,
				list));
		drop_down_HeartDisease.setAdapter(new DropDownListAdapter(Activity,
				list));
		drop_down_Cancer.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_Diabetes.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_Epilepsy.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_Hemophilia.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_SickleCell.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_TSD.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_Twins.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_NeuralTubeDefect.setAdapter(new DropDownListAdapter(Activity,
				list));
		drop_down_DMR.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_PCA.setAdapter(new DropDownListAdapter(Activity, list));
		drop_down_PriorStillbirth.setAdapter(new DropDownListAdapter(Activity,
				list));

		// Must be set before RefreshData, since the GET URL ends with it.
		PatientID = View_data.id_name;

		// Starts the first load; the widgets keep their defaults until Get_Data finishes.
		RefreshData();

		// Every spinner listener follows the same rule: any selection whose position differs from
		// that spinner's baseline reveals Save/Cancel. Choosing the baseline value again does not
		// hide the bar; only a reload does.
		drop_down_Age35.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Age35)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_Hypertension
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position != Hypertension)
							relativeLayout_btn_Save_and_btn_Cancel
									.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});

		drop_down_HeartDisease
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						if (position != HeartDisease)
							relativeLayout_btn_Save_and_btn_Cancel
									.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});

		drop_down_Cancer.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Cancer)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_Diabetes.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Diabetes)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_Epilepsy.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Epilepsy)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_Hemophilia.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Hemophilia)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_SickleCell.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != SickleCell)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_TSD.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != TSD)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_Twins.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != Twins)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_NeuralTubeDefect
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position != NeuralTubeDefect)
							relativeLayout_btn_Save_and_btn_Cancel
									.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});

		drop_down_DMR.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != DMR)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_PCA.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != PCA)
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}

		});

		drop_down_PriorStillbirth
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position != PriorStillbirth)
							relativeLayout_btn_Save_and_btn_Cancel
									.setVisibility(View.VISIBLE);
					}

					@Override
					public void onNothingSelected(AdapterView<?> adapterView) {
					}

				});

		// Text is edited in a Popup_EditText activity rather than inline; request code 1 routes
		// its result back to the OID branch of onActivityResult.
		textView_OID.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent a = new Intent(Activity, Popup_EditText.class);
				a.putExtra("Text", textView_OID.getText().toString());
				a.putExtra("Edit", PermissionsEdit);
				startActivityForResult(a, 1);
			}
		});

		// Request code 2 routes the popup's result to the Notes branch of onActivityResult.
		textView_Notes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent a = new Intent(Activity, Popup_EditText.class);
				a.putExtra("Text", textView_Notes.getText().toString());
				a.putExtra("Edit", PermissionsEdit);
				startActivityForResult(a, 2);
			}
		});

		// Discards local changes by reloading from the server, which also hides the bar; with no
		// connection it only hides the bar and shows an alert, leaving the edited values on
		// screen.
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				RefreshData();
			}
		});

		// Save posts all fourteen positions and both texts, not only the changed ones, with the
		// token as the last URL segment. Nothing is sent when offline.
		btn_Save.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				if (Teriac.haveNetworkConnection(Activity))
					new EditPatientVisitsPregnancyGeneticScreening()
							.execute(Teriac.IP_address
									+ "/EditPatientVisitsPregnancyGeneticScreening/"
									+ Teriac.Get_Token(Activity));
				else
					Teriac.AlertDialog(Activity, "No Internet connection");
			}
		});

		return view;
	}

	/**
	 * Hides the bar first, so even an offline reload leaves no Save/Cancel showing. URL shape:
	 * base + /ViewDataPatientVisitsPregnancyGeneticScreening/ + token,visitId,patientId, where
	 * visitId is the PatientVisitID entry at the currently selected visit index.
	 */
	private void RefreshData() {
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);

		if (Teriac.haveNetworkConnection(Activity))
			new Get_Data()
					.execute(Teriac.IP_address
							+ "/ViewDataPatientVisitsPregnancyGeneticScreening/"
							+ Teriac.Get_Token(Activity)
							+ ","
							+ ViewDataPatientVisits.PatientVisitID
									.get(Teriac.View_data_ListViewVisits_IdItemOnClick)
							+ "," + PatientID);
		else
			Teriac.AlertDialog(Activity, "No Internet connection");
	}

	/**
	 * If the popup returns no Intent, getStringExtra throws before setText and the exception is
	 * swallowed, so the field keeps its old text. Trimming both sides means added leading or
	 * trailing spaces alone never show the bar.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from the OID popup, 2 from the Notes popup
		if (requestCode == 2) {
			try {
				textView_Notes
						.setText(data.getStringExtra("Text"));

				if (!textView_Notes.getText().toString().trim()
						.equals(Notes.trim()))
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		} else if (requestCode == 1) {
			try {
				textView_OID.setText(data
						.getStringExtra("Text"));

				if (!textView_OID.getText().toString().trim()
						.equals(OID.trim()))
					relativeLayout_btn_Save_and_btn_Cancel
							.setVisibility(View.VISIBLE);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Posts the current screen values after a Save click; its reply decides between reloading, an
	 * error alert and logging out.
	 */
	class EditPatientVisitsPregnancyGeneticScreening extends
			AsyncTask<String, String, String> {

		/**
		 * Set on any exception while building, sending or reading the request, such as a network
		 * error or a reply that is not JSON.
		 */
		private boolean saveFailed = false;
		/**
		 * Parsed reply; stays null when the server sends a zero-length body, which later makes
		 * getString throw and leads to logout.
		 */
		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			// The single View_data progress dialog is shared with Get_Data, so it is shown only if
			// not already up.
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				// Body shape is {"item":{...}} with the spinner positions as ints. OID and Notes
				// are trimmed and form-URL-encoded first, so a note "a b" is sent as "a+b".
				// AddAuditTrail_item carries Teriac.AddAuditTrail as is.
				JSONStringer PregnancyGeneticScreening_item = new JSONStringer()
						.object()
						.key("item")
						.object()
						.key("PatientID")
						.value(PatientID)
						.key("Age35")
						.value(drop_down_Age35.getSelectedItemPosition())
						.key("Hypertension")
						.value(drop_down_Hypertension.getSelectedItemPosition())
						.key("HeartDisease")
						.value(drop_down_HeartDisease.getSelectedItemPosition())
						.key("Cancer")
						.value(drop_down_Cancer.getSelectedItemPosition())
						.key("Diabetes")
						.value(drop_down_Diabetes.getSelectedItemPosition())
						.key("Epilepsy")
						.value(drop_down_Epilepsy.getSelectedItemPosition())
						.key("Hemophilia")
						.value(drop_down_Hemophilia.getSelectedItemPosition())
						.key("SickleCell")
						.value(drop_down_SickleCell.getSelectedItemPosition())
						.key("TSD")
						.value(drop_down_TSD.getSelectedItemPosition())
						.key("Twins")
						.value(drop_down_Twins.getSelectedItemPosition())
						.key("NeuralTubeDefect")
						.value(drop_down_NeuralTubeDefect.getSelectedItemPosition())
						.key("DMR")
						.value(drop_down_DMR.getSelectedItemPosition())
						.key("PCA")
						.value(drop_down_PCA.getSelectedItemPosition())
						.key("PriorStillbirth")
						.value(drop_down_PriorStillbirth.getSelectedItemPosition())
						.key("OID")
						.value(URLEncoder.encode(
								textView_OID.getText().toString().trim()))
						.key("Notes")
						.value(URLEncoder.encode(
								textView_Notes.getText().toString()
										.trim()))
						.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
						.endObject().endObject();

				StringEntity se = new StringEntity(PregnancyGeneticScreening_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpost);

				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, so such replies are
				// still read; only an explicit zero skips parsing.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());

					StringBuilder sb = new StringBuilder();

					BufferedReader br = new BufferedReader(is);
					// Lines are joined without separators; JSON needs none between tokens.
					String read = br.readLine();

					while (read != null) {

						sb.append(read);

						read = br.readLine();

					}

					emp = new JSONObject(sb.toString());
				}
			} catch (Exception e2) {
				saveFailed = true;
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			String EditPatientVisitsPregnancyGeneticScreeningResult = "";

			// Transport or parse failure: dismiss the dialog and alert, without logging out.
			if (saveFailed) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}

				Teriac.AlertDialog(
						Activity,
						"An error occured during the Edit Pregnancy genetic screening process, please contact support.");
				return;
			}

			// Result cases: the text "null" calls Teriac.logout, an empty string is a server-side
			// failure shown as an alert, and any other value counts as success and triggers a
			// reload. A missing key or a null emp throws and also logs out.
			try {
				EditPatientVisitsPregnancyGeneticScreeningResult = emp
						.getString("EditPatientVisitsPregnancyGeneticScreeningResult");

				// On success the dialog is not dismissed here; the reload's Get_Data finds it
				// already showing and dismisses it when done.
				if (EditPatientVisitsPregnancyGeneticScreeningResult
						.equals("null"))
					Teriac.logout(Activity);
				else if (EditPatientVisitsPregnancyGeneticScreeningResult
						.equals("")) {
					try {
						View_data.pDialog.dismiss();
					} catch (Exception e) {
					}

					Teriac.AlertDialog(
							Activity,
							"An error occured during the Edit Pregnancy genetic screening process, please contact support.");
				} else
					RefreshData();
			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e1) {
				}

				Teriac.logout(Activity);
			}
		}
	}

	/**
	 * Fetches the saved record for the selected visit and patient and resets both the widgets and
	 * the baselines from it.
	 */
	class Get_Data extends AsyncTask<String, String, String> {

		/**
		 * Stays null when the request throws or the body is empty; onPostExecute uses that to tell
		 * a load failure from an unusable reply.
		 */
		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {
			// Every exception is swallowed here; failure shows up only as emp remaining null.
			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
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
			}

			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				JSONObject e;

				// Only the first array element is used. An empty array leaves widgets and
				// baselines as they were and just dismisses the dialog.
				ee = emp.getJSONArray("ViewDataPatientVisitsPregnancyGeneticScreeningResult");

				if (ee.length() > 0) {
					e = ee.getJSONObject(0);

					// Each value is applied to its spinner and saved as its baseline, so a loaded
					// value never counts as a user change.
					drop_down_Age35.setSelection(e.getInt("Age35"));
					Age35 = e.getInt("Age35");
					drop_down_Hypertension.setSelection(e.getInt("Hypertension"));
					Hypertension = e.getInt("Hypertension");
					drop_down_HeartDisease.setSelection(e.getInt("HeartDisease"));
					HeartDisease = e.getInt("HeartDisease");
					drop_down_Cancer.setSelection(e.getInt("Cancer"));
					Cancer = e.getInt("Cancer");
					drop_down_Diabetes.setSelection(e.getInt("Diabetes"));
					Diabetes = e.getInt("Diabetes");
					drop_down_Epilepsy.setSelection(e.getInt("Epilepsy"));
					Epilepsy = e.getInt("Epilepsy");
					drop_down_Hemophilia.setSelection(e.getInt("Hemophilia"));
					Hemophilia = e.getInt("Hemophilia");
					drop_down_SickleCell.setSelection(e.getInt("SickleCell"));
					SickleCell = e.getInt("SickleCell");
					drop_down_TSD.setSelection(e.getInt("TSD"));
					TSD = e.getInt("TSD");
					drop_down_Twins.setSelection(e.getInt("Twins"));
					Twins = e.getInt("Twins");
					drop_down_NeuralTubeDefect.setSelection(e.getInt("NeuralTubeDefect"));
					NeuralTubeDefect = e.getInt("NeuralTubeDefect");
					drop_down_DMR.setSelection(e.getInt("DMR"));
					DMR = e.getInt("DMR");
					drop_down_PCA.setSelection(e.getInt("PCA"));
					PCA = e.getInt("PCA");
					drop_down_PriorStillbirth.setSelection(e.getInt("PriorStillbirth"));
					PriorStillbirth = e.getInt("PriorStillbirth");

					// Baseline OID and Notes are stored untrimmed; the comparisons in
					// onActivityResult trim both sides.
					textView_OID.setText(e.getString("OID"));
					OID = e.getString("OID");
					textView_Notes.setText(e.getString("Notes"));
					Notes = e.getString("Notes");
				}
			} catch (Exception e1) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}

				// emp null means nothing usable was received, so the user is asked to retry; a
				// reply that parsed but lacks the expected array or fields logs the user out
				// instead.
				if (emp == null)
					Teriac.AlertDialog(Activity, "Unable to load data, please try again");
				else
					Teriac.logout(Activity);
				return;
			}

			// Reached after a normal load, including an empty result, to close the shared dialog.
			try {
				View_data.pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
