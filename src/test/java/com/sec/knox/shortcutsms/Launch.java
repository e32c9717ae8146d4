/*
 * Writes the pairs from the settings property into Settings.System, then runs each launch from the
 * launch property in order. For each one it builds an explicit intent, starts the activity under
 * Robolectric and accepts a showing alert notice. It then prints the notice, the first service and
 * activity started, and whether the activity is finishing.
 */
package com.sec.knox.shortcutsms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the host for the launches in -Dlaunch, after putting -Dsettings into
 * Settings.System. Run as mvn -q test -Dtest=Launch -Dlaunch="..." (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		ShadowLog.stream = System.out;
		// Entries are comma-separated key=value pairs, and entries without '=' are skipped. The
		// limit of 2 keeps any later '=' in the value, so "a=b=c" stores "b=c" under "a".
		for (String setting : System.getProperty("settings", "").split(",")) {
			if (setting.contains("=")) {
				String[] pair = setting.split("=", 2);
				Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
						pair[0].trim(), pair[1].trim());
			}
		}
		// Launches are separated by ';'. The first word is a class name in the app package, and
		// each later word must be key=value.
		for (String launch : System.getProperty("launch", "MainActivity").split(";")) {
			String[] words = launch.trim().split("\\s+");
			Intent intent = new Intent();
			intent.setClassName("com.sec.knox.shortcutsms", "com.sec.knox.shortcutsms." + words[0]);
			for (int w = 1; w < words.length; w++) {
				String[] pair = words[w].split("=", 2);
				if (pair[0].equals("action")) {
					intent.setAction(pair[1]);
				} else if (pair[0].equals("data")) {
					intent.setData(Uri.parse(pair[1]));
				} else if (pair[1].equals("true") || pair[1].equals("false")) {
					intent.putExtra(pair[0], Boolean.parseBoolean(pair[1]));
				} else if (pair[1].matches("-?\\d+")) {
					intent.putExtra(pair[0], Integer.parseInt(pair[1]));
				} else {
					intent.putExtra(pair[0], pair[1]);
				}
			}
			System.out.println("> " + words[0] + " " + intent.toUri(0));
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				System.out.println("notice: " + shadowOf((AlertDialog) dialog).getMessage());
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				// Idling the main looper runs the work posted by the click before the started
				// services are read.
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Only the first queued service and the first queued activity are printed.
			Intent service = shadowOf(activity).getNextStartedService();
			if (service != null) {
				System.out.println("service: " + service.toUri(0));
			}
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				System.out.println("activity: " + started.toUri(0));
			}
			System.out.println("finishing: " + activity.isFinishing());
		}
	}
}
