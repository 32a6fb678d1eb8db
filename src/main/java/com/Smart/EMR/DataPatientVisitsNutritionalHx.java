/*
 * Shows and edits the nutritional history of one patient visit. The view is built, then editing is
 * allowed or blocked based on the admin flag, the visit's outcome, the user's visit permission
 * level and whether the user is the visit's doctor. Spinners are filled and Get_Data is started
 * through RefreshData. Get_Data copies the server record into baseline fields and into the
 * widgets; every listener compares the user's edits with that baseline and reveals the Save/Cancel
 * bar when they differ. Comments are edited in a Popup_EditText activity and come back through
 * onActivityResult. Save posts the widget values with EditPVNutritionalHx and reloads on success;
 * Cancel only reloads.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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

public class DataPatientVisitsNutritionalHx extends Fragment {
	
	private EditText editText_NumberOfMeals;
	private Spinner drop_down_FoodVariation;
	private Spinner drop_down_BowelHabit;
	private Spinner drop_down_Appetite;
	private TextView textView_AppetiteComments;
	private CheckBox checkBox_VitaminsSupplements;	
	private TextView textView_VitaminsSupplementsComments;
	private CheckBox checkBox_Pica;	
	private TextView textView_PicaComments;
	
	private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;	
	private Button btn_Save;
	private Button btn_Cancel;
	
	View view;
	
	/**
	 * Copied from TabVisits' static fields when the fragment is constructed, so they hold whatever
	 * those fields held at that moment.
	 */
	final Activity Activity = TabVisits.activity;
	final Context Ctx = TabVisits.ctx;
		
		
	/**
	 * Baseline values from the last server load; listeners compare widget state with these to
	 * decide whether to reveal Save/Cancel, and Get_Data overwrites them on each refresh.
	 */
	private String NumberOfMeals = "";
	private int FoodVariation = 0;
	private int BowelHabit = 0;
	private int Appetite = 0;
	private String AppetiteComments = "";
	private Boolean VitaminsSupplements = false;
	private String VitaminsSupplementsComments = "";
	private Boolean Pica = false;
	private String PicaComments = "";
	
	
	/**
	 * Current spinner positions and checkbox states as set by the listeners; these, not the
	 * baseline, are what EditPVNutritionalHx sends.
	 */
	private int return_drop_down_FoodVariation = 0;
	private int return_drop_down_BowelHabit = 0;
	private int return_drop_down_Appetite = 0;
	private boolean return_checkBox_VitaminsSupplements = false;
	private boolean return_checkBox_Pica = false;
	
	
    private String PatientVisitID;
    
    /**
     * Decided once in onCreateView; also passed to each comment popup so it opens read-only when
     * false.
     */
    boolean PermissionsEdit = false;

	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_data_patient_visits_nutritional_hx, Container, false);
				
		editText_NumberOfMeals = (EditText)view.findViewById(R.id.editText_NumberOfMeals);
		drop_down_FoodVariation = (Spinner)view.findViewById(R.id.drop_down_FoodVariation);
		drop_down_BowelHabit = (Spinner)view.findViewById(R.id.drop_down_BowelHabit);
		drop_down_Appetite = (Spinner)view.findViewById(R.id.drop_down_Appetite);
		textView_AppetiteComments = (TextView)view.findViewById(R.id.textView_AppetiteComments); 
		checkBox_VitaminsSupplements = (CheckBox)view.findViewById(R.id.checkBox_VitaminsSupplements);
		textView_VitaminsSupplementsComments = (TextView)view.findViewById(R.id.textView_VitaminsSupplementsComments);
		checkBox_Pica = (CheckBox)view.findViewById(R.id.checkBox_Pica);
		textView_PicaComments = (TextView)view.findViewById(R.id.textView_PicaComments);
				
		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout)view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		// Hidden until some widget differs from the loaded baseline; RefreshData hides it again.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		btn_Save = (Button)view.findViewById(R.id.btn_Save);
		btn_Cancel = (Button)view.findViewById(R.id.btn_Cancel);
		
		
		// Admins always get edit rights. A non-admin is read-only when the selected visit's
		// outcome is 1 or 3, when their visit permission is neither 7 nor 8, or when they are not
		// the visit's doctor. Example: non-admin, outcome 2, permission 8, same doctor ID gives
		// true.
		if (!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)) {
			PermissionsEdit = false;
		} else if (!Teriac.Get_IsAdmin(Activity) && (!(Teriac.Get_PermissionsPatientsVisits(Activity) == (long)7 || Teriac.Get_PermissionsPatientsVisits(Activity) == (long)8))) {
			PermissionsEdit = false;
		} else if (!Teriac.Get_IsAdmin(Activity) && (!ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))) {
			PermissionsEdit = false;
		}  else {
			PermissionsEdit = true;
		}
		
		
		
		// Only the inputs are locked; the comment views stay clickable, and their popups receive
		// the flag instead.
		if (!PermissionsEdit) {
			editText_NumberOfMeals.setFocusable(false);
			drop_down_FoodVariation.setEnabled(false);
			drop_down_BowelHabit.setEnabled(false);
			drop_down_Appetite.setEnabled(false);
			checkBox_VitaminsSupplements.setClickable(false);
			checkBox_Pica.setClickable(false);
		}
		
		
		//Add item to spinners
		ArrayList<String> FoodVariationList = new ArrayList<String>();
		// The spinner position is what gets stored and sent as FoodVariation, so list order is
		// part of the data: index 0 "N/A" is the empty-record default, and reordering would change
		// the meaning of saved values.
		FoodVariationList.add("N/A");
		FoodVariationList.add("Variable");
		FoodVariationList.add("Picky");
		FoodVariationList.add("Fast food");
		FoodVariationList.add("Vegetarian");
		FoodVariationList.add("Other");
		
		DropDownListAdapter dataAdapter = new DropDownListAdapter(Activity, FoodVariationList);
		drop_down_FoodVariation.setAdapter(dataAdapter);
		
		
		ArrayList<String> BowelHabitList = new ArrayList<String>();
		BowelHabitList.add("N/A");
		BowelHabitList.add("Normal");
		BowelHabitList.add("Constipation");
		BowelHabitList.add("Painful defecation");
		BowelHabitList.add("Diarrhea");
		BowelHabitList.add("Other");
		
		DropDownListAdapter dataAdapter1 = new DropDownListAdapter(Activity, BowelHabitList);
		drop_down_BowelHabit.setAdapter(dataAdapter1);
		
		
		ArrayList<String> AppetiteList = new ArrayList<String>();
		AppetiteList.add("N/A");
		AppetiteList.add("Good");
		AppetiteList.add("Poor");
		AppetiteList.add("Other");
		
		DropDownListAdapter dataAdapter2 = new DropDownListAdapter(Activity, AppetiteList);
		drop_down_Appetite.setAdapter(dataAdapter2);
		
	    // Must be read before RefreshData, whose URL includes it; taken from the list row the user
	    // tapped.
	    PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
	    
	    
	    // The load is asynchronous, so its results reach the widgets after the listeners below are
	    // attached and will trigger them.
	    RefreshData();
	    
	    
	    editText_NumberOfMeals.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
	
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
	
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Compares trimmed text, so whitespace-only edits do not reveal the bar; once
				// shown, typing the old value back does not hide it.
				if (!editText_NumberOfMeals.getText().toString().trim().equals((NumberOfMeals.trim()))) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
		});
	    
	    
	    drop_down_FoodVariation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position is recorded even when it equals the baseline, so a save always sends
				// the latest selection.
				return_drop_down_FoodVariation = position;
				if (return_drop_down_FoodVariation != FoodVariation) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    
	    drop_down_BowelHabit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_BowelHabit = position;
				if (return_drop_down_BowelHabit != BowelHabit) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    

	    drop_down_Appetite.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_Appetite = position;
				if (return_drop_down_Appetite != Appetite) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	    
	    
	    checkBox_VitaminsSupplements.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// setEnabled on the comment view follows the box, so the comment is only active
				// while the box is ticked.
				return_checkBox_VitaminsSupplements=isChecked;
				
				if (return_checkBox_VitaminsSupplements==true) {
					textView_VitaminsSupplementsComments.setEnabled(true);
				} else {
					textView_VitaminsSupplementsComments.setEnabled(false);
				}
				
				if (return_checkBox_VitaminsSupplements!=VitaminsSupplements) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
		});
	    
	    
	    checkBox_Pica.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				return_checkBox_Pica=isChecked;
				
				if (return_checkBox_Pica==true) {
					textView_PicaComments.setEnabled(true);
				} else {
					textView_PicaComments.setEnabled(false);
				}
				
				if (return_checkBox_Pica!=Pica) {
					// The Pica box reveals the bar only when editing is permitted.
					if (PermissionsEdit) {
						relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
					}
				}
			}
		});
    	    		
	    	    
	    textView_AppetiteComments.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	            // Request code 1 tells onActivityResult which comment view receives the returned
	            // text; codes 2 and 3 do the same for the other two comments.
	            Intent intent = new Intent(Activity , Popup_EditText.class);
	            intent.putExtra("Text", textView_AppetiteComments.getText().toString());            
	            intent.putExtra("Edit", PermissionsEdit);
	            
	            startActivityForResult(intent, 1);
	        }
	    });
	    
	    
	    textView_VitaminsSupplementsComments.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	            Intent intent = new Intent(Activity , Popup_EditText.class);
	            intent.putExtra("Text", textView_VitaminsSupplementsComments.getText().toString());            
	            intent.putExtra("Edit", PermissionsEdit);
	            
	            startActivityForResult(intent, 2);
	        }
	    });
	    
	    
	    textView_PicaComments.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	            Intent intent = new Intent(Activity , Popup_EditText.class);
	            intent.putExtra("Text", textView_PicaComments.getText().toString());            
	            intent.putExtra("Edit", PermissionsEdit);
	            
	            startActivityForResult(intent, 3);
	        }
	    });
	    
	    
	    btn_Cancel.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
				// Edits are discarded by reloading from the server, which also hides the bar and
				// resets the baseline.
				RefreshData();

	        }
	    });
	    
		
		btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
                // The session token goes in the URL path; the form values are read inside the task
                // when it runs.
                if (Teriac.haveNetworkConnection(Activity)) {
        			new EditPVNutritionalHx().execute(Teriac.IP_address + "/EditPVNutritionalHx/"+ Teriac.Get_Token(Activity));
        		} else {
        			Teriac.AlertDialog(Activity, "No Internet connection");
        		}
                

            }
		});
	    
	   			
		return view;
	}
	
	
	/**
	 * Hides the bar first so a reload always starts from an unchanged state; the GET path carries
	 * the token and visit ID separated by a comma.
	 */
	private void RefreshData() {
		
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		
		
		if (Teriac.haveNetworkConnection(Activity)) {
			new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsNutritionalHx/"+ Teriac.Get_Token(Activity)+ "," + PatientVisitID);
		} else {
			Teriac.AlertDialog(Activity, "No Internet connection");
		}
		
		
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{	
	    // resultCode is ignored. If the popup returns no Intent, data is null, getStringExtra
	    // throws, and the empty catch leaves the comment unchanged.
	    if (requestCode == 1) {
	    	try {
	    		String Notes=data.getStringExtra("Text");      
	    		textView_AppetiteComments.setText(Notes);
				if (!textView_AppetiteComments.getText().toString().trim().equals((AppetiteComments.trim()))) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
	    	} catch (Exception e) {}
	    } else if (requestCode == 2) {
	    	try {
	    		String Notes=data.getStringExtra("Text");      
	    		textView_VitaminsSupplementsComments.setText(Notes);
				if (!textView_VitaminsSupplementsComments.getText().toString().trim().equals((VitaminsSupplementsComments.trim()))) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
	    	} catch (Exception e) {}
	    } else if (requestCode == 3) {
	    	try {
	    		String Notes=data.getStringExtra("Text");      
	    		textView_PicaComments.setText(Notes);
				if (!textView_PicaComments.getText().toString().trim().equals((PicaComments.trim()))) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
	    	} catch (Exception e) {}
	    }
	}
		
	
	
	/**
	 * Loads the visit's nutritional record. doInBackground only fills emp; all widget and field
	 * updates happen in onPostExecute on the UI thread.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		
		@Override
    	protected void onPreExecute() {
			// Shares View_data's progress dialog; it is shown only if not already up, such as when
			// a save has just chained into this reload.
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}
    	}
		
	     @Override
	     protected String doInBackground(String... f_url) {
	    	 
	    	    
	    		try {
	    			
	    			// Reads the body line by line and joins the lines without separators before
	    			// parsing; the return value is always null, and on any failure emp stays null.
	    			DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();

	        		HttpGet httpget = new HttpGet(f_url[0]);
	    			
					HttpResponse response = httpsclient.execute(httpget);
					
					
					HttpEntity entity = response.getEntity();

					// A length of -1 (unknown) is still read; only a body declared empty is
					// skipped.
					if (entity != null && entity.getContentLength() != 0){
					    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
				        StringBuilder sb = new StringBuilder();
				        BufferedReader br = new BufferedReader(is);
				        String read = br.readLine();

				        while(read != null) {
				            sb.append(read);
				            read = br.readLine();
				        }
				        
				        
				        emp = new JSONObject(sb.toString());
					}
					

					
	    		} catch (Exception e) {
	    			return null;
	    		}

			return null;
	    	 
	     }

	     protected void onPostExecute(String file_url) {
	    	 
	    	 try {
	    		 // A null emp or a missing key throws here, so any failed fetch ends in the logout
	    		 // below.
	    		 ee = emp.getJSONArray("ViewDataPatientVisitsNutritionalHxResult");
	    		 
	    		 
	    		 
	    		 // Only the first row is used; an empty array resets the form to defaults.
	    		 if (ee.length()>0) {
	    			
	    			// Retrieve the first item
	    			JSONObject row1 = ee.getJSONObject(0);
	    			
	    			// Baseline fields are set before the widgets so the listeners fired by
	    			// setText, setSelection and setChecked compare against the new values and
	    			// leave the bar hidden.
	    			NumberOfMeals = row1.getString("NumberOfMeals");	
	    			FoodVariation = row1.getInt("FoodVariation");
	    			BowelHabit = row1.getInt("BowelHabit");
	    			Appetite = row1.getInt("Appetite");
	    			AppetiteComments = row1.getString("AppetiteComments");
	    			VitaminsSupplements = row1.getBoolean("VitaminsSupplements");
	    			VitaminsSupplementsComments = row1.getString("VitaminsSupplementsComments");
					Pica = row1.getBoolean("Pica");					
					PicaComments = row1.getString("PicaComments");
					
					
					
					editText_NumberOfMeals.setText(row1.getString("NumberOfMeals"));
	    			drop_down_FoodVariation.setSelection(row1.getInt("FoodVariation"));
	    			drop_down_BowelHabit.setSelection(row1.getInt("BowelHabit"));
	    			drop_down_Appetite.setSelection(row1.getInt("Appetite"));
	    			textView_AppetiteComments.setText(row1.getString("AppetiteComments"));
	    			checkBox_VitaminsSupplements.setChecked(row1.getBoolean("VitaminsSupplements"));
	    			textView_VitaminsSupplementsComments.setText(row1.getString("VitaminsSupplementsComments"));
					checkBox_Pica.setChecked(row1.getBoolean("Pica"));			
					textView_PicaComments.setText(row1.getString("PicaComments"));
					
					// Set explicitly because setChecked fires the listener only when the state
					// actually changes.
					if (VitaminsSupplements) {
						textView_VitaminsSupplementsComments.setEnabled(true);
					} else {
						textView_VitaminsSupplementsComments.setEnabled(false);
					}
					
					if (Pica) {
						textView_PicaComments.setEnabled(true);
					} else {
						textView_PicaComments.setEnabled(false);
					}
	    			
	    		} else {
	    			// Defaults match the first spinner entry, unticked boxes and empty text, and
	    			// the baseline is reset to the same values.
	    			editText_NumberOfMeals.setText("");
	    			drop_down_FoodVariation.setSelection(0);
	    			drop_down_BowelHabit.setSelection(0);
	    			drop_down_Appetite.setSelection(0);
	    			textView_AppetiteComments.setText("");
	    			checkBox_VitaminsSupplements.setChecked(false);
	    			textView_VitaminsSupplementsComments.setText("");
	    			checkBox_Pica.setChecked(false);
	    			textView_PicaComments.setText("");
	    			
	    			
	    			NumberOfMeals = "";
	    			FoodVariation = 0;
	    			BowelHabit = 0;
	    			Appetite = 0;
	    			AppetiteComments = "";
	    			VitaminsSupplements = false;
	    			VitaminsSupplementsComments = "";
	    			Pica = false;
	    			PicaComments = "";
	    			
	    			textView_VitaminsSupplementsComments.setEnabled(false);
	    			textView_PicaComments.setEnabled(false);
	    			

	    			
	    		}
	 			
	 			
	 		} catch (Exception e) {
	 			
	 			// Any parse or load error dismisses the dialog and logs the user out.
	 			try {
	 				View_data.pDialog.dismiss();
	 			} catch (Exception ef) {}
	 			
	 			Teriac.logout(Activity);
	 			return;
	 		}
		 
		    try {
				View_data.pDialog.dismiss();
			} catch (Exception ef) {}

	     }
	}
	
	
	/**
	 * Saves the form for this visit. A network or JSON exception returns "error"; otherwise the
	 * server's reply is parsed into emp for onPostExecute.
	 */
	class EditPVNutritionalHx extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		
		@Override
    	protected void onPreExecute() {
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}
    	}
		
	    @Override
	    protected String doInBackground(String... f_url) {
	    	 
	
	    	try {
				 
	    		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
				 
	    		HttpPost httpost = new HttpPost(f_url[0]);
	        

	            // Body shape is {"item":{...}}. Spinner and checkbox values come from the return_
	            // fields, meal count is sent as trimmed text, and the three comments are trimmed
	            // then form-URL-encoded, so a space becomes "+".
	            JSONStringer PVNutritionalHx_item = new JSONStringer().object()
	          .key("item")
	          .object()
	          .key("PatientVisitID").value(PatientVisitID)
	          .key("NumberOfMeals").value(editText_NumberOfMeals.getText().toString().trim())
	          .key("FoodVariation").value(return_drop_down_FoodVariation)
	          .key("BowelHabit").value(return_drop_down_BowelHabit)
	          .key("Appetite").value(return_drop_down_Appetite)
	          .key("AppetiteComments").value(URLEncoder.encode(textView_AppetiteComments.getText().toString().trim()))
	          .key("VitaminsSupplements").value(return_checkBox_VitaminsSupplements)
	          .key("VitaminsSupplementsComments").value(URLEncoder.encode(textView_VitaminsSupplementsComments.getText().toString().trim()))
	          .key("Pica").value(return_checkBox_Pica)
	          .key("PicaComments").value(URLEncoder.encode(textView_PicaComments.getText().toString().trim()))
	          .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
	          .endObject()
	          .endObject();

	            
	            
	            StringEntity se = new StringEntity(PVNutritionalHx_item.toString());
	        httpost.setEntity(se);
	        httpost.setHeader("Accept", "application/json");
	        httpost.setHeader("Content-type", "application/json");

				
				HttpResponse response = httpclient.execute(httpost);
				HttpEntity entity = response.getEntity();
				
				
				// As in Get_Data, an empty body leaves emp null, which onPostExecute turns into a
				// logout.
				if (entity != null && entity.getContentLength() != 0){
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			        StringBuilder sb = new StringBuilder();
			        BufferedReader br = new BufferedReader(is);
			        String read = br.readLine();

			        while(read != null) {
			            sb.append(read);
			            read = br.readLine();

			        }
			        emp = new JSONObject(sb.toString());    
				}
	    	} catch (Exception e) {
	    		return "error";
	    	}

	    	 return null;
	    }

	     protected void onPostExecute(String result) {

	    	 // Request failures show a retry message and keep the user's unsaved edits in place.
	    	 if ("error".equals(result)) {
	    		 try {
	    			 View_data.pDialog.dismiss();
	    		 } catch (Exception ef) {}
	    		 Teriac.AlertDialog(Activity,"An error occured during the Edit Nutritional Hx process, please try again.");
	    		 return;
	    	 }

	    	 try {
	    		 	// Outcomes by result string: the literal "null" logs out; "" shows a support
	    		 	// error; any other value counts as saved and triggers a reload. On that path
	    		 	// the dialog stays up until Get_Data's onPostExecute dismisses it.
	    		 	String EditPVNutritionalHxResult = emp.getString("EditPVNutritionalHxResult");

	 				if (EditPVNutritionalHxResult.equals("null")) {
	 					Teriac.logout(Activity);
	 				} else if(EditPVNutritionalHxResult.equals("")) {
	 					//Missing , close progress dialog and display error
	 					try {
	 					  	 View_data.pDialog.dismiss();
	 						} catch (Exception ef) {}
	 					
	 					Teriac.AlertDialog(Activity,"An error occured during the Edit Nutritional Hx process, please contact support.");
	 				} else {
	 						
	 					//Saved, reload the data
	 					RefreshData();
	 				}
	    							    	 
	    		 } catch (Exception e) {
	    			
	    			// Reached when emp is null or lacks the result key.
	    			try {
	    				View_data.pDialog.dismiss();
	    			} catch (Exception ef) {}
	    			
	    			Teriac.logout(Activity);
	    		 }
	     }
	}

}
