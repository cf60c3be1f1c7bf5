package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static com.garnefen.stub.CircleRoutes.toInt;

/**
 * Backend stand-in, shows area (article/*, articleCmt/*): shows (作品) with their pictures (or a video), text,
 * topics (#话题# in the text), place, likes and views; comments on a show (text or a smiley,
 * optionally answering another comment) with the bubble colour the barrage shows. The friends'
 * timeline holds one's own shows and those of whom one follows (MineRoutes), newest first and paged
 * by show id; hot shows are the most liked and commented. A comment tells the show's author (and the
 * author of the comment it answers) through ChatRoutes' show notices. Everything comes from the
 * app's calls.
 */
public class ShowRoutes implements Backend.Area {
	/** The colours a comment's bubble may get (BitmapUtil.getBarrageByIndex: 1..6). */
	static final int BACKGROUNDS = 6;
	/** How many of the newest comments a show carries for its barrage. */
	static final int BARRAGE = 10;
	static final Pattern TOPIC = Pattern.compile("#([^#]+)#");

	static class Show {
		int id;
		String userId, content = "", cover = "", video = "", type = "1", locSummary = "", locDescription = "", latitude = "", longitude = "";
		int width, height, comeFrom = 1, hits;
		boolean deleted;
		long addTime;
		final List<String> imgs = new ArrayList<>();
		final List<String> tagIds = new ArrayList<>();
		final Set<String> likes = new LinkedHashSet<>();
	}

	static class Cmt {
		int id, artId, toCmtId, background;
		String userId, content, type;
		long addTime;
		boolean deleted;
	}

	/** A 16x16 grey PNG. */
	static final byte[] PLACEHOLDER = png(16, 0x99);

	static final Map<Integer, Show> shows = new LinkedHashMap<>();
	static final Map<Integer, Cmt> cmts = new LinkedHashMap<>();
	private static int nextShow = 7001, nextCmt = 30001;


	/** Makes a show a video show (for a test: a show as posted with a video). */
	public static void video(String artId, String url) {
		shows.get(Integer.valueOf(artId)).type = "2";
		shows.get(Integer.valueOf(artId)).video = url;
	}

	@Override
	public void register(Backend b) {
		MineRoutes.counters.put("article", uid -> list(s -> s.userId.equals(uid)).size());

		// the share card's pictures (app logo, QR code, default avatar): plain grey placeholders
		b.path("/show/img/", q -> new Backend.Raw(200, "image/png", PLACEHOLDER));

		b.r("article/create", q -> {
			Store.User me = q.user();
			Show s = new Show();
			JSONArray multi = q.param.optJSONArray("multi_img");
			if (multi != null) {
				for (int i = 0; i < multi.length(); i++) {
					String url = multi.getJSONObject(i).optString("url");
					if (!url.isEmpty()) s.imgs.add(url);
				}
			}
			String cover = q.str("cover_img_url");
			if (s.imgs.isEmpty() && !cover.isEmpty()) s.imgs.add(cover);
			if (s.imgs.isEmpty()) throw new Backend.Fail(10001, "缺少参数: cover_img_url");
			s.cover = cover.isEmpty() ? s.imgs.get(0) : cover;
			s.width = q.num("cover_width", 0);
			s.height = q.num("cover_height", 0);
			s.content = q.str("content");
			s.comeFrom = q.num("come_from", 1);
			s.type = String.valueOf(q.num("type", 1)); // 1 pictures, 2 a video (video_url; the cover is its first frame)
			s.video = q.str("video_url");
			s.locSummary = q.str("loca_summary");
			s.locDescription = q.str("loca_description");
			s.latitude = q.str("latitude");
			s.longitude = q.str("longitude");
			JSONArray tags = q.param.optJSONArray("atag_ids");
			if (tags != null) for (int i = 0; i < tags.length(); i++) s.tagIds.add(tags.getString(i));
			s.id = nextShow++;
			s.userId = me.id;
			s.addTime = System.currentTimeMillis();
			shows.put(s.id, s);
			// with the text of the button back to the app a picture was shared from (ShareFinishDialogPage, after publishing it)
			JSONObject st = new JSONObject().put("code", 0).put("msg", "发布成功").put("dynamic", new JSONObject().put("attach",
					new JSONObject().put("thapp_S2C_dialog", new JSONObject().put("back_button_text", "返回原应用"))));
			return Backend.Raw.text("application/json", new JSONObject().put("code", 200).put("message", "发布成功")
					.put("data", new JSONObject().put("status", st).put("result", new JSONObject().put("art_id", String.valueOf(s.id)))).toString());
		});
		b.r("article/destroy", q -> {
			Store.User me = q.user();
			Show s = show(q);
			if (!s.userId.equals(me.id)) throw new Backend.Fail(10003, "只能删除自己的作品");
			s.deleted = true;
			return new Backend.Msg("删除成功", null);
		});
		b.r("article/friendsTimeline", q -> {
			Store.User me = q.user();
			Set<String> mine = new LinkedHashSet<>(MineRoutes.follows.getOrDefault(me.id, new LinkedHashSet<>()));
			mine.add(me.id);
			return byId(q, list(s -> mine.contains(s.userId)), me);
		});
		b.r("article/myTimeline", q -> {
			Store.User me = q.userOrNull();
			String who = q.str("art_user_id").isEmpty() ? q.str("user_id") : q.str("art_user_id");
			return byId(q, list(s -> s.userId.equals(who)), me);
		});
		b.r("article/userShow", q -> {
			List<Show> all = list(s -> true);
			all.sort(Comparator.comparingInt((Show s) -> s.likes.size() + cmtCount(s)).reversed());
			return byPage(q, all, q.userOrNull());
		});
		b.r("article/getListByTopic", q -> {
			String tag = q.need("tag").replace("#", "").trim();
			return byPage(q, list(s -> topics(s.content).contains(tag)), q.userOrNull());
		});
		b.r("article/HotTags", q -> {
			Map<String, Integer> n = new LinkedHashMap<>();
			for (Show s : list(s -> true)) for (String t : topics(s.content)) n.merge(t, 1, Integer::sum);
			List<String> names = new ArrayList<>(n.keySet());
			names.sort(Comparator.comparingInt((String t) -> n.get(t)).reversed());
			return new JSONArray(names.subList(0, Math.min(10, names.size())));
		});
		b.r("article/details", q -> {
			Show s = show(q);
			s.hits++;
			return show(s, q.userOrNull());
		});
		b.r("article/detailPage", q -> {
			Show s = show(q);
			Store.User me = q.userOrNull();
			s.hits++;
			JSONObject out = new JSONObject().put("article", show(s, me));
			if (q.num("page", 1) <= 1) out.put("cmt_list", comments(q, s, me));
			return out;
		});
		b.r("article/like", q -> {
			Store.User me = q.user();
			Show s = show(q);
			s.likes.add(me.id);
			return String.valueOf(s.likes.size());
		});
		b.r("article/dislike", q -> {
			Store.User me = q.user();
			Show s = show(q);
			s.likes.remove(me.id);
			return String.valueOf(s.likes.size());
		});

		b.r("articleCmt/create", q -> {
			Store.User me = q.user();
			Show s = show(q);
			String content = q.str("content").trim();
			if (content.isEmpty()) throw new Backend.Fail(10001, "评论内容不能为空");
			if (MineRoutes.blockedEither(s.userId, me.id)) throw new Backend.Fail(10003, "你们之间有拉黑，不能评论");
			Cmt c = new Cmt();
			c.id = nextCmt++;
			c.artId = s.id;
			c.userId = me.id;
			c.content = content;
			c.type = q.str("type").isEmpty() ? "1" : q.str("type");
			c.addTime = System.currentTimeMillis();
			c.background = (cmtCount(s) % BACKGROUNDS) + 1;
			Cmt to = cmts.get(toInt(q.str("to_cmt_id")));
			if (to != null && !to.deleted && to.artId == s.id) c.toCmtId = to.id;
			cmts.put(c.id, c);
			notice(s.userId, me.id, "评论了你的作品", c, s);
			if (to != null && c.toCmtId != 0 && !to.userId.equals(s.userId)) notice(to.userId, me.id, "回复了你的评论", c, s);
			return new Backend.Msg("评论成功", new JSONObject().put("cmt_id", String.valueOf(c.id)).put("background", c.background));
		});
		b.r("articleCmt/getList", q -> {
			Show s = show(q);
			return comments(q, s, q.userOrNull());
		});
		b.r("articleCmt/destroy", q -> {
			Store.User me = q.user();
			Cmt c = cmts.get(toInt(q.need("cmt_id")));
			if (c == null || c.deleted) throw new Backend.Fail(10004, "评论不存在");
			Show s = shows.get(c.artId);
			if (!c.userId.equals(me.id) && (s == null || !s.userId.equals(me.id))) throw new Backend.Fail(10003, "只能删除自己的评论");
			c.deleted = true;
			return new Backend.Msg("删除成功", null);
		});
		b.r("articleCmt/stat", q -> new JSONObject().put("count", String.valueOf(cmtCount(show(q)))));
	}

	// ---- lists ----

	/** The shows kept (not deleted) that pass, newest first. */
	static List<Show> list(Predicate<Show> p) {
		List<Show> out = new ArrayList<>();
		for (Show s : shows.values()) if (!s.deleted && p.test(s)) out.add(0, s);
		return out;
	}

	/** A page by show id: last_id → older than it, first_id → newer than it (the newest page_size), neither or "0" → the newest. */
	static JSONArray byId(Backend.Req q, List<Show> all, Store.User me) throws JSONException {
		int size = Math.max(1, q.num("page_size", 10));
		int last = toInt(q.str("last_id")), first = toInt(q.str("first_id"));
		List<Show> pick = new ArrayList<>();
		for (Show s : all) {
			if (last > 0 && s.id >= last) continue;
			if (first > 0 && s.id <= first) continue;
			pick.add(s);
		}
		JSONArray out = new JSONArray();
		for (int i = 0; i < pick.size() && i < size; i++) out.put(show(pick.get(i), me));
		return out;
	}

	/** A page by number (page from 1). */
	static JSONArray byPage(Backend.Req q, List<Show> all, Store.User me) throws JSONException {
		JSONArray out = new JSONArray();
		for (Show s : q.page(all, 10)) out.put(show(s, me));
		return out;
	}

	static JSONArray comments(Backend.Req q, Show s, Store.User me) throws JSONException {
		JSONArray out = new JSONArray();
		for (Cmt c : q.page(cmtsOf(s), 10)) {
			boolean del = me != null && (me.id.equals(c.userId) || me.id.equals(s.userId));
			JSONObject o = cmt(c).put("add_time", Store.ago(c.addTime)).put("action", new JSONObject().put("del", del ? "1" : "0"))
					.put("ui", new JSONObject().put("del_btn", new JSONObject().put("is_show_status", del ? "1" : "0").put("name", "删除")));
			Cmt to = cmts.get(c.toCmtId);
			if (to != null) {
				Store.User tu = Store.byId(to.userId);
				o.put("to_cmt_info", new JSONObject().put("cmt_id", String.valueOf(to.id)).put("user_id", to.userId)
						.put("nickname", tu == null ? "" : tu.nickname()).put("content", to.deleted ? "该评论已删除" : to.content)
						.put("add_time", Store.ago(to.addTime)));
			}
			out.put(o);
		}
		return out;
	}

	/** A show's comments kept, newest first. */
	static List<Cmt> cmtsOf(Show s) {
		List<Cmt> out = new ArrayList<>();
		for (Cmt c : cmts.values()) if (c.artId == s.id && !c.deleted) out.add(0, c);
		return out;
	}

	static int cmtCount(Show s) {
		return cmtsOf(s).size();
	}

	// ---- answers ----

	static JSONObject show(Show s, Store.User me) throws JSONException {
		Store.User u = Store.byId(s.userId);
		boolean own = me != null && me.id.equals(s.userId);
		JSONObject user = new JSONObject().put("nickname", u == null ? "" : u.nickname()).put("avatar", u == null ? "" : u.icon())
				.put("realname", u == null ? "" : u.nickname()).put("user_name", u == null ? "" : u.nickname())
				.put("sex", u == null ? "" : u.info.optString("sex")).put("level", "1").put("user_idents", new JSONObject().put("kol", 0));
		JSONArray tags = new JSONArray();
		for (String t : s.tagIds) tags.put(new JSONObject().put("id", t).put("name", t));
		JSONArray reply = new JSONArray();
		List<Cmt> list = cmtsOf(s);
		for (int i = 0; i < list.size() && i < BARRAGE; i++) reply.put(cmt(list.get(i)));
		JSONObject o = new JSONObject().put("art_id", String.valueOf(s.id)).put("user_id", s.userId).put("content", linked(s.content))
				.put("title", "").put("cover_img_url", s.cover).put("cover_img_url_145", s.cover)
				.put("source_img_url", new JSONArray(s.imgs)).put("img_url_640", new JSONArray(s.imgs))
				.put("cover_img_width", s.width).put("cover_img_height", s.height).put("type", s.type).put("video_url", s.video)
				.put("cover_img_islong", s.width > 0 && s.height > s.width * 3 ? 1 : 0)
				.put("add_time", Store.ago(s.addTime)).put("come_from_id", s.comeFrom).put("come_from_str", "")
				.put("tags", tags).put("user_info", user).put("reply", reply)
				.put("stats", new JSONObject().put("like_count", String.valueOf(s.likes.size()))
						.put("cmt_count", String.valueOf(list.size())).put("hit_count", String.valueOf(s.hits)))
				.put("actions", new JSONObject().put("is_like", me != null && s.likes.contains(me.id) ? 1 : 0).put("is_del", own ? "1" : "0"))
				.put("ui", new JSONObject().put("del_btn", new JSONObject().put("is_show_status", own ? "1" : "0").put("name", "删除")))
				.put("share_info", new JSONObject().put("type", "1").put("share_img_url", s.cover).put("share_url", Backend.url("/show/" + s.id))
						.put("avatar", u == null || u.icon().isEmpty() ? Backend.url("/show/img/avatar.png") : u.icon())
						.put("nickname", u == null ? "" : u.nickname()).put("content", plain(s.content))
						.put("other_title", (u == null ? "" : u.nickname()) + "的秀").put("other_text", plain(s.content))
						.put("qr_code_info", new JSONObject().put("version", "1").put("qr_code_url", Backend.url("/show/img/qr_" + s.id + ".png"))
								.put("app_name", Backend.url("/show/img/app.png")).put("text1", "长按识别二维码").put("text2", "来看TA的秀")));
		if (!s.locSummary.isEmpty()) {
			o.put("location_info", new JSONObject().put("loca_summary", s.locSummary).put("loca_description", s.locDescription)
					.put("latitude", s.latitude).put("longitude", s.longitude));
		}
		return o;
	}

	static JSONObject cmt(Cmt c) throws JSONException {
		Store.User u = Store.byId(c.userId);
		return new JSONObject().put("cmt_id", String.valueOf(c.id)).put("art_id", String.valueOf(c.artId)).put("user_id", c.userId)
				.put("nickname", u == null ? "" : u.nickname()).put("avatar", u == null ? "" : u.icon()).put("content", c.content)
				.put("type", c.type).put("url", "").put("background", c.background).put("user_idents", new JSONObject().put("kol", 0));
	}

	/** The text with each #topic# made a link that opens the topic's shows (page 1280213, param tag). */
	static String linked(String content) {
		Matcher m = TOPIC.matcher(content);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String href = ChatRoutes.appLink(1280213, "tag", m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement("<a href='" + href + "'>" + m.group() + "</a>"));
		}
		m.appendTail(out);
		return out.toString();
	}

	static String plain(String content) {
		return content.replaceAll("<[^>]*>", "");
	}

	static List<String> topics(String content) {
		List<String> out = new ArrayList<>();
		Matcher m = TOPIC.matcher(content);
		while (m.find()) if (!out.contains(m.group(1).trim())) out.add(m.group(1).trim());
		return out;
	}

	/** The notice opens the show's page (1280073), its comment the same page answering the one who wrote it, while they are kept. */
	static void notice(String to, String from, String title, Cmt c, Show s) throws JSONException {
		if (to == null || to.equals(from)) return;
		ChatRoutes.addNotice("art", to, from, title, new JSONObject().put("comment", c.content)
				.put("comment_type", c.type)
				.put("main", new JSONObject().put("id", String.valueOf(s.id)).put("content", plain(s.content)).put("img", s.cover)
						.put("assist_id", String.valueOf(c.id))).toString(),
				() -> new String[]{s.deleted ? "" : ChatRoutes.appLink(1280073, "art_id", String.valueOf(s.id)), s.deleted || c.deleted ? ""
						: ChatRoutes.appLink(1280073, "art_id", String.valueOf(s.id), "send_user_id", from, "user_name", Store.byId(from).nickname(), "cmt_id", String.valueOf(c.id))});
	}

	static Show show(Backend.Req q) {
		Show s = shows.get(toInt(q.need("art_id")));
		if (s == null || s.deleted) throw new Backend.Fail(10004, "该作品已删除");
		return s;
	}

	static byte[] png(int size, int grey) {
		try {
			ByteArrayOutputStream rows = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				rows.write(0);
				for (int x = 0; x < size * 3; x++) rows.write(grey);
			}
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
				d.write(rows.toByteArray());
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(new byte[] {8, 2, 0, 0, 0}).array());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(StandardCharsets.US_ASCII));
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(type.getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
