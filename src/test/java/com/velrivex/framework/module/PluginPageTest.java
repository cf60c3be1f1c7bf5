/*
 * Registers two plugin entries on the Backend, clears PageLoader's singleton so a new loader reads
 * the list, and starts the app. The about page maps to WebViewPage with no download URL. The login
 * page maps to a class in a jar whose download fails. The test expects the first to load as
 * WebViewPage and the second to fall back to LoginPageV161. The finally block clears both the
 * entries and the singleton, so later tests see a loader without plugins.
 */
package com.velrivex.framework.module;

import static org.junit.Assert.assertTrue;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.login.LoginPageV161;
import com.velrivex.common.login.Pages;
import com.velrivex.common.webview.WebViewPage;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 插件页面：启动时读服务器的 update.xml，它列出的页面由插件的类提供；插件取不到的页面用内置页面表 */
@RunWith(RobolectricTestRunner.class)
public class PluginPageTest {

	@Test
	public void serverPluginListReplacesPagesAndFailedDownloadsFallBack() throws Exception {
		Backend.start();
		// The arguments are page id, download URL, a number passed as a string, class name and
		// "0". An empty URL here names a class the app already has.
		Backend.call("CommonRoutes", "plugin", PageLoader.PAGE_ABOUT, "", "1700000000", WebViewPage.class.getName(), "0");
		Backend.call("CommonRoutes", "plugin", PageLoader.PAGE_LOGIN, Backend.url("/plugins/none.jar"), "1700000000", "plugin.LoginPage", "0");
		// sPageLoader is private, so it is reset through reflection.
		Field loader = PageLoader.class.getDeclaredField("sPageLoader");
		loader.setAccessible(true);
		try {
			loader.set(null, null); // 新进程：页面加载器重新读插件列表
			XAlien app = Pages.start();
			// Waits because the plugin list arrives some time after start.
			Pages.until(() -> PageLoader.loadPage(PageLoader.PAGE_ABOUT, app) instanceof WebViewPage);
			assertTrue(PageLoader.loadPage(PageLoader.PAGE_LOGIN, app) instanceof LoginPageV161);
		} finally {
			Backend.call("CommonRoutes", "plugin", null, null, null, null, null);
			loader.set(null, null); // 后面的测试用没有插件的加载器
		}
	}
}
