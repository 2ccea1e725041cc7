/*
 * Checks GalLocationFinder, which returns the last known fix at once and later reports a position
 * for the current cell tower through a callback. setUp grants permissions, calls FakeServers.start
 * and sets the network operator to 46000. Each test then places a GSM cell with onTower, and
 * locate waits for the tower callback. The fields found, foundType and called are written by that
 * callback and read by the tests.
 */
package com.soltenex.utils;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.soltenex.device.FakeDevice;
import com.soltenex.device.FakeServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {
	Application app;
	/**
	 * Set only by callbacks of type LOCATION_GSM, and null when that callback brings no location.
	 */
	Location found;
	int foundType;
	boolean called;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		FakeDevice.grantManifestPermissions(app);
		FakeServers.start();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// An operator string is the three-digit country code followed by the network code, here
		// two digits; a later test uses a three-digit network code.
		shadowOf(tm).setNetworkOperator("46000");
	}

	void onTower(int lac, int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		// lac is the location area code and cid the cell id; together they identify the tower.
		cell.setLacAndCid(lac, cid);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(cell);
	}

	Location locate() throws Exception {
		// The returned location is the last known fix, given synchronously; the tower result
		// arrives later through the callback.
		Location last = new GalLocationFinder(app).getLocationAsync(new GalLocationFinder.GetLocationCallback() {
			public void updateWithNewLocation(Location location, int type) {
				if (type == GalLocationFinder.LOCATION_GSM) {
					found = location;
					foundType = type;
					called = true;
				}
			}
		});
		// Polls up to 50 times at 100 ms, about 5 seconds, and runs the main looper each time so
		// that results posted there are delivered.
		for (int i = 0; i < 50 && !called; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(called);
		return last;
	}

	@Test
	public void givesTheLastKnownFixAndTheKnownTowersPosition() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The simulated GPS fix becomes the last known location that locate returns, while the
		// tower callback gives a different position.
		shadowOf(lm).simulateLocation(fix);
		onTower(6015, 20442);
		Location last = locate();
		assertEquals(31.2, last.getLatitude(), 1e-6);
		assertEquals(23.1291, found.getLatitude(), 1e-6);
		assertEquals(113.2644, found.getLongitude(), 1e-6);
	}

	@Test
	public void anUnknownTowerGivesNull() throws Exception {
		onTower(1, 2);
		locate();
		assertNull(found);
	}

	@Test
	public void aThreeDigitNetworkCodeFindsItsTower() throws Exception {
		// 310410 splits into 310 and 410, so the network code here has three digits.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("310410");
		onTower(7033, 30123);
		locate();
		assertEquals(40.7128, found.getLatitude(), 1e-6);
	}

	@Test
	public void noNetworkOperatorStopsNoThread() throws Exception {
		// Collects exceptions that escape any thread, so a crash in the finder's worker makes the
		// test fail; the previous handler is restored in finally.
		final List<Throwable> uncaught = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				uncaught.add(e);
			}
		});
		try {
			// An empty operator leaves no country or network code to read.
			shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("");
			onTower(6015, 20442);
			// No callback is given, because only the absence of a thread crash within 500 ms is
			// checked.
			new GalLocationFinder(app).getLocationAsync(null);
			Thread.sleep(500);
			assertEquals(new ArrayList<Throwable>(), uncaught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void askingAgainReplacesTheLocationListener() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		GalLocationFinder finder = new GalLocationFinder(app);
		// Two requests on the same finder must leave a single registered listener.
		finder.getLocationAsync(null);
		finder.getLocationAsync(null);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
	}
}
