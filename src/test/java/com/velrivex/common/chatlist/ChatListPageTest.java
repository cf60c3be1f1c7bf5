package com.velrivex.common.chatlist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.chatpage.ChatPage;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.login.Pages;

import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 聊天列表 (1280191，首页标签)：收到的私聊成为一行，带未读数；点开聊天后未读清零 */
@RunWith(RobolectricTestRunner.class)
public class ChatListPageTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void receivedMessageShowsUnreadUntilOpened() throws Exception {
		XAlien app = Pages.start();
		String[] users = ChatPageTest.login(app);
		String other = users[0], me = users[1];
		app.openChatListPage();
		Pages.until(() -> Pages.page(app, ChatListPageNew.class) != null);
		ChatListPageNew list = Pages.page(app, ChatListPageNew.class);

		MqttClient peer = ChatPageTest.peer(other, new LinkedBlockingQueue<>());
		JSONObject msg = new JSONObject().put("from", "client").put("msg_id", "m1").put("peer", me).put("peer_seq", "1")
				.put("sender", other).put("time", System.currentTimeMillis() / 1000).put("to", "client").put("type", "text")
				.put("extra", new JSONObject().put("nickname", "对方").toString()).put("items", new JSONObject().put("txt_content", "你在吗"));
		peer.publish("client/" + me, msg.toString().getBytes("UTF-8"), 1, false);
		ListView lv = Pages.field(list, "mListView");
		Pages.until(() -> Pages.text(list, "你在吗") != null && Pages.text(row(lv, list), "1") != null);
		View row = row(lv, list);
		assertNotNull(Pages.text(row, "对方"));
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Pages.until(() -> Pages.page(app, ChatPage.class) != null);
		assertNull(Pages.text(row, "1"));
		peer.disconnect();
	}

	/** 列表里含这条消息的那一行 */
	private static View row(ListView lv, View list) {
		View row = Pages.text(list, "你在吗");
		while (row.getParent() != lv) row = (View) row.getParent();
		return row;
	}
}
