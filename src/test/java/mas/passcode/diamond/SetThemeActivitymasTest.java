/*
 * Tests the theme browser activity, a view pager of category tabs each backed by a RecyclerView,
 * against the theme server that ThemeServerRule runs for each test. open() resets Picasso's
 * process-wide singleton and starts the activity on a chosen tab. list() turns the pager to a tab
 * and finds its RecyclerView among the attached fragments, and item() scrolls that list and
 * returns one row's view. waitForImages() advances the main looper so image loads can deliver.
 * ThemeDownloadTest and MainActivitymasTest reuse these helpers.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import com.squareup.picasso.Picasso;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import mas.passcode.diamond.FragmentAdapter.AbstractListAdapter;
import mas.passcode.diamond.FragmentAdapter.AllListAdapter;
import mas.passcode.diamond.FragmentAdapter.DiamondListAdapter;
import mas.passcode.diamond.FragmentAdapter.HolidayListAdapter;
import mas.passcode.diamond.FragmentAdapter.LoveListAdapter;
import mas.passcode.diamond.FragmentAdapter.OtherListAdapter;
import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

@RunWith(RobolectricTestRunner.class)
public class SetThemeActivitymasTest {
	/**
	 * Pager tab order. Index i names the view id list_theme_<name> that list() looks up, and the
	 * tests pass each index from 1 upward to DBHelper.getThemeDetail.
	 */
	static final String[] LISTS = { "all", "love", "abstract", "season", "holiday", "religion",
			"sport", "others", "diamond" };

	/**
	 * Starts the theme server before each test and stops it after, so every test gets a fresh
	 * server and fresh request counts.
	 */
	@Rule
	public ThemeServerRule themes = new ThemeServerRule();

	/**
	 * Robolectric quits the loopers a test leaves behind, Picasso's dispatcher among them, while
	 * Picasso keeps its instance for the process: each test gets a new one.
	 */
	static SetThemeActivitymas open(int tab) throws Exception {
		// Clearing the private static field by reflection makes Picasso build a new instance,
		// bound to live loopers, on its next use.
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetThemeActivitymas.class);
		intent.putExtra("select_tab", tab);
		return Robolectric.buildActivity(SetThemeActivitymas.class, intent).setup().get();
	}

	/** The list of the tab that the pager shows now. */
	static RecyclerView list(SetThemeActivitymas activity, int tab) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Passing false switches the page without animation. Idling the looper lets the pager
		// attach the tab's fragment before its views are searched.
		pager.setCurrentItem(tab, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The id is resolved by name, so tab 3 gives list_theme_season.
		int id = activity.getResources().getIdentifier("list_theme_" + LISTS[tab], "id",
				activity.getPackageName());
		// Several fragments can be attached at once, so each one's view is searched and the first
		// that holds the id wins. Fragments with no view yet are skipped.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			View list = fragment.getView() == null ? null : fragment.getView().findViewById(id);
			if (list != null) {
				return (RecyclerView) list;
			}
		}
		throw new AssertionError("no list for tab " + tab);
	}

	static View item(RecyclerView list, int position) {
		// Scrolling and idling makes the RecyclerView lay out the row, so
		// findViewHolderForAdapterPosition has a holder to return.
		list.scrollToPosition(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	/** Picasso and Glide load on their own threads and deliver as the main looper's clock runs. */
	static void waitForImages() throws InterruptedException {
		// 40 rounds of 100 ms looper time and 10 ms real sleep give background loads about 4 s of
		// looper clock and 400 ms of wall time to deliver.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	@Test
	public void opensOnSelectTabAndListsEachCategory() throws Exception {
		SetThemeActivitymas activity = open(3);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		DBHelper db = new DBHelper(activity);
		// Each tab's adapter must show exactly the rows DBHelper returns: tab 0 uses getAllTheme
		// and the other tabs use getThemeDetail(tab).
		for (int tab = 0; tab < LISTS.length; tab++) {
			ArrayList<Theme_Detail_Item> rows = tab == 0 ? db.getAllTheme() : db.getThemeDetail(tab);
			// Expected counts are 23 for tab 0, 7 for tab 1, 4 for tab 2 and 2 for each of tabs 3
			// to 8.
			assertEquals(tab == 0 ? 23 : tab == 1 ? 7 : tab == 2 ? 4 : 2, rows.size());
			assertEquals(rows.size(), list(activity, tab).getAdapter().getItemCount());
		}
		RecyclerView all = list(activity, 0);
		View first = item(all, 0);
		waitForImages();
		ImageView badge = (ImageView) first.findViewById(R.id.imgView_select);
		// The selection badge shows on a theme not yet downloaded. ThemeDownloadTest checks that
		// it turns GONE after the download.
		assertEquals(View.VISIBLE, badge.getVisibility());
		ImageView thumbnail = (ImageView) first.findViewById(R.id.imgcardsall);
		// Picasso has replaced the loading placeholder with the served thumbnail.
		assertTrue(shadowOf(thumbnail.getDrawable()).getCreatedFromResId() != R.drawable.loading_img);
	}

	@Test
	public void listUpdatedWithTheListItHoldsKeepsItsThemes() {
		Context context = RuntimeEnvironment.getApplication();
		// One list of all themes and one types array go to every adapter, and each update method
		// is given that same list back.
		ArrayList<Theme_Detail_Item> rows = new DBHelper(context).getAllTheme();
		int[] types = new int[rows.size()];
		AllListAdapter all = new AllListAdapter(context, rows, types);
		all.updateAllTheme(rows);
		AbstractListAdapter abstracts = new AbstractListAdapter(context, rows, types);
		abstracts.updateAllTheme(rows);
		HolidayListAdapter holidays = new HolidayListAdapter(context, rows, types);
		holidays.updateAllTheme(rows);
		DiamondListAdapter diamonds = new DiamondListAdapter(context, rows, types);
		diamonds.updateDiamondTheme(rows);
		LoveListAdapter loves = new LoveListAdapter(context, rows, types);
		loves.updateLoveTheme(rows);
		OtherListAdapter others = new OtherListAdapter(context, rows, types);
		others.updateAllTheme(rows);
		for (RecyclerView.Adapter<?> adapter : new RecyclerView.Adapter<?>[] { all, abstracts,
				holidays, diamonds, loves, others }) {
			// Each adapter keeps all 23 rows, whichever update method it was given.
			assertEquals(23, adapter.getItemCount());
		}
	}

	@Test
	public void tapOnDownloadedThemeOpensTheEditor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Marks theme 13 as downloaded with a three-byte theme_back, so the tap takes the
		// downloaded path.
		ContentValues downloaded = new ContentValues();
		downloaded.put("theme_back", new byte[] { 1, 2, 3 });
		downloaded.put("download_flag", 1);
		new DBHelper(context).updateRecord("rma_table_theme_detail", downloaded, "theme_id", "13");

		SetThemeActivitymas activity = open(3);
		RecyclerView season = list(activity, 3);
		// Row 1 of the season tab is expected to be theme 13, as the extras below show.
		item(season, 1).performClick();
		Intent editor = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChangeThemeActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(1, editor.getIntExtra("position", -1));
		assertEquals(13, editor.getIntExtra("theme_id", -1));
		assertEquals("season", editor.getStringExtra("category"));
		assertEquals(3, editor.getIntExtra("select_tab", -1));
		assertEquals("theme_photo", editor.getStringExtra("theme_layout"));
		// The stored bytes travel to the editor under image_url, next to the tab to return to.
		assertArrayEquals(new byte[] { 1, 2, 3 }, editor.getByteArrayExtra("image_url"));
	}

	@Test
	public void offlineShowsTheNotice() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity find no connection when it opens.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(0);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertTrue(notice.isShowing());
		assertNotNull(notice.findViewById(R.id.btn_try_again));
		// Try again dismisses the notice. With the network still absent, the test only checks that
		// the notice closes.
		notice.findViewById(R.id.btn_try_again).performClick();
		assertTrue(!notice.isShowing());
	}
}
