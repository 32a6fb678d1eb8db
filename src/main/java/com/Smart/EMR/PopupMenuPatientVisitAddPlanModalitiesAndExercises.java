/*
 * Activity for adding or editing one planned modality or exercise entry of a patient visit, and
 * for posting that entry to the server. On creation it wires the form and builds a searchable
 * popup list. It then downloads the modality and exercise catalogue. When the download finishes,
 * CheckEditORAdd either leaves the form blank or fills it from the static arrays of
 * DataPatientVisitsPlanModalitiesAndExercises at the position given in the intent. Date pickers
 * and a notes editor run as separate activities, and their results come back through
 * onActivityResult into the date fields and the notes text. Save posts an add or an edit request
 * as JSON, and a non-empty ID in the reply refreshes the shared data and closes the screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Each listener, the popup and the three AsyncTask inner classes read and write the instance
 * fields below directly. The order in which onCreate, Pwindo and CheckEditORAdd run therefore
 * matters.
 */
public class PopupMenuPatientVisitAddPlanModalitiesAndExercises extends Activity{
	
	/**
	 * Kept as a named reference so that anonymous listeners and inner tasks can pass the activity
	 * as a Context and call finish on it.
	 */
	final Activity activity = this;
	
	/**
	 * One progress dialog is shared by the catalogue download and by the add and edit requests.
	 * Each task shows it only if it is not already showing, and dismisses it in onPostExecute.
	 */
	private ProgressDialog pDialog;
	
	//Declare variable
	private ArrayList<String> list_NameModalityAndExercise = new ArrayList<String>();
	/**
	 * Parallel to the name list: the ID at index i belongs to the name at index i. Both are
	 * replaced together when the catalogue arrives.
	 */
	private ArrayList<String> list_IdModalityAndExercise = new ArrayList<String>();
	/**
	 * What the popup ListView currently shows. It either aliases the full list or is a new
	 * filtered list built by the search box.
	 */
	private ArrayList<String> list_NameModalityAndExercise_View = new ArrayList<String>();
	/**
	 * Kept parallel to the filtered names, so a tapped row index can be turned back into an ID and
	 * then into an index of the full list.
	 */
	private ArrayList<String> list_IdModalityAndExercise_View = new ArrayList<String>();
	/**
	 * Fixed feeling labels. A label's position is the spinner index, and the label text is what
	 * gets sent and matched in edit mode.
	 */
	private ArrayList<String> list_PatientFeeling;
	
	private TextView textView_ModalityAndExercise;
	private ImageButton imageButton_ModalityAndExercise;
	private TextView ExercisePlanDate;
	private CheckBox checkBox_IsDone;
	private TextView ExerciseDoneDate;
	private Spinner drop_down_PatientFeeling;
	private TextView editText_PatientNotes;
	
	//Find menu
	private PopupWindow pwindo;
	private View layout;
	private ListView listView_NameModalityAndExercise;
		
	private EditText EditText_Search;
	private Button btn_Save;
	private Button btn_Cancel;
	
	/**
	 * Mirrors the checkbox state and is sent as the IsDone flag on save.
	 */
	boolean IsDone = false;
	/**
	 * Index into the full list_IdModalityAndExercise, not into the filtered view. A value of -1
	 * means nothing is chosen, and save refuses to run in that case.
	 */
	private int return_drop_down_ModalityAndExercise = -1;
	/**
	 * Spinner position in list_PatientFeeling. It starts at 0, which is the N/A entry added first.
	 */
	private int return_drop_down_PatientFeeling = 0;
	
	/**
	 * True when the intent asked for edit mode. It chooses the edit endpoint on save and enables
	 * the edit-mode lookup in the search filter.
	 */
	private boolean Edit = false;
	/**
	 * Index into the static arrays of DataPatientVisitsPlanModalitiesAndExercises. It stays -1 in
	 * add mode.
	 */
	private int PositionEdit = -1;
	
	/**
	 * Holds the plan date and time as last picked or loaded. The integer fields below are derived
	 * from it and are what gets sent.
	 */
	private Calendar c_PlanDate;
	private Calendar c_DoneDate;
	
	/**
	 * The year doubles as the "unset" marker: a year of 0 makes the picker default to today and
	 * sends zeros. Months here are 1-based because they are read back through SimpleDateFormat
	 * "MM".
	 */
	private int yy_PlanDate = 0;
	private int mm_PlanDate = 0;
	private int dd_PlanDate = 0;
	private int Hours_PlanDate = 0;
	private int Minutes_PlanDate = 0;
	
	/**
	 * Same layout as the plan date fields. They are filled when the checkbox is ticked or a stored
	 * done date is loaded, and all reset to 0 when it is unticked.
	 */
	private int yy_DoneDate = 0;
	private int mm_DoneDate = 0;
	private int dd_DoneDate = 0;
	private int Hours_DoneDate = 0;
	private int Minutes_DoneDate = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both window features must be requested before setContentView further down, or the
		// framework rejects them.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //hide status bar
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    Teriac.SetDialogTheme(this);
		setContentView(R.layout.popup_message_patient_visit_add_plan_modalities_and_exercises);
		
		//lock to portrait when screen rotation is disabled
		if(!Teriac.screen_rotation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}	
	
		textView_ModalityAndExercise = (TextView)findViewById(R.id.textView_ModalityAndExercise);
		imageButton_ModalityAndExercise = (ImageButton)findViewById(R.id.imageButton_ModalityAndExercise);
		ExercisePlanDate = (TextView)findViewById(R.id.ExercisePlanDate);
		checkBox_IsDone = (CheckBox)findViewById(R.id.checkBox_IsDone);
		ExerciseDoneDate = (TextView)findViewById(R.id.ExerciseDoneDate);
		drop_down_PatientFeeling = (Spinner)findViewById(R.id.drop_down_PatientFeeling);
		editText_PatientNotes = (TextView)findViewById(R.id.editText_PatientNotes);
		btn_Save = (Button)findViewById(R.id.btn_Save);
		btn_Cancel = (Button)findViewById(R.id.btn_Cancel);
		
		//Permissions
		if(Teriac.Get_IsAdmin(activity) || Teriac.Get_PermissionsPatientsVisits(activity)==7 || Teriac.Get_PermissionsPatientsVisits(activity)==8){
			btn_Save.setVisibility(View.VISIBLE);
		}else{
			btn_Save.setVisibility(View.GONE);
		}
		
		// Must run before CheckEditORAdd, which searches list_PatientFeeling to restore the stored
		// feeling.
		AddDataOnDropDownPatientFeeling();
		
		// Both calendars start at the current time. The done-date picker uses c_DoneDate as its
		// default when no done date is set.
		c_PlanDate = Calendar.getInstance();
		c_DoneDate = Calendar.getInstance();
				
		// Reopens the full catalogue in the popup. Setting the search text to the current
		// selection then runs the TextWatcher, which narrows the list to names starting with that
		// text. An empty selection leaves the full list showing.
		textView_ModalityAndExercise.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameModalityAndExercise_View = list_NameModalityAndExercise;
				list_IdModalityAndExercise_View = list_IdModalityAndExercise;
				listView_NameModalityAndExercise.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity,list_NameModalityAndExercise_View));
				pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
				EditText_Search.setText(textView_ModalityAndExercise.getText().toString().trim());
			}
		});
		
		// Same action as tapping the text itself, so the icon and the label open the identical
		// popup.
		imageButton_ModalityAndExercise.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameModalityAndExercise_View = list_NameModalityAndExercise;
				list_IdModalityAndExercise_View = list_IdModalityAndExercise;
				listView_NameModalityAndExercise.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity,list_NameModalityAndExercise_View));
				pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
				EditText_Search.setText(textView_ModalityAndExercise.getText().toString().trim());
			}
		});
		
		// Listener on plan date
		ExercisePlanDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				
				// Extras use the keys "yyy", "MM", "dd", "Hours" and "Minutes", with a 1-based
				// month. The picker's reply returns through onActivityResult with request code 2.
				Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
				if(yy_PlanDate!=0){
					a.putExtra("yyy", yy_PlanDate);
					a.putExtra("MM", mm_PlanDate);
					a.putExtra("dd", dd_PlanDate);
					a.putExtra("Hours", Hours_PlanDate);
					a.putExtra("Minutes", Minutes_PlanDate);
				}else{
					c_PlanDate = Calendar.getInstance();
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PlanDate.getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_PlanDate.getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_PlanDate.getTime())));
					a.putExtra("Hours", 0);
					a.putExtra("Minutes", 0);
				}
				startActivityForResult(a, 2);
			}
		});
		
		// Ticking stamps the current moment as the done date. Unticking zeroes all done fields, so
		// a save then sends a done date of 0/0/0.
		checkBox_IsDone.setOnCheckedChangeListener(new OnCheckedChangeListener() { 
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Calling setChecked from code also fires this listener. CheckEditORAdd relies on
				// this order: it ticks first and then overwrites the stamped date with the stored
				// one.
				IsDone = arg1;
				if (IsDone){
					c_DoneDate = Calendar.getInstance();
					yy_DoneDate = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_DoneDate.getTime()));
					mm_DoneDate = Integer.parseInt(new SimpleDateFormat("MM").format(c_DoneDate.getTime()));
					dd_DoneDate = Integer.parseInt(new SimpleDateFormat("dd").format(c_DoneDate.getTime()));
					Hours_DoneDate = Integer.parseInt(new SimpleDateFormat("HH").format(c_DoneDate.getTime()));
					Minutes_DoneDate = Integer.parseInt(new SimpleDateFormat("mm").format(c_DoneDate.getTime()));
					
					//Fill edit TextField
					ExerciseDoneDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c_DoneDate.getTime()));					
				}else{					
					yy_DoneDate = 0;
					mm_DoneDate = 0;
					dd_DoneDate = 0;
					Hours_DoneDate = 0;
					Minutes_DoneDate = 0;
					
					ExerciseDoneDate.setText("");
				}
				
		    }
		});
		
		// Listener on done date
		ExerciseDoneDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {				
				// Request code 3 routes the result to the done-date branch of onActivityResult.
				Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
				if(yy_DoneDate!=0){
					a.putExtra("yyy", yy_DoneDate);
					a.putExtra("MM", mm_DoneDate);
					a.putExtra("dd", dd_DoneDate);
					a.putExtra("Hours", Hours_DoneDate);
					a.putExtra("Minutes", Minutes_DoneDate);
				}else{
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_DoneDate.getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_DoneDate.getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_DoneDate.getTime())));
					a.putExtra("Hours", Integer.parseInt(new SimpleDateFormat("HH").format(c_DoneDate.getTime())));
					a.putExtra("Minutes", Integer.parseInt(new SimpleDateFormat("mm").format(c_DoneDate.getTime())));
				}
				startActivityForResult(a, 3);
			}
		});
		
		//Drop down Patient Feeling
		drop_down_PatientFeeling.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view, 
					int position, long id) {		
				// Only the position is kept. The label sent to the server is looked up from
				// list_PatientFeeling at save time.
				return_drop_down_PatientFeeling=position;
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//Patient Notes
		editText_PatientNotes.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {			
				// The notes are edited in a separate activity. The edited text comes back with
				// request code 1 under the "Text" extra.
				Intent a = new Intent(activity,Popup_EditText.class);
				a.putExtra("Text", editText_PatientNotes.getText().toString());
				a.putExtra("Edit", true);
				startActivityForResult(a, 1);
			}
		});
		
		// save 
		btn_Save.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// The only field checked before sending. Dates may go out as zeros and the feeling
				// defaults to N/A.
				if(return_drop_down_ModalityAndExercise == -1){
					Teriac.AlertDialog(activity,"Modality and Exercise is required.");
				}else{
				
					// The network check runs before any task is created, so no progress dialog
					// appears when offline.
					if(Teriac.haveNetworkConnection(activity)){					
									
						// Both endpoints take the session token as the last path segment after
						// Teriac.IP_address.
						if(!Edit){
							new AddPVPlanModalitiesAndExercises().execute(Teriac.IP_address+"/AddPVPlanModalitiesAndExercises/"+Teriac.Get_Token(activity));
						}else{
							new EditPVPlanModalitiesAndExercises().execute(Teriac.IP_address+"/EditPVPlanModalitiesAndExercises/"+Teriac.Get_Token(activity));
						}
					}else{
						Teriac.AlertDialog(activity, "No Internet connection");
					}
				}
			}
		});
		
		// cancel 
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// The dialog cannot be cancelled by the user, so it closes only through the dismiss calls
		// in each task's onPostExecute.
		pDialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		
		// Must run before the catalogue fetch and before any popup click, because those paths use
		// pwindo, layout, the ListView and EditText_Search created there.
		Pwindo();
				
		// On a fresh instance both lists are still the empty ones from the field declarations. In
		// that case the catalogue is fetched and CheckEditORAdd runs from the task's onPostExecute
		// instead of here.
		if(list_IdModalityAndExercise.size()!=0 && list_NameModalityAndExercise.size()!=0){
			CheckEditORAdd();
		}else{
			if(Teriac.haveNetworkConnection(activity)){
				//return data
				new ViewDataNameModalityAndExercise().execute(Teriac.IP_address+"/ViewDataNameModalityAndExercise/"+Teriac.Get_Token(activity));
			}else{
				Teriac.AlertDialog(activity, "No Internet connection");
			}
		}
		
	}
	//menu
	public void Pwindo() {
		LayoutInflater inflater = (LayoutInflater)activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.popup_message_find_name, null);
		// The final true makes the popup focusable, so the search EditText can receive keyboard
		// input.
		pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		//ViewList
    	listView_NameModalityAndExercise = (ListView)layout.findViewById(R.id.list_view);
		//Listener on pass data
		listView_NameModalityAndExercise.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3){
				// The tapped row indexes the filtered view, so its ID is mapped back to the full
				// list. For example, with full IDs ["4","7","9"] and a filter showing only ID "7",
				// row 0 gives ID "7", whose index in the full list is 1. If an ID appears twice,
				// indexOf returns the first.
				return_drop_down_ModalityAndExercise = list_IdModalityAndExercise.indexOf(list_IdModalityAndExercise_View.get(arg2));
				textView_ModalityAndExercise.setText(list_NameModalityAndExercise_View.get(arg2));
							
				pwindo.dismiss();
			}
		});
		//Search
		EditText_Search = (EditText)layout.findViewById(R.id.EditText_Search);
		EditText_Search.addTextChangedListener(new TextWatcher() {
			// Filtering starts again from the full list on each change. An entry is kept when its
			// trimmed name, in upper case, starts with the trimmed search text in upper case. For
			// example, "ul" keeps "Ultrasound" but not "Pulse". Blank search text leaves the
			// current view unchanged.
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try{
					if(!EditText_Search.getText().toString().trim().equals("")){
						
						// New lists are created so the full lists, which the view lists may alias,
						// are never changed by filtering.
						list_NameModalityAndExercise_View = new ArrayList<String>();
						list_IdModalityAndExercise_View = new ArrayList<String>();
						
						for (int i = 0; i < list_NameModalityAndExercise.size(); i++) {
							if (list_NameModalityAndExercise.get(i).trim().toUpperCase().indexOf(EditText_Search.getText().toString().trim().toUpperCase()) == 0) {
								list_NameModalityAndExercise_View.add(list_NameModalityAndExercise.get(i));
								list_IdModalityAndExercise_View.add(list_IdModalityAndExercise.get(i));
							}
						}
						
						listView_NameModalityAndExercise.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity,list_NameModalityAndExercise_View));
						
						//in edit mode with no selection yet, look up the edited entry in the filtered list
						if(return_drop_down_ModalityAndExercise==-1&&Edit){
							for (int i = 0; i < list_IdModalityAndExercise_View.size(); i++) {
								if(list_IdModalityAndExercise_View.get(i).equals(DataPatientVisitsPlanModalitiesAndExercises.ModalityAndExercise[PositionEdit])){
									return_drop_down_ModalityAndExercise=list_IdModalityAndExercise.indexOf(list_IdModalityAndExercise_View.get(i));						
									break;
								}
							}			
						}
					}
				}catch (Exception e) {
				}
			}
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
		ImageButton btn_clear_search_text = (ImageButton)layout.findViewById(R.id.btn_clear_search_text);
		// Points the view lists back at the full lists and clears the search box. The filter then
		// sees blank text and leaves the full list in place.
		btn_clear_search_text.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				list_NameModalityAndExercise_View = list_NameModalityAndExercise;
				list_IdModalityAndExercise_View = list_IdModalityAndExercise;
				listView_NameModalityAndExercise.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity,list_NameModalityAndExercise_View));					
				EditText_Search.setText("");
			}
		});
		// This local button belongs to the popup layout and only closes the popup. It is separate
		// from the activity's btn_Cancel field.
		Button btn_Cancel = (Button)layout.findViewById(R.id.btn_Cancel);
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				pwindo.dismiss();
			}
		});
	}
	
	/**
	 * Runs only after the catalogue lists are filled. The intent must carry extras, because
	 * getBoolean is called on them directly. In add mode it changes nothing. In edit mode it
	 * copies the stored entry at the given position into the form and into the date, feeling and
	 * selection fields.
	 */
	public void CheckEditORAdd(){
		
		Edit = this.getIntent().getExtras().getBoolean("Edit");	
		
		if(Edit){
			
			PositionEdit = this.getIntent().getExtras().getInt("Position");
			
			textView_ModalityAndExercise.setText(DataPatientVisitsPlanModalitiesAndExercises.ModalityAndExercise[PositionEdit]);
			// The checkbox listener fires here when the state changes and stamps the current time
			// as the done date. The stored done date further down replaces it only when its year,
			// month and day are all non-zero.
			checkBox_IsDone.setChecked(DataPatientVisitsPlanModalitiesAndExercises.IsDone[PositionEdit]);
			editText_PatientNotes.setText(DataPatientVisitsPlanModalitiesAndExercises.PatientNotes[PositionEdit]);
			
			// Aliases the full lists so the ID search below can use the same loop shape as the
			// filtered case. The index found is therefore an index of the full list.
			list_NameModalityAndExercise_View = list_NameModalityAndExercise;
			list_IdModalityAndExercise_View = list_IdModalityAndExercise;
			
			//Get Modality and Exercise position
			for (int i = 0; i < list_IdModalityAndExercise_View.size(); i++) {
				if(list_IdModalityAndExercise_View.get(i).equals(DataPatientVisitsPlanModalitiesAndExercises.ModalityAndExerciseID[PositionEdit])){
					return_drop_down_ModalityAndExercise=i;						
					break;
				}
			}
					
			
			//Get Drop down
			for (int i = 0; i < list_PatientFeeling.size(); i++) {
				if(list_PatientFeeling.get(i).equals(DataPatientVisitsPlanModalitiesAndExercises.PatientFeeling[PositionEdit])){
					// setSelection also triggers onItemSelected later. The field is still set
					// directly so that it is correct before that callback runs.
					drop_down_PatientFeeling.setSelection(i);
					return_drop_down_PatientFeeling=i;						
					break;
				}
			}
			
			// A zero year, month or day is treated as "no plan date", and the field stays empty
			// with yy_PlanDate at 0.
			if(DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Year[PositionEdit]!=0 && DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Month[PositionEdit]!=0 &&DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Day[PositionEdit]!=0){
								
				// Stored months are 1-based and Calendar months are 0-based, hence the -1. For
				// example, a stored month of 3 becomes Calendar month 2, is formatted as "03" and
				// is kept as mm_PlanDate 3.
				c_PlanDate.set(DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Year[PositionEdit], DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Month[PositionEdit]-1, DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Day[PositionEdit], DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Hour[PositionEdit], DataPatientVisitsPlanModalitiesAndExercises.ExercisePlanDate_Minute[PositionEdit], 0);
				yy_PlanDate = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PlanDate.getTime()));
				mm_PlanDate = Integer.parseInt(new SimpleDateFormat("MM").format(c_PlanDate.getTime()));
				dd_PlanDate = Integer.parseInt(new SimpleDateFormat("dd").format(c_PlanDate.getTime()));
				Hours_PlanDate = Integer.parseInt(new SimpleDateFormat("HH").format(c_PlanDate.getTime()));
				Minutes_PlanDate = Integer.parseInt(new SimpleDateFormat("mm").format(c_PlanDate.getTime()));
				
				//Fill edit TextField
				ExercisePlanDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c_PlanDate.getTime()));
			}
			
			if(DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Year[PositionEdit]!=0 && DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Month[PositionEdit]!=0 &&DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Day[PositionEdit]!=0){
								
				c_DoneDate.set(DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Year[PositionEdit], DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Month[PositionEdit]-1, DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Day[PositionEdit], DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Hour[PositionEdit], DataPatientVisitsPlanModalitiesAndExercises.ExerciseDoneDate_Minute[PositionEdit], 0);
				yy_DoneDate = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_DoneDate.getTime()));
				mm_DoneDate = Integer.parseInt(new SimpleDateFormat("MM").format(c_DoneDate.getTime()));
				dd_DoneDate = Integer.parseInt(new SimpleDateFormat("dd").format(c_DoneDate.getTime()));
				Hours_DoneDate = Integer.parseInt(new SimpleDateFormat("HH").format(c_DoneDate.getTime()));
				Minutes_DoneDate = Integer.parseInt(new SimpleDateFormat("mm").format(c_DoneDate.getTime()));
				
				//Fill edit TextField
				ExerciseDoneDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c_DoneDate.getTime()));
			}
			
			//Permissions to edit
			if(ViewDataPatientVisits.IsEditable){
				btn_Save.setVisibility(View.VISIBLE);
			}else{
				btn_Save.setVisibility(View.INVISIBLE);
			}
						
		}
	}
			
	//Add Plan Modalities And Exercises
   	class AddPVPlanModalitiesAndExercises extends AsyncTask<String, String, String> {
   		JSONObject emp;
   		JSONArray ee;
   		protected void onPreExecute() {
   			// A dialog that is already showing is left alone, so overlapping tasks do not show it
   			// twice.
   			if (!pDialog.isShowing()){
   				
   				//lock the current orientation while the dialog is shown
   				if(Teriac.screen_rotation){
	   				if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
	   		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	   		        }else{
	   		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	   		        }
	   	    	}
   				
   				pDialog.show();
   			}
        }
   		/**
   		 * Runs off the UI thread and reads the form fields directly. Any failure is caught and
   		 * ignored, which leaves emp null, and onPostExecute then takes its catch path.
   		 */
   		protected String doInBackground(String... f_url) {
   			try {
   				DefaultHttpClient httpclient=new ToolsHttps().httpsClient();
   				HttpPost httpost = new HttpPost(f_url[0]);
   				// The body is {"item":{...}} with the visit ID, the chosen catalogue ID and the
   				// date fields as integers. The feeling label and trimmed notes are URL-encoded
   				// before being put in the JSON, so a space becomes '+'.
   				JSONStringer AddPVPlanModalitiesAndExercises_item = new JSONStringer().object().key("item").object().key("PatientVisitID").value(DataPatientVisitsPlanModalitiesAndExercises.PatientVisitID).key("ModalityAndExerciseID").value(list_IdModalityAndExercise.get(return_drop_down_ModalityAndExercise))
   						.key("ExercisePlanDate_Year").value(yy_PlanDate)
   						.key("ExercisePlanDate_Month").value(mm_PlanDate)
   						.key("ExercisePlanDate_Day").value(dd_PlanDate)
   						.key("ExercisePlanDate_Hour").value(Hours_PlanDate)
   						.key("ExercisePlanDate_Minute").value(Minutes_PlanDate)
   						.key("IsDone").value(IsDone)
   						.key("ExerciseDoneDate_Year").value(yy_DoneDate)
   						.key("ExerciseDoneDate_Month").value(mm_DoneDate)
   						.key("ExerciseDoneDate_Day").value(dd_DoneDate)
   						.key("ExerciseDoneDate_Hour").value(Hours_DoneDate)
   						.key("ExerciseDoneDate_Minute").value(Minutes_DoneDate)
   						.key("PatientFeeling").value(URLEncoder.encode(list_PatientFeeling.get(return_drop_down_PatientFeeling)))
   						.key("PatientNotes").value(URLEncoder.encode(editText_PatientNotes.getText().toString().trim())).key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();
   				StringEntity se = new StringEntity(AddPVPlanModalitiesAndExercises_item.toString());
   				httpost.setEntity(se);
   				httpost.setHeader("Accept", "application/json");
   				httpost.setHeader("Content-type", "application/json");
   				HttpResponse response = httpclient.execute(httpost);
   				HttpEntity entity = response.getEntity();
   				// getContentLength is -1 when the length is unknown, so only an explicit
   				// zero-length body skips parsing. Lines are joined without separators before being
   				// parsed as one JSON object.
   				if (entity.getContentLength() != 0) {
   					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
   					StringBuilder sb = new StringBuilder();
   					String line = null;
   					BufferedReader br=new BufferedReader(is);
   					while ((line = br.readLine()) != null) {
   						 sb.append(line);
   					}
   					emp = new JSONObject(sb.toString());		   								
   				}
   			} catch (Exception e) {
   			}
   			return null;
       }
   		protected void onPostExecute(String result) {		    
   			try {
   				 // The string "null" in the result leads to Teriac.logout, and an empty string
   				 // shows an error alert. Any other value counts as the new record's ID.
   				 String PVPlanModalitiesAndExercisesID = emp.getString("AddPVPlanModalitiesAndExercisesResult");	 
   				 if(PVPlanModalitiesAndExercisesID.equals("null")){
   					Teriac.logout(activity); 
   				 }
   				 else if(PVPlanModalitiesAndExercisesID.equals("")){  					 
		  				Teriac.AlertDialog(activity,"An error occured during the Add Plan Modalities and Exercises process, please contact support.");
   				 }else{ 					   					 					
   	  				// The shared list is refreshed before finishing, so the caller sees the new
   	  				// entry when it resumes.
   	  				DataPatientVisitsPlanModalitiesAndExercises.RefreshData();
   	  				activity.finish();
   	  			}	
			} catch (Exception e) {
				// A missing reply or a malformed one, for example emp still null, ends up here.
				// The dialog is dismissed before the logout call so it does not stay on screen.
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}
				Teriac.logout(activity);
				return;
			}
   			// Dismissal is wrapped because the dialog's window may already be gone once finish has
   			// run on the success path.
   			try {
   				pDialog.dismiss();
			} catch (Exception e) {
				
			}
       }
   	}  
   	
   	//Edit Plan Modalities And Exercises
   	class EditPVPlanModalitiesAndExercises extends AsyncTask<String, String, String> {
   		JSONObject emp;
   		JSONArray ee;
   		protected void onPreExecute() {
   			if (!pDialog.isShowing()){
   				
   				//lock the current orientation while the dialog is shown
   				if(Teriac.screen_rotation){
	   				if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
	   		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	   		        }else{
	   		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	   		        }
	   	    	}
   				
   				pDialog.show();
   			}
        }
   		/**
   		 * Identical to the add request apart from the extra PVPlanModalitiesAndExercisesID key
   		 * that tells the server which record to update.
   		 */
   		protected String doInBackground(String... f_url) {
   			try {
   				DefaultHttpClient httpclient=new ToolsHttps().httpsClient();
   				HttpPost httpost = new HttpPost(f_url[0]);
   				JSONStringer EditPVPlanModalitiesAndExercises_item = new JSONStringer().object().key("item").object().key("PVPlanModalitiesAndExercisesID").value(DataPatientVisitsPlanModalitiesAndExercises.PVPlanModalitiesAndExercisesID[PositionEdit])
   						.key("PatientVisitID").value(DataPatientVisitsPlanModalitiesAndExercises.PatientVisitID).key("ModalityAndExerciseID").value(list_IdModalityAndExercise.get(return_drop_down_ModalityAndExercise))
   						.key("ExercisePlanDate_Year").value(yy_PlanDate)
   						.key("ExercisePlanDate_Month").value(mm_PlanDate)
   						.key("ExercisePlanDate_Day").value(dd_PlanDate)
   						.key("ExercisePlanDate_Hour").value(Hours_PlanDate)
   						.key("ExercisePlanDate_Minute").value(Minutes_PlanDate)
   						.key("IsDone").value(IsDone)
   						.key("ExerciseDoneDate_Year").value(yy_DoneDate)
   						.key("ExerciseDoneDate_Month").value(mm_DoneDate)
   						.key("ExerciseDoneDate_Day").value(dd_DoneDate)
   						.key("ExerciseDoneDate_Hour").value(Hours_DoneDate)
   						.key("ExerciseDoneDate_Minute").value(Minutes_DoneDate)
   						.key("PatientFeeling").value(URLEncoder.encode(list_PatientFeeling.get(return_drop_down_PatientFeeling)))
   						.key("PatientNotes").value(URLEncoder.encode(editText_PatientNotes.getText().toString().trim())).key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();
   				StringEntity se = new StringEntity(EditPVPlanModalitiesAndExercises_item.toString());
   				httpost.setEntity(se);
   				httpost.setHeader("Accept", "application/json");
   				httpost.setHeader("Content-type", "application/json");
   				HttpResponse response = httpclient.execute(httpost);
   				HttpEntity entity = response.getEntity();
   				if (entity.getContentLength() != 0) {
   					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
   					StringBuilder sb = new StringBuilder();
   					String line = null;
   					BufferedReader br=new BufferedReader(is);
   					while ((line = br.readLine()) != null) {
   						 sb.append(line);
   					}
   					emp = new JSONObject(sb.toString());		   								
   				}
   			} catch (Exception e) {
   			}
   			return null;
       }
   		protected void onPostExecute(String result) {		    
   			try {
   				 // Reads EditPVPlanModalitiesAndExercisesResult and applies the same three-way
   				 // rule as the add task: "null", empty, or success.
   				 String PVPlanModalitiesAndExercisesID = emp.getString("EditPVPlanModalitiesAndExercisesResult");	 
   				 if(PVPlanModalitiesAndExercisesID.equals("null")){
   					Teriac.logout(activity);  
   				 }
   				 else if(PVPlanModalitiesAndExercisesID.equals("")){  					 
 		  				Teriac.AlertDialog(activity,"An error occured during the Edit Plan Modalities and Exercises process, please contact support.");
   				 }else{ 					
   	  				DataPatientVisitsPlanModalitiesAndExercises.RefreshData();
   	  				activity.finish();
   	  			}	
			}catch (Exception e) {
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

   	//Return data
   	class ViewDataNameModalityAndExercise extends AsyncTask<String, String, String> {
   		JSONObject emp;
   		JSONArray ee;
   		protected void onPreExecute() {   			
   			if (!pDialog.isShowing()){
   				
   				//lock the current orientation while the dialog is shown
   				if(Teriac.screen_rotation){
	   				if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
	   		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	   		        }else{
	   		        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	   		        }
	   	    	}
   				
   				pDialog.show();
   			}
        }
   		protected String doInBackground(String... f_url) {   			
   			try {
   				DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
   				// The session token is already in the URL path, so no body or headers are added to
   				// the GET.
   				HttpGet httpget = new HttpGet(f_url[0]);
   				HttpResponse response = httpsclient.execute(httpget);
   				HttpEntity entity = response.getEntity();
   				if (entity.getContentLength() != 0) {
   					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
   					StringBuilder sb = new StringBuilder();
   					String line = null;
   					BufferedReader br=new BufferedReader(is);
   					while ((line = br.readLine()) != null) {
   						 sb.append(line);
   					}
   					emp = new JSONObject(sb.toString());		   								
   				}
   			} catch (Exception e) {
   			}
   			return null;
		}
   		protected void onPostExecute(String file_url) {
   			try {
   				//List of modalities and exercises
   				ee = emp.getJSONArray("ViewDataNameModalityAndExerciseResult");
   				JSONObject e;
   				// New lists replace the fields instead of being cleared. Any view list that
   				// aliased the old lists keeps pointing at them until the popup is reopened.
   				list_IdModalityAndExercise = new ArrayList<String>();
   				list_NameModalityAndExercise = new ArrayList<String>();
   				if (ee.length() > 0) {   			
   					for (int i = 0; i < ee.length(); i++) {
   						e = ee.getJSONObject(i);   					
   						list_IdModalityAndExercise.add(e.getString("ID"));
   		   				list_NameModalityAndExercise.add(e.getString("Name"));
   		   			}
   				}  					
  				// Called only after both lists are complete, so the edit-mode ID lookup can find
  				// the stored entry.
  				CheckEditORAdd();		  			
			}catch (Exception e) {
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
   	
   	//Results of notes and date pickers
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Patient Notes
    	if (requestCode == 1) {
			try {
				String Notes = data.getStringExtra("Text");
				editText_PatientNotes.setText(Notes);
			} catch (Exception e) {
			}
    	}  
    	// Plan date
    	if (requestCode == 2) {
			try {	
				
				// A "t" value of 1 carries a picked date to validate. A value of 2 makes this code
				// open the picker again with the current values. Any other value is ignored.
				if(data.getExtras().getInt("t")==1){
					//Check if date is valid
    				Calendar c1 = Calendar.getInstance();
    				// The "MM" extra is passed to Calendar.set as is, and the calendar keeps the
    				// current time of day until the hour and minute are set below.
    				c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
    				Calendar C_DateOfBirth = Calendar.getInstance();
    				// The date of birth is taken from View_data with a 1-based month, so it is
    				// shifted by -1 for Calendar.
    				C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
    				
    				// Calendar.compareTo returns 1 only when the birth date is after the picked
    				// date. Any pick on or after the birth date is therefore accepted.
    				if(C_DateOfBirth.compareTo(c1)!=1){
    					
						// The new calendar replaces c_PlanDate, and the integer fields are
						// re-derived from it so the display and the request stay in step.
						c_PlanDate = c1;	
						c_PlanDate.set(Calendar.HOUR_OF_DAY, data.getExtras().getInt("Hours"));
						c_PlanDate.set(Calendar.MINUTE, data.getExtras().getInt("Minutes"));
						
						yy_PlanDate = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PlanDate.getTime()));
						mm_PlanDate = Integer.parseInt(new SimpleDateFormat("MM").format(c_PlanDate.getTime()));
						dd_PlanDate = Integer.parseInt(new SimpleDateFormat("dd").format(c_PlanDate.getTime()));
						Hours_PlanDate = Integer.parseInt(new SimpleDateFormat("HH").format(c_PlanDate.getTime()));
						Minutes_PlanDate = Integer.parseInt(new SimpleDateFormat("mm").format(c_PlanDate.getTime()));
						
						//Fill edit TextField
						ExercisePlanDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c_PlanDate.getTime()));
										
					}else{
						// A rejected date leaves the earlier plan date untouched. Pressing OK
						// reopens the picker on that earlier value, or on today at 00:00 when none
						// is set.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
	   					alertDialogBuilder.setTitle(getString(R.string.app_name));
	   					alertDialogBuilder.setIcon( R.drawable.icon_teriac);
	        			alertDialogBuilder.setMessage("Date invalid.");
	        			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog,int id) {
	        					dialog.cancel();
	        					
	        					Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
	        					if(yy_PlanDate!=0){
	        						a.putExtra("yyy", yy_PlanDate);
	        						a.putExtra("MM", mm_PlanDate);
	        						a.putExtra("dd", dd_PlanDate);
	        						a.putExtra("Hours", Hours_PlanDate);
	        						a.putExtra("Minutes", Minutes_PlanDate);
	        					}else{
	        						c_PlanDate = Calendar.getInstance();
	        						a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PlanDate.getTime())));
	        						a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_PlanDate.getTime())));
	        						a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_PlanDate.getTime())));
	        						a.putExtra("Hours", 0);
	        						a.putExtra("Minutes", 0);
	        					}
	        				
	        					startActivityForResult(a, 2);
	        				}
	        			});
	        			AlertDialog alertDialog = alertDialogBuilder.create();
	        			alertDialog.show();
	        			TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);      	
	        	        messageText.setTextSize(3, (float) 9.00);
					}
					
				}else if(data.getExtras().getInt("t")==2){
					Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
					if(yy_PlanDate!=0){
						a.putExtra("yyy", yy_PlanDate);
						a.putExtra("MM", mm_PlanDate);
						a.putExtra("dd", dd_PlanDate);
						a.putExtra("Hours", Hours_PlanDate);
						a.putExtra("Minutes", Minutes_PlanDate);
					}else{
						c_PlanDate = Calendar.getInstance();
						a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PlanDate.getTime())));
						a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_PlanDate.getTime())));
						a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_PlanDate.getTime())));
						a.putExtra("Hours", 0);
						a.putExtra("Minutes", 0);
					}
				
					startActivityForResult(a, 2);
				}
			} catch (Exception e) {
			}
    	} 
    	// Done date
    	if (requestCode == 3) {
			try {	
				
				// Same validation as the plan date, against the same date of birth. It updates
				// only the done-date fields and does not change the checkbox.
				if(data.getExtras().getInt("t")==1){
					//Check if date is valid
    				Calendar c1 = Calendar.getInstance();
    				c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
    				Calendar C_DateOfBirth = Calendar.getInstance();
    				C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
    				
    				// Accepted when the done date is on or after the date of birth, using the same
    				// compareTo rule as the plan date.
    				if(C_DateOfBirth.compareTo(c1)!=1){
    					
						// The integer done-date fields are what the requests send, so they are
						// re-derived right after c_DoneDate is replaced.
						c_DoneDate = c1;	
						c_DoneDate.set(Calendar.HOUR_OF_DAY, data.getExtras().getInt("Hours"));
						c_DoneDate.set(Calendar.MINUTE, data.getExtras().getInt("Minutes"));
						
						yy_DoneDate = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_DoneDate.getTime()));
						mm_DoneDate = Integer.parseInt(new SimpleDateFormat("MM").format(c_DoneDate.getTime()));
						dd_DoneDate = Integer.parseInt(new SimpleDateFormat("dd").format(c_DoneDate.getTime()));
						Hours_DoneDate = Integer.parseInt(new SimpleDateFormat("HH").format(c_DoneDate.getTime()));
						Minutes_DoneDate = Integer.parseInt(new SimpleDateFormat("mm").format(c_DoneDate.getTime()));
						
						//Fill edit TextField
						ExerciseDoneDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c_DoneDate.getTime()));
										
					}else{
						// On rejection the earlier done date is kept. OK reopens the picker on it,
						// or on the current moment when none is set.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
	   					alertDialogBuilder.setTitle(getString(R.string.app_name));
	   					alertDialogBuilder.setIcon( R.drawable.icon_teriac);
	        			alertDialogBuilder.setMessage("Date invalid.");
	        			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	        				public void onClick(DialogInterface dialog,int id) {
	        					dialog.cancel();
	        					
	        					Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
	        					if(yy_DoneDate!=0){
	        						a.putExtra("yyy", yy_DoneDate);
	        						a.putExtra("MM", mm_DoneDate);
	        						a.putExtra("dd", dd_DoneDate);
	        						a.putExtra("Hours", Hours_DoneDate);
	        						a.putExtra("Minutes", Minutes_DoneDate);
	        					}else{
	        						c_DoneDate = Calendar.getInstance();
	        						a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_DoneDate.getTime())));
	        						a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_DoneDate.getTime())));
	        						a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_DoneDate.getTime())));
	        						a.putExtra("Hours", Integer.parseInt(new SimpleDateFormat("HH").format(c_DoneDate.getTime())));
	        						a.putExtra("Minutes", Integer.parseInt(new SimpleDateFormat("mm").format(c_DoneDate.getTime())));
	        					}
	        				
	        					startActivityForResult(a, 3);
	        				}
	        			});
	        			AlertDialog alertDialog = alertDialogBuilder.create();
	        			alertDialog.show();
	        			TextView messageText = (TextView)alertDialog.findViewById(android.R.id.message);      	
	        	        messageText.setTextSize(3, (float) 9.00);
					}
					
				}else if(data.getExtras().getInt("t")==2){
					Intent a = new Intent(getBaseContext(), Popup_DateAndTime.class);
					if(yy_DoneDate!=0){
						a.putExtra("yyy", yy_DoneDate);
						a.putExtra("MM", mm_DoneDate);
						a.putExtra("dd", dd_DoneDate);
						a.putExtra("Hours", Hours_DoneDate);
						a.putExtra("Minutes", Minutes_DoneDate);
					}else{
						c_DoneDate = Calendar.getInstance();
						a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_DoneDate.getTime())));
						a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_DoneDate.getTime())));
						a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_DoneDate.getTime())));
						a.putExtra("Hours", Integer.parseInt(new SimpleDateFormat("HH").format(c_DoneDate.getTime())));
						a.putExtra("Minutes", Integer.parseInt(new SimpleDateFormat("mm").format(c_DoneDate.getTime())));
					}
				
					startActivityForResult(a, 3);
				}
			} catch (Exception e) {
			}
    	}     	
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if(pwindo.isShowing()){
    			pwindo.dismiss();
    			return false;
    		}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	//Drop down Patient Feeling
	private void AddDataOnDropDownPatientFeeling() {
		list_PatientFeeling = new ArrayList<String>();
		
		// N/A must stay first, because index 0 is both the field's starting value and the fallback
		// when a stored label is not found.
		list_PatientFeeling.add("N/A"); 
		list_PatientFeeling.add("Worse");
		list_PatientFeeling.add("Same");
		list_PatientFeeling.add("Better");
		list_PatientFeeling.add("Not sure");
		
		drop_down_PatientFeeling.setAdapter(new DropDownListAdapter(activity,list_PatientFeeling));
	}
}
