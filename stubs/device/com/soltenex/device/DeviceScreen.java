package com.soltenex.device;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.shadows.ShadowWebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's screen: draws the window's views frame by frame, so that view
 * animations run as on a device, lets each web view report its page loaded as the phone's web
 * engine does (it draws no page), and writes what the screen shows as a PNG.
 */
public class DeviceScreen {
	static final Map<WebView, Object> loaded = new WeakHashMap<WebView, Object>();

	static void finishPageLoads(View v) {
		if (v instanceof WebView) {
			ShadowWebView web = shadowOf((WebView) v);
			Object page = web.getLastLoadedUrl() != null ? web.getLastLoadedUrl() : web.getLastLoadDataWithBaseURL();
			if (page != null && !page.equals(loaded.get(v)) && web.getWebViewClient() != null) {
				loaded.put((WebView) v, page);
				// Only onPageFinished is called here. A real WebView calls onPageStarted first, so
				// code that waits for it never runs.
				web.getWebViewClient().onPageFinished((WebView) v, String.valueOf(web.getLastLoadedUrl()));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				finishPageLoads(((ViewGroup) v).getChildAt(i));
		}
	}

	/** Lets the main thread and the animations run for the given time, a frame every 20 ms. */
	public static void run(Activity activity, long millis) {
		View root = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		for (long t = 0; t <= millis; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			finishPageLoads(root);
			root.draw(canvas);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void screenshot(Activity activity, String path) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		FileOutputStream out = new FileOutputStream(path);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
