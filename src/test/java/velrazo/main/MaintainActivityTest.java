/*
 * Covers the repair screen: submitting a request with area, building, date and time pickers, the
 * required-field checks and a failed submit, areas and buildings from a cache on a second open,
 * and paging the request list and opening details. FIELDS holds the form's text fields in the
 * order the screen checks them, and the values and messages arrays in the tests match it by index.
 * pick opens a field's picker by touch and confirms it. buildingsOf waits for the building spinner
 * to hold two entries with the given second one. tap opens a list row and builds the detail
 * activity from the intent it started. maintainState lives on the shared application singleton, so
 * tests that depend on it set it to 0 before launching.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import velrazo.common.MyApplication;

public class MaintainActivityTest extends ServerTestBase {
	private static final int[] FIELDS = { R.id.edt_maintain_goods, R.id.edt_maintain_room_no,
			R.id.edt_maintain_cname, R.id.edt_maintain_link, R.id.edt_maintain_order_time,
			R.id.edt_maintain_fromtime, R.id.edt_maintain_totime, R.id.edt_maintain_fault };

	/** Touches a date/time field, then confirms its picker dialog. */
	private static String pick(MaintainActivity a, int id) {
		// One ACTION_DOWN at point 1,1, with the same down and event time, is the touch that opens
		// the picker.
		long t = SystemClock.uptimeMillis();
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The newest dialog is taken as the picker this touch opened.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The field text is returned only after the dialog has closed, so the confirmed value has
		// been written.
		waitFor(() -> !dialog.isShowing());
		return text(a, id);
	}

	private static Spinner buildingsOf(MaintainActivity a, String second) {
		Spinner build = (Spinner) a.findViewById(R.id.edt_maintain_build);
		// A count of 2 alone cannot tell the areas apart, so the expected second building
		// identifies which area's list is loaded.
		waitFor(() -> build.getAdapter() != null && build.getAdapter().getCount() == 2
				&& second.equals(build.getAdapter().getItem(1)));
		return build;
	}

	private MaintainDetailActivity tap(MaintainActivity a, ListView lv, int position) {
		// Robolectric records the started intent without launching it, so the detail screen is
		// built from that intent here.
		lv.performItemClick(null, position, position);
		Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(MaintainDetailActivity.class, next).setup().get();
	}

	@Test
	public void repairRequestIsSubmittedListedAndShown() {
		MyApplication.getInstance().maintainState = 0;
		MaintainActivity a = launch(MaintainActivity.class, null);
		Spinner area = (Spinner) a.findViewById(R.id.edt_maintain_district2);
		Spinner build = buildingsOf(a, "东区2号楼");
		// The first area is selected by default.
		assertEquals("东区", area.getSelectedItem());
		area.setSelection(1, false); // setSelection(1) would also call the listener at once: a second load
		// The second area must bring its own buildings, with 西区6号楼 second.
		buildingsOf(a, "西区6号楼");
		build.setSelection(1);
		waitFor(() -> "西区6号楼".equals(build.getSelectedItem()));

		// null leaves the date and the two times to the pickers below.
		String[] values = { "窗户", "208", "陈静", "5550199", null, null, null, "玻璃碎了" };
		for (int i = 0; i < FIELDS.length; i++) {
			if (values[i] != null) {
				((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
			}
		}
		// The date must be four, two and two digits. Times are hour:minute, and unpadded digits
		// are allowed.
		assertTrue(pick(a, R.id.edt_maintain_order_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		assertTrue(pick(a, R.id.edt_maintain_fromtime).matches("\\d+:\\d+"));
		assertTrue(pick(a, R.id.edt_maintain_totime).matches("\\d+:\\d+"));
		a.findViewById(R.id.btn_maintain_opt).performClick();
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());

		// The new request heads the list, and its row joins product, area name and room number.
		ListView lv = list(a, R.id.lv_list, 4);
		View row = lv.getChildAt(0);
		assertEquals("窗户 西区 208", ((TextView) row.findViewById(R.id.txt_productname)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txt_areaid)).getText() + " "
				+ ((TextView) row.findViewById(R.id.txt_roomnum)).getText());
		MaintainDetailActivity d = tap(a, lv, 0);
		assertEquals("窗户", text(d, R.id.maintain_detail_title));
		assertEquals("西区", text(d, R.id.maintain_detail_area));
		// A new request shows as not repaired.
		assertEquals("未维修", text(d, R.id.maintain_detail_state));
		assertEquals("玻璃碎了", text(d, R.id.maintain_detail_description));
	}

	@Test
	public void requiredFieldsAreCheckedInFormOrder() {
		MaintainActivity a = launch(MaintainActivity.class, null);
		String[] messages = { "物品名称不能为空", "房间号不能为空", "姓名不能为空", "联系方式不能为空",
				"预约日期不能为空", "起始时间不能为空", "终止时间不能为空", "故障描述不能为空" };
		// Each pass sets field i to a space, which must count as blank, clicks submit, then fills
		// the field with x. Earlier fields already hold x, so the message is always the one for
		// field i.
		for (int i = 0; i < FIELDS.length; i++) {
			((EditText) a.findViewById(FIELDS[i])).setText(" ");
			a.findViewById(R.id.btn_maintain_opt).performClick();
			assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
			((EditText) a.findViewById(FIELDS[i])).setText("x");
		}
		// Without lv_list, the list layout was never shown.
		assertNull(a.findViewById(R.id.lv_list)); // nothing sent, still on the form

		// With the backend stopped, a fully filled form must show the failure toast and stay on
		// the form.
		server.stop(); // the submission fails
		a.findViewById(R.id.btn_maintain_opt).performClick();
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		assertNull(a.findViewById(R.id.lv_list));
	}

	@Test
	public void areasAndBuildingsComeFromTheCacheOnASecondOpen() throws Exception {
		MyApplication.getInstance().maintainState = 0;
		// The first open loads areas and buildings from the backend.
		buildingsOf(launch(MaintainActivity.class, null), "东区2号楼");
		// The backend is now empty, so the second open can only get its areas and buildings from
		// the cache.
		reseed("{}");
		MaintainActivity again = Robolectric.buildActivity(MaintainActivity.class).setup().get();
		buildingsOf(again, "东区2号楼");
		Spinner area = (Spinner) again.findViewById(R.id.edt_maintain_district2);
		// Three areas, the third being 南区, must come through the cache.
		assertEquals(3, area.getAdapter().getCount());
		assertEquals("南区", area.getAdapter().getItem(2));

		Spinner build = buildingsOf(again, "东区2号楼");
		build.setSelection(1);
		waitFor(() -> "东区2号楼".equals(build.getSelectedItem()));
		for (int id : FIELDS) {
			((EditText) again.findViewById(id)).setText("x");
		}
		again.findViewById(R.id.btn_maintain_opt).performClick();
		// Traffic reads back the stored requests as JSON to see what the submit sent.
		String sent = new velrazo.datatraffic.Traffic(again)
				.getJsonByPost("{\"tag\":\"getFeedbackList\",\"data\":{}}");
		assertTrue(sent, sent.contains("\"build\":\"2\"")); // the cached building's id was submitted
	}

	@Test
	public void loadMoreAddsEachRowOnceAndRepairedDetailShowsItsReply() throws Exception {
		StringBuilder seed = new StringBuilder();
		// 17 requests with ids 17 down to 1. Only id 1 has sta 1 and a reply text.
		for (int id = 17; id >= 1; id--) {
			seed.append(id < 17 ? "," : "").append("{\"id\":\"").append(id).append("\",\"title\":\"t")
					.append(id).append("\",\"sta\":\"").append(id == 1 ? "1\",\"useinfo\":\"已更换门锁\"}" : "0\",\"useinfo\":\"\"}");
		}
		reseed("{\"getAreaList\":[{\"id\":\"1\",\"info\":\"东区\"}],\"getFeedbackList\":[" + seed + "]}");
		MaintainActivity a = launch(MaintainActivity.class, null);
		// Opening the list and tapping its footer before the first page arrives must not block the
		// main thread.
		assertMainThreadFree(() -> {
			a.findViewById(R.id.btn_maintain_list).performClick();
			((ListView) a.findViewById(R.id.lv_list)).performItemClick(null, 0, 0); // the footer, before the first page
		});
		// 15 rows make the first page, so position 15 is the progress footer.
		ListView lv = list(a, R.id.lv_list, 15);
		lv.performItemClick(null, 15, 15); // the progress footer
		// No activity was started, so the footer tap was ignored.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertMainThreadFree(() -> lv.setSelection(lv.getAdapter().getCount() - 1));
		// The next page adds the last 2 rows: 17 in all, with no row repeated.
		waitFor(() -> rows(lv) > 15);
		assertEquals(17, rows(lv));
		// Position 16 is id 1, the one that was repaired.
		MaintainDetailActivity d = tap(a, lv, 16);
		assertEquals("t1", text(d, R.id.maintain_detail_title));
		// sta 1 shows as repaired, together with its reply.
		assertEquals("已维修", text(d, R.id.maintain_detail_state));
		assertEquals("已更换门锁", text(d, R.id.maintain_detail_userinfo));

		a.findViewById(R.id.btn_maintain2).performClick(); // back to the form after a load-more
		Spinner area = (Spinner) a.findViewById(R.id.edt_maintain_district2);
		// Going back to the form after paging must load the area spinner again.
		waitFor(() -> area.getAdapter() != null && "东区".equals(area.getAdapter().getItem(0)));
	}

	@Test
	public void listOpenedWithState1AppendsTheNextPage() throws Exception {
		StringBuilder seed = new StringBuilder();
		for (int id = 17; id >= 1; id--) {
			seed.append(id < 17 ? "," : "").append("{\"id\":\"").append(id).append("\",\"title\":\"t").append(id).append("\"}");
		}
		reseed("{\"getFeedbackList\":[" + seed + "]}");
		// A state of 1 opens straight on the list, whose first page holds 15 rows.
		MaintainActivity a = launch(MaintainActivity.class, new Intent().putExtra("state", "1"));
		ListView lv = list(a, R.id.lv_list, 15);
		// The failed-page check scrolls from the last position and expects 17 rows in the end.
		failedPageIsAskedAgain(lv, lv.getCount() - 1, "{\"getFeedbackList\":[" + seed + "]}", 17);
		// The same list view is still shown, so the retry did not replace the screen.
		assertEquals(lv, a.findViewById(R.id.lv_list));
	}
}
