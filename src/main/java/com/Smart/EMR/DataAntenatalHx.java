/*
 * Loads one antenatal history record for the selected patient from the server and fills this
 * screen's text fields and check boxes with it. onCreate binds the views, then starts Get_Data
 * with a URL built from the stored token and View_data.id_name, or shows an alert when there is no
 * connection. Get_Data fetches the JSON off the UI thread and keeps either the parsed object or
 * the caught exception. Its onPostExecute then shows an error, fills the views, swaps in a no-data
 * layout or logs out, and dismisses the progress dialog it shares with other screens.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataAntenatalHx extends Activity {
	 private CheckBox  checkBox_RadiationExposur,checkBox_TORCH,checkBox_GestationalDiabetes,checkBox_MaternalHypertension,checkBox_Fever,checkBox_Rash;
	 private TextView	TexViewMotherMentalHealth,TexViewAgeAtPregnancy,TexViewABOBloodGroupMother,TexViewRadiationExposureType,TexViewRadiationExposureTime,TexViewRadiationExposureFreq,TexViewTORCHComments;
	 private String Token;
	 /**
	  * Both references are read from TabProfile's static fields when this instance is constructed,
	  * so TabProfile must have set them before this activity starts; token lookup, the
	  * connectivity check and every dialog use them rather than this activity.
	  */
	 final Activity Activity = TabProfile.activity;
	 final Context Ctx =TabProfile.ctx;
	 RelativeLayout RelativeLayout ;
	 ScrollView  ScrollView;
	
	 @SuppressLint("NewApi")
	 public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The window feature has to be requested before setContentView, or Android throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
			Teriac.SetTheme(this);
	        setContentView(R.layout.activity_data_antenatal_hx);
	        RelativeLayout= (RelativeLayout) findViewById(R.id.RelativeLayout_activity_data_antenatal_hx);
	        ScrollView= (ScrollView) findViewById(R.id.ScrollView);
	        
	        TexViewMotherMentalHealth=(TextView) findViewById(R.id.TextViewMotherMentalHealth);
	        TexViewAgeAtPregnancy=(TextView) findViewById(R.id.TextViewAgeAtPregnancy);
	    	TexViewABOBloodGroupMother=(TextView) findViewById(R.id.TextViewMotherbloodtype);
	    	checkBox_RadiationExposur=(CheckBox) findViewById(R.id.checkBox_Radiationexposure);
	    	TexViewRadiationExposureType=(TextView) findViewById(R.id.TextViewRadiationexposureType);
	    	TexViewRadiationExposureTime=(TextView) findViewById(R.id.TextViewRadiationexposureTimester);
	    	TexViewRadiationExposureFreq=(TextView) findViewById(R.id.TextViewRadiationexposureFrequency);
	    	checkBox_TORCH=(CheckBox) findViewById(R.id.checkBox_TORCH);
	    	TexViewTORCHComments=(TextView) findViewById(R.id.TextViewTORCHComments);
	    	checkBox_GestationalDiabetes=(CheckBox) findViewById(R.id.checkBox_Gestationaldiabetes);
	    	checkBox_MaternalHypertension=(CheckBox) findViewById(R.id.checkBox_MaternalHypertension);
	    	checkBox_Fever=(CheckBox) findViewById(R.id.checkBox_Fever);
	    	checkBox_Rash=(CheckBox) findViewById(R.id.checkBox_Rash);
	    	
	    
	    	// Puts the shared tab scroller back at 0; the medications screen moves it to 250 or to
	    	// its own width, and the swipe handlers move it between these positions.
	    	ViewDataAntenatalHx.scoll.setScrollX(0);
	    	
	    	Token=Teriac.Get_Token(Activity);
            
			if (Teriac.haveNetworkConnection(Activity) == true) {
				// The last path segment is the token and View_data.id_name joined by a comma; when
				// offline no task runs and every field keeps its layout default.
				new Get_Data().execute(Teriac.IP_address+"/ViewDataAntenatalHx/"+Token+","+View_data.id_name);
	        	} else {
	        		Teriac.AlertDialog(Activity,"No Internet connection");
	        	}
	        // Setting a click listener, even an empty one, marks the view clickable.
	        ScrollView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {}
			});
			// Swiping left moves to tab 1 and scrolls to 250; the same handler is set on both the
			// scroll view and the layout so either surface reacts.
			ScrollView.setOnTouchListener(new OnSwipeTouchListener() {
				@SuppressLint("NewApi")
				public boolean onSwipeLeft() {
					ViewDataAntenatalHx.tabHost.setCurrentTab(1);
					ViewDataAntenatalHx.scoll.setScrollX(250);
					return true;
				}
			});
	        RelativeLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {}
			});
	        RelativeLayout.setOnTouchListener(new OnSwipeTouchListener() {
						@SuppressLint("NewApi")
						public boolean onSwipeLeft() {
							ViewDataAntenatalHx.tabHost.setCurrentTab(1);
							ViewDataAntenatalHx.scoll.setScrollX(250);
							return true;
						}
					});
	        
	       
	 }
	 	 
	 @Override    
		public boolean onKeyDown(int keyCode, KeyEvent event) {    
		  // The back key is consumed, so back does nothing on this screen.
		  if (keyCode == KeyEvent.KEYCODE_BACK) {    
		    return true;
		  } 
		return super.onKeyDown(keyCode, event);    
		}


	    /**
	     * Performs one HTTPS GET for the URL in f_url[0] and hands its outcome to onPostExecute
	     * through the emp and error fields, since doInBackground always returns null.
	     */
	    class Get_Data extends AsyncTask<String, String, String> {
	    	private JSONArray ee;
	    	private JSONObject emp;
	    	private Exception error;
		    @Override	
	        protected void onPreExecute() {
		   	  // The dialog belongs to View_data and may already be showing from another screen, so
		   	  // it is shown only when it is not.
		   	  if(!View_data.pDialog.isShowing())
		        View_data.pDialog.show();
		    }
	 
	        @Override
	        protected String doInBackground(String... f_url) {
	        try {
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);

				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity httpEntity = response.getEntity();

				// Only a reported length of exactly zero skips reading, leaving emp null; an
				// unknown length of -1 is still read.
				if (httpEntity.getContentLength() != 0) {

					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());	
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					// Lines are joined without separators, which is harmless for a JSON body.
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					emp = new JSONObject(sb.toString());	
				}
	        } catch (Exception e) {
	        	// Any failure, whether connection, read or JSON syntax, is kept so that
	        	// onPostExecute can report its message on the UI thread.
	        	error = e;
	        }
	        return null;
	        }

	        protected void onPostExecute(String file_url) {
	        	// A background failure shows its message and returns before any parsing, so none
	        	// of the views are touched.
	        	if (error != null) {
	        		try{
	        			View_data.pDialog.dismiss();
	        		}catch(Exception e1){}
	        		Teriac.AlertDialog(Activity, "Unable to load data: " + error.getMessage());
	        		return;
	        	}
	        	
	        	try{
				 	// Only the first element of the result array is displayed; any further
				 	// elements are ignored.
				 	ee = emp.getJSONArray("ViewDataAntenatalHxResult");
					if (ee.length() > 0) {
							
			            	JSONObject e=ee.getJSONObject(0);
			            		
			            	// Codes 0, 1 and 2 give Well, Poor and Complicated; any other value
			            	// leaves the text unchanged.
			            	if(e.getInt("MotherMentalHealth")==0)
			            		TexViewMotherMentalHealth.setText("Well");
			            	else if(e.getInt("MotherMentalHealth")==1)
			            		TexViewMotherMentalHealth.setText("Poor");
			            	else if(e.getInt("MotherMentalHealth")==2)
			            		TexViewMotherMentalHealth.setText("Complicated");
			        		TexViewAgeAtPregnancy.setText(e.getString("AgeAtPregnancy"));
			        		
			        		// Code 0 gives N/A and codes 1 to 8 give A+, B+, O+, AB+, A-, B-, O-,
			        		// AB-; any other code leaves the text unchanged.
			        		if(e.getInt("ABOBloodGroupMother")==0)
			            		TexViewABOBloodGroupMother.setText("N/A");
			            	else if(e.getInt("ABOBloodGroupMother")==1)
			        			TexViewABOBloodGroupMother.setText("A+");
			            	else if(e.getInt("ABOBloodGroupMother")==2)
			            		TexViewABOBloodGroupMother.setText("B+");
			            	else if(e.getInt("ABOBloodGroupMother")==3)
			            		TexViewABOBloodGroupMother.setText("O+");
			            	else if(e.getInt("ABOBloodGroupMother")==4)
			            		TexViewABOBloodGroupMother.setText("AB+");
			            	else if(e.getInt("ABOBloodGroupMother")==5)
			            		TexViewABOBloodGroupMother.setText("A-");
			            	else if(e.getInt("ABOBloodGroupMother")==6)
			            		TexViewABOBloodGroupMother.setText("B-");
			            	else if(e.getInt("ABOBloodGroupMother")==7)
			            		TexViewABOBloodGroupMother.setText("O-");
			            	else if(e.getInt("ABOBloodGroupMother")==8)
			            		TexViewABOBloodGroupMother.setText("AB-");
			            	
			        		// getBoolean and getString throw when a key is missing or has the
			        		// wrong type, which sends control to the logout branch.
			        		checkBox_RadiationExposur.setChecked(e.getBoolean("RadiationExposur"));
			        		TexViewRadiationExposureType.setText(e.getString("RadiationExposureType"));
			        		if(e.getInt("RadiationExposureTime")==0)
			        			TexViewRadiationExposureTime.setText("First");
			        		else if(e.getInt("RadiationExposureTime")==1)
			        			TexViewRadiationExposureTime.setText("Second");
			        		else if(e.getInt("RadiationExposureTime")==2)
			        			TexViewRadiationExposureTime.setText("Third");
			        		TexViewRadiationExposureFreq.setText(e.getString("RadiationExposureFreq"));
			        		checkBox_TORCH.setChecked(e.getBoolean("TORCH"));
			        		TexViewTORCHComments.setText(e.getString("TORCHComments"));
			        		checkBox_GestationalDiabetes.setChecked(e.getBoolean("GestationalDiabetes"));
			        		checkBox_MaternalHypertension.setChecked(e.getBoolean("MaternalHypertension"));
			        		checkBox_Fever.setChecked(e.getBoolean("Fever"));
			        		checkBox_Rash.setChecked(e.getBoolean("Rash"));
					} else {
						// An empty result array replaces the whole layout, so the views bound
						// earlier are no longer on screen.
						setContentView(R.layout.activity_no_data);
				    	}
					} catch (Exception e) {
						// Any parsing exception, including emp never having been set, dismisses
						// the dialog and logs the user out.
						try{
						   	View_data.pDialog.dismiss();
							}catch(Exception e1){}
				  	    Teriac.logout(Activity);
				  	    return;
					}
				    	// Reached after a filled record or the no-data layout, so the dialog is
				    	// closed on both paths.
				    	try{
				         	View_data.pDialog.dismiss();
				         	}catch(Exception e1){}
	        	}

	       }
	 
}
