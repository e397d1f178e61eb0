/*
 * Shows every theme stored in the local database as a two-column grid and acts on taps.
 * onCreateView loads the list with DBHelper.getAllTheme, hands it to AllListAdapter and attaches a
 * click listener through ItemClickSupportmas. A tap on a theme whose download flag is 0 starts
 * DownloadAllTheme, and a tap on any other theme opens ChangeThemeActivity with that theme's
 * details. Both paths first run PrefetchData_cardcount, which posts the theme id to two counter
 * scripts under HOST_URL off the main thread. isOnline gates the download path and shows a
 * dismiss-only dialog when no network is active.
 */
package mas.passcode.diamond.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mas.passcode.diamond.ChangeThemeActivity;
import mas.passcode.diamond.FragmentAdapter.AllListAdapter;
import mas.passcode.diamond.ItemClickSupportmas;
import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.filedownload.DownloadAllTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AllFragment extends Fragment {

    /**
     * Replaced in onCreateView by the database list; the click handler indexes it by adapter
     * position, so its order must match what the adapter shows.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    RecyclerView list_theme_all;
    /**
     * Base address each counter request appends its script name to, e.g. HOST_URL +
     * "update_plock_theme_count.php".
     */
    public static final String HOST_URL = "http://themes.example/lockscreens/diamondlockscreen/";
    View view;
    DBHelper dbHelper;
    AllListAdapter allThemeAdapter;
    Context mContext;
    int next_position;
    LinearLayout lin_all;

    /**
     * View type written into every slot of the viewTypes array passed to the adapter.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;

    public AllFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_all, container, false);
        // The host activity; the database helper, dialogs and download task all use it, so the
        // fragment must be attached when these run.
        mContext = getActivity();

        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);

        list_theme_all = (RecyclerView) view.findViewById(R.id.list_theme_all);
        list_theme_all.setHasFixedSize(true);

        // Span count 2 puts two themes in each row.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        // Checked once when the view is built; the list still loads from the database while
        // offline, and the dialog only informs.
        if (!isOnline()) {

            final Dialog dial = new Dialog(getActivity());
            // The no-title feature has to be requested before setContentView, or Android throws.
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            // A transparent window background lets only the dialog layout's own drawing show.
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dial.setCanceledOnTouchOutside(true);

            Button btnyes = (Button) dial.findViewById(R.id.btn_try_again);

            // The try-again button only dismisses the dialog; nothing is reloaded.
            btnyes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dial.dismiss();
                }
            });
            dial.show();
        }

        list_theme_all.setLayoutManager(llm);

        dbHelper = new DBHelper(mContext);

        // If the database returns no themes, viewTypes below has length 0 and the grid stays
        // empty.
        arrCardsItems = dbHelper.getAllTheme();

        // One entry per theme, each set to ITEM; e.g. 3 themes give {0, 0, 0}, so the array length
        // always equals the list size the adapter receives.
        int[] viewTypes = new int[arrCardsItems.size()];
        for (int i = 0; i < arrCardsItems.size(); i++) {
            viewTypes[i] = ITEM;
        }

        allThemeAdapter = new AllListAdapter(getActivity(), arrCardsItems, viewTypes);

        list_theme_all.setAdapter(allThemeAdapter);

        ItemClickSupportmas.addTo(list_theme_all).setOnItemClickListener(new ItemClickSupportmas.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                next_position = position;
                Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                // 0 selects the download path; any other value treats the theme as downloaded and
                // opens it.
                int down_card = cardsItem.getDownload_flag();

                // Wraps the tapped cell so the download task can reach that cell's imgView_select.
                ThemeAllHolderView holder = new ThemeAllHolderView(v);

                if (down_card == 0) {
                    // A tap while this theme's download is queued or running is ignored.
                    if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED
                            || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING) {
                        return;
                    }
                    if (isOnline()) {

                        // execute() runs on AsyncTask's default serial executor, so counter posts
                        // from several taps run one after another.
                        PrefetchData_cardcount task = new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id()));
                        task.execute();
                        String theme_url = cardsItem.getTheme_url();
                        // Set before the task starts so a second tap that arrives before the
                        // download begins meets the QUEUED check above and returns.
                        cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);

                        DownloadAllTheme downloadCardTask = new DownloadAllTheme(mContext, "" + cardsItem.getTheme_id(), theme_url, cardsItem, holder.imgView_select, allThemeAdapter, list_theme_all, position);
                        // The thread pool keeps the download from waiting behind queued counter
                        // posts on the serial executor.
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        final Dialog dial = new Dialog(mContext);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.no_internet_dialog);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(true);

                        Button btnyes = (Button) dial.findViewById(R.id.btn_try_again);

                        btnyes.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });
                        dial.show();
                    }
                } else {
                    // The counter is posted on this path too, so each tap that opens a downloaded
                    // theme is counted as well.
                    PrefetchData_cardcount task = new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id()));
                    task.execute();

                    Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                    // The extras carry the tapped theme's background, id and layout, plus a fixed
                    // category "all" and select_tab 0 for this grid.
                    intent.putExtra("position", position);

                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "all");
                    intent.putExtra("select_tab", 0);
                    // If ChangeThemeActivity is already in the task, the activities above it are
                    // cleared and that instance receives the intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                }
            }
        });
        return view;
    }

    public boolean isOnline() {
        // getActivity() returns null when the fragment is detached, so this must only run while
        // attached.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The active network info is null when no network is available; isConnectedOrConnecting
        // also counts a network that is still connecting as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Background task for one tap: card_count holds the theme id string, and onPreExecute and
     * onPostExecute only call through to super.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {
        String card_count;

        public PrefetchData_cardcount(String card_count) {
            this.card_count = card_count;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // The two posts run in order on the same worker thread; the second starts after the
            // first returns or fails.
            updateCardCounter(card_count);
            updateSingleCardCounter(card_count);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    //update plock downloaded card counter
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL + "update_plock_theme_count.php";
        // A new client is created per call, and the finally block shuts down its connection
        // manager after success or a caught exception.
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The body is form-encoded as theme_id=<id>, e.g. theme_id=12.
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            // The response body is read only to be logged.
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Neither the server's reply nor any error reaches the caller; the method always
            // returns normally after this shutdown.
            httpclient.getConnectionManager().shutdown();
        }
    }

    //update single plock downloaded card counter
    private void updateSingleCardCounter(String card_id) {
        // Same request shape as updateCardCounter, sent to a different script with the same
        // theme_id field.
        String adurl = HOST_URL + "updatesingle_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", "" + result);

        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

}
