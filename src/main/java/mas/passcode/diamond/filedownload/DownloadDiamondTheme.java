/*
 * Downloads one theme image for the "diamond" category in the background, stores its bytes in the
 * local database, then opens ChangeThemeActivity for the chosen list entry. onPreExecute locks the
 * theme RecyclerView and builds a progress dialog. The byte loop in doInBackground drives that
 * dialog's CircleProgressBar through publishProgress, and a native ad is requested into the same
 * dialog. doInBackground writes the whole response with download_flag 1 to the row for theme_id.
 * onPostExecute reloads the list with getThemeDetail(8), unlocks it, closes the dialog and, unless
 * the download failed, starts the editor with the entry at position. Cancelling the dialog cancels
 * the task and returns to SetThemeActivitymas on tab 8.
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
import mas.passcode.diamond.FragmentAdapter.DiamondListAdapter;
import mas.passcode.diamond.Makeup_const;
import mas.passcode.diamond.R;
import mas.passcode.diamond.SetThemeActivitymas;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

import org.apache.http.util.ByteArrayBuffer;

/**
 * The String parameters are not read; progress arrives as whole-number percentage strings, and the
 * result is theme_id on success or null after a caught exception.
 */
public class DownloadDiamondTheme extends AsyncTask<String, String, String>
{
    /**
     * Assigned in createProgressDialog; the ad callback looks up its containers here, so it must
     * exist before an ad loads.
     */
    ProgressDialog dialog;
    /**
     * Assigned only from the dialog layout in createProgressDialog; onProgressUpdate skips updates
     * while it is null.
     */
    CircleProgressBar bar;
    String theme_id = "";
    String theme_url = "";
    DBHelper dbHelper = null;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    /**
     * Its DownloadState is set to DOWNLOADING at the start and to COMPLETE in onPostExecute,
     * whatever the result.
     */
    Theme_Detail_Item mInfo = null;
    Context context = null;
    URL img_url = null;
    /**
     * lenghtOfFile, current and total hold the byte loop's state: the reported Content-Length, the
     * last byte read, and the running count, which starts at 0 because an AsyncTask instance can
     * execute only once.
     */
    int lenghtOfFile = 0;
    int current = 0;
    ImageView imgcardallDownload;
    long total = 0;
    DiamondListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadDiamondTheme downloadCardTask;
    ProgressDialog progressDialog1;
    /**
     * Index into the list reloaded in onPostExecute, picking the entry whose fields are passed to
     * ChangeThemeActivity.
     */
    int position;
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;

    public DownloadDiamondTheme() {

    }

    public DownloadDiamondTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView imgcardallDownload, DiamondListAdapter AllThemeListAdapter, RecyclerView list_card_all, int position)
    {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        this.AllThemeListAdapter = AllThemeListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadCardTask = new DownloadDiamondTheme();
        progressDialog1 = null;
        this.position = position;

    }

    /**
     * Requests one native ad and, once it loads, fills the dialog's native_ad_container with the
     * ad_unit layout; the error callback is empty, so a failed request leaves only the progress
     * view.
     */
    private void showFBNativeAd() {
        nativeAd = new NativeAd(context, Makeup_const.FB_NATIVE_AD_PUB_ID);

        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error)
            {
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
                // inflate was called with attachToRoot false, so this addView is what puts the ad
                // view into the container.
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
                // The AdChoices icon goes into its own container in the dialog layout, outside the
                // inflated ad unit.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the Title and CTA button to listen for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and the call-to-action button forward clicks to the ad; the other
                // views only display.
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
        // Runs on the UI thread before doInBackground. Order matters here: createProgressDialog
        // assigns dialog and bar, which the ad request and the setProgress call below rely on. The
        // list is disabled so it takes no input until onPostExecute enables it again.
        super.onPreExecute();
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);

        // The constructor leaves progressDialog1 null, so the first branch builds it;
        // createProgressDialog has already shown it, and the extra show() keeps it showing.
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
        // Created here so that both doInBackground and onPostExecute find it ready.
        dbHelper = new DBHelper(context);

    }

    /**
     * Runs on a worker thread. Bytes are read one at a time through a BufferedInputStream into a
     * ByteArrayBuffer that starts at 500 bytes and grows, so the whole file is in memory before
     * the single database write.
     */
    @Override
    protected String doInBackground(String... arg0) {


        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);
        try {
            img_url = new URL(theme_url);

            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            // getContentLength gives -1 when the server sends no length, and the check in the loop
            // then publishes no progress.
            lenghtOfFile = ucon.getContentLength();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            while ((current = bis.read()) != -1) {
                total++;

                // Percentage is only known when the server reports a length
                if (lenghtOfFile > 0) {
                    // total is a long, so total*100 cannot overflow int; for example, 250 of 1000
                    // bytes gives 25000/1000 = 25, sent as the string "25".
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }

                baf.append((byte) current);
            }

            Log.d("Byte Array : ", baf.toByteArray() + "");
            ContentValues contentValues = new ContentValues();

            // The bytes go into theme_back with download_flag 1, passed with the table name and
            // the theme_id column and value that select the row.
            contentValues.put("theme_back",
                    baf.toByteArray());
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord(
                    "rma_table_theme_detail",
                    contentValues, "theme_id", theme_id);

            // The streams are closed only on this path; an exception skips these lines.
            baf.clear();
            is.close();
            bis.close();
            return theme_id;

        }catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a caught exception ends here: null tells onPostExecute that nothing was stored.
        return null;
    }

    //update the progrss
    protected void onProgressUpdate(String... progress) {
        // Runs on the UI thread for each publishProgress; progress[0] is the percentage string
        // from doInBackground, parsed back to an int.
        if (bar != null) {

            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    //after complete the process, close loading page
    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread only when the task was not cancelled. Marking the item COMPLETE,
        // reloading and enabling the list, and dismissing the dialog happen for both outcomes;
        // only a non-null result goes on to the editor.
        super.onPostExecute(result);
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
        imgcardallDownload.setVisibility(View.VISIBLE);

        // Rereading picks up the row doInBackground just updated before the adapter receives the
        // list.
        arrCardsItems = dbHelper.getThemeDetail(8);
        AllThemeListAdapter.updateDiamondTheme(arrCardsItems);


        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);

        progressDialog1.dismiss();

        // doInBackground returns null when nothing was stored: the editor stays closed.
        if (result == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context,ChangeThemeActivity.class);
        intent.putExtra("position", position);
        // position must be a valid index into the reloaded list, or get() throws
        // IndexOutOfBoundsException.
        intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category","diamond");
        intent.putExtra("select_tab", 8);
        // If ChangeThemeActivity is already in the task, CLEAR_TOP finishes the activities above
        // it and delivers this intent to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);


    }

    //open loading dialog
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        // Builds, shows and returns the download dialog, and sets the dialog and bar fields as a
        // side effect. show() runs before setContentView because an AlertDialog-based dialog
        // installs its own content when first created, which would replace a layout set earlier. A
        // BadTokenException, thrown when the context's window is gone, is swallowed so the layout
        // is still set.
        dialog = new ProgressDialog(mContext);

        dialog.setIndeterminate(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        // Cancelable, so the Back key fires the cancel listener below.
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);

        // Cancelling stops the task, so onPostExecute does not open ChangeThemeActivity, and
        // returns to SetThemeActivitymas on the same tab.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DownloadDiamondTheme.this.cancel(true);
                Intent intent = new Intent(context,SetThemeActivitymas.class);
                // Tab 8 is the same number used for getThemeDetail and the editor intent.
                intent.putExtra("select_tab", 8);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        return dialog;
    }

}
