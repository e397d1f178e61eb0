/*
 * Shows a theme layout, named by the "theme_layout" extra, with a live clock, and lets the user
 * put a cropped photo into the theme's photo slot or behind it as the background, blur the
 * background, and save the result. onCreate inflates the layout through a ViewStub, loads the
 * background bytes with Glide and starts CountDownRunner, which refreshes the clock through doWork
 * on the UI thread. Picking a photo goes imgPass, then gallery or camera, then the shared temp
 * file, then CropImage, then onActivityResult; gal_flag, set before imgPass, decides whether the
 * crop becomes the background or is masked into the slot using the frame and mask arrays for the
 * category and position extras. The done button runs LoadData, which draws the views on the UI
 * thread, writes them to the default SharedPreferences as Base64 PNG strings under keys such as
 * CHK_THEME, MASK_PHOTO, ENB_MASK and DISP_IMAGE, and then finishes the activity.
 */
package mas.passcode.diamond;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import mas.passcode.diamond.database.DBHelper;

/**
 * Its fields are shared by the click listeners, the photo and crop flow in onActivityResult and
 * the LoadData task, so all of them read the same position, category and view references.
 */
public class ChangeThemeActivity extends AppCompatActivity {

	public static final String TAG = "ChangeThemeActivity";
	/**
	 * One temp file serves the gallery copy, the camera output and the cropper's input; after
	 * cropping, the result is read back from this same path.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * The three request codes pick the branch in onActivityResult: gallery leads to crop, camera
	 * leads to crop, and crop leads to applying the photo.
	 */
	public static final int REQUEST_CODE_GALLERY = 0x1;
	public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
	public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
	Activity activity;
	private Context context;
	DBHelper dbHelper;
	RelativeLayout relCap;
	ImageView imgViewNoImg;
	ImageView img_main_back;
	RelativeLayout rel_main_back;
	TextView txtTime, txtTimeAm, txtDate;
	Typeface faceAll, faceAll2;
	/**
	 * Name of a layout resource; onCreate turns it into an id with getIdentifier, so it must match
	 * a layout in this package.
	 */
	String theme_layout;
	View inflated;
	ViewStub stub;
	Bitmap bmpMask;
	/**
	 * Encoded default background taken from the "image_url" extra; Glide decodes it at start and
	 * again when the default button is pressed.
	 */
	byte[] theme_back;
	/**
	 * position indexes the frame and mask arrays of the current category; select_tab is only
	 * passed back to SetThemeActivitymas in onBackPressed.
	 */
	int theme_id = 0, position, select_tab;
	/**
	 * Case-insensitive category name that picks which pair of frame and mask arrays
	 * onActivityResult and LoadData use.
	 */
	String category;
	SharedPreferences sharedPrefs, sharedPreferences;
	ImageView img_theme_gallery, img_theme_done, img_theme_blur,
			btn_theme_gallery, btn_theme_default;
	LinearLayout lin_back_select, lin_change_theme;
	SeekBar seekPhotoBlur;
	/**
	 * Snapshot of rel_main_back taken by the blur button; every blur starts from this snapshot, so
	 * moving the seek bar again re-blurs the original instead of stacking blurs.
	 */
	Bitmap bmap;
	/**
	 * Last seek-bar progress, used as the blur radius when the thumb is released.
	 */
	int bit_blur;
	private Dialog pDialog;
	private InterstitialAd interstitialAd;

	/**
	 * Frame drawable per position for the "all" category. LoadData treats 0 as no photo slot
	 * (ENB_MASK 2), 1 and 2 as markers for the fixed drawables theme_1_2 and theme_1_6, and any
	 * other value as a real frame. Entries must stay aligned by position with all_mask.
	 */
	int[] all_frame = { 0, 1, R.drawable.theme_1_frame3,
			R.drawable.theme_1_frame4, R.drawable.theme_1_frame5, 2,
			R.drawable.theme_1_frame7, 0, R.drawable.theme_1_frame9,
			R.drawable.theme_1_frame10,

			R.drawable.theme_2_frame1, R.drawable.theme_2_frame2,
			R.drawable.theme_2_frame3, R.drawable.theme_2_frame4,
			R.drawable.theme_2_frame5, R.drawable.theme_2_frame6, 0, 0, 0,

			R.drawable.theme_4_frame1, R.drawable.theme_4_frame2, 0, 0,
			R.drawable.theme_4_frame5, 0, 0,

			0, 0, 0, 0, 0, 0, 0, 0, 0,

			R.drawable.theme_6_frame2, 0, 0, R.drawable.theme_6_frame5,
			R.drawable.theme_6_frame6, R.drawable.theme_6_frame7,

			R.drawable.theme_7_frame1, R.drawable.theme_7_frame2,
			R.drawable.theme_7_frame3, R.drawable.theme_7_frame4,
			R.drawable.theme_7_frame5, R.drawable.theme_7_frame6,
			R.drawable.theme_7_frame7, R.drawable.theme_7_frame8,
			R.drawable.theme_7_frame9, 0, R.drawable.theme_7_frame11, 0, 0, 0,
			R.drawable.theme_7_frame14, };
	/**
	 * Mask drawable per position, aligned with all_frame; makeMaskImage1 decodes it to size the
	 * slot and to clip the photo.
	 */
	int[] all_mask = { 0, 1, R.drawable.theme_1_mask3,
			R.drawable.theme_1_mask4, R.drawable.theme_1_mask5, 2,
			R.drawable.theme_1_mask7, 0, R.drawable.theme_1_mask9,
			R.drawable.theme_1_mask10,

			R.drawable.theme_2_mask1, R.drawable.theme_2_mask2,
			R.drawable.theme_2_mask3, R.drawable.theme_2_mask4,
			R.drawable.theme_2_mask5, R.drawable.theme_2_mask6, 0, 0, 0,

			R.drawable.theme_4_mask1, R.drawable.theme_4_mask2, 0, 0,
			R.drawable.theme_4_mask5, 0, 0,

			0, 0, 0, 0, 0, 0, 0, 0, 0,

			R.drawable.theme_6_mask2, 0, 0, R.drawable.theme_6_mask5,
			R.drawable.theme_6_mask6, R.drawable.theme_6_mask7,

			R.drawable.theme_7_mask1, R.drawable.theme_7_mask2,
			R.drawable.theme_7_mask3, R.drawable.theme_7_mask4,
			R.drawable.theme_7_mask5, R.drawable.theme_7_mask6,
			R.drawable.theme_7_mask7, R.drawable.theme_7_mask8,
			R.drawable.theme_7_mask9, 0, R.drawable.theme_7_mask11, 0, 0, 0,
			R.drawable.theme_7_mask14, };

	/**
	 * Per-category arrays are indexed directly by position, so a category's frame and mask arrays
	 * must have the same length and order as the themes the caller lists for it.
	 */
	int[] love_frame = { 0, 1, R.drawable.theme_1_frame3,
			R.drawable.theme_1_frame4, R.drawable.theme_1_frame5, 2,
			R.drawable.theme_1_frame7, 0, R.drawable.theme_1_frame9, 0,
			R.drawable.theme_1_frame10 };

	int[] love_mask = { 0, 1, R.drawable.theme_1_mask3,
			R.drawable.theme_1_mask4, R.drawable.theme_1_mask5, 2,
			R.drawable.theme_1_mask7, 0, R.drawable.theme_1_mask9, 0,
			R.drawable.theme_1_mask10 };

	/**
	 * Abstract themes; only 0 is special here, and a nonzero entry makes LoadData save the slot
	 * capture.
	 */
	int[] abstract_frame = { R.drawable.theme_2_frame1,
			R.drawable.theme_2_frame2, R.drawable.theme_2_frame3,
			R.drawable.theme_2_frame4, R.drawable.theme_2_frame5, 0,
			R.drawable.theme_2_frame6 };

	int[] abstract_mask = { R.drawable.theme_2_mask1,
			R.drawable.theme_2_mask2, R.drawable.theme_2_mask3,
			R.drawable.theme_2_mask4, R.drawable.theme_2_mask5, 0,
			R.drawable.theme_2_mask6 };

	/**
	 * Holiday themes follow the same rule: 0 means no slot, and anything else saves the slot
	 * capture.
	 */
	int[] holiday_frame = { R.drawable.theme_4_frame1,
			R.drawable.theme_4_frame2, 0, 0, R.drawable.theme_4_frame5, 0, 0 };

	int[] holiday_mask = { R.drawable.theme_4_mask1,
			R.drawable.theme_4_mask2, 0, 0, R.drawable.theme_4_mask5, 0, 0 };

	/**
	 * Sport themes, with the same 0 and nonzero rule as the other categories.
	 */
	int[] sport_frame = { 0, R.drawable.theme_6_frame2, 0, 0,
			R.drawable.theme_6_frame5, R.drawable.theme_6_frame6, 0,
			R.drawable.theme_6_frame7 };

	int[] sport_mask = { 0, R.drawable.theme_6_mask2, 0, 0,
			R.drawable.theme_6_mask5, R.drawable.theme_6_mask6, 0,
			R.drawable.theme_6_mask7 };

	/**
	 * Themes for the "others" category; note that the category string compared in the code is
	 * "others", not "other".
	 */
	int[] other_frame = { R.drawable.theme_7_frame1,
			R.drawable.theme_7_frame2, R.drawable.theme_7_frame3,
			R.drawable.theme_7_frame4, R.drawable.theme_7_frame5,
			R.drawable.theme_7_frame6, R.drawable.theme_7_frame7,
			R.drawable.theme_7_frame8, R.drawable.theme_7_frame9, 0,
			R.drawable.theme_7_frame11, 0, 0, 0, R.drawable.theme_7_frame14 };

	int[] other_mask = { R.drawable.theme_7_mask1, R.drawable.theme_7_mask2,
			R.drawable.theme_7_mask3, R.drawable.theme_7_mask4,
			R.drawable.theme_7_mask5, R.drawable.theme_7_mask6,
			R.drawable.theme_7_mask7, R.drawable.theme_7_mask8,
			R.drawable.theme_7_mask9, 0, R.drawable.theme_7_mask11, 0, 0, 0,
			R.drawable.theme_7_mask14 };

	/**
	 * LoadData tests season_frame, while onActivityResult passes season_mask and season_frame to
	 * makeMaskImage1.
	 */
	int[] season_frame = { 0, R.drawable.theme_3_frame2, 0, 0 };

	int[] season_mask = { 0, R.drawable.theme_3_frame2, 0, 0 };

	/**
	 * Every religion entry is 0, so LoadData stores ENB_MASK 2 for any religion position, and
	 * onActivityResult has no religion branch.
	 */
	int[] religion_frame = { 0, 0, 0, 0, 0, 0, 0, 0 };

	int[] religion_mask = { 0, 0, 0, 0, 0, 0, 0, 0

	};

	/**
	 * Set once in onCreate: in external storage when it is mounted, otherwise in the app's private
	 * files directory.
	 */
	private File mFileTemp;
	/**
	 * 1 sends the next cropped photo to the background and 0 sends it to the theme's photo slot;
	 * the listeners set it before calling imgPass.
	 */
	int gal_flag = 0;
	/**
	 * Runs CountDownRunner; onDestroy interrupts it so the clock loop ends with the screen.
	 */
	Thread myThread;

	/** Called when the activity is first created. */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.changethemeactivity);

		// On KitKat and later the window may extend under the system bars, so the theme preview
		// can cover the whole screen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		// Ads load only when Makeup_const.isActive_adMob is set; the interstitial shows itself
		// from onAdLoaded, and dismissing it clears the field.
		if (Makeup_const.isActive_adMob) {
			interstitialAd = new InterstitialAd(this,
					Makeup_const.FB_INTRESTITIAL_AD_PUB_ID);
			interstitialAd.loadAd();

			try {
				interstitialAd.setAdListener(new InterstitialAdListener() {

					@Override
					public void onInterstitialDisplayed(Ad ad) {
					}

					@Override
					public void onInterstitialDismissed(Ad ad) {
						interstitialAd = null;
					}

					@Override
					public void onError(Ad ad, AdError adError) {
					}

					@Override
					public void onAdLoaded(Ad ad) {
						interstitialAd.show();
					}

					@Override
					public void onAdClicked(Ad ad) {
					}
				});
				// The banner goes into the R.id.adView container; any exception from the ad setup
				// is swallowed so the screen still opens.
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdUnitId(Makeup_const.BANNER_AD_PUB_ID);
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.adView);
				layout.addView(adView);

				AdRequest adRequest = new AdRequest.Builder().build();

				adView.loadAd(adRequest);
			} catch (Exception e) {
			}
		}

		theme_layout = getIntent().getStringExtra("theme_layout");

		stub = (ViewStub) findViewById(R.id.layout_stub);
		// getIdentifier resolves "layout/<name>" in this package and returns 0 when no such layout
		// exists; inflate replaces the stub with the theme view, which later lookups use.
		stub.setLayoutResource(getResources().getIdentifier(
				"layout/" + theme_layout, null, getPackageName()));
		inflated = stub.inflate();

		context = this;
		activity = this;
		dbHelper = new DBHelper(context);

		// Theme-specific views come from the inflated layout, while toolbar, panel and clock views
		// are looked up on the activity.
		relCap = (RelativeLayout) inflated.findViewById(R.id.relCapImg);
		imgViewNoImg = (ImageView) inflated.findViewById(R.id.imgViewNoImg);

		img_main_back = (ImageView) inflated.findViewById(R.id.img_main_back);
		img_theme_gallery = (ImageView) findViewById(R.id.img_theme_gallery);
		img_theme_done = (ImageView) findViewById(R.id.img_theme_done);
		img_theme_blur = (ImageView) findViewById(R.id.img_theme_blur);
		btn_theme_gallery = (ImageView) findViewById(R.id.btn_theme_gallery);
		btn_theme_default = (ImageView) findViewById(R.id.btn_theme_default);
		seekPhotoBlur = (SeekBar) findViewById(R.id.seekPhotoBlur);
		lin_back_select = (LinearLayout) findViewById(R.id.lin_back_select);

		rel_main_back = (RelativeLayout) inflated
				.findViewById(R.id.rel_main_back);

		txtTime = (TextView) findViewById(R.id.txtScTime);
		txtTimeAm = (TextView) findViewById(R.id.txtScTimeAm);
		txtDate = (TextView) findViewById(R.id.txtScDate);

		// The clock is drawn in black Roboto-Thin from assets; faceAll and faceAll2 load the same
		// font file.
		txtTime.setTextColor(Color.parseColor("#000000"));
		txtTimeAm.setTextColor(Color.parseColor("#000000"));
		faceAll = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		faceAll2 = Typeface.createFromAsset(getAssets(), "Roboto-Thin.ttf");
		txtTime.setTypeface(faceAll2);
		txtTimeAm.setTypeface(faceAll2);
		txtDate.setTextColor(Color.parseColor("#000000"));
		txtDate.setTypeface(faceAll);

		// The clock thread starts before the background loads; doWork posts each update to the UI
		// thread, so the text views are only touched there.
		Runnable myRunnableThread = new CountDownRunner();
		myThread = new Thread(myRunnableThread);
		myThread.start();

		// Missing int extras default to 0, which picks the first theme of a category.
		theme_back = getIntent().getByteArrayExtra("image_url");
		theme_id = getIntent().getIntExtra("theme_id", 0);
		position = getIntent().getIntExtra("position", 0);
		select_tab = getIntent().getIntExtra("select_tab", 0);
		category = getIntent().getStringExtra("category");

		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(ChangeThemeActivity.this);

		lin_change_theme = (LinearLayout) findViewById(R.id.lin_change_theme);

		try {
			// Height follows a 1080:1920 ratio from the stored screen width, using integer
			// division. For example, the default width 480 gives 1920*480/1080 = 853, and a width
			// of 720 gives 1280. Any Glide failure is swallowed, which leaves the background
			// empty.
			int img_width = sharedPreferences.getInt("screenWidth", 480);
			int img_height = 1920 * img_width / 1080;
			Glide.with(ChangeThemeActivity.this)
					.load(theme_back)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.override(img_width, img_height).into(img_main_back);

		} catch (Exception e) {
		}

		// Public storage is used when mounted so the camera app can write the file through a file
		// Uri, as takePicture does.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE_NAME);
		} else {
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		// Tapping the photo slot starts the pick flow with the result headed for the slot.
		relCap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gal_flag = 0;
				imgPass();
			}
		});

		// Progress is only recorded while dragging; the blur, which is costly, runs once when the
		// thumb is released.
		seekPhotoBlur
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Blurs the snapshot taken by the blur button, not the current image, and
						// shows the result as the background.
						Bitmap src = createBitmap_ScriptIntrinsicBlur(bmap,
								bit_blur);
						img_main_back.setImageBitmap(src);
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						bit_blur = progress;
					}
				});
		// Toggles the background-source panel and always hides the blur bar, so the two panels are
		// not left open together.
		img_theme_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (lin_back_select.getVisibility() == View.GONE) {
					lin_back_select.setVisibility(View.VISIBLE);
				} else {
					lin_back_select.setVisibility(View.GONE);
				}
				seekPhotoBlur.setVisibility(View.GONE);

			}
		});
		// Hides both panels, then starts the save; LoadData captures the views and finishes the
		// activity when done.
		img_theme_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				seekPhotoBlur.setVisibility(View.GONE);
				lin_back_select.setVisibility(View.GONE);
				new LoadData().execute();
			}
		});
		// Toggles the blur bar and captures the background as it looks now, so a background picked
		// after the last capture is included in later blurs.
		img_theme_blur.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (seekPhotoBlur.getVisibility() == View.GONE) {
					seekPhotoBlur.setVisibility(View.VISIBLE);
				} else {
					seekPhotoBlur.setVisibility(View.GONE);
				}
				lin_back_select.setVisibility(View.GONE);
				// The single-argument loadBitmapFromView uses the view's own size when it has
				// already been measured.
				bmap = loadBitmapFromView(rel_main_back);
			}
		});

		// Same pick flow as the slot, but the cropped image becomes the background.
		btn_theme_gallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gal_flag = 1;
				imgPass();

			}
		});
		// Restores the intent's background with the same size rule as onCreate; the BACK_PHOTO and
		// CHK_Back values stored for a gallery background are not changed here.
		btn_theme_default.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lin_back_select.setVisibility(View.GONE);
				try {
					int img_width = sharedPreferences.getInt("screenWidth", 480);
					int img_height = 1920 * img_width / 1080;
					Glide.with(ChangeThemeActivity.this)
							.load(theme_back)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.override(img_width, img_height)
							.into(img_main_back);

				} catch (Exception e) {
				}
			}
		});

	}

	/**
	 * Lets the user choose a photo source; item 0 opens the gallery and any other item opens the
	 * camera, and both results return through onActivityResult.
	 */
	@SuppressWarnings("deprecation")
	public void imgPass() {

		final CharSequence[] items = { "Gallery", "Camera" };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				ChangeThemeActivity.this);
		builder.setTitle("Make your selection");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					openGallery();

				} else {
					takePicture();

				}
			}
		});
		AlertDialog alert = builder.create();

		alert.show();

	}

	/**
	 * Asks a camera app to write straight into the temp file when storage is mounted, or to the
	 * InternalStorageContentProvidermas Uri otherwise; if no camera app exists, the exception is
	 * only logged.
	 */
	private void takePicture() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			Uri mImageCaptureUri = null;
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				mImageCaptureUri = Uri.fromFile(mFileTemp);
			} else {

				mImageCaptureUri = InternalStorageContentProvidermas.CONTENT_URI;
			}
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "cannot take picture", e);
		}
	}

	/**
	 * Picks any image; the result Uri is copied into the temp file in onActivityResult before
	 * cropping.
	 */
	private void openGallery() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
		photoPickerIntent.setType("image/*");
		startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
	}

	/**
	 * Crops the temp file in place; aspectX and aspectY of 0 are passed to CropImage along with
	 * scale, and the crop result is read back from mFileTemp.
	 */
	private void startCropImage() {
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 0);
		intent.putExtra("aspectY", 0);
		startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1; the streams are not closed here, so the
	 * caller closes them.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results return early, so super.onActivityResult is not reached for
		// them.
		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {
		case REQUEST_CODE_GALLERY:

			// Copies the picked content into the temp file so the cropper can work on a plain file
			// path.
			try {

				InputStream inputStream = getContentResolver().openInputStream(
						data.getData());
				FileOutputStream fileOutputStream = new FileOutputStream(
						mFileTemp);
				// Both streams close even when the copy throws, the output before the input; any
				// failure is logged and the crop is skipped.
				try {
					copyStream(inputStream, fileOutputStream);
				} finally {
					fileOutputStream.close();
					inputStream.close();
				}

				startCropImage();

			} catch (Exception e) {
				Log.e(TAG, "Error while creating temp file", e);
			}

			break;
		case REQUEST_CODE_TAKE_PICTURE:

			// The camera already wrote to the temp file through EXTRA_OUTPUT, so cropping can
			// start at once.
			startCropImage();
			break;
		case REQUEST_CODE_CROP_IMAGE:

			// The path is only checked for null; the image itself is decoded from mFileTemp.
			String path = data.getStringExtra("image-path");
			if (path == null) {

				return;
			}

			Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());

			// A background photo is shown and also stored as BACK_PHOTO with CHK_Back 2, so it
			// persists even without pressing done.
			if (gal_flag == 1) {
				img_main_back.setImageBitmap(bitmap);
				String srt = encodeTobase64(bitmap);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("BACK_PHOTO", srt);
				editor.putInt("CHK_Back", 2);
				editor.commit();
			} else {
				// Religion and diamond themes have no photo slot.
				if (category.equalsIgnoreCase("love")) {
					// Masks the photo into the slot with chk 1, which stretches it to the mask
					// size; a category missing from this chain leaves the slot unchanged.
					makeMaskImage1(imgViewNoImg, bitmap, love_mask[position],
							love_frame[position], 1);
				} else if (category.equalsIgnoreCase("abstract")) {
					makeMaskImage1(imgViewNoImg, bitmap,
							abstract_mask[position], abstract_frame[position],
							1);
				} else if (category.equalsIgnoreCase("season")) {
					makeMaskImage1(imgViewNoImg, bitmap, season_mask[position],
							season_frame[position], 1);
				} else if (category.equalsIgnoreCase("holiday")) {
					makeMaskImage1(imgViewNoImg, bitmap, holiday_mask[position],
							holiday_frame[position], 1);
				} else if (category.equalsIgnoreCase("sport")) {
					makeMaskImage1(imgViewNoImg, bitmap, sport_mask[position],
							sport_frame[position], 1);
				} else if (category.equalsIgnoreCase("others")) {
					makeMaskImage1(imgViewNoImg, bitmap, other_mask[position],
							other_frame[position], 1);
				} else if (category.equalsIgnoreCase("all")) {
					makeMaskImage1(imgViewNoImg, bitmap, all_mask[position],
							all_frame[position], 1);
				}
			}
			// Resetting the bar calls onProgressChanged, which sets bit_blur back to 0 for the new
			// image.
			seekPhotoBlur.setProgress(0);
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The PNG is lossless, so the quality value 100 has no effect; Base64.DEFAULT adds line
	 * breaks, and the whole string is written to the debug log.
	 */
	public static String encodeTobase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);

		String imageEncoded = Base64.encodeToString(baos.toByteArray(),
				Base64.DEFAULT);

		Log.d("Image Log:", imageEncoded);
		return imageEncoded;
	}

	/**
	 * Returns a new blurred bitmap of the same size and leaves src untouched. The radius is
	 * clamped first: progress 0 becomes 0.1, which gives almost no blur, and 40 becomes 25.
	 */
	private Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, float r) {
		if (r <= 0) {
			r = 0.1f;
		} else if (r > 25) {
			r = 25f;
		}

		// Create another bitmap that will hold the results of the filter.
		Bitmap blurredBitmap = Bitmap.createBitmap(src.getWidth(),
				src.getHeight(), Bitmap.Config.ARGB_8888);

		// Create the Renderscript instance that will do the work.
		RenderScript rs = RenderScript.create(this);

		// Allocate memory for Renderscript to work with
		Allocation input = Allocation.createFromBitmap(rs, src);
		// The output allocation is backed by blurredBitmap; copyTo brings the result back into it
		// once forEach has run.
		Allocation output = Allocation.createFromBitmap(rs, blurredBitmap);

		// Load up an instance of the specific script that we want to use.
		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs,
				Element.U8_4(rs));
		script.setInput(input);

		// Set the blur radius
		script.setRadius(r); // it must be >0 and <=25

		// Start the ScriptIntrinisicBlur
		script.forEach(output);

		// Copy the output to the blurred bitmap
		output.copyTo(blurredBitmap);

		// A new RenderScript context is created and destroyed on each call, so nothing is kept
		// between blurs.
		rs.destroy();

		return blurredBitmap;
	}

	/**
	 * Draws a view into a bitmap. A view that has not been measured is measured, laid out at the
	 * origin and drawn at its measured size, ignoring width and height. Otherwise the bitmap is
	 * width by height, so content beyond it is clipped and any space left over stays transparent.
	 */
	public static Bitmap loadBitmapFromView(View v, int width, int height) {
		Bitmap b;
		if (v.getMeasuredHeight() <= 0) {
			v.measure(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			b = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);

		}
		return b;
	}

	/**
	 * Same steps as encodeTobase64; LoadData uses this one for CHK_THEME.
	 */
	public static String encodeToBase64(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.PNG, 100, baos);

		String imageEncoded = Base64.encodeToString(baos.toByteArray(),
				Base64.DEFAULT);

		Log.d("Image Log:", imageEncoded);
		return imageEncoded;
	}

	/**
	 * Clips a photo to the shape of a mask drawable and shows it over the frame drawable in the
	 * given view, resizing the relCap slot to match the mask.
	 */
	public void makeMaskImage1(ImageView mImageView, Bitmap icon, int maskid,
			int frameid, int chk) {

		// A null photo, for example one the crop could not decode, only shows a toast.
		if (icon == null) {
			Toast.makeText(ChangeThemeActivity.this,
					"Please take image first", Toast.LENGTH_SHORT).show();
			return;
		} else {
			Bitmap mask = BitmapFactory.decodeResource(getResources(), maskid);
			relCap.getLayoutParams().height = mask.getHeight();
			relCap.getLayoutParams().width = mask.getWidth();
			// With chk 1 the slot shrinks by 1.3 and the photo is stretched to exactly the mask
			// size, so a 390x520 mask gives a 300x400 slot. Otherwise the photo keeps its aspect
			// ratio at the mask's width plus 50 px: a 600x800 photo on a 300-wide mask becomes
			// 300x450.
			if (chk == 1) {
				relCap.getLayoutParams().height = (int) (mask.getHeight() / 1.3);
				relCap.getLayoutParams().width = (int) (mask.getWidth() / 1.3);
				icon = Bitmap.createScaledBitmap(icon, mask.getWidth(),
						mask.getHeight(), false);
			} else {
				int chk_hei = mask.getWidth() * icon.getHeight() / icon.getWidth()
						+ 50;
				icon = Bitmap.createScaledBitmap(icon, mask.getWidth(),
						chk_hei, false);
			}

			Bitmap result = Bitmap.createBitmap(mask.getWidth(),
					mask.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas mCanvas = new Canvas(result);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			// DST_IN keeps the photo only where the mask has alpha, scaled by that alpha, so the
			// mask shape cuts the photo; the result has the mask's size.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			mCanvas.drawBitmap(icon, 0, 0, null);
			mCanvas.drawBitmap(mask, 0, 0, paint);
			paint.setXfermode(null);

			mImageView.setImageBitmap(result);
			// The frame sits behind the masked photo as the view background, and CENTER_CROP fits
			// the mask-sized result into the shrunk slot.
			mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mImageView.setBackgroundResource(frameid);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		relCap.setDrawingCacheEnabled(false);

	}

	/** The clock thread ends with the screen. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		myThread.interrupt();
	}

	/**
	 * Like the three-argument version, but it measures an unmeasured view with WRAP_CONTENT and
	 * otherwise uses the view's own width and height.
	 */
	public static Bitmap loadBitmapFromView(View v) {
		Bitmap b;
		if (v.getMeasuredHeight() <= 0) {
			v.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			b = Bitmap.createBitmap(v.getMeasuredWidth(),
					v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			v.draw(c);
		} else {
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			v.draw(c);

		}
		return b;
	}

	/**
	 * Sets the clock text on the UI thread: a 12-hour hh:mm time, the AM/PM marker after a space,
	 * and a date with abbreviated weekday, day, abbreviated month and four-digit year. Any
	 * exception is swallowed so the next tick still runs.
	 */
	public void doWork() {
		runOnUiThread(new Runnable() {
			@SuppressLint("SimpleDateFormat")
			public void run() {
				try {
					DateFormat df = new SimpleDateFormat("hh:mm");
					String date = df.format(Calendar.getInstance().getTime());

					DateFormat df2 = new SimpleDateFormat("a");
					String date2 = df2.format(Calendar.getInstance().getTime());

					txtTime.setText(date);
					txtTimeAm.setText(" " + date2);

					DateFormat df1 = new SimpleDateFormat("EEE, d MMM, yyyy");
					String date1 = df1.format(Calendar.getInstance().getTime());
					txtDate.setText(date1);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Refreshes the clock once a second. It exits only when the thread is interrupted, as
	 * onDestroy does, and every other exception is swallowed so the loop keeps running.
	 */
	class CountDownRunner implements Runnable {
		public void run() {
			// Catching InterruptedException clears the flag, so setting it again is what makes
			// this loop condition stop the thread.
			while (!Thread.currentThread().isInterrupted()) {
				try {
					doWork();
					Thread.sleep(1000); // Pause of 1 Second
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Builds the saving dialog around a layout that contains a native ad; it is shown before
	 * setContentView so the custom layout replaces the content the ProgressDialog sets up when it
	 * is first shown.
	 */
	public ProgressDialog createSaveDailog(Context mContext) {
		ProgressDialog dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));

		try {
			// A BadTokenException, raised when the activity window cannot take the dialog, is
			// ignored and the dialog is still returned.
			dialog.show();
		} catch (WindowManager.BadTokenException e) {

		}

		dialog.setCancelable(false);
		dialog.setContentView(R.layout.save_progressdialog);

		NativeExpressAdView adView = (NativeExpressAdView) dialog
				.findViewById(R.id.adNative);
		adView.loadAd(new AdRequest.Builder().build());

		dialog.setMessage("Saving Theme...");

		return dialog;
	}

	/**
	 * Saves the theme in three steps: onPreExecute captures the views on the UI thread,
	 * doInBackground encodes them and commits them to preferences, and onPostExecute closes the
	 * screen.
	 */
	public class LoadData extends AsyncTask<Void, Void, Void> {

		ProgressDialog mProgress;
		/**
		 * Bitmaps of the background, the photo slot and the whole theme, filled in onPreExecute so
		 * doInBackground never touches views.
		 */
		Bitmap bmSave, slotCopy, dispCopy;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up during the encoding and commits, and is dismissed in
			// onPostExecute.
			pDialog = createSaveDailog(ChangeThemeActivity.this);
			pDialog.show();

			// The views are drawn here, on the UI thread, which alone changes them (the clock
			// too); doInBackground only encodes these copies. onResume turns relCap's drawing
			// cache off again so a later save captures it afresh.
			int img_width = sharedPreferences.getInt("screenWidth", 480);
			int img_height = 1920 * img_width / 1080;
			bmSave = loadBitmapFromView(rel_main_back, img_width,
					img_height);
			relCap.setDrawingCacheEnabled(true);
			slotCopy = relCap.getDrawingCache() == null ? null
					: Bitmap.createBitmap(relCap.getDrawingCache());
			inflated.setDrawingCacheEnabled(true);
			dispCopy = Bitmap.createBitmap(inflated.getDrawingCache());
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The full-size background render becomes CHK_THEME, and CHK_Back 1 marks a saved
			// theme, as opposed to the 2 stored for a gallery-only background.
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("CHK_THEME", encodeToBase64(bmSave));
			editor.putInt("CHK_Back", 1);
			editor.commit();

			// In each category a frame value of 0 writes ENB_MASK 2 with no mask photo. Any other
			// value writes MASK_PHOTO and ENB_MASK 1, where values 1 and 2 (used in love and all)
			// store the fixed drawables theme_1_2 and theme_1_6 and anything else stores the slot
			// capture.
			if (category.equalsIgnoreCase("all")) {
				if (all_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else if (all_frame[position] == 1) {
					Bitmap icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.theme_1_2);
					// Drawing the source into a new ARGB_8888 bitmap gives an independent copy
					// with alpha before it is encoded.
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();

				} else if (all_frame[position] == 2) {
					Bitmap icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.theme_1_6);
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				} else {
					// The slot as drawn on screen, with masked photo and frame, is what gets
					// stored, not the raw photo.
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("love")) {
				if (love_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else if (love_frame[position] == 1) {
					Bitmap icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.theme_1_2);
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();

				} else if (love_frame[position] == 2) {
					Bitmap icon = BitmapFactory.decodeResource(getResources(),
							R.drawable.theme_1_6);
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				} else {
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("abstract")) {
				if (abstract_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else {
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("season")) {
				if (season_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else {
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("holiday")) {
				if (holiday_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else {
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("religion")) {
				// Nonzero religion positions would write nothing, but every religion entry is 0,
				// so ENB_MASK 2 is written.
				if (religion_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("diamond")) {
				// Diamond themes have no arrays; they always store ENB_MASK 2.
				sharedPreferences.edit().putInt("ENB_MASK", 2).commit();
			} else if (category.equalsIgnoreCase("sport")) {
				if (sport_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else {
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			} else if (category.equalsIgnoreCase("others")) {
				// A category that matches none of these names writes neither key, so any
				// MASK_PHOTO and ENB_MASK values from an earlier save remain.
				if (other_frame[position] == 0) {
					SharedPreferences.Editor editor1 = sharedPreferences.edit();
					editor1.putInt("ENB_MASK", 2);
					editor1.commit();
				} else {
					Bitmap icon = slotCopy;
					Bitmap cs = Bitmap.createBitmap(icon.getWidth(),
							icon.getHeight(), Bitmap.Config.ARGB_8888);

					Canvas comboImage = new Canvas(cs);

					comboImage.drawBitmap(icon, 0f, 0f, null);

					String srt1 = encodeTobase64(cs);
					SharedPreferences.Editor editor1 = sharedPreferences.edit();

					editor1.putString("MASK_PHOTO", srt1);
					editor1.putInt("ENB_MASK", 1);
					editor1.commit();
				}
			}

			// The copy of the whole inflated theme, clock included, goes to DISP_IMAGE.
			Bitmap disp_icon = dispCopy;
			Bitmap disp_cs = Bitmap.createBitmap(disp_icon.getWidth(),
					disp_icon.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas comboImage = new Canvas(disp_cs);
			comboImage.drawBitmap(disp_icon, 0f, 0f, null);
			String srt1 = encodeTobase64(disp_cs);
			SharedPreferences.Editor editor21 = sharedPreferences.edit();
			editor21.putString("DISP_IMAGE", srt1);
			// DISP_MASK 1 marks that DISP_IMAGE holds a saved render.
			editor21.putInt("DISP_MASK", 1);
			editor21.commit();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The activity finishes before the dialog is dismissed; the dialog was created with
			// this activity as its context.
			finish();
			pDialog.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this screen; SetThemeActivitymas is then opened on the same tab, with
		// CLEAR_TOP removing activities above an existing instance, and the transition animation
		// is turned off.
		super.onBackPressed();
		Intent i = new Intent(ChangeThemeActivity.this, SetThemeActivitymas.class);
		i.putExtra("select_tab", select_tab);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ChangeThemeActivity.this.overridePendingTransition(0, 0);
		startActivity(i);
	}

}
