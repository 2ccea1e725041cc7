package net.youmi.activate;

import android.content.Context;

/**
 * <p>
 * 活跃统计 sdk
 * </p>
 * 接入步骤<br>
 * 1. 在代码中加下面一行<br>
 * Counter.asyncActivate(this);<br>
 * 2. 在AndroidManifest.xml中加入网络权限<br>
 * <uses-permission android:name="android.permission.INTERNET"/><br>
 * 
 * 
 */
public class Counter {

	/**
	 * <p>
	 * 异步统计当前应用的被激活状态<br>
	 * 该函数会开启一个线程进行统计
	 * </p>
	 * 
	 * @param ctx
	 */
	public static void asyncActivate(final Context ctx) {
		// Uses channel 0.
		asyncActivate(ctx, 0);
	}

	/**
	 * <p>
	 * 异步统计当前应用的被激活状态<br>
	 * 该函数会开启一个线程进行统计
	 * </p>
	 * 
	 * @param ctx
	 * @param channelID
	 *            渠道号
	 */
	public static void asyncActivate(final Context ctx, final int channelID) {
		try {
			// Each call starts its own thread with no guard, so two overlapping calls can both
			// send a request before either one writes the mark. The mark is written only after the
			// server accepts.
			Thread activateThread = new Thread(new Runnable() {
				public void run() {
					if (!Services.CounterServices.hasMarked(ctx))
						if (Services.CounterServices.activate(ctx, channelID))
							Services.CounterServices.mark(ctx);
				}
			});
			activateThread.start();
		} catch (Exception ex) {

		}
	}

	/**
	 * <p>
	 * 统计当前应用的被激活状态<br>
	 * 该函数是同步的，会阻塞调用线程
	 * </p>
	 * 
	 * @param ctx
	 * @return true : 当前版本已经在广告平台激活 <br>
	 *         false : 当前版本未在广告平台激活 <br>
	 */
	public static boolean activate(final Context ctx) {
		return activate(ctx, 0);
	}

	/**
	 * <p>
	 * 统计当前应用的被激活状态<br>
	 * 该函数是同步的，会阻塞调用线程
	 * </p>
	 * 
	 * @param ctx
	 *            上下文Context对象
	 * @param channelID
	 *            渠道号
	 * @return true : 当前版本已经在广告平台激活<br>
	 *         false : 当前版本未在广告平台激活 <br>
	 */
	public static boolean activate(final Context ctx, final int channelID) {
		try {
			// A mark for the current package and version skips the network request entirely.
			if (Services.CounterServices.hasMarked(ctx))
				return true;

			if (Services.CounterServices.activate(ctx, channelID)) {
				try {
					// A failed mark still reports true because the server accepted; the next call
					// will send again.
					Services.CounterServices.mark(ctx);
				} catch (Exception ex) {

				}
				return true;
			}

		} catch (Exception ex) {

		}
		// Reached when the server rejects the request or on any exception, including one thrown by
		// hasMarked.
		return false;
	}
}
