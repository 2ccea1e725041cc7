/*
 * Static helpers for the ad code: screen size and device facts, a cached device ID, file and asset
 * I/O, and logging. Screen size, the wide-screen flag and the UID are computed on first use and
 * kept in one static DisplayCache. Later calls therefore skip the system lookups and return the
 * first result even if the display changes. getUID hashes the device ID and appends a checksum
 * byte in hex. The file helpers report failure through return values and the log rather than
 * through exceptions.
 */
package com.norvivia;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/** norviVia 工具类*/
public class Utils {

	/// norviVia SDK Identifier
	public static final String TAG = "norviVia SDK";
	/// norviVia SDK Version String
	public static final String SDK_VERSION = "A2.31";
	/// 是否启用SD卡存储
	public static boolean sdEnabled = true;
	
	/// 显示缓存
	private static DisplayCache cache = new DisplayCache();

	/**屏幕分辨率缓存类*/
	static final class DisplayCache {
		/// 屏幕宽度 px
		public int screenWidth = -1;
		/// 屏幕高度 px
		public int screenHeight = -1;
		/// 是否为全屏手机
		public int fullScreen = -1;
		/// 设备UID
		public String uid = null;
	}

	/**判断设备是否为全屏（屏幕宽度超过640）
	 * @param context
	 * @return 1为全屏手机，0位普通手机
	 */
	public static int getIntFullScreen(Context context) {
		int fullScreen;
		// -1 marks the flag as not yet computed; for example, a portrait width of 720 caches 1 and
		// a width of 480 caches 0.
		if (cache.fullScreen == -1) {
			// getScreenWidth returns the shorter side, so the portrait width is what is compared
			// with 640.
			if (getScreenWidth(context) > 640)
				fullScreen = cache.fullScreen = 1;
			else
				fullScreen = cache.fullScreen = 0;
		} else {
			fullScreen = cache.fullScreen;
		}

		return fullScreen;
	}

	/**基本的String替换
	 * @param source 原始字符串
	 * @param s1 待替换字符的开始字符
	 * @param s2 待替换字符的结束字符
	 * @param target 替换的目标字符串
	 * @return 目标String
	 */
	public static String replaceString(String source, char s1, char s2, String target) 
	{
		// Only the first s1..s2 span is located, but replace swaps every copy of it. For example,
		// "a[x]b[x]" with '[', ']' and "Y" gives "aYbY".
		int start = source.indexOf(s1);
		if (start < 0)
			return source;
		
		// The search for s2 starts at s1 itself, so when s1 equals s2 the span is that one
		// character. A missing s2 gives -1 + 1 = 0, and the source comes back unchanged.
		int end = source.indexOf(s2, start) + 1;
		if (end <= 0)
			return source;
		
		// 截出s1~s2
		String substring = source.substring(start, end);
		// 替换
		String newString = source.replace(substring, target);
		
		return newString;
	}
	
	/**获取当前位置
	 * @param context
	 * @return 最后已知位置
	 */
	public static Location getLocation(Context context) {
		Location location = null;
		try {
			LocationManager lm;
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider's last fix is requested; null comes back when there is
			// none or when any call throws, for example without location permission.
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			logError(e);
		}
		
		return location;
	}
	
	/**WiFi是否可用
	 * @param context
	 * @return WiFi是否可用
	 */
	public static boolean isWifiEnabled(Context context) {
		if (context == null)
			return false;

		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Only the fully enabled state counts; the enabling and disabling states return false.
		return wm.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}
	
	/**取得当前ANDROID系统版本
	 * @return
	 */
	public static String getCurrentSdkVersion() {
		String sdkVersion = android.os.Build.VERSION.RELEASE;
		return sdkVersion;
	}

	/**取得用户UID
	 * @param context
	 * @return
	 */
	public static String getUID(Context context) {
		// Computed once per process and cached; later calls ignore the context.
		if (cache.uid == null) {

			String imei = getIMEI(context);
			
			// A null device ID is treated as empty, so sixteen zeros are hashed.
			int len = imei == null ? 0 : imei.length();
			
			String imei16 = "";
			// Left-pads with '0' to 16 characters: a 15-digit ID gets one zero, and an ID of 16 or
			// more characters gets none.
			for(int i=0;i< 16 - len;i++) {
				imei16+="0";
			}
			String uid;
			if(imei!=null) {
				imei16 = imei16 + imei;
			}
			uid = toMD5(imei16.getBytes());
			// Keeps the last 14 of the 32 hex digits of the MD5 string.
			uid = uid.substring(uid.length() - 14, uid.length());
			
			long chksum = checksum(uid.getBytes(), 14);

			// Only the low byte of the checksum is kept, as one or two lowercase hex digits with
			// no padding, so the UID is 15 or 16 characters long. For example, 0x0a appends "a".
			String chksum16 = Long.toHexString(chksum & 0xFF);
			cache.uid = uid + chksum16;
		}

		return cache.uid;
	}

	public static String toMD5(byte[] data) {
		String hashString = null;
		
		// If MD5 is unavailable, the exception is swallowed and null is returned.
		try {
			// MD5 Hash
			java.security.MessageDigest digest =
					java.security.MessageDigest.getInstance("MD5");
			
			byte[] hash = digest.digest(data);
			hashString = convertToHex(hash);
		} catch (NoSuchAlgorithmException e) {
        }

		return hashString;
	}

	public static String convertToHex(byte[] data) {

		// Each byte becomes two lowercase hex digits, high nibble first; for example, 0x3F gives
		// "3f".
		StringBuffer buf = new StringBuffer();
		for (byte byteData : data) {

			// Extract some bits and examine them
			int halfbyte = (byteData >>> 4) & 0x0F;
			int two_halfs = 0;

			do {
				// Add '0'(0x30) to the number 
				// to turn it into a char
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				// The second pass takes the low nibble, and the counter stops the loop after
				// exactly two digits.
				halfbyte = byteData & 0x0F;

				// Only go through this twice.
				two_halfs++;
				if (two_halfs > 1)
					break;
			} while(true);
		}

		return buf.toString();
	}

	/**校验计算
	 * @param barray 字节数组
	 * @param bch 参与计算的字节数
	 * @return 校验值
	 */
	private static long checksum(byte[] barray, int bch) {
		int i = 0;

		int crc = 0;
		int[] htable = new int[256];

		int index = 0;
		// Builds a 256-entry table. Each index is placed in the high byte of a 16-bit value, then
		// shifted left eight times, with 0x1021 XORed in whenever the top bit was set before the
		// shift.
		for (index = 0; index < 256; ++index) {
			int entry = index << 8;
			for (i = 0; i < 8; ++i) {
				if ((0x8000 & entry ) != 0) {
					entry = (entry << 1);
					entry &= 0xFFFF;
					entry ^= 0x1021;
				} else {
					entry = (entry << 1);
					entry &= 0xFFFF;
				}
			}
			htable[index] = entry;
		}

		char[] mm = "$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$".toCharArray();
		char[] bb = new char[31];
		int o = 0;
		while(bch-- != 0) {
			// A '$' byte starts a comparison of the next 30 bytes with a run of '$', and a
			// mismatch skips 150 bytes. getUID passes only hex digits, so this branch never runs
			// from there.
			if (barray[o] == '$') {
				System.arraycopy(barray, o, bb, 0, 30);
				bb[30] = 0;
				if (Arrays.equals(bb, mm)) {
				} else {
					o = o + 150;
					bch = bch - 150;
				}
			}

			// crc is held in a signed int; this maps it to its unsigned 32-bit value, so dividing
			// by 256 and masking reads bits 8 to 15.
			long ux = crc >= 0 ? crc : 4294967295L + crc + 1;
			int z = (int)((ux / 256) & 0xFF);
			int x = z ^ barray[o];
			x = x & 0xFF;
			i = htable[x];
			x = crc;
			x = x << 8;
			// crc is shifted left 8 and XORed with the table entry. It is not masked back to 16
			// bits, but getUID keeps only the low byte.
			crc = x ^ i;
			o++;
		}

		// Returns crc as an unsigned value in 0 to 4294967295.
		long k = crc >= 0 ? crc : 4294967295L + crc + 1;
		return k;
	}

	public static String getIMEI(Context context) {
		// getDeviceId returns null where the telephony service has no device ID.
		String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		return imei;
	}

	/**取得手机型号
	 * @return 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**保存文件到包目录
	 * @param cont 
	 * @param filename 文件名
	 * @param mode 写入模式
	 * @param filedata 二进制数据
	 * @return 是否保存成功
	 */
	public static boolean saveFileToPkg(Context cont, String filename, int mode, byte[] filedata) {
		// Nothing to write counts as success here, unlike saveFile, which returns false for the
		// same input.
		if (cont == null || filedata == null || filedata.length <= 0)
			return true;

		// An existing file is deleted first, so the write starts from an empty file whatever mode
		// is passed.
		if(fileExists(cont.getFilesDir().getPath(), filename)) {
			String filepath = cont.getFilesDir().getPath() + "/" + filename;
			deleteFile(cont, filepath);
		}

		boolean result = true;
		FileOutputStream fo = null;
        try {
			fo = cont.openFileOutput(filename, mode);
			fo.write(filedata);

		} catch (Exception e) {
			// A failed write or close turns the result to false; the error is only logged.
			result = false;
			logError(e);
			
		} finally {

			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e) {
					logError(e);
					result = false;
				}
			}
		}

		return result;
	}


	/**保存文件到指定目录
	 * @param cont
	 * @param filepath 文件存储路径
	 * @param filename 文件名
	 * @param filedata 二进制数据
	 * @return
	 */
	public static boolean saveFile(Context cont, String filepath, String filename, byte[] filedata) {

		if (cont == null || filedata == null || filedata.length <= 0)
			return false;

		FileOutputStream fo = null;
		try {

			File filedir = new File(filepath);
			if (!filedir.isDirectory()) {
				// The result of mkdirs is not checked; a failure shows up when createNewFile or
				// the stream throws, and false is returned.
				filedir.mkdirs();
			}

			File newfile = new File(filepath, filename);
			if (newfile.exists()) {

				newfile.delete();
			}

			newfile.createNewFile();

			fo = new FileOutputStream(newfile);
			fo.write(filedata);

		} catch (Exception e) {
			logError(e);
			return false;

		} finally {

			if (fo != null) {
				try {
					fo.close();
				} catch (Exception e) {
					// A close failure is printed, but the method still returns true.
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**从指定路径读取文件
	 * @param cont
	 * @param filepath 文件存储路径
	 * @param filename 文件名
	 * @return 返回二进制数据
	 */
	public static byte[] loadFile(Context cont, String filepath, String filename) {
		FileInputStream fi = null;
		byte[] filedata = null;
		try {
			File file = new File(filepath, filename);
			fi = new FileInputStream(file);

			// available() is taken as the file size, and a single read fills the buffer; null is
			// returned when the file cannot be opened.
			int len = fi.available();
			filedata = new byte[len];
			
			fi.read(filedata);

		} catch (Exception e) {
			logError(e);

		} finally {
			if (fi != null) {
				try {
					fi.close();
				} catch (Exception e) {
				}
			}
		}

		return filedata;
	}

	/**判断文件是否存在
	 * @param filepath 文件存储路径
	 * @param filename 文件名
	 * @return 文件是否存在
	 */
	public static boolean fileExists(String filepath, String filename) {

		// The two parts are joined with "/" without normalising, so a trailing slash on filepath
		// gives a doubled separator.
		String path = filepath + "/" + filename;

		File fullfile = new File(path);
		return fullfile.exists();
	}

	/**删除文件夹及文件夹下所有文件
	 * @param cont
	 * @param path 文件夹路径
	 * @return 是否删除成功
	 */
	public static boolean deleteDir(Context cont, String path) {
		if (cont == null)
			return false;

		File file = new File(path);
		// Only direct entries are deleted. A subdirectory that is not empty stays, so deleting
		// path then fails and false is returned.
		if (file.isDirectory()) {
			File files[] = file.listFiles();
			if (files != null) {
				for (File f : files) {
					f.delete();
				}
			}
			return file.delete();

		} else
			return false;
	}
	
	/**删除文件
	 * @param cont
	 * @param path 文件路径
	 * @return 是否删除成功
	 */
	public static boolean deleteFile(Context cont, String path) {
		if (cont == null)
			return false;

		boolean result = false;
		File file = new File(path);
		// Only regular files are deleted; a directory or a missing path returns false.
		if (file.isFile()) {
			result = file.delete();
		}
		return result;
	}
	
	/**获取设备宽度，竖屏状态下
	 * @param context
	 * @return 设备宽度,px
	 */
	public static int getScreenWidth(Context context) {
		// Both sides are read on the first call and swapped when needed, so the cached width is
		// the shorter side whatever the orientation was.
		if (cache.screenWidth == -1) {
			cache.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			cache.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			
			if(cache.screenWidth > cache.screenHeight) 
			{
				int temp = cache.screenWidth;
				cache.screenWidth = cache.screenHeight;
				cache.screenHeight = temp;
			}
		} 
		
		return cache.screenWidth;
	}

	/**获取设备高度，竖屏状态下
	 * @param context
	 * @return 设备高度,px
	 */
	public static int getScreenHeight(Context context) {
		// Shares the cache with getScreenWidth, so whichever runs first fills both values.
		if (cache.screenWidth == -1) {
			cache.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			cache.screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			
			if(cache.screenWidth > cache.screenHeight) 
			{
				int temp = cache.screenWidth;
				cache.screenWidth = cache.screenHeight;
				cache.screenHeight = temp;
			}
		} 
		
		return cache.screenHeight;
	}
	
	/**获取设备宽度
	 * @param context
	 * @return 设备宽度, px
	 */
	public static int getScreenWidth2(Context context) {
		// Uncached and not swapped, so this follows the current orientation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**获取设备高度
	 * @param context
	 * @return 设备高度, px
	 */
	public static int getScreenHeight2(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}


	// 获取assets文件资源
	public static InputStream getResFromAssets(Context context, String path) throws Exception {

		if (context == null || path == null)
			return null;

		AssetManager a = context.getAssets();
		return a.open(path);
	}

	/**获取位图
	 * @param context
	 * @param path 位图路径
	 * @return Drawable
	 */
	public static Drawable getDrawableFromAssets(Context context, String path) {
		InputStream is = null;
		Drawable d;
		try {
			is = getResFromAssets(context, path);
			// "src" is only the source name passed to the decoder.
			d = Drawable.createFromStream(is, "src");

		} catch (Exception e) {
			logError(e);
			// Any failure, including a missing asset, gives null after logging.
			return null;

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					logError(e);
				}
			}
		}

		return d;
	}

	/**随机数生成
	 * @return 随机数
	 */
	public static String getRandom()
	{
		// Math.random() is below 1, so the value ranges from 0 to 99,999,999 with no padding; for
		// example, 0.0123 gives "1230000".
		int rand = (int) (Math.random() * 100000000);
		return String.format("%d", rand);
	}
	
	/**日志显示
	 * @param e
	 */
	private static void logError(Exception e) 
	{
		if (e == null)
			return;
		
		// The exception message may be null, which Log.e refuses.
		Log.e("", String.valueOf(e.getMessage()));
	}

	public static String convertStreamToString(InputStream is) {
		// Lines are joined with no separator because readLine drops line ends; for example, "a\nb"
		// gives "ab".
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A read error returns null. The finally block still closes the stream, and a close
			// error also gives null, overriding any result.
			return null;
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return sb.toString();
	}
	
	/**检测Sd卡是否可用
	 * @return 
	 */
	public static boolean isSD()
	{
		if (!sdEnabled)
			return false;
		
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (Environment.getExternalStorageState().equals(
		        Environment.MEDIA_MOUNTED)) {
			
			return true;
		} else {
			
			return false;
		}
	}

	/**
	 * The share link of the banner on show: the trimmed content of its share element, or
	 * "noRespond" where no banner with sharing is loaded.
	 */
	public static String getShareResponse() {
		// Returns the first match in the map's iteration order; an ad that passes the check must
		// have non-null share content.
		for (AdResponse ad : NorviViaAdView.adInfoMap.values()) {
			if (ad != null && ad.share != null && !"none".equals(ad.share.type)
					&& "banner".equals(ad.attributes.get("type"))) {
				return ad.share.content.trim();
			}
		}
		return "noRespond";
	}
}
