/*
 * Keeps chat state in static maps (shields, the chat log, circle chats, notices), changed only by
 * the routes and addNotice, so they rely on Backend running every request and every call on its
 * single thread. IM paths answer raw {code, msg} JSON through im, which turns a Fail into such an
 * answer. Notice lists page newest first and mark the entries they return as read. One counter
 * numbers both quanNotices and notices, which lets delNotice search every list by id. publish
 * reconnects one MQTT client when needed and sends at QoS 1, not retained.
 */
package com.garnefen.stub;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

/**
 * Backend stand-in, chat area: the IM server's plain paths (send a message, base info, logout,
 * shields, chat log, group notify), checked with the IM token of common/getImToken (UploadRoutes). A message sent through
 * /imcore/sender is given its msg_id, peer_seq and time and published through the MQTT broker
 * (mosquitto on stub.ip:1883) to "client/RECEIVER" or "group/GROUP", as the app's MQTTChat reads it.
 */
public class ChatRoutes implements Backend.Area {
	/** user id → ids this user has shielded. */
	static final Map<String, Set<String>> shields = new HashMap<>();
	/** Every delivered message, in order (the chat log). */
	static final List<JSONObject> chatLog = new ArrayList<>();
	private static long peerSeq = 0;
	private static MqttClient broker;

	/** A circle chat (圈聊) of a circle. */
	static class Chat {
		String id, key, quanId, owner, title;
		int joinCheck = 0;
		/** member id → add time (seconds) */
		final Map<String, Long> members = new java.util.LinkedHashMap<>();
	}

	/** unique_key → chat */
	static final Map<String, Chat> chats = new java.util.LinkedHashMap<>();
	/** user id → circle chat notices (notice/quanSmsList entries), newest last */
	static final Map<String, List<JSONObject>> quanNotices = new HashMap<>();
	private static int nextChat = 1000, nextNotice = 1;
	/** kind ("quan" circle notices, "art" show notices, "sys" system assistant) → user id → notices, oldest first */
	static final Map<String, Map<String, List<JSONObject>>> notices = new HashMap<>();
	/** notice_id → its item's and comment's links as they stand when the list is read ({main_area_link, comment_area_link}, "" once deleted) */
	static final Map<String, Supplier<String[]>> links = new HashMap<>();

	/**
	 * Adds a notice for a user, as other areas do when someone replies to or likes what the user
	 * posted (kind "quan" or "art") or the system writes to them ("sys"). extraData is the JSON the
	 * list answers carry as extra_data ({"comment":…,"main":{…}}).
	 */
	public static void addNotice(String kind, String toUser, String fromUser, String title, String extraData) throws JSONException {
		addNotice(kind, toUser, fromUser, title, extraData, null);
	}

	/** The same, with the links the notice pages open (XAlien.openLink) for its item and its comment, asked for each time the list is read. */
	public static void addNotice(String kind, String toUser, String fromUser, String title, String extraData, Supplier<String[]> link) throws JSONException {
		if (link != null) links.put(String.valueOf(nextNotice), link);
		Store.User from = Store.byId(fromUser);
		JSONObject n = new JSONObject().put("notice_id", String.valueOf(nextNotice++)).put("to_user_id", toUser)
				.put("send_user_id", fromUser == null ? "" : fromUser).put("type", kind).put("title", title)
				.put("is_read", "0").put("add_time", String.valueOf(now())).put("extra_data", extraData == null ? "{}" : extraData)
				.put("userinfo", new JSONObject().put("nickname", from == null ? "" : from.nickname())
						.put("avatar", from == null ? "" : from.icon()).toString());
		notices.computeIfAbsent(kind, k -> new HashMap<>()).computeIfAbsent(toUser, k -> new ArrayList<>()).add(n);
	}

	@Override
	public void register(Backend b) {
		registerQuanChat(b);
		im(b, "/imcore/sender", q -> {
			String sender = imUser(q);
			JSONObject req = new JSONObject(q.fields.getOrDefault("data", "{}"));
			JSONObject p = req.optJSONObject("params");
			long now = System.currentTimeMillis() / 1000;
			if (p != null && "chatroom".equals(p.optString("stat_from"))) {
				// 语音房间的状态消息: 发给房间的成员 (订阅 chatroom/ROOM)
				publish("chatroom/" + p.optString("stat_id"), new JSONObject().put("stat_id", p.optString("stat_id")).put("stat_from", "chatroom")
						.put("type", p.optString("type")).put("items", p.optJSONObject("items") == null ? new JSONObject() : p.optJSONObject("items")).put("time", now));
				return answer("0", "成功").put("time", String.valueOf(now));
			}
			if (p == null || p.optString("to").isEmpty() || p.optString("peer").isEmpty()) return answer("1", "缺少参数");
			if (!sender.equals(p.optString("sender"))) return answer("2", "发送者不符");
			JSONObject msg = new JSONObject();
			for (String k : new String[]{"from", "peer", "sender", "to", "type", "extra"}) msg.put(k, p.opt(k) == null ? "" : p.opt(k));
			msg.put("items", p.optJSONObject("items") == null ? new JSONObject() : p.optJSONObject("items"));
			msg.put("msg_id", UUID.randomUUID().toString().replace("-", "")).put("peer_seq", String.valueOf(++peerSeq)).put("time", now);
			String to = p.optString("to");
			String peer = p.optString("peer");
			if ("client".equals(to) && (shields.getOrDefault(peer, new HashSet<>()).contains(sender) || MineRoutes.blockedEither(peer, sender))) {
				// 被对方屏蔽, 或两人之间有拉黑 (MineRoutes 的黑名单): 发送方看作已发出, 对方收不到
				return answer("31", "对方已拒收").put("time", String.valueOf(now));
			}
			String topic = "group".equals(to) ? "group/" + peer : "client/" + peer;
			publish(topic, msg);
			chatLog.add(msg);
			return answer("0", "成功").put("msg_id", msg.getString("msg_id")).put("time", String.valueOf(now));
		});
		im(b, "/client/setBaseInfo", q -> {
			imUser(q);
			return answer("0", "成功");
		});
		im(b, "/client/logout", q -> answer("0", "成功"));
		im(b, "/client/addShield", q -> {
			String me = imUser(q);
			JSONObject p = body(q).optJSONObject("params");
			shields.computeIfAbsent(me, k -> new HashSet<>()).add(p == null ? "" : p.optString("shield"));
			return answer("0", "成功");
		});
		im(b, "/client/removeShield", q -> {
			String me = imUser(q);
			JSONObject p = body(q).optJSONObject("params");
			shields.getOrDefault(me, new HashSet<>()).remove(p == null ? "" : p.optString("shield"));
			return answer("0", "成功");
		});
		im(b, "/group/addGroupNotify", q -> {
			imUser(q);
			return answer("0", "成功");
		});
		im(b, "/chatlog/getChatlog", q -> {
			String me = imUser(q);
			JSONObject p = body(q).optJSONObject("params");
			if (p == null) return answer("1", "缺少参数");
			JSONObject items = p.optJSONObject("items");
			String group = items == null ? "" : items.optString("group_id");
			long end = p.optLong("end_time", Long.MAX_VALUE);
			if (end <= 0) end = Long.MAX_VALUE;
			int offset = p.optInt("offset", 0);
			int max = Math.min(99, p.optInt("max_count", 20));
			List<JSONObject> found = new ArrayList<>();
			for (int i = chatLog.size() - 1; i >= 0; i--) {
				JSONObject m = chatLog.get(i);
				boolean mine = "group".equals(m.optString("to")) ? m.optString("peer").equals(group)
						: (m.optString("sender").equals(me) && m.optString("peer").equals(group))
						|| (m.optString("peer").equals(me) && m.optString("sender").equals(group));
				if (mine && m.optLong("time") <= end) found.add(m);
			}
			JSONArray list = new JSONArray();
			for (int i = offset; i < found.size() && list.length() < max; i++) list.put(found.get(i).toString());
			return answer("0", "成功").put("data", new JSONObject().put("list", list));
		});
	}

	private static void registerQuanChat(Backend b) {
		b.r("quanChat/getQuanChatIDByUser", q -> {
			String me = q.user().id;
			JSONArray list = new JSONArray();
			for (Chat c : chats.values())
				if (c.members.containsKey(me)) list.put(new JSONObject().put("chat_id", c.id).put("quan_id", c.quanId).put("unique_key", c.key));
			return list;
		});
		b.r("quanChat/getQuanChatInfo", q -> {
			Chat c = chat(q);
			return new JSONObject().put("title", c.title).put("quan_icon", circleInfo(c.quanId).optString("quan_icon"));
		});
		b.r("quanChat/createQuanChat", q -> {
			Store.User me = q.user();
			String quanId = q.need("quan_id");
			for (Chat c : chats.values()) if (c.quanId.equals(quanId)) throw new Backend.Fail(1, "该圈子已有圈聊");
			Chat c = new Chat();
			c.id = String.valueOf(nextChat++);
			c.key = "qc" + c.id;
			c.quanId = quanId;
			c.owner = me.id;
			String name = q.str("chat_name");
			c.title = name.isEmpty() ? circleInfo(quanId).optString("name", "圈聊") : name;
			c.members.put(me.id, now());
			chats.put(c.key, c);
			for (String id : q.str("user_ids").split(",")) invite(c, me, id.trim());
			return ids(c);
		});
		b.r("quanChat/getInviteMemberList", q -> {
			String me = q.user().id;
			Chat c = chats.get(q.str("unique_key"));
			String quanId = c != null ? c.quanId : q.need("quan_id");
			JSONObject out = new JSONObject().put("num", c == null ? 0 : c.members.size())
					.put("b_join_check", c == null ? 0 : c.joinCheck).put("myIdentity", c == null || me.equals(c.owner) ? 1 : 0);
			return out.put("member_list", memberRows(quanId, c, c == null ? me : c.owner, ""));
		});
		b.r("quanChat/searchInviteMemberList", q -> {
			String me = q.user().id;
			Chat c = chats.get(q.str("unique_key"));
			return memberRows(c != null ? c.quanId : q.need("quan_id"), c, c == null ? me : c.owner, q.str("user_name"));
		});
		b.r("quanChat/inviteChatMember", q -> {
			Store.User me = q.user();
			Chat c = chat(q);
			if (!c.members.containsKey(me.id)) throw new Backend.Fail(3, "你不在该圈聊");
			for (String id : q.need("user_ids").split(",")) invite(c, me, id.trim());
			return null;
		});
		b.r("quanChat/getInvitedMemberList", q -> {
			String me = q.user().id;
			Chat c = chat(q);
			JSONObject info = circleInfo(c.quanId);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Long> m : c.members.entrySet()) {
				Store.User u = Store.byId(m.getKey());
				list.put(new JSONObject().put("identify", m.getKey().equals(c.owner) ? 1 : 0).put("user_id", m.getKey())
						.put("nickname", u == null ? "" : u.nickname()).put("sex", u == null ? "" : u.info.optString("sex"))
						.put("avatar", u == null ? "" : u.icon()).put("add_time", Store.day(m.getValue() * 1000)));
			}
			return new JSONObject().put("myIdentity", me.equals(c.owner) ? 1 : 0).put("b_join_check", String.valueOf(c.joinCheck))
					.put("quan_info", new JSONObject().put("quan_id", c.quanId).put("name", info.optString("name", c.title))
							.put("quan_icon", info.optString("quan_icon"))).put("member_list", list);
		});
		b.r("quanChat/setChatCheck", q -> {
			Chat c = owned(q);
			c.joinCheck = q.num("chat_status", 0) == 1 ? 1 : 0;
			return null;
		});
		b.r("quanChat/removeQuanChat", q -> {
			Chat c = owned(q);
			chats.remove(c.key);
			for (String id : c.members.keySet()) if (!id.equals(c.owner)) push(id, c, "disband");
			return null;
		});
		b.r("quanChat/tickQuanChatMember", q -> {
			Chat c = owned(q);
			String mem = q.need("mem_id");
			if (c.members.remove(mem) == null) throw new Backend.Fail(4, "该用户不在圈聊");
			push(mem, c, "tick");
			return null;
		});
		b.r("quanChat/memberQuitQuanChat", q -> {
			String me = q.user().id;
			Chat c = chat(q);
			if (me.equals(c.owner)) throw new Backend.Fail(5, "圈主不能退出圈聊");
			if (c.members.remove(me) == null) throw new Backend.Fail(3, "你不在该圈聊");
			return null;
		});
		b.r("quanChat/applyJoinQuanChat", q -> {
			Store.User me = q.user();
			Chat c = chat(q);
			if (c.members.containsKey(me.id)) throw new Backend.Fail(6, "你已在该圈聊");
			if (c.joinCheck == 0) {
				c.members.put(me.id, now());
				return ids(c);
			}
			JSONObject n = notice(c, me, 2, "申请加入圈聊", "2");
			n.getJSONObject("show_btn").put("join_reason", q.str("join_reason"));
			quanNotices.computeIfAbsent(c.owner, k -> new ArrayList<>()).add(n);
			return new Backend.Msg("申请已发送", ids(c));
		});
		b.r("quanChat/setApplyQuanChatStatus", q -> {
			Chat c = owned(q);
			String uid = q.need("checked_uid");
			JSONObject n = byRecord(c.owner, q.num("record_id", -1));
			if (n == null) throw new Backend.Fail(7, "申请不存在");
			boolean yes = q.num("status", 0) == 1;
			n.getJSONObject("show_btn").getJSONObject("btn").put("show_status", "0").put("name", yes ? "已通过" : "已拒绝");
			if (yes) {
				c.members.put(uid, now());
				JSONObject ok = notice(c, Store.byId(c.owner), 3, "你已加入圈聊", "0");
				ok.getJSONObject("quan_info").getJSONObject("chat_info").put("jump", 1);
				ok.getJSONObject("show_btn").getJSONObject("btn").put("name", "已通过");
				quanNotices.computeIfAbsent(uid, k -> new ArrayList<>()).add(ok);
			}
			return null;
		});
		b.r("quanChat/setJoinQuanChatStatus", q -> {
			String me = q.user().id;
			Chat c = chat(q);
			JSONObject n = byRecord(me, q.num("record_id", -1));
			if (n == null) throw new Backend.Fail(7, "邀请不存在");
			boolean yes = q.num("status", 0) == 1;
			n.getJSONObject("show_btn").getJSONObject("btn").put("show_status", "0").put("name", yes ? "已同意" : "已拒绝");
			if (yes) {
				c.members.put(me, now());
				n.getJSONObject("quan_info").getJSONObject("chat_info").put("jump", 1);
			}
			return ids(c);
		});
		b.r("notice/quanSmsList", q -> {
			String me = q.user().id;
			List<JSONObject> all = quanNotices.getOrDefault(me, new ArrayList<>());
			int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("page_size", 20));
			JSONArray out = new JSONArray();
			for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && out.length() < size; i--) {
				out.put(new JSONObject(all.get(i).toString()).put("add_time", Store.ago(all.get(i).getLong("add_time") * 1000)));
				all.get(i).put("is_read", "1");
			}
			return out;
		});
		b.r("notice/delNotice", q -> {
			String me = q.user().id;
			// 全选删除只给 type ("quan" 圈聊消息, "sys" 系统消息): 该类全部; 否则按 notice_ids (各类编号不重)
			String type = q.str("type");
			if (!type.isEmpty()) {
				List<JSONObject> list = "quan".equals(type) ? quanNotices.get(me) : mine(type, me);
				if (list != null) list.clear();
				return null;
			}
			Set<String> del = new HashSet<>(java.util.Arrays.asList(q.need("notice_ids").split(",")));
			List<List<JSONObject>> lists = new ArrayList<>();
			lists.add(quanNotices.get(me));
			for (Map<String, List<JSONObject>> byUser : notices.values()) lists.add(byUser.get(me));
			for (List<JSONObject> list : lists) if (list != null) list.removeIf(n -> del.contains(n.optString("notice_id")));
			return null;
		});
		b.r("notice/aboutQuanList", q -> page(q, "quan"));
		b.r("notice/aboutArtList", q -> page(q, "art"));
		b.r("Notice/systemSmsList", q -> page(q, "sys"));
		b.r("notice/unreadCount", q -> {
			String me = q.user().id;
			int quan = unread(mine("quan", me)), art = unread(mine("art", me)), sys = unread(mine("sys", me));
			int quanMsg = unread(quanNotices.get(me));
			return new JSONObject().put("uid", me).put("like_unread", 0).put("reply_unread", 0).put("system_unread", sys)
					.put("cupid", PeopleRoutes.unseenMatches(me)).put("visitor", 0).put("art_unread", art).put("quan_unread", quan)
					.put("quan_msg_unread", quanMsg).put("unread", quan + art + sys + quanMsg);
		});
	}

	private static List<JSONObject> mine(String kind, String uid) {
		return notices.computeIfAbsent(kind, k -> new HashMap<>()).get(uid);
	}

	private static int unread(List<JSONObject> list) {
		int n = 0;
		if (list != null) for (JSONObject o : list) if ("0".equals(o.optString("is_read"))) n++;
		return n;
	}

	/** One page of a user's notices of a kind, newest first; the page read counts as read. */
	private static JSONArray page(Backend.Req q, String kind) throws JSONException {
		String me = q.user().id;
		List<JSONObject> all = mine(kind, me);
		int page = Math.max(1, q.num("page", 1)), size = Math.max(1, q.num("page_size", q.num("pagesize", 20)));
		JSONArray out = new JSONArray();
		if (all == null) return out;
		for (int i = all.size() - 1 - (page - 1) * size; i >= 0 && out.length() < size; i--) {
			JSONObject n = new JSONObject(all.get(i).toString()).put("add_time", Store.ago(all.get(i).getLong("add_time") * 1000));
			Supplier<String[]> link = links.get(n.optString("notice_id"));
			if (link != null) {
				String[] at = link.get();
				n.put("main_area_link", at[0]).put("extra_data", new JSONObject(n.getString("extra_data")).put("comment_area_link", at[1]).toString());
			}
			out.put(n);
			all.get(i).put("is_read", "1");
		}
		return out;
	}

	/** A link that opens a page of the app: XAlien.openLink loads page pid and hands it the values (setParams). */
	static String appLink(int pid, String... keyValues) {
		StringBuilder sb = new StringBuilder("sns://open_wap?type=inner_app&pid=").append(pid);
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			sb.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static Chat chat(Backend.Req q) {
		Chat c = chats.get(q.need("unique_key"));
		if (c == null) throw new Backend.Fail(2, "圈聊不存在");
		return c;
	}

	private static Chat owned(Backend.Req q) {
		String me = q.user().id;
		Chat c = chat(q);
		if (!me.equals(c.owner)) throw new Backend.Fail(8, "只有圈主可以操作");
		return c;
	}

	private static JSONObject ids(Chat c) throws JSONException {
		return new JSONObject().put("chat_id", c.id).put("quan_id", c.quanId).put("unique_key", c.key);
	}

	/** An invitation notice (template 3, show_status "1" 同意: answered through setJoinQuanChatStatus). */
	private static void invite(Chat c, Store.User from, String id) throws JSONException {
		if (id.isEmpty() || c.members.containsKey(id) || Store.byId(id) == null) return;
		quanNotices.computeIfAbsent(id, k -> new ArrayList<>()).add(notice(c, from, 3, "邀请你加入圈聊", "1"));
	}

	private static JSONObject notice(Chat c, Store.User from, int template, String comment, String showStatus) throws JSONException {
		int id = nextNotice++;
		JSONObject info = circleInfo(c.quanId);
		return new JSONObject().put("notice_id", String.valueOf(id)).put("template", template).put("comment", comment)
				.put("add_time", String.valueOf(now())).put("is_read", "0")
				.put("show_btn", new JSONObject().put("join_reason", "").put("btn", new JSONObject()
						.put("name", "").put("show_status", showStatus)))  // 1 同意(邀请) 2 通过(申请) 0 已处理, name 为处理结果
				.put("quan_info", new JSONObject().put("id", c.quanId).put("name", info.optString("name", c.title))
						.put("img", info.optString("quan_icon")).put("chat_info", new JSONObject().put("key", c.key)
								.put("name", c.title).put("jump", 0).put("record_id", id)))
				.put("user_info", new JSONObject().put("user_id", from == null ? "" : from.id)
						.put("nickname", from == null ? "" : from.nickname()).put("avatar", from == null ? "" : from.icon())
						.put("sex", from == null ? "" : from.info.optString("sex")));
	}

	private static JSONObject byRecord(String uid, int record) {
		for (JSONObject n : quanNotices.getOrDefault(uid, new ArrayList<>()))
			if (n.optString("notice_id").equals(String.valueOf(record))) return n;
		return null;
	}

	/** Tells a member, on their own topic, that the chat was disbanded or they were removed (XAlien reads announce 10). */
	private static void push(String uid, Chat c, String action) throws Exception {
		JSONObject msg = new JSONObject().put("from", "server").put("peer", uid).put("sender", c.owner).put("to", "client")
				.put("type", "announce").put("msg_id", UUID.randomUUID().toString().replace("-", "")).put("time", now())
				.put("peer_seq", String.valueOf(++peerSeq))
				.put("extra", new JSONObject().put("tag", new JSONObject().put("action", action))
						.put("info", new JSONObject().put("chat_id", c.id).put("unique_key", c.key)).toString())
				.put("items", new JSONObject().put("ann_txt_center", "10"));
		publish("client/" + uid, msg);
	}

	/** The circle's name/icon from the circle area (CircleRoutes.info, when that area is present). */
	private static JSONObject circleInfo(String quanId) {
		try {
			Object o = Class.forName("com.garnefen.stub.CircleRoutes").getMethod("info", String.class).invoke(null, quanId);
			if (o instanceof JSONObject) return (JSONObject) o;
		} catch (ReflectiveOperationException | RuntimeException e) {
			// no circle area: the chat's own title stands in
		}
		return new JSONObject();
	}

	/** Members of the circle (CircleRoutes.memberIds, when present; else the chat's own members), as invite rows; identify 1 圈主. */
	@SuppressWarnings("unchecked")
	private static JSONArray memberRows(String quanId, Chat c, String owner, String name) throws JSONException {
		List<String> ids = new ArrayList<>();
		try {
			ids.addAll((List<String>) Class.forName("com.garnefen.stub.CircleRoutes").getMethod("memberIds", String.class).invoke(null, quanId));
		} catch (ReflectiveOperationException | RuntimeException e) {
			if (c != null) ids.addAll(c.members.keySet());
		}
		JSONArray out = new JSONArray();
		for (String id : ids) {
			Store.User u = Store.byId(id);
			if (u == null || !u.nickname().contains(name)) continue;
			boolean joined = c != null ? c.members.containsKey(id) : id.equals(owner);
			out.put(new JSONObject().put("join", joined ? 1 : 0).put("identify", id.equals(owner) ? 1 : 0)
					.put("user_id", id).put("nickname", u.nickname()).put("sex", u.info.optString("sex"))
					.put("avatar", u.icon()).put("add_time", joined && c != null ? Store.day(c.members.get(id) * 1000) : ""));
		}
		return out;
	}

	/** A plain path of the IM server: its JSON answer ({code, msg, …}) is sent as it is, a refusal likewise. */
	private static void im(Backend b, String path, Backend.Route r) {
		b.path(path, q -> {
			Object out;
			try {
				out = r.handle(q);
			} catch (Backend.Fail f) {
				out = answer(String.valueOf(f.code), f.getMessage());
			}
			return Backend.Raw.text("application/json", out.toString());
		});
	}

	/** The user of the IM token in the query (access_token), or a refusal. */
	private static String imUser(Backend.Req q) {
		String id = Store.imTokenUser(q.fields.getOrDefault("access_token", ""));
		if (id == null) throw new Backend.Fail(401, "im token");
		return id;
	}

	private static JSONObject body(Backend.Req q) throws JSONException {
		String s = new String(q.body, StandardCharsets.UTF_8).trim();
		return s.startsWith("{") ? new JSONObject(s) : new JSONObject();
	}

	private static JSONObject answer(String code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	/** Publishes one message (its JSON) to a broker topic, as the IM server does. */
	static synchronized void publish(String topic, JSONObject msg) throws MqttException {
		if (broker == null || !broker.isConnected()) {
			broker = new MqttClient("tcp://" + Backend.ip() + ":1883", "imcore-" + System.nanoTime(), new MemoryPersistence());
			MqttConnectOptions o = new MqttConnectOptions();
			o.setCleanSession(true);
			broker.connect(o);
		}
		broker.publish(topic, msg.toString().getBytes(StandardCharsets.UTF_8), 1, false);
		Backend.log("im " + topic + " " + msg.optString("type") + " " + msg.optString("msg_id"));
	}
}
