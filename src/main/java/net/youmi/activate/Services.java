/*
 * Sends a one-time activation request for the installed app version to a statistics server, and
 * records success in a private properties file so that later checks can skip the request.
 * RuntimeData reads device identifiers into static fields and caches them. CounterServices builds
 * a query from those identifiers and the package info, signs it, and sends it through Util's HTTP
 * helpers, which choose a proxy by the current network name and parse the reply as JSON. The
 * marker key is a digest of the package name, version code and version name, so each new app
 * version counts as unmarked. Failures are swallowed and reported as false or null.
 */
package net.youmi.activate;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 服务内部的Services类
 * 
 */
class Services {

	/**
	 * 应用数据类
	 * 
	 */
	static class RuntimeData {

		/**
		 * Cached identifiers, all filled together by initDeviceInfo; null means not yet read or
		 * not available, and each getter reruns the whole read while its own field is still null.
		 */
		private static String android_id;
		private static String imei;
		private static String imsi;
		/**
		 * Holds the Android id only when no IMEI or IMSI was obtained, and an empty string
		 * otherwise; it is never null after initDeviceInfo returns.
		 */
		private static String bd;

		/**
		 * 初始化设备信息
		 * 
		 * @param context
		 */
		static void initDeviceInfo(Context context) {
			// Each identifier is read in its own try block, so one failure, such as a missing
			// permission, leaves only that field null and the other reads still run.
			try {
				android_id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			} catch (Exception ex) {

			}
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {

					try {
						// The IMSI is only trimmed, unlike the IMEI below, which is also stripped
						// of separators.
						String imsi_temp = telephonyManager.getSubscriberId();
						if (imsi_temp != null)
							imsi = imsi_temp.trim();
					} catch (Exception ex) {

					}

					try {
						String imei_temp = telephonyManager.getDeviceId();
						// Normalises the device id by removing spaces, hyphens and newlines, then
						// keeping only the text after a "MEID:" label; for example "MEID: A0-12"
						// becomes "MEID:A012" and then "A012".
						if (imei_temp != null) {
							imei = imei_temp;
							if (imei != null) {
								if (imei.indexOf(" ") > -1) {
									imei = imei.replace(" ", "");
								}
								if (imei.indexOf("-") > -1) {
									imei = imei.replace("-", "");
								}

								if (imei.indexOf("\n") > -1) {
									imei = imei.replace("\n", "");
								}

								String meidPrefix = "MEID:";
								int stratIndex = imei.indexOf(meidPrefix);
								if (stratIndex > -1) {
									imei = imei
											.substring((stratIndex + meidPrefix
													.length()));
								}

								imei = imei.trim();
							}
						}
					} catch (Exception ex) {

					}
				}
			} catch (Exception ex) {

			}

			// Both branches fall back to the Android id when IMEI and IMSI are each null or empty;
			// for example IMEI "" with IMSI null fails the first test but passes the second, while
			// any non-empty IMEI or IMSI gives an empty bd.
			if (imei == null && imsi == null) {
				bd = android_id == null ? "" : android_id;
			} else if ((imei == null || imei.length() == 0)
					&& (imsi == null || imsi.length() == 0)) {
				bd = android_id == null ? "" : android_id;
			} else {
				bd = "";
			}

		}

		/**
		 * 获取Android的id
		 * 
		 * @param context
		 * @return
		 */
		static String getAndroid_Id(Context context) {
			// A null field triggers a full initDeviceInfo, which also overwrites the other cached
			// fields.
			if (android_id == null)
				initDeviceInfo(context);
			return android_id;
		}

		/**
		 * 获取设备的imei
		 * 
		 * @param context
		 * @return 设备的imei
		 */
		static String getImei(Context context) {
			// On a device that reports no IMEI this field stays null, so every call repeats the
			// device lookup.
			if (imei == null)
				initDeviceInfo(context);
			return imei;
		}

		/**
		 * 获取sim卡的imsi
		 * 
		 * @param context
		 * @return sim卡的imsi
		 */
		static String getImsi(Context context) {
			if (imsi == null)
				initDeviceInfo(context);
			return imsi;
		}

		/**
		 * 获取硬件编号bd
		 * 
		 * @param context
		 * @return 硬件编号bd
		 */
		static String getBd_Address(Context context) {
			if (bd == null)
				initDeviceInfo(context);
			return bd;
		}

	}

	/**
	 * 统计类服务
	 * 
	 */
	static class CounterServices {

		/**
		 * Name of the private marker file, and the value stored under each version's key;
		 * hasMarked requires an exact match with this value.
		 */
		static final String fileName = "DEA9FDB273364be9BCC0D973046D3BFD";
		static final String value = "C077E84209214ba18C0797FA8E4B021D";
		static final String url = "http://stats.example/activate/v1/?";

		/**
		 * 向服务器发送激活请求
		 * 
		 * @param context
		 * @return true : 激活成功<br>
		 *         false : 激活失败<br>
		 */
		static boolean activate(Context context, int channelID) {
			// The query is built in a fixed order, and sig is computed over exactly the text
			// before "&sig=", so any change to parameter order or encoding changes the signature.
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				if (pi == null)
					return false;

				int vn = pi.versionCode;
				String vs = pi.versionName;
				String pack = pi.packageName;

				StringBuilder sb = new StringBuilder(256);
				sb.append("bd=");
				// A null identifier makes URLEncoder throw, and urlEncode turns that into an empty
				// value, as in "bd=".
				sb.append(Util.Encoder.urlEncode(RuntimeData
						.getBd_Address(context)));
				sb.append("&ei=");
				sb.append(Util.Encoder.urlEncode(RuntimeData.getImei(context)));
				sb.append("&si=");
				sb.append(Util.Encoder.urlEncode(RuntimeData.getImsi(context)));
				sb.append("&pack=");
				sb.append(Util.Encoder.urlEncode(pack));
				sb.append("&vs=");
				sb.append(Util.Encoder.urlEncode(vs));
				sb.append("&vn=");
				sb.append(vn);
				sb.append("&chn=");
				// Negative channel ids are sent as 0; for example -5 gives "chn=0".
				sb.append(channelID < 0 ? 0 : channelID);
				sb.append("&src=3");
				String sig = Util.Encoder.sencode(sb.toString());
				sb.append("&sig=");
				sb.append(sig);

				String httpUrl = url;
				httpUrl += sb.toString();

				JSONObject jo = Util.HttpConnectionUtil.getJsonObjectResponse(
						context, httpUrl);
				if (jo == null)
					return false;

				// Only a reply whose "c" field is 0 counts as activated; a missing field throws
				// JSONException, which falls through to false.
				int code = jo.getInt("c");
				if (code != 0)
					return false;

				return true;
			} catch (Exception e) {

			}
			return false;
		}

		/**
		 * 获得统计标志文件中的key
		 * 
		 * @param context
		 * @return
		 */
		static String getMarkKey(Context context) {
			// For package "a.b", version code 3 and version name "1.0", the digest input is
			// "a.b31.0"; the result is null if the package info cannot be read.
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				if (pi != null) {
					StringBuilder sb = new StringBuilder(256);
					sb.append(pi.packageName);
					sb.append(pi.versionCode);
					sb.append(pi.versionName);
					return Util.Encoder.md5(sb.toString());
				}
			} catch (Exception e) {

			}
			return null;
		}

		/**
		 * 打本地统计标志
		 * 
		 * @param context
		 * @return true 成功打上标志<br>
		 *         false 打标志失败<br>
		 */
		static boolean mark(Context context) {

			// MODE_APPEND adds a new properties block instead of replacing the file, so keys for
			// several versions can coexist; Properties.load later merges every block.
			OutputStream os = null;

			try {
				String key = getMarkKey(context);
				if (key == null)
					return false;

				Properties p = new Properties();
				p.setProperty(key, value);
				os = context.openFileOutput(fileName,
						Context.MODE_APPEND);
				p.store(os, null);
			} catch (Exception e) {
				try {
					os.close();
				} catch (Exception ex) {

				}
				return false;
			}
			try {
				os.close();
			} catch (Exception e) {

			}
			return true;
		}

		/**
		 * 是否已经打上统计标志
		 * 
		 * @param context
		 * @return true 以前已经打上标志<br>
		 *         false 以前未打上标志<br>
		 */
		static boolean hasMarked(Context context) {
			// True only when the value stored under the current version's key equals value; a
			// missing file throws and yields false, which makes Counter send the request.
			InputStream in = null;
			try {
				in = context.openFileInput(fileName);
				Properties p = new Properties();
				p.load(in);
				try {
					in.close();
				} catch (Exception ex) {

				}
				return !(p.containsKey(getMarkKey(context)) == false || p
						.getProperty(getMarkKey(context)).equals(value) == false);
			} catch (Exception ex) {
				try {
					in.close();
				} catch (Exception e) {

				}
			}
			return false;
		}
	}

	/**
	 * 工具车类
	 * 
	 */
	static class Util {

		/**
		 * 编码类
		 * 
		 */
		static class Encoder {

			/**
			 * 对字符串进行URL编码
			 * 
			 * @param str
			 *            字符串
			 * @return 编码后的字符串
			 */
			static String urlEncode(String str) {
				// URLEncoder uses form encoding, where spaces become "+", and these are switched
				// to "%20", so "a b" becomes "a%20b"; any failure, including null input, returns
				// "".
				String result = "";
				try {
					result = URLEncoder.encode(str, "UTF-8");
					if (result.indexOf("+") > -1)
						result = result.replace("+", "%20");
				} catch (Exception e) {
				}
				return result;
			}

			/**
			 * 生成32位MD5摘要
			 * 
			 * @param string
			 * @return 如果失败,返回null
			 */
			static String md5(String string) {
				if (string == null || string.length() <= 0) {
					return null;
				}

				try {
					MessageDigest messageDigest = MessageDigest
							.getInstance("MD5");
					// getBytes uses the platform default charset, so the digest of non-ASCII input
					// depends on that charset.
					byte[] mdbyte = string.getBytes();
					messageDigest.update(mdbyte, 0, mdbyte.length);
					// The format "%032x" pads with leading zeros, so the hex string is always 32
					// characters even when the leading digest bytes are zero.
					return String.format("%032x", new BigInteger(1,
							messageDigest.digest()));
				} catch (Exception e) {
					return null;
				}
			}

			/**
			 * SEncode编码算法
			 * 
			 * @param str
			 * @return
			 */
			static String sencode(String str) {
				// Prefixes the input with every third character, starting at index 0, and then
				// hashes the result; for "abcdefg" md5 receives "adg" + "abcdefg", which is
				// "adgabcdefg".
				StringBuilder sb = new StringBuilder(256);
				for (int i = 0; i < str.length(); i += 3)
					sb.append(str.charAt(i));
				sb.append(str);
				return md5(sb.toString());
			}
		}

		/**
		 * 网络链接通信类
		 * 
		 */
		static class HttpConnectionUtil {

			/**
			 * Compared against the trimmed, lower-cased name that getApnName returns.
			 */
			final static String APN_INTERNET = "internet";
			final static String APN_CMWAP = "cmwap";
			final static String APN_CMNET = "cmnet";
			final static String APN_3GWAP = "3gwap";
			final static String APN_3GNET = "3gnet";
			final static String APN_UNIWAP = "uniwap";
			final static String APN_UNINET = "uninet";
			final static String APN_CTWAP = "#777";
			final static String APN_CTNET = "#777";
			final static String APN_WIFI = "wifi";
			final static String APN_UNKNOW = "";

			/**
			 * 判断当前网络链接通道是否wifi
			 * 
			 * @param context
			 *            上下文对象
			 * @return true wifi<br>
			 *         false 非wifi<br>
			 */
			static boolean isInWifi(Context context) {
				// True for every non-mobile connection, because getApnName reports all of them as
				// wifi.
				String apn = getApnName(context);
				return apn.equals(APN_WIFI);
			}

			/**
			 * 获取当前网络链接的名称
			 * 
			 * @param context
			 *            上下文对象
			 * @return 当前网络链接的名称,如果获取失败，每次都会返回APN_UNKNOW
			 */
			static String getApnName(Context context) {
				// Stays empty without the ACCESS_NETWORK_STATE permission, when no network is
				// available, when a mobile network gives no extra info, or on any exception.
				String apn = APN_UNKNOW;
				try {
					if (context
							.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_DENIED) {
						ConnectivityManager info = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo netWorkInfo = info.getActiveNetworkInfo();
						if (netWorkInfo != null && netWorkInfo.isAvailable()) {
							// 非移动网络一律视为wifi
							if (netWorkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
								apn = APN_WIFI;
							} else {
								String _apn = netWorkInfo.getExtraInfo();
								if (_apn != null) {
									apn = _apn.trim().toLowerCase();
								}
							}
						}
					}
				} catch (Exception ex) {

				}
				return apn;
			}

			/**
			 * 根据当前网络链接的名称获取链接工具
			 * 
			 * @param URL
			 *            一个URL对象
			 * @param apn
			 *            当前网络链接的名称
			 * @return 链接工具HttpURLConnection,如果获取失败返回null
			 */
			static HttpURLConnection getHttpURLConnectionByApnName(URL URL,
					String apn) {
				if (URL == null)
					return null;
				// On the cmwap APN the connection goes through a fixed HTTP proxy; if opening it
				// fails, the code falls through to a direct connection.
				if (apn.equals(APN_CMWAP)) {
					Proxy proxy = new Proxy(Proxy.Type.HTTP,
							new InetSocketAddress("10.0.0.172", 80));
					try {
						return (HttpURLConnection) URL.openConnection(proxy);
					} catch (Exception ex) {

					}
				}

				try {
					return (HttpURLConnection) URL.openConnection();
				} catch (Exception ex) {

				}
				return null;
			}

			/**
			 * 获取到一个链接工具(HttpURLConnection)
			 * 
			 * @param context
			 * @param url
			 * @return 链接工具(HttpURLConnection)
			 */
			static HttpURLConnection getHttpUrlConnection(Context context,
					String url) {
				// Returns null without the INTERNET permission, so callers cannot tell this case
				// apart from a network failure.
				if (context
						.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_DENIED) {
					return null;
				}

				try {
					URL URL = new URL(url);
					String apnName = getApnName(context);

					return getHttpURLConnectionByApnName(URL, apnName);

				} catch (Exception ex) {

				}

				return null;
			}

			/**
			 * 根据URL得到输入流
			 * 
			 * @param context
			 * @param url
			 * @return 输入流对象InputStream
			 */
			static InputStream getHttpInputStream(Context context, String url) {
				HttpURLConnection conn = getHttpUrlConnection(context, url);
				if (conn == null)
					return null;

				InputStream inputStream = null;
				try {
					// A GET request, with the whole query carried in the URL built by
					// CounterServices.activate.
					conn.setRequestMethod("GET");
					conn.setDoInput(true);
					conn.connect();
					inputStream = conn.getInputStream();
				} catch (Exception e) {

				}
				return inputStream;

			}

			/**
			 * 根据URL直接得到返回字符串
			 * 
			 * @param url
			 * @return 从服务器获得的字符串
			 */
			static String getHttpResponseString(Context context, String url) {
				InputStream stream = null;
				try {
					stream = getHttpInputStream(context, url);
					if (stream != null) {
						byte[] buffer = new byte[512];
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// Reads until read returns 0 or -1, and decodes as UTF-8 only after all
						// bytes are collected, so multi-byte characters split across 512-byte
						// chunks decode correctly.
						while (true) {
							int read = stream.read(buffer);
							if (read <= 0) {
								break;
							}
							baos.write(buffer, 0, read);
						}
						try {
							stream.close();
						} catch (Exception ex) {

						}
						String rsp = baos.toString("utf-8");
						try {
							baos.close();
						} catch (Exception ex) {

						}
						return rsp;
					}
				} catch (Exception e) {
					try {
						stream.close();
					} catch (Exception ex) {

					}
				}
				return null;
			}

			/**
			 * 根据URL直接得到返回JSONObject对象
			 * 
			 * @param url
			 * @return 返回JSONObject对象
			 */
			static JSONObject getJsonObjectResponse(Context context, String url) {
				try {
					String rsp = getHttpResponseString(context, url);
					// A null response stays null, and malformed JSON throws and is also returned
					// as null.
					return rsp == null ? null : new JSONObject(rsp);
				} catch (Exception ex) {

				}
				return null;
			}
		}
	}

}
