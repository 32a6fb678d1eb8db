/*
 * Shows a full-screen, dialog-styled form that either adds a health insurance record for the
 * current patient or edits one taken from ViewDataHealthInsurance's static arrays, as chosen by
 * the "Edit" and "Position" intent extras. The layout depends on Teriac.CheckCenterCountryJordan.
 * When it returns true, company, level and coverage are typed, and the company can also be picked
 * from a popup list. Otherwise the company and package come from two spinners whose ids and names
 * are fetched from the server. onCreate wires the listeners and starts ViewDataInsuranceCompany; a
 * company selection then starts ViewDataInsurancePackageEntity, which fills the package spinner.
 * Save validates the form and runs AddHealthInsurance or EditHealthInsurance, which post JSON and,
 * on a non-empty result id, refresh the list screen and finish, with all tasks sharing one
 * progress dialog.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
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

public class PopupMenuAddHealthInsurance extends Activity {

	/**
	 * Static reference to the current instance, set in onCreate and used as the Context for
	 * alerts, Teriac calls and adapters; a newer instance overwrites it.
	 */
	static Activity activity;
	
	private Button btn_Save,btn_Cancel;
	private CheckBox checkBox_IsActive;
	private EditText editText_ParticipantName,editText_InsuranceCompany,editText_InsuranceLevel,editText_Relation,editText_Coverage,editText_Card;
	private TextView textViewNotes;
	private TableRow TableRow_InsuranceCompany,TableRow_InsuranceLevel,TableRow_Coverage,TableRow_InsuranceCompanyEntity,TableRow_InsurancePackageEntity;
	
	private Spinner drop_down_InsuranceCompanyEntity,drop_down_InsurancePackageEntity;
	/**
	 * Parallel lists where index i of the id list and of the name list describe the same company;
	 * they stay null until ViewDataInsuranceCompany loads them, and Save checks for that.
	 */
	private ArrayList<String> list_IdInsuranceCompanyEntity,list_NameInsuranceCompanyEntity;
	/**
	 * Parallel id and name lists for the packages of the selected company, rebuilt together by
	 * each ViewDataInsurancePackageEntity run and null before the first one.
	 */
	private ArrayList<String> list_IdInsurancePackageEntity,list_NameInsurancePackageEntity;
	/**
	 * Spinner positions last reported by the selection listeners; the request bodies use them as
	 * indexes into the parallel lists. Both start at 0.
	 */
	private int return_drop_down_InsuranceCompanyEntity=0,return_drop_down_InsurancePackageEntity=0;
	
	/**
	 * Mirrors the checkbox: its listener keeps it in sync, edit mode seeds it from the stored
	 * record, and it is sent as IsActive.
	 */
	boolean IsActive=false;
	
	private ImageButton imageButton_InsuranceCompany;
	private ListView listView_InsuranceCompany;	
	/**
	 * Company names shown in the popup list when CheckCenterCountryJordan is true; replaced by a
	 * fresh list once companies load.
	 */
	private ArrayList<String> list_InsuranceCompany=new ArrayList<String>();
	/**
	 * Popup holding listView_InsuranceCompany, created in onCreate and opened or closed by
	 * imageButton_InsuranceCompany.
	 */
	private PopupWindow pwindo;
	
	/**
	 * Shared by every task; each one shows it only if it is not already showing, and Save ignores
	 * clicks while it is visible.
	 */
	private ProgressDialog pDialog;
	
	/**
	 * Edit mode flag, read from the intent near the end of onCreate; PositionEdit indexes
	 * ViewDataHealthInsurance's arrays and stays -1 when adding.
	 */
	private boolean Edit=false;
	private int PositionEdit=-1;
	
	/**
	 * Coverage sent in both request bodies. It is assigned only on Save and only when
	 * CheckCenterCountryJordan is true, so otherwise it keeps its starting 0.
	 */
	double Coverage=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title removal comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetDialogTheme(PopupMenuAddHealthInsurance.this);
		setContentView(R.layout.popup_message_add_health_insurance);
		// Portrait is forced unless Teriac.screen_rotation is set; when it is set, the tasks and
		// the popup lock the current orientation only while they are active.
		if(!Teriac.screen_rotation)
    	{
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
		activity=this;
		
		btn_Save=(Button) findViewById(R.id.btn_Save);
		btn_Cancel=(Button) findViewById(R.id.btn_Cancel);
		
		checkBox_IsActive=(CheckBox) findViewById(R.id.checkBox_IsActive);
		editText_ParticipantName=(EditText) findViewById(R.id.editText_ParticipantName);
		TableRow_InsuranceCompany=(TableRow) findViewById(R.id.TableRow_InsuranceCompany);
		editText_InsuranceCompany=(EditText) findViewById(R.id.editText_InsuranceCompany);
		imageButton_InsuranceCompany=(ImageButton)findViewById(R.id.imageButton_InsuranceCompany);
		TableRow_InsuranceLevel=(TableRow) findViewById(R.id.TableRow_InsuranceLevel);
		editText_InsuranceLevel=(EditText) findViewById(R.id.editText_InsuranceLevel);
		editText_Relation=(EditText) findViewById(R.id.editText_Relation);
		TableRow_Coverage=(TableRow) findViewById(R.id.TableRow_Coverage);
		editText_Coverage=(EditText) findViewById(R.id.editText_Coverage);
		editText_Card=(EditText) findViewById(R.id.editText_Card);
		textViewNotes=(TextView) findViewById(R.id.textViewNotes);
		
		TableRow_InsuranceCompanyEntity=(TableRow) findViewById(R.id.TableRow_InsuranceCompanyEntity);
		drop_down_InsuranceCompanyEntity=(Spinner) findViewById(R.id.drop_down_InsuranceCompanyEntity);
		TableRow_InsurancePackageEntity=(TableRow) findViewById(R.id.TableRow_InsurancePackageEntity);
		drop_down_InsurancePackageEntity=(Spinner) findViewById(R.id.drop_down_InsurancePackageEntity);
		
		// Only one input style is shown: typed company, level and coverage when
		// CheckCenterCountryJordan is true, the two server-backed spinners otherwise.
		if(Teriac.CheckCenterCountryJordan(activity))
		{
			TableRow_InsuranceCompanyEntity.setVisibility(View.GONE);
			TableRow_InsurancePackageEntity.setVisibility(View.GONE);
		}
		else
		{
			TableRow_InsuranceCompany.setVisibility(View.GONE);
			TableRow_InsuranceLevel.setVisibility(View.GONE);
			TableRow_Coverage.setVisibility(View.GONE);
		}
	
    //Permission settings
    if(!Teriac.Get_IsAdmin(activity) && (Teriac.Get_PermissionsPatientsProfile(activity)!=(long)0) && (Teriac.Get_PermissionsPatientsProfile(activity)!=(long)3) && (Teriac.Get_PermissionsPatientsProfile(activity)!=(long)4))
    {
    	// Save is hidden for non-admins unless their patient-profile permission value is 0, 3 or
    	// 4; Cancel stays available to everyone.
    	btn_Save.setVisibility(View.GONE);
    }
    else
    {
    	btn_Save.setVisibility(View.VISIBLE);
    }

	    // The participant name starts as the current patient's name from View_data and can be
	    // edited freely.
	    editText_ParticipantName.setText(View_data.PatientName);
	    
	    editText_ParticipantName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Tapping an emptied name field restores the patient's name; a non-empty name is
            	// left as typed.
            	if(editText_ParticipantName.getText().toString().trim().equals(""))
            	{
            		editText_ParticipantName.setText(View_data.PatientName);
            	}
            }
        });
	    
	    checkBox_IsActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
              if (isChecked){
            	  IsActive=true;
              } else {
            	  IsActive=false;
              }
            }
        });

	    
	    imageButton_InsuranceCompany.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	// The button toggles the popup. Opening it first locks the current orientation
	        	// when rotation is allowed, and closing it returns to user orientation, so the
	        	// anchored popup stays open under a fixed orientation.
	        	if(!pwindo.isShowing())
	        	{
	        		if(Teriac.screen_rotation)
	        		{
	        			if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	        			{
	        				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        			}
	        			else
	        			{
	        				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        			}
	        		}
	        		pwindo.showAsDropDown(v);
	        	}
	        	else
	        	{
	        		if(Teriac.screen_rotation)
        			{
	        			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        			}
	        		pwindo.dismiss();
	        	}
	        }
	    });
	    
	    textViewNotes.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        		// Notes are edited in Popup_EditText; request code 500 routes its reply to
        		// onActivityResult, which copies the returned text back.
        		Intent intent = new Intent(activity, Popup_EditText.class);
        	    intent.putExtra("Text",textViewNotes.getText().toString());
        	    intent.putExtra("Edit", true);
        	    startActivityForResult(intent,500);
        	}
        });
	    
	    btn_Save.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        		// A tap while any task's dialog is up does nothing, so a save cannot start while a
        		// load or another save is running.
        		if(!pDialog.isShowing())
	        	 {
        			 // Coverage is parsed only when CheckCenterCountryJordan is true and the field
        			 // is not blank, and unparsable text becomes 0. For example, "12a" gives 0 and
        			 // passes the range check, while "150" gives 150 and fails it.
        			 if((!editText_Coverage.getText().toString().trim().equals("")) && Teriac.CheckCenterCountryJordan(activity)){try{Coverage=Double.parseDouble(editText_Coverage.getText().toString().trim());}catch (Exception e){Coverage=0;}}
        			 // Checks run in order and the first failure shows its alert and stops: name,
        			 // then company and coverage text when CheckCenterCountryJordan is true,
        			 // coverage range, card number, then loaded company and package lists in the
        			 // other case.
        			 if(editText_ParticipantName.getText().toString().equals("")) //Participant Name is required.
	            	{
	        			Teriac.AlertDialog(activity, "Participant Name is required.");
	            	}
	            	else if(editText_InsuranceCompany.getText().toString().equals("") && Teriac.CheckCenterCountryJordan(activity)) //Insurance Company is required.
	            	{
	            		Teriac.AlertDialog(activity, "Insurance Company is required.");
	            	}
	            	else if(editText_Coverage.getText().toString().trim().equals("") && Teriac.CheckCenterCountryJordan(activity)) //Coverage is required.
	            	{
	            		Teriac.AlertDialog(activity, "Coverage is required.");
	            	}
        			else if(Coverage<0 || (Coverage>100 && Teriac.CheckCenterCountryJordan(activity)))
        			{
        				Teriac.AlertDialog(activity, "Invaild coverage percentege, it should be between 0 - 100");
        			}
	            	else if(editText_Card.getText().toString().trim().equals("")) //Card Number is required.
	            	{
	            		Teriac.AlertDialog(activity, "Card Number is required.");
	            	}
	            	else if(!Teriac.CheckCenterCountryJordan(activity) && (list_NameInsuranceCompanyEntity==null || list_NameInsuranceCompanyEntity.isEmpty())) //Insurance Company is required.
	            	{
	            		Teriac.AlertDialog(activity, "Insurance Company is required.");
	            	}
	            	else if(!Teriac.CheckCenterCountryJordan(activity) && (list_NameInsurancePackageEntity==null || list_NameInsurancePackageEntity.isEmpty())) //Insurance Level is required.
	            	{
	            		Teriac.AlertDialog(activity, "Insurance Level is required.");
	            	}
	            	else if(!Edit)
	            	{
	            		if(Teriac.haveNetworkConnection(activity))
	           		 	{
	            			new AddHealthInsurance().execute(Teriac.IP_address+"/AddHealthInsurance/"+Teriac.Get_Token(activity));
	           		 	}
	           		 else
	           		 	{
	           			 	Teriac.AlertDialog(activity, "No Internet connection");
	           		 	}
	            	}
	            	else
	            	{
	            		 if(Teriac.haveNetworkConnection(activity))
	           		 	{
	            			 new EditHealthInsurance().execute(Teriac.IP_address+"/EditHealthInsurance/"+Teriac.Get_Token(activity));
	           		 	}
	           		 else
	           		 	{
	           			 	Teriac.AlertDialog(activity, "No Internet connection");
	           		 	}   	}
	        }
	    }
	    });
	    
	    btn_Cancel.setOnClickListener(new OnClickListener() {
        	public void onClick(View v){
        		// Cancel returns RESULT_CANCELED with an empty intent and closes without any
        		// request.
        		Intent returnIntent = new Intent();
        		setResult(RESULT_CANCELED,returnIntent);
        		finish();
        	}
		});
	    
	    drop_down_InsuranceCompanyEntity.setOnItemSelectedListener(new OnItemSelectedListener(){
			 @Override
			    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			        // Every company selection, including the one a spinner reports after its
			        // adapter or selection is set, reloads the package list for that company's id,
			        // appended to the token after a comma.
			        return_drop_down_InsuranceCompanyEntity=position;	
			     if(Teriac.haveNetworkConnection(activity))
		   		 {
			    	 new ViewDataInsurancePackageEntity().execute(Teriac.IP_address+"/ViewDataInsurancePackageEntityHealthInsurance/"+Teriac.Get_Token(activity)+","+list_IdInsuranceCompanyEntity.get(return_drop_down_InsuranceCompanyEntity));
		   		 }
			     else
			     {
				    	Teriac.AlertDialog(activity, "No Internet connection");
				 }
			 }
				        
				@Override
			    public void onNothingSelected(AdapterView<?> parentView) {	
				}
		});
	    
	    drop_down_InsurancePackageEntity.setOnItemSelectedListener(new OnItemSelectedListener(){
			 @Override
			    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			        // Only records the position; the package id and name are looked up from it
			        // when Save builds the request.
			        return_drop_down_InsurancePackageEntity=position;	
			 }
				        
				@Override
			    public void onNothingSelected(AdapterView<?> parentView) {	
				}
		});
	    
        pDialog = new ProgressDialog(activity,ProgressDialog.THEME_HOLO_LIGHT);
       	pDialog.setMessage("Please wait..");
       	pDialog.setIndeterminate(true);
       	// Non-cancelable, so the user cannot dismiss it by hand; each task dismisses it in
       	// onPostExecute.
       	pDialog.setCancelable(false);
       
       	LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup reuses a generic menu layout. Tapping a row copies that name into the company
        // field, restores user orientation and closes the popup.
        View layout = inflater.inflate(R.layout.popup_menu_hospitals_quick_add_visit,null);
        pwindo = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        listView_InsuranceCompany=(ListView)layout.findViewById(R.id.listViewMenu);
        
        listView_InsuranceCompany.setOnItemClickListener(new OnItemClickListener() 
        {
        	            @Override
        	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
        	            {
        	            	// Row positions line up with list_InsuranceCompany because the list's
        	            	// adapter is built from that same list.
        	            	editText_InsuranceCompany.setText(list_InsuranceCompany.get(position));
        	            	if(Teriac.screen_rotation)
            				{
            					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            				}
        	            	pwindo.dismiss();
        	            }
        });
        
        if(Teriac.haveNetworkConnection(activity))
		{
			// Companies are requested with the token, center id and center country joined by
			// commas. Without a network nothing loads, so outside the CheckCenterCountryJordan
			// case Save later reports the company as required.
			new ViewDataInsuranceCompany().execute(Teriac.IP_address+"/ViewDataInsuranceCompanyHealthInsurance/"+Teriac.Get_Token(activity)+","+Teriac.Get_hCenterId(activity)+","+Teriac.Get_CenterCountry(activity));
		}
        else
        {
        	Teriac.AlertDialog(activity, "No Internet connection");
        }
        
        // The intent must carry extras, since getExtras() is used without a null check. The
        // company request started above posts its result to the UI thread after onCreate returns,
        // so it already sees the final Edit and PositionEdit.
        Edit=getIntent().getExtras().getBoolean("Edit");
        
        if(Edit)
        {
        	PositionEdit=getIntent().getExtras().getInt("Position");
        	// PositionEdit must be a valid index into each of ViewDataHealthInsurance's parallel
        	// arrays read here and by the load and edit tasks.
        	IsActive=ViewDataHealthInsurance.IsActive[PositionEdit];
        	checkBox_IsActive.setChecked(ViewDataHealthInsurance.IsActive[PositionEdit]);
        	editText_ParticipantName.setText(ViewDataHealthInsurance.ParticipantName[PositionEdit]);
        	editText_Relation.setText(ViewDataHealthInsurance.RelationToParticipant[PositionEdit]);
        	editText_Coverage.setText(ViewDataHealthInsurance.CoveragePercentage[PositionEdit]);
        	editText_Card.setText(ViewDataHealthInsurance.InsuranceCardNumber[PositionEdit]);
    		textViewNotes.setText(ViewDataHealthInsurance.Notes[PositionEdit]);
    		
        		// In edit mode both spinners are locked and dimmed, so their choices cannot
        		// change. The load tasks later select the rows matching the stored
        		// InsuranceCompanyID and InsuranceLevelID.
        		drop_down_InsuranceCompanyEntity.setEnabled(false);
            	drop_down_InsurancePackageEntity.setEnabled(false);
            	drop_down_InsuranceCompanyEntity.setAlpha((float) 0.7);
            	drop_down_InsurancePackageEntity.setAlpha((float) 0.7);
        	
        	// The typed company and level are restored only when CheckCenterCountryJordan is true;
        	// the other case restores them through spinner selection.
        	if(Teriac.CheckCenterCountryJordan(activity))
        	{
        	editText_InsuranceCompany.setText(ViewDataHealthInsurance.InsuranceCompany[PositionEdit]);
        	editText_InsuranceLevel.setText(ViewDataHealthInsurance.InsuranceLevel[PositionEdit]);
        	
        	}
    	}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the notes editor's reply is handled. A null data intent makes the call throw inside
		// the try, which leaves the notes unchanged.
		if (requestCode == 500) {
			try{textViewNotes.setText(data.getStringExtra("Text"));}
			catch(Exception e){}
		}
	}
	
	/**
	 * Posts a new record built from the form. The reply's AddHealthInsuranceResult decides whether
	 * the list screen is refreshed and this form closes.
	 */
	class AddHealthInsurance extends AsyncTask<String, String, String> {

		 /**
		  * Parsed reply; it stays null when the request, the read or the JSON parse throws, and
		  * onPostExecute treats null as failure.
		  */
		 private JSONObject emp;
		 private JSONArray ee=null;
		 
         /**
         * Before starting background thread
         * */
		 @Override
		 protected void onPreExecute() 
		 {
		    // Locks the current orientation while the dialog shows, when rotation is allowed.
		    if(!pDialog.isShowing())
	        {
	        	if(Teriac.screen_rotation)
	    		{
	    			if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	    			{
	    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    			}
	    			else
	    			{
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
			        HttpPost httpost = new HttpPost(f_url[0]);
			        JSONStringer AddHealthInsurance_item = new JSONStringer();
			        // Both bodies wrap the fields in an "item" object. Text values are trimmed and
			        // URL-encoded, coverage goes as a number and IsActive as a boolean, and
			        // Teriac.AddAuditTrail is attached. This branch takes company and level from
			        // the text fields.
			        if(Teriac.CheckCenterCountryJordan(activity))
			        {
			        	AddHealthInsurance_item
		    			.object()
		    			.key("item")
		    			.object()
		    			.key("PatientID").value(View_data.id_name)
		    			.key("IsActive").value(IsActive)
		    			.key("ParticipantName").value(URLEncoder.encode(editText_ParticipantName.getText().toString().trim()))
		    			.key("RelationToParticipant").value(URLEncoder.encode(editText_Relation.getText().toString().trim()))
		    			.key("CoveragePercentage").value(Coverage)
		    			.key("InsuranceCardNumber").value(URLEncoder.encode(editText_Card.getText().toString().trim()))
		    			.key("Notes").value(URLEncoder.encode(textViewNotes.getText().toString().trim()))
		    			.key("InsuranceCompany").value(URLEncoder.encode(editText_InsuranceCompany.getText().toString().trim()))
		    			.key("InsuranceLevel").value(URLEncoder.encode(editText_InsuranceLevel.getText().toString().trim()))
		    			.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		    			.endObject().endObject();
			        }
			        else
			        {
			        	// This branch sends the names and ids at the stored spinner positions; the
			        	// name and id lists must stay index-aligned for the pair to match.
			        	AddHealthInsurance_item
		    			.object()
		    			.key("item")
		    			.object()
		    			.key("PatientID").value(View_data.id_name)
		    			.key("IsActive").value(IsActive)
		    			.key("ParticipantName").value(URLEncoder.encode(editText_ParticipantName.getText().toString().trim()))
		    			.key("RelationToParticipant").value(URLEncoder.encode(editText_Relation.getText().toString().trim()))
		    			.key("CoveragePercentage").value(Coverage)
		    			.key("InsuranceCardNumber").value(URLEncoder.encode(editText_Card.getText().toString().trim()))
		    			.key("Notes").value(URLEncoder.encode(textViewNotes.getText().toString().trim()))
		    			.key("InsuranceCompany").value(URLEncoder.encode(list_NameInsuranceCompanyEntity.get(return_drop_down_InsuranceCompanyEntity)))
		    			.key("InsuranceLevel").value(URLEncoder.encode(list_NameInsurancePackageEntity.get(return_drop_down_InsurancePackageEntity)))
		    			
		    			.key("IDInsuranceCompany").value(list_IdInsuranceCompanyEntity.get(return_drop_down_InsuranceCompanyEntity))
		    			.key("IDInsuranceLevel").value(list_IdInsurancePackageEntity.get(return_drop_down_InsurancePackageEntity))
		    			
		    			.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		    			.endObject().endObject();
			        }

			        
		            StringEntity se = new StringEntity(AddHealthInsurance_item.toString());
		            httpost.setEntity(se);
		            // Headers mark both the body and the expected reply as JSON.
		            httpost.setHeader("Accept", "application/json");
                	httpost.setHeader("Content-type", "application/json");
                    HttpResponse httpResponse = httpclient.execute(httpost);
                    HttpEntity resEntity = httpResponse.getEntity();
			 // A reply declaring zero length is skipped and emp stays null, while an unknown
			 // length (-1) is still read. Lines are joined without separators before parsing.
			 if (resEntity.getContentLength() != 0) {
	                 	InputStreamReader
	                 	
					 isr = new InputStreamReader(resEntity.getContent());
					 StringBuilder builder = new StringBuilder();
					 BufferedReader reader = new BufferedReader(isr);
	                 String line = reader.readLine();
	                 while (line != null){
	                     builder.append(line);
	                     line = reader.readLine();
	                 }
				      
	                 emp = new JSONObject(builder.toString());				           
			    	}							
													}catch (Exception e) 
													{
									                 
													}
			 return null;
	                                                }
	
		 protected void onPostExecute(String result) {
			 try 
	            {
		            // Outcomes: no parsed reply shows an error; a result of the literal text
		            // "null" logs the user out; an empty result shows an error; any other id
		            // refreshes the list screen and closes this form.
		            if(emp==null)
		            {
		            	try{pDialog.dismiss();}catch (Exception ex){}
		            	Teriac.AlertDialog(activity, "An error occured during the Add Health Insurance process, please contact support.");
		            	return;
		            }
		            String HealthInsuranceID = emp.getString("AddHealthInsuranceResult");
		            if(HealthInsuranceID.equals("null"))
	            	{
		            	
		            	Teriac.logout(activity);
	            	}
		            else if(HealthInsuranceID.equals(""))
		            {
		            	Teriac.AlertDialog(activity, "An error occured during the Add Health Insurance process, please contact support.");
		            }
		            else
		            {
			            ViewDataHealthInsurance.RefreshData();		        
			            activity.finish();
		            }
	            }
	            catch(Exception e) 
		        {
					 try
					 {
					 pDialog.dismiss();
					 }
					 catch(Exception ex){}
					 Teriac.logout(activity);
					 return;
			 	}
			    // Dismisses the dialog for the outcomes that did not return early.
			    try{pDialog.dismiss();}catch (Exception e){}
	                                                }
}
	
	/**
	 * Same flow as AddHealthInsurance, but it posts to the edit endpoint, adds the stored record's
	 * PatientInsuranceDetailID, and reads the reply under EditHealthInsuranceResult.
	 */
	class EditHealthInsurance extends AsyncTask<String, String, String> {

		 private JSONObject emp;
		 private JSONArray ee=null;
		 
         /**
         * Before starting background thread
         * */
		 @Override
		 protected void onPreExecute() 
		 {
		    if(!pDialog.isShowing())
	        {
	        	if(Teriac.screen_rotation)
	    		{
	    			if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	    			{
	    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    			}
	    			else
	    			{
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
			        HttpPost httpost = new HttpPost(f_url[0]);
			        JSONStringer AddHealthInsurance_item = new JSONStringer();
			        if(Teriac.CheckCenterCountryJordan(activity))
			        {
			        	// The record id comes from the static array at PositionEdit, so those
			        	// arrays must still hold the same records as when this form opened.
			        	AddHealthInsurance_item
		    			.object()
		    			.key("item")
		    			.object()
		    			
		    			.key("PatientInsuranceDetailID").value(ViewDataHealthInsurance.PatientInsuranceDetailID[PositionEdit])
		    			.key("PatientID").value(View_data.id_name)
		    			.key("IsActive").value(IsActive)
		    			.key("ParticipantName").value(URLEncoder.encode(editText_ParticipantName.getText().toString().trim()))
		    			.key("RelationToParticipant").value(URLEncoder.encode(editText_Relation.getText().toString().trim()))
		    			.key("CoveragePercentage").value(Coverage)
		    			.key("InsuranceCardNumber").value(URLEncoder.encode(editText_Card.getText().toString().trim()))
		    			.key("Notes").value(URLEncoder.encode(textViewNotes.getText().toString().trim()))
		    			.key("InsuranceCompany").value(URLEncoder.encode(editText_InsuranceCompany.getText().toString().trim()))
		    			.key("InsuranceLevel").value(URLEncoder.encode(editText_InsuranceLevel.getText().toString().trim()))
		    			.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		    			.endObject().endObject();
			        }
			        else
			        {
			        	AddHealthInsurance_item
		    			.object()
		    			.key("item")
		    			.object()
		    			
		    			.key("PatientInsuranceDetailID").value(ViewDataHealthInsurance.PatientInsuranceDetailID[PositionEdit])
		    			.key("PatientID").value(View_data.id_name)
		    			.key("IsActive").value(IsActive)
		    			.key("ParticipantName").value(URLEncoder.encode(editText_ParticipantName.getText().toString().trim()))
		    			.key("RelationToParticipant").value(URLEncoder.encode(editText_Relation.getText().toString().trim()))
		    			.key("CoveragePercentage").value(Coverage)
		    			.key("InsuranceCardNumber").value(URLEncoder.encode(editText_Card.getText().toString().trim()))
		    			.key("Notes").value(URLEncoder.encode(textViewNotes.getText().toString().trim()))
		    			.key("InsuranceCompany").value(URLEncoder.encode(list_NameInsuranceCompanyEntity.get(return_drop_down_InsuranceCompanyEntity)))
		    			.key("InsuranceLevel").value(URLEncoder.encode(list_NameInsurancePackageEntity.get(return_drop_down_InsurancePackageEntity)))
		    			.key("IDInsuranceCompany").value(list_IdInsuranceCompanyEntity.get(return_drop_down_InsuranceCompanyEntity))
		    			.key("IDInsuranceLevel").value(list_IdInsurancePackageEntity.get(return_drop_down_InsurancePackageEntity))
		    			
		    			.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		    			.endObject().endObject();
			        }
			        
		            StringEntity se = new StringEntity(AddHealthInsurance_item.toString());
		            httpost.setEntity(se);
		            httpost.setHeader("Accept", "application/json");
                	httpost.setHeader("Content-type", "application/json");
                    HttpResponse httpResponse = httpclient.execute(httpost);
                    HttpEntity resEntity = httpResponse.getEntity();
			 // As in the add task, a zero declared length leaves emp null and leads to the error
			 // alert.
			 if (resEntity.getContentLength() != 0) {
	                 	InputStreamReader
	                 	
					 isr = new InputStreamReader(resEntity.getContent());
					 StringBuilder builder = new StringBuilder();
					 BufferedReader reader = new BufferedReader(isr);
	                 String line = reader.readLine();
	                 while (line != null){
	                     builder.append(line);
	                     line = reader.readLine();
	                 }
				      
	                 emp = new JSONObject(builder.toString());				           
			    	}							
													}catch (Exception e) 
													{
									                 
													}
			 return null;
	                                                }
	
		 protected void onPostExecute(String result) {
			 try 
	            {
		            // Same outcome rules as the add task: null reply means error, "null" means
		            // logout, empty means error, and anything else refreshes the list and
		            // finishes.
		            if(emp==null)
		            {
		            	try{pDialog.dismiss();}catch (Exception ex){}
		            	Teriac.AlertDialog(activity, "An error occured during the Edit Health Insurance process, please contact support.");
		            	return;
		            }
		            String HealthInsuranceID = emp.getString("EditHealthInsuranceResult");
		            if(HealthInsuranceID.equals("null"))
	            	{
		            	
		            	Teriac.logout(activity);
	            	}
		            else if(HealthInsuranceID.equals(""))
		            {
		            	Teriac.AlertDialog(activity, "An error occured during the Edit Health Insurance process, please contact support.");
		            }
		            else
		            {
			            ViewDataHealthInsurance.RefreshData();		        
			            activity.finish();
		            }
	            }
	            catch(Exception e) 
		        {
					 try
					 {
					 pDialog.dismiss();
					 }
					 catch(Exception ex){}
					 Teriac.logout(activity);
					 return;
			 	}
			    try{pDialog.dismiss();}catch (Exception e){}
	                                                }
}
	
	/**
	 * Loads insurance companies with a GET request. The reply array fills the popup list or the
	 * company spinner, depending on CheckCenterCountryJordan.
	 */
	class ViewDataInsuranceCompany extends AsyncTask<String, String, String> {

		 private JSONObject emp;
		 private JSONArray ee;
		 
         /**
         * Before starting background thread
         * */
		 @Override
		 protected void onPreExecute() 
		 {
		    // Shows the shared dialog and locks orientation; the dialog is dismissed and
		    // orientation unlocked at the end of onPostExecute on both paths.
		    if(!pDialog.isShowing())
	        {
	        	if(Teriac.screen_rotation)
	    		{
	    			if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	    			{
	    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    			}
	    			else
	    			{
	    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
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
			        HttpResponse httpResponse  = httpsclient.execute(httpget);
					HttpEntity resEntity = httpResponse.getEntity();
			        // A zero declared length leaves emp null, which onPostExecute reports as a
			        // load failure.
			        if (resEntity.getContentLength() != 0) {
			        	InputStreamReader isr = null;
						 isr = new InputStreamReader(httpResponse.getEntity().getContent());
						 StringBuilder builder = new StringBuilder();
	 		                BufferedReader reader = new BufferedReader(isr);
	 		                String line = reader.readLine();
	 		                while (line != null){
	 		                    builder.append(line);
	 		                    line = reader.readLine();
	 		                }
	 		                emp = new JSONObject(builder.toString());
					    }								
													}catch (Exception e) 
													{
											                
													}
			 return null;
	                                                }
	
		 protected void onPostExecute(String file_url) {
			try
			    {
				 // With emp null this line throws and the catch shows "Unable to load data". A
				 // parsed reply lacking the array key also throws, but logs out because emp is
				 // set.
				 ee=emp.getJSONArray("ViewDataInsuranceCompanyHealthInsuranceResult");		
				  
				  if(Teriac.CheckCenterCountryJordan(activity))
				  {
					 
					  list_InsuranceCompany=new ArrayList<String>();
					  // A blank first row lets the user choose an empty company. For example, a
					  // reply with two companies yields three rows, with the blank one first.
					  list_InsuranceCompany.add("");
					  
					  if(ee.length()>0)
					  {
			    		for(int i = 0; i < ee.length(); i++)
			    	    {  
			    			JSONObject e = ee.getJSONObject(i);
			    			list_InsuranceCompany.add(e.getString("Name"));
		    			} 
					  }
					
					listView_InsuranceCompany.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity,(ArrayList<String>) list_InsuranceCompany));
		    	  
				  }
				  else
				  {
					 // Both lists are rebuilt together from the same array entry, so index i of
					 // each describes the same company.
					 list_NameInsuranceCompanyEntity=new ArrayList<String>();
					 list_IdInsuranceCompanyEntity=new ArrayList<String>();
					  if(ee.length()>0)
					  {
			    		for(int i = 0; i < ee.length(); i++)
			    	    {  
			    			JSONObject e = ee.getJSONObject(i);
			    			list_NameInsuranceCompanyEntity.add(e.getString("Name"));
			    			list_IdInsuranceCompanyEntity.add(e.getString("ID"));
		    			} 
				
					  }
					 DropDownListAdapterName dataAdapter = new DropDownListAdapterName(activity, list_NameInsuranceCompanyEntity);
					 // Setting the adapter on a non-empty list makes the spinner report its first
					 // row, which starts the package load for that company.
					 drop_down_InsuranceCompanyEntity.setAdapter(dataAdapter);
					  
					if(Edit)
		        	{	  
			        	// In edit mode the stored company id selects the matching row, and the
			        	// selection callback loads that company's packages. If no id matches, the
			        	// first row stays selected.
			        	for(int i=0;i<list_IdInsuranceCompanyEntity.size();i++)
	    			  {
			        		if(ViewDataHealthInsurance.InsuranceCompanyID[PositionEdit].equals(list_IdInsuranceCompanyEntity.get(i)))
	    				     {
	    				        	drop_down_InsuranceCompanyEntity.setSelection(i);
	    				        	
	    				        	break;
	    				     }
	    			  }
		        	}
				  }
				  try{pDialog.dismiss();}catch (Exception e){}	
				 // Returns to user orientation once the list is ready, when rotation is allowed.
				 if(Teriac.screen_rotation)
				 {
					 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}	
			 }
		 
		    catch(Exception e) {
				 try{pDialog.dismiss();}catch (Exception e1){}	
				 if(Teriac.screen_rotation)
				 {
					 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				 // Distinguishes no reply, which suggests retrying, from a reply of the wrong
				 // shape, which logs the user out.
				 if(emp==null)
					 Teriac.AlertDialog(activity, "Unable to load data, please try again");
				 else
					 Teriac.logout(activity);
				 return;
			 	}
	
	}
}	
	
	/**
	 * Loads the packages of the selected company and fills the package spinner. Each company
	 * change replaces both package lists and resets the spinner's adapter.
	 */
	class ViewDataInsurancePackageEntity extends AsyncTask<String, String, String> {

		 private JSONObject emp;
		 private JSONArray ee;
		 
         /**
         * Before starting background thread
         * */
		 @Override
		 protected void onPreExecute() 
		 {
		    if(!pDialog.isShowing())
	        {
	        	if(Teriac.screen_rotation)
	    		{
	    			if(activity.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)
	    			{
	    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    			}
	    			else
	    			{
	    				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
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
			        HttpResponse httpResponse  = httpsclient.execute(httpget);
					HttpEntity resEntity = httpResponse.getEntity();
			        if (resEntity.getContentLength() != 0) {
			        	InputStreamReader isr = null;
						 isr = new InputStreamReader(httpResponse.getEntity().getContent());
						 StringBuilder builder = new StringBuilder();
	 		                BufferedReader reader = new BufferedReader(isr);
	 		                String line = reader.readLine();
	 		                while (line != null){
	 		                    builder.append(line);
	 		                    line = reader.readLine();
	 		                }
	 		                emp = new JSONObject(builder.toString());
					    }								

													}catch (Exception e) 
													{
				                
													}
			 return null;
	                                                }
	
		 protected void onPostExecute(String file_url) {
			try
			    {
				 // As with companies, a null emp throws here and shows the retry alert, while a
				 // reply missing the key logs the user out.
				 ee=emp.getJSONArray("ViewDataInsurancePackageEntityHealthInsuranceResult");			 
					 list_NameInsurancePackageEntity=new ArrayList<String>();
					 list_IdInsurancePackageEntity=new ArrayList<String>();
				     if(ee.length()>0)
					 {
			    		for(int i = 0; i < ee.length(); i++)
			    	    {  
			    			JSONObject e = ee.getJSONObject(i);
			    			list_NameInsurancePackageEntity.add(e.getString("Name"));
			    			list_IdInsurancePackageEntity.add(e.getString("ID"));
		    			} 
				     }
			      	DropDownListAdapterName dataAdapter = new DropDownListAdapterName(activity, list_NameInsurancePackageEntity);
			        drop_down_InsurancePackageEntity.setAdapter(dataAdapter);  
					// In edit mode the stored InsuranceLevelID picks the matching package row;
					// with no match the spinner keeps its first row.
					if(Edit)
		        	{	      				  
			        	for(int i=0;i<list_IdInsurancePackageEntity.size();i++)
	    			  {
			        		if(ViewDataHealthInsurance.InsuranceLevelID[PositionEdit].equals(list_IdInsurancePackageEntity.get(i)))
	    				     {
			        		 	drop_down_InsurancePackageEntity.setSelection(i);
	    				        	break;
	    				     }
	    			  	}
		        	}
				  // Dismisses the dialog and restores user orientation after the spinner is
				  // filled.
				  try{pDialog.dismiss();}catch (Exception e){}	
				 if(Teriac.screen_rotation)
				 {
					 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}	
			 }
		 
		    catch(Exception e) {
				 try{pDialog.dismiss();}catch (Exception e1){}	
				 if(Teriac.screen_rotation)
				 {
					 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				 // A missing reply gives a retry alert; any other failure here logs the user out.
				 if(emp==null)
					 Teriac.AlertDialog(activity, "Unable to load data, please try again");
				 else
					 Teriac.logout(activity);
				 return;
			 	}
	
	}
}	
}
