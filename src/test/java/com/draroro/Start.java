/*
 * Runs the app from its launcher intent in Robolectric. splash() builds the launcher activity,
 * open(Activity) waits for it to finish and builds whatever activity it started, and open(Intent)
 * builds any activity named by an intent, passing that intent on so its extras arrive.
 */
package com.draroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric, the host here, launches the manifest's launcher activity as a phone
 * would, lets the splash pass and says which screen is then up. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		System.out.println("Screen up: " + open(splash()).getClass().getSimpleName());
	}

	/** The launcher activity, created, started and resumed as a phone starts the app. */
	static Activity splash() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return open(launcher);
	}

	/** Waits, ten seconds at most, until the splash has finished, then opens the screen that it started. */
	static Activity open(Activity splash) throws InterruptedException {
		// Polls every 100 ms, 100 times at most; if the splash never finishes, it still goes on
		// and takes whatever activity had been started by then.
		for (int i = 0; i < 100 && !splash.isFinishing(); i++)
			Thread.sleep(100);
		return open(shadowOf(splash).getNextStartedActivity());
	}

	static Activity open(Intent intent) {
		try {
			// The intent's component names the class; asSubclass throws ClassCastException if that
			// class is not an Activity.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
