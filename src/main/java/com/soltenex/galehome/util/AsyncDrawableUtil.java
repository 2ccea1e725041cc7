/*
 * Composes an app icon with a kill badge on a new background thread and passes the result to a
 * callback on the calling thread through a Handler; the method itself always returns null.
 */
package com.soltenex.galehome.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.soltenex.galehome.mainactivity;
import com.soltenex.utils.GalDrawableUtil;

public class AsyncDrawableUtil {
	public static interface DrawabelCallBack {
		public void onFinishDrawable(Drawable desDrawable);
	}
	
	public static Drawable createCellIconWithKill(final Drawable appIcon,final Drawable killIcon,final DrawabelCallBack callBack){
		// If either drawable is null, no thread starts and the callback is never called.
		if (null == appIcon || null == killIcon) {
			return null;
		}
		// The no-argument Handler binds to the calling thread's Looper, so that thread must have
		// one, and the callback runs there.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				Drawable desDrawable = (Drawable) msg.obj;
				callBack.onFinishDrawable(desDrawable);
			}
		};
		new Thread() {
			public void run() {
				
				Drawable desDrawable  = GalDrawableUtil.createCellIconWithKill(appIcon, killIcon, mainactivity.killIconSize);
				Message msg = handler.obtainMessage(0, desDrawable);
				handler.sendMessage(msg);
				
			}
		}.start();
		
		return null;
	}
}
