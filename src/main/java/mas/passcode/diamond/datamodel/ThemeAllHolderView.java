package mas.passcode.diamond.datamodel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import mas.passcode.diamond.R;

/**
 * A theme in the lists: its thumbnail and the download badge.
 */
public class ThemeAllHolderView extends RecyclerView.ViewHolder {
	public ImageView imgcardsall, imgView_select;

	public ThemeAllHolderView(View itemView) {
		super(itemView);
		imgcardsall = (ImageView) itemView.findViewById(R.id.imgcardsall);
		imgView_select = (ImageView) itemView.findViewById(R.id.imgView_select);
	}
}
