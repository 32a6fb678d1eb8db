/*
 * The home screen of the app: it builds the layout, wires the buttons and, when a network
 * connection is available, runs two background requests in a chain. GetVersionCodeAppMobile
 * fetches a version number and shows the update banner if it is higher than the installed
 * versionCode. On success it starts GetAllUsers, which fills the three parallel static user lists.
 * Both tasks share the pDialog progress dialog: the first task creates and shows it, the second
 * reuses it and dismisses it. Screen rotation is held while they run. Returning from screens
 * started with request codes 99 or 100 rebuilds the UI through RefreshActivity.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Home extends Activity {
	
	/**
	 * Alias for the activity, used inside the anonymous listeners and inner task classes, where
	 * this would refer to the inner object.
	 */
	final Activity activity = this;
	//Dialog
	private ProgressDialog pDialog;
	
	/**
	 * Update banner; every Create call hides it, and only the version check or RefreshActivity
	 * makes it visible.
	 */
	private TextView TextViewNewVersion;
	private Button btn_patients;
	private Button btn_scheduling;
	private TextView TextView_Settings;
	private ImageButton btn_logout;
	private ImageButton btn_help;
	private ImageButton btn_fontsize;
	
	/**
	 * Parallel lists: the same index in all three describes one user. They stay null until the
	 * first successful GetAllUsers response.
	 */
	public static ArrayList<String> ListAllUsers_Name;
	public static ArrayList<Integer> ListAllUsers_UserType;
	public static ArrayList<String> ListAllUsers_UserId;

	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before any content is set, so it runs ahead of
		// Create, which calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Create must run before SetOnClick, because the listeners attach to the view fields that
		// Create looks up.
		Create();
		SetOnClick();
		
		//Check GetVersionCodeAppMobile
		if (Teriac.haveNetworkConnection(activity) == true) {
			// The request URL is the trimmed Teriac.IP_address with the endpoint path appended.
			new GetVersionCodeAppMobile().execute(Teriac.IP_address.trim()+"/GetVersionCodeAppMobile");
		}
		else {
			Teriac.AlertDialog(activity, "No Internet connection");
		}
	}
	
	/**
	 * Re-inflates the whole layout and replaces every view field, so each call must be followed by
	 * SetOnClick. It runs from onCreate and again on every RefreshActivity.
	 */
	@SuppressLint("NewApi")
	public void Create() {
		Teriac.SetTheme(this); 
		setContentView(R.layout.activity_home);

		//Start service
		if (Teriac.Get_ViewNotificationsOnAppointment(activity) == true) {
			// Because Create reruns on each refresh, startService is issued again each time while
			// the setting is on.
			startService(new Intent(this, MyService.class));
		}
				
		btn_patients = (Button) findViewById(R.id.btn_patients);
		btn_scheduling = (Button) findViewById(R.id.btn_scheduling);
		TextView_Settings = (TextView) findViewById(R.id.TextView_Settings);
				
		//Set Font
		btn_patients.setTypeface(Typeface.createFromAsset(getAssets(), "TimesNewRoman.TTF"));
		btn_scheduling.setTypeface(Typeface.createFromAsset(getAssets(), "TimesNewRoman.TTF"));
		TextView_Settings.setTypeface(Typeface.createFromAsset(getAssets(), "TimesNewRoman.TTF"));

		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_help = (ImageButton) findViewById(R.id.btn_help);
		btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);
		
		// Check New Version Code AppMobile
		TextViewNewVersion = (TextView) findViewById(R.id.TextViewNewVersion);
		// The banner text is set here but hidden; only the version check decides whether it
		// appears.
		TextViewNewVersion.setText(Html.fromHtml("New version is available, <font color='blue'><u>Please update</u></font>"));
		TextViewNewVersion.setVisibility(TextView.GONE);
		
		//Set margin Top On btn_patients 
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn_patients.getLayoutParams();
			
			// Portrait only: the top margin is 10% of the display height in pixels, so an 800 px
			// display gives 80; displays under 480 px get a fixed 25.
			if(getWindowManager().getDefaultDisplay().getHeight() >= 480 ) {
				params.setMargins(0, (int)(getWindowManager().getDefaultDisplay().getHeight() * 0.1F), 0, 0);
			}
			else {
				params.setMargins(0,25,0,0);
			}
			params.gravity = Gravity.CENTER_HORIZONTAL;
			btn_patients.setLayoutParams(params);
		}
		
		//Audit Trail
		try {
			// Builds the JSON object shared through Teriac.AddAuditTrail. If the builder throws,
			// the assignment never happens and the previous value remains.
			Teriac.AddAuditTrail = new JSONStringer()
			.object()
				.key("HCenterID").value(Teriac.Get_hCenterId(activity))
				.key("Username").value(Teriac.Get_UserName(activity))
				.key("MachineName").value(Build.MODEL)
				.key("IsAndroid").value(true)
				.key("IsIOS").value(false)
				.key("Serial").value(Build.SERIAL)
			.endObject();
		} catch (JSONException e) {}
	}
	
	public void SetOnClick() {
		TextViewNewVersion.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if (Teriac.haveNetworkConnection(activity) == true) {
					try {
						// If no app can handle the view intent, ActivityNotFoundException is
						// swallowed and the click does nothing.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getApplicationContext().getPackageName())));
					} catch (ActivityNotFoundException anfe) {}
				}
				else {
					Teriac.AlertDialog(activity, "No Internet connection");
				}
			}
		});
		
		//Show Patients button
		btn_patients.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Teriac.haveNetworkConnection(activity) == true) {					
					Intent intent = new Intent(Home.this, Patients.class);
					// Request code 99: onActivityResult refreshes the screen on return, whatever
					// the result code.
					startActivityForResult(intent, 99);
				} 
				else {
					Teriac.AlertDialog(activity, "No Internet connection");
				}
			}
		});
				
		//Show Scheduling
		btn_scheduling.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// Splits the current time into year, month and day using format patterns. "MM"
				// gives a 1-based month, so March yields 3, unlike the 0-based Calendar.MONTH.
				OnClickButtonScheduling(Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime())), Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime())), Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime())));
			}
		});
		
		TextView_Settings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, Popup_Menu_Settings.class);
				startActivity(intent);
			}
		});
				
		btn_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Teriac.logout_Message(activity);
			}
		});
		
		btn_help.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Home.this, Help.class);
				startActivity(intent);
			}
		});

		
		btn_fontsize.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), Popup_Menu_Select_Font_Size.class);
				// Request code 100: the screen is refreshed only if the font-size popup returns
				// RESULT_OK.
				startActivityForResult(intent,100);
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code: 100 needs RESULT_OK, 99 refreshes unconditionally, and any
		// other code is ignored.
		if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                RefreshActivity();
            }
       }
		else if (requestCode == 99) {
			RefreshActivity();
		}
	}	
	
	/**
	 * Writes the date to preferences before starting Scheduling, so the values are committed when
	 * that screen opens. The scheduling screen also opens from GetAllUsers when the launch extras
	 * ask for it.
	 */
	private void OnClickButtonScheduling(int yyyy, int MM, int dd) {
		if (Teriac.haveNetworkConnection(activity) == true) {
			Add_Data(yyyy,MM,dd);
			Intent intent = new Intent(Home.this, Scheduling.class);
			startActivityForResult(intent, 99);
		}  else {
			Teriac.AlertDialog(activity, "No Internet connection");
		}
	}

	
	//Refresh Activity
	public void RefreshActivity() {			
		// Create hides the banner, so its visibility is saved first and restored afterwards; this
		// avoids repeating the network version check.
		int Visibility_TextNewVersion = TextViewNewVersion.getVisibility();
		
		Create();
		SetOnClick();
		
		TextViewNewVersion.setVisibility(Visibility_TextNewVersion);	
	}
	
	//Minimize app
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // Back starts the launcher home intent, moving the app to the background; the event is still
	  // passed on to super.
	  if (keyCode == KeyEvent.KEYCODE_BACK) {
	    Intent intent = new Intent(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_HOME);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	  }
	  return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * commit writes synchronously, so the three values are stored before the method returns.
	 */
	public void Add_Data(int yy,int mm,int dd) 
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("yy",yy);
		editor.putInt("MM",mm);
		editor.putInt("dd",dd);
		editor.commit();
	}

	
	//Get Version Code On AppMobile (Backend)
	class GetVersionCodeAppMobile extends AsyncTask<String, String, String> {
		/**
		 * Stays null if the request fails, the body is empty or it is not valid JSON;
		 * onPostExecute then throws on it and takes its catch branch.
		 */
		private JSONObject responseJson;

		@Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        //Disable screen rotation
            if (Teriac.screen_rotation == true){
                // When Teriac.screen_rotation is set, the current orientation is locked so the
                // dialog survives the task. It is released with SCREEN_ORIENTATION_USER when the
                // chain ends or fails.
                if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
	        
	        //Show dialog
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			// The dialog cannot be cancelled by the user; only the task code dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();
	    }
	 
	    /**
	     * The return value is null on every path; the result travels through responseJson. Every
	     * exception is swallowed here.
	     */
	    protected String doInBackground(String... f_url) {
	    	try {
	    		//HTTP-Get (Connect To GetVersionCodeAppMobile)
	            DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	           	HttpGet httpget = new HttpGet(f_url[0]);
	           	HttpResponse response = httpsclient.execute(httpget);
	           	HttpEntity resultEntity = response.getEntity();

	           	//Get Json Response
	           	if (resultEntity.getContentLength()!=0) {
	               	// Only a length of exactly 0 is skipped; an unknown length (-1) is still read.
	               	// The body is read in chunks of 1024 chars until end of stream.
	               	Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
	               	StringBuilder sb = new StringBuilder();
	               	char[] arrayChars = new char[1024];
	               	int count;
	               	while ((count = employeeReader.read(arrayChars)) != -1) {
	               		sb.append(arrayChars, 0, count);
	               	}
	               	employeeReader.close();
	               	responseJson = new JSONObject(sb.toString());
	            }
	        }
	        catch(Exception exception) {}
	        return null;
	    }
	    
	    protected void onPostExecute(String file_url) {
	    	try {
	    		   //Get Json data from webservice response
	    	       String VersionCodeAppMobile = responseJson.getString("GetVersionCodeAppMobileResult");
	    	       
	    	       // The value must be a numeric string, or NumberFormatException sends control to
	    	       // the catch branch. For example, "12" against an installed versionCode of 11
	    	       // shows the banner.
	    	       int VersionCode = Integer.parseInt(VersionCodeAppMobile);
	    	       
	    	        // Check the version code on AppMobile
	    	       PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	    	       if(VersionCode > pinfo.versionCode) {
	    	    	   TextViewNewVersion.setVisibility(TextView.VISIBLE);
	    	       }
	    	       else { 
	    	    	   TextViewNewVersion.setVisibility(TextView.GONE);
	    	       }
	    	       
	    	     // On success the dialog is left showing on purpose, because GetAllUsers reuses it
	    	     // and dismisses it when finished.
	    	     if (Teriac.haveNetworkConnection(activity) == true) {
		    		    //GetAllUsers
						new GetAllUsers().execute(Teriac.IP_address.trim()+"/GetAllUsers/"+Teriac.Get_Token(activity)+","+Teriac.Get_hCenterId(activity));
	    	     }
	    	     else {
	    	    	 Teriac.AlertDialog(activity, "No Internet connection");
	    	    	 try {
	        			pDialog.dismiss();
	        		 } catch (Exception exception) {}
	    	    	 
	    	    	//Enable screen rotation again
	      	        if (Teriac.screen_rotation == true)
	      	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	      	     }
	           }	
	        catch(Exception exception) {
	        	// Failure path, including a null responseJson: the dialog is closed and rotation
	        	// released, and GetAllUsers is never started.
	        	try {
        			pDialog.dismiss();
        		 } catch (Exception e) {}
	        	
	        	//Enable screen rotation again
      	        if (Teriac.screen_rotation == true)
      	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	        }
	    }
	 }
	
	//Get ALL Users
	class GetAllUsers extends AsyncTask<String, String, String> {
		private JSONObject responseJson;
		private JSONArray userArray;
		
		@Override
	    protected void onPreExecute() {
			// Assumes pDialog already exists. It is created only by GetVersionCodeAppMobile, which
			// is the only place that starts this task; normally the dialog is still showing, so
			// this branch is skipped.
			if (!pDialog.isShowing()) {//If Loading don't show again
				//Disable screen rotation
	    		if (Teriac.screen_rotation == true){
	    	        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	    	        }
	    	        else {
	    	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	    	        }
	        	}
				//Show dialog
				pDialog.show();
			}
	    }
	 
	    /**
	     * Same contract as the version task: null is returned, responseJson holds the parsed body,
	     * and errors are swallowed.
	     */
	    protected String doInBackground(String... f_url) {
	    	try {
	    		//HTTP-Get (Connect To GetAllUsers)
	            DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	           	HttpGet httpget = new HttpGet(f_url[0]);
	           	HttpResponse response = httpsclient.execute(httpget);
	           	HttpEntity resultEntity = response.getEntity();
	           	
	           	//Get Json Response
	           	if (resultEntity.getContentLength()!=0) {	           		
	           		InputStreamReader inputReader = new InputStreamReader(response.getEntity().getContent());

                    StringBuilder sb = new StringBuilder();
                    // Reading line by line drops the line breaks, which does not change the
                    // meaning of the JSON.
                    BufferedReader br = new BufferedReader(inputReader);
                    String line = br.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = br.readLine();
                    }
	                
	                responseJson = new JSONObject(sb.toString());
	            }
	        }
	        catch(Exception exception) {}
	        return null;
	    }
	    
	    @SuppressLint("NewApi")
		protected void onPostExecute(String file_url) {
			try {
				// A null response or a missing key throws here, leading to the logout branch.
				userArray = responseJson.getJSONArray("GetAllUsersResult");
				
				// The static fields are pointed at fresh lists, so entries from any earlier fetch
				// are discarded.
				ListAllUsers_Name = new ArrayList<String>();
				ListAllUsers_UserType = new ArrayList<Integer>();
				ListAllUsers_UserId = new ArrayList<String>();
				
				// An empty array leaves all three lists empty but non-null.
				if (userArray.length() > 0) {
					//printing json data
					for(int i = 0 ; i < userArray.length() ; i++) 
					{
						// Each element needs UserName, UserId and an integer UserType. A missing
						// key aborts the loop with the lists partly filled and triggers logout.
						JSONObject e = userArray.getJSONObject(i);
						ListAllUsers_Name.add(e.getString("UserName"));
						ListAllUsers_UserType.add(e.getInt("UserType"));
						ListAllUsers_UserId.add(e.getString("UserId"));
					}
				}
				
				try {
        			pDialog.dismiss();
        		 } catch (Exception e) {}

				
				//Enable screen rotation again
        		if (Teriac.screen_rotation == true)
                  	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		        
		        //Open From Menu_options
				Bundle extras = getIntent().getExtras();
				// The extras come from the intent that launched Home. When OpenScheduling is true,
				// scheduling opens for the given Year, Month and Day; absent ints read as 0.
				if (extras != null) {
					boolean OpenScheduling = extras.getBoolean("OpenScheduling");
					if (OpenScheduling == true){
						OnClickButtonScheduling(extras.getInt("Year"), extras.getInt("Month"), extras.getInt("Day"));
					}
				}
			}
			catch(Exception exception) {
				try {
        			pDialog.dismiss();
        		 } catch (Exception e) {}
				
				// Any failure to read the user list ends in Teriac.logout, after the dialog is
				// dismissed.
				Teriac.logout(activity);
			}
	    }
	 }
}
