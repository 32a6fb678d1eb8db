/*
 * Lets a user add a new previous-pregnancy record for the current patient, or edit an existing
 * one, and sends it to the server. onCreate binds the views, fills the three spinners, wires the
 * listeners and then calls CheckEditORAdd, which fills the form from the shared arrays in
 * DataPatientVisitsPreviousPregnancies when the launching Intent sets "Edit". The notes fields and
 * the delivery date are edited in child popups whose results come back through onActivityResult.
 * Those results, like the spinner listeners, update the fields yy/mm/dd and return_drop_down_*.
 * Save starts one of two AsyncTasks that read those same fields, POST them as JSON, then refresh
 * the shared data and close the screen on success.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PopupMenuPatientVisitAddPreviousPregnancies extends Activity{
	/**
	 * Alias for the Activity, so the anonymous listeners and the inner AsyncTasks can pass the
	 * Activity where their own `this` would be the listener or the task.
	 */
	final Activity activity = this;
	
	/**
	 * OC and NC are TextViews, not EditTexts: tapping them opens Popup_EditText, and the edited
	 * text is written back in onActivityResult under request codes 1 and 2.
	 */
	private TextView editText_NC,editText_OC;
	private EditText editText_GestAge,editText_LaborLenght,editText_InfantName,editText_InfantWeight;
	private CheckBox checkBox_IsTwin;
	
	private Button btn_Save,btn_Cancel;
	
	private ProgressDialog pDialog;
	
	/**
	 * Holds the chosen delivery date. yy/mm/dd mirror it with a 1-based month taken from "MM"
	 * formatting, so March gives mm=3 while Calendar stores month index 2.
	 */
	private Calendar calendar;
	private TextView DeliveryDate;
	private int yy,mm,dd;
	
	private ArrayList<String> list_DeliveryType, list_Gender,list_InfantWeightUnit;
	private Spinner drop_down_DeliveryType,drop_down_InfantGender,drop_down_InfantWeightUnit;
	/**
	 * Spinner positions recorded by the selection listeners; they stay 0 until a listener fires.
	 * The delivery-type and gender positions are sent to the server as integers.
	 */
	private int return_drop_down_DeliveryType=0,return_drop_down_InfantGender=0,return_drop_down_InfantWeightUnit=0;
	
	/**
	 * Edit comes from the launching Intent. PositionEdit indexes the parallel arrays of
	 * DataPatientVisitsPreviousPregnancies and is read again by EditPreviousPregnancies when it
	 * builds the request.
	 */
	private boolean Edit=false;
	private int PositionEdit=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Teriac.SetDialogTheme(activity);
		setContentView(R.layout.popup_message_patient_visit_add_previous_pregnancies);
		
		// Fixes the screen to portrait unless the app-wide rotation setting allows turning.
		if(!Teriac.screen_rotation){setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);}
		
		DeliveryDate = (TextView) findViewById(R.id.DeliveryDate);
		editText_GestAge = (EditText) findViewById(R.id.editText_GestAge);
		editText_LaborLenght = (EditText) findViewById(R.id.editText_LaborLenght);
		drop_down_DeliveryType = (Spinner) findViewById(R.id.drop_down_DeliveryType);
		editText_OC = (TextView) findViewById(R.id.editText_OC);
		editText_InfantName = (EditText) findViewById(R.id.editText_InfantName);
		drop_down_InfantGender = (Spinner) findViewById(R.id.drop_down_InfantGender);
		editText_InfantWeight = (EditText) findViewById(R.id.editText_InfantWeight);
		drop_down_InfantWeightUnit = (Spinner) findViewById(R.id.drop_down_InfantWeightUnit);
		editText_NC = (TextView) findViewById(R.id.editText_NC);
		checkBox_IsTwin = (CheckBox) findViewById(R.id.checkBox_IsTwin);
		btn_Save = (Button) findViewById(R.id.btn_Save);
		btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
		
		// Admins always see Save. Other users see it only when the patient-visits permission value
		// is 7 or 8; otherwise it is removed from the layout. In edit mode CheckEditORAdd later
		// overrides this.
		if(!Teriac.Get_IsAdmin(activity)){
			if(Teriac.Get_PermissionsPatientsVisits(activity)!=7 && Teriac.Get_PermissionsPatientsVisits(activity)!=8){
				btn_Save.setVisibility(View.GONE);
			}else{
				btn_Save.setVisibility(View.VISIBLE);
			}
		}else{
			btn_Save.setVisibility(View.VISIBLE);
		}
		
		// Add mode starts with today's date in both the label and the yy/mm/dd fields.
		calendar = Calendar.getInstance();
		yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(calendar.getTime()));
		mm = Integer.parseInt(new SimpleDateFormat("MM").format(calendar.getTime()));
		dd = Integer.parseInt(new SimpleDateFormat("dd").format(calendar.getTime()));
		DeliveryDate.setText(new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime()));
		
		DeliveryDate.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
			public void onClick(View arg0) {
            	// Opens the date picker at the currently held date. The result arrives in
            	// onActivityResult under request code 3.
            	Intent a = new Intent(getBaseContext(),Popup_Date.class);
            	a.putExtra("yyy",yy);
            	a.putExtra("MM", mm);
            	a.putExtra("dd", dd);
            	startActivityForResult(a,3);
            }
		 });
		
		// These must run before CheckEditORAdd, which needs the adapters in place for setSelection
		// and list_InfantWeightUnit for matching the stored unit.
		AddDataOnDropDownDeliveryType();
		AddDataOnDropDownGender();
		AddDataOnDropDownWeightUnit();
		
		// Stores the chosen index, so doInBackground can read it later without touching the
		// Spinner.
		drop_down_DeliveryType.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_DeliveryType=position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		drop_down_InfantGender.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_InfantGender=position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		drop_down_InfantWeightUnit.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_InfantWeightUnit=position;
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		
		
		// Request code 1 routes the returned text back into the OC field.
		editText_OC.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	Intent a = new Intent(activity,Popup_EditText.class);
            	a.putExtra("Text", editText_OC.getText().toString());
            	a.putExtra("Edit", true);
            	startActivityForResult(a,1);
            }
		});
		
		// Request code 2 routes the returned text back into the NC field.
		editText_NC.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	Intent a = new Intent(activity,Popup_EditText.class);
            	a.putExtra("Text", editText_NC.getText().toString());
            	a.putExtra("Edit", true);
            	startActivityForResult(a,2);
            }
		});
		
		btn_Save.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	// Position 0 of the delivery-type list is "N/A", so a new record must pick a real
            	// type. In edit mode the check is skipped, so an edited record can keep "N/A".
            	if(return_drop_down_DeliveryType==0 && !Edit){
            		Teriac.AlertDialog(activity, "Please select delivery type.");
            	}else{
            		if(Teriac.haveNetworkConnection(activity)){
            			if(!Edit){
            				// The endpoint URL is the server address, then the operation name,
            				// then the session token.
            				new AddPreviousPregnancies().execute(Teriac.IP_address+"/AddPreviousPregnancies/"+Teriac.Get_Token(activity));
            			}else{
            				new EditPreviousPregnancies().execute(Teriac.IP_address+"/EditPreviousPregnancies/"+Teriac.Get_Token(activity));
            			}
            		}else{
            			Teriac.AlertDialog(activity,"No Internet connection");
            		}
            	}
            }
		 });
		
		btn_Cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	finish();
            }
		 });
		
		// One non-cancelable dialog is shared by both tasks. Their onPreExecute checks isShowing,
		// so a second Save tap cannot show it twice.
		pDialog = new ProgressDialog(activity,3);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);
		
		// Runs last because it overwrites the defaults set above (today's date, spinner positions
		// and Save visibility).
		CheckEditORAdd();;
		
	}
	public void CheckEditORAdd(){
        // The launching Intent must carry extras. getExtras() returns null without them, and this
        // line would then throw. "Position" is only read when "Edit" is true.
        Edit = getIntent().getExtras().getBoolean("Edit");
        if(Edit){
        	PositionEdit = getIntent().getExtras().getInt("Position");
        	
        	// Stored months are 1-based, so one is subtracted before Calendar.set. The date is
        	// then read back into yy/mm/dd so they agree with the label.
        	calendar.set(DataPatientVisitsPreviousPregnancies.DeliveryDate_yyy[PositionEdit], DataPatientVisitsPreviousPregnancies.DeliveryDate_mm[PositionEdit]-1, DataPatientVisitsPreviousPregnancies.DeliveryDate_dd[PositionEdit]);//set date
    		
    		//set values
    		yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(calendar.getTime()));
    		mm = Integer.parseInt(new SimpleDateFormat("MM").format(calendar.getTime()));
    		dd = Integer.parseInt(new SimpleDateFormat("dd").format(calendar.getTime()));
    		
    		DeliveryDate.setText(new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime()));
    		
        	editText_GestAge.setText(DataPatientVisitsPreviousPregnancies.GestAge[PositionEdit]);
        	editText_LaborLenght.setText(DataPatientVisitsPreviousPregnancies.LaborLenght[PositionEdit]);
        	editText_OC.setText(DataPatientVisitsPreviousPregnancies.OC[PositionEdit]);
        	editText_InfantName.setText(DataPatientVisitsPreviousPregnancies.InfantName[PositionEdit]);
        	editText_InfantWeight.setText(DataPatientVisitsPreviousPregnancies.InfantWeight[PositionEdit]);
        	editText_NC.setText(DataPatientVisitsPreviousPregnancies.NeonatalComplications[PositionEdit]);
        	checkBox_IsTwin.setChecked(DataPatientVisitsPreviousPregnancies.IsTwin[PositionEdit]);
        	
        	// The stored DeliveryType and InfantSex values are used directly as spinner positions,
        	// so they must follow the order of the lists built below. The listeners then record
        	// the index in the return_ fields.
        	drop_down_DeliveryType.setSelection(DataPatientVisitsPreviousPregnancies.DeliveryType[PositionEdit]);
        	drop_down_InfantGender.setSelection(DataPatientVisitsPreviousPregnancies.InfantSex[PositionEdit]);
        	// The weight unit is stored as text, so it is matched by trimmed label. If nothing
        	// matches, the spinner stays on index 0 ("kilograms").
        	for(int i=0;i<list_InfantWeightUnit.size();i++){
        		if(DataPatientVisitsPreviousPregnancies.InfantWeightUnit[PositionEdit].trim().equals(list_InfantWeightUnit.get(i).trim())){
        			drop_down_InfantWeightUnit.setSelection(i);
        			break;
        		}
        	}
        	
        	// In edit mode visibility depends only on ViewDataPatientVisits.IsEditable, replacing
        	// the permission check in onCreate. INVISIBLE keeps the button's space in the layout,
        	// unlike GONE.
        	if(ViewDataPatientVisits.IsEditable){
        		btn_Save.setVisibility(View.VISIBLE);
    		}else{
    			btn_Save.setVisibility(View.INVISIBLE);
    		}
        	
        }
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1) {
        	try{
		    	   // When data is null, the exception is swallowed and the previous text is kept.
		    	   String Notes=data.getStringExtra("Text");
					editText_OC.setText(Notes);
		       }catch (Exception e) {}//user press the back key
        }else if (requestCode == 2) {
        	try{
		    	   String Notes=data.getStringExtra("Text");
					editText_NC.setText(Notes);
		       }catch (Exception e) {}//user press the back key
        }else if (requestCode == 3) {
		   try{
			   // The picker reports its outcome in the "t" extra. 1 means a date was chosen, 2
			   // means cancel. Any other value leaves everything unchanged.
			   if(data.getExtras().getInt("t")==1){//OK
				   	
					//create C1
					Calendar c1=Calendar.getInstance();
					// Builds a candidate date from the picker's parts. It has the current time of
					// day because it starts from Calendar.getInstance().
					c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
					
					//create date of birth calendar from View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth, View_data.dd_DateOfBirth
					Calendar C_DateOfBirth=Calendar.getInstance();
					// The patient's birth date is kept with a 1-based month, hence the minus one.
					C_DateOfBirth.set(View_data.yyy_DateOfBirth , View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth); 
					// Calendar.compareTo returns -1, 0 or 1, so "!= 1" means "not after". The
					// candidate is accepted when birth is not after it and it is not after now.
					// For example, a date one day ahead of today fails the second test.
					if(C_DateOfBirth.compareTo(c1)!=1 && c1.compareTo(Calendar.getInstance())!=1){//date valid: not before birth and not in the future
						// On acceptance the calendar, the yy/mm/dd fields and the label are all
						// updated together, since the upload tasks read yy/mm/dd rather than the
						// label.
						calendar = c1;
						
						//set values
		        		yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(calendar.getTime()));
		        		mm = Integer.parseInt(new SimpleDateFormat("MM").format(calendar.getTime()));
		        		dd = Integer.parseInt(new SimpleDateFormat("dd").format(calendar.getTime()));
		        		
		        		DeliveryDate.setText(new SimpleDateFormat("dd MMM yyyy").format(calendar.getTime()));
					}else{//date invalid
						       // A rejected date changes nothing. The dialog's OK button reopens
						       // the picker at the last accepted yy/mm/dd.
						       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,3);
							   alertDialogBuilder.setTitle(getString(R.string.app_name));
							   alertDialogBuilder.setIcon(R.drawable.icon_teriac);
							   alertDialogBuilder.setMessage("Delivery Date invalid.");
							   alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
							   public void onClick(DialogInterface dialog,int id) {
								   dialog.cancel();
								   Intent a = new Intent(getBaseContext(),Popup_Date.class);
								   a.putExtra("yyy",yy);
		            			   a.putExtra("MM", mm);
		            			   a.putExtra("dd", dd);
		            			   startActivityForResult(a,3);
								  }
							});
							AlertDialog alertDialog = alertDialogBuilder.create();
							// And show it!
							alertDialog.show();
							((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(3,9);
					}
			   }else if(data.getExtras().getInt("t")==2){//cancel
				     //startActivityForResult
				     Intent a = new Intent(getBaseContext(),Popup_Date.class);
	    			// On cancel the picker is reopened at the last accepted date, so cancelling
	    			// does not close the date choice.
	    			a.putExtra("yyy",yy);
	    			a.putExtra("MM", mm);
	    			a.putExtra("dd", dd);
	    			startActivityForResult(a,3);
			   }
		   }catch (Exception e) {}//user press the back key
		}
	    	
	}
	
	/**
	 * The order of this list defines the integer DeliveryType sent to the server and read back in
	 * edit mode. Index 0, "N/A", is the value the add-mode check rejects.
	 */
	private void AddDataOnDropDownDeliveryType(){
		list_DeliveryType = new ArrayList<String>();
		
		list_DeliveryType.add("N/A");
		list_DeliveryType.add("Normal vaginal delivery");
		list_DeliveryType.add("Elective caesarean section");
		list_DeliveryType.add("Emergency caesarean section");
		list_DeliveryType.add("Induced labor");
		
	    drop_down_DeliveryType.setAdapter(new DropDownListAdapter(activity,list_DeliveryType));
	}
	
	/**
	 * The Gender positions (0 Male, 1 Female, 2 Ambiguous) are what is sent and stored as
	 * InfantSex.
	 */
	private void AddDataOnDropDownGender(){
		list_Gender = new ArrayList<String>();
		
		list_Gender.add("Male");
		list_Gender.add("Female");
		list_Gender.add("Ambiguous");
		
	    drop_down_InfantGender.setAdapter(new DropDownListAdapter(activity,list_Gender));
	}
	/**
	 * Unlike the other spinners, the unit is sent as its label string, and edit mode matches it
	 * back by text.
	 */
	private void AddDataOnDropDownWeightUnit(){
		list_InfantWeightUnit = new ArrayList<String>();
		
		list_InfantWeightUnit.add("kilograms");
		list_InfantWeightUnit.add("Pounds");
		
	    drop_down_InfantWeightUnit.setAdapter(new DropDownListAdapter(activity,list_InfantWeightUnit));
	}
	
	//AddPreviousPregnancies
			class AddPreviousPregnancies  extends AsyncTask<String, String, String> {
				/**
				 * Holds the parsed server reply. It stays null when the body is skipped or an
				 * exception occurs, and onPostExecute relies on the catch block for that case.
				 */
				private JSONObject response;
				private JSONArray pregnancyArray;
				
	            @Override
	            protected void onPreExecute() {
	            	// When rotation is enabled, the current orientation is locked before the
	            	// request, so turning the device does not recreate the Activity while the task
	            	// still refers to it.
	            	if(!pDialog.isShowing()){
	            		if(Teriac.screen_rotation){
	            			if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
	            				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	            	         }else{
	            	        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	            	         }
	            		}
	            		pDialog.show();
	            	}
	            }
	 
	            @Override
	            protected String doInBackground(String... f_url) {
	            	try {
						
						// ToolsHttps supplies the HTTPS client. Any failure from here to the end
						// of parsing is folded into the "error" result.
						DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				        HttpPost httpost = new HttpPost(f_url[0]);//Add URL address
						
						// Builds {"item":{...}} from the current field values. The OC, infant name
						// and neonatal-complication text are URL-encoded, while gestational age,
						// labor length and weight are sent as trimmed raw text. The date goes as
						// three numbers with a 1-based month.
						JSONStringer AddPreviousPregnancy_item = new JSONStringer()
					    .object()
					    	.key("item")
					      .object()
					    	  .key("PatientID").value(View_data.id_name)
					    	  .key("DeliveryDate_yyy").value(yy)
					    	  .key("DeliveryDate_mm").value(mm)
					    	  .key("DeliveryDate_dd").value(dd)
					    	  .key("GestAge").value(editText_GestAge.getText().toString().trim())
					    	  .key("LaborLenght").value(editText_LaborLenght.getText().toString().trim())
					    	  .key("DeliveryType").value(return_drop_down_DeliveryType)
					    	  .key("OC").value(URLEncoder.encode(editText_OC.getText().toString().trim()))
					    	  .key("InfantName").value(URLEncoder.encode(editText_InfantName.getText().toString().trim()))
					    	  .key("InfantSex").value(return_drop_down_InfantGender)
					    	  .key("InfantWeight").value(editText_InfantWeight.getText().toString().trim())
					    	  .key("InfantWeightUnit").value(list_InfantWeightUnit.get(return_drop_down_InfantWeightUnit))
					    	  .key("NeonatalComplications").value(URLEncoder.encode(editText_NC.getText().toString().trim()))
					    	  .key("IsTwin").value(checkBox_IsTwin.isChecked())
					    	  .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
					      .endObject().endObject();
				        StringEntity se = new StringEntity(AddPreviousPregnancy_item.toString());  
				        httpost.setEntity(se);
				        httpost.setHeader("Accept", "application/json");
				        httpost.setHeader("Content-type", "application/json");
				        
				        HttpResponse httpResponse = httpclient.execute(httpost);
				        HttpEntity entity = httpResponse.getEntity();
				        
				        // getContentLength returns -1 when the length is unknown, so such replies
				        // are still read. Only an explicit empty body is skipped, which leaves
				        // response null.
				        if (entity.getContentLength()!= 0){
				        	InputStreamReader is = new InputStreamReader(httpResponse.getEntity().getContent());
				        	StringBuilder sb=new StringBuilder();
				        	BufferedReader br = new BufferedReader(is);
				        	String read = br.readLine();
	 
				        	// Lines are joined without separators before the JSON is parsed, so
				        	// the reply must be a single JSON object.
				        	while(read != null) {
				        		sb.append(read);
				        		read =br.readLine();
				        	}
				        	response=new JSONObject(sb.toString());
				        }
			        } catch (Exception e) {
			        	
						// null means the request completed. "error" means an exception occurred
						// before a reply was parsed.
						return "error";
					}
					return null;
	            }
	            @Override
	            protected void onPostExecute(String result) {
	            	// The network-error path dismisses the dialog and asks the user to retry,
	            	// without leaving the screen.
	            	if("error".equals(result)){try{pDialog.dismiss();}catch(Exception e){}Teriac.AlertDialog(activity, "An error occured during the Add Previous Pregnancies process, please try again.");return;}
	            	try{
		            	// The result is a string. A JSON null comes back as the text "null" and is
		            	// handled as an expired session. A missing key, or a null response, throws
		            	// and lands in the catch block, which also logs out.
		            	String PreviousPregnanciesID=response.getString("AddPreviousPregnanciesResult");
			        	if(PreviousPregnanciesID.equals("null")){
			        		Teriac.logout(activity);
			        	}else{
			        		if(PreviousPregnanciesID.equals("")){
			        			Teriac.AlertDialog(activity, "An error occured during the Add Previous Pregnancies process, please contact support.");
			        		}else{
			        			// On success the shared list is reloaded and this screen closes.
			        			// The dismiss below still runs, because finish() does not return
			        			// early.
			        			DataPatientVisitsPreviousPregnancies.RefreshData();
			        			activity.finish();
			        		}
			        	}
	            	}catch(Exception e){try{pDialog.dismiss();}catch(Exception e1){}Teriac.logout(activity);return;}
		        	// Reached on every path that throws nothing, including the empty-ID alert, so
		        	// the dialog never stays up.
		        	try{pDialog.dismiss();}catch(Exception e){}
	            }
	        }
		//AddPreviousPregnancies
		
		//EditPreviousPregnancies
				class EditPreviousPregnancies  extends AsyncTask<String, String, String> {
					private JSONObject response;
					private JSONArray pregnancyArray;
					
		            @Override
		            protected void onPreExecute() {
		            	// Same orientation lock and single-dialog guard as the add task.
		            	if(!pDialog.isShowing()){
		            		if(Teriac.screen_rotation){
		            			if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
		            				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		            	         }else{
		            	        	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		            	         }
		            		}
		            		pDialog.show();
		            	}
		            }
		 
		            @Override
		            protected String doInBackground(String... f_url) {
		            	try {
							
							DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
					        HttpPost httpost = new HttpPost(f_url[0]);//Add URL address
							
							// Same payload as the add request plus PatientPreviousPregnancyID,
							// which is taken from the shared arrays at PositionEdit. The server
							// identifies the edited row by that ID.
							JSONStringer AddPreviousPregnancy_item = new JSONStringer()
						    .object()
						    	.key("item")
						      .object()
						    	  .key("PatientPreviousPregnancyID").value(DataPatientVisitsPreviousPregnancies.PatientPreviousPregnancyID[PositionEdit])
						    	  .key("PatientID").value(View_data.id_name)
						    	  .key("DeliveryDate_yyy").value(yy)
						    	  .key("DeliveryDate_mm").value(mm)
						    	  .key("DeliveryDate_dd").value(dd)
						    	  .key("GestAge").value(editText_GestAge.getText().toString().trim())
						    	  .key("LaborLenght").value(editText_LaborLenght.getText().toString().trim())
						    	  .key("DeliveryType").value(return_drop_down_DeliveryType)
						    	  .key("OC").value(URLEncoder.encode(editText_OC.getText().toString().trim()))
						    	  .key("InfantName").value(URLEncoder.encode(editText_InfantName.getText().toString().trim()))
						    	  .key("InfantSex").value(return_drop_down_InfantGender)
						    	  .key("InfantWeight").value(editText_InfantWeight.getText().toString().trim())
						    	  .key("InfantWeightUnit").value(list_InfantWeightUnit.get(return_drop_down_InfantWeightUnit))
						    	  .key("NeonatalComplications").value(URLEncoder.encode(editText_NC.getText().toString().trim()))
						    	  .key("IsTwin").value(checkBox_IsTwin.isChecked())
						    	  .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
						      .endObject().endObject();
					        StringEntity se = new StringEntity(AddPreviousPregnancy_item.toString());  
					        httpost.setEntity(se);
					        httpost.setHeader("Accept", "application/json");
					        httpost.setHeader("Content-type", "application/json");
					        
					        HttpResponse httpResponse = httpclient.execute(httpost);
					        HttpEntity entity = httpResponse.getEntity();
					        
					        // As in the add task, only an explicit zero-length body skips parsing.
					        if (entity.getContentLength()!= 0){
					        	InputStreamReader is = new InputStreamReader(httpResponse.getEntity().getContent());
					        	StringBuilder sb=new StringBuilder();
					        	BufferedReader br = new BufferedReader(is);
					        	String read = br.readLine();
		 
					        	while(read != null) {
					        		sb.append(read);
					        		read =br.readLine();
					        	}
					        	response=new JSONObject(sb.toString());
					        }
				        } catch (Exception e) {
				        	
							return "error";
						}
						return null;
		            }
		            @Override
		            protected void onPostExecute(String result) {
		            	// The failure message names the edit process, so the user can tell it
		            	// apart from a failed add.
		            	if("error".equals(result)){try{pDialog.dismiss();}catch(Exception e){}Teriac.AlertDialog(activity, "An error occured during the Edit Previous Pregnancies process, please try again.");return;}
		            	try{
			            	// Same meaning as the add result: "null" logs out, an empty string
			            	// asks the user to contact support, and any other value counts as
			            	// success.
			            	String PreviousPregnanciesID=response.getString("EditPreviousPregnanciesResult");
				        	if(PreviousPregnanciesID.equals("null")){
				        		Teriac.logout(activity);
				        	}else{
				        		if(PreviousPregnanciesID.equals("")){
				        			Teriac.AlertDialog(activity, "An error occured during the Edit Previous Pregnancies process, please contact support.");
				        		}else{
				        			// Reloading the shared data before finishing means the list
				        			// screen shows the edited values when it comes back into view.
				        			DataPatientVisitsPreviousPregnancies.RefreshData();
				        			activity.finish();
				        		}
				        	}
		            	}catch(Exception e){try{pDialog.dismiss();}catch(Exception e1){}Teriac.logout(activity);return;}
			        	// Final dismiss for the paths that did not throw, matching the add task.
			        	try{pDialog.dismiss();}catch(Exception e){}
		            }
		        }
			//EditPreviousPregnancies
}
