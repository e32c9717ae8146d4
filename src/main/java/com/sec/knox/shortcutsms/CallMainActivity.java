/*
 * Phone-only launcher that never looks at its incoming intent. On the first run it shows a notice
 * that cannot be cancelled, keyed by the "phoneoforfirsttime" flag in "ShortcutSms.Main". Pressing
 * OK clears the flag and forwards. On later runs it forwards at once. Forwarding always starts the
 * explicitly named service with a fixed dial action, no data and the "callPhone" marker, then
 * finishes. ActionsActivity reads the same flag, so accepting the notice here also suppresses its
 * phone notice.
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

public class CallMainActivity extends Activity {

	private SharedPreferences mFirstTimePreferences;
	private String TAG="CallMainActivity";
    
    // To show first time popup
    private AlertDialog.Builder mFirstTimeDialog = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        
        Log.d(TAG, "onCreate()");
    	mFirstTimePreferences = getSharedPreferences("ShortcutSms.Main", MODE_PRIVATE);
    	
        // The default of true treats a missing key as the first launch.
        if(mFirstTimePreferences.getBoolean("phoneoforfirsttime", true)){
        	Log.d(TAG, "First launching of SmsShortcut");
        	mFirstTimeDialog = createFirstTimeDialog();
            // Because the dialog cannot be cancelled, the activity stays until the user presses
            // OK.
            mFirstTimeDialog.setCancelable(false).show();
        }
        
        else{
        	launchPhoneShortcut();
        }
    }
    
    private AlertDialog.Builder createFirstTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault));
        
        builder.setMessage(R.string.first_time_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            	mFirstTimePreferences = getSharedPreferences("ShortcutSms.Main", MODE_PRIVATE);
            	SharedPreferences.Editor editor = mFirstTimePreferences.edit();
            	editor.putBoolean("phoneoforfirsttime", false);
            	// The synchronous commit stores the flag before the activity finishes.
            	editor.commit();
            	Log.d(TAG, "put firsttime value to false ");
            	launchPhoneShortcut();

            }
        });
        builder.create();
        return builder;
    }
    
    private void launchPhoneShortcut() {
    	Intent phoneShortcutIntent = new Intent("action.sec.knox.shortcut");
		phoneShortcutIntent.setClassName("com.sec.knox.bridge",
				"com.sec.knox.bridge.handlers.NotificationHandler");
		// A fixed dial action replaces whatever action launched this activity.
		phoneShortcutIntent.putExtra("forward_action", Intent.ACTION_DIAL);
		
		// With no data, the service receives a dial request that carries no number.
		phoneShortcutIntent.setData(null);

		
		phoneShortcutIntent.putExtra("actions", "callPhone");
		startService(phoneShortcutIntent);
        finish();

	}
    
    
    
}
