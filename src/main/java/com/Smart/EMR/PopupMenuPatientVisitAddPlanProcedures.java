/*
 * Lets a user add a planned procedure to a patient visit, or edit an existing one, and saves it to
 * the server. On creation it downloads the procedure list with ViewDataNameProcedure. When that
 * arrives, CheckEditORAdd fills the form from the DataPatientVisitsPlanProcedures arrays if the
 * "Edit" extra is set. A bottom popup with prefix search picks the procedure, Popup_DateAndTime
 * returns the date (request 3) and Popup_EditText returns the result text (request 1). Save posts
 * the form through AddPVPlanProcedures or EditPVPVPlanProcedures; on success it refreshes the
 * shared data and finishes. All of these read and write the activity's fields, so every step
 * changes the same state.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PopupMenuPatientVisitAddPlanProcedures extends Activity {
	private TextView ProcedureDate;
	private EditText editText_Physician, editText_MoreDetails, editText_location;
	private TextView textView_Result;
	private TextView textView_Procedure;
	private ImageButton imageButton_Procedure;
	private Button btn_Save, btn_Cancel;
	private ListView listView_Procedure;
	private EditText EditText_Procedure;
	/**
	 * Holds the chosen procedure date and time. It starts as the current moment and is replaced
	 * when a date is picked; the save handler compares it with now plus five hours.
	 */
	private Calendar c;
	/**
	 * yy stays 0 until a date is picked or loaded, and 0 means "no procedure date". mm and dd hold
	 * the 1-based month and the day, and are also what the date picker opens on.
	 */
	private int yy, mm, dd;
	private int Hours = 0, Minutes = 0;

	final Activity activity = this;
	private PopupWindow pwindo_Procedure;
	private View layout_Procedure;

	/**
	 * The full procedure names and their server IDs, kept as parallel lists: index i in one
	 * matches index i in the other.
	 */
	private ArrayList<String> list_Procedure = new ArrayList<String>();
	private ArrayList<String> list_ProcedureId = new ArrayList<String>();
	/**
	 * The names and IDs currently shown in the dropdown, also parallel. They either alias the full
	 * lists or hold a filtered copy built by the search box.
	 */
	private ArrayList<String> list_Procedure_View = new ArrayList<String>();
	private ArrayList<String> list_ProcedureId_View = new ArrayList<String>();
	/**
	 * Index into the full lists (not the filtered view) of the selected procedure; -1 means none
	 * is selected and blocks saving.
	 */
	private int return_drop_down_Procedure = -1;
	/**
	 * Edit is true when the caller passed "Edit"; PositionEdit is then the index into the
	 * DataPatientVisitsPlanProcedures arrays for the record being edited.
	 */
	private boolean Edit = false;
	private int PositionEdit = -1;
	/**
	 * Sent as "AddRevisit" in both add and edit requests; set just before each request is started.
	 */
	boolean AddRevisit = false;
	/**
	 * One progress dialog shared by all three tasks; each task shows it only if it is not already
	 * showing.
	 */
	private ProgressDialog pDialog;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(PopupMenuPatientVisitAddPlanProcedures.this);
		setContentView(R.layout.popup_message_patient_visit_add_plan_procedures);
		if (!Teriac.screen_rotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		textView_Procedure = (TextView) findViewById(R.id.textView_Procedure);
		imageButton_Procedure = (ImageButton) findViewById(R.id.imageButton_Procedure);
		editText_MoreDetails = (EditText) findViewById(R.id.editText_MoreDetails);
		ProcedureDate = (TextView) findViewById(R.id.ProcedureDate);
		editText_Physician = (EditText) findViewById(R.id.editText_Physician);
		editText_location = (EditText) findViewById(R.id.editText_location);
		textView_Result = (TextView) findViewById(R.id.textView_Result);
		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);

		// Save is shown only to admins or users whose visit permission value is 7 or 8; in edit
		// mode CheckEditORAdd later resets this from ViewDataPatientVisits.IsEditable.
		if (Teriac.Get_IsAdmin(activity)
				|| Teriac.Get_PermissionsPatientsVisits(activity) == 7
				|| Teriac.Get_PermissionsPatientsVisits(activity) == 8)
			btn_Save.setVisibility(View.VISIBLE);
		else
			btn_Save.setVisibility(View.GONE);

		// yy is left at 0 here, so a new record has no date until one is picked, while mm and dd
		// are preset to today for the picker.
		c = Calendar.getInstance();
		mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
		dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));

		ProcedureDate.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
				// With no date chosen yet the picker opens on the current year; otherwise it opens
				// on the stored year.
				if (yy == 0)
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat(
							"yyyy").format(c.getTime())));
				else
					a.putExtra("yyy", yy);
				a.putExtra("MM", mm);
				a.putExtra("dd", dd);
				a.putExtra("Hours", Hours);
				a.putExtra("Minutes", Minutes);
				// Request code 3 routes the picker's answer to the date branch of
				// onActivityResult.
				startActivityForResult(a, 3);
			}
		});

		textView_Procedure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The view lists alias the full lists here, so the dropdown first shows every
				// procedure, and a tapped position is also a full-list index.
				list_Procedure_View = list_Procedure;
				list_ProcedureId_View = list_ProcedureId;
				listView_Procedure
						.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
								activity, list_Procedure_View));
				pwindo_Procedure.showAtLocation(layout_Procedure,
						Gravity.BOTTOM, 0, 0);
				// Prefilling the search box fires onTextChanged, which narrows the list to names
				// starting with the current procedure text.
				EditText_Procedure.setText(textView_Procedure.getText()
						.toString().trim());
			}
		});
		imageButton_Procedure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				list_Procedure_View = list_Procedure;
				list_ProcedureId_View = list_ProcedureId;
				listView_Procedure
						.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
								activity, list_Procedure_View));
				pwindo_Procedure.showAtLocation(layout_Procedure,
						Gravity.BOTTOM, 0, 0);
				EditText_Procedure.setText(textView_Procedure.getText()
						.toString().trim());
			}
		});

		textView_Result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent a = new Intent(activity, Popup_EditText.class);
				a.putExtra("Text", textView_Result.getText().toString());
				a.putExtra("Edit", true);
				// Request code 1 routes the edited text back to textView_Result in
				// onActivityResult.
				startActivityForResult(a, 1);
			}
		});

		btn_Save.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {
				// A procedure must be chosen from the dropdown; typed text alone never sets
				// return_drop_down_Procedure.
				if (return_drop_down_Procedure == -1)
					Teriac.AlertDialog(activity, "Procedure is required.");
				else {
					if (Teriac.haveNetworkConnection(activity) == true) {
						// The cut-off for asking about a revisit is five hours from now.
						Calendar C_AfterFiveHours = Calendar.getInstance();
						C_AfterFiveHours.add(Calendar.HOUR_OF_DAY, 5);
						if (Edit == false) {
							// Adds at once when no date is set or the chosen time is before the
							// cut-off. For example, with now at 10:00 a pick of 14:00 is before
							// 15:00 and posts directly, while a pick the next day opens the
							// revisit question.
							if (yy == 0
									|| c.compareTo(C_AfterFiveHours) == -1) {
								AddRevisit = false;
								new AddPVPlanProcedures()
										.execute(Teriac.IP_address
												+ "/AddPVPlanProcedures/"
												+ Teriac.Get_Token(activity));
							} else {
								// The dialog cannot be dismissed without an answer. Its negative
								// button is labelled "Yes" and sends AddRevisit true, and its
								// positive button "No" sends false.
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity, ProgressDialog.THEME_HOLO_LIGHT);
								alertDialogBuilder
										.setTitle(
												activity.getString(R.string.app_name))
										.setIcon(R.drawable.icon_teriac)
										.setMessage(
												"Do you want to add this procedure as revisit add link to scheduling?")
										.setCancelable(false)
										.setNegativeButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {

														AddRevisit = true;
														new AddPVPlanProcedures()
																.execute(Teriac.IP_address
																		+ "/AddPVPlanProcedures/"
																		+ Teriac.Get_Token(activity));
													}
												})
										.setPositiveButton(
												"No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														AddRevisit = false;
														new AddPVPlanProcedures()
																.execute(Teriac.IP_address
																		+ "/AddPVPlanProcedures/"
																		+ Teriac.Get_Token(activity));

														dialog.cancel();
													}
												});

								AlertDialog alertDialog = alertDialogBuilder
										.create();
								alertDialog.show();
								TextView msgTxt = (TextView) alertDialog
										.findViewById(android.R.id.message);
								// The message view is looked up only after show(), because the
								// dialog's views exist only once it has been shown.
								msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PT,
										9);
							}
						} else {
							// An edited record that already had a stored date, or has no date, or
							// is before the cut-off is saved without asking. Only a record that
							// had no stored date and now gets one at least five hours ahead
							// triggers the revisit question.
							if (DataPatientVisitsPlanProcedures.ProcedureDate_Year[PositionEdit] != 0
									|| yy == 0
									|| c.compareTo(C_AfterFiveHours) == -1) {
								AddRevisit = false;
								new EditPVPVPlanProcedures()
										.execute(Teriac.IP_address
												+ "/EditPVPVPlanProcedures/"
												+ Teriac.Get_Token(activity));
							} else {
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
										activity, ProgressDialog.THEME_HOLO_LIGHT);
								alertDialogBuilder
										.setTitle(
												activity.getString(R.string.app_name))
										.setIcon(R.drawable.icon_teriac)
										.setMessage(
												"Do you want to add this procedure as revisit add link to scheduling?")
										.setCancelable(false)
										.setNegativeButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														AddRevisit = true;
														new EditPVPVPlanProcedures()
																.execute(Teriac.IP_address
																		+ "/EditPVPVPlanProcedures/"
																		+ Teriac.Get_Token(activity));
													}
												})
										.setPositiveButton(
												"No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int id) {
														AddRevisit = false;
														new EditPVPVPlanProcedures()
																.execute(Teriac.IP_address
																		+ "/EditPVPVPlanProcedures/"
																		+ Teriac.Get_Token(activity));

														dialog.cancel();
													}
												});

								AlertDialog alertDialog = alertDialogBuilder
										.create();
								alertDialog.show();
								TextView msgTxt = (TextView) alertDialog
										.findViewById(android.R.id.message);
								msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PT,
										9);
							}
						}
					} else
						Teriac.AlertDialog(activity, "No Internet connection");
				}
			}
		});

		// Leaves with RESULT_CANCELED and an empty intent, sending nothing to the server.
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent returnIntent = new Intent();
				PopupMenuPatientVisitAddPlanProcedures.this.setResult(
						Activity.RESULT_CANCELED, returnIntent);
				PopupMenuPatientVisitAddPlanProcedures.this.finish();
			}
		});

		// Builds the dropdown popup, which creates listView_Procedure and EditText_Procedure that
		// the click handlers above use.
		pwindo_Procedure();
		pDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		// On a fresh activity both lists are empty, so the names are fetched first, and
		// CheckEditORAdd runs from ViewDataNameProcedure.onPostExecute once they arrive.
		if (list_Procedure.size() == 0 || list_ProcedureId.size() == 0) {
			if (Teriac.haveNetworkConnection(activity) == true) {
				new ViewDataNameProcedure().execute(Teriac.IP_address
						+ "/ViewDataNameProcedure/" + Teriac.Get_Token(activity));
			} else
				Teriac.AlertDialog(activity, "No Internet connection");
		} else
			CheckEditORAdd();
	}

	/**
	 * Inflates the search popup and wires its list, search box, clear button and cancel button. It
	 * must run before either procedure click handler fires, since those use listView_Procedure,
	 * EditText_Procedure and pwindo_Procedure.
	 */
	public void pwindo_Procedure() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		layout_Procedure = layoutInflater.inflate(
				R.layout.popup_message_find_name, null);
		// The final true makes the popup focusable, so its search box can take keyboard input.
		pwindo_Procedure = new PopupWindow(layout_Procedure,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		listView_Procedure = (ListView) layout_Procedure
				.findViewById(R.id.list_view);
		listView_Procedure.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position is in the filtered view, so it is mapped back through its
				// ID. For example, full IDs [A,B,C] filtered to [B,C]: tapping position 1 gives C,
				// and indexOf(C) is 2 in the full list.
				return_drop_down_Procedure = list_ProcedureId
						.indexOf(list_ProcedureId_View.get(arg2));
				textView_Procedure.setText(list_Procedure_View.get(arg2));
				pwindo_Procedure.dismiss();
			}
		});

		EditText_Procedure = (EditText) layout_Procedure
				.findViewById(R.id.EditText_Search);
		EditText_Procedure.addTextChangedListener(new TextWatcher() {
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
					// An empty box leaves the last filtered list in place; only the clear button
					// restores the full list.
					if (!EditText_Procedure.getText().toString().equals("")) {
						list_Procedure_View = new ArrayList<String>();
						list_ProcedureId_View = new ArrayList<String>();
						for (int i = 0; i < list_Procedure.size(); i++) {
							// Case-insensitive prefix match: the name must start with the typed
							// text, not merely contain it.
							if (list_Procedure.get(i)
									.toUpperCase()
									.indexOf(
											EditText_Procedure.getText()
													.toString().toUpperCase()) == 0) {
								list_Procedure_View.add(list_Procedure.get(i));
								list_ProcedureId_View.add(list_ProcedureId
										.get(i));
							}
						}
						listView_Procedure
								.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
										activity, list_Procedure_View));
						// In edit mode with nothing selected yet, the record's saved procedure ID
						// is searched for in the filtered view and mapped back to its full-list
						// index.
						if (return_drop_down_Procedure == -1 && Edit) {
							for (int e = 0; e < list_Procedure_View.size(); e++) {
								if (list_ProcedureId_View
										.get(e)
										.equals(DataPatientVisitsPlanProcedures.MedicalProcedureID[PositionEdit])) {
									return_drop_down_Procedure = list_ProcedureId
											.indexOf(list_ProcedureId_View.get(e));
									break;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		});

		final ImageButton btn_clear_search_text = (ImageButton) layout_Procedure
				.findViewById(R.id.btn_clear_search_text);
		// Restores the view lists to alias the full lists before clearing the text. The clear
		// fires onTextChanged with empty text, which then leaves the lists alone.
		btn_clear_search_text.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_Procedure_View = list_Procedure;
				list_ProcedureId_View = list_ProcedureId;
				listView_Procedure
						.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
								activity, list_Procedure_View));
				EditText_Procedure.setText("");
			}
		});

		final Button btn_Cancel = (Button) layout_Procedure
				.findViewById(R.id.btn_Cancel);
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwindo_Procedure.dismiss();
			}
		});

	}

	/**
	 * Runs after the procedure list is loaded, because it resolves the edited record's procedure
	 * ID against list_ProcedureId. In add mode it changes nothing.
	 */
	public void CheckEditORAdd() {
		// Expects the launching intent to carry extras; without them getExtras() returns null and
		// this call throws.
		Edit = getIntent().getExtras().getBoolean("Edit");
		if (Edit) {
			PositionEdit = getIntent().getExtras().getInt("Position");
			textView_Procedure
					.setText(DataPatientVisitsPlanProcedures.MedicalProcedureName[PositionEdit]);
			editText_MoreDetails
					.setText(DataPatientVisitsPlanProcedures.MoreDetails[PositionEdit]);
			editText_Physician
					.setText(DataPatientVisitsPlanProcedures.Physician[PositionEdit]);
			editText_location
					.setText(DataPatientVisitsPlanProcedures.location[PositionEdit]);
			textView_Result
					.setText(DataPatientVisitsPlanProcedures.Result[PositionEdit]);

			if (DataPatientVisitsPlanProcedures.ProcedureDate_Year[PositionEdit] != 0) {
				// The stored month is 1-based and Calendar months are 0-based, so 1 is subtracted;
				// a stored month of 3 becomes Calendar month 2.
				c.set(DataPatientVisitsPlanProcedures.ProcedureDate_Year[PositionEdit],
						DataPatientVisitsPlanProcedures.ProcedureDate_Month[PositionEdit] - 1,
						DataPatientVisitsPlanProcedures.ProcedureDate_Day[PositionEdit],
						DataPatientVisitsPlanProcedures.ProcedureDate_Hour[PositionEdit],
						DataPatientVisitsPlanProcedures.ProcedureDate_Minute[PositionEdit]);
				// The fields are read back by formatting c, so mm is again 1-based: Calendar month
				// 2 formats as "03" and gives mm 3.
				yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c
						.getTime()));
				mm = Integer.parseInt(new SimpleDateFormat("MM").format(c
						.getTime()));
				dd = Integer.parseInt(new SimpleDateFormat("dd").format(c
						.getTime()));
				Hours = Integer.parseInt(new SimpleDateFormat("HH").format(c
						.getTime()));
				Minutes = Integer.parseInt(new SimpleDateFormat("mm").format(c
						.getTime()));
				ProcedureDate.setText(new SimpleDateFormat(
						"dd MMM yyyy HH:mm").format(c.getTime()));
			} else {
				// A stored year of 0 means the record has no procedure date, so the field is blank
				// and yy stays 0.
				ProcedureDate.setText("");
			}
			// Procedure
			list_Procedure_View = list_Procedure;
			list_ProcedureId_View = list_ProcedureId;
			// The view lists alias the full lists at this point, so e is directly a full-list
			// index. If no ID matches, the selection stays -1.
			for (int e = 0; e < list_Procedure_View.size(); e++) {
				if (list_ProcedureId_View
						.get(e)
						.equals(DataPatientVisitsPlanProcedures.MedicalProcedureID[PositionEdit])) {
					return_drop_down_Procedure = e;
					break;
				}
			}

			// In edit mode Save visibility depends only on IsEditable, and INVISIBLE keeps the
			// button's space in the layout.
			if (ViewDataPatientVisits.IsEditable)
				btn_Save.setVisibility(View.VISIBLE);
			else
				btn_Save.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null data intent (the editor closed without a result) throws here and is ignored,
		// leaving the text unchanged.
		if (requestCode == 1) {
			try {
				String Notes = data.getStringExtra("Text");
				textView_Result.setText(Notes);
			} catch (Exception e) {
			}

		} else if (requestCode == 3) {
			try {
				// The picker's "t" extra selects the action: 1 carries a chosen date, 2 reopens
				// the picker on the current values, and any other value does nothing.
				if (data.getExtras().getInt("t") == 1) {
					Calendar c1 = Calendar.getInstance();
					c1.set(data.getExtras().getInt("yyy"),
							data.getExtras().getInt("MM"),
							data.getExtras().getInt("dd"));

					Calendar C_DateOfBirth = Calendar.getInstance();
					// The patient's date of birth, with its 1-based month turned into a Calendar
					// month.
					C_DateOfBirth.set(View_data.yyy_DateOfBirth,
							View_data.mm_DateOfBirth - 1,
							View_data.dd_DateOfBirth);
					// A date of birth later than the picked date is rejected; pressing OK reopens
					// the picker on the previous values, so the old date is kept.
					if (C_DateOfBirth.compareTo(c1) == 1) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, ProgressDialog.THEME_HOLO_LIGHT);
						alertDialogBuilder.setTitle(getString(R.string.app_name));
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);
						alertDialogBuilder.setMessage("Procedure Date invalid.");
						alertDialogBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										Intent a = new Intent(getBaseContext(),
												Popup_DateAndTime.class);
										a.putExtra("yyy", yy);
										a.putExtra("MM", mm);
										a.putExtra("dd", dd);
										a.putExtra("Hours", Hours);
										a.putExtra("Minutes", Minutes);
										startActivityForResult(a, 3);
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						TextView msgTxt = (TextView) alertDialog
								.findViewById(android.R.id.message);
						msgTxt.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
					} else {
						// The new date becomes c, and yy, mm, dd, Hours and Minutes are derived
						// again by formatting it, so they always match what is shown.
						c = c1;
						c.set(Calendar.HOUR_OF_DAY,
								data.getExtras().getInt("Hours"));
						c.set(Calendar.MINUTE,
								data.getExtras().getInt("Minutes"));
						yy = Integer.parseInt(new SimpleDateFormat("yyyy")
								.format(c.getTime()));
						mm = Integer.parseInt(new SimpleDateFormat("MM")
								.format(c.getTime()));
						dd = Integer.parseInt(new SimpleDateFormat("dd")
								.format(c.getTime()));
						Hours = Integer.parseInt(new SimpleDateFormat("HH")
								.format(c.getTime()));
						Minutes = Integer.parseInt(new SimpleDateFormat("mm")
								.format(c.getTime()));
						ProcedureDate.setText(new SimpleDateFormat(
								"dd MMM yyyy HH:mm").format(c.getTime()));
					}
				} else if (data.getExtras().getInt("t") == 2) {
					// Reopens the picker with the current values, again under request code 3.
					Intent a = new Intent(getBaseContext(),
							Popup_DateAndTime.class);
					a.putExtra("yyy", yy);
					a.putExtra("MM", mm);
					a.putExtra("dd", dd);
					a.putExtra("Hours", Hours);
					a.putExtra("Minutes", Minutes);
					startActivityForResult(a, 3);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Posts a new plan procedure. The worker thread builds and sends the JSON; onPostExecute reads
	 * the answer from emp on the UI thread.
	 */
	class AddPVPlanProcedures extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			// Checking isShowing keeps the shared dialog from being shown twice when a task starts
			// while it is already up.
			if (!pDialog.isShowing()) {
				// When rotation is allowed, the screen is locked to the sensor variant of its
				// current orientation while the request runs.
				if (Teriac.screen_rotation) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				// The body is {"item":{...}}. Each free-text field is trimmed and then URL-encoded
				// with the platform default encoding, and MedicalProcedureID is read from the full
				// list at the selected index.
				JSONStringer AddPVPlanProcedures_item = new JSONStringer()
						.object()
						.key("item")
						.object()
						.key("PatientVisitID")
						.value(DataPatientVisitsPlanProcedures.PatientVisitID)
						.key("PatientVisitDoctorID")
						.value(ViewDataPatientVisits.DoctorID
								.get(Teriac.View_data_ListViewVisits_IdItemOnClick))
						.key("PatientID").value(View_data.id_name)
						.key("HCenterID")
						.value(Teriac.Get_hCenterId(activity))
						.key("UserID").value(Teriac.Get_UserId(activity))
						.key("MedicalProcedureID")
						.value(list_ProcedureId
								.get(return_drop_down_Procedure))
						.key("ProcedureDate_Year")
						.value(yy)
						.key("ProcedureDate_Month")
						.value(mm)
						.key("ProcedureDate_Day")
						.value(dd)
						.key("ProcedureDate_Hour")
						.value(Hours)
						.key("ProcedureDate_Minute")
						.value(Minutes)
						.key("MoreDetails")
						.value(URLEncoder.encode(editText_MoreDetails.getText()
								.toString().trim()))
						.key("Procedure")
						.value(URLEncoder.encode(textView_Procedure.getText()
								.toString().trim()))
						.key("Physician")
						.value(URLEncoder.encode(editText_Physician.getText()
								.toString().trim()))
						.key("location")
						.value(URLEncoder.encode(editText_location.getText()
								.toString().trim()))
						.key("Result")
						.value(URLEncoder.encode(textView_Result.getText()
								.toString().trim()))
						.key("AddRevisit").value(AddRevisit)
						.key("AddAuditTrail_item")
						.value(Teriac.AddAuditTrail)
						.endObject().endObject();

				StringEntity se = new StringEntity(
						AddPVPlanProcedures_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, which still passes this
				// test; only an explicitly empty body is skipped.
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
					// emp stays null on an empty body or on any exception above, and onPostExecute
					// treats that as the server being unreachable.
					emp = new JSONObject(sb.toString());
				}
			} catch (Exception e) {
			}
			// The return value is unused; the result is passed to onPostExecute through emp.
			return null;
		}

		protected void onPostExecute(final String result) {
			if (emp == null) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(activity,
						"Unable to reach the server, please try again.");
				return;
			}
			try {
				String PVPlanProceduresID = emp
						.getString("AddPVPlanProceduresResult");
				// The string "null" logs the user out, an empty string shows an error and keeps
				// the form open, and any other value counts as the new ID.
				if (PVPlanProceduresID.equals("null")) {
					Teriac.logout(activity);
				} else if (PVPlanProceduresID.equals("")) {
					Teriac.AlertDialog(
							activity,
							"An error occured during the Add Plan Procedures CPT process, please contact support.");
				} else {
					// Refreshes the shared procedure data before finishing. The dialog is then
					// dismissed below, after finish() has been called.
					DataPatientVisitsPlanProcedures
							.RefreshData();
					activity.finish();
				}
			} catch (Exception e) {
				// A missing result key or non-string JSON lands here and logs the user out.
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

	/**
	 * Downloads the procedure names and IDs with a GET request, then fills the form through
	 * CheckEditORAdd.
	 */
	class ViewDataNameProcedure extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				pDialog.show();
			}
		}

		protected String doInBackground(String... f_url) {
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
			if (emp == null) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(activity,
						"Unable to reach the server, please try again.");
				return;
			}
			try {
				// Expects "ViewDataNameProcedureResult" to be an array of objects with "Name" and
				// "ID"; anything else throws and logs out.
				ee = emp.getJSONArray("ViewDataNameProcedureResult");
				// Replaces the list objects rather than clearing them. The view lists may still
				// point at the old lists until a dropdown opens or CheckEditORAdd aliases them
				// again.
				list_Procedure = new ArrayList<String>();
				list_ProcedureId = new ArrayList<String>();
				if (ee.length() > 0) {
					for (int i = 0; i < ee.length(); i++) {
						JSONObject e = ee.getJSONObject(i);
						list_Procedure.add(e.getString("Name"));
						list_ProcedureId.add(e.getString("ID"));
					}
				}
				// Called only after both lists are filled, so the edited record's procedure can be
				// found.
				CheckEditORAdd();
			} catch (Exception e) {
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

	/**
	 * Updates an existing plan procedure, using the same request, reading and result handling as
	 * AddPVPlanProcedures.
	 */
	class EditPVPVPlanProcedures extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;

		@Override
		protected void onPreExecute() {
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				// Unlike the add request, this one carries the record's PVPlanProceduresID and
				// leaves out the doctor, patient, center and user IDs.
				JSONStringer EditPVPlanProcedures_item = new JSONStringer()
						.object()
						.key("item")
						.object()
						.key("PVPlanProceduresID")
						.value(DataPatientVisitsPlanProcedures.PVPlanProceduresID[PositionEdit])
						.key("PatientVisitID")
						.value(DataPatientVisitsPlanProcedures.PatientVisitID)
						.key("MedicalProcedureID")
						.value(list_ProcedureId
								.get(return_drop_down_Procedure))
						.key("ProcedureDate_Year")
						.value(yy)
						.key("ProcedureDate_Month")
						.value(mm)
						.key("ProcedureDate_Day")
						.value(dd)
						.key("ProcedureDate_Hour")
						.value(Hours)
						.key("ProcedureDate_Minute")
						.value(Minutes)
						.key("MoreDetails")
						.value(URLEncoder.encode(editText_MoreDetails.getText()
								.toString().trim()))
						.key("Procedure")
						.value(URLEncoder.encode(textView_Procedure.getText()
								.toString().trim()))
						.key("Physician")
						.value(URLEncoder.encode(editText_Physician.getText()
								.toString().trim()))
						.key("location")
						.value(URLEncoder.encode(editText_location.getText()
								.toString().trim()))
						.key("Result")
						.value(URLEncoder.encode(textView_Result.getText()
								.toString().trim()))
						.key("AddRevisit").value(AddRevisit)
						.key("AddAuditTrail_item")
						.value(Teriac.AddAuditTrail)
						.endObject().endObject();

				StringEntity se = new StringEntity(
						EditPVPlanProcedures_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpost);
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

		protected void onPostExecute(final String result) {
			if (emp == null) {
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(activity,
						"Unable to reach the server, please try again.");
				return;
			}
			try {
				String PVPlanProceduresID = emp
						.getString("EditPVPVPlanProceduresResult");
				// The same result codes as the add task, read from "EditPVPVPlanProceduresResult":
				// "null" logs out, an empty string shows an error, and anything else refreshes and
				// finishes.
				if (PVPlanProceduresID.equals("null")) {
					Teriac.logout(activity);
				} else if (PVPlanProceduresID.equals("")) {
					Teriac.AlertDialog(
							activity,
							"An error occured during the Edit Plan Procedures CPT process, please contact support.");
				} else {
					DataPatientVisitsPlanProcedures
							.RefreshData();
					activity.finish();
				}
			} catch (Exception e) {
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
