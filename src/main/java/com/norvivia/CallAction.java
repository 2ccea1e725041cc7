package com.norvivia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 电话点击动作 */
final class CallAction extends ClickAction {

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in. The user still has to place the
	 * call.
	 */
	@Override
	final void perform(Context context, AdResponse ad) {
		// The target is the number to dial.
		Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + target));
		context.startActivity(i);
	}

	@Override
	final void parseDetails(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
		// A call has no details of its own: reads on to the closing clk tag.
		int eventType = xpp.next();
		// Stops at the first end tag named clk. endTag is not consulted.
		while (!(eventType == XmlPullParser.END_TAG && xpp.getName().equals("clk"))) {
			eventType = xpp.next();
		}
	}
}
