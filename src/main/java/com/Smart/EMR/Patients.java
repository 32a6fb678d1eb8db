/*
 * Shows a scrollable list of patient names fetched page by page from a remote service, with text
 * search, a sliding settings panel and buttons to view or add a patient. onCreate builds the views
 * through Create and SetOnClick and asks for page 1. The scroll listener, the search button and
 * the clear button then launch Get_Name tasks, whose onPostExecute appends each name to a shared
 * adapter and its patient ID to a parallel array. The page counter i, the next array slot, the
 * counts, onScroll and the Search1/2/3 flags are shared state: each execute is followed by i++,
 * and the flags must be set before execute because the task reads them as it runs. In All Words
 * mode one word is searched on the server, all pages are fetched, and the other words filter the
 * names locally.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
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

public class Patients extends Activity {

	private EditText edit_text_search;
	private ListView list;
	private ImageButton btn_Quick_Add_Patient;
	private ImageButton btn_search;
	private ImageButton btn_clear;
	private ImageButton btn_fontsize;
	private CheckBox checkBox_starts_with;
	private Button btn_apply;
	private ImageButton btn_show_slider;
	private ImageButton btn_back;
	private ImageButton btn_logout;
	private ImageButton btn_home;
	private ImageButton btn_help;
	private String text_Search;

	/**
	 * Rows shown in the list. listAdapter is built over this list, so adapter add and clear change
	 * it; it is created only in onCreate, which lets the fresh adapter in RefreshActivity show
	 * rows already loaded.
	 */
	private ArrayList<String> planetList;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Next free slot in name and Id_name; reset to 0 whenever a new listing or search starts.
	 */
	private int id_arrayId_name = 0;
	/**
	 * Page number for the next request, starting at 1. Each execute is followed by i++, so while
	 * page 1's result is handled i is 2, which onPostExecute treats as the first page.
	 */
	private int i = 1;
	/**
	 * Parallel to the list rows: Id_name holds the PatientID passed on a row click, name the shown
	 * text; both are sized to the server's Count when the first page arrives.
	 */
	private String[] Id_name;
	private String[] name;
	/**
	 * Running total of rows received over all pages, shown as "Displayed Patients: N" and later
	 * parsed back from that label.
	 */
	private int sizediplayed = 0;
	/**
	 * Total matches from the Count field of the first item in each response. With 50 rows a page,
	 * the test i < Count/50.0 + 1 allows pages 1 to 3 for Count 120 (limit 3.4) and only page 1
	 * for Count 50 (limit 2.0).
	 */
	private int Count_Patients = 0;
	private ProgressDialog pDialog;
	/**
	 * False while a page request is outstanding, so the repeated onScroll callbacks at the list
	 * end don't start duplicate requests; set back to true in onPostExecute.
	 */
	private boolean onScroll = true;
	private String hCenterId;
	private String Token;
	/**
	 * Active query: Search1 and Search2 post the typed text to /Search1/ and /Search2/, Search3 is
	 * the All Words mode; all false means the plain GetIdName listing.
	 */
	private boolean Search1 = false;
	private boolean Search2 = false;
	private boolean Search3 = false;
	/**
	 * In All Words mode, allows the local word filter once every page has arrived.
	 */
	private boolean t = false;
	/**
	 * Set by a search so the clear button acts only after one has run.
	 */
	private boolean clear = false;
	/**
	 * Words of an All Words query: text_search1 in typed order, text_search2 reordered so that its
	 * first word goes to the server and the rest filter locally.
	 */
	private String[] text_search1;
	private String[] text_search2;

	private Spinner DropDownList_search_Mode;
	/**
	 * Spinner position picked in the panel (0 As Written, 1 All Words); stored in preferences only
	 * when Apply is pressed.
	 */
	private int result_DropDownList_search_Mode;

	private SlidingMenu menu;
	Activity activity = this;
	private TextView textView_Displayed_patients;
	private LinearLayout LinearLayout_list_view_patient;
	private LinearLayout LinearLayout_settings_search;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		planetList = new ArrayList<String>();

		// Create must come before SetOnClick, which attaches listeners to the views Create finds.
		Create();
		SetOnClick();

		// Requests page 1 of the unfiltered listing; i then becomes 2, so scrolling continues with
		// page 2.
		if (Teriac.haveNetworkConnection(activity)) {
			i = 1;
			new Get_Name().execute(Teriac.IP_address + "/GetIdName/" + Token
					+ "," + hCenterId + "," + i);
			i++;

		} else {
			Teriac.AlertDialog(activity, "No Internet connection");
		}

	}

	/**
	 * Inflates the layout and finds every view again, so it runs both at start and from
	 * RefreshActivity; the NewApi suppression covers RelativeLayout.removeRule below, which needs
	 * API 17.
	 */
	@SuppressLint("NewApi")
	public void Create() {

		Teriac.SetTheme(this);
		setContentView(R.layout.activity_patients);

		// Portrait is forced only when rotation is turned off; otherwise rotations reach
		// onConfigurationChanged.
		if (!Teriac.screen_rotation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.activity_settings_search);

		list = (ListView) findViewById(R.id.list_view_patient);
		edit_text_search = (EditText) findViewById(R.id.edit_text_search);
		btn_search = (ImageButton) findViewById(R.id.btnsearchtext);
		btn_clear = (ImageButton) findViewById(R.id.btnclearsearchtext);
		btn_Quick_Add_Patient = (ImageButton) findViewById(R.id.btn_Quick_Add_Patient);
		btn_show_slider = (ImageButton) findViewById(R.id.btn_showslide);
		textView_Displayed_patients = (TextView) findViewById(R.id.textView_Displayed_patients);
		checkBox_starts_with = (CheckBox) findViewById(R.id.checkBox_settings_search);
		// The checkbox and spinner start from the saved preferences, not from the last unsaved
		// choice.
		checkBox_starts_with.setChecked(Get_starts_with());

		DropDownList_search_Mode = (Spinner) findViewById(R.id.drop_down_list_mode);
		btn_apply = (Button) findViewById(R.id.btn_apply);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_logout = (ImageButton) findViewById(R.id.btn_logout);
		btn_home = (ImageButton) findViewById(R.id.btn_home);
		btn_help = (ImageButton) findViewById(R.id.btn_help);
		btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);

		LinearLayout_settings_search = (LinearLayout) findViewById(R.id.LinearLayout_settings_search);
		// The panel's width is known only after layout, so the sliding menu's behind width is set
		// in a posted Runnable.
		LinearLayout_settings_search.post(new Runnable() {

			@Override
			public void run() {
				menu.setBehindWidth(LinearLayout_settings_search.getWidth());
			}
		});

		LinearLayout_list_view_patient = (LinearLayout) findViewById(R.id.LinearLayout_list_view_patient);

		ArrayList<String> ArrayList1 = new ArrayList<String>();
		ArrayList1.add("As Written");
		ArrayList1.add("All Words");
		DropDownListAdapter dataAdapter = new DropDownListAdapter(activity,
				ArrayList1);
		DropDownList_search_Mode.setAdapter(dataAdapter);
		DropDownList_search_Mode.setSelection(Get_Search_mode());

		// This dialog is shown by btn_search for All Words searches; Get_Name creates its own for
		// the other requests.
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage("Please wait..");
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(false);

		hCenterId = Teriac.Get_hCenterId(activity);
		Token = Teriac.Get_Token(activity);

		// The adapter is not attached here; onPostExecute or RefreshActivity attaches it.
		listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow,
				planetList);

		if (Teriac.ViewButtonQuickAddPatient(activity)) {
			btn_Quick_Add_Patient.setVisibility(View.VISIBLE);

		} else {
			// With the quick add button gone, the clear button loses its LEFT_OF rule and aligns
			// to the parent's right edge, taking the vacated spot.
			btn_Quick_Add_Patient.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn_clear
					.getLayoutParams();
			params.removeRule(RelativeLayout.LEFT_OF);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btn_clear.setLayoutParams(params);

		}
	}

	/**
	 * Attaches every listener. It must run after each Create, because Create replaces the views
	 * and the old listeners stay on the discarded ones.
	 */
	public void SetOnClick() {

		LinearLayout_settings_search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}

		});

		// Swipe left on the open panel or swipe right on the list area toggles the sliding menu.
		LinearLayout_settings_search
				.setOnTouchListener(new OnSwipeTouchListener() {
					public boolean onSwipeLeft() {
						menu.toggle();
						return true;
					}
				});

		LinearLayout_list_view_patient.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

			}

		});

		LinearLayout_list_view_patient
				.setOnTouchListener(new OnSwipeTouchListener() {
					public boolean onSwipeRight() {
						menu.toggle();
						return true;
					}
				});

		list.setOnTouchListener(new OnSwipeTouchListener() {
			public boolean onSwipeRight() {
				menu.toggle();
				return true;
			}
		});

		// Enter on key down starts the search and is consumed; other keys pass through.
		edit_text_search.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_ENTER:
						btn_search();
						return true;
					}
				}
				return false;
			}
		});

		btn_search.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				btn_search();
			}

		});

		btn_Quick_Add_Patient.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				Intent intent = new Intent(activity, QuickAddPatient.class);
				startActivityForResult(intent, 99);
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Does nothing until a search has run; then it resets paging, clears the rows and
				// reloads page 1 of the unfiltered listing.
				if (clear) {
					if (Teriac.haveNetworkConnection(activity)) {
						clear = false;
						edit_text_search.setText("");
						listAdapter.clear();
						sizediplayed = 0;
						id_arrayId_name = 0;
						i = 1;
						new Get_Name().execute(Teriac.IP_address + "/GetIdName/"
								+ Token + "," + hCenterId + "," + i);
						i++;
						Search1 = false;
						Search2 = false;
						Search3 = false;
					} else {
						Teriac.AlertDialog(activity, "No Internet connection");
					}
				}
			}

		});

		btn_show_slider.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {
				menu.toggle();
			}

		});

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// A label of 0 means the only row is "None found!", which has no patient ID behind
				// it.
				if (!textView_Displayed_patients.getText().equals(
						"Displayed Patients: 0")) {
					
					if (Teriac.haveNetworkConnection(activity)) {
					// Resets the Teriac view state so View_data opens on the profile tab with
					// nothing selected.
					Teriac.View_data_CurrentTabTag = TabProfile.class
							.toString();
					Teriac.View_data_ListViewProfile_IdItemOnClick = -1;
					Teriac.View_data_ListViewProfile_getPositionForView = 0;

					Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
					Teriac.View_data_ListViewVisitsOnClick_Id = -1;

					Intent viewIntent = new Intent(getApplicationContext(),
							View_data.class);
					// For an ArrayAdapter the item id equals the row position, so it indexes
					// Id_name, which is filled in row order.
					viewIntent.putExtra("id", Id_name[(int) arg3]);
					viewIntent.putExtra("PatientAddNew", false);
					startActivityForResult(viewIntent, 99);
					} else {
						Teriac.AlertDialog(activity, "No Internet connection");
					}

				}

			}

		});

		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (Teriac.haveNetworkConnection(activity)) {

					// Loads the next page when the last row is visible, no request is pending, the
					// list has been scrolled off its first row, and pages remain. Search3 has no
					// branch here because All Words fetches all its pages at once.
					if ((firstVisibleItem + visibleItemCount == totalItemCount)
							&& onScroll
							&& list.getFirstVisiblePosition() != 0
							&& !Search1
							&& !Search2
							&& !Search3
							&& i < ((Count_Patients / 50.0) + 1.0)) {

						onScroll = false;

						new Get_Name().execute(Teriac.IP_address
								+ "/GetIdName/" + Token + "," + hCenterId + ","
								+ i);
						i++;
					} else if ((firstVisibleItem + visibleItemCount == totalItemCount)
							&& onScroll
							&& list.getFirstVisiblePosition() != 0
							&& Search1
							&& i < ((Count_Patients / 50.0) + 1.0)) {
						onScroll = false;
						new Get_Name().execute(Teriac.IP_address + "/Search1/"
								+ Token + "," + hCenterId + "," + i);
						i++;
					} else if ((firstVisibleItem + visibleItemCount == totalItemCount)
							&& onScroll
							&& list.getFirstVisiblePosition() != 0
							&& Search2
							&& i < ((Count_Patients / 50.0) + 1.0)) {
						onScroll = false;
						new Get_Name().execute(Teriac.IP_address + "/Search2/"
								+ Token + "," + hCenterId + "," + i);
						i++;
					}

				} else {
					Teriac.AlertDialog(activity, "No Internet connection");
				}
			}
		});

		btn_apply.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				// Saves the panel choices; btn_search reads the preferences, not the widgets, so
				// changes take effect only after Apply.
				Add_Settings_search(checkBox_starts_with.isChecked(),
						result_DropDownList_search_Mode);
				menu.toggle();

			}

		});

		DropDownList_search_Mode
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Only recorded here; Apply persists it.
						result_DropDownList_search_Mode = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				activity.finish();
			}
		});

		btn_logout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {

				Teriac.logout_Message(activity);
			}
		});

		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				activity.finish();
			}
		});

		btn_help.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View arg0) {
				Intent intent = new Intent(getBaseContext(), Help.class);
				startActivity(intent);
			}
		});

		btn_fontsize.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				Intent intent = new Intent(getBaseContext(),
						Popup_Menu_Select_Font_Size.class);
				startActivityForResult(intent, 100);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The font size popup (100) triggers a rebuild only on RESULT_OK; quick add and patient
		// view (99) always trigger one.
		if (requestCode == 100) {
			if (resultCode == Activity.RESULT_OK) {
				RefreshActivity();
			}
		} else if (requestCode == 99) {
			RefreshActivity();
		}

	}

	// if rotating screen dimension were changed
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		RefreshActivity();

	}

	// refresh activity
	public void RefreshActivity() {
		// Captures scroll position, search text, count label and unsaved panel choices before
		// Create rebuilds the layout and resets them.
		int currentPosition = list.getFirstVisiblePosition();

		String text_search = edit_text_search.getText().toString();
		String text_Displayed_patients = textView_Displayed_patients
				.getText().toString();
		boolean isChecked_Starts_with = checkBox_starts_with.isChecked();
		int id_DropDownList_search_Mode = result_DropDownList_search_Mode;

		Create();
		SetOnClick();

		// A new adapter over the same planetList brings back the loaded rows without a request,
		// and the earlier scroll position is restored.
		listAdapter = new ArrayAdapter<String>(this, R.layout.simplerow,
				planetList);
		list.setAdapter(listAdapter);
		list.setSelectionFromTop(currentPosition, 0);

		edit_text_search.setText(text_search);
		textView_Displayed_patients.setText(text_Displayed_patients);
		// Puts back the on-screen panel state that Create reset to the saved preferences.
		checkBox_starts_with.setChecked(isChecked_Starts_with);
		DropDownList_search_Mode.setSelection(id_DropDownList_search_Mode);

	}

	private void btn_search() {

		if (Teriac.haveNetworkConnection(activity)) {

			clear = true;

			// A blank or spaces-only entry starts no request, though clear is still set.
			if (!edit_text_search.getText().toString().trim().equals("")) {
				Search1 = false;
				Search2 = false;
				Search3 = false;
				i = 1;
				id_arrayId_name = 0;

				Close_Keyboard(edit_text_search);
				listAdapter.clear();
				sizediplayed = 0;

				text_Search = edit_text_search.getText().toString().trim();

				// Mode 0 with starts-with off uses /Search1/, with it on /Search2/; mode 1 (All
				// Words) uses /Search1/ whatever the checkbox says.
				if (!Get_starts_with() && Get_Search_mode() == 0) {
					Search1 = true;
					new Get_Name().execute(Teriac.IP_address + "/Search1/"
							+ Token + "," + hCenterId + "," + i);
					i++;
				} else if (Get_starts_with() && Get_Search_mode() == 0) {
					Search2 = true;
					new Get_Name().execute(Teriac.IP_address + "/Search2/"
							+ Token + "," + hCenterId + "," + i);
					i++;
				} else if (Get_Search_mode() == 1) {

					int u = 0;
					// When rotation is allowed, pins the current orientation during the multi-page
					// search, so no rotation reaches onConfigurationChanged and its rebuild while
					// pages arrive.
					if (Teriac.screen_rotation) {
						if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						} else {
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
					}
					String text = "";
					boolean loop1 = true;

					// Shown here because onPreExecute skips its own dialog when Search3 is set.
					pDialog.show();

					Search3 = true;
					t = true;

					text = edit_text_search.getText().toString().trim();

					// Counts space-separated words: for "a b c" u goes 1 ("b c" left), 2 ("c"
					// left), then 3 on the last word.
					if (text.indexOf(" ") != -1) {
						u++;
						text = text.substring(text.indexOf(" ") + 1);

						// count the words of the search text
						while (loop1) {
							if (text.indexOf(" ") != -1) {
								u++;
								text = text.substring(text.indexOf(" ") + 1);
							} else {
								u++;
								text = text.substring(text.indexOf(" ") + 1);
								loop1 = false;
							}
						}

						text_search1 = new String[u];
						text_search2 = new String[u];

						int iii = 0;

						text = edit_text_search.getText().toString().trim();

						// Second pass over the same text stores each word; the last word is taken
						// whole once no space remains.
						text_search1[iii] = text.substring(0, text.indexOf(" "));
						iii++;
						text = text.substring(text.indexOf(" ") + 1);

						loop1 = true;
						while (loop1) {

							if (text.indexOf(" ") != -1) {
								text_search1[iii] = text.substring(0,
										text.indexOf(" "));
								iii++;
								text = text.substring(text.indexOf(" ") + 1);
							} else {
								text_search1[iii] = text;
								iii++;
								text = text.substring(text.indexOf(" ") + 1);
								loop1 = false;
							}

						}

						// move the common name words to the end
						int uu = 0;
						// Words without any of the three listed strings fill text_search2 from the
						// front in typed order; those containing one fill it from the back. For
						// words A X B with only X listed, the result is A B X.
						int yy = text_search1.length - 1;
						for (int i = 0; i < text_search1.length; i++) {

							if (!(text_search1[i].indexOf("\u0645\u062d\u0645\u062f") == -1
									&& text_search1[i].indexOf("\u0627\u062d\u0645\u062f") == -1 && text_search1[i]
										.indexOf("\u0623\u062d\u0645\u062f") == -1)) {
								text_search2[yy] = text_search1[i];
								yy--;
							} else {
								text_search2[uu] = text_search1[i];
								uu++;

							}
						}
					} else {
						text_search2 = new String[1];
						text_search2[0] = text;
					}
					// Sends text_search2[0] with page 1; onScroll stays false so the scroll
					// listener starts no page of its own.
					if (text.length() == 0) {
					} else {
						new Get_Name().execute(Teriac.IP_address + "/Search1/"
								+ Token + "," + hCenterId + "," + i);
						i++;

						onScroll = false;
					}

				}

			}

		} else {
			Teriac.AlertDialog(activity, "No Internet connection");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A patient added in View_data sets this static flag; the activity restarts with its own
		// intent, reloading from page 1.
		if (View_data.PatientAddNew) {
			View_data.PatientAddNew = false;
			Intent intent = getIntent();

			finish();

			startActivity(intent);
		}
	}

	private void Close_Keyboard(EditText T) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
	}

	/**
	 * commit writes synchronously, so the next Get_starts_with or Get_Search_mode sees the new
	 * values.
	 */
	public void Add_Settings_search(boolean Starts_With, int search_mode) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();

		editor.putBoolean("Starts_With", Starts_With);
		editor.putInt("Search_mode", search_mode);
		editor.commit();
	}

	/**
	 * Defaults to false when never saved.
	 */
	public boolean Get_starts_with() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		return pref.getBoolean("Starts_With", false);
	}

	/**
	 * Defaults to 0 (As Written) when never saved.
	 */
	public int Get_Search_mode() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		return pref.getInt("Search_mode", 0);
	}

	/**
	 * Runs one request and appends its page of results to the list; which endpoint's result is
	 * read depends on the Search flags at the time it runs.
	 */
	class Get_Name extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;
		/**
		 * Becomes true once a result array has been read, letting the error handler tell an empty
		 * result from a failed or unreadable response.
		 */
		private boolean token = false;

		@Override
		protected void onPreExecute() {
			// In All Words mode the dialog shown by btn_search stays up across all page tasks.
			if (!Search3) {
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage("Please wait..");
				pDialog.setIndeterminate(true);
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {

			// The plain listing is a GET with token, centre id and page in the URL; searches are
			// POSTs to the same kind of URL.
			if (!Search1 && !Search2 && !Search3) {
				try {

					DefaultHttpClient httpsclient = new ToolsHttps()
							.httpsClient();

					HttpGet httpget = new HttpGet(f_url[0]);

					HttpResponse response = httpsclient.execute(httpget);

					HttpEntity entity = response.getEntity();
					// getContentLength is negative when the length is unknown, so only an
					// explicitly empty body is skipped; emp then stays null and onPostExecute
					// fails into its catch.
					if (entity.getContentLength() != 0) {
						InputStreamReader is = new InputStreamReader(response
								.getEntity().getContent());
						StringBuilder sb = new StringBuilder();
						// Lines are joined without their line breaks before parsing as JSON.
						BufferedReader br = new BufferedReader(is);
						String read = br.readLine();
						while (read != null) {
							sb.append(read);
							read = br.readLine();

						}
						emp = new JSONObject(sb.toString());
					}
				} catch (Exception e) {
				}

			} else {
				// Search
				try {

					DefaultHttpClient httpsclient = new ToolsHttps()
							.httpsClient();

					HttpPost httpost = new HttpPost(f_url[0]);
					StringEntity se;
					// The JSON body is {"item":{"Name":...}} with the URL-encoded query; All Words
					// sends only its first reordered word.
					if (Search3) {
						JSONStringer ReceivesName = (JSONStringer) new JSONStringer()
								.object().key("item").object()
								.key("Name")
								.value(URLEncoder.encode(text_search2[0].toString().trim()))
								.endObject().endObject();

						se = new StringEntity(ReceivesName.toString());
					} else {
						JSONStringer ReceivesName = (JSONStringer) new JSONStringer()
								.object().key("item").object()
								.key("Name")
								.value(URLEncoder.encode(text_Search.toString().trim()))
								.endObject().endObject();

						se = new StringEntity(ReceivesName.toString());
					}
					httpost.setEntity(se);
					httpost.setHeader("Accept", "application/json");
					httpost.setHeader("Content-type", "application/json");

					HttpResponse response = httpsclient.execute(httpost);

					HttpEntity entity = response.getEntity();
					if (entity.getContentLength() != 0) {
						Reader employeeReader = new InputStreamReader(response
								.getEntity().getContent());
						StringBuilder sb = new StringBuilder();
						char[] buffer = new char[1024];
						int n;
						while ((n = employeeReader.read(buffer)) != -1) {
							sb.append(buffer, 0, n);
						}
						employeeReader.close();
						emp = new JSONObject(sb.toString());
					}
				} catch (Exception e) {
				}

			}
			// The parsed response goes to onPostExecute through emp, not through the return value.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			try {
				// The endpoint name decides the result key; Search3 shares Search1's key because
				// it posts to /Search1/.
				ee = null;
				if (!Search1 && !Search2 && !Search3) {
					ee = emp.getJSONArray("GetIdNameResult");
				} else if (Search1) {
					ee = emp.getJSONArray("Search1Result");
				} else if (Search2) {
					ee = emp.getJSONArray("Search2Result");
				} else if (Search3) {
					ee = emp.getJSONArray("Search1Result");
				}

				token = true;
				list.setVisibility(View.INVISIBLE);
				textView_Displayed_patients.setVisibility(View.INVISIBLE);

				// Counts this page's rows before Count is read, so an empty array (no item 0)
				// fails at the next line with Count_Patients already 0 and token true, which leads
				// to "None found!".
				sizediplayed = sizediplayed + ee.length();

				Count_Patients = 0;
				Count_Patients = ee.getJSONObject(0).getInt("Count");

				// i is 2 only while page 1's result is handled, so the arrays are sized once, to
				// the full Count, and later pages fill the following slots.
				if (i == 2) {
					Id_name = new String[Count_Patients];
					name = new String[Count_Patients];

				}

				// This loop's i hides the page counter; the i == 2 test further down reads the
				// field again.
				for (int i = 0; i < ee.length(); i++) {
					JSONObject jsonItem = ee.getJSONObject(i);

					// Uses the name in the preferred language, falling back to the other one when
					// it is blank.
					if (Teriac.Get_DefaultPatientNameLanguageIsEnglish(activity)) {
						if (!jsonItem.getString("FullName").trim().equals("")) {
							name[id_arrayId_name] = jsonItem
									.getString("FullName");
						} else {
							name[id_arrayId_name] = jsonItem
									.getString("FullNameAr");
						}
					} else {
						if (!jsonItem.getString("FullNameAr").trim()
								.equals("")) {
							name[id_arrayId_name] = jsonItem
									.getString("FullNameAr");
						} else {
							name[id_arrayId_name] = jsonItem
									.getString("FullName");
						}
					}
					Id_name[id_arrayId_name] = jsonItem.getString("PatientID");

					listAdapter.add(name[id_arrayId_name]);

					id_arrayId_name++;
				}

				textView_Displayed_patients.setText("Displayed Patients: "
						+ sizediplayed);
				onScroll = true;

				// Reattaching the adapter redraws the list; restoring the first visible position
				// keeps the place the user scrolled to.
				if (!Search3) {
					int currentPosition = list.getFirstVisiblePosition();
					list.setAdapter(listAdapter);
					list.setSelectionFromTop(currentPosition, 0);

					try {
						pDialog.dismiss();
					} catch (Exception e) {
					}
					list.setVisibility(View.VISIBLE);

					textView_Displayed_patients.setVisibility(View.VISIBLE);
				}

				if (Search3) {
					// once the last page is loaded, keep only names containing every other word
					if (Search3
							&& t
							&& Integer.parseInt(textView_Displayed_patients
									.getText()
									.toString()
									.substring(
											textView_Displayed_patients
													.getText().toString()
													.indexOf(": ") + 2)) == Count_Patients) {
						// Scratch arrays sized to Count, the most that can match the first filter
						// word.
						String[] f_name = new String[Count_Patients];
						String[] f_id = new String[Count_Patients];

						// Starts at word 1 because word 0 was already matched by the server; each
						// pass narrows name and Id_name to the rows containing that word, ignoring
						// case.
						for (int i = 1; i < text_search2.length; i++) {
							int ii = 0;
							for (int y = 0; y < name.length; y++) {
								if (name[y]
										.toUpperCase()
										.indexOf(
												text_search2[i].toUpperCase()
														.trim()) != -1) {
									f_name[ii] = name[y];
									f_id[ii] = Id_name[y];
									ii++;
								}
							}

							// name and Id_name are replaced by the survivors, so row positions
							// still index Id_name correctly for item clicks.
							name = new String[ii];
							Id_name = new String[ii];

							for (int x = 0; x < ii; x++) {
								name[x] = f_name[x];
								Id_name[x] = f_id[x];
							}

							f_name = new String[ii];
							f_id = new String[ii];

						}

						listAdapter.clear();
						for (int x = 0; x < name.length; x++) {
							listAdapter.add(name[x]);
						}
						textView_Displayed_patients
								.setText("Displayed Patients: " + name.length);
						try {
							pDialog.dismiss();
						} catch (Exception e) {
						}

						list.setAdapter(listAdapter);

						list.setVisibility(View.VISIBLE);
						textView_Displayed_patients.setVisibility(View.VISIBLE);
					}

					// Closes the dialog whenever the last page is in, including a single-word
					// search that skips the filter.
					if (Integer.parseInt(textView_Displayed_patients.getText()
							.toString()
							.substring(
									textView_Displayed_patients.getText()
											.toString().indexOf(": ") + 2)) == Count_Patients) {
						try {
							pDialog.dismiss();
						} catch (Exception e) {
						}

					}

					list.setAdapter(listAdapter);

					list.setVisibility(View.VISIBLE);
					textView_Displayed_patients.setVisibility(View.VISIBLE);

				}

				// after the first page, request all remaining pages at once
				if (Search3 && i == 2) {
					// All other pages are requested in one go: for Count 120, pages 2 and 3 start
					// here; onScroll stays false so scrolling adds none.
					while (i < ((Count_Patients / 50.0) + 1.0)) {
						if (Teriac.haveNetworkConnection(activity)) {
							new Get_Name().execute(Teriac.IP_address
									+ "/Search1/" + Token + "," + hCenterId
									+ "," + i);
							onScroll = false;

							// t ends true once the last page's request is launched, enabling the
							// filter when that result brings the count to Count.
							if (!(i + 1 < ((Count_Patients / 50.0) + 1.0))) {
								t = true;
							} else {
								t = false;
							}

						} else {
							Teriac.AlertDialog(activity,
									"No Internet connection");
						}
						i++;

					}

				}

			} catch (Exception e) {
				// Any failure above, including a null emp or a missing key, lands here.
				try {
					pDialog.dismiss();
				} catch (Exception a) {

				}
				// token true with Count 0 means a valid but empty result, shown as a "None found!"
				// row that item clicks ignore; any other failure logs the user out.
				if (Count_Patients == 0 && token) {

					textView_Displayed_patients.setText("Displayed Patients: 0");

					list.setVisibility(View.VISIBLE);
					textView_Displayed_patients.setVisibility(View.VISIBLE);

					listAdapter.add("None found!");

					list.setAdapter(listAdapter);
				} else if (Count_Patients == 0 && !token) {
					Teriac.logout(activity);

				} else {
					Teriac.logout(activity);

				}

			}

		}
	}

}
