/*
 * Drives my page, another user's page and the settings pages through the running app, then checks
 * each outcome through ReqData, ServiceUtils, Configure or a toast. Setup makes two accounts, has
 * the fan follow me and leaves the app logged in as me. Helpers open pages by id, tap view fields
 * and pick popup or dialog buttons, each idling afterwards. Server answers arrive asynchronously,
 * so results are awaited with until rather than asserted once.
 */
package com.velrivex.common.mypage;

import static com.velrivex.common.login.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnefen.circle.Configure;
import com.garnefen.circle.IntroPageNew;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.friendpage.Shows;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My page and the pages it opens, someone else's page and the settings, as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {
	XAlien app;
	/**
	 * Account arrays hold the user id at index 0 and the phone at index 3, as the login and the
	 * Weibo test use them.
	 */
	String[] me, fan;

	/** Me and a fan (who follows me): two accounts made through the app's calls; the app is logged in as me. */
	@Before
	public void up() throws Exception {
		app = start();
		me = account(newPhone(), "me1234", "我自己");
		fan = account(newPhone(), "fan123", "粉丝甲");
		// The fan follows me here, which is why my page later shows one fan and zero follows.
		ReqData.reqAddFollow(fan[0], me[0]);
		// Logging in as me comes last so the app's session belongs to me, not to the last account
		// made.
		as(me);
	}

	/**
	 * Waits until my name is shown, so callers read counts only after my data has loaded.
	 */
	private MyPage myPage() throws Exception {
		app.openMePage();
		idle();
		MyPage page = page(app, MyPage.class);
		until(() -> "我自己".contentEquals(((TextView) field(page, "tvName")).getText()));
		return page;
	}

	private void tap(Object page, String view) throws Exception {
		((View) field(page, view)).performClick();
		idle();
	}

	/**
	 * Loads a page by its numeric id and pops it over the app; the page is returned so tests can
	 * call its methods.
	 */
	private IPage open(int id) {
		IPage page = PageLoader.loadPage(id, app);
		app.popupPage(page, true);
		idle();
		return page;
	}

	/** Taps a button of the shown bottom menu (a PopupWindow) or dialog. */
	private void choose(String text) {
		// The latest popup is used only while it is shown and holds the text; otherwise the button
		// is looked up in the latest dialog.
		View popup = shadowOf(app.getApplication()).getLatestPopupWindow() != null
				? shadowOf(app.getApplication()).getLatestPopupWindow().getContentView() : null;
		TextView t = popup != null && popup.isShown() ? text(popup, text) : null;
		(t != null ? t : text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text)).performClick();
		idle();
	}

	@Test
	public void myPageShowsMyInfoAndCounts() throws Exception {
		MyPage page = myPage();
		assertEquals("1", ((TextView) field(page, "tvFansNum")).getText().toString());
		assertEquals("0", ((TextView) field(page, "tvAttentionNum")).getText().toString());
	}

	@Test
	public void editsMyNicknameAndCity() throws Exception {
		tap(myPage(), "mEditLayout");
		EditUserInfoPage2 edit = page(app, EditUserInfoPage2.class);
		until(() -> "我自己".contentEquals(((TextView) field(edit, "tvNickName")).getText()));
		edit.findViewById(R.id.editpage_btn1id).performClick();
		idle();
		EditNickNamePage name = page(app, EditNickNamePage.class);
		((EditText) field(name, "etContent")).setText("新名字");
		// The OK button belongs to the page's title bar object, not to the page itself.
		tap(field(name, "title"), "btnOk");
		until(() -> "新名字".contentEquals(((TextView) field(edit, "tvNickName")).getText()));
		// The new name must reach the server, not only the screen.
		assertEquals("新名字", ReqData.reqLoginUserData().mInfo.nickName);

		edit.findViewById(R.id.editpage_btn4id).performClick(); // 地区: country → province → city
		// The region picker shows three lists in turn; each pass waits for the next list's row
		// before tapping it.
		for (String place : new String[] {"中国", "广东", "广州"}) {
			until(() -> text(app.getWindow().getDecorView(), place) != null);
			View row = text(app.getWindow().getDecorView(), place);
			while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
			ListView list = (ListView) row.getParent();
			list.performItemClick(row, list.getPositionForView(row), 0);
		}
		until(() -> "广州".contentEquals(((TextView) field(edit, "tvCity")).getText()));
	}

	@Test
	public void followsBackAFanThenUnfollows() throws Exception {
		tap(myPage(), "rlayout13");
		FansListPage fans = page(app, FansListPage.class);
		until(() -> text(fans, "粉丝甲") != null);
		tap(find(fans, FansListPage.FriendListItem.class), "btnAddCare");
		// Following the fan back makes the relation "both".
		until(() -> "both".equals(ReqData.getFollowState(me[0], fan[0]).status));
		// Closing the fans list makes my page the one found for the next tap.
		app.closePopupPage(fans);
		tap(page(app, MyPage.class), "llayout12");
		CareFriendListPage care = page(app, CareFriendListPage.class);
		until(() -> text(care, "粉丝甲") != null);
		tap(find(care, CareFriendListPage.FriendListItem.class), "btnCancelCare");
		// Cancelling a follow asks for confirmation first.
		choose("确定");
		// With my follow gone the fan still follows me, so the state turns to "fans".
		until(() -> "fans".equals(ReqData.getFollowState(me[0], fan[0]).status));
	}

	@Test
	public void someonesPageFollowsAndRemovesAFan() throws Exception {
		IPage someone = open(1280175);
		// The page is aimed at the fan's id and loads asynchronously, hence the wait for its info.
		someone.callMethod("setData", fan[0]);
		until(() -> field(someone, "fsInfo") != null);
		tap(someone, "followlayout");
		until(() -> "both".equals(ReqData.getFollowState(me[0], fan[0]).status));
		tap(someone, "btnMore");
		text(app.getWindow().getDecorView(), "移除粉丝").performClick();
		// Removing the fan ends their follow of me while mine stays, leaving "follow".
		until(() -> "follow".equals(ReqData.getFollowState(me[0], fan[0]).status));
	}

	@Test
	public void listsMyVisitors() throws Exception {
		// The fan opens my page first so the server has a visit to list.
		as(fan);
		open(1280175).callMethod("setData", me[0]);
		until(() -> text(page(app, SomeOnePage.class), "我自己") != null);
		as(me);
		open(1280146).callMethod("updateData");
		VisitorsListPage visitors = page(app, VisitorsListPage.class);
		until(() -> text(visitors, "粉丝甲") != null);
	}

	@Test
	public void listsMyCircles() throws Exception {
		// The circle takes the first tag the server offers; its name carries my id so it is
		// unique.
		String tag = ServiceUtils.getTags(new JSONObject()).get(0).tagId;
		ServiceUtils.establishCircle(new JSONObject().put("name", "跑步圈" + me[0]).put("qtag_id", tag));
		tap(myPage(), "mCircleLayout");
		MyCirclePageV2 circles = page(app, MyCirclePageV2.class);
		until(() -> text(circles, "跑步圈" + me[0]) != null);
	}

	@Test
	public void receivesCoins() throws Exception {
		tap(myPage(), "levellayout");
		MyCCLevelPage level = page(app, MyCCLevelPage.class);
		until(() -> find(level, MyCCLevelPage.ListViewItem.class) != null);
		tap(find(level, MyCCLevelPage.ListViewItem.class), "bglayout");
		// Tapping the first reward item should credit the coins shown in the count.
		until(() -> "5 CC币".contentEquals(((TextView) field(level, "tvCCbiCount")).getText()));
	}

	/** Blocking someone one follows: neither may follow or comment on the other's show until unblocked in the privacy settings. */
	@Test
	public void blocksSomeoneAndUnblocksFromPrivacySettings() throws Exception {
		ReqData.reqAddFollow(me[0], fan[0]);
		Shows.publish(fan, "粉丝的秀");
		String show = ReqData.reqOneOpusData(fan[0], "").get(0).artId;
		IPage someone = open(1280175);
		someone.callMethod("setData", fan[0]);
		until(() -> field(someone, "mInfo") != null);
		tap(someone, "btnMore");
		text(app.getWindow().getDecorView(), "拉黑").performClick();
		idle();
		choose("确定");
		until(() -> ReqData.getBlackList().size() == 1);
		// Blocking also drops my follow, so the button reads follow again.
		until(() -> "关注".contentEquals(((TextView) field(someone, "tvFollow")).getText()));
		// A nonzero code means the server refused; follows and comments are checked in both
		// directions.
		assertNotEquals(0, ReqData.reqAddFollow(me[0], fan[0]).code);
		assertNotEquals(0, ReqData.reqCreateComment(me[0], show, "拉黑了还评论", "1", null).code);
		as(fan);
		assertNotEquals(0, ReqData.reqAddFollow(fan[0], me[0]).code);
		as(me);
		// The privacy settings are reached from the settings page, and the blacklist from there.
		tap(open(1280158), "mPrivacyManagerLayout");
		page(app, PrivacyManagerPage.class).findViewById(R.id.layout_heimingdan).performClick();
		idle();
		BlacklistPage black = page(app, BlacklistPage.class);
		until(() -> text(black, "粉丝甲") != null);
		black.findViewById(R.id.btn_remove_blacklist).performClick();
		until(() -> ReqData.getBlackList().isEmpty());
		// After unblocking, the same follow and comment calls succeed with code 0.
		assertEquals(0, ReqData.reqAddFollow(me[0], fan[0]).code);
		assertEquals(0, ReqData.reqCreateComment(me[0], show, "又能评论了", "1", null).code);
	}

	@Test
	public void changesPassword() throws Exception {
		tap(open(1280158), "changpwdlayout");
		tap(page(app, NumberAndPasswordPage.class), "changepwdlayout");
		ChangedPasswordPage change = page(app, ChangedPasswordPage.class);
		((EditText) field(change, "etOldPwd")).setText("me1234");
		((EditText) field(change, "etNewPwd")).setText("me5678");
		tap(change, "mOk");
		// The new password is proven by a fresh login with the phone as username.
		until(() -> ServiceUtils.login(new JSONObject().put("username", me[3]).put("password", "me5678").put("type", "mobile")).code == 0);
		// The backend log shows the change went through the password endpoint.
		assertTrue(Backend.log().stream().anyMatch(l -> l.startsWith("POST OAuth/ChangePasswd")));
	}

	@Test
	public void bindsAPhoneToAWeiboAccount() throws Exception {
		// A Weibo login keyed by my id makes an account with no phone; logging in with it gives
		// the bind page nothing bound yet.
		PageDataInfo.WXLoginInfo wx = ServiceUtils.Sinalogin(new JSONObject().put("openid", "wb" + me[0]).put("access_token", "t" + me[0]));
		as(new String[] {String.valueOf(wx.user_id), wx.access_token, wx.refresh_token, ""});
		tap(open(1280158), "changpwdlayout");
		tap(page(app, NumberAndPasswordPage.class), "bindphonenumlayout");
		BindMobilePage bind = page(app, BindMobilePage.class);
		String phone = newPhone();
		((EditText) field(bind, "etMobile")).setText(phone);
		tap(bind, "tvCode");
		// Waits until the server has issued a code for this phone before typing it.
		until(() -> code(phone) != null);
		((EditText) field(bind, "etCode")).setText(code(phone));
		((EditText) field(bind, "etPwd")).setText("bind12");
		tap(bind, "mNextLayout");
		until(() -> phone.equals(Configure.getLoginPhoneNum()));
	}

	@Test
	public void setsTheHomePage() throws Exception {
		tap(open(1280158), "indexLayout");
		((View) text(page(app, SetIndexPage.class), "圈子").getParent()).performClick();
		until(() -> "2".equals(Configure.getMainPage()));
	}

	@Test
	public void sendsFeedback() throws Exception {
		tap(open(1280158), "feedbacklayout");
		EditFeedbackPage feedback = page(app, EditFeedbackPage.class);
		((EditText) field(feedback, "etContent")).setText("很好用");
		tap(field(feedback, "title"), "btnOk");
		until(() -> "感谢你的反馈".equals(toast()));
	}

	@Test
	public void clearsTheCache() throws Exception {
		// A file is placed in the page image cache so clearing has something to remove.
		java.io.File cache = new java.io.File(com.velrivex.utils.Utils.getSdcardPath() + "/XAlien/local/pageimgcache");
		cache.mkdirs();
		assertTrue(new java.io.File(cache, "a.img").createNewFile());
		tap(open(1280158), "clearlayout");
		choose("确定");
		until(() -> "缓存已清除".equals(toast()));
		assertEquals(0, cache.list().length);
	}

	@Test
	public void switchesTheEnvironmentFromAbout() throws Exception {
		tap(open(1280158), "aboutlayout");
		View icon = page(app, com.velrivex.common.setting.AboutPage2.class).findViewById(R.id.aboutpage_icon);
		// Ten taps on the icon open an alert dialog of items.
		for (int i = 0; i < 10; i++) icon.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 内测版
		// Switching the environment logs the user out.
		until(() -> !Configure.isLogin());
		assertEquals("beta", Configure.getConfigInfo(false).apiEnvironment);
	}

	@Test
	public void connectingTheSocketWithoutAPortShowsAToast() throws Exception {
		tap(open(1280158), "aboutlayout");
		View icon = page(app, com.velrivex.common.setting.AboutPage2.class).findViewById(R.id.aboutpage_icon);
		for (int i = 0; i < 10; i++) icon.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5); // 连接Socket
		// Confirming with no port entered is what triggers the toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		until(() -> "端口无效".equals(toast()));
	}

	@Test
	public void logsOut() throws Exception {
		tap(open(1280158), "unloginlayout");
		choose("确定");
		until(() -> !Configure.isLogin());
		assertNull(page(app, MyPage.class));
		// After logout my page is gone and the intro page is shown.
		assertNotNull(page(app, IntroPageNew.class));
	}
}
