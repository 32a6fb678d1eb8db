/*
 * Lets a user add a diagnosed ICD-10 condition to a patient visit, or edit a stored one, and sends
 * it to the server. onCreate wires the form and two searchable popups, one searching by name and
 * one by code. GetConditionICD10 then loads the condition catalogue from a local cache, and
 * ViewDataNameAssessmentICD10 downloads and caches it when a cached list is empty. CheckEditORAdd
 * runs once the catalogue is in memory and, in edit mode, fills the form from
 * DataPatientVisitsAssessmentConditionsICD10. The three catalogue lists are parallel, and the
 * indexes return_drop_down_Condition and return_drop_down_Code point into them. Save posts the
 * form as JSON through AddPVAssessmentConditionsICD10 or EditPVAssessmentConditionsICD10, which
 * refresh the caller's data and finish on success.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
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

public class PopupMenuPatientVisitAddAssessmentICD10 extends Activity  {
	/**
	 * Outer reference that the inner listeners and tasks use as their Context and for finish().
	 */
	final Activity activity = this;

	private TextView textView_Condition;
	private ImageButton imageButton_Condition;
	private TextView textView_Code;
	private ImageButton imageButton_Code;
	
	private TextView DateDiagnosed;
	private EditText editText_AgeofOnset;
	private Spinner drop_down_ConditionStatus;
	private TextView editText_Notes;
	private TableRow TableRow_Physician;
	private EditText EditText_Physician;
	
	private Button btn_Save;
	private Button btn_Cancel;

	
	/**
	 * Full ICD-10 catalogue as three parallel lists: index i of each gives one condition's name,
	 * code and server ID. They are replaced as whole lists by the cache read or the download, not
	 * edited in place.
	 */
	private ArrayList<String> list_NameConditionICD10 = new ArrayList<String>();
    private ArrayList<String> list_CodeICD10 = new ArrayList<String>();
    private ArrayList<Long> list_IdConditionICD10 = new ArrayList<Long>();
    /**
     * Rows currently shown in an open popup, parallel like the full lists; a row position in
     * either ListView indexes these. Outside a typed search they are the very same objects as the
     * full lists, not copies.
     */
    private ArrayList<String> list_NameConditionICD10_View = new ArrayList<String>();
    private ArrayList<String> list_CodeICD10_View = new ArrayList<String>();
    private ArrayList<Long> list_IdConditionICD10_View = new ArrayList<Long>();
	private ArrayList<String> list_ConditionStatus;
	
	/**
	 * Index into the full lists of the chosen condition, or -1 while none is chosen; a pick in
	 * either popup sets both fields to the same value.
	 */
	private int return_drop_down_Condition = -1;
	private int return_drop_down_Code = -1;
	/**
	 * Position in list_ConditionStatus; 0 until the spinner reports a selection or edit mode
	 * matches the stored status.
	 */
	private int return_drop_down_ConditionStatus = 0;
	
	/**
	 * Set from the intent extra in CheckEditORAdd. It picks the Edit or Add task on Save and
	 * changes how typed searches treat an unset selection; PositionEdit is the row index into the
	 * DataPatientVisitsAssessmentConditionsICD10 arrays.
	 */
	private boolean Edit = false;
	private int PositionEdit = -1;
	
	private ListView listView_NameCondition;
	private View layout_Condition;
	private PopupWindow pwindo_Condition;
	private EditText EditText_Condition;
	private ListView listView_Code;
	private View layout_Code;
	private PopupWindow pwindo_Code;
	private EditText EditText_Code;
	
	/**
	 * Diagnosis date: c holds it as a Calendar, and yy, mm, dd are its year, 1-based month and
	 * day, which is what the date picker receives and what Save sends.
	 */
	private Calendar c;
	private int yy;
	private int mm;
	private int dd;
	/**
	 * Shared by every background task; each task shows it only if it is not already showing and
	 * dismisses it when done.
	 */
	private ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		  super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		  getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		  Teriac.SetDialogTheme(this);
		  setContentView(R.layout.popup_message_patient_visit_add_assessment_icd10);
		  // Without the rotation setting the form stays portrait; otherwise the tasks pin the
		  // current orientation only while they run.
		  if (!Teriac.screen_rotation ) 
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
 
		    textView_Condition = (TextView) findViewById(R.id.textView_Condition);
			imageButton_Condition = (ImageButton) findViewById(R.id.imageButton_Condition);
			textView_Code = (TextView) findViewById(R.id.textView_Code);
			imageButton_Code = (ImageButton) findViewById(R.id.imageButton_Code);

			DateDiagnosed = (TextView) findViewById(R.id.DateDiagnosed);
			editText_AgeofOnset = (EditText) findViewById(R.id.editText_AgeofOnset);
			drop_down_ConditionStatus = (Spinner) findViewById(R.id.drop_down_ConditionStatus);
			editText_Notes = (TextView) findViewById(R.id.editText_Notes);
			TableRow_Physician = (TableRow) findViewById(R.id.TableRow_Physician);
			EditText_Physician = (EditText) findViewById(R.id.EditText_Physician);
			// The physician row appears only in edit mode, where CheckEditORAdd fills it; Save
			// sends the signed-in user's ID rather than this field's text.
			TableRow_Physician.setVisibility(View.GONE);
			
			btn_Save = (Button) findViewById(R.id.btn_Save);
			btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
			
			// Age of onset defaults to the patient's current age as text; edit mode later
			// overwrites it with the stored value.
			editText_AgeofOnset.setText(Teriac.Get_Patient_AgeString(activity));
			
			// In add mode only admins and visit permission levels 7 or 8 see Save; in edit mode
			// CheckEditORAdd replaces this with ViewDataPatientVisits.IsEditable.
			if (Teriac.Get_IsAdmin(activity) || Teriac.Get_PermissionsPatientsVisits(activity) == 7 ||  Teriac.Get_PermissionsPatientsVisits(activity) == 8) {
				btn_Save.setVisibility(View.VISIBLE);
			}
			else {
				btn_Save.setVisibility(View.GONE);
			}
			
			AddDataOnDropDownConditionStatus();

			// Get current date
			c = Calendar.getInstance();
			// Parsing the formatted fields gives a 1-based month, so a March date yields mm 3,
			// whereas Calendar itself holds that month as 2.
			yy = Integer.parseInt(new SimpleDateFormat("yyyy")
				.format(c.getTime()));
			mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
			dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
	
			DateDiagnosed.setText(new SimpleDateFormat("dd MMM yyyy")
				.format(c.getTime()));
	
			DateDiagnosed.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
		
					// Request code 3 marks the date picker result in onActivityResult; the current
					// yy, mm, dd are passed so that the picker opens on the shown date.
					Intent intent = new Intent(getBaseContext(), Popup_Date.class);
					intent.putExtra("yyy", yy);
					intent.putExtra("MM", mm);
					intent.putExtra("dd", dd);
					startActivityForResult(intent, 3);
				}
			});
			
			textView_Condition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opening the name popup drops any earlier filter by pointing the view lists
					// back at the full lists, so row positions match the catalogue until the user
					// types.
					list_NameConditionICD10_View = list_NameConditionICD10;
					list_CodeICD10_View = list_CodeICD10;
					list_IdConditionICD10_View = list_IdConditionICD10;
					listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
							activity, list_NameConditionICD10_View));
					pwindo_Condition.showAtLocation(layout_Condition,
							Gravity.BOTTOM, 0, 0);
				}
			});
			
			imageButton_Condition.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list_NameConditionICD10_View = list_NameConditionICD10;
					list_CodeICD10_View = list_CodeICD10;
					list_IdConditionICD10_View = list_IdConditionICD10;
					listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
							activity, list_NameConditionICD10_View));
					pwindo_Condition.showAtLocation(layout_Condition,
							Gravity.BOTTOM, 0, 0);
				}
			});
			
			textView_Code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code popup uses the same reset but lists the code column of the same
					// rows.
					list_NameConditionICD10_View = list_NameConditionICD10;
					list_CodeICD10_View = list_CodeICD10;
					list_IdConditionICD10_View = list_IdConditionICD10;
					listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
							activity, list_CodeICD10_View));
					pwindo_Code.showAtLocation(layout_Condition,
							Gravity.BOTTOM, 0, 0);
				}
			});
			
			imageButton_Code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					list_NameConditionICD10_View = list_NameConditionICD10;
					list_CodeICD10_View = list_CodeICD10;
					list_IdConditionICD10_View = list_IdConditionICD10;
					listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
							activity, list_CodeICD10_View));
					pwindo_Code.showAtLocation(layout_Condition,
							Gravity.BOTTOM, 0, 0);
				}
			});

		    drop_down_ConditionStatus.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position,
						long id) {
					// The stored position indexes list_ConditionStatus, whose text Save sends.
					return_drop_down_ConditionStatus = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});	
		    		    
			editText_Notes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Notes are edited in a separate Popup_EditText screen; request code 1 brings
					// the text back in onActivityResult.
					Intent intent = new Intent(activity, Popup_EditText.class);
					intent.putExtra("Text", editText_Notes.getText().toString());
					intent.putExtra("Edit", true);
					startActivityForResult(intent, 1);
				}
			});
		    			
			btn_Save.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Save needs a chosen condition; because popup picks set both indexes, the
					// -1/-1 case means nothing was picked in either popup.
					if (return_drop_down_Condition == -1 && return_drop_down_Code == -1) {
						Teriac.AlertDialog(activity,"Condition is required.");
					}
					else {
						// Copies whichever index is set onto the other so both tasks can read
						// return_drop_down_Condition; for example, Condition -1 and Code 7 become
						// 7 and 7.
						if (return_drop_down_Condition == -1)
							return_drop_down_Condition = return_drop_down_Code;
						else
							return_drop_down_Code = return_drop_down_Condition;
						if (Teriac.haveNetworkConnection(activity)) {
							// Edit is false until CheckEditORAdd reads the intent, so a Save made
							// before the catalogue has loaded takes the Add path.
							if(!Edit) {
								new PopupMenuPatientVisitAddAssessmentICD10.AddPVAssessmentConditionsICD10().execute(Teriac.IP_address+"/AddPVAssessmentConditionsICD10/"+Teriac.Get_Token(activity));
							}
							else {
								new PopupMenuPatientVisitAddAssessmentICD10.EditPVAssessmentConditionsICD10().execute(Teriac.IP_address+"/EditPVAssessmentConditionsICD10/"+Teriac.Get_Token(activity));		
							}
						}
						else {
							Teriac.AlertDialog(activity,"No Internet connection");
						}
					}
				}
			});
				

			btn_Cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {		
					// Prepare data intent
					Intent returnIntent = new Intent();
					// Activity finished, return to the parent 
					setResult(RESULT_CANCELED, returnIntent);        
					PopupMenuPatientVisitAddAssessmentICD10.this.finish();
				}
			});
			
			// The popups must exist before any click listener above runs, since each listener
			// shows pwindo_Condition or pwindo_Code.
			Pwindo_Condition();
			Pwindo_Code();

			// The dialog is built before the first task starts because every task's onPreExecute
			// calls pDialog.isShowing.
			pDialog = new ProgressDialog(activity, 3);
		    pDialog.setMessage("Please wait..");
		    pDialog.setIndeterminate(true);
		    pDialog.setCancelable(false);
	 
		    // Loading starts here, from the local cache first.
		    new PopupMenuPatientVisitAddAssessmentICD10.GetConditionICD10().execute("");	   
		    	   
	}
	
	/**
	 * Builds the search-by-name popup: a ListView of names, a search box that narrows it by
	 * prefix, a clear button and a Cancel button. The window is created focusable so the search
	 * box can take typing.
	 */
	public void Pwindo_Condition() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_Condition = layoutInflater.inflate(
				R.layout.popup_message_find_name, null);
		pwindo_Condition = new PopupWindow(layout_Condition,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		listView_NameCondition = (ListView) layout_Condition
				.findViewById(R.id.list_view);
		listView_NameCondition.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, final View view,
                             int position, long id) {
            	 // The row position refers to the filtered view lists, so the ID at that row is
            	 // looked up in the full ID list to get a catalogue index; for example, after
            	 // filtering, row 0 may be catalogue index 412.
            	 return_drop_down_Condition = list_IdConditionICD10.indexOf(list_IdConditionICD10_View.get(position));
            	 return_drop_down_Code = return_drop_down_Condition;
            	 textView_Condition.setText(list_NameConditionICD10_View.get(position));
            	 textView_Code.setText(list_CodeICD10_View.get(position));
            	 pwindo_Condition.dismiss();
             }
		}); 	
		
		EditText_Condition = (EditText) layout_Condition
				.findViewById(R.id.EditText_Search);
		EditText_Condition.addTextChangedListener(new TextWatcher() {
		
	    	@Override
	        public void afterTextChanged(Editable s) {
	    		
	        }
	    	
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }
	    
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	            try{
			    	// Runs on each keystroke; an empty box leaves the current view lists as they
			    	// are, so only the clear button brings back the full list.
			    	if(!EditText_Condition.getText().toString().equals("") ){
			    	      list_NameConditionICD10_View = new ArrayList<String>();
			    	      list_CodeICD10_View = new ArrayList<String>();
			    	      list_IdConditionICD10_View = new ArrayList<Long>();
			    	      for(int i=0;i<list_NameConditionICD10.size();i++) {
			    	    	  // Case-insensitive prefix match on the name: indexOf(...)==0 means
			    	    	  // the typed text starts the name, so typing "diab" matches "Diabetes
			    	    	  // ..." but not "Type 2 diabetes".
			    	    	  if(list_NameConditionICD10.get(i).toUpperCase().indexOf(EditText_Condition.getText().toString().toUpperCase())==0) {
			    		    	   list_NameConditionICD10_View.add(list_NameConditionICD10.get(i));
			    		    	   list_CodeICD10_View.add(list_CodeICD10.get(i));
			    		    	   list_IdConditionICD10_View.add(list_IdConditionICD10.get(i));
			    	    	  }
			    	   }
			    	   listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
			    			   activity, list_NameConditionICD10_View));
		   			   // Read as (both indexes set) or (add mode); in that case the filtered popup
		   			   // is shown. In edit mode with an unset index, the filtered rows are instead
		   			   // searched for the stored ConditionID to restore
		   			   // return_drop_down_Condition.
		   			   if(return_drop_down_Condition != -1 && return_drop_down_Code != -1 || !Edit) {
		   				   pwindo_Condition.showAtLocation(layout_Condition,
			    			Gravity.BOTTOM, 0, 0); 
		   			   }
		   			   else {
		   				for(int i=0;i<list_NameConditionICD10_View.size();i++) {
		   					  if(list_IdConditionICD10_View.get(i).equals(DataPatientVisitsAssessmentConditionsICD10.ConditionID[PositionEdit])) {		   						  
		   						  return_drop_down_Condition=list_IdConditionICD10.indexOf(list_IdConditionICD10_View.get(i));
		   						  break;
		   					  }
		   				}
		   			   }
			    	}
		    	}catch (Exception e) {
		    		
				}
	        }
	    });
		
		// Pwindo_Code reassigns this field, but this button keeps its listener; after both
		// builders run, the field refers to the code popup's button.
		btn_clear_search_text = (ImageButton) layout_Condition.findViewById(R.id.btn_clear_search_text);
        btn_clear_search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			      // The view lists are reset before the box is emptied; the empty-text branch of
			      // onTextChanged does nothing, so the full list stays shown.
			      list_NameConditionICD10_View = list_NameConditionICD10;
			      list_CodeICD10_View = list_CodeICD10;
			      list_IdConditionICD10_View = list_IdConditionICD10;
			      listView_NameCondition.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
			    		  activity, list_NameConditionICD10_View));
			      EditText_Condition.setText("");
            }
        });
		
		Button Cancel = (Button) layout_Condition.findViewById(R.id.btn_Cancel);
		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwindo_Condition.dismiss();
			}
		});
	}
	
	private  ImageButton btn_clear_search_text;
	
	/**
	 * Same structure as Pwindo_Condition, but the rows show codes and the search matches the start
	 * of the code, so typing "e11" finds "E11.9".
	 */
	public void Pwindo_Code() {
		LayoutInflater layoutInflater = (LayoutInflater) activity
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_Code = layoutInflater.inflate(
				R.layout.popup_message_find_name, null);
		pwindo_Code = new PopupWindow(layout_Code,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);

		listView_Code = (ListView) layout_Code
				.findViewById(R.id.list_view);
		listView_Code.setOnItemClickListener(new OnItemClickListener() {
             @Override
             public void onItemClick(AdapterView<?> parent, final View view,
                             int position, long id) {
            	 // A code pick sets the same catalogue index in both selection fields and fills
            	 // both text views from one row, so the shown name and code belong together.
            	 return_drop_down_Code = list_IdConditionICD10.indexOf(list_IdConditionICD10_View.get(position));
            	 return_drop_down_Condition = return_drop_down_Code;
            	 textView_Condition.setText(list_NameConditionICD10_View.get(position));
            	 textView_Code.setText(list_CodeICD10_View.get(position));
            	 pwindo_Code.dismiss();
             }
		}); 	
		
		EditText_Code = (EditText) layout_Code
				.findViewById(R.id.EditText_Search);
		EditText_Code.addTextChangedListener(new TextWatcher() {
		
	    	@Override
	        public void afterTextChanged(Editable s) {
	    		
	        }
	    	
	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            
	        }
	    
	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	try{
			    	if(!EditText_Code.getText().toString().equals("") ){
				    	  list_NameConditionICD10_View = new ArrayList<String>();
					      list_CodeICD10_View = new ArrayList<String>();
					      list_IdConditionICD10_View = new ArrayList<Long>();
				    	  for(int i=0;i<list_NameConditionICD10.size();i++) {
		    	    	  if(list_CodeICD10.get(i).toUpperCase().indexOf(EditText_Code.getText().toString().toUpperCase())==0) {
		    		    	   list_NameConditionICD10_View.add(list_NameConditionICD10.get(i));
		    		    	   list_CodeICD10_View.add(list_CodeICD10.get(i));
		    		    	   list_IdConditionICD10_View.add(list_IdConditionICD10.get(i));
		    	    	  }
		    	    	  }
				    	  listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
				    			   activity, list_CodeICD10_View));
				    	  // Unlike the name search, this does not show the popup again; in edit
				    	  // mode with an unset index, it restores return_drop_down_Code from the
				    	  // stored ConditionID.
				    	  if(return_drop_down_Condition != -1 && return_drop_down_Code != -1 || !Edit)
			    			  return;
			    		  for(int i=0;i<list_NameConditionICD10_View.size();i++) {
		   					  if(list_IdConditionICD10_View.get(i).equals(DataPatientVisitsAssessmentConditionsICD10.ConditionID[PositionEdit])) {		   						  
		   						  return_drop_down_Code=list_IdConditionICD10.indexOf(list_IdConditionICD10_View.get(i));
		   						  break;
		   					  }
			    		  }
			    	}
		    	}catch (Exception e) {
		    		
				}
	        }
	    });
		
		btn_clear_search_text = (ImageButton) layout_Code.findViewById(R.id.btn_clear_search_text);
        btn_clear_search_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
			      list_NameConditionICD10_View = list_NameConditionICD10;
			      list_CodeICD10_View = list_CodeICD10;
			      list_IdConditionICD10_View = list_IdConditionICD10;
			      listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(
			    		  activity, list_CodeICD10_View));
			      EditText_Code.setText("");
            }
        });
		
		Button Cancel = (Button) layout_Code.findViewById(R.id.btn_Cancel);
		Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pwindo_Code.dismiss();
			}
		});
	}
	
	/**
	 * Downloads the whole ICD-10 catalogue with a GET, replaces the three full lists and writes
	 * them to the local cache under fixed keys. Later openings of the form can then read the cache
	 * instead of downloading. GetConditionICD10 starts it when a cached list is empty.
	 */
	class ViewDataNameAssessmentICD10 extends AsyncTask<String, String, String> {
	    
		private JSONObject jsonObject;
		private JSONArray jsonItems;
		
		@Override
		protected void onPreExecute() {
			// The guard avoids a second show when tasks chain. When rotation is allowed, the
			// screen is pinned to its current orientation, which keeps a rotation from recreating
			// the activity during the request.
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation ) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //Basically can be used for Landscape orientation
					}
					else {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //Can be used for Portrait Orientation
					}
				}			
				pDialog.show();	
			}
		}
	 
	    @Override
	    protected String doInBackground(String... f_url) {
	    	try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
		 		HttpGet httpget = new HttpGet(f_url[0]);
		        
		 		HttpResponse response = httpsclient.execute(httpget);
			 	HttpEntity entity = response.getEntity();
			 		
			 	// With an empty body, jsonObject stays null and the next getJSONArray throws; the
			 	// catch swallows it and the lists keep their previous contents.
			 	if (entity.getContentLength() != 0) {
			 		 InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			 		 StringBuilder sb=new StringBuilder();
			 		 BufferedReader br = new BufferedReader(is);
			 		 String read = br.readLine();
			 		 
			 		 while(read != null) {
			 			  sb.append(read);
			 			  read = br.readLine();
			 	      } 
				     jsonObject = new JSONObject(sb.toString());
			    }	    
			    // Expects an array of objects with ID, Code and Name. Fresh lists are created, so
			    // any view list still pointing at the old lists keeps the old contents.
			    jsonItems = jsonObject.getJSONArray("ViewDataNameAssessmentICD10Result");
			    list_IdConditionICD10 = new ArrayList<Long>();
				list_CodeICD10 = new ArrayList<String>();
				list_NameConditionICD10 = new ArrayList<String>();
			    if (jsonItems.length() > 0) { 
			    	for (int i = 0; i < jsonItems.length(); i++) {
			    		JSONObject e = jsonItems.getJSONObject(i);
			    		list_IdConditionICD10.add(e.getLong("ID"));
			    		list_CodeICD10.add(e.getString("Code"));
			    		list_NameConditionICD10.add(e.getString("Name"));
			    	}
			    }
			    // Writing all three lists lets GetConditionICD10 find a complete catalogue next
			    // time.
			    Teriac.writeObject(activity, "IdConditionICD10", list_IdConditionICD10);
			    Teriac.writeObject(activity, "CodeICD10", list_CodeICD10);
			    Teriac.writeObject(activity, "NameConditionICD10", list_NameConditionICD10);
	    	} catch (Exception e) {
			}
	    	return null; 	
	    }	
	 
	    @Override
	    protected void onPostExecute(String file_url) {
	    	try {
	    		// CheckEditORAdd runs on the UI thread now that the lists are filled; any
	    		// exception from it dismisses the dialog and logs the user out.
	    		CheckEditORAdd();
	    	} catch (Exception e) {
	    		try {
	    			pDialog.dismiss();
		    	} catch (Exception ex) {} 
	    		Teriac.logout(activity);
	    		return;
			}
	    	try {
    			pDialog.dismiss();
	    	} catch (Exception e) {}
	    }	
		    	
	}
	
	/**
	 * Reads the catalogue from the local cache in the background. When any list is empty it falls
	 * back to ViewDataNameAssessmentICD10; otherwise it goes straight to CheckEditORAdd.
	 */
	class GetConditionICD10 extends AsyncTask<String, String, String> {
		 
		
		@Override
		protected void onPreExecute() {
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation ) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //Basically can be used for Landscape orientation
					}
					else {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //Can be used for Portrait Orientation
					}
				}			
				pDialog.show();	
			}
		}
	 
	    @Override
	    protected String doInBackground(String... f_url) {
	    	try {
	    		// The unchecked casts expect the cache to hold the ArrayList objects written by
	    		// ViewDataNameAssessmentICD10; a thrown read failure is swallowed and leaves the
	    		// lists as they were.
	    		list_IdConditionICD10 = (ArrayList<Long>) Teriac.readObject(activity, "IdConditionICD10");
				list_CodeICD10 = (ArrayList<String>) Teriac.readObject(activity, "CodeICD10");
				list_NameConditionICD10 = (ArrayList<String>) Teriac.readObject(activity, "NameConditionICD10");
	    	} catch (Exception e) {}
	    	return null; 	
	    }	
	 
	    @Override
	    protected void onPostExecute(String file_url) {
	    	try {
    			// The dialog is dismissed before any follow-up task starts, so that task's
    			// onPreExecute can show it again.
    			pDialog.dismiss();
	    	} catch (Exception e) {}
	    	// One empty list is enough to trigger a full download; for example, a cache with 0 IDs
	    	// but a filled name list still goes to the server.
	    	if (list_IdConditionICD10.size() == 0 || list_CodeICD10.size() == 0 || list_NameConditionICD10.size() == 0) {
	    		if (Teriac.haveNetworkConnection(activity)) {
		    		new ViewDataNameAssessmentICD10().execute(Teriac.IP_address+"/ViewDataNameAssessmentICD10/"+Teriac.Get_Token(activity));
	    		}
	    		else {
	    			Teriac.AlertDialog(activity,"No Internet connection");
	    		}
	    	}
	    	else {
		    	CheckEditORAdd();
	    	}
	    }	
		    	
	}
	
	/**
	 * Fills the form for edit mode from the DataPatientVisitsAssessmentConditionsICD10 arrays at
	 * the Position extra; in add mode it only records Edit as false. It needs the launching intent
	 * to carry extras, and it needs the catalogue loaded, because it looks up the stored
	 * ConditionID in the full lists.
	 */
	public void CheckEditORAdd() {
		Edit = getIntent().getExtras().getBoolean("Edit");
		if (Edit) {
			PositionEdit = getIntent().getExtras().getInt("Position"); 
			textView_Condition.setText(DataPatientVisitsAssessmentConditionsICD10.Condition[PositionEdit]);
			textView_Code.setText(DataPatientVisitsAssessmentConditionsICD10.Code[PositionEdit]);

			DateDiagnosed.setText(DataPatientVisitsAssessmentConditionsICD10.DateDiagnosed[PositionEdit]);
			DateDiagnosed.setFocusable(false);
			editText_AgeofOnset.setText(DataPatientVisitsAssessmentConditionsICD10.AgeOfOnset[PositionEdit]);
			editText_Notes.setText(DataPatientVisitsAssessmentConditionsICD10.Comments[PositionEdit]);
			TableRow_Physician.setVisibility(View.VISIBLE);
			EditText_Physician.setText(DataPatientVisitsAssessmentConditionsICD10.Physician[PositionEdit]);

			// Matches the stored status text exactly against the four spinner entries; with no
			// match, the spinner and the index keep their current values.
			for(int i=0;i<list_ConditionStatus.size();i++) {
				if(list_ConditionStatus.get(i).equals(DataPatientVisitsAssessmentConditionsICD10.ConditionStatus[PositionEdit])) {
					drop_down_ConditionStatus.setSelection(i);
					return_drop_down_ConditionStatus = i;
					break;
				}
			}

			// Use the stored diagnosis date
			c.set(DataPatientVisitsAssessmentConditionsICD10.DateDiagnosed_Year[PositionEdit], DataPatientVisitsAssessmentConditionsICD10.DateDiagnosed_Month[PositionEdit]-1, DataPatientVisitsAssessmentConditionsICD10.DateDiagnosed_Day[PositionEdit]); 
			// Stored months are 1-based, hence the -1 in c.set just above; re-reading the fields
			// gives yy, mm, dd in the same form that onCreate produced.
			yy = Integer.parseInt(new SimpleDateFormat("yyyy")
				.format(c.getTime()));
			mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
			dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
	
			DateDiagnosed.setText(new SimpleDateFormat("dd MMM yyyy")
				.format(c.getTime()));
			
	   	    // Edit mode selects by scanning the full lists for the stored ConditionID. If the ID
	   	    // is absent, both indexes stay -1 and the typed-search branches try again later.
	   	    list_NameConditionICD10_View = list_NameConditionICD10;
		    list_CodeICD10_View = list_CodeICD10;
		    list_IdConditionICD10_View = list_IdConditionICD10;
			for(int i=0;i<list_NameConditionICD10_View.size();i++) {
				if(list_IdConditionICD10_View.get(i).equals(DataPatientVisitsAssessmentConditionsICD10.ConditionID[PositionEdit])) {
					return_drop_down_Condition=i;
					return_drop_down_Code=i;
					break;
				}
			}			
			
			// Edit mode overrides the add-mode permission check; INVISIBLE keeps the button's
			// space in the layout, unlike GONE.
			if (ViewDataPatientVisits.IsEditable) {
				btn_Save.setVisibility(View.VISIBLE);
			}
			else {
				btn_Save.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Handles the two child screens: request 1 is the notes editor and request 3 is the date
	 * picker. A null data intent throws inside each try and is ignored, leaving the form
	 * unchanged.
	 */
	@Override
	@SuppressLint("NewApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1) {
			try {
				String Notes = data.getStringExtra("Text");
				editText_Notes.setText(Notes);
			}catch (Exception e) {}
		}
		else if(requestCode == 3) {
			try {
				// The picker returns t: 1 carries a chosen date, and 2 asks for the picker to be
				// opened again with the current values.
				if(data.getExtras().getInt("t") == 1) {
					Calendar selectedDate = Calendar.getInstance();
					// The returned MM goes into Calendar.set unchanged, so Calendar treats it as
					// its zero-based month.
					selectedDate.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
					
					Calendar C_DateOfBirth = Calendar.getInstance();
					C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
					
					// compareTo gives 1 when the first Calendar is later, so the date is rejected
					// if the birth date is after it or if it is after now. Each Calendar keeps the
					// time of day at which it was created, so picking today normally passes
					// because selectedDate was created before the final getInstance.
					if(C_DateOfBirth.compareTo(selectedDate) == 1 || (selectedDate.compareTo(Calendar.getInstance()) == 1)) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, 3);
						alertDialogBuilder.setTitle(getString(R.string.app_name));
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);
						alertDialogBuilder.setMessage("Date invalid.");
						alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
								// Confirming the error reopens the picker with the earlier yy, mm,
								// dd, since a rejected date changes none of them.
								Intent intent = new Intent(getBaseContext(), Popup_Date.class);
								intent.putExtra("yyy", yy);
								intent.putExtra("MM", mm);
								intent.putExtra("dd", dd);
								startActivityForResult(intent, 3);
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.show();
						TextView Text = (TextView) alertDialog.findViewById(android.R.id.message);
						Text.setTextSize(3,9);
						return;
					}
					
					// Only an accepted date replaces c and is split again into yy, mm, dd for the
					// label and for Save.
					c = selectedDate;
					yy = Integer.parseInt(new SimpleDateFormat("yyyy")
						.format(c.getTime()));
					mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
					dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
			
					DateDiagnosed.setText(new SimpleDateFormat("dd MMM yyyy")
						.format(c.getTime()));
				}
				else if (data.getExtras().getInt("t") == 2) {
					Intent intent = new Intent(getBaseContext(), Popup_Date.class);
					intent.putExtra("yyy", yy);
					intent.putExtra("MM", mm);
					intent.putExtra("dd", dd);
					startActivityForResult(intent, 3);
				}
			}catch (Exception e) {}
		}
	}
	
	/**
	 * Back first closes whichever search popup is open, name popup before code popup. With none
	 * open, it returns true without calling super, so the key-up is consumed and the form stays
	 * open; other keys go to super.onKeyDown.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean eventProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(pwindo_Condition.isShowing()){
				 pwindo_Condition.dismiss();
			 }
			 else if(pwindo_Code.isShowing()){
				 pwindo_Code.dismiss();
			 }
			 else {
				 eventProcessed = true; 
			 }
		}
		else {
			eventProcessed = super.onKeyDown(keyCode, event);
		}
		return eventProcessed;
	}
  	
	/**
	 * Fixed status choices. Their order defines the index kept in
	 * return_drop_down_ConditionStatus, so index 0, Severe, is what Save sends until another entry
	 * is selected.
	 */
	private void AddDataOnDropDownConditionStatus() {
		list_ConditionStatus = new ArrayList<String>();
		list_ConditionStatus.add("Severe");
		list_ConditionStatus.add("Moderate");
		list_ConditionStatus.add("Mild");
		list_ConditionStatus.add("Unspecified");

		drop_down_ConditionStatus.setAdapter(new DropDownListAdapter(activity,
		  		  list_ConditionStatus));
	}
	
	/**
	 * POSTs a new assessment row built from the form and parses the reply in onPostExecute. It
	 * reads return_drop_down_Condition as a catalogue index, which the Save handler makes sure is
	 * not -1 before starting it.
	 */
	class AddPVAssessmentConditionsICD10 extends AsyncTask<String, String, String> {
		 
	    private JSONObject jsonObject;
		private JSONArray jsonItems;
		
		@Override
		protected void onPreExecute() {
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation ) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //Basically can be used for Landscape orientation
					}
					else {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //Can be used for Portrait Orientation
					}
				}			
				pDialog.show();	
			}
		}
	 
	    @Override
	    protected String doInBackground(String... f_url) {
	    	try {
		    	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		 		HttpPost httpost = new HttpPost(f_url[0]);

				// The body is {"item":{...}}. Text fields are URL-encoded before being placed in
				// the JSON, so a space in the notes is sent as "+". The date goes as three
				// numbers: yy, 1-based mm and dd.
				JSONStringer AddPVAssessmentConditionsICD10_item = new JSONStringer()	
					.object().key("item").object()	
					.key("PatientVisitID").value(DataPatientVisitsAssessmentConditionsICD10.PatientVisitID)
					.key("ICD10ID").value(list_IdConditionICD10.get(return_drop_down_Condition))
					.key("DateDiagnosed_yyy").value(yy)
					.key("DateDiagnosed_mm").value(mm)
					.key("DateDiagnosed_dd").value(dd)
					.key("AgeOfOnset").value(URLEncoder.encode(editText_AgeofOnset.getText().toString().trim()))
					.key("ConditionStatus").value(URLEncoder.encode(list_ConditionStatus.get(return_drop_down_ConditionStatus)))
					.key("Comments").value(URLEncoder.encode(editText_Notes.getText().toString().trim()))
					.key("PhysicianUserID").value(Teriac.Get_UserId(activity))
					.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject().endObject();

		 		StringEntity se = new StringEntity(AddPVAssessmentConditionsICD10_item.toString());
		 		httpost.setEntity(se);
		 		httpost.setHeader("Accept", "application/json");
		 		httpost.setHeader("Content-type", "application/json");

		 		HttpResponse response = httpclient.execute(httpost);
			 	HttpEntity entity = response.getEntity();
			 		
			 	// An empty reply leaves jsonObject null, and onPostExecute's catch turns that into
			 	// a logout.
			 	if (entity.getContentLength() != 0) {
			 		 InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			 		 StringBuilder sb=new StringBuilder();
			 		 BufferedReader br = new BufferedReader(is);
			 		 String read = br.readLine();
			 		 
			 		 while(read != null) {
			 			  sb.append(read);
			 			  read = br.readLine();
			 	      } 
				     jsonObject = new JSONObject(sb.toString());
				 } 
		 		 
	    	} catch (Exception e) {}
	    	return null; 	
	    }	
	 
	    @Override
	    protected void onPostExecute(String file_url) {
	    	try {
	    		// The Result string decides the outcome: "null" logs out, and "Found" means the
	    		// server refused an empty or duplicate condition. Any other value counts as
	    		// success: the list data is refreshed and the form closes.
	    		String PVAssessmentConditionsICD10ID = jsonObject.getString("AddPVAssessmentConditionsICD10Result");
	    		if(PVAssessmentConditionsICD10ID.equals("null")) {
	    			Teriac.logout(activity);
	    		}
	    		else if (PVAssessmentConditionsICD10ID.equals("Found")) {
	    			Teriac.AlertDialog(activity,"You cannot add an empty condition or the same condition twice for the same patient visit diagnoses.");
	    		}
	    		else {
	    			DataPatientVisitsAssessmentConditionsICD10.RefreshData();
	    			activity.finish(); 
	    		}
	    	} catch (Exception e) {
	    		// Any failure here, including a missing or malformed reply, dismisses the dialog
	    		// and logs the user out.
	    		try {
	    			pDialog.dismiss();
		    	} catch (Exception ex) {} 
	    		Teriac.logout(activity);
	    		return;
			}
	    	try {
    			pDialog.dismiss();
	    	} catch (Exception e) {}
	    }	
		    	
	}
	
	/**
	 * Same flow as the add task, but the JSON also names the existing row by
	 * PVAssessmentConditionsICD10ID at PositionEdit, and the reply is read under
	 * EditPVAssessmentConditionsICD10Result.
	 */
	class EditPVAssessmentConditionsICD10 extends AsyncTask<String, String, String> {
	 
	    private JSONObject jsonObject;
		private JSONArray jsonItems;
		
		@Override
		protected void onPreExecute() {
			if (!pDialog.isShowing()) {
				if (Teriac.screen_rotation ) {
					if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE); //Basically can be used for Landscape orientation
					}
					else {
					    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT); //Can be used for Portrait Orientation
					}
				}			
				pDialog.show();	
			}
		}
	 
	    @Override
	    protected String doInBackground(String... f_url) {
	    	try {
		    	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		 		HttpPost httpost = new HttpPost(f_url[0]);

		 		// The field order differs from the add body, but the keys and the URL-encoding are
		 		// the same; the date sent is the one restored from the stored row or newly picked
		 		// into c.
		 		JSONStringer AddPVAssessmentConditionsICD10_item = new JSONStringer()	
					.object().key("item").object()	
					.key("PVAssessmentConditionsICD10ID").value(DataPatientVisitsAssessmentConditionsICD10.PVAssessmentConditionsICD10ID[PositionEdit])
					.key("PatientVisitID").value(DataPatientVisitsAssessmentConditionsICD10.PatientVisitID)
					.key("ICD10ID").value(list_IdConditionICD10.get(return_drop_down_Condition))    	
					.key("AgeOfOnset").value(URLEncoder.encode(editText_AgeofOnset.getText().toString().trim()))
					.key("ConditionStatus").value(URLEncoder.encode(list_ConditionStatus.get(return_drop_down_ConditionStatus)))
					.key("Comments").value(URLEncoder.encode(editText_Notes.getText().toString().trim()))
					.key("PhysicianUserID").value(Teriac.Get_UserId(activity))
					.key("DateDiagnosed_yyy").value(yy)
					.key("DateDiagnosed_mm").value(mm)
					.key("DateDiagnosed_dd").value(dd)
					.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
				.endObject().endObject();

		 		StringEntity se = new StringEntity(AddPVAssessmentConditionsICD10_item.toString());
		 		httpost.setEntity(se);
		 		httpost.setHeader("Accept", "application/json");
		 		httpost.setHeader("Content-type", "application/json");

		 		HttpResponse response = httpclient.execute(httpost);
			 	HttpEntity entity = response.getEntity();

			 	if (entity.getContentLength() != 0) {
			 		 InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			 		 StringBuilder sb=new StringBuilder();
			 		 BufferedReader br = new BufferedReader(is);
			 		 String read = br.readLine();

			 		 while(read != null) {
			 			  sb.append(read);
			 			  read = br.readLine();
			 	      } 
				     jsonObject = new JSONObject(sb.toString());
				 }
	    	} catch (Exception e) {}
	    	return null; 	
	    }	
	 
	    @Override
	    protected void onPostExecute(String file_url) {
	    	try {
	    		// Here an empty result string is reported as an error and the form stays open;
	    		// "null" logs out and anything else refreshes the data and closes the form.
	    		String PVAssessmentConditionsICD10ID = jsonObject.getString("EditPVAssessmentConditionsICD10Result");
	    		if(PVAssessmentConditionsICD10ID.equals("null")) {
	    			Teriac.logout(activity);
	    		}
	    		else if (PVAssessmentConditionsICD10ID.equals("")) {
	    			Teriac.AlertDialog(activity,"An error occured during the Edit Assessment ICD10 process, please contact support.");
	    		}
	    		else {
	    			DataPatientVisitsAssessmentConditionsICD10.RefreshData();
	    			activity.finish(); 
	    		}
	    	} catch (Exception e) {
	    		try {
	    			pDialog.dismiss();
		    	} catch (Exception ex) {} 
	    		Teriac.logout(activity);
	    		return;
			}
	    	try {
    			pDialog.dismiss();
	    	} catch (Exception e) {}
	    }	
		    	
	}
}
