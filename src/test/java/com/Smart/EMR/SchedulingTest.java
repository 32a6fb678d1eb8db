package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Jobs E66–E76, F77, F78: the day's appointments, booking, editing, deleting, calendar, reminders, notifications. */
public class SchedulingTest extends AppTest {

	@Override
	protected String[] data() {
		return new String[] {"src/test/resources/scheduling-data.json"};
	}

	@Test
	public void dayListsTheAppointmentsOfTheChosenCalendar() {
		Scheduling scheduling = openDay(2031, 6, 12);
		String all = rows(scheduling, R.id.list_view_scheduling);
		assertTrue(all, all.matches("(?s)09:00 AM - 09:20 AM\nKhaled Omar Mansour\nDr. Sami Haddad.*Rami Fares.*Nour Adel\nDr. Rana Aziz.*Staff meeting.*Lama Mansour.*"));

		String room = calendar(scheduling, "Operations Room 1", "Lama Mansour");
		assertEquals(1, room.split("\\|").length - 1);
		String doctor = calendar(scheduling, "Dr. Rana Aziz", "Nour Adel");
		assertFalse(doctor, doctor.contains("Khaled"));
		String mine = calendar(scheduling, "My scheduled items", "Staff meeting");
		assertFalse(mine, mine.contains("Nour Adel"));
		assertEquals(4, mine.split("\\|").length - 1);
	}

	@Test
	public void swipeTodayAndDatePickerMoveBetweenDays() {
		Scheduling scheduling = openDay(2031, 6, 12);
		ListView list = scheduling.findViewById(R.id.list_view_scheduling);
		swipe(list, -300);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Huda Salem"));
		assertEquals("2031-Jun-13,Fri", text(scheduling, R.id.Set_date));
		swipe(list, 300);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Rami Fares"));
		assertEquals("2031-Jun-12,Thu", text(scheduling, R.id.Set_date));

		scheduling.findViewById(R.id.btn_Today).performClick();
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("No appointments in this date"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MMM-dd,EE").format(new java.util.Date()), text(scheduling, R.id.Set_date));
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in, opens Scheduling from Home and picks the day with the date picker. */
	Scheduling openDay(int year, int month, int day) {
		Home home = login("doctor", "doc123");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.btn_scheduling).performClick();
		Scheduling scheduling = Robolectric.buildActivity(Scheduling.class, nextStarted(home)).setup().get();
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("No appointments in this date"));
		scheduling.findViewById(R.id.Set_date).performClick();
		Intent pick = nextStarted(scheduling);
		Popup_Date popup = Robolectric.buildActivity(Popup_Date.class, pick).setup().get();
		((DatePicker) popup.findViewById(R.id.DatePicker1)).updateDate(year, month - 1, day);
		popup.findViewById(R.id.btn_save).performClick();
		back(popup, pick, scheduling);
		waitFor(() -> !rows(scheduling, R.id.list_view_scheduling).contains("No appointments in this date"));
		return scheduling;
	}

	/** Chooses the calendar by its name and waits until the list holds the expected name. */
	static String calendar(Scheduling scheduling, String name, String expected) {
		Spinner dropDown = scheduling.findViewById(R.id.drop_down);
		for (int i = 0; i < dropDown.getCount(); i++) {
			if (dropDown.getItemAtPosition(i).equals(name)) {
				dropDown.setSelection(i);
			}
		}
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains(expected) && !ShadowDialog.getLatestDialog().isShowing());
		return rows(scheduling, R.id.list_view_scheduling);
	}

	/** The rows of a list, each ending with "|". */
	static String rows(Activity activity, int listId) {
		ListView list = activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.append(screen(adapter.getView(i, null, list))).append("|\n");
		}
		return rows.toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A horizontal swipe over the view (negative dx = to the left). */
	static void swipe(View view, float dx) {
		float x = dx < 0 ? 400 : 50;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, 110, 0));
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void back(Activity from, Intent started, Activity to) {
		waitFor(from::isFinishing);
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
