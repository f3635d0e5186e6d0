/*
 * Drives the flea-market screen through Robolectric against the backend that ServerTestBase
 * provides. The tests cover adding an item, paging with a keyword, and keeping the main thread
 * free while the list loads and a row opens. titles reads the "title" value of every map row in
 * whatever adapter the list holds. scrollUntil repeatedly selects the last row and runs one queued
 * main-looper task at a time, so each scroll can trigger the next page load and the row count can
 * be checked between tasks.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FleaActivityTest extends ServerTestBase {
	static List<String> titles(ListView lv) {
		List<String> out = new ArrayList<String>();
		// The adapter is checked on every pass, so a list with no adapter yet gives an empty
		// result instead of a NullPointerException.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object row = lv.getAdapter().getItem(i);
			// Rows whose item is not a Map are skipped, so they never appear among the titles.
			if (row instanceof Map) {
				// The cast means a title that is not a String fails here with a
				// ClassCastException.
				out.add((String) ((Map<?, ?>) row).get("title"));
			}
		}
		return out;
	}

	/** Scrolls to the end, running main-looper tasks one at a time (bounded: endless loading fails, not hangs). */
	static void scrollUntil(ListView lv, BooleanSupplier done) {
		// At most 3000 tasks run. done is tested before each scroll, so an already complete list
		// does no work.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			// The last position grows as rows arrive, so selecting it again each round keeps
			// reaching the current end.
			lv.setSelection(lv.getCount() - 1);
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// On timeout, the failure message lists the titles loaded so far.
		assertTrue("rows " + titles(lv), done.getAsBoolean());
	}

	@Test
	public void addChecksFieldsInOrderThenListsAndShowsTheItem() {
		FleaActivity a = launch(FleaActivity.class, null);
		// fields, values and toasts are parallel arrays in the form's check order. 0 marks the
		// type, which is chosen by a radio button, so its value is null.
		int[] fields = { R.id.flea_name, R.id.content, 0, R.id.flea_contactor, R.id.flea_price, R.id.flea_nb, R.id.flea_qq };
		String[] values = { "旧台灯", "八成新，可调光。", null, "马先生", "25", "5550199", "10099" };
		int[] toasts = { R.string.blank_fleaname, R.string.blank_content, R.string.blank_type, R.string.blank_contactor,
				R.string.blank_price, R.string.blank_phone, R.string.blank_qq };
		// Each pass clicks add with only the earlier fields filled and expects the toast for field
		// i, then fills field i. For example, at i = 2 the name and content are set, so the
		// blank-type message must show.
		for (int i = 0; i < fields.length; i++) {
			a.findViewById(R.id.add_message_btn).performClick();
			assertEquals(a.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			if (fields[i] == 0) {
				((RadioButton) a.findViewById(R.id.RadioBtn2)).setChecked(true);
			} else {
				((EditText) a.findViewById(fields[i])).setText(values[i]);
			}
		}
		// All seven fields are now filled, so this click must report success.
		a.findViewById(R.id.add_message_btn).performClick();
		assertEquals(a.getString(R.string.add_message_success), ShadowToast.getTextOfLatestToast());
		ListView lv = (ListView) a.findViewById(R.id.lv_flealist);
		// The added item must be the newest row, at index 0 of the four.
		waitFor(() -> titles(lv).size() == 4);
		assertEquals("旧台灯", titles(lv).get(0));

		// Clicking row 0 shows the detail in the same activity. Its fields must echo the entered
		// values, and RadioBtn2 must show as 求购.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> "旧台灯".equals(text(a, R.id.txt_title)));
		assertEquals("求购", text(a, R.id.txt_type_details));
		assertEquals("25", text(a, R.id.txt_price_details));
		assertEquals("马先生", text(a, R.id.txt_contactor_details));
		assertEquals("5550199", text(a, R.id.txt_phone_details));
		assertEquals("10099", text(a, R.id.txt_qq_details));
		assertEquals("八成新，可调光。", text(a, R.id.txt_description_details));
	}

	/** Load more brings the rest; with a keyword and more hits than a page it adds the next page of hits, each once. */
	@Test
	public void loadMoreKeepsTheKeywordAndAddsEachRowOnce() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Builds 14 rows with ids 14 down to 1, newest first. Ids 1 to 3 get the title 台灯 plus the
		// id; the other 11 get 车 plus the id.
		for (int i = 14; i >= 1; i--) {
			rows.append(i < 14 ? "," : "").append("{\"id\":\"" + i + "\",\"title\":\"" + (i <= 3 ? "台灯" : "车") + i
					+ "\",\"type\":\"出售\",\"addtime\":\"2014-04-01\",\"description\":\"d\"}");
		}
		reseed("{\"getFlea\":[" + rows + "]}");
		FleaActivity a = launch(FleaActivity.class, new Intent().putExtra("state", "1"));
		ListView lv = (ListView) a.findViewById(R.id.lv_flealist);
		// 14 rows exceed one page of 10, so seeing all of them needs at least one load-more.
		scrollUntil(lv, () -> titles(lv).size() == 14);
		((EditText) a.findViewById(R.id.etxt_findwhere)).setText("车");
		a.findViewById(R.id.btn_fleaquery).performClick();
		// The keyword query replaces the list: 车14 comes first and 台灯3 is gone.
		waitFor(() -> titles(lv).indexOf("车14") == 0 && !titles(lv).contains("台灯3"));
		// 11 hits (车14 down to 车4) are more than a page, so the rest must come from load-more.
		// Expecting exactly 11 afterwards catches a page appended twice.
		scrollUntil(lv, () -> titles(lv).size() >= 11);
		assertEquals(11, titles(lv).size());
		// 车4, the last hit, shows the next page kept the keyword. The absence of 台灯3 shows no
		// unfiltered page was added.
		assertTrue(titles(lv).toString(), titles(lv).contains("车4") && !titles(lv).contains("台灯3"));
	}

	/** Opening the list, loading more and opening a row leave the main thread free; a tap on the footer row is ignored. */
	@Test
	public void listLoadMoreAndDetailHoldNoMainThreadAndFooterTapIsIgnored() throws Exception {
		StringBuilder seed = new StringBuilder();
		// 24 rows, 车24 down to 车1: a first page of 10, a second reaching 20, and 4 left over.
		for (int i = 24; i >= 1; i--) {
			seed.append(i < 24 ? "," : "").append("{\"id\":\"" + i + "\",\"title\":\"车" + i
					+ "\",\"type\":\"出售\",\"addtime\":\"2014-04-01\",\"description\":\"d\"}");
		}
		reseed("{\"getFlea\":[" + seed + "]}");
		FleaActivity a = launch(FleaActivity.class, null);
		assertMainThreadFree(() -> a.findViewById(R.id.btn_flealist).performClick());
		ListView lv = list(a, R.id.lv_flealist, 10);
		// The one footer follows the 10 data rows, so position 10 below is that footer.
		assertEquals(1, lv.getFooterViewsCount());
		// Tapping the footer must leave the same list view in place rather than opening anything.
		lv.performItemClick(null, 10, 0);
		assertEquals(lv, a.findViewById(R.id.lv_flealist));
		// Selecting the last position asks for the next page, and this must not block the main
		// thread.
		assertMainThreadFree(() -> lv.setSelection(lv.getCount() - 1));
		waitFor(() -> rows(lv) == 20);
		// The remaining page goes to the shared failed-page check, with the seed to restore and 24
		// rows expected at the end.
		failedPageIsAskedAgain(lv, lv.getCount() - 1, "{\"getFlea\":[" + seed + "]}", 24);
		// Row 0 is the newest record, so its detail title must be 车24.
		assertMainThreadFree(() -> lv.performItemClick(lv.getChildAt(0), 0, 0));
		waitFor(() -> "车24".equals(text(a, R.id.txt_title)));
	}
}
