/*
 * Tests two Utilsmas helpers: dpToPx at low density, and the summed view offsets that
 * getRelativeTop and getRelativeLeft return.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UtilsmasTest {

	@Test
	@Config(qualifiers = "ldpi")
	public void dpToPxTruncatesAtLowDensity() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// At ldpi the density is 0.75, so 1 dp gives 0.75 and 10 dp gives 7.5, which truncate to 0
		// and 7.
		assertEquals(0, Utilsmas.dpToPx(1, activity.getResources()));
		assertEquals(7, Utilsmas.dpToPx(10, activity.getResources()));
	}

	@Test
	public void relativeTopAndLeftSumUpToTheContentView() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		frame.setPadding(7, 11, 0, 0);
		View child = new View(activity);
		frame.addView(child, new FrameLayout.LayoutParams(10, 10));
		activity.setContentView(frame);
		View content = activity.findViewById(android.R.id.content);
		content.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		// The content view is laid out at top 30, and the frame has padding 11 on top and 7 on the
		// left. The child's offsets therefore add up to 30 + 11 = 41 down and 7 across.
		content.layout(0, 30, 200, 230);
		assertEquals(30 + 11, Utilsmas.getRelativeTop(child));
		assertEquals(7, Utilsmas.getRelativeLeft(child));
	}
}
