/*
 * Shows the attachments of the patient visit selected elsewhere in the app, and lets the user add
 * new ones. It opens an attachment from a local copy when one exists, and downloads it otherwise.
 * A new attachment comes from the gallery or the camera. The list load, the download and the
 * upload each run as a chain of AsyncTasks. Each task's onPostExecute starts the next request,
 * with the shared field i as the page or chunk number, until the expected count or byte total is
 * reached. Adding a file is a two-step sequence: AddPatientVisitAttachments registers the record
 * and gets back a server file name, then UploadFile sends the bytes under that name in 40,000-byte
 * slices. The tasks share the fragment's fields (i, id_array, Size, Date_Size, output,
 * fileUpload), so only one chain of a kind should be running at a time.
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
import android.widget.ListView;
import android.widget.PopupWindow;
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
 * Activity and Ctx are copied from the TabVisits statics when the fragment is constructed, so
 * those statics must be set before the fragment is created.
 */
public class DataPatientVisitsAttachments extends Fragment {
	
	View view;
	private ListView list;	
	private ArrayList<String> data_list;
	private ListAdapterPatientVisitsAttachments listAdapter;
	/**
	 * AttachmentDate, AttachmentTitle, Filename and SizeFile are parallel arrays indexed by list
	 * position, all sized to Count when the first page arrives.
	 */
	private String[] AttachmentDate;
	private String[] AttachmentTitle;
	public static String[] Filename;	
	private ImageButton btn_add_attachments;	
		
	/**
	 * Page or chunk number shared by every task class here; each chain resets it to 1 before its
	 * first execute, and onPreExecute shows a progress dialog only when it is 1.
	 */
	int i=0;
	
	private String Token;
	/**
	 * Total number of attachments, as reported by the first element of the first page.
	 */
	private int Count=0;
	/**
	 * Number of rows stored so far; while it is 0 (nothing loaded, or the "No attachment"
	 * placeholder) taps on the list are ignored.
	 */
	private int id_array=0;
	/**
	 * Position of the tapped row, which DownloadFile reads to pick the file name and expected
	 * size.
	 */
	private int ItemOnClick=0;	
	/**
	 * Total byte size of the file being downloaded, taken from the first chunk; -1 marks a
	 * response with no chunk.
	 */
	private long Size=0;
	/**
	 * Bytes of the current download written so far, compared against Size to decide whether
	 * another chunk is needed.
	 */
	private long Date_Size=0;
	final Activity Activity=TabVisits.activity;
	final Context Ctx=TabVisits.ctx;
	/**
	 * Download target stream, opened by the item click and closed by DownloadFile once the file
	 * completes or fails.
	 */
	private OutputStream output;
	private ImageButton btn_add_attachments_from_Camera;
	private EditText editText_AttachmentTitle;
	private TextView TextView_Attachment_Path;
	/**
	 * Server-assigned file name returned by AddPatientVisitAttachments, used by UploadFile and as
	 * the name of the local cached copy.
	 */
	private String FileNameUpload="";
	/**
	 * Path the camera writes to; emptied after a finished upload deletes that photo.
	 */
	private String PathFileUploadFromCamera="";		
	/**
	 * File actually uploaded: the output of ReSizeImage, which may be the resized copy or the
	 * original.
	 */
	private File fileUpload;
	private PopupWindow pwindo;	
	private File  sdCard;
	public static String Path;
	/**
	 * Expected size of each attachment, used to decide whether a local file is a complete copy.
	 */
	public static Long[] SizeFile;	
	/**
	 * Screen-bright wake lock held across multi-request downloads and uploads, and released on
	 * every completion or error path below.
	 */
	protected PowerManager.WakeLock mWakeLock;

	
	/**
	 * Inflates the layout, decides whether the add buttons are shown, wires the list and buttons,
	 * and starts the first page request for the selected visit.
	 */
	@Override
    public View onCreateView(LayoutInflater Inflater, ViewGroup Container,Bundle savedInstanceState) {
		
	    view = Inflater.inflate(R.layout.activity_data_patient_visits_attachments, Container, false);            
	    list=(ListView) view.findViewById(R.id.List_patient_attachments);
	    
	    btn_add_attachments=(ImageButton)view.findViewById(R.id.btn_add_attachments);
	    btn_add_attachments_from_Camera=(ImageButton)view.findViewById(R.id.btn_add_attachments_from_camera);
		    
	    // Token is embedded in every request URL built in this class.
	    Token=Teriac.Get_Token(Activity);
        data_list = new ArrayList<String>();		        	
		sdCard =  Environment.getExternalStorageDirectory();
	    // Local cache folder on external storage; downloads, the resized image and cached uploads
	    // all live here.
	    Path=sdCard.getAbsolutePath()+"/Teriac";

	    final PowerManager pm = (PowerManager) Ctx.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");

	    // Conditions are checked in order, and an admin always falls through to the visible
	    // branch. A non-admin loses the add buttons if the visit outcome is 1 or 3, if the visit
	    // permission is neither 7 nor 8, or if the visit's DoctorID differs from the current user
	    // id.
	    if(!Teriac.Get_IsAdmin(Activity)&&(ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==1||ViewDataPatientVisits.Outcome.get(Teriac.View_data_ListViewVisits_IdItemOnClick)==3)){
	    	btn_add_attachments.setVisibility(ImageButton.GONE);
	    	btn_add_attachments_from_Camera.setVisibility(ImageButton.GONE);
	    } else if (!Teriac.Get_IsAdmin(Activity)&&Teriac.Get_PermissionsPatientsVisits(Activity)!=7&&Teriac.Get_PermissionsPatientsVisits(Activity)!=8){
	    	btn_add_attachments.setVisibility(ImageButton.GONE);
	    	btn_add_attachments_from_Camera.setVisibility(ImageButton.GONE);
	    } else if (!Teriac.Get_IsAdmin(Activity)&&ViewDataPatientVisits.DoctorID.get(Teriac.View_data_ListViewVisits_IdItemOnClick).equals(Teriac.Get_UserId(Activity))==false){
	    	//not the creator
	    	btn_add_attachments.setVisibility(ImageButton.GONE);
	    	btn_add_attachments_from_Camera.setVisibility(ImageButton.GONE);		    	
	    } else {
	    	btn_add_attachments.setVisibility(ImageButton.VISIBLE);
	    	btn_add_attachments_from_Camera.setVisibility(ImageButton.VISIBLE);
	    }
	    
	    list.setOnItemClickListener(new OnItemClickListener() {    	    
		    @Override
		    public void onItemClick(AdapterView<?> adapter, final View v, int position, long arg3){
		    try{
		    	// id_array 0 also covers the placeholder row, so tapping "No attachment" does
		    	// nothing.
		    	if(id_array!=0){
			    	ItemOnClick=position;
		    		File folder = new File(Path);
		    		// Creates the cache folder and a .nomedia entry before any file is written
		    		// into it.
		    		if (!folder.exists()) {folder.mkdirs();folder.createNewFile();}
		    		File folder_NoMedia = new File(Path+"/.nomedia");
		    		if (!folder_NoMedia.exists()) {folder_NoMedia.mkdirs();folder_NoMedia.createNewFile();}
		    		
		    		File file = new File(Path+"/"+Filename[ItemOnClick]);
		    		// A local file counts as cached only when its length equals the
		    		// server-reported size. For example, a 40,000-byte leftover of a 52,000-byte
		    		// file fails the check and is downloaded again.
		    		if(file.exists()&&file.length()==SizeFile[ItemOnClick]){
		    			OpenFile("file://"+Path+"/"+Filename[ItemOnClick]);
		    		} else {
				    	if(Teriac.haveNetworkConnection(Activity)==true){	    			
				    		// The lock is acquired and the output opened before the first chunk
				    		// request; DownloadFile releases and closes them when it finishes.
				    		mWakeLock.acquire();							
				    		output = new FileOutputStream(Path+"/"+Filename[ItemOnClick]);
				    		i=1;
				    		// Request parameters are comma-separated: token, center id, file name,
				    		// chunk number.
				    		new DownloadFile().execute(Teriac.IP_address+"/DownloadFile/"+Token+","+Teriac.Get_hCenterId(Activity)+","+Filename[ItemOnClick]+","+i);
				    	} else{
				    		Teriac.AlertDialog(Activity,"No Internet connection");
				    	}
		    		}

		    	}
		    } catch(Exception e){
		    	Teriac.AlertDialog(Activity,"Low space or no memory card to Download.");
            }
		    }
		});       	
        btn_add_attachments.setOnClickListener(new OnClickListener() {		    	
	    	  @Override
			  public void onClick(View v) {
	    		  try{	    	    
			    	//for screen rotation
			    	if(Teriac.screen_rotation==true){
						if(Ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
						} else{
							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
						}
			    	}    		    	
		    		LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
				       
					View layout = inflater.inflate(R.layout.popup_message_add_attachment,(ViewGroup) view.findViewById(R.id.popup_element));	
			        // Popup width is 90% of the display width, and it is focusable so the title
			        // field can take input.
			        pwindo = new PopupWindow(layout, (int)(Activity.getWindowManager().getDefaultDisplay().getWidth()*0.90f), LayoutParams.WRAP_CONTENT, true);						        
			        pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			        			        			       
			        Button btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
			        Button btnSave = (Button) layout.findViewById(R.id.btn_Save);
			        editText_AttachmentTitle=(EditText) layout.findViewById(R.id.editText_AttachmentTitle);		        
			        TextView_Attachment_Path=(TextView) layout.findViewById(R.id.textView_Attachment_Path);
			        ImageButton btn_browse_file=(ImageButton) layout.findViewById(R.id.btn_browse_file);
			        TextView TextViewTitle=(TextView)layout.findViewById(R.id.TextViewTitle);
			        TextView TextViewLastVisitDate=(TextView)layout.findViewById(R.id.TextViewLastVisitDate);
			        	
			        TextViewTitle.setText("Add Patient Visit Attachment");
			        TextViewLastVisitDate.setVisibility(TextView.GONE);
			        			        							
			        btn_Cancel.setOnClickListener(new OnClickListener() {										
						@Override
						public void onClick(View v) {
							//for screen rotation
							if(Teriac.screen_rotation==true){
					    		  Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
					    	  }
							pwindo.dismiss();
						}
					});
		    
			        btnSave.setOnClickListener(new OnClickListener() {										
						@Override
						public void onClick(View v) {
							try{
								// Validation order is title, then path, then size after resizing;
								// only when all three pass is the popup dismissed and the upload
								// chain started.
								if(!editText_AttachmentTitle.getText().toString().equals("")){
								if(!TextView_Attachment_Path.getText().toString().equals("")){
									fileUpload=ReSizeImage(TextView_Attachment_Path.getText().toString());		
									// The limit is 10,000,000 bytes measured on the file that will
									// actually be sent, so a large photo that shrinks under the
									// limit after resizing is accepted.
									if (fileUpload.length()<=10000000){
										//for screen rotation
										if(Teriac.screen_rotation==true){
										  	Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
										}
										pwindo.dismiss();
										if(Teriac.haveNetworkConnection(Activity)==true){	
											//add attachment
											new AddPatientVisitAttachments().execute(Teriac.IP_address+"/AddPatientVisitAttachments/"+Token);
										} else{
											Teriac.AlertDialog(Activity,"No Internet connection");
								    	}
									} else {
										Teriac.AlertDialog(Activity,"The attached file size should not exceed 10 mega bytes.");
									}	
								} else {
									Teriac.AlertDialog(Activity,"Attachment Path is required.");
								}
								} else {
								Teriac.AlertDialog(Activity,"Attachment Title is required.");
								}
							} catch(Exception e){
												
							}
						}
					});
		    
			        btn_browse_file.setOnClickListener(new OnClickListener() {										
						@Override
						public void onClick(View v) {
							Close_Keyboard(editText_AttachmentTitle);
							// Gallery pick uses request code 1; onActivityResult fills the path
							// field from the result.
							Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(Intent.createChooser(intent,"Select Picture"), 1);
						}
					});
	    		  }catch(Exception e){
		    
					}				
		      }
			});
        
        btn_add_attachments_from_Camera.setOnClickListener(new OnClickListener(){									  
		    	  @Override
				  public void onClick(View v) {
	    		    	try{	    		    		
	    		    				    		        
			    		//for camera
			    		PathFileUploadFromCamera=Path+"/"+  (new SimpleDateFormat("dd-mm-yyyy--HH-mm-ss").format(Calendar.getInstance().getTime())) +".jpg";
					    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(PathFileUploadFromCamera)));				    
					    startActivityForResult(cameraIntent, 2);				    			
	    		    	} catch(Exception e){        	    		    
	    		    				    		    
	    		    	}		
		    	  }
				});
        
        // Initial load starts at page 1; later pages are chained from
        // Get_AttachmentsVisit.onPostExecute.
        if (Teriac.haveNetworkConnection(Activity)==true){
	    	i=1;
			new Get_AttachmentsVisit().execute(Teriac.IP_address+"/ViewDataPatientVisitAttachments/"+Token+","+Teriac.Get_hCenterId(Activity)+","+ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick)+","+i);
        } else{
        	Teriac.AlertDialog(Activity,"No Internet connection");
        }
        
		return view;
	}
	
	public void Close_Keyboard(EditText T) {
        InputMethodManager imm = 
                (InputMethodManager)Ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(T.getWindowToken(), 0);
	}
	
	@SuppressLint("NewApi")
	public File ReSizeImage(String url){
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	BitmapFactory.decodeFile(url, options);
    	int W=options.outWidth;
    	int H=options.outHeight;
    	
    	// The sample size comes from integer division of the image size by target sizes. A
    	// landscape 3200x1800 image gives W/800=4 and H/480=3; 4<=3 is false, so the sample size
    	// is 3. A portrait 1800x3200 image gives W/488=3 and H/800=4, so the sample size is
    	// W/480=3. A square 960x960 image gives 2. BitmapFactory treats values of 1 or less as no
    	// downscaling.
    	if(W>H){
    		if (W/800<=H/480){
    			options.inSampleSize = W/800;
    		} else{
    			options.inSampleSize = H/480;
    		}
    	} else if (W<H) {
    		if (W/488<=H/800){
    			options.inSampleSize = W/480;
    		} else{
    			options.inSampleSize = H/800;
    		}
    	} else if (W==H) {
    		options.inSampleSize = W/480;
    	}
    	
    	File File1;
    	Bitmap out = BitmapFactory.decodeFile(url, options);
    	try {
    	    // Always writes to the same Resize.jpg in Path, overwriting the previous one, at JPEG
    	    // quality 100.
    	    File1 = new File(Path, "Resize.jpg");
    	    File1.createNewFile();  
    	    FileOutputStream fOut = new FileOutputStream(File1);	    	
    		out.compress(Bitmap.CompressFormat.JPEG, 100, fOut);		
    	    fOut.flush();	    	   	       	
    	    
    	    File File2=new File(TextView_Attachment_Path.getText().toString());
			// Keeps the original if re-encoding did not make it smaller. For example, an 800 KB
			// original against a 1.2 MB Resize.jpg sends the original.
			if (File1.length()>=File2.length()){
				File1=File2;
			}
			
    	}catch (Exception e) {
    		File1=new File(TextView_Attachment_Path.getText().toString());
         }
    	
    	return File1;
    }
	
	/**
	 * Launches an ACTION_VIEW intent for a local file, choosing the MIME type from its extension.
	 */
	public void OpenFile(String url) throws IOException {

        try {
        		String FileFormat=url;
        	
        		while(FileFormat.indexOf(".")!=-1){
        			FileFormat=FileFormat.substring(FileFormat.indexOf(".")+1);
        		}
        		
                Uri uri = Uri.parse(url);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                FileFormat="."+FileFormat;                
                FileFormat=FileFormat.trim().toLowerCase();
                
                 
                if (FileFormat.equals(".xls") || FileFormat.equals(".xlsx")){
                    // Excel file
                    intent.setDataAndType(uri, "application/vnd.ms-excel");
                } else if (FileFormat.equals(".ppt") || FileFormat.equals(".pptx")) {
                    // Powerpoint file
                    intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
                } else if (FileFormat.equals(".pdf")) {
                    // PDF file
                    intent.setDataAndType(uri, "application/pdf");
                } else if (FileFormat.equals(".doc") || FileFormat.equals(".docx")){
                    // Word document
                    intent.setDataAndType(uri, "application/msword");
                } else if (FileFormat.equals(".apk")){
                    // apk file
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else if (FileFormat.equals(".txt") || FileFormat.equals(".csv") || FileFormat.equals(".xml") || FileFormat.equals(".htm") || FileFormat.equals(".html") || FileFormat.equals(".php")) {
                    // Text file
                    intent.setDataAndType(uri, "text/*");
                } else if (FileFormat.equals(".png") || FileFormat.equals(".gif") || FileFormat.equals(".jpg") || FileFormat.equals(".jpeg") || FileFormat.equals(".bmp")) {
                    // Image file
                    intent.setDataAndType(uri, "image/*");
                } else if (FileFormat.equals(".mp3") || FileFormat.equals(".wav") || FileFormat.equals(".ogg") || FileFormat.equals(".mid") || FileFormat.equals(".midi") || FileFormat.equals(".amr")) {
                    // Audio file
                    intent.setDataAndType(uri, "audio/*");
                } else if (FileFormat.equals(".mpeg") || FileFormat.equals(".3gp") || FileFormat.equals(".mpg") || FileFormat.equals(".mpe") || FileFormat.equals(".mp4") || FileFormat.equals(".avi")) {
                    // Video files
                    intent.setDataAndType(uri, "video/*");
                } else if (FileFormat.equals(".jar")){
                    // jar file
                    intent.setDataAndType(uri, "application/java-archive");
                } else if (FileFormat.equals(".zip")){
                    // Zip file
                    intent.setDataAndType(uri, "application/zip");
                } else if (FileFormat.equals(".rar")){
                    // Rar file
                    intent.setDataAndType(uri, "application/x-rar-compressed");
                } else if (FileFormat.equals(".gz")){
                    // gzip file
                    intent.setDataAndType(uri, "application/gzip");
                } else {
                    // other files just give the option of selecting the app
                    intent.setDataAndType(uri, "application/*");
                }

                startActivity(intent);

                } catch (Exception e) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setDataAndType(uri, "application/*");
                    startActivity(intent);
                    }
    }
	
	//result of gallery pick or camera capture
	@Override
	public synchronized void onActivityResult(int requestCode, int resultCode,Intent data) {
	// Only successful results are handled; a cancelled pick or capture leaves the popup and fields
	// unchanged.
	if (resultCode == Activity.RESULT_OK){
	if (requestCode == 1) {
	//from gallery 
	try{
	  String[] projection ={ MediaStore.Images.Media.DATA };
	  // Resolves the gallery content URI to a file path through the DATA column, falling back to
	  // the URI's own path when the query returns no cursor.
	  Cursor cursor = Activity.managedQuery(data.getData(), projection, null, null, null);
	  if (cursor != null) {
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);	
	    cursor.moveToFirst();	
	    TextView_Attachment_Path.setText(cursor.getString(column_index));
	  } else {
		 TextView_Attachment_Path.setText(data.getData().getPath());
	  }
	} catch(Exception e){
	    // On failure the path is cleared, so Save then reports "Attachment Path is required."
	    TextView_Attachment_Path.setText("");
	  }
	
	} else if (requestCode == 2){
		//from Camera 
	try{
			//for screen rotation
			if(Teriac.screen_rotation==true){
				if(Ctx.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
					Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else{
					Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				}
			}
			
		   LayoutInflater inflater = (LayoutInflater) Ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			       
			View layout = inflater.inflate(R.layout.popup_message_add_attachment,(ViewGroup) view.findViewById(R.id.popup_element));	
			pwindo = new PopupWindow(layout, (int)(Activity.getWindowManager().getDefaultDisplay().getWidth()*0.90f), LayoutParams.WRAP_CONTENT, true);						        
			pwindo.showAtLocation(layout, Gravity.CENTER, 0, 0);
			
			Button btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
			Button btnSave = (Button) layout.findViewById(R.id.btn_Save);
			editText_AttachmentTitle=(EditText) layout.findViewById(R.id.editText_AttachmentTitle);		        
			TextView_Attachment_Path=(TextView) layout.findViewById(R.id.textView_Attachment_Path);
			ImageButton btn_browse_file=(ImageButton) layout.findViewById(R.id.btn_browse_file);
			TextView TextViewLastVisitDate=(TextView)layout.findViewById(R.id.TextViewLastVisitDate);
			TextView TextViewTitle=(TextView)layout.findViewById(R.id.TextViewTitle);
			btn_browse_file.setVisibility(ImageButton.GONE);
			TextView_Attachment_Path.setVisibility(TextView.GONE);
			TextView textView_Title_Attachment_Path=(TextView)layout.findViewById(R.id.textView_Title_Attachment_Path);
			textView_Title_Attachment_Path.setVisibility(TextView.GONE);
					
			// The hidden path field still carries the camera file, because Save, ReSizeImage and
			// AddPatientVisitAttachments all read the path from it.
			TextView_Attachment_Path.setText(PathFileUploadFromCamera);
			TextViewTitle.setText("Add Patient Visit Attachment");
			TextViewLastVisitDate.setVisibility(TextView.GONE);

			btn_Cancel.setOnClickListener(new OnClickListener() {										
			@Override
			public void onClick(View v) {
				//for screen rotation
				if(Teriac.screen_rotation==true){
		    		  Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		    	  }
				pwindo.dismiss();
			  }
			});
			
			btnSave.setOnClickListener(new OnClickListener() {										
			@Override
			 public void onClick(View v) {
				try{
				if(!editText_AttachmentTitle.getText().toString().equals("")){
				if(!TextView_Attachment_Path.getText().toString().equals("")){
					fileUpload=ReSizeImage(TextView_Attachment_Path.getText().toString());		
					if (fileUpload.length()<=10000000){
						//for screen rotation
						if(Teriac.screen_rotation==true){
							Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
						pwindo.dismiss();
						if(Teriac.haveNetworkConnection(Activity)==true){
							//add attachment
							new AddPatientVisitAttachments().execute(Teriac.IP_address+"/AddPatientVisitAttachments/"+Token);
						} else{
							Teriac.AlertDialog(Activity,"No Internet connection");
				    	}
					} else {
						Teriac.AlertDialog(Activity,"The attached file size should not exceed 10 mega bytes.");
					}	
				} else {
					 Teriac.AlertDialog(Activity,"Attachment Path is required.");
					}
				} else {
				  Teriac.AlertDialog(Activity,"Attachment Title is required.");
				}
				} catch(Exception e){
									
				}
			}
			});
			} catch(Exception e){
				
			}
		   
		}
	}	
	}
	
	//copy file from source to target
	public void CopyFile(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
		if (!targetLocation.exists()) {
			
		if (!targetLocation.mkdirs()) {
			throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
		}
		}
		    		
		String[] children = sourceLocation.list();
		for (int i=0; i<children.length; i++) {
			CopyFile(new File(sourceLocation, children[i]),
			new File(targetLocation, children[i]));
		}
		} else {
		  		
		// make sure the directory we plan to store the file in exists
		File directory = targetLocation.getParentFile();
		if (directory != null && !directory.exists() && !directory.mkdirs()) {
			throw new IOException("Cannot create dir " + directory.getAbsolutePath());
		}
		    
		InputStream in = new FileInputStream(sourceLocation);
		OutputStream out = new FileOutputStream(targetLocation);
		    
		// Copy the bits from input stream to output stream
		byte[] buf = new byte[1024];
		int len;
		// Copies in 1024-byte blocks until read returns end of stream.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
		}
	}

	/**
	 * Fetches the attachment list one page per request, with the page number taken from the shared
	 * field i when the URL is built.
	 */
	class Get_AttachmentsVisit extends AsyncTask<String, String, String> {
	private JSONObject emp;
	private JSONArray ee;
	
	/**
	* Before starting background thread Show Progress Dialog
	* */
	@Override
	protected void onPreExecute() {
		// The dialog is shown for the first page only; later pages reuse it, and it is dismissed
		// when the last page arrives or on error.
		if(i==1){
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}
		}
	}

	@Override
	protected String doInBackground(String... f_url) {
	// Any failure leaves emp null. onPostExecute then throws on emp and shows "Unable to load
	// data"; a non-null emp lacking the expected key leads to logout instead.
	try {
		DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
	    HttpGet httpget = new HttpGet (f_url[0]);
	        	
	    HttpResponse response=httpsclient.execute(httpget);
	    HttpEntity resonseEntity = response.getEntity();
	    if(resonseEntity.getContentLength()!=0){
	    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
	    StringBuilder sb=new StringBuilder();
	    BufferedReader br = new BufferedReader(is);
	    String read = br.readLine();

	    while(read != null) {		    
	    sb.append(read);
	    read = br.readLine();
	    }
	     emp=new JSONObject(sb.toString());
	}
	} catch (Exception e) {

	}
	return null;
	}

	/**
	* After completing background task Dismiss the progress dialog
	* **/
	@Override
	protected void onPostExecute(String file_url) {
		try{
			ee=emp.getJSONArray("ViewDataPatientVisitAttachmentsResult");
    		if (ee.length()>0){
    			// The first page resets the row counter and sizes every array to Count, read from
    			// the page's first element; later pages append at id_array.
    			if (i==1){
    				data_list = new ArrayList<String>();
    				list.clearAnimation();
    				id_array=0;
    				Count=0;
    				JSONObject e= ee.getJSONObject(0);
    				Count=e.getInt("Count");
    				    			
    				AttachmentDate=new String[Count];
    				AttachmentTitle=new String[Count];
    				Filename=new String[Count];
    				SizeFile=new Long[Count];
    			}
    			  			
    			// This loop variable shadows the field i, so the page counter is untouched while
    			// rows are copied.
    			for(int i=0;i<ee.length();i++){
    				JSONObject e= ee.getJSONObject(i);					    				
    				
    				AttachmentDate[id_array]=e.getString("AttachmentDate");
    				AttachmentTitle[id_array]=e.getString("AttachmentTitle");
    				Filename[id_array]=e.getString("Filename");
    				SizeFile[id_array]=e.getLong("SizeFile");
    				
    				data_list.add("AttachmentDate:"+e.getString("AttachmentDate")+"AttachmentTitle:"+e.getString("AttachmentTitle"));
    				id_array++;					    				
    			}					    					    			
			    // The adapter is rebuilt after every page, so the list grows as pages arrive.
			    listAdapter = new ListAdapterPatientVisitsAttachments(Ctx,data_list);
			    list.setAdapter(listAdapter);
	    			
	    		// Requests another page until id_array reaches Count. For example, with Count 25
	    		// and ten rows per page, the loads stop after the third page brings id_array to
	    		// 25.
	    		if (id_array!=Count){
	    			i++;	
	    			new Get_AttachmentsVisit().execute(Teriac.IP_address+"/ViewDataPatientVisitAttachments/"+Token+","+Teriac.Get_hCenterId(Activity)+","+ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick)+","+i);
	    		}else{
	    			try{
	    				View_data.pDialog.dismiss();
	    			}catch (Exception e2) {
	    		
	    			}
	    		}															
    		}else{
    		// An empty page with nothing loaded shows a single placeholder row; id_array stays 0,
    		// so taps on it are ignored.
    		if (id_array==0){
    			ArrayList<String> planetList = new ArrayList<String>();
    			planetList.add("No attachment");
 
    			ArrayAdapter<String> listAdapter=new ArrayAdapter<String>(Ctx, R.layout.simplerow, planetList);
    			list.setAdapter(listAdapter);
    		}
    	    try{
    		View_data.pDialog.dismiss();
    		}catch (Exception e2) {
    			
    		}
    	}
	    } catch (Exception e) {
	    try{
	    	View_data.pDialog.dismiss();
	    }catch (Exception e2) {
			
		}	
	    if(emp==null)
	    	Teriac.AlertDialog(Activity,"Unable to load data, please try again");
	    else
	    	Teriac.logout(Activity);		    
	    }
	 }
    }

	/**
	 * Downloads one chunk per request: the server returns base64 FileData, plus FileSize, which is
	 * read on the first chunk. Each chunk is appended to output.
	 */
	class DownloadFile extends AsyncTask<String, String, String> {
	private JSONObject emp;

	/**
	* Before starting background thread Show Progress Dialog
	* */
	@Override
	protected void onPreExecute() {
	if(i==1){
	if (!View_data.pDialogDownload.isShowing()) {
		View_data.pDialogDownload.show();
	}
	}
	}

	@Override
	protected String doInBackground(String... f_url) {
	try{
	    DefaultHttpClient httpsclient=new ToolsHttps().httpsClient();
	    HttpGet httpget = new HttpGet (f_url[0]);
		        	
		HttpResponse response=httpsclient.execute(httpget);
		HttpEntity resonseEntity = response.getEntity();
		if(resonseEntity.getContentLength()!=0){
		    InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
		    StringBuilder sb=new StringBuilder();
		    BufferedReader br = new BufferedReader(is);
		    String read = br.readLine();
		
		    while(read != null) {		    
		    sb.append(read);
		    read = br.readLine();
		    }
		    emp=new JSONObject(sb.toString());
		    JSONArray ee=emp.getJSONArray("DownloadFileResult");
		    
		if(ee.length()>0){
			JSONObject e= ee.getJSONObject(0);
			if(i==1){
				// The first chunk sets the total size, records it in SizeFile for the later
				// completeness check, and zeroes the byte counter.
				Size=e.getLong("FileSize");
				SizeFile[ItemOnClick]=Size;
				Date_Size=0;
			}
					    
			byte[] bytcod=Base64.decode(e.getString("FileData"), Base64.DEFAULT);
					    
			// Progress is the percentage of bytes written, reported before and after the write. A
			// 30,000-byte chunk of a 120,000-byte file moves it from 0 to 25.
			publishProgress(""+(int)((Date_Size*100)/Size));
					    
			Date_Size+=bytcod.length;				    				
			output.write(bytcod, 0, bytcod.length);
					    
			publishProgress(""+(int)((Date_Size*100)/Size));
				    						    				
		}else{
		// No chunk in the response marks the download as failed for onPostExecute.
		Size=-1;
		}
		}
		} catch (Exception e) {
		
	}
	return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {	  
		View_data.pDialogDownload.setProgress(Integer.parseInt(progress[0]));
	}
	 
	@Override
	protected void onPostExecute(String file_url) {
	    try{
	    	// Size -1 goes to the error branch. Fewer bytes than Size requests chunk i+1.
	    	// Otherwise the file is closed, checked and opened.
	    	if (Size!=-1){    	    	    		
	    		if(Date_Size<Size){
	    			if(Teriac.haveNetworkConnection(Activity)==true){	    			    		
	    				i++;
	    				new DownloadFile().execute(Teriac.IP_address+"/DownloadFile/"+Token+","+Teriac.Get_hCenterId(Activity)+","+Filename[ItemOnClick]+","+i);					    								    		
					} else{
						mWakeLock.release();
						try{
							View_data.pDialogDownload.dismiss();
						}catch (Exception e) {
						}
						Teriac.AlertDialog(Activity,"No Internet connection");
						output.close();
					}
	    		}else{
	    						    					    		
	    			// Closes the file and re-sets the adapter, then releases the lock and
	    			// dismisses the dialog before verifying the result.
	    			output.flush();
				    output.close();
				    list.clearAnimation();
			        list.setAdapter(listAdapter);
			        mWakeLock.release();
	    			try{
	            		View_data.pDialogDownload.dismiss();
	            	}catch (Exception e) {
						
					}
	    			
	    			//check download
			    	File file = new File(Path+"/"+Filename[ItemOnClick]);
			    	// The downloaded length must equal the expected size before the file is
			    	// opened; otherwise the user is asked to retry.
			    	if(file.exists()&&file.length()==SizeFile[ItemOnClick]){				    		
			    		OpenFile("file://"+Path+"/"+Filename[ItemOnClick]);
			    	}else{
			    		Teriac.AlertDialog(Activity,"Please try again later.");
			    	}			    													
	    		}
	    	}else{
	    		mWakeLock.release();
	    		output.close();
	    		try{
	        		View_data.pDialogDownload.dismiss();
	        	}catch (Exception e) {
					
				}
		    Teriac.AlertDialog(Activity,"Error while downloading file from the server, please try again later.");
			}
		}catch (Exception e) {
				// Every failure path closes the stream and releases the lock if it is held, so a
				// later tap can reopen both.
				try{
					output.close();
				}catch (Exception e2) {
				}
				if(mWakeLock.isHeld()){
					mWakeLock.release();
				}
				try{
            		View_data.pDialogDownload.dismiss();
            	}catch (Exception e2) {
					
				}
				Teriac.AlertDialog(Activity,"Error while downloading file from the server, please try again later.");							
    		}											    							   
	    }
	}
	
	
	/**
	 * Registers a new attachment record for the selected visit; the server's reply gives the file
	 * name that UploadFile then fills.
	 */
	class AddPatientVisitAttachments extends AsyncTask<String, String, String> {
		private JSONObject emp;
		
		/**
		* Before starting background thread Show Progress Dialog
		* */
		@Override
		protected void onPreExecute() {
		// Unlike the other tasks, this one does not check i, since it always makes a single
		// request.
		if(!View_data.pDialog.isShowing()){
			View_data.pDialog.show();
		}
		}

		@Override
		protected String doInBackground(String... f_url) {
		try {
			DefaultHttpClient httpclient=new ToolsHttps().httpsClient();
			HttpPost httpost = new HttpPost (f_url[0]);
			// Extension is the text after the last dot of the path field, without the dot.
			// "/sdcard/DCIM/img.JPG" sends "JPG", even when the bytes sent are the re-encoded
			// Resize.jpg.
			String FileFormat=TextView_Attachment_Path.getText().toString();
        	
    		while(FileFormat.indexOf(".")!=-1){
    			FileFormat=FileFormat.substring(FileFormat.indexOf(".")+1);
    		}
			JSONStringer AddPatientVisitAttachments=new JSONStringer().object().key("item").object()
			.key("PatientVisitID").value(ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick))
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
		
			HttpEntity resonseEntity = response.getEntity();
			if(resonseEntity.getContentLength()!=0){
			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			StringBuilder sb=new StringBuilder();
			    BufferedReader br = new BufferedReader(is);
			    String read = br.readLine();
			
			    while(read != null) {		    
			    sb.append(read);
			    read = br.readLine();
			    }
			emp=new JSONObject(sb.toString());	
			}
			
		} catch (Exception e) {
		}	
		return null;
		}

		/**
		* After completing background task Dismiss the progress dialog
		* **/
		@Override
		protected void onPostExecute(String result) {
			try{
				View_data.pDialog.dismiss();
			} catch(Exception e){
					
			}
	    	
	    try{   
	    		String AddPatientVisitAttachmentsResult=emp.getString("AddPatientVisitAttachmentsResult");
	    		if (!AddPatientVisitAttachmentsResult.equals(null)){
	    			// A non-empty result is the server file name and starts the upload at chunk 1;
	    			// an empty result asks the user to retry.
	    			if(!AddPatientVisitAttachmentsResult.equals("")){		    			
	    				FileNameUpload=AddPatientVisitAttachmentsResult;
	    				
		    			if(Teriac.haveNetworkConnection(Activity)==true){
		    				i=1;						    				
		    				new UploadFile().execute(Teriac.IP_address+"/UploadFile/"+Token);																		
						} else{							
							Teriac.AlertDialog(Activity,"No Internet connection");
						}
	    			} else{
	    				Teriac.AlertDialog(Activity,"Please try again later.");
	    			}
	    		} else {	        			
	        		Teriac.logout(Activity);
	        	}
	        	
	        } catch (Exception ex){
	        	try{
	       		View_data.pDialog.dismiss();
	       		} catch(Exception e){
	    					
	       		}
        		// A null emp means the request or parse failed and only asks for a retry; a reply
        		// without the expected key logs the user out.
        		if(emp==null)
        			Teriac.AlertDialog(Activity,"Please try again later.");
        		else
        			Teriac.logout(Activity);				    				        			
	        }
		}
	}
	
	
	/**
	 * Uploads fileUpload in 40,000-byte slices, one per request, with the slice chosen by the
	 * shared chunk number i.
	 */
	class UploadFile extends AsyncTask<String, String, String> {
		private JSONObject emp;

		@Override
		protected void onPreExecute() {
		if(i==1){
			if(!View_data.pDialogUpload.isShowing()){
				View_data.pDialogUpload.show();
			}
			// The lock and dialog are taken on the first chunk only, and are released or dismissed
			// when the chain ends.
			mWakeLock.acquire();
		}
		}

		@Override
		protected String doInBackground(String... f_url) {
		try {
			DefaultHttpClient httpclient=new ToolsHttps().httpsClient();
			HttpPost httpost = new HttpPost (f_url[0]);
			// Each execution reads the whole file again and then sends only its own slice.
			InputStream input = new FileInputStream(fileUpload);
			byte[] buffer=new byte[(int) fileUpload.length()];
			input.read(buffer, 0, (int) fileUpload.length());			
							
			int pageSize=40*1000;
			long Size=fileUpload.length();
								
			// Slice bounds are [(i-1)*40000, min(i*40000, size)). A 100,000-byte file is sent as
			// 0–40,000, 40,000–80,000 and 80,000–100,000 for i = 1, 2 and 3.
			int excludedRows=(i-1)*pageSize;
							
			int Strat=excludedRows;
			long End=Strat+pageSize;
							
			if (End>Size){
				End=Size;
			}
							
			byte[] data= new byte[(int) (End-Strat)];
							
			int idex=0;
							
			for(int i=Strat;i<End;i++){
				data[idex] = buffer[i];
				idex++;
			}																    								
				
			// "n" carries the chunk number so the server can place the slice; FileName ties it to
			// the record just created.
			JSONStringer UploadFile=new JSONStringer().object().key("item").object()
			.key("n").value(i)
			.key("HCenterID").value(Teriac.Get_hCenterId(Activity))
			.key("FileName").value(FileNameUpload)
			.key("FileData").value(Base64.encodeToString(data,0))			
			.endObject().endObject();

			StringEntity se = new StringEntity(UploadFile.toString());
				
			httpost.setEntity(se);
			httpost.setHeader("Accept", "application/json");
			httpost.setHeader("Content-type", "application/json");
				
			HttpResponse response = httpclient.execute(httpost);
			HttpEntity resonseEntity = response.getEntity();		    
			    
			if(resonseEntity.getContentLength()!=0){
			InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
			StringBuilder sb=new StringBuilder();
    		BufferedReader br = new BufferedReader(is);
    		String read = br.readLine();

    		while(read != null) {
    			sb.append(read);
    			read = br.readLine();
    		}
    		emp=new JSONObject(sb.toString());    	
			}	    

		} catch (Exception e) {
			
		}	
		return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url){						
			try{
				// UploadFileResult is read as bytes received so far: -1 logs out, 0 is an upload
				// error, a value below the file length sends the next chunk, and a value equal to
				// it finishes the upload.
				if (emp.getLong("UploadFileResult")!=-1){
					    							
					if(emp.getLong("UploadFileResult")!=0){
								    					
						if (emp.getLong("UploadFileResult")<fileUpload.length()){
							    						    							    						    							    						
						    // Progress uses the server's count. 40,000 of 100,000 bytes shows 40.
						    View_data.pDialogUpload.setProgress((int)((emp.getLong("UploadFileResult")*100)/fileUpload.length()));
							
							if(Teriac.haveNetworkConnection(Activity)==true){
								i++;
								new UploadFile().execute(Teriac.IP_address+"/UploadFile/"+Token);																		
							} else{
								mWakeLock.release();												
			    				Teriac.AlertDialog(Activity,"No Internet connection");
			    				try{
			    					View_data.pDialogUpload.dismiss();
			    				} catch (Exception e){
			        				
			        			}
			    				//for screen rotation
								if(Teriac.screen_rotation==true){
						    	  Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
								}
			    			}
													    						    						
						} else if (emp.getLong("UploadFileResult")==fileUpload.length()){
							//it is done
							File fileSdcard=new File(Path+"/"+FileNameUpload);
							CopyFile(fileUpload,fileSdcard);						
							
							try{
			        			// The temporary camera photo is deleted only after the cached copy
			        			// exists; the path is emptied so a later gallery upload does not
			        			// delete anything.
			        			if(!PathFileUploadFromCamera.equals("")){
			        				File f=new File(PathFileUploadFromCamera);
			        				f.delete();	
			        				PathFileUploadFromCamera="";	        					
			        			}
			        		}catch (Exception e) {
							}
							
							mWakeLock.release();
				
				    		try{
				    			View_data.pDialogUpload.dismiss();
				    		} catch (Exception e){
				        				
				        	}
				    		
				    		if(Teriac.haveNetworkConnection(Activity)==true){	    								    				
								i=1;
								// Reloads the list from page 1 so the new attachment appears.
								new Get_AttachmentsVisit().execute(Teriac.IP_address+"/ViewDataPatientVisitAttachments/"+Token+","+Teriac.Get_hCenterId(Activity)+","+ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick)+","+i);																		
							} else{							
			    				Teriac.AlertDialog(Activity,"No Internet connection");
			    			}					    					    			
						}
									
					} else{
						mWakeLock.release();
						Teriac.AlertDialog(Activity,"Error while uploading file from the server, please try again later.");
						try{
	    					View_data.pDialogUpload.dismiss();
	    				} catch (Exception w){
	        				
	        			}
					}				    							    				
					
				} else {	        			
	        		Teriac.logout(Activity);
	        	}
	        	
	        } catch (Exception ex){
	        	// Any exception, including a null emp after a failed request, releases the lock if
	        	// held and dismisses the dialog before alerting the user.
	        	if(mWakeLock.isHeld()){
	        		mWakeLock.release();
	        	}
	        	try{
	   					View_data.pDialogUpload.dismiss();
	   				} catch (Exception w){
	       				
	   				}
	        	
	        	Teriac.AlertDialog(Activity,"Error while uploading file from the server, please try again later.");	 
	        }					    													   
		}
	}

}
