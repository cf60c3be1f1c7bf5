package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in, common area: the app's settings answers (TPOAuth/IsShow, AppUiConfig/Params,
 * TPOAuth/FillInPageStep), the region list, app update and plug-in list, statistics posts and the
 * WebView/* pages (plain HTML).
 */
public class CommonRoutes implements Backend.Area {
	/** The regions the backend knows: id, name and the parent's id ("" for a country). */
	private static final String[] REGIONS = {
			"101|中国|", "101001|北京|101", "101001001|东城区|101001", "101001002|海淀区|101001",
			"101002|上海|101", "101002001|黄浦区|101002", "101002002|浦东新区|101002",
			"101003|广东|101", "101003001|广州|101003", "101003002|深圳|101003", "101003003|珠海|101003",
			"101004|浙江|101", "101004001|杭州|101004", "101004002|宁波|101004",
			"102|日本|", "102001|东京|102", "102002|大阪|102",
			"103|美国|", "103001|纽约|103", "103002|旧金山|103",
			"199|其他|"};
	/** The newest app release, or null while none is published (then no update is offered). */
	static JSONObject release;
	/** Plug-in jars offered by update.xml: pid → {url, time, cname, can_force_update}. */
	static final Map<Integer, String[]> plugins = new LinkedHashMap<>();
	/** Statistics the app sent, one line per event. */
	static final List<String> stats = new ArrayList<>();
	/** Reports sent from the WebView/Complain page. */
	static final List<String> complaints = new ArrayList<>();

	@Override
	public void register(Backend b) {
		b.r("common/getCityList", q -> children(""));
		b.r("TPOAuth/IsShow", q -> new JSONObject().put("is_show", "1"));
		b.r("AppUiConfig/Params", q -> uiParams());
		b.r("TPOAuth/FillInPageStep", q -> {
			Store.User u = q.user();
			JSONObject f = AccountRoutes.flags(u);
			String step = u.mobile.isEmpty() ? "1" : "0".equals(f.optString("p_flag")) ? "2" : "0".equals(f.optString("t_flag")) ? "3" : "0";
			return new JSONObject().put("page_num", step);
		});
		b.path("/public/app_update.php", q -> {
			JSONObject data = new JSONObject().put("update_type", 0);
			if (release != null && newer(release.getString("version"), q.fields.getOrDefault("app_version", ""))) {
				data = release;
			}
			return Backend.Raw.text("application/json", new JSONObject().put("code", 0).put("message",
					data == release ? "发现新版本 " + release.getString("version") : "已是最新版本").put("data", data).toString());
		});
		b.path("/update.xml", q -> {
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<jars>\n");
			for (Map.Entry<Integer, String[]> e : plugins.entrySet()) {
				String[] p = e.getValue();
				xml.append("<jar><pid>").append(e.getKey()).append("</pid><url>").append(p[0]).append("</url><time>")
						.append(p[1]).append("</time><cname>").append(p[2]).append("</cname><can_force_update>")
						.append(p[3]).append("</can_force_update></jar>\n");
			}
			return Backend.Raw.text("text/xml", xml.append("</jars>\n").toString());
		});
		b.path("/public/app_tongji.php", q -> Backend.Raw.text("application/json", new JSONObject().put("code", 0)
				.put("message", "ok").put("data", new JSONObject().put("is_open_baidu_tj", 0).put("is_open_qq_bugly", 0)).toString()));
		Backend.Route stat = q -> {
			StringBuilder line = new StringBuilder(q.path).append(' ').append(q.fields);
			for (Backend.Part p : q.files.values()) line.append(' ').append(p.name).append('=').append(new String(p.data, "UTF-8"));
			if (q.fields.isEmpty() && q.files.isEmpty()) line.append(' ').append(new String(q.body, "UTF-8"));
			stats.add(line.toString());
			Backend.log("统计 " + line);
			return Backend.Raw.text("text/plain", "OK");
		};
		b.path("/sendserver.css", stat);
		b.path("/phone_tj.php", stat);
		b.path("/phone_tj_post.php", stat);
		b.r("WebView/CCCoinExplain", q -> page("CC币说明", "<p>CC币是在圈子里活跃得到的奖励：发帖、回复、分享都会得到CC币。</p>"
				+ "<p>CC币可以用来领取福利卡。</p>"));
		b.r("WebView/CCCardExplain", q -> page("CC福利卡说明", "<p>福利卡用CC币领取，领取后在“我的”里查看。</p>"));
		b.r("WebView/CircleProtocolV2", q -> page("用户协议", "<p>使用本应用即表示你同意遵守社区规范：不发布违法、侵权、骚扰他人的内容。</p>"
				+ "<p>你发布的内容由你负责；违反规范的内容会被删除。</p>"));
		b.r("WebView/Complain", q -> {
			String content = q.fields.getOrDefault("content", "");
			if (q.method.equals("POST") && !content.isEmpty()) {
				complaints.add(q.param + " " + content);
				Backend.log("举报 " + q.param + ": " + content);
				return page("举报", "<p>已收到你的举报，我们会尽快处理。</p>");
			}
			return page("举报", "<form method=\"post\" action=\"?r=WebView/Complain\"><p>举报内容：" + esc(q.param.toString()) + "</p><textarea name=\"content\"></textarea>"
					+ "<input type=\"hidden\" name=\"req\" value=\"" + esc(q.envelope.toString()) + "\"/>"
					+ "<button type=\"submit\">提交</button></form>");
		});
		b.r("WebView/UserSettingPage", q -> {
			Store.User u = q.userOrNull();
			return page("消息管理", u == null ? "<p>请先登录</p>" : "<p>" + esc(u.nickname().isEmpty() ? u.id : u.nickname())
					+ " 的消息设置：</p><p>新的关注、评论、点赞和私信都会通知你。</p>");
		});
		b.r("WebView/GroupChat", q -> page("语聊", "<p>在语聊房里和圈子里的朋友用声音聊天。</p>"));
	}

	/** Publishes the newest release that app_update.php offers (a null version: none; tests call it through Backend.call). */
	public static void release(String version, String downloadUrl, Integer updateType, List<String> details) throws JSONException {
		release = version == null ? null : new JSONObject().put("update_type", updateType).put("version", version)
				.put("download_url", downloadUrl).put("details", new JSONArray(details));
	}

	/** Adds a plug-in jar to update.xml (a null pid: none). */
	public static void plugin(Integer pid, String url, String time, String cname, String canForceUpdate) {
		if (pid == null) {
			plugins.clear();
		} else {
			plugins.put(pid, new String[]{url, time, cname, canForceUpdate});
		}
	}

	/** The name of a region, or null when there is none with that id. */
	public static String locationName(String id) {
		for (String r : REGIONS) {
			String[] f = r.split("\\|", -1);
			if (f[0].equals(id)) return f[1];
		}
		return null;
	}

	private static JSONArray children(String parent) throws JSONException {
		JSONArray out = new JSONArray();
		for (String r : REGIONS) {
			String[] f = r.split("\\|", -1);
			if (!f[2].equals(parent)) continue;
			JSONObject o = new JSONObject().put("location_id", f[0]).put("location_name", f[1]).put("parent_id", f[2])
					.put("root_id", f[0].substring(0, 3));
			JSONArray sub = children(f[0]);
			o.put("child", sub.length() > 0 ? sub.toString() : "");
			out.put(o);
		}
		return out;
	}

	private static JSONObject uiParams() throws JSONException {
		String ip = Backend.ip();
		JSONObject im = new JSONObject().put("base_api", ip).put("base_api_wifi", ip).put("send_api", ip).put("send_api_wifi", ip)
				.put("on_api", ip + ":1883").put("on_api_wifi", ip + ":1883").put("off_api", ip + ":1883")
				.put("off_api_wifi", ip + ":1883").put("wifi", "1").put("nonwifi", "1");
		return new JSONObject()
				.put("homeTopBar", new JSONObject().put("type", "1").put("des", "首页顶栏"))
				.put("tpLoginDisplay", new JSONObject().put("isShow", "1").put("des", "第三方登录"))
				.put("autoRedrawTime", new JSONObject().put("time", "300").put("type", "1").put("des", "自动刷新间隔(秒)"))
				.put("appTongji", new JSONObject().put("is_open_baidu_tj", "0").put("is_open_qq_bugly", "0").put("des", "统计"))
				.put("homeHotIconDisplay", new JSONObject().put("isShow", "1").put("des", "热门图标"))
				.put("imAddress", im)
				.put("atBlock", new JSONObject().put("title", "拉黑").put("text", "拉黑后对方将无法给你发消息").put("cancel", "取消").put("submit", "确定"))
				.put("beautyCamera", new JSONObject().put("isUse", "0"))
				.put("chooseTagsUI", new JSONObject().put("tipsText", "选择你感兴趣的标签"))
				.put("appUi", new JSONObject().put("id", 1))
				.put("uploadUrls", new JSONObject().put("config", UploadRoutes.uploadUrls()));
	}

	/** Whether version a is newer than b ("1.6.2" > "1.6.1"). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? num(x[i]) : 0, r = i < y.length ? num(y[i]) : 0;
			if (p != r) return p > r;
		}
		return false;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.replaceAll("\\D", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Backend.Raw page(String title, String body) {
		return Backend.Raw.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
