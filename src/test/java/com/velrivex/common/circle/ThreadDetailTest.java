/*
 * Tests the thread page and the pages around it: replying, liking and collecting as a member, the
 * owner's top and delete, floor replies, the pages shown for deleted content, the my-threads and
 * collected lists, and pictures on a reply. Each test sets up users, a circle and threads through
 * Circles and opens the thread page with open(). It then drives the page with Circles.click and
 * field access, and checks results through detail(), which reads the thread and its first 20
 * replies from the server. more() goes through the share menu page, which holds the top, delete
 * and collect items.
 */
package com.velrivex.common.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnefen.circle.XAlien;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 帖子主页：楼层、回帖、点赞、收藏；楼主和圈主的置顶、删除；楼中楼回复；我的发言、我的收藏 */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailTest {

	/**
	 * Pops the page up, then hands it the thread id through callMethod, and casts the IPage to the
	 * concrete page.
	 */
	static ThreadDetailInfoPage open(XAlien app, int thread) throws Exception {
		IPage page = PageLoader.loadPage(PageLoader.PAGE_REPLAYETOPIC, app);
		app.popupPage(page, true);
		page.callMethod("getThreadID", thread);
		return (ThreadDetailInfoPage) page;
	}

	/** The thread's "more" menu (ShareMorePage) item. */
	static void more(XAlien app, ThreadDetailInfoPage page, String item) throws Exception {
		Circles.click(Pages.field(page, "actionBtnMore"));
		ShareMorePage menu = Circles.await(() -> Pages.page(app, ShareMorePage.class));
		Circles.click(Circles.await(() -> Pages.text(menu, item)));
	}

	private static CircleInfo.MainAndReplayThread detail(int thread) throws Exception {
		// last_id 0 with page_size 20 asks for the start of the reply list; the tests check
		// mainInfo, codeInfo and rePlayInfos of the result.
		return ServiceUtils.getMainAndReplay(new JSONObject().put("thread_id", thread).put("last_id", 0).put("page_size", 20));
	}

	@Test
	public void memberRepliesLikesAndCollects() throws Exception {
		XAlien app = Circles.start("楼主");
		final int quan = Circles.circle(Circles.name("相机"), false);
		final int thread = Circles.thread(quan, "求推荐相机");
		// The replier is logged in and joins, so the reply, like and collect below come from a
		// member other than the thread's poster.
		Circles.user("回帖人");
		Circles.join(quan);

		final ThreadDetailInfoPage page = open(app, thread);
		Circles.await(() -> Pages.text(page, "求推荐相机"));
		((EditText) Pages.field(page, "bEditText")).setText("富士不错");
		// bTextView sends the text in bEditText; the await then waits for the reply to show on the
		// page.
		Circles.click(Pages.field(page, "bTextView"));
		Circles.await(() -> Pages.text(page, "富士不错"));

		Circles.click(Pages.field(Pages.field(page, "mThreadBottom"), "likeContainer"));
		// The like count comes back as a string, so after one like it must equal "1".
		Circles.await(() -> "1".equals(detail(thread).mainInfo.topic_praise_num));
		more(app, page, "收藏");
		Circles.await(() -> detail(thread).mainInfo.is_collect);

		// Both lists are opened as the replier, who has collected the thread and replied in it.
		final CollectThread collected = (CollectThread) PageLoader.loadPage(PageLoader.PAGE_COLLECT_THREAD, app);
		app.popupPage(collected, true);
		Circles.await(() -> Pages.text(collected, "求推荐相机"));
		final MyThread mine = (MyThread) PageLoader.loadPage(PageLoader.PAGE_MY_THREAD, app);
		app.popupPage(mine, true);
		Circles.await(() -> Pages.text(mine, "求推荐相机"));
	}

	/** 我的发言：唯一的帖子被删后下拉刷新，列表随之空了 */
	@Test
	public void myThreadsRefreshAfterTheOnlyThreadIsDeleted() throws Exception {
		XAlien app = Circles.start("发言人");
		final int quan = Circles.circle(Circles.name("跑步"), false);
		final int thread = Circles.thread(quan, "晨跑打卡");
		final MyThread mine = (MyThread) PageLoader.loadPage(PageLoader.PAGE_MY_THREAD, app);
		app.popupPage(mine, true);
		Circles.await(() -> Pages.text(mine, "晨跑打卡"));
		// The thread is deleted on the server only, so the list keeps its row until the forced
		// pull-to-refresh reloads it.
		ServiceUtils.deleteNote(new JSONObject().put("thread_id", thread));
		((PullRefreshLayout) Pages.field(mine, "mPullRefreshLayout")).autoRefresh();
		Circles.await(() -> Pages.text(mine, "晨跑打卡") == null);
	}

	@Test
	public void ownerSetsTopThenDeletes() throws Exception {
		XAlien app = Circles.start("圈主");
		final int quan = Circles.circle(Circles.name("钓鱼"), false);
		final int thread = Circles.thread(quan, "钓点分享");

		final ThreadDetailInfoPage page = open(app, thread);
		Circles.await(() -> Pages.text(page, "钓点分享"));
		more(app, page, "置顶");
		// is_top read from the server confirms the menu action before the thread is deleted.
		Circles.await(() -> detail(thread).mainInfo.is_top);
		more(app, page, "删除");
		// The delete confirmation is taken as the latest dialog right after the menu click,
		// without waiting.
		Dialog ask = ShadowDialog.getLatestDialog();
		Circles.click(Pages.text(ask.getWindow().getDecorView(), "确定"));
		// After the deletion the detail call reports a non-zero code, and its message is asserted
		// next.
		Circles.await(() -> detail(thread).codeInfo.code != 0);
		assertEquals("该帖子已被删除", detail(thread).codeInfo.message);
	}

	/** 楼层的回复页：列出楼中楼回复，回复一条 */
	@Test
	public void floorRepliesAreListedAndAnswered() throws Exception {
		XAlien app = Circles.start("楼主");
		final int quan = Circles.circle(Circles.name("猫"), false);
		final int thread = Circles.thread(quan, "晒猫");
		Circles.floor(quan, thread, "我家橘猫");

		final ThreadDetailInfoPage page = open(app, thread);
		Circles.await(() -> Pages.text(page, "我家橘猫"));
		assertNull(Pages.rawTime(page));  // 楼层的时间是显示用的文字
		// Takes the last shown ThreadBottom, the bottom bar of the last item in layout order, and
		// opens its replies.
		List<ThreadBottom> bottoms = Circles.all(page, ThreadBottom.class);
		Circles.click(Pages.field(bottoms.get(bottoms.size() - 1), "replayContainer"));
		final ReplayCircleNote replies = Circles.await(() -> Pages.page(app, ReplayCircleNote.class));
		// The input field is polled until it is non-null, so the text is set only once the reply
		// page has built it.
		EditText input = Circles.await(() -> Pages.field(replies, "etInputCmt"));
		input.setText("好胖");
		Circles.click(Circles.await(() -> Pages.text(replies, "发送")));
		Circles.await(() -> Pages.text(replies, "好胖"));
		assertNull(Pages.rawTime(replies));
	}

	/** 收藏的帖子被删后打开是"已删除"页；被删楼层的回复页也是 */
	@Test
	public void deletedThreadAndFloorShowTheDeletedPages() throws Exception {
		XAlien app = Circles.start("圈主");
		String[] owner = Circles.me();
		final int quan = Circles.circle(Circles.name("花"), false);
		final int thread = Circles.thread(quan, "月季");
		final int floor = Circles.floor(quan, thread, "好看");
		String[] collector = Circles.user("收藏人");
		ServiceUtils.collectThread(new JSONObject().put("thread_id", thread));
		Circles.use(owner);
		// The floor is deleted before the thread, both as the owner, while the collector's
		// collection of the thread stays on the server.
		ServiceUtils.deleteNote(new JSONObject().put("thread_id", floor));
		ServiceUtils.deleteNote(new JSONObject().put("thread_id", thread));

		// The reply page gets only a topic_id, the deleted floor's, through setPostInfo before it
		// is shown; the await expects a DefaultReplayPage inside it.
		CircleInfo.PostBaseInfo info = new CircleInfo.PostBaseInfo();
		info.topic_id = String.valueOf(floor);
		IPage replies = PageLoader.loadPage(PageLoader.PAGE_CIRCLEREPLAYNOTE, app);
		replies.callMethod("setPostInfo", info);
		app.popupPage(replies, true);
		Circles.await(() -> Pages.find((View) replies, DefaultReplayPage.class));

		// Switching back to the collector lists the deleted thread among the collected ones;
		// opening it must bring up DefaultThreadPage.
		Circles.use(collector);
		final CollectThread collected = (CollectThread) PageLoader.loadPage(PageLoader.PAGE_COLLECT_THREAD, app);
		app.popupPage(collected, true);
		Circles.click(Circles.await(() -> Pages.text(collected, "月季")));
		Circles.await(() -> Pages.page(app, DefaultThreadPage.class));
	}

	/** 回帖带图：选好的图在"已选图片"页里可删，发出的楼层带剩下的图 */
	@Test
	public void replyPicturesCanBeTrimmedBeforeSending() throws Exception {
		XAlien app = Circles.start("楼主");
		final int quan = Circles.circle(Circles.name("风景"), false);
		final int thread = Circles.thread(quan, "晒晒风景");

		final ThreadDetailInfoPage page = open(app, thread);
		Circles.await(() -> Pages.text(page, "晒晒风景"));
		// 选图页选好两张（和已选图片页关闭时一样交回）
		Event.sendEvent(EventId.CIRCLE_SELECTE_IAMGE, new ArrayList<>(Arrays.asList(Circles.picture(), Circles.picture())));
		Circles.click(Pages.field(page, "bFrameLayout"));
		final SelecteImage chosen = Circles.await(() -> Pages.page(app, SelecteImage.class));
		ViewGroup grid = Pages.field(chosen, "mImageLayout");
		// Deleting the first picture in SelecteImage and pressing back must leave one path in the
		// thread page's mImgs.
		Circles.click(Pages.field(grid.getChildAt(0), "delete"));
		app.onBackPressed();
		Circles.await(() -> ((List<?>) Pages.field(page, "mImgs")).size() == 1);

		((EditText) Pages.field(page, "bEditText")).setText("山和湖");
		Circles.click(Pages.field(page, "bTextView"));
		// One floor on the server carrying one image shows that the deleted picture was not sent.
		Circles.await(() -> detail(thread).rePlayInfos.size() == 1);
		assertEquals(1, detail(thread).rePlayInfos.get(0).re_img.size());
	}
}
