/*
 * Shows and edits one visit's fertility details inside a tab, loading the record from the server,
 * tracking edits against a snapshot, and posting changes back. onCreateView sets up the widgets,
 * decides from the user and the selected visit whether editing is allowed, wires every listener,
 * and starts the first load through RefreshData. Get_Data fills both the snapshot fields and the
 * widgets; each listener compares the widget value with the snapshot and, on a difference, shows
 * the Save/Cancel bar. Notes and dates are edited in popup activities whose results come back
 * through onActivityResult. Save runs EditPatientVisitsFertilityDetails, and on success it calls
 * RefreshData again, which reloads and hides the bar.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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

/**
 * Fragment for the fertility tab of the visit selected in ViewDataPatientVisits; the selection
 * index comes from Teriac.View_data_ListViewVisits_IdItemOnClick.
 */
@SuppressLint("NewApi")
public class DataPatientVisitsFertilityDetails extends Fragment {
	
	View view;
	/**
	 * Activity and Ctx are copied from TabVisits statics when the fragment is constructed, so
	 * TabVisits must have set them before this fragment is created.
	 */
	final Activity Activity = TabVisits.activity;
	final Context Ctx = TabVisits.ctx;
	
	/**
	 * Snapshot of the record as last loaded by Get_Data. The change listeners compare widget
	 * values with these fields, so they must be set before the widgets are filled.
	 */
	private String PatientVisitID;
	private String SOName = "";
	private String SOAge = "";
	private Boolean FSH = false;
	private String FSHDate = "";
	private String FSHNotes = "";
	private Boolean FSHLH = false;
	private String FSHLHDate = "";
	private String FSHLHNotes = "";
	private String LMPDate = "";
	/**
	 * Server protocol index; it doubles as the spinner position, so it follows the order of the
	 * list built in onCreateView.
	 */
	private int Protocol = 0;
	private String ProtocolDate = "";
	private String ProtocolNotes = "";
	
	/**
	 * Spinner position most recently picked; this value, not Protocol, is what Save sends.
	 */
	private int return_drop_down_Protocol = 0;
	
	/**
	 * Computed once in onCreateView; it gates the inputs and is passed to the notes popup as its
	 * "Edit" extra.
	 */
	boolean PermissionsEdit = false;
	
	private EditText editText_Name;
	private EditText editText_Age;
	private CheckBox checkBox_FSH;
	private TableRow tableRow_FSH_Date;
	private TextView DateFSH;
	private TableRow tableRow_FSH_Notes;
	private TextView textView_FSHNotes;
	private CheckBox checkBox_FSHLH;
	private TableRow tableRow_FSHLH_Date;
	private TextView DateFSHLH;
	private TableRow tableRow_FSHLH_Notes;
	private TextView textView_FSHLHNotes;
	private TextView DateLMP;
	private Spinner drop_down_Protocol;
	private TextView DateProtocol;
	private TextView textView_ProtocolNotes;
	private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
	private Button btn_Save;
	private Button btn_Cancel;
	
	/**
	 * Dates chosen or loaded for each section; null means no date. They seed the date picker and
	 * supply the year, month and day parts sent on save.
	 */
	private Calendar c_FSH;
	private Calendar c_FSHLH;
	private Calendar c_LMP;
	private Calendar c_Protocol;
	
	
	/**
	 * Builds the view, sets permissions, fills the protocol list, starts the load and attaches
	 * listeners. Get_Data's onPostExecute runs on the main thread after this method returns, so
	 * the listeners are already attached when the loaded values reach the widgets.
	 */
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {
			
		view = Inflater.inflate(R.layout.activity_data_patient_visits_fertility_details,
				Container, false);
			
        //Assign Id's
		editText_Name = (EditText) view.findViewById(R.id.editText_Name);
		editText_Age = (EditText) view.findViewById(R.id.editText_Age);
		checkBox_FSH = (CheckBox) view.findViewById(R.id.checkBox_FSH);
		tableRow_FSH_Date = (TableRow) view.findViewById(R.id.tableRow_FSH_Date);
		DateFSH = (TextView) view.findViewById(R.id.DateFSH);
		tableRow_FSH_Notes = (TableRow) view.findViewById(R.id.tableRow_FSH_Notes);
		textView_FSHNotes = (TextView) view.findViewById(R.id.textView_FSHNotes);
		checkBox_FSHLH = (CheckBox) view.findViewById(R.id.checkBox_FSHLH);
		tableRow_FSHLH_Date = (TableRow) view.findViewById(R.id.tableRow_FSHLH_Date);
		DateFSHLH = (TextView) view.findViewById(R.id.DateFSHLH);
		tableRow_FSHLH_Notes = (TableRow) view.findViewById(R.id.tableRow_FSHLH_Notes);
		textView_FSHLHNotes = (TextView) view.findViewById(R.id.textView_FSHLHNotes);
		DateLMP = (TextView) view.findViewById(R.id.DateLMP);
		drop_down_Protocol = (Spinner) view.findViewById(R.id.drop_down_Protocol);
		DateProtocol = (TextView) view.findViewById(R.id.DateProtocol);
		textView_ProtocolNotes = (TextView) view.findViewById(R.id.textView_ProtocolNotes);
		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		
		// The Save/Cancel bar starts hidden and appears only once a listener detects a difference
		// from the snapshot.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		
		btn_Save = (Button) view.findViewById(R.id.btn_Save);
		btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);

		
		
		// Read-only when a non-admin opens a visit whose Outcome is 1 or 3. Otherwise admins may
		// edit, and users with visit permission 7 or 8 may edit only when the visit's DoctorID
		// equals their own user id. Every other case is read-only.
		if (Teriac.Get_IsAdmin(Activity) == false
				&& (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 
				|| ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3)) {
			PermissionsEdit = false;
		} else if (Teriac.Get_IsAdmin(Activity) || Teriac.Get_PermissionsPatientsVisits(Activity).longValue() == 7
				|| Teriac.Get_PermissionsPatientsVisits(Activity).longValue() == 8) {
			if (Teriac.Get_IsAdmin(Activity) || ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))) {
				PermissionsEdit = true;
			}else{
				PermissionsEdit = false;
			}
		} else {
			PermissionsEdit = false;
		}
		
		// Read-only mode disables or unfocuses each input and dims it to 80% opacity. The notes
		// views stay clickable, so the popup can still show the text, but it receives Edit=false.
		if (PermissionsEdit == false) {
			editText_Name.setFocusable(false);
			editText_Age.setFocusable(false);
			checkBox_FSH.setEnabled(false);
			DateFSH.setClickable(false);
			checkBox_FSHLH.setEnabled(false);
			DateFSHLH.setClickable(false);
			DateLMP.setClickable(false);
			drop_down_Protocol.setEnabled(false);
			DateProtocol.setClickable(false);
			editText_Name.setAlpha((float) 0.80);
			editText_Age.setAlpha((float) 0.80);
			textView_FSHNotes.setAlpha((float) 0.80);
			textView_FSHLHNotes.setAlpha((float) 0.80);
			DateFSH.setAlpha((float) 0.80);
			DateFSHLH.setAlpha((float) 0.80);
			DateLMP.setAlpha((float) 0.80);
			drop_down_Protocol.setAlpha((float) 0.80);
			DateProtocol.setAlpha((float) 0.80);
			textView_ProtocolNotes.setAlpha((float) 0.80);
		}
		
		// The list order defines the protocol index used by the server: position 0 is "Long" and
		// position 5 is "TESA". For example, a loaded Protocol of 3 selects "IUI". Reordering
		// these entries changes what stored values mean.
		ArrayList<String> list = new ArrayList<String>();
		list.add("Long");
		list.add("Short");
		list.add("Antagonist");
    	list.add("IUI");
    	list.add("ICSI");
    	list.add("TESA");
    	DropDownListAdapter dataAdapter = new DropDownListAdapter(Activity, list);
    	drop_down_Protocol.setAdapter(dataAdapter);
		
		// The visit id is read from the same list index used for Outcome and DoctorID above. Both
		// the load URL and the save body use it.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		
		// Loads asynchronously; the widgets are filled later in Get_Data.onPostExecute.
		RefreshData();
		
		editText_Name.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	// Comparison uses trimmed text, so adding only leading or trailing spaces does not
		    	// show the bar. The bar is never hidden here, even if the user types the original
		    	// value back; only RefreshData hides it.
		    	if (editText_Name.getText().toString().trim().equals(SOName.trim()) == false) {
		    		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	}
		    }
		}); 
		
		editText_Age.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		    	if (editText_Age.getText().toString().trim().equals(SOAge.trim()) == false) {
		    		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    	}
		    }
		}); 

		// Checking FSH reveals its date and notes rows, and unchecking hides them. The bar appears
		// only when the new state differs from the loaded FSH flag. Get_Data's setChecked also
		// fires this listener, but by then FSH already matches.
		checkBox_FSH.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					tableRow_FSH_Date.setVisibility(View.VISIBLE);
					tableRow_FSH_Notes.setVisibility(View.VISIBLE);
				} else {
					tableRow_FSH_Date.setVisibility(View.GONE);
					tableRow_FSH_Notes.setVisibility(View.GONE);
				}
				if(arg1 != FSH) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Same show/hide and change test as the FSH checkbox, applied to the FSHLH rows and flag.
		checkBox_FSHLH.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					tableRow_FSHLH_Date.setVisibility(View.VISIBLE);
					tableRow_FSHLH_Notes.setVisibility(View.VISIBLE);
				} else {
					tableRow_FSHLH_Date.setVisibility(View.GONE);
					tableRow_FSHLH_Notes.setVisibility(View.GONE);
				}
				if(arg1 != FSHLH) {
					relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Records each selection for saving. The spinner also reports its initial and programmatic
		// selections; these match Protocol (0 before load, then the loaded value), so they do not
		// show the bar.
		drop_down_Protocol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				return_drop_down_Protocol = position;
	        	if (position != Protocol) {
	        		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
	        	}
	        }
	        @Override
	        public void onNothingSelected(AdapterView<?> arg0) {
	        }
	    });
		
		// Request codes 1–3 open the text popup for the three notes fields. onActivityResult uses
		// the code to know which TextView receives the returned "Text".
		textView_FSHNotes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent a = new Intent(Activity, Popup_EditText.class);
                a.putExtra("Text", textView_FSHNotes.getText().toString());
                a.putExtra("Edit", PermissionsEdit);
                startActivityForResult(a, 1);
            }
        });
		
		textView_FSHLHNotes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent a = new Intent(Activity, Popup_EditText.class);
                a.putExtra("Text", textView_FSHLHNotes.getText().toString());
                a.putExtra("Edit", PermissionsEdit);
                startActivityForResult(a, 2);
            }
        });
		
		textView_ProtocolNotes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent a = new Intent(Activity, Popup_EditText.class);
                a.putExtra("Text", textView_ProtocolNotes.getText().toString());
                a.putExtra("Edit", PermissionsEdit);
                startActivityForResult(a, 3);
            }
        });
		
		// Request codes 4–7 open the date picker for the FSH, FSHLH, LMP and protocol dates. It is
		// seeded with the stored date, or today when none is set, as year, 1-based month and day
		// from SimpleDateFormat.
		DateFSH.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				Intent a = new Intent(Ctx, Popup_Date.class);
				// For example, with c_FSH null, the picker opens on today's date; after a load
				// with FSHDate_yyy=2020, it opens on that stored date.
				if (c_FSH == null) {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
				} else {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSH.getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FSH.getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FSH.getTime())));
				}
				startActivityForResult(a, 4);
			}
		});
		
		DateFSHLH.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				Intent a = new Intent(Ctx, Popup_Date.class);
				if (c_FSHLH == null) {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
				} else {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSHLH.getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FSHLH.getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FSHLH.getTime())));
				}
				startActivityForResult(a, 5);
			}
		});
		
		DateLMP.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				Intent a = new Intent(Ctx, Popup_Date.class);
				if (c_LMP == null) {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
				} else {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime())));
				}
				startActivityForResult(a, 6);
			}
		});
		
		DateProtocol.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View arg0) {
				Intent a = new Intent(Ctx, Popup_Date.class);
				if (c_Protocol == null) {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
				} else {
					a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Protocol.getTime())));
					a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_Protocol.getTime())));
					a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_Protocol.getTime())));
				}
				startActivityForResult(a, 7);
			}
		});
		
		// Cancel discards edits by reloading from the server. RefreshData hides the bar, and
		// Get_Data resets both the snapshot and the widgets.
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				RefreshData();
			}
        });

		
		// Posting needs a connection; without one only an alert is shown, and the bar stays
		// visible so the edits remain.
		btn_Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (Teriac.haveNetworkConnection(Activity) == true) {
					// The token travels as the last URL path segment, while the field values go in
					// the JSON body.
					new EditPatientVisitsFertilityDetails().execute(Teriac.IP_address + "/EditPatientVisitsFertilityDetails/" + Teriac.Get_Token(Activity));
				} else {
					Teriac.AlertDialog(Activity, "No Internet connection");
				}
			}
        });
		

		return view;
			
		}
	
	
	/**
	 * Hides the Save/Cancel bar and starts Get_Data with "token,visitId" as the last path segment.
	 * Called at startup, on Cancel and after a successful save.
	 */
	private void RefreshData() {
		
		// The bar is hidden before the load begins, so it stays hidden even when there is no
		// connection and nothing reloads.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		
		if (Teriac.haveNetworkConnection(Activity) == true) {
			new Get_Data().execute(Teriac.IP_address + "/ViewDataPatientVisitsFertilityDetails/" + Teriac.Get_Token(Activity) + "," + PatientVisitID);
		} else {
			Teriac.AlertDialog(Activity, "No Internet connection");
		}
	}
	
	
	/**
	 * Handles results from the notes popup (codes 1–3) and the date picker (codes 4–7). Each
	 * branch is wrapped in a catch-all, so a missing Intent, for example after the popup is
	 * dismissed without a result, just leaves the field unchanged.
	 */
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
            try {
            	String Notes = data.getStringExtra("Text");
                textView_FSHNotes.setText(Notes);
                // The returned text is shown in any case; the bar appears only if the trimmed text
                // differs from the loaded FSHNotes.
                if (textView_FSHNotes.getText().toString().trim().equals(FSHNotes.trim()) == false) {
            		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
            	}
            } catch (Exception e) {
                
            }
        } else if (requestCode == 2) {
            try {
            	String Notes = data.getStringExtra("Text");
                textView_FSHLHNotes.setText(Notes);
                if (textView_FSHLHNotes.getText().toString().trim().equals(FSHLHNotes.trim()) == false) {
            		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
            	}
            } catch (Exception e) {
                
            }
        } else if (requestCode == 3) {
            try {
            	String Notes = data.getStringExtra("Text");
                textView_ProtocolNotes.setText(Notes);
                if (textView_ProtocolNotes.getText().toString().trim().equals(ProtocolNotes.trim()) == false) {
            		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
            	}
            } catch (Exception e) {
            	
            }
        } else if (requestCode == 4) {
        	try {
            	// A "t" of 1 carries a chosen date to validate and apply; a "t" of 2 reopens the
            	// picker on the current date; any other value does nothing.
            	if (data.getExtras().getInt("t") == 1) {
            		Calendar c1 = Calendar.getInstance();
        			// The picker's "MM" is passed to Calendar.set as returned, while the birth
        			// month below has 1 subtracted to match Calendar's 0-based months.
        			c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
        			Calendar C_DateOfBirth = Calendar.getInstance();
        			// The patient's birth date comes from View_data statics; for example, a stored
        			// month of 5 becomes Calendar month 4 (May).
        			C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth - 1, View_data.dd_DateOfBirth);
        			// A date is rejected if it falls before the birth date or after now.
        			// Calendar.compareTo returns 1 when the receiver is later. For example, with a
        			// birth date of 10 May 1990, a chosen 1 January 1989 makes C_DateOfBirth later
        			// and is rejected. Both calendars carry the current time of day, so a chosen
        			// date of today is accepted.
        			if (C_DateOfBirth.compareTo(c1) == 1 || c1.compareTo(Calendar.getInstance()) == 1) {
            			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity, 3);
            			alertDialogBuilder.setTitle(getString(R.string.app_name));
            			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
            			alertDialogBuilder.setMessage("Date invalid.");
            			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog,int id) {
            					dialog.cancel();
                        		// After an invalid date, OK reopens the picker with the same
                        		// request code, seeded from the last accepted c_FSH or today. The
                        		// user keeps picking until a valid date is returned or the picker
                        		// is left.
                        		Intent a = new Intent(Ctx, Popup_Date.class);
                        		if (c_FSH == null) {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
                        		} else {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSH.getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FSH.getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FSH.getTime())));
                        		}
                        		startActivityForResult(a, 4);
                			}
            			});
            			AlertDialog alertDialog = alertDialogBuilder.create();
            			alertDialog.show();
            			// The message TextView exists only after show(), which is why the text
            			// size is set afterwards.
            			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
            		} else {
            			// Only a valid date replaces c_FSH, which Save later reads.
            			c_FSH = c1;
                		DateFSH.setText(new SimpleDateFormat("dd MMM yyyy").format(c_FSH.getTime()));
                		// The change test compares strings, so a picked date counts as unchanged
                		// only when its "dd MMM yyyy" rendering equals the FSHDate text loaded
                		// from the server.
                		if (FSHDate.equals(DateFSH.getText().toString()) == false) {
                    		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
                    	}
            		}
            	} else if (data.getExtras().getInt("t") == 2) {
            		Intent a = new Intent(Ctx, Popup_Date.class);
            		if (c_FSH == null) {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
            		} else {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSH.getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FSH.getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FSH.getTime())));
            		}
            		startActivityForResult(a, 4);
            	}
            } catch (Exception e) {
            	
            }
        } else if (requestCode == 5) {
        	// Same validation, retry and change test as code 4, applied to the FSHLH date, c_FSHLH
        	// and FSHLHDate.
        	try {
            	if (data.getExtras().getInt("t") == 1) {
            		Calendar c1 = Calendar.getInstance();
        			c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
        			Calendar C_DateOfBirth = Calendar.getInstance();
        			C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth - 1, View_data.dd_DateOfBirth);
        			if (C_DateOfBirth.compareTo(c1) == 1 || c1.compareTo(Calendar.getInstance()) == 1) {
            			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity, 3);
            			alertDialogBuilder.setTitle(getString(R.string.app_name));
            			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
            			alertDialogBuilder.setMessage("Date invalid.");
            			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog,int id) {
            					dialog.cancel();
                        		Intent a = new Intent(Ctx, Popup_Date.class);
                        		if (c_FSHLH == null) {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
                        		} else {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSHLH.getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FSHLH.getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FSHLH.getTime())));
                        		}
                        		startActivityForResult(a, 5);
                			}
            			});
            			AlertDialog alertDialog = alertDialogBuilder.create();
            			alertDialog.show();
            			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
            		} else {
            			c_FSHLH = c1;
                		DateFSHLH.setText(new SimpleDateFormat("dd MMM yyyy").format(c_FSHLH.getTime()));
                		if (FSHLHDate.equals(DateFSHLH.getText().toString()) == false) {
                    		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
                    	}
            		}
            	} else if (data.getExtras().getInt("t") == 2) {
            		Intent a = new Intent(Ctx, Popup_Date.class);
            		if (c_FSHLH == null) {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
            		} else {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSHLH.getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_FSHLH.getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_FSHLH.getTime())));
            		}
            		startActivityForResult(a, 5);
            	}
            } catch (Exception e) {
            	
            }
        } else if (requestCode == 6) {
        	// Same flow as code 4 for the LMP date, against c_LMP and LMPDate.
        	try {
            	if (data.getExtras().getInt("t") == 1) {
            		Calendar c1 = Calendar.getInstance();
        			c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
        			Calendar C_DateOfBirth = Calendar.getInstance();
        			C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth - 1, View_data.dd_DateOfBirth);
        			if (C_DateOfBirth.compareTo(c1) == 1 || c1.compareTo(Calendar.getInstance()) == 1) {
            			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity, 3);
            			alertDialogBuilder.setTitle(getString(R.string.app_name));
            			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
            			alertDialogBuilder.setMessage("Date invalid.");
            			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog,int id) {
            					dialog.cancel();
                        		Intent a = new Intent(Ctx, Popup_Date.class);
                        		if (c_LMP == null) {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
                        		} else {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime())));
                        		}
                        		startActivityForResult(a, 6);
                			}
            			});
            			AlertDialog alertDialog = alertDialogBuilder.create();
            			alertDialog.show();
            			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
            		} else {
            			c_LMP = c1;
                		DateLMP.setText(new SimpleDateFormat("dd MMM yyyy").format(c_LMP.getTime()));
                		if (LMPDate.equals(DateLMP.getText().toString()) == false) {
                    		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
                    	}
            		}
            	} else if (data.getExtras().getInt("t") == 2) {
            		Intent a = new Intent(Ctx, Popup_Date.class);
            		if (c_LMP == null) {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
            		} else {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime())));
            		}
            		startActivityForResult(a, 6);
            	}
            } catch (Exception e) {
            	
            }
        } else if (requestCode == 7) {
        	// Same flow as code 4 for the protocol date, against c_Protocol and ProtocolDate.
        	try {
            	if (data.getExtras().getInt("t") == 1) {
            		Calendar c1 = Calendar.getInstance();
        			c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));
        			Calendar C_DateOfBirth = Calendar.getInstance();
        			C_DateOfBirth.set(View_data.yyy_DateOfBirth, View_data.mm_DateOfBirth - 1, View_data.dd_DateOfBirth);
        			if (C_DateOfBirth.compareTo(c1) == 1 || c1.compareTo(Calendar.getInstance()) == 1) {
            			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Activity, 3);
            			alertDialogBuilder.setTitle(getString(R.string.app_name));
            			alertDialogBuilder.setIcon(R.drawable.icon_teriac);
            			alertDialogBuilder.setMessage("Date invalid.");
            			alertDialogBuilder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
                			public void onClick(DialogInterface dialog,int id) {
            					dialog.cancel();
                        		Intent a = new Intent(Ctx, Popup_Date.class);
                        		if (c_Protocol == null) {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
                        		} else {
                        			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Protocol.getTime())));
                        			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_Protocol.getTime())));
                        			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_Protocol.getTime())));
                        		}
                        		startActivityForResult(a, 7);
                			}
            			});
            			AlertDialog alertDialog = alertDialogBuilder.create();
            			alertDialog.show();
            			TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
            			messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
            		} else {
            			c_Protocol = c1;
                		DateProtocol.setText(new SimpleDateFormat("dd MMM yyyy").format(c_Protocol.getTime()));
                		if (ProtocolDate.equals(DateProtocol.getText().toString()) == false) {
                    		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
                    	}
            		}
            	} else if (data.getExtras().getInt("t") == 2) {
            		Intent a = new Intent(Ctx, Popup_Date.class);
            		if (c_Protocol == null) {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(Calendar.getInstance().getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(Calendar.getInstance().getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(Calendar.getInstance().getTime())));
            		} else {
            			a.putExtra("yyy", Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Protocol.getTime())));
            			a.putExtra("MM", Integer.parseInt(new SimpleDateFormat("MM").format(c_Protocol.getTime())));
            			a.putExtra("dd", Integer.parseInt(new SimpleDateFormat("dd").format(c_Protocol.getTime())));
            		}
            		startActivityForResult(a, 7);
            	}
            } catch (Exception e) {
            	
            }
        }
    }
	
	
	//Edit Patient Visits Fertility Details
	class EditPatientVisitsFertilityDetails extends AsyncTask<String, String, String> {
		/**
		 * Parsed reply to the save POST. It stays null when the body is empty, and onPostExecute
		 * then fails on it and logs out.
		 */
		private JSONObject emp;       	
		/**
		 * Set by doInBackground on any failure; onPostExecute checks it first.
		 */
		private Exception error;
    	private JSONArray ee;	
    	
    	@Override
        protected void onPreExecute() {
    		// Shares the View_data progress dialog with Get_Data. Showing it only when hidden lets
    		// the save and the refresh that follows it use one dialog, which Get_Data closes.
    		if (!View_data.pDialog.isShowing()) {
    			View_data.pDialog.show();
			}
        }
    	
        @Override
        protected String doInBackground(String... f_url) {
        	
        	// A date that is not set goes out as three zeros. Get_Data treats a zero year as no
        	// date, so zero is the "no date" marker in both directions.
        	int FSHDate_yyy = 0; int FSHDate_mm = 0; int FSHDate_dd = 0;
    		int FSHLHDate_yyy = 0; int FSHLHDate_mm = 0; int FSHLHDate_dd = 0;
    		int LMPDate_yyy = 0; int LMPDate_mm = 0; int LMPDate_dd = 0;
    		int ProtocolDate_yyy = 0; int ProtocolDate_mm = 0; int ProtocolDate_dd = 0;
    		// For example, c_FSH on 7 March 2021 gives FSHDate_yyy=2021, FSHDate_mm=3 (1-based,
    		// from the "MM" pattern) and FSHDate_dd=7.
    		if (c_FSH != null){			
    			FSHDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSH.getTime()));
				FSHDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_FSH.getTime()));
				FSHDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_FSH.getTime()));
    		}
    		if (c_FSHLH != null){			
    			FSHLHDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_FSHLH.getTime()));
				FSHLHDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_FSHLH.getTime()));
				FSHLHDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_FSHLH.getTime()));
    		}
    		if (c_LMP != null){			
    			LMPDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_LMP.getTime()));
				LMPDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_LMP.getTime()));
				LMPDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_LMP.getTime()));
    		}
    		if (c_Protocol != null){			
    			ProtocolDate_yyy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c_Protocol.getTime()));
				ProtocolDate_mm = Integer.parseInt(new SimpleDateFormat("MM").format(c_Protocol.getTime()));
				ProtocolDate_dd = Integer.parseInt(new SimpleDateFormat("dd").format(c_Protocol.getTime()));
    		}
    		
           	try {
           		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
           		HttpPost httpost = new HttpPost(f_url[0]);
           		
           		// Free-text fields are trimmed, then URL-encoded with the single-argument
           		// URLEncoder.encode, for example "a b" becomes "a+b". Checkbox states are sent as
           		// booleans, and the protocol as the spinner position. The payload is wrapped as
           		// {"item": {...}}.
           		JSONStringer FertilityDetails = new JSONStringer().object().key("item").object()
        				.key("PatientVisitID").value(PatientVisitID)
        				.key("SOName").value(URLEncoder.encode(editText_Name.getText().toString().trim()))
        				.key("SOAge").value(URLEncoder.encode(editText_Age.getText().toString().trim()))
        				.key("FSH").value(checkBox_FSH.isChecked())
        				.key("FSHDate_yyy").value(FSHDate_yyy)
        				.key("FSHDate_mm").value(FSHDate_mm)
        				.key("FSHDate_dd").value(FSHDate_dd)
        				.key("FSHNotes").value (URLEncoder.encode(textView_FSHNotes.getText().toString().trim()))
        				.key("FSHLH").value(checkBox_FSHLH.isChecked())
        				.key("FSHLHDate_yyy").value(FSHLHDate_yyy)
        				.key("FSHLHDate_mm").value(FSHLHDate_mm)
        				.key("FSHLHDate_dd").value(FSHLHDate_dd)
        				.key("FSHLHNotes").value(URLEncoder.encode(textView_FSHLHNotes.getText().toString().trim()))
        				.key("LMPDate_yyy").value(LMPDate_yyy)
        				.key("LMPDate_mm").value(LMPDate_mm)
        				.key("LMPDate_dd").value(LMPDate_dd)
        				.key("Protocol").value(return_drop_down_Protocol)
        				.key("ProtocolDate_yyy").value(ProtocolDate_yyy)
        				.key("ProtocolDate_mm").value(ProtocolDate_mm)
        				.key("ProtocolDate_dd").value(ProtocolDate_dd)
        				.key("ProtocolNotes").value(URLEncoder.encode(textView_ProtocolNotes.getText().toString().trim()))
        				.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
        				.endObject().endObject();
           		// The body carries both Accept and Content-type set to JSON.
           		StringEntity se = new StringEntity(FertilityDetails.toString());
           		httpost.setEntity(se);
           		httpost.setHeader("Accept", "application/json");
           		httpost.setHeader("Content-type", "application/json");
           		HttpResponse response = httpclient.execute(httpost);
        		// getContentLength returns -1 when the length is unknown, so only an explicitly
        		// empty reply skips parsing.
        		if (response.getEntity().getContentLength() != 0) {
        		    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
        		    StringBuilder sb = new StringBuilder();
        		    BufferedReader br = new BufferedReader(is);
        		    String read = br.readLine();
        		    while (read != null) {
        		        sb.append(read);
        		        read = br.readLine();
        		    }
        		    emp = new JSONObject(sb.toString());
        		}
           	}catch (Exception e) { error = e; }
        	return null;
        }
        @Override
        protected void onPostExecute(String result) {
        	// A transport or parsing failure closes the dialog and shows a connection message. The
        	// Save/Cancel bar stays visible so the user can retry.
        	if (error != null) {
        		try {
    				View_data.pDialog.dismiss();
				} catch (Exception e) {}
        		Teriac.AlertDialog(Activity, "An error occured during the Edit Fertility Details process, please check your connection and try again.");
        		return;
        	}
        	try {
        		// The result string decides the outcome: the literal "null" logs the user out, an
        		// empty string shows a support message, and any other value counts as success.
        		String PatientVisitID = emp.getString("EditPatientVisitsFertilityDetailsResult");
				if (PatientVisitID.equals("null")) {
					Teriac.logout(Activity);
				} else if (PatientVisitID.equals("")) {
					try {
        				View_data.pDialog.dismiss();
					} catch (Exception e) {}
					Teriac.AlertDialog(Activity, "An error occured during the Edit Fertility Details process, please contact support.");
				} else {
					// On success, reloading resets the snapshot to the saved values and hides the
					// bar; the still-open dialog is dismissed by Get_Data.
					RefreshData();
				}
        	} catch (Exception e) {
        		// Any failure reading the reply, including a null emp from an empty body,
        		// dismisses the dialog and logs the user out.
        		try {
    				View_data.pDialog.dismiss();
				} catch (Exception e1) {}
        		Teriac.logout(Activity);
			}
        }
        
	}
	
	
	//Get Patient Visits Fertility Details
	class Get_Data extends AsyncTask<String, String, String> {
		/**
		 * Holds the parsed load reply; it stays null on an empty body or any request failure,
		 * which onPostExecute then handles by logging out.
		 */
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
           		DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
           		HttpGet httpget = new HttpGet(f_url[0]);
           		HttpResponse response =  httpsclient.execute(httpget);
           		HttpEntity entity = response.getEntity();
        		// As in the save task, a length of -1 (unknown) still reads the body; only a
        		// length of exactly 0 skips it.
        		if (entity.getContentLength() != 0) {
	            	InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
	        		StringBuilder sb = new StringBuilder();
	        		BufferedReader br = new BufferedReader(is);
	        		String read = br.readLine();
	        		while (read != null) {
	        		    sb.append(read);
	        		    read = br.readLine();
	        		}
	        		emp = new JSONObject(sb.toString());
        		}					       
           	}catch (Exception e) {   }
        	return null;
        }
        @Override
        protected void onPostExecute(String file_url) {
        	try {
	           	// Only the first element of the result array is used.
	           	ee =  emp.getJSONArray("ViewDataPatientVisitsFertilityDetailsResult");
				// When the array has at least one record, its values replace the snapshot and the
				// widgets.
				if (ee.length() > 0) {
					JSONObject e = ee.getJSONObject(0);
					// The snapshot is assigned before the widgets so that the listeners fired by
					// setText, setChecked and setSelection compare against the new values and keep
					// the bar hidden.
					SOName = e.getString("SOName");
					SOAge = e.getString("SOAge");
					FSH = e.getBoolean("FSH");
					FSHDate = e.getString("FSHDate");
					FSHNotes = e.getString("FSHNotes");
					FSHLH = e.getBoolean("FSHLH");
					FSHLHDate = e.getString("FSHLHDate");
					FSHLHNotes = e.getString("FSHLHNotes");
					LMPDate = e.getString("LMPDate");
					Protocol = e.getInt("Protocol");
					ProtocolDate = e.getString("ProtocolDate");
					ProtocolNotes = e.getString("ProtocolNotes");
					editText_Name.setText(e.getString("SOName"));
					editText_Age.setText(e.getString("SOAge"));
					checkBox_FSH.setChecked(e.getBoolean("FSH"));
					DateFSH.setText(e.getString("FSHDate"));
					textView_FSHNotes.setText(e.getString("FSHNotes"));
					checkBox_FSHLH.setChecked(e.getBoolean("FSHLH"));
					DateFSHLH.setText(e.getString("FSHLHDate"));
					textView_FSHLHNotes.setText(e.getString("FSHLHNotes"));
					DateLMP.setText(e.getString("LMPDate"));
					// The stored protocol index selects the list entry directly, so it must lie
					// between 0 and 5. Any other value throws and leads to logout.
					drop_down_Protocol.setSelection(e.getInt("Protocol"));
					DateProtocol.setText(e.getString("ProtocolDate"));
					textView_ProtocolNotes.setText(e.getString("ProtocolNotes"));
					// A zero year means no date, and the calendar is cleared so the picker falls
					// back to today and Save sends zeros. Otherwise the server's 1-based month is
					// converted; for example, FSHDate_mm=3 sets Calendar month 2 (March).
					if (e.getInt("FSHDate_yyy") != 0){
						c_FSH = Calendar.getInstance();
		        		c_FSH.set(e.getInt("FSHDate_yyy"), e.getInt("FSHDate_mm") - 1, e.getInt("FSHDate_dd"));
					} else {
						c_FSH = null;
					}
					if (e.getInt("FSHLHDate_yyy") != 0){
						c_FSHLH = Calendar.getInstance();
		        		c_FSHLH.set(e.getInt("FSHLHDate_yyy"), e.getInt("FSHLHDate_mm") - 1, e.getInt("FSHLHDate_dd"));
					} else {
						c_FSHLH = null;
					}
					if (e.getInt("LMPDate_yyy") != 0){
						c_LMP = Calendar.getInstance();
						c_LMP.set(e.getInt("LMPDate_yyy"), e.getInt("LMPDate_mm") - 1, e.getInt("LMPDate_dd"));
					} else {
						c_LMP = null;
					}
					if (e.getInt("ProtocolDate_yyy") != 0){
						c_Protocol = Calendar.getInstance();
						c_Protocol.set(e.getInt("ProtocolDate_yyy"), e.getInt("ProtocolDate_mm") - 1, e.getInt("ProtocolDate_dd"));
					} else {
						c_Protocol = null;
					}
					// Row visibility is also set here, since setChecked fires no listener when the
					// checkbox state does not change.
					if (FSH) {
						tableRow_FSH_Date.setVisibility(View.VISIBLE);
						tableRow_FSH_Notes.setVisibility(View.VISIBLE);
					} else {
						tableRow_FSH_Date.setVisibility(View.GONE);
						tableRow_FSH_Notes.setVisibility(View.GONE);
					}
					if (FSHLH) {
						tableRow_FSHLH_Date.setVisibility(View.VISIBLE);
						tableRow_FSHLH_Notes.setVisibility(View.VISIBLE);
					} else {
						tableRow_FSHLH_Date.setVisibility(View.GONE);
						tableRow_FSHLH_Notes.setVisibility(View.GONE);
					}
				} else {
					// With no record, both optional sections are hidden and every snapshot field
					// keeps its previous value (the defaults on first load).
					tableRow_FSH_Date.setVisibility(View.GONE);
					tableRow_FSH_Notes.setVisibility(View.GONE);
					tableRow_FSHLH_Date.setVisibility(View.GONE);
					tableRow_FSHLH_Notes.setVisibility(View.GONE);
				}
        	} catch (Exception e) {
				// Any failure, such as a null emp, a missing key or an out-of-range protocol,
				// closes the dialog and logs the user out.
				try {
    				View_data.pDialog.dismiss();
				} catch (Exception e1) {}
        		Teriac.logout(Activity);	
        		return;	
			}
        	// The dialog is closed after a successful fill, including the one left open by a
        	// preceding save.
        	try{ 
        		View_data.pDialog.dismiss(); 
        	} catch (Exception e) {}
        }
	}

	
}
