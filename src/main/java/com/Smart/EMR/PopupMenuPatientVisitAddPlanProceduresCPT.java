/*
 * Lets the user add a planned procedure code to a patient visit, or edit an existing one, and
 * sends it to the server. On creation it fetches the full code list with a GET request and fills
 * three parallel lists (procedure name, code, id). CheckEditORAdd then either leaves the form
 * blank or fills it from the DataPatientVisitsPlanProceduresCPT arrays at the position passed in
 * the Intent. Two search popups, one filtering by name and one by code, write the same selected
 * index. The date comes back from Popup_DateAndTime and the result text from Popup_EditText
 * through onActivityResult, and Save posts the form as JSON through AddPVPlanProceduresCPT or
 * EditPVPlanProceduresCPT.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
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

public class PopupMenuPatientVisitAddPlanProceduresCPT extends Activity{
	
	private Button btn_Save,btn_Cancel;
	private TextView ProcedureDate,textView_Procedure,textView_Code,textView_Result;
	private EditText EditText_Procedure,EditText_Code,editText_location,EditText_Physician;
	private ListView listView_Procedure,listView_Code;
	private Calendar c;
	/**
	 * yy stays 0 until a date is picked or loaded from an existing record, and the Save and picker
	 * code read yy==0 as "no procedure date chosen"; mm and dd hold a 1-based month and a day, and
	 * Hours and Minutes hold a 24-hour time.
	 */
	private int yy,mm,dd,Hours=0,Minutes=0;
	/**
	 * Kept as a field so the anonymous listeners and inner AsyncTasks can reach this Activity
	 * without the qualified this.
	 */
	final Activity activity = this;
	private ImageButton imageButton_Procedure,imageButton_Code;
	
	private View layout_Procedure,layout_Code;
	private PopupWindow pwindo_Procedure,pwindo_Code;
	
	/**
	 * Full code list from the server, held as three parallel lists: entry i of each list belongs
	 * to the same code, and the selected index fields refer to positions here.
	 */
	private ArrayList<String> list_ProcedureCPT = new ArrayList<String>();
	private ArrayList<String> list_CodeCPT = new ArrayList<String>();
	private ArrayList<String> list_IdCPT = new ArrayList<String>();
	
	/**
	 * Lists the popups actually show, either the full lists above (same objects) or new filtered
	 * copies; a position tapped in a popup indexes these, not the full lists.
	 */
	private ArrayList<String> list_ProcedureCPT_View = new ArrayList<String>();
	private ArrayList<String> list_CodeCPT_View = new ArrayList<String>();
	private ArrayList<String> list_IdCPT_View = new ArrayList<String>();
	
	/**
	 * Index into the full lists of the chosen code, or -1 when nothing is chosen; every selection
	 * path sets both to the same value, so either one names the chosen code.
	 */
	private int return_drop_down_Procedure=-1,return_drop_down_Code=-1;
	
	private ProgressDialog pDialog;
	
	/**
	 * True when the Intent asked to edit an existing entry; set only in CheckEditORAdd, after the
	 * code list has loaded.
	 */
	private boolean Edit=false;
	
	/**
	 * Row in the DataPatientVisitsPlanProceduresCPT arrays being edited; only meaningful while
	 * Edit is true.
	 */
	private int PositionEdit=-1;
	
	private TableRow TableRow_Physician;
	
	/**
	 * Sent to the server with the save request; set just before each save task starts, from the
	 * revisit prompt's answer or false when no prompt is shown.
	 */
	boolean AddRevisit=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(PopupMenuPatientVisitAddPlanProceduresCPT.this);
		setContentView(R.layout.popup_message_patient_visit_add_plan_procedures_cpt);
		
		// Locks portrait only when rotation is turned off in the app setting; otherwise the
		// AsyncTasks pin the current orientation while they run.
		if (Teriac.screen_rotation==false)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		textView_Procedure = (TextView)findViewById(R.id.textView_Procedure);
		imageButton_Procedure = (ImageButton)findViewById(R.id.imageButton_Procedure);
		
		textView_Code = (TextView)findViewById(R.id.textView_Code);
		imageButton_Code = (ImageButton)findViewById(R.id.imageButton_Code);
		
		ProcedureDate = (TextView)findViewById(R.id.ProcedureDate);
		editText_location = (EditText)findViewById(R.id.editText_location);
		textView_Result = (TextView)findViewById(R.id.textView_Result);
		
		TableRow_Physician = (TableRow)findViewById(R.id.TableRow_Physician);
		EditText_Physician = (EditText)findViewById(R.id.EditText_Physician);
		
		// Hidden while adding; CheckEditORAdd shows it, with the stored physician, only in edit
		// mode.
		TableRow_Physician.setVisibility(View.GONE);
		
		btn_Save = (Button)findViewById(R.id.btn_Save);
		btn_Cancel = (Button)findViewById(R.id.btn_Cancel);
		
		// Save is shown for admins or for visit permission level 7 or 8; in edit mode
		// CheckEditORAdd later overrides this with ViewDataPatientVisits.IsEditable.
		if (Teriac.Get_IsAdmin(activity)==true||Teriac.Get_PermissionsPatientsVisits(activity)==7||Teriac.Get_PermissionsPatientsVisits(activity)==8)
			btn_Save.setVisibility(View.VISIBLE);
		else
			btn_Save.setVisibility(View.GONE);		
		
		// c starts as the current time and later holds the chosen procedure date; the Save check
		// compares it against now plus five hours.
		c = Calendar.getInstance();
		// Month and day are seeded from today so the picker opens on today, but yy is left at 0,
		// so the date still counts as unset until the user confirms one.
		mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
		dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
		
		ProcedureDate.setOnClickListener(new OnClickListener() {
			@SuppressLint({ "SimpleDateFormat", "NewApi" })
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), Popup_DateAndTime.class);
	            // With no year chosen yet, the picker is handed the current year from c.
	            if (yy==0)
	            	intent.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())));
	            else
	            	intent.putExtra("yyy", yy);
	            intent.putExtra("MM", mm);
	            intent.putExtra("dd", dd);
	            intent.putExtra("Hours", Hours);
	            intent.putExtra("Minutes", Minutes);
	            // Request code 3 routes the picker's reply to the date branch of onActivityResult.
	            startActivityForResult(intent, 3);
            }
		});
		
		textView_Procedure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Points the view lists at the full lists themselves, so a popup position equals a
				// full-list index until the user types a filter.
				list_ProcedureCPT_View = list_ProcedureCPT;
				list_CodeCPT_View = list_CodeCPT;
				list_IdCPT_View = list_IdCPT;
				listView_Procedure.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_ProcedureCPT_View));
				pwindo_Procedure.showAtLocation(layout_Procedure, Gravity.BOTTOM, 0, 0);
            }
		});
		
		// Same as tapping the procedure text: the arrow button opens the name popup with the
		// unfiltered list.
		imageButton_Procedure.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				list_ProcedureCPT_View = list_ProcedureCPT;
				list_CodeCPT_View = list_CodeCPT;
				list_IdCPT_View = list_IdCPT;
				listView_Procedure.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_ProcedureCPT_View));
				pwindo_Procedure.showAtLocation(layout_Procedure, Gravity.BOTTOM, 0, 0);
            }
		});
		
		textView_Code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				list_ProcedureCPT_View = list_ProcedureCPT;
				list_CodeCPT_View = list_CodeCPT;
				list_IdCPT_View = list_IdCPT;
				// The code popup shows the code column but shares the same view lists, so a tapped
				// row still maps to one entry across all three lists.
				listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeCPT_View));
				pwindo_Code.showAtLocation(layout_Code, Gravity.BOTTOM, 0, 0);
            }
		});
		
		imageButton_Code.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				list_ProcedureCPT_View = list_ProcedureCPT;
				list_CodeCPT_View = list_CodeCPT;
				list_IdCPT_View = list_IdCPT;
				listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeCPT_View));
				pwindo_Code.showAtLocation(layout_Code, Gravity.BOTTOM, 0, 0);
            }
		});
		
		textView_Result.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(activity,Popup_EditText.class);
		        i.putExtra("Text", textView_Result.getText().toString());
		        i.putExtra("Edit", true);
		        // Request code 1 routes the edited text back into textView_Result in
		        // onActivityResult.
		        startActivityForResult(i, 1);
            }    
		});
		
		btn_Save.setOnClickListener(new OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
				// A procedure and its code are one selection, so with both indices at -1 nothing
				// was picked.
				if (return_drop_down_Procedure==-1&&return_drop_down_Code==-1)
					Teriac.AlertDialog(activity, "Procedure is required.");
				else
				{	
					// If only one index is set, it is copied to the other; the save tasks read
					// return_drop_down_Procedure for the CPTCodeID, so it must not be -1 past this
					// point.
					if (return_drop_down_Procedure==-1)
						return_drop_down_Procedure=return_drop_down_Code;
					else
						return_drop_down_Code=return_drop_down_Procedure;
					
					if (Teriac.haveNetworkConnection(PopupMenuPatientVisitAddPlanProceduresCPT.this))
					{
						// A revisit is only offered for a date at least five hours ahead
						Calendar C_AfterFiveHours = Calendar.getInstance();		 
						C_AfterFiveHours.add(Calendar.HOUR_OF_DAY, 5);
						
						if (Edit==false)
						{	
							// No prompt when the date is unset (yy is 0) or earlier than now plus
							// five hours; for example at 10:00 a date of 14:30 saves directly,
							// while 15:30 shows the revisit question.
							if (yy==0||c.compareTo(C_AfterFiveHours)==-1)
							{
								AddRevisit=false;
								new AddPVPlanProceduresCPT().execute(Teriac.IP_address + "/AddPVPlanProceduresCPT/"+Teriac.Get_Token(activity));
							}
							else
							{
								final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
						  
						 		alertDialogBuilder.setTitle(activity.getString(R.string.app_name))
							 		.setIcon(R.drawable.icon_teriac)
							 		.setMessage("Do you want to add this procedure as revisit add link to scheduling?")
							 		.setCancelable(false)
							 		.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
							 			public void onClick(DialogInterface dialog,int id) {
							 				AddRevisit=true;
							    			new AddPVPlanProceduresCPT().execute(Teriac.IP_address + "/AddPVPlanProceduresCPT/"+Teriac.Get_Token(activity));
							    		}
							 		})
							 		.setPositiveButton("No",new DialogInterface.OnClickListener() {
							 			public void onClick(DialogInterface dialog,int id) {
							 				AddRevisit=false;
							 				new AddPVPlanProceduresCPT().execute(Teriac.IP_address + "/AddPVPlanProceduresCPT/"+Teriac.Get_Token(activity));
							    			dialog.cancel();
							    		}
						    		});
						 		
						 		final AlertDialog alertDialog = alertDialogBuilder.create();
						  		alertDialog.show();
						  		// Shrinks the default message text of the shown dialog to 9
						  		// points; the lookup only works after show() has built the
						  		// dialog's views.
						  		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
						  		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
							}
						}
						else
						{
							// When the stored record already had a year, editing never asks about
							// a revisit; the prompt appears only for an entry that had no date and
							// now gets one at least five hours ahead.
							if (DataPatientVisitsPlanProceduresCPT.ProcedureDate_Year[PositionEdit]!=0||yy==0||c.compareTo(C_AfterFiveHours)==-1)
							{
								AddRevisit=false;
								new EditPVPlanProceduresCPT().execute(Teriac.IP_address + "/EditPVPlanProceduresCPT/"+Teriac.Get_Token(activity));
							}
							else
							{
								final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
							  
						 		alertDialogBuilder.setTitle(activity.getString(R.string.app_name))
							 		.setIcon(R.drawable.icon_teriac)
							 		.setMessage("Do you want to add this procedure as revisit add link to scheduling?")
							 		.setCancelable(false)
							 		.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
							 			public void onClick(DialogInterface dialog,int id) {
							 				AddRevisit=true;
							    			new EditPVPlanProceduresCPT().execute(Teriac.IP_address + "/EditPVPlanProceduresCPT/"+Teriac.Get_Token(activity));
							    		}
							 		})
							 		.setPositiveButton("No",new DialogInterface.OnClickListener() {
							 			public void onClick(DialogInterface dialog,int id) {
							 				AddRevisit=false;			 				
							 				// Each answer starts exactly one edit task, so
							 				// AddRevisit is set before the background thread reads
							 				// it.
							 				new EditPVPlanProceduresCPT().execute(Teriac.IP_address + "/EditPVPlanProceduresCPT/"+Teriac.Get_Token(activity));
							    			dialog.cancel();
							    		}
						    		});
						 		
						 		final AlertDialog alertDialog = alertDialogBuilder.create();
						  		alertDialog.show();
						  		TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
						  		textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
							}
						}
					}
					else
						Teriac.AlertDialog(activity, "No Internet connection");
				}
            }
		});
		
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent returnIntent = new Intent();
		    	// Tells the caller nothing was saved; the save tasks instead finish without
		    	// setting a result.
		    	setResult(RESULT_CANCELED, returnIntent);
		        finish();
            }
		});
		
		// Both popups must be built before the list-loading task ends, because CheckEditORAdd and
		// the click listeners use their views.
		pwindo_Procedure();
		Pwindo_Code();
		
		// One shared progress dialog serves all three AsyncTasks; onPreExecute shows it only if it
		// is not already showing.
		pDialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
        pDialog.setMessage("Please wait..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);
        
        // The lists are created empty with this instance and nothing fills them before this point,
        // so with a network connection the code list is fetched and CheckEditORAdd runs from that
        // task's onPostExecute.
        if (list_ProcedureCPT.size()==0||list_CodeCPT.size()==0||list_IdCPT.size()==0)
		{
			if (Teriac.haveNetworkConnection(activity))
				new ViewDataNameProcedureCPT().execute(Teriac.IP_address + "/ViewDataNameProcedureCPT/"+Teriac.Get_Token(activity));
			else
				Teriac.AlertDialog(activity, "No Internet connection");
		}
		else
			CheckEditORAdd();
	}
	
	/**
	 * Builds the focusable popup that searches by procedure name; its list, search box, clear and
	 * cancel buttons all act on the shared view lists and selection indices.
	 */
	public void pwindo_Procedure() {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_Procedure = layoutInflater.inflate(R.layout.popup_message_find_name, null);
		pwindo_Procedure = new PopupWindow(layout_Procedure, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		
		listView_Procedure=(ListView) layout_Procedure.findViewById(R.id.list_view);
		listView_Procedure.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Maps the tapped filtered row back to the full lists by id; for example if the
				// filter kept full entries 4 and 9, tapping row 1 looks up the id of entry 9 and
				// indexOf returns 9, the first match should ids repeat.
				return_drop_down_Procedure = list_IdCPT.indexOf(list_IdCPT_View.get(position));
				// Name and code are one selection, so both indices and both text views are set
				// from the same entry.
				return_drop_down_Code = return_drop_down_Procedure;
				textView_Procedure.setText(list_ProcedureCPT_View.get(position));
				textView_Code.setText(list_CodeCPT_View.get(position));
				pwindo_Procedure.dismiss();
			}
		});
		
		EditText_Procedure =(EditText)layout_Procedure.findViewById(R.id.EditText_Search);
		EditText_Procedure.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try 
        		{
					// An empty search box leaves the last list in place; only the clear button
					// restores the full list.
					if (EditText_Procedure.getText().toString().equals("")==false)
					{
						list_ProcedureCPT_View = new ArrayList<String>();
						list_CodeCPT_View = new ArrayList<String>();
						list_IdCPT_View = new ArrayList<String>();
					
						for (int i = 0; i < list_ProcedureCPT.size(); i++) 
						{
							// Matches only at the start of the name, ignoring case: typing "ab"
							// keeps "Abc" but drops "Cab", where the match sits at index 1.
							if (list_ProcedureCPT.get(i).toUpperCase().indexOf(EditText_Procedure.getText().toString().toUpperCase())==0)
							{
								list_ProcedureCPT_View.add(list_ProcedureCPT.get(i));
								list_CodeCPT_View.add(list_CodeCPT.get(i));
								list_IdCPT_View.add(list_IdCPT.get(i));
							}
						}
						listView_Procedure.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_ProcedureCPT_View));

						// In edit mode, if the selection is still unset, this looks for the edited
						// record's code id among the filtered rows and restores the procedure
						// index from it.
						if (return_drop_down_Procedure==-1||return_drop_down_Code==-1)
						{
							if (Edit==true)
							{
								for (int i = 0; i < list_ProcedureCPT_View.size(); i++) 
				    			{
				    				if (list_IdCPT_View.get(i).equals(DataPatientVisitsPlanProceduresCPT.CPTCodeID[PositionEdit])==true)
				    				{
				    					return_drop_down_Procedure = list_IdCPT.indexOf(list_IdCPT_View.get(i));
				    					break;
				    				}
				    			}
							}
						}
					}
        		}
        		catch (Exception e2) 
    			{
        		}
				}});		
		
		ImageButton btn_clear_search_text = (ImageButton)layout_Procedure.findViewById(R.id.btn_clear_search_text);
		btn_clear_search_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Restores the unfiltered lists before emptying the box, since the text watcher
				// ignores an empty search.
				list_ProcedureCPT_View = list_ProcedureCPT;
				list_CodeCPT_View = list_CodeCPT;
				list_IdCPT_View = list_IdCPT;
				listView_Procedure.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_ProcedureCPT_View));
				EditText_Procedure.setText("");
            }
		});
		
		Button btn_Cancel = (Button)layout_Procedure.findViewById(R.id.btn_Cancel);
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwindo_Procedure.dismiss();
            }
		});
		
	}
	
	/**
	 * Builds the code search popup, the same as the name popup except that typed text is matched
	 * against the code column and the list shows codes.
	 */
	public void Pwindo_Code() {
		LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
		layout_Code = layoutInflater.inflate(R.layout.popup_message_find_name, null);
		pwindo_Code = new PopupWindow(layout_Code, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT, true);
		
		listView_Code=(ListView) layout_Code.findViewById(R.id.list_view);
		listView_Code.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// As in the name popup, the filtered row is mapped back to its full-list index by
				// id, and both indices are set to it.
				return_drop_down_Code = list_IdCPT.indexOf(list_IdCPT_View.get(position));
				return_drop_down_Procedure = return_drop_down_Code;
				textView_Procedure.setText(list_ProcedureCPT_View.get(position));
				textView_Code.setText(list_CodeCPT_View.get(position));
				pwindo_Code.dismiss();
			}
		});
		
		EditText_Code =(EditText)layout_Code.findViewById(R.id.EditText_Search);
		EditText_Code.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try 
        		{
					if (EditText_Code.getText().toString().equals("")==false)
					{
						list_ProcedureCPT_View = new ArrayList<String>();
						list_CodeCPT_View = new ArrayList<String>();
						list_IdCPT_View = new ArrayList<String>();
					
						for (int i = 0; i < list_ProcedureCPT.size(); i++) 
						{
							// Prefix match on the code column, ignoring case, while still copying
							// all three columns so the rows stay aligned.
							if (list_CodeCPT.get(i).toUpperCase().indexOf(EditText_Code.getText().toString().toUpperCase())==0)
							{
								list_ProcedureCPT_View.add(list_ProcedureCPT.get(i));
								list_CodeCPT_View.add(list_CodeCPT.get(i));
								list_IdCPT_View.add(list_IdCPT.get(i));
							}
						}	
						listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeCPT_View));
						
						// Edit-mode recovery as in the name popup, but it restores the code index.
						if (return_drop_down_Procedure==-1||return_drop_down_Code==-1)
						{
							if (Edit==true)
							{
								for (int i = 0; i < list_ProcedureCPT_View.size(); i++) 
				    			{
				    				if (list_IdCPT_View.get(i).equals(DataPatientVisitsPlanProceduresCPT.CPTCodeID[PositionEdit])==true)
				    				{
				    					return_drop_down_Code = list_IdCPT.indexOf(list_IdCPT_View.get(i));
				    					break;
				    				}
				    			}
							}
						}
					}
        		}
        		catch (Exception e2) 
    			{
        		}
				}});		
		
		ImageButton btn_clear_search_text = (ImageButton)layout_Code.findViewById(R.id.btn_clear_search_text);
		btn_clear_search_text.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				list_ProcedureCPT_View = list_ProcedureCPT;
				list_CodeCPT_View = list_CodeCPT;
				list_IdCPT_View = list_IdCPT;
				listView_Code.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_CodeCPT_View));
				EditText_Code.setText("");
            }
		});
		
		Button btn_Cancel = (Button)layout_Code.findViewById(R.id.btn_Cancel);
		btn_Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				pwindo_Code.dismiss();
            }
		});
		
	}
	
	/**
	 * Called only once the code list is filled; reads the Edit flag from the Intent extras and,
	 * when editing, fills every field from the shared data arrays at the given position. The
	 * extras bundle must be present, since getExtras() is read without a check.
	 */
	public void CheckEditORAdd()
	{
		Edit = getIntent().getExtras().getBoolean("Edit");
		if (Edit==true)
		{
			PositionEdit = getIntent().getExtras().getInt("Position");
			
			// The code of an existing entry cannot be changed here: both pickers are disabled and
			// their arrow buttons hidden.
			textView_Procedure.setEnabled(false);
			imageButton_Procedure.setVisibility(View.INVISIBLE);
			
			textView_Code.setEnabled(false);
			imageButton_Code.setVisibility(View.INVISIBLE);
			
			textView_Procedure.setText(DataPatientVisitsPlanProceduresCPT.Procedure[PositionEdit]);
			textView_Code.setText(DataPatientVisitsPlanProceduresCPT.CPT_CODE[PositionEdit]);
			ProcedureDate.setText(DataPatientVisitsPlanProceduresCPT.ProcedureDate[PositionEdit]);
			editText_location.setText(DataPatientVisitsPlanProceduresCPT.location[PositionEdit]);
			textView_Result.setText(DataPatientVisitsPlanProceduresCPT.Result[PositionEdit]);
			
			TableRow_Physician.setVisibility(View.VISIBLE);
			EditText_Physician.setText(DataPatientVisitsPlanProceduresCPT.PhysicianUser[PositionEdit]);
			
			if (DataPatientVisitsPlanProceduresCPT.ProcedureDate_Year[PositionEdit]!=0)
			{
				// Stored months are 1-based and Calendar months are 0-based, so the month is
				// reduced by one; a stored year of 0 means the entry had no date.
				c.set(DataPatientVisitsPlanProceduresCPT.ProcedureDate_Year[PositionEdit], DataPatientVisitsPlanProceduresCPT.ProcedureDate_Month[PositionEdit]-1, DataPatientVisitsPlanProceduresCPT.ProcedureDate_Day[PositionEdit], DataPatientVisitsPlanProceduresCPT.ProcedureDate_Hour[PositionEdit], DataPatientVisitsPlanProceduresCPT.ProcedureDate_Minute[PositionEdit]);
				// yy, mm, dd, Hours and Minutes are read back out of c so the picker and the save
				// request get the same values that are shown.
				yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
				mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
				dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
				
				Hours=Integer.parseInt(new SimpleDateFormat("HH").format(c.getTime()));
	            Minutes=Integer.parseInt(new SimpleDateFormat("mm").format(c.getTime()));
				
				ProcedureDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c.getTime()));	
			}
			else
				ProcedureDate.setText("");
			
			// Starts from the full lists so the loop index below is a full-list index.
			list_ProcedureCPT_View = list_ProcedureCPT;
			list_CodeCPT_View = list_CodeCPT;
			list_IdCPT_View = list_IdCPT;
			
			for (int i = 0; i < list_ProcedureCPT_View.size(); i++) 
			{
				if (list_IdCPT_View.get(i).equals(DataPatientVisitsPlanProceduresCPT.CPTCodeID[PositionEdit])==true)
				{
					// Both indices point at the stored code id; if the id is not in the fetched
					// list they stay -1, and Save then reports that a procedure is required.
					return_drop_down_Code=return_drop_down_Procedure=i;
					break;
				}
			}	
			
			if (ViewDataPatientVisits.IsEditable==true)
				btn_Save.setVisibility(View.VISIBLE);
			else
				btn_Save.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	@ Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			try {
			// A cancelled editor may return no Intent, in which case the exception is swallowed
			// and the result text stays unchanged.
			String Notes = data.getStringExtra("Text");
			textView_Result.setText(Notes);
			}
			catch (Exception e) 
			{
			}
		}
		else if (requestCode == 3) {
			try 
			{
			// The picker's "t" extra selects the action: 1 offers a date to accept, 2 reopens the
			// picker with the current values.
			if (data.getExtras().getInt("t")==1)
			{
				Calendar c1 = Calendar.getInstance();
				// Only the date is set here; the hour and minute are applied after the birth-date
				// check passes.
				c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
				
				Calendar C_DateOfBirth = Calendar.getInstance();
				// Birth month is stored 1-based, so it is reduced by one for Calendar.
				C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
			
				// Calendar.compareTo returns 1 when the birth date is later, so any date on or
				// after the birth date is accepted; a date a year before birth is rejected.
				if (C_DateOfBirth.compareTo(c1)!=1)
				{
					// c is replaced by the picked calendar, so the Save check compares this new
					// date against now plus five hours.
					c = c1;
					c.set(Calendar.HOUR_OF_DAY, data.getExtras().getInt("Hours"));
					c.set(Calendar.MINUTE, data.getExtras().getInt("Minutes"));
					
					yy=Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
					mm=Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
					dd=Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
					
					Hours=Integer.parseInt(new SimpleDateFormat("HH").format(c.getTime()));
		            Minutes=Integer.parseInt(new SimpleDateFormat("mm").format(c.getTime()));
		            		            
					ProcedureDate.setText(new SimpleDateFormat("dd MMM yyyy HH:mm").format(c.getTime()));				
				}
				else
				{
					final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
					  
					alertDialogBuilder.setTitle(getString(R.string.app_name));
					alertDialogBuilder.setIcon(R.drawable.icon_teriac);
					alertDialogBuilder.setMessage("Procedure Date invalid.");
					// After a rejected date, OK reopens the picker on the last accepted values
					// rather than the rejected ones.
					alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    	public void onClick(DialogInterface dialog,int id) {
				    		dialog.cancel();
				    		Intent intent = new Intent(getBaseContext(), Popup_DateAndTime.class);
				            intent.putExtra("yyy", yy);
				            intent.putExtra("MM", mm);
				            intent.putExtra("dd", dd);
				            intent.putExtra("Hours", Hours);
				            intent.putExtra("Minutes", Minutes);
				            startActivityForResult(intent, 3);
						}
					});
						
					final AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
					  
					TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
				}
			}
			else if (data.getExtras().getInt("t")==2)
			{
				// Reopens the picker with the current values and request code 3, so its reply
				// arrives back here.
				Intent intent = new Intent(getBaseContext(), Popup_DateAndTime.class);
	            intent.putExtra("yyy", yy);
	            intent.putExtra("MM", mm);
	            intent.putExtra("dd", dd);
	            intent.putExtra("Hours", Hours);
	            intent.putExtra("Minutes", Minutes);
	            startActivityForResult(intent, 3);
			}
			}
			catch (Exception e) 
			{
			}
		}
		}
	
	/**
	 * Posts a new plan procedure entry as JSON; shows the shared progress dialog, sends the
	 * request off the main thread, then on the main thread either refreshes the shared data and
	 * finishes or handles the error.
	 */
	class AddPVPlanProceduresCPT extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;


        @Override
		protected void onPreExecute() {
            if (!pDialog.isShowing())
            {
            	// Pins the screen to its current landscape or portrait family for the length of
            	// the request, and only when rotation is allowed.
            	if (Teriac.screen_rotation==true)
            	{
            		if (activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
                		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            		else
            			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            	pDialog.show();
            }
        }

        protected String doInBackground(String... f_url) {
        try {
        	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
        	HttpPost httpost = new HttpPost(f_url[0]);
         
        	// The request body is an object with one "item" member; the visit, doctor and patient
        	// ids come from static fields filled by other screens, and the date parts are sent as
        	// separate integers.
        	JSONStringer AddPVPlanProceduresCPT_item = new JSONStringer()
        		.object()
					.key("item")
					.object()
        			.key("PatientVisitID")
        			.value(DataPatientVisitsPlanProceduresCPT.PatientVisitID)
        			.key("PatientVisitDoctorID")
        			.value(ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick))
        			.key("PatientID")
        			.value(View_data.id_name)
        			.key("HCenterID")
        			.value(Teriac.Get_hCenterId(PopupMenuPatientVisitAddPlanProceduresCPT.this))
        			.key("UserID")
        			.value(Teriac.Get_UserId(PopupMenuPatientVisitAddPlanProceduresCPT.this))
        			.key("CPTCodeID")
        			.value(list_IdCPT.get(return_drop_down_Procedure))
        			.key("ProcedureDate_yyy")
        			.value(yy)
        			.key("ProcedureDate_mm")
        			.value(mm)
        			.key("ProcedureDate_dd")
        			.value(dd)
        			.key("ProcedureDate_Hour")
        			.value(Hours)
        			.key("ProcedureDate_Minute")
        			.value(Minutes)
        			.key("location")
        			.value(URLEncoder.encode(editText_location.getText().toString().trim()))
        			.key("Result")
        			.value(URLEncoder.encode(textView_Result.getText().toString().trim()))
        			.key("AddRevisit")
        			.value(AddRevisit)
        			.key("AddAuditTrail_item")
        			.value(Teriac.AddAuditTrail)
        			.endObject().endObject();
        		
        	StringEntity se = new StringEntity(AddPVPlanProceduresCPT_item.toString());
        	httpost.setEntity(se);
        	httpost.setHeader("Accept", "application/json");
        	httpost.setHeader("Content-type", "application/json");
        	HttpResponse response = httpclient.execute(httpost);
        	HttpEntity entity = response.getEntity();
        		
        	// getContentLength returns -1 when the length is unknown, so only a body declared as
        	// zero length skips parsing.
        	if (entity.getContentLength()!=0)
        		{
        			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
        			StringBuilder sb=new StringBuilder();
        			BufferedReader br = new BufferedReader(is);
        		    String read = br.readLine();
        		 
        		    while(read != null) {
        		        sb.append(read);
        		        read = br.readLine();
        		    }
        		
        		// Lines are joined with no separator, which is enough for a JSON reply.
        		emp = new JSONObject(sb.toString());
        		}
        	}
        	catch (Exception e1) {
        	}
        	// The reply is passed on through the emp field, not the return value; if the request
        	// failed or was empty, emp stays null.
        	return null;
        }
         
        @Override
        protected void onPostExecute(String result) {
        	try 
            {
        		// A null emp or a missing key throws here, and the catch below dismisses the
        		// dialog and logs out.
        		String PVPlanProceduresCPTID=emp.getString("AddPVPlanProceduresCPTResult");
        		// The server's text "null" leads to logout and an empty string to an error alert
        		// that keeps the form open; any other value counts as success.
        		if (PVPlanProceduresCPTID.equals("null"))
        			Teriac.logout(activity);
       			else if (PVPlanProceduresCPTID.equals(""))
       				Teriac.AlertDialog(activity, "An error occured during the Add Plan Procedures CPT process, please contact support.");
       			else
       			{
       				// Refreshes the shared list data before finishing, so the calling screen shows
       				// the new entry.
       				DataPatientVisitsPlanProceduresCPT.RefreshData();
    				activity.finish();
       			}
            }
            catch (Exception e1) 
            {
            	try {
                	pDialog.dismiss();
                } catch (Exception e) {
                }	
            	// Any failure to read the reply ends the session, and the early return skips the
            	// second dismiss below.
            	Teriac.logout(activity);
            	return;
            }
            try {
            	// Runs after both success and handled errors, so the dialog closes even when the
            	// activity is finishing.
            	pDialog.dismiss();
            } catch (Exception e) {
            }	
        }
	}
	
	 /**
	  * Same flow as the add task, but it updates the record identified by PVPlanProceduresCPTID at
	  * PositionEdit and reads the EditPVPlanProceduresCPTResult key.
	  */
	 class EditPVPlanProceduresCPT extends AsyncTask<String, String, String> {
			private JSONObject emp;
			private JSONArray ee;


	        @Override
			protected void onPreExecute() {
	            if (!pDialog.isShowing())
	            {
	            	if (Teriac.screen_rotation==true)
	            	{
	            		if (activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	                		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	            		else
	            			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                }
	            	pDialog.show();
	            }
	        }

	        protected String doInBackground(String... f_url) {
	        try {
	        	DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
	        	HttpPost httpost = new HttpPost(f_url[0]);
	         
	        	// Unlike the add request, this body carries no doctor, patient, centre or user
	        	// ids, only the record id, the visit id and the editable values.
	        	JSONStringer EditPVPlanProceduresCPT_item = new JSONStringer()
	        		.object()
						.key("item")
						.object()
	        			.key("PVPlanProceduresCPTID")
	        			.value(DataPatientVisitsPlanProceduresCPT.PVPlanProceduresCPTID[PositionEdit])
	        			.key("PatientVisitID")
	        			.value(DataPatientVisitsPlanProceduresCPT.PatientVisitID)
	        			.key("CPTCodeID")
	        			.value(list_IdCPT.get(return_drop_down_Procedure))
	        			.key("ProcedureDate_yyy")
	        			.value(yy)
	        			.key("ProcedureDate_mm")
	        			.value(mm)
	        			.key("ProcedureDate_dd")
	        			.value(dd)
	        			.key("ProcedureDate_Hour")
	        			.value(Hours)
	        			.key("ProcedureDate_Minute")
	        			.value(Minutes)
	        			.key("location")
	        			.value(URLEncoder.encode(editText_location.getText().toString().trim()))
	        			.key("Result")
	        			.value(URLEncoder.encode(textView_Result.getText().toString().trim()))
	        			.key("AddRevisit")
	        			.value(AddRevisit)
	        			.key("AddAuditTrail_item")
	        			.value(Teriac.AddAuditTrail)
	        			.endObject().endObject();
	        		
	        	StringEntity se = new StringEntity(EditPVPlanProceduresCPT_item.toString());
	        	httpost.setEntity(se);
	        	httpost.setHeader("Accept", "application/json");
	        	httpost.setHeader("Content-type", "application/json");
	        	HttpResponse response = httpclient.execute(httpost);
	        	HttpEntity entity = response.getEntity();
	        		
	        	// As in the add task, a body of unknown length (-1) is still read; only a declared
	        	// zero length leaves emp null.
	        	if (entity.getContentLength()!=0)
	        		{
	        			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
	        			StringBuilder sb=new StringBuilder();
	        			BufferedReader br = new BufferedReader(is);
	        		    String read = br.readLine();
	        		 
	        		    while(read != null) {
	        		        sb.append(read);
	        		        read = br.readLine();
	        		    }
	        		
	        		emp = new JSONObject(sb.toString());
	        		}
	        	}
	        	catch (Exception e1) {
	        	}
	        	return null;
	        }
	         
	        @Override
	        protected void onPostExecute(String result) {
	        	try 
	            {
	        		// A null emp or missing key throws here and leads to logout through the catch.
	        		String PVPlanProceduresCPTID=emp.getString("EditPVPlanProceduresCPTResult");
	        		// "null" logs out, an empty string shows an error and keeps the form, and
	        		// anything else refreshes and closes.
	        		if (PVPlanProceduresCPTID.equals("null"))
	        			Teriac.logout(activity);
	       			else if (PVPlanProceduresCPTID.equals(""))
	       				Teriac.AlertDialog(activity, "An error occured during the Edit Plan Procedures CPT process, please contact support.");
	       			else
	       			{
	       				DataPatientVisitsPlanProceduresCPT.RefreshData();
	    				activity.finish();
	       			}
	            }
	            catch (Exception e1) 
	            {
	            	try {
	                	pDialog.dismiss();
	                } catch (Exception e) {
	                }	
	            	Teriac.logout(activity);
	            	return;
	            }
	            try {
	            	pDialog.dismiss();
	            } catch (Exception e) {
	            }	
	        }
		}
	
	 /**
	  * Downloads the full code list with a GET request, refills the three parallel lists and then
	  * runs CheckEditORAdd, so edit mode is set up only after the codes are known.
	  */
	 class ViewDataNameProcedureCPT extends AsyncTask<String, String, String> {
			private JSONObject emp;
			private JSONArray ee;


	        @Override
			protected void onPreExecute() {
	            if (!pDialog.isShowing())
	            {
	            	if (Teriac.screen_rotation==true)
	            	{
	            		if (activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	                		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	            		else
	            			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                }
	            	pDialog.show();
	            }
	        }
	 
	        protected String doInBackground(String... f_url) {
	        try {
	        	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	        	HttpGet httpget = new HttpGet(f_url[0]);
	        	HttpResponse response = httpsclient.execute(httpget);
	        	HttpEntity entity = response.getEntity();
	        		
	        	// A declared zero-length body leaves emp null, which makes onPostExecute log out.
	        	if (entity.getContentLength()!=0)
	        		{
	        			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
	        			StringBuilder sb=new StringBuilder();
	        			BufferedReader br = new BufferedReader(is);
	        		    String read = br.readLine();
	        		 
	        		    while(read != null) {
	        		        sb.append(read);
	        		        read = br.readLine();
	        		    }
	        		
	        		emp = new JSONObject(sb.toString());
	        		}
	        	}
	        	catch (Exception e1) {
	        	}
	        	return null;
	        }
	         
	        @Override
	        protected void onPostExecute(String file_url) {
	        	try 
	            {
	        		// Any failure here, including a null emp or a missing key, goes to the catch,
	        		// which logs out without running CheckEditORAdd.
	        		ee = emp.getJSONArray("ViewDataNameProcedureCPTResult");
	        		
	            	// New list objects replace the old ones; the view lists still point at the old
	            	// objects until a popup or CheckEditORAdd reassigns them.
	            	list_ProcedureCPT = new ArrayList<String>();
	        		list_CodeCPT = new ArrayList<String>();
	        		list_IdCPT = new ArrayList<String>();
	        		
	        		if (ee.length()>0) 
	        		{
	        			for(int i = 0; i < ee.length(); i++)
	        			{
	        				// Each array element must have Procedure, Code and ID strings; one
	        				// missing key throws and ends in logout, leaving the lists partly
	        				// filled.
	        				JSONObject e = ee.getJSONObject(i);
	        				list_ProcedureCPT.add(e.getString("Procedure"));
	        				list_CodeCPT.add(e.getString("Code"));
	        				list_IdCPT.add(e.getString("ID"));
	        			}
	        		}
	        		
	        		// An empty array still reaches here, so the form opens with nothing to pick,
	        		// and in edit mode no index is found.
	        		CheckEditORAdd();
	            }
	            catch (Exception e1) 
	            {
	            	try {
	                	pDialog.dismiss();
	                } catch (Exception e) {
	                }	
	            	Teriac.logout(activity);
	            	return;
	            }
	            try {
	            	// Dismissed after CheckEditORAdd so the progress dialog covers the whole load
	            	// and form setup.
	            	pDialog.dismiss();
	            } catch (Exception e) {
	            }	
	        }
		}
}
