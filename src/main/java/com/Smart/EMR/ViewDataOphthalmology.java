/*
 * Shows a patient's ophthalmology readings by date and time, and lets permitted users add, edit
 * and delete them. A two-tab TabHost hosts DataOphthalmologyReadings and
 * DataOphthalmologyRefractometerKeratometer as activities. This fragment reaches into their static
 * fields to show, clear, fill and read the form. Loading is a chain of AsyncTasks that share
 * View_data.pDialog: the reading-type list loads first and then calls RefreshData, which fetches
 * the dates; picking a date fetches its times, and picking a time starts each tab's own Get_Data.
 * A non-zero Add_yyy means a new reading is being entered and silences both spinner listeners, and
 * a successful Save or Delete restarts the chain through RefreshData.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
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
 * Most state is static, so static methods such as SetOptomitristDoctorPermissions can read and
 * change it; onCreateView must bind the static views before that method or any listener runs.
 */
public class ViewDataOphthalmology extends Fragment {
	
	/**
	 * Host activity and context used for dialogs, intents and Teriac calls; onCreateView replaces
	 * these starting values according to which tab of View_data is current.
	 */
	static Activity Activity = TabProfile.activity;
    static Context Ctx = TabProfile.ctx; 
    public static TabHost tabHost;
    public static HorizontalScrollView scoll;
	/**
	 * Reading-type dropdown, built near the end of onCreateView and toggled by
	 * imageButton_ReadingType.
	 */
	private PopupWindow pwindo;
	private ListView listView_ReadingType;
    private ArrayList<String> list_ReadingType;
	/**
	 * Date and time parts of the reading being added, sent by Save. Add_yyy is 0 outside add mode,
	 * and both spinner listeners check it so they skip their requests while a new reading is being
	 * entered.
	 */
	int Add_yyy = 0;
	int Add_MM = 0;
	int Add_dd = 0;
	int Add_HH = 0;
	int Add_mm = 0;
	private static ImageButton imageButton_Add;
	private static ImageButton imageButton_Delete;
	private TextView textView_NoReadings;
	private TextView textView_Date;
    private Spinner spinner_list_ReadingDate;
    private ArrayList<String> list_ReadingDate;
    private Spinner spinner_list_ReadingTime;
    private ArrayList<String> list_ReadingTime;
	public static EditText editText_ReadingType;
	View view;
	private static ImageButton imageButton_ReadingType;
    private DropDownListAdapter dataAdapterDate;
    private DropDownListAdapter dataAdapterTime;
    /**
     * TimeHH value for each entry of list_ReadingTime, at the same index; the time listener splits
     * the selected one at its colon.
     */
    private String[] Time;
	/**
	 * Date, hour and minute of the reading picked in the spinners, set only by the time listener
	 * just before the tab activities are asked to load that reading.
	 */
	public static String Date = null;
	public static String  HH = null;
	public static String mm = null;
	/**
	 * Server ID of the shown reading. The value "" marks a new reading: it is sent as the ID by
	 * AddEditOphthalmology, and Delete does nothing while it is set.
	 */
	public static String OphthalmologyReadingID = "";
	private String Token;
	/**
	 * True when the fragment was opened from any View_data tab other than the first; it selects
	 * which rules SetOptomitristDoctorPermissions applies.
	 */
	static boolean IsVisit = false;
	private static RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
	private static Button btn_Save;
	private Button btn_Cancel;
	/**
	 * Edit rights computed by SetOptomitristDoctorPermissions; RefreshData shows Add and Delete
	 * again only when IsEditable is true and IsDoc or IsOpt is true.
	 */
	private static boolean IsEditable = true;
	public static boolean IsDoc = true;
	public static boolean IsOpt = true;
	
	/**
	 * Binds the views, applies permissions, wires the listeners, builds the reading-type popup,
	 * starts the reading-type request and adds the two tabs. The order matters because the
	 * permission method and the listeners use the static view fields assigned first.
	 */
	@SuppressWarnings({ "static-access", "deprecation" })
	@Override   
  	public View onCreateView(LayoutInflater inflater, ViewGroup container,
          Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.activity_view_data_ophthalmology, container, false);
      // Any tab other than the first counts as a visit, which switches the host activity and
      // context to TabVisits.
      if (View_data.tabHost.getCurrentTab()!= 0){
    	  Activity = TabVisits.activity;
    	  Ctx = TabVisits.ctx;
    	  IsVisit = true;}
      else{
    	  Activity = TabProfile.activity;
    	  Ctx = TabProfile.ctx;
    	  IsVisit = false;
      }
      // The token is read once here and reused in the GET URLs and the delete URL; Save reads it
      // again at click time.
      Token = Teriac.Get_Token(Activity);
      
      ////////////   View   ////////////
      imageButton_Add = (ImageButton)view.findViewById(R.id.imageButton_Add);
      imageButton_Delete = (ImageButton)view.findViewById(R.id.imageButton_Delete);
			  
      textView_NoReadings = (TextView)view.findViewById(R.id.textView_NoReadings);
      textView_Date  = (TextView)view.findViewById(R.id.textView_Date); 
      
      spinner_list_ReadingDate = (Spinner)view.findViewById(R.id.drop_down_list_date);
      // 8 is View.GONE; the spinners stay hidden until Get_Data_Date or Get_Data_Time has entries
      // to show.
      spinner_list_ReadingDate.setVisibility(8);
      list_ReadingDate = new ArrayList<String>();   
	  
      spinner_list_ReadingTime = (Spinner)view.findViewById(R.id.drop_down_list_time);
      spinner_list_ReadingTime.setVisibility(8);
      list_ReadingTime = new  ArrayList<String>();
      
      editText_ReadingType = (EditText)view.findViewById(R.id.editText_ReadingType);
      imageButton_ReadingType = (ImageButton)view.findViewById(R.id.imageButton_ReadingType);
      
      scoll = (HorizontalScrollView) view.findViewById(R.id.scorll_data_ophthalmolog);
      
      relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout)view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);      
      btn_Save = (Button) view.findViewById(R.id.btn_Save);
      btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);
      
      tabHost = (TabHost) view.findViewById(R.id.tabhost_data_ophthalmolog);
      // A TabHost needs a LocalActivityManager to host Intent-based tab content, and
      // dispatchCreate moves the manager into the created state so the tab activities can be
      // started.
      LocalActivityManager mLocalActivityManager = new LocalActivityManager(Activity, false);			
      tabHost.setup(mLocalActivityManager);
      mLocalActivityManager.dispatchCreate(savedInstanceState);
      

      ////////////   Enable/Disable   ////////////
      SetOptomitristDoctorPermissions();
      
      ////////////   spinner (Date)   ////////////
   	  spinner_list_ReadingDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    	  
    	  @Override
          public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
    		  // Times load only outside add mode; Add sets Add_yyy to the current year and
    		  // RefreshData sets it back to 0.
    		  if(Add_yyy == 0){
    			  if (Teriac.haveNetworkConnection(Activity)){
    				  // This local Date shadows the static field, which only the time listener
    				  // sets. Spaces become hyphens because the value goes into a comma-separated
    				  // URL path segment after the token and patient ID.
    				  String Date = String.valueOf(spinner_list_ReadingDate.getSelectedItem());
    		        	new Get_Data_Time().execute(Teriac.IP_address+"/ViewTimeOphthalmology/" + Token+","+View_data.id_name+","+Date.replaceAll(" ", "-"));}
    			 else 
	        			Teriac.AlertDialog(Activity, "No Internet connection");}}

	   @Override
	   public void onNothingSelected(AdapterView<?> arg0) {}});
   	 
   	////////////   spinner (Time)   ////////////
   	spinner_list_ReadingTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  	  
  	  @Override
        public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
  		if(Add_yyy == 0){
  			  if (Teriac.haveNetworkConnection(Activity)){
  				
  				Date = String.valueOf(spinner_list_ReadingDate.getSelectedItem());
  				// Splits the selected TimeHH at the first colon, so "14:05" gives HH "14" and mm
  				// "05". The id is used as an index into Time, which is filled in the same order as
  				// list_ReadingTime.
  				HH = Time[(int) id].substring(0, Time[(int) id].indexOf(":"));
  				mm = Time[(int) id].substring(Time[(int) id].indexOf(":")+1);
  		    	// Both tab activities fetch their part of the same reading, keyed by patient,
  		    	// date, hour and minute.
  		    	new DataOphthalmologyReadings.Get_Data().execute(Teriac.IP_address+"/ViewDataOphthalmologyReadings/" + Token+","+View_data.id_name+","+Date.replace(" ", "-")+","+HH+","+mm);
  		    	new DataOphthalmologyRefractometerKeratometer.Get_Data().execute(Teriac.IP_address+"/ViewDataOphthalmologyRefractometerKeratometer/" + Token+","+View_data.id_name+","+Date.replace(" ", "-")+","+HH+","+mm);}
  			else 
	        			Teriac.AlertDialog(Activity, "No Internet connection");}}

	 @Override
	 public void onNothingSelected(AdapterView<?> arg0) {}});  

	 
   	////////////   imageButton_Add   ////////////
 	imageButton_Add.setOnClickListener(new View.OnClickListener() {
 		 @Override
         public void onClick(View v) {
 			// An empty ID marks a new reading for Save and for the Delete check.
 			OphthalmologyReadingID = "";
 			DataOphthalmologyReadings.LinearLayout.setVisibility(View.VISIBLE);
 			DataOphthalmologyRefractometerKeratometer.LinearLayout.setVisibility(View.VISIBLE);
 			// Add and Delete stay hidden, and Save/Cancel stay shown, until Cancel or a successful
 			// Save calls RefreshData.
 			imageButton_Add.setVisibility(View.INVISIBLE);
 			imageButton_Delete.setVisibility(View.INVISIBLE);
 			editText_ReadingType.setEnabled(true);
 			spinner_list_ReadingDate.setVisibility(8);
 			spinner_list_ReadingTime.setVisibility(8);
 			relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
 			
 			
 			// Each Add_* value comes from formatting the current time and parsing it back, so at
 			// 09:07 Add_HH is 9 and Add_mm is 7. Add_MM runs from 1 to 12, as the "MM" pattern
 			// prints it.
 			Calendar c = Calendar.getInstance(); 
 			Add_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
 			Add_MM = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
 			Add_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
 			Add_HH = Integer.parseInt(new SimpleDateFormat("HH").format(c.getTime()));
 			Add_mm = Integer.parseInt(new SimpleDateFormat("mm").format(c.getTime()));
 			// Shows the same moment in 12-hour form with AM or PM, padded by two spaces on each
 			// side.
 			textView_Date.setText(new SimpleDateFormat("  dd MMM yyyy hh:mm a  ").format(c.getTime()));
 			textView_Date.setVisibility(View.VISIBLE);
 			
 			// Clears the fields of both tab activities so the new reading starts blank.
 			DataOphthalmologyReadings.EmptyFields();
 			DataOphthalmologyRefractometerKeratometer.EmptyFields();
          }});
    
    ////////////   textView_Date   ////////////
  	textView_Date.setOnClickListener(new View.OnClickListener() {
  		 @SuppressLint("NewApi") @Override
          public void onClick(View v) {
  			 // Opens the date-and-time picker preset to the Add_* values; request code 1 is the
  			 // one onActivityResult handles.
  			 Intent intent = new Intent(Activity, Popup_DateAndTime.class);
			 intent.putExtra("yyy", Add_yyy);
			 intent.putExtra("MM", Add_MM);
  			 intent.putExtra("dd", Add_dd);
			 intent.putExtra("Hours", Add_HH);
			 intent.putExtra("Minutes", Add_mm);
			 startActivityForResult(intent, 1);
           }});
     
     ////////////   imageButton_Delete   ////////////
      imageButton_Delete.setOnClickListener(new View.OnClickListener() {
   		 @Override
           public void onClick(View v) {
	 			// Nothing happens while the ID is still the "" set for a new reading.
	 			if(OphthalmologyReadingID != ""){
			          try{  
			        	  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity);  
			        	  alertDialogBuilder.setTitle(Activity.getString(R.string.app_name));
			        	  alertDialogBuilder.setIcon(R.drawable.icon_teriac);
			        	  // The negative button is labelled "Yes" and starts the delete; the
			        	  // positive button, labelled "No", only closes the dialog.
			        	  alertDialogBuilder.setMessage("You are going to delete the current reading, Are you sure?").setCancelable(false).setNegativeButton("Yes",new DialogInterface.OnClickListener() {   
			        		  public void onClick(DialogInterface dialog,int id) {
			        			  if (Teriac.haveNetworkConnection(Activity)){
				        			  new DeleteOphthalmologyReadings().execute(Teriac.IP_address+"/DeleteOphthalmologyReadings/" + Token);}
				        			 else 
				        				 Teriac.AlertDialog(Activity, "No Internet connection");}  
			        	  }).setPositiveButton("No", new DialogInterface.OnClickListener() {   
			        		  public void onClick(DialogInterface dialog,int id) {   
			        			  dialog.cancel();   
			        		  }});  
			        	  AlertDialog alertDialog = alertDialogBuilder.create();  
			        	  alertDialog.show();  
			        	  // Shrinks the message text to 9 points; any exception in this block is
			        	  // ignored.
			        	  TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
			        	  messageView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
			        	  }
					      catch (Exception ignored){}}}});
                  
      ////////////   imageButton_ReadingType   ////////////
  	imageButton_ReadingType.setOnClickListener(new View.OnClickListener() {
  		 @Override
         public void onClick(View v) {
  			// Toggles the popup. While it is shown and Teriac.screen_rotation is set, the
  			// orientation is locked to the current landscape or portrait; closing it restores the
  			// user setting.
  			if(!pwindo.isShowing()){
  				if(Teriac.screen_rotation){
  					if (Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
  						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
  					else
  						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);}
                 pwindo.showAsDropDown(v);}
              else{
	         	   if(Teriac.screen_rotation)
	         		   Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	         	   pwindo.dismiss();}}});
  	
  	////////////   btn_Save   ////////////
  	btn_Save.setOnClickListener(new View.OnClickListener() {
	   		 @Override
	         public void onClick(View v) {
	   			// The whole form is sent by AddEditOphthalmology, with a token read again at click
	   			// time.
	   			if (Teriac.haveNetworkConnection(Activity))
       		 		new AddEditOphthalmology().execute(Teriac.IP_address+"/AddEditOphthalmology/" + Teriac.Get_Token(Activity));
    		 	else 
	        			 Teriac.AlertDialog(Activity, "No Internet connection");}});
  	
  	  ////////////   btn_Cancel   ////////////
  	btn_Cancel.setOnClickListener(new View.OnClickListener() {
	   		 @Override
	         public void onClick(View v) {
	   		 	// Cancel drops the unsaved form by leaving add mode and reloading the dates.
	   		 	RefreshData();}});
              
	  ////////////   popupwindow   ////////////
  	LayoutInflater inflater2 = (LayoutInflater) Activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
  	View layout = inflater2.inflate(R.layout.popup_menu_hospitals_quick_add_visit, null);
  	// The popup wraps its content and is created focusable.
  	pwindo = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
  	
  	listView_ReadingType = (ListView) layout.findViewById(R.id.listViewMenu); 
  	listView_ReadingType.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		 @Override
	  	 public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				  // Position 0 is the blank entry added by Get_OphthalmologyReadingType, so
				  // choosing it clears the reading type.
				  editText_ReadingType.setText(list_ReadingType.get(position));
				  if(Teriac.screen_rotation)
		            	Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);	  
				  pwindo.dismiss();}});
	  
  	////////////   Get   ////////////
  	if(Teriac.haveNetworkConnection(Activity)){
	  	// The reading types are fetched for the ID from Teriac.Get_hCenterId. On success this task
	  	// calls RefreshData, which starts the date, time and reading requests.
	  	new Get_OphthalmologyReadingType().execute(Teriac.IP_address+"/ViewDataOphthalmologyReadingType/"+Token+","+Teriac.Get_hCenterId(Activity));}
  	 else 
		 Teriac.AlertDialog(Activity, "No Internet connection");
     
     try{
    	 TabHost.TabSpec spec;
		 // Tab_1
 		 spec = tabHost.newTabSpec("1");
		 // Each tab label is a view built by createTabView, and each tab's content is an Intent
		 // for one of the two reading activities.
		 spec.setIndicator(createTabView(tabHost.getContext(), "Default Readings"));
 		 spec.setContent(new Intent(Ctx, DataOphthalmologyReadings.class));
 		 tabHost.addTab(spec);
	
		 // Tab_2
		 spec = tabHost.newTabSpec("2");
		 spec.setIndicator(createTabView(tabHost.getContext(), "Refractometer/Keratometer"));
		 spec.setContent(new Intent(Ctx, DataOphthalmologyRefractometerKeratometer.class));
		 tabHost.addTab(spec);
	          	
		 // Selecting the second tab and then the first makes the TabHost start both tab activities
		 // now, instead of starting the second only when the user first opens it.
		 tabHost.setCurrentTab(1);
		 tabHost.setCurrentTab(0);
     }catch(Exception e){}
		
		return view;}
	
	
	/**
	 * Handles the picker result for request code 1. An extra "t" of 1 means a date and time came
	 * back, 2 asks for the picker again, and other values are ignored. Any exception, such as a
	 * null data Intent, is swallowed.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            if (requestCode == 1) {
		              if(data.getExtras().getInt("t")==1){
            	            // Both calendars keep the current time of day from getInstance; only
            	            // year, month and day are replaced.
            	            Calendar c1 = Calendar.getInstance(); 
            	            c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
            	            Calendar c =Calendar.getInstance();
            	            // Calendar months count from 0, so the stored birth month is reduced
            	            // by one.
            	            c.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
            	            // Calendar.compareTo returns 1 only when the birth calendar is later
            	            // than the chosen one. A chosen moment at or after the birth calendar
            	            // is accepted, and an earlier one is rejected.
            	            if(c.compareTo(c1)!=1){
            	            	c=c1;
            	             	// The picked hour and minute are applied, and the Add_* fields and
            	             	// label are recomputed from the result the same way the Add button
            	             	// does it.
            	             	c.set(Calendar.HOUR_OF_DAY, data.getExtras().getInt("Hours"));
            		            c.set(Calendar.MINUTE, data.getExtras().getInt("Minutes"));
            		            Add_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
            		            Add_MM = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
            		            Add_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
            		            Add_HH = Integer.parseInt(new SimpleDateFormat("HH").format(c.getTime()));
            		            Add_mm = Integer.parseInt(new SimpleDateFormat("mm").format(c.getTime()));
            		            textView_Date.setText(new SimpleDateFormat("  dd MMM yyyy hh:mm a  ").format(c.getTime()));
            	            }
            	            else{
            					// On a rejected date, OK reopens the picker with the last accepted
            					// Add_* values. This repeats until a date passes the check or the
            					// picker returns another code.
            					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity,AlertDialog.THEME_HOLO_LIGHT);
    		              		alertDialogBuilder.setTitle(getString(R.string.app_name));
    		              		alertDialogBuilder.setIcon(R.drawable.icon_teriac);
    		              		alertDialogBuilder.setMessage("Date invalid.");
    		              		alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
    		  					public void onClick(DialogInterface dialog,int id) {
    		  						dialog.cancel();
        		                    Intent intent = new Intent(Activity, Popup_DateAndTime.class);
        							intent.putExtra("yyy", Add_yyy);
        							intent.putExtra("MM", Add_MM);
        			            	intent.putExtra("dd", Add_dd);
        			          		intent.putExtra("Hours", Add_HH);
        			          		intent.putExtra("Minutes", Add_mm);
        			          		startActivityForResult(intent, 1);}});
    		              		AlertDialog alertDialog = alertDialogBuilder.create();
    		              		alertDialog.show();
    		              		TextView messageView = (TextView)alertDialog.findViewById(android.R.id.message);
    		        	        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
            		            }}
            	            else if (data.getExtras().getInt("t")==2){
            		                    // Code 2 reopens the picker with the unchanged Add_*
            		                    // values.
            		                    Intent intent = new Intent(Activity, Popup_DateAndTime.class);
            							intent.putExtra("yyy", Add_yyy);
            							intent.putExtra("MM", Add_MM);
            			            	intent.putExtra("dd", Add_dd);
            			          		intent.putExtra("Hours", Add_HH);
            			          		intent.putExtra("Minutes", Add_mm);
            			          		startActivityForResult(intent, 1);}
            		        }
        	        } catch(Exception e){}} 
	
	
	/**
	 * Sets IsEditable, IsDoc and IsOpt, and hides the editing controls where editing is not
	 * allowed. Outside a visit every right is false. In a visit, an admin gets both rights and the
	 * controls are left as they are. With no optometrist users, both rights follow IsEditable.
	 * Under the only-visit-doctor rule, IsOpt follows whether the user is an optometrist, and
	 * IsDoc is true only for user type 1 whose ID equals the selected visit's doctor ID. Otherwise
	 * both are true.
	 */
	@SuppressWarnings("deprecation")
	public static void SetOptomitristDoctorPermissions(){
	      if(!IsVisit){
	     	  IsEditable = false;
	     	  IsDoc = false;
	     	  IsOpt = false;
	    	  imageButton_Add.setVisibility(View.INVISIBLE);
	    	  imageButton_Delete.setVisibility(View.INVISIBLE);
	    	  imageButton_ReadingType.setVisibility(View.INVISIBLE);
	    	  editText_ReadingType.setEnabled(false);
	    	  relativeLayout_btn_Save_and_btn_Cancel.setVisibility(8);}
	      else{
		    	  IsEditable = ViewDataPatientVisits.IsEditable;	
		    	  if(Teriac.Get_IsAdmin(Activity)){
	    			  IsDoc = true;
	    			  IsOpt = true;}
	    		  else{
		    		  if (Teriac.Get_CountUserIsOptometrist(Activity) == 0){
		    			  IsOpt = IsEditable;
			  			  IsDoc = IsEditable;}
		    		  else if (Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity)){
		    			  IsOpt = Teriac.Get_IsOptometrist(Activity);
		    			  IsDoc = false;
			    		  if(Teriac.Get_UserType(Activity) == 1){
			    			  // The selected visit's doctor is looked up by the list index stored
			    			  // in Teriac.View_data_ListViewVisits_IdItemOnClick.
			    			  if(ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))
			    				  IsDoc = true;}}
		    		  else{
		    			  IsDoc = true;
		    			  IsOpt = true;}
		    		  
			    	  // The controls stay usable only when the visit is editable and at least one
			    	  // right is true; for example, an editable visit with IsDoc false and IsOpt
			    	  // true keeps them.
			    	  if(!((IsDoc | IsOpt) & IsEditable) ){
			    		  imageButton_Add.setVisibility(View.INVISIBLE);
			    		  imageButton_Delete.setVisibility(View.INVISIBLE);
			    		  imageButton_ReadingType.setVisibility(View.INVISIBLE);
			    	      editText_ReadingType.setEnabled(false);
			    	      relativeLayout_btn_Save_and_btn_Cancel.setVisibility(8);}}}}
	  
	 /**
	  * Builds a tab indicator by inflating tabs_bg and setting its tabsText label.
	  */
	 private static View createTabView(final Context context, final String text) {
	        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
	        TextView tv = (TextView) view.findViewById(R.id.tabsText);
	        tv.setText(text);
	        return view;}
	 
	 /**
	  * Leaves add mode and reloads from the server. Zeroed Add_* fields let the spinner listeners
	  * run again, the ID is cleared, and Get_Data_Date refills the date spinner. It is called
	  * after the reading types load, on Cancel, after a delete and after a save.
	  */
	 private void RefreshData(){
		 	Add_yyy = 0;
			Add_MM = 0;
			Add_dd = 0;
			Add_HH = 0;
			Add_mm = 0;
			if(IsEditable & (IsDoc | IsOpt)){
				imageButton_Add.setVisibility(View.VISIBLE);
				imageButton_Delete.setVisibility(View.VISIBLE);}
			// The no-readings message and the add-mode date label are hidden until Get_Data_Date
			// decides what to show.
			textView_NoReadings.setVisibility(8);
			textView_Date.setVisibility(8);
			OphthalmologyReadingID = "";
	 		if (Teriac.haveNetworkConnection(Activity))
     		 	new Get_Data_Date().execute(Teriac.IP_address+"/ViewDateOphthalmology/" + Token+","+View_data.id_name);
	 		else 
	        			 Teriac.AlertDialog(Activity, "No Internet connection");}

	 ////////////   Get Date  ////////////
	 class Get_Data_Date extends AsyncTask<String, String, String> {
		 /**
		  * emp holds the parsed response and stays null if the request or the parse fails; ee is
		  * its result array.
		  */
		 private JSONArray ee;
		 private JSONObject emp;
		 @Override
		 protected void onPreExecute() {
			 // Shows the shared progress dialog only when it is not already open, so chained tasks
			 // reuse one dialog.
			 if(!View_data.pDialog.isShowing())
		    	View_data.pDialog.show();}
		 @Override
		 protected String doInBackground(String... f_url) { 
			// Reads the whole body line by line into one string and parses it as a JSON object; a
			// zero Content-Length skips parsing. Any failure is swallowed and leaves emp null, and
			// the method returns null in every case.
			try {
			 DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
			 HttpGet httpget = new HttpGet(f_url[0]);
	         HttpResponse response = httpsclient.execute(httpget);
	         HttpEntity entity = response.getEntity();
			  if (entity.getContentLength() != 0) {
		          InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		          StringBuilder sb= new StringBuilder(); 
		          BufferedReader br = new BufferedReader(is);
		          String read = br.readLine(); 
		           while(read != null) {sb.append(read);read =br.readLine();} 
		          emp = new JSONObject(sb.toString());
			      }
			}catch (Exception e) 
			  {
			  }
			  	         return null;
		 }
		 
		@Override
		 protected void onPostExecute(String file_url) {
			try {
				 // Any exception in this method, including one caused by a null emp, dismisses the
				 // dialog and calls Teriac.logout.
				 ee = emp.getJSONArray("ViewDateOphthalmologyResult");	

			     int i = 0;
				 String DateAdd = null;

				if((ee.length()>0)){
					spinner_list_ReadingDate.setVisibility(View.VISIBLE);
					list_ReadingDate.clear();
					for(int y=0; y<ee.length();y++){	
						String Date = ee.getJSONObject(y).getString("FormatDate");
						// An entry is added at index 0, and for each later entry whose trimmed
						// text differs from the first entry's, because DateAdd is set only at
						// index 0. For entries A, A, B the list becomes A, B.
						if(y>0){if(!DateAdd.trim().equals(Date.trim())){list_ReadingDate.add(Date);i++;}}	
						else{	DateAdd = Date;list_ReadingDate.add(Date);i++;}}		
					i = 0;
					  for(int y=0; y<ee.length();y++){	
							String Date = ee.getJSONObject(y).getString("FormatDate");
							if(y>0){if(!DateAdd.trim().equals(Date.trim())){i++;}}	
							else{DateAdd = Date;i++;}}

					  // the progress dialog stays open while the times of the selected date are loaded
					  dataAdapterDate = new DropDownListAdapter(Ctx, list_ReadingDate);
				      // The new adapter makes the spinner report a selection, and that listener
				      // starts Get_Data_Time.
				      spinner_list_ReadingDate.setAdapter(dataAdapterDate);}
                else {
                	// With no readings, both tab layouts are made invisible (4 is View.INVISIBLE),
                	// the no-readings text is shown, and Delete, the reading type and Save/Cancel
                	// are hidden or disabled. Add keeps the visibility RefreshData gave it.
                	DataOphthalmologyReadings.LinearLayout.setVisibility(4);
      				DataOphthalmologyRefractometerKeratometer.LinearLayout.setVisibility(4);	
      				textView_NoReadings.setVisibility(View.VISIBLE);
      				imageButton_Delete.setVisibility(4);
      				editText_ReadingType.setEnabled(false);
      				spinner_list_ReadingDate.setVisibility(8);
      				spinner_list_ReadingTime.setVisibility(8);
      				relativeLayout_btn_Save_and_btn_Cancel.setVisibility(8);
                
      				// Dismissed here because no time request follows an empty date list.
      				try{ View_data.pDialog.dismiss();} 
      				catch (Exception ignoredExceptione){}}
		    
		     }catch (Exception e){
			    	try{ View_data.pDialog.dismiss();} 
			    	 catch (Exception ignoredException){}
			    	Teriac.logout(Activity);}}}
	
	 ////////////   Get Time  ////////////
	 class Get_Data_Time extends AsyncTask<String, String, String> {
		 private JSONArray ee;
		 private JSONObject emp;
		 @Override
		 protected void onPreExecute() {
			 if(!View_data.pDialog.isShowing())
		    	View_data.pDialog.show();}
		 @Override
		 protected String doInBackground(String... f_url) { 
			// Same download and parse as in Get_Data_Date; failures leave emp null.
			try {
			 DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
			 HttpGet httpget = new HttpGet(f_url[0]);
	         HttpResponse response = httpsclient.execute(httpget);
	         HttpEntity entity = response.getEntity();
			  if (entity.getContentLength() != 0) {
		          InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
		          StringBuilder sb= new StringBuilder(); 
		          BufferedReader br = new BufferedReader(is);
		          String read = br.readLine(); 
		           while(read != null) {sb.append(read);read =br.readLine();} 
		          emp = new JSONObject(sb.toString());
			      }
			}catch (Exception e) 
			  {
			  }
			  	         return null;
		 }
		 
		@Override
		 protected void onPostExecute(String file_url) {
		try{
			// Both passes use the same filter as the date list, comparing against the first
			// entry's TimeHH. As a result, list_ReadingTime (Timehh, for display) and Time
			// (TimeHH, for the request) line up index by index. The first pass also counts i to
			// size Time.
			ee = emp.getJSONArray("ViewTimeOphthalmologyResult");	
			String TimeAdd = null;
			int i = 0;

			// With an empty result the list is emptied and the spinner gets an empty adapter,
			// while Time keeps its previous contents.
			list_ReadingTime.clear();
			if((ee.length()>0)){
			spinner_list_ReadingTime.setVisibility(View.VISIBLE);
			for(int y=0; y<ee.length();y++){	
				JSONObject e = ee.getJSONObject(y);
				String timeHH = e.getString("TimeHH");
				String timehh = e.getString("Timehh");
				if(y>0){if(!TimeAdd.trim().equals(timeHH.trim())){list_ReadingTime.add(timehh);i++;}}	
				else{	TimeAdd = timeHH;list_ReadingTime.add(timehh);i++;}}		
			
			Time = new String[i];
			i = 0;
			for(int y=0; y<ee.length();y++){	
				JSONObject e = ee.getJSONObject(y);
				String timeHH = e.getString("TimeHH");
				String timehh = e.getString("Timehh");
				if(y>0){if(!TimeAdd.trim().equals(timeHH.trim())){Time[i] = timeHH;i++;}}	
				else{	TimeAdd = timeHH;Time[i] = timeHH;i++;}}}

			dataAdapterTime = new DropDownListAdapter(Ctx, list_ReadingTime);
			spinner_list_ReadingTime.setAdapter(dataAdapterTime);}
		    
		 catch (Exception e){
		    	try{ View_data.pDialog.dismiss();} 
		    	 catch (Exception ignoredException){}
		    	Teriac.logout(Activity);
		    	return;}
		 // Reached only on success; the catch above returns after logging out.
		 try{ View_data.pDialog.dismiss();} 
		 catch (Exception ignoredExceptione){}}}

	 ////////////   Get   ////////////
	 class Get_OphthalmologyReadingType extends AsyncTask<String, String, String> {
		 private JSONArray ee;
		 private JSONObject emp;
		 @Override
		 protected void onPreExecute() {
			 if(!View_data.pDialog.isShowing())
		    	View_data.pDialog.show();}
		 @Override
		 protected String doInBackground(String... f_url) { 
		// Same download and parse as in Get_Data_Date; failures leave emp null.
		try {
		 DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
		 HttpGet httpget = new HttpGet(f_url[0]);
         HttpResponse response = httpsclient.execute(httpget);
         HttpEntity entity = response.getEntity();
		  if (entity.getContentLength() != 0) {
	          InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
	          StringBuilder sb= new StringBuilder(); 
	          BufferedReader br = new BufferedReader(is);
	          String read = br.readLine(); 
	           while(read != null) {sb.append(read);read =br.readLine();} 
	          emp = new JSONObject(sb.toString());
		     }
		}catch (Exception e) 
		  {
		  }
		  	         return null;
		 }
		 
		@Override
		 protected void onPostExecute(String file_url) {
	          try{
				// Entry 0 of the list is blank, followed by each element of the result array as a
				// string.
				ee = emp.getJSONArray("ViewDataOphthalmologyReadingTypeResult");	
	            list_ReadingType = new ArrayList<String>();
		        list_ReadingType.add("");
	            if((ee.length()>0)){
	      	       for(int y=0; y<ee.length();y++)
	    	             list_ReadingType.add(ee.getString(y));}
			    
	            listView_ReadingType.setAdapter(
	            		new DropDownListAdapterHospitalsQuickAddVisit(Activity,list_ReadingType));
	    	    
	    	    // Finishing the reading types starts the data chain. The progress dialog is left
	    	    // open for Get_Data_Date to reuse.
	    	    RefreshData();
				
			}catch (Exception e){
		    	try{ View_data.pDialog.dismiss();} 
		    	 catch (Exception ignoredException){}
		    	Teriac.logout(Activity);}	
	          }}
	
	 ////////////   Delete OphthalmologyReadings  ////////////
   	class DeleteOphthalmologyReadings extends AsyncTask<String, String, String> {
   		private JSONObject emp;
   		@Override
   		protected void onPreExecute() {
   			 if(!View_data.pDialog.isShowing())
 		    	View_data.pDialog.show();}
   		 @Override
       protected String doInBackground(String... f_url) {
           try {
       	 	DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
			HttpPost httpost = new HttpPost(f_url[0]);
			// The body is {"item": {"ItemID": ID, "AddAuditTrail_item": Teriac.AddAuditTrail}},
			// sent with JSON Accept and Content-type headers; the token travels in the URL.
			JSONStringer DeleteItem = new JSONStringer().object().key("item").object().key("ItemID").value(OphthalmologyReadingID).key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();
			StringEntity se = new StringEntity( DeleteItem.toString()); 
			httpost.setEntity(se); 
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
  			HttpResponse response = httpsclient.execute(httpost); 
  			HttpEntity entity = response.getEntity();   
  			if (entity.getContentLength() != 0) {
  			        InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
  			        StringBuilder sb= new StringBuilder(); 
  			        BufferedReader br = new BufferedReader(is);
  			        String read = br.readLine(); 
  			        while(read != null) {
  			        sb.append(read); 
  			        read =br.readLine();
  			        } 
  			      emp = new JSONObject(sb.toString());
  			        }
  				  } catch (Exception e){
  			 
  			 }

   			return null;
       }
   		 
        @Override
        protected void onPostExecute(String file_url) {
         	  try {
         		  // The result string picks the outcome. Delete_Done reloads, Delete_Error reports
         		  // the reading as already deleted, and Token_Error logs out. Any other value only
         		  // closes the dialog.
         		  String ee = emp.getString("DeleteOphthalmologyReadingsResult");
         		  try{ View_data.pDialog.dismiss();} 
         		  catch (Exception ignoredException){}
   			      if ( ee.equals("Delete_Done")){
   			    	  RefreshData();}
   			      else if (ee.equals("Delete_Error")){
					  Teriac.AlertDialog(Activity, "Already Deleted");}
   			      else if ( ee.equals("Token_Error")){
   			    	  Teriac.logout(Activity);} 
          	 	
  			}catch (Exception e){
          		try{ View_data.pDialog.dismiss();} 
          		catch (Exception ignoredException){}
   	    		Teriac.logout(Activity);}}}
       
       ////////////   Add && Edit  ////////////
    	  class AddEditOphthalmology extends AsyncTask<String, String, String> {
 	    	  private JSONObject emp;
 	    	  private JSONArray ee;
    	  	    @Override
    	        protected void onPreExecute() {
   			         if( ! View_data.pDialog.isShowing())
  		    		    View_data.pDialog.show();}
   			   @Override
   			   protected String doInBackground(String... f_url) {	 
          	try {
          		DefaultHttpClient httpclient = new ToolsHttps().httpsClient(); 
  		        HttpPost httpost = new HttpPost(f_url[0]);    					       	
  		     	// The body is one "item" object holding the reading ID ("" for a new reading), the
  		     	// patient ID, an empty PatientVisitID, the Add_* parts and every field of both
  		     	// tabs, trimmed. Free-text fields go through URLEncoder.encode, so a space arrives
  		     	// as "+"; fields such as acuity, IOP, sphere and the keratometer values are sent
  		     	// as typed.
  		     	JSONStringer AddEditOphthalmology_item=new JSONStringer().object().key("item").object()
   			  .key("OphthalmologyReadingID").value(OphthalmologyReadingID)
   			  .key("PatientID").value(View_data.id_name)
   			  .key("PatientVisitID").value("")
   			  .key("yyy").value(Add_yyy)
   			  .key("MM").value(Add_MM)
   			  .key("dd").value(Add_dd)
   			  .key("HH").value(Add_HH)
   			  .key("mm").value(Add_mm)
   			  //////
   			  .key("ReadingType").value(URLEncoder.encode(editText_ReadingType.getText().toString().trim()))
   			  .key("REVisualAcuityNumerator").value(DataOphthalmologyReadings.REVisualAcuityNumerator.getText().toString().trim())
   			  .key("REVisualAcuityDenominator").value(DataOphthalmologyReadings.REVisualAcuityDenominator.getText().toString().trim())
   			  .key("LEVisualAcuityNumerator").value(DataOphthalmologyReadings.LEVisualAcuityNumerator.getText().toString().trim())
   			  .key("LEVisualAcuityDenominator").value(DataOphthalmologyReadings.LEVisualAcuityDenominator.getText().toString().trim())
   			  .key("REEOM").value(URLEncoder.encode(DataOphthalmologyReadings.REEOM.getText().toString().trim()))
   			  .key("LEEOM").value(URLEncoder.encode(DataOphthalmologyReadings.LEEOM.getText().toString().trim()))
   			  .key("REIOP").value(DataOphthalmologyReadings.REIOP.getText().toString().trim())
   			  .key("LEIOP").value(DataOphthalmologyReadings.LEIOP.getText().toString().trim())
   			  .key("REyelid").value(URLEncoder.encode(DataOphthalmologyReadings.REyelid.getText().toString().trim()))
   			  .key("LEyelid").value(URLEncoder.encode(DataOphthalmologyReadings.LEyelid.getText().toString().trim()))
   			  .key("REConjunctiva").value(URLEncoder.encode(DataOphthalmologyReadings.REConjunctiva.getText().toString().trim()))
   			  .key("LEConjunctiva").value(URLEncoder.encode(DataOphthalmologyReadings.LEConjunctiva.getText().toString().trim()))
   			  .key("RECornea").value(URLEncoder.encode(DataOphthalmologyReadings.RECornea.getText().toString().trim()))
   			  .key("LECornea").value(URLEncoder.encode(DataOphthalmologyReadings.LECornea.getText().toString().trim()))
   			  .key("REAC").value(URLEncoder.encode(DataOphthalmologyReadings.REAC.getText().toString().trim()))
   			  .key("LEAC").value(URLEncoder.encode(DataOphthalmologyReadings.LEAC.getText().toString().trim()))
   			  .key("REIP").value(URLEncoder.encode(DataOphthalmologyReadings.REIP.getText().toString().trim()))
   			  .key("LEIP").value(URLEncoder.encode(DataOphthalmologyReadings.LEIP.getText().toString().trim()))
   			  .key("RELens").value(URLEncoder.encode(DataOphthalmologyReadings.RELens.getText().toString().trim()))
   			  .key("LELens").value(URLEncoder.encode(DataOphthalmologyReadings.LELens.getText().toString().trim()))
   			  .key("REVitreous").value(URLEncoder.encode(DataOphthalmologyReadings.REVitreous.getText().toString().trim()))
   			  .key("LEVitreous").value(URLEncoder.encode(DataOphthalmologyReadings.LEVitreous.getText().toString().trim()))
   			  .key("REFundus").value(URLEncoder.encode(DataOphthalmologyReadings.REFundus.getText().toString().trim()))
   			  .key("LEFundus").value(URLEncoder.encode(DataOphthalmologyReadings.LEFundus.getText().toString().trim()))
   			  .key("RUCVA").value(URLEncoder.encode(DataOphthalmologyReadings.RUCVA.getText().toString().trim()))
   			  .key("LUCVA").value(URLEncoder.encode(DataOphthalmologyReadings.LUCVA.getText().toString().trim()))
   			  .key("ROldGlasses").value(URLEncoder.encode(DataOphthalmologyReadings.ROldGlasses.getText().toString().trim()))
   			  .key("LOldGlasses").value(URLEncoder.encode(DataOphthalmologyReadings.LOldGlasses.getText().toString().trim()))
   			  .key("RBCVA").value(URLEncoder.encode(DataOphthalmologyReadings.RBCVA.getText().toString().trim()))
   			  .key("LBCVA").value(URLEncoder.encode(DataOphthalmologyReadings.LBCVA.getText().toString().trim()))
   			  .key("RPH").value(URLEncoder.encode(DataOphthalmologyReadings.RPH.getText().toString().trim()))
   			  .key("LPH").value(URLEncoder.encode(DataOphthalmologyReadings.LPH.getText().toString().trim()))
   			  .key("RAddition").value(URLEncoder.encode(DataOphthalmologyReadings.RAddition.getText().toString().trim()))
   			  .key("LAddition").value(URLEncoder.encode(DataOphthalmologyReadings.LAddition.getText().toString().trim()))
   			  .key("RAutoCyclo").value(URLEncoder.encode(DataOphthalmologyReadings.RAutoCyclo.getText().toString().trim()))
   			  .key("LAutoCyclo").value(URLEncoder.encode(DataOphthalmologyReadings.LAutoCyclo.getText().toString().trim()))
   			  .key("RCyclo").value(URLEncoder.encode(DataOphthalmologyReadings.RCyclo.getText().toString().trim()))
   			  .key("LCyclo").value(URLEncoder.encode(DataOphthalmologyReadings.LCyclo.getText().toString().trim()))
   			  .key("RAS").value(URLEncoder.encode(DataOphthalmologyReadings.RAS.getText().toString().trim()))
   			  .key("LAS").value(URLEncoder.encode(DataOphthalmologyReadings.LAS.getText().toString().trim()))
   			  .key("RPS").value(URLEncoder.encode(DataOphthalmologyReadings.RPS.getText().toString().trim()))
   			  .key("LPS").value(URLEncoder.encode(DataOphthalmologyReadings.LPS.getText().toString().trim()))
   			  .key("RPachymetry").value(URLEncoder.encode(DataOphthalmologyReadings.RPachymetry.getText().toString().trim()))
   			  .key("LPachymetry").value(URLEncoder.encode(DataOphthalmologyReadings.LPachymetry.getText().toString().trim()))
   			  .key("OptNotes").value(URLEncoder.encode(DataOphthalmologyReadings.OptNotes.getText().toString().trim()))
   			  //////
   			  .key("RRMSphere").value(DataOphthalmologyRefractometerKeratometer.RRMSphere.getText().toString().trim())
   			  .key("LRMSphere").value(DataOphthalmologyRefractometerKeratometer.LRMSphere.getText().toString().trim())
   			  .key("RRMCylinder").value(DataOphthalmologyRefractometerKeratometer.RRMCylinder.getText().toString().trim())
   			  .key("LRMCylinder").value(DataOphthalmologyRefractometerKeratometer.LRMCylinder.getText().toString().trim())
   			  .key("RRMAxis").value(DataOphthalmologyRefractometerKeratometer.RRMAxis.getText().toString().trim())
   			  .key("LRMAxis").value(DataOphthalmologyRefractometerKeratometer.LRMAxis.getText().toString().trim())
   			  .key("RRefraction").value(URLEncoder.encode(DataOphthalmologyRefractometerKeratometer.RRefraction.getText().toString().trim()))
   			  .key("LRefraction").value(URLEncoder.encode(DataOphthalmologyRefractometerKeratometer.LRefraction.getText().toString().trim()))
   			  .key("RRMK1").value(DataOphthalmologyRefractometerKeratometer.RRMK1.getText().toString().trim())
   			  .key("LRMK1").value(DataOphthalmologyRefractometerKeratometer.LRMK1.getText().toString().trim())
   			  .key("RRMK2").value(DataOphthalmologyRefractometerKeratometer.RRMK2.getText().toString().trim())
   			  .key("LRMK2").value(DataOphthalmologyRefractometerKeratometer.LRMK2.getText().toString().trim())
   			  .key("RKMCC").value(DataOphthalmologyRefractometerKeratometer.RKMCC.getText().toString().trim())
   			  .key("LKMCC").value(DataOphthalmologyRefractometerKeratometer.LKMCC.getText().toString().trim())
   			  .key("RKMCR").value(DataOphthalmologyRefractometerKeratometer.RKMCR.getText().toString().trim())
   			  .key("LKMCR").value(DataOphthalmologyRefractometerKeratometer.LKMCR.getText().toString().trim())
   			  .key("RKMCA").value(DataOphthalmologyRefractometerKeratometer.RKMCA.getText().toString().trim())
   			  .key("LKMCA").value(DataOphthalmologyRefractometerKeratometer.LKMCA.getText().toString().trim())
   			  .key("RKMAA").value(DataOphthalmologyRefractometerKeratometer.RKMAA.getText().toString().trim())
   			  .key("LKMAA").value(DataOphthalmologyRefractometerKeratometer.LKMAA.getText().toString().trim())
   			.key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();
   			  
  			  // Posted with JSON headers; the reply is read and parsed the same way as in the GET
  			  // tasks.
  			  StringEntity se = new StringEntity(AddEditOphthalmology_item.toString());
  		      httpost.setEntity(se);
  		      httpost.setHeader("Accept", "application/json");
  		      httpost.setHeader("Content-type", "application/json");
  		      HttpResponse response = httpclient.execute(httpost); 	
  		      HttpEntity entity = response.getEntity();   
  		      if (entity.getContentLength() != 0) {
  		      	      InputStreamReader is = new InputStreamReader(response.getEntity().getContent()); 
  		      	      StringBuilder sb= new StringBuilder(); 
  		      	      BufferedReader br = new BufferedReader(is);
  		      	      String read = br.readLine(); 
  		      	      while(read != null) {
  			      	      sb.append(read); 
  			      	      read =br.readLine();
  		      	      } 
  		      	      emp = new JSONObject(sb.toString());
  				}
  			} catch (Exception e){
         	 }
  				return null;
          }
           @Override
          protected void onPostExecute(String PatientVisitID) {
         	 try {
	      		 // A result of "null" logs out. A result of "" is reported as an add error or an
	      		 // edit error, depending on whether the ID is empty. Any other value counts as
	      		 // success and calls RefreshData, leaving the progress dialog open for
	      		 // Get_Data_Date.
	      		 String ee = emp.getString("AddEditOphthalmologyResult");            
			     if (ee.equals("null")){ 
	    			 Teriac.logout(Activity);}
			     else if (ee.equals("")){ 
			    	 try{ View_data.pDialog.dismiss();} 
				     catch (Exception ignoredException){}
				     if(OphthalmologyReadingID == "")
				    	 Teriac.AlertDialog(Activity, "An error occured during the Add Ophthalmology process, please contact support.");
				     else
				    	 Teriac.AlertDialog(Activity, "An error occured during the Edit Ophthalmology process, please contact support.");}
    	    	 else{ 
    	    			 RefreshData();}}
	   			 catch (Exception e){
		    	    	try{ View_data.pDialog.dismiss();} 
		    	    	catch (Exception ignoredException){}
		    	        Teriac.logout(Activity);}}}
}
