/*
 * Launches the app that system settings assign to a key press type, then closes itself. The
 * launch_type extra picks one of three settings keys. The stored value is split at the first '/'
 * into a package name and an activity name. These are set on an ACTION_MAIN intent, which is
 * started for user 0. A missing, malformed or empty setting is only logged before the activity
 * finishes.
 */
package com.sec.knox.shortcutsms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;
import android.provider.Settings;

import com.sec.knox.shortcutsms.util.Log;

public class ActiveKeyPressShortcut extends Activity {
	private String TAG = "ActiveKeyShortPressShortcut";

	private String launch_app = null;
	int package_index = 0;
	private String package_name = null;
	private String activity_name = null;

	private final String LAUNCH_TYPE = "launch_type";
	private final int NO_LAUNCH = 0;
	private final int SHORT_PRESS_LAUNCH = 1;
	private final int LONG_PRESS_LAUNCH = 2;
	private final int DOUBLE_PRESS_LAUNCH = 3;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate()");

		// Any other extra value, including a missing extra (read as 0), leaves launch_app null, so
		// nothing is launched.
		switch (getIntent().getIntExtra(LAUNCH_TYPE, NO_LAUNCH)) {
		case SHORT_PRESS_LAUNCH:
			launch_app = Settings.System.getString(getContentResolver(),
					"short_press_app");
			break;
		case LONG_PRESS_LAUNCH:
			launch_app = Settings.System.getString(getContentResolver(),
					"long_press_app");
			break;
		case DOUBLE_PRESS_LAUNCH:
			launch_app = Settings.System.getString(getContentResolver(),
					"double_press_app");
			break;
		default:
			Log.d(TAG, "Launch type not defined for Activekey");
			break;
		}

		// The setting holds "package/activity"
		try {
			if (launch_app != null) {
				// Example: "com.a/com.a.Main" gives index 5, package "com.a" and activity
				// "com.a.Main". A value with no '/' gives -1, so substring(0, -1) throws a
				// StringIndexOutOfBoundsException, which the catch below handles.
				package_index = launch_app.indexOf('/', 0);
				package_name = launch_app.substring(0, package_index);
				activity_name = launch_app.substring(package_index + 1,
						launch_app.length());
				Log.d(TAG, launch_app);
			}
		} catch (IndexOutOfBoundsException e) {
			Log.d(TAG, "There is no launch app!");
			package_name = null;
			activity_name = null;

			// finish() does not end onCreate, so execution falls through to the check below,
			// which then sees null and finishes again.
			finish();
		}

		// A value that starts with '/' yields an empty package name, which is treated the same as
		// a missing one.
		if (package_name != null && !"".equals(package_name)) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.setClassName(package_name, activity_name);
			try {
				// The target is started as user 0, not as the calling user. An unknown component
				// is only logged.
				startActivityAsUser(i, new UserHandle(0));
				Log.d(TAG, "Launching Activity");
			} catch (ActivityNotFoundException e) {
				Log.d(TAG, "Activity to be assigned by the key is not found.");
			}
		} else {
			Log.d(TAG, "None pkg name");
			finish();
		}

		// Runs after either branch, so this activity does not stay open once the press is handled.
		finish();
	}
}
