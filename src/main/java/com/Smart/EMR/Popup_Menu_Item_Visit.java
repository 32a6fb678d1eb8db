/*
 * Builds the action menu for the visit selected in ViewDataPatientVisits, adding view, edit and
 * delete entries according to the patient-visits permission and the only-visit-doctor-can-edit
 * setting. Each row added also records its action code in listAdapter_return. A tap returns that
 * code rather than the row position, so codes stay fixed when entries are left out.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Popup_Menu_Item_Visit extends Activity {
	
	//-------------------------------------------------------
	
	private ArrayList<String> planetList;
	private ListView list;
	private ArrayAdapter<String> listAdapter ;
	
	/**
	 * Taken from TabVisits.activity when this popup is constructed; every permission read below
	 * uses it rather than this popup.
	 */
	private Activity Activity = TabVisits.activity;
			
	/**
	 * Runs parallel to the adapter rows: the index is the row position and the value is 0 for
	 * view, 1 for edit and 2 for delete.
	 */
	private ArrayList<Integer> listAdapter_return=new ArrayList<Integer>();	
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		//---------------------------------------------------------------------------
		setContentView(R.layout.popup_menu_item_visit);
		list = (ListView) findViewById(R.id.listViewMenu);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
		planetList = new ArrayList<String>();
	    listAdapter = new ArrayAdapter<String>(this,R.layout.simplerow_popup_menu_item_visit,planetList);
	    View();
	}
	
	
	public void View(){
		// Permission 8 gives view, edit and delete; 7 gives view and edit; 6 gives view only;
		// admins take the first branch. Any other value leaves the list empty, and Edit in the
		// first two branches still needs the check below.
		if(Teriac.Get_IsAdmin(Activity)||Teriac.Get_PermissionsPatientsVisits(Activity)==8){
			listAdapter.add("View visit");
			listAdapter_return.add(0);
			
			// && binds tighter than ||, so Edit is offered to admins, to the visit's doctor when
			// only that doctor may edit, and to everyone when the setting is off. With the setting
			// on and another doctor's visit, permission 8 shows View and Delete, and tapping
			// Delete at row 1 returns code 2.
			if(Teriac.Get_IsAdmin(Activity)||ViewDataPatientVisits.DoctorID.get(ViewDataPatientVisits.position_listView).equals(Teriac.Get_UserId(Activity)) && Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity) || !Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity)){
				listAdapter.add("Edit visit");
				listAdapter_return.add(1);	
			}
			//------------------------
			listAdapter.add("Delete visit");
			listAdapter_return.add(2);
		}
		else if(Teriac.Get_IsAdmin(Activity)||Teriac.Get_PermissionsPatientsVisits(Activity)==7){
			listAdapter.add("View visit");
			listAdapter_return.add(0);
			
			if(Teriac.Get_IsAdmin(Activity)||ViewDataPatientVisits.DoctorID.get(ViewDataPatientVisits.position_listView).equals(Teriac.Get_UserId(Activity)) && Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity) || !Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity)){
				listAdapter.add("Edit visit");
				listAdapter_return.add(1);
			}
		}
		else if(Teriac.Get_IsAdmin(Activity)||Teriac.Get_PermissionsPatientsVisits(Activity)==6){
			listAdapter.add("View visit");
			listAdapter_return.add(0);
		}
		//------------------------
	    list.setAdapter(listAdapter);
	    //-----------------------------------------------------
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				Intent returnIntent = new Intent();
				returnIntent.putExtra("id_on_click",listAdapter_return.get((int)id));
				setResult(RESULT_OK,returnIntent);     
				
				finish();
			}
		});
	    //-----------------------------------------------------
	}
	
}
