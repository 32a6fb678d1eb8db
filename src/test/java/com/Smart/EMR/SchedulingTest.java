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


	@Test
	public void bookForANewPatientNeedsAName() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		Intent started = add(scheduling, R.id.RadioButtonNewpatient);
		AddSchedulingNewPatient form = Robolectric.buildActivity(AddSchedulingNewPatient.class, started).setup().get();
		assertEquals("12 Jun 2031", text(form, R.id.Set_date));
		form.findViewById(R.id.btn_Save).performClick();
		waitAlert("Patient name is required.").dismiss();

		((TextView) form.findViewById(R.id.editText_PatientName)).setText("Samer Nabil");
		((TextView) form.findViewById(R.id.editText_PatientPhone)).setText("0799990000");
		((TextView) form.findViewById(R.id.editText_PatientEmail)).setText("samer.nabil@mail.example");
		pickTime(form, R.id.Set_Strat_time, 12, 0);
		assertEquals("12:10 PM", text(form, R.id.Set_End_time));
		form.findViewById(R.id.btn_Save).performClick();
		back(form, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Samer Nabil"));
		assertTrue(rows(scheduling, R.id.list_view_scheduling).contains("12:00 PM - 12:10 PM\nSamer Nabil\nDr. Sami Haddad"));
		JSONObject stored = service.find("Scheduling", "name", "Samer Nabil");
		assertEquals("samer.nabil@mail.example", stored.getString("Email"));
		assertEquals("", stored.getString("PatientID"));
		assertEquals("user-doctor", stored.getString("Doctor"));
	}

	@Test
	public void bookForAnExistingPatientLinkedToTheVisitAfterTheSameDayWarning() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		Intent started = add(scheduling, R.id.RadioButtonExistingpatient);
		AddSchedulingExistingPatient form = Robolectric.buildActivity(AddSchedulingExistingPatient.class, started).setup().get();
		form.findViewById(R.id.btn_FindPatient).performClick();
		View popup = shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.EditText_Search)).setText("mansour");
		popup.findViewById(R.id.btn_search_text).performClick();
		ListView found = popup.findViewById(R.id.list_view);
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		assertTrue(screen(found.getAdapter().getView(0, null, found)).startsWith("Khaled Omar Mansour\nAge: "));
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		waitFor(() -> text(form, R.id.editText_PatientName).equals("Khaled Omar Mansour"));
		assertEquals("0795551234", text(form, R.id.editText_PatientPhone));

		form.findViewById(R.id.RadioButtonVisitFollowUp).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.tableRow_Visit_date).getVisibility());
		assertEquals("02 Jun 2031", text(form, R.id.editText_Visit_date));
		pickTime(form, R.id.Set_Strat_time, 17, 0);
		form.findViewById(R.id.btn_Save).performClick();
		waitAlert("The patient had another appointment in the same day with the same doctor, Do you still want to save this one?")
				.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		back(form, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("05:00 PM - 05:10 PM\nKhaled Omar Mansour"));
		JSONObject stored = service.where("Scheduling", "PatientID", "p-2001").get(1);
		assertEquals("v-2001", stored.getString("VisitID"));
		assertEquals(17, stored.getInt("StratTimeHH"));
	}

	@Test
	public void bookAnOtherAppointmentWithinWorkingHours() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		Intent started = add(scheduling, R.id.RadioButtonOtherAppointments);
		AddSchedulingOtherAppointments form = Robolectric.buildActivity(AddSchedulingOtherAppointments.class, started).setup().get();
		((TextView) form.findViewById(R.id.editText_Subject)).setText("Equipment maintenance");
		pickTime(form, R.id.Set_Strat_time, 7, 30);
		form.findViewById(R.id.btn_Save).performClick();
		waitAlert("Time is out of working hours.").dismiss();

		pickTime(form, R.id.Set_Strat_time, 18, 0);
		pickTime(form, R.id.Set_End_time, 19, 0);
		form.findViewById(R.id.btn_Save).performClick();
		back(form, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("06:00 PM - 07:00 PM\nEquipment maintenance"));
		assertTrue(service.find("Scheduling", "name", "Equipment maintenance").getBoolean("NotForPatient"));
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

	/** Add → the choice popup → the chosen kind; returns the intent of the form it opens. */
	static Intent add(Scheduling scheduling, int kind) {
		scheduling.findViewById(R.id.btn_Add_Scheduling).performClick();
		Intent choose = nextStarted(scheduling);
		Popup_Menu_Select_Add_Scheduling popup = Robolectric.buildActivity(Popup_Menu_Select_Add_Scheduling.class, choose).setup().get();
		popup.findViewById(kind).performClick();
		popup.findViewById(R.id.btn_Ok).performClick();
		back(popup, choose, scheduling);
		return nextStarted(scheduling);
	}

	/** Taps the time field and sets the time in its picker. */
	static void pickTime(Activity form, int field, int hour, int minute) {
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(field).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the alert with this message. */
	static AlertDialog waitAlert(String message) {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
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
