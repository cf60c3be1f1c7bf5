package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnefen.start.ExampleHost;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.framework.module.PageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The embedded community's topic picking: a show card's row of topics (TopicContainerView) opens a topic's page. The search and topic-picker pages (CommunitySearchUserInfo, SearchTopicPage, AddTopicpage) are opened by nothing built. */
@RunWith(RobolectricTestRunner.class)
public class CommunitySearchTest {
	@Test
	public void aShowCardsTopicChipOpensThatTopic() throws Exception {
		ExampleHost host = CommunityActivityTest.handIn();
		String[][] u = OpusPagesTest.authorAndMe("#湖边# 一张");
		Configure.clearLoginInfo();
		Intent i = CommunityActivityTest.as(u[1]).putExtra("community_uri", "circle20160324://goto?pid=1280065&uid=" + u[0][0]);
		CommunityActivityTest.start(i);
		AppContext view = AppContext.pageNavigator;
		Pages.until(() -> Pages.find(view, OpusArticleView.class) != null);
		ViewGroup chips = Pages.field(Pages.field(Pages.find(view, OpusArticleView.class), "topicContainer"), "itemContainer");
		assertEquals(1, chips.getChildCount());
		assertEquals("湖边", ((TextView) chips.getChildAt(0)).getText().toString());
		chips.getChildAt(0).performClick(); // the chip opens its topic's link (the card text's #湖边# link)
		assertTrue(host.calls.toString(), host.calls.toString().contains("onPageOpen " + PageLoader.PAGE_OPUS_TOPIC));
		OpusTopicPageV172 topic = Pages.find(view, OpusTopicPageV172.class);
		Pages.until(() -> Pages.text(topic, "1人参与，1个作品") != null);
	}
}
