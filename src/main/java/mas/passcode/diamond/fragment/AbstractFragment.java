/*
 * Shows the abstract themes stored locally (category 2) in a two-column grid and reacts to taps. A
 * theme whose download_flag is 0 is queued for download with DownloadAbstractTheme, which handles
 * the rest; a downloaded theme opens ChangeThemeActivity straight away. Both paths first post the
 * theme id to two counter scripts on the theme server through PrefetchData_cardcount on a
 * background thread. When there is no network, a dismissable dialog appears, both on first display
 * and when a download is attempted.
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
import mas.passcode.diamond.FragmentAdapter.AbstractListAdapter;
import mas.passcode.diamond.ItemClickSupportmas;
import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.datamodel.Theme_Detail_Item.DownloadState;
import mas.passcode.diamond.filedownload.DownloadAbstractTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AbstractFragment extends Fragment {

    Context mContext;
    View view;
    int next_position;

    /**
     * View-type codes passed to the adapter; every row here is given ITEM.
     */
    int ITEM = 0;
    int NATIVE_AD = 1;
    RecyclerView list_theme_abstract;
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<Theme_Detail_Item>();
    LinearLayout lin_all;
    DBHelper dbHelper;

    AbstractListAdapter abstractListAdapter;

    /**
     * Base for the counter scripts posted to by updateCardCounter and updateSingleCardCounter.
     */
    public static final String HOST_URL = "http://themes.example/lockscreens/diamondlockscreen/";

    public AbstractFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_abstract, container, false);
        mContext = getActivity();
        lin_all = (LinearLayout) view.findViewById(R.id.lin_all);
        list_theme_abstract = (RecyclerView) view.findViewById(R.id.list_theme_abstract);
        list_theme_abstract.setHasFixedSize(true);

        // Two columns per row, filled top to bottom.
        final GridLayoutManager llm = new GridLayoutManager(getActivity(),2);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // The offline dialog only informs: the grid is still built from the database below.
        if(!isOnline()){

                final Dialog dial=new Dialog(getActivity());
                dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dial.setContentView(R.layout.no_internet_dialog);
                dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dial.setCanceledOnTouchOutside(true);
                Button btnyes=(Button)dial.findViewById(R.id.btn_try_again);
                btnyes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dial.dismiss();
                    }
                });
            dial.show();
            }


        list_theme_abstract.setLayoutManager(llm);

        dbHelper = new DBHelper(mContext);
        Theme_Detail_Item cardsItem = new Theme_Detail_Item();
        // Category 2 selects the abstract themes; click positions index straight into this list.
        arrCardsItems = dbHelper.getThemeDetail(2);
        Log.e("size", "" + arrCardsItems.size());
        // One view type per entry; an empty list gives an empty array and an empty grid.
        int[] viewTypes = new int[arrCardsItems.size()];
        for (int i = 0; i < arrCardsItems.size(); i++) {
            viewTypes[i] = ITEM;
        }

        abstractListAdapter = new AbstractListAdapter(getActivity(), arrCardsItems, viewTypes);
        list_theme_abstract.setAdapter(abstractListAdapter);

        ItemClickSupportmas.addTo(list_theme_abstract).setOnItemClickListener(new ItemClickSupportmas.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                next_position = position;
                Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                int down_card = cardsItem.getDownload_flag();

                // Wraps the tapped view to reach its selection image, which the download task
                // makes visible when it ends.
                ThemeAllHolderView holder = new ThemeAllHolderView(v);

                // download_flag 0 means no image bytes are stored yet; the download task sets it
                // to 1 in the database.
                if (down_card == 0) {
                    // A tap while this theme's download is queued or running is ignored.
                    if (cardsItem.getDownloadState() == DownloadState.QUEUED
                            || cardsItem.getDownloadState() == DownloadState.DOWNLOADING) {
                        return;
                    }
                    // Connectivity is checked again at tap time because it may have changed since
                    // the fragment was created.
                    if (isOnline()){
                        new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                        // Set before the task starts so the check above ignores further taps from
                        // this point; the task then moves it to DOWNLOADING and COMPLETE.
                        cardsItem.setDownloadState(DownloadState.QUEUED);
                        DownloadAbstractTheme downloadCardTask = new DownloadAbstractTheme(mContext, "" + cardsItem.getTheme_id(), cardsItem.getTheme_url(), cardsItem, holder.imgView_select, abstractListAdapter, list_theme_abstract, position);

                        // The thread pool executor lets the download run alongside the counter
                        // task, which execute() places on the default serial executor.
                        downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }else {
                        // Same dialog as in onCreateView; try again only dismisses it, and the
                        // user taps the theme again to retry.
                        final Dialog dial=new Dialog(mContext);
                        dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dial.setContentView(R.layout.no_internet_dialog);
                        dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dial.setCanceledOnTouchOutside(true);
                        Button btnyes=(Button)dial.findViewById(R.id.btn_try_again);
                        btnyes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dial.dismiss();
                            }
                        });
                        dial.show();
                    }
                } else {
                    // The counters are posted on every open of a downloaded theme as well as on
                    // each download start.
                    new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                    Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("image_url", arrCardsItems.get(position).getTheme_back());
                    intent.putExtra("theme_id", arrCardsItems.get(position).getTheme_id());
                    intent.putExtra("theme_layout", arrCardsItems.get(position).getTheme_layout());
                    intent.putExtra("category", "abstract");
                    // Tab 2 matches the category used to load this list.
                    intent.putExtra("select_tab", 2);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * True only when there is an active network that is connected or connecting; no active network
     * (null) gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(getActivity().CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Posts theme_id as a URL-encoded form field, e.g. a body of theme_id=12, and logs the
     * response text. Protocol and I/O errors are swallowed, so a failed count is silent; the
     * finally block shuts down this call's client connections on every path.
     */
    private void updateCardCounter(String card_id) {
        String adurl = HOST_URL + "update_plock_theme_count.php";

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
     * Same request as updateCardCounter but to the single-count script; each call builds and shuts
     * down its own client.
     */
    private void updateSingleCardCounter(String card_id) {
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

    /**
     * Runs both counter posts one after the other off the main thread; card_count holds the theme
     * id as a string.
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
            // The total count is posted before the single count; a failure in the first does not
            // stop the second because each method catches its own errors.
            updateCardCounter(card_count);
            updateSingleCardCounter(card_count);
            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            super.onPostExecute(result);
        }
    }
}
