/*
 * Registers upload routes that hand out upload addresses and tokens, store posted files in one
 * in-memory map keyed by path, and serve them back by that path. OSS keys from
 * Common/AliyunOSSToken are kept in ossKeys, and ossPut rebuilds the SDK's HMAC-SHA1 string to
 * sign and compares signatures before it stores the body.
 */
package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Backend stand-in, uploads area: the upload addresses (common/getuploadurls), the upload token
 * (common/getImToken), the upload hosts themselves (user icon, images, files), an Aliyun OSS
 * bucket on this machine (Common/AliyunOSSToken hands out its endpoint and keys; the SDK's signed
 * PUT is checked and stored) and common/AliyunUploadStatus. Stored files are served back by URL.
 */
public class UploadRoutes implements Backend.Area {
	static final String BUCKET = "circle-img";
	/**
	 * The OSS endpoint handed out: a host of the code's own (the run's hosts file points it here); the
	 * SDK refuses an https:// IP, and with a host outside aliyuncs.com it puts objects at /KEY of it.
	 */
	static final String OSS_HOST = "upload.imagehost.example";
	/** Stored files by path ("/files/…", "/oss/…"): content type and bytes. */
	static final Map<String, Object[]> files = new HashMap<>();
	/** OSS keys handed out, by access key id: {secret, security token, expire}. */
	static final Map<String, String[]> ossKeys = new HashMap<>();
	/** What the app reported of its OSS uploads (common/AliyunUploadStatus). */
	static final List<String> ossReports = new java.util.ArrayList<>();

	@Override
	public void register(Backend b) {
		b.r("common/getuploadurls", q -> uploadUrls());
		b.r("common/getImToken", q -> {
			Store.User u = q.user();
			String token = Store.randomHex(16), key = Store.randomHex(8);
			String name = Store.randomHex(8) + "." + ext(q.str("file_ext"));
			String expire = String.valueOf(System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
			Store.imTokens.put(token, new String[] {u.id, u.id, key, expire, name});
			return new JSONObject().put("data", new JSONObject().put("identify", u.id).put("access_key", key)
					.put("access_token", token).put("expire_in", expire).put("file_name", name)
					.put("file_url", Backend.url("/files/" + name)));
		});
		b.path("/upload/icon", q -> q.fields.containsKey("identify") ? tokenUpload(q) : iconUpload(q));
		b.path("/upload/image", UploadRoutes::imageUpload);
		b.path("/upload/file", UploadRoutes::imageUpload);
		b.path("/files/", UploadRoutes::serve);
		b.r("Common/AliyunOSSToken", q -> {
			q.user();
			String id = "STS." + Store.randomHex(8);
			long expire = System.currentTimeMillis() / 1000 + 3600;
			ossKeys.put(id, new String[] {Store.randomHex(16), Store.randomHex(24), String.valueOf(expire)});
			String[] k = ossKeys.get(id);
			String name = "oss/" + Store.randomHex(8) + "." + ext(q.str("file_ext"));
			String url = Backend.url("/" + name);
			// expire_in as STS writes it (UTC, 2026-01-02T03:04:05Z), which OSSFederationToken parses
			return new JSONObject().put("access_key_id", id).put("access_key_secret", k[0]).put("security_token", k[1])
					.put("expire_in", java.time.Instant.ofEpochSecond(expire).toString()).put("bucket_name", BUCKET).put("file_name", name)
					.put("endpoint", OSS_HOST).put("img_endpoint", OSS_HOST).put("file_url", url)
					.put("file_url_thumbnail", url).put("file_url_thumbnail_640", url)
					.put("file_base_name_arr", bases(name, false)).put("file_base_name_url_arr", bases(name, true));
		});
		b.path("/oss/", q -> q.method.equals("PUT") ? ossPut(q) : serve(q));
		b.r("common/AliyunUploadStatus", q -> {
			String line = q.str("state") + " " + q.str("url") + " " + q.str("request_id") + " " + q.str("common");
			ossReports.add(line);
			Backend.log("OSS 上传结果 " + line);
			return null;
		});
	}

	/** The upload addresses the app asks for (here, on this server). */
	static JSONObject uploadUrls() throws JSONException {
		return new JSONObject().put("upload_file_url", Backend.url("/upload/file"))
				.put("upload_image_url", Backend.url("/upload/image"))
				.put("upload_user_icon_url", Backend.url("/upload/icon"))
				.put("upload_user_icon_url_wifi", Backend.url("/upload/icon"));
	}

	/** Stores a file and gives the URL it is served at. */
	public static String store(byte[] data, String name, String type) {
		String path = "/files/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(path, new Object[] {type != null ? type : typeOf(path), data});
		Backend.log("存储 " + path + " (" + data.length + " 字节)");
		return Backend.url(path);
	}

	/** The user icon upload with a token of common/getImToken: query identify, expire, access_key, access_token. */
	private static Object tokenUpload(Backend.Req q) throws JSONException {
		String[] t = Store.imTokens.get(q.fields.getOrDefault("access_token", ""));
		if (t == null || !t[1].equals(q.fields.get("identify")) || !t[2].equals(q.fields.get("access_key"))) {
			return result(1, "上传凭证无效");
		}
		if (Store.imTokenUser(q.fields.get("access_token")) == null) return result(2, "上传凭证已过期");
		if (q.files.isEmpty()) return result(3, "没有文件");
		Backend.Part part = q.files.values().iterator().next();
		String name = t[4];
		try {
			name = new JSONObject(q.fields.getOrDefault("data", "{}")).getJSONObject("params").optString("key", name);
		} catch (JSONException e) {
			return result(4, "data 不是 JSON");
		}
		store(part.data, name, part.type);
		return result(0, "上传成功");
	}

	private static Backend.Raw result(int code, String message) throws JSONException {
		return Backend.Raw.text("application/json", new JSONObject().put("code", code).put("message", message).toString());
	}

	/** The user icon upload with the req envelope: stores the file and makes it the user's avatar. */
	private static Object iconUpload(Backend.Req q) throws JSONException {
		JSONObject data;
		Store.User u = q.userOrNull();
		if (u == null) {
			data = new JSONObject().put("ret_code", 216).put("ret_msg", "请重新登录");
		} else if (q.files.isEmpty()) {
			data = new JSONObject().put("ret_code", 3).put("ret_msg", "没有文件");
		} else {
			Backend.Part part = q.files.values().iterator().next();
			String url = store(part.data, u.id + "-" + Store.randomHex(4) + "." + ext(part.fileName.replaceAll("^.*\\.", "")), part.type);
			u.info.put("avatar", url);
			data = new JSONObject().put("ret_code", 0).put("ret_msg", "上传成功")
					.put("ret_data", new JSONObject().put("user_id", Integer.parseInt(u.id)).put("user_icon", url));
		}
		return Backend.Raw.text("application/json", new JSONObject().put("code", 200).put("data", data).toString());
	}

	/** The image/file upload: parts "upFile" under the names the app gives; answers their URLs. */
	private static Object imageUpload(Backend.Req q) throws JSONException {
		if (q.files.isEmpty()) return result(10, "没有文件");
		JSONArray urls = new JSONArray();
		for (Backend.Part p : q.files.values()) urls.put(store(p.data, p.fileName, p.type));
		return Backend.Raw.text("application/json", new JSONObject().put("code", 0).put("message", "上传成功")
				.put("url", urls).put("url_nocdn", urls).toString());
	}

	private static Object serve(Backend.Req q) {
		Object[] f = files.get(q.path);
		if (f == null) return new Backend.Raw(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		return new Backend.Raw(200, (String) f[0], (byte[]) f[1]);
	}

	/** An object PUT by the OSS SDK (at /KEY of the endpoint host; signed for /BUCKET/KEY), checked against the keys handed out. */
	private static Object ossPut(Backend.Req q) throws Exception {
		com.sun.net.httpserver.Headers h = q.exchange.getRequestHeaders();
		String auth = String.valueOf(h.getFirst("Authorization"));
		int colon = auth.lastIndexOf(':');
		String id = auth.startsWith("OSS ") && colon > 4 ? auth.substring(4, colon) : "";
		String[] k = ossKeys.get(id);
		if (k == null) return ossError(403, "InvalidAccessKeyId", "The OSS Access Key Id you provided does not exist.");
		if (!k[1].equals(h.getFirst("x-oss-security-token"))) return ossError(403, "InvalidSecurityToken", "The security token you provided is invalid.");
		// The Date header is only signed here and never compared with the clock, whereas Aliyun
		// OSS itself rejects a request whose Date is more than 15 minutes off with
		// RequestTimeTooSkewed.
		StringBuilder toSign = new StringBuilder(q.method).append('\n');
		for (String name : new String[] {"Content-MD5", "Content-Type", "Date"}) {
			toSign.append(h.getFirst(name) == null ? "" : h.getFirst(name)).append('\n');
		}
		TreeMap<String, String> oss = new TreeMap<>();
		for (Map.Entry<String, List<String>> e : h.entrySet()) {
			String name = e.getKey().toLowerCase();
			if (name.startsWith("x-oss-")) oss.put(name, e.getValue().get(0).trim());
		}
		for (Map.Entry<String, String> e : oss.entrySet()) toSign.append(e.getKey()).append(':').append(e.getValue()).append('\n');
		toSign.append("/" + BUCKET).append(java.net.URLDecoder.decode(q.path.replace("+", "%2B"), "UTF-8"));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(k[0].getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		String sig = Base64.getEncoder().encodeToString(mac.doFinal(toSign.toString().getBytes(StandardCharsets.UTF_8)));
		if (!sig.equals(auth.substring(colon + 1))) {
			return ossError(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.");
		}
		if (Long.parseLong(k[2]) < System.currentTimeMillis() / 1000) return ossError(403, "SecurityTokenExpired", "The security token you provided has expired.");
		// Content-MD5 goes into the signature but is not checked against the body here, whereas
		// Aliyun OSS answers InvalidDigest when the two differ.
		files.put(q.path, new Object[] {h.getFirst("Content-Type") != null ? h.getFirst("Content-Type") : typeOf(q.path), q.body});
		Backend.log("OSS 存储 " + q.path + " (" + q.body.length + " 字节)");
		StringBuilder etag = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(q.body)) etag.append(String.format("%02X", x));
		q.exchange.getResponseHeaders().set("ETag", "\"" + etag + "\"");
		q.exchange.getResponseHeaders().set("x-oss-request-id", Store.randomHex(12).toUpperCase());
		return new Backend.Raw(200, "application/octet-stream", new byte[0]);
	}

	private static Backend.Raw ossError(int status, String code, String msg) {
		Backend.log("OSS 拒绝: " + code);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + msg
				+ "</Message><RequestId>" + Store.randomHex(12).toUpperCase() + "</RequestId><HostId>" + Backend.ip() + "</HostId></Error>";
		return new Backend.Raw(status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static String ext(String e) {
		e = e.toLowerCase();
		return e.matches("jpg|jpeg|png|gif|mp4|mp3|aac|amr") ? e : "jpg";
	}

	static String typeOf(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) return "image/png";
		if (p.endsWith(".gif")) return "image/gif";
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
		if (p.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}

	/** The many-picture upload's names: up to 9 object keys (the picker's limit) without extension, or their URLs; the app adds ".jpg"/".png". */
	static JSONArray bases(String name, boolean url) {
		JSONArray a = new JSONArray();
		String base = name.substring(0, name.lastIndexOf('.'));
		for (int i = 0; i < 9; i++) a.put(url ? Backend.url("/" + base + "_" + i) : base + "_" + i);
		return a;
	}
}
