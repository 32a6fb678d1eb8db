/*
 * Shows and edits the pregnancy and delivery details of one patient visit as an Android fragment.
 * On creation it binds every input, fills three drop-down lists, decides whether the current user
 * may edit, attaches a change listener to each input and then loads the record through
 * RefreshData. RefreshData's Get_Data task fetches JSON over HTTPS and copies each value into both
 * its widget and a baseline field. Any edit that differs from its baseline reveals the Save/Cancel
 * bar; dates and long notes are chosen in separate popup activities whose results come back to
 * onActivityResult keyed by request codes 1 to 15. Save posts the whole form through
 * EditPatientVisitsPregnancyDetails and reloads on success, while Cancel only reloads, which
 * discards local edits.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
 * Suppresses lint's new-API warnings for the whole fragment; it has no effect at runtime, so any
 * newer API used below still needs a device that has it.
 */
@SuppressLint("NewApi")
public class DataPatientVisitsPregnancyDetails extends Fragment {
	/**
	 * Root view inflated in onCreateView; every widget field below is looked up from it, so none
	 * of them can be used before onCreateView has run.
	 */
	View view;
	private EditText editText_FatherOfBaby;
	private TextView PStartDate;
	private CheckBox checkBox_IsTwins , checkBox_LMPIsSure;
	/**
	 * Date display views that open Popup_Date when tapped; their text is either the server's
	 * preformatted display string or a chosen date formatted as dd MMM yyyy.
	 */
	private TextView LMPDate , LMPEDC , InitialExamDate , InitialExamEDC , FHRDDate , FHRDEDC; 
	private TextView UltraSoundDate , UltraSoundEDC , UltraSound2Date , UltraSound2EDC , ConsensusEDC , DeliveryDate ;
	/**
	 * Gestational ages come as a weeks/days pair for each source; all of them are free text,
	 * compared trimmed against their baselines and sent trimmed as strings on save.
	 */
	private EditText editText_LMPGestAgeWeeks , editText_LMPGestAgeDays; 
	private EditText editText_InitialExamGestAgeWeeks , editText_InitialExamGestAgeDays ; 
	private EditText editText_FHRDGestAgeWeeks , editText_FHRDGestAgeDays;
	private EditText editText_UltraSoundGestAgeWeeks , editText_UltraSoundGestAgeDays;
	private EditText editText_UltraSound2GestAgeWeeks , editText_UltraSound2GestAgeDays;
	private EditText editText_GestAge , editText_LaborLength ;
	/**
	 * For delivery type and infant sex the spinner position itself is the stored code: the index
	 * into list_DeliveryType or list_Gender is what is loaded and saved, so reordering those lists
	 * changes the meaning of existing records.
	 */
	private Spinner drop_down_DeliveryType , drop_down_InfantGender , drop_down_InfantWeightUnit;
	/**
	 * Backing lists filled by the AddDataOnDropDown methods; list_InfantWeightUnit is also read on
	 * load and save because the weight unit is stored as its text label rather than its position.
	 */
	private ArrayList<String> list_DeliveryType , list_Gender , list_InfantWeightUnit;
	private EditText editText_InfantName , editText_InfantWeight;
	/**
	 * Despite the editText prefix these are TextViews: their text is edited in the Popup_EditText
	 * activity under request codes 14 and 15, not typed in place.
	 */
	private TextView editText_OC , editText_NC; 
	private Button btn_Save , btn_Cancel;
	/**
	 * Bar holding Save and Cancel; it acts as the form's dirty flag, shown by any listener that
	 * sees a value differ from its baseline and hidden again only by RefreshData and by a
	 * completed load.
	 */
	private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
	/**
	 * Id of the visit on screen, taken from ViewDataPatientVisits at the end of onCreateView and
	 * sent both in the load URL and in the save body.
	 */
	private String PatientVisitID;
	/**
	 * Baseline values as last loaded from the server; the change listeners compare the live widget
	 * contents against these to decide whether to reveal the Save/Cancel bar.
	 */
	String FatherOfBaby = "" , PStart_Date = "";
	/**
	 * Baseline check states, compared with isChecked in the two checkbox listeners.
	 */
	boolean IsTwins = false , LMPIsSure = false;
	/**
	 * Chosen dates, one Calendar per date field. Null means the field has no date: the date
	 * listeners then seed the picker with today, and the save task sends zero for year, month and
	 * day.
	 */
	private Calendar c_PStart , c_LMP , c_LMPEDC , c_InitialExam , c_InitialExamEDC , c_FHRD , c_FHRDEDC;
	private Calendar c_UltraSound , c_UltraSoundEDC , c_UltraSound2 , c_UltraSound2EDC , c_ConsensusEDC , c_Delivery;
	/**
	 * Display strings and text baselines, one per field, assigned in Get_Data right after the
	 * matching widget is filled.
	 */
	String LMP_Date = "" , LMPGestAgeWeeks = "" , LMPGestAgeDays = "" , LMPEDC_Date = ""; 
	String InitialExam_Date = "" , InitialExamGestAgeWeeks = "" , InitialExamGestAgeDays = "" , InitialExamEDC_Date = "" ; 
	String FHRD_Date = "" , FHRDGestAgeWeeks = "" , FHRDGestAgeDays = "" , FHRDEDC_Date = "";
	String UltraSound_Date = "" , UltraSoundGestAgeWeeks = "" , UltraSoundGestAgeDays = "" , UltraSoundEDC_Date = "";
	String UltraSound2_Date = "" , UltraSound2GestAgeWeeks = "" , UltraSound2GestAgeDays = "" , UltraSound2EDC_Date = "";
	String ConsensusEDC_Date = "" , Delivery_Date = "" , GestAge = "" , LaborLength = "";
	/**
	 * Baseline delivery type as a spinner position, loaded from the DeliveryType integer; 0 is the
	 * first entry, N/A.
	 */
	int DeliveryType = 0;
	String OC = "" , InfantName = ""; 
	/**
	 * Baseline infant sex as a spinner position into list_Gender: 0 Male, 1 Female, 2 Ambiguous.
	 */
	int InfantGender = 0;
	/**
	 * InfantWeightUnit holds a label such as kilograms, not a position, and is matched against
	 * list_InfantWeightUnit by trimmed text.
	 */
	String InfantWeight = "" , InfantWeightUnit = "", NC = ""; 

	/**
	 * Host activity and context read once from static fields of TabVisits when this fragment
	 * object is constructed; dialogs, popup intents and Teriac helper calls below use these
	 * instead of getActivity().
	 */
	final Activity Activity = com.Smart.EMR.TabVisits.activity;
	final Context Ctx = com.Smart.EMR.TabVisits.ctx;
	/**
	 * Edit right for this visit, decided once in onCreateView; false by default, it gates the save
	 * request and is passed to Popup_EditText as the Edit extra.
	 */
	boolean PermissionsEdit = false;
	/**
	 * Builds the form in a fixed order: bind widgets, fill the spinners, decide permission, attach
	 * one listener per input, set the visit id, then start the first load. The listeners only
	 * reveal the Save/Cancel bar; nothing reaches the server until Save is pressed.
	 */
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to Container
		// itself.
		view = Inflater.inflate(R.layout.activity_data_patient_visits_pregnancy_details, Container, false);
		
		//1-Captures the FatherOfBaby input by the user
		editText_FatherOfBaby = (EditText) view.findViewById(R.id.editText_FatherOfBaby);
		//2-Captures the PStartDate selected by the user
		PStartDate = (TextView) view.findViewById(R.id.PStartDate);
		//3- Capture the IsTwins checked/unchecked by the user
		checkBox_IsTwins = (CheckBox) view.findViewById(R.id.checkBox_IsTwins);
		//4- Capture the LMPIsSure checked/unchecked by the user
		checkBox_LMPIsSure = (CheckBox) view.findViewById(R.id.checkBox_LMPIsSure);
		//5- Capture the LMPDate selected by the user
		LMPDate = (TextView) view.findViewById(R.id.LMPDate);
		//6- Capture the LMPGestAgeWeeks input by the user
		editText_LMPGestAgeWeeks = (EditText) view.findViewById(R.id.editText_LMPGestAgeWeeks);
		//7- Capture the LMPGestAgeDays input by the user
		editText_LMPGestAgeDays = (EditText) view.findViewById(R.id.editText_LMPGestAgeDays);
		//8- Capture the LMPEDC selected by the user
    	LMPEDC = (TextView) view.findViewById(R.id.LMPEDC);
    	//9- Capture the InitialExamDate selected by the user
    	InitialExamDate = (TextView) view.findViewById(R.id.InitialExamDate);
    	//10-Capture the InitialExamGestAgeWeeks input by the user
    	editText_InitialExamGestAgeWeeks = (EditText)  view.findViewById(R.id.editText_InitialExamGestAgeWeeks);
    	//11-Capture the InitialExamGestAgeDays input by the user
    	editText_InitialExamGestAgeDays = (EditText)  view.findViewById(R.id.editText_InitialExamGestAgeDays);
    	//12-Capture the InitialExamEDC selected by the user
    	InitialExamEDC = (TextView) view.findViewById(R.id.InitialExamEDC);
    	//13-Capture the FHRDDate selected by the user
    	FHRDDate = (TextView) view.findViewById(R.id.FHRDDate);
    	//14-Capture the FHRDGestAgeWeeks input by the user
    	editText_FHRDGestAgeWeeks = (EditText) view.findViewById(R.id.editText_FHRDGestAgeWeeks);
    	//15-Capture the FHRDGestAgeDays input by the user
    	editText_FHRDGestAgeDays = (EditText) view.findViewById(R.id.editText_FHRDGestAgeDays);
    	//16-Capture the FHRDEDC selected by the user
    	FHRDEDC = (TextView) view.findViewById(R.id.FHRDEDC);
    	//17-Capture the UltraSoundDate selected by the user
    	UltraSoundDate = (TextView) view.findViewById(R.id.UltraSoundDate);
    	//18-Capture the UltraSoundGestAgeWeeks input by the user
    	editText_UltraSoundGestAgeWeeks = (EditText) view.findViewById(R.id.editText_UltraSoundGestAgeWeeks);
    	//19-Capture the UltraSoundGestAgeDays input by the user
    	editText_UltraSoundGestAgeDays = (EditText) view.findViewById(R.id.editText_UltraSoundGestAgeDays);
    	//20-Capture the UltraSoundEDC selected by the user
    	UltraSoundEDC = (TextView) view.findViewById(R.id.UltraSoundEDC);
    	//21-Capture the UltraSound2Date selected by the user
    	UltraSound2Date = (TextView) view.findViewById(R.id.UltraSound2Date);
    	//22-Capture the UltraSound2GestAgeWeeks input by the user
    	editText_UltraSound2GestAgeWeeks = (EditText) view.findViewById(R.id.editText_UltraSound2GestAgeWeeks);
    	//23-Capture the UltraSound2GestAgeDays input by the user
    	editText_UltraSound2GestAgeDays = (EditText) view.findViewById(R.id.editText_UltraSound2GestAgeDays);
    	//24-Capture the UltraSound2EDC selected by the user
    	UltraSound2EDC = (TextView) view.findViewById(R.id.UltraSound2EDC);
    	//25-Capture the ConsensusEDC selected by the user
    	ConsensusEDC = (TextView) view.findViewById(R.id.ConsensusEDC);
    	//26-Capture the DeliveryDate selected by the user
    	DeliveryDate = (TextView) view.findViewById(R.id.DeliveryDate);
    	//27-Capture the GestAge input by the user
    	editText_GestAge = (EditText) view.findViewById(R.id.editText_GestAge);
    	//28-Capture the LaborLength input by the user
    	editText_LaborLength = (EditText) view.findViewById(R.id.editText_LaborLength);
    	//29- Capture the DeliveryType selected by the user
    	drop_down_DeliveryType = (Spinner) view.findViewById(R.id.drop_down_DeliveryType);
    	//30- Capture the OC selected by the user
    	editText_OC = (TextView) view.findViewById(R.id.editText_OC);
    	
    	

    	//31- Capture the InfantName input by the user
    	editText_InfantName = (EditText) view.findViewById(R.id.editText_InfantName);    	
    	//32- Capture the InfantGender selected by the user
    	drop_down_InfantGender = (Spinner) view.findViewById(R.id.drop_down_InfantGender);
		//33- Capture the InfantWeight input by the user
    	editText_InfantWeight = (EditText) view.findViewById(R.id.editText_InfantWeight);
		//34- Capture the InfantWeightUnit selected by the user
    	drop_down_InfantWeightUnit = (Spinner) view.findViewById(R.id.drop_down_InfantWeightUnit);
    	//35- Capture the NC selected by the user
    	editText_NC = (TextView) view.findViewById(R.id.editText_NC);
    	
    	
    	
        //36- The layout holding btn_Save and btn_Cancel, hidden until something changes
		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		// Starts hidden so the form opens clean; the listeners reveal it once a value differs from
		// what was loaded.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		//37- Captures the btn_Save clicked by the user
		btn_Save = (Button) view.findViewById(R.id.btn_Save);
		//38- Captures the btn_Cancel clicked by the user
		btn_Cancel=(Button) view.findViewById(R.id.btn_Cancel);
    	
        //39- Add data on the DropDownDeliveryType 
		AddDataOnDropDownDeliveryType();
        //40- Add data on the DropDownGender 
		AddDataOnDropDownGender();
        //41- Add data on the DropDownWeightUnit 
		AddDataOnDropDownWeightUnit();
		
        // Permission ladder. Every branch that denies editing requires a non-admin, so admins
        // always end with PermissionsEdit true. A non-admin is denied when the selected visit's
        // Outcome is 1 or 3, when their visit permission level is neither 7 nor 8, or when the
        // visit's DoctorID differs from their user id; only a non-admin who passes all three
        // checks may edit. Both lists are indexed by the row position clicked in the visits list.
        if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) ==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) ==3)){
			PermissionsEdit = false;
		}
		else if(Teriac.Get_IsAdmin(Activity) == false && Teriac.Get_PermissionsPatientsVisits(Activity) != 7 && Teriac.Get_PermissionsPatientsVisits(Activity) != 8){
			PermissionsEdit = false;
		}
		else if(Teriac.Get_IsAdmin(Activity) == false && !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
			// The ids are compared with String.equals, so they must match exactly, including case
			// and surrounding spaces.
			PermissionsEdit = false;
		}
		else{
			PermissionsEdit = true;
		}
		
		//Begin Data
    	//------1------
		editText_FatherOfBaby.addTextChangedListener(new TextWatcher() {
		    // afterTextChanged and beforeTextChanged stay empty in every watcher of this form; the
		    // comparison is done only in onTextChanged.
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Both sides are trimmed, so adding or removing only spaces does not count as a
		     // change. The bar is only ever shown here, never hidden, so typing the original text
		     // back leaves it visible until the next reload.
		     if(!editText_FatherOfBaby.getText().toString().trim().equals(FatherOfBaby.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------2------
		PStartDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	// The picker is seeded with yyy, MM and dd extras. MM comes from SimpleDateFormat,
		     	// so it is 1-based: a March date sends 3.
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// With no stored start date the picker opens on today's date, otherwise on the
		     	// stored one.
		     	if(c_PStart == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PStart.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_PStart.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_PStart.getTime())));
		         }
		        // Request code 1 sends the picker's result to the PStartDate branch of
		        // onActivityResult; the thirteen date fields use codes 1 to 13 in form order.
		        startActivityForResult(intent, 1);	    
			}

		});
		
    	//------3------
		checkBox_IsTwins.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Compares against the loaded IsTwins, so only a toggle away from the stored state
				// reveals the bar; toggling back does not hide it.
				if(isChecked != IsTwins){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}

			}
		});
		
		
    	//------4------
    	checkBox_LMPIsSure.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Same rule for LMPIsSure: the bar appears when the box no longer matches the
				// value loaded from the server.
				if(isChecked != LMPIsSure){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}

			}

		});
    	
    	
    	
    	//------5------
		LMPDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the LMP picker from c_LMP, or from today when no LMP date is stored.
		     	if(c_LMP == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime())));
		         }
		        // Request code 2 routes the chosen LMP date back to its branch in
		        // onActivityResult.
		        startActivityForResult(intent, 2);	    
			}

		});
		

		
    	//------6------
		editText_LMPGestAgeWeeks.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // LMP weeks are plain text; nothing here checks that the entry is numeric, and the
		     // trimmed text is what the save task sends.
		     if(!editText_LMPGestAgeWeeks.getText().toString().trim().equals(LMPGestAgeWeeks.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------7------
		editText_LMPGestAgeDays.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // The days part of the LMP age has its own baseline, so editing either half alone is
		     // enough to reveal the bar.
		     if(!editText_LMPGestAgeDays.getText().toString().trim().equals(LMPGestAgeDays.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------8------
		LMPEDC.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// LMPEDC has its own Calendar, independent of c_LMP; picking an LMP date does not
		     	// compute or change this one.
		     	if(c_LMPEDC == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMPEDC.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMPEDC.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMPEDC.getTime())));
		         }
		        // Request code 3 returns the chosen LMPEDC date to its branch.
		        startActivityForResult(intent, 3);	    
			}

		});
    	//------9------
		InitialExamDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the picker from the stored initial exam date, or from today when there is
		     	// none.
		     	if(c_InitialExam == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExam.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExam.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExam.getTime())));
		         }
		        // Request code 4 returns the initial exam date.
		        startActivityForResult(intent, 4);	    
			}

		});
		
		
    	//------10------
		editText_InitialExamGestAgeWeeks.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Initial exam weeks, compared trimmed against the loaded InitialExamGestAgeWeeks.
		     if(!editText_InitialExamGestAgeWeeks.getText().toString().trim().equals(InitialExamGestAgeWeeks.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------11------
		editText_InitialExamGestAgeDays.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Initial exam days, compared trimmed against the loaded InitialExamGestAgeDays.
		     if(!editText_InitialExamGestAgeDays.getText().toString().trim().equals(InitialExamGestAgeDays.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------12------
		InitialExamEDC.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds from c_InitialExamEDC, or today when the loaded record had a zero year for
		     	// this field.
		     	if(c_InitialExamEDC == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExamEDC.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExamEDC.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExamEDC.getTime())));
		         }
		        // Request code 5 returns the initial exam EDC date.
		        startActivityForResult(intent, 5);	    
			}

		});
    	//------13------
		FHRDDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the FHRD picker from c_FHRD, or today when unset.
		     	if(c_FHRD == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRD.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRD.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRD.getTime())));
		         }
		        // Request code 6 returns the FHRD date.
		        startActivityForResult(intent, 6);	    
			}

		});
		
    	//------14------
		editText_FHRDGestAgeWeeks.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // FHRD weeks, compared trimmed against the loaded FHRDGestAgeWeeks.
		     if(!editText_FHRDGestAgeWeeks.getText().toString().trim().equals(FHRDGestAgeWeeks.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------15------
		editText_FHRDGestAgeDays.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // FHRD days, compared trimmed against the loaded FHRDGestAgeDays.
		     if(!editText_FHRDGestAgeDays.getText().toString().trim().equals(FHRDGestAgeDays.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------16------
		FHRDEDC.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the FHRDEDC picker from its own Calendar, or today.
		     	if(c_FHRDEDC == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRDEDC.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRDEDC.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRDEDC.getTime())));
		         }
		        // Request code 7 returns the FHRD EDC date.
		        startActivityForResult(intent, 7);	    
			}

		});
    	//------17------
		UltraSoundDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the first ultrasound picker from c_UltraSound, or today.
		     	if(c_UltraSound == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound.getTime())));
		         }
		        // Request code 8 returns the first ultrasound date.
		        startActivityForResult(intent, 8);	    
			}

		});
		
    	//------18------
		editText_UltraSoundGestAgeWeeks.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // First ultrasound weeks; each ultrasound has its own pair of age inputs and
		     // baselines.
		     if(!editText_UltraSoundGestAgeWeeks.getText().toString().trim().equals(UltraSoundGestAgeWeeks.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------19------
		editText_UltraSoundGestAgeDays.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // First ultrasound days, compared trimmed against UltraSoundGestAgeDays.
		     if(!editText_UltraSoundGestAgeDays.getText().toString().trim().equals(UltraSoundGestAgeDays.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------20------
		UltraSoundEDC.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the first ultrasound EDC picker, or today when unset.
		     	if(c_UltraSoundEDC == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSoundEDC.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSoundEDC.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSoundEDC.getTime())));
		         }
		        // Request code 9 returns the first ultrasound EDC date.
		        startActivityForResult(intent, 9);	    
			}

		});
		
    	//------21------
		UltraSound2Date.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the second ultrasound picker from c_UltraSound2, which is kept apart from
		     	// the first ultrasound date.
		     	if(c_UltraSound2 == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2.getTime())));
		         }
		        // Request code 10 returns the second ultrasound date.
		        startActivityForResult(intent, 10);	    
			}

		});
		
    	//------22------
		editText_UltraSound2GestAgeWeeks.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Second ultrasound weeks, compared trimmed against UltraSound2GestAgeWeeks.
		     if(!editText_UltraSound2GestAgeWeeks.getText().toString().trim().equals(UltraSound2GestAgeWeeks.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------23------
		editText_UltraSound2GestAgeDays.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Second ultrasound days, compared trimmed against UltraSound2GestAgeDays.
		     if(!editText_UltraSound2GestAgeDays.getText().toString().trim().equals(UltraSound2GestAgeDays.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------24------
		UltraSound2EDC.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the second ultrasound EDC picker, or today.
		     	if(c_UltraSound2EDC == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2EDC.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2EDC.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2EDC.getTime())));
		         }
		        // Request code 11 returns the second ultrasound EDC date.
		        startActivityForResult(intent, 11);	    
			}

		});
		
    	//------25------
		ConsensusEDC.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// ConsensusEDC is chosen by hand like the other dates; nothing in this class
		     	// derives it from the per-source EDC dates.
		     	if(c_ConsensusEDC == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_ConsensusEDC.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_ConsensusEDC.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_ConsensusEDC.getTime())));
		         }
		        // Request code 12 returns the consensus EDC date.
		        startActivityForResult(intent, 12);	    
			}

		});
    	//------26------
		DeliveryDate.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
		     	Intent intent = new Intent(Ctx, Popup_Date.class);
		     	// Seeds the delivery date picker from c_Delivery, or today.
		     	if(c_Delivery == null){
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
		         }
		     	else{
		     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Delivery.getTime())));
		     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_Delivery.getTime())));
		     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_Delivery.getTime())));
		         }
		        // Request code 13 returns the delivery date.
		        startActivityForResult(intent, 13);	    
			}

		});
		
    	//------27------
		editText_GestAge.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Compared with GestAge, which holds the server's DeliveryGestAge value.
		     if(!editText_GestAge.getText().toString().trim().equals(GestAge.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------28------
		editText_LaborLength.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Labor length is free text, compared trimmed against the loaded LaborLength.
		     if(!editText_LaborLength.getText().toString().trim().equals(LaborLength.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------29------
		drop_down_DeliveryType.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				    // position indexes list_DeliveryType and is compared as a number with the
				    // loaded code, so any selection other than the stored position reveals the
				    // bar.
				    if(position != DeliveryType){
						relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);	
					}
				}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
    	//------30------
		editText_OC.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		     	// Opens the long-text editor with the current OC text and the PermissionsEdit
		     	// flag; request code 14 returns the edited text.
		     	Intent intent = new Intent(Activity, Popup_EditText.class);
		     	intent.putExtra("Text", editText_OC.getText().toString());
		     	intent.putExtra("Edit", PermissionsEdit);
		        startActivityForResult(intent, 14);
		     }
		});
		
    	//------31------
		drop_down_InfantGender.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				    // Same position comparison for infant sex against the loaded InfantGender.
				    if(position != InfantGender){
						relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);	
					}
				}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		
    	//------32------
		editText_InfantName.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Infant name, compared trimmed; on save it is URL-encoded before going into the JSON
		     // body.
		     if(!editText_InfantName.getText().toString().trim().equals(InfantName.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
		
    	//------33------
		editText_InfantWeight.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }
		    public void beforeTextChanged(CharSequence s, int start,
		      int count, int after) {
		    }
		    public void onTextChanged(CharSequence s, int start,
		      int before, int count) {
		
		     // Infant weight stays text here and is sent as a trimmed string, separate from its
		     // unit spinner.
		     if(!editText_InfantWeight.getText().toString().trim().equals(InfantWeight.trim())){
		    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);			
		     }
		    }

		});
    	//------34------
		drop_down_InfantWeightUnit.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				    // Compared by label because the baseline InfantWeightUnit is the text stored
				    // on the server. While the baseline is empty or matches no list entry, every
				    // selection counts as a change.
				    if(!list_InfantWeightUnit.get(position).toString().trim().equals(InfantWeightUnit.toString().trim())){
						relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);	
					}
				}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {	
			}
		});
		
    	//------35------
		editText_NC.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		     	Intent intent = new Intent(Activity, Popup_EditText.class);
		     	// Same popup for NC, returning under request code 15.
		     	intent.putExtra("Text", editText_NC.getText().toString());
		     	intent.putExtra("Edit", PermissionsEdit);
		        startActivityForResult(intent, 15);
		     }
		});
		
    	//------36------
		btn_Cancel.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	// Cancel reloads from the server instead of restoring the baselines locally, so it
		    	// needs a connection and overwrites every field, including dates picked since the
		    	// last load.
		    	RefreshData();
		     }
		});
    	//------37------
		btn_Save.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) {
		    	// Checks connectivity first and permission second; only when both pass is the save
		    	// task started.
		    	if(Teriac.haveNetworkConnection(Activity)){             		    		
		    		if(PermissionsEdit){
		    			// The session token is the last path segment of the save URL; the visit id
		    			// travels in the JSON body instead.
		    			new EditPatientVisitsPregnancyDetails().execute(Teriac.IP_address + "/EditPatientVisitsPregnancyDetails/" + Teriac.Get_Token(Activity));
		    		}
		    		else{
		    			Teriac.AlertDialog(Activity,"You do not have permission to edit this visit.");
		    		}
		    	}
		    	else{            		    		
		    		Teriac.AlertDialog(Activity,"No Internet connection");
		    	}
		     }
		});
		// Must run before RefreshData below, because the load URL appends this id; it uses the
		// same clicked-row index as the permission check.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		//End Data
		
		RefreshData();
		return view;
	}
	
	/**
	 * Hides the bar up front and, when online, starts Get_Data; the URL ends with the token and
	 * the visit id joined by a comma. Offline it only shows an alert and leaves the widgets as
	 * they are.
	 */
	private void RefreshData() {
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
    	if(Teriac.haveNetworkConnection(Activity)){             		    		
    		new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsPregnancyDetails/" + Teriac.Get_Token(Activity)  + "," + PatientVisitID);     
    	}
    	else{
    		Teriac.AlertDialog(Activity,"No Internet connection");
    	}
	}


	/**
	 * Loads the record: doInBackground fetches and parses the JSON into emp, and onPostExecute
	 * copies it into widgets and baselines on the UI thread. The return value is always null, so
	 * results pass through the emp field.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
        /**
         * Parsed response; stays null when the request or the parse failed, which onPostExecute
         * uses to choose between a retry message and logout.
         */
        private JSONObject emp;
        private JSONArray ee;
        @Override
        protected void onPreExecute() {
            // The progress dialog is a static of View_data shared with the save task, so it is
            // only shown when not already visible; after a successful save the reload finds it
            // still showing.
            if(!View_data.pDialog.isShowing()){
        		View_data.pDialog.show();
        	}
        }

        protected String doInBackground(String... f_url) {
        	try {
        		// HTTPS client built by ToolsHttps, the same source the save task uses.
        		DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
            	HttpGet httpget = new HttpGet(f_url[0]);
            	HttpResponse response = httpsclient.execute(httpget);
            	HttpEntity entity = response.getEntity();
            	// getContentLength returns -1 when the length is unknown, so only an explicit
            	// zero-length body is skipped and a chunked reply is still read.
            	if (entity.getContentLength() != 0){
            		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
            		StringBuilder sb=new StringBuilder();  
            		BufferedReader br = new BufferedReader(is);  
            		// Lines are joined without separators; JSON still parses, since line breaks
            		// between tokens are only whitespace.
            		String read = br.readLine(); 

            		while(read != null) {  
            			sb.append(read);  
            			read =br.readLine();  
            		}
            		emp = new JSONObject(sb.toString());  
            	}
            } catch (Exception e) {
            }
        	// Any exception, whether network, HTTP or JSON, is swallowed here and leaves emp null.
        	return null;
        }

        protected void onPostExecute(String file_url) {
        	try{
				// With emp null this throws a NullPointerException and lands in the catch below
				// with the retry message; a reply without this key lands there too but, emp being
				// set, logs the user out.
				ee = emp.getJSONArray("ViewDataPatientVisitsPregnancyDetailsResult");
	            // An empty array fills nothing and leaves the previous values on screen; the
	            // dialog is still dismissed at the end.
	            if (ee.length() > 0){
	            	// Only the first row is read. Each widget is filled before its baseline is
	            	// assigned, so the text listeners fire while the old baseline is still in
	            	// place and may reveal the bar; the last step of this block hides it again.
	            	JSONObject e = ee.getJSONObject(0);
	            	//1- View the FatherOfBaby
	            	editText_FatherOfBaby.setText(e.getString("FatherOfBaby"));
		    		FatherOfBaby = e.getString("FatherOfBaby");
		    		//2- View the PStartDate
	            	if(e.getInt("PStartDate_yyy") != 0){
	            		// A zero year marks an absent date. Otherwise the server's 1-based month
	            		// becomes Calendar's 0-based index, so a month of 3 becomes 2; the
	            		// Calendar keeps the current time of day on the chosen date.
	            		c_PStart = Calendar.getInstance();
	            		c_PStart.set(e.getInt("PStartDate_yyy"), e.getInt("PStartDate_mm")-1, e.getInt("PStartDate_dd"));
	            	}
	            	else{
	            		c_PStart = null;
	            	}
            		// The server also sends a ready display string, which is shown unchanged and
            		// kept as the baseline.
            		PStart_Date = e.getString("PStartDate"); 
	            	PStartDate.setText(e.getString("PStartDate"));
		    		//3- View the IsTwins
	            	checkBox_IsTwins.setChecked(e.getBoolean("IsTwins"));
	            	// The baseline is set after setChecked, so the checkbox listener compares
	            	// against the previous value during this call.
	            	IsTwins = e.getBoolean("IsTwins");
		    		//4- View the LMPIsSure
	            	checkBox_LMPIsSure.setChecked(e.getBoolean("LMPIsSure"));
	            	LMPIsSure = e.getBoolean("LMPIsSure");
	            	//5- View the LMPDate
	            	if(e.getInt("LMPDate_yyy") != 0){
	            		// Same zero-year rule as the start date: a zero year clears c_LMP, so a
	            		// later save sends zeros again.
	            		c_LMP = Calendar.getInstance();
	            		c_LMP.set(e.getInt("LMPDate_yyy"), e.getInt("LMPDate_mm")-1, e.getInt("LMPDate_dd"));
	            	}
	            	else{
	            		c_LMP = null;
	            	}
	            	LMP_Date = e.getString("LMPDate");
	            	LMPDate.setText(e.getString("LMPDate"));
		    		//6- View the LMPGestAgeWeeks
	            	editText_LMPGestAgeWeeks.setText(e.getString("LMPGestAgeWeeks"));
	            	LMPGestAgeWeeks = e.getString("LMPGestAgeWeeks");
		    		//7- View the LMPGestAgeDays
	            	editText_LMPGestAgeDays.setText(e.getString("LMPGestAgeDays"));
	            	LMPGestAgeDays = e.getString("LMPGestAgeDays");
		    		//8- View the LMPEDC
	            	if(e.getInt("LMPEDC_yyy") != 0){
		            	// LMPEDC uses its own key group, LMPEDC_yyy, _mm and _dd, with the same
		            	// minus-one month shift.
		            	c_LMPEDC = Calendar.getInstance();
		            	c_LMPEDC.set(e.getInt("LMPEDC_yyy"), e.getInt("LMPEDC_mm")-1, e.getInt("LMPEDC_dd"));
	            	}
	            	else{
	            		c_LMPEDC = null;
	            	}
	            	LMPEDC_Date = e.getString("LMPEDC");
	            	LMPEDC.setText(e.getString("LMPEDC"));
		    		//9- View the InitialExamDate
	            	if(e.getInt("InitialExamDate_yyy") != 0){
	            		// Initial exam date, read under the InitialExamDate_ keys.
	            		c_InitialExam = Calendar.getInstance();
	            		c_InitialExam.set(e.getInt("InitialExamDate_yyy"), e.getInt("InitialExamDate_mm")-1, e.getInt("InitialExamDate_dd"));
	            	}
	            	else{
	            		c_InitialExam = null;
	            	}
	            	InitialExam_Date = e.getString("InitialExamDate");
	            	InitialExamDate.setText(e.getString("InitialExamDate"));
		    		//10- View the InitialExamGestAgeWeeks
	            	editText_InitialExamGestAgeWeeks.setText(e.getString("InitialExamGestAgeWeeks"));
	            	InitialExamGestAgeWeeks = e.getString("InitialExamGestAgeWeeks");
		    		//11- View the InitialExamGestAgeDays
	            	editText_InitialExamGestAgeDays.setText(e.getString("InitialExamGestAgeDays"));
	            	InitialExamGestAgeDays = e.getString("InitialExamGestAgeDays");
		    		//12- View the InitialExamEDC
	            	if(e.getInt("InitialExamEDC_yyy") != 0){
		            	// Initial exam EDC, read under the InitialExamEDC_ keys.
		            	c_InitialExamEDC = Calendar.getInstance();
		            	c_InitialExamEDC.set(e.getInt("InitialExamEDC_yyy"), e.getInt("InitialExamEDC_mm")-1, e.getInt("InitialExamEDC_dd"));
	            	}
	            	else{
	            		c_InitialExamEDC = null;
	            	}
	            	InitialExamEDC_Date = e.getString("InitialExamEDC");
	            	InitialExamEDC.setText(e.getString("InitialExamEDC"));
		    		//13- View the FHRDDate
	            	if(e.getInt("FHRDDate_yyy") != 0){
	            		// FHRD date, read under the FHRDDate_ keys.
	            		c_FHRD= Calendar.getInstance();
	            		c_FHRD.set(e.getInt("FHRDDate_yyy"), e.getInt("FHRDDate_mm")-1, e.getInt("FHRDDate_dd"));
	            	}
	            	else{
	            		c_FHRD = null;
	            	}
	            	FHRD_Date = e.getString("FHRDDate");
	            	FHRDDate.setText(e.getString("FHRDDate"));
		    		//14- View the FHRDGestAgeWeeks
	            	editText_FHRDGestAgeWeeks.setText(e.getString("FHRDGestAgeWeeks"));
	            	FHRDGestAgeWeeks = e.getString("FHRDGestAgeWeeks");
		    		//15- View the FHRDGestAgeDays
	            	editText_FHRDGestAgeDays.setText(e.getString("FHRDGestAgeDays"));
	            	FHRDGestAgeDays = e.getString("FHRDGestAgeDays");
		    		//16- View the FHRDEDC
	            	if(e.getInt("FHRDEDC_yyy") != 0){
	            		// FHRD EDC, read under the FHRDEDC_ keys.
	            		c_FHRDEDC = Calendar.getInstance();
	            		c_FHRDEDC.set(e.getInt("FHRDEDC_yyy"), e.getInt("FHRDEDC_mm")-1, e.getInt("FHRDEDC_dd"));
	            	}
	            	else{
	            		c_FHRDEDC = null;
	            	}
	            	FHRDEDC_Date = e.getString("FHRDEDC");
	            	FHRDEDC.setText(e.getString("FHRDEDC"));
		    		//17- View the UltraSoundDate
	            	if(e.getInt("UltraSoundDate_yyy") != 0){
	            		// First ultrasound date, read under the UltraSoundDate_ keys.
	            		c_UltraSound = Calendar.getInstance();
		            	c_UltraSound.set(e.getInt("UltraSoundDate_yyy"), e.getInt("UltraSoundDate_mm")-1, e.getInt("UltraSoundDate_dd"));
	            	}
	            	else{
	            		c_UltraSound = null;
	            	}
	            	UltraSound_Date = e.getString("UltraSoundDate");
	            	UltraSoundDate.setText(e.getString("UltraSoundDate"));
		    		//18- View the UltraSoundGestAgeWeeks
	            	editText_UltraSoundGestAgeWeeks.setText(e.getString("UltraSoundGestAgeWeeks"));
	            	UltraSoundGestAgeWeeks = e.getString("UltraSoundGestAgeWeeks");
		    		//19- View the UltraSoundGestAgeDays
	            	editText_UltraSoundGestAgeDays.setText(e.getString("UltraSoundGestAgeDays"));
	            	UltraSoundGestAgeDays = e.getString("UltraSoundGestAgeDays");
		    		//20- View the UltraSoundEDC
	            	if(e.getInt("UltraSoundEDC_yyy") != 0){
	            		// First ultrasound EDC, read under the UltraSoundEDC_ keys.
	            		c_UltraSoundEDC = Calendar.getInstance();
	            		c_UltraSoundEDC.set(e.getInt("UltraSoundEDC_yyy"), e.getInt("UltraSoundEDC_mm")-1, e.getInt("UltraSoundEDC_dd"));	
	            	}
	            	else{
	            		c_UltraSoundEDC = null;
	            	}
	            	UltraSoundEDC_Date = e.getString("UltraSoundEDC");
	            	UltraSoundEDC.setText(e.getString("UltraSoundEDC"));
		    		//21- View the UltraSound2Date
	            	if(e.getInt("UltraSound2Date_yyy") != 0){
	            		// Second ultrasound date, read under the UltraSound2Date_ keys.
	            		c_UltraSound2 = Calendar.getInstance();
	            		c_UltraSound2.set(e.getInt("UltraSound2Date_yyy"), e.getInt("UltraSound2Date_mm")-1, e.getInt("UltraSound2Date_dd"));
	            	}
	            	else{
	            		c_UltraSound2 = null;
	            	}
	            	UltraSound2_Date = e.getString("UltraSound2Date");
	            	UltraSound2Date.setText(e.getString("UltraSound2Date"));
		    		//22- View the UltraSound2GestAgeWeeks
	            	editText_UltraSound2GestAgeWeeks.setText(e.getString("UltraSound2GestAgeWeeks"));
	            	UltraSound2GestAgeWeeks = e.getString("UltraSound2GestAgeWeeks");
		    		//23- View the UltraSound2GestAgeDays
	            	editText_UltraSound2GestAgeDays.setText(e.getString("UltraSound2GestAgeDays"));
	            	UltraSound2GestAgeDays = e.getString("UltraSound2GestAgeDays");
		    		//24- View the UltraSound2EDC
	            	if(e.getInt("UltraSound2EDC_yyy") != 0){
	            		// Second ultrasound EDC, read under the UltraSound2EDC_ keys.
	            		c_UltraSound2EDC = Calendar.getInstance();
	            		c_UltraSound2EDC.set(e.getInt("UltraSound2EDC_yyy"), e.getInt("UltraSound2EDC_mm")-1, e.getInt("UltraSound2EDC_dd"));
	            	}
	            	else{
	            		c_UltraSound2EDC = null;
	            	}
	            	UltraSound2EDC_Date = e.getString("UltraSound2EDC");
	            	UltraSound2EDC.setText(e.getString("UltraSound2EDC"));
		    		//25- View the ConsensusEDC
	            	if(e.getInt("ConsensusEDC_yyy") != 0){
	            		// Consensus EDC, read under the ConsensusEDC_ keys.
	            		c_ConsensusEDC = Calendar.getInstance();
	            		c_ConsensusEDC.set(e.getInt("ConsensusEDC_yyy"), e.getInt("ConsensusEDC_mm")-1, e.getInt("ConsensusEDC_dd"));
	            	}
	            	else{
	            		c_ConsensusEDC = null;
	            	}
	            	ConsensusEDC_Date = e.getString("ConsensusEDC");
	            	ConsensusEDC.setText(e.getString("ConsensusEDC"));
		    		//26- View the DeliveryDate
	            	if(e.getInt("PActaulDeliveryDate_yyy") != 0){
	            		// The delivery date is read under the PActaulDeliveryDate keys, spelled
	            		// the same way in the save body, so both must match the server's names
	            		// exactly.
	            		c_Delivery = Calendar.getInstance();
	            		c_Delivery.set(e.getInt("PActaulDeliveryDate_yyy"), e.getInt("PActaulDeliveryDate_mm")-1, e.getInt("PActaulDeliveryDate_dd"));	
	            	}
	            	else{
	            		c_Delivery = null;
	            	}
	            	Delivery_Date = e.getString("PActaulDeliveryDate");
	            	DeliveryDate.setText(e.getString("PActaulDeliveryDate"));
		    		//27- View the GestAge
	            	editText_GestAge.setText(e.getString("DeliveryGestAge"));
	            	// The server's DeliveryGestAge fills the field named GestAge here.
	            	GestAge = e.getString("DeliveryGestAge");
		    		//28- View the LaborLength
	            	editText_LaborLength.setText(e.getString("LaborLength"));
	            	LaborLength = e.getString("LaborLength");
		    		//29- View the DeliveryType
	            	drop_down_DeliveryType.setSelection(e.getInt("DeliveryType"));
        			// The integer is used directly as a spinner position, so the server's values
        			// must line up with the order of list_DeliveryType.
        			DeliveryType = e.getInt("DeliveryType");
		    		//30- View the OC
	            	editText_OC.setText(e.getString("OC"));
		    		OC = e.getString("OC");
					//31- View the InfantName
					editText_InfantName.setText(e.getString("InfantName"));
					InfantName = e.getString("InfantName");
					//32- View the InfantGender
					drop_down_InfantGender.setSelection(e.getInt("InfantSex"));
        			// InfantSex from the server becomes both the gender spinner position and its
        			// baseline.
        			InfantGender = e.getInt("InfantSex");
					//33- View the InfantWeight
					editText_InfantWeight.setText(e.getString("InfantWeight"));
					InfantWeight = e.getString("InfantWeight");
		    		//34- View the InfantWeightUnit
					for(int i = 0 ; i < list_InfantWeightUnit.size() ; i++){
						// Linear search over the unit labels; the first trimmed match selects that
						// row. If nothing matches, the spinner keeps its current selection while
						// the baseline still takes the server's text.
						if(e.getString("InfantWeightUnit").trim().equals(list_InfantWeightUnit.get(i).trim())){
							drop_down_InfantWeightUnit.setSelection(i);
							break;
						}
					}
					InfantWeightUnit = e.getString("InfantWeightUnit");
					//35- View the NC
					editText_NC.setText(e.getString("NC"));
					// NC, like OC, is a popup-edited note whose baseline is compared trimmed when
					// the popup returns.
					NC = e.getString("NC");
					
					//36- Hide btn_Save and btn_Cancel
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
			    }
            }
			catch(Exception e){
				try{
					 // Dismissal is wrapped because the dialog may no longer be attached to a
					 // window; a failure there must not block the message below.
					 View_data.pDialog.dismiss();
				}
				catch(Exception ee){
				}
				// emp null means nothing usable arrived, so the user may retry; a parsed reply
				// that could not be read is handled by logging out.
				if(emp == null)
					Teriac.AlertDialog(Activity , "Unable to load data, please try again");
				else
					Teriac.logout(Activity);
				// Returns early so the normal dismissal below is skipped.
				return;
			}
			try{
				// Normal path: dismiss the shared dialog once all fields are filled.
				View_data.pDialog.dismiss();
			}
			catch(Exception e){
			}
        }
    }
	
	
	
	// Result of Popup_Date or Popup_EditText
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	    // Valid range for any chosen date: no earlier than the patient's date of birth and no
	    // later than 120 years from now. The birth month in View_data is shifted by one like the
	    // loaded dates. The method branches on requestCode alone: 1 to 13 are date fields, 14 and
	    // 15 the notes.
	    Calendar C_FormMaxDate = Calendar.getInstance();
	    C_FormMaxDate.add(Calendar.YEAR, 120);
	    
	    Calendar C_FormMinDate = Calendar.getInstance();
	    C_FormMinDate.set(View_data.yyy_DateOfBirth ,View_data.mm_DateOfBirth-1 , View_data.dd_DateOfBirth);
	    // Add PStartDate
	    if(requestCode == 1){
	    	// Everything sits in a try, so a missing data intent throws inside it and the empty
	    	// catch leaves PStartDate unchanged.
	    	try{
	            // A t extra of 1 carries a chosen date, 2 reopens the picker with the same seed,
	            // and any other value does nothing.
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	// Builds the candidate date from the picker's yyy, MM and dd extras before it
	            	// is range-checked.
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	// Calendar.compareTo returns 1 when the receiver is later, so this rejects
	            	// dates before birth or past the maximum; a date one day before birth makes
	            	// C_FormMinDate.compareTo(c1) equal 1.
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		// The alert is built on the host activity; its OK handler closes it and
	            		// relaunches the same picker so the user can choose again.
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	// The seed is still the last accepted start date, because the
    					    	// rejected c1 was never stored; with none accepted yet, today.
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_PStart == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PStart.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_PStart.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_PStart.getTime())));
    					         }
    					        startActivityForResult(intent, 1);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 // The message view only exists after show, so it is looked up here and its text
          		 // set to 9 points.
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// Only an in-range date replaces the stored Calendar and the display text,
	            		// formatted as day, short month name and year.
	            		c_PStart = c1;
	    	            PStartDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c_PStart.getTime()));
	    	            if(!PStart_Date.equals(PStartDate)){
		    	            relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	// Relaunches the picker under the same request code, so its next result comes
			    	// back to this branch.
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_PStart == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PStart.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_PStart.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_PStart.getTime())));
	                }
			        startActivityForResult(intent, 1);
			    }
	    	}
	    	catch (Exception e) {}
	    }
	    
	    // Add LMPDate
	    else if(requestCode == 2){
	    	// LMP branch: same flow as the start date, with c_LMP and request code 2.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_LMP == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime())));
    					         }
    					        // After an invalid LMP date the picker reopens under code 2,
    					        // seeded from the last accepted LMP date.
    					        startActivityForResult(intent, 2);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted LMP date replaces c_LMP, which the save task turns into the
	            		// LMPDate_ integers.
	            		c_LMP = c1;
	            		LMPDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c_LMP.getTime()));
	            		if(!LMP_Date.equals(LMPDate)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_LMP == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime())));
	                }
			        startActivityForResult(intent, 2);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    
	    // Add LMPEDC
	    else if(requestCode == 3){
	    	// LMPEDC branch: same range check against birth date and the 120-year limit, storing
	    	// into c_LMPEDC.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_LMPEDC == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMPEDC.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMPEDC.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMPEDC.getTime())));
    					         }
    					        startActivityForResult(intent, 3);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted LMPEDC replaces c_LMPEDC; the display shows the new date at
	            		// once, before anything is saved.
	            		c_LMPEDC = c1;
	            		LMPEDC.setText(new SimpleDateFormat("dd MMM yyyy").format(c_LMPEDC.getTime()));
	            		if(!LMPEDC_Date.equals(LMPEDC)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_LMPEDC == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMPEDC.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMPEDC.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMPEDC.getTime())));
	                }
			        startActivityForResult(intent, 3);
			    }
	    	}
	    	catch (Exception e) {}
	    }
	    // Add InitialExamDate
	    else if(requestCode == 4){
	    	// Initial exam branch, request code 4, storing into c_InitialExam.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_InitialExam == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExam.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExam.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExam.getTime())));
    					         }
    					        startActivityForResult(intent, 4);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted initial exam date replaces c_InitialExam and the
	            		// InitialExamDate text.
	            		c_InitialExam = c1;
	            		InitialExamDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c_InitialExam.getTime()));
	            		if(!InitialExam_Date.equals(InitialExamDate)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_InitialExam == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExam.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExam.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExam.getTime())));
	                }
			        startActivityForResult(intent, 4);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add InitialExamEDC
	    else if(requestCode == 5){
	    	// Initial exam EDC branch, request code 5, storing into c_InitialExamEDC.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_InitialExamEDC == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExamEDC.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExamEDC.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExamEDC.getTime())));
    					         }
    					        startActivityForResult(intent, 5);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_InitialExamEDC; the loaded baseline string
	            		// stays as it was until the next load.
	            		c_InitialExamEDC = c1;
	            		InitialExamEDC.setText(new SimpleDateFormat("dd MMM yyyy").format(c_InitialExamEDC.getTime()));
	            		if(!InitialExamEDC_Date.equals(InitialExamEDC)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_InitialExamEDC == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExamEDC.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExamEDC.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExamEDC.getTime())));
	                }
			        startActivityForResult(intent, 5);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add FHRDDate
	    else if(requestCode == 6){
	    	// FHRD branch, request code 6, storing into c_FHRD.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_FHRD == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRD.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRD.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRD.getTime())));
    					         }
    					        startActivityForResult(intent, 6);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted FHRD date replaces c_FHRD and the FHRDDate text.
	            		c_FHRD = c1;
	            		FHRDDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c_FHRD.getTime()));
	            		if(!FHRD_Date.equals(FHRDDate)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_FHRD == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRD.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRD.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRD.getTime())));
	                }
			        startActivityForResult(intent, 6);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add FHRDEDC
	    else if(requestCode == 7){
	    	// FHRD EDC branch, request code 7, storing into c_FHRDEDC.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_FHRDEDC == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRDEDC.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRDEDC.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRDEDC.getTime())));
    					         }
    					        startActivityForResult(intent, 7);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_FHRDEDC and the FHRDEDC text.
	            		c_FHRDEDC = c1;
	            		FHRDEDC.setText(new SimpleDateFormat("dd MMM yyyy").format(c_FHRDEDC.getTime()));
	            		if(!FHRDEDC_Date.equals(FHRDEDC)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_FHRDEDC == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRDEDC.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRDEDC.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRDEDC.getTime())));
	                }
			        startActivityForResult(intent, 7);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add UltraSoundDate
	    else if(requestCode == 8){
	    	// First ultrasound branch, request code 8, storing into c_UltraSound.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_UltraSound == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound.getTime())));
    					         }
    					        startActivityForResult(intent, 8);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_UltraSound and the UltraSoundDate text.
	            		c_UltraSound = c1;
	            		UltraSoundDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c_UltraSound.getTime()));
	            		if(!UltraSound_Date.equals(UltraSoundDate)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_UltraSound == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound.getTime())));
	                }
			        startActivityForResult(intent, 8);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add UltraSoundEDC
	    else if(requestCode == 9){
	    	// First ultrasound EDC branch, request code 9, storing into c_UltraSoundEDC.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_UltraSoundEDC == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSoundEDC.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSoundEDC.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSoundEDC.getTime())));
    					         }
    					        startActivityForResult(intent, 9);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_UltraSoundEDC and the UltraSoundEDC text.
	            		c_UltraSoundEDC = c1;
	            		UltraSoundEDC.setText(new SimpleDateFormat("dd MMM yyyy").format(c_UltraSoundEDC.getTime()));
	            		if(!UltraSoundEDC_Date.equals(UltraSoundEDC)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_UltraSoundEDC == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSoundEDC.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSoundEDC.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSoundEDC.getTime())));
	                }
			        startActivityForResult(intent, 9);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add UltraSound2Date
	    else if(requestCode == 10){
	    	// Second ultrasound branch, request code 10, storing into c_UltraSound2.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_UltraSound2 == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2.getTime())));
    					         }
    					        startActivityForResult(intent, 10);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_UltraSound2 and the UltraSound2Date text.
	            		c_UltraSound2 = c1;
	            		UltraSound2Date.setText(new SimpleDateFormat("dd MMM yyyy").format(c_UltraSound2.getTime()));
	            		if(!UltraSound2_Date.equals(UltraSound2Date)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_UltraSound2 == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2.getTime())));
	                }
			        startActivityForResult(intent, 10);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add UltraSound2EDC
	    else if(requestCode == 11){
	    	// Second ultrasound EDC branch, request code 11, storing into c_UltraSound2EDC.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_UltraSound2EDC == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2EDC.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2EDC.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2EDC.getTime())));
    					         }
    					        startActivityForResult(intent, 11);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_UltraSound2EDC and the UltraSound2EDC text.
	            		c_UltraSound2EDC = c1;
	            		UltraSound2EDC.setText(new SimpleDateFormat("dd MMM yyyy").format(c_UltraSound2EDC.getTime()));
	            		if(!UltraSound2EDC_Date.equals(UltraSound2EDC)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_UltraSound2EDC == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2EDC.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2EDC.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2EDC.getTime())));
	                }
			        startActivityForResult(intent, 11);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add ConsensusEDC
	    else if(requestCode == 12){
	    	// Consensus EDC branch, request code 12, storing into c_ConsensusEDC.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_ConsensusEDC == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_ConsensusEDC.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_ConsensusEDC.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_ConsensusEDC.getTime())));
    					         }
    					        startActivityForResult(intent, 12);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_ConsensusEDC and the ConsensusEDC text.
	            		c_ConsensusEDC = c1;
	            		ConsensusEDC.setText(new SimpleDateFormat("dd MMM yyyy").format(c_ConsensusEDC.getTime()));
	            		if(!ConsensusEDC_Date.equals(ConsensusEDC)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_ConsensusEDC == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_ConsensusEDC.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_ConsensusEDC.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_ConsensusEDC.getTime())));
	                }
			        startActivityForResult(intent, 12);
			    }
	    	}
	    	catch (Exception e) {}
		}
	    // Add Delivery
	    else if(requestCode == 13){
	    	// Delivery branch, request code 13; the chosen date becomes the PActaulDeliveryDate
	    	// integers on save.
	    	try{
	            if ((data.getExtras().getInt("t") == 1)){
	            	Calendar c1 = Calendar.getInstance();
	            	c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
	            	if ((C_FormMinDate.compareTo(c1) == 1) || (c1.compareTo(C_FormMaxDate) == 1)){
	            		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder ( Activity , 3);
	             		alertDialogBuilder.setTitle(getString(R.string.app_name));
	         			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
	         			alertDialogBuilder.setMessage("Date invalid.");
	         			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
	         				public void onClick(DialogInterface dialog,int id) {
	         					dialog.cancel();
    					    	Intent intent = new Intent(Ctx, Popup_Date.class);
    					     	if(c_Delivery == null){
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
    					         }
    					     	else{
    					     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Delivery.getTime())));
    					     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_Delivery.getTime())));
    					     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_Delivery.getTime())));
    					         }
    					        startActivityForResult(intent, 13);
		            }
		         });
         		AlertDialog alert = alertDialogBuilder.create();
         		 alert.show();
          		 TextView messageText = (TextView)alert.findViewById(android.R.id.message);
          	     messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
	            	}
	            	
	            	else{
	            		// An accepted date replaces c_Delivery and the DeliveryDate text.
	            		c_Delivery = c1;
	            		DeliveryDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c_Delivery.getTime()));
	            		if(!Delivery_Date.equals(DeliveryDate)){
		    	           relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	        }
	            	}
	            }
	            else if ((data.getExtras().getInt("t") == 2)){
			    	Intent intent = new Intent(Ctx, Popup_Date.class);
			     	if(c_Delivery == null){
	            		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
	            		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
	                }
			     	else{
			     		intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Delivery.getTime())));
			     		intent.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_Delivery.getTime())));
			     		intent.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_Delivery.getTime())));
	                }
			        startActivityForResult(intent, 13);
			    }
	    	}
	    	catch (Exception e) {}
		}
		// Text returned for OC
		else if (requestCode == 14){
			// Puts the returned note into the OC view and reveals the bar when it differs,
			// trimmed, from the loaded OC; the text is applied whatever Edit flag was passed to
			// the popup.
			try{
	        	 String Notes;
	        	 // With a null data intent this call throws, and the empty catch keeps the old
	        	 // note.
	        	 Notes = data.getStringExtra("Text");
	        	 editText_OC.setText(Notes);
	        	 if(!editText_OC.getText().toString().trim().equals(OC.trim())){		        		 
	    	    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
	 				}
		     }
	         catch (Exception e) {}
		}
		// Text returned for NC
		else if (requestCode == 15){
			// Same handling for NC: set the returned text, then compare it trimmed with the loaded
			// NC.
			try{
	        	 String Notes;
	        	 Notes = data.getStringExtra("Text");
	        	 editText_NC.setText(Notes);
	        	 if(!editText_NC.getText().toString().trim().equals(NC.trim())){		        		 
	    	    	 relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
	 				}
		     }
	         catch (Exception e) {}
		}
	}

	
	

	
	
	
	/**
	 * Saves the form: doInBackground flattens every widget and date into one JSON body under the
	 * item key and posts it, and onPostExecute interprets the reply. Like Get_Data, it reports
	 * through its emp field rather than its return value.
	 */
	class EditPatientVisitsPregnancyDetails extends AsyncTask<String, String, String> {
        private JSONObject emp;
        private JSONArray ee;
        @Override
        protected void onPreExecute() {
            // Shares View_data's dialog with the load task, showing it only when not already
            // visible.
            if(!View_data.pDialog.isShowing()){
        		View_data.pDialog.show();
        	}
        }

        protected String doInBackground(String... f_url) {
        	// Each date goes out as three integers that start at zero, so an unset field is sent
        	// as year, month and day 0, the marker Get_Data reads as no date.
        	int PStartDate_yyy = 0;
        	int PStartDate_mm = 0;
        	int PStartDate_dd = 0;
        	
        	int LMPDate_yyy = 0;
        	int LMPDate_mm = 0;
        	int LMPDate_dd = 0;
        	
        	int InitialExamDate_yyy = 0;
        	int InitialExamDate_mm = 0;
        	int InitialExamDate_dd = 0;
        	
        	int FHRDDate_yyy = 0;
        	int FHRDDate_mm = 0;
        	int FHRDDate_dd = 0;
        	
        	int UltraSoundDate_yyy = 0;
        	int UltraSoundDate_mm = 0;
        	int UltraSoundDate_dd = 0;
        	
        	int UltraSound2Date_yyy = 0;
        	int UltraSound2Date_mm = 0;
        	int UltraSound2Date_dd = 0;
        	
        	int LMPEDC_yyy = 0;
        	int LMPEDC_mm = 0;
        	int LMPEDC_dd = 0;
        	
        	int InitialExamEDC_yyy = 0;
        	int InitialExamEDC_mm = 0;
        	int InitialExamEDC_dd = 0;
        	
        	int FHRDEDC_yyy = 0;
        	int FHRDEDC_mm = 0;
        	int FHRDEDC_dd = 0;
        	
        	int UltraSoundEDC_yyy = 0;
        	int UltraSoundEDC_mm = 0;
        	int UltraSoundEDC_dd = 0;
        	
        	int UltraSound2EDC_yyy = 0;
        	int UltraSound2EDC_mm = 0;
        	int UltraSound2EDC_dd = 0;
        	
        	int ConsensusEDC_yyy = 0;
        	int ConsensusEDC_mm = 0;
        	int ConsensusEDC_dd = 0;
        	
        	int PActaulDeliveryDate_yyy = 0;
        	int PActaulDeliveryDate_mm = 0;
        	int PActaulDeliveryDate_dd = 0;
        	if(c_PStart != null){
        		// Formatting with MM gives a 1-based month, which Get_Data shifts back by one on
        		// the next load; a March date is sent as 3.
        		PStartDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_PStart.getTime()));
        		PStartDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_PStart.getTime()));
        		PStartDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_PStart.getTime()));
        	}
        	// LMP date split the same way; when c_LMP is null its three values stay 0.
        	if(c_LMP != null){
        		LMPDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime()));
        		LMPDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime()));
        		LMPDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime()));
        	}
        	
        	// Initial exam date split into year, 1-based month and day.
        	if(c_InitialExam != null){
            	InitialExamDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExam.getTime()));
            	InitialExamDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExam.getTime()));
            	InitialExamDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExam.getTime()));
        	}
        	if(c_FHRD != null){
        		FHRDDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRD.getTime()));
        		FHRDDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRD.getTime()));
        		FHRDDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRD.getTime()));
        	}
        	if(c_UltraSound != null){
        		UltraSoundDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound.getTime()));	
        		UltraSoundDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound.getTime()));	
        		UltraSoundDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound.getTime()));		
        	}
        	if(c_UltraSound2 != null){
            	UltraSound2Date_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2.getTime()));
            	UltraSound2Date_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2.getTime()));
            	UltraSound2Date_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2.getTime()));
        	}
        	// EDC dates follow the same split; each is null-checked on its own, so any mix of set
        	// and unset fields is allowed.
        	if(c_LMPEDC != null){
        		LMPEDC_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMPEDC.getTime()));
        		LMPEDC_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_LMPEDC.getTime()));
        		LMPEDC_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_LMPEDC.getTime()));
        	}
        	if(c_InitialExamEDC != null){
            	InitialExamEDC_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_InitialExamEDC.getTime()));
            	InitialExamEDC_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_InitialExamEDC.getTime()));
            	InitialExamEDC_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_InitialExamEDC.getTime()));
        	}
        	if(c_FHRDEDC != null){
        		FHRDEDC_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FHRDEDC.getTime()));
        		FHRDEDC_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_FHRDEDC.getTime()));
        		FHRDEDC_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_FHRDEDC.getTime()));
        	}
        	if(c_UltraSoundEDC != null){
        		UltraSoundEDC_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSoundEDC.getTime()));
        		UltraSoundEDC_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSoundEDC.getTime()));
        		UltraSoundEDC_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSoundEDC.getTime()));
        	}
        	if(c_UltraSound2EDC != null){
            	UltraSound2EDC_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_UltraSound2EDC.getTime()));
            	UltraSound2EDC_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_UltraSound2EDC.getTime()));
            	UltraSound2EDC_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_UltraSound2EDC.getTime()));
        	}
        	if(c_ConsensusEDC != null){
        		ConsensusEDC_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_ConsensusEDC.getTime()));
        		ConsensusEDC_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_ConsensusEDC.getTime()));
        		ConsensusEDC_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_ConsensusEDC.getTime()));
        	}
        	// The delivery date fills the PActaulDeliveryDate integers, matching the key names the
        	// load task reads.
        	if(c_Delivery != null){
        		PActaulDeliveryDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Delivery.getTime()));	
        		PActaulDeliveryDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_Delivery.getTime()));
        		PActaulDeliveryDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_Delivery.getTime()));
        	}
            try {
	        	// HTTPS client from ToolsHttps, as in the load task.
	        	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
	        	HttpPost httpost = new HttpPost(f_url[0]);
	        	// FatherOfBaby, OC, InfantName and NC are URL-encoded with the platform default
	        	// charset before going into the JSON, while the other text fields go as trimmed
	        	// plain strings. Spinners send positions, except the weight unit, which sends its
	        	// label. The trailing numbers follow the field numbering of onCreateView, and
	        	// Teriac.AddAuditTrail rides along as AddAuditTrail_item.
	        	JSONStringer PregnancyDetails_item = new JSONStringer()
	        	        .object()
	        	        .key("item")
	        	            .object()
	        	                .key("PatientVisitID").value(PatientVisitID)
	        	                .key("FatherOfBaby").value(URLEncoder.encode(editText_FatherOfBaby.getText().toString().trim()))//1
	        	                .key("PStartDate_yyy").value(PStartDate_yyy)
	        	                .key("PStartDate_mm").value(PStartDate_mm)//2
	        	                .key("PStartDate_dd").value(PStartDate_dd)//2
	        	                .key("IsTwins").value(checkBox_IsTwins.isChecked())//3
	        	                .key("LMPIsSure").value(checkBox_LMPIsSure.isChecked())//4
	        	                .key("LMPDate_yyy").value(LMPDate_yyy)
	        	                .key("LMPDate_mm").value(LMPDate_mm)//5
	        	                .key("LMPDate_dd").value(LMPDate_dd)//5
	        	                .key("InitialExamDate_yyy").value(InitialExamDate_yyy)
	        	                .key("InitialExamDate_mm").value(InitialExamDate_mm)//9
	        	                .key("InitialExamDate_dd").value(InitialExamDate_dd)//9
	        	                .key("FHRDDate_yyy").value(FHRDDate_yyy)
	        	                .key("FHRDDate_mm").value(FHRDDate_mm)//13
	        	                .key("FHRDDate_dd").value(FHRDDate_dd)//13
	        	                .key("UltraSoundDate_yyy").value(UltraSoundDate_yyy)
	        	                .key("UltraSoundDate_mm").value(UltraSoundDate_mm)//17
	        	                .key("UltraSoundDate_dd").value(UltraSoundDate_dd)//17
	        	                .key("UltraSound2Date_yyy").value(UltraSound2Date_yyy)
	        	                .key("UltraSound2Date_mm").value(UltraSound2Date_mm)//21
	        	                .key("UltraSound2Date_dd").value(UltraSound2Date_dd)//21
	        	                .key("LMPGestAgeWeeks").value(editText_LMPGestAgeWeeks.getText().toString().trim())//6
	        	                .key("LMPGestAgeDays").value(editText_LMPGestAgeDays.getText().toString().trim())//7
	        	                .key("InitialExamGestAgeWeeks").value(editText_InitialExamGestAgeWeeks.getText().toString().trim())//10
	        	                .key("InitialExamGestAgeDays").value(editText_InitialExamGestAgeDays.getText().toString().trim())//11
	        	                .key("FHRDGestAgeWeeks").value(editText_FHRDGestAgeWeeks.getText().toString().trim())//14
	        	                .key("FHRDGestAgeDays").value(editText_FHRDGestAgeDays.getText().toString().trim())//15
	        	                .key("UltraSoundGestAgeWeeks").value(editText_UltraSoundGestAgeWeeks.getText().toString().trim())//18
	        	                .key("UltraSoundGestAgeDays").value(editText_UltraSoundGestAgeDays.getText().toString().trim())//19
	        	                .key("UltraSound2GestAgeWeeks").value(editText_UltraSound2GestAgeWeeks.getText().toString().trim())//22
	        	                .key("UltraSound2GestAgeDays").value(editText_UltraSound2GestAgeDays.getText().toString().trim())//23
	        	                .key("LMPEDC_yyy").value(LMPEDC_yyy)
	        	                .key("LMPEDC_mm").value(LMPEDC_mm)//8
	        	                .key("LMPEDC_dd").value(LMPEDC_dd)//8
	        	                .key("InitialExamEDC_yyy").value(InitialExamEDC_yyy)
	        	                .key("InitialExamEDC_mm").value(InitialExamEDC_mm)//12
	        	                .key("InitialExamEDC_dd").value(InitialExamEDC_dd)//12
	        	                .key("FHRDEDC_yyy").value(FHRDEDC_yyy)
	        	                .key("FHRDEDC_mm").value(FHRDEDC_mm)//16
	        	                .key("FHRDEDC_dd").value(FHRDEDC_dd)//16
	        	                .key("UltraSoundEDC_yyy").value(UltraSoundEDC_yyy)
	        	                .key("UltraSoundEDC_mm").value(UltraSoundEDC_mm)//20
	        	                .key("UltraSoundEDC_dd").value(UltraSoundEDC_dd)//20
	        	                .key("UltraSound2EDC_yyy").value(UltraSound2EDC_yyy)
	        	                .key("UltraSound2EDC_mm").value(UltraSound2EDC_mm)//24
	        	                .key("UltraSound2EDC_dd").value(UltraSound2EDC_dd)//24
	        	                .key("ConsensusEDC_yyy").value(ConsensusEDC_yyy)
	        	                .key("ConsensusEDC_mm").value(ConsensusEDC_mm)//25
	        	                .key("ConsensusEDC_dd").value(ConsensusEDC_dd)//25
	        	                .key("PActaulDeliveryDate_yyy").value(PActaulDeliveryDate_yyy)
	        	                .key("PActaulDeliveryDate_mm").value(PActaulDeliveryDate_mm)//26
	        	                .key("PActaulDeliveryDate_dd").value(PActaulDeliveryDate_dd)//26
	        	                .key("DeliveryGestAge").value(editText_GestAge.getText().toString().trim())//27
	        	                .key("LaborLength").value(editText_LaborLength.getText().toString().trim())//28
	        	                .key("DeliveryType").value(drop_down_DeliveryType.getSelectedItemPosition())//29
	        	                .key("OC").value(URLEncoder.encode(editText_OC.getText().toString().trim()))//30
	        	                .key("InfantName").value(URLEncoder.encode(editText_InfantName.getText().toString().trim()))//31
	        	                .key("InfantSex").value(drop_down_InfantGender.getSelectedItemPosition())//32
	        	                .key("InfantWeight").value(editText_InfantWeight.getText().toString().trim())//33
	        	                .key("InfantWeightUnit").value(list_InfantWeightUnit.get(drop_down_InfantWeightUnit.getSelectedItemPosition()))//34		
	        	                .key("NC").value(URLEncoder.encode(editText_NC.getText().toString().trim()))//35

	        	                .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	        	            .endObject()
	        	    .endObject();    
	        	// The body is the JSON text; the Accept and Content-type headers mark both the
	        	// request and the expected reply as JSON.
	        	StringEntity se = new StringEntity(PregnancyDetails_item.toString()); 
	        	httpost.setEntity(se);
	            httpost.setHeader("Accept", "application/json");
	            httpost.setHeader("Content-type", "application/json");
	            HttpResponse response = httpclient.execute(httpost);
	            // As in the load task, only an explicit zero-length reply is skipped; -1 for an
	            // unknown length is still read.
	            if (response.getEntity().getContentLength() != 0){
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
	            
            } catch (Exception e) {
            	
            }
        	
        	// Returns null; any failure above leaves emp null for onPostExecute.
        	return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
        	// No parsed reply: dismiss the dialog and ask the user to retry, keeping the unsaved
        	// edits and the visible bar on screen.
        	if(emp == null){
        		try{
        			View_data.pDialog.dismiss();
        		}
        		catch(Exception e){
        		}
        		Teriac.AlertDialog(Activity , "The Pregnancy Details could not be saved, please try again.");
        		return;
        	}
        	try{
	    		// The reply's result string decides the outcome: the literal text null logs out,
	    		// an empty string shows an error and keeps the edits, anything else counts as
	    		// success. This local hides the field of the same name and is not stored.
	    		String PatientVisitID = emp.getString("EditPatientVisitsPregnancyDetailsResult");
	    		if (PatientVisitID.equals("null"))
	    		{
	    			Teriac.logout(Activity);
	    		}
	    		else if (PatientVisitID.equals("")){
	    			try{
	    				View_data.pDialog.dismiss();
	    			}
	    			catch(Exception e){
	    			}
	    			Teriac.AlertDialog(Activity , "An error occured during the Edit Pregnancy Details process, please contact support.");
	    		}
	    		else{
	    			// On success the form reloads instead of updating the baselines locally; the
	    			// dialog stays up, Get_Data finds it showing and dismisses it after the load.
	    			RefreshData();
	    		}
        	}
        	catch(Exception e){
	        	try{
	        		View_data.pDialog.dismiss();
	        	}
	        	catch(Exception ex){
	        	}
	    		// A reply without the result key is handled like the null case and logs the user
	    		// out.
	    		Teriac.logout(Activity);
	        }
        }
	}
	
	
	/**
	 * Positions 0 to 4 of this list are the DeliveryType codes exchanged with the server, with 0
	 * as N/A.
	 */
	private void AddDataOnDropDownDeliveryType() { 
		list_DeliveryType = new ArrayList<String>();
		list_DeliveryType.add("N/A");
		list_DeliveryType.add("Normal vaginal delivery");
		list_DeliveryType.add("Elective caesarean section");
		list_DeliveryType.add("Emergency caesarean section");
		list_DeliveryType.add("Induced labor");
    	drop_down_DeliveryType.setAdapter(new DropDownListAdapter(Activity, list_DeliveryType));
    }
	
 	/**
 	 * List order defines the InfantSex codes: 0 Male, 1 Female, 2 Ambiguous.
 	 */
 	private void AddDataOnDropDownGender() { 
    	list_Gender = new ArrayList<String>();
    	list_Gender.add("Male");
    	list_Gender.add("Female");
    	list_Gender.add("Ambiguous");
    	drop_down_InfantGender.setAdapter(new DropDownListAdapter(Activity, list_Gender));
    } 
 	
	/**
	 * These labels are sent unchanged as InfantWeightUnit and matched by trimmed, case-sensitive
	 * text on load, so renaming one stops stored records from selecting it.
	 */
	private void AddDataOnDropDownWeightUnit() { 
		list_InfantWeightUnit = new ArrayList<String>();
		list_InfantWeightUnit.add("kilograms");
		list_InfantWeightUnit.add("Pounds");
    	drop_down_InfantWeightUnit.setAdapter(new DropDownListAdapter(Activity, list_InfantWeightUnit));
    } 
}
