/*
 * Runs the voice room app end to end under Robolectric. Each test seats one member in a room
 * through Rooms.Member, starts the app as a second member and enters the room. It then checks the
 * page, the backend's member list and what the first member heard. Main-looper time moves only
 * when a test idles it, so delayed steps run only as far as the test advances the clock.
 */
package com.velrivex.socketiochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVRoomMulti;
import com.velrivex.common.login.Pages;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;

/** 语音群聊：从入口页进房间、看成员和话题、换话题、有人进出、说话、退出、收起后房间保持 */
@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {

	/**
	 * View animations run as a device runs them, while drawn: Robolectric's own stepping never ends
	 * an AnimationSet of endless animations (the entry page's radar rings), not even on a closed page.
	 */
	@Before
	public void realAnimations() {
		ShadowView.setUseRealViewAnimations(true);
	}

	@After
	public void leave() {
		ShadowView.setUseRealViewAnimations(false);
		// The guard skips closing when XAlien.main is null, that is, when no app was started.
		// Idling the main looper then runs any tasks still queued before Rooms.freeSeats.
		if (XAlien.main != null) AudioChatRoom.getInstance(XAlien.main).close();
		shadowOf(Looper.getMainLooper()).idle();
		Rooms.freeSeats();
	}

	/** 入口页经 groupchat/join 进了已有人的房间：两人互相看得见，话题是房间的话题 */
	@Test
	public void entryJoinsRoomWhereBothMembersSeeEachOther() throws Exception {
		Rooms.Member bei = new Rooms.Member("北一");
		String rid = bei.join();
		XAlien app = Rooms.start("安一");
		ChatRoomPage room = Rooms.enter(app);
		assertNotNull(Pages.text(room, "安一 (我)"));
		assertNotNull(Pages.text(room, "北一"));
		// Finds the display name of the room's current theme by matching curr_theme_id against
		// each topic's theme_id.
		String theme = bei.room.getString("curr_theme_id");
		String title = null;
		for (int i = 0; i < bei.room.getJSONArray("topics").length(); i++) {
			JSONObject t = bei.room.getJSONArray("topics").getJSONObject(i);
			if (theme.equals(t.getString("theme_id"))) title = t.getString("name");
		}
		assertNotNull(Pages.text(room, title));
		String me = Configure.getLoginUid();
		// Waits for the first member to hear a user_join carrying this app's uid, then checks that
		// the backend's member list for the room holds both uids.
		Pages.until(() -> bei.heard("user_join", me));
		assertTrue(((List<?>) Backend.call("RoomRoutes", "members", rid)).containsAll(List.of(bei.uid, me)));
	}

	/** 左滑换话题：2秒后 groupchat/changeTheme，房间里的人收到新话题；刚换过时再换被拒 */
	@Test
	public void swipeChangesTopicForTheRoom() throws Exception {
		Rooms.Member bei = new Rooms.Member("北二");
		String rid = bei.join();
		XAlien app = Rooms.start("安二");
		ChatRoomPage room = Rooms.enter(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		ChatRoomPage.TopicHolder topic = Pages.field(room, "mTopicHolder");
		long t = SystemClock.uptimeMillis();
		// A press at x 300 followed 50 ms later by a move to x 200 is a 100-pixel swipe to the
		// left on the topic holder.
		topic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
		topic.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 10, 0));
		String shown = Pages.<TextView>field(topic, "mTextView").getText().toString();
		// Stepping two seconds lets the delayed change run before the test waits for the first
		// member to hear change_theme.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Pages.until(() -> bei.heard("change_theme", Configure.getLoginUid()));
		// A second change straight after the first is expected to be refused by the backend with
		// status code 10005.
		JSONObject refused = bei.call("groupchat/changeTheme", new JSONObject().put("room_id", rid).put("curr_theme_id", "1"));
		assertEquals(10005, refused.getJSONObject("status").getInt("code"));
		// The text shown right after the swipe must be the title the room info holds once the
		// change has gone through.
		assertEquals(shown, Pages.<MQTTAudioRoom.RoomInfo>field(room, "mRoomInfo").topic.title);
	}

	/** 刚进房的倒计时还在走，别人换了话题：倒计时从头再数，一秒只减一 */
	@Test
	public void topicChangedByOtherCountsDownOncePerSecond() throws Exception {
		Rooms.Member bei = new Rooms.Member("北八");
		ChatRoomPage room = Rooms.enter(Rooms.start("安八"));
		String rid = bei.join();
		// Picks a theme other than the current one, 2 if the room is on 1 and 1 otherwise, so that
		// the change is real.
		String theme = "1".equals(bei.room.getString("curr_theme_id")) ? "2" : "1";
		// The member's room JSON is replaced with the result of changeTheme before bei.say is
		// called with change_theme.
		bei.room = bei.call("groupchat/changeTheme", new JSONObject().put("room_id", rid).put("curr_theme_id", theme)).getJSONObject("result");
		bei.say("change_theme");
		Pages.until(() -> theme.equals(Pages.<MQTTAudioRoom.RoomInfo>field(room, "mRoomInfo").topic.id));
		// A reading of 7 after 3.5 seconds fits a count that restarted at 10 and drops once per
		// whole second: 10, 9, 8, 7.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		assertEquals("7", Pages.<TextView>field(room, "mTipsIcon").getText().toString());
	}

	/** 有人进来、离开：格子里出现他，他退出（groupchat/logout）后格子里没了 */
	@Test
	public void membersComingAndGoingShowInTheRoom() throws Exception {
		Rooms.Member bei = new Rooms.Member("北三");
		ChatRoomPage room = Rooms.enter(Rooms.start("安三"));
		assertNull(Pages.text(room, "北三"));
		bei.join();
		bei.say("user_join");
		Pages.until(() -> Pages.text(room, "北三") != null);
		bei.call("groupchat/logout", new JSONObject().put("curr_room_id", bei.room.getString("room_id")));
		Pages.until(() -> Pages.text(room, "北三") == null);
	}

	/** 说话：进房就开麦，房里的人收到他有声音；对方开麦，对方的头像出说话的动画 */
	@Test
	public void speakingGoesThroughTheAudioRoom() throws Exception {
		Rooms.Member bei = new Rooms.Member("北四");
		String rid = bei.join();
		XAlien app = Rooms.start("安四");
		String me = Configure.getLoginUid();
		ChatRoomPage room = Rooms.enter(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		// 对方的设备：用房间给的签名登录 IM，进同一个语音房间，开麦
		JSONObject tencent = bei.room.getJSONObject("sub").getJSONObject("tencent");
		TIMUser user = new TIMUser();
		user.setIdentifier(bei.uid);
		// IM login is fired without waiting for it: its callbacks are empty, and the AV context is
		// started at once.
		TIMManager.getInstance().login(tencent.getInt("appid"), user, tencent.getString("sig"), new TIMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String desc) {
			}
		});
		AVContext.Config config = new AVContext.Config();
		config.identifier = bei.uid;
		AVContext av = AVContext.createContext(config);
		av.startContext(app, new AVContext.StartContextCompleteCallback() {
			public void OnComplete(int result) {
				// The AV room is entered only from the context's start callback, and the mic is
				// switched on only after entering completes.
				av.enterRoom(2, new AVRoomMulti.Delegate() {
					public void onEnterRoomComplete(int r) {
						av.getAudioCtrl().startTRAEService();
						av.getAudioCtrl().enableMic(true);
					}

					public void onExitRoomComplete(int r) {
					}

					public void onEndpointsUpdateInfo(int eventId, String[] ids) {
					}

					public void OnPrivilegeDiffNotify(int p) {
					}
				}, new AVRoomMulti.EnterRoomParam(Integer.parseInt(rid), -1L, null, "", 0, true));
			}
		});
		// Waits for the first member's tile, found as the parent of the view showing its name, to
		// set mIsChatting.
		Pages.until(() -> Pages.<Boolean>field(Pages.text(room, "北四").getParent(), "mIsChatting"));
		// The first member's AV room must then see this app's endpoint with audio.
		assertTrue(((AVRoomMulti) av.getRoom()).getEndpointById(me).hasAudio());
		av.exitRoom();
	}

	/** 退出：返回键出关闭页，点退出：groupchat/logout 空出座位，房里的人收到他离开，页面关掉 */
	@Test
	public void exitLeavesTheRoom() throws Exception {
		Rooms.Member bei = new Rooms.Member("北五");
		String rid = bei.join();
		XAlien app = Rooms.start("安五");
		String me = Configure.getLoginUid();
		Rooms.enter(app);
		app.onBackPressed();
		Pages.until(() -> Pages.page(app, ChatClosePage.class) != null);
		Pages.<View>field(Pages.page(app, ChatClosePage.class), "mExitBtn").performClick();
		// The test waits for two things together: the backend's member list losing this uid, and
		// the first member hearing user_left for it.
		Pages.until(() -> !((List<?>) Backend.call("RoomRoutes", "members", rid)).contains(me) && bei.heard("user_left", me));
		assertNull(Pages.page(app, ChatRoomPage.class));
		// Exiting ends the chat itself and not only the page, so the shared AudioChatRoom reports
		// no chat.
		assertFalse(AudioChatRoom.getInstance(app).isChatting());
	}

	/** 收起：房间留着，悬浮按钮的服务计时，有人进来照样收到；点悬浮按钮回到房间 */
	@Test
	public void packedRoomStaysWithTheFloatingButton() throws Exception {
		ShadowSettings.setCanDrawOverlays(true);
		Rooms.Member bei = new Rooms.Member("北六");
		XAlien app = Rooms.start("安六");
		Rooms.enter(app);
		app.onBackPressed();
		Pages.until(() -> Pages.page(app, ChatClosePage.class) != null);
		Pages.<View>field(Pages.page(app, ChatClosePage.class), "mPackBtn").performClick();
		Pages.until(() -> Pages.page(app, ChatRoomPage.class) == null);
		// Started services are taken one by one until the ChatRoomService intent turns up, since
		// other services may have been started before it.
		Intent started;
		do {
			started = shadowOf(app.getApplication()).getNextStartedService();
		} while (!ChatRoomService.class.getName().equals(started.getComponent().getClassName()));
		assertTrue(AudioChatRoom.getInstance(app).isChatting());
		bei.join();
		bei.say("user_join");
		// A join that happens while the room is packed must still reach the SocketIO room's info
		// as another role with the first member's uid.
		Pages.until(() -> AudioChatRoom.getInstance(app).getSocketIORoom().getRoomInfo().otherRoles.stream().anyMatch(r -> r.id.equals(bei.uid)));
		// The service is built from the same intent the app started, then created and given a
		// start command, because Robolectric never runs a started service by itself.
		ServiceController<ChatRoomService> service = Robolectric.buildService(ChatRoomService.class, started).create().startCommand(0, 1);
		View bar = Pages.field(service.get(), "mFloatingBar");
		assertEquals(View.VISIBLE, bar.getVisibility());
		ShadowView.setUseRealViewAnimations(false); // 悬浮按钮缩小的动画要走完
		bar.performClick();
		// Robolectric only records the activity that the floating button starts, so it is handed
		// to the app through Rooms.app.newIntent.
		Pages.until(() -> shadowOf(service.get()).peekNextStartedActivity() != null);
		Rooms.app.newIntent(shadowOf(service.get()).getNextStartedActivity());
		Pages.until(() -> Pages.page(app, ChatRoomPage.class) != null && Pages.text(app.getWindow().getDecorView(), "北六") != null);
	}
}
