/*
 * Shows the fertility flow sheet records of the selected patient visit as a list, fetching them
 * page by page from the server into parallel static arrays indexed by record position.
 * onCreateView reads the token and visit ID, calls RefreshData and decides whether the add button
 * is shown. RefreshData starts Get_Data on page 1, and each Get_Data fills the arrays and the
 * list, then launches the next page until the loaded count reaches the server's Count. Edit and
 * Delete take a position into those arrays. Delete hands it to
 * DeletePatientVisitsFertilityFlowSheet through a static field, and a successful delete reloads
 * everything from page 1.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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

public class DataPatientVisitsFertilityFlowSheet extends Fragment {

	// Items Data
	public static String[] PVFertilityFlowSheetItem;
	/**
	 * These arrays run parallel to PVFertilityFlowSheetItem: index i in each holds one field of
	 * the same record. They are reallocated to Count when page 1 arrives and filled in arrival
	 * order, so index i also matches row i of the list.
	 */
	public static String[] Date;
	public static int[] Date_yyy;
	public static int[] Date_mm;
	public static int[] Date_dd;
	public static String[] Gonad;
	public static String[] AAnt;
	public static String[] RtOvery;
	public static String[] LtOvery;
	public static String[] Day;
	public static String[] Notes;

	public static String PatientVisitID;
	static View view;
	static ArrayList<String> data_list;
	static ListView list;
	/**
	 * Current page being requested; the value 1 marks a fresh load, which resets the arrays and is
	 * the only page that shows the progress dialog.
	 */
	static int pageNumber = 0;
	/**
	 * Total record count reported by the server on page 1, compared against id_array to decide
	 * whether more pages are needed.
	 */
	private static int Count = 0;
	/**
	 * Next free array index, which also equals the number of records loaded so far.
	 */
	private static int id_array = 0;

	private ImageButton btn_add;

	static ListAdapterPatientVisitsFertilityFlowSheet listAdapter;

	static String Token;
	/**
	 * Shared by every static method and task for dialogs, intents and adapters; onCreateView
	 * refreshes both from TabVisits.
	 */
	static Activity Activity = TabVisits.activity;
	static Context Ctx = TabVisits.ctx;
	/**
	 * Set false when page 1 comes back empty and the list only holds the placeholder row; Edit
	 * checks it.
	 */
	static boolean FoundData = true;
	// -----------------------------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		view = Inflater.inflate(R.layout.activity_data_patient_visits_fertility_flow_sheet, Container,false);
		Activity = TabVisits.activity;
		Ctx = TabVisits.ctx;

			list = (ListView) view
					.findViewById(R.id.ListFertilityFlowSheet);

			btn_add = (ImageButton) view.findViewById(R.id.btn_add);
			data_list = new ArrayList<String>();

			Token = Teriac.Get_Token(Activity);

			// The visit ID is taken from the visits list at the index of the visit the user
			// clicked.
			PatientVisitID = ViewDataPatientVisits.PatientVisitID
					.get(Teriac.View_data_ListViewVisits_IdItemOnClick);

			
				// Called only after list, Token and PatientVisitID are set, because Get_Data reads
				// all three.
				RefreshData();
			
				
			// List View On Item Click Listener
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
				}
			});
			// Add Button On Click Listener
			btn_add.setOnClickListener(new View.OnClickListener() {
				// Opens the popup in add mode; Edit opens the same popup with "Edit" true and the
				// record position.
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Activity,
							PopupMenuPatientVisitAddFertilityFlowSheet.class);
					intent.putExtra("Edit", false);
					Activity.startActivity(intent);

				}
			});

			// Check Permission
				if (!Teriac.Get_IsAdmin(Activity)
						&& (ViewDataPatientVisits.Outcome
								.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 1 || ViewDataPatientVisits.Outcome
								.get(Teriac.View_data_ListViewVisits_IdItemOnClick) == 3))
					btn_add.setVisibility(View.GONE);
				else if (!Teriac.Get_IsAdmin(Activity)
						&& (Teriac.Get_PermissionsPatientsVisits(Activity) != 7)
						&& (Teriac.Get_PermissionsPatientsVisits(Activity) != 8))
					btn_add.setVisibility(View.GONE);
				else if (!Teriac.Get_IsAdmin(Activity)
						&& !ViewDataPatientVisits.DoctorID
								.get(Teriac.View_data_ListViewVisits_IdItemOnClick)
								.equals(Teriac.Get_UserId(Activity)))
					btn_add.setVisibility(View.GONE);
				else
					btn_add.setVisibility(View.VISIBLE);
		
		

		return view;
	}

	// -----------------------------------------------------------------------------------------------
	public static void Edit(int position) {
		
		// Ignored while the placeholder row is shown, so a click on it never opens the editor with
		// a position into arrays that hold no records.
		if(FoundData){
		Intent intent = new Intent(Activity,
				PopupMenuPatientVisitAddFertilityFlowSheet.class);
		intent.putExtra("Edit", true);
		intent.putExtra("Position", position);

		Activity.startActivity(intent);
		
		}
	}

	// -----------------------------------------------------------------------------------------------
	private static int position = 0;

	/**
	 * Asks for confirmation first. "Yes" is wired to the negative button and "No" to the positive
	 * one. The position is stored in the static field only on "Yes", because the delete task reads
	 * it from there rather than from a parameter.
	 */
	public static void Delete(final int Position) {

		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					Activity);
			alertDialogBuilder
					.setTitle(Activity.getString(R.string.app_name))
					.setIcon(R.drawable.icon_teriac)
					.setMessage(
							"You are going to delete the selected Flow sheet record, Are you sure?")
					.setCancelable(false)
					// YES
					.setNegativeButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									position = Position;

									// Without a connection no request is made and only an alert is
									// shown.
									if (Teriac.haveNetworkConnection(Activity))
										new DeletePatientVisitsFertilityFlowSheet()
												.execute(Teriac.IP_address
														+ "/DeletePatientVisitsFertilityFlowSheet/"
														+ Token);
									else
										Teriac.AlertDialog(Activity,
												"No Internet connection");
								}
							})
					// NO
					.setPositiveButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
		
			// + Message Text Size
			TextView textView = (TextView) alertDialog
					.findViewById(android.R.id.message);
			// The message TextView is looked up after show(), once the dialog's views exist; any
			// failure here is swallowed by the surrounding catch.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);

		} catch (Exception e) {
		}

	}

	// -----------------------------------------------------------------------------------------------
	public static void RefreshData() {
		if (Teriac.haveNetworkConnection(Activity)) {
			// A refresh always restarts at page 1, so Get_Data discards the old arrays and rows.
			// The path carries the token, visit ID and page joined by commas, for example
			// ".../ViewDataPatientVisitsFertilityFlowSheet/TOKEN,42,1".
			pageNumber = 1;
			new Get_Data().execute(Teriac.IP_address
					+ "/ViewDataPatientVisitsFertilityFlowSheet/" + Token + ","
					+ PatientVisitID + "," + pageNumber);
		}

		else
			Teriac.AlertDialog(Activity, "No Internet connection");

	}

	// -----------------------------------------------------------------------------------------------
	static class Get_Data extends AsyncTask<String, String, String> {
		private JSONObject emp;
		private JSONArray ee;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Later pages skip this because the dialog from page 1 is still showing until the last
			// page finishes.
			if (pageNumber == 1)
				if (!View_data.pDialog.isShowing())
					View_data.pDialog.show();
		}

		/**
		 * Fetches one page of flow sheet records as JSON
		 * */
		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);

				HttpResponse response = httpsclient.execute(httpget);
				HttpEntity entity = response.getEntity();

				// getContentLength returns -1 when the length is unknown, so only an explicitly
				// empty body is skipped. On any failure emp stays null, which onPostExecute
				// reports.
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

					emp = new JSONObject(sb.toString());

				}

			} // catch for DefaultHttpClient
			catch (Exception e) {
			}
			return null;
		}

		/**
		 * After completing background task fill the list, request the next
		 * page if records remain, and dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// A null emp means the request, the read or the JSON parse failed.
			if (emp == null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(Activity, "Unable to load Flow sheet records");
				return;
			}
			try {
				ee = emp.getJSONArray("ViewDataPatientVisitsFertilityFlowSheetResult");
				if (ee.length() > 0) {
					FoundData = true;

					if (pageNumber == 1) {
						data_list = new ArrayList<String>();
						id_array = 0;
						Count = 0;
						// Count is read from the first record of page 1 and sizes every array. For
						// example, with Count 25 and 10 records per page, pages 1 to 3 fill
						// indexes 0–9, 10–19 and 20–24.
						Count = ee.getJSONObject(0).getInt("Count");

						PVFertilityFlowSheetItem = new String[Count];
						Date = new String[Count];
						Date_yyy = new int[Count];
						Date_mm = new int[Count];
						Date_dd = new int[Count];
						Gonad = new String[Count];
						AAnt = new String[Count];
						RtOvery = new String[Count];
						LtOvery = new String[Count];
						Day = new String[Count];
						Notes = new String[Count];

					}
					// Records are written at id_array rather than i, so each page continues where
					// the previous one stopped.
					for (int i = 0; i < ee.length(); i++) {
						JSONObject c = ee.getJSONObject(i);

						PVFertilityFlowSheetItem[id_array] = c
								.getString("PVFertilityFlowSheetItem");
						Date[id_array] = c.getString("Date");
						Date_yyy[id_array] = c.getInt("Date_yyy");
						Date_mm[id_array] = c.getInt("Date_mm");
						Date_dd[id_array] = c.getInt("Date_dd");
						Gonad[id_array] = c.getString("Gonad");
						AAnt[id_array] = c.getString("AAnt");
						RtOvery[id_array] = c.getString("RtOvery");
						LtOvery[id_array] = c.getString("LtOvery");
						Day[id_array] = c.getString("Day");
						Notes[id_array] = c.getString("Notes");

						// The row text joins the date and the labelled fields directly, with no
						// separators between them.
						data_list.add(Date[id_array] + "Gonad:"
								+ Gonad[id_array] + "AAnt:" + AAnt[id_array] + "RtOvery:"
								+ RtOvery[id_array] + "LtOvery:" + LtOvery[id_array]);

						id_array++;
					}

					// A new adapter is built after every page so the list shows all rows loaded so
					// far.
					listAdapter = new ListAdapterPatientVisitsFertilityFlowSheet(Ctx,
							data_list);
					list.setAdapter(listAdapter);

					// The next page is requested only from here, so pages load strictly one after
					// another. In the example above, after page 3 id_array is 25, equal to Count,
					// and the dialog is dismissed.
					if (id_array != Count) {
						pageNumber += 1;
						new Get_Data()
								.execute(Teriac.IP_address
										+ "/ViewDataPatientVisitsFertilityFlowSheet/"
										+ Token + "," + PatientVisitID + ","
										+ pageNumber);
					} else

						try {
							View_data.pDialog.dismiss();
						} catch (Exception e) {
						}

					return;
				}

				else if (pageNumber == 1) {
					// An empty first page shows a single placeholder row with a plain
					// ArrayAdapter. An empty later page only dismisses the dialog below.
					FoundData = false;
					data_list = new ArrayList<String>();
					data_list.add("No Flow sheet");

					ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
							Activity, R.layout.simplerow, data_list);
					list.setAdapter(listAdapter);
				}

				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}

			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception ee) {
				}
				// A reply that is missing the result array or holds malformed records ends the
				// session rather than showing a partial list.
				Teriac.logout(Activity);
			}
		}
	}
	// -----------------------------------------------------------------------------------------------
	// Delete task
	static class DeletePatientVisitsFertilityFlowSheet extends
			AsyncTask<String, String, String> {
		private JSONObject emp;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			// Unlike Get_Data, the dialog is shown every time, since a delete is a single request.
			if (!View_data.pDialog.isShowing())
				View_data.pDialog.show();
		}

		/**
		 * Posts the delete request and reads the JSON reply
		 * */
		protected String doInBackground(String... f_url) {
			try {

				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpPost httpost = new HttpPost(f_url[0]);

				JSONStringer JsonText = null;

				// The body has the form {"item":{"ItemID":…,"AddAuditTrail_item":…}}, where ItemID
				// is taken from the record at the position saved in the confirm dialog.
				JsonText = new JSONStringer()
						.object()
						.key("item")
						.object()
						.key("ItemID")
						.value(PVFertilityFlowSheetItem[position])
						.key("AddAuditTrail_item")
						.value(Teriac.AddAuditTrail).endObject().endObject();

				StringEntity se = new StringEntity(JsonText.toString());

				httpost.setEntity(se);
				httpost.setHeader("Accept", "application/json");
				httpost.setHeader("Content-type", "application/json");

				HttpResponse response = httpsclient.execute(httpost);
				HttpEntity entity = response.getEntity();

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

					emp = new JSONObject(sb.toString());

				}

			} // catch for DefaultHttpClient
			catch (Exception e) {
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog and
		 * handle the delete result
		 * **/
		protected void onPostExecute(String file_url) {
			if (emp == null) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}
				Teriac.AlertDialog(Activity, "Unable to delete the Flow sheet record");
				return;
			}
			try {
				String ee = emp
						.getString("DeletePatientVisitsFertilityFlowSheetResult");

				try {
					View_data.pDialog.dismiss();
				} catch (Exception e) {
				}

				// On success the whole list is reloaded from page 1, so the arrays are reindexed
				// and positions stay aligned with rows. "Delete_Error" shows an alert,
				// "Token_Error" logs out, and any other value does nothing.
				if (ee.equals("Delete_Done")) {
					RefreshData();
					return;
				}

				else if (ee.equals("Delete_Error"))
					Teriac.AlertDialog(Activity, "Already Deleted");

				else if (ee.equals("Token_Error"))
					Teriac.logout(Activity);

			} catch (Exception e) {
				try {
					View_data.pDialog.dismiss();
				} catch (Exception ee) {
				}

				// A reply without the result key is treated the same way as a token error.
				Teriac.logout(Activity);
			}
		}
	}

}
