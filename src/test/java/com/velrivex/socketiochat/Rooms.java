/*
 * Gives the voice room tests the app, its room page and a second member. start registers a new
 * account as a Member and saves its login in Configure as an earlier login would. It then sets up
 * XAlien and returns once MQTTChat is connected. enter opens the room entry through PageLoader and
 * waits for ChatRoomPage. A Member registers and edits its profile by plain HTTP calls, then joins
 * a room and subscribes to that room's MQTT topic. It publishes room states there and keeps what
 * it hears. Every member's uid goes into the shared made list, so freeSeats can free their seats
 * between tests.
 */
package com.velrivex.socketiochat;

import com.garnefen.circle.ConfigInfo;
import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Helpers of the voice room tests: the app logged in, its room pages, and a second member played by the test. */
class Rooms {
	/**
	 * Set by start to the controller of the last started app.
	 */
	static ActivityController<XAlien> app;

	/** The app started with a saved login of a new account, its chat (MQTT) connected. */
	static XAlien start(String nickname) throws Exception {
		// The app's own user is registered like any member, so freeSeats frees its seat as well.
		Member me = new Member(nickname);
		Configure.setLoginUid(me.uid);
		Configure.setLoginToken(me.token);
		Configure.setRefreshToken(me.refreshToken);
		Configure.setLoginTarget("login");
		Configure.setNickname(nickname);
		// Written to storage, with a blank ConfigInfo set, before the activity exists, so XAlien
		// starts from this saved login.
		Configure.saveConfig(RuntimeEnvironment.getApplication());
		Configure.setConfigInfo(new ConfigInfo());
		app = Robolectric.buildActivity(XAlien.class).setup();
		// Returns only once chat is connected, since room messages travel over MQTT.
		Pages.until(() -> MQTTChat.getInstance().isConnected());
		return app.get();
	}

	/** Opens the voice room entry (page 1280209) as the home page's voice room button does, until the room shows. */
	static ChatRoomPage enter(XAlien main) throws Exception {
		IPage page = PageLoader.loadPage(1280209, main);
		main.popupPage(page, true);
		Pages.until(() -> Pages.page(main, ChatRoomPage.class) != null);
		return Pages.page(main, ChatRoomPage.class);
	}

	/** Frees the seats of the members made (as their logout would), so each test finds rooms with room. */
	static void freeSeats() {
		// Frees each seat through the backend's leave route. Clearing made afterwards keeps later
		// tests from freeing the same seats again.
		for (String uid : Member.made) Backend.call("RoomRoutes", "leave", uid);
		Member.made.clear();
	}

	/**
	 * The second member of a room, played by the test: its own account, the backend's groupchat
	 * routes over HTTP, the room's MQTT topic straight at the broker.
	 */
	static class Member {
		/** Every member made, to free their seats after each test. */
		static final List<String> made = new ArrayList<>();
		/**
		 * Login data read from the register answer.
		 */
		final String uid, token, refreshToken, name;
		/**
		 * Synchronized because the MQTT callback adds on the client's thread while the test reads.
		 * heard() also locks the list while it iterates.
		 */
		final List<JSONObject> heard = Collections.synchronizedList(new ArrayList<>());
		/**
		 * Set by join. say reads it, so join must come first.
		 */
		JSONObject room;
		MqttClient mqtt;

		/** A new account with that nickname. */
		Member(String name) throws Exception {
			// Starts the backend, since a member may be made before anything else has started it.
			Backend.start();
			this.name = name;
			String phone = Pages.newPhone();
			// The order matters: the code must be sent before register reads it through
			// Pages.code, and the profile edit needs the token that register returns.
			call("MessageVerify/SendPhoneVerifyCode", new JSONObject().put("phone", phone));
			JSONObject user = call("OAuth/Register", new JSONObject().put("reg_type", "mobile").put("mobile", phone)
					.put("verify_code", Pages.code(phone)).put("pwd", "abc123")).getJSONObject("result");
			uid = user.getString("user_id");
			token = user.getString("access_token");
			refreshToken = user.getString("refresh_token");
			// The token is now set, so call adds this member's user_id and access_token to the
			// request.
			call("User/EditUserInfo", new JSONObject().put("nickname", name).put("sex", "女"));
			made.add(uid);
		}

		/** A backend call, with this member's login once it has one: the answer's data. */
		JSONObject call(String route, JSONObject param) throws Exception {
			// During registration token is still null, so no login is added. The param object is
			// changed in place.
			if (token != null) param.put("user_id", uid).put("access_token", token);
			// The whole param object is wrapped as param, URL-encoded, and sent as req in a GET to
			// index.php, with the route in r.
			String req = URLEncoder.encode(new JSONObject().put("param", param).toString(), "UTF-8");
			URL url = new URL("http://" + Backend.ip() + "/circle/api/prod/public/index.php?r=" + route + "&req=" + req);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			try (InputStream in = c.getInputStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				in.transferTo(out);
				// Returns the answer's data object. An answer without data throws JSONException.
				return new JSONObject(out.toString("UTF-8")).getJSONObject("data");
			}
		}

		/** Takes a seat through groupchat/join and listens to the room's MQTT topic; the room id. */
		String join() throws Exception {
			room = call("groupchat/join", new JSONObject()).getJSONObject("result");
			String rid = room.getString("room_id");
			// The client id comes from the uid, so each member has its own broker connection on
			// port 1883. In-memory persistence keeps no files.
			mqtt = new MqttClient("tcp://" + Backend.ip() + ":1883", "member-" + uid, new MemoryPersistence());
			mqtt.connect();
			// Subscribes at QoS 1. Every payload is parsed as JSON and kept for heard.
			mqtt.subscribe("chatroom/" + rid, 1, (topic, m) -> heard.add(new JSONObject(new String(m.getPayload(), StandardCharsets.UTF_8))));
			return rid;
		}

		/** Tells the room a state (user_join …) as the app's MQTTAudioRoom does. */
		void say(String state) throws Exception {
			// roomInfos carries the joined room as a JSON string, not as a nested object.
			JSONObject items = new JSONObject().put("room_state", state).put("user_id", uid).put("roomInfos", room.toString());
			JSONObject msg = new JSONObject().put("stat_id", room.getString("room_id")).put("stat_from", "chatroom")
					.put("type", "chatroom_state").put("items", items).put("time", System.currentTimeMillis() / 1000);
			mqtt.publish("chatroom/" + room.getString("room_id"), new MqttMessage(msg.toString().getBytes(StandardCharsets.UTF_8)));
		}

		/** Whether the room's topic brought a message of that room state/action from that user. */
		boolean heard(String what, String from) {
			// Locks the list so the MQTT thread cannot add while it is being iterated.
			synchronized (heard) {
				for (JSONObject m : heard) {
					JSONObject items = m.optJSONObject("items");
					if (items != null && from.equals(items.optString("user_id"))
							&& (what.equals(items.optString("room_state")) || what.equals(items.optString("action")))) return true;
				}
			}
			return false;
		}
	}
}
