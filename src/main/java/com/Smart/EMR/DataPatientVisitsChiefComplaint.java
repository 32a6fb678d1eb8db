/*
 * Shows the chief complaint of one patient visit, loaded from the server, and lets the user add
 * one through a text popup. onCreateView looks up the visit ID and starts Get_Data, an HTTP GET
 * that fills the text view. The add button opens Popup_EditText. onActivityResult then posts the
 * entered text with AddPVChiefComplaint, which runs Get_Data again when it succeeds. Both tasks
 * read the PatientVisitID and AddChiefComplaint fields and share the View_data.pDialog progress
 * dialog, showing it before each request and dismissing it afterwards.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.json.JSONStringer;

public class DataPatientVisitsChiefComplaint extends Fragment {
View view;
TextView textChiefComplaint;
ImageButton btn_add;
LinearLayout LinearLayout_Buttons_Add;

Activity Activity;

/**
 * Set once in onCreateView and used by both tasks, in the request URL and in the JSON body.
 */
String PatientVisitID;
/**
 * Filled in onActivityResult before AddPVChiefComplaint starts, because that task reads it on its
 * background thread.
 */
String AddChiefComplaint;

@Override
public View onCreateView(LayoutInflater Inflater, ViewGroup Container, Bundle savedInstanceState) {

view = Inflater.inflate(R.layout.activity_data_patient_visits_chief_complaint, Container, false);
Activity = getActivity();

textChiefComplaint = (TextView) view.findViewById(R.id.textChiefComplaint);

LinearLayout_Buttons_Add = (LinearLayout) view.findViewById(R.id.LinearLayout_Buttons_Add);

btn_add = (ImageButton) view.findViewById(R.id.btn_add);




// The index of the visit row that was clicked selects this visit's ID from the visits list.
PatientVisitID = ViewDataPatientVisits.PatientVisitID.get(Teriac.View_data_ListViewVisits_IdItemOnClick);

if (Teriac.haveNetworkConnection(Activity)==true) {
Get_Data load = new Get_Data();
// The token and the visit ID share one path segment, separated by a comma.
String[] Get_DataParams = { Teriac.IP_address+"/ViewDataPatientVisitsChiefComplaint/"+Teriac.Get_Token(Activity)+","+PatientVisitID};
load.execute(Get_DataParams); } 
else { 
Teriac.AlertDialog(Activity,"No Internet connection"); 
} 


btn_add.setOnClickListener(new View.OnClickListener() {

@Override
public void onClick(View arg0) { 
// Opens the popup empty and editable. Request code 1 matches the only case handled in
// onActivityResult.
Intent i = new Intent(Activity, Popup_EditText.class); i.putExtra("Text","");
i.putExtra("Edit", true); 
startActivityForResult(i, 1); 
} }); 


// The add button is visible only while the visit is editable.
if(ViewDataPatientVisits.IsEditable==true){btn_add.setVisibility(View.VISIBLE);}else{btn_add.setVisibility(View.GONE);}


return view;
}

@Override 
public void onActivityResult(int requestCode, int resultCode, Intent data) { 
// resultCode is not checked. If the popup returns no Intent, getStringExtra throws and the catch
// below ignores it, so nothing is posted.
try{
 switch (requestCode) { 
 case 1: 
 AddChiefComplaint = data.getStringExtra("Text");

 if (Teriac.haveNetworkConnection(Activity)==true) 
 { 
 AddPVChiefComplaint load = new AddPVChiefComplaint(); 
 String[] AddPVChiefComplaintParams = { Teriac.IP_address+ "/AddPVChiefComplaint/"+ Teriac.Get_Token(Activity)}; 
 load.execute(AddPVChiefComplaintParams); 
 }
 else 
 { 
 Teriac.AlertDialog(Activity,"No Internet connection"); 
 } 
 break; 
 } 
}catch(Exception ex){
} 
} 

class AddPVChiefComplaint extends AsyncTask<String, String, String> 
{ 
private JSONObject emp;
/**
 * Runs only when the shared dialog is not already showing. When screen_rotation is set, it keeps
 * the current orientation before showing the dialog.
 */
@Override protected void onPreExecute() { 
if (!View_data.pDialog.isShowing()){ 
if(Teriac.screen_rotation==true){
// Lock the current orientation while the request is running
if(Activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
}
else{
Activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
}
}
View_data.pDialog.show();
}
}

protected String doInBackground(String... f_url)
{ 
try { 
DefaultHttpClient httpclient = new ToolsHttps().httpsClient(); 
HttpPost httpost = new HttpPost(f_url[0]); 
// Builds {"item":{"PatientVisitID":..., "ChiefComplaint":..., "AddAuditTrail_item":...}}. The
// complaint is URL-encoded with the platform charset, so "sore throat" is sent as "sore+throat".
JSONStringer AddPVChiefComplaint = new JSONStringer()
								.object()
									.key("item")
										.object()
										.key("PatientVisitID").value(PatientVisitID)
						         		.key("ChiefComplaint").value(URLEncoder.encode(AddChiefComplaint))
										.key("AddAuditTrail_item").value(Teriac.AddAuditTrail)
										.endObject()
								.endObject();
StringEntity se = new StringEntity(AddPVChiefComplaint.toString()); 
httpost.setEntity(se); 
httpost.setHeader("Accept", "application/json"); 
httpost.setHeader("Content-type", "application/json"); 
HttpResponse response = httpclient.execute(httpost);
HttpEntity entity = response.getEntity();
// A reported length of 0 skips parsing and leaves emp null. An unknown length (-1) is still read.
if(entity.getContentLength()!=0){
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
}catch(Exception ex){
// Kept for onPostExecute, which runs on the UI thread and can show the alert.
error = ex;
} 
return null; 
} 

private Exception error;

protected void onPostExecute(String result) 
{ 
// Any failure while sending or parsing ends here, before emp is used.
if(error!=null){
try{
View_data.pDialog.dismiss();
}catch(Exception dex){
} 
Teriac.AlertDialog(Activity,"An error occured during the Add Chief Complaint process, please contact support."); 
return;
}
try{
// A null result logs out, an empty string shows an error, and any other value counts as success. A
// missing key or a null emp throws into the logout branch below.
String ParentVisitID = emp.getString("AddPVChiefComplaintResult"); 
if(ParentVisitID==null){Teriac.logout(Activity);} 
else if(ParentVisitID.equals("")){ 
Teriac.AlertDialog(Activity,"An error occured during the Add Chief Complaint process, please contact support."); 
}
else { 
if (Teriac.haveNetworkConnection(Activity)==true) 
{ 
// Reloads with the same URL as onCreateView, so the saved complaint appears in the view.
Get_Data load = new Get_Data(); 
String[] Get_DataParams = { Teriac.IP_address + "/ViewDataPatientVisitsChiefComplaint/" + Teriac.Get_Token(Activity)+","+PatientVisitID}; 
load.execute(Get_DataParams); 
} 
else 
{ 
Teriac.AlertDialog(Activity,"No Internet connection"); 
} 
} 
}catch(Exception ex){
try{
View_data.pDialog.dismiss();
}catch(Exception dex){
} 
Teriac.logout(Activity); 
return;
} 
// Reached on the empty-result and success paths. Those return normally, while the error and
// exception paths return earlier.
try{
View_data.pDialog.dismiss();
}catch(Exception ex){
} 
} 
} 



class Get_Data extends AsyncTask<String, String, String> { 
private JSONObject emp;
/**
 * Unlike AddPVChiefComplaint, this task shows the shared dialog without locking the orientation.
 */
protected void onPreExecute()
{ 
if (!View_data.pDialog.isShowing())
{
View_data.pDialog.show();
}
} 
 
protected String doInBackground(String... f_url)
{
try { 
DefaultHttpClient httpsclient = new ToolsHttps().httpsClient(); 
HttpGet httpget = new HttpGet(f_url[0]); 
HttpResponse response = httpsclient.execute(httpget);
HttpEntity entity = response.getEntity();
if(entity.getContentLength()!=0){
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
}catch(Exception ex){
} 
return null; 
} 
 
protected void onPostExecute(String file_url) { 
try{
// Reading emp throws if the request failed, which sends control to the catch block and its emp
// check.
String ChiefComplaint = emp.getString("ViewDataPatientVisitsChiefComplaintResult"); 
try{
View_data.pDialog.dismiss();
}catch(Exception ex){
} 
if(ChiefComplaint!=null){
 
textChiefComplaint.setText(ChiefComplaint.trim());
// Once a non-blank complaint is shown, the add buttons row is hidden. A blank result leaves that
// row unchanged.
if (!ChiefComplaint.trim().equals("")) {
LinearLayout_Buttons_Add.setVisibility(View.GONE);}

 
} 
else{
Teriac.logout(Activity); 
} 
}catch(Exception ex){
try{
View_data.pDialog.dismiss();
}catch(Exception dex){
} 
// A null emp means there was no response to parse, so the user is asked to retry. A parsed
// response without the expected key logs out instead.
if(emp==null)
Teriac.AlertDialog(Activity,"Unable to load data, please try again");
else
Teriac.logout(Activity);    
} 
}
} 

}
