/*
 * Builds the lock screen from default shared preferences: background and mask images decoded from
 * Base64 PNG strings, the time and date refreshed every second by a Runnable that reposts itself
 * on the main Handler, the stored name, and an unlock button. Tapping unlock compares the typed
 * text with SET_PWD only while the passcode is enabled. A match, or a disabled passcode, finishes
 * the activity. onDestroy removes the pending clock tick so it stops reposting.
 */
package mas.passcode.diamond;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The lock screen: the theme saved by ChangeThemeActivity with the clock, the date and the name
 * set on the settings pages. It unlocks with the passcode while CHK_ENABLE_PWD is 1, else with a
 * tap.
 */
public class MainActivitymas extends Activity {
	SharedPreferences sharedPrefs;
	TextView txtTime, txtDate;
	EditText edtPwd;
	Handler handler = new Handler();
	String timeFormat;

	/**
	 * Each run formats the current moment and posts itself again 1000 ms later, so the clock keeps
	 * ticking until onDestroy removes it.
	 */
	Runnable clock = new Runnable() {
		public void run() {
			Date now = new Date();
			txtTime.setText(new SimpleDateFormat(timeFormat).format(now));
			txtDate.setText(new SimpleDateFormat("EEE, d MMM, yyyy").format(now));
			handler.postDelayed(this, 1000);
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainactivity);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Keeps SCREEN_OFF registered after the boot broadcast has shown this screen.
		startService(new Intent(this, LockScreenServicemas.class));

		// CHK_Back 1 shows the saved theme image (CHK_THEME) and 2 shows a chosen photo
		// (BACK_PHOTO). Any other value, including the default 0, leaves the layout's own
		// background.
		int back = sharedPrefs.getInt("CHK_Back", 0);
		if (back == 1 || back == 2) {
			showImage(R.id.img_lock_back, back == 1 ? "CHK_THEME" : "BACK_PHOTO");
		}
		// Only ENB_MASK 1 shows MASK_PHOTO. Any other value, such as the 2 stored for themes
		// without a photo slot, hides the view.
		if (sharedPrefs.getInt("ENB_MASK", 0) == 1) {
			showImage(R.id.img_lock_photo, "MASK_PHOTO");
		} else {
			findViewById(R.id.img_lock_photo).setVisibility(View.GONE);
		}

		txtTime = (TextView) findViewById(R.id.txtLockTime);
		txtDate = (TextView) findViewById(R.id.txtLockDate);
		// Position 0 of the time page's spinner is "12 hours", 1 is "24 hours".
		timeFormat = sharedPrefs.getInt("SET_TIME_FORMATE", 0) == 1 ? "HH:mm" : "hh:mm a";
		int timeColor = sharedPrefs.getInt("SET_TIME_COLOR", Color.WHITE);
		txtTime.setTextColor(timeColor);
		txtDate.setTextColor(timeColor);
		// Time and date are shown when the key was never set (default 1). This first run() fills
		// the text at once and also starts the one-second loop.
		if (sharedPrefs.getInt("CHK_ENABLE_TIME", 1) == 1) {
			clock.run();
		} else {
			txtTime.setVisibility(View.GONE);
			txtDate.setVisibility(View.GONE);
		}

		TextView txtName = (TextView) findViewById(R.id.txtLockName);
		txtName.setText(sharedPrefs.getString("SET_NAME", ""));
		txtName.setTextColor(sharedPrefs.getInt("SET_NAME_COLOR", Color.WHITE));
		if (sharedPrefs.getInt("CHK_ENABLE_NAME", 1) != 1) {
			txtName.setVisibility(View.GONE);
		}

		edtPwd = (EditText) findViewById(R.id.edtLockPwd);
		final boolean askPwd = sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1;
		if (!askPwd) {
			edtPwd.setVisibility(View.GONE);
		}
		findViewById(R.id.btnUnlock).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With the passcode off the typed text is never read. Otherwise it must equal
				// SET_PWD exactly, and a mismatch clears the field for another try.
				if (!askPwd || edtPwd.getText().toString()
						.equals(sharedPrefs.getString("SET_PWD", ""))) {
					finish();
				} else {
					edtPwd.setText("");
					Toast.makeText(MainActivitymas.this, R.string.wrong_passcode,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** Shows the Base64 PNG that ChangeThemeActivity stored under key. */
	void showImage(int id, String key) {
		byte[] png = Base64.decode(sharedPrefs.getString(key, ""), Base64.DEFAULT);
		((ImageView) findViewById(id)).setImageBitmap(
				BitmapFactory.decodeByteArray(png, 0, png.length));
	}

	@Override
	protected void onDestroy() {
		// Removing the queued tick stops the Runnable from writing to this activity's views after
		// it is destroyed.
		handler.removeCallbacks(clock);
		super.onDestroy();
	}
}
