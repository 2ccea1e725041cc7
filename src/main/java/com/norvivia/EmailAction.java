/*
 * Lets the user send an ad's email through the ad server rather than a local mail app.
 * parseDetails reads subject and content text from child elements into the inherited fields.
 * perform shows a dialog listing the target, subject and content, with inputs for the user's
 * address and a signature. On a valid send, onClick schedules a background task that posts all
 * five values as a UTF-8 form to the ad's gateway URL, then closes the dialog.
 */
package com.norvivia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/** 邮件点击动作 */
final class EmailAction extends ClickAction {

	@Override
	final void perform(Context context, AdResponse ad) {
		EmailDialog ed = new EmailDialog(context, ad);
		ed.show();
	} 

	@Override
	final void parseDetails(XmlPullParser xpp, String endTag) throws XmlPullParserException, IOException {
		
		// 解析收件人、主题、内容
		boolean firstCheck = false;
		// curTag remembers the last element name, so TEXT events can be matched to subject or
		// content.
		String curTag = endTag;
		int eventType = xpp.next();
		do {
			if (eventType == XmlPullParser.START_TAG) {
				// firstCheck is true only between a start tag and the next end tag, so text after
				// a closing tag is not stored under the element just closed.
				firstCheck = true;
				curTag = xpp.getName();
			} else if (eventType == XmlPullParser.TEXT) {

				String text = xpp.getText();
				String str = text.trim();
				// Whitespace-only text is skipped; stored text keeps its surrounding spaces
				// because getText is read again untrimmed.
				if (str.length() == 0) {
					
				} else if (firstCheck) {
					if (curTag.equals("subject")) {
						subject = xpp.getText();
					} else if (curTag.equals("content")) {
						content = xpp.getText();
					}						
				}
				
			} else if (eventType == XmlPullParser.END_TAG) {
				curTag = xpp.getName();
				// Parsing stops at the closing clk element, whatever endTag was passed in.
				if (curTag.equals("clk")) {
					break;
				}
				
				// Reset Start Tag Names
				firstCheck = false;
			}
			
			eventType = xpp.next();
		} while(true);
	}
	
	/** 邮件对话框 */
	final class EmailDialog extends Dialog implements View.OnClickListener {

		/// 广告项目
		AdResponse item = null;		
		/// 邮件动作
		EmailAction action;

		/// 发件人邮箱
		EditText addressInput;
		/// 发件人名称
		EditText nameInput;

		/**构造方法
		 * @param context
		 * @param ad
		 */
		public EmailDialog(Context context, AdResponse ad) {

			super(context);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			item = ad;
			// The cast expects the ad's click action to be an EmailAction; the dialog reads
			// target, subject and content from it.
			action = (EmailAction)ad.click;

			// Rows are stacked in a vertical layout inside a scroll view, so long content stays
			// reachable on small screens.
			ScrollView sv  = new ScrollView(getContext());
			LinearLayout layout = new LinearLayout(getContext());

			LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			layout.setLayoutParams(lp);
			layout.setOrientation(LinearLayout.VERTICAL);

			sv.addView(layout);

			LinearLayout target = new LinearLayout(getContext());
			LinearLayout from = new LinearLayout(getContext());
			LinearLayout sender = new LinearLayout(getContext());
			LinearLayout content = new LinearLayout(getContext());
			LinearLayout sub = new LinearLayout(getContext());
			LinearLayout send = new LinearLayout(getContext());

			TextView tv = new TextView(getContext());

			// A null target shows as the text "null", because string concatenation converts it.
			String t = "收件人：" + action.target;

			tv.setText(t);
			target.addView(tv);

			layout.addView(target);

			//---------From----------------------------------------------------------------------------------

			tv = new TextView(getContext());

			String fromLbl = "*";

			tv.setText(fromLbl);
			tv.setTextColor(Color.RED);
			from.addView(tv);

			tv = new TextView(getContext());

			String emailLable = "我的邮箱：";

			tv.setText(emailLable);
			from.addView(tv);

			addressInput = new EditText(getContext());

			from.addView(addressInput, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(from);

			// Limit the length of address
			InputFilter[] filters = new InputFilter[1];
			// Caps typed input at 50 characters, the same limit onClick checks.
			filters[0] = new InputFilter.LengthFilter(50);
			addressInput.setFilters(filters);

			//---------Sender----------------------------------------------------------------------------------

			tv = new TextView(getContext());

			String senderLable = "签　名：";

			tv.setText(senderLable);
			sender.addView(tv);

			nameInput = new EditText(getContext());
			sender.addView(nameInput, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(sender);

			// Limit the length of name input
			InputFilter[] nameFilters = new InputFilter[1];
			// The signature is capped at 20 characters; unlike the address, it is not checked on
			// send and may be empty.
			nameFilters[0] = new InputFilter.LengthFilter(20);
			nameInput.setFilters(nameFilters);

			//--------- Subject --------------------------------------------------------------------------------

			tv = new TextView(getContext());

			String subLable = "主　题：";

			t = subLable + action.subject;

			tv.setText(t);
			sub.addView(tv);
			layout.addView(sub);

			//---------Content---------------------------------------------------------------------------------

			tv = new TextView(getContext());

			tv.setText(action.content);
			content.addView(tv);
			layout.addView(content);

			Button b = new Button(getContext());

			String sendLabel = "发送邮件";
			b.setText(sendLabel);

			// The dialog handles its own button click through onClick.
			b.setOnClickListener(this);
			send.addView(b, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			layout.addView(send);

			// The scroll view is the root, so everything added to layout above is what the dialog
			// shows.
			setContentView(sv);
		}

		@Override
		public final void onClick(View v) {
		    
			// Checks run in order: empty, over 50 characters, then presence of either an ASCII or
			// a full-width at sign. Any failure shows an alert and keeps the dialog open.
			String addr = addressInput.getText().toString().trim();
			if (addr.length() == 0) {
				buildAlert("我的邮箱不能为空").show();
			} else if (addr.length() > 50) {
				buildAlert("我的邮箱长度不能超过50个字符").show();
			} else {
				int pos1 = addr.indexOf("@");
				int pos2 = addr.indexOf("＠");
				if (pos1 == -1 && pos2 == -1) {
						buildAlert("我的邮箱格式错误").show();
				} else {
					// 发送邮件
					NorviViaAdView.scheduler.schedule(new SendEmailTask(this, item.gateway.url), 0, TimeUnit.SECONDS);
					this.cancel();
				}
			}  
		}

		/**发送邮件*/
		final class SendEmailTask implements Runnable {

			/// 邮件对话框
			EmailDialog dialog;
			/// 目标地址
			String endpoint;

			/**构造方法
			 * @param ed
			 * @param addr
			 */
			SendEmailTask(EmailDialog ed, String addr) {

				dialog = ed;
				endpoint = addr;
			}

			@Override
			public final void run() {

				// Values are read from the dialog's views and the action when the task runs, not
				// when it was scheduled.
				try {
					HttpClient client = new DefaultHttpClient();

					String to = dialog.action.target;
					String from = dialog.addressInput.getText().toString().trim();
					String sender = dialog.nameInput.getText().toString().trim();
					String subject = dialog.action.subject;
					String content = dialog.action.content;

					// The query is appended to the endpoint as is, so the gateway URL must already
					// end where "t=email&guid=..." can follow. guid is the cached device UID.
					String url  = endpoint + "t=email&guid=" + Utils.getUID(dialog.getContext());
					HttpPost postReq = new HttpPost(url);

					List<NameValuePair> pairs = new ArrayList<NameValuePair>();
					
					pairs.add(new BasicNameValuePair("to", to));
					pairs.add(new BasicNameValuePair("from", from));
					pairs.add(new BasicNameValuePair("sender", sender));
					pairs.add(new BasicNameValuePair("subject", subject));
					pairs.add(new BasicNameValuePair("content", content));

					// The pairs are form-encoded as UTF-8, so non-ASCII input and ad text keep
					// their characters.
					postReq.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

					HttpResponse postResp = client.execute(postReq);
					// Only the status line is logged; the response body is not read.
					Log.v(Utils.TAG, postResp.getStatusLine().toString());
					// This shutdown is skipped when execute throws, because control jumps straight
					// to the catch.
					client.getConnectionManager().shutdown();
				} catch(Exception e) {
					// Any failure is only printed; the user gets no feedback after the dialog
					// closed.
					e.printStackTrace();
				}
			}
		}
		
		/**创建对话框
		 * @param msg 对话框显示内容
		 * @return Dialog
		 */
		private Dialog buildAlert(String msg) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

			builder.setMessage(msg);
			// The OK button has no listener, so it only dismisses the alert.
			builder.setPositiveButton("确定", null);
			AlertDialog alert = builder.create();
			return alert;
		}
	}
}
