/*
 * Drives the sections of a patient's profile under Robolectric against a local service filled from
 * the profile-records fixture. The tests check what each section draws, what its detail popups
 * show, and what note, insurance and attachment changes leave in the service. section logs in,
 * opens the patient, clicks the menu entry and keeps the profile tab in the profile field. The
 * started and answer helpers then build the dialog activities the profile launched and hand their
 * results back, because Robolectric does not run started activities itself. Downloaded and picked
 * files live under the emulated external storage, and the tests that stop the service do so near
 * their end.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The sections of a patient's profile. */
public class ProfileTest extends AppTest {

	/**
	 * The fixture patient used unless a test names another; the stored helper filters on that
	 * patient's id, p-3001.
	 */
	static final String SARA = "Sara Nabil Odeh";

	/**
	 * Supplies the fixture file path; the rows, ids and texts asserted below must match its
	 * contents.
	 */
	@Override
	protected String[] data() {
		return new String[] { "src/test/resources/profile-records.json" };
	}

	/**
	 * Set by section; started, answer, insuranceForm, attach and download read it, so they work
	 * only after section.
	 */
	TabProfile profile;

	/** Opens the patient's record from the patient list, then the Profile section of that label; returns the data pane. */
	View section(String patient, String label) {
		Home home = login("doctor", "doc123");
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		waitFor(() -> PatientsTest.shown(patients).startsWith("Displayed Patients"));
		View_data record = PatientsTest.open(patients, patient);
		// The record opens on its profile tab, taken here as the local activity manager's current
		// activity.
		profile = (TabProfile) record.getLocalActivityManager().getCurrentActivity();
		ListView menu = profile.findViewById(R.id.list_Menu);
		int item = position(menu, label);
		// The entry is scrolled into view first because the click below is given its laid-out
		// child; the child index is the position minus the first visible position, e.g. item 9
		// with first visible 4 is child 5.
		menu.setSelection(item);
		waitFor(() -> menu.getChildAt(item - menu.getFirstVisiblePosition()) != null);
		menu.performItemClick(menu.getChildAt(item - menu.getFirstVisiblePosition()), item, item);
		// The section's content is shown in fragment_ScreenDataProfile, which is returned as the
		// pane.
		return profile.findViewById(R.id.fragment_ScreenDataProfile);
	}

	/** The section's list once it holds that many rows. */
	static ListView list(View pane, int id, int count) {
		// Polls until the list exists and holds exactly count rows; with any other count it keeps
		// waiting.
		waitFor(() -> pane.findViewById(id) != null && ((ListView) pane.findViewById(id)).getCount() == count);
		return pane.findViewById(id);
	}

	/** The texts of all the list's rows as its adapter draws them, one row a line (the list shows only what fits). */
	static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		// The null-adapter check lets this be polled before a list is filled, giving an empty
		// string; each row's line breaks become spaces, so a name line and a date line read as one
		// line.
		for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) {
			text.append(screen(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('\n');
		}
		return text.toString();
	}

	/**
	 * Returns the first row whose item text contains the fragment, not equals it, so latex finds a
	 * longer note; if no row matches, the AssertionError fails the test.
	 */
	static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError(text + " not listed");
	}

	/** Taps the row and returns the texts of the popup it opens. */
	static String tapForPopup(ListView list, int row) {
		// The tap opens a detail PopupWindow, read back as the application's latest popup window.
		list.performItemClick(null, row, row);
		return screen(popup().getContentView());
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The dialog activity that the profile started for a result. */
	<T extends Activity> T started(Class<T> type, Intent[] request) {
		request[0] = nextStarted(profile);
		assertEquals(type.getName(), request[0].getComponent().getClassName());
		return Robolectric.buildActivity(type, request[0]).setup().get();
	}

	/** Hands the finished dialog activity's result back to the profile. */
	void answer(Intent request, Activity dialog) {
		// The dialog must have finished first; its result code and intent are then delivered to
		// the profile as for a real result.
		assertTrue(dialog.isFinishing());
		shadowOf(profile).receiveResult(request, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** Writes the text into Popup_EditText and saves it. */
	void write(String text, String expectedBefore) {
		Intent[] request = new Intent[1];
		Popup_EditText editor = started(Popup_EditText.class, request);
		EditText field = editor.findViewById(R.id.editText);
		assertEquals(expectedBefore, field.getText().toString());
		field.setText(text);
		editor.findViewById(R.id.btn_Save).performClick();
		answer(request[0], editor);
	}

	/** Chooses the entry of the note's tap menu (0 edit, 1 delete). */
	void noteMenu(ListView notes, String note, int entry) {
		// The note is found by text, so the tests do not depend on row order.
		int row = position(notes, note);
		notes.performItemClick(null, row, row);
		Intent[] request = new Intent[1];
		Popup_Menu_Item_Notes menu = started(Popup_Menu_Item_Notes.class, request);
		ListView entries = menu.findViewById(R.id.listViewMenu);
		// Checking entry 0 first makes a reordered menu fail here instead of deleting the wrong
		// way.
		assertEquals("Edit note", entries.getItemAtPosition(0));
		entries.performItemClick(null, entry, entry);
		answer(request[0], menu);
	}

	List<JSONObject> stored(String table) {
		// Every row of the table for the fixture patient; used to show that a refused save added
		// nothing.
		return service.where(table, "PatientID", "p-3001");
	}

	static void yes() {
		// Unlike PlanTest, presses the negative button of the latest alert dialog directly.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	// ---------------------------------------------------------------- notes

	@Test
	public void notesListThePatientsNotes() {
		// Rows come in the adapter's order, one note per line.
		String shown = rows(list(section(SARA, "Notes"), R.id.List_special_notes, 2));
		assertEquals("Prefers morning appointments\nAllergic reaction to latex gloves reported\n", shown);
	}

	@Test
	public void addEditAndDeleteANote() {
		View pane = section(SARA, "Notes");
		ListView notes = list(pane, R.id.List_special_notes, 2);
		pane.findViewById(R.id.btnAddNotes).performClick();
		// Non-ASCII text checks that the note is stored and redrawn as typed.
		write("Needs an interpreter: Français", "");
		notes = list(pane, R.id.List_special_notes, 3);
		assertTrue(rows(notes).contains("Needs an interpreter: Français"));

		noteMenu(notes, "Prefers morning", 0);
		write("Prefers afternoon appointments", "Prefers morning appointments");
		// Reads the pane's current list view on each poll, since the section may have rebuilt it
		// after the edit.
		waitFor(() -> rows((ListView) pane.findViewById(R.id.List_special_notes)).contains("Prefers afternoon appointments"));

		noteMenu(notes, "latex", 1);
		assertEquals("You are going to delete the selected note, Are you sure?", alertMessage());
		yes();
		notes = list(pane, R.id.List_special_notes, 2);
		// After the delete, the edited note comes first and the new note second.
		assertEquals("Prefers afternoon appointments\nNeeds an interpreter: Français\n", rows(notes));
		assertEquals(2, stored("SpecialNotes").size());
		assertEquals("Prefers afternoon appointments", service.find("SpecialNotes", "SpecialNoteID", "note-1").optString("Notes"));
	}

	@Test
	public void anEmptyNoteIsRefused() {
		View pane = section(SARA, "Notes");
		list(pane, R.id.List_special_notes, 2);
		// The text label next to the add button opens the same editor as the button.
		pane.findViewById(R.id.TextViewAddNotes).performClick();
		// Whitespace-only text counts as empty and is refused.
		write("  ", "");
		assertEquals("Note is required.", alertMessage());
		assertEquals(2, stored("SpecialNotes").size());
	}

	// ---------------------------------------------------------------- read-only sections

	@Test
	public void socialHistory() {
		View pane = section(SARA, "Social History");
		// Waits for the loaded text before reading the whole pane once.
		waitFor(() -> screen(pane).contains("Teacher"));
		String shown = screen(pane);
		assertTrue(shown, shown.contains("Occupation: \nTeacher\nOrganization: \nMinistry of Education\n"));
		assertTrue(shown, shown.contains("BMI result: \nOverweight\n"));
		assertTrue(shown, shown.contains("Exercise patterns: \nWalks daily\n"));
	}

	@Test
	public void allergiesWithDetails() {
		ListView list = list(section(SARA, "Allergies"), R.id.ListAllergies, 2);
		assertEquals("Penicillin\nPeanuts\n", rows(list));
		String details = tapForPopup(list, 0);
		assertTrue(details, details.contains("Allergy: \nPenicillin\nSeverity: \nSevere\nLast occurrence: \n14 Feb 2014\nTreatment: \nAntihistamines\nReaction: \nHives\n"));
	}

	@Test
	public void medicationsWithDetails() {
		ListView list = list(section(SARA, "Medications"), R.id.ListMedications, 2);
		assertEquals("Metformin 500 mg\nAtorvastatin 20 mg\n", rows(list));
		String details = tapForPopup(list, 0);
		assertTrue(details, details.contains("Dose: \n1\nQuantity: \n60\nForm: \nTablet\nFrequency: \n2\nPer: \nDay\nRoute: \nOral\n"));
		assertTrue(details, details.contains("Indication: \nType 2 diabetes\nPrescribed by: \nDr. Sami Haddad\n"));
	}

	@Test
	public void chronicDiseases() {
		// Chronic diseases are drawn in a list with the ListAllergies id.
		ListView list = list(section(SARA, "Chronic Diseases"), R.id.ListAllergies, 2);
		assertEquals("Type 2 diabetes Diagnosed at: 2009\nHypertension Diagnosed at: 2012\n", rows(list));
	}

	@Test
	public void proceduresWithDetails() {
		ListView list = list(section(SARA, "Procedures/Surgical History"), R.id.ListProceduresAndSurgicalHistory, 2);
		assertEquals("10 May 1995 Appendectomy\n22 Oct 2013 Cataract surgery\n", rows(list));
		String details = tapForPopup(list, 1);
		assertTrue(details, details.contains("Procedure: \nCataract surgery\nMore details: \nLeft eye\nDate: \n22 Oct 2013\n"));
		// The popup for this record must not show any Tooth field.
		assertFalse(details, details.contains("Tooth"));
	}

	@Test
	public void educationAndWork() {
		View pane = section(SARA, "Education, Work");
		waitFor(() -> screen(pane).contains("Masters"));
		assertTrue(screen(pane), screen(pane).contains("Job title: \nMathematics teacher\nOrganization: \nAmman Secondary School\n"
				+ "Degrees Attained: \nMasters\nField: \nMathematics\nCollege: \nUniversity of Jordan\n"));
	}

	@Test
	public void physicalExaminationsWithNotes() {
		ListView list = list(section(SARA, "Physical Examination"), R.id.ListAllergies, 2);
		assertEquals("General examination Dr. Sami Haddad 03 Jan 2015\nCardiovascular examination Dr. Sami Haddad 05 Mar 2015\n", rows(list));
		assertTrue(tapForPopup(list, 1).contains("Notes: Regular rhythm, no murmurs"));
	}

	@Test
	public void diagnosticTestsWithNotes() {
		ListView list = list(section(SARA, "Diagnostics tests"), R.id.ListAllergies, 2);
		assertEquals("Complete blood count Dr. Sami Haddad 03 Jan 2015\nLipid profile Dr. Sami Haddad 05 Mar 2015\n", rows(list));
		assertTrue(tapForPopup(list, 1).contains("Notes: LDL 131 mg/dl"));

		service.stop();
		// Showing the section anew with the service stopped makes its load fail.
		TabProfile.ShowScreenDataProfile(new ViewDataDiagnosticTests());
		assertEquals("Unable to load data, please try again", alertMessage());
		// The load failure alerts but keeps the stored token.
		assertTrue(Teriac.Get_Token(profile) != null);
	}

	@Test
	public void requestsWithDetails() {
		ListView list = list(section(SARA, "Requests"), R.id.ListRequests, 2);
		assertEquals("Biolab (Delivered) Expected delivery date: 10 Mar 2015\nMedical imaging center Expected delivery date: 12 Mar 2015\n", rows(list));
		String details = tapForPopup(list, 0);
		assertTrue(details, details.contains("Request: \nHbA1c test\n"));
		// The delivered flag appears as a checked box in the detail popup.
		assertTrue(((CheckBox) popup().getContentView().findViewById(R.id.checkDelivered)).isChecked());
	}

	@Test
	public void aSectionWithoutRecordsShowsNoData() {
		View pane = section("Omar Fadi Zaid", "Allergies");
		// A patient with no records in the section gets the No data text.
		waitFor(() -> screen(pane).contains("No data"));
	}

	// ---------------------------------------------------------------- readings by date and time

	/** Picks the reading date (its first time is then shown). */
	static void pickDate(View pane, int position) {
		// Waits until the date spinner exists and holds both fixture dates before selecting one.
		waitFor(() -> pane.findViewById(R.id.drop_down_list_date) != null
				&& ((Spinner) pane.findViewById(R.id.drop_down_list_date)).getCount() == 2);
		Spinner dates = pane.findViewById(R.id.drop_down_list_date);
		dates.setSelection(position);
	}

	@Test
	public void vitalSignsByDateAndTime() {
		View pane = section(SARA, "Vital Signs");
		pickDate(pane, 0);
		waitFor(() -> rows((ListView) pane.findViewById(R.id.List_vital_signs)).contains("Blood Pressure"));
		ListView list = pane.findViewById(R.id.List_vital_signs);
		// The first date holds two readings, each drawn on one line.
		assertEquals("Pulse: 72 beats per minute\nBlood Pressure Systolic Blood Pressure 150 Diastolic Blood Pressure 95\n", rows(list));
		pickDate(pane, 1);
		waitFor(() -> rows(list).contains("Body Temperature"));
		assertEquals("Pulse: 80 beats per minute\nBody Temperature: 37.9 C Oral\n", rows(list));
		assertTrue(tapForPopup(list, 1).contains("Notes: Mild fever"));
		// Passes date 0 to the inherited helper.
		pickDateOfDeletedReadings(pane, "VitalSigns", 0);
	}

	@Test
	public void standardMeasurementsByDateAndTime() {
		View pane = section(SARA, "Standard Measurements");
		// One row for the first date; the second date has two.
		ListView list = list(pane, R.id.List_standard_measurement, 1);
		assertEquals("Height: 164 cm Weight: 68 kg BMI: 25.3\n", rows(list));
		assertTrue(tapForPopup(list, 0).contains("Notes: Advised diet"));
		pickDate(pane, 1);
		waitFor(() -> list.getCount() == 2);
		assertEquals("Height: 164 cm Weight: 66 kg BMI: 24.5\nWaist: 84 cm\n", rows(list));
		pickDateOfDeletedReadings(pane, "StandardMeasurements", 0);
	}

	@Test
	public void echocardiogramReportsByDateAndTime() {
		View pane = section(SARA, "Echocardiogram Reports");
		waitFor(() -> screen(pane).contains("Normal LV function"));
		assertTrue(screen(pane), screen(pane).contains("LVEDD: \n48 mm\n"));
		pickDate(pane, 1);
		waitFor(() -> screen(pane).contains("Follow up in 6 months"));
		assertTrue(screen(pane), screen(pane).contains("Doppler findings: \nModerate MR\n"));
		pickDateOfDeletedReadings(pane, "EchoCardiogramReports", 0);
	}

	// ---------------------------------------------------------------- health insurance

	@Test
	public void healthInsurances() {
		ListView list = list(section(SARA, "Health Insurance"), R.id.ListHealthInsurance, 2);
		// The second row is a policy held by another participant of the patient's family.
		assertEquals("Active Sara Nabil Odeh Jordan Insurance Co.\nActive Nabil Odeh Arab Orient Insurance\n", rows(list));
		// The active flag is drawn as a checkbox per row: row 0 is checked, row 1 is not.
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkBox_Active)).isChecked());
		assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox_Active)).isChecked());
	}

	/** Opens the insurance form that the section started and waits for its company list. */
	PopupMenuAddHealthInsurance insuranceForm() {
		// The latest dialog right after building is the form's loading dialog; it is captured
		// before waiting so that the wait does not follow some later dialog.
		PopupMenuAddHealthInsurance form = Robolectric.buildActivity(PopupMenuAddHealthInsurance.class, nextStarted(profile)).setup().get();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		return form;
	}

	/**
	 * Casting to TextView also serves EditText fields, since EditText extends TextView.
	 */
	static void type(Activity form, int id, String text) {
		((TextView) form.findViewById(id)).setText(text);
	}

	@Test
	public void addEditActivateAndDeleteAHealthInsurance() {
		View pane = section(SARA, "Health Insurance");
		list(pane, R.id.ListHealthInsurance, 2);
		pane.findViewById(R.id.btn_add).performClick();
		PopupMenuAddHealthInsurance form = insuranceForm();
		// A new form comes with the participant name set to the patient's name.
		assertEquals(SARA, ((EditText) form.findViewById(R.id.editText_ParticipantName)).getText().toString());
		((CheckBox) form.findViewById(R.id.checkBox_IsActive)).setChecked(true);
		type(form, R.id.editText_Relation, "Self");
		type(form, R.id.editText_InsuranceCompany, "Jordan Insurance Co.");
		type(form, R.id.editText_InsuranceLevel, "Silver");
		type(form, R.id.editText_Coverage, "75");
		type(form, R.id.editText_Card, "JIC-90001");
		form.findViewById(R.id.btn_Save).performClick();
		waitFor(form::isFinishing);
		ListView list = list(pane, R.id.ListHealthInsurance, 3);
		JSONObject added = service.find("HealthInsurance", "InsuranceCardNumber", "JIC-90001");
		assertEquals("Silver", added.optString("InsuranceLevel"));
		// Coverage typed as 75 is stored as the number 75.0.
		assertEquals("75.0", added.optString("CoveragePercentage"));
		assertTrue(added.optBoolean("IsActive"));

		// The edit area of row 1, hi-2, opens the same form prefilled with that record.
		list.getAdapter().getView(1, null, list).findViewById(R.id.linearLayout_Edit).performClick();
		form = insuranceForm();
		assertEquals("AOI-7702", ((EditText) form.findViewById(R.id.editText_Card)).getText().toString());
		type(form, R.id.editText_Card, "AOI-7703");
		form.findViewById(R.id.btn_Save).performClick();
		waitFor(form::isFinishing);
		waitFor(() -> "AOI-7703".equals(service.find("HealthInsurance", "PatientInsuranceDetailID", "hi-2").optString("InsuranceCardNumber")));

		// Tapping the row's active checkbox saves at once, with no form.
		list.getAdapter().getView(1, null, list).findViewById(R.id.checkBox_Active).performClick();
		waitFor(() -> service.find("HealthInsurance", "PatientInsuranceDetailID", "hi-2").optBoolean("IsActive"));

		// Deleting row 0 removes hi-1 after the confirmation below.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton_Delete).performClick();
		assertEquals("You are going to delete the selected Health Insurance record, Are you sure?", alertMessage());
		yes();
		list(pane, R.id.ListHealthInsurance, 2);
		assertEquals(null, service.find("HealthInsurance", "PatientInsuranceDetailID", "hi-1"));
	}

	@Test
	public void aHealthInsuranceNeedsItsCardNumberAndTheService() {
		View pane = section(SARA, "Health Insurance");
		list(pane, R.id.ListHealthInsurance, 2);
		pane.findViewById(R.id.btn_add).performClick();
		PopupMenuAddHealthInsurance form = insuranceForm();
		type(form, R.id.editText_InsuranceCompany, "Jordan Insurance Co.");
		type(form, R.id.editText_Coverage, "75");
		form.findViewById(R.id.btn_Save).performClick();
		// A missing card number is refused before any call, so the table still holds 2 rows.
		assertEquals("Card Number is required.", alertMessage());
		assertEquals(2, stored("HealthInsurance").size());

		// With the service stopped, the save fails with its support message, and a new form's
		// company list fails to load; the token is kept.
		service.stop();
		type(form, R.id.editText_Card, "JIC-90001");
		form.findViewById(R.id.btn_Save).performClick();
		assertEquals("An error occured during the Add Health Insurance process, please contact support.", alertMessage());
		pane.findViewById(R.id.btn_add).performClick();
		form = Robolectric.buildActivity(PopupMenuAddHealthInsurance.class, nextStarted(profile)).setup().get();
		assertEquals("Unable to load data, please try again", alertMessage());
		assertTrue(Teriac.Get_Token(form) != null);
	}

	// ---------------------------------------------------------------- attachments

	static File downloaded(String name) {
		// Downloads land in the Teriac folder under external storage, named by the stored file
		// name.
		return new File(Environment.getExternalStorageDirectory(), "Teriac/" + name);
	}

	/** Taps the attachment row: its file is downloaded and opened in a viewer. */
	void download(ListView list, int row, String name, String content) throws Exception {
		// Tapping the row downloads the file, then starts a view intent with a file URI for its
		// path.
		list.performItemClick(null, row, row);
		Intent view = nextStarted(profile);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("file://" + downloaded(name).getPath(), view.getDataString());
		// The file on disk must hold the fixture's text exactly.
		assertEquals(content, new String(Files.readAllBytes(downloaded(name).toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void patientAndLastVisitAttachmentsAreListedAndDownloaded() throws Exception {
		View pane = section(SARA, "Attachments");
		ListView list = list(pane, R.id.List_patient_attachments, 2);
		assertEquals("Referral letter 03 Jan 2015 0 KB\nOld lab results 04 Jan 2015 0 KB\n", rows(list));
		download(list, 0, "att-1.txt", "Referral to cardiology, Dr. Sami Haddad\n");

		// The visit radio button switches the same list to the last visit's attachments.
		pane.findViewById(R.id.RadioButtonPatientVisitAttachments).performClick();
		waitFor(() -> rows(list).contains("Sick leave"));
		assertEquals("Throat swab result 06 Mar 2015 0 KB\nSick leave 06 Mar 2015 0 KB\n", rows(list));
		// The pane also shows the date and time of the last visit.
		assertTrue(screen(pane).contains("Last Visit Date: 05 Mar 2015 10:00"));
		download(list, 1, "att-4.txt", "Sick leave 2 days\n");
	}

	/** Adds an attachment through the add button of the given view (the section or the test's popup), picking the file. */
	void attach(View owner, String title, File file) {
		// The add button opens a PopupWindow form; browse starts a chooser from the profile, and
		// the test delivers the file's URI as its result, which must fill the path label before
		// saving.
		owner.findViewById(R.id.btn_add_attachments).performClick();
		View form = popup().getContentView();
		((EditText) form.findViewById(R.id.editText_AttachmentTitle)).setText(title);
		form.findViewById(R.id.btn_browse_file).performClick();
		Intent chooser = nextStarted(profile);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(file.getPath(), ((TextView) form.findViewById(R.id.textView_Attachment_Path)).getText().toString());
		form.findViewById(R.id.btn_Save).performClick();
	}

	/** A file on the device's storage, as a gallery would pick it. */
	static File picked(String name, String content) throws Exception {
		// mkdirs runs first because the DCIM folder may not yet exist in the test's external
		// storage.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The bytes the stand-in holds for the attachment of that title in the table. */
	String uploaded(String table, String title) {
		JSONObject record = service.find(table, "AttachmentTitle", title);
		JSONObject file = service.find("Files", "FileName", record.optString("Filename"));
		return new String(java.util.Base64.getDecoder().decode(file.optString("FileData")), StandardCharsets.UTF_8);
	}

	@Test
	public void diagnosticTestAttachmentsAreListedDownloadedAndAdded() throws Exception {
		ListView tests = list(section(SARA, "Diagnostics tests"), R.id.ListAllergies, 2);
		// Tapping a test opens its detail popup; its Attachments radio button shows that test's
		// files.
		tests.performItemClick(null, 0, 0);
		View popup = popup().getContentView();
		popup.findViewById(R.id.RadioButtonAttachments).performClick();
		ListView list = popup.findViewById(R.id.List_patient_attachments);
		waitFor(() -> list.getCount() == 2);
		assertEquals("CBC report 03 Jan 2015 0 KB\nCBC smear 03 Jan 2015 0 KB\n", rows(list));
		download(list, 1, "att-7.txt", "Smear: normocytic normochromic\n");

		// Attaching from the popup uses the popup's own add button.
		attach(popup, "CBC repeat", picked("cbc-repeat.txt", "WBC 5.8, Hb 13.1, PLT 240\n"));
		waitFor(() -> list.getCount() == 3);
		assertTrue(rows(list).contains("CBC repeat"));
		// The upload is linked to the tapped test, test-1.
		assertEquals("test-1", service.find("DiagnosticTestsAttachments", "AttachmentTitle", "CBC repeat").optString("PatientTestID"));
		assertEquals("WBC 5.8, Hb 13.1, PLT 240\n", uploaded("DiagnosticTestsAttachments", "CBC repeat"));

		service.stop();
		attach(popup, "CBC third", picked("cbc-third.txt", "WBC 6.0\n"));
		// With the service stopped, adding fails with a retry message; opening another test's
		// details then fails to load, and the token is kept.
		assertEquals("Please try again later.", alertMessage());
		tests.performItemClick(null, 1, 1);
		assertEquals("Unable to load data, please try again", alertMessage());
		assertTrue(Teriac.Get_Token(profile) != null);
	}

	@Test
	public void attachmentsAreAddedToThePatientAndToTheLastVisit() throws Exception {
		View pane = section(SARA, "Attachments");
		ListView list = list(pane, R.id.List_patient_attachments, 2);
		attach(pane, "Blood pressure diary", picked("bp-diary.txt", "Mar 1: 135/85\nMar 2: 128/82\n"));
		waitFor(() -> list.getCount() == 3);
		assertEquals("Mar 1: 135/85\nMar 2: 128/82\n", uploaded("PatientAttachments", "Blood pressure diary"));
		String name = service.find("PatientAttachments", "AttachmentTitle", "Blood pressure diary").optString("Filename");
		// A successful delete shows the saved upload was also written to the download folder;
		// deleting it first makes the tap below download it again.
		assertTrue(downloaded(name).delete());
		download(list, position(list, "Blood pressure diary"), name, "Mar 1: 135/85\nMar 2: 128/82\n");

		pane.findViewById(R.id.RadioButtonPatientVisitAttachments).performClick();
		waitFor(() -> rows(list).contains("Sick leave"));
		attach(pane, "Throat swab repeat", picked("swab.txt", "Throat swab: no growth after 48 h\n"));
		waitFor(() -> list.getCount() == 3);
		// An attachment added in the visit view is linked to the last visit, v-3002.
		assertEquals("v-3002", service.find("PatientVisitAttachments", "AttachmentTitle", "Throat swab repeat").optString("PatientVisitID"));
		assertEquals("Throat swab: no growth after 48 h\n", uploaded("PatientVisitAttachments", "Throat swab repeat"));
	}
}
