/*
 * Shows the refractometer and keratometer values of an ophthalmology reading as paired right and
 * left EditText fields held in static fields. onCreate binds them and applies the enable rule. The
 * nested Get_Data task downloads JSON on a worker thread, fills the fields from the first result
 * row, stores the reading id in ViewDataOphthalmology and then reveals the layout. A right swipe
 * returns the parent's tab host to the first tab. Every field is gated by the optometrist flag
 * alone; there is no doctor group.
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

public class DataOphthalmologyRefractometerKeratometer extends Activity {
	/**
	 * Static and public so that Get_Data and EmptyFields can reach them; they are null until
	 * onCreate runs.
	 */
	public static EditText RRMSphere, LRMSphere, RRMCylinder, LRMCylinder;
	public static EditText RRMAxis, LRMAxis, RRefraction, LRefraction;
	public static EditText RRMK1, LRMK1, RRMK2, LRMK2;
	public static EditText RKMCC, LKMCC, RKMCR, LKMCR;
	public static EditText RKMCA, LKMCA, RKMAA, LKMAA;
	public static android.widget.LinearLayout LinearLayout;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which Android enforces by throwing otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_ophthalmology_refractometer_keratometer);
		LinearLayout = (android.widget.LinearLayout) findViewById(R.id.LinearLayout_activity_data_ophthalmology_refractometer_keratometer);
		RRMSphere = (EditText) findViewById(R.id.TextView_RRMSphere);
		LRMSphere = (EditText) findViewById(R.id.TextView_LRMSphere);
		RRMCylinder = (EditText) findViewById(R.id.TextView_RRMCylinder);
		LRMCylinder = (EditText) findViewById(R.id.TextView_LRMCylinder);
		RRMAxis = (EditText) findViewById(R.id.TextView_RRMAxis);
		LRMAxis = (EditText) findViewById(R.id.TextView_LRMAxis);
		RRefraction = (EditText) findViewById(R.id.TextView_RRefraction);
		LRefraction = (EditText) findViewById(R.id.TextView_LRefraction);
		RRMK1 = (EditText) findViewById(R.id.TextView_RRMK1);
		LRMK1 = (EditText) findViewById(R.id.TextView_LRMK1);
		RRMK2 = (EditText) findViewById(R.id.TextView_RRMK2);
		LRMK2 = (EditText) findViewById(R.id.TextView_LRMK2);
		RKMCC = (EditText) findViewById(R.id.TextView_RKMCC);
		LKMCC = (EditText) findViewById(R.id.TextView_LKMCC);
		RKMCR = (EditText) findViewById(R.id.TextView_RKMCR);
		LKMCR = (EditText) findViewById(R.id.TextView_LKMCR);
		RKMCA = (EditText) findViewById(R.id.TextView_RKMCA);
		LKMCA = (EditText) findViewById(R.id.TextView_LKMCA);
		RKMAA = (EditText) findViewById(R.id.TextView_RKMAA);
		LKMAA = (EditText) findViewById(R.id.TextView_LKMAA);
		// Called after binding, since it touches every field.
		SetEnabled();

		// The empty listener only marks the layout clickable.
		LinearLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		// Swipe right selects the first tab and scrolls the tab strip back to its start.
		LinearLayout.setOnTouchListener(new OnSwipeTouchListener() {
			@SuppressLint("NewApi")
			public boolean onSwipeRight() {
				ViewDataOphthalmology.tabHost.setCurrentTab(0);
				ViewDataOphthalmology.scoll.setScrollX(0);
				return true;
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed, so the key does nothing on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Needs onCreate to have run first; otherwise the static views are null.
	 */
	public static void EmptyFields() {
		RRMSphere.setText("");
		LRMSphere.setText("");
		RRMCylinder.setText("");
		LRMCylinder.setText("");
		RRMAxis.setText("");
		LRMAxis.setText("");
		RRefraction.setText("");
		LRefraction.setText("");
		RRMK1.setText("");
		LRMK1.setText("");
		RRMK2.setText("");
		LRMK2.setText("");
		RKMCC.setText("");
		LKMCC.setText("");
		RKMCR.setText("");
		LKMCR.setText("");
		RKMCA.setText("");
		LKMCA.setText("");
		RKMAA.setText("");
		LKMAA.setText("");
	}

	////////////   Enable/Disable (same rule as ViewDataOphthalmology.SetOptomitristDoctorPermissions)   ////////////
	private static void SetEnabled() {
		// All 20 fields share one flag. With IsOpt, IsVisit and IsEditable all true they are
		// enabled; if any of the three is false, every field is read-only, since IsDoc is never
		// consulted.
		boolean IsEditable = ViewDataOphthalmology.IsVisit && ViewDataPatientVisits.IsEditable;
		boolean Opt = ViewDataOphthalmology.IsOpt && IsEditable;
		RRMSphere.setEnabled(Opt);
		LRMSphere.setEnabled(Opt);
		RRMCylinder.setEnabled(Opt);
		LRMCylinder.setEnabled(Opt);
		RRMAxis.setEnabled(Opt);
		LRMAxis.setEnabled(Opt);
		RRefraction.setEnabled(Opt);
		LRefraction.setEnabled(Opt);
		RRMK1.setEnabled(Opt);
		LRMK1.setEnabled(Opt);
		RRMK2.setEnabled(Opt);
		LRMK2.setEnabled(Opt);
		RKMCC.setEnabled(Opt);
		LKMCC.setEnabled(Opt);
		RKMCR.setEnabled(Opt);
		LKMCR.setEnabled(Opt);
		RKMCA.setEnabled(Opt);
		LKMCA.setEnabled(Opt);
		RKMAA.setEnabled(Opt);
		LKMAA.setEnabled(Opt);
	}

	/**
	 * A missing key or JSON null becomes "", so the field shows empty instead of "null".
	 */
	private static String Value(JSONObject e, String key) throws Exception {
		return e.isNull(key) ? "" : e.getString(key);
	}

	////////////   Get   ////////////
	public static class Get_Data extends AsyncTask<String, String, String> {
		/**
		 * emp is left null when the download or parse fails, and onPostExecute relies on that.
		 */
		private JSONArray ee;
		private JSONObject emp;
		@Override
		protected void onPreExecute() {
			// Uses the shared progress dialog from View_data and avoids showing it twice.
			if(!View_data.pDialog.isShowing())
				View_data.pDialog.show();}
		@Override
		protected String doInBackground(String... f_url) {
			try {
				DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();
				// A length of -1 means unknown and the body is still read; only a declared empty
				// body leaves emp null.
				if (entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb= new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					// Lines are joined without separators before JSON parsing.
					while(read != null) {sb.append(read);read =br.readLine();}
					emp = new JSONObject(sb.toString());
				}
			}catch (Exception e){
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try{
				// A null emp or a missing array throws into the catch, which dismisses the dialog
				// and logs out through Teriac.
				ee = emp.getJSONArray("ViewDataOphthalmologyRefractometerKeratometerResult");
				// With no rows, the layout stays as it was and only the dialog is dismissed.
				if(ee.length() > 0){
					JSONObject e = ee.getJSONObject(0);
					// A missing id makes getString throw, which ends in logout.
					ViewDataOphthalmology.OphthalmologyReadingID = e.getString("OphthalmologyReadingID");
					RRMSphere.setText(Value(e, "RRMSphere"));
					LRMSphere.setText(Value(e, "LRMSphere"));
					RRMCylinder.setText(Value(e, "RRMCylinder"));
					LRMCylinder.setText(Value(e, "LRMCylinder"));
					RRMAxis.setText(Value(e, "RRMAxis"));
					LRMAxis.setText(Value(e, "LRMAxis"));
					RRefraction.setText(Value(e, "RRefraction"));
					LRefraction.setText(Value(e, "LRefraction"));
					RRMK1.setText(Value(e, "RRMK1"));
					LRMK1.setText(Value(e, "LRMK1"));
					RRMK2.setText(Value(e, "RRMK2"));
					LRMK2.setText(Value(e, "LRMK2"));
					RKMCC.setText(Value(e, "RKMCC"));
					LKMCC.setText(Value(e, "LKMCC"));
					RKMCR.setText(Value(e, "RKMCR"));
					LKMCR.setText(Value(e, "LKMCR"));
					RKMCA.setText(Value(e, "RKMCA"));
					LKMCA.setText(Value(e, "LKMCA"));
					RKMAA.setText(Value(e, "RKMAA"));
					LKMAA.setText(Value(e, "LKMAA"));
					// Reapplied after loading so that the enable state follows the current flags.
					SetEnabled();
					LinearLayout.setVisibility(View.VISIBLE);}
			}catch (Exception e){
				try{ View_data.pDialog.dismiss();}
				catch (Exception ignoredException){}
				// Runs after the dialog is dismissed; the early return skips the second dismiss
				// below.
				Teriac.logout(ViewDataOphthalmology.Activity);
				return;}
			try{ View_data.pDialog.dismiss();}
			catch (Exception ignoredException){}
		}
	}
}
