/*
 * Pins small rules in Common, AsyncImageLoader and MyApplication: file-name checks, failure
 * results, reading intent extras and the list of open activities. Each check uses a bare
 * Robolectric activity, except where a specific class matters.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velrazo.common.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
	@Test
	public void imageUrlAndNameChecks() {
		AsyncImageLoader loader = new AsyncImageLoader();
		// An image URL passes when it ends in a known extension, in any case; ".JPG" passes.
		assertTrue(loader.check("http://h/images/a.JPG"));
		// Anything after the extension, such as a query string, makes the check fail, and "png"
		// without a dot fails too.
		assertFalse(loader.check("http://h/images/a.png?v=1"));
		assertFalse(loader.check("http://h/images/png"));
		Common common = new Common(Robolectric.buildActivity(Activity.class).get());
		assertTrue(common.check(".gif", new String[] { ".png", ".gif" }));
		// Common.check is an exact, case-sensitive match, so ".GIF" is not ".gif".
		assertFalse(common.check(".GIF", new String[] { ".png", ".gif" }));
	}

	/** A path that can't be written and a malformed address give null, not a crash. */
	@Test
	public void bitmapSaveAndFetchFailuresGiveNull() {
		Common common = new Common(Robolectric.buildActivity(Activity.class).get());
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// The path is a directory, so writing a file there fails and the result is null.
		assertNull(common.saveMyBitmap(System.getProperty("java.io.tmpdir"), bmp));
		assertNull(common.getHttpBitmap("no address"));
	}

	@Test
	public void intentExtras() {
		Intent intent = new Intent().putExtra("state", "12").putExtra("name", "abc");
		Common common = new Common(Robolectric.buildActivity(Activity.class, intent).get());
		assertEquals("abc", common.getIntent("name"));
		// A missing string extra gives "", not null.
		assertEquals("", common.getIntent("missing"));
		// The string extra "12" is parsed as 12; text that isn't a number and a missing extra both
		// give 0.
		assertEquals(12, common.getIntentInt("state"));
		assertEquals(0, common.getIntentInt("name"));
		assertEquals(0, common.getIntentInt("missing"));
	}

	@Test
	public void activityListRules() {
		MyApplication app = MyApplication.getInstance();
		Activity settings = Robolectric.buildActivity(SystemActivity.class).get();
		Activity qr = Robolectric.buildActivity(TwoDimensionActivity.class).get();
		Activity settings2 = Robolectric.buildActivity(SystemActivity.class).get();
		app.addActivity(settings);
		app.addActivity(qr);
		// a second screen of the same class replaces the first
		app.addActivity(settings2);
		assertTrue(settings.isFinishing());
		// The last activity is the top of the list, and the former one is just below it.
		assertSame(settings2, app.getLastActivity());
		assertSame(qr, app.getFormerActivity());
		// adding an activity again keeps it open and puts it on top
		app.addActivity(qr);
		assertFalse(qr.isFinishing());
		// Re-adding qr moved it to the top, so settings2 is now below it.
		assertSame(settings2, app.getFormerActivity());
		// the home screen finishes all others
		Activity home = Robolectric.buildActivity(MainActivity.class).get();
		app.addActivity(home);
		// Adding MainActivity finishes every other activity in the list but not itself.
		assertTrue(qr.isFinishing() && settings2.isFinishing());
		assertFalse(home.isFinishing());
	}
}
