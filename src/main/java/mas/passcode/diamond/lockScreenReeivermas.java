/*
 * Answers screen-off and boot broadcasts by bringing MainActivitymas forward, but only while
 * CHK_ENABLE is stored as 1 in the default shared preferences.
 */
package mas.passcode.diamond;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class lockScreenReeivermas extends BroadcastReceiver {
	/**
	 * Static, so all receiver instances share it: false after screen off, true after screen on.
	 */
	public static boolean wasScreenOn = true;

	public void onReceive(Context context, Intent intent) {
		SharedPreferences sharedPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
			// The default is 0, so nothing happens until the flag has been stored as 1.
			if (sharedPrefs.getInt("CHK_ENABLE", 0) == 1)
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				wasScreenOn = false;
				Intent mainIntent = new Intent(context, MainActivitymas.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				// NEW_TASK is needed to start an activity from a receiver's context, which is not
				// an activity; CLEAR_TOP removes activities above an existing MainActivitymas
				// instance.
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);

				
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				wasScreenOn = true;
				Intent mainIntent = new Intent(context, MainActivitymas.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			} else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				Intent mainIntent = new Intent(context, MainActivitymas.class);
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
				mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainIntent);

			}

		}
	}
}
