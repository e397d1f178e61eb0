/*
 * Downloads one religion theme image in the background, stores its bytes in the local theme table,
 * and then opens the theme editor on it. Android's AsyncTask calls onPreExecute, doInBackground,
 * onProgressUpdate and onPostExecute in that order. onPreExecute builds the progress dialog
 * through createProgressDialog, which also sets the shared bar and dialog fields that progress
 * updates and native ad rendering read later. The theme list is disabled while the task runs and
 * is re-enabled in onPostExecute after the list is reloaded from the database. Cancelling the
 * dialog stops the task and sends the user back to the theme list.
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
import mas.passcode.diamond.FragmentAdapter.ReligionListAdapter;
import mas.passcode.diamond.Makeup_const;
import mas.passcode.diamond.R;
import mas.passcode.diamond.SetThemeActivitymas;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

import org.apache.http.util.ByteArrayBuffer;

public class DownloadReligionTheme extends AsyncTask<String, String, String> {
    /**
     * Rows reloaded from the database after the download; onPostExecute indexes this list by
     * position to fill the editor's extras.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    URL img_url = null;
    /**
     * lenghtOfFile holds the server's content length, which URLConnection reports as -1 when
     * unknown; current holds the last byte read, or -1 at end of stream.
     */
    int lenghtOfFile = 0, current = 0;
    /**
     * Running count of bytes read, used as the numerator of the percentage.
     */
    long total = 0;
    String theme_id, theme_url;
    /**
     * Assigned only in createProgressDialog, so it stays null until onPreExecute has built the
     * dialog.
     */
    CircleProgressBar bar;
    Theme_Detail_Item mInfo;
    DBHelper dbHelper;
    Context context;
    ImageView imgcardallDownload;
    ReligionListAdapter AllThemeListAdapter;
    RecyclerView list_card_all;
    SharedPreferences spref;
    DownloadReligionTheme downloadCardTask;
    ProgressDialog progressDialog1;
    /**
     * The same dialog object that createProgressDialog returns into progressDialog1; the ad
     * listener looks up its ad containers in it.
     */
    ProgressDialog dialog;
    /**
     * Index of the tapped item; onPostExecute expects it to point at the same theme in the
     * reloaded list.
     */
    int position;
    private NativeAd nativeAd;
    private LinearLayout adView;
    private LinearLayout nativeAdContainer;

    public DownloadReligionTheme() {

    }

    /**
     * Stores the theme row and the views the task updates; progressDialog1 starts null, so the
     * first onPreExecute builds a fresh dialog.
     */
    public DownloadReligionTheme(Context context, String theme_id, String theme_url, Theme_Detail_Item info,
                            ImageView imgcardallDownload, ReligionListAdapter AllThemeListAdapter, RecyclerView list_card_all, int position) {
        this.theme_id = theme_id;
        this.theme_url = theme_url;
        this.mInfo = info;
        this.context = context;

        this.imgcardallDownload = imgcardallDownload;
        this.AllThemeListAdapter = AllThemeListAdapter;
        this.list_card_all = list_card_all;
        spref = PreferenceManager.getDefaultSharedPreferences(context);
        downloadCardTask = new DownloadReligionTheme();
        progressDialog1 = null;
        this.position = position;

    }

    /**
     * Requests a native ad and, when it arrives, fills the ad slots inside the progress dialog; if
     * loading fails, onError does nothing, the slots stay empty and the download carries on.
     */
    private void showFBNativeAd(){
        nativeAd = new NativeAd(context, Makeup_const.FB_NATIVE_AD_PUB_ID);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Render Native Ads template
                if (nativeAd.isAdLoaded()) {
                    // Clears any earlier view registration before the new views are registered at
                    // the end of this callback.
                    nativeAd.unregisterView();
                }

                // Reads the dialog field, so this callback depends on createProgressDialog having
                // run earlier in onPreExecute.
                nativeAdContainer = (LinearLayout) dialog.findViewById(R.id.native_ad_container);

                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflated with attachToRoot false so the layout params come from the container;
                // the view is then added explicitly on the next line.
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

                // Only the title and the call-to-action button respond to taps; the icon, media
                // and body views are display only.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);

            }

            @Override
            public void onAdClicked(Ad ad) {
            }
        });

        // request for ad
        nativeAd.loadAd();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();


        // Locked so no other item can be tapped while this download runs; onPostExecute unlocks
        // the list.
        list_card_all.setClickable(false);
        list_card_all.setEnabled(false);

        // On the first run createProgressDialog has already shown the dialog, so the show call
        // below has nothing more to do.
        if (progressDialog1 == null) {

            progressDialog1 = createProgressDialog(context, "Downloading...");

            progressDialog1.show();
        } else {
            progressDialog1.show();
        }


        // Must come after the dialog exists, because the ad callback finds its containers in
        // dialog.
        showFBNativeAd();

        // bar was assigned by createProgressDialog just above; the 0 to 100 range matches the
        // percentage strings that doInBackground publishes.
        bar.setProgress(0);
        bar.setMax(100);

        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);

        // Kept in a field so doInBackground can write the row and onPostExecute can reload the
        // list.
        dbHelper = new DBHelper(context);
    }

    @Override
    protected String doInBackground(String... arg0) {

        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.DOWNLOADING);

        try {
            img_url = new URL(theme_url);

            URLConnection ucon = img_url.openConnection();
            ucon.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            lenghtOfFile = ucon.getContentLength();
            // this is the total size of the file

            // create a inputstream
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);

            // Convert the BufferedInputStream to String/Byte array
            ByteArrayBuffer baf = new ByteArrayBuffer(500);

            // Reads one byte per call; the buffered stream avoids a network read for each byte,
            // and the ByteArrayBuffer grows past its initial 500 bytes as needed.
            while ((current = bis.read()) != -1) {
                total++;

                // total is a long, so total * 100 stays in long: for 30,000,000 bytes the product
                // 3,000,000,000 would overflow an int. At 250 of 1,000 bytes this sends "25". One
                // update is published per byte when the length is known.
                if (lenghtOfFile > 0) {
                    publishProgress("" + (int) ((total * 100 / lenghtOfFile)));
                }
                baf.append((byte) current);

            }

            Log.d("Byte Array : ", "" + baf.toByteArray());

            ContentValues contentValues = new ContentValues();
            // The whole image goes into theme_back of the row whose theme_id matches, and
            // download_flag is set to 1 to mark that row as downloaded.
            contentValues.put("theme_back", baf.toByteArray());

            contentValues.put("download_flag", 1);
            dbHelper.updateRecord("rma_table_theme_detail", contentValues,
                    "theme_id", theme_id);

            baf.clear();
            is.close();
            bis.close();
            // A non-null return is what lets onPostExecute open the editor.
            return theme_id;


        } catch (MalformedURLException e) {
            // On any exception the row is not updated and null is returned, so onPostExecute
            // opens no editor.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();

        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        if (bar != null) {
            // The percentage string from publishProgress is parsed back to an int; the null check
            // skips updates when no bar was found in the dialog layout.
            bar.setProgress(Integer.parseInt(progress[0]));
            bar.invalidate();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs on the UI thread after doInBackground; the state and the download icon are set
        // before the result is checked.
        mInfo.setDownloadState(Theme_Detail_Item.DownloadState.COMPLETE);
        imgcardallDownload.setVisibility(View.VISIBLE);

        // Reloads the rows for the value 5, the same value sent as select_tab below, and hands
        // them to the adapter so the list shows the new state.
        arrCardsItems = dbHelper.getThemeDetail(5);
        AllThemeListAdapter.updateAllTheme(arrCardsItems);

        list_card_all.setClickable(true);
        list_card_all.setEnabled(true);

        // Dismissed before the failure check so the dialog closes on both outcomes.
        progressDialog1.dismiss();

        // doInBackground returns null when nothing was stored: the editor stays closed.
        if (result == null) {
            Toast.makeText(context, "Download failed", Toast.LENGTH_SHORT).show();
            return;
        }

        // Opens the editor with the refreshed row at position; for example, tapping item 2 sends
        // position 2 together with the theme_back, theme_id and theme_layout of row 2 of the
        // reloaded list.
        Intent intent = new Intent(context, ChangeThemeActivity.class);

        intent.putExtra("position", position);
        intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
        intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
        intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
        intent.putExtra("category", "religion");
        intent.putExtra("select_tab", 5);
        // If an instance is already in the task, the activities above it are closed instead of
        // another copy being stacked on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);
    }

    /**
     * Builds the download dialog, sets the bar and dialog fields, and returns the dialog already
     * shown.
     */
    public ProgressDialog createProgressDialog(Context mContext, String title) {
        dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(false);
        // A transparent window background leaves only the custom layout's content visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        try {
            // Shown before setContentView so that the dialog's own creation, which runs on the
            // first show, is already done and the custom layout set below replaces the default
            // progress view; if the context's window is gone, the BadTokenException is swallowed
            // and setup continues.
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
        }


        // Cancelling stops this task and returns to SetThemeActivitymas on tab 5.
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.download_progressdialog);
        // bar is looked up only here, which is why onPreExecute must call this method before
        // touching bar.
        bar = (CircleProgressBar) dialog.findViewById(R.id.progressBar1);
        TextView txt_msg_progress = (TextView) dialog.findViewById(R.id.txt_msg_progress);

        txt_msg_progress.setText(title);


        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // cancel(true) may interrupt the worker thread, and a cancelled AsyncTask skips
                // onPostExecute, so the editor is not opened and the theme list opens with
                // CLEAR_TOP instead.
                DownloadReligionTheme.this.cancel(true);
                Intent intent = new Intent(context, SetThemeActivitymas.class);
                intent.putExtra("select_tab", 5);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });
        return dialog;
    }
}
