/*
 * Lets the user create or edit one clinic appointment: patient name, phone, email, notes, date,
 * start and end time, doctor, assignee, label, status and optional operating room. onCreate builds
 * the form, fills the spinners from the user lists held in Home and, when the launching intent
 * carries a non-empty ScheduleItemID, switches to edit mode and loads that item from the server.
 * Save validates the form, builds a JSON payload in a field, and hands it to an AsyncTask: a new
 * item first goes through a same-day duplicate check and then AddScheduling, while an edited item
 * goes straight to EditScheduling. A successful server reply finishes with RESULT_OK.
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

@SuppressLint("SimpleDateFormat")
public class AddSchedulingNewPatient extends FragmentActivity {
	private ImageButton btn_back,btn_logout,btn_home,btn_help,btn_fontsize;
	
	private EditText editText_PatientName ,editText_PatientPhone,editText_PatientEmail;
	private TextView editText_Notes;private Button btn_save,btn_cancel;
	private TextView Set_date,Set_Strat_time,Set_End_time;
	/**
	 * Display formats only: the date label shows day, abbreviated month and year, and the time
	 * labels use a 12-hour clock with AM/PM; the values actually sent are read back from the
	 * Calendar fields.
	 */
	private SimpleDateFormat SimpleDateFormat_Date,SimpleDateFormat_Time;
	/**
	 * The three calendars hold the chosen date, start time and end time; the pickers and the
	 * edit-mode loader write into them, and save reads hour and minute from the two time
	 * calendars.
	 */
	private Calendar Calendar_date,Calendar_Strat_time,Calendar_End_time;
	
	private Spinner drop_down_AssignTo;
	private Spinner drop_down_Doctor;
    private Spinner drop_down_Label;
    private Spinner drop_down_Status;
    private Spinner drop_down_Room;
    
    private TableRow TableRow_Room;
    
    /**
     * Last selected spinner positions, updated by the listeners below; doctor, assignee and room
     * positions index into the parallel id lists at save time, while label and status positions
     * are sent as the ids themselves.
     */
    private int return_drop_down_Label = 0,return_drop_down_Doctor = 0,return_drop_down_AssignTo = 0,return_drop_down_Status = 0,return_drop_down_Room = 0;
	
	/**
	 * Built in the save handler and read later by Add_Scheduling on its background thread, so it
	 * must be assigned before that task runs.
	 */
	private JSONStringer Add_Scheduling_item;
	/**
	 * Parallel to the doctor spinner's names: index 0 is an empty id for the blank entry, so a
	 * spinner position maps directly to a user id.
	 */
	private ArrayList<String> list_IdDoctor;
	private ArrayList<String> list_IdAssignTo;
	/**
	 * Empty unless the user manages operating rooms; the save handler relies on this emptiness to
	 * send an empty room.
	 */
	private ArrayList<String> listRoom;
	/**
	 * pDialog is shared by the add and edit tasks, pDialog1 by the duplicate check and the
	 * edit-mode loader; each task's onPreExecute replaces the field.
	 */
	private ProgressDialog pDialog,pDialog1;
	/**
	 * Set in onCreate from the intent extra; decides whether save sends an add or an edit request,
	 * and HCenterScheduleItemID carries the id sent with the edit.
	 */
	boolean Edit = false;
	String HCenterScheduleItemID="";
	private JSONStringer Edit_Scheduling_item;
	
	final Activity activity = this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window calls must come before setContentView, otherwise the title feature request
		// is rejected by the framework.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_add_scheduling_new_patient);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);           

        if(Teriac.screen_rotation == false){
        	//Lock the screen to portrait
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		
		btn_back           = (ImageButton) findViewById(R.id.btn_back);
		btn_logout         = (ImageButton) findViewById(R.id.btn_logout);
		btn_home           = (ImageButton) findViewById(R.id.btn_home);
		btn_help           = (ImageButton) findViewById(R.id.btn_help);
		btn_fontsize 	   = (ImageButton) findViewById(R.id.btn_fontsize);
		editText_PatientName = (EditText) findViewById(R.id.editText_PatientName);
		editText_PatientPhone = (EditText) findViewById(R.id.editText_PatientPhone);
		editText_PatientEmail = (EditText) findViewById(R.id.editText_PatientEmail);
		editText_Notes        = (TextView)findViewById(R.id.editText_Notes);
		btn_save     = (Button) findViewById(R.id.btn_Save);
		btn_cancel   = (Button) findViewById(R.id.btn_Cancel);
		
		Set_date = (TextView)findViewById(R.id.Set_date);
		Set_Strat_time = (TextView)findViewById(R.id.Set_Strat_time);
		Set_End_time = (TextView)findViewById(R.id.Set_End_time);
		//date format and timeformat
	    SimpleDateFormat_Date=new SimpleDateFormat("dd MMM yyyy");
		SimpleDateFormat_Time=new SimpleDateFormat("hh:mm a");
		
		Calendar_date = Calendar.getInstance();
		Calendar_Strat_time = Calendar.getInstance();
	    Calendar_End_time = Calendar.getInstance();
	    
	    // Only year, month and day are set, so the start and end calendars keep the current time
	    // of day from getInstance as their initial hour and minute.
	    Calendar_date.set(Getyy(), GetMM(), Getdd());
	    Calendar_Strat_time.set(Getyy(), GetMM(), Getdd());
	    Calendar_End_time.set(Getyy(), GetMM(), Getdd());
	    
	    Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));
		Set_Strat_time.setText(SimpleDateFormat_Time.format(Calendar_Strat_time.getTime()));
		// The default slot is ten minutes long: a start of 09:55 gives an end label of 10:05.
		Calendar_End_time.add(Calendar.MINUTE, 10);
	    Set_End_time.setText(SimpleDateFormat_Time.format(Calendar_End_time.getTime()));
	    
		
		drop_down_Doctor = (Spinner)findViewById(R.id.drop_down_Doctor);
	    drop_down_Doctor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				return_drop_down_Doctor = position;	
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
	    
	    drop_down_AssignTo = (Spinner)findViewById(R.id.drop_down_AssignTo);
	    drop_down_AssignTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				return_drop_down_AssignTo = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
	    // The order of listLabel is the id mapping: Gold is sent as LabelID 0, Green as 1, and so
	    // on up to Walk In as 5, and edit mode selects by that same index.
	    drop_down_Label = (Spinner)findViewById(R.id.drop_down_Label);
		ArrayList<String> listLabel = new ArrayList<String>();
		listLabel.add("Gold");
		listLabel.add("Green");
		listLabel.add("Done");
		listLabel.add("On-line Reservation");
		listLabel.add("No show!");
		listLabel.add("Walk In");
		
		DropDownListAdapterLabelScheduling listAdapterLabel = new DropDownListAdapterLabelScheduling(activity, listLabel);
		drop_down_Label.setAdapter(listAdapterLabel);
		drop_down_Label.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				
				return_drop_down_Label = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
	    // As with labels, list position is the StatusID: Not verified is 0, Being Seen is 4.
	    drop_down_Status = (Spinner)findViewById(R.id.drop_down_Status);
	    ArrayList<String> listStatus = new ArrayList<String>();
		listStatus.add("Not verified");
		listStatus.add("Verified");
		listStatus.add("Waiting");
		listStatus.add("No answer");
		listStatus.add("Being Seen");
		
		DropDownListAdapterStatusScheduling listAdapterStatus = new DropDownListAdapterStatusScheduling(activity, listStatus);
		drop_down_Status.setAdapter(listAdapterStatus);
		drop_down_Status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				
				return_drop_down_Status = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
		
	    TableRow_Room = (TableRow)findViewById(R.id.TableRow_Room);
	    
	    drop_down_Room = (Spinner)findViewById(R.id.drop_down_Room);
	    // For a room manager with two rooms the list becomes "", "Operations Room 1", "Operations
	    // Room 2"; the leading blank lets an appointment have no room.
	    listRoom = new ArrayList<String>();
	    if(Teriac.Get_IsOperationsRoomAppointmentsManager(activity)){
	    	listRoom.add("");
	    	for (int i = 0; i < Teriac.Get_NumberOfOperationRooms(activity); i++) {
	    		listRoom.add("Operations Room "+(i+1));
	    	}
	    }else{
	    	TableRow_Room.setVisibility(View.GONE);	
	    }
		
		DropDownListAdapterName listAdapterRoom = new DropDownListAdapterName(activity, listRoom);
		drop_down_Room.setAdapter(listAdapterRoom);
		// For a room manager the row is shown only when the currently selected scheduling view id
		// in Scheduling contains the text Room; the edit-mode loader may override this after
		// fetching the item.
		if(Teriac.Get_IsOperationsRoomAppointmentsManager(activity)){
			if(Scheduling.list_IdUser.get(Scheduling.ID_dropdown).indexOf("Room") != -1){
				TableRow_Room.setVisibility(View.VISIBLE);
			}else{
				TableRow_Room.setVisibility(View.GONE);
			}
		}else{
	    	TableRow_Room.setVisibility(View.GONE);	
	    }
		drop_down_Room.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {	
				
				return_drop_down_Room = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
	    });
			
		
		editText_Notes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The notes text is edited in a separate popup; request code 500 brings the new
				// text back through onActivityResult.
				Intent intent = new Intent(activity, Popup_EditText.class);
				intent.putExtra("Text",editText_Notes.getText().toString());
				intent.putExtra("Edit", true);
		        startActivityForResult(intent, 500); 
			}
		});		
		
		Set_date.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				// The popup receives a 1-based month (Calendar months are 0-based, hence the +1);
				// its answer comes back under request code 3.
				Intent intent = new Intent(getBaseContext(), Popup_Date.class);
				intent.putExtra("yyy", Calendar_date.get(Calendar.YEAR));
				intent.putExtra("MM", Calendar_date.get(Calendar.MONTH)+1);
				intent.putExtra("dd", Calendar_date.get(Calendar.DAY_OF_MONTH));
				startActivityForResult(intent, 3);
			}
			
		});
		
		Set_Strat_time.setOnClickListener(new View.OnClickListener() {		    
		    @Override
			public void onClick(View v) {
		        // The start picker is also given the end label and calendar; both fragments write
		        // the chosen time directly into the shared Calendar objects and labels.
		        DialogFragment newFragment = new TimeStartPickerFragment(Set_Strat_time,Set_End_time,Calendar_Strat_time,Calendar_End_time,SimpleDateFormat_Time);
	        	newFragment.show(getSupportFragmentManager(), "timePicker");
		    }
		});
		
		Set_End_time.setOnClickListener(new View.OnClickListener() {		    
		    @Override
			public void onClick(View v) {
		        DialogFragment newFragment = new TimeEndPickerFragment(Set_End_time,Calendar_End_time,SimpleDateFormat_Time);
	        	newFragment.show(getSupportFragmentManager(), "timePicker");
		    }
		});
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving without saving reports RESULT_CANCELED so the caller does not treat this
				// as a change.
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
				activity.finish();			
			}
		});
		btn_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Teriac.logout_Message(activity);
			}
		});
		btn_home.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Going home finishes this screen instead of keeping it on the back stack.
				Intent ii = new Intent(getApplicationContext(),Home.class);
				startActivity(ii);
				activity.finish();
			}
		});
		btn_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				Intent intent = new Intent(getBaseContext(),Help.class);
				startActivity(intent);
			}
		});
		btn_fontsize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 100; a RESULT_OK answer restarts this activity so the new font size
				// is applied.
				Intent intent = new Intent(getBaseContext(),Popup_Menu_Select_Font_Size.class);
				startActivityForResult(intent, 100);
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
				activity.finish();		
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hides the soft keyboard using the name field's window token before any alert
				// appears.
				Close_Keyboard(editText_PatientName);
				
				// Uses HOUR_OF_DAY (0 to 23) so the working-hours checks below compare on a
				// 24-hour scale, independent of the AM/PM display.
				int Strat_time_HH = Calendar_Strat_time.get(Calendar.HOUR_OF_DAY);
				int Strat_time_MM = Calendar_Strat_time.get(Calendar.MINUTE);
				int End_time_HH = Calendar_End_time.get(Calendar.HOUR_OF_DAY);
				int End_time_MM = Calendar_End_time.get(Calendar.MINUTE);
				
				String name = editText_PatientName.getText().toString().trim();
				// The name is trimmed first, so a name of only spaces counts as missing.
				if(name.equals("")){
					Teriac.AlertDialog(activity, "Patient name is required.");	
				}else{
					String Email = editText_PatientEmail.getText().toString().trim();
					// Email is optional: every email check starts with a non-empty test, so an
					// empty email skips them all and is sent as an empty string.
					if(!Email.equals("") && Email.indexOf("@") == -1){
						Teriac.AlertDialog(activity, "Please fill a valid email.");
					}else if(!Email.equals("") && Email.substring(0, Email.indexOf("@")).length()<4){
						Teriac.AlertDialog(activity, "Please fill a valid email.");
					}else if(!Email.equals("") && Email.substring(Email.indexOf("@")+1).indexOf(".") == -1){
						Teriac.AlertDialog(activity, "Please fill a valid email.");
					}else if(!Email.equals("") && Email.substring(Email.indexOf("@")+1).substring(0,Email.substring(Email.indexOf("@")+1).indexOf(".")).length()<2){
						Teriac.AlertDialog(activity, "Please fill a valid email.");
					}else if(!Email.equals("") && Email.substring(Email.indexOf("@")+1).substring(Email.substring(Email.indexOf("@")+1).indexOf(".")+1).length()<2){
						Teriac.AlertDialog(activity, "Please fill a valid email.");
					}else if(Strat_time_HH<8 || End_time_HH> 20 || End_time_HH<Strat_time_HH){
						Teriac.AlertDialog(activity,"Time is out of working hours.");
					}else if(Strat_time_HH==End_time_HH && Strat_time_MM>=End_time_MM){
						Teriac.AlertDialog(activity,"Time is out of working hours.");
					}else{			
					
						int yyy = Calendar_date.get(Calendar.YEAR);
				    	// MONTH is 0-based in Calendar, so one is added to send months as 1 to 12.
				    	int mm = Calendar_date.get(Calendar.MONTH)+1;
				    	int dd = Calendar_date.get(Calendar.DAY_OF_MONTH);
						
						String Phone = editText_PatientPhone.getText().toString();
						String Notes = editText_Notes.getText().toString();
						// Spinner positions index the parallel id lists; position 0 yields the
						// empty id of the blank entry.
						String Id_Doctor = list_IdDoctor.get(return_drop_down_Doctor);
						String Id_AssignTo = list_IdAssignTo.get(return_drop_down_AssignTo);
						String Room = "";
						// When the user is not a room manager listRoom is empty, and this guard
						// keeps Room as an empty string instead of indexing an empty list.
						if(listRoom.size() != 0){
							Room = listRoom.get(return_drop_down_Room);
						}
						// Edit is only set in onCreate, so the choice between the add and edit
						// flows is fixed for the life of the screen.
						if(Edit == false){
							try{
								// Name, email and notes are URL-encoded with URLEncoder, so a
								// space becomes + and @ becomes %40 inside the JSON string; phone
								// is sent as typed. New items carry empty PatientID and VisitID,
								// and the timestamp uses English month abbreviations with a
								// 24-hour clock. A JSON failure is swallowed, leaving the previous
								// payload in the field.
								Add_Scheduling_item = new JSONStringer()
								.object()
									.key("item")
									.object()
										.key("HCenterID").value(Teriac.Get_hCenterId(activity))
										.key("UserId").value(Teriac.Get_UserId(activity))
										.key("PatientID").value("")
										.key("name").value(URLEncoder.encode(name))
										.key("Phone").value(Phone)
										.key("Email").value(URLEncoder.encode(Email))
										.key("Notes").value(URLEncoder.encode(Notes))
										.key("VisitID").value("")
										.key("Doctor").value(Id_Doctor)
										.key("AssignTo").value(Id_AssignTo)
										.key("LabelID").value(return_drop_down_Label)
										.key("NotForPatient").value(false)
										.key("StatusID").value(return_drop_down_Status)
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
							}catch(Exception e){}
							// A new item is not posted directly: the duplicate check runs first
							// and its onPostExecute starts Add_Scheduling. The request URL carries
							// token, center id and the 1-based date, comma separated.
							if(Teriac.haveNetworkConnection(activity)){
								new CheckPatientFindSchedulingDate().execute(Teriac.IP_address+"/CheckPatientFindSchedulingDate/"+Teriac.Get_Token(activity)+","+Teriac.Get_hCenterId(activity)+","+yyy+","+mm+","+dd);	
							}else{
								Teriac.AlertDialog(activity,"No Internet connection");
							}
						}else{
							try{
								// The edit payload identifies the item by HCenterScheduleItemID
								// and omits the center id, PatientID and VisitID, but otherwise
								// encodes the same fields as the add payload.
								Edit_Scheduling_item = new JSONStringer()
								.object()
									.key("item")
									.object()
										.key("HCenterScheduleItemID").value(HCenterScheduleItemID)
										.key("UserId").value(Teriac.Get_UserId(activity))
										.key("name").value(URLEncoder.encode(name))
										.key("Phone").value(Phone)
										.key("Email").value(URLEncoder.encode(Email))
										.key("Notes").value(URLEncoder.encode(Notes))
										.key("Doctor").value(Id_Doctor)
										.key("AssignTo").value(Id_AssignTo)
										.key("LabelID").value(return_drop_down_Label)
										.key("NotForPatient").value(false)
										.key("StatusID").value(return_drop_down_Status)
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
							}catch(JSONException e){}
							if(Teriac.haveNetworkConnection(activity)){
								new Edit_Scheduling().execute(Teriac.IP_address+"/EditScheduling/"+Teriac.Get_Token(activity));
							}else{
								Teriac.AlertDialog(activity,"No Internet connection");
							}	
						}
					}
				}
			}
		});
		// Both id lists must be filled before the edit-mode fetch, because the loader searches
		// them to select the stored doctor and assignee.
		AddDataOnDropDownDoctor();
	    AddDataOnDropDownAssignTo();
	    
	    // The caller must always pass the ScheduleItemID extra, empty for a new appointment; a
	    // non-empty value turns on edit mode and loads that item.
	    if(!getIntent().getExtras().getString("ScheduleItemID").equals("")){
			Edit = true;
			HCenterScheduleItemID = getIntent().getExtras().getString("ScheduleItemID");
			if(Teriac.haveNetworkConnection(activity)){
				new Get_Data_Scheduling_Item_Id().execute(Teriac.IP_address+"/ViewDataSchedulingItemId/"+Teriac.Get_Token(activity)+","+getIntent().getExtras().getString("ScheduleItemID"));	
			}else{
				Teriac.AlertDialog(activity, "No Internet connection");
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Font size popup: the activity restarts itself with its own intent, which rebuilds the
		// whole form from scratch.
		if (requestCode == 100) { 
			if(resultCode == RESULT_OK)  {  	
				
				Intent intent= getIntent();
				finish();
				startActivity(intent);
			}
		}
		else if (requestCode == 3) { 	
			try {		
				// Result t == 1 applies the returned year, MM and dd straight to Calendar_date; t
				// == 2 reopens the date popup on the current date. A cancelled popup with no data
				// throws inside the try and is ignored.
				if (data.getExtras().getInt("t") == 1) {
					
					Calendar_date.set( data.getExtras().getInt("yyy") , data.getExtras().getInt("MM") , data.getExtras().getInt("dd") );
					Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));
				}else if(data.getExtras().getInt("t") == 2) {
					Intent intent = new Intent(getBaseContext(),Popup_Date.class);
					intent.putExtra("yyy", Calendar_date.get(Calendar.YEAR));
					intent.putExtra("MM", Calendar_date.get(Calendar.MONTH)+1);
					intent.putExtra("dd", Calendar_date.get(Calendar.DAY_OF_MONTH));
					startActivityForResult(intent, 3);
				}
			}catch (Exception e) {}
		}
		else if (requestCode == 500) { 		
			try {
				// Notes popup answer; any missing data is ignored and the old notes stay.
				String Notes = data.getStringExtra("Text");		
				editText_Notes.setText(Notes);
			} catch (Exception e) {}
		}
	}
	/**
	 * Reads the year saved under yy in default shared preferences, falling back to the current
	 * year; used to start the form on a previously chosen day.
	 */
	public int Getyy(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int yy = preferences.getInt("yy", Calendar.getInstance().get(Calendar.YEAR));
		return yy;
	}
	public int GetMM(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// stored month is 1-based
		int MM = preferences.getInt("MM", Calendar.getInstance().get(Calendar.MONTH)+1);
		// Converts the stored 1-based month to Calendar's 0-based month: a stored 3 becomes 2,
		// which Calendar treats as March.
		return MM-1;
	}
	/**
	 * Day of month from preferences, defaulting to today.
	 */
	public int Getdd(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		int dd = preferences.getInt("dd", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		return dd;
	}
	
	
	/**
	 * Shows a message whose only button closes the screen with RESULT_CANCELED; used when the item
	 * being edited no longer exists.
	 */
	private void AlertDialogCloseActivity(String text){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(getString(R.string.app_name));
		alertDialogBuilder.setIcon(R.drawable.icon_teriac);
		alertDialogBuilder.setMessage(text);
		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent returnIntent = new Intent();
				setResult(RESULT_CANCELED,returnIntent);
				activity.finish();
			}
		  });
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The message view only exists once the dialog is shown, so the text size is set after
		// show().
		alertDialog.show();	
		((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
	}
	/**
	 * Hides the soft keyboard for the window that holds the given view.
	 */
	public void Close_Keyboard(EditText T){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
	}
	/**
	 * Builds the doctor spinner from users whose UserType is 1, then preselects a doctor based on
	 * the current user's role and may lock the choice.
	 */
	private void AddDataOnDropDownDoctor(){
		list_IdDoctor = new ArrayList<String>();
		ArrayList<String> list_NameDoctor = new ArrayList<String>();
		// A blank first entry keeps names and ids aligned and gives a no-doctor option at position
		// 0.
		list_IdDoctor.add("");
		list_NameDoctor.add("");
		for(int i=0;i< Home.ListAllUsers_Name.size();i++){
			if(Home.ListAllUsers_UserType.get(i) == 1){
				list_IdDoctor.add(Home.ListAllUsers_UserId.get(i));
				list_NameDoctor.add(Home.ListAllUsers_Name.get(i));
			}
		}
		DropDownListAdapterName listAdapter = new DropDownListAdapterName(activity, list_NameDoctor);
		drop_down_Doctor.setAdapter(listAdapter); 
		
		// Admins and type 1 users default to themselves; type 2 users default to their assigned
		// doctor; anyone else keeps "" and so matches the blank entry at position 0.
		String DoctorUserId = "";
		if(Teriac.Get_IsAdmin(activity) || Teriac.Get_UserType(activity) == 1){
			DoctorUserId = Teriac.Get_UserId(activity);
		}else if(Teriac.Get_UserType(activity) == 2){
			DoctorUserId = Teriac.Get_SchedulingOfficerOnDoctorUserId(activity);
		}
		boolean found = false;
		// Ids are compared after trimming; the first match becomes the selection.
		for(int i=0;i<list_IdDoctor.size();i++){
			if(list_IdDoctor.get(i).toString().trim().equals(DoctorUserId.toString().trim())){
				drop_down_Doctor.setSelection(i);
				found = true;
				break;
			}
		}
		// The doctor is locked (disabled and dimmed) only when a match was found, the user is not
		// an admin and the schedule permission is 9.
		if(found && !Teriac.Get_IsAdmin(activity) && (Teriac.Get_PermissionsSchedule(activity) == 9)){
			if(Teriac.Get_UserType(activity) == 2){
				// For a type 2 user the lock also requires an assigned doctor id other than the
				// text "null".
				if(!Teriac.Get_SchedulingOfficerOnDoctorUserId(activity).equals("null")){
					drop_down_Doctor.setEnabled(false);
					((RelativeLayout) findViewById(R.id.RelativeLayout_dropdownDoctor)).setAlpha(0.5f);
				}
			}else{
				drop_down_Doctor.setEnabled(false);
				((RelativeLayout) findViewById(R.id.RelativeLayout_dropdownDoctor)).setAlpha(0.5f);
			}
		}
	}
	/**
	 * Unlike the doctor list, every user from Home is offered, again after a blank entry at
	 * position 0 that keeps positions aligned with ids.
	 */
	private void AddDataOnDropDownAssignTo(){
		list_IdAssignTo = new ArrayList<String>();
		ArrayList<String> list_NameAssignTo = new ArrayList<String>();
		list_IdAssignTo.add("");
		list_NameAssignTo.add("");
		for(int i=0;i< Home.ListAllUsers_Name.size();i++){
			list_IdAssignTo.add(Home.ListAllUsers_UserId.get(i));
			list_NameAssignTo.add(Home.ListAllUsers_Name.get(i));
		}
		DropDownListAdapterName listAdapter = new DropDownListAdapterName(activity, list_NameAssignTo);
		drop_down_AssignTo.setAdapter(listAdapter); 
	}
	/**
	 * Posts Add_Scheduling_item to AddScheduling; a true AddSchedulingResult finishes with
	 * RESULT_OK, while a false result or any failure calls Teriac.logout.
	 */
	class Add_Scheduling extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}	
		private JSONArray ee;
		private JSONObject emp;
		@Override
		protected String doInBackground(String... f_url) {
		     try { 
		    	// Any exception in the request or parsing is swallowed, leaving emp null;
		    	// onPostExecute then fails on emp and falls into its logout branch.
		    	DefaultHttpClient httpclient = new ToolsHttps().httpsClient() ;
 				HttpPost httpost = new HttpPost(f_url[0]);

            	StringEntity se = new StringEntity(Add_Scheduling_item.toString()); 
     		    httpost.setEntity(se);
     		   	httpost.setHeader("Accept", "application/json");
     		   	httpost.setHeader("Content-type", "application/json");
     		   	
     		   	HttpResponse response = httpclient.execute(httpost);
     		   	HttpEntity entity = response.getEntity();
     		    // getContentLength returns -1 when the length is unknown, so only an explicit
     		    // zero-length body skips reading.
     		    if (entity.getContentLength() != 0) {
     		    	InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
     		    	
     		    	StringBuilder sb=new StringBuilder();
     		    	BufferedReader br = new BufferedReader(is);
     		  	    String read = br.readLine();

     		  	    // Lines are joined without separators before parsing, which is enough for a
     		  	    // single JSON object.
     		  	    while(read != null) {
     		  	    	sb.append(read);
     		  	    	read = br.readLine();
     		  	    }
     		    	emp = new JSONObject(sb.toString());
     		    }
			} catch (Exception e) {}
		    return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed in its own try so a dismiss failure cannot skip the
			// result handling.
			try{pDialog.dismiss();}catch(Exception e){}
			try{
				if(emp.getBoolean("AddSchedulingResult")){
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,returnIntent);
					activity.finish();
				}else{
					Teriac.logout(activity);
				}
			}catch(Exception e){
				try{pDialog.dismiss();}catch(Exception q){}
				Teriac.logout(activity);
			}
		}
	}
	/**
	 * Asks the server whether the entered name already has an appointment on the chosen date; a
	 * reply equal to the entered name triggers a confirmation, otherwise the item is added
	 * directly.
	 */
	class CheckPatientFindSchedulingDate extends AsyncTask<String, String, String>{
		@Override
		protected void onPreExecute() {
			pDialog1 = new ProgressDialog(activity);
			pDialog1.setMessage("Please wait..");
			pDialog1.setIndeterminate(true);
			pDialog1.setCancelable(false);
			pDialog1.show();
		}
		private JSONObject emp;
		private String ee;
		@Override
		protected String doInBackground(String... f_url) {
		     try { 
		    	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient() ;
    			HttpPost httpost = new HttpPost(f_url[0]); 
    			
    			// The name is sent URL-encoded, as in the save payload, while the reply is
    			// compared against the plain trimmed name.
    			JSONStringer ReceivesName = new JSONStringer()
  				 .object()
    				.key("item")
    				.object()
    					.key("Name").value(URLEncoder.encode(editText_PatientName.getText().toString().trim()))
    				.endObject()
    			.endObject();
    			
    			
    			StringEntity se = new StringEntity(ReceivesName.toString()); 
     		    httpost.setEntity(se);
     		   	httpost.setHeader("Accept", "application/json");
     		   	httpost.setHeader("Content-type", "application/json");
     		   	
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
			} catch (Exception e) {}
		    return null;
		}
		@Override
		protected void onPostExecute(String file_url) {
			try{	
				pDialog1.dismiss();
				ee = emp.getString("CheckPatientFindSchedulingDateResult");		
				// An empty reply means no match; a non-empty reply counts only if it equals the
				// trimmed name exactly.
				if(!ee.trim().equals("") && ee.equals(editText_PatientName.getText().toString().trim())){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setTitle("Teraic")
						.setIcon(R.drawable.icon_teriac)
						.setMessage("The patient had another appointment in the same day with the same doctor, Do you still want to save this one?")
						.setCancelable(false)
				        .setNegativeButton("Yes",new DialogInterface.OnClickListener() {
				        	// The Yes answer sits on the negative button and the No answer on the
				        	// positive button; Yes starts Add_Scheduling with the payload already
				        	// built by the save handler.
				        	public void onClick(DialogInterface dialog,int id) {
				        		if(Teriac.haveNetworkConnection(activity)){
									new Add_Scheduling().execute(Teriac.IP_address+"/AddScheduling/"+Teriac.Get_Token(activity));
								}else{
									Teriac.AlertDialog(activity, "No Internet connection");
								}
				        	}
				        }) 
				        .setPositiveButton("No",new DialogInterface.OnClickListener() {
				            // No leaves the form open for changes; nothing is sent.
				            public void onClick(DialogInterface dialog,int id) {
				            	pDialog1.dismiss();
				            	dialog.cancel();
				            }
				        });
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
				}else{
					// With no conflict the add request is sent immediately, with a fresh network
					// check.
					if(Teriac.haveNetworkConnection(activity)){
						new Add_Scheduling().execute(Teriac.IP_address+"/AddScheduling/"+Teriac.Get_Token(activity));
					}else{
						Teriac.AlertDialog(activity, "No Internet connection");
					}
				}
			}catch(Exception e){
				pDialog1.dismiss();
				Teriac.logout(activity);
			}
		}
	}
	/**
	 * Loads one schedule item by id and copies its fields into the form; an empty result array
	 * closes the screen with a deleted message, and any failure leads to Teriac.logout.
	 */
	class Get_Data_Scheduling_Item_Id extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			pDialog1 = new ProgressDialog(activity);
			pDialog1.setMessage("Please wait..");
			pDialog1.setIndeterminate(true);
			pDialog1.setCancelable(false);
			pDialog1.show();
		}
		private JSONObject emp;
		private JSONArray ee;
		@Override
		protected String doInBackground(String... f_url) {
		     try { 
		    	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient() ;
		    	
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				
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
			} catch (Exception e) {}
		    return null;
		}
		@Override
		protected void onPostExecute(String file_url) {	
			try{
				// Only the first element of the result array is used.
				ee = emp.getJSONArray("ViewDataSchedulingItemIdResult");
				if(ee.length() > 0){		
					JSONObject item = ee.getJSONObject(0);
					
					editText_PatientName.setText(item.getString("Name"));
					// A missing value arrives as the text "null" from getString and is shown as an
					// empty field instead.
					if(!"null".equals(item.getString("ContactPhone"))){
						editText_PatientPhone.setText(item.getString("ContactPhone"));	
					}else{
						editText_PatientPhone.setText("");
					}
					if(!"null".equals(item.getString("ContactEmail"))){
						editText_PatientEmail.setText(item.getString("ContactEmail"));
					}else{
						editText_PatientEmail.setText("");
					}
					if(!"null".equals(item.getString("Notes"))){
						editText_Notes.setText(item.getString("Notes"));	
					}else{
						editText_Notes.setText("");
					}
					
					// LabelID and StatusID are used directly as spinner positions, matching the
					// list order set in onCreate.
					drop_down_Label.setSelection(item.getInt("LabelID"));
					drop_down_Status.setSelection(item.getInt("StatusID"));
					// The room is matched by its full text, e.g. "Operations Room 2"; no match
					// leaves the current selection.
					for (int i = 0; i < listRoom.size(); i++) {
						if(listRoom.get(i).equals(item.getString("Room"))){
							drop_down_Room.setSelection(i);
							break;
						}
					}
					// Here the row's visibility depends on whether the stored item has a room,
					// replacing the choice made in onCreate.
					if(Teriac.Get_IsOperationsRoomAppointmentsManager(activity)){
				    	if(item.getString("Room").length() != 0){
				    		TableRow_Room.setVisibility(View.VISIBLE);
				    	}else{
				    		TableRow_Room.setVisibility(View.GONE);	
				    	}
				    }else{
				    	TableRow_Room.setVisibility(View.GONE);	
				    }
					
					// The stored date is split as year before the first slash, month between that
					// slash and a double slash, and day after the double slash; the month is
					// 1-based and reduced by one for Calendar.
					int yy = Integer.parseInt(item.getString("Date").substring(0, item.getString("Date").indexOf("/")).toString().trim());
					int mm = Integer.parseInt(item.getString("Date").substring(item.getString("Date").indexOf("/")+1, item.getString("Date").indexOf("//")).toString().trim());
					int dd = Integer.parseInt(item.getString("Date").substring(item.getString("Date").indexOf("//")+2).toString().trim());
					Calendar_date.set( yy , mm-1 , dd );
					Set_date.setText(SimpleDateFormat_Date.format(Calendar_date.getTime()));
					
					// Times arrive as hour:minute on a 24-hour clock: "14:05" gives hour 14 and
					// minute 5, set on the loaded date so the labels and save checks use them.
					int Strat_time_HH = Integer.parseInt(item.getString("StratTime").substring(0, item.getString("StratTime").indexOf(":")).toString().trim());
					int Strat_time_MM = Integer.parseInt(item.getString("StratTime").substring(item.getString("StratTime").indexOf(":")+1).toString().trim());
					int End_time_HH = Integer.parseInt(item.getString("EndTime").substring(0, item.getString("EndTime").indexOf(":")).toString().trim());
					int End_time_MM = Integer.parseInt(item.getString("EndTime").substring(item.getString("EndTime").indexOf(":")+1).toString().trim());
					Calendar_Strat_time.set(yy , mm-1 , dd , Strat_time_HH , Strat_time_MM);
					Set_Strat_time.setText(SimpleDateFormat_Time.format(Calendar_Strat_time.getTime()));
					Calendar_End_time.set(yy , mm-1 , dd , End_time_HH , End_time_MM);
					Set_End_time.setText(SimpleDateFormat_Time.format(Calendar_End_time.getTime()));
					
					// An empty doctor id, or one not in list_IdDoctor, falls back to the blank
					// entry at position 0.
					if(item.getString("IdDoctor").length() != 0){
						boolean found = false;
						for(int y=0;y<list_IdDoctor.size();y++){
							if(list_IdDoctor.get(y).trim().equals(item.getString("IdDoctor").trim())){
								drop_down_Doctor.setSelection(y);
								found = true;
								break;
							}
						}
						// Position 0 is the blank entry, so an unknown doctor appears as none
						// rather than keeping the role-based default.
						if(!found){
							drop_down_Doctor.setSelection(0);	
						}
					}else{
						drop_down_Doctor.setSelection(0);	
					}	
					if(item.getString("IdAssignTo").length() != 0){
						boolean found = false;
						for(int y=0;y<list_IdAssignTo.size();y++){
							if(list_IdAssignTo.get(y).trim().equals(item.getString("IdAssignTo").trim())){
								drop_down_AssignTo.setSelection(y);
								found = true;
								break;
							}
						}
						if(!found){
							drop_down_AssignTo.setSelection(0);	
						}
					}else{
						drop_down_AssignTo.setSelection(0);	
					}
					pDialog1.dismiss();
				}else{
					pDialog1.dismiss();
					// The dialog's OK button finishes with RESULT_CANCELED.
					AlertDialogCloseActivity("This appointment has been deleted");
				}
			} catch (Exception e) {
				pDialog1.dismiss();
				// Rotation is restored to the user's setting only on this failure path, before
				// logging out.
				if(Teriac.screen_rotation){
		        	//Let the user rotate the screen again
		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		        }
				Teriac.logout(activity);
			}
		}
	}
	/**
	 * Posts Edit_Scheduling_item to EditScheduling; mirrors Add_Scheduling, checking
	 * EditSchedulingResult for true and otherwise calling Teriac.logout.
	 */
	class Edit_Scheduling extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		
		private JSONObject emp;
		private JSONArray ee;
		@Override
		protected String doInBackground(String... f_url) {
		     try { 
		    	DefaultHttpClient httpclient = new ToolsHttps().httpsClient() ;
 				HttpPost httpost = new HttpPost(f_url[0]);
 					
            	// Reads the payload built in the save handler, which must run before this task
            	// starts.
            	StringEntity se = new StringEntity(Edit_Scheduling_item.toString()); 
     		    httpost.setEntity(se);
     		   	httpost.setHeader("Accept", "application/json");
     		   	httpost.setHeader("Content-type", "application/json");
     		   	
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
			} catch (Exception e) {}
		    return null;
		}
		@Override
		protected void onPostExecute(String result) {
			try{
				pDialog.dismiss();
			}catch(Exception e){}
			try{		
				// A reply without EditSchedulingResult, or a null emp after a failed request,
				// throws here and is handled by the catch below.
				if(emp.getBoolean("EditSchedulingResult")){
					Intent returnIntent = new Intent();
					setResult(RESULT_OK,returnIntent);
					activity.finish();
				}else{
					Teriac.logout(activity);
				}
			}catch(Exception e){
				try{pDialog.dismiss();}catch(Exception q){}
				Teriac.logout(activity);
			}
		}
	}
}
