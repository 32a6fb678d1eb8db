/*
 * Loads one natal-history record for the selected patient and fills its text views and checkboxes.
 * onCreateView binds every view and, if a network connection exists, starts one Get_Data task.
 * doInBackground signals failure by returning the exception text; onPostExecute then shows an
 * alert, or maps the record's integer codes to display labels. Any parse error leads to logout,
 * and the progress dialog is dismissed on every path.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataNatalHx extends Fragment {

	View view;	
	String Token;
	private TextView TextViewDuratioOfPregnancy;
	private TextView TextViewBirthWeight;
	private TextView TextViewStateOfBirth;
	private TextView TextViewKindOfLabor;
	private TextView TextViewKindOfLaborNotes;
	private TextView TextViewPresentation;
	private TextView TextViewLie;
	private TextView TextViewBabyBloodType;
	private CheckBox checkBox_SedationAnesthesia;
	private TextView TextViewSedationAnesthesiaType;
	private CheckBox checkBox_ResuscitationRequired;
	private CheckBox checkBox_BirthInjury;
	private CheckBox checkBox_Malformation;
	private TextView TextViewMalformationComments;
	/**
	 * Captured from TabProfile's static fields when the fragment object is constructed.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	RelativeLayout RelativeLayout;

	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_view_data_natal_hx, Container,false);
		TextViewDuratioOfPregnancy = (TextView) view.findViewById(R.id.TextViewDuratioOfPregnancy);
		TextViewBirthWeight = (TextView) view.findViewById(R.id.TextViewBirthWeight);
		TextViewStateOfBirth = (TextView) view.findViewById(R.id.TextViewStateOfBirth);
		TextViewKindOfLabor = (TextView) view.findViewById(R.id.TextViewKindOfLabor);
		TextViewKindOfLaborNotes = (TextView) view.findViewById(R.id.TextViewKindOfLaborNotes);
		TextViewPresentation = (TextView) view.findViewById(R.id.TextViewPresentation);
		TextViewLie = (TextView) view.findViewById(R.id.TextViewLie);
		TextViewBabyBloodType = (TextView) view.findViewById(R.id.TextViewBabyBloodType);
		checkBox_SedationAnesthesia = (CheckBox) view.findViewById(R.id.checkBox_SedationAnesthesia);
		TextViewSedationAnesthesiaType = (TextView) view.findViewById(R.id.TextViewSedationAnesthesiaType);
		checkBox_ResuscitationRequired = (CheckBox) view.findViewById(R.id.checkBox_ResuscitationRequired);
		checkBox_BirthInjury = (CheckBox) view.findViewById(R.id.checkBox_BirthInjury);
		checkBox_Malformation = (CheckBox) view.findViewById(R.id.checkBox_Malformation);
		TextViewMalformationComments = (TextView) view.findViewById(R.id.TextViewMalformationComments);					
		Token = Teriac.Get_Token(Activity);
		if (Teriac.haveNetworkConnection(Activity)) {
			// Single request with no page number: base/ViewDataNatalHx/token,patientId.
			new Get_Data().execute(Teriac.IP_address+"/ViewDataNatalHx/"+Token+","+View_data.id_name);
		}else{
			Teriac.AlertDialog(Activity, "No Internet connection");
		}		

		return view;
	}
	

	class Get_Data extends AsyncTask<String, String, String> {
        
		private JSONArray ee;
		private JSONObject emp;
        
		@Override
        protected void onPreExecute() {
			// Only one request is made, so the dialog is shown whenever it is not already visible.
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
        }
		
		@Override
        protected String doInBackground(String... f_url){ 
			try {
		        DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
			    HttpGet httpget = new HttpGet(f_url[0]);
			    HttpResponse response = httpsclient.execute(httpget);
			    HttpEntity entity = response.getEntity();
			    // With a zero length emp stays null and the result is still null, so onPostExecute
			    // treats it as success and then fails in getJSONArray, which leads to the logout
			    // branch.
			    if (entity.getContentLength() !=0){
				    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while(read != null) {
						sb.append(read);
						read =br.readLine();
					}
					emp = new JSONObject(sb.toString());
				}
				return null;
			} catch (Exception e) {
				// Non-null result means failure; null means the body was read and parsed, or was
				// empty.
				return e.toString();
			}
		}		
				
		
		protected void onPostExecute(String file_url) {
			// Network or parse failure in the background: dismiss the dialog, show an alert, and
			// leave every view unchanged.
			if (file_url != null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception m) {
				}
				Teriac.AlertDialog(Activity, "Unable to load data");
				return;
			}
			try {
				ee = emp.getJSONArray("ViewDataNatalHxResult");
				// Only the first element of the result array is used; an empty array switches the
				// profile area to the no-data screen.
				if (ee.length()>0){
					JSONObject e = ee.getJSONObject(0);
					TextViewDuratioOfPregnancy.setText(e.getString("DuratioOfPregnancy"));
					TextViewBirthWeight.setText(e.getString("BirthWeight"));
					TextViewStateOfBirth.setText(e.getString("StateOfBirth"));
					// KindOfLabor codes 0–4 map to labels, for example 2 gives "Elective caesarean
					// section". Any other code leaves the view's text as it was.
					if (e.getInt("KindOfLabor")==0)
						TextViewKindOfLabor.setText("N/A");
					else if (e.getInt("KindOfLabor")==1)
						TextViewKindOfLabor.setText("Normal vaginal delivery");
					else if (e.getInt("KindOfLabor")==2)
						TextViewKindOfLabor.setText("Elective caesarean section");
					else if (e.getInt("KindOfLabor")==3)	
						TextViewKindOfLabor.setText("Emergency caesarean section");
					else if (e.getInt("KindOfLabor")==4)
						TextViewKindOfLabor.setText("Induced labor");
					TextViewKindOfLaborNotes.setText(e.getString("KindOfLaborNotes"));
					
					// Presentation codes 0–8; for example 5 gives "Transverse lie". Other codes
					// leave the text unchanged.
					if (e.getInt("Presentation")==0)
						TextViewPresentation.setText("N/A");
					else if (e.getInt("Presentation")==1)
						TextViewPresentation.setText("Cephalic");
					else if (e.getInt("Presentation")==2)
						TextViewPresentation.setText("Frank breech");
					else if (e.getInt("Presentation")==3)	
						TextViewPresentation.setText("Complete breech");
					else if (e.getInt("Presentation")==4)
						TextViewPresentation.setText("Incomplete breech");
					else if (e.getInt("Presentation")==5)
						TextViewPresentation.setText("Transverse lie");
					else if (e.getInt("Presentation")==6)
						TextViewPresentation.setText("Shoulder");
					else if (e.getInt("Presentation")==7)
						TextViewPresentation.setText("Brow presentation");
					else if (e.getInt("Presentation")==8)
						TextViewPresentation.setText("Face presentation");
					
					// Lie codes 0–3, with 0 meaning N/A; other values set nothing.
					if (e.getInt("Lie")==0)
						TextViewLie.setText("N/A");
					else if (e.getInt("Lie")==1)
						TextViewLie.setText("Longitudinal");
					else if (e.getInt("Lie")==2)
						TextViewLie.setText("Oblique");
					else if (e.getInt("Lie")==3)
						TextViewLie.setText("Transverse");
					
					// BabyBloodType 1–4 are the positive types A, B, O, AB, and 5–8 the negative
					// types in the same order; for example 7 gives "O-".
					if (e.getInt("BabyBloodType")==0)
						TextViewBabyBloodType.setText("N/A");
					else if (e.getInt("BabyBloodType")==1)
						TextViewBabyBloodType.setText("A+");
					else if (e.getInt("BabyBloodType")==2)
						TextViewBabyBloodType.setText("B+");
					else if (e.getInt("BabyBloodType")==3)
						TextViewBabyBloodType.setText("O+");
					else if (e.getInt("BabyBloodType")==4)
						TextViewBabyBloodType.setText("AB+");
					else if (e.getInt("BabyBloodType")==5)
						TextViewBabyBloodType.setText("A-");
					else if (e.getInt("BabyBloodType")==6)
						TextViewBabyBloodType.setText("B-");
					else if (e.getInt("BabyBloodType")==7)
						TextViewBabyBloodType.setText("O-");
					else if (e.getInt("BabyBloodType")==8)
						TextViewBabyBloodType.setText("AB-");
											
					// org.json's getBoolean accepts a boolean or the strings "true"/"false";
					// anything else throws JSONException and reaches the logout branch.
					checkBox_SedationAnesthesia.setChecked(e.getBoolean("SedationAnesthesia"));
					
					// SedationAnesthesiaType codes 0–5, with 5 as "Other"; the label is set
					// whether or not the sedation checkbox is checked.
					if (e.getInt("SedationAnesthesiaType")==0)
						TextViewSedationAnesthesiaType.setText("N/A");
					else if (e.getInt("SedationAnesthesiaType")==1)
						TextViewSedationAnesthesiaType.setText("Epidural");
					else if (e.getInt("SedationAnesthesiaType")==2)
						TextViewSedationAnesthesiaType.setText("Spinal");
					else if (e.getInt("SedationAnesthesiaType")==3)
						TextViewSedationAnesthesiaType.setText("Combined spinal epidural");
					else if (e.getInt("SedationAnesthesiaType")==4)
						TextViewSedationAnesthesiaType.setText("General anaesthesia");
					else if (e.getInt("SedationAnesthesiaType")==5)
						TextViewSedationAnesthesiaType.setText("Other");
					
					checkBox_ResuscitationRequired.setChecked(e.getBoolean("ResuscitationRequired"));
					checkBox_BirthInjury.setChecked(e.getBoolean("BirthInjury"));
					checkBox_Malformation.setChecked(e.getBoolean("Malformation"));
					TextViewMalformationComments.setText(e.getString("MalformationComments"));
				}else{
					TabProfile.ShowScreenDataProfile(new NoData());
				}
			}catch(Exception e){
				// Any missing key or wrong type in the record ends here. The dialog is dismissed,
				// then logout runs, and the return skips the final dismiss.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception m) {
				}
				Teriac.logout(Activity);
				return;
			}
			// Reached after a filled record or the no-data screen.
			try {
				View_data.pDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}	

}
