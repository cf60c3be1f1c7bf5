/*
 * Exercises the circle manager's pages. As the owner, a test accepts or refuses applications,
 * promotes, demotes and removes members, edits the circle's name, category and summary, and
 * switches join notices off; another test has a visitor open the report page. Setup switches
 * identity with Circles.user and Circles.use, so an applicant joins as himself before the owner's
 * uid and token are put back. Results are read back from ServiceUtils or the Backend stub, not
 * only from the screen. The helpers chain: manager() opens the circle page and its manager page,
 * members() goes on to the member list, and act() picks an item from a member row's menu and
 * confirms it.
 */
package com.velrivex.common.circle;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.login.Pages;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.common.webview.WebViewPage;
import com.velrivex.ctrls.CustomSwitch;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 圈子管理：审核加入申请、设管理员、改名字、分类、简介、新成员提醒；非成员举报圈子 */
@RunWith(RobolectricTestRunner.class)
public class CircleManageTest {

	/**
	 * Loads a page by its PageLoader id and pushes it on the app; callers hand it parameters
	 * afterwards through callMethod.
	 */
	static IPage open(XAlien app, int id) {
		IPage page = PageLoader.loadPage(id, app);
		app.popupPage(page, true);
		return page;
	}

	/** From the circle's page, as its manager button opens it. */
	static CircleManager manager(XAlien app, int quan) throws Exception {
		final CircleInfoAndThreadListV140 circle = (CircleInfoAndThreadListV140) open(app, PageLoader.PAGE_CIRCLENOTE);
		circle.callMethod("getCircleId", quan);
		// The manager button is clicked only after the page's identity field has become 0 or more.
		Circles.await(() -> (Integer) Pages.field(circle, "identity") >= 0);
		Circles.click(Pages.field(circle, "mManagerBtn"));
		return Circles.await(() -> Pages.page(app, CircleManager.class));
	}

	static void confirm(String button) throws Exception {
		// Polls until a dialog exists and takes the most recently shown one; the button is found
		// by its text inside that dialog alone.
		Dialog d = Circles.await(() -> ShadowDialog.getLatestDialog());
		Circles.click(Pages.text(d.getWindow().getDecorView(), button));
	}

	/** The members page (1282016) of the manager page, as its member button opens it. */
	static CircleMemberV150 members(XAlien app, int quan, String who) throws Exception {
		// Each call opens a fresh circle page and manager page on top of the app before it reaches
		// the members page.
		Circles.click(Pages.field(manager(app, quan), "memberLayout"));
		final CircleMemberV150 members = Circles.await(() -> Pages.page(app, CircleMemberV150.class));
		Circles.await(() -> Pages.text(members, who));
		return members;
	}

	/** A member row's "more" menu item, confirmed. */
	static void act(XAlien app, CircleMemberV150 members, String who, String item) throws Exception {
		// Opens the more menu on every shown row that contains the name; the menu item is then
		// looked up from the app window's decor view.
		for (CircleMemberListV150Adapter.MemberListItem row : Circles.all(members, CircleMemberListV150Adapter.MemberListItem.class)) {
			if (Pages.text(row, who) != null) Circles.click(Pages.field(row, "opMore"));
		}
		Circles.click(Circles.await(() -> Pages.text(app.getWindow().getDecorView(), item)));
		confirm("确认");
	}

	@Test
	public void ownerAcceptsAnApplicationAndMakesAManager() throws Exception {
		XAlien app = Circles.start("圈主");
		String[] owner = Circles.me();
		final int quan = Circles.circle(Circles.name("合唱"), true);
		final String applicant = Circles.user("申请人")[0];
		// Circles.join runs as the applicant; because the circle was made with check true, the
		// join waits on the owner's check page.
		Circles.join(quan);
		// Puts the owner's uid and token back, so the pages below act as the owner.
		Circles.use(owner);

		IPage check = open(app, PageLoader.PAGE_CHECK_CIRCLE_MEMBER);
		check.callMethod("getParams", quan);
		Circles.await(() -> Pages.text((View) check, "申请人"));
		assertNull(Pages.rawTime((View) check));
		Circles.click(Pages.text((View) check, "通过"));
		Circles.await(() -> Backend.call("CircleRoutes", "memberIds", String.valueOf(quan)).toString().contains(applicant));

		act(app, members(app, quan, "申请人"), "申请人", "设为管理员");
		// Reads page 1 of the member list, 20 per page; index 1 is the second entry, and the await
		// expects its type to become 2 after the promotion.
		Circles.await(() -> ServiceUtils.getMemberListInfo(new JSONObject().put("quan_id", quan).put("page", 1).put("page_size", 20))
				.infos.get(1).type == 2);
	}

	/** 拒绝一个申请；取消一个管理员，再把他移出圈子 */
	@Test
	public void ownerRefusesAnApplicationThenDemotesAndRemovesAManager() throws Exception {
		XAlien app = Circles.start("圈主");
		String[] owner = Circles.me();
		final int quan = Circles.circle(Circles.name("摄影"), true);
		Circles.user("被拒者");
		Circles.join(quan);
		final String keeper = Circles.user("管理员")[0];
		Circles.join(quan);
		Circles.use(owner);
		// The keeper's application is passed and he is made a manager directly through
		// ServiceUtils as the owner, so only 被拒者 remains pending for the check page.
		ServiceUtils.memberPass(new JSONObject().put("quan_id", quan).put("mem_id", keeper));
		ServiceUtils.setCircleManager(new JSONObject().put("quan_id", quan).put("manager_id", keeper));

		IPage check = open(app, PageLoader.PAGE_CHECK_CIRCLE_MEMBER);
		check.callMethod("getParams", quan);
		Circles.click(Circles.await(() -> Pages.text((View) check, "拒绝")));
		Circles.await(() -> Pages.text((View) check, "被拒者") == null);
		// After the refusal, the server's pending list for the circle must be empty.
		assertTrue(ServiceUtils.getCircleCheckMember(new JSONObject().put("quan_id", quan).put("page", 1).put("page_size", 20)).isEmpty());

		CircleMemberV150 members = members(app, quan, "管理员");
		assertNull(Pages.rawTime(members));  // 加入时间是日期
		act(app, members, "管理员", "取消管理员");
		Circles.await(() -> "取消管理员成功".equals(Pages.toast()));  // (asking the server here would reset the page's static manager count)
		act(app, members, "管理员", "移除");
		Circles.await(() -> !Backend.call("CircleRoutes", "memberIds", String.valueOf(quan)).toString().contains(keeper));
	}

	@Test
	public void ownerEditsTheCircleAndTurnsJoinNoticesOff() throws Exception {
		XAlien app = Circles.start("圈主");
		final int quan = Circles.circle(Circles.name("书法"), false);
		final String name = Circles.name("墨香");

		CircleManager manager = manager(app, quan);
		// The modify page is used for all three edits, so each field page must finish before the
		// next layout of modify is clicked.
		Circles.click(Pages.field(manager, "infoLayout"));
		final CircleInfomation info = Circles.await(() -> Pages.page(app, CircleInfomation.class));
		// tagInfo is polled to non-null before modifyLayout is clicked, so the info page has
		// loaded before editing starts.
		Circles.await(() -> Pages.field(info, "tagInfo"));
		Circles.click(Pages.field(info, "modifyLayout"));
		final ModifyCircle modify = Circles.await(() -> Pages.page(app, ModifyCircle.class));
		Circles.click(Pages.field(modify, "nameLayout"));
		final ModifyCircleName rename = Circles.await(() -> Pages.page(app, ModifyCircleName.class));
		((EditText) Pages.field(rename, "name")).setText(name);
		// Waiting for the rename hint also idles the looper after setText, so the new name is in
		// place before finish is clicked.
		Circles.await(() -> Pages.text(rename, "圈子名称只能修改一次，且改且珍惜。"));
		Circles.click(Pages.field(rename, "finish"));
		Circles.await(() -> name.equals(ServiceUtils.getCircleInfomation(new JSONObject().put("quan_id", quan)).circleName));

		Circles.click(Pages.field(modify, "typeLayout"));
		final SelectCircleTag tags = Circles.await(() -> Pages.page(app, SelectCircleTag.class));
		Circles.click(Circles.await(() -> Pages.text(tags, "生活")));
		// The tag page's current selection is checked to be 生活 before finish is clicked, so finish
		// sends that tag.
		Circles.await(() -> Pages.field(tags, "mCurrentSelectInfo") != null
				&& "生活".equals(((com.velrivex.common.serverapi.PageDataInfo.InterestTagInfo) Pages.field(tags, "mCurrentSelectInfo")).tagName));
		Circles.click(Pages.field(tags, "finish"));
		Circles.await(() -> "生活".equals(ServiceUtils.getCircleInfomation(new JSONObject().put("quan_id", quan)).tag));
		Circles.click(Pages.field(modify, "decriLayout"));
		final EditDescriPage describe = Circles.await(() -> Pages.page(app, EditDescriPage.class));
		((EditText) Pages.field(describe, "mDescriContent")).setText("以字会友");
		Circles.click(Pages.field(describe, "finish"));
		Circles.await(() -> "以字会友".equals(ServiceUtils.getCircleInfomation(new JSONObject().put("quan_id", quan)).summary));

		Circles.click(Pages.field(manager, "mMessageLayout"));
		final MessageNoticePage notices = Circles.await(() -> Pages.page(app, MessageNoticePage.class));
		// The switch list is empty until the notice page builds its switch; the lambda returns
		// null then, which keeps await polling, and the first shown CustomSwitch is then clicked.
		Circles.click(Circles.await(() -> Circles.all(notices, CustomSwitch.class).isEmpty() ? null : Circles.all(notices, CustomSwitch.class).get(0)));
		// After the switch is clicked, the await expects getCircleState for the circle to read 0.
		Circles.await(() -> ServiceUtils.getCircleState(new JSONObject().put("quan_id", quan)) == 0);
	}

	@Test
	public void visitorReportsTheCircle() throws Exception {
		XAlien app = Circles.start("圈主");
		int quan = Circles.circle(Circles.name("篮球"), false);
		// The visitor is logged in after the circle is made, so the members page below is opened
		// by a non-member.
		Circles.user("路人");

		final IPage members = open(app, PageLoader.PAGE_MEMBERCIRCLE);
		// Only the circle id is passed; the other three arguments are empty strings.
		members.callMethod("getCircleMembers", String.valueOf(quan), "", "", "");
		Circles.click(Circles.await(() -> ((View) Pages.field(members, "ivMore")).isShown() ? Pages.field(members, "ivMore") : null));
		Circles.click(Circles.await(() -> Pages.text(app.getWindow().getDecorView(), "举报圈子")));
		WebViewPage web = Circles.await(() -> Pages.page(app, WebViewPage.class));
		// Robolectric's shadow of the page's WebView gives the last URL loaded, which must carry
		// the complaint route.
		String url = shadowOf(Pages.find(web, WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.contains("r=WebView/Complain"));
	}
}
