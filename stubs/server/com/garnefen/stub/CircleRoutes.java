package com.garnefen.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Backend stand-in, circle area (quan/*, quanThread/*): circles with their members, managers,
 * applications and join settings; threads, floors (follow threads) and replies with likes,
 * collections and tops. Hot threads are the circles' threads of a tag, most replied and liked
 * first. The circle categories (quan/tags) are the server's configuration; everything else comes
 * from the app's calls; a user may create one circle. A reply tells the thread's author (ChatRoutes' circle notices), a join
 * tells the circle's keepers who asked for it (join message setting).
 */
public class CircleRoutes implements Backend.Area {
	/** The circle categories: id, name. */
	static final String[][] TAGS = {{"1", "兴趣"}, {"2", "生活"}, {"3", "娱乐"}, {"4", "运动"}, {"5", "游戏"},
			{"6", "旅行"}, {"7", "美食"}, {"8", "学习"}};
	static final int MAX_MANAGERS = 3;

	static class Circle {
		int id;
		String name, summary = "", tagId, icon = "", cover = "", owner;
		/** 1: a join needs a keeper's yes, 2: anyone may join */
		int joinCheck = 2;
		boolean nameEdited, tagEdited;
		long addTime, updateTime;
		int summaryVersion = 0;
		final Set<String> managers = new HashSet<>();
		/** member id (owner and managers included) → join time */
		final Map<String, Long> members = new LinkedHashMap<>();
		/** applicant id → {reason, time} */
		final Map<String, String[]> applications = new LinkedHashMap<>();
		/** keepers who want a notice when someone joins */
		final Set<String> joinMsg = new HashSet<>();
		/** member id → summary version seen, thread id seen */
		final Map<String, Integer> summarySeen = new HashMap<>();
		final Map<String, Integer> lastSeenThread = new HashMap<>();
	}

	static class Topic {
		int id, quanId;
		/** 0 for a main thread, else the main thread this floor follows */
		int followOf;
		String userId, title = "", content = "";
		final List<String> imgs = new ArrayList<>();
		long addTime;
		int views;
		boolean top, deleted;
		final Set<String> likes = new HashSet<>();
		final Set<String> collects = new HashSet<>();
	}

	static class Post {
		int id, threadId, toPostId;
		String userId, content;
		long addTime;
		boolean deleted;
		final Set<String> likes = new HashSet<>();
	}

	static final Map<Integer, Circle> circles = new LinkedHashMap<>();
	static final Map<Integer, Topic> threads = new LinkedHashMap<>();
	static final Map<Integer, Post> posts = new LinkedHashMap<>();
	private static int nextCircle = 1001, nextThread = 5001, nextPost = 9001;

	// ---- for other areas (ChatRoutes reads these by reflection) ----

	/** The circle's name and icon ({name, quan_icon}), empty when there is no such circle. */
	public static JSONObject info(String quanId) throws JSONException {
		Circle c = circles.get(toInt(quanId));
		return c == null ? new JSONObject() : new JSONObject().put("name", c.name).put("quan_icon", c.icon);
	}

	/** The circle's member ids, owner first. */
	public static List<String> memberIds(String quanId) {
		Circle c = circles.get(toInt(quanId));
		return c == null ? new ArrayList<>() : new ArrayList<>(c.members.keySet());
	}

	/** The content of a thread as posted, or null (for tests, through Backend.call). */
	public static String threadContent(String threadId) {
		Topic t = threads.get(toInt(threadId));
		return t == null ? null : t.content;
	}

	@Override
	public void register(Backend b) {
		// the share card's pictures (circle icon, creator, QR code, app logo) when there is none: plain placeholders
		b.path("/quan/img/", q -> new Backend.Raw(200, "image/png", ShowRoutes.PLACEHOLDER));
		b.r("quan/tags", q -> {
			JSONArray out = new JSONArray();
			for (String[] t : TAGS) out.put(new JSONObject().put("qtag_id", t[0]).put("name", t[1]).put("img_url", "").put("logo", ""));
			return out;
		});
		b.r("quan/existQuanName", q -> {
			String name = q.need("quan_name").trim();
			return byName(name) == null;
		});
		b.r("quan/create", q -> {
			Store.User me = q.user();
			if (!canCreate(me.id)) throw new Backend.Fail(10005, "暂时不能创建更多了，去其他圈子看看吧");
			String name = q.need("name").trim();
			if (name.length() > 15) throw new Backend.Fail(10002, "圈子名称不能超过15个字");
			if (byName(name) != null) throw new Backend.Fail(10003, "圈子名称已存在");
			String tag = q.need("qtag_id");
			if (tagName(tag) == null) throw new Backend.Fail(10004, "没有这个分类");
			Circle c = new Circle();
			c.id = nextCircle++;
			c.name = name;
			c.tagId = tag;
			c.icon = q.str("quan_icon");
			c.cover = q.str("cover_img_url");
			c.summary = q.str("summary");
			c.joinCheck = q.num("join_check", 2) == 1 ? 1 : 2;
			c.owner = me.id;
			c.addTime = c.updateTime = now();
			c.members.put(me.id, c.addTime);
			c.joinMsg.add(me.id);
			circles.put(c.id, c);
			return String.valueOf(c.id);
		});
		b.r("quan/getMyList", q -> myList(q));
		b.r("quan/getMyListOrderByType", q -> {
			String who = who(q);
			JSONArray create = new JSONArray(), join = new JSONArray();
			for (Circle c : circles.values()) {
				if (!c.members.containsKey(who)) continue;
				JSONObject o = new JSONObject().put("quan_id", String.valueOf(c.id)).put("name", c.name).put("summary", c.summary)
						.put("quan_icon", c.icon).put("cover_img_url", c.cover).put("thread_count", String.valueOf(threadCount(c)))
						.put("user_count", String.valueOf(c.members.size())).put("is_creater", who.equals(c.owner) ? 1 : 0);
				(who.equals(c.owner) ? create : join).put(o);
			}
			return new JSONObject().put("list", new JSONObject().put("create", create).put("join", join));
		});
		b.r("quan/getAllListWithTag", q -> {
			JSONArray list = new JSONArray();
			for (String[] t : TAGS) {
				int n = 0;
				for (Circle c : circles.values()) if (c.tagId.equals(t[0])) n++;
				list.put(new JSONObject().put("qtag_id", t[0]).put("name", t[1]).put("point_num", String.valueOf(n)));
			}
			Store.User me = q.userOrNull();
			return new JSONObject().put("can_create", me != null && canCreate(me.id) ? 1 : 0).put("list", list);
		});
		b.r("quan/getListByTag", q -> {
			Store.User me = q.userOrNull();
			String tag = q.need("qtag_id");
			List<Circle> found = new ArrayList<>();
			for (Circle c : circles.values()) if (c.tagId.equals(tag)) found.add(c);
			found.sort(Comparator.comparingInt((Circle c) -> -c.members.size()).thenComparingInt(c -> c.id));
			JSONArray quan = new JSONArray();
			for (Circle c : q.page(found, 20)) {
				quan.put(new JSONObject().put("quan_id", String.valueOf(c.id)).put("tag_id", c.tagId).put("name", c.name)
						.put("quan_icon", c.icon).put("status", me != null && c.members.containsKey(me.id) ? "1" : "0")
						.put("user_id", c.owner).put("is_top", "0").put("user_count", String.valueOf(c.members.size()))
						.put("thread_count", String.valueOf(threadCount(c))).put("add_time", Store.day(c.addTime * 1000))
						.put("update_time", Store.day(c.updateTime * 1000)).put("name_edit", c.nameEdited ? "0" : "1")
						.put("is_creater", me != null && me.id.equals(c.owner) ? 1 : 0));
			}
			return new JSONObject().put("qtag_id", tag).put("quan", quan);
		});
		b.r("quan/detailPages", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			List<Topic> list = new ArrayList<>();
			for (Topic t : threads.values()) if (t.quanId == c.id && t.followOf == 0 && !t.deleted) list.add(t);
			list.sort(Comparator.comparing((Topic t) -> !t.top).thenComparingInt(t -> -t.id));
			if (c.members.containsKey(me.id) && !list.isEmpty()) c.lastSeenThread.put(me.id, maxThreadId(c));
			JSONArray rows = new JSONArray();
			for (Topic t : q.page(list, 20)) {
				JSONArray img = new JSONArray();
				for (String u : t.imgs) img.put(u);
				rows.put(new JSONObject().put("thread_id", String.valueOf(t.id)).put("title", t.title).put("user_info", userInfo(t.userId))
						.put("follow_count", String.valueOf(floors(t).size())).put("view_count", String.valueOf(t.views))
						.put("is_top", t.top ? "1" : "0").put("add_time", Store.ago(t.addTime * 1000)).put("img_array", img));
			}
			Store.User owner = Store.byId(c.owner);
			boolean member = c.members.containsKey(me.id);
			JSONObject quanInfo = new JSONObject().put("quan_id", String.valueOf(c.id))
					.put("summary_caution", member && c.summaryVersion > c.summarySeen.getOrDefault(me.id, 0) ? 1 : 0)
					.put("user_id", c.owner).put("name", c.name).put("summary", c.summary).put("qtag_id", c.tagId)
					.put("tag_name", tagName(c.tagId)).put("cover_img_url", c.cover).put("quan_icon", c.icon)
					.put("user_count", String.valueOf(c.members.size())).put("nickname", owner == null ? "" : owner.nickname())
					.put("thread_count", String.valueOf(threadCount(c))).put("b_join_check", c.joinCheck)
					.put("join_quan_status", member ? 1 : 0).put("identity", identity(c, me.id));
			return new JSONObject().put("quan_info", quanInfo).put("chat_info", chatInfo(c, me.id)).put("thread_list", rows)
					.put("store", new JSONObject().put("have_store", 0));
		});
		b.r("quan/moreData", q -> {
			Circle c = circle(q);
			Store.User owner = Store.byId(c.owner);
			int follows = 0, replies = 0;
			for (Topic t : threads.values()) if (t.quanId == c.id && !t.deleted) {
				if (t.followOf != 0) follows++;
				for (Post p : posts.values()) if (p.threadId == t.id && !p.deleted) replies++;
			}
			JSONObject quanInfo = new JSONObject().put("quan_id", String.valueOf(c.id)).put("user_id", c.owner).put("name", c.name)
					.put("qtag_id", c.tagId).put("tag_name", tagName(c.tagId)).put("cover_img_url", c.cover).put("quan_icon", c.icon)
					.put("user_count", String.valueOf(c.members.size())).put("thread_count", String.valueOf(threadCount(c)))
					.put("follow_thread_count", String.valueOf(follows)).put("post_count", String.valueOf(replies))
					.put("b_join_check", c.joinCheck).put("name_edit", c.nameEdited ? 0 : 1).put("tag_edit", c.tagEdited ? 0 : 1)
					.put("add_time", Store.day(c.addTime * 1000)).put("summary", c.summary);
			JSONObject creater = new JSONObject().put("user_id", c.owner).put("nickname", owner == null ? "" : owner.nickname())
					.put("user_icon", owner == null ? "" : owner.icon());
			JSONObject store = new JSONObject().put("store_name", "").put("address", "").put("longitude", "").put("latitude", "").put("tel", "");
			return new JSONObject().put("quan_info", quanInfo).put("creater_info", creater).put("store", store);
		});
		b.r("quan/edit", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			if (!keeper(c, me.id)) throw new Backend.Fail(10004, "只有圈主和管理员可以修改圈子");
			String name = q.str("name").trim();
			if (!name.isEmpty() && !name.equals(c.name)) {
				if (!me.id.equals(c.owner)) throw new Backend.Fail(10004, "只有圈主可以修改圈子名称");
				if (c.nameEdited) throw new Backend.Fail(10002, "圈子名称只能修改一次");
				if (name.length() > 15) throw new Backend.Fail(10002, "圈子名称不能超过15个字");
				if (byName(name) != null) throw new Backend.Fail(10003, "圈子名称已存在");
				c.name = name;
				c.nameEdited = true;
			}
			if (q.param.has("summary") && !q.str("summary").equals(c.summary)) {
				c.summary = q.str("summary");
				c.summaryVersion++;
				c.summarySeen.put(me.id, c.summaryVersion);
			}
			if (!q.str("qtag_id").isEmpty() && !q.str("qtag_id").equals(c.tagId)) {
				if (tagName(q.str("qtag_id")) == null) throw new Backend.Fail(10004, "没有这个分类");
				if (c.tagEdited) throw new Backend.Fail(10002, "圈子类型只能修改一次");
				c.tagId = q.str("qtag_id");
				c.tagEdited = true;
			}
			if (!q.str("quan_icon").isEmpty()) c.icon = q.str("quan_icon");
			if (!q.str("cover_img_url").isEmpty()) c.cover = q.str("cover_img_url");
			c.updateTime = now();
			return String.valueOf(c.id);
		});
		b.r("quan/cleanSummaryCaution", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			c.summarySeen.put(me.id, c.summaryVersion);
			return null;
		});
		b.r("quan/join", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			if (c.members.containsKey(me.id)) throw new Backend.Fail(10002, "你已经是圈子成员");
			if (c.joinCheck == 1) {
				if (c.applications.containsKey(me.id)) throw new Backend.Fail(10005, "已申请，请等待审核");
				c.applications.put(me.id, new String[]{q.str("reason"), String.valueOf(now())});
				throw new Backend.Fail(10005, "加入申请已发送，请等待管理员审核");
			}
			addMember(c, me.id);
			return String.valueOf(c.id);
		});
		b.r("quan/quit", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			if (!c.members.containsKey(me.id)) throw new Backend.Fail(10002, "你不是圈子成员");
			if (me.id.equals(c.owner)) throw new Backend.Fail(10004, "圈主不能退出圈子");
			removeMember(c, me.id);
			return null;
		});
		b.r("quan/getMember", q -> {
			Store.User me = q.userOrNull();
			Circle c = circle(q);
			String viewer = me == null ? "" : me.id;
			List<String> ids = new ArrayList<>(c.members.keySet());
			ids.sort(Comparator.comparingInt((String id) -> rank(c, id)));
			JSONArray list = new JSONArray();
			for (String id : q.page(ids, 20)) {
				Store.User u = Store.byId(id);
				int mains = 0, follows = 0, replies = 0;
				for (Topic t : threads.values()) if (t.quanId == c.id && !t.deleted && id.equals(t.userId)) {
					if (t.followOf == 0) mains++; else follows++;
				}
				for (Post p : posts.values()) if (!p.deleted && id.equals(p.userId) && threadOf(c, p)) replies++;
				int add = 0, sub = 0;
				if (viewer.equals(c.owner) && !id.equals(c.owner)) {
					add = c.managers.contains(id) ? 1 : 2;
					sub = 1;
				} else if (c.managers.contains(viewer) && rank(c, id) == 2) {
					sub = 1;
				}
				list.put(new JSONObject().put("user_id", Integer.parseInt(id)).put("identity", id.equals(c.owner) ? 1 : c.managers.contains(id) ? 2 : 0)
						.put("nickname", u == null ? "" : u.nickname()).put("sex", u == null ? "" : u.info.optString("sex"))
						.put("avatar", u == null ? "" : u.icon()).put("add_time", Store.day(c.members.get(id) * 1000))
						.put("main_thread_count", String.valueOf(mains)).put("follow_thread_count", String.valueOf(follows))
						.put("post_count", String.valueOf(replies)).put("user_idents", new JSONObject().put("kol", 0))
						.put("actions", new JSONObject().put("manager", add).put("sub", sub)));
			}
			Store.User owner = Store.byId(c.owner);
			JSONObject share = new JSONObject().put("type", "quan").put("creater", owner == null ? "" : owner.nickname())
					.put("avatar", owner == null || owner.icon().isEmpty() ? Backend.url("/quan/img/avatar.png") : owner.icon())
					.put("summary", c.summary).put("share_img_url", c.icon.isEmpty() ? Backend.url("/quan/img/icon.png") : c.icon)
					.put("title", c.name).put("other_text", c.summary).put("other_title", c.name).put("quan_name", c.name)
					.put("content", c.summary).put("qr_code_info", new JSONObject().put("qr_code_url", Backend.url("/quan/img/qr_" + c.id + ".png"))
							.put("app_name", Backend.url("/quan/img/app.png")).put("text1", "长按识别二维码").put("text2", "加入圈子 " + c.name));
			return new JSONObject().put("count", String.valueOf(c.members.size())).put("manager_count", c.managers.size())
					.put("list", list).put("share_info", share);
		});
		b.r("quan/setManager", q -> {
			Circle c = ownerOf(q);
			String id = q.need("manager_id");
			if (!c.members.containsKey(id) || id.equals(c.owner)) throw new Backend.Fail(10002, "不是圈子成员");
			if (!c.managers.contains(id) && c.managers.size() >= MAX_MANAGERS) throw new Backend.Fail(10003, "管理员最多" + MAX_MANAGERS + "个");
			c.managers.add(id);
			c.joinMsg.add(id);
			return null;
		});
		b.r("quan/cancelManager", q -> {
			Circle c = ownerOf(q);
			if (!c.managers.remove(q.need("manager_id"))) throw new Backend.Fail(10002, "不是管理员");
			c.joinMsg.remove(q.str("manager_id"));
			return null;
		});
		b.r("quan/getOut", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			String id = q.need("target_id");
			if (!c.members.containsKey(id)) throw new Backend.Fail(10002, "不是圈子成员");
			boolean may = me.id.equals(c.owner) ? !id.equals(c.owner) : c.managers.contains(me.id) && rank(c, id) == 2;
			if (!may) throw new Backend.Fail(10004, "没有权限移除该成员");
			removeMember(c, id);
			return null;
		});
		b.r("quan/MemAuditList", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			if (!keeper(c, me.id)) throw new Backend.Fail(10004, "只有圈主和管理员可以审核");
			JSONArray out = new JSONArray();
			for (String id : q.page(new ArrayList<>(c.applications.keySet()), 20)) {
				Store.User u = Store.byId(id);
				String[] a = c.applications.get(id);
				out.put(new JSONObject().put("user_id", Integer.parseInt(id)).put("user_name", u == null ? "" : u.nickname())
						.put("avatar", u == null ? "" : u.icon()).put("add_time", Store.ago(Long.parseLong(a[1]) * 1000)).put("reason", a[0])
						.put("quan_id", String.valueOf(c.id)).put("sex", u == null ? "" : u.info.optString("sex")));
			}
			return out;
		});
		b.r("quan/MemberPass", q -> audit(q, true));
		b.r("quan/MemberUnPass", q -> audit(q, false));
		b.r("quan/getJoinMsgState", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			return new JSONObject().put("join_msg", c.joinMsg.contains(me.id) ? 1 : 0);
		});
		b.r("quan/setJoinMsgState", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			if (!keeper(c, me.id)) throw new Backend.Fail(10004, "只有圈主和管理员可以设置");
			if (q.num("join_msg", 0) == 1) c.joinMsg.add(me.id); else c.joinMsg.remove(me.id);
			return new JSONObject().put("set_join_msg", "1");
		});
		registerThreads(b);
	}

	private void registerThreads(Backend b) {
		b.r("quanThread/create", q -> {
			Store.User me = q.user();
			Circle c = circle(q);
			if (!c.members.containsKey(me.id)) throw new Backend.Fail(10004, "加入圈子后才能发帖");
			String title = q.str("title").trim();
			if (title.isEmpty()) throw new Backend.Fail(10001, "标题不能为空");
			JSONArray imgs = q.param.optJSONArray("imgs");
			if (q.str("content").trim().isEmpty() && (imgs == null || imgs.length() == 0)) throw new Backend.Fail(10001, "内容不能为空");
			Topic t = newThread(q, c, me, 0);
			t.title = title;
			return new JSONObject().put("thread_id", String.valueOf(t.id));
		});
		b.r("quanThread/createPost", q -> {
			Store.User me = q.user();
			Topic main = thread(q.need("thread_id"));
			Circle c = circles.get(main.quanId);
			if (!c.members.containsKey(me.id)) throw new Backend.Fail(10004, "加入圈子后才能回复");
			if (q.str("content").trim().isEmpty() && (q.param.optJSONArray("imgs") == null || q.param.optJSONArray("imgs").length() == 0)) {
				throw new Backend.Fail(10001, "回复内容不能为空");
			}
			Topic t = newThread(q, c, me, main.id);
			notice(main.userId, me.id, "回复了你的帖子", plain(t.content), main, t, null);
			return t.id;
		});
		b.r("quanThread/createReply", q -> {
			Store.User me = q.user();
			Topic t = thread(q.need("thread_id"));
			String content = q.str("content").trim();
			if (content.isEmpty()) throw new Backend.Fail(10001, "回复内容不能为空");
			Post to = null;
			if (q.num("to_post_id", 0) > 0) {
				to = posts.get(q.num("to_post_id", 0));
				if (to == null || to.deleted || to.threadId != t.id) throw new Backend.Fail(10002, "该回复已被删除");
			}
			Post p = new Post();
			p.id = nextPost++;
			p.threadId = t.id;
			p.toPostId = to == null ? 0 : to.id;
			p.userId = me.id;
			p.content = content;
			p.addTime = now();
			posts.put(p.id, p);
			Topic main = t.followOf == 0 ? t : threads.get(t.followOf);
			notice(to != null ? to.userId : t.userId, me.id, "回复了你", content, main, t, p);
			return p.id;
		});
		b.r("quanThread/getReplyList", q -> {
			Store.User me = q.userOrNull();
			Topic t = threads.get(toInt(q.need("thread_id")));
			if (t == null || t.deleted) throw new Backend.Fail(10001, "该内容已删除");
			List<Post> list = new ArrayList<>();
			for (Post p : posts.values()) if (p.threadId == t.id && !p.deleted) list.add(p);
			JSONArray out = new JSONArray();
			int floor = 0;
			for (Post p : list) {
				floor++;
				if (out.length() >= q.num("page_size", 20) || floor <= (Math.max(1, q.num("page", 1)) - 1) * q.num("page_size", 20)) continue;
				JSONObject o = postRow(p, t, floor, me == null ? "" : me.id);
				Post to = posts.get(p.toPostId);
				if (to != null) o.put("to_post_info", postRow(to, t, 0, "").put("userinfo", new JSONObject().put("nickname", nick(to.userId))));
				out.put(o);
			}
			return out;
		});
		b.r("quanThread/stopPost", q -> {
			Store.User me = q.user();
			Post p = posts.get(q.num("post_id", 0));
			if (p == null || p.deleted) throw new Backend.Fail(10002, "该回复已被删除");
			Topic t = threads.get(p.threadId);
			if (!me.id.equals(p.userId) && !keeper(circles.get(t.quanId), me.id)) throw new Backend.Fail(10004, "没有权限删除");
			p.deleted = true;
			return null;
		});
		b.r("quanThread/incrPostLike", q -> likePost(q, true));
		b.r("quanThread/decrPostLike", q -> likePost(q, false));
		b.r("quanThread/incrThreadLike", q -> {
			Store.User me = q.user();
			Topic t = thread(q.need("thread_id"));
			if (!t.likes.add(me.id)) throw new Backend.Fail(10002, "已经赞过了");
			return t.likes.size();
		});
		b.r("quanThread/decrThreadLike", q -> {
			Store.User me = q.user();
			Topic t = thread(q.need("thread_id"));
			if (!t.likes.remove(me.id)) throw new Backend.Fail(10002, "还没有赞过");
			return t.likes.size();
		});
		b.r("quanThread/destroy", q -> {
			Store.User me = q.user();
			Topic t = thread(q.need("thread_id"));
			if (!me.id.equals(t.userId) && !keeper(circles.get(t.quanId), me.id)) throw new Backend.Fail(10004, "没有权限删除");
			t.deleted = true;
			return null;
		});
		b.r("quanThread/SetTop", q -> top(q, true));
		b.r("quanThread/CancelTop", q -> top(q, false));
		b.r("quanThread/CollectThread", q -> {
			Store.User me = q.user();
			if (!thread(q.need("thread_id")).collects.add(me.id)) throw new Backend.Fail(10002, "已经收藏过了");
			return null;
		});
		b.r("quanThread/CancelCollect", q -> {
			Store.User me = q.user();
			Topic t = threads.get(toInt(q.need("thread_id")));
			if (t == null || !t.collects.remove(me.id)) throw new Backend.Fail(10002, "还没有收藏");
			return null;
		});
		b.r("quanThread/CollectList", q -> {
			Store.User me = q.user();
			List<Topic> list = new ArrayList<>();
			for (Topic t : threads.values()) if (t.collects.contains(me.id)) list.add(t);
			list.sort(Comparator.comparingInt((Topic t) -> -t.id));
			JSONArray out = new JSONArray();
			for (Topic t : q.page(list, 20)) {
				out.put(new JSONObject().put("thread_id", String.valueOf(t.id)).put("quan_id", String.valueOf(t.quanId)).put("user_id", t.userId)
						.put("status", t.deleted ? 0 : 1).put("type", 1).put("post_count", String.valueOf(floors(t).size()))
						.put("like_count", String.valueOf(t.likes.size())).put("view_count", String.valueOf(t.views))
						.put("is_top", t.top ? 1 : 0).put("add_time", Store.ago(t.addTime * 1000)).put("title", t.title)
						.put("content", plain(t.content)).put("come_from", circles.get(t.quanId).name).put("custom_data", customData(t)));
			}
			return out;
		});
		b.r("quanThread/myThreads", q -> {
			Store.User me = q.user();
			List<Topic> list = new ArrayList<>();
			for (Topic t : threads.values()) if (!t.deleted && me.id.equals(t.userId)) list.add(t);
			list.sort(Comparator.comparingInt((Topic t) -> -t.id));
			JSONArray out = new JSONArray();
			for (Topic t : q.page(list, 20)) {
				Topic main = t.followOf == 0 ? t : threads.get(t.followOf);
				out.put(new JSONObject().put("follow_id", String.valueOf(main.id)).put("thread_id", String.valueOf(t.id)).put("quan_id", String.valueOf(t.quanId)).put("user_id", t.userId)
						.put("title", main.title).put("content", plain(t.content)).put("come_from", circles.get(t.quanId).name)
						.put("custom_data", customData(t)));
			}
			return out;
		});
		b.r("quanThread/detailPages", q -> {
			Store.User me = q.user();
			Topic t = threads.get(q.num("thread_id", 0));
			if (t == null || t.deleted || t.followOf != 0) throw new Backend.Fail(10006, "该帖子已被删除");
			Circle c = circles.get(t.quanId);
			if (q.num("last_id", 0) == 0) t.views++;
			JSONObject main = new JSONObject().put("user_info", userInfo(t.userId)).put("thread_id", String.valueOf(t.id))
					.put("title", t.title).put("add_time", Store.ago(t.addTime * 1000)).put("post_count", String.valueOf(floors(t).size()))
					.put("like_count", String.valueOf(t.likes.size())).put("is_top", t.top ? "1" : "0").put("content", t.content)
					.put("img_source", new JSONArray(t.imgs)).put("reply_list", replyList(t, t))
					.put("actions", new JSONObject().put("is_like", t.likes.contains(me.id) ? 1 : 0)
							.put("is_collect", t.collects.contains(me.id) ? 1 : 0).put("can_top", keeper(c, me.id) ? 1 : 0)
							.put("can_del", me.id.equals(t.userId) || keeper(c, me.id) ? 1 : 0))
					.put("share_detail", share(t, c)).put("share_info_one", share(t, c));
			JSONArray floorRows = new JSONArray();
			int last = q.num("last_id", 0), size = q.num("page_size", 20);
			for (Topic f : floors(t)) {
				if (f.id <= last || floorRows.length() >= size) continue;
				JSONArray img = new JSONArray();
				for (String u : f.imgs) img.put(new JSONObject().put("source", u).put("s260", u));
				floorRows.put(new JSONObject().put("user_info", userInfo(f.userId)).put("thread_id", String.valueOf(f.id))
						.put("add_time", Store.ago(f.addTime * 1000)).put("content_text", plain(f.content))
						.put("post_count", String.valueOf(replies(f).size())).put("like_count", String.valueOf(f.likes.size()))
						.put("img_count", String.valueOf(f.imgs.size()))
						.put("first_img", new JSONObject().put("l640", f.imgs.isEmpty() ? "" : f.imgs.get(0)).put("width", 0).put("height", 0))
						.put("img", img).put("reply_list", replyList(f, t))
						.put("actions", new JSONObject().put("is_like", f.likes.contains(me.id) ? 1 : 0)
								.put("can_del", me.id.equals(f.userId) || keeper(c, me.id) ? 1 : 0))
						.put("share_info_one", share(t, c)));
			}
			return new JSONObject().put("css", "body{font-size:16px;color:#333;} img{max-width:100%;}").put("js", "")
					.put("quan_info", new JSONObject().put("quan_id", String.valueOf(c.id)).put("name", c.name).put("quan_icon", c.icon))
					.put("main_thread", main).put("post_thread_list", floorRows);
		});
		b.r("quanThread/getHotListWithTag", q -> {
			JSONArray list = new JSONArray();
			if (Math.max(1, q.num("page", 1)) == 1) {
				for (String[] tag : TAGS) {
					List<Topic> hot = hot(tag[0]);
					if (!hot.isEmpty()) list.put(hotGroup(tag, hot.subList(0, Math.min(3, hot.size()))));
				}
			}
			return new JSONObject().put("list", list);
		});
		b.r("quanThread/getHotListWithTags", q -> {
			String want = q.str("qtag");
			JSONArray list = new JSONArray();
			for (String[] tag : TAGS) {
				List<Topic> hot = hot(tag[0]);
				if (hot.isEmpty()) continue;
				list.put(hotGroup(tag, tag[0].equals(want) ? q.page(hot, 20) : hot.subList(0, Math.min(q.num("page_size", 10), hot.size()))));
			}
			return new JSONObject().put("list", list);
		});
	}

	// ---- helpers ----

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Circle byName(String name) {
		for (Circle c : circles.values()) if (c.name.equalsIgnoreCase(name)) return c;
		return null;
	}

	static String tagName(String id) {
		for (String[] t : TAGS) if (t[0].equals(id)) return t[1];
		return null;
	}

	static Circle circle(Backend.Req q) {
		Circle c = circles.get(toInt(q.need("quan_id")));
		if (c == null) throw new Backend.Fail(10001, "圈子已经关闭");
		return c;
	}

	static Circle ownerOf(Backend.Req q) {
		Store.User me = q.user();
		Circle c = circle(q);
		if (!me.id.equals(c.owner)) throw new Backend.Fail(10004, "只有圈主可以设置管理员");
		return c;
	}

	static Topic thread(String id) {
		Topic t = threads.get(toInt(id));
		if (t == null || t.deleted) throw new Backend.Fail(10006, "该帖子已被删除");
		return t;
	}

	/** The user whose circles are asked for (quan_user_id), else the caller. */
	static String who(Backend.Req q) {
		String id = q.str("quan_user_id");
		return id.isEmpty() ? q.user().id : id;
	}

	/** A user may keep one circle of their own ("目前您只能创建1个圈子"). */
	static boolean canCreate(String id) {
		for (Circle c : circles.values()) if (id.equals(c.owner)) return false;
		return true;
	}

	static boolean keeper(Circle c, String id) {
		return id.equals(c.owner) || c.managers.contains(id);
	}

	/** 0 the owner, 1 a manager, 2 a member (the member list's order). */
	static int rank(Circle c, String id) {
		return id.equals(c.owner) ? 0 : c.managers.contains(id) ? 1 : 2;
	}

	/** The viewer's identity on the circle pages: 1 owner or manager, 2 member, 0 not a member. */
	static int identity(Circle c, String id) {
		return keeper(c, id) ? 1 : c.members.containsKey(id) ? 2 : 0;
	}

	static int threadCount(Circle c) {
		int n = 0;
		for (Topic t : threads.values()) if (t.quanId == c.id && t.followOf == 0 && !t.deleted) n++;
		return n;
	}

	static int maxThreadId(Circle c) {
		int max = 0;
		for (Topic t : threads.values()) if (t.quanId == c.id && t.followOf == 0 && !t.deleted) max = Math.max(max, t.id);
		return max;
	}

	static void addMember(Circle c, String id) throws JSONException {
		c.members.put(id, now());
		c.applications.remove(id);
		c.lastSeenThread.put(id, maxThreadId(c));
		String circleLink = ChatRoutes.appLink(1280091, "quan_id", String.valueOf(c.id));	// 加入的通知: 条目与其“评论”都打开这个圈子
		for (String k : c.joinMsg) {
			if (!k.equals(id) && keeper(c, k)) {
				ChatRoutes.addNotice("quan", k, id, "加入了圈子" + c.name, new JSONObject().put("comment", "加入了圈子")
						.put("main", new JSONObject().put("id", String.valueOf(c.id)).put("content", c.name).put("img", c.icon)).toString(),
						() -> new String[]{circleLink, circleLink});
			}
		}
	}

	static void removeMember(Circle c, String id) {
		c.members.remove(id);
		c.managers.remove(id);
		c.joinMsg.remove(id);
	}

	static Object audit(Backend.Req q, boolean pass) throws JSONException {
		Store.User me = q.user();
		Circle c = circle(q);
		if (!keeper(c, me.id)) throw new Backend.Fail(10004, "只有圈主和管理员可以审核");
		String id = q.need("mem_id");
		if (!c.applications.containsKey(id)) throw new Backend.Fail(10002, "该申请已处理");
		if (pass) addMember(c, id); else c.applications.remove(id);
		return null;
	}

	static JSONObject myList(Backend.Req q) throws JSONException {
		String who = who(q);
		JSONArray list = new JSONArray();
		List<Circle> mine = new ArrayList<>();
		for (Circle c : circles.values()) if (c.members.containsKey(who)) mine.add(c);
		for (Circle c : q.page(mine, 20)) {
			int unread = 0, seen = c.lastSeenThread.getOrDefault(who, 0);
			for (Topic t : threads.values()) if (t.quanId == c.id && t.followOf == 0 && !t.deleted && t.id > seen && !who.equals(t.userId)) unread++;
			list.put(new JSONObject().put("quan_id", String.valueOf(c.id)).put("name", c.name).put("quan_icon", c.icon)
					.put("thread_num", String.valueOf(threadCount(c))).put("thread_count", String.valueOf(threadCount(c)))
					.put("user_count", String.valueOf(c.members.size())).put("thread_unread", String.valueOf(unread)));
		}
		return new JSONObject().put("list", list).put("can_create", canCreate(who) ? 1 : 0).put("text", mine.isEmpty() ? "还没有加入任何圈子" : "")
				.put("btn", new JSONObject().put("text", "去看看全部圈子"));
	}

	static JSONObject chatInfo(Circle c, String me) throws JSONException {
		for (ChatRoutes.Chat chat : ChatRoutes.chats.values()) {
			if (String.valueOf(c.id).equals(chat.quanId)) {
				boolean in = chat.members.containsKey(me);
				return new JSONObject().put("unique_key", chat.key).put("in_chat", in ? 1 : 2)
						.put("can_apply", c.members.containsKey(me) && !in ? 1 : 2).put("b_ban", 0).put("join_check", chat.joinCheck)
						.put("ap_times", 0);
			}
		}
		return new JSONObject().put("unique_key", "").put("in_chat", 2).put("can_apply", 2).put("b_ban", 0).put("join_check", 0).put("ap_times", 0);
	}

	static JSONObject userInfo(String id) throws JSONException {
		Store.User u = Store.byId(id);
		return new JSONObject().put("user_id", id).put("nickname", u == null ? "" : u.nickname())
				.put("sex", u == null ? "" : u.info.optString("sex")).put("avatar", u == null ? "" : u.icon())
				.put("user_idents", new JSONObject().put("kol", 0));
	}

	static String nick(String id) {
		Store.User u = Store.byId(id);
		return u == null ? "" : u.nickname();
	}

	static Topic newThread(Backend.Req q, Circle c, Store.User me, int followOf) throws JSONException {
		Topic t = new Topic();
		t.id = nextThread++;
		t.quanId = c.id;
		t.followOf = followOf;
		t.userId = me.id;
		t.content = q.str("content");
		JSONArray imgs = q.param.optJSONArray("imgs");
		if (imgs == null && q.str("imgs").startsWith("[")) imgs = new JSONArray(q.str("imgs"));
		if (imgs != null) for (int i = 0; i < imgs.length(); i++) if (!imgs.optString(i).isEmpty()) t.imgs.add(imgs.optString(i));
		t.addTime = now();
		threads.put(t.id, t);
		return t;
	}

	static List<Topic> floors(Topic main) {
		List<Topic> out = new ArrayList<>();
		for (Topic t : threads.values()) if (t.followOf == main.id && !t.deleted) out.add(t);
		return out;
	}

	static List<Post> replies(Topic t) {
		List<Post> out = new ArrayList<>();
		for (Post p : posts.values()) if (p.threadId == t.id && !p.deleted) out.add(p);
		return out;
	}

	static boolean threadOf(Circle c, Post p) {
		Topic t = threads.get(p.threadId);
		return t != null && t.quanId == c.id && !t.deleted;
	}

	/** The first three replies of a thread or floor, as the detail page shows them under it. */
	static JSONObject replyList(Topic t, Topic main) throws JSONException {
		List<Post> all = replies(t);
		JSONArray data = new JSONArray();
		for (Post p : all.subList(0, Math.min(3, all.size()))) {
			JSONObject u = userInfo(p.userId).put("is_main_thread_user", p.userId.equals(main.userId) ? 1 : 0);
			JSONObject o = new JSONObject().put("user_info", u).put("post_id", String.valueOf(p.id)).put("content", p.content);
			// a reply to the floor itself answers to nobody: empty names (the app reads to_post_info of every reply)
			Post to = posts.get(p.toPostId);
			o.put("to_post_info", to != null ? userInfo(to.userId).put("is_main_thread_user", to.userId.equals(main.userId) ? 1 : 0)
					: new JSONObject().put("user_id", "").put("nickname", "").put("sex", "").put("avatar", "").put("is_main_thread_user", 0));
			data.put(o);
		}
		return new JSONObject().put("more", all.size() > 3 ? 1 : 0).put("data", data);
	}

	static JSONObject postRow(Post p, Topic t, int floor, String viewer) throws JSONException {
		Circle c = circles.get(t.quanId);
		return new JSONObject().put("post_id", String.valueOf(p.id)).put("thread_id", String.valueOf(p.threadId))
				.put("quan_id", String.valueOf(t.quanId)).put("user_id", p.userId).put("status", "1")
				.put("to_post_id", String.valueOf(p.toPostId)).put("group_id", String.valueOf(p.threadId))
				.put("floor", String.valueOf(floor)).put("add_time", Store.ago(p.addTime * 1000))
				.put("like_count", String.valueOf(p.likes.size())).put("content", p.content)
				.put("userinfo", new JSONObject().put("nickname", nick(p.userId)).put("avatar", Store.byId(p.userId) == null ? "" : Store.byId(p.userId).icon())
						.put("user_idents", new JSONObject().put("kol", 0)))
				.put("actions", new JSONObject().put("is_like", p.likes.contains(viewer) ? 1 : 0)
						.put("is_del", viewer.equals(p.userId) || keeper(c, viewer) ? "1" : "0"));
	}

	static Object likePost(Backend.Req q, boolean like) {
		Store.User me = q.user();
		Post p = posts.get(q.num("post_id", 0));
		if (p == null || p.deleted) throw new Backend.Fail(10002, "该回复已被删除");
		if (like ? !p.likes.add(me.id) : !p.likes.remove(me.id)) throw new Backend.Fail(10002, like ? "已经赞过了" : "还没有赞过");
		return p.likes.size();
	}

	static Object top(Backend.Req q, boolean top) {
		Store.User me = q.user();
		Topic t = thread(q.need("thread_id"));
		if (!keeper(circles.get(t.quanId), me.id)) throw new Backend.Fail(10004, "只有圈主和管理员可以置顶");
		t.top = top;
		return null;
	}

	static JSONObject share(Topic t, Circle c) throws JSONException {
		return new JSONObject().put("type", "thread").put("title", t.title).put("content", plain(t.content))
				.put("other_title", c.name).put("other_text", t.title).put("share_url", Backend.url("/thread/" + t.id))
				.put("share_img_url", t.imgs.isEmpty() ? c.icon : t.imgs.get(0));
	}

	static JSONObject customData(Topic t) throws JSONException {
		JSONArray data = new JSONArray();
		for (String u : t.imgs) data.put(new JSONObject().put("size145", new JSONObject().put("url", u).put("width", 145).put("height", 145)));
		return new JSONObject().put("img_info", new JSONObject().put("data", data));
	}

	/** A tag's main threads, most replied and liked first, then newest. */
	static List<Topic> hot(String tag) {
		List<Topic> out = new ArrayList<>();
		for (Topic t : threads.values()) {
			Circle c = circles.get(t.quanId);
			if (t.followOf == 0 && !t.deleted && c.tagId.equals(tag)) out.add(t);
		}
		out.sort(Comparator.comparingInt((Topic t) -> -(floors(t).size() + t.likes.size())).thenComparingInt(t -> -t.id));
		return out;
	}

	static JSONObject hotGroup(String[] tag, List<Topic> list) throws JSONException {
		JSONArray hot = new JSONArray();
		for (Topic t : list) {
			Circle c = circles.get(t.quanId);
			hot.put(new JSONObject().put("thread_id", String.valueOf(t.id)).put("quan_id", String.valueOf(t.quanId)).put("user_id", t.userId)
					.put("follow_id", String.valueOf(t.id)).put("post_count", String.valueOf(floors(t).size())).put("like_count", String.valueOf(t.likes.size()))
					.put("view_count", String.valueOf(t.views)).put("is_top", t.top ? "1" : "0").put("add_time", Store.ago(t.addTime * 1000))
					.put("title", t.title).put("summary", plain(t.content)).put("content", plain(t.content)).put("come_from", c.name)
					.put("quan_icon", c.icon).put("thread_img_url", t.imgs.isEmpty() ? "" : t.imgs.get(0)));
		}
		return new JSONObject().put("qtag_id", tag[0]).put("name", tag[1]).put("hot_thread", hot);
	}

	/**
	 * A reply or a floor tells the author of what it answers (not oneself). The notice opens the thread (1280105), its
	 * comment the replies of that floor aimed at the one who wrote it (1280113; post: the reply written), while they are kept.
	 */
	static void notice(String to, String from, String title, String comment, Topic main, Topic floor, Post post) throws JSONException {
		if (to == null || to.equals(from)) return;
		ChatRoutes.addNotice("quan", to, from, title, new JSONObject().put("comment", comment).put("comment_type", "1")
				.put("main", new JSONObject().put("id", String.valueOf(main.id)).put("content", main.title)
						.put("img", main.imgs.isEmpty() ? "" : main.imgs.get(0)).put("assist_id", String.valueOf(main.quanId))).toString(),
				() -> new String[]{main.deleted ? "" : ChatRoutes.appLink(1280105, "thread_id", String.valueOf(main.id)),
						main.deleted || floor.deleted || (post != null && post.deleted) ? "" : ChatRoutes.appLink(1280113, "thread_id", String.valueOf(floor.id),
								"send_user_id", from, "user_name", nick(from), "post_id", post == null ? "" : String.valueOf(post.id))});
	}

	/** The text of posted HTML (tags dropped, entities of the editor undone). */
	static String plain(String html) {
		return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<")
				.replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&").trim();
	}
}
