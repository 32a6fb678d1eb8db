/*
 * Full-screen, dialog-themed menu offering to edit or delete a note. The tapped row's id is
 * returned under "id_on_click" with RESULT_OK, and the activity finishes at once. Unless
 * Teriac.screen_rotation is set, the menu is locked to portrait.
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

public class Popup_Menu_Item_Notes extends Activity {
	
	//-------------------------------------------------------
	
	private ArrayList<String> planetList;
	private ListView list;
	private ArrayAdapter<String> listAdapter ;
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//---------------------------------------------------------------------------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Window flags and the dialog theme are set before setContentView inflates the menu
		// layout.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		//---------------------------------------------------------------------------
		setContentView(R.layout.popup_menu_item_notes);
		list = (ListView) findViewById(R.id.listViewMenu);
		//---------------------------------------------------------------------------
		if (!Teriac.screen_rotation)
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//---------------------------------------------------------------------------
		planetList = new ArrayList<String>();
		// Position 0 means edit and 1 means delete, so reordering the rows changes which number
		// each action returns.
		planetList.add("Edit note");
		planetList.add("Delete note");
	    listAdapter = new ArrayAdapter<String>(this,R.layout.simplerow_popup_menu_item_notes,planetList);
	    list.setAdapter(listAdapter);
	    //-----------------------------------------------------
	    list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,  int position, long id) {
				Intent returnIntent = new Intent();
				// The id from an ArrayAdapter equals the row position, so it fits in an int.
				returnIntent.putExtra("id_on_click",(int) id);
				setResult(RESULT_OK,returnIntent);     
				
				finish();
			}
		});
	    //-----------------------------------------------------
	}
	
}
