package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.garnefen.start.ExampleHost;
import com.garnefen.stub.Backend;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendpage.OpusImageClipPageNew;
import com.velrivex.common.login.Pages;
import com.velrivex.common.webview.WebViewPage;
import com.velrivex.ctrls.PublishEntryPageV2;
import com.velrivex.framework.module.PageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The embedded community as the README's second start opens it: CommunityActivity with extras, the example host handed in. */
@RunWith(RobolectricTestRunner.class)
public class CommunityActivityTest {
	private ExampleHost host;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	@Before
	public void handHostIn() {
		XAlien.main = null; // the embedding app runs no launcher (one of an earlier test may linger in this JVM)
		host = new ExampleHost();
		CommunityActivity.setFrameworkHost(host);
	}

	private static Intent intent() {
		return new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class);
	}

	/** The embedding app's user: an account on the stand-in, handed in by extras. */
	private static Intent as(String[] user) {
		return intent().putExtra("user_id", user[0]).putExtra("access_token", user[1]).putExtra("refresh_token", user[2]);
	}

	private static String[] account() throws Exception {
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication()); // the embedding app's user is made before the community opens
		String[] user = Pages.account(Pages.newPhone(), "123456", "嵌入用户");
		Configure.clearLoginInfo();
		return user;
	}

	private ActivityController<CommunityActivity> start(Intent intent) throws Exception {
		ActivityController<CommunityActivity> c = Robolectric.buildActivity(CommunityActivity.class, intent).setup();
		Pages.idle();
		return c;
	}

	private boolean got(String call) {
		for (String c : host.calls) if (c.startsWith(call)) return true;
		return false;
	}

	@Test
	public void logsInFromExtrasOrTheHostsAccountAndReportsARefusedToken() throws Exception {
		String[] user = account();
		start(as(user));
		Pages.until(() -> got("onDataReady"));
		assertEquals(user[0], Configure.getLoginUid());
		assertTrue(host.calls.toString(), host.calls.toString().contains("nickname=嵌入用户"));

		// the host's last user is the stored one: the local session and the page cache are cleared before the login
		AppContext.pageCache.save(AppContext.buildPageKey("1280065", "user_id", user[0]), "kept");
		start(as(user).putExtra(AppConfig.lastUserKey, user[0]));
		assertFalse(AppContext.pageCache.valid);

		String[] other = account();
		host.calls.clear();
		CommunityManager.getInstance().loadAccount(new JSONObject().put("user_id", other[0]).put("access_token", other[1]).put("refresh_token", other[2]));
		Pages.until(() -> got("onDataReady"));
		assertEquals(other[0], Configure.getLoginUid());

		start(intent().putExtra("user_id", user[0]).putExtra("access_token", "not-a-token"));
		Pages.until(() -> got("onStateChanged true"));
		assertFalse(Configure.isLogin());
	}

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
		Robolectric.buildActivity(CommunityActivity.class, intent()).create(saved).start().postCreate(saved).resume().visible();
		Pages.until(() -> got("onDataReady"));
		assertEquals("hostapp", AppConfig.schemeUrl);
		assertEquals(user[0], Configure.getLoginUid());
		AppConfig.schemeUrl = "circle20160324";
	}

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

		start(intent().putExtra("community_uri", "circle20160324://goto?pid=1280014"));
		assertTrue(got("onSpecialPage"));
	}

	@Test
	public void publishesTheGivenPathOrFinishesWithoutOne() throws Exception {
		File img = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given.jpg");
		try (FileOutputStream out = new FileOutputStream(img)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		start(intent().putExtra(AppConfig.pvgModeKey, true).putExtra("pvgType", 1)
				.putExtra("pvgPaths", new String[]{img.getPath()}).putExtra("content", "嵌入发布"));
		assertTrue(AppContext.isPublishMode);
		assertTrue(host.calls.toString(), got("onPageOpen " + PageLoader.PAGE_PUBLISH_ENTRY + " " + PublishEntryPageV2.class.getName()));
		assertNotNull(Pages.find(AppContext.pageNavigator, OpusImageClipPageNew.class));

		start(intent().putExtra(AppConfig.pvgModeKey, true).putExtra("pvgType", 2).putExtra("pvgPaths", new String[]{img.getPath()}));
		assertTrue(host.calls.toString(), got("onPageOpen " + PageLoader.PAGE_CUT_VIDEO + " " + CutVideoPage.class.getName()));

		CommunityActivity none = start(intent().putExtra(AppConfig.pvgModeKey, true)).get();
		assertTrue(none.isFinishing());

		// the publishing-only activity of the embedding app
		Robolectric.buildActivity(PublishShowActivity.class, new Intent().putExtra("pvgType", 1).putExtra("pvgPaths", new String[]{img.getPath()})).setup();
		assertNotNull(Pages.find(AppContext.pageNavigator, OpusImageClipPageNew.class));
		assertTrue(Robolectric.buildActivity(PublishShowActivity.class, new Intent()).setup().get().isFinishing());
	}

	@Test
	public void backAtHomeReachesTheHostAndCloses() throws Exception {
		CommunityActivity a = start(intent().putExtra("openCommunityPageByUrlKey", "http://www.example/c.html")).get();
		a.onBackPressed();
		assertTrue(got("onPageClose " + PageLoader.PAGE_WEB));
		a.onBackPressed();
		assertTrue(host.calls.toString(), got("onBack"));
		assertTrue(a.isFinishing());
	}
}
