/*
 * Shows a two-column grid of theme entries read from the local database and handles taps on them.
 * onCreateView loads the rows with dbHelper.getThemeDetail(7), marks every row with the ITEM view
 * type, and hands both to OtherListAdapter. The click listener then branches on the tapped entry's
 * download flag. A flag of 0 marks the entry QUEUED and starts a DownloadOthersTheme task, unless
 * a download is already pending or the device is offline. Any other flag opens ChangeThemeActivity
 * with the entry's details. Each path that goes ahead also runs PrefetchData_cardcount, which
 * posts the theme id to two counter scripts under HOST_URL.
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
import mas.passcode.diamond.FragmentAdapter.OtherListAdapter;
import mas.passcode.diamond.ItemClickSupportmas;
import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.filedownload.DownloadOthersTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class OthersFragment extends Fragment {
    /**
     * Base address for both counter requests; each update method appends its own script name to
     * it.
     */
    public static final String HOST_URL = "http://themes.example/lockscreens/diamondlockscreen/";
    View view;
    LinearLayout lin_all;
    Context mContext;
    RecyclerView list_theme_others;
    /**
     * Replaced in onCreateView by the database result. The click listener reads positions from
     * this same list the adapter was given, so the two stay aligned.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    DBHelper dbHelper;
    OtherListAdapter otherListAdapter;
    /**
     * ITEM is the view type written into every slot of viewTypes. next_position records the
     * position of the last tapped entry.
     */
    int ITEM=0,NATIVE_AD=1,next_position;


    public OthersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_others, container, false);
        // The hosting activity, used later for DBHelper, the download task and the offline dialog
        // inside the click listener.
        mContext=getActivity();

        lin_all=(LinearLayout)view.findViewById(R.id.lin_all);

        list_theme_others=(RecyclerView)view.findViewById(R.id.list_theme_others);
        list_theme_others.setHasFixedSize(true);
        // Two columns, scrolling vertically.
        final GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        // Being offline only shows a warning; the list still loads below because the entries come
        // from the local database, not the network.
        if(isOnline()==false){
            final Dialog dial=new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dial.setCanceledOnTouchOutside(true);
            Button btnyes=(Button) dial.findViewById(R.id.btn_try_again);
            // The try-again button only closes the dialog; the user must tap an entry again to
            // retry.
            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.dismiss();
                }
            });
            dial.show();
        }
        list_theme_others.setLayoutManager(llm);
        dbHelper=new DBHelper(mContext);
        Theme_Detail_Item item=new Theme_Detail_Item();
        // Loads the rows for the value 7, which is also sent as select_tab when a theme is opened.
        arrCardsItems = dbHelper.getThemeDetail(7);

        // One view type per row. With an empty result the array has length 0, the loop body never
        // runs, and the grid is empty.
        int[] viewTypes= new int[arrCardsItems.size()];

        for(int i = 0;i <arrCardsItems.size();i++) {
            viewTypes[i] = ITEM;
        }
        otherListAdapter=new OtherListAdapter(getActivity(),arrCardsItems,viewTypes);
        list_theme_others.setAdapter(otherListAdapter);
        ItemClickSupportmas.addTo(list_theme_others).setOnItemClickListener(
                new ItemClickSupportmas.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        next_position=position;
                        // position comes from the adapter and indexes the same arrCardsItems list
                        // the adapter was built from.
                        final Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                        int down_card = cardsItem.getDownload_flag();
                        // Wraps the tapped cell so the download task can update that cell's
                        // imgView_select.
                        ThemeAllHolderView holder=new ThemeAllHolderView(v);
                        // A flag of 0 takes the download path; any other value opens the theme
                        // directly.
                        if(down_card==0) {
                            // A tap while this theme's download is queued or running is ignored.
                            if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED
                                    || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING) {
                                return;
                            }
                            // Connectivity is checked again at tap time, because the state seen in
                            // onCreateView may no longer hold.
                            if (isOnline()) {
                                new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                                // The state is set to QUEUED before the task starts, so a second
                                // tap while the task runs returns at the guard above instead of
                                // starting a duplicate download.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                                final DownloadOthersTheme downloadCardTask = new DownloadOthersTheme(
                                        mContext, ""+cardsItem.getTheme_id(),cardsItem.getTheme_url(),cardsItem,holder.imgView_select,otherListAdapter,list_theme_others,position);
                                // The pool executor lets several theme downloads run side by side.
                                // The counter tasks started with execute() run on AsyncTask's
                                // serial executor, so downloads never wait behind them.
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // When offline, the entry's state is left unchanged, so a later
                                // tap can try the download again.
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
                            // The counters are updated when an already downloaded theme is opened,
                            // too.
                            new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                            Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                            // These extras pass the tapped entry's details; category and
                            // select_tab tell the next screen which tab the theme came from.
                            intent.putExtra("position",position);
                            intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
                            intent.putExtra("category","others");
                            intent.putExtra("select_tab", 7);
                            // With CLEAR_TOP, if ChangeThemeActivity is already in the task, the
                            // activities above it are finished instead of stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
        );
        return view;
    }
    /**
     * Returns true when an active network exists and is connected or connecting. With no active
     * network, getActiveNetworkInfo returns null and this returns false. It calls getActivity(),
     * so it needs the fragment to be attached.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Sends the theme id as the form field theme_id and logs the response body. Protocol and I/O
     * exceptions are caught here, so the background task never sees them.
     */
    private void updateCardCounter(String card_id) {
        String adurl=HOST_URL+"update_plock_theme_count.php";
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
            // Runs whether the request succeeded or threw, releasing the client's connections each
            // time.
            httpclient.getConnectionManager().shutdown();
        }
    }
    /**
     * Same request as updateCardCounter, sent to a different script; it runs right after that
     * method returns.
     */
    private void updateSingleCardCounter(String card_id) {
        String adurl=HOST_URL+"updatesingle_plock_theme_count.php";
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
    /**
     * Runs both counter requests off the main thread, because Android forbids network calls on the
     * UI thread. card_count holds the theme id string passed in.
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
            // The two posts run one after the other on the same worker thread; the second starts
            // after the first returns or fails.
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
