/*
 * Checks what the embedded community does with a show's media: its picture in the image browser,
 * its share to Weibo and WeChat, its video played in the list and full screen, and deleting one's
 * own show. card() prepares most tests: it posts a show for a new author, optionally attaches a
 * video, likes it so it is featured, then opens the topic page as a second user and returns the
 * first article card. Tests click private views found through Pages.field and check the SDK
 * classes' sharedMessages lists, Robolectric's media shadows and the host's recorded calls. handIn
 * reuses CommunityActivityTest's setup and adds permission setup, which must come before any
 * account is made.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.garnefen.start.ExampleHost;
import com.garnefen.stub.Backend;
import cn.garmevio.photoview.PhotoItemView;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.AutoPlayActivity;
import com.velrivex.common.friendbytag.ShareFromFriendShow;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.friendbytag.WBShareActivity;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.FriendOpusListPage;
import com.velrivex.common.friendpage.photoview.ImageBroser;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.ctrls.AutoPlayVideoView;
import com.velrivex.ctrls.BottomDialogPage;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.ctrls.video.ListVideoView;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A show's media in the embedded community's cards (topic page, community link pid 1280213): its picture in the image browser, its share to Weibo, its video played full screen; on tab 1, one's own show's detail: shared, deleted. */
@RunWith(RobolectricTestRunner.class)
public class CommunityMediaTest {
	/**
	 * Filled from CommunityActivityTest.handIn, so it is the host the activities built in these
	 * tests report to.
	 */
	private ExampleHost host;

	@Before
	public void handIn() throws Exception {
		host = CommunityActivityTest.handIn();
		// Needed before Pages.account, which card() and the tests call next.
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
	}

	/** A liked (so featured) show of a new author on the topic (with this video when given); the community opened on the topic by a viewer; its article card. */
	static OpusArticleView card(String name, String topic, String video) throws Exception {
		String[] author = Pages.account(Pages.newPhone(), "123456", name);
		ReqData.subNewOpus(null, "#" + topic + "# 一张", Backend.url("/show/img/cover.png"), 300, 300);
		// The new author has only this show, so the first item of their list is it.
		String artId = MyPageApi.getUserOpusList(author[0], "0").list.get(0).postId;
		// Given a video URL, the backend attaches it to the show so its card becomes a video card.
		if (video != null) Backend.call("ShowRoutes", "video", artId, video);
		MyPageApi.like(author[0], artId);
		String[] me = Pages.account(Pages.newPhone(), "123456", "看媒体的人");
		// The viewer account logged itself in when made; clearing that makes the community log it
		// in from the extras.
		Configure.clearLoginInfo();
		CommunityActivityTest.start(CommunityActivityTest.as(me).putExtra("community_uri", "circle20160324://goto?pid=1280213&tag=" + topic));
		// Cards are loaded asynchronously; the first card found is the liked show.
		Pages.until(() -> Pages.find(AppContext.pageNavigator, OpusArticleView.class) != null);
		return Pages.find(AppContext.pageNavigator, OpusArticleView.class);
	}

	@Test
	public void aPictureOpensInTheImageBrowserThatATapCloses() throws Exception {
		OpusArticleView card = card("媒体作者", "图片", null);
		((View) Pages.field(card, "coverImage")).performClick();
		ImageBroser browser = Pages.find(AppContext.pageNavigator, ImageBroser.class);
		// the show's picture, fetched, is shown; a tap on it closes the browser
		Pages.until(() -> Pages.find(browser, PhotoItemView.class) != null && Pages.find(browser, PhotoItemView.class).source != null);
		Pages.find(browser, PhotoItemView.class).performClick();
		Pages.until(() -> Pages.find(AppContext.pageNavigator, ImageBroser.class) == null);
		assertNotNull(Pages.find(AppContext.pageNavigator, OpusArticleView.class));
	}

	@Test
	public void theShareSheetSharesTheShowToWeibo() throws Exception {
		OpusArticleView card = card("媒体作者", "微博", null);
		((View) Pages.field(card, "shareIcon")).performClick();
		Pages.idle();
		((View) Pages.field(Pages.find(AppContext.pageNavigator, ShareMorePage.class), "weibo")).performClick();
		// The navigator's context is the community activity, whose started intents the shadow
		// records.
		Activity a = (Activity) AppContext.pageNavigator.getContext();
		Pages.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		// the Weibo share activity signs in to Weibo and shares the show's link
		WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		Pages.until(share::isFinishing);
		String artId = ((CommunityData.FeedPost) Pages.field(card, "data")).postId;
		// The shared link is the backend's URL for this show's id, and the title is the show's
		// text.
		assertEquals(Backend.url("/show/" + artId), WbShareHandler.sharedMessages.get(0).mediaObject.actionUrl);
		assertEquals("#微博# 一张", WbShareHandler.sharedMessages.get(0).mediaObject.title);
	}

	@Test
	public void aVideoCardPlaysInTheListAndFullScreenWhenTapped() throws Exception {
		// 2048 zero bytes stored as clip.mp4; the call returns the URL the show's video gets.
		String url = (String) Backend.call("UploadRoutes", "store", new byte[2048], "clip.mp4", "video/mp4");
		OpusArticleView card = card("媒体作者", "视频", url);
		ListVideoView inList = Pages.field(card, "videoView");
		Pages.until(inList::isPlaying); // the featured list starts its first video
		// The list's player was handed the stored URL itself.
		assertEquals(url, shadowOf((VideoView) Pages.field(inList, "mVideo")).getVideoPath());
		inList.performClick();
		Activity a = (Activity) AppContext.pageNavigator.getContext();
		AutoPlayActivity player = Robolectric.buildActivity(AutoPlayActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		AutoPlayVideoView pv = Pages.find(player.getWindow().getDecorView(), AutoPlayVideoView.class);
		String path = shadowOf((VideoView) Pages.field(pv, "videoView")).getVideoPath();
		// Full screen plays through a local proxy whose path ends with the URL-encoded original
		// URL.
		assertTrue(path, path.endsWith(URLEncoder.encode(url, "UTF-8"))); // through the caching proxy
		// the device's decoder, fed: a 65 s video; prepared, it plays and counts down from its length
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer mp = new MediaPlayer();
		mp.setDataSource(path);
		mp.prepare();
		// Prepared by hand and handed to the view's listener, which starts playback and sets the
		// time text.
		shadowOf((VideoView) Pages.field(pv, "videoView")).getOnPreparedListener().onPrepared(mp);
		assertTrue(mp.isPlaying());
		assertEquals("01:05", ((TextView) Pages.field(pv, "timeText")).getText().toString());
		player.onBackPressed();
		assertTrue(player.isFinishing());
	}

	@Test
	public void myShowsDetailSharesToWeChatAndDeletesTheShowTheHostHearing() throws Exception {
		String[] author = Pages.account(Pages.newPhone(), "123456", "秀的作者");
		ReqData.subNewOpus(null, "我的一张", Backend.url("/show/img/cover.png"), 300, 300);
		Configure.clearLoginInfo();
		// Tab 1 lists the logged-in user's own shows; the user logs in from the extras.
		CommunityActivityTest.start(CommunityActivityTest.as(author).putExtra("open_page_key", 1)); // 邂逅
		FriendOpusListPage list = Pages.find(AppContext.pageNavigator, FriendOpusListPage.class);
		Pages.until(() -> ((List<?>) Pages.field(list, "datas")).size() == 1);
		((View) Pages.field(((LoadMoreRecyclerView) Pages.field(list, "mRecyclerView")).getChildAt(1), "llayout1")).performClick();
		CommentPage cmt = Pages.find(AppContext.pageNavigator, CommentPage.class);
		Pages.until(() -> Pages.field(cmt, "mCurOpusInfo") != null);
		// The show's id, kept for matching the host's delete callback.
		String artId = Pages.field(cmt, "mArtId");
		// 分享 → 微信好友: the show's card goes to the WeChat stand-in
		((View) Pages.field(Pages.field(cmt, "mCmtHead"), "mShareLayout")).performClick();
		Pages.find(AppContext.pageNavigator, ShareMorePage.class).findViewById(R.id.weixinfriend).performClick();
		View share = Pages.find(AppContext.pageNavigator, ShareFromFriendShow.class).findViewById(R.id.share);
		Pages.until(share::isEnabled);
		// The count before this share, so get(sent) is this share's message even if earlier tests
		// added some.
		int sent = WXAPIFactory.sharedMessages.size();
		share.performClick();
		// The card is sent as an image file that must exist and be non-empty.
		assertTrue(new File(((WXImageObject) WXAPIFactory.sharedMessages.get(sent).mediaObject).imagePath).length() > 0);
		// more → 删除 → 确定: gone on the backend, and the host hears of it
		((View) Pages.field(Pages.field(cmt, "mCmtHead"), "ivShareIcon")).performClick();
		// The bottom sheet's delete entry, then the dialog's confirm button.
		Pages.text(Pages.find(AppContext.pageNavigator, BottomDialogPage.class), "删除").performClick();
		Pages.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// Exact match: the host hears a delete change for this show's id.
		Pages.until(() -> host.calls.contains("onItemChanged " + CommunityData.ItemInfo.ITEM_DELETE + " " + artId));
		assertTrue(MyPageApi.getUserOpusList(author[0], "0").list.isEmpty());
		assertNull(Pages.find(AppContext.pageNavigator, CommentPage.class)); // the detail page closes
	}
}
