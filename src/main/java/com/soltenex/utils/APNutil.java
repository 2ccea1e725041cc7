package com.soltenex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Switches mobile data through the platform's telephony service.
 */
public class APNutil {

	public static void closeAPN(Context context) {
		setMobileData(context, false);
	}

	public static void openAPN(Context context) {
		setMobileData(context, true);
	}

	/**
	 * Both switches share this path. Errors are only logged, so callers get no sign of whether
	 * mobile data changed.
	 */
	private static void setMobileData(Context context, boolean enabled) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.setDataEnabled(enabled);
		} catch (Exception e) {
			// Without MODIFY_PHONE_STATE the platform refuses the switch.
			LogUtil.e("APNutil: " + e.toString());
		}
	}
}
