/*
 * Reads typed values out of an org.json JSONObject and fetches JSON objects over HTTP. The readers
 * share one pattern. A null object, a missing key or an explicit JSON null gives the caller's
 * default. A value the library cannot convert throws inside the try, is logged through LogUtil and
 * also gives the default, so no reader throws. The fetchers send the request through GalInternet,
 * decode the body with GalStringUtil and parse it, returning null on any error. GalLocationFinder
 * reads its coordinates through getDoubleFromJsonObject.
 */
package com.soltenex.utils;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalJsonUtil {
	//****************************************************************************************************//
	//从JSONObject中取出各种数据类型的方法//
	/**
	 * 从JSONObject中取字符串
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static String getStringFromJsonObject(JSONObject obj, String key, String dfValue){
		String rs = dfValue;
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					rs = obj.getString(key);
					if(rs == null){
						return dfValue;
					}
					else{
						// Surrounding whitespace is stripped, e.g. "  abc " comes back as "abc"; a
						// value of only spaces becomes the empty string, not the default.
						return rs.trim();
					}
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}


	/**
	 * 从JSONObject中取整数
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static int getIntFromJsonObject(JSONObject obj, String key, int dfValue){
		int rs = dfValue;
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					// A value getInt cannot read as an int, such as the string "abc", throws
					// before rs is reassigned, so the catch leaves dfValue to be returned.
					rs = obj.getInt(key);
					return rs;
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}

	/**
	 * 从JSONObject中取浮点数
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static double getDoubleFromJsonObject(JSONObject obj, String key, double dfValue){
		double rs = dfValue;
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					rs = obj.getDouble(key);
					return rs;
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}

	/**
	 * 从JSONObject中取布尔值
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static boolean getBoolFromJsonObject(JSONObject obj, String key, boolean dfValue){
		boolean rs = dfValue;
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					rs = obj.getBoolean(key);
					return rs;
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}


	/**
	 * 从JSONObject中取长整数
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static long getLongFromJsonObject(JSONObject obj, String key, long dfValue){
		long rs = dfValue;
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					rs = obj.getLong(key);
					return rs;
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}

	/**
	 * 从JSONObject中取JSONObject
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static JSONObject getJSONObjectFromJsonObject(JSONObject obj, String key, JSONObject dfValue){
		JSONObject rs = dfValue; 
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					rs = obj.getJSONObject(key);
					return rs;
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}


	/**
	 * 从JSONObject中取JSONArray
	 * @param obj
	 * @param key
	 * @param dfValue
	 * @return
	 */
	public static JSONArray getJSONArrayFromJsonObject(JSONObject obj, String key, JSONArray dfValue){
		JSONArray rs = dfValue;
		try {
			if(obj != null){
				if (!obj.isNull(key)) {
					rs = obj.getJSONArray(key);
					// An empty array is treated like a missing one, so callers cannot tell [] from
					// an absent key; both give dfValue.
					if(rs.length() <= 0){
						return dfValue;
					}
					else{
						return rs;
					}
				} else {
					return rs;
				}
			}
		} catch (Exception e) {
			LogUtil.e(e.getMessage());
		}
		return rs;
	}

	//****************************************************************************************************//
	//从互联网上取得JSON数据的方法//

	//用HttpGet方式，从互联网上取得JSON数据，有错误时返回null//
	public static JSONObject getJSONObjectByeGet(String url, Hashtable<String, String> getParams){
		JSONObject jo = null;
		InputStream ins = null;
		try{
			if(url == null)
				return null;

			url = url.trim();
			if(url.length() == 0){
				return null;
			}

			// sb stays null when getParams is null; an empty Hashtable leaves an empty builder; in
			// both cases newurl falls back to the plain url.
			StringBuilder sb = null;
			//把getParams中的参数放到url中//
			if(getParams != null){
				// first becomes true after the first pair, so '&' goes only between pairs: {a=1,
				// b=2} gives a=1&b=2 in Hashtable iteration order, which is not fixed. Only values
				// are URL-encoded; keys go in as given.
				boolean first = false;
				//逐个放//
				Set<Entry<String, String>> argset = getParams.entrySet();
				Iterator<Entry<String, String>> iter = argset.iterator();
				sb = new StringBuilder();
				while(iter.hasNext()){
					Entry<String, String> entry = iter.next();
					if(first)
						sb.append("&");
					else
						first = true;
					sb.append(entry.getKey());
					sb.append("=");
					sb.append(GalStringUtil.urlEncode(entry.getValue()));
				}
			}
			//合并//
			if(sb != null && sb.length() > 0){
				String nstr = sb.toString();
				// The builder is reused: the query is saved in nstr, the builder cleared, then
				// rebuilt as url, separator, query.
				sb.delete(0, sb.length());
				sb.append(url);
				//判断是否还需要问号//
				if(url.indexOf("?") > -1){
					sb.append("&");
				}
				else{
					sb.append("?");
				}
				sb.append(nstr);
			}

			String newurl = (sb != null && sb.length() > 0) ? sb.toString() : url;
			LogUtil.i(newurl);
			ins = GalInternet.getInputStreamFromInternet(newurl);
			if(ins != null){
				String jt = GalStringUtil.decodeUTF8String(ins);
				if(jt != null){
					LogUtil.i(jt);
					// A body that is not a JSON object throws here and the catch turns it into a
					// null result.
					jo = new JSONObject(jt);
				}

			}
		}
		catch(Exception ex){
			LogUtil.e(ex.getMessage());
			jo = null;
		}
		try{
			// Runs after an exception too; if ins is null the NullPointerException is
			// swallowed here and jo, still null, is returned.
			ins.close();
		}catch(Exception ex){
		}
		return jo;
	}

	//用HttpPost方式，从互联网上取得JSON数据，有错误时返回null//
	public static JSONObject getJSONObjectByePost(String url, Hashtable<String, String> getParams){
		JSONObject jo = null;
		try{
			if(url == null)
				return null;

			url = url.trim();
			if(url.length() == 0){
				return null;
			}

			// Parameters go to GalInternet as given, and a null reply leaves jo null.
			String httpData = GalInternet.getStringFromInternetByPost(url, getParams);
			if(httpData != null){
				jo = new JSONObject(httpData);
			}
		}
		catch(Exception ex){
			LogUtil.e(ex.getMessage());
		}
		return jo;
	}

	//直接从网络上取得JSONObject//
	public static JSONObject getJSONObjectByUrl(String url){
		JSONObject ja = null;
		InputStream ins = null;

		try{
			// Unlike the GET variant, url is neither null-checked nor trimmed here; any exception
			// from the request ends in the catch with a null result.
			ins = GalInternet.getInputStreamFromInternet(url);
			if(ins != null){
				String ts = GalStringUtil.decodeUTF8String(ins);
				LogUtil.i(ts);
				if(ts != null){
					ja = new JSONObject(ts);
				}
			}
		}
		catch(Exception ex){			
			LogUtil.e(ex.getMessage());
			ja = null;
		}
		try{
			// Closing a null stream throws NullPointerException, which the empty catch swallows,
			// so ja is returned in every case.
			ins.close();
		}catch(Exception ex){}
		return ja;
	}



}
