/*
 * Shows a two-column grid of theme entries loaded from the local database with
 * dbHelper.getThemeDetail(5). Every row gets the ITEM view type, and the list and types go to
 * ReligionListAdapter. A tap on an entry whose download flag is 0 marks it QUEUED and starts a
 * DownloadReligionTheme task, unless one is already pending or the device is offline. A tap on any
 * other entry opens ChangeThemeActivity with category "religion". Each path that goes ahead also
 * starts PrefetchData_cardcount, which posts the theme id to two counter scripts under HOST_URL on
 * a background thread.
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
import mas.passcode.diamond.FragmentAdapter.ReligionListAdapter;
import mas.passcode.diamond.ItemClickSupportmas;
import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;
import mas.passcode.diamond.filedownload.DownloadReligionTheme;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ReligionFragment extends Fragment {
    /**
     * Base address shared by the two counter requests, which append their script names to it.
     */
    public static final String HOST_URL = "http://themes.example/lockscreens/diamondlockscreen/";

    View view;
    LinearLayout lin_all;
    Context mContext;
    RecyclerView list_theme_religion;
    /**
     * Replaced by the database rows in onCreateView. The click handler indexes this list with
     * adapter positions, so it must stay the same list the adapter holds.
     */
    ArrayList<Theme_Detail_Item> arrCardsItems = new ArrayList<>();
    DBHelper dbHelper;
    ReligionListAdapter religionListAdapter;
    /**
     * ITEM fills every slot of viewTypes. next_position keeps the most recently tapped position.
     */
    int ITEM=0,NATIVE_AD=1,next_position;


    public ReligionFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_religion, container, false);
        // The hosting activity; the click listener uses it for the download task and the offline
        // dialog.
        mContext=getActivity();

        lin_all=(LinearLayout)view.findViewById(R.id.lin_all);

        list_theme_religion=(RecyclerView)view.findViewById(R.id.list_theme_religion);
        list_theme_religion.setHasFixedSize(true);
        // Grid of two columns with vertical scrolling.
        final GridLayoutManager llm = new GridLayoutManager(getActivity(), 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        // An offline device only gets a warning dialog; the grid is still filled from the local
        // database below.
        if(isOnline()==false){
            final Dialog dial=new Dialog(getActivity());
            dial.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dial.setContentView(R.layout.no_internet_dialog);
            dial.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dial.setCanceledOnTouchOutside(true);
            Button btnyes=(Button) dial.findViewById(R.id.btn_try_again);
            // The button dismisses the dialog without retrying anything.
            btnyes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dial.dismiss();
                }
            });
            dial.show();
        }
        list_theme_religion.setLayoutManager(llm);
        dbHelper=new DBHelper(mContext);
        Theme_Detail_Item item=new Theme_Detail_Item();
        // Fetches the rows for the value 5, the same value sent as select_tab when a theme opens.
        arrCardsItems = dbHelper.getThemeDetail(5);

        // Sized to the row count. An empty result gives a zero-length array and an empty grid.
        int[] viewTypes= new int[arrCardsItems.size()];

        for(int i = 0;i <arrCardsItems.size();i++) {
            viewTypes[i] = ITEM;
        }
        religionListAdapter=new ReligionListAdapter(getActivity(),arrCardsItems,viewTypes);
        list_theme_religion.setAdapter(religionListAdapter);
        ItemClickSupportmas.addTo(list_theme_religion).setOnItemClickListener(
                new ItemClickSupportmas.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        next_position=position;
                        // The adapter position indexes arrCardsItems, the list the adapter was
                        // built from.
                        final Theme_Detail_Item cardsItem = arrCardsItems.get(position);
                        int down_card = cardsItem.getDownload_flag();
                        // Gives the download task access to the tapped cell's imgView_select.
                        ThemeAllHolderView holder=new ThemeAllHolderView(v);
                        // Only a flag of exactly 0 goes down the download path; every other value
                        // opens the theme.
                        if(down_card==0) {
                            // A tap while this theme's download is queued or running is ignored.
                            if (cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.QUEUED
                                    || cardsItem.getDownloadState() == Theme_Detail_Item.DownloadState.DOWNLOADING) {
                                return;
                            }
                            // Connectivity is rechecked on each tap rather than trusting the check
                            // made when the view was created.
                            if (isOnline()) {
                                new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                                // Marked QUEUED before the task starts, so a repeated tap during
                                // the download hits the early return above.
                                cardsItem.setDownloadState(Theme_Detail_Item.DownloadState.QUEUED);
                                final DownloadReligionTheme downloadCardTask = new DownloadReligionTheme(
                                        mContext, ""+cardsItem.getTheme_id(),cardsItem.getTheme_url(),cardsItem,holder.imgView_select,religionListAdapter,list_theme_religion,position);
                                // Downloads run on the pool executor and can overlap each other.
                                // The counter tasks use execute(), AsyncTask's serial executor, so
                                // the two kinds of task do not block each other.
                                downloadCardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                // No state change happens offline, so the same entry can be tapped
                                // again once the network returns.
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
                            // Opening an already downloaded theme also bumps both counters.
                            new PrefetchData_cardcount(String.valueOf(cardsItem.getTheme_id())).execute();
                            Intent intent = new Intent(getActivity(), ChangeThemeActivity.class);
                            // Details of the tapped entry for ChangeThemeActivity; category
                            // "religion" and select_tab 5 identify the source tab.
                            intent.putExtra("position",position);
                            intent.putExtra("image_url",arrCardsItems.get(position).getTheme_back());
                            intent.putExtra("theme_id",arrCardsItems.get(position).getTheme_id());
                            intent.putExtra("theme_layout",arrCardsItems.get(position).getTheme_layout());
                            intent.putExtra("category","religion");
                            intent.putExtra("select_tab", 5);
                            // Finishes any activities above an existing ChangeThemeActivity in the
                            // task instead of adding another instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
        );
        return view;
    }
    /**
     * true only when an active network exists and is connected or connecting; a null active
     * network gives false. Needs an attached fragment, since getActivity() is called.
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
     * Posts theme_id as a URL-encoded form and logs the reply. Both exception types are caught
     * here, so nothing reaches the calling task.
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
            // In finally, so the connection manager is shut down after success and after an
            // exception alike.
            httpclient.getConnectionManager().shutdown();
        }
    }
    /**
     * Same form post as updateCardCounter but aimed at another script; it is called straight after
     * it.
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
     * Moves both counter posts onto a worker thread, since network access on the main thread is
     * not allowed. card_count holds the theme id as a string.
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
            // Sequential: the second post begins only after the first has returned or failed.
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
