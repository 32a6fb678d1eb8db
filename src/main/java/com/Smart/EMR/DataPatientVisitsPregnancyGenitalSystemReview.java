/*
 * Loads, shows and saves one visit's pregnancy, menstrual and sexual-health answers in a
 * support-library fragment. onCreateView binds the views, decides from shared static session data
 * whether the user may edit, fills the Pap-smear spinners, then calls RefreshData, whose Get_Data
 * task fetches the record and copies each value into its widget and a baseline field. Listeners
 * compare widget state with those baselines and reveal the Save/Cancel bar on any difference;
 * free-text views are edited in Popup_EditText and come back through onActivityResult. Save posts
 * every widget through EditPatientVisitsPregnancyGenitalSystemReview, which reloads on success;
 * Cancel only reloads.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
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
 * The NewApi suppression turns off lint's platform-level check for every call in the class. Each
 * instance shows one visit, chosen through the shared index
 * Teriac.View_data_ListViewVisits_IdItemOnClick when the view is created; PatientVisitID is read
 * only in onCreateView, so showing another visit needs a new view.
 */
@SuppressLint("NewApi") public class DataPatientVisitsPregnancyGenitalSystemReview extends Fragment {
	View view;
	/**
	 * Both are taken from TabVisits' static fields when this fragment object is constructed, not
	 * when its view is created. A variable name wins over a type name in Java expressions, so
	 * every bare Activity below means this field, including the Context passed to Intents,
	 * adapters and the Teriac helpers.
	 */
	final Activity Activity = TabVisits.activity;
		final Context Ctx = TabVisits.ctx;
		/**
		 * Three answers appear twice on screen: Dyspareunia and Dyspareunia1, Dysmenorrhea and
		 * Dysmenorrhea1, PostCoitalBleeding and PostCoitalBleeding1. The listeners copy state
		 * between each pair and Get_Data sets both, but Save reads only the box without the 1
		 * suffix, so that box's state is what reaches the server.
		 */
		private CheckBox checkBox_SexualProblem,checkBox_IsSexualyActive,				
		checkBox_Dyspareunia,checkBox_Dyspareunia1,checkBox_UnknownSexualPartners,
		checkBox_FailureToGetOrgasm,checkBox_DelayedOrgasm,checkBox_UncontrolledOrgasm,checkBox_PapSmear,
		checkBox_PostCoitalBleeding,checkBox_ContraceptionUsage,checkBox_HistoryOfPretermDelivery,
		checkBox_CurrentlyPregnant,checkBox_PlannedPregnancy,checkBox_PreconceptionOfFolicAcid,
		checkBox_Nausea,checkBox_Vomting,checkBox_RegularPeriods,
		checkBox_Dysmenorrhea,checkBox_Dysmenorrhea1,checkBox_IsMenopause,checkBox_PostMenopausalBleeding,
		checkBox_HotFlush,checkBox_NightSweats,checkBox_PeriodProblems,
		checkBox_LowerAbdominalPain,checkBox_MidcyclePain,checkBox_PostCoitalPain,
		checkBox_Itching,checkBox_Oligomenorrhea,checkBox_Polymenorrhea,checkBox_PostCoitalBleeding1,
		checkBox_VaginalSpotting;
		
		/**
		 * Free-text answers that are not typed into directly: a click opens Popup_EditText with
		 * the current text, and onActivityResult writes the returned text back. The request codes
		 * 1 to 16 follow the order of this declaration, so PapSmearComments is 1 and Menorrhagia
		 * is 16. Their contents are URL-encoded on Save.
		 */
		private TextView textView_PapSmearComments,textView_SexualProblemsComments,textView_AnyAssistedReproductiveTechnique,
		textView_ProblemsInThisPregnancy,textView_ProblemsInPreviousPregnancy,
		textView_AntenatalProblems,textView_PostpartumProblems,textView_VaginalBleeding,
		textView_UrinarySymtoms,textView_PregnancyBloodTest,textView_UrineTest,
		textView_UltraSound,textView_RegularPeriodsNotes,textView_AmountOfBleeding,
		textView_PeriodProblemsComments,textView_Menorrhagia;
		
		
		/**
		 * Edited in place. Change detection runs only when focus moves, so typing alone does not
		 * reveal the Save/Cancel bar until the field gains or loses focus. Values are handled as
		 * trimmed text; counts and ages are never parsed as numbers.
		 */
		private EditText editText_SexualPartnersNumber,editText_PregnantNumber,editText_MiscarriagesNumber,
		editText_AbortionsNumber,editText_PreviousLiveBirths,editText_PreviousConception,
		editText_TypicalPeriodDuration,editText_AgeOfMenarche,editText_AgeOfMenopause,
		editText_VaginalMasses,editText_VaginalBleeding,editText_VaginalHeaviness,
		editText_VaginalDischargeColor,editText_VaginalDischargeNature,editText_VaginalDischargeSmell,editText_VaginalDischargeAmount;
		
		
		/**
		 * Sections whose visibility follows a checkbox: IsSexualyActive, CurrentlyPregnant,
		 * IsMenopause and PapSmear each show their section when checked and hide it when cleared.
		 * Hidden sections keep their values, and Save sends them whatever their visibility.
		 */
		private LinearLayout linearLayout_IsSexualyActive,linearLayout_CurrentlyPregnant,
		linearLayout_IsMenopause,linearLayout_PapSmear;
		
		/**
		 * The change listeners compare positions, not values: the year spinner's position indexes
		 * list_PapSmearYear, and the month spinner's position is itself the month number, with 0
		 * meaning N/A in both.
		 */
		private Spinner drop_down_PapSmearYear,drop_down_PapSmearMonth;
		/**
		 * Kept as a field because Save turns the selected year position back into its text through
		 * this list, and Get_Data searches it for the position of the stored year.
		 */
		ArrayList<String> list_PapSmearYear;
		/**
		 * The bar holding Save and Cancel also marks unsaved changes: it is hidden on creation and
		 * at each reload, and any listener that sees a value differ from its baseline makes it
		 * visible. Only RefreshData and the end of a load hide it again.
		 */
		private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
		private Button btn_Save,btn_Cancel;
	
		/**
		 * Baseline copy of the record as last loaded by Get_Data, one field per answer. Listeners
		 * and onActivityResult compare current widget state with these to decide whether to show
		 * the Save/Cancel bar; Save ignores them and reads the widgets. Strings start empty and
		 * booleans false until the first load fills them.
		 */
		private boolean SexualProblem=false;
		private boolean IsSexualyActive=false;
		private String SexualPartnersNumber="";
		private boolean Dyspareunia=false;
		private boolean UnknownSexualPartners=false;
		private boolean FailureToGetOrgasm=false;
		private boolean DelayedOrgasm=false;
		private boolean UncontrolledOrgasm=false;
		private boolean PapSmear=false;
		/**
		 * An index into list_PapSmearYear, not a year; 0 is the N/A entry and is also what
		 * Get_Data leaves here when the stored year is not in the list.
		 */
		private int PapSmearYear=0;
		/**
		 * Both the spinner position and the month number, because the month list puts N/A at 0 and
		 * January to December at 1 to 12.
		 */
		private int PapSmearMonth=0;
		private String PapSmearComments="";
		private boolean PostCoitalBleeding=false;
		private boolean ContraceptionUsage=false;
		private String SexualProblemsComments="";
		private String PregnantNumber="";
		private String MiscarriagesNumber="";
		private String AbortionsNumber="";
		private boolean HistoryOfPretermDelivery=false;
		private boolean CurrentlyPregnant=false;
		private String PreviousLiveBirths="";
		private String PreviousConception="";
		private String AnyAssistedReproductiveTechnique="";
		private boolean PlannedPregnancy=false;
		private boolean PreconceptionOfFolicAcid=false;
		private String ProblemsInThisPregnancy="";
		private String ProblemsInPreviousPregnancy="";
		private String AntenatalProblems="";
		private String PostpartumProblems="";
		private boolean Nausea=false;
		private boolean Vomting=false;
		private String VaginalBleeding="";
		private String UrinarySymtoms="";
		private String PregnancyBloodTest="";
		private String UrineTest="";
		private String UltraSound="";
		private String TypicalPeriodDuration="";
		private String AgeOfMenarche="";
		private boolean RegularPeriods=false;
		private String RegularPeriodsNotes="";
		private boolean Dysmenorrhea=false;
		private String AmountOfBleeding="";
		private boolean IsMenopause=false ;
		private String AgeOfMenopause="";
		private boolean PostMenopausalBleeding=false;
		private boolean HotFlush=false;
		private boolean NightSweats=false;
		private boolean PeriodProblems=false;
		private String PeriodProblemsComments="";
		private boolean LowerAbdominalPain=false;
		private boolean MidcyclePain=false;
		private boolean PostCoitalPain=false;
		private String VaginalMasses="";
		private String VaginalHeaviness="";
		private boolean Itching=false;
		private String VaginalDischargeColor="";
		private String VaginalDischargeNature="";
		private String VaginalDischargeSmell="";
		private String VaginalDischargeAmount="";
		private String Menorrhagia="";
		private boolean Oligomenorrhea =false;
		private boolean Polymenorrhea =false;
		private boolean VaginalSpotting=false;
	
		/**
		 * Identifier of the visit on screen, read from ViewDataPatientVisits in onCreateView and
		 * placed in the load URL with the token and the patient id.
		 */
		private String PatientVisitID;
		
		
		/**
		 * Result of the permission checks in onCreateView. Besides disabling widgets it is passed
		 * to every popup as the Edit extra, telling Popup_EditText whether the text may be
		 * changed.
		 */
		boolean PermissionsEdit=false;
		/**
		 * Builds the screen in a fixed order: bind views, hide the Save/Cancel bar, decide
		 * PermissionsEdit and disable controls, fill both spinners, pick the visit and start the
		 * load, then attach listeners. The load is asynchronous and its onPostExecute runs on the
		 * main thread after this method returns, so every listener below is already attached when
		 * Get_Data writes the loaded values into the widgets.
		 */
		@Override
		public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) { 
        // attachToRoot is false because the fragment manager adds the returned view to Container
        // itself.
        view =  Inflater.inflate(R.layout.activity_data_patient_visits_pregnancy_genital_system_review,Container, false);
        // Each lookup has to find its id in the inflated layout; if one returns null, the first
        // call on that field in this method throws.
        checkBox_SexualProblem =  (CheckBox) view.findViewById(R.id.checkBox_SexualProblem);
        checkBox_IsSexualyActive =  (CheckBox) view.findViewById(R.id.checkBox_IsSexualyActive);
        linearLayout_IsSexualyActive =  (LinearLayout) view.findViewById(R.id.linearLayout_IsSexualyActive);
        editText_SexualPartnersNumber =  (EditText) view.findViewById(R.id.editText_SexualPartnersNumber);
        checkBox_Dyspareunia =  (CheckBox) view.findViewById(R.id.checkBox_Dyspareunia);
        checkBox_UnknownSexualPartners =  (CheckBox) view.findViewById(R.id.checkBox_UnknownSexualPartners);
        checkBox_FailureToGetOrgasm =  (CheckBox) view.findViewById(R.id.checkBox_FailureToGetOrgasm);
        checkBox_DelayedOrgasm =  (CheckBox) view.findViewById(R.id.checkBox_DelayedOrgasm);
        checkBox_UncontrolledOrgasm =  (CheckBox) view.findViewById(R.id.checkBox_UncontrolledOrgasm);
        checkBox_PapSmear =  (CheckBox) view.findViewById(R.id.checkBox_PapSmear);
        linearLayout_PapSmear =  (LinearLayout) view.findViewById(R.id.linearLayout_PapSmear);
        drop_down_PapSmearYear =  (Spinner) view.findViewById(R.id.drop_down_PapSmearYear);
        drop_down_PapSmearMonth =  (Spinner) view.findViewById(R.id.drop_down_PapSmearMonth);
        textView_PapSmearComments =  (TextView) view.findViewById(R.id.textView_PapSmearComments);
        checkBox_PostCoitalBleeding =  (CheckBox) view.findViewById(R.id.checkBox_PostCoitalBleeding);
        checkBox_ContraceptionUsage =  (CheckBox) view.findViewById(R.id.checkBox_ContraceptionUsage);
        textView_SexualProblemsComments =  (TextView) view.findViewById(R.id.textView_SexualProblemsComments);
        editText_PregnantNumber =  (EditText) view.findViewById(R.id.editText_PregnantNumber);
        editText_MiscarriagesNumber =  (EditText) view.findViewById(R.id.editText_MiscarriagesNumber);
        editText_AbortionsNumber =  (EditText) view.findViewById(R.id.editText_AbortionsNumber);
        checkBox_HistoryOfPretermDelivery =  (CheckBox) view.findViewById(R.id.checkBox_HistoryOfPretermDelivery);
        checkBox_CurrentlyPregnant =  (CheckBox) view.findViewById(R.id.checkBox_CurrentlyPregnant);
        linearLayout_CurrentlyPregnant =  (LinearLayout) view.findViewById(R.id.linearLayout_CurrentlyPregnant);
        editText_PreviousLiveBirths =  (EditText) view.findViewById(R.id.editText_PreviousLiveBirths);
        editText_PreviousConception =  (EditText) view.findViewById(R.id.editText_PreviousConception);
        textView_AnyAssistedReproductiveTechnique =  (TextView) view.findViewById(R.id.textView_AnyAssistedReproductiveTechnique);
        checkBox_PlannedPregnancy =  (CheckBox) view.findViewById(R.id.checkBox_PlannedPregnancy);
        checkBox_PreconceptionOfFolicAcid =  (CheckBox) view.findViewById(R.id.checkBox_PreconceptionOfFolicAcid);
        textView_ProblemsInThisPregnancy =  (TextView) view.findViewById(R.id.textView_ProblemsInThisPregnancy);
        textView_ProblemsInPreviousPregnancy =  (TextView) view.findViewById(R.id.textView_ProblemsInPreviousPregnancy);
        textView_AntenatalProblems =  (TextView) view.findViewById(R.id.textView_AntenatalProblems);
        textView_PostpartumProblems =  (TextView) view.findViewById(R.id.textView_PostpartumProblems);
        checkBox_Nausea =  (CheckBox) view.findViewById(R.id.checkBox_Nausea);
        checkBox_Vomting =  (CheckBox) view.findViewById(R.id.checkBox_Vomting);
        textView_VaginalBleeding =  (TextView) view.findViewById(R.id.textView_VaginalBleeding);
        textView_UrinarySymtoms =  (TextView) view.findViewById(R.id.textView_UrinarySymtoms);
        textView_PregnancyBloodTest =  (TextView) view.findViewById(R.id.textView_PregnancyBloodTest);
        textView_UrineTest =  (TextView) view.findViewById(R.id.textView_UrineTest);
        textView_UltraSound =  (TextView) view.findViewById(R.id.textView_UltraSound);
        editText_TypicalPeriodDuration =  (EditText) view.findViewById(R.id.editText_TypicalPeriodDuration);
        editText_AgeOfMenarche =  (EditText) view.findViewById(R.id.editText_AgeOfMenarche);
        checkBox_RegularPeriods =  (CheckBox) view.findViewById(R.id.checkBox_RegularPeriods);
        textView_RegularPeriodsNotes =  (TextView) view.findViewById(R.id.textView_RegularPeriodsNotes);
        checkBox_Dysmenorrhea =  (CheckBox) view.findViewById(R.id.checkBox_Dysmenorrhea);
        textView_AmountOfBleeding =  (TextView) view.findViewById(R.id.textView_AmountOfBleeding);
        checkBox_IsMenopause =  (CheckBox) view.findViewById(R.id.checkBox_IsMenopause);
        linearLayout_IsMenopause =  (LinearLayout) view.findViewById(R.id.linearLayout_IsMenopause);
        editText_AgeOfMenopause =  (EditText) view.findViewById(R.id.editText_AgeOfMenopause);
        checkBox_PostMenopausalBleeding =  (CheckBox) view.findViewById(R.id.checkBox_PostMenopausalBleeding);
        checkBox_HotFlush =  (CheckBox) view.findViewById(R.id.checkBox_HotFlush);
        checkBox_NightSweats =  (CheckBox) view.findViewById(R.id.checkBox_NightSweats);
        checkBox_PeriodProblems =  (CheckBox) view.findViewById(R.id.checkBox_PeriodProblems);
        textView_PeriodProblemsComments =  (TextView) view.findViewById(R.id.textView_PeriodProblemsComments);
        checkBox_LowerAbdominalPain =  (CheckBox) view.findViewById(R.id.checkBox_LowerAbdominalPain);
        checkBox_Dysmenorrhea1 =  (CheckBox) view.findViewById(R.id.checkBox_Dysmenorrhea1);
        checkBox_Dyspareunia1 =  (CheckBox) view.findViewById(R.id.checkBox_Dyspareunia1);
        checkBox_MidcyclePain =  (CheckBox) view.findViewById(R.id.checkBox_MidcyclePain);
        checkBox_PostCoitalPain =  (CheckBox) view.findViewById(R.id.checkBox_PostCoitalPain);
        editText_VaginalMasses =  (EditText) view.findViewById(R.id.editText_VaginalMasses);
        editText_VaginalBleeding =  (EditText) view.findViewById(R.id.editText_VaginalBleeding);
        editText_VaginalHeaviness =  (EditText) view.findViewById(R.id.editText_VaginalHeaviness);
        checkBox_Itching =  (CheckBox) view.findViewById(R.id.checkBox_Itching);
        editText_VaginalDischargeColor =  (EditText) view.findViewById(R.id.editText_VaginalDischargeColor);
        editText_VaginalDischargeNature =  (EditText) view.findViewById(R.id.editText_VaginalDischargeNature);
        editText_VaginalDischargeSmell =  (EditText) view.findViewById(R.id.editText_VaginalDischargeSmell);
        editText_VaginalDischargeAmount =  (EditText) view.findViewById(R.id.editText_VaginalDischargeAmount);
        textView_Menorrhagia =  (TextView) view.findViewById(R.id.textView_Menorrhagia);
        checkBox_Oligomenorrhea =  (CheckBox) view.findViewById(R.id.checkBox_Oligomenorrhea);
        checkBox_Polymenorrhea =  (CheckBox) view.findViewById(R.id.checkBox_Polymenorrhea);
        checkBox_PostCoitalBleeding1 =  (CheckBox) view.findViewById(R.id.checkBox_PostCoitalBleeding1);
        checkBox_VaginalSpotting =  (CheckBox) view.findViewById(R.id.checkBox_VaginalSpotting);
		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		// Hidden from the start; it appears only once a listener sees a value differ from the
		// loaded baseline.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		btn_Save = (Button) view.findViewById(R.id.btn_Save);
		btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);
		// Rules are tried in order and the first match decides. An admin can always edit. A
		// non-admin cannot when the visit's Outcome is 1 or 3, when their visits permission is
		// neither 7 nor 8, or when the visit's DoctorID is not their own user id. For example, a
		// non-admin with permission 7 opening a visit with Outcome 2 whose DoctorID equals their
		// id passes all three checks and can edit.
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || 
				ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)){
			PermissionsEdit=false;
		}else if((!Teriac.Get_IsAdmin(Activity) && Teriac.Get_PermissionsPatientsVisits(Activity)!=7 && Teriac.Get_PermissionsPatientsVisits(Activity)!=8))
			PermissionsEdit=false;
		else if(!Teriac.Get_IsAdmin(Activity)&& !ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))
			PermissionsEdit=false;
		else
			PermissionsEdit=true;	
		
		// Read-only mode disables every checkbox, edit field and spinner, and dims the spinners to
		// 0.8 alpha. The popup-backed text views are only dimmed, not disabled, so they still open
		// Popup_EditText, which then receives Edit as false.
		if(!PermissionsEdit){				
			this.checkBox_SexualProblem.setEnabled(false);
			this.checkBox_IsSexualyActive.setEnabled(false);
			this.editText_SexualPartnersNumber.setEnabled(false);
			this.checkBox_Dyspareunia.setEnabled(false);
			this.checkBox_UnknownSexualPartners.setEnabled(false);
			this.checkBox_FailureToGetOrgasm.setEnabled(false);
			this.checkBox_DelayedOrgasm.setEnabled(false);
			this.checkBox_UncontrolledOrgasm.setEnabled(false);
			this.checkBox_PapSmear.setEnabled(false);
			this.drop_down_PapSmearYear.setEnabled(false);
			this.drop_down_PapSmearYear.setAlpha(0.8f);
			this.drop_down_PapSmearMonth.setEnabled(false);
			this.drop_down_PapSmearMonth.setAlpha(0.8f);
			this.checkBox_PostCoitalBleeding.setEnabled(false);
			this.checkBox_ContraceptionUsage.setEnabled(false);
			this.editText_PregnantNumber.setEnabled(false);
			this.editText_MiscarriagesNumber.setEnabled(false);
			this.editText_AbortionsNumber.setEnabled(false);
			this.checkBox_HistoryOfPretermDelivery.setEnabled(false);
			this.checkBox_CurrentlyPregnant.setEnabled(false);
			this.editText_PreviousLiveBirths.setEnabled(false);
			this.editText_PreviousConception.setEnabled(false);
			this.checkBox_PlannedPregnancy.setEnabled(false);
			this.checkBox_PreconceptionOfFolicAcid.setEnabled(false);
			this.checkBox_Nausea.setEnabled(false);
			this.checkBox_Vomting.setEnabled(false);
			this.editText_TypicalPeriodDuration.setEnabled(false);
			this.editText_AgeOfMenarche.setEnabled(false);
			this.checkBox_RegularPeriods.setEnabled(false);
			this.checkBox_Dysmenorrhea.setEnabled(false);
			this.checkBox_IsMenopause.setEnabled(false);
			this.editText_AgeOfMenopause.setEnabled(false);
			this.checkBox_PostMenopausalBleeding.setEnabled(false);
			this.checkBox_HotFlush.setEnabled(false);
			this.checkBox_NightSweats.setEnabled(false);
			this.checkBox_PeriodProblems.setEnabled(false);
			this.checkBox_LowerAbdominalPain.setEnabled(false);
			this.checkBox_Dysmenorrhea1.setEnabled(false);
			this.checkBox_Dyspareunia1.setEnabled(false);
			this.checkBox_MidcyclePain.setEnabled(false);
			this.checkBox_PostCoitalPain.setEnabled(false);
			this.editText_VaginalMasses.setEnabled(false);
			this.editText_VaginalBleeding.setEnabled(false);
			this.editText_VaginalHeaviness.setEnabled(false);
			this.checkBox_Itching.setEnabled(false);
			this.editText_VaginalDischargeColor.setEnabled(false);
			this.editText_VaginalDischargeNature.setEnabled(false);
			this.editText_VaginalDischargeSmell.setEnabled(false);
			this.editText_VaginalDischargeAmount.setEnabled(false);
			this.checkBox_Oligomenorrhea.setEnabled(false);
			this.checkBox_Polymenorrhea.setEnabled(false);
			this.checkBox_PostCoitalBleeding1.setEnabled(false);
			this.checkBox_VaginalSpotting.setEnabled(false);			
			this.textView_PapSmearComments.setAlpha(0.8f);
			this.textView_SexualProblemsComments.setAlpha(0.8f);	
			this.textView_AnyAssistedReproductiveTechnique.setAlpha(0.8f);			
			this.textView_ProblemsInThisPregnancy.setAlpha(0.8f);			
			this.textView_ProblemsInPreviousPregnancy.setAlpha(0.8f);			
			this.textView_AntenatalProblems.setAlpha(0.8f);			
			this.textView_PostpartumProblems.setAlpha(0.8f);			
			this.textView_VaginalBleeding.setAlpha(0.8f);			
			this.textView_UrinarySymtoms.setAlpha(0.8f);			
			this.textView_PregnancyBloodTest.setAlpha(0.8f);			
			this.textView_UrineTest.setAlpha(0.8f);			
			this.textView_UltraSound.setAlpha(0.8f);			
			this.textView_RegularPeriodsNotes.setAlpha(0.8f);			
			this.textView_AmountOfBleeding.setAlpha(0.8f);			
			this.textView_PeriodProblemsComments.setAlpha(0.8f);			
			this.textView_Menorrhagia.setAlpha(0.8f);			
			
		}
		
		
		// Years run from the current year down to the patient's birth year in
		// View_data.yyy_DateOfBirth, both included, after an N/A entry at position 0. With a birth
		// year three before the current one the list holds five entries, and position 1 is always
		// the current year. If the birth year is later than the current year the loop adds nothing
		// and only N/A remains.
		list_PapSmearYear=new ArrayList<String>();
		list_PapSmearYear.add("N/A");
		for(int i=Calendar.getInstance().get(Calendar.YEAR);i>=View_data.yyy_DateOfBirth;i--)
			list_PapSmearYear.add(""+i);
		// Save and Get_Data both treat spinner positions as indices into list_PapSmearYear, so the
		// adapter is built from that same list.
		drop_down_PapSmearYear.setAdapter(new DropDownListAdapter(Activity,list_PapSmearYear));
		// Save sends the position in this list as PapSmearMonth, and Get_Data selects the loaded
		// number directly as a position, so putting N/A first is what places month n at position
		// n.
		ArrayList<String> list_PapSmearMonths=new ArrayList<String>();
		
		list_PapSmearMonths.add("N/A");
		list_PapSmearMonths.add("January");
		list_PapSmearMonths.add("February");
		list_PapSmearMonths.add("March");
		list_PapSmearMonths.add("April");
		list_PapSmearMonths.add("May");
		list_PapSmearMonths.add("June");
		list_PapSmearMonths.add("July");
		list_PapSmearMonths.add("August");
		list_PapSmearMonths.add("September");
		list_PapSmearMonths.add("October");
		list_PapSmearMonths.add("November");
		list_PapSmearMonths.add("December");
		drop_down_PapSmearMonth.setAdapter(new DropDownListAdapter(Activity,list_PapSmearMonths));
		
		
		
		// Must be read before RefreshData, whose load URL includes it. It comes from the visit
		// list at the shared clicked index, the same index used for Outcome and DoctorID above.
		this.PatientVisitID=ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		RefreshData();
		

		
		// Pattern shared by every plain checkbox below: compare the new state with the loaded
		// baseline and show the Save/Cancel bar on a difference. Switching back to the original
		// value does not hide the bar again.
		checkBox_SexualProblem.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=SexualProblem)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		
		// Besides change detection, shows the sexual-activity details only while the box is
		// checked. CompoundButton calls this listener only on a real change, so when a load sets
		// the box to the state it already has, the section keeps whatever visibility it had.
		checkBox_IsSexualyActive.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					linearLayout_IsSexualyActive.setVisibility(View.VISIBLE);
				else
					linearLayout_IsSexualyActive.setVisibility(View.GONE);
				if(isChecked!=IsSexualyActive)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		
		// Focus listeners run both when focus arrives and when it leaves. The trimmed text is
		// compared with the loaded baseline as a string, so changing 3 to 03 counts as a change.
		editText_SexualPartnersNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_SexualPartnersNumber.getText().toString().trim().equals(SexualPartnersNumber))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		

		
		// Copies the new state to the duplicate Dyspareunia1 box. That box's listener copies it
		// back, but setChecked with the state a box already has does nothing, so the exchange
		// stops after one round trip.
		checkBox_Dyspareunia.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				checkBox_Dyspareunia1.setChecked(isChecked);if(isChecked!=Dyspareunia)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_UnknownSexualPartners.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=UnknownSexualPartners)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_FailureToGetOrgasm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=FailureToGetOrgasm)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_DelayedOrgasm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=DelayedOrgasm)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_UncontrolledOrgasm.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=UncontrolledOrgasm)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		// Shows the year and month spinners only while a Pap smear is recorded; the spinners keep
		// their positions when hidden and Save still sends them.
		checkBox_PapSmear.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					linearLayout_PapSmear.setVisibility(View.VISIBLE);
				else
					linearLayout_PapSmear.setVisibility(View.GONE);
				if(isChecked!=PapSmear)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		// Compares the selected position with the loaded index PapSmearYear, not the year text. A
		// Spinner reports its initial selection when first laid out; that is position 0 and the
		// baseline starts at 0, so the first layout does not reveal the bar.
		drop_down_PapSmearYear.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {
				if(position!=PapSmearYear)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}
			@Override public void onNothingSelected(AdapterView<?> arg0) {}});

		
		// The position equals the month number, so it is compared directly with the loaded month:
		// choosing March (position 3) when 3 was loaded leaves the bar hidden.
		drop_down_PapSmearMonth.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long id) {
				if(position!=PapSmearMonth)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}
			@Override public void onNothingSelected(AdapterView<?> arg0) {}});

		
		// Pattern shared by every text-view click below: open Popup_EditText with the current text
		// and the edit permission, using a request code unique to this view so onActivityResult
		// can route the reply. This view uses 1.
		textView_PapSmearComments.setOnClickListener(new OnClickListener() {
             public void onClick(View arg0) {
            	   Intent intent = new Intent(Activity, Popup_EditText.class);
       		    	intent.putExtra("Text",textView_PapSmearComments.getText().toString());
       		    	intent.putExtra("Edit",PermissionsEdit);
       		    	startActivityForResult(intent,1);}});



		
		checkBox_PostCoitalBleeding.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=PostCoitalBleeding)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		checkBox_ContraceptionUsage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=ContraceptionUsage)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		textView_SexualProblemsComments.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_SexualProblemsComments.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,2);}});

		
		// Counts are kept and sent as trimmed text, not parsed as numbers, and unlike the
		// free-text answers they are not URL-encoded on Save.
		editText_PregnantNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_PregnantNumber.getText().toString().trim().equals(PregnantNumber))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		editText_MiscarriagesNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_MiscarriagesNumber.getText().toString().trim().equals(MiscarriagesNumber))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_AbortionsNumber.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_AbortionsNumber.getText().toString().trim().equals(AbortionsNumber))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_HistoryOfPretermDelivery.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=HistoryOfPretermDelivery)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		

		
		// Shows the current-pregnancy section only while checked; its fields are still sent on
		// Save when the box is cleared.
		checkBox_CurrentlyPregnant.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					linearLayout_CurrentlyPregnant.setVisibility(View.VISIBLE);
				else
					linearLayout_CurrentlyPregnant.setVisibility(View.GONE);
				if(isChecked!=CurrentlyPregnant)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		

		
		editText_PreviousLiveBirths.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_PreviousLiveBirths.getText().toString().trim().equals(PreviousLiveBirths))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_PreviousConception.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_PreviousConception.getText().toString().trim().equals(PreviousConception))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		

		
		textView_AnyAssistedReproductiveTechnique.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_AnyAssistedReproductiveTechnique.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,3);}});

		
		checkBox_PlannedPregnancy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=PlannedPregnancy)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_PreconceptionOfFolicAcid.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=PreconceptionOfFolicAcid)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		textView_ProblemsInThisPregnancy.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_ProblemsInThisPregnancy.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,4);}});


		
		textView_ProblemsInPreviousPregnancy.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_ProblemsInPreviousPregnancy.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,5);}});


		
		textView_AntenatalProblems.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_AntenatalProblems.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,6);}});


		
		textView_PostpartumProblems.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_PostpartumProblems.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,7);}});
		

		
		checkBox_Nausea.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=Nausea)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_Vomting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=Vomting)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// Request code 8 is the one reply that updates two views: onActivityResult writes the text
		// here and into editText_VaginalBleeding, and both share the VaginalBleeding baseline.
		textView_VaginalBleeding.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_VaginalBleeding.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,8);}});
		

		
		textView_UrinarySymtoms.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_UrinarySymtoms.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,9);}});


		
		textView_PregnancyBloodTest.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_PregnancyBloodTest.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,10);}});


		
		textView_UrineTest.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_UrineTest.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,11);}});


		
		textView_UltraSound.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_UltraSound.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,12);}});


		
		// Unlike the other period and age fields, this value is URL-encoded on Save; the
		// comparison here uses the plain trimmed text.
		editText_TypicalPeriodDuration.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_TypicalPeriodDuration.getText().toString().trim().equals(TypicalPeriodDuration))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_AgeOfMenarche.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_AgeOfMenarche.getText().toString().trim().equals(AgeOfMenarche))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_RegularPeriods.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=RegularPeriods)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// The notes are separate from the RegularPeriods box and are checked against their own
		// baseline, RegularPeriodsNotes, when the popup returns with code 13.
		textView_RegularPeriodsNotes.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_RegularPeriodsNotes.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,13);}});


		
		// Keeps Dysmenorrhea1 in step; only this box's state is sent on Save.
		checkBox_Dysmenorrhea.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				checkBox_Dysmenorrhea1.setChecked(isChecked);
				if(isChecked!=Dysmenorrhea)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		textView_AmountOfBleeding.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_AmountOfBleeding.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,14);}});
		

		
		// Shows the menopause section only while checked, on the same terms as the sexual-activity
		// section above.
		checkBox_IsMenopause.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked)
					linearLayout_IsMenopause.setVisibility(View.VISIBLE);
				else
					linearLayout_IsMenopause.setVisibility(View.GONE);
				if(isChecked!=IsMenopause)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});
		

		
		// Age of menopause sits in the IsMenopause section but is compared and sent whether or not
		// that box is checked.
		editText_AgeOfMenopause.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_AgeOfMenopause.getText().toString().trim().equals(AgeOfMenopause))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_PostMenopausalBleeding.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=PostMenopausalBleeding)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_HotFlush.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=HotFlush)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_NightSweats.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=NightSweats)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_PeriodProblems.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=PeriodProblems)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		textView_PeriodProblemsComments.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_PeriodProblemsComments.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,15);}});


		
		checkBox_LowerAbdominalPain.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=LowerAbdominalPain)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// Reverse half of the Dysmenorrhea pair: checking the duplicate checks the main box, whose
		// state Save sends. Both boxes compare with the same Dysmenorrhea baseline.
		checkBox_Dysmenorrhea1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				checkBox_Dysmenorrhea.setChecked(isChecked);
				if(isChecked!=Dysmenorrhea)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// Reverse half of the Dyspareunia pair, with the same one-round-trip copy and the shared
		// Dyspareunia baseline.
		checkBox_Dyspareunia1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				checkBox_Dyspareunia.setChecked(isChecked);
				if(isChecked!=Dyspareunia)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_MidcyclePain.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=MidcyclePain)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_PostCoitalPain.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=PostCoitalPain)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// Masses and heaviness are typed in place like the counts, but Save URL-encodes them as
		// free text.
		editText_VaginalMasses.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_VaginalMasses.getText().toString().trim().equals(VaginalMasses))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// Copies the typed text into textView_VaginalBleeding on every focus change, because Save
		// reads the VaginalBleeding value from that text view and not from this field. Both views
		// share the VaginalBleeding baseline.
		editText_VaginalBleeding.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				textView_VaginalBleeding.setText(editText_VaginalBleeding.getText().toString());
				if(!editText_VaginalBleeding.getText().toString().trim().equals(VaginalBleeding))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_VaginalHeaviness.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_VaginalHeaviness.getText().toString().trim().equals(VaginalHeaviness))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_Itching.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=Itching)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		// Discharge colour, nature, smell and amount are free text typed in place; unlike the
		// counts they are URL-encoded on Save.
		editText_VaginalDischargeColor.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_VaginalDischargeColor.getText().toString().trim().equals(VaginalDischargeColor))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_VaginalDischargeNature.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_VaginalDischargeNature.getText().toString().trim().equals(VaginalDischargeNature))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_VaginalDischargeSmell.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_VaginalDischargeSmell.getText().toString().trim().equals(VaginalDischargeSmell))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		editText_VaginalDischargeAmount.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasfocus) {
				if(!editText_VaginalDischargeAmount.getText().toString().trim().equals(VaginalDischargeAmount))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		// Request code 16, the highest; onActivityResult has one branch for each code from 1 to 16
		// and ignores any other.
		textView_Menorrhagia.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	   Intent intent = new Intent(Activity, Popup_EditText.class);
      		    	intent.putExtra("Text",textView_Menorrhagia.getText().toString());
      		    	intent.putExtra("Edit",PermissionsEdit);
      		    	startActivityForResult(intent,16);}});


		
		checkBox_Oligomenorrhea.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=Oligomenorrhea)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_Polymenorrhea.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=Polymenorrhea)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});



		
		// Forwards to the main PostCoitalBleeding box, whose state Save sends. The main box's
		// listener does not copy back, so the two agree only after a load or after this box is
		// toggled.
		checkBox_PostCoitalBleeding1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				checkBox_PostCoitalBleeding.setChecked(isChecked);
				if(isChecked!=PostCoitalBleeding)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});


		
		checkBox_VaginalSpotting.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked!=VaginalSpotting)relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);}});

		
		// Cancel throws away edits by reloading the record, which rewrites every widget and
		// baseline. Without a network connection RefreshData still hides the bar first and then
		// only shows an alert, so the edits stay on screen without the bar.
		btn_Cancel .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RefreshData();
				}});
		// Save needs a network connection. The URL carries only the session token; every answer
		// goes in the posted JSON body.
		btn_Save .setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Teriac.haveNetworkConnection(Activity))
					new EditPatientVisitsPregnancyGenitalSystemReview() .execute(new String[] {Teriac.IP_address+"/EditPatientVisitsPregnancyGenitalSystemReview/"+Teriac.Get_Token(Activity)});
				else
					Teriac.AlertDialog(Activity,"No Internet connection");	
			}});
		
		return view;
		}
	
	/**
	 * Hides the Save/Cancel bar, then starts Get_Data with one path segment holding the token, the
	 * visit id and the patient id joined by commas. Called on creation, by Cancel and after a
	 * successful save.
	 */
	private void RefreshData(){
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);	
		if (Teriac.haveNetworkConnection(Activity))
			new Get_Data() .execute(new String[]{Teriac.IP_address
					+"/ViewDataPatientVisitsPregnancyGenitalSystemReview/"+Teriac.Get_Token(Activity)+","+PatientVisitID+","+View_data.id_name});
		else
			Teriac.AlertDialog(Activity,"No Internet connection");
	}
	/**
	 * Routes each popup reply by request code to its text view, then shows the bar if the trimmed
	 * text differs from the trimmed baseline. The result code plays no part, so any returned
	 * Intent is applied; when data is null the call throws inside the try and the view is left as
	 * it was.
	 */
	@SuppressLint("NewApi") 
	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 if (requestCode == 1) {
			try{textView_PapSmearComments.setText(data.getStringExtra("Text"));
			if(!textView_PapSmearComments.getText().toString().trim().equals(PapSmearComments.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
			}catch(Exception e){}
		}
		 else if (requestCode == 2) {
			 try{textView_SexualProblemsComments.setText(data.getStringExtra("Text"));
				if(!textView_SexualProblemsComments.getText().toString().trim().equals(SexualProblemsComments.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}else if (requestCode == 3) {
			try{textView_AnyAssistedReproductiveTechnique.setText(data.getStringExtra("Text"));
				if(!textView_AnyAssistedReproductiveTechnique.getText().toString().trim().equals(AnyAssistedReproductiveTechnique.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 4) {
			 try{textView_ProblemsInThisPregnancy.setText(data.getStringExtra("Text"));
				if(!textView_ProblemsInThisPregnancy.getText().toString().trim().equals(ProblemsInThisPregnancy.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 5) {
			 try{textView_ProblemsInPreviousPregnancy.setText(data.getStringExtra("Text"));
				if(!textView_ProblemsInPreviousPregnancy.getText().toString().trim().equals(ProblemsInPreviousPregnancy.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}			 
		}
		 else if (requestCode == 6) {
			 try{textView_AntenatalProblems.setText(data.getStringExtra("Text"));
				if(!textView_AntenatalProblems.getText().toString().trim().equals(AntenatalProblems.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 7) {
			 try{textView_PostpartumProblems.setText(data.getStringExtra("Text"));
				if(!textView_PostpartumProblems.getText().toString().trim().equals(PostpartumProblems.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 8) {
			 // Code 8 writes both VaginalBleeding views, so the text view that Save reads and the
			 // edit field hold the same text.
			 try{textView_VaginalBleeding.setText(data.getStringExtra("Text"));
				editText_VaginalBleeding.setText(data.getStringExtra("Text"));
				if(!textView_VaginalBleeding.getText().toString().trim().equals(VaginalBleeding.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 9) {
			 try{textView_UrinarySymtoms.setText(data.getStringExtra("Text"));
				if(!textView_UrinarySymtoms.getText().toString().trim().equals(UrinarySymtoms.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 10) {
			 try{textView_PregnancyBloodTest.setText(data.getStringExtra("Text"));
				if(!textView_PregnancyBloodTest.getText().toString().trim().equals(PregnancyBloodTest.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 11) {
			 try{textView_UrineTest.setText(data.getStringExtra("Text"));
				if(!textView_UrineTest.getText().toString().trim().equals(UrineTest.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 12) {
			 try{textView_UltraSound.setText(data.getStringExtra("Text"));
				if(!textView_UltraSound.getText().toString().trim().equals(UltraSound.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 13) {
			 try{textView_RegularPeriodsNotes.setText(data.getStringExtra("Text"));
				if(!textView_RegularPeriodsNotes.getText().toString().trim().equals(RegularPeriodsNotes.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 14) {
			 try{textView_AmountOfBleeding.setText(data.getStringExtra("Text"));
				if(!textView_AmountOfBleeding.getText().toString().trim().equals(AmountOfBleeding.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 15) {
			 try{textView_PeriodProblemsComments.setText(data.getStringExtra("Text"));
				if(!textView_PeriodProblemsComments.getText().toString().trim().equals(PeriodProblemsComments.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
		 else if (requestCode == 16) {
			 try{textView_Menorrhagia.setText(data.getStringExtra("Text"));
				if(!textView_Menorrhagia.getText().toString().trim().equals(Menorrhagia.trim()))relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}catch(Exception e){}
		}
	}

	/**
	 * Posts every answer for the visit and reports the outcome. doInBackground builds the body
	 * from the widgets and stores the parsed reply in emp; onPostExecute, on the main thread,
	 * chooses between an alert, a logout and a reload.
	 */
	class EditPatientVisitsPregnancyGenitalSystemReview extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		/**
		 * View_data.pDialog is shared with Get_Data. Showing it only when hidden lets a save
		 * followed by a reload keep one dialog open until Get_Data dismisses it.
		 */
		@Override protected void onPreExecute() {if (!View_data.pDialog.isShowing())View_data.pDialog.show();}
		@Override protected String doInBackground(String... f_url) {
			try {
				// A new client is created for each request.
				DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);
				// The body has the shape {item: {...}} with one key per answer. Checkboxes go as
				// JSON booleans, counts and ages as trimmed text, free text as URL-encoded trimmed
				// text (a b&c becomes a+b%26c), PapSmearYear as the list entry text, either a year
				// or N/A, and PapSmearMonth as its position from 0 to 12. PatientID comes from
				// View_data.id_name, and Teriac.AddAuditTrail is sent as AddAuditTrail_item.
				JSONStringer PregnancyGenitalSystemReview_item = new JSONStringer() .object().key("item").object()				
						.key("PatientID").value(View_data.id_name) 
						.key("SexualProblem").value(checkBox_SexualProblem.isChecked())
						.key("IsSexualyActive").value(checkBox_IsSexualyActive.isChecked())
						.key("SexualPartnersNumber").value(editText_SexualPartnersNumber.getText().toString().trim())
						.key("Dyspareunia").value(checkBox_Dyspareunia.isChecked())
						.key("UnknownSexualPartners").value(checkBox_UnknownSexualPartners.isChecked())
						.key("FailureToGetOrgasm").value(checkBox_FailureToGetOrgasm.isChecked())
						.key("DelayedOrgasm").value(checkBox_DelayedOrgasm.isChecked())
						.key("UncontrolledOrgasm").value(checkBox_UncontrolledOrgasm.isChecked())
						.key("PapSmear").value(checkBox_PapSmear.isChecked())
						.key("PapSmearYear").value(list_PapSmearYear.get(drop_down_PapSmearYear.getSelectedItemPosition()))
						.key("PapSmearMonth").value(drop_down_PapSmearMonth.getSelectedItemPosition())
						.key("PapSmearComments").value(URLEncoder.encode(textView_PapSmearComments.getText().toString().trim()))
						.key("PostCoitalBleeding").value(checkBox_PostCoitalBleeding.isChecked())
						.key("ContraceptionUsage").value(checkBox_ContraceptionUsage.isChecked())
						.key("SexualProblemsComments").value(URLEncoder.encode(textView_SexualProblemsComments.getText().toString().trim()))
						.key("PregnantNumber").value(editText_PregnantNumber.getText().toString().trim())
						.key("MiscarriagesNumber").value(editText_MiscarriagesNumber.getText().toString().trim())
						.key("AbortionsNumber").value(editText_AbortionsNumber.getText().toString().trim())
						.key("HistoryOfPretermDelivery").value(checkBox_HistoryOfPretermDelivery.isChecked())
						.key("CurrentlyPregnant").value(checkBox_CurrentlyPregnant.isChecked())
						.key("PreviousLiveBirths").value(editText_PreviousLiveBirths.getText().toString().trim())
						.key("PreviousConception").value(editText_PreviousConception.getText().toString().trim())
						.key("AnyAssistedReproductiveTechnique").value(URLEncoder.encode(textView_AnyAssistedReproductiveTechnique.getText().toString().trim()))
						.key("PlannedPregnancy").value(checkBox_PlannedPregnancy.isChecked())
						.key("PreconceptionOfFolicAcid").value(checkBox_PreconceptionOfFolicAcid.isChecked())
						.key("ProblemsInThisPregnancy").value(URLEncoder.encode(textView_ProblemsInThisPregnancy.getText().toString().trim()))
						.key("ProblemsInPreviousPregnancy").value(URLEncoder.encode(textView_ProblemsInPreviousPregnancy.getText().toString().trim()))
						.key("AntenatalProblems").value(URLEncoder.encode(textView_AntenatalProblems.getText().toString().trim()))
						.key("PostpartumProblems").value(URLEncoder.encode(textView_PostpartumProblems.getText().toString().trim()))
						.key("Nausea").value(checkBox_Nausea.isChecked())
						.key("Vomting").value(checkBox_Vomting.isChecked())
						.key("VaginalBleeding").value(URLEncoder.encode(textView_VaginalBleeding.getText().toString().trim()))
						.key("UrinarySymtoms").value(URLEncoder.encode(textView_UrinarySymtoms.getText().toString().trim()))
						.key("PregnancyBloodTest").value(URLEncoder.encode(textView_PregnancyBloodTest.getText().toString().trim()))
						.key("UrineTest").value(URLEncoder.encode(textView_UrineTest.getText().toString().trim()))
						.key("UltraSound").value(URLEncoder.encode(textView_UltraSound.getText().toString().trim()))
						.key("TypicalPeriodDuration").value(URLEncoder.encode(editText_TypicalPeriodDuration.getText().toString().trim()))
						.key("AgeOfMenarche").value(editText_AgeOfMenarche.getText().toString().trim())
						.key("RegularPeriods").value(checkBox_RegularPeriods.isChecked())
						.key("RegularPeriodsNotes").value(URLEncoder.encode(textView_RegularPeriodsNotes.getText().toString().trim()))
						.key("Dysmenorrhea").value(checkBox_Dysmenorrhea.isChecked())
						.key("AmountOfBleeding").value(URLEncoder.encode(textView_AmountOfBleeding.getText().toString().trim()))
						.key("IsMenopause").value(checkBox_IsMenopause.isChecked())
						.key("AgeOfMenopause").value(editText_AgeOfMenopause.getText().toString().trim())
						.key("PostMenopausalBleeding").value(checkBox_PostMenopausalBleeding.isChecked())
						.key("HotFlush").value(checkBox_HotFlush.isChecked())
						.key("NightSweats").value(checkBox_NightSweats.isChecked())
						.key("PeriodProblems").value(checkBox_PeriodProblems.isChecked())
						.key("PeriodProblemsComments").value(URLEncoder.encode(textView_PeriodProblemsComments.getText().toString().trim()))
						.key("LowerAbdominalPain").value(checkBox_LowerAbdominalPain.isChecked())
						.key("MidcyclePain").value(checkBox_MidcyclePain.isChecked())
						.key("PostCoitalPain").value(checkBox_PostCoitalPain.isChecked())
						.key("VaginalMasses").value(URLEncoder.encode(editText_VaginalMasses.getText().toString().trim()))
						.key("VaginalHeaviness").value(URLEncoder.encode(editText_VaginalHeaviness.getText().toString().trim()))
						.key("Itching").value(checkBox_Itching.isChecked())
						.key("VaginalDischargeColor").value(URLEncoder.encode(editText_VaginalDischargeColor.getText().toString().trim()))
						.key("VaginalDischargeNature").value(URLEncoder.encode(editText_VaginalDischargeNature.getText().toString().trim()))
						.key("VaginalDischargeSmell").value(URLEncoder.encode(editText_VaginalDischargeSmell.getText().toString().trim()))
						.key("VaginalDischargeAmount").value(URLEncoder.encode(editText_VaginalDischargeAmount.getText().toString().trim()))
						.key("Menorrhagia").value(URLEncoder.encode(textView_Menorrhagia.getText().toString().trim()))
						.key("Oligomenorrhea").value(checkBox_Oligomenorrhea.isChecked())
						.key("Polymenorrhea").value(checkBox_Polymenorrhea.isChecked())
						.key("VaginalSpotting").value(checkBox_VaginalSpotting.isChecked())
						.key("AddAuditTrail_item").value(Teriac.AddAuditTrail) .endObject().endObject();
				// URLEncoder output is plain ASCII, so the entity's default character set leaves
				// the free-text values intact.
				StringEntity se = new StringEntity(PregnancyGenitalSystemReview_item.toString());
				httpost.setEntity(se);
				// The content type asks the server to parse the body as JSON, and Accept asks for
				// a JSON reply, which is what the parsing below expects.
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, so only an explicit
				// zero-length reply is skipped; emp then stays null and onPostExecute shows the
				// error alert.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					// Lines are joined with no separator, which JSON allows because line breaks
					// are only whitespace between tokens. A body that is not a JSON object throws
					// here and is swallowed, leaving emp null.
					emp = new JSONObject(sb.toString());
				}
			} catch (Exception e) {}
			// The task result is unused; emp carries the outcome to onPostExecute.
			return null;
		}
		@Override protected void onPostExecute(String result) {
			// A null emp covers every failure in doInBackground: a failed connection, an exception
			// while building or sending, a zero-length reply or a body that is not a JSON object.
			if (emp == null) {
				try{View_data.pDialog.dismiss();}catch(Exception e){}
				Teriac.AlertDialog(Activity,"An error occured during the Edit Pregnancy genital system review process, please contact support.");
				return;
			}
        	// Beyond a null reply there are three outcomes: a JSON null result logs the user out,
        	// an empty string shows the error alert, and any other value counts as success and
        	// reloads the record. A reply without the result key throws and also logs out.
        	try {
				// getString turns a JSON null into the text null, which is why that text is
				// compared. This local shadows the PatientVisitID field, which the reload below
				// still uses unchanged.
				String PatientVisitID=emp.getString("EditPatientVisitsPregnancyGenitalSystemReviewResult");
				if (PatientVisitID.equals("null"))
					Teriac.logout(Activity);
				else if (PatientVisitID.equals("")){
	            	try{View_data.pDialog.dismiss();}catch(Exception e){}
					Teriac.AlertDialog(Activity,"An error occured during the Edit Pregnancy genital system review process, please contact support.");}
				else{
					// The progress dialog stays open here; Get_Data's onPreExecute finds it
					// showing, and its onPostExecute dismisses it.
					RefreshData();
				}
        	}catch(Exception e) {try{View_data.pDialog.dismiss();}catch(Exception e1){}Teriac.logout(Activity);}
		}
	}
	
	
	
	
	
	/**
	 * Fetches the stored answers for the visit, writes them into the widgets and the baseline
	 * fields, then hides the Save/Cancel bar. It is started only through RefreshData.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		/**
		 * When a save started this load the dialog is already showing and is not shown a second
		 * time.
		 */
		@Override protected void onPreExecute() {if (!View_data.pDialog.isShowing())View_data.pDialog.show();}
		@Override protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				// A GET with every parameter in the URL path; the reply must be a JSON object
				// holding an array under ViewDataPatientVisitsPregnancyGenitalSystemReviewResult.
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// Same reading as the save task: an unknown length counts as content, and a
				// zero-length reply leaves emp null.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					emp = new JSONObject(sb.toString());}
			} catch (Exception e) {}
			return null;}
		/**
		 * A null emp makes the first call throw, and the catch turns that into the Unable to load
		 * data alert. Any other failure while reading the record, such as an absent key or a value
		 * of the wrong type, logs the user out. Values written before the failure stay on screen.
		 */
		@Override protected void onPostExecute(String file_url) {
        	try {

				// Only the first element is used. An empty array skips all population, leaves
				// widgets and baselines as they were, and falls through to dismissing the dialog.
				ee = emp.getJSONArray("ViewDataPatientVisitsPregnancyGenitalSystemReviewResult");
				if (ee.length() > 0) {
					JSONObject e = ee.getJSONObject(0);	
					// Each widget is set before its baseline. Setting the widget fires its
					// listener, which compares with the previous baseline and may show the bar;
					// the last step of this block hides the bar again. getBoolean also accepts the
					// strings true and false.
					checkBox_SexualProblem.setChecked(e.getBoolean("SexualProblem"));
					SexualProblem=e.getBoolean("SexualProblem");
					checkBox_IsSexualyActive.setChecked(e.getBoolean("IsSexualyActive"));
					IsSexualyActive=e.getBoolean("IsSexualyActive");
					// getString also accepts numbers and returns their text, so a count stored as
					// a number still loads into the edit field.
					editText_SexualPartnersNumber.setText(e.getString("SexualPartnersNumber"));
					SexualPartnersNumber=e.getString("SexualPartnersNumber");
					checkBox_Dyspareunia.setChecked(e.getBoolean("Dyspareunia"));
					checkBox_Dyspareunia1.setChecked(e.getBoolean("Dyspareunia"));
					Dyspareunia=e.getBoolean("Dyspareunia");
					checkBox_UnknownSexualPartners.setChecked(e.getBoolean("UnknownSexualPartners"));
					UnknownSexualPartners=e.getBoolean("UnknownSexualPartners");
					checkBox_FailureToGetOrgasm.setChecked(e.getBoolean("FailureToGetOrgasm"));
					FailureToGetOrgasm=e.getBoolean("FailureToGetOrgasm");
					checkBox_DelayedOrgasm.setChecked(e.getBoolean("DelayedOrgasm"));
					DelayedOrgasm=e.getBoolean("DelayedOrgasm");
					checkBox_UncontrolledOrgasm.setChecked(e.getBoolean("UncontrolledOrgasm"));
					UncontrolledOrgasm=e.getBoolean("UncontrolledOrgasm");
					checkBox_PapSmear.setChecked(e.getBoolean("PapSmear"));
					PapSmear=e.getBoolean("PapSmear");
					// Resets the year baseline before searching, so a stored year not in the list
					// leaves it at 0 (N/A) and the spinner's current selection is not changed. A
					// stored year equal to the current year matches at position 1.
					PapSmearYear=0;
					String y=e.getInt("PapSmearYear")+"";
					for(int i=0;i<list_PapSmearYear.size();i++)
						if(list_PapSmearYear.get(i).trim().equals(y.trim())){
							drop_down_PapSmearYear.setSelection(i);
							// Set right after the selection, so whenever the spinner's selection
							// callback runs it compares with the loaded index and does not reveal
							// the bar.
							PapSmearYear=i;
							break;
						}
					// The stored month is used directly as the spinner position, so it must be 0
					// for N/A or 1 to 12.
					drop_down_PapSmearMonth.setSelection(e.getInt("PapSmearMonth"));
					PapSmearMonth=e.getInt("PapSmearMonth");
					textView_PapSmearComments.setText(e.getString("PapSmearComments"));
					PapSmearComments=e.getString("PapSmearComments");
					checkBox_PostCoitalBleeding.setChecked(e.getBoolean("PostCoitalBleeding"));
					// Both post-coital bleeding boxes get the loaded value, since the main box's
					// listener does not copy to the duplicate.
					checkBox_PostCoitalBleeding1.setChecked(e.getBoolean("PostCoitalBleeding"));
					PostCoitalBleeding=e.getBoolean("PostCoitalBleeding");
					checkBox_ContraceptionUsage.setChecked(e.getBoolean("ContraceptionUsage"));
					ContraceptionUsage=e.getBoolean("ContraceptionUsage");
					textView_SexualProblemsComments.setText(e.getString("SexualProblemsComments"));
					SexualProblemsComments=e.getString("SexualProblemsComments");
					editText_PregnantNumber.setText(e.getString("PregnantNumber"));
					PregnantNumber=e.getString("PregnantNumber");
					editText_MiscarriagesNumber.setText(e.getString("MiscarriagesNumber"));
					MiscarriagesNumber=e.getString("MiscarriagesNumber");
					editText_AbortionsNumber.setText(e.getString("AbortionsNumber"));
					AbortionsNumber=e.getString("AbortionsNumber");
					checkBox_HistoryOfPretermDelivery.setChecked(e.getBoolean("HistoryOfPretermDelivery"));
					HistoryOfPretermDelivery=e.getBoolean("HistoryOfPretermDelivery");
					checkBox_CurrentlyPregnant.setChecked(e.getBoolean("CurrentlyPregnant"));
					CurrentlyPregnant=e.getBoolean("CurrentlyPregnant");
					editText_PreviousLiveBirths.setText(e.getString("PreviousLiveBirths"));
					PreviousLiveBirths=e.getString("PreviousLiveBirths");
					editText_PreviousConception.setText(e.getString("PreviousConception"));
					PreviousConception=e.getString("PreviousConception");
					textView_AnyAssistedReproductiveTechnique.setText(e.getString("AnyAssistedReproductiveTechnique"));
					AnyAssistedReproductiveTechnique=e.getString("AnyAssistedReproductiveTechnique");
					checkBox_PlannedPregnancy.setChecked(e.getBoolean("PlannedPregnancy"));
					PlannedPregnancy=e.getBoolean("PlannedPregnancy");
					checkBox_PreconceptionOfFolicAcid.setChecked(e.getBoolean("PreconceptionOfFolicAcid"));
					PreconceptionOfFolicAcid=e.getBoolean("PreconceptionOfFolicAcid");
					textView_ProblemsInThisPregnancy.setText(e.getString("ProblemsInThisPregnancy"));
					ProblemsInThisPregnancy=e.getString("ProblemsInThisPregnancy");
					textView_ProblemsInPreviousPregnancy.setText(e.getString("ProblemsInPreviousPregnancy"));
					ProblemsInPreviousPregnancy=e.getString("ProblemsInPreviousPregnancy");
					textView_AntenatalProblems.setText(e.getString("AntenatalProblems"));
					AntenatalProblems=e.getString("AntenatalProblems");
					textView_PostpartumProblems.setText(e.getString("PostpartumProblems"));
					PostpartumProblems=e.getString("PostpartumProblems");
					checkBox_Nausea.setChecked(e.getBoolean("Nausea"));
					Nausea=e.getBoolean("Nausea");
					checkBox_Vomting.setChecked(e.getBoolean("Vomting"));
					Vomting=e.getBoolean("Vomting");
					// VaginalBleeding fills the text view here and the edit field further down;
					// both assignments to the baseline read the same key, so the baseline ends
					// with one value.
					textView_VaginalBleeding.setText(e.getString("VaginalBleeding"));
					VaginalBleeding=e.getString("VaginalBleeding");
					textView_UrinarySymtoms.setText(e.getString("UrinarySymtoms"));
					UrinarySymtoms=e.getString("UrinarySymtoms");
					textView_PregnancyBloodTest.setText(e.getString("PregnancyBloodTest"));
					PregnancyBloodTest=e.getString("PregnancyBloodTest");
					textView_UrineTest.setText(e.getString("UrineTest"));
					UrineTest=e.getString("UrineTest");
					textView_UltraSound.setText(e.getString("UltraSound"));
					UltraSound=e.getString("UltraSound");
					editText_TypicalPeriodDuration.setText(e.getString("TypicalPeriodDuration"));
					TypicalPeriodDuration=e.getString("TypicalPeriodDuration");
					editText_AgeOfMenarche.setText(e.getString("AgeOfMenarche"));
					AgeOfMenarche=e.getString("AgeOfMenarche");
					checkBox_RegularPeriods.setChecked(e.getBoolean("RegularPeriods"));
					RegularPeriods=e.getBoolean("RegularPeriods");
					textView_RegularPeriodsNotes.setText(e.getString("RegularPeriodsNotes"));
					RegularPeriodsNotes=e.getString("RegularPeriodsNotes");
					checkBox_Dysmenorrhea.setChecked(e.getBoolean("Dysmenorrhea"));
					checkBox_Dysmenorrhea1.setChecked(e.getBoolean("Dysmenorrhea"));
					Dysmenorrhea=e.getBoolean("Dysmenorrhea");
					textView_AmountOfBleeding.setText(e.getString("AmountOfBleeding"));
					AmountOfBleeding=e.getString("AmountOfBleeding");
					checkBox_IsMenopause.setChecked(e.getBoolean("IsMenopause"));
					IsMenopause=e.getBoolean("IsMenopause");
					editText_AgeOfMenopause.setText(e.getString("AgeOfMenopause"));
					AgeOfMenopause=e.getString("AgeOfMenopause");
					checkBox_PostMenopausalBleeding.setChecked(e.getBoolean("PostMenopausalBleeding"));
					PostMenopausalBleeding=e.getBoolean("PostMenopausalBleeding");
					checkBox_HotFlush.setChecked(e.getBoolean("HotFlush"));
					HotFlush=e.getBoolean("HotFlush");
					checkBox_NightSweats.setChecked(e.getBoolean("NightSweats"));
					NightSweats=e.getBoolean("NightSweats");
					checkBox_PeriodProblems.setChecked(e.getBoolean("PeriodProblems"));
					PeriodProblems=e.getBoolean("PeriodProblems");
					textView_PeriodProblemsComments.setText(e.getString("PeriodProblemsComments"));
					PeriodProblemsComments=e.getString("PeriodProblemsComments");
					checkBox_LowerAbdominalPain.setChecked(e.getBoolean("LowerAbdominalPain"));
					LowerAbdominalPain=e.getBoolean("LowerAbdominalPain");
					checkBox_MidcyclePain.setChecked(e.getBoolean("MidcyclePain"));
					MidcyclePain=e.getBoolean("MidcyclePain");
					checkBox_PostCoitalPain.setChecked(e.getBoolean("PostCoitalPain"));
					PostCoitalPain=e.getBoolean("PostCoitalPain");
					editText_VaginalBleeding.setText(e.getString("VaginalBleeding"));
					VaginalBleeding=e.getString("VaginalBleeding");
					editText_VaginalMasses.setText(e.getString("VaginalMasses"));
					VaginalMasses=e.getString("VaginalMasses");
					editText_VaginalHeaviness.setText(e.getString("VaginalHeaviness"));
					VaginalHeaviness=e.getString("VaginalHeaviness");
					checkBox_Itching.setChecked(e.getBoolean("Itching"));
					Itching=e.getBoolean("Itching");
					editText_VaginalDischargeColor.setText(e.getString("VaginalDischargeColor"));
					VaginalDischargeColor=e.getString("VaginalDischargeColor");
					editText_VaginalDischargeNature.setText(e.getString("VaginalDischargeNature"));
					VaginalDischargeNature=e.getString("VaginalDischargeNature");
					editText_VaginalDischargeSmell.setText(e.getString("VaginalDischargeSmell"));
					VaginalDischargeSmell=e.getString("VaginalDischargeSmell");
					editText_VaginalDischargeAmount.setText(e.getString("VaginalDischargeAmount"));
					VaginalDischargeAmount=e.getString("VaginalDischargeAmount");
					textView_Menorrhagia.setText(e.getString("Menorrhagia"));
					Menorrhagia=e.getString("Menorrhagia");
					checkBox_Oligomenorrhea.setChecked(e.getBoolean("Oligomenorrhea"));
					Oligomenorrhea=e.getBoolean("Oligomenorrhea");
					checkBox_Polymenorrhea.setChecked(e.getBoolean("Polymenorrhea"));
					Polymenorrhea=e.getBoolean("Polymenorrhea");
					checkBox_VaginalSpotting.setChecked(e.getBoolean("VaginalSpotting"));
					VaginalSpotting=e.getBoolean("VaginalSpotting");
					// Clears the bar that the setChecked and setText calls above may have revealed
					// through their listeners.
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
				}} catch (Exception e) {try{View_data.pDialog.dismiss();}catch(Exception e1){}
				// A null emp means the request or the parsing failed, so a retry message is shown;
				// otherwise the reply arrived without the expected shape and the user is logged
				// out.
				if(emp==null)Teriac.AlertDialog(Activity,"Unable to load data, please try again");else Teriac.logout(Activity);return;}
            	// Reached after a successful load or an empty result array; it closes the dialog
            	// opened by onPreExecute or kept open by the save task.
            	try{View_data.pDialog.dismiss();}catch(Exception e){}}}}
