/*
 * Opens a link in the device browser when an ad is clicked. parseDetails fills the values map from
 * the child elements of the click element, keyed by their os attribute. perform later picks the
 * entry for key "2", falls back to key "0", and fires a VIEW intent with it. parseDetails must run
 * before perform, or values stays empty and perform returns without doing anything.
 */
package com.norvivia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 浏览器点击动作 */
final class BrowserAction extends ClickAction {

    /// URL参数
    HashMap<String, String> values = new HashMap<String, String>();

    @Override
	final void perform(Context context, AdResponse ad) {
        if (context == null) return;

        // 获取对应OS类型的链接
        String op = values.get("2");
        // An absent or empty "2" entry falls back to "0"; for example, a map holding only "0" uses
        // that value.
        if(op == null || op.length() <= 0) {
            op = values.get("0");
        }

        // 无效链接
        if(op == null || op.length() <= 0) {
            return;
        }

        // Trimming makes a value of only spaces count as absent, so the method returns without
        // starting an activity.
        op = op.trim();
        if(op.length() <= 0) {
            return;
        }
        
        if(op.length() <= 0) {
            return;
        }

        // 浏览器跳转
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(op));
        context.startActivity(intent);
	}

	@Override
    final void parseDetails(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {

        int eventType = xpp.next();

        while (true) {
            if (eventType == XmlPullParser.START_TAG) {
                // Only elements with at least two attributes are stored; a missing os or value
                // attribute is stored as a null key or null value.
                if (xpp.getAttributeCount() >= 2) {
                    String os = xpp.getAttributeValue(null, "os");
                    String value = xpp.getAttributeValue(null, "value");
                    values.put(os, value);
                }
            } else if (eventType == XmlPullParser.END_TAG && xpp.getName().equals("clk")) {
                break;
            }

            eventType = xpp.next();
        }
    }
}
