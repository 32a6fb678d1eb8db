/*
 * Collects one assessment for a quick visit and appends it as a JSON object to
 * QuickAddVisit.Json_Assessment, then finishes with RESULT_OK. The assessment holds a condition
 * picked from a list loaded from the server, a diagnosis date, the age of onset, a severity status
 * and notes. onCreate wires the views, builds the searchable condition popup through Pwindo, and
 * starts ViewDataNameAssessment, which fills two parallel lists of condition names and IDs. A tap
 * in the popup stores the chosen name and ID for Save to read. Notes and date are edited in child
 * activities whose answers return through onActivityResult under request codes 1 and 3.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class PopupMenuQuickVisitAddAssessment extends Activity {

	final Activity activity = this;

	private View layout;
	private PopupWindow pwindo;

	private ProgressDialog pDialog;

	/**
	 * Master condition lists filled by ViewDataNameAssessment; index i of the name list belongs to
	 * index i of the ID list.
	 */
	private ArrayList<String> list_NameCondition = new ArrayList<String>();
	private ArrayList<String> list_IdCondition = new ArrayList<String>();

	/**
	 * Lists the popup currently shows: either the master lists themselves or a filtered subset
	 * built in matching order, so a popup position maps to both a name and its ID.
	 */
	private ArrayList<String> list_NameCondition_View = new ArrayList<String>();
	private ArrayList<String> list_IdCondition_View = new ArrayList<String>();

	private ArrayList<String> list_ConditionStatus;

	private TextView textView_Condition, DateDiagnosed;
	private EditText editText_AgeofOnset;
	private TextView editText_Notes;

	private ImageButton imageButton_Condition;

	private Spinner drop_down_ConditionStatus;

	/**
	 * Popup position of the picked condition; it stays -1 until a pick is made, and Save refuses
	 * while it is -1.
	 */
	private int return_drop_down_Condition = -1;
	private String selected_ConditionName = null;
	private String selected_ConditionID = null;
	/**
	 * Index into list_ConditionStatus; it starts at 0, the "Severe" entry.
	 */
	private int return_drop_down_ConditionStatus = 0;

	private Button btn_Save, btn_Cancel;

	private Calendar c;
	/**
	 * Diagnosis date as plain numbers; mm is 1-based as formatted by "MM", so March gives 3. They
	 * seed Popup_Date and are written into the saved JSON.
	 */
	private int yy, mm, dd;

	private ListView listView_NameCondition;
	private EditText EditText_Search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Teriac.SetDialogTheme(this);

		setContentView(R.layout.popup_message_quick_visit_add_assessment);

		if (!Teriac.screen_rotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		textView_Condition = (TextView) findViewById(R.id.textView_Condition);
		imageButton_Condition = (ImageButton) findViewById(R.id.imageButton_Condition);
		DateDiagnosed = (TextView) findViewById(R.id.DateDiagnosed);
		editText_AgeofOnset = (EditText) findViewById(R.id.editText_AgeofOnset);
		drop_down_ConditionStatus = (Spinner) findViewById(R.id.drop_down_ConditionStatus);
		editText_Notes = (TextView) findViewById(R.id.editText_Notes);

		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);

		// Age of onset starts as the patient's current age string and can still be edited.
		editText_AgeofOnset.setText(Teriac.Get_Patient_AgeString(activity));

		AddDataOnDropDownConditionStatus();

		// find current date
		c = Calendar.getInstance();
		// The diagnosis date defaults to today until the picker returns an accepted date.
		yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
		mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
		dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));

		DateDiagnosed.setText(new SimpleDateFormat("dd MMM yyyy").format(c
				.getTime()));

		DateDiagnosed.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// Request code 3 opens the date picker seeded with the current values; its answer
				// is checked in onActivityResult.
				Intent intent = new Intent(getBaseContext(), Popup_Date.class);
				intent.putExtra("yyy", yy);
				intent.putExtra("MM", mm);
				intent.putExtra("dd", dd);
				startActivityForResult(intent, 3);
			}
		});

		textView_Condition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the popup to the full master list before showing it; copying the current
				// condition text into the search field then fires the TextWatcher, which narrows
				// the list to names starting with that text.
				list_NameCondition_View = list_NameCondition;
				list_IdCondition_View = list_IdCondition;

				listView_NameCondition
						.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
								activity, list_NameCondition_View));

				pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

				EditText_Search.setText(textView_Condition.getText().toString()
						.trim());
			}
		});

		// Same popup behaviour as tapping the condition text itself.
		imageButton_Condition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list_NameCondition_View = list_NameCondition;
				list_IdCondition_View = list_IdCondition;

				listView_NameCondition
						.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
								activity, list_NameCondition_View));

				pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

				EditText_Search.setText(textView_Condition.getText().toString()
						.trim());
			}
		});

		drop_down_ConditionStatus
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Only the position is kept; Save turns it into the status label.
						return_drop_down_ConditionStatus = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		editText_Notes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 1 opens Popup_EditText in edit mode with the current notes; the
				// returned text replaces them.
				Intent intent = new Intent(activity, Popup_EditText.class);
				intent.putExtra("Text",
						editText_Notes.getText().toString());
				intent.putExtra("Edit", true);
				startActivityForResult(intent, 1);
			}
		});

		btn_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// A condition must be chosen from the popup; typing alone never sets this
				// position.
				if (return_drop_down_Condition == -1) {
					Teriac.AlertDialog(activity, "Condition is required.");
				} else {

					JSONObject json = new JSONObject();
					try {

						// Fields are filled only when a condition ID was chosen, so an object
						// without one would be appended empty.
						if (selected_ConditionID != null) {
							json.put("ConditionName",
									selected_ConditionName);
							json.put("ConditionID",
									selected_ConditionID);

							json.put("DateDiagnosed_yyy", yy);
							json.put("DateDiagnosed_mm", mm);
							json.put("DateDiagnosed_dd", dd);

							json.put("AgeofOnset", editText_AgeofOnset
									.getText().toString().trim());

							// The status is stored as its label, so spinner position 2 stores
							// "Mild".
							json.put(
									"ConditionStatus",
									list_ConditionStatus
											.get(return_drop_down_ConditionStatus));

							json.put("Comments", editText_Notes
									.getText().toString().trim());
						}

						// Appends to a static array shared with QuickAddVisit; the caller reads it
						// after receiving RESULT_OK.
						QuickAddVisit.Json_Assessment.put(json);

					} catch (Exception e) {
						Teriac.AlertDialog(activity, "Could not add assessment.");
						return;
					}

					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		Pwindo();

		// The lists start empty on creation, so a fetch is started whenever a connection is
		// reported.
		if (list_NameCondition.size() == 0 || list_IdCondition.size() == 0) {
			if (Teriac.haveNetworkConnection(activity)) {
				new ViewDataNameAssessment().execute(Teriac.IP_address
						+ "/ViewDataNameAssessment/"
						+ Teriac.Get_Token(activity));
			} else {
				Teriac.AlertDialog(activity, "No Internet connection");
			}
		}
	}

	/**
	 * Builds the condition search popup once; the click handlers in onCreate reuse pwindo, layout,
	 * listView_NameCondition and EditText_Search created here.
	 */
	public void Pwindo() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		layout = inflater.inflate(R.layout.popup_message_find_name, null);
		pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		// listView_NameCondition

		listView_NameCondition = (ListView) layout
				.findViewById(R.id.list_view);

		listView_NameCondition
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long id) {
						// Position refers to the view lists, which may be filtered, so reading
						// name and ID from them keeps both matched to the tapped row.
						return_drop_down_Condition = position;
						selected_ConditionName = list_NameCondition_View.get(position);
						selected_ConditionID = list_IdCondition_View.get(position);
						textView_Condition
								.setText(list_NameCondition_View.get(position));
						pwindo.dismiss();
					}
				});

		// EditText_Search

		EditText_Search = (EditText) layout
				.findViewById(R.id.EditText_Search);

		EditText_Search.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

				try {

					// Filtering is a case-insensitive prefix match, for example "AS" keeps
					// "Asthma" but not "Bronchial asthma". Empty text leaves the shown list
					// unchanged; the clear button restores the full list.
					if (!EditText_Search.getText().toString().equals("")) {
						list_NameCondition_View = new ArrayList<String>();
						list_IdCondition_View = new ArrayList<String>();

						for (int i = 0; i < list_NameCondition.size(); i++) {
							if (list_NameCondition.get(i).toUpperCase()
									.indexOf(EditText_Search.getText()
											.toString().toUpperCase()) == 0) {
								list_NameCondition_View.add(list_NameCondition.get(i));
								list_IdCondition_View.add(list_IdCondition.get(i));
							}
						}

						listView_NameCondition
								.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
										activity, list_NameCondition_View));

					}

				} catch (Exception e) {
				}
			}
		});

		// btn_clear_search_text

		ImageButton btn_clear_search_text = (ImageButton) layout
				.findViewById(R.id.btn_clear_search_text);

		btn_clear_search_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Points the view lists back at the master lists so popup positions index them
				// directly again.
				list_NameCondition_View = list_NameCondition;
				list_IdCondition_View = list_IdCondition;

				listView_NameCondition
						.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
								activity, list_NameCondition_View));

				EditText_Search.setText("");
			}
		});

		// btn_Cancel

		Button btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);

		// Closes only the popup; the chosen condition, if any, is kept.
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pwindo.dismiss();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Notes result; a missing Intent or extra is swallowed and the notes stay as they were.
		if (requestCode == 1) {
			try {
				String Notes = data.getStringExtra("Text");
				editText_Notes.setText(Notes);
			} catch (Exception e) {
			}
		} else if (requestCode == 3) {
			try {
				// The picker reports t == 1 for an accepted date and t == 2 to be reopened with
				// the previous values.
				if (data.getExtras().getInt("t") == 1) {

					Calendar c1 = Calendar.getInstance();

					c1.set(data.getExtras().getInt("yyy"), data.getExtras()
							.getInt("MM"), data.getExtras().getInt("dd"));

					Calendar C_DateOfBirth = Calendar.getInstance();
					// Date of birth from View_data, with its month shifted to Calendar's 0-based
					// months.
					C_DateOfBirth.set(View_data.yyy_DateOfBirth,
							View_data.mm_DateOfBirth - 1,
							View_data.dd_DateOfBirth);

					// Calendar.compareTo returns 1 when the receiver is later, so only a date from
					// the date of birth through now passes; anything else shows "Date invalid."
					// and the OK button reopens the picker.
					if (C_DateOfBirth.compareTo(c1) != 1
							&& c1.compareTo(Calendar.getInstance()) != 1) {

						c = c1;

						// Re-derives yy, mm and dd from the accepted date so the next picker
						// launch and the JSON use it.
						yy = Integer.parseInt(new SimpleDateFormat("yyyy")
								.format(c.getTime()));
						mm = Integer.parseInt(new SimpleDateFormat("MM")
								.format(c.getTime()));
						dd = Integer.parseInt(new SimpleDateFormat("dd")
								.format(c.getTime()));

						DateDiagnosed.setText(new SimpleDateFormat(
								"dd MMM yyyy").format(c.getTime()));

					} else {

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity, 3);

						alertDialogBuilder.setTitle(getString(R.string.app_name));

						alertDialogBuilder.setIcon(R.drawable.icon_teriac);

						alertDialogBuilder.setMessage("Date invalid.");

						alertDialogBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.cancel();

										Intent intent = new Intent(
												getBaseContext(),
												Popup_Date.class);
										intent.putExtra("yyy", yy);
										intent.putExtra("MM", mm);
										intent.putExtra("dd", dd);
										startActivityForResult(intent, 3);
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();

						alertDialog.show();

						TextView msgTxt = (TextView) alertDialog
								.findViewById(android.R.id.message);
						// Enlarges the message text after show(), since the message view can only
						// be looked up once the dialog exists.
						msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9.0F);
					}

				} else if (data.getExtras().getInt("t") == 2) {

					Intent intent = new Intent(getBaseContext(), Popup_Date.class);
					intent.putExtra("yyy", yy);
					intent.putExtra("MM", mm);
					intent.putExtra("dd", dd);
					startActivityForResult(intent, 3);
				}
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back first closes an open condition popup; with no popup open the key is reported as
		// handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (pwindo.isShowing()) {

				pwindo.dismiss();

				return false;
			}

			return true;

		} else {

			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Fixed status labels; their order defines the indices that return_drop_down_ConditionStatus
	 * refers to.
	 */
	private void AddDataOnDropDownConditionStatus() {
		list_ConditionStatus = new ArrayList<String>();
		list_ConditionStatus.add("Severe");
		list_ConditionStatus.add("Moderate");
		list_ConditionStatus.add("Mild");
		list_ConditionStatus.add("Unspecified");

		drop_down_ConditionStatus
				.setAdapter(new DropDownListAdapter(activity,
						list_ConditionStatus));
	}

	// View Data Name Assessment

	class ViewDataNameAssessment extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			// Non-cancelable dialog that blocks input until onPostExecute dismisses it.
			pDialog = new ProgressDialog(activity, 3);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		protected String doInBackground(String... f_url) {

			try {

				// The GET goes through the client built by ToolsHttps, with the session token as
				// the last path segment of the URL.
				DefaultHttpClient client = new ToolsHttps().httpsClient();
				HttpGet httPost = new HttpGet(f_url[0]);
				HttpResponse response = client.execute(httPost);

				HttpEntity getResponseEntity = response.getEntity();

				// A content length of 0 skips parsing and leaves emp null, which onPostExecute
				// treats as a failure.
				if (getResponseEntity.getContentLength() != 0) {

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

			} catch (Exception ex) {
			}

			return null;
		}

		protected void onPostExecute(String file_url) {

			try {

				// A null emp or a missing "ViewDataNameAssessmentResult" key throws here, and that
				// path logs the user out.
				ee = emp.getJSONArray("ViewDataNameAssessmentResult");

				// Fresh master lists replace the old ones; the popup picks them up the next time
				// it is opened.
				list_IdCondition = new ArrayList<String>();
				list_NameCondition = new ArrayList<String>();

				if (ee.length() > 0) {

					for (int i = 0; i < ee.length(); i++) {
						JSONObject e = ee.getJSONObject(i);

						list_IdCondition.add(e.getString("ID"));
						list_NameCondition.add(e.getString("Name"));
					}
				}
			} catch (Exception e) {

				// The dialog is dismissed before logout so it does not stay on screen.
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}

				Teriac.logout(activity);
				return;
			}

			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
