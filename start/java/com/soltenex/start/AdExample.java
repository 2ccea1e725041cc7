/*
 * Runs AdExampleActivity after granting permissions and calling FakeServers.start, then lets the
 * screen run, prints the ad events and saves a banner screenshot. If the activity started another
 * activity for result within about 10 seconds, that intent is used to build FullScreenAdActivity,
 * which is run and saved as a second PNG. Every line in FakeServers.requests is printed last.
 */
package com.soltenex.start;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.norvivia.FullScreenAdActivity;
import com.soltenex.device.DeviceScreen;
import com.soltenex.device.FakeDevice;
import com.soltenex.device.FakeServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/** Runs the README's ad example against the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		FakeDevice.grantManifestPermissions(app);
		FakeServers.start();
		AdExampleActivity example = Robolectric.buildActivity(AdExampleActivity.class).setup().get();
		Intent full = null;
		// Up to 100 rounds of 100 ms; each round runs the main looper and looks for an activity
		// started for result, and full stays null if none comes.
		for (int i = 0; i < 100 && full == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowActivity.IntentForResult started = shadowOf(example).getNextStartedActivityForResult();
			full = started == null ? null : started.intent;
		}
		// 200 ms of frames lets the banner finish drawing before the events are printed and the
		// screenshot is taken.
		DeviceScreen.run(example, 200);
		for (String e : example.events)
			System.out.println("event " + e);
		DeviceScreen.screenshot(example, "target/ad-banner.png");
		System.out.println("screenshot: target/ad-banner.png");
		if (full != null) {
			// Built from the captured intent so the ad activity receives the extras the example
			// sent.
			FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, full).setup().get();
			DeviceScreen.run(ad, 200);
			DeviceScreen.screenshot(ad, "target/ad-fullscreen.png");
			System.out.println("full-screen ad shown: target/ad-fullscreen.png");
		}
		for (String r : FakeServers.requests)
			System.out.println("server " + r);
	}
}
