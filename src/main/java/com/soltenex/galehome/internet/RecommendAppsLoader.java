/*
 * Supplies recommended-app lists. The local list is parsed from a bundled XML resource through
 * XMLParserHandler.
 */
package com.soltenex.galehome.internet;

import android.content.Context;

import com.soltenex.galehome.basestruct.AppInfo;
import com.soldevex.galehome.R;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RecommendAppsLoader {

	static OnlineAppsLoadedCallBack loadedCallBack;
	
	public static ArrayList<AppInfo> getLocalRecommendApps(Context ct) {
		ArrayList<AppInfo> appInfos = null;
		// Any resource or parse failure is printed and makes the method return null.
		try {
			InputStream fi = ct.getResources().openRawResource(
					R.raw.appinfos);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLParserHandler handler = new XMLParserHandler();
			sp.parse(fi, handler);
			fi.close();
			appInfos = (ArrayList<AppInfo>)handler.getAppInfos();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appInfos;
	}
	
	public static void getOnlineRecommendApps(OnlineAppsLoadedCallBack callBack){
		loadedCallBack = callBack;
		// The callback is stored and then called at once with null, on the caller's thread.
		callBack.LoadAppsFinish(null);
	}
	
	public interface OnlineAppsLoadedCallBack{
		public void LoadAppsFinish(ArrayList<AppInfo> apps);
	}
	
}
