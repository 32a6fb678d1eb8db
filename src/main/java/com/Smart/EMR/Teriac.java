/*
 * Runs the login screen and also serves as the app's shared store of per-user settings, which are
 * kept in the default SharedPreferences. onCreate sizes and reveals the form, and it skips
 * straight to Home when a token is already stored. A login press saves the user name, checks
 * connectivity, and runs the Login task, which POSTs JSON credentials to IP_address + "/Login".
 * onPostExecute checks the first LoginResult entry and, on success, stores the token, IDs and
 * permission values through Add and the two helpers before opening Home. Other screens read these
 * values back through the static Get_ methods, and logout or logout_Message null the token so the
 * next launch shows this form again.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class Teriac extends Activity implements Animation.AnimationListener,View.OnKeyListener {
	final Activity activity = this;

	/**
	 * Base service address. btn_login trims it and appends "/Login" to form the request URL.
	 */
	public static String IP_address="https://service.example/Teriac.RestfulMobileService.Live/Service1.svc";
	
	/**
	 * Decided in onCreate from the screen size. When false, the activity is locked to portrait,
	 * and Login neither locks nor restores the orientation around the request.
	 */
	public static boolean screen_rotation=true;
	
	private EditText text_user ;
	private EditText text_password;
	private ProgressDialog pDialog;
	private ImageButton btn_help;
	private ImageButton btn_login;
	private TextView textWeb;
	public static String View_data_CurrentTabTag="";
	public static int View_data_ListViewProfile_IdItemOnClick=0;
	public static int View_data_ListViewProfile_getPositionForView=0;
	public static int View_data_ListViewVisits_IdItemOnClick=0;
	public static int View_data_ListViewVisitsOnClick_Id=0;
	public static JSONStringer AddAuditTrail ;
	
	/**
	 * Static so that one reference spans every call to AlertDialog. The method only creates a new
	 * dialog when this is null or no longer showing.
	 */
	static AlertDialog  alertDialog;
	private Animation animFadein ;
	private LinearLayout LinearLayoutEditText;
	private ImageView Imageicon;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Forces the English locale on the base context's resources before the layout is inflated,
		// whatever the device language.
		Locale locale = new Locale("en");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

		
		setContentView(R.layout.activity_login_user);
		 
		//locked portrait
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			// Measures the screen's shorter side in pixels, taking the width in portrait and the
			// height in landscape. For example, a portrait width of 320 is at most 350, so
			// screen_rotation becomes false and the screen is pinned to portrait.
			if(this.getWindowManager().getDefaultDisplay().getWidth()<=350){
				screen_rotation=false;
			}else{
				screen_rotation=true;
			}
		}else{
			if(this.getWindowManager().getDefaultDisplay().getHeight()<=350){
				screen_rotation=false;
			}else{
				screen_rotation=true;
			}
		}
		if(!screen_rotation){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		Imageicon=(ImageView)findViewById(R.id.Imageicon);
		// The icon and, further down, the input container start invisible. The delayed fade-in
		// shows the icon, and onAnimationEnd then reveals the fields.
		Imageicon.setVisibility(View.INVISIBLE);
		animFadein = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.fade_in);
		animFadein.setAnimationListener(this);
		
		text_user = (EditText) findViewById(R.id.EditText_user);
		text_password = (EditText) findViewById(R.id.EditText_password);
		btn_login = (ImageButton) findViewById(R.id.btn_login);
		textWeb = (TextView) findViewById(R.id.text_web);
		btn_help = (ImageButton)findViewById(R.id.btn_help);
		
		LinearLayoutEditText=(LinearLayout)findViewById(R.id.LinearLayoutEditText);
		LinearLayoutEditText.setVisibility(View.INVISIBLE);
		 
		 
		 // Keeps the soft keyboard closed when the screen opens, even though it has focusable
		 // fields.
		 getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Pre-fills the last name saved by btn_login. When nothing has been saved yet,
		// Get_UserName returns null.
		text_user.setText(Get_UserName(activity));

		// customize text_user layout field
		LinearLayout.LayoutParams param = null;
		LinearLayout.LayoutParams param2 = null;
		// Both fields take 50% of the display width in landscape and 80% in portrait. For example,
		// a portrait width of 1080 px gives fields 864 px wide, centred horizontally.
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			param = new LinearLayout.LayoutParams((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.5f),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param2 = new LinearLayout.LayoutParams((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.5f),
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}else{
			param = new LinearLayout.LayoutParams((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8f),
					LinearLayout.LayoutParams.WRAP_CONTENT);
			param2 = new LinearLayout.LayoutParams((int) (getWindowManager().getDefaultDisplay().getWidth() * 0.8f),
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		param.gravity = Gravity.CENTER_HORIZONTAL;
		// Only the user field gets a top margin, set to 3% of the display height, and the password
		// field sits directly below it.
		param.setMargins(0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.03f), 0, 0);
		text_user.setLayoutParams(param);

		// customize text_password layout field
		param2.gravity = Gravity.CENTER_HORIZONTAL;
		text_password.setLayoutParams(param2);

		// Customize button option layout display.
		if (this.getWindowManager().getDefaultDisplay().getWidth() >= 320) {
			// This margin block runs only on displays at least 320 px wide. It places the login
			// button container 9% of the height down in landscape and 2% down in portrait.
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				params1.setMargins(0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.09f), 0, 0);
			}else{
				params1.setMargins(0, (int) (getWindowManager().getDefaultDisplay().getHeight() * 0.02f), 0, 0);
			}
			
			params1.gravity = Gravity.CENTER_HORIZONTAL;
			RelativeLayout RelativeLayout_btn_login = (RelativeLayout) findViewById(R.id.RelativeLayout_btn_login);
			RelativeLayout_btn_login.setLayoutParams(params1);
		}

		// already logged in: go straight to home
		if (Get_Token(activity) != null) {
			// This activity is not finished here, so it stays beneath Home in the back stack and
			// finishes its own setup.
			Intent intent = new Intent(activity, Home.class);
			startActivity(intent);
		}

		btn_login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				btn_login();

			}
		});

		btn_help.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), Help.class);
				startActivity(intent);
			}
		});

		
		// Pressing Enter in the password field submits the form the same way as the login button.
		// It reacts on ACTION_DOWN only, so a single press does not submit twice.
		text_password.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						btn_login();
						return true;
					default:
						break;
					}
				}
				return false;
			}
		});
		
		
		
		// Waits 500 ms after setup before fading in the icon. The animation's end callback is what
		// finally makes the input fields visible.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
          @Override
          public void run() {
        	  Imageicon.setVisibility(View.VISIBLE);
        	  Imageicon.setAnimation(animFadein); 
          }
        }, 500);

		
		textWeb.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.clinic-app.example"));
				startActivity(i);
			}
		});
		
	}  
	
	
	
	/**
	 * Checks run in this order: save the typed name, check connectivity, then require both fields
	 * to be non-blank after trimming. The task starts only when all checks pass, and each failure
	 * shows its own message.
	 */
	private void btn_login() {

		// The name is saved before any check, so it is remembered even when the login later fails
		// or no network is available.
		Add_UserName(text_user.getText().toString().trim());

		if (haveNetworkConnection(activity)) {
			if (text_user.getText().toString().trim().equals("") || text_password.getText().toString().trim().equals("")) {
				AlertDialog(activity, "Enter User or Password.");
			} else {
				new Login().execute(IP_address.trim() + "/Login");
			}
		} else {
			AlertDialog(activity, "Teriac is unable to contact the server, please check your internet connection, if the problem persists please contact support.");
		}

	
	}

	/**
	 * Background login request. onPreExecute locks the orientation and shows a progress dialog,
	 * doInBackground fills check from the response, and onPostExecute checks the result and either
	 * stores the session or shows an error.
	 */
	class Login extends AsyncTask<String, String, String> {
		
		private Boolean error = false;
		/**
		 * The parsed response body. It stays null if the request threw or the body had zero
		 * length, and in that case onPostExecute falls into its catch branch.
		 */
		private JSONObject check;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Locks the current orientation while the request runs, because a rotation would
			// recreate the activity under the open progress dialog. onPostExecute sets
			// SCREEN_ORIENTATION_USER again on both its paths.
			if(screen_rotation){
				if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					setRequestedOrientation(6);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
			
			// Not cancelable, so the user cannot close it with back while the request is in
			// flight. Both onPostExecute paths dismiss it inside a try.
			pDialog = new ProgressDialog(activity);
			pDialog.setMessage("Please wait..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		
		@Override
		protected String doInBackground(String... f_url) {

			try {
				// Each occurrence of the string resources Number0 to Number9 is replaced with the
				// matching ASCII digit before sending. replaceAll reads the resource text as a
				// regular expression.
				String password=text_password.getText().toString();
				if(password.indexOf(getString(R.string.Number0))!=-1){
					password=password.replaceAll(getString(R.string.Number0), "0");
				}
				if(password.indexOf(getString(R.string.Number1))!=-1){
					password=password.replaceAll(getString(R.string.Number1), "1");
				}
				if(password.indexOf(getString(R.string.Number2))!=-1){
					password=password.replaceAll(getString(R.string.Number2), "2");
				}
				if(password.indexOf(getString(R.string.Number3))!=-1){
					password=password.replaceAll(getString(R.string.Number3), "3");
				}
				if(password.indexOf(getString(R.string.Number4))!=-1){
					password=password.replaceAll(getString(R.string.Number4), "4");
				}
				if(password.indexOf(getString(R.string.Number5))!=-1){
					password=password.replaceAll(getString(R.string.Number5), "5");
				}
				if(password.indexOf(getString(R.string.Number6))!=-1){
					password=password.replaceAll(getString(R.string.Number6), "6");
				}
				if(password.indexOf(getString(R.string.Number7))!=-1){
					password=password.replaceAll(getString(R.string.Number7), "7");
				}
				if(password.indexOf(getString(R.string.Number8))!=-1){
					password=password.replaceAll(getString(R.string.Number8), "8");
				}
				if(password.indexOf(getString(R.string.Number9))!=-1){
					password=password.replaceAll(getString(R.string.Number9), "9");
				}
				
				// The client comes from ToolsHttps, and the POST goes to the URL passed to
				// execute.
				DefaultHttpClient httpsclient = new ToolsHttps()
						.httpsClient();
				
				HttpPost httpost = new HttpPost(f_url[0]);
				
				// Builds the body {"item":{"username":...,"password":...}}. Both values are
				// URL-encoded first, and the username uses the raw field text, not the trimmed
				// copy that was saved.
				JSONStringer CheckUserPassword =new JSONStringer()
							    .object()
							       .key("item").object()
							       .key("username").value(URLEncoder.encode(text_user.getText().toString()))
							       .key("password").value(URLEncoder.encode(password))
							    .endObject()
							   .endObject();
				
				StringEntity se = new StringEntity(CheckUserPassword.toString());
				
				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");
				HttpResponse response = httpsclient.execute(httpost);
				
				HttpEntity entity = response.getEntity();
				
				// A length of -1 (unknown) is not 0, so chunked responses are still read. Only an
				// explicit empty body is skipped.
				if (entity.getContentLength() != 0) {

					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());

					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();
					while (read != null) {
						sb.append(read);
						read = br.readLine();
					}
					// Lines are joined without separators before parsing. This works for JSON,
					// where line breaks are only whitespace.
					check = new JSONObject(sb.toString());

				}

			} catch (Exception e) {
				
				
				// Any failure in this block, whether network, encoding or parsing, is caught here.
				// check stays unset, and onPostExecute reports the generic error.
				error = true;
			}

			return null;
		}

		
		/**
		 * Any JSONException, such as a missing key or a null check, jumps to the catch branch.
		 * That branch dismisses the dialog, restores the orientation and shows the generic error.
		 */
		protected void onPostExecute(String file_url) {
			try {

				// The server reply must contain a LoginResult array, and only its first element is
				// examined.
				JSONArray ee = check.getJSONArray("LoginResult");
				try {
					pDialog.dismiss();
				} catch (Exception e) {
				}
				if(screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				// An empty array counts as a failure. Otherwise the first entry is tested in order
				// for valid credentials, an active center, an active user, and a UserType other
				// than 3, and each failure has its own message.
				if (ee.length() > 0) {
					JSONObject e = ee.getJSONObject(0);
					if(e.getBoolean("CheckUsernameAndPassword")){

						if(e.getBoolean("CenterActive")){

							if(e.getBoolean("UserActive")){
								// Only users whose UserType is not 3 get a stored session. A
								// UserType of 3 gets the not-authorized message and no values are
								// written.
								if(e.getInt("UserType")!=3){
									// Every key read here must be present, or getString,
									// getBoolean, getInt or getLong throws and the generic error
									// is shown before anything is stored.
									Add(e.getString("Token"),e.getString("HCenterId"),e.getString("UserId"),e.getString("CenterCountry"),e.getBoolean("IsAdmin"),
											e.getInt("UserType"),e.getString("SchedulingOfficerOnDoctorUserId"),e.getString("SpecialityName"),
											e.getLong("PermissionsPatientsProfile"),e.getLong("PermissionsPatientsVisits"),e.getLong("PermissionsSchedule"),
											e.getLong("PermissionsFinances"),e.getString("HCenterSpecialityID"),e.getLong("IsPatientFamilyHistoryRequired"),	
											e.getBoolean("OnlyVisitDoctorCanEditVisitRecords"),e.getBoolean("PreventEditingPatientVisitWhenStatusIsResolvedOrFailed"));
									AddOperationsRoom(e.getBoolean("IsOperationsRoomAppointmentsManager"), e.getInt("NumberOfOperationRooms"));
									AddOphthalmology(e.getBoolean("IsOptometrist"), e.getInt("CountUserIsOptometrist"));
									Intent intent = new Intent(activity, Home.class);
									startActivity(intent);

								}else{
									AlertDialog(activity, "We are sorry, You are not authorized to access this application.");
								} 
							}else{
								AlertDialog(activity, "Your user is not active, please contact your administrator.");
							}
							
						}else{
							AlertDialog(activity, "Your Health Center is inactive, please contact your administrator.");
						}

					}else{
						AlertDialog(activity, "Wrong username or password");
					}
				}else{
					AlertDialog(activity, "An error occured during the login process, please contact support.");
				}			

			} catch (Exception e) {
				try {
					pDialog.dismiss();
				} catch (Exception e1) {
				}
				if(screen_rotation){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				AlertDialog(activity, "An error occured during the login process, please contact support.");
			}

		}
	}

	/**
	 * Writes the login fields to the default preferences under the keys that the matching Get_
	 * methods read. The Long parameters are unboxed by putLong.
	 */
	private void Add(String Token,String hCenterId,
			String UserId,String CenterCountry,boolean IsAdmin,int UserType,String SchedulingOfficerOnDoctorUserId,String SpecialityName,
			Long PermissionsPatientsProfile,Long PermissionsPatientsVisits,Long  PermissionsSchedule,Long PermissionsFinances,String HCenterSpecialityID,
			Long  IsPatientFamilyHistoryRequired,boolean OnlyVisitDoctorCanEditVisitRecords,boolean PreventEditingPatientVisitWhenStatusIsResolvedOrFailed) {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", Token);
		editor.putString("hCenterId", hCenterId);
		editor.putString("UserId", UserId);
		editor.putString("CenterCountry", CenterCountry);
		editor.putBoolean("IsAdmin", IsAdmin);
		editor.putInt("UserType",UserType);
		editor.putString("SchedulingOfficerOnDoctorUserId", SchedulingOfficerOnDoctorUserId);
		editor.putString("SpecialityName", SpecialityName);
		editor.putLong("PermissionsPatientsProfile", PermissionsPatientsProfile);
		editor.putLong("PermissionsPatientsVisits", PermissionsPatientsVisits);
		editor.putLong("PermissionsSchedule", PermissionsSchedule);
		editor.putLong("PermissionsFinances", PermissionsFinances);
		editor.putString("HCenterSpecialityID", HCenterSpecialityID);
		editor.putLong("IsPatientFamilyHistoryRequired", IsPatientFamilyHistoryRequired);
		editor.putBoolean("OnlyVisitDoctorCanEditVisitRecords",OnlyVisitDoctorCanEditVisitRecords);
		editor.putBoolean("PreventEditingPatientVisitWhenStatusIsResolvedOrFailed", PreventEditingPatientVisitWhenStatusIsResolvedOrFailed);
		
		// commit writes synchronously, so Home, which starts right after, reads the new token and
		// IDs.
		editor.commit();

	}
	
	/**
	 * Replaces only the stored token and leaves every other login field as it is.
	 */
	public static void AddToken(Activity activity,String Token) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", Token);
		editor.commit();
	}

	private void AddOperationsRoom(boolean IsOperationsRoomAppointmentsManager,int NumberOfOperationRooms) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IsOperationsRoomAppointmentsManager", IsOperationsRoomAppointmentsManager);
		editor.putInt("NumberOfOperationRooms", NumberOfOperationRooms);
		editor.commit();
	}
	
	private void AddOphthalmology(boolean IsOptometrist,int CountUserIsOptometrist) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("IsOptometrist", IsOptometrist);
		editor.putInt("CountUserIsOptometrist", CountUserIsOptometrist);
		editor.commit();
	}
	
	/**
	 * Stores the name that onCreate reads back through Get_UserName to pre-fill the field. logout
	 * does not clear this key.
	 */
	private void Add_UserName(String UserName) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("UserName", UserName);
		editor.commit();
	}
	
	/**
	 * Keeps both a numeric age and a display string, read back by Get_Patient_Age and
	 * Get_Patient_AgeString.
	 */
	public static void Add_Patient_Age(Activity activity,int Patient_Age,String Age) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("Patient_Age",Patient_Age);
		editor.putString("Patient_AgeString",Age);
		editor.commit();
	}
	
	public static void Add_LastDateCheckNewAppointment(Context context,String DateServer) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("LastDateCheckNewAppointment",DateServer);
		editor.commit();
	}
	

	public static void Add_ViewNotificationsOnAppointment(Activity activity,boolean viewNotifications) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ViewNotificationsOnAppointment",viewNotifications);
		editor.commit();
	}
	
	
	/**
	 * The getters read from the same default preferences as the Add methods. Each returns its
	 * stated default when the key is missing: null for IDs and the token, false, 0 or "" for the
	 * rest.
	 */
	public static String Get_UserName(Activity activity) {
		SharedPreferences preferences = PreferenceManager .getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getString("UserName", null);
	}
	
	/**
	 * A non-null result is the test that onCreate uses to skip the login form.
	 */
	public static String Get_Token(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getString("token", null);
	}
	
	public static String Get_hCenterId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getString("hCenterId", null);
	}

	public static String Get_UserId(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getString("UserId", null);
	}

	
	public static String Get_CenterCountry(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getString("CenterCountry", null);
	}
	
	public static boolean Get_IsAdmin(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getBoolean("IsAdmin", false);
	}
	
	public static int Get_UserType(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getInt("UserType", 0);
	}
	
	public static String Get_SchedulingOfficerOnDoctorUserId(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getString("SchedulingOfficerOnDoctorUserId", null);
	}
	
	public static String Get_SpecialityName(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		// The default is "" rather than null, so the speciality checks below can call toLowerCase
		// with no stored value.
		return preferences.getString("SpecialityName", "");
	}
	
	/**
	 * The four permission getters return the stored long boxed as Long, or 0 when the key is
	 * missing. ViewButtonQuickAddPatient compares these values with int literals.
	 */
	public static Long Get_PermissionsPatientsProfile(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getLong("PermissionsPatientsProfile", 0);
	}
	public static Long Get_PermissionsPatientsVisits(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getLong("PermissionsPatientsVisits", 0);
	}
	public static Long Get_PermissionsSchedule(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getLong("PermissionsSchedule", 0);
	}
	public static Long Get_PermissionsFinances(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getLong("PermissionsFinances", 0);
	}
	
	public static int Get_Patient_Age(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getInt("Patient_Age", 0);
	}
	
	public static String Get_Patient_AgeString(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getString("Patient_AgeString", "");
	}
	
	
	public static boolean Get_IsOperationsRoomAppointmentsManager(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getBoolean("IsOperationsRoomAppointmentsManager", false);
	}
	
	public static int Get_NumberOfOperationRooms(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getInt("NumberOfOperationRooms", 0);
	}
	
	public static String Get_HCenterSpecialityID(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getString("HCenterSpecialityID", "");
	}
	
	public static Long Get_IsPatientFamilyHistoryRequired(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getLong("IsPatientFamilyHistoryRequired", 0);
	}
	
	public static boolean Get_IsOptometrist(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getBoolean("IsOptometrist", false);
	}
	
	public static int Get_CountUserIsOptometrist(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getInt("CountUserIsOptometrist", 0);
	}
	
	public static boolean Get_OnlyVisitDoctorCanEditVisitRecords(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getBoolean("OnlyVisitDoctorCanEditVisitRecords", false);
	}
	
	public static boolean Get_PreventEditingPatientVisitWhenStatusIsResolvedOrFailed(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getBoolean("PreventEditingPatientVisitWhenStatusIsResolvedOrFailed", false);
	}
	
	public static String Get_LastDateCheckNewAppointment(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return preferences.getString("LastDateCheckNewAppointment", "");
	}
	
	public static boolean Get_ViewNotificationsOnAppointment(Activity activity) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		return preferences.getBoolean("ViewNotificationsOnAppointment", false);
	}
	
	
			
	
	//save any object to InternalStorage
	public static void writeObject(Context context, String key, Object object) throws IOException {
		    // Serializes the object with Java serialization into an app-private file named by key.
		    // Each write replaces the previous contents, and logout uses this to reset the ICD10
		    // lists to empty.
		    FileOutputStream fos = context.openFileOutput(key,Context.MODE_PRIVATE);
		    ObjectOutputStream oos = new ObjectOutputStream(fos);
		    oos.writeObject(object);
		    oos.close();
		    fos.close();
	}

	/**
	 * Reads back an object written by writeObject under the same key. It throws if the file was
	 * never written, and the caller must cast the result.
	 */
	public static Object readObject(Context context, String key)
			throws IOException, ClassNotFoundException {
			 FileInputStream fis = context.openFileInput(key);
			 ObjectInputStream ois = new ObjectInputStream(fis);
			 Object object = ois.readObject();
			 return object;
	}
	
	/**
	 * Decides whether the quick-add-patient button is shown. Admins and UserType 2 always see it.
	 * UserType 1 or 4 see it when the profile permission is 0, 3 or 4, and not when it is 1, 2 or
	 * any other value. All other user types do not see it. For example, UserType 4 with permission
	 * 3 returns true.
	 */
	public static boolean ViewButtonQuickAddPatient(Activity activity) {
		
		boolean View=true;
		
		// Get_IsAdmin is checked first, so an admin sees the button even when the UserType and
		// permission values would deny it.
		if(Get_IsAdmin(activity) || Get_UserType(activity)==2){
			View=true;
		}
		else if (Get_UserType(activity)==1 || Get_UserType(activity)==4) {
			
			if(Get_PermissionsPatientsProfile(activity)==1 || Get_PermissionsPatientsProfile(activity)==2){
				View=false;
			}else if (Get_PermissionsPatientsProfile(activity)==0 || Get_PermissionsPatientsProfile(activity)==3 || Get_PermissionsPatientsProfile(activity)==4) {
				View=true;
			}else {
				View=false;
			}
		}else{
			View=false;
		}
				
		return View;
	}
	
	
	/**
	 * Plain substring tests on the lowercased, trimmed speciality name. Any listed phrase anywhere
	 * in the name returns true, and an empty name returns false.
	 */
	public static boolean CheckPediatricsSectionsView(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		SpecialityName=SpecialityName.toLowerCase().trim();
		// "surgery, general" has to appear with the comma and word order exactly as written here
		// to match.
		if(SpecialityName.indexOf("pediatrics")!=-1 || SpecialityName.indexOf("emergency medicine")!=-1 || SpecialityName.indexOf("gynecology")!=-1
		|| SpecialityName.indexOf("surgery, general")!=-1 || SpecialityName.indexOf("general practice")!=-1 || SpecialityName.indexOf("internal medicine")!=-1
		|| SpecialityName.indexOf("family practice")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckEchocardiogramSectionsView(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		SpecialityName=SpecialityName.toLowerCase().trim();
		if(SpecialityName.indexOf("vascular")!=-1 || SpecialityName.indexOf("thoracic")!=-1 || SpecialityName.indexOf("emergency medicine")!=-1
		|| SpecialityName.indexOf("gynecology")!=-1	|| SpecialityName.indexOf("surgery, general")!=-1 || SpecialityName.indexOf("general practice")!=-1
		|| SpecialityName.indexOf("internal medicine")!=-1 || SpecialityName.indexOf("family practice")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * The single-speciality checks below all use the same contains-style match. For example,
	 * "Pediatric Dentistry" satisfies the dentistry check.
	 */
	public static boolean CheckSpecialityDentistry(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		if(SpecialityName.toLowerCase().trim().indexOf("dentistry")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckSpecialityOphthalmology(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		if(SpecialityName.toLowerCase().trim().indexOf("ophthalmology")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckSpecialityNeurology(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		SpecialityName=SpecialityName.toLowerCase().trim();
		if(SpecialityName.indexOf("neurology")!=-1 || SpecialityName.indexOf("neurological surgery")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckSpecialityOtorhinolaryngology(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		if(SpecialityName.toLowerCase().trim().indexOf("otorhinolaryngology")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckSpecialityDermatology(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		if(SpecialityName.toLowerCase().trim().indexOf("dermatology")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckSpecialityOrthopedicAndRheumatologyAndPodiatricAndPhysicalMedicine(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		SpecialityName=SpecialityName.toLowerCase().trim();
		if(SpecialityName.indexOf("orthopedic")!=-1 || SpecialityName.indexOf("rheumatology")!=-1
			|| SpecialityName.indexOf("podiatric")!=-1 || SpecialityName.indexOf("physical medicine and rehabilitation")!=-1){
			return true;
		}else{
			return false;
		}
	}

	public static boolean CheckSpecialityNephrologyAndUrology(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		SpecialityName=SpecialityName.toLowerCase().trim();
		if(SpecialityName.indexOf("nephrology")!=-1 || SpecialityName.indexOf("urology")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckSpecialityOrthopedicsAndRehabilitation(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		SpecialityName=SpecialityName.toLowerCase().trim();
		if(SpecialityName.indexOf("orthopedics")!=-1 || SpecialityName.indexOf("rehabilitation")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Matches any name containing "gyn", so it is true for every name that contains "gynecology".
	 */
	public static boolean CheckSpecialityGyno(Activity activity) {
		String SpecialityName=Get_SpecialityName(activity);
		if(SpecialityName.toLowerCase().trim().indexOf("gyn")!=-1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Compares the stored CenterCountry, uppercased, with a fixed identifier. The value must have
	 * been stored at login, because Get_CenterCountry returns null when the key is missing.
	 */
	public static boolean CheckCenterCountryUnitedArabEmirates(Activity activity) {
		String CenterCountry=Get_CenterCountry(activity);
		// Because the stored value is uppercased before an exact equals, a lowercase copy of the
		// same identifier also matches.
		if(CenterCountry.toUpperCase().equals("5CFC9B7B-D5FF-430D-908D-58BE830A4246")){
			return true;
		}else{
			return false;
		}
	}
	
	public static boolean CheckCenterCountryJordan(Activity activity) {
		String CenterCountry=Get_CenterCountry(activity);
		if(CenterCountry.toUpperCase().equals("292B24F7-A0C9-46A8-8AE1-FC05D6E2C61A")){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * Stores the user's font size choice. SetTheme and SetDialogTheme read it back through
	 * Get_FontSize.
	 */
	public static void Add_FontSize(Activity activity,int FontSize) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("FontSize", FontSize);
		editor.commit();
	}

	
	public static int Get_FontSize(Context cot) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cot.getApplicationContext());
		// The default depends on the isTablet resource: 2 on tablets and 1 otherwise. A stored
		// choice always wins over either default.
		if(cot.getResources().getBoolean(R.bool.isTablet)){
			return preferences.getInt("FontSize", 2);
		}else{
			return preferences.getInt("FontSize", 1);
		}
		
		
	}
	
	
	public static void Add_DefaultPatientNameLanguageIsEnglish(Activity activity,boolean English) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("DefaultPatientNameLanguageIsEnglish", English);
		editor.commit();
	}
	/**
	 * Returns true when the user has never set this preference.
	 */
	public static boolean Get_DefaultPatientNameLanguageIsEnglish(Context cot) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(cot.getApplicationContext());
		return preferences.getBoolean("DefaultPatientNameLanguageIsEnglish", true);
	}
	
	
	 /**
	  * Returns true if any network entry reports a type name of WIFI or MOBILE, ignoring case, and
	  * is connected. Other connection types, or none at all, return false.
	  */
	 public static boolean haveNetworkConnection(Activity activity) {
	        boolean haveConnectedWifi = false;
	        boolean haveConnectedMobile = false;
	        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Loops over every network the system reports, so several WIFI or MOBILE entries are
	        // fine and any one connected is enough.
	        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	        for (NetworkInfo ni : netInfo) {
	            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	                if (ni.isConnected())
	                    haveConnectedWifi = true;
	            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	                if (ni.isConnected())
	                    haveConnectedMobile = true;
	        }
	        return haveConnectedWifi || haveConnectedMobile;
	    }

	/**
	 * Shows a message dialog with the app name, icon and a single OK button. If the previous
	 * dialog held in the static alertDialog is still on screen, the new message is dropped and
	 * nothing is shown.
	 */
	@SuppressLint("NewApi")
		public static void  AlertDialog(Activity activity,String text){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity,3);
		alertDialogBuilder.setTitle(activity.getString(R.string.app_name));
		alertDialogBuilder.setIcon(R.drawable.icon_teriac);
		alertDialogBuilder.setMessage(text);
		
		
		// OK only cancels the dialog, which makes isShowing false so the next call can show a new
		// one.
		alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
				}
			});
		
			
			 // only one dialog at a time: skip while the previous one is still showing
			 if(alertDialog!=null){
        	  // Both branches create and show the dialog before looking up the message view,
        	  // because findViewById on the dialog only finds it after show has built the content.
        	  if(!alertDialog.isShowing()){
        	 	
        		  alertDialog  = alertDialogBuilder.create();  
     			 alertDialog.show();
     			 
     			 TextView hello =(TextView) alertDialog.findViewById(android.R.id.message);
    			 hello.setTextSize(3,9);
        		  
        		
        	  }
          }else{
        	 	
        	  alertDialog  = alertDialogBuilder.create();  
 			 alertDialog.show();
 			 
 			 TextView hello =(TextView) alertDialog.findViewById(android.R.id.message);
			 hello.setTextSize(3,9);
          }
		  }
			
	
	/**
	 * Back sends the user to the home screen through a CATEGORY_HOME intent, so the login screen
	 * does not return to whatever activity launched it. The key is still passed on to super
	 * afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        
	        Intent startMain = new Intent(Intent.ACTION_MAIN);
	        startMain.addCategory(Intent.CATEGORY_HOME);
	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(startMain);
	    }
	 
	    return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs when the icon fade-in finishes and reveals the fields that were hidden in onCreate.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		 LinearLayoutEditText.setVisibility(View.VISIBLE);
	}


	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}


	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	
	
	/**
	 * Satisfies the View.OnKeyListener interface and never consumes a key. The password field's
	 * Enter handling is a separate anonymous listener.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		return false;
	}

	
	/**
	 * Asks for confirmation before logging out. "Yes" is on the negative button and runs the same
	 * clearing steps as logout, and "No" is on the positive button and only closes the dialog. The
	 * dialog cannot be cancelled with back.
	 */
	public static void logout_Message(final Activity activity){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// set title
		alertDialogBuilder.setTitle(activity.getString(R.string.app_name))
						.setIcon(R.drawable.icon_teriac)
						.setMessage("Do you want to logout?")
						.setCancelable(false)
						.setNegativeButton("Yes",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										

										// Nulls the token so that Get_Token returns null and the
										// next Teriac start shows the form. The cached patient
										// fields are cleared along with it.
										SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
										SharedPreferences.Editor editor = preferences.edit();
										editor.putString("token", null);
										editor.putString("hCenterId", null);
										editor.putString("UserId", null);
										editor.putInt("id_calss", 0);
										editor.putString("Name", null);
										editor.putString("Age", null);
										editor.putString("Mobile", null);
										editor.putString("Gender", null);
										editor.putString("NationalID", null);
										editor.putString("Nationality", null);
										editor.putString("BloodType", null);
										editor.putString("Email", null);
										editor.putString("MaritalStatus", null);

										editor.putString("ContactPersonName", null);
										editor.putString("ContactPersonRelation", null);
										editor.putString("ContactPersonPhoneNumber", null);

										editor.putBoolean("Smoking", false);
										editor.putBoolean("Alcoholic", false);
										editor.putBoolean("Drugs", false);
										
										// Resetting this to "" matches the default of
										// Get_LastDateCheckNewAppointment, so the next session
										// starts with no last-check date.
										editor.putString("LastDateCheckNewAppointment", "");
										
										editor.commit();
										
										 // Overwrites the three cached ICD10 lists with empty
										 // lists. Write failures are ignored so that logout still
										 // completes.
										 try {
										 writeObject(activity, "IdConditionICD10",new ArrayList<String>() );
										 writeObject(activity, "CodeICD10",new ArrayList<String>() );
										 writeObject(activity, "NameConditionICD10",new ArrayList<String>() );
										 } catch (Exception e) {
										 }
										
										// Stops MyService, then opens a fresh Teriac and finishes
										// the calling activity. That order leaves the login form
										// in front.
										activity.stopService(new Intent(activity,MyService.class));
										Intent ii = new Intent(activity.getApplicationContext(),Teriac.class);
										activity.startActivity(ii);
										activity.finish();
										

									}
								})
						.setPositiveButton("No",new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.cancel();
									}
								});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();
		
		 TextView hello =(TextView) alertDialog.findViewById(android.R.id.message);
		 hello.setTextSize(3,9);
		
	}
	
	
/**
 * Runs the same steps as the Yes branch of logout_Message, with no confirmation. The preferences
 * are cleared and committed before the service is stopped and the login screen is started.
 */
public static void logout(Activity activity){
										
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", null);
		editor.putString("hCenterId", null);
		editor.putString("UserId", null);
		editor.putInt("id_calss", 0);
		editor.putString("Name", null);
		editor.putString("Age", null);
		editor.putString("Mobile", null);
		editor.putString("Gender", null);
		editor.putString("NationalID", null);
		editor.putString("Nationality", null);
		editor.putString("BloodType", null);
		editor.putString("Email", null);
		editor.putString("MaritalStatus", null);

		editor.putString("ContactPersonName", null);
		editor.putString("ContactPersonRelation", null);
		editor.putString("ContactPersonPhoneNumber", null);

		editor.putBoolean("Smoking", false);
		editor.putBoolean("Alcoholic", false);
		editor.putBoolean("Drugs", false);
		
		editor.putString("LastDateCheckNewAppointment", "");
		
		editor.commit();
		
		 try {
		 writeObject(activity, "IdConditionICD10",new ArrayList<String>() );
		 writeObject(activity, "CodeICD10",new ArrayList<String>() );
		 writeObject(activity, "NameConditionICD10",new ArrayList<String>() );
		 } catch (Exception e) {
		 }
		
		activity.stopService(new Intent(activity,MyService.class));
		Intent ii = new Intent(activity.getApplicationContext(),Teriac.class);
		activity.startActivity(ii);
		activity.finish();
		

	}

/**
 * Must run before the activity inflates its views for the style to apply. The font sizes 1, 2 and
 * 3 pick the small, medium and large themes, and any other stored value leaves the current theme
 * unchanged.
 */
public static void SetTheme(Activity activity) {
	if(Teriac.Get_FontSize(activity)==1){
		activity.setTheme(R.style.AppTheme_SizeTextSmall);
	}else if (Teriac.Get_FontSize(activity)==2) {
		activity.setTheme(R.style.AppTheme_SizeTextMedium);
	}else if (Teriac.Get_FontSize(activity)==3) {
		activity.setTheme(R.style.AppTheme_SizeTextLarge);
	}
}

/**
 * Same mapping from font size to style as SetTheme, but using the dialog styles.
 */
public static void SetDialogTheme(Activity activity) {
	if(Teriac.Get_FontSize(activity)==1){
		activity.setTheme(R.style.DialogTheme_SizeTextSmall);
	}else if (Teriac.Get_FontSize(activity)==2) {
		activity.setTheme(R.style.DialogTheme_SizeTextMedium);
	}else if (Teriac.Get_FontSize(activity)==3) {
		activity.setTheme(R.style.DialogTheme_SizeTextLarge);
	}
}

public static boolean ValidateEmail(String email) {
    boolean ValidEmail=true;

    // Only the blank test trims. The checks below work on the untrimmed string, so surrounding
    // spaces become part of the local part or the ending.
    if(!email.toString().trim().equals("")){
    	
    	   if (email.indexOf("@") == -1) {
    		   ValidEmail = false;

 	     } else if (email.indexOf(".") == -1) {
 	    	 ValidEmail = false;

 	     } else if (email.indexOf("..") != -1) {
 	    	 ValidEmail = false;

 	     } else if (email.indexOf("@") != email.lastIndexOf("@")) {
 	    	 ValidEmail = false;

 	     } else if (email.substring(email.lastIndexOf(".") + 1).length() < 2
 	               || email.substring(email.lastIndexOf(".") + 1).length() > 3) {
 	    	 ValidEmail = false;

 	     } else if (email.lastIndexOf(".") < email.indexOf("@")) {
 	    	
 	    	ValidEmail = false;

 	     } else {

	         // By now there is exactly one @ and the last dot comes after it. These substrings
	         // require at least one character before the @ and at least one between the @ and the
	         // last dot, so "@b.com" and "a@.com" both fail.
	         int PositionOfAt = email.indexOf("@");
	         int PositionOfLastdot = email.lastIndexOf(".");
	         String StringFromBeginningToAt = email.substring(0, PositionOfAt);
	         String StringFromAfterAt_ToLastdot = email.substring(PositionOfAt + 1, PositionOfLastdot);

	         if (StringFromBeginningToAt.length() < 1) {
	        	 ValidEmail = false;

	         } else if (StringFromAfterAt_ToLastdot.length() < 1) {
	        	 ValidEmail = false;

	         }

	    }
            
    }
    

    return ValidEmail;
    
}



}
