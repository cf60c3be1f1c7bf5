package com.garnefen.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the voice rooms' Socket.IO server (socket.io 1.x, served by netty-socketio) on the
 * stub address, port PORT: the events of the app's SocketIOConnection/SocketIOAudioRoom, their
 * data a JSON text. "login" {uid, user_name} → "login ack" {code} (0, or 1 without uid; an older
 * connection of the same uid gets "force kick" and is closed); "subscribe" {rid, custom} →
 * "subscribe ack" {rid, user_count} and, to the room's other members, "user joined" {uid,
 * user_name, custom, user_count}; "unsubscribe" {rid} or a dropped connection → "user left" {uid,
 * user_name, user_count} to the others; "update slide" {rid, idx, custom} is passed on to the
 * room's other members. custom is the member's groupchat/join answer (RoomRoutes). Started once per
 * JVM by RoomRoutes, with the backend.
 */
public class RoomServer {
	public static final int PORT = 3000;
	private static SocketIOServer server;

	public static synchronized void start(String ip) {
		if (server != null) return;
		Configuration config = new Configuration();
		config.setHostname(ip);
		config.setPort(PORT);
		config.getSocketConfig().setReuseAddress(true); // the port of a JVM just ended may still be in TIME_WAIT
		server = new SocketIOServer(config);
		server.addEventListener("login", Object.class, (client, data, ack) -> {
			JSONObject d = json(data);
			String uid = d.optString("uid");
			if (!uid.isEmpty()) {
				for (SocketIOClient other : server.getAllClients()) {
					if (other != client && uid.equals(other.get("uid"))) {
						other.sendEvent("force kick", "{}");
						other.disconnect();
					}
				}
				client.set("uid", uid);
				client.set("user_name", d.optString("user_name"));
			}
			client.sendEvent("login ack", new JSONObject().put("code", uid.isEmpty() ? 1 : 0).toString());
		});
		server.addEventListener("subscribe", Object.class, (client, data, ack) -> {
			JSONObject d = json(data);
			String rid = d.optString("rid");
			if (client.get("uid") == null || rid.isEmpty()) return;
			client.joinRoom(rid);
			client.set("rid", rid);
			int count = count(rid);
			client.sendEvent("subscribe ack", new JSONObject().put("rid", rid).put("user_count", count).toString());
			server.getRoomOperations(rid).sendEvent("user joined", client, member(client, count)
					.put("custom", d.optString("custom")).toString());
			Backend.log("room " + rid + ": " + client.get("uid") + " joined (" + count + ")");
		});
		server.addEventListener("unsubscribe", Object.class, (client, data, ack) -> left(client, json(data).optString("rid")));
		server.addDisconnectListener(client -> left(client, client.get("rid")));
		server.addEventListener("update slide", Object.class, (client, data, ack) -> {
			JSONObject d = json(data);
			String rid = d.optString("rid");
			if (rid.equals(client.get("rid"))) server.getRoomOperations(rid).sendEvent("update slide", client, d.toString());
		});
		server.start();
		Backend.log("room server on http://" + ip + ":" + PORT);
	}

	private static void left(SocketIOClient client, String rid) {
		if (rid == null || !rid.equals(client.get("rid"))) return;
		client.del("rid");
		client.leaveRoom(rid);
		int count = count(rid);
		server.getRoomOperations(rid).sendEvent("user left", member(client, count).toString());
		Backend.log("room " + rid + ": " + client.get("uid") + " left (" + count + ")");
	}

	private static int count(String rid) {
		return server.getRoomOperations(rid).getClients().size();
	}

	private static JSONObject member(SocketIOClient client, int count) {
		try {
			return new JSONObject().put("uid", (String) client.get("uid")).put("user_name", (String) client.get("user_name"))
					.put("user_count", count);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject json(Object data) {
		try {
			return new JSONObject(String.valueOf(data));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}
}
