/*
 * Presents a form for adding a medication to a patient visit's plan, or for editing an existing
 * one, and saves it to a remote service. On start, onCreate wires up the widgets and fills the
 * fixed spinners. It builds a reusable search popup and starts ViewDataNameMedicines. When the
 * medicine list arrives, AddDataOnDropDownIndication either pages through the visit's assessment
 * conditions with Get_PVAssessmentCondition or uses a single empty placeholder; only after that
 * does CheckEditORAdd prefill the form in edit mode. Save sends the form as JSON through
 * AddPVPlanMedications or EditPVPlanMedications. Those tasks read the shared lists and the
 * return_drop_down_* indices, and on success they refresh DataPatientVisitsPlanMedications and
 * close the screen.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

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
 * Most selection state is stored as integer positions into parallel ArrayLists rather than read
 * back from widgets, so each index field must stay in range of the list it points into whenever a
 * save task runs.
 */
public class PopupMenuPatientVisitAddPlanMedications extends Activity {
	private TextView textView_Medication;
	private ImageButton imageButton_Medication;
	private TableRow tableRow_Indication;
	private Spinner drop_down_Indication;
	private EditText editText_Dose;
	private EditText editText_Frequency;
	private Spinner drop_down_FreqPer;
	private EditText editText_Quantity;
	private Spinner drop_down_QuantityFrom;
	/**
	 * Declared as a TextView because notes are not typed here: tapping it opens Popup_EditText and
	 * the text comes back through onActivityResult.
	 */
	private TextView editText_Notes;
	private EditText editText_PeriodDays;
	private Spinner drop_down_Route;
	private TableRow TableRow_Suggested;
	private EditText SuggestedBy;
	private TableRow TableRow_Suggestion;
	private EditText SuggestionDate;
	private Button btn_Save;
	private Button btn_Cancel;
	
	/**
	 * One progress dialog is shared by every background task; each task checks isShowing before
	 * showing it, so chained tasks reuse the dialog that is already open instead of stacking a
	 * second one.
	 */
	private ProgressDialog pDialog;
	/**
	 * Gives the anonymous listeners and inner AsyncTask classes a direct reference to this
	 * activity for dialogs, adapters and finish.
	 */
	final Activity activity = this;
	
	private ListView listView_NameMedication;
	private EditText EditText_Search;
	
	/**
	 * Parallel to PVAssessmentConditionID: the same position in both lists is one condition. Both
	 * code paths put an empty string at index 0, so spinner position 0 means no indication and
	 * maps to an empty ID.
	 */
	private ArrayList<String> AssessmentConditionName;
	private ArrayList<String> PVAssessmentConditionID;
	
	/**
	 * Full medicine names and IDs in server order, kept parallel; ViewDataNameMedicines replaces
	 * both together.
	 */
	private ArrayList<String> list_NameMedication= new ArrayList<String>();
	private ArrayList<String> list_IdMedication= new ArrayList<String>();
	/**
	 * What the search popup currently shows. These are either the same objects as the full lists
	 * (after assignment) or new filtered lists, and a tap position in the popup always indexes
	 * these.
	 */
	private ArrayList<String> list_NameMedication_View= new ArrayList<String>();
	private ArrayList<String> list_IdMedication_View= new ArrayList<String>();
	
	/**
	 * Index into list_IdMedication, the full list and not the filtered one; -1 means nothing has
	 * been picked yet, which blocks Save.
	 */
	private int return_drop_down_Medication = -1;
	
	private ArrayList<String> list_FreqPer;
	private ArrayList<String> list_QuantityFrom;
	private ArrayList<String> list_Route;
	
	/**
	 * Spinner positions default to 0, so an untouched spinner sends its first entry, e.g. "Hour"
	 * for the frequency unit.
	 */
	private int return_drop_down_FreqPer = 0;
	private int return_drop_down_QuantityFrom = 0;
	private int return_drop_down_Route = 0;
	private int return_drop_down_Indication = 0;
	
	/**
	 * Set from the launching intent in CheckEditORAdd; PositionEdit indexes the static arrays of
	 * DataPatientVisitsPlanMedications and stays -1 in add mode.
	 */
	private boolean Edit = false;
	private int PositionEdit = -1;
	
	/**
	 * Paging state for condition loading: Count_AssessmentCondition is the total read from the
	 * first page, i_AssessmentCondition is the page number requested, and
	 * id_array_AssessmentCondition counts the conditions received so far.
	 */
	private int Count_AssessmentCondition= 0;
	private int i_AssessmentCondition= 1;
	private int id_array_AssessmentCondition= 0;
	
        @Override
        protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);
            	// Window features must be requested before setContentView adds content, so this
            	// call comes before the layout is set.
            	requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);     
                Teriac.SetDialogTheme(this);
                setContentView(R.layout.popup_message_patient_visit_add_plan_medications);
                // When rotation is turned off the screen is fixed to portrait here; the async
                // tasks only lock orientation when rotation is allowed.
                if(!Teriac.screen_rotation)
            	{
            		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            	}
        		
        		        		
        		textView_Medication = (TextView) findViewById(R.id.textView_Medication);
        		imageButton_Medication = (ImageButton) findViewById(R.id.imageButton_Medication);
        		tableRow_Indication = (TableRow) findViewById(R.id.tableRow_Indication);
        		drop_down_Indication = (Spinner) findViewById(R.id.drop_down_Indication);
        		editText_Dose = (EditText) findViewById(R.id.editText_Dose);
        		editText_Frequency = (EditText) findViewById(R.id.editText_Frequency);
        		drop_down_FreqPer = (Spinner) findViewById(R.id.drop_down_FreqPer);
        		editText_Quantity = (EditText) findViewById(R.id.editText_Quantity);
        		drop_down_QuantityFrom  = (Spinner) findViewById(R.id.drop_down_QuantityFrom);
        		editText_Notes  = (TextView) findViewById(R.id.editText_Notes);
        		editText_PeriodDays  = (EditText) findViewById(R.id.editText_PeriodDays);
        		drop_down_Route  = (Spinner) findViewById(R.id.drop_down_Route);
        		
        		TableRow_Suggested  = (TableRow) findViewById(R.id.TableRow_Suggested);
        		SuggestedBy  = (EditText) findViewById(R.id.EditText_SuggestedBy);
        		
        		TableRow_Suggestion  = (TableRow) findViewById(R.id.TableRow_Suggestion);
        		SuggestionDate  = (EditText) findViewById(R.id.EditText_SuggestionDate);
        		
        
        		btn_Save = (Button) findViewById(R.id.btn_Save);       		
        		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
        		// The indication row is shown only when CheckCenterCountryJordan returns true, and
        		// AddDataOnDropDownIndication later uses this visibility to decide whether to
        		// fetch conditions at all.
        		if(!Teriac.CheckCenterCountryJordan(activity))
        		{
        			tableRow_Indication.setVisibility(View.GONE);
        		}
        		
        		// Admins always get Save; other users get it only when
        		// Get_PermissionsPatientsVisits returns exactly 7 or 8, and any other value hides
        		// the button. In edit mode CheckEditORAdd later overrides this.
        		boolean AccessApproved = false;
    			if(Teriac.Get_IsAdmin(activity))
    			{
    				AccessApproved = true;
    			}
    			else
    			{
    				if(Teriac.Get_PermissionsPatientsVisits(activity)==7L)
    				{
    					AccessApproved=true;	
    				}
    				else if(Teriac.Get_PermissionsPatientsVisits(activity)==8L)
    				{
    					AccessApproved=true;	
    				}
    			}  		       		
        		if(AccessApproved)
        			btn_Save.setVisibility(View.VISIBLE);	
        		else
        			btn_Save.setVisibility(View.GONE);			
        		
        		
        		// The fixed lists must exist before CheckEditORAdd runs, because it searches them
        		// to preselect the stored frequency unit, quantity form and route.
        		AddDataOnDropDownFreqPer();
        		AddDataOnDropDownQuantityFrom();
        		AddDataOnDropDownRoute();
        		
        		// The suggestion rows are hidden while adding; CheckEditORAdd makes them visible
        		// only when editing.
        		TableRow_Suggested.setVisibility(View.GONE);
        		TableRow_Suggestion.setVisibility(View.GONE);
        		
        		
        		textView_Medication.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {

            	    	// Resets the popup to the full list, then shows it. Putting the current
            	    	// name in the search box fires the TextWatcher, which replaces the adapter
            	    	// with a filtered list when that name is not empty.
            	    	list_NameMedication_View= list_NameMedication;
            	    	list_IdMedication_View= list_IdMedication;	    	   	  
            	    	
            	    	listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
            	    	// display the pop up window
            	    	pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            	    	EditText_Search.setText(textView_Medication.getText().toString().trim());
            	    }
        		});
        		imageButton_Medication.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {

            	    	// Same behaviour as tapping the medication text, so both the label and the
            	    	// icon open the search popup.
            	    	list_NameMedication_View= list_NameMedication;
            	    	list_IdMedication_View= list_IdMedication;	    	   	  
            	    	
            	    	listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
            	    	// display the pop up window
            	    	pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
            	    	EditText_Search.setText(textView_Medication.getText().toString().trim());
            	    }
        		});       		
        		
            	drop_down_FreqPer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
        			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        				// Only the position is kept; the save tasks turn it back into text with
        				// list_FreqPer.get.
        				return_drop_down_FreqPer= position;    
        					        				
        		    } 
        		    public void onNothingSelected(AdapterView<?> parentView) {
        		       
        		    } 
        		});
            	drop_down_QuantityFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
        			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        				return_drop_down_QuantityFrom= position;    
        					
        		    } 
        		    public void onNothingSelected(AdapterView<?> parentView) {
        		       
        		    } 
        		});
            	drop_down_Route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
        			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        				return_drop_down_Route= position;    
        				        				
        		    } 
        		    public void onNothingSelected(AdapterView<?> parentView) {
        		       
        		    } 
        		});
            	drop_down_Indication.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
        			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

        				return_drop_down_Indication= position;    
        				        				
        		    } 
        		    public void onNothingSelected(AdapterView<?> parentView) {
        		       
        		    } 
        		});  
            	
            	// Request code 1 here must match the check in onActivityResult; the current notes
            	// are passed so the editor starts from them.
            	editText_Notes.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {
            	    	
            	    	Intent intent = new Intent(activity, Popup_EditText.class);
						intent.putExtra("Text", editText_Notes.getText().toString());	
						intent.putExtra("Edit", true);     	
        				startActivityForResult(intent, 1);
                    	            	    	
            	    }
        		});
            	
            	btn_Save.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {

            	    	// Medication is the only required field. Dose, frequency, quantity and the
            	    	// other fields may be empty and are sent as empty strings.
            	    	if(return_drop_down_Medication==-1)
            	    	{
            	    		Teriac.AlertDialog(activity, "Medication is required.");
            	    	}
            	    	else if(Teriac.haveNetworkConnection(activity))
	        		{	            		         	    		
            	    		// Edit decides which endpoint gets the form; both URLs carry the
            	    		// session token as the last path segment.
            	    		if(!Edit)
            	    		{
            	    			new AddPVPlanMedications().execute(Teriac.IP_address+"/AddPVPlanMedications/"+Teriac.Get_Token(activity));
            	    		}
            	    		else
            	    		{
            	    			new EditPVPlanMedications().execute(Teriac.IP_address+"/EditPVPlanMedications/"+Teriac.Get_Token(activity));
            	    		}
	        		}
	        		else
	        		{
	        			Teriac.AlertDialog(activity, "No Internet connection");	    		
	        		}                 	    	               	    	               	    	 	    	
            	    }
        		});
            	
            	btn_Cancel.setOnClickListener(new OnClickListener() {
            	    @Override
            	    public void onClick(View v) {           	    	 	    	
            	    	PopupMenuPatientVisitAddPlanMedications.this.finish();                 	    	               	    	                
            	    }
        		});
            	
            	// The dialog cannot be cancelled by the user, so it stays up until a task's
            	// onPostExecute dismisses it.
            	pDialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
            	pDialog.setMessage("Please wait..");
            	pDialog.setIndeterminate(true);
            	pDialog.setCancelable(false);	
            	
            	// Builds the search popup once; the click listeners above then reuse the same
            	// PopupWindow and ListView every time.
            	Pwindo(); 
            	if(Teriac.haveNetworkConnection(activity))
	    		{
	    			// Parameters are joined into one path segment separated by a comma: token
	    			// first, then the center country.
	    			new ViewDataNameMedicines().execute(Teriac.IP_address+"/ViewDataNameMedicines/"+ Teriac.Get_Token(activity) + "," + Teriac.Get_CenterCountry(activity));      			 
	    		}
	        	else
	        	{
	        		Teriac.AlertDialog(activity, "No Internet connection");
	    			
	        	}

           		                                                            
        }
        
        private PopupWindow pwindo;
    	
	    private View layout;
	    /**
	     * The fourth PopupWindow argument is true, making the popup focusable so the search box
	     * inside it can take keyboard input.
	     */
	    public void Pwindo()
	    {
		        //--------------------Find Name-----------------------------
		        LayoutInflater inflater = (LayoutInflater) activity
		                .getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		        layout = inflater.inflate(R.layout.popup_message_find_name,
		                (ViewGroup) null);
		        pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		        		        		        
		        listView_NameMedication = (ListView) layout.findViewById(R.id.list_view);       		        
		        
		        listView_NameMedication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	
		            	// Turns a tap in the possibly filtered list into an index in the full list
		            	// by looking up the ID. With full IDs [a, b, c] and a filtered view of
		            	// [c], tapping position 0 gives indexOf(c) = 2. If IDs repeat, the first
		            	// match wins.
		            	return_drop_down_Medication = list_IdMedication.indexOf(list_IdMedication_View.get(position));
		                textView_Medication.setText(list_NameMedication_View.get(position));		               
		                pwindo.dismiss();
		                
		            }
		        });

		        EditText_Search =(EditText) layout.findViewById(R.id.EditText_Search);
		        EditText_Search.addTextChangedListener(new TextWatcher() { 
		        	
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {	
						try
					    {	 
							// An empty or blank query does nothing, so the popup keeps its last
							// list; only the clear button puts the full list back.
							if(!EditText_Search.getText().toString().trim().equals(""))
							{	
								list_NameMedication_View= new ArrayList<String>();
		    	        		list_IdMedication_View= new ArrayList<String>();
		    	        		String temp;
		    	        		
								for (int i = 0; i < list_NameMedication.size(); i++) 
		    	        		{				   
		    	        			temp = list_NameMedication.get(i).trim();
		    	        					    	 
		    	        			// Case-insensitive prefix match: indexOf == 0 means the name
		    	        			// starts with the query. "amo" matches "Amoxicillin" but not
		    	        			// "Co-amoxiclav".
		    	        			if(temp.trim().toUpperCase().indexOf(EditText_Search.getText().toString().trim().toUpperCase())==0)
		    	        			{				    	 
		    		           			list_NameMedication_View.add(list_NameMedication.get(i));
		    		           			list_IdMedication_View.add(list_IdMedication.get(i));
		    		           		}
		    	        		}	    	                            			    	        		
		    	        		listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
		    	        		// In edit mode, if no medication index has been found yet, this
		    	        		// looks for the stored MedicationID among the filtered IDs and
		    	        		// records its full-list index.
		    	        		if(return_drop_down_Medication==-1 && Edit)
		    	        		{
		    	        			for(int i=0;i<list_IdMedication_View.size();i++)
			    	        		{
		    	        				temp = list_IdMedication_View.get(i);
			    	        			if(temp.equals(DataPatientVisitsPlanMedications.MedicationID[PositionEdit]))
		    	        				{
			    	        				return_drop_down_Medication = list_IdMedication.indexOf(temp);
			    	        				break;
			    	        			}
			    	        		}
		    	        		}
							}
					    } 
					    catch(Exception e) 
					    {	              	    	    
					    }
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {}			               
		        }); 
		        
		        ImageButton btn_clear_search_text=(ImageButton) layout.findViewById(R.id.btn_clear_search_text);
		        btn_clear_search_text.setOnClickListener(new OnClickListener() {
		    	    @Override
		    	    public void onClick(View v) {
		    	    	// The full lists are restored before the text is cleared. Clearing fires
		    	    	// the TextWatcher, but its empty-query check skips filtering, so the full
		    	    	// list stays shown.
		    	    	list_NameMedication_View= list_NameMedication;
            	    	list_IdMedication_View= list_IdMedication;	    	   	  
            	    	
            	    	listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
            	    	EditText_Search.setText("");
	    	                             	    	
		    	    }
	        	});  
		        
		        // This local variable refers to the popup's own cancel button, which only
		        // dismisses the popup. It hides the activity's btn_Cancel field inside this
		        // method.
		        Button btn_Cancel=(Button) layout.findViewById(R.id.btn_Cancel);
		        btn_Cancel.setOnClickListener(new OnClickListener() {
		    	    @Override
		    	    public void onClick(View v) {

		                pwindo.dismiss();              	    	                             	    	               	    	                
		    	    }
	        	});  
		        //--------------------End Find Name---------------------------
	    }
	    
    /**
     * Runs only after the condition lists have been set, from AddDataOnDropDownIndication or
     * Get_PVAssessmentCondition, because it searches PVAssessmentConditionID. The launching intent
     * must carry extras; a missing "Edit" key reads as false and leaves the screen in add mode.
     */
    public void CheckEditORAdd()
        {
        	Bundle bundleRecieved = getIntent().getExtras();
        	Edit = bundleRecieved.getBoolean("Edit");
    	
        	if(Edit)
        	{
        		PositionEdit = bundleRecieved.getInt("Position");
        		
        		TableRow_Suggested.setVisibility(View.VISIBLE);
        		TableRow_Suggestion.setVisibility(View.VISIBLE);
        		
        		// Each text field is filled from the static arrays at the row index passed in
        		// "Position".
        		textView_Medication.setText(DataPatientVisitsPlanMedications.Medication[PositionEdit]);
        		editText_Dose.setText(DataPatientVisitsPlanMedications.Dose[PositionEdit]);
        		editText_Frequency.setText(DataPatientVisitsPlanMedications.Frequency[PositionEdit]);
        		editText_Quantity.setText(DataPatientVisitsPlanMedications.Quantity[PositionEdit]);
        		editText_Notes.setText(DataPatientVisitsPlanMedications.Notes[PositionEdit]);
        		editText_PeriodDays.setText(DataPatientVisitsPlanMedications.Period[PositionEdit]);
        		SuggestedBy.setText(DataPatientVisitsPlanMedications.SuggestedBy[PositionEdit]);
        		SuggestionDate.setText(DataPatientVisitsPlanMedications.SuggestionDate[PositionEdit]);
        		
        		
        		// The view lists are set to the full lists, so the loop index i below is also a
        		// valid index into list_IdMedication. If the stored ID is not found, the index
        		// stays -1 and Save reports that medication is required.
        		list_NameMedication_View= list_NameMedication;
            	list_IdMedication_View= list_IdMedication;
            	
            	for(int i=0;i<list_IdMedication_View.size();i++)
        		{
    				if(list_IdMedication_View.get(i).equals(DataPatientVisitsPlanMedications.MedicationID[PositionEdit]))
    				{
    					return_drop_down_Medication= i;
    					break;
    				}
    				    				   				   				
        		}            	
            	
        		// Preselection matches the stored text exactly against the fixed strings. If
        		// nothing matches, the spinner and its index stay at position 0.
        		for(int i=0;i<list_FreqPer.size();i++)
        		{
    				String temp = list_FreqPer.get(i);
    				if(temp.equals(DataPatientVisitsPlanMedications.Frequency_Per[PositionEdit]))
    				{
    					drop_down_FreqPer.setSelection(i);
    					return_drop_down_FreqPer= i;
    					break;
    				}
    				    		
    				    				   				   				
        		} 
        		
        		for(int i=0;i<list_QuantityFrom.size();i++)
        		{
    				String temp = list_QuantityFrom.get(i);
    				if(temp.equals(DataPatientVisitsPlanMedications.Quantity_Form[PositionEdit]))
    				{
    					drop_down_QuantityFrom.setSelection(i);
    					return_drop_down_QuantityFrom= i;
    					break;
    				}
    				    		
    				    				   				   				
        		} 
        		
        		for(int i=0;i<list_Route.size();i++)
        		{
    				String temp = list_Route.get(i);
    				if(temp.equals(DataPatientVisitsPlanMedications.Route[PositionEdit]))
    				{
    					drop_down_Route.setSelection(i);
    					return_drop_down_Route= i;
    					break;
    				}    				    				   				   				
        		} 
        		
        		// Index 0 is the empty placeholder, so a record with no condition, or an ID not in
        		// the loaded list, leaves the indication at position 0.
        		for(int i=0;i<PVAssessmentConditionID.size();i++)
        		{
    				String temp = PVAssessmentConditionID.get(i);
    				
    				if(temp.equals(DataPatientVisitsPlanMedications.PVAssessmentConditionID[PositionEdit]))
    				{
    					drop_down_Indication.setSelection(i);
    					return_drop_down_Indication= i;
    					break;
    				}    				    				   				   				
        		} 
        	
        		
        		// In edit mode Save visibility depends only on ViewDataPatientVisits.IsEditable,
        		// replacing the permission check made in onCreate. INVISIBLE keeps the button's
        		// space in the layout.
        		if(ViewDataPatientVisits.IsEditable) 
        			btn_Save.setVisibility(View.VISIBLE);
        		else
        			btn_Save.setVisibility(View.INVISIBLE);
        	}
        }
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
    	// Matches the request code used when opening Popup_EditText. If no Intent comes back, the
    	// getStringExtra call throws and the catch leaves the notes as they were.
    	if (requestCode == 1) 
        { 
    		try
    		{	    	        	
        		String Notes = data.getStringExtra("Text");    			
    			editText_Notes.setText(Notes);    			
    			    	        											
    		}
    		catch (Exception e) 
    		{
    		}
        } 
           	
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // For the back key, an open search popup is dismissed first; either way the event goes no
        // further. Other keys are passed to the base class handler.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if (pwindo.isShowing()) {
                pwindo.dismiss();
                return false;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    private void AddDataOnDropDownFreqPer() 
	{
      
		// The order and exact wording of these strings matter: the save tasks send
		// list_FreqPer.get(index), and CheckEditORAdd matches stored values against this text, so
		// renaming an entry stops older records from preselecting.
		list_FreqPer = new ArrayList<String>();
		list_FreqPer.add("Hour");
		list_FreqPer.add("Day");
                list_FreqPer.add("Every other day");
		list_FreqPer.add("Week");
		list_FreqPer.add("Month");
                list_FreqPer.add("Year");	
	    drop_down_FreqPer.setAdapter(new DropDownListAdapter(activity, list_FreqPer));
	}
    
    private void AddDataOnDropDownQuantityFrom() 
	{
    
		// The same rules hold here: the chosen entry's text is sent as QuantityForm, and records
		// are matched back by exact text.
		list_QuantityFrom = new ArrayList<String>();
		list_QuantityFrom.add("Pills/Tablets");
		list_QuantityFrom.add("Capsules");
                list_QuantityFrom.add("Injection");
		list_QuantityFrom.add("Liquids/Syrups");
		list_QuantityFrom.add("Lozenges");
                list_QuantityFrom.add("Inhalants");
		list_QuantityFrom.add("Creams, Ointments");
		list_QuantityFrom.add("Suppositories");
                list_QuantityFrom.add("Aerosol");
		list_QuantityFrom.add("Pessary");
		list_QuantityFrom.add("Gel");
		list_QuantityFrom.add("Drops");
		

	    drop_down_QuantityFrom.setAdapter(new DropDownListAdapter(activity, list_QuantityFrom));
	}
    
    private void AddDataOnDropDownRoute() 
	{
      
		// The whole display string is what gets saved, e.g. picking "IV (Intravenous)" sends that
		// full text as Route, and editing finds the entry by the same text.
		list_Route = new ArrayList<String>();
		
                list_Route.add("BIN (Block infiltration)"); 
                list_Route.add("BUC (Buccal)"); 
                list_Route.add("CAU (Caudal block)"); 
                list_Route.add("CGY (Cystourethrography)"); 
                list_Route.add("DEN (Dental)"); 
                list_Route.add("DBR (Disinfectant barn)"); 
                list_Route.add("DCL (Disinfectant contact lens)"); 
                list_Route.add("DDC (Disinfectant domestic)"); 
                list_Route.add("DFP (Disinfectant food premises)"); 
                list_Route.add("DHO (Disinfectant hospital area)"); 
                list_Route.add("DII (Disinfectant institutional industrial)"); 
                list_Route.add("DMI (Disinfectant medical instruments)"); 
                list_Route.add("EPD (Epidural)"); 
                list_Route.add("ECP (Extracorporeal)"); 
                list_Route.add("EXT (Extradural infusion)"); 
                list_Route.add("EXVI (Ex vivo)"); 
                list_Route.add("INH (Inhalation)"); 
                list_Route.add("ISL (Instillation)"); 
                list_Route.add("IND (Intervertebral)"); 
                list_Route.add("IAM (Intra amniotic)"); 
                list_Route.add("IAR (Intra arterial)"); 
                list_Route.add("IA (Intra articular)"); 
                list_Route.add("IBR (Intra bronchial)"); 
                list_Route.add("IBU (Intrabursal)"); 
                list_Route.add("ICD (Intracardiac)"); 
                list_Route.add("ICN (Intracavernosal)"); 
                list_Route.add("ICA (Intracaudal)"); 
                list_Route.add("ICE (Intracerebral)"); 
                list_Route.add("ITC (Intracervical)"); 
                list_Route.add("ICN (Intracorneal)"); 
                list_Route.add("ICO (Intracoronary)"); 
                list_Route.add("ICR (Intracranial)"); 
                list_Route.add("ICU (Intracutaneous)"); 
                list_Route.add("ICV (Intracavity)"); 
                list_Route.add("ID (Intradermal)"); 
                list_Route.add("IDI (Intradiscal)"); 
                list_Route.add("INF (Intrafollicular)"); 
                list_Route.add("IGA (Intraganglional)"); 
                list_Route.add("ITG (Intragastric)"); 
                list_Route.add("IL (Intralesional)"); 
                list_Route.add("IM (Intramuscular)"); 
                list_Route.add("IMM (Intramammary)"); 
                list_Route.add("ITM (Intramyocardial)"); 
                list_Route.add("INMU (Intramural)"); 
                list_Route.add("ITN (Intranasal)"); 
                list_Route.add("ITNO (Intranodal)"); 
                list_Route.add("IO (Intraocular)"); 
                list_Route.add("IP (Intraperitoneal)"); 
                list_Route.add("IPL (Intrapleural)"); 
                list_Route.add("INP (Intraprostatic)"); 
                list_Route.add("IPU (Intrapulmonary)"); 
                list_Route.add("IPUT (Intraputaminal)"); 
                list_Route.add("IRU (Intraruminal)"); 
                list_Route.add("ISI (Intrasinal)"); 
                list_Route.add("ISP (Intraspinal)"); 
                list_Route.add("ISY (Intrasynovial)"); 
                list_Route.add("ITE (Intratendinous)"); 
                list_Route.add("ITS (Intratesticular)"); 
                list_Route.add("INT (Intrathecal)"); 
                list_Route.add("IT (Intrathoracic)"); 
                list_Route.add("ITR (Intratracheal)"); 
                list_Route.add("ITU (Intratumor)"); 
                list_Route.add("IU (Intrauterine)"); 
                list_Route.add("ITV (Intravesicular)"); 
                list_Route.add("IV (Intravenous)"); 
                list_Route.add("IVA (Intravesical)"); 
                list_Route.add("IVE (Intravertebral)"); 
                list_Route.add("IVL (Intravitreal)"); 
                list_Route.add("IVR (Intraventricular)"); 
                list_Route.add("IR (Irrigation)"); 
                list_Route.add("MIS (Miscellaneous)"); 
                list_Route.add("NAS (Nasal)"); 
                list_Route.add("NEB (Nebulizer)"); 
                list_Route.add("OPH (Ophthalmic)"); 
                list_Route.add("ORL (Oral)"); 
                list_Route.add("OT (Otic (auricular))"); 
                list_Route.add("PCU (Percutaneous)"); 
                list_Route.add("PRB (Peribulbar block)"); 
                list_Route.add("PRS (Periosteal)"); 
                list_Route.add("PRT (Parenteral unspecified)"); 
                list_Route.add("RB (Retrobulbar)"); 
                list_Route.add("RT (Rectal)"); 
                list_Route.add("ST (Soft tissue)"); 
                list_Route.add("SAR (Subarachnoidal)"); 
                list_Route.add("SC (Subcutaneous)"); 
                list_Route.add("SGV (Subgingival)"); 
                list_Route.add("SLG (Sublingual)"); 
                list_Route.add("TDP (Teat dip)"); 
                list_Route.add("TOP (Topical)"); 
                list_Route.add("TRD (Transdermal)"); 
                list_Route.add("TRU (Transurethral)"); 
                list_Route.add("UNS (Unassigned)"); 
                list_Route.add("URH (Urethral)"); 
                list_Route.add("UWH (Udder wash)"); 
                list_Route.add("VAG (Vaginal)"); 
		

	    drop_down_Route.setAdapter(new DropDownListAdapter(activity, list_Route));
	}
    
    private void AddDataOnDropDownIndication() 
	{
      
    	// Relies on the visibility set in onCreate: a visible indication row means conditions are
    	// fetched from the server, otherwise a placeholder is used.
    	if(tableRow_Indication.getVisibility() == View.VISIBLE)
    	{
	    	if(Teriac.haveNetworkConnection(activity))
			{
    			// Starting again at page 1 makes Get_PVAssessmentCondition treat the next response
    			// as the first page and reset its counters and lists.
    			i_AssessmentCondition= 1;
	    		new Get_PVAssessmentCondition().execute(Teriac.IP_address+ "/" + "ViewDataPatientVisitsAssessmentConditions" + "/" + Teriac.Get_Token(activity)+ "," + DataPatientVisitsPlanMedications.PatientVisitID + "," + i_AssessmentCondition);
			}
			else
			{
				try
				{
					// Dismissed inside try so that a dialog that is not showing, or a window that
					// is already gone, does not stop the alert below.
					pDialog.dismiss();
				} 
				catch (Exception e) 
				{
				}
				Teriac.AlertDialog(activity, "No Internet connection");			
			}
    	}
    	else
    	{
    		// With the row hidden, both lists hold just the empty placeholder, so index 0 sends an
    		// empty PVAssessmentConditionID; no adapter is set because the spinner is not shown.
    		AssessmentConditionName = new ArrayList<String>();
            PVAssessmentConditionID = new ArrayList<String>();
                		
            AssessmentConditionName.add("");
           	PVAssessmentConditionID.add("");

            CheckEditORAdd();
    	}
    	
	}
    
	/**
	 * Downloads the medicine catalogue for the token and center country. It is the first step of
	 * the load chain, and its success continues to AddDataOnDropDownIndication.
	 */
	class ViewDataNameMedicines extends AsyncTask<String, String, String> {
			 
			private JSONArray resultArray = null;
           
			private JSONObject responseJson = null;	 
 
            /**
             * Before starting background thread Show Progress Dialog
             * */
            @Override
            protected void onPreExecute() {
                    // When rotation is allowed, the screen is locked to its current orientation
                    // while the dialog is up.
                    if(!pDialog.isShowing())
                    {	
                    	if(Teriac.screen_rotation)
	    				{
	    					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
	    					{
	    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    					}
	    					else
	    					{
	    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
	    					}
	    				}    	
                    	pDialog.show();                   
                    }
            }
 
            protected String doInBackground(String... f_url) 
            {   

                    try 
                    {   
                		DefaultHttpClient httpsClient = new ToolsHttps().httpsClient();	    			
            			HttpGet httpGet = new HttpGet(f_url[0]);
            			// Making HTTP Request
            			HttpResponse response = httpsClient.execute(httpGet);
            			HttpEntity entity = response.getEntity();
               			// A content length of 0 skips reading; an unknown length is reported as
               			// -1, so responses of unknown size are still read.
               			if(entity.getContentLength() != 0)
            			{   	    				      				
        	    			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
        	    			StringBuilder sb = new StringBuilder();
        	    			BufferedReader br = new BufferedReader(is);  
        	    			String read = br.readLine();  
        	    			
        	    			// Lines are joined with no separator, which makes no difference to
        	    			// JSON parsing.
        	    			while(read != null) 
        	    			{
        	    			    sb.append(read);
        	    			    read = br.readLine();  
        	    			}
        	    			
        	    			// try parse the string to a JSON object
        	    			responseJson = new JSONObject(sb.toString());		    			
            			} 	
                    } 
                    catch (Exception e) 
                    {                            
                    }

                    return null;
            }
 
            /**
             * After completing background task Dismiss the progress dialog
             * **/
            protected void onPostExecute(String file_url) 
            {	
            	try
            	{
            		// A null responseJson throws here and ends up in the catch, which shows
            		// "Unable to load data". A response that parses but lacks this key also lands
            		// in the catch, and there it leads to logout.
            		resultArray = responseJson.getJSONArray("ViewDataNameMedicinesResult");
            			
		            // Both lists are replaced with new objects, so any view list that pointed at
		            // the old lists keeps the old contents until the popup is reopened or cleared.
		            list_IdMedication = new ArrayList<String>();
		            list_NameMedication = new ArrayList<String>();
		                    		
		            if(resultArray.length() > 0) 
			  	    {
			  		    for (int i = 0; i < resultArray.length(); i++) 
			  			{
			  		        JSONObject e = resultArray.getJSONObject(i);
			  		        	
			  		        // Storing  JSON item in a Variable
			  		        	list_IdMedication.add(e.getString("ID"));          
			  		        list_NameMedication.add(e.getString("Name"));
			  			}
			  	    }
		            
		            try
	            	{
	            		pDialog.dismiss();
	            	} 
	            	catch (Exception e) 
	            	{
	            	}
		            
		            // Condition loading is chained here so that list_IdMedication is ready before
		            // CheckEditORAdd looks up the edited record's medicine.
		            AddDataOnDropDownIndication();
		            
            	}
            	catch (Exception e) 
            	{
            		try
	            	{
	            		pDialog.dismiss();
	            	} 
	            	catch (Exception e1) 
	            	{
	            	}	
            		
            		if(responseJson == null)
            			Teriac.AlertDialog(activity, "Unable to load data, please try again");
            		else
            			Teriac.logout(activity);
            	}            	                                      	               		                                  
            }
    } 
    
    /**
     * Loads the visit's assessment conditions one page at a time, starting a new instance of
     * itself for each next page until the received count reaches the total from the first page.
     */
    class Get_PVAssessmentCondition extends AsyncTask<String, String, String> {
            
		private JSONArray resultArray = null;
    
        private JSONObject responseJson = null;
        @Override
        protected void onPreExecute() {
                // Only the first page shows the dialog; later pages run under the dialog that is
                // already open.
                if(i_AssessmentCondition == 1) 
                {
	                if(!pDialog.isShowing())
	                {	
	                	pDialog.show();                   
	                }
                }
        }

        /**
         * Reads the body the same way as the medicine request: a content length of 0 leaves
         * responseJson null, and any exception is swallowed, leaving it null too.
         */
        protected String doInBackground(String... f_url) 
        {               
            try 
            {               		                	            		
            	DefaultHttpClient httpsClient = new ToolsHttps().httpsClient();	    			
            	HttpGet httpGet = new HttpGet(f_url[0]);
    			// Making HTTP Request
    			HttpResponse response = httpsClient.execute(httpGet);
    			HttpEntity entity = response.getEntity();
       			if(entity.getContentLength() != 0)
    			{       
	    			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
	    			StringBuilder sb = new StringBuilder();
	    			BufferedReader br = new BufferedReader(is);  
	    			String read = br.readLine();  
	    			
	    			while(read != null) 
	    			{
	    			    sb.append(read);
	    			    read = br.readLine();  
	    			}
	    			
	    			// try parse the string to a JSON object
	    			responseJson = new JSONObject(sb.toString());		    			
    			}
            } 
            catch (Exception e) 
            {                            
            }
            return null;
    }

    
            protected void onPostExecute(String file_url) 
            {	
            	try 
            	{          	             		        	
            		// The first-page branch below resets the counters and lists, reading the total
            		// from the "Count" field of the first element, and puts the empty placeholder
            		// at index 0.
            		resultArray = responseJson.getJSONArray("ViewDataPatientVisitsAssessmentConditionsResult");
            		
            		
            		if(resultArray.length() > 0) 
            	    {
            			if(i_AssessmentCondition == 1)
            			{	
	            			id_array_AssessmentCondition = 0;
	            			Count_AssessmentCondition = 0;
	            			Count_AssessmentCondition = resultArray.getJSONObject(0).getInt("Count");
            			
	            			AssessmentConditionName = new ArrayList<String>();
	            			PVAssessmentConditionID = new ArrayList<String>();
	                		
	            			AssessmentConditionName.add("");
		            		PVAssessmentConditionID.add("");
            			}
                		// Each condition is appended to both lists at the same position, and the
                		// received counter goes up by one per element.
                		for (int i = 0; i < resultArray.length(); i++) 
                		{
                	        JSONObject e = resultArray.getJSONObject(i);
                	        
                	        AssessmentConditionName.add(e.getString("Condition"));
                    		PVAssessmentConditionID.add(e.getString("PVAssessmentConditionID"));
                    		
                    		id_array_AssessmentCondition = id_array_AssessmentCondition + 1;
                		}
                		
                		// keep requesting the next page until all conditions are loaded
                		if(id_array_AssessmentCondition != Count_AssessmentCondition)
                		{	                			
                			i_AssessmentCondition = i_AssessmentCondition + 1;
                			new Get_PVAssessmentCondition().execute(Teriac.IP_address+ "/" + "ViewDataPatientVisitsAssessmentConditions" + "/" + Teriac.Get_Token(activity)+ "," + DataPatientVisitsPlanMedications.PatientVisitID + "," + i_AssessmentCondition);
                    				
                		}
        	    		else
                		{                			
                			// The spinner adapter is set only once every page has arrived, so the
                			// spinner never shows a partial list.
                			drop_down_Indication.setAdapter(new DropDownListAdapter(activity, AssessmentConditionName));
                			try
        	            	{
        	            		pDialog.dismiss();
        	            	} 
        	            	catch (Exception e) 
        	            	{
        	            	}
                			
                			CheckEditORAdd();
        	                
                			try
        	            	{
        	            		pDialog.dismiss();
        	            	} 
        	            	catch (Exception e) 
        	            	{
        	            	}
	                	}
            	    }
            		else
            		{
            			// An empty page, whether first or later, resets both lists to the
            			// placeholder alone and then continues to CheckEditORAdd, so loading still
            			// finishes.
            			AssessmentConditionName = new ArrayList<String>();
            			PVAssessmentConditionID = new ArrayList<String>();
                		
            			AssessmentConditionName.add("");
                		PVAssessmentConditionID.add("");
            			
                		drop_down_Indication.setAdapter(new DropDownListAdapter(activity, AssessmentConditionName));
                		                		
                		CheckEditORAdd();
                		
                		try
    	            	{
    	            		pDialog.dismiss();
    	            	} 
    	            	catch (Exception e) 
    	            	{
    	            	}
            		}
            	} 
    	  		catch (Exception e) 
    	  		{
                                try
                                {
                                    pDialog.dismiss();
                                } 
                                catch (Exception e1) 
                                {
                                }
                                // The same error split as the medicine load: no parsed response
                                // gives a retry message, and a parsed but unexpected response logs
                                // the user out.
                                if(responseJson == null)
                                    Teriac.AlertDialog(activity, "Unable to load data, please try again");
                                else
                                    Teriac.logout(activity);
    			}		                     	                    	                
            }
}
    
	/**
	 * Creates a new plan medication from the current form values and posts it as JSON.
	 */
	class AddPVPlanMedications extends AsyncTask<String, String, String> {
		
		private JSONObject responseJson = null;
		private JSONArray resultArray = null;
	    
	    @Override
	    protected void onPreExecute() {
	            if(!pDialog.isShowing())
	            {	            	
	            	if(Teriac.screen_rotation)
    				{
    					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
    					{
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    					}
    					else
    					{
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
    					}
    				}    	
	        	pDialog.show();
	            }
	    }
	
	    protected String doInBackground(String... f_url) 
	    {            	  
	    	String url = f_url[0];
	        try 
	        {   
	            DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	            
	            HttpPost post = new HttpPost(url);
	            
	          
	            // The body is {"item": {...}}. Free-text and list values are URL-encoded, so
	            // "twice daily" is sent as "twice+daily". The visit ID, medicine ID, user ID and
	            // condition ID are sent as they are. Indication is always an encoded empty string.
	            JSONStringer AddPVPlanMedications_item = new JSONStringer()
	            	    .object()
	            	        .key("item")
	            	        .object()
	            	        	.key("PatientVisitID")	            	        
	            	        	.value(DataPatientVisitsPlanMedications.PatientVisitID)             	        	
	            	        	.key("MedicineID")
	            	        	.value(list_IdMedication.get(return_drop_down_Medication))
	            	        	.key("Indication")  
	            	        	.value(java.net.URLEncoder.encode(""))
	            	        	.key("Dose")
	            	        	.value(java.net.URLEncoder.encode(editText_Dose.getText().toString().trim()))
	            	        	.key("Period")
	            	        	.value(java.net.URLEncoder.encode(editText_PeriodDays.getText().toString().trim()))
	            	        	.key("Frequency")
	            	        	.value(java.net.URLEncoder.encode(editText_Frequency.getText().toString().trim()))
	            	        	.key("FrequencyUnit")
	            	        	.value(java.net.URLEncoder.encode(list_FreqPer.get(return_drop_down_FreqPer)))
	            	        	.key("QuantityNumber")
	            	        	.value(java.net.URLEncoder.encode(editText_Quantity.getText().toString().trim()))
	            	        	.key("QuantityForm")
	            	        	.value(java.net.URLEncoder.encode(list_QuantityFrom.get(return_drop_down_QuantityFrom)))
	            	        	.key("Route")
	            	        	.value(java.net.URLEncoder.encode(list_Route.get(return_drop_down_Route)))
	            	        	.key("Notes")
	            	        	.value(java.net.URLEncoder.encode(editText_Notes.getText().toString().trim()))            	        	           	        	            	        		      	
	            	        	.key("SuggestedBy")
	            	        	.value(Teriac.Get_UserId(activity))
	            	        	.key("PVAssessmentConditionID")
	            	        	.value(PVAssessmentConditionID.get(return_drop_down_Indication))
	            	        	.key("AddAuditTrail_item")
	            	        	.value(Teriac.AddAuditTrail)
	            	        .endObject().endObject();
	            
	            StringEntity se = new StringEntity(AddPVPlanMedications_item.toString());
	            post.setEntity(se);
	            // Both headers mark the request and the expected reply as JSON.
	            post.setHeader("Accept", "application/json");
	            post.setHeader("Content-type", "application/json");
	
	            // Execute HTTP Post Request
	            HttpResponse response = httpsclient.execute(post);
	            
	            HttpEntity entity = response.getEntity();
                if(entity.getContentLength() != 0)
				{            	        
	
		            // Reading data
		            InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);  
					String read = br.readLine();  
					
					while(read != null) 
					{
					    sb.append(read);
					    read = br.readLine();  
					}
					
					// try parse the string to a JSON object
					responseJson = new JSONObject(sb.toString());
					
				}	    	
	        } 
	        catch (Exception e) 
	        {                            
	        }
	        return null;
	    }
	
	   protected void onPostExecute(String result) {
			 try
		    {	    	 		      
		    	// The result string decides the outcome: the literal text "null" logs the user
		    	// out, an empty string shows an error, and any other value counts as success, so
		    	// the list is refreshed and the screen closed.
		    	String PVPlanMedicationsID = responseJson.getString("AddPVPlanMedicationsResult");
		    	
		    	if(PVPlanMedicationsID.equals("null"))
		    	{
		    		Teriac.logout(activity);
		    	}
		    	else if(PVPlanMedicationsID.equals(""))
		    	{
		    		Teriac.AlertDialog(activity, "An error occured during the Add Plan Medications process, please contact support.");
		    	}
		    	else
		    	{	
		    		DataPatientVisitsPlanMedications.RefreshData();
		    		activity.finish();
		    	}		    	
		    }
		    catch (Exception e) 
		    {
		    	// On an exception the dialog is dismissed here and the method returns early, so
		    	// the dismiss at the end runs only on the non-exception paths.
		    	try
            	{
            		pDialog.dismiss();
            	} 
            	catch (Exception e1) 
            	{
            	}	
		    	
		    	// No parsed response shows the add error, while a parsed response without the
		    	// expected key logs the user out.
		    	if(responseJson == null)
		    		Teriac.AlertDialog(activity, "An error occured during the Add Plan Medications process, please contact support.");
		    	else
		    		Teriac.logout(activity);
		    	return;
			}
		    
		    try
        	{
        		pDialog.dismiss();
        	} 
        	catch (Exception e) 
        	{
        	}	   	 	   
	    
		}
	}
	
	/**
	 * Posts the form as an update. It builds the same item as the add task but adds
	 * PVPlanMedicationID from the edited row, taken from PositionEdit, and leaves out SuggestedBy.
	 */
	class EditPVPlanMedications extends AsyncTask<String, String, String> {
		
		private JSONObject responseJson = null;
		private JSONArray resultArray = null;
	    
	    @Override
	    protected void onPreExecute() {
	            if(!pDialog.isShowing())
	            {
	            	if(Teriac.screen_rotation)
    				{
    					if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
    					{
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    					}
    					else
    					{
    						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT );
    					}
    				}    	
	        	pDialog.show();
	            }
	    }
	
	    protected String doInBackground(String... f_url) 
	    {            	  
	    	String url = f_url[0];
	        try 
	        {   
	            DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	            
	            HttpPost post = new HttpPost(url);
	            
	          
	            // The field order and encoding match the add request; only the record ID is added,
	            // so the service can tell which plan medication to update.
	            JSONStringer AddPVPlanMedications_item = new JSONStringer()
	            	    .object()
	            	        .key("item")
	            	        .object()
                            	        	.key("PVPlanMedicationID")	            	        
	            	        	.value(DataPatientVisitsPlanMedications.PVPlanMedicationID[PositionEdit])
	            	        	.key("PatientVisitID")	            	        
	            	        	.value(DataPatientVisitsPlanMedications.PatientVisitID)             	        	
	            	        	.key("MedicineID")
	            	        	.value(list_IdMedication.get(return_drop_down_Medication))
	            	        	.key("Indication")  
	            	        	.value(java.net.URLEncoder.encode(""))
	            	        	.key("Dose")
	            	        	.value(java.net.URLEncoder.encode(editText_Dose.getText().toString().trim()))
	            	        	.key("Period")
	            	        	.value(java.net.URLEncoder.encode(editText_PeriodDays.getText().toString().trim()))
	            	        	.key("Frequency")
	            	        	.value(java.net.URLEncoder.encode(editText_Frequency.getText().toString().trim()))
	            	        	.key("FrequencyUnit")
	            	        	.value(java.net.URLEncoder.encode(list_FreqPer.get(return_drop_down_FreqPer)))
	            	        	.key("QuantityNumber")
	            	        	.value(java.net.URLEncoder.encode(editText_Quantity.getText().toString().trim()))
	            	        	.key("QuantityForm")
	            	        	.value(java.net.URLEncoder.encode(list_QuantityFrom.get(return_drop_down_QuantityFrom)))
	            	        	.key("Route")
	            	        	.value(java.net.URLEncoder.encode(list_Route.get(return_drop_down_Route)))
	            	        	.key("Notes")
	            	        	.value(java.net.URLEncoder.encode(editText_Notes.getText().toString().trim()))            	        	           	        	            	        		      	
	            	        	.key("PVAssessmentConditionID")
	            	        	.value(PVAssessmentConditionID.get(return_drop_down_Indication))
	            	        	.key("AddAuditTrail_item")
	            	        	.value(Teriac.AddAuditTrail)
	            	        .endObject().endObject();
	            
	            StringEntity se = new StringEntity(AddPVPlanMedications_item.toString());
	            post.setEntity(se);
	            post.setHeader("Accept", "application/json");
	            post.setHeader("Content-type", "application/json");
	
	            // Execute HTTP Post Request
	            HttpResponse response = httpsclient.execute(post);
	            
	            HttpEntity entity = response.getEntity();
                if(entity.getContentLength() != 0)
				{            	        
	
		            // Reading data
		            InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);  
					String read = br.readLine();  
					
					while(read != null) 
					{
					    sb.append(read);
					    read = br.readLine();  
					}
					
					// try parse the string to a JSON object
					responseJson = new JSONObject(sb.toString());
					
				}	    	
	        } 
	        catch (Exception e) 
	        {                            
	        }
	        return null;
	    }
	
	   protected void onPostExecute(String result) {
			 try
		    {	    	 		      
		    	// Same outcome rules as the add task, read from EditPVPlanMedicationsResult:
		    	// "null" logs out, an empty string shows an error, and anything else refreshes the
		    	// list and closes the screen.
		    	String PVPlanMedicationsID = responseJson.getString("EditPVPlanMedicationsResult");
		    	
		    	if(PVPlanMedicationsID.equals("null"))
		    	{
		    		Teriac.logout(activity);
		    	}
		    	else if(PVPlanMedicationsID.equals(""))
		    	{
		    		Teriac.AlertDialog(activity, "An error occured during the Edit Plan Medications process, please contact support.");
		    	}
		    	else
		    	{	
		    		DataPatientVisitsPlanMedications.RefreshData();
		    		activity.finish();
		    	}		    	
		    }
		    catch (Exception e) 
		    {
		    	try
            	{
            		pDialog.dismiss();
            	} 
            	catch (Exception e1) 
            	{
            	}	
		    	
		    	// As in the add task, a missing response shows the edit error message, while an
		    	// unexpected reply leads to logout.
		    	if(responseJson == null)
		    		Teriac.AlertDialog(activity, "An error occured during the Edit Plan Medications process, please contact support.");
		    	else
		    		Teriac.logout(activity);
		    	return;
			}
		    
		    try
        	{
        		pDialog.dismiss();
        	} 
        	catch (Exception e) 
        	{
        	}	   	 	   
	    
		}
	}

}
