package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.garnefen.stub.MineRoutes.other;
import static com.garnefen.stub.MineRoutes.set;

/**
 * Backend stand-in, "people" area: tags (UserTags/*, User/*Tag*), nearby people (Lbs/*), the cupid
 * match (cupid/*) and search (search/*); also the place search of AMap's web service that the real
 * com.amap.api:search jar asks (restapi.amap.com, pointed here by the hosts file: /v3/place/around and
 * /v3/place/text, answered in that service's JSON shape).
 * Seeded are only what the app picks from and has no way to create: the public tag catalogue
 * (categories of "I like" and "I am" tags) and a few places (the map vendor's place data, in one
 * city). Everything else comes from the app's calls: a
 * user's tags, the private ("个性") tags users create, positions (distances from the submitted
 * positions), likes (matches are mutual likes) and search (substring of names, titles and contents
 * of the users, circles and threads made in the run).
 */
public class PeopleRoutes implements Backend.Area {
	/** type "1": 我喜欢 (like), type "2": 我是 (im); each: category → its tags. */
	static final String[][][] CATALOGUE = {
			{{"运动", "跑步", "篮球", "游泳", "羽毛球", "骑行"}, {"美食", "火锅", "烧烤", "甜品", "咖啡"},
					{"娱乐", "电影", "音乐", "旅行", "摄影", "读书"}},
			{{"性格", "开朗", "安静", "幽默", "文艺"}, {"身份", "学生", "程序员", "设计师", "医生"},
					{"生活", "吃货", "夜猫子", "宅", "铲屎官"}}};

	static class Tag {
		final String id, name, type;
		String img = "";
		/** the creator of a private tag; null for the catalogue's */
		final String owner;

		Tag(String id, String name, String type, String owner) {
			this.id = id;
			this.name = name;
			this.type = type;
			this.owner = owner;
		}
	}

	/** All tags by id: the catalogue's (101…, 201…), then private ones (5001…). */
	static final Map<String, Tag> tags = new LinkedHashMap<>();
	/** category id → [name, type, tag ids…] */
	static final Map<String, List<String>> categories = new LinkedHashMap<>();
	/** user → the tag ids they chose, in the order chosen */
	static final Map<String, Set<String>> chosen = new HashMap<>();
	/** user → {lat, lon} as last submitted */
	static final Map<String, double[]> positions = new HashMap<>();
	/** user → whom they liked (value: when) / passed on */
	static final Map<String, Map<String, Long>> likes = new HashMap<>();
	static final Map<String, Set<String>> passes = new HashMap<>();
	/** user → users taken off their match list / like list (cupid/cleanList) */
	static final Map<String, Set<String>> clearedMatches = new HashMap<>(), clearedLikes = new HashMap<>();
	/** user → matches they have not seen in their match list yet */
	static final Map<String, Set<String>> unseen = new HashMap<>();
	private static int nextPrivate = 5001;
	/** name, type (category;kind), address, district, lon, lat (GCJ-02, as AMap gives them); city 上海市 */
	static final String[][] PLACES = {
			{"人民广场", "地名地址信息;交通地名;广场", "人民大道", "黄浦区", "121.4753", "31.2317"},
			{"南京东路步行街", "地名地址信息;交通地名;道路名", "南京东路", "黄浦区", "121.4808", "31.2373"},
			{"黄河路美食街", "餐饮服务;餐饮相关场所;餐饮相关", "黄河路", "黄浦区", "121.4709", "31.2359"},
			{"黄河路生煎馆", "餐饮服务;快餐厅;快餐厅", "黄河路97号", "黄浦区", "121.4711", "31.2361"},
			{"汤包小馆", "餐饮服务;中餐厅;中餐厅", "黄河路90号", "黄浦区", "121.4714", "31.2357"},
			{"广场咖啡馆", "餐饮服务;咖啡厅;咖啡厅", "西藏中路268号", "黄浦区", "121.4766", "31.2330"},
			{"南京东路邮局", "生活服务;邮局;邮政速递", "南京东路220号", "黄浦区", "121.4790", "31.2365"},
			{"西藏中路洗衣店", "生活服务;洗衣店;洗衣店", "西藏中路301号", "黄浦区", "121.4771", "31.2341"},
			{"人民大厦", "商务住宅;楼宇;商务写字楼", "人民大道200号", "黄浦区", "121.4735", "31.2298"},
			{"福州路公寓", "商务住宅;住宅区;住宅小区", "福州路505号", "黄浦区", "121.4788", "31.2340"},
			{"外滩", "风景名胜;风景名胜;风景名胜", "中山东一路", "黄浦区", "121.4905", "31.2400"},
			{"静安寺", "风景名胜;风景名胜;寺庙道观", "南京西路1686号", "静安区", "121.4454", "31.2235"}};

	static {
		for (int t = 0; t < CATALOGUE.length; t++) {
			String type = String.valueOf(t + 1);
			int id = (t + 1) * 100 + 1;
			for (int c = 0; c < CATALOGUE[t].length; c++) {
				List<String> cat = new ArrayList<>();
				cat.add(CATALOGUE[t][c][0]);
				cat.add(type);
				for (int i = 1; i < CATALOGUE[t][c].length; i++, id++) {
					tags.put(String.valueOf(id), new Tag(String.valueOf(id), CATALOGUE[t][c][i], type, null));
					cat.add(String.valueOf(id));
				}
				categories.put(String.valueOf((t + 1) * 10 + c + 1), cat);
			}
		}
	}

	@Override
	public void register(Backend b) {
		Store.profileParts.add((viewer, u, out) -> {
			JSONArray mine = new JSONArray(), same = new JSONArray();
			for (String id : set(chosen, u.id)) {
				mine.put(tagRow(tags.get(id)));
				if (viewer != null && viewer != u && set(chosen, viewer.id).contains(id)) same.put(tagRow(tags.get(id)));
			}
			out.put("tags", mine).put("co_like_tags", same);
		});

		// ---- tags ----
		b.r("UserTags/TagsConfigListWithUser", q -> {
			Store.User me = q.user();
			String type = type(q);
			JSONArray out = new JSONArray();
			for (Map.Entry<String, List<String>> e : categories.entrySet()) {
				if (!e.getValue().get(1).equals(type)) continue;
				JSONArray items = new JSONArray();
				for (String id : e.getValue().subList(2, e.getValue().size())) items.put(catalogueRow(tags.get(id)));
				out.put(new JSONObject().put("utag_id", e.getKey()).put("name", e.getValue().get(0)).put("img", "")
						.put("private", "no").put("items", items));
			}
			JSONArray own = new JSONArray();
			for (Tag t : tags.values()) {
				if (me.id.equals(t.owner) && t.type.equals(type)) own.put(catalogueRow(t));
			}
			if (own.length() > 0) {
				out.put(new JSONObject().put("utag_id", "0").put("name", "个性").put("img", "").put("private", "yes")
						.put("items", own));
			}
			return out;
		});
		b.r("User/GetUserTags", q -> {
			Store.User me = q.user();
			JSONObject out = new JSONObject();
			JSONObject made = new JSONObject().put("like", new JSONArray()).put("im", new JSONArray());
			out.put("like", new JSONArray()).put("im", new JSONArray());
			for (String id : set(chosen, me.id)) {
				Tag t = tags.get(id);
				out.getJSONArray(key(t.type)).put(tagRow(t));
			}
			for (Tag t : tags.values()) {
				if (me.id.equals(t.owner)) made.getJSONArray(key(t.type)).put(tagRow(t));
			}
			return out.put("private_create", made).put("like_more_num", 0).put("im_more_num", 0)
					.put("like_more_num_txt", "").put("im_more_num_txt", "");
		});
		b.r("User/AddUserTag", q -> choose(q, false) ? 1 : 0);
		b.r("User/OpenUserPrivateTag", q -> {
			choose(q, true);
			return null;
		});
		b.r("User/DelUserTag", q -> {
			Store.User me = q.user();
			if (!set(chosen, me.id).remove(q.need("tag_id"))) throw new Backend.Fail(1, "你没有这个标签");
			return new Backend.Msg("删除成功", 1);
		});
		b.r("User/CloseUserPrivateTag", q -> {
			Store.User me = q.user();
			if (!set(chosen, me.id).remove(q.need("tag_id"))) throw new Backend.Fail(1, "你没有这个标签");
			return null;
		});
		b.r("User/CreatePrivateUserTag", q -> {
			Store.User me = q.user();
			String name = q.need("name").trim(), type = type(q);
			for (Tag t : tags.values()) {
				if (t.name.equals(name) && t.type.equals(type)) throw new Backend.Fail(1, "这个标签已经有了");
			}
			Tag t = new Tag(String.valueOf(nextPrivate++), name, type, me.id);
			t.img = q.str("img");
			tags.put(t.id, t);
			return new Backend.Msg("创建成功", new JSONObject().put("id", t.id));
		});
		b.r("UserTags/GetTagInfo", q -> {
			Tag t = tag(q.need("tag_id"));
			return new JSONObject().put("tag_follow_num", String.valueOf(holders(t.id).size())).put("tag_img", t.img);
		});
		b.r("UserTags/GetUsersByTag", q -> {
			Store.User me = q.user();
			List<String> ids = holders(tag(q.need("tag_id")).id);
			ids.remove(me.id);
			return people(me, q.page(ids, 20), null);
		});
		b.r("UserTags/GetTagsOnHome", q -> {
			List<Tag> list = new ArrayList<>();
			for (Tag t : tags.values()) {
				if (t.owner == null && "1".equals(t.type)) list.add(t);
			}
			list.sort(Comparator.comparingInt((Tag t) -> -holders(t.id).size()));
			JSONArray out = new JSONArray();
			for (Tag t : list) out.put(catalogueRow(t).put("tag_img", t.img));
			return out;
		});
		b.r("UserTags/GetTagsOnReg", q -> {
			JSONArray list = new JSONArray();
			for (Tag t : tags.values()) {
				if (t.owner == null && t.type.equals(type(q))) {
					list.put(catalogueRow(t).put("tag_img", t.img).put("style", new JSONObject().put("id", t.id)));
				}
			}
			return new JSONObject().put("ui", regUi()).put("tags", list);
		});
		b.r("UserTags/GetTagsOnRegWithBoth", q -> {
			JSONObject both = new JSONObject().put("like", new JSONArray()).put("im", new JSONArray());
			for (Tag t : tags.values()) {
				if (t.owner == null) both.getJSONArray(key(t.type)).put(catalogueRow(t).put("tag_img", t.img));
			}
			return new JSONObject().put("ui", regUi()).put("tags", both);
		});
		b.r("User/AddUserTagWithBoth", q -> {
			Store.User me = q.user();
			addAll(me, q.str("like") + "," + q.str("im"));
			return null;
		});
		b.r("User/BulkAddUserTag", q -> {
			Store.User me = q.user();
			addAll(me, q.need("tag_id"));
			return null;
		});

		// ---- nearby ----
		b.r("Lbs/SubmitUserLocation", q -> {
			locate(q);
			return null;
		});
		b.r("Lbs/NearUser", q -> {
			Store.User me = q.user();
			double[] here = locate(q);
			List<String> ids = new ArrayList<>();
			for (String id : positions.keySet()) {
				if (!id.equals(me.id) && Store.byId(id) != null) ids.add(id);
			}
			ids.sort(Comparator.comparingDouble(id -> metres(here, positions.get(id))));
			Map<String, String> distance = new HashMap<>();
			for (String id : ids) distance.put(id, distanceText(metres(here, positions.get(id))));
			return people(me, q.page(ids, 20), distance);
		});
		b.r("Lbs/CleanUserLocation", q -> {
			Store.User me = q.user();
			if (positions.remove(me.id) == null) throw new Backend.Fail(1, "还没有位置信息");
			return new Backend.Msg("位置信息已清除", null);
		});

		// ---- cupid ----
		b.r("cupid/getUser", q -> {
			Store.User me = q.user();
			List<String> ids = new ArrayList<>();
			for (Store.User u : Store.users.values()) {
				if (u != me && !u.nickname().isEmpty() && !map(likes, me.id).containsKey(u.id)
						&& !set(passes, me.id).contains(u.id)) ids.add(u.id);
			}
			if (ids.isEmpty()) throw new Backend.Fail(1, "暂时没有更多的人了，去圈子里看看吧");
			// most tags in common first
			ids.sort(Comparator.comparingInt(id -> -sameCount(me.id, id)));
			JSONArray list = new JSONArray();
			for (String id : ids.subList(0, Math.min(ids.size(), Math.max(1, q.num("page_size", 10))))) {
				Store.User u = Store.byId(id);
				JSONObject p = AccountRoutes.profile(me, u);
				list.put(new JSONObject().put("uid", u.id).put("user_idents", p.getJSONObject("user_idents"))
						.put("nickname", u.nickname()).put("sex", p.optString("sex")).put("location_id", p.optString("location_id"))
						.put("location_name", p.optString("location_name")).put("signature", p.optString("signature"))
						.put("level", p.optString("user_level", "1")).put("follow_state", p.optString("follow_state", "none"))
						.put("state", map(likes, id).containsKey(me.id) ? "1" : "0").put("operate", "1").put("operate_text", "")
						.put("img_show", images(u, p)).put("sametags", same(me.id, id)));
			}
			return new JSONObject().put("list", list).put("text_show", "0").put("text", "");
		});
		b.r("cupid/like", q -> {
			Store.User me = q.user();
			Store.User u = other(q.need("object_id"));
			map(likes, me.id).put(u.id, System.currentTimeMillis());
			set(passes, me.id).remove(u.id);
			boolean match = map(likes, u.id).containsKey(me.id);
			if (match) {
				set(unseen, me.id).add(u.id);
				set(unseen, u.id).add(me.id);
				set(clearedMatches, me.id).remove(u.id);
				set(clearedMatches, u.id).remove(me.id);
			}
			return new JSONObject().put("state", match ? "1" : "0").put("text_show", "0").put("text", "");
		});
		b.r("cupid/dislike", q -> {
			Store.User me = q.user();
			set(passes, me.id).add(other(q.need("object_id")).id);
			return new JSONObject().put("is_hit", 0);
		});
		b.r("cupid/getEachLiker", q -> {
			Store.User me = q.user();
			List<String> ids = new ArrayList<>();
			for (String id : map(likes, me.id).keySet()) {
				if (map(likes, id).containsKey(me.id) && !set(clearedMatches, me.id).contains(id)) ids.add(0, id);
			}
			JSONArray out = likers(me, q.page(ids, 20));
			set(unseen, me.id).clear();
			return out;
		});
		b.r("cupid/getMyLiker", q -> {
			Store.User me = q.user();
			List<String> ids = new ArrayList<>();
			for (String id : map(likes, me.id).keySet()) {
				if (!set(clearedLikes, me.id).contains(id)) ids.add(0, id);
			}
			return likers(me, q.page(ids, 20));
		});
		b.r("cupid/cleanList", q -> {
			Store.User me = q.user();
			String ids = q.need("obj_ids");
			if ("each_all".equals(ids) || "my_all".equals(ids)) {
				Set<String> to = set("each_all".equals(ids) ? clearedMatches : clearedLikes, me.id);
				to.addAll(map(likes, me.id).keySet());
			} else {
				for (String id : ids.split(",")) {
					id = id.trim();
					if (map(likes, me.id).containsKey(id) && map(likes, id).containsKey(me.id)) set(clearedMatches, me.id).add(id);
					else set(clearedLikes, me.id).add(id);
				}
			}
			return new Backend.Msg("删除成功", null);
		});

		// ---- AMap's place search (plain paths of restapi.amap.com) ----
		b.path("/v3/place/around", q -> places(q, q.fields.get("location"), num(q.fields.get("radius"), 3000)));
		b.path("/v3/place/text", q -> places(q, q.fields.get("location"), 0));

		// ---- search ----
		b.r("search/all", q -> {
			Store.User me = q.userOrNull();
			String k = q.need("key_word").trim();
			JSONObject out = new JSONObject();
			section(out, "tag", tagHits(k), 3);
			section(out, "user", userHits(me, k), 3);
			section(out, "quan", quanHits(k), 3);
			section(out, "thread", threadHits(k), 3);
			return out;
		});
		b.r("search/tag", q -> new JSONObject().put("tag", new JSONObject().put("data", page(tagHits(q.need("key_word").trim()), q))));
		b.r("search/user", q -> new JSONObject().put("user", new JSONObject().put("data",
				page(userHits(q.userOrNull(), q.need("key_word").trim()), q))));
		b.r("search/quan", q -> new JSONObject().put("quan", new JSONObject().put("data", page(quanHits(q.need("key_word").trim()), q))));
		b.r("search/thread", q -> new JSONObject().put("thread", new JSONObject().put("data",
				page(threadHits(q.need("key_word").trim()), q))));
	}

	// ---- for other areas and tests (Backend.call) ----

	/** Matches the user has not yet seen in their match list (the "cupid" count of notice/unreadCount). */
	public static Integer unseenMatches(String userId) {
		return set(unseen, userId).size();
	}

	/** The names of a user's chosen tags of a type ("1" like, "2" im), in the order chosen. */
	public static List<String> tagNames(String userId, String type) {
		List<String> out = new ArrayList<>();
		for (String id : set(chosen, userId)) {
			if (tags.get(id).type.equals(type)) out.add(tags.get(id).name);
		}
		return out;
	}

	/** The position a user last submitted ("lat,lon"), or null. */
	public static String position(String userId) {
		double[] p = positions.get(userId);
		return p == null ? null : p[0] + "," + p[1];
	}

	// ---- helpers ----

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	/**
	 * A page of places in AMap's answer: within radius metres of location ("lon,lat") when radius is
	 * set (nearest first), of one of the types ("a|b", a place's category first), with the keywords in
	 * name, address or type.
	 */
	static Backend.Raw places(Backend.Req q, String location, int radius) throws JSONException {
		double[] here = null;
		if (location != null && location.contains(",")) {
			String[] ll = location.split(",");
			here = new double[]{Double.parseDouble(ll[1]), Double.parseDouble(ll[0])};
		}
		String types = q.fields.getOrDefault("types", ""), words = q.fields.getOrDefault("keywords", "").trim();
		List<String[]> hits = new ArrayList<>();
		// Only the fixed PLACES rows are searched, all in one city, whatever city the request
		// names; AMap's place service searches its own nationwide place data instead.
		for (String[] p : PLACES) {
			if (!types.isEmpty() && !("|" + types + "|").contains("|" + p[1].split(";")[0] + "|")) continue;
			// The keywords are matched as one plain substring of the name, address and type joined
			// together. AMap's service splits keywords on "|" into several words, which this stub
			// does not do.
			if (!words.isEmpty() && !(p[0] + p[2] + p[1]).contains(words)) continue;
			if (radius > 0 && (here == null || metres(here, at(p)) > radius)) continue;
			hits.add(p);
		}
		final double[] from = here;
		if (from != null) hits.sort(Comparator.comparingDouble(p -> metres(from, at(p))));
		int size = Math.max(1, num(q.fields.get("offset"), 20)), page = Math.max(1, num(q.fields.get("page"), 1));
		JSONArray pois = new JSONArray();
		for (int i = (page - 1) * size; i < hits.size() && i < page * size; i++) {
			String[] p = hits.get(i);
			// typecode is always empty here, while AMap's service gives each place its type code.
			// tel is always an empty array here too.
			pois.put(new JSONObject().put("id", "P" + (java.util.Arrays.asList(PLACES).indexOf(p) + 1)).put("name", p[0])
					.put("type", p[1]).put("typecode", "").put("address", p[2]).put("location", p[4] + "," + p[5])
					.put("tel", new JSONArray()).put("distance", from == null ? "" : String.valueOf(Math.round(metres(from, at(p)))))
					.put("pname", "上海市").put("cityname", "上海市").put("adname", p[3]).put("business_area", ""));
		}
		JSONObject out = new JSONObject().put("status", "1").put("count", String.valueOf(hits.size())).put("info", "OK")
				.put("infocode", "10000").put("suggestion", new JSONObject().put("keywords", new JSONArray()).put("cities", new JSONArray()))
				.put("pois", pois);
		return Backend.Raw.text("application/json;charset=utf-8", out.toString());
	}

	static double[] at(String[] place) {
		return new double[]{Double.parseDouble(place[5]), Double.parseDouble(place[4])};
	}

	static Map<String, Long> map(Map<String, Map<String, Long>> m, String id) {
		return m.computeIfAbsent(id, k -> new LinkedHashMap<>());
	}

	static String type(Backend.Req q) {
		String t = q.str("type");
		return "2".equals(t) ? "2" : "1";
	}

	static String key(String type) {
		return "2".equals(type) ? "im" : "like";
	}

	static Tag tag(String id) {
		Tag t = tags.get(id);
		if (t == null) throw new Backend.Fail(1, "没有这个标签");
		return t;
	}

	/** Adds tag_id to the user's tags: a catalogue tag (AddUserTag) or a private one (OpenUserPrivateTag). */
	static boolean choose(Backend.Req q, boolean priv) {
		Store.User me = q.user();
		Tag t = tag(q.need("tag_id"));
		if ((t.owner != null) != priv) throw new Backend.Fail(1, priv ? "不是个性标签" : "不能这样添加个性标签");
		set(chosen, me.id).add(t.id);
		return true;
	}

	static void addAll(Store.User me, String ids) throws JSONException {
		for (String id : ids.split(",")) {
			if (!id.trim().isEmpty()) set(chosen, me.id).add(tag(id.trim()).id);
		}
		me.flags.put("t_flag", "1");
	}

	static List<String> holders(String tagId) {
		List<String> out = new ArrayList<>();
		for (Map.Entry<String, Set<String>> e : chosen.entrySet()) {
			if (e.getValue().contains(tagId) && Store.byId(e.getKey()) != null) out.add(e.getKey());
		}
		return out;
	}

	static JSONObject tagRow(Tag t) throws JSONException {
		return new JSONObject().put("id", t.id).put("tag_name", t.name).put("tag_img", t.img).put("type", t.type)
				.put("private", t.owner != null ? "yes" : "no");
	}

	static JSONObject catalogueRow(Tag t) throws JSONException {
		return new JSONObject().put("utag_id", t.id).put("name", t.name).put("img", t.img)
				.put("private", t.owner != null ? "yes" : "no");
	}

	static JSONObject regUi() throws JSONException {
		return new JSONObject().put("title", "选择你的标签").put("rules", new JSONObject().put("select", 3));
	}

	static int sameCount(String a, String b) {
		int n = 0;
		for (String id : set(chosen, a)) {
			if (set(chosen, b).contains(id)) n++;
		}
		return n;
	}

	/** Tags both users chose. */
	static JSONArray same(String a, String b) throws JSONException {
		JSONArray out = new JSONArray();
		for (String id : set(chosen, a)) {
			if (set(chosen, b).contains(id)) out.put(tagRow(tags.get(id)));
		}
		return out;
	}

	/** The pictures of a user's card: their album, else their avatar. */
	static JSONArray images(Store.User u, JSONObject profile) {
		JSONArray imgs = profile.optJSONArray("img_shows");
		return imgs != null && imgs.length() > 0 ? imgs : new JSONArray().put(u.icon());
	}

	static JSONArray page(JSONArray all, Backend.Req q) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) list.add(all.opt(i));
		return new JSONArray(q.page(list, 20));
	}

	/** People rows as the tag, nearby and search lists read them (distance: xy_distance per user, or null). */
	static JSONArray people(Store.User viewer, List<String> ids, Map<String, String> distance) throws JSONException {
		JSONArray out = new JSONArray();
		for (String id : ids) {
			Store.User u = Store.byId(id);
			JSONObject p = AccountRoutes.profile(viewer, u);
			String state = p.optString("follow_state", "none");
			boolean on = "follow".equals(state) || "both".equals(state);
			JSONObject row = new JSONObject().put("uid", u.id).put("user_idents", p.getJSONObject("user_idents"))
					.put("nickname", u.nickname()).put("sex", p.optString("sex")).put("signature", p.optString("signature"))
					.put("user_level", p.optString("user_level", "1")).put("location_name", p.optString("location_name"))
					.put("is_popup", "1").put("follow_state", state).put("ui", new JSONObject().put("text", on ? "已关注" : "关注"))
					.put("img_show", images(u, p)).put("tags", p.getJSONArray("tags"))
					.put("follow_state_detail", new JSONObject().put("state", state).put("state_text", on ? "已关注" : "关注")
							.put("destate", on ? "unfollow" : "follow").put("destate_text", on ? "取消关注" : "关注")
							.put("state_seq", state).put("explain", ""));
			if (distance != null) row.put("xy_distance", distance.get(id));
			out.put(row);
		}
		return out;
	}

	static JSONArray likers(Store.User me, List<String> ids) throws JSONException {
		JSONArray out = new JSONArray();
		for (String id : ids) {
			Store.User u = Store.byId(id);
			if (u == null) continue;
			long when = Math.max(map(likes, me.id).getOrDefault(id, 0L), map(likes, id).getOrDefault(me.id, 0L));
			out.put(new JSONObject().put("user_id", u.id).put("user_idents", new JSONObject().put("kol", 0))
					.put("nickname", u.nickname()).put("sex", u.info.optString("sex")).put("avatar", u.icon())
					.put("time", new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(when)))
					.put("is_unread", set(unseen, me.id).contains(id) ? "1" : "0"));
		}
		return out;
	}

	static double[] locate(Backend.Req q) {
		Store.User me = q.user();
		double lat, lon;
		try {
			lat = Double.parseDouble(q.need("lat"));
			lon = Double.parseDouble(q.need("log"));
		} catch (NumberFormatException e) {
			throw new Backend.Fail(10001, "位置不对");
		}
		double[] p = {lat, lon};
		positions.put(me.id, p);
		return p;
	}

	/** Great-circle distance in metres. */
	static double metres(double[] a, double[] b) {
		double r = Math.PI / 180, dLat = (b[0] - a[0]) * r, dLon = (b[1] - a[1]) * r;
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(a[0] * r) * Math.cos(b[0] * r) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	static String distanceText(double m) {
		return m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000);
	}

	static void section(JSONObject out, String name, JSONArray hits, int shown) throws JSONException {
		JSONArray first = new JSONArray();
		for (int i = 0; i < hits.length() && i < shown; i++) first.put(hits.get(i));
		out.put(name, new JSONObject().put("data", first).put("actions",
				new JSONObject().put("more", hits.length() > shown ? "1" : "0")));
	}

	static boolean hit(String text, String k) {
		return text != null && !k.isEmpty() && text.toLowerCase().contains(k.toLowerCase());
	}

	static JSONArray tagHits(String k) throws JSONException {
		JSONArray out = new JSONArray();
		for (Tag t : tags.values()) {
			if (hit(t.name, k)) out.put(new JSONObject().put("utag_id", t.id).put("name", t.name).put("tag_img", t.img));
		}
		return out;
	}

	static JSONArray userHits(Store.User viewer, String k) throws JSONException {
		JSONArray out = new JSONArray();
		for (Store.User u : Store.users.values()) {
			if (!hit(u.nickname(), k)) continue;
			JSONObject p = AccountRoutes.profile(viewer, u);
			out.put(new JSONObject().put("user_id", u.id).put("user_idents", p.getJSONObject("user_idents"))
					.put("nickname", u.nickname()).put("sex", p.optString("sex")).put("signature", p.optString("signature"))
					.put("level", p.optString("user_level", "1")).put("avatar", u.icon()));
		}
		return out;
	}

	static JSONArray quanHits(String k) throws JSONException {
		JSONArray out = new JSONArray();
		for (CircleRoutes.Circle c : CircleRoutes.circles.values()) {
			if (hit(c.name, k) || hit(c.summary, k)) {
				out.put(new JSONObject().put("quan_id", String.valueOf(c.id)).put("cat_id", c.tagId).put("name", c.name)
						.put("summary", c.summary).put("content", c.summary).put("quan_icon", c.icon));
			}
		}
		return out;
	}

	static JSONArray threadHits(String k) throws JSONException {
		JSONArray out = new JSONArray();
		for (CircleRoutes.Topic t : CircleRoutes.threads.values()) {
			if (t.deleted || t.followOf != 0 || !(hit(t.title, k) || hit(CircleRoutes.plain(t.content), k))) continue;
			String text = CircleRoutes.plain(t.content);
			out.put(new JSONObject().put("thread_id", String.valueOf(t.id)).put("quan_id", String.valueOf(t.quanId))
					.put("user_id", t.userId).put("post_count", String.valueOf(CircleRoutes.floors(t).size()))
					.put("like_count", String.valueOf(t.likes.size())).put("view_count", String.valueOf(t.views))
					.put("title", t.title).put("summary", text.length() > 40 ? text.substring(0, 40) : text).put("content", text));
		}
		return out;
	}
}
