/*
 * Replacement for the app's servers (app server, push server, timetable, news, scores, file store and the hosts that
 * serve its files). They can't be had here, so this small program answers the endpoints the app calls, working from what
 * it is sent and from the state it keeps, seeded from stubs/server/seed.json. One JDK HttpServer per port the app's URLs
 * name; stubs/hosts maps every host name to 127.0.0.1. Requests are routed by the end of their path, because the app
 * calls the same paths under several hosts.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Server {
	public static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").serializeNulls().create();

	/** One handler of a request; returns the reply. */
	public interface Handler {
		Reply handle(Req req) throws Exception;
	}

	/** A request: method, host, path, form and query parameters, cookies, body. */
	public static class Req {
		public String method, host, path;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, String> cookies = new HashMap<String, String>();
		public Map<String, String> headers = new HashMap<String, String>();
		public byte[] body;

		public String p(String k) {
			return params.get(k);
		}

		public String p(String k, String def) {
			String v = params.get(k);
			return v == null || v.isEmpty() ? def : v;
		}

		public int i(String k, int def) {
			try {
				return Integer.parseInt(params.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public long l(String k, long def) {
			try {
				return Long.parseLong(params.get(k).trim());
			} catch (Exception e) {
				return def;
			}
		}

		/** The logged-in user of this request (cookie sid), or null. */
		public Store.User user() {
			return Store.get().userBySid(cookies.get("sid"));
		}
	}

	/** A reply: status, content type, bytes. */
	public static class Reply {
		public int status = 200;
		public String type = "application/json;charset=UTF-8";
		public byte[] body;
		public Map<String, String> headers = new HashMap<String, String>();

		public static Reply json(Object o) {
			Reply r = new Reply();
			r.body = (o instanceof String ? (String) o : GSON.toJson(o)).getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Reply text(int status, String type, String s) {
			Reply r = new Reply();
			r.status = status;
			r.type = type;
			r.body = s.getBytes(StandardCharsets.UTF_8);
			return r;
		}

		public static Reply bytes(String type, byte[] b) {
			Reply r = new Reply();
			r.type = type;
			r.body = b;
			return r;
		}
	}

	/** {"code":code,"info":info} plus the given pairs. */
	public static Map<String, Object> result(int code, String info, Object... pairs) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("code", code);
		m.put("info", info);
		for (int i = 0; i + 1 < pairs.length; i += 2)
			m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	public static Map<String, Object> ok(Object... pairs) {
		return result(1, "", pairs);
	}

	/**
	 * Test switch (POST /__fail with path=P and status=S): requests whose path ends with P are answered with status S,
	 * or, with S 0 or left out, not answered at all (the connection is closed), until /__reset or status=200.
	 */
	static final Map<String, Integer> failing = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

	private static final List<String[]> suffixes = new ArrayList<String[]>();
	private static final Map<String, Handler> routes = new HashMap<String, Handler>();

	/**
	 * Registers a handler for every request path that ends with suffix (and, if host is not null, on that host). A
	 * route of the request's host wins over one of any host; among those the longest suffix wins.
	 */
	public static void route(String host, String suffix, Handler h) {
		suffixes.add(new String[] { host, suffix });
		routes.put(host + " " + suffix, h);
	}

	static Handler find(String host, String path) {
		String[] best = null;
		for (String[] s : suffixes)
			if ((s[0] == null || s[0].equalsIgnoreCase(host)) && path.endsWith(s[1]) && (best == null
					|| (s[0] != null && best[0] == null)
					|| ((s[0] == null) == (best[0] == null) && s[1].length() > best[1].length())))
				best = s;
		return best == null ? null : routes.get(best[0] + " " + best[1]);
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				into.put(k, v);
			}
		}
	}

	static void serve(HttpExchange ex) throws IOException {
		Req req = new Req();
		Reply reply;
		try {
			req.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			req.host = host == null ? "" : host.replaceAll(":\\d+$", "");
			req.path = ex.getRequestURI().getRawPath();
			for (String k : ex.getRequestHeaders().keySet())
				req.headers.put(k.toLowerCase(), ex.getRequestHeaders().getFirst(k));
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				bo.write(buf, 0, n);
			req.body = bo.toByteArray();
			parseForm(ex.getRequestURI().getRawQuery(), req.params);
			String ct = req.headers.get("content-type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				parseForm(new String(req.body, StandardCharsets.UTF_8), req.params);
			String cookie = req.headers.get("cookie");
			if (cookie != null)
				for (String c : cookie.split(";")) {
					int eq = c.indexOf('=');
					if (eq > 0)
						req.cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
				}
			Handler h = find(req.host, URLDecoder.decode(req.path, "UTF-8"));
			Integer fail = null;
			for (Map.Entry<String, Integer> f : failing.entrySet())
				if (req.path.endsWith(f.getKey()))
					fail = f.getValue();
			if (fail != null && fail == 0) {
				ex.close();
				return;
			}
			synchronized (Store.get()) {
				reply = fail != null ? Reply.text(fail, "text/plain", "failing on purpose")
						: h == null ? Reply.text(404, "text/plain", "no such page: " + req.path) : h.handle(req);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.text(500, "text/plain", String.valueOf(e));
		}
		log(req, reply);
		ex.getResponseHeaders().set("Content-Type", reply.type);
		for (Map.Entry<String, String> h : reply.headers.entrySet())
			ex.getResponseHeaders().set(h.getKey(), h.getValue());
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		if (reply.body.length > 0) {
			OutputStream o = ex.getResponseBody();
			o.write(reply.body);
		}
		ex.close();
	}

	static void log(Req req, Reply reply) {
		if (System.getProperty("stubserver.quiet") == null)
			System.out.println("[stubserver] " + req.method + " " + req.host + req.path + " " + req.params + " -> "
					+ reply.status);
	}

	/** Starts the servers on the given ports (default 80 and 8080) and returns at once. */
	public static void start(int... ports) throws IOException {
		Store.get().load();
		Apis.registerAll();
		for (int port : ports) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			s.createContext("/", ex -> serve(ex));
			s.setExecutor(Executors.newCachedThreadPool());
			s.start();
		}
		System.out.println("[stubserver] listening on " + java.util.Arrays.toString(ports));
	}

	public static void main(String[] args) throws Exception {
		int[] ports = args.length == 0 ? new int[] { 80, 8080 } : new int[args.length];
		for (int i = 0; i < args.length; i++)
			ports[i] = Integer.parseInt(args[i]);
		start(ports);
	}

	static String read(String path) throws IOException {
		return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
	}
}
