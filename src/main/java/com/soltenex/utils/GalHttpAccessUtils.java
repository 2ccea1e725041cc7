/*
 * Fetches web content over HttpURLConnection. The GET and POST helpers read a 200 response fully
 * into memory, decode it as gb2312, and write a copy to external storage through writeToFile. They
 * return an empty string on any other status or on a caught failure. getCharset separately works
 * out a page's character set from its headers or meta tags; it opens the URL twice, once for
 * headers and once for the body.
 */
package com.soltenex.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class GalHttpAccessUtils {

	/**
	 * Charset used both to decode downloaded bodies and to encode the copies written to storage.
	 */
	public static final String ENCODING = "gb2312";

	/**
	 * Finds the charset from the Content-Type header, then from the first meta tag that mentions
	 * charset, and otherwise falls back to "GBK". A failed read of the page throws.
	 */
	public String getCharset(String strurl) throws IOException {

		String strencoding = null;
		URL url = new URL(strurl);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		urlConnection.connect();
		Map<String, List<String>> map = urlConnection.getHeaderFields();
		urlConnection.disconnect();
		Iterator<String> its = map.keySet().iterator();
		while (its.hasNext()) {

			String key = its.next();
			// Turns the header's value list into text, for example "[text/html; charset=utf-8]";
			// the text after "charset=" with "]" removed gives "utf-8". The key must match
			// "Content-Type" exactly, including case.
			String tmp = ((List<String>) map.get(key)).toString().toLowerCase();
			if (key != null && key.equals("Content-Type")) {

				int m = tmp.indexOf("charset=");
				if (m != -1) {

					strencoding = tmp.substring(m + 8)
							.replace("]", "");

					return strencoding;
				}
			}
		}

		StringBuffer sb = new StringBuffer();
		// A second request for the body, read with the platform default charset; line breaks are
		// dropped when lines are appended.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(url
					.openStream()))) {

			String line;
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {

			System.err.println(e);
			// a failed read is the caller's to handle, not a page without a charset
			throw e;

		}

		String htmlcode = sb.toString();
		String strbegin = "<meta";
		String strend = ">";
		int begin = htmlcode.indexOf(strbegin);
		while (begin > -1) {

			// end is relative to begin, so begin + end is the absolute index of the closing ">".
			int end = htmlcode.substring(begin).indexOf(strend);
			if (begin > -1 && end > -1) {

				String strtmp = htmlcode.substring(begin, begin + end)
						.toLowerCase();
				int inttmp = strtmp.indexOf("charset");
				if (inttmp > -1) {

					// end also equals strtmp's length, so this takes everything after "charset" up
					// to the tag end. For example, <meta charset="utf-8" gives ="utf-8", which is
					// stripped down to utf-8.
					strencoding = strtmp.substring(inttmp + 7, end)
							.replace("=", "").replace("/", "")
							.replace("\"", "").replace("'", "")
							.replace(" ", "");
					return strencoding;
				}
			}

			// skip past the current <meta so the next one is found
			htmlcode = htmlcode.substring(begin + strbegin.length());
			begin = htmlcode.indexOf(strbegin);
		}

		strencoding = getFileEncoding(url);
		// getFileEncoding returns null as shown, so this branch supplies "GBK".
		if (strencoding == null) {

			strencoding = "GBK";
		}

		return strencoding;
	}

	public static String getFileEncoding(URL url) {
		@SuppressWarnings("unused")
		Charset charset = null;
		return null;
	}
	
    public static String getDataFromInternet(String host) {
        String rs = "";
        URL url = null;
        byte bf[] = new byte[4096];
        HttpURLConnection connect = null;
        try {
            url = new URL(host);
            connect = (HttpURLConnection) url.openConnection();
            connect.setDoInput(true);
            // Waits 5 s to connect and 30 s for each read; a timeout surfaces as an IOException
            // and the method returns "".
            connect.setConnectTimeout(5000);
            connect.setReadTimeout(30*1000);
            int code = connect.getResponseCode();
            LogUtil.i("Get code   :" + code);
            if(code == 200) {
                InputStream is = connect.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                // Starts with a 1 MB buffer, which grows if the body is larger.
                ByteArrayBuffer baf = new ByteArrayBuffer(1024*1024);
                int current;
                while((current=bis.read(bf)) != -1) {
                    baf.append(bf, 0, current);
                }
                bis.close();
                connect.disconnect();
                rs = new String(baf.toByteArray(),ENCODING);
                // If this write throws, the IOException catch only logs it, and the already
                // decoded rs is still returned.
                writeToFile("baidu.html", rs);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }  finally {
            if (connect != null)
                connect.disconnect();
        }
        return rs;
    }
    
    public static String postDataToInternet(String host, String body) {
        String rs = "";
        URL url = null;
        byte bf[] = new byte[4096];
        HttpURLConnection connect = null;
        try {
            url = new URL(host);
            connect = (HttpURLConnection) url.openConnection();
            connect.setDoOutput(true);
            connect.setRequestMethod("POST");
            String content = body;
            // The body is encoded with the platform default charset, and no timeouts are set on
            // this connection.
            connect.getOutputStream().write(content.getBytes());
            connect.getOutputStream().flush();
            connect.getOutputStream().close();
            int code = connect.getResponseCode();
            LogUtil.i("Post code   :" + code);
            if(code == 200) {
                InputStream is = connect.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                ByteArrayBuffer baf = new ByteArrayBuffer(1024*1024);
                int current;
                while((current=bis.read(bf)) != -1) {
                    baf.append(bf, 0, current);
                }
                bis.close();
                connect.disconnect();
                rs = new String(baf.toByteArray(),ENCODING);
                writeToFile("Post_baidu.html", rs);
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        } finally {
            if (connect != null)
                connect.disconnect();
        }
        return rs;
    }
    
    public static void writeToFile(String fileName,String body) throws IOException {
        String sdStatus = Environment.getExternalStorageState();
        // Skips the copy silently when external storage is not mounted.
        if(!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        String fileName1 = fileName;
        File path = Environment.getExternalStorageDirectory();
        File file = new File(path,fileName1);
        // Overwrites a file of this name at the root of external storage; try-with-resources
        // closes the stream even if the write fails.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(body.getBytes(ENCODING));
        }
    }
}
