/*
 * Covers the update flow and DownLoadManager. With the server's version raised to 2, MainActivity
 * offers an update; accepting shows a progress dialog, downloads the package and starts an install
 * intent for the saved file. downloadRules calls DownLoadManager directly with URLs built from the
 * configured version.xml address.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import velrazo.common.DownLoadManager;
import velrazo.common.ParseXml;

public class UpdateTest extends ServerTestBase {
	@Test
	public void newerServerVersionDownloadsAndInstallsApk() {
		// A server version above the app's own makes MainActivity's check show the offer dialog.
		server.setVersion("2");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件更新", shadowOf(offer).getTitle().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's work so the progress dialog is the latest dialog when read.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("正在更新", shadowOf(progress).getTitle().toString());
		ProgressBar bar = (ProgressBar) progress.findViewById(R.id.update_progress);
		// peek does not consume the intent, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The saved file must be 2048 bytes long, the bar at 100 and the dialog closed, showing
		// the download finished before the install started.
		assertEquals(2048, apk.length());
		assertEquals(100, bar.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void downloadRules() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		File dir = activity.getFilesDir();
		// The images path sits beside version.xml on the server, so the base is derived from that
		// URL.
		String base = new ParseXml(activity).getConfigVersionUrl().replace("version.xml", "images/");
		String url = base + "red.png";
		long size = new File("stubs/images/red.png").length();
		DownLoadManager manager = new DownLoadManager();
		// a directory gets the url's file name
		String path = manager.DownLoad(url, dir.getPath() + "/");
		assertEquals(dir.getPath() + "/red.png", path);
		assertEquals(size, new File(path).length());
		// a longer file of the same name is replaced, not partly overwritten
		Files.write(new File(path).toPath(), new byte[1000]);
		assertEquals(path, manager.DownLoad(url, path));
		assertEquals(size, new File(path).length());
		// a missing file on the server gives null
		assertNull(manager.DownLoad(base + "none.png", dir.getPath() + "/none.png"));
	}
}
