/*
 * Lets a user add or edit one assessment condition on a patient visit: a medical condition chosen
 * from a searchable popup list, a diagnosis date, age of onset, a status and notes, which are then
 * posted to the server. onCreate builds the views and defaults (today's date, the patient's age)
 * and creates the popup through Pwindo. It then loads the condition list with
 * ViewDataNameAssessment, whose onPostExecute calls CheckEditORAdd to prefill the form from the
 * static arrays of DataPatientVisitsAssessmentConditions when the launching intent asks for an
 * edit. Save runs AddPVAssessmentConditions or EditPVAssessmentConditions according to Edit. On
 * success either one calls RefreshData and finishes. The tasks and handlers share the selected
 * indices and the yy/mm/dd fields.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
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

public class PopupMenuPatientVisitAddAssessment extends Activity{
	final Activity activity=this;	
	/**
	 * Parallel lists: the same index gives a condition's name and its server ID.
	 * ViewDataNameAssessment replaces both together.
	 */
	private ArrayList<String> list_NameCondition=new ArrayList<String>();
	private ArrayList<String> list_IdCondition=new ArrayList<String>();	
	/**
	 * The subset shown in the popup. A popup row position indexes these lists, not the full ones.
	 * They may point at the same objects as the full lists.
	 */
	private ArrayList<String> list_NameCondition_View=new ArrayList<String>();
	private ArrayList<String> list_IdCondition_View=new ArrayList<String>();	
	private Spinner drop_down_ConditionStatus;
	private ArrayList<String> list_ConditionStatus;
	
	private TextView textView_Condition, DateDiagnosed;
	private EditText   EditText_Search;
	private TextView  editText_Notes;
	private EditText editText_AgeofOnset;
	private ImageButton imageButton_Condition;
	private Button btn_Save,btn_Cancel;	
	private ListView listView_NameCondition;
	private PopupWindow pwindo;
    private View layout;
    private ProgressDialog pDialog;
    /**
     * Index into list_IdCondition of the chosen condition. -1 means nothing is chosen, and Save
     * then refuses with an alert.
     */
    private int return_drop_down_Condition=-1;    
    /**
     * Position in list_ConditionStatus. The default 0 selects the first entry, "Severe".
     */
    private int return_drop_down_ConditionStatus=0;     
    /**
     * Diagnosis date with a 1-based month, as parsed from the "MM" pattern; for March, mm is 3.
     * These values are sent to the server and handed to Popup_Date.
     */
    private int yy,mm,dd;
    private Calendar c;
    private boolean Edit=false;
    /**
     * Row index into the DataPatientVisitsAssessmentConditions arrays for the record being edited;
     * set only in edit mode.
     */
    private int PositionEdit=-1;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState){super.onCreate(savedInstanceState);
	
		// The window feature must be requested before setContentView, which Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);		
		Teriac.SetDialogTheme(PopupMenuPatientVisitAddAssessment.this);	
		setContentView(R.layout.popup_message_patient_visit_add_assessment);	
		
		// When rotation is disabled app-wide, the dialog stays in portrait.
		if (Teriac.screen_rotation==false) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}	
		
		textView_Condition=(TextView)findViewById(R.id.textView_Condition);
		imageButton_Condition=(ImageButton)findViewById(R.id.imageButton_Condition);
		DateDiagnosed=(TextView)findViewById(R.id.DateDiagnosed);		
		editText_AgeofOnset=(EditText)findViewById(R.id.editText_AgeofOnset);
		drop_down_ConditionStatus=(Spinner)findViewById(R.id.drop_down_ConditionStatus);
		editText_Notes=(TextView)findViewById(R.id.editText_Notes);
		btn_Save=(Button)findViewById(R.id.btn_Save);
		btn_Cancel=(Button)findViewById(R.id.btn_Cancel);	
		
		
		// Default age of onset is the patient's current age; edit mode overwrites it with the
		// stored value.
		editText_AgeofOnset.setText(Teriac.Get_Patient_AgeString(activity));
			
	
		// Save is hidden unless the user is an admin or has visit permission 7 or 8. For example,
		// a non-admin with permission 5 gets no Save button. In edit mode, CheckEditORAdd later
		// overrides this with IsEditable.
		if (Teriac.Get_IsAdmin(activity)!=true
				&&
				(Teriac.Get_PermissionsPatientsVisits(activity)!=7
				&&
				Teriac.Get_PermissionsPatientsVisits(activity)!=8
				)
				) {
			btn_Save.setVisibility(View.GONE);
		}else{
			btn_Save.setVisibility(View.VISIBLE);
		}
		
		
		
		
		
		// Must run before CheckEditORAdd, which searches list_ConditionStatus to restore the
		// stored status.
		AddDataOnDropDownConditionStatus();
	
		//DROP DOWN DATE DIAGNOSED
		c=Calendar.getInstance();
		
   		SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("yyyy");
		// Each date part is formatted as text and parsed back to an int, so mm comes out 1-based
		// rather than Calendar's 0-based month.
		yy = Integer.parseInt(simpleDateFormat0.format(c.getTime()));
		SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM");
		mm = Integer.parseInt(simpleDateFormat1.format(c.getTime()));
		SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd");
		dd = Integer.parseInt(simpleDateFormat2.format(c.getTime()));
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
		DateDiagnosed.setText(simpleDateFormat.format(c.getTime()));
		
		DateDiagnosed.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {			
				 
		    	// Request code 3 sends the picker's result to onActivityResult, which validates
		    	// the date before accepting it.
		    	Intent i1 = new Intent(getBaseContext(), Popup_Date.class);
		    	i1.putExtra("yyy", yy);
		    	i1.putExtra("MM", mm);
		    	i1.putExtra("dd", dd);
				startActivityForResult(i1, 3);
			}
		});
	
	
		textView_Condition.setOnClickListener(new OnClickListener() {   public void onClick(View v) 
		{
			// Resets the popup to the full list, then puts the current condition into the search
			// box. That text change runs the TextWatcher, which narrows the list to names starting
			// with it.
			list_NameCondition_View=list_NameCondition;
			list_IdCondition_View=list_IdCondition;
			
			listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameCondition_View));
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			
			EditText_Search.setText(textView_Condition.getText().toString().trim());	
			
			}
	    });
		
		
		imageButton_Condition.setOnClickListener(new OnClickListener() {   public void onClick(View v) 
		{
			list_NameCondition_View=list_NameCondition;
			list_IdCondition_View=list_IdCondition;
			
			listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameCondition_View));
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			
			EditText_Search.setText(textView_Condition.getText().toString().trim());	
			
			}
	    });
	
		// A view keeps only one click listener, so this one replaces the listener set just above.
		// The image button therefore opens the popup at the bottom with the full list and no
		// prefilled search.
		imageButton_Condition.setOnClickListener(new OnClickListener() {   public void onClick(View v) 
		{
			list_NameCondition_View=list_NameCondition;
			list_IdCondition_View=list_IdCondition;
			
			listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameCondition_View));
			pwindo.showAtLocation(layout, Gravity.BOTTOM, 0, 0);
			
			}
	    });	
		
		drop_down_ConditionStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
	        {
				return_drop_down_ConditionStatus=position;		                
	        }
	 
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	        });	
		
		
		editText_Notes.setOnClickListener(new OnClickListener() {   
			public void onClick(View v) {
				// Opens a text editor preloaded with the current notes. Request code 1 returns the
				// edited text to onActivityResult.
				Intent in = new Intent(activity, Popup_EditText.class);
				in.putExtra("Text", editText_Notes.getText().toString());
				in.putExtra("Edit", true);
	            startActivityForResult(in, 1);	       			
				}
		      });		
		
		btn_Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v){ 
				// Blocks saving until a condition has been picked or restored in edit mode, so the
				// tasks never call list_IdCondition.get(-1).
				if (return_drop_down_Condition==-1) {
					Teriac.AlertDialog(activity, "Condition is required.");
				}else{
					if(Teriac.haveNetworkConnection(activity)){
						// Edit chooses the endpoint. The session token is appended as the last
						// path segment of the URL.
						if (Edit==false) {
							new AddPVAssessmentConditions().execute(Teriac.IP_address+"/AddPVAssessmentConditions/"+ Teriac.Get_Token(activity));	
						}else{
							new EditPVAssessmentConditions().execute(Teriac.IP_address+"/EditPVAssessmentConditions/"+ Teriac.Get_Token(activity));	
						}
						
					}else{
						Teriac.AlertDialog(activity, "No Internet connection");
					}				
				}				
			}
		});		
		
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			// Closes without saving and reports RESULT_CANCELED to the caller.
			public void onClick(View v){ Intent returnIntent = new Intent();setResult(RESULT_CANCELED,returnIntent); finish();}
		});
		// Creates pwindo, listView_NameCondition and EditText_Search, which the click handlers
		// above use; those handlers only run after onCreate returns.
		Pwindo();
		
		// GET VIEW DATA
		pDialog=new ProgressDialog(activity, 3);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		
		// CheckEditORAdd must wait for the condition list, because it resolves the stored
		// ConditionID against list_IdCondition; here it runs only from the load task's
		// onPostExecute.
		if (list_NameCondition.size()==0 
				||
			list_IdCondition.size()==0) {
			if(Teriac.haveNetworkConnection(activity)){
				new ViewDataNameAssessment().execute(Teriac.IP_address+"/ViewDataNameAssessment/"+ Teriac.Get_Token(activity));
			}else{
				Teriac.AlertDialog(activity, "No Internet connection");
			}	
		}
		else{
			CheckEditORAdd();
		}	
		
		
    } 
	
	
	
	
	/**
	 * Builds the condition picker once. The final true makes the popup focusable, so its search
	 * box can take keyboard input.
	 */
	public void Pwindo() {		
		
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.popup_message_find_name,null);
        pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);        
        
        
        listView_NameCondition=(ListView) layout.findViewById(R.id.list_view);
        listView_NameCondition.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	// Converts a filtered row back to its index in the full list through the ID. For
            	// example, with full IDs [A,B,C] and the filter showing [C], row 0 gives
            	// indexOf(C) = 2.
            	return_drop_down_Condition=list_IdCondition.indexOf(list_IdCondition_View.get(position));
            	textView_Condition.setText(list_NameCondition_View.get(position));
            	pwindo.dismiss();
            }
        });  
        
        
        EditText_Search=(EditText) layout.findViewById(R.id.EditText_Search);        
        EditText_Search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {			               
	                // An empty search box leaves the current filtered lists as they are; only the
	                // clear button restores the full list.
	                if(!EditText_Search.getText().toString().equals("")){	                	
	                	list_NameCondition_View=new ArrayList<String>();
	                	list_IdCondition_View=new ArrayList<String>();	               
	                 
	                	for (int i = 0; i <list_NameCondition.size(); i++) {		                		
	                		// Case-insensitive prefix match: indexOf must be 0. So "dia" matches
	                		// "Diabetes" but not "Prediabetes".
	                		if (list_NameCondition.get(i).toUpperCase().indexOf(EditText_Search.getText().toString().toUpperCase())==0) {	                			
	                			list_NameCondition_View.add(list_NameCondition.get(i));
	                			list_IdCondition_View.add(list_IdCondition.get(i));
	                		}	                		
	                	}		                	
	                	listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameCondition_View));	                	
	                	
	            		// In edit mode, if the stored condition was not resolved yet, it is
	            		// matched in the filtered IDs and mapped back to its full-list index.
	            		if (return_drop_down_Condition==-1&&Edit) {	            			
	            			for (int i = 0; i < list_NameCondition_View.size(); i++) {
	            				if (list_IdCondition_View.get(i).equals(DataPatientVisitsAssessmentConditions.ConditionID[PositionEdit])) {
	            					return_drop_down_Condition=list_IdCondition.indexOf(list_IdCondition_View.get(i));
	                		    break;
	            				}
	            			}	            				
	            		}	            		
	                } 	               
                }catch (Exception e) {}            		                
            }                
        });	
        
	        
        ImageButton button_clear=(ImageButton) layout.findViewById(R.id.btn_clear_search_text);button_clear.setOnClickListener(new OnClickListener() {public void onClick(View v) {
        	
				// The full lists are restored first, because setting the text to "" below does not
				// re-filter (see the empty check in onTextChanged).
				list_NameCondition_View=list_NameCondition;
				list_IdCondition_View=list_IdCondition;
				listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameCondition_View));
				EditText_Search.setText("");				
				}
		});
        
        
     
        
        Button cancel=(Button) layout.findViewById(R.id.btn_Cancel);cancel.setOnClickListener(new OnClickListener() {public void onClick(View v) {
        	
				pwindo.dismiss();										
				}
		});
    }

	
	/* EDIT-ADD */	
	public void CheckEditORAdd(){
		// Reads the "Edit" flag, and in edit mode "Position", from the launching intent's extras.
		Edit=getIntent().getExtras().getBoolean("Edit");
		
		if (Edit==true) {
			//EDIT
			PositionEdit=getIntent().getExtras().getInt("Position");	
			
			// Every field is filled from the same row, PositionEdit, of the static arrays.
			textView_Condition.setText(DataPatientVisitsAssessmentConditions.Condition[PositionEdit]);		
			DateDiagnosed.setText(DataPatientVisitsAssessmentConditions.DateDiagnosed[PositionEdit]);		
			DateDiagnosed.setFocusable(false);		
			editText_AgeofOnset.setText(DataPatientVisitsAssessmentConditions.AgeOfOnset[PositionEdit]);
			editText_Notes.setText(DataPatientVisitsAssessmentConditions.Comments[PositionEdit]);
			
			// Restores the status by exact string match. If nothing matches, the spinner stays at
			// position 0.
			for (int s = 0; s <list_ConditionStatus.size(); s++) {				
				if (list_ConditionStatus.get(s).equals(DataPatientVisitsAssessmentConditions.ConditionStatus[PositionEdit])) {
					drop_down_ConditionStatus.setSelection(s);
					return_drop_down_ConditionStatus=s;
					break;
				}
			}	
			
			// The stored month is 1-based while Calendar months are 0-based, hence the -1. A
			// stored 3 becomes Calendar.MARCH.
			c.set(
					DataPatientVisitsAssessmentConditions.DateDiagnosed_Year[PositionEdit],
					DataPatientVisitsAssessmentConditions.DateDiagnosed_Month[PositionEdit]-1, 
					DataPatientVisitsAssessmentConditions.DateDiagnosed_Day[PositionEdit]
				 );
			
						
	   		// Recomputes yy/mm/dd from the restored date and replaces the display text set just
	   		// above with the "dd MMM yyyy" form.
	   		SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("yyyy");
			yy = Integer.parseInt(simpleDateFormat0.format(c.getTime()));
			SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM");
			mm = Integer.parseInt(simpleDateFormat1.format(c.getTime()));
			SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd");
			dd = Integer.parseInt(simpleDateFormat2.format(c.getTime()));
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
			DateDiagnosed.setText(simpleDateFormat.format(c.getTime()));
			
			// Linear search for the stored ConditionID. If no ID matches,
			// return_drop_down_Condition stays -1 and Save will ask for a condition.
			list_NameCondition_View=list_NameCondition;
			list_IdCondition_View=list_IdCondition;
			for (int i = 0; i < list_NameCondition_View.size(); i++) {
				if (list_IdCondition_View.get(i).equals(DataPatientVisitsAssessmentConditions.ConditionID[PositionEdit])) {
					return_drop_down_Condition=i;
		    		break;
				}
			}
			
			// In edit mode, IsEditable replaces the permission check from onCreate. INVISIBLE
			// keeps the button's space in the layout.
			if (ViewDataPatientVisits.IsEditable) {btn_Save.setVisibility(View.VISIBLE);}else{btn_Save.setVisibility(View.INVISIBLE);}
			
		}
		
		}	
	
	
	
	
	@Override @SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
	  // Notes result. If the editor returns no intent, the exception is swallowed and the notes
	  // stay unchanged.
	  if (requestCode == 1) {
	       
	       try {
	    	   String Notes=i.getStringExtra("Text");
			   editText_Notes.setText(Notes);
			} catch (Exception e) {}	        
	     }	  
	  else if (requestCode == 3) {
	       try {	    	       	   
		    	// The picker returns t: 1 for OK and 2 for cancel. Any other value leaves the date
		    	// unchanged.
		    	int t=i.getExtras().getInt("t");
		    	if (t==1) 
		    	{
		    		//OK
		    		// CHECK DATE IF DATE IS VALID
		    		
		    		// DateDiagnosed            		
					Calendar C_DateDiagnosed = Calendar.getInstance();   	
					C_DateDiagnosed.set(i.getExtras().getInt("yyy"), i.getExtras().getInt("MM"), i.getExtras().getInt("dd"));
					
		    		// DOB
					Calendar C_DateOfBirth = Calendar.getInstance();	
					// Date of birth comes from View_data with a 1-based month, converted for
					// Calendar.
					C_DateOfBirth.set(View_data.yyy_DateOfBirth,View_data.mm_DateOfBirth-1,View_data.dd_DateOfBirth);	
					
					// Today
					Calendar C_DateToday = Calendar.getInstance();
					
					// C_DateOfBirth>C_DateDiagnosed              C_DateDiagnosed>C_DateToday
					if (C_DateOfBirth.compareTo(C_DateDiagnosed)==1 || C_DateDiagnosed.compareTo(C_DateToday)==1) {	    							
						// Shows "Date invalid." and, on OK, reopens the picker at the last
						// accepted yy/mm/dd.
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,3);alertDialogBuilder.setTitle(getString(R.string.app_name));alertDialogBuilder.setIcon(R.drawable.icon_teriac);alertDialogBuilder.setMessage("Date invalid.");alertDialogBuilder.setPositiveButton("OK",
							      new DialogInterface.OnClickListener() {
							          public void onClick(DialogInterface dialog, int id) {
							            	dialog.cancel();
							            	Intent i1 = new Intent(getBaseContext(), Popup_Date.class);i1.putExtra("yyy", yy);i1.putExtra("MM", mm);i1.putExtra("dd", dd);startActivityForResult(i1, 3);}});AlertDialog alertDialog = alertDialogBuilder.create();alertDialog.show();
							TextView text = (TextView) alertDialog.findViewById(android.R.id.message);text.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
					}else{
						// The accepted date becomes c, and yy/mm/dd and the label are derived from
						// it just as in onCreate.
						c=C_DateDiagnosed;
						
				   		SimpleDateFormat simpleDateFormat0 = new SimpleDateFormat("yyyy");
						yy = Integer.parseInt(simpleDateFormat0.format(c.getTime()));
						SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("MM");
						mm = Integer.parseInt(simpleDateFormat1.format(c.getTime()));
						SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("dd");
						dd = Integer.parseInt(simpleDateFormat2.format(c.getTime()));
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
						DateDiagnosed.setText(simpleDateFormat.format(c.getTime()));
					}
										
							
		    	}else if (t==2) 
		    	{
		    		//CANCEL
		    		Intent ii = new Intent(getBaseContext(), Popup_Date.class);	ii.putExtra("yyy", yy); ii.putExtra("MM", mm);	ii.putExtra("dd", dd);startActivityForResult(ii, 3);
		    	}			    		    			
				} catch (Exception e) {}	        
	  }  
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bol_return;
		  // Back first closes an open popup and returns false. With no popup open it returns true.
		  // Other keys are passed to super.onKeyDown.
		  if (keyCode == KeyEvent.KEYCODE_BACK) { // back button
		   if(pwindo.isShowing()){
		    pwindo.dismiss();
		    bol_return = false;
		   }else
		   bol_return = true;
		  } else {
		     bol_return = super.onKeyDown(keyCode, event);
		    }
		  return bol_return;
		 }

	
	/**
	 * The fixed order here defines the index in return_drop_down_ConditionStatus. The string at
	 * that index is what gets sent, and CheckEditORAdd matches stored values against these
	 * strings.
	 */
	private void AddDataOnDropDownConditionStatus() {
		list_ConditionStatus = new ArrayList<String>();
		list_ConditionStatus.add("Severe");
		list_ConditionStatus.add("Moderate");
		list_ConditionStatus.add("Mild");
		list_ConditionStatus.add("Unspecified");
		drop_down_ConditionStatus.setAdapter(new DropDownListAdapter(activity, list_ConditionStatus));
	}
	
	
	/*     ViewDataNameAssessment    */
	 class ViewDataNameAssessment extends AsyncTask<String, String, String> {
		private JSONArray ee;
		private JSONObject emp = null;
		    /**
		     * While a request runs and rotation is allowed, orientation is locked to the current
		     * one. Without rotation enabled, onCreate has already fixed portrait.
		     */
		    protected void onPreExecute() {
		    	if (!pDialog.isShowing()) {
		    		if (Teriac.screen_rotation) {
						if (((Activity) activity).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					}
		    		pDialog.show();
				}		       
		    }
	           /**
	            * GETs the condition list, joins the response lines without line breaks and parses
	            * the result as JSON. Any failure leaves emp null, which onPostExecute treats as a
	            * load error.
	            */
	           protected String doInBackground(String... f_url) {
	               try {
		    			DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();	    			
		    		    HttpGet httpget = new HttpGet(f_url[0]);		    		    
		    		    
		    		    
		    		    HttpResponse response = httpsclient.execute(httpget);	    	
						HttpEntity entity = response.getEntity();       
						// HttpEntity reports -1 for an unknown length, so only an explicit
						// zero-length body skips reading.
						if (entity.getContentLength()!=0) {
							
							InputStream inputStream = response.getEntity().getContent();				
							InputStreamReader is = new InputStreamReader(inputStream);
							StringBuilder sb=new StringBuilder();					 
						    BufferedReader br = new BufferedReader(is);	    						         
					        String read = br.readLine();			       
					        while (read != null) {				        
					            sb.append(read);				            
					            read = br.readLine();				            
					        }	    						    
							
							emp = new JSONObject(sb.toString());		    					    
						}	    		
				} catch (Exception e) {
				}
		    	return null;
		     }
	          protected void onPostExecute(String file_url) {	        	  
	        	  
	        	  try {	        			         
					// A null emp throws here and shows the retry message. A parsed reply without
					// this array throws too, but then leads to logout.
					ee = emp.getJSONArray("ViewDataNameAssessmentResult");
					
					
					// Fresh lists replace the old ones, so names and IDs stay aligned index for
					// index.
					list_IdCondition = new ArrayList<String>();
					list_NameCondition = new ArrayList<String>();				
					
					
					if (ee.length()>0) {						
						for (int i = 0; i < ee.length(); i++) {
							JSONObject e = ee.getJSONObject(i);
							
							list_IdCondition.add(e.getString("ID"));
							list_NameCondition.add(e.getString("Name"));
																							
						}						
					}
					
					// Runs only after the lists are filled, so edit mode can resolve the stored
					// condition index.
					CheckEditORAdd();					
					
	        	  } catch (Exception e) {
	        		  try {pDialog.dismiss();} catch (Exception e2) {}
	        		  if (emp==null)
	        		    Teriac.AlertDialog(activity, "Unable to load data, please try again");
	        		  else
	        		    Teriac.logout(activity);
	        		  return;
				}
	        	  try {pDialog.dismiss();} catch (Exception e) {}	        	    	        	  
	          }
	     }
	
	/*##########   AddPVAssessmentConditions   ############ */
	 class AddPVAssessmentConditions extends AsyncTask<String, String, String> {
	  	private JSONArray ee;
	   	private JSONObject emp = null;
	       	    protected void onPreExecute() {
	       	    	if (!pDialog.isShowing()) {
	       	    		if (Teriac.screen_rotation) {
	       					if (((Activity) activity).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	       						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	       					} else {
	       						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	       					}
	       				}
	       	    		pDialog.show();
	       			}		       
	       	    }
	       	           /**
	       	            * Posts {"item":{...}}. The free-text values are URL-encoded before going
	       	            * into the JSON, which leaves them ASCII inside the StringEntity. The date
	       	            * is sent as yy, 1-based mm and dd.
	       	            */
	       	           protected String doInBackground(String... f_url) {
	       	               try {
	       		    			DefaultHttpClient httpclient = new ToolsHttps().httpsClient();	    			
	       		    		    HttpPost httpost = new HttpPost(f_url[0]);
	       		    		    		    		    		    		   		    				    		   
	       		    		    JSONStringer AddPVAssessmentConditions_item = new JSONStringer() 
	       			  			  .object()		 		
	       		 					  .key("item")  
	       		 				  .object()	 
	       		 					  .key("PatientVisitID").value(DataPatientVisitsAssessmentConditions.PatientVisitID)
	       		 					  .key("MedicalConditionID").value(list_IdCondition.get(return_drop_down_Condition))	       		 							       					  
	       		 					  .key("DateDiagnosed_yyy").value(yy)
	       		 					  .key("DateDiagnosed_mm").value(mm)
	       		 					  .key("DateDiagnosed_dd").value(dd)					  
	       		 					  .key("AgeOfOnset").value(URLEncoder.encode(editText_AgeofOnset.getText().toString().trim()))
	       		 					  .key("ConditionStatus").value(URLEncoder.encode(list_ConditionStatus.get(return_drop_down_ConditionStatus)))
	       		 					  .key("Comments").value(URLEncoder.encode(editText_Notes.getText().toString().trim()))
	       		 							  							  
	       		 					  .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)     				    				    				    				    				    				    								
	       		 				  .endObject()
	       		 				  .endObject();
	       					
	       		    		    StringEntity se = new StringEntity(AddPVAssessmentConditions_item.toString());		    		    
	       						httpost.setEntity(se);
	       						httpost.setHeader("Accept", "application/json");
	       						httpost.setHeader("Content-type", "application/json");
	       						HttpResponse response = httpclient.execute(httpost);	    	
	       						HttpEntity entity = response.getEntity();       
	       						if (entity.getContentLength()!=0) {
	       							
	       							InputStream inputStream = response.getEntity().getContent();				
	       							InputStreamReader is = new InputStreamReader(inputStream);
	       							StringBuilder sb=new StringBuilder();					 
	       						    BufferedReader br = new BufferedReader(is);	    						         
	       					        String read = br.readLine();			       
	       					        while (read != null) {				        
	       					            sb.append(read);				            
	       					            read = br.readLine();				            
	       					        }	    						    
	       							
	       							emp = new JSONObject(sb.toString());		    					    
	       						}	    		
	       				} catch (Exception e) {
	       				}
	       		    	return null;
	       		     }
	       	          protected void onPostExecute(String file_url) {	        	  
	       	        	  
	       	        	  try {	        			         
	       	        		// The server's result string selects the outcome: "null" logs out, ""
	       	        		// reports an error, "Found" reports a duplicate condition, and any
	       	        		// other value counts as success.
	       	        		String PVAssessmentConditionsID=emp.getString("AddPVAssessmentConditionsResult");
	       	        		
	       	        		if (PVAssessmentConditionsID.equals("null") ) {
	       	        			Teriac.logout(activity);
							} 
	  	        		  	else if (PVAssessmentConditionsID.equals("")) {								
								Teriac.AlertDialog(activity, "An error occured during the Add Assessment process, please contact support.");								
							}
	  	        		  	else if (PVAssessmentConditionsID.equals("Found")) {								
								Teriac.AlertDialog(activity, "You cannot add an empty condition or the same condition twice for the same patient visit diagnoses.");								
							} 	        		
	       	        		  else {	       	        			  		// REFRESH DATA
									   	  // The parent data is refreshed before finishing, so the
									   	  // visit's condition list reflects the new row.
									   	  DataPatientVisitsAssessmentConditions.RefreshData();
									   	  
									   	  activity.finish();										   	  
								}	        		  		       	        			  		 	        												   	  		
	       	        		  
	       	        			        	    	        	  
	       	        	  } catch (Exception e) {
	       	        		  // A null emp means no parsed reply and shows the error alert. A
	       	        		  // reply lacking the result key logs the user out.
	       	        		  try {pDialog.dismiss();} catch (Exception e2) {}
	       	        		  if (emp==null)
	       	        		    Teriac.AlertDialog(activity, "An error occured during the Add Assessment process, please contact support.");
	       	        		  else
	       	        		    Teriac.logout(activity);
	       	        		  return;
	       				}
	       	        	  try {pDialog.dismiss();} catch (Exception e) {}	        	    	        	  
	       	          }
	     }
		
	
	 
	/*##########   EditPVAssessmentConditions   ############ */
	class EditPVAssessmentConditions extends AsyncTask<String, String, String> {
	 	private JSONArray ee;
	  	private JSONObject emp = null;
	      	    protected void onPreExecute() {
	      	    	if (!pDialog.isShowing()) {
	      	    		if (Teriac.screen_rotation) {
	      					if (((Activity) activity).getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	      						setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	      					} else {
	      						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	      					}
	      				}
	      	    		pDialog.show();
	      			}		       
	      	    }
	      	           protected String doInBackground(String... f_url) {
	      	               try {
	      		    			DefaultHttpClient httpclient = new ToolsHttps().httpsClient();	    			
	      		    		    HttpPost httpost = new HttpPost(f_url[0]);
	      		    		    		    		    		    		   		    				    		   
	      		    		    // Same request shape as the add task, plus PVAssessmentConditionID
	      		    		    // from the edited row, which identifies the record to update.
	      		    		    JSONStringer AddPVAssessmentConditions_item = new JSONStringer() 
	      			  			  .object()		 		
	      		 					  .key("item")  
	      		 				  .object()	 
	      		 					  .key("PVAssessmentConditionID").value(DataPatientVisitsAssessmentConditions.PVAssessmentConditionID[PositionEdit])
	      		 					  .key("PatientVisitID").value(DataPatientVisitsAssessmentConditions.PatientVisitID)	      		 					  	      					  	      		 							       					  
	      		 					  .key("MedicalConditionID").value(list_IdCondition.get(return_drop_down_Condition))	      		 						   
	      									 
	      									
	      		 					  
	      		 					  .key("AgeOfOnset").value(URLEncoder.encode(editText_AgeofOnset.getText().toString().trim()))
	      		 					  .key("ConditionStatus").value(URLEncoder.encode(list_ConditionStatus.get(return_drop_down_ConditionStatus)))
	      		 					  .key("Comments").value(URLEncoder.encode(editText_Notes.getText().toString().trim()))	      		 							      		 					  
	      		 					  .key("DateDiagnosed_yyy").value(yy)
	      		 					  .key("DateDiagnosed_mm").value(mm)
	      		 					  .key("DateDiagnosed_dd").value(dd)
	      		 							  							  
	      		 					  .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)     				    				    				    				    				    				    								
	      		 				  .endObject()
	      		 				  .endObject();
	      					
	      		    		    StringEntity se = new StringEntity(AddPVAssessmentConditions_item.toString());		    		    
	      						httpost.setEntity(se);
	      						httpost.setHeader("Accept", "application/json");
	      						httpost.setHeader("Content-type", "application/json");
	      						HttpResponse response = httpclient.execute(httpost);	    	
	      						HttpEntity entity = response.getEntity();       
	      						if (entity.getContentLength()!=0) {
	      							
	      							InputStream inputStream = response.getEntity().getContent();				
	      							InputStreamReader is = new InputStreamReader(inputStream);
	      							StringBuilder sb=new StringBuilder();					 
	      						    BufferedReader br = new BufferedReader(is);	    						         
	      					        String read = br.readLine();			       
	      					        while (read != null) {				        
	      					            sb.append(read);				            
	      					            read = br.readLine();				            
	      					        }	    						    
	      							
	      							emp = new JSONObject(sb.toString());		    					    
	      						}	    		
	      				} catch (Exception e) {
	      				}
	      		    	return null;
	      		     }
	      	          protected void onPostExecute(String file_url) {	        	  
	      	        	  
	      	        	  try {	        			         
	      	        		// Unlike the add task, there is no "Found" case: any result other than
	      	        		// "null" or "" is treated as success.
	      	        		String PVAssessmentConditionsID=emp.getString("EditPVAssessmentConditionsResult");
	      	        		
	      	        		if (PVAssessmentConditionsID.equals("null") ) {
	      	        			Teriac.logout(activity);
							} 
	 	        		  	else if (PVAssessmentConditionsID.equals("")) {								
								Teriac.AlertDialog(activity, "An error occured during the Edit Assessment process, please contact support.");								
							} 	        		
	      	        		  else {	       	        			  		// REFRESH DATA
									   	DataPatientVisitsAssessmentConditions.RefreshData();
									   	  
									   	activity.finish();										   	  
								}
	      	        			        	    	        	  
	      	        	  } catch (Exception e) {
	      	        		  // The dialog is dismissed before either alerting (no parsed reply)
	      	        		  // or logging out (reply without the result key).
	      	        		  try {pDialog.dismiss();} catch (Exception e2) {}
	      	        		  if (emp==null)
	      	        		    Teriac.AlertDialog(activity, "An error occured during the Edit Assessment process, please contact support.");
	      	        		  else
	      	        		    Teriac.logout(activity);
	      	        		  return;
	      				}
	      	        	  try {pDialog.dismiss();} catch (Exception e) {}	        	    	        	  
	      	          }
	   }
	
	
	
}
