/*
 * Shows a popup form for adding a new fertility flow sheet entry to a patient visit, or editing an
 * existing one, and sends it to the server. onCreate binds the views, sets the date to today and
 * hides Save for users without the required rights, then CheckEditORAdd reads the "Edit" extra
 * and, in edit mode, fills the form from the static DataPatientVisitsFertilityFlowSheet arrays.
 * The date and the notes are picked in child activities whose results come back through
 * onActivityResult and update yy, mm, dd or the notes text. Save starts the add or edit task
 * depending on Edit; both tasks read the same fields, share pDialog, and on success refresh the
 * shared data and close this activity.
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
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class PopupMenuPatientVisitAddFertilityFlowSheet extends Activity {

	private EditText editText_Gonad;
	private EditText editText_AAnt;
	private EditText editText_RtOvery;
	private EditText editText_LtOvery;
	private TextView Date;
	private TextView editText_Notes;
	private EditText editText_Day;
	private Calendar c;
	/**
	 * yy, mm and dd hold the selected date with a 1-based month; they are what the picker receives
	 * and what both tasks send to the server.
	 */
	private int yy;
	private int mm;
	private int dd;
	final Activity activity = this;
	private Button btn_Save;
	private Button btn_Cancel;
	private ProgressDialog pDialog;
	/**
	 * Edit is set from the launching intent; PositionEdit stays -1 unless Edit is true, and only
	 * the edit task indexes the data arrays with it.
	 */
	private boolean Edit = false;
	private int PositionEdit = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(this);
		setContentView(R.layout.popup_message_patient_visit_add_fertility_flow_sheet);
		if (Teriac.screen_rotation==false)
			 {
		     setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			 }
		
		
		editText_Gonad=(EditText)findViewById(R.id.editText_Gonad);
		editText_AAnt=(EditText)findViewById(R.id.editText_AAnt);
		editText_RtOvery=(EditText)findViewById(R.id.editText_RtOvery);
		editText_LtOvery=(EditText)findViewById(R.id.editText_LtOvery);
		Date=(TextView)findViewById(R.id.Date);
		editText_Day=(EditText)findViewById(R.id.editText_Day);
		
		editText_Notes=(TextView)findViewById(R.id.editText_Notes);
		btn_Save =(Button)findViewById(R.id.btn_Save);
		btn_Cancel=(Button)findViewById(R.id.btn_Cancel);
		
		// Save is shown only to admins or to users whose visit permission level is 7 or 8; in edit
		// mode CheckEditORAdd later overrides this with the visit's editable flag.
		if(Teriac.Get_IsAdmin(activity)==false && Teriac.Get_PermissionsPatientsVisits(activity)!=7 && Teriac.Get_PermissionsPatientsVisits(activity)!=8)
		{btn_Save.setVisibility(View.GONE);}else{btn_Save.setVisibility(View.VISIBLE);}
		
		c = Calendar.getInstance();
		// Each part is parsed back from a formatted string, so mm comes out 1-based: in March "MM"
		// gives 3, where Calendar.MONTH would give 2.
		yy =Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
		mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
		dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
		
		Date.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
		
		Date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			@SuppressLint("NewApi")
			public void onClick(View v) {
				
					// Opens the date picker on the current selection; its answer comes back under
					// request code 2.
					Intent intent = new Intent(getBaseContext(),Popup_Date.class);
					intent.putExtra("yyy",yy); 
					intent.putExtra("MM",mm); 
					intent.putExtra("dd",dd); 
					startActivityForResult(intent, 2);
					
				
			}
		});
		
		editText_Notes.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the notes editor with the current text; the edited text comes back under
				// request code 1.
				Intent intent = new Intent(activity,Popup_EditText.class);
				intent.putExtra("Text",editText_Notes.getText().toString());
				intent.putExtra("Edit",true);
				startActivityForResult(intent, 1);
			}
		});
		
		
		
		btn_Save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no network, no task starts and only an alert is shown. The URL ends with
				// the session token, and Edit decides which endpoint and task are used.
				if(Teriac.haveNetworkConnection(activity)==true)
				{
					if(Edit==false)
					{
						new AddPatientVisitsFertilityFlowSheet().execute(Teriac.IP_address+"/AddPatientVisitsFertilityFlowSheet/"+Teriac.Get_Token(activity));
					}
					else
					{
						new EditPatientVisitsFertilityFlowSheet().execute(Teriac.IP_address+"/EditPatientVisitsFertilityFlowSheet/"+Teriac.Get_Token(activity));
					}
				}
				else
				{Teriac.AlertDialog(activity, "No Internet connection");}
			}
		});
		
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	
		 // A single progress dialog is shared by both tasks; because it cannot be cancelled, the
		 // form stays blocked until onPostExecute dismisses it.
		 pDialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
		 pDialog.setMessage("Please wait..");
		 pDialog.setIndeterminate(true);
         pDialog.setCancelable(false);
         
         // This must run after the views and c are set up, because edit mode overwrites c, the
         // date fields and the form texts.
         CheckEditORAdd();
	}
	
	
	
	
	public void CheckEditORAdd() {
		// The launcher must supply extras, since getExtras() is dereferenced directly; if the
		// "Edit" key is missing, getBoolean returns false and the form opens in add mode.
		Edit =getIntent().getExtras().getBoolean("Edit");
		if (Edit==true)
		{
			PositionEdit=getIntent().getExtras().getInt("Position");
			// Stored months are 1-based, so one is subtracted for Calendar's 0-based month: a
			// stored Date_mm of 3 becomes month 2, March. The time of day in c stays unchanged.
			c.set(DataPatientVisitsFertilityFlowSheet.Date_yyy[PositionEdit], DataPatientVisitsFertilityFlowSheet.Date_mm[PositionEdit]-1, DataPatientVisitsFertilityFlowSheet.Date_dd[PositionEdit]);
			yy =Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
			mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
			dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
			Date.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
			editText_Gonad.setText(DataPatientVisitsFertilityFlowSheet.Gonad[PositionEdit]);
			editText_AAnt.setText(DataPatientVisitsFertilityFlowSheet.AAnt[PositionEdit]);
			editText_RtOvery.setText(DataPatientVisitsFertilityFlowSheet.RtOvery[PositionEdit]);
			editText_LtOvery.setText(DataPatientVisitsFertilityFlowSheet.LtOvery[PositionEdit]);
			editText_Day.setText(DataPatientVisitsFertilityFlowSheet.Day[PositionEdit]);
			editText_Notes.setText(DataPatientVisitsFertilityFlowSheet.Notes[PositionEdit]);
			// INVISIBLE keeps the button's space in the layout, unlike the GONE used in onCreate.
			if(ViewDataPatientVisits.IsEditable==true){btn_Save.setVisibility(View.VISIBLE);} else {btn_Save.setVisibility(View.INVISIBLE);}
		}
		
		
		
	}
	
	
	
	@SuppressLint("NewApi")
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The try block swallows the failure when the editor returns no data intent, and the notes
		// are then left as they were.
		if(requestCode == 1)
		 {
			try{
			  String Notes=data.getStringExtra("Text");
			  editText_Notes.setText(Notes);
			 }
			  catch(Exception ex){}
		 }
		
		else if (requestCode == 2) 
		 {
			try{
				// A "t" of 1 carries a picked date to validate; a "t" of 2 only reopens the picker
				// on the current selection; any other value changes nothing.
				if(data.getExtras().getInt("t")==1)
				{
					Calendar c1 = Calendar.getInstance();
					c1.set(data.getExtras().getInt("yyy"),data.getExtras().getInt("MM"),data.getExtras().getInt("dd"));
					Calendar C_DateOfBirth = Calendar.getInstance();
					// The stored birth month is 1-based, so one is subtracted before Calendar.set.
					C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth-1, View_data.dd_DateOfBirth);
				
					// Reject dates before the date of birth or in the future
					if(C_DateOfBirth.compareTo(c1)==1 || c1.compareTo(Calendar.getInstance())==1)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_LIGHT);
						alertDialogBuilder.setTitle(getString(R.string.app_name));
						alertDialogBuilder.setIcon(R.drawable.icon_teriac);	
						alertDialogBuilder.setMessage("Delivery Date invalid.");
						// Confirming the alert reopens the picker on the last accepted date, so a
						// rejected date never reaches yy, mm or dd.
						alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
										Intent intent = new Intent(getBaseContext(),Popup_Date.class);
										intent.putExtra("yyy",yy); 
										intent.putExtra("MM",mm); 
										intent.putExtra("dd",dd); 
										startActivityForResult(intent, 2);
										
									}
								});
						AlertDialog alertDialog = alertDialogBuilder.create();
					    alertDialog.show();
					    // The message view can only be looked up after show(), which creates it;
					    // its text is then set to 9 points.
					    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
				        textView.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
					}
					else
					{
						// The accepted calendar replaces c, and the three parts are derived from
						// it again, so the month is 1-based once more.
						c=c1;
						yy =Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
						mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
						dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
						Date.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
						
					}
					
					
					
				}
				else if(data.getExtras().getInt("t")==2)
				{
			    
				Intent intent = new Intent(getBaseContext(),Popup_Date.class);
				intent.putExtra("yyy",yy); 
				intent.putExtra("MM",mm); 
				intent.putExtra("dd",dd); 
				startActivityForResult(intent, 2);
				
				}
		
			 }
		catch(Exception ee){}
		 }
	}
	
	
	/**
	 * Posts a new entry for the visit. The server reply is passed through the emp field rather
	 * than through the String result, which doInBackground returns as null on every path.
	 */
	class AddPatientVisitsFertilityFlowSheet extends AsyncTask<String, String, String> {

		private JSONArray ee;
		private JSONObject emp;
		
		@Override
		protected void onPreExecute() {
		    // If rotation is allowed, the orientation is pinned to the sensor variant of the
		    // current one, so the screen cannot switch between portrait and landscape while the
		    // request runs.
		    if(!pDialog.isShowing()){
				 if (Teriac.screen_rotation==true)
	     	       {if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    		       {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);}
	    	        else{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);} }
		    	   
			 pDialog.show();
		    }
		}

		@Override
		protected String doInBackground(String... f_url) {

	    try { 	
		   DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
	       HttpPost httpost = new HttpPost(f_url[0]);
	       
	       // The body has the form {"item":{...}}: the endObject here closes only the inner
	       // object, and the outer one is closed when the entity is built. Notes are URL-encoded
	       // and not trimmed, while the other text fields are trimmed and sent as typed.
	       JSONStringer AddFlowSheet_item = new JSONStringer()
	        .object().key("item")
	            .object()
	            	.key("PatientVisitID").value(DataPatientVisitsFertilityFlowSheet.PatientVisitID)
	            	.key("Date_yyy").value(yy)
	            	.key("Date_mm").value(mm)
	            	.key("Date_dd").value(dd)
	            	.key("Gonad").value(editText_Gonad.getText().toString().trim())
	            	.key("AAnt").value(editText_AAnt.getText().toString().trim())
	            	.key("RtOvery").value(editText_RtOvery.getText().toString().trim())
	            	.key("LtOvery").value(editText_LtOvery.getText().toString().trim())
	            	.key("Day").value(editText_Day.getText().toString().trim())
	            	.key("Notes").value(URLEncoder.encode(editText_Notes.getText().toString()))
	            	.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	            .endObject();
	  
	       StringEntity  se = new StringEntity(AddFlowSheet_item.endObject().toString());
	       httpost.setEntity(se);
  
	       httpost.setHeader("Accept", "application/json");
	       httpost.setHeader("Content-type", "application/json");

	       HttpResponse response = httpclient.execute(httpost);
	      
	       HttpEntity entity = response.getEntity();
	       // A declared length of zero ends the task with emp still null; an unknown length (-1)
	       // falls through to reading the stream.
	       if (entity.getContentLength() == 0) {  
	    	   return null;}          
           InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
           StringBuilder sb=new StringBuilder();
	       BufferedReader br = new BufferedReader(is);

           String read = br.readLine();

           // Lines are joined without separators, which does not change the parsed JSON.
           while(read != null) {
              sb.append(read);
	          read =br.readLine();

	       }
	     
           // Any failure above (network, stream or parse) leaves emp null, and onPostExecute
           // reports that as an error.
           emp = new JSONObject(sb.toString());  

	   
       } catch (Exception e) {
           
                }
	
return null;
}

		protected void onPostExecute(String result) {
			try {
				
			// A missing reply shows an error and returns before any result key is read.
			if(emp==null){try{pDialog.dismiss();}catch(Exception exx){} Teriac.AlertDialog(activity, "An error occured during the Add Flow Sheet process, please contact support."); return;}
			String FlowSheetItemID=emp.getString("AddPatientVisitsFertilityFlowSheetResult");
			
			// The literal "null" leads to logout, which is also what org.json's getString returns
			// for a JSON null; an empty string shows an error; any other value counts as success,
			// so the list is reloaded and the form closes.
			if(FlowSheetItemID.equals("null")){Teriac.logout(activity);}
			else if(FlowSheetItemID.equals(""))
			{Teriac.AlertDialog(activity, "An error occured during the Add Flow Sheet process, please contact support.");}
			else
			{
            DataPatientVisitsFertilityFlowSheet.RefreshData();
			activity.finish();
			}
         
            }  catch (Exception e) {
            	// A reply without the expected key throws here, and that logs the user out.
            	try{pDialog.dismiss();}catch(Exception exx){}
            	Teriac.logout(activity);
            	return;
            } 
			// Reached on every branch that returns normally, including after finish(), so the
			// dialog does not outlive the activity.
			try{pDialog.dismiss();}catch(Exception exx){}   
		}
	}
	
	
	/**
	 * Works like the add task, but identifies the row by its PVFertilityFlowSheetItem instead of
	 * the visit ID and reads the EditPatientVisitsFertilityFlowSheetResult key. Save starts it
	 * only when Edit is true, so PositionEdit is a valid row index by then.
	 */
	class EditPatientVisitsFertilityFlowSheet extends AsyncTask<String, String, String> {

		private JSONArray ee;
		private JSONObject emp;
		
		@Override
		protected void onPreExecute() {
		    if(!pDialog.isShowing()){
				 if (Teriac.screen_rotation==true)
	     	       {if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
	    		       {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);}
	    	        else{setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);} }
		    	   
			 pDialog.show();
		    }
		}

		@Override
		protected String doInBackground(String... f_url) {

	    try { 	
		   DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
	       HttpPost httpost = new HttpPost(f_url[0]);
	       
	       JSONStringer EditFlowSheet_item = new JSONStringer()
	        .object().key("item")
	            .object()
	            	.key("PVFertilityFlowSheetItem").value(DataPatientVisitsFertilityFlowSheet.PVFertilityFlowSheetItem[PositionEdit])
	            	.key("Date_yyy").value(yy)
	            	.key("Date_mm").value(mm)
	            	.key("Date_dd").value(dd)
	            	.key("Gonad").value(editText_Gonad.getText().toString().trim())
	            	.key("AAnt").value(editText_AAnt.getText().toString().trim())
	            	.key("RtOvery").value(editText_RtOvery.getText().toString().trim())
	            	.key("LtOvery").value(editText_LtOvery.getText().toString().trim())
	            	.key("Day").value(editText_Day.getText().toString().trim())
	            	.key("Notes").value(URLEncoder.encode(editText_Notes.getText().toString()))
	            	.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	            .endObject();
	  
	       StringEntity  se = new StringEntity(EditFlowSheet_item.endObject().toString());
	       httpost.setEntity(se);
  
	       httpost.setHeader("Accept", "application/json");
	       httpost.setHeader("Content-type", "application/json");

	       HttpResponse response = httpclient.execute(httpost);
	      
	       HttpEntity entity = response.getEntity();
	       if (entity.getContentLength() == 0) {  
	    	   return null;}          
           InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
           StringBuilder sb=new StringBuilder();
	       BufferedReader br = new BufferedReader(is);

           String read = br.readLine();

           while(read != null) {
              sb.append(read);
	          read =br.readLine();

	       }
	     
           // Every exception above leaves emp null and is handled in onPostExecute.
           emp = new JSONObject(sb.toString());  

	   
       } catch (Exception e) {
           
                }
	
return null;
}

		protected void onPostExecute(String result) {
			try {
				
			if(emp==null){try{pDialog.dismiss();}catch(Exception exx){} Teriac.AlertDialog(activity, "An error occured during the Edit Flow Sheet process, please contact support."); return;}
			String FlowSheetItemID=emp.getString("EditPatientVisitsFertilityFlowSheetResult");
			
			// As in the add task: "null" logs out, an empty string shows an error, and any other
			// value refreshes the data and closes the form.
			if(FlowSheetItemID.equals("null")){Teriac.logout(activity);}
			else if(FlowSheetItemID.equals(""))
			{Teriac.AlertDialog(activity, "An error occured during the Edit Flow Sheet process, please contact support.");}
			else
			{
            DataPatientVisitsFertilityFlowSheet.RefreshData();
			activity.finish();
			}
         
            }  catch (Exception e) {
            	try{pDialog.dismiss();}catch(Exception exx){}
            	Teriac.logout(activity);
            	return;
            } 
			// Dismisses the dialog on every branch that does not throw; the catch branch above
			// dismisses it itself before logging out.
			try{pDialog.dismiss();}catch(Exception exx){}   
		}
	}

	
}
