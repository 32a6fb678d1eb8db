/*
 * Shows one patient's record in a full-screen tabbed activity. onCreate binds the views and reads
 * the token and patient id. It uses Teriac's admin, user-type and profile-permission values to
 * decide whether only the basic record is shown, then starts Get_Data. Get_Data fetches JSON in
 * the background, then on the UI thread fills the name, a computed age and contact fields, and
 * stores the name, birth date parts and gender in static fields. It then calls AddTab, which adds
 * the Profile tab and possibly the Visits tab as child activities. The More Data toggle and
 * onConfigurationChanged show or hide rows that start hidden on phones in landscape.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends TabActivity so getTabHost supplies the host that AddTab fills; the layout set in
 * onCreate must therefore contain a TabHost with the framework's tabhost id.
 */
public class View_data extends TabActivity {
	/**
	 * Read once in onCreate and sent in the request path to the ViewDataInfo endpoint, ahead of
	 * the patient id.
	 */
	private String Token;
	private TextView Name, Age, Gender, NationalID, PassportNumber, MobileNumber,
			Nationality, BloodType, Email, MaritalStatus, ContactPersonName,
			ContactPersonRelation, ContactPersonPhoneNumber;
	private LinearLayout LinearLayout_TabProfile,
			LinearLayout_TabVisits,
			LinearLayout_ButtonMoreDataInfo
			;
	/**
	 * Public static header labels and layouts, reassigned on every onCreate, so they refer to the
	 * views of the most recently created instance.
	 */
	public static TextView textView_btn_menu_list_Profile,
			textView_btn_menu_list_Visits,
			textView_TitleView_Profile,
			textView_TitleView_Visits;
	/**
	 * Built in Dialog(); pDialog is shown by Get_Data and dismissed on each outcome, while the
	 * download and upload dialogs use a 0 to 100 horizontal bar and are not shown in this class.
	 */
	public static ProgressDialog pDialog, pDialogDownload, pDialogUpload;
	public static LinearLayout LinearLayout_btn_menu_list_Profile,
			LinearLayout_btn_menu_list_Visits;
	
	private LinearLayout LinearLayout_NationalID, LinearLayout_PassportNumber,
			LinearLayout_MobileNumber, LinearLayout_ContactPerson;
	private RelativeLayout RelativeLayout_Age_And_Gender;
	private ImageButton btn_back, btn_logout, btn_home, btn_help,
			btn_MoreDataInfo, btn_fontsize;
	private ScrollView ScrollView_MoreDataInfo;
	private ImageView ImageSmoking, ImageAlcoholic, ImageDrugs;
	/**
	 * Set to this in onCreate and used as the Context for Teriac calls, including those made from
	 * the Get_Data callbacks.
	 */
	static Activity activity;
	public static TabHost tabHost;
	// Viewing tab
	private static TabWidget tabWidget;
	/**
	 * Read from the launching Intent's extras in onCreate; a missing extra reads as false.
	 */
	public static Boolean PatientAddNew = false;
	/**
	 * Birth day, month and year parsed in Get_Data.onPostExecute; they keep their previous values,
	 * 0 at first, until a load succeeds.
	 */
	public static int yyy_DateOfBirth = 0, mm_DateOfBirth = 0,
			dd_DateOfBirth = 0;
	/**
	 * Filled by Get_Data with the full name in the preferred language, falling back to the other
	 * language when the preferred one is blank.
	 */
	public static String PatientName = "";
	/**
	 * Raw Sex value from the response: 0 is shown as Male, 1 as Female and anything else as
	 * Ambiguous.
	 */
	public static int PatientGender = 0;
	/**
	 * Patient id from the Intent extra "id"; joined after the token with a comma in the request
	 * path.
	 */
	public static String id_name;
	/**
	 * True when the user may only see basic data; then the tabs are hidden, AddTab adds nothing
	 * and Back always finishes the activity.
	 */
	private boolean ViewBasicData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_view_data);
		// Assigned before its first use as the Context for Teriac.Get_Token.
		activity = this;
		Dialog();
		Token = Teriac.Get_Token(activity);
		// The launching Intent must carry extras; getExtras() is dereferenced directly, and "id"
		// is required for the request.
		id_name = getIntent().getExtras().getString("id");
		PatientAddNew = getIntent().getExtras().getBoolean("PatientAddNew");

		// Start Lock Screen Orientation
		// Set the phone screen to preset the best screen orientation for
		// devices
		if (!Teriac.screen_rotation)
			/* Constant value: 1 (0x00000001) */
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// End Lock Screen Orientation

		Name = (TextView) findViewById(R.id.Name);
		RelativeLayout_Age_And_Gender = (RelativeLayout) findViewById(R.id.RelativeLayout_Age_And_Gender);
		Age = (TextView) findViewById(R.id.Age);
		Gender = (TextView) findViewById(R.id.Gender);
		LinearLayout_NationalID = (LinearLayout) findViewById(R.id.LinearLayout_NationalID);
		NationalID = (TextView) findViewById(R.id.NationalID);
		LinearLayout_PassportNumber = (LinearLayout) findViewById(R.id.LinearLayout_PassportNumber);
		PassportNumber = (TextView) findViewById(R.id.PassportNumber);
		LinearLayout_MobileNumber = (LinearLayout) findViewById(R.id.LinearLayout_MobileNumber);
		MobileNumber = (TextView) findViewById(R.id.MobileNumber);
		Nationality = (TextView) findViewById(R.id.Nationality);
		BloodType = (TextView) findViewById(R.id.BloodType);
		Email = (TextView) findViewById(R.id.Email);
		MaritalStatus = (TextView) findViewById(R.id.MaritalStatus);
		LinearLayout_ContactPerson = (LinearLayout) findViewById(R.id.LinearLayout_ContactPerson);
		ContactPersonName = (TextView) findViewById(R.id.ContactPersonName);
		ContactPersonRelation = (TextView) findViewById(R.id.ContactPersonRelation);
		ContactPersonPhoneNumber = (TextView) findViewById(R.id.ContactPersonPhoneNumber);
		LinearLayout_ButtonMoreDataInfo = (LinearLayout) findViewById(R.id.LinearLayout_ButtonMoreDataInfo);
		btn_MoreDataInfo = (ImageButton) findViewById(R.id.btn_MoreDataInfo);

		ImageSmoking = (ImageView) findViewById(R.id.img_smoking);
		ImageAlcoholic = (ImageView) findViewById(R.id.img_alcohol);
		ImageDrugs = (ImageView) findViewById(R.id.img_drugs);
		ScrollView_MoreDataInfo = (ScrollView) findViewById(R.id.ScrollView_MoreDataInfo);

		LinearLayout_TabProfile = (LinearLayout) findViewById(R.id.LinearLayout_TabProfile);
		LinearLayout_btn_menu_list_Profile = (LinearLayout) findViewById(R.id.LinearLayout_btnMenuList_Profile);
		textView_btn_menu_list_Profile = (TextView) findViewById(R.id.textView_BtnMenuList_Profile);
		textView_TitleView_Profile = (TextView) findViewById(R.id.textView_TitleView_Profile);
		LinearLayout_TabVisits = (LinearLayout) findViewById(R.id.LinearLayout_TabVisits);
		LinearLayout_btn_menu_list_Visits = (LinearLayout) findViewById(R.id.LinearLayout_btnMenuList_Visits);
		textView_btn_menu_list_Visits = (TextView) findViewById(R.id.textView_BtnMenuList_Visits);
		textView_TitleView_Visits = (TextView) findViewById(R.id.textView_TitleView_Visits);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_help = (ImageButton) findViewById(R.id.btn_help);
		btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);

		// Tab
		tabHost = getTabHost();
		// The widget is kept so that basic-data mode can hide it along with the host.
		tabWidget = tabHost.getTabWidget();

		// On phones in landscape the age, ID, passport and mobile rows start hidden to save
		// height; the More Data toggle and onConfigurationChanged bring them back.
		if (getResources().getBoolean(R.bool.isTablet) == false
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout_Age_And_Gender.setVisibility(View.GONE);
			LinearLayout_NationalID.setVisibility(View.GONE);
			LinearLayout_PassportNumber.setVisibility(View.GONE);
			LinearLayout_MobileNumber.setVisibility(View.GONE);
		} else {
			RelativeLayout_Age_And_Gender.setVisibility(View.VISIBLE);
			LinearLayout_NationalID.setVisibility(View.VISIBLE);
			LinearLayout_PassportNumber.setVisibility(View.VISIBLE);
			LinearLayout_MobileNumber.setVisibility(View.VISIBLE);
		}

		// Non-admin users of type 1 or 4 with profile permission 1 see the basic data only, without tabs
		if (!Teriac.Get_IsAdmin(activity)
				&& (Teriac.Get_UserType(activity) == 1 || Teriac
						.Get_UserType(activity) == 4) && Teriac
						.Get_PermissionsPatientsProfile(activity) == 1) {
			// Restricted users get the extra data panel opened at once: the rows hidden for phone
			// landscape are restored, the toggle button is removed, and the tab host and its
			// widget are hidden.
			ScrollView_MoreDataInfo.setVisibility(View.VISIBLE);

			if (getResources().getBoolean(R.bool.isTablet) == false
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RelativeLayout_Age_And_Gender.setVisibility(View.VISIBLE);
				LinearLayout_NationalID.setVisibility(View.VISIBLE);
				LinearLayout_PassportNumber.setVisibility(View.VISIBLE);
				LinearLayout_MobileNumber.setVisibility(View.VISIBLE);
			}

			LinearLayout_ButtonMoreDataInfo.setVisibility(View.GONE);

			tabHost.setVisibility(View.GONE);
			tabWidget.setVisibility(View.GONE);

			// Checked by AddTab and by the Back button.
			ViewBasicData = true;
		}

		LinearLayout_ButtonMoreDataInfo
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Showing the panel also restores, on phones in landscape, the four rows
						// hidden at start and switches the button image to the hide icon; hiding
						// the panel reverses both.
						if (ScrollView_MoreDataInfo.getVisibility() == View.GONE) {
							ScrollView_MoreDataInfo
									.setVisibility(android.view.View.VISIBLE);

							if (getResources().getBoolean(R.bool.isTablet) == false
									&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								RelativeLayout_Age_And_Gender.setVisibility(View.VISIBLE);
								LinearLayout_NationalID.setVisibility(View.VISIBLE);
								LinearLayout_PassportNumber.setVisibility(View.VISIBLE);
								LinearLayout_MobileNumber.setVisibility(View.VISIBLE);
							}

							btn_MoreDataInfo
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.btn_hidedatainfo));
						} else {
							ScrollView_MoreDataInfo
									.setVisibility(android.view.View.GONE);

							if (getResources().getBoolean(R.bool.isTablet) == false
									&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
								RelativeLayout_Age_And_Gender.setVisibility(View.GONE);
								LinearLayout_NationalID.setVisibility(View.GONE);
								LinearLayout_PassportNumber.setVisibility(View.GONE);
								LinearLayout_MobileNumber.setVisibility(View.GONE);
							}

							btn_MoreDataInfo
									.setBackgroundDrawable(getResources()
											.getDrawable(
													R.drawable.btn_showdatainfo));
						}
					}
				});

		LinearLayout_btn_menu_list_Profile
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TabProfile.OnKeyBack();
					}
				});

		LinearLayout_btn_menu_list_Visits
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						TabVisits.ShowScreenListOnItemVisits();
					}
				});

		// To check if you are connected to the Internet or not
		if (Teriac.haveNetworkConnection(activity)) {
			// The path is IP_address, then /ViewDataInfo/, then the token and patient id joined by
			// a comma. Without a connection nothing is fetched, so the views keep their layout
			// defaults and no tabs are added.
			new Get_Data().execute(Teriac.IP_address + "/ViewDataInfo/" + Token
					+ "," + id_name);
		} else
			Teriac.AlertDialog(activity, "No Internet connection");

		// Back first lets the current tab step back, matching the tag CreateTabActivity set from
		// the tab class's toString(); with no matching tab, or in basic-data mode, the activity
		// finishes.
		btn_back.setOnClickListener(new View.OnClickListener() {// back
					public void onClick(View v) {
						if (!ViewBasicData) {
							if (TabProfile.class.toString().equals(
									tabHost.getCurrentTabTag())) {
								TabProfile.OnKeyBack();

							} else if (TabVisits.class.toString().equals(
									tabHost.getCurrentTabTag())) {
								TabVisits.OnKeyBack();
							} else {
								View_data.this.finish();
							}
						} else
							View_data.this.finish();
					}
				});

		btn_logout.setOnClickListener(new View.OnClickListener() {// Logout
					public void onClick(View v) {
						Teriac.logout_Message(activity);
					}
				});

		// Opens Home and finishes this activity, so Back from Home does not return here.
		btn_home.setOnClickListener(new View.OnClickListener() {// Home
					public void onClick(View v) {
						Intent ii = new Intent(getApplicationContext(),
								Home.class);
						startActivity(ii);
						activity.finish();
					}
				});

		btn_help.setOnClickListener(new View.OnClickListener() {// Help
					public void onClick(View v) {
						Intent a = new Intent(getBaseContext(), Help.class);
						startActivity(a);
					}
				});

		btn_fontsize.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent a = new Intent(getBaseContext(),
						Popup_Menu_Select_Font_Size.class);
				// Request code 100 is the one matched in onActivityResult.
				startActivityForResult(a, 100);
			}
		});

		MobileNumber.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String URL = "";

				// Opens the dialer with a tel: URI; ACTION_DIAL only prefills the number, so no
				// call permission is needed.
				if (MobileNumber.getText() != "") {
					URL = "tel:" + MobileNumber.getText();
					Intent myActivity2 = new Intent(Intent.ACTION_DIAL, Uri
							.parse(URL));
					startActivity(myActivity2);
				}
			}
		});
	}

	/**
	 * Runs instead of recreation only for configuration changes the manifest declares as handled.
	 * The rows are re-hidden or shown only while the extra data panel is closed, so an open panel
	 * keeps them visible.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (ScrollView_MoreDataInfo.getVisibility() != View.VISIBLE) {
			if (getResources().getBoolean(R.bool.isTablet) == false
					&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				RelativeLayout_Age_And_Gender.setVisibility(View.GONE);
				LinearLayout_NationalID.setVisibility(View.GONE);
				LinearLayout_PassportNumber.setVisibility(View.GONE);
				LinearLayout_MobileNumber.setVisibility(View.GONE);
			} else {
				RelativeLayout_Age_And_Gender.setVisibility(View.VISIBLE);
				LinearLayout_NationalID.setVisibility(View.VISIBLE);
				LinearLayout_PassportNumber.setVisibility(View.VISIBLE);
				LinearLayout_MobileNumber.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the three dialogs bound to this activity; it runs in onCreate before Get_Data can
	 * call pDialog.show().
	 */
	public void Dialog() {
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		pDialogDownload = new ProgressDialog(this);
		pDialogDownload.setMessage("Download.....");
		pDialogDownload.setIndeterminate(false);
		pDialogDownload.setCancelable(false);
		pDialogDownload.setMax(100);
		pDialogDownload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		pDialogUpload = new ProgressDialog(this);
		pDialogUpload.setMessage("Upload.....");
		pDialogUpload.setIndeterminate(false);
		pDialogUpload.setCancelable(false);
		pDialogUpload.setMax(100);
		pDialogUpload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	}

	/**
	 * A RESULT_OK from the font size popup finishes this activity and starts it again with the
	 * same Intent, so the views are inflated again and the data is fetched again with the same
	 * extras.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				Intent intent = getIntent();
				finish();
				startActivity(intent);
			}
		}
	}

	/**
	 * Loads the patient record: the GET runs in doInBackground off the UI thread, and every view
	 * update happens in onPostExecute on the UI thread.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		/**
		 * Holds the parsed response; it stays null when the body reports a length of 0.
		 */
		private JSONObject emp = null;
		private JSONArray ee = null;
		/**
		 * Set when the request, the read or the JSON parse throws; onPostExecute then only
		 * dismisses the dialog and shows an alert.
		 */
		private boolean failed = false;

		protected void onPreExecute() {
			// The check avoids calling show on a dialog that is already visible.
			if (!pDialog.isShowing()) {

				pDialog.show();
			}
		}

		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpsclient = new ToolsHttps()
						.httpsClient();

				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				// A content length of 0 skips reading and leaves emp null; a negative value,
				// meaning the length is unknown, still reads the body.
				if (0 != entity.getContentLength()) {
					InputStreamReader is = new InputStreamReader(response
							.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);
					String read = br.readLine();

					// Line breaks are dropped while joining lines; whitespace between JSON tokens
					// is not significant.
					while (read != null) {
						sb.append(read);
						read = br.readLine();

					}
					emp = new JSONObject(sb.toString());
				}

			} catch (Exception e) {
				failed = true;
			}

			// The result is unused; onPostExecute reads emp and failed instead.
			return null;
		}

		protected void onPostExecute(String file_url) {
			// The dismiss runs in its own try so that an error there cannot block the alert.
			if (failed) {
				try {
					pDialog.dismiss();
				} catch (Exception b) {
				}
				Teriac.AlertDialog(activity, "Unable to load data");
				return;
			}

			// Days per month without leap years, indexed by month minus one; used to turn a
			// negative day difference into a positive count.
			int MonthEnd[] = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

			int days, months, yyy,mm,dd, years;
			int Age_yyy = 0;

			String age = "";

			try {
				// With emp null, or with no element 0 in ViewDataInfoResult, this throws and the
				// outer catch logs the user out.
				ee = emp.getJSONArray("ViewDataInfoResult");

				JSONObject e = ee.getJSONObject(0);
				// Get Name
				if (Teriac.Get_DefaultPatientNameLanguageIsEnglish(activity)) {
					// The preferred language comes first; a blank name after trimming falls back
					// to the other language's name.
					if (!e.getString("FullName").trim().equals("")) {
						PatientName = e.getString("FullName");
					} else {
						PatientName = e.getString("FullNameAr");
					}
				} else {
					if (!e.getString("FullNameAr").trim().equals("")) {
						PatientName = e.getString("FullNameAr");
					} else {
						PatientName = e.getString("FullName");
					}
				}

				Name.setText(PatientName);

				// check age
				String FormatDateOfBirth = e.getString("FormatDateOfBirth");
				// FormatDateOfBirth must hold day, month and year separated by spaces. Each part
				// is cut at the next space and parsed, and any other shape throws and leads to
				// logout.
				dd_DateOfBirth = Integer.parseInt(FormatDateOfBirth.substring(0, FormatDateOfBirth.indexOf(" ")));
				FormatDateOfBirth = FormatDateOfBirth.substring(FormatDateOfBirth.indexOf(" ") + 1).trim();
				mm_DateOfBirth= Integer.parseInt(FormatDateOfBirth.substring(0, FormatDateOfBirth.indexOf(" ")));
				yyy_DateOfBirth= Integer.parseInt(FormatDateOfBirth.substring(FormatDateOfBirth.indexOf(" ") + 1).trim());

				// The current year, month and day are read from the device clock by formatting it
				// with a separate pattern for each part.
				Calendar c = Calendar.getInstance();
				SimpleDateFormat df = new SimpleDateFormat("yyyy");
				yyy = Integer.parseInt(df.format(c.getTime()));
				df = new SimpleDateFormat("MM");
				mm = Integer.parseInt(df.format(c.getTime()));
				df = new SimpleDateFormat("dd");
				dd = Integer.parseInt(df.format(c.getTime()));

				// Example: birth day 20 of month 5, today day 10 of month 3, four calendar years
				// later. days is -10, so mm drops to 2; months is 2 - 5 = -3, which becomes 9
				// while yyy drops by one, giving 3 years. Below, days becomes -10 + 31 = 21, so
				// age reads "3 years, 9 months and 21 days".
				days = dd - dd_DateOfBirth;
				if (days < 0) {
					mm--;
				}
				months = mm - mm_DateOfBirth;
				if (months < 0) {
					months = months + 12;
					yyy--;
				}
				years = yyy - yyy_DateOfBirth;
				Age_yyy = years;
				// Years come first, singular for 1; a zero year count leaves age empty so the
				// months lead.
				if (years != 0) {
					if (years == 1) {
						age = years + " year";
					} else {
						age = years + " years";
					}
				}

				// From 17 years on only the years are shown; younger patients also get months and
				// days.
				if (years < 17) {
					if (months != 0) {
						if (years != 0)
							age += ", ";
						if (months == 1) {
							age += months + " month";
						} else
							age += months + " months";
					}

					if (days != 0) {
						if (years != 0 || months != 0)
							age += " and ";
						if (days == 1) {
							age += days + " day";
						} else if (days < 0) {
							// A negative day difference is made positive by adding the length of
							// the birth month taken from MonthEnd.
							days += MonthEnd[mm_DateOfBirth - 1];
							age += days + " days";
						} else
							age += days + " days";
					}

					// All three counts are zero only when the day and month match today's, so the
					// text is replaced.
					if (years == 0 && months == 0 && days == 0) {
						age = "Born today";
					}
				}

				// For patients aged 17 or more with a year count of 0, age stays empty.
				Age.setText(age);

				// The number is underlined to mark it as tappable for the dialer listener set in
				// onCreate.
				if (e.getString("MobileNumber") != "null") {
					SpannableString content = new SpannableString(e
							.getString("MobileNumber"));
					content.setSpan(new UnderlineSpan(), 0,
							e.getString("MobileNumber").length(), 0);
					MobileNumber.setText(content);

				}

				if (e.getString("NationalID") != "null")
					NationalID.setText(e.getString("NationalID"));
				if (e.getString("PassportNumber") != "null")
					PassportNumber.setText(e.getString("PassportNumber"));

				// Stored in the static field before the label is chosen, so it is set even if a
				// later field lookup throws.
				PatientGender = e.getInt("Sex");
				if (e.getInt("Sex") == 0) // Male
					Gender.setText("Male");
				else if (e.getInt("Sex") == 1) // Female
					Gender.setText("Female");
				else
					Gender.setText("Ambiguous");

				if (e.getString("Nationality") != "null")
					Nationality.setText(e.getString("Nationality"));
				if (e.getString("BloodType") != "null")
					BloodType.setText(e.getString("BloodType"));

				if (e.getString("Email") != "null")
					Email.setText(e.getString("Email"));
				if (e.getString("MaritalStatus") != "null")
					MaritalStatus.setText(e.getString("MaritalStatus"));

				if (e.getString("ContactPersonName") != "null")
					ContactPersonName.setText(e
							.getString("ContactPersonName"));
				if (e.getString("ContactPersonRelation") != "null")
					ContactPersonRelation.setText(e
							.getString("ContactPersonRelation"));
				if (e.getString("ContactPersonPhoneNumber") != "null")
					ContactPersonPhoneNumber.setText(e
							.getString("ContactPersonPhoneNumber"));
				if (e.getString("ContactPersonName") == "null"
						&& e.getString("ContactPersonRelation") == "null"
						&& e.getString("ContactPersonPhoneNumber") == "null") {
					LinearLayout_ContactPerson.setVisibility(View.GONE);
				} else {
					LinearLayout_ContactPerson.setVisibility(View.VISIBLE);
				}

				// Risk icons are shown only for admins or users with a non-zero profile
				// permission. The container with id ImageButton is hidden when no icon is visible,
				// and the catch ignores it being absent or not an ImageView.
				if (Teriac.Get_IsAdmin(activity)
						|| Teriac.Get_PermissionsPatientsProfile(activity) != 0) {
					if (e.getBoolean("Smoking")) {
						ImageSmoking.setVisibility(View.VISIBLE);
					} else {
						ImageSmoking.setVisibility(View.GONE);
					}
					if (e.getBoolean("Alcoholic")) {
						ImageAlcoholic.setVisibility(View.VISIBLE);
					} else {
						ImageAlcoholic.setVisibility(View.GONE);
					}
					if (e.getBoolean("Drugs")) {
						ImageDrugs.setVisibility(View.VISIBLE);
					} else {
						ImageDrugs.setVisibility(View.GONE);
					}

					try {
						if (ImageSmoking.getVisibility() == View.GONE
								&& ImageAlcoholic.getVisibility() == View.GONE
								&& ImageDrugs.getVisibility() == View.GONE)
							((ImageView) findViewById(R.id.ImageButton))
									.setVisibility(View.GONE);
						else
							((ImageView) findViewById(R.id.ImageButton))
									.setVisibility(View.VISIBLE);
					} catch (Exception ex) {
					}

				} else {// Hidden in cases without permission
					ImageSmoking.setVisibility(View.GONE);
					ImageAlcoholic.setVisibility(View.GONE);
					ImageDrugs.setVisibility(View.GONE);

					try {
						((ImageView) findViewById(R.id.ImageButton))
								.setVisibility(View.GONE);
					} catch (Exception ex) {
					}

				}

				// Passes on both the whole-year count and the displayed age text.
				Teriac.Add_Patient_Age(activity,Age_yyy,age);

				try {
					pDialog.dismiss();
				} catch (Exception b) {
				}

				// Tabs are added only after a successful load, so the tab activities start after
				// the static patient fields are set.
				AddTab();
			} catch (Exception ex) {
				// Any field or parse error, including an empty body, dismisses the dialog and
				// calls Teriac.logout instead of the alert used for network failures.
				try {
					pDialog.dismiss();
				} catch (Exception b) {
				}
				Teriac.logout(activity);
			}
		}
	}

	/**
	 * Adds the Profile tab in every case and the Visits tab for admins, or for user types 1 and 4
	 * with profile permission 2, 3 or 4; nothing is added in basic-data mode.
	 */
	private void AddTab() {
		if (!ViewBasicData) {
			CreateTabActivity(activity, TabProfile.class, "Profile");

			boolean ViewVisits = false;
			if (Teriac.Get_IsAdmin(activity))
				ViewVisits = true;
			else {
				if (Teriac.Get_UserType(activity) == 1
						|| Teriac.Get_UserType(activity) == 4) {
					if ((Teriac
							.Get_PermissionsPatientsProfile(activity) == 2
							|| Teriac
									.Get_PermissionsPatientsProfile(activity) == 3 || Teriac
							.Get_PermissionsPatientsProfile(activity) == 4))
						ViewVisits = true;
				}
			}
			if (ViewVisits) {
				CreateTabActivity(activity, TabVisits.class, "Visits");
			}

			// Make sure to select tab is correct
			tabHost.setCurrentTabByTag(Teriac.View_data_CurrentTabTag);
			// The tab restored from Teriac.View_data_CurrentTabTag decides which header set is
			// visible; a tag matching neither class leaves both as they were.
			if (Teriac.View_data_CurrentTabTag.equals(TabProfile.class
					.toString())) {
				LinearLayout_TabProfile.setVisibility(View.VISIBLE);
				LinearLayout_TabVisits.setVisibility(View.GONE);
			} else if (Teriac.View_data_CurrentTabTag
					.equals(TabVisits.class.toString())) {
				LinearLayout_TabProfile.setVisibility(View.GONE);
				LinearLayout_TabVisits.setVisibility(View.VISIBLE);
			}

			// Each change saves the tag back to Teriac.View_data_CurrentTabTag so it is selected
			// again when the screen is rebuilt, fades the content in and swaps the header sets.
			tabHost.setOnTabChangedListener(new OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					try {
						Teriac.View_data_CurrentTabTag = tabHost
								.getCurrentTabTag();

						final View currentView = tabHost
								.findViewById(android.R.id.tabcontent);
						if (currentView != null) {
							Animation in;
							in = AnimationUtils.loadAnimation(
									View_data.this.getBaseContext(),
									android.R.anim.fade_in);

							currentView.startAnimation(in);

						}

						if (tabId.equals(TabProfile.class.toString())) {
							LinearLayout_TabProfile.setVisibility(View.VISIBLE);
							LinearLayout_TabVisits.setVisibility(View.GONE);
						} else if (tabId
								.equals(TabVisits.class.toString())) {
							LinearLayout_TabProfile.setVisibility(View.GONE);
							LinearLayout_TabVisits.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
					}
				}
			});
		}
	}

	/**
	 * The tag is the class's toString(), for example "class com.Smart.EMR.TabProfile". The Back
	 * button and the tab listener compare against this exact string, so the tag and those
	 * comparisons must stay in step.
	 */
	public void CreateTabActivity(Activity activity, Class<?> NameClass,
			String Lable) {
		// Create spec
		TabSpec tabSpec = tabHost.newTabSpec(NameClass.toString());
		// Set label
		tabSpec.setIndicator(createTabView(tabHost.getContext(), Lable));
		// Set content
		Intent i = new Intent(activity, NameClass) ;
		// Each tab runs its class as a child activity embedded in the tab content.
		tabSpec.setContent(i);
		// Add to tab host
		tabHost.addTab(tabSpec);
	}

	/**
	 * Inflates the tab indicator from tabs_bg without a parent and sets its tabsText label.
	 */
	private static View createTabView(final Context context, final String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);

		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		return view;
	}
}
