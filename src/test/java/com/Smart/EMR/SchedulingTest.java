/*
 * Robolectric tests that drive the scheduling screens the way a user would and check the day list,
 * the stored rows, calendar inserts, alarms and notifications. Each test logs in as the doctor and
 * opens a day through openDay. Every popup or form is then built from the intent that nextStarted
 * returns. After acting on it, back hands its result to the starter. The call order is click,
 * nextStarted, build, act, back; skipping back leaves the starter unaware that the screen closed,
 * so its list is not refreshed. Asynchronous work is awaited with waitFor conditions rather than
 * fixed delays.
 */
package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.GregorianCalendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** The day's appointments, booking, editing, deleting, calendar, reminders, notifications. */
public class SchedulingTest extends AppTest {

	/**
	 * The assertions below rely on the rows in this JSON fixture: the five appointments of 12 Jun
	 * 2031, the patients found by search, and ids such as s-1, s-2, s-4, p-2001 and v-2001.
	 */
	@Override
	protected String[] data() {
		return new String[] {"src/test/resources/scheduling-data.json"};
	}

	@Test
	public void dayListsTheAppointmentsOfTheChosenCalendar() {
		// Month 6 is June because openDay subtracts one before handing it to the zero-based
		// DatePicker.
		Scheduling scheduling = openDay(2031, 6, 12);
		String all = rows(scheduling, R.id.list_view_scheduling);
		// (?s) lets "." cross the row breaks, so one pattern checks the whole day in order: start
		// - end, then the name, then the doctor for patient rows.
		assertTrue(all, all.matches("(?s)09:00 AM - 09:20 AM\nKhaled Omar Mansour\nDr. Sami Haddad.*Rami Fares.*Nour Adel\nDr. Rana Aziz.*Staff meeting.*Lama Mansour.*"));

		// The third argument of calendar is the row count to wait for, so these calls also check
		// that Operations Room 1 and Dr. Rana Aziz each hold exactly one item.
		assertTrue(calendar(scheduling, "Operations Room 1", 1).contains("Lama Mansour"));
		assertTrue(calendar(scheduling, "Dr. Rana Aziz", 1).contains("Nour Adel"));
		// My scheduled items holds four rows; the Nour Adel booking belongs to Dr. Rana Aziz, so
		// it must be absent here.
		String mine = calendar(scheduling, "My scheduled items", 4);
		assertFalse(mine, mine.contains("Nour Adel"));
	}

	@Test
	public void swipeTodayAndDatePickerMoveBetweenDays() {
		Scheduling scheduling = openDay(2031, 6, 12);
		ListView list = scheduling.findViewById(R.id.list_view_scheduling);
		// A negative dx is a swipe to the left, which moves to the next day; the test then waits
		// for the latest dialog to close before reading rows.
		swipe(list, -300);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(rows(scheduling, R.id.list_view_scheduling).contains("09:30 AM - 09:45 AM\nHuda Salem"));
		assertEquals("2031-Jun-13,Fri", text(scheduling, R.id.Set_date));
		// The swipe back to the right is awaited on the list content itself, Rami Fares being a 12
		// June row.
		swipe(list, 300);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Rami Fares"));
		assertEquals("2031-Jun-12,Thu", text(scheduling, R.id.Set_date));

		// Today jumps to the real current date, and the list must show the empty message there.
		// The expected header is built with the same pattern in the default locale, so it matches
		// whatever today is.
		scheduling.findViewById(R.id.btn_Today).performClick();
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("No appointments in this date"));
		assertEquals(new java.text.SimpleDateFormat("yyyy-MMM-dd,EE").format(new java.util.Date()), text(scheduling, R.id.Set_date));
	}


	@Test
	public void bookForANewPatientNeedsAName() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		Intent started = add(scheduling, R.id.RadioButtonNewpatient);
		AddSchedulingNewPatient form = Robolectric.buildActivity(AddSchedulingNewPatient.class, started).setup().get();
		// The form shows the date as "dd MMM yyyy", unlike the "yyyy-MMM-dd,EE" header of the day
		// view.
		assertEquals("12 Jun 2031", text(form, R.id.Set_date));
		// Saving with an empty name must stop at the alert; it is dismissed so the same form can
		// be filled and saved again.
		form.findViewById(R.id.btn_Save).performClick();
		waitAlert("Patient name is required.").dismiss();

		((TextView) form.findViewById(R.id.editText_PatientName)).setText("Samer Nabil");
		((TextView) form.findViewById(R.id.editText_PatientPhone)).setText("0799990000");
		((TextView) form.findViewById(R.id.editText_PatientEmail)).setText("samer.nabil@mail.example");
		// Only the start time is picked; the end is filled as start plus ten minutes, so 12:00
		// gives 12:10 PM.
		pickTime(form, R.id.Set_Strat_time, 12, 0);
		assertEquals("12:10 PM", text(form, R.id.Set_End_time));
		form.findViewById(R.id.btn_Save).performClick();
		// The result is delivered to the day view, which must reload to show the new row.
		back(form, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Samer Nabil"));
		assertTrue(rows(scheduling, R.id.list_view_scheduling).contains("12:00 PM - 12:10 PM\nSamer Nabil\nDr. Sami Haddad"));
		// A patient booked as new has an empty PatientID, and the doctor field holds the logged-in
		// user's id rather than the display name.
		JSONObject stored = service.find("Scheduling", "name", "Samer Nabil");
		assertEquals("samer.nabil@mail.example", stored.getString("Email"));
		assertEquals("", stored.getString("PatientID"));
		assertEquals("user-doctor", stored.getString("Doctor"));

		// the same name typed in other letters is not the same-day patient: it is booked without asking
		Intent again = add(scheduling, R.id.RadioButtonNewpatient);
		AddSchedulingNewPatient second = Robolectric.buildActivity(AddSchedulingNewPatient.class, again).setup().get();
		((TextView) second.findViewById(R.id.editText_PatientName)).setText("samer nabil");
		((TextView) second.findViewById(R.id.editText_PatientPhone)).setText("0799990000");
		// 13:00 is shown as 01:00 PM - 01:10 PM. Back waits for the form to finish, so the test
		// passes only if no same-day warning held the save.
		pickTime(second, R.id.Set_Strat_time, 13, 0);
		second.findViewById(R.id.btn_Save).performClick();
		back(second, again, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("01:00 PM - 01:10 PM\nsamer nabil"));
	}

	@Test
	public void bookForAnExistingPatientLinkedToTheVisitAfterTheSameDayWarning() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		Intent started = add(scheduling, R.id.RadioButtonExistingpatient);
		AddSchedulingExistingPatient form = Robolectric.buildActivity(AddSchedulingExistingPatient.class, started).setup().get();
		// Find patient opens a popup window, not an activity, so its content view is fetched from
		// the application shadow.
		form.findViewById(R.id.btn_FindPatient).performClick();
		View popup = shadowOf(form.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) popup.findViewById(R.id.EditText_Search)).setText("mansour");
		popup.findViewById(R.id.btn_search_text).performClick();
		ListView found = popup.findViewById(R.id.list_view);
		// The search "mansour" must return exactly two rows. The first row reads the name, a line
		// break and "Age: ".
		waitFor(() -> found.getAdapter() != null && found.getAdapter().getCount() == 2);
		assertTrue(screen(found.getAdapter().getView(0, null, found)).startsWith("Khaled Omar Mansour\nAge: "));
		// Choosing the first row fills the form's name and phone from that patient's record, which
		// arrives asynchronously.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		waitFor(() -> text(form, R.id.editText_PatientName).equals("Khaled Omar Mansour"));
		assertEquals("0795551234", text(form, R.id.editText_PatientPhone));

		// Follow-up reveals the visit date row, filled with the date of the patient's visit, 02
		// Jun 2031.
		form.findViewById(R.id.RadioButtonVisitFollowUp).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.tableRow_Visit_date).getVisibility());
		assertEquals("02 Jun 2031", text(form, R.id.editText_Visit_date));
		pickTime(form, R.id.Set_Strat_time, 17, 0);
		form.findViewById(R.id.btn_Save).performClick();
		// Khaled already has the 09:00 booking with the same doctor on this day, so saving at
		// 17:00 raises the warning. In this dialog the negative button is the one that goes on to
		// save.
		waitAlert("The patient had another appointment in the same day with the same doctor, Do you still want to save this one?")
				.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		back(form, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("05:00 PM - 05:10 PM\nKhaled Omar Mansour"));
		// where returns every row with this PatientID. Index 1 is the new booking after the
		// fixture's s-1, and it carries the visit id and start hour 17.
		JSONObject stored = service.where("Scheduling", "PatientID", "p-2001").get(1);
		assertEquals("v-2001", stored.getString("VisitID"));
		assertEquals(17, stored.getInt("StratTimeHH"));
	}

	@Test
	public void bookAnOtherAppointmentWithinWorkingHours() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		Intent started = add(scheduling, R.id.RadioButtonOtherAppointments);
		ActivityController<AddSchedulingOtherAppointments> shown = Robolectric.buildActivity(AddSchedulingOtherAppointments.class, started).setup();
		// a form rebuilt while a time picker is open (a turn, a restored process) does not crash
		shown.get().findViewById(R.id.Set_End_time).performClick();
		AddSchedulingOtherAppointments form = shown.recreate().get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		((TextView) form.findViewById(R.id.editText_Subject)).setText("Equipment maintenance");
		// A 07:30 start falls outside working hours. 18:00 to 19:00 is accepted below, so the
		// evening hours are allowed.
		pickTime(form, R.id.Set_Strat_time, 7, 30);
		form.findViewById(R.id.btn_Save).performClick();
		waitAlert("Time is out of working hours.").dismiss();

		pickTime(form, R.id.Set_Strat_time, 18, 0);
		pickTime(form, R.id.Set_End_time, 19, 0);
		form.findViewById(R.id.btn_Save).performClick();
		back(form, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("06:00 PM - 07:00 PM\nEquipment maintenance"));
		// Appointments saved from this form are flagged NotForPatient in storage.
		assertTrue(service.find("Scheduling", "name", "Equipment maintenance").getBoolean("NotForPatient"));
	}

	@Test
	public void editAnAppointmentOfEachKind() throws Exception {
		Scheduling scheduling = openDay(2031, 6, 12);
		// Edit opens the form matching the appointment's kind: Rami Fares was booked as a new
		// patient, Khaled as an existing one, and the staff meeting as another appointment.
		itemMenu(scheduling, "Rami Fares", "Edit appointment");
		Intent started = nextStarted(scheduling);
		AddSchedulingNewPatient newPatient = Robolectric.buildActivity(AddSchedulingNewPatient.class, started).setup().get();
		// The edit form loads its fields asynchronously, so the test waits for a known stored
		// value before changing anything.
		waitFor(() -> text(newPatient, R.id.editText_PatientPhone).equals("0770001122"));
		((TextView) newPatient.findViewById(R.id.editText_PatientName)).setText("Rami Fares Khoury");
		newPatient.findViewById(R.id.btn_Save).performClick();
		back(newPatient, started, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Rami Fares Khoury"));

		itemMenu(scheduling, "Khaled Omar Mansour", "Edit appointment");
		Intent started2 = nextStarted(scheduling);
		AddSchedulingExistingPatient existing = Robolectric.buildActivity(AddSchedulingExistingPatient.class, started2).setup().get();
		waitFor(() -> text(existing, R.id.editText_Notes).equals("Blood pressure check"));
		// On an existing booking the patient cannot be changed, so Find patient is hidden.
		assertEquals(View.GONE, existing.findViewById(R.id.btn_FindPatient).getVisibility());
		// Moving Khaled's 09:00 - 09:20 booking to 09:30 yields 09:30 - 09:40. The end is
		// recomputed as start plus ten minutes, not shifted by the old length.
		pickTime(existing, R.id.Set_Strat_time, 9, 30);
		existing.findViewById(R.id.btn_Save).performClick();
		back(existing, started2, scheduling);
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("09:30 AM - 09:40 AM\nKhaled Omar Mansour"));

		itemMenu(scheduling, "Staff meeting", "Edit appointment");
		Intent started3 = nextStarted(scheduling);
		AddSchedulingOtherAppointments other = Robolectric.buildActivity(AddSchedulingOtherAppointments.class, started3).setup().get();
		waitFor(() -> text(other, R.id.editText_Subject).equals("Staff meeting"));
		((TextView) other.findViewById(R.id.editText_Subject)).setText("Staff meeting, room B");
		other.findViewById(R.id.btn_Save).performClick();
		back(other, started3, scheduling);
		// The staff meeting keeps its 1 PM to 2 PM times because only the subject changed.
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("01:00 PM - 02:00 PM\nStaff meeting, room B"));
		// Edits must keep the stored flags and links: s-4 stays NotForPatient and assigned to the
		// doctor, and s-1 keeps its patient.
		JSONObject stored = service.find("Scheduling", "ScheduleItemID", "s-4");
		assertTrue(stored.getBoolean("NotForPatient"));
		assertEquals("user-doctor", stored.getString("AssignTo"));
		assertEquals("p-2001", service.find("Scheduling", "ScheduleItemID", "s-1").getString("PatientID"));
	}

	@Test
	public void deleteAnAppointment() {
		Scheduling scheduling = openDay(2031, 6, 12);
		itemMenu(scheduling, "Rami Fares", "Delete appointment");
		// The delete confirmation also uses the negative button to proceed. Afterwards the five
		// rows drop to four and s-2 is gone from storage.
		waitAlert("You are going to delete the selected Appointment record, Are you sure?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> count(scheduling) == 4 && !rows(scheduling, R.id.list_view_scheduling).contains("Rami Fares"));
		assertEquals(null, service.find("Scheduling", "ScheduleItemID", "s-2"));
	}

	@Test
	public void appointmentDeletedMeanwhileByAnotherUser() {
		Scheduling scheduling = openDay(2031, 6, 12);
		// Removing s-2 directly in the service leaves the already loaded list still showing Rami
		// Fares, as if another user had deleted it meanwhile.
		service.delete("Scheduling", "ScheduleItemID", "s-2");
		itemMenu(scheduling, "Rami Fares", "Delete appointment");
		waitAlert("You are going to delete the selected Appointment record, Are you sure?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Deleting a row that no longer exists reports Already Deleted rather than failing.
		waitAlert("Already Deleted").dismiss();

		itemMenu(scheduling, "Rami Fares", "Edit appointment");
		Intent started = nextStarted(scheduling);
		AddSchedulingNewPatient form = Robolectric.buildActivity(AddSchedulingNewPatient.class, started).setup().get();
		// Opening the vanished row for editing shows this alert. Its positive button closes the
		// form, and the day view then reloads to four rows.
		waitAlert("This appointment has been deleted").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		back(form, started, scheduling);
		waitFor(() -> count(scheduling) == 4 && !rows(scheduling, R.id.list_view_scheduling).contains("Rami Fares"));
	}

	@Test
	public void addOneAppointmentToThePhoneCalendar() {
		Scheduling scheduling = openDay(2031, 6, 12);
		itemMenu(scheduling, "Khaled Omar Mansour", "Add appointment to calendar");
		waitAlert("New appointment added.");
		List<InsertStatement> inserts = shadowOf(scheduling.getContentResolver()).getInsertStatements();
		// The first insert is the calendar event, titled with the patient name and spanning the
		// appointment's 09:00 to 09:20.
		assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
		ContentValues event = inserts.get(0).getContentValues();
		assertEquals("Khaled Omar Mansour", event.getAsString(CalendarContract.Events.TITLE));
		assertAbout(at(2031, 6, 12, 9, 0), event.getAsLong(CalendarContract.Events.DTSTART));
		assertAbout(at(2031, 6, 12, 9, 20), event.getAsLong(CalendarContract.Events.DTEND));
		// The second insert is the event's reminder, set 15 minutes before.
		assertEquals(15, (int) inserts.get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
	}

	@Test
	public void reminderIsSetFifteenMinutesBeforeAndShowsWhenTheAlarmFires() {
		Scheduling scheduling = openDay(2031, 6, 12);
		itemMenu(scheduling, "Rami Fares", "Add a reminder for this appointment");
		waitAlert("New reminder added.");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) scheduling.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Rami Fares is booked at 10:00, so the alarm is set for 09:45, 15 minutes earlier.
		assertAbout(at(2031, 6, 12, 9, 45), alarm.getTriggerAtMs());

		// Firing the alarm by hand makes the app post one notification, titled with the name and
		// showing the time range.
		alarms.fireAlarm(alarm);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) scheduling.getSystemService(Context.NOTIFICATION_SERVICE));
		waitFor(() -> notifications.size() == 1);
		Notification reminder = notifications.getAllNotifications().get(0);
		assertEquals("Rami Fares", reminder.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("10:00 AM - 10:15 AM", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void addAllOfTheDayToThePhoneCalendar() {
		Scheduling scheduling = openDay(2031, 6, 12);
		allMenu(scheduling, 0);
		waitAlert("Are you sure you want to add all appointments to your phone calendar ?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitAlert("New appointments added.");
		StringBuilder titles = new StringBuilder();
		// Reminder rows are inserted alongside the events, so only inserts into the events table
		// are collected. Titles follow the day list's order.
		for (InsertStatement insert : shadowOf(scheduling.getContentResolver()).getInsertStatements()) {
			if (insert.getUri().equals(CalendarContract.Events.CONTENT_URI)) {
				titles.append(insert.getContentValues().getAsString(CalendarContract.Events.TITLE)).append(';');
			}
		}
		assertEquals("Khaled Omar Mansour;Rami Fares;Nour Adel;Staff meeting;Lama Mansour;", titles.toString());
	}

	@Test
	public void remindersForAllOfTheDay() {
		Scheduling scheduling = openDay(2031, 6, 12);
		allMenu(scheduling, 1);
		waitAlert("Are you sure you want to add reminders for all appointments ?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitAlert("New reminders added.");
		ShadowAlarmManager alarms = shadowOf((AlarmManager) scheduling.getSystemService(Context.ALARM_SERVICE));
		// One alarm is scheduled per appointment, five in all. The earliest, 08:45, belongs to
		// Khaled's 09:00 booking.
		assertEquals(5, alarms.getScheduledAlarms().size());
		assertAbout(at(2031, 6, 12, 8, 45), alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void aPastDayGetsNoCalendarEntriesNorReminders() throws Exception {
		int lastYear = java.time.LocalDate.now().getYear() - 1;
		// Every fixture row is moved to 31 December of last year, so the day opened below is
		// certainly in the past.
		for (JSONObject row : service.rows("Scheduling")) {
			row.put("yyy", lastYear).put("mm", 12).put("dd", 31);
		}
		Scheduling scheduling = openDay(lastYear, 12, 31);
		// The single-item actions raise no alert that the test waits for. The all-day actions
		// still ask for confirmation, yet nothing may be inserted or scheduled.
		itemMenu(scheduling, "Khaled Omar Mansour", "Add appointment to calendar");
		itemMenu(scheduling, "Rami Fares", "Add a reminder for this appointment");
		allMenu(scheduling, 0);
		waitAlert("Are you sure you want to add all appointments to your phone calendar ?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		allMenu(scheduling, 1);
		waitAlert("Are you sure you want to add reminders for all appointments ?").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertEquals(0, shadowOf(scheduling.getContentResolver()).getInsertStatements().size());
		assertEquals(0, shadowOf((AlarmManager) scheduling.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
	}

	@Test
	public void newAppointmentNotificationOpensSchedulingOnThatDay() {
		TimeZone zone = TimeZone.getDefault();
		int utcHour = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
		// MyService polls only between 8:00 and 20:00 local time
		TimeZone.setDefault(new SimpleTimeZone(((12 - utcHour + 36) % 24 - 12) * 3600000, "Noon"));
		try {
			Home home = login("doctor", "doc123");
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			home.findViewById(R.id.TextView_Settings).performClick();
			Popup_Menu_Settings settings = Robolectric.buildActivity(Popup_Menu_Settings.class, nextStarted(home)).setup().get();
			((CheckBox) settings.findViewById(R.id.checkBox_ViewNotificationsOnAppointment)).setChecked(true);
			settings.findViewById(R.id.btn_save).performClick();
			Intent service = shadowOf(settings).getNextStartedService();
			// the app last looked at the appointments on 5 June 2031; Rami Fares was booked on the 9th
			Teriac.Add_LastDateCheckNewAppointment(home, "05 Jun 2031 12:00:00");
			// Creating the service starts its check, which must post one notification for the
			// appointment booked after the stored last-check date.
			Robolectric.buildService(MyService.class, service).create();

			ShadowNotificationManager notifications = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE));
			waitFor(() -> notifications.size() == 1);
			Notification notification = notifications.getAllNotifications().get(0);
			assertEquals("Rami Fares", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals("12 Jun 2031", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

			// The notification's content intent reopens Home, which in turn starts Scheduling
			// already set to the appointment's day.
			Home opened = Robolectric.buildActivity(Home.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
			Scheduling scheduling = Robolectric.buildActivity(Scheduling.class, nextStarted(opened)).setup().get();
			waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("Lama Mansour"));
			assertEquals("2031-Jun-12,Thu", text(scheduling, R.id.Set_date));
		} finally {
			// The default zone is restored even on failure, so later tests keep the machine's
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Logs in, opens Scheduling from Home and picks the day with the date picker. */
	Scheduling openDay(int year, int month, int day) {
		Home home = login("doctor", "doc123");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.btn_scheduling).performClick();
		Scheduling scheduling = Robolectric.buildActivity(Scheduling.class, nextStarted(home)).setup().get();
		// The day view opens on today, and openDay relies on the fixture having nothing today.
		waitFor(() -> rows(scheduling, R.id.list_view_scheduling).contains("No appointments in this date"));
		scheduling.findViewById(R.id.Set_date).performClick();
		Intent pick = nextStarted(scheduling);
		Popup_Date popup = Robolectric.buildActivity(Popup_Date.class, pick).setup().get();
		((DatePicker) popup.findViewById(R.id.DatePicker1)).updateDate(year, month - 1, day);
		popup.findViewById(R.id.btn_save).performClick();
		// The picked date reaches the day view only through this result. The test then waits for
		// the reload to finish.
		back(popup, pick, scheduling);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return scheduling;
	}

	/** Add → the choice popup → the chosen kind; returns the intent of the form it opens. */
	static Intent add(Scheduling scheduling, int kind) {
		scheduling.findViewById(R.id.btn_Add_Scheduling).performClick();
		Intent choose = nextStarted(scheduling);
		Popup_Menu_Select_Add_Scheduling popup = Robolectric.buildActivity(Popup_Menu_Select_Add_Scheduling.class, choose).setup().get();
		// kind is the id of a radio button in the choice popup. OK then starts the chosen form
		// from the day view, whose intent is returned.
		popup.findViewById(kind).performClick();
		popup.findViewById(R.id.btn_Ok).performClick();
		back(popup, choose, scheduling);
		return nextStarted(scheduling);
	}

	/** Taps the time field and sets the time in its picker. */
	static void pickTime(Activity form, int field, int hour, int minute) {
		// The previous dialog is remembered so the wait accepts only a newly opened picker;
		// otherwise an older picker that is still the latest dialog could be reused.
		Dialog before = ShadowDialog.getLatestDialog();
		form.findViewById(field).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// Only the positive button runs the form's time listener. updateTime alone changes nothing
		// in the form.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the alert with this message. */
	static AlertDialog waitAlert(String message) {
		// A one-element array lets the lambda keep the alert it matched. String.valueOf turns a
		// null message into "null", which never equals the expected text.
		AlertDialog[] alert = new AlertDialog[1];
		waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing()
				&& message.equals(String.valueOf(shadowOf(alert[0]).getMessage())));
		return alert[0];
	}

	/** Taps the appointment and picks the item of its menu. */
	static void itemMenu(Scheduling scheduling, String name, String choice) {
		ListView list = scheduling.findViewById(R.id.list_view_scheduling);
		int row = 0;
		// The name must appear in some row; the loop has no bound and stops at the first row whose
		// text contains the name.
		while (!screen(list.getAdapter().getView(row, null, list)).contains(name)) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		Intent started = nextStarted(scheduling);
		Popup_Menu_Item_Scheduling menu = Robolectric.buildActivity(Popup_Menu_Item_Scheduling.class, started).setup().get();
		ListView items = menu.findViewById(R.id.listViewMenu);
		int item = 0;
		// Menu items are matched by their adapter item, so choice must equal the item text
		// exactly.
		while (!items.getAdapter().getItem(item).equals(choice)) {
			item++;
		}
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		back(menu, started, scheduling);
	}

	/** The menu button's popup, item 0 (all to calendar) or 1 (reminders for all). */
	static void allMenu(Scheduling scheduling, int item) {
		// Items are chosen by position here, unlike itemMenu, which matches text.
		scheduling.findViewById(R.id.btn_menu).performClick();
		Intent started = nextStarted(scheduling);
		Popup_Menu_All_Item_Scheduling menu = Robolectric.buildActivity(Popup_Menu_All_Item_Scheduling.class, started).setup().get();
		ListView items = menu.findViewById(R.id.listViewMenu);
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		back(menu, started, scheduling);
	}

	/** The local time in milliseconds. */
	static long at(int year, int month, int day, int hour, int minute) {
		// The calendar uses the default time zone and a zero-based month, so at(2031, 6, 12, 9, 0)
		// is 09:00 local on 12 June.
		return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
	}

	/** The app keeps the seconds of "now" in the times it sets. */
	static void assertAbout(long expected, long actual) {
		// The window is one minute wide. An expected 09:00:00 accepts anything from 09:00:00.000
		// to 09:00:59.999.
		assertTrue(new java.util.Date(actual).toString(), actual >= expected && actual < expected + 60000);
	}

	/** Chooses the calendar by its name and waits for its list of count appointments. */
	static String calendar(Scheduling scheduling, String name, int count) {
		Spinner dropDown = scheduling.findViewById(R.id.drop_down);
		ListAdapter before = ((ListView) scheduling.findViewById(R.id.list_view_scheduling)).getAdapter();
		// Every entry is checked, so if a name appeared twice the last match would be selected.
		for (int i = 0; i < dropDown.getCount(); i++) {
			if (dropDown.getItemAtPosition(i).equals(name)) {
				dropDown.setSelection(i);
			}
		}
		// Waiting for a new adapter keeps the stale list from being read. Waiting for the count
		// makes sure the new one has loaded.
		waitFor(() -> ((ListView) scheduling.findViewById(R.id.list_view_scheduling)).getAdapter() != before && count(scheduling) == count);
		return rows(scheduling, R.id.list_view_scheduling);
	}

	static int count(Scheduling scheduling) {
		// The list must already have an adapter; a null adapter would throw here.
		return ((ListView) scheduling.findViewById(R.id.list_view_scheduling)).getAdapter().getCount();
	}

	/** The rows of a list, each ending with "|". */
	static String rows(Activity activity, int listId) {
		// A list without an adapter yields an empty string. Each row's text is followed by "|" and
		// a line break.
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
		// A left swipe runs from x 400 to 100, and a right swipe from 50 to 350. Only a down and
		// an up event 50 ms apart are sent, with no move events between.
		float x = dx < 0 ? 400 : 50;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x + dx, 110, 0));
	}

	/** Hands the result of a finished screen back to the screen that started it. */
	static void back(Activity from, Intent started, Activity to) {
		// The result is handed over only once the screen is finishing; it is keyed by the intent
		// that started it, so the starter can match it to its request.
		waitFor(from::isFinishing);
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}
}
