/*
 * Exercises the three settings pages, for name, time and passcode, each built under Robolectric
 * and checked against the default shared preferences it writes. Shared helpers read the resource
 * id behind an image view, check that a label uses FONT1.TTF, flip an on/off row twice, type into
 * the text dialog a row opens, and accept the colour dialog. The dialog helpers idle the main
 * looper after pressing a button, so queued callbacks run before the preferences are read.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	static SharedPreferences prefs(Activity activity) {
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	/**
	 * Returns the resource id the drawable was created from, so tests compare it with
	 * R.drawable.check or uncheck instead of comparing bitmaps.
	 */
	static int imageOf(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void assertFont(Activity activity, int id) {
		TextView text = (TextView) activity.findViewById(id);
		// The font is matched by the file-name suffix in the typeface shadow's font description.
		assertTrue(shadowOf(text.getTypeface()).getFontDescription().getFamilyName().endsWith("FONT1.TTF"));
	}

	/** Flips the toggle twice from its default and checks the key and its image each time. */
	static void assertToggle(Activity page, int row, int image, String key, int first) {
		// first is the starting value: 1 for on with the check image, 0 for off. With first set to
		// 1, one click stores 0 and shows uncheck, and a second click restores 1 and check.
		// getInt's -1 default makes a missing key fail the test.
		assertEquals(first == 1 ? R.drawable.check : R.drawable.uncheck, imageOf(page, image));
		page.findViewById(row).performClick();
		assertEquals(1 - first, prefs(page).getInt(key, -1));
		assertEquals(first == 1 ? R.drawable.uncheck : R.drawable.check, imageOf(page, image));
		page.findViewById(row).performClick();
		assertEquals(first, prefs(page).getInt(key, -1));
		assertEquals(first == 1 ? R.drawable.check : R.drawable.uncheck, imageOf(page, image));
	}

	/** Types into the text dialog that the row opens and presses the given button. */
	static void typeInDialog(Activity page, int row, String text, int button) {
		page.findViewById(row).performClick();
		// The dialog's custom view must itself be the EditText, or the cast fails.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Accepts the colour dialog without changing anything. The tests expect its preset choice to
	 * be Color.BLUE.
	 */
	static void pickBlue(Activity page, int row) {
		page.findViewById(row).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void namePageTogglesSetsNameAndColour() {
		SettingNamePagemas page = Robolectric.buildActivity(SettingNamePagemas.class).setup().get();
		assertFont(page, R.id.txtSetNameColorChk);
		assertToggle(page, R.id.relSetNameEn, R.id.btnSetNameEnOnOff, "CHK_ENABLE_NAME", 1);

		// Cancelling must store nothing, which contains() checks regardless of value, before the
		// positive button stores the name.
		typeInDialog(page, R.id.relSetName, "Ada", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs(page).contains("SET_NAME"));
		typeInDialog(page, R.id.relSetName, "Ada", DialogInterface.BUTTON_POSITIVE);
		assertEquals("Ada", prefs(page).getString("SET_NAME", null));

		pickBlue(page, R.id.relSetNameColor);
		assertEquals(Color.BLUE, prefs(page).getInt("SET_NAME_COLOR", 0));
	}

	@Test
	public void timePageTogglesPicksFormatAndColour() {
		SettingTimePagemas page = Robolectric.buildActivity(SettingTimePagemas.class).setup().get();
		assertFont(page, R.id.txtSetTimeColorChk);
		assertToggle(page, R.id.relSetTimeEn, R.id.btnSetTimeEnOnOff, "CHK_ENABLE_TIME", 1);

		Spinner spinner = (Spinner) page.findViewById(R.id.spinner1);
		// The spinner offers exactly two formats. Selecting index 1 ("24 hours") stores 1 once the
		// looper runs the selection callback.
		assertEquals(2, spinner.getAdapter().getCount());
		assertEquals("12 hours", spinner.getAdapter().getItem(0));
		assertEquals("24 hours", spinner.getAdapter().getItem(1));
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, prefs(page).getInt("SET_TIME_FORMATE", 0));

		pickBlue(page, R.id.relSetTimeColor);
		assertEquals(Color.BLUE, prefs(page).getInt("SET_TIME_COLOR", 0));
	}

	@Test
	public void passwordPageTogglesAndSetsPasscode() {
		SettingPwdPagemas page = Robolectric.buildActivity(SettingPwdPagemas.class).setup().get();
		assertFont(page, R.id.txtSetPwdChk);
		// The passcode toggle starts off (0), while the name and time toggles start on.
		assertToggle(page, R.id.relSetPwdEn, R.id.btnSetPwdEnOnOff, "CHK_ENABLE_PWD", 0);

		typeInDialog(page, R.id.relSetPwd, "1234", DialogInterface.BUTTON_NEGATIVE);
		assertFalse(prefs(page).contains("SET_PWD"));
		typeInDialog(page, R.id.relSetPwd, "1234", DialogInterface.BUTTON_POSITIVE);
		assertEquals("1234", prefs(page).getString("SET_PWD", null));
	}
}
