package com.Smart.EMR;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the host opens the launcher activity against the running web service (-Dservice.url) and prints its screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		// -Dservice.url overrides the address; without it the built-in Teriac.IP_address stays.
		Teriac.IP_address = System.getProperty("service.url", Teriac.IP_address);
		Teriac teriac = Robolectric.buildActivity(Teriac.class).setup().get();
		View screen = teriac.getWindow().getDecorView();
		// An off-screen bitmap the size of the window, so each draw goes through the full view
		// tree.
		Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
		// the host's clock through the icon's fade-in, drawing a frame every 16 ms as a device does
		for (int ms = 0; ms < 1500; ms += 16) {
			// 94 steps of 16 ms, about 1.5 s of main-looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(frame);
		}
		System.out.println("Teriac against " + Teriac.IP_address + ":\n" + AppTest.screen(screen, true));
	}
}
