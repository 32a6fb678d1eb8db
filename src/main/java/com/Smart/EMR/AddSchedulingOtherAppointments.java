/*
 * Lets the user create or edit a schedule item that is not tied to a patient (NotForPatient is
 * sent as true in both cases), with subject, notes, date, start and end time, label, status,
 * doctor, assignee and optionally an operations room. onCreate builds the form and fills the
 * doctor and assignee spinners from the Home user lists. When the launching intent carries a
 * non-empty ScheduleItemID, it switches to edit mode and loads that item with
 * Get_Data_Scheduling_Item_Id. Spinner listeners store positions in the return_* fields, and the
 * save handler turns those positions and the three Calendar fields into a JSON body that
 * Add_Scheduling or Edit_Scheduling posts. A successful save finishes with RESULT_OK, while back
 * and cancel finish with RESULT_CANCELED.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * All form state lives in fields so that the anonymous listeners, onActivityResult and the three
 * inner AsyncTask classes read and update the same values.
 */
public class AddSchedulingOtherAppointments extends FragmentActivity {

	/**
	 * Calendar_date holds the chosen day, and the other two hold start and end. On save only the
	 * hour and minute of the start and end calendars are read; the year, month and day always come
	 * from Calendar_date.
	 */
	private Calendar Calendar_date, Calendar_Strat_time, Calendar_End_time;
	/**
	 * These formats are for display only: dates show as day, short month name and year, and times
	 * use a 12-hour clock with an AM/PM marker. Values sent to the server come from the Calendar
	 * fields, not from these strings.
	 */
	private SimpleDateFormat SimpleDateFormat_Date, SimpleDateFormat_Time;
	private TextView Set_date, Set_Strat_time, Set_End_time, editText_Notes;
	private EditText editText_Subject;
	private Button btn_save, btn_cancel;
	private ImageButton btn_back, btn_logout, btn_home, btn_help, btn_fontsize;
	private Spinner drop_down_Label, drop_down_Doctor, drop_down_AssignTo,
			drop_down_Status, drop_down_Room;
	private TableRow TableRow_Room;
	/**
	 * Spinner positions captured by the selection listeners. They start at 0, which is the blank
	 * first row for doctor, assignee and room, and the first entry for label and status. Label and
	 * status positions are sent unchanged as LabelID and StatusID.
	 */
	private int return_drop_down_Label = 0, return_drop_down_Doctor = 0,
			return_drop_down_AssignTo = 0, return_drop_down_Status = 0,
			return_drop_down_Room = 0;

	/**
	 * Ids parallel to the names shown in the doctor and assignee spinners. Index 0 is an empty id
	 * that matches the blank first row, so a spinner position can be used directly as an index
	 * here.
	 */
	private ArrayList<String> list_IdDoctor, list_IdAssignTo;
	/**
	 * Room names shown in the room spinner. The list is empty when the current user is not an
	 * operations room manager, and in that case the save handler sends an empty room.
	 */
	private ArrayList<String> listRoom;

	/**
	 * Set in onCreate when the intent carries a non-empty ScheduleItemID. The save handler reads
	 * it at click time to choose between the add request and the edit request.
	 */
	boolean Edit = false;
	String HCenterScheduleItemID = "";
	/**
	 * The add and edit tasks share pDialog, and the load task uses pDialog1, so a load and a save
	 * each dismiss their own dialog.
	 */
	private ProgressDialog pDialog, pDialog1;
	/**
	 * Keeps a reference to the activity so anonymous listeners and inner tasks can pass it
	 * wherever a Context or Activity is needed.
	 */
	final Activity activity = this;
	/**
	 * JSON bodies built on the UI thread by the save handler and read in doInBackground. Each one
	 * must be assigned before its task is executed.
	 */
	private JSONStringer Add_Scheduling_item, Edit_Scheduling_item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Teriac.SetTheme(this);

		setContentView(R.layout.activity_add_scheduling_other_appointments);

		// Close keyboard when opening
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		if (!Teriac.screen_rotation) {
			// Stop Screen Rotation
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_help = (ImageButton) findViewById(R.id.btn_help);
		btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);

		editText_Subject = (EditText) findViewById(R.id.editText_Subject);
		editText_Notes = (TextView) findViewById(R.id.editText_Notes);
		btn_save = (Button) findViewById(R.id.btn_Save);
		btn_cancel = (Button) findViewById(R.id.btn_Cancel);

		Set_date = (TextView) findViewById(R.id.Set_date);
		Set_Strat_time = (TextView) findViewById(R.id.Set_Strat_time);
		Set_End_time = (TextView) findViewById(R.id.Set_End_time);
		// Both formats use the default locale, so the month name and the AM/PM text follow the
		// device language.
		SimpleDateFormat_Date = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat_Time = new SimpleDateFormat("hh:mm a");
		Calendar_date = Calendar.getInstance();
		Calendar_Strat_time = Calendar.getInstance();
		Calendar_End_time = Calendar.getInstance();

		// Calendar.set(year, month, day) changes only the date fields, so all three calendars keep
		// the current clock time. The day comes from preferences through Getyy, GetMM and Getdd,
		// which fall back to today.
		Calendar_date.set(Getyy(), GetMM(), Getdd());
		Calendar_Strat_time.set(Getyy(), GetMM(), Getdd());
		Calendar_End_time.set(Getyy(), GetMM(), Getdd());

		Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));
		Set_Strat_time.setText(SimpleDateFormat_Time
				.format(Calendar_Strat_time.getTime()));
		// The default end is ten minutes after the start; for example, a start of 9:55 AM shows an
		// end of 10:05 AM. Adding minutes rolls over into the next hour and, near midnight, into
		// the next day.
		Calendar_End_time.add(Calendar.MINUTE, 10);
		Set_End_time.setText(SimpleDateFormat_Time
				.format(Calendar_End_time.getTime()));

		// Drop Down Doctor
		drop_down_Doctor = (Spinner) findViewById(R.id.drop_down_Doctor);
		drop_down_Doctor
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// This also fires after setSelection is called from code, such as the
						// doctor preselection and the loaded item, so the stored position follows
						// changes made in code as well.
						return_drop_down_Doctor = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Drop Down Assign To
		drop_down_AssignTo = (Spinner) findViewById(R.id.drop_down_AssignTo);
		drop_down_AssignTo
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						return_drop_down_AssignTo = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Drop Down Label
		drop_down_Label = (Spinner) findViewById(R.id.drop_down_Label);
		// Each label's position is what gets sent as LabelID and is also what a loaded LabelID
		// selects, so inserting or reordering entries changes the numbers exchanged with the
		// server.
		ArrayList<String> listLabel = new ArrayList<String>();
		listLabel.add("Gold");
		listLabel.add("Green");
		listLabel.add("Done");
		listLabel.add("On-line Reservation");
		listLabel.add("No show!");
		listLabel.add("Walk In");
		DropDownListAdapterLabelScheduling listAdapterLabel = new DropDownListAdapterLabelScheduling(
				activity, listLabel);
		drop_down_Label.setAdapter(listAdapterLabel);
		// Action
		drop_down_Label
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						return_drop_down_Label = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Drop Down Status
		drop_down_Status = (Spinner) findViewById(R.id.drop_down_Status);
		// As with labels, the list position equals StatusID in both directions; for example,
		// choosing Waiting sends StatusID 2.
		ArrayList<String> listStatus = new ArrayList<String>();
		listStatus.add("Not verified");
		listStatus.add("Verified");
		listStatus.add("Waiting");
		listStatus.add("No answer");
		listStatus.add("Being Seen");
		DropDownListAdapterStatusScheduling listAdapterStatus = new DropDownListAdapterStatusScheduling(
				activity, listStatus);
		drop_down_Status.setAdapter(listAdapterStatus);
		// Action
		drop_down_Status
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						return_drop_down_Status = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Table Room
		TableRow_Room = (TableRow) findViewById(R.id.TableRow_Room);
		// Drop Down Room
		drop_down_Room = (Spinner) findViewById(R.id.drop_down_Room);
		listRoom = new ArrayList<String>();

		// Managers get a blank first entry, meaning no room, followed by numbered rooms. With
		// three rooms the list is blank, Operations Room 1, 2 and 3, and selecting position 2
		// sends Operations Room 2.
		if (Teriac.Get_IsOperationsRoomAppointmentsManager(activity)) {
			listRoom.add("");
			for (int i = 0; i < Teriac.Get_NumberOfOperationRooms(activity); i++) {
				listRoom.add("Operations Room " + (i + 1));
			}
		} else {
			TableRow_Room.setVisibility(View.GONE);
		}

		// The adapter is set even when the list is empty; the spinner then has no rows while its
		// table row is hidden.
		DropDownListAdapterName listAdapterRoom = new DropDownListAdapterName(activity, listRoom);
		drop_down_Room.setAdapter(listAdapterRoom);

		// Visibility is decided from the entry of Scheduling.list_IdUser at
		// Scheduling.ID_dropdown: the room row shows only when that text contains Room. Loading an
		// existing item can later override this based on the item's own room.
		if (Teriac.Get_IsOperationsRoomAppointmentsManager(activity)) {
			if (Scheduling.list_IdUser.get(Scheduling.ID_dropdown).indexOf("Room") != -1) {
				TableRow_Room.setVisibility(View.VISIBLE);
			} else {
				TableRow_Room.setVisibility(View.GONE);
			}
		} else {
			TableRow_Room.setVisibility(View.GONE);
		}

		drop_down_Room.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						return_drop_down_Room = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		// Notes are edited in Popup_EditText rather than inline, and the text comes back through
		// the Text extra under request code 500 in onActivityResult.
		editText_Notes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent ii = new Intent(activity, Popup_EditText.class);
				ii.putExtra("Text", editText_Notes.getText().toString());
				ii.putExtra("Edit", true);
				startActivityForResult(ii, 500);
			}
		});

		Set_date.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				// The month is passed 1-based here, while Calendar months are 0-based. The result
				// comes back under request code 3.
				Intent intent = new Intent(getBaseContext(), Popup_Date.class);
				intent.putExtra("yyy", Calendar_date.get(Calendar.YEAR));
				intent.putExtra("MM", Calendar_date.get(Calendar.MONTH) + 1);
				intent.putExtra("dd", Calendar_date.get(Calendar.DAY_OF_MONTH));
				startActivityForResult(intent, 3);
			}
		});

		Set_Strat_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The fragment receives the same label and Calendar instances that the save
				// handler reads, so any change it makes to them is what gets sent.
				DialogFragment newFragment = new TimeStartPickerFragment(
						Set_Strat_time, Set_End_time, Calendar_Strat_time,
						Calendar_End_time, SimpleDateFormat_Time);
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		Set_End_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the start picker, this one is given only the end label and the end
				// calendar.
				DialogFragment newFragment = new TimeEndPickerFragment(
						Set_End_time, Calendar_End_time, SimpleDateFormat_Time);
				newFragment.show(getSupportFragmentManager(), "timePicker");
			}
		});

		// Back and cancel both finish with RESULT_CANCELED, so the caller can tell that nothing
		// was saved.
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				activity.finish();
			}
		});

		btn_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Teriac.logout_Message(activity);
			}
		});

		// Opens Home and finishes this screen, which discards any unsaved input.
		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Start again home activity
				Intent ii = new Intent(getApplicationContext(), Home.class);
				startActivity(ii);
				activity.finish();
			}
		});

		btn_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), Help.class);
				startActivity(intent);
			}
		});

		// Uses request code 100; when it returns RESULT_OK, onActivityResult restarts this
		// activity.
		btn_fontsize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						Popup_Menu_Select_Font_Size.class);
				startActivityForResult(intent, 100);
			}
		});

		// Action on click cancel
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED, returnIntent);
				activity.finish();
			}
		});

		// Action on click Save
		btn_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Close_Keyboard(editText_Subject);
				
				// HOUR_OF_DAY runs from 0 to 23, so the checks below compare on a 24-hour clock
				// even though the display uses 12 hours.
				int Strat_time_HH = Calendar_Strat_time.get(Calendar.HOUR_OF_DAY);
				int Strat_time_MM = Calendar_Strat_time.get(Calendar.MINUTE);
				int End_time_HH = Calendar_End_time.get(Calendar.HOUR_OF_DAY);
				int End_time_MM = Calendar_End_time.get(Calendar.MINUTE);
				
				String name = editText_Subject.getText().toString().trim();

				// The checks run in this order: the subject must be non-blank after trimming; the
				// start hour must be at least 8; the end hour must be at most 20 and not before
				// the start hour; and within the same hour the end minute must be after the start
				// minute. For example, a start of 7:30 fails, 10:50 to 11:05 passes, 9:40 to 9:40
				// fails, and an end of 20:45 passes because only its hour is compared with 20.
				if (name.equals("")) {
					Teriac.AlertDialog(activity, "Subject is required.");
				} else if (Strat_time_HH < 8 || End_time_HH > 20 || End_time_HH < Strat_time_HH) {
					Teriac.AlertDialog(activity, "Time is out of working hours.");
				}else if (Strat_time_HH == End_time_HH && Strat_time_MM >= End_time_MM) {
					Teriac.AlertDialog(activity, "Time is out of working hours.");
				}else {
					
					// The month is converted to 1-based for the payload, matching the mm part that
					// the load task parses back.
					int yyy = Calendar_date.get(Calendar.YEAR);
					int mm = Calendar_date.get(Calendar.MONTH) + 1;
					int dd = Calendar_date.get(Calendar.DAY_OF_MONTH);

					String Notes = editText_Notes.getText().toString();

					// Positions index straight into the id lists because both share the blank row
					// at 0. A blank doctor or assignee therefore sends an empty id.
					String Id_Doctor = list_IdDoctor
							.get(return_drop_down_Doctor);

					String Id_AssignTo = list_IdAssignTo
							.get(return_drop_down_AssignTo);

					// Room stays empty when the list is empty, so non-managers always send an
					// empty Room.
					String Room = "";
					if (listRoom.size() != 0) {
						Room = listRoom.get(return_drop_down_Room);
					}
					
					// NEW
					if (!Edit) {
						try {
							// Subject and notes are form-encoded before being placed in the JSON,
							// so a space arrives as a plus sign. AddedOrUpdatedDate uses an
							// English locale so the month abbreviation does not depend on the
							// device language.
							Add_Scheduling_item = new JSONStringer().object()
									.key("item").object().key("HCenterID")
									.value(Teriac.Get_hCenterId(activity))
									.key("UserId")
									.value(Teriac.Get_UserId(activity))
									.key("PatientID").value("").key("name")
									.value(URLEncoder.encode(name))
									.key("Phone").value("").key("Email")
									.value("").key("Notes")
									.value(URLEncoder.encode(Notes))
									.key("VisitID").value("").key("Doctor")
									.value(Id_Doctor).key("AssignTo")
									.value(Id_AssignTo).key("LabelID")
									.value(return_drop_down_Label)
									.key("NotForPatient").value(true)
									.key("StatusID")
									.value(return_drop_down_Status).key("yyy")
									.value(yyy).key("mm").value(mm).key("dd")
									.value(dd).key("StratTimeHH")
									.value(Strat_time_HH)
									.key("StratTimeMM")
									.value(Strat_time_MM).key("EndTimeHH")
									.value(End_time_HH).key("EndTimeMM")
									.value(End_time_MM).key("Room")
									.value(Room)
									.key("AddedOrUpdatedDate")
									.value(new SimpleDateFormat(
											"yyyy/MMM/dd HH:mm:ss", new Locale(
													"en")).format(Calendar
													.getInstance().getTime()))
									.key("AddAuditTrail_item")
									.value(Teriac.AddAuditTrail).endObject()
									.endObject();
						} catch (JSONException e) {
						}

						// The request URL ends with the value of Teriac.Get_Token appended after
						// the path. Without a connection only an alert is shown, and the form
						// stays open for another try.
						if (Teriac.haveNetworkConnection(activity)) {
							new Add_Scheduling().execute(Teriac.IP_address
									+ "/AddScheduling/"
									+ Teriac.Get_Token(activity));
						} else {
							Teriac.AlertDialog(activity, "No Internet connection");
						}
					}else{
						// EDIT
						try {
							// HCenterScheduleItemID is the id that onCreate took from the
							// launching intent.
							Edit_Scheduling_item = new JSONStringer().object()
									.key("item").object().key("HCenterScheduleItemID")
									.value(HCenterScheduleItemID).key("UserId")
									.value(Teriac.Get_UserId(activity))
									.key("name")
									.value(URLEncoder.encode(name))
									.key("Phone").value("").key("Email")
									.value("").key("Notes")
									.value(URLEncoder.encode(Notes))
									.key("Doctor")
									.value(Id_Doctor).key("AssignTo")
									.value(Id_AssignTo).key("LabelID")
									.value(return_drop_down_Label)
									.key("NotForPatient").value(true)
									.key("StatusID")
									.value(return_drop_down_Status).key("yyy")
									.value(yyy).key("mm").value(mm).key("dd")
									.value(dd).key("StratTimeHH")
									.value(Strat_time_HH)
									.key("StratTimeMM")
									.value(Strat_time_MM).key("EndTimeHH")
									.value(End_time_HH).key("EndTimeMM")
									.value(End_time_MM).key("Room")
									.value(Room)
									.key("AddedOrUpdatedDate")
									.value(new SimpleDateFormat(
											"yyyy/MMM/dd HH:mm:ss", new Locale(
													"en")).format(Calendar
													.getInstance().getTime()))
									.key("AddAuditTrail_item")
									.value(Teriac.AddAuditTrail).endObject()
									.endObject();
						} catch (JSONException e) {
						}

						if (Teriac.haveNetworkConnection(activity)) {
							new Edit_Scheduling().execute(Teriac.IP_address
									+ "/EditScheduling/"
									+ Teriac.Get_Token(activity));
						} else {
							Teriac.AlertDialog(activity, "No Internet connection");
						}
					}
				}
			}
		});

		// These must run before the edit load below: the load task matches the item's doctor and
		// assignee ids against list_IdDoctor and list_IdAssignTo, and the save handler indexes
		// into both lists.
		AddDataOnDropDownDoctor();
		AddDataOnDropDownAssignTo();

		// An empty ScheduleItemID means a new item. Any other value turns on edit mode and
		// requests that item, with the id appended after the token and a comma.
		if (!getIntent().getExtras().getString("ScheduleItemID").equals("")) {
			Edit = true;
			HCenterScheduleItemID = getIntent().getExtras().getString("ScheduleItemID");
			if (Teriac.haveNetworkConnection(activity)) {
				new Get_Data_Scheduling_Item_Id().execute(Teriac.IP_address
						+ "/ViewDataSchedulingItemId/"
						+ Teriac.Get_Token(activity)
						+ ","
						+ getIntent().getExtras().getString(
								"ScheduleItemID"));
			} else {
				Teriac.AlertDialog(activity, "No Internet connection");
			}
		}
	}

	/**
	 * Handles three request codes: 100 restarts the activity, 3 applies the picked date or reopens
	 * the date picker, and 500 copies the edited notes. Other codes are ignored.
	 */
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				// Finishing and then starting the same intent rebuilds the whole screen through
				// onCreate. Input not yet saved is lost, and in edit mode the item is fetched
				// again.
				Intent intent = getIntent();
				activity.finish();
				startActivity(intent);
			}
		} else if (requestCode == 3) {
			// DATE
			try {
				// A t extra of 1 applies the returned date, and 2 reopens the picker with the
				// current date. Any other value, a null data intent or missing extras changes
				// nothing, because the exception is swallowed.
				if (data.getExtras().getInt("t") == 1) {

					// The MM extra goes straight into Calendar.set as the month field. Only
					// Calendar_date changes here; the start and end calendars are not touched.
					Calendar_date.set(data.getExtras().getInt("yyy"),
							data.getExtras().getInt("MM"),
							data.getExtras().getInt("dd"));
					Set_date.setText(SimpleDateFormat_Date.format(Calendar_date
							.getTime()));
				} else if (data.getExtras().getInt("t") == 2) {
					Intent intent = new Intent(getBaseContext(), Popup_Date.class);
					intent.putExtra("yyy", Calendar_date.get(Calendar.YEAR));
					intent.putExtra("MM", Calendar_date.get(Calendar.MONTH) + 1);
					intent.putExtra("dd",
							Calendar_date.get(Calendar.DAY_OF_MONTH));
					startActivityForResult(intent, 3);
				}
			} catch (Exception e) {
			}
		}else if (requestCode == 500) {
			// notes
			try {
				// If data is null this call throws, the exception is ignored, and the notes keep
				// their previous text.
				String Notes = data.getStringExtra("Text");
				editText_Notes.setText(Notes);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Reads the year from the default shared preferences under key yy, falling back to the current
	 * year.
	 */
	public int Getyy() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		int a = prefs
				.getInt("yy", Calendar.getInstance().get(Calendar.YEAR));
		return a;
	}

	/**
	 * Returns a 0-based month for Calendar.set: a stored MM of 12 gives 11. With no stored value,
	 * the current month comes back unchanged after the plus one and minus one.
	 */
	public int GetMM() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Stored month is 1-based
		int a = prefs
				.getInt("MM", Calendar.getInstance().get(Calendar.MONTH) + 1);
		return a - 1;
	}

	/**
	 * Reads the day of month under key dd, falling back to today's day.
	 */
	public int Getdd() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		int a = prefs.getInt("dd", Calendar.getInstance().get(
				Calendar.DAY_OF_MONTH));
		return a;
	}

	/**
	 * Shows a dialog whose only button finishes the activity with RESULT_CANCELED. The load task
	 * uses it when the requested item comes back empty.
	 */
	private void AlertDialogCloseActivity(String text) {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// set title
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		alertDialogBuilder.setIcon(R.drawable.icon_teriac);

		// set dialog message
		alertDialogBuilder.setMessage(text).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent returnIntent = new Intent();
						setResult(RESULT_CANCELED, returnIntent);
						activity.finish();

					}
				});

		// Create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// Show alert dialog
		alertDialog.show();

		// The message view can be found only after show(), because the dialog builds its views at
		// that point. Its text is then set to 9 points.
		TextView t = (TextView) alertDialog
				.findViewById(android.R.id.message);
		t.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
	}

	/**
	 * Hides the soft keyboard for the window that the given field belongs to.
	 */
	public void Close_Keyboard(EditText T) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
	}

	/**
	 * Builds the doctor spinner from users whose Home.ListAllUsers_UserType entry is 1. It then
	 * preselects a doctor based on the current user and may lock that choice.
	 */
	@SuppressWarnings("unchecked")
	private void AddDataOnDropDownDoctor() {

		// ID Doctor
		list_IdDoctor = new ArrayList<String>();
		ArrayList<String> list_NameDoctor = new ArrayList<String>();

		// The blank first row keeps spinner positions aligned with list_IdDoctor indexes and
		// stands for no doctor.
		list_IdDoctor.add("");
		list_NameDoctor.add("");

		// Add Doctor
		for (int i = 0; i < Home.ListAllUsers_Name.size(); i++) {
			if (Home.ListAllUsers_UserType.get(i) == 1) {
				list_IdDoctor.add(Home.ListAllUsers_UserId.get(i));
				list_NameDoctor.add(Home.ListAllUsers_Name.get(i));
			}
		}

		DropDownListAdapterName listAdapterName = new DropDownListAdapterName(
				activity, list_NameDoctor);
		drop_down_Doctor.setAdapter(listAdapterName);

		// set Doctor name if has a permission
		boolean y = false;
		String DoctorUserId = "";
		// Admins and type 1 users preselect their own id, and type 2 users preselect
		// Teriac.Get_SchedulingOfficerOnDoctorUserId. Anyone else keeps an empty id, which matches
		// the blank row at 0.
		if (Teriac.Get_IsAdmin(activity) == true
				|| Teriac.Get_UserType(activity) == 1) {
			DoctorUserId = Teriac.Get_UserId(activity);
		} else if (Teriac.Get_UserType(activity) == 2) {
			DoctorUserId = Teriac.Get_SchedulingOfficerOnDoctorUserId(activity);
		}

		// Ids are compared after trimming; the first match wins, and y records that a match was
		// found.
		for (int i = 0; i < list_IdDoctor.size(); i++) {
			if (list_IdDoctor.get(i).toString().trim()
					.equals(DoctorUserId.toString().trim())) {
				drop_down_Doctor.setSelection(i);
				y = true;
				break;
			}
		}

		// Lock the doctor selection for non-admins with restricted schedule permission
		if (y) {
			// Locking happens only after a match, and only for users whose schedule permission
			// value is exactly 9. For type 2 users it also requires that their doctor id is not
			// the literal text null. A locked spinner is disabled and its container is drawn at
			// half opacity.
			if (Teriac.Get_IsAdmin(activity) == false
					&& Teriac.Get_PermissionsSchedule(activity) == 9) {
				if (Teriac.Get_UserType(activity) == 2) {
					if (!Teriac.Get_SchedulingOfficerOnDoctorUserId(activity)
							.equals("null")) {
						drop_down_Doctor.setEnabled(false);
						((RelativeLayout) findViewById(R.id.RelativeLayout_dropdownDoctor))
								.setAlpha((float) 0.5);
					}
				} else {
					drop_down_Doctor.setEnabled(false);
					((RelativeLayout) findViewById(R.id.RelativeLayout_dropdownDoctor))
							.setAlpha((float) 0.5);
				}
			}
		}
	}

	/**
	 * Lists every user from Home in stored order, behind a blank first row, so any user can be
	 * chosen as assignee.
	 */
	@SuppressWarnings("unchecked")
	private void AddDataOnDropDownAssignTo() {

		// ID Assign To
		list_IdAssignTo = new ArrayList<String>();
		ArrayList<String> list_NameAssignTo = new ArrayList<String>();

		list_IdAssignTo.add("");
		list_NameAssignTo.add("");

		// Add all users
		for (int i = 0; i < Home.ListAllUsers_Name.size(); i++) {
			list_IdAssignTo.add(Home.ListAllUsers_UserId.get(i));
			list_NameAssignTo.add(Home.ListAllUsers_Name.get(i));
		}

		DropDownListAdapterName listAdapterName = new DropDownListAdapterName(
				activity, list_NameAssignTo);
		drop_down_AssignTo.setAdapter(listAdapterName);
	}

	/**
	 * Posts Add_Scheduling_item to the URL given as the first argument. doInBackground returns the
	 * string error on any exception and null otherwise. onPostExecute treats a non-null result as
	 * a connection error and otherwise reads AddSchedulingResult from the parsed reply.
	 */
	class Add_Scheduling extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, so back cannot dismiss it while the request runs.
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {

			try {

				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);
				// StringEntity without a charset uses the library default of ISO-8859-1. The
				// subject and notes were already URL-encoded, so their text goes out as ASCII.
				StringEntity se = new StringEntity(
						Add_Scheduling_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// getContentLength returns -1 when the length is unknown, which still passes this
				// check. Only an explicit zero length skips parsing and leaves emp null.
				if (entity.getContentLength() != 0) {

					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());

					StringBuilder sb = new StringBuilder();
					String read = null;
					BufferedReader br = new BufferedReader(is);

					read = br.readLine();

					// Lines are joined without separators; the reply is parsed as JSON, where line
					// breaks between tokens are only whitespace.
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					// emp is assigned only here. A parse failure jumps to the catch, so the task
					// returns error.
					emp = new JSONObject(sb.toString());

				}

			} catch (Exception e) {
				return "error";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}

			// A non-null result means doInBackground caught an exception. The form stays open, so
			// the user can press save again.
			if (result != null) {
				Teriac.AlertDialog(activity, "Connection error, please try again.");
				return;
			}

			try {

				// Only a true AddSchedulingResult closes the screen with RESULT_OK. A false value,
				// a missing key, a null emp from an empty body or any other exception all lead to
				// Teriac.logout.
				if (emp.getBoolean("AddSchedulingResult") == true) {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					activity.finish();
				} else {
					Teriac.logout(activity);
				}
			} catch (Exception e) {
				try {
					pDialog.dismiss();
				} catch (Exception e1) {
				}
				Teriac.logout(activity);
			}
		}
	}
	
	
	
	/**
	 * Follows the same flow as Add_Scheduling but posts Edit_Scheduling_item and checks
	 * EditSchedulingResult.
	 */
	class Edit_Scheduling extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... f_url) {

			try {

				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);
				StringEntity se = new StringEntity(
						Edit_Scheduling_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				if (entity.getContentLength() != 0) {

					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());

					StringBuilder sb = new StringBuilder();
					String read = null;
					BufferedReader br = new BufferedReader(is);

					read = br.readLine();

					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					emp = new JSONObject(sb.toString());

				}

			} catch (Exception e) {
				return "error";
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				pDialog.dismiss();
			} catch (Exception e) {
			}

			if (result != null) {
				Teriac.AlertDialog(activity, "Connection error, please try again.");
				return;
			}

			try {

				// As in the add task, anything other than a true EditSchedulingResult ends in
				// Teriac.logout.
				if (emp.getBoolean("EditSchedulingResult") == true) {
					Intent returnIntent = new Intent();
					setResult(RESULT_OK, returnIntent);
					activity.finish();
				} else {
					Teriac.logout(activity);
				}
			} catch (Exception e) {
				try {
					pDialog.dismiss();
				} catch (Exception e1) {
				}
				Teriac.logout(activity);
			}
		}
	}

	/**
	 * Fetches one item with a GET and fills the form from it. Unlike the save tasks,
	 * doInBackground swallows every exception and always returns null. A network or parse failure
	 * therefore leaves emp null and surfaces in onPostExecute as an exception that triggers
	 * Teriac.logout.
	 */
	class Get_Data_Scheduling_Item_Id extends AsyncTask<String, String, String> {

		private JSONObject emp;
		private JSONArray ee;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses pDialog1, which is separate from the dialog the save tasks use.
			pDialog1 = new ProgressDialog(activity);
			pDialog1.setMessage("Please wait..");
			pDialog1.setIndeterminate(true);
			pDialog1.setCancelable(false);
			pDialog1.show();
		}

		@Override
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
					String read = null;
					BufferedReader br = new BufferedReader(is);

					read = br.readLine();

					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					// A parse failure here is swallowed as well, leaving emp null.
					emp = new JSONObject(sb.toString());

				}

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(final String file_url) {

			try {
				// The reply holds an array under ViewDataSchedulingItemIdResult. Only the first
				// element is used, and an empty array is treated as a deleted item.
				ee = emp.getJSONArray("ViewDataSchedulingItemIdResult");
				if (ee.length() > 0) {
					JSONObject e = ee.getJSONObject(0);

					editText_Subject.setText(e.getString("Name"));

					// A Notes value equal to the text null is shown as an empty field.
					if (!e.getString("Notes").equals("null")) {
						editText_Notes.setText(e.getString("Notes"));
					} else {
						editText_Notes.setText("");
					}

					// LabelID and StatusID are used directly as spinner positions, the reverse of
					// how the save handler sends them.
					drop_down_Label.setSelection(e.getInt("LabelID"));
					drop_down_Status.setSelection(e.getInt("StatusID"));

					// Selects the room whose name equals the stored Room text exactly. With no
					// match, or with a non-manager's empty list, the selection is left unchanged.
					for (int i = 0; i < listRoom.size(); i++) {
						if (listRoom.get(i).equals(e.getString("Room"))) {
							drop_down_Room.setSelection(i);
							break;
						}
					}

					// Unlike onCreate, visibility here follows the loaded item: a manager sees the
					// room row only when the item has a room.
					if (Teriac.Get_IsOperationsRoomAppointmentsManager(activity)) {
						if (e.getString("Room").length() != 0) {
							TableRow_Room.setVisibility(View.VISIBLE);
						} else {
							TableRow_Room.setVisibility(View.GONE);
						}
					}else{
						TableRow_Room.setVisibility(View.GONE);
					}

					// The Date text is split at the first single slash and the first double slash.
					// For text 1/2//3, yy is 1, mm is 2 and dd is 3. mm is 1-based, so one is
					// subtracted before Calendar.set.
					int yy = Integer
							.parseInt(e
									.getString("Date")
									.substring(
											0,
											e.getString("Date").indexOf("/"))
									.toString().trim());
					int mm = Integer
							.parseInt(e
									.getString("Date")
									.substring(e.getString("Date").indexOf("/") + 1,
											e.getString("Date").indexOf("//"))
									.toString().trim());
					int dd = Integer
							.parseInt(e
									.getString("Date")
									.substring(e.getString("Date").indexOf("//") + 2)
									.toString().trim());

					Calendar_date.set(yy, mm - 1, dd);
					Set_date.setText(SimpleDateFormat_Date
							.format(Calendar_date.getTime()));

					// Times are split at the first colon, and both parts are parsed as integers,
					// so 14:05 gives hour 14 and minute 5. The hour goes to a setter that takes an
					// hour of day, so it must be on the 0 to 23 scale.
					int Strat_time_HH = Integer
							.parseInt(e
									.getString("StratTime")
									.substring(0,
											e.getString("StratTime").indexOf(":"))
									.toString().trim());
					int Strat_time_MM = Integer
							.parseInt(e
									.getString("StratTime")
									.substring(e.getString("StratTime").indexOf(":") + 1)
									.toString().trim());
					int End_time_HH = Integer
							.parseInt(e
									.getString("EndTime")
									.substring(0,
											e.getString("EndTime").indexOf(":"))
									.toString().trim());
					int End_time_MM = Integer
							.parseInt(e
									.getString("EndTime")
									.substring(e.getString("EndTime").indexOf(":") + 1)
									.toString().trim());

					// The start and end calendars receive the item's date as well as its time, so
					// all three calendars agree on the day after a load.
					Calendar_Strat_time.set(yy, mm - 1, dd, Strat_time_HH,
							Strat_time_MM);
					Set_Strat_time.setText(SimpleDateFormat_Time
							.format(Calendar_Strat_time.getTime()));

					Calendar_End_time.set(yy, mm - 1, dd, End_time_HH,
							End_time_MM);
					Set_End_time.setText(SimpleDateFormat_Time
							.format(Calendar_End_time.getTime()));

					// Doctor

					if (e.getString("IdDoctor").length() != 0) {
						boolean y = false;
						for (int i = 0; i < list_IdDoctor.size(); i++) {
							if (list_IdDoctor.get(i).trim()
									.equals(e.getString("IdDoctor").trim())) {
								drop_down_Doctor.setSelection(i);
								y = true;
								break;
							}
						}
						if (!y) {
							drop_down_Doctor.setSelection(0);
						}
					} else {
						drop_down_Doctor.setSelection(0);
					}

					// Matches the assignee id against list_IdAssignTo the same way the doctor id
					// is matched.
					if (e.getString("IdAssignTo").length() != 0) {
						boolean y = false;
						for (int i = 0; i < list_IdAssignTo.size(); i++) {
							if (list_IdAssignTo.get(i).trim()
									.equals(e.getString("IdAssignTo").trim())) {
								drop_down_AssignTo.setSelection(i);
								y = true;
								break;
							}
						}
						if (!y) {
							drop_down_AssignTo.setSelection(0);
						}
					} else {
						drop_down_AssignTo.setSelection(0);
					}

					// pDialog1 is dismissed on every path: success, empty result and exception.
					pDialog1.dismiss();

				} else {
					pDialog1.dismiss();
					// The dialog's OK button finishes the screen with RESULT_CANCELED, so the
					// caller sees no save.
					AlertDialogCloseActivity("This appointment has been deleted");
				}

			} catch (Exception e) {
				pDialog1.dismiss();
				Teriac.logout(activity);
			}
		}
	}
}
