/*
 * Checks the notice and rules lists and the plain text screens against the seeded backend. The
 * scenarios are paging by scroll with each row shown once, a failed page asked again, the scroll
 * place kept, one-row and empty lists, and text screens that load without holding the main thread.
 * rows builds the JSON array that a test seeds under a screen's tag. shownRows reads each row's
 * text by asking the adapter for a fresh view. The private helpers run one scenario per activity
 * class, so notices and rules go through the same checks.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4, 5, 9, 10, 11: notices, rules and the three text screens. */
public class ListScreensTest extends ServerTestBase {
	/** n rows "prefix n" .. "prefix 1" (ids n..1, newest first), content "c" + id. */
	static String rows(String prefix, int n) {
		// The array is built by hand as JSON text, with one object per row.
		StringBuilder sb = new StringBuilder("[");
		// Ids run from n down to 1, so the first page holds the highest ids. The addtime's last
		// digit is i % 9 + 1, so id 1 gets 2 and id 9 gets 1. The content wraps c plus the id in a
		// p tag.
		for (int i = n; i >= 1; i--) {
			sb.append(i < n ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"").append(prefix)
					.append(i).append("\",\"addtime\":\"2014-01-0").append(i % 9 + 1)
					.append("\",\"content\":\"<p>c").append(i).append("</p>\"}");
		}
		return sb.append("]").toString();
	}

	/** The text that each row shows in its view with the given id (footer rows left out). */
	static List<String> shownRows(ListView lv, int textId) {
		List<String> out = new ArrayList<String>();
		// Footers come after the data rows, so stopping at count minus footers leaves them out.
		for (int i = 0; i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			// A null convertView means the adapter gets no view to reuse, so the text reflects the
			// adapter's data and not a recycled row.
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
		}
		return out;
	}

	/** Opens the list, scrolls to its end until all rows are in, taps the last row: its record's detail shows. */
	private void listLoadMoreAndDetail(Class<? extends Activity> cls, String tag) throws Exception {
		// 12 rows: a first page of 10 plus 2 for the load-more.
		reseed("{\"" + tag + "\":" + rows("r", 12) + "}");
		Activity a = launch(cls, null);
		ListView lv = (ListView) a.findViewById(R.id.noticelist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Selecting row 9, the last of the first page, must start the next load without holding
		// the main thread.
		assertMainThreadFree(() -> lv.setSelection(9));
		// The wait ends only when all 12 rows are in and the no-more-data toast has shown.
		waitFor(() -> lv.getAdapter().getCount() >= 12 && "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));
		List<String> titles = shownRows(lv, R.id.txt_title);
		assertEquals(12, titles.size());
		// A set of the same size as the list shows no row was added twice.
		assertEquals(12, new HashSet<String>(titles).size());
		// r1 in the last place confirms newest-first order across both pages.
		assertEquals("r1", titles.get(11));

		// Position 11 is the last data row, r1.
		assertMainThreadFree(() -> lv.performItemClick(null, 11, 11));
		waitFor(() -> text(a, R.id.thank_detail_name).equals("r1"));
		// Id 1's addtime ends in 1 % 9 + 1 = 2, and the content shows as c1 without its markup.
		assertEquals("2014-01-02", text(a, R.id.thank_detail_time));
		assertEquals("c1", text(a, R.id.thank_detail_context).trim());
	}

	/** A load-more that fails (backend down) is asked again at the next scroll: no page is skipped. */
	private void failedLoadMoreIsAskedAgain(Class<? extends Activity> cls, String tag) throws Exception {
		String seed = "{\"" + tag + "\":" + rows("r", 12) + "}";
		reseed(seed);
		ListView lv = (ListView) launch(cls, null).findViewById(R.id.noticelist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Position 9 is the last row of the first page. 12 rows are expected once the failed page
		// has been retried.
		failedPageIsAskedAgain(lv, 9, seed, 12);
		// r1 at index 11 shows the retried page filled the list in order.
		assertEquals("r1", shownRows(lv, R.id.txt_title).get(11));
	}

	@Test
	public void failedLoadMoreIsAskedAgain() throws Exception {
		failedLoadMoreIsAskedAgain(NoticeActivity.class, "getAnnounce");
		failedLoadMoreIsAskedAgain(RegularoActivity.class, "getRegularoList");
	}

	/** After each further page the list goes back to where it was scrolled just before that load. */
	@Test
	public void noticesKeepTheirPlaceAtEachLoad() throws Exception {
		// 25 rows load as pages of 10, 10 and 5.
		reseed("{\"getAnnounce\":" + rows("r", 25) + "}");
		ListView lv = (ListView) launch(NoticeActivity.class, null).findViewById(R.id.noticelist);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Scrolling to row 9 brings the second page. The first visible row must then stay below 9
		// rather than jump to the new rows.
		lv.setSelection(9);
		waitFor(() -> lv.getAdapter().getCount() == 20);
		waitFor(() -> lv.getFirstVisiblePosition() < 9);
		// At row 19 the last 5 rows come in. The list must stay at or past row 10 instead of
		// returning to the top.
		lv.setSelection(19);
		waitFor(() -> lv.getAdapter().getCount() == 25);
		waitFor(() -> lv.getFirstVisiblePosition() >= 10);
	}

	@Test
	public void noticesLoadMoreAndOpenDetail() throws Exception {
		listLoadMoreAndDetail(NoticeActivity.class, "getAnnounce");
	}

	@Test
	public void rulesLoadMoreAndOpenDetail() throws Exception {
		listLoadMoreAndDetail(RegularoActivity.class, "getRegularoList");
	}

	@Test
	public void oneRecordListsShowTheirRecord() throws Exception {
		// One row per list, a1 for notices and g1 for rules, both seeded in one call.
		reseed("{\"getAnnounce\":" + rows("a", 1) + ",\"getRegularoList\":" + rows("g", 1) + "}");
		ListView notices = (ListView) launch(NoticeActivity.class, null).findViewById(R.id.noticelist);
		ListView rules = (ListView) launch(RegularoActivity.class, null).findViewById(R.id.noticelist);
		waitFor(() -> notices.getAdapter() != null && rules.getAdapter() != null);
		assertEquals(List.of("a1"), shownRows(notices, R.id.txt_title));
		assertEquals(List.of("g1"), shownRows(rules, R.id.txt_title));
	}

	@Test
	public void emptyListsSayThereIsNoData() throws Exception {
		// With no list under any tag, every screen gets an empty result.
		reseed("{}");
		// ShowListActivity gets a btn extra and SuggestActivity a state extra. The thank and
		// repair screens show their lists only after the button taps below.
		Activity[] screens = { launch(NoticeActivity.class, null), launch(RegularoActivity.class, null),
				launch(ShowListActivity.class, new Intent().putExtra("btn", "d")),
				launch(SuggestActivity.class, new Intent().putExtra("state", "1")),
				launch(ThankActivity.class, null), launch(MaintainActivity.class, null) };
		screens[4].findViewById(R.id.btn_thanklist).performClick();
		screens[5].findViewById(R.id.btn_maintain_list).performClick();
		// Parallel to screens: each entry is the list id of the screen at the same index.
		int[] lists = { R.id.noticelist, R.id.noticelist, R.id.lv_dynamiclist, R.id.lv_list, R.id.lv_thanklist, R.id.lv_list };
		for (int i = 0; i < screens.length; i++) {
			ListView lv = (ListView) screens[i].findViewById(lists[i]);
			// The placeholder is one row beyond the footers, and its text is read from txt_null.
			waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > lv.getFooterViewsCount());
			assertEquals(List.of("亲，没有您想要的数据!!!"), shownRows(lv, R.id.txt_null));
		}
	}

	/** Opens the screen with the backend answering slowly: it must not wait on the main thread for its text. */
	private void showsItsText(Class<? extends Activity> cls, int textId, String expected) {
		fetchVersionXml(Robolectric.buildActivity(Activity.class).setup().get());
		// A one-element array lets the lambda pass the built activity out.
		Activity[] a = new Activity[1];
		// The whole build and setup runs inside the main-thread check, so a screen that waits for
		// its text during setup fails here.
		assertMainThreadFree(() -> a[0] = Robolectric.buildActivity(cls).setup().get());
		// The text is awaited afterwards and trimmed before it is compared.
		waitFor(() -> text(a[0], textId).trim().length() > 0);
		assertEquals(expected, text(a[0], textId).trim());
	}

	@Test
	public void joinUsShowsItsText() {
		showsItsText(JoinUsActivity.class, R.id.join_us_content, "欢迎热心居民加入社区志愿者队伍，请到服务站报名。");
	}

	@Test
	public void introductionShowsItsText() {
		showsItsText(IntroduceActivity.class, R.id.ci_content, "社区共有三个片区，居民约三千户。");
	}

	@Test
	public void aboutUsShowsItsText() {
		// Checked right after launch with no wait, so this text must already be in place when
		// setup ends.
		Activity a = launch(AboutUsActivity.class, null);
		assertEquals("本应用为社区居民提供通知、报修、失物招领等服务。", text(a, R.id.about_us_content).trim());
	}
}
