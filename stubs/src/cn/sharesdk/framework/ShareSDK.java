package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for the share SDK's setup calls: social platforms are not rebuilt, so there is
 * nothing to start or stop. Sharing itself goes through velrazo.share.OnekeyShare.
 */
public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
