package com.soltenex.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the servers the app talks to, on port 80 of this machine (stubs/hosts points their
 * names here): the ad server (adhost.example, test.adhost.example), the activation counter
 * (stats.example) and the cell-tower lookup (www.google.com/loc/json), each doing its work from
 * the data files in stubs/data.
 */
public class FakeServers {
	/**
	 * Every request that reached a stand-in, as "METHOD host/path?query", in order. It and the
	 * server are kept in the system properties, so that Robolectric's sandboxes, each with its own
	 * copy of this class, share the one server on port 80.
	 */
	@SuppressWarnings("unchecked")
	public static final List<String> requests = (List<String>) System.getProperties().computeIfAbsent(
			"galehome.fakeservers.requests", k -> Collections.synchronizedList(new ArrayList<String>()));

	public static void start() throws IOException {
		synchronized (System.getProperties()) {
			if (System.getProperties().get("galehome.fakeservers.server") == null)
				System.getProperties().put("galehome.fakeservers.server", serve());
		}
	}

	/**
	 * Routing goes by path alone. The Host header only goes into the record, so every host named
	 * in stubs/hosts reaches the same handlers, unlike separate real servers.
	 */
	static HttpServer serve() throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/activate/v1/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				activate(ex);
			}
		});
		server.createContext("/loc/json", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				locate(ex);
			}
		});
		HttpHandler ads = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				ad(ex);
			}
		};
		server.createContext("/p/", ads);
		server.createContext("/ads/", ads);
		server.createContext("/media/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				record(ex);
				String name = ex.getRequestURI().getPath().substring("/media/".length());
				java.nio.file.Path file = Paths.get("stubs/data/ads/media", name);
				if (name.matches("[A-Za-z0-9_.-]+") && Files.isRegularFile(file))
					reply(ex, 200, Files.readAllBytes(file), "image/png");
				else
					reply(ex, 404, "", "text/plain");
			}
		});
		HttpHandler recorder = new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				record(ex);
				reply(ex, 200, "ok", "text/plain");
			}
		};
		server.createContext("/track/", recorder);
		server.createContext("/gw/", recorder);
		// With no executor set, every request runs on the one server thread, so requests are
		// answered one at a time.
		server.start();
		return server;
	}

	/** The ad of the asked space id (pid) from stubs/data/ads, or an empty answer. */
	static void ad(HttpExchange ex) throws IOException {
		record(ex);
		String pid = param(ex.getRequestURI().getRawQuery(), "pid");
		java.nio.file.Path file = Paths.get("stubs/data/ads", pid + ".xml");
		if (pid != null && pid.matches("[A-Za-z0-9_-]+") && Files.isRegularFile(file))
			reply(ex, 200, Files.readAllBytes(file), "text/xml; charset=UTF-8");
		else
			reply(ex, 200, "", "text/xml");
	}

	static String md5(String s) throws Exception {
		MessageDigest md = MessageDigest.getInstance("MD5");
		return String.format("%032x", new BigInteger(1, md.digest(s.getBytes(StandardCharsets.UTF_8))));
	}

	/**
	 * Counts an activation of an app listed in stubs/data/stats-apps.txt whose sig matches the rest
	 * of its query: {"c":0}; a bad sig gives {"c":-1}, an app it does not count {"c":2}.
	 */
	static void activate(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		record(ex);
		int at = query == null ? -1 : query.lastIndexOf("&sig=");
		boolean ok = false;
		if (at > 0) {
			String signed = query.substring(0, at);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < signed.length(); i += 3)
				sb.append(signed.charAt(i));
			sb.append(signed);
			try {
				ok = md5(sb.toString()).equals(query.substring(at + 5));
			} catch (Exception e) {
				ok = false;
			}
		}
		boolean known = false;
		for (String line : Files.readAllLines(Paths.get("stubs/data/stats-apps.txt")))
			known |= line.trim().equals(param(query, "pack") + " " + param(query, "vs"));
		reply(ex, 200, "{\"c\":" + (!ok ? -1 : known ? 0 : 2) + "}", "application/json");
	}

	/** Answers the position of a tower in stubs/data/towers.txt, or {} for an unknown one. */
	static void locate(HttpExchange ex) throws IOException {
		String body = read(ex.getRequestBody());
		requests.add("POST " + ex.getRequestHeaders().getFirst("Host") + "/loc/json " + body);
		String answer = "{}";
		try {
			JSONObject tower = new JSONObject(body).getJSONArray("cell_towers").getJSONObject(0);
			for (String line : Files.readAllLines(Paths.get("stubs/data/towers.txt"))) {
				String[] f = line.trim().split("\\s+");
				if (line.startsWith("#") || f.length < 7)
					continue;
				if (Integer.parseInt(f[0]) == tower.getInt("cell_id")
						&& Integer.parseInt(f[1]) == tower.getInt("location_area_code")
						&& Integer.parseInt(f[2]) == tower.getInt("mobile_country_code")
						&& Integer.parseInt(f[3]) == tower.getInt("mobile_network_code")) {
					answer = "{\"location\":{\"latitude\":" + f[4] + ",\"longitude\":" + f[5] + ",\"accuracy\":" + f[6] + "}}";
				}
			}
		} catch (Exception e) {
			reply(ex, 400, "{}", "application/json");
			return;
		}
		reply(ex, 200, answer, "application/json");
	}

	/** Records the request; a POST's form body follows its address, decoded, after a space. */
	static void record(HttpExchange ex) throws IOException {
		String q = ex.getRequestURI().getRawQuery();
		String body = ex.getRequestMethod().equals("POST") ? " " + URLDecoder.decode(read(ex.getRequestBody()), "UTF-8") : "";
		requests.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath()
				+ (q == null ? "" : "?" + q) + body);
	}

	static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			bos.write(buf, 0, n);
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
		reply(ex, code, body.getBytes(StandardCharsets.UTF_8), type);
	}

	static void reply(HttpExchange ex, int code, byte[] body, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A query parameter's decoded value, or null. */
	public static String param(String query, String name) {
		if (query == null)
			return null;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (Exception e) {
					return null;
				}
			}
		}
		return null;
	}
}
