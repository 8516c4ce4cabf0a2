/*
 * Shows the init layout without a title bar for about a second on a background thread, then starts
 * AndroidSignalActivity and finishes itself.
 */
package com.draroro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

/**
 *                  <h2>Classe InitActivity</>
 *
 *   <p><b>Descrizione :</b><br>     La classe <tt>InitActivity</tt> rappresenta  la schermata di inizializzazione dell'app DraroRo, viene mostrata per un lasso 
 *									  temporaneo non essendo nessun campo di interfaccia, passato questo tempo viene lanciata l'Activity principale (di questa applicazione).</p>
 */

public class InitActivity extends Activity {
	private static final String TAG = "InitActivity";

	private boolean active = true;
	/**
	 * Wait time in milliseconds, counted in 100 ms steps, so 1000 means ten sleeps.
	 */
	private int time = 1000;

	// #############FUNZIONI GENERALI
	// ####################################################################################
	/* Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.init);
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				try {
					int waited = 0;
					// Time is only counted while active is true.
					while (active && (waited < time)) {
						sleep(100);
						if (active) {
							waited += 100;
						}
					}
				} catch (InterruptedException e) {
				} finally {
					Intent intent = new Intent(InitActivity.this,
							AndroidSignalActivity.class);
					startActivity(intent);
					finish();
				}
			}
		};
		splashThread.start();
	}

	@Override
	/* Called to pause activity execution */
	public void onPause() {
		super.onPause();
		// Finishing on pause takes the splash off the back stack; the thread still launches the
		// main activity.
		finish();
	}
}
