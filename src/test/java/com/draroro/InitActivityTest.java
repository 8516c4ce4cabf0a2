/*
 * Starts the app as a phone would, through Start, and checks the splash: it is the launcher
 * activity, finishes no sooner than a second after launch and then opens the map screen, by which
 * time DraroRo/myReport exists.
 */
package com.draroro;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Test
	public void splashOpensTheMapScreenAfterItsWaitAndFinishes() throws Exception {
		long launched = System.currentTimeMillis();
		Activity splash = Start.splash();
		Activity map = Start.open(splash);

		assertTrue(splash instanceof InitActivity);
		assertTrue(System.currentTimeMillis() - launched >= 1000);
		assertTrue(splash.isFinishing());
		assertTrue(map instanceof AndroidSignalActivity);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DraroRo/myReport").isDirectory());
	}
}
