/*
 * Opens specialty sections of a patient's Profile as different specialist accounts and checks the
 * values each section shows. The class loads its own people and records files. The section helper
 * walks from login through Home, the Patients list and the patient's record. It then taps the
 * named Profile menu entry and waits for the fragment in the profile data pane. Inner tabs are
 * shown through tab, list rows are read through rows, and row details come from the popup window
 * the last tap opened. Most reads wait first, because the sections fill in from the service after
 * they appear.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The specialty sections of a patient's profile. */
public class SpecialtyTest extends AppTest {

	@Override
	protected String[] data() {
		// This class reads its data from these two files, one of people and one of specialty
		// records, which hold the values the tests expect.
		return new String[] { "src/test/resources/specialty-people.json", "src/test/resources/specialty-records.json" };
	}

	/**
	 * Compares each adapter item by equals from the top; -1 means the entry is absent, which
	 * section reports as a failed assertion naming it.
	 */
	static int indexOf(ListView list, String item) {
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/** Logs in, opens the patient from the Patients list and taps the Profile section of that name; returns it once shown. */
	Fragment section(String user, String password, String patient, String name) {
		Home home = login(user, password);
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		waitFor(() -> PatientsTest.shown(patients).startsWith("Displayed Patients"));
		View_data record = PatientsTest.open(patients, patient);
		// The record opens on its Profile tab, whose current view holds the section menu.
		ListView sections = record.getTabHost().getCurrentView().findViewById(R.id.list_Menu);
		int at = indexOf(sections, name);
		assertTrue(name + " listed", at >= 0);
		// performItemClick needs a row view, so one is built from the adapter for that position;
		// the position is passed as the id too.
		sections.performItemClick(sections.getAdapter().getView(at, null, sections), at, at);
		// Both the fragment and its view are awaited, since getView stays null until the fragment
		// has created its view.
		waitFor(() -> shown() != null && shown().getView() != null);
		return shown();
	}

	/** The fragment in the Profile tab's data pane. */
	static Fragment shown() {
		// myFragmentManager is a static field of TabProfile, so this reads whatever fragment the
		// latest profile put in its data pane.
		return TabProfile.myFragmentManager.findFragmentById(R.id.fragment_ScreenDataProfile);
	}

	/** Waits until the view shows the text, and returns what it shows. */
	static String shows(View view, String text) {
		// Waiting and reading both go through screen, so the returned text is the same rendering
		// the wait matched on.
		waitFor(() -> screen(view).contains(text));
		return screen(view);
	}

	/** Waits until the list holds the given number of rows, and returns the texts of all its rows (scrolled through). */
	static String rows(View tab, int listId, int count) {
		ListView list = tab.findViewById(listId);
		// The count is awaited because the adapter fills after the tab appears; each row is then
		// built from the adapter, so rows outside the visible area are read too.
		waitFor(() -> list.getCount() == count);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < count; i++) {
			rows.append(screen(list.getAdapter().getView(i, null, list)));
		}
		return rows.toString();
	}

	static View popup() {
		// Takes the popup window shown most recently anywhere in the app and fails unless it is
		// still showing, then returns its content view for reading.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void natalHistory() {
		Fragment natal = section("pediatrician", "ped123", "Lina Samir Odeh", "Natal Hx");
		// One value is awaited as the sign that the section has loaded, and the remaining values
		// are checked in that same page text.
		String page = shows(natal.getView(), "39 weeks");
		assertTrue(page, page.contains("3.2 kg"));
		assertTrue(page, page.contains("Elective caesarean section"));
		assertTrue(page, page.contains("Cephalic"));
		assertTrue(page, page.contains("Longitudinal"));
		assertTrue(page, page.contains("Spinal"));
	}

	@Test
	public void neonatalHistory() {
		Fragment neonatal = section("pediatrician", "ped123", "Lina Samir Odeh", "Neonatal Hx");
		String page = shows(neonatal.getView(), "Good cry");
		assertTrue(page, page.contains("> 100/minute"));
		assertTrue(page, page.contains("Some flexion of extremities"));
		assertTrue(page, page.contains("Body pink, extremities blue"));
		// Yes/no findings are check boxes, so they are checked by their state rather than by the
		// page text.
		assertTrue(((CheckBox) neonatal.getView().findViewById(R.id.checkBox_Jaundice)).isChecked());
		assertFalse(((CheckBox) neonatal.getView().findViewById(R.id.checkBox_Fever)).isChecked());
	}

	@Test
	public void aSectionWithoutRecordsShowsNoData() {
		// This patient has no natal records, so the data pane must end up holding the NoData
		// fragment with only its message.
		section("pediatrician", "ped123", "Omar Fadi Nassar", "Natal Hx");
		waitFor(() -> shown() instanceof NoData);
		assertEquals("No data\n", shows(shown().getView(), "No data"));
	}

	/** Shows the tab of the section's TabHost, as tapping it does, and returns the tab activity's view. */
	static View tab(TabHost tabs, int index) {
		// Setting the tab and then idling the main looper lets the tab's activity finish its setup
		// before its view is returned.
		tabs.setCurrentTab(index);
		shadowOf(Looper.getMainLooper()).idle();
		return tabs.getCurrentView();
	}

	/** Taps the list's row, as the user does. */
	static void tap(ListView list, int row) {
		// As in section, a row view is built from the adapter and the position doubles as the id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void systemReviewsOpenQuestionsAndNotes() {
		Fragment reviews = section("pediatrician", "ped123", "Lina Samir Odeh", "Systems Reviews");
		ListView list = reviews.getView().findViewById(R.id.ListSystemReview);
		// Two reviews are listed, each titled with its system and date.
		waitFor(() -> list.getCount() == 2);
		assertEquals("Respiratory System (10 Jan 2024)", list.getItemAtPosition(0));
		assertEquals("Cardiovascular System (02 Feb 2024)", list.getItemAtPosition(1));
		tap(list, 0);
		// The tapped review opens in a popup with its own TabHost: the questions tab first and the
		// notes tab second.
		TabHost tabs = popup().findViewById(R.id.tabhost1);
		String questions = shows(tabs.getCurrentView(), "Cough");
		assertTrue(questions, questions.contains("Onset year: 2022\nstill A problem\nNotes: At night"));
		// An unanswered question still shows every label, with an empty onset year and empty
		// notes.
		assertTrue(questions, questions.contains("Wheezing\nOnset year: \nNot problem\nNotes: "));
		assertEquals("Notes: Seasonal wheeze\n", screen(tab(tabs, 1)));
	}

	@Test
	public void immunizationInfoAndHistory() {
		Fragment immunization = section("pediatrician", "ped123", "Lina Samir Odeh", "Immunization");
		TabHost tabs = immunization.getView().findViewById(R.id.tabHost_data_immunization);
		View info = tabs.getCurrentView();
		// The info tab is current on opening, and its dates and vaccine check boxes load together.
		String page = shows(info, "05 May 2023");
		assertTrue(page, page.contains("12 Jun 2023"));
		assertTrue(((CheckBox) info.findViewById(R.id.checkBox_AnnualFluVaccine)).isChecked());
		assertFalse(((CheckBox) info.findViewById(R.id.checkBox_PneumococcalVaccine)).isChecked());
		assertTrue(((CheckBox) info.findViewById(R.id.checkBox_TuberculosisSkinTestNegative)).isChecked());
		View history = tab(tabs, 1);
		// The history tab lists two vaccines, each shown as a date followed by a name.
		String vaccines = rows(history, R.id.ListImmunizationHistory, 2);
		assertTrue(vaccines, vaccines.contains("15 May 2019\nHepatitis B\n20 Mar 2020\nMMR"));
		// Tapping the first vaccine opens its details, including the vaccine type, dose and lot
		// text, in a popup.
		tap(history.findViewById(R.id.ListImmunizationHistory), 0);
		String details = screen(popup());
		assertTrue(details, details.contains("Hepatitis B\nVaccine type\nRecombinant\nDose\n2nd dose"));
		assertTrue(details, details.contains("HB-2291"));
	}

	@Test
	public void antenatalHistoryAndMedications() {
		Fragment antenatal = section("pediatrician", "ped123", "Lina Samir Odeh", "Antenatal Hx");
		TabHost tabs = antenatal.getView().findViewById(R.id.tabhost_data_antenatal_hx);
		View history = tabs.getCurrentView();
		String page = shows(history, "Dental X-ray");
		assertTrue(page, page.contains("Mother mental health\nPoor\nAge at pregnancy\n29\nMother blood type\nA-"));
		assertTrue(page, page.contains("Radiation exposure trimester\nFirst"));
		assertTrue(((CheckBox) history.findViewById(R.id.checkBox_Gestationaldiabetes)).isChecked());
		View medications = tab(tabs, 1);
		// Two medications are listed by name; tapping row 1 opens the second one's details.
		String list = rows(medications, R.id.ListAntenatalHxMedications, 2);
		assertTrue(list, list.contains("Folic acid\nFerrous sulfate"));
		tap(medications.findViewById(R.id.ListAntenatalHxMedications), 1);
		String details = screen(popup());
		assertTrue(details, details.contains("Ferrous sulfate\nTrimester\nSecond"));
		assertTrue(details, details.contains("Indication\nAnemia"));
	}

	@Test
	public void growthAndDevelopmentWithDentalEruptions() {
		// The entry name is matched exactly as the menu spells it, including "Developement".
		Fragment growth = section("pediatrician", "ped123", "Lina Samir Odeh", "Growth & Developement");
		TabHost tabs = growth.getView().findViewById(R.id.tabhost_data_growth_and_developement);
		String milestones = shows(tabs.getCurrentView(), "3 months");
		assertTrue(milestones, milestones.contains("Walked alone\n13 months"));
		assertTrue(milestones, milestones.contains("Same as siblings"));
		String primary = shows(tab(tabs, 1), "Lower incisors first");
		assertTrue(primary, primary.contains("Left center incisor\n9\nRight center incisor\n10"));
		// The third tab has no data and shows only the No data text.
		assertEquals("No data\n", shows(tab(tabs, 2), "No data"));
	}

	@Test
	public void developmentScreeningTests() {
		Fragment dst = section("pediatrician", "ped123", "Lina Samir Odeh", "Development Screening Test");
		TabHost tabs = dst.getView().findViewById(R.id.tabhost_data_development_screening_test);
		View behavior = tabs.getCurrentView();
		String page = shows(behavior, "Always Complies");
		assertTrue(((CheckBox) behavior.findViewById(R.id.checkBox_Typical1)).isChecked());
		// Each screening row shows the item, Passed or Failed, and a percentage.
		String gross = rows(tab(tabs, 1), R.id.List_DST_gross_motor, 2);
		assertTrue(gross, gross.contains("Walks well\nPassed\n90%\nKicks ball forward\nPassed\n75%"));
		assertEquals("Names one color\nFailed\n50%\n", rows(tab(tabs, 2), R.id.List_DST_language, 1));
		// The fourth tab has no records and shows No data.
		assertEquals("No data\n", shows(tab(tabs, 3), "No data"));
	}

	@Test
	public void ophthalmologyReadingsByDateAndTime() {
		// As the ophthalmologist, the section opens on the latest of two reading dates and its
		// time.
		Fragment readings = section("ophthalmologist", "oph123", "Rami Adel Khoury", "Ophthalmology Readings");
		View page = readings.getView();
		Spinner dates = page.findViewById(R.id.drop_down_list_date);
		Spinner times = page.findViewById(R.id.drop_down_list_time);
		TabHost tabs = page.findViewById(R.id.tabhost_data_ophthalmolog);
		String latest = shows(tabs.getCurrentView(), "Glasses prescribed");
		assertEquals(2, dates.getCount());
		assertEquals("12 Sep 2024", dates.getSelectedItem());
		assertEquals("04:05 PM", times.getSelectedItem());
		assertEquals("Follow-up", ((EditText) page.findViewById(R.id.editText_ReadingType)).getText().toString());
		assertTrue(latest, latest.contains("Right eye IOP\n13\nLeft eye IOP\n14"));
		// The refraction value is read through a static view field on that tab's class rather than
		// through the page.
		assertEquals("-1.00", DataOphthalmologyRefractometerKeratometer.RRMSphere.getText().toString());
		// read-only in the profile
		assertFalse(DataOphthalmologyReadings.REIOP.isEnabled());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.imageButton_Add).getVisibility());

		// Choosing the earlier date also changes the selected time and reloads the tabs with that
		// reading.
		dates.setSelection(1);
		String earlier = shows(tabs.getCurrentView(), "Mild myopia right eye");
		assertEquals("09:30 AM", times.getSelectedItem());
		assertTrue(earlier, earlier.contains("Right eye cornea\nClear"));
		// The second tab shows that reading's refraction, including the axis values of each eye.
		String refraction = shows(tab(tabs, 1), "-1.25");
		assertTrue(refraction, refraction.contains("Right eye axis\n90\nLeft eye axis\n85"));
	}

	@Test
	public void teethSummaryWithNotesAndProcedures() {
		Fragment teeth = section("dentist", "den123", "Rami Adel Khoury", "Teeth Summary");
		TabHost tabs = teeth.getView().findViewById(R.id.tabhost_data_teeth);
		View list = tabs.getCurrentView();
		// Sixteen tooth rows are read, each showing the tooth, its notes count and its procedures
		// count.
		String upper = rows(list, R.id.List_Teeth, 16);
		assertTrue(upper, upper.startsWith("Center Incisor, Right, (Permanent)\n0\nNotes\n0\nProcedure\n"));
		assertTrue(upper, upper.contains("First Molar, Right, (Permanent)\n2\nNotes\n2\nProcedure\n"));
		ListView teethList = list.findViewById(R.id.List_Teeth);
		// a tooth without notes
		teethList.getAdapter().getView(0, null, teethList).findViewById(R.id.rowTextCountNotesTeeth).performClick();
		// The first tooth has zero notes, so tapping its count raises an alert instead of opening
		// a list.
		assertEquals("There is no notes on this tooth.", alertMessage());

		// Row 5 has two notes; tapping its count switches the current tab to that tooth's notes
		// and sets the profile title.
		teethList.getAdapter().getView(5, null, teethList).findViewById(R.id.rowTextCountNotesTeeth).performClick();
		assertEquals("Right, Upper Jaw, First Molar", View_data.textView_TitleView_Profile.getText().toString());
		assertEquals("Sensitive to cold\nCrack on the buccal cusp\n", rows(tabs.getCurrentView(), R.id.ListTeethNotes, 2));

		// While notes are shown, the menu button reads Teeth Menu; tapping it goes back to the
		// teeth list tab, whose tag is the class name.
		assertEquals("Teeth Menu", View_data.textView_btn_menu_list_Profile.getText().toString());
		View_data.LinearLayout_btn_menu_list_Profile.performClick();
		assertEquals(DataTeethList.class.toString(), tabs.getCurrentTabTag());
		// The tab builds its list again, so the view is looked up afresh and its 16 rows are
		// awaited.
		ListView again = tabs.getCurrentView().findViewById(R.id.List_Teeth);
		waitFor(() -> again.getCount() == 16);
		// Tapping the same tooth's procedures count shows its two procedures, and the first one's
		// details open in a popup.
		again.getAdapter().getView(5, null, again).findViewById(R.id.rowTextCountProcedureTeeth).performClick();
		View procedures = tabs.getCurrentView();
		assertEquals("14 Feb 2024\nRoot canal treatment\n28 Feb 2024\nCrown\n",
				rows(procedures, R.id.ListTeethProceduresAndSurgicalHistory, 2));
		tap(procedures.findViewById(R.id.ListTeethProceduresAndSurgicalHistory), 0);
		String details = screen(popup());
		assertTrue(details, details.contains("Root canal treatment\nTooth surface\nOcclusal"));
		assertTrue(details, details.contains("More details\nThree canals"));
	}
}
