/*
 * Tests SuggestActivity's form, list and detail against the seeded backend. add fills both fields
 * and presses submit, and the latest toast then shows which check failed or that the message was
 * added. Lists are read through list(), which waits for rows to arrive, and assertMainThreadFree
 * checks that clicks and scrolls never wait on the server.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SuggestActivityTest extends ServerTestBase {
	private static void add(SuggestActivity a, String name, String content) {
		((EditText) a.findViewById(R.id.username)).setText(name);
		((EditText) a.findViewById(R.id.content)).setText(content);
		a.findViewById(R.id.add_message_btn).performClick();
	}

	@Test
	public void messageIsAddedListedAndShownWithReply() {
		SuggestActivity a = launch(SuggestActivity.class, null);
		// With both fields empty the name check fires first.
		add(a, "", "");
		assertEquals(a.getString(R.string.blank_name), ShadowToast.getTextOfLatestToast());
		add(a, "陈静", "");
		assertEquals(a.getString(R.string.blank_message), ShadowToast.getTextOfLatestToast());
		add(a, "陈静", "楼道灯坏了");
		assertEquals(a.getString(R.string.add_message_success), ShadowToast.getTextOfLatestToast());

		// Waits for the seeded rows plus the new message, which must show as the first row.
		ListView lv = list(a, R.id.lv_list, 4);
		assertEquals("陈静 楼道灯坏了", text(lv.getChildAt(0), R.id.txt_name) + " " + text(lv.getChildAt(0), R.id.txt_context));
		// The detail of row 2 is asked for with the server delayed; it must then arrive through
		// the looper.
		assertMainThreadFree(() -> lv.performItemClick(lv.getChildAt(2), 2, 2));
		waitFor(() -> text(a, R.id.message_detail_name).equals("李强"));
		assertEquals("希望增加路灯。", text(a.getWindow().getDecorView(), R.id.message_detail_context));
		assertEquals("已安排施工，谢谢建议。", text(a.getWindow().getDecorView(), R.id.message_detail_reply));
	}

	@Test
	public void formStillSubmitsAfterBackFromADetail() {
		SuggestActivity a = launch(SuggestActivity.class, null);
		a.findViewById(R.id.btn_suggestlist).performClick();
		ListView lv = list(a, R.id.lv_list, 3);
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		a.findViewById(R.id.btn_title_left).performClick();
		// Back from a detail starts a new SuggestActivity with state "1", which is rebuilt from
		// that intent and opens on its list.
		Intent back = shadowOf(a).getNextStartedActivity();
		assertEquals("1", back.getStringExtra("state"));
		SuggestActivity again = Robolectric.buildActivity(SuggestActivity.class, back).setup().get();
		list(again, R.id.lv_list, 3);
		// Switches the rebuilt activity to the form tab before submitting, so the form is checked
		// after the round trip.
		again.findViewById(R.id.btn_suggestadd).performClick();
		add(again, "陈静", "楼道灯坏了");
		assertEquals(again.getString(R.string.add_message_success), ShadowToast.getTextOfLatestToast());
		assertEquals("陈静", text(list(again, R.id.lv_list, 4).getChildAt(0), R.id.txt_name));
	}

	@Test
	public void aSingleMessageIsListed() throws Exception {
		reseed("{\"getMessageList\":[{\"id\":\"1\",\"name\":\"张伟\",\"info\":\"快递点能否延长时间？\"}]}");
		SuggestActivity a = launch(SuggestActivity.class, null);
		a.findViewById(R.id.btn_suggestlist).performClick();
		assertEquals("张伟", text(list(a, R.id.lv_list, 1).getChildAt(0), R.id.txt_name));
	}

	/** More rows load off the main thread, a page that failed (backend down) is asked again, a footer tap does nothing. */
	@Test
	public void moreMessagesLoadAndAFailedPageIsAskedAgain() throws Exception {
		StringBuilder rows = new StringBuilder();
		// Twelve rows with ids 12 down to 1, a comma before every row but the first, so m1 is the
		// last row.
		for (int id = 12; id >= 1; id--) {
			rows.append(id < 12 ? "," : "").append("{\"id\":\"").append(id).append("\",\"name\":\"m").append(id).append("\"}");
		}
		String seed = "{\"getMessageList\":[" + rows + "]}";
		reseed(seed);
		SuggestActivity a = launch(SuggestActivity.class, null);
		a.findViewById(R.id.btn_suggestlist).performClick();
		// Waits for the first page of five rows.
		ListView lv = list(a, R.id.lv_list, 5);
		// Position rows(lv) is the footer; the click must leave the same list in place.
		lv.performItemClick(null, rows(lv), rows(lv)); // the footer: a second page may already have come
		assertEquals(lv, a.findViewById(R.id.lv_list));
		// Selecting row 4, the last of the first page, starts load-more off the main thread; the
		// next wait is for ten rows.
		assertMainThreadFree(() -> lv.setSelection(4));
		list(a, R.id.lv_list, 10);
		// Row 9 ends the second page; with the server down the third page fails and must be asked
		// again to reach twelve.
		failedPageIsAskedAgain(lv, 9, seed, 12);
		assertEquals("m1", text(lv.getAdapter().getView(11, null, lv), R.id.txt_name));
	}
}
