/*
 * Adds a new patient visit or edits an existing one. The screen collects the visit date, doctor,
 * visit type, hospital case and chief complaint, and when adding it also collects medications,
 * assessments and ICD10 assessments held in static JSON arrays. On start it fetches the doctor
 * list and then the hospital list in background tasks, and it fills the form for edit mode only
 * after the doctor IDs have arrived. Saving runs a chain of tasks: one creates the visit, then
 * each pending item is posted one request at a time with the returned visit ID, and the last step
 * returns that ID to the caller and finishes.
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
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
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
 * Activity holding the form state in instance fields, and the pending item lists and their list
 * views in static fields. The inner AsyncTask classes read that state directly, so the fields must
 * be filled before a task starts.
 */
public class QuickAddVisit extends FragmentActivity{
	/**
	 * Set from the add-visit response and null until a visit has been created. A later Save checks
	 * it, so that unsent medications are posted against the visit that already exists instead of
	 * creating a second one.
	 */
	private String PatientVisitID;
	/**
	 * Pending items for the new visit, one JSONObject per entry; the refresh and upload methods
	 * read fixed keys from each object. They are public static so they can be reached without an
	 * instance, which is why onCreate resets them for every new screen.
	 */
	public static JSONArray Json_Medications = new JSONArray();
	public static JSONArray Json_Assessment = new JSONArray();
	public static JSONArray Json_AssessmentICD10 = new JSONArray();
	
	/**
	 * Spinner positions recorded by the selection listeners; the request bodies use them as
	 * indexes into list_IdDoctor and list_VisitTypeID.
	 */
	private int return_drop_down_VisitDoctor = 0;
	private int return_drop_down_VisitType = 0;
	/**
	 * Mirrors the hospital-case checkbox; CheckEditORAdd also sets it directly, because the
	 * listener does not fire when the box already holds the stored value.
	 */
	private boolean return_checkBox_IsHospitalCase = false;
	
	/**
	 * Copied from the intent's Edit extra by CheckEditORAdd, so it stays false until the doctor
	 * list has loaded, even on the edit path.
	 */
	private boolean Edit = false;
	/**
	 * Index into the ViewDataPatientVisits lists for the visit being edited; -1 until
	 * CheckEditORAdd reads the Position extra.
	 */
	private int PositionEdit = -1;
	
	/**
	 * Next index to upload in each pending array. Each upload task increments only its own
	 * counter, and only after the server accepts the item, so after a failure the counter points
	 * at the first unsent entry.
	 */
	private int id_AddMedications = 0;
	private int id_AddAssessment = 0;
	private int id_AddAssessmentICD10 = 0;
	
	/**
	 * Read from the Position extra when Save is pressed in edit mode; Quick_Edit_Visit uses it to
	 * pick the stored visit ID.
	 */
	private int Position = 0;
	
	private Button btn_Save;
	private Button btn_Cancel;
	private TextView VisitDate;
	private Spinner drop_down_VisitDoctor;
	private Spinner drop_down_VisitType;
	/**
	 * Doctor IDs, parallel by index to the names shown in the doctor spinner; null until
	 * Get_Name_Doctor finishes.
	 */
	private ArrayList<String> list_IdDoctor;
	private CheckBox checkBox_IsHospitalCase;
	private EditText editText_NameHospital;
	private ImageButton imageButton_NameHospital;
	private TextView textView_ChiefComplaint;

	private RelativeLayout relativeLayout_Assessment;
	private Button btn_Assessment;
	private RelativeLayout relativeLayout_AssessmentICD10;
	private Button btn_AssessmentICD10;
	private RelativeLayout relativeLayout_Medications;
	private Button btn_Medications;
	
	private ImageButton btn_back;
	private ImageButton btn_logout;
	private ImageButton btn_help;
	private ImageButton btn_home;
	private ImageButton btn_fontsize;
	
	/**
	 * One dialog shared by every task. Each onPreExecute shows it only if it is not already
	 * showing, so a chain of tasks keeps a single dialog open until the last step dismisses it.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Drop-down popup listing hospital names; created at the end of onCreate and toggled by the
	 * hospital image button.
	 */
	private PopupWindow pwindo;
	private ListView listView_NameHospital;
	/**
	 * Hospital names fed to the popup's list; Get_Name_Hospital replaces it with a list that
	 * starts with an empty entry.
	 */
	private ArrayList<String> list_NameHospital = new ArrayList<String>();
	
	/**
	 * Currently selected visit date. The fields yy, mm and dd are derived from it by formatting,
	 * so mm is 1-based: March gives 3.
	 */
	private Calendar c;
	private int yy;
	private int mm;
	private int dd;
	
	/**
	 * Visit type IDs, parallel by index to the names given to the visit type spinner.
	 */
	ArrayList<Integer> list_VisitTypeID = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// Window features must be requested before setContentView, which is why the title and
		// fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_quick_add_visit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Portrait is forced unless rotation is allowed; the tasks below lock and release
		// orientation only when rotation is allowed.
		if(!Teriac.screen_rotation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Static reference used by the static delete and refresh methods, and as context inside
		// the tasks and listeners.
		activity = this;		
		
		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
		VisitDate = (TextView) findViewById(R.id.VisitDate);
		drop_down_VisitType = (Spinner) findViewById(R.id.drop_down_VisitType);
		drop_down_VisitDoctor = (Spinner) findViewById(R.id.drop_down_VisitDoctor);
		checkBox_IsHospitalCase = (CheckBox) findViewById(R.id.checkBox_IsHospitalCase);
		editText_NameHospital = (EditText) findViewById(R.id.editText_NameHospital);
		imageButton_NameHospital = (ImageButton) findViewById(R.id.imageButton_NameHospital);
		textView_ChiefComplaint = (TextView) findViewById(R.id.textView_ChiefComplaint);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_help = (ImageButton) findViewById(R.id.btn_help);		
		btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);	
		
		relativeLayout_Assessment = (RelativeLayout) findViewById(R.id.relativeLayout_Assessment);
		btn_Assessment = (Button) findViewById(R.id.btn_Assessment);
		listView_Assessment = (ListView) findViewById(R.id.listView_Assessment);
		// The item lists start hidden; each refresh method shows its list only when its array has
		// entries.
		listView_Assessment.setVisibility(View.GONE);
		
		relativeLayout_AssessmentICD10 = (RelativeLayout) findViewById(R.id.relativeLayout_AssessmentICD10);
		btn_AssessmentICD10 = (Button) findViewById(R.id.btn_AssessmentICD10);
		listView_AssessmentICD10 = (ListView) findViewById(R.id.listView_AssessmemtICD10);
		listView_AssessmentICD10.setVisibility(View.GONE);
		
		relativeLayout_Medications = (RelativeLayout) findViewById(R.id.relativeLayout_Medications);
		btn_Medications = (Button) findViewById(R.id.btn_Medications);
		listView_Medications = (ListView) findViewById(R.id.listView_Medications);
		listView_Medications.setVisibility(View.GONE);
		
		// Hospital name entry stays disabled until the hospital-case checkbox is ticked.
		editText_NameHospital.setEnabled(false);
		imageButton_NameHospital.setEnabled(false);
		
		// Fresh arrays so that items left by an earlier instance of this screen are not shown or
		// uploaded.
		Json_Medications = new JSONArray();
		Json_Assessment = new JSONArray();
		Json_AssessmentICD10 = new JSONArray();
		
		// When CheckCenterCountryUnitedArabEmirates returns true, only the plain assessment
		// section is hidden; the ICD10 section stays.
		if(Teriac.CheckCenterCountryUnitedArabEmirates(activity)){
			relativeLayout_Assessment.setVisibility(View.GONE);
			listView_Assessment.setVisibility(View.GONE);
		}
		
		c = Calendar.getInstance();
		// The parts are taken by formatting the calendar rather than calling get, which gives a
		// 1-based month; on 5 March 2020 this yields yy=2020, mm=3, dd=5 and the label "05 Mar
		// 2020".
		yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
		mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
		dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
		VisitDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
		
		ArrayList<String> list_VisitTypeName = new ArrayList<String>();
		// "Normal" with ID 1 is always at index 0, so an untouched spinner sends visit type 1.
		list_VisitTypeName.add("Normal");
		list_VisitTypeID.add(1);		
		if(Teriac.CheckSpecialityGyno(activity)){
			TableRow tableRow_VisitType = (TableRow) findViewById(R.id.tableRow_VisitType);
			tableRow_VisitType.setVisibility(View.VISIBLE);
			// Pregnancy (ID 2) is added only when PatientGender is non-zero and the patient age is
			// above 12; Fertility (ID 3) needs only the age check. The name and ID lists grow
			// together to keep indexes aligned.
			if(View_data.PatientGender != 0 && Teriac.Get_Patient_Age(activity)>12){
				list_VisitTypeName.add("Pregnancy");
				list_VisitTypeID.add(2);		
			}		
			if(Teriac.Get_Patient_Age(activity)>12){
				list_VisitTypeName.add("Fertility");
				list_VisitTypeID.add(3);
			}	
		}else{
			TableRow tableRow_VisitType = (TableRow) findViewById(R.id.tableRow_VisitType);
			tableRow_VisitType.setVisibility(View.GONE);
		}
		
		DropDownListAdapterName dataAdapter_Type = new DropDownListAdapterName(activity, list_VisitTypeName);
		drop_down_VisitType.setAdapter(dataAdapter_Type);
		
		// With one option there is nothing to choose, so the row is hidden and the spinner stays
		// at position 0, which maps to ID 1.
		if(list_VisitTypeName.size()<2){
			TableRow tableRow_VisitType = (TableRow) findViewById(R.id.tableRow_VisitType);
			tableRow_VisitType.setVisibility(View.GONE);
		}
		
		VisitDate.setOnClickListener(new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View arg0) {

				// The picker is seeded with the current selection, and its result arrives in
				// onActivityResult under request code 3.
				Intent a = new Intent(getBaseContext(), Popup_Date.class);
				a.putExtra("yyy", yy);
				a.putExtra("MM", mm);
				a.putExtra("dd", dd);				
				startActivityForResult(a,3);
			}
		});
		
		drop_down_VisitDoctor.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner also fires this when setSelection is called from code, so
				// programmatic selections are recorded as well.
				return_drop_down_VisitDoctor = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
        });
		
		drop_down_VisitType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_VisitType = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {				
			}
        });
		
		checkBox_IsHospitalCase.setOnCheckedChangeListener(new OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {		
				// Stores the new state and enables or disables the name field and its picker
				// button together.
				return_checkBox_IsHospitalCase = arg1;
				if(arg1){
					editText_NameHospital.setEnabled(true);
					imageButton_NameHospital.setEnabled(true);
				}else{
					editText_NameHospital.setEnabled(false);
					imageButton_NameHospital.setEnabled(false);
				}
			}
		});
		
		imageButton_NameHospital.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {

				// Toggles the popup. While it is open, orientation is pinned to the current sensor
				// orientation; it is released on dismiss, here or in the list click handler.
				if (pwindo.isShowing()) {					
						if(Teriac.screen_rotation){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
					pwindo.dismiss();		
				} else {
					if(Teriac.screen_rotation){
						if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
						    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						}else{
							activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					}
					pwindo.showAsDropDown(arg0);
				}				
			}
		});
		
		textView_ChiefComplaint.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// The popup receives Edit true when this screen is adding and false when it is
				// editing, and onActivityResult applies the returned text only when not editing.
				if(!Edit){
					Intent a = new Intent(activity, Popup_EditText.class);			
					a.putExtra("Text", textView_ChiefComplaint.getText().toString());
					a.putExtra("Edit", true);
					startActivityForResult(a,500);
				}else{
					Intent a = new Intent(activity, Popup_EditText.class);			
					a.putExtra("Text", textView_ChiefComplaint.getText().toString());
					a.putExtra("Edit", false);
					startActivityForResult(a,500);
				}
			}
		});
		
		btn_Medications.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent a = new Intent(activity, PopupMenuQuickVisitAddMedications.class);			
				// Request codes 5, 6 and 7 route back to onActivityResult, which refreshes the
				// matching list on RESULT_OK.
				startActivityForResult(a,5);
			}
		});
		
		btn_Assessment.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent a = new Intent(activity, PopupMenuQuickVisitAddAssessment.class);			
				startActivityForResult(a,6);
			}
		});
		
		btn_AssessmentICD10.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				Intent a = new Intent(activity, PopupMenuQuickVisitAddAssessmentICD10.class);			
				startActivityForResult(a,7);
			}
		});
		
		btn_back.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				// Finishes without setting a result, unlike Cancel.
				activity.finish();
			}
		});
		
		btn_logout.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View arg0) {
				Teriac.logout_Message(activity);
			}
		});
		
		btn_home.setOnClickListener(new OnClickListener() {						
			@Override
			public void onClick(View arg0) {
				// Starts Home and finishes this screen, discarding any unsaved form data.
				Intent ii = new Intent(getApplicationContext(), Home.class);
		         startActivity(ii);
		         activity.finish();	         
			}
		});
		
		btn_help.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent a = new Intent(getBaseContext(), Help.class);
				startActivity(a);
			}
		});
		
		btn_fontsize.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent a = new Intent(getBaseContext(), Popup_Menu_Select_Font_Size.class);
				// Request code 100 restarts this activity when the popup returns RESULT_OK.
				startActivityForResult(a,100);
			}
		});
		
		btn_Save.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {

				// The hospital name is required only when the case is marked as hospital; trimming
				// makes a name of only spaces count as empty.
				if(return_checkBox_IsHospitalCase && editText_NameHospital.getText().toString().trim().length()==0){
					Teriac.AlertDialog(activity, "Hospital name is required.");
				}else if(activity.getIntent().getExtras().getBoolean("Edit") == false){
					if(Teriac.haveNetworkConnection(activity)){
						// A visit ID left by an earlier Save, together with medications still
						// unsent, resumes the medication chain at id_AddMedications. Otherwise a
						// new visit is created, which then starts the whole chain.
						if(PatientVisitID != null && !PatientVisitID.equals("") && !PatientVisitID.equals("null") && id_AddMedications < Json_Medications.length()){
							new AddPVPlanMedications().execute(Teriac.IP_address+"/AddPVPlanMedications/"+Teriac.Get_Token(activity));
						}else{
							new Quick_Add_Visit().execute(Teriac.IP_address+"/QuickAddVisit/"+Teriac.Get_Token(activity));
						}
					}
					else{
						Teriac.AlertDialog(activity, "No Internet connection");
					}
				}else{
					// Position must be read before the task starts, because doInBackground uses it
					// to pick the visit ID.
					Position = activity.getIntent().getExtras().getInt("Position");
					if(Teriac.haveNetworkConnection(activity)){
						new Quick_Edit_Visit().execute(Teriac.IP_address+"/QuickEditVisit/"+Teriac.Get_Token(activity));	
					}
					else{
						Teriac.AlertDialog(activity, "No Internet connection");
					}
				}
			}
		});
		
		btn_Cancel.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				// Cancel still reports RESULT_OK, with an empty PatientVisitIdNew, so the caller
				// can tell that nothing was created.
				Intent returnIntent = new Intent();
				returnIntent.putExtra("PatientVisitIdNew","");
				setResult(RESULT_OK,returnIntent);
				activity.finish();
			}
		});
		
		// Non-cancelable so the form cannot be used while a request chain is running.
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		
		// The popup is focusable (last constructor argument), so touches outside it dismiss it; it
		// is built here, within onCreate, before any click can reach the image button.
		View layout = ((LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_menu_hospitals_quick_add_visit, null);
		pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		listView_NameHospital = (ListView) layout.findViewById(R.id.listViewMenu);
		listView_NameHospital.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {		
				// arg2 indexes the same list the adapter was built from; picking index 0, the
				// empty entry, clears the hospital name.
				editText_NameHospital.setText(list_NameHospital.get(arg2));
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				pwindo.dismiss();				
			}
		});
		
		// Starts the load chain: doctors, then CheckEditORAdd, then hospitals. Without a
		// connection none of these run, and the doctor list stays null.
		if(Teriac.haveNetworkConnection(activity)){
			new Get_Name_Doctor().execute(Teriac.IP_address+"/ViewDataNameDoctor/"+Teriac.Get_Token(activity)+","+Teriac.Get_hCenterId(activity));
		}
		else{
			Teriac.AlertDialog(activity, "No Internet connection");
		}
	}
	
	/**
	 * Fills the form from the stored visit when the intent's Edit extra is true. It is called from
	 * Get_Name_Doctor.onPostExecute because it matches the stored doctor against list_IdDoctor,
	 * which is null before then; c, the form views and the static list views must already be set
	 * by onCreate.
	 */
	public void CheckEditORAdd(){
		
		Edit = getIntent().getExtras().getBoolean("Edit");
		if(Edit == true){
			
			// Pending item sections are hidden in edit mode; Quick_Edit_Visit sends only the visit
			// fields.
			relativeLayout_Assessment.setVisibility(View.GONE);
			listView_Assessment.setVisibility(View.GONE);
			
			relativeLayout_AssessmentICD10.setVisibility(View.GONE);
			listView_AssessmentICD10.setVisibility(View.GONE);
			
			relativeLayout_Medications.setVisibility(View.GONE);
			listView_Medications.setVisibility(View.GONE);
			
			PositionEdit = getIntent().getExtras().getInt("Position");
						
			// Stored months are 1-based while Calendar months are 0-based: a stored 3 becomes
			// Calendar.MARCH (2), and formatting with "MM" turns it back into mm=3.
			c.set(ViewDataPatientVisits.VisitDate_Year.get(PositionEdit), ViewDataPatientVisits.VisitDate_Month.get(PositionEdit)-1, ViewDataPatientVisits.VisitDate_Day.get(PositionEdit));
			yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
			mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
			dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));			
			VisitDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
			
			// Assigned directly because setChecked fires the listener only when the state changes,
			// and the box starts unchecked.
			return_checkBox_IsHospitalCase = ViewDataPatientVisits.IsHospitalCase.get(PositionEdit);
			checkBox_IsHospitalCase.setChecked(ViewDataPatientVisits.IsHospitalCase.get(PositionEdit));
			if(ViewDataPatientVisits.IsHospitalCase.get(PositionEdit)==true){
				// The hospital name is copied only for hospital cases, so a non-hospital visit
				// leaves the field empty and disabled.
				editText_NameHospital.setText(ViewDataPatientVisits.HospitalName.get(PositionEdit));
			}
			
			textView_ChiefComplaint.setText(ViewDataPatientVisits.ChiefComplaint.get(PositionEdit));

			// Selects the spinner row whose ID equals the stored doctor ID; if none matches, the
			// selection chosen by Get_Name_Doctor stays.
			for(int tt = 0; tt<list_IdDoctor.size(); tt++){
				if(list_IdDoctor.get(tt).equals(ViewDataPatientVisits.DoctorID.get(PositionEdit))){
					drop_down_VisitDoctor.setSelection(tt);
					return_drop_down_VisitDoctor = tt;
					break;
				}
			}			
			// The visit type row is hidden because the edit request carries no VisitType key.
			TableRow tableRow_VisitType = (TableRow) findViewById(R.id.tableRow_VisitType);
			tableRow_VisitType.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a font size change the activity is recreated from the same intent, so its extras,
		// including Edit and Position, carry over.
		if(requestCode == 100){
			if (resultCode == RESULT_OK) {
				Intent intent = getIntent();
				finish();
				startActivity(intent);				
			}
		}else if(requestCode == 3){
			// A picker closed without a result can deliver null data; the resulting exception is
			// swallowed, and the date stays unchanged.
			try{
				// Extra t equal to 1 carries a chosen date; 2 reopens the picker with the current
				// selection.
				if(data.getExtras().getInt("t") == 1){

					Calendar c1 = Calendar.getInstance();
					// set changes only year, month and day, so c1 keeps the time of day at which
					// it was created.
					c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));	

					Calendar C_DateOfBirth=Calendar.getInstance();
					C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
					// Calendar.compareTo returns 1 when the receiver is later, so a birth date
					// after the chosen date is rejected and the picker reopens with the previous
					// yy, mm and dd.
					if(C_DateOfBirth.compareTo(c1) == 1)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setTitle(getString(R.string.app_name));						
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);
						alertDialogBuilder.setMessage("Visit Data invalid.");
						alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {		
										dialog.cancel();
										
										Intent a = new Intent(getBaseContext(), Popup_Date.class);
										a.putExtra("yyy", yy);
										a.putExtra("MM", mm);
										a.putExtra("dd", dd);				
										startActivityForResult(a,3);										
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();			
						alertDialog.show();
						// The message view can be looked up only after show, which is why the text
						// size is set last.
						TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
					}else if(c1.compareTo(Calendar.getInstance()) == 1){
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setTitle(getString(R.string.app_name));						
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);
						alertDialogBuilder.setMessage("Visit Data invalid.");
						alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {		
										dialog.cancel();
										
										Intent a = new Intent(getBaseContext(), Popup_Date.class);
										a.putExtra("yyy", yy);
										a.putExtra("MM", mm);
										a.putExtra("dd", dd);				
										startActivityForResult(a,3);										
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();			
						alertDialog.show();
						TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
						textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
					}else{
						// Accepted: c is replaced and the 1-based parts and label are rebuilt by
						// formatting, as in onCreate.
						c = c1;
						
						yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
					    mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
					    dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
						VisitDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
					}	
				}else if(data.getExtras().getInt("t") == 2){

					Intent a = new Intent(getBaseContext(), Popup_Date.class);
					a.putExtra("yyy", yy);
					a.putExtra("MM", mm);
					a.putExtra("dd", dd);				
					startActivityForResult(a,3);	
				}

			}
			catch(Exception ex){				
			}
		}else if(requestCode == 500){		
			// Returned chief complaint text is applied only when not editing; in edit mode the
			// stored complaint stays.
			if(!Edit){
				try{
					textView_ChiefComplaint.setText(data.getStringExtra("Text"));
				}
				catch(Exception ex){				
				}
			}
		}
		else if(requestCode==5){
			if (resultCode == RESULT_OK) {
				// On RESULT_OK the medication list is rebuilt from Json_Medications.
				RefreshListViewMedications();
			}
		}
		else if(requestCode==6){
			if (resultCode == RESULT_OK) {
				RefreshListViewAssessment();
			}
		}
		else if(requestCode==7){
			if (resultCode == RESULT_OK) {
				RefreshListViewAssessmentICD10();
			}
		}
	}
	
	//Medications
	static Activity activity;
	/**
	 * Static so the static refresh and delete methods can reach it; it is assigned in onCreate
	 * before they can run.
	 */
	private static ListView listView_Medications;		
	/**
	 * Static method for removing a pending medication. It relies on the static activity and list
	 * view set by onCreate, and it acts only after confirmation through the button labelled Yes.
	 */
	public static void DeleteMedications(final int position){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac)
				.setMessage("You are going to delete the selected Medication record, Are you sure?").setCancelable(false)
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {	
								
								// JSONArray is rebuilt without the chosen index rather than edited
								// in place: with 3 entries and position 1, entries 0 and 2 are
								// kept and renumbered 0 and 1.
								JSONArray Json = new JSONArray();
								for(int c =0; c<Json_Medications.length(); c++){
									if(position != c){
										try {
											Json.put(Json_Medications.get(c));
										} catch (Exception e) {
										}
									}
								}
								Json_Medications = Json;
								// The refresh hides the list when the last entry has been removed.
								RefreshListViewMedications();
							
							}
				}).setPositiveButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		// Enlarges the message text after show, once the message view exists.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
	}	
	/**
	 * Rebuilds the medication list from MedicationName values. An entry missing that key is
	 * skipped silently, so the list can have fewer rows than the array, and positions then no
	 * longer line up with array indexes.
	 */
	private static void RefreshListViewMedications(){		
		ArrayList<String> data_list = new ArrayList<String>();
		
		for(int i=0; i<Json_Medications.length(); i++){
			try {
				data_list.add(Json_Medications.getJSONObject(i).get("MedicationName").toString());
				
			} catch (Exception e) {
			}
		}
		listView_Medications.setAdapter(new ListAdapterQuickVisitMedications(activity, data_list));
		// The list is shown only when at least one medication is pending.
		if(Json_Medications.length()!=0){
			listView_Medications.setVisibility(View.VISIBLE);
		}else{
			listView_Medications.setVisibility(View.GONE);
		}
	}	
	
	//Assessment
	private static ListView listView_Assessment;		
	/**
	 * Same confirmation and rebuild as DeleteMedications, applied to Json_Assessment.
	 */
	public static void DeleteAssessment(final int position){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac)
				.setMessage("You are going to delete the selected Assessment record, Are you sure?").setCancelable(false)
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {	
								
								// Keeps every entry except the one at position; a position out of
								// range keeps them all.
								JSONArray Json = new JSONArray();
								for(int c =0; c<Json_Assessment.length(); c++){
									if(position != c){
										try {
											Json.put(Json_Assessment.get(c));
										} catch (Exception e) {
										}
									}
								}
								Json_Assessment = Json;
								RefreshListViewAssessment();
							
							}
				}).setPositiveButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
	}	
	/**
	 * Rebuilds the assessment list from ConditionName values; entries without that key are
	 * skipped.
	 */
	private static void RefreshListViewAssessment(){		
		ArrayList<String> data_list = new ArrayList<String>();
		
		for(int i=0; i<Json_Assessment.length(); i++){
			try {
				data_list.add(Json_Assessment.getJSONObject(i).get("ConditionName").toString());
				
			} catch (Exception e) {
			}
		}
		listView_Assessment.setAdapter(new ListAdapterQuickVisitAssessment(activity, data_list));
		if(Json_Assessment.length()!=0){
			listView_Assessment.setVisibility(View.VISIBLE);
		}else{
			listView_Assessment.setVisibility(View.GONE);
		}
	}	
	
	//AssessmentICD10
	private static ListView listView_AssessmentICD10;		
	/**
	 * Same confirmation and rebuild as the other delete methods, applied to Json_AssessmentICD10;
	 * the dialog text is the same as for plain assessments.
	 */
	public static void DeleteAssessmentICD10(final int position){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac)
				.setMessage("You are going to delete the selected Assessment record, Are you sure?").setCancelable(false)
				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {	
								
								JSONArray Json = new JSONArray();
								for(int c =0; c<Json_AssessmentICD10.length(); c++){
									if(position != c){
										try {
											Json.put(Json_AssessmentICD10.get(c));
										} catch (Exception e) {
										}
									}
								}
								Json_AssessmentICD10 = Json;
								RefreshListViewAssessmentICD10();
							
							}
				}).setPositiveButton("No",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
	}	
	/**
	 * Rows are labelled "Code: ConditionName", for example "J45: Asthma"; an entry missing either
	 * key is skipped.
	 */
	private static void RefreshListViewAssessmentICD10(){		
		ArrayList<String> data_list = new ArrayList<String>();
		
		for(int i=0; i<Json_AssessmentICD10.length(); i++){
			try {
				// Both keys are read inside one try, so an entry lacking either one adds no row.
				data_list.add(Json_AssessmentICD10.getJSONObject(i).get("Code").toString()+": "+Json_AssessmentICD10.getJSONObject(i).get("ConditionName").toString());
				
			} catch (Exception e) {
			}
		}
		listView_AssessmentICD10.setAdapter(new ListAdapterQuickVisitAssessmentICD10(activity, data_list));
		if(Json_AssessmentICD10.length()!=0){
			listView_AssessmentICD10.setVisibility(View.VISIBLE);
		}else{
			listView_AssessmentICD10.setVisibility(View.GONE);
		}
	}	
	
	/**
	 * Fetches the doctors for the current center with a GET and fills the doctor spinner, picks
	 * and may lock the default doctor, fills edit data, and then starts the hospital fetch while
	 * leaving the progress dialog open.
	 */
	class Get_Name_Doctor extends AsyncTask<String, String, String> {

        private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    // Orientation is pinned to the current sensor orientation so a rotation does not
		    // recreate the activity mid-request; the chain's final step or failure path releases
		    // it.
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
	            pDialog.show();
		    }
	    }
        
        @Override
		protected String doInBackground(String... f_url) {
        	
		    try {					    	
		    	// Any failure while connecting, reading or parsing is swallowed and leaves emp
		    	// null, which onPostExecute turns into a logout.
		    	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);			
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
		        // HttpEntity reports -1 when the length is unknown, so only an explicit zero skips
		        // reading; lines are joined without separators before parsing.
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
		            BufferedReader br = new BufferedReader(is);
		            String read = br.readLine();
		            while(read != null) {					                
		                sb.append(read);
		                read = br.readLine();
		            }
		            emp = new JSONObject(sb.toString());	            	
		        }
		    } 
		    catch(Exception e){}			    
		    return null;
        }
        
        protected void onPostExecute(String file_url) {
			try{
				// If emp is null or lacks the result key, this throws and the catch below
				// dismisses the dialog and logs out.
				ee = emp.getJSONArray("ViewDataNameDoctorResult");
		    	list_IdDoctor = new ArrayList<String>();
				ArrayList<String> list_NameDoctor = new ArrayList<String>();
								
				// An empty result leaves the spinner without an adapter and list_IdDoctor empty,
				// so a later request body that needs a doctor ID cannot be built.
				if(ee.length()>0){
					for(int i=0; i<ee.length(); i++){
						JSONObject e = ee.getJSONObject(i);
						
						list_IdDoctor.add(e.getString("IdDocor"));
						list_NameDoctor.add(e.getString("NameDocor"));	
					}
					
					DropDownListAdapterName dataAdapter = new DropDownListAdapterName(activity, list_NameDoctor);
					drop_down_VisitDoctor.setAdapter(dataAdapter);
				}
				
				String DoctorUserId = "";
				// Admins and user type 1 default to their own user ID; user type 2 defaults to a
				// stored doctor ID; any other type keeps an empty ID, which can still match a
				// blank doctor ID.
				if(Teriac.Get_IsAdmin(activity) || Teriac.Get_UserType(activity) == 1){
					DoctorUserId = Teriac.Get_UserId(activity);
				}
				else if(Teriac.Get_UserType(activity) ==2){
					DoctorUserId = Teriac.Get_SchedulingOfficerOnDoctorUserId(activity);
				}
				
				boolean found=false;
				for(int i=0;i<list_IdDoctor.size();i++)
				{
					// Both sides are trimmed, so surrounding spaces in the server's IDs do not
					// prevent a match.
					if(list_IdDoctor.get(i).toString().trim().equals(DoctorUserId.toString().trim()))
					{
						drop_down_VisitDoctor.setSelection(i);
						found=true;
						break;
					}
				}
				
				// Locking applies only when the default doctor was found and the user is not an
				// admin. Schedule permissions 9 and 10 disable the spinner; 11 leaves it enabled
				// except for user type 2 with a stored doctor ID other than "null".
				if(found && !Teriac.Get_IsAdmin(activity)){
					
					if(Teriac.Get_PermissionsSchedule(activity)==9){
						drop_down_VisitDoctor.setEnabled(false);
					}
					else if(Teriac.Get_PermissionsSchedule(activity)==10){
						drop_down_VisitDoctor.setEnabled(false);
					}
					else if(Teriac.Get_PermissionsSchedule(activity)==11){
						if(Teriac.Get_UserType(activity)==2){
							if(Teriac.Get_SchedulingOfficerOnDoctorUserId(activity).equals("null")){
								drop_down_VisitDoctor.setEnabled(true);
							}
							else{
								drop_down_VisitDoctor.setEnabled(false);
							}
						}
						else{
							drop_down_VisitDoctor.setEnabled(true);
						}
					}							
				}
				
				// Must run after list_IdDoctor is filled, since it searches that list for the
				// stored doctor.
				CheckEditORAdd();
				
				if(Teriac.haveNetworkConnection(activity)){			
					// The dialog is still showing, so the hospital task's onPreExecute does not
					// show it again, and the dialog stays up until that task finishes.
					new Get_Name_Hospital().execute(Teriac.IP_address+"/ViewDataHospital/"+Teriac.Get_Token(activity)+","+Teriac.Get_hCenterId(activity));
				}
				else{
					Teriac.AlertDialog(activity, "No Internet connection");
				}
				
			} catch (Exception e) {
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				Teriac.logout(activity);
			}            
        }
	}	
	/**
	 * Fetches hospital names for the current center and loads them into the popup list. It ends
	 * the startup load chain by dismissing the dialog and releasing orientation.
	 */
	class Get_Name_Hospital extends AsyncTask<String, String, String> {

        private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
				pDialog.show();
		    }
	    }
        
        @Override
		protected String doInBackground(String... f_url) {
		    try {					    	
		    	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);			
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
		            BufferedReader br = new BufferedReader(is);
		            String read = br.readLine();
		            while(read != null) {					                
		                sb.append(read);
		                read = br.readLine();
		            }
		            emp = new JSONObject(sb.toString());	            	
		        }
		    } 
		    catch(Exception e){}			    
		    return null;
        }
        
        protected void onPostExecute(String file_url) {
			try{
				ee = emp.getJSONArray("ViewDataHospitalResult");
		    	list_NameHospital = new ArrayList<String>();
		    	// The empty first entry lets the user clear the hospital name from the popup.
		    	list_NameHospital.add("");
				if(ee.length()>0){
					for(int i=0; i<ee.length(); i++){
						JSONObject e = ee.getJSONObject(i);						
						list_NameHospital.add(e.getString("HospitalName"));	
					}
				}
				listView_NameHospital.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity,list_NameHospital));
				
				try {
					// The startup chain ends here on success, so the dialog is dismissed and
					// orientation released.
					pDialog.dismiss();
				} catch (Exception e2) {
				}
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				
			} catch (Exception e) {
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				Teriac.logout(activity);
			}            
        }
	}	
	/**
	 * Posts the new visit and stores the returned visit ID. On success it starts the first
	 * non-empty upload chain, or returns the ID right away when there is nothing to upload.
	 */
	class Quick_Add_Visit extends AsyncTask<String, String, String> {
        private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
	            pDialog.show();
		    }
        }
        
        @Override
		protected String doInBackground(String... f_url) {
		    try {	
		    	
		    	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		    	HttpPost httpost = new HttpPost(f_url[0]);
		    			    	
	        	// The body reads the form state at send time: the doctor ID at the recorded
	        	// spinner position, URL-encoded text fields (a space becomes "+"), the 1-based
	        	// date parts, the current clock time, and the visit type ID at its spinner
	        	// position.
	        	JSONStringer Add_Visit_item = new JSONStringer()
	            .object().key("item")
		            .object()
		            .key("PatientID").value(View_data.id_name)
		            .key("ChiefComplaint").value(URLEncoder.encode(textView_ChiefComplaint.getText().toString().trim()))
		            .key("Doctor").value(list_IdDoctor.get(return_drop_down_VisitDoctor))
		            .key("IsHospitalCase").value(return_checkBox_IsHospitalCase)
		            .key("HospitalName").value(URLEncoder.encode(editText_NameHospital.getText().toString().trim()))
		            .key("VisitDate_yyy").value(yy)
		            .key("VisitDate_mm").value(mm)
		            .key("VisitDate_dd").value(dd)
		            .key("VisitTime_HH").value(Calendar.getInstance().get(Calendar.HOUR_OF_DAY))
		            .key("VisitTime_mm").value(Calendar.getInstance().get(Calendar.MINUTE))
		            .key("VisitTime_ss").value(Calendar.getInstance().get(Calendar.SECOND))
		            .key("VisitType").value(list_VisitTypeID.get(return_drop_down_VisitType))
		            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	            .endObject().endObject();				
				// StringEntity is given the JSON text with default content settings, while the
				// headers declare JSON for both request and response.
				StringEntity se = new StringEntity(Add_Visit_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(httpost);	 
				HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
		            BufferedReader br = new BufferedReader(is);
		            String read = br.readLine();
		            while(read != null) {					                
		                sb.append(read);
		                read = br.readLine();
		            }
		            emp = new JSONObject(sb.toString());	            		            
		        }

		    } 
		    catch(Exception e){}			    
		    return null;
        }
        
		@SuppressWarnings("static-access")
		protected void onPostExecute(String result) {
			try{
				// The field is set here, so the upload tasks and a later Save can use the visit
				// ID. The string "null" leads to logout, an empty string to an error alert, and
				// anything else counts as the new ID.
				PatientVisitID = emp.getString("QuickAddVisitResult");
				if(PatientVisitID.equals("null")){
					Teriac.logout(activity);	        	
				}else if(PatientVisitID.equals("")){
					
					try {
						pDialog.dismiss();
					} catch (Exception e2) {
					}					
					if(Teriac.screen_rotation){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					Teriac.AlertDialog(activity, "An error occured during the Add Visit process, please contact support." );
				}else{ 
					
					// Uploads run in a fixed order: medications, then assessments, then ICD10
					// items; only the first non-empty array starts here, and each chain starts the
					// next when it ends. The counters begin at 0 from their field initialisers.
					if(Json_Medications.length()>0){
	        			
						new AddPVPlanMedications().execute(Teriac.IP_address+"/AddPVPlanMedications/"+Teriac.Get_Token(activity));
	        		}
					else if(Json_Assessment.length()>0){
	        			
						new AddPVAssessmentConditions().execute(Teriac.IP_address+"/AddPVAssessmentConditions/"+Teriac.Get_Token(activity));
	        		}
					else if(Json_AssessmentICD10.length()>0){
	        			
						new AddPVAssessmentConditionsICD10().execute(Teriac.IP_address+"/AddPVAssessmentConditionsICD10/"+Teriac.Get_Token(activity));
	        		}
					else{
					
						try {
							pDialog.dismiss();
						} catch (Exception e2) {
						}					
						if(Teriac.screen_rotation){
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
						// Caller receives the new ID with Edit false, which marks the result as an
						// added visit.
						Intent returnIntent = new Intent();
						returnIntent.putExtra("PatientVisitIdNew",PatientVisitID);
						returnIntent.putExtra("Edit",false);
						setResult(RESULT_OK,returnIntent);
						activity.finish();
					}
				}
			}
			catch(Exception e){
				
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}				
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				Teriac.logout(activity);
			}		    
		}
	}	
	/**
	 * Posts the edited visit fields for an existing visit. On success it returns an empty ID with
	 * Edit true; pending item arrays are not sent.
	 */
	class Quick_Edit_Visit extends AsyncTask<String, String, String> {
        private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
	            pDialog.show();
		    }
	    }
        
        @Override
		protected String doInBackground(String... f_url) {
		    try {		    	
		    	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		    	HttpPost httpost = new HttpPost(f_url[0]);
		    			    	
	        	// The visit ID is picked by Position, while hour, minute and second come from the
	        	// stored visit at PositionEdit; both were read from the same Position extra, so
	        	// they refer to the same stored visit. No VisitType key is sent.
	        	JSONStringer Add_Visit_item = new JSONStringer()
	            .object().key("item")
		            .object()
		            .key("PatientVisitID").value(ViewDataPatientVisits.PatientVisitID.get(Position))
		            .key("PatientID").value(View_data.id_name)
		            .key("ChiefComplaint").value(URLEncoder.encode(textView_ChiefComplaint.getText().toString().trim()))
		            .key("Doctor").value(list_IdDoctor.get(return_drop_down_VisitDoctor))
		            .key("IsHospitalCase").value(return_checkBox_IsHospitalCase)
		            .key("HospitalName").value(URLEncoder.encode(editText_NameHospital.getText().toString().trim()))
		            .key("VisitDate_yyy").value(yy)
		            .key("VisitDate_mm").value(mm)
		            .key("VisitDate_dd").value(dd)
		            .key("VisitDate_Hour").value(ViewDataPatientVisits.VisitDate_Hour.get(PositionEdit))
		            .key("VisitTime_mm").value(ViewDataPatientVisits.VisitDate_Minute.get(PositionEdit))
		            .key("VisitTime_ss").value(ViewDataPatientVisits.VisitDate_Second.get(PositionEdit))
		            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	            .endObject().endObject();				
				StringEntity se = new StringEntity(Add_Visit_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");				
				HttpResponse response = httpclient.execute(httpost);	
				HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
		            BufferedReader br = new BufferedReader(is);
		            String read = br.readLine();
		            while(read != null) {					                
		                sb.append(read);
		                read = br.readLine();
		            }
		            emp = new JSONObject(sb.toString());	            		            
		        }

		    } 
		    catch(Exception e){}			    
		    return null;
        }
        
		@SuppressWarnings("static-access")
		protected void onPostExecute(String result) {
			try{
				
				// The dialog is dismissed before parsing, because no further task follows an edit.
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}				
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				
				// Local variable, so the edit result never changes the PatientVisitID field.
				String PatientVisitID = emp.getString("QuickEditVisitResult");
				if(PatientVisitID.equals("null")){
					Teriac.logout(activity);    	
				}else if(PatientVisitID.equals("")){
					Teriac.AlertDialog(activity, "An error occured during the Edit Visit process, please contact support." );
				}else{

					// An empty PatientVisitIdNew with Edit true tells the caller that an existing
					// visit was changed.
					Intent returnIntent = new Intent();
					returnIntent.putExtra("PatientVisitIdNew","");
					returnIntent.putExtra("Edit",true);
					setResult(RESULT_OK,returnIntent);
					activity.finish();
				}
			}
			catch(Exception e){
				
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}				
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				Teriac.logout(activity);
			}		    
		}
	}	
	
	/**
	 * Uploads one pending medication, the one at id_AddMedications, for PatientVisitID. On success
	 * it starts a new instance for the next index, or moves on to the assessment chains when none
	 * remain.
	 */
	class AddPVPlanMedications extends AsyncTask<String, String, String> {		

	    private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
	            pDialog.show();
		    }
	    }

	    @Override
		protected String doInBackground(String... f_url) {
	    	
	    	try {
	    		
	    		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		    	HttpPost httpost = new HttpPost(f_url[0]);		    	
				    		
		    	// Every value comes from the entry at id_AddMedications; a missing key makes
		    	// getString throw, which leaves emp null and ends in logout. Note the stored keys
		    	// PeriodDay, FreqPer and QuantityFrom feed the request keys Period, FrequencyUnit
		    	// and QuantityForm.
		    	JSONStringer AddPVPlanMedications_item = new JSONStringer()
		        .object().key("item")
			        .object()
		            .key("PatientVisitID").value(PatientVisitID)
		            .key("MedicineID").value(Json_Medications.getJSONObject(id_AddMedications).getString("MedicationID"))
		            .key("Dose").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("Dose")))
		            .key("Period").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("PeriodDay")))
		            .key("Frequency").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("Frequency")))
		            .key("FrequencyUnit").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("FreqPer")))
		            .key("QuantityNumber").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("Quantity")))
		            .key("QuantityForm").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("QuantityFrom")))
		            .key("Route").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("Route")))
		            .key("Notes").value(URLEncoder.encode(Json_Medications.getJSONObject(id_AddMedications).getString("Notes")))
		            .key("SuggestedBy").value(Teriac.Get_UserId(activity))
		            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		        .endObject().endObject();				
		    	StringEntity se = new StringEntity(AddPVPlanMedications_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
		    	 
		    	HttpResponse response = httpclient.execute(httpost);	 
		    	HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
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

	    protected void onPostExecute(String result) {
	    	try{		
	    		// Same convention as the visit response: "null" logs out, an empty string shows an
	    		// error, and anything else counts as success.
	    		String PVPlanMedicationsID = emp.getString("AddPVPlanMedicationsResult");
				if(PVPlanMedicationsID.equals("null")){
					Teriac.logout(activity);		        	
				}else if(PVPlanMedicationsID.equals("")){

					try {
						pDialog.dismiss();
					} catch (Exception e2) {
					}					
					if(Teriac.screen_rotation){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					// The counter is not advanced, so pressing Save again resumes at this same
					// medication.
					Teriac.AlertDialog(activity, "An error occured during the Add Plan Medications process, please contact support." );
				}else{ 
					
					// Advance, then loop by starting a fresh task, since an AsyncTask instance can
					// run only once. With 2 medications, index 0 then 1 are sent, and after the
					// second the counter reaches 2 and the chain moves on.
					id_AddMedications++;
	        		if(id_AddMedications < Json_Medications.length()){
	        			
						new AddPVPlanMedications().execute(Teriac.IP_address+"/AddPVPlanMedications/"+Teriac.Get_Token(activity));
	        		}
	        		else{
	        			// Medications done: assessments go next if any, else ICD10 items, else the
	        			// visit ID is returned.
	        			if(Json_Assessment.length()>0){
		        			
							new AddPVAssessmentConditions().execute(Teriac.IP_address+"/AddPVAssessmentConditions/"+Teriac.Get_Token(activity));
		        		}
						else if(Json_AssessmentICD10.length()>0){
		        			
							new AddPVAssessmentConditionsICD10().execute(Teriac.IP_address+"/AddPVAssessmentConditionsICD10/"+Teriac.Get_Token(activity));
		        		}
						else{
							
							try {
								pDialog.dismiss();
							} catch (Exception e2) {
							}							
							if(Teriac.screen_rotation){
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							}
							Intent returnIntent = new Intent();
							returnIntent.putExtra("PatientVisitIdNew",PatientVisitID);
							returnIntent.putExtra("Edit",false);
							setResult(RESULT_OK,returnIntent);
							activity.finish();
						}
	        		}
				}
			}
			catch(Exception e){
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}				
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				Teriac.logout(activity);
			}    		    
	    }
	}

	/**
	 * Uploads the pending assessment at id_AddAssessment for PatientVisitID, then chains to the
	 * next assessment, to the ICD10 uploads, or to finishing.
	 */
	class AddPVAssessmentConditions extends AsyncTask<String, String, String> {		

	    private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
	            pDialog.show();
		    }
	    }

	    @Override
		protected String doInBackground(String... f_url) {
	    	
	    	try {
	    		
	    		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		    	HttpPost httpost = new HttpPost(f_url[0]);		    	
				    		
		    	// The diagnosis date parts are read with getInt, so an entry whose values are not
		    	// numbers throws, and the failure path logs out. Text values are URL-encoded, and
		    	// the stored key AgeofOnset is sent as AgeOfOnset.
		    	JSONStringer AddPVAssessmentConditions_item = new JSONStringer()
		        .object().key("item")
			        .object()
		            .key("PatientVisitID").value(PatientVisitID)
		            .key("MedicalConditionID").value(Json_Assessment.getJSONObject(id_AddAssessment).getString("ConditionID"))
		            .key("DateDiagnosed_yyy").value(Json_Assessment.getJSONObject(id_AddAssessment).getInt("DateDiagnosed_yyy"))
		            .key("DateDiagnosed_mm").value(Json_Assessment.getJSONObject(id_AddAssessment).getInt("DateDiagnosed_mm"))
		            .key("DateDiagnosed_dd").value(Json_Assessment.getJSONObject(id_AddAssessment).getInt("DateDiagnosed_dd"))
		            .key("AgeOfOnset").value(URLEncoder.encode(Json_Assessment.getJSONObject(id_AddAssessment).getString("AgeofOnset")))
		            .key("ConditionStatus").value(URLEncoder.encode(Json_Assessment.getJSONObject(id_AddAssessment).getString("ConditionStatus")))
		            .key("Comments").value(URLEncoder.encode(Json_Assessment.getJSONObject(id_AddAssessment).getString("Comments")))
		            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		        .endObject().endObject();				
		    	StringEntity se = new StringEntity(AddPVAssessmentConditions_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
		    	 
		    	HttpResponse response = httpclient.execute(httpost);	 
		    	HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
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

	    protected void onPostExecute(String result) {
	    	try{		
	    		// "null" leads to logout, an empty string to an error alert with the counter
	    		// unchanged, and any other value counts as success.
	    		String PVAssessmentConditionsID = emp.getString("AddPVAssessmentConditionsResult");
				if(PVAssessmentConditionsID.equals("null")){
					Teriac.logout(activity);		        	
				}else if(PVAssessmentConditionsID.equals("")){

					try {
						pDialog.dismiss();
					} catch (Exception e2) {
					}					
					if(Teriac.screen_rotation){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					Teriac.AlertDialog(activity, "An error occured during the Add Assessment process, please contact support." );
				}else{ 
					
					// A new task is started for each remaining index until id_AddAssessment equals
					// the array length.
					id_AddAssessment++;
	        		if(id_AddAssessment < Json_Assessment.length()){
	        			
						new AddPVAssessmentConditions().execute(Teriac.IP_address+"/AddPVAssessmentConditions/"+Teriac.Get_Token(activity));
	        		}
	        		else{
	        			// After assessments, only the ICD10 chain can follow; otherwise the dialog
	        			// is released and the visit ID is returned.
	        			if(Json_AssessmentICD10.length()>0){
		        			
							new AddPVAssessmentConditionsICD10().execute(Teriac.IP_address+"/AddPVAssessmentConditionsICD10/"+Teriac.Get_Token(activity));
		        		}
						else{
							
							try {
								pDialog.dismiss();
							} catch (Exception e2) {
							}							
							if(Teriac.screen_rotation){
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							}
						
							Intent returnIntent = new Intent();
							returnIntent.putExtra("PatientVisitIdNew",PatientVisitID);
							returnIntent.putExtra("Edit",false);
							setResult(RESULT_OK,returnIntent);
							activity.finish();
						}
	        		}
				}
			}
			catch(Exception e){
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}				
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				Teriac.logout(activity);
			}    		    
	    }
	}
	
	/**
	 * Uploads the pending ICD10 assessment at id_AddAssessmentICD10 for PatientVisitID. It is the
	 * last chain, so when the counter reaches the array length the screen returns the visit ID and
	 * finishes.
	 */
	class AddPVAssessmentConditionsICD10 extends AsyncTask<String, String, String> {		

	    private JSONObject emp;
		private JSONArray ee;
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
		    	if(Teriac.screen_rotation){
					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					}else{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
				}
	            pDialog.show();
		    }
	    }

	    @Override
		protected String doInBackground(String... f_url) {
	    	
	    	try {
	    		
	    		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		    	HttpPost httpost = new HttpPost(f_url[0]);		    	
				    		
		    	// Same shape as the plain assessment body, with ICD10ID in place of
		    	// MedicalConditionID and a PhysicianUserID taken from the stored entry.
		    	JSONStringer AddPVAssessmentConditions_item = new JSONStringer()
		        .object().key("item")
			        .object()
		            .key("PatientVisitID").value(PatientVisitID)
		            .key("ICD10ID").value(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getString("ICD10ID"))
		            .key("DateDiagnosed_yyy").value(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getInt("DateDiagnosed_yyy"))
		            .key("DateDiagnosed_mm").value(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getInt("DateDiagnosed_mm"))
		            .key("DateDiagnosed_dd").value(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getInt("DateDiagnosed_dd"))
		            .key("AgeOfOnset").value(URLEncoder.encode(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getString("AgeofOnset")))
		            .key("ConditionStatus").value(URLEncoder.encode(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getString("ConditionStatus")))
		            .key("Comments").value(URLEncoder.encode(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getString("Comments")))
		            .key("PhysicianUserID").value(Json_AssessmentICD10.getJSONObject(id_AddAssessmentICD10).getString("PhysicianUserID"))
		            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		        .endObject().endObject();				
		    	StringEntity se = new StringEntity(AddPVAssessmentConditions_item.toString());
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
		    	 
		    	HttpResponse response = httpclient.execute(httpost);	 
		    	HttpEntity entity = response.getEntity();
		        if (entity.getContentLength() != 0) {
		        	InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		            StringBuilder sb = new StringBuilder();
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

	    protected void onPostExecute(String result) {
	    	try{		
	    		// "null" logs out, an empty string alerts with the counter unchanged, and any
	    		// other value counts as success.
	    		String PVAssessmentConditionsICD10ID = emp.getString("AddPVAssessmentConditionsICD10Result");
				if(PVAssessmentConditionsICD10ID.equals("null")){
					Teriac.logout(activity);		        	
				}else if(PVAssessmentConditionsICD10ID.equals("")){

					try {
						pDialog.dismiss();
					} catch (Exception e2) {
					}					
					if(Teriac.screen_rotation){
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					Teriac.AlertDialog(activity, "An error occured during the Add Assessment ICD10 process, please contact support." );
				}else{ 
					
					// Advance and start a fresh task for the next ICD10 entry while any remain.
					id_AddAssessmentICD10++;
	        		if(id_AddAssessmentICD10 < Json_AssessmentICD10.length()){
	        			
						new AddPVAssessmentConditionsICD10().execute(Teriac.IP_address+"/AddPVAssessmentConditionsICD10/"+Teriac.Get_Token(activity));
	        		}
	        		else{
	        			
							// End of every add path that uploads items: dismiss the dialog,
							// release orientation, and return the new visit ID with Edit false.
							try {
								pDialog.dismiss();
							} catch (Exception e2) {
							}							
							if(Teriac.screen_rotation){
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							}
						
							Intent returnIntent = new Intent();
							returnIntent.putExtra("PatientVisitIdNew",PatientVisitID);
							returnIntent.putExtra("Edit",false);
							setResult(RESULT_OK,returnIntent);
							activity.finish();
	        		}
				}
			}
			catch(Exception e){
				try {
					pDialog.dismiss();
				} catch (Exception e2) {
				}				
				if(Teriac.screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				// Any exception in handling the response, including a null emp left by a failed
				// request, dismisses the dialog and logs out.
				Teriac.logout(activity);
			}    		    
	    }
	}
	
	
}
