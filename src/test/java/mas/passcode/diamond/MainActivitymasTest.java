/*
 * Drives the lock screen activity under Robolectric with native graphics. Each test sets
 * preferences first, then checks what the screen shows and how the unlock button reacts. The first
 * test saves a theme through the ChangeThemeActivityTest helpers and writes the clock, name and
 * passcode keys before the lock activity is built, so the activity reads them when it is created.
 * The other tests start with no keys, or switch the clock, name and background keys, and check
 * view visibility and background pixels.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivitymasTest {

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static Bitmap imageOf(MainActivitymas lock, int id) {
		return ChangeThemeActivityTest.imageOf((ImageView) lock.findViewById(id));
	}

	static String text(MainActivitymas lock, int id) {
		return ((TextView) lock.findViewById(id)).getText().toString();
	}

	/**
	 * The field is filled before the click so that the click sees the typed passcode.
	 */
	static void unlockWith(MainActivitymas lock, String passcode) {
		((EditText) lock.findViewById(R.id.edtLockPwd)).setText(passcode);
		lock.findViewById(R.id.btnUnlock).performClick();
	}

	@Test
	public void showsTheSavedThemeClockAndNameAndAsksForThePasscode() throws Exception {
		// Opens the theme editor on theme 9 with the theme_photo layout in the abstract category.
		ChangeThemeActivity editor = ChangeThemeActivityTest.open(9, "theme_photo", "abstract", 0, 2);
		SetThemeActivitymasTest.waitForImages();
		// Tapping the capture area and picking a red gallery image sets the photo that the lock
		// screen later shows in img_lock_photo.
		editor.findViewById(R.id.relCapImg).performClick();
		ChangeThemeActivityTest.pickFromGallery(editor, Color.RED);
		editor.findViewById(R.id.img_theme_done).performClick();
		// The test waits for the editor to finish so its saved theme is in place before the lock
		// activity is built.
		ChangeThemeActivityTest.waitUntilFinished(editor);
		// commit() writes synchronously, so the values are present when setup() runs onCreate.
		// SET_TIME_FORMATE 1 is the "24 hours" choice, which the HH:MM pattern below checks.
		prefs().edit().putInt("SET_TIME_FORMATE", 1).putInt("SET_TIME_COLOR", Color.YELLOW)
				.putString("SET_NAME", "Ada").putInt("SET_NAME_COLOR", Color.CYAN)
				.putInt("CHK_ENABLE_PWD", 1).putString("SET_PWD", "1234").commit();

		MainActivitymas lock = Robolectric.buildActivity(MainActivitymas.class).setup().get();
		Bitmap theme = BitmapFactory.decodeFile("stubs/theme-images/themes/theme_9.png");
		// The background is compared with the top-left pixel of the served theme_9.png by
		// assertNear rather than exact equality.
		ChangeThemeActivityTest.assertNear(theme.getPixel(0, 0), imageOf(lock, R.id.img_lock_back).getPixel(20, 20));
		Bitmap photo = imageOf(lock, R.id.img_lock_photo);
		// The centre pixel of the photo should hold the red picked in the editor.
		ChangeThemeActivityTest.assertNear(Color.RED, photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
		assertTrue(text(lock, R.id.txtLockTime).matches("\\d\\d:\\d\\d"));
		assertEquals(Color.YELLOW, ((TextView) lock.findViewById(R.id.txtLockTime)).getCurrentTextColor());
		assertEquals("Ada", text(lock, R.id.txtLockName));
		assertEquals(Color.CYAN, ((TextView) lock.findViewById(R.id.txtLockName)).getCurrentTextColor());
		// Creating the lock screen also starts LockScreenServicemas, read back as the next service
		// the shadow recorded.
		assertEquals(LockScreenServicemas.class.getName(),
				shadowOf(lock).getNextStartedService().getComponent().getClassName());

		// A wrong passcode keeps the activity open and shows the wrong_passcode toast. The right
		// one then finishes it.
		unlockWith(lock, "0000");
		assertFalse(lock.isFinishing());
		assertEquals(lock.getString(R.string.wrong_passcode), ShadowToast.getTextOfLatestToast());
		unlockWith(lock, "1234");
		assertTrue(lock.isFinishing());
	}

	@Test
	public void missingKeysShowTwelveHourClockAndNameAndUnlockWithATap() {
		// With no keys stored, the clock uses the 12-hour form with AM or PM. The date has three
		// letters, a comma, one or two digits, three letters, a comma and four digits. The name
		// stays visible, the photo and passcode field are gone, and a plain tap on unlock finishes
		// the activity.
		MainActivitymas lock = Robolectric.buildActivity(MainActivitymas.class).setup().get();
		assertTrue(text(lock, R.id.txtLockTime).matches("\\d\\d:\\d\\d [AP]M"));
		assertTrue(text(lock, R.id.txtLockDate).matches("\\w{3}, \\d{1,2} \\w{3}, \\d{4}"));
		assertEquals(View.VISIBLE, lock.findViewById(R.id.txtLockName).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.img_lock_photo).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.edtLockPwd).getVisibility());
		lock.findViewById(R.id.btnUnlock).performClick();
		assertTrue(lock.isFinishing());
	}

	@Test
	public void switchedOffClockAndNameHideAndBackPhotoShows() {
		// A 40x40 magenta bitmap is base64-encoded with encodeTobase64 and stored as BACK_PHOTO.
		// CHK_Back 2 is the value this test expects to select that photo as the background.
		Bitmap back = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		back.eraseColor(Color.MAGENTA);
		prefs().edit().putInt("CHK_ENABLE_TIME", 0).putInt("CHK_ENABLE_NAME", 0).putInt("CHK_Back", 2)
				.putString("BACK_PHOTO", ChangeThemeActivity.encodeTobase64(back)).commit();
		MainActivitymas lock = Robolectric.buildActivity(MainActivitymas.class).setup().get();
		assertEquals(View.GONE, lock.findViewById(R.id.txtLockTime).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.txtLockDate).getVisibility());
		assertEquals(View.GONE, lock.findViewById(R.id.txtLockName).getVisibility());
		// The bitmap is a solid fill, so any pixel of the shown image should be exactly magenta.
		assertEquals(Color.MAGENTA, imageOf(lock, R.id.img_lock_back).getPixel(5, 5));
	}
}
