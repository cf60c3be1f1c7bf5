/*
 * Two Robolectric tests of the meet page inside the main page. One taps the bottom bar tabs and
 * watches the topic bar and then the circle page. The other fills the feed past one page and
 * scrolls to the end to load the next. Both register an account, open the main page, wait for
 * MeetPageV120, then read its private views with field and poll with until.
 */
package com.velrivex.common.meetpage;

import static com.velrivex.common.login.Pages.*;
import android.view.View;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.circle.CirclePageV120;
import com.velrivex.common.friendbytag.TopicScrollBar;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PullupRefreshListview;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetPageTest {

	/** 登录后打开首页：点底栏"遇见"刷新，话题横条显示后台作品里的话题；底栏的"圈子"切到圈子页。 */
	@Test
	public void meetPageShowsTheServersTopicsAndTabsSwitchPages() throws Exception {
		XAlien app = start();
		account(newPhone(), "meet12", "遇见者");
		ServiceUtils.submitNewOpus(new JSONObject().put("content", "去看海 #旅行#")
				.put("cover_img_url", "http://api.service.example/files/sea.jpg"));
		app.openMainPage();
		until(() -> page(app, MeetPageV120.class) != null);
		HomePageNavigationBar tabs = page(app, HomePageNavigationBar.class);
		((View) text(tabs, "遇见").getParent()).performClick();
		TopicScrollBar topics = field(page(app, MeetPageV120.class), "mTopicGroup");
		// The topic comes from the #…# marks in the posted content, so "旅行" only shows up once the
		// refresh has brought that show back.
		until(() -> text(topics, "旅行") != null);
		((View) text(tabs, "圈子").getParent()).performClick();
		until(() -> page(app, CirclePageV120.class) != null);
	}

	/** 第一次取完就"没有更多"，刷新取到 25 条秀后，上拉接着取第 2 页。 */
	@Test
	public void refreshThatBringsShowsLetsPullUpLoadPageTwo() throws Exception {
		XAlien app = start();
		account(newPhone(), "meet34", "翻页者");
		app.openMainPage();
		until(() -> page(app, MeetPageV120.class) != null);
		PullupRefreshListview list = field(page(app, MeetPageV120.class), "mListView");
		// Waits for the first load to report no more pages, so the later scroll starts from that
		// state.
		until(() -> !(Boolean) field(list, "mHasMore"));
		for (int i = 0; i < 25; i++) {
			ServiceUtils.submitNewOpus(new JSONObject().put("content", "秀" + i).put("cover_img_url", Backend.url("/files/s.jpg")));
		}
		((View) text(page(app, HomePageNavigationBar.class), "遇见").getParent()).performClick();
		PageDataInfo.FriendsOpusListInfo feed = field(page(app, MeetPageV120.class), "friendsOpusListInfo");
		// At least 10 items after the refresh and at least 20 after scrolling show that a second
		// page was appended.
		until(() -> feed.mFriendsOpusList.size() >= 10);
		// Selecting the last row each round acts as a pull-up to the end and repeats until the
		// second page arrives, since the load runs in the background.
		until(() -> { list.setSelection(list.getCount() - 1); return feed.mFriendsOpusList.size() >= 20; });
	}
}
