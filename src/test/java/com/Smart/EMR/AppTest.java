package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.service.Service1;

/** Runs the app in Robolectric against the web service stand-in, loaded with stubs/data and the test's own data. */
@RunWith(Host.ProcessPerTest.class)
public abstract class AppTest {

	protected Service1 service;

	/** Extra data files (src/test/resources/...) loaded after stubs/data. */
	protected String[] data() {
		return new String[0];
	}

	@Before
	public void startService() throws Exception {
		String[] files = new String[data().length + 1];
		files[0] = "stubs/data";
		System.arraycopy(data(), 0, files, 1, data().length);
		service = new Service1(files).start(0);
		Teriac.IP_address = "http://127.0.0.1:" + service.port() + "/Teriac.RestfulMobileService.Live/Service1.svc";
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds (the app's AsyncTasks talk to the stand-in on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks another reading date once the table's readings are gone: no time is left to pick, and nothing is left waiting. */
	void pickDateOfDeletedReadings(View pane, String table, int position) {
		Spinner times = pane.findViewById(R.id.drop_down_list_time);
		Object shown = times.getAdapter();
		while (service.table(table).length() > 0) {
			service.table(table).remove(0);
		}
		((Spinner) pane.findViewById(R.id.drop_down_list_date)).setSelection(position);
		waitFor(() -> times.getAdapter() != shown && !View_data.pDialog.isShowing());
		assertEquals(0, times.getCount());
	}

	/** Waits for the next activity that the given one starts, and returns its intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The message of the newest alert dialog that shows (not a progress one); the dialog is then closed. */
	public static String alertMessage() {
		AlertDialog alert = alert();
		TextView message = alert.findViewById(android.R.id.message);
		alert.dismiss();
		return message.getText().toString();
	}

	/** The newest alert dialog once it shows (not a progress one). */
	public static AlertDialog alert() {
		AlertDialog[] alert = new AlertDialog[1];
		waitFor(() -> (alert[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && alert[0].isShowing()
				&& !(alert[0] instanceof ProgressDialog));
		return alert[0];
	}

	/** Clicks a button of the newest alert dialog and waits until the dialog has closed. */
	public static void answer(int button) {
		AlertDialog alert = alert();
		alert.getButton(button).performClick();
		waitFor(() -> !alert.isShowing());
	}

	/** Logs in from the launcher as a user would and opens Home. */
	public Home login(String user, String password) {
		Teriac teriac = Robolectric.buildActivity(Teriac.class).setup().get();
		((EditText) teriac.findViewById(R.id.EditText_user)).setText(user);
		((EditText) teriac.findViewById(R.id.EditText_password)).setText(password);
		teriac.findViewById(R.id.btn_login).performClick();
		Intent home = nextStarted(teriac);
		assertNotNull(home);
		return Robolectric.buildActivity(Home.class, home).setup().get();
	}

	/** The visible texts of a view tree, one a line. */
	public static String screen(View view) {
		return screen(view, false);
	}

	/** The visible texts of a view tree, one a line; described, also an empty field's [hint] and an image button's (description). */
	public static String screen(View view, boolean described) {
		StringBuilder text = new StringBuilder();
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				text.append(((TextView) view).getText()).append('\n');
			} else if (described && view instanceof TextView && ((TextView) view).getHint() != null) {
				text.append('[').append(((TextView) view).getHint()).append("]\n");
			} else if (described && view instanceof ImageButton && view.getContentDescription() != null) {
				text.append('(').append(view.getContentDescription()).append(")\n");
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					text.append(screen(((ViewGroup) view).getChildAt(i), described));
				}
			}
		}
		return text.toString();
	}
}
