/*
 * Shows short toasts in several positions: the default spot, centred, at the top or bottom edge,
 * or with a caller-supplied view near the top-right corner. It can also show them from any thread
 * by posting through a Handler.
 */
package com.soltenex.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class GalToastUtil {
	/**
	 * The last string given to def(String, Handler); each posted toast shows its own string.
	 */
	static String curStr;
	
	public static void def(String str, Context ct){
		Toast.makeText(ct, str, Toast.LENGTH_SHORT).show();
	}
	
	public static void def(final String str, Handler handler){
		//使用全局context，因为Toast是要在main thread中show，所以要在handler中...
		curStr=str;
		
		// The toast is built when the handler's thread runs the Runnable, with the application
		// instance as context, so the calling thread itself needs no looper.
		handler.post(new Runnable() {
            public void run() {  
            	Toast.makeText(GalApplication.getInstance(), str, Toast.LENGTH_SHORT).show();
            }  
        });
	}
	
	public static void center(String str, Context ct){
		Toast toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);  
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public static void top(String str, Context ct){
		Toast toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);  
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}
	
	public static void bottom(String str, Context ct){
		Toast toast = Toast.makeText(ct, str, Toast.LENGTH_SHORT);  
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	public static void view(View view, String str, Context ct){
		Toast toast = new Toast(ct);
		// The view sits 12 pixels in from the right edge and 40 down from the top.
		toast.setGravity(Gravity.TOP | Gravity.RIGHT, 12, 40);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(view);
		toast.show();
	}
	
	
}
