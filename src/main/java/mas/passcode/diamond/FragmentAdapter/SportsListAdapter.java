package mas.passcode.diamond.FragmentAdapter;

import android.content.Context;

import java.util.ArrayList;

import mas.passcode.diamond.datamodel.Theme_Detail_Item;

/**
 * The sports tab's list: the same rows and badges as the All tab.
 */
public class SportsListAdapter extends AllListAdapter {

    public SportsListAdapter(Context context, ArrayList<Theme_Detail_Item> data, int[] viewType) {
        super(context, data, viewType);
    }
}
