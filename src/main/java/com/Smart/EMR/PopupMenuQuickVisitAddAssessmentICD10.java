/*
 * Lets the user pick one ICD-10 condition, by name or by code, from two searchable popups, and set
 * a diagnosis date, age of onset, status and notes. On Save it appends one JSON object to
 * QuickAddVisit.Json_AssessmentICD10 and finishes with RESULT_OK. The condition data is three
 * parallel lists (ID, code, name) that share an index. GetConditionICD10 reads them from local
 * storage in the background, and ViewDataNameAssessmentICD10 downloads and stores them when any
 * list comes back empty. Each popup shows a "_View" subset of the lists, and a tapped row is
 * mapped back to its master index by its ID.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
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

public class PopupMenuQuickVisitAddAssessmentICD10 extends Activity {
	final Activity activity = this;

	private PopupWindow pwindo_Condition;
	private View layout_Condition;
	private ListView listView_NameCondition;
	private EditText EditText_Condition;

	private PopupWindow pwindo_Code;
	private View layout_Code;
	private ListView listView_Code;
	private EditText EditText_Code;

	private ProgressDialog pDialog;
	/**
	 * Master lists, kept parallel: the same index in all three refers to the same condition. The
	 * background tasks replace them wholesale rather than editing them in place.
	 */
	private ArrayList<String> list_NameConditionICD10 = new ArrayList<String>();
	private ArrayList<String> list_CodeICD10 = new ArrayList<String>();
	private ArrayList<Long> list_IdConditionICD10 = new ArrayList<Long>();
	/**
	 * The rows the popups currently show. They are either the master lists themselves or filtered
	 * copies, and a popup's row position indexes these, not the master lists.
	 */
	private ArrayList<String> list_NameConditionICD10_View = new ArrayList<String>();
	private ArrayList<String> list_CodeICD10_View = new ArrayList<String>();
	private ArrayList<Long> list_IdConditionICD10_View = new ArrayList<Long>();

	/**
	 * Master-list index of the chosen condition, or -1 for none. Both popups set the condition and
	 * code indices to the same value.
	 */
	private int return_drop_down_Condition = -1;
	private int return_drop_down_Code = -1;
	/**
	 * Position in list_ConditionStatus. It starts at 0, matching the spinner's first item.
	 */
	private int return_drop_down_ConditionStatus = 0;

	private TextView textView_Condition;
	private ImageButton imageButton_Condition;
	private TextView textView_Code;
	private ImageButton imageButton_Code;
	private TextView DateDiagnosed;
	private EditText editText_AgeofOnset;
	private Spinner drop_down_ConditionStatus;
	private TextView editText_Notes;
	private Button btn_Save;
	private Button btn_Cancel;

	private ArrayList<String> list_ConditionStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		setContentView(R.layout.popup_message_quick_visit_add_assessment_icd10);
		if (!Teriac.screen_rotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		textView_Condition = (TextView) findViewById(R.id.textView_Condition);
		imageButton_Condition = (ImageButton) findViewById(R.id.imageButton_Condition);
		textView_Code = (TextView) findViewById(R.id.textView_Code);
		imageButton_Code = (ImageButton) findViewById(R.id.imageButton_Code);
		DateDiagnosed = (TextView) findViewById(R.id.DateDiagnosed);
		editText_AgeofOnset = (EditText) findViewById(R.id.editText_AgeofOnset);
		drop_down_ConditionStatus = (Spinner) findViewById(R.id.drop_down_ConditionStatus);
		editText_Notes = (TextView) findViewById(R.id.editText_Notes);
		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);

		editText_AgeofOnset.setText(Teriac.Get_Patient_AgeString(activity));
		AddDataOnDropDownConditionStatus();

		// Today's date is split into parts. mm comes from the "MM" pattern, so it is 1-based:
		// March gives 3, unlike Calendar's 0-based month.
		c = Calendar.getInstance();
		yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
		mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
		dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
		DateDiagnosed.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
		DateDiagnosed.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// Popup_Date gets the current parts under the keys "yyy", "MM" and "dd". Its
				// answer comes back to onActivityResult with request code 3.
				Intent a = new Intent(getBaseContext(), Popup_Date.class);
				a.putExtra("yyy", yy);
				a.putExtra("MM", mm);
				a.putExtra("dd", dd);
				startActivityForResult(a, 3);
			}
		});

		textView_Condition.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The view lists point back at the master lists, so the popup opens on the full
				// list. The lists are read at click time, so data loaded after onCreate is shown
				// too.
				list_NameConditionICD10_View = list_NameConditionICD10;
				list_CodeICD10_View = list_CodeICD10;
				list_IdConditionICD10_View = list_IdConditionICD10;
				listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameConditionICD10_View));
				pwindo_Condition.showAtLocation(layout_Condition, Gravity.BOTTOM, 0, 0);
			}
		});

		imageButton_Condition.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameConditionICD10_View = list_NameConditionICD10;
				list_CodeICD10_View = list_CodeICD10;
				list_IdConditionICD10_View = list_IdConditionICD10;
				listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameConditionICD10_View));
				pwindo_Condition.showAtLocation(layout_Condition, Gravity.BOTTOM, 0, 0);
			}
		});

		textView_Code.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameConditionICD10_View = list_NameConditionICD10;
				list_CodeICD10_View = list_CodeICD10;
				list_IdConditionICD10_View = list_IdConditionICD10;
				// The code popup uses the same alias step but lists codes instead of names.
				listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeICD10_View));
				pwindo_Code.showAtLocation(layout_Condition, Gravity.BOTTOM, 0, 0);
			}
		});

		imageButton_Code.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameConditionICD10_View = list_NameConditionICD10;
				list_CodeICD10_View = list_CodeICD10;
				list_IdConditionICD10_View = list_IdConditionICD10;
				listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeICD10_View));
				pwindo_Code.showAtLocation(layout_Condition, Gravity.BOTTOM, 0, 0);
			}
		});

		drop_down_ConditionStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the position is kept; the status text is looked up when saving.
				return_drop_down_ConditionStatus = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		editText_Notes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// Notes are edited in a separate screen. Its text comes back with request code 1
				// and replaces this label.
				Intent a = new Intent(activity, Popup_EditText.class);
				a.putExtra("Text", editText_Notes.getText().toString());
				a.putExtra("Edit", true);
				startActivityForResult(a, 1);
			}
		});

		btn_Save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The popups always set both indices together, so both being -1 means nothing has
				// been chosen yet.
				if (return_drop_down_Condition == -1 && return_drop_down_Code == -1) {
					Teriac.AlertDialog(activity, "Condition is required.");
				} else {
					// Copies whichever index is set into the other, so both name the same master
					// entry.
					if (return_drop_down_Condition == -1) {
						return_drop_down_Condition = return_drop_down_Code;
					} else {
						return_drop_down_Code = return_drop_down_Condition;
					}
					final JSONObject json = new JSONObject();
					try {
						// If the master lists are empty, nothing is appended, but the activity
						// still finishes with RESULT_OK below.
						if (list_NameConditionICD10.size() != 0) {
							json.put("ConditionName", list_NameConditionICD10.get(return_drop_down_Condition));
							json.put("Code", list_CodeICD10.get(return_drop_down_Condition));
							json.put("ICD10ID", list_IdConditionICD10.get(return_drop_down_Condition));
							// The date is stored as three separate parts, with the month 1-based
							// as derived from the "MM" format.
							json.put("DateDiagnosed_yyy", yy);
							json.put("DateDiagnosed_mm", mm);
							json.put("DateDiagnosed_dd", dd);
							json.put("AgeofOnset", editText_AgeofOnset.getText().toString().trim());
							json.put("ConditionStatus", list_ConditionStatus.get(return_drop_down_ConditionStatus));
							json.put("Comments", editText_Notes.getText().toString().trim());
							json.put("PhysicianUserID", Teriac.Get_UserId(activity));
							// Appends to a static array owned by QuickAddVisit; the calling screen
							// reads it after RESULT_OK.
							QuickAddVisit.Json_AssessmentICD10.put(json);
						}
					} catch (Exception e) {
						// Any exception while building the object shows this alert and keeps the
						// form open, so the user can try again.
						Teriac.AlertDialog(activity, "Unable to add assessment.");
						return;
					}

					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					finish();
				}
			}
		});

		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				finish();
			}
		});

		// Builds both popup windows; the click handlers above dereference pwindo_Condition,
		// pwindo_Code and their list views.
		Pwindo_Condition();
		Pwindo_Code();

		// One progress dialog is shared by both background tasks.
		pDialog = new ProgressDialog(activity, 3);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		// Starts loading the condition lists. If they are empty, GetConditionICD10 in turn starts
		// the download.
		new GetConditionICD10().execute("");
	}

	/**
	 * Builds the popup that lists condition names. A search box filters by name prefix, a clear
	 * button restores the full list, and tapping a row sets both the name and code labels.
	 */
	public void Pwindo_Condition() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_Condition = layoutInflater.inflate(R.layout.popup_message_find_name, null);
		pwindo_Condition = new PopupWindow(layout_Condition,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		listView_NameCondition = (ListView) layout_Condition.findViewById(R.id.list_view);
		listView_NameCondition.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Maps the tapped row back to the master list through its ID. For example,
				// filtering on "AS" may put master entry 17 at row 0, and indexOf returns 17 (the
				// first match if IDs repeat).
				return_drop_down_Condition = list_IdConditionICD10.indexOf(list_IdConditionICD10_View.get(arg2));
				return_drop_down_Code = return_drop_down_Condition;
				textView_Condition.setText(list_NameConditionICD10_View.get(arg2));
				textView_Code.setText(list_CodeICD10_View.get(arg2));
				pwindo_Condition.dismiss();
			}
		});

		EditText_Condition = (EditText) layout_Condition.findViewById(R.id.EditText_Search);
		EditText_Condition.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Emptying the box does not refresh the list, so the last filtered result
					// stays shown; only the clear button restores the full list.
					if (!EditText_Condition.getText().toString().equals("")) {

						// Fresh lists are built so the master lists, which the view lists may
						// alias, are never changed by filtering.
						list_NameConditionICD10_View = new ArrayList<String>();
						list_CodeICD10_View = new ArrayList<String>();
						list_IdConditionICD10_View = new ArrayList<Long>();
						for (int i = 0; i < list_NameConditionICD10.size(); i++) {
							// Case-insensitive prefix match: "dia" matches "Diabetes" (indexOf
							// returns 0) but not "Type 2 diabetes" (indexOf returns 7).
							if (list_NameConditionICD10.get(i).toUpperCase()
									.indexOf(EditText_Condition.getText().toString().toUpperCase()) == 0) {
								list_NameConditionICD10_View.add(list_NameConditionICD10.get(i));
								list_CodeICD10_View.add(list_CodeICD10.get(i));
								list_IdConditionICD10_View.add(list_IdConditionICD10.get(i));
							}
						}
						listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameConditionICD10_View));
					}
				} catch (Exception e) {
				}
			}
		});

		ImageButton btn_clear_search_text = (ImageButton) layout_Condition.findViewById(R.id.btn_clear_search_text);
		btn_clear_search_text.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The full list is restored before clearing the text. setText("") then fires
				// onTextChanged, which skips filtering because the text is empty.
				list_NameConditionICD10_View = list_NameConditionICD10;
				list_CodeICD10_View = list_CodeICD10;
				list_IdConditionICD10_View = list_IdConditionICD10;
				listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameConditionICD10_View));
				EditText_Condition.setText("");
			}
		});

		Button button_CancelPopupMenuConditionICD10 = (Button) layout_Condition.findViewById(R.id.btn_Cancel);
		button_CancelPopupMenuConditionICD10.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwindo_Condition.dismiss();
			}
		});
	}

	/**
	 * Builds the code popup, with the same layout and behaviour as Pwindo_Condition except that
	 * the search matches codes. A tap here also sets both indices and both labels.
	 */
	public void Pwindo_Code() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_Code = layoutInflater.inflate(R.layout.popup_message_find_name, null);
		pwindo_Code = new PopupWindow(layout_Code, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, true);

		listView_Code = (ListView) layout_Code.findViewById(R.id.list_view);
		listView_Code.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Maps the row back to the master index by ID, the same way as the condition
				// popup.
				return_drop_down_Code = list_IdConditionICD10.indexOf(list_IdConditionICD10_View.get(arg2));
				return_drop_down_Condition = return_drop_down_Code;
				textView_Condition.setText(list_NameConditionICD10_View.get(arg2));
				textView_Code.setText(list_CodeICD10_View.get(arg2));
				pwindo_Code.dismiss();
			}
		});

		EditText_Code = (EditText) layout_Code.findViewById(R.id.EditText_Search);
		EditText_Code.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					if (!EditText_Code.getText().toString().equals("")) {

						list_NameConditionICD10_View = new ArrayList<String>();
						list_CodeICD10_View = new ArrayList<String>();
						list_IdConditionICD10_View = new ArrayList<Long>();
						for (int i = 0; i < list_NameConditionICD10.size(); i++) {
							// Prefix match on the code, ignoring case: "e11" matches "E11.9".
							if (list_CodeICD10.get(i).toUpperCase()
									.indexOf(EditText_Code.getText().toString().toUpperCase()) == 0) {
								list_NameConditionICD10_View.add(list_NameConditionICD10.get(i));
								list_CodeICD10_View.add(list_CodeICD10.get(i));
								list_IdConditionICD10_View.add(list_IdConditionICD10.get(i));
							}
						}
						listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeICD10_View));
					}
				} catch (Exception e) {
				}
			}
		});

		ImageButton btn_clear_search_text = (ImageButton) layout_Code.findViewById(R.id.btn_clear_search_text);
		btn_clear_search_text.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameConditionICD10_View = list_NameConditionICD10;
				list_CodeICD10_View = list_CodeICD10;
				list_IdConditionICD10_View = list_IdConditionICD10;
				listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeICD10_View));
				EditText_Code.setText("");
			}
		});

		Button button_CancelPopupMenuCodeICD10 = (Button) layout_Code.findViewById(R.id.btn_Cancel);
		button_CancelPopupMenuCodeICD10.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwindo_Code.dismiss();
			}
		});
	}

	/**
	 * The accepted diagnosis date. c holds it as a Calendar, and yy, mm (1-based) and dd are
	 * passed to Popup_Date and saved in the JSON.
	 */
	private Calendar c;
	private int yy;
	private int mm;
	private int dd;

	/**
	 * Request 1 returns notes. Request 3 returns a date, where extra "t" of 1 carries a picked
	 * date and "t" of 2 reopens the picker on the current date.
	 */
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			try {
				// A null data intent throws here and is swallowed, which leaves the notes
				// unchanged.
				String Notes = data.getStringExtra("Text");
				editText_Notes.setText(Notes);
			} catch (Exception ex) {
			}
		} else if (requestCode == 3) {
			try {
				if (data.getExtras().getInt("t") == 1) {
					Calendar c1 = Calendar.getInstance();
					c1.set(data.getExtras().getInt("yyy"), data.getExtras()
							.getInt("MM"), data.getExtras().getInt("dd"));
					Calendar C_DateOfBirth = Calendar.getInstance();
					// The birth month from View_data is reduced by 1 to match Calendar's 0-based
					// month field.
					C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth - 1, View_data.dd_DateOfBirth);
					// Calendar.compareTo returns 1 when the receiver is later. A date before
					// birth, or later than now, is rejected. c1 keeps the current time of day and
					// is created before the second getInstance, so picking today is accepted.
					if (C_DateOfBirth.compareTo(c1) == 1 || c1.compareTo(Calendar.getInstance()) == 1) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, 3);
						alertDialogBuilder.setTitle(getString(R.string.app_name));
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);
						alertDialogBuilder.setMessage("Date invalid.");
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id) {
								// OK reopens the picker on the last accepted date, not on the
								// rejected one.
								dialog.cancel();
								Intent a = new Intent(getBaseContext(), Popup_Date.class);
								a.putExtra("yyy", yy);
								a.putExtra("MM", mm);
								a.putExtra("dd", dd);
								startActivityForResult(a, 3);
							}
						});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						TextView tv = (TextView) alertDialog.findViewById(android.R.id.message);
						// Enlarges the alert's message text, which is looked up through the
						// framework's message view ID after show().
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);

					} else {
						// The parts are derived again from c, so yy, mm and dd agree with the date
						// shown in the label.
						c = c1;
						yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
						mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
						dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
						DateDiagnosed.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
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

	/**
	 * With back pressed, an open condition popup is closed first, then an open code popup. With
	 * neither open, the event is reported as handled and super.onKeyUp is not called, so back does
	 * not close this screen; Save or Cancel does.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pwindo_Condition.isShowing()) {
				pwindo_Condition.dismiss();
			} else if (pwindo_Code.isShowing()) {
				pwindo_Code.dismiss();
			} else {
				eventProcessed = true;
			}
		} else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}
		return eventProcessed;
	}

	/**
	 * List order defines the spinner positions: position 2 is saved as "Mild".
	 */
	private void AddDataOnDropDownConditionStatus() {
		list_ConditionStatus = new ArrayList<String>();
		list_ConditionStatus.add("Severe");
		list_ConditionStatus.add("Moderate");
		list_ConditionStatus.add("Mild");
		list_ConditionStatus.add("Unspecified");
		drop_down_ConditionStatus.setAdapter(new DropDownListAdapter(activity, list_ConditionStatus));
	}

	/**
	 * Loads the cached ICD-10 lists off the UI thread. If any list is empty afterwards, it
	 * downloads them when a network connection exists, or shows an alert when it does not.
	 */
	class GetConditionICD10 extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			// While loading, and only when rotation is allowed, it fixes the orientation to the
			// sensor variant of the current one: landscape stays landscape, anything else becomes
			// portrait.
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
				// If a read throws, the lists read before it are already replaced, and the rest
				// keep their earlier values, empty at first start.
				list_IdConditionICD10 = (ArrayList<Long>) Teriac
						.readObject(activity, "IdConditionICD10");
				list_CodeICD10 = (ArrayList<String>) Teriac.readObject(activity, "CodeICD10");
				list_NameConditionICD10 = (ArrayList<String>) Teriac
						.readObject(activity, "NameConditionICD10");
			} catch (Exception e) {
			}
			return null;
		}

		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
			} catch (Exception ex) {
			}
			// One empty list is enough to trigger a full download of all three.
			if (list_IdConditionICD10.size() == 0 || list_CodeICD10.size() == 0 || list_NameConditionICD10.size() == 0) {
				if (Teriac.haveNetworkConnection(activity)) {
					// The request URL is the server address, the endpoint name and the user's
					// token joined by slashes.
					new ViewDataNameAssessmentICD10().execute(Teriac.IP_address + "/ViewDataNameAssessmentICD10/" + Teriac.Get_Token(activity));
				} else {
					Teriac.AlertDialog(activity, "No Internet connection");
				}
			}
		}
	}

	/**
	 * Downloads the condition lists as a JSON object holding the array
	 * "ViewDataNameAssessmentICD10Result" of {ID, Code, Name}. It rebuilds the three lists in the
	 * array's order, so indices stay parallel, and writes them to storage for GetConditionICD10 to
	 * read next time.
	 */
	class ViewDataNameAssessmentICD10 extends AsyncTask<String, String, String> {
		private JSONArray ee;
		private JSONObject emp;

		protected void onPreExecute() {
			pDialog.show();
		}

		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// Reads the body line by line and joins the lines without separators before
				// parsing.
				if (entity.getContentLength() != 0) {
					InputStream content = response.getEntity().getContent();
					InputStreamReader is = new InputStreamReader(content);
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					emp = new JSONObject(sb.toString());
				}
				ee = emp.getJSONArray("ViewDataNameAssessmentICD10Result");
				// New lists replace the master lists before filling. An exception partway through
				// leaves them partly filled and skips the writes below.
				list_IdConditionICD10 = new ArrayList<Long>();
				list_CodeICD10 = new ArrayList<String>();
				list_NameConditionICD10 = new ArrayList<String>();
				if (ee.length() > 0) {
					for (int i = 0; i < ee.length(); i++) {
						JSONObject e = ee.getJSONObject(i);
						list_IdConditionICD10.add(e.getLong("ID"));
						list_CodeICD10.add(e.getString("Code"));
						list_NameConditionICD10.add(e.getString("Name"));
					}
					
				}
				// The lists are stored even when the array is empty.
				Teriac.writeObject(activity, "IdConditionICD10",
						list_IdConditionICD10);
				Teriac.writeObject(activity, "CodeICD10", list_CodeICD10);
				Teriac.writeObject(activity, "NameConditionICD10",
						list_NameConditionICD10);
			} catch (Exception e) {
			}
			return null;
		}

		/**
		 * The popups take up the new lists on their next open, because their click handlers point
		 * the view lists at the master lists again.
		 */
		protected void onPostExecute(String file_url) {
			try {
				pDialog.dismiss();
			} catch (Exception ex) {
			}
		}
	}
}
