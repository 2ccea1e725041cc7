/*
 * Exercises GalJsonUtil, GalHttpAccessUtils and GalInternet against an HttpServer that starts on a
 * free local port before each test and stops after it. The server routes by path: /echo answers
 * with the method, decoded query and decoded body as JSON, and /meta and /plain return HTML with
 * and without a charset meta tag. /missing answers 404 and any other path answers plain text.
 * serveOnce adds a raw socket that gives one answer with a header written by hand.
 */
package com.soltenex.utils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.Hashtable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The generic HTTP helpers against a small server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class NetHelpersTest {
	HttpServer server;
	String base;

	@Before
	public void serve() throws IOException {
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath();
				String body = read(ex.getRequestBody());
				String type = "text/plain";
				String answer;
				if (path.equals("/echo")) {
					type = "application/json";
					JSONObject jo = new JSONObject();
					try {
						jo.put("method", ex.getRequestMethod());
						// getRawQuery is null for a request with no query, and String.valueOf
						// turns that into the text null; decoding makes the JSON comparable to the
						// plain parameter values.
						jo.put("query", URLDecoder.decode(String.valueOf(ex.getRequestURI().getRawQuery()), "UTF-8"));
						jo.put("body", URLDecoder.decode(body, "UTF-8"));
					} catch (Exception e) {
						throw new IOException(e);
					}
					answer = jo.toString();
				} else if (path.equals("/meta")) {
					type = "text/html";
					answer = "<html><head><meta name=\"x\"><meta http-equiv=\"Content-Type\" content=\"text/html; charset=big5\"></head></html>";
				} else if (path.equals("/plain")) {
					type = "text/html";
					answer = "<html><body>no charset</body></html>";
				} else {
					answer = "not json";
				}
				ex.getResponseHeaders().set("Content-Type", type);
				byte[] bytes = answer.getBytes("UTF-8");
				// Only /missing gets 404, and its body is still the not-json text.
				ex.sendResponseHeaders(path.equals("/missing") ? 404 : 200, bytes.length);
				OutputStream out = ex.getResponseBody();
				out.write(bytes);
				out.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads to the end of the stream before decoding, so a multibyte character split across
		// two buffers is still decoded correctly.
		for (int n; (n = in.read(buf)) != -1;)
			bos.write(buf, 0, n);
		return bos.toString("UTF-8");
	}

	@Test
	public void jsonByGetEncodesItsParamsAndGivesNullOnBlankUrlOrBadAnswer() throws Exception {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("name", "a b&c=d");
		// The spaces around the URL must be trimmed, and the value's space, & and = must be
		// encoded so that /echo decodes the query back to name=a b&c=d.
		JSONObject jo = GalJsonUtil.getJSONObjectByeGet(" " + base + "/echo ", params);
		assertEquals("GET", jo.getString("method"));
		assertEquals("name=a b&c=d", jo.getString("query"));
		jo = GalJsonUtil.getJSONObjectByeGet(base + "/echo?x=1", params);
		// When the URL already has a query, params are appended after it with &, giving x=1&name=a
		// b&c=d.
		assertEquals("x=1&name=a b&c=d", jo.getString("query"));
		// A blank URL, a non-JSON answer and a 404 each give null.
		assertNull(GalJsonUtil.getJSONObjectByeGet("  ", params));
		assertNull(GalJsonUtil.getJSONObjectByeGet(base + "/text", params));
		assertNull(GalJsonUtil.getJSONObjectByeGet(base + "/missing", null));
	}

	@Test
	public void jsonByPostAndByUrl() throws Exception {
		Hashtable<String, String> params = new Hashtable<String, String>();
		// The non-ASCII value checks that the POST body is encoded so that the server's UTF-8
		// decoding gives the same text back.
		params.put("city", "广州");
		JSONObject jo = GalJsonUtil.getJSONObjectByePost(base + "/echo", params);
		assertEquals("POST", jo.getString("method"));
		assertEquals("city=广州", jo.getString("body"));
		assertNull(GalJsonUtil.getJSONObjectByePost("", params));
		assertNull(GalJsonUtil.getJSONObjectByePost(base + "/text", params));
		assertEquals("GET", GalJsonUtil.getJSONObjectByUrl(base + "/echo").getString("method"));
		assertNull(GalJsonUtil.getJSONObjectByUrl(base + "/text"));
	}

	@Test
	public void textByGetAndPost() throws Exception {
		assertEquals("not json", GalHttpAccessUtils.getDataFromInternet(base + "/text"));
		// getDataFromInternet gives an empty string on 404, whereas getStringFromInternetByPost
		// below gives null.
		assertEquals("", GalHttpAccessUtils.getDataFromInternet(base + "/missing"));
		assertEquals("a=1", new JSONObject(GalHttpAccessUtils.postDataToInternet(base + "/echo", "a=1")).getString("body"));
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("k", "v");
		assertEquals("k=v", new JSONObject(GalInternet.getStringFromInternetByPost(base + "/echo", params)).getString("body"));
		assertNull(GalInternet.getStringFromInternetByPost(base + "/missing", params));
	}

	/** Answers one request with a Content-Type header spelt as most servers spell it. */
	static int serveOnce(final String contentType) throws IOException {
		// Listens on loopback with a backlog of one; the socket is closed after its single answer.
		final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = ss.accept();
					// One read consumes the request before answering; its content is not parsed.
					s.getInputStream().read(new byte[4096]);
					// Content-Length 13 is the byte length of <html></html>.
					s.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: " + contentType
							+ "\r\nContent-Length: 13\r\nConnection: close\r\n\r\n<html></html>").getBytes("UTF-8"));
					s.close();
					ss.close();
				} catch (IOException e) {
					// Thrown on the server thread, so it ends only that thread and does not reach
					// the test.
					throw new RuntimeException(e);
				}
			}
		}.start();
		return ss.getLocalPort();
	}

	@Test
	public void charsetComesFromTheHeaderElseAMetaTagElseGbk() throws Exception {
		GalHttpAccessUtils util = new GalHttpAccessUtils();
		// The header says UTF-8, and the charset is expected back in lower case as utf-8.
		assertEquals("utf-8", util.getCharset("http://127.0.0.1:" + serveOnce("text/html; charset=UTF-8") + "/"));
		// No charset in the header, so the content attribute of the http-equiv meta tag supplies
		// big5.
		assertEquals("big5", util.getCharset(base + "/meta"));
		// Neither header nor meta tag names a charset, so GBK is expected.
		assertEquals("GBK", util.getCharset(base + "/plain"));
	}
}
