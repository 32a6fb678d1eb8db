/*
 * Drives a gynecologist's visit sections from start to finish. section logs in, lists patients,
 * opens the record's visits tab, picks a visit through its menu popup and opens one section, then
 * returns that section fragment's view. Each test edits fields, saves through save, and checks
 * both the stored row and the redrawn screen. The static helpers finish popups that the app starts
 * for a result: they build each popup in Robolectric and hand its result back to the activity that
 * started it. Several tests then stop the service and use reopen to check the failure path.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;


/** A gynecologist's pregnancy and fertility visit sections. */
@RunWith(Host.ProcessPerTest.class)
public class GynecologyTest extends AppTest {

	/**
	 * Adds the gynecology data after stubs/data, so the patient, visit and section ids used below
	 * exist in the service's tables.
	 */
	@Override
	protected String[] data() {
		return new String[] { "src/test/resources/gynecology-data.json" };
	}

	/**
	 * Set by section to the visits tab's activity. fragment, reopen and the popup helpers all work
	 * through it, so section must run first in every test.
	 */
	TabVisits visits;

	/** The gynecologist opens Rania's record, taps the visit, views it and opens the named section of the visit's menu. */
	View section(String visitId, String name) {
		Home home = login("gyn", "gyn123");
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		waitFor(() -> PatientsTest.shown(patients).startsWith("Displayed Patients"));
		View_data record = PatientsTest.open(patients, "Rania Saleh");
		// Clicking the tab at index 1 brings up the visits activity. The app publishes it in the
		// static TabVisits.activity field, which the wait below polls until the visit list is
		// inflated.
		record.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		waitFor(() -> TabVisits.activity != null && TabVisits.activity.findViewById(R.id.List_patient_Visits) != null);
		visits = (TabVisits) TabVisits.activity;
		ListView list = visits.findViewById(R.id.List_patient_Visits);
		// The list counts as loaded once its adapter is a ListAdapterPatientVisits and the
		// progress dialog has closed.
		waitFor(() -> list.getAdapter() instanceof ListAdapterPatientVisits && !View_data.pDialog.isShowing());
		// Takes the visit's index in the static ViewDataPatientVisits.PatientVisitID list as its
		// list row, so that list and the adapter must share one order; an unknown id gives -1.
		int row = ViewDataPatientVisits.PatientVisitID.indexOf(visitId);
		list.performItemClick(null, row, row);
		// The tap starts the visit's menu popup for a result. The test builds that popup itself,
		// taps View visit, and delivers its result code and intent back to visits, as the system
		// would when the popup finished.
		Intent choice = started(visits).intent;
		Popup_Menu_Item_Visit popup = Robolectric.buildActivity(Popup_Menu_Item_Visit.class, choice).setup().get();
		ListView items = popup.findViewById(R.id.listViewMenu);
		items.performItemClick(null, position(items, "View visit"), position(items, "View visit"));
		shadowOf(visits).receiveResult(choice, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		// The returned choice makes the visits activity show its section menu, which may not exist
		// before this result arrives.
		waitFor(() -> visits.findViewById(R.id.list_Menu) != null);
		ListView menu = visits.findViewById(R.id.list_Menu);
		// Fails with the section's name, rather than later clicking position -1.
		assertTrue(name + " not in the visit's menu", position(menu, name) >= 0);
		menu.performItemClick(null, position(menu, name), position(menu, name));
		// Done once the container holds a fragment with a view and its load's progress dialog has
		// closed.
		waitFor(() -> fragment() != null && fragment().getView() != null && !View_data.pDialog.isShowing());
		return fragment().getView();
	}

	/**
	 * Looked up again on every call, so the waits in section see the fragment only after the menu
	 * tap has put it in place.
	 */
	Fragment fragment() {
		return visits.getSupportFragmentManager().findFragmentById(R.id.fragment_ScreenDataVisits);
	}

	/**
	 * Compares with equals against the adapter's items, so it only finds labels in lists whose
	 * items are the label strings; returns -1 when none matches.
	 */
	static int position(ListView list, String item) {
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** The popup that the activity (or a fragment of it) started for a result. */
	static ShadowActivity.IntentForResult started(Activity activity) {
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
		// Also takes the next entry off the plain started list, so a later nextStarted does not
		// return this popup's intent instead of the activity it is waiting for.
		shadowOf(activity).getNextStartedActivity();
		return started[0];
	}

	/** Picks the date in the Popup_Date that the activity started, and hands its answer back. */
	static void pickDate(Activity activity, int year, int month, int day) {
		// month runs from 1 to 12 and month - 1 is passed, because DatePicker counts months from
		// 0; a month of 6 is set as 5.
		Intent intent = started(activity).intent;
		Popup_Date popup = Robolectric.buildActivity(Popup_Date.class, intent).setup().get();
		((DatePicker) popup.findViewById(R.id.DatePicker1)).updateDate(year, month - 1, day);
		popup.findViewById(R.id.btn_save).performClick();
		// Nothing finishes the popup for real, so its result is delivered by hand; without this
		// step the date field is never filled.
		shadowOf(activity).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
	}

	/** Types the text in the Popup_EditText that the activity started, and saves it. */
	static void typeText(Activity activity, String text) {
		Intent intent = started(activity).intent;
		Popup_EditText popup = Robolectric.buildActivity(Popup_EditText.class, intent).setup().get();
		((EditText) popup.findViewById(R.id.editText)).setText(text);
		popup.findViewById(R.id.btn_Save).performClick();
		// As in pickDate, the saved text reaches the tapped field only through this hand-delivered
		// result.
		shadowOf(activity).receiveResult(intent, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
	}

	/** Saves the section and waits for its new read. */
	JSONObject save(View view, String table, String key, String id) {
		// The save bar must already show before the tap, so a test whose edits left it hidden
		// fails here rather than in the wait.
		assertEquals(View.VISIBLE, view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel).getVisibility());
		view.findViewById(R.id.btn_Save).performClick();
		// Waits for three things: a row with key equal to id exists in the table, the progress
		// dialog has closed, and the save bar has gone again after the section's reload. The row
		// is then read back from the service rather than from the screen.
		waitFor(() -> service.find(table, key, id) != null && !View_data.pDialog.isShowing()
				&& view.findViewById(R.id.relativeLayout_btn_Save_and_btn_Cancel).getVisibility() == View.GONE);
		return service.find(table, key, id);
	}

	static void select(View view, int spinner, int position) {
		((Spinner) view.findViewById(spinner)).setSelection(position);
		// A condition that is already true skips waitFor's loop and only idles the main looper
		// once, which lets the spinner's selection listener run before the test goes on.
		waitFor(() -> true);
	}

	static int selected(View view, int spinner) {
		return ((Spinner) view.findViewById(spinner)).getSelectedItemPosition();
	}

	static String text(View view, int id) {
		// Reads any TextView subclass, so it serves edit fields and tappable date and note labels
		// alike.
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static boolean checked(View view, int id) {
		return ((CheckBox) view.findViewById(id)).isChecked();
	}

	@Test
	public void editPregnancyDetails() throws Exception {
		View view = section("visit-preg-1", "Pregnancy Details");
		((EditText) view.findViewById(R.id.editText_FatherOfBaby)).setText("Khaled Saleh");
		// Tapping the date label starts a Popup_Date, which is found through visits, the activity
		// that hosts the section fragment.
		view.findViewById(R.id.LMPDate).performClick();
		pickDate(visits, 2025, 6, 1);
		select(view, R.id.drop_down_DeliveryType, 1);
		JSONObject row = save(view, "PregnancyDetails", "PatientVisitID", "visit-preg-1");
		assertEquals("Khaled Saleh", row.getString("FatherOfBaby"));
		// The picked date is stored split into year and month fields; PStartDate was never edited
		// and is saved as 0.
		assertEquals(2025, row.getInt("LMPDate_yyy"));
		assertEquals(6, row.getInt("LMPDate_mm"));
		assertEquals(0, row.getInt("PStartDate_yyy"));
		// The label is redrawn from the save with a two-digit day and a short month name.
		assertEquals("01 Jun 2025", text(view, R.id.LMPDate));
		assertEquals("Khaled Saleh", text(view, R.id.editText_FatherOfBaby));
		assertEquals(1, selected(view, R.id.drop_down_DeliveryType));

		// With the service stopped, the next load of the section fails, which reopen checks.
		service.stop();
		reopen("Pregnancy Details");
	}

	@Test
	public void editPregnancyInitialExam() throws Exception {
		View view = section("visit-preg-1", "Pregnancy Initial Physical Exam");
		select(view, R.id.drop_down_BP, 2);
		view.findViewById(R.id.textView_Notes).performClick();
		// The notes label opens a Popup_EditText through the visits activity, and the typed text
		// comes back as its result.
		typeText(visits, "BP 150/95 on arrival");
		JSONObject row = save(view, "PregnancyInitialExam", "PatientVisitID", "visit-preg-1");
		// BP is stored as the spinner position itself, 2, and the spinner shows that position
		// again after the reload.
		assertEquals(2, row.getInt("BP"));
		assertEquals("BP 150/95 on arrival", row.getString("Notes"));
		assertEquals(2, selected(view, R.id.drop_down_BP));
		assertEquals("BP 150/95 on arrival", text(view, R.id.textView_Notes));
	}

	@Test
	public void editPregnancyGenitalSystemReviewOfThePatient() throws Exception {
		View view = section("visit-preg-1", "Pregnancy Genital System Review");
		// The partner fields are hidden until the box is ticked, and ticking it shows them at
		// once, before any save.
		assertEquals(View.GONE, view.findViewById(R.id.linearLayout_IsSexualyActive).getVisibility());
		((CheckBox) view.findViewById(R.id.checkBox_IsSexualyActive)).setChecked(true);
		assertEquals(View.VISIBLE, view.findViewById(R.id.linearLayout_IsSexualyActive).getVisibility());
		((EditText) view.findViewById(R.id.editText_SexualPartnersNumber)).setText("1");
		((CheckBox) view.findViewById(R.id.checkBox_PapSmear)).setChecked(true);
		select(view, R.id.drop_down_PapSmearYear, 2); // the year before this one
		((CheckBox) view.findViewById(R.id.checkBox_PostCoitalBleeding1)).setChecked(true);
		EditText bleeding = view.findViewById(R.id.editText_VaginalBleeding);
		// Focus is put on the field before typing and moved to another field afterwards, as a
		// user's typing would do; the stored value is checked below.
		bleeding.requestFocus();
		bleeding.setText("Light, after exercise");
		view.findViewById(R.id.editText_VaginalMasses).requestFocus();
		// This section's row is keyed by patient rather than by visit, so it is looked up by the
		// patient id from the data.
		JSONObject row = save(view, "PregnancyGenitalSystemReview", "PatientID", "pat-gyn-1");
		assertTrue(row.getBoolean("IsSexualyActive"));
		assertTrue(row.getBoolean("PostCoitalBleeding"));
		assertEquals("Light, after exercise", row.getString("VaginalBleeding"));
		assertEquals("1", row.getString("SexualPartnersNumber"));
		// Spinner position 2 holds the previous year, so the expected value comes from the clock
		// and the test holds in any year.
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 1;
		assertEquals(year, row.getInt("PapSmearYear"));
		assertTrue(checked(view, R.id.checkBox_PapSmear));
		assertEquals(2, selected(view, R.id.drop_down_PapSmearYear));
		assertEquals("Light, after exercise", text(view, R.id.editText_VaginalBleeding));

		service.stop();
		reopen("Pregnancy Genital System Review");
	}

	/** With the service gone, opening the section again says so and keeps the user logged in. */
	void reopen(String name) {
		ListView menu = visits.findViewById(R.id.list_Menu);
		// With the service stopped, the load fails. alertMessage reads the alert's text and closes
		// the dialog, so later taps are not blocked.
		menu.performItemClick(null, position(menu, name), position(menu, name));
		assertEquals("Unable to load data, please try again", alertMessage());
		// A token is still stored, so a failed load keeps the user logged in, unlike the refused
		// token in PatientsTest.
		assertTrue(Teriac.Get_Token(visits) != null);
	}

	@Test
	public void editPregnancyGeneticScreeningOfThePatient() throws Exception {
		View view = section("visit-preg-1", "Pregnancy Genetic Screening");
		select(view, R.id.drop_down_Diabetes, 2);
		view.findViewById(R.id.textView_OID).performClick();
		typeText(visits, "Thalassemia minor (mother)");
		JSONObject row = save(view, "PregnancyGeneticScreening", "PatientID", "pat-gyn-1");
		assertEquals(2, row.getInt("Diabetes"));
		assertEquals("Thalassemia minor (mother)", row.getString("OID"));
		assertEquals(2, selected(view, R.id.drop_down_Diabetes));
		assertEquals("Thalassemia minor (mother)", text(view, R.id.textView_OID));

		// With the service stopped, a changed spinner followed by a save ends in the edit error
		// alert instead of a reload; reopen then checks the load error as well.
		service.stop();
		select(view, R.id.drop_down_Diabetes, 1);
		view.findViewById(R.id.btn_Save).performClick();
		assertEquals("An error occured during the Edit Pregnancy genetic screening process, please contact support.", alertMessage());
		reopen("Pregnancy Genetic Screening");
	}

	@Test
	public void editPregnancyRiskStratification() throws Exception {
		View view = section("visit-preg-1", "Pregnancy Risk Stratification");
		((CheckBox) view.findViewById(R.id.checkBox_Edu8)).setChecked(true);
		TabHost tabs = view.findViewById(R.id.tabhost);
		// The Diabetes box sits on the section's second inner tab. screen skips views that are not
		// VISIBLE, so the label is found only after this switch.
		tabs.setCurrentTab(1);
		assertTrue(screen(tabs).contains("Diabetes"));
		((CheckBox) view.findViewById(R.id.checkBox_Diabetes)).setChecked(true);
		JSONObject row = save(view, "PregnancyRiskStratification", "PatientVisitID", "visit-preg-1");
		assertTrue(row.getBoolean("Edu8"));
		assertTrue(row.getBoolean("Diabetes"));
		// Hypertension was not ticked and is saved as false.
		assertFalse(row.getBoolean("Hypertension"));
		assertTrue(checked(view, R.id.checkBox_Diabetes));

		service.stop();
		reopen("Pregnancy Risk Stratification");
	}

	@Test
	public void editFertilityDetails() throws Exception {
		View view = section("visit-fert-1", "Fertility Details");
		// The FSH date row stays hidden until the FSH box is ticked; after the save it shows.
		assertEquals(View.GONE, view.findViewById(R.id.tableRow_FSH_Date).getVisibility());
		((EditText) view.findViewById(R.id.editText_Name)).setText("Fadi Saleh");
		((CheckBox) view.findViewById(R.id.checkBox_FSH)).setChecked(true);
		view.findViewById(R.id.DateFSH).performClick();
		pickDate(visits, 2026, 1, 8);
		select(view, R.id.drop_down_Protocol, 4);
		JSONObject row = save(view, "FertilityDetails", "PatientVisitID", "visit-fert-1");
		// The name typed into editText_Name is stored under SOName.
		assertEquals("Fadi Saleh", row.getString("SOName"));
		assertTrue(row.getBoolean("FSH"));
		// Only the day part is checked: a picked day of 8 is stored as FSHDate_dd 8.
		assertEquals(8, row.getInt("FSHDate_dd"));
		assertEquals(4, row.getInt("Protocol"));
		assertEquals(View.VISIBLE, view.findViewById(R.id.tableRow_FSH_Date).getVisibility());
		assertEquals("08 Jan 2026", text(view, R.id.DateFSH));
		assertEquals(4, selected(view, R.id.drop_down_Protocol));
	}

	/** A section's list once it holds n rows. */
	static ListView rows(View view, int list, int n) {
		ListView rows = view.findViewById(list);
		// A list that still has a plain ArrayAdapter is not taken as loaded, even if its count
		// already equals n; the progress dialog must also have closed.
		waitFor(() -> rows.getCount() == n && !(rows.getAdapter() instanceof android.widget.ArrayAdapter)
				&& !View_data.pDialog.isShowing());
		return rows;
	}

	/** Row i of the list, as its adapter makes it (the screen shows few of them). */
	static View row(ListView list, int i) {
		// getView with no recycled view builds a fresh row view for any index, even one not laid
		// out on screen, and its buttons can still be clicked.
		return list.getAdapter().getView(i, null, list);
	}

	static String shown(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			// Builds every row through row, so rows off screen are part of the checked text too.
			text.append(screen(row(list, i)));
		}
		return text.toString();
	}

	/** Confirms the newest "are you sure" dialog ("Yes" is its negative button). */
	static void confirm() {
		answer(DialogInterface.BUTTON_NEGATIVE);
	}

	@Test
	public void addEditAndDeletePreviousPregnancies() throws Exception {
		View view = section("visit-preg-1", "Previous Pregnancies");
		ListView list = rows(view, R.id.ListPreviousPregnancies, 2);
		// Each row shows the infant's name, the delivery type's label and the date, one per line.
		assertTrue(shown(list).contains("Omar\nNormal vaginal delivery\n20 May 2018") && shown(list).contains("Lana"));

		view.findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddPreviousPregnancies add = Robolectric
				.buildActivity(PopupMenuPatientVisitAddPreviousPregnancies.class, nextStarted(visits)).setup().get();
		add.findViewById(R.id.DeliveryDate).performClick();
		pickDate(add, 2023, 11, 2);
		((EditText) add.findViewById(R.id.editText_InfantName)).setText("Yara");
		add.findViewById(R.id.btn_Save).performClick();
		// Saving without a delivery type is refused with an alert, and the popup stays open for
		// the fix.
		assertEquals("Please select delivery type.", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// select takes a View, so the popup's spinner is reached through its decor view.
		select(add.getWindow().getDecorView(), R.id.drop_down_DeliveryType, 3);
		add.findViewById(R.id.btn_Save).performClick();
		// Saving reloads the list with three rows, and the add popup finishes itself.
		list = rows(view, R.id.ListPreviousPregnancies, 3);
		assertTrue(add.isFinishing());
		JSONObject added = service.find("PreviousPregnancies", "InfantName", "Yara");
		assertEquals("pat-gyn-1", added.getString("PatientID"));
		// Delivery type 3 is stored as its position and shown as its label in the list.
		assertEquals(3, added.getInt("DeliveryType"));
		assertEquals(2023, added.getInt("DeliveryDate_yyy"));
		assertTrue(shown(list).contains("Yara\nEmergency caesarean section\n02 Nov 2023"));

		// Tapping row 0 opens the same popup class in edit mode, filled from that row.
		row(list, 0).performClick();
		PopupMenuPatientVisitAddPreviousPregnancies edit = Robolectric
				.buildActivity(PopupMenuPatientVisitAddPreviousPregnancies.class, nextStarted(visits)).setup().get();
		assertEquals("Omar", text(edit.getWindow().getDecorView(), R.id.editText_InfantName));
		((EditText) edit.findViewById(R.id.editText_InfantName)).setText("Omar Saleh");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing() && !View_data.pDialog.isShowing());
		assertEquals("Omar Saleh", service.find("PreviousPregnancies", "PatientPreviousPregnancyID", "pp-1").getString("InfantName"));
		// DeliveryType keeps its stored value of 1, so an edit that changed only the name leaves
		// the other fields as they were.
		assertEquals(1, service.find("PreviousPregnancies", "PatientPreviousPregnancyID", "pp-1").getInt("DeliveryType"));
		assertTrue(shown(rows(view, R.id.ListPreviousPregnancies, 3)).contains("Omar Saleh"));

		// Deleting row 1 asks first; only after confirm is the row removed from the service and
		// the list back to two rows.
		row(rows(view, R.id.ListPreviousPregnancies, 3), 1).findViewById(R.id.imageButton_Delete).performClick();
		confirm();
		list = rows(view, R.id.ListPreviousPregnancies, 2);
		assertEquals(null, service.find("PreviousPregnancies", "PatientPreviousPregnancyID", "pp-2"));
		assertFalse(shown(list).contains("Lana"));
	}

	@Test
	public void addEditAndDeletePregnancyFlowSheetRows() throws Exception {
		View view = section("visit-preg-1", "Pregnancy Flow Sheet");
		ListView list = rows(view, R.id.ListPregnancyFlowSheet, 2);
		// The list shows each row's date, fetal movement label and notes, one per line.
		assertTrue(shown(list).contains("02 Feb 2026\nStrong\nVertex presentation: Left occipitoanterior"));

		view.findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddFlowSheet add = Robolectric.buildActivity(PopupMenuPatientVisitAddFlowSheet.class, nextStarted(visits))
				.setup().get();
		add.findViewById(R.id.ReadingDate).performClick();
		// The date and notes popups here are started by the add popup rather than by visits, so
		// the helpers are given add.
		pickDate(add, 2026, 3, 2);
		((CheckBox) add.findViewById(R.id.checkBox_Headache)).setChecked(true);
		select(add.getWindow().getDecorView(), R.id.drop_down_FetalMovement, 1);
		((EditText) add.findViewById(R.id.editText_SBP)).setText("135");
		((EditText) add.findViewById(R.id.editText_DBP)).setText("88");
		add.findViewById(R.id.editText_Notes).performClick();
		typeText(add, "Repeat BP in a week");
		add.findViewById(R.id.btn_Save).performClick();
		list = rows(view, R.id.ListPregnancyFlowSheet, 3);
		// The new row's id is not known to the test, so it is found by the SBP text typed, 135.
		JSONObject added = service.find("PregnancyFlowSheet", "SBP", "135");
		assertEquals("visit-preg-1", added.getString("PatientVisitID"));
		assertTrue(added.getBoolean("Headache"));
		assertEquals(1, added.getInt("FetalMovement"));
		assertEquals("Repeat BP in a week", added.getString("Notes"));
		// FetalMovement position 1 is shown in the list by its label.
		assertTrue(shown(list).contains("02 Mar 2026\nWeak"));

		row(list, 0).performClick();
		PopupMenuPatientVisitAddFlowSheet edit = Robolectric.buildActivity(PopupMenuPatientVisitAddFlowSheet.class, nextStarted(visits))
				.setup().get();
		assertEquals("110", text(edit.getWindow().getDecorView(), R.id.editText_SBP));
		((EditText) edit.findViewById(R.id.editText_SBP)).setText("125");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing() && !View_data.pDialog.isShowing());
		assertEquals("125", service.find("PregnancyFlowSheet", "FlowSheetItemID", "fs-1").getString("SBP"));
		// Nausea is still true after an edit that changed only SBP.
		assertTrue(service.find("PregnancyFlowSheet", "FlowSheetItemID", "fs-1").getBoolean("Nausea"));

		row(rows(view, R.id.ListPregnancyFlowSheet, 3), 1).findViewById(R.id.imageButton_Delete).performClick();
		confirm();
		list = rows(view, R.id.ListPregnancyFlowSheet, 2);
		assertEquals(null, service.find("PregnancyFlowSheet", "FlowSheetItemID", "fs-2"));
		// Only the deleted row carried that date, so the date no longer appears in the list.
		assertFalse(shown(list).contains("02 Feb 2026"));
	}

	@Test
	public void addEditAndDeleteFertilityFlowSheetRows() throws Exception {
		View view = section("visit-fert-1", "Fertility Flow Sheet");
		ListView list = rows(view, R.id.ListFertilityFlowSheet, 2);
		// The list shows each row's date, Gonad dose, a reading and both ovaries' follicle notes,
		// one per line.
		assertTrue(shown(list).contains("14 Jan 2026\n225\n0.25\n5 follicles\n4 follicles"));

		view.findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddFertilityFlowSheet add = Robolectric
				.buildActivity(PopupMenuPatientVisitAddFertilityFlowSheet.class, nextStarted(visits)).setup().get();
		add.findViewById(R.id.Date).performClick();
		pickDate(add, 2026, 1, 18);
		((EditText) add.findViewById(R.id.editText_Day)).setText("10");
		((EditText) add.findViewById(R.id.editText_Gonad)).setText("300");
		((EditText) add.findViewById(R.id.editText_RtOvery)).setText("7 follicles");
		add.findViewById(R.id.btn_Save).performClick();
		list = rows(view, R.id.ListFertilityFlowSheet, 3);
		// The new row is found by its Day value, 10, since its id is not known to the test.
		JSONObject added = service.find("FertilityFlowSheet", "Day", "10");
		assertEquals("visit-fert-1", added.getString("PatientVisitID"));
		assertEquals("300", added.getString("Gonad"));
		// A picked day of 18 is stored as Date_dd 18.
		assertEquals(18, added.getInt("Date_dd"));
		assertTrue(shown(list).contains("18 Jan 2026\n300"));

		row(list, 0).performClick();
		PopupMenuPatientVisitAddFertilityFlowSheet edit = Robolectric
				.buildActivity(PopupMenuPatientVisitAddFertilityFlowSheet.class, nextStarted(visits)).setup().get();
		assertEquals("150", text(edit.getWindow().getDecorView(), R.id.editText_Gonad));
		((EditText) edit.findViewById(R.id.editText_Gonad)).setText("175");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing() && !View_data.pDialog.isShowing());
		// The edited row keeps its visit id, so the update does not detach it from the visit.
		assertEquals("175", service.find("FertilityFlowSheet", "PVFertilityFlowSheetItem", "ff-1").getString("Gonad"));
		assertEquals("visit-fert-1", service.find("FertilityFlowSheet", "PVFertilityFlowSheetItem", "ff-1").getString("PatientVisitID"));

		row(rows(view, R.id.ListFertilityFlowSheet, 3), 1).findViewById(R.id.imageButton_Delete).performClick();
		confirm();
		list = rows(view, R.id.ListFertilityFlowSheet, 2);
		assertEquals(null, service.find("FertilityFlowSheet", "PVFertilityFlowSheetItem", "ff-2"));
		// Only the deleted row carried that date, so it no longer appears in the list.
		assertFalse(shown(list).contains("14 Jan 2026"));
	}
}
