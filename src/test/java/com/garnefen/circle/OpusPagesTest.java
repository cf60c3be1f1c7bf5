/*
 * Tests the topic page and someone's shows page inside the embedded community against the stub
 * Backend. Before each test, handHostIn hands in an ExampleHost whose call log records what the
 * framework was asked to do. authorAndMe, which other tests reuse, seeds an author with shows and
 * then a viewer, and start launches CommunityActivity as that viewer and blocks until the host
 * hears onDataReady. Page state is then read from private fields through Pages.field and polled
 * with Pages.until.
 */
package com.garnefen.circle;

import com.garnefen.stub.Backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garnefen.start.ExampleHost;
import com.velrivex.common.circle.SinglePageViewPager;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.OpusGridAdapter;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.friendpage.SomeoneOpusPage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.framework.module.PageLoader;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The newer opus pages inside the embedded community (CommunityActivity): a topic's page and someone's shows. */
@RunWith(RobolectricTestRunner.class)
public class OpusPagesTest {
	/**
	 * Refreshed before each test; its calls log is searched for onTag, onPageOpen and onDataReady.
	 */
	private ExampleHost host;

	@Before
	public void handHostIn() throws Exception {
		host = CommunityActivityTest.handIn();
	}

	/** An author with these shows (newest last) and the embedding app's user, logged in as the latter; returns {author, me}. */
	static String[][] authorAndMe(String... contents) throws Exception {
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
		String[] author = Pages.account(Pages.newPhone(), "abc123", "作者");
		for (String c : contents) ReqData.subNewOpus(null, c, Backend.url("/files/show.jpg"), 300, 300);
		String[] me = Pages.account(Pages.newPhone(), "abc123", "嵌入用户");
		return new String[][]{author, me};
	}

	/**
	 * A null uri starts without a community link; the wait on onDataReady lets callers look pages
	 * up immediately afterwards.
	 */
	private void start(String[] user, String uri) throws Exception {
		Intent i = CommunityActivityTest.as(user);
		if (uri != null) i.putExtra("community_uri", uri);
		Configure.clearLoginInfo();
		CommunityActivityTest.start(i);
		Pages.until(() -> host.calls.toString().contains("onDataReady"));
	}

	/**
	 * Counts the items of the OpusList held in a page's named field, for use inside Pages.until.
	 */
	private static int items(Object page, String field) throws Exception {
		CommunityData.OpusList list = Pages.field(page, field);
		return list.items.size();
	}

	@Test
	public void topicPageShowsItsFeaturedThenItsNewestShows() throws Exception {
		String[][] u = authorAndMe("#海边# 第一张", "#海边# 第二张", "#山里# 别的话题");
		// the first show is liked: the featured tab lists the shows someone liked or commented on
		List<CommunityData.FeedPost> shows = MyPageApi.getUserOpusList(u[0][0], "0").list;
		assertEquals("0", String.valueOf(MyPageApi.like(u[1][0], shows.get(2).postId).code));
		start(u[1], null);

		// A bare topic name opens that topic's page, and the host is told onTag 海边.
		AppContext.pageNavigator.navigate("海边"); // as a topic tapped on a show card
		OpusTopicPageV172 page = Pages.find(AppContext.pageNavigator, OpusTopicPageV172.class);
		assertNotNull(page);
		assertTrue(host.calls.toString().contains("onTag 海边"));
		// Two 海边 shows by one author give 1人参与，2个作品, and the 山里 show is not counted.
		Pages.until(() -> Pages.text(page, "1人参与，2个作品") != null);
		Object featured = Pages.field(page, "featuredPage"), newest = Pages.field(page, "newPage");
		Pages.until(() -> items(featured, "opusData") == 1);
		CommunityData.OpusList list = Pages.field(featured, "opusData");
		// Markup tags are stripped before comparing, so only the plain text is checked;
		// likeInfo.state 1 marks the show the viewer liked.
		assertEquals("#海边# 第一张", list.items.get(0).post.content.replaceAll("<[^>]*>", ""));
		assertEquals(1, list.items.get(0).post.likeInfo.state);

		((SinglePageViewPager) Pages.field(page, "viewPager")).setCurrentItem(1);
		// Tab 1 is the newest tab, and its dataList loads both 海边 shows.
		Pages.until(() -> items(newest, "dataList") == 2);

		// join in: the publish entry opens; the page's lists are kept for the way back
		((View) Pages.field(page, "publishButton")).performClick();
		assertTrue(host.calls.toString(), host.calls.toString().contains("onPageOpen " + PageLoader.PAGE_PUBLISH_ENTRY));
		// Opening publish leaves a TopicSaveData in AppContext.pageCache with the newest list, two
		// shows here.
		assertTrue(AppContext.pageCache.data instanceof CommunityData.TopicSaveData);
		assertEquals(2, ((CommunityData.TopicSaveData) AppContext.pageCache.data).newOpusList.size());
	}

	@Test
	public void aCommunityLinkOpensSomeonesShowsAsAListOrAGrid() throws Exception {
		String[][] u = authorAndMe("一张", "两张", "三张", "四张");
		// The uid in the link picks whose shows open, which is the author here.
		start(u[1], "circle20160324://goto?pid=1280065&uid=" + u[0][0]);
		SomeoneOpusPage page = Pages.find(AppContext.pageNavigator, SomeoneOpusPage.class);
		assertNotNull(page);
		assertNotNull(Pages.text(page, "TA的秀"));
		// Four seeded shows are listed newest first, so the first is 四张.
		Pages.until(() -> ((List<?>) Pages.field(page, "opusList")).size() == 4);
		List<CommunityData.FeedPost> shows = Pages.field(page, "opusList");
		assertEquals("四张", shows.get(0).content);
		Pages.until(() -> Pages.text(page, "作者") != null); // the user's card, from their page info

		// the grid: rows of three covers; a cover opens that show's page
		SomeoneOpusPage.UploadHeaderView header = Pages.field(page, "uploadHeader");
		// In grid mode, four covers in rows of three make two rows (4 = 3 + 1), so the second
		// row's second cell is invisible.
		header.gridModeIcon.performClick();
		OpusGridAdapter grid = Pages.field(page, "gridAdapter");
		assertEquals(2, grid.getCount());
		ViewGroup row = (ViewGroup) grid.getView(1, null, page);
		assertEquals(View.INVISIBLE, row.getChildAt(1).getVisibility());
		// The second row's first cover is the fourth and oldest show, 一张, which is shows.get(3);
		// tapping it opens the comment page on that show's id.
		row.getChildAt(0).performClick();
		assertTrue(host.calls.toString(), host.calls.toString().contains("onPageOpen " + PageLoader.PAGE_CREATECMT));
		assertEquals(shows.get(3).postId, Pages.field(Pages.find(AppContext.pageNavigator, CommentPage.class), "mArtId"));
	}
}
