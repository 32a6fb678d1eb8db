/*
 * Shows one record's permanent-tooth eruption values, read-only, and colour-codes each tooth by
 * where its value falls. onCreate binds 32 tooth TextViews and a notes view. It then starts
 * Get_Data with a URL built from Teriac.IP_address, the session token and View_data.id_name.
 * Get_Data fetches JSON on a background thread and, back on the UI thread, copies the first result
 * object's fields into the views. ColorTeeth then reads each view's text back as an integer and
 * sets its background from per-tooth thresholds. View_data.pDialog is shown before the request and
 * dismissed after it, and responseJson carries the parsed reply from the background step to the UI
 * step.
 */
package com.Smart.EMR;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class DataGADPermanentDentalEruptions extends Activity {

	/**
	 * Session token from Teriac.Get_Token; it is placed, unencoded, in the request URL path ahead
	 * of the record id.
	 */
	private String Token;
	/**
	 * Each UpperTeeth… method reads and colours one LU/RU pair of these views, and each
	 * LowerTeeth… method one LL/RL pair; Get_Data fills them all from the JSON key with the same
	 * suffix.
	 */
	private TextView TextLUCenterIncisor,TextRUCenterIncisor,TextLULateralIncisor,TextRULateralIncisor;
	private TextView TextLUCanine,TextRUCanine,TextLUFirstPremolar,TextRUFirstPremolar;
	private TextView TextLUSecondPremolar,TextRUSecondPremolar,TextLUFirstMolar,TextRUFirstMolar,TextLUSecondMolar,TextRUSecondMolar;
	private TextView TextLUThirdMolar,TextRUThirdMolar;
	private TextView TextLLCenterIncisor,TextRLCenterIncisor,TextLLLateralIncisor,TextRLLateralIncisor;
	private TextView TextLLCanine,TextRLCanine,TextLLFirstPremolar,TextRLFirstPremolar;
	private TextView TextLLSecondPremolar,TextRLSecondPremolar,TextLLFirstMolar,TextRLFirstMolar,TextLLSecondMolar,TextRLSecondMolar;
	private TextView TextLLThirdMolar,TextRLThirdMolar,Notes;

	/**
	 * Read from TabProfile's static field when the instance is created; the token lookup, network
	 * check, alerts and logout all receive this Activity rather than this screen.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx = TabProfile.ctx;

	ScrollView ScrollView;

	/**
	 * Background colours as hex strings, parsed by Color.parseColor on every use; Empty covers
	 * both a stored 0 and text that is not an integer, and TooEarlyTooLateOrInvalid is used both
	 * below and above each tooth's window.
	 */
	String ColorWithinAcceptedRange = "#057D02";
	String Late = "#FFFD05";
	String Early = "#B0D8E0";
	String TooEarlyTooLateOrInvalid = "#F70400";
	String Empty = "#F2F2F2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature must be requested before setContentView, otherwise Android throws, so
		// this stays ahead of the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Runs before setContentView, so the theme is already set when the layout below is
		// inflated.
		Teriac.SetTheme(this);

		setContentView(R.layout.activity_data_gad_permanent_dental_eruptions);

		// The orientation is locked to portrait only when the app-wide rotation flag is off;
		// otherwise the system default applies.
		if(Teriac.screen_rotation==false){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		ScrollView = (ScrollView) findViewById(R.id.ScrollView);

		// Every view must be bound before Get_Data is started below, because onPostExecute writes
		// straight into these fields and ColorTeeth reads from them.
		TextLUCenterIncisor = (TextView) findViewById(R.id.TextView_LUCenterIncisor);
		TextRUCenterIncisor = (TextView) findViewById(R.id.TextView_RUCenterIncisor);
		TextLULateralIncisor = (TextView) findViewById(R.id.TextView_LULateralIncisor);
		TextRULateralIncisor = (TextView) findViewById(R.id.TextView_RULateralIncisor);

		TextLUCanine = (TextView) findViewById(R.id.TextView_LUCanine);
		TextRUCanine = (TextView) findViewById(R.id.TextView_RUCanine);
		TextLUFirstPremolar = (TextView) findViewById(R.id.TextView_LUFirstPremolar);
		TextRUFirstPremolar = (TextView) findViewById(R.id.TextView_RUFirstPremolar);

		TextLUSecondPremolar = (TextView) findViewById(R.id.TextView_LUSecondPremolar);
		TextRUSecondPremolar = (TextView) findViewById(R.id.TextView_RUSecondPremolar);
		TextLUFirstMolar = (TextView) findViewById(R.id.TextView_LUFirstMolar);
		TextRUFirstMolar = (TextView) findViewById(R.id.TextView_RUFirstMolar);

		TextLUSecondMolar = (TextView) findViewById(R.id.TextView_LUSecondMolar);
		TextRUSecondMolar = (TextView) findViewById(R.id.TextView_RUSecondMolar);
		TextLUThirdMolar = (TextView) findViewById(R.id.TextView_LUThirdMolar);
		TextRUThirdMolar = (TextView) findViewById(R.id.TextView_RUThirdMolar);

		TextLLCenterIncisor = (TextView) findViewById(R.id.TextView_LLCenterIncisor);
		TextRLCenterIncisor = (TextView) findViewById(R.id.TextView_RLCenterIncisor);
		TextLLLateralIncisor = (TextView) findViewById(R.id.TextView_LLLateralIncisor);
		TextRLLateralIncisor = (TextView) findViewById(R.id.TextView_RLLateralIncisor);

		TextLLCanine = (TextView) findViewById(R.id.TextView_LLCanine);
		TextRLCanine = (TextView) findViewById(R.id.TextView_RLCanine);
		TextLLFirstPremolar = (TextView) findViewById(R.id.TextView_LLFirstPremolar);
		TextRLFirstPremolar = (TextView) findViewById(R.id.TextView_RLFirstPremolar);

		TextLLSecondPremolar = (TextView) findViewById(R.id.TextView_LLSecondPremolar);
		TextRLSecondPremolar = (TextView) findViewById(R.id.TextView_RLSecondPremolar);
		TextLLFirstMolar = (TextView) findViewById(R.id.TextView_LLFirstMolar);
		TextRLFirstMolar = (TextView) findViewById(R.id.TextView_RLFirstMolar);

		TextLLSecondMolar = (TextView) findViewById(R.id.TextView_LLSecondMolar);
		TextRLSecondMolar = (TextView) findViewById(R.id.TextView_RLSecondMolar);
		TextLLThirdMolar = (TextView) findViewById(R.id.TextView_LLThirdMolar);
		TextRLThirdMolar = (TextView) findViewById(R.id.TextView_RLThirdMolar);

		Notes = (TextView) findViewById(R.id.TextView_Notes);

		Token = Teriac.Get_Token(Activity);

		// Without a connection no request is made, so the views keep their layout text, ColorTeeth
		// never runs and the progress dialog is never shown.
		if(Teriac.haveNetworkConnection(Activity)){
			// Token and id are joined with a comma in one path segment, e.g. token "abc" and id
			// "42" give IP_address + "/ViewDataGADPermanentDentalEruptions/abc,42".
			new Get_Data().execute(Teriac.IP_address+"/ViewDataGADPermanentDentalEruptions/"+Token+","+View_data.id_name);
		}
		else{
			Teriac.AlertDialog(Activity,"No Internet connection");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the key never reaches Activity's default handling
		// and this screen is not finished by it; every other key goes to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Must run after the views have been given their text, because each method below parses the
	 * view's current text rather than the JSON. The calls are independent, so their order does not
	 * change any colour.
	 */
	private void ColorTeeth(){

		UpperTeethCenterIncisor();
		UpperTeethLateralIncisor();
		UpperTeethCanine();
		UpperTeethFirstPremolar();
		UpperTeethSecondPremolar();
		UpperTeethFirstMolar();
		UpperTeethSecondMolar();
		UpperTeethThirdMolar();
		LowerTeethThirdMolar();
		LowerTeethSecondMolar();
		LowerTeethFirstMolar();
		LowerTeethSecondPremolar();
		LowerTeethFirstPremolar();
		LowerTeethCanine();
		LowerTeethLateralIncisor();
		LowerTeethCenterIncisor();
	}

	/**
	 * LU/RU scale: 0 gives Empty, 1–5 too early, 6 Early, 7–8 within range, 9 Late, and above 9
	 * too late. For example "8" gives the accepted colour and "12" the too-early/too-late colour.
	 */
	private void UpperTeethCenterIncisor(){

		int Value = 0;
		// Any parse failure, such as empty text, letters, a decimal or a number beyond int range,
		// is swallowed and leaves Value at 0, so the view shows Empty. A negative number parses,
		// matches no branch and leaves the background unchanged.
		try{Value = Integer.parseInt(TextLUCenterIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUCenterIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=5){
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==6){TextLUCenterIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=7 && Value<=8){
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==9){TextLUCenterIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>9){
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		// Resetting to 0 before the second parse matters: without it, a failed parse of the RU
		// text would reuse the LU value and colour RU as if it held that number.
		Value = 0;
		try{Value = Integer.parseInt(TextRUCenterIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUCenterIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=5){
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==6){TextRUCenterIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=7 && Value<=8){
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==9){TextRUCenterIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>9){
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale with a window one step later than the central pair: 1–6 too early, 7 Early, 8–9
	 * accepted, 10 Late, above 10 too late. For example "10" gives Late.
	 */
	private void UpperTeethLateralIncisor(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLULateralIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLULateralIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=6){
			TextLULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==7){TextLULateralIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=8 && Value<=9){
			TextLULateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==10){TextLULateralIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>10){
			TextLULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRULateralIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRULateralIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=6){
			TextRULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==7){TextRULateralIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=8 && Value<=9){
			TextRULateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==10){TextRULateralIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>10){
			TextRULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale: 1–9 too early, 10 Early, 11–12 accepted, 13 Late, above 13 too late. For
	 * example "9" is only one step below Early yet already gets the too-early/too-late colour.
	 */
	private void UpperTeethCanine(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLUCanine.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUCanine.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=9){
			TextLUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==10){TextLUCanine.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=11 && Value<=12){
			TextLUCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextLUCanine.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextLUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRUCanine.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUCanine.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=9){
			TextRUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==10){TextRUCanine.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=11 && Value<=12){
			TextRUCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextRUCanine.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextRUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale: 1–8 too early, 9 Early, 10–11 accepted, 12 Late, above 12 too late. For example
	 * "11" is accepted while "12" is Late.
	 */
	private void UpperTeethFirstPremolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLUFirstPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUFirstPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=8){
			TextLUFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==9){TextLUFirstPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=10 && Value<=11){
			TextLUFirstPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==12){TextLUFirstPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>12){
			TextLUFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRUFirstPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUFirstPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=8){
			TextRUFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==9){TextRUFirstPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=10 && Value<=11){
			TextRUFirstPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==12){TextRUFirstPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>12){
			TextRUFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale: like the first premolar but with a three-value window. 1–8 too early, 9 Early,
	 * 10–12 accepted, 13 Late, above 13 too late, so "12" is accepted here but Late in
	 * UpperTeethFirstPremolar.
	 */
	private void UpperTeethSecondPremolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLUSecondPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUSecondPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=8){
			TextLUSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==9){TextLUSecondPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=10 && Value<=12){
			TextLUSecondPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextLUSecondPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextLUSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRUSecondPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUSecondPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=8){
			TextRUSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==9){TextRUSecondPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=10 && Value<=12){
			TextRUSecondPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextRUSecondPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextRUSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale with the lowest window of the upper set: 1–4 too early, 5 Early, 6–7 accepted, 8
	 * Late, above 8 too late. For example "5" gives Early.
	 */
	private void UpperTeethFirstMolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLUFirstMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUFirstMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=4){
			TextLUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==5){TextLUFirstMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=6 && Value<=7){
			TextLUFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==8){TextLUFirstMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>8){
			TextLUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRUFirstMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUFirstMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=4){
			TextRUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==5){TextRUFirstMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=6 && Value<=7){
			TextRUFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==8){TextRUFirstMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>8){
			TextRUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale: 1–10 too early, 11 Early, 12–13 accepted, 14 Late, above 14 too late. For
	 * example "14" gives Late and "15" the too-early/too-late colour.
	 */
	private void UpperTeethSecondMolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLUSecondMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUSecondMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=10){
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==11){TextLUSecondMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=12 && Value<=13){
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==14){TextLUSecondMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>14){
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRUSecondMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUSecondMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=10){
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==11){TextRUSecondMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=12 && Value<=13){
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==14){TextRUSecondMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>14){
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LU/RU scale with the widest window: 1–15 too early, 16 Early, 17–21 accepted, 22 Late, above
	 * 22 too late. For example "20" is accepted.
	 */
	private void UpperTeethThirdMolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLUThirdMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLUThirdMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=15){
			TextLUThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==16){TextLUThirdMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=17 && Value<=21){
			TextLUThirdMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==22){TextLUThirdMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>22){
			TextLUThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRUThirdMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRUThirdMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=15){
			TextRUThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==16){TextRUThirdMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=17 && Value<=21){
			TextRUThirdMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==22){TextRUThirdMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>22){
			TextRUThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale, identical to the upper third molar: 1–15 too early, 16 Early, 17–21 accepted,
	 * 22 Late, above 22 too late. For example "23" gives the too-early/too-late colour.
	 */
	private void LowerTeethThirdMolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLThirdMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLThirdMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=15){
			TextLLThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==16){TextLLThirdMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=17 && Value<=21){
			TextLLThirdMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==22){TextLLThirdMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>22){
			TextLLThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLThirdMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLThirdMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=15){
			TextRLThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==16){TextRLThirdMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=17 && Value<=21){
			TextRLThirdMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==22){TextRLThirdMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>22){
			TextRLThirdMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale, one step earlier at the start than the upper second molar: 1–9 too early, 10
	 * Early, 11–13 accepted, 14 Late, above 14 too late. So "11" is accepted here but Early in
	 * UpperTeethSecondMolar.
	 */
	private void LowerTeethSecondMolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLSecondMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLSecondMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=9){
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==10){TextLLSecondMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=11 && Value<=13){
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==14){TextLLSecondMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>14){
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLSecondMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLSecondMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=9){
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==10){TextRLSecondMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=11 && Value<=13){
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==14){TextRLSecondMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>14){
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale, the same as the upper first molar: 1–4 too early, 5 Early, 6–7 accepted, 8
	 * Late, above 8 too late. For example "7" is accepted.
	 */
	private void LowerTeethFirstMolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLFirstMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLFirstMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=4){
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==5){TextLLFirstMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=6 && Value<=7){
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==8){TextLLFirstMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>8){
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLFirstMolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLFirstMolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=4){
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==5){TextRLFirstMolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=6 && Value<=7){
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==8){TextRLFirstMolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>8){
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale: 1–9 too early, 10 Early, 11–12 accepted, 13 Late, above 13 too late. For
	 * example "10" gives Early, where UpperTeethSecondPremolar would give accepted.
	 */
	private void LowerTeethSecondPremolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLSecondPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLSecondPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=9){
			TextLLSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==10){TextLLSecondPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=11 && Value<=12){
			TextLLSecondPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextLLSecondPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextLLSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLSecondPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLSecondPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=9){
			TextRLSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==10){TextRLSecondPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=11 && Value<=12){
			TextRLSecondPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextRLSecondPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextRLSecondPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale: 1–8 too early, 9 Early, 10–12 accepted, 13 Late, above 13 too late. So "12" is
	 * accepted here but Late in UpperTeethFirstPremolar.
	 */
	private void LowerTeethFirstPremolar(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLFirstPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLFirstPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=8){
			TextLLFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==9){TextLLFirstPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=10 && Value<=12){
			TextLLFirstPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextLLFirstPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextLLFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLFirstPremolar.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLFirstPremolar.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=8){
			TextRLFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==9){TextRLFirstPremolar.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=10 && Value<=12){
			TextRLFirstPremolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==13){TextRLFirstPremolar.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>13){
			TextRLFirstPremolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale, three steps earlier than the upper canine: 1–7 too early, 8 Early, 9–10
	 * accepted, 11 Late, above 11 too late. For example "11" gives Late here but accepted for the
	 * upper canine.
	 */
	private void LowerTeethCanine(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLCanine.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLCanine.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=7){
			TextLLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==8){TextLLCanine.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=9 && Value<=10){
			TextLLCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==11){TextLLCanine.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>11){
			TextLLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLCanine.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLCanine.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=7){
			TextRLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==8){TextRLCanine.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=9 && Value<=10){
			TextRLCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==11){TextRLCanine.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>11){
			TextRLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale, the same as the upper central pair: 1–5 too early, 6 Early, 7–8 accepted, 9
	 * Late, above 9 too late. For example "6" gives Early.
	 */
	private void LowerTeethLateralIncisor(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLLateralIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLLateralIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=5){
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==6){TextLLLateralIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=7 && Value<=8){
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==9){TextLLLateralIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>9){
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLLateralIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLLateralIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=5){
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==6){TextRLLateralIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=7 && Value<=8){
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==9){TextRLLateralIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>9){
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * LL/RL scale, the earliest in the file: 1–4 too early, 5 Early, 6–7 accepted, 8 Late, above 8
	 * too late. For example "8" gives Late and "9" the too-early/too-late colour.
	 */
	private void LowerTeethCenterIncisor(){

		int Value = 0;
		try{Value = Integer.parseInt(TextLLCenterIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextLLCenterIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=4){
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==5){TextLLCenterIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=6 && Value<=7){
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==8){TextLLCenterIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>8){
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}

		Value = 0;
		try{Value = Integer.parseInt(TextRLCenterIncisor.getText().toString().trim());}catch(Exception exception){}
		if(Value==0){TextRLCenterIncisor.setBackgroundColor(Color.parseColor(Empty));}
		else if(Value>=1 && Value<=4){
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
		else if(Value==5){TextRLCenterIncisor.setBackgroundColor(Color.parseColor(Early));}
		else if(Value>=6 && Value<=7){
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		}
		else if(Value==8){TextRLCenterIncisor.setBackgroundColor(Color.parseColor(Late));}
		else if(Value>8){
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		}
	}

	/**
	 * Fetches one record on a background thread and fills the views on the UI thread. The String
	 * result is always null and unused; only f_url[0] is read. Because it is an inner class, it
	 * writes straight into the enclosing activity's views.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		private JSONArray resultArray;
		/**
		 * Set only in doInBackground and read in onPostExecute; staying null is the signal that
		 * the request or the JSON parse failed.
		 */
		private JSONObject responseJson;

		@Override
		protected void onPreExecute() {

			// The dialog is a static shared with View_data, so it is shown only if not already
			// visible, to avoid showing it twice.
			if (!View_data.pDialog.isShowing()) {
				View_data.pDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... f_url) {

			try{
				// The HTTPS client comes from ToolsHttps; any exception from it, from execute or
				// from reading the body falls into the empty catch below.
				DefaultHttpClient httpsclient = new ToolsHttps().httpsClient();
				HttpGet httpget = new HttpGet(f_url[0]);
				HttpResponse  response = httpsclient.execute(httpget);
				HttpEntity entity =  response.getEntity();

				// HttpEntity reports -1 when the length is unknown, so only an explicitly empty
				// body skips parsing; a chunked reply with no declared length is still read.
				if(entity.getContentLength() != 0) {
					InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					StringBuilder sb = new StringBuilder();
					BufferedReader br = new BufferedReader(is);

					// Lines are concatenated with no separator; JSON does not need line breaks
					// between tokens, so the joined text parses the same.
					for(String read = br.readLine(); read != null; read = br.readLine())
					{
						sb.append(read);
					}
					responseJson = new JSONObject(sb.toString());
				}
			}catch (Exception e) {
			}
			// Any failure above leaves responseJson null, and onPostExecute uses that to tell a
			// transport or parse failure apart from a bad reply.
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {

			try{
				// Two failure routes meet in the catch below. A null responseJson throws a
				// NullPointerException here, which leads to "Unable to load data". A parsed reply
				// without this key throws a JSONException, which leads to Teriac.logout.
				resultArray = responseJson.getJSONArray("ViewDataGADPermanentDentalEruptionsResult");
				// An empty array replaces the whole layout with the no-data screen, so the bound
				// views are no longer shown; the dialog is still dismissed at the end.
				if(resultArray.length()>0){
					// Only the first element is used; any further records in the array are
					// ignored.
					JSONObject jsonData = resultArray.getJSONObject(0);

					// getString throws if a key is absent. In that case the views filled so far
					// keep their new text, the rest keep the old text, ColorTeeth is skipped and
					// the catch leads to logout.
					TextLUCenterIncisor.setText(jsonData.getString("LUCenterIncisor"));
					TextRUCenterIncisor.setText(jsonData.getString("RUCenterIncisor"));
					TextLULateralIncisor.setText(jsonData.getString("LULateralIncisor"));
					TextRULateralIncisor.setText(jsonData.getString("RULateralIncisor"));
					TextLUCanine.setText(jsonData.getString("LUCanine"));
					TextRUCanine.setText(jsonData.getString("RUCanine"));
					TextLUFirstPremolar.setText(jsonData.getString("LUFirstPremolar"));
					TextRUFirstPremolar.setText(jsonData.getString("RUFirstPremolar"));
					TextLUSecondPremolar.setText(jsonData.getString("LUSecondPremolar"));
					TextRUSecondPremolar.setText(jsonData.getString("RUSecondPremolar"));
					TextLUFirstMolar.setText(jsonData.getString("LUFirstMolar"));
					TextRUFirstMolar.setText(jsonData.getString("RUFirstMolar"));
					TextLUSecondMolar.setText(jsonData.getString("LUSecondMolar"));
					TextRUSecondMolar.setText(jsonData.getString("RUSecondMolar"));
					TextLUThirdMolar.setText(jsonData.getString("LUThirdMolar"));
					TextRUThirdMolar.setText(jsonData.getString("RUThirdMolar"));

					TextLLCenterIncisor.setText(jsonData.getString("LLCenterIncisor"));
					TextRLCenterIncisor.setText(jsonData.getString("RLCenterIncisor"));
					TextLLLateralIncisor.setText(jsonData.getString("LLLateralIncisor"));
					TextRLLateralIncisor.setText(jsonData.getString("RLLateralIncisor"));
					TextLLCanine.setText(jsonData.getString("LLCanine"));
					TextRLCanine.setText(jsonData.getString("RLCanine"));
					TextLLFirstPremolar.setText(jsonData.getString("LLFirstPremolar"));
					TextRLFirstPremolar.setText(jsonData.getString("RLFirstPremolar"));
					TextLLSecondPremolar.setText(jsonData.getString("LLSecondPremolar"));
					TextRLSecondPremolar.setText(jsonData.getString("RLSecondPremolar"));
					TextLLFirstMolar.setText(jsonData.getString("LLFirstMolar"));
					TextRLFirstMolar.setText(jsonData.getString("RLFirstMolar"));
					TextLLSecondMolar.setText(jsonData.getString("LLSecondMolar"));
					TextRLSecondMolar.setText(jsonData.getString("RLSecondMolar"));
					TextLLThirdMolar.setText(jsonData.getString("LLThirdMolar"));
					TextRLThirdMolar.setText(jsonData.getString("RLThirdMolar"));

					Notes.setText(jsonData.getString("Notes"));
					// Called only after all 32 setText calls, because the colour methods parse the
					// text just written.
					ColorTeeth();
				}
				else{setContentView(R.layout.activity_no_data);}
			}catch (Exception e) {
				// Dismissing is wrapped on its own so that a failure here cannot stop the alert or
				// logout below from running.
				try {
					View_data.pDialog.dismiss();
				} catch (Exception e2) {
				}
				if (responseJson == null)
					Teriac.AlertDialog(Activity,"Unable to load data");
				else
					Teriac.logout(Activity);
				// Returning here skips the final dismiss, which this branch has already attempted.
				return;
			}

			// Reached after a filled record or an empty array; an exception from dismiss is
			// ignored.
			try {View_data.pDialog.dismiss();} catch (Exception e) {}
		}
	}
}
