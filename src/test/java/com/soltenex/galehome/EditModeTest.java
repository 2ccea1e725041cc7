/*
 * Drives the launcher's edit mode with simulated touches from LauncherTestBase. A long press on a
 * cell enters the sorting and chosen states; later moves then drag a visible copy, reorder the
 * grid, move apps between grid and dock, turn pages or show badges. Each test calls start() first,
 * so it gets a fresh activity over the apps that the base class installs before every test.
 * Assertions check both the model list mApplications and the views on screen. Tests that call
 * restart() also check that a changed order is still there after the activity is destroyed and
 * built again.
 */
package com.soltenex.galehome;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltenex.galehome.basestruct.AppInfoComparetor;
import com.soltenex.galehome.view.Appview;
import com.soldevex.galehome.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EditModeTest extends LauncherTestBase {

	/**
	 * A cell counts as shaking when its cell_icon view holds an animation; a null animation means
	 * the cell is still.
	 */
	static boolean shaking(Appview av) {
		return av.findViewById(R.id.cell_icon).getAnimation() != null;
	}

	/**
	 * Takes the cell's third child as its badge, so every badge check depends on that child
	 * position in the cell layout.
	 */
	static boolean badge(Appview av) {
		return av.getChildAt(2).getVisibility() == View.VISIBLE;
	}

	/**
	 * Dock cells are the children of favoriteReLayout in order, so index i is the i-th dock
	 * position.
	 */
	Appview dockCell(int i) {
		return (Appview) mainactivity.favoriteReLayout.getChildAt(i);
	}

	@Test
	public void longPressShakesEveryCellAndBadgesOnlyGridApps() {
		start();
		// A long press on the fourth grid cell's centre enters edit mode for the grid and the
		// dock.
		longPress(center(launcher.mainCellGallery.getAppview(3), 0));
		assertTrue(mainactivity.isSortingState());
		assertTrue(mainactivity.isChoosedState());
		for (int i = 0; i < launcher.mainCellGallery.getChildCount(); i++) {
			Appview av = launcher.mainCellGallery.getAppview(i);
			assertTrue(shaking(av));
			// Only grid apps whose appstatus is not 1 show a badge; the app name is the assertion
			// message, so a failure names the cell.
			assertEquals(av.getAppviewName(), av.getBindAppInfo().appstatus != 1, badge(av));
		}
		// The dock holds four cells after start, and each of them shakes without a badge.
		for (int i = 0; i < 4; i++) {
			assertTrue(shaking(dockCell(i)));
			assertFalse(badge(dockCell(i)));
		}
	}

	@Test
	public void dragCopyFollowsTheFinger() {
		start();
		Appview cell = launcher.mainCellGallery.getAppview(1);
		int[] p = center(cell, 0);
		longPress(p);
		// The drag copy is one view with id dragappview, and its text is the name of the pressed
		// cell.
		View copy = launcher.findViewById(R.id.dragappview);
		assertEquals(View.VISIBLE, copy.getVisibility());
		assertEquals(cell.getAppviewName(), ((android.widget.TextView) copy).getText().toString());
		dragTo(p, new int[] { 100, 150 });
		// The copy is placed through its padding: the finger point minus half a cell. With a
		// 120-pixel-wide cell, x 100 gives paddingLeft 40, so the finger sits at the copy's
		// centre.
		assertEquals(100 - mainactivity.cellSize.width / 2, copy.getPaddingLeft());
		assertEquals(150 - mainactivity.cellSize.height / 2, copy.getPaddingTop());
	}

	@Test
	public void dragOverTheSideOfACellMovesItAndTheOrderSurvivesARestart() {
		start();
		List<String> before = gridNames();
		int[] p = center(launcher.mainCellGallery.getAppview(0), 0);
		longPress(p);
		// The hover point is a third of a cell width right of the third cell's centre, so it lands
		// on the side of that cell rather than its centre.
		int[] side = center(launcher.mainCellGallery.getAppview(2), mainactivity.cellSize.width / 3);
		dragTo(p, side);
		// The model list changes while the finger is still down: the first app is now third and
		// the old second app has moved up to first.
		assertEquals(before.get(0), mainactivity.mApplications.get(2).name);
		assertEquals(before.get(1), mainactivity.mApplications.get(0).name);
		release(side);
		assertFalse(mainactivity.isChoosedState());
		assertEquals(View.GONE, launcher.findViewById(R.id.dragappview).getVisibility());
		assertEquals(before.get(0), gridNames().get(2));
		// Once the drop is done, the static sort key has been set to APK_ORDER.
		assertEquals(AppInfoComparetor.APK_ORDER, AppInfoComparetor.compartion);
		List<String> after = gridNames();
		// The key is set back to APK_NAME before the restart, so the order seen afterwards must
		// come from what the launcher saved and not from the static field left in this process.
		AppInfoComparetor.compartion = AppInfoComparetor.APK_NAME;
		restart();
		assertEquals(after, gridNames());
	}

	@Test
	public void draggingToTheScreenEdgeTurnsThePage() {
		start();
		int[] p = center(launcher.mainCellGallery.getAppview(3), 0);
		longPress(p);
		// Holding the finger five pixels from the right edge, on the pressed row, flips the grid
		// to the second screen during the drag.
		dragTo(p, new int[] { mainactivity.SCREEN_WIDTH - 5, p[1] });
		assertEquals(1, launcher.mainCellGallery.getCurrentScreen());
		release(new int[] { mainactivity.SCREEN_WIDTH - 5, p[1] });
	}

	@Test
	public void dockTakesAGridAppOnlyWhenNotFullAndKeepsItsLastApp() {
		start();
		String gridApp = gridNames().get(0);
		// the dock is full: the app goes back to the grid
		int[] p = center(launcher.mainCellGallery.getAppview(0), 0);
		longPress(p);
		// The centre of the whole dock layout is the drop point for every drop onto the dock in
		// this test.
		int[] dock = center(mainactivity.favoriteReLayout, 0);
		dragTo(p, dock);
		release(dock);
		assertEquals(4, dockNames().size());
		assertTrue(gridNames().contains(gridApp));
		// a dock app dragged onto the grid goes back into it
		String dockApp = dockNames().get(0);
		p = center(dockCell(0), 0);
		longPress(p);
		// Pressing a dock cell sets choosedArea to 2, while a press inside an open folder gives 1
		// in FolderTest.
		assertEquals(2, mainactivity.choosedArea);
		// The sixth grid cell's centre is taken once and reused as the grid drop point below.
		int[] grid = center(launcher.mainCellGallery.getAppview(5), 0);
		dragTo(p, grid);
		release(grid);
		assertEquals(3, dockNames().size());
		assertTrue(gridNames().contains(dockApp));
		// now there is room
		p = center(gridCell(gridApp), 0);
		longPress(p);
		dragTo(p, dock);
		release(dock);
		assertTrue(dockNames().contains(gridApp));
		assertFalse(gridNames().contains(gridApp));
		// After the restart, both moves must still hold: the grid app stays in the dock and the
		// dock app stays in the grid.
		restart();
		assertTrue(dockNames().contains(gridApp));
		assertTrue(gridNames().contains(dockApp));
		// the last dock app can't leave
		while (dockNames().size() > 1) {
			// Drags dock cells onto the grid one at a time until only one remains.
			p = center(dockCell(0), 0);
			longPress(p);
			dragTo(p, grid);
			release(grid);
		}
		String last = dockNames().get(0);
		p = center(dockCell(0), 0);
		longPress(p);
		dragTo(p, grid);
		release(grid);
		// The final drop is refused: the dock keeps its one app and a toast with the
		// cantremovelastfav string is shown.
		assertEquals(1, dockNames().size());
		assertEquals(last, dockNames().get(0));
		assertEquals(launcher.getString(R.string.cantremovelastfav), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void killBadgeOpensTheUninstallScreen() {
		start();
		int[] p = center(launcher.mainCellGallery.getAppview(0), 0);
		longPress(p);
		// Releasing without moving leaves the sorting state on, so the badges stay shown.
		release(p);
		Appview av = null;
		// Finds the first grid cell whose appstatus is not 1, which is a cell that has a badge;
		// the loop has no upper bound and relies on such a cell existing.
		for (int i = 0; av == null; i++)
			if (launcher.mainCellGallery.getAppview(i).getBindAppInfo().appstatus != 1)
				av = launcher.mainCellGallery.getAppview(i);
		// Clicking the badge starts an ACTION_DELETE activity whose data has the app's package
		// name as its scheme-specific part.
		av.getChildAt(2).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, started.getAction());
		assertEquals(av.getBindAppInfo().intent.getComponent().getPackageName(), started.getData().getSchemeSpecificPart());
	}

	@Test
	public void backOrATapOnNoCellLeavesTheSortingState() {
		start();
		int[] p = center(launcher.mainCellGallery.getAppview(0), 0);
		longPress(p);
		release(p);
		assertTrue(mainactivity.isSortingState());
		// Back leaves the sorting state, which stops the shaking and hides the badges.
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(mainactivity.isSortingState());
		assertFalse(shaking(launcher.mainCellGallery.getAppview(1)));
		assertFalse(badge(launcher.mainCellGallery.getAppview(1)));

		longPress(p);
		release(p);
		assertTrue(mainactivity.isSortingState());
		View flags = launcher.findViewById(R.id.screen_flag_ly);
		// Taps 100 pixels right of the centre of the screen dot row, where there is no cell.
		tap(center(flags, 100));
		assertFalse(mainactivity.isSortingState());
		assertFalse(shaking(launcher.mainCellGallery.getAppview(1)));
	}

	@Test
	public void anInterruptedMoveEndsAtItsTargetMargins() {
		start();
		Appview av = launcher.mainCellGallery.getAppview(4);
		// The second prepareAnimation call comes before the first move has run. The margins then
		// hold two cell heights, which is the row of index 8 at four cells a row; after the run
		// they end at one cell height, the row of index 4.
		av.prepareAnimation(8);
		av.prepareAnimation(4);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) av.getLayoutParams();
		assertEquals(2 * mainactivity.cellSize.height, lp.topMargin);
		av.startAnimation();
		settle();
		assertEquals(mainactivity.cellSize.height, lp.topMargin);
	}
}
