/*
 * Installs the default apps with manifest permissions before each test and provides helpers that
 * start or restart the home activity, read grid and dock names, and turn screen points into
 * MotionEvents sent to the activity. start() must run before any helper that reads launcher.
 * touch() keeps the time of each ACTION_DOWN so later events in the same gesture share it. The
 * gesture helpers advance the main looper by fixed times and then settle, so timed behaviour such
 * as long-press detection fires within the test.
 */
package com.soltenex.galehome;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.soltenex.device.DeviceScreen;
import com.soltenex.device.FakeDevice;
import com.soltenex.galehome.view.Appview;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Starts the launcher on the phone stand-in and touches it as a finger does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class LauncherTestBase {
	protected Application app;
	protected ActivityController<mainactivity> controller;
	protected mainactivity launcher;
	/**
	 * The down time of the current gesture, set on ACTION_DOWN and reused by every later event
	 * until the next one.
	 */
	long downTime;

	@Before
	public void installApps() {
		app = RuntimeEnvironment.getApplication();
		FakeDevice.grantManifestPermissions(app);
		FakeDevice.installAll(app, FakeDevice.defaultApps());
	}

	protected mainactivity start() {
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		// setup() takes the activity through create, start, resume and visible; the home intent
		// has the action and category a launcher is started with.
		controller = Robolectric.buildActivity(mainactivity.class, home).setup();
		launcher = controller.get();
		settle();
		return launcher;
	}

	protected mainactivity restart() {
		// The old activity goes through pause, stop and destroy first, so data kept across a
		// restart must come from what the launcher saved, while static fields keep their values.
		controller.pause().stop().destroy();
		return start();
	}

	protected void settle() {
		// Every gesture ends with this call to DeviceScreen.run with the launcher and 600.
		DeviceScreen.run(launcher, 600);
	}

	protected List<String> gridNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < launcher.mainCellGallery.getChildCount(); i++)
			names.add(launcher.mainCellGallery.getAppview(i).getAppviewName());
		return names;
	}

	protected List<String> dockNames() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < mainactivity.favoriteReLayout.getChildCount(); i++)
			names.add(((Appview) mainactivity.favoriteReLayout.getChildAt(i)).getAppviewName());
		return names;
	}

	protected Appview gridCell(String name) {
		// Finds a cell by name; when names repeat, the first cell with that name is returned.
		return launcher.mainCellGallery.getAppview(gridNames().indexOf(name));
	}

	/** The centre of a view in window coordinates, moved by dx. */
	protected int[] center(View v, int dx) {
		int[] loc = new int[2];
		// Window coordinates match the points that dispatchTouchEvent on the activity expects.
		v.getLocationInWindow(loc);
		return new int[] { loc[0] + v.getWidth() / 2 + dx, loc[1] + v.getHeight() / 2 };
	}

	protected void touch(int action, int[] p) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN)
			downTime = now;
		// The event carries the shared down time and no meta state; it is recycled once dispatch
		// returns.
		MotionEvent ev = MotionEvent.obtain(downTime, now, action, p[0], p[1], 0);
		launcher.dispatchTouchEvent(ev);
		ev.recycle();
	}

	protected void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void tap(int[] p) {
		touch(MotionEvent.ACTION_DOWN, p);
		// 50 ms down keeps the press well short of a long press.
		idle(50);
		touch(MotionEvent.ACTION_UP, p);
		settle();
	}

	protected void longPress(int[] p) {
		touch(MotionEvent.ACTION_DOWN, p);
		// 1000 ms down lets the long press fire before the drag begins.
		idle(1000);
		settle();
	}

	/** Moves the pressed finger to p in a few steps, and rests there as long as a hand does. */
	protected void dragTo(int[] from, int[] p) {
		for (int s = 1; s <= 4; s++) {
			// Four evenly spaced steps with integer division: from 0 to 10 gives 2, 5, 7 and 10.
			touch(MotionEvent.ACTION_MOVE, new int[] { from[0] + (p[0] - from[0]) * s / 4, from[1] + (p[1] - from[1]) * s / 4 });
			idle(20);
		}
		hoverAt(p);
	}

	/** Moves the pressed finger straight to p and rests there as long as a hand does. */
	protected void hoverAt(int[] p) {
		touch(MotionEvent.ACTION_MOVE, p);
		idle(400);
		// the launcher paces moves by the wall clock
		try {
			Thread.sleep(550);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		// A second move at the same point after the wait lets the launcher act on the hover.
		touch(MotionEvent.ACTION_MOVE, p);
		settle();
	}

	protected void release(int[] p) {
		touch(MotionEvent.ACTION_UP, p);
		settle();
	}
}
