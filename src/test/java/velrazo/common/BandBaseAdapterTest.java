/*
 * Checks that a BandBaseAdapter row view reused for another row keeps that row's picture when the
 * former row's picture arrives late. The rows are maps with "title", "imgurls" and "img_name";
 * pictures are fetched from a local HTTP server, and the test waits on the adapter's
 * asyncImageLoader cache before checking the row's ImageView.
 */
package velrazo.common;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

import velrazo.main.R;
import velrazo.main.ServerTestBase;

/** The show lists' rows (job 12): each row view shows the picture of the row it holds. */
public class BandBaseAdapterTest extends ServerTestBase {
	/**
	 * A picture served by the local test server.
	 */
	private static final String RED = "http://127.0.0.1:18080/images/red.png";

	private static HashMap<String, String> row(String title, String url, String name) {
		// Removes any temp file with the row's img_name, so each run starts without a stored copy
		// of the picture.
		new File("/data/data/velrazo.main/temp/" + name + ".png").delete();
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("title", title);
		row.put("imgurls", url);
		row.put("img_name", name);
		return row;
	}

	private static Drawable picture(View row) {
		return ((ImageView) row.findViewById(R.id.img)).getDrawable();
	}

	/** A row view reused for another row before its picture arrived keeps the new row's picture. */
	@Test
	public void recycledRowIgnoresThePictureOfItsFormerRow() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		list.add(row("a", RED, "band_a"));
		list.add(row("b", "http://127.0.0.1:18080/images/green.png", "band_b"));
		BandBaseAdapter adapter = new BandBaseAdapter(activity, list);
		ListView parent = new ListView(activity);
		// The green row loads first, so its drawable is known for the final check.
		View first = adapter.getView(1, null, parent);
		waitFor(() -> picture(first) != null);
		Drawable green = picture(first);

		View view = adapter.getView(0, null, parent);
		// The view is filled for the red row and reused for the green row at once, before red's
		// picture can arrive.
		adapter.getView(1, view, parent);
		// Waits until red's load has finished into the cache.
		waitFor(() -> adapter.asyncImageLoader.imageCache.containsKey(RED));
		Thread.sleep(200);
		// Gives red's late callback time to post, then runs the main looper so that any posted
		// update would already have applied.
		shadowOf(Looper.getMainLooper()).idle();
		// The same drawable instance, not merely a green picture.
		assertSame(green, picture(view));
	}
}
