/*
 * Tests the topic page and the user page against shows made through the Shows helpers. Page state
 * is read from private fields with Pages.field and awaited with Pages.until. Event-bus and
 * upload-manager cases are driven directly through Event.sendEvent and the PostOpusManagerV2
 * singleton. Uploads added to that singleton are removed again so that later tests do not see
 * them. Several checks concern closing: the delete path closes the detail page, and a closed user
 * page leaves no listener on queued uploads.
 */
package com.velrivex.common.friendpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.view.View;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.PullupRefreshListview;
import com.velrivex.framework.Event;
import com.velrivex.framework.EventId;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 秀里的话题打开话题页（1280213）；用户的秀（1280065）；在详情页删掉自己的秀，用户页随之去掉 */
@RunWith(RobolectricTestRunner.class)
public class TopicAndUserPageTest {

	@Test
	public void topicLinkListsItsShowsAndOwnShowIsDeletedFromTheUserPage() throws Exception {
		XAlien app = Pages.start();
		String[] other = Shows.author("路人", "也去了 #海边日落#", "没有话题");
		String[] me = Shows.follower("我");
		// One show from each user carries #海边日落#, so the topic page is expected to list two.
		Shows.publish(me, "去海边 #海边日落#", "吃饭");

		// 话题：点秀里的 #海边日落#（它的链接交给 XAlien.openLink）
		app.openFriendPage();
		Pages.idle();
		FriendOpusListPage list = Pages.find(Pages.page(app, FriendPage1.class), FriendOpusListPage.class);
		List<PageDataInfo.OpusInfo> feed = Pages.field(list, "datas");
		Pages.until(() -> feed.size() == 2);
		// getTopicListFromString maps each topic text in a show's content to its link; the link is
		// taken from feed item 1.
		String href = ReqData.getTopicListFromString(feed.get(1).contentSource).get("#海边日落#");
		((OnSomethingClickListener) Pages.field(Pages.find(list, OpusDetailShowView.class), "onSomethingClickListener")).onClick(null, href);
		Pages.until(() -> Pages.page(app, OpusTopicPage.class) != null);
		OpusTopicPage topic = Pages.page(app, OpusTopicPage.class);
		List<PageDataInfo.OpusInfo> topicShows = Pages.field(topic, "infos");
		Pages.until(() -> topicShows.size() == 2);
		// The second topic show is the other author's, so the follower's own show comes first.
		assertEquals(other[0], topicShows.get(1).userId);
		((View) Pages.field(topic, "btnBack")).performClick();

		// 自己的秀：用户页两条；点开第一条，分享菜单里删除
		IPage page = PageLoader.loadPage(1280065, app);
		app.popupPage(page, true);
		// The page is popped up first, then setUserId makes it load that user's shows into
		// listOpusData.
		page.callMethod("setUserId", me[0]);
		List<PageDataInfo.OpusInfo> mine = Pages.field(page, "listOpusData");
		Pages.until(() -> mine.size() == 2);
		// The first listed show is the one deleted; the later checks count what remains.
		String eat = mine.get(0).artId;
		((OpusDetailListAdapter.OnCommentClick) Pages.field(Pages.field(page, "mContentListViewAdapter"), "cmtListener")).CommentClick(eat);
		CommentPage detail = Pages.page(app, CommentPage.class);
		Pages.until(() -> Pages.field(detail, "mCurOpusInfo") != null);
		((View) Pages.field(Pages.field(detail, "mCmtHead"), "ivShareIcon")).performClick();
		Pages.idle();
		// 删除 is found on the app window's decor view, where the share menu shows, and 确定 then
		// confirms in the latest dialog.
		Pages.text(app.getWindow().getDecorView(), "删除").performClick();
		Pages.idle();
		Pages.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// The user page drops the deleted show from its own list, and the server then returns one
		// show for this user.
		Pages.until(() -> mine.size() == 1);
		assertEquals(1, ReqData.reqMyOpusData(me[0], me[0], "0").mFriendsOpusList.size());
		assertNull(Pages.page(app, CommentPage.class));
		((View) Pages.field(page, "btnBack")).performClick();
		Pages.idle();
		// The back button on the user page closes it as well.
		assertNull(Pages.page(app, UserPage.class));
	}

	/** 用户页列表：页头还露着一截时，贴近顶上的那条秀开始轮播评论 */
	@Test
	public void userPageRowNearTheTopPlaysWhileTheHeaderIsStillShown() throws Exception {
		XAlien app = Pages.start();
		String[] me = Shows.follower("我");
		Shows.publish(me, "第一张", "第二张");
		IPage page = PageLoader.loadPage(1280065, app);
		app.popupPage(page, true);
		page.callMethod("setUserId", me[0]);
		List<PageDataInfo.OpusInfo> mine = Pages.field(page, "listOpusData");
		Pages.until(() -> mine.size() == 2);
		PullupRefreshListview list = Pages.field(page, "lvOneInfoOut");
		// Puts position 1 ten pixels below the list's top edge.
		list.setSelectionFromTop(1, 10);
		Pages.idle();
		// isThreadRun of the first show row found must be true once the looper is idle.
		assertTrue(Pages.<Boolean>field(Pages.find(list, OpusDetailShowView.class), "isThreadRun"));
	}

	/** 用户页开着时又发了一条秀（POST_OPUS）：关掉用户页后，排队的上传不再拿着它的监听 */
	@Test
	public void closedUserPageLeavesNoListenerOnQueuedUploads() throws Exception {
		XAlien app = Pages.start();
		String[] me = Shows.follower("我");
		// The two uploads get distinct ids from nanoTime; the first is queued before the page
		// opens and the second after.
		PostOpusManagerV2.PostOpusInfo queued = new PostOpusManagerV2.PostOpusInfo(), next = new PostOpusManagerV2.PostOpusInfo();
		queued.id = System.nanoTime();
		next.id = queued.id + 1;
		// Both uploads share one empty image list.
		queued.imgs = next.imgs = new ArrayList<>();
		PostOpusManagerV2.getInstance().postOpus(queued);
		IPage page = PageLoader.loadPage(1280065, app);
		app.popupPage(page, true);
		page.callMethod("setUserId", me[0]);
		PostOpusManagerV2.getInstance().postOpus(next);
		// POST_OPUS carries the second upload to the open page.
		Event.sendEvent(EventId.POST_OPUS, next);
		page.onClose();	// as the page stack closes it (a user page an earlier test left open keeps the looper busy)
		// Both uploads are removed from the manager before the check, so later tests do not see
		// them.
		PostOpusManagerV2.getInstance().removePostOpus(queued.id);
		PostOpusManagerV2.getInstance().removePostOpus(next.id);
		Object listener = Pages.field(page, "mOnPostListener");
		// The page's mOnPostListener must be in neither upload's listener list.
		assertFalse(queued.mListenerList.contains(listener));
		assertFalse(next.mListenerList.contains(listener));
	}

	/** 看别人的用户页时自己发了新秀（REFRESH_AFTER_NEW_OPUS）：列表还是那人的秀 */
	@Test
	public void newShowEventKeepsAnotherUsersPageOnTheirShows() throws Exception {
		XAlien app = Pages.start();
		String[] other = Shows.author("路人", "路人的秀");
		String[] me = Shows.follower("我");
		Shows.publish(me, "我的第一张", "我的第二张");
		IPage page = PageLoader.loadPage(1280065, app);
		app.popupPage(page, true);
		page.callMethod("setUserId", other[0]);
		List<PageDataInfo.OpusInfo> theirs = Pages.field(page, "listOpusData");
		Pages.until(() -> theirs.size() == 1);
		Event.sendEvent(EventId.REFRESH_AFTER_NEW_OPUS);
		// An empty task on AsyncTask's serial executor; get() returns only after every task queued
		// before it has run.
		FutureTask<Void> after = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);	// queued behind any list request the event started
		after.get();
		Pages.idle();
		// Still one show, the other user's, so the event did not switch the list to this user's
		// shows.
		assertEquals(1, theirs.size());
		assertEquals("路人的秀", theirs.get(0).contentSource);
	}

	/** 打开自己的用户页时管理器里还有一条已发成功的上传（重放成消息 2）：用户还没取到也不崩，秀照样列出来 */
	@Test
	public void userPageOpenedWithAFinishedUploadStillListsTheShows() throws Exception {
		XAlien app = Pages.start();
		String[] me = Shows.follower("我");
		Shows.publish(me, "刚发的");
		PostOpusManagerV2.PostOpusInfo done = new PostOpusManagerV2.PostOpusInfo();
		done.id = System.nanoTime();
		done.imgs = new ArrayList<>();
		PostOpusManagerV2.getInstance().postOpus(done);
		// The finished upload is in the manager and marked STATUS_SUCCESS before the page opens.
		done.mState = PostOpusManagerV2.STATUS_SUCCESS;
		// The finally block removes the upload even if the wait times out, so the manager is left
		// without it for later tests.
		try {
			IPage page = PageLoader.loadPage(1280065, app);
			app.popupPage(page, true);
			page.callMethod("setUserId", me[0]);
			List<PageDataInfo.OpusInfo> mine = Pages.field(page, "listOpusData");
			Pages.until(() -> mine.size() == 1);
		} finally {
			PostOpusManagerV2.getInstance().removePostOpus(done.id);
		}
	}

	/** 秀已列出时 refreshMyOpus：第一页换掉列表，不接在后面 */
	@Test
	public void refreshMyOpusReplacesTheShownShows() throws Exception {
		XAlien app = Pages.start();
		String[] me = Shows.follower("我");
		Shows.publish(me, "第一张", "第二张");
		IPage page = PageLoader.loadPage(1280065, app);
		app.popupPage(page, true);
		page.callMethod("setUserId", me[0]);
		List<PageDataInfo.OpusInfo> mine = Pages.field(page, "listOpusData");
		Pages.until(() -> mine.size() == 2);
		Shows.publish(me, "第三张");
		// A third show is published after the list has loaded, then refreshMyOpus is called for
		// the same user.
		page.callMethod("refreshMyOpus", me[0]);
		Pages.until(() -> mine.size() == 3);
		// The count is 3, not 5, and the newest show comes first, so page 1 replaced the list
		// instead of being appended.
		assertEquals("第三张", mine.get(0).contentSource);
	}

	/** 话题页的秀多于一页：上拉接着取第 2 页 */
	@Test
	public void topicPagePullUpLoadsThePageAfterTheFirst() throws Exception {
		XAlien app = Pages.start();
		String[] shows = new String[12];
		// Twelve shows share the topic, named 第0张 to 第11张.
		for (int i = 0; i < shows.length; i++) shows[i] = "第" + i + "张 #晚霞#";
		Shows.author("路人", shows);
		Shows.follower("我");

		OpusTopicPage page = (OpusTopicPage) PageLoader.loadPage(PageLoader.PAGE_OPUS_TOPIC, app);
		HashMap<String, String> tag = new HashMap<>();
		tag.put("tag", "晚霞");
		// The topic name goes under the "tag" key, before the page is popped up.
		page.setParams(tag);
		app.popupPage(page, true);
		List<PageDataInfo.OpusInfo> topicShows = Pages.field(page, "infos");
		PullupRefreshListview list = Pages.field(page, "mPullupRefreshListView");
		// Each round scrolls to the last row, where a pull-up load starts, until all twelve shows
		// are listed.
		Pages.until(() -> { list.setSelection(list.getCount() - 1); return topicShows.size() == 12; });
	}
}
