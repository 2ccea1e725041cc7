/*
 * Exercises the ad SDK end to end under Robolectric against the servers FakeServers starts: each
 * test puts a NorviViaAdView into a plain host activity, starts a download and waits for listener
 * events while idling the main looper. Checks then inspect what the SDK left behind: requests
 * recorded by FakeServers, saved files, started intents, dialogs and toasts, and the ad and share
 * activities built from those intents. The helpers chain as view, load, waitFor and touchBanner,
 * all sharing the events list, which load clears before each download.
 */
package com.norvivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.VideoView;

import com.norvivia.AdView.NorviViaAdListener.NorviViaEventCode;
import com.soltenex.device.DeviceScreen;
import com.soltenex.device.FakeContacts;
import com.soltenex.device.FakeDevice;
import com.soltenex.device.FakeServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad SDK against the ad server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSdkTest {
	Application app;
	Activity host;
	/**
	 * Listener events in arrival order, read by waitFor.
	 */
	final List<NorviViaEventCode> events = new ArrayList<NorviViaEventCode>();

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Permissions, servers and host activity are set up anew before each test.
		FakeDevice.grantManifestPermissions(app);
		FakeServers.start();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	NorviViaAdView view(AdView.NorviViaAdType type, String pid) {
		NorviViaAdView view = new NorviViaAdView(host, type, pid);
		view.setNorviViaAdListener(new AdView.NorviViaAdListener() {
			// Records every event code for the test to wait on.
			public void onEvent(AdView adView, NorviViaEventCode code) {
				events.add(code);
			}
		});
		// Attaching to the host gives the view a window.
		host.addContentView(view, new ViewGroup.LayoutParams(-1, -2));
		return view;
	}

	NorviViaAdView load(AdView.NorviViaAdType type, String pid, NorviViaEventCode until) throws Exception {
		NorviViaAdView view = view(type, pid);
		// Cleared before downloading so an earlier load's events cannot satisfy the wait.
		events.clear();
		view.downloadAd();
		waitFor(until);
		return view;
	}

	void waitFor(NorviViaEventCode code) throws Exception {
		// Polls up to 100 times at 50 ms, about 5 s, idling the main looper each time so callbacks
		// posted by background work run; the assert prints all events on failure.
		for (int i = 0; i < 100 && !events.contains(code); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(events.toString(), events.contains(code));
		DeviceScreen.run(host, 100);
	}

	static List<String> requests(String prefix) throws InterruptedException {
		// The pause lets pings sent after an event reach the server.
		Thread.sleep(300);
		List<String> found = new ArrayList<String>();
		// Server threads append to this list, so it is read under its lock.
		synchronized (FakeServers.requests) {
			for (String r : FakeServers.requests)
				if (r.startsWith(prefix))
					found.add(r);
		}
		return found;
	}

	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first with the root before its children, so get(0) is the first match in tree
		// order.
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
		return found;
	}

	static void touch(View v) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent; the ads here act on the press alone.
		MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	Intent touchBanner(String pid) throws Exception {
		NorviViaAdView banner = load(AdView.NorviViaAdType.BANNER, pid, NorviViaEventCode.adDownloadFinish);
		touch(find(banner, WebView.class).get(0));
		// Null when the click started no activity, as with the email action's dialog.
		return shadowOf(host).getNextStartedActivity();
	}

	@Test
	public void bannerIsFetchedSavedShownPingedAndRefreshed() throws Exception {
		NorviViaAdView banner = load(AdView.NorviViaAdType.BANNER, "banner-share", NorviViaEventCode.adDownloadFinish);
		// startDownloadAd must be the first event after load cleared the list.
		assertEquals(NorviViaEventCode.startDownloadAd, events.get(0));
		assertTrue(new File(app.getFilesDir(), "biMochaImage.gif").length() > 0);
		WebView web = find(banner, WebView.class).get(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/biMochaImage.gif"));
		assertEquals(View.VISIBLE, banner.getVisibility());
		List<String> pings = requests("GET adhost.example/track/imp?ad=banner-share");
		assertFalse(pings.isEmpty());
		// The impression URL's [RANDOM] placeholder must be replaced before sending.
		assertFalse(pings.get(0).contains("[RANDOM]"));
		long delay = banner.refreshFuture.getDelay(TimeUnit.SECONDS);
		// The next refresh is scheduled more than 20 s out and no later than the view's
		// updateTime.
		assertTrue(delay > 20 && delay <= banner.updateTime);
	}

	@Test
	public void testModeAsksTheTestHost() throws Exception {
		NorviViaAdView banner = view(AdView.NorviViaAdType.BANNER, "banner-web");
		banner.setTestMode(true);
		banner.downloadAd();
		waitFor(NorviViaEventCode.adDownloadFinish);
		assertFalse(requests("GET test.adhost.example/ads/?pid=banner-web").isEmpty());
	}

	@Test
	public void unknownSpaceAndWrongAdTypeGiveTheirErrors() throws Exception {
		// An unknown space gives downloadError1; a space serving a full-screen ad to a banner
		// gives downloadError5.
		load(AdView.NorviViaAdType.BANNER, "no-such-space", NorviViaEventCode.downloadError1);
		load(AdView.NorviViaAdType.BANNER, "full-image", NorviViaEventCode.downloadError5);
	}

	@Test
	public void touchingABannerPerformsItsClickActionAndPingsTheClick() throws Exception {
		Intent web = touchBanner("banner-share");
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://shop.example/android", web.getDataString());
		assertFalse(requests("GET adhost.example/track/clk?ad=banner-share").isEmpty());
		assertEquals("http://shop.example/any", touchBanner("banner-web").getDataString());
		Intent sms = touchBanner("banner-sms");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10658888", sms.getDataString());
		assertEquals("JOIN 42", sms.getStringExtra("sms_body"));
		Intent call = touchBanner("banner-call");
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:4008001234", call.getDataString());
	}

	String sendEmail(EmailAction.EmailDialog dialog, String address) {
		dialog.addressInput.setText(address);
		find(dialog.getWindow().getDecorView(), Button.class).get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Returns the message of a showing alert, or null when the send raised none.
		return alert == null || !alert.isShowing() ? null : shadowOf(alert).getMessage().toString();
	}

	@Test
	public void emailClickChecksTheAddressThenPostsToTheGateway() throws Exception {
		assertEquals(null, touchBanner("banner-email"));
		EmailAction.EmailDialog dialog = (EmailAction.EmailDialog) ShadowDialog.getLatestDialog();
		// Spaces count as empty, and a dotted name with no @ fails the format check.
		assertEquals("我的邮箱不能为空", sendEmail(dialog, "  "));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		assertEquals("我的邮箱格式错误", sendEmail(dialog, "tom.mail.example"));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		// 62 characters are cut to the field's 50-character limit.
		dialog.addressInput.setText("x@" + "y".repeat(60));
		assertEquals(50, dialog.addressInput.getText().length());
		dialog.nameInput.setText("Tom");
		assertEquals(null, sendEmail(dialog, "tom@mail.example"));
		// Exactly one post reaches the gateway, carrying the ad's recipient and subject with the
		// user's address and name.
		List<String> posts = requests("POST adhost.example/gw/?t=email&guid=");
		assertEquals(1, posts.size());
		assertTrue(posts.get(0), posts.get(0).contains("to=sales@shop.example&from=tom@mail.example&sender=Tom&subject=Catalogue please"));
	}

	@Test
	public void bannerShareButtonOpensTheShareLink() throws Exception {
		NorviViaAdView banner = load(AdView.NorviViaAdType.BANNER, "banner-share", NorviViaEventCode.adDownloadFinish);
		find(banner, ImageButton.class).get(0).performClick();
		assertEquals("http://shop.example/share?from=banner", shadowOf(host).getNextStartedActivity().getDataString());
	}

	Intent playFullscreen() throws Exception {
		NorviViaAdView full = load(AdView.NorviViaAdType.FULLSCREEN, "full-image", NorviViaEventCode.adDownloadFinish);
		full.playFullscreenAd();
		ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
		// Started for a result with REQUEST_CODE, so the host receives the close result.
		assertEquals(AdView.REQUEST_CODE, started.requestCode);
		return started.intent;
	}

	@Test
	public void fullScreenAdShowsItsImageAndClosesByButtonOrAfterItsDuration() throws Exception {
		Intent intent = playFullscreen();
		assertEquals(FullScreenAdActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, intent).setup().get();
		DeviceScreen.run(ad, 100);
		assertEquals(View.VISIBLE, ad.rootLayout.getVisibility());
		WebView page = find(ad.rootLayout, WebView.class).get(0);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("fiMochaImage.gif"));
		assertNotNull(find(ad.rootLayout, android.widget.ImageView.class).get(2).getBackground());
		// The second image button closes the ad and sets RESULT_CODE.
		find(ad.rootLayout, ImageButton.class).get(1).performClick();
		assertTrue(ad.isFinishing());
		assertEquals(AdView.RESULT_CODE, shadowOf(ad).getResultCode());

		ad = Robolectric.buildActivity(FullScreenAdActivity.class, playFullscreen()).setup().get();
		// the ad's duration is 4 s of the wall clock
		assertFalse(ad.isFinishing());
		// Waits up to 60 times 100 ms, 6 s, for the 4 s duration to finish the ad.
		for (int i = 0; i < 60 && !ad.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ad.isFinishing());
	}

	@Test
	public void touchingTheFullScreenAdPerformsItsClick() throws Exception {
		FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, playFullscreen()).setup().get();
		long now = SystemClock.uptimeMillis();
		// A press anywhere on the ad performs its click and pings the click URL.
		ad.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
		assertEquals("http://shop.example/full", shadowOf(ad).getNextStartedActivity().getDataString());
		assertFalse(requests("GET adhost.example/track/clk?ad=full-image").isEmpty());
	}

	@Test
	public void playingWithoutAFullScreenAdGivesItsErrors() throws Exception {
		view(AdView.NorviViaAdType.FULLSCREEN, "never-loaded").playFullscreenAd();
		// Playing before any download gives downloadError2; playing a loaded banner gives
		// adTypeError.
		waitFor(NorviViaEventCode.downloadError2);
		load(AdView.NorviViaAdType.BANNER, "banner-web", NorviViaEventCode.adDownloadFinish).playFullscreenAd();
		waitFor(NorviViaEventCode.adTypeError);
	}

	@Test
	public void shareFormPicksContactsChecksItsFieldsAndPostsTheMessage() throws Exception {
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, playFullscreen()).setup().get();
		// The first image button opens the share form.
		find(ad.rootLayout, ImageButton.class).get(0).performClick();
		Intent shareIntent = shadowOf(ad).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), shareIntent.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
		List<EditText> fields = find(share.getWindow().getDecorView(), EditText.class);
		EditText to = fields.get(0), from = fields.get(1), signature = fields.get(2);
		Button send = find(share.getWindow().getDecorView(), Button.class).get(0);

		// View id 255 opens the contact picker; the five contacts from FakeContacts give five
		// groups.
		share.findViewById(255).performClick();
		ShareActivity.ContactPickerDialog picker = (ShareActivity.ContactPickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(5, picker.contactAdapter.getGroupCount());
		picker.contactListView.expandGroup(0);
		// Flat position 1 is the first child of the expanded first group, whose number fills the
		// recipient field.
		picker.contactListView.performItemClick(null, 1, 0);
		assertEquals("13800000001", to.getText().toString());

		// With five recipients already entered, the picker does not open and a toast explains the
		// limit.
		to.setText("1,2,3,4,5");
		share.findViewById(255).performClick();
		assertEquals("仅限5人分享", ShadowToast.getTextOfLatestToast());

		to.setText("");
		// An empty recipient list, then a missing signature, each stop the send with a toast and
		// leave the form open.
		send.performClick();
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		to.setText("13800000001,13800000002");
		send.performClick();
		assertEquals("签名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		from.setText("13900000000");
		signature.setText("Tom");
		send.performClick();
		assertTrue(share.isFinishing());
		List<String> posts = requests("POST adhost.example/gw/?t=sms&guid=");
		assertEquals(1, posts.size());
		// The SMS body joins the signer's name and number, the ad text and the signature, one per
		// line.
		assertTrue(posts.get(0), posts.get(0).endsWith("to=13800000001,13800000002&from=13900000000&sender=Tom&subject=A deal for you"
				+ "&content=Hi, Tom (13900000000) thinks you will like this.\nSpring sale: everything at half price.\nSent by Tom"));
	}

	@Test
	public void fullScreenVideoAdShowsItsPlayer() throws Exception {
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		// Wi-Fi is switched on before the video ad is loaded.
		NorviViaAdView full = load(AdView.NorviViaAdType.FULLSCREEN, "full-video", NorviViaEventCode.adDownloadFinish);
		full.playFullscreenAd();
		FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class,
				shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(1, find(ad.rootLayout, VideoView.class).size());
		assertEquals(View.VISIBLE, ad.rootLayout.getVisibility());
	}

	@Test
	public void hidingTheWindowShutsTheRefreshPoolAndShowingItStartsAnother() throws Exception {
		NorviViaAdView banner = load(AdView.NorviViaAdType.BANNER, "banner-share", NorviViaEventCode.adDownloadFinish);
		ScheduledExecutorService pool = banner.adScheduler;
		// Hiding the window shuts the refresh pool; showing it again creates a new pool with a
		// refresh more than 20 s out.
		banner.onWindowVisibilityChanged(View.GONE);
		assertTrue(pool.isShutdown());
		banner.onWindowVisibilityChanged(View.VISIBLE);
		assertFalse(banner.adScheduler.isShutdown());
		assertTrue(banner.refreshFuture.getDelay(TimeUnit.SECONDS) > 20);
	}

	@Test
	public void aContactWithoutANameIsListedByItsNumberOrAddressOnEitherProvider() throws Exception {
		Robolectric.setupContentProvider(FakeContacts.class, "com.android.contacts");
		Robolectric.setupContentProvider(FakeContacts.class, "contacts");
		FullScreenAdActivity ad = Robolectric.buildActivity(FullScreenAdActivity.class, playFullscreen()).setup().get();
		find(ad.rootLayout, ImageButton.class).get(0).performClick();
		Intent shareIntent = shadowOf(ad).getNextStartedActivity();
		// Android 1.x phones keep their address book in the older provider
		for (String release : new String[] { "15", "1.6" }) {
			// Under each release the picker lists nameless contacts by number at group 3 and by
			// e-mail address at group 4.
			ShadowBuild.setVersionRelease(release);
			Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get().findViewById(255).performClick();
			ShareActivity.ContactPickerDialog picker = (ShareActivity.ContactPickerDialog) ShadowDialog.getLatestDialog();
			assertEquals(5, picker.contactAdapter.getGroupCount());
			assertEquals("13800000004", picker.contactAdapter.getGroup(3));
			assertEquals("nobody@mail.example", picker.contactAdapter.getGroup(4));
		}
	}
}
