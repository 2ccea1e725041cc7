/*
 * Reads the bundled recommended-apps list and checks the entry count, every field of the first
 * entry, and the third entry's package and download URL.
 */
package com.soltenex.galehome.internet;

import com.soltenex.galehome.basestruct.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecommendAppsLoaderTest {

	@Test
	public void readsEveryBundledEntry() {
		ArrayList<AppInfo> apps = RecommendAppsLoader.getLocalRecommendApps(RuntimeEnvironment.getApplication());
		// Exactly three entries are expected, so an entry that is dropped or split in two changes
		// this count.
		assertEquals(3, apps.size());
		AppInfo first = apps.get(0);
		assertEquals("Notes", first.getClassName());
		assertEquals("Notes", first.getName());
		assertEquals("org.example.notes", first.getPkgName());
		assertEquals("1.2", first.getVersion());
		assertEquals("http://apps.example/notes.apk", first.getDlUrl());
		assertEquals("org.example.reader", apps.get(2).getPkgName());
		// the parser hands the text around an entity over in pieces
		assertEquals("http://apps.example/get?app=reader&v=0.9", apps.get(2).getDlUrl());
	}
}
