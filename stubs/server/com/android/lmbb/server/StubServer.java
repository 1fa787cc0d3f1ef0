/*
 * Stands in for the app's backend (rest.php?r=site/api): a small in-memory HTTP server, seeded from
 * stubs/server/data.json, that answers every method the app sends. SMS is never sent: the captcha
 * it would send is kept and read with captchaFor. Images are one placeholder PNG.
 */
package com.android.lmbb.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONObject;

/**
 * The stand-in backend. Requests: GET or POST (form fields) to /rest.php?r=site/api&method=... ;
 * every reply is {"done", "msg" on failure, "access_token" when issued, "retval"}.
 * /img?... answers a placeholder PNG, /apk?... a small file, /web?name=... a small HTML page;
 * /Feedback/create/client/app and /baobaoActivityTtcj/0/client/app are the site's feedback and lottery pages.
 */
public class StubServer {

	/** The seed data, read relative to the project root (the working directory). */
	static final String DATA = "stubs/server/data.json";

	private final HttpServer http;
	private final Backend backend;

	private StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		backend = new Backend(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8),
				"http://127.0.0.1:" + http.getAddress().getPort());
		http.createContext("/", this::serve);
		http.start();
	}

	/** Starts a server on the port (0 = any free port). */
	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	/** The value for the setting lmbb.api.url. */
	public String baseUrl() {
		return backend.host + "/rest.php?r=site/api&";
	}

	/** The value for the setting lmbb.web.url. */
	public String webUrl() {
		return backend.host;
	}

	/** The last SMS captcha the server would have sent to this phone, or null. */
	public String captchaFor(String phone) {
		synchronized (backend) {
			return backend.captchas.get(phone);
		}
	}

	/**
	 * A table of the live data, for a test to read or seed between requests: the tables of data.json and
	 * those the methods fill (users, cart, orders, order_goods, tickets, refunds, bills, coins, ...).
	 */
	public List<JSONObject> table(String name) {
		synchronized (backend) {
			return backend.rows(name);
		}
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8";
		Map<String, String> p = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		byte[] body;
		if (path.startsWith("/img")) {
			body = PNG;
			type = "image/png";
		} else if (path.startsWith("/apk")) {
			body = new byte[] { 'P', 'K', 5, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
			type = "application/vnd.android.package-archive";
		} else if (path.equals("/Feedback/create/client/app") || path.equals("/baobaoActivityTtcj/0/client/app")) {
			// the feedback form posts to feedback.item.add; the lottery page links to the prize address form
			body = ("<html><body>" + (path.startsWith("/Feedback") ? "<form method=\"post\" action=\"/rest.php?r=site/api\">"
					+ "<input type=\"hidden\" name=\"method\" value=\"feedback.item.add\"><textarea name=\"Feedback__content\">"
					+ "</textarea><input type=\"submit\" value=\"提交\"></form>"
					: "<a href=\"http://www.appshop.example/applottery\">领取奖品</a>") + "</body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (path.startsWith("/web")) {
			body = ("<html><body><h3>" + p.getOrDefault("name", "success") + "</h3></body></html>").getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			JSONObject reply;
			synchronized (backend) {
				reply = backend.call(p);
			}
			body = reply.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Adds the fields of a query string or form body; a repeated field keeps its last value. */
	private static void parse(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** The placeholder image: a 40x30 solid light-blue PNG. */
	private static final byte[] PNG = png(40, 30, 0xA0C8F0);

	private static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++)
						z.write(new byte[] { (byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb });
				}
			}
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(ihdr);
			d.writeInt(w);
			d.writeInt(h);
			d.write(new byte[] { 8, 2, 0, 0, 0 });
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		d.writeInt(data.length);
		d.write(t);
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
