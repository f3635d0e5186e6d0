/*
 * Checks Traffic's failure contract over three states: with no version.xml, with the test server
 * up, and after it stops. In each state it compares the blocking call, the map call and the
 * callback call.
 */
package velrazo.datatraffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import velrazo.main.ServerTestBase;

/** Errors reach the screens as null (or "" from getJsonByPostTagDataMap), never as exceptions. */
public class TrafficTest extends ServerTestBase {
	@Test
	public void errorsGiveNullOrEmptyText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// This json is what loadJson(callback) sends.
		Traffic traffic = new Traffic(activity, "{\"tag\":\"aboutUs\",\"data\":{}}");
		Map<String, String> map = Map.of("page", "1");
		// no version.xml yet: no API address
		assertNull(traffic.getJsonByPost("{\"tag\":\"aboutUs\",\"data\":{}}"));
		assertEquals("", traffic.getJsonByPostTagDataMap("aboutUs", map));
		// A sentinel distinct from null, so the wait can tell "not called yet" from "called with
		// null".
		final String[] got = { "unset" };
		traffic.loadJson(returnStr -> got[0] = returnStr);
		waitFor(() -> !"unset".equals(got[0]));
		assertNull(got[0]);

		fetchVersionXml(activity);
		// After version.xml is fetched, the same request reaches the server.
		assertTrue(traffic.getJsonByPostTagDataMap("aboutUs", map).contains("关于我们"));
		// A null map fails while the request is built and is turned into "".
		assertEquals("", traffic.getJsonByPostTagDataMap("aboutUs", null));
		server.stop();
		// With the server stopped, the connection fails and gives null.
		assertNull(traffic.getJsonByPost("{\"tag\":\"aboutUs\",\"data\":{}}"));
		assertEquals("", traffic.getJsonByPostTagDataMap("aboutUs", map));
	}
}
