/*
 * Drives the circle-chat pages end to end on Robolectric against a backend started once for the
 * class. Static helpers build a circle with an owner and one joined member, create a circle chat
 * through the service calls, and attach an outside MQTT client to a chat's group topic so traffic
 * can be watched. Each test signs in through the app, opens pages with PageLoader, clicks views
 * read through Pages.field, and waits with Pages.until. Pages.as is called before each step that
 * must act as another user, so the order of those calls and of the service calls matters.
 */
package com.velrivex.common.circlechat;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.garnefen.circle.GroupChatDBManager;
import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.chatlist.SwipeMenuListView;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.circle.CircleManager;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.CircleCheckBox;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 圈聊 (1280314)：圈主在圈子管理页发起圈聊、选成员、起名；消息经 mosquitto 发给 group/圈聊 的全体成员 */
@RunWith(RobolectricTestRunner.class)
public class CircleChatPageTest {
	/**
	 * Runs once before any test of the class, so every test shares one backend and each test makes
	 * its own accounts and circle.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** 圈主建圈，另一用户加入；返回 {{圈子id}, 圈主, 成员} */
	static String[][] circleWithMember() throws Exception {
		String[] owner = Pages.account(Pages.newPhone(), "abc123", "圈主");
		// The circle is established right after the owner's account is made, and the join below
		// right after the member's, so each call acts for the account made just before it.
		String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "圈" + owner[0]).put("qtag_id", "1")).result;
		String[] member = Pages.account(Pages.newPhone(), "abc123", "成员");
		ServiceUtils.jionCircle(new JSONObject().put("quan_id", quan));
		// Element 0 of each account array is used by the tests as the user id, both as a message
		// sender and in the user_ids of an invitation.
		return new String[][] {{quan}, owner, member};
	}

	/** 圈主（当前登录）建圈聊，邀请这些人 */
	static PageDataInfo.CircleChatInfo createChat(String[][] c, String invite) throws Exception {
		// Switches to the owner because circleWithMember leaves the member as the last account
		// made; invite is a string of user ids, and the empty string makes a chat with nobody
		// invited, as the approval test needs.
		Pages.as(c[1]);
		return ServiceUtils.createQuanChat(new JSONObject().put("quan_id", c[0][0]).put("chat_name", "圈聊" + c[0][0]).put("user_ids", invite));
	}

	static MqttClient groupPeer(String group, LinkedBlockingQueue<JSONObject> got) throws Exception {
		// The client id carries System.nanoTime so peers made in one run get distinct ids; the
		// broker address comes from the stub.ip system property on port 1883, and persistence is
		// kept in memory only.
		MqttClient c = new MqttClient("tcp://" + System.getProperty("stub.ip") + ":1883", "peer-" + System.nanoTime(), new MemoryPersistence());
		c.connect();
		// Each message on group/<id> is decoded as UTF-8 JSON and queued; the callback runs on the
		// client's own thread, which is why a blocking queue is used and the test polls it with a
		// timeout.
		c.subscribe("group/" + group, (t, m) -> got.add(new JSONObject(new String(m.getPayload(), "UTF-8"))));
		return c;
	}

	@Test
	public void ownerCreatesChatAndTalksToMembers() throws Exception {
		XAlien app = Pages.start();
		String[][] c = circleWithMember();
		ChatPageTest.signIn(app, c[1], "圈主");
		IPage circle = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, app);  // 圈子页，右上角进圈子管理
		app.popupPage(circle, true);
		circle.callMethod("getCircleId", Integer.parseInt(c[0][0]));
		Pages.until(() -> Pages.<Integer>field(circle, "identity") >= 0);
		Pages.<View>field(circle, "mManagerBtn").performClick();
		Pages.until(() -> Pages.page(app, CircleManager.class) != null);
		Pages.<View>field(Pages.page(app, CircleManager.class), "mSNSLayout").performClick();
		Pages.until(() -> Pages.page(app, CheckMemberSnsPage.class) != null && Pages.text(Pages.page(app, CheckMemberSnsPage.class), "成员") != null);
		CheckMemberSnsPage pick = Pages.page(app, CheckMemberSnsPage.class);
		View row = Pages.text(pick, "成员");
		while (Pages.find(row, CircleCheckBox.class) == null) row = (View) row.getParent();
		Pages.find(row, CircleCheckBox.class).performClick();
		Pages.<View>field(pick, "next").performClick();
		Pages.until(() -> Pages.page(app, SetCircleChat.class) != null);
		SetCircleChat name = Pages.page(app, SetCircleChat.class);
		Pages.<EditText>field(name, "mName").setText("周末约");
		Pages.<View>field(name, "mDone").performClick();
		Pages.until(() -> Pages.page(app, CircleChatPage.class) != null);
		CircleChatPage chat = Pages.page(app, CircleChatPage.class);

		// The group id read from the page is the topic suffix both sides use: the app publishes to
		// group/<id> and is expected to subscribe to it as well.
		String group = Pages.field(chat, "mGroupId");
		LinkedBlockingQueue<JSONObject> got = new LinkedBlockingQueue<>();
		MqttClient peer = groupPeer(group, got);
		Pages.<EditText>field(chat, "mEditText").setText("大家好");
		Pages.<TextView>field(chat, "mSendBtn").performClick();
		// Waits up to 10 seconds for the peer to receive what the app sent; the assertion reads
		// the text from the message's items object.
		JSONObject out = got.poll(10, TimeUnit.SECONDS);
		assertEquals("大家好", out.getJSONObject("items").getString("txt_content"));

		// The reply has the shape the app is expected to parse: sender is the member's id, time is
		// in seconds, extra is a JSON string rather than an object and carries the nickname, and
		// items holds the text.
		JSONObject reply = new JSONObject().put("from", "client").put("msg_id", "g1").put("peer", group).put("peer_seq", "1")
				.put("sender", c[2][0]).put("time", System.currentTimeMillis() / 1000).put("to", "group").put("type", "text")
				.put("extra", new JSONObject().put("nickname", "成员").toString()).put("items", new JSONObject().put("txt_content", "来了"));
		Pages.until(() -> MQTTChat.getInstance().getCurrentGroupList().contains(group));  // 已订阅
		// The publish is not retained, so the broker delivers it only to clients already
		// subscribed; publishing before the app subscribes would lose the message.
		peer.publish("group/" + group, reply.toString().getBytes("UTF-8"), 1, false);
		Pages.until(() -> Pages.text(chat, "来了") != null);
		peer.disconnect();
	}

	/** 圈聊管理 (1280000010) 打开入群验证；成员申请 (1280000012)，圈主在圈消息 (1280000008) 里通过 */
	@Test
	public void ownerApprovesApplicationWhenJoinIsChecked() throws Exception {
		XAlien app = Pages.start();
		String[][] c = circleWithMember();
		// unique_key, not chat_id, is what the manager and apply pages take through getPara.
		String key = createChat(c, "").unique_key;
		ChatPageTest.signIn(app, c[1], "圈主");
		IPage manager = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_CHAT_MANAGER, app);  // 圈聊页右上角
		manager.callMethod("getPara", key);
		app.popupPage(manager, true);
		Pages.until(() -> Pages.<View>field(manager, "mSwitchLayout").isShown());
		Pages.<View>field(manager, "mCustomSwitch").performClick();
		// The switch's effect is confirmed in Backend.log by any line mentioning setChatCheck, so
		// the application below meets a chat that requires approval.
		Pages.until(() -> Backend.log().stream().anyMatch(l -> l.contains("setChatCheck")));

		Pages.as(c[2]);
		IPage apply = PageLoader.loadPage(PageLoader.PAGE_REQ_JION_CIRCLE_CHAT, app);  // 圈子管理页的“加入圈聊”
		apply.callMethod("getPara", key, 1);
		app.popupPage(apply, true);
		Pages.<EditText>field(apply, "mMsgET").setText("想加入");
		Pages.<View>field(apply, "mSend").performClick();
		Pages.until(() -> Pages.page(app, ReqJionCircleChat.class) == null);
		// Runs while the member is the current user, so this is the member's list; empty means the
		// application is still pending.
		assertEquals(0, GroupChatDBManager.getInstance().getGroupChatListFromServer().size());  // 待审核

		Pages.as(c[1]);
		IPage notices = PageLoader.loadPage(PageLoader.PAGE_CIRCLE_MESSAGE, app);
		app.popupPage(notices, true);
		// Waits for both the applicant's message and the approve button, so the click lands on the
		// loaded application.
		Pages.until(() -> Pages.text((View) notices, "想加入") != null && Pages.text((View) notices, "通过") != null);
		Pages.text((View) notices, "通过").performClick();
		Pages.until(() -> Pages.text((View) notices, "已通过") != null);
		Pages.as(c[2]);
		// After the owner's approval, switching back to the member finds exactly the one chat in
		// the member's list.
		assertEquals(1, GroupChatDBManager.getInstance().getGroupChatListFromServer().size());
	}

	/** 成员在聊天列表的“圈消息”里同意邀请，进入圈聊并收圈聊消息；再从圈聊管理退出 */
	@Test
	public void memberAcceptsInvitationThenQuits() throws Exception {
		XAlien app = Pages.start();
		String[][] c = circleWithMember();
		// The member's id is invited here, and chat_id is kept to compare with the groups MQTTChat
		// subscribes to.
		String chatId = createChat(c, c[2][0]).chat_id;
		ChatPageTest.signIn(app, c[2], "成员");
		app.openChatListPage();
		Pages.until(() -> Pages.page(app, ChatListPageNew.class) != null && Pages.text(Pages.page(app, ChatListPageNew.class), "圈消息") != null);
		ChatListPageNew chats = Pages.page(app, ChatListPageNew.class);
		SwipeMenuListView list = Pages.field(chats, "mListView");
		View row = Pages.text(chats, "圈消息");
		while (row.getParent() != list) row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Pages.until(() -> Pages.page(app, EditCircleMssagePage.class) != null && Pages.text(Pages.page(app, EditCircleMssagePage.class), "同意") != null);
		Pages.text(Pages.page(app, EditCircleMssagePage.class), "同意").performClick();
		Pages.until(() -> Pages.page(app, CircleChatPage.class) != null);
		// Subscription to the chat's id shows that accepting the invitation joined the group
		// topic.
		Pages.until(() -> MQTTChat.getInstance().getCurrentGroupList().contains(chatId));

		Pages.<View>field(Pages.page(app, CircleChatPage.class), "mTopMoreBtn").performClick();
		Pages.until(() -> Pages.page(app, CircleChatManager.class) != null && Pages.text(Pages.page(app, CircleChatManager.class), "退出圈聊") != null);
		Pages.text(Pages.page(app, CircleChatManager.class), "退出圈聊").performClick();
		// The confirm button lives in the latest dialog's decor view, outside the page's view
		// tree, so it is searched there.
		Pages.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认").performClick();
		// The toast marks the quit as finished; the member's server list is then expected empty.
		Pages.until(() -> "已退出圈聊".equals(Pages.toast()));
		assertEquals(0, GroupChatDBManager.getInstance().getGroupChatListFromServer().size());
	}

	/** 选成员页先勾一人再搜索：结果里只有这一人是已勾的，排在他后面的不跟着被勾 */
	@Test
	public void searchMarksOnlyTheMemberAlreadyPicked() throws Exception {
		XAlien app = Pages.start();
		String[] owner = Pages.account(Pages.newPhone(), "abc123", "圈主");
		String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "圈" + owner[0]).put("qtag_id", "1")).result;
		// Each account joins the circle right after it is made, so each join acts for that new
		// account; the owner signs in through the app afterwards.
		for (String name : new String[] {"队甲", "队乙", "队丙"}) {
			Pages.account(Pages.newPhone(), "abc123", name);
			ServiceUtils.jionCircle(new JSONObject().put("quan_id", quan));
		}
		ChatPageTest.signIn(app, owner, "圈主");
		IPage pick = PageLoader.loadPage(PageLoader.PAGE_CHECK_MEMBER_SNS, app);
		app.popupPage(pick, true);
		pick.callMethod("getCircleId", Integer.parseInt(quan), "", false);
		Pages.until(() -> Pages.text((View) pick, "队乙") != null);
		View row = Pages.text((View) pick, "队乙");
		while (Pages.find(row, CircleCheckBox.class) == null) row = (View) row.getParent();
		Pages.find(row, CircleCheckBox.class).performClick();
		Pages.<View>field(pick, "mSearchLayout").performClick();
		Pages.until(() -> Pages.page(app, SearchUser.class) != null);
		SearchUser search = Pages.page(app, SearchUser.class);
		TextView input = Pages.field(search, "inputTv");
		input.setText("队");
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// "队" matches all three members, so exactly three cached results are awaited before
		// checking.
		Pages.until(() -> Pages.<List<?>>field(search, "cacheInfos").size() == 3);
		for (PageDataInfo.CheckMemberSnsInfo m : Pages.<List<PageDataInfo.CheckMemberSnsInfo>>field(search, "cacheInfos")) {
			// checked is an int flag: 1 is expected only for the member ticked before searching
			// and 0 for the others, with the nickname as the failure message.
			assertEquals(m.nickname, "队乙".equals(m.nickname) ? 1 : 0, m.checked);
		}
	}
}
