/*
 * Settings screen for the clock shown on the lock screen. A row toggles CHK_ENABLE_TIME. A spinner
 * picks 12- or 24-hour format and saves its position under SET_TIME_FORMATE. Another row opens a
 * colour picker saved under SET_TIME_COLOR. onCreate fonts the labels, restores the toggle icon
 * and spinner position from the default shared preferences, then wires the handlers, each of which
 * commits its own edit.
 */
package mas.passcode.diamond;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import yuku.ambilwarna.AmbilWarnaDialog;

public class SettingTimePagemas extends Activity {
	private Spinner spinner1;
	RelativeLayout relColor,relEnable;
	ImageView btnEna;


	SharedPreferences sharedPrefs;
	/**
	 * Each id must be a TextView in settings_page_time for the cast in viewTypeface.
	 */
	int[] idss = { R.id.txtNavText, R.id.txtSetTimeEnT, R.id.txtSetTimeEnChk,
			R.id.txtSetTimeColor, R.id.txtSetTimeColorChk };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_page_time);
		sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		for (int i = 0; i < idss.length; i++) {
			viewTypeface(idss[i]);
		}

		btnEna = (ImageView) findViewById(R.id.btnSetTimeEnOnOff);
		relEnable = (RelativeLayout) findViewById(R.id.relSetTimeEn);

		// With a default of 1, the time counts as shown until toggled off; the click handler
		// repeats this default so the first tap writes 0.
		if (sharedPrefs.getInt("CHK_ENABLE_TIME", 1) == 1) {
			btnEna.setImageResource(R.drawable.check);
		} else {
			btnEna.setImageResource(R.drawable.uncheck);
		}
		relEnable.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SharedPreferences.Editor editor = sharedPrefs.edit();
				if (sharedPrefs.getInt("CHK_ENABLE_TIME", 1) == 1) {

					editor.putInt("CHK_ENABLE_TIME", 0);
					btnEna.setImageResource(R.drawable.uncheck);
				} else {
					editor.putInt("CHK_ENABLE_TIME", 1);
					btnEna.setImageResource(R.drawable.check);
				}
				editor.commit();

			}
		});
		relColor = (RelativeLayout) findViewById(R.id.relSetTimeColor);

		// The order here defines the stored code: position 0 means 12 hours and 1 means 24 hours,
		// so reordering would swap the meaning of saved values.
		String[] spinnerItems = { "12 hours", "24 hours"};
		spinner1 = (Spinner) findViewById(R.id.spinner1);
		spinner1.setAdapter(new MyAdapter(this, android.R.layout.simple_spinner_item, spinnerItems));
	
		// Restores the saved position, or 0 when nothing is saved; the value must stay within 0..1
		// to match the two items.
		spinner1.setSelection(sharedPrefs.getInt("SET_TIME_FORMATE", 0));
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				SharedPreferences.Editor editor = sharedPrefs.edit();
				// The index is stored, not the label text; for example, picking 24 hours writes 1.
				editor.putInt("SET_TIME_FORMATE", position);
				editor.commit();
			}

			// Nothing is written when the selection is cleared, so the last stored position stays.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		relColor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				colorpicker();

			}
		});

	}

	public void colorpicker() {

		// The picker always opens on blue; only OK writes, storing the chosen colour int under
		// SET_TIME_COLOR.
		final AmbilWarnaDialog dialog = new AmbilWarnaDialog(this,
				Color.BLUE, new AmbilWarnaDialog.OnAmbilWarnaListener() {

					public void onCancel(AmbilWarnaDialog dialog) {
						// cancel was selected by user
					}

					public void onOk(AmbilWarnaDialog dialog, int color) {
						// color is the color selected by user.
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putInt("SET_TIME_COLOR", color);
						editor.commit();

					}
				});

		dialog.show();

	}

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
		Typeface face = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
		view.setTypeface(face);
	}
	/**
	 * Acts as a plain ArrayAdapter over the standard spinner item layout and also keeps the items
	 * array in spinnerValues.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		String[] spinnerValues;

		public MyAdapter(Context ctx, int txtViewResourceId, String[] objects) {
			super(ctx, txtViewResourceId, objects);
			spinnerValues = objects;
		}

	}
}
