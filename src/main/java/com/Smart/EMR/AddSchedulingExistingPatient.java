/*
 * Lets a user book a new appointment for a patient already on record, or edit an existing one,
 * from one form. In create mode the Find Patient popup searches names page by page. A chosen row
 * loads that patient's contact data. Save checks the times, builds a JSON item, asks the server
 * whether the same name already has an appointment that day, and only then posts the item. In edit
 * mode, set by a non-empty ScheduleItemID extra, the item is loaded from the server into the same
 * form, the patient search is hidden, and Save posts an edit instead. The click handlers and the
 * AsyncTask inner classes share form state through fields: the Calendar fields, the spinner
 * positions, IdPatientOnClick, PatientVisitID and the two JSONStringer payloads.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Extends FragmentActivity so the start and end time pickers can be shown as support
 * DialogFragments through getSupportFragmentManager.
 */
public class AddSchedulingExistingPatient extends FragmentActivity{
	
	/**
	 * Shared by Add_Scheduling, Edit_Scheduling, Get_Search_Name and Get_Data_patient_onclick;
	 * each task creates a new dialog here in onPreExecute, so a second task started while one runs
	 * replaces the reference the first one later dismisses.
	 */
	private ProgressDialog pDialog;
	/**
	 * Separate dialog used by CheckPatientFindSchedulingDate and Get_Data_Scheduling_Item_Id, so
	 * the duplicate check can dismiss its own dialog before Add_Scheduling shows one in pDialog.
	 */
	private ProgressDialog pDialog1;
	
	private ImageButton btn_back;
	private ImageButton btn_logout;
	private ImageButton btn_help;
	private ImageButton btn_home;
	private ImageButton btn_fontsize;
	private Button btn_cancel;
	private Button btn_save;
	private Button btn_find_patient;
	
	private EditText editText_PatientName;
	private EditText editText_PatientPhone;
	private EditText editText_PatientEmail;
	
	private EditText editText_Visit_date;
	private TextView editText_Notes;
	
	private Spinner drop_down_Label;
	private Spinner drop_down_Doctor;
	private Spinner drop_down_AssignTo;
	private Spinner drop_down_Status;
	private Spinner drop_down_Room;
	private ArrayList<String> listRoom;
	
	/**
	 * Latest spinner positions, written by the item-selected listeners; Label and Status positions
	 * are sent as LabelID and StatusID as they stand, while the Doctor, AssignTo and Room
	 * positions index list_IdDoctor, list_IdAssignTo and listRoom.
	 */
	private int return_drop_down_Label = 0;
	private int return_drop_down_Doctor = 0;
	private int return_drop_down_AssignTo = 0;
	private int return_drop_down_Status = 0;
	private int return_drop_down_Room = 0;
	
	private RadioButton rb1, rb2;
	/**
	 * 0 means a new appointment and 1 a follow-up visit; only 1 makes the save handler send
	 * PatientVisitID as VisitID.
	 */
	private int return_RadioButton = 0;
	
	private ListAdapterFindPatient listAdapter;
	
	/**
	 * Kept in step with the name lists given to the Doctor and AssignTo spinners, so a spinner
	 * position maps straight to a user id; index 0 holds an empty id for the blank first row.
	 */
	private ArrayList<String> list_IdDoctor;
	private ArrayList<String> list_IdAssignTo;
	
	/**
	 * Patient ids in the same order as the rows of data_list, sized from the Count the first
	 * search page returns; a row click reads it by the clicked row's id.
	 */
	private String[] IdPatient;
	private ArrayList<String> data_list;
	private ListView list_popup_message_find_patient;
	private EditText edittext_search;
	
	private TextView Set_date;
	private TextView Set_Strat_time;
	private TextView Set_End_time;
	private TableRow TableRow_Room;
	/**
	 * Next free slot in IdPatient during a paged search; Get_Search_Name compares it with Count to
	 * decide whether to fetch another page.
	 */
	private int ii_array_idpatient = 0;
	
	/**
	 * The day and the two times are held in separate Calendar objects; the time pickers and the
	 * date popup update them, and the save handler reads hours and minutes from the start and end
	 * calendars.
	 */
	private Calendar Calendar_date;
	private Calendar Calendar_Strat_time;
	private Calendar Calendar_End_time;
	private SimpleDateFormat SimpleDateFormat_Date;
	private SimpleDateFormat SimpleDateFormat_Time;
	/**
	 * Search page number, starting at 1; the value 1 makes Get_Search_Name show its dialog, reset
	 * NotFound and reallocate IdPatient, so every new search sets it back to 1 before executing.
	 */
	private int i = 1;
	/**
	 * Id of the patient picked from the search list, sent as PatientID when adding; stays empty
	 * when no patient has been picked.
	 */
	private String IdPatientOnClick = "";
	private String PatientVisitID = "";
	/**
	 * Stays true until a search page returns at least one row; list clicks are ignored while it is
	 * true, so tapping the "None found!" row never reads IdPatient.
	 */
	private boolean NotFound = true;
	
	private TableRow tableRow_Visit_date;
	/**
	 * Built by the save handler just before the network task that posts it, and read later in that
	 * task's doInBackground.
	 */
	JSONStringer Add_Scheduling_item;
	JSONStringer Edit_Scheduling_item;
	
	String HCenterScheduleItemID = "";
	/**
	 * Edit is set from the launching intent; when true, Save posts Edit_Scheduling_item for
	 * HCenterScheduleItemID instead of adding a new item.
	 */
	boolean Edit = false;
	
	/**
	 * A named reference to this activity, so anonymous listeners and inner tasks can pass it as a
	 * Context and call finish on it.
	 */
	final Activity activity = this;
	/**
	 * Expects the launching intent to carry a ScheduleItemID extra, empty for a new appointment,
	 * and a PatientVisitID extra when it is not empty; getIntent().getExtras() is read without a
	 * null check.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws; the theme is
		// also applied before the layout is inflated so the views pick it up.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_add_scheduling_existing_patient);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// When rotation is off in the app settings the screen stays portrait; otherwise the user's
		// orientation is left alone until a task or popup locks it.
		if(!Teriac.screen_rotation)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_help = (ImageButton) findViewById(R.id.btn_help);
		btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);
		
		editText_PatientName = (EditText) findViewById(R.id.editText_PatientName);
		editText_PatientPhone = (EditText) findViewById(R.id.editText_PatientPhone);
		editText_PatientEmail = (EditText) findViewById(R.id.editText_PatientEmail);
		
		tableRow_Visit_date = (TableRow) findViewById(R.id.tableRow_Visit_date);
		editText_Visit_date = (EditText) findViewById(R.id.editText_Visit_date);
		editText_Notes = (TextView) findViewById(R.id.editText_Notes);
		
		drop_down_Doctor = (Spinner) findViewById(R.id.drop_down_Doctor);
		
		btn_find_patient = (Button) findViewById(R.id.btn_FindPatient);
		btn_save = (Button) findViewById(R.id.btn_Save);
		btn_cancel = (Button) findViewById(R.id.btn_Cancel);
		
		// Chooses the mode by comparing the tapped button's label with "New appointement"; any
		// other label counts as a follow-up and shows the visit date row.
		View.OnClickListener radio_listener = new View.OnClickListener() {
		    public void onClick(View v) {
		        RadioButton rb = (RadioButton) v;
		        if(rb.getText().toString().trim().equals("New appointement"))
		        {
		        	return_RadioButton = 0;
		        	tableRow_Visit_date.setVisibility(View.GONE);
	    		
		        }
		        else
		        {
		        	return_RadioButton = 1;
		        	tableRow_Visit_date.setVisibility(View.VISIBLE);
	    		
		        }
		    }
		};
		
		rb1 = (RadioButton) findViewById(R.id.RadioButtonNewAppointement);
		rb1.setOnClickListener(radio_listener);
		
		rb2 = (RadioButton) findViewById(R.id.RadioButtonVisitFollowUp);
		rb2.setOnClickListener(radio_listener);
		
		// return_RadioButton is still 0 here, so the form starts as a new appointment; the
		// edit-mode block further down may switch it to follow-up.
		if(return_RadioButton == 0)
		{
			rb1.setChecked(true);
			tableRow_Visit_date.setVisibility(View.GONE);
		}
		else
		{
			rb2.setChecked(true);
			tableRow_Visit_date.setVisibility(View.VISIBLE);
    	
		}
		
		Set_date = (TextView) findViewById(R.id.Set_date);
		Set_Strat_time = (TextView) findViewById(R.id.Set_Strat_time);
		Set_End_time = (TextView) findViewById(R.id.Set_End_time);
		
		// Labels show the day as "dd MMM yyyy" and times in 12-hour "hh:mm a" form; the Calendars
		// themselves keep 24-hour values.
		SimpleDateFormat_Date = new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat_Time = new SimpleDateFormat("hh:mm a");
		
		Calendar_date = Calendar.getInstance();
		Calendar_Strat_time = Calendar.getInstance();
		Calendar_End_time = Calendar.getInstance();
		
		// Calendar.set(year, month, day) keeps the time of day from getInstance, so both times
		// start at the current clock time on the stored day; GetMM already returns a 0-based
		// month.
		Calendar_date.set(Getyy(), GetMM(), Getdd());
		Calendar_Strat_time.set(Getyy(), GetMM(), Getdd());
		Calendar_End_time.set(Getyy(), GetMM(), Getdd());
		
		Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));
		Set_Strat_time.setText(SimpleDateFormat_Time.format(Calendar_Strat_time.getTime()));
		// The end time defaults to ten minutes after the start, for example a start of 09:55 gives
		// an end of 10:05, so a fresh form passes the start-before-end check on save unless the
		// clock is outside 8 to 20.
		Calendar_End_time.add(Calendar.MINUTE, 10);
		Set_End_time.setText(SimpleDateFormat_Time.format(Calendar_End_time.getTime()));
		
		drop_down_Doctor.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				return_drop_down_Doctor = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
				
		
		drop_down_AssignTo = (Spinner) findViewById(R.id.drop_down_AssignTo);
		drop_down_AssignTo.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				return_drop_down_AssignTo = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		drop_down_Label = (Spinner) findViewById(R.id.drop_down_Label);
		final ArrayList<String> listLabel = new ArrayList<String>();

		// The order of this list defines the label ids: Gold is 0 and Walk In is 5, both when
		// saving and when a loaded LabelID selects a row.
		listLabel.add("Gold");
		listLabel.add("Green");
		listLabel.add("Done");
		listLabel.add("On-line Reservation");
		listLabel.add("No show!");
		listLabel.add("Walk In");
				
		DropDownListAdapterLabelScheduling listAdapterLabel = new DropDownListAdapterLabelScheduling(activity, listLabel);
		drop_down_Label.setAdapter(listAdapterLabel);
		drop_down_Label.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				return_drop_down_Label = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		drop_down_Status = (Spinner) findViewById(R.id.drop_down_Status);
		final ArrayList<String> listStatus = new ArrayList<String>();

		// Status positions 0 to 4 are sent as StatusID and restored from StatusID the same way, so
		// reordering this list changes the stored meaning.
		listStatus.add("Not verified");
		listStatus.add("Verified");
		listStatus.add("Waiting");
		listStatus.add("No answer");
		listStatus.add("Being Seen");
				
		DropDownListAdapterStatusScheduling listAdapterStatus = new DropDownListAdapterStatusScheduling(activity, listStatus);
		drop_down_Status.setAdapter(listAdapterStatus);
		drop_down_Status.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				return_drop_down_Status = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		TableRow_Room = (TableRow) findViewById(R.id.TableRow_Room);
		drop_down_Room = (Spinner) findViewById(R.id.drop_down_Room);
		listRoom = new ArrayList<String>();
		// For room managers the list is a blank entry followed by "Operations Room 1" to
		// "Operations Room N", so position 0 means no room; for other users the list stays empty
		// and Room is sent as "".
		if(Teriac.Get_IsOperationsRoomAppointmentsManager(activity))
		{
			listRoom.add("");
			for(int i = 0 ; i < Teriac.Get_NumberOfOperationRooms(activity) ; i++)
			{
				listRoom.add("Operations Room " + (i + 1));
			}
		}
		
		DropDownListAdapterName listAdapterRoom = new DropDownListAdapterName(activity, listRoom);
		drop_down_Room.setAdapter(listAdapterRoom);
		if(Teriac.Get_IsOperationsRoomAppointmentsManager(activity))
		{
			// The row is shown only when the entry of the static Scheduling.list_IdUser at
			// Scheduling.ID_dropdown contains "Room"; a missing or out-of-range entry would throw
			// here during onCreate.
			if(Scheduling.list_IdUser.get(Scheduling.ID_dropdown).indexOf("Room") != -1)
			{
				TableRow_Room.setVisibility(View.VISIBLE);
			}
			else
			{
				TableRow_Room.setVisibility(View.GONE);
			}
		}
		else
		{
			TableRow_Room.setVisibility(View.GONE);
		}
		drop_down_Room.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
				return_drop_down_Room = position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		// Notes are edited in a separate Popup_EditText activity; its "Text" result comes back
		// through onActivityResult with request code 500.
		editText_Notes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent i=new Intent(AddSchedulingExistingPatient.this.activity, Popup_EditText.class);
                i.putExtra("Text", editText_Notes.getText().toString());
        		i.putExtra("Edit",true);
        		
        		startActivityForResult(i , 500);
            }
     });
		
		Set_date.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
			public void onClick(View arg0) {
            	
                // Popup_Date gets a 1-based month; its result comes back with request code 3.
                Intent i=new Intent(getBaseContext(), Popup_Date.class);
            	i.putExtra("yyy", Calendar_date.get(Calendar.YEAR));
            	i.putExtra("MM", Calendar_date.get(Calendar.MONTH) + 1);
            	i.putExtra("dd", Calendar_date.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(i , 3);
            }
     });
		
		Set_Strat_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	// The fragment gets the shared Calendar objects and labels, not their values, so
            	// whatever it changes is what the save handler later reads.
            	DialogFragment newFragment = new TimeStartPickerFragment(Set_Strat_time, Set_End_time, Calendar_Strat_time, Calendar_End_time, SimpleDateFormat_Time);
         	    newFragment.show(getSupportFragmentManager(), "timePicker");
            }
     });
		
		Set_End_time.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	DialogFragment newFragment = new TimeEndPickerFragment(Set_End_time, Calendar_End_time, SimpleDateFormat_Time);
        	    newFragment.show(getSupportFragmentManager(), "timePicker");
            }
     });
		
		// Back and Cancel both return RESULT_CANCELED to the caller, so nothing is treated as
		// saved.
		btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent returnIntent = new Intent();
  		        setResult(RESULT_CANCELED, returnIntent);	        
  		        activity.finish();
            }
     });		
		
		btn_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	
            	Teriac.logout_Message(activity);
            }
        });
		
		// Opens Home and finishes this screen, dropping any unsaved form data.
		btn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent i=new Intent(getApplicationContext(), Home.class);
    			startActivity(i);
                activity.finish();
                
            }
        });
		
		btn_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            	Intent i=new Intent(getBaseContext(), Help.class);
                startActivity(i);
            }
        });
		
		// Request code 100 leads onActivityResult to restart this activity when the font size
		// popup returns RESULT_OK.
		btn_fontsize.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent i=new Intent(getBaseContext(), Popup_Menu_Select_Font_Size.class);
            	startActivityForResult(i, 100);
            }
     });
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent returnIntent = new Intent();
  		        setResult(RESULT_CANCELED, returnIntent);	        
  		        activity.finish();
            }
     });
		
		btn_find_patient.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// While the popup is open, orientation is locked to the current one so rotation
            	// does not rebuild the activity under it; each way of closing the popup sets it
            	// back to SCREEN_ORIENTATION_USER.
            	if(Teriac.screen_rotation)
            	{
	            	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	        	    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        	    else
	        	        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	
            	}
            	   
            	    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
            	    View layout = inflater.inflate(R.layout.popup_message_find_patient, (ViewGroup) findViewById(R.id.popup_element));
            	    // The popup takes 90% of the screen width and 75% of the height; the last
            	    // argument makes it focusable so the search field can receive typing.
            	    final PopupWindow pwindo = new PopupWindow(layout, (int) (getWindowManager().getDefaultDisplay().getWidth()*0.9f), (int) (getWindowManager().getDefaultDisplay().getHeight()*0.75f), true);
            	    
            	    pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            	    list_popup_message_find_patient =  (ListView) layout.findViewById(R.id.list_view);
            	    edittext_search = (EditText) layout.findViewById(R.id.EditText_Search);
            	    
            	    Button btn_cancel = (Button) layout.findViewById(R.id.btn_Cancel);
            	    btn_cancel.setOnClickListener(new View.OnClickListener() {
            	        public void onClick(View v) {
            	        	if(Teriac.screen_rotation)
            	        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            	            pwindo.dismiss();
            	                
            	            }
            	        });
            	    
            	    ImageButton btn_clear_search_text = (ImageButton) layout.findViewById(R.id.btn_clear_search_text);
            	    // Clearing resets all paging state and empties the list, so the next search
            	    // rebuilds IdPatient from page 1.
            	    btn_clear_search_text.setOnClickListener(new View.OnClickListener() {
            	        public void onClick(View v) {
            	        	IdPatient = null;
            	        	ii_array_idpatient = 0;
            	        	i = 1;
            	        	list_popup_message_find_patient.setAdapter(null);
            	        	edittext_search.setText("");
            	            	                
            	            }
            	        });
            	    
            	    ImageButton btn_search_text = (ImageButton) layout.findViewById(R.id.btn_search_text);
            	    // Blank input is ignored; otherwise paging restarts at page 1, the page number
            	    // travels in the URL, and Get_Search_Name reads the search text itself.
            	    btn_search_text.setOnClickListener(new View.OnClickListener() {
            	        public void onClick(View v) {
            	        	if(!(edittext_search.getText().toString().trim().equals("")))
            	        	{
            	        		i = 1;
            	        		if(Teriac.haveNetworkConnection(activity))
            						new Get_Search_Name().execute(Teriac.IP_address + "/SchedulingSearchName/" + Teriac.Get_Token(activity) + "," + Teriac.Get_hCenterId(activity) + "," + i);
            					else
            						Teriac.AlertDialog(activity, "No Internet connection");;
            	        	}
            	            	                
            	            }
            	        });

            	    // Enter key in the search field runs the search
            	    edittext_search.setOnKeyListener(new View.OnKeyListener() {
            	        // Only the ACTION_DOWN of Enter starts a search; returning true consumes
            	        // Enter even when the field is blank, and every other key returns false so
            	        // normal typing goes on.
            	        public boolean onKey(View v, int keyCode, KeyEvent event) {
            	        	if (event.getAction() == KeyEvent.ACTION_DOWN) {
            	        		switch (keyCode) {
            	        		case KeyEvent.KEYCODE_ENTER:
            	        			if(!(edittext_search.getText().toString().trim().equals("")))
            	        			{
            	        				i = 1;
            	        				if(Teriac.haveNetworkConnection(activity))
            	        					new Get_Search_Name().execute(Teriac.IP_address + "/SchedulingSearchName/" + Teriac.Get_Token(activity) + "," + Teriac.Get_hCenterId(activity) + "," + i);
            	        				else
            	        					Teriac.AlertDialog(activity, "No Internet connection");
            	        			}
            	        			return true;
            	        		default:
            	        			break;
            	        		}
            	        	}
            	        	return false;
            	        }
            	    });
           	   
            	    list_popup_message_find_patient.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                		@Override
                        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                			
                			// The row id arg3 indexes IdPatient, which Get_Search_Name fills in
                			// the same order it appends rows to data_list.
                			if(!NotFound)
                			{
	                			IdPatientOnClick = IdPatient[(int) arg3];
	                			if(IdPatientOnClick != "")
	                			{
	                				// The patient fetch is started before the popup closes;
	                				// Get_Data_patient_onclick fills the main form when it
	                				// returns.
	                				if(Teriac.haveNetworkConnection(activity))
	                    				new Get_Data_patient_onclick().execute(Teriac.IP_address + "/ViewDataFindPatient/" + Teriac.Get_Token(activity) + "," + IdPatientOnClick);
	                    			else
	                    				Teriac.AlertDialog(activity, "No Internet connection");;
	        		        		
	        		        		if(Teriac.screen_rotation)
	        		        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	        		        		pwindo.dismiss();
	                			}
	                			else
	                			{
	        		        		
	        		        		if(Teriac.screen_rotation)
	        		        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	        		        		pwindo.dismiss();
	                			}
                			}
                		}
                      
                	});
            }
     });
		
		// Save requires a name and a valid time range, then either runs the duplicate check that
		// leads to an add, or posts an edit directly.
		btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String name = editText_PatientName.getText().toString().trim();
            	if(name.equals(""))
            		Teriac.AlertDialog(activity, "Patient name is required.");
            	else
            	{
            		int Strat_time_HH = Calendar_Strat_time.get(Calendar.HOUR_OF_DAY);
        			int Strat_time_MM = Calendar_Strat_time.get(Calendar.MINUTE);
        			int End_time_HH = Calendar_End_time.get(Calendar.HOUR_OF_DAY);
        			int End_time_MM = Calendar_End_time.get(Calendar.MINUTE);

        			// Only hours are compared here: the start hour must be at least 8, the end
        			// hour at most 20 and not before the start hour, so an end of 20:45 passes
        			// this check.
        			if(!(Strat_time_HH >= 8) || !(End_time_HH <= 20) || !(End_time_HH >= Strat_time_HH))
        				Teriac.AlertDialog(activity, "Time is out of working hours.");
        			else
        			{
        				// Within the same hour the minutes decide; for example a start of 09:40
        				// with an end of 09:30 or 09:40 is rejected.
        				if(Strat_time_HH == End_time_HH && Strat_time_MM >= End_time_MM)
        				{
        					Teriac.AlertDialog(activity, "Time is out of working hours.");
        				}
        				else
        				{
        					int yyy = Calendar_date.get(Calendar.YEAR);
                			// Calendar months are 0-based, so one is added to send a 1 to 12 month
                			// to the server.
                			int mm = Calendar_date.get(Calendar.MONTH) + 1;
                			int dd = Calendar_date.get(Calendar.DAY_OF_MONTH);
                			
        					String PatientID = IdPatientOnClick;
        					String Email = editText_PatientEmail.getText().toString().trim();
        					String Phone = editText_PatientPhone.getText().toString();
        					String Notes = editText_Notes.getText().toString();
        					int Label = return_drop_down_Label;
        					int Status = return_drop_down_Status;
        					String VisitID = "";
        					if(return_RadioButton == 0)
        						VisitID = "";
        					else
        						VisitID = PatientVisitID;
        					// Position 0 is the blank row, so an unchosen Doctor or AssignTo is
        					// sent as an empty id.
        					String Id_Doctor = list_IdDoctor.get(return_drop_down_Doctor);
        					String Id_AssignTo = list_IdAssignTo.get(return_drop_down_AssignTo);
        					
        					String Room = "";
        					// Room is sent as the room's display text, or "" when room scheduling
        					// is off and listRoom is empty.
        					if(listRoom.size() != 0)
        						Room = listRoom.get(return_drop_down_Room);
        					
        					if(!Edit)
    	        			{
    	        				try {
    	        					// The payload is {"item": {...}}; name and notes are
    	        					// URL-encoded while the other strings are sent raw, and
    	        					// AddedOrUpdatedDate uses an English locale and a 24-hour
    	        					// clock so the month text does not depend on the device
    	        					// language.
    	        					Add_Scheduling_item = new JSONStringer()
    	        			        .object()
    	        			            .key("item")
    	        			            .object()
    	        			                .key("HCenterID").value(Teriac.Get_hCenterId(activity))
    	        			                .key("UserId").value(Teriac.Get_UserId(activity))
    	        			                .key("PatientID").value(PatientID)
    	        			                .key("name").value(URLEncoder.encode(name))
    	        			                .key("Phone").value(Phone)
    	        			                .key("Email").value(Email)
    	        			                .key("Notes").value(URLEncoder.encode(Notes))
    	        			                .key("VisitID").value(VisitID)
    	        			                .key("Doctor").value(Id_Doctor)
    	        							.key("AssignTo").value(Id_AssignTo)
    	        							.key("LabelID").value(Label)
    	        							.key("NotForPatient").value(false)
    	        			                .key("StatusID").value(Status)
    	        			                .key("yyy").value(yyy)
    	        							.key("mm").value(mm)
    	        							.key("dd").value(dd)
    	        			                .key("StratTimeHH").value(Strat_time_HH)
    	        			                .key("StratTimeMM").value(Strat_time_MM)
    	        			                .key("EndTimeHH").value(End_time_HH)
    	        			                .key("EndTimeMM").value(End_time_MM)
    	        			                .key("Room").value(Room)
    	        			                .key("AddedOrUpdatedDate").value(new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", new Locale("en")).format(Calendar.getInstance().getTime()))
			                               	.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
    	        			            .endObject()
    	        			        .endObject();
    	        					
    	        				} 
    	        				catch (JSONException e1) {
    	    					}
    	        				
    	        				// A new item is not posted here: CheckPatientFindSchedulingDate
    	        				// first looks for the same name on the chosen day and then starts
    	        				// Add_Scheduling itself, either at once or after the user
    	        				// confirms.
    	        				if(Teriac.haveNetworkConnection(activity))
    	      					  new CheckPatientFindSchedulingDate().execute(Teriac.IP_address + "/CheckPatientFindSchedulingDate/" + Teriac.Get_Token(activity) + "," + Teriac.Get_hCenterId(activity) + "," + yyy + "," + mm + "," + dd);
    	      			  		else
    	      			  			Teriac.AlertDialog(activity, "No Internet connection");;
    	        			}
    	        			else
    	        			{
    	        				try {
    	        					// The edit payload names the item by HCenterScheduleItemID and
    	        					// carries no HCenterID, PatientID or VisitID.
    	        					Edit_Scheduling_item = new JSONStringer()
    	        			        .object()
    	        			            .key("item")
    	        			            .object()
    	        			            	.key("HCenterScheduleItemID").value(HCenterScheduleItemID)
    	        			            	.key("UserId").value(Teriac.Get_UserId(activity))
    	        			                .key("name").value(URLEncoder.encode(name))
    	        			                .key("Phone").value(Phone)
    	        			                .key("Email").value(Email)
    	        			                .key("Notes").value(URLEncoder.encode(Notes))
    	        			                .key("Doctor").value(Id_Doctor)
    	        							.key("AssignTo").value(Id_AssignTo)
    	        							.key("LabelID").value(Label)
    	        							.key("NotForPatient").value(false)
    	        			                .key("StatusID").value(Status)
    	        			                .key("yyy").value(yyy)
    	        							.key("mm").value(mm)
    	        							.key("dd").value(dd)
    	        			                .key("StratTimeHH").value(Strat_time_HH)
    	        			                .key("StratTimeMM").value(Strat_time_MM)
    	        			                .key("EndTimeHH").value(End_time_HH)
    	        			                .key("EndTimeMM").value(End_time_MM)
    	        			                .key("Room").value(Room)
    	        			                .key("AddedOrUpdatedDate").value(new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss", new Locale("en")).format(Calendar.getInstance().getTime()))
			                               	.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
    	        			            .endObject()
    	        			        .endObject();
    	        				} 
    	        				catch (JSONException e1) {
    	    					}
    	        				// Edits skip the same-day duplicate check and are posted directly.
    	        				if(Teriac.haveNetworkConnection(activity))
              							  new Edit_Scheduling().execute(Teriac.IP_address + "/EditScheduling/" + Teriac.Get_Token(activity));
              			  			else
              			  				Teriac.AlertDialog(activity, "No Internet connection");;
    	        			}
        				}
        			}
            		
            	}
            }
     });
		
		
		// Both id lists must be built before Get_Data_Scheduling_Item_Id runs, since it matches
		// the loaded doctor and assignee ids against them to select spinner rows.
		AddDataOnDropDownDoctor();
		AddDataOnDropDownAssignTo();
		
		if(!getIntent().getExtras().getString("ScheduleItemID").equals(""))
		{
			Edit = true;
			// In edit mode the radio buttons follow the PatientVisitID extra, not the user's
			// click; an empty id means a new appointment.
			if(getIntent().getExtras().getString("PatientVisitID").equals(""))
			{
				return_RadioButton = 0;
				rb1.setChecked(true);
				tableRow_Visit_date.setVisibility(View.GONE);
			}
			else
			{
				return_RadioButton = 1;
				rb2.setChecked(true);
				tableRow_Visit_date.setVisibility(View.VISIBLE);
			}
			HCenterScheduleItemID = getIntent().getExtras().getString("ScheduleItemID");
			if(Teriac.haveNetworkConnection(activity))
			{
				// The patient radio group and the Find Patient button are hidden only when the
				// load is started; with no connection they stay visible.
				new Get_Data_Scheduling_Item_Id().execute(Teriac.IP_address + "/ViewDataSchedulingItemId/" + Teriac.Get_Token(activity) + "," + getIntent().getExtras().getString("ScheduleItemID"));
			  			
				RadioGroup RadioSelectExistingPatient =(RadioGroup) findViewById(R.id.radioSelectExistingPatient);
				RadioSelectExistingPatient.setVisibility(View.GONE);
				
				btn_find_patient.setVisibility(View.GONE);	
			}
  			else
  				Teriac.AlertDialog(activity, "No Internet connection");;
		  			
		}
		
	}

	/**
	 * Routes the three popup results: 100 from the font size menu, 3 from the date popup and 500
	 * from the notes editor.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == 100)
		{
			if(resultCode == RESULT_OK)
        	{
        		// relaunch this activity
        		Intent intent = getIntent();
        	    finish();
        	    // Restarting with the same intent keeps the ScheduleItemID and PatientVisitID
        	    // extras, so the rebuilt screen returns to the same mode; values typed into the
        	    // form are not carried over.
        	    startActivity(intent);
        	}
		}
		else if (requestCode == 3)
		{
			// A popup closed without a result intent makes data null; the exception is caught and
			// the date is left unchanged.
			try
			{
				// A "t" of 1 applies the picked date and 2 reopens the picker on the current date.
				// The returned "MM" goes to Calendar.set unchanged, and Calendar.set takes a
				// 0-based month.
				if(data.getExtras().getInt("t") == 1)
				{
					Calendar_date.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
					
				    Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));
				}
				else if(data.getExtras().getInt("t") == 2)
				{
					Intent i=new Intent(getBaseContext(), Popup_Date.class);
	            	i.putExtra("yyy", Calendar_date.get(Calendar.YEAR));
	            	i.putExtra("MM", Calendar_date.get(Calendar.MONTH) + 1);
	            	i.putExtra("dd", Calendar_date.get(Calendar.DAY_OF_MONTH));
	                startActivityForResult(i , 3);
				}
	    	}
			catch(Exception e){ }
		}
		else if(requestCode == 500)
	     {
		 	// Copies the edited text back into the notes view; a missing result intent is caught
		 	// and leaves the notes as they were.
		 	try
		 	{
			 	String Notes = data.getStringExtra("Text");
			 	editText_Notes.setText(Notes);
		 	}catch(Exception e){}
	     }
			
	}
	
	/**
	 * Year for the form's starting date, read from the "yy" default preference, with the current
	 * year when none is stored.
	 */
	public int Getyy()
	{
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 
			int Getyy = preferences.getInt("yy",Calendar.getInstance().get(Calendar.YEAR));
			return Getyy;
	}

	/**
	 * The stored "MM" preference is read as a 1 to 12 month and lowered by one to fit Calendar,
	 * for example a stored 3 gives 2.
	 */
	public int GetMM()
	{
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		 
			int GetMM = preferences.getInt("MM", Calendar.getInstance().get(Calendar.MONTH));
			GetMM = GetMM -1;
			return GetMM;
	}

	/**
	 * Day of month for the form's starting date, from the "dd" preference, with today's day when
	 * none is stored.
	 */
	public int Getdd()
	{
		 SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());;
		 
			int Getdd = preferences.getInt("dd",Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			return Getdd;
	}
	
	/**
	 * Shows a message whose only button closes this screen with RESULT_CANCELED; used when the
	 * item being edited no longer exists.
	 */
	private void AlertDialogCloseActivity(String text)
    {
    	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
     		alertDialogBuilder.setTitle(getString(R.string.app_name));
     		alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	  		alertDialogBuilder.setMessage(text);
	  			
	  		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	  			public void onClick(DialogInterface dialog,int id) {
	  				
	  				
	  				Intent returnIntent = new Intent();
	  		        setResult(RESULT_CANCELED, returnIntent);	        
	  		        activity.finish();
	  			
	  			}
	  		});
	  			
	  		AlertDialog alertDialog = alertDialogBuilder.create();
	  		alertDialog.show();  
	  		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
    	    textView.setTextSize(3, 9);
    }	
	
	/**
	 * Hides the soft keyboard using the given field's window token; called when a search finishes
	 * or fails.
	 */
	public void Close_Keyboard(EditText T)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(
		INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
	}
	
	/**
	 * Fills the Doctor spinner with a blank row plus every user whose UserType is 1, taken from
	 * the static Home user lists, then preselects one. The current user is chosen when admin or of
	 * type 1, and the SchedulingOfficerOnDoctorUserId value when of type 2. Any other user keeps
	 * DoctorUserId as "", which matches the blank row, so found is still true.
	 */
	private void AddDataOnDropDownDoctor()
	{
		list_IdDoctor = new ArrayList<String>();
		ArrayList<String> list_NameDoctor = new ArrayList<String>();
		list_IdDoctor.add("");
		list_NameDoctor.add("");
		for(int i = 0 ; i < Home.ListAllUsers_Name.size() ; i++)
		{
			if(Home.ListAllUsers_UserType.get(i) == 1)
			{
				list_IdDoctor.add(Home.ListAllUsers_UserId.get(i));
				list_NameDoctor.add(Home.ListAllUsers_Name.get(i));
			}
		}
		
		drop_down_Doctor.setAdapter(new DropDownListAdapterName(activity, list_NameDoctor));
		
		String DoctorUserId = "";
		if(Teriac.Get_IsAdmin(activity) || Teriac.Get_UserType(activity) == 1)
			DoctorUserId = Teriac.Get_UserId(activity);
		else if(Teriac.Get_UserType(activity) == 2)
			DoctorUserId = Teriac.Get_SchedulingOfficerOnDoctorUserId(activity);
		
		boolean found = false;
		// The match is made on trimmed ids; setSelection then fires the spinner listener, which
		// records the position in return_drop_down_Doctor.
		for(int i = 0 ; i < list_IdDoctor.size() ; i++)
		{
			if(list_IdDoctor.get(i).toString().trim().equals(DoctorUserId.toString().trim()))
			{
				drop_down_Doctor.setSelection(i);	
				found = true;
				break;
			}
		}
		
		if(found)
		{
			// For a non-admin whose PermissionsSchedule is 9, the preselected doctor is locked and
			// faded. For UserType 2 this happens only when the linked doctor id is not the text
			// "null".
			if(!Teriac.Get_IsAdmin(activity) && Teriac.Get_PermissionsSchedule(activity) == 9)
			{
				if(Teriac.Get_UserType(activity) == 2)
				{
					if(!Teriac.Get_SchedulingOfficerOnDoctorUserId(activity).equals("null"))
					{
						drop_down_Doctor.setEnabled(false);
						
						RelativeLayout RDoctor = (RelativeLayout) findViewById(R.id.RelativeLayout_dropdownDoctor);
						RDoctor.setAlpha(0.5f);
					}
				}
				else
				{
					drop_down_Doctor.setEnabled(false);
					
					RelativeLayout RDoctor = (RelativeLayout) findViewById(R.id.RelativeLayout_dropdownDoctor);
					RDoctor.setAlpha(0.5f);
				}
			}
		}
	}
	
	/**
	 * Unlike the Doctor list, AssignTo offers every user with no type filter, after a blank first
	 * row; nothing is preselected here.
	 */
	private void AddDataOnDropDownAssignTo()
	{
		list_IdAssignTo = new ArrayList<String>();
		ArrayList<String> list_NameAssignTo = new ArrayList<String>();
		list_IdAssignTo.add("");
		list_NameAssignTo.add("");
		for(int i = 0 ; i < Home.ListAllUsers_Name.size() ; i++)
		{
			
			list_IdAssignTo.add(Home.ListAllUsers_UserId.get(i));
			list_NameAssignTo.add(Home.ListAllUsers_Name.get(i));
			
		}
		
		drop_down_AssignTo.setAdapter(new DropDownListAdapterName(activity, list_NameAssignTo));
	}
	
	/**
	 * Posts Add_Scheduling_item and, when the server answers AddSchedulingResult true, closes the
	 * screen with RESULT_OK so the caller can refresh; a false answer or an unreadable response
	 * logs the user out.
	 */
	class Add_Scheduling extends AsyncTask<String, String, String> {
		 
        private JSONArray ee;
        private JSONObject emp;
        
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
        	// Locks the screen to its current orientation while the request runs, so a rotation
        	// cannot recreate the activity and lose the dialog or result; onPostExecute sets it
        	// back.
        	if(Teriac.screen_rotation)
        	{
	        	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    else
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        	}
            pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
        }
 
        /**
         * Posting the new appointment in background thread
         * */
        protected String doInBackground(String... f_url) {
        	try
			{
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
            	
        			HttpPost httpost = new HttpPost(f_url[0]);
    	  			try {
    	  				
    	  				StringEntity se = new StringEntity(Add_Scheduling_item.toString());  
    	  				
    	  				
    	  				// sets the post request as the resulting string
    	  				httpost.setEntity(se);
    	  				// sets a request header so the page receiving the request
    	  				// will know what to do with it
    	  				httpost.setHeader("Accept", "application/json");
    	  				httpost.setHeader("Content-type", "application/json");
    	  				
    	  				
    					// Execute HTTP Post Request
    					HttpResponse response = httpclient.execute(httpost);
    	  				HttpEntity entity = response.getEntity();
    	  				 // A length of 0 skips parsing and leaves emp null, which onPostExecute
    	  				 // turns into a logout; an unknown length of -1 is still read.
    	  				 if (entity.getContentLength() != 0) {
	    					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				  			StringBuilder sb=new StringBuilder();
				  			BufferedReader br = new BufferedReader(is);
				  			
				  			// Lines are joined without separators, which is harmless for JSON
				  			// because line breaks only appear between tokens.
				  			String read = br.readLine();
				  			while(read != null) {
				  			    sb.append(read);
	
				  			    read = br.readLine();
				  			}
				  	           
				  			emp = new JSONObject(sb.toString());
				  			
	    	            }
    		        } catch (Exception e) {
    		        }
			} 
        	catch (Exception e1) {

			}
			// The parsed reply goes through the emp field rather than the return value, so
			// onPostExecute ignores its argument.
			return null;
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
        	
        	try 
			{
        		pDialog.dismiss();
			} 
			catch (Exception e)
			{
			}
        	if(Teriac.screen_rotation)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
            
        	try 
        	{
        		// Any exception here, including emp being null after a failed request, falls to
        		// the catch below and logs the user out.
        		if(emp.getBoolean("AddSchedulingResult"))
    			{
    				Intent returnIntent = new Intent();
    				setResult(RESULT_OK, returnIntent);
    				activity.finish();
    			}
        		else
            	{
    				Teriac.logout(activity);
            	}
        	}
        	catch (Exception e) 
        	{
        		try 
				{
					pDialog.dismiss();
				} catch (Exception e1) {}
        		if(Teriac.screen_rotation)
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
        		Teriac.logout(activity);
        	}
        	
        }
    }
	
	/**
	 * The duplicate check before adding: it posts the patient name with the date in the URL, then
	 * either starts Add_Scheduling at once or asks the user first.
	 */
	class CheckPatientFindSchedulingDate extends AsyncTask<String, String, String> {
		 
        private JSONObject emp;
        
        private String ee;
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
        	if(Teriac.screen_rotation)
        	{
	        	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    else
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        	}
            pDialog1 = new ProgressDialog(activity);
			pDialog1.setMessage("Please wait..");
			pDialog1.setIndeterminate(true);
			pDialog1.setCancelable(false);
			pDialog1.show();
        }
 
        /**
         * Checking the patient's appointments on that day in background thread
         * */
        protected String doInBackground(String... f_url) {
        	try
			{
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
            	
            	HttpPost httpost = new HttpPost(f_url[0]);
	  			try {

	  				// The name is sent in the same {"item": {"Name": ...}} shape as the patient
	  				// search, trimmed and URL-encoded.
	  				JSONStringer ReceivesName = new JSONStringer()
	  						          .object()
	  						            .key("item")
	  						            .object()
	  						                .key("Name").value(URLEncoder.encode(editText_PatientName.getText().toString().trim()))
	  						            .endObject()
	  						         .endObject();
	  				StringEntity se = new StringEntity(ReceivesName.toString());  
	  				
	  				
	  				// sets the post request as the resulting string
	  				httpost.setEntity(se);
	  				// sets a request header so the page receiving the request
	  				// will know what to do with it
	  				httpost.setHeader("Accept", "application/json");
	  				httpost.setHeader("Content-type", "application/json");
	  				
	  				
					// Execute HTTP Post Request
					HttpResponse response = httpsclient.execute(httpost);
	  				HttpEntity entity = response.getEntity();
	  				 if (entity.getContentLength() != 0) {
    					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			  			StringBuilder sb=new StringBuilder();
			  			BufferedReader br = new BufferedReader(is);
			  			
			  			String read = br.readLine();
			  			while(read != null) {
			  			    sb.append(read);

			  			    read = br.readLine();
			  			}
			  	           
			  			emp = new JSONObject(sb.toString());
			  			
    		        }
		        }

			        catch (Exception e) {
		        }
			} catch (Exception e1) {

			}
			return null;
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
        	 try
 			{
        		 // The check's dialog is dismissed before any follow-up, so Add_Scheduling can
        		 // show its own dialog in pDialog.
        		 pDialog1.dismiss();
        		 ee = emp.getString("CheckPatientFindSchedulingDateResult");
        		 // An empty result means no clash and the add goes ahead; a non-empty result that
        		 // differs from the typed, trimmed name also goes ahead, and only an exact match
        		 // asks the user.
        		 if(!ee.trim().equals(""))
        		 {
        			 if(ee.equals(editText_PatientName.getText().toString().trim()))
        			 {
        				 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        	    		 // "Yes" is set as the negative button and starts Add_Scheduling; "No" is
        	    		 // the positive button and only closes the prompt, leaving the form open
        	    		 // for changes.
        	    		 alertDialogBuilder.setTitle("Teraic")
        	    		 .setIcon(R.drawable.icon_teriac)
        	    		 .setMessage("The patient had another appointment in the same day with the same doctor, Do you still want to save this one?")
        	    		 .setCancelable(false)
        	    		 
        	    		 .setNegativeButton("Yes", new DialogInterface.OnClickListener() {
        	    		 public void onClick(DialogInterface dialog, int id) {    
        				  
        	    			 if(Teriac.haveNetworkConnection(activity))
        							  new Add_Scheduling().execute(Teriac.IP_address + "/AddScheduling/" + Teriac.Get_Token(activity));
        		  			  else
        		  				  Teriac.AlertDialog(activity, "No Internet connection");;
        	    		 } })
        	    		 .setPositiveButton("No", new DialogInterface.OnClickListener() {
        	    		 public void onClick(DialogInterface dialog, int id) {
        	    			 pDialog1.dismiss();
        	    			 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	 
        	    			 dialog.cancel();
        		  		 } });
        	    		 AlertDialog alertDialog = alertDialogBuilder.create();
        	    		 alertDialog.show();  
        			 }
        			 else
        			 {
        				 if(Teriac.haveNetworkConnection(activity))
        					 new Add_Scheduling().execute(Teriac.IP_address + "/AddScheduling/" + Teriac.Get_Token(activity));
        				 else
        					 Teriac.AlertDialog(activity, "No Internet connection");
        			 }
        		 }
        		 else
        		 {
        			 if(Teriac.haveNetworkConnection(activity))
   							  new Add_Scheduling().execute(Teriac.IP_address + "/AddScheduling/" + Teriac.Get_Token(activity));
   		  			  else
   		  				  Teriac.AlertDialog(activity, "No Internet connection");
        		 }
 			} 
 			catch (Exception e)
 			{
 				// A missing result key or null reply lands here and logs the user out.
 				pDialog1.dismiss();
 				if(Teriac.screen_rotation)
 					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
 				Teriac.logout(activity);
 			}
        }
    }
	
	/**
	 * Posts Edit_Scheduling_item to the EditScheduling endpoint; it handles the reply like
	 * Add_Scheduling but reads EditSchedulingResult.
	 */
	class Edit_Scheduling extends AsyncTask<String, String, String> {
		 
        private JSONObject emp;
        private JSONArray ee;
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
        	if(Teriac.screen_rotation)
        	{
	        	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    else
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	
        	}
            pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
        }
 
        /**
         * Posting the edited appointment in background thread
         * */
        protected String doInBackground(String... f_url) {
        	try
			{
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
            	
        			HttpPost httpost = new HttpPost(f_url[0]);
    	  			try {
    	  				
    	  				StringEntity se = new StringEntity(Edit_Scheduling_item.toString());  
    	  				
    	  				
    	  				// sets the post request as the resulting string
    	  				httpost.setEntity(se);
    	  				// sets a request header so the page receiving the request
    	  				// will know what to do with it
    	  				httpost.setHeader("Accept", "application/json");
    	  				httpost.setHeader("Content-type", "application/json");
    	  				
    	  				
    					// Execute HTTP Post Request
    					HttpResponse response = httpclient.execute(httpost);
    	  				HttpEntity entity = response.getEntity();
    	  				 if (entity.getContentLength() != 0) {
	    					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				  			StringBuilder sb=new StringBuilder();
				  			BufferedReader br = new BufferedReader(is);
				  			
				  			String read = br.readLine();
				  			while(read != null) {
				  			    sb.append(read);
	
				  			    read = br.readLine();
				  			}
				  	           
				  			emp = new JSONObject(sb.toString());
				  			
	    	            }
    		        } catch (Exception e) {
    		        }
			} 
        	catch (Exception e1) {

			}
			return null;
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String result) {
        	
        	try 
			{
        		pDialog.dismiss();
			} 
			catch (Exception e)
			{
			}
        	if(Teriac.screen_rotation)
        		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
            
        	try 
        	{
        		if(emp.getBoolean("EditSchedulingResult"))
    			{
    				Intent returnIntent = new Intent();
    				setResult(RESULT_OK, returnIntent);
    				activity.finish();
    			}
        		else
            	{
    				Teriac.logout(activity);
            	}
        	}
        	catch (Exception e) 
        	{
        		try 
				{
					pDialog.dismiss();
				} catch (Exception e1) {}
        		if(Teriac.screen_rotation)
        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	
        		Teriac.logout(activity);
        	}
        	
        }
    }
	
	/**
	 * Loads one schedule item by id with a GET and copies its fields into the form in edit mode;
	 * an empty result array means the item is gone and the screen closes.
	 */
	class Get_Data_Scheduling_Item_Id extends AsyncTask<String, String, String> {
		 
        private JSONObject emp;
        private JSONArray ee;
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
        	if(Teriac.screen_rotation)
        	{
	        	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    else
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        	}
            pDialog1 = new ProgressDialog(activity);
			pDialog1.setMessage("Please wait..");
			pDialog1.setIndeterminate(true);
			pDialog1.setCancelable(false);
			pDialog1.show();
        }
 
        /**
         * Loading the appointment in background thread
         * */
        protected String doInBackground(String... f_url) {
        	try
			{
            	
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				
            	HttpGet webGet = new HttpGet(f_url[0]);
            	
            	HttpResponse response = httpsclient.execute(webGet);

  				HttpEntity entity = response.getEntity();

  				if (entity.getContentLength() != 0) {
                 InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
    	  			StringBuilder sb=new StringBuilder();
    	  			BufferedReader br = new BufferedReader(is);
    	  			
    	  			String read = br.readLine();
    
    	  			while(read != null) {
    	  			    sb.append(read);
    	                
    	  			    read =br.readLine();
    	  			  
    	  			  }
    	  	 
    	  			emp = new JSONObject(sb.toString());
    	  			
		  			
              }
	        } 
			catch (Exception e)
			{
				
			}
			return null;
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
        	
        	try 
			{
        		// Only the first element of the result array is used.
        		ee = emp.getJSONArray("ViewDataSchedulingItemIdResult");
             	if(ee.length() > 0)
             	{
             		JSONObject e = ee.getJSONObject(0);
             		
             		editText_PatientName.setText(e.getString("Name"));
             		IdPatientOnClick = e.getString("PatientID");
             		if(e.getString("ContactPhone") !="null")
                 		editText_PatientPhone.setText(e.getString("ContactPhone"));
                 	else
                 		editText_PatientPhone.setText("");
             		if(e.getString("ContactEmail") !="null")
                 		editText_PatientEmail.setText(e.getString("ContactEmail"));
                 	else
                 		editText_PatientEmail.setText("");
             		
             		if(e.getString("VisitDate") !="null")
                 		editText_Visit_date.setText(e.getString("VisitDate"));
                 	else
                 		editText_Visit_date.setText("");
             		PatientVisitID = e.getString("PatientVisitID");
             		if(e.getString("Notes") != "null")
             		{
             			editText_Notes.setText(e.getString("Notes"));
                	              
             		}
             		else
             			editText_Notes.setText("");
             		
             		// LabelID and StatusID are used directly as spinner positions, which depends
             		// on the order of listLabel and listStatus built in onCreate.
             		drop_down_Label.setSelection(e.getInt("LabelID"));
             		drop_down_Status.setSelection(e.getInt("StatusID"));
             		
             		// The room is matched by its display text; with no match the spinner keeps its
             		// current row, which is the blank one on a fresh screen.
             		for(int i = 0 ; i < listRoom.size() ;i++)
    				{
    					if(listRoom.get(i).equals(e.getString("Room")))
    					{
    						drop_down_Room.setSelection(i);
    						break;
    					}
    				}
             		// In edit mode the room row follows the loaded item: shown when the user
             		// manages rooms and the item has a room.
             		if(Teriac.Get_IsOperationsRoomAppointmentsManager(activity))
     				{
     					if(e.getString("Room").length() != 0)
     					{
     						TableRow_Room.setVisibility(View.VISIBLE);
     					}
     					else
     					{
     						TableRow_Room.setVisibility(View.GONE);
     					}
     				}
     				else
     					TableRow_Room.setVisibility(View.GONE);
             		
             		// "Date" is read as year, "/", month, "//", day: the year is the text before
             		// the first "/", the month lies between that "/" and the first "//", and the
             		// day follows the "//". A value without "//" makes substring throw, which ends
             		// in the logout branch.
             		int yy = Integer.parseInt(e.getString("Date").substring(0,e.getString("Date").indexOf("/")).toString().trim());
             		int mm = Integer.parseInt(e.getString("Date").substring(e.getString("Date").indexOf("/")+1,e.getString("Date").indexOf("//")).toString().trim());
             		int dd = Integer.parseInt(e.getString("Date").substring(e.getString("Date").indexOf("//")+2).toString().trim());
             		
             		// The server month is 1-based, so one is subtracted for Calendar.
             		Calendar_date.set(yy,mm - 1, dd);
             		Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));	
             		
             		// Times are "H:M" text split at the colon, for example "14:05" gives hour 14
             		// and minute 5.
             		int Strat_time_HH = Integer.parseInt(e.getString("StratTime").substring(0,e.getString("StratTime").indexOf(":")).toString().trim());
                	int Strat_time_MM = Integer.parseInt(e.getString("StratTime").substring(e.getString("StratTime").indexOf(":")+1).toString().trim());
                	
                	int End_time_HH = Integer.parseInt(e.getString("EndTime").substring(0,e.getString("EndTime").indexOf(":")).toString().trim());
                	int End_time_MM = Integer.parseInt(e.getString("EndTime").substring(e.getString("EndTime").indexOf(":")+1).toString().trim());
                	
             		// Setting the date and the time together keeps each time calendar on the
             		// loaded day; seconds stay as they were from onCreate.
             		Calendar_Strat_time.set(yy, mm - 1, dd, Strat_time_HH, Strat_time_MM);
                	Set_Strat_time.setText(SimpleDateFormat_Time.format(Calendar_Strat_time.getTime()));
                		
                	Calendar_End_time.set(yy, mm - 1, dd, End_time_HH , End_time_MM);
                	Set_End_time.setText(SimpleDateFormat_Time.format(Calendar_End_time.getTime()));
                	
                	// Selects the doctor row whose id matches the trimmed IdDoctor; an empty or
                	// unknown id falls back to the blank row 0.
                	if(e.getString("IdDoctor").length() != 0)
             		{
	             		boolean found = false;
		            	for(int y = 0 ; y < list_IdDoctor.size() ; y++)
		            	{
		            		if(list_IdDoctor.get(y).trim().equals(e.getString("IdDoctor").trim()))
		            		{
		            			drop_down_Doctor.setSelection(y);
		            			found = true;
		            			break;
		            		}
		            	}
		            	if(!found)
		            		drop_down_Doctor.setSelection(0);
             		}
                    else
                   	   drop_down_Doctor.setSelection(0);
                   	
                   	// Same matching for the assignee, again with row 0 as the fallback.
                   	if(e.getString("IdAssignTo").length() != 0)
             		{
	                	boolean found = false;
		            	for(int y = 0 ; y < list_IdAssignTo.size() ; y++)
		            	{
		            		if(list_IdAssignTo.get(y).trim().equals(e.getString("IdAssignTo").trim()))
		            		{
		            			drop_down_AssignTo.setSelection(y);
		            			found = true;
		            			break;
		            		}
		            	}
		            	
		            	if(!found)
		            		drop_down_AssignTo.setSelection(0);
             		}
                    else
                   	   drop_down_AssignTo.setSelection(0);
             		
             		pDialog1.dismiss();
             		if(Teriac.screen_rotation)
             			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
             	}
             	else
             	{
             		pDialog1.dismiss();
             		if(Teriac.screen_rotation)
             			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
             		// An empty result means the item no longer exists; the user is told, and OK
             		// closes the screen with RESULT_CANCELED.
             		AlertDialogCloseActivity("This appointment has been deleted");
             	}
			} 
			catch (Exception e)
			{
				pDialog1.dismiss();
 				if(Teriac.screen_rotation)
 					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
 				Teriac.logout(activity);
			}
        }
    }
	
	/**
	 * Searches patients by the popup's text one page at a time; each finished page starts the next
	 * from onPostExecute, so pages load one after another and rows build up in data_list.
	 */
	class Get_Search_Name extends AsyncTask<String, String, String> {
		 
        private JSONObject emp;
        private JSONArray ee;
        /**
         * Before starting background thread
         * Show Progress Dialog on the first page
         * */
        @Override
        protected void onPreExecute() {
        	// Only the first page shows the dialog and resets NotFound, so one dialog covers the
        	// whole chain of pages.
        	if(i == 1)
        	{
        		
                pDialog = new ProgressDialog(activity);
    			pDialog.setMessage("Please wait..");
    			pDialog.setIndeterminate(true);
    			pDialog.setCancelable(false);
    			pDialog.show();
    			NotFound = true;
        	}            
        	
        }
 
        /**
         * Searching patients by name in background thread
         * */
        protected String doInBackground(String... f_url) {
        	
        		try
    			{
    				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                	
                	HttpPost httpost = new HttpPost(f_url[0]);
    	  			try {

    	  				JSONStringer ReceivesName = new JSONStringer()
    	  						          .object()
    	  						            .key("item")
    	  						            .object()
    	  						                .key("Name").value(URLEncoder.encode(edittext_search.getText().toString().trim()))
    	  						            .endObject()
    	  						         .endObject();
    	  				StringEntity se = new StringEntity(ReceivesName.toString());  
    	  				
    	  				
    	  				// sets the post request as the resulting string
    	  				httpost.setEntity(se);
    	  				// sets a request header so the page receiving the request
    	  				// will know what to do with it
    	  				httpost.setHeader("Accept", "application/json");
    	  				httpost.setHeader("Content-type", "application/json");
    	  				
    	  				
    					// Execute HTTP Post Request
    					HttpResponse response = httpsclient.execute(httpost);
    	  				HttpEntity entity = response.getEntity();
	    					if (entity.getContentLength() != 0) {
	    					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				  			StringBuilder sb=new StringBuilder();
				  			BufferedReader br = new BufferedReader(is);
				  			
				  			String read = br.readLine();
				  			while(read != null) {
				  			    sb.append(read);
                
				  			    read = br.readLine();
				  			}
				  	           
				  			emp = new JSONObject(sb.toString());
				  			
	    	            }
    		        }
			        catch (Exception e) {
		        }
			} 
			catch (Exception e1) {

			}
			return null;
        }
 
        /**
         * After completing background task
         * Fill the list and fetch the next page if needed
         * **/
        protected void onPostExecute(String file_url) {
        	try 
        	{
        		
        		int Count = 0;
        	 	// The local Count is read from the first row of page 1 only; on later pages it
        	 	// stays 0.
        	 	ee = emp.getJSONArray("SchedulingSearchNameResult");
             	 if(ee.length() > 0)
             	 {
             		 if(i == 1)
             		 {
             			
             			// Page 1 sizes IdPatient to the server's Count and starts a fresh
             			// data_list, dropping rows from any earlier search.
             			JSONObject jobj = ee.getJSONObject(0);
             			Count = Integer.parseInt(jobj .getString("Count"));
   	    	        	IdPatient = new String[Count];
   		    	        ii_array_idpatient = 0;
   		    	     data_list =new ArrayList<String>();
   		    	     NotFound = false;
             		 }
    	        	 for (int i1 = 0; i1 < ee.length(); i1++) {
    	        		 JSONObject Jobjects = null;
    	                 Jobjects = ee.getJSONObject(i1);
    	                 
    	                 String FormatDateOfBirth;
    	                 int dd_DateOfBirth;
    	          		 int mm_DateOfBirth;
    	          		 int yyy_DateOfBirth;
    	  		        
    	          		// FormatDateOfBirth is three space-separated numbers, read in order as
    	          		// day, month and year.
    	          		FormatDateOfBirth = Jobjects.getString("FormatDateOfBirth");
    	          		dd_DateOfBirth =  Integer.parseInt(FormatDateOfBirth.substring(0, FormatDateOfBirth.indexOf(" ")));
    	          		
    	          		FormatDateOfBirth = FormatDateOfBirth.substring(FormatDateOfBirth.indexOf(" ") + 1).trim();
    	          		mm_DateOfBirth  = Integer.parseInt(FormatDateOfBirth.substring(0, FormatDateOfBirth.indexOf(" ")));
    	          		
    	          		yyy_DateOfBirth  = Integer.parseInt(FormatDateOfBirth.substring(FormatDateOfBirth.indexOf(" ") + 1).trim());
    	          		
    	          		Calendar c = Calendar.getInstance();
    	          		int yyy = c.get(Calendar.YEAR);
    	          		int mm = c.get(Calendar.MONTH) + 1;
    	          		// Age is found by borrowing: a negative day difference takes one month,
    	          		// and a negative month difference takes one year and adds 12. For example,
    	          		// with today on day 10 of month 6, a birth on day 20 of month 4 three
    	          		// years earlier gives dd -10, month 6-1-4 = 1, and "3 years".
    	          		int dd = c.get(Calendar.DAY_OF_MONTH) - dd_DateOfBirth;
    	          		
    	          		if(dd < 0)
    	          		{
    	          			mm = mm - 1;
    	          		}
    	          		
    	          		mm = mm - mm_DateOfBirth;
    	          		if(mm < 0)
    	          		{
    	          			yyy = yyy - 1;
    	          			mm = mm + 12;
    	          		}
    	          		
    	          		yyy = yyy - yyy_DateOfBirth;
    	          		
    	          		String age_years = "";
    	          		
    	          		// Under a year the age is shown in months, and under a month in days; a
    	          		// negative day count is raised by 31, for example a day difference of -15
    	          		// becomes "16 days".
    	          		if(yyy == 0)
    	          		{
    	          			if(mm == 0)
    	          			{
    	          				if(dd == 1)
    	          					age_years = dd  + " day";
    	          				else if( dd < 0)
    		          			{
    	          					dd = dd + 31;
    	          					age_years = dd  + " days";
    		          			}
    	          				else
    	          					age_years = dd  + " days";
    	          			}
    	          			else if(mm == 1)
    	          			{	
    	          				age_years = mm + " month";
    	          			}
    	          			else
    	          				age_years = mm + " months";	
    	          		}
    	          		else if(yyy == 1)
    	          		{
    	          			age_years = yyy + " year";
    	          		}
    	          		else
    	          		{
    	          			age_years = yyy + " years";
    	          		}
    	                 
    	          		IdPatient[ii_array_idpatient] = Jobjects.getString("PatientID");
	             		ii_array_idpatient = ii_array_idpatient + 1;
	             		
	             		String FullName = "";
	             		// With English as the default, FullNameEN is shown unless blank, otherwise
	             		// FullName; the other setting reverses the preference.
	             		if(Teriac.Get_DefaultPatientNameLanguageIsEnglish(activity))
	        		    {
	        		    	if(!Jobjects.getString("FullNameEN").trim().equals(""))
	        		    		FullName = Jobjects.getString("FullNameEN");
	        		    	else
	        		    		FullName = Jobjects.getString("FullName");
	        		    }
	        		    else
	        		    {
	        		    	if(!Jobjects.getString("FullName").trim().equals(""))
	        		    		FullName = Jobjects.getString("FullName");
	        		    	else
	        		    		FullName = Jobjects.getString("FullNameEN");
	        		    }
	             		
	             		// Each row is the name followed directly by "Age:" and the age text; the
	             		// adapter is rebuilt after every row, so the list shows everything
	             		// gathered so far.
	             		data_list.add(FullName + "Age:" + age_years);
	             		
	            		listAdapter = new ListAdapterFindPatient(activity, data_list);
	                 	list_popup_message_find_patient.setAdapter(listAdapter);
    	                 
    	             }
    	        	 // On page 1 paging stops once the stored rows equal Count. On later pages
    	        	 // Count is 0, so any stored row asks for another page, and paging ends with
    	        	 // the first empty page, handled below.
    	        	 if(ii_array_idpatient != Count)
        	         {
        	        	 i = i + 1;
        	        	 
        	        	 new Get_Search_Name().execute(Teriac.IP_address + "/SchedulingSearchName/" + Teriac.Get_Token(activity) + "," + Teriac.Get_hCenterId(activity) + "," + i);
        	        
        	         }
        	        else
        	        {
        	        	try 
        				 {
        	        		pDialog.dismiss();
        				 } catch (Exception e)
        				 {

        				 }
        	        	Close_Keyboard(edittext_search);
        	        }
             	 }
             	 else
        		{
             		// An empty first page shows a single "None found!" row; NotFound stays true,
             		// so tapping it does nothing.
             		if(NotFound && i == 1)
             		{
	             		ArrayList<String> planetList = new ArrayList<String>();
	             		planetList.add("None found!");
	             		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.simplerow, planetList);
	             		list_popup_message_find_patient.setAdapter(listAdapter);
	             		try 
	            		{
	            			pDialog.dismiss();
	            		} catch (Exception e)
	            		{
	
	            		}
             		}
             		else if(!(i == 1))
             		{
             			try 
	            		{
	            			pDialog.dismiss();
	            		} catch (Exception e)
	            		{
	
	            		}
             		}
             	 }
        	} 
        	catch (Exception e) 
        	{
        		// A missing result key, bad Count or unparsable birth date lands here, which
        		// closes the keyboard and logs the user out.
        		try 
					{
						pDialog.dismiss();
					} catch (Exception e1) {}
        		Close_Keyboard(edittext_search);
        		Teriac.logout(activity);
        	}
        }
       
    }
	
	/**
	 * Fetches the picked patient by id and copies the name and contact details into the main form,
	 * enabling or disabling the follow-up option from the patient's visit id.
	 */
	class Get_Data_patient_onclick extends AsyncTask<String, String, String> {
		 
        private JSONObject emp;
        private JSONArray ee;
        /**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
        	if(Teriac.screen_rotation)
        	{
	        	if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			    else
			        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);	
        	}
            pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
        }
 
        /**
         * Loading the selected patient in background thread
         * */
        protected String doInBackground(String... f_url) {
        	try
			{
            	
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				
            	HttpGet webGet = new HttpGet(f_url[0]);
            	
            	HttpResponse response = httpsclient.execute(webGet);

  				HttpEntity entity = response.getEntity();

  				if (entity.getContentLength() != 0) {
                 InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
    	  			StringBuilder sb=new StringBuilder();
    	  			BufferedReader br = new BufferedReader(is);
    	  			
    	  			String read = br.readLine();
    
    	  			while(read != null) {
    	  			    sb.append(read);
    	                
    	  			    read =br.readLine();
    	  			  
    	  			  }
    	  	 
    	  			emp = new JSONObject(sb.toString());
    	  			
		  			
              }
	        } 
			catch (Exception e)
			{
				
			}
			return null;
        }
 
        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        protected void onPostExecute(String file_url) {
        	
        	try 
			{
        		// Every element of the result is written into the same fields, so with several
        		// elements the last one's values remain.
        		ee = emp.getJSONArray("ViewDataFindPatientResult");
             	if(ee.length() > 0)
             	{
             		for (int i = 0; i < ee.length(); i++) {
    	                JSONObject e = ee.getJSONObject(i);
    	                
    	                String FullName = "";
    	                // This reply uses FullName and FullNameAr: with English as the default,
    	                // FullName is shown unless blank, otherwise FullNameAr, and the other
    	                // setting reverses the order.
    	                if(Teriac.Get_DefaultPatientNameLanguageIsEnglish(activity))
          		      	{
          		      		if(!e.getString("FullName").trim().equals(""))
	          			    	FullName = e.getString("FullName");
	          			    
	          			    else
	          			    	FullName = e.getString("FullNameAr");
          		      	}
          		      	else
          		      	{
          		      		if(!e.getString("FullNameAr").trim().equals(""))
	          			    	FullName = e.getString("FullNameAr");
	          			    
	          			    else
	          			    	FullName = e.getString("FullName");
          		      	}
    	                
      		    	    editText_PatientName.setText(FullName);
      		    	    if(e.getString("MobileNumber") !="null")
                 		editText_PatientPhone.setText(e.getString("MobileNumber"));
                 	else
                 		editText_PatientPhone.setText("");
      		    	    
      		    	    if(e.getString("Email") !="null")
                 		editText_PatientEmail.setText(e.getString("Email"));
                 	else
                 		editText_PatientEmail.setText("");
      		    	    
      		    	    if(e.getString("VisitDate") !="null")
                 		editText_Visit_date.setText(e.getString("VisitDate"));
                 	else
                 		editText_Visit_date.setText("");
      		    	    PatientVisitID = e.getString("PatientVisitID");
      		    	  
                 	if(PatientVisitID == "null")
                 	{
                 		rb2.setEnabled(false);
                 		return_RadioButton = 0;
                 		rb1.setChecked(true);
                 		tableRow_Visit_date.setVisibility(View.GONE);
                 	}
                 	else
                 	{
                 		rb2.setEnabled(true);
                 	}
    	             }
        	
		             // The dialog is closed and orientation restored whether or not any patient
		             // data came back; only an exception leads to logout.
		             try 
		     		 {
		     			pDialog.dismiss();
		     		 } catch (Exception e)
		     		 {
		     			 
		     		 }
		     			if(Teriac.screen_rotation)
		     				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		            
	     }
		     else
		     {
		    	 try 
		 		 {
		 			pDialog.dismiss();
		 		 }
		 		 catch (Exception e)
		 		 {
		 			 
		 		 }
		 		if(Teriac.screen_rotation)
		 			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		     }
			} 
			catch (Exception e)
			{
				try 
		 		 {
		 			pDialog.dismiss();
		 		 }
		 		 catch (Exception e1)
		 		 {
		 			 
		 		 }
 				if(Teriac.screen_rotation)
 					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
 				
 				Teriac.logout(activity);
			}
        }
    }
}
