/*
 * Loads the built-in page for PAGE_WEB through PageLoader and checks its type, its view id, and
 * the id getPid reports for it. loadUrl is then invoked by name through callMethod with a URL and
 * a title. The page is shown with popupPage, and its WebView and title text are found in the shown
 * view.
 */
package com.velrivex.framework.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;
import com.velrivex.common.webview.WebViewPage;
import com.velrivex.framework.IPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 页面加载：插件列表从服务器取，没有插件时用内置页面表；内置浏览器页打开给它的网址 */
@RunWith(RobolectricTestRunner.class)
public class PageLoaderTest {

	@Test
	public void loadsTheBuiltInPageForAnId() throws Exception {
		XAlien app = Pages.start();
		IPage page = PageLoader.loadPage(PageLoader.PAGE_WEB, app);
		assertTrue(page instanceof WebViewPage);
		assertEquals(PageLoader.PAGE_WEB, ((View) page).getId());
		assertEquals(PageLoader.PAGE_WEB, PageLoader.getPid(page));

		// callMethod passes the name and its arguments on as given. The second argument's text
		// must then appear on the page.
		page.callMethod("loadUrl", "http://api.vendor-one.example/page.html", "举报");
		app.popupPage(page);
		Pages.idle();
		// The WebView is looked up only after idle, once the page is shown.
		WebView web = Pages.find((View) page, WebView.class);
		assertEquals("http://api.vendor-one.example/page.html", shadowOf(web).getLastLoadedUrl());
		assertTrue(Pages.text((View) page, "举报") != null);
	}
}
