/*
 * Drives SettingsActivity's preferences under Robolectric by calling their click and change
 * listeners directly. It then checks the intents the screen starts, the system settings and radio
 * states it changes, and the toasts and logs it leaves. Each test gets a freshly set-up activity
 * from open(), and the helpers find a preference by key and invoke its listener, so no list row
 * has to be laid out or touched. Tests whose effects arrive later call waitForWorker before
 * reading results.
 */
package com.soltenex.galehome;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import com.soldevex.galehome.R;
import com.soltenex.device.FakeDevice;
import com.soltenex.galehome.view.DialogSeekBarPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Application app;
	SettingsActivity settings;

	@Before
	public void open() {
		app = RuntimeEnvironment.getApplication();
		// Permissions are granted before the activity is built, so permission checks made during
		// setup and in the tests already see them.
		FakeDevice.grantManifestPermissions(app);
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Calls the preference's own click listener rather than simulating a touch; a missing key or a
	 * missing listener throws NullPointerException.
	 */
	void click(String key) {
		Preference p = settings.findPreference(key);
		p.getOnPreferenceClickListener().onPreferenceClick(p);
	}

	/**
	 * Hands the new state to the change listener only and does not itself set the box's checked
	 * state, so tests assert on the side effects.
	 */
	void check(String key, boolean on) {
		CheckBoxPreference p = (CheckBoxPreference) settings.findPreference(key);
		p.getOnPreferenceChangeListener().onPreferenceChange(p, on);
	}

	/**
	 * Takes the oldest activity the screen started and consumes it, so each call must follow its
	 * click in the same order.
	 */
	String nextAction() {
		return shadowOf(settings).getNextStartedActivity().getAction();
	}

	/**
	 * Sleeps half a second so background work can post back, then runs everything queued on the
	 * paused main looper; work slower than that would make the following asserts fail.
	 */
	void waitForWorker() throws InterruptedException {
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void eachPreferenceOpensItsScreen() {
		click("set_systembg");
		assertEquals(Intent.ACTION_SET_WALLPAPER, nextAction());
		click("display_settings");
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextAction());
		click("wireless_settins");
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextAction());
		click("feedback");
		// The feedback click starts no screen, so the test reads the most recent log line under
		// the MobclickAgent tag instead.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").get(ShadowLog.getLogsForTag("MobclickAgent").size() - 1).msg.startsWith("feedback"));
	}

	@Test
	public void updateOpensTheMarketOrSaysThereIsNone() {
		// With activity checking on, an intent that nothing resolves cannot be started, so the
		// first click takes the no-market path and shows the findnomarket toast.
		shadowOf(app).checkActivities(true);
		click("update");
		assertEquals(settings.getString(R.string.findnomarket), ShadowToast.getTextOfLatestToast());
		Intent search = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pname:applehome.qiuscut"));
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "org.example.market";
		market.activityInfo.name = "org.example.market.Search";
		// A handler is registered for exactly this search intent, so the second click starts it;
		// the assert only checks that the data's scheme is market.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(search, market);
		click("update");
		assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
	}

	@Test
	public void brightnessBarSetsTheSystemAndTheWindowAndTheBoxMakesItAutomatic() throws Exception {
		Preference bar = settings.findPreference("screen_brightness");
		// A bar value of 40 must give 102 in the system setting (40 × 255 / 100 = 102), manual
		// mode, and a window brightness of 0.4.
		bar.getOnPreferenceChangeListener().onPreferenceChange(bar, 40);
		waitForWorker();
		assertEquals(102, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
				Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		assertEquals(0.4f, settings.getWindow().getAttributes().screenBrightness, 0.001f);
		// -1 from the bar switches the system to automatic brightness mode.
		bar.getOnPreferenceChangeListener().onPreferenceChange(bar, -1);
		waitForWorker();
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
				Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void radioBoxesSwitchTheirRadioOff() {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
		WifiManager wifi = (WifiManager) app.getSystemService(Application.WIFI_SERVICE);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Checking a close box turns its radio off and unchecking it turns the radio back on;
		// closeBT is unchecked first so the adapter is on before the check turns it off.
		check("closeGPRS", true);
		assertFalse(tm.isDataEnabled());
		check("closeGPRS", false);
		assertTrue(tm.isDataEnabled());
		check("closeWIFI", true);
		assertFalse(wifi.isWifiEnabled());
		check("closeWIFI", false);
		assertTrue(wifi.isWifiEnabled());
		check("closeBT", false);
		assertTrue(bt.isEnabled());
		check("closeBT", true);
		assertFalse(bt.isEnabled());
	}

	@Test
	public void oneKeySaveRunsItsSteps() {
		// One check runs every step: single_process is checked, brightness becomes 76, the
		// screen-off timeout becomes 60000 ms (one minute) and Wi-Fi goes off.
		check("onekeysave_energy", true);
		assertTrue(((CheckBoxPreference) settings.findPreference("single_process")).isChecked());
		assertEquals(76, Settings.System.getInt(settings.getContentResolver(), "screen_brightness", 0));
		assertEquals(60000, Settings.System.getInt(settings.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
		assertFalse(((WifiManager) app.getSystemService(Application.WIFI_SERVICE)).isWifiEnabled());
		// the GPS step writes where the phone keeps the setting
		assertEquals("network", Settings.Secure.getString(settings.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED));
	}

	@Test
	public void backReturnsToTheLauncher() {
		// Back goes straight to onKeyDown, which must start mainactivity and finish the settings
		// screen.
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(mainactivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void brightnessDialogWithAMinimumShowsAndKeepsTheStoredValue() throws Exception {
		// The stored values are written before a second activity is built, so that activity reads
		// manual mode and brightness 100 when it sets up.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		DialogSeekBarPreference bar = (DialogSeekBarPreference) settings.findPreference("screen_brightness");
		// The negative minimum is set after the activity is built; the value shown is still
		// expected to be 40.
		bar.setMin(-10);
		ListAdapter items = settings.getListView().getAdapter();
		// Finds the bar's row in the list adapter and clicks that row through the preference
		// screen, which opens the bar's dialog.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == bar)
				settings.getPreferenceScreen().onItemClick(settings.getListView(), null, i, 0);
		// Runs the main looper so the dialog is shown and its value text is filled in before the
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40, bar.getValue());
		assertEquals("40", bar.mSeekBarValueTextview.getText().toString());
		((AlertDialog) bar.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After OK, the preference's value and the stored shared preference must both still be 40.
		waitForWorker();
		assertEquals(40, bar.getValue());
		assertEquals(40, PreferenceManager.getDefaultSharedPreferences(settings).getInt("screen_brightness", 0));
	}
}
