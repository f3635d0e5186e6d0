/*
 * Starts the backend with the seed named by the "seed" system property, builds MainActivity and
 * lets it run for six seconds of wall time, advancing the main looper 50 ms at a time so that
 * callbacks posted there run. It then prints every shown, non-empty text in the view tree, lays
 * the window out at 480×800 and draws it into a bitmap saved as a PNG. The server is stopped in
 * finally, even when building the activity throws.
 */
package velrazo.main;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * Starts the program: the stand-in backend, then MainActivity under Robolectric (the host), lets the main
 * looper and the network callbacks finish, prints the screen's visible texts and saves target/main-screen.png.
 * Run by the README's start command; not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer server = new StubServer(18080, System.getProperty("seed", "stubs/data/seed.json"));
		server.start();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			long end = System.currentTimeMillis() + 6000;
			while (System.currentTimeMillis() < end) {
				// idleFor advances the looper clock by 50 ms and runs due tasks, and the sleep
				// gives real network threads time, so both clocks move about evenly.
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
				Thread.sleep(50);
			}
			View decor = activity.getWindow().getDecorView();
			System.out.println("---- visible texts ----");
			print(decor);
			// The decor is measured and laid out at an exact size so that drawing has a fixed
			// 480×800 frame whatever the default display.
			decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 480, 800);
			// One more simulated second lets work posted by layout run before drawing.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			// The target directory must exist relative to the working directory, or
			// FileOutputStream throws.
			File png = new File("target/main-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("---- screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// isShown is false when the view or any ancestor is not visible, so hidden subtrees are
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
