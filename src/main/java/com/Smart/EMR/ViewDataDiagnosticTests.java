/*
 * Shows a patient's diagnostic tests in a list and, for a tapped test, a popup with its notes and
 * attachments, all loaded from the server by chained AsyncTasks that share this fragment's fields.
 * Get_Data fills the test rows and the parallel Notes and PatientTestID arrays. A tap sets
 * item_on_click and starts Get_Attachments, which requests pages until Count attachments are held.
 * Tapping an attachment opens a local copy whose length matches, or downloads it chunk by chunk
 * with DownloadFile into the shared output stream, then opens it with OpenFile. A new attachment
 * comes from the gallery or camera and goes through ReSizeImage, AddDiagnosticTestsAttachments
 * (which returns a server file name) and UploadFile in 40000-byte chunks, after which it is copied
 * locally and the list is reloaded.
 */
package com.Smart.EMR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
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

public class ViewDataDiagnosticTests extends Fragment {


/**
 * Rows come from Get_Data; the row index selects the matching entries in Notes and PatientTestID.
 */
private ListView list;
private ListAdapterDiagnosticTests listAdapter;
View view;
/**
 * Index of the tapped test, read later by the notes popup, the add-attachment request, the
 * upload-finished reload and every attachment page request, so it must stay unchanged while those
 * chains run.
 */
int item_on_click = 0;
/**
 * Taken from TabProfile's static fields when the fragment is constructed; every dialog, preference
 * lookup, system service and orientation change in this class goes through these two rather than
 * getActivity().
 */
final Activity Activity = TabProfile.activity;
final Context Ctx = TabProfile.ctx;
private ArrayList<String> data_list;
/**
 * Notes is filled by Get_Data in the same order as data_list; AttachmentDate and AttachmentTitle
 * are filled by Get_Attachments at the id_array position of each attachment row.
 */
private String[] Notes, AttachmentDate, AttachmentTitle;
private String[] PatientTestID;
private PopupWindow pwindo;
private TextView TextView_Attachment_Path;
private ImageButton btn_add_attachments,btn_add_attachments_from_Camera;
private EditText editText_AttachmentTitle;
private ListView list_attachments;
private ArrayList<String> data_list_attachments;
/**
 * Static and indexed by attachment row position; DownloadFile also overwrites the SizeFile entry
 * with the size the server reports, and the local copy is only reused when its length equals that
 * entry.
 */
public static String[] Filename;
private ListAdapterDiagnosticTestsAttachments listAdapter_attachments;
/**
 * Position of the tapped attachment; every chained DownloadFile request and its final length check
 * read it, so it must not change during a download.
 */
int ItemOnClick = 0;
/**
 * Total attachment count read from the first page; paging stops once id_array reaches it.
 */
private int Count = 0;
/**
 * Size is the total byte count of the file being downloaded and Date_Size the bytes written so
 * far; both outlive a single DownloadFile task so the next chunk can continue the count.
 */
private long  Size, Date_Size;
public static Long[] SizeFile;
/**
 * Number of attachments stored so far and the next write index into the attachment arrays; while
 * it is 0 the list shows only a placeholder row and taps on it are ignored.
 */
private int id_array = 0;
public static String Path;
private File sdCard, fileUpload;
/**
 * Opened by the attachment tap handler, written by each DownloadFile chunk and closed by the last
 * chunk or any failure path.
 */
private OutputStream output;
/**
 * Held for the length of a chunked download or upload and released on every finishing or failing
 * path of those chains.
 */
protected PowerManager.WakeLock mWakeLock;
@Override
public View onCreateView(LayoutInflater Inflater, ViewGroup Container,
		Bundle savedInstanceState)   {
	
	 // The tests list is requested before any other work; the id is appended to the token after a
	 // comma, the format all requests in this class use for path arguments.
	 view = Inflater.inflate(R.layout.activity_view_data_diagnostic_tests, Container, false);
	list = (ListView)view.findViewById(R.id.ListAllergies);
	data_list = new ArrayList<String>(); 
	if(Teriac.haveNetworkConnection(Activity)){
		new Get_Data().execute(Teriac.IP_address + "/ViewDataDiagnosticTests/" + Teriac.Get_Token(Activity)+","+View_data.id_name);
	}else{
		// Without a connection nothing is requested, so the list stays empty and taps find no
		// rows.
		Teriac.AlertDialog(Activity, "No Internet connection");	
	}
	
	sdCard = Environment.getExternalStorageDirectory();
	// Local folder for downloaded attachments, the resized image and camera photos.
	Path = sdCard.getAbsolutePath() + "/Teriac";
	
	PowerManager pm = (PowerManager) Ctx.getSystemService(Context.POWER_SERVICE);
    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on while it is held; acquire and release happen in
    // the download and upload chains.
    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
	
	list.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			try {
				// Uses the row id rather than the position as the index into Notes and
				// PatientTestID, so the adapter's ids must equal the array positions.
				item_on_click = (int)arg3;
	

				// When screen_rotation is enabled the current orientation is pinned while the
				// popup is open; closing the popup or an error restores SCREEN_ORIENTATION_USER.
				if (Teriac.screen_rotation == true) {
					if (Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
				}
					

					LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.popup_message_diagnostic_tests,(ViewGroup) view.findViewById(R.id.popup_element_diagnostic_tests));
					// The popup takes 90% of the display width and 75% of its height, e.g. 972 by
					// 1440 pixels on a 1080 by 1920 display; focusable is true so it receives
					// touches and the back key.
					final PopupWindow pwindo_more = new PopupWindow(layout,(int) (Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9f), (int) (Activity.getWindowManager().getDefaultDisplay().getHeight() * 0.75f),true);
					pwindo_more.showAtLocation(layout, Gravity.CENTER, 0, 0);
					Button btnClosePopup = (Button) layout.findViewById(R.id.btn_Close);		
					RadioButton RadioButtonNotes = (RadioButton)layout.findViewById(R.id.RadioButtonNotes);
					RadioButton RadioButtonAttachments = (RadioButton)layout.findViewById(R.id.RadioButtonAttachments);
					final ScrollView ScrollView_Notes = (ScrollView)layout.findViewById(R.id.ScrollView_Notes);
					TextView textNotes = (TextView) layout.findViewById(R.id.TextNotes);
					textNotes.setText("Notes: " + Notes[item_on_click]);
					final LinearLayout LinearLayout_Attachments = (LinearLayout)layout.findViewById(R.id.LinearLayout_Attachments);
					list_attachments = (ListView)layout.findViewById(R.id.List_patient_attachments);
					btn_add_attachments = (ImageButton)layout.findViewById(R.id.btn_add_attachments);
					btn_add_attachments_from_Camera = (ImageButton)layout.findViewById(R.id.btn_add_attachments_from_camera);
					
					// The notes tab is shown first; the two radio buttons only switch which
					// section is visible and load nothing.
					ScrollView_Notes.setVisibility(View.VISIBLE);
					LinearLayout_Attachments.setVisibility(View.GONE);
					RadioButtonNotes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
					ScrollView_Notes.setVisibility(View.VISIBLE);
					LinearLayout_Attachments.setVisibility(View.GONE);
						}
					});
					
					RadioButtonAttachments.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
					ScrollView_Notes.setVisibility(View.GONE);
					LinearLayout_Attachments.setVisibility(View.VISIBLE);
						}
					});
					
					btnClosePopup.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							
						    if(Teriac.screen_rotation == true){							    	
							    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
						    }
							 pwindo_more.dismiss();
						}
					});
					
					// Attachment taps either reuse a local copy or start a chunked download of the
					// file named at that position.
					list_attachments.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
							

							try {
							// With id_array at 0 the only row is the "No attachment" placeholder,
							// so the tap is ignored.
							if(id_array != 0){
							ItemOnClick = arg2;

								   // The target folder and the .nomedia entry are created before
								   // the output file is opened so the FileOutputStream has a
								   // directory to write into.
								   File folder = new File(Path);
										if(!folder.exists()) {
											folder.mkdirs();
											folder.createNewFile();
										}  

								   File folder_NoMedia = new File(Path + "/.nomedia");
									if(!folder_NoMedia.exists()){
										folder_NoMedia.mkdirs();
										folder_NoMedia.createNewFile();
									}
									File file = new File(Path+"/"+Filename[ItemOnClick]);
									// A cached copy is trusted only when its byte length equals
									// the size known for that attachment; any other length,
									// including a partial earlier download, triggers a new
									// download.
									if(file.exists() && file.length()==SizeFile[ItemOnClick]){
										OpenFile("file://"+Path+"/"+Filename[ItemOnClick]);
									}else{
										if(Teriac.haveNetworkConnection(Activity)){
											// The wake lock is taken before the first chunk and
											// the output file is opened, truncating any partial
											// copy; the counter is set to 1 so DownloadFile reads
											// the total size and resets Date_Size on its first
											// response.
											mWakeLock.acquire();
											output = new FileOutputStream(Path+"/"+Filename[ItemOnClick]);
											i_DownloadFile = 1;
											new DownloadFile().execute(Teriac.IP_address + "/DownloadFile/" + Teriac.Get_Token(Activity)+","+Teriac.Get_hCenterId(Activity) + "," + Filename[ItemOnClick] + ","+i_DownloadFile);

										}else{
											Teriac.AlertDialog(Activity, "No Internet connection");
										}
									}
							} 
							}catch (Exception e) {
								// Any exception here, including failure to open the output file,
								// is reported as a storage problem.
								Teriac.AlertDialog(Activity, "Low space or no memory card to Download.");
								}
						}
							
					});
					
					btn_add_attachments.setOnClickListener(new OnClickListener() {						
						// Opens the add-attachment popup, whose path is filled by the gallery
						// result in onActivityResult.
						@Override
						public void onClick(View v) {
							
							try {		
							if(Teriac.screen_rotation == true){
							if(Ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);		
							} else {
							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					        }
							}							
							LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
							View layout = inflater.inflate(R.layout.popup_message_add_attachment,(ViewGroup) view.findViewById(R.id.popup_element));
							pwindo = new PopupWindow(layout, (int) (Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9f), LayoutParams.WRAP_CONTENT, true);
							pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);		
							Button btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
							Button btnSave = (Button) layout.findViewById(R.id.btn_Save);		
							editText_AttachmentTitle = (EditText) layout.findViewById(R.id.editText_AttachmentTitle);
							TextView_Attachment_Path = (TextView) layout.findViewById(R.id.textView_Attachment_Path);
							ImageButton btn_browse_file = (ImageButton)layout.findViewById(R.id.btn_browse_file);	
							TextView TextViewTitle = (TextView) layout.findViewById(R.id.TextViewTitle);
							TextView TextViewLastVisitDate = (TextView) layout.findViewById(R.id.TextViewLastVisitDate);
							TextViewTitle.setText("Add Patient Attachment");
							TextViewLastVisitDate.setVisibility(View.GONE);
							btn_Cancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {						
								if(Teriac.screen_rotation == true){							    	
								    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
								}						    
							 pwindo.dismiss();
							}
							});
							btnSave.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
								// Checks run in order: a title, then a path, then the resized file
								// must be at most 10,000,000 bytes; only then is the popup closed
								// and the metadata request sent.
								if (!editText_AttachmentTitle.getText().toString().equals("")) {
								if (!TextView_Attachment_Path.getText().toString().equals("")) { 
								// fileUpload is kept in a field because
								// AddDiagnosticTestsAttachments and UploadFile read it after this
								// handler returns.
								fileUpload = ReSizeImage(TextView_Attachment_Path.getText().toString());													
								if(fileUpload.length()<= 10000000){								
									if(Teriac.screen_rotation == true){							    	
									    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
									}										
									pwindo.dismiss();						
									if(Teriac.haveNetworkConnection(Activity)){
										new AddDiagnosticTestsAttachments().execute(Teriac.IP_address + "/AddDiagnosticTestsAttachments/" + Teriac.Get_Token(Activity));
									}else{
										Teriac.AlertDialog(Activity, "No Internet connection");
									}													
								}else{
								Teriac.AlertDialog(Activity, "The attached file size should not exceed 10 mega bytes.");						
								}	
								}else{
								Teriac.AlertDialog(Activity, "Attachment Path is required.");	
								}															
								} else {
								Teriac.AlertDialog(Activity, "Attachment Title is required.");
								}
								}catch (Exception e) {
                                }
							}
							});
							
							btn_browse_file.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {	
							// The keyboard is hidden before the chooser opens so it does not cover
							// the popup on return.
							Close_Keyboard(editText_AttachmentTitle);
							
							Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							// Request code 1 is handled in onActivityResult, which writes the
							// chosen file's path into TextView_Attachment_Path.
							startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);				
							}
							});
							}catch (Exception e) {
							}
						}
				});
					
					btn_add_attachments_from_Camera.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {

							// The photo path is built from the current time so each capture gets
							// its own file in Path; the field is read again when the camera result
							// arrives and after the upload finishes.
							PathFileUploadFromCamera = Path+"/"+new SimpleDateFormat("dd-mm-yyyy--HH-mm-ss").format(Calendar.getInstance().getTime())+".jpg";
						    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
						    cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathFileUploadFromCamera)));  
						    // Request code 2 is handled in onActivityResult, which reopens the add
						    // popup with this path filled in.
						    startActivityForResult(cameraIntent,2);
							} catch (Exception e) {
							}	
						}
					});
				
				} catch (Exception e) {
					// Any failure while building the popup restores free rotation so the screen is
					// not left pinned.
					if(Teriac.screen_rotation == true){							    	
					    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
					}			
				        }

				
				// The add buttons are shown for an admin or when Get_PermissionsPatientsProfile
				// returns 0, 3 or 4, and hidden for any other value.
				if(Teriac.Get_IsAdmin(Activity) || Teriac.Get_PermissionsPatientsProfile(Activity) == 0 || Teriac.Get_PermissionsPatientsProfile(Activity) == 3 || Teriac.Get_PermissionsPatientsProfile(Activity) == 4){
					btn_add_attachments.setVisibility(View.VISIBLE);
					btn_add_attachments_from_Camera.setVisibility(View.VISIBLE);
					}else{
					btn_add_attachments.setVisibility(View.GONE);	
					btn_add_attachments_from_Camera.setVisibility(View.GONE);
				}	
				
				
				if(Teriac.haveNetworkConnection(Activity)){
					// Page 1 tells Get_Attachments to clear the previous test's attachments before
					// storing the new ones.
					i_Get_Attachments = 1;
					new Get_Attachments().execute(Teriac.IP_address + "/ViewDataDiagnosticTestsAttachments/" + Teriac.Get_Token(Activity)+","+PatientTestID[item_on_click]+","+Teriac.Get_hCenterId(Activity)+","+
					i_Get_Attachments);
				}else{
					Teriac.AlertDialog(Activity, "No Internet connection");	
					}
			}
	});
	return view;
}

/**
 * Page or chunk counters for the chained requests; each chain sets its counter to 1 before its
 * first request and every task increments it before starting the next one.
 */
int i_Get_Attachments = 0, i_DownloadFile = 0, i_Upload = 0;
/**
 * FileNameUpload holds the name the server returned for the new attachment;
 * PathFileUploadFromCamera holds the camera output path and is cleared after that file is deleted.
 */
private String FileNameUpload = "", PathFileUploadFromCamera = "";
@Override
public synchronized void onActivityResult( int requestCode, int resultCode, Intent data) {
	// -1 is Activity.RESULT_OK, so cancelled picks and captures change nothing.
	if(resultCode==-1) {
			if(requestCode==1) {

				try {
					String[] projection = { MediaStore.Images.Media.DATA };
					// The picked content URI is resolved to a file path through the DATA column;
					// when no cursor is returned the URI's own path is used, and on any failure
					// the path is cleared so Save reports it as required.
					Cursor cursor = Activity.managedQuery(data.getData(), projection, null, null, null);
					if (cursor != null) {
						int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						TextView_Attachment_Path.setText(cursor.getString(column_index));
					} else {
						TextView_Attachment_Path.setText(data.getData().getPath());
					}
				}catch (Exception e) {
					TextView_Attachment_Path.setText("");
				}
				
			}else if(requestCode==2) {
				// A camera result reopens the add popup with the photo path filled in and the
				// browse controls hidden, so only a title is needed before saving.
				try {
				if(Teriac.screen_rotation == true){
				if(Ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE) {
					Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);		
				} else {
					Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
			}

					
					LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
					View layout = inflater.inflate(R.layout.popup_message_add_attachment,(ViewGroup) view.findViewById(R.id.popup_element));
					pwindo = new PopupWindow(layout, (int) (Activity.getWindowManager().getDefaultDisplay().getWidth() * 0.9f), LayoutParams.WRAP_CONTENT, true);
					pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);		
					Button btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
					Button btnSave = (Button) layout.findViewById(R.id.btn_Save);		
					editText_AttachmentTitle = (EditText) layout.findViewById(R.id.editText_AttachmentTitle);
					TextView_Attachment_Path = (TextView) layout.findViewById(R.id.textView_Attachment_Path);
					ImageButton btn_browse_file = (ImageButton)layout.findViewById(R.id.btn_browse_file);	
					TextView TextViewLastVisitDate = (TextView) layout.findViewById(R.id.TextViewLastVisitDate);
					TextView TextViewTitle = (TextView) layout.findViewById(R.id.TextViewTitle);
					btn_browse_file.setVisibility(View.GONE);	
					TextView_Attachment_Path.setVisibility(View.GONE);	
					TextView textView_Title_Attachment_Path = (TextView) layout.findViewById(R.id.textView_Title_Attachment_Path);
					textView_Title_Attachment_Path.setVisibility(View.GONE);
					TextView_Attachment_Path.setText(PathFileUploadFromCamera);
					TextViewLastVisitDate.setVisibility(View.GONE);
					btn_Cancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {						
						if(Teriac.screen_rotation == true){							    	
						    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
						}						    
					 pwindo.dismiss();
					}
					});
					// Same checks and request chain as the gallery popup's Save button, applied to
					// the camera photo.
					btnSave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
						if (!editText_AttachmentTitle.getText().toString().equals("")) {
						if (!TextView_Attachment_Path.getText().toString().equals("")) { 
						fileUpload = ReSizeImage(TextView_Attachment_Path.getText().toString());													
						if(fileUpload.length()<= 10000000){								
							if(Teriac.screen_rotation == true){							    	
							    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
							}										
							pwindo.dismiss();						
							if(Teriac.haveNetworkConnection(Activity)){
								new AddDiagnosticTestsAttachments().execute(Teriac.IP_address + "/AddDiagnosticTestsAttachments/" + Teriac.Get_Token(Activity));
							}else{
								Teriac.AlertDialog(Activity, "No Internet connection");
							}													
						}else{
						Teriac.AlertDialog(Activity, "The attached file size should not exceed 10 mega bytes.");						
						}	
						}else{
						Teriac.AlertDialog(Activity, "Attachment Path is required.");	
						}															
						} else {
						Teriac.AlertDialog(Activity, "Attachment Title is required.");
						}
						}catch (Exception e) {
                        }
					}
					});
					}catch (Exception e) {
					}
			}
		}
}

/**
 * Hides the soft keyboard attached to the given field's window.
 */
public void Close_Keyboard(EditText T) {
	InputMethodManager imm = (InputMethodManager) Ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
}

/**
 * Copies a file, or a directory tree recursively, creating missing parent folders and throwing
 * IOException when one cannot be created; files are copied in 1024-byte blocks until read returns
 * no more bytes.
 */
public void CopyFile(File sourceLocation, File targetLocation) throws IOException {

    if (sourceLocation.isDirectory()) {
        if (!targetLocation.exists()) {
        	if(!targetLocation.mkdirs()) {
        		throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
        	}
        }
        String[] children = sourceLocation.list();
        for (int i = 0; i < children.length; i++) {
            CopyFile(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
        }
    } else {
        File directory = targetLocation.getParentFile();
        if (directory != null && !directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create dir " + directory.getAbsolutePath());
        }

        InputStream in = new FileInputStream(sourceLocation);
        OutputStream out = new FileOutputStream(targetLocation);
        
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
}

/**
 * Scales the image down near an 800 by 480 target by decoding with a sample size, writes it as a
 * JPEG to Path/Resize.jpg, and returns that file only when it is smaller than the original;
 * otherwise, or on any failure, the original file is returned.
 */
@SuppressLint("NewApi")
public File ReSizeImage(String uri)
{ 
   BitmapFactory.Options options = new BitmapFactory.Options();

   // This first decode is used only for the outWidth and outHeight it fills in.
   BitmapFactory.decodeFile(uri, options);

	final int width_tmp = options.outWidth, height_tmp = options.outHeight;
	// For a landscape image the smaller of the two ratios wins, e.g. 3200 by 2400 gives 3200/800 =
	// 4 against 2400/480 = 5, so inSampleSize is 4 and the image decodes at 800 by 600.
	if (width_tmp > height_tmp){ 
		if (width_tmp / 800 <= height_tmp / 480){
			options.inSampleSize = width_tmp / 800;
		}else {
			options.inSampleSize = height_tmp / 480;
		}
	}else if (width_tmp < height_tmp){
		if (width_tmp / 488 <= height_tmp / 800){
			options.inSampleSize = width_tmp / 480;
		}else{
			options.inSampleSize = height_tmp / 800;
		}
	}else if (width_tmp == height_tmp){
		// A square image uses its side over 480, e.g. 1920 gives 4; images smaller than the target
		// give 0, which BitmapFactory treats as 1, so they decode at full size.
		options.inSampleSize = width_tmp / 480;
	}

   Bitmap out = BitmapFactory.decodeFile(uri, options);
   File f ;
   try {
   // Resize.jpg is overwritten on every save, so only one resized image exists at a time.
   f = new File(Path, "Resize.jpg");
   f.createNewFile();
   FileOutputStream fOut = new FileOutputStream(f);

   out.compress(Bitmap.CompressFormat.JPEG, 100 , fOut);
   fOut.flush();
   // Keep the original file when resizing did not make it smaller
   File f2 = new File(TextView_Attachment_Path.getText().toString());
    if(f.length() >= f2.length()){
    	f = f2;
    }

   }catch (Exception e) {
	   // Any failure, such as a file that cannot be decoded, falls back to the path shown in the
	   // popup, which at both call sites is the same path passed in as uri.
	   f = new File(TextView_Attachment_Path.getText().toString());
	   
  }
   

   return f;
}

/**
 * Registers a new attachment for the selected test; the server replies with the file name under
 * which UploadFile must send the data.
 */
class AddDiagnosticTestsAttachments extends AsyncTask<String, String, String> { 
	private JSONObject emp;

	protected void onPreExecute() {         
		if(!View_data.pDialog.isShowing()){
			View_data.pDialog.show();
		}
	}   
	protected String doInBackground(String... f_url) { 
	try{ 
		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		HttpPost httpost = new HttpPost(f_url[0]);
		String FileFormat = TextView_Attachment_Path.getText().toString();
		
		// Everything up to and including each dot is stripped until none is left, so
		// "/sdcard/a.b.jpg" leaves "jpg"; a path without a dot is sent whole.
		while(FileFormat.indexOf(".") != -1) {
			FileFormat = FileFormat.substring(FileFormat.indexOf(".")+1);
		}
		
		JSONStringer AddPatientVisitAttachments  = new JSONStringer().object().key("item").object()
					.key("PatientTestID").value(PatientTestID[item_on_click])					
					.key("HCenterID").value(Teriac.Get_hCenterId(Activity))
					.key("AttachmentTitle").value(URLEncoder.encode(editText_AttachmentTitle.getText().toString().trim()))
					.key("FileFormat").value(FileFormat)
					.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
		.endObject().endObject();
		StringEntity se = new StringEntity(AddPatientVisitAttachments.toString());
		httpost.setEntity(se);
		httpost.setHeader("Accept", "application/json");
		httpost.setHeader("Content-type", "application/json");
		HttpResponse response = httpclient.execute(httpost);
		HttpEntity entity = response.getEntity();
		// The body is read only when the content length is not 0; an unknown length of -1 is still
		// read.
		if (entity.getContentLength() != 0) {
		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
		StringBuilder sb=new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();
		while(read != null) {
		sb.append(read);
		read =br.readLine();
		}
		emp = new JSONObject(sb.toString());
		}
				
	} catch(Exception e) {}
		
	return null;
	}    
	protected void onPostExecute(String file_url) { 
		try {
		View_data.pDialog.dismiss();
		}catch (Exception e) {}
		try {
			String AddDiagnosticTestsAttachmentsResult = emp.getString("AddDiagnosticTestsAttachmentsResult");
			// A non-empty result is the server file name and starts the upload at chunk 1; an
			// empty one asks the user to retry.
			if(!AddDiagnosticTestsAttachmentsResult.equals(null)){
				if(!AddDiagnosticTestsAttachmentsResult.equals("")){
					FileNameUpload = emp.getString("AddDiagnosticTestsAttachmentsResult");
					if(Teriac.haveNetworkConnection(Activity)){
						i_Upload = 1;
						new UploadFile().execute(Teriac.IP_address + "/UploadFile/" + Teriac.Get_Token(Activity));
					}else{
						Teriac.AlertDialog(Activity, "No Internet connection");
					}
				}else{
					Teriac.AlertDialog(Activity, "Please try again later.");
				}
			}else{
				Teriac.logout(Activity);
			}	
		} catch (Exception e) {
			try {
				View_data.pDialog.dismiss();
				}catch (Exception ex) {}
			// A null response means the request itself failed; a response without the expected key
			// ends the session through logout.
			if (emp == null)
				Teriac.AlertDialog(Activity, "Please try again later.");
			else
				Teriac.logout(Activity);
			return;
			}
	} 
}

/**
 * Sends one chunk of fileUpload per task, numbered by i_Upload, and starts the next task until the
 * server reports the whole file received.
 */
class UploadFile extends AsyncTask<String, String, String> { 
	private JSONObject emp;

	protected void onPreExecute() {         
		// The progress dialog and wake lock are started only with chunk 1; later chunks reuse
		// them.
		if(i_Upload == 1){
		if(!View_data.pDialogUpload.isShowing()){
			View_data.pDialogUpload.show();
			View_data.pDialogUpload.setProgress(0);
			}
		mWakeLock.acquire();
		}	
      }   
	protected String doInBackground(String... f_url) { 
	try { 
		DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
		HttpPost httpost = new HttpPost(f_url[0]);
		InputStream input = new FileInputStream(fileUpload);
		// The whole file is read into memory on every chunk and only the slice for this chunk is
		// sent.
		byte[] buffer = new byte[(int) fileUpload.length()];  
		input.read(buffer, 0, (int) fileUpload.length());
		// Each request sends the next chunk of the file, numbered by i_Upload
		int pageSize = 40000;
		long Size = fileUpload.length();
		int excludedRows = (i_Upload - 1) * pageSize;
		int Strat = excludedRows;
		
		// A 100000-byte file is sent as chunk 1 covering bytes 0 to 40000, chunk 2 covering 40000
		// to 80000, and chunk 3 covering 80000 to 100000, shortened to 20000 bytes by the clamp.
		long End =  Strat + pageSize;
		
		if (End > Size){
			End = Size;
		}
		byte[] data = new byte[(int)(End - Strat)];
		int idex = 0;		
		while (Strat < End) {
			data[idex] = buffer[Strat];
			Strat++; 
			idex++;
		}	
		
		
		JSONStringer UploadFile  = new JSONStringer().object().key("item").object()
								.key("n").value(i_Upload)
								.key("HCenterID").value(Teriac.Get_hCenterId(Activity))
								.key("FileName").value(FileNameUpload)
								.key("FileData").value(Base64.encodeToString(data,0))
		.endObject().endObject();
		StringEntity se = new StringEntity(UploadFile.toString());
		httpost.setEntity(se);
		httpost.setHeader("Accept", "application/json");
		httpost.setHeader("Content-type", "application/json");
		HttpResponse response = httpclient.execute(httpost);
		if (response.getEntity().getContentLength() != 0) {
		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
		StringBuilder sb=new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();
		while(read != null) {
		sb.append(read);
		read =br.readLine();
		}
		emp = new JSONObject(sb.toString());
		}
		
	} catch (Exception e) {}

	return null;
	}    
	protected void onPostExecute(String file_url) { 
		try {
		// UploadFileResult is the byte count the server holds: -1 logs out, 0 reports an error, a
		// smaller count than the file length sends the next chunk, and an equal count finishes.
		if(emp.getLong("UploadFileResult") != -1){
		if(emp.getLong("UploadFileResult") != 0){
		if (emp.getLong("UploadFileResult") < fileUpload.length()) {
			// Progress is the share already received, e.g. 80000 of 100000 bytes shows 80.
			View_data.pDialogUpload.setProgress((int) (emp.getLong("UploadFileResult") * 100 / fileUpload.length()));
			if(Teriac.haveNetworkConnection(Activity)){
				i_Upload = i_Upload +1;
				new UploadFile().execute(Teriac.IP_address + "/UploadFile/" + Teriac.Get_Token(Activity));
			}else{
				mWakeLock.release();
				Teriac.AlertDialog(Activity, "No Internet connection");
				try {
					View_data.pDialogUpload.dismiss();
				}catch (Exception e) {}
				
				if(Teriac.screen_rotation == true){							    	
				    Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);		
				}
			}
		}else if(emp.getLong("UploadFileResult") == fileUpload.length()){
		
			// A local copy is kept under the server's name so a later tap on this attachment can
			// open it without downloading, provided its length matches.
			File File_sdcard = new File(Path+"/"+FileNameUpload);
			CopyFile(fileUpload, File_sdcard);
			
			try {
			// The camera original is deleted only after it has been copied, and the path is
			// cleared so the next gallery upload skips this step.
			if(!PathFileUploadFromCamera.equals("")){
				File File_Delete = new File(PathFileUploadFromCamera);
				File_Delete.delete();
				PathFileUploadFromCamera = "";
			}
			}catch (Exception e) {}
			
			mWakeLock.release();

			try {
			View_data.pDialogUpload.dismiss();
			}catch (Exception e) {}
			
			if(Teriac.haveNetworkConnection(Activity)){
				// The attachment list is reloaded from page 1 so the new attachment appears.
				i_Get_Attachments = 1;
				new Get_Attachments().execute(Teriac.IP_address + "/ViewDataDiagnosticTestsAttachments/" + Teriac.Get_Token(Activity)+","+PatientTestID[item_on_click]+","+Teriac.Get_hCenterId(Activity)+","+
				i_Get_Attachments);
			}else{
				Teriac.AlertDialog(Activity, "No Internet connection");	
			}	
			
		}		
		}else{
			mWakeLock.release();
			Teriac.AlertDialog(Activity, "Error while uploading file from the server, please try again later.");
			try {
				View_data.pDialogUpload.dismiss();	
			}catch (Exception e) {}
		}	
		}else{
			// Only here and in the catch is isHeld checked, since these paths can run without the
			// wake lock having been taken.
			if (mWakeLock.isHeld()) mWakeLock.release();
			Teriac.logout(Activity);
		}
		} catch (Exception e) {
			if (mWakeLock.isHeld()) mWakeLock.release();
			try {
			View_data.pDialogUpload.dismiss();	
			}catch (Exception ex) {}
			Teriac.AlertDialog(Activity, "Error while uploading file from the server, please try again later.");
			return;
			}
	} 
}

/**
 * Loads the tests of the patient in View_data.id_name, filling the list rows and the parallel
 * Notes and PatientTestID arrays.
 */
class Get_Data extends AsyncTask<String, String, String> { 
	private JSONObject emp;
	private JSONArray ee;

	protected void onPreExecute() {         
		if(!View_data.pDialog.isShowing()){
			View_data.pDialog.show();
		}
	}   
	protected String doInBackground(String... f_url) { 
	try { 
		DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
		HttpGet httpget = new HttpGet(f_url[0]);
		HttpResponse response = httpsclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		if (entity.getContentLength() != 0) {
			Reader employeeReader = new InputStreamReader(response.getEntity().getContent());
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[1024];
			int len;
			while ((len = employeeReader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			employeeReader.close();
			emp = new JSONObject(sb.toString());
		}
	} catch (Exception e) {}
	return null;
	}    
	protected void onPostExecute(String file_url) { 
	try {
		ee = emp.getJSONArray("ViewDataDiagnosticTestsResult");
		if(ee.length()>0){
			Notes = new String[ee.length()];
			PatientTestID = new String[ee.length()];
			for(int i=0;i<ee.length();i++){
				JSONObject e = ee.getJSONObject(i);
				// Each row is one string with Name, then "Username:" and the user name, then
				// "Date:" and the record date, joined without spaces.
				data_list.add(e.getString("Name")+"Username:"+e.getString("Username")+"Date:"+e.getString("RecordDate"));
				Notes[i] = e.getString("Notes");
				PatientTestID[i] = e.getString("PatientTestID");
			}
			listAdapter = new ListAdapterDiagnosticTests(Ctx,data_list);
			list.setAdapter(listAdapter);
		}else{
			// An empty result replaces the profile screen with NoData instead of showing an empty
			// list.
			TabProfile.ShowScreenDataProfile(new NoData());
		}
	} catch (Exception e) {
		try {
		View_data.pDialog.dismiss();
		} catch(Exception ex) {}
		// A null response means loading failed; a response in another shape ends the session
		// through logout.
		if (emp == null)
			Teriac.AlertDialog(Activity, "Unable to load data, please try again");
		else
			Teriac.logout(Activity);
		return;
	}
	try {
	View_data.pDialog.dismiss();
	} catch (Exception e) {}
	}
}

/**
 * Loads the selected test's attachments page by page, numbered by i_Get_Attachments, appending
 * each page at id_array until Count rows are held.
 */
class Get_Attachments extends AsyncTask<String, String, String> { 
	private JSONObject emp;
	private JSONArray ee;

	protected void onPreExecute() {         
		// Only the first page shows the dialog; later pages keep it open and the last page
		// dismisses it.
		if(i_Get_Attachments == 1){
		if(!View_data.pDialog.isShowing()){
			View_data.pDialog.show();
			}
		}
      }   
	protected String doInBackground(String... f_url) { 
	try { 
		DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
		HttpGet httpget = new HttpGet(f_url[0]);
		HttpResponse response = httpsclient.execute(httpget);
		HttpEntity entity = response.getEntity();
		if (entity.getContentLength() != 0) {
			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			StringBuilder sb=new StringBuilder();
			BufferedReader br = new BufferedReader(is);
			String read = br.readLine();
			while(read != null) {
			sb.append(read);
			read =br.readLine();
			        }
			emp = new JSONObject(sb.toString());
			}	
		} catch (Exception e) {}
		return null;
		}    
	protected void onPostExecute(String file_url) { 
	try{
		
		ee = emp.getJSONArray("ViewDataDiagnosticTestsAttachmentsResult");
		JSONObject e;
		// Page 1 starts a fresh list and zero-length arrays, so an empty first page leaves no
		// stale rows from the previous test.
		if(i_Get_Attachments == 1){
			data_list_attachments = new ArrayList<String>();
			list_attachments.clearAnimation();
			id_array = 0;
			Count = 0; 
			AttachmentDate = new String[Count];
			AttachmentTitle = new String[Count];
			Filename = new String[Count];
			SizeFile = new Long[Count];	
		}
		
		if(ee.length()>0){
		if(i_Get_Attachments == 1){
			e = ee.getJSONObject(0);
			// Count comes from the first entry of page 1 and sizes all four arrays; later pages
			// fill them from id_array onwards.
			Count = e.getInt("Count"); 
			AttachmentDate = new String[Count];
			AttachmentTitle = new String[Count];
			Filename = new String[Count];
			SizeFile = new Long[Count];	
		}
		
		for(int i=0;i<ee.length();i++){
			e = ee.getJSONObject(i);

			AttachmentDate[id_array] = e.getString("AttachmentDate");
			AttachmentTitle[id_array] = e.getString("AttachmentTitle");
			Filename[id_array]  = e.getString("Filename");
			SizeFile[id_array] = e.getLong("SizeFile");
			
			data_list_attachments.add("AttachmentDate:"+e.getString("AttachmentDate")+"AttachmentTitle:"+e.getString("AttachmentTitle"));
			id_array = id_array + 1;
		}
		
			// The adapter is rebuilt after every page so rows appear while later pages load.
			listAdapter_attachments = new ListAdapterDiagnosticTestsAttachments(Ctx,data_list_attachments);
			list_attachments.setAdapter(listAdapter_attachments);

		// Keep requesting pages until all Count attachments are loaded
		if(id_array != Count){
			// E.g. with Count 25 and ten rows per page, id_array reaches 10, 20 and then 25, so
			// three requests are made.
			i_Get_Attachments = i_Get_Attachments +1;	
			new Get_Attachments().execute(Teriac.IP_address + "/ViewDataDiagnosticTestsAttachments/" + Teriac.Get_Token(Activity)+","+PatientTestID[item_on_click]+","+Teriac.Get_hCenterId(Activity)+","+
			i_Get_Attachments);
		}else{
			try {
			View_data.pDialog.dismiss();
			}catch (Exception e2) {	}	
		}
		
		
		
		}else{

			// The placeholder row is shown only when nothing was stored, and id_array stays 0 so
			// the tap handler ignores it.
			if(id_array == 0){
				ArrayList<String> planetList = new ArrayList<String>();   
				planetList.add("No attachment");	
				ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Ctx,R.layout.simplerow, planetList);
				list_attachments.setAdapter(listAdapter);
			}
		try {
		View_data.pDialog.dismiss();
		} catch (Exception e2) {}
		}
		} catch (Exception e) {
			try {
			View_data.pDialog.dismiss();
			} catch(Exception ex) {}
			if (emp == null)
				Teriac.AlertDialog(Activity, "Unable to load data, please try again");
			else
				Teriac.logout(Activity);
			return;
		}
	}
}

/**
 * Downloads the tapped attachment one chunk per task, numbered by i_DownloadFile, writing each
 * decoded chunk to output until Date_Size reaches the size reported by the server.
 */
class DownloadFile extends AsyncTask<String, String, String> { 
private JSONObject emp;

	protected void onPreExecute() {         
		if(i_DownloadFile == 1){
			if(!View_data.pDialogDownload.isShowing()){
				View_data.pDialogDownload.show();
				View_data.pDialogDownload.setProgress(0);
				}
		}	
      }   
	protected String doInBackground(String... f_url) { 
	try { 
    DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
	HttpGet httpget = new HttpGet(f_url[0]);
	HttpResponse response = httpsclient.execute(httpget);
	HttpEntity entity = response.getEntity();
	if (entity.getContentLength() != 0) {
		InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
		StringBuilder sb=new StringBuilder();
		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();
		while(read != null) {
		sb.append(read);
		read =br.readLine();
		}
		emp = new JSONObject(sb.toString());
		JSONObject Object;
		// Each response holds one entry with the chunk's Base64 data and the file's total
		// FileSize.
		JSONArray ee = emp.getJSONArray("DownloadFileResult");;
		if(ee.length()>0){
			Object = ee.getJSONObject(0);
			// The first chunk records the total size, also in SizeFile for the final length check,
			// and resets the byte count.
			if(i_DownloadFile == 1){
				Size = Object.getLong("FileSize");
				SizeFile[ItemOnClick] = Size;
				Date_Size = 0;
			}
			byte[] data= Base64.decode(Object.getString("FileData"), 0);
			// Progress is published before and after the write; with a 100000-byte file and a
			// 40000-byte first chunk the dialog moves from 0 to 40.
			publishProgress(""+(int)(Date_Size*100/Size));
			Date_Size = Date_Size + data.length;
			output.write(data, 0, data.length);
			publishProgress(""+(int)(Date_Size*100/Size));
		}else{
			// An empty result array sets Size to -1, which onPostExecute treats as a download
			// error.
			Size = -1;	
		}
			
	}	
			} catch (Exception e) {}
			return null;
		}    
		protected void onProgressUpdate(String... progress) {
		View_data.pDialogDownload.setProgress(Integer.parseInt(progress[0]));
		}
		protected void onPostExecute(String file_url) { 
		try {
			// Fewer bytes than Size start the next chunk; otherwise the stream is closed and the
			// file is opened.
			if (Size != -1) {
			if (Date_Size < Size) {
			if (Teriac.haveNetworkConnection(Activity)) {
				i_DownloadFile = i_DownloadFile +1;	
				new DownloadFile().execute(Teriac.IP_address + "/DownloadFile/" + Teriac.Get_Token(Activity)+","+Teriac.Get_hCenterId(Activity) + "," + Filename[ItemOnClick] + ","+i_DownloadFile);
			} else {
				try {
					output.close();
				} catch (Exception e) {}
				mWakeLock.release();
				try {
					View_data.pDialogDownload.dismiss();
				} catch (Exception e) {}
				Teriac.AlertDialog(Activity, "No Internet connection");
				}		
			}else{
			
			output.flush();
			output.close();
			list_attachments.clearAnimation();
			// Resetting the same adapter redraws the attachment list after the download.
			list_attachments.setAdapter(listAdapter_attachments);
			mWakeLock.release();
			
			try {
			View_data.pDialogDownload.dismiss();
			}catch (Exception e) {}	
			
			File file = new File(Path+"/"+Filename[ItemOnClick]);
			// The file is opened only when its length on disk equals the reported size, so a short
			// write is reported instead of opened.
			if(file.exists() && file.length()==SizeFile[ItemOnClick]){
				OpenFile("file://"+Path+"/"+Filename[ItemOnClick]);
			}else{
				Teriac.AlertDialog(Activity, "Please try again later.");
			}
			
			}
			}else{
			try {
			output.close();
			}catch (Exception e) {}
			mWakeLock.release();
				
			try {
			View_data.pDialogDownload.dismiss();
			}catch (Exception e) {}	
				
			Teriac.AlertDialog(Activity, "Error while downloading file from the server, please try again later.");
			}
	} catch (Exception e) {
		try {
			View_data.pDialogDownload.dismiss();
			}catch (Exception ex) {}
		try {
			output.close();
			}catch (Exception ex) {}
		// The catch checks isHeld because it can also run after a branch has already released the
		// wake lock.
		if (mWakeLock.isHeld()) mWakeLock.release();
		Teriac.AlertDialog(Activity, "Error while downloading file from the server, please try again later.");
		return;
		}
	}
}

public void OpenFile(String Url) throws IOException {
Intent intent;
String FileFormat = Url;

try {
while(FileFormat.indexOf(".") != -1) {
	FileFormat = FileFormat.substring(FileFormat.indexOf(".")+1);
}
intent = new Intent();
intent.setAction(Intent.ACTION_VIEW);

// The dot is added back and the text lowercased, so "PDF" becomes ".pdf" and matches
// application/pdf.
FileFormat = ("." + FileFormat).trim().toLowerCase();
if (FileFormat.equals(".xls") || FileFormat.equals(".xlsx")) { 
intent.setDataAndType(Uri.parse(Url), "application/vnd.ms-excel");
}else if (FileFormat.equals(".ppt") || FileFormat.equals(".pptx")) { 
intent.setDataAndType(Uri.parse(Url), "application/vnd.ms-powerpoint");
}else if (FileFormat.equals(".pdf")) { 
intent.setDataAndType(Uri.parse(Url), "application/pdf");
}else if (FileFormat.equals(".doc") || FileFormat.equals(".docx")) { 
intent.setDataAndType(Uri.parse(Url), "application/msword");
}else if (FileFormat.equals(".apk")) { 
intent.setDataAndType(Uri.parse(Url), "application/vnd.android.package-archive");
}else if (FileFormat.equals(".txt") || FileFormat.equals(".csv") || FileFormat.equals(".xml") || FileFormat.equals(".htm") || FileFormat.equals(".html") || FileFormat.equals(".php")) { 
intent.setDataAndType(Uri.parse(Url), "text/*");
}else if (FileFormat.equals(".png") || FileFormat.equals(".gif") || FileFormat.equals(".jpg") || FileFormat.equals(".jpeg") || FileFormat.equals(".bmp")) { 
intent.setDataAndType(Uri.parse(Url), "image/*");
}else if (FileFormat.equals(".mp3") || FileFormat.equals(".wav") || FileFormat.equals(".ogg") || FileFormat.equals(".mid") || FileFormat.equals(".midi") || FileFormat.equals(".amr")) { 
intent.setDataAndType(Uri.parse(Url), "audio/*");
}else if (FileFormat.equals(".mpeg") || FileFormat.equals(".3gp") || FileFormat.equals(".mpg") || FileFormat.equals(".mpe") || FileFormat.equals(".mp4") || FileFormat.equals(".avi")) { 
intent.setDataAndType(Uri.parse(Url), "video/*");
}else if (FileFormat.equals(".jar")) { 
intent.setDataAndType(Uri.parse(Url), "application/java-archive");
}else if (FileFormat.equals(".zip")) { 
intent.setDataAndType(Uri.parse(Url), "application/zip");
}else if (FileFormat.equals(".rar")) { 
intent.setDataAndType(Uri.parse(Url), "application/x-rar-compressed");
}else if (FileFormat.equals(".gz")) { 
intent.setDataAndType(Uri.parse(Url), "application/gzip");
}else { 
intent.setDataAndType(Uri.parse(Url), "application/*");
}	

startActivity(intent);
                                
 } catch (Exception e) {
	 intent = new Intent();
	 intent.setAction(Intent.ACTION_VIEW);
	 intent.setDataAndType(Uri.parse(Url), "application/*");
	 startActivity(intent);
}
 

}

}
