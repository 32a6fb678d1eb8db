/*
 * Tests the patients list against a larger data set: paging, search modes, opening a record,
 * dialing, a refused token, and quick add. Helpers log in, open the list and wait for its count
 * label; search clears that label first, so each wait sees the new result. open taps a row by name
 * and builds the View_data activity it starts. The quick add tests fill the form, stand in for the
 * camera by writing a JPEG to the path its intent names, and check the service's Patients,
 * PatientAttachments and Files tables.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browse, search, quick add and open patients, call a patient. */
public class PatientsTest extends AppTest {

	@Override
	protected String[] data() {
		// Loaded after stubs/data, so the list holds more patients than one page shows.
		return new String[] { "src/test/resources/patients-many.json" };
	}

	/** Home's Patients button opens the list, once its first page shows. */
	Patients patients(String user, String password) {
		Home home = login(user, password);
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		// The count label starts with that text only once a page has loaded.
		waitFor(() -> shown(patients).startsWith("Displayed Patients"));
		return patients;
	}

	static String shown(Patients patients) {
		return ((TextView) patients.findViewById(R.id.textView_Displayed_patients)).getText().toString();
	}

	static ListView list(Patients patients) {
		return patients.findViewById(R.id.list_view_patient);
	}

	/** Types the text in the search box and taps search; returns the listed names once they show. */
	static String search(Patients patients, String text) {
		((TextView) patients.findViewById(R.id.textView_Displayed_patients)).setText("");
		((EditText) patients.findViewById(R.id.edit_text_search)).setText(text);
		// The label was cleared above, so the wait cannot pass on the previous search's count.
		patients.findViewById(R.id.btnsearchtext).performClick();
		waitFor(() -> shown(patients).startsWith("Displayed Patients") && list(patients).getVisibility() == android.view.View.VISIBLE);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list(patients).getCount(); i++) {
			// Items are joined with | in list order; when nothing matches, the list holds the
			// single None found! item.
			names.append(names.length() > 0 ? "|" : "").append(list(patients).getItemAtPosition(i));
		}
		return names.toString();
	}

	/** Taps the list's row of the given name and opens the record it starts. */
	static View_data open(Patients patients, String name) {
		ListView list = list(patients);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return record(nextStarted(patients));
			}
		}
		// Thrown when no row's item equals the name exactly.
		throw new AssertionError(name + " not listed");
	}

	static View_data record(Intent intent) {
		View_data record = Robolectric.buildActivity(View_data.class, intent).setup().get();
		// The record is ready once its tab host shows the current tab's view.
		waitFor(() -> record.getTabHost().getCurrentView() != null);
		return record;
	}

	@Test
	public void browsingPagesReachesAllPatients() {
		Patients patients = patients("doctor", "doc123");
		assertEquals("Displayed Patients: 50", shown(patients));
		// Selecting index 49, the last row of the first page, makes the list fetch the next page:
		// 50 plus 16 more gives 66 rows.
		list(patients).setSelection(49);
		waitFor(() -> shown(patients).equals("Displayed Patients: 66"));
		assertEquals(66, list(patients).getCount());
		assertEquals("Ziad Paging 57", list(patients).getItemAtPosition(65));
	}

	@Test
	public void searchContainsStartsWithAndNoneFound() {
		Patients patients = patients("doctor", "doc123");
		assertEquals("Amal Yousef Haddad|Lina Samir Haddad|Rami Nabil Haddad", search(patients, "haddad"));
		assertEquals("Amal Yousef Haddad|Sara Amal Qasem", search(patients, "Amal"));
		// the sliding menu's "starts with" option
		patients.findViewById(R.id.btn_showslide).performClick();
		// The sliding menu is open only while its Apply button is shown.
		assertTrue(patients.findViewById(R.id.btn_apply).isShown());
		((CheckBox) patients.findViewById(R.id.checkBox_settings_search)).setChecked(true);
		patients.findViewById(R.id.btn_apply).performClick();
		// Applying the setting also closes the sliding menu.
		assertFalse(patients.findViewById(R.id.btn_apply).isShown());
		// With starts-with on, only a name that begins with the word matches, so the name that
		// merely contains it drops out.
		assertEquals("Amal Yousef Haddad", search(patients, "Amal"));
		assertEquals("None found!", search(patients, "zzz"));
		// A search with no match sets the count to 0.
		assertEquals("Displayed Patients: 0", shown(patients));
	}

	@Test
	public void searchAllWordsKeepsNamesWithEveryWord() {
		Patients patients = patients("doctor", "doc123");
		patients.findViewById(R.id.btn_showslide).performClick();
		((Spinner) patients.findViewById(R.id.drop_down_list_mode)).setSelection(1);
		// Idles the looper so the mode spinner's selection listener runs before Apply reads the
		// mode.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		patients.findViewById(R.id.btn_apply).performClick();
		assertEquals("Amal Yousef Haddad", search(patients, "Haddad Amal"));
		// the first word matches 60 patients over two pages, all fetched before filtering
		assertEquals("Ziad Paging 07", search(patients, "paging 07"));
	}

	@Test
	public void openPatientRecordShowsHeaderAndProfileSections() {
		View_data record = open(patients("doctor", "doc123"), "Amal Yousef Haddad");
		String header = screen(record.getWindow().getDecorView());
		assertTrue(header, header.contains("Amal Yousef Haddad"));
		assertTrue(header, header.contains("Female"));
		assertTrue(header, header.contains("9922003344"));
		TabHost tabs = record.getTabHost();
		// A doctor gets two tabs; the officer test below gets one.
		assertEquals(2, tabs.getTabWidget().getTabCount());
		ListView sections = tabs.getCurrentView().findViewById(R.id.list_Menu);
		// an adult's general-practice sections: no pediatric ones
		assertEquals(17, sections.getCount());
		assertEquals("Notes", sections.getItemAtPosition(0));
		// The 16th section, at index 15, marks how far the adult list runs before its 17th and
		// last entry.
		assertEquals("Echocardiogram Reports", sections.getItemAtPosition(15));
	}

	@Test
	public void officerSeesNoVisitsTab() {
		View_data record = open(patients("officer", "off123"), "Rami Nabil Haddad");
		TabHost tabs = record.getTabHost();
		assertEquals(1, tabs.getTabWidget().getTabCount());
	}

	@Test
	public void tappingMobileNumberDialsIt() {
		View_data record = open(patients("doctor", "doc123"), "Omar Faris Nasser");
		record.findViewById(R.id.MobileNumber).performClick();
		Intent dial = nextStarted(record);
		// The tap starts a dial intent, not a call, carrying the number as a tel: URI.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:0795678901"), dial.getData());
	}

	@Test
	public void badTokenLogsOut() {
		Home home = login("doctor", "doc123");
		// Overwrites the token saved in default shared preferences, so the list's request is
		// refused.
		PreferenceManager.getDefaultSharedPreferences(home).edit().putString("token", "expired").commit();
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		// The list answers the refused token by starting the launcher activity, Teriac.
		assertEquals(Teriac.class.getName(), nextStarted(patients).getComponent().getClassName());
	}

	/** Patients' quick add button opens the form once its nationalities are listed. */
	static QuickAddPatient quickAdd(Patients patients) {
		patients.findViewById(R.id.btn_Quick_Add_Patient).performClick();
		QuickAddPatient form = Robolectric.buildActivity(QuickAddPatient.class, nextStarted(patients)).setup().get();
		// The form is ready once the nationality spinner holds its 4 entries loaded from the
		// service.
		waitFor(() -> ((Spinner) form.findViewById(R.id.drop_down_Nationality)).getCount() == 4);
		return form;
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void quickAddStoresPatientWithIdPhotoAndOpensIt() throws Exception {
		QuickAddPatient form = quickAdd(patients("doctor", "doc123"));
		assertEquals("Jordanian", ((Spinner) form.findViewById(R.id.drop_down_Nationality)).getSelectedItem());
		// Saving an empty form is refused with an alert before any request is made.
		form.findViewById(R.id.btn_Save).performClick();
		assertEquals("First name is required.", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		type(form, R.id.editText_FirstName, "Hana");
		type(form, R.id.editText_LastName, "Khoury");
		type(form, R.id.editText_NationalID, "9955001122");
		type(form, R.id.editText_MobileNumber, "0791112233");
		type(form, R.id.editText_Email, "ali@gmail.com");
		// the camera's picture of the national ID card (a noisy JPEG: two upload chunks)
		form.findViewById(R.id.btn_AddImageNationalID).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		// The photo goes to the path the camera intent asked for. Its folder is created first so
		// that ImageIO can write the file.
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		// A fixed seed gives the same random pixels on every run, and so the same JPEG bytes and
		// size.
		Random random = new Random(7);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				picture.setRGB(x, y, random.nextInt());
			}
		}
		ImageIO.write(picture, "jpg", photo);
		// RESULT_OK with no data tells the form that the picture is at the path it gave.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// the passport's picture is taken, then cancelled
		form.findViewById(R.id.btn_AddImagePassportNumber).performClick();
		// A cancelled passport picture adds no attachment, which the count of 1 below checks.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		form.findViewById(R.id.btn_Save).performClick();
		Intent opened = nextStarted(form);
		// The record started after the save carries the new patient's id as the id extra.
		JSONObject patient = service.find("Patients", "PatientID", opened.getStringExtra("id"));
		assertEquals("Hana Khoury", patient.getString("FullName"));
		assertEquals("Jordanian", patient.getString("Nationality"));
		assertEquals("ali@gmail.com", patient.getString("Email"));
		assertEquals(1, service.where("PatientAttachments", "PatientID", patient.getString("PatientID")).size());
		JSONObject attachment = service.find("PatientAttachments", "PatientID", patient.getString("PatientID"));
		assertEquals("Patient ID card", attachment.getString("AttachmentTitle"));
		JSONObject file = service.find("Files", "FileName", attachment.getString("Filename"));
		File uploaded = new File(QuickAddPatient.Path_NationalID, attachment.getString("Filename"));
		// The upload's FileData, once Base64-decoded, must equal the bytes of the file saved under
		// Path_NationalID, so every chunk arrived in order and none was lost.
		assertArrayEquals(Files.readAllBytes(uploaded.toPath()), Base64.getDecoder().decode(file.getString("FileData")));
		assertEquals(uploaded.length(), attachment.getLong("SizeFile"));
		// Makes sure the picture is large enough to need the split upload, so the byte comparison
		// above tests the chunking and not just a single upload.
		assertTrue(uploaded.length() > 40000);

		String header = screen(record(opened).getWindow().getDecorView());
		// The opened record's header shows the new name and mobile number.
		assertTrue(header, header.contains("Hana Khoury") && header.contains("0791112233"));
	}

	@Test
	public void quickAddAsksAboutDuplicateThenAddsAnyway() {
		Patients patients = patients("doctor", "doc123");
		QuickAddPatient form = quickAdd(patients);
		type(form, R.id.editText_FirstName, "Amal");
		type(form, R.id.editText_LastName, "Haddad");
		type(form, R.id.editText_NationalID, "9922003344");
		form.findViewById(R.id.btn_Save).performClick();
		// A national id that is already stored brings up an alert listing each match as a numbered
		// line of id and name.
		assertTrue(alertMessage().contains("1- 9922003344 ,Amal Yousef Haddad"));
		// Here the negative button means add anyway, so a second patient is stored with the same
		// national id.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent opened = nextStarted(form);
		assertNotNull(service.find("Patients", "PatientID", opened.getStringExtra("id")));
		assertEquals(2, service.where("Patients", "NationalID", "9922003344").size());

		QuickAddPatient next = quickAdd(patients);
		type(next, R.id.editText_FirstName, "Rima");
		type(next, R.id.editText_LastName, "Nasser");
		type(next, R.id.editText_NationalID, "9977004455");
		// With the service stopped the add fails, and the form keeps what was typed.
		service.stop();
		next.findViewById(R.id.btn_Save).performClick();
		assertEquals("An error occured during the Add Patient process, please contact support.", alertMessage());
		assertEquals("Rima", ((EditText) next.findViewById(R.id.editText_FirstName)).getText().toString());
		patients.findViewById(R.id.btn_Quick_Add_Patient).performClick();
		Robolectric.buildActivity(QuickAddPatient.class, nextStarted(patients)).setup();
		// A new form's nationality load fails too, with the load error.
		assertEquals("Unable to load data, please try again", alertMessage());
		// Neither failure logged the user out: a token is still stored.
		assertTrue(Teriac.Get_Token(patients) != null);
	}
}
