package mas.passcode.diamond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

/**
 * The app's start: switches the lock on and off (CHK_ENABLE 1/0) and opens the other screens.
 */
public class HomeActivitymas extends Activity {
	SharedPreferences sharedPrefs;
	TextView txtEnable;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_page);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme lists and the editor size their images from this width.
		sharedPrefs.edit()
				.putInt("screenWidth", getResources().getDisplayMetrics().widthPixels)
				.commit();

		txtEnable = (TextView) findViewById(R.id.txtEnable);
		showLockState(sharedPrefs.getInt("CHK_ENABLE", 0));
		txtEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int enable = sharedPrefs.getInt("CHK_ENABLE", 0) == 1 ? 0 : 1;
				sharedPrefs.edit().putInt("CHK_ENABLE", enable).commit();
				showLockState(enable);
			}
		});

		open(R.id.txtThemes, SetThemeActivitymas.class);
		open(R.id.txtName, SettingNamePagemas.class);
		open(R.id.txtTime, SettingTimePagemas.class);
		open(R.id.txtPassword, SettingPwdPagemas.class);
	}

	/**
	 * Shows the check image for 1 and keeps the lock service running only while the lock is on.
	 */
	void showLockState(int enable) {
		Intent service = new Intent(this, LockScreenServicemas.class);
		if (enable == 1) {
			txtEnable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check, 0);
			startService(service);
		} else {
			txtEnable.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.uncheck, 0);
			stopService(service);
		}
	}

	void open(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(HomeActivitymas.this, screen));
			}
		});
	}
}
