/*
 * Exercises the home screen: the newest notice and the three-banner carousel, the buttons that
 * start each screen, the carousel's timer thread ending with the activity, and opening a notice or
 * a banner's news. home builds and sets up MainActivity, then waits until the notice text, a pager
 * adapter with 3 pages and 3 indicator dots are all present. This way every test that calls it
 * starts from a fully loaded screen. The overload that takes a controller lets a test keep that
 * controller to drive the lifecycle afterwards.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import velrazo.common.MyApplication;

public class MainActivityTest extends ServerTestBase {
	private MainActivity home() {
		return home(Robolectric.buildActivity(MainActivity.class).setup());
	}

	private MainActivity home(ActivityController<MainActivity> controller) {
		MainActivity activity = controller.get();
		TextView annInfo = (TextView) activity.findViewById(R.id.ann_info);
		ViewPager pager = (ViewPager) activity.findViewById(R.id.image_slide_page);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.linearLayout1);
		// All conditions are waited on together, so no test goes on with the notice shown but the
		// banners not yet in place.
		waitFor(() -> annInfo.getText().length() > 0 && pager.getAdapter() != null
				&& pager.getAdapter().getCount() == 3 && dots.getChildCount() == 3);
		return activity;
	}

	@Test
	public void homeShowsNewestNoticeAndBanners() {
		MainActivity activity = home();
		// Starting the home screen must leave a non-empty version.xml in the files directory and
		// set updateState to 1.
		assertTrue(new File(activity.getFilesDir(), "version.xml").length() > 0);
		assertEquals(1, MyApplication.getInstance().updateState);
		assertEquals("本周六停水通知", ((TextView) activity.findViewById(R.id.ann_info)).getText().toString());
	}

	@Test
	public void homeButtonsStartTheirScreens() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// There are 13 buttons but only 9 screen classes: the first nine start their own activity,
		// and the last four all start ShowListActivity.
		int[] buttons = { R.id.btn_notice, R.id.btn_rules, R.id.btn_flea, R.id.btn_find, R.id.btn_myrepairs,
				R.id.btn_add, R.id.btn_introduce, R.id.btn_msg, R.id.btn_thank, R.id.btn_dynamic, R.id.btn_live,
				R.id.btn_guide, R.id.btn_culture };
		Class<?>[] screens = { NoticeActivity.class, RegularoActivity.class, FleaActivity.class,
				FindLostActivity.class, MaintainActivity.class, JoinUsActivity.class, IntroduceActivity.class,
				SuggestActivity.class, ThankActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes the intent off the queue, so each click is checked
			// against only its own start.
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (i < screens.length) {
				assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			} else {
				assertEquals(ShowListActivity.class.getName(), intent.getComponent().getClassName());
				// The last four buttons map in order to the letters of dlgc. For example, i = 10
				// gives index 1, so btn_live must send btn l.
				assertEquals("dlgc".substring(i - screens.length, i - screens.length + 1), intent.getStringExtra("btn"));
			}
		}
	}

	@Test
	public void closedHomeStopsItsCarousel() {
		// Threads alive before the build are recorded, so the carousel timer can be found as the
		// one new Timer- thread.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		home(controller);
		Thread timer = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getName().startsWith("Timer-")).findFirst().get();
		// Taking the activity down to destroy must end that thread.
		controller.pause().stop().destroy();
		waitFor(() -> !timer.isAlive());
	}

	@Test
	public void tapNoticeShowsItsDetail() {
		MainActivity activity = home();
		// Tapping the notice area shows its title and content on the same activity.
		activity.findViewById(R.id.announce).performClick();
		TextView title = (TextView) activity.findViewById(R.id.ann_title);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("本周六停水通知", title.getText().toString());
		assertEquals("因管道检修，周六9:00-15:00停水。",
				((TextView) activity.findViewById(R.id.ann_content)).getText().toString().trim());
	}

	@Test
	public void tapSecondBannerOpensItsNews() {
		MainActivity activity = home();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.image_slide_page);
		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The second page is the child laid out one pager width from the left, just right of
			// the current page.
			if (pager.getChildAt(i).getLeft() == pager.getWidth()) {
				page = pager.getChildAt(i);
			}
		}
		// If no child sits at that offset, page is still null and this click throws.
		page.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
		// The id extra decides which seeded row the news screen must show.
		String id = intent.getStringExtra("id");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
		ImageView img = (ImageView) news.findViewById(R.id.new_img);
		waitFor(() -> img.getDrawable() != null);
		// seed rows of ids 3, 2, 1
		String[] row = { "社区春季义诊活动", "2014-04-20 09:00:00", "本周六上午在社区广场举办免费义诊。",
				"文明楼道评比结果", "2014-04-12 10:30:00", "三号楼获评本月文明楼道。",
				"便民服务站开放", "2014-04-01 08:00:00", "便民服务站每天八点开放。" };
		// Rows are stored newest first with three fields each, so r = 3 * (3 - id): id 3 starts at
		// 0, id 2 at 3, id 1 at 6.
		int r = 3 * (3 - Integer.parseInt(id));
		assertEquals(row[r], ((TextView) news.findViewById(R.id.news_title)).getText().toString());
		assertEquals(row[r + 1], ((TextView) news.findViewById(R.id.news_time)).getText().toString());
		assertEquals(row[r + 2], ((TextView) news.findViewById(R.id.news_content)).getText().toString().trim());
	}
}
