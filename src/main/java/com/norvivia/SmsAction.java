/*
 * Opens the device's messaging app, addressed to the action's target, with the parsed content
 * prefilled. parseDetails stores non-blank text from subject and content elements until the
 * closing clk element. Only content is used when sending.
 */
package com.norvivia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 短信点击动作 */
final class SmsAction extends ClickAction {

	@Override
	final void perform(Context context, AdResponse ad) {
		// A null target becomes the literal text "null" in the smsto URI.
		Uri uri = Uri.parse("smsto:" + target);
		Intent i = new Intent(Intent.ACTION_SENDTO, uri);
		i.putExtra("sms_body", content);
		context.startActivity(i);
	}

	@Override
	final void parseDetails(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {

		String curTag = endTag;

		int eventType = xpp.next();
		do {

			if (eventType == XmlPullParser.START_TAG) {
				curTag = xpp.getName();
			} else if (eventType == XmlPullParser.TEXT) {
				String text = xpp.getText();
				String str = text.trim();
				if(str.length() != 0) {
					if(curTag.equals("subject")) {
						subject = xpp.getText();
					} else if(curTag.equals("content")) {
						content = xpp.getText();
					} 
				}
			} else if (eventType == XmlPullParser.END_TAG) {
				// End tags also set curTag, so text between sibling elements is matched by the
				// name of the element just closed.
				curTag = xpp.getName();
				if (curTag.equals("clk")) {
					break;
				}
			}
			eventType = xpp.next();
		} while(true);
	}
}
