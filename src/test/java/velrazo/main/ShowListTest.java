/*
 * Exercises ShowListActivity, whose "btn" extra picks the tab it opens on, against a backend
 * seeded per test. Helpers wait on the list's shown titles via ListScreensTest.shownRows or on its
 * row count, because rows arrive from background requests. The tests cover switching tabs by
 * button and by a horizontal fling, row pictures saved as files, paging by scrolling to the end
 * with a first page of seven, a slow page asked once, a late page kept out of a new tab, and a
 * failed page asked again.
 */
package velrazo.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** Job 12: the four show lists (tabs, fling, row pictures, load more, detail with picture). */
public class ShowListTest extends ServerTestBase {
	static Object picture(View row) {
		// Null until a picture has been set on the row's img view.
		return ((ImageView) row.findViewById(R.id.img)).getDrawable();
	}

	static byte[] image(String name) throws java.io.IOException {
		// The expected picture bytes, read relative to the working directory.
		return Files.readAllBytes(new File("stubs/images", name).toPath());
	}

	private ListView list(ShowListActivity a) {
		return (ListView) a.findViewById(R.id.lv_dynamiclist);
	}

	private void waitForRows(ShowListActivity a, String... titles) {
		// The null checks come first because the list or its adapter may not exist yet; the titles
		// must match in order and in number.
		waitFor(() -> list(a) != null && list(a).getAdapter() != null
				&& ListScreensTest.shownRows(list(a), R.id.txt_showinfo).equals(List.of(titles)));
	}

	/** Waits for the first page (7 rows) of the opened tab. */
	private ListView firstPage(ShowListActivity a) {
		// ListView.getCount also counts header and footer views.
		waitFor(() -> list(a) != null && list(a).getAdapter() != null && list(a).getCount() >= 7);
		return list(a);
	}

	/** Keeps the list scrolled to its end for this long, as a user waiting at the bottom. */
	private void stayAtBottom(ListView lv, long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> {
			// Selecting the last position every round keeps the list at its end while new rows are
			// appended.
			lv.setSelection(lv.getCount() - 1);
			return System.currentTimeMillis() > end;
		});
	}

	@Test
	public void tabsFlingRowPicturesAndDetail() throws Exception {
		// a row's picture is the file temp/<table>_<id>.png, fetched once; start without these files
		File temp = new File("/data/data/velrazo.main/temp");
		// Deleting the files makes this run fetch the pictures, so the byte comparisons below
		// check this run's downloads.
		new File(temp, "dynamic_1.png").delete();
		new File(temp, "dynamic_2.png").delete();
		ShowListActivity a = launch(ShowListActivity.class, new Intent().putExtra("btn", "g"));
		waitForRows(a, "办事指南：居住证", "办事指南：低保申请");

		// a fling to the right (over the list's empty lower part) goes to the previous tab
		ListView lv = list(a);
		int[] at = new int[2];
		lv.getLocationInWindow(at);
		// y lies 5 px above the list's bottom edge, below the two rows; x moves 20, 120, 220 over
		// 20 ms, a rightward move of 200 px.
		float y = at[1] + lv.getHeight() - 5;
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 220, y, 0));
		waitForRows(a, "春季养生小贴士", "家庭节水妙招");

		// each row shows its own picture (orange, red)
		a.findViewById(R.id.btn_mydynamic).performClick();
		waitForRows(a, "志愿者招募", "爱心捐书活动");
		// Waits until both visible rows hold a drawable, then compares each id's saved file byte
		// for byte with the expected image.
		waitFor(() -> lv.getChildCount() >= 2 && picture(lv.getChildAt(0)) != null && picture(lv.getChildAt(1)) != null);
		assertArrayEquals(image("orange.png"), Files.readAllBytes(new File(temp, "dynamic_2.png").toPath()));
		assertArrayEquals(image("red.png"), Files.readAllBytes(new File(temp, "dynamic_1.png").toPath()));

		// Clicking position 1 opens that row's detail in the same activity; the wait is for its
		// picture in img_display.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		waitFor(() -> ((ImageView) a.findViewById(R.id.img_display)).getDrawable() != null);
		assertEquals("爱心捐书活动", ListScreensTest.text(a, R.id.txt_sltitle));
		assertEquals("2014-04-05 10:00:00", ListScreensTest.text(a, R.id.txt_addtime));
		assertEquals("捐出闲置图书。", ListScreensTest.text(a, R.id.txt_slcontent).trim());
	}

	@Test
	public void loadMoreAndOpenDetail() throws Exception {
		// Twelve rows under getCulture: the c tab's first page shows 7 and one load-more brings
		// the other 5.
		reseed("{\"getCulture\":" + ListScreensTest.rows("s", 12) + "}");
		ShowListActivity a = launch(ShowListActivity.class, new Intent().putExtra("btn", "c"));
		ListView lv = firstPage(a);
		assertEquals(7, ListScreensTest.shownRows(lv, R.id.txt_showinfo).size());
		lv.setSelection(lv.getCount() - 1);
		// Subtracting the footers counts data rows only.
		waitFor(() -> lv.getAdapter().getCount() - lv.getFooterViewsCount() >= 12);
		List<String> titles = ListScreensTest.shownRows(lv, R.id.txt_showinfo);
		assertEquals(12, titles.size());
		// A set of the same size shows that no row was appended twice.
		assertEquals(12, new java.util.HashSet<String>(titles).size());

		// Position 11 is the last row, whose title is s1 and content c1, so the detail is of the
		// row clicked on the second page.
		lv.performItemClick(null, 11, 11);
		waitFor(() -> ListScreensTest.text(a, R.id.txt_sltitle).equals("s1"));
		assertEquals("c1", ListScreensTest.text(a, R.id.txt_slcontent).trim());
	}

	@Test
	public void aSlowPageIsAskedOnce() throws Exception {
		// Thirty rows: after the first page of 7, one load-more gives 14; a second request sent
		// while the first was pending would push the list past 14.
		reseed("{\"getCulture\":" + ListScreensTest.rows("s", 30) + "}");
		ShowListActivity a = launch(ShowListActivity.class, new Intent().putExtra("btn", "c"));
		ListView lv = firstPage(a);
		server.setDelay(1500);
		// With the answer delayed 1500 ms, 1000 ms at the bottom keeps scroll events coming while
		// the first request is still pending.
		stayAtBottom(lv, 1000); // the user stays at the bottom while the page comes
		waitFor(() -> rows(lv) >= 14);
		// A further second gives any extra request time to land before the count is checked.
		idleFor(1000);
		assertEquals(14, rows(lv)); // one page at a time: no later page was asked before it came
	}

	@Test
	public void aPageAskedBeforeATabSwitchStaysOutOfTheNewTab() throws Exception {
		reseed("{\"getCulture\":" + ListScreensTest.rows("s", 12) + ",\"getService\":" + ListScreensTest.rows("g", 2) + "}");
		ShowListActivity a = launch(ShowListActivity.class, new Intent().putExtra("btn", "c"));
		ListView lv = firstPage(a);
		server.setDelay(1500);
		// 300 ms at the bottom with the delay on sends the culture page request; the delay is then
		// cleared so the guide tab's request answers first.
		stayAtBottom(lv, 300);
		server.setDelay(0);
		a.findViewById(R.id.btn_myguide).performClick(); // the guide tab comes before the culture page
		waitForRows(a, "g2", "g1");
		// 1800 ms is longer than the 1500 ms delay, so the late culture page has arrived by then
		// and must not have been added to the guide rows.
		idleFor(1800);
		assertEquals(List.of("g2", "g1"), ListScreensTest.shownRows(list(a), R.id.txt_showinfo));
	}

	@Test
	public void failedLoadMoreIsAskedAgain() throws Exception {
		String seed = "{\"getCulture\":" + ListScreensTest.rows("s", 12) + "}";
		reseed(seed);
		ShowListActivity a = launch(ShowListActivity.class, new Intent().putExtra("btn", "c"));
		ListView lv = firstPage(a);
		// The last position is the footer, so selecting it asks for the next page.
		failedPageIsAskedAgain(lv, lv.getCount() - 1, seed, 12);
		assertEquals("s1", ListScreensTest.shownRows(lv, R.id.txt_showinfo).get(11));
	}
}
