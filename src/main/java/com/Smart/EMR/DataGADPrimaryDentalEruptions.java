/*
 * Fetches one record of twenty per-tooth numbers plus a notes text from a server for the entry
 * selected in View_data, shows them in text views, and tints each tooth view by which band its
 * number falls into. onCreate binds the views, reads a token and, when a network connection is
 * reported, starts Get_Data with a URL built from Teriac.IP_address, the token and
 * View_data.id_name. Get_Data reads and parses the JSON response off the main thread, then on the
 * main thread fills the views and calls ColorTeeth. ColorTeeth reads the numbers back out of the
 * views, so it only gives meaningful colours after the text has been set. Every left/right pair of
 * teeth shares one set of bands: zero or unreadable gives Empty, a low band gives
 * TooEarlyTooLateOrInvalid, then a three-value Early band, an accepted band, a three-value Late
 * band, and anything higher gives TooEarlyTooLateOrInvalid again.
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

public class DataGADPrimaryDentalEruptions extends Activity {
    
	/**
	 * Session token from Teriac.Get_Token, placed in the request URL between the service path and
	 * the record id.
	 */
	private String Token;
	/**
	 * One view per tooth. Each view both displays the server value and is the source ColorTeeth
	 * parses, so its text must stay a plain integer for the colouring to work.
	 */
	private TextView TextLUCenterIncisor, TextRUCenterIncisor , TextLULateralIncisor;
	private TextView TextRULateralIncisor, TextLUCanine, TextRUCanine, TextLUFirstMolar, TextRUFirstMolar;
	private TextView TextLUSecondMolar, TextRUSecondMolar, TextLLCenterIncisor, TextRLCenterIncisor;
	private TextView TextLLLateralIncisor, TextRLLateralIncisor, TextLLCanine, TextRLCanine, TextLLFirstMolar;
	private TextView TextRLFirstMolar, TextLLSecondMolar, TextRLSecondMolar;
	/**
	 * Free text from the record's Notes field; it is displayed but never parsed or coloured.
	 */
	private TextView Notes;
	ScrollView ScrollView;
	
	/**
	 * Taken from TabProfile's static fields when the instance is constructed, before onCreate
	 * runs. This Activity, not this screen itself, is what the Teriac helpers and alert dialogs
	 * receive.
	 */
	final Activity Activity = TabProfile.activity;
	final Context Ctx  = TabProfile.ctx;
	
	/**
	 * Colour strings are passed to Color.parseColor on every use, so each must stay in a form that
	 * parseColor accepts, such as #RRGGBB; otherwise parseColor throws IllegalArgumentException.
	 */
	String ColorWithinAcceptedRange = "#057D02";
	String Late = "#FFFD05";
	String Early = "#B0D8E0";
	String TooEarlyTooLateOrInvalid = "#F70400";
	/**
	 * Used when a tooth's value is zero, blank or not a parseable integer, because a failed parse
	 * leaves the value at 0.
	 */
	String Empty = "#F2F2F2";
	
	/**
	 * requestWindowFeature has to come before setContentView, because Android rejects window
	 * features requested after content is set. The theme is applied before the layout is inflated.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Teriac.SetTheme(this);
		setContentView(R.layout.activity_data_gad_primary_dental_eruptions);
		// Portrait is forced only when the Teriac.screen_rotation flag is false; otherwise the
		// device orientation is followed.
		if (!Teriac.screen_rotation) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
		 
		 ScrollView = (ScrollView) findViewById(R.id.ScrollView);
		 
		 // The tooth views are looked up once here, and Get_Data later writes into these same
		 // references.
		 TextLUCenterIncisor = (TextView) findViewById(R.id.TextView_LUCenterIncisor);
		 TextRUCenterIncisor = (TextView) findViewById(R.id.TextView_RUCenterIncisor);
		 
		 TextLULateralIncisor = (TextView) findViewById(R.id.TextView_LULateralIncisor);
		 TextRULateralIncisor = (TextView) findViewById(R.id.TextView_RULateralIncisor);
		 
		 TextLUCanine = (TextView) findViewById(R.id.TextView_LUCanine);
		 TextRUCanine = (TextView) findViewById(R.id.TextView_RUCanine);
		 
		 TextLUFirstMolar = (TextView) findViewById(R.id.TextView_LUFirstMolar);
		 TextRUFirstMolar = (TextView) findViewById(R.id.TextView_RUFirstMolar);
		 
		 TextLUSecondMolar = (TextView) findViewById(R.id.TextView_LUSecondMolar);
		 TextRUSecondMolar = (TextView) findViewById(R.id.TextView_RUSecondMolar);
		 
		 TextLLCenterIncisor = (TextView) findViewById(R.id.TextView_LLCenterIncisor);
		 TextRLCenterIncisor = (TextView) findViewById(R.id.TextView_RLCenterIncisor);
		 
		 TextLLLateralIncisor = (TextView) findViewById(R.id.TextView_LLLateralIncisor);
		 TextRLLateralIncisor = (TextView) findViewById(R.id.TextView_RLLateralIncisor);
		 
		 TextLLCanine = (TextView) findViewById(R.id.TextView_LLCanine);
		 TextRLCanine = (TextView) findViewById(R.id.TextView_RLCanine);
		 
		 TextLLFirstMolar = (TextView) findViewById(R.id.TextView_LLFirstMolar);
		 TextRLFirstMolar = (TextView) findViewById(R.id.TextView_RLFirstMolar);
		 
		 TextLLSecondMolar = (TextView) findViewById(R.id.TextView_LLSecondMolar);
		 TextRLSecondMolar = (TextView) findViewById(R.id.TextView_RLSecondMolar);
		 
		 Notes = (TextView) findViewById(R.id.TextView_Notes);
		 		 
		 // The token is read before the request URL is built, so the URL always carries the
		 // current value.
		 Token = Teriac.Get_Token(Activity);
		 if (Teriac.haveNetworkConnection(Activity)) {
			// Example: a token "abc" and an id_name of 42 produce IP_address +
			// "/ViewDataGADPrimaryDentalEruptions/abc,42". Without a connection no task starts and
			// the views keep the layout's initial text.
			new Get_Data().execute(Teriac.IP_address + "/ViewDataGADPrimaryDentalEruptions/"+ Token + "," + View_data.id_name);
		 } else
			 Teriac.AlertDialog(Activity, "No Internet connection");
	}
	
	/**
	 * Returning true for the back key stops the default handling, so this screen is not closed by
	 * back. Every other key goes to the Activity's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// back key is consumed and ignored
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	
	/**
	 * Colours all twenty tooth views. Each helper touches only its own pair of views, so the call
	 * order does not change the result.
	 */
	private void ColorTeeth()
	{	
		UpperTeethCenterIncisor();
		UpperTeethLateralIncisor();
		UpperTeethCanine();
		UpperTeethFirstMolar();
		UpperTeethSecondMolar();
		LowerTeethSecondMolar();
		LowerTeethFirstMolar();
		LowerTeethCanine();
		LowerTeethLateralIncisor();
		LowerTeethCenterIncisor();
		
	}		
	/**
	 * Colours both upper centre incisors. The text is trimmed and parsed as an int; any exception
	 * leaves Value at 0. Bands: 0 Empty, 1–4 TooEarlyTooLateOrInvalid, 5–7 Early, 8–12 accepted,
	 * 13–15 Late, above 15 TooEarlyTooLateOrInvalid. Example: " 9 " trims to 9 and gets the
	 * accepted colour, "" fails to parse and gets Empty, and "16" falls through to the last
	 * branch.
	 */
	private void UpperTeethCenterIncisor()
	{
		// left upper center incisor
		int Value = 0;
		// Catching Exception also covers text too large for an int, which is then treated like
		// blank text and coloured Empty.
		try {
			Value = Integer.parseInt(TextLUCenterIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		// A negative number matches none of these branches, so the view keeps whatever background
		// it already had.
		if ( Value == 0 ) 
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 4 ) 
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 5 && Value <= 7 ) 
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 8 && Value <= 12)
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 13 && Value <= 15)
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 15)
			TextLUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		// Right upper center incisor
		Value = 0;
		// The right side reuses the left side's bands. Changing one side's thresholds without the
		// other makes the two views of the pair colour differently for the same value.
		try {
			Value = Integer.parseInt(TextRUCenterIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 4 ) 
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 5 && Value <= 7 ) 
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 8 && Value <= 12)
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 13 && Value <= 15)
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 15)
			TextRUCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
	}
	
	/**
	 * Upper lateral incisors, with bands shifted up by one from the centre incisors: 1–5 invalid,
	 * 6–8 Early, 9–13 accepted, 14–16 Late, above 16 invalid. Example: 14 gets the Late colour.
	 */
	private void UpperTeethLateralIncisor()
	{
		// left upper lateral incisor
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLULateralIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
				TextLULateralIncisor.setBackgroundColor(Color.parseColor(Empty));
			else if ( Value >= 1 && Value <= 5 ) 
				TextLULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
			else if ( Value >= 6 && Value <= 8 ) 
				TextLULateralIncisor.setBackgroundColor(Color.parseColor(Early));
			else if (Value >= 9 && Value <= 13)
				TextLULateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
			else if (Value >= 14 && Value <= 16)
				TextLULateralIncisor.setBackgroundColor(Color.parseColor(Late));
			else if (Value > 16)
				TextLULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
			
		//Right upper lateral incisor
			Value = 0;
			try {
				Value = Integer.parseInt(TextRULateralIncisor.getText().toString().trim());
			} catch (Exception e) {
			}
			
			if ( Value == 0 ) 
					TextRULateralIncisor.setBackgroundColor(Color.parseColor(Empty));
				else if ( Value >= 1 && Value <= 5 ) 
					TextRULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
				else if ( Value >= 6 && Value <= 8 ) 
					TextRULateralIncisor.setBackgroundColor(Color.parseColor(Early));
				else if (Value >= 9 && Value <= 13)
					TextRULateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
				else if (Value >= 14 && Value <= 16)
					TextRULateralIncisor.setBackgroundColor(Color.parseColor(Late));
				else if (Value > 16)
					TextRULateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
	}

	/**
	 * Upper canines: 1–12 invalid, 13–15 Early, 16–22 accepted, 23–25 Late, above 25 invalid.
	 * Example: 20 lies in 16–22 and gets the accepted colour.
	 */
	private void UpperTeethCanine()
	{
		// left upper canine
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLUCanine.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
				TextLUCanine.setBackgroundColor(Color.parseColor(Empty));
			else if ( Value >= 1 && Value <= 12 ) 
				TextLUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
			else if ( Value >= 13 && Value <= 15  ) 
				TextLUCanine.setBackgroundColor(Color.parseColor(Early));
			else if (Value >= 16 && Value <= 22)
				TextLUCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
			else if (Value >= 23 && Value <= 25 )
				TextLUCanine.setBackgroundColor(Color.parseColor(Late));
			else if (Value > 25)
				TextLUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
			
		
		
		//		Right upper canine
				Value = 0;
				try {
					Value = Integer.parseInt(TextRUCanine.getText().toString().trim());
				} catch (Exception e) {
				}
				
				if ( Value == 0 ) 
					TextRUCanine.setBackgroundColor(Color.parseColor(Empty));
				else if ( Value >= 1 && Value <= 12 ) 
					TextRUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
				else if ( Value >= 13 && Value <= 15  ) 
					TextRUCanine.setBackgroundColor(Color.parseColor(Early));
				else if (Value >= 16 && Value <= 22)
					TextRUCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
				else if (Value >= 23 && Value <= 25  )
					TextRUCanine.setBackgroundColor(Color.parseColor(Late));
				else if (Value > 25)
					TextRUCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
	
	}
	
	
	/**
	 * Upper first molars: 1–9 invalid, 10–12 Early, 13–19 accepted, 20–22 Late, above 22 invalid.
	 * Example: 21 gets the Late colour.
	 */
	private void UpperTeethFirstMolar()
	{		
		// left upper first molar
				int Value = 0;
				try {
					Value = Integer.parseInt(TextLUFirstMolar.getText().toString().trim());
				} catch (Exception e) {
				}
				
				if ( Value == 0 ) 
					TextLUFirstMolar.setBackgroundColor(Color.parseColor(Empty));
				else if ( Value >= 1 && Value <= 9 ) 
					TextLUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
				else if ( Value >= 10 && Value <= 12  ) 
					TextLUFirstMolar.setBackgroundColor(Color.parseColor(Early));
				else if (Value >= 13 && Value <= 19)
					TextLUFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
				else if (Value >= 20 && Value <= 22 )
					TextLUFirstMolar.setBackgroundColor(Color.parseColor(Late));
				else if (Value > 22)
					TextLUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
			
			
			
			//Right upper first molar
				Value = 0;
				try {
					Value = Integer.parseInt(TextRUFirstMolar.getText().toString().trim());
				} catch (Exception e) {
				}
				
				if ( Value == 0 ) 
					TextRUFirstMolar.setBackgroundColor(Color.parseColor(Empty));
				else if ( Value >= 1 && Value <= 9 ) 
					TextRUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
				else if ( Value >= 10 && Value <= 12  ) 
					TextRUFirstMolar.setBackgroundColor(Color.parseColor(Early));
				else if (Value >= 13 && Value <= 19)
					TextRUFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
				else if (Value >= 20 && Value <= 22  )
					TextRUFirstMolar.setBackgroundColor(Color.parseColor(Late));
				else if (Value > 22)
					TextRUFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
			
	}
	
	
	/**
	 * Upper second molars have the widest accepted band, 25–33; 22–24 is Early, 34–36 is Late,
	 * 1–21 and above 36 are invalid. Example: 37 gets TooEarlyTooLateOrInvalid.
	 */
	private void UpperTeethSecondMolar()
	{
		// left upper second molar
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLUSecondMolar.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 21 ) 
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 22 && Value <= 24  ) 
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 25 && Value <= 33)
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 34 && Value <= 36 )
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 36)
			TextLUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		
		//Right upper second molar
		Value = 0;
		try {
			Value = Integer.parseInt(TextRUSecondMolar.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 21 ) 
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 22 && Value <= 24  ) 
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 25 && Value <= 33)
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 34 && Value <= 36 )
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 36)
			TextRUSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
	}
	
	/**
	 * Lower second molars sit two values below the upper ones: 1–19 invalid, 20–22 Early, 23–31
	 * accepted, 32–34 Late, above 34 invalid. Example: 33 gets the Late colour here, but 33 on an
	 * upper second molar would be accepted.
	 */
	private void LowerTeethSecondMolar()
	{
		// left lower second molar
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLLSecondMolar.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 19 ) 
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 20 && Value <= 22  ) 
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 23 && Value <= 31)
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 32 && Value <= 34 )
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 34)
			TextLLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		
		//Right lower second molar
		Value = 0;
		try {
			Value = Integer.parseInt(TextRLSecondMolar.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 19 ) 
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 20 && Value <= 22  ) 
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 23 && Value <= 31)
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 32 && Value <= 34 )
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 34)
			TextRLSecondMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
	}
	
	/**
	 * Lower first molars: 1–10 invalid, 11–13 Early, 14–18 accepted, 19–21 Late, above 21 invalid.
	 * Example: 11 gets the Early colour.
	 */
	private void LowerTeethFirstMolar()
	{
		// left lower first molar
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLLFirstMolar.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 10 ) 
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 11 && Value <= 13  ) 
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 14 && Value <= 18)
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 19 && Value <= 21 )
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 21)
			TextLLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		
		//Right lower  first molar
		Value = 0;
		try {
			Value = Integer.parseInt(TextRLFirstMolar.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 10 ) 
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 11 && Value <= 13  ) 
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 14 && Value <= 18)
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 19 && Value <= 21 )
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 21)
			TextRLFirstMolar.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
	}
	
	/**
	 * Lower canines: 1–13 invalid, 14–16 Early, 17–23 accepted, 24–26 Late, above 26 invalid.
	 * Example: 13 is still in the first band and gets TooEarlyTooLateOrInvalid.
	 */
	private void LowerTeethCanine()
	{
		// left lower canine
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLLCanine.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextLLCanine.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 13 ) 
			TextLLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 14 && Value <= 16  ) 
			TextLLCanine.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 17 && Value <= 23)
			TextLLCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 24 && Value <= 26 )
			TextLLCanine.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 26)
			TextLLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		
		//Right lower canine
		Value = 0;
		try {
			Value = Integer.parseInt(TextRLCanine.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRLCanine.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 13 ) 
			TextRLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 14 && Value <= 16  ) 
			TextRLCanine.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 17 && Value <= 23)
			TextRLCanine.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 24 && Value <= 26  )
			TextRLCanine.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 26)
			TextRLCanine.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
	}
	
	/**
	 * Lower lateral incisors: 1–6 invalid, 7–9 Early, 10–16 accepted, 17–19 Late, above 19
	 * invalid. Example: 10 is the lowest accepted value.
	 */
	private void LowerTeethLateralIncisor()
	{
		// left lower lateral incisor
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLLLateralIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 6 ) 
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 7 && Value <= 9  ) 
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 10 && Value <= 16)
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 17 && Value <= 19 )
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 19)
			TextLLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		
		//Right lower lateral incisor
		Value = 0;
		try {
			Value = Integer.parseInt(TextRLLateralIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 6 ) 
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 7 && Value <= 9  ) 
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 10 && Value <= 16)
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 17 && Value <= 19  )
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 19)
			TextRLLateralIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
	
	}
	
	/**
	 * Lower centre incisors have the lowest bands of any tooth: 1–2 invalid, 3–5 Early, 6–10
	 * accepted, 11–13 Late, above 13 invalid. Example: 2 gets TooEarlyTooLateOrInvalid, while 6
	 * gets the accepted colour.
	 */
	private void LowerTeethCenterIncisor()
	{
		// left lower center incisor
		int Value = 0;
		try {
			Value = Integer.parseInt(TextLLCenterIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 2 ) 
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 3 && Value <= 5  ) 
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 6 && Value <= 10)
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 11 && Value <= 13  )
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 13)
			TextLLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
		
		
		//Right lower center incisor
		Value = 0;
		try {
			Value = Integer.parseInt(TextRLCenterIncisor.getText().toString().trim());
		} catch (Exception e) {
		}
		
		if ( Value == 0 ) 
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(Empty));
		else if ( Value >= 1 && Value <= 2 ) 
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		else if ( Value >= 3 && Value <= 5  ) 
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(Early));
		else if (Value >= 6 && Value <= 10)
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(ColorWithinAcceptedRange));
		else if (Value >= 11 && Value <= 13)
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(Late));
		else if (Value > 13)
			TextRLCenterIncisor.setBackgroundColor(Color.parseColor(TooEarlyTooLateOrInvalid));
		
	}
	
	
	/**
	 * Inner task, so it can write this Activity's views from onPostExecute. The String result of
	 * doInBackground is always null; the parsed response reaches onPostExecute through the emp
	 * field instead.
	 */
	class Get_Data extends AsyncTask<String, String, String> {
		/**
		 * emp stays null when the request fails, when parsing fails, or when the entity declares a
		 * length of zero; onPostExecute uses that null to choose its error message.
		 */
		private JSONArray ee;
		private JSONObject emp;
		
		 @Override
		 protected void onPreExecute() {

			   // The progress dialog is shared through View_data. It is shown only if it is not
			   // already showing, so a dialog already open from elsewhere is reused rather than
			   // shown twice.
			   if (!View_data.pDialog.isShowing())
		       View_data.pDialog.show();
		 }		
		 
	      /**
	       * Runs on a worker thread, so it must not touch views. It uses the client built by
	       * ToolsHttps and requests only f_url[0].
	       */
	      @Override
		protected String doInBackground(String... f_url) {
			
			try {
					ToolsHttps httpclient = new  ToolsHttps();   
					DefaultHttpClient httpsclient = null;
					httpsclient = httpclient.httpsClient();
					HttpGet httpget = new HttpGet(f_url[0]);
				
					HttpResponse response = httpsclient.execute(httpget);
					HttpEntity entity = response.getEntity();
					// HttpEntity.getContentLength returns -1 when the length is unknown, so only a
					// declared empty body skips reading; a chunked or unsized body is still read.
					if (entity.getContentLength() != 0) {
					 InputStreamReader is = new InputStreamReader(response.getEntity().getContent());
					 
					 StringBuilder sb = new StringBuilder();
					 String line;
					 BufferedReader br = new BufferedReader(is);
					 // readLine strips line endings, so the body is joined into one string without
					 // line breaks before it is parsed.
					 while ((line = br.readLine()) != null) {
					 sb.append(line);
					 }
					 emp = new JSONObject(sb.toString());
					}
			} catch (Exception e) {}
			return null;
		}

		/**
		 * Runs on the main thread. It takes the ViewDataGADPrimaryDentalEruptionsResult array and
		 * uses only its first object. A non-empty array fills the views and colours them; an empty
		 * array swaps in the no-data layout.
		 */
		@Override
		protected void onPostExecute(String file_url) {
			try {
				// If emp is null this call throws, which sends control to the catch branch where
				// the null check picks the load-failure message.
				ee = emp.getJSONArray("ViewDataGADPrimaryDentalEruptionsResult");
				if (ee.length() > 0) {	
					JSONObject e = ee.getJSONObject(0);
					// getString throws JSONException for a missing key, so one absent field stops
					// the fill at that point, leaves later views unset and skips ColorTeeth.
					TextLUCenterIncisor.setText(e.getString("LUCenterIncisor"));
					TextRUCenterIncisor.setText(e.getString("RUCenterIncisor"));
					TextLULateralIncisor.setText(e.getString("LULateralIncisor"));
					TextRULateralIncisor.setText(e.getString("RULateralIncisor"));
					TextLUCanine.setText(e.getString("LUCanine"));
					TextRUCanine.setText(e.getString("RUCanine"));
					TextLUFirstMolar.setText(e.getString("LUFirstMolar"));
					TextRUFirstMolar.setText(e.getString("RUFirstMolar"));
					TextLUSecondMolar.setText(e.getString("LUSecondMolar"));
					TextRUSecondMolar.setText(e.getString("RUSecondMolar"));
					TextLLCenterIncisor.setText(e.getString("LLCenterIncisor"));
					TextRLCenterIncisor.setText(e.getString("RLCenterIncisor"));
					TextLLLateralIncisor.setText(e.getString("LLLateralIncisor"));
					TextRLLateralIncisor.setText(e.getString("RLLateralIncisor"));
					TextLLCanine.setText(e.getString("LLCanine"));
					TextRLCanine.setText(e.getString("RLCanine"));
					TextLLFirstMolar.setText(e.getString("LLFirstMolar"));
					TextRLFirstMolar.setText(e.getString("RLFirstMolar"));
					TextLLSecondMolar.setText(e.getString("LLSecondMolar"));
					TextRLSecondMolar.setText(e.getString("RLSecondMolar"));
					Notes.setText(e.getString("Notes"));
					
					// Called only after every tooth view has its server text, because the
					// colouring parses the text currently in the views.
					ColorTeeth();
			     } else
				      setContentView(R.layout.activity_no_data);
				} catch (Exception e) {
					// dismiss is guarded so that a dialog already closed or detached does not
					// throw and stop the error handling.
					try {
						View_data.pDialog.dismiss();
				    } catch (Exception e2) {}
					// A null emp means nothing was parsed and gets a load-failure alert. A parsed
					// response that lacks the expected array or fields instead leads to
					// Teriac.logout.
					if (emp == null)
						Teriac.AlertDialog(Activity, "Unable to load data");
					else
						Teriac.logout(Activity);
				    // Returning here keeps the error path from reaching the second dismiss below.
				    return;
				}
	            // Both the filled path and the no-data path close the shared progress dialog here.
	            try {
					View_data.pDialog.dismiss();
		        } catch (Exception e2) {}
				return;
	      }
	}
	
}
