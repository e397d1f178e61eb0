/*
 * Lists the love themes held in the local database in a two-column grid and acts on taps.
 * onCreateView reads category 1 into arrCardsItems once and builds the adapter from that list. The
 * click listener then looks up the tapped theme in the same list by position. An item with
 * download_flag 0 is marked QUEUED and handed to a DownloadLoveTheme task; any other flag opens
 * ChangeThemeActivity. Either way PrefetchData_cardcount posts the theme id to two counter scripts
 * under HOST_URL off the main thread.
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
import mas.passcode.diamond.FragmentAdapter.LoveListAdapter;
import mas.passcode.diamond.ItemClickSupportmas;
import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.filedownload.DownloadLoveTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoveFragment extends Fragment {
    View view;
    /**
     * Shared prefix of the two counter URLs built below.
     */
    public static final String HOST_URL = "http://themes.example/lockscreens/diamondlockscreen/";

    /**
     * Replaced by the database result in onCreateView. The adapter and the tap handler share this
     * list, so a position means the same theme in both.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    DBHelper dbHelper;
    RecyclerView list_theme_love;
    LoveListAdapter loveListAdapter;
    /**
     * Codes for the adapter's view types; every slot of viewTypes is filled with ITEM below.
     */
    int ITEM=0;
    int NATIVE_AD=1;
    /**
     * Records the position of the latest tap.
     */
    int next_position;
    LinearLayout lin_all;
    Context mContext;

    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        view= inflater.inflate(R.layout.fragment_love, container, false);
        // The activity becomes the context used for the database helper, the dialogs and the
        // download task.
        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_love = (RecyclerView) view.findViewById(R.id.list_theme_love);
        // Lets the RecyclerView skip measuring itself again when its items change.
        list_theme_love.setHasFixedSize(true);
        // While frozen, the RecyclerView postpones layout requests and ignores scroll calls.
        list_theme_love.setLayoutFrozen(true);
        // With two spans, positions 0 and 1 form the first row, 2 and 3 the next, and so on.
        GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // Only a notice when offline; the themes still load from the database afterwards.
        if (isOnline() != true) {
            final Dialog dial = new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            // The transparent background leaves the dialog's look to its layout. Its button and an
            // outside touch both just dismiss it.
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
        list_theme_love.setLayoutManager(llm);

        dbHelper = new DBHelper(mContext);
        Theme_Detail_Item detail_item = new Theme_Detail_Item();
        // Category 1 matches the select_tab of 1 sent with "love" when a theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(1);

        // Sized to the list, one entry per theme: 3 themes give {0,0,0}, and none gives an empty
        // array.
        int[] viewTypes = new int[arrCardsItems.size()];

        for (int i = 0; i < arrCardsItems.size(); i++) {
            viewTypes[i] = ITEM;
        }

        loveListAdapter = new LoveListAdapter(getActivity(), arrCardsItems,viewTypes);
        list_theme_love.setAdapter(loveListAdapter);


        // The position passed in is used directly as an index into arrCardsItems, which relies on
        // the adapter showing that list in that order.
        ItemClickSupportmas.addTo(list_theme_love).setOnItemClickListener(
                new ItemClickSupportmas.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, final int position, View v) {

                        next_position=position;
                        final Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                        int down_card = cardsItem.getDownload_flag();
                        // Wraps the tapped cell so the download task receives its imgView_select.
                        final ThemeAllHolderView holder = new ThemeAllHolderView(v);

                        // download_flag 0 sends the theme to download; any other value opens it.
                        if (down_card==0){
                            // A tap while this theme's download is queued or running is ignored.
                            if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED
                                    || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING) {
                                return;
                            }
                            if (isOnline()==true) {
                                // The counters are posted on both paths, so every tap that
                                // downloads or opens a theme is counted. execute() runs this on
                                // the serial AsyncTask executor.
                                new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                                // Marking the item before the task starts means a quick second tap
                                // is already caught by the guard above.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);

                                final DownloadLoveTheme downloadCardTask = new DownloadLoveTheme(mContext, cardsItem.getTheme_id() + "", cardsItem.getTheme_url(), cardsItem, holder.imgView_select, loveListAdapter, list_theme_love, position);
                                // Downloads go to the thread pool, so separate themes can download
                                // in parallel and are not held up by the serial counter posts.
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }else{
                                // Shown with mContext; nothing on the item changes, so a later tap
                                // once online will download.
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
                        }else{
                            // The counter task runs in the background while the activity starts.
                            new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                            Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                            intent.putExtra("position",position);
                            intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
                            // "love" and select_tab 1 accompany the theme's position, id,
                            // background image and layout.
                            intent.putExtra("category","love");
                            intent.putExtra("select_tab",1);
                            // If ChangeThemeActivity is already on the back stack, the activities
                            // above it are closed first.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }

                    }
                }
        );

        return view;
    }

    /**
     * True only when the active network is connected or connecting; false when there is no active
     * network. Requires an attached fragment, since getActivity() is dereferenced.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * A new instance per tap, because an AsyncTask instance can run only once.
     */
    private class PrefetchData_cardcount extends AsyncTask<Void, Void, Void> {
        /**
         * Carries the theme id string from the constructor.
         */
        String card_count;
        public PrefetchData_cardcount(String card_id) {
            this.card_count = card_id;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Both posts run in turn on the worker thread; the first catches its own failures, so
            // the second still runs.
            updateCardCounter(card_count);
            updateSingleCardCounter(card_count);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Posts theme_id as a URL-encoded form field, for example theme_id=42 for id 42, then logs the
     * reply. It performs blocking network I/O, so it is called only from the task's background
     * thread.
     */
    private void updateCardCounter(String card_id) {
        String postURL = HOST_URL + "update_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("theme_id", card_id));


            httppost.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = httpclient.execute(httppost);
            // Reads the full response into a string for logging.
            String responseText = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", responseText+"");
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } finally {
            // Runs on every exit path and closes the connections of the client made by this call.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * Mirrors updateCardCounter against the single-count script, with identical error handling and
     * shutdown.
     */
    private void updateSingleCardCounter(String card_id) {
        String postURL = HOST_URL + "updatesingle_plock_theme_count.php";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(postURL);
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("theme_id", card_id));


            httppost.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse response = httpclient.execute(httppost);
            String responseText = EntityUtils.toString(response.getEntity());
            Log.i("Response : ", responseText+"");
        } catch (ClientProtocolException e) {

        } catch (IOException e) {

        } finally {
            httpclient.getConnectionManager().shutdown();
        }
    }

}
