/*
 * Downloads one sport theme's image on a background thread, stores its bytes in the local theme
 * table, then opens the theme editor for it. onPreExecute disables the theme list, builds and
 * shows a progress dialog with a circular bar, and requests a native ad that is drawn inside that
 * same dialog. doInBackground streams the URL, publishes percentages to onProgressUpdate and
 * writes the row. onPostExecute reloads the sport list (category 6) from the database, refreshes
 * the adapter and starts ChangeThemeActivity. Cancelling the dialog cancels the task and returns
 * to the theme list screen.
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
import mas.passcode.diamond.FragmentAdapter.SportsListAdapter;
import mas.passcode.diamond.Makeup_const;
import mas.passcode.diamond.R;
import mas.passcode.diamond.SetThemeActivitymas;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.datamodel.Theme_Detail_Item.DownloadState;

import org.apache.http.util.ByteArrayBuffer;

/**
 * String params are ignored, progress values are percent strings, and the result is the theme id
 * on success or null on failure.
 */
public class DownloadSportTheme extends AsyncTask<String, String, String> {
    DBHelper dbHelper;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    /**
     * Set by createProgressDialog from the dialog layout; onPreExecute resets it and
     * onProgressUpdate drives it, so it must exist before either runs.
     */
    CircleProgressBar bar;
    URL img_url = null;
    int lenghtOfFile = 0, current = 0;
    /**
     * Running count of bytes read, kept as a long so total * 100 does not overflow int arithmetic
     * on large files.
     */
    long total = 0;
    Context context;
    /**
     * The dialog built by createProgressDialog; the ad callback looks up its containers here, so
     * the ad can only be placed after that method has run.
     */
    ProgressDialog dialog;
    String theme_url;
    String theme_id;
    ImageView imgcardallDownload;
    DownloadSportTheme downloadCardTask;
    SharedPreferences spref;
    SportsListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    ProgressDialog progressDialog1 = null;
    /**
     * Index of the tapped row; after the list is reloaded this index picks the entry sent to the
     * editor, so the reloaded list must keep the order the tap came from.
     */
    int position;
    Theme_Detail_Item mInfo;
    private NativeAd nativeAd;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;

    public DownloadSportTheme() {
    }

    public DownloadSportTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item mInfo, ImageView imgcardallDownload, SportsListAdapter AllThemeListAdapter, RecyclerView list_card_all, int position) {
        super();
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = mInfo;
        this.context = context;
        this.imgcardallDownload = imgcardallDownload;
        this.AllThemeListAdapter = AllThemeListAdapter;
        this.list_card_all = list_card_all;
        this.spref = PreferenceManager.getDefaultSharedPreferences(context);
        this.downloadCardTask = new DownloadSportTheme();
        this.progressDialog1 = null;
        this.position = position;
    }

    /**
     * Requests a native ad and, once it loads, fills the ad_unit layout with its title, social
     * context, body, call-to-action, icon and media, adds an AdChoices view and registers the
     * title and button as clickable. Load errors and clicks are ignored, so the dialog then shows
     * no ad.
     */
    private void showFBNativeAd() {
        nativeAd = new NativeAd(context, Makeup_const.FB_NATIVE_AD_PUB_ID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Clears any earlier view registration before the new layout is registered below.
                if (nativeAd.isAdLoaded()) {
                    nativeAd.unregisterView();
                }
                nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);
                LayoutInflater inflater = LayoutInflater.from(context);
                adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
                nativeAdContainer.addView(adView);
                ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                NativeAd.Image adIcon = nativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
                nativeAdMedia.setNativeAd(nativeAd);
                LinearLayout adChoicesContainer = (LinearLayout) dialog.findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                adChoicesContainer.addView(adChoicesView);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The list stays disabled until onPostExecute so another row cannot be tapped while this
        // download runs.
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);
        // progressDialog1 starts null from the constructor, so the first run creates the dialog,
        // which also sets bar and dialog used just below.
        if (progressDialog1 == null) {
            progressDialog1 = createProgressDialog(context, "Downloading...");
            progressDialog1.show();
        } else {
            progressDialog1.show();
        }
        // Must follow dialog creation because the ad callback looks up views inside that dialog.
        showFBNativeAd();
        bar.setProgress(0.0F);
        bar.setMax(100);
        mInfo.setDownloadState(DownloadState.DOWNLOADING);
        dbHelper = new DBHelper(context);

    }

    @Override
    protected String doInBackground(String... params) {
        mInfo.setDownloadState(DownloadState.DOWNLOADING);
        try {
            img_url = new URL(theme_url);

            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            // Example: for a 2000-byte file, after 500 bytes the loop publishes 500 * 100 / 2000 =
            // 25.
            lenghtOfFile = ucon.getContentLength();
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            ByteArrayBuffer baf = new ByteArrayBuffer(500);
            // Reads one byte per call and, when the length is known, publishes a percentage after
            // every byte.
            while ((current = bis.read()) != -1) {
                total++;
                // With an unknown length (-1) or zero, no percentage is sent and the bar stays at
                // 0.
                if (lenghtOfFile > 0) {
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);
            }
            Log.d("Byte Array : ", "" + baf.toByteArray());

            ContentValues contentValues = new ContentValues();
            // The whole image goes into theme_back and download_flag becomes 1 for the row whose
            // theme_id matches; the fragment checks that flag to choose between downloading and
            // opening a theme.
            contentValues.put("theme_back", baf.toByteArray());
            contentValues.put("download_flag", 1);
            dbHelper.updateRecord("rma_table_theme_detail", contentValues, "theme_id", theme_id);

            baf.clear();
            is.close();
            bis.close();
            // The theme id signals success; a URL or I/O failure falls through to return null.
            return theme_id;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return null;
    }

    protected void onProgressUpdate(String... progress) {
        if (bar != null) {
            // Progress arrives as the percent string built in doInBackground and is parsed back to
            // an int.
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The state becomes COMPLETE and the list is re-enabled whether or not the download
        // succeeded.
        mInfo.setDownloadState(DownloadState.COMPLETE);
        imgcardallDownload.setVisibility(View.VISIBLE);
        // Reloads every sport theme so the adapter shows the updated download_flag and image.
        arrCardsItems = dbHelper.getThemeDetail(6);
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
        // Values come from the reloaded row at position, so they reflect what was just written to
        // the database.
        intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category", "sport");
        intent.putExtra("select_tab", 6);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Builds the dialog whose layout holds the circular bar and message, storing the dialog and
     * bar in fields read by onPreExecute, onProgressUpdate and the ad callback.
     */
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        try {
            // show() runs before setContentView so the custom layout replaces the progress
            // dialog's own content; a BadTokenException, raised when the context's window is no
            // longer valid, is ignored.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {

        }
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.download_progressdialog);
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);
        txt_msg_progress.setText(title);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Passing true interrupts doInBackground; a cancelled task runs onCancelled
                // instead of onPostExecute, so no editor opens and the app moves to the theme list
                // on tab 6.
                DownloadSportTheme.this.cancel(true);
                Intent intent = new Intent(context, SetThemeActivitymas.class);
                intent.putExtra("select_tab", 6);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }
}
