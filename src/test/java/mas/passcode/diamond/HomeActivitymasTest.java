/*
 * Checks the home screen under Robolectric. onCreate must store the screen width. The lock row
 * must toggle CHK_ENABLE and start the lock service, whose receiver brings up the lock screen on
 * SCREEN_OFF only while the lock is on. Each settings row must start its own activity.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivitymasTest {

	@Test
	public void lockRowSwitchesTheScreenOffLockOnAndOff() {
		HomeActivitymas home = Robolectric.buildActivity(HomeActivitymas.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
		assertEquals(home.getResources().getDisplayMetrics().widthPixels, prefs.getInt("screenWidth", 0));

		home.findViewById(R.id.txtEnable).performClick();
		assertEquals(1, prefs.getInt("CHK_ENABLE", 0));
		Intent service = shadowOf(home).getNextStartedService();
		assertEquals(LockScreenServicemas.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the test builds the service itself to run
		// onCreate and register the receiver.
		Robolectric.buildService(LockScreenServicemas.class, service).create().startCommand(0, 1);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Idling the main looper delivers the broadcast. The lock screen start is then recorded on
		// the application, not on the home activity.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivitymas.class.getName(), started.getComponent().getClassName());

		home.findViewById(R.id.txtEnable).performClick();
		assertEquals(0, prefs.getInt("CHK_ENABLE", 1));
		// With the lock switched off, the same broadcast must start nothing.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rowsOpenTheirScreens() {
		HomeActivitymas home = Robolectric.buildActivity(HomeActivitymas.class).setup().get();
		int[] rows = { R.id.txtThemes, R.id.txtName, R.id.txtTime, R.id.txtPassword };
		Class<?>[] screens = { SetThemeActivitymas.class, SettingNamePagemas.class,
				SettingTimePagemas.class, SettingPwdPagemas.class };
		// The rows and screens arrays pair by index, and each click's started activity is consumed
		// before the next click.
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
