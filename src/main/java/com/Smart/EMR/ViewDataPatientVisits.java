/*
 * Shows the current patient's visits as a list, loads them from the server one page at a time,
 * filters them by the user's settings, and sends each tap to a view, edit or delete flow. Get_Data
 * fetches one page per request and appends each record to a set of public static parallel lists,
 * which must stay index-aligned with the displayed rows. It then starts itself again with the next
 * page number until the number of records received reaches the Count sent with page one. Taps on
 * the rows and on the add button start other activities, and onActivityResult sends their results
 * on to viewing, to editing through QuickAddVisit, or to DeleteVisit, which reloads from page one
 * on success. Most shared state is static: the lists, the selected position_listView and
 * IsEditable, plus the page counter i that both callbacks of Get_Data read.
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

public class ViewDataPatientVisits extends Fragment {

    /**
     * Row strings shown in the list, in the same order as the entries of the parallel lists below.
     */
    private static ArrayList<String> data_list;
    private static ListView list;
    private static ListAdapterPatientVisits listAdapter;
    /**
     * Activity and Ctx are copied from TabVisits when this class is first initialised, so they
     * keep the values TabVisits held at that moment and are not refreshed per fragment instance.
     */
    public static Activity Activity = TabVisits.activity;
    private static Context Ctx = TabVisits.ctx;
    /**
     * -1 means no row is selected; otherwise it indexes the parallel lists, and DeleteVisit reads
     * it to pick the visit to delete.
     */
    public static int position_listView = -1;
    private String Token;
    private ImageButton btn_add_visit;
    View view;

    /**
     * Page number of the next ViewDataPatientVisits request; every load starts at 1, and only page
     * 1 shows the progress dialog and resets the lists.
     */
    int i = 0;

    /**
     * One entry per kept visit, at the same index in every list; code that adds to or removes from
     * one list must do the same to all of them, as removeLastVisit does.
     */
    public static ArrayList<String> PatientVisitID;
    public static ArrayList<String> DoctorID;
    public static ArrayList<String> VisitDate;
    public static ArrayList<String> ChiefComplaint;
    public static ArrayList<String> HistoryOfPresentIllness;
    public static ArrayList<Boolean> IsHospitalCase;
    public static ArrayList<String> HospitalName;
    public static ArrayList<Integer> Outcome;
    public static ArrayList<Integer> VisitDate_Year;
    public static ArrayList<Integer> VisitDate_Month;
    public static ArrayList<Integer> VisitDate_Day;
    public static ArrayList<Integer> VisitDate_Hour;
    public static ArrayList<Integer> VisitDate_Minute;
    public static ArrayList<Integer> VisitDate_Second;
    public static ArrayList<Integer> VisitType;
    /**
     * Total visit count taken from the first record of page one; it is compared with id_array,
     * which counts every received record whether shown or not, to decide when paging stops.
     */
    private int Count = 0;
    private int id_array = 0;
    /**
     * Whether the selected visit may be edited; recomputed on every tap and when a newly added
     * visit is opened.
     */
    public static boolean IsEditable;
    /**
     * Id of a visit just created by QuickAddVisit; once the reload finishes, Get_Data opens that
     * visit's details.
     */
    private String PatientVisitIdNew = "";
    /**
     * True while the list holds only the No visit placeholder, so taps on it are ignored.
     */
    private boolean NotFoundVisit = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.activity_view_data_patient_visits,
                container, false);
        // Read once here and reused in every request URL this fragment builds.
        Token = Teriac.Get_Token(Activity);
        list = (ListView) view.findViewById(R.id.List_patient_Visits);
        btn_add_visit = (ImageButton) view.findViewById(R.id.btn_add_visit);

        data_list = new ArrayList<String>();

        btn_add_visit.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Cleared before the add flow starts; the handler for request 99 sets it again
                // only when a new id comes back.
                PatientVisitIdNew = "";
                Intent Popup_Menu_Item = new Intent(Activity, QuickAddVisit.class);
                Popup_Menu_Item.putExtra("Edit", false);
                // Request code 99 is shared with the edit flow, and onActivityResult tells the two
                // apart by the returned extras.
                startActivityForResult(Popup_Menu_Item, 99);
            }

        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Skips taps on the placeholder row, which has no entry in the parallel lists.
                if (NotFoundVisit == false) {
                    // The row id is used directly as an index into the parallel lists, so it must
                    // match the row's position in them.
                    position_listView = (int) id;
                    IsEditable = true;
                    // Non-admins start as editable and lose it if the outcome is 1 or 3 while the
                    // matching setting is on, or if another doctor owns the visit while the
                    // only-visit-doctor setting is on; admins keep true. Example: a non-admin,
                    // outcome 2, different DoctorID, that setting on, ends with IsEditable false.
                    if (Teriac.Get_IsAdmin(Activity) == false) {
                        if (IsEditable == true) {
                            if ((Outcome.get(position_listView) == 3 || Outcome.get(position_listView) == 1) && Teriac.Get_PreventEditingPatientVisitWhenStatusIsResolvedOrFailed(Activity)) {
                                IsEditable = false;
                            }
                        }
                        if (DoctorID.get(position_listView)!=null) {
                            if (IsEditable == true) {
                                if (!Teriac.Get_UserId(Activity).equals(DoctorID.get(position_listView)) && Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity)) {
                                    IsEditable = false;
                                }
                            }
                        }
                    }
                    // Routing is separate from IsEditable: non-admins go straight to the details
                    // screen for outcome 3 or for visit permission 5 or 6, and everyone else gets
                    // the menu, whose choice comes back as request code 1.
                    if( Teriac.Get_IsAdmin(Activity)==false && (Outcome.get(position_listView)==3)){
                        onClick_btn_view();
                    }else if(Teriac.Get_IsAdmin(Activity)==false && ( Teriac.Get_PermissionsPatientsVisits(Activity)==5 ||  Teriac.Get_PermissionsPatientsVisits(Activity)==6)){
                        onClick_btn_view();
                    }else{

                        android.content.Intent Popup_Menu_Item = new android.content.Intent(
                                Activity, Popup_Menu_Item_Visit.class);
                        startActivityForResult(Popup_Menu_Item, 1);
                    }


                }
            }
        });
        // Only admins and users with visit permission 7 or 8 see the add button.
        if (Teriac.Get_IsAdmin(Activity) || Teriac.Get_PermissionsPatientsVisits(Activity)==7 || Teriac.Get_PermissionsPatientsVisits(Activity)==8) {
            btn_add_visit.setVisibility(View.VISIBLE);
        } else {
            btn_add_visit.setVisibility(View.GONE);
        }

        if (Teriac.haveNetworkConnection(Activity)) {
            i = 1;
            // The URL carries the token, View_data.id_name and the page number joined by commas,
            // so page 2 would end in ",2".
            new Get_Data().execute(Teriac.IP_address + "/"
                    + "ViewDataPatientVisits" + "/" + Token + "," + View_data.id_name + "," + i);
        } else {
            Teriac.AlertDialog(Activity, "No Internet connection");
        }

        return view;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 returns the menu choice in id_on_click: 0 opens the details view with the same
        // steps as onClick_btn_view, 1 edits and 2 deletes; a missing extra reads as 0. A null
        // result Intent throws inside the try, and the result is ignored.
        if (requestCode == 1) {
            try {
                int id = data.getIntExtra("id_on_click", 0);

                if (id == 0) {
                    Teriac.View_data_ListViewVisits_IdItemOnClick = position_listView;
                    Teriac.View_data_ListViewVisitsOnClick_Id = 0;
                    ListViewVisitsOnClick.RefreshList();
                    TabVisits.ShowScreenListOnItemVisits();

                } else if (id == 1) {
                    onClick_btn_edit();
                } else if (id == 2) {
                    onClick_btn_delete();
                }
            } catch (Exception ex) {

            }
        } else if (requestCode == 99) {
            // Both selection ids are reset to -1 first so no stale row stays selected. A non-empty
            // PatientVisitIdNew means a visit was added and is kept so the reload can open it;
            // otherwise a true Edit extra means an edit was saved and the list is just reloaded. A
            // missing extra or a null Intent throws, and the catch ignores the result.
            try {
                PatientVisitIdNew = "";
                Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
                Teriac.View_data_ListViewVisitsOnClick_Id = -1;
                if (!data.getExtras().getString("PatientVisitIdNew").equals("")) {
                    PatientVisitIdNew = data.getExtras().getString("PatientVisitIdNew");
                    if (Teriac.haveNetworkConnection(Activity)) {
                        i = 1;
                        new Get_Data().execute(Teriac.IP_address + "/"
                                + "ViewDataPatientVisits" + "/" + Token + "," + View_data.id_name + "," + i);
                    } else {
                        Teriac.AlertDialog(Activity, "No Internet connection");
                    }

                } else if (data.getExtras().getBoolean("Edit")) {
                    if (Teriac.haveNetworkConnection(Activity)) {
                        i = 1;
                        new Get_Data().execute(Teriac.IP_address + "/"
                                + "ViewDataPatientVisits" + "/" + Token + "," + View_data.id_name + "," + i);
                    } else {
                        Teriac.AlertDialog(Activity, "No Internet connection");
                    }
                }
            } catch (Exception ex) {

            }
        }

    }

    /**
     * The Teriac fields are set before RefreshList and ShowScreenListOnItemVisits run, with 0 as
     * the on-click id, the same as the menu's view choice.
     */
    public void onClick_btn_view() {

        Teriac.View_data_ListViewVisits_IdItemOnClick = position_listView;
        Teriac.View_data_ListViewVisitsOnClick_Id = 0;
        ListViewVisitsOnClick.RefreshList();
        TabVisits.ShowScreenListOnItemVisits();
    }

    /**
     * Opens QuickAddVisit in edit mode; Position passes the selected index into the parallel
     * lists, and the result comes back as request 99.
     */
    public void onClick_btn_edit() {

        android.content.Intent Popup_Menu_Item = new android.content.Intent(
                Activity, QuickAddVisit.class);
        Popup_Menu_Item.putExtra("Edit", true);
        Popup_Menu_Item.putExtra("Position", position_listView);
        startActivityForResult(Popup_Menu_Item, 99);
    }

    /**
     * Asks for confirmation before DeleteVisit runs. The dialog can't be cancelled by the back
     * key, Yes sits on the negative button and No on the positive one, and only Yes sends the
     * request. Any exception while building or showing the dialog is swallowed.
     */
    public void onClick_btn_delete() {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(View_data.activity);
            alertDialogBuilder
                    .setTitle(Activity.getString(R.string.app_name))
                    .setIcon(R.drawable.icon_teriac)
                    .setMessage("You are going to delete the selected Visit record, Are you sure?")
                    .setCancelable(false)
                    .setNegativeButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The delete request carries only the token in its URL; the
                                    // visit id goes in the POST body.
                                    if (Teriac.haveNetworkConnection(Activity)) {
                                        new DeleteVisit().execute(Teriac.IP_address + "/"
                                                + "DeleteVisit" + "/" + Token);
                                    } else {
                                        Teriac.AlertDialog(Activity, "No Internet connection");
                                    }
                                }
                            })
                    .setPositiveButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            // The message view exists only once the dialog is shown, so its text size, 9 points,
            // is set after show().
            TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
        } catch (Exception e) {

        }

    }

    /**
     * Fetches one page of visits over HTTPS, then on the UI thread merges it into the parallel
     * lists and rebinds the adapter. After that it either finishes, opening a pending new visit,
     * or starts the next page.
     */
    class Get_Data extends AsyncTask<String, String, String> {

        private JSONObject emp;
        private JSONArray ee;

        protected void onPreExecute() {

            // Only page 1 shows the dialog; later pages keep the one still shown from earlier
            // pages.
            if (i == 1) {
                if (!View_data.pDialog.isShowing()) {
                    View_data.pDialog.show();
                }
            }
        }

        /**
         * Any network or parse failure is swallowed and leaves emp null, which onPostExecute
         * reports; the return value is unused.
         */
        protected String doInBackground(String... f_url) {

            try {
                DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                HttpGet httpget = new HttpGet(f_url[0]);

                HttpResponse response = httpsclient.execute(httpget);
                HttpEntity ent = response.getEntity();
                // getContentLength returns -1 when the length is unknown, so only an explicit
                // zero-length body is skipped.
                if (ent.getContentLength() != 0) {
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

            } catch (Exception ee) {
            }
            return null;

        }

        protected void onPostExecute(String file_url) {
            if (emp == null) {
                try {
                    View_data.pDialog.dismiss();
                } catch (Exception ex) {

                }
                Teriac.AlertDialog(Activity, "Unable to load visits, please try again");
                return;
            }
            try {
                // A missing result key or a malformed record throws into the catch at the end,
                // which logs the user out.
                ee = emp.getJSONArray("ViewDataPatientVisitsResult");
                if (ee.length() > 0) {

                    // Page 1 starts a fresh load: every list is replaced and Count is read from
                    // the first record, so later pages only append.
                    if (i == 1) {
                        data_list = new ArrayList<String>();
                        id_array = 0;
                        Count = 0;
                        NotFoundVisit = false;
                        Count = (ee.getJSONObject(0)).getInt("Count");
                        PatientVisitID = new ArrayList<String>();
                        DoctorID = new ArrayList<String>();
                        VisitDate = new ArrayList<String>();
                        ChiefComplaint = new ArrayList<String>();
                        HistoryOfPresentIllness = new ArrayList<String>();
                        IsHospitalCase = new ArrayList<Boolean>();
                        HospitalName = new ArrayList<String>();
                        Outcome = new ArrayList<Integer>();
                        VisitDate_Year = new ArrayList<Integer>();
                        VisitDate_Month = new ArrayList<Integer>();
                        VisitDate_Day = new ArrayList<Integer>();
                        VisitDate_Hour = new ArrayList<Integer>();
                        VisitDate_Minute = new ArrayList<Integer>();
                        VisitDate_Second = new ArrayList<Integer>();
                        VisitType = new ArrayList<Integer>();

                    }

                    // This loop's i shadows the page-counter field i; the field is used again only
                    // after the loop.
                    for (int i = 0; i < ee.length(); i++) {
                        JSONObject e1 = ee.getJSONObject(i);

                        PatientVisitID.add(e1.getString("PatientVisitID"));
                        DoctorID.add(e1.getString("DoctorID"));
                        VisitDate.add(e1.getString("VisitDate"));
                        ChiefComplaint.add(e1.getString("ChiefComplaint"));
                        HistoryOfPresentIllness.add(e1.getString("HistoryOfPresentIllness"));
                        IsHospitalCase.add(e1.getBoolean("IsHospitalCase"));
                        HospitalName.add(e1.getString("HospitalName"));
                        Outcome.add(e1.getInt("Outcome"));
                        VisitDate_Year.add(e1.getInt("VisitDate_Year"));
                        VisitDate_Month.add(e1.getInt("VisitDate_Month"));
                        VisitDate_Day.add(e1.getInt("VisitDate_Day"));
                        VisitDate_Hour.add(e1.getInt("VisitDate_Hour"));
                        VisitDate_Minute.add(e1.getInt("VisitDate_Minute"));
                        VisitDate_Second.add(e1.getInt("VisitDate_Second"));
                        VisitType.add(e1.getInt("VisitType"));
                        // Type codes 1, 2 and 3 map to labels, and any other value falls back to
                        // Normal.
                        String StringVisitType = "Normal";
                        if (e1.getInt("VisitType") == 1) {
                            StringVisitType = "Normal";
                        } else if (e1.getInt("VisitType") == 2) {
                            StringVisitType = "Pregnancy";
                        } else if (e1.getInt("VisitType") == 3) {
                            StringVisitType = "Fertility";
                        }
                        // Labels and values are joined with no separators; type 2 with complaint
                        // Cough gives a string ending in VisitType:PregnancyChiefComplaint:Cough.
                        String Data = "VisitDate:"
                                + e1.getString("VisitDate") + "VisitType:"
                                + StringVisitType + "ChiefComplaint:"
                                + e1.getString("ChiefComplaint");

                        // Both ids are trimmed so surrounding spaces don't break the comparisons
                        // below.
                        String PVHCenterSpecialityID = e1.getString("HCenterSpecialityID").trim();
                        String HCenterSpecialityID = Teriac.Get_HCenterSpecialityID(Activity).trim();
                        long IsPatientFamilyHistoryRequired = Teriac.Get_IsPatientFamilyHistoryRequired(Activity);
                        // This local DoctorID shadows the static list for the rest of the loop
                        // body.
                        String DoctorID = e1.getString("DoctorID").trim();
                        String UserId = Teriac.Get_UserId(Activity).trim();
                        // Only non-admins with a positive IsPatientFamilyHistoryRequired are
                        // filtered. Mode 1 keeps the visit when both speciality ids match, or when
                        // either is blank. Mode 2 keeps it only when the visit's doctor is the
                        // current user, and any other positive mode keeps nothing.
                        if (IsPatientFamilyHistoryRequired > 0 && Teriac.Get_IsAdmin(Activity) == false) {

                            if (IsPatientFamilyHistoryRequired == 1){
                                if (!PVHCenterSpecialityID.equals("") && !HCenterSpecialityID.equals("")) {
                                    if (PVHCenterSpecialityID.equals(HCenterSpecialityID))
                                        data_list.add(Data);
                                } else {
                                    data_list.add(Data);
                                }

                            } else if (IsPatientFamilyHistoryRequired == 2){
                                if(DoctorID.equals(UserId))
                                    data_list.add(Data);
                            }


                        } else {
                            data_list.add(Data);
                        }
                        // Each record adds one entry to every parallel list but at most one row to
                        // data_list, so a shorter data_list means this record was filtered out.
                        // Its entries are then dropped, keeping list index equal to row index.
                        if (data_list.size() < PatientVisitID.size()) {
                            removeLastVisit();
                        }
                        // Counts every received record, shown or not, so filtering never stops
                        // paging early.
                        id_array++;

                    }// end for

                    // The adapter is rebuilt after every page, so rows appear as pages arrive.
                    listAdapter = new ListAdapterPatientVisits(Ctx, data_list);

                    list.setAdapter(listAdapter);

                    // Example: Count 25 and pages of 10 give id_array 10, 20, then 25, so the
                    // third page ends paging. If id_array skips past Count, it never matches, and
                    // paging continues until an empty page.
                    if (id_array == Count) {
                        try {
                            View_data.pDialog.dismiss();
                        } catch (Exception e) {

                        }
                        TabVisits.View();
                        // When a new visit is pending and the user is not a non-admin with visit
                        // permission 5, the loop below finds it by id, recomputes IsEditable with
                        // the tap rules and opens its details; if no id matches, nothing opens.
                        if (  (Teriac.Get_IsAdmin(Activity) == false && Teriac.Get_PermissionsPatientsVisits(Activity)==5) || PatientVisitIdNew.equals("") ) {
                        } else {
                            for (int i = 0; i < PatientVisitID.size(); i++) {
                                if (PatientVisitID.get(i).equals(PatientVisitIdNew)) {
                                    Teriac.View_data_ListViewVisits_IdItemOnClick = i;
                                    Teriac.View_data_ListViewVisitsOnClick_Id = 0;
                                    position_listView = i;
                                    IsEditable = true;
                                    if (Teriac.Get_IsAdmin(Activity) == false) {
                                        if (IsEditable == true) {

                                            if ((Outcome.get(position_listView) == 3 || Outcome.get(position_listView) == 1) && Teriac.Get_PreventEditingPatientVisitWhenStatusIsResolvedOrFailed(Activity)) {
                                                IsEditable = false;
                                            }
                                        }
                                        // DoctorID is the static list again here, since the loop's
                                        // local string is out of scope.
                                        if (DoctorID.get(position_listView) != null) {
                                            if (IsEditable == true) {
                                                if (!Teriac.Get_UserId(Activity).equals(DoctorID.get(position_listView)) && Teriac.Get_OnlyVisitDoctorCanEditVisitRecords(Activity))
                                                    IsEditable = false;
                                            }
                                        }
                                    }
                                    ListViewVisitsOnClick.RefreshList();
                                    TabVisits.ShowScreenListOnItemVisits();
                                    break;
                                }
                            }
                        }

                    } else {
                        // Not all records have arrived, so the next page is requested; the dialog
                        // stays up because onPreExecute shows it only for page 1.
                        i++;
                        new Get_Data().execute(Teriac.IP_address
                                + "/" + "ViewDataPatientVisits" + "/"
                                + Token + "," + View_data.id_name + "," + i);
                    }// end if

                } else {

                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e) {

                    }

                    // An empty first page shows a single No visit row through a plain
                    // ArrayAdapter, with taps blocked by NotFoundVisit; an empty later page just
                    // ends paging.
                    if (i == 1) {
                        NotFoundVisit = true;
                        data_list = new ArrayList<String>();
                        data_list.add("No visit");
                        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(
                                Activity, R.layout.simplerow, data_list);
                        list.setAdapter(listAdapter);

                    } else {
                        TabVisits.View();
                    }

                }// end if
            } catch (Exception e) {

                try {
                    View_data.pDialog.dismiss();
                } catch (Exception ex) {

                }
                // Any JSON error in the response, including a malformed record, logs the user out.
                Teriac.logout(Activity);
            }
        }

    }

    /**
     * Sends a delete for the selected visit and, on success, reloads the list from page 1.
     */
    class DeleteVisit extends AsyncTask<String, String, String> {

        private JSONObject emp;

        protected void onPreExecute() {

            if (!View_data.pDialog.isShowing()) {
                View_data.pDialog.show();
            }

        }

        protected String doInBackground(String... f_url) {
            try {
                DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                HttpPost httpost = new HttpPost(f_url[0]);

                // The body is {"item":{"ItemID":<visit
                // id>,"AddAuditTrail_item":<Teriac.AddAuditTrail>}}, with the id read from
                // PatientVisitID at position_listView, so that index must still point at the
                // chosen row when the task runs.
                JSONStringer DeleteItem = new JSONStringer().object()
                        .key("item").object()
                        .key("ItemID")
                        .value(PatientVisitID.get(position_listView))
                        .key("AddAuditTrail_item").value(Teriac.AddAuditTrail).endObject()
                        .endObject();
                StringEntity se = new StringEntity(DeleteItem.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");

                HttpResponse response = httpsclient.execute(httpost);

                HttpEntity ent = response.getEntity();

                if (ent.getContentLength() != 0) {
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

            } catch (Exception ex) {

            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            if (emp == null) {
                try {
                    View_data.pDialog.dismiss();
                } catch (Exception e) {

                }
                Teriac.AlertDialog(Activity, "Unable to delete the visit, please try again");
                return;
            }
            try {
                // Delete_Done reloads, Delete_Error reports the visit as already deleted and
                // Token_Error logs out; any other value falls through to the final dismiss.
                String ee = emp.getString("DeleteVisitResult");
                if (ee.equals("Delete_Done")) {
                    // The selection and the pending new id are cleared because the deleted row no
                    // longer exists.
                    position_listView = -1;
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e) {

                    }
                    PatientVisitIdNew = "";
                    Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
                    if (Teriac.haveNetworkConnection(Activity)) {
                        i = 1;
                        new Get_Data().execute(Teriac.IP_address + "/"
                                + "ViewDataPatientVisits" + "/" + Token + "," + View_data.id_name + "," + i);
                    } else {
                        Teriac.AlertDialog(Activity, "No Internet connection");
                    }

                } else if (ee.equals("Delete_Error")) {
                    Teriac.AlertDialog(Activity,"Already Deleted");
                } else if (ee.equals("Token_Error")) {
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e) {

                    }
                    Teriac.logout(Activity);
                }

            } catch (Exception ex) {
                try {
                    View_data.pDialog.dismiss();
                } catch (Exception e1) {

                }
                // A missing result key also logs out, returning before the final dismiss.
                Teriac.logout(Activity);
                return;
            }
            try {
                View_data.pDialog.dismiss();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Drops the newest entry from all fifteen parallel lists together; within this class it is
     * called only right after a record was appended, so every list is non-empty here.
     */
    private static void removeLastVisit() {
        int last = PatientVisitID.size() - 1;
        PatientVisitID.remove(last);
        DoctorID.remove(last);
        VisitDate.remove(last);
        ChiefComplaint.remove(last);
        HistoryOfPresentIllness.remove(last);
        IsHospitalCase.remove(last);
        HospitalName.remove(last);
        Outcome.remove(last);
        VisitDate_Year.remove(last);
        VisitDate_Month.remove(last);
        VisitDate_Day.remove(last);
        VisitDate_Hour.remove(last);
        VisitDate_Minute.remove(last);
        VisitDate_Second.remove(last);
        VisitType.remove(last);
    }

    /**
     * Rebuilds every row string from the static lists with the same format and type labels as
     * Get_Data, but without filtering, since filtered records were already removed from the lists.
     * It needs PatientVisitID to be non-null, so at least one page must have loaded, and it needs
     * list and Ctx to be set.
     */
    public static void RefreshList() {
        data_list = new ArrayList<String>();
        String VisitType_String;
        for (int i = 0; i < PatientVisitID.size(); i++) {
            VisitType_String = "Normal";
            if (VisitType.get(i) == 1)
                VisitType_String = "Normal";
            else if (VisitType.get(i) == 2)
                VisitType_String = "Pregnancy";
            else if (VisitType.get(i) == 3)
                VisitType_String = "Fertility";

            data_list.add("VisitDate:" + VisitDate.get(i) + "VisitType:"
                    + VisitType_String + "ChiefComplaint:"
                    + ChiefComplaint.get(i));
        }
        listAdapter = new ListAdapterPatientVisits(Ctx, data_list);

        list.setAdapter(listAdapter);
    }

}
