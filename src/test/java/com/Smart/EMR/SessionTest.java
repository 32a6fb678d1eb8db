/*
 * Checks session behaviour by driving the launcher Teriac and the Home screen through Robolectric:
 * good and bad logins, reopening with a stored token, logging out, help, font size, settings and
 * the new-version notice. Each test builds an activity and captures the intent it starts. It then
 * builds the next activity from that intent, so the chain of screens runs as it would on a device.
 * Login state carries between steps through the default shared preferences and Teriac's static
 * getters. A launcher built after login therefore finds the stored token.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Log in, resume, log out, help, font size, settings, new version. */
public class SessionTest extends AppTest {

	/**
	 * Fills both fields on a newly built launcher and taps Log in, then returns the text of the
	 * alert the tap raised; only refused logins use it, since a good login opens Home instead of
	 * an alert.
	 */
	private String loginMessage(String user, String password) {
		Teriac teriac = Robolectric.buildActivity(Teriac.class).setup().get();
		((EditText) teriac.findViewById(R.id.EditText_user)).setText(user);
		((EditText) teriac.findViewById(R.id.EditText_password)).setText(password);
		teriac.findViewById(R.id.btn_login).performClick();
		return alertMessage();
	}

	@Test
	public void logInOpensHomeWithTheUsersRights() {
		// login hands back the Home activity already open for the account; the checks read its
		// screen text and the admin flag and user id that Teriac reports for the logged-in user.
		Home home = login("doctor", "doc123");
		assertTrue(screen(home.getWindow().getDecorView()).contains("Patients"));
		assertTrue(Teriac.Get_IsAdmin(home));
		assertEquals("user-doctor", Teriac.Get_UserId(home));
	}

	@Test
	public void logInRefusesWrongPasswordEmptyFieldAndUserType3() {
		// The three refusals are told apart only by their alert text: a wrong password, an empty
		// password field, and an account the app refuses to admit.
		assertEquals("Wrong username or password", loginMessage("doctor", "wrong"));
		assertEquals("Enter User or Password.", loginMessage("doctor", ""));
		assertEquals("We are sorry, You are not authorized to access this application.", loginMessage("accountant", "acc123"));
	}

	@Test
	public void storedTokenOpensHomeDirectly() {
		// This login leaves a token behind, so the second launcher must skip the form and start
		// Home by itself.
		login("doctor", "doc123");
		Teriac teriac = Robolectric.buildActivity(Teriac.class).setup().get();
		assertEquals(Home.class.getName(), nextStarted(teriac).getComponent().getClassName());
	}

	@Test
	public void logOutFromHomeClearsTheSession() {
		Home home = login("doctor", "doc123");
		home.findViewById(R.id.btn_logout).performClick();
		// Log out asks for confirmation, and here the negative button is the confirming one: after
		// it the launcher starts again, the token is gone and Home is finishing.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(Teriac.class.getName(), nextStarted(home).getComponent().getClassName());
		assertNull(PreferenceManager.getDefaultSharedPreferences(home).getString("token", null));
		assertTrue(home.isFinishing());
	}

	@Test
	public void helpOpensFromTheLauncherAndHomeAndLinksToTheProductSite() {
		Teriac teriac = Robolectric.buildActivity(Teriac.class).setup().get();
		teriac.findViewById(R.id.btn_help).performClick();
		assertEquals(Help.class.getName(), nextStarted(teriac).getComponent().getClassName());
		Home home = login("doctor", "doc123");
		home.findViewById(R.id.btn_help).performClick();
		// Home's help intent is built into a real Help activity so its link text can be tapped;
		// the tap must start an intent whose data is the product site address.
		Help help = Robolectric.buildActivity(Help.class, nextStarted(home)).setup().get();
		help.findViewById(R.id.TextViewTeriacEMP).performClick();
		assertEquals("http://www.product-home.example/", nextStarted(help).getDataString());
	}

	@Test
	public void fontSizeChangesAndHomeRestartsWithIt() {
		Home home = login("doctor", "doc123");
		// The size before the change is kept so the later check only needs the text to grow, not
		// match an exact pixel value.
		float small = ((TextView) home.findViewById(R.id.TextView_Settings)).getTextSize();
		home.findViewById(R.id.btn_fontsize).performClick();
		Intent request = nextStarted(home);
		Popup_Menu_Select_Font_Size popup = Robolectric.buildActivity(Popup_Menu_Select_Font_Size.class, request).setup().get();
		// On the default qualifiers the Large option is hidden, and picking Medium stores font
		// size 2 and sets RESULT_OK.
		assertEquals(View.GONE, popup.findViewById(R.id.RelativeLayout_Large).getVisibility());
		popup.findViewById(R.id.RelativeLayout_Medium).performClick();
		assertEquals(2, Teriac.Get_FontSize(home));
		assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
		// Robolectric does not route activity results by itself, so the popup's result is handed
		// to Home by hand; Home then shows the larger text.
		shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent());
		assertTrue(((TextView) home.findViewById(R.id.TextView_Settings)).getTextSize() > small);

		// On a 720dp-wide screen the Large option appears, and picking it stores 3; the same
		// request intent builds the second popup.
		RuntimeEnvironment.setQualifiers("sw720dp");
		popup = Robolectric.buildActivity(Popup_Menu_Select_Font_Size.class, request).setup().get();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.RelativeLayout_Large).getVisibility());
		popup.findViewById(R.id.RelativeLayout_Large).performClick();
		assertEquals(3, Teriac.Get_FontSize(home));
	}

	@Test
	public void settingsTurnNotificationsOnAndOffAndChooseTheNameLanguage() {
		Home home = login("doctor", "doc123");
		home.findViewById(R.id.TextView_Settings).performClick();
		Intent request = nextStarted(home);
		Popup_Menu_Settings settings = Robolectric.buildActivity(Popup_Menu_Settings.class, request).setup().get();
		((CheckBox) settings.findViewById(R.id.checkBox_ViewNotificationsOnAppointment)).setChecked(true);
		((RadioButton) settings.findViewById(R.id.radioButton_Arabic)).setChecked(true);
		settings.findViewById(R.id.btn_save).performClick();
		// Ticking appointment notifications and saving starts the notification service from the
		// settings activity, while choosing Arabic clears the English name-language flag.
		assertEquals(MyService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());
		assertFalse(Teriac.Get_DefaultPatientNameLanguageIsEnglish(home));

		settings = Robolectric.buildActivity(Popup_Menu_Settings.class, request).setup().get();
		((CheckBox) settings.findViewById(R.id.checkBox_ViewNotificationsOnAppointment)).setChecked(false);
		settings.findViewById(R.id.btn_save).performClick();
		// The stop is read from the application's shadow, and after it the notifications flag is
		// off.
		assertEquals(MyService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertFalse(Teriac.Get_ViewNotificationsOnAppointment(home));
	}

	@Test
	public void homeShowsNewVersionOnlyWhenTheServiceHasAHigherOneThenLoadsTheUsers() throws Exception {
		// ListAllUsers_Name is static, so it is reset first; waiting until it is filled again
		// shows that Home's background work has reached the user list.
		Home.ListAllUsers_Name = null;
		Home home = login("doctor", "doc123");
		waitFor(() -> Home.ListAllUsers_Name != null);
		assertEquals(View.GONE, home.findViewById(R.id.TextViewNewVersion).getVisibility());
		// With the stored version data as loaded, the notice stays hidden and three users arrive.
		assertEquals(3, Home.ListAllUsers_Name.size());

		// Raising the service's VersionCode to 2 and building a fresh Home must make the
		// new-version notice visible.
		service.table("AppVersion").getJSONObject(0).put("VersionCode", "2");
		Home.ListAllUsers_Name = null;
		home = Robolectric.buildActivity(Home.class).setup().get();
		waitFor(() -> Home.ListAllUsers_Name != null);
		assertEquals(View.VISIBLE, home.findViewById(R.id.TextViewNewVersion).getVisibility());
	}
}
