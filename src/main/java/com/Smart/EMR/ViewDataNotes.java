/*
 * Shows a patient's special notes as a list, loaded from the server page by page, and lets
 * permitted users add, edit or delete them. Row taps and the add controls open popup activities,
 * whose results come back through onActivityResult. That method then starts an AsyncTask that
 * posts JSON, and on success reloads the list from page 1 with Get_Data. Get_Data keeps calling
 * itself for the next page until the number of notes stored reaches the total the server reported.
 * The list state lives in shared fields: the IdNote and Notes arrays, Count, id_array, pageNumber,
 * ItemOnClick and TextNotes. All tasks share the progress dialog View_data.pDialog.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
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

public class ViewDataNotes extends Fragment {	
	View view;
	private ImageButton btnAddNotes;
	private TextView TextViewAddNotes;
	private ListView list;
	private ListAdapterNotes listAdapter;
	private ArrayList<String> data_list;

	/**
	 * Parallel arrays sized to Count when page 1 arrives and filled at index id_array, in the same
	 * order rows are appended to data_list, so a row index selects both the note id and its text.
	 */
	private String[] IdNote,Notes;
	
	private String Token;
	
	/**
	 * Count is the total taken from the first record of page 1; id_array is the next free array
	 * slot, carried across pages.
	 */
	private int Count=0,id_array=0;
	
	/**
	 * Both are read from TabProfile's static fields when the fragment is constructed, and are used
	 * for intents, dialogs, token lookups and the adapter.
	 */
	final Activity	Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	
	/**
	 * Set to 1 before every fresh load and incremented by Get_Data for each further page.
	 */
	int pageNumber = 0;
	
	/**
	 * Carries the popup's text from onActivityResult to the edit or add task, which reads it on
	 * the background thread, so it is assigned before execute.
	 */
	private String TextNotes;
	
	/**
	 * Row id of the last tapped note; the edit and delete tasks read IdNote[ItemOnClick] when they
	 * build their request, so it must still hold that row then.
	 */
	int ItemOnClick=0;
	
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
    view = inflater.inflate(R.layout.activity_view_data_notes, container, false);

    btnAddNotes = (ImageButton) view.findViewById(R.id.btnAddNotes);
    TextViewAddNotes = (TextView) view.findViewById(R.id.TextViewAddNotes);
    
    list = (ListView) view.findViewById(R.id.List_special_notes);
    data_list = new ArrayList<String>();
    
    
    // Add controls appear only when AddNotesViewOrNo allows editing; the same check later chooses
    // between the action menu and a read-only view.
    if (AddNotesViewOrNo()) {
    	btnAddNotes.setVisibility(View.VISIBLE);
    	TextViewAddNotes.setVisibility(View.VISIBLE);
	} else {
		btnAddNotes.setVisibility(View.GONE);
		TextViewAddNotes.setVisibility(View.GONE);
	}
    
    
    // The token is read once for list loads, while the add, edit and delete calls each fetch it
    // again.
    Token = Teriac.Get_Token(Activity);
    
    if (Teriac.haveNetworkConnection(Activity)) {
		pageNumber=1;
	    // Token, patient id and page are joined by commas in the path, e.g.
	    // ".../ViewDataSpecialNotes/<token>,<id>,1" for the first page.
	    new Get_Data().execute(Teriac.IP_address+"/ViewDataSpecialNotes/"+Token+","+View_data.id_name+","+pageNumber);
	} else {
		Teriac.AlertDialog(Activity, "No Internet connection");
	}
    
    
   //button list add note
    btnAddNotes.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Request code 3 means a new note: the editor opens empty and editable.
			Intent popup_EditText = new Intent(Activity, Popup_EditText.class);
			popup_EditText.putExtra("Text", "");
			popup_EditText.putExtra("Edit", true);
			
	    	startActivityForResult(popup_EditText, 3);
	    	
		}
	});
    
  //text view list add note
    TextViewAddNotes.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent popup_EditText = new Intent(Activity, Popup_EditText.class);
			popup_EditText.putExtra("Text", "");
			popup_EditText.putExtra("Edit", true);
			
	    	startActivityForResult(popup_EditText, 3);
	    	
		}
	});
    
    
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    	@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				if (AddNotesViewOrNo()) {
					// The adapter's row id is used directly as the index into IdNote and Notes.
					ItemOnClick=(int) id;
					Intent popup_Menu_Item_Notes = new Intent(Activity, Popup_Menu_Item_Notes.class);
					startActivityForResult(popup_Menu_Item_Notes, 1);
				}
				else {
					
					// Read-only view of the note text, opened under request code 2, the code
					// onActivityResult handles as edited text.
					Intent PopupView = new Intent(Activity, Popup_EditText.class);
					PopupView.putExtra("Text", Notes[(int)id]);
					PopupView.putExtra("Edit", false);
					
			    	startActivityForResult(PopupView, 2);
				}
    		

		}
	});
    
   
    return view;
  }
  
  
  /**
   * Dispatches on request code: 1 is the action-menu choice, 2 is edited text and 3 is new text.
   * Any exception inside a branch, such as a null data intent, is caught and ignored, so nothing
   * happens.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
  	 
  	 if (requestCode == 1) {
  	  
    
  	   try {
  		   
  		   // A missing extra defaults to 0, so it is treated like choice 0 (edit): the editor
  		   // reopens with the current text under code 2. Choice 1 asks for confirmation before
  		   // deleting.
  		   int id =data.getIntExtra("id_on_click", 0);
  		   if (id == 0) {
  			   Intent PopupView = new Intent(Activity, Popup_EditText.class);
  			 PopupView.putExtra("Text", Notes[ItemOnClick]);
  			PopupView.putExtra("Edit", true);
  			
  	    	startActivityForResult(PopupView, 2);
		}
  		   else if (id == 1) {
  			   
  			   
  			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
  					Activity);

  			// set title
  			alertDialogBuilder
  				.setTitle(Activity.getString(R.string.app_name))
  				.setIcon(R.drawable.icon_teriac)
  				.setMessage("You are going to delete the selected note, Are you sure?")
  				.setCancelable(
  						false)
  				.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
  				public void onClick(DialogInterface dialog, int id) {
  						
									if (Teriac.haveNetworkConnection(Activity)) {
										// The delete task reads IdNote[ItemOnClick] on its
										// background thread.
										new DeleteSpecialNotes().execute(Teriac.IP_address+"/DeleteSpecialNotes/"+Teriac.Get_Token(Activity));
									}
									else {
										Teriac.AlertDialog(Activity, "No Internet connection");
									}
  							}
  						  })
  					.setPositiveButton("No",new DialogInterface.OnClickListener() {
  							public void onClick(DialogInterface dialog,int id) {
  								dialog.cancel();
  							}
  						});
  					
  				// create alert dialog
  	        	final AlertDialog alertDialog = alertDialogBuilder.create();
  				// show it
  				alertDialog.show();
  				// The message view is looked up only after show(), because the dialog builds its
  				// views then; its text is set to 9 points.
  				final TextView dialogbody = (TextView) alertDialog.findViewById(android.R.id.message);
  		        dialogbody.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
  		        
		}
  		   

  	   } catch (Exception e) {
  	   }
   
  	}
  	 else if (requestCode == 2) {
  	 
  	 	  
  	    	   try {
  	   	    	 
  	   	    	   String Note=data.getStringExtra("Text");
  	   	    	   
  	   	   
  	   	     
  	   	    	   // Whitespace-only text is rejected: "   " trims to length 0, so the "Note is
  	   	    	   // required" dialog appears instead of a request.
  	   	    	   if (Note.trim().length()!=0 ) {
  	   	    		   if (Teriac.haveNetworkConnection(Activity)) {
  	   	    			   TextNotes=Note;
  	   	    			   new EditSpecialNotes().execute(Teriac.IP_address+"/EditSpecialNotes/"+Teriac.Get_Token(Activity));
  	   	    		   }
  	   	    		   else {
  	   	    			   Teriac.AlertDialog(Activity, "No Internet connection");
  	   	    		   }
  	   	    	   
  	   	    	  }
  	   	    	  else {
  	   	    		  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
  	   	      					Activity);

  	   	      			// set title
  	   	      			alertDialogBuilder
  	   	      				.setTitle(Activity.getString(R.string.app_name))
  	   	      				.setIcon(R.drawable.icon_teriac)
  	   	      				.setMessage("Note is required.")
  	   	      				.setCancelable(
  	   	      						false)
  	   	      				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
  	   	      				public void onClick(DialogInterface dialog, int id) {

  	   	      					
  	   	      				// OK reopens the editor with the stored text Notes[ItemOnClick], not
  	   	      				// with the blank input.
  	   	      				Intent PopupView = new Intent(Activity, Popup_EditText.class);
  	   	      	  			PopupView.putExtra("Text", Notes[ItemOnClick]);
  	   	      	  			PopupView.putExtra("Edit", true);
  	   	      	  			
  	   	      	    	startActivityForResult(PopupView, 2);					
  	   	      									}
  	   	      								  });
  	   	      				
  	   	      				
  	   	      				// create alert dialog
  	   	      	        	final AlertDialog alertDialog = alertDialogBuilder.create();
  	   	      				// show it
  	   	      				alertDialog.show();
  	   	      				final TextView dialogbody = (TextView) alertDialog.findViewById(android.R.id.message);
  	   	      		        dialogbody.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
  	   	    		  
  	   	    	  }

  	   	    }catch (Exception e) {
  	   	    }
  	    }
  	 
  	 
  	 else if (requestCode == 3) {
  	 	  
    	   try {
     	    	 
     	    	   String Note=data.getStringExtra("Text");
     	    	   
     	    	   // Same blank check as for edits; here OK reopens an empty editor under code 3.
     	    	   if (Note.trim().length()!=0 ) {
     	    		   if (Teriac.haveNetworkConnection(Activity)) {
     	    			   TextNotes = Note;
     	    			   new AddSpecialNotes().execute(Teriac.IP_address+"/AddSpecialNotes/"+Teriac.Get_Token(Activity));
     	    		   }
     	    		   else {
     	    			   Teriac.AlertDialog(Activity, "No Internet connection");
     	    		   }
     	    	   }
     	    	  else {
     	    		  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
     	      					Activity);

     	      			// set title
     	      			alertDialogBuilder
     	      				.setTitle(Activity.getString(R.string.app_name))
     	      				.setIcon(R.drawable.icon_teriac)
     	      				.setMessage("Note is required.")
     	      				.setCancelable(
     	      						false)
     	      				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
     	      				public void onClick(DialogInterface dialog, int id) {

     	      					
     	      			Intent popup_EditText = new Intent(Activity, Popup_EditText.class);
     	      			popup_EditText.putExtra("Text", "");
     	      			popup_EditText.putExtra("Edit", true);
     	      			
     	      	    	startActivityForResult(popup_EditText, 3);					
     	      									}
     	      								  });
     	      				
     	      				
     	      				// create alert dialog
     	      	        	final AlertDialog alertDialog = alertDialogBuilder.create();
     	      				// show it
     	      				alertDialog.show();
     	      				final TextView dialogbody = (TextView) alertDialog.findViewById(android.R.id.message);
     	      		        dialogbody.setTextSize(TypedValue.COMPLEX_UNIT_PT,9);
     	    		  
     	    	  }

     	    }catch (Exception e) {
     	    }
   
  	 }
   }
   
  //Add Or view Notes
    private boolean AddNotesViewOrNo() {
 	 // Admins and user type 2 may edit. Types 1 and 4 depend on the patient-profile permission: 0,
 	 // 3 or 4 allow editing, 1, 2 or any other value do not. Every other user type may not.
 	 boolean is = true;
 	 
 	 if (Teriac.Get_IsAdmin(Activity) || Teriac.Get_UserType(Activity) == 2) {
 		 
 		 is =true;

		}
 	 else if (Teriac.Get_UserType(Activity) == 1 || Teriac.Get_UserType(Activity) == 4) {
			
 		 if (Teriac.Get_PermissionsPatientsProfile(Activity) == 1 || Teriac.Get_PermissionsPatientsProfile(Activity) == 2) {
 			 is =false;
			}
 		else if (Teriac.Get_PermissionsPatientsProfile(Activity) == 0 || Teriac.Get_PermissionsPatientsProfile(Activity) == 3 || Teriac.Get_PermissionsPatientsProfile(Activity) == 4) {
				 is = true;
				} 
 		 else {
 			is =false;
 		}
	}
 	 else {
 		is =false;
	}
 	 
 	 return is;
    }
  
    //Close Keyboard
    public void Close_Keyboard(EditText T) {
    	
    	// Hides the soft keyboard tied to the given field's window; any failure is ignored.
    	try {
			
    	InputMethodManager imm = (InputMethodManager) Activity
    					.getSystemService(Activity.INPUT_METHOD_SERVICE);
    			imm.hideSoftInputFromWindow(T
    					.getWindowToken(), 0);
		} catch (Exception e) {
		}
  }
    
    
    
  //Get List Notes
  class Get_Data extends AsyncTask<String, String, String> {
  	/**
  	 * Loads one page, appends it to the shared arrays and list, then requests the next page while
  	 * id_array is below Count.
  	 */
  	private JSONArray notesArray;
  	private JSONObject response;
 
  protected void onPreExecute() {
      // Showing progress dialog
	  if (pageNumber==1 && !View_data.pDialog.isShowing()) {
		  // The dialog is shown only for page 1, so chained page loads keep the dialog already on
		  // screen.
		  View_data.pDialog.show();
	  }
  		  
  		  
  }
 
      protected String doInBackground(String... args) {
          try {
        	 DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
        	 
        	 HttpGet httpget = new HttpGet(args[0]);
 
              HttpResponse httpResponse = httpsclient.execute(httpget);
              HttpEntity entity = httpResponse.getEntity();
              
              // A length of 0 skips parsing and leaves response null; then getJSONArray in
              // onPostExecute throws and the catch logs out. An unknown length (-1) is still read.
              if (entity.getContentLength() != 0) {
            	  
            	  Reader employeeReader = new InputStreamReader(httpResponse.getEntity().getContent());
            		

            	  StringBuilder sb = new StringBuilder();
            	  char[] buffer = new char[1024];
            	  int n;
            	  // Reads in chunks of up to 1024 chars until the stream ends.
            	  while ((n = employeeReader.read(buffer)) != -1) {
            		  sb.append(buffer, 0, n);
            	  }
            	  employeeReader.close();

            	  String jsonString = sb.toString();
            	  
            	  response = new JSONObject(jsonString);

              }
             
          } catch (Exception e) {
		}
          return null;
      }

      protected void onPostExecute(String file_url) {

          try {
         
          
  			notesArray = response.getJSONArray("ViewDataSpecialNotesResult");
  		  
  			if (notesArray.length() > 0) {
  				
  				// Only page 1 resets the counters and reallocates the arrays; later pages append.
  				// Example: Count 25 with pages of 10, 10 and 5 gives id_array 10, 20 and then 25,
  				// and only the last equals Count.
  				if (pageNumber==1) {
  					
  					id_array=0;
					Count=0;

  				Count=notesArray.getJSONObject(0).getInt("Count");
  				
  				
				IdNote = new String[Count];
				Notes = new String[Count];
				data_list = new ArrayList<String>();
				}
  				
  				String Credit;

  				for (int i = 0; i < notesArray.length(); i++) {

  					JSONObject notesObject = notesArray.getJSONObject(i);
  					Credit=notesObject.getString("Notes");

  					data_list.add(Credit);
  					IdNote[id_array]= notesObject.getString("SpecialNoteID");
  					Notes[id_array]= notesObject.getString("Notes");
  					
  					id_array++;
  				}
  				
  				// The adapter is rebuilt after each page from the whole accumulated list.
  				listAdapter = new ListAdapterNotes(Ctx, data_list);						
  				list.setAdapter(listAdapter);
  				
  				// Once every reported note is stored, the chain stops and the shared dialog is
  				// closed.
  				if (id_array==Count) {
  					try {
  						View_data.pDialog.dismiss();
  					} catch (Exception e) {
  					}
				}
  				else {
					// more notes remain: request the next page
  					pageNumber++;
  					new Get_Data().execute(Teriac.IP_address+"/ViewDataSpecialNotes/"+Token+","+View_data.id_name+","+pageNumber);
  					
				}

  			}
  			else {
  				// An empty page clears the list.
  				list.setAdapter(null);
  				try {
  					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}
  				
  				
  			}
  			

      } catch (Exception e) {
    	  // Any network or parse failure closes the dialog and logs the user out.
    	  try {
				View_data.pDialog.dismiss();
			} catch (Exception e2) {
			}
    	  Teriac.logout(Activity);

      }
  }
  }
  
  
//Edit Note
  class EditSpecialNotes extends AsyncTask<String, String, String> {
  	/**
  	 * Parsed reply of the edit call, read in onPostExecute.
  	 */
  	private JSONObject response;
 
  protected void onPreExecute() {
      // Showing progress dialog
	  if (!View_data.pDialog.isShowing()) {
		  View_data.pDialog.show();
	  }
  		  
  		  
  }
 
      protected String doInBackground(String... args) {
          try {
        	  DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
        	  HttpPost httpost = new HttpPost(args[0]);
              
        	  // The body has the form {"item":{...}} with the note id of the tapped row. The text
        	  // is URL-encoded before it goes into the JSON, so "a b" is sent as "a+b".
        	  JSONStringer AddSpecialNotes = new JSONStringer().object().key("item").object()
       				.key("PatientSpecialNoteID").value(IdNote[ItemOnClick])
       				.key("PatientID").value(View_data.id_name)
       				.key("Notes").value(URLEncoder.encode(TextNotes))
       				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();

              	StringEntity se = new StringEntity(AddSpecialNotes.toString());

              	httpost.setEntity(se);
              	httpost.setHeader("Accept", "application/json");
              	httpost.setHeader("Content-type", "application/json");

              	HttpResponse httpResponse = httpclient.execute(httpost);

                          	HttpEntity entity = httpResponse.getEntity();

                          	if (entity.getContentLength() != 0) {

                          	
                          		InputStreamReader is = new InputStreamReader(httpResponse
                          				.getEntity().getContent());
                          		StringBuilder sb = new StringBuilder();
                          		// readLine drops line breaks, so the reply lines are joined into
                          		// one string before parsing.
                          		BufferedReader br = new BufferedReader(is);
                          		String read = br.readLine();

                          		while (read != null) {

                          			sb.append(read);
                          			read = br.readLine();

                          		}

                          		response = new JSONObject(sb.toString());

                          	}
             
          } catch (Exception e) {
		}
          return null;
      }

      protected void onPostExecute(String file_url) {

          try {
				// The dialog is closed before the result is checked, so it closes on success and
				// on failure alike.
				View_data.pDialog.dismiss();
			} catch (Exception e) {
			}

          try {
         
          
  			// true reloads from page 1, which resets the arrays; false or a missing reply logs
  			// out.
  			if (response.getBoolean("EditSpecialNotesResult")) {
  				
  				if (Teriac.haveNetworkConnection(Activity)) {
  					pageNumber=1;
	  			    new Get_Data().execute(Teriac.IP_address+"/ViewDataSpecialNotes/"+Token+","+View_data.id_name+","+pageNumber);
	  			} else {
	  				Teriac.AlertDialog(Activity, "No Internet connection");
	  			}
  			}
  			else {
  				
  				Teriac.logout(Activity);
  			}

      } catch (Exception e) {
    	  try {
				View_data.pDialog.dismiss();
			} catch (Exception e2) {
			}
    	  Teriac.logout(Activity);

      }
  }
  }
  
//Delete Note
  class DeleteSpecialNotes extends AsyncTask<String, String, String> {
  	private JSONObject response;
 
  protected void onPreExecute() {
      // Showing progress dialog
	  if (!View_data.pDialog.isShowing()) {
		  View_data.pDialog.show();
	  }
  }
 
      protected String doInBackground(String... args) {
          try {
        	  DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
        	  HttpPost httpost = new HttpPost(args[0]);

        	  // Delete sends only the note id of the tapped row and the audit flag.
        	  JSONStringer DeleteItem = new JSONStringer().object().key("item").object()
					.key("ItemID").value(IdNote[ItemOnClick])
					.key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();
        		
        	  StringEntity se = new StringEntity(DeleteItem.toString());
        		httpost.setEntity(se);
        		httpost.setHeader("Accept", "application/json");
        		httpost.setHeader("Content-type", "application/json");
              
              HttpResponse httpResponse = httpsclient.execute(httpost);
              HttpEntity entity = httpResponse.getEntity();
              
              if (entity.getContentLength() != 0) {
            	  
            	  InputStreamReader is=new InputStreamReader(
        					httpResponse.getEntity().getContent());
        				StringBuilder sb=new StringBuilder();
        				BufferedReader br = new BufferedReader(is);
        				String read = br.readLine();

        				while(read != null) {
        				    
        				    sb.append(read);
        				    read =br.readLine();

        				}
        				
            		  response = new JSONObject(sb.toString());
              }
             
          } catch (Exception e) {
		}
          return null;
      }

      protected void onPostExecute(String file_url) {

          try {
				View_data.pDialog.dismiss();
			} catch (Exception e) {
			}

          try {
         
  			// Same flow as edit: success reloads the first page, and anything else logs out.
  			if (response.getBoolean("DeleteSpecialNotesResult")) {
  				
  				if (Teriac.haveNetworkConnection(Activity)) {
  					pageNumber=1;
	  			    new Get_Data().execute(Teriac.IP_address+"/ViewDataSpecialNotes/"+Token+","+View_data.id_name+","+pageNumber);
	  			} else {
	  				Teriac.AlertDialog(Activity, "No Internet connection");
	  			}

  			}
  			else {
  				
  				Teriac.logout(Activity);
  			}

      } catch (Exception e) {
    	  try {
				View_data.pDialog.dismiss();
			} catch (Exception e2) {
			}
    	  Teriac.logout(Activity);

      }
  }
  
  }
  
  
//Set New Note
  class AddSpecialNotes extends AsyncTask<String, String, String> {
  	private JSONObject response;
 
  protected void onPreExecute() {
      // Showing progress dialog
	  if (!View_data.pDialog.isShowing()) {
		  View_data.pDialog.show();
	  }
  		  
  		  
  }
 
      protected String doInBackground(String... args) {
          try {
        	  DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
        	  HttpPost httpost = new HttpPost(args[0]);
              
        	  // Add sends the patient id and the encoded text, but no note id.
        	  JSONStringer AddSpecialNotes = new JSONStringer().object().key("item").object()
  					.key("PatientID").value(View_data.id_name)
  					.key("Notes").value(URLEncoder.encode(TextNotes))
  					.key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject().endObject();

              	StringEntity se = new StringEntity(AddSpecialNotes.toString());

              	httpost.setEntity(se);
              	httpost.setHeader("Accept", "application/json");
              	httpost.setHeader("Content-type", "application/json");

              	HttpResponse httpResponse = httpclient.execute(httpost);

              	HttpEntity entity = httpResponse.getEntity();

              	if (entity.getContentLength() != 0) {

              	
              		InputStreamReader is = new InputStreamReader(httpResponse
              				.getEntity().getContent());
              		StringBuilder sb = new StringBuilder();
              		BufferedReader br = new BufferedReader(is);
              		String read = br.readLine();

              		while (read != null) {

              			sb.append(read);
              			read = br.readLine();

              		}

              		response = new JSONObject(sb.toString());

              	}
             
          } catch (Exception e) {
		}
          return null;
      }

      protected void onPostExecute(String file_url) {

          try {
				View_data.pDialog.dismiss();
			} catch (Exception e) {
			}

          try {
         
          
  			// A successful add reloads from page 1 so the new note appears.
  			if (response.getBoolean("AddSpecialNotesResult")) {
  				
  				if (Teriac.haveNetworkConnection(Activity)) {
  					pageNumber=1;
	  			    new Get_Data().execute(Teriac.IP_address+"/ViewDataSpecialNotes/"+Token+","+View_data.id_name+","+pageNumber);
	  			} else {
	  				Teriac.AlertDialog(Activity, "No Internet connection");
	  			}
  			}
  			else {
  				
  				Teriac.logout(Activity);
  			}

      } catch (Exception e) {
    	  try {
				View_data.pDialog.dismiss();
			} catch (Exception e2) {
			}
    	  Teriac.logout(Activity);

      }
  }
  
  }
  
}
