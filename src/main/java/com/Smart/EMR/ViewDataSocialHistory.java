/*
 * Fetches one social-history record for the patient chosen in View_data and writes each of its
 * fields into a matching TextView of the inflated layout. onCreateView binds the views and starts
 * a single Get_Data. onPostExecute fills the views from the first entry of the result array, or
 * hides the layout and shows the NoData screen when the array is empty. View_data's shared
 * progress dialog is shown before the request and dismissed afterwards, except when parsing fails
 * and the user is logged out.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataSocialHistory extends Fragment {

	/**
	 * Copied from TabProfile's static fields at construction, so those must be set first.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;
	private TextView Organization,Occupation,MaritalStatus,ChildrenCount,Race,HomeEnvironment,Appearance,Demeanor,BodyBuild,Hygiene,Weight,Height,WHUnit,BMI,BMIResult,DailyRoutine,DietaryPatterns,SleepPatterns,ExercisePatterns;	
	View view;	
		
	@Override
	public View onCreateView(final LayoutInflater Inflater, final ViewGroup Container, final Bundle savedInstanceState)  {
		view = Inflater.inflate(R.layout.activity_view_data_social_history, Container, false);
		
		// The views are bound before the request starts because onPostExecute writes into them
		// directly.
		Organization=(TextView) view.findViewById(R.id.Organization);
		Occupation=(TextView) view.findViewById(R.id.Occupation);
		MaritalStatus=(TextView) view.findViewById(R.id.MaritalStatus);
		ChildrenCount=(TextView) view.findViewById(R.id.ChildrenCount);
		Race=(TextView) view.findViewById(R.id.Race);
		HomeEnvironment=(TextView) view.findViewById(R.id.HomeEnvironment);
		Appearance=(TextView) view.findViewById(R.id.Appearance);
		Demeanor=(TextView) view.findViewById(R.id.Demeanor);
		BodyBuild=(TextView) view.findViewById(R.id.BodyBuild);
		Hygiene=(TextView) view.findViewById(R.id.Hygiene);
		Weight=(TextView) view.findViewById(R.id.Weight);
		Height=(TextView) view.findViewById(R.id.Height);
		WHUnit=(TextView) view.findViewById(R.id.WHUnit);
		BMI=(TextView) view.findViewById(R.id.BMI);
		BMIResult=(TextView) view.findViewById(R.id.BMIResult);
		DailyRoutine=(TextView) view.findViewById(R.id.DailyRoutine);
		DietaryPatterns=(TextView) view.findViewById(R.id.DietaryPatterns);
		SleepPatterns=(TextView) view.findViewById(R.id.SleepPatterns);
		ExercisePatterns=(TextView) view.findViewById(R.id.ExercisePatterns);

		if(Teriac.haveNetworkConnection(Activity))
		{
			// Unlike the requests screen, the URL carries only the token and id_name, with no page
			// number.
			new Get_Data().execute(Teriac.IP_address+"/ViewDataSocialHistory/"+Teriac.Get_Token(Activity)+","+View_data.id_name);

		}						
		else
		{
			Teriac.AlertDialog(Activity,"No Internet connection");		    	
		}				
		return view;  
	} 
	
	class Get_Data extends AsyncTask<String, String, String>
	{		
		private JSONObject emp=null;	
		private JSONArray ee=null;			
		@Override
		protected void onPreExecute() {
				// The check avoids a second show call on a dialog that is already open.
				if (!View_data.pDialog.isShowing())
					View_data.pDialog.show();
		}		
		@Override
		protected String doInBackground(String... f_url) {
			try
			{	
		   		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		   		HttpGet httpget = new HttpGet(f_url[0]);
		   		HttpResponse response = httpclient.execute(httpget);
		   		HttpEntity httpEntity = response.getEntity();		   		
		   		// getContentLength is -1 when the length is unknown, so only a body declared empty
		   		// skips parsing.
		   		if( httpEntity.getContentLength() != 0)
		   		{		   			
			   		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
        	   		StringBuilder sb=new StringBuilder();
        	   		BufferedReader br = new BufferedReader(is);
        	   		// readLine drops line terminators, so the lines are joined without them; JSON
        	   		// parsing does not need them.
        	   		String read = br.readLine();
        	   		while(read != null) 
        	   		{
        	   		    sb.append(read);
        	   		    read =br.readLine();        	   
        	   		}      	   					    		
	   		        emp = new JSONObject(sb.toString());		
		   		} 		   			   		
			}
			catch (Exception e) {
			}
			// Every failure, whether network or parsing, is swallowed above, so the result is
			// always null and onPostExecute judges success only by emp.
			return null;
		}		
		@Override
		protected void onPostExecute(String file_url) {
			// emp stays null after any failure in doInBackground or an empty body, so this single
			// check reports all of them as a connection failure.
			if(emp==null)
			{
				try
				{
					View_data.pDialog.dismiss();
				}
				catch(Exception exception)
				{
				}
				Teriac.AlertDialog(Activity,"Unable to connect to server");
				return;
			}
			try
			{
				ee=emp.getJSONArray("ViewDataSocialHistoryResult");	
				if(ee.length()>0)
				{			
							// Only the first entry is shown and any others are ignored; a missing
							// key makes getString throw, which leads to logout.
							JSONObject object = ee.getJSONObject(0);
							Organization.setText(object.getString("Organization"));
				  			Occupation.setText(object.getString("Occupation"));
				  			MaritalStatus.setText(object.getString("MaritalStatus"));
				  			ChildrenCount.setText(object.getString("ChildrenCount"));
				  			Race.setText(object.getString("Race"));
				  			HomeEnvironment.setText(object.getString("HomeEnvironment"));
				  			Appearance.setText(object.getString("Appearance"));
				  			Demeanor.setText(object.getString("Demeanor"));
				  			BodyBuild.setText(object.getString("BodyBuild"));
				  			Hygiene.setText(object.getString("Hygiene"));
				  			Weight.setText(object.getString("Weight"));
				  			Height.setText(object.getString("Height"));
				  			WHUnit.setText(object.getString("WHUnit"));
				  			BMI.setText(object.getString("BMI"));
				  			BMIResult.setText(object.getString("BMIResult"));
				  			DailyRoutine.setText(object.getString("DailyRoutine"));
				  			DietaryPatterns.setText(object.getString("DietaryPatterns"));
				  			SleepPatterns.setText(object.getString("SleepPatterns"));
				  			ExercisePatterns.setText(object.getString("ExercisePatterns"));
					  	
				}
				else
				{
					// Hides the empty form before the profile area switches to NoData.
					LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.LinearLayout_activity_view_data_social_history);
					linearLayout.setVisibility(View.INVISIBLE);
					TabProfile.ShowScreenDataProfile(new NoData());
				}
			}
			catch (Exception e) {	
	    		// A missing key or malformed result logs the user out, and the return skips the
	    		// dialog dismiss below.
	    		Teriac.logout(Activity);
	    		return;
			}
			try
			{
		    	// Reached after both the filled case and the empty case.
		    	View_data.pDialog.dismiss();
		   	}
			catch(Exception exception)
			{
			}
		}
	}
}
