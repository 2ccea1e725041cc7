package com.mobclick.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics and feedback SDK, which no registry serves: it only logs the
 * sessions it is told of and the feedback request, and sends nothing.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "session resumed: " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "session paused: " + context.getClass().getName());
	}

	/**
	 * Only logs here; the SDK's call opens a feedback screen.
	 */
	public static void openFeedbackActivity(Context context) {
		Log.i(TAG, "feedback opened from " + context.getClass().getName());
	}
}
