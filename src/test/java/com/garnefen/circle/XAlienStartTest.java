/*
 * Launches the standalone XAlien activity under Robolectric and checks where start-up ends. A new
 * user sees the welcome page and then the intro, a link from another app opens its page, a link
 * without a thread id falls back to home, and a saved login restores the home tabs and the chat
 * connection. Timers run by idling the main looper for set durations. Configuration and the chat
 * client are static, so the tests replace ConfigInfo and null the MQTTChat singleton to act as a
 * restart.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.garnefen.stub.Backend;
import com.velrivex.common.friendpage.OpusTopicPage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.mqtt_v2.BackgroundMsgService;
import com.velrivex.common.mqtt_v2.MQTTChat;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 启动：读配置，先欢迎页，再按登录状态打开引导（注册/登录）页或首页 */
@RunWith(RobolectricTestRunner.class)
public class XAlienStartTest {

	/** 新用户：欢迎页盖在上面，2秒后关掉，露出引导页的注册、登录按钮 */
	@Test
	public void newUserSeesWelcomeThenIntro() throws Exception {
		// A fresh ConfigInfo leaves nobody logged in.
		Configure.setConfigInfo(new ConfigInfo());
		XAlien app = Pages.start();
		assertNotNull(Pages.page(app, WelcomePage.class));
		// Idling three seconds runs past the welcome page's two-second close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(Pages.page(app, WelcomePage.class));
		IntroPageNew intro = Pages.page(app, IntroPageNew.class);
		assertNotNull(intro);
		assertNotNull(Pages.text(intro, "注册"));
		assertNotNull(Pages.text(intro, "登录"));
	}

	/** 别的应用里的链接 sns://goto?…：系统把它交给 XAlien，3 秒后打开链接指的页面 */
	@Test
	public void linkFromAnotherAppOpensItsPage() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sns://goto?type=inner_app&pid=1280213&tag=旅行"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// The manifest must route the browsable sns link to XAlien before the test launches it.
		assertEquals(XAlien.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Backend.start();
		XAlien app = Robolectric.buildActivity(XAlien.class, link).setup().get();
		// Four seconds runs past the three-second delay before the link's page opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// The link's tag 旅行 appears as #旅行# on the topic page.
		assertNotNull(Pages.text(Pages.page(app, OpusTopicPage.class), "#旅行#"));
	}

	/** 已登录时别的应用里的链接 circle://… 没带帖子编号：不打开帖子，照常进首页 */
	@Test
	public void circleLinkWithoutAThreadIdOpensHome() throws Exception {
		Backend.start();
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
		Pages.account(Pages.newPhone(), "abc123", "链接用户");
		// The new login is saved so that the launched activity finds it.
		assertTrue(Configure.saveConfig(RuntimeEnvironment.getApplication()));
		XAlien app = Robolectric.buildActivity(XAlien.class, new Intent(Intent.ACTION_VIEW, Uri.parse("circle://goto?type=thread"))).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The home page appears in place of any thread page.
		assertNotNull(Pages.page(app, MeetPageV120.class));
	}

	/** 保存过的登录：上次运行写下的配置在重启（内存清空）后读回，直接进首页标签，并开始收聊天消息 */
	@Test
	public void savedLoginOpensHomeTabsAndStartsChat() throws Exception {
		Backend.start();
		String uid = Pages.account(Pages.newPhone(), "abc123", "老朋友")[0];
		assertTrue(Configure.saveConfig(RuntimeEnvironment.getApplication()));
		Configure.setConfigInfo(new ConfigInfo()); // 重启：内存里的配置和聊天连接都是新的
		// mMQTTChat is nulled by reflection, as a restarted process would have no client yet.
		Field chat = MQTTChat.class.getDeclaredField("mMQTTChat");
		chat.setAccessible(true);
		chat.set(null, null);
		XAlien app = Pages.start();
		// The id and nickname come back from the saved file, because the in-memory config was
		// replaced.
		assertEquals(uid, Configure.getLoginUid());
		assertEquals("老朋友", Configure.getNickname());
		assertNotNull(Pages.page(app, MeetPageV120.class));
		assertNotNull(Pages.page(app, HomePageNavigationBar.class));
		Pages.until(() -> { // 后台消息服务启动了
			// Drains the queue of started services until BackgroundMsgService is found, skipping
			// any others.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
				if (i.getComponent().getClassName().equals(BackgroundMsgService.class.getName())) return true;
			}
			return false;
		});
		// The chat connection is polled until it reports connected, before logout is tried.
		Pages.until(() -> MQTTChat.getInstance().isConnected());
		app.logout(uid, Configure.getLoginToken(), "", XAlien.LOGOUT_TYPE_SELF, null); // 退出：停止收消息（MQTTChat 是进程里的单例）
		Pages.until(() -> !MQTTChat.getInstance().isConnected());
	}
}
