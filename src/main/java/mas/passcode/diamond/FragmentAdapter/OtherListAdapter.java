/*
 * Shows theme items as RecyclerView cards, each with a Picasso-loaded thumbnail and a download
 * badge. The constructor derives one thumbnail size from the stored "screenWidth" preference, and
 * every bind reuses it. A parallel viewType array from the caller sets each row's type, and only
 * type 0 rows are bound. The adapter keeps the caller's list itself; updateAllTheme swaps it and
 * rebinds every row.
 */
package mas.passcode.diamond.FragmentAdapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import mas.passcode.diamond.R;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.ThemeAllHolderView;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

public class OtherListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Theme_Detail_Item> data = new ArrayList<>();
    Context context;
    DBHelper dbHelper;
    SharedPreferences myPref;
    int img_width;
    int fix_width = 0;
    int fix_w = 0;
    int final_width = 0;
    int img_height = 0;

    int layoutResourceId;

    private static final int ITEM = 0;
    private static final int NATIVE_AD = 1;

    int[] viewType;

    public OtherListAdapter(Context context, ArrayList<Theme_Detail_Item> data, int[] viewType) {
        this.data = data;
        this.viewType = viewType;
        this.context = context;
        dbHelper = new DBHelper(context);
        myPref = PreferenceManager.getDefaultSharedPreferences(context);

        // Thumbnail: half the screen width less 13%, in a 432x768 aspect ratio
        img_width = myPref.getInt("screenWidth", 480);
        // At the default 480: 480/2 = 240, 240*13/100 = 31 after integer division, 240-31 = 209
        // wide, and 209*768/432 = 371 high.
        fix_width = img_width/2;
        fix_w = (fix_width*13)/100;
        final_width = fix_width-fix_w;
        img_height = (final_width*768)/432;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // One layout and one holder class serve every view type, so the cast in onBindViewHolder
        // always holds.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_other, parent, false);
        holder = new ThemeAllHolderView(v);
        return holder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // viewType[position] picks the branch; type 1, and any value other than 0, leaves the row
        // as inflated.
        switch (holder.getItemViewType()) {
            case ITEM:

                ThemeAllHolderView holder1 = (ThemeAllHolderView) holder;

                final Theme_Detail_Item select_theme = data.get(position);

                int default_select = select_theme.getDownload_flag();
                int select_flag = select_theme.getSelect_flag();
                final int theme_id = select_theme.getTheme_id();
                final int cat_id = select_theme.getCategory_id();

                Log.d ("Theme_Default_Id",default_select+"");
                Log.d ("Theme_Default_Id2",select_flag+"");

                // Both branches set visibility because holders are recycled, so a row could
                // otherwise keep the previous item's badge. A flag of 1 hides it; any other value
                // shows the download icon.
                if (default_select == 1){
                    holder1.imgView_select.setVisibility(View.GONE);
                }else{
                    holder1.imgView_select.setVisibility(View.VISIBLE);
                    Picasso.with(context)
                            .load(R.drawable.ic_theme_download)
                            .noFade()
                            .into(holder1.imgView_select);
                }

                // Resized to the size from the constructor, e.g. 209x371 at the default width;
                // loading_img shows until the load ends.
                Picasso.with(context)
                        .load(select_theme.getDisplay_image())
                        .placeholder(R.drawable.loading_img)
                        .resize(final_width, img_height)
                        .into(holder1.imgcardsall);

                break;
            case NATIVE_AD:
                break;
        }
    }


    @Override
    public int getItemCount() {
        return data.size() ;
    }

    /**
     * Afterwards the adapter holds the caller's list itself; clear and addAll only change the
     * previous list, and only when it is another list. viewType is kept, so it must still cover
     * the new size.
     */
    public void updateAllTheme(ArrayList<Theme_Detail_Item> data) {
        // With the same list passed back, clear would empty it before addAll could copy from it.
        if (this.data != data) {
            this.data.clear();
            this.data.addAll(data);
        }
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemViewType(int position) {
        // A viewType array shorter than data throws ArrayIndexOutOfBoundsException once
        // RecyclerView asks for a later position.
        return viewType[position];
    }
}
