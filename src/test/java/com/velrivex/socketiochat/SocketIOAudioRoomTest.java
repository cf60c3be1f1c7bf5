/*
 * Runs two clients through the Socket.IO room server. A raw socket logs in as a member already in
 * a room and subscribes to that room. SocketIOAudioRoom, signed in as a second member, then enters
 * the same room. The raw socket's slide update must reach the room's listener as a topic change,
 * and its unsubscribe as a departure.
 */
package com.velrivex.socketiochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garnefen.circle.Configure;
import com.garnefen.stub.Backend;
import com.garnefen.stub.RoomServer;
import com.velrivex.common.login.Pages;
import com.velrivex.common.serverapi.PageDataInfo;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 房间的另一种通道：Socket.IO 房间服务器。两人进同一房间互相看得见，对方换话题、离开都传过来 */
@RunWith(RobolectricTestRunner.class)
public class SocketIOAudioRoomTest {

	@After
	public void leave() {
		Rooms.freeSeats();
	}

	@Test
	public void membersMeetThroughTheRoomServer() throws Exception {
		Rooms.Member bei = new Rooms.Member("北七");
		String rid = bei.join();
		Rooms.Member an = new Rooms.Member("安七");
		// Sign-in for the app side is the second member; the raw socket below speaks as the first
		// member.
		Configure.setLoginUid(an.uid);
		Configure.setLoginToken(an.token);
		String server = "http://" + Backend.ip() + ":" + RoomServer.PORT;
		// 对方的客户端：登录，带着自己的 groupchat/join 结果进房间
		List<String> heard = Collections.synchronizedList(new ArrayList<>());
		IO.Options options = new IO.Options();
		// A forced new connection keeps the raw socket from sharing a socket.io manager with
		// another client of the same server URL.
		options.forceNew = true;
		Socket other = IO.socket(server, options);
		other.on("user joined", a -> heard.add(a[0].toString()));
		other.on("subscribe ack", a -> heard.add("subscribed"));
		other.on(Socket.EVENT_CONNECT, a -> other.emit("login", "{\"uid\":\"" + bei.uid + "\",\"user_name\":\"北七\"}"));
		// The room JSON from the first member's join, without its topics list, goes into the
		// subscribe message as a quoted string in custom.
		JSONObject custom = new JSONObject(bei.room.toString());
		custom.remove("topics");
		// Subscribing waits for the login acknowledgement, and login is sent only once the socket
		// has connected.
		other.on("login ack", a -> other.emit("subscribe", "{\"rid\":\"" + rid + "\",\"custom\":" + JSONObject.quote(custom.toString()) + "}"));
		other.connect();

		SocketIOConnection sio = new SocketIOConnection(RuntimeEnvironment.getApplication(), server, server, an.uid, "安七");
		sio.connect();
		Pages.until(() -> sio.isConnected() && heard.contains("subscribed")); // 对方先在房间里，才听得到自己进来
		SocketIOAudioRoom room = new SocketIOAudioRoom(sio);
		List<String> events = Collections.synchronizedList(new ArrayList<>());
		room.setRoomStateListener(new SocketIOAudioRoom.OnRoomStateListener() {
			public void onUserJoin(String userId, String userName, int userCount) {
			}

			public void onUserLeft(String userId, String userName, int userCount) {
				events.add("left " + userId);
			}

			public void onUpdateTopic(int topicId) {
				events.add("topic " + topicId);
			}
		});
		boolean[] entered = {false};
		room.enterRoom(new SocketIOAudioRoom.EnterRoomListener() {
			public void onEnterRoom(boolean success, String errorMsg, int errorCode) {
				entered[0] = success;
			}

			public void onLockUI(boolean lock) {
			}
		}, 20000);
		// This passes only once entering has succeeded and the raw socket has heard a user joined
		// event carrying the second member's uid.
		Pages.until(() -> entered[0] && heard.toString().contains("\"uid\":\"" + an.uid + "\""));
		assertEquals(rid, String.valueOf(room.getRoomInfo().rid));
		assertEquals(bei.uid, room.getRoomInfo().otherRoles.get(0).id);

		JSONObject changed = bei.call("groupchat/changeTheme", new JSONObject().put("room_id", rid).put("curr_theme_id", "4")).getJSONObject("result");
		// The slide update carries the changed room JSON from changeTheme as custom, and its idx 4
		// matches the new theme id.
		other.emit("update slide", new JSONObject().put("rid", rid).put("idx", 4).put("custom", changed.toString()).toString());
		Pages.until(() -> events.contains("topic 4"));
		assertEquals("4", room.getRoomInfo().topic.id);

		// Unsubscribing is the first member leaving: the listener must report that uid, and the
		// room must then list no other roles.
		other.emit("unsubscribe", "{\"rid\":\"" + rid + "\"}");
		Pages.until(() -> events.contains("left " + bei.uid));
		assertTrue(room.getRoomInfo().otherRoles.isEmpty());
		other.disconnect();
		room.close();
		sio.close();
	}
}
