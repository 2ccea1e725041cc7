/*
 * Reads and writes single typed values, or a whole map, in a named SharedPreferences file that
 * each call reopens with the given mode. Readers return the caller's default when the key is
 * absent, which SharedPreferences handles itself, or when any exception is thrown, which is
 * logged. Writers report false only when an exception escapes the edit.
 */
package com.soltenex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GalPreferencesUtil {
	//****************************************************************************************************//
	//读取各种数据类型的「首选项（快速存取）」
	/**
	 * 取得存放在首选项中的字符串
	 * @param ct
	 * @param key
	 * @return
	 */
	public static String getPreferencesString(Context ct, String PREFERENCE_NAME, int mode, String key, String dfValue){
		String rs = null;
		try{
			// getString throws ClassCastException when the key holds another type; the catch then
			// returns dfValue.
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			rs = sp.getString(key, dfValue);
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
			return dfValue;
		}
		return rs;
	}

	/**
	 * 取得存放在首选项中的整数
	 * @param ct
	 * @param PREFERENCE_NAME
	 * @param mode
	 * @param key
	 * @return
	 */
	public static int getPreferencesInt(Context ct, String PREFERENCE_NAME, int mode, String key, int dfValue){
		// The initial 0 never reaches the caller: the result comes from getInt, which supplies
		// dfValue for a missing key, or from the catch.
		int rs = 0;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			rs = sp.getInt(key, dfValue);
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
			return dfValue;
		}
		return rs;
	}

	public static boolean getPreferencesBoolean(Context ct, String PREFERENCE_NAME, int mode, String key, boolean dfValue){
		boolean rs = false;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			rs = sp.getBoolean(key, dfValue);
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
			return dfValue;
		}
		return rs;
	}

	public static float getPreferencesFloat(Context ct, String PREFERENCE_NAME, int mode, String key, float dfValue){
		float rs = 0;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			rs = sp.getFloat(key, dfValue);
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
			return dfValue;
		}
		return rs;
	}

	public static long getPreferencesLong(Context ct, String PREFERENCE_NAME, int mode, String key, long dfValue){
		long rs = 0;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			rs = sp.getLong(key, dfValue);
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
			return dfValue;
		}
		return rs;
	}

	public static Map<String, ?> getPreferencesMap(Context ct, String PREFERENCE_NAME, int mode){
		Map<String, ?> rsMap = null;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			// The map reflects every entry in the file; callers should treat it as read-only.
			// Failure gives null rather than an empty map.
			rsMap = sp.getAll();
		} catch (Exception ex) {
			LogUtil.e(ex.getMessage());
			return null;
		}
		return rsMap;
	}

	/**
	 * 向首选项中存入一个字符串
	 * @param ct
	 * @param PREFERENCE_NAME
	 * @param mode
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean writePreferenceString(Context ct, String PREFERENCE_NAME, int mode, String key, String value){
		boolean rs = true;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			// commit() writes synchronously, but its boolean result is not checked, so true here
			// means only that no exception was thrown.
			sp.edit().putString(key, value).commit();
		}catch(Exception ex){
			rs = false;
		}
		return rs;
	}

	/**
	 * 向首选项中存入一个布尔值
	 * @param ct
	 * @param PREFERENCE_NAME
	 * @param mode
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean writePreferenceBoolean(Context ct, String PREFERENCE_NAME, int mode, String key, Boolean value){
		boolean rs = true;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			// value is unboxed for putBoolean, so a null Boolean throws NullPointerException and
			// the method returns false.
			sp.edit().putBoolean(key, value).commit();
		}catch(Exception ex){
			rs = false;
		}
		return rs;
	}

	/**
	 * 向首选项中存入一个整数
	 * @param ct
	 * @param PREFERENCE_NAME
	 * @param mode
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean writePreferenceInt(Context ct, String PREFERENCE_NAME, int mode, String key, int value){
		boolean rs = true;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			sp.edit().putInt(key, value).commit();
		}catch(Exception ex){
			rs = false;
		}
		return rs;
	}

	/**
	 * 向首选项中存入一个浮点数
	 * @param ct
	 * @param PREFERENCE_NAME
	 * @param mode
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean writePreferenceFloat(Context ct, String PREFERENCE_NAME, int mode, String key, float value){
		boolean rs = true;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			sp.edit().putFloat(key, value).commit();
		}catch(Exception ex){
			rs = false;
		}
		return rs;
	}

	/**
	 * 向首选项中存入一个长整数
	 * @param ct
	 * @param PREFERENCE_NAME
	 * @param mode
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean writePreferenceLong(Context ct, String PREFERENCE_NAME, int mode, String key, long value){
		boolean rs = true;
		try{
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			sp.edit().putLong(key, value).commit();
		}catch(Exception ex){
			rs = false;
		}
		return rs;
	}

	public static boolean writePreferenceMap(Context ct, String PREFERENCE_NAME, int mode, Map<String, ?> map){
		boolean rs = false;
		try{
			// rs is set true before any work, so only an exception, e.g. a null map, makes the
			// result false.
			rs = true;
			SharedPreferences sp = ct.getSharedPreferences(PREFERENCE_NAME, mode);
			SharedPreferences.Editor editor = sp.edit();
			Set<String> keys = map.keySet();
			Iterator<String> it = keys.iterator();
			while(it.hasNext()){
				String key = it.next();

				Object value = map.get(key);
				// Each value is dispatched on its runtime type and converted through its string
				// form, e.g. Integer 5 becomes "5" and then 5. Other types, such as Double 1.5 or
				// null, are skipped without error.
				if(value instanceof Integer){
					editor.putInt(key, Integer.valueOf(String.valueOf(value)));
				}
				else if(value instanceof Boolean){
					editor.putBoolean(key, Boolean.valueOf(String.valueOf(value)));
				}
				else if(value instanceof Float){
					editor.putFloat(key, Float.valueOf(String.valueOf(value)));
				}
				else if(value instanceof Long){
					editor.putLong(key, Long.valueOf(String.valueOf(value)));
				}
				else if(value instanceof String){
					editor.putString(key, String.valueOf(value));
				}
			}
			// All puts are applied in this single commit, so an exception earlier in the loop
			// writes nothing.
			editor.commit();
		}catch(Exception ex){
			rs = false;
		}
		return rs;
	}
}
