/*
 * Drives the visit sections of the app under Robolectric against a local service filled from the
 * plan-visit fixture. Each test lists a section's records, then adds, edits and deletes one, and
 * checks both the rows drawn on screen and the rows the service holds. Every test starts with
 * section: it logs in, opens the patient's Visits tab, hands the first visit's menu result back to
 * the tab and taps the named section, keeping the tab activity in the visits field. The popup,
 * pick and lookAgain helpers then drive the add and edit popups, and yes confirms deletions.
 * addWithoutService stops the service, so any call after it in the same test fails.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A visit's ophthalmology readings, assessment conditions (free list and ICD10) and plan lists. */
@RunWith(Host.ProcessPerTest.class)
public class PlanTest extends AppTest {

	/**
	 * Supplies the fixture file path; the row counts, ids (or-1, ac-1, pm-1, cp-1 and so on) and
	 * texts asserted below must match its contents.
	 */
	@Override
	protected String[] data() {
		return new String[] {"src/test/resources/plan-visit.json"};
	}

	/**
	 * Set by section and read by popup and addWithoutService, so those helpers work only after
	 * section has run in the same test.
	 */
	TabVisits visits;

	/** Home → Patients → the patient → Visits tab → the visit → "View visit" → the section of the visit's menu. */
	Fragment section(String user, String password, String name) {
		Home home = login(user, password);
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		// Waits until the patient list's status text starts with Displayed Patients, so the list
		// has loaded before a patient is opened by name.
		waitFor(() -> PatientsTest.shown(patients).startsWith("Displayed Patients"));
		View_data record = PatientsTest.open(patients, "Nadia Fuad Karam");
		// Tab index 1 is the Visits tab; its activity is then looked up in the record's
		// LocalActivityManager under the class's toString key.
		record.getTabHost().setCurrentTab(1);
		visits = (TabVisits) record.getLocalActivityManager().getActivity(TabVisits.class.toString());
		ListView list = visits.findViewById(R.id.List_patient_Visits);
		waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
		// Clicks row 0 with a row view built by the adapter, which opens the first visit's menu.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Robolectric records started activities without running them, so the menu activity is
		// built by hand from the intent the tab just started.
		Intent menu = nextStarted(visits);
		Popup_Menu_Item_Visit popup = Robolectric.buildActivity(Popup_Menu_Item_Visit.class, menu).setup().get();
		ListView items = popup.findViewById(R.id.listViewMenu);
		// Item 0 of the menu is taken; its result intent is then delivered to the tab by hand, and
		// only that makes the tab show its list_Menu of sections.
		items.performItemClick(null, 0, 0);
		shadowOf(visits).receiveResult(menu, Activity.RESULT_OK, shadowOf(popup).getResultIntent());
		waitFor(() -> visits.findViewById(R.id.list_Menu) != null);
		ListView sections = visits.findViewById(R.id.list_Menu);
		// Labels must match exactly; if none does, the loop ends and the AssertionError below
		// fails the test, so a renamed entry fails here and not later.
		for (int i = 0; i < sections.getCount(); i++) {
			if (name.equals(sections.getItemAtPosition(i))) {
				sections.performItemClick(null, i, i);
				// The progress dialog is a static on View_data shared by all sections; waiting for
				// it to close means the section's data has loaded.
				waitFor(() -> !View_data.pDialog.isShowing());
				// The section is the fragment hosted in fragment_ScreenDataVisits, which the tap
				// just replaced.
				return visits.getSupportFragmentManager().findFragmentById(R.id.fragment_ScreenDataVisits);
			}
		}
		throw new AssertionError(name + " not in the visit's menu");
	}

	/** Clicks Yes in the newest alert dialog. */
	static void yes() {
		// Presses the negative button of the latest dialog through the inherited answer helper;
		// each delete below relies on that button confirming the deletion.
		answer(android.content.DialogInterface.BUTTON_NEGATIVE);
	}

	/** The visible texts of each row of a list, as its adapter builds them. */
	static String rows(ListView list) {
		// Each row is rebuilt from the adapter, not read from the list's laid-out children, so
		// rows out of view are included; each row's text is followed by a line of two dashes, e.g.
		// rows A/B and C/D give A\nB\n--\nC\nD\n--\n.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			text.append(screen(list.getAdapter().getView(i, null, list))).append("--\n");
		}
		return text.toString();
	}

	/** The popup activity that the section's tap started, once its catalogue has loaded. */
	<T extends Activity> T popup(Class<T> cls) {
		// Builds the popup from the intent the visits tab last started, then waits for the latest
		// dialog, its loading dialog, to close so that the name lists are filled before pick is
		// called.
		T popup = Robolectric.buildActivity(cls, nextStarted(visits)).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return popup;
	}

	/** With the service gone, saving the section's new popup keeps it open with the message, and a new popup says its lists can't load; the user stays logged in. */
	<T extends Activity> void addWithoutService(Fragment fragment, Class<T> cls, int button, String name, String message) {
		fragment.getView().findViewById(R.id.btn_add).performClick();
		T again = popup(cls);
		// The name is picked while the service is still up, so the popup holds valid data and the
		// later failure comes only from the save call.
		pick(again.findViewById(button), name);
		// From here on every service call in the test fails.
		service.stop();
		again.findViewById(R.id.btn_Save).performClick();
		assertEquals(message, alertMessage());
		// The popup stays open after the error, so what the user entered is kept.
		assertFalse(again.isFinishing());
		fragment.getView().findViewById(R.id.btn_add).performClick();
		// A second popup is built only to see its catalogue load fail with the alert checked next.
		Robolectric.buildActivity(cls, nextStarted(visits)).setup();
		assertEquals("Unable to load data, please try again", alertMessage());
		// A failed load must not clear the stored token, so the user stays logged in.
		assertTrue(Teriac.Get_Token(again) != null);
	}

	/** Picks the named entry of the find-name popup window that the button opened. */
	static void pick(View button, String name) {
		// The button opens a PopupWindow that is found as the application's latest one; entries
		// are compared with equals, and a name not offered throws rather than saving nothing.
		button.performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView names = window.getContentView().findViewById(R.id.list_view);
		for (int i = 0; i < names.getCount(); i++) {
			if (name.equals(names.getItemAtPosition(i))) {
				names.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not offered");
	}

	/** Opens the list again and closes it with Cancel, which keeps the pick. */
	static void lookAgain(View button) {
		// Reopens the list and presses Cancel in the newest popup window; the tests that call it
		// then check that the saved row still shows the earlier pick.
		button.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_Cancel).performClick();
	}

	@Test
	public void ophthalmologyReadingsAddEditDelete() throws Exception {
		// The section's readings are read through static fields of the screen classes rather than
		// through the returned view.
		View view = section("eye", "eye123", "Ophthalmology Readings").getView();
		Spinner dates = view.findViewById(R.id.drop_down_list_date);
		// Waits until reading or-1 is the selected one, meaning the first date's reading has been
		// loaded into those static fields.
		waitFor(() -> "or-1".equals(ViewDataOphthalmology.OphthalmologyReadingID));
		assertEquals(2, dates.getCount());
		assertEquals("Routine check", ViewDataOphthalmology.editText_ReadingType.getText().toString());
		assertEquals("16", DataOphthalmologyReadings.REIOP.getText().toString());
		assertEquals("-1.25", DataOphthalmologyRefractometerKeratometer.RRMSphere.getText().toString());

		// Add clears the fields for a new reading, shown by the empty right-eye IOP field.
		view.findViewById(R.id.imageButton_Add).performClick();
		assertEquals("", DataOphthalmologyReadings.REIOP.getText().toString());
		ViewDataOphthalmology.editText_ReadingType.setText("Pre-operative");
		DataOphthalmologyReadings.REIOP.setText("14");
		DataOphthalmologyReadings.OptNotes.setText("Mild cataract, right eye");
		// Keeps the current adapter so that the wait below can tell when saving has rebuilt the
		// date list.
		Object shown = dates.getAdapter();
		view.findViewById(R.id.btn_Save).performClick();
		// The service table grows from 2 to 3 rows once the new reading is stored.
		waitFor(() -> service.rows("OphthalmologyReadings").size() == 3);
		JSONObject added = service.find("OphthalmologyReadings", "ReadingType", "Pre-operative");
		assertEquals("Mild cataract, right eye", added.getString("OptNotes"));
		String id = added.getString("OphthalmologyReadingID");
		// the reloaded screen shows the new reading (the newest)
		waitFor(() -> dates.getAdapter() != shown && id.equals(ViewDataOphthalmology.OphthalmologyReadingID) && !View_data.pDialog.isShowing());
		assertEquals(3, dates.getCount());

		// Editing the reading that is now selected: saving again must update that row, so the
		// table still holds 3 rows afterwards.
		DataOphthalmologyReadings.LEIOP.setText("15");
		Object reloaded = dates.getAdapter();
		view.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> dates.getAdapter() != reloaded && id.equals(ViewDataOphthalmology.OphthalmologyReadingID) && !View_data.pDialog.isShowing());
		// Reads LEIOP from the object fetched before the edit.
		assertEquals("15", added.getString("LEIOP"));
		// The yyy field is compared with the current year, taken at test time.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR), added.getInt("yyy"));
		assertEquals(3, service.rows("OphthalmologyReadings").size());

		// Deleting the selected reading takes the table and the date spinner back to 2.
		view.findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> service.find("OphthalmologyReadings", "OphthalmologyReadingID", id) == null && dates.getCount() == 2);
		// Two dates remain, so 1 minus the selected position names the other one, e.g. selected 0
		// gives 1; the inherited helper then picks that date.
		pickDateOfDeletedReadings(view, "OphthalmologyReadings", 1 - dates.getSelectedItemPosition());
	}

	@Test
	public void assessmentConditionsAddEditDelete() throws Exception {
		Fragment fragment = section("doctor", "doc123", "Assessment Conditions");
		ListView list = fragment.getView().findViewById(R.id.ListAssessmentConditions);
		waitFor(() -> list.getCount() == 2);
		// Rows are given in the adapter's order, each name line followed by its date line.
		assertEquals("Asthma\n04 Mar 2024\n--\nHypertension\n20 Nov 2023\n--\n", rows(list));

		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddAssessment add = popup(PopupMenuPatientVisitAddAssessment.class);
		// Saving with no condition picked is refused with a validation alert before anything
		// reaches the service.
		add.findViewById(R.id.btn_Save).performClick();
		assertEquals("Condition is required.", alertMessage());
		// The alert is dismissed so the popup can be used again and the next alertMessage reads a
		// new dialog.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		pick(add.findViewById(R.id.imageButton_Condition), "Otitis media");
		((EditText) add.findViewById(R.id.editText_AgeofOnset)).setText("46");
		add.findViewById(R.id.btn_Save).performClick();
		// Saving finishes the popup, and the section's list reloads to 3 rows.
		waitFor(() -> add.isFinishing() && list.getCount() == 3);
		assertTrue(rows(list), rows(list).contains("Otitis media"));

		// Tapping a row, rather than its delete button, opens the same popup in edit mode,
		// prefilled; row 0 is ac-1, as the stored check below shows.
		list.getAdapter().getView(0, null, list).performClick();
		PopupMenuPatientVisitAddAssessment edit = popup(PopupMenuPatientVisitAddAssessment.class);
		assertEquals("Asthma", ((TextView) edit.findViewById(R.id.textView_Condition)).getText().toString());
		((EditText) edit.findViewById(R.id.editText_AgeofOnset)).setText("41");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing());
		// The editText_AgeofOnset field is saved under the AgeOfOnset key of the edited row.
		assertEquals("41", service.find("AssessmentConditions", "PVAssessmentConditionID", "ac-1").getString("AgeOfOnset"));

		// The delete button of row 1 removes ac-2, and the list goes back to 2.
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> list.getCount() == 2 && service.find("AssessmentConditions", "PVAssessmentConditionID", "ac-2") == null);

		// Ends the test, since the service is stopped inside.
		addWithoutService(fragment, PopupMenuPatientVisitAddAssessment.class, R.id.imageButton_Condition, "Asthma", "An error occured during the Add Assessment process, please contact support.");
	}

	@Test
	public void icd10ConditionsAddEditDelete() throws Exception {
		Fragment fragment = section("doctor", "doc123", "Assessment Conditions ICD10");
		ListView list = fragment.getView().findViewById(R.id.ListAssessmentConditionsICD10);
		waitFor(() -> list.getCount() == 2);
		assertEquals("J45.9: Asthma, unspecified\n04 Mar 2024\n--\nI10: Essential (primary) hypertension\n20 Nov 2023\n--\n", rows(list));

		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddAssessmentICD10 add = popup(PopupMenuPatientVisitAddAssessmentICD10.class);
		pick(add.findViewById(R.id.imageButton_Condition), "Asthma, unspecified");
		add.findViewById(R.id.btn_Save).performClick();
		// The picked condition is already on the visit, so saving is refused with the
		// empty-or-duplicate message.
		assertEquals("You cannot add an empty condition or the same condition twice for the same patient visit diagnoses.", alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// Picking by code replaces the choice with one not yet listed; the saved row then shows
		// the code and its description.
		pick(add.findViewById(R.id.imageButton_Code), "H66.9");
		add.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> add.isFinishing() && list.getCount() == 3);
		assertTrue(rows(list), rows(list).contains("H66.9: Otitis media, unspecified"));

		// Row 1 is icd-2, the row checked below; its edit popup comes prefilled with the physician
		// stored with it.
		list.getAdapter().getView(1, null, list).performClick();
		PopupMenuPatientVisitAddAssessmentICD10 edit = popup(PopupMenuPatientVisitAddAssessmentICD10.class);
		assertEquals("Dr. Sami Haddad", ((EditText) edit.findViewById(R.id.EditText_Physician)).getText().toString());
		((EditText) edit.findViewById(R.id.editText_AgeofOnset)).setText("44");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("44", service.find("AssessmentConditionsICD10", "PVAssessmentConditionsICD10ID", "icd-2").getString("AgeOfOnset"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> list.getCount() == 2 && service.find("AssessmentConditionsICD10", "PVAssessmentConditionsICD10ID", "icd-1") == null);
	}

	@Test
	public void planMedicationsAddEditDelete() throws Exception {
		Fragment fragment = section("doctor", "doc123", "Plan Medications");
		ListView list = fragment.getView().findViewById(R.id.ListPlanMedications);
		waitFor(() -> list.getCount() == 2);
		assertEquals("Amoxicillin 500 mg\n04 Mar 2024\n--\nParacetamol 500 mg\n04 Mar 2024\n--\n", rows(list));

		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddPlanMedications add = popup(PopupMenuPatientVisitAddPlanMedications.class);
		pick(add.findViewById(R.id.imageButton_Medication), "Ibuprofen 400 mg");
		// Reopening the list and cancelling must keep the pick, shown by the saved row below.
		lookAgain(add.findViewById(R.id.imageButton_Medication));
		((EditText) add.findViewById(R.id.editText_Dose)).setText("2 tablets");
		add.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> add.isFinishing() && list.getCount() == 3);
		assertTrue(rows(list), rows(list).contains("Ibuprofen 400 mg"));
		// med-2 is the fixture's medicine id for the picked name, so this finds the row just
		// added.
		assertEquals("2 tablets", service.find("PlanMedications", "MedicineID", "med-2").getString("Dose"));

		list.getAdapter().getView(0, null, list).performClick();
		PopupMenuPatientVisitAddPlanMedications edit = popup(PopupMenuPatientVisitAddPlanMedications.class);
		assertEquals("Amoxicillin 500 mg", ((TextView) edit.findViewById(R.id.textView_Medication)).getText().toString());
		((EditText) edit.findViewById(R.id.editText_PeriodDays)).setText("10");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing());
		JSONObject edited = service.find("PlanMedications", "PVPlanMedicationID", "pm-1");
		// editText_PeriodDays is stored under the Period key.
		assertEquals("10", edited.getString("Period"));
		// Editing keeps the row's link to its assessment condition ac-1.
		assertEquals("ac-1", edited.getString("PVAssessmentConditionID"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> list.getCount() == 2 && service.find("PlanMedications", "PVPlanMedicationID", "pm-2") == null);

		addWithoutService(fragment, PopupMenuPatientVisitAddPlanMedications.class, R.id.imageButton_Medication, "Ibuprofen 400 mg", "An error occured during the Add Plan Medications process, please contact support.");
	}

	@Test
	public void planProceduresAddEditDelete() throws Exception {
		Fragment fragment = section("doctor", "doc123", "Plan Procedures");
		ListView list = fragment.getView().findViewById(R.id.ListPlanProcedures);
		waitFor(() -> list.getCount() == 2);
		// The second row has no date line, the case of a procedure stored without a planned time.
		assertEquals("Nebulization\n04 Mar 2024 11:00\n--\nWound dressing\n--\n", rows(list));

		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddPlanProcedures add = popup(PopupMenuPatientVisitAddPlanProcedures.class);
		pick(add.findViewById(R.id.imageButton_Procedure), "Ear irrigation");
		((EditText) add.findViewById(R.id.editText_location)).setText("Room 2");
		add.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> add.isFinishing() && list.getCount() == 3);
		assertTrue(rows(list), rows(list).contains("Ear irrigation"));
		// proc-4 is the fixture's procedure id for the picked name; the location field is stored
		// under the lower-case location key.
		assertEquals("Room 2", service.find("PlanProcedures", "MedicalProcedureID", "proc-4").getString("location"));

		list.getAdapter().getView(0, null, list).performClick();
		PopupMenuPatientVisitAddPlanProcedures edit = popup(PopupMenuPatientVisitAddPlanProcedures.class);
		((EditText) edit.findViewById(R.id.editText_MoreDetails)).setText("Salbutamol 2.5 mg");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("Salbutamol 2.5 mg", service.find("PlanProcedures", "PVPlanProceduresID", "pp-1").getString("MoreDetails"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> list.getCount() == 2 && service.find("PlanProcedures", "PVPlanProceduresID", "pp-2") == null);
	}

	@Test
	public void planProceduresCptAddEditDelete() throws Exception {
		Fragment fragment = section("doctor", "doc123", "Plan Procedures CPT");
		ListView list = fragment.getView().findViewById(R.id.ListPlanProceduresCPT);
		waitFor(() -> list.getCount() == 2);
		assertEquals("94640: Airway inhalation treatment\n04 Mar 2024 11:00\n--\n69210: Removal of impacted cerumen\n04 Mar 2024 11:30\n--\n",
				rows(list));

		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddPlanProceduresCPT add = popup(PopupMenuPatientVisitAddPlanProceduresCPT.class);
		// The procedure picked by name is then overridden by picking a code, and the saved row
		// shows the code's own description, not the first pick.
		pick(add.findViewById(R.id.imageButton_Procedure), "Airway inhalation treatment");
		pick(add.findViewById(R.id.imageButton_Code), "12001");
		add.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> add.isFinishing() && list.getCount() == 3);
		assertTrue(rows(list), rows(list).contains("12001: Simple repair of superficial wound"));

		list.getAdapter().getView(0, null, list).performClick();
		PopupMenuPatientVisitAddPlanProceduresCPT edit = popup(PopupMenuPatientVisitAddPlanProceduresCPT.class);
		((EditText) edit.findViewById(R.id.editText_location)).setText("Treatment room");
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing());
		assertEquals("Treatment room", service.find("PlanProceduresCPT", "PVPlanProceduresCPTID", "cp-1").getString("location"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> list.getCount() == 2 && service.find("PlanProceduresCPT", "PVPlanProceduresCPTID", "cp-2") == null);
	}

	@Test
	public void planModalitiesAndExercisesAddEditDelete() throws Exception {
		Fragment fragment = section("ortho", "ort123", "Plan Modalities/Exercises");
		ListView list = fragment.getView().findViewById(R.id.ListPlanModalitiesAndExercises);
		waitFor(() -> list.getCount() == 2);
		assertEquals("Hot packs\n05 Mar 2024 09:00\n--\nQuadriceps strengthening\n06 Mar 2024 09:00\n--\n", rows(list));

		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddPlanModalitiesAndExercises add = popup(PopupMenuPatientVisitAddPlanModalitiesAndExercises.class);
		pick(add.findViewById(R.id.imageButton_ModalityAndExercise), "Ultrasound therapy");
		// Same cancel-after-pick check as in the medications test.
		lookAgain(add.findViewById(R.id.imageButton_ModalityAndExercise));
		add.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> add.isFinishing() && list.getCount() == 3);
		assertTrue(rows(list), rows(list).contains("Ultrasound therapy"));

		list.getAdapter().getView(0, null, list).performClick();
		PopupMenuPatientVisitAddPlanModalitiesAndExercises edit = popup(PopupMenuPatientVisitAddPlanModalitiesAndExercises.class);
		((CheckBox) edit.findViewById(R.id.checkBox_IsDone)).setChecked(true);
		edit.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> edit.isFinishing());
		JSONObject edited = service.find("PlanModalitiesAndExercises", "PVPlanModalitiesAndExercisesID", "me-1");
		assertTrue(edited.getBoolean("IsDone"));
		// The stored plan date day is still 5 after the edit, so ticking IsDone leaves the date
		// unchanged.
		assertEquals(5, edited.getInt("ExercisePlanDate_Day"));

		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		waitFor(() -> list.getCount() == 2 && service.find("PlanModalitiesAndExercises", "PVPlanModalitiesAndExercisesID", "me-2") == null);
	}

	@Test
	public void deletingARecordAlreadyDeletedSaysSo() {
		Fragment fragment = section("doctor", "doc123", "Plan Procedures");
		ListView list = fragment.getView().findViewById(R.id.ListPlanProcedures);
		waitFor(() -> list.getCount() == 2);
		// The record is removed in the service while the list still shows it, so the delete
		// targets a row that is already gone.
		service.delete("PlanProcedures", "PVPlanProceduresID", "pp-2");
		list.getAdapter().getView(1, null, list).findViewById(R.id.imageButton_Delete).performClick();
		yes();
		// The delete reports Already Deleted instead of a generic error.
		assertEquals("Already Deleted", alertMessage());
	}

	@Test
	public void savingWithAnExpiredSessionLogsOut() {
		Fragment fragment = section("doctor", "doc123", "Plan Procedures CPT");
		fragment.getView().findViewById(R.id.btn_add).performClick();
		PopupMenuPatientVisitAddPlanProceduresCPT add = popup(PopupMenuPatientVisitAddPlanProceduresCPT.class);
		// The token is overwritten after the popup has loaded, so only the save call carries it.
		PreferenceManager.getDefaultSharedPreferences(add).edit().putString("token", "expired").commit();
		pick(add.findViewById(R.id.imageButton_Code), "12001");
		add.findViewById(R.id.btn_Save).performClick();
		// The save starts Teriac instead of finishing the popup, and the table keeps its 2 rows.
		assertEquals(Teriac.class.getName(), nextStarted(add).getComponent().getClassName());
		assertEquals(2, service.rows("PlanProceduresCPT").size());
	}
}
