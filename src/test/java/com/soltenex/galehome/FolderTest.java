/*
 * Covers folders on the grid: merging two apps by hovering one on the centre of the other, adding
 * to a folder, opening it, launching from it, renaming it, dragging apps out and deleting it. The
 * merge helper does the long press, hover and release, then finds the folder in
 * mainactivity.mApplications by its grid index. That lookup treats grid order and model order as
 * the same. The back helper sends a back key and lets the main looper settle.
 */
package com.soltenex.galehome;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soltenex.galehome.view.Appview;
import com.soldevex.galehome.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FolderTest extends LauncherTestBase {

	/** Drags the app named from onto the centre of the app named onto, and lets go. */
	AppInfo merge(String from, String onto) {
		// The press point and the target are read fresh by name, because earlier merges shift
		// cells.
		int[] p = center(gridCell(from), 0);
		longPress(p);
		int[] target = center(gridCell(onto), 0);
		// hoverAt goes straight to the centre. The assertion stops the test early if the target
		// did not enter its focusing state before the release.
		hoverAt(target);
		assertTrue(gridCell(onto).isFocusing());
		release(target);
		// Returns the cell named "Folder" from the model, or the onto app itself when from and
		// onto are the same name.
		return mainactivity.mApplications.get(gridNames().indexOf(onto.equals(from) ? onto : "Folder"));
	}

	void back() {
		launcher.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle();
	}

	@Test
	public void dropOnTheCentreOfAnAppMakesAFolderAndDropOnAFolderAddsToIt() {
		start();
		List<String> names = gridNames();
		String a = names.get(0), b = names.get(2), c = names.get(5);
		int place = names.indexOf(b);
		AppInfo folder = merge(a, b);
		assertEquals(1, folder.isFolder);
		assertEquals("Folder", folder.name);
		assertEquals(2, folder.appArray.size());
		// The folder takes b's index minus one because a, which stood before b, has left the grid:
		// b at 2 leaves the folder at 1.
		assertEquals(place - 1, gridNames().indexOf("Folder"));
		assertFalse(gridNames().contains(a) || gridNames().contains(b));
		// Adding an app gives the folder a new icon drawable, so the old reference must differ
		// afterwards.
		Drawable icon = folder.icon;
		int[] p = center(gridCell(c), 0);
		longPress(p);
		int[] target = center(gridCell("Folder"), 0);
		dragTo(p, target);
		release(target);
		assertEquals(3, folder.appArray.size());
		assertNotSame(icon, folder.icon);
		assertFalse(gridNames().contains(c));
	}

	@Test
	public void leavingTheCentreEndsTheFocusingState() {
		start();
		int[] p = center(launcher.mainCellGallery.getAppview(0), 0);
		longPress(p);
		Appview target = launcher.mainCellGallery.getAppview(5);
		dragTo(p, center(target, 0));
		assertTrue(target.isFocusing());
		// Moving on from the centre to the tenth cell clears the focus on the sixth cell.
		dragTo(center(target, 0), center(launcher.mainCellGallery.getAppview(9), 0));
		assertFalse(target.isFocusing());
		release(center(launcher.mainCellGallery.getAppview(9), 0));
	}

	@Test
	public void tapOpensTheFolderItsAppsLaunchAndBackOrATapOutsideClosesIt() {
		start();
		List<String> names = gridNames();
		AppInfo folder = merge(names.get(0), names.get(1));
		// back() leaves the sorting state that the long press in merge began, before the folder is
		// tapped.
		back();
		tap(center(gridCell("Folder"), 0));
		assertEquals(View.VISIBLE, mainactivity.folder_layout.getVisibility());
		// The open folder gallery is tagged with the folder's index in mApplications.
		assertEquals(mainactivity.mApplications.indexOf(folder), launcher.folderCellGallery.getGalleryTag());
		assertEquals(2, launcher.folderCellGallery.getChildCount());
		tap(center(launcher.folderCellGallery.getAppview(1), 0));
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(folder.appArray.get(1).intent.getComponent(), started.getComponent());
		back();
		assertEquals(View.GONE, mainactivity.folder_layout.getVisibility());
		tap(center(gridCell("Folder"), 0));
		// A tap at (10, 5), near the top-left corner, closes the open folder.
		tap(new int[] { 10, 5 });
		assertEquals(View.GONE, mainactivity.folder_layout.getVisibility());
	}

	@Test
	public void renamedFolderKeepsItsNameAppsAndIconAfterARestart() {
		start();
		List<String> names = gridNames();
		merge(names.get(0), names.get(1));
		back();
		tap(center(gridCell("Folder"), 0));
		launcher.findViewById(R.id.folder_title).performClick();
		EditText input = (EditText) launcher.findViewById(R.id.folder_input_edittext);
		assertEquals(View.VISIBLE, input.getVisibility());
		input.setText("Games");
		// Sending IME_ACTION_DONE to the field applies the new name to the grid cell.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(gridNames().contains("Games"));
		restart();
		AppInfo folder = mainactivity.mApplications.get(gridNames().indexOf("Games"));
		assertEquals(1, folder.isFolder);
		assertEquals(2, folder.appArray.size());
		assertTrue(folder.icon.getIntrinsicWidth() > 0);
		// The dragged app, names.get(0), sits at index 1 of appArray, after the target app it was
		// dropped on.
		assertEquals(names.get(0), folder.appArray.get(1).name);
	}

	@Test
	public void appDraggedOutOfTheOpenFolderGoesBackToTheGrid() {
		start();
		List<String> names = gridNames();
		AppInfo folder = merge(names.get(0), names.get(1));
		Drawable icon = folder.icon;
		tap(center(gridCell("Folder"), 0));
		// merge leaves the sorting state on, and the tap still opens the folder.
		assertTrue(mainactivity.isSortingState());
		int[] p = center(launcher.folderCellGallery.getAppview(0), 0);
		longPress(p);
		assertEquals(1, mainactivity.choosedArea);
		// The drop point is the horizontal middle of the screen, 10 pixels from the top.
		int[] out = new int[] { mainactivity.SCREEN_WIDTH / 2, 10 };
		dragTo(p, out);
		release(out);
		assertEquals(1, folder.appArray.size());
		assertNotSame(icon, folder.icon);
		assertTrue(gridNames().contains(names.get(1)));
		// The app that comes back to the grid has its folder_id reset to -1.
		assertEquals(-1, mainactivity.mApplications.get(gridNames().indexOf(names.get(1))).folder_id);
	}

	@Test
	public void deletingAFolderAsksThenPutsItsAppsBack() {
		start();
		List<String> names = gridNames();
		merge(names.get(0), names.get(1));
		// Clicking the folder's badge (child 2) opens an AlertDialog; the test presses its
		// positive button to confirm.
		gridCell("Folder").getChildAt(2).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(gridNames().contains("Folder"));
		assertTrue(gridNames().contains(names.get(0)) && gridNames().contains(names.get(1)));
		restart();
		assertFalse(gridNames().contains("Folder"));
		// After the restart the grid has as many cells as before the merge, so both apps were
		// saved back.
		assertEquals(names.size(), gridNames().size());
	}
}
