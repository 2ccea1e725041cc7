/*
 * Checks the home screen outside edit mode: the first layout of installed apps into dock and grid
 * screens, the screen dots, taps that launch and count apps, swipes that turn pages, package
 * install and removal, and edge cases for icons and cells. litDot and dotCount read the dot row
 * inside screen_flag_ly. slideLeft sends a chain of move events from the second cell and leaves
 * the finger down, so each swipe test ends the gesture with its own ACTION_UP.
 */
package com.soltenex.galehome;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.soltenex.device.FakeDevice;
import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.view.Appview;
import com.soldevex.galehome.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeScreenTest extends LauncherTestBase {

	int litDot() {
		ViewGroup flags = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.screen_flag_ly)).getChildAt(0);
		// Dots are matched by sharing the constant state of the currentscreen drawable. The last
		// match wins, and -1 means no dot is lit.
		Object lit = launcher.getResources().getDrawable(R.drawable.currentscreen).getConstantState();
		int found = -1;
		for (int i = 0; i < flags.getChildCount(); i++)
			if (flags.getChildAt(i).getBackground().getConstantState() == lit)
				found = i;
		return found;
	}

	int dotCount() {
		// The dots sit in the first child of screen_flag_ly, one per screen.
		return ((ViewGroup) ((ViewGroup) launcher.findViewById(R.id.screen_flag_ly)).getChildAt(0)).getChildCount();
	}

	/** Presses the second cell and slides the finger left in steps up to last pixels; gives the press point. */
	int[] slideLeft(int step, int last) {
		int[] from = center(launcher.mainCellGallery.getAppview(1), 0);
		touch(android.view.MotionEvent.ACTION_DOWN, from);
		// Each step moves dx pixels further left, 16 ms apart; step 20 up to 240 gives 12 moves.
		for (int dx = step; dx <= last; dx += step) {
			idle(16);
			touch(android.view.MotionEvent.ACTION_MOVE, new int[] { from[0] - dx, from[1] });
		}
		return from;
	}

	@Test
	public void firstStartShowsEveryAppOnScreensWithDotsAndDock() {
		start();
		// 24 apps and the launcher itself: four go to the dock, the rest fill the grid
		assertEquals(4, dockNames().size());
		assertEquals(21, gridNames().size());
		assertEquals(-2, mainactivity.favoriteReLayout.getTag());
		int perScreen = 4 * mainactivity.ScreenAppsMaxRow;
		// The screen count is 21 apps divided by 4 * ScreenAppsMaxRow, rounded up; with 4 rows
		// that is 16 per screen, so two screens.
		int screens = (21 + perScreen - 1) / perScreen;
		assertEquals(screens, launcher.mainCellGallery.getMaxScreen());
		assertEquals(screens, dotCount());
		assertEquals(0, litDot());
		for (String name : FakeDevice.NAMES)
			assertTrue(name, gridNames().contains(name) || dockNames().contains(name));
	}

	@Test
	public void restartKeepsOrderAndStartCounts() {
		start();
		List<String> grid = gridNames();
		List<String> dock = dockNames();
		String first = grid.get(0);
		tap(center(gridCell(first), 0));
		// Launches the first grid app and the first dock app once each; both start counts must
		// read 1 after the restart, so they were saved.
		tap(center(mainactivity.favoriteReLayout.getChildAt(0), 0));
		restart();
		assertEquals(grid, gridNames());
		assertEquals(dock, dockNames());
		assertEquals(1, mainactivity.mApplications.get(0).startCount);
		assertEquals(1, mainactivity.mFavorites.get(0).startCount);
	}

	@Test
	public void swipeTurnsThePageAndTheDotsAndWallpaperFollow() {
		start();
		// Twelve 20-pixel moves to the left, then 200 ms still before the finger lifts 240 pixels
		// left of the press.
		int[] from = slideLeft(20, 240);
		idle(200);
		touch(android.view.MotionEvent.ACTION_UP, new int[] { from[0] - 240, from[1] });
		settle();
		assertEquals(1, launcher.mainCellGallery.getCurrentScreen());
		// A scroll of exactly one screen width means the page snapped to screen 1.
		assertEquals(mainactivity.SCREEN_WIDTH, launcher.mainCellGallery.getScrollX());
		assertEquals(1, litDot());
		// The wallpaper image view scrolls along with the page.
		assertTrue(mainactivity.imageView.getScrollX() > 0);
	}

	@Test
	public void tapLaunchesTheAppAndCountsIt() {
		// The preference is written before start, so the launcher finds it set when it starts.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean("single_process", true).commit();
		start();
		assertTrue(mainactivity.isSingleProcess);
		AppInfo info = mainactivity.mApplications.get(2);
		tap(center(launcher.mainCellGallery.getAppview(2), 0));
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(info.intent.getComponent(), started.getComponent());
		assertEquals(1, info.startCount);
	}

	@Test
	public void installedAppAppearsAndUninstalledAppGoes() {
		start();
		// Installs an app named Zebra and broadcasts it; settle lets the launcher add the new
		// cell.
		FakeDevice.installAndBroadcast(app, FakeDevice.app("Zebra", 12345, 1800000000000L, false, 0xff336699));
		settle();
		assertTrue(gridNames().contains("Zebra"));
		String gone = gridNames().get(0);
		String pkg = mainactivity.mApplications.get(0).intent.getComponent().getPackageName();
		FakeDevice.uninstallAndBroadcast(app, pkg);
		settle();
		assertFalse(gridNames().contains(gone));
		// The number of grid cells and the size of mApplications stay equal after the removal.
		assertEquals(gridNames().size(), mainactivity.mApplications.size());
		restart();
		assertTrue(gridNames().contains("Zebra"));
		assertFalse(gridNames().contains(gone));
	}

	@Test
	public void removingTheLastScreensAppsFocusesTheNewLastScreen() {
		start();
		int screens = launcher.mainCellGallery.getMaxScreen();
		// Moves to the last screen and removes the last cell until the screen count drops. The
		// current screen and the lit dot then land on screens - 2, the new last screen: with two
		// screens, that is screen 0.
		launcher.mainCellGallery.setCurrentScreen(screens - 1);
		while (launcher.mainCellGallery.getMaxScreen() == screens)
			launcher.mainCellGallery.removeAppview(launcher.mainCellGallery.getChildCount() - 1);
		assertEquals(screens - 2, launcher.mainCellGallery.getCurrentScreen());
		assertEquals(screens - 2, litDot());
	}

	@Test
	public void aCellInflatedAgainShowsItsNewApp() {
		start();
		Appview cell = new Appview(launcher);
		// The same cell is inflated twice with different apps, and the name shown must follow the
		// second binding.
		cell.initByInflate(launcher, mainactivity.mApplications.get(0));
		cell.initByInflate(launcher, mainactivity.mApplications.get(1));
		assertEquals(mainactivity.mApplications.get(1).name, cell.getAppviewName());
	}

	@Test
	public void anAppWhoseIconIsDrawnNotABitmapGetsItsCell() {
		FakeDevice.App abacus = FakeDevice.app("Abacus", 12345, 1800000000000L, false, 0xff336699);
		FakeDevice.install(app, abacus);
		// The icon is a 48 by 48 GradientDrawable in the app's colour, not a bitmap. The cell's
		// icon is read back as a BitmapDrawable whose centre pixel must be that colour.
		GradientDrawable drawn = new GradientDrawable();
		drawn.setColor(abacus.color);
		drawn.setSize(48, 48);
		shadowOf(app.getPackageManager()).addActivityIcon(new ComponentName(abacus.pkg, abacus.activity), drawn);
		shadowOf(app.getPackageManager()).addDrawableResolution(abacus.pkg, 0x7f020000 + (abacus.color & 0xffff), drawn);
		start();
		Bitmap icon = ((BitmapDrawable) gridCell("Abacus").getBindAppInfo().icon).getBitmap();
		assertEquals(abacus.color, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aTwitchWithinTheDensitysTouchSlopDoesNotMoveThePage() {
		start();
		// Five 6-pixel moves, 30 pixels at most, under xhdpi qualifiers must leave the page scroll
		// at 0.
		int[] from = slideLeft(6, 30);
		assertEquals(0, launcher.mainCellGallery.getScrollX());
		touch(android.view.MotionEvent.ACTION_UP, new int[] { from[0] - 30, from[1] });
	}
}
