/*
 * Shows one person's standard body measurements, loaded from the server in three chained requests:
 * reading dates, then the times for the chosen date, then the readings for the chosen date and
 * time. onCreateView starts the date request, selecting a date starts the time request, and
 * selecting a time starts the readings request. Every request URL is built from Teriac.IP_address,
 * the session Token and View_data.id_name, and all three tasks share the View_data.pDialog
 * progress dialog. Readings become encoded rows in data_list with a parallel Notes array, and
 * tapping a row opens a popup with that row's note. A missing response shows "Network error",
 * while a parse failure logs the user out.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class ViewDataStandardMeasurement extends Fragment {

    /**
     * Activity and Ctx are read from TabProfile's static fields when the fragment is constructed,
     * so TabProfile must have set them before this fragment is created.
     */
    final Activity Activity = TabProfile.activity;
    final Context Ctx = TabProfile.ctx;
    private String Token;
    View view;
    private ListView list;
    private ListAdapterStandardMeasurement listAdapter;
    private ArrayList<String> data_list;
    /**
     * Holds one note per row of data_list, in the same order, so the note at index k belongs to
     * row k.
     */
    private String[] Notes;
    private TextView textNotes;
    private PopupWindow pwindo;
    private ImageButton btnClosePopup;
    private Spinner spinner_list_ReadingDate;
    private Spinner spinner_list_ReadingTime;
    /**
     * The date strings shown in the date spinner, with consecutive duplicates removed.
     */
    private ArrayList<String> list_ReadingDate;
    /**
     * Display labels for the time spinner (the "Timehh" field), kept index-aligned with
     * list_ReadingTimeHH.
     */
    private ArrayList<String> list_ReadingTime;
    /**
     * The "HH:mm" values (the "TimeHH" field) behind each time label, split apart later to build
     * the readings request.
     */
    private ArrayList<String> list_ReadingTimeHH;
    private DropDownListAdapter dataAdapterDate;
    private DropDownListAdapter dataAdapterTime;

    @Override
    public View onCreateView(final LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {

        view = Inflater.inflate(R.layout.activity_view_data_standard_measurement, Container, false);

        // The token is put into every request URL below as the first comma-separated parameter.
        Token = Teriac.Get_Token(Activity);

        list = (ListView)view.findViewById(R.id.List_standard_measurement);

        data_list = new ArrayList<String>();

        spinner_list_ReadingDate = (Spinner)view.findViewById(R.id.drop_down_list_date);
        // Both spinners stay hidden until their request returns at least one entry.
        spinner_list_ReadingDate.setVisibility(View.GONE);
        list_ReadingDate = new ArrayList<String>();
        spinner_list_ReadingTime = (Spinner)view.findViewById(R.id.drop_down_list_time);
        spinner_list_ReadingTime.setVisibility(View.GONE);
        list_ReadingTime = new ArrayList<String>();
        list_ReadingTimeHH = new ArrayList<String>();

        if (Teriac.haveNetworkConnection(Activity)) {
            // The server takes comma-separated parameters after the path, here token and id, for
            // example ".../ViewDateStandardMeasurement/TOKEN,42".
            new Get_Data_Date().execute(Teriac.IP_address + "/ViewDateStandardMeasurement/" + Token + "," + View_data.id_name);
        }
        else
        {
            Teriac.AlertDialog(Activity, "No Internet connection");
        }

        list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            public void onItemClick(AdapterView<?> av, View v, int position,
                                    long id) {
                try {
                    // When rotation is enabled, the orientation is pinned to the current one while
                    // the popup is open, and SCREEN_ORIENTATION_USER restores it on close or if
                    // building the popup throws.
                    if (Teriac.screen_rotation) {
                        if (Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else {
                            Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }
                    }

                LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.popup_message_standard_measurement, (ViewGroup) view.findViewById(R.id.popup_element_standard_measurement));
                // The popup is 75% of the display in each direction, so a 1080x1920 display gives
                // 810x1440. Passing true makes it focusable so it receives touches and back
                // presses.
                pwindo = new PopupWindow(layout, (int) (Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.75f), (int) (Activity.getWindowManager().getDefaultDisplay().getHeight() * 0.75f), true);
                pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);

                Button btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);
                textNotes = (TextView) layout.findViewById(R.id.TextNotes);

                btnClosePopup.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        if (Teriac.screen_rotation) {
                            Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                        // pwindo is the field assigned just above, so the button always dismisses
                        // the most recently opened popup.
                        pwindo.dismiss();
                    }
                });

                // The row id is used as the index into Notes, which is filled in the same order as
                // data_list. A null Notes or an out-of-range id throws and lands in the catch
                // below.
                textNotes.setText("Notes: " + Notes[(int) id]);

            }catch (Exception e) {
                    // This only resets orientation. The popup was already shown above and stays
                    // open without its text.
                    if (Teriac.screen_rotation) {
                        Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
            }
        });



        spinner_list_ReadingDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // The spinner fires onItemSelected when an adapter is first set, so setting the
                // date adapter in Get_Data_Date starts this time request without any tap.
                String Date = String.valueOf(spinner_list_ReadingDate.getSelectedItem());
                // Spaces in the date are turned into hyphens for the URL, so a value like "A B C"
                // is sent as "A-B-C".
                new Get_Data_Time().execute(Teriac.IP_address + "/ViewTimeStandardMeasurement/" + Token + "," + View_data.id_name + "," + Date.replaceAll(" ", "-"));
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });



        spinner_list_ReadingTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                String Date = String.valueOf(spinner_list_ReadingDate.getSelectedItem());
                // The id indexes list_ReadingTimeHH, which is aligned with the labels in the time
                // spinner. The value is split at its first colon, so "08:30" gives HH "08" and mm
                // "30". Each value must contain a colon.
                String HH = list_ReadingTimeHH.get((int)id).substring(0,list_ReadingTimeHH.get((int)id).indexOf(":"));
                String mm = list_ReadingTimeHH.get((int)id).substring(list_ReadingTimeHH.get((int)id).indexOf(":")+1);
                // replace and replaceAll act the same here because a single space has no regex
                // meaning. Setting the time adapter also fires this listener, which continues the
                // chain into Get_Data.
                new Get_Data().execute(Teriac.IP_address + "/ViewDataStandardMeasurementReadings/" + Token + "," + View_data.id_name + "," + Date.replace(" ", "-") + "," + HH + "," + mm);
            }

            public void onNothingSelected(AdapterView<?> parentView) {

            }

        });



        return view;
    }


    /**
     * Fetches the distinct reading dates and fills the date spinner. Its response is read under
     * the key ViewDateStandardMeasurementResult.
     */
    class Get_Data_Date extends AsyncTask<String, String, String> {
        private JSONObject emp;
        private JSONArray ee;

        @Override
        protected void onPreExecute() {
            // The dialog is shown only if it is not already up, because the chained tasks reuse
            // one dialog and may start while it is showing.
            if(!View_data.pDialog.isShowing()) {
                View_data.pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {


            try{

                DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                HttpGet httpget = new HttpGet(f_url[0]);
                HttpResponse response = httpsclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                long len = entity.getContentLength();

                // getContentLength returns -1 when the length is unknown, so chunked replies are
                // still read. Only an explicit zero length is skipped, which leaves emp null.
                if (len != 0) {

                    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(is);

                    // Lines are joined with no separator. This suits JSON but drops line breaks
                    // inside string values.
                    String read = br.readLine();

                    while (read != null) {
                        sb.append(read);
                        read = br.readLine();
                    }

                    emp = new JSONObject(sb.toString());
                }

            } catch (Exception e) {

            }

            return null;
        }

        protected void onPostExecute(String file_url) {
            try {

                // A null emp means the request failed or returned an empty body, so only a dialog
                // is shown and the user stays logged in.
                if (emp == null) {
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e1) {

                    }
                    Teriac.AlertDialog(Activity, "Network error");
                    return;
                }

                // A missing key throws JSONException, which goes to the outer catch and logs the
                // user out.
                ee = emp.getJSONArray("ViewDateStandardMeasurementResult");

                if (ee.length() > 0) {

                    // On success the progress dialog is left showing, and the time request started
                    // by the spinner's selection callback reuses it.
                    spinner_list_ReadingDate.setVisibility(View.VISIBLE);

                    list_ReadingDate.clear();

                    // DateAdd remembers the last date that was added. Only neighbouring repeats
                    // are dropped, compared after trimming, so [A, A, B, A] becomes [A, B, A].
                    String DateAdd = null;

                    // skip consecutive duplicate dates
                    for(int y = 0; y < ee.length(); y++){

                        JSONObject e = ee.getJSONObject(y);

                        String Date = e.getString("FormatDate");

                        if (y > 0) {
                            // DateAdd is never null here because iteration 0 always sets it.
                            if(!DateAdd.trim().equals(Date.trim())) {
                                DateAdd = Date;
                                list_ReadingDate.add(Date);
                            }
                        }
                        else
                        {
                            DateAdd = Date;
                            list_ReadingDate.add(Date);
                        }
                    }

                    dataAdapterDate = new DropDownListAdapter(Ctx, list_ReadingDate);

                    spinner_list_ReadingDate.setAdapter(dataAdapterDate);

                }
                else
                {
                    // No dates means no data, so the profile area switches to the NoData screen
                    // and the chain stops.
                    TabProfile.ShowScreenDataProfile(new NoData());
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e) {

                    }
                }


            } catch (Exception e) {

                try {
                    View_data.pDialog.dismiss();
                } catch (Exception e1) {

                }
                // Any parse or UI failure here (bad JSON, wrong field type) ends the session
                // instead of just showing an error.
                Teriac.logout(Activity);
            }
        }

    }
    /**
     * Fetches the reading times for the selected date and fills the time spinner, keeping display
     * labels and HH:mm values in two parallel lists.
     */
    class Get_Data_Time extends AsyncTask<String, String, String> {
        private JSONObject emp;
        private JSONArray ee;

        @Override
        protected void onPreExecute() {
            // This reuses the dialog left open by the date step, so show is skipped when it is
            // already visible.
            if(!View_data.pDialog.isShowing()) {
                View_data.pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {


            try{

                DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                HttpGet httpget = new HttpGet(f_url[0]);
                HttpResponse response = httpsclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                long len = entity.getContentLength();

                // An unknown length (-1) still passes this check, so only an explicit zero-length
                // reply is skipped.
                if (len != 0) {

                    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
                    StringBuilder sb = new StringBuilder();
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

            return null;
        }

        protected void onPostExecute(String file_url) {
            try {

                if (emp == null) {
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e1) {

                    }
                    Teriac.AlertDialog(Activity, "Network error");
                    return;
                }

                // The result array is read under ViewTimeStandardMeasurementResult. A missing key
                // leads to logout.
                ee = emp.getJSONArray("ViewTimeStandardMeasurementResult");

                // Both lists are cleared before the length check, so an empty result empties the
                // time spinner instead of leaving the previous date's times.
                list_ReadingTime.clear();

                list_ReadingTimeHH.clear();

                if (ee.length() > 0) {

                    // Visibility is only ever turned on here, so after an empty result a
                    // previously shown time spinner stays visible with no items.
                    spinner_list_ReadingTime.setVisibility(View.VISIBLE);


                    String TimeAdd = null;

                    // skip consecutive duplicate times
                    for(int y = 0; y < ee.length(); y++){

                        JSONObject e = ee.getJSONObject(y);

                        String TimeHH = e.getString("TimeHH");
                        // "TimeHH" and "Timehh" are different keys because JSON keys are
                        // case-sensitive. The first is the HH:mm value and the second is the
                        // label.
                        String Timehh = e.getString("Timehh");

                        if (y > 0) {
                            // Neighbouring duplicates are detected by the HH:mm value only, and
                            // both lists are added to together so their indexes stay aligned.
                            if(!TimeAdd.trim().equals(TimeHH.trim())) {
                                TimeAdd = TimeHH;
                                list_ReadingTime.add(Timehh);
                                list_ReadingTimeHH.add(TimeHH);
                            }
                        }
                        else
                        {
                            TimeAdd = TimeHH;
                            list_ReadingTime.add(Timehh);
                            list_ReadingTimeHH.add(TimeHH);
                        }
                    }

                }
                else
                {
                    // With no times no readings request follows, so the dialog is closed here. On
                    // the non-empty path it stays open for Get_Data.
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e1) {

                    }
                }

                // A new adapter is set even when the list is empty, which clears the spinner's old
                // entries.
                dataAdapterTime = new DropDownListAdapter(Ctx, list_ReadingTime);

                spinner_list_ReadingTime.setAdapter(dataAdapterTime);

            } catch (Exception e) {

                try {
                    View_data.pDialog.dismiss();
                } catch (Exception e1) {

                }
                Teriac.logout(Activity);
            }
        }

    }


    /**
     * Fetches the readings for one date and time and turns the first result object into list rows
     * plus matching notes.
     */
    class Get_Data extends AsyncTask<String, String, String> {
        private JSONObject emp;
        private JSONArray ee;

        @Override
        protected void onPreExecute() {
            // This is normally still showing from the earlier steps. It is shown again if this
            // task runs on its own, for example after a later time selection.
            if(!View_data.pDialog.isShowing()) {
                View_data.pDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... f_url) {


            try{

                DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
                HttpGet httpget = new HttpGet(f_url[0]);
                HttpResponse response = httpsclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                long len = entity.getContentLength();

                // The same content-length check as the other tasks: only a declared length of zero
                // skips reading.
                if (len != 0) {

                    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
                    StringBuilder sb = new StringBuilder();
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

            return null;
        }

        protected void onPostExecute(String file_url) {
            try {

                if (emp == null) {
                    try {
                        View_data.pDialog.dismiss();
                    } catch (Exception e1) {

                    }
                    Teriac.AlertDialog(Activity, "Network error");
                    return;
                }

                // The result array is read under ViewDataStandardMeasurementReadingsResult.
                ee = emp.getJSONArray("ViewDataStandardMeasurementReadingsResult");

                // Counts how many rows are added, and later sizes Notes to match.
                int ListNotes = 0;

                if (ee.length() > 0) {


                    // Only the first element of the result array is displayed.
                    JSONObject e = ee.getJSONObject(0);

                    // The rows are cleared only after a non-empty result, so an empty result keeps
                    // the previous rows in data_list.
                    data_list.clear();

                        // A row is added only when its main value is non-empty. The row is one
                        // string made from "text", "value" and "Unit" markers, and the value runs
                        // straight into the unit marker with no colon.
                        if (!e.getString("Height").equalsIgnoreCase("")) {

                            // This row holds three values. WHUnit is split at "/", so Height 170,
                            // Weight 65, WHUnit "cm/kg" and BMI 22.5 give
                            // "text1:Height:value1:170Unit1:cmtext2:Weight:value2:65Unit2:kgtext3:BMI:value3:22.5Unit3:".
                            // A WHUnit without "/" makes substring(0, -1) throw, which leads to
                            // logout.
                            data_list.add("text1:Height:value1:" + e.getString("Height") + "Unit1:" + e.getString("WHUnit").substring(0, e.getString("WHUnit").indexOf("/")) + "text2:Weight:value2:" + e.getString("Weight") + "Unit2:" + e.getString("WHUnit").substring(e.getString("WHUnit").indexOf("/") + 1) + "text3:BMI:value3:" + e.getString("BMI") + "Unit3:");
                            ListNotes = ListNotes+1;
                        }

                        if (!e.getString("FatPercentage").equalsIgnoreCase("")) {

                            // The fat percentage row always uses "%" as its unit and does not read
                            // a unit field.
                            data_list.add("text1:Fat Percentage:value1:" + e.getString("FatPercentage") + "Unit1:%");
                            ListNotes = ListNotes+1;
                        }

                        if (!e.getString("Neck").equalsIgnoreCase("")) {

                            data_list.add("text1:Neck:value1:" + e.getString("Neck") + "Unit1:" + e.getString("NeckUnit"));
                            ListNotes = ListNotes+1;
                        }

                        if (!e.getString("Waist").equalsIgnoreCase("")) {

                            data_list.add("text1:Waist:value1:" + e.getString("Waist") + "Unit1:" + e.getString("WaistUnit"));
                            ListNotes = ListNotes+1;
                        }

                        if (!e.getString("Hips").equalsIgnoreCase("")) {

                            data_list.add("text1:Hips:value1:" + e.getString("Hips") + "Unit1:" + e.getString("HipsUnit"));
                            ListNotes = ListNotes+1;
                        }

                        if (!e.getString("WaistToHips").equalsIgnoreCase("")) {

                            // The waist-to-hips row has no unit.
                            data_list.add("text1:Waist To Hips:value1:" + e.getString("WaistToHips") + "Unit1:");
                            ListNotes = ListNotes+1;
                        }

                        if (!e.getString("HeadCircumference").equalsIgnoreCase("")) {

                            data_list.add("text1:Head Circumference:value1:" + e.getString("HeadCircumference") + "Unit1:" + e.getString("HeadCircumferenceUnit"));
                            ListNotes = ListNotes+1;
                        }

                    // i is the next free slot in Notes and ends equal to ListNotes.
                    int i = 0;

                    // The seven checks below repeat the row conditions in the same order, so
                    // Notes[k] matches row k of data_list. If the order were changed, tapped rows
                    // would show the wrong note.
                    if (ListNotes != 0) {

                        Notes = new String[ListNotes];

                        if (!e.getString("Height").equalsIgnoreCase("")) {

                                // The literal text "null" is treated as no note, and it is also
                                // what getString gives back for a JSON null.
                                if (!e.getString("HWBMINotes").equalsIgnoreCase("null")) {
                                    Notes[i] = e.getString("HWBMINotes");
                                } else {
                                    Notes[i] = "";
                                }


                            i = i + 1;
                        }

                        if (!e.getString("FatPercentage").equalsIgnoreCase("")) {

                                if (!e.getString("FatPercentageNotes").equalsIgnoreCase("null")) {
                                    Notes[i] = e.getString("FatPercentageNotes");
                                } else {
                                    Notes[i] = "";
                                }

                            i = i + 1;
                        }

                        if (!e.getString("Neck").equalsIgnoreCase("")) {

                            if (!e.getString("NeckNotes").equalsIgnoreCase("null")) {
                                Notes[i] = e.getString("NeckNotes");
                            }
                            else
                            {
                                Notes[i] = "";
                            }

                            i = i+1;
                        }

                        if (!e.getString("Waist").equalsIgnoreCase("")) {

                            if (!e.getString("WaistNotes").equalsIgnoreCase("null")) {
                                Notes[i] = e.getString("WaistNotes");
                            }
                            else
                            {
                                Notes[i] = "";
                            }

                            i = i+1;
                        }

                        if (!e.getString("Hips").equalsIgnoreCase("")) {

                            if (!e.getString("HipsNotes").equalsIgnoreCase("null")) {
                                Notes[i] = e.getString("HipsNotes");
                            }
                            else
                            {
                                Notes[i] = "";
                            }

                            i = i+1;
                        }

                        if (!e.getString("WaistToHips").equalsIgnoreCase("")) {

                            if (!e.getString("WaistToHipsNotes").equalsIgnoreCase("null")) {
                                Notes[i] = e.getString("WaistToHipsNotes");
                            }
                            else
                            {
                                Notes[i] = "";
                            }

                            i = i+1;
                        }

                        if (!e.getString("HeadCircumference").equalsIgnoreCase("")) {

                            if (!e.getString("HeadCircumferenceNotes").equalsIgnoreCase("null")) {
                                Notes[i] = e.getString("HeadCircumferenceNotes");
                            }
                            else
                            {
                                Notes[i] = "";
                            }

                            i = i+1;
                        }

                    }

                    // If no field had a value, the adapter is left as it was, and Notes keeps the
                    // array from the previous load.
                    if (ListNotes != 0) {
                        listAdapter = new ListAdapterStandardMeasurement(Ctx, data_list);
                        list.setAdapter(listAdapter);
                    }
                }

                // This is the end of the chain, so the shared dialog is closed whether or not any
                // rows were shown.
                try{
                    View_data.pDialog.dismiss();
                } catch (Exception e1) {

                }


            } catch (Exception e) {

                try {
                    View_data.pDialog.dismiss();
                } catch (Exception e1) {

                }
                // Missing keys, a WHUnit without "/" or any other parse error here logs the user
                // out.
                Teriac.logout(Activity);
            }
        }

    }


}
