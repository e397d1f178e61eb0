/*
 * Drives ChangeThemeActivity under Robolectric. Each test launches the editor with the extras the
 * fragments pass, then plays the Gallery/Camera dialog, the picked or captured image and the crop
 * screen. It then checks the masked photo slot, the background, and what Done and Back store or
 * start. The helpers must run in this order: open or start, click a trigger view, choose, hand
 * back a result, crop.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import eu.janmuller.android.simplecropimage.CropImage;

/**
 * NATIVE graphics mode makes bitmap pixels, compression and decoding real, which the colour and
 * size checks depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChangeThemeActivityTest {

	/** Opens the editor as the fragments do, for a theme already downloaded. */
	static ChangeThemeActivity open(int themeId, String layout, String category, int position,
			int tab) throws Exception {
		return start(themeId, layout, category, position, tab).get();
	}

	static ActivityController<ChangeThemeActivity> start(int themeId, String layout,
			String category, int position, int tab) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeThemeActivity.class);
		intent.putExtra("position", position);
		// The theme image bytes are read from the stubs folder, relative to the working directory,
		// as if the theme were already downloaded.
		intent.putExtra("image_url", Files.readAllBytes(
				Paths.get("stubs", "theme-images", "themes", "theme_" + themeId + ".png")));
		intent.putExtra("theme_id", themeId);
		intent.putExtra("theme_layout", layout);
		intent.putExtra("category", category);
		intent.putExtra("select_tab", tab);
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(ChangeThemeActivity.class, intent).setup();
	}

	static Bitmap solid(int color) {
		// A 300x400 image filled with one colour, so any pixel sampled from the result should come
		// back as that colour.
		Bitmap photo = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		return photo;
	}

	static void write(Bitmap bitmap, OutputStream out) throws Exception {
		// PNG is lossless and ignores the quality value, so the colour reaching the crop screen is
		// exact. Closing the stream here also completes writes made through the provider.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Picks an item of the Gallery/Camera dialog and returns the request it started. */
	static Intent choose(ChangeThemeActivity activity, int item) {
		// This relies on the click just before it having shown the dialog. Item 0 is Gallery and
		// item 1 is Camera, as the action checks in the tests confirm.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(item);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Plays the crop screen on the request and hands its result back. */
	static void crop(ChangeThemeActivity activity) {
		// Consumes the next started activity, which must be the crop request the editor started
		// once the image arrived.
		Intent request = shadowOf(activity).getNextStartedActivity();
		assertEquals(CropImage.class.getName(), request.getComponent().getClassName());
		CropImage crop = Robolectric.buildActivity(CropImage.class, request).setup().get();
		// Clicks the first child of the crop layout's root. The crop screen's result code and
		// intent are then handed back to the editor as if the crop had returned.
		ViewGroup screen = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
		screen.getChildAt(0).performClick();
		shadowOf(activity).receiveResult(request, shadowOf(crop).getResultCode(),
				shadowOf(crop).getResultIntent());
	}

	static void pickFromGallery(ChangeThemeActivity activity, int color) throws Exception {
		Intent pick = choose(activity, 0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(activity.getCacheDir(), "picked.png");
		write(solid(color), new FileOutputStream(picked));
		// Returns a file URI as the gallery's result, and the editor then starts the crop screen
		// on that file.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picked)));
		crop(activity);
	}

	/** The crop screen saves a JPEG and Glide decodes to RGB 565: colours come back near. */
	static void assertNear(int expected, int actual) {
		assertEquals(Color.alpha(expected), Color.alpha(actual));
		// A tolerance of 8 per channel absorbs the rounding of the crop screen's JPEG and of
		// Glide's 565 decoding. Alpha must still match exactly.
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	static Bitmap imageOf(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	static void waitUntilFinished(Activity activity) throws InterruptedException {
		// Polls up to 300 times with a 10 ms sleep each, about 3 seconds in all, idling the main
		// looper every time so work posted back from saving can run.
		for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void photoFromGalleryIsMaskedIntoTheFrameAndDoneSavesTheTheme() throws Exception {
		// Theme 9 is the first abstract theme, so it opens at position 0 on tab 2 and its slot
		// uses theme_2_frame1.
		ChangeThemeActivity activity = open(9, "theme_photo", "abstract", 0, 2);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		activity.findViewById(R.id.relCapImg).performClick();
		pickFromGallery(activity, Color.RED);

		ImageView slot = (ImageView) activity.findViewById(R.id.imgViewNoImg);
		assertEquals(R.drawable.theme_2_frame1, shadowOf(slot.getBackground()).getCreatedFromResId());
		Bitmap masked = imageOf(slot);
		// The masked image takes the frame's 195x260 size, not the photo's 300x400. Its centre at
		// (97,130) keeps the photo's red, and the corner pixel outside the mask is transparent.
		assertEquals(195, masked.getWidth());
		assertEquals(260, masked.getHeight());
		assertNear(Color.RED, masked.getPixel(97, 130));
		assertEquals(Color.TRANSPARENT, masked.getPixel(1, 1));

		activity.findViewById(R.id.img_theme_done).performClick();
		waitUntilFinished(activity);
		// Done on a theme with a slot stores CHK_Back 1 and ENB_MASK 1, plus the Base64 images
		// that the lock screen decodes.
		assertEquals(1, prefs.getInt("CHK_Back", 0));
		assertEquals(1, prefs.getInt("ENB_MASK", 0));
		assertTrue(prefs.getString("CHK_THEME", "").length() > 0);
		assertTrue(prefs.getString("MASK_PHOTO", "").length() > 0);
		assertTrue(prefs.getString("DISP_IMAGE", "").length() > 0);

		// Theme 8 is a season theme without a slot, so its Done must store ENB_MASK 2.
		ChangeThemeActivity seasonWithoutSlot = open(8, "theme_plain", "season", 0, 3);
		seasonWithoutSlot.findViewById(R.id.img_theme_done).performClick();
		waitUntilFinished(seasonWithoutSlot);
		assertEquals(2, prefs.getInt("ENB_MASK", 0));

		// ENB_MASK is set back to 1 first, so the 2 checked below must come from Done on diamond
		// theme 22.
		prefs.edit().putInt("ENB_MASK", 1).commit();
		ChangeThemeActivity diamond = open(22, "theme_plain", "diamond", 0, 8);
		diamond.findViewById(R.id.img_theme_done).performClick();
		waitUntilFinished(diamond);
		assertEquals(2, prefs.getInt("ENB_MASK", 0));

		// Theme 13 is the second season theme (position 1) and has a slot, so masking is also
		// checked at another position of a category's frames.
		ChangeThemeActivity season = open(13, "theme_photo", "season", 1, 3);
		season.findViewById(R.id.relCapImg).performClick();
		pickFromGallery(season, Color.RED);
		assertNear(Color.RED, imageOf((ImageView) season.findViewById(R.id.imgViewNoImg)).getPixel(97, 130));
	}

	@Test
	public void cameraWritesThroughTheProviderWithoutExternalStorage() throws Exception {
		// With external storage removed, the camera's output is expected to point at the internal
		// provider.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// Opened from the All tab at position 8, theme 9 uses the All-tab frame theme_1_frame9.
		ChangeThemeActivity activity = open(9, "theme_photo", "all", 8, 0);
		activity.findViewById(R.id.relCapImg).performClick();
		Intent capture = choose(activity, 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(InternalStorageContentProvidermas.CONTENT_URI, output);
		ContentResolver resolver = activity.getContentResolver();
		// Writes through the provider as a camera would, so the bytes land in TEMP_PHOTO_FILE_NAME
		// in the files directory.
		write(solid(Color.GREEN), resolver.openOutputStream(output));
		// The capture returns no data intent, so the editor must read back the file it named as
		// output.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		crop(activity);

		ImageView slot = (ImageView) activity.findViewById(R.id.imgViewNoImg);
		assertEquals(R.drawable.theme_1_frame9, shadowOf(slot.getBackground()).getCreatedFromResId());
		assertNear(Color.GREEN, imageOf(slot).getPixel(97, 130));
	}

	@Test
	public void backgroundFromGalleryDefaultAndCancelledPick() throws Exception {
		ChangeThemeActivity activity = open(1, "theme_plain", "love", 0, 1);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		ImageView back = (ImageView) activity.findViewById(R.id.img_main_back);
		// img_theme_gallery reveals the background choices, and btn_theme_gallery then shows the
		// same Gallery/Camera dialog.
		activity.findViewById(R.id.img_theme_gallery).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.lin_back_select).getVisibility());
		activity.findViewById(R.id.btn_theme_gallery).performClick();
		pickFromGallery(activity, Color.BLUE);
		assertNear(Color.BLUE, imageOf(back).getPixel(10, 10));
		// A gallery background stores CHK_Back 2, the value the lock screen reads as BACK_PHOTO.
		assertEquals(2, prefs.getInt("CHK_Back", 0));
		String backPhoto = prefs.getString("BACK_PHOTO", null);

		activity.findViewById(R.id.btn_theme_gallery).performClick();
		Intent pick = choose(activity, 0);
		// A cancelled pick must start no crop and leave BACK_PHOTO unchanged.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals(backPhoto, prefs.getString("BACK_PHOTO", null));

		activity.findViewById(R.id.btn_theme_default).performClick();
		// The default button loads the theme image through Glide, and the result is checked as a
		// GlideBitmapDrawable only after waitForImages returns.
		SetThemeActivitymasTest.waitForImages();
		Bitmap theme = BitmapFactory.decodeFile("stubs/theme-images/themes/theme_1.png");
		assertNear(theme.getPixel(0, 0),
				((GlideBitmapDrawable) back.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void themeWithoutSlotSavesNoPhotoAndBackReturnsToItsTab() throws Exception {
		// Theme 17 is a religion theme without a slot, so the capture row is hidden and Done
		// stores ENB_MASK 2.
		ChangeThemeActivity activity = open(17, "theme_plain", "religion", 0, 5);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		assertEquals(View.GONE, activity.findViewById(R.id.relCapImg).getVisibility());
		activity.findViewById(R.id.img_theme_done).performClick();
		waitUntilFinished(activity);
		assertEquals(2, prefs.getInt("ENB_MASK", 0));

		ActivityController<ChangeThemeActivity> leaving = start(17, "theme_plain", "religion", 0, 5);
		ChangeThemeActivity again = leaving.get();
		// Back must finish the editor and reopen the catalogue on the editor's own tab, 5.
		again.onBackPressed();
		assertTrue(again.isFinishing());
		Intent tab = shadowOf(again).getNextStartedActivity();
		assertEquals(SetThemeActivitymas.class.getName(), tab.getComponent().getClassName());
		assertEquals(5, tab.getIntExtra("select_tab", -1));
		// The editor's myThread must end within 2 seconds of the activity being destroyed.
		Thread clock = again.myThread;
		leaving.destroy();
		clock.join(2000);
		assertFalse(clock.isAlive());
	}
}
