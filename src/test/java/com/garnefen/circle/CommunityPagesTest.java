/*
 * Covers jobs of the embedded community's pages left out by the other community tests: switching
 * tabs through each bottom bar, replying to a circle's thread from two entry points, following a
 * featured card's author, paging a topic's two tabs, and cutting a video. Each test makes its data
 * on the backend first through account, circle, show and like calls, clears the login, then starts
 * CommunityActivity through CommunityActivityTest.start with extras naming the user and a tab or
 * community link. Pages.until waits for asynchronous loads, Circles.click and Pages.field drive
 * private views, and the host's recorded calls confirm what reached the embedding app.
 */
package com.garnefen.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnefen.start.ExampleHost;
import com.garnefen.stub.Backend;
import com.velrivex.common.circle.CircleInfoAndThreadListV140;
import com.velrivex.common.circle.CirclePageV120;
import com.velrivex.common.circle.Circles;
import com.velrivex.common.circle.SinglePageViewPager;
import com.velrivex.common.circle.ThreadDetailInfoPage;
import com.velrivex.common.data.CommunityData;
import com.velrivex.common.friendbytag.CutVideoPage;
import com.velrivex.common.friendpage.OpusTopicPageV172;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.HomePageNavigationBar;
import com.velrivex.common.meetpage.OpusArticleView;
import com.velrivex.common.mypage.MyPageApi;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.mypage.SomeOnePage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Jobs of the embedded community's pages that the other community tests do not take: the tab pages' bottom bars; a thread
 * replied to from a circle of the circle tab's list and from a circle home (pid 1280091); on a topic's page (pid 1280213) a
 * featured show card following its author and opening their page, and both tabs paging; a video's part chosen on the cut
 * page's bar (publish pvgType 2). */
@RunWith(RobolectricTestRunner.class)
public class CommunityPagesTest {
	/**
	 * Set fresh per test by CommunityActivityTest.handIn; only the tab test reads its calls.
	 */
	private ExampleHost host;

	@Before
	public void handHostIn() throws Exception {
		host = CommunityActivityTest.handIn();
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
	}

	@Test
	public void aThreadOpenedFromACirclesHomeTakesAReply() throws Exception {
		Pages.account(Pages.newPhone(), "123456", "圈主");
		// Made by the first account, which also posts the thread; the second account joins so it
		// can reply.
		int quan = Circles.circle(Circles.name("嵌入圈"), false);
		Circles.thread(quan, "圈里的帖子");
		String[] me = Pages.account(Pages.newPhone(), "123456", "回帖人");
		Circles.join(quan);
		Configure.clearLoginInfo();
		// Opens the circle's home directly through pid 1280091 with the circle id.
		CommunityActivityTest.start(CommunityActivityTest.as(me).putExtra("community_uri", "circle20160324://goto?pid=1280091&quan_id=" + quan));
		AppContext view = AppContext.pageNavigator;
		Pages.until(() -> Pages.text(view, "圈里的帖子") != null);
		Circles.click(Pages.text(view, "圈里的帖子"));
		ThreadDetailInfoPage page = Pages.find(view, ThreadDetailInfoPage.class);
		// The detail loads asynchronously; the title must show before the reply box is used.
		Pages.until(() -> Pages.text(page, "圈里的帖子") != null);
		((EditText) Pages.field(page, "bEditText")).setText("嵌入的回帖");
		// bTextView sends what was typed; the reply then appears on the page.
		Circles.click(Pages.field(page, "bTextView"));
		Pages.until(() -> Pages.text(page, "嵌入的回帖") != null);
	}

	@Test
	public void eachTabsBottomBarSwitchesTabs() throws Exception {
		String[] me = Pages.account(Pages.newPhone(), "123456", "换页的人");
		Configure.clearLoginInfo();
		CommunityActivityTest.start(CommunityActivityTest.as(me).putExtra("open_page_key", 2));
		AppContext view = AppContext.pageNavigator;
		// Key 2 opens page 1280084 once the user is loaded; the loop below starts from there.
		Pages.until(() -> view.getCurrentPage() == 1280084);
		// Labels and page ids pair by index; each tap uses the bar of the page the previous step
		// opened, and the last returns to 1280084.
		String[] taps = {"聊天", "遇见", "邂逅", "我的", "圈子"}; // each from the bar of the tab before
		int[] tabs = {1280191, 1280020, 1280062, 1280137, 1280084};
		for (int i = 0; i < taps.length; i++) {
			Circles.click(Pages.text(Pages.find(view, HomePageNavigationBar.class), taps[i]));
			int tab = tabs[i];
			Pages.until(() -> view.getCurrentPage() == tab);
			// The last callback must be the opening of this tab, so a later stray callback fails
			// the check.
			assertTrue(host.calls.toString(), host.calls.get(host.calls.size() - 1).startsWith("onPageOpen " + tab));
		}
	}

	@Test
	public void aCircleOfTheCircleTabsListTakesAReplyToItsThread() throws Exception {
		Pages.account(Pages.newPhone(), "123456", "圈主");
		String name = Circles.name("标签圈");
		int quan = Circles.circle(name, false);
		Circles.thread(quan, "圈页的帖子");
		String[] me = Pages.account(Pages.newPhone(), "123456", "回帖人");
		Circles.join(quan);
		Configure.clearLoginInfo();
		CommunityActivityTest.start(CommunityActivityTest.as(me).putExtra("open_page_key", 2));
		AppContext view = AppContext.pageNavigator;
		// Names longer than five characters are cut, e.g. "abcdefg" shows as "abcde...", so the
		// test looks for that label.
		String shown = name.substring(0, 5) + "..."; // the strip of my circles shows five characters of a name
		Pages.until(() -> Pages.find(view, CirclePageV120.class) != null && Pages.text(view, shown) != null);
		// The icon beside the label is the tappable part; it is found through the label's parent.
		Circles.click(((View) Pages.text(view, shown).getParent()).findViewById(R.id.quan_icon));
		CircleInfoAndThreadListV140 circle = Pages.find(view, CircleInfoAndThreadListV140.class);
		Pages.until(() -> Pages.text(circle, "圈页的帖子") != null);
		Circles.click(Pages.text(circle, "圈页的帖子"));
		ThreadDetailInfoPage page = Pages.find(view, ThreadDetailInfoPage.class);
		Pages.until(() -> Pages.text(page, "圈页的帖子") != null);
		EditText input = Pages.field(page, "bEditText");
		// Tapped first so the input is active before the text is set.
		input.performClick();
		input.setText("圈子页的回帖");
		Circles.click(Pages.field(page, "bTextView"));
		Pages.until(() -> Pages.text(page, "圈子页的回帖") != null);
	}

	@Test
	public void aFeaturedCardFollowsItsAuthorAndOpensTheirPage() throws Exception {
		OpusArticleView card = CommunityMediaTest.card("卡片主人", "关注", null);
		AppContext view = AppContext.pageNavigator;
		((View) Pages.field(card, "followButton")).performClick();
		// The follow is confirmed by the toast text shown on success.
		Pages.until(() -> "关注成功".equals(Pages.toast()));
		((View) Pages.field(card, "headerLayout")).performClick();
		SomeOnePage page = Pages.find(view, SomeOnePage.class);
		Pages.until(() -> Pages.text(page, "卡片主人") != null);
	}

	/** Scrolled to its end, the tab's list (a page of 10 first) holds all 12 shows, the first posted last. */
	private static void pages(Object tab, String field) throws Exception {
		CommunityData.OpusList list = Pages.field(tab, field);
		Pages.until(() -> list.items.size() == 10);
		((RecyclerView) Pages.field(tab, "recyclerView")).scrollBy(0, 100000);
		Pages.until(() -> list.items.size() == 12);
		assertEquals("#翻页# 第1张", list.items.get(11).post.content.replaceAll("<[^>]*>", ""));
	}

	@Test
	public void aTopicsTabsLoadTheirNextPageAtTheEnd() throws Exception {
		Pages.account(Pages.newPhone(), "123456", "多产作者");
		// Twelve shows posted in order 1 to 12, more than one page of 10.
		for (int i = 1; i <= 12; i++) ReqData.subNewOpus(null, "#翻页# 第" + i + "张", Backend.url("/show/img/cover.png"), 300, 300);
		String[] me = Pages.account(Pages.newPhone(), "123456", "翻页的人");
		// page_size 12 fetches all of them in one call so each can be liked.
		for (CommunityData.OpusItem show : MyPageApi.getTopicOpusList(new JSONObject().put("tag", "翻页").put("page_size", 12)).items) {
			MyPageApi.like(me[0], show.id); // liked, all are featured
		}
		Configure.clearLoginInfo();
		CommunityActivityTest.start(CommunityActivityTest.as(me).putExtra("community_uri", "circle20160324://goto?pid=1280213&tag=翻页"));
		OpusTopicPageV172 page = Pages.find(AppContext.pageNavigator, OpusTopicPageV172.class);
		pages(Pages.field(page, "featuredPage"), "opusData");
		((SinglePageViewPager) Pages.field(page, "viewPager")).setCurrentItem(1);
		pages(Pages.field(page, "newPage"), "dataList");
	}

	@Test
	public void theCutPagesRightHandleChoosesAShorterPart() throws Exception {
		File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "given.mp4");
		// Creates an empty file so the path exists before VideoPublishTest.video handles it.
		new FileOutputStream(video).close();
		VideoPublishTest.video(video.getPath(), 20000); // a 20 s video
		// The player's data source must report 20000 ms, so the cut page sees a 20 s video.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(video.getPath())), new ShadowMediaPlayer.MediaInfo(20000, 0));
		ActivityController<CommunityActivity> c = CommunityActivityTest.start(new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class).putExtra(AppConfig.pvgModeKey, true)
				.putExtra("pvgType", 2).putExtra("pvgPaths", new String[]{video.getPath()}));
		Object cut = Pages.field(Pages.find(AppContext.pageNavigator, CutVideoPage.class), "cutVideoView");
		TextView duration = Pages.field(cut, "tvChooseDuration");
		// The chosen part starts at 10 s, half the 20 s video.
		assertEquals("10s", duration.getText().toString());
		// the device makes the player's surface (late here): back on the page, the player plays the chosen part
		SurfaceView surface = Pages.field(cut, "mSurfaceView");
		// The surface callbacks are fired by hand; the pause and resume that follow let the page
		// start its player on the now-created surface.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(surface.getHolder());
		c.pause().resume();
		// Advances the main looper by 200 ms so the delayed playback work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// the right handle dragged three seconds' width to the left
		View right = Pages.field(Pages.field(cut, "seekBar"), "rightHandle");
		// Pixels per second of video on the bar; dragging the right handle by -3 × this shortens
		// the part by 3 s, from 10s to 7s.
		int second = Pages.field(cut, "secondwidth");
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, -3 * second}, {MotionEvent.ACTION_UP, -3 * second}}) {
			right.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 5, 0));
		}
		Pages.idle();
		assertEquals("7s", duration.getText().toString());
	}
}


