/*
 * Drives FindLostActivity end to end against the test server. The screen has two tabs, lost and
 * found, each with a list, a place box and a query button. The tests cover filtering by place,
 * paging by scrolling, a detail view with collect and share, and staying responsive while loading.
 * The "state" extra picks the opening tab: "1" opens found, while "0" or no extra opens lost.
 * reseed replaces the server's records, and titles and scrollUntil read and page a list.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static velrazo.main.FleaActivityTest.scrollUntil;
import static velrazo.main.FleaActivityTest.titles;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velrazo.common.DbOptService;

public class FindLostActivityTest extends ServerTestBase {
	/**
	 * Types a place into one tab's box, presses that tab's query button, and returns the tab's
	 * list so the caller can wait on its rows.
	 */
	private static ListView query(FindLostActivity a, int whereId, int buttonId, int listId, String where) {
		((EditText) a.findViewById(whereId)).setText(where);
		a.findViewById(buttonId).performClick();
		return (ListView) a.findViewById(listId);
	}

	/** Found tab, filter by place, then the lost tab (opened second) and a lost record's detail; a found record's detail. */
	@Test
	public void tabsFilterByPlaceAndShowDetail() {
		FindLostActivity a = launch(FindLostActivity.class, new Intent().putExtra("state", "1"));
		ListView found = (ListView) a.findViewById(R.id.lv_findlist);
		// The seeded found records, in the order the server lists them.
		waitFor(() -> titles(found).equals(Arrays.asList("捡到手机一部", "捡到钱包", "捡到围巾")));
		query(a, R.id.etxt_findwhere, R.id.btn_findquery, R.id.lv_findlist, "广场");
		// The place 社区广场 contains 广场, so the match is on part of the place.
		waitFor(() -> titles(found).equals(Arrays.asList("捡到手机一部")));

		// The lost tab loads its list the first time it is opened.
		a.findViewById(R.id.btn_mylost).performClick();
		ListView lost = (ListView) a.findViewById(R.id.lv_lostlist);
		waitFor(() -> titles(lost).equals(Arrays.asList("丢失钥匙一串", "丢失黑色雨伞", "丢失学生证")));
		// The detail opens in the same activity, so its fields are read from a.
		lost.performItemClick(lost.getChildAt(1), 1, 1);
		assertEquals("丢失黑色雨伞", text(a, R.id.txt_title));
		assertEquals("社区广场", text(a, R.id.txt_findplace_details));
		// For a lost record, the place label reads 丢失地点：.
		assertEquals("丢失地点：", text(a, R.id.txt_findplace_details_title));
		assertEquals("长柄黑伞。", text(a, R.id.txt_description_details));
		assertEquals("已找到", text(a, R.id.txt_state_details));

		// A second activity, because a now shows a detail instead of the lists.
		FindLostActivity b = launch(FindLostActivity.class, new Intent().putExtra("state", "1"));
		ListView found2 = (ListView) b.findViewById(R.id.lv_findlist);
		waitFor(() -> titles(found2).size() == 3);
		found2.performItemClick(found2.getChildAt(0), 0, 0);
		assertEquals("捡到手机一部", text(b, R.id.txt_title));
		assertEquals("社区广场", text(b, R.id.txt_findplace_details));
		assertEquals("白色手机，请失主联系保安室。", text(b, R.id.txt_description_details));
		// The state text comes from the record; this found record shows 未招领.
		assertEquals("未招领", text(b, R.id.txt_state_details));
	}

	/** 收藏 stores the record in ytu_collect and stays marked when the detail is opened again; 分享 opens a chooser. */
	@Test
	public void collectIsStoredAndShareSendsTitleAndDescription() throws Exception {
		// With no intent, the lost tab opens.
		FindLostActivity a = launch(FindLostActivity.class, null);
		ListView lost = (ListView) a.findViewById(R.id.lv_lostlist);
		waitFor(() -> titles(lost).size() == 3);
		lost.performItemClick(lost.getChildAt(0), 0, 0);
		TextView collect = (TextView) a.findViewById(R.id.btn_collect);
		assertEquals("收藏", collect.getText().toString());
		collect.performClick();
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		// A collected record changes the button's text to btn_collect2.
		assertEquals(a.getString(R.string.btn_collect2), collect.getText().toString());
		List<HashMap<String, String>> rows = new DbOptService(a, "ytu_collect").selectList(0, 0);
		assertEquals(1, rows.size());
		assertEquals("丢失钥匙一串", rows.get(0).get("title"));
		// The server's id is stored as data_id, and the lost record gets data_type "sw".
		assertEquals("3", rows.get(0).get("data_id"));
		assertEquals("sw", rows.get(0).get("data_type"));

		a.findViewById(R.id.btn_share).performClick();
		// Share starts a chooser around an ACTION_SEND carrying the title and the description.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("丢失钥匙一串", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("红色钥匙扣，三把钥匙。", send.getStringExtra(Intent.EXTRA_TEXT));

		// The record changed on the server: collecting it again updates the stored row.
		reseed("{\"getLostList\":[{\"id\":\"3\",\"title\":\"丢失钥匙一串\",\"content\":\"已找到两把。\","
				+ "\"place\":\"三号楼门口\",\"addtime\":\"2014-04-15 08:00:00\",\"sta\":\"0\"}]}");
		FindLostActivity again = launch(FindLostActivity.class, null);
		ListView lost2 = (ListView) again.findViewById(R.id.lv_lostlist);
		waitFor(() -> titles(lost2).size() == 1);
		lost2.performItemClick(lost2.getChildAt(0), 0, 0);
		// The button reads as collected as soon as the detail opens, because ytu_collect already
		// holds data_id 3.
		assertEquals(again.getString(R.string.btn_collect2), text(again, R.id.btn_collect));
		again.findViewById(R.id.btn_collect).performClick();
		rows = new DbOptService(again, "ytu_collect").selectList(0, 0);
		// Collecting again keeps one row for data_id 3 and replaces its content, rather than
		// adding a second row.
		assertEquals(1, rows.size());
		assertEquals("已找到两把。", rows.get(0).get("content"));
	}

	/** Both tabs: load more brings the rest, a place search restarts at page 1 and load more keeps the place. */
	@Test
	public void loadMoreKeepsThePlaceAndASearchStartsAtPageOne() throws Exception {
		// Fourteen records, t14 down to t1, where t1 to t3 are at 广场 and t4 to t14 at 楼; both
		// lists get the same records.
		StringBuilder rows = new StringBuilder();
		for (int i = 14; i >= 1; i--) {
			rows.append(i < 14 ? "," : "").append("{\"id\":\"" + i + "\",\"title\":\"t" + i + "\",\"place\":\""
					+ (i <= 3 ? "广场" : "楼") + "\",\"content\":\"c\",\"sta\":\"0\",\"addtime\":\"2014\"}");
		}
		reseed("{\"getLostList\":[" + rows + "],\"getFindList\":[" + rows + "]}");
		// Each entry holds the state extra, the list id, the place box id and the query button id.
		int[][] tabs = { { 0, R.id.lv_lostlist, R.id.etxt_lostwhere, R.id.btn_lostquery },
				{ 1, R.id.lv_findlist, R.id.etxt_findwhere, R.id.btn_findquery } };
		for (int[] tab : tabs) {
			FindLostActivity a = launch(FindLostActivity.class, new Intent().putExtra("state", "" + tab[0]));
			ListView lv = (ListView) a.findViewById(tab[1]);
			// All 14 rows appear only after scrolling has loaded more than the first page.
			scrollUntil(lv, () -> titles(lv).size() == 14);
			query(a, tab[2], tab[3], tab[1], "楼");
			// A search restarts the list: t14 is first again, and t3, at 广场, is gone.
			waitFor(() -> titles(lv).indexOf("t14") == 0 && !titles(lv).contains("t3"));
			scrollUntil(lv, () -> titles(lv).size() >= 11);
			// t4 to t14 are the 11 records at 楼. A load more after the search brings no 广场 record,
			// so the place is kept in later pages.
			assertEquals(11, titles(lv).size());
			assertTrue(titles(lv).toString(), titles(lv).contains("t4") && !titles(lv).contains("t3"));
		}
	}

	/** Both tabs: a search and a load more leave the main thread free; a tap on the progress footer is ignored. */
	@Test
	public void requestsLeaveTheMainThreadFreeAndTheFooterTapIsIgnored() throws Exception {
		// Twenty-five records, where t1 to t5 are at 楼 and the rest at 广场.
		StringBuilder rows = new StringBuilder();
		for (int i = 25; i >= 1; i--) {
			rows.append(i < 25 ? "," : "").append("{\"id\":\"" + i + "\",\"title\":\"t" + i + "\",\"place\":\""
					+ (i <= 5 ? "楼" : "广场") + "\",\"content\":\"c\",\"sta\":\"0\",\"addtime\":\"2014\"}");
		}
		reseed("{\"getLostList\":[" + rows + "],\"getFindList\":[" + rows + "]}");
		int[][] tabs = { { 0, R.id.lv_lostlist, R.id.etxt_lostwhere, R.id.btn_lostquery },
				{ 1, R.id.lv_findlist, R.id.etxt_findwhere, R.id.btn_findquery } };
		for (int[] tab : tabs) {
			FindLostActivity a = launch(FindLostActivity.class, new Intent().putExtra("state", "" + tab[0]));
			ListView lv = (ListView) a.findViewById(tab[1]);
			// Waits for at least the first page before tapping below it.
			waitFor(() -> titles(lv).size() >= 10);
			int n = titles(lv).size();
			// Position n lies just past the last row, which is the progress footer.
			lv.performItemClick(null, n, n);// the progress footer
			// The tab's list is still on screen, so the footer tap opened no detail.
			assertEquals(lv, a.findViewById(tab[1]));
			// Selecting the last row starts a load more, which must not block the main thread.
			assertMainThreadFree(() -> lv.setSelection(n - 1));
			waitFor(() -> titles(lv).size() > n);
			assertMainThreadFree(() -> query(a, tab[2], tab[3], tab[1], "楼"));
			// The search keeps only the five records at 楼.
			waitFor(() -> titles(lv).size() == 5);
		}
	}
}
