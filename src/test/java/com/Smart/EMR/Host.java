package com.Smart.EMR;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TabHost;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's side of the app's tabs of activities: Robolectric's own TabHost, TabSpec and TabActivity shadows only
 * record the tabs, so these empty shadows let the framework's code create the tab activities (registered in
 * robolectric.properties, for the tests and the start alike).
 */
public class Host {

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/**
	 * Extends ShadowActivityGroup, so TabActivity still gets the activity-group behaviour.
	 */
	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivityGroup {
	}

	/** The host's networks have their names, as a device's do. */
	@Implements(NetworkInfo.class)
	public static class NetworkInfoShadow extends ShadowNetworkInfo {
		@RealObject
		NetworkInfo networkInfo;

		@Implementation
		protected String getTypeName() {
			// Only Wi-Fi is named "WIFI". Every other type reads "MOBILE".
			return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
		}
	}

	/**
	 * Runs each test in a sandbox of its own, as the app's fresh process: the app keeps activities in static fields set
	 * once per class load (ViewDataPatientVisits.Activity, the visit sections' static final Activity, ...).
	 */
	public static class ProcessPerTest extends RobolectricTestRunner {
		public ProcessPerTest(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// A package named after the method, such as "process.editPregnancyDetails", gives each
			// test a distinct configuration. Robolectric then builds each test its own class
			// loader, so static fields start fresh.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.addInstrumentedPackage("process." + method.getName()).build();
		}
	}

	/** SDK 35's ActivityThread.startActivityNow asks it, and it has no state under Robolectric. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxShadow {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so every intent is started as an ordinary activity.
			return false;
		}
	}
}
