package mas.passcode.diamond.FragmentAdapter;

import android.content.Context;

import java.util.ArrayList;

import mas.passcode.diamond.datamodel.Theme_Detail_Item;

/**
 * The season tab's list: the same rows and badges as the All tab.
 */
public class SeasonListAdapter extends AllListAdapter {

    public SeasonListAdapter(Context context, ArrayList<Theme_Detail_Item> data, int[] viewType) {
        super(context, data, viewType);
    }
}
