/*
 * Shows text and a banner ad in a vertical layout and downloads a full-screen ad that is never
 * added to the layout; both views report to onEvent. Each event is recorded as text in events, and
 * the full-screen ad is played as soon as it reports adDownloadFinish.
 */
package com.soltenex.start;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvivia.AdView;
import com.norvivia.AdView.NorviViaAdListener.NorviViaEventCode;
import com.norvivia.NorviViaAdView;

import java.util.ArrayList;
import java.util.List;

/** The README's example: a banner in the layout, and a full-screen ad shown once it is loaded. */
public class AdExampleActivity extends Activity implements AdView.NorviViaAdListener {
	public final List<String> events = new ArrayList<String>();
	NorviViaAdView banner, fullscreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText("Your app's content");
		root.addView(text);
		banner = new NorviViaAdView(this, AdView.NorviViaAdType.BANNER, "banner-share");
		banner.setNorviViaAdListener(this);
		root.addView(banner);
		setContentView(root);
		// The banner's download starts only after the layout holding it has become the content
		// view.
		banner.downloadAd();

		fullscreen = new NorviViaAdView(this, AdView.NorviViaAdType.FULLSCREEN, "full-image");
		fullscreen.setNorviViaAdListener(this);
		fullscreen.downloadAd();
	}

	public void onEvent(AdView adView, NorviViaEventCode code) {
		// Any view other than the banner is labelled full-screen, and the code is appended in its
		// string form.
		events.add((adView == banner ? "banner" : "full-screen") + ": " + code);
		if (adView == fullscreen && code == NorviViaEventCode.adDownloadFinish)
			fullscreen.playFullscreenAd();
	}
}
