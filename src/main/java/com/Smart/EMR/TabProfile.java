/*
 * Shows the profile as a list pane and a data pane inside one weighted LinearLayout: two panes on
 * tablets or in landscape, one pane otherwise. onCreate builds the first layout from the selected
 * index in Teriac.View_data_ListViewProfile_IdItemOnClick, where -1 means nothing is chosen.
 * onResume and onConfigurationChanged re-run a toggle that acts only when the current mode differs
 * from ShowMultipleScreen. The views, fragment manager and flags are static, so other classes can
 * call ShowScreenDataProfile, ShowScreenListProfile and OnKeyBack, but only after onCreate has
 * stored them.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TabProfile extends FragmentActivity{

	/**
	 * Static so the static helpers can reach the panes; each onCreate overwrites them with the
	 * newest instance's views.
	 */
	private static LinearLayout LinearLayout_MultipleScreenProfile;
	public static View fragment_ScreenListProfile;
	public static View fragment_ScreenDataProfile;
	/**
	 * True while both panes are shown; OnResumeAndOnConfigurationChanged compares it with the
	 * current configuration to decide whether to re-lay out.
	 */
	public static boolean ShowMultipleScreen=false;
	static FragmentManager myFragmentManager;
	/**
	 * Shared transaction reference; each method begins, replaces and commits within itself, so no
	 * transaction is carried between calls.
	 */
	static FragmentTransaction fragmentTransaction;
	
	/**
	 * Set in onCreate; activity is used for the tablet and orientation resource checks.
	 */
	public static Context ctx;
	public static Activity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetTheme(this);
		activity=this;
		ctx=this;
		setContentView(R.layout.activity_tab_profile);
		
		LinearLayout_MultipleScreenProfile=(LinearLayout) findViewById(R.id.LinearLayout_MultipleScreenProfile);
		fragment_ScreenListProfile=(View) findViewById(R.id.fragment_ScreenListProfile);
		fragment_ScreenDataProfile=(View) findViewById(R.id.fragment_ScreenDataProfile);
		
		// Defaults of two weights and a hidden data pane; both branches below overwrite them.
		LinearLayout_MultipleScreenProfile.setWeightSum(2f);
		fragment_ScreenDataProfile.setVisibility(View.GONE);
	    myFragmentManager= getSupportFragmentManager();
		
	    // Fills ArrayListNameCaless before the index lookups below.
	    ListViewProfile.AddDataList();
	    
		  Display display = getWindowManager().getDefaultDisplay();
		  DisplayMetrics outMetrics = new DisplayMetrics();
		  display.getMetrics(outMetrics);
		  
		  float density  = getResources().getDisplayMetrics().density;
		  float dpWidth  = outMetrics.widthPixels / density;
			
		// Tablets and phones in landscape show the list and the data side by side
		if(activity.getResources().getBoolean(R.bool.isTablet) || (activity.getResources().getBoolean(R.bool.isTablet)==false && activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE))
		 {
			 LinearLayout_MultipleScreenProfile.setWeightSum(3f);
			 
			 fragment_ScreenListProfile.setVisibility(View.VISIBLE);
			 fragment_ScreenDataProfile.setVisibility(View.VISIBLE);
			 
			 fragmentTransaction = myFragmentManager.beginTransaction();
			 // With no selection, fragment 0 is installed and index 0 is recorded, so
			 // ArrayListNameCaless must not be empty or get(0) throws IndexOutOfBoundsException.
			 if(Teriac.View_data_ListViewProfile_IdItemOnClick==-1)
			 {
				 fragmentTransaction.replace(R.id.fragment_ScreenDataProfile, ListViewProfile.ArrayListNameCaless.get(0));
				 Teriac.View_data_ListViewProfile_IdItemOnClick=0;
			 }
			 else
			 {
				 fragmentTransaction.replace(R.id.fragment_ScreenDataProfile, ListViewProfile.ArrayListNameCaless.get(Teriac.View_data_ListViewProfile_IdItemOnClick)); 
			 }
			 
			 fragmentTransaction.commit(); 
			 
			 ShowMultipleScreen=true;
			 
			 ListViewProfile.RefreshList();
		 }
		 else
		 {
			// One pane: with no selection only the list shows, otherwise the chosen fragment
			// replaces it and the menu button is shown.
			LinearLayout_MultipleScreenProfile.setWeightSum(1f);
			
			if(Teriac.View_data_ListViewProfile_IdItemOnClick==-1)
			{
				 fragment_ScreenListProfile.setVisibility(View.VISIBLE);
				 fragment_ScreenDataProfile.setVisibility(View.GONE);
				 
				 View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
			}
			else
			{
				 fragment_ScreenListProfile.setVisibility(View.GONE);
				 fragment_ScreenDataProfile.setVisibility(View.VISIBLE);
				 
					 fragmentTransaction = myFragmentManager.beginTransaction();
				
					 fragmentTransaction.replace(R.id.fragment_ScreenDataProfile, ListViewProfile.ArrayListNameCaless.get(Teriac.View_data_ListViewProfile_IdItemOnClick)); 
				 
				 fragmentTransaction.commit(); 
				 
				 View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
			}
			
			ShowMultipleScreen=false;
		 }
		
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		 super.onConfigurationChanged(newConfig);
		 OnResumeAndOnConfigurationChanged();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		OnResumeAndOnConfigurationChanged();
	}
	
	/**
	 * Example: a phone rotated to landscape has ShowMultipleScreen false, so both panes appear
	 * with weight sum 3 and, if nothing was chosen, item 0 is installed. Rotating back finds the
	 * flag true, so the list is hidden and the data pane kept. A resume in an unchanged mode does
	 * nothing.
	 */
	public void OnResumeAndOnConfigurationChanged()
	{
		
		if(activity.getResources().getBoolean(R.bool.isTablet) || (activity.getResources().getBoolean(R.bool.isTablet)==false && activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE))
		 {
			if(ShowMultipleScreen==false)
			{
				 LinearLayout_MultipleScreenProfile.setWeightSum(3f);
				    
				 fragment_ScreenListProfile.setVisibility(View.VISIBLE);
				 fragment_ScreenDataProfile.setVisibility(View.VISIBLE);
				 
				 if(Teriac.View_data_ListViewProfile_IdItemOnClick==-1)
					{
					 	Teriac.View_data_ListViewProfile_IdItemOnClick=0;
					    fragmentTransaction = myFragmentManager.beginTransaction();
						 fragmentTransaction.replace(R.id.fragment_ScreenDataProfile, ListViewProfile.ArrayListNameCaless.get(Teriac.View_data_ListViewProfile_IdItemOnClick));
						 fragmentTransaction.commit(); 
					     ListViewProfile.RefreshList();
					}
				 
				 // In two panes the menu button shows only when the chosen fragment is a
				 // ViewDataTeeth whose current tab is the notes or procedures tab; tab tags are
				 // the tab classes' toString values.
				 if(Teriac.View_data_ListViewProfile_IdItemOnClick!=-1 && ListViewProfile.ArrayListNameCaless.size()!=0 && ListViewProfile.ArrayListNameCaless.get(Teriac.View_data_ListViewProfile_IdItemOnClick).getClass().equals(new ViewDataTeeth().getClass()) && ViewDataTeeth.tabHost!=null && (ViewDataTeeth.tabHost.getCurrentTabTag().equals(DataTeethNotes.class.toString()) || ViewDataTeeth.tabHost.getCurrentTabTag().equals(DataTeethProceduresAndSurgicalHistory.class.toString())))
				     View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
				 else
				     View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
					 
				 ShowMultipleScreen=true;
			}
		 }
		 else
		 {
			if(ShowMultipleScreen)
			{
				 LinearLayout_MultipleScreenProfile.setWeightSum(1f);
				 
				 fragment_ScreenListProfile.setVisibility(View.GONE);
				 fragment_ScreenDataProfile.setVisibility(View.VISIBLE);
					
				 View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
				 
				 // The label becomes "Teeth Menu" in the same case where OnKeyBack returns to the
				 // teeth list tab; this check, unlike the one above, does not test tabHost for
				 // null.
				 if(Teriac.View_data_ListViewProfile_IdItemOnClick!=-1 && ListViewProfile.ArrayListNameCaless.size()!=0 && ListViewProfile.ArrayListNameCaless.get(Teriac.View_data_ListViewProfile_IdItemOnClick).getClass().equals(new ViewDataTeeth().getClass()) && (ViewDataTeeth.tabHost.getCurrentTabTag().equals(DataTeethNotes.class.toString()) || ViewDataTeeth.tabHost.getCurrentTabTag().equals(DataTeethProceduresAndSurgicalHistory.class.toString())))
					 View_data.textView_btn_menu_list_Profile.setText ("Teeth Menu");
				 else
				 	 View_data.textView_btn_menu_list_Profile.setText ("Profile Menu");
				 
				 ShowMultipleScreen=false;
			}
		 }
	
	}
	
	/**
	 * The back key is handled on key-up and always consumed; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event) 
	{
		boolean ReturnValue=false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			OnKeyBack();
			ReturnValue=true;
	    }
		else
			ReturnValue=super.onKeyUp(keyCode, event);
		
		return ReturnValue;
	}
	
	/**
	 * Puts f in the data pane. In two panes the list stays and the menu button hides; in one pane
	 * the list hides and the button shows. The title is cleared either way. The selected index is
	 * not changed here.
	 */
	public static void ShowScreenDataProfile(Fragment f)
	{
		fragment_ScreenDataProfile.setVisibility(View.VISIBLE);
		fragmentTransaction = myFragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_ScreenDataProfile, f); 
		fragmentTransaction.commit(); 
		
		if(ShowMultipleScreen)
		{
			fragment_ScreenListProfile.setVisibility(View.VISIBLE);
			View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
		}
		else
		{
			fragment_ScreenListProfile.setVisibility(View.GONE);
			View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
		}
		
		View_data.textView_btn_menu_list_Profile.setText ("Profile Menu");
		View_data.textView_TitleView_Profile.setVisibility(View.GONE);
		View_data.textView_TitleView_Profile.setText ("");
	}
	
	/**
	 * Resetting the index to -1 makes later layouts treat nothing as chosen; the data pane stays
	 * only in two-pane mode.
	 */
	public static void ShowScreenListProfile()
	{
		Teriac.View_data_ListViewProfile_IdItemOnClick=-1;
		fragment_ScreenListProfile.setVisibility(View.VISIBLE);
		
		if(ShowMultipleScreen)
			fragment_ScreenDataProfile.setVisibility(View.VISIBLE);
		else
			fragment_ScreenDataProfile.setVisibility(View.GONE);
		
		View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
		View_data.textView_TitleView_Profile.setVisibility(View.GONE);
		View_data.textView_TitleView_Profile.setText ("");
	}

	/**
	 * The order matters: an open teeth notes or procedures tab is first sent back to the
	 * DataTeethList tab. Otherwise two-pane mode finishes View_data.activity. In one pane, a
	 * visible data pane returns to the list, and only a visible list finishes.
	 */
	public static void OnKeyBack()
	{
		if(Teriac.View_data_ListViewProfile_IdItemOnClick!=-1 && ListViewProfile.ArrayListNameCaless.size()!=0 && ListViewProfile.ArrayListNameCaless.get(Teriac.View_data_ListViewProfile_IdItemOnClick).getClass().equals(new ViewDataTeeth().getClass()) && (ViewDataTeeth.tabHost.getCurrentTabTag().equals(DataTeethNotes.class.toString()) || ViewDataTeeth.tabHost.getCurrentTabTag().equals(DataTeethProceduresAndSurgicalHistory.class.toString())))
		{
			ViewDataTeeth.tabHost.setCurrentTabByTag(DataTeethList.class.toString());
			
			// After leaving the sub-tab, the button label returns to "Profile Menu" in one pane
			// and the button is hidden in two panes.
			if(TabProfile.ShowMultipleScreen)
			{
				View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
			}
			else
			{
				View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
				View_data.textView_btn_menu_list_Profile.setText ("Profile Menu");
			}
			
			
			View_data.textView_TitleView_Profile.setVisibility(View.GONE);
			View_data.textView_TitleView_Profile.setText ("");
		}
		else
		{
			if(ShowMultipleScreen)
				View_data.activity.finish();
			else if(fragment_ScreenDataProfile.getVisibility()==View.VISIBLE)
				TabProfile.ShowScreenListProfile();
			else
				View_data.activity.finish();
		}
	}
	
}
