/*
 * Checks that logging in starts BackgroundMsgService and that a private text message arriving over
 * MQTT produces the service's IM notification. ChatPageTest.login logs in two users. A Paho client
 * acting as users[0] then publishes to users[1]'s topic. The test polls NotificationManager
 * through its Robolectric shadow until the notification appears.
 */
package com.velrivex.common.mqtt_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.login.Pages;

import java.util.concurrent.LinkedBlockingQueue;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 登录后 XAlien 开始收消息并启动后台消息服务；停在别的页面时来的私聊消息显示在通知栏 (1007) */
@RunWith(RobolectricTestRunner.class)
public class BackgroundMsgServiceTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Test
	public void messageOnAnotherPageIsNotified() throws Exception {
		XAlien app = Pages.start();
		String[] users = ChatPageTest.login(app);
		boolean started = false;
		// Drains every service start Robolectric recorded, since other starts may come before or
		// after the wanted one; |= keeps a match once seen.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) started |= BackgroundMsgService.class.getName().equals(i.getComponent().getClassName());
		assertTrue(started);

		MqttClient peer = ChatPageTest.peer(users[0], new LinkedBlockingQueue<>());
		// sender and peer are the two logged-in users, and time is in Unix seconds, hence the
		// division by 1000.
		JSONObject msg = new JSONObject().put("from", "client").put("msg_id", "n1").put("peer", users[1]).put("peer_seq", "1")
				.put("sender", users[0]).put("time", System.currentTimeMillis() / 1000).put("to", "client").put("type", "text")
				.put("items", new JSONObject().put("txt_content", "在忙吗"));
		// QoS 1 (at least once) and not retained, published on "client/" followed by the
		// receiver's id.
		peer.publish("client/" + users[1], msg.toString().getBytes("UTF-8"), 1, false);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Pages.until(() -> shadowOf(nm).getNotification(BackgroundMsgService.MQTT_IM_NOTIFICATION_ID) != null);
		Notification n = shadowOf(nm).getNotification(BackgroundMsgService.MQTT_IM_NOTIFICATION_ID);
		// One sender and one message give the counts 1 and 1 in the summary text.
		assertEquals("1个联系人发了1条消息", shadowOf(n).getContentText().toString());
		peer.disconnect();
	}
}
