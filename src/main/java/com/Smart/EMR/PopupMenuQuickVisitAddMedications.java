/*
 * Lets the user build one medication entry and append it, as a JSON object, to the shared
 * QuickAddVisit.Json_Medications array before finishing with RESULT_OK. onCreate binds the form,
 * fills the three fixed spinners, builds the search popup through Pwindo, and starts
 * ViewDataNameMedicines, which fetches medicine IDs and names into two parallel lists. Tapping the
 * medication field opens the popup, where a prefix search narrows view lists and a tapped row is
 * mapped back to its index in the full lists. Save reads that index and the spinner positions kept
 * by the selection listeners; Notes are edited in Popup_EditText and come back through
 * onActivityResult.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class PopupMenuQuickVisitAddMedications extends Activity {

    /**
     * Holds the activity so anonymous listeners and the AsyncTask can reach it, since inside them
     * "this" is the inner object.
     */
    final Activity activity = this;

    private ProgressDialog pDialog;

    /**
     * Parallel with list_IdMedication: the same index in both lists refers to the same medicine.
     * Both lists are replaced with new objects in onPostExecute.
     */
    private ArrayList<String> list_NameMedication = new ArrayList<String>();
    private ArrayList<String> list_IdMedication = new ArrayList<String>();
    /**
     * Rows shown in the popup list. Row positions index these two lists. When no filter is active,
     * they point to the same objects as the full lists rather than to copies.
     */
    private ArrayList<String> list_NameMedication_View = new ArrayList<String>();
    private ArrayList<String> list_IdMedication_View = new ArrayList<String>();

    /**
     * Index into the full name and ID lists of the chosen medicine. -1 means nothing has been
     * picked, and Save refuses in that case.
     */
    private int return_drop_down_Medication = -1;

    private TextView textView_Medication;
    private ImageButton imageButton_Medication;
    private EditText editText_Dose;
    private EditText editText_Frequency;
    private EditText editText_Quantity;
    private EditText editText_PeriodDays;
    private Spinner drop_down_FreqPer;
    private Spinner drop_down_QuantityFrom;
    private Spinner drop_down_Route;
    private TextView editText_Notes;
    private Button btn_Save;
    private Button btn_Cancel;

    private PopupWindow pwindo;
    private View layout;
    private ListView listView_NameMedication;
    private EditText EditText_Search;

    private ArrayList<String> list_FreqPer;
    private ArrayList<String> list_QuantityFrom;
    private ArrayList<String> list_Route;

    /**
     * Spinner positions start at 0, the first entry of each fixed list, so Save always has a valid
     * index to look up.
     */
    private int return_drop_down_FreqPer = 0;
    private int return_drop_down_QuantityFrom = 0;
    private int return_drop_down_Route = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Teriac.SetDialogTheme(this);

        setContentView(R.layout.popup_message_quick_visit_add_medications);

        // Orientation is locked to portrait unless Teriac.screen_rotation is true.
        if(!Teriac.screen_rotation){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        textView_Medication = (TextView) findViewById(R.id.textView_Medication);
        imageButton_Medication = (ImageButton) findViewById(R.id.imageButton_Medication);
        editText_Dose = (EditText) findViewById(R.id.editText_Dose);
        editText_Frequency = (EditText) findViewById(R.id.editText_Frequency);
        drop_down_FreqPer = (Spinner) findViewById(R.id.drop_down_FreqPer);
        editText_Quantity = (EditText) findViewById(R.id.editText_Quantity);
        drop_down_QuantityFrom = (Spinner) findViewById(R.id.drop_down_QuantityFrom);
        editText_Notes = (TextView) findViewById(R.id.editText_Notes);
        editText_PeriodDays = (EditText) findViewById(R.id.editText_PeriodDays);
        drop_down_Route = (Spinner) findViewById(R.id.drop_down_Route);
        btn_Save = (Button) findViewById(R.id.btn_Save);
        btn_Cancel = (Button) findViewById(R.id.btn_Cancel);

        // These lists must be filled before Save can run, because Save indexes them with the
        // stored spinner positions.
        AddDataOnDropDownFreqPer();
        AddDataOnDropDownQuantityFrom();
        AddDataOnDropDownRoute();

        textView_Medication.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the popup drops any earlier filter by pointing the view lists back at
                // the full lists. Setting the search text afterwards fires onTextChanged, which
                // refilters by the current medication name. For example, "amox" keeps only names
                // that start with "AMOX", compared case-insensitively.
                list_NameMedication_View = list_NameMedication;
                list_IdMedication_View = list_IdMedication;
                // listView_NameMedication and pwindo are created by Pwindo near the end of
                // onCreate, before any click can arrive.
                listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
                pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
                EditText_Search.setText(textView_Medication.getText().toString().trim());
            }
        });
        imageButton_Medication.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does the same as the text field's handler. The adapter is set after showing, but
                // both steps run in the same handler.
                list_NameMedication_View = list_NameMedication;
                list_IdMedication_View = list_IdMedication;
                pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
                listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
                EditText_Search.setText(textView_Medication.getText().toString().trim());
            }
        });

        drop_down_FreqPer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only the position is stored. Save turns it into a label through list_FreqPer.
                return_drop_down_FreqPer = pos;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        drop_down_QuantityFrom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                return_drop_down_QuantityFrom = pos;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        drop_down_Route.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                return_drop_down_Route = pos;
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        editText_Notes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //Open pop up
                Intent intent = new Intent(activity, Popup_EditText.class);
                // Request code 1 pairs with the check in onActivityResult. The current notes are
                // passed in so the editor opens with them.
                intent.putExtra("Text", editText_Notes.getText().toString());
                intent.putExtra("Edit", true);
                startActivityForResult(intent, 1);
            }});

        btn_Save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // return_drop_down_Medication changes only in the popup's onItemClick, so a
                // medication has to be picked from the list first.
                if(return_drop_down_Medication == -1) {
                    Teriac.AlertDialog(activity, "Medication is required.");
                } else {
                    JSONObject json = new JSONObject();
                    try {
                        //Get Json
                        if(list_NameMedication.size() != 0){
                            // The stored index already refers to the full lists, because
                            // onItemClick converted it from the filtered row position.
                            json.put("MedicationName", list_NameMedication.get(return_drop_down_Medication));
                            json.put("MedicationID", list_IdMedication.get(return_drop_down_Medication));
                            json.put("Dose", editText_Dose.getText().toString().trim());
                            json.put("Frequency", editText_Frequency.getText().toString().trim());
                            // The spinner labels are stored as their display text, such as "Week"
                            // or "ORL (Oral)", not as positions.
                            json.put("FreqPer", list_FreqPer.get(return_drop_down_FreqPer));
                            json.put("Quantity", editText_Quantity.getText().toString().trim());
                            json.put("QuantityFrom", list_QuantityFrom.get(return_drop_down_QuantityFrom));
                            json.put("Notes", editText_Notes.getText().toString().trim());
                            json.put("PeriodDay", editText_PeriodDays.getText().toString().trim());
                            json.put("Route", list_Route.get(return_drop_down_Route));
                            // The entry goes into a static array owned by QuickAddVisit, so it is
                            // shared across activities and not passed back in the result Intent.
                            QuickAddVisit.Json_Medications.put(json);
                        }
                    } catch (Exception e2){
                        Teriac.AlertDialog(activity, "Unable to add medication.");
                        return;
                    }
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });

        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The empty Intent only carries the RESULT_CANCELED code, and no entry is
                // appended.
                Intent returnIntent = new Intent();
                setResult(RESULT_CANCELED, returnIntent);
                finish();
            }
        });

        // The popup is built before the fetch starts. The URL path joins the token and the center
        // country with a comma after "/ViewDataNameMedicines/".
        Pwindo();
        if (Teriac.haveNetworkConnection(activity)) {
            new ViewDataNameMedicines().execute(Teriac.IP_address+"/ViewDataNameMedicines/" + Teriac.Get_Token(activity)+","+Teriac.Get_CenterCountry(activity));
        }else {
            // When offline, the lists stay empty. No row can then be picked, so Save reports that
            // a medication is required.
            Teriac.AlertDialog(activity,"No Internet connection");
        }
    }

    /**
     * Builds the search popup once and wires its list, search box, clear button and cancel button.
     * The third PopupWindow argument makes it focusable, so its EditText can take input.
     */
    public void Pwindo() {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        layout = inflater.inflate(
                R.layout.popup_message_find_name,
                (ViewGroup) findViewById(R.id.popup_element));

        pwindo = new PopupWindow(layout, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);

        listView_NameMedication = (ListView) layout.findViewById(R.id.list_view);
        listView_NameMedication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 indexes the view lists. Its ID is looked up in the full ID list to get the
                // full index. For example, with full IDs [7,12,30] and the filter keeping [12,30],
                // tapping row 1 gives ID "30", which maps to index 2. With duplicate IDs, indexOf
                // returns the first match.
                return_drop_down_Medication = list_IdMedication.indexOf(list_IdMedication_View.get(arg2));
                textView_Medication.setText(list_NameMedication_View.get(arg2));
                pwindo.dismiss();
            }
        });

        EditText_Search = (EditText) layout.findViewById(R.id.EditText_Search);
        EditText_Search.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                try{
                    // Blank search text leaves the shown list as it is. Restoring the full list is
                    // done by the clear button or by reopening the popup.
                    if (!EditText_Search.getText().toString().trim().equals("")) {
                        // New list objects are created here, so filtering never changes the full
                        // lists that the view lists may have been sharing.
                        list_NameMedication_View = new ArrayList<String>();
                        list_IdMedication_View = new ArrayList<String>();
                        for (int j = 0; j < list_NameMedication.size(); j++) {
                            // indexOf(...) == 0 means a prefix match on the trimmed, upper-cased
                            // text. For example, "para" matches "Paracetamol" but not
                            // "Acetaminophen para".
                            if (list_NameMedication.get(j).trim().toUpperCase().indexOf(EditText_Search.getText().toString().trim().toUpperCase()) ==0) {
                                list_NameMedication_View.add(list_NameMedication.get(j));
                                list_IdMedication_View.add(list_IdMedication.get(j));
                            }
                        }
                        // A new adapter is set on every keystroke so the rows follow the rebuilt
                        // view list.
                        listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
                    }
                }catch(Exception e){ }
            }
        });

        ImageButton btn_Search = (ImageButton) layout.findViewById(R.id.btn_clear_search_text);
        btn_Search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restores the full lists first, then clears the text. The blank text does not
                // refilter, because of the check in onTextChanged.
                list_NameMedication_View = list_NameMedication;
                list_IdMedication_View = list_IdMedication;
                listView_NameMedication.setAdapter(new DropDownListAdapterHospitalsQuickAddVisit(activity, list_NameMedication_View));
                EditText_Search.setText("");
            }
        });

        // This local button shadows the form's btn_Cancel field. It only closes the popup and
        // leaves the activity open.
        Button btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pwindo.dismiss();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 1 are handled. If data is null, the exception is swallowed
        // and the notes stay unchanged.
        if(requestCode == 1){
            try{
                String Notes = data.getStringExtra("Text");
                editText_Notes.setText(Notes);
            }catch(Exception e){}
        }
    }

    // Back key closes the popup if it is showing
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // For the back key, an open popup is dismissed and false is returned. When no popup is
        // showing, true is returned and super.onKeyUp is not called. All other keys go to super.
        boolean status = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pwindo.isShowing()){
                pwindo.dismiss();
                status = false;
            }
        }else {
            status = super.onKeyUp(keyCode, event);
        }
        return status;
    }

    //DropDownList Freq Per
    private void AddDataOnDropDownFreqPer() {
        list_FreqPer = new ArrayList<String>();
        list_FreqPer.add("Hour");
        list_FreqPer.add("Day");
        list_FreqPer.add("Every other day");
        list_FreqPer.add("Week");
        list_FreqPer.add("Month");
        list_FreqPer.add("Year");

        drop_down_FreqPer.setAdapter(new DropDownListAdapter(activity, list_FreqPer));

    }
    //DropDownList Quantity From
    private void AddDataOnDropDownQuantityFrom() {
        list_QuantityFrom = new ArrayList<String>();
        list_QuantityFrom.add("Pills/Tablets");
        list_QuantityFrom.add("Capsules");
        list_QuantityFrom.add("Injection");
        list_QuantityFrom.add("Liquids/Syrups");
        list_QuantityFrom.add("Lozenges");
        list_QuantityFrom.add("Inhalants");
        list_QuantityFrom.add("Creams, Ointments");
        list_QuantityFrom.add("Suppositories");
        list_QuantityFrom.add("Aerosol");
        list_QuantityFrom.add("Pessary");
        list_QuantityFrom.add("Gel");
        list_QuantityFrom.add("Drops");

        drop_down_QuantityFrom.setAdapter(new DropDownListAdapter(activity, list_QuantityFrom));

    }
    //DropDownList Route
    private void AddDataOnDropDownRoute() {
        // Each label is sent whole, code and description together, as the "Route" value.
        list_Route = new ArrayList<String>();
        list_Route.add("BIN (Block infiltration)");
        list_Route.add("BUC (Buccal)");
        list_Route.add("CAU (Caudal block)");
        list_Route.add("CGY (Cystourethrography)");
        list_Route.add("DEN (Dental)");
        list_Route.add("DBR (Disinfectant barn)");
        list_Route.add("DCL (Disinfectant contact lens)");
        list_Route.add("DDC (Disinfectant domestic)");
        list_Route.add("DFP (Disinfectant food premises)");
        list_Route.add("DHO (Disinfectant hospital area)");
        list_Route.add("DII (Disinfectant institutional industrial)");
        list_Route.add("DMI (Disinfectant medical instruments)");
        list_Route.add("EPD (Epidural)");
        list_Route.add("ECP (Extracorporeal)");
        list_Route.add("EXT (Extradural infusion)");
        list_Route.add("EXVI (Ex vivo)");
        list_Route.add("INH (Inhalation)");
        list_Route.add("ISL (Instillation)");
        list_Route.add("IND (Intervertebral)");
        list_Route.add("IAM (Intra amniotic)");
        list_Route.add("IAR (Intra arterial)");
        list_Route.add("IA (Intra articular)");
        list_Route.add("IBR (Intra bronchial)");
        list_Route.add("IBU (Intrabursal)");
        list_Route.add("ICD (Intracardiac)");
        list_Route.add("ICN (Intracavernosal)");
        list_Route.add("ICA (Intracaudal)");
        list_Route.add("ICE (Intracerebral)");
        list_Route.add("ITC (Intracervical)");
        list_Route.add("ICN (Intracorneal)");
        list_Route.add("ICO (Intracoronary)");
        list_Route.add("ICR (Intracranial)");
        list_Route.add("ICU (Intracutaneous)");
        list_Route.add("ICV (Intracavity)");
        list_Route.add("ID (Intradermal)");
        list_Route.add("IDI (Intradiscal)");
        list_Route.add("INF (Intrafollicular)");
        list_Route.add("IGA (Intraganglional)");
        list_Route.add("ITG (Intragastric)");
        list_Route.add("IL (Intralesional)");
        list_Route.add("IM (Intramuscular)");
        list_Route.add("IMM (Intramammary)");
        list_Route.add("ITM (Intramyocardial)");
        list_Route.add("INMU (Intramural)");
        list_Route.add("ITN (Intranasal)");
        list_Route.add("ITNO (Intranodal)");
        list_Route.add("IO (Intraocular)");
        list_Route.add("IP (Intraperitoneal)");
        list_Route.add("IPL (Intrapleural)");
        list_Route.add("INP (Intraprostatic)");
        list_Route.add("IPU (Intrapulmonary)");
        list_Route.add("IPUT (Intraputaminal)");
        list_Route.add("IRU (Intraruminal)");
        list_Route.add("ISI (Intrasinal)");
        list_Route.add("ISP (Intraspinal)");
        list_Route.add("ISY (Intrasynovial)");
        list_Route.add("ITE (Intratendinous)");
        list_Route.add("ITS (Intratesticular)");
        list_Route.add("INT (Intrathecal)");
        list_Route.add("IT (Intrathoracic)");
        list_Route.add("ITR (Intratracheal)");
        list_Route.add("ITU (Intratumor)");
        list_Route.add("IU (Intrauterine)");
        list_Route.add("ITV (Intravesicular)");
        list_Route.add("IV (Intravenous)");
        list_Route.add("IVA (Intravesical)");
        list_Route.add("IVE (Intravertebral)");
        list_Route.add("IVL (Intravitreal)");
        list_Route.add("IVR (Intraventricular)");
        list_Route.add("IR (Irrigation)");
        list_Route.add("MIS (Miscellaneous)");
        list_Route.add("NAS (Nasal)");
        list_Route.add("NEB (Nebulizer)");
        list_Route.add("OPH (Ophthalmic)");
        list_Route.add("ORL (Oral)");
        list_Route.add("OT (Otic (auricular))");
        list_Route.add("PCU (Percutaneous)");
        list_Route.add("PRB (Peribulbar block)");
        list_Route.add("PRS (Periosteal)");
        list_Route.add("PRT (Parenteral unspecified)");
        list_Route.add("RB (Retrobulbar)");
        list_Route.add("RT (Rectal)");
        list_Route.add("ST (Soft tissue)");
        list_Route.add("SAR (Subarachnoidal)");
        list_Route.add("SC (Subcutaneous)");
        list_Route.add("SGV (Subgingival)");
        list_Route.add("SLG (Sublingual)");
        list_Route.add("TDP (Teat dip)");
        list_Route.add("TOP (Topical)");
        list_Route.add("TRD (Transdermal)");
        list_Route.add("TRU (Transurethral)");
        list_Route.add("UNS (Unassigned)");
        list_Route.add("URH (Urethral)");
        list_Route.add("UWH (Udder wash)");
        list_Route.add("VAG (Vaginal)");

        drop_down_Route.setAdapter(new DropDownListAdapter(activity, list_Route));

    }


    // Load data from web
    class ViewDataNameMedicines extends AsyncTask<String, String, String> {
        private JSONObject result;
        private JSONArray medicines;
        // Before starting background thread Show Progress Dialog
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(activity, 3);
            pDialog.setMessage("Please wait..");
            pDialog.setIndeterminate(true);
            // The dialog cannot be dismissed by the user, so the form stays blocked until
            // onPostExecute dismisses it.
            pDialog.setCancelable(false);

            pDialog.show();
        }
        @Override
        protected String doInBackground(String... f_url) {
            try {
                ToolsHttps httpsClien = new ToolsHttps();
                DefaultHttpClient httpsclient = httpsClien.httpsClient();

                HttpGet httpget = new HttpGet(f_url[0]);
                HttpResponse response = httpsclient.execute(httpget);
                HttpEntity entity = response.getEntity();
                // check if we got result
                if (entity.getContentLength() != 0){
                    BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    StringBuilder sb = new StringBuilder();
                    // readLine strips line terminators, so the lines are joined with nothing
                    // between them. This is enough for a JSON body.
                    String json = reader.readLine();
                    while (json != null) {
                        sb.append(json);
                        json = reader.readLine();
                    }
                    // If any step fails, the exception is swallowed and result stays null, which
                    // onPostExecute then treats as a failure.
                    result = new JSONObject(sb.toString());
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            try {
                // Expects an object whose "ViewDataNameMedicinesResult" array holds objects with
                // "ID" and "Name". A null result, a missing key or a missing field all fall into
                // the catch below.
                medicines = result.getJSONArray("ViewDataNameMedicinesResult");
                // Fresh lists replace the old ones. The view lists keep pointing at the old
                // objects until the popup is opened again, which reassigns them.
                list_IdMedication = new ArrayList<String>();
                list_NameMedication = new ArrayList<String>();
                if(medicines.length() > 0){
                    for (int i = 0; i < medicines.length(); i++) {
                        JSONObject c = medicines.getJSONObject(i);
                        // An ID and a name are added together for each element, which keeps the
                        // two lists parallel by index.
                        list_IdMedication.add(c.getString("ID"));
                        list_NameMedication.add(c.getString("Name"));
                    }
                }
            } catch (Exception e) {
                try {
                    // Errors from dismissing are ignored so that the logout below still runs.
                    pDialog.dismiss();
                } catch (Exception ee) {
                }
                // Any failure to load or parse the medicine list logs the user out.
                Teriac.logout(activity);

                return;
            }

            try {
                // Dismissed only after the lists are in place, so the form unblocks once a
                // selection can be made.
                pDialog.dismiss();
            } catch (Exception ee) {
            }
        }
    }

}
