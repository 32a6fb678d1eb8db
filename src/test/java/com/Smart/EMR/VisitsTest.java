package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs D41–D47, D58, D65: the patient's visits, adding/editing/deleting one, its section menu and sections. */
public class VisitsTest extends AppTest {

	@Override
	protected String[] data() {
		return new String[] {"src/test/resources/visits-data.json"};
	}

	/** Logs in, opens the patient as Patients does and switches View_data to its Visits tab, once the list has loaded. */
	private TabVisits openVisits(String patientId) {
		Home home = login("doctor", "doc123");
		Teriac.View_data_CurrentTabTag = TabProfile.class.toString();
		Teriac.View_data_ListViewProfile_IdItemOnClick = -1;
		Teriac.View_data_ListViewProfile_getPositionForView = 0;
		Teriac.View_data_ListViewVisits_IdItemOnClick = -1;
		Teriac.View_data_ListViewVisitsOnClick_Id = -1;
		Robolectric.buildActivity(View_data.class,
				new Intent(home, View_data.class).putExtra("id", patientId).putExtra("PatientAddNew", false)).setup();
		waitFor(() -> View_data.tabHost.getTabWidget().getTabCount() == 2);
		View_data.tabHost.getTabWidget().getChildTabViewAt(1).performClick();
		waitFor(() -> visitList().getAdapter() instanceof ListAdapterPatientVisits);
		return (TabVisits) TabVisits.activity;
	}

	private static ListView visitList() {
		return TabVisits.activity.findViewById(R.id.List_patient_Visits);
	}

	/** The rows of a list as the user sees them, one text block each. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			text.append(screen(list.getAdapter().getView(i, null, list))).append('|');
		}
		return text.toString();
	}

	/** The activity that `from` started, opened with the program's intent. */
	private static <T extends Activity> T open(Activity from, Class<T> type) {
		Intent intent = nextStarted(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands the result of the finished activity back to the one that started it. */
	private static void back(Activity from, Activity done) {
		assertTrue(done.isFinishing());
		shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	@Test
	public void listsVisitsOverPages() {
		openVisits("pv-1");
		assertEquals("12 Feb 2025\n|05 Nov 2024\nRash\n|20 Aug 2024\nFever\n|15 May 2024\nHeadache\n|02 Mar 2024\nBack pain\n|"
				+ "10 Jan 2024\nCough\n|", rows(visitList()));
	}
}
