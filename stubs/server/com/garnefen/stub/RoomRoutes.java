package com.garnefen.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Backend stand-in, voice chat rooms (groupchat/*): rooms of 8 seats with a talk theme.
 * groupchat/join seats the user in a room with a free seat other than the one it names as
 * curr_room_id (the room being left), opening a new room when none has one, and hands out the
 * voice service's login (a user signature made here); a user holds one seat at a time.
 * groupchat/changeTheme changes the room's theme, at most once every COUNTDOWN seconds;
 * groupchat/logout frees the seat. A member taken out of a room by the server is announced on the
 * room's MQTT topic (chatroom/ROOM) as a chatroom_action "left". The room themes and the voice
 * service's account are the server's configuration. Also starts the Socket.IO room server
 * (RoomServer) beside the backend.
 */
public class RoomRoutes implements Backend.Area {
	/** The room themes: theme_id, name. */
	static final String[][] THEMES = {{"1", "最近在追什么剧"}, {"2", "说说你的家乡"}, {"3", "周末去哪儿玩"},
			{"4", "推荐一首歌"}, {"5", "最难忘的一次旅行"}, {"6", "你养过什么宠物"}};
	static final int SEATS = 8;
	/** Seconds a room's theme stays before it may change again. */
	static final int COUNTDOWN = 10;
	/** The voice service's account (appid, appid3rd, acctype). */
	static final String AV_APPID = "1400028096", AV_APPID_3RD = "1400028096", AV_ACCTYPE = "11915";

	static class Room {
		int id;
		String theme;
		long themeTime;
		/** seat → user id */
		final Map<Integer, String> seats = new TreeMap<>();
	}

	static final Map<Integer, Room> rooms = new LinkedHashMap<>();
	/** user id → the voice service signature handed out to it */
	static final Map<String, String> sigs = new LinkedHashMap<>();
	private static int nextRoom = 10001;
	private static final Random random = new Random();

	@Override
	public void register(Backend b) {
		b.r("groupchat/join", q -> { synchronized (RoomRoutes.class) { // the server's threads and the tests share the rooms
			Store.User me = q.user();
			String leaving = q.str("curr_room_id");
			leave(me.id);
			Room room = null;
			for (Room r : rooms.values()) {
				if (r.seats.size() < SEATS && !String.valueOf(r.id).equals(leaving)) {
					room = r;
					break;
				}
			}
			if (room == null) {
				room = new Room();
				room.id = nextRoom++;
				room.theme = THEMES[random.nextInt(THEMES.length)][0];
				rooms.put(room.id, room);
			}
			int seat = 0;
			while (room.seats.containsKey(seat)) seat++;
			room.seats.put(seat, me.id);
			String sig = sigs.computeIfAbsent(me.id, k -> UUID.randomUUID().toString().replace("-", ""));
			JSONObject out = answer(room);
			JSONArray topics = new JSONArray();
			for (String[] t : THEMES) topics.put(new JSONObject().put("theme_id", t[0]).put("name", t[1]));
			out.put("topics", topics);
			out.put("sub", new JSONObject().put("tencent", new JSONObject().put("sig", sig).put("appid", AV_APPID)
					.put("appid3rd", AV_APPID_3RD).put("acctype", AV_ACCTYPE)));
			return out;
		}});
		b.r("groupchat/changeTheme", q -> { synchronized (RoomRoutes.class) {
			Store.User me = q.user();
			Room room = rooms.get(q.num("room_id", -1));
			if (room == null || !room.seats.containsValue(me.id)) throw new Backend.Fail(10002, "你不在这个房间里");
			String theme = q.need("curr_theme_id");
			boolean known = false;
			for (String[] t : THEMES) known |= t[0].equals(theme);
			if (!known) throw new Backend.Fail(10003, "没有这个话题");
			if (System.currentTimeMillis() - room.themeTime < COUNTDOWN * 1000L) throw new Backend.Fail(10005, "话题刚换过，请稍后再换");
			room.theme = theme;
			room.themeTime = System.currentTimeMillis();
			return answer(room);
		}});
		b.r("groupchat/logout", q -> { synchronized (RoomRoutes.class) {
			Store.User me = q.user();
			Room room = rooms.get(q.num("curr_room_id", -1));
			if (room != null && room.seats.containsValue(me.id)) leave(me.id);
			return null;
		}});
		try {
			RoomServer.start(Backend.ip());
		} catch (Exception e) {
			Backend.log("room server not started: " + e);
		}
	}

	/** The room as groupchat/* answer it: room_id, countdown, curr_theme_id, userinfo (the seated members). */
	static JSONObject answer(Room room) throws JSONException {
		JSONArray users = new JSONArray();
		for (Map.Entry<Integer, String> s : room.seats.entrySet()) {
			Store.User u = Store.byId(s.getValue());
			users.put(new JSONObject().put("user_id", s.getValue()).put("seat", s.getKey())
					.put("avatar", u == null ? "" : u.icon()).put("role", u == null ? "" : u.nickname())
					.put("user_idents", new JSONObject().put("kol", 0)));
		}
		return new JSONObject().put("room_id", String.valueOf(room.id)).put("countdown", COUNTDOWN)
				.put("curr_theme_id", room.theme).put("userinfo", users);
	}

	/** Frees the user's seat; the room's members hear it, an empty room closes (tests: through Backend.call). */
	public static synchronized void leave(String uid) throws Exception {
		for (Iterator<Room> it = rooms.values().iterator(); it.hasNext(); ) {
			Room r = it.next();
			if (!r.seats.values().remove(uid)) continue;
			ChatRoutes.publish("chatroom/" + r.id, new JSONObject().put("stat_id", String.valueOf(r.id))
					.put("stat_from", "chatroom").put("type", "chatroom_action")
					.put("items", new JSONObject().put("action", "left").put("user_id", uid))
					.put("time", System.currentTimeMillis() / 1000));
			if (r.seats.isEmpty()) it.remove();
		}
	}

	/** The seated members of a room (for the tests, through Backend.call). */
	public static synchronized List<String> members(String roomId) {
		Room r = rooms.get(Integer.parseInt(roomId));
		return r == null ? new ArrayList<>() : new ArrayList<>(r.seats.values());
	}
}
