/*
 * Base for the click actions an ad can carry, built by parse from the attributes of the current
 * element. parse picks the subclass from the type attribute and copies target into it. It then
 * lets the subclass read its child elements through parseDetails, and perform later carries out
 * the action with the fields filled in.
 */
package com.norvivia;

import android.content.Context;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 点击执行动作抽象类 */
abstract class ClickAction {

	/// 动作的来源或目标
	String target;
	/// 消息主题
	String subject;
	/// 消息内容
	String content;

	
	abstract void perform(Context context, AdResponse ad);

	abstract void parseDetails(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException;

	/**创建动作实例
	 * @param xpp
	 * @param endTag
	 * @return ClickAction
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	static ClickAction parse(XmlPullParser xpp, String endTag)
		throws XmlPullParserException, IOException {

		// Stays null for a missing or unknown type; the caller then gets null, and no child
		// elements are read.
		ClickAction action = null;
		// 动作类型属性
		String type = endTag;
		String target = null;
		
		int count = xpp.getAttributeCount();
		for (int i = 0; i < count; i++) {
			// type is reused to hold each attribute name, so after the loop it holds the last
			// attribute's name, which parseDetails receives as endTag.
			type = xpp.getAttributeName(i);
			if (type.equals("type")) {
				String actionType = xpp.getAttributeValue(i);
				if (actionType.equals("sms")) {
					action = new SmsAction();
				} else if (actionType.equals("browser")) {
					action = new BrowserAction();
				} else if (actionType.equals("call")) {
					action = new CallAction();
				} else if (actionType.equals("email")) {
					action = new EmailAction();
				}
			}

			// 动作来源或目标属性
			if (type.equals("target")) {
				target = xpp.getAttributeValue(i);
			}
		}

		if (action != null) {
			action.target = target;
			// 动作参数解析
			action.parseDetails(xpp, type);
		}

		return action;
	}
}
