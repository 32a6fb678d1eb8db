/*
 * Shows a two-tab form of 33 pregnancy risk checkboxes for one patient visit, loads their values
 * from a web service and posts edits back. onCreateView binds the views and uses the user's role
 * and the selected visit to decide whether editing is allowed. It then starts RefreshData, which
 * runs Get_Data to fill both the checkboxes and a matching set of boolean snapshot fields. Each
 * checkbox listener compares its new state with its snapshot and reveals the Save/Cancel bar when
 * they differ. Cancel reloads from the server; Save runs
 * EditPatientVisitsPregnancyRiskStratification, which posts the current checkbox states and, on
 * success, calls RefreshData again. Both tasks share the progress dialog held by View_data.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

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
 * Fragment whose state lives in three parallel groups: the checkbox widgets, the boolean fields
 * holding the values last loaded from the server, and the visit ID and edit flag captured when the
 * view is created.
 */
@SuppressLint("NewApi")
public class DataPatientVisitsPregnancyRiskStratification extends Fragment{

	/**
	 * Root of the inflated layout; every findViewById in onCreateView searches inside it.
	 */
	View view;

	/**
	 * Host activity and context, copied from TabVisits' static fields when the fragment object is
	 * constructed, not when it is attached; the activity is passed to every Teriac call here.
	 */
	final Activity Activity = TabVisits.activity;
	final Context Ctx = TabVisits.ctx;

	private Button btn_Save, btn_Cancel;
	
	/**
	 * Passed to tabHost.setup and sent dispatchCreate; a new one is created on each onCreateView.
	 */
	private LocalActivityManager mLocalActivityManager;
    private TabHost tabHost;
    /**
     * A single spec reference is reassigned for each of the two tabs added in onCreateView.
     */
    private TabSpec spec;
    
    /**
     * Holds Save and Cancel; hidden whenever data is loaded or reloaded and shown by the first
     * checkbox change that differs from the loaded value.
     */
    private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
    
    /**
     * One checkbox per risk factor; each name matches a JSON key read in Get_Data and written in
     * the save request.
     */
    private CheckBox checkBox_Age1535,checkBox_Edu8,checkBox_CardiacDisease12,checkBox_ActiveTuberculsis,checkBox_CPD,checkBox_Thrombophlebitis,
    checkBox_Endocrinopathy,checkBox_Epilepsy,checkBox_Infertility,checkBox_Abortions2,checkBox_Deliveries6,checkBox_PretermSGA,checkBox_PBaby4000,
    checkBox_IsoimmunizationABO,checkBox_HemorrhagePD,checkBox_PPreeclampsia,checkBox_NoFamilySupport,checkBox_SecondWithin12Months,checkBox_SAD,
    checkBox_Age39,checkBox_Diabetes,checkBox_Hypertension,checkBox_CRD,checkBox_IncompetentCervix,checkBox_Hemogobinopathies,checkBox_IsoimmunizationRh,
    checkBox_SADAbuse,checkBox_HabitualAbortions,checkBox_CCA,checkBox_FetalNeonatalDeath,checkBox_NeuroDamagedInfant,checkBox_SocialProblems,
    checkBox_CardiacDisease34;
    
    /**
     * Values last received from the server, one per checkbox. The change listeners compare against
     * these, not against the checkbox's previous state, and they stay false until the first
     * successful load.
     */
    private boolean Age1535=false, Edu8=false, CardiacDisease12=false, ActiveTuberculsis=false, CPD=false, Thrombophlebitis=false,
    Endocrinopathy=false, Epilepsy=false, Infertility=false, Abortions2=false, Deliveries6=false, PretermSGA=false,
    PBaby4000=false, IsoimmunizationABO=false, HemorrhagePD=false, PPreeclampsia=false,
    NoFamilySupport=false, SecondWithin12Months=false, SAD=false, Age39=false, Diabetes=false, Hypertension=false,
    CRD=false, IncompetentCervix=false, Hemogobinopathies=false, IsoimmunizationRh=false, SADAbuse=false, HabitualAbortions=false,
    CCA=false, FetalNeonatalDeath=false, NeuroDamagedInfant=false, SocialProblems=false, CardiacDisease34=false;
    
    /**
     * Visit whose data is loaded and saved; read once from ViewDataPatientVisits' list at the
     * clicked position and placed in both the load URL and the save payload.
     */
    private String PatientVisitID;
    
    /**
     * Only decides whether the checkboxes are disabled; it stays false unless the checks in
     * onCreateView set it to true.
     */
    boolean PermissionsEdit = false;

	/**
	 * Builds the screen in a fixed order: bind views, hide the button bar, compute edit rights,
	 * record the visit ID, start the load, attach listeners, then set up the tabs.
	 */
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to Container
		// itself.
		view = Inflater.inflate(
				R.layout.activity_data_patient_visits_pregnancy_risk_stratification,
				Container, false);

		tabHost = (TabHost) view.findViewById(R.id.tabhost);
		
		checkBox_Age1535 = (CheckBox) view.findViewById(R.id.checkBox_Age1535);
		checkBox_Edu8 = (CheckBox) view.findViewById(R.id.checkBox_Edu8);
		checkBox_CardiacDisease12 = (CheckBox) view.findViewById(R.id.checkBox_CardiacDisease12);
		checkBox_ActiveTuberculsis = (CheckBox) view.findViewById(R.id.checkBox_ActiveTuberculsis);
		checkBox_CPD = (CheckBox) view.findViewById(R.id.checkBox_CPD);
		checkBox_Thrombophlebitis = (CheckBox) view.findViewById(R.id.checkBox_Thrombophlebitis);
		checkBox_Endocrinopathy = (CheckBox) view.findViewById(R.id.checkBox_Endocrinopathy);
		checkBox_Epilepsy = (CheckBox) view.findViewById(R.id.checkBox_Epilepsy);
		checkBox_Infertility = (CheckBox) view.findViewById(R.id.checkBox_Infertility);
		checkBox_Abortions2 = (CheckBox) view.findViewById(R.id.checkBox_Abortions2);
		checkBox_Deliveries6 = (CheckBox) view.findViewById(R.id.checkBox_Deliveries6);
		checkBox_PretermSGA = (CheckBox) view.findViewById(R.id.checkBox_PretermSGA);
		checkBox_PBaby4000 = (CheckBox) view.findViewById(R.id.checkBox_PBaby4000);
		checkBox_IsoimmunizationABO = (CheckBox) view.findViewById(R.id.checkBox_IsoimmunizationABO);
		checkBox_HemorrhagePD = (CheckBox) view.findViewById(R.id.checkBox_HemorrhagePD);
		checkBox_PPreeclampsia = (CheckBox) view.findViewById(R.id.checkBox_PPreeclampsia);
		checkBox_NoFamilySupport = (CheckBox) view.findViewById(R.id.checkBox_NoFamilySupport);
		checkBox_SecondWithin12Months = (CheckBox) view.findViewById(R.id.checkBox_SecondWithin12Months);
		checkBox_SAD = (CheckBox) view.findViewById(R.id.checkBox_SAD);
		checkBox_Age39 = (CheckBox) view.findViewById(R.id.checkBox_Age39);
		checkBox_Diabetes = (CheckBox) view.findViewById(R.id.checkBox_Diabetes);
		checkBox_Hypertension = (CheckBox) view.findViewById(R.id.checkBox_Hypertension);
		checkBox_CRD = (CheckBox) view.findViewById(R.id.checkBox_CRD);
		checkBox_IncompetentCervix = (CheckBox) view.findViewById(R.id.checkBox_IncompetentCervix);
		checkBox_Hemogobinopathies = (CheckBox) view.findViewById(R.id.checkBox_Hemogobinopathies);
		checkBox_IsoimmunizationRh = (CheckBox) view.findViewById(R.id.checkBox_IsoimmunizationRh);
		checkBox_SADAbuse = (CheckBox) view.findViewById(R.id.checkBox_SADAbuse);
		checkBox_HabitualAbortions = (CheckBox) view.findViewById(R.id.checkBox_HabitualAbortions);
		checkBox_CCA = (CheckBox) view.findViewById(R.id.checkBox_CCA);
		checkBox_FetalNeonatalDeath = (CheckBox) view.findViewById(R.id.checkBox_FetalNeonatalDeath);
		checkBox_NeuroDamagedInfant = (CheckBox) view.findViewById(R.id.checkBox_NeuroDamagedInfant);
		checkBox_SocialProblems = (CheckBox) view.findViewById(R.id.checkBox_SocialProblems);
		checkBox_CardiacDisease34 = (CheckBox) view.findViewById(R.id.checkBox_CardiacDisease34);

		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		// Hidden at start so Save and Cancel appear only after the user changes something.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);

		// Both buttons get handlers even in read-only mode; since the boxes are then disabled, the
		// bar normally never becomes visible.
		btn_Save = (Button) view.findViewById(R.id.btn_Save);
		btn_Cancel= (Button) view.findViewById(R.id.btn_Cancel);
		
		// Edit rights in three steps. A non-admin can never edit a visit whose Outcome at the
		// clicked position is 1 or 3. Otherwise an admin always may, and a user with visit
		// permission 7 or 8 may only when the visit's DoctorID equals their user ID. Example: a
		// non-admin with Outcome 2, permission 8 and a matching DoctorID gets true; the same user
		// with Outcome 3 stops at the first test with false.
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3)){
			PermissionsEdit = false;
		} else if(Teriac.Get_IsAdmin(Activity) || Teriac.Get_PermissionsPatientsVisits(Activity) == 7 || Teriac.Get_PermissionsPatientsVisits(Activity) == 8){
			// The admin test repeats here because the outer branch lets in both admins and
			// permission 7 or 8 users, and only the latter need the doctor match.
			if(Teriac.Get_IsAdmin(Activity) || ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))){
				PermissionsEdit = true;
			} else {
				PermissionsEdit = false;
			}
		} else {
			PermissionsEdit = false; 
		}
		
		// Read-only mode only disables the boxes; values still load and display normally.
		if(!PermissionsEdit){
			checkBox_Age1535.setEnabled(false);
			checkBox_Edu8.setEnabled(false);
			checkBox_CardiacDisease12.setEnabled(false);
			checkBox_ActiveTuberculsis.setEnabled(false);
			checkBox_CPD.setEnabled(false);
			checkBox_Thrombophlebitis.setEnabled(false);
			checkBox_Endocrinopathy.setEnabled(false);
			checkBox_Epilepsy.setEnabled(false);
			checkBox_Infertility.setEnabled(false);
			checkBox_Abortions2.setEnabled(false);
			checkBox_Deliveries6.setEnabled(false);
			checkBox_PretermSGA.setEnabled(false);
			checkBox_PBaby4000.setEnabled(false);
			checkBox_IsoimmunizationABO.setEnabled(false);
			checkBox_HemorrhagePD.setEnabled(false);
			checkBox_PPreeclampsia.setEnabled(false);
			checkBox_NoFamilySupport.setEnabled(false);
			checkBox_SecondWithin12Months.setEnabled(false);
			checkBox_SAD.setEnabled(false);
			checkBox_Age39.setEnabled(false);
			checkBox_Diabetes.setEnabled(false);
			checkBox_Hypertension.setEnabled(false);
			checkBox_CRD.setEnabled(false);
			checkBox_IncompetentCervix.setEnabled(false);
			checkBox_Hemogobinopathies.setEnabled(false);
			checkBox_IsoimmunizationRh.setEnabled(false);
			checkBox_SADAbuse.setEnabled(false);
			checkBox_HabitualAbortions.setEnabled(false);
			checkBox_CCA.setEnabled(false);
			checkBox_FetalNeonatalDeath.setEnabled(false);
			checkBox_NeuroDamagedInfant.setEnabled(false);
			checkBox_SocialProblems.setEnabled(false);
			checkBox_CardiacDisease34.setEnabled(false);
		}
		
		// Must be set before RefreshData, which appends it to the load URL.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
			
		// Starts an asynchronous load; its result is applied later in Get_Data.onPostExecute on
		// the UI thread, after onCreateView has returned and the listeners below are attached.
		RefreshData();

		// Shows the bar when the new state differs from the loaded snapshot. Toggling the box back
		// does not hide it again; only RefreshData or a completed load does. The listeners below
		// follow the same pattern, each with its own snapshot field.
		checkBox_Age1535.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Age1535){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		// The listener also fires for programmatic setChecked calls, including those in
		// Get_Data.onPostExecute.
		checkBox_Edu8.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Edu8){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_CardiacDisease12.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=CardiacDisease12){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_ActiveTuberculsis.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=ActiveTuberculsis){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_CPD.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=CPD){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Thrombophlebitis.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Thrombophlebitis){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Endocrinopathy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Endocrinopathy){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Epilepsy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Epilepsy){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Infertility.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Infertility){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Abortions2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Abortions2){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Deliveries6.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Deliveries6){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_PretermSGA.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=PretermSGA){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_PBaby4000.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=PBaby4000){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_IsoimmunizationABO.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=IsoimmunizationABO){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_HemorrhagePD.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=HemorrhagePD){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_PPreeclampsia.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=PPreeclampsia){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_NoFamilySupport.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=NoFamilySupport){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_SecondWithin12Months.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=SecondWithin12Months){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_SAD.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=SAD){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Age39.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Age39){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Diabetes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Diabetes){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Hypertension.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Hypertension){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_CRD.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=CRD){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_IncompetentCervix.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=IncompetentCervix){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_Hemogobinopathies.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=Hemogobinopathies){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_IsoimmunizationRh.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=IsoimmunizationRh){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_SADAbuse.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=SADAbuse){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_HabitualAbortions.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=HabitualAbortions){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_CCA.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=CCA){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_FetalNeonatalDeath.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=FetalNeonatalDeath){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_NeuroDamagedInfant.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=NeuroDamagedInfant){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		checkBox_SocialProblems.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=SocialProblems){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});
		
		// Same comparison as the listeners above, against the CardiacDisease34 snapshot.
		checkBox_CardiacDisease34.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {

				if(arg1!=CardiacDisease34){
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				} 

			}
		});

		// Click on Cancel Button
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			// Discards edits by reloading from the server rather than restoring the snapshot
			// fields; without a connection the bar is still hidden but the boxes keep their edited
			// states.
			public void onClick(View arg0) {

				RefreshData();

			}
		});

		// Click on Save Button
		btn_Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Posts to the edit endpoint with only the token in the path; unlike the load
				// request, the visit ID travels in the JSON body.
				if (Teriac.haveNetworkConnection(Activity)) {
					new EditPatientVisitsPregnancyRiskStratification()
							.execute(Teriac.IP_address
									+ "/EditPatientVisitsPregnancyRiskStratification/"
									+ Teriac.Get_Token(Activity));
				} else {
					// Nothing is sent, and the bar and edited boxes stay as they are, so Save can
					// be pressed again.
					Teriac.AlertDialog(Activity,
							"No Internet connection");
				}
			}
		});

		// Start TabHost
		mLocalActivityManager = new LocalActivityManager(Activity, false);
		// setup must come before any addTab; dispatchCreate then hands the saved state to the
		// manager.
		tabHost.setup(mLocalActivityManager);
		mLocalActivityManager.dispatchCreate(savedInstanceState);
		// Tab tags are "1" and "2"; each tab's content is a view already in the inflated layout
		// (R.id.tab1, R.id.tab2), not a separate activity.
		spec = tabHost.newTabSpec("1");
		spec.setIndicator(createTabView(tabHost.getContext(), "At risk factors"));
		spec.setContent(R.id.tab1);
		tabHost.addTab(spec);
		spec = tabHost.newTabSpec("2");
		spec.setIndicator(createTabView(tabHost.getContext(),
				"High risk factors"));
		spec.setContent(R.id.tab2);
		tabHost.addTab(spec);
		
		return view;

	}

	// For TabHost  
	private static View createTabView(final Context context, final String text) {
	    // Inflated with a null parent, so the tabs_bg root's layout parameters are not applied at
	    // this point.
	    View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	    TextView tv = (TextView) view.findViewById(R.id.tabsText);
	    tv.setText(text);
	    return view;
	}

	/**
	 * Resets the screen to the server's values: hides the bar, then fetches. Called at creation,
	 * on Cancel and after a successful save.
	 */
	private void RefreshData() {
		
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);

		// Without a connection no request runs, and the boxes and snapshots keep whatever values
		// they had.
		if (Teriac.haveNetworkConnection(Activity)) {
			// The final path segment carries the token and the visit ID joined by a comma.
			new Get_Data()
					.execute(Teriac.IP_address
							+ "/ViewDataPatientVisitsPregnancyRiskStratification/"
							+ Teriac.Get_Token(Activity)+","+PatientVisitID);
		} else {
			Teriac.AlertDialog(Activity,
					"No Internet connection");
		}
		
	}
	
	/**
	 * Loads one visit's risk factors. doInBackground only parses the body into emp; all widget and
	 * field updates happen in onPostExecute on the UI thread.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		/**
		 * Parsed response; stays null if the request, read or parse failed, and onPostExecute uses
		 * that to choose between a retry message and logout.
		 */
		private JSONObject emp;
		private JSONArray ee;

		// Before starting background thread Show Progress Dialog
		@Override
		protected void onPreExecute() {
			// The dialog is shared with the save task and shown only if not already up, so it
			// stays visible across a save followed by its reload.
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}

		/**
		 * Takes the full URL as its only argument and returns null in every case; the result is
		 * carried in emp.
		 */
		protected String doInBackground(String... f_url) {
			try {
				// Each task builds its own client from ToolsHttps.
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, so only an explicit zero
				// length skips reading, and emp then stays null.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					// Lines are joined without separators, which keeps the JSON valid since line
					// breaks can only be whitespace between tokens.
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					// try parse the string to a JSON object
					emp = new JSONObject(sb.toString());
					return null;

				}
			} catch (Exception e) {

			}
			// Reached after an exception or an empty body; both leave emp null.
			return null;
		}

		// After completing background task Dismiss the progress dialog
		@Override
		protected void onPostExecute(String file_url) {
			try {
				// If emp is null this throws and the catch shows the retry alert. If emp parsed
				// but lacks this array, or the row lacks a key, the catch calls logout instead.
				ee = emp.getJSONArray("ViewDataPatientVisitsPregnancyRiskStratificationResult");
				// An empty array leaves boxes and snapshots unchanged; only the dialog is
				// dismissed below.
				if (ee.length() > 0) {
					// Only the first row is used.
					JSONObject e = ee.getJSONObject(0);
					
					// Each box is set before its snapshot field. setChecked fires the listener,
					// which still compares against the old snapshot; for example, an old false and
					// a server true makes the bar visible.
					checkBox_Age1535.setChecked(e.getBoolean("Age1535"));
					Age1535 = e.getBoolean("Age1535");
					checkBox_Edu8.setChecked(e.getBoolean("Edu8"));
					Edu8 = e.getBoolean("Edu8");
					checkBox_CardiacDisease12.setChecked(e.getBoolean("CardiacDisease12"));
					CardiacDisease12 = e.getBoolean("CardiacDisease12");
					checkBox_ActiveTuberculsis.setChecked(e.getBoolean("ActiveTuberculsis"));
					ActiveTuberculsis = e.getBoolean("ActiveTuberculsis");
					checkBox_CPD.setChecked(e.getBoolean("CPD"));
					CPD = e.getBoolean("CPD");
					checkBox_Thrombophlebitis.setChecked(e.getBoolean("Thrombophlebitis"));
					Thrombophlebitis = e.getBoolean("Thrombophlebitis");
					checkBox_Endocrinopathy.setChecked(e.getBoolean("Endocrinopathy"));
					Endocrinopathy = e.getBoolean("Endocrinopathy");
					checkBox_Epilepsy.setChecked(e.getBoolean("Epilepsy"));
					Epilepsy = e.getBoolean("Epilepsy");
					checkBox_Infertility.setChecked(e.getBoolean("Infertility"));
					Infertility = e.getBoolean("Infertility");
					checkBox_Abortions2.setChecked(e.getBoolean("Abortions2"));
					Abortions2 = e.getBoolean("Abortions2");
					checkBox_Deliveries6.setChecked(e.getBoolean("Deliveries6"));
					Deliveries6 = e.getBoolean("Deliveries6");
					checkBox_PretermSGA.setChecked(e.getBoolean("PretermSGA"));
					PretermSGA = e.getBoolean("PretermSGA");
					checkBox_PBaby4000.setChecked(e.getBoolean("PBaby4000"));
					PBaby4000 = e.getBoolean("PBaby4000");
					checkBox_IsoimmunizationABO.setChecked(e.getBoolean("IsoimmunizationABO"));
					IsoimmunizationABO = e.getBoolean("IsoimmunizationABO");
					checkBox_HemorrhagePD.setChecked(e.getBoolean("HemorrhagePD"));
					HemorrhagePD = e.getBoolean("HemorrhagePD");
					checkBox_PPreeclampsia.setChecked(e.getBoolean("PPreeclampsia"));
					PPreeclampsia = e.getBoolean("PPreeclampsia");
					checkBox_NoFamilySupport.setChecked(e.getBoolean("NoFamilySupport"));
					NoFamilySupport = e.getBoolean("NoFamilySupport");
					checkBox_SecondWithin12Months.setChecked(e.getBoolean("SecondWithin12Months"));
					SecondWithin12Months = e.getBoolean("SecondWithin12Months");
					checkBox_SAD.setChecked(e.getBoolean("SAD"));
					SAD = e.getBoolean("SAD");
					checkBox_Age39.setChecked(e.getBoolean("Age39"));
					Age39 = e.getBoolean("Age39");
					checkBox_Diabetes.setChecked(e.getBoolean("Diabetes"));
					Diabetes = e.getBoolean("Diabetes");
					checkBox_Hypertension.setChecked(e.getBoolean("Hypertension"));
					Hypertension = e.getBoolean("Hypertension");
					checkBox_CRD.setChecked(e.getBoolean("CRD"));
					CRD = e.getBoolean("CRD");
					checkBox_IncompetentCervix.setChecked(e.getBoolean("IncompetentCervix"));
					IncompetentCervix = e.getBoolean("IncompetentCervix");
					checkBox_Hemogobinopathies.setChecked(e.getBoolean("Hemogobinopathies"));
					Hemogobinopathies = e.getBoolean("Hemogobinopathies");
					checkBox_IsoimmunizationRh.setChecked(e.getBoolean("IsoimmunizationRh"));
					IsoimmunizationRh = e.getBoolean("IsoimmunizationRh");
					checkBox_SADAbuse.setChecked(e.getBoolean("SADAbuse"));
					SADAbuse = e.getBoolean("SADAbuse");
					checkBox_HabitualAbortions.setChecked(e.getBoolean("HabitualAbortions"));
					HabitualAbortions = e.getBoolean("HabitualAbortions");
					checkBox_CCA.setChecked(e.getBoolean("CCA"));
					CCA = e.getBoolean("CCA");
					checkBox_FetalNeonatalDeath.setChecked(e.getBoolean("FetalNeonatalDeath"));
					FetalNeonatalDeath = e.getBoolean("FetalNeonatalDeath");
					checkBox_NeuroDamagedInfant.setChecked(e.getBoolean("NeuroDamagedInfant"));
					NeuroDamagedInfant = e.getBoolean("NeuroDamagedInfant");
					checkBox_SocialProblems.setChecked(e.getBoolean("SocialProblems"));
					SocialProblems = e.getBoolean("SocialProblems");
					checkBox_CardiacDisease34.setChecked(e.getBoolean("CardiacDisease34"));
					CardiacDisease34 = e.getBoolean("CardiacDisease34");

					// Hides the bar again after it may have been shown by the listeners fired
					// during the updates above.
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				try {
					// Dismissed here because the early return below skips the dismiss at the end
					// of the method.
					View_data.pDialog.dismiss();
				} catch (Exception e1) {
				}

				// Separates a failed request (emp null) from a response with an unexpected shape,
				// which calls Teriac.logout.
				if (emp == null)
					Teriac.AlertDialog(Activity, "Unable to load data, please try again");
				else
					Teriac.logout(Activity);
				return;
			}

			try {

				// Any exception from dismiss is ignored, as at every dismiss call in this file.
				View_data.pDialog.dismiss();
			} catch (Exception e) {
			}

		}
	}

	/**
	 * Saves the current checkbox states. Unlike Get_Data, it records exceptions in saveFailed so
	 * onPostExecute can show a retry message instead of logging out.
	 */
	class EditPatientVisitsPregnancyRiskStratification extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		/**
		 * Set only by an exception in doInBackground; an empty response body leaves it false and
		 * emp null.
		 */
		private boolean saveFailed = false;

		// Before starting background thread Show Progress Dialog
		@Override
		protected void onPreExecute() {
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}

		/**
		 * Runs off the UI thread but reads the checkbox states when building the body.
		 */
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);
				
				// Body shape is {"item": {"PatientVisitID": ..., one boolean per risk factor,
				// "AddAuditTrail_item": ...}}. Values come from the checkboxes, not the snapshot
				// fields, so the unsaved edits are what get sent; keys match the names Get_Data
				// reads.
				JSONStringer PregnancyRiskStratification_item = new JSONStringer().object().key("item").object().key("PatientVisitID").value(PatientVisitID)

				.key("Age1535").value(checkBox_Age1535.isChecked())
				.key("Edu8").value(checkBox_Edu8.isChecked())
				.key("CardiacDisease12").value(checkBox_CardiacDisease12.isChecked())
				.key("ActiveTuberculsis").value(checkBox_ActiveTuberculsis.isChecked())
				.key("CPD").value(checkBox_CPD.isChecked())
				.key("Thrombophlebitis").value(checkBox_Thrombophlebitis.isChecked())
				.key("Endocrinopathy").value(checkBox_Endocrinopathy.isChecked())
				.key("Epilepsy").value(checkBox_Epilepsy.isChecked())
				.key("Infertility").value(checkBox_Infertility.isChecked())
				.key("Abortions2").value(checkBox_Abortions2.isChecked())
				.key("Deliveries6").value(checkBox_Deliveries6.isChecked())
				.key("PretermSGA").value(checkBox_PretermSGA.isChecked())
				.key("PBaby4000").value(checkBox_PBaby4000.isChecked())
				.key("IsoimmunizationABO").value(checkBox_IsoimmunizationABO.isChecked())
				.key("HemorrhagePD").value(checkBox_HemorrhagePD.isChecked())
				.key("PPreeclampsia").value(checkBox_PPreeclampsia.isChecked())
				.key("NoFamilySupport").value(checkBox_NoFamilySupport.isChecked())
				.key("SecondWithin12Months").value(checkBox_SecondWithin12Months.isChecked())
				.key("SAD").value(checkBox_SAD.isChecked())
				.key("Age39").value(checkBox_Age39.isChecked())
				.key("Diabetes").value(checkBox_Diabetes.isChecked())
				.key("Hypertension").value(checkBox_Hypertension.isChecked())
				.key("CRD").value(checkBox_CRD.isChecked())
				.key("IncompetentCervix").value(checkBox_IncompetentCervix.isChecked())
				.key("Hemogobinopathies").value(checkBox_Hemogobinopathies.isChecked())
				.key("IsoimmunizationRh").value(checkBox_IsoimmunizationRh.isChecked())
				.key("SADAbuse").value(checkBox_SADAbuse.isChecked())
				.key("HabitualAbortions").value(checkBox_HabitualAbortions.isChecked())
				.key("CCA").value(checkBox_CCA.isChecked())
				.key("FetalNeonatalDeath").value(checkBox_FetalNeonatalDeath.isChecked())
				.key("NeuroDamagedInfant").value(checkBox_NeuroDamagedInfant.isChecked())
				.key("SocialProblems").value(checkBox_SocialProblems.isChecked())
				.key("CardiacDisease34").value(checkBox_CardiacDisease34.isChecked())
				
				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)

				.endObject().endObject();
				// The JSON text becomes the POST body; its type is declared by the headers set
				// next.
				StringEntity se = new StringEntity(PregnancyRiskStratification_item.toString());

				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(httpost);

				HttpEntity entity = response.getEntity();
				// Same rule as Get_Data: -1 means unknown and is still read, while 0 leaves emp
				// null.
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

					// try parse the string to a JSON object
					emp = new JSONObject(sb.toString());
					return null;

				}

			} catch (Exception e) {
				// Covers connection errors, building the JSON and parsing the reply.
				saveFailed = true;
			}
			return null;
		}

		// Handle the server response to the save request
		@Override
		protected void onPostExecute(String result) {

			// On failure the user is told to retry, and the bar and edited boxes keep their
			// states, so Save can be pressed again.
			if (saveFailed) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}

				Teriac.AlertDialog(Activity,
						"The Pregnancy risk stratification could not be saved, please check your connection and try again.");
				return;
			}

			try {
				// Local variable, separate from the field of the same name. If emp is null because
				// the body was empty, this throws and the catch below logs out.
				String PatientVisitID = emp
						.getString("EditPatientVisitsPregnancyRiskStratificationResult");
				// The service's result string decides the outcome: the text "null" logs out, an
				// empty string shows an error, and any other value counts as success.
				if (PatientVisitID.equals("null")) {
					Teriac.logout(Activity);
				} else {
					if (PatientVisitID.equals("")) {
						try {
							View_data.pDialog.dismiss();
						} catch (Exception e) {
						}

						Teriac.AlertDialog(Activity,
								"An error occured during the Edit Pregnancy risk stratification process, please contact support.");
						return;

					} else {

						// On success, reloads from the server, which hides the bar and resets the
						// snapshots; the dialog shown for this save stays up until Get_Data
						// dismisses it.
						RefreshData();

					}
				}

			} catch (Exception e) {

				// Any failure reading the result, such as a missing key or a null emp, ends here
				// and calls logout after closing the dialog.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e1) {
				}

				Teriac.logout(Activity);
				return;
			}

		}
	}

}
