/*
 * Checks the download path of the theme browser against the theme server. Tapping a theme not yet
 * downloaded fetches its image, stores it, opens the editor and sends two counter requests.
 * Cancelling returns to the same tab, and a stopped server leaves the row undownloaded. Work runs
 * on AsyncTask's pool, so nextStarted() alternates looper time with real sleeps until an activity
 * is launched. waitForTasks() waits for the pool to stay idle before draining the main looper.
 */
package mas.passcode.diamond;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mas.passcode.diamond.database.DBHelper;
import mas.passcode.diamond.datamodel.Theme_Detail_Item;

@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {
	@Rule
	public ThemeServerRule themes = new ThemeServerRule();

	/** Runs the main looper until an activity is started, while the tasks work in the background. */
	static Intent nextStarted(SetThemeActivitymas activity) throws InterruptedException {
		// Up to 200 rounds of 50 ms looper time and 10 ms sleep, about 10 s of looper clock, run
		// before the helper gives up.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null) {
				return started;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("nothing started");
	}

	/**
	 * Waits until the downloads and the counter posts have run, the pool idle for 100 ms (a task
	 * handed to a new thread shows as active only once it runs), then delivers their results.
	 */
	static void waitForTasks() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// idle counts consecutive 20 ms checks with no active thread and an empty queue. Five in a
		// row end the wait, 500 checks (about 10 s) cap it, and any busy check resets idle to 0.
		for (int i = 0, idle = 0; i < 500 && idle < 5; i++) {
			Thread.sleep(20);
			idle = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : idle + 1;
		}
		// Results that finished tasks posted to the main looper only run here.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tapOnThemeNotDownloadedDownloadsAndOpensItInEveryTab() throws Exception {
		SetThemeActivitymas activity = SetThemeActivitymasTest.open(0);
		DBHelper db = new DBHelper(activity);
		for (int tab = 0; tab < SetThemeActivitymasTest.LISTS.length; tab++) {
			// The All tab takes the first theme; each category tab then its own last one.
			int position = tab == 0 ? 0 : db.getThemeDetail(tab).size() - 1;
			Theme_Detail_Item theme = (tab == 0 ? db.getAllTheme() : db.getThemeDetail(tab)).get(position);
			String id = String.valueOf(theme.getTheme_id());
			RecyclerView list = SetThemeActivitymasTest.list(activity, tab);
			View tile = SetThemeActivitymasTest.item(list, position);
			// A second tap while the download runs starts nothing more.
			tile.performClick();
			tile.performClick();

			Intent editor = nextStarted(activity);
			assertEquals(ChangeThemeActivity.class.getName(), editor.getComponent().getClassName());
			assertEquals(position, editor.getIntExtra("position", -1));
			assertEquals(theme.getTheme_id(), editor.getIntExtra("theme_id", -1));
			// A trailing s is stripped from both sides, so "others" matches "other" and "holiday"
			// matches itself.
			assertEquals(SetThemeActivitymasTest.LISTS[tab].replaceAll("s$", ""),
					editor.getStringExtra("category").replaceAll("s$", ""));
			assertEquals(tab, editor.getIntExtra("select_tab", -1));
			// The editor must receive the exact bytes of the served theme_<id>.png.
			byte[] served = Files.readAllBytes(Paths.get("stubs", "theme-images", "themes", "theme_" + id + ".png"));
			assertArrayEquals(served, editor.getByteArrayExtra("image_url"));

			// getAllTheme is indexed by theme_id - 1, so theme 13 is read from index 12. This
			// assumes the ids run in order from 1.
			Theme_Detail_Item stored = db.getAllTheme().get(theme.getTheme_id() - 1);
			assertEquals(1, stored.getDownload_flag());
			assertArrayEquals(served, stored.getTheme_back());
			// Once the counter tasks finish, no second editor may be launched, each counter
			// endpoint has been hit once for this id, and the row's badge is gone.
			waitForTasks();
			assertEquals(null, shadowOf(activity).getNextStartedActivity());
			assertEquals(1, themes.server.count("update_plock_theme_count.php", id));
			assertEquals(1, themes.server.count("updatesingle_plock_theme_count.php", id));
			assertEquals(View.GONE, SetThemeActivitymasTest.item(list, position)
					.findViewById(R.id.imgView_select).getVisibility());
		}
	}

	@Test
	public void cancellingTheDownloadGoesBackToTheSameTab() throws Exception {
		SetThemeActivitymas activity = SetThemeActivitymasTest.open(6);
		SetThemeActivitymasTest.item(SetThemeActivitymasTest.list(activity, 6), 0).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Cancelling the progress dialog should relaunch SetThemeActivitymas on tab 6 and start
		// nothing else.
		progress.cancel();
		waitForTasks();
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals(SetThemeActivitymas.class.getName(), back.getComponent().getClassName());
		assertEquals(6, back.getIntExtra("select_tab", -1));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void failedDownloadStoresNothingAndOpensNothing() throws Exception {
		// The server is stopped before the activity opens, so the download fails. The dialog
		// closes, the "Download failed" toast shows, and the row keeps flag 0 and no image.
		themes.server.stop();
		SetThemeActivitymas activity = SetThemeActivitymasTest.open(1);
		SetThemeActivitymasTest.item(SetThemeActivitymasTest.list(activity, 1), 0).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitForTasks();
		assertFalse(progress.isShowing());
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		Theme_Detail_Item row = new DBHelper(activity).getThemeDetail(1).get(0);
		assertEquals(0, row.getDownload_flag());
		assertEquals(null, row.getTheme_back());
	}
}
