/*
 * Tests the app's activities under Robolectric. Each test starts an activity with an intent,
 * accepts the notice dialog when one shows, and checks the intent handed on. That intent is a
 * service intent to the bridge's NotificationHandler, an activity started from a key-press
 * setting, or a dial intent; other tests check which activities the manifest resolves for
 * launcher, call and SMS intents. The helpers share the activity field, so start or forwarded must
 * run before ok and assertBridge. A notice accepted earlier in a test stays accepted for later
 * starts in that test.
 */
package com.sec.knox.shortcutsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShortcutsTest {

	private static final String CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Set by start to the most recently built activity, and read by ok, forwarded and
	 * assertBridge.
	 */
	private Activity activity;

	private static Intent intent(String action, String data) {
		Intent intent = new Intent(action);
		// Null data leaves the intent without data, so getDataString later returns null.
		return data == null ? intent : intent.setData(Uri.parse(data));
	}

	/** Starts the activity as the system would and returns the notice it shows, or null. */
	private AlertDialog start(Class<? extends Activity> type, Intent intent) {
		activity = Robolectric.buildActivity(type, intent).setup().get();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A notice already dismissed by an earlier ok is no longer showing, so only a notice from
		// this start is returned. Any showing dialog is cast to AlertDialog.
		return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
	}

	private Intent ok(AlertDialog notice) {
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the click, so the forwarded service is queued before it
		// is read. The result is null if nothing was started.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedService();
	}

	/** Starts the activity, accepts the notice if one shows, and returns the service started. */
	private Intent forwarded(Class<? extends Activity> type, Intent intent) {
		AlertDialog notice = start(type, intent);
		return notice == null ? shadowOf(activity).getNextStartedService() : ok(notice);
	}

	private void assertBridge(Intent service, String action, String data, String actions) {
		assertEquals(new ComponentName("com.sec.knox.bridge",
				"com.sec.knox.bridge.handlers.NotificationHandler"), service.getComponent());
		assertEquals("action.sec.knox.shortcut", service.getAction());
		assertEquals(action, service.getStringExtra("forward_action"));
		assertEquals(data, service.getDataString());
		assertEquals(actions, service.getStringExtra("actions"));
		// Every forwarding entry must also finish itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void smsEntryShowsTheNoticeOnceThenForwardsTheLaunchingIntent() {
		AlertDialog notice = start(MainActivity.class, intent(Intent.ACTION_SENDTO, "smsto:5551234"));
		assertEquals(activity.getString(R.string.first_time_message),
				shadowOf(notice).getMessage().toString());
		assertFalse(shadowOf(notice).isCancelable());
		// Nothing is forwarded until the notice is accepted.
		assertNull(shadowOf(activity).getNextStartedService());
		assertBridge(ok(notice), Intent.ACTION_SENDTO, "smsto:5551234", "callSMS");

		// Once accepted, the SMS notice is not shown again and the intent is forwarded at once.
		assertNull(start(MainActivity.class, intent(Intent.ACTION_SENDTO, "smsto:5559876")));
		assertBridge(shadowOf(activity).getNextStartedService(), Intent.ACTION_SENDTO,
				"smsto:5559876", "callSMS");
	}

	@Test
	public void phoneEntryForwardsAPlainDialOnce() {
		// The tel: data of the launching intent is not forwarded: the service carries a plain
		// ACTION_DIAL with no data.
		assertBridge(ok(start(CallMainActivity.class, intent(Intent.ACTION_MAIN, "tel:5551234"))),
				Intent.ACTION_DIAL, null, "callPhone");
		assertNull(start(CallMainActivity.class, intent(Intent.ACTION_MAIN, null)));
		assertBridge(shadowOf(activity).getNextStartedService(), Intent.ACTION_DIAL, null,
				"callPhone");
	}

	@Test
	public void actionsActivitySortsCallAndSmsIntents() {
		// Call and SMS intents are forwarded with their own action and data unchanged, and only
		// the actions extra tells them apart.
		String[][] phone = { { Intent.ACTION_DIAL, null }, { CALL_PRIVILEGED, "tel:5551234" },
				{ Intent.ACTION_VIEW, "tel:5551234" }, { Intent.ACTION_VIEW, "voicemail:1" },
				{ Intent.ACTION_VIEW, "sip:bob@example.com" } };
		for (String[] call : phone) {
			assertBridge(forwarded(ActionsActivity.class, intent(call[0], call[1])), call[0], call[1],
					"callPhone");
		}
		for (String[] sms : new String[][] { { Intent.ACTION_VIEW, "sms:5551234" },
				{ Intent.ACTION_VIEW, "sms:5551234?body=at%20the%20hotel" },
				{ Intent.ACTION_SENDTO, "smsto:5551234" } }) {
			assertBridge(forwarded(ActionsActivity.class, intent(sms[0], sms[1])), sms[0], sms[1],
					"callSMS");
		}

		// With both flags set only videocall survives, while ipcall on its own is kept.
		Intent video = forwarded(ActionsActivity.class, intent(Intent.ACTION_CALL, "tel:5551234")
				.putExtra("videocall", true).putExtra("ipcall", true));
		assertTrue(video.getBooleanExtra("videocall", false));
		assertFalse(video.hasExtra("ipcall"));
		Intent ip = forwarded(ActionsActivity.class,
				intent(Intent.ACTION_CALL, "tel:5551234").putExtra("ipcall", true));
		assertTrue(ip.getBooleanExtra("ipcall", false));
		assertFalse(ip.hasExtra("videocall"));
	}

	@Test
	public void smsNoticeAcceptedInMainActivityIsSharedWithActionsActivity() {
		ok(start(MainActivity.class, intent(Intent.ACTION_SENDTO, "smsto:5551234")));
		// The SMS notice accepted in MainActivity covers SMS intents in ActionsActivity. A dial
		// there still shows the phone notice, and ok fails if none shows; after that,
		// CallMainActivity shows none.
		assertNull(start(ActionsActivity.class, intent(Intent.ACTION_VIEW, "sms:5551234")));
		ok(start(ActionsActivity.class, intent(Intent.ACTION_DIAL, null)));
		assertNull(start(CallMainActivity.class, intent(Intent.ACTION_MAIN, null)));
	}

	@Test
	public void phoneNoticeAcceptedInCallMainActivityIsSharedWithActionsActivity() {
		ok(start(CallMainActivity.class, intent(Intent.ACTION_MAIN, null)));
		assertNull(start(ActionsActivity.class, intent(Intent.ACTION_DIAL, null)));
		ok(start(ActionsActivity.class, intent(Intent.ACTION_SENDTO, "smsto:5551234")));
		// Mirror of the previous test: the SMS notice accepted in ActionsActivity also covers
		// MainActivity.
		assertNull(start(MainActivity.class, intent(Intent.ACTION_MAIN, null)));
	}

	@Test
	public void keyPressLaunchesTheAppStoredForItsType() {
		// The index is launch_type - 1, so type 2 reads long_press_app. The value
		// "com.example.app2/.Main" must start the component with package com.example.app2 and
		// class ".Main".
		String[] keys = { "short_press_app", "long_press_app", "double_press_app" };
		for (int type = 1; type <= 3; type++) {
			Settings.System.putString(resolver, keys[type - 1], "com.example.app" + type + "/.Main");
		}
		for (int type = 1; type <= 3; type++) {
			start(ActiveKeyPressShortcut.class, new Intent().putExtra("launch_type", type));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_MAIN, started.getAction());
			assertEquals(new ComponentName("com.example.app" + type, ".Main"), started.getComponent());
			// The flags must be exactly these two, not just include them.
			assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP,
					started.getFlags());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void keyPressWithoutATargetStartsNothing() {
		Settings.System.putString(resolver, "short_press_app", "com.example.app/.Main");
		Settings.System.putString(resolver, "long_press_app", "com.example.app");
		// A missing launch_type extra starts nothing even though short_press_app is valid. Type 2
		// starts nothing for a value holding only a package name, and both launches still finish.
		for (Intent intent : new Intent[] { new Intent(), new Intent().putExtra("launch_type", 2) }) {
			start(ActiveKeyPressShortcut.class, intent);
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void phoneShortcutOpensTheDialer() {
		start(PhoneShortcut.class, new Intent());
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		// The dialer intent carries only NEW_TASK.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Returns the names of the activities the package manager resolves for the intent, as a set so
	 * order does not matter.
	 */
	private static Set<String> found(Intent intent, int flags) {
		return RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(intent, flags).stream().map(info -> info.activityInfo.name)
				.collect(Collectors.toSet());
	}

	@Test
	public void manifestRoutesLauncherAndCallAndSmsIntents() {
		// Exactly these two activities appear in the launcher.
		assertEquals(Set.of(MainActivity.class.getName(), CallMainActivity.class.getName()),
				found(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
		for (Intent intent : new Intent[] { new Intent(Intent.ACTION_DIAL),
				intent(CALL_PRIVILEGED, "tel:5551234"), intent(Intent.ACTION_VIEW, "voicemail:1"),
				intent(Intent.ACTION_SENDTO, "smsto:5551234") }) {
			// MATCH_DEFAULT_ONLY keeps only filters with the DEFAULT category, and each of these
			// intents must resolve to ActionsActivity alone.
			assertEquals(Set.of(ActionsActivity.class.getName()),
					found(intent, PackageManager.MATCH_DEFAULT_ONLY));
		}
	}
}
