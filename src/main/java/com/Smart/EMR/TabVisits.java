/*
 * Hosts three fragment panes for patient visits inside one LinearLayout: the visit list, the list
 * for one chosen visit, and a data pane. It switches between a three-pane layout (tablets, or
 * phones in landscape) and a single-pane layout by changing the weight sum and the pane
 * visibilities. Views, the fragment manager and the mode flags are kept in static fields so that
 * other classes can call View, the ShowScreen methods and OnKeyBack on the current instance, which
 * means onCreate must have run first. Which panes to show is worked out from the current pane
 * visibilities and from the selection indices in Teriac, where -1 means nothing is chosen.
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
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class TabVisits extends FragmentActivity{
	/*
	 *-- Define variables View--
	 */
	public static Context ctx;
	public static Activity activity;
	
	/**
	 * Container of the three panes. Its weight sum is 3 in three-pane mode and 1 in single-pane
	 * mode.
	 */
	private static LinearLayout LinearLayout_MultipleScreenVisits;
	
	/**
	 * The visibility of these three panes is the navigation state: resume, rotation and back all
	 * read it to work out which pane the user had reached.
	 */
	private static View fragment_ScreenListVisits;
	private static View fragment_ScreenListOnItemVisits;
	private static View fragment_ScreenDataVisits;
	
	/**
	 * True while the three-pane layout is applied. OnResumeAndOnConfigurationChanged compares it
	 * with the current screen to detect a mode change, and the ShowScreen methods use it to pick
	 * their layout.
	 */
	public static boolean ShowMultipleScreen = false;//Not Show Multiple Screen
	/**
	 * Stays false until View() runs, so a rotation before then leaves the panes alone. onResume
	 * re-lays them out regardless of this flag.
	 */
	private static boolean RunView = false;
	
	/**
	 * Set in onCreate. Every static method that swaps fragments goes through it, so none of them
	 * may run before onCreate.
	 */
	static FragmentTransaction fragmentTransaction;
	static FragmentManager myFragmentManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Hide Title & ActionBar
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// These calls come after the window features above because requestWindowFeature has to be
		// called before setContentView.
		Teriac.SetTheme(this);
        activity = this;//Set Activity in Object class
        ctx = this;
		setContentView(R.layout.activity_tab_visits);
		
		/*
		 * Get Id Control in XML
		 */
		
		LinearLayout_MultipleScreenVisits = (LinearLayout) findViewById(R.id.LinearLayout_MultipleScreenVisits);
		
		fragment_ScreenListVisits = findViewById(R.id.fragment_ScreenListVisits);
		fragment_ScreenListOnItemVisits = findViewById(R.id.fragment_ScreenListOnItemVisits);
		fragment_ScreenDataVisits = findViewById(R.id.fragment_ScreenDataVisits);
		
		/*
		 * Script to Set Default
		 */ 
		
		LinearLayout_MultipleScreenVisits.setWeightSum(1);
		//Hidden Screen
		fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
		// Start in the single-pane state with only the visit list visible.
		fragment_ScreenDataVisits.setVisibility(View.GONE);
	
		myFragmentManager = getSupportFragmentManager();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {//Call when change orientation
        super.onConfigurationChanged(newConfig);//Set New
        if (RunView) OnResumeAndOnConfigurationChanged();
    }
    @Override
	public void onResume() {//Run View when change view in Menu
        super.onResume();//Set New
        // Re-evaluates the layout each time the activity returns to the foreground, since the
        // screen mode may have changed while it was hidden.
        OnResumeAndOnConfigurationChanged();
	}
	public void OnResumeAndOnConfigurationChanged() {//Run View when change view in Menu
		// Tablets always get three panes; phones get them only in landscape. The !isTablet test in
		// the second operand already follows from the first operand failing.
		if (getResources().getBoolean(R.bool.isTablet) || (!getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {//Landscape Orientation or Tablet
			// Panes are reshuffled only when switching from single-pane. If three-pane mode was
			// already active, only the flag below is rewritten.
			if(!ShowMultipleScreen){//Not Show Multiple Screen
				/*
				 * Script to Set Default
				 */ 
				
				LinearLayout_MultipleScreenVisits.setWeightSum(3);
				
				// If the user had gone past the visit list, the item list and data pane are shown
				// side by side and the visit list is hidden. Otherwise the visit list is shown
				// alone.
				if(fragment_ScreenListOnItemVisits.getVisibility() == View.VISIBLE || fragment_ScreenDataVisits.getVisibility() == View.VISIBLE){//Show Screen ListOnItemVisits and DataVisits
					//Show Screen
			        fragment_ScreenListVisits.setVisibility(View.GONE);
					fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
					fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
					
					// -1 means no item is chosen yet, so index 0 is used and the first fragment of
					// ArrayListNameCaless fills the data pane. Both branches then commit the
					// replacement and refresh the item list.
					if (Teriac.View_data_ListViewVisitsOnClick_Id == -1){
						Teriac.View_data_ListViewVisitsOnClick_Id=0;
						fragmentTransaction = myFragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_ScreenDataVisits, ListViewVisitsOnClick.ArrayListNameCaless.get(Teriac.View_data_ListViewVisitsOnClick_Id));
						// commit only schedules the replacement on the main thread, while the
						// visibility changes above take effect at once.
						fragmentTransaction.commit();
						
						ListViewVisitsOnClick.RefreshList();
					}else{
						fragmentTransaction = myFragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_ScreenDataVisits, ListViewVisitsOnClick.ArrayListNameCaless.get(Teriac.View_data_ListViewVisitsOnClick_Id));
						fragmentTransaction.commit();
						
						ListViewVisitsOnClick.RefreshList();
					} 
				}else{//Show Screen ListVisits
					//Show Screen
					fragment_ScreenListVisits.setVisibility(View.VISIBLE);
					fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
					fragment_ScreenDataVisits.setVisibility(View.GONE);
				} 
				
				//Hidden Button btn_menu_list_Profile
				View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
			}
			
			ShowMultipleScreen = true;//Show Multiple Screen
				
		}else{
			// Mirror case: only a switch from three-pane mode does anything. The single pane kept
			// is the deepest one that was visible: the data pane first, then the item list, then
			// the visit list. Only the data pane also shows the profile button.
			if(ShowMultipleScreen){
				/*
				 * Script to Set Default
				 */ 
				
				LinearLayout_MultipleScreenVisits.setWeightSum(1);
				
				//Show Screen
				if(fragment_ScreenDataVisits.getVisibility() == View.VISIBLE){//Show Screen DataVisits
					fragment_ScreenListVisits.setVisibility(View.GONE);
					fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
					fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
					//Show Button btn_menu_list_Profile
					View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.VISIBLE);
				}else if(fragment_ScreenListOnItemVisits.getVisibility() == View.VISIBLE){//Show Screen ListOnItemVisits
					fragment_ScreenListVisits.setVisibility(View.GONE);
					fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
					fragment_ScreenDataVisits.setVisibility(View.GONE);
					//Hidden Button btn_menu_list_Profile
					View_data.LinearLayout_btn_menu_list_Profile.setVisibility(View.GONE);
				}else{//Show Screen ListVisits
					//Show Screen
					fragment_ScreenListVisits.setVisibility(View.VISIBLE);
					fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
					fragment_ScreenDataVisits.setVisibility(View.GONE);
					//Hidden Button btn_menu_list_Visits
					View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
				} 
			}
			
			ShowMultipleScreen = false;//Not Show Multiple Screen
		}
	}
    /**
     * Lays out the panes from the Teriac selection indices rather than from the current
     * visibilities, and marks the view as built so rotations are handled from now on. Example: on
     * a phone in portrait, visit index 2 with item index -1 shows the item list alone, titled with
     * VisitDate entry 2.
     */
    public static void View() {//Run View when Create Menu
	    	Display display = activity.getWindowManager().getDefaultDisplay();
	        DisplayMetrics outMetrics = new DisplayMetrics();
	        display.getMetrics(outMetrics);

	        float density  = activity.getResources().getDisplayMetrics().density;
	        float dpWidth  = outMetrics.widthPixels / density;

			RunView=true;
			
			if (activity.getResources().getBoolean(R.bool.isTablet) || (!activity.getResources().getBoolean(R.bool.isTablet) && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {//Landscape Orientation or Tablet
				// With no visit chosen (-1), only the weight sum changes and the pane visibilities
				// stay as they were.
				LinearLayout_MultipleScreenVisits.setWeightSum(3);
				
				//Check Item Click
				if (Teriac.View_data_ListViewVisits_IdItemOnClick != -1) {
					//Show Screen
					fragment_ScreenListVisits.setVisibility(View.GONE);
					fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
					fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
					
					//Hidden Button btn_menu_list_Visits
					View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
					View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
					//Set TextView
					View_data.textView_TitleView_Visits.setVisibility(View.VISIBLE);//Show TextView
					// The title is the VisitDate entry of the chosen visit, parsed as HTML, so the
					// index must lie within VisitDate.
					View_data.textView_TitleView_Visits.setText(Html.fromHtml(ViewDataPatientVisits.VisitDate.get(Teriac.View_data_ListViewVisits_IdItemOnClick)));
					
					// The data pane gets a new fragment only when an item within the visit is also
					// chosen.
					if (Teriac.View_data_ListViewVisitsOnClick_Id != -1) {
						//Show Fragment
						fragmentTransaction = myFragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_ScreenDataVisits, ListViewVisitsOnClick.ArrayListNameCaless.get(Teriac.View_data_ListViewVisitsOnClick_Id));
						fragmentTransaction.commit();
						
					}
				}
				
				ShowMultipleScreen = true;//Show Multiple Screen
			}else{
				// Single pane: a chosen visit shows its item list. If an item is also chosen, the
				// data pane is shown alone instead, along with the Visits menu button.
				LinearLayout_MultipleScreenVisits.setWeightSum(1);
				
				if (Teriac.View_data_ListViewVisits_IdItemOnClick != -1) {
					//Show Screen
					fragment_ScreenListVisits.setVisibility(View.GONE);
					fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
					fragment_ScreenDataVisits.setVisibility(View.GONE);
					//Hidden Button btn_menu_list_Visits
					View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
					View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
					//Set TextView
					View_data.textView_TitleView_Visits.setVisibility(View.VISIBLE);//Show TextView
					View_data.textView_TitleView_Visits.setText(Html.fromHtml(ViewDataPatientVisits.VisitDate.get(Teriac.View_data_ListViewVisits_IdItemOnClick)));
					
					if (Teriac.View_data_ListViewVisitsOnClick_Id != -1) {
						//Show Button btn_menu_list_Visits
						View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.VISIBLE);
						View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
						fragment_ScreenListVisits.setVisibility(View.GONE);
						fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
						fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
						//Show Fragment
						fragmentTransaction = myFragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.fragment_ScreenDataVisits, ListViewVisitsOnClick.ArrayListNameCaless.get(Teriac.View_data_ListViewVisitsOnClick_Id));
						fragmentTransaction.commit();
						
					}
				}
				
				ShowMultipleScreen = false;//Not Show Multiple Screen
			}
	 }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){//OnKeyBack
    	// Back is consumed and reported as handled with true; other keys return the superclass
    	// result.
    	boolean flag = true;
        switch(keyCode){
	        case KeyEvent.KEYCODE_BACK:
	        	OnKeyBack();
	        	break;
	        default:
	        	flag = super.onKeyDown(keyCode, event);
	        	break;
        }
    	return flag;
    }
    
    /*
     *----------Fragment-----------
     */
    public static void ShowScreenListVisitsNoData(){
		/*
		 * Fragment NoData
		 */
		fragmentTransaction = myFragmentManager.beginTransaction();
		// Fills the visit-list pane when there is nothing to list.
		fragmentTransaction.replace(R.id.fragment_ScreenListVisits, new NoData());
		fragmentTransaction.commit();
     }
     public static void ShowScreenListOnItemVisits(){
    	/*
 		 * Fragment ListViewVisitsOnClick
 		 */
 		fragmentTransaction = myFragmentManager.beginTransaction();
 		// A fresh ListViewVisitsOnClick is placed on each call. In three-pane mode the data pane
 		// is filled too, so View_data_ListViewVisitsOnClick_Id must be a valid index into
 		// ArrayListNameCaless here.
 		fragmentTransaction.replace(R.id.fragment_ScreenListOnItemVisits, new ListViewVisitsOnClick());
 		fragmentTransaction.commit();	
 		
 		//Show Screen
 		if(ShowMultipleScreen){//Show Multiple Screen
 			LinearLayout_MultipleScreenVisits.setWeightSum(3);
 			
 			fragment_ScreenListVisits.setVisibility(View.GONE);
 			fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
 			fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
 			ShowScreenDataVisits(ListViewVisitsOnClick.ArrayListNameCaless.get(Teriac.View_data_ListViewVisitsOnClick_Id));
		}else {//Not show Multiple Screen
			LinearLayout_MultipleScreenVisits.setWeightSum(1);
			//Show Screen
			fragment_ScreenListVisits.setVisibility(View.GONE);
			fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
			fragment_ScreenDataVisits.setVisibility(View.GONE);
		} 
		//Hidden Button btn_menu_list_Visits
		View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
		View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
		//Set TextView
		View_data.textView_TitleView_Visits.setVisibility(View.VISIBLE);//Show TextView
		View_data.textView_TitleView_Visits.setText(Html.fromHtml(ViewDataPatientVisits.VisitDate.get(Teriac.View_data_ListViewVisits_IdItemOnClick)));
     }
     /**
      * Puts f in the data pane. In three-pane mode the item list stays beside it; in single-pane
      * mode the data pane is shown alone with the Visits menu button visible.
      */
     public static void ShowScreenDataVisits(Fragment f){
  		fragmentTransaction = myFragmentManager.beginTransaction();
  		fragmentTransaction.replace(R.id.fragment_ScreenDataVisits, f);
  		fragmentTransaction.commit();	
  		 
  		//Show Screen
  		if(ShowMultipleScreen){//Show Multiple Screen
  			LinearLayout_MultipleScreenVisits.setWeightSum(3);
  			
  			fragment_ScreenListVisits.setVisibility(View.GONE);
  			fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
  			fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
  			//Hidden Button btn_menu_list_Visits
  			View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
  			//Set Text btn_menu_list_Visits 
  			View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
 		}else {//Not show Multiple Screen
 			LinearLayout_MultipleScreenVisits.setWeightSum(1);
 			
 			//Show Screen
 			fragment_ScreenListVisits.setVisibility(View.GONE);
 			fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
 			fragment_ScreenDataVisits.setVisibility(View.VISIBLE);
 			//Show Button btn_menu_list_Visits
 			View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.VISIBLE);
 			//Set Text btn_menu_list_Visits 
 			View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
 		} 
 		
 		//Set TextView
 		View_data.textView_TitleView_Visits.setVisibility(View.VISIBLE);//Show TextView
 		View_data.textView_TitleView_Visits.setText(Html.fromHtml(ViewDataPatientVisits.VisitDate.get(Teriac.View_data_ListViewVisits_IdItemOnClick)));
     }
     /**
      * Steps back one level. In three-pane mode, leaving the data view returns to the visit list
      * alone and resets the item index to 0. In single-pane mode the data pane goes back to the
      * item list, and the item list goes back to the visit list.
      */
     public static void OnKeyBack(){
    	 //Check Setting Show Menu Multiple Screen
    	if(ShowMultipleScreen){//Show Multiple Screen
    		if(fragment_ScreenDataVisits.getVisibility() == View.VISIBLE){
    			//Add Weight
    			LinearLayout_MultipleScreenVisits.setWeightSum(1);
    			//Show Screen
    			fragment_ScreenListVisits.setVisibility(View.VISIBLE);
    			fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
    			fragment_ScreenDataVisits.setVisibility(View.GONE);
    			//Hidden Button btn_menu_list_Visits
    			View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
    			View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
    			//Hide TextView
    			View_data.textView_TitleView_Visits.setVisibility(View.GONE);
    			View_data.textView_TitleView_Visits.setText("");
    			
    			Teriac.View_data_ListViewVisitsOnClick_Id=0;
    		}else{
    			// Nothing deeper is open, so the host activity View_data.activity is finished.
    			View_data.activity.finish();
    		}
	    }else{//Not show Multiple Screen
	    	if(fragment_ScreenDataVisits.getVisibility() == View.VISIBLE){
				//Add Weight
				LinearLayout_MultipleScreenVisits.setWeightSum(1);
				//Show Screen
				fragment_ScreenListVisits.setVisibility(View.GONE);
				fragment_ScreenListOnItemVisits.setVisibility(View.VISIBLE);
				fragment_ScreenDataVisits.setVisibility(View.GONE);
				//Hidden Button btn_menu_list_Visits
				View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
				View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
				//Show TextView
				View_data.textView_TitleView_Visits.setVisibility(View.VISIBLE);//Show TextView
				View_data.textView_TitleView_Visits.setText(Html.fromHtml(ViewDataPatientVisits.VisitDate.get(Teriac.View_data_ListViewVisits_IdItemOnClick)));
	    	}else if(fragment_ScreenListOnItemVisits.getVisibility() == View.VISIBLE){
				//Add Weight
				LinearLayout_MultipleScreenVisits.setWeightSum(1);
				//Show Screen
				fragment_ScreenListVisits.setVisibility(View.VISIBLE);
				fragment_ScreenListOnItemVisits.setVisibility(View.GONE);
				fragment_ScreenDataVisits.setVisibility(View.GONE);
				//Hidden Button btn_menu_list_Visits
				View_data.LinearLayout_btn_menu_list_Visits.setVisibility(View.GONE);
				View_data.textView_btn_menu_list_Visits.setText("Visits Menu");
				//Hide TextView
				View_data.textView_TitleView_Visits.setVisibility(View.GONE);
				View_data.textView_TitleView_Visits.setText(Html.fromHtml(ViewDataPatientVisits.VisitDate.get(Teriac.View_data_ListViewVisits_IdItemOnClick)));
    		}else{
    			// From the visit list in single-pane mode the host activity is likewise finished.
    			View_data.activity.finish();
    		}
		}
     }
}
