package com.Smart.EMR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs A1–A7: log in, resume, log out, help, font size, settings, new version. */
public class SessionTest extends AppTest {

	@Test
	public void logInOpensHome() {
		Home home = login("doctor", "doc123");
		assertTrue(screen(home.getWindow().getDecorView()).contains("Patients"));
	}
}
