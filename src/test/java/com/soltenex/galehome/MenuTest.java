/*
 * Tests the options menu items for sort by size, settings and power save, the preferences read on
 * resume, and how the comparator handles ties. Sort state lives in static fields of
 * AppInfoComparetor, so resetSort runs after every test. It is also called in the middle of the
 * sort test to show that a restart reads the saved choice back.
 */
package com.soltenex.galehome;

import android.app.ProgressDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.basestruct.AppInfoComparetor;
import com.soltenex.galehome.view.CellGallery;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends LauncherTestBase {

	@After
	public void resetSort() {
		AppInfoComparetor.compartion = AppInfoComparetor.APK_NAME;
		AppInfoComparetor.isAscent = true;
	}

	List<Long> sizes() {
		List<Long> sizes = new ArrayList<Long>();
		// mApplications is read in model order, which the tests treat as the grid order.
		for (AppInfo app : mainactivity.mApplications)
			sizes.add(app.packageSize);
		return sizes;
	}

	@Test
	public void sortBySizeOrdersTheGridAgainFlipsItAndTheChoiceSurvivesARestart() {
		start();
		// The first click sorts largest first, and the second click reverses the order.
		shadowOf(launcher).clickMenuItem(mainactivity.MENU_SORTBYSIZE);
		settle();
		List<Long> sizes = sizes();
		for (int i = 1; i < sizes.size(); i++)
			assertTrue(sizes.get(i - 1) >= sizes.get(i));
		List<String> largestFirst = gridNames();
		shadowOf(launcher).clickMenuItem(mainactivity.MENU_SORTBYSIZE);
		settle();
		sizes = sizes();
		for (int i = 1; i < sizes.size(); i++)
			assertTrue(sizes.get(i - 1) <= sizes.get(i));
		List<String> smallestFirst = gridNames();
		// The largest app moves from first place to last place.
		assertEquals(largestFirst.get(0), smallestFirst.get(smallestFirst.size() - 1));
		resetSort();
		restart();
		// After the reset and restart, the key reads APK_SIZE with isAscent false, and the grid
		// shows the smallest-first order.
		assertEquals(AppInfoComparetor.APK_SIZE, AppInfoComparetor.compartion);
		assertFalse(AppInfoComparetor.isAscent);
		assertEquals(smallestFirst, gridNames());
	}

	@Test
	public void settingsItemOpensTheSettingsScreen() {
		start();
		shadowOf(launcher).clickMenuItem(mainactivity.MENU_SETTINGS);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void powerSaveChangesTheSettingsAndStepsThroughItsDialog() throws Exception {
		start();
		shadowOf(launcher).clickMenuItem(mainactivity.MENU_POWERSAVE);
		// Power save writes brightness 76, a 60000 ms screen-off timeout, single_process true and
		// the network location provider only.
		assertEquals(76, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(60000, Settings.System.getInt(launcher.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertTrue(PreferenceManager.getDefaultSharedPreferences(launcher).getBoolean("single_process", false));
		assertEquals("network", Settings.Secure.getString(launcher.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// the dialog steps through its messages on its own thread's clock
		for (int i = 0; i < 60 && !shadowOf(dialog).getMessage().toString().startsWith("(2/10)"); i++) {
			// Up to 60 rounds of 50 ms real sleep plus 10 ms of looper time, about three seconds,
			// for the message to reach (2/10).
			Thread.sleep(50);
			idle(10);
		}
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("(2/10)"));
		// Pause and resume make the launcher read single_process again.
		controller.pause();
		controller.resume();
		assertTrue(mainactivity.isSingleProcess);
	}

	@Test
	public void resumeReadsTheProcessAndPageTurnPreferences() {
		start();
		assertFalse(mainactivity.isSingleProcess);
		// The defaults are single process off and page-turn type 3.
		assertEquals(3, CellGallery.mCellScrollAnimType);
		PreferenceManager.getDefaultSharedPreferences(launcher).edit().putBoolean("single_process", true)
				.putString("swicthanimtype", "2").commit();
		controller.pause();
		controller.resume();
		assertTrue(mainactivity.isSingleProcess);
		assertEquals(2, CellGallery.mCellScrollAnimType);
	}

	@Test
	public void equalSizesCountsAndOrdersCompareEqualBothWays() {
		// Two fresh AppInfo objects differ only in name. For each key other than name, in either
		// direction, compare must return 0 both ways, so ties are not broken by name.
		AppInfo a = AppInfo.obtainAppInfo(), b = AppInfo.obtainAppInfo();
		a.name = "A";
		b.name = "B";
		for (int key : new int[] { AppInfoComparetor.APK_SIZE, AppInfoComparetor.APK_STARTCOUNT, AppInfoComparetor.APK_ORDER }) {
			AppInfoComparetor.compartion = key;
			for (boolean ascent : new boolean[] { true, false }) {
				AppInfoComparetor.isAscent = ascent;
				assertEquals(0, new AppInfoComparetor().compare(a, b));
				assertEquals(0, new AppInfoComparetor().compare(b, a));
			}
		}
	}
}
