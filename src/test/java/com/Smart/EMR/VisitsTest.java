/*
 * Robolectric tests that drive a patient's Visits tab through the real activities: each test logs
 * in as the doctor, opens a patient from the patient list and switches the record to its Visits
 * tab before acting. The helpers chain the activities. `open` builds the activity that the
 * previous screen started, and `back` feeds the finished activity's result to the activity that
 * started it, so a popup must be saved or finished before it is handed back. Every test checks
 * both what the screen shows and the records kept in `service`, which the fixture fills and which
 * some tests change first. Several tests stop `service` to check the error alerts and that the
 * login token survives.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The patient's visits, adding/editing/deleting one, its section menu and sections. */
public class VisitsTest extends AppTest {

	/**
	 * Supplies the one JSON fixture whose records the tests look up by ID, such as visit v-4, or
	 * by patient name, such as Rami Saleh.
	 */
	@Override
	protected String[] data() {
		return new String[] {"src/test/resources/visits-data.json"};
	}

	/** Logs in, opens the patient from Home's patient list and switches the record to its Visits tab, once the list has loaded. */
	private TabVisits openVisits(String name) {
		Home home = login("doctor", "doc123");
		home.findViewById(R.id.btn_patients).performClick();
		// Patients is built from the intent that the button click started, and it loads
		// asynchronously. Waiting for its "Displayed Patients" header keeps `open` from searching
		// an empty list.
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		waitFor(() -> PatientsTest.shown(patients).startsWith("Displayed Patients"));
		View_data record = PatientsTest.open(patients, name);
		// Tab index 1 is the Visits tab; index 0 belongs to the record's first tab.
		record.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		// The visit list is filled asynchronously; only once its adapter becomes the visits
		// adapter are rows, positions and `TabVisits.activity` ready to use.
		waitFor(() -> visitList().getAdapter() instanceof ListAdapterPatientVisits);
		return (TabVisits) TabVisits.activity;
	}

	private static ListView visitList() {
		// Reads through the static `TabVisits.activity`, so this is only meaningful after
		// `openVisits` has run.
		return TabVisits.activity.findViewById(R.id.List_patient_Visits);
	}

	/** The rows of a list as the user sees them, one text block each. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		// Each row is built fresh by passing a null convertView, and its text is followed by '|'.
		// An empty list gives "", and a visit with no complaint gives a row such as "12 Feb
		// 2025\n|".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(screen(list.getAdapter().getView(i, null, list))).append('|');
		}
		return text.toString();
	}

	/** The activity that `from` started, opened with the program's intent. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = nextStarted(from);
		// Fails at once if the screen started some other activity than the one the test expects
		// next.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the finished activity back to the one that started it. */
	private static void back(Activity from, Activity done) {
		// The result code and data only count once the activity has called finish, for example
		// after its Save button.
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	/** Taps the row of the list whose item is the given text. */
	private static void pick(ListView list, String item) {
		int index = 0;
		// There is no bound check, so the item must be in the list; matching uses equals on the
		// adapter's items, not on row text.
		while (!item.equals(list.getAdapter().getItem(index))) {
			index++;
		}
		// Passes a null row view and uses the position as the id, which is enough for the
		// listeners these screens use.
		list.performItemClick(null, index, index);
	}

	/** Picks the item in the list of the popup window the click opened. */
	private static void pickInPopup(View click, int listId, String item) {
		click.performClick();
		// The popup that the click opened is the application's latest popup window, and its list
		// is found by `listId`.
		pick(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(listId), item);
	}

	/** Waits until the screen's progress dialog has gone. */
	private static void loaded() {
		// Also passes when no dialog was ever shown.
		waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the visit at the position and picks the item of the visit's popup menu, handing the choice back. */
	private static void visitMenu(TabVisits tab, int position, String item) {
		// Positions count the rows as shown, newest visit first; hidden visits take no position.
		visitList().performItemClick(null, position, position);
		Popup_Menu_Item_Visit menu = open(tab, Popup_Menu_Item_Visit.class);
		pick(menu.findViewById(R.id.listViewMenu), item);
		back(tab, menu);
	}

	/** Opens the section of the visit's section menu. */
	private static View section(TabVisits tab, String name) {
		pick(tab.findViewById(R.id.list_Menu), name);
		// The section fragment and its view are attached after the tap, so the test waits for both
		// before returning the view.
		waitFor(() -> tab.getSupportFragmentManager().findFragmentById(R.id.fragment_ScreenDataVisits) != null
				&& tab.getSupportFragmentManager().findFragmentById(R.id.fragment_ScreenDataVisits).getView() != null);
		return tab.getSupportFragmentManager().findFragmentById(R.id.fragment_ScreenDataVisits).getView();
	}

	/** Types the text into the Popup_EditText that `from` opened, saves it and hands it back. */
	private static void typeText(Activity from, String text) {
		Popup_EditText popup = open(from, Popup_EditText.class);
		((EditText) popup.findViewById(R.id.editText)).setText(text);
		popup.findViewById(R.id.btn_Save).performClick();
		back(from, popup);
	}

	@Test
	public void listsVisitsOverPages() {
		// Six visits, newest first. The 12 Feb 2025 visit has no chief complaint, so its row holds
		// only the date.
		openVisits("Rami Saleh");
		assertEquals("12 Feb 2025\n|05 Nov 2024\nRash\n|20 Aug 2024\nFever\n|15 May 2024\nHeadache\n|02 Mar 2024\nBack pain\n|"
				+ "10 Jan 2024\nCough\n|", rows(visitList()));
	}

	@Test
	public void aVisitHiddenFromTheDoctorLeavesEachRowOpeningItsOwnVisit() throws Exception {
		// All three records change before the tab opens, so the list loads with them: the doctor
		// is no longer an admin, and visit v-5 (the Rash visit) now belongs to another user.
		service.find("HealthCenters", "HCenterId", "hc-1").put("IsPatientFamilyHistoryRequired", 2);
		service.find("Users", "username", "doctor").put("IsAdmin", false);
		service.find("Visits", "PatientVisitID", "v-5").put("DoctorID", "user-officer");
		TabVisits tab = openVisits("Rami Saleh");
		// With the Rash visit hidden, row 1 is 20 Aug 2024. The title check below proves that a
		// tap opens the visit shown in that row and not the visit that held the position before
		// hiding.
		assertFalse(rows(visitList()).contains("Rash"));
		visitMenu(tab, 1, "View visit");
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);
		assertEquals("20 Aug 2024", View_data.textView_TitleView_Visits.getText().toString());
	}

	@Test
	public void addsVisitWithItsFirstMedicationAndAssessments() {
		TabVisits tab = openVisits("Rami Saleh");
		tab.findViewById(R.id.btn_add_visit).performClick();
		QuickAddVisit visit = open(tab, QuickAddVisit.class);
		loaded();
		// The visit's doctor defaults to the logged-in user's display name.
		assertEquals("Dr. Sami Haddad", ((Spinner) visit.findViewById(R.id.drop_down_VisitDoctor)).getSelectedItem());
		((CheckBox) visit.findViewById(R.id.checkBox_IsHospitalCase)).setChecked(true);
		pickInPopup(visit.findViewById(R.id.imageButton_NameHospital), R.id.listViewMenu, "Al Khalidi Hospital");
		visit.findViewById(R.id.textView_ChiefComplaint).performClick();
		typeText(visit, "Fever and cough");

		visit.findViewById(R.id.btn_Medications).performClick();
		PopupMenuQuickVisitAddMedications medication = open(visit, PopupMenuQuickVisitAddMedications.class);
		loaded();
		pickInPopup(medication.findViewById(R.id.textView_Medication), R.id.list_view, "Ibuprofen 400 mg");
		((EditText) medication.findViewById(R.id.editText_Dose)).setText("400 mg");
		((EditText) medication.findViewById(R.id.editText_Frequency)).setText("3");
		medication.findViewById(R.id.btn_Save).performClick();
		back(visit, medication);

		visit.findViewById(R.id.btn_Assessment).performClick();
		PopupMenuQuickVisitAddAssessment assessment = open(visit, PopupMenuQuickVisitAddAssessment.class);
		loaded();
		pickInPopup(assessment.findViewById(R.id.textView_Condition), R.id.list_view, "Asthma");
		assessment.findViewById(R.id.btn_Save).performClick();
		back(visit, assessment);

		visit.findViewById(R.id.btn_AssessmentICD10).performClick();
		PopupMenuQuickVisitAddAssessmentICD10 icd10 = open(visit, PopupMenuQuickVisitAddAssessmentICD10.class);
		loaded();
		// The condition is picked first and the code last. The row below shows "J45.9: Asthma,
		// unspecified", so the code picked last decides the stored entry (ICD10ID 101), not the
		// condition text.
		pickInPopup(icd10.findViewById(R.id.textView_Condition), R.id.list_view, "Otitis media, unspecified");
		pickInPopup(icd10.findViewById(R.id.textView_Code), R.id.list_view, "J45.9");
		icd10.findViewById(R.id.btn_Save).performClick();
		back(visit, icd10);

		assertEquals("Ibuprofen 400 mg\n|", rows(visit.findViewById(R.id.listView_Medications)));
		assertEquals("Asthma\n|", rows(visit.findViewById(R.id.listView_Assessment)));
		assertEquals("J45.9: Asthma, unspecified\n|", rows(visit.findViewById(R.id.listView_AssessmemtICD10)));
		// Saving writes to `service` asynchronously, hence the wait for the activity to finish
		// before its result is handed back.
		visit.findViewById(R.id.btn_Save).performClick();
		waitFor(visit::isFinishing);
		back(tab, visit);
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);

		// The new visit is found by its unique complaint, and its generated id then finds the
		// medication and assessment rows linked to it.
		JSONObject stored = service.find("Visits", "ChiefComplaint", "Fever and cough");
		assertEquals("Al Khalidi Hospital", stored.optString("HospitalName"));
		assertEquals("user-doctor", stored.optString("DoctorID"));
		String id = stored.optString("PatientVisitID");
		assertEquals("med-2", service.find("PlanMedications", "PatientVisitID", id).optString("MedicineID"));
		assertEquals("400 mg", service.find("PlanMedications", "PatientVisitID", id).optString("Dose"));
		assertEquals("cond-1", service.find("AssessmentConditions", "PatientVisitID", id).optString("MedicalConditionID"));
		assertEquals(101, service.find("AssessmentConditionsICD10", "PatientVisitID", id).optLong("ICD10ID"));
		// The six fixture visits plus the new one.
		assertEquals(7, visitList().getAdapter().getCount());
		// After the add, the record title shows the new visit's date.
		assertEquals(stored.optString("VisitDate"), View_data.textView_TitleView_Visits.getText().toString());
	}

	@Test
	public void editsVisitAndAsksForTheHospitalName() {
		TabVisits tab = openVisits("Rami Saleh");
		// Row 2 is the 20 Aug 2024 Fever visit, stored as v-4.
		visitMenu(tab, 2, "Edit visit");
		QuickAddVisit visit = open(tab, QuickAddVisit.class);
		loaded();
		assertEquals("20 Aug 2024", ((TextView) visit.findViewById(R.id.VisitDate)).getText().toString());
		assertEquals("Fever", ((TextView) visit.findViewById(R.id.textView_ChiefComplaint)).getText().toString());
		assertTrue(((CheckBox) visit.findViewById(R.id.checkBox_IsHospitalCase)).isChecked());
		EditText hospital = visit.findViewById(R.id.editText_NameHospital);
		assertEquals("Jordan Hospital", hospital.getText().toString());
		// A name of only spaces counts as empty, so Save shows the required-name alert and the
		// activity stays open.
		hospital.setText(" ");
		visit.findViewById(R.id.btn_Save).performClick();
		assertEquals("Hospital name is required.", alertMessage());
		pickInPopup(visit.findViewById(R.id.imageButton_NameHospital), R.id.listViewMenu, "Al Khalidi Hospital");
		visit.findViewById(R.id.btn_Save).performClick();
		waitFor(visit::isFinishing);
		back(tab, visit);
		// The visits screen keeps hospital names in a static list by row; waiting on index 2 waits
		// for the reload after the edit.
		waitFor(() -> "Al Khalidi Hospital".equals(ViewDataPatientVisits.HospitalName.get(2)));
		JSONObject stored = service.find("Visits", "PatientVisitID", "v-4");
		assertEquals("Al Khalidi Hospital", stored.optString("HospitalName"));
		// The edit keeps the stored date and hour of the visit.
		assertEquals("20 Aug 2024 12", stored.optString("VisitDate") + " " + stored.optInt("VisitDate_Hour"));
		assertEquals(6, visitList().getAdapter().getCount());
	}

	@Test
	public void deletesVisitOrSaysItIsAlreadyDeleted() {
		TabVisits tab = openVisits("Rami Saleh");
		// v-1 (10 Jan 2024, row 5) is removed behind the screen's back, so the delete of a row
		// still shown finds nothing and reports it.
		service.delete("Visits", "PatientVisitID", "v-1");
		visitMenu(tab, 5, "Delete visit");
		// In this dialog the negative button goes on with the delete, as the alerts and counts
		// that follow show.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Already Deleted", alertMessage());
		visitMenu(tab, 4, "Delete visit");
		answer(DialogInterface.BUTTON_NEGATIVE);
		// 6 visits minus v-1 and v-2 leaves 4 rows once the list reloads.
		waitFor(() -> visitList().getAdapter().getCount() == 4);
		assertEquals(null, service.find("Visits", "PatientVisitID", "v-2"));
		assertEquals("12 Feb 2025\n|05 Nov 2024\nRash\n|20 Aug 2024\nFever\n|15 May 2024\nHeadache\n|", rows(visitList()));
	}

	@Test
	public void editsTheNutritionalHistory() {
		TabVisits tab = openVisits("Yara Saleh");
		visitMenu(tab, 0, "View visit");
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);
		View history = section(tab, "Nutritional Hx");
		EditText meals = history.findViewById(R.id.editText_NumberOfMeals);
		// The meal count shows the stored value 2 only after the section's load returns.
		waitFor(() -> meals.getText().toString().equals("2"));
		loaded();
		assertEquals("Picky", ((Spinner) history.findViewById(R.id.drop_down_FoodVariation)).getSelectedItem());
		assertEquals("Skips breakfast", ((TextView) history.findViewById(R.id.textView_AppetiteComments)).getText().toString());
		meals.setText("3");
		((CheckBox) history.findViewById(R.id.checkBox_VitaminsSupplements)).setChecked(true);
		history.findViewById(R.id.textView_VitaminsSupplementsComments).performClick();
		typeText(tab, "Vitamin D drops");
		history.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> service.find("NutritionalHx", "PatientVisitID", "v-7").optString("NumberOfMeals").equals("3"));
		loaded();
		JSONObject stored = service.find("NutritionalHx", "PatientVisitID", "v-7");
		assertEquals("Vitamin D drops", stored.optString("VitaminsSupplementsComments"));
		assertTrue(stored.optBoolean("VitaminsSupplements"));
		// Fields left alone keep their stored values through the save.
		assertEquals(2, stored.optInt("FoodVariation"));
		assertEquals("Skips breakfast", stored.optString("AppetiteComments"));
		// A single row proves that saving updated the visit's existing history instead of adding a
		// second one.
		assertEquals(1, service.where("NutritionalHx", "PatientVisitID", "v-7").size());
	}

	@Test
	public void downloadsAndAddsVisitAttachments() throws Exception {
		TabVisits tab = openVisits("Rami Saleh");
		visitMenu(tab, 3, "View visit");
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);
		ListView list = section(tab, "Attachments").findViewById(R.id.List_patient_attachments);
		waitFor(() -> list.getAdapter() instanceof ListAdapterPatientVisitsAttachments);
		// Both fixture attachments belong to the 15 May 2024 visit (v-3) and show as 0 KB.
		assertEquals("Chest X-ray report\n15 May 2024\n0 KB\n|Sick leave\n15 May 2024\n0 KB\n|", rows(list));

		// Opening an attachment writes it under external storage, named after its id, and then
		// starts a view intent for that file.
		File download = new File(Environment.getExternalStorageDirectory(), "Teriac/va-1.txt");
		list.performItemClick(null, 0, 0);
		Intent view = nextStarted(tab);
		assertEquals("file://" + download.getPath(), view.getDataString());
		assertEquals("Chest X-ray: no consolidation\n", new String(Files.readAllBytes(download.toPath()), StandardCharsets.UTF_8));

		File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/peak-flow.txt");
		picked.getParentFile().mkdirs();
		Files.write(picked.toPath(), "Peak flow 420 L/min\n".getBytes(StandardCharsets.UTF_8));
		tab.getSupportFragmentManager().findFragmentById(R.id.fragment_ScreenDataVisits).getView().findViewById(R.id.btn_add_attachments).performClick();
		View form = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) form.findViewById(R.id.editText_AttachmentTitle)).setText("Peak flow diary");
		form.findViewById(R.id.btn_browse_file).performClick();
		// Plays the file chooser that Browse started, answering with the picked file's URI.
		shadowOf(tab).receiveResult(nextStarted(tab), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		form.findViewById(R.id.btn_Save).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		JSONObject stored = service.find("PatientVisitAttachments", "AttachmentTitle", "Peak flow diary");
		assertEquals("v-3", stored.optString("PatientVisitID"));
		JSONObject file = service.find("Files", "FileName", stored.optString("Filename"));
		// The file is stored Base64 encoded; the MIME decoder also accepts line breaks inside the
		// encoding.
		assertEquals("Peak flow 420 L/min\n", new String(Base64.getMimeDecoder().decode(file.optString("FileData")), StandardCharsets.UTF_8));

		// With the service stopped, both saving and reloading a section show an alert. The token
		// still being there shows that these failures keep the user logged in.
		service.stop();
		form.findViewById(R.id.btn_Save).performClick();
		assertEquals("Please try again later.", alertMessage());
		pick(tab.findViewById(R.id.list_Menu), "Attachments");
		assertEquals("Unable to load data, please try again", alertMessage());
		assertTrue(Teriac.Get_Token(tab) != null);
	}

	@Test
	public void viewVisitOpensItsSectionMenu() {
		TabVisits tab = openVisits("Rami Saleh");
		visitMenu(tab, 3, "View visit");
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);
		// The viewed visit offers these eight sections in this order.
		assertEquals("Chief Complaint\n|History of Present Illness\n|Attachments\n|Assessment Conditions\n|Assessment Conditions ICD10\n|"
				+ "Plan Medications\n|Plan Procedures\n|Plan Procedures CPT\n|", rows(tab.findViewById(R.id.list_Menu)));
		assertEquals("15 May 2024", View_data.textView_TitleView_Visits.getText().toString());
	}

	@Test
	public void addsTheChiefComplaint() {
		TabVisits tab = openVisits("Rami Saleh");
		visitMenu(tab, 0, "View visit");
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);
		View chiefComplaint = section(tab, "Chief Complaint");
		View add = chiefComplaint.findViewById(R.id.btn_add);
		// The static progress dialog must close first; the add button is only checked and tapped
		// once the section's data have loaded.
		waitFor(() -> !View_data.pDialog.isShowing());
		// The 12 Feb 2025 visit (v-6) has no complaint, so the section shows its add button.
		assertTrue(add.isShown());
		add.performClick();
		typeText(tab, "Sore throat & fever");
		// The section shows the saved text once the save returns, and the stored complaint matches
		// it, including the ampersand.
		waitFor(() -> screen(chiefComplaint).equals("Sore throat & fever\n"));
		assertEquals("Sore throat & fever", service.find("Visits", "PatientVisitID", "v-6").optString("ChiefComplaint"));

		service.stop();
		pick(tab.findViewById(R.id.list_Menu), "Chief Complaint");
		assertEquals("Unable to load data, please try again", alertMessage());
		assertTrue(Teriac.Get_Token(tab) != null);
	}

	@Test
	public void addsTheHistoryOfPresentIllness() {
		TabVisits tab = openVisits("Rami Saleh");
		// Row 1 is the 05 Nov 2024 Rash visit, v-5.
		visitMenu(tab, 1, "View visit");
		waitFor(() -> tab.findViewById(R.id.list_Menu) != null);
		View history = section(tab, "History of Present Illness");
		waitFor(() -> !View_data.pDialog.isShowing());
		history.findViewById(R.id.btn_add).performClick();
		typeText(tab, "Itchy rash on both arms for 3 days");
		// The new history shows in the section and is stored on visit v-5 itself, not in a
		// separate table.
		waitFor(() -> screen(history).equals("Itchy rash on both arms for 3 days\n"));
		assertEquals("Itchy rash on both arms for 3 days", service.find("Visits", "PatientVisitID", "v-5").optString("HistoryOfPresentIllness"));
	}
}
