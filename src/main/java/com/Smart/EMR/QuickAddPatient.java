/*
 * Registers a new patient from a form: it validates the typed fields, posts them as JSON, warns
 * about possible duplicates returned by the server, and then uploads any photographed national ID
 * or passport image before opening the new record in View_data. onCreate wires the views and
 * starts Get_Nationality, whose CountryID list the save step needs to post the chosen nationality.
 * Saving runs Quick_Add_Patient; a duplicate reply goes through AlertDialogQuickAddPatient, which
 * reposts with a different flag, while a created patient stores PatientIDNew and starts the
 * attachment chain. Each attachment task asks the server for a file name, then an upload task
 * sends the image in 40000-byte chunks, counting in the shared field i and restarting itself until
 * the server acknowledges the whole file. The national ID chain runs first and hands over to the
 * passport chain when both images were captured, and camera results must arrive before saving for
 * the images to be sent.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * The form keeps its state in instance fields so that the nested AsyncTask classes, which run one
 * after another, can read the typed values and pass results (patient id, server file names, chunk
 * number) on to the next task in the chain.
 */
public class QuickAddPatient extends FragmentActivity  {
    private ImageButton btn_back, btn_logout, btn_home, btn_fontsize;
    private EditText editText_FirstName, editText_SecondName, editText_ThirdName;
    private EditText editText_LastName, editText_NationalID, editText_PassportNumber;
    private EditText editText_MobileNumber, editText_Email;
    private TextView BirthDate;
    private Button btn_Save, btn_Cancel;
    private Spinner drop_down_Nationality, drop_down_Gender;
    /**
     * CountryID values in the same order as the nationality spinner's names; the selected spinner
     * position indexes into it when the patient is posted. It stays null until Get_Nationality has
     * loaded a non-empty list.
     */
    private String[] id_Nationality;
    /**
     * Last selected spinner positions, updated by the two selection listeners. The gender position
     * is posted as-is, so its meaning follows the order of the gender list built in onCreate (0
     * Male, 1 Female, 2 Ambiguous).
     */
    private int return_drop_down_Nationality = 0, return_drop_down_Gender = 0;
    final Activity activity = this;
    private Calendar c;
    /**
     * Birth date parts posted with the patient and handed to the date picker; mm holds the month
     * as formatted by the "MM" pattern, so 1 for January. They start at today's date.
     */
    private int yy, mm, dd;
    /**
     * Indeterminate wait dialog shared by the add, nationality and attachment tasks; each task
     * shows it only when it is not already showing, so tasks started back to back reuse one
     * dialog.
     */
    private ProgressDialog pDialog;
    /**
     * Horizontal 0 to 100 dialog for chunked uploads; shown on the first chunk and set to a
     * percentage after each acknowledged chunk.
     */
    ProgressDialog pDialogUpload;
    private File sdCard;
    /**
     * Folder for camera captures, resized copies and the local copies kept after a successful
     * upload; onCreate sets both fields to the same folder.
     */
    public static String Path_NationalID, Path_PassportNumber;
    /**
     * Files actually uploaded, as returned by ReSizeImage: either the resized copy or the camera
     * original.
     */
    private File fileUpload_NationalID, fileUpload_PassportNumber;
    /**
     * Names the server returns from AddPatientAttachments; every upload chunk is sent under this
     * name and the finished file is copied locally under it.
     */
    private String FileNameUpload_NationalID = "", FileNameUpload_PassportNumber = "";
    /**
     * Full-size camera output paths; the attachment tasks take the file extension from them, and
     * the upload tasks delete the file and reset the path to empty once the upload completes.
     */
    private String PathFileUploadFromCamera_NationalID = "", PathFileUploadFromCamera_PassportNumber = "";
    private ImageButton btn_help, btn_AddImageNationalID, btn_AddImagePassportNumber;
    /**
     * One-based chunk number shared by both upload tasks. The attachment tasks set it to 1 before
     * starting an upload and each acknowledged partial chunk increments it; the upload tasks test
     * i == 1 to show the progress dialog and take the wake lock once per file.
     */
    int i = 0;
    /**
     * Set when a camera capture returns RESULT_OK; checked after the patient is created to decide
     * which attachment chains run, national ID first.
     */
    boolean FoundImageNationalID = false;
    boolean FoundImagePassportNumber = false;
    /**
     * Id of the created patient from the add response; sent with each attachment and passed to
     * View_data.
     */
    String PatientIDNew = "";

    /**
     * Screen-bright wake lock held from the first upload chunk until the upload ends, fails or
     * hands over to the passport chain.
     */
    protected PowerManager.WakeLock mWakeLock;

    /**
     * Builds the form, wires every button and starts loading the nationality list. The title
     * feature and fullscreen flags are set before setContentView, as the platform requires for
     * requestWindowFeature.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Teriac.SetTheme(this);  //*** set Theme
        setContentView(R.layout.activity_quick_add_patient);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Orientation is locked to portrait unless Teriac.screen_rotation allows rotating; the
        // network tasks below also pin and restore orientation only when rotation is allowed.
        if (!Teriac.screen_rotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        editText_FirstName = (EditText) findViewById(R.id.editText_FirstName);
        editText_SecondName = (EditText) findViewById(R.id.editText_SecondName);
        editText_ThirdName = (EditText) findViewById(R.id.editText_ThirdName);
        editText_LastName = (EditText) findViewById(R.id.editText_LastName);
        editText_NationalID = (EditText) findViewById(R.id.editText_NationalID);
        btn_AddImageNationalID = (ImageButton) findViewById(R.id.btn_AddImageNationalID);
        editText_PassportNumber = (EditText) findViewById(R.id.editText_PassportNumber);
        btn_AddImagePassportNumber = (ImageButton) findViewById(R.id.btn_AddImagePassportNumber);
        editText_MobileNumber = (EditText) findViewById(R.id.editText_MobileNumber);
        editText_Email = (EditText) findViewById(R.id.editText_Email);
        drop_down_Nationality = (Spinner) findViewById(R.id.drop_down_Nationality);
        drop_down_Gender = (Spinner) findViewById(R.id.drop_down_Gender);
        btn_Save = (Button) findViewById(R.id.btn_Save);
        btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_logout = (ImageButton) findViewById(R.id.btn_logout);
        btn_home = (ImageButton) findViewById(R.id.btn_home);
        btn_help = (ImageButton) findViewById(R.id.btn_help);
        btn_fontsize = (ImageButton) findViewById(R.id.btn_fontsize);
        BirthDate = (TextView) findViewById(R.id.BirthDate);
        sdCard = Environment.getExternalStorageDirectory();
        Path_NationalID = sdCard.getAbsolutePath() + "/" + "Teriac";
        Path_PassportNumber = sdCard.getAbsolutePath() + "/" + "Teriac";

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // Only created here; the upload tasks acquire and release it.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

        c = Calendar.getInstance();
        // Today's date split into integers; a current date of 7 March gives mm = 3 and dd = 7. The
        // label here is padded with two spaces on each side, while a picked date is shown without
        // padding.
        yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
        mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
        dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
        BirthDate.setText(new SimpleDateFormat("  dd MMM yyyy  ").format(c.getTime()));

        // The order of these entries defines the gender code posted, since the selected position
        // is sent rather than the text.
        ArrayList<String> list = new ArrayList<String>();
        list.add("Male");
        list.add("Female");
        list.add("Ambiguous");

        DropDownListAdapter dataAdapter = new DropDownListAdapter(activity, list);
        drop_down_Gender.setAdapter(dataAdapter);

        // When Teriac.CheckSpecialityGyno returns true, position 1 (Female) is preselected; the
        // gender listener then records that position.
        if (Teriac.CheckSpecialityGyno(activity)) {
            drop_down_Gender.setSelection(1);
        }

        /**** SELECT NATIONALITY ****/
        drop_down_Nationality.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is kept so the save step can look up the matching CountryID in
                // id_Nationality.
                return_drop_down_Nationality = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        drop_down_Gender.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored position is later posted directly as the Gender value.
                return_drop_down_Gender = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

            /**** BirthDate ****
             * The date of birth of the patient
             *
             * @param(MAX = Current Date | MIN = null)
             *
             * @intent = Popup_Date
             * */
        BirthDate.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View arg0) {

                // The picker receives the current yy, MM and dd as its starting date; its answer
                // returns through onActivityResult with request code 3.
                Intent a = new Intent(getBaseContext(), Popup_Date.class);
                a.putExtra("yyy", yy);
                a.putExtra("MM", mm);
                a.putExtra("dd", dd);
                startActivityForResult(a, 3);
            }
        });
            /**** BUTTON Back ****/
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Back and Cancel both just finish the screen, discarding anything typed.
                activity.finish();
            }
        });
            /**** BUTTON LOGOUT ****/
        btn_logout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Teriac.logout_Message(activity);
            }
        });
            /**** BUTTON HOME ****/
        btn_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens Home and finishes this screen, discarding the form.
                Intent ii = new Intent(getApplicationContext(), Home.class);
                startActivity(ii);
                activity.finish();
            }
        });
            /**** BUTTON HELP ****/
        btn_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent a = new Intent(getBaseContext(), Help.class);
                startActivity(a);
            }
        });

        /**** BUTTON FONT SIZE ****/
        btn_fontsize.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent a = new Intent(getBaseContext(), Popup_Menu_Select_Font_Size.class);
                // Request code 100; a RESULT_OK reply makes onActivityResult restart this screen.
                startActivityForResult(a, 100);
            }
        });

            /**** BUTTON SAVE
             *
             * validates the form, then POSTs the new patient
             * */
        btn_Save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Checks run in order and only the first failure is shown. The last-name message
                // appears only when second, third and last name are all empty, so any one of them
                // satisfies it.
                if (editText_FirstName.getText().toString().equals("")) {
                    Teriac.AlertDialog(activity, "First name is required.");
                } else if (editText_SecondName.getText().toString().equals("") && editText_ThirdName.getText().toString().equals("") && editText_LastName.getText().toString().equals("")) {
                    Teriac.AlertDialog(activity, "Last name is required.");
                } else if (editText_NationalID.getText().toString().trim().equals("") && editText_PassportNumber.getText().toString().trim().equals("")) {
                    Teriac.AlertDialog(activity, "National ID is required.");
                } else if (editText_NationalID.getText().toString().trim().length() < 4 && editText_PassportNumber.getText().toString().trim().equals("")) {
                    Teriac.AlertDialog(activity, "Wrong National ID.");
                } else if (!Teriac.ValidateEmail(editText_Email.getText().toString().trim())) {
                    Teriac.AlertDialog(activity, "Wrong Email Address.");
                } else {

                    // all good

                    if (editText_NationalID.getText().toString().trim().equals("") && !editText_PassportNumber.getText().toString().trim().equals("")) {
                        editText_NationalID.setText("P.N: " + editText_PassportNumber.getText().toString());
                    }

                    // The URL ends with the token and ",true"; the resend after confirming
                    // duplicates in AlertDialogQuickAddPatient uses ",false" instead.
                    if (Teriac.haveNetworkConnection(activity)) {
                        new Quick_Add_Patient().execute(Teriac.IP_address + "/QuickAddPatient/" + Teriac.Get_Token(activity) + "," + true);
                    } else {
                        Teriac.AlertDialog(activity, "No Internet connection");
                    }

                }
            }
        });

            /**** BUTTON Cancel ****/
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                activity.finish();
            }
        });

        /********** NATIONAL ID
         *
         * image
         *
         * Press camera button
         *
         */
        btn_AddImageNationalID.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // The camera writes its full-size image to this path through EXTRA_OUTPUT; the
                    // path is kept in the field because the result for request code 4 only signals
                    // success, and ReSizeImage then reads the file from here.
                    PathFileUploadFromCamera_NationalID = Path_NationalID + "/" + new SimpleDateFormat("dd-mm-yyyy--HH-mm-ss").format(Calendar.getInstance().getTime()) + ".jpg";
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathFileUploadFromCamera_NationalID)));
                    // Any failure while starting the camera is swallowed, so no capture happens
                    // and FoundImageNationalID keeps its previous value.
                    startActivityForResult(cameraIntent, 4);
                } catch (Exception e) {


                }
            }
        });

        /********** PASSPORT NUMBER
         *
         * image
         *
         * Press camera button
         *
         */
        btn_AddImagePassportNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Same capture flow as for the national ID but with request code 5, so the
                    // result is routed to the passport fields.
                    PathFileUploadFromCamera_PassportNumber = Path_PassportNumber + "/" + new SimpleDateFormat("dd-mm-yyyy--HH-mm-ss").format(Calendar.getInstance().getTime()) + ".jpg";
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathFileUploadFromCamera_PassportNumber)));
                    startActivityForResult(cameraIntent, 5);
                } catch (Exception e) {


                }
            }
        });


        // Built once and reused by the add, nationality and attachment tasks; the user cannot
        // cancel it.
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage("Please wait..");
        pDialog.setIndeterminate(true);
        pDialog.setCancelable(false);

        pDialogUpload = new ProgressDialog(this);
        pDialogUpload.setMessage("Upload.....");
        pDialogUpload.setIndeterminate(false);
        pDialogUpload.setCancelable(false);
        // Progress is set as a percentage of bytes acknowledged by the server, hence the maximum
        // of 100.
        pDialogUpload.setMax(100);
        pDialogUpload.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


        // The nationality list is fetched on start; until it arrives the nationality spinner has
        // no adapter and id_Nationality is null.
        if (Teriac.haveNetworkConnection(activity)) {
            new Get_Nationality()
                    .execute(Teriac.IP_address + "/ViewDataNationality/" + Teriac.Get_Token(activity));
        } else {
            Teriac.AlertDialog(activity, "No Internet connection");
        }

    }


    /**** LISTENER
     *
     * @param(requestCode, resultCode, data)
     *
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code: 100 is the font size menu, 3 the date picker, 4 and 5 the
        // national ID and passport captures. For 100 with RESULT_OK the screen is finished and
        // restarted with its own intent, which loses the entered data.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        } else if (requestCode == 3) {
            try {
                // The picker's extra "t" chooses the branch: 1 carries a date to apply, 2 reopens
                // the picker with the current values, any other value does nothing. When the
                // picker returns without data, the null data throws and the catch leaves the date
                // unchanged.
                if (data.getExtras().getInt("t") == 1) {
                    // c1 starts as now and only year, month and day are replaced, so it keeps the
                    // current time of day; picking today therefore compares as not later than the
                    // fresh Calendar.getInstance() and is accepted.
                    Calendar c1 = Calendar.getInstance();
                    c1.set(data.getExtras().getInt("yyy"), data.getExtras().getInt("MM"), data.getExtras().getInt("dd"));

                    // Calendar.compareTo returns 1 only when c1 is after the other calendar, so
                    // only a future date is refused; the refusal dialog reopens the picker when OK
                    // is pressed.
                    if (c1.compareTo(Calendar.getInstance()) != 1) {
                        // The chosen date is copied into c, yy, mm and dd, so a later reopen of
                        // the picker starts from it and the POST sends it.
                        c = c1;
                        yy = Integer.parseInt(new SimpleDateFormat("yyyy").format(c.getTime()));
                        mm = Integer.parseInt(new SimpleDateFormat("MM").format(c.getTime()));
                        dd = Integer.parseInt(new SimpleDateFormat("dd").format(c.getTime()));
                        BirthDate.setText(new SimpleDateFormat("dd MMM yyyy").format(c.getTime()));
                    } else {
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                activity);
                        alertDialogBuilder.setTitle(getString(R.string.app_name));
                        alertDialogBuilder.setIcon(R.drawable.icon_teriac);
                        alertDialogBuilder
                                .setMessage("Birth Date invalid.")
                                .setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                Intent a = new Intent(getBaseContext(), Popup_Date.class);
                                                a.putExtra("yyy", yy);
                                                a.putExtra("MM", mm);
                                                a.putExtra("dd", dd);
                                                startActivityForResult(a, 3);
                                            }
                                        });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                        // The message is set to 9 points after show(), because the dialog's
                        // message view can only be looked up once it is shown.
                        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);
                    }
                } else if (data.getExtras().getInt("t") == 2) {
                    Intent a = new Intent(getBaseContext(), Popup_Date.class);
                    a.putExtra("yyy", yy);
                    a.putExtra("MM", mm);
                    a.putExtra("dd", dd);
                    startActivityForResult(a, 3);
                }
            } catch (Exception e) {

            }
           /**** National ID card
              *
              * image
              *
              * */
        }else if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            // The capture is resized or kept and flagged for upload after the patient is created;
            // a later capture replaces the camera path and the resized file, which always has the
            // name NationalIDResize.jpg.
            fileUpload_NationalID = ReSizeImage("NationalID", Path_NationalID, PathFileUploadFromCamera_NationalID);
            FoundImageNationalID = true;

        }else if(requestCode == 5 && resultCode == Activity.RESULT_OK){
            /**** PASSPORTNUMBER
             *
             * image
             *
             * */
            fileUpload_PassportNumber = ReSizeImage("PassportNumber", Path_PassportNumber, PathFileUploadFromCamera_PassportNumber);
            // Passport capture mirrors the national ID branch; its resized copy is named
            // PassportNumberResize.jpg.
            FoundImagePassportNumber = true;
        }
    }

    /********** RESIZE
     *
     * @param(Name, Path, url)
     *
     * @return = File
     *
     */

    @SuppressLint("NewApi")
    public File ReSizeImage(String Name, String Path, String url) {
        // Produces the file to upload from the camera image at url: it decodes the image with a
        // sample size that scales it toward 800 by 480, recompresses it as JPEG into Path/Name +
        // "Resize.jpg", and returns the original instead when the copy is not smaller or anything
        // fails. The first decode fills outWidth and outHeight of o2 for the sample-size choice.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        BitmapFactory.decodeFile(url, o2);

        int srcWidth = o2.outWidth;
        int srcHeight = o2.outHeight;

        // inSampleSize uses integer division, and BitmapFactory treats values of 1 or less as no
        // scaling. A 3264 x 2448 landscape image gives 3264/800 = 4 and 2448/480 = 5, so the
        // smaller, 4, is used and the decoded bitmap is about 816 x 612.
        if (srcWidth > srcHeight) {
            if ((srcWidth / 800) <= (srcHeight / 480)) {
                o2.inSampleSize = srcWidth / 800;
            } else {
                o2.inSampleSize = srcHeight / 480;
            }
        } else if (srcWidth < srcHeight) {
            if ((srcWidth / 488) <= (srcHeight / 800)) {
                o2.inSampleSize = srcWidth / 480;
            } else {
                o2.inSampleSize = srcHeight / 800;
            }
        } else if (srcWidth == srcHeight) {
            o2.inSampleSize = srcWidth / 480;
        }

        Bitmap myBitmap = BitmapFactory.decodeFile(url, o2);
        File file;
            try {
                // createNewFile leaves an existing file in place and FileOutputStream truncates
                // it, so a later capture overwrites the earlier resized copy.
                file = new File(Path, Name + "Resize.jpg");
                file.createNewFile();
                FileOutputStream fOut = new FileOutputStream(file);
                // Quality 100 keeps JPEG quality at its maximum, so any size reduction comes from
                // the smaller pixel count.
                myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();

                // keep the original when the resized copy is not smaller
                File f = new File(url);
                // A 2.5 MB capture resized to 400 KB is uploaded as the copy; if the copy came out
                // at least as large as the camera file, the camera file is used.
                if (file.length() >= f.length()) {
                    file = f;
                }
            } catch (Exception e) {
                // Any failure here, such as a bitmap that could not be decoded, falls back to the
                // camera file.
                file = new File(url);
            }
        return file;
    }

    /****
     *
     * AlertDialog <QuickAddPatient>
     *
     * @param(String= Text)
     *
     */
    public void AlertDialogQuickAddPatient(String Text) {

        // Shows the duplicate warning built in Quick_Add_Patient as HTML, so its <br> tags become
        // line breaks. Back and outside touches do not close it; "Yes" sits on the negative button
        // and reposts the patient with the ",false" suffix, while "No" only closes the dialog and
        // leaves the form as it is.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);

        alertDialogBuilder
                .setTitle("Teraic")
                .setIcon(R.drawable.icon_teriac)
                .setMessage(Html.fromHtml(Text))
                .setCancelable(false)
                .setNegativeButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (Teriac.haveNetworkConnection(activity)) {
                                    new Quick_Add_Patient().execute(Teriac.IP_address + "/QuickAddPatient/" + Teriac.Get_Token(activity) + "," + false);
                                } else {
                                    Teriac.AlertDialog(activity,
                                            "No Internet connection");
                                }
                            }
                        }
                )
                .setPositiveButton("No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }
                );

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
        // As in the birth date dialog, the text is resized to 9 points once the message view
        // exists.
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PT, 9);


    }



    /**
     * Copies a file, or a whole directory tree by recursion, to targetLocation, creating missing
     * directories and throwing IOException when one cannot be made. Here it is only called with
     * single files, to keep a local copy of an uploaded image under the server's file name.
     */
    public void CopyFile(File sourceLocation, File targetLocation) throws IOException{
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
            }

            // Each child is copied to the matching path under targetLocation, so nested folders
            // are recreated at any depth.
            String[] children = sourceLocation.list();
            for (int i=0; i<children.length; i++) {
                CopyFile(new File(sourceLocation, children[i]),
                        new File(targetLocation, children[i]));
            }
        } else {
            // make sure the target directory exists
            File directory = targetLocation.getParentFile();
            if (directory != null && !directory.exists() && !directory.mkdirs()) {
                throw new IOException("Cannot create dir " + directory.getAbsolutePath());
            }

            InputStream in = new FileInputStream(sourceLocation);
            OutputStream out = new FileOutputStream(targetLocation);

            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at the end of the stream, which ends the loop; each pass writes
            // exactly the bytes just read, at most 1024.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
        }
    }



    /**** Quick_Add_Patient
     *
     * @method = POST <QuickAddPatient>
     *
     * @param(String= url)
     *
     * *
     */
    class Quick_Add_Patient
            extends AsyncTask<String, String, String> {

        /**
         * emp holds the parsed response and stays null if the request, read or parse fails;
         * onPostExecute chooses between an error message and logout by that.
         */
        private JSONObject emp;
        private JSONArray ee;

        /**
         * If the wait dialog is not yet showing and rotation is allowed, the orientation is pinned
         * to the current landscape or portrait, so a turn of the device does not recreate the
         * activity while the request runs; onPostExecute sets it back to user orientation.
         */
        @Override
        protected void onPreExecute() {
            if (!pDialog.isShowing()) {
                if (Teriac.screen_rotation) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                pDialog.show();
            }
        }

        /**
         * Builds {"item": {...}} from the form and posts it as JSON. Name and ID fields are
         * URL-encoded, so "Anne Marie" is sent as "Anne+Marie", while mobile and email go
         * unencoded. Nationality is the CountryID at the selected position and gender is the
         * position number. Every exception is swallowed and the method always returns null; the
         * result travels through emp.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                DefaultHttpClient httpclient = new ToolsHttps().httpsClient();

                String url = args[0];

                HttpPost httpost = new HttpPost(url);

                JSONStringer Add_Patient_item = new JSONStringer().object().key("item").object()
                    .key("hCenterIdD").value(Teriac.Get_hCenterId(activity))
                    .key("FirstName").value(URLEncoder.encode(editText_FirstName.getText().toString()))
                    .key("SecondName").value(URLEncoder.encode(editText_SecondName.getText().toString()))
                    .key("ThirdName").value(URLEncoder.encode(editText_ThirdName.getText().toString()))
                    .key("LastName").value(URLEncoder.encode(editText_LastName.getText().toString()))
                    .key("NationalID").value(URLEncoder.encode(editText_NationalID.getText().toString().toString()))
                    .key("PassportNumber").value(URLEncoder.encode(editText_PassportNumber.getText().toString().toString()))
                    .key("Nationality").value(id_Nationality[return_drop_down_Nationality])
                    .key("Gender").value(return_drop_down_Gender)
                    .key("MobileNumber").value(editText_MobileNumber.getText().toString())
                    .key("Email").value(editText_Email.getText().toString())
                    .key("BirthDate_yyy").value(yy)
                    .key("BirthDate_mm").value(mm)
                    .key("BirthDate_dd").value(dd)
                    .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
                    .endObject()
                    .endObject();

                StringEntity se = new StringEntity(Add_Patient_item.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(httpost);
                HttpEntity entity = response.getEntity();

                // getContentLength is -1 when the length is unknown, so such a body is still read;
                // only an explicitly empty body is skipped, which leaves emp null.
                if (entity.getContentLength() != 0) {
                    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());

                    StringBuilder sb = new StringBuilder();

                    BufferedReader br = new BufferedReader(is);
                    // Lines are joined without separators, which JSON parsing does not need.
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

        /**
         * Reads QuickAddPatientResult. More than one entry lists possible duplicates and asks
         * whether to add anyway. One entry carries IsDone with the new PatientID, or IsCheckName
         * false for a single duplicate, or IsError. An empty array does nothing beyond closing the
         * wait dialog.
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog
            try {
                pDialog.dismiss();
            } catch (Exception e1) {
            }

            if (Teriac.screen_rotation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            try {

                ee = emp.getJSONArray("QuickAddPatientResult");
                if(ee.length() > 0){
                    if (ee.length() != 1) {
                        // Each listed match reads "n- NationalID ,Name", numbered from 1, and the
                        // text ends with the add-anyway question.
                        String Text = "Teriac found " + ee.length() + " possible duplicates for this new patient:<br><br>";
                        for (int i = 0; i < ee.length(); i++) {
                            Text = Text + (i + 1) +
                                    "- " + ee.getJSONObject(i).getString("NationalID") + " ," + ee.getJSONObject(i).getString("Name") +
                                    "<br>";
                        }
                        Text = Text +
                                "<br><br>Do you want to add the new patient anyway?";

                        AlertDialogQuickAddPatient(Text);
                    } else {
                        if (ee.getJSONObject(0).getBoolean("IsDone")) {
                            // Attachments run as a chain: national ID first, and its finished
                            // upload starts the passport attachment when FoundImagePassportNumber
                            // is also set; with only a passport image the passport chain starts
                            // directly.
                            PatientIDNew = ee.getJSONObject(0).getString("PatientID");

                            if (FoundImageNationalID) {  //////////////// NATIONALID
                                new AddPatientAttachment_NationalID()
                                        .execute(Teriac.IP_address + "/AddPatientAttachments/" + Teriac.Get_Token(activity));
                            } else if (FoundImagePassportNumber) {  //////////////// PASSPORTNUMBER
                                new AddPatientAttachment_PassportNumber()
                                        .execute(Teriac.IP_address + "/AddPatientAttachments/" + Teriac.Get_Token(activity));
                            } else {
                                // With no images the new patient opens at once; these static
                                // View_data settings are reset first and the intent marks
                                // PatientAddNew.
                                Teriac.View_data_CurrentTabTag = TabProfile.class.toString();
                                Teriac.View_data_ListViewProfile_IdItemOnClick = -1;
                                Teriac.View_data_ListViewProfile_getPositionForView = 0;
                                Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
                                Teriac.View_data_ListViewVisitsOnClick_Id = -1;
                                Intent i = new Intent(getApplicationContext(), View_data.class);
                                i.putExtra("id", PatientIDNew);
                                i.putExtra("PatientAddNew", true);
                                startActivity(i);
                                finish();
                            }
                        } else if (!ee.getJSONObject(0).getBoolean("IsCheckName")) {
                            // A single entry with IsCheckName false is shown as one possible
                            // duplicate, using the same confirm dialog.
                            String Text = "Teriac found 1 possible duplicates for this new patient:<br><br>"
                                    + " 1- " + ee.getJSONObject(0).getString("NationalID") + " ," + ee.getJSONObject(0).getString("Name") +
                                    "<br><br><br>Do you want to add the new patient anyway?";

                            AlertDialogQuickAddPatient(Text);
                        } else if (ee.getJSONObject(0).getBoolean("IsError")) {
                            // If none of IsDone, a false IsCheckName or IsError applies, nothing
                            // more is shown.
                            Teriac.AlertDialog(activity,
                                    "An error occured during the Add Patient process, please contact support.");
                        }
                    }
                }

            } catch (Exception e) {
                try {
                    pDialog.dismiss();
                } catch (Exception e1) {
                }

                if (Teriac.screen_rotation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                // emp null means the request or parse failed and a support message is shown; a
                // parsed reply lacking the expected keys leads to Teriac.logout instead.
                if (emp == null)
                    Teriac.AlertDialog(activity, "An error occured during the Add Patient process, please contact support.");
                else
                    Teriac.logout(activity);

            }
        }

    }

    /**** Get_Nationality
     *
     * @method = GET <ViewDataNationality>
     *
     * @param(String= url)
     *
     * @return <Nationality> CountryName, CountryID (item)
     *
     * */
    class Get_Nationality
            extends AsyncTask<String, String, String> {

        /**
         * Response object and its ViewDataNationalityResult array; emp stays null on any request
         * or parse failure.
         */
        private JSONObject emp;
        private JSONArray ee;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (!pDialog.isShowing()) {
                if (Teriac.screen_rotation) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                pDialog.show();
            }
        }

        /**
         * Plain GET to the ViewDataNationality URL; the body is joined into one string and parsed
         * as JSON.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();

                String url = args[0];

                HttpGet httpget = new HttpGet(url);

                HttpResponse response = httpsclient.execute(httpget);
                HttpEntity entity = response.getEntity();

                if (entity.getContentLength() != 0) {
                    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());

                    StringBuilder sb = new StringBuilder();

                    BufferedReader br = new BufferedReader(is);
                    String read = br.readLine();

                    while (read != null) {
                        sb.append(read);
                        read = br.readLine();
                    }

                    emp = new JSONObject(sb.toString());
                } else {
                    Toast.makeText(getApplicationContext(), "Not found",
                            Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {

            }

            return null;
        }

        /**
         * Fills the spinner with CountryName values and id_Nationality with the CountryID at the
         * same index, then selects the entry whose id equals Teriac.Get_CenterCountry; with no
         * match the first country stays selected. An empty array leaves the spinner without an
         * adapter.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                ee = emp.getJSONArray("ViewDataNationalityResult");
                if (ee.length() > 0) {
                    ArrayList<String> list = new ArrayList<String>();
                    id_Nationality = new String[ee.length()];
                    for (int i = 0; i < ee.length(); i++) {
                        list.add(ee.getJSONObject(i).getString("CountryName"));
                        id_Nationality[i] = ee.getJSONObject(i).getString("CountryID");
                    }

                    DropDownListAdapter dataAdapter = new DropDownListAdapter(activity, list);
                    drop_down_Nationality.setAdapter(dataAdapter);

                    String CenterCountry = Teriac.Get_CenterCountry(activity);
                    // The first matching id wins because of the break.
                    for (int i = 0; i < id_Nationality.length; i++) {
                        if (id_Nationality[i].equals(CenterCountry)) {
                            drop_down_Nationality.setSelection(i);
                            break;
                        }
                    }

                    if (Teriac.screen_rotation) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    }
                }
            } catch (Exception e) {
                try {
                    pDialog.dismiss();
                } catch (Exception e1) {
                }

                if (Teriac.screen_rotation) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                // emp null shows a retry message, while a parsed reply without the expected array
                // leads to logout. The return skips the final dismiss, already done in this
                // branch.
                if (emp == null)
                    Teriac.AlertDialog(activity, "Unable to load data, please try again");
                else
                    Teriac.logout(activity);

                return;
            }

            try {
                pDialog.dismiss();
            } catch (Exception e1) {
            }

        }

    }


    /**** AddPatientAttachment
     *
     * @method = POST <AddPatientAttachments>
     *
     * @param(String= url)
     *
     * @return <AddPatientAttachmentsResult>
     * *
     * */
    class AddPatientAttachment_NationalID
            extends AsyncTask<String, String, String> {

        /**
         * Parsed reply of AddPatientAttachments; null when the request or parse fails.
         */
        private JSONObject emp;

        /**
         * Reuses the wait dialog and the same orientation pinning as the add task.
         */
        @Override
        protected void onPreExecute() {
            if (!pDialog.isShowing()) {
                if (Teriac.screen_rotation) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                pDialog.show();
            }
        }

        /**
         * Registers the national ID image as an attachment of PatientIDNew, marked IsID true and
         * IsPassport false, and asks the server for the file name to upload under.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                DefaultHttpClient httpclient = new ToolsHttps().httpsClient();

                String url = args[0];

                HttpPost httpost = new HttpPost(url);

                // The extension is taken from the camera path even when the resized copy is
                // uploaded; both end in .jpg.
                String FileFormat = PathFileUploadFromCamera_NationalID;

                // keep only the text after the last dot (file extension)
                while (FileFormat.indexOf(".") != -1) {
                    // Each pass cuts through the first remaining dot, so "a.b.jpg" becomes "b.jpg"
                    // and then "jpg"; a string with no dot stays whole.
                    FileFormat = FileFormat.substring(FileFormat.indexOf(".") + 1);
                }


                JSONStringer AddPatientAttachmentsItem = new JSONStringer().object().key("item").object()
                            .key("PatientID").value(PatientIDNew)
                            .key("HCenterID").value(Teriac.Get_hCenterId(activity))
                            .key("AttachmentTitle").value(URLEncoder.encode("Patient ID card"))
                            .key("FileFormat").value(FileFormat)
                            .key("IsID").value(true)
                            .key("IsPassport").value(false)
                            .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
                        .endObject()
                    .endObject();


                StringEntity se = new StringEntity(AddPatientAttachmentsItem.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(httpost);
                HttpEntity entity = response.getEntity();

                if (entity.getContentLength() != 0) {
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

        /**
         * A non-empty AddPatientAttachmentsResult becomes FileNameUpload_NationalID and the
         * chunked upload starts at chunk 1; an empty one asks to try later. In the catch, emp null
         * shows the same retry message and any other failure logs out.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                pDialog.dismiss();
            } catch (Exception e1) {
            }
            try {
                String AddPatientAttachmentsResult = emp.getString("AddPatientAttachmentsResult");

                if (!AddPatientAttachmentsResult.equals(null)) {
                    if (!AddPatientAttachmentsResult.equals("")) {
                        FileNameUpload_NationalID = AddPatientAttachmentsResult;
                        if (Teriac.haveNetworkConnection(activity)) {
                            // The counter is reset so UploadFile_NationalID starts at byte 0,
                            // shows the progress dialog and takes the wake lock.
                            i = 1;
                            new UploadFile_NationalID()
                                    .execute(Teriac.IP_address + "/UploadFile/" + Teriac.Get_Token(activity));
                        } else {
                            Teriac.AlertDialog(activity,
                                    "No Internet connection");
                        }
                    } else {
                        Teriac.AlertDialog(activity,
                                "Please try again later.");
                    }
                } else {
                    Teriac.logout(activity);
                }
            } catch (Exception e) {
                try {
                    pDialog.dismiss();
                } catch (Exception e1) {
                }

                if (emp == null)
                    Teriac.AlertDialog(activity, "Please try again later.");
                else
                    Teriac.logout(activity);

            }

        }

    }








    /**** AddPatientAttachment_PassportNumber
     *
     * @method = POST <AddPatientAttachments>
     *
     * @param(String= url)
     *
     * @return <AddPatientAttachmentsResult>
     * *
     * */
    class AddPatientAttachment_PassportNumber
            extends AsyncTask<String, String, String> {

        /**
         * Same role as in the national ID attachment task, for the passport image.
         */
        private JSONObject emp;

        @Override
        protected void onPreExecute() {
            if (!pDialog.isShowing()) {
                if (Teriac.screen_rotation) {
                    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                }
                pDialog.show();
            }
        }

        /**
         * Passport counterpart of the national ID request, titled "Patient Passport" with IsID
         * false and IsPassport true; it starts either right after the patient is created or after
         * the national ID upload finishes.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                DefaultHttpClient httpclient = new ToolsHttps().httpsClient();

                String url = args[0];

                HttpPost httpost = new HttpPost(url);

                String FileFormat = PathFileUploadFromCamera_PassportNumber;

                // keep only the text after the last dot (file extension)
                while (FileFormat.indexOf(".") != -1) {
                    FileFormat = FileFormat.substring(FileFormat.indexOf(".") + 1);
                }


                JSONStringer AddPatientAttachmentsItem = new JSONStringer().object().key("item").object()
                        .key("PatientID").value(PatientIDNew)
                        .key("HCenterID").value(Teriac.Get_hCenterId(activity))
                        .key("AttachmentTitle").value(URLEncoder.encode("Patient Passport"))
                        .key("FileFormat").value(FileFormat)
                        .key("IsID").value(false)
                        .key("IsPassport").value(true)
                        .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
                        .endObject()
                        .endObject();


                StringEntity se = new StringEntity(AddPatientAttachmentsItem.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(httpost);
                HttpEntity entity = response.getEntity();

                if (entity.getContentLength() != 0) {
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

        /**
         * On a non-empty result the passport upload begins at chunk 1 under the returned name;
         * failures are handled as in the national ID task.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                pDialog.dismiss();
            } catch (Exception e1) {
            }
            try {
                String AddPatientAttachmentsResult = emp.getString("AddPatientAttachmentsResult");

                if (!AddPatientAttachmentsResult.equals(null)) {
                    if (!AddPatientAttachmentsResult.equals("")) {
                        FileNameUpload_PassportNumber = AddPatientAttachmentsResult;
                        if (Teriac.haveNetworkConnection(activity)) {
                            // The reset is needed because i still holds the last chunk number of
                            // the national ID upload when this chain follows it.
                            i = 1;
                            new UploadFile_PassportNumber()
                                    .execute(Teriac.IP_address + "/UploadFile/" + Teriac.Get_Token(activity));
                        } else {
                            Teriac.AlertDialog(activity,
                                    "No Internet connection");
                        }
                    } else {
                        Teriac.AlertDialog(activity,
                                "Please try again later.");
                    }
                } else {
                    Teriac.logout(activity);
                }
            } catch (Exception e) {
                try {
                    pDialog.dismiss();
                } catch (Exception e1) {
                }

                if (emp == null)
                    Teriac.AlertDialog(activity, "Please try again later.");
                else
                    Teriac.logout(activity);

            }

        }

    }











    /**** UploadFile
     *
     * @method = POST <UploadFile>
     *
     * @param(String= url)
     *
     * @return <TotalData.Length> <0> <-1>
     * *
     * */
    class UploadFile_NationalID
            extends AsyncTask<String, String, String> {

        /**
         * Parsed reply holding UploadFileResult: the byte count the server holds so far, or -1 or
         * 0.
         */
        private JSONObject emp;

        /**
         * Only the first chunk shows the progress dialog and takes the wake lock; later chunks,
         * started from onPostExecute with a larger i, reuse both.
         */
        @Override
        protected void onPreExecute() {
            if (i == 1) {
                if (!pDialogUpload.isShowing()) {
                    pDialogUpload.show();
                }
                mWakeLock.acquire();
            }

        }

        /**
         * Sends chunk i of fileUpload_NationalID. The whole file is read into memory and bytes
         * from (i - 1) * 40000 up to the smaller of i * 40000 and the file length are copied out.
         * For a 100000-byte file, chunk 1 covers 0 to 39999, chunk 2 covers 40000 to 79999 and
         * chunk 3 covers 80000 to 99999, 20000 bytes.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                DefaultHttpClient httpclient = new ToolsHttps()
                        .httpsClient();

                String url = args[0];

                HttpPost httpost = new HttpPost(url);

                InputStream input = new FileInputStream(fileUpload_NationalID);
                byte[] buffer = new byte[(int) fileUpload_NationalID.length()];
                input.read(buffer, 0, (int) fileUpload_NationalID.length());

                // send the file in chunks of pageSize bytes, chunk number i
                int pageSize = 40000;
                long Size = fileUpload_NationalID.length();
                int idex = 0;
                int Strat = (i - 1) * pageSize;
                long End = Strat + pageSize;
                if (End > Size) {
                    End = Size;
                }
                // The slice length is End - Strat: 40000 for every chunk but the last.
                byte[] data = new byte[(int) (End - Strat)];

                for (; Strat < End; Strat++) {
                    data[idex] = buffer[Strat];
                    idex++;
                }

                // The slice is Base64 encoded into FileData together with the chunk number n and
                // the file name; the line breaks Base64.DEFAULT inserts are escaped inside the
                // JSON string.
                JSONStringer UploadFile = new JSONStringer().object().key("item")
                        .object()
                        .key("n").value((int) i)
                        .key("HCenterID").value(Teriac.Get_hCenterId(activity))
                        .key("FileName").value(FileNameUpload_NationalID)
                        .key("FileData").value(Base64.encodeToString(data, Base64.DEFAULT))
                        .endObject()
                        .endObject();

                StringEntity se = new StringEntity(UploadFile.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(httpost);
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

            } catch (Exception e) {

            }
            return null;
        }


        /**
         * Interprets UploadFileResult: -1 logs out, 0 reports an error, a count below the file
         * length updates progress and sends chunk i + 1, and a count equal to the length finishes
         * this file. For a 100000-byte file a reply of 40000 sets progress to 40 and sends chunk
         * 2.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                if (emp.getLong("UploadFileResult") != -1) { // -1 Logout app
                    if (emp.getLong("UploadFileResult") != 0) { // 0 error uplaod file
                        if (emp.getLong("UploadFileResult") < fileUpload_NationalID.length()) {

                            // Multiplying before dividing keeps the percentage whole in long
                            // arithmetic: 80000 * 100 / 100000 = 80.
                            pDialogUpload.setProgress((int) (emp.getLong("UploadFileResult") * 100 / fileUpload_NationalID.length()));

                            if (Teriac.haveNetworkConnection(activity)) {
                                i = i + 1;
                                new UploadFile_NationalID()
                                        .execute(Teriac.IP_address + "/UploadFile/" + Teriac.Get_Token(activity));
                            } else {
                                mWakeLock.release();
                                Teriac.AlertDialog(activity,
                                        "No Internet connection");

                                try {
                                    pDialogUpload.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        } else if (emp.getLong("UploadFileResult") == fileUpload_NationalID.length()) {
                            // Once complete, the uploaded file is copied into the image folder
                            // under the server's name and the full-size camera file is deleted;
                            // clearing the path makes a repeated deletion skip.
                            File fileSdcard = new File(Path_NationalID + "/" + FileNameUpload_NationalID);
                            CopyFile(fileUpload_NationalID, fileSdcard);

                            try {
                                if (!PathFileUploadFromCamera_NationalID.equals("")) {
                                    File fileUpload = new File(PathFileUploadFromCamera_NationalID);
                                    fileUpload.delete();
                                    PathFileUploadFromCamera_NationalID = "";
                                }
                            } catch (Exception e) {
                            }

                            // The wake lock is released before the passport chain, whose first
                            // upload chunk acquires it again.
                            if (FoundImagePassportNumber) {
                                mWakeLock.release();
                                new AddPatientAttachment_PassportNumber()
                                        .execute(Teriac.IP_address + "/AddPatientAttachments/" + Teriac.Get_Token(activity));
                            } else {
                                // Without a passport image the flow ends here and opens the new
                                // patient's record, like the no-image case in Quick_Add_Patient.
                                mWakeLock.release();

                                Teriac.View_data_CurrentTabTag = TabProfile.class.toString();
                                Teriac.View_data_ListViewProfile_IdItemOnClick = -1;
                                Teriac.View_data_ListViewProfile_getPositionForView = 0;
                                Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
                                Teriac.View_data_ListViewVisitsOnClick_Id = -1;
                                Intent i = new Intent(getApplicationContext(), View_data.class);
                                i.putExtra("id", PatientIDNew);
                                i.putExtra("PatientAddNew", true);
                                startActivity(i);
                                finish();
                            }
                        }
                    } else {
                        mWakeLock.release();
                        Teriac.AlertDialog(activity,
                                "Error while uploading file from the server, please try again later.");

                        try {
                            pDialogUpload.dismiss();
                        } catch (Exception e) {
                        }
                    }

                } else {
                    Teriac.logout(activity);
                }

            } catch (Exception e) {

                // Any failure, including a null emp or a failed local copy, closes the progress
                // dialog, releases the wake lock if held and reports an upload error.
                try {
                    pDialogUpload.dismiss();
                } catch (Exception e1) {
                }
                if (mWakeLock.isHeld()) mWakeLock.release();
                Teriac.AlertDialog(activity,
                        "Error while uploading file from the server, please try again later.");
            }
        }
    }






    /**** UploadFile
     *
     * @method = POST <UploadFile>
     *
     * @param(String= url)
     *
     * @return <TotalData.Length> <0> <-1>
     * *
     * */
    class UploadFile_PassportNumber
            extends AsyncTask<String, String, String> {

        /**
         * Same reply holder as in the national ID upload.
         */
        private JSONObject emp;

        /**
         * As with the national ID upload, the dialog and wake lock are taken on chunk 1 only.
         */
        @Override
        protected void onPreExecute() {
            if (i == 1) {
                if (!pDialogUpload.isShowing()) {
                    pDialogUpload.show();
                }
                mWakeLock.acquire();
            }

        }

        /**
         * Same 40000-byte slicing as the national ID upload, applied to fileUpload_PassportNumber
         * and sent under FileNameUpload_PassportNumber.
         */
        @Override
        protected String doInBackground(String... args) {
            try {

                DefaultHttpClient httpclient = new ToolsHttps()
                        .httpsClient();

                String url = args[0];

                HttpPost httpost = new HttpPost(url);

                InputStream input = new FileInputStream(fileUpload_PassportNumber);
                byte[] buffer = new byte[(int) fileUpload_PassportNumber.length()];
                input.read(buffer, 0, (int) fileUpload_PassportNumber.length());

                // send the file in chunks of pageSize bytes, chunk number i
                int pageSize = 40000;
                long Size = fileUpload_PassportNumber.length();
                int idex = 0;
                int Strat = (i - 1) * pageSize;
                long End = Strat + pageSize;
                if (End > Size) {
                    End = Size;
                }
                byte[] data = new byte[(int) (End - Strat)];

                for (; Strat < End; Strat++) {
                    data[idex] = buffer[Strat];
                    idex++;
                }

                JSONStringer UploadFile = new JSONStringer().object().key("item")
                        .object()
                        .key("n").value((int) i)
                        .key("HCenterID").value(Teriac.Get_hCenterId(activity))
                        .key("FileName").value(FileNameUpload_PassportNumber)
                        .key("FileData").value(Base64.encodeToString(data, Base64.DEFAULT))
                        .endObject()
                        .endObject();

                StringEntity se = new StringEntity(UploadFile.toString());
                httpost.setEntity(se);
                httpost.setHeader("Accept", "application/json");
                httpost.setHeader("Content-type", "application/json");

                HttpResponse response = httpclient.execute(httpost);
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

            } catch (Exception e) {

            }
            return null;
        }


        /**
         * Same result handling as the national ID upload, except that completion always ends the
         * chain: the passport is the last attachment, so the new patient's record opens next.
         */
        @Override
        protected void onPostExecute(String file_url) {
            try {
                if (emp.getLong("UploadFileResult") != -1) { // -1 Logout app
                    if (emp.getLong("UploadFileResult") != 0) { // 0 error uplaod file
                        if (emp.getLong("UploadFileResult") < fileUpload_PassportNumber.length()) {

                            pDialogUpload.setProgress((int) (emp.getLong("UploadFileResult") * 100 / fileUpload_PassportNumber.length()));

                            if (Teriac.haveNetworkConnection(activity)) {
                                i = i + 1;
                                new UploadFile_PassportNumber()
                                        .execute(Teriac.IP_address + "/UploadFile/" + Teriac.Get_Token(activity));
                            } else {
                                mWakeLock.release();
                                Teriac.AlertDialog(activity,
                                        "No Internet connection");

                                try {
                                    pDialogUpload.dismiss();
                                } catch (Exception e) {
                                }
                            }
                        } else if (emp.getLong("UploadFileResult") == fileUpload_PassportNumber.length()) {
                            // The passport copy is kept in the same folder as the national ID
                            // copy, under its own server name.
                            File fileSdcard = new File(Path_PassportNumber + "/" + FileNameUpload_PassportNumber);
                            CopyFile(fileUpload_PassportNumber, fileSdcard);

                            try {
                                if (!PathFileUploadFromCamera_PassportNumber.equals("")) {
                                    File fileUpload = new File(PathFileUploadFromCamera_PassportNumber);
                                    fileUpload.delete();
                                    PathFileUploadFromCamera_PassportNumber = "";
                                }
                            } catch (Exception e) {
                            }

                            // The wake lock is released before leaving the screen, since no
                            // further chunk will run.
                            mWakeLock.release();

                            Teriac.View_data_CurrentTabTag = TabProfile.class.toString();
                            Teriac.View_data_ListViewProfile_IdItemOnClick = -1;
                            Teriac.View_data_ListViewProfile_getPositionForView = 0;
                            Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
                            Teriac.View_data_ListViewVisitsOnClick_Id = -1;
                            Intent i = new Intent(getApplicationContext(), View_data.class);
                            i.putExtra("id", PatientIDNew);
                            i.putExtra("PatientAddNew", true);
                            startActivity(i);
                            finish();

                        }
                    } else {
                        mWakeLock.release();
                        Teriac.AlertDialog(activity,
                                "Error while uploading file from the server, please try again later.");

                        try {
                            pDialogUpload.dismiss();
                        } catch (Exception e) {
                        }
                    }

                } else {
                    Teriac.logout(activity);
                }

            } catch (Exception e) {

                try {
                    pDialogUpload.dismiss();
                } catch (Exception e1) {
                }
                // isHeld guards the release because the failure may come after the lock was
                // already released.
                if (mWakeLock.isHeld()) mWakeLock.release();
                Teriac.AlertDialog(activity,
                        "Error while uploading file from the server, please try again later.");
            }
        }
    }




}
