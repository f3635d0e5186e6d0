/*
 * Drives the settings screen: favourite rows are written straight into the ytu_collect table
 * through DbOptService, then each settings button is clicked and the screen it starts is checked.
 * Started intents are read from the activity's shadow and, where the next screen's content
 * matters, built with Robolectric. The map check feeds a location to the shadow LocationManager
 * and waits for the map view's text to show it.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import velrazo.common.DbOptService;
import velrazo.map.LocationOverlayDemo;

public class SettingsTest extends ServerTestBase {
	/**
	 * Inserts one favourite with a fixed data_id and addtime; the content is the title plus a
	 * fixed suffix, which the detail check reads back, and add must return a positive value.
	 */
	private static void collect(SystemActivity activity, String title, String type, String place) {
		ContentValues values = new ContentValues();
		values.put("data_id", "7");
		values.put("data_type", type);
		values.put("title", title);
		values.put("place", place);
		values.put("addtime", "2014-04-15 08:00:00");
		values.put("content", title + "的说明");
		assertTrue(new DbOptService(activity, "ytu_collect").add(values) > 0);
	}

	/** clicks a settings button and returns the intent it started */
	private static Intent open(SystemActivity activity, int button, Class<?> screen) {
		activity.findViewById(button).performClick();
		// getNextStartedActivity also removes the intent from the shadow's queue, so each open
		// call sees only the screen its own click started.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void clearCacheAndCheckUpdate() {
		SystemActivity activity = Robolectric.buildActivity(SystemActivity.class).setup().get();
		collect(activity, "丢失钥匙一串", "sw", "三号楼门口");
		// The cache button must also empty the favourites table, which selectList(0, 0) then finds
		// without rows.
		activity.findViewById(R.id.btn_cache).performClick();
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, new DbOptService(activity, "ytu_collect").selectList(0, 0).size());
		// the server's version 1 is the app's own
		activity.findViewById(R.id.btn_update).performClick();
		waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouritesListAndDetail() {
		SystemActivity settings = Robolectric.buildActivity(SystemActivity.class).setup().get();
		collect(settings, "丢失钥匙一串", "sw", "三号楼门口");
		collect(settings, "捡到手机一部", "zl", "社区广场");
		Intent intent = open(settings, R.id.btn_mycollect, CollectActivity.class);
		CollectActivity activity = Robolectric.buildActivity(CollectActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_list);
		// Two rows were inserted, and position 1 holds the second insert, so the list keeps
		// insertion order.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("捡到手机一部", text(row, R.id.txt_findtitle));
		assertEquals("社区广场", text(row, R.id.txt_findplace));
		row = list.getAdapter().getView(0, null, list);
		// Clicking row 0 shows its detail inside the same activity, which is why the decor view is
		// read next.
		list.performItemClick(row, 0, 0);
		View detail = activity.getWindow().getDecorView();
		assertEquals("丢失钥匙一串", text(detail, R.id.txt_title));
		assertEquals("2014-04-15 08:00:00", text(detail, R.id.txt_addtime));
		assertEquals("三号楼门口", text(detail, R.id.txt_findplace_details));
		assertEquals("丢失地点：", text(detail, R.id.txt_findplace_details_title));
		assertEquals("丢失钥匙一串的说明", text(detail, R.id.txt_description_details));
	}

	@Test
	public void aboutFeedbackQrCodeAndMap() {
		SystemActivity settings = Robolectric.buildActivity(SystemActivity.class).setup().get();
		// launch is used instead of buildActivity so that version.xml is fetched before the about
		// screen is built.
		AboutUsActivity about = launch(AboutUsActivity.class, open(settings, R.id.btn_about, AboutUsActivity.class));
		assertEquals("本应用为社区居民提供通知、报修、失物招领等服务。", text(about.getWindow().getDecorView(),
				R.id.about_us_content).trim());
		// The feedback and QR code screens are only checked to be started, not built.
		open(settings, R.id.btn_feedback, SuggestActivity.class);
		open(settings, R.id.btn_twodimension, TwoDimensionActivity.class);
		Intent intent = open(settings, R.id.btn_map, LocationOverlayDemo.class);
		LocationOverlayDemo map = Robolectric.buildActivity(LocationOverlayDemo.class, intent).setup().get();
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(34.62);
		here.setLongitude(112.45);
		// The wait compares the whole text of the bmapView view, so the location must appear with
		// exactly two decimals as given here.
		shadowOf(lm).simulateLocation(here);
		waitFor(() -> text(map.getWindow().getDecorView(), R.id.bmapView).equals("纬度: 34.62\n经度: 112.45"));
	}
}
