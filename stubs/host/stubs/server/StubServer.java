// Stands in for the app's web servers (books.example, manybook.example, point.service.example, adserver.example, ads.example):
// one in-process HTTP server on 127.0.0.1; the JVM's proxy setting sends every request to it and it routes on the Host header.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public final class StubServer {
	private static StubServer instance;
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());
	private static final Set<String> DOWN = ConcurrentHashMap.newKeySet();
	private static final Set<String> UNSIZED = ConcurrentHashMap.newKeySet();
	private static final Map<String, byte[]> REPLIES = new ConcurrentHashMap<>();
	private static final Map<String, CountDownLatch> HELD = new ConcurrentHashMap<>();
	private static byte[] png;
	private final HttpServer server;

	private StubServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server once (per class loader) and points the JVM's HTTP proxy at it; returns the instance. */
	public static synchronized StubServer start() {
		if (instance == null) {
			reset();
			HttpServer[] made = new HttpServer[1];
			// created from a daemon thread, so the server's own threads are daemons too and never keep the JVM alive
			Thread t = new Thread(() -> {
				try {
					made[0] = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
				made[0].createContext("/", StubServer::handle);
				made[0].setExecutor(Executors.newCachedThreadPool(r -> {
					Thread d = new Thread(r, "stub-server");
					d.setDaemon(true);
					return d;
				}));
				made[0].start();
			});
			t.setDaemon(true);
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			instance = new StubServer(made[0]);
		}
		// Unlike on a device, every plain-HTTP request in the JVM goes to this server whatever its
		// host; https.proxyHost is not set, so HTTPS is not redirected.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(instance.port()));
		return instance;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Back to the initial catalogue, comments, points and counters; no host down; empty request log. */
	public static synchronized void reset() {
		BookService.reset();
		PointService.POINTS.clear();
		AdService.IMPRESSIONS.clear();
		AdService.CLICKS.clear();
		DOWN.clear();
		UNSIZED.clear();
		REPLIES.clear();
		HELD.clear();
		LOG.clear();
	}

	/** A down host closes every connection without a reply: the app's request fails with an IOException. */
	public static void setDown(String host, boolean down) {
		if (down) DOWN.add(host); else DOWN.remove(host);
	}

	/** Until reset, the reply on this path is sent with no length (chunked), as by a server that does not know it. */
	public static void sendUnsized(String path) {
		UNSIZED.add(path);
	}

	/** Until reset, requests on this path get this text as the reply instead of the service's. */
	public static void reply(String path, String text) {
		REPLIES.put(path, xml(text));
	}

	/** Until reset, requests on this path wait (up to 10 s) for the gate to open before they are answered: a slow network. */
	public static void hold(String path, CountDownLatch gate) {
		HELD.put(path, gate);
	}

	/** Requests so far, oldest first: "host path?query", followed by " " and the body for a request with one. */
	public static List<String> log() {
		synchronized (LOG) {
			return new ArrayList<>(LOG);
		}
	}

	/** Number of logged requests containing the text. */
	public static int count(String text) {
		return (int) log().stream().filter(s -> s.contains(text)).count();
	}

	/** The point service's uuid -> Point1 table of one idService (67: v1, 1023: v2); live, tests may put into it. */
	public static Map<String, Integer> points(int idService) {
		return PointService.points(idService);
	}

	public static int impressions(String adsId) {
		return AdService.IMPRESSIONS.getOrDefault(adsId, 0);
	}

	public static int clicks(String adsId) {
		return AdService.CLICKS.getOrDefault(adsId, 0);
	}

	private static void handle(HttpExchange ex) {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String host = ex.getRequestHeaders().getFirst("Host");
			host = (host == null ? ex.getRequestURI().getHost() : host.replaceFirst(":\\d+$", "")).toLowerCase();
			String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
			String form = new String(body, StandardCharsets.UTF_8);
			LOG.add(host + " " + path + (query == null ? "" : "?" + query) + (body.length == 0 ? "" : " " + form));
			CountDownLatch gate = HELD.get(path);
			if (gate != null) gate.await(10, TimeUnit.SECONDS);
			// Unlike an unreachable real host, the connection here succeeds and the request is
			// logged and held first; only then is it closed without a reply.
			if (DOWN.contains(host)) return;
			Map<String, String> p = params(query);
			p.putAll(params(form));
			byte[] out = switch (host) {
				case "books.example", "manybook.example" -> BookService.answer(path, p);
				case "point.service.example" -> PointService.answer(path, p);
				case "adserver.example", "ads.example" -> AdService.answer(host, path, p);
				default -> null;
			};
			if (REPLIES.containsKey(path)) out = REPLIES.get(path);
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png"
					: path.endsWith(".db") ? "application/octet-stream" : "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, out.length == 0 ? -1 : UNSIZED.contains(path) ? 0 : out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException | RuntimeException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null || s.isEmpty()) return p;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return p;
	}

	static int intParam(Map<String, String> p, String name, int def) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static byte[] xml(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	/** The ASP.NET-style string reply. */
	static byte[] string(String message) {
		return xml("<string xmlns=\"http://tempuri.org/\">" + esc(message) + "</string>");
	}

	static byte[] resource(String name) {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static synchronized byte[] png() {
		if (png == null) png = resource("placeholder.png");
		return png;
	}

	static Document document(String name) {
		try (InputStream in = StubServer.class.getResourceAsStream(name)) {
			return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(in);
		} catch (Exception e) {
			throw new IllegalStateException(name, e);
		}
	}
}
