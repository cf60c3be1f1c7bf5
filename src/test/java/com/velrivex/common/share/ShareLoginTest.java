/*
 * Drives third-party login from the intro page, and sharing through ShareCore, in a started app.
 * The login test clicks qqloginbtn and waits for a uid, then clears the uid, reopens the intro
 * page and clicks weixinloginbtn. That button only starts WXEntryActivity, so the test creates
 * that activity itself from the recorded intent to finish the login. The share test sets a send
 * listener, shares a link, and checks both the listener's report and the bundle recorded by
 * Tencent.
 */
package com.velrivex.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garnefen.circle.Configure;
import com.garnefen.circle.IntroPageNew;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.circle.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;
import com.velrivex.common.login.Pages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 第三方登录与分享：开机介绍页的QQ、微信登录按钮，经 ShareCore 和各平台的客户端向服务器登录 */
@RunWith(RobolectricTestRunner.class)
public class ShareLoginTest {

	@Test
	public void qqAndWeixinButtonsLogIn() throws Exception {
		XAlien app = Pages.start();
		IntroPageNew intro = Pages.page(app, IntroPageNew.class);
		intro.findViewById(R.id.qqloginbtn).performClick();
		// Waits until Configure shows a login, either by its flag or by a non-empty uid.
		Pages.until(() -> Configure.isLogin() || Configure.getLoginUid().length() > 0);
		String qqUser = Configure.getLoginUid();
		assertFalse(qqUser.isEmpty());

		// Clearing the uid makes the later wait prove a second login, and the two uids must
		// differ.
		Configure.setLoginUid("");
		app.closeAllPopupPage();
		app.openLoginIntroPage(null);
		Pages.idle();
		Pages.page(app, IntroPageNew.class).findViewById(R.id.weixinloginbtn).performClick();
		// Robolectric records the started activity instead of running it, so it is taken from the
		// shadow and then created by hand with the same intent.
		Intent answer = shadowOf(app).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		Robolectric.buildActivity(WXEntryActivity.class, answer).create();
		Pages.until(() -> Configure.getLoginUid().length() > 0);
		assertFalse(qqUser.equals(Configure.getLoginUid()));
	}

	@Test
	public void qqShareReportsToTheSendListener() throws Exception {
		XAlien app = Pages.start();
		// Slot 0 marks that onSend ran. Slot 1 records whether it reported success for
		// PLATFORM_QQ.
		final boolean[] sent = new boolean[2];
		ShareCore core = ShareCore.getInstance(app);
		core.setOnSendListener(new ShareCore.OnSendListener() {
			public void onSend(int platform, boolean ok, String msg) {
				sent[0] = true;
				sent[1] = ok && platform == ShareCore.PLATFORM_QQ;
			}
		});
		core.shareToQQ("内容", "标题", "", "http://share.example/t/1");
		Pages.until(() -> sent[0]);
		assertTrue(sent[1]);
		// The last recorded share bundle must carry the URL passed to shareToQQ as targetUrl.
		assertEquals("http://share.example/t/1", Tencent.sharedBundles.get(Tencent.sharedBundles.size() - 1).getString("targetUrl"));
	}
}
