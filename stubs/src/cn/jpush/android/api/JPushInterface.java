package cn.jpush.android.api;

import android.content.Context;

/**
 * Stand-in for the push SDK's entry point: the push service is not rebuilt, so init does
 * nothing. The extra keys are those under which a push is handed to PushMessageActivity.
 */
public class JPushInterface {
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * JPush's real init starts its push service; this one only prints a line when debug mode is
	 * set.
	 */
	public static void init(Context context) {
		if (debugMode) {
			System.out.println("JPushInterface stand-in: no push service");
		}
	}
}
