/*
 * Pins down DealData's handling of replies shaped {"tag":…,"data":{…}} and of request JSON. toList
 * turns data.value into string maps and records countAll and page on the instance. getResult turns
 * data.result into 成功 or 失败. toJson and toJsonByMap build the request's data object.
 */
package velrazo.datatraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The reply and request rules that every list, detail and add job rests on. */
@RunWith(RobolectricTestRunner.class)
public class DealDataTest {
	@Test
	public void listRepliesGiveRowsAndCountsAndNeverNull() {
		DealData d = new DealData();
		List<HashMap<String, String>> rows = d.toList(
				"{\"tag\":\"getAnnounce\",\"data\":{\"value\":[{\"id\":7,\"title\":\"t\"}],\"countAll\":\"12\",\"page\":\"2\"}}");
		// The number 7 comes back as the string "7", so every value in a row is text.
		assertEquals(List.of(Map.of("id", "7", "title", "t")), rows);
		// countAll and page arrive as strings and are read as ints on the same instance after
		// toList.
		assertEquals(12, d.getCountAll());
		assertEquals(2, d.getPage());
		// a reply without value, countAll or page: no rows, and no counts left from the reply before
		assertTrue(d.toList("{\"tag\":\"getAnnounce\",\"data\":{}}").isEmpty());
		// Missing values reset to 0 and page 1 instead of keeping the reply before's 12 and 2.
		assertEquals(0, d.getCountAll());
		assertEquals(1, d.getPage());
		// no reply (server down) or a broken one: an empty list, not null
		assertTrue(new DealData().toList(null).isEmpty());
		// Text that isn't JSON also gives an empty list.
		assertTrue(new DealData().toList("<html>").isEmpty());
	}

	@Test
	public void resultIsSuccessOnlyForZero() {
		DealData d = new DealData();
		// The value is trimmed, so " 0 " counts as zero.
		assertEquals("成功", d.getResult("{\"tag\":\"addThank\",\"data\":{\"result\":\" 0 \"}}"));
		assertEquals("失败", d.getResult("{\"tag\":\"addThank\",\"data\":{\"result\":\"1\"}}"));
		// A missing result, an empty reply and a null reply all give 失败 rather than throwing.
		assertEquals("失败", d.getResult("{\"tag\":\"addThank\",\"data\":{}}"));
		assertEquals("失败", d.getResult(""));
		assertEquals("失败", d.getResult(null));
	}

	@Test
	public void requestsKeepTypedValuesAndTakeTheLastMap() throws Exception {
		ArrayList<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		maps.add(Map.of("page", "1"));
		maps.add(new HashMap<String, String>(Map.of("info", "1+1=2 \"ok\"", "name", "王")));
		// Only the last map becomes the object: the page map is dropped, which leaves 2 keys.
		JSONObject last = new JSONObject(new DealData().toJson(maps));
		assertEquals(2, last.length());
		// Quotes and a plus sign survive the round trip unchanged.
		assertEquals("1+1=2 \"ok\"", last.getString("info"));
		assertEquals("王", last.getString("name"));
		JSONObject one = new JSONObject(new DealData().toJsonByMap(Map.of("title", "a=b")));
		// An equals sign is kept as is, with no form encoding.
		assertEquals("a=b", one.getString("title"));
	}
}
