/*
 * Turns a SAX event stream into a list of AppInfo entries, one for each appinfo element. Text
 * inside the child tags cn, name, pkg, v and dl sets the matching field on the entry currently
 * being built.
 */
package com.soltenex.galehome.internet;

import com.soltenex.galehome.basestruct.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLParserHandler extends DefaultHandler{
		private List<AppInfo> appInfos = null;
		private AppInfo currentAppInfo;
		private String tagName = null;
		private StringBuilder text = new StringBuilder();
		public  List<AppInfo> getAppInfos() {
			return appInfos;
		}
		@Override
		public void startDocument() throws SAXException {
			// Allocated per document, so one handler reused for another parse starts with a fresh
			// list.
			appInfos = new ArrayList<AppInfo>();
		}

		/**
		 * Text split across several calls is gathered, and each call sets the whole text so far.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// tagName is null after any closing tag, so whitespace between elements is skipped.
			// Text under the recognized tags needs an enclosing appinfo, because currentAppInfo is
			// null outside one.
			if(tagName != null){
				String data = text.append(ch, start, length).toString();
				if (tagName.equals("cn"))
					currentAppInfo.setClassName(data);
				else if (tagName.equals("name"))
					currentAppInfo.setName(data);
				else if (tagName.equals("pkg"))
					currentAppInfo.setPkgName(data);
				else if (tagName.equals("v"))
					currentAppInfo.setVersion(data);
				else if (tagName.equals("dl"))
					currentAppInfo.setDlUrl(data);
			}
		}

		/**
		 * Matches on localName, which the loader's namespace-aware parser fills.
		 */
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			if (localName.equals("appinfo")) {
				currentAppInfo = AppInfo.obtainAppInfo();
			} 
			this.tagName = localName;
			// Clears the text gathered for the previous element, so each tag's value starts empty.
			text.setLength(0);
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if (localName.equals("appinfo")) {
				// The entry is added only when its closing tag arrives, so a document cut off
				// inside an appinfo leaves that entry out.
				appInfos.add(currentAppInfo);
				currentAppInfo = null;
			}
			tagName=null;
		}

}
