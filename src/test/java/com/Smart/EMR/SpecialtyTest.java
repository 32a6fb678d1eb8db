package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs C20, C29, C32–C36, C39, C40: the specialty sections of a patient's profile. */
public class SpecialtyTest extends AppTest {

	@Override
	protected String[] data() {
		return new String[] { "src/test/resources/specialty-people.json", "src/test/resources/specialty-records.json" };
	}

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
		Teriac.View_data_ListViewProfile_IdItemOnClick = -1; // the record opens on its list of sections
		Home home = login(user, password);
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		ListView list = patients.findViewById(R.id.list_view_patient);
		waitFor(() -> indexOf(list, patient) >= 0);
		int row = indexOf(list, patient);
		list.performItemClick(null, row, row);
		View_data record = Robolectric.buildActivity(View_data.class, nextStarted(patients)).setup().get();
		waitFor(() -> record.getTabHost().getCurrentView() != null);
		ListView sections = record.getTabHost().getCurrentView().findViewById(R.id.list_Menu);
		int at = indexOf(sections, name);
		assertTrue(name + " listed", at >= 0);
		sections.performItemClick(sections.getAdapter().getView(at, null, sections), at, at);
		waitFor(() -> shown() != null && shown().getView() != null);
		return shown();
	}

	/** The fragment in the Profile tab's data pane. */
	static Fragment shown() {
		return TabProfile.myFragmentManager.findFragmentById(R.id.fragment_ScreenDataProfile);
	}

	/** Waits until the view shows the text, and returns what it shows. */
	static String shows(View view, String text) {
		waitFor(() -> screen(view).contains(text));
		return screen(view);
	}

	static View popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	@Test
	public void natalHistory() {
		Fragment natal = section("pediatrician", "ped123", "Lina Samir Odeh", "Natal Hx");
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
		assertTrue(((CheckBox) neonatal.getView().findViewById(R.id.checkBox_Jaundice)).isChecked());
		assertFalse(((CheckBox) neonatal.getView().findViewById(R.id.checkBox_Fever)).isChecked());
	}

	@Test
	public void aSectionWithoutRecordsShowsNoData() {
		section("pediatrician", "ped123", "Omar Fadi Nassar", "Natal Hx");
		waitFor(() -> shown() instanceof NoData);
		assertEquals("No data\n", shows(shown().getView(), "No data"));
	}
}
