package com.Smart.EMR;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the host opens the launcher activity against the running web service (-Dservice.url) and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Teriac.IP_address = System.getProperty("service.url", Teriac.IP_address);
		Teriac teriac = Robolectric.buildActivity(Teriac.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Teriac against " + Teriac.IP_address + ":\n" + AppTest.screen(teriac.getWindow().getDecorView()));
	}
}
