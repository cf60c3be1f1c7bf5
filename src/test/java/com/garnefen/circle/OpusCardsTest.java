/*
 * Runs the show cards of a topic page end to end against the stub Backend. An author posts one
 * show tagged 卡片, a second account opens CommunityActivity on that topic's link, and the test
 * clicks card widgets it finds by reflection. Likes are checked on the server with likes, the
 * share through WXAPIFactory's recorded messages, and the comment through the server's comment
 * list. Order matters: the like from the grid card makes the show featured, and that is what
 * brings up the article card when the page is reopened.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.garnefen.start.ExampleHost;
import com.garnefen.stub.Backend;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.ReqData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The show cards of the embedded community's topic page (community link pid 1280213): the newest tab's grid card and the featured tab's article card like and unlike a show, the article card shares it and opens its comments. */
@RunWith(RobolectricTestRunner.class)
public class OpusCardsTest {
	/**
	 * The stub backend is started once for every test in the class.
	 */
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/**
	 * Returns the show's like count as text, fetched from the server as the logged-in user, so the
	 * waits compare against "1" and "0".
	 */
	private static String likes(String artId) {
		return ReqData.getOpusDetail(Configure.getLoginUid(), artId).likeCount;
	}

	@Test
	public void likesFromTheGridCardThenUnlikesSharesAndCommentsFromTheArticleCard() throws Exception {
		// The static XAlien.main is reset and a new ExampleHost set before the activity is built.
		XAlien.main = null;
		CommunityActivity.setFrameworkHost(new ExampleHost());
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
		Pages.account(Pages.newPhone(), "123456", "卡片作者");
		// Posted right after the author's account is made, the show is the author's; the share
		// title 卡片作者的秀 below depends on that.
		ReqData.subNewOpus(null, "#卡片# 一张", Backend.url("/show/img/cover.png"), 300, 300);
		String[] me = Pages.account(Pages.newPhone(), "123456", "看卡片的人");
		// The stored login is cleared before the activity is built with the viewer's id and both
		// tokens as extras.
		Configure.clearLoginInfo();
		Robolectric.buildActivity(CommunityActivity.class, new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)
				.putExtra("user_id", me[0]).putExtra("access_token", me[1]).putExtra("refresh_token", me[2])
				.putExtra("community_uri", "circle20160324://goto?pid=1280213&tag=卡片")).setup();
		AppContext view = AppContext.pageNavigator;

		// nothing featured yet: the newest tab's grid card; its heart likes the show
		Pages.until(() -> Pages.find(view, Class.forName("com.velrivex.common.friendpage.NewStaggerGridView")) != null);
		// The grid card is looked up by class name, and the show's id is taken from its post field
		// for the server checks that follow.
		Object grid = Pages.find(view, Class.forName("com.velrivex.common.friendpage.NewStaggerGridView"));
		String artId = ((CommunityData.FeedPost) Pages.field(grid, "post")).postId;
		((View) Pages.field(grid, "zanArea")).performClick();
		Pages.until(() -> "1".equals(likes(artId)));

		// liked, it is featured: opened again, the article card shows it liked and its heart takes the like back
		view.openPage("1280213", "circle20160324://goto?pid=1280213&tag=卡片");
		Pages.until(() -> Pages.find(view, OpusArticleView.class) != null);
		OpusArticleView card = Pages.find(view, OpusArticleView.class);
		// The article card must hold the same show that the grid card liked.
		assertEquals(artId, ((CommunityData.FeedPost) Pages.field(card, "data")).postId);
		((View) Pages.field(card, "zanIcon")).performClick();
		Pages.until(() -> "0".equals(likes(artId)));

		// its share sheet sends the show to a WeChat friend (the cover is the card's picture)
		((View) Pages.field(card, "shareIcon")).performClick();
		// Idling lets the share sheet open before its weixinfriend button is looked up.
		Pages.idle();
		((View) Pages.field(Pages.find(view, ShareMorePage.class), "weixinfriend")).performClick();
		// sharedMessages collects what was sent, and the first title is the author's nickname
		// followed by 的秀.
		Pages.until(() -> !WXAPIFactory.sharedMessages.isEmpty());
		assertEquals("卡片作者的秀", WXAPIFactory.sharedMessages.get(0).title);

		// its comment button opens the show's comments, where a comment is posted
		((View) Pages.field(card, "commentIcon")).performClick();
		CommentPage cmt = Pages.find(view, CommentPage.class);
		// The comment is entered only after mCurOpusInfo has loaded, so the show's details are
		// present when it is sent.
		Pages.until(() -> Pages.field(cmt, "mCurOpusInfo") != null);
		((EditText) Pages.field(cmt, "etInputCmt")).setText("卡片上点开的评论");
		((View) Pages.field(cmt, "btnComment")).performClick();
		// The comment list fetched from the server must hold exactly the one comment posted.
		Pages.until(() -> ReqData.getCommentList(Configure.getLoginUid(), artId, "1").size() == 1);
	}
}
