/*
 * Checks navigation that needs no backend: the push notification screen, the footer bar buttons,
 * back from the QR screen and from settings, the options menu, and the no-network dialog. It runs
 * on the Robolectric runner directly. Before each test it empties the activity list kept by the
 * MyApplication singleton, because the back behaviour depends on which activities that list holds.
 * started reads the next intent an activity started, or null if there is none. push builds a
 * PushMessageActivity from an intent carrying JPush's title and alert extras.
 */
package velrazo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import velrazo.common.MyApplication;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	@Before
	public void emptyActivityList() {
		// MyApplication is a process-wide singleton: drop what earlier tests left in it
		MyApplication app = MyApplication.getInstance();
		// The loop runs until getLastActivity returns null, so it relies on delActivity removing
		// the activity it is given.
		for (Activity a; (a = app.getLastActivity()) != null;) {
			app.delActivity(a);
		}
	}

	private static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, so a test can assert that no navigation happened.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static PushMessageActivity push(String title, String alert) {
		// The title and alert go in under JPushInterface's notification-title and alert keys.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class);
		intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_ALERT, alert);
		return Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
	}

	@Test
	public void pushMessageShowsTitleAndAlert() {
		PushMessageActivity activity = push("停电通知", "明天上午十点停电");
		assertEquals("停电通知", ((TextView) activity.findViewById(R.id.message_title)).getText().toString());
		assertEquals("明天上午十点停电", ((TextView) activity.findViewById(R.id.message_content)).getText().toString());
	}

	@Test
	public void footBarButtonsStartTheirScreens() {
		PushMessageActivity activity = push("t", "a");
		// buttons and screens match by index.
		int[] buttons = { R.id.btn_home, R.id.btn_repairs, R.id.btn_lost, R.id.btn_suggest, R.id.btn_more };
		Class<?>[] screens = { MainActivity.class, MaintainActivity.class, FindLostActivity.class,
				SuggestActivity.class, SystemActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			// Each click's intent is taken off the queue here, so the next button's start is read
			// on its own.
			assertEquals(screens[i].getName(), started(activity));
		}
	}

	@Test
	public void backKeyAndTitleBackGoBack() {
		SystemActivity settings = Robolectric.buildActivity(SystemActivity.class).setup().get();
		settings.findViewById(R.id.btn_twodimension).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivity();
		// The QR screen is built from the intent that settings started.
		TwoDimensionActivity qr = Robolectric.buildActivity(TwoDimensionActivity.class, intent).setup().get();
		// back from the QR code: settings lies beneath, nothing new is started
		assertTrue(qr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(qr.isFinishing());
		assertNull(started(qr));
		// Settings must stay open under the closed QR screen.
		assertFalse(settings.isFinishing());
		// title back from settings: nothing left, so the home screen is loaded
		settings.findViewById(R.id.btn_title_left).performClick();
		assertTrue(settings.isFinishing());
		// With no activity left beneath, settings finishes and starts MainActivity.
		assertEquals(MainActivity.class.getName(), started(settings));
	}

	@Test
	public void menuHasOnlyExit() {
		SystemActivity settings = Robolectric.buildActivity(SystemActivity.class).setup().get();
		// RoboMenu gives an empty menu for the activity to fill.
		Menu menu = new RoboMenu(settings);
		assertTrue(settings.onCreateOptionsMenu(menu));
		assertEquals(1, menu.size());
		// The one item must be titled 退出.
		assertEquals("退出", menu.getItem(0).getTitle().toString());
	}

	@Test
	public void noNetworkDialogButtons() {
		// A null active network makes the screen find no connection at launch.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		SystemActivity settings = Robolectric.buildActivity(SystemActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("当前网络不可用，请检查网络设置", shadowOf(dialog).getMessage().toString());
		// retry: still offline, so the dialog comes again
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// idle runs the main-looper work that the click queued, which closes the dialog and shows
		// a new one.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog must be a new instance, not the old one shown again.
		assertTrue(again != dialog && again.isShowing());
		assertFalse(settings.isFinishing());
		// return: closes the dialog, the screen stays
		again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isShowing());
		assertFalse(settings.isFinishing());
		// settings: opens the system's network settings
		SystemActivity other = Robolectric.buildActivity(SystemActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button must start the system's wireless settings action.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(other).getNextStartedActivity().getAction());
	}
}
