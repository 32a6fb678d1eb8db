/*
 * Shows one day's appointments for a chosen calendar (the user's own items, the whole clinic, an
 * operations room or another doctor) and lets the user change day, edit or delete an item, and
 * copy items to the phone calendar or to alarm reminders. The shown date is kept in the Calendar
 * field c and the yy/mm/dd fields, and is also saved in default shared preferences through
 * Add_Data, so reopening the screen returns to it. ViewScheduling builds a GET URL from the token,
 * centre, dropdown entry, date and a page number. Get_Data fills parallel per-row arrays and the
 * list, and keeps requesting pages until the server's count is reached. Popup menus report back
 * through onActivityResult, which routes each request code to the per-item or all-items actions,
 * and DeleteItemScheduling posts a delete and then reloads page 1.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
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
     * All row data for the shown day sits in arrays indexed by list position, so position_listView
     * must be a valid row index whenever a per-item action runs.
     */
    @SuppressLint("NewApi")
    public class Scheduling extends Activity {
         private ListView list;

         /**
          * Row descriptors fed to ListAdapterScheduling: one concatenated labelled string per
          * appointment built in Get_Data, or the single no-appointments message.
          */
         private ArrayList<String> data_list;

         private LinearLayout LinearLayout_drop_down;
         private Spinner drop_down;
         private ImageButton btn_Today,btn_menu,btn_Add_Scheduling,btn_Quick_Add_Patient;
         private ProgressDialog pDialog ;
         private ListAdapterScheduling listAdapter;
         private TextView Set_date ;
         /**
          * Parallel arrays with one slot per appointment in server order; slot k describes list
          * row k, and all are reallocated together when page 1 of a day arrives.
          */
         private String[] Name,ScheduleItemID,PatientID,PatientVisitID,time,Time_add_Calendar;
         private boolean[] NotForPatient;	
         /**
          * Static parallel arrays filled alongside the per-row arrays and indexed the same way;
          * they are replaced only on page 1 of a load that returns rows.
          */
         public static String [] DoctorID,DoctorName,AddSchedulingOfficer,Room;
		 /**
		  * Spinner position; the same index selects an entry in both list_IdUser and list_IdDoctor
		  * when the request URL is built.
		  */
		 public static int ID_dropdown=0;
         private  Calendar c;
         /**
          * Row chosen for the per-item menu; -1 means none and is set whenever the date changes or
          * an item is deleted.
          */
         public static int position_listView=-1;
         /**
          * Shown date with a one-based month (1-12), unlike Calendar's zero-based month; these
          * values go into the URL and into the future-start checks.
          */
         private int yy,mm,dd;
         /**
          * Count_scheduling is the total the server reports for the day; id_array_scheduling is
          * the next free slot while pages are appended.
          */
         private int Count_scheduling=0,id_array_scheduling=0;
         /**
          * True while no row has loaded for the current day; item clicks are ignored then, so the
          * placeholder row can't open the item menu.
          */
         private boolean NotFound=true;
         private PopupWindow pwindo=null;
         private String Token; 
         /**
          * Three lists kept in step: one index gives the user id, doctor id and display name of a
          * single dropdown entry.
          */
         private ArrayList<String> list_IdDoctor,list_Name;
         public static ArrayList<String> list_IdUser;
		 /**
		  * Page number sent with the request; 1 starts a fresh load, and Get_Data increments it to
		  * fetch the next page.
		  */
		 int i=1;
        private ImageButton btn_back,btn_logout,btn_home,btn_help,btn_fontsize;

        /**
         * Held so the anonymous listeners and AsyncTasks can pass the activity as a Context.
         */
        final Activity activity = this;
        String GetDoctorID="",GetUserID="";

         @Override
 		protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         // The title feature must be requested before setContentView, which Create calls next.
         this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       
         data_list = new ArrayList<String>();
         Create();
         SetOnClick();
		
		// Restores the last viewed date from preferences, falling back to today; GetMM already
		// returns the zero-based month that Calendar.set needs.
		c = Calendar.getInstance(); 
		
		c.set(Getyy(), GetMM(), Getdd());
        Set_date.setText(new SimpleDateFormat("yyyy-MMM-dd,EE").format(c.getTime()));
	    // Reformatting c instead of reusing the getters yields a one-based month, e.g. Calendar
	    // month 2 is read back as 3.
	    yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())) ;
	    mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())) ;
	    dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())) ;
		// Builds the dropdown; once the spinner gets its adapter it reports its initial selection,
		// and that onItemSelected call issues the first ViewScheduling(1).
		AddDataOnDropDownDoctor() ;
    }
    	
    /**
     * Inflates the layout and looks up every view without starting a load, so RefreshActivity can
     * call it again and keep the rows already shown.
     */
    public void Create()
    {
    	// The theme has to be applied before setContentView for the inflated views to use it.
    	Teriac.SetTheme(this);
      	setContentView(R.layout.activity_scheduling);
      	
			if(!Teriac.screen_rotation)
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
      	list=(ListView)findViewById(R.id.list_view_scheduling);
      	  
        btn_Today= (ImageButton) findViewById(R.id.btn_Today);
    	btn_menu= (ImageButton) findViewById(R.id.btn_menu);
    	btn_Add_Scheduling= (ImageButton) findViewById(R.id.btn_Add_Scheduling); 
    	 
    	btn_Quick_Add_Patient= (ImageButton) findViewById(R.id.btn_Quick_Add_Patient);
		
        Set_date=(TextView)findViewById(R.id.Set_date);
        
        LinearLayout_drop_down=(LinearLayout)findViewById(R.id.LinearLayout_drop_down);
        drop_down=(Spinner)findViewById(R.id.drop_down);
        // Hidden here and made visible by AddDataOnDropDownDoctor; RefreshActivity restores the
        // saved visibility after calling Create.
        LinearLayout_drop_down.setVisibility(View.GONE);
        if(Teriac.ViewButtonQuickAddPatient(activity))
        {
        	btn_Quick_Add_Patient.setVisibility(View.VISIBLE);
        }
        else {
        	btn_Quick_Add_Patient.setVisibility(View.GONE);
		}
        btn_back= (ImageButton) findViewById(R.id.btn_back);
        btn_logout= (ImageButton) findViewById(R.id.btn_logout);
        btn_home= (ImageButton) findViewById(R.id.btn_home);
        btn_help= (ImageButton) findViewById(R.id.btn_help);
        btn_fontsize= (ImageButton) findViewById(R.id.btn_fontsize);
        
        // Token is read once and reused in every list request and in the delete request.
        Token=Teriac.Get_Token(activity);		 
   	}
    	 
    /**
     * Attaches every listener to the views Create looked up, so it must run after Create;
     * RefreshActivity repeats the pair.
     */
    public void SetOnClick()
    {
    	 btn_Today.setOnClickListener(new OnClickListener() {
 			public void onClick(View v) {
 				position_listView=-1;
			    c=Calendar.getInstance(); 
			    // Reloads only when the shown day differs from today, so tapping Today while on
			    // today does nothing.
			    if(yy!=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())) ||
			    	mm!=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())) ||
			    	dd!=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())) )
			    {
				    // Today is saved first and then read back through the getters into c, so the
				    // saved date and the display agree.
				    Add_Data(Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())),
			    			Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()))	,
			    			Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()))) ;
			    
			    	c.set(Getyy(), GetMM(), Getdd());
					Set_date.setText(new SimpleDateFormat("yyyy-MMM-dd,EE").format(c.getTime()));
					  
					   yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())) ;
					   mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())) ;
					  dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())) ;
					if(Teriac.haveNetworkConnection(activity))
					{
					    	 // A fresh data_list is made before the reload, and Get_Data replaces
					    	 // it again on page 1.
					    	 data_list = new ArrayList<String>();
					    	  listAdapter = new ListAdapterScheduling(activity,data_list);
					          ViewScheduling(1);
					}
					else
					Teriac.AlertDialog(activity, "No Internet connection");
			    }
 			}
 		}); 
    	 
    	 btn_Add_Scheduling.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  			Intent intent = new Intent(activity,Popup_Menu_Select_Add_Scheduling.class);
					startActivityForResult(intent,4);
  			}
  		}); 
    	 
    	 btn_Quick_Add_Patient.setOnClickListener(new OnClickListener() {
   			public void onClick(View v) {
   			Intent intent = new Intent(activity,QuickAddPatient.class);
 					startActivityForResult(intent,99);
 					
   			}
   		}); 
    	 
         drop_down.setOnItemSelectedListener(new OnItemSelectedListener() {
 			public void onItemSelected(AdapterView<?> parent, View view,
 					int position, long id) {
 				  // Choosing another dropdown entry reloads page 1 of the same date for that
 				  // entry.
 				  ID_dropdown=position;
 				  ViewScheduling(1);
 			}
 			public void onNothingSelected(AdapterView<?> arg0) {}
 		});
    	
         
         btn_menu.setOnClickListener(new OnClickListener() {
 			public void onClick(View v) {
 				Intent intent = new Intent(activity,Popup_Menu_All_Item_Scheduling.class);
 				startActivityForResult(intent,2);
 			}
 		});
    	 
    	 Set_date.setOnClickListener(new OnClickListener() {
 			public void onClick(View v) {
 			 
 				position_listView=-1;
 				// Passes the current date with a one-based month; the picker's result comes back
 				// with request code 3.
 				Intent intent = new Intent(getBaseContext(),Popup_Date.class);
 				intent.putExtra("yyy", yy);
 				intent.putExtra("MM", mm);
 				intent.putExtra("dd", dd);
 				startActivityForResult(intent,3);
 			}
 		});
    	 
    	 // Back closes the popup window when one is open and finishes otherwise; onKeyUp applies
    	 // the same rule to the hardware back key.
    	 btn_back.setOnClickListener(new OnClickListener() {
 			public void onClick(View v) {
 				if(pwindo!=null)
 				{
 					pwindo.dismiss();
					pwindo=null;
 				}
 				else
 					activity.finish();
 			}
 		});
    
         btn_logout.setOnClickListener(new OnClickListener() {
  			public void onClick(View v) {
  			 Teriac.logout_Message(activity);
  				
  			}
  		});
         
         btn_home.setOnClickListener(new OnClickListener() {
   			public void onClick(View v) {
   			 activity.finish();
   				
   			}
   		});
         
            btn_help.setOnClickListener(new OnClickListener() {
	   			public void onClick(View v) {
	   				Intent intent = new Intent(getBaseContext(),Help.class);
	            	startActivity(intent);
	   			}
	   		});
         
            btn_fontsize.setOnClickListener(new OnClickListener() {
	   			public void onClick(View v) {
	   				Intent intent = new Intent(getBaseContext(),Popup_Menu_Select_Font_Size.class);
	            	startActivityForResult(intent,100);
	   			}
	   		});
            list.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int index,
						long id) {
 					
					// Ignores clicks while only the placeholder row is shown; otherwise the row id
					// becomes the index used by every per-item action.
					if(!NotFound)
					{
 						position_listView=(int)id;
 				        Intent intent = new Intent(activity,Popup_Menu_Item_Scheduling.class);
 						startActivityForResult(intent,1);
 					}
				}
			});
            
            // Swiping right steps back one day and swiping left steps forward; Calendar.add
            // carries across month and year ends, e.g. one day after a month's last day is day 1
            // of the next month.
            list.setOnTouchListener(new OnSwipeTouchListener() {
            	public boolean onSwipeRight() {
					position_listView=-1;
					c.add(Calendar.DAY_OF_MONTH, -1);
					Set_date.setText(new SimpleDateFormat("yyyy-MMM-dd,EE").format(c.getTime()));
					 
					   yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())) ;
					   mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())) ;
					  dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())) ;
					  
					// Each new date is saved before the reload so onCreate can restore it.
					Add_Data(yy, mm, dd);
					ViewScheduling(1);
					return true;
				}
            	
            	public boolean onSwipeLeft() {
                   position_listView=-1;
                   c.add(Calendar.DAY_OF_MONTH, 1);
				Set_date.setText(new SimpleDateFormat("yyyy-MMM-dd,EE").format(c.getTime()));
				 
				   yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())) ;
				   mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())) ;
				  dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())) ;
				  
				Add_Data(yy, mm, dd);
				ViewScheduling(1);
					return true;
				}
            });
    }
    
    /**
     * Sends the GET for page ii of the current date and dropdown entry, comma-joined in a fixed
     * order: token, centre, user id, doctor id, year, one-based month, day, page. A null doctor
     * id, from a listed doctor, is concatenated as the text null.
     */
    public void ViewScheduling(int ii){
    	if(Teriac.haveNetworkConnection(activity))
		{
    		// Get_Data reads the field i in both callbacks, so it has to be set before execute.
    		i=ii;
    		
    	new Get_Data().execute(Teriac.IP_address+"/ViewDataSchedulingToDay/"+Token+","+
		Teriac.Get_hCenterId(activity)+","+list_IdUser.get(ID_dropdown)+","+
				list_IdDoctor.get(ID_dropdown)+","+yy+","+mm+","+dd+","+i);
		}
		else
		Teriac.AlertDialog(activity, "No Internet connection");
    }
    
    /**
     * Dispatches popup results by request code: 100 font size, 1 per-item menu, 2 all-items menu,
     * 3 date picker, 4 new-item type, 99 any add or edit screen.
     */
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A new font size needs the views re-inflated, which RefreshActivity does while keeping
	    // the loaded rows.
	    if(requestCode==100)
	    {
	    	if(resultCode==Activity.RESULT_OK)
			{
	    		RefreshActivity();
			}
	    }
	    else
	    if(requestCode==1)
	    {
	    	if(resultCode==Activity.RESULT_OK)
			{
	    		// Menu choice 0 edits, 1 deletes, 2 copies to the phone calendar and 3 sets an
	    		// alarm reminder, each for the row in position_listView; a missing extra defaults
	    		// to 0, which means edit.
	    		int id = data.getIntExtra("id_on_click",0);
				if(id==0)
				{
					onClick_btn_edit();
				}
				else if(id==1)
				{
					onClick_btn_delete();
				}
				else if(id==2)
				{
					onClick_btn_add_calendar();
				}
				
				else if(id==3)
				{
					onClick_btn_add_reminder();
				}
			}
	    	    
	    }
	    else if(requestCode==2)
	    {
	    	if(resultCode==Activity.RESULT_OK)
			{
	    		// Choice 0 copies every row to the phone calendar, and choice 1 sets alarms for
	    		// every row.
	    		int id = data.getIntExtra("id_on_click",0);
				if(id==0)
				{
					onClick_btn_add_all_calendar();
				}
				else if(id==1)
				{
					onClick_btn_add_all_reminder();
				}
			}
	    	
	    }
	    else if(requestCode==3)
	    {
	    	// The try also covers a null data intent, for example from a dismissed picker, which
	    	// is then ignored.
	    	try {
	    		// A t of 1 means a date was chosen; a t of 2 reopens the picker with the unchanged
	    		// date.
	    		if (data.getExtras().getInt("t")==1)
		 		{
			 				// The returned values go straight into Calendar.set, which takes a
			 				// zero-based month; yy/mm/dd are then reformatted from c as one-based.
			 				c.set(data.getExtras().getInt("yyy"),data.getExtras().getInt("MM"),data.getExtras().getInt("dd"));
						    yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())) ;
						    mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())) ;
						    dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())) ;
							Add_Data (yy,mm,dd);
				        	Set_date.setText(new SimpleDateFormat("yyyy-MMM-dd,EE").format(c.getTime()));
				            
				        	ViewScheduling(1);
		 		}
		 		else if(data.getExtras().getInt("t")==2)
		 		{					
		 			   Intent intent = new Intent(getBaseContext(),Popup_Date.class);
		 			   intent.putExtra("yyy", yy);
		 			   intent.putExtra("MM", mm);
		 			   intent.putExtra("dd", dd);
		 			   startActivityForResult(intent,3);
		 		}
			} catch (Exception e) {}	
	    }
	    else if(requestCode==4)
	    {
	    	if(resultCode==Activity.RESULT_OK)
			{
	    		 // The checked radio button id picks the add screen; an empty ScheduleItemID opens
	    		 // it for a new item, and every one of them returns with code 99.
	    		 if(data.getIntExtra("CheckedRadioButtonId",0)==R.id.RadioButtonNewpatient)
	    		 {
	    			    Intent intent = new Intent(activity,AddSchedulingNewPatient.class);
	    			    intent.putExtra("ScheduleItemID", "");
	   					startActivityForResult(intent,99);
	    		 }
	    		 else if(data.getIntExtra("CheckedRadioButtonId",0)==R.id.RadioButtonExistingpatient)
	    		 {
	    			 Intent intent = new Intent(activity,AddSchedulingExistingPatient.class);
			    	 intent.putExtra("ScheduleItemID", "");
			    	 intent.putExtra("PatientVisitID", "");
			    	 startActivityForResult(intent,99);
	    		 }
	    		 else if(data.getIntExtra("CheckedRadioButtonId",0)==R.id.RadioButtonOtherAppointments)
	    		 {
	    			 Intent intent = new Intent(activity,AddSchedulingOtherAppointments.class);
			    	 intent.putExtra("ScheduleItemID", "");
			    	 startActivityForResult(intent,99);
	    		 }	 	    		 
			}
	    	
	    }
	    else if(requestCode==99)
	    {
	    	// RESULT_CANCELED is 0, so the screen refreshes whether the add or edit screen ended
	    	// with OK or was cancelled.
	    	if(resultCode==Activity.RESULT_OK)
			{
	    		RefreshActivity();
			}
	    	else
	    		if(resultCode==0)
				{
		    		RefreshActivity();
				}
	    }
	}
	 
		/**
		 * Rebuilds the views without reloading data. It captures the adapter, scroll position,
		 * date text, dropdown lists, selection and visibility, calls Create and SetOnClick, then
		 * puts everything back. ID_dropdown is saved and reassigned around the rebuild so it still
		 * matches the restored lists.
		 */
		public void RefreshActivity()
		{
			int currentPosition = list.getFirstVisiblePosition();
			  ListAdapter currentAdapter = list.getAdapter();
			 
			String TextSet_date = Set_date.getText().toString();
			int LinearLayoutDropDownDoctorVisibility =LinearLayout_drop_down.getVisibility(),
					DropDownDoctorItemPosition=drop_down.getSelectedItemPosition();
        	ArrayList<String> listIdDoctor=list_IdDoctor;
        	ArrayList<String> listIdUser=list_IdUser;
        	ArrayList<String> listName=list_Name;
        	   int        IDdropdown=ID_dropdown;
			// Create resets the dropdown container to GONE and replaces every view reference, so
			// all the restores below must come after it.
			Create();
        	SetOnClick();
			list.setAdapter(currentAdapter);
			// Returns to the first visible row captured above, aligned to the top.
			list.setSelectionFromTop(currentPosition, 0);
			Set_date.setText(TextSet_date);
        	list_IdDoctor=listIdDoctor;
        	list_IdUser=listIdUser;
        	list_Name=listName;
        	 ID_dropdown=IDdropdown;
        	  DropDownListAdapterName dataAdapter = new DropDownListAdapterName(activity, list_Name);
        	  drop_down.setAdapter(dataAdapter);
        	LinearLayout_drop_down.setVisibility(LinearLayoutDropDownDoctorVisibility);
        	drop_down.setSelection(DropDownDoctorItemPosition);
		}
 		   /**
 		    * Returning true for every key marks all key-up events as handled here.
 		    */
 		   @Override
 		    public boolean onKeyUp(int keyCode, KeyEvent event) {
 		    	if (keyCode == KeyEvent.KEYCODE_BACK) {
  				if(pwindo!=null)
  				{
  					pwindo.dismiss();
 					pwindo=null;
  				}
  				else
  					activity.finish();
  			}
 		    	return true;
 		    }
 	
 		   /**
 		    * Saves the shown date under keys yy, MM and dd with a one-based month; the three
 		    * getters read these keys back.
 		    */
 		   public void Add_Data (int yy , int mm , int dd)
 			{
 					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 					SharedPreferences.Editor editor = prefs.edit();
 					editor.putInt("yy",yy);
 					editor.putInt("MM",mm);
 					editor.putInt("dd",dd);
 					// commit writes synchronously, so a getter called right after sees the new
 					// values.
 					editor.commit();
 			}
 			/**
 			 * Each getter falls back to today's value when nothing is stored, so a first launch
 			 * shows today.
 			 */
 			public int Getyy ()
 			{
 		
 		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 		    	Calendar d = Calendar.getInstance();
 		    	return prefs.getInt("yy",Integer.parseInt(new SimpleDateFormat("yyyy").format(d.getTime())))  ;
 			
 			}
 			public int GetMM ()
 			{
 		
 		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 		    	Calendar d = Calendar.getInstance();
 		    	// MM is stored one-based; subtracting 1 gives Calendar's zero-based month, e.g. a
 		    	// stored 12 becomes 11.
 		    	int m= prefs.getInt("MM",Integer.parseInt(new SimpleDateFormat("MM").format(d.getTime()))) ;
 		    	return m-1;
 		    	
 			}
 			public int Getdd ()
 			{
 		
 		    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
 		    			 Calendar d = Calendar.getInstance();
 						 return prefs.getInt("dd",Integer.parseInt(new SimpleDateFormat("dd").format(d.getTime())));
 		    	
 			}
 			
 		/**
 		 * Copies the selected row to the phone calendar as an event with a 15-minute alert, but
 		 * only when the row starts in the future.
 		 */
 		public void onClick_btn_add_calendar()
 		{
 			try {
 				
 		// Time_add_Calendar is parsed as start H:M, a dash, then end H:M, with optional spaces;
 		// "09:30 - 10:15" gives a start of 9 and 30 and an end of 10 and 15. Text without ':' or
 		// '-' makes substring or parseInt throw, and the catch reports it.
 		int StartTimeHH=Integer.parseInt(Time_add_Calendar[position_listView].substring(0, Time_add_Calendar[position_listView].indexOf(":")).trim());
 		int StartTimeMM=Integer.parseInt(Time_add_Calendar[position_listView].substring(Time_add_Calendar[position_listView].indexOf(":")+1, Time_add_Calendar[position_listView].indexOf("-")).trim());		
 		String EndTime=Time_add_Calendar[position_listView].substring(Time_add_Calendar[position_listView].indexOf("-")+1);
 		int EndTimeHH=Integer.parseInt(EndTime.substring(0, EndTime.indexOf(":")).trim());	
 		int EndTimeMM=Integer.parseInt(EndTime.substring(EndTime.indexOf(":")+1).trim());	
 		Calendar cc = Calendar.getInstance(); 
 		Boolean t=false;
 		// Packs the date as year*10000+month*100+day so dates compare as integers, e.g. month 3
 		// day 5 adds 305. A later day sets t at once, an earlier day leaves t false, and today
 		// falls through to the time check.
 		if(yy*10000+mm*100+dd<=Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cc.getTime())))
		{
		 
			if(yy==Integer.parseInt(new SimpleDateFormat("yyyy").format(cc.getTime())) &&
					mm==Integer.parseInt(new SimpleDateFormat("MM").format(cc.getTime())) &&
					dd==Integer.parseInt(new SimpleDateFormat("dd").format(cc.getTime())) )
			{
				// On today the start must be later than now: with the clock at 14:20, a start of
				// 14:30 or 15:00 passes, while 14:20 or 13:50 does not.
				if(StartTimeHH==Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())) &&
						StartTimeMM>Integer.parseInt(new SimpleDateFormat("mm").format(cc.getTime())))
				{
					t=true;
				}
				else if(StartTimeHH>Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())))
				{
					t=true;
				}
			}		 
		}
		else
	    t=true;
 	       if(t)				
			{
 	          Calendar beginTime = Calendar.getInstance();
 	           // Calendar.set needs the zero-based month, hence mm-1.
 	           beginTime.set(yy,mm-1,dd,StartTimeHH,StartTimeMM);
 	          Calendar endTime = Calendar.getInstance();
 	           endTime.set(yy,mm-1,dd,EndTimeHH,EndTimeMM);
 	         ContentResolver contentResolver = activity.getContentResolver();

      	     ContentValues calEvent = new ContentValues();

 	   
 		 // Events go into the calendar with id 1.
 		 calEvent.put(CalendarContract.Events.CALENDAR_ID, 1); 
      	 calEvent.put(CalendarContract.Events.TITLE,Name[position_listView] );    
      	 calEvent.put(CalendarContract.Events.DTSTART,beginTime.getTimeInMillis());     
      	 calEvent.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
         calEvent.put(CalendarContract.Events.EVENT_TIMEZONE,beginTime.getTimeZone().toString());

        
        Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, calEvent);
         // The new event's id is the last segment of the URI returned by insert; the reminder row
         // below refers to that id.
         long eventID = Long.parseLong(uri.getLastPathSegment());

        ContentValues values = new ContentValues();
         // Adds an alert reminder 15 minutes before the event starts.
         values.put(CalendarContract.Reminders.MINUTES, 15);
         values.put(CalendarContract.Reminders.EVENT_ID, eventID);
       
         values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI,
         values);
        
		Teriac.AlertDialog(activity, "New appointment added.");
			
			}
 			}catch (Exception e) {
 				Toast.makeText(getApplicationContext(), "Error during add appointment to calendar.", Toast.LENGTH_LONG).show( );
 			}
 		}
 		
 		/**
 		 * Schedules a wake-up alarm that delivers the row's name and time to AlarmReceiver 15
 		 * minutes before the row starts, using the same future-start test as the calendar copy.
 		 */
 		public void onClick_btn_add_reminder()
 		{
 			// Only the start time is needed; it is parsed the same way as in
 			// onClick_btn_add_calendar.
 			int StartTimeHH=Integer.parseInt(Time_add_Calendar[position_listView].substring(0, Time_add_Calendar[position_listView].indexOf(":")).trim());
 	 		int StartTimeMM=Integer.parseInt(Time_add_Calendar[position_listView].substring(Time_add_Calendar[position_listView].indexOf(":")+1, Time_add_Calendar[position_listView].indexOf("-")).trim());		
 	 		Calendar cc = Calendar.getInstance(); 
 	 		Boolean t=false;
 			if(yy*10000+mm*100+dd<=Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cc.getTime())))
			{
				 
				if(yy==Integer.parseInt(new SimpleDateFormat("yyyy").format(cc.getTime())) &&
						mm==Integer.parseInt(new SimpleDateFormat("MM").format(cc.getTime())) &&
						dd==Integer.parseInt(new SimpleDateFormat("dd").format(cc.getTime())) )
				{
					if(StartTimeHH==Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())) &&
							StartTimeMM>Integer.parseInt(new SimpleDateFormat("mm").format(cc.getTime())))
					{
						t=true;
					}
					else if(StartTimeHH>Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())))
					{
						t=true;
					}
				}		 
			}
			else
		    t=true;
 	 	  if(t)				
			{
	 		   try {
	 			   Calendar cal = Calendar.getInstance();
	 			   cal.set(yy,mm-1,dd,StartTimeHH,StartTimeMM);
	 			   Intent alarmintent = new Intent(getApplicationContext() , AlarmReceiver.class);
	 			   alarmintent.putExtra("title", Name[position_listView]);
	 			   alarmintent.putExtra("note", time[position_listView]);
	 			   // The hash of the schedule item id is the PendingIntent request code, so each
	 			   // item gets its own alarm, and adding the same item again replaces its earlier
	 			   // alarm.
	 			   int HELLO_ID=ScheduleItemID[position_listView].hashCode();
	 			   PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),HELLO_ID, alarmintent,134217730);
	 			   AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
	 			   // 900000 ms is 15 minutes, matching the calendar reminder offset.
	 			   am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()-900000, sender);
	 			  
	 			  Teriac.AlertDialog(activity, "New reminder added.");
   			    }catch (Exception e) {
   			        Toast.makeText(getApplicationContext(), "Error during add a reminder for this appointment.", Toast.LENGTH_LONG).show( );
   		        }
		    }
 		}

 		/**
 		 * Asks for confirmation, then posts a delete of the row in position_listView.
 		 */
 		public void onClick_btn_delete()
 		{
 			try{
 	 			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
 				// Yes sits on the negative button and No on the positive one, so the delete runs
 				// from the negative callback.
 				alertDialogBuilder.setTitle(activity.getString(R.string.app_name)).setIcon(R.drawable.icon_teriac)
 						.setMessage("You are going to delete the selected Appointment record, Are you sure?")
 		                  .setCancelable(false).setNegativeButton("Yes", new DialogInterface.OnClickListener(){
 							@Override
 							public void onClick(DialogInterface dialog, int id) {
 								
 								if(Teriac.haveNetworkConnection(activity))
 								{
 									new DeleteItemScheduling().execute(Teriac.IP_address+"/DeleteItemScheduling/"+Token);
								}
								else
								Teriac.AlertDialog(activity, "No Internet connection");
 								 	
 							}
 						  }).setPositiveButton("No", new DialogInterface.OnClickListener() {
 							@Override
 							public void onClick(DialogInterface dialog, int id) {
 								dialog.cancel();
 							}
 						  });
 				AlertDialog alertDialog = alertDialogBuilder.create(); 
 				alertDialog.show();
 				
 				// The message view exists only once the dialog is shown, so its text size is set
 				// after show.
 				TextView myAlertDialogText = (TextView)
 						alertDialog.findViewById(android.R.id.message);
 						myAlertDialogText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
 						
 				 
 			}catch (Exception e) {}
 			
 		}
 		
 		/**
 		 * Opens the edit screen that matches the row kind. A patient row without a PatientID opens
 		 * the new-patient screen, and a patient row with a PatientID opens the existing-patient
 		 * screen with its visit id. A non-patient row without a PatientID opens the
 		 * other-appointments screen, and a non-patient row with a PatientID matches no branch, so
 		 * nothing opens.
 		 */
 		public void onClick_btn_edit()
 		{
 			if(Teriac.haveNetworkConnection(activity))
 			{
 			if(!NotForPatient[position_listView] && PatientID[position_listView].equals ("") )
 			{
 			
 				 Intent intent = new Intent(activity,AddSchedulingNewPatient.class);
 				 intent.putExtra("ScheduleItemID", ScheduleItemID[position_listView]);
 					startActivityForResult(intent,99);
 			}
 			else
 			if(!NotForPatient[position_listView] && !PatientID[position_listView].equals ("") )
 			{	
 			
 				 Intent intent = new Intent(activity,AddSchedulingExistingPatient.class);
 				 intent.putExtra("ScheduleItemID", ScheduleItemID[position_listView]);
 				 intent.putExtra("PatientVisitID", PatientVisitID[position_listView]);
 				 startActivityForResult(intent,99);
 			}
 			else
 			if(NotForPatient[position_listView] && PatientID[position_listView].equals ("") )
 			{
 				
 				 Intent intent = new Intent(activity,AddSchedulingOtherAppointments.class);
 				 intent.putExtra("ScheduleItemID", ScheduleItemID[position_listView]);
 					startActivityForResult(intent,99);
 	
 			}
 			}
 			else
 			Teriac.AlertDialog(activity, "No Internet connection");
 		}
 		
 		/**
 		 * Confirms, then schedules alarms for every row whose start is still ahead, using the
 		 * per-row test and request code from onClick_btn_add_reminder.
 		 */
 		public void onClick_btn_add_all_reminder()
 		{
 			// With no loaded rows, shows a message instead of the dialog.
 			if(Name!=null && Name.length!=0 )
 			{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( activity );
	            alertDialogBuilder.setTitle("Teraic").setIcon(
	    		 R.drawable.icon_teriac).setMessage(
	                "Are you sure you want to add reminders for all appointments ?").setCancelable(false).setNegativeButton("Yes",new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog,int id) {
				   	int length=Name.length;
			    	// One try wraps the whole loop, so a row that fails to parse stops the loop,
			    	// and rows already scheduled keep their alarms.
			    	try{
	                	if (length!=0)
			    		{
	                		 // add becomes true once any row is scheduled, so the success message
	                		 // appears only if at least one was.
	                		 Boolean add=false;
	                		 for( int i=0;i<Name.length;i++)
	                		{
			    		 int StartTimeHH=Integer.parseInt(Time_add_Calendar[i].substring(0, Time_add_Calendar[i].indexOf(":")).trim());
					 	 		int StartTimeMM=Integer.parseInt(Time_add_Calendar[i].substring(Time_add_Calendar[i].indexOf(":")+1, Time_add_Calendar[i].indexOf("-")).trim());		
					 	 		Calendar cc = Calendar.getInstance(); 
					 	 		Boolean t=false;
					 			if(yy*10000+mm*100+dd<=Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cc.getTime())))
								{
									 
									if(yy==Integer.parseInt(new SimpleDateFormat("yyyy").format(cc.getTime())) &&
											mm==Integer.parseInt(new SimpleDateFormat("MM").format(cc.getTime())) &&
											dd==Integer.parseInt(new SimpleDateFormat("dd").format(cc.getTime())) )
									{
										if(StartTimeHH==Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())) &&
												StartTimeMM>Integer.parseInt(new SimpleDateFormat("mm").format(cc.getTime())))
										{
											t=true;
										}
										else if(StartTimeHH>Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())))
										{
											t=true;
										}
									}		 
								}
								else
							    t=true;
					 	 	  if(t)				
								{	
									   Calendar cal = Calendar.getInstance();
					 			       cal.set(yy,mm-1,dd,StartTimeHH,StartTimeMM);
					 			      Intent alarmintent = new Intent(getApplicationContext() , AlarmReceiver.class);
					 			      alarmintent.putExtra("title",Name[i] );
					 			      alarmintent.putExtra("note",time[i]);
					 			      int HELLO_ID=ScheduleItemID[i].hashCode();
					 			   PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(),HELLO_ID, alarmintent, 134217730);
					 			   AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
					 			   am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis()-900000, sender);
					 			  add=true;
								}
					 		}
				              if (add)
				              {
					            Teriac.AlertDialog(activity, "New reminders added.");
							 	
							  }
					}
			    	}catch (Exception e) { Toast.makeText(getApplicationContext(), "Error during add a reminders for this appointment.", Toast.LENGTH_LONG).show( );}
				}
			  }).setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				  });
			 AlertDialog alertDialog = alertDialogBuilder.create(); 
	        alertDialog.show();
 			}
 			else
 				Teriac.AlertDialog(activity, "No appointment in this date");
		
     }
 		
 		/**
 		 * Confirms, then adds every row that starts in the future to the phone calendar with a
 		 * 15-minute alert, the same way onClick_btn_add_calendar handles one row.
 		 */
 		public void onClick_btn_add_all_calendar()
 		{
 			if(Name!=null && Name.length!=0 )
 			{
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder( activity );
	            alertDialogBuilder.setTitle("Teraic").setIcon(
	    		 R.drawable.icon_teriac).setMessage(
	                "Are you sure you want to add all appointments to your phone calendar ?").setCancelable(false).setNegativeButton("Yes",new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog,int id) {
				   	int length=Name.length;
			    	try{
	                	if (length!=0)
			    		{
	                		 // add shows the success message only if at least one row qualified; a
	                		 // failure on any row ends the loop, and events already inserted stay.
	                		 Boolean add=false;
	                		 for( int i=0;i<Name.length;i++)
	                		{
			    		 int StartTimeHH=Integer.parseInt(Time_add_Calendar[i].substring(0, Time_add_Calendar[i].indexOf(":")).trim());
					 	 		int StartTimeMM=Integer.parseInt(Time_add_Calendar[i].substring(Time_add_Calendar[i].indexOf(":")+1, Time_add_Calendar[i].indexOf("-")).trim());		
					 	 		String EndTime=Time_add_Calendar[i].substring(Time_add_Calendar[i].indexOf("-")+1);
					 	 		int EndTimeHH=Integer.parseInt(EndTime.substring(0, EndTime.indexOf(":")).trim());	
					 	 		int EndTimeMM=Integer.parseInt(EndTime.substring(EndTime.indexOf(":")+1).trim());	
					 	 		Calendar cc = Calendar.getInstance(); 
					 	 		Boolean t=false;
					 			if(yy*10000+mm*100+dd<=Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(cc.getTime())))
								{
									 
									if(yy==Integer.parseInt(new SimpleDateFormat("yyyy").format(cc.getTime())) &&
											mm==Integer.parseInt(new SimpleDateFormat("MM").format(cc.getTime())) &&
											dd==Integer.parseInt(new SimpleDateFormat("dd").format(cc.getTime())) )
									{
										if(StartTimeHH==Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())) &&
												StartTimeMM>Integer.parseInt(new SimpleDateFormat("mm").format(cc.getTime())))
										{
											t=true;
										}
										else if(StartTimeHH>Integer.parseInt(new SimpleDateFormat("HH").format(cc.getTime())))
										{
											t=true;
										}
									}		 
								}
								else
							    t=true;
					 	 	  if(t)				
								{	
					 	 	   Calendar beginTime = Calendar.getInstance();
				 	           beginTime.set(yy,mm-1,dd,StartTimeHH,StartTimeMM);
				 	          Calendar endTime = Calendar.getInstance();
				 	           endTime.set(yy,mm-1,dd,EndTimeHH,EndTimeMM);
				 	         ContentResolver contentResolver = activity.getContentResolver();
	
				      	     ContentValues calEvent = new ContentValues();
	
				 	   
				 		 calEvent.put(CalendarContract.Events.CALENDAR_ID, 1); 
				      	 calEvent.put(CalendarContract.Events.TITLE,Name[i] );    
				      	 calEvent.put(CalendarContract.Events.DTSTART,beginTime.getTimeInMillis());     
				      	 calEvent.put(CalendarContract.Events.DTEND, endTime.getTimeInMillis());
				         calEvent.put(CalendarContract.Events.EVENT_TIMEZONE,beginTime.getTimeZone().toString());

				        
				        Uri uri = contentResolver.insert(CalendarContract.Events.CONTENT_URI, calEvent);
				         long eventID = Long.parseLong(uri.getLastPathSegment());

				        ContentValues values = new ContentValues();
				         values.put(CalendarContract.Reminders.MINUTES, 15);
				         values.put(CalendarContract.Reminders.EVENT_ID, eventID);
				       
				         values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
				        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI,
				         values);
					 					  add=true;
								}
					 		}
				              if (add)
				              {
					            Teriac.AlertDialog(activity, "New appointments added.");	
							  }
					}
			    	}catch (Exception e) { Toast.makeText(getApplicationContext(), "Error during add appointments to calendar.", Toast.LENGTH_LONG).show( );}
				}
			  }).setPositiveButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				  });
			 AlertDialog alertDialog = alertDialogBuilder.create(); 
	        alertDialog.show();
 			}
 			else
 				Teriac.AlertDialog(activity, "No appointment in this date");
		  
     }
     
 		  //Set up drop_down Doctor
 		private void AddDataOnDropDownDoctor() {
  			// Builds the three parallel entry lists; their order matters because the spinner
  			// position is used as the index into all three.
  			list_IdDoctor=new ArrayList<String>();
  			list_IdUser=new ArrayList<String>();
  			list_Name=new ArrayList<String>();
  			LinearLayout_drop_down.setVisibility(View.VISIBLE);
  			// Admins and users with schedule permission 11 or 10 get a first entry, Clinic full
  			// calendar, with id All; for everyone else position 0 is the user's own items.
  			if(Teriac.Get_IsAdmin(activity) || Teriac.Get_PermissionsSchedule(activity)==11 || Teriac.Get_PermissionsSchedule(activity)==10)
  			{
  				 list_IdDoctor.add("All");
  	  			 list_IdUser.add("All");
  	  			list_Name.add("Clinic full calendar");
  			}
  			list_IdDoctor.add(Teriac.Get_UserId(activity));
  			list_IdUser.add(Teriac.Get_UserId(activity));
 			list_Name.add("My scheduled items");
 			// One entry per operations room, numbered from 1; with two rooms the ids are
 			// Operations-Room-1 and Operations-Room-2.
 			for (int i=0;i<Teriac.Get_NumberOfOperationRooms(activity);i++)
  			{
 				list_IdDoctor.add("Operations-Room-"+(i+1));
 				list_IdUser.add("Operations-Room-"+(i+1));
 				list_Name.add("Operations Room "+(i+1));
  			}
  			
  			if(Teriac.Get_IsAdmin(activity) || Teriac.Get_PermissionsSchedule(activity)==11 || Teriac.Get_PermissionsSchedule(activity)==10)
  			{
  				// Adds each user from Home's lists whose UserType is 1, with that user's id and a
  				// null doctor id.
  				for (int i=0;i<Home.ListAllUsers_Name.size();i++)
    	  	        if(Home.ListAllUsers_UserType.get(i)==1)
    	  	        {
    	  	        	list_IdDoctor.add(null);
    	  	        	list_IdUser.add(Home.ListAllUsers_UserId.get(i));
     	  	            list_Name.add(Home.ListAllUsers_Name.get(i));
    	  	        }
  	  			
  			}
  		    // Setting the adapter prompts the spinner to report a selection, which starts a load
  		    // through onItemSelected.
  		    DropDownListAdapterName dataAdapter = new DropDownListAdapterName(activity, list_Name);
      	    drop_down.setAdapter(dataAdapter); 
  		}

	/**
	 * Posts the delete as JSON and acts on the DeleteItemSchedulingResult string; it reads
	 * ScheduleItemID[position_listView] on the background thread, so the selection must not change
	 * until the task finishes.
	 */
	class DeleteItemScheduling extends AsyncTask<String, String, String> {

		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			// While the request runs, orientation is locked to the current one so a rotation
			// doesn't recreate the activity under the progress dialog; it is released to the user
			// setting afterwards.
			if(Teriac.screen_rotation)
			{
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				// Body shape: {"item":{"ItemID":..., "AddAuditTrail_item":...}}.
				JSONStringer DeleteItem = new JSONStringer()
				.object().key("item")
				.object() 
				.key("ItemID").value(ScheduleItemID[position_listView])
				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject()
				.endObject();

				StringEntity se = new StringEntity(DeleteItem.toString());

				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpsclient.execute(httpost);
				HttpEntity entity = response.getEntity();

				// Reads the body whenever its length isn't 0, so a length of -1, meaning unknown,
				// is still read.
				if (entity.getContentLength() != 0) {
					InputStream in = response.getEntity().getContent();
					InputStreamReader is2 = new InputStreamReader(in);

					StringBuilder sb = new StringBuilder();

					BufferedReader br = new BufferedReader(is2);
					String read = br.readLine();

					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}

					emp = new JSONObject(sb.toString());

				}
			} catch (Exception e) {}
			// Any failure above leaves emp null, which onPostExecute reports as a delete error.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				// Delete_Done clears the selection and reloads page 1, Delete_Error reports the
				// item as already deleted, and Token_Error logs out.
				String	ee =emp.getString("DeleteItemSchedulingResult");

				if(ee.equals("Delete_Done"))
				{
					position_listView=-1;
					try{	pDialog.dismiss();} catch (Exception e) {}
					if(Teriac.screen_rotation)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
					ViewScheduling(1);
				}
				else
				if(ee.equals("Delete_Error"))
				{
					Teriac.AlertDialog(activity, "Already Deleted");
				}
				else
					if(ee.equals("Token_Error"))
					  {
						    try{   pDialog.dismiss();} catch (Exception e) {}
							 if(Teriac.screen_rotation)
							 {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							 }
							 Teriac. logout(activity);
					   }

			   // Runs after every result string, known or not, so the dialog is closed and the
			   // orientation released in each case.
			   try{	pDialog.dismiss();} catch (Exception e) {}
			      if(Teriac.screen_rotation)
			      {
				       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		   	      }
			} catch (Exception e) {

			   try{	pDialog.dismiss();} catch (Exception e2) {}
			      if(Teriac.screen_rotation)
			      {
				       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		   	      }
				// A null emp means no response was parsed; a parsed object that lacks the result
				// key leads to logout.
				if(emp==null)
					Teriac.AlertDialog(activity, "Error during delete appointment.");
				else
				Teriac. logout(activity);}
		}
	}

	/**
	 * Loads one page of appointments. On page 1 it sizes the arrays from the server's Count, and
	 * each page appends from id_array_scheduling, calling ViewScheduling with the next page number
	 * until Count rows are stored.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		         private JSONObject emp;
		         private JSONArray ee;
		 @Override
		 protected void onPreExecute() {
		 super.onPreExecute();
		    // Only page 1 shows the dialog and clears state; later pages reuse the dialog that is
		    // already open.
		    if(i==1)
		    {
			if(Teriac.screen_rotation)
			{
				if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
		    pDialog.setIndeterminate(true);
		 	pDialog.setCancelable(false);
		    pDialog.show();
		    NotFound=true;
		    // The arrays stay zero-length until the response arrives, so no row index from another
		    // date can be used in the meantime.
		    Count_scheduling=0;
		    Name=new String[Count_scheduling] ;
		    Time_add_Calendar=new String[Count_scheduling] ;
		    time=new String[Count_scheduling] ;
		    ScheduleItemID=new String[Count_scheduling] ;
		    NotForPatient=new boolean[Count_scheduling] ;
		    PatientID=new String[Count_scheduling] ;
		    PatientVisitID=new String[Count_scheduling] ;
		    }
		 }
		
		 @Override
		 protected String doInBackground(String... f_url) {
		  try{
				DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
		        HttpGet httpget = new HttpGet(f_url[0]);
			    HttpResponse response = httpsclient.execute(httpget);
			    HttpEntity entity = response.getEntity();
					
				// As in the delete task, the body is read unless its length is exactly 0.
				if(entity.getContentLength() != 0){
					InputStream in = response.getEntity().getContent(); 
			        InputStreamReader is2 = new InputStreamReader( in );
			           
			        StringBuilder sb=new StringBuilder();
			       
			        BufferedReader br = new BufferedReader(is2);
			        String read = br.readLine();
			           
			        while(read != null) {
			           sb.append(read);
			           read = br.readLine();
			        }
			       
			        emp = new JSONObject(sb.toString());
				}
		  } catch(Exception e) {}
		 
		  return null;
		 }
		
		 @Override
		 protected void onPostExecute(String file_url) {
			try {
				
				// A response without this array throws and is handled in the catch below.
				ee = emp.getJSONArray("ViewDataSchedulingToDayResult");
				
		 if(ee.length()> 0)
		 {
			 if(i==1)
			 {
		     data_list = new ArrayList<String>();
	    	 listAdapter = new ListAdapterScheduling(activity,data_list);
	    	 list.setAdapter(listAdapter);
			 Count_scheduling=0;
			 // The total row count comes from the first object of page 1 and fixes the array
			 // sizes; if the server returned Count 25 in pages of 10, 10 and 5, slots 0-24 fill
			 // over three requests.
			 Count_scheduling=ee.getJSONObject(0).getInt("Count");
		  	  //set date add data to appointment
		    	Teriac.Add_LastDateCheckNewAppointment(getApplicationContext(),new SimpleDateFormat("dd MMM yyyy HH:mm:ss").format(Calendar.getInstance().getTime()));
			 id_array_scheduling=0;
			 Name=new String[Count_scheduling] ;
			 Time_add_Calendar=new String[Count_scheduling] ;
			 time=new String[Count_scheduling] ;
			 ScheduleItemID=new String[Count_scheduling] ;
			 NotForPatient=new boolean[Count_scheduling] ;
			 PatientID=new String[Count_scheduling] ;
			 PatientVisitID=new String[Count_scheduling] ;
			 DoctorID=new String[Count_scheduling] ;
			 DoctorName=new String[Count_scheduling] ;
			 AddSchedulingOfficer=new String[Count_scheduling];
			 Room=new String[Count_scheduling];
			 }
			   NotFound=false;
		       // The loop variable i hides the page field i; after the loop, i again means the
		       // page number.
		       for(int i=0;i<ee.length();i++){
		        JSONObject jsonItem = ee.getJSONObject(i);
		        	     Name[id_array_scheduling]=jsonItem.getString("Name");
		        	     ScheduleItemID[id_array_scheduling]=jsonItem.getString("ScheduleItemID");
		    		     NotForPatient[id_array_scheduling]=jsonItem.getBoolean("NotForPatient");
		    		     PatientID[id_array_scheduling]=jsonItem.getString("PatientID");
		    		     PatientVisitID[id_array_scheduling]=jsonItem.getString("PatientVisitID");
		    		     DoctorID[id_array_scheduling]=jsonItem.getString("Doctor");
		    		     DoctorName[id_array_scheduling]=jsonItem.getString("DoctorName");
		    		     AddSchedulingOfficer[id_array_scheduling]=jsonItem.getString("AddSchedulingOfficer");
		    		     Room[id_array_scheduling]=jsonItem.getString("Room");
		    		     time[id_array_scheduling]=jsonItem.getString("Time");
		    		     Time_add_Calendar[id_array_scheduling]=jsonItem.getString("Time_add_Calendar");
		    		  
		    		   // The row descriptor joins labelled values with no separators in a fixed
		    		   // order: LabelID, StatusID, ByDoctor, NotForPatient, Time, DoctorName,
		    		   // TitleName.
		    		   data_list.add("LabelID:"+jsonItem.getInt("LabelID")+
		    				   "StatusID:"+jsonItem.getInt("StatusID")+
		    				   "ByDoctor:"+
		    				     jsonItem.getBoolean("ByDoctor")+
		    				      "NotForPatient:"+
		    				   jsonItem.getBoolean("NotForPatient")+
		    				   "Time:"+time[id_array_scheduling]+
		    				   "DoctorName:"+jsonItem.getString("DoctorName")+
		    				   "TitleName:"+jsonItem.getString("Name"));
		    		   
		    				   id_array_scheduling++;
		       	  }
		       
		    	 // The adapter is rebuilt after every page, so rows appear as each page arrives.
		    	 listAdapter = new ListAdapterScheduling(activity,data_list);
		    	 list.setAdapter(listAdapter);
			   
			   // Fewer stored rows than Count means more pages remain, so the page number rises
			   // and the next request starts; the dialog stays open until the last page.
			   if(id_array_scheduling!=Count_scheduling)
			   {
				   i++;
				   ViewScheduling(i);
			   }
			   else
			   {
				   if(Teriac.screen_rotation)
					{
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					}
				   try{	pDialog.dismiss();} catch (Exception e) {}
				   
			   }
		 }
		
			else{
				   
				       // An empty first page shows a one-line placeholder through a plain
				       // ArrayAdapter; NotFound stays true, so clicks on it are ignored.
				       if(NotFound)
				       {  
				           data_list = new ArrayList<String>();
				           data_list.add("No appointments in this date");
				           
					       ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity,R.layout.simplerow,data_list);
					       list.setAdapter(listAdapter);
					       if(Teriac.screen_rotation)
							{
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							}
					      
					       try{	pDialog.dismiss();} catch (Exception e) {} 
				       }
				       
		    }
			
			} catch (Exception e) {
				
				   try{	pDialog.dismiss();} catch (Exception e2) {}
				if(Teriac.screen_rotation)
				{
					   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				} 
			  // A null emp means nothing was parsed, so an error is shown; a parsed object without
			  // the expected array leads to logout.
			  if(emp==null)
				  Teriac.AlertDialog(activity, "Error during load appointments.");
			  else
			  Teriac.logout(activity);}
	    } 
	}
}
