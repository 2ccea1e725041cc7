/*
 * Builds fake installed apps in Robolectric's package manager: defaultApps makes the list, install
 * writes a sized temp file and registers the package, its launcher resolve info and a colour icon,
 * and the broadcast helpers pair an install or removal with the package-added or package-removed
 * intent.
 */
package com.soltenex.device;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone's installed apps: installs launchable apps into Robolectric's package
 * manager, each with a real APK-sized file as its sourceDir (its length is the size, its
 * modification time the install time; system apps live under a system/app folder) and a
 * solid-colour bitmap icon.
 */
public class FakeDevice {
	public static final String[] NAMES = { "Alarm", "Browser", "Calculator", "Calendar", "Camera",
			"Clock", "Compass", "Contacts", "Dialer", "Email", "Files", "Gallery", "Maps", "Messages",
			"Music", "News", "Notes", "Phone", "Radio", "Recorder", "Settings", "Store", "Video", "Weather" };
	static final long BASE_TIME = 1700000000000L;

	public static class App {
		public String pkg, activity, label;
		public long size, time;
		public boolean system;
		public int color;
	}

	public static App app(String label, long size, long time, boolean system, int color) {
		App a = new App();
		a.label = label;
		a.pkg = "org.example." + label.toLowerCase();
		a.activity = a.pkg + ".MainActivity";
		a.size = size;
		a.time = time;
		a.system = system;
		a.color = color;
		return a;
	}

	/** The 24 apps of the start: distinct names, sizes, install times and colours. */
	public static List<App> defaultApps() {
		List<App> apps = new ArrayList<App>();
		for (int i = 0; i < NAMES.length; i++) {
			int color = Color.HSVToColor(new float[] { i * 360f / NAMES.length, 0.7f, 0.9f });
			apps.add(app(NAMES[i], 20000 + (i * 7919L) % 50000, BASE_TIME + ((i * 5L) % 24) * 3600000L,
					i % 6 == 0, color));
		}
		return apps;
	}

	/** Grants the app under test what its manifest asks for, as a phone does at install. */
	public static void grantManifestPermissions(Application context) {
		try {
			PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(),
					android.content.pm.PackageManager.GET_PERMISSIONS);
			shadowOf(context).grantPermissions(own.requestedPermissions);
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static void installAll(Application context, List<App> apps) {
		for (App a : apps)
			install(context, a);
	}

	public static void install(Application context, App a) {
		File dir = new File(System.getProperty("java.io.tmpdir"), "fakedevice/" + (a.system ? "system/app" : "data/app"));
		dir.mkdirs();
		File apk = new File(dir, a.pkg + ".apk");
		try {
			// Unlike the APK that sourceDir names on a phone, this file holds no archive, only a
			// length; its size and modification time are all that readers of it get.
			RandomAccessFile f = new RandomAccessFile(apk, "rw");
			f.setLength(a.size);
			f.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		apk.setLastModified(a.time);

		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		ApplicationInfo ai = new ApplicationInfo();
		ai.packageName = a.pkg;
		ai.sourceDir = apk.getPath();
		ai.publicSourceDir = apk.getPath();
		ai.nonLocalizedLabel = a.label;
		ai.flags = a.system ? ApplicationInfo.FLAG_SYSTEM : 0;
		ai.icon = 0x7f020000 + (a.color & 0xffff);
		ActivityInfo act = new ActivityInfo();
		act.packageName = a.pkg;
		act.name = a.activity;
		act.nonLocalizedLabel = a.label;
		act.applicationInfo = ai;
		act.exported = true;
		act.icon = ai.icon;
		PackageInfo pi = new PackageInfo();
		pi.packageName = a.pkg;
		pi.applicationInfo = ai;
		pi.activities = new ActivityInfo[] { act };
		pi.firstInstallTime = a.time;
		pm.installPackage(pi);

		ComponentName cn = new ComponentName(a.pkg, a.activity);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = act;
		ri.nonLocalizedLabel = a.label;
		pm.addResolveInfoForIntent(launcherIntent(), ri);
		Bitmap bm = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(a.color);
		BitmapDrawable icon = new BitmapDrawable(context.getResources(), bm);
		pm.addActivityIcon(cn, icon);
		pm.addDrawableResolution(a.pkg, ai.icon, icon);
	}

	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Installs the app and tells the launcher, as the system's package-added broadcast does. */
	public static void installAndBroadcast(Application context, App a) {
		install(context, a);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:" + a.pkg)));
	}

	public static void uninstallAndBroadcast(Application context, String pkg) {
		shadowOf(context.getPackageManager()).removePackage(pkg);
		shadowOf(context.getPackageManager()).removeResolveInfosForIntent(launcherIntent(), pkg);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:" + pkg)));
	}
}
