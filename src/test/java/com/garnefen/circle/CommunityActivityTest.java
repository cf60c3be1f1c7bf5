/*
 * Starts CommunityActivity with Robolectric the way an embedding app does, with extras naming a
 * user and what to open, then drives pages found in AppContext.pageNavigator and checks app state
 * and the callbacks the ExampleHost records. handIn() runs before each test to start the backend,
 * clear a lingering launcher and register a new host; start() restarts the backend, builds the
 * activity and runs queued work. Accounts are made on the backend and then logged out locally, so
 * the logins under test come from the extras or the host. Tests that set statics such as
 * AppConfig.schemeUrl or AppConfig.appType set them back before ending.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnefen.start.ExampleHost;
import com.garnefen.stub.Backend;
import cn.garmevio.resource.ResourceIds;
import com.velrivex.common.chatlist.ChatListPageNew;
import com.velrivex.common.chatpage.ChatPage;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.circle.ActivityInfoPage172;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.friendpage.PulishShowPageV2;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.EditNickNamePage;
import com.velrivex.common.mypage.EditUserInfoPage2;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.mypage.SettingPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.mqtt_v2.MQTTChat;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.webview.WebViewPage;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.module.PageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The embedded community as the README's second start opens it: CommunityActivity with extras, the example host handed in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {
	/**
	 * Records host callbacks as strings; got() matches them by prefix, and they build up across
	 * starts within a test unless cleared.
	 */
	private ExampleHost host;

	@Before
	public void handHostIn() throws Exception {
		host = handIn();
	}

	/** The stand-in backend up and a new example host handed in (also for the other embedded community tests). */
	public static ExampleHost handIn() throws Exception {
		// The backend is up, XAlien.main cleared and the host set on CommunityActivity before any
		// test builds the activity; it is public and static so ActivityPagesTest runs the same
		// setup.
		Backend.start();
		XAlien.main = null; // the embedding app runs no launcher (one of an earlier test may linger in this JVM)
		ExampleHost host = new ExampleHost();
		CommunityActivity.setFrameworkHost(host);
		return host;
	}

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class);
	}

	/** The embedding app's user: an account on the stand-in, handed in by extras. */
	public static Intent as(String[] user) {
		// The array is the one Pages.account returns: index 0 the user id, 1 the access token, 2
		// the refresh token.
		return intent().putExtra("user_id", user[0]).putExtra("access_token", user[1]).putExtra("refresh_token", user[2]);
	}

	/**
	 * Makes a user with a new phone number, password 123456 and the nickname the tests later look
	 * for, then clears the local login so the community itself must log this user in.
	 */
	private static String[] account() throws Exception {
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication()); // the embedding app's user is made before the community opens
		String[] user = Pages.account(Pages.newPhone(), "123456", "嵌入用户");
		Configure.clearLoginInfo();
		return user;
	}

	public static ActivityController<CommunityActivity> start(Intent intent) throws Exception {
		Backend.start(); // before the app's first https call, as Pages.start
		// setup() runs create, start, postCreate, resume and visible; Pages.idle() then runs
		// queued work, and slower results are waited for with Pages.until.
		ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class, intent).setup();
		Pages.idle();
		return c;
	}

	private boolean got(String call) {
		// A prefix match, so a call with more text after it matches too, and so does any earlier
		// call still in the list.
		for (String c : host.calls) if (c.startsWith(call)) return true;
		return false;
	}

	/**
	 * Four logins in turn: extras alone, extras naming the stored user as the host's last user, an
	 * account given through CommunityManager.loadAccount, and a token the backend refuses.
	 */
	@Test
	public void logsInFromExtrasOrTheHostsAccountAndReportsARefusedToken() throws Exception {
		String[] user = account();
		start(as(user));
		Pages.until(() -> got("onDataReady"));
		assertEquals(user[0], Configure.getLoginUid());
		assertTrue(host.calls.toString(), host.calls.toString().contains("nickname=嵌入用户"));

		// the host's last user is the stored one: the local session and the page cache are cleared before the login
		AppContext.pageCache.save(AppContext.buildPageKey("1280065", "user_id", user[0]), "kept");
		// The cache entry saved above is keyed to this user; naming the same user as lastUserKey
		// must leave the cache invalid once the activity has started.
		start(as(user).putExtra(AppConfig.lastUserKey, user[0]));
		assertFalse(AppContext.pageCache.valid);

		String[] other = account();
		// Clearing the calls makes the next onDataReady wait succeed only for the account loaded
		// below.
		host.calls.clear();
		CommunityManager.getInstance().loadAccount(new JSONObject().put("user_id", other[0]).put("access_token", other[1]).put("refresh_token", other[2]));
		Pages.until(() -> got("onDataReady"));
		assertEquals(other[0], Configure.getLoginUid());

		// A rejected access token with no refresh token: the host must hear onStateChanged true
		// and the community stay logged out.
		start(intent().putExtra("user_id", user[0]).putExtra("access_token", "not-a-token"));
		Pages.until(() -> got("onStateChanged true"));
		assertFalse(Configure.isLogin());
	}

	/**
	 * Process death: only the saved bundle carries over, and the new activity gets an intent with
	 * no extras, so the scheme and the user can come only from saved state.
	 */
	@Test
	public void restoresConfigAndSessionAfterRecreation() throws Exception {
		String[] user = account();
		ActivityController<CommunityActivity> c = start(as(user));
		Pages.until(() -> got("onDataReady"));
		AppConfig.schemeUrl = "hostapp";
		Bundle saved = new Bundle();
		c.saveInstanceState(saved).pause().stop().destroy();
		// the process is gone: statics and the in-memory session are lost
		AppConfig.schemeUrl = "circle20160324";
		Configure.clearLoginInfo();
		host.calls.clear();
		// Built step by step rather than with setup() so the saved bundle reaches both create and
		// postCreate.
		Robolectric.buildActivity(CommunityActivity.class, intent()).create(saved).start().postCreate(saved).resume().visible();
		Pages.until(() -> got("onDataReady"));
		assertEquals("hostapp", AppConfig.schemeUrl);
		assertEquals(user[0], Configure.getLoginUid());
		// Back to the scheme the other tests' links use, for later tests in this JVM.
		AppConfig.schemeUrl = "circle20160324";
	}

	/**
	 * One start carries three requests: tab 2, a community link to a web page and a URL to open;
	 * the web page is checked at once, the tab only after the user has loaded.
	 */
	@Test
	public void opensATabACommunityLinkAndAUrl() throws Exception {
		start(as(account()).putExtra("open_page_key", 2)
				.putExtra("community_uri", "circle20160324://goto?pid=" + PageLoader.PAGE_WEB + "&url=http://www.example/a.html")
				.putExtra("openCommunityPageByUrlKey", "http://www.example/b.html"));
		AppContext view = AppContext.pageNavigator;
		assertNotNull(Pages.find(view, WebViewPage.class));
		assertTrue(host.calls.toString(), got("onPageOpen " + PageLoader.PAGE_WEB));
		assertTrue(got("onUrlLoaded http://www.example/b.html"));
		// the tab is a page of the logged-in user: it opens once the user is loaded
		Pages.until(() -> view.getCurrentPage() == 1280084);
		assertTrue(got("onPageOpen 1280084"));

		// A link with only pid 1280014 must reach the host as onSpecialPage.
		start(intent().putExtra("community_uri", "circle20160324://goto?pid=1280014"));
		assertTrue(got("onSpecialPage"));
	}

	@Test
	public void aCommunityLinkWithoutAPageKeepsTheCommunityOpen() throws Exception {
		CommunityActivity a = start(intent().putExtra("community_uri", "circle20160324://goto?type=inner_app")).get();
		assertFalse(a.isFinishing());
	}

	private static File picture(File img) throws Exception {
		// Writes a 64 by 48 JPEG at quality 90; the stream is closed before the file is returned,
		// so the whole image is on disk.
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return img;
	}

	/**
	 * pvgModeKey starts publish mode: pvgType 1 with paths opens the publish entry, type 2 the
	 * video cut page, and no paths finishes the activity; PublishShowActivity is checked the same
	 * way.
	 */
	@Test
	public void publishesTheGivenPathOrFinishesWithoutOne() throws Exception {
		File img = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "given.jpg"));
		String[] user = account();
		CommunityActivity a = start(as(user).putExtra(AppConfig.pvgModeKey, true).putExtra("pvgType", 1)
				.putExtra("pvgPaths", new String[]{img.getPath()}).putExtra("content", "嵌入发布")).get();
		assertTrue(AppContext.isPublishMode);
		assertTrue(host.calls.toString(), got("onPageOpen " + PageLoader.PAGE_PUBLISH_ENTRY + " " + PublishEntryPageV2.class.getName()));
		// the clip page's next opens the publish page; published, the host hears of the post and the community closes
		Pages.until(() -> got("onDataReady"));
		((View) Pages.field(Pages.find(AppContext.pageNavigator, OpusImageClipPageNew.class), "btnNext")).performClick();
		Pages.until(() -> Pages.find(AppContext.pageNavigator, PulishShowPageV2.class) != null);
		((View) Pages.field(Pages.find(AppContext.pageNavigator, PulishShowPageV2.class), "btnNext")).performClick();
		// onPostChanged carries the poster's user id.
		assertTrue(host.calls.toString(), got("onPostChanged " + user[0]));
		assertTrue(a.isFinishing());
		Pages.until(() -> MyPageApi.getUserOpusList(user[0], "0").list.size() == 1); // uploaded after the community closed

		start(intent().putExtra(AppConfig.pvgModeKey, true).putExtra("pvgType", 2).putExtra("pvgPaths", new String[]{img.getPath()}));
		assertTrue(host.calls.toString(), got("onPageOpen " + PageLoader.PAGE_CUT_VIDEO + " " + CutVideoPage.class.getName()));

		// Publish mode without pvgPaths has nothing to publish and must finish.
		CommunityActivity none = start(intent().putExtra(AppConfig.pvgModeKey, true)).get();
		assertTrue(none.isFinishing());

		// the publishing-only activity of the embedding app
		Robolectric.buildActivity(PublishShowActivity.class, new Intent().putExtra("pvgType", 1).putExtra("pvgPaths", new String[]{img.getPath()})).setup();
		assertNotNull(Pages.find(AppContext.pageNavigator, OpusImageClipPageNew.class));
		// With an empty intent the publishing activity finishes as well.
		assertTrue(Robolectric.buildActivity(PublishShowActivity.class, new Intent()).setup().get().isFinishing());
	}

	/** A new user's community on the me tab (4), once my page shows the user; returns the community's view. */
	private static AppContext myPage() throws Exception {
		// Waiting until tvName shows the nickname from account() means the user's profile has
		// loaded before the tests tap on my page.
		start(as(account()).putExtra("open_page_key", 4));
		AppContext view = AppContext.pageNavigator;
		Pages.until(() -> Pages.find(view, MyPage.class) != null && "嵌入用户".contentEquals(((TextView) Pages.field(Pages.find(view, MyPage.class), "tvName")).getText()));
		return view;
	}

	@Test
	public void myNicknameEditedFromTheMeTabReachesTheHost() throws Exception {
		AppContext view = myPage();
		((View) Pages.field(Pages.find(view, MyPage.class), "mEditLayout")).performClick();
		EditUserInfoPage2 edit = Pages.find(view, EditUserInfoPage2.class);
		// Waits for the edit page to show the current nickname before opening the nickname editor
		// from its first button.
		Pages.until(() -> "嵌入用户".contentEquals(((TextView) Pages.field(edit, "tvNickName")).getText()));
		edit.findViewById(R.id.editpage_btn1id).performClick();
		EditNickNamePage name = Pages.find(view, EditNickNamePage.class);
		((EditText) Pages.field(name, "etContent")).setText("新名字");
		((View) Pages.field(Pages.field(name, "title"), "btnOk")).performClick();
		// Saving must reach the host as onDataUpdated with the new nickname and close the nickname
		// page.
		Pages.until(() -> got("onDataUpdated"));
		assertTrue(host.calls.toString(), host.calls.toString().contains("nickname=新名字"));
		assertNull(Pages.find(view, EditNickNamePage.class));
	}

	@Test
	public void loggingOutInTheSettingsEndsTheSessionAndTellsTheHost() throws Exception {
		AppContext view = myPage();
		((View) Pages.field(Pages.find(view, MyPage.class), "settinglayout")).performClick();
		((View) Pages.field(Pages.find(view, SettingPage.class), "unloginlayout")).performClick();
		// The logout needs confirming: the latest dialog's button is found by its text 确定 and
		// clicked.
		Pages.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		assertTrue(host.calls.toString(), got("onStateChanged true"));
		assertFalse(Configure.isLogin());
	}

	@Test
	public void backAtHomeReachesTheHostAndCloses() throws Exception {
		CommunityActivity a = start(intent().putExtra("openCommunityPageByUrlKey", "http://www.example/c.html")).get();
		// The URL extra opens a web page over home; the first back closes it, and the second, at
		// home, goes to the host as onBack and finishes.
		a.onBackPressed();
		assertTrue(got("onPageClose " + PageLoader.PAGE_WEB));
		a.onBackPressed();
		assertTrue(host.calls.toString(), got("onBack"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aWebPageOpenedAgainOverATopicLeavesNoClosedOneBeneath() throws Exception {
		CommunityActivity a = start(intent().putExtra("openCommunityPageByUrlKey", "http://www.example/c.html")).get();
		AppContext view = AppContext.pageNavigator;
		// A topic page goes over the first web page; openUrl below then puts a second web page
		// over the topic.
		view.navigate("embed");
		view.openUrl("http://www.example/d.html"); // the first web page, beneath the topic, is closed
		a.onBackPressed();
		// One back leaves the topic on top and no WebViewPage at all, so the first one had been
		// closed.
		assertNotNull(Pages.find(view, OpusTopicPageV172.class));
		assertNull(Pages.find(view, WebViewPage.class));
	}

	@Test
	public void anActivitysJoinLinkReachesTheHost() throws Exception {
		// Backend.call runs ActivityRoutes directly: an activity owned by a new account, then its
		// join URL.
		String id = (String) Backend.call("ActivityRoutes", "add", account()[0], null, "联名活动", "<p>到合作方参加</p>", "去合作方", 7);
		Backend.call("ActivityRoutes", "joinUrl", id, "http://www.example/join.html");
		AppConfig.appType = 4; // a partner app embeds the community: its activities are joined on their link
		start(as(account()).putExtra("community_uri", "circle20160324://goto?pid=1280336&topic_id=" + id));
		ActivityInfoPage172 page = Pages.find(AppContext.pageNavigator, ActivityInfoPage172.class);
		Pages.until(() -> Pages.text(page, "去合作方") != null);
		((View) Pages.field(page, "joinLayout")).performClick(); // the first time: the note on private shows
		((View) Pages.field(page, "joinLayout")).performClick();
		// Reset before the assertions, so a failed check does not leave the partner type set for
		// later tests.
		AppConfig.appType = 1;
		assertTrue(host.calls.toString(), got("onMetric " + ResourceIds.String.活动_活动详情页面_点击立即参与 + " 0"));
		assertTrue(got("onUrlChanged http://www.example/join.html"));
		assertTrue(got("onUrlLoaded http://www.example/join.html"));
		assertNotNull(Pages.find(AppContext.pageNavigator, WebViewPage.class));
	}

	/**
	 * One run through several host hooks: an author posts a show tagged embed, a second user opens
	 * the tag's topic link, comments, goes back by key, taps the topic in the card's text, and
	 * takes a photo from the publish entry.
	 */
	@Test
	public void showCardsTapsKeysAndPermissionsGoThroughTheView() throws Exception {
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
		Pages.account(Pages.newPhone(), "123456", "作者");
		ReqData.subNewOpus(null, "#embed# 一张", Backend.url("/show/img/cover.png"), 300, 300);
		CommunityActivity a = start(as(account()).putExtra("community_uri", "circle20160324://goto?pid=1280213&tag=embed")).get();
		AppContext view = AppContext.pageNavigator;
		// The grid cell class is looked up by name and passed to Pages.find like the page classes.
		Class<?> cell = Class.forName("com.velrivex.common.friendpage.NewStaggerGridView");
		Pages.until(() -> Pages.find(view, cell) != null);
		((View) Pages.field(Pages.find(view, cell), "itemView")).performClick();
		CommentPage cmt = Pages.find(view, CommentPage.class);
		// Waits until the comment page holds the show's info; its artId is read from it below.
		Pages.until(() -> Pages.field(cmt, "mCurOpusInfo") != null);
		((EditText) Pages.field(cmt, "etInputCmt")).setText("嵌入的评论");
		((View) Pages.field(cmt, "btnComment")).performClick();
		Pages.until(() -> Pages.field(cmt, "isChanged"));
		// the back key: the page declines it, the activity makes it a back, which the view takes (the host hears of the comment)
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNull(Pages.find(view, CommentPage.class));
		// The art id is read from the closed page, and onItemChanged must carry it.
		String artId = ((PageDataInfo.OpusInfo) Pages.field(cmt, "mCurOpusInfo")).artId;
		assertTrue(host.calls.toString(), got("onItemChanged " + CommunityData.ItemInfo.ITEM_COMMENT + " " + artId));

		// commented, the show is featured: on the topic page opened again, a tap on the topic in its card's text opens the topic
		view.openPage("1280213", "circle20160324://goto?pid=1280213&tag=embed");
		Pages.until(() -> Pages.find(view, OpusArticleView.class) != null);
		TextView text = Pages.field(Pages.find(view, OpusArticleView.class), "contentText");
		Pages.until(() -> text.getLayout() != null);
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// A down then up 2 px inside the text's padding hits its first characters, where the
			// show's text starts with #embed#.
			text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, text.getTotalPaddingLeft() + 2, text.getTotalPaddingTop() + 2, 0));
		}
		assertTrue(host.calls.toString(), got("onTag embed"));

		// the publish entry's camera asks for its permission through the view; granted, the camera starts
		((View) Pages.field(Pages.find(view, OpusTopicPageV172.class), "publishButton")).performClick();
		PublishEntryPageV2 entry = Pages.find(view, PublishEntryPageV2.class);
		((View) Pages.field(entry, "cameraBtn")).performClick();
		// The request made by the camera button is read from the activity's shadow, granted on the
		// application, and its result passed back by hand.
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
		// new int[n] is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every requested
		// permission reads as granted.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// its photo comes back to the entry, which hands it to the clip page
		picture(new File((String) Pages.field(entry, "photoPath")));
		// The file at the entry's photoPath is filled before the RESULT_OK result, which carries
		// no data, comes back; the clip page is expected once queued work has run.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Pages.idle();
		assertNotNull(Pages.find(view, OpusImageClipPageNew.class));
	}

	@Test
	public void theChatTabsConversationSendsATextAndShowsTheReply() throws Exception {
		Field chat = MQTTChat.class.getDeclaredField("mMQTTChat"); // an earlier test's connection (its user) may linger in this JVM
		chat.setAccessible(true);
		chat.set(null, null);
		// other speaks through a raw MQTT client; me is the user handed to the community.
		String[] other = account(), me = account();
		LinkedBlockingQueue<JSONObject> heard = new LinkedBlockingQueue<>();
		MqttClient peer = ChatPageTest.peer(other[0], heard);
		start(as(me).putExtra("open_page_key", 3));
		AppContext view = AppContext.pageNavigator;
		// Sending must wait for the MQTT connection to be up and no longer connecting, as well as
		// for the list page.
		Pages.until(() -> Pages.find(view, ChatListPageNew.class) != null && MQTTChat.getInstance().isConnected() && !MQTTChat.getInstance().isConnecting());
		ChatListPageNew list = Pages.find(view, ChatListPageNew.class);
		assertTrue(((View) Pages.field(list, "mTabGroup")).isShown());
		assertTrue(host.calls.toString(), got("onPageOpen 1280191"));
		// the other one says hello: a row in the list, which opens the conversation
		JSONObject msg = new JSONObject().put("from", "client").put("msg_id", "m1").put("peer", me[0]).put("peer_seq", "1")
				.put("sender", other[0]).put("time", System.currentTimeMillis() / 1000).put("to", "client").put("type", "text")
				.put("items", new JSONObject().put("txt_content", "你在吗"));
		// Published to topic client/ plus my id, at QoS 1 and not retained.
		peer.publish("client/" + me[0], msg.toString().getBytes("UTF-8"), 1, false);
		Pages.until(() -> Pages.text(list, "你在吗") != null);
		ListView lv = Pages.field(list, "mListView");
		// The text view is climbed to the ListView's direct child, the row that performItemClick
		// takes.
		View row = Pages.text(list, "你在吗");
		while (row.getParent() != lv) row = (View) row.getParent();
		lv.performItemClick(row, lv.getPositionForView(row), 0);
		ChatPage page = Pages.find(view, ChatPage.class);
		Pages.until(() -> Pages.text(page, "你在吗") != null);
		Pages.<EditText>field(page, "mEditText").setText("在的");
		Pages.<TextView>field(page, "mSendBtn").performClick();
		// poll waits up to 10 seconds; a timeout returns null and the test then fails with an
		// exception.
		assertEquals("在的", heard.poll(10, TimeUnit.SECONDS).getJSONObject("items").getString("txt_content"));
		// The same message object is reused for the reply, with a new msg_id and peer_seq 2.
		msg.put("msg_id", "m2").put("peer_seq", "2").put("items", new JSONObject().put("txt_content", "好的"));
		peer.publish("client/" + me[0], msg.toString().getBytes("UTF-8"), 1, false);
		Pages.until(() -> Pages.text(page, "好的") != null);
		peer.disconnect();
	}
}
