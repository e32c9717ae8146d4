/*
 * SMS launcher for a first-time notice. It checks the "firsttime" flag in the "ShortcutSms.Main"
 * preferences. On the first run it shows a notice that cannot be cancelled; pressing OK clears the
 * flag and forwards. On later runs it forwards at once. Forwarding copies the incoming action and
 * data into an explicit service intent marked "callSMS", then finishes. ActionsActivity's SMS path
 * reads the same flag, so accepting the notice in either activity covers both.
 */
package com.sec.knox.shortcutsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;

import com.sec.knox.shortcutsms.util.Log;

public class MainActivity extends Activity {

	private SharedPreferences mFirstTimePreferences;

	// To show first time popup
	private AlertDialog.Builder mFirstTimeDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d("SmsShortcutLauncher", "onCreate()");
		mFirstTimePreferences = getSharedPreferences("ShortcutSms.Main",
				MODE_PRIVATE);

		// The default of true makes a missing key count as the first launch.
		if (mFirstTimePreferences.getBoolean("firsttime", true)) {
			Log.d("SmsShortcutLauncher", "First launching of SmsShortcut");
			mFirstTimeDialog = createFirstTimeDialog();
			mFirstTimeDialog.setCancelable(false).show();
		}

		else {
			launchSmsShortcut();
		}
	}

	private AlertDialog.Builder createFirstTimeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_DeviceDefault));

		builder.setMessage(R.string.first_time_message);
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						mFirstTimePreferences = getSharedPreferences(
								"ShortcutSms.Main", MODE_PRIVATE);
						SharedPreferences.Editor editor = mFirstTimePreferences
								.edit();
						editor.putBoolean("firsttime", false);
						// The synchronous commit stores the flag before the launch finishes the
						// activity.
						editor.commit();
						Log.d("SmsShortcutLauncher", "put firsttime value to false ");
						launchSmsShortcut();

					}
				});
		builder.create();
		return builder;
	}

	private void launchSmsShortcut() {
		Log.d("SmsShortcutLauncher", "not first launching of SmsShortcut");
		Intent smsShortcutIntent = new Intent("action.sec.knox.shortcut");
		smsShortcutIntent
				.setClassName("com.sec.knox.bridge",
						"com.sec.knox.bridge.handlers.NotificationHandler");

		// The launching action and data are passed through unchanged for the service to act on.
		smsShortcutIntent.putExtra("forward_action", getIntent().getAction());

		smsShortcutIntent.setData(getIntent().getData());

		smsShortcutIntent.putExtra("actions", "callSMS");
		startService(smsShortcutIntent);

		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the inflated menu be displayed.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

}
