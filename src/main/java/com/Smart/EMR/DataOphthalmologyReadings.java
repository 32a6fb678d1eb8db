/*
 * Shows one ophthalmology reading as a form of EditText fields, split into a doctor group and an
 * optometrist group. The views are held in static fields so that code outside an instance, such as
 * the nested Get_Data task, can reach them; onCreate must therefore run before EmptyFields or
 * Get_Data touches them. Get_Data fetches JSON over HTTPS on a worker thread. Back on the UI
 * thread it fills every field, stores the reading id in ViewDataOphthalmology and reapplies the
 * enable rules, which read role and visit flags kept in ViewDataOphthalmology and
 * ViewDataPatientVisits. A left swipe on the layout moves the parent's tab host to the second tab.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataOphthalmologyReadings extends Activity {
	/**
	 * Static and public, so each holds the views from the most recent onCreate; they stay null
	 * until it runs.
	 */
	public static EditText REVisualAcuityNumerator, REVisualAcuityDenominator, LEVisualAcuityNumerator, LEVisualAcuityDenominator;
	public static EditText REEOM, LEEOM, REIOP, LEIOP;
	public static EditText REyelid, LEyelid, REConjunctiva, LEConjunctiva;
	public static EditText RECornea, LECornea, REAC, LEAC;
	public static EditText REIP, LEIP, RELens, LELens;
	public static EditText REVitreous, LEVitreous, REFundus, LEFundus;
	public static EditText RUCVA, LUCVA, ROldGlasses, LOldGlasses;
	public static EditText RBCVA, LBCVA, RPH, LPH;
	public static EditText RAddition, LAddition, RAutoCyclo, LAutoCyclo;
	public static EditText RCyclo, LCyclo, RAS, LAS;
	public static EditText RPS, LPS, RPachymetry, LPachymetry;
	public static EditText OptNotes;
	/**
	 * Root layout of the form; it carries the swipe listener, and Get_Data makes it visible once a
	 * reading has been loaded.
	 */
	public static android.widget.LinearLayout LinearLayout;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_ophthalmology_readings);
		LinearLayout = (android.widget.LinearLayout) findViewById(R.id.LinearLayout_activity_data_ophthalmology_readings);
		REVisualAcuityNumerator = (EditText) findViewById(R.id.TextView_REVisualAcuityNumerator);
		REVisualAcuityDenominator = (EditText) findViewById(R.id.TextView_REVisualAcuityDenominator);
		LEVisualAcuityNumerator = (EditText) findViewById(R.id.TextView_LEVisualAcuityNumerator);
		LEVisualAcuityDenominator = (EditText) findViewById(R.id.TextView_LEVisualAcuityDenominator);
		REEOM = (EditText) findViewById(R.id.TextView_REEOM);
		LEEOM = (EditText) findViewById(R.id.TextView_LEEOM);
		REIOP = (EditText) findViewById(R.id.TextView_REIOP);
		LEIOP = (EditText) findViewById(R.id.TextView_LEIOP);
		REyelid = (EditText) findViewById(R.id.TextView_REyelid);
		LEyelid = (EditText) findViewById(R.id.TextView_LEyelid);
		REConjunctiva = (EditText) findViewById(R.id.TextView_REConjunctiva);
		LEConjunctiva = (EditText) findViewById(R.id.TextView_LEConjunctiva);
		RECornea = (EditText) findViewById(R.id.TextView_RECornea);
		LECornea = (EditText) findViewById(R.id.TextView_LECornea);
		REAC = (EditText) findViewById(R.id.TextView_REAC);
		LEAC = (EditText) findViewById(R.id.TextView_LEAC);
		REIP = (EditText) findViewById(R.id.TextView_REIP);
		LEIP = (EditText) findViewById(R.id.TextView_LEIP);
		RELens = (EditText) findViewById(R.id.TextView_RELens);
		LELens = (EditText) findViewById(R.id.TextView_LELens);
		REVitreous = (EditText) findViewById(R.id.TextView_REVitreous);
		LEVitreous = (EditText) findViewById(R.id.TextView_LEVitreous);
		REFundus = (EditText) findViewById(R.id.TextView_REFundus);
		LEFundus = (EditText) findViewById(R.id.TextView_LEFundus);
		RUCVA = (EditText) findViewById(R.id.TextView_RUCVA);
		LUCVA = (EditText) findViewById(R.id.TextView_LUCVA);
		ROldGlasses = (EditText) findViewById(R.id.TextView_ROldGlasses);
		LOldGlasses = (EditText) findViewById(R.id.TextView_LOldGlasses);
		RBCVA = (EditText) findViewById(R.id.TextView_RBCVA);
		LBCVA = (EditText) findViewById(R.id.TextView_LBCVA);
		RPH = (EditText) findViewById(R.id.TextView_RPH);
		LPH = (EditText) findViewById(R.id.TextView_LPH);
		RAddition = (EditText) findViewById(R.id.TextView_RAddition);
		LAddition = (EditText) findViewById(R.id.TextView_LAddition);
		RAutoCyclo = (EditText) findViewById(R.id.TextView_RAutoCyclo);
		LAutoCyclo = (EditText) findViewById(R.id.TextView_LAutoCyclo);
		RCyclo = (EditText) findViewById(R.id.TextView_RCyclo);
		LCyclo = (EditText) findViewById(R.id.TextView_LCyclo);
		RAS = (EditText) findViewById(R.id.TextView_RAS);
		LAS = (EditText) findViewById(R.id.TextView_LAS);
		RPS = (EditText) findViewById(R.id.TextView_RPS);
		LPS = (EditText) findViewById(R.id.TextView_LPS);
		RPachymetry = (EditText) findViewById(R.id.TextView_RPachymetry);
		LPachymetry = (EditText) findViewById(R.id.TextView_LPachymetry);
		OptNotes = (EditText) findViewById(R.id.TextView_OptNotes);
		// Runs only after every field is bound, since it calls setEnabled on each of them.
		SetEnabled();

		// An empty click listener still makes the layout clickable, which is its only effect here.
		LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		// Swipe left selects the second tab and scrolls the tab strip to its measured width,
		// toward its right end.
		LinearLayout.setOnTouchListener(new OnSwipeTouchListener() {
			@SuppressLint("NewApi")
			public boolean onSwipeLeft() {
				ViewDataOphthalmology.tabHost.setCurrentTab(1);
				ViewDataOphthalmology.scoll.setScrollX(ViewDataOphthalmology.scoll.getMeasuredWidth());
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and does nothing, so this screen can't be left that way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears every field; call it only after onCreate has bound the static views, or the first
	 * setText meets a null reference.
	 */
	public static void EmptyFields() {
		REVisualAcuityNumerator.setText("");
		REVisualAcuityDenominator.setText("");
		LEVisualAcuityNumerator.setText("");
		LEVisualAcuityDenominator.setText("");
		REEOM.setText("");
		LEEOM.setText("");
		REIOP.setText("");
		LEIOP.setText("");
		REyelid.setText("");
		LEyelid.setText("");
		REConjunctiva.setText("");
		LEConjunctiva.setText("");
		RECornea.setText("");
		LECornea.setText("");
		REAC.setText("");
		LEAC.setText("");
		REIP.setText("");
		LEIP.setText("");
		RELens.setText("");
		LELens.setText("");
		REVitreous.setText("");
		LEVitreous.setText("");
		REFundus.setText("");
		LEFundus.setText("");
		RUCVA.setText("");
		LUCVA.setText("");
		ROldGlasses.setText("");
		LOldGlasses.setText("");
		RBCVA.setText("");
		LBCVA.setText("");
		RPH.setText("");
		LPH.setText("");
		RAddition.setText("");
		LAddition.setText("");
		RAutoCyclo.setText("");
		LAutoCyclo.setText("");
		RCyclo.setText("");
		LCyclo.setText("");
		RAS.setText("");
		LAS.setText("");
		RPS.setText("");
		LPS.setText("");
		RPachymetry.setText("");
		LPachymetry.setText("");
		OptNotes.setText("");
	}

	////////////   Enable/Disable (same rule as ViewDataOphthalmology.SetOptomitristDoctorPermissions)   ////////////
	private static void SetEnabled() {
		// For example, IsVisit true, IsEditable true, IsDoc true and IsOpt false enable the 24
		// fields from REVisualAcuityNumerator to LEFundus and disable the 21 from RUCVA to
		// OptNotes; if the visit flags are false, every field is read-only whatever the role.
		boolean IsEditable = ViewDataOphthalmology.IsVisit && ViewDataPatientVisits.IsEditable;
		boolean Doc = ViewDataOphthalmology.IsDoc && IsEditable;
		boolean Opt = ViewDataOphthalmology.IsOpt && IsEditable;
		REVisualAcuityNumerator.setEnabled(Doc);
		REVisualAcuityDenominator.setEnabled(Doc);
		LEVisualAcuityNumerator.setEnabled(Doc);
		LEVisualAcuityDenominator.setEnabled(Doc);
		REEOM.setEnabled(Doc);
		LEEOM.setEnabled(Doc);
		REIOP.setEnabled(Doc);
		LEIOP.setEnabled(Doc);
		REyelid.setEnabled(Doc);
		LEyelid.setEnabled(Doc);
		REConjunctiva.setEnabled(Doc);
		LEConjunctiva.setEnabled(Doc);
		RECornea.setEnabled(Doc);
		LECornea.setEnabled(Doc);
		REAC.setEnabled(Doc);
		LEAC.setEnabled(Doc);
		REIP.setEnabled(Doc);
		LEIP.setEnabled(Doc);
		RELens.setEnabled(Doc);
		LELens.setEnabled(Doc);
		REVitreous.setEnabled(Doc);
		LEVitreous.setEnabled(Doc);
		REFundus.setEnabled(Doc);
		LEFundus.setEnabled(Doc);
		RUCVA.setEnabled(Opt);
		LUCVA.setEnabled(Opt);
		ROldGlasses.setEnabled(Opt);
		LOldGlasses.setEnabled(Opt);
		RBCVA.setEnabled(Opt);
		LBCVA.setEnabled(Opt);
		RPH.setEnabled(Opt);
		LPH.setEnabled(Opt);
		RAddition.setEnabled(Opt);
		LAddition.setEnabled(Opt);
		RAutoCyclo.setEnabled(Opt);
		LAutoCyclo.setEnabled(Opt);
		RCyclo.setEnabled(Opt);
		LCyclo.setEnabled(Opt);
		RAS.setEnabled(Opt);
		LAS.setEnabled(Opt);
		RPS.setEnabled(Opt);
		LPS.setEnabled(Opt);
		RPachymetry.setEnabled(Opt);
		LPachymetry.setEnabled(Opt);
		OptNotes.setEnabled(Opt);
	}

	/**
	 * JSONObject.isNull is true both for a missing key and for JSON null, so either yields ""
	 * rather than the text "null"; any other value comes back through getString.
	 */
	private static String Value(JSONObject e, String key) throws Exception {
		return e.isNull(key) ? "" : e.getString(key);
	}

	////////////   Get   ////////////
	public static class Get_Data extends AsyncTask<String, String, String> {
		/**
		 * ee holds the result array and emp the parsed response. emp stays null when the request
		 * or parsing fails, and that is how doInBackground hands its outcome to onPostExecute.
		 */
		private JSONArray ee;
		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			// The progress dialog is shared through View_data, so it is shown only when it is not
			// already up.
			if(!View_data.pDialog.isShowing())
				View_data.pDialog.show();}
		@Override
		protected String doInBackground(String... f_url) {
			try {
				// f_url[0] must be the full request URL; only the first argument is used.
				DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// getContentLength returns -1 when the length is unknown, so only a body declared
				// empty is skipped, and emp then stays null.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb= new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					// readLine drops line breaks, so a multi-line body is joined into one string
					// before parsing.
					while(read != null) {sb.append(read);read =br.readLine();}
					emp = new JSONObject(sb.toString());
				}
			}catch (Exception e){
			}
			// Always null; the parsed data travels in emp, not in the task result.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try{
				// If emp is null or lacks this array, the exception falls to the catch, which
				// dismisses the dialog and calls Teriac.logout.
				ee = emp.getJSONArray("ViewDataOphthalmologyReadingsResult");
				// An empty array leaves the fields and the layout's visibility unchanged and just
				// dismisses the dialog.
				if(ee.length() > 0){
					// Only the first row is read.
					JSONObject e = ee.getJSONObject(0);
					// Unlike the fields below, the id is read with getString directly, so a
					// missing id throws and leads to logout.
					ViewDataOphthalmology.OphthalmologyReadingID = e.getString("OphthalmologyReadingID");
					ViewDataOphthalmology.editText_ReadingType.setText(Value(e, "ReadingType"));
					// The reading type is editable by either role, but only on an editable visit;
					// the non-short-circuit | gives the same result as || here.
					ViewDataOphthalmology.editText_ReadingType.setEnabled((ViewDataOphthalmology.IsDoc | ViewDataOphthalmology.IsOpt) && ViewDataOphthalmology.IsVisit && ViewDataPatientVisits.IsEditable);
					REVisualAcuityNumerator.setText(Value(e, "REVisualAcuityNumerator"));
					REVisualAcuityDenominator.setText(Value(e, "REVisualAcuityDenominator"));
					LEVisualAcuityNumerator.setText(Value(e, "LEVisualAcuityNumerator"));
					LEVisualAcuityDenominator.setText(Value(e, "LEVisualAcuityDenominator"));
					REEOM.setText(Value(e, "REEOM"));
					LEEOM.setText(Value(e, "LEEOM"));
					REIOP.setText(Value(e, "REIOP"));
					LEIOP.setText(Value(e, "LEIOP"));
					REyelid.setText(Value(e, "REyelid"));
					LEyelid.setText(Value(e, "LEyelid"));
					REConjunctiva.setText(Value(e, "REConjunctiva"));
					LEConjunctiva.setText(Value(e, "LEConjunctiva"));
					RECornea.setText(Value(e, "RECornea"));
					LECornea.setText(Value(e, "LECornea"));
					REAC.setText(Value(e, "REAC"));
					LEAC.setText(Value(e, "LEAC"));
					REIP.setText(Value(e, "REIP"));
					LEIP.setText(Value(e, "LEIP"));
					RELens.setText(Value(e, "RELens"));
					LELens.setText(Value(e, "LELens"));
					REVitreous.setText(Value(e, "REVitreous"));
					LEVitreous.setText(Value(e, "LEVitreous"));
					REFundus.setText(Value(e, "REFundus"));
					LEFundus.setText(Value(e, "LEFundus"));
					RUCVA.setText(Value(e, "RUCVA"));
					LUCVA.setText(Value(e, "LUCVA"));
					ROldGlasses.setText(Value(e, "ROldGlasses"));
					LOldGlasses.setText(Value(e, "LOldGlasses"));
					RBCVA.setText(Value(e, "RBCVA"));
					LBCVA.setText(Value(e, "LBCVA"));
					RPH.setText(Value(e, "RPH"));
					LPH.setText(Value(e, "LPH"));
					RAddition.setText(Value(e, "RAddition"));
					LAddition.setText(Value(e, "LAddition"));
					RAutoCyclo.setText(Value(e, "RAutoCyclo"));
					LAutoCyclo.setText(Value(e, "LAutoCyclo"));
					RCyclo.setText(Value(e, "RCyclo"));
					LCyclo.setText(Value(e, "LCyclo"));
					RAS.setText(Value(e, "RAS"));
					LAS.setText(Value(e, "LAS"));
					RPS.setText(Value(e, "RPS"));
					LPS.setText(Value(e, "LPS"));
					RPachymetry.setText(Value(e, "RPachymetry"));
					LPachymetry.setText(Value(e, "LPachymetry"));
					OptNotes.setText(Value(e, "OptNotes"));
					// Reapplies the enable rules after the texts are filled, using the flags as
					// they stand when the response arrives.
					SetEnabled();
					LinearLayout.setVisibility(View.VISIBLE);}
			}catch (Exception e){
				// Errors from dismiss are ignored so that logout still runs.
				try{ View_data.pDialog.dismiss();}
				catch (Exception ignoredException){}
				Teriac.logout(ViewDataOphthalmology.Activity);
				return;}
			// The success path, including an empty result array, dismisses the dialog the same
			// way.
			try{ View_data.pDialog.dismiss();}
			catch (Exception ignoredException){}
		}
	}
}
