/*
 * Lists the locally stored themes of one category in a two-column grid and reacts to taps on them.
 * DBHelper.getThemeDetail(6) supplies the list once per view creation, and SportsListAdapter
 * receives that same list, so a tap position maps straight to a theme. Tapping a theme whose
 * download flag is 0 starts a DownloadSportTheme task if online. Tapping any other theme opens
 * ChangeThemeActivity. Either path first runs PrefetchData_cardcount, which reports the theme id
 * to two server counter scripts off the UI thread.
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
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import mas.passcode.diamond.FragmentAdapter.SportsListAdapter;
import mas.passcode.diamond.ItemClickSupportmas;
import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.filedownload.DownloadSportTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * The grid, adapter and click handling are built in onCreateView; onCreate only calls the
 * superclass.
 */
public class SportFragment extends Fragment {

    View view;
    Context mContext;
    RecyclerView list_theme_sport;

    SportsListAdapter sportsListAdapter;
    /**
     * Overwritten with the database result in onCreateView; the adapter and the click listener
     * both hold this one list, so positions agree.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    DBHelper dbHelper;

    /**
     * View-type code placed in every entry of the viewTypes array given to the adapter.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;

    public static final String HOST_URL = "http://themes.example/lockscreens/diamondlockscreen/";

    LinearLayout lin_all;
    int next_position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sport, container, false);
        mContext = getActivity();

        lin_all = (LinearLayout)view.findViewById(R.id.lin_all);
        list_theme_sport = (RecyclerView)view.findViewById(R.id.list_theme_sport);
        list_theme_sport.setHasFixedSize(true);

        // Vertical grid with two columns, so themes appear two per row.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);

        // The offline warning does not stop set-up: stored themes are still loaded from the
        // database and shown.
        if(!isOnline()){
            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Both an outside touch and the try-again button merely close the dialog; no retry
            // happens.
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

        list_theme_sport.setLayoutManager(llm);

        dbHelper = new DBHelper(mContext);

        Theme_Detail_Item theme_detail_item = new Theme_Detail_Item();
        // Category value 6 is queried here and also sent as select_tab when a theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(6);
        // Every slot gets ITEM; 3 themes give {0, 0, 0}, and no themes give a zero-length array
        // and an empty grid.
        final int[] viewTypes = new int[arrCardsItems.size()];
        for(int i =0; i< arrCardsItems.size() ; i++){
            viewTypes[i] = ITEM;
        }

        sportsListAdapter = new SportsListAdapter(getActivity(), arrCardsItems, viewTypes);
        list_theme_sport.setAdapter(sportsListAdapter);

        ItemClickSupportmas.addTo(list_theme_sport).setOnItemClickListener(new ItemClickSupportmas.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                next_position = position;
                Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                int down_card = cardsItem.getDownload_flag();
                // The holder built from the tapped view supplies imgView_select to the download
                // task.
                final ThemeAllHolderView holder = new ThemeAllHolderView(v);

                // Flag 0 starts a download; any other value goes straight to the theme screen.
                if (down_card == 0) {
                    // A tap while this theme's download is queued or running is ignored.
                    if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED
                            || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING) {
                        return;
                    }
                    // Without a connection only the dialog is shown and the state is untouched, so
                    // a later tap can retry.
                    if (isOnline()) {
                        new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                        // Set before the task is started, so a quick second tap is rejected by the
                        // guard above even if the task has not begun.
                        cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                        DownloadSportTheme downloadCardTask = new DownloadSportTheme(mContext, cardsItem.getTheme_id() + "", cardsItem.getTheme_url(), cardsItem, holder.imgView_select, sportsListAdapter, list_theme_sport, position);
                        // Running on the thread pool keeps several theme downloads concurrent
                        // rather than serialised with each other and with the counter task.
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                    else {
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
                    // Already downloaded themes also get their counters reported before
                    // ChangeThemeActivity opens.
                    new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                    // Carries the position, background image, theme id, layout, category name and
                    // tab value 6 matching the query above.
                    Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "sport");
                    intent.putExtra("select_tab", 6);
                    // An existing ChangeThemeActivity in the task is brought forward with the
                    // activities above it cleared, instead of stacking another copy.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Relies on the fragment being attached, since the connectivity service comes from
     * getActivity().
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null active network means offline; a connected or connecting network means online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Sends the theme id as a URL-encoded theme_id form field and logs the reply; as a blocking
     * network call it is only invoked from the background counter task.
     */
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL + "update_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            // Each call creates its own client, so its connection manager is shut down here on
            // success and on a caught exception alike.
            httpclient.getConnectionManager().shutdown();
        }
    }
    /**
     * Identical post to the second counter script; each report sends both in turn.
     */
    private void updateSingleCardCounter(String card_id) {
        String adurl = HOST_URL + "updatesingle_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(adurl);
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("theme_id", card_id));
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String result = EntityUtils.toString(response.getEntity());
            Log.i("Response : ",""+result);
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

    // Reports the theme's usage counters to the server off the UI thread
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {

        /**
         * The theme id in string form, used as theme_id in both counter posts.
         */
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

            // Sequential posts; an I/O or protocol failure in the first is caught inside it, so
            // the second is still sent.
            updateCardCounter(card_count);
            updateSingleCardCounter(card_count);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }
}
