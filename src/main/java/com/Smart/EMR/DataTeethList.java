/*
 * Lists the current patient's teeth for one jaw, upper or lower, and holds the data the detail
 * tabs read. onCreate sizes the two radio buttons from the font-size setting and checks the button
 * that matches the static TeethUpperLower. It then calls GetDataTeeth to fetch the rows and
 * AddDataList to add the notes and procedures tabs to ViewDataTeeth. Get_DataTeeth fills the
 * static parallel arrays Teeth, TeethType, TeethLeftRight, CountNotes and CountProcedure with one
 * slot per result. DataTeethNotes reads those arrays at index ItemOnClick. Because the jaw choice
 * and the arrays are static, other tabs read them directly and they persist across new instances
 * of this activity.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataTeethList extends Activity {
	private static ListView list;
	public static int ItemOnClick;
	
	public static String[] Teeth , TeethType , TeethLeftRight;
	public static Long[] CountNotes , CountProcedure;
	
	/**
	 * These start from TabProfile's values when the class loads and are reassigned in onCreate, so
	 * each new instance picks up the current tab host.
	 */
	private static Activity Activity = TabProfile.activity;
	private static Context Ctx = TabProfile.ctx;
	private RadioButton RadioButtonTeethUpper , RadioButtonTeethLower;
	private static String Token;
	
	public static String TeethUpperLower = "Upper";
	public static RadioGroup RadioSelectTeethUpperLower;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Activity = TabProfile.activity;
		Ctx = TabProfile.ctx;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_teeth_list);
		
		if(!Teriac.screen_rotation)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// -1 means no tooth is selected; DataTeethNotes sends its request only when this holds
		// another value.
		ItemOnClick = -1;
		Token = Teriac.Get_Token(Activity);
		
		RadioSelectTeethUpperLower = (RadioGroup)findViewById(R.id.RadioSelectTeethUpperLower);
		RadioButtonTeethUpper = (RadioButton)findViewById(R.id.RadioButtonTeethUpper);
		RadioButtonTeethLower = (RadioButton)findViewById(R.id.RadioButtonTeethLower);
		
		list = (ListView)findViewById(R.id.List_Teeth); 
		
		// Font-size settings 1, 2 and 3 map to the small, medium and large dimensions; any other
		// value keeps the size from the layout XML. getDimension returns pixels, hence
		// COMPLEX_UNIT_PX, and the int cast truncates, so 21.5 becomes 21.
		if(Teriac.Get_FontSize(Ctx)== 1)
		{
			RadioButtonTeethUpper.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Ctx.getResources().getDimension(R.dimen.SizeTextSmall));
			RadioButtonTeethLower.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Ctx.getResources().getDimension(R.dimen.SizeTextSmall));
		}
		else if(Teriac.Get_FontSize(Ctx) == 2)
		{
			RadioButtonTeethUpper.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Ctx.getResources().getDimension(R.dimen.SizeTextMedium));
			RadioButtonTeethLower.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Ctx.getResources().getDimension(R.dimen.SizeTextMedium));
		}
		else if(Teriac.Get_FontSize(Ctx) == 3)
		{
			RadioButtonTeethUpper.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Ctx.getResources().getDimension(R.dimen.SizeTextLarge));
			RadioButtonTeethLower.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Ctx.getResources().getDimension(R.dimen.SizeTextLarge));			
		}
		
		// Restores the lower jaw if it was the last choice; in every other case the upper button
		// is checked.
		if(TeethUpperLower == "Lower")
			RadioButtonTeethLower.setChecked(true);
		else
			RadioButtonTeethUpper.setChecked(true);
		
		// Each click stores the jaw and fetches again, even when the button was already checked.
		RadioButtonTeethUpper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				TeethUpperLower = "Upper";
				GetDataTeeth();
			}
		});
		
		RadioButtonTeethLower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				TeethUpperLower = "Lower";
				GetDataTeeth();
			}
		});
		
		GetDataTeeth();
		AddDataList();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public void GetDataTeeth()
	{
		// The old adapter is cleared first, so rows from the previous jaw are not shown while the
		// new request runs.
		list.setAdapter(null);
		RadioSelectTeethUpperLower.setVisibility(RadioGroup.VISIBLE);

		
		if(Teriac.haveNetworkConnection(Activity))
			new Get_DataTeeth().execute(Teriac.IP_address + "/ViewDataTeeth/" + Token+","+View_data.id_name+","+Teriac.Get_Patient_Age(Activity)+","+TeethUpperLower);
		else
			Teriac.AlertDialog(Activity, "No Internet connection");
	}
	public void AddDataList()
	{
		// Notes are added before procedures. The call in onCreate comes right after the fetch
		// starts, so both tabs exist before the static arrays are filled.
		ViewDataTeeth.CreateTabActivity(DataTeethNotes.class);
		ViewDataTeeth.CreateTabActivity(DataTeethProceduresAndSurgicalHistory.class);
	}
	
	 /**
	  * Being static, the task cannot reach an activity instance, so it works through the static
	  * list, Ctx and Activity fields.
	  */
	 static class Get_DataTeeth extends AsyncTask<String, String, String>
		{
			private JSONObject employee;
			private JSONArray results;
			
			@Override
			protected void onPreExecute() 
			{
				if(!View_data.pDialog.isShowing())
					View_data.pDialog.show();
			}
			
			@Override
			protected String  doInBackground(String... f_url) 
			{	
				try 
				{
					DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
					HttpGet httpget = new HttpGet(f_url[0]);
					HttpResponse response = httpsclient.execute(httpget);
					HttpEntity entity = response.getEntity();

					if (entity.getContentLength() != 0) 
					{
						Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
	
	
						// Reads the body in 4096-character chunks, which keeps any line breaks,
						// then parses the whole text.
						char[] buffer = new char[4096]; 
						StringBuilder body = new StringBuilder();
						int count;
						while ((count = employeeReader.read(buffer)) != -1)
							body.append(buffer, 0, count);
						employeeReader.close(); 
						employee = new JSONObject(body.toString());	
					}
				} 
				catch (Exception e) {
				}
				
				return null;
			}
			
			@Override
            protected void onPostExecute(String file_url) 
			{
				try
				{
					results = employee.getJSONArray("ViewDataTeethResult");
					ArrayList<String> data_list = new ArrayList<String>();
					
					// All five arrays are reallocated to the result length on every response, so
					// index i refers to the same tooth in each array and in data_list. An empty
					// result gives zero-length arrays and an empty list, not the no-data layout.
					Teeth = new String[results.length()];
					TeethType = new String[results.length()];
					TeethLeftRight = new String[results.length()];
					CountNotes = new Long[results.length()];
					CountProcedure = new Long[results.length()];
					
					if(results.length() > 0)
					{
						for(int i=0; i < results.length(); i++)
						{
				    		JSONObject json = results.getJSONObject(i);
				    		
				    		Teeth[i] = json.getString("Teeth");
				    		TeethType[i] = json.getString("TeethType");
				    		TeethLeftRight[i] = json.getString("TeethLeftRight");
				    		CountNotes[i] = json.getLong("CountNotes");
				    		CountProcedure[i] = json.getLong("CountProcedure");
				    		
				    		// For example, Teeth "Molar 1", side "Left", type "Adult", counts 2
				    		// and 0 and colour "C" give "Molar 1, Left,
				    		// (Adult)CountNotes:2CountProcedure:0Color:C".
				    		String Str =  json.getString("Teeth") +", "+ json.getString("TeethLeftRight") +", ("+ json.getString("TeethType") + ")";
				    		Str +=  "CountNotes:" + json.getLong("CountNotes") + "CountProcedure:" + json.getLong("CountProcedure") + "Color:" + json.getString("Color");
				    		data_list.add(Str);
						}
					}

					ListAdapterTeeth listAdapter = new ListAdapterTeeth(Ctx, data_list);
					list.setAdapter(listAdapter);
				}
				catch(Exception e)
				{
					// A missing or unparsable response leaves employee null or without the key,
					// which lands here and logs the user out.
					try{View_data.pDialog.dismiss();}catch(Exception E){}
	    			Teriac.logout(Activity);
	    			return;				
				}
				try{View_data.pDialog.dismiss();}catch(Exception E){}		
			}
		}

}
