/*
 * Builds a share screen for one ad space, found from the launching intent, where the user enters
 * recipients, a sender and a signature, sees the body part of the ad's share template, and sends
 * it. The add icon opens ContactPickerDialog, which loads device contacts into the shared
 * contactOrder list and contactsById map through getOrCreateContact, then appends a picked number
 * or address to the recipient field. onClick checks the fields and the recipient count with
 * lacksRecipients, hands a SendTask to NorviViaAdView.scheduler and finishes the activity. The
 * task then reads the fields and the template and posts them as a form to the ad's gateway URL.
 */
package com.norvivia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * One click handler serves two views: the add icon, told apart by view id 255, and the send
 * button, which takes every other id.
 */
public class ShareActivity extends Activity implements View.OnClickListener{
	
	public static final String IN_VISIBLE_GROUP = "in_visible_group";
	
	public static final Uri CONTENT_URI = Uri.withAppendedPath(
			  Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "data"), "phones");

	/**
	 * Entry from NorviViaAdView.adInfoMap; its share content feeds the template and its gateway
	 * URL feeds SendTask.
	 */
	AdResponse adSpace;
	ImageView addButton;
	/**
	 * Built on the first add click and then reused, so contacts are loaded once per activity
	 * instance.
	 */
	Dialog contactDialog;
	/**
	 * Holds the keys head, content and end, split from the share text in onCreate and read back by
	 * SendTask.
	 */
	HashMap<String, String> template;
	/**
	 * When false, neither the add icon in the first row nor its matching spacer cell in the third
	 * row is added.
	 */
	boolean showContactPicker = true;
	
	private EditText receiverInput;
	private EditText senderInput;
	private EditText signatureInput;
	private TextView contentView;
	
	/**
	 * Contact ids in first-seen order, which gives the picker's group positions, while
	 * contactsById maps each id to its data; both are filled only through getOrCreateContact.
	 */
	private ArrayList<String> contactOrder = new ArrayList<String>();
	private HashMap<String, Contact> contactsById = new HashMap<String, Contact>();
	
	/**
	 * Column names for the ContactsContract queries in the picker; the first pass keys groups on
	 * _ID and the data passes on CONTACT_ID.
	 */
	String displayNameColumn = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
	String idColumn = ContactsContract.CommonDataKinds.Phone._ID;
	String dataColumn = ContactsContract.Data.DATA1;
	String contactIdColumn = ContactsContract.Data.CONTACT_ID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		Intent i = getIntent();
		String adSpaceId = i.getStringExtra(NorviViaAdView.SPACE_ID);
		adSpace = NorviViaAdView.adInfoMap.get(adSpaceId);
		// Without a matching ad space there is no template or gateway, so the activity closes
		// before building any view.
		if(adSpace == null) {
			this.finish();
			return;
		}
		
		ScrollView rootView = new ScrollView(this);
		
		LinearLayout main = new LinearLayout(this);
		main.setPadding(5, 5, 5, 5);
		main.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		main.setOrientation(LinearLayout.VERTICAL);
		rootView.addView(main);
		
		TableLayout tbl = new TableLayout(this);
		TableRow tr1 = new TableRow(this);
		TableRow tr2 = new TableRow(this);
		TableRow tr3 = new TableRow(this);
		
		// Column 1 holds the text inputs; letting it shrink and stretch makes the fields take
		// whatever width the labels, add icon and asterisks leave.
		tbl.setColumnShrinkable(1, true);
		tbl.setColumnStretchable(1, true);
		
		tbl.addView(tr1);
		tbl.addView(tr2);
		tbl.addView(tr3);
		
		main.addView(tbl);
		
		tr1.addView(createLabel("收件人：", Color.WHITE));
		receiverInput = ensureEditText(receiverInput);
		tr1.addView(receiverInput);
		
		if (showContactPicker){
			try {
				Bitmap addBitmap = BitmapFactory.decodeStream(Utils
						.getResFromAssets(this, "add.png"));
				addButton = new ImageView(this);
				addButton.setImageBitmap(addBitmap);
				addButton.setOnClickListener(this);
				addButton.setId(255);
				
				// Pixel area picks the icon side in pixels: for example 480 by 800 gives 384000,
				// past 344400, so the icon is 50 by 50, while anything below 112000 stays at 24.
				long screenSize = Utils.getScreenWidth(this)*Utils.getScreenHeight(this);
				
				double rate = 24;
				
				if (screenSize < 112000){
					//小屏幕
					rate = 24;
				} else {
					if (screenSize < 230400){
						//中屏幕
						rate = 36;
					} else if (screenSize < 344400){
						//大屏幕
						rate = 40;
					} else {
						//超大屏幕
						rate = 50;
					}
				}
				
				RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams((int)rate, (int)rate);
				FrameLayout fl = new FrameLayout(this);
				fl.addView(addButton, p1);
				
				
				TableRow.LayoutParams p2 = new TableRow.LayoutParams();
				p2.gravity = Gravity.CENTER_VERTICAL;
				tr1.addView(fl, p2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		tr1.addView(createLabel("*", Color.RED));
		
		tr2.addView(createLabel("发件人：", Color.WHITE));
		senderInput = ensureEditText(senderInput);
		// Caps the typed sender at 50 characters, the same bound onClick checks again before
		// sending.
		senderInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		tr2.addView(senderInput); 
		
		tr3.addView(createLabel("签　名：", Color.WHITE));
		signatureInput = ensureEditText(signatureInput);
		signatureInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		tr3.addView(signatureInput);
		// Empty cell under the add icon's column keeps this row's red asterisk in the same column
		// as the one in the first row.
		if (showContactPicker){
			TextView spacer = new TextView(this);
			tr3.addView(spacer);
		}
		tr3.addView(createLabel("*", Color.RED));
		
		contentView = new TextView(this);
		String shareText = adSpace.share.content;
		HashMap<String,String> s = new HashMap<String,String>();
		// Windows line breaks in a blank-line separator are normalized so the \n\n searches below
		// find them.
		shareText = shareText.replace("\r\n\r\n", "\n\n");
		int st1 = shareText.lastIndexOf("\n\n");
		int st = shareText.indexOf("\n\n");
		// Text before the first blank-line separator is the head, after the last is the end, and
		// between them is the body; "H\n\nC\n\nE" gives st 1 and st1 4, so head H, content
		// substring(3,4) C and end substring(6) E.
		if(st != -1) {
			s.put("head", shareText.substring(0, st));
			// With a single separator st equals st1, so all text after it is the body and the end
			// is empty; "H\n\nC" gives head H and content C.
			if(st1 == st) {
				//特殊情况，只有头
				s.put("end","");
				//跳过空行
				st++;
				st++;
				s.put("content", shareText.substring(st));
			} else {
				//有尾
				s.put("end", shareText.substring(st1+2));
				//跳过空行  
				st++;
				st++;
				
				s.put("content", shareText.substring(st,st1));
			}
		} else {
			// No separator: the whole text is the body, and head and end are empty strings that
			// SendTask still runs its replacements on.
			s.put("head", "");
			s.put("end","");
			s.put("content", shareText);
		}
		template = s;
		// Only the body is shown; the head and end carry the placeholders that SendTask fills in
		// at send time.
		contentView.setText(template.get("content"));
		contentView.setPadding(0, 15, 0, 15);
		
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		p1.weight = 1;
		
		main.addView(contentView, p1);
		
		Button sendButton = new Button(this);
		sendButton.setText("发送分享");
		sendButton.setOnClickListener(this);
		main.addView(sendButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		this.setContentView(rootView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
	}
	
	/**
	 * Returns the given field if already built, otherwise a new single-line EditText; the caller
	 * must store the result.
	 */
	private EditText ensureEditText(EditText e) {
		if(e == null) {
			e = new EditText(this);
			e.setSingleLine(true);
		}
		return e;
	}
	
	/**
	 * White is skipped, so those labels keep the theme's default text color; only other colors are
	 * applied.
	 */
	private View createLabel(String text, int color) {
		TextView t = new TextView(this);
		t.setText(text);
		if (color != Color.WHITE){
			
			t.setTextColor(color);
		}
		return t;
	}
	
	public void onClick(View v) {
		
		// Id 255 is set only on the add icon in onCreate.
		if (v.getId() == 255){
			
			// Opens the picker only while fewer than 5 recipients are entered, so one more pick
			// cannot push the count past 5.
			if (lacksRecipients(5)==false){
				
				
				Toast.makeText(getApplicationContext(), "仅限" + 5
						+ "人分享", Toast.LENGTH_SHORT).show();
			}else{
				if (contactDialog == null){
					contactDialog = new ContactPickerDialog(this);
				}
				// Stays unclickable until ContactPickerDialog.cancel re-enables it, so the dialog
				// cannot be shown again while open.
				addButton.setClickable(false);
				contactDialog.show();
				
			}
			
		}else{

			String receiver = receiverInput.getText().toString().trim();
			String signature = signatureInput.getText().toString().trim();
			String uname = senderInput.getText().toString().trim();
			
			// Checks run in order: a recipient is required, then a non-empty signature, then a
			// sender of at most 50 characters, then at most 5 recipients, because
			// lacksRecipients(6) is true for 0 to 5 entries.
			if (receiver.length() == 0){
				Toast.makeText(getApplicationContext(), "收件人不能为空", Toast.LENGTH_SHORT).show();
			}else if (signature.length() > 0){
				
				if (uname.length() > 0 && uname.length() > 50){
					Toast.makeText(getApplicationContext(), "发件人 长度不能超过"
							+ 50 + "个字符",
							Toast.LENGTH_SHORT).show();
				}else if (lacksRecipients(5+1)==false){
					Toast.makeText(getApplicationContext(), "仅限" + 5
							+ "人分享", Toast.LENGTH_SHORT).show();
				}else {
					
					// Sending goes to the shared scheduler with zero delay, and the screen closes
					// at once without waiting for any result.
					Runnable run = new SendTask(this,adSpace.gateway.url);
					NorviViaAdView.scheduler.schedule(run, 0, TimeUnit.SECONDS);
					ShareActivity.this.finish();
					
				}
				
			}else{
				Toast.makeText(getApplicationContext(), "签名不能为空", Toast.LENGTH_SHORT).show();
			}
			
		}
	}
	
	/**
	 * Runs on NorviViaAdView.scheduler after the activity has finished. It reads the input fields
	 * through the activity reference it holds.
	 */
	final class SendTask implements Runnable {
		/**
		 * Held so run can read the inputs, template and ad space after scheduling.
		 */
		ShareActivity activity;
		String url;
		
		SendTask(ShareActivity activity, String url) {
			this.activity = activity;
			this.url = url;
		}
		public void run() {
			try {
				HttpClient httpclient = new DefaultHttpClient();
				// The sender field is read into single and the signature field into uname; these
				// fill {USERPHONE} and {USERNAME} and the from and sender form fields.
				String recever = activity.receiverInput.getText().toString().trim();
				String single = activity.senderInput.getText().toString().trim();
				String uname = activity.signatureInput.getText().toString().trim();
				String subject = activity.adSpace.share.subject;
				
				// Sender text past 20 characters is cut, so a 30-character entry sends only its
				// first 20.
				if(single.length()>20)single = single.substring(0,20);
				
				String head = activity.template.get("head");
				// Placeholders are replaced in the head and end only.
				head = head.replace("{USERNAME}", uname);
				head = head.replace("{USERPHONE}", single);
				
				String end = activity.template.get("end");
				end = end.replace("{USERNAME}", uname);
				end = end.replace("{USERPHONE}", single);
				
				// The body is posted as shown on screen, without placeholder replacement.
				String content = activity.template.get("content");
				// The query text is appended straight onto the gateway URL, so that URL has to end
				// where t=sms can follow, such as after ? or &.
				String shareUrl = this.url + "t=sms"+"&guid="+ Utils.getUID(activity);

				HttpPost post = new HttpPost(shareUrl);
				List <NameValuePair> nvps = new ArrayList <NameValuePair>();
				nvps.add(new BasicNameValuePair("to", recever));
				nvps.add(new BasicNameValuePair("from", single));
				nvps.add(new BasicNameValuePair("sender", uname));
				nvps.add(new BasicNameValuePair("subject", subject));
				// Head, body and end are joined by single newlines; an empty head or end leaves
				// the message starting or ending with a newline.
				nvps.add(new BasicNameValuePair("content", head+"\n"+content+"\n"+end));
				
				// Form fields are percent-encoded as UTF-8, so non-ASCII text keeps its
				// characters.
				post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
				
				// Only the status line is logged and the response body is not read; any exception
				// is printed and dropped, so the user sees no outcome.
				HttpResponse response = httpclient.execute(post);
				Log.v(Utils.TAG, "分享" + response.getStatusLine());
				httpclient.getConnectionManager().shutdown();
				
			} catch (Exception ex) {
					ex.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Builds an alert with the given message and one confirm button that only closes it; the
	 * dialog is returned, not shown.
	 */
	protected Dialog onCreateDialog(String message) {
		
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(message);
	    builder.setPositiveButton("确定", null);
	    return builder.create();
	    
	}
	
	/**
	 * One picker group: name is its heading and each row is a two-element list, label then value,
	 * shown as label:value.
	 */
	private final class Contact {
		ArrayList<ArrayList<String>> rows = new ArrayList<ArrayList<String>>();
		String name = "";
	}

	/**
	 * Loads contacts from the pre-2.0 Contacts provider: phones first, then contact methods of
	 * kind 1, both keyed by PERSON_ID so a person's numbers and addresses join one group.
	 */
	public void getList(){
		Log.i("a", "getList");
		
		String[] projection1 = new String[] {
			        android.provider.Contacts.Phones.NAME,
			        android.provider.Contacts.Phones.NUMBER,
			        android.provider.Contacts.Phones.PERSON_ID,
			        android.provider.Contacts.Phones.TYPE
			    };
		
		Cursor people = getContentResolver().query(android.provider.Contacts.Phones.CONTENT_URI, projection1,
				null, null, null);
		
		while(people.moveToNext()) {
			String cname = people.getString(0);
			String number = people.getString(1);
			String contactsId = people.getString(2);
			String ptype = people.getString(3);
			Contact contact = getOrCreateContact(contactsId);
			// A person without a name is headed by the number instead.
			if (cname == null || cname.length() <= 0){
				cname = number;
			}
			contact.name = cname;
			ArrayList<String> contactInfo = new ArrayList<String>();
			// Type codes 1 to 6 each get a fixed label and any other non-null code a generic one.
			if(ptype != null) {
				if(ptype.equals("1")) {
					contactInfo.add("住宅电话");
				} else if(ptype.equals("2")) {
					contactInfo.add("手机号码");
				} else if(ptype.equals("3")) {
					contactInfo.add("单位电话");
				} else if(ptype.equals("4")) {
					contactInfo.add("单位传真");
				} else if(ptype.equals("5")) {
					contactInfo.add("住宅传真");
				} else if(ptype.equals("6")) {
					contactInfo.add("寻呼机号");
				} else {
					contactInfo.add("其他电话");
				}
			}
			
			contactInfo.add(number);
			contact.rows.add(contactInfo);
		}
		
		
		String[] projection = new String[] {
			    android.provider.Contacts.ContactMethods.NAME,
			    android.provider.Contacts.ContactMethods.DATA,
			    android.provider.Contacts.ContactMethods.PERSON_ID,
			    android.provider.Contacts.ContactMethods.KIND,
			    android.provider.Contacts.ContactMethods.TYPE
			};
		Cursor cur = getContentResolver().query(
				android.provider.Contacts.ContactMethods.CONTENT_URI, projection,
				null,
				null, null);
		
		while(cur.moveToNext()) {
			
			String gname = cur.getString(0);
			String email = cur.getString(1);
			String gcontactsId = cur.getString(2);
			String kinds = cur.getString(3);  //kinds = 1 是email
			String type = cur.getString(4);
			
			if(!kinds.equals("1")) { //不是email
				continue;
			}
			
			// Each row overwrites the group name, so the name from the last row read for that
			// person is kept.
			Contact contact = getOrCreateContact(gcontactsId);
			if(gname != null && gname.length()>0) {
				contact.name = gname;
			} else {
				contact.name = email;
			}
			ArrayList<String> contactInfo = new ArrayList<String>();

			if(type == null) {
				contactInfo.add("电子邮箱");
			} else if(type.equals("1")) {
				contactInfo.add("主要邮箱");
			} else if(type.equals("2")) {
				contactInfo.add("单位邮箱");
			} else {
				contactInfo.add("其他邮箱");
			}
			contactInfo.add(email);
			contact.rows.add(contactInfo);
		}
		cur.close();
		
		people.close();
	}
	
	/**
	 * Loads the device contacts when constructed and shows them as an expandable list, one group
	 * per contact id and one child per number or address.
	 */
	final class ContactPickerDialog extends Dialog {
		
		ExpandableListView contactListView;
		ExpandableListAdapter contactAdapter;
		
		public ContactPickerDialog(Context context) {
			super(context);
			
			// The shared collections are cleared first so building the dialog adds no groups
			// twice.
			contactOrder.clear();
			contactsById.clear();
			
			String phoneVer = Build.VERSION.RELEASE;
			
			if (phoneVer.startsWith("1.") == true){
				
				//小于2.0版本
				getList();
				
				
		
			}else{
				//大于1.0版本
				Uri phonecontacts = Uri.parse("content://com.android.contacts");
				String[] pProjection = new String[] { idColumn, displayNameColumn };
				// First pass creates a group for every row of the contacts table, in cursor order,
				// so contacts with no phone or email still appear, with no children.
				Cursor phones = managedQuery(Uri.withAppendedPath(
				        phonecontacts, "contacts"), 
				                        pProjection, null, null, null);
				
		        while(phones.moveToNext()) {
		        	String cname = phones.getString(phones
		        			.getColumnIndex(displayNameColumn));
		        	String guid = phones.getString(phones
		        			.getColumnIndex(idColumn));
			        Contact contact = getOrCreateContact(guid);
			        contact.name = cname;
				}
		        
		        // Column 0 is DATA1, which holds the number on phone rows; it is read into cname
		        // and becomes the row value, and rows join groups by CONTACT_ID.
		        String[] cProjection = new String[] { dataColumn, contactIdColumn, ContactsContract.CommonDataKinds.Phone.TYPE, displayNameColumn };
		        
		        Cursor cphones = getContentResolver().query(Uri.withAppendedPath(
			        Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "data"), 
			                        "phones"), 
			                        cProjection, null, null, null);
		        
		        while(cphones.moveToNext()) {
		            
		        	String cname = cphones.getString(0);
			        String guid = cphones.getString(1);
			        String ptype = cphones.getString(2);
			        String vCardName = cphones.getString(3);
			        
			        Contact contact = getOrCreateContact(guid);
			        // A non-empty display name from the data row replaces the group name;
			        // otherwise the DATA1 value is used.
			        if (vCardName == null || vCardName.length() <= 0){
			        	contact.name = cname;
			        }else{
			        	contact.name = vCardName;
			        }
			        ArrayList<String> contactInfo = new ArrayList<String>();
			        // A null type gets its own label here instead of the generic one.
			        if(ptype == null) {
						contactInfo.add("号　　码");
					} else if(ptype.equals("1")) {
						contactInfo.add("住宅电话");
					} else if(ptype.equals("2")) {
						contactInfo.add("手机号码");
					} else if(ptype.equals("3")) {
						contactInfo.add("单位电话");
					} else if(ptype.equals("4")) {
						contactInfo.add("单位传真");
					} else if(ptype.equals("5")) {
						contactInfo.add("住宅传真");
					} else if(ptype.equals("6")) {
						contactInfo.add("寻呼机号");
					} else {
						contactInfo.add("其他电话");
					}
			        contactInfo.add(cname);
					contact.rows.add(contactInfo);
				}
		        cphones.close();
		        
		        
		        String[] eProjection = new String[] { dataColumn, contactIdColumn, ContactsContract.CommonDataKinds.Phone.TYPE, displayNameColumn };
		        
		        // Same shape as the phone pass, over the email rows; type 1 and 2 get their own
		        // labels and others share one.
		        Cursor ephones = getContentResolver().query(Uri.withAppendedPath(
			        Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "data"), 
			                        "emails"), 
			                        eProjection, null, null, null);
		        
		        while(ephones.moveToNext()) {
		        	
		        	String cname = ephones.getString(0);
			        String guid = ephones.getString(1);
			        String ptype = ephones.getString(2);
			        String vCardName = ephones.getString(3);
			        
			        Contact contact = getOrCreateContact(guid);
			        if (vCardName == null || vCardName.length() <= 0){
			        	contact.name = cname;
			        }else{
			        	contact.name = vCardName;
			        }
			        ArrayList<String> contactInfo = new ArrayList<String>();
			        if(ptype == null) {
						contactInfo.add("电子邮箱");
					} else if(ptype.equals("1")) {
						contactInfo.add("主要邮箱");
					} else if(ptype.equals("2")) {
						contactInfo.add("单位邮箱");
					} else {
						contactInfo.add("其他邮箱");
					}
			        contactInfo.add(cname);
					contact.rows.add(contactInfo);
				}
		        ephones.close();
			}
	        
			setTitle("通讯录");
			
			contactListView = new ExpandableListView(this.getContext());
			contactAdapter = new BaseExpandableListAdapter() {
				
				public Object getChild(int groupPosition, int childPosition) {
					// Every adapter method resolves a group the same way: the position indexes
					// contactOrder for an id, and contactsById gives the Contact.
					Contact c = contactsById.get(contactOrder.get(groupPosition));
					return c.rows.get(childPosition);
				}

				public long getChildId(int groupPosition, int childPosition) {
					return childPosition;
				}

				public View getChildView(int groupPosition, int childPosition,
						boolean isLastChild, View convertView, ViewGroup parent) {
					ArrayList<String> cal = (ArrayList<String>) getChild(groupPosition, childPosition);
					// A new TextView is built on each call; convertView is not reused.
					TextView t = new TextView(ShareActivity.this);
					t.setText(cal.get(0) + ":" + cal.get(1));
					// Indentation depends on the same release check used for loading.
					if (phoneVer.startsWith("1.") == true){
						
						t.setPadding(30, 10, 10, 10);
					}else{
						t.setPadding(60, 10, 10, 10);
					}
					
					return t;
				}

				public int getChildrenCount(int groupPosition) {
					return contactsById.get(contactOrder.get(groupPosition)).rows.size();
				}

				public Object getGroup(int groupPosition) {
					return contactsById.get(contactOrder.get(groupPosition)).name;
				}

				public int getGroupCount() {
					return contactOrder.size();
				}

				public long getGroupId(int groupPosition) {
					return groupPosition;
				}

				public View getGroupView(int groupPosition, boolean isExpanded,
						View convertView, ViewGroup parent) {
					String guid = contactOrder.get(groupPosition);
					Contact c = contactsById.get(guid);
					TextView t = new TextView(ShareActivity.this);
					t.setText(c.name);
					if (phoneVer.startsWith("1.") == true){
						
						t.setPadding(10, 10, 10, 10);
					}else{
						t.setPadding(60, 10, 10, 10);
					}
					return t;
				}

				public boolean hasStableIds() {
					return true;
				}

				public boolean isChildSelectable(int groupPosition,
						int childPosition) {
					return true;
				}
			};
			contactListView.setAdapter(contactAdapter);
			contactListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// With 123 already typed, picking 456 gives 123,456; text ending in an ASCII
					// or full-width comma gets no extra comma, and an empty field gets just the
					// value.
					String to = receiverInput.getText().toString().trim();
					if (to.length() > 0){
						if (to.endsWith(",") == true || to.endsWith("，") == true){
							//不用加逗号
						}else{
							to = to + ",";
						}
					}
					
					// Element 1 of the row is the number or address; element 0 is its label.
					receiverInput.setText(to + contactsById.get(contactOrder.get(groupPosition)).rows.get(childPosition).get(1));
					Editable etext = receiverInput.getText();
					// Moves the cursor to the end so further typing follows the appended value.
					Selection.setSelection(etext, etext.length());
					
					// Closes through cancel rather than dismiss, so the override below runs and
					// re-enables the add icon.
					ContactPickerDialog.this.cancel();
					return false;
				}
			});
			setContentView(contactListView);
			// Zero is a transparent cache color, so scrolling does not paint an opaque background
			// behind the list.
			contactListView.setCacheColorHint(0);
		}

		@Override
		public void cancel() {
			// Re-enables the add icon disabled in onClick before the dialog was shown.
			addButton.setClickable(true);
			super.cancel();
		}
	}
	
	/**
	 * Returns the Contact for an id, creating it and recording the id in contactOrder on first
	 * sight; a repeated id returns the same object, keeping group order stable.
	 */
	private Contact getOrCreateContact(String guid) {
		Contact c = contactsById.get(guid);
		if(c == null) {
			c = new Contact();
			contactOrder.add(guid);
			contactsById.put(guid, c);
		}
		return c;
	}
	
	
	private boolean lacksRecipients(int lenNeeded)
	{
		// Full-width commas count as separators and one trailing comma is dropped; "a,b，c," splits
		// to three entries, so lacksRecipients(5) is true.
		String str = receiverInput.getText().toString().trim().replace('，',',');
		if (str.endsWith(","))
			str = str.substring(0,str.length()-1);
		String[] tmpRecipients = str.split(",");
		ArrayList<String> recipients = new ArrayList<String>();
		// Blank entries, such as from ",,", are not counted.
		for (int i = 0; i < tmpRecipients.length; i++)
			if (tmpRecipients[i] != null && tmpRecipients[i].trim().length() > 0)
				recipients.add(tmpRecipients[i]);
		return recipients.size() < lenNeeded;
	}

}
