package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in, home area: the meet page's banner (homePage/getBanner: no advertisements are
 * kept; its topics are the #话题# of the shows kept, most used first, each with the newest show's
 * cover and a link to the topic's shows) and the QR code parser the scanner's text goes to.
 */
public class HomeRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
		b.r("homePage/getBanner", q -> {
			Map<String, ShowRoutes.Show> newest = new LinkedHashMap<>();
			Map<String, Integer> uses = new LinkedHashMap<>();
			for (ShowRoutes.Show s : ShowRoutes.list(s -> true)) {
				for (String t : ShowRoutes.topics(s.content)) {
					newest.putIfAbsent(t, s);
					uses.merge(t, 1, Integer::sum);
				}
			}
			JSONArray topics = new JSONArray();
			uses.entrySet().stream().sorted((x, y) -> y.getValue() - x.getValue()).limit(10).forEach(e -> {
				try {
					topics.put(new JSONObject().put("title", e.getKey()).put("img_url", newest.get(e.getKey()).cover)
							.put("link_url", ChatRoutes.appLink(1280213, "tag", e.getKey()))
							.put("point_num", ""));
				} catch (Exception ex) {
					throw new RuntimeException(ex);
				}
			});
			return new JSONObject().put("ad", new JSONArray()).put("topic", topics);
		});
		// 扫到的二维码：本应用的链接（sns:// 或网址）原样交回去打开，其他的认不出
		b.path("/mobile_app/customer/code_processing.php", q -> {
			String code = q.str("code_data").trim();
			boolean link = code.startsWith("sns://") || code.startsWith("http://") || code.startsWith("https://");
			JSONObject data = link ? new JSONObject().put("code", 1).put("msg", "").put("url", code)
					: new JSONObject().put("code", 0).put("msg", "无法识别的二维码");
			return Backend.Raw.text("application/json", new JSONObject().put("code", 200).put("data", data).toString());
		});
	}
}
