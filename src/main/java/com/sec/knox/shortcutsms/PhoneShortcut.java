/*
 * Opens the dialer with a bare ACTION_DIAL intent and finishes at once, so this activity never
 * shows its own screen.
 */
package com.sec.knox.shortcutsms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sec.knox.shortcutsms.util.Log;

public class PhoneShortcut extends Activity {
	private String TAG = "CallMainActivity";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		launchPhoneShortcut();
	}

	private void launchPhoneShortcut() {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		// NEW_TASK starts the dialer in its own task instead of stacking it on this short-lived
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "There is no Dialer");
			// Framework string resource
			Toast.makeText(this,
					getText(17042255).toString(),
					Toast.LENGTH_SHORT).show();
		}
		// Reached whether or not a dialer was found.
		finish();
	}
}
