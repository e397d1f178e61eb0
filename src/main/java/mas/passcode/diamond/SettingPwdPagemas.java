/*
 * Settings screen for the passcode. One row toggles CHK_ENABLE_PWD between 0 and 1. Another opens
 * a numeric dialog whose text is saved under SET_PWD; both values go to the default shared
 * preferences. onCreate fonts the labels, sets the toggle icon from the stored flag and attaches
 * the two click handlers, each of which writes and commits its own edit.
 */
package mas.passcode.diamond;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SettingPwdPagemas extends Activity {
	RelativeLayout relPwd, relEnable;
	ImageView btnEna;


	SharedPreferences sharedPrefs;
	/**
	 * Each id must be a TextView in settings_page_password, since viewTypeface casts to TextView.
	 */
	int[] idss = { R.id.txtNavText, R.id.txtSetPwdEnT, R.id.txtSetPwdEnChk,
			R.id.txtSetPwd, R.id.txtSetPwdChk };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page_password);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < idss.length; i++) {
			viewTypeface(idss[i]);
		}

		btnEna = (ImageView) findViewById(R.id.btnSetPwdEnOnOff);
		relEnable = (RelativeLayout) findViewById(R.id.relSetPwdEn);

		// Unlike the name setting, this flag defaults to 0, so the passcode counts as off until
		// the row is first tapped; the click handler uses the same default.
		if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1) {
			btnEna.setImageResource(R.drawable.check);
		} else {
			btnEna.setImageResource(R.drawable.uncheck);
		}
		relEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// Reading the stored value on every click keeps icon and preference in step: a
				// stored 0 writes 1 and shows the check image.
				if (sharedPrefs.getInt("CHK_ENABLE_PWD", 0) == 1) {

					editor.putInt("CHK_ENABLE_PWD", 0);
					btnEna.setImageResource(R.drawable.uncheck);
				} else {
					editor.putInt("CHK_ENABLE_PWD", 1);
					btnEna.setImageResource(R.drawable.check);
				}
				editor.commit();

			}
		});

		relPwd = (RelativeLayout) findViewById(R.id.relSetPwd);
		relPwd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setPassword();

			}
		});

	}

	/**
	 * Asks for the passcode as digits; OK stores it under SET_PWD for the lock screen.
	 */
	public void setPassword() {
		final EditText input = new EditText(this);
		// The number class with the password variation gives a digit keypad and masked input; the
		// field starts empty, so OK with nothing typed stores an empty string.
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		new AlertDialog.Builder(this).setTitle(R.string.set_password).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						// The passcode is stored as the typed string, so leading zeros, as in
						// 0042, are kept.
						editor.putString("SET_PWD", input.getText().toString());
						editor.commit();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A null NetworkInfo, meaning no active network, short-circuits to false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void viewTypeface(int id) {
		TextView view = (TextView) findViewById(id);
		Typeface face = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
		view.setTypeface(face);
	}
}
