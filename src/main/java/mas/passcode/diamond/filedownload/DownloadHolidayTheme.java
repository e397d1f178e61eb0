/*
 * Downloads one theme image for the "holiday" category in the background, stores its bytes in the
 * local database, then opens ChangeThemeActivity for the chosen list entry. onPreExecute disables
 * the theme RecyclerView and creates a progress dialog; that dialog's CircleProgressBar is fed by
 * publishProgress from the byte loop, and a native ad is loaded into it. doInBackground keeps the
 * whole response in memory and writes it, with download_flag 1, to the row for theme_id.
 * onPostExecute reloads the list with getThemeDetail(4), re-enables it, dismisses the dialog and,
 * on success, starts the editor for the entry at position. Cancelling the dialog cancels the task
 * and opens SetThemeActivitymas on tab 4.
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
import mas.passcode.diamond.FragmentAdapter.HolidayListAdapter;
import mas.passcode.diamond.Makeup_const;
import mas.passcode.diamond.R;
import mas.passcode.diamond.SetThemeActivitymas;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The String parameters are not read; progress is published as percentage strings, and the result
 * is theme_id on success or null after a caught exception.
 */
public class DownloadHolidayTheme extends AsyncTask<String, String, String> {
    String theme_id;
    String theme_url;
    DBHelper dbHelper = null;
    /**
     * Set by createProgressDialog; the ad callback finds its containers in it, so it must exist
     * before an ad loads.
     */
    ProgressDialog dialog;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();

    /**
     * DownloadState goes to DOWNLOADING at the start and to COMPLETE in onPostExecute, on success
     * or failure.
     */
    Theme_Detail_Item mInfo = null;
    Context context = null;
    URL img_url = null;
    /**
     * lenghtOfFile, current and total hold the byte loop's state: reported length, last byte read,
     * and bytes read so far, starting at 0 since an AsyncTask instance can execute only once.
     */
    int lenghtOfFile = 0;
    int current = 0;
    /**
     * Assigned only in createProgressDialog; onProgressUpdate ignores progress while it is null.
     */
    CircleProgressBar bar;
    ImageView imgcardallDownload;
    long total = 0;
    HolidayListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadHolidayTheme downloadCardTask;
    ProgressDialog progressDialog1;
    /**
     * Index into the list reloaded in onPostExecute, choosing the entry whose fields go to
     * ChangeThemeActivity.
     */
    int position;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    public DownloadHolidayTheme() {

    }

    public DownloadHolidayTheme(Context context, String theme_id, String theme_url,
                                Theme_Detail_Item mInfo, ImageView imgcardallDownload, HolidayListAdapter AllThemeListAdapter,
                                RecyclerView list_card_all, int position) {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        this.AllThemeListAdapter = AllThemeListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadCardTask = new DownloadHolidayTheme();
        progressDialog1 = null;
        this.position = position;
    }

    /**
     * Loads one native ad and, when it arrives, inflates ad_unit into the dialog's
     * native_ad_container; the empty error callback means a failed request leaves the dialog with
     * only the progress view.
     */
    private void showFBNativeAd() {
        nativeAd = new NativeAd(context, Makeup_const.FB_NATIVE_AD_PUB_ID);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (nativeAd.isAdLoaded()) {
                    // Unregister last ad
                    nativeAd.unregisterView();
                }

                // Add the Ad view into the ad container.
                nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflate the Ad view.
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                // attachToRoot was false in inflate, so this call is what attaches the ad view.
                nativeAdContainer.addView(adView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                com.facebook.ads.MediaView nativeAdMedia = (com.facebook.ads.MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Downloading and setting the ad icon.
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                // Setting the media view.
                nativeAdMedia.setNativeAd(nativeAd);


                // Add adChoices icon
                LinearLayout adChoicesContainer = (LinearLayout) dialog.findViewById(R.id.ad_choices_container);
                // The AdChoices icon has its own container in the dialog layout, outside the ad
                // unit.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Clicks reach the ad only through the title and the call-to-action button.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    //Async Task Started
    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground. createProgressDialog must run first because
        // it assigns dialog and bar, which showFBNativeAd's callback and bar.setProgress use. The
        // list stays disabled until onPostExecute.
        super.onPreExecute();
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);

        // progressDialog1 is null after the constructor, so this branch builds the dialog, which
        // createProgressDialog has already shown; the second show() keeps it visible.
        if (progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();
        } else {
            progressDialog1.show();
        }
        showFBNativeAd();

        bar.setProgress(0.0F);
        bar.setMax(100);
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        // Created before doInBackground, which writes through it, and onPostExecute, which reads
        // through it.
        dbHelper = new DBHelper(context);

    }

    /**
     * Runs on a worker thread, reading one byte per call from a BufferedInputStream into a
     * ByteArrayBuffer of initial capacity 500 that grows as needed, then storing everything in one
     * update.
     */
    @Override
    protected String doInBackground(String... arg0) {

        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        try {
            img_url = new URL(theme_url);

            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            // -1 means the server gave no length; the loop then skips every progress update.
            lenghtOfFile = ucon.getContentLength();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            while ((current = bis.read()) != -1) {
                total++;

                // Percentage is only known when the server reports a length
                if (lenghtOfFile > 0) {
                    // total is a long, so total*100 stays exact; for a 2000-byte file, 500 bytes
                    // read gives 50000/2000 = 25, published as "25".
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }

                baf.append((byte) current);
            }

            Log.d("Byte Array : ", baf.toByteArray() + "");
            ContentValues contentValues = new ContentValues();

            // theme_back gets the bytes and download_flag becomes 1, for the row chosen by the
            // theme_id column and this task's theme_id.
            contentValues.put("theme_back",
                    baf.toByteArray());
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord(
                    "rma_table_theme_detail",
                    contentValues, "theme_id", theme_id);

            // Reached only after a full read and write; an exception jumps past these closes.
            baf.clear();
            is.close();
            bis.close();
            return theme_id;

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only caught exceptions end here: null tells onPostExecute that nothing was stored.
        return null;
    }

    //update the progrss
    @Override
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread for each publishProgress; the string is parsed back into the int
        // percentage.
        if (bar != null) {

            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    //after complete the process, close loading page
    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread only for a run that was not cancelled. The COMPLETE state, list
        // reload, re-enabling and dismissal happen whether or not the download worked; only a
        // non-null result opens the editor.
        super.onPostExecute(result);
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
        imgcardallDownload.setVisibility(View.VISIBLE);

        // Reading back from the database gives the adapter the row just updated.
        arrCardsItems = dbHelper.getThemeDetail(4);
        AllThemeListAdapter.updateAllTheme(arrCardsItems);


        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);

        progressDialog1.dismiss();

        // doInBackground returns null when nothing was stored: the editor stays closed.
        if (result == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, ChangeThemeActivity.class);
        intent.putExtra("position", position);
        // position has to index the reloaded list, or get() throws IndexOutOfBoundsException.
        intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category","holiday");
        intent.putExtra("select_tab", 4);
        // With CLEAR_TOP, an existing ChangeThemeActivity in the task receives this intent and the
        // activities above it are finished.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    //open loading dialog
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        // Creates, shows and returns the dialog, setting the dialog and bar fields on the way.
        // show() comes before setContentView since an AlertDialog-based dialog sets its own
        // content on first creation and would overwrite an earlier layout. A BadTokenException
        // from a window that is no longer valid is caught so setup continues.
        dialog = new ProgressDialog(mContext);

        dialog.setIndeterminate(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Cancelable, so the Back key triggers the cancel listener.
        dialog.setCancelable(true);


        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);

        // Cancelling opens SetThemeActivitymas on the holiday tab. The task is cancelled too, so
        // onPostExecute does not start ChangeThemeActivity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadHolidayTheme.this.cancel(true);
                Intent intent = new Intent(context,SetThemeActivitymas.class);
                // Tab 4 matches the number passed to getThemeDetail and to the editor intent.
                intent.putExtra("select_tab", 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        return dialog;
    }
}
