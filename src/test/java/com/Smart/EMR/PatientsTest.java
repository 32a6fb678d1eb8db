package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs B8–B12: browse, search, quick add and open patients, call a patient. */
public class PatientsTest extends AppTest {

	/** Home's Patients button opens the list. */
	Patients patients(String user, String password) {
		Home home = login(user, password);
		home.findViewById(R.id.btn_patients).performClick();
		Patients patients = Robolectric.buildActivity(Patients.class, nextStarted(home)).setup().get();
		waitFor(() -> shown(patients).startsWith("Displayed Patients"));
		return patients;
	}

	static String shown(Patients patients) {
		return ((TextView) patients.findViewById(R.id.textView_Displayed_patients)).getText().toString();
	}

	static ListView list(Patients patients) {
		return patients.findViewById(R.id.list_view_patient);
	}

	/** Taps the list's row of the given name and opens the record it starts. */
	static View_data open(Patients patients, String name) {
		ListView list = list(patients);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				View_data record = Robolectric.buildActivity(View_data.class, nextStarted(patients)).setup().get();
				waitFor(() -> record.getTabHost().getCurrentView() != null);
				return record;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void openPatientRecordShowsHeaderAndProfileSections() {
		Patients patients = patients("doctor", "doc123");
		assertEquals("Displayed Patients: 6", shown(patients));
		View_data record = open(patients, "Amal Yousef Haddad");
		String header = screen(record.getWindow().getDecorView());
		assertTrue(header, header.contains("Amal Yousef Haddad"));
		assertTrue(header, header.contains("Female"));
		assertTrue(header, header.contains("0772345678"));
		TabHost tabs = record.getTabHost();
		assertEquals(2, tabs.getTabWidget().getTabCount());
		ListView sections = tabs.getCurrentView().findViewById(R.id.list_Menu);
		// an adult's general-practice sections: no pediatric ones
		assertEquals(17, sections.getCount());
		assertEquals("Notes", sections.getItemAtPosition(0));
		assertEquals("Echocardiogram Reports", sections.getItemAtPosition(15));
	}
}
