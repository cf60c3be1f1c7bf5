/*
 * Serves HTTP and HTTPS from one daemon thread; serve parses each exchange into a Req (query,
 * URL-encoded or multipart form, and the "req" JSON), then picks a handler from routes by r
 * (ignoring case) or from paths by the first registered suffix or prefix match. The result, a Msg,
 * a Fail or any other throwable becomes an envelope; a Raw goes out as it is. All state is static
 * in the system class loader's copy, so calls from another loader go through call, which runs
 * methods of other classes on the server thread via onServer. shutdown clears routes, paths and
 * Store.profileParts.
 */
package com.garnefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (README, "Stand-ins"): a small HTTP server on a loopback address
 * (the system property stub.ip, port 80; the run's hosts file points the code's *.example hosts at it).
 * It answers {@code /public/index.php?r=Controller/action} with the envelope ServiceUtils reads,
 * and plain paths (uploads, update files, web pages). Routes come from the area classes of this
 * package, one file per area, each named {@code *Routes} and implementing {@link Area}; they are found
 * on the class path, so an area is added without touching this file (see /tmp/backend-api.md).
 * One server per JVM: it runs in the system class loader, outside Robolectric's sandboxes; calls made
 * from inside a sandbox are handed on to that copy.
 */
public class Backend {
	/** One area of routes (AccountRoutes, CircleRoutes, ...). */
	public interface Area {
		void register(Backend b);
	}

	/** A route's work: the returned value is the "result" of the envelope, or a {@link Raw} reply. */
	public interface Route {
		Object handle(Req q) throws Exception;
	}

	/** An answer the callers read as an error: status code (data.status.code) or, when top, the envelope's code. */
	public static class Fail extends RuntimeException {
		public final int code;
		public final boolean top;

		public Fail(int code, String msg) {
			this(code, msg, false);
		}

		private Fail(int code, String msg, boolean top) {
			super(msg);
			this.code = code;
			this.top = top;
		}

		/** Adds status.dynamic.attach.KEY (e.g. req_after_popup_msg, the text of a dialog the app shows). */
		public Fail attach(String key, String value) {
			try {
				attach.put(key, value);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			return this;
		}

		final JSONObject attach = new JSONObject();

		/** An envelope-level code: 205 token expired (the app refreshes), 216 token unknown (the app logs out). */
		public static Fail top(int code, String msg) {
			return new Fail(code, msg, true);
		}
	}

	/** A good answer with its own status message (the app shows it) and an optional result. */
	public static class Msg {
		public final String msg;
		public final Object result;

		public Msg(String msg, Object result) {
			this.msg = msg;
			this.result = result;
		}
	}

	/** A reply sent as it is (pages, files, XML). */
	public static class Raw {
		public final int status;
		public final String type;
		public final byte[] body;

		public Raw(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Raw text(String type, String text) {
			return new Raw(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One multipart part that carries a file. */
	public static class Part {
		public String name, fileName, type;
		public byte[] data;
	}

	private static HttpServer server;
	private static HttpsServer tlsServer;
	private static final Map<String, Route> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
	private static final Map<String, Route> paths = new LinkedHashMap<>();
	private static final List<String> log = Collections.synchronizedList(new ArrayList<>());

	/** Starts the server once per JVM (later calls reuse it). Returns a handle whose stop() ends it. */
	public static synchronized Backend start() throws IOException {
		if (!inSystemLoader()) {
			call("Backend", "start");
			return new Backend();
		}
		if (server != null) return new Backend();
		server = HttpServer.create(new InetSocketAddress(ip(), Integer.getInteger("stub.port", 80)), 0);
		server.setExecutor(Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", Backend::serve);
		tlsServer = tls();
		Backend b = new Backend();
		for (String name : areaNames()) {
			try {
				((Area) Class.forName("com.garnefen.stub." + name).getDeclaredConstructor().newInstance()).register(b);
			} catch (ReflectiveOperationException | ClassCastException e) {
				log("area " + name + " skipped: " + e);
			}
		}
		server.start();
		tlsServer.start();
		log("backend on http://" + ip() + ":" + server.getAddress().getPort() + " and https://" + ip() + ":"
				+ tlsServer.getAddress().getPort() + ", " + routes.size() + " routes, " + paths.size() + " paths");
		return b;
	}

	public void stop() {
		if (!inSystemLoader()) {
			call("Backend", "shutdown");
			return;
		}
		shutdown();
	}

	public static synchronized void shutdown() {
		if (server != null) server.stop(0);
		if (tlsServer != null) tlsServer.stop(0);
		server = null;
		tlsServer = null;
		routes.clear();
		paths.clear();
		Store.profileParts.clear();
	}

	/**
	 * The same server over TLS (port 443), for the https:// addresses of the code and the OSS SDK:
	 * a certificate made here with the JDK's keytool for the stub address and every host of the run's
	 * hosts file, which this JVM is then told to trust (javax.net.ssl.trustStore: the trust store it had,
	 * or the JDK's CAs, plus this certificate).
	 */
	private static HttpsServer tls() throws IOException {
		try {
			File dir = java.nio.file.Files.createTempDirectory("backend-tls").toFile();
			dir.deleteOnExit();
			File ks = new File(dir, "server.p12"), ts = new File(dir, "trust.p12");
			StringBuilder san = new StringBuilder("san=ip:" + ip() + ",dns:localhost");
			String hosts = System.getProperty("jdk.net.hosts.file");
			if (hosts != null && new File(hosts).exists()) {
				for (String line : java.nio.file.Files.readAllLines(new File(hosts).toPath())) {
					String[] f = line.trim().split("\\s+");
					if (f.length == 2 && f[0].equals(ip())) san.append(",dns:").append(f[1]);
				}
			}
			char[] pw = "changeit".toCharArray();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "backend",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + ip(), "-ext", san.toString(),
					"-keystore", ks.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit")
					.redirectErrorStream(true).start();
			String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) throw new IOException("keytool: " + out);
			KeyStore key = KeyStore.getInstance("PKCS12");
			try (InputStream in = new java.io.FileInputStream(ks)) {
				key.load(in, pw);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(key, pw);
			// Robolectric puts Conscrypt first among the JVM's providers; the JDK's own TLS must be set up before that
			java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
			KeyStore trust = KeyStore.getInstance("PKCS12");
			trust.load(null, pw);
			String was = System.getProperty("javax.net.ssl.trustStore"); // the run's (the broker's), else the JDK's CAs
			File before = was != null ? new File(was) : new File(System.getProperty("java.home"), "lib/security/cacerts");
			if (before.exists()) {
				KeyStore old = KeyStore.getInstance(KeyStore.getDefaultType());
				String opw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit");
				try (InputStream in = new java.io.FileInputStream(before)) {
					old.load(in, opw.toCharArray());
				}
				for (String alias : Collections.list(old.aliases())) trust.setCertificateEntry(alias, old.getCertificate(alias));
			}
			trust.setCertificateEntry("circle-backend", key.getCertificate("backend"));
			try (OutputStream os = new java.io.FileOutputStream(ts)) {
				trust.store(os, pw);
			}
			System.setProperty("javax.net.ssl.trustStore", ts.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			ctx.createSSLEngine(); // sets up the JDK's TLS classes now, before Robolectric adds Conscrypt
			HttpsServer s = HttpsServer.create(new InetSocketAddress(ip(), Integer.getInteger("stub.tlsport", 443)), 0);
			s.setHttpsConfigurator(new HttpsConfigurator(ctx));
			s.setExecutor(server.getExecutor());
			s.createContext("/", Backend::serve);
			return s;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Registers {@code /public/index.php?r=name} (the controller/action, matched ignoring case). */
	public void r(String name, Route route) {
		if (routes.containsKey(name)) log("route " + name + " answered twice: the later area's answer is kept");
		routes.put(name, route);
	}

	/** Registers a plain path: the request path ends with it ("/public/app_update.php"), or starts with it when it ends with "/" ("/files/"). */
	public void path(String path, Route route) {
		paths.put(path, route);
	}

	/** The loopback address the stand-ins listen on. */
	public static String ip() {
		return System.getProperty("stub.ip", "127.0.0.1");
	}

	/** An absolute URL on this server for a path ("/files/1.jpg"). */
	public static String url(String path) {
		return "http://" + ip() + path;
	}

	/** Writes a line to the server's log (stdout and {@link #log()}). */
	public static void log(String line) {
		log.add(line);
		System.out.println("[backend] " + line);
	}

	/** The server's log so far (from a sandbox too). */
	@SuppressWarnings("unchecked")
	public static List<String> log() {
		if (!inSystemLoader()) return (List<String>) call("Backend", "log");
		return new ArrayList<>(log);
	}

	/**
	 * Calls a public static method of a class of this package in the server's own copy (the system
	 * class loader), e.g. call("AccountRoutes", "verifyCode", "13800000000"). Arguments and result
	 * should be JDK types (String, Integer, List, Map), which both sides share.
	 */
	public static Object call(String cls, String method, Object... args) {
		try {
			Class<?> c = ClassLoader.getSystemClassLoader().loadClass("com.garnefen.stub." + cls);
			for (Method m : c.getMethods()) {
				if (m.getName().equals(method) && m.getParameterCount() == args.length
						&& java.lang.reflect.Modifier.isStatic(m.getModifiers())) {
					if (cls.equals("Backend")) return m.invoke(null, args);
					return call("Backend", "onServer", (Callable<Object>) () -> m.invoke(null, args));
				}
			}
			throw new NoSuchMethodException(cls + "." + method);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable t = e.getCause() instanceof java.lang.reflect.InvocationTargetException ? e.getCause().getCause() : e.getCause();
			throw new RuntimeException(t);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs a test's call on the server's thread, so that it never meets a request half way (the areas' state is not locked). */
	public static Object onServer(Callable<Object> task) throws Exception {
		if (server == null || Thread.currentThread().getName().equals("backend")) return task.call();
		try {
			return ((ExecutorService) server.getExecutor()).submit(task).get();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	private static boolean inSystemLoader() {
		return Backend.class.getClassLoader() == ClassLoader.getSystemClassLoader();
	}

	/** The area classes beside this one: every top-level *Routes class of the package. */
	private static List<String> areaNames() throws IOException {
		List<String> names = new ArrayList<>();
		try {
			File dir = new File(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			String[] files = new File(dir, "com/garnefen/stub").list();
			if (files != null) {
				for (String f : files) {
					if (f.endsWith("Routes.class")) names.add(f.substring(0, f.length() - 6));
				}
			}
		} catch (java.net.URISyntaxException e) {
			throw new IOException(e);
		}
		Collections.sort(names);
		return names;
	}

	/** The JSON envelope of a good answer. */
	public static JSONObject ok(Object result) {
		return envelope(200, 0, "成功", result);
	}

	private static JSONObject envelope(int code, int status, String msg, Object result) {
		try {
			JSONObject st = new JSONObject().put("code", status).put("msg", msg);
			JSONObject data = new JSONObject().put("status", st);
			if (result != null) data.put("result", result);
			return new JSONObject().put("code", code).put("message", msg).put("data", data);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private static void serve(HttpExchange ex) throws IOException {
		Raw reply;
		Req q = null;
		try {
			q = new Req(ex);
			Route route = null;
			if (q.route != null) {
				route = routes.get(q.route);
			} else {
				for (Map.Entry<String, Route> e : paths.entrySet()) {
					String k = e.getKey();
					if (route == null && (k.endsWith("/") ? q.path.startsWith(k) : q.path.endsWith(k))) route = e.getValue();
				}
			}
			if (route == null) {
				log("404 " + ex.getRequestMethod() + " " + ex.getRequestURI());
				reply = q.route != null ? json(envelope(200, 404, "没有这个接口: " + q.route, null))
						: Raw.text("text/plain", "not found");
				if (q.route == null) reply = new Raw(404, reply.type, reply.body);
			} else {
				Object out = route.handle(q);
				reply = out instanceof Raw ? (Raw) out
						: out instanceof Msg ? json(envelope(200, 0, ((Msg) out).msg, ((Msg) out).result)) : json(ok(out));
			}
		} catch (Fail f) {
			JSONObject env = f.top ? envelope(f.code, f.code, f.getMessage(), null) : envelope(200, f.code, f.getMessage(), null);
			if (f.attach.length() > 0) {
				try {
					env.getJSONObject("data").getJSONObject("status").put("dynamic", new JSONObject().put("attach", f.attach));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			reply = json(env);
		} catch (Throwable t) {
			log("500 " + ex.getRequestURI() + ": " + t);
			t.printStackTrace(System.out);
			reply = json(envelope(500, 500, String.valueOf(t), null));
		}
		if (q != null && q.route != null) {
			String text = new String(reply.body, StandardCharsets.UTF_8).replaceAll("(access_token|refresh_token)\":\"[^\"]*", "$1\":\"…");
			log(q.method + " " + q.route + " -> " + (text.length() > 300 ? text.substring(0, 300) + "…" : text));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(reply.body);
		}
	}

	private static Raw json(JSONObject o) {
		return Raw.text("application/json", o.toString());
	}

	/** A request as the routes see it. */
	public static class Req {
		public final String method, host, path;
		/** Controller/action of index.php?r=…, or null for a plain path. */
		public final String route;
		/** The envelope sent in the "req" field (GET query or POST form), empty if none. */
		public final JSONObject envelope;
		/** The envelope's "param" object (user_id, access_token, and the route's own fields). */
		public final JSONObject param;
		/** Plain fields of the query and the form (other than req). */
		public final Map<String, String> fields = new LinkedHashMap<>();
		/** File parts of a multipart form, by part name. */
		public final Map<String, Part> files = new LinkedHashMap<>();
		public final byte[] body;
		public final HttpExchange exchange;

		Req(HttpExchange ex) throws IOException {
			exchange = ex;
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "");
			path = ex.getRequestURI().getRawPath();
			body = readAll(ex.getRequestBody());
			String query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String kv : query.split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) fields.put(kv.substring(0, eq), eq + 1 < kv.length() ? kv.substring(eq + 1) : "");
				}
			}
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("multipart/")) {
				multipart(ct);
			} else if (body.length > 0 && (ct == null || ct.startsWith("application/x-www-form-urlencoded"))) {
				for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
					int eq = kv.indexOf('=');
					if (eq > 0) fields.put(kv.substring(0, eq), kv.substring(eq + 1));
				}
			}
			String r = fields.remove("r");
			route = r == null ? null : decode(r);
			String req = fields.remove("req");
			JSONObject env = new JSONObject();
			if (req != null) {
				try {
					env = new JSONObject(reqText(req));
				} catch (JSONException e) {
					throw new Fail(400, "req 不是 JSON");
				}
			}
			envelope = env;
			JSONObject p = env.optJSONObject("param");
			param = p != null ? p : new JSONObject();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				if (e.getValue().indexOf('%') >= 0) e.setValue(decode(e.getValue()));
			}
		}

		/** The "req" value: JSON as sent, URL-encoded, or Base64 (HttpExecutor's fallback for GET). */
		private static String reqText(String v) {
			String t = v.trim();
			if (t.startsWith("{")) return t;
			String d = decode(t).trim();
			if (d.startsWith("{")) return d;
			return new String(Base64.getMimeDecoder().decode(d.replace(' ', '+').replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
		}

		private static String decode(String s) {
			try {
				return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		private void multipart(String ct) {
			int bi = ct.indexOf("boundary=");
			String boundary = ct.substring(bi + 9).replaceAll("[\";].*$", "").replace("\"", "");
			byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, sep, 0);
			while (pos >= 0) {
				int start = pos + sep.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				start += 2; // CRLF
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				int next = indexOf(body, sep, headEnd);
				if (headEnd < 0 || next < 0) break;
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String name = headerValue(head, "name"), fileName = headerValue(head, "filename");
				String type = null;
				for (String line : head.split("\r\n")) {
					if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
				}
				if (name != null) {
					if (fileName != null) {
						Part part = new Part();
						part.name = name;
						part.fileName = fileName;
						part.type = type;
						part.data = data;
						files.put(name, part);
					} else {
						fields.put(name, new String(data, StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static String headerValue(String head, String key) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}

		private static int indexOf(byte[] a, byte[] b, int from) {
			if (from < 0) return -1;
			outer:
			for (int i = from; i <= a.length - b.length; i++) {
				for (int j = 0; j < b.length; j++) {
					if (a[i + j] != b[j]) continue outer;
				}
				return i;
			}
			return -1;
		}

		/** A param field as text ("" when absent). */
		public String str(String name) {
			Object v = param.opt(name);
			if (v == null || v == JSONObject.NULL) {
				String f = fields.get(name);
				return f == null ? "" : f;
			}
			return String.valueOf(v);
		}

		/** A param field that must be there: refused with "缺少参数" when absent or empty. */
		public String need(String name) {
			String v = str(name);
			if (v.isEmpty()) throw new Fail(10001, "缺少参数: " + name);
			return v;
		}

		public int num(String name, int def) {
			try {
				return Integer.parseInt(str(name).trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		/** One page of a list (page from 1, page_size; def when page_size is not sent). */
		public <T> List<T> page(List<T> all, int def) {
			int size = Math.max(1, num("page_size", def)), from = (Math.max(1, num("page", 1)) - 1) * size;
			return all.subList(Math.min(all.size(), from), Math.min(all.size(), from + size));
		}

		/** The logged-in user of access_token (and user_id); an expired token answers 205, an unknown one 216. */
		public Store.User user() {
			return Store.byToken(str("access_token"));
		}

		/** The user of a valid access_token, or null (for routes open to guests). */
		public Store.User userOrNull() {
			try {
				return user();
			} catch (Fail f) {
				return null;
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[16384];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}
}
