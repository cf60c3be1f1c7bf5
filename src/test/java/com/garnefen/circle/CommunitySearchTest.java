/*
 * Drives the embedded community through Robolectric to check three ways a page gets opened: a
 * topic chip on a show card, the me tab's follow list leading to someone's page, and a topic on
 * the meet tab. Each test hands the host in through CommunityActivityTest.handIn, seeds an author
 * and a viewer with OpusPagesTest.authorAndMe, and clears the stored login before starting the
 * activity as the viewer. It then polls the shared AppContext.pageNavigator with Pages.until until
 * the expected page or text appears. The host's recorded calls show which page id the framework
 * was asked to open.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnefen.start.ExampleHost;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.meetpage.MeetPageV120;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.CareFriendListPage;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.mypage.SomeOnePage;
import com.velrivex.framework.module.PageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The embedded community's topic picking: a show card's row of topics (TopicContainerView) opens a topic's page. The search and topic-picker pages (CommunitySearchUserInfo, SearchTopicPage, AddTopicpage) are opened by nothing built. Also the me tab's follows opening someone's page, and the meet tab's topics. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySearchTest {
	@Test
	public void aShowCardsTopicChipOpensThatTopic() throws Exception {
		ExampleHost host = CommunityActivityTest.handIn();
		// u[0] is the author and u[1] the viewer, each an array whose first element is the user
		// id; the one seeded show carries the #湖边# topic.
		String[][] u = OpusPagesTest.authorAndMe("#湖边# 一张");
		Configure.clearLoginInfo();
		// The same link shape that OpusPagesTest uses to open someone's shows, here pointed at the
		// author's id, so the author's show card appears.
		Intent i = CommunityActivityTest.as(u[1]).putExtra("community_uri", "circle20160324://goto?pid=1280065&uid=" + u[0][0]);
		CommunityActivityTest.start(i);
		AppContext view = AppContext.pageNavigator;
		Pages.until(() -> Pages.find(view, OpusArticleView.class) != null);
		// The chips are reached by reflection, through the card's topicContainer field and then
		// its itemContainer; one topic in the text gives exactly one chip, labelled without the #
		// marks.
		ViewGroup chips = Pages.field(Pages.field(Pages.find(view, OpusArticleView.class), "topicContainer"), "itemContainer");
		assertEquals(1, chips.getChildCount());
		assertEquals("湖边", ((TextView) chips.getChildAt(0)).getText().toString());
		chips.getChildAt(0).performClick(); // the chip opens its topic's link (the card text's #湖边# link)
		// The host's whole call log is the failure message, so a miss shows every call that was
		// made.
		assertTrue(host.calls.toString(), host.calls.toString().contains("onPageOpen " + PageLoader.PAGE_OPUS_TOPIC));
		OpusTopicPageV172 topic = Pages.find(view, OpusTopicPageV172.class);
		// The topic page is looked up right after the click and polled; one author with one show
		// gives 1人参与，1个作品.
		Pages.until(() -> Pages.text(topic, "1人参与，1个作品") != null);
	}

	@Test
	public void myFollowsOpenSomeonesPage() throws Exception {
		CommunityActivityTest.handIn();
		String[][] u = OpusPagesTest.authorAndMe();
		// The viewer follows the author on the server before the app starts, so the follow list
		// has exactly one entry.
		ReqData.reqAddFollow(u[1][0], u[0][0]);
		Configure.clearLoginInfo();
		CommunityActivityTest.start(CommunityActivityTest.as(u[1]).putExtra("open_page_key", 4));
		AppContext view = AppContext.pageNavigator;
		// MyPage must also have loaded mCurrentInfo before its llayout12 view is clicked to reach
		// the follow list.
		Pages.until(() -> Pages.find(view, MyPage.class) != null && Pages.field(Pages.find(view, MyPage.class), "mCurrentInfo") != null);
		((View) Pages.field(Pages.find(view, MyPage.class), "llayout12")).performClick();
		CareFriendListPage care = Pages.find(view, CareFriendListPage.class);
		// The list has loaded once the author's nickname 作者, set by authorAndMe, shows.
		Pages.until(() -> Pages.text(care, "作者") != null);
		((View) Pages.field(Pages.find(care, CareFriendListPage.FriendListItem.class), "ivIcon")).performClick();
		// The first list item's ivIcon opens someone's page, which is polled until it shows the
		// author's name.
		SomeOnePage someone = Pages.find(view, SomeOnePage.class);
		Pages.until(() -> Pages.text(someone, "作者") != null);
	}

	@Test
	public void aTopicOnTheMeetPageOpensItsPage() throws Exception {
		ExampleHost host = CommunityActivityTest.handIn();
		// The seeded show's text names the topic 遇见的话题, which the meet page then lists.
		String[][] u = OpusPagesTest.authorAndMe("#遇见的话题# 一张");
		Configure.clearLoginInfo();
		CommunityActivityTest.start(CommunityActivityTest.as(u[1]).putExtra("open_page_key", 0));
		AppContext view = AppContext.pageNavigator;
		Pages.until(() -> Pages.find(view, HomePageNavigationBar.class) != null);
		((View) Pages.text(Pages.find(view, HomePageNavigationBar.class), "遇见").getParent()).performClick(); // the tab's tap takes the list back to its top, where the topics are
		// Both the meet page and its topic text must exist before the topic's parent view is
		// clicked.
		Pages.until(() -> Pages.find(view, MeetPageV120.class) != null && Pages.text(Pages.find(view, MeetPageV120.class), "遇见的话题") != null);
		((View) Pages.text(Pages.find(view, MeetPageV120.class), "遇见的话题").getParent()).performClick();
		Pages.until(() -> Pages.find(view, OpusTopicPageV172.class) != null);
		// The page is found before the log is checked, so the onPageOpen call has been made by
		// then.
		assertTrue(host.calls.toString(), host.calls.toString().contains("onPageOpen " + PageLoader.PAGE_OPUS_TOPIC));
		Pages.until(() -> Pages.text(Pages.find(view, OpusTopicPageV172.class), "1人参与，1个作品") != null);
	}
}
