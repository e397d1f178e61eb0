/*
 * Downloads one theme image for the "others" category on a background thread, saves its bytes in
 * the local theme table and opens the theme editor for the chosen row. onPreExecute locks the
 * list, shows a progress dialog and requests a native ad that is drawn inside it. doInBackground
 * streams the image byte by byte, and onProgressUpdate shows the published percentage on the
 * circular bar. onPostExecute unlocks the list, reloads the rows for 7 and, on success, starts
 * ChangeThemeActivity for position; cancelling the dialog cancels the task and returns to
 * SetThemeActivitymas.
 */
package mas.passcode.diamond.filedownload;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import mas.passcode.diamond.ChangeThemeActivity;
import mas.passcode.diamond.CircleProgressBar;
import mas.passcode.diamond.FragmentAdapter.OtherListAdapter;
import mas.passcode.diamond.Makeup_const;
import mas.passcode.diamond.R;
import mas.passcode.diamond.SetThemeActivitymas;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Progress values are strings; the result is the theme id after a stored download, or null on
 * failure.
 */
public class DownloadOthersTheme extends AsyncTask<String, String, String> {

	String theme_id, theme_url;
	DBHelper dbHelper;
	ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
	Theme_Detail_Item mInfo;
	Context context;
	URL img_url = null;
	/**
	 * These counters are task fields; total grows through the whole read loop and an AsyncTask
	 * instance runs only once, so it starts at zero.
	 */
	int lenghtOfFile = 0;
	int current = 0;
	long total = 0;
	ImageView imgcardallDownload;
	OtherListAdapter AllThemeListAdapter;
	RecyclerView list_card_all;
	SharedPreferences spref;
	DownloadOthersTheme downloadCardTask;
	/**
	 * Assigned in createProgressDialog and read by onPreExecute and onProgressUpdate.
	 */
	CircleProgressBar bar;
	/**
	 * createProgressDialog both stores the dialog here and returns it into progressDialog1, so the
	 * two fields hold the same dialog.
	 */
	ProgressDialog dialog;
	ProgressDialog progressDialog1;
	int position;

	private NativeAd nativeAd;
	private LinearLayout nativeAdContainer;
	private LinearLayout adView;

	/**
	 * The ad callback reads dialog to find its containers, so createProgressDialog must have run
	 * first; ad errors and clicks are ignored.
	 */
	private void showFBNativeAd() {
		nativeAd = new NativeAd(context, Makeup_const.FB_NATIVE_AD_PUB_ID);
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (nativeAd.isAdLoaded()) {
					// Unregister last ad
					nativeAd.unregisterView();
				}
				// Add the Ad view into the ad container.
				nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);
				LayoutInflater inflater = LayoutInflater.from(context);
				// Inflate the Ad view.
				adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
				// Inflated with the container as parent but not attached, so it takes the
				// container's layout params and is added explicitly.
				nativeAdContainer.addView(adView);
				// Create native UI using the ad metadata.
				ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
				TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
				MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
				TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
				TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
				Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
				// Set the Text.
				nativeAdTitle.setText(nativeAd.getAdTitle());
				nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
				nativeAdBody.setText(nativeAd.getAdBody());
				nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
				// Download and display the ad icon.
				NativeAd.Image adIcon = nativeAd.getAdIcon();
				NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
				// Download and display the cover image.
				nativeAdMedia.setNativeAd(nativeAd);
				// Add the AdChoices icon
				LinearLayout adChoicesContainer = (LinearLayout) dialog.findViewById(R.id.ad_choices_container);
				AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
				adChoicesContainer.addView(adChoicesView);
				// Register the Title and CTA button to listen for clicks.
				List<View> clickableViews = new ArrayList<>();
				clickableViews.add(nativeAdTitle);
				clickableViews.add(nativeAdCallToAction);

				// Only the title and the call-to-action button respond to clicks.
				nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});

		// Request an ad
		nativeAd.loadAd();
	}

	public DownloadOthersTheme() {

	}

	/**
	 * position is later used as an index into the rows reloaded for 7 in onPostExecute.
	 */
	public DownloadOthersTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView imgcardallDownload,
			OtherListAdapter AllThemeListAdapter, RecyclerView list_card_all, int position) {
		this.theme_id = theme_id;
		this.theme_url = theme_url;
		this.mInfo = mInfo;
		this.context = context;
		this.imgcardallDownload = imgcardallDownload;
		this.AllThemeListAdapter = AllThemeListAdapter;
		this.list_card_all = list_card_all;
		spref = PreferenceManager.getDefaultSharedPreferences(context);
		downloadCardTask = new DownloadOthersTheme();
		progressDialog1 = null;
		this.position = position;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The list stays disabled until onPostExecute, so no second download starts meanwhile.
		list_card_all.setClickable(false);
		list_card_all.setEnabled(false);
		// A fresh task always takes this branch, since the constructor sets progressDialog1 to
		// null.
		if (progressDialog1 == null) {
			progressDialog1 = createProgressDialog(context, "Downloading...");
			progressDialog1.show();
		} else {
			progressDialog1.show();
		}
		showFBNativeAd();
		// bar was assigned by createProgressDialog in the lines above; 100 is the top of the
		// percentage scale used below.
		bar.setProgress(0);
		bar.setMax(100);
		mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
		dbHelper = new DBHelper(context);
	}

	@Override
	protected String doInBackground(String... params) {
		mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
		try {
			img_url = new URL(theme_url);
			URLConnection ucon = img_url.openConnection();
			ucon.connect();
			// -1 means the server sent no length; then no progress is published.
			lenghtOfFile = ucon.getContentLength();
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(500);
			while ((current = bis.read()) != -1) {
				total++;
				// percentage, only when the server reports the length
				if (lenghtOfFile > 0) {
					// With a long total the product stays in range: 300 of 1200 bytes gives "25",
					// repeated for each byte until the next whole percent.
					publishProgress("" + (int) (total * 100 / lenghtOfFile));
				}
				baf.append((byte) current);
			}
			Log.d("Byte Array : ", "" + baf.toByteArray());
			// now write to database
			ContentValues contentValues = new ContentValues();
			// The image bytes and a download flag of 1 are written into the row keyed by theme_id.
			contentValues.put("theme_back", baf.toByteArray());
			contentValues.put("download_flag", 1);
			dbHelper.updateRecord("rma_table_theme_detail", contentValues, "theme_id", theme_id);
			baf.clear();
			is.close(); // dont forget to close the stream

			bis.close();
			return theme_id;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns null only when the download failed; onPostExecute runs in both cases.
		return null;
	}

	@Override
	protected void onProgressUpdate(String... progress) {
		if (bar != null) {
			// The percentage arrives as a string and is parsed back to an int.
			bar.setProgress(Integer.parseInt(progress[0]));
			bar.invalidate();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
		imgcardallDownload.setVisibility(View.VISIBLE);
		// The same number 7 is sent as select_tab below; reloading shows the new download flag in
		// the list.
		arrCardsItems = dbHelper.getThemeDetail(7);
		AllThemeListAdapter.updateAllTheme(arrCardsItems);
		list_card_all.setClickable(true);
		list_card_all.setEnabled(true);
		progressDialog1.dismiss();

		// doInBackground returns null when nothing was stored: the editor stays closed.
		if (result == null) {
			Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent mainActIntent1 = new Intent(context, ChangeThemeActivity.class);
		mainActIntent1.putExtra("position", position);
		// Throws if position is outside the reloaded list.
		mainActIntent1.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
		mainActIntent1.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
		mainActIntent1.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
		mainActIntent1.putExtra("category", "others");
		mainActIntent1.putExtra("select_tab", 7);
		mainActIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(mainActIntent1);
	}

	public ProgressDialog createProgressDialog(Context mContext, String title) {
		dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(false);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		try {
			// show must come first, since the dialog installs its own content on first show and
			// would replace the layout set below; a BadTokenException is swallowed.
			dialog.show();

		} catch (WindowManager.BadTokenException e) {
		}
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.download_progressdialog);
		// The bar lives in download_progressdialog, so it can be found only after setContentView.
		bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
		TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
		txt_msg_progress.setText(title);
		// Cancelling navigates to SetThemeActivitymas on tab 7 and cancels the task, so
		// onPostExecute does not fire.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// onPostExecute's list re-enable and state change do not run on this path.
				DownloadOthersTheme.this.cancel(true);
				Intent intent = new Intent(context, SetThemeActivitymas.class);
				intent.putExtra("select_tab", 7);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});

		return dialog;
	}
}
