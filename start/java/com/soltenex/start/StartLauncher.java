/*
 * Grants permissions, installs FakeDevice.defaultApps and starts mainactivity with a HOME intent,
 * then runs the screen for 500 ms. It prints each home screen's app names four to a row, the
 * dock's app names and which page dot is lit, and saves the screen as target/home.png.
 */
package com.soltenex.start;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.soltenex.device.DeviceScreen;
import com.soltenex.device.FakeDevice;
import com.soltenex.galehome.mainactivity;
import com.soltenex.galehome.view.Appview;
import com.soltenex.galehome.view.CellGallery;
import com.soldevex.galehome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.view.ViewGroup;

import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's start: the phone stand-in installs its apps, the system starts the launcher
 * through its HOME intent, and what the home screen shows is printed and saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FakeDevice.grantManifestPermissions(app);
		FakeDevice.installAll(app, FakeDevice.defaultApps());

		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		mainactivity launcher = Robolectric.buildActivity(mainactivity.class, home).setup().get();
		DeviceScreen.run(launcher, 500);

		CellGallery grid = launcher.mainCellGallery;
		// Four columns times ScreenAppsMaxRow rows; with 4 rows, for example, screen 2 would cover
		// children 16 to 31.
		int perScreen = 4 * mainactivity.ScreenAppsMaxRow;
		for (int s = 0; s < grid.getMaxScreen(); s++) {
			StringBuilder sb = new StringBuilder("screen " + (s + 1) + ":");
			// The bound stops at the last child, so a partly filled last screen prints only its
			// own apps, and a new line starts at every fourth app.
			for (int i = s * perScreen; i < Math.min(grid.getChildCount(), (s + 1) * perScreen); i++)
				sb.append(i % 4 == 0 ? "\n  " : " | ").append(grid.getAppview(i).getAppviewName());
			System.out.println(sb);
		}
		StringBuilder dock = new StringBuilder("dock:");
		// favoriteReLayout is a static field of mainactivity, and every child in it is cast to
		// Appview.
		for (int i = 0; i < mainactivity.favoriteReLayout.getChildCount(); i++)
			dock.append(" | ").append(((Appview) mainactivity.favoriteReLayout.getChildAt(i)).getAppviewName());
		System.out.println(dock);
		ViewGroup flags = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.screen_flag_ly)).getChildAt(0);
		StringBuilder dots = new StringBuilder("page dots:");
		// A dot counts as lit when its background shares the currentscreen drawable's constant
		// state, compared by reference.
		Object lit = launcher.getResources().getDrawable(R.drawable.currentscreen).getConstantState();
		for (int i = 0; i < flags.getChildCount(); i++)
			dots.append(flags.getChildAt(i).getBackground().getConstantState() == lit ? " (*)" : " ( )");
		System.out.println(dots);
		DeviceScreen.screenshot(launcher, "target/home.png");
		System.out.println("screenshot: target/home.png");
	}
}
