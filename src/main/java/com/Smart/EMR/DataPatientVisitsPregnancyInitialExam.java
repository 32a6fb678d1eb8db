/*
 * Shows and edits a pregnancy initial physical exam for one patient visit, using 24 three-choice
 * spinners and a free-text notes field. onCreateView wires the widgets and decides whether editing
 * is allowed. It makes that decision from the shared visit-list state, the user's admin flag and
 * the user's permission level, then starts the load. Each spinner's loaded position is kept in a
 * matching int field as a baseline. A listener reveals the Save/Cancel bar when a selection
 * differs from that baseline, and the notes popup result is compared with the Notes baseline the
 * same way. Save posts every current position and reloads on success. Cancel only reloads, which
 * discards local changes.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * Fragment whose two inner AsyncTasks read and write its widgets and baseline fields directly,
 * applying network results in onPostExecute on the UI thread; being inner classes, they can only
 * be created from an instance of this fragment.
 */
@SuppressLint("NewApi")
public class DataPatientVisitsPregnancyInitialExam extends Fragment {
	View view;
	/**
	 * Copied from TabVisits' static fields once, when this fragment object is constructed, so
	 * later changes to those statics are not seen here; Activity is passed to every Teriac helper,
	 * to the adapters and to the popup Intent.
	 */
	final Activity Activity = TabVisits.activity;
	final Context Ctx = TabVisits.ctx;

	/**
	 * One spinner per exam item; all 24 share the same choices, and the selected position is
	 * exactly the integer sent to and received from the server.
	 */
	private Spinner drop_down_PrePregWeight;
	private Spinner drop_down_CurrentWeight;
	private Spinner drop_down_Height;
	private Spinner drop_down_BP;
	private Spinner drop_down_HEENT;
	private Spinner drop_down_NeckThyroid;
	private Spinner drop_down_Lungs;
	private Spinner drop_down_Heart;
	private Spinner drop_down_Breats;
	private Spinner drop_down_Abdomen;
	private Spinner drop_down_Extremities;
	private Spinner drop_down_Neuro;
	private Spinner drop_down_Skin;
	private Spinner drop_down_ExtGenetalia;
	private Spinner drop_down_Vagina;
	private Spinner drop_down_Cervix;
	private Spinner drop_down_Ulterus;
	private Spinner drop_down_Adnexae;
	private Spinner drop_down_DiagonalConj;
	private Spinner drop_down_MidPelvis;
	private Spinner drop_down_PubicArch;
	private Spinner drop_down_Bituberous;
	private Spinner drop_down_PelvisType;
	private Spinner drop_down_VagDelivPrognosis;
	private TextView textView_Notes;
	/**
	 * Holds Save and Cancel; hidden on creation and by every RefreshData call, and shown only when
	 * a value differs from the last loaded baseline.
	 */
	private RelativeLayout relativeLayout_btn_Save_and_btn_Cancel;
	private Button btn_Save;
	private Button btn_Cancel;
	/**
	 * Visit key read at the index of the tapped visit; it is used both in the load URL and in the
	 * save payload.
	 */
	private String PatientVisitID;

	/**
	 * Baselines: the positions last loaded from the server, one per spinner. They start at 0, so a
	 * spinner's default position 0 never reveals the Save/Cancel bar before data arrives. If the
	 * server returns no row, they keep their previous values.
	 */
	private int PrePregWeight = 0;
	private int CurrentWeight = 0;
	private int Height = 0;
	private int BP = 0;
	private int HEENT = 0;
	private int NeckThyroid = 0;
	private int Lungs = 0;
	private int Heart = 0;
	private int Breats = 0;
	private int Abdomen = 0;
	private int Extremities = 0;
	private int Neuro = 0;
	private int Skin = 0;
	private int ExtGenetalia = 0;
	private int Vagina = 0;
	private int Cervix = 0;
	private int Ulterus = 0;
	private int Adnexae = 0;
	private int DiagonalConj = 0;
	private int MidPelvis = 0;
	private int PubicArch = 0;
	private int Bituberous = 0;
	private int PelvisType = 0;
	private int VagDelivPrognosis = 0;
	/**
	 * Last loaded notes text; onActivityResult compares the trimmed popup result against its
	 * trimmed value.
	 */
	private String Notes = "";
	
	/**
	 * Set once in onCreateView; it controls the spinners' enabled state and is passed to the notes
	 * popup.
	 */
	boolean PermissionsEdit =false ;
	
	
	/**
	 * Order matters here. Widgets are looked up, edit rights are applied, adapters are attached
	 * and the visit ID is read before RefreshData starts the load. The listeners are attached
	 * after that call, but onPostExecute is posted to the UI thread, so it cannot run before this
	 * method returns and the listeners are already in place.
	 */
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState){
		// attachToRoot is false because the fragment manager adds the returned view to Container
		// itself.
		view = Inflater.inflate(R.layout.activity_data_patient_visits_pregnancy_initial_exam, Container, false);
		
		drop_down_PrePregWeight = (Spinner) view.findViewById(R.id.drop_down_PrePregWeight);
		drop_down_CurrentWeight = (Spinner) view.findViewById(R.id.drop_down_CurrentWeight);
		drop_down_Height = (Spinner) view.findViewById(R.id.drop_down_Height);
		drop_down_BP = (Spinner) view.findViewById(R.id.drop_down_BP);
		drop_down_HEENT = (Spinner) view.findViewById(R.id.drop_down_HEENT);
		drop_down_NeckThyroid = (Spinner) view.findViewById(R.id.drop_down_NeckThyroid);
		drop_down_Lungs = (Spinner) view.findViewById(R.id.drop_down_Lungs);
		drop_down_Heart = (Spinner) view.findViewById(R.id.drop_down_Heart);
		
		drop_down_Breats = (Spinner) view.findViewById(R.id.drop_down_Breats);
		drop_down_Abdomen = (Spinner) view.findViewById(R.id.drop_down_Abdomen);
		drop_down_Extremities = (Spinner) view.findViewById(R.id.drop_down_Extremities);
		drop_down_Neuro = (Spinner) view.findViewById(R.id.drop_down_Neuro);
		drop_down_Skin = (Spinner) view.findViewById(R.id.drop_down_Skin);
		drop_down_ExtGenetalia = (Spinner) view.findViewById(R.id.drop_down_ExtGenetalia);
		drop_down_Vagina = (Spinner) view.findViewById(R.id.drop_down_Vagina);
		drop_down_Cervix = (Spinner) view.findViewById(R.id.drop_down_Cervix);
		drop_down_Ulterus = (Spinner) view.findViewById(R.id.drop_down_Ulterus);
		drop_down_Adnexae = (Spinner) view.findViewById(R.id.drop_down_Adnexae);
		drop_down_DiagonalConj = (Spinner) view.findViewById(R.id.drop_down_DiagonalConj);
		drop_down_MidPelvis = (Spinner) view.findViewById(R.id.drop_down_MidPelvis);
		drop_down_PubicArch = (Spinner) view.findViewById(R.id.drop_down_PubicArch);
		drop_down_Bituberous = (Spinner) view.findViewById(R.id.drop_down_Bituberous);
		drop_down_PelvisType = (Spinner) view.findViewById(R.id.drop_down_PelvisType);
		drop_down_VagDelivPrognosis = (Spinner) view.findViewById(R.id.drop_down_VagDelivPrognosis);
		
		textView_Notes = (TextView) view.findViewById(R.id.textView_Notes);
		
		relativeLayout_btn_Save_and_btn_Cancel = (RelativeLayout) view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel);
		btn_Save = (Button) view.findViewById(R.id.btn_Save);
		btn_Cancel = (Button) view.findViewById(R.id.btn_Cancel);
		
		// Hidden until some field actually changes.
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		
		//Permissions
		if(!Teriac.Get_IsAdmin(Activity) && (ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1 || ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)){
			// Reached when the user is not an admin and the tapped visit's Outcome is 1 or 3.
			// Taken together, the chain grants editing to admins unconditionally. Others may edit
			// only when the Outcome is neither 1 nor 3, their visit permission level is 7 or 8,
			// and the visit's DoctorID equals their user ID.
			PermissionsEdit=false;
		} else if(!(Teriac.Get_IsAdmin(Activity)) && !(Teriac.Get_PermissionsPatientsVisits(Activity)==7) && !(Teriac.Get_PermissionsPatientsVisits(Activity)==8)){
			// Non-admin whose visit permission level is neither 7 nor 8.
			PermissionsEdit=false;
		} else if(!(Teriac.Get_IsAdmin(Activity)) && !(ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity)))){
			// Non-admin who is not the visit's doctor; equals compares the stored DoctorID with
			// Teriac.Get_UserId.
			PermissionsEdit=false;
		} else
			PermissionsEdit=true;
		// Read-only mode disables each spinner and draws it at 80% opacity; the notes view stays
		// clickable, and the popup learns about the restriction through its Edit extra.
		if(!PermissionsEdit){
			drop_down_PrePregWeight.setEnabled(false);
			drop_down_PrePregWeight.setAlpha((float) .80);
			
			drop_down_CurrentWeight.setEnabled(false);
			drop_down_CurrentWeight.setAlpha((float) .80);
			
			drop_down_Height.setEnabled(false);
			drop_down_Height.setAlpha((float) .80);
			
			drop_down_BP.setEnabled(false);
			drop_down_BP.setAlpha((float) .80);
			
			drop_down_HEENT.setEnabled(false);
			drop_down_HEENT.setAlpha((float) .80);
			
			drop_down_NeckThyroid.setEnabled(false);
			drop_down_NeckThyroid.setAlpha((float) .80);
			
			drop_down_Lungs.setEnabled(false);
			drop_down_Lungs.setAlpha((float) .80);
			
			drop_down_Heart.setEnabled(false);
			drop_down_Heart.setAlpha((float) .80);
			
			drop_down_Breats.setEnabled(false);
			drop_down_Breats.setAlpha((float) .80);
			
			drop_down_Abdomen.setEnabled(false);
			drop_down_Abdomen.setAlpha((float) .80);
			
			drop_down_Extremities.setEnabled(false);
			drop_down_Extremities.setAlpha((float) .80);
			
			drop_down_Neuro.setEnabled(false);
			drop_down_Neuro.setAlpha((float) .80);
			
			drop_down_Skin.setEnabled(false);
			drop_down_Skin.setAlpha((float) .80);
			
			drop_down_ExtGenetalia.setEnabled(false);
			drop_down_ExtGenetalia.setAlpha((float) .80);
			
			drop_down_Vagina.setEnabled(false);
			drop_down_Vagina.setAlpha((float) .80);
			
			drop_down_Cervix.setEnabled(false);
			drop_down_Cervix.setAlpha((float) .80);
			
			drop_down_Ulterus.setEnabled(false);
			drop_down_Ulterus.setAlpha((float) .80);
			
			drop_down_Adnexae.setEnabled(false);
			drop_down_Adnexae.setAlpha((float) .80);
			
			drop_down_DiagonalConj.setEnabled(false);
			drop_down_DiagonalConj.setAlpha((float) .80);
			
			drop_down_MidPelvis.setEnabled(false);
			drop_down_MidPelvis.setAlpha((float) .80);
			
			drop_down_PubicArch.setEnabled(false);
			drop_down_PubicArch.setAlpha((float) .80);
			
			drop_down_Bituberous.setEnabled(false);
			drop_down_Bituberous.setAlpha((float) .80);
			
			drop_down_PelvisType.setEnabled(false);
			drop_down_PelvisType.setAlpha((float) .80);
			
			drop_down_VagDelivPrognosis.setEnabled(false);
			drop_down_VagDelivPrognosis.setAlpha((float) .80);
	        
		}
		
	       
			 // One list instance is handed to all 24 adapters, so positions 0, 1 and 2 mean N/A,
			 // Normal and Abnormal for every item; for example, a stored BP of 2 selects Abnormal.
			 // Reordering or adding entries here changes what the server's integers mean on screen
			 // and what Save sends.
			 ArrayList<String> Data = new ArrayList<String>();
			 Data.add("N/A");
			 Data.add("Normal");
			 Data.add("Abnormal");
			 drop_down_PrePregWeight.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_CurrentWeight.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Height.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_BP.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_HEENT.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_NeckThyroid.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Lungs.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Heart.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Breats.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Abdomen.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Extremities.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Neuro.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Skin.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_ExtGenetalia.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Vagina.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Cervix.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Ulterus.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Adnexae.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_DiagonalConj.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_MidPelvis.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_PubicArch.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_Bituberous.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_PelvisType.setAdapter(new DropDownListAdapter(Activity, Data));
			 drop_down_VagDelivPrognosis.setAdapter(new DropDownListAdapter(Activity, Data));


		// The same index selects the visit in the lists Outcome, DoctorID and PatientVisitID of
		// ViewDataPatientVisits, which the permission checks above also read.
		PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);
		
		// Starts the first load; the selections and baselines are filled in later by Get_Data's
		// onPostExecute.
		RefreshData();
		
		 // Every spinner listener below compares the new position with its own item's baseline.
		 // For example, with a BP baseline of 1 (Normal), picking 2 (Abnormal) gives 2 != 1 and
		 // shows the bar. Picking the original value again does not hide the bar; only RefreshData
		 // does.
		 drop_down_PrePregWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=PrePregWeight)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				// A cleared selection changes nothing, so the bar stays as it is.
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_CurrentWeight.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=CurrentWeight)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Height.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Height)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_BP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=BP)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_HEENT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=HEENT)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_NeckThyroid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=NeckThyroid)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Lungs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Lungs)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Heart.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Heart)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Breats.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Breats)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Abdomen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Abdomen)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Extremities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Extremities)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Neuro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Neuro)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Skin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Skin)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_ExtGenetalia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=ExtGenetalia)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Vagina.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Vagina)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Cervix.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Cervix)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Ulterus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Ulterus)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Adnexae.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Adnexae)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_DiagonalConj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=DiagonalConj)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_MidPelvis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=MidPelvis)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_PubicArch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=PubicArch)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_Bituberous.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=Bituberous)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_PelvisType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=PelvisType)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		 drop_down_VagDelivPrognosis.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		        @Override
		        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		            if (position!=VagDelivPrognosis)
		            	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		        }
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
		    });
		
		// Notes are edited in Popup_EditText, launched with request code 1 and given the current
		// text and the edit flag; the reply arrives in onActivityResult.
		textView_Notes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
	        	Intent intent = new Intent(Activity, Popup_EditText.class);
	        	intent.putExtra("Text", textView_Notes.getText().toString());
	        	intent.putExtra("Edit", PermissionsEdit);
	            startActivityForResult(intent, 1);
			}
		});
		
		// Cancel does not restore the baselines locally; it re-fetches the record from the server,
		// and that also hides the bar.
		btn_Cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RefreshData();
			}
		});
		
		// The session token travels in the URL path; without a connection, only an alert is shown
		// and nothing is posted.
		btn_Save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(Teriac.haveNetworkConnection(Activity))
		    		new EditPatientVisitsPatientVisitsPregnancyInitialExam().execute(Teriac.IP_address+"/EditPatientVisitsPatientVisitsPregnancyInitialExam/"+Teriac.Get_Token(Activity));
		    	else
		    		Teriac.AlertDialog(Activity, "No Internet connection");
			}
		});
		
		return view;
	}
	
	
	/**
	 * Hides the Save/Cancel bar, then fetches this visit with a path of the token, a comma and the
	 * visit ID. The bar is hidden before any result arrives, and it stays hidden when there is no
	 * connection and only the alert is shown.
	 */
	private void RefreshData() {
		relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.GONE);
		if(Teriac.haveNetworkConnection(Activity))
    		new Get_Data().execute(Teriac.IP_address+"/ViewDataPatientVisitsPregnancyInitialExam/"+Teriac.Get_Token(Activity)+","+PatientVisitID);
    	else
    		Teriac.AlertDialog(Activity, "No Internet connection");
	}
	
	/**
	 * Only request code 1, the notes popup, is handled, and resultCode is not checked. If result
	 * is null, getStringExtra throws, and the empty catch leaves the notes view and the bar
	 * unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
	    switch (requestCode) {
        case 1:
		    try{
		    	String Text = result.getStringExtra("Text");
		    	textView_Notes.setText(Text);
				// The comparison is trimmed, so a reply of "abc " against a baseline of "abc"
				// counts as unchanged and leaves the bar as it was; the view still shows the
				// untrimmed text.
				if(!textView_Notes.getText().toString().trim().equals(Notes.trim()))
			    	relativeLayout_btn_Save_and_btn_Cancel.setVisibility(View.VISIBLE);
		    } catch(Exception e) {}
		    break;
	    }
	}

/*******************************************************************************************************************************************
Edit data
*******************************************************************************************************************************************/
class EditPatientVisitsPatientVisitsPregnancyInitialExam extends AsyncTask<String, String, String> {
    /**
     * Posts the current selections for this visit. emp holds the parsed reply and stays null when
     * the request fails, the body is empty or it is not JSON; onPostExecute treats a null emp as
     * failure.
     */
    private JSONArray ee = null;
    private JSONObject emp = null;

    /**
     * Shows the shared View_data.pDialog unless it is already visible; it is dismissed on an error
     * path here, or after the follow-up reload in Get_Data.
     */
    @Override
    protected void onPreExecute() {
        if(!View_data.pDialog.isShowing())
	    	View_data.pDialog.show();
    }

    /**
     * Builds the JSON body, posts it and parses the reply into emp. Every exception is swallowed,
     * and the return value is not used.
     */
    @Override
    protected String doInBackground(String... f_url) {
    	try {
    		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		    HttpPost httpost = new HttpPost(f_url[0]);
		    // The body has the shape {"item":{...}}. It holds the visit ID, each spinner's current
		    // position (0, 1 or 2) under its item key, the notes and Teriac.AddAuditTrail. The
		    // notes are trimmed and then URL-encoded with the one-argument URLEncoder.encode, so
		    // they are sent in encoded form; for example, a space becomes a plus sign.
		    JSONStringer PregnancyInitialExam_item = new JSONStringer().object().key("item").object()
		    		.key("PatientVisitID").value(PatientVisitID)
		    		.key("PrePregWeight").value(drop_down_PrePregWeight.getSelectedItemPosition())
		    		.key("CurrentWeight").value(drop_down_CurrentWeight.getSelectedItemPosition())
		    		.key("Height").value(drop_down_Height.getSelectedItemPosition())
		    		.key("BP").value(drop_down_BP.getSelectedItemPosition())
		    		.key("HEENT").value(drop_down_HEENT.getSelectedItemPosition())
		    		.key("NeckThyroid").value(drop_down_NeckThyroid.getSelectedItemPosition())
		    		.key("Lungs").value(drop_down_Lungs.getSelectedItemPosition())
		    		.key("Heart").value(drop_down_Heart.getSelectedItemPosition())
		    		.key("Breats").value(drop_down_Breats.getSelectedItemPosition())
		    		.key("Abdomen").value(drop_down_Abdomen.getSelectedItemPosition())
		    		.key("Extremities").value(drop_down_Extremities.getSelectedItemPosition())
		    		.key("Neuro").value(drop_down_Neuro.getSelectedItemPosition())
		    		.key("Skin").value(drop_down_Skin.getSelectedItemPosition())
		    		.key("ExtGenetalia").value(drop_down_ExtGenetalia.getSelectedItemPosition())
		    		.key("Vagina").value(drop_down_Vagina.getSelectedItemPosition())
		    		.key("Cervix").value(drop_down_Cervix.getSelectedItemPosition())
		    		.key("Ulterus").value(drop_down_Ulterus.getSelectedItemPosition())
		    		.key("Adnexae").value(drop_down_Adnexae.getSelectedItemPosition())
		    		.key("DiagonalConj").value(drop_down_DiagonalConj.getSelectedItemPosition())
		    		.key("MidPelvis").value(drop_down_MidPelvis.getSelectedItemPosition())
		    		.key("PubicArch").value(drop_down_PubicArch.getSelectedItemPosition())
		    		.key("Bituberous").value(drop_down_Bituberous.getSelectedItemPosition())
		    		.key("PelvisType").value(drop_down_PelvisType.getSelectedItemPosition())
		    		.key("VagDelivPrognosis").value(drop_down_VagDelivPrognosis.getSelectedItemPosition())
		    		.key("Notes").value(URLEncoder.encode(textView_Notes.getText().toString().trim()))
		    		.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		    		.endObject().endObject();
		    StringEntity se = new StringEntity(PregnancyInitialExam_item.toString());
		    httpost.setEntity(se);
		    httpost.setHeader("Accept", "application/json");
		    httpost.setHeader("Content-type", "application/json");
		    /*Checks if received a message from the server*/
		    HttpResponse response = httpclient.execute(httpost);
		    HttpEntity entity = response.getEntity();
		    // HttpEntity reports a negative length when the length is unknown, so such replies are
		    // still read; only an explicit length of zero skips parsing and leaves emp null.
		    if(entity.getContentLength()!= 0) {
		    	InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			    StringBuilder sb=new StringBuilder();
			    BufferedReader br = new BufferedReader(is);
			    String read = br.readLine();
			    // Lines are joined without separators, which is enough for parsing a single JSON
			    // object.
			    while(read != null) {
			    	sb.append(read);
			    	read =br.readLine();
			    }
			    // A body that is not valid JSON throws here; the empty catch absorbs it and emp
			    // stays null.
			    emp = new JSONObject(sb.toString());
		    }
    	}catch(Exception e){}		     
	    return null;
    }
    
    /**
     * Reads the single result string. The text null triggers logout; org.json's getString also
     * returns that text for a JSON null. An empty string reports an edit failure to the user. Any
     * other value counts as success. A null emp or a missing key throws into the catch, which also
     * logs out.
     */
    @Override
    protected void onPostExecute(String file_url) {
    	try{
    	   	String parsedString = emp.getString("EditPatientVisitsPatientVisitsPregnancyInitialExamResult");
    	   	if(parsedString.equals("null") ){
    	   		Teriac.logout(Activity);
				return;
    	   	}else if(parsedString.equals("") ){
    	   	    try{
					View_data.pDialog.dismiss();
				} catch (Exception ignore) {}
				Teriac.AlertDialog(Activity, "An error occured during the Edit Pregnancy initial physical exam process, please contact support.");
    	   	}else{
    	   		// RefreshData starts Get_Data, whose onPreExecute finds the dialog still showing;
    	   		// one dialog therefore spans both the save and the reload, and Get_Data dismisses
    	   		// it.
    	   		RefreshData();
    	   	}
		}
		catch (Exception e){
			// The dismiss is wrapped so that an exception from it cannot stop the logout that
			// follows.
			try{
				View_data.pDialog.dismiss();
			} catch (Exception ignore) {}
			Teriac.logout(Activity);
			return;
	    }
    }
}

/*******************************************************************************************************************************************
Get data
*******************************************************************************************************************************************/	
	class Get_Data extends AsyncTask<String, String, String> {
	    /**
	     * Loads the exam row for this visit and applies it to the spinners, the notes view and
	     * their baselines.
	     */
	    private JSONArray ee = null;
	    private JSONObject emp = null;

	    @Override
	    protected void onPreExecute() {
	    	// Reuses the dialog if the save task left it open, so no second dialog is shown.
	    	if(!View_data.pDialog.isShowing())
		    	View_data.pDialog.show();
	    }

	    /**
	     * Same reading pattern as the save task: GET the URL, join the body lines and parse them
	     * into emp. Failures are swallowed and leave emp null.
	     */
	    @Override
	    protected String doInBackground(String... f_url) {
		    try {
		    	DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
		    	HttpGet httpget = new HttpGet(f_url[0]);
		    	HttpResponse response = httpsclient.execute(httpget);
		    	HttpEntity entity = response.getEntity();
		    	if(entity.getContentLength()!= 0) {
		    		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			    	StringBuilder sb=new StringBuilder();
			    	BufferedReader br = new BufferedReader(is);
			    	String read = br.readLine();
			    	while(read != null) {
			    		sb.append(read);
			    		read =br.readLine();
			    	}
			    	emp = new JSONObject(sb.toString());
		    	}
		    }catch(Exception e){}		     
		    return null;
	    }
	    /**
	     * Expects an object whose ViewDataPatientVisitsPregnancyInitialExamResult array holds
	     * rows, and uses only the first row. An empty array leaves every selection and baseline
	     * unchanged and just dismisses the dialog. A null emp, a missing key or a non-integer item
	     * throws into the catch, which logs out.
	     */
	    @Override
	    protected void onPostExecute(String file_url) {
	    	try{
	    		ee = emp.getJSONArray("ViewDataPatientVisitsPregnancyInitialExamResult");
				JSONObject c = null;
				if(ee.length() > 0){
					c = ee.getJSONObject(0);
					
					// Each item sets the spinner first and then its baseline to the same server
					// integer; for example, PrePregWeight 1 selects Normal and makes 1 the
					// baseline, so a listener call made after both assignments sees no change and
					// leaves the bar hidden.
					drop_down_PrePregWeight.setSelection(c.getInt("PrePregWeight"));
					PrePregWeight = c.getInt("PrePregWeight");

					drop_down_CurrentWeight.setSelection(c.getInt("CurrentWeight"));
					CurrentWeight = c.getInt("CurrentWeight");
					
					drop_down_Height.setSelection(c.getInt("Height"));
					Height = c.getInt("Height");
					
					drop_down_BP.setSelection(c.getInt("BP"));
					BP = c.getInt("BP");
					
					drop_down_HEENT.setSelection(c.getInt("HEENT"));
					HEENT = c.getInt("HEENT");
					
					drop_down_NeckThyroid.setSelection(c.getInt("NeckThyroid"));
					NeckThyroid = c.getInt("NeckThyroid");
					
					drop_down_Lungs.setSelection(c.getInt("Lungs"));
					Lungs = c.getInt("Lungs");
					
					drop_down_Heart.setSelection(c.getInt("Heart"));
					Heart = c.getInt("Heart");
					
					drop_down_Breats.setSelection(c.getInt("Breats"));
					Breats = c.getInt("Breats");
					
					drop_down_Abdomen.setSelection(c.getInt("Abdomen"));
					Abdomen = c.getInt("Abdomen");
					
					drop_down_Extremities.setSelection(c.getInt("Extremities"));
					Extremities = c.getInt("Extremities");
					
					drop_down_Neuro.setSelection(c.getInt("Neuro"));
					Neuro = c.getInt("Neuro");
					
					drop_down_Skin.setSelection(c.getInt("Skin"));
					Skin = c.getInt("Skin");
					
					drop_down_ExtGenetalia.setSelection(c.getInt("ExtGenetalia"));
					ExtGenetalia = c.getInt("ExtGenetalia");
					
					drop_down_Vagina.setSelection(c.getInt("Vagina"));
					Vagina = c.getInt("Vagina");
					
					drop_down_Cervix.setSelection(c.getInt("Cervix"));
					Cervix = c.getInt("Cervix");
					
					drop_down_Ulterus.setSelection(c.getInt("Ulterus"));
					Ulterus = c.getInt("Ulterus");
					
					drop_down_Adnexae.setSelection(c.getInt("Adnexae"));
					Adnexae = c.getInt("Adnexae");
					
					drop_down_DiagonalConj.setSelection(c.getInt("DiagonalConj"));
					DiagonalConj = c.getInt("DiagonalConj");
					
					drop_down_MidPelvis.setSelection(c.getInt("MidPelvis"));
					MidPelvis = c.getInt("MidPelvis");
					
					drop_down_PubicArch.setSelection(c.getInt("PubicArch"));
					PubicArch = c.getInt("PubicArch");
					
					drop_down_Bituberous.setSelection(c.getInt("Bituberous"));
					Bituberous = c.getInt("Bituberous");
					
					drop_down_PelvisType.setSelection(c.getInt("PelvisType"));
					PelvisType = c.getInt("PelvisType");
					
					drop_down_VagDelivPrognosis.setSelection(c.getInt("VagDelivPrognosis"));
					VagDelivPrognosis = c.getInt("VagDelivPrognosis");

					// The view and the Notes baseline get the same string, so reopening the popup
					// and returning the text unedited keeps the bar hidden.
					textView_Notes.setText(c.getString("Notes"));

					Notes = c.getString("Notes");
				}
			}catch(Exception e){
		    	try{
					View_data.pDialog.dismiss();
				} catch (Exception ignore) {}
				Teriac.logout(Activity);
				return;
		    }
			// Reached after a successful parse, including an empty result array; it closes the
			// dialog opened by either task.
			try{
				View_data.pDialog.dismiss();
			} catch (Exception ignore) {}
	    }
	}
}
