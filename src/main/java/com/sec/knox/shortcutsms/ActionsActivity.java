/*
 * Sends an incoming intent down a phone path or an SMS path. The phone path is taken for
 * privileged call, call and dial actions, and for view actions whose data scheme is tel, voicemail
 * or sip. Every other action takes the SMS path. Each path reads its own first-run flag from the
 * "ShortcutSms.Main" preferences. If the flag is unset, a notice is shown whose OK button clears
 * the flag and then forwards; otherwise the intent is forwarded at once. Forwarding starts an
 * explicitly named service with the original action, the original data and an "actions" marker,
 * then finishes the activity. CallMainActivity and MainActivity use the same keys, so accepting a
 * notice in one of them also suppresses it here.
 */
package com.sec.knox.shortcutsms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.sec.knox.shortcutsms.util.Log;

public class ActionsActivity extends Activity {

	private SharedPreferences mFirstTimePreferences;
	/**
	 * URI schemes that make a VIEW intent count as a call rather than a message.
	 */
	private String[] CallDataType = new String[] { "tel", "voicemail", "sip" };

	private AlertDialog.Builder mFirstTimeDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Sms/phoneShortcutLauncher", "onCreate()");
		if (getIntent() != null) {
			String action = getIntent().getAction();
			if (action.equals("android.intent.action.CALL_PRIVILEGED")
					|| action.equals(Intent.ACTION_CALL)
					|| action.equals(Intent.ACTION_DIAL)
					|| (action.equals(Intent.ACTION_VIEW) && isContainCallData(getIntent()))) {

				showNoticePopupPhone();

			} else {
				showNoticePopupSms();
			}
		} else {
			Log.d("Sms/phoneShortcutLauncher", "getIntent() is null");
			finish();
		}
	}

	/**
	 * Returns true when the notice is shown and forwarding waits for OK; returns false when
	 * forwarding ran at once and the activity is already finishing.
	 */
	boolean showNoticePopupSms() {

		mFirstTimePreferences = getSharedPreferences("ShortcutSms.Main",
				MODE_PRIVATE);
		boolean ispopupEnable;

		// The default of true makes a missing key, as on a fresh install, count as a first launch.
		if (mFirstTimePreferences.getBoolean("firsttime", true)) {
			Log.d("Sms/phoneShortcutLauncher",
					"First launching of SmsShortcut");

			// Type 1 makes the OK listener take the SMS branch.
			mFirstTimeDialog = createFirstTimeDialog(1);
			// Because the dialog cannot be cancelled, Back cannot dismiss it and only OK leads on
			// to forwarding.
			mFirstTimeDialog.setCancelable(false).show();

			ispopupEnable = true;

		}

		else {
			launchSmsShortcut();

			ispopupEnable = false;

		}
		return ispopupEnable;
	}

	boolean showNoticePopupPhone() {
		// returns true if popup is shown
		Log.d("Sms/phoneShortcutLauncher", "showNoticePopupPhone() START");

		mFirstTimePreferences = getSharedPreferences("ShortcutSms.Main",
				MODE_PRIVATE);
		boolean ispopupEnable;

		// Uses a separate key from the SMS path, so each notice is accepted on its own.
		if (mFirstTimePreferences.getBoolean("phoneoforfirsttime", true)) {
			Log.d("Sms/phoneShortcutLauncher",
					"First launching of PhoneShortcut");

			// Any type other than 1 takes the phone branch of the listener.
			mFirstTimeDialog = createFirstTimeDialog(2);
			mFirstTimeDialog.setCancelable(false).show();

			ispopupEnable = true;
		}

		else {
			launchPhoneShortcut();

			ispopupEnable = false;

		}
		return ispopupEnable;

	}

	private void launchSmsShortcut() {

		Log.d("Sms/phoneShortcutLauncher", "launchSmsShortcut() START");
		Intent smsShortcutIntent = new Intent("action.sec.knox.shortcut");
		smsShortcutIntent
				.setClassName("com.sec.knox.bridge",
						"com.sec.knox.bridge.handlers.NotificationHandler");

		// The original action and data are passed through unchanged, so a VIEW of tel:123 reaches
		// the service as a VIEW with data tel:123.
		smsShortcutIntent.putExtra("forward_action", getIntent().getAction());

		smsShortcutIntent.setData(getIntent().getData());

		// The "callSMS" marker tells the service which path sent the intent.
		smsShortcutIntent.putExtra("actions", "callSMS");
		startService(smsShortcutIntent);

		// Finishing right after startService leaves no visible activity behind.
		finish();
	}

	private void launchPhoneShortcut() {
		Log.d("Sms/phoneShortcutLauncher", "launchPhoneShortcut() START");

		Intent phoneShortcutIntent = new Intent("action.sec.knox.shortcut");
		phoneShortcutIntent
				.setClassName("com.sec.knox.bridge",
						"com.sec.knox.bridge.handlers.NotificationHandler");

		phoneShortcutIntent.putExtra("forward_action", getIntent().getAction());

		phoneShortcutIntent.setData(getIntent().getData());

		phoneShortcutIntent.putExtra("actions",
				"callPhone");
		// The videocall extra is checked first, so when both extras are true only videocall is
		// forwarded.
		if (getIntent().getBooleanExtra(
				"videocall", false)) {
			phoneShortcutIntent.putExtra("videocall",
					true);
			Log.d("Sms/phoneShortcutLauncher",
					" Trying to make a video call");
		} else if (getIntent().getBooleanExtra(
				"ipcall", false)) {
			phoneShortcutIntent.putExtra(
					"ipcall", true);
		}

		else {
			Log.d("Sms/phoneShortcutLauncher",
					"Trying to make a voice call");
		}

		startService(phoneShortcutIntent);
		finish();

	}

	/**
	 * Type 1 clears the SMS flag and forwards SMS; any other value clears the phone flag and
	 * forwards phone.
	 */
	private AlertDialog.Builder createFirstTimeDialog(final int type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_DeviceDefault));

		builder.setMessage(getString(R.string.first_time_message));
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						mFirstTimePreferences = getSharedPreferences(
								"ShortcutSms.Main", MODE_PRIVATE);
						SharedPreferences.Editor editor = mFirstTimePreferences
								.edit();

						if (type == 1) {
							editor.putBoolean("firsttime", false);
							// commit writes synchronously, so the flag is stored before the launch
							// finishes the activity.
							editor.commit();
							Log.d("Sms/phoneShortcutLauncher",
									"put firsttime value to false ");
							launchSmsShortcut();

						} else {
							editor.putBoolean("phoneoforfirsttime", false);
							editor.commit();

							Log.d("Sms/phoneShortcutLauncher",
									"put phoneoforfirsttime value to false ");
							launchPhoneShortcut();

						}

					}
				});
		builder.create();
		return builder;
	}

	/**
	 * Matches the data URI's scheme against the call schemes; a null data URI throws.
	 */
	private boolean isContainCallData(Intent intent) {
		boolean isContain = false;
		String scheme = intent.getData().getScheme();
		// Stops at the first match; an unmatched scheme such as content, or a null scheme, returns
		// false and sends the intent to the SMS path.
		for (String data : CallDataType) {
			if (data.equals(scheme)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}
}
