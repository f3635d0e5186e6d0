/*
 * Tests ThankActivity: the form's checks and toasts, the thanks list with load-more, and the
 * detail opened from a row. Seeds list ids from N down to 1, named n plus the id, so the last row
 * is always n1 and pages of ten can be counted from the row totals.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The thanks screen (opened by the home button btn_thank). */
public class ThankActivityTest extends ServerTestBase {
	/**
	 * Here btn_thank is the form's submit button on this screen.
	 */
	private static void add(ThankActivity a, String name, String description) {
		((EditText) a.findViewById(R.id.edt_username)).setText(name);
		((EditText) a.findViewById(R.id.edt_description)).setText(description);
		a.findViewById(R.id.btn_thank).performClick();
	}

	@Test
	public void thankIsAddedListedAndShown() {
		ThankActivity a = launch(ThankActivity.class, null);
		add(a, "", "");
		assertEquals(a.getString(R.string.blank_name), ShadowToast.getTextOfLatestToast());
		add(a, "陈静", "");
		assertEquals(a.getString(R.string.blank_thank_content), ShadowToast.getTextOfLatestToast());
		add(a, "陈静", "感谢物业修好电梯");
		assertEquals(a.getString(R.string.add_thank_success), ShadowToast.getTextOfLatestToast());

		// The new thank must show as the first row.
		ListView lv = list(a, R.id.lv_thanklist, 4);
		assertEquals("陈静 感谢物业修好电梯", text(lv.getChildAt(0), R.id.txt_name) + " " + text(lv.getChildAt(0), R.id.txt_context));
		assertMainThreadFree(() -> lv.performItemClick(lv.getChildAt(0), 0, 0));
		waitFor(() -> text(a, R.id.thank_detail_name).equals("陈静"));
		assertEquals("感谢物业修好电梯", text(a.getWindow().getDecorView(), R.id.thank_detail_context));
	}

	/** A tap on the progress footer, before or after the rows come, does nothing; more rows load off the main thread and open their detail. */
	@Test
	public void listTabLoadsMoreOnceAndItsRowsOpenTheirDetail() throws Exception {
		StringBuilder seed = new StringBuilder();
		for (int id = 11; id >= 1; id--) {
			// Eleven rows: a first page of ten, then one more.
			seed.append(id < 11 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"n").append(id).append("\"}");
		}
		reseed("{\"getThankList\":[" + seed + "]}");
		ThankActivity a = launch(ThankActivity.class, null);
		a.findViewById(R.id.btn_thanklist).performClick();
		((ListView) a.findViewById(R.id.lv_thanklist)).performItemClick(null, 0, 0);
		ListView lv = list(a, R.id.lv_thanklist, 10);
		// Position 10 is the footer after the first page; the list object must stay the same.
		lv.performItemClick(null, 10, 10);
		assertEquals(lv, a.findViewById(R.id.lv_thanklist));
		assertMainThreadFree(() -> lv.setSelection(lv.getAdapter().getCount() - 1));
		waitFor(() -> rows(lv) > 10);
		// Exactly 11, so the second page added only the one remaining row.
		assertEquals(11, rows(lv));
		// Position 10 is now the row n1 and opens its detail.
		lv.performItemClick(null, 10, 10);
		waitFor(() -> text(a, R.id.thank_detail_name).equals("n1"));
	}

	/** A page that failed (backend down) is asked again; after each load the list stays where it was scrolled. */
	@Test
	public void aFailedPageIsAskedAgainAndEachLoadKeepsThePlace() throws Exception {
		StringBuilder rows = new StringBuilder();
		for (int id = 25; id >= 1; id--) {
			// Twenty-five rows give pages of 10, 10 and 5.
			rows.append(id < 25 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"n").append(id).append("\"}");
		}
		String seed = "{\"getThankList\":[" + rows + "]}";
		reseed(seed);
		ThankActivity a = launch(ThankActivity.class, null);
		a.findViewById(R.id.btn_thanklist).performClick();
		ListView lv = list(a, R.id.lv_thanklist, 10);
		// Selecting row 9 asks for the second page; once it has come the first visible position
		// must still be below 10, so the list did not jump to the new rows.
		lv.setSelection(9);
		waitFor(() -> rows(lv) == 20);
		waitFor(() -> lv.getFirstVisiblePosition() < 10);
		// Row 19 ends the second page; the third page fails with the server down, then is asked
		// again until all 25 rows are present.
		failedPageIsAskedAgain(lv, 19, seed, 25);
		assertEquals("n1", text(lv.getAdapter().getView(24, null, lv), R.id.txt_name));
		// After the retried load the list stays scrolled near row 19 instead of returning to the
		// top.
		waitFor(() -> lv.getFirstVisiblePosition() >= 10);
	}

	@Test
	public void aSingleThankIsListed() throws Exception {
		reseed("{\"getThankList\":[{\"id\":\"1\",\"name\":\"周杰\",\"description\":\"感谢邻居照看孩子。\"}]}");
		ThankActivity a = launch(ThankActivity.class, null);
		a.findViewById(R.id.btn_thanklist).performClick();
		assertEquals("周杰", text(list(a, R.id.lv_thanklist, 1).getChildAt(0), R.id.txt_name));
	}
}
