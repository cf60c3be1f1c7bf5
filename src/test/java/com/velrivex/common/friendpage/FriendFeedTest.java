/*
 * Creates an author with eleven shows, published oldest first, and a follower of that author, then
 * opens the friend page. The test follows the page's datas list through three changes. The first
 * load holds ten shows, newest first. The load-more listener then appends the oldest show. Finally
 * a freshly published show plus autoRefresh brings the count to twelve with the new show on top.
 * The test then likes the top row through its view, checks the like count on the server, and opens
 * the detail page from the same row.
 */
package com.velrivex.common.friendpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.pulluptorefresh.PullRefreshLayout;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 好朋友页（1280062）的秀：关注的人的秀，下拉刷新，加载更多，点赞，打开详情 */
@RunWith(RobolectricTestRunner.class)
public class FriendFeedTest {

	@Test
	public void feedListsFollowedShowsRefreshesLoadsMoreLikesAndOpensDetail() throws Exception {
		// Eleven shows is one more than the first load's ten, so exactly one is left for load-more
		// to fetch.
		String[] eleven = new String[11];
		for (int i = 0; i < 11; i++) eleven[i] = "第" + (i + 1) + "张";
		XAlien app = Pages.start();
		String[] friend = Shows.author("小乙", eleven);
		Shows.follower("小甲", friend[0]);
		app.openFriendPage();
		Pages.idle();
		FriendOpusListPage list = Pages.find(Pages.page(app, FriendPage1.class), FriendOpusListPage.class);
		List<PageDataInfo.OpusInfo> datas = Pages.field(list, "datas");
		// With ten of the eleven loaded, index 0 holds the last one published ("第11张"), which
		// shows the newest-first order.
		Pages.until(() -> datas.size() == 10);
		assertEquals("第11张", datas.get(0).contentSource);

		// 加载更多：列表底部那条之前的
		LoadMoreRecyclerView rv = Pages.field(list, "mRecyclerView");
		((LoadMoreRecyclerView.OnLoadmoreListener) Pages.field(rv, "mOnLoadmoreListener")).loadmore();
		Pages.until(() -> datas.size() == 11);
		// The appended show lands at index 10 and is the first one published.
		assertEquals("第1张", datas.get(10).contentSource);

		// 朋友又发了一条：下拉刷新放到最上面
		Shows.publish(friend, "新的一张");
		((PullRefreshLayout) Pages.field(list, "mPullRefreshLayout")).autoRefresh();
		Pages.until(() -> datas.size() == 12);
		assertEquals("新的一张", datas.get(0).contentSource);

		// 点赞第一条（行 0 是占位头）
		OpusDetailShowView item = (OpusDetailShowView) rv.getChildAt(1);
		((android.view.View) Pages.field(item, "zanlayout")).performClick();
		// The like is checked on the server for the show now at index 0, which is the one added by
		// the refresh.
		Pages.until(() -> "1".equals(ReqData.getOpusDetail(Configure.getLoginUid(), datas.get(0).artId).likeCount));

		// 打开详情
		((android.view.View) Pages.field(item, "llayout1")).performClick();
		Pages.idle();
		assertNotNull(Pages.page(app, CommentPage.class));
	}
}
