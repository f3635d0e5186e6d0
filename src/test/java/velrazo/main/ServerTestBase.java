/*
 * Gives the screen tests a backend on port 18080, rebuilt from a seed file before each test and
 * stopped after it, plus helpers that pump the Robolectric main looper until background work has
 * posted its results. Tests call launch so that version.xml is fetched first, then read lists
 * through rows and list, which look past the progress footer. reseed, assertMainThreadFree and
 * failedPageIsAskedAgain replace or slow the shared server field, so they only work between
 * startServer and stopServer.
 */
package velrazo.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import velrazo.common.MyApplication;

/** Starts the stand-in backend (config.xml points at 127.0.0.1:18080) with fresh seed data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected StubServer server;

	@Before
	public void startServer() {
		server = new StubServer(18080, "stubs/data/seed.json");
		server.start();
		MyApplication.getInstance().updateState = 0;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Restarts the backend with the given seed records ({"tag":[rows]}), e.g. enough rows for a second page. */
	protected void reseed(String seedJson) throws java.io.IOException {
		// StubServer takes a file path, so the seed text goes to a temp file that deleteOnExit
		// removes when the JVM ends.
		java.io.File seed = java.io.File.createTempFile("seed", ".json");
		seed.deleteOnExit();
		java.nio.file.Files.write(seed.toPath(), seedJson.getBytes("UTF-8"));
		// The old server is stopped first so that the new one can bind the same port.
		server.stop();
		server = new StubServer(18080, seed.getPath());
		server.start();
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Each round idles the looper, checks the condition and sleeps 20 ms, giving background
		// threads time to post; the whole wait is capped at 15 seconds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The timeout is checked only after the condition, so a condition that holds in the
			// last round still passes.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper for this long, whatever happens meanwhile. */
	public static void idleFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Built on waitFor so the looper keeps running throughout; because of waitFor's 15 s cap,
		// millis must stay below 15000 or this fails with "timed out".
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * Runs the action on the main thread (with the looper's pending work) while the backend answers slowly:
	 * it must return before the answer, i.e. no request runs on, or holds, the main thread.
	 */
	protected void assertMainThreadFree(Runnable action) {
		// With the answer delayed 1500 ms and a 1000 ms limit, an action that waited for even one
		// answer would take at least 1500 ms and fail; the delay is reset before asserting.
		server.setDelay(1500);
		long start = System.currentTimeMillis();
		action.run();
		// Idling runs whatever the action posted, so work it deferred to the looper is timed too.
		shadowOf(Looper.getMainLooper()).idle();
		long took = System.currentTimeMillis() - start;
		server.setDelay(0);
		assertTrue("the main thread waited " + took + " ms for the server", took < 1000);
	}

	/**
	 * With the backend down, scrolls the list to the position (its load-more fails); with the backend back
	 * (seed), scrolls there again until the list holds the rows: the failed page is asked again, not skipped.
	 */
	protected void failedPageIsAskedAgain(ListView lv, int position, String seed, int count) throws java.io.IOException {
		// With the server stopped, the load-more that the selection triggers must fail; the 1000
		// ms idle lets that failure reach the list before reseed brings the backend back.
		server.stop();
		lv.setSelection(position);
		idleFor(1000);
		reseed(seed);
		waitFor(() -> {
			// Selecting again only while rows are short gives the list new chances to ask for the
			// page, and stops scrolling once the count is reached.
			if (rows(lv) < count) {
				lv.setSelection(position);
			}
			return rows(lv) >= count;
		});
		// Exact equality rather than at least, so a page appended twice shows as extra rows.
		org.junit.Assert.assertEquals(count, rows(lv));
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Data rows of a list (without its progress footer). */
	protected static int rows(ListView lv) {
		ListAdapter ad = lv == null ? null : lv.getAdapter();
		// A footer wraps the adapter in a HeaderViewListAdapter whose count includes the footer;
		// unwrapping counts data rows only, e.g. 7 rows plus a footer give 7, not 8.
		ad = ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
		return ad == null ? 0 : ad.getCount();
	}

	/** Waits until the activity's list holds at least the given data rows. */
	protected static ListView list(Activity a, int listId, int rows) {
		// The view is looked up inside the condition because the list may not exist yet when the
		// wait starts.
		waitFor(() -> rows((ListView) a.findViewById(listId)) >= rows);
		return (ListView) a.findViewById(listId);
	}

	/** Fetches version.xml the way the home screen does, so that Traffic knows the API address. */
	protected void fetchVersionXml(Activity activity) {
		// A one-slot array lets the callback hand its result to the lambda; null means not called
		// yet, and a null path becomes "" so the wait still ends and the endsWith check then
		// fails.
		final String[] path = new String[1];
		new UpdateActivity(activity).update(0, new UpdateActivity.UpdateCallback() {
			public void getXmlPath(String mypath) {
				path[0] = mypath == null ? "" : mypath;
			}
		});
		waitFor(() -> path[0] != null);
		assertTrue(path[0].endsWith("version.xml"));
	}

	/** Starts a screen after version.xml has been fetched, as it is once the home screen ran. */
	protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// A throwaway plain Activity hosts the version fetch, so the screen under test is built
		// only after it.
		fetchVersionXml(Robolectric.buildActivity(Activity.class).setup().get());
		if (intent == null) {
			intent = new Intent();
		}
		// setClass keeps the caller's extras and only sets the target component.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}
}
