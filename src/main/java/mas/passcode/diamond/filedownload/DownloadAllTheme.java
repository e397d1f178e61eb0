/*
 * Fetches one theme image from a URL on a background thread, saves its bytes into the matching row
 * of the local theme table and then opens the theme editor for the tapped row of the full theme
 * list. onPreExecute disables the RecyclerView and shows a progress dialog carrying a circular bar
 * and a native ad. doInBackground streams the bytes and reports percentages to the bar.
 * onPostExecute reloads every theme through DBHelper.getAllTheme, refreshes the adapter,
 * re-enables the list, dismisses the dialog and, when a theme_id came back, starts
 * ChangeThemeActivity for the row at position. Cancelling the dialog stops the task and returns to
 * SetThemeActivitymas on tab 0.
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
import mas.passcode.diamond.FragmentAdapter.AllListAdapter;
import mas.passcode.diamond.Makeup_const;
import mas.passcode.diamond.R;
import mas.passcode.diamond.SetThemeActivitymas;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Each instance runs once, as AsyncTask requires; the id and URL come from the constructor, not
 * from execute's params.
 */
public class DownloadAllTheme extends AsyncTask<String, String, String> {
    /**
     * Overwritten in onPostExecute with all rows from the database, and the editor extras are read
     * from its entry at position.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();

    String theme_id,theme_url;
    Theme_Detail_Item mInfo;
    Context context;
    ImageView imgcardallDownload;
    AllListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadAllTheme downloadCardTask;
    ProgressDialog progressDialog1;
    int position;

    public DownloadAllTheme() {
    }

    /**
     * The callbacks rely on the context, list, adapter and item set here; the empty constructor
     * leaves them null.
     */
    public DownloadAllTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView imgcardallDownload,
                            AllListAdapter AllThemeListAdapter, RecyclerView list_card_all, int position)
    {
        this.theme_id=theme_id;
        this.theme_url=theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        this.AllThemeListAdapter = AllThemeListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadCardTask = new DownloadAllTheme();
        // Left null so onPreExecute goes through createProgressDialog, the only place that assigns
        // bar and dialog.
        progressDialog1 = null;
        this.position=position;
    }
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout adView;
    /**
     * Asks for a native ad; when it arrives, ad_unit is inflated into native_ad_container inside
     * the progress dialog and filled with the ad's icon, texts, media and AdChoices badge. Because
     * the callback reads dialog, this must be called after createProgressDialog. onError does
     * nothing, so a failed ad leaves the container blank without affecting the download.
     */
    private void showFBNativeAd()
    {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(context, Makeup_const.FB_NATIVE_AD_PUB_ID);        // Set a listener to get notified when the ad was loaded.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Releases the views registered by any earlier load before registering the new
                // ones below.
                if (nativeAd.isAdLoaded()) {
                    nativeAd.unregisterView();
                }
                nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(context);
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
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
                // The container is the ad's view, and clicks are taken only from the title and the
                // call-to-action button.
                nativeAd.registerViewForInteraction(nativeAdContainer,clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // Request an ad.
        nativeAd.loadAd();
    }
    /**
     * Set by createProgressDialog; onPreExecute calls it without a null check, onProgressUpdate
     * with one.
     */
    CircleProgressBar bar;
    ProgressDialog dialog;

    /**
     * UI-thread setup before the download. createProgressDialog has to run before showFBNativeAd
     * and the bar calls, since it is what fills the dialog and bar fields they use.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list stays disabled until onPostExecute turns it back on.
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);
        if(progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();
        } else{
            progressDialog1.show();
        }

        showFBNativeAd();

        // Zero out of 100 matches the whole-number percentages doInBackground publishes.
        bar.setProgress(0.0F);
        bar.setMax(100);
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);

        // This helper is used for the write in doInBackground and for the reload in onPostExecute.
        dbHelper = new DBHelper(context);
    }

    DBHelper dbHelper;
    URL img_url = null;
    /**
     * Holds the Content-Length value; it is -1 when the server sends none, and progress is only
     * published while it is above zero.
     */
    int lenghtOfFile = 0;
    int current = 0;
    /**
     * Running byte count, kept as a long so multiplying by 100 stays in range.
     */
    long total = 0;

    /**
     * Copies the response byte by byte into a buffer, then updates the rma_table_theme_detail row
     * for theme_id with those bytes as theme_back and download_flag set to 1. Gives back theme_id
     * when the update was reached, or null if the URL was malformed or reading failed, leaving the
     * row untouched.
     */
    @Override
    protected String doInBackground(String... params) {
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);

        try {
            img_url = new URL(theme_url);

            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            lenghtOfFile = ucon.getContentLength();

            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // Starting capacity of 1024 bytes; larger images make the buffer grow.
            ByteArrayBuffer baf = new ByteArrayBuffer(1024);

            while ((current = bis.read()) != -1) {
                this.total++;
                // publishing the progress as a percentage of the content length
                if (lenghtOfFile > 0) {
                    // For example, a declared length of 4000 and 1000 bytes read gives 100000 /
                    // 4000 = 25, published as "25". A call is made after every byte, even when the
                    // percentage has not changed.
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);
            }
            Log.d("Byte Array : ",""+theme_id);

            ContentValues container = new ContentValues();
            container.put("theme_back", baf.toByteArray());
            container.put("download_flag", 1);
            // The row is updated only after the stream is fully read, so an interrupted transfer
            // leaves it as it was.
            dbHelper.updateRecord("rma_table_theme_detail",container, "theme_id",theme_id);
            baf.clear();

            is.close();
            bis.close();
            return theme_id;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Only exceptions lead here; a null result makes onPostExecute show the failure toast.
        return null;
    }

    /**
     * Called on the UI thread with the percentage string from doInBackground, which parses as an
     * int.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        if(bar != null) {
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    /**
     * Skipped when the dialog cancels the task, because AsyncTask then calls onCancelled, so the
     * steps here run only after doInBackground returns.
     */
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Set here, on the UI thread, whether or not the download succeeded.
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
        imgcardallDownload.setVisibility(View.VISIBLE);

        // Re-reads all themes so the row just updated comes back with its stored bytes and flag.
        arrCardsItems = dbHelper.getAllTheme();

        AllThemeListAdapter.updateAllTheme(arrCardsItems);
        // Asks the adapter to redraw after the new rows are handed over.
        AllThemeListAdapter.notifyDataSetChanged();
        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);
        progressDialog1.dismiss();

        // doInBackground returns null when nothing was stored: the editor stays closed.
        if (result == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        intent = new Intent(context, ChangeThemeActivity.class);
        intent.putExtra("position",position);
        // position must still be a valid index into the reloaded list, or get throws before the
        // intent is sent.
        intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category","all");
        intent.putExtra("select_tab", 0);
        // With CLEAR_TOP, activities above an existing ChangeThemeActivity in the task are closed
        // instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);

    }

    /**
     * Creates the ProgressDialog, swaps in the download_progressdialog layout, keeps the dialog
     * and its CircleProgressBar in fields and shows title as the message. Its cancel listener
     * stops the task and goes back to the list on tab 0.
     */
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);

        // The transparent window background leaves the custom layout as the only visible part.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // show() runs first because ProgressDialog sets up its own content when it is first
            // created, and the setContentView call below then replaces it. A BadTokenException
            // from a context without a usable window is ignored.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.download_progressdialog);
        bar=(CircleProgressBar)dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress=(TextView)dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Stops the download thread, then starts SetThemeActivitymas on tab 0 instead of
                // the editor.
                DownloadAllTheme.this.cancel(true);
                Intent intent;
                intent = new Intent(context, SetThemeActivitymas.class);
                intent.putExtra("select_tab", 0);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);

            }
        });

        return dialog;
    }
}
