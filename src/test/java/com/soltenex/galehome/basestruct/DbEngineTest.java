/*
 * Checks DbEngine's storage of launcher items against a database opened before each test and
 * closed after it. Items are built with app, which derives a component from the name. They are
 * read back with stored, which searches getAllAppInfos by name and gives null when nothing
 * matches.
 */
package com.soltenex.galehome.basestruct;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbEngineTest {
	DbEngine db;

	@Before
	public void open() {
		db = new DbEngine(RuntimeEnvironment.getApplication());
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	static AppInfo app(String name) {
		AppInfo app = AppInfo.obtainAppInfo();
		app.name = name;
		// The package and class follow the name, so notes becomes org.example.notes with class
		// org.example.notes.Main.
		app.setAppIntent(new ComponentName("org.example." + name, "org.example." + name + ".Main"), Intent.FLAG_ACTIVITY_NEW_TASK);
		return app;
	}

	AppInfo stored(String name) {
		for (AppInfo app : db.getAllAppInfos())
			if (app.name.equals(name))
				return app;
		return null;
	}

	@Test
	public void folderUpdateWithAStaleIdFindsTheFolderAndStoresItsChildren() {
		AppInfo folder = AppInfo.createFolderAppInfo("Tools");
		db.addAppItem(folder, true, true);
		// This id matches no row, yet updateAppInfo must return true, find the folder and store
		// both new children in the order they were added.
		folder.app_id = 999;
		folder.appArray.add(app("notes"));
		folder.appArray.add(app("clock"));
		assertTrue(db.updateAppInfo(folder, false, false));
		ArrayList<AppInfo> children = stored("Tools").appArray;
		assertEquals(2, children.size());
		assertEquals("notes", children.get(0).name);
		assertEquals("clock", children.get(1).name);
	}

	@Test
	public void rowsStoredWithoutAnIconStillLoad() {
		// The two items are added with different flags, and both must load back with their
		// intent's package and their folder flag intact.
		db.addAppItem(app("notes"), true, false);
		db.addAppItem(AppInfo.createFolderAppInfo("Tools"), true, true);
		assertEquals("org.example.notes", stored("notes").intent.getComponent().getPackageName());
		assertEquals(1, stored("Tools").isFolder);
	}
}
