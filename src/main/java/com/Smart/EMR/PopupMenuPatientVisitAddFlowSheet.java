/*
 * Shows a form for one pregnancy flow-sheet reading and saves it to the server, either as a new
 * entry or as a change to an existing one. When the launching intent's Edit extra is true, the
 * form is prefilled from the static arrays of DataPatientVisitsPregnancyFlowSheet at the given
 * Position. The reading date comes from Popup_Date (request code 3), and Cervix and Notes come
 * from Popup_EditText (codes 1 and 2); all three return through onActivityResult. Spinner
 * listeners and the date fields keep shared state that one of two AsyncTasks reads when it builds
 * the JSON for Save. On success the task refreshes the flow-sheet data and finishes the activity.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PopupMenuPatientVisitAddFlowSheet extends Activity {

	/**
	 * Kept as a field so the anonymous listeners and inner tasks can reach the activity without a
	 * qualified this.
	 */
	final Activity activity = this;

	private TextView ReadingDate;
	private CheckBox checkBox_Headache;
	private CheckBox checkBox_Bleeding;
	private CheckBox checkBox_CP;
	private CheckBox checkBox_Nausea;
	private CheckBox checkBox_Vomiting;
	private CheckBox checkBox_Swelling;
	private Spinner drop_down_FetalMovement;
	private EditText editText_Weight;
	private Spinner drop_down_WeightUnit;
	private EditText editText_SBP;
	private EditText editText_DBP;
	private EditText editText_UrineProtein;
	private EditText editText_UrineGluccose;
	private EditText editText_FHcm;
	private Spinner drop_down_Position;
	private TextView editText_Cervix;
	private CheckBox checkBox_Edema;
	private TextView editText_Notes;
	private Button btn_Save;
	private Button btn_Cancel;

	/**
	 * Spinner positions recorded by the item listeners. They default to 0, which is the first list
	 * entry ("N/A" or "kilograms"), so they are valid before any listener fires.
	 */
	private int return_drop_down_FetalMovement = 0;
	private int return_drop_down_Position = 0;
	private int return_drop_down_WeightUnit = 0;
	private ArrayList<String> list_FetalMovement;
	private ArrayList<String> list_Position;
	private ArrayList<String> list_WeightUnit;
	private boolean return_checkBox_IsTwin;
	private ProgressDialog pDialog;
	/**
	 * Set by CheckEditORAdd. PositionEdit stays -1 unless Edit is true, and only the edit task and
	 * the edit prefill index with it.
	 */
	private boolean Edit = false;
	private int PositionEdit = -1;
	
	/**
	 * Reading date. yy, mm and dd mirror c with a 1-based month (a March date gives mm = 3), while
	 * Calendar itself counts months from 0.
	 */
	private Calendar c;
	private int yy;
	private int mm;
	private int dd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Teriac.SetDialogTheme(activity);

		setContentView(R.layout.popup_message_patient_visit_add_flow_sheet);

		if (!Teriac.screen_rotation) {
			// Lock the screen orientation to portrait
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ReadingDate = (TextView) findViewById(R.id.ReadingDate);
		checkBox_Headache = (CheckBox) findViewById(R.id.checkBox_Headache);
		checkBox_Bleeding = (CheckBox) findViewById(R.id.checkBox_Bleeding);
		checkBox_CP = (CheckBox) findViewById(R.id.checkBox_CP);
		checkBox_Nausea = (CheckBox) findViewById(R.id.checkBox_Nausea);
		checkBox_Vomiting = (CheckBox) findViewById(R.id.checkBox_Vomiting);
		checkBox_Swelling = (CheckBox) findViewById(R.id.checkBox_Swelling);
		drop_down_FetalMovement = (Spinner) findViewById(R.id.drop_down_FetalMovement);
		editText_Weight = (EditText) findViewById(R.id.editText_Weight);
		drop_down_WeightUnit = (Spinner) findViewById(R.id.drop_down_WeightUnit);
		editText_SBP = (EditText) findViewById(R.id.editText_SBP);
		editText_DBP = (EditText) findViewById(R.id.editText_DBP);
		editText_UrineProtein = (EditText) findViewById(R.id.editText_UrineProtein);
		editText_UrineGluccose = (EditText) findViewById(R.id.editText_UrineGluccose);
		editText_FHcm = (EditText) findViewById(R.id.editText_FHcm);
		drop_down_Position = (Spinner) findViewById(R.id.drop_down_Position);
		editText_Cervix = (TextView) findViewById(R.id.editText_Cervix);
		checkBox_Edema = (CheckBox) findViewById(R.id.checkBox_Edema);
		editText_Notes = (TextView) findViewById(R.id.editText_Notes);
		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
		
		// Save is shown only to admins or for visit permission values 7 or 8. In edit mode
		// CheckEditORAdd may override this using the visit's editable flag.
		if (Teriac.Get_IsAdmin(activity)
				|| Teriac.Get_PermissionsPatientsVisits(activity) == 7
				|| Teriac.Get_PermissionsPatientsVisits(activity) == 8) {
			btn_Save.setVisibility(View.VISIBLE);
		} else {
			btn_Save.setVisibility(View.GONE);
		}

	    c = Calendar.getInstance();
		// Each field is parsed from a formatted string. For the fifth day of the third month, "MM"
		// gives "03", which parses to 3, and "dd" gives "05", which parses to 5.
		yy = Integer.parseInt((new SimpleDateFormat("yyyy")).format(c.getTime()));
		mm = Integer.parseInt((new SimpleDateFormat("MM")).format(c.getTime()));
		dd = Integer.parseInt((new SimpleDateFormat("dd")).format(c.getTime()));
		
		ReadingDate.setText((new SimpleDateFormat("dd MMM yyyy")).format(c.getTime()));
		
		ReadingDate.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				// Opens the picker on the currently held date; its answer arrives in
				// onActivityResult under request code 3.
				Intent a = new Intent(getBaseContext(),Popup_Date.class);
				a.putExtra("yyy", yy);
				a.putExtra("MM", mm);
				a.putExtra("dd", dd);
				startActivityForResult(a, 3);
			}
		});
		
		// add data on drop down list
		AddDataOnDropDownFetalMovement();
		// The adapters must exist before CheckEditORAdd calls setSelection, and its weight-unit
		// loop needs list_WeightUnit filled.
		AddDataOnDropDownPosition();
		AddDataOnDropDownWeightUnit();

		drop_down_FetalMovement.setOnItemSelectedListener(new OnItemSelectedListener() {
		
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position itself is the value sent as FetalMovement, so the index order of
				// list_FetalMovement is part of the stored data.
				return_drop_down_FetalMovement = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		drop_down_Position.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				return_drop_down_Position = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		drop_down_WeightUnit.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				return_drop_down_WeightUnit = position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Cervix is edited in a separate popup; the current text is passed so the popup opens with
		// it, and the reply comes back under request code 1.
		editText_Cervix.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent a = new Intent(activity, Popup_EditText.class);
				a.putExtra("Text", editText_Cervix.getText().toString());
				a.putExtra("Edit", true);
				startActivityForResult(a, 1);
			}
		});

		// Same as Cervix, but the reply comes back under request code 2.
		editText_Notes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent a = new Intent(activity, Popup_EditText.class);
				a.putExtra("Text", editText_Notes.getText().toString());
				a.putExtra("Edit", true);
				startActivityForResult(a, 2);
			}
		});
		
		btn_Save.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The URL is the base address, the endpoint name and the session token joined with
				// slashes. Edit decides which task and endpoint are used.
				if (Teriac.haveNetworkConnection(activity)) {
					
						if (!Edit){
						new AddPatientVisitsPregnancyFlowSheet()
								.execute(Teriac.IP_address
										+ "/AddPatientVisitsPregnancyFlowSheet/"
										+ Teriac.Get_Token(activity));
						} else {
						new EditPatientVisitsPregnancyFlowSheet()
						.execute(Teriac.IP_address
										+ "/EditPatientVisitsPregnancyFlowSheet/"
										+ Teriac.Get_Token(activity));
						}
				} else {
					Teriac.AlertDialog(activity, "No Internet connection");
				}
			}
		});

		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				activity.finish();
			}
		});

		// One dialog is shared by both tasks. It is not cancelable, so the user cannot dismiss it
		// while a request runs.
		pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		
		// Runs last because it needs the views, adapters, calendar and Save button all set up, and
		// it may override the Save visibility chosen above.
		CheckEditORAdd();
	}
	
	public void CheckEditORAdd() {
		// The launching intent must carry extras; a missing Edit key reads as false, which means
		// add mode.
		Edit = getIntent().getExtras().getBoolean("Edit");
		
		if (Edit) {
			// Position indexes every static array of DataPatientVisitsPregnancyFlowSheet, so it
			// must be within their length.
			PositionEdit = getIntent().getExtras().getInt("Position");
			
		    // Stored months are 1-based, so 1 is subtracted for Calendar; yy, mm and dd are then
		    // re-read from c to keep them in step.
		    c.set(DataPatientVisitsPregnancyFlowSheet.ReadingDate_yyy[PositionEdit],
		    		DataPatientVisitsPregnancyFlowSheet.ReadingDate_mm[PositionEdit] - 1,
		    		DataPatientVisitsPregnancyFlowSheet.ReadingDate_dd[PositionEdit]);
		    
			yy = Integer.parseInt((new SimpleDateFormat("yyyy")).format(c.getTime()));
			mm = Integer.parseInt((new SimpleDateFormat("MM")).format(c.getTime()));
			dd = Integer.parseInt((new SimpleDateFormat("dd")).format(c.getTime()));
			ReadingDate.setText((new SimpleDateFormat("dd MMM yyyy")).format(c.getTime()));

			checkBox_Headache.setChecked(DataPatientVisitsPregnancyFlowSheet.Headache[PositionEdit]);
			checkBox_Bleeding.setChecked(DataPatientVisitsPregnancyFlowSheet.Bleeding[PositionEdit]);
			checkBox_CP.setChecked(DataPatientVisitsPregnancyFlowSheet.CP[PositionEdit]);
			checkBox_Nausea.setChecked(DataPatientVisitsPregnancyFlowSheet.Nausea[PositionEdit]);
			checkBox_Vomiting.setChecked(DataPatientVisitsPregnancyFlowSheet.Vomiting[PositionEdit]);
			checkBox_Swelling.setChecked(DataPatientVisitsPregnancyFlowSheet.Swelling[PositionEdit]);
			drop_down_FetalMovement.setSelection(DataPatientVisitsPregnancyFlowSheet.FetalMovement[PositionEdit]);
			editText_Weight.setText(DataPatientVisitsPregnancyFlowSheet.Weight[PositionEdit] + "");
			editText_SBP.setText(DataPatientVisitsPregnancyFlowSheet.SBP[PositionEdit] + "");
			editText_DBP.setText(DataPatientVisitsPregnancyFlowSheet.DBP[PositionEdit] + "");
			editText_UrineProtein.setText(DataPatientVisitsPregnancyFlowSheet.UrineProtein[PositionEdit] + "");
			editText_UrineGluccose.setText(DataPatientVisitsPregnancyFlowSheet.UrineGluccose[PositionEdit] + "");
			editText_FHcm.setText(DataPatientVisitsPregnancyFlowSheet.FHcm[PositionEdit] + "");
			editText_UrineGluccose.setText(DataPatientVisitsPregnancyFlowSheet.UrineGluccose[PositionEdit] + "");
			drop_down_Position.setSelection(DataPatientVisitsPregnancyFlowSheet.Position[PositionEdit]);
			editText_Cervix.setText(DataPatientVisitsPregnancyFlowSheet.Cervix[PositionEdit] + "");
			editText_Cervix.setText(DataPatientVisitsPregnancyFlowSheet.Cervix[PositionEdit] + "");
			checkBox_Edema.setChecked(DataPatientVisitsPregnancyFlowSheet.Edema[PositionEdit]);
			editText_Notes.setText(DataPatientVisitsPregnancyFlowSheet.Notes[PositionEdit] + "");

			// The unit is stored as text, so it is matched against the list by trimmed string. If
			// nothing matches, the spinner stays on index 0, "kilograms".
			for (int i = 0; i < list_WeightUnit.size(); i++) {
				if (DataPatientVisitsPregnancyFlowSheet.WeightUnit[PositionEdit].trim().equals(list_WeightUnit.get(i).trim())) {
					drop_down_WeightUnit.setSelection(i);
					break;
				}
			}

			// In edit mode the visit's editable flag decides Save visibility regardless of the
			// permission check in onCreate. INVISIBLE keeps the button's space in the layout.
			if (ViewDataPatientVisits.IsEditable) {
				btn_Save.setVisibility(View.VISIBLE);
			} else {
				btn_Save.setVisibility(View.INVISIBLE);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code tells which popup answered. If a popup closes without a result, data is
		// null, the exception is swallowed, and the text stays as it was.
		if (requestCode == 1) {
			try {
				String Notes = data.getStringExtra("Text");
				editText_Cervix.setText(Notes);
			} catch (Exception e) {
			}
		} else if (requestCode == 2) {
			try {
				String Notes = data.getStringExtra("Text");
				editText_Notes.setText(Notes);
			} catch (Exception e) {
			}
		} else if (requestCode == 3) {
			try {
				// A "t" of 1 carries a chosen date. A "t" of 2 reopens the picker on the date
				// currently held.
				if (data.getExtras().getInt("t") == 1) {
					
					// The picker's MM value goes into Calendar.set unchanged, so here it is taken
					// as a zero-based month.
					Calendar c1 = Calendar.getInstance();
					c1.set(data.getExtras().getInt("yyy"),
							data.getExtras().getInt("MM"),
							data.getExtras().getInt("dd"));						
					
					// The birth date is kept with a 1-based month, so 1 is subtracted before it
					// becomes the lower bound for the reading date.
					Calendar C_DateOfBirth = Calendar.getInstance();
					C_DateOfBirth.set(View_data.yyy_DateOfBirth,
							View_data.mm_DateOfBirth - 1,
							View_data.dd_DateOfBirth);

					// Accept the date only if it is not before the date of
					// birth and not later than now
					if ((C_DateOfBirth.compareTo(c1) != 1)
							&& (c1.compareTo(Calendar.getInstance()) != 1)) {

						// An accepted date replaces c, and yy, mm and dd are rebuilt from it, so
						// the value sent to the server follows the picker.
						c = c1;
						
						yy = Integer.parseInt((new SimpleDateFormat("yyyy")).format(c.getTime()));
						mm = Integer.parseInt((new SimpleDateFormat("MM")).format(c.getTime()));
						dd = Integer.parseInt((new SimpleDateFormat("dd")).format(c.getTime()));
						
						ReadingDate.setText((new SimpleDateFormat("dd MMM yyyy")).format(c.getTime()));

					} else {

						// A rejected date leaves c unchanged. Pressing OK reopens the picker on
						// the last accepted date so the user can choose again.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity, AlertDialog.THEME_HOLO_LIGHT);
						alertDialogBuilder.setTitle(getString(R.string.app_name));
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);
						alertDialogBuilder.setMessage("Delivery Date invalid.");
						alertDialogBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										Intent a = new Intent(
												getBaseContext(),
												Popup_Date.class);
										a.putExtra("yyy", yy);
										a.putExtra("MM", mm);
										a.putExtra("dd", dd);
										startActivityForResult(a, 3);
									}
								});

						AlertDialog alertDialog = alertDialogBuilder
								.create();

						// The message view exists only after show(), so its text size can be
						// changed only after this call.
						alertDialog.show();

						((TextView) alertDialog
								.findViewById(android.R.id.message))
								.setTextSize(
										TypedValue.COMPLEX_UNIT_PT,
										9f);

					}

				} else if (data.getExtras().getInt("t") == 2) {
					Intent a = new Intent(getBaseContext(), Popup_Date.class);
					a.putExtra("yyy", yy);
					a.putExtra("MM", mm);
					a.putExtra("dd", dd);
					startActivityForResult(a, 3);
				}
			} catch (Exception e) {
			}
		}
	}

	// add items into spinner dynamically
	private void AddDataOnDropDownFetalMovement() {
		// A selection is sent and stored as its index, so reordering or inserting entries would
		// change the meaning of saved readings.
		list_FetalMovement = new ArrayList<String>();
		list_FetalMovement.add("N/A");
		list_FetalMovement.add("Weak");
		list_FetalMovement.add("Strong");
		list_FetalMovement.add("Rolling");

		drop_down_FetalMovement
				.setAdapter(new DropDownListAdapter(activity, list_FetalMovement));
	}

	// add items into spinner dynamically
	private void AddDataOnDropDownPosition() {
		// As with fetal movement, the Position value is the index here, and existing records
		// select by that index when edited.
		list_Position = new ArrayList<String>();
		list_Position.add("N/A");
		list_Position.add("Vertex presentation: Left occipitoanterior");
		list_Position.add("Vertex presentation: Right occipitoanterior");
		list_Position.add("Vertex presentation: Left occipitoposterior");
		list_Position.add("Vertex presentation: Right occipitoposterior");
		list_Position.add("Vertex presentation: Occipitoanterior");
		list_Position.add("Vertex presentation: Occipitoposterior");
		list_Position.add("Vertex presentation: Left occipitotransverse");
		list_Position.add("Vertex presentation: Right occipitotransverse");
		list_Position.add("Breech presentation: Left sacrum anterior");
		list_Position.add("Breech presentation: Right sacrum anterior");
		list_Position.add("Breech presentation: Left sacrum posterior");
		list_Position.add("Breech presentation: Right sacrum posterior");
		list_Position.add("Breech presentation: Sacrum anterior");
		list_Position.add("Breech presentation: Sacrum posterior");
		list_Position.add("Shoulder presentation: Left scapula-anterior");
		list_Position.add("Shoulder presentation: Right scapula-anterior");
		list_Position.add("Shoulder presentation: Left scapula-posterior");
		list_Position.add("Shoulder presentation: Right scapula-posterior");
		
		drop_down_Position.setAdapter(new DropDownListAdapter(activity, list_Position));
	}
	
	// add items into spinner dynamically
	private void AddDataOnDropDownWeightUnit() {
		// Unlike the other lists, the unit is sent as its text and matched by text when editing,
		// so these spellings must match stored values.
		list_WeightUnit = new ArrayList<String>();
		list_WeightUnit.add("kilograms");
		list_WeightUnit.add("Pounds");
		
		drop_down_WeightUnit.setAdapter(new DropDownListAdapter(activity, list_WeightUnit));
	}
	
	/**
	 * Posts a new reading built from the form and reports the outcome. A null result from
	 * doInBackground marks success, and any other result marks failure.
	 */
	class AddPatientVisitsPregnancyFlowSheet extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			// If rotation is allowed, the current orientation is locked for the request so a
			// rotation does not recreate the activity while the dialog is up.
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
				pDialog.show();
			}
		}

		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				// The body is {"item":{...}} with a 1-based month, booleans for the checkboxes,
				// indices for FetalMovement and Position, and trimmed text for the numeric fields.
				// Cervix and Notes are URL-encoded, so "a b&c" is sent as "a+b%26c".
				HttpPost httpost = new HttpPost(f_url[0]);

				/** Building JSON */
				JSONStringer AddFlowSheet_item = new JSONStringer()
				.object()
				.key("item")
				.object()
				.key("PatientVisitID").value(DataPatientVisitsPregnancyFlowSheet.PatientVisitID)
				.key("ReadingDate_yyy").value(yy)
				.key("ReadingDate_mm").value(mm)
				.key("ReadingDate_dd").value(dd)
				.key("Headache").value(checkBox_Headache.isChecked())
				.key("Bleeding").value(checkBox_Bleeding.isChecked())
				.key("CP").value(checkBox_CP.isChecked())
				.key("Nausea").value(checkBox_Nausea.isChecked())
				.key("Vomiting").value(checkBox_Vomiting.isChecked())
				.key("Swelling").value(checkBox_Swelling.isChecked())
				.key("FetalMovement").value(return_drop_down_FetalMovement)
				.key("Weight").value(editText_Weight.getText().toString().trim())
				.key("WeightUnit").value(list_WeightUnit.get(return_drop_down_WeightUnit))
				.key("SBP").value(editText_SBP.getText().toString().trim())
				.key("DBP").value(editText_DBP.getText().toString().trim())
				.key("UrineProtein").value(editText_UrineProtein.getText().toString().trim())
				.key("UrineGluccose").value(editText_UrineGluccose.getText().toString().trim())
				.key("FHcm").value(editText_FHcm.getText().toString().trim())
				.key("Position").value(return_drop_down_Position)
				.key("Cervix").value(URLEncoder.encode(editText_Cervix.getText().toString()))
				.key("Edema").value(checkBox_Edema.isChecked())
				.key("Notes").value(URLEncoder.encode(editText_Notes.getText().toString()))
				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject()
				.endObject();

				// The JSON text becomes the POST body, and both headers declare JSON.
				StringEntity se = new StringEntity(AddFlowSheet_item.toString());

				// sets the POST to the object
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				// get the response object and from that the entity
				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// Only a length of exactly 0 skips reading, because an unknown length is -1. If
				// nothing is read, emp stays null, and onPostExecute ends in its catch, which logs
				// the user out.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());
					StringBuilder sb = new StringBuilder();

					BufferedReader br = new BufferedReader(is);
					// Lines are joined without separators before parsing, which is harmless for
					// JSON.
					String read = br.readLine();

					while (read != null) {
						sb.append((read));
						read = br.readLine();
					}

					emp = new JSONObject(sb.toString());

				}
				
			} catch (Exception e) {
				// Any failure in building, sending or parsing becomes the marker "error";
				// returning null means a parsed reply is in emp.
				return "error";
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// On a transport or parse failure the activity stays open with the form intact, so the
			// user can press Save again.
			if (result != null) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(activity,
						"An error occured during the Add Flow Sheet process, please try again.");
				return;
			}
			try {

				// The reply has three outcomes: the literal text "null" logs the user out, an
				// empty string asks the user to contact support, and any other value counts as
				// success.
				String FlowSheetItemID = emp.getString("AddPatientVisitsPregnancyFlowSheetResult");
				
				if (FlowSheetItemID.equals("null")) {

					Teriac.logout(activity);

				} else if (FlowSheetItemID.equals("")) {

					Teriac.AlertDialog(
							activity,
							"An error occured during the Add Flow Sheet process, please contact support.");

				} else {
				
					// Data is refreshed before finish so the screen beneath shows the new reading.
					DataPatientVisitsPregnancyFlowSheet.RefreshData();
					activity.finish();
				
				}

			} catch (Exception e) {
				// A missing key or a null emp lands here; the dialog is closed before the logout.
				try {
					pDialog.dismiss();
				} catch (Exception ee) {
				}
				Teriac.logout(activity);
				return;
			}
			// Reached after every outcome above except the catch. The dismiss is wrapped in try,
			// so closing an activity that has already finished does not propagate an exception.
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Mirrors the add task but targets the edit endpoint, sends the row's FlowSheetItemID, and
	 * reads a different result key.
	 */
	class EditPatientVisitsPregnancyFlowSheet extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			// Same orientation lock and dialog handling as the add task.
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
				pDialog.show();
			}
		}

		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				// The body matches the add request plus FlowSheetItemID, taken at PositionEdit,
				// which CheckEditORAdd must have set from the intent.
				HttpPost httpost = new HttpPost(f_url[0]);

				/** Building JSON */
				JSONStringer EditFlowSheet_item = new JSONStringer()
				.object()
				.key("item")
				.object()
				.key("FlowSheetItemID").value(DataPatientVisitsPregnancyFlowSheet.FlowSheetItemID[PositionEdit])
				.key("PatientVisitID").value(DataPatientVisitsPregnancyFlowSheet.PatientVisitID)
				.key("ReadingDate_yyy").value(yy)
				.key("ReadingDate_mm").value(mm)
				.key("ReadingDate_dd").value(dd)
				.key("Headache").value(checkBox_Headache.isChecked())
				.key("Bleeding").value(checkBox_Bleeding.isChecked())
				.key("CP").value(checkBox_CP.isChecked())
				.key("Nausea").value(checkBox_Nausea.isChecked())
				.key("Vomiting").value(checkBox_Vomiting.isChecked())
				.key("Swelling").value(checkBox_Swelling.isChecked())
				.key("FetalMovement").value(return_drop_down_FetalMovement)
				.key("Weight").value(editText_Weight.getText().toString().trim())
				.key("WeightUnit").value(list_WeightUnit.get(return_drop_down_WeightUnit))
				.key("SBP").value(editText_SBP.getText().toString().trim())
				.key("DBP").value(editText_DBP.getText().toString().trim())
				.key("UrineProtein").value(editText_UrineProtein.getText().toString().trim())
				.key("UrineGluccose").value(editText_UrineGluccose.getText().toString().trim())
				.key("FHcm").value(editText_FHcm.getText().toString().trim())
				.key("Position").value(return_drop_down_Position)
				.key("Cervix").value(URLEncoder.encode(editText_Cervix.getText().toString()))
				.key("Edema").value(checkBox_Edema.isChecked())
				.key("Notes").value(URLEncoder.encode(editText_Notes.getText().toString()))
				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject()
				.endObject();

				StringEntity se = new StringEntity(EditFlowSheet_item.toString());

				// sets the POST to the object
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				// get the response object and from that the entity
				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// Same reading rule as the add task: a length of exactly 0 leaves emp null.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());
					StringBuilder sb = new StringBuilder();

					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					while (read != null) {
						sb.append((read));
						read = br.readLine();
					}

					emp = new JSONObject(sb.toString());

				}
				
			} catch (Exception e) {
				// The "error" marker makes onPostExecute show the retry message.
				return "error";
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// As in the add task, a non-null result keeps the form open for a retry.
			if (result != null) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(activity,
						"An error occured during the Edit Flow Sheet process, please try again.");
				return;
			}
			try {

				// The three outcomes match the add task, keyed on
				// EditPatientVisitsPregnancyFlowSheetResult.
				String FlowSheetItemID = emp.getString("EditPatientVisitsPregnancyFlowSheetResult");
				
				if (FlowSheetItemID.equals("null")) {

					Teriac.logout(activity);

				} else if (FlowSheetItemID.equals("")) {

					Teriac.AlertDialog(
							activity,
							"An error occured during the Edit Flow Sheet process, please contact support.");

				} else {

						// Refresh, then close, so the edited row shows its new values.
						DataPatientVisitsPregnancyFlowSheet.RefreshData();
						activity.finish();
				
				}

			} catch (Exception e) {
				// Any parse or missing-key failure closes the dialog and logs the user out.
				try {
					pDialog.dismiss();
				} catch (Exception ee) {
				}
				Teriac.logout(activity);
				return;
			}
			// The final dismiss runs after the normal outcomes and ignores errors from a finished
			// activity.
			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}

	}

}
