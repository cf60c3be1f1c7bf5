/*
 * Drives the circle page end to end under Robolectric. Each test creates a logged-in owner, a
 * circle and threads through Circles' server calls, then opens the circle page through PageLoader.
 * It then polls with Circles.await until the expected text or server state appears. The first test
 * logs a second user in before opening the page, so the page is used by a non-member who joins,
 * reads the info page and leaves. Membership is read straight from the Backend stub through
 * member().
 */
package com.velrivex.common.circle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.login.Pages;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 圈子主页（帖子列表）：加入圈子、圈子资料、退出圈子 */
@RunWith(RobolectricTestRunner.class)
public class CircleDetailTest {

	/**
	 * Asks the Backend stub for the circle's member id list and tests whether uid is in it; the
	 * unchecked cast relies on that call returning a List of strings.
	 */
	@SuppressWarnings("unchecked")
	private static boolean member(int quan, String uid) {
		return ((List<String>) Backend.call("CircleRoutes", "memberIds", String.valueOf(quan))).contains(uid);
	}

	@Test
	public void visitorJoinsSeesTheInformationAndQuits() throws Exception {
		XAlien app = Circles.start("圈主");
		final String name = Circles.name("读书");
		final int quan = Circles.circle(name, false);
		Circles.thread(quan, "本周书单");
		// Circles.user logs the new user in, so everything after this runs as the visitor, not as
		// the owner who made the circle.
		final String me = Circles.user("路人")[0];

		IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, app);
		app.popupPage(page, true);
		// The circle id reaches the page only after it is popped up, so the await below has to
		// wait for the thread title to come in from the server.
		page.callMethod("getCircleId", quan);
		final CircleInfoAndThreadListV140 circle = (CircleInfoAndThreadListV140) page;
		Circles.await(() -> Pages.text(circle, "本周书单"));
		assertFalse(member(quan, me));
		// The lambda returns null while the join layout is hidden, which keeps await idling the
		// looper; once the layout is shown, it is clicked.
		Circles.click(Circles.await(() -> ((View) Pages.field(circle, "jionLayout")).isShown() ? Pages.field(circle, "jionLayout") : null));
		Circles.await(() -> member(quan, me));

		Circles.click(Pages.field(circle, "circleName"));
		final CircleInfomation info = Circles.await(() -> Pages.page(app, CircleInfomation.class));
		Circles.await(() -> Pages.text(info, name + "的简介"));
		assertNull(Pages.rawTime(info));  // 创建时间是日期
		app.onBackPressed();

		Circles.click(Pages.field(circle, "mManagerBtn"));
		final CircleManager manager = Circles.await(() -> Pages.page(app, CircleManager.class));
		Circles.click(Circles.await(() -> Pages.text(manager, "退出圈子")));
		Dialog ask = ShadowDialog.getLatestDialog();
		Circles.click(Pages.text(ask.getWindow().getDecorView(), "是"));
		// Leaving is confirmed with 是 in the latest dialog, and the backend member list is then
		// polled until the visitor is gone.
		Circles.await(() -> !member(quan, me));
	}

	/** 圈里唯一的帖子被删后下拉刷新：列表清空 */
	@Test
	public void refreshAfterTheOnlyThreadIsDeletedEmptiesTheList() throws Exception {
		XAlien app = Circles.start("圈主");
		final int quan = Circles.circle(Circles.name("读书"), false);
		final int thread = Circles.thread(quan, "唯一的帖子");

		IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLENOTE, app);
		app.popupPage(page, true);
		page.callMethod("getCircleId", quan);
		final CircleInfoAndThreadListV140 circle = (CircleInfoAndThreadListV140) page;
		Circles.await(() -> Pages.text(circle, "唯一的帖子"));

		// The thread is deleted through the server call alone, so the page still lists it until
		// the forced pull-to-refresh reloads the list.
		ServiceUtils.deleteNote(new JSONObject().put("thread_id", thread));
		((PullRefreshLayout) Pages.field(circle, "mPullRefreshLayout")).autoRefresh();
		Circles.await(() -> Pages.text(circle, "唯一的帖子") == null);
	}
}
