/*
 * Builds the action menu for the appointment selected in Scheduling. It chooses between a full
 * list (edit, delete, calendar, reminder) and a reduced list (calendar, reminder) based on the
 * user's role and schedule permission. The choice reads Scheduling.Room,
 * Scheduling.AddSchedulingOfficer and Scheduling.position_listView, so the row index must be set
 * before this popup starts. A tap returns the action as "id_on_click" with RESULT_OK, numbered 0
 * to 3 in full-menu order whichever list was shown.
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

public class Popup_Menu_Item_Scheduling extends Activity {
	private ArrayList<String> planetList;
	private ListView list;
	private ArrayAdapter<String> listAdapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		//---------------------------------------------------------------------------
		setContentView(R.layout.popup_menu_item_scheduling);
		list = (ListView) findViewById(R.id.listViewMenu);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
		planetList = new ArrayList<String>();
	    listAdapter = new ArrayAdapter<String>(this,R.layout.simplerow_popup_menu_item_scheduling,planetList);
	    //------------------------------------------------
	    if (Teriac.Get_IsAdmin(this)) {
	    	View1();
		}else{
			// A blank room applies the rules for user types 1, 2 and 4. With any other room,
			// non-managers get the reduced menu and operations room appointment managers follow
			// the same permission rules. Permission 11 gives the full menu; 10 and 9 give it only
			// to the officer who added the appointment. A user matching no branch gets an empty
			// list, since no adapter is set.
			if(Scheduling.Room[Scheduling.position_listView].trim().equals("")){
				if(Teriac.Get_UserType(this)==1||Teriac.Get_UserType(this)==2||Teriac.Get_UserType(this)==4){
					//-------------------------------------------
					if(Teriac.Get_PermissionsSchedule(this)==11){
				    	View1();
				    }
				    else if(Teriac.Get_PermissionsSchedule(this)==10){
				    	if(Scheduling.AddSchedulingOfficer[Scheduling.position_listView].equals(Teriac.Get_UserId(this))){
				    		View1();
						}
				    	else{
				    		View2();
						}
				    }
				    else if(Teriac.Get_PermissionsSchedule(this)==9){
				    	if(Scheduling.AddSchedulingOfficer[Scheduling.position_listView].equals(Teriac.Get_UserId(this))){
				    		View1();
				    	}
						else{
							View2();
						}
				    }
					//-------------------------------------------
				}
			}
			else{
				if(Teriac.Get_IsOperationsRoomAppointmentsManager(this)){
					if(Teriac.Get_PermissionsSchedule(this)==11){
				    	View1();
				    }
				    else if(Teriac.Get_PermissionsSchedule(this)==10){
				    	if(Scheduling.AddSchedulingOfficer[Scheduling.position_listView].equals(Teriac.Get_UserId(this))){
				    		View1();
						}
				    	else{
				    		View2();
						}
				    }
				    else if(Teriac.Get_PermissionsSchedule(this)==9){
				    	if(Scheduling.AddSchedulingOfficer[Scheduling.position_listView].equals(Teriac.Get_UserId(this))){
				    		View1();
				    	}
						else{
							View2();
						}
				    }
				}
				else {
					View2();
				}
			}
	    	
	    }
	    
	}
	
	/**
	 * The adapter gives each row an id equal to its position, so the ids returned here are 0 to 3
	 * in the order added.
	 */
	public void View1(){
		listAdapter.add("Edit appointment");
		listAdapter.add("Delete appointment");
		listAdapter.add("Add appointment to calendar");
		listAdapter.add("Add a reminder for this appointment");
	    
	    list.setAdapter(listAdapter);
	    
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				
				Intent returnIntent = new Intent();
				returnIntent.putExtra("id_on_click",(int) id);
				setResult(RESULT_OK,returnIntent);  
				
				finish();
			}
		});
	}
	
	/**
	 * The reduced list holds the last two full-menu items, so row 0 returns 2 and row 1 returns 3,
	 * the same codes View1 gives those actions.
	 */
	public void View2(){
		listAdapter.add("Add appointment to calendar");
		listAdapter.add("Add a reminder for this appointment");
	    
	    list.setAdapter(listAdapter);
	    
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				
				// offset so the ids match the full menu of View1
				Intent returnIntent = new Intent();
				returnIntent.putExtra("id_on_click",(int) id+2);
				setResult(RESULT_OK,returnIntent);  
				
				finish();
			}
		});
	}
	
}
