/*
 * Checks the chat list of the launcher app that Pages.start opens. A private message received over
 * MQTT becomes a row with an unread count that clears once the chat is opened, and a message sent
 * in a new conversation adds a row. The backend starts once for the class, and each test logs two
 * users in through ChatPageTest.login, the first returned being the other side.
 */
package com.velrivex.common.chatlist;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnefen.circle.Configure;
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
		// the peer's name comes from its profile, which the app fetches after the message
		Pages.until(() -> Pages.text(list, "你在吗") != null && Pages.text(row(lv, list), "1") != null && Pages.text(row(lv, list), "对方") != null);
		View row = row(lv, list);
		assertNotNull(Pages.text(row, "对方"));
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		Pages.until(() -> Pages.page(app, ChatPage.class) != null);
		// The row view kept from before the click must no longer show 1.
		assertNull(Pages.text(row, "1"));
		peer.disconnect();
	}

	/** 圈消息、系统消息两行早已删掉，也还没有会话：从列表去私聊发一句，回到列表，这个会话成了一行 */
	@Test
	public void sentMessageShowsAfterBothNoticesDeleted() throws Exception {
		XAlien app = Pages.start();
		String other = ChatPageTest.login(app)[0];
		// Both notice rows are marked deleted before the list opens, so a row can only come from
		// the chat sent below.
		Configure.setCircleNotice(new JSONObject().put("delete", "1").toString());
		Configure.setSystemNotice(new JSONObject().put("delete", "1").toString());
		app.openChatListPage();
		Pages.until(() -> Pages.page(app, ChatListPageNew.class) != null);
		ChatListPageNew list = Pages.page(app, ChatListPageNew.class);
		Thread.sleep(500);  // 列表的首次加载（后台线程）做完
		Pages.idle();
		app.openChatPage(other, "对方");
		Pages.until(() -> Pages.page(app, ChatPage.class) != null);
		ChatPage chat = Pages.page(app, ChatPage.class);
		Pages.<EditText>field(chat, "mEditText").setText("在吗");
		Pages.<TextView>field(chat, "mSendBtn").performClick();
		Pages.until(() -> Pages.text(chat, "在吗") != null);
		app.onBackPressed();
		// Back closes the chat page, and the list must then show the sent text in a row.
		Pages.until(() -> Pages.page(app, ChatPage.class) == null && Pages.text(list, "在吗") != null);
	}

	/** 列表里含这条消息的那一行 */
	private static View row(ListView lv, View list) {
		// The message text must already be in the list; a null here would fail when its parent is
		// read.
		View row = Pages.text(list, "你在吗");
		while (row.getParent() != lv) row = (View) row.getParent();
		return row;
	}
}
