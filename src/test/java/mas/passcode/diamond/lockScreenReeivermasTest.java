/*
 * Sends BOOT_COMPLETED to the app and checks whether the receiver starts the lock screen. It
 * starts nothing while no CHK_ENABLE key is stored, and it starts MainActivitymas once CHK_ENABLE
 * is 1.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lockScreenReeivermasTest {

	static Intent broadcast(String action) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(action));
		// Idling delivers the broadcast. The started activity is then read from the application's
		// shadow, which records activities started from the application.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void bootShowsTheLockScreenOnlyWhileTheLockIsOn() {
		assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("CHK_ENABLE", 1).commit();
		Intent lock = broadcast(Intent.ACTION_BOOT_COMPLETED);
		assertEquals(MainActivitymas.class.getName(), lock.getComponent().getClassName());
		// Only the NEW_TASK bit is compared, so other flags on the intent do not affect the
		// result.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
