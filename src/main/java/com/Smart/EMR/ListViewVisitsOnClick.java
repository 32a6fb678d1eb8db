/*
 * Builds the section menu for one patient visit and opens the section the user taps. onCreateView
 * inflates a ListView and resets two static parallel lists, one of titles and one of section
 * fragments. AddDataList fills those lists by user rights, visit type, specialty, center country
 * and patient age. A tap, when online, records the row id, redraws the list and hands the fragment
 * at that position to TabVisits. The list, adapter, activity and both lists are static, so
 * AddDataList must run after onCreateView has created them.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class ListViewVisitsOnClick extends Fragment{
private static ListView list; 
private static ListAdapterVisitsOnClick listAdapter;
/**
 * Holds the fragment for each menu row, index-aligned with ArrayListNameView. The click handler
 * looks up the fragment by row position, so every add must go to both lists in the same order.
 */
public static ArrayList<Fragment> ArrayListNameCaless;
private static ArrayList<String> ArrayListNameView;
static Activity activity = TabVisits.activity;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	activity = TabVisits.activity;
	View view = inflater.inflate(R.layout.activity_list_view, container,false);
	 list=(ListView) view.findViewById(R.id.list_Menu);
	 // These lists are rebuilt on every view creation; without this, AddDataList would append a
	 // second copy of every section.
	 ArrayListNameCaless = new ArrayList<Fragment>();
	 ArrayListNameView = new ArrayList<String>();
	 AddDataList();
	 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {
	        // When offline, a tap only shows an alert, and the stored id and the shown section
	        // stay as they were.
	        if(Teriac.haveNetworkConnection(activity)){
	        	// The id is stored before RefreshList, so the rows are rebound after the selection
	        	// has changed.
	        	Teriac.View_data_ListViewVisitsOnClick_Id = (int)id;
	        	ListViewVisitsOnClick.RefreshList();
	        	TabVisits.ShowScreenDataVisits(ListViewVisitsOnClick.ArrayListNameCaless.get(position));
	        }else{
	        	Teriac.AlertDialog(activity, "No Internet connection");
	        }
		}			
	});
	 
	return view;
}
public static void AddDataList() {
	// Admins, and users with any permission value other than 5, get the full menu. A non-admin
	// with value 5 gets only Chief Complaint, in the else branch.
	if(Teriac.Get_IsAdmin(activity) || Teriac.Get_PermissionsPatientsVisits(activity) != 5){
		
		ArrayListNameView.add("Chief Complaint");
		ArrayListNameCaless.add(new DataPatientVisitsChiefComplaint());
		
		ArrayListNameView.add("History of Present Illness");
		ArrayListNameCaless.add(new DataPatientVisitsHistoryOfPresentIllness());
		
		// VisitType is indexed by the id of the visit picked in the visit list, and -1 means no
		// visit is picked. Type 2 adds seven pregnancy sections, type 3 adds two fertility
		// sections, and any other type adds neither.
		if(ViewDataPatientVisits.VisitType != null && Teriac.View_data_ListViewVisits_IdItemOnClick != -1){
			if(ViewDataPatientVisits.VisitType.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 2){
				ArrayListNameView.add("Pregnancy Details");
				ArrayListNameCaless.add(new DataPatientVisitsPregnancyDetails());
				
				ArrayListNameView.add("Pregnancy Initial Physical Exam");
				ArrayListNameCaless.add(new DataPatientVisitsPregnancyInitialExam());
				
				ArrayListNameView.add("Pregnancy Genital System Review");
				ArrayListNameCaless.add(new DataPatientVisitsPregnancyGenitalSystemReview());
				
				ArrayListNameView.add("Pregnancy Genetic Screening");
				ArrayListNameCaless.add(new DataPatientVisitsPregnancyGeneticScreening());
				
				ArrayListNameView.add("Pregnancy Risk Stratification");
				ArrayListNameCaless.add(new DataPatientVisitsPregnancyRiskStratification());
				
				ArrayListNameView.add("Previous Pregnancies");
				ArrayListNameCaless.add(new DataPatientVisitsPreviousPregnancies());
				
				ArrayListNameView.add("Pregnancy Flow Sheet");
				ArrayListNameCaless.add(new DataPatientVisitsPregnancyFlowSheet());
				
			}else if(ViewDataPatientVisits.VisitType.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3){
				ArrayListNameView.add("Fertility Details");
				ArrayListNameCaless.add(new DataPatientVisitsFertilityDetails());
				
				ArrayListNameView.add("Fertility Flow Sheet");
				ArrayListNameCaless.add(new DataPatientVisitsFertilityFlowSheet());
			}
		}
		
		if(Teriac.CheckSpecialityOphthalmology(activity) || Teriac.Get_IsOptometrist(activity)){
			ArrayListNameView.add("Ophthalmology Readings");
			ArrayListNameCaless.add(new ViewDataOphthalmology());
		}
		
		ArrayListNameView.add("Attachments");
		ArrayListNameCaless.add(new DataPatientVisitsAttachments());
		
		// This section is skipped when the center-country check is true, while the ICD10 variant
		// below is always added; the same rule pairs Plan Procedures with CPT.
		if(!Teriac.CheckCenterCountryUnitedArabEmirates(activity)){
			ArrayListNameView.add("Assessment Conditions");
			ArrayListNameCaless.add(new DataPatientVisitsAssessmentConditions());
		}
		
		ArrayListNameView.add("Assessment Conditions ICD10");
		ArrayListNameCaless.add(new DataPatientVisitsAssessmentConditionsICD10());
		
		ArrayListNameView.add("Plan Medications");
		ArrayListNameCaless.add(new DataPatientVisitsPlanMedications());
		
		if(!Teriac.CheckCenterCountryUnitedArabEmirates(activity)){
			ArrayListNameView.add("Plan Procedures");
			ArrayListNameCaless.add(new DataPatientVisitsPlanProcedures());
		}
		
		ArrayListNameView.add("Plan Procedures CPT");
		ArrayListNameCaless.add(new DataPatientVisitsPlanProceduresCPT());
		
		if(Teriac.CheckSpecialityOrthopedicsAndRehabilitation(activity)){
			ArrayListNameView.add("Plan Modalities/Exercises");
			ArrayListNameCaless.add(new DataPatientVisitsPlanModalitiesAndExercises());
		}
		
		//Nutritional Hx
		if(Teriac.Get_UserType(activity) == 1 && Teriac.CheckPediatricsSectionsView(activity) && Teriac.Get_Patient_Age(activity) < 16){
			// This section is added only for user type 1 with the pediatrics check true and a
			// patient age under 16, so age 15 shows it and age 16 does not.
			ArrayListNameView.add("Nutritional Hx");
			ArrayListNameCaless.add(new DataPatientVisitsNutritionalHx());
		}
	}else{
		ArrayListNameView.add("Chief Complaint");
		ArrayListNameCaless.add(new DataPatientVisitsChiefComplaint());
	}
	// The adapter gets only the titles; row position alone links a title to its fragment.
	listAdapter = new ListAdapterVisitsOnClick(activity, ArrayListNameView);
	list.setAdapter(listAdapter);
}
/**
 * Setting the adapter again rebinds every row but scrolls back to the top. The first visible row
 * is therefore saved before and restored after, with a zero pixel offset, so a partly hidden row
 * snaps to the top edge.
 */
public static void RefreshList() {
	if (list == null) return;//no menu yet: the first "View visit" builds it
	int currentPosition = list.getFirstVisiblePosition();
    list.setAdapter(listAdapter);
    list.setSelectionFromTop(currentPosition, 0);
    
}
}
