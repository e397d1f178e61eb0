/*
 * Static helpers that convert dp to pixels and find a view's offset from the activity's content
 * view.
 */
package mas.passcode.diamond;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

public class Utilsmas {

	public static int dpToPx(float dp, Resources r) {
		// The cast truncates the float: 3dp at density 1.5 gives 4.5, returned as 4.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());
		return px;
	}

	/**
	 * Sums getTop up the parent chain, including the content view's own top: 20 in a parent at 100
	 * inside content at 50 gives 170.
	 */
	public static int getRelativeTop(View myView) {
		// myView是要获取位置的view
		if (myView.getId() == android.R.id.content)
			return myView.getTop();
		else
			return myView.getTop() + getRelativeTop((View) myView.getParent());
	}

	/**
	 * Same walk as getRelativeTop but summing getLeft.
	 */
	public static int getRelativeLeft(View myView) {
		// myView是要获取位置的view
		if (myView.getId() == android.R.id.content)
			return myView.getLeft();
		else
			return myView.getLeft()
					+ getRelativeLeft((View) myView.getParent());
	}
}
