/*
 * Checks Counter's activation report. The first call sends one GET to the stats activate path and
 * marks the app, a later call sends nothing and still returns true, and a refused report leaves
 * the app unmarked. asyncActivate marks it from the background. statsRequests counts matching
 * lines in FakeServers.requests and locks the list while reading, since requests can be added from
 * other threads.
 */
package net.youmi.activate;

import android.app.Application;

import com.soltenex.device.FakeDevice;
import com.soltenex.device.FakeServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FakeDevice.grantManifestPermissions(app);
		FakeServers.start();
	}

	int statsRequests() {
		int n = 0;
		synchronized (FakeServers.requests) {
			for (String r : FakeServers.requests)
				n += r.startsWith("GET stats.example/activate/v1/") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void firstActivationIsCountedAndMarkedThenNothingIsSent() {
		// Counts are taken relative to this baseline, because FakeServers.requests is read as a
		// whole and may already hold earlier requests.
		int before = statsRequests();
		assertTrue(Counter.activate(app));
		assertEquals(before + 1, statsRequests());
		assertTrue(Services.CounterServices.hasMarked(app));
		assertTrue(Counter.activate(app));
		assertEquals(before + 1, statsRequests());
	}

	@Test
	public void aRefusalLeavesItUnmarked() throws Exception {
		// A dev version name leads to a refusal: one request is still sent, activate returns false
		// and nothing is marked.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.1-dev";
		int before = statsRequests();
		assertFalse(Counter.activate(app));
		assertEquals(before + 1, statsRequests());
		assertFalse(Services.CounterServices.hasMarked(app));
	}

	@Test
	public void asyncActivateMarksInTheBackground() throws Exception {
		Counter.asyncActivate(app);
		// Polls for the mark for up to 5 seconds (50 × 100 ms) without running the main looper.
		for (int i = 0; i < 50 && !Services.CounterServices.hasMarked(app); i++)
			Thread.sleep(100);
		assertTrue(Services.CounterServices.hasMarked(app));
	}
}
