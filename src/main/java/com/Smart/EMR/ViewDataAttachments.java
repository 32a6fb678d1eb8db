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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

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
 * The inner AsyncTask classes read and write this fragment's fields directly: each doInBackground
 * returns null and its result lands in fields such as emp, id_array, Size or FileNameUpload, not
 * in a return value.
 */
public class ViewDataAttachments extends Fragment{
	
	
	private RadioButton RadioButtonPatientAttachments;
	
	private RadioButton RadioButtonPatientVisitAttachments;
	
	private TextView  TextViewLastVisitDate;
	private ListView list;
	
	private ListAdapterPatientAttachments listAdapter;
	/**
	 * Display strings for the list rows, one per loaded attachment, rebuilt from scratch when page
	 * 1 of a listing arrives.
	 */
	private ArrayList < String > data_list;
	
	/**
	 * Parallel arrays indexed by list position, sized to the server's Count on page 1 and filled
	 * row by row at id_array; Filename and SizeFile are also what a tap uses to find, check or
	 * download the file.
	 */
	private String[] AttachmentDate;
	private String[] AttachmentTitle;
	public static String[] Filename ;
	public static Long[] SizeFile ;
	
	private LinearLayout LinearLayout_Buttons_Add;
	
	private ImageButton btn_add_attachments; 
	private ImageButton btn_add_attachments_from_Camera;
	
	private PopupWindow pwindo;
	
	private EditText editText_AttachmentTitle;
	private TextView  TextView_Attachment_Path;
	View view;
	
	private String Token;
	/**
	 * 0 selects patient attachments and 1 selects last-visit attachments; it picks the request in
	 * ViewData, the popup title and which add request the Save button starts.
	 */
	private int return_Value_RadioButton=0;
	private String LastVisitDate;
	/**
	 * Set by Get_LastPatientVisit and sent as the visit key for listing and for adding visit
	 * attachments, so visit mode must load it before either runs.
	 */
	private String LastPatientVisitID;
	
	/**
	 * The file actually uploaded, as returned by ReSizeImage: either the original picked file or
	 * the smaller Resize.jpg copy under Path. UploadFile reads it in full for every slice and
	 * compares the server's replies with its length.
	 */
	private File fileUpload;
	
	private File sdCard;
	/**
	 * Folder on external storage that holds downloaded and uploaded copies, the resize output and
	 * camera captures.
	 */
	public static String Path;
	
	
	
	
	/**
	 * Page number shared by every paged request (listings, download, upload); it is set to 1
	 * before a chain starts and incremented just before each follow-up task is created.
	 */
	int i =0;
	/**
	 * Total attachment count reported on page 1 of a listing; the listing chain stops once
	 * id_array equals it.
	 */
	private int Count=0;
	/**
	 * Number of rows loaded so far and the next free index in the arrays. It stays 0 when the
	 * listing is empty or a placeholder row is shown, and that is how taps on "No attachment" or
	 * "No visit" are ignored.
	 */
	private int id_array=0;
	private int ItemOnClick=0;
	/**
	 * Size is the total size of the file being downloaded, taken from FileSize on its first page,
	 * or -1 when the server returned no data; Date_Size counts the bytes written so far, and the
	 * download chain continues while it is below Size.
	 */
	private long Size=0;
	private long Date_Size=0;
	
	
	/**
	 * Both are taken from TabProfile's static fields when this fragment object is constructed, not
	 * from getActivity(), so they refer to whatever those fields held at that moment.
	 */
	final Activity Activity =TabProfile.activity;
	final Context Ctx =TabProfile.ctx;
	
	/**
	 * Name the server assigned in its reply to the add request; UploadFile sends it with every
	 * slice, and it becomes the local copy's file name when the upload completes.
	 */
	private String FileNameUpload="";
	/**
	 * Screen-bright wake lock, held for the whole of a download or upload chain and released when
	 * the chain ends, fails or finds no network.
	 */
	protected PowerManager.WakeLock mWakeLock;  
	 /**
	  * Open stream to Path/Filename for the file being downloaded; each DownloadFile page appends
	  * to it, and the last page flushes and closes it.
	  */
	 private OutputStream output; 
	 /**
	  * Target file for a camera capture; it is non-empty from a capture until the completed upload
	  * that deletes the file and clears it.
	  */
	 private String PathFileUploadFromCamera="";
	
	@Override 
	public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		// Inflate the layout for this fragment
	view = Inflater.inflate(R.layout.activity_view_data_attachments, Container, false);
	
	
	RadioButtonPatientAttachments=(RadioButton)view.findViewById(R.id.RadioButtonPatientAttachments);
	RadioButtonPatientVisitAttachments=(RadioButton)view.findViewById(R.id.RadioButtonPatientVisitAttachments);
	
	TextViewLastVisitDate=(TextView)view.findViewById(R.id.TextViewLastVisitDate);
	
	list =(ListView) view.findViewById(R.id.List_patient_attachments);
	
	LinearLayout_Buttons_Add=(LinearLayout)view.findViewById(R.id.LinearLayout_Buttons_Add);
	
	btn_add_attachments=(ImageButton)view.findViewById(R.id.btn_add_attachments); 
	btn_add_attachments_from_Camera=(ImageButton)view.findViewById(R.id.btn_add_attachments_from_camera);
	
	// The token is embedded in every request URL built below.
	Token  = Teriac.Get_Token(Activity);
	

	// Reapplies the previously chosen mode, since return_Value_RadioButton lives on the fragment
	// object and can outlast the inflated view.
	if (return_Value_RadioButton==0)
		 RadioButtonPatientAttachments.setChecked(true);
	else
		RadioButtonPatientVisitAttachments.setChecked(true);
		
		
	
	
	
	data_list = new ArrayList < String > ();

	sdCard = Environment.getExternalStorageDirectory();
	Path=sdCard.getAbsolutePath() + "/Teriac";

    final PowerManager pm = (PowerManager) Ctx.getSystemService(Context.POWER_SERVICE);
    // Created once per view; it is acquired only when a download or upload starts.
    mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag"); 

	
	RadioButtonPatientAttachments.setOnClickListener(new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
		
			// Switching mode reloads the list from the server instead of filtering what is already
			// loaded.
			return_Value_RadioButton=0;
			
			ViewData();
				
		}	 
	});
	
	
	RadioButtonPatientVisitAttachments.setOnClickListener(new View.OnClickListener() {
		@Override 
		public void onClick(View v) {
			return_Value_RadioButton=1;
			
			ViewData();
		
				
		}	 
	}); 
	
	
	list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 

		
		public void onItemClick(AdapterView < ? > arg0, View arg1,int arg2, long arg3) { 
			
		try {
		// Only rows backed by real attachments can be opened; placeholder rows leave id_array at
		// 0.
		if (id_array!=0)
		{
		
			ItemOnClick=arg2;
			
			// Creates Path if it is missing, and a .nomedia entry inside it so Android's media
			// scanner keeps the downloaded files out of galleries.
			File folder  = new File(Path);
			   if (!folder.exists())
			   {
				   folder.mkdirs();
				   folder.createNewFile();
			   }
			
			
			
			
			File folder_NoMedia  = new File(Path +"/" + ".nomedia");
			   if (!folder_NoMedia.exists())
			   {
				   folder_NoMedia.mkdirs();
				   folder_NoMedia.createNewFile();
			   }
			
			   
			   // A file already under Path is reused only when its length equals the server size
			   // in SizeFile, so a partial or different file with the same name is downloaded
			   // again.
			   File file=  new File(Path + "/" + Filename[ItemOnClick]);
		  
			  if ( file.exists() && file.length() ==SizeFile[ItemOnClick])
		        {
				  
				  
			 OpenFile("file://"+ Path + "/" + Filename[ItemOnClick]);
			  }
			 else
			 {
		
			
		    if(Teriac.haveNetworkConnection(Activity))
				 {
		    	
		    	// The wake lock and the output stream are set up here, before the first
		    	// DownloadFile, because every page of the chain writes to this same stream and the
		    	// chain's end releases the lock.
		    	mWakeLock.acquire();
		    	
		    	output=new FileOutputStream(Path+"/"+Filename[ItemOnClick]);

				 
				 // Page 1 makes DownloadFile show its dialog and read FileSize; the URL carries
				 // the token, center id, file name and page number, separated by commas.
				 i=1;
				 new DownloadFile().execute(Teriac.IP_address + "/DownloadFile/" + Token + 
						 "," + Teriac.Get_hCenterId(Activity)+ "," +Filename[ItemOnClick] + "," + i );
			 
				 }
			 else
			 {
				
				 Teriac.AlertDialog(Activity,"No Internet connection");
			 }
		
			 }
		}
		}
		catch (Exception e)
		{
			// Any exception in this handler, such as the FileOutputStream failing to open under
			// Path, ends with this alert and no download.
			Teriac.AlertDialog(Activity,"Low space or no memory card to Download.");
		}
		
	 }
	});


	btn_add_attachments.setOnClickListener(new View.OnClickListener() {
		@Override 
		public void onClick(View v) {   
			
			try
			{
				// While the popup is open, the activity is locked to its current orientation so
				// that a rotation does not recreate the view under the popup; the exit paths below
				// restore SCREEN_ORIENTATION_USER.
				if (Teriac.screen_rotation) 
				{
				 if (Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				 else
						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
				
				
			
			
			LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			final	View layout = inflater.inflate(R.layout.popup_message_add_attachment,(ViewGroup) view.findViewById(R.id.popup_element)); 
			 // The popup is 90% of the display width and focusable, so the title field can receive
			 // typing.
			 pwindo = new PopupWindow(layout, (int) ((Activity.getWindowManager().getDefaultDisplay().getWidth()) * 0.9f),LayoutParams.WRAP_CONTENT, true);
			 pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			 Button btn_Cancel = (Button)layout.findViewById(R.id.btn_Cancel);
			 Button btn_Save = (Button)layout.findViewById(R.id.btn_Save);
			 
			 editText_AttachmentTitle=(EditText)layout.findViewById(R.id.editText_AttachmentTitle);
			  TextView_Attachment_Path=(TextView)layout.findViewById(R.id.textView_Attachment_Path);
			 
			  ImageButton btn_browse_file=(ImageButton)layout.findViewById(R.id.btn_browse_file);
			  
			  TextView TextViewTitle=(TextView)layout.findViewById(R.id.TextViewTitle);
				TextView  TextViewLastVisitDate=(TextView)layout.findViewById(R.id.TextViewLastVisitDate);
				
			  // In visit mode the popup shows the last visit date that Get_LastPatientVisit stored
			  // in LastVisitDate.
			  if (return_Value_RadioButton==0)
			  {
				  TextViewTitle.setText("Add Patient Attachment");
				  TextViewLastVisitDate.setVisibility(View.GONE);
			  }
			  else
			  {
				  TextViewTitle.setText("Add Patient Visit Attachment");
				  TextViewLastVisitDate.setVisibility(View.VISIBLE);
				  TextViewLastVisitDate.setText("Last Visit Date: "+ LastVisitDate);
			  }
			 
			 btn_Cancel.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						
						if (Teriac.screen_rotation) {
							
							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
						
						pwindo.dismiss();
						
					}	 
				});
			 
			 btn_Save.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						
						
						// Any exception during validation or task start is swallowed, leaving the
						// popup as it is.
						try
						{
						// Checks run in order: title, then path, then size after resizing; the
						// first failure shows its alert and leaves the popup open.
						if(!editText_AttachmentTitle.getText().toString().equals(""))
						{
						if(!TextView_Attachment_Path.getText().toString().equals(""))
						{
						
							// Resizing happens before the size check, so a large photo that
							// shrinks below the limit is accepted.
							fileUpload=ReSizeImage(TextView_Attachment_Path.getText().toString());
							
						long size=fileUpload.length();
						// The limit is 10,000,000 bytes, checked against the file that will be
						// sent, not the picked one.
						if (size<=10000000) 
						{
						
						
							if (Teriac.screen_rotation) {
								
								Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
							}
					
							// The popup is dismissed only after every check has passed.
							pwindo.dismiss();
							
							if(Teriac.haveNetworkConnection(Activity))
        					{
        					 // The add request only registers the attachment; its reply starts the
        					 // UploadFile chain that sends the bytes.
        					 if (return_Value_RadioButton==0)
        						
        					 new AddPatientAttachments().execute(Teriac.IP_address + "/AddPatientAttachments/" + Token);
        						  else
        						  new AddPatientVisitAttachments().execute(Teriac.IP_address + "/AddPatientVisitAttachments/" + Token);
        						 
        						
        					}
        					else
        					{
        						Teriac.AlertDialog(Activity,"No Internet connection");
        					}
							
							
						}
						else
						{
							Teriac.AlertDialog(Activity,"The attached file size should not exceed 10 mega bytes." );
						}
						
						
						
						}
						else
						{
							Teriac.AlertDialog(Activity,"Attachment Path is required." );
						}
						
						}
						
						else
						{
							Teriac.AlertDialog(Activity,"Attachment Title is required." );
						}
						
						
						
						}catch(Exception e){}
						
						
						
					}	 
				});
			 
			 
			 
			 btn_browse_file.setOnClickListener(new View.OnClickListener() {
					@Override 
					public void onClick(View v) {
						Close_Keyboard(editText_AttachmentTitle);

						
						 // The result arrives in onActivityResult with request code 1, which
						 // writes the chosen path into TextView_Attachment_Path of this popup.
						 Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						    startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1);
						
					}	 
				});
			
			}
			catch(Exception e)
			{
				if (Teriac.screen_rotation) {
					
			Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
			}
			}	
			}	 
		}); 
	
	
	
	btn_add_attachments_from_Camera.setOnClickListener(new View.OnClickListener() {
		@Override 
		public void onClick(View v) {   
			try
			{
				// The name is the current time in day-month-year--hour-minute-second form, so
				// captures taken in different seconds do not overwrite each other.
				PathFileUploadFromCamera=Path +"/"+(new SimpleDateFormat("dd-MM-yyyy--HH-mm-ss").format(Calendar.getInstance().getTime()))+".jpg";
				
				
			 Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 // EXTRA_OUTPUT asks the camera app to write the full picture to that file; on request
			 // code 2, onActivityResult takes the path from PathFileUploadFromCamera rather than
			 // from the returned intent.
			 cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(PathFileUploadFromCamera)));
         startActivityForResult(cameraIntent, 2); // 1=gallery 2= camera

		  
			}catch(Exception e){}
		   }});	
    
    
        // Initial load for whichever mode the radio buttons show.
        ViewData();
	

return view;	
}


public void ViewData()
{
	
	// Clears the previous rows at once, so the old mode's list is not shown while the new request
	// runs.
	data_list = new ArrayList < String > ();
	list.clearAnimation();
	list.setAdapter(null);

	 
	 // Patient mode shows the add buttons and then lets AddNotesViewOrNo hide them based on user
	 // type and permission; visit mode keeps them hidden until a last visit is found.
	 if (return_Value_RadioButton==0)
	 {
		 LinearLayout_Buttons_Add.setVisibility(View.VISIBLE);
		 TextViewLastVisitDate.setVisibility(View.GONE);
				 AddNotesViewOrNo();
				 
		  if (Teriac.haveNetworkConnection(Activity)) 
			{
			  i=1;
				new Get_PatientAttachments().execute(Teriac.IP_address + "/ViewDataPatientAttachments/" +Token+ "," +Teriac.Get_hCenterId(Activity)+ "," +View_data.id_name+ "," +i );
			}
			
			 else
			 {
				 Teriac.AlertDialog(Activity,"No Internet connection");
				 
			 }
			 
		
	 }
	 else
	 {
		 LinearLayout_Buttons_Add.setVisibility(View.GONE);
		 TextViewLastVisitDate.setVisibility(View.VISIBLE);
		 TextViewLastVisitDate.setText("Last Visit Date: ");
		 if (Teriac.haveNetworkConnection(Activity)) 
			{
				new Get_LastPatientVisit().execute(Teriac.IP_address + "/ViewDataLastPatientVisit/" +Token+ "," +View_data.id_name);
			}
			
			 else
			 {
				 Teriac.AlertDialog(Activity,"No Internet connection");
			 }
	 }
}


/**
 * Sets the add-button visibility from Teriac's admin flag, user type and patient-profile
 * permission. Admin shows the buttons and type 2 hides them. For types 1 and 4, permission 1 or 2
 * hides them and permission 0, 3 or 4 shows them. Any other combination leaves the visibility as
 * it was, and both callers set VISIBLE first.
 */
private void AddNotesViewOrNo() 
{
	
	
    if (Teriac.Get_IsAdmin(Activity)==true)
    	
    	LinearLayout_Buttons_Add.setVisibility(View.VISIBLE);
    
	   else if (Teriac.Get_UserType(Activity)==2)
	    {
		   LinearLayout_Buttons_Add.setVisibility(View.GONE);
	    }
	    else if (Teriac.Get_UserType(Activity)==1||Teriac.Get_UserType(Activity)==4)
	     {
	    	 
	    	 if (Teriac.Get_PermissionsPatientsProfile(Activity)==1||Teriac.Get_PermissionsPatientsProfile(Activity)==2)
	 	    {
	 	    	LinearLayout_Buttons_Add.setVisibility(View.GONE);
	 	    }
	    	 else if(Teriac.Get_PermissionsPatientsProfile(Activity)==0||Teriac.Get_PermissionsPatientsProfile(Activity)==3||Teriac.Get_PermissionsPatientsProfile(Activity)==4)
	    	
	    		 LinearLayout_Buttons_Add.setVisibility(View.VISIBLE);
	 	  
	     }
	
	
	
	
}



/**
 * Hides the soft keyboard for the window holding T; it is called before the gallery chooser opens.
 */
public void Close_Keyboard(EditText T)
{
	InputMethodManager imm = (InputMethodManager)Ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
	imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
}


/**
 * Writes a downscaled JPEG copy of the image at url to Path/Resize.jpg and returns whichever is
 * smaller, that copy or the original. The sample factor comes from width/800 against height/480
 * for landscape images, from width/480 or height/800 for portrait ones, and from width/480 for
 * square ones. For example, 3264x2448 gives 3264/800=4 against 2448/480=5, so inSampleSize is 4
 * and the decode is 816x612. Any failure, including a file that does not decode as an image,
 * returns the original file unchanged.
 */
@SuppressLint("NewApi")
 public File ReSizeImage(String url) 
{
	 File f;
	BitmapFactory.Options o = new BitmapFactory.Options();
	// This first decode fills outWidth and outHeight, which choose the sample size below.
	BitmapFactory.decodeFile(url, o);
	
	int srcWidth=o.outWidth;
	int srcHeight=o.outHeight;

	int w,h;
	
	if (srcWidth > srcHeight )
	{
	  w=800 ;
	  h=480;
	  if (srcWidth/w <=srcHeight/h)
		  o.inSampleSize=srcWidth/w;
	  else
		  o.inSampleSize=(int)( (double)srcHeight/(double)h);
	}
	else if (srcWidth < srcHeight)
	{
		  w=488 ;
		  h=800;
	  // Portrait example: 2448x3264 gives 2448/488=5 and 3264/800=4, so the height branch applies
	  // and sets 3264/800, which is 4.
	  if (srcWidth/w <=srcHeight/h)
		  o.inSampleSize=(int)( (double)srcWidth/(double)(480));
	  else
		  o.inSampleSize=(int)( (double)srcHeight/(double)h);
	}
	else if (srcWidth == srcHeight)
	{
		// BitmapFactory rounds inSampleSize down to a power of two and treats values below 1 as 1,
		// so small images decode at full size.
		o.inSampleSize=srcWidth/480;
	}
	
	
	

    // If this decode returns null, compress below throws and the catch returns the original file.
    Bitmap out = BitmapFactory.decodeFile(url, o);
	
	
	try {
	     f =new File(Path , "Resize.jpg");
		f.createNewFile();

		FileOutputStream fOut = new FileOutputStream(f);

		 // Quality 100 can make the copy larger than the original; the length comparison below
		 // then keeps the original.
		 out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);


		fOut.flush();
		
		
		// This is the path still shown in the popup, which is the same string the callers pass in
		// as url.
		File  File= new File(TextView_Attachment_Path.getText().toString());
		
		// keep the original when resizing did not make it smaller
		if (f.length()<File.length())
			return f;
		else
		    return File; 

	} catch (Exception e) {
		
		return new File(TextView_Attachment_Path.getText().toString()); 
	}


}




 /**
  * Opens a local file with ACTION_VIEW, choosing the MIME type from the text after the last dot of
  * url.
  */
 public void OpenFile(String url) throws IOException {
 
    // Get MIME type from the file extension
	 
	 try {
    
    String FileFormat=url;
    while (FileFormat.indexOf(".")!=-1)
    	  FileFormat = FileFormat .substring(FileFormat.indexOf(".")+1);
    
    
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    
    FileFormat=("."+FileFormat).trim().toLowerCase();
    
    if(FileFormat.equals(".xls")||FileFormat.equals(".xlsx")) {
        // Excel file
        intent.setDataAndType(Uri.parse(url), "application/vnd.ms-excel");
    }else if(FileFormat.equals(".ppt")||FileFormat.equals(".pptx")) {
        // Powerpoint file
        intent.setDataAndType(Uri.parse(url), "application/vnd.ms-powerpoint");
    }else if(FileFormat.equals(".pdf")) {
        // PDF file
        intent.setDataAndType(Uri.parse(url), "application/pdf");
    }else if(FileFormat.equals(".doc")||FileFormat.equals(".docx")) {
        // Word document
        intent.setDataAndType(Uri.parse(url), "application/msword");
    }else if(FileFormat.equals(".apk")) {
        // application file
        intent.setDataAndType(Uri.parse(url), "application/vnd.android.package-archive");
    }else if(FileFormat.equals(".txt")||FileFormat.equals(".csv")||FileFormat.equals(".xml")||FileFormat.equals(".htm")||FileFormat.equals(".html")||FileFormat.equals(".php")) {
        // Text file
        intent.setDataAndType(Uri.parse(url), "text/*");
    }else if(FileFormat.equals(".png")||FileFormat.equals(".gif")||FileFormat.equals(".jpg")||FileFormat.equals(".jpeg")||FileFormat.equals(".bmp")) {
        // Image file
        intent.setDataAndType(Uri.parse(url), "image/*");
    }else if(FileFormat.equals(".mp3")||FileFormat.equals(".wav")||FileFormat.equals(".ogg")||FileFormat.equals(".mid")||FileFormat.equals(".midi")||FileFormat.equals(".amr")) {
        // Audio file
        intent.setDataAndType(Uri.parse(url), "audio/*");
    }else if(FileFormat.equals(".mpeg")||FileFormat.equals(".3gp")||FileFormat.equals(".mpg")||FileFormat.equals(".mpe")||FileFormat.equals(".mp4")||FileFormat.equals(".avi")) {
        // Video files
        intent.setDataAndType(Uri.parse(url), "video/*");
    }else if(FileFormat.equals(".jar")) {
        // jar file
        intent.setDataAndType(Uri.parse(url), "application/java-archive");
    }
    else if(FileFormat.equals(".zip")) {
        // zip file
        intent.setDataAndType(Uri.parse(url), "application/zip");
    }
    else if(FileFormat.equals(".rar")) {
        // rar file
        intent.setDataAndType(Uri.parse(url), "application/x-rar-compressed");
    }else if(FileFormat.equals(".gz")) {
        // gz file
        intent.setDataAndType(Uri.parse(url), "application/gzip");
    }
    
    else {
        // any other extension: let the user choose an application
        intent.setDataAndType(Uri.parse(url), "application/*");
    }

    startActivity(intent);
	 }catch(Exception e)
	 {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(url), "application/*");
startActivity(intent);}
}

 
 
 
 

 
 @Override
 public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
     // Only successful results are handled; a cancelled pick or capture does nothing.
     if (resultCode == Activity.RESULT_OK) {
     	
     	 // Gallery pick: TextView_Attachment_Path belongs to the popup opened by the add button,
     	 // so this branch depends on that popup having been built first.
     	 if (requestCode == 1) {
     		 try
     		 {
     	      Uri selectedImageUri = data.getData();
   		    String[] projection = { MediaStore.Images.Media.DATA };
  		    // Turns the content URI into a filesystem path through the MediaStore DATA column;
  		    // without a cursor, the URI's own path is used.
  		    Cursor cursor = Activity.managedQuery(selectedImageUri, projection, null, null, null);
  		    if (cursor != null) {
  		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
  		        cursor.moveToFirst();
  		        TextView_Attachment_Path.setText( cursor.getString(column_index));
  		    } else 
  		    {
  		    
  		    	TextView_Attachment_Path.setText(data.getData().getPath());
  		    }
     		 }catch(Exception e){	
     			// A failed lookup clears the path, so Save then reports that the path is required.
     			TextView_Attachment_Path.setText(""); }
     	 }
         else if (requestCode == 2)
         {
        	 try
  			{
        		 
        		 // Camera result: builds the same add popup as the add button but hides the browse
        		 // button and the path fields, since the file is fixed to the capture path.
        		 if (Teriac.screen_rotation) 
 				{
 				 if (Ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
 						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
 				 else
 						Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
 				}
 				
        		 LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
 			final	View layout = inflater.inflate(R.layout.popup_message_add_attachment,(ViewGroup) view.findViewById(R.id.popup_element)); 
 			 pwindo = new PopupWindow(layout, (int) ((Activity.getWindowManager().getDefaultDisplay().getWidth()) * 0.9f),LayoutParams.WRAP_CONTENT, true);
 			 pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
 			 Button btn_Cancel = (Button)layout.findViewById(R.id.btn_Cancel);
 			 Button btn_Save = (Button)layout.findViewById(R.id.btn_Save);
 			 
 			 editText_AttachmentTitle=(EditText)layout.findViewById(R.id.editText_AttachmentTitle);
 			  TextView_Attachment_Path=(TextView)layout.findViewById(R.id.textView_Attachment_Path);
 			 
 			  ImageButton btn_browse_file=(ImageButton)layout.findViewById(R.id.btn_browse_file);
 			  
 			 TextView TextViewLastVisitDate=(TextView)layout.findViewById(R.id.TextViewLastVisitDate);
 			 TextView TextViewTitle=(TextView)layout.findViewById(R.id.TextViewTitle);
 			 
 			 btn_browse_file.setVisibility(View.GONE);
 			 
 			TextView_Attachment_Path.setVisibility(View.GONE);
 			 
 			 
 			TextView textView_Title_Attachment_Path=(TextView)layout.findViewById(R.id.textView_Title_Attachment_Path);
 			
 			textView_Title_Attachment_Path.setVisibility(View.GONE);
 			 
 			 
 			// The path is set even though it is hidden, because Save validates it and resizes from
 			// this text.
 			TextView_Attachment_Path.setText(PathFileUploadFromCamera);
 			 
 			  
 			 if (return_Value_RadioButton==0)
			  {
 				 TextViewTitle.setText("Add Patient Attachment");
 				TextViewLastVisitDate.setVisibility(View.GONE);
			  }
			  else
			  { 
				  TextViewTitle.setText("Add Patient Visit Attachment");
 				TextViewLastVisitDate.setVisibility(View.VISIBLE);
 				TextViewLastVisitDate.setText("Last Visit Date: "+ LastVisitDate);
 			  }
 			 
 			 btn_Cancel.setOnClickListener(new View.OnClickListener() {
 					@Override 
 					public void onClick(View v) {

 						if (Teriac.screen_rotation) {
 							
 							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
 						}
 						
 						pwindo.dismiss();
 						
 					}	 
 				});
 			 
 			 // Same validation order and request flow as the Save button of the add-button popup.
 			 btn_Save.setOnClickListener(new View.OnClickListener() {
 					@Override 
 					public void onClick(View v) {
 						
 						
 						try
 						{
 						if(!editText_AttachmentTitle.getText().toString().equals(""))
 						{
 						if(!TextView_Attachment_Path.getText().toString().equals(""))
 						{
 						
 							fileUpload=ReSizeImage(TextView_Attachment_Path.getText().toString());
 							
 						long size=fileUpload.length();
 						if (size<=10000000) 
 						{
 						
 						
 							if (Teriac.screen_rotation) {
 								
 								Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
 							}
 					
 							pwindo.dismiss();
 							
 							if(Teriac.haveNetworkConnection(Activity))
         					{
         					 if (return_Value_RadioButton==0)
         						
         					 new AddPatientAttachments().execute(Teriac.IP_address + "/AddPatientAttachments/" + Token);
         						  else
         						  new AddPatientVisitAttachments().execute(Teriac.IP_address + "/AddPatientVisitAttachments/" + Token);
         						 
         						
         					}
         					else
         					{
         						Teriac.AlertDialog(Activity,"No Internet connection");
         					}
 							
 							
 						}
 						else
 						{
 							Teriac.AlertDialog(Activity,"The attached file size should not exceed 10 mega bytes." );
 						}
 						
 						
 						
 						}
 						else
 						{
 							Teriac.AlertDialog(Activity,"Attachment Path is required." );
 						}
 						
 						}
 						
 						else
 						{
 							Teriac.AlertDialog(Activity,"Attachment Title is required." );
 						}
 						
 						
 						
 						}catch(Exception e){}
 						
 						
 						
 					}	 
 				});
 			 
  			}
 			catch(Exception e)
 			{
 				if (Teriac.screen_rotation) {
 					
 			Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
 			}
 			}	  
 			
         }
           
         
     }
 }
 
 
 /**
  * Copies a file, or a directory tree recursively, creating missing target folders first. It is
  * used after an upload so that the sent file is kept under Path with the server's name, and a
  * later tap can open it without downloading.
  */
 public void CopyFile(File sourceLocation , File targetLocation) throws IOException{
     
        
         if (sourceLocation.isDirectory()) {
             if (!targetLocation.exists() && !targetLocation.mkdirs()) {
                 throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
             }
            
             String[] children = sourceLocation.list();
             for (int i=0; i<children.length; i++) {
            	 CopyFile(new File(sourceLocation, children[i]),
                         new File(targetLocation, children[i]));
             }
         }
         else {
 
             
             File directory = targetLocation.getParentFile();
             if (directory != null && !directory.exists() && !directory.mkdirs()) {
                 throw new IOException("Cannot create dir " + directory.getAbsolutePath());
             }
            
             InputStream in = new FileInputStream(sourceLocation);
             OutputStream out = new FileOutputStream(targetLocation);
 
             // Copy the bits from instream to outstream
             byte[] buf = new byte[1024];
             int len;
             // Copies 1 KB at a time until read reports the end of the stream.
             while ((len = in.read(buf)) > 0) {
                 out.write(buf, 0, len);
             }
             in.close();
             out.close();
         }
     }	

/**
 * Sends fileUpload in 40,000-byte slices, one slice per task, numbered by i; onPostExecute reads
 * the server's byte count and either starts the task for page i+1 or finishes the upload.
 */
class UploadFile extends AsyncTask<String, String, String>
{
 private JSONObject emp ;
	 
	 protected void onPreExecute() {
		 // The dialog and wake lock are set up only for the first slice; later slices find them
		 // already in place.
		 if (i==1)
		 {
		
			 if (!View_data.pDialogUpload.isShowing())
				 View_data.pDialogUpload.show();
			 
			 mWakeLock.acquire(); 
		 }
 }
	
	 /**
	  * Network and parse failures are swallowed here; onPostExecute then finds emp null and falls
	  * into its catch.
	  */
	 protected String doInBackground(String... f_url) {
	 	 try
			 {
	
 DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
 
 HttpPost httpost =new HttpPost(f_url[0]);
 
					        int pageSize=40*1000	;
							int Strat =0;
							int excludedRows=0;
							long Size=0;
							long End=0;
							
							Size=fileUpload.length();
							byte[] data;
							InputStream input = null;
							
					
						
							input = new FileInputStream(fileUpload);
							// The whole file is read into memory for each slice, and only the
							// current page's range is sent.
							byte[] buffer = new byte[(int) fileUpload.length()];
							input.read(buffer,0,(int) fileUpload.length());
						  	
						  	
						    	// page i covers bytes [(i-1)*pageSize, i*pageSize)
						    	excludedRows=(i-1)*pageSize;
						    	 Strat = excludedRows;
							     End = excludedRows+pageSize;
						    	if (End>Size)
						    		End=Size;
						    	
						    	 // For a 100,000-byte file, page 1 covers bytes 0-40,000, page 2
						    	 // covers 40,000-80,000, and page 3 is clamped to 80,000-100,000,
						    	 // a 20,000-byte slice.
						    	 data = new byte[(int) (End-Strat)];
						    	int idex=0;
									for (int b =Strat;b<End;b++)
									{
										data[idex]=buffer[b];
										idex++;
									}
						    	
								// The body is
								// {"item":{"n":page,"HCenterID":...,"FileName":FileNameUpload,"FileData":base64
								// slice}}; Base64 flag 0 is DEFAULT, whose line breaks the JSON
								// string escapes.
								JSONStringer UploadFile= new JSONStringer()
						                .object()
						                    .key("item").object()
						                    
						                    .key("n").value(i)
						                    .key("HCenterID").value(Teriac.Get_hCenterId(Activity))
						                    .key("FileName").value(FileNameUpload)
						                    .key("FileData").value(Base64.encodeToString(data,0))
						                 .endObject()

						                .endObject();
				      StringEntity se=new StringEntity(UploadFile.toString());
				      httpost.setEntity(se);
				      httpost.setHeader("Accept", "application/json");
				      httpost.setHeader("Content-type", "application/json");
				      
				      HttpResponse response=httpclient.execute(httpost);
				    
					HttpEntity entity = response.getEntity();
					// A zero content length skips parsing and leaves emp null; an unknown length,
					// reported as negative, still reads the body.
					if (entity.getContentLength()!=0)
					{
					InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

					StringBuilder sb=new StringBuilder();
		
							BufferedReader br = new BufferedReader(is);
							String read = br.readLine();

							while(read != null) {
							    
							    sb.append(read);
							    read =br.readLine();

							} 
							emp = new JSONObject(sb.toString());
					}
			 }
	 	 catch(Exception e)
		 {
	 	 }  	
			return null;
	 }
 

	 protected void onPostExecute(String file_url) {
		
		 try
		 {
		 // An UploadFileResult of -1 releases the lock and logs the user out, and 0 is reported as
		 // an upload error. A value below the file length continues the upload, and a value equal
		 // to it completes it.
		 if (emp.getLong("UploadFileResult")!=-1)
		 {
		
		 if (emp.getLong("UploadFileResult")!=0) //if false (0) 
		 {
		 
			 
			 
			 if (emp.getLong("UploadFileResult")<fileUpload.length())//Continue Upload
			 {
				 // Progress is the reported byte count as a percentage of the file size; 40,000 of
				 // 100,000 gives 40.
				 View_data.pDialogUpload.setProgress((int)((emp.getLong("UploadFileResult")* 100)/(fileUpload.length())));
				 if(Teriac.haveNetworkConnection(Activity))
				 {
				 // i is incremented before the next task is created, because that task reads i in
				 // doInBackground to pick its slice.
				 i++;
				 new UploadFile().execute(Teriac.IP_address + "/UploadFile/" + Token );
				 }
				 else
				 {
					 
					 mWakeLock.release();
					 Teriac.AlertDialog(Activity,"No Internet connection");
					 try{ View_data.pDialogUpload.dismiss();  } catch (Exception e) {} 
				 }
			 }
			 else if (emp.getLong("UploadFileResult")==fileUpload.length())//Completed Successfully
			 {
				 	
				 // Stores the sent file, which may be the resized copy, under the server-assigned
				 // name, so onItemClick can find it locally.
				 File fileSdcard = new File(Path +"/"+FileNameUpload);
					
				 
				 CopyFile(fileUpload,fileSdcard);
				  

				 
				    // A camera capture is deleted once its content has been copied under Path, and
				    // the field is cleared so that a later gallery upload deletes nothing.
				    try { if (!PathFileUploadFromCamera.equals(""))
				 {
				    	File file_from_camera=new File(PathFileUploadFromCamera);
				    	file_from_camera.delete();
				    	PathFileUploadFromCamera="";
				 }
				    }catch(Exception e){}
				
				 
				 mWakeLock.release();
				 
				 try{ View_data.pDialogUpload.dismiss();  } catch (Exception e) {}
				 
				 if(Teriac.haveNetworkConnection(Activity))
					{
						// Reloads page 1 of the current mode so that the new attachment appears.
						i=1;
						if (return_Value_RadioButton==0)
							new Get_PatientAttachments().execute(Teriac.IP_address + "/ViewDataPatientAttachments/" +Token+ "," +Teriac.Get_hCenterId(Activity)+ "," +View_data.id_name+ "," +i );
						else 
							new Get_PatientVisitAttachments().execute(Teriac.IP_address + "/ViewDataPatientVisitAttachments/" +Token+ "," +Teriac.Get_hCenterId(Activity)+ "," +LastPatientVisitID+ "," +i );						
							
					}
					 else
					 {
						 
						 Teriac.AlertDialog(Activity,"No Internet connection");
						
					 }
				 
			 }
			
	
		 }
		 else
		 {
			 mWakeLock.release();
			 
			 Teriac.AlertDialog(Activity, "Error while uploading file from the server, please try again later.");
			 
			
			 try{ View_data.pDialogUpload.dismiss();  } catch (Exception e) {} 
		 }
		 }
		 else
		 {
			 mWakeLock.release();
			 Teriac.logout(Activity);	
		 }
		 }
		 catch (Exception e) 
		 {
			 // The failure may come after one of the releases above, so the lock is released only
			 // if it is still held.
			 if (mWakeLock.isHeld()) mWakeLock.release();
			 try{ View_data.pDialogUpload.dismiss();  } catch (Exception e2) {} 
			 
			 Teriac.AlertDialog(Activity, "Error while uploading file from the server, please try again later.");
			 
			}	 
	
	 }
}

/**
 * Registers a patient attachment with its title and file extension, and expects the server's file
 * name in AddPatientAttachmentsResult; a non-empty name starts the UploadFile chain at page 1.
 */
class AddPatientAttachments extends AsyncTask<String, String, String>
{
 private JSONObject emp ;
	 
	 protected void onPreExecute() { 
if (!View_data.pDialog.isShowing()) View_data.pDialog.show();
 }
	
	 protected String doInBackground(String... f_url) {
	 	 try
			 {
    
 DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
 
 HttpPost httpost =new HttpPost(f_url[0]);
 
 
 
  // Same last-dot extraction as in OpenFile, applied to the picked path with its case kept;
  // "photo.JPG" gives "JPG".
  String FileFormat=TextView_Attachment_Path.getText().toString();
	  
	    while (FileFormat.indexOf(".")!=-1)
	    	  FileFormat = FileFormat .substring(FileFormat.indexOf(".")+1);
  
 // The title is trimmed and URL-encoded, so "Lab result" is sent as "Lab+result".
 JSONStringer AddPatientAttachmentsItem= new JSONStringer()
            .object()
                .key("item").object()
                 .key("PatientID").value(View_data.id_name)
                 .key("HCenterID").value(Teriac.Get_hCenterId(Activity))
                 .key("AttachmentTitle").value(URLEncoder.encode(editText_AttachmentTitle.getText().toString().trim()))
                 .key("FileFormat").value(FileFormat)
                 .key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
            .endObject()
            .endObject();
      StringEntity se=new StringEntity(AddPatientAttachmentsItem.toString());
      httpost.setEntity(se);
      httpost.setHeader("Accept", "application/json");
      httpost.setHeader("Content-type", "application/json");
      HttpResponse response=httpclient.execute(httpost);

		HttpEntity entity = response.getEntity();
		if (entity.getContentLength()!=0)
		{
		InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

		StringBuilder sb=new StringBuilder();

				BufferedReader br = new BufferedReader(is);
				String read = br.readLine();

				while(read != null) {
				    
				    sb.append(read);
				    read =br.readLine();

				} 
				emp = new JSONObject(sb.toString());
		}
			 }
	 	 catch(Exception e)
		 {
	 	 }  	
			return null;
	 }
 

	 protected void onPostExecute(String file_url) {
		 
		 
		 try{ View_data.pDialog.dismiss();  } catch (Exception e) {}
		 
		 try
		 {
			 // An exception here, from a missing reply (emp null) or a missing key, goes to the
			 // catch, which logs the user out; an empty name only shows a retry alert.
			 String AddPatientAttachmentsResult=emp.getString("AddPatientAttachmentsResult");
			 if (!AddPatientAttachmentsResult.equals(null))
			 {
			 if (!AddPatientAttachmentsResult.equals(""))
			 {
		
				 FileNameUpload=AddPatientAttachmentsResult;
			     if(Teriac.haveNetworkConnection(Activity))
			 {
				 i=1;
				 new UploadFile().execute(Teriac.IP_address + "/UploadFile/" + Token );
			 }
			 else
			 {
				 Teriac.AlertDialog(Activity,"No Internet connection");
				 
			 }
			 }
			 else
			 {
				 Teriac.AlertDialog(Activity, "Please try again later.");
			 }
		 }
		 else
		 {
			 Teriac.logout(Activity);	
		 }
		 }
		 catch (Exception e) 
		 {
			 try{ View_data.pDialog.dismiss();  } catch (Exception e2) {} 
			  Teriac.logout(Activity);	 
				}	 
	 
	 }
	 
}

/**
 * Works like AddPatientAttachments but is keyed by LastPatientVisitID, reads
 * AddPatientVisitAttachmentsResult, and sends no audit-trail field.
 */
class AddPatientVisitAttachments extends AsyncTask<String, String, String>
{
 private JSONObject emp ;
	 
	 protected void onPreExecute() {
 if (!View_data.pDialog.isShowing()) View_data.pDialog.show();

	
 }
	
	 protected String doInBackground(String... f_url) {
	 	 try
		 {
 DefaultHttpClient httpclient = new ToolsHttps().httpsClient();
 
 HttpPost httpost =new HttpPost(f_url[0]);
 
 
 
 

 String FileFormat=TextView_Attachment_Path.getText().toString();
  
    while (FileFormat.indexOf(".")!=-1)
    	  FileFormat = FileFormat .substring(FileFormat.indexOf(".")+1);
  
 
 JSONStringer AddPatientVisitAttachments1= new JSONStringer()
            .object()
                .key("item").object()
                 .key("PatientVisitID").value(LastPatientVisitID)
                 .key("HCenterID").value(Teriac.Get_hCenterId(Activity))
                 .key("AttachmentTitle").value(URLEncoder.encode(editText_AttachmentTitle.getText().toString().trim()))
                 .key("FileFormat").value(FileFormat)
            .endObject()

            .endObject();
      StringEntity se=new StringEntity(AddPatientVisitAttachments1.toString());
      httpost.setEntity(se);
      httpost.setHeader("Accept", "application/json");
      httpost.setHeader("Content-type", "application/json");
      HttpResponse response=httpclient.execute(httpost);

		HttpEntity entity = response.getEntity();
		if (entity.getContentLength()!=0)
		{
		InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

		StringBuilder sb=new StringBuilder();

				BufferedReader br = new BufferedReader(is);
				String read = br.readLine();

				while(read != null) {
				    
				    sb.append(read);
				    read =br.readLine();

				} 
				emp = new JSONObject(sb.toString());
		}
			 }
	 	 catch(Exception e)
		 {
	 	 }  	
			return null;
	 }
 

	 protected void onPostExecute(String file_url) {
		 
		
		 try{ View_data.pDialog.dismiss();  } catch (Exception e) {}
		 
		 try
		 {
			 String AddPatientVisitAttachmentsResult=emp.getString("AddPatientVisitAttachmentsResult");
			 if (!AddPatientVisitAttachmentsResult.equals(null))
			 {
			 if (!AddPatientVisitAttachmentsResult.equals(""))
			 {
				 
				 FileNameUpload=AddPatientVisitAttachmentsResult;
			     if(Teriac.haveNetworkConnection(Activity))
			 {
				 i=1;
				 new UploadFile().execute(Teriac.IP_address + "/UploadFile/" + Token );
			 }
			 else
			 {
				 Teriac.AlertDialog(Activity,"No Internet connection");
				 
			 }
			 }
			 else
			 {
				 Teriac.AlertDialog(Activity, "Please try again later.");
			 }
		 }
		 else
		 {
			 Teriac.logout(Activity);	
		 }
		 }
		 catch (Exception e) 
		 {
			 try{ View_data.pDialog.dismiss();  } catch (Exception e2) {} 
			 
			  Teriac.logout(Activity);	 
				}	 
	 
	 }
	 
}
          

/**
 * Downloads Filename[ItemOnClick] page by page: each task fetches page i, appends the decoded
 * FileData to output, and onPostExecute starts page i+1 until Date_Size reaches Size.
 */
class DownloadFile extends AsyncTask<String, String, String>
 {
  private JSONObject emp ;
  private JSONArray ee;
	 
	 protected void onPreExecute() {
		 
		 // The dialog is shown on the first page only; later pages keep it open.
		 if (i==1)
			 {if (!View_data.pDialogDownload.isShowing()) View_data.pDialogDownload.show();}

		 
 }
	 protected String doInBackground(String... f_url) {
	 	 try
		 {
 DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
 
 HttpGet httpget =new HttpGet(f_url[0]);
 HttpResponse response=httpsclient.execute(httpget);
HttpEntity entity = response.getEntity();
if (entity.getContentLength()!=0)
{
InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

StringBuilder sb=new StringBuilder();

		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();

		while(read != null) {
		    
		    sb.append(read);
		    read =br.readLine();

		} 
		emp = new JSONObject(sb.toString());

		// An empty DownloadFileResult array sets Size to -1, which onPostExecute reports as a
		// download error.
		ee=emp.getJSONArray("DownloadFileResult");
		if(ee.length()>0)
		{
		byte[] data;
		JSONObject Object = ee.getJSONObject(0);
		// The first page defines the total, and storing it in SizeFile makes the final length
		// check use the size the server sent with the data.
		if (i==1) 
			{
			     Size=Object.getLong("FileSize");
			     SizeFile[ItemOnClick]=Size;
			     
			     Date_Size=0;
			}
		
		data=Base64.decode(Object.getString("FileData"), 0);
		
		// Progress is published before and after the write; for a Size of 90,000 and a second
		// 40,000-byte page, it reports 44 and then 88.
		publishProgress(""+(int)((Date_Size * 100)/Size));
		Date_Size=Date_Size+data.length;
		output.write(data, 0, data.length);
		publishProgress(""+(int)((Date_Size * 100)/Size));
		
		
				}
		else 
			{
		   Size=-1;
			}
		
	}

		 }
 catch(Exception e)
		 {}  	
		return null;
	 }
	 
	
	
	 /**
	  * Values arrive from publishProgress as decimal strings of whole percentages.
	  */
	 protected void onProgressUpdate(String... progress) {
	  View_data.pDialogDownload.setProgress(Integer.parseInt(progress[0]));
 }
	 
	 protected void onPostExecute(String file_url) {
		 
		 
		 try
		 {
			 
			 // Size and Date_Size are fields of the fragment, so they carry over between the tasks
			 // of one chain.
			 if (Size!=-1) { 
			 
			 if (Date_Size<Size) 
			 {
				 if(Teriac.haveNetworkConnection(Activity))
				 {
				 i=i+1;
				 new DownloadFile().execute(Teriac.IP_address + "/DownloadFile/" + Token + 
						 "," + Teriac.Get_hCenterId(Activity)+ "," +Filename[ItemOnClick] + "," + i );
				 
				 }
				 else
				 {
					
					 mWakeLock.release();
					 try{ output.close(); } catch (Exception e) {}
					 try{ View_data.pDialogDownload.dismiss();  } catch (Exception e) {}
					 Teriac.AlertDialog(Activity,"No Internet connection");
				 }
			 }
			 else
			 { 
			 // The stream is closed before the length check below, so the file on disk is complete
			 // when it is measured.
			 output.flush();
			 output.close();
			
			ViewDataAttachments.this.list.clearAnimation();
			// Reattaches the current list adapter, which refreshes the rows.
			ViewDataAttachments.this.list.setAdapter(listAdapter);
			   
			mWakeLock.release();
			
			try{ View_data.pDialogDownload.dismiss();  } catch (Exception e) {}

			File file=  new File(Path + "/" + Filename[ItemOnClick]);
			
           // The file is opened only if its length equals the server's FileSize; otherwise a retry
           // alert is shown, and the next tap downloads the file again.
           if ( file.exists() && file.length() ==SizeFile[ItemOnClick])
            {
           	 OpenFile("file://"+ Path + "/" + Filename[ItemOnClick]);
            }
           else
           {
        	   Teriac.AlertDialog(Activity, "Please try again later."); 
           }
			}
			 }
			 else
			 {
				 mWakeLock.release();
					
					try{ View_data.pDialogDownload.dismiss();  } catch (Exception e) {}
				 Teriac.AlertDialog(Activity, "Error while downloading file from the server, please try again later.");
			 }
			}
		 catch (Exception e) 
		 {
			 if (mWakeLock.isHeld()) mWakeLock.release();
			 try{ output.close(); } catch (Exception e2) {}
			 try{ View_data.pDialogDownload.dismiss();  } catch (Exception e2) {} 

			 Teriac.AlertDialog(Activity, "Error while downloading file from the server, please try again later.");
			}	 

	 
	 }
	 
}


/**
 * Fetches the patient's last visit. If there is one, it stores the visit's id and date and starts
 * Get_PatientVisitAttachments at page 1; otherwise it shows a "No visit" row.
 */
class Get_LastPatientVisit extends AsyncTask<String, String, String>
{
 private JSONObject emp ;
 private JSONArray ee;
	 
	 protected void onPreExecute() {
		 
		 // Reset so that rows from a previous listing cannot be tapped while this request runs.
		 id_array=0;
		
		 
		 if (!View_data.pDialog.isShowing()) View_data.pDialog.show();
 }
	 protected String doInBackground(String... f_url) {
	 	 try
		 {
 DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
 
 HttpGet httpget =new HttpGet(f_url[0]);
 HttpResponse response=httpsclient.execute(httpget);
HttpEntity entity = response.getEntity();
if (entity.getContentLength()!=0)
{
InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

StringBuilder sb=new StringBuilder();

		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();

		while(read != null) {
		    
		    sb.append(read);
		    read =br.readLine();

		} 
		emp = new JSONObject(sb.toString());

		}

		 }
 catch(Exception e)
		 {}  	
		return null;
	 }
	 protected void onPostExecute(String file_url) {
		 
		 
		 
		 try
		 {
			 ee=emp.getJSONArray("ViewDataLastPatientVisitResult");
		if(ee.length()>0)
		{
			LastPatientVisitID=ee.getJSONObject(0).getString("PatientVisitID");
			LastVisitDate=ee.getJSONObject(0).getString("VisitDate"); 
			
			TextViewLastVisitDate.setText("Last Visit Date: "+LastVisitDate );
			// The buttons are made visible before AddNotesViewOrNo runs, so that visible is the
			// default for user types that method does not match.
			LinearLayout_Buttons_Add.setVisibility(View.VISIBLE);
			
			AddNotesViewOrNo();
			
			i=1;
			new Get_PatientVisitAttachments().execute(Teriac.IP_address + "/ViewDataPatientVisitAttachments/" +Token+ "," +Teriac.Get_hCenterId(Activity)+ "," +LastPatientVisitID+ "," +i );
			
		}
		 else
		 {
			 TextViewLastVisitDate.setVisibility(View.GONE);	 
			 LinearLayout_Buttons_Add.setVisibility(View.GONE);

			 // The placeholder row leaves id_array at 0, so onItemClick ignores taps on it.
			 if (id_array==0)
			 {
				 ArrayList < String > planetList= new ArrayList < String > (); 
				 planetList.add("No visit");
				   ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Ctx, R.layout.simplerow, planetList);
				   list.setAdapter(listAdapter);
			 }
			 
             // This path dismisses the dialog itself, because no visit listing follows.
             try{ View_data.pDialog.dismiss();  } catch (Exception e) {}
		 }
		 }
		 catch (Exception e) 
		 {
			 try{ View_data.pDialog.dismiss();  } catch (Exception e2) {} 
			 
			  // Any exception, including a missing reply, dismisses the dialog and logs the user
			  // out.
			  Teriac.logout(Activity);	 
				}	 
	 
	 }
	 
}

/**
 * Loads the patient's attachments page by page, starting from page i. Page 1 allocates the arrays
 * from its first row's Count, and each page appends at id_array. The adapter is then rebuilt and
 * the next page requested until id_array equals Count.
 */
class Get_PatientAttachments extends AsyncTask<String, String, String>
{
 private JSONObject emp ;
  private JSONArray ee;
	 
	 protected void onPreExecute() {
		 
		 
		 if (i==1) 
		 {
			 
			 id_array=0;
		 
		 if (!View_data.pDialog.isShowing()) View_data.pDialog.show();
		 }
}
	 protected String doInBackground(String... f_url) {
	 	 try
		 {
    DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
 
 HttpGet httpget =new HttpGet(f_url[0]);
 HttpResponse response=httpsclient.execute(httpget);
HttpEntity entity = response.getEntity();
if (entity.getContentLength()!=0)
{
InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

StringBuilder sb=new StringBuilder();

		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();

		while(read != null) {
		    
		    sb.append(read);
		    read =br.readLine();

		} 
		emp = new JSONObject(sb.toString());

		}

		 }
 catch(Exception e)
		 {}  	
		return null;
	 }
	 protected void onPostExecute(String file_url) {
		 
		 
		 try
		 {
			 
			
			 
 ee=emp.getJSONArray("ViewDataPatientAttachmentsResult");
		if(ee.length()>0)
		{  
			
			
			// Only the first page resets the state; later pages append to it.
			if (i==1)
			{
				data_list = new ArrayList < String > ();
				ViewDataAttachments.this.list.clearAnimation();

			 
		    id_array=0;
			Count=0;
				// Count from the first row of page 1 sizes the arrays for every page of the
				// listing.
				Count=ee.getJSONObject(0).getInt("Count");
		 
			 
			 AttachmentDate = new String[Count];
			 AttachmentTitle = new String[Count];
			 Filename = new  String[Count];
			 SizeFile = new Long[Count];
			  
			}
			
			
			for(int c=0;c<ee.length();c++)
			{
				JSONObject e=ee.getJSONObject(c);


				AttachmentDate[id_array]=e.getString("AttachmentDate");
				AttachmentTitle[id_array]=e.getString("AttachmentTitle");
				Filename[id_array]=e.getString("Filename");
				SizeFile[id_array]=e.getLong("SizeFile");
				
				
				
				// The row text has no separator between its parts:
				// "AttachmentDate:<date>AttachmentTitle:<title>".
				data_list.add("" + "AttachmentDate:" + e.getString("AttachmentDate")  +"" + "AttachmentTitle:" + e.getString("AttachmentTitle") +"" );

				id_array++;
			}
	
		      listAdapter = new ListAdapterPatientAttachments(Ctx, data_list);
		  ViewDataAttachments.this.list.setAdapter(listAdapter);

		  // With a Count of 25 and 10 rows per reply, id_array becomes 10, 20 and then 25, so
		  // three requests run and the third dismisses the dialog.
		  if (id_array!=Count)
						  {
			  i=i+1;
			  new Get_PatientAttachments().execute(Teriac.IP_address + "/ViewDataPatientAttachments/" +Token+ "," +Teriac.Get_hCenterId(Activity)+ "," +View_data.id_name+ "," +i );
						  }
		  else
		  {
			  try{ View_data.pDialog.dismiss();  } catch (Exception e) {}

		  }

		}
		else 
		{
			 // An empty reply with nothing loaded shows a single "No attachment" row; id_array
			 // stays 0, so onItemClick ignores it.
			 if (id_array==0)
			 {
				 ArrayList < String > planetList= new ArrayList < String > (); 
				 planetList.add("No attachment");
				   ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Ctx, R.layout.simplerow, planetList);
				   list.setAdapter(listAdapter);
			 }
			 try{ View_data.pDialog.dismiss();  } catch (Exception e) {}
	
			
		}
		
		 }
		 catch (Exception e) 
		 { 
			 try{ View_data.pDialog.dismiss();  } catch (Exception e2) {} 
			  // Any exception, including a missing reply, dismisses the dialog and logs the user
			  // out.
			  Teriac.logout(Activity);	 
			}	 
	
	
	 }
	 
}

/**
 * Same paging as Get_PatientAttachments, but keyed by LastPatientVisitID and reading
 * ViewDataPatientVisitAttachmentsResult.
 */
class Get_PatientVisitAttachments extends AsyncTask<String, String, String>
{
 private JSONObject emp ;
  private JSONArray ee;
	 
	 protected void onPreExecute() {
		 
		 // In visit mode the dialog is normally still showing from Get_LastPatientVisit, so the
		 // isShowing check keeps it from being shown twice.
		 if (i==1) 
		 {
			 
			 
			 id_array=0;
		
		 
		 if (!View_data.pDialog.isShowing()) View_data.pDialog.show();
		 }
}
	 protected String doInBackground(String... f_url) {
	 	 try
		 {
   DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
 
 HttpGet httpget =new HttpGet(f_url[0]);
 HttpResponse response=httpsclient.execute(httpget);
HttpEntity entity = response.getEntity();
if (entity.getContentLength()!=0)
{
InputStreamReader  is=new InputStreamReader(response.getEntity().getContent());

StringBuilder sb=new StringBuilder();

		BufferedReader br = new BufferedReader(is);
		String read = br.readLine();

		while(read != null) {
		    
		    sb.append(read);
		    read =br.readLine();

		} 
		emp = new JSONObject(sb.toString());

		}

		 }
 catch(Exception e)
		 {}  	
		return null;
	 }
	 protected void onPostExecute(String file_url) {
		 
		 
		 try
		 {
	
 ee=emp.getJSONArray("ViewDataPatientVisitAttachmentsResult");
		if(ee.length()>0)
		{  
			
			if (i==1)
			{
				
				data_list = new ArrayList < String > ();
				ViewDataAttachments.this.list.clearAnimation();

			 
				 id_array=0;
				 Count=0;
					Count=ee.getJSONObject(0).getInt("Count");
					
							 
					 AttachmentDate = new String[Count];
					 AttachmentTitle = new String[Count];
					Filename = new  String[Count];
					 SizeFile = new Long[Count];
				
			}
			
			for(int c=0;c<ee.length();c++)
			{
				JSONObject e=ee.getJSONObject(c);

				
				AttachmentDate[id_array]=e.getString("AttachmentDate");
				AttachmentTitle[id_array]=e.getString("AttachmentTitle");
				Filename[id_array]=e.getString("Filename");
				SizeFile[id_array]=e.getLong("SizeFile");

				data_list.add("" + "AttachmentDate:" + e.getString("AttachmentDate")  +"" + "AttachmentTitle:" + e.getString("AttachmentTitle") +"" );

				id_array++;
			}
			
			
			
			
			
		    	listAdapter = new ListAdapterPatientAttachments(Ctx, data_list);
		    	 ViewDataAttachments.this.list.setAdapter(listAdapter);


					  // Each further page is requested with the same LastPatientVisitID and page
					  // i+1.
					  if (id_array!=Count)
					  {
					  i=i+1;
					  new Get_PatientVisitAttachments().execute(Teriac.IP_address + "/ViewDataPatientVisitAttachments/" +Token+ "," +Teriac.Get_hCenterId(Activity)+ "," +LastPatientVisitID+ "," +i );
					  }
					  else
					  {
						  try{ View_data.pDialog.dismiss();  } catch (Exception e) {}

					  }
		    	
		}
		else 
		{
			
			// A visit with no attachments shows a single "No attachment" row that taps ignore.
			if (id_array==0)
			 {
				 ArrayList < String > planetList= new ArrayList < String > (); 
				 planetList.add("No attachment");
				   ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(Ctx, R.layout.simplerow, planetList);
				   list.setAdapter(listAdapter);
			 }
			try{ View_data.pDialog.dismiss();  } catch (Exception e) {}
					
		}
		
		 }
		 catch (Exception e) 
		 {
			 try{ View_data.pDialog.dismiss();  } catch (Exception e2) {} 
			
			  Teriac.logout(Activity);	 
			}	 
	
	
	 }
	 
}



}
