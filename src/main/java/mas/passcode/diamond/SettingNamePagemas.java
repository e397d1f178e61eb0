/*
 * Settings screen for the name shown on the lock screen. One row toggles whether the name shows,
 * one sets its text and one sets its colour. Each writes straight to the default shared
 * preferences under CHK_ENABLE_NAME, SET_NAME or SET_NAME_COLOR. onCreate applies the custom font
 * to the labels, matches the toggle icon to the stored flag and wires the three rows to their
 * handlers. Fields hold only views and the preferences handle, so every decision reads the stored
 * values again.
 */
package mas.passcode.diamond;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingNamePagemas extends Activity {
	RelativeLayout relSetName, relColor,relEnable;
	ImageView btnEna;


	SharedPreferences sharedPrefs;
	/**
	 * These labels get FONT1.TTF in onCreate; each id must name a TextView in settings_page_name,
	 * because viewTypeface casts to TextView and calls setTypeface on it.
	 */
	int[] idss = { R.id.txtNavText, R.id.txtSetNameEnT, R.id.txtSetNameEnChk,
			R.id.txtSetName, R.id.txtSetNameChk, R.id.txtSetNameColor,
			R.id.txtSetNameColorChk };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page_name);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < idss.length; i++) {
			viewTypeface(idss[i]);
		}

		relSetName = (RelativeLayout) findViewById(R.id.relSetName);
		relColor = (RelativeLayout) findViewById(R.id.relSetNameColor);

		btnEna = (ImageView) findViewById(R.id.btnSetNameEnOnOff);
		relEnable = (RelativeLayout) findViewById(R.id.relSetNameEn);

		// With a default of 1, the name counts as enabled until first toggled; the click handler
		// uses the same default, so the icon and the first toggle agree.
		if (sharedPrefs.getInt("CHK_ENABLE_NAME", 1) == 1) {
			btnEna.setImageResource(R.drawable.check);
		} else {
			btnEna.setImageResource(R.drawable.uncheck);
		}
		relEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The current state is read back from preferences, not from the icon, so each
				// click flips the stored value (1 becomes 0, 0 becomes 1) and the icon follows it.
				if (sharedPrefs.getInt("CHK_ENABLE_NAME", 1) == 1) {

					editor.putInt("CHK_ENABLE_NAME", 0);
					btnEna.setImageResource(R.drawable.uncheck);
				} else {
					editor.putInt("CHK_ENABLE_NAME", 1);
					btnEna.setImageResource(R.drawable.check);
				}
				// commit writes synchronously, so the new value is stored before the handler
				// returns.
				editor.commit();

			}
		});
		relColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				colorpicker();

			}
		});
		relSetName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setName();

			}
		});

	}

	/**
	 * Asks for the name that the lock screen shows; OK stores it under SET_NAME.
	 */
	public void setName() {
		final EditText input = new EditText(this);
		// The field starts with the stored name, or empty if none was saved; cancel leaves the
		// stored value unchanged.
		input.setText(sharedPrefs.getString("SET_NAME", ""));
		new AlertDialog.Builder(this).setTitle(R.string.set_name).setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("SET_NAME", input.getText().toString());
						editor.commit();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	public void colorpicker() {

		// The picker opens on blue each time, not on the stored colour; only OK writes, storing
		// the chosen colour int under SET_NAME_COLOR, and cancel stores nothing.
		final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,
				Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by user
					}

					public void onOk(AmbilWarnaDialog dialog, int color) {
						// color is the color selected by user.
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt("SET_NAME_COLOR", color);
						editor.commit();

					}
				});

		dialog.show();

	}

	/**
	 * Returns true only when an active network exists and is connected or connecting; a null
	 * NetworkInfo, as with no active network, gives false.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	public void viewTypeface(int id) {
		TextView view = (TextView) findViewById(id);
		// The font is loaded from assets on every call, so once per label id.
		Typeface face = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
		view.setTypeface(face);
	}
}
