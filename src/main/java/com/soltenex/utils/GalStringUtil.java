package com.soltenex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GalStringUtil {

	/**
	 * URL-encodes the text as UTF-8; null gives an empty string.
	 */
	public static String urlEncode(String text) {
		if (text == null)
			return "";
		try {
			// Form encoding: a space becomes '+', not %20.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LogUtil.e(e.toString());
			// Every Java platform must support UTF-8. If this catch is ever reached, the text is
			// returned unencoded.
			return text;
		}
	}

	/**
	 * Reads the whole stream and decodes it as UTF-8 text.
	 */
	public static String decodeUTF8String(InputStream ins) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		// Reads to the end of the stream but does not close it; the caller owns the stream.
		while ((len = ins.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
}
