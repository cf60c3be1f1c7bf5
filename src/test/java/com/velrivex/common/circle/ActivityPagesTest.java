/*
 * Tests the embedded community's activity and circle pages opened from community links. Each test
 * runs CommunityActivityTest.handIn() and the permission setup, makes users and content on the
 * backend or through the app's APIs, then opens the page with a link through
 * CommunityActivityTest.start and finds it in AppContext.pageNavigator. Tabs and buttons are
 * reached by field name with Pages.field and clicked.
 */
package com.velrivex.common.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.garnefen.circle.AppContext;
import com.garnefen.circle.CommunityActivityTest;
import com.garnefen.circle.Configure;
import com.garnefen.circle.UserPermissionManager;
import com.garnefen.stub.Backend;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velrivex.common.api.NetworkApi;
import com.velrivex.common.friendbytag.People;
import com.velrivex.common.friendbytag.ShareMorePage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.PublishEntryPageV2;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The embedded community's newer circle pages, opened from community links: activities (作品征集, pid 1280336,
 * against ActivityRoutes) and a circle's page (pid 1280091, CircleInfoAndThreadListV170). */
@RunWith(RobolectricTestRunner.class)
public class ActivityPagesTest {
	@Before
	public void handHostIn() throws Exception {
		CommunityActivityTest.handIn();
		UserPermissionManager.initPermission(RuntimeEnvironment.getApplication());
	}

	/** A new account; the app is left logged out (the community logs in from the extras). */
	private static String[] account(String nickname) throws Exception {
		// Clearing after Pages.account means the community must log this user in from the extras.
		String[] user = Pages.account(Pages.newPhone(), "123456", nickname);
		Configure.clearLoginInfo();
		return user;
	}

	/** The community opened by the embedding app on a community link (its query). */
	private static <T> T open(String[] user, String query, Class<T> page) throws Exception {
		CommunityActivityTest.start(CommunityActivityTest.as(user).putExtra("community_uri", "circle20160324://goto?" + query));
		return Pages.find(AppContext.pageNavigator, page);
	}

	private static ActivityInfoPage172 open(String[] user, String topicId) throws Exception {
		return open(user, "pid=1280336&topic_id=" + topicId, ActivityInfoPage172.class);
	}

	@Test
	public void showsAnActivityItsShowsAndDetailAndJoins() throws Exception {
		// The owner stays logged in, so the shows below are posted while the owner is the current
		// user.
		String[] owner = Pages.account(Pages.newPhone(), "123456", "主办人");
		String id = (String) Backend.call("ActivityRoutes", "add", owner[0], null, "夏日摄影", "<p>拍下你的夏天</p>", "拍下夏天", 7);
		ReqData.subNewOpus(null, "#夏日摄影# 海边", Backend.url("/files/a.jpg"), 300, 300);
		ReqData.subNewOpus(null, "#夏日摄影# 山里", Backend.url("/files/b.jpg"), 300, 300);
		// Only the two texts starting with #夏日摄影# belong to the activity; the third must be left
		// out, so opus_num shows 2.
		ReqData.subNewOpus(null, "别的作品", Backend.url("/files/c.jpg"), 300, 300);
		// one of the two is liked: it is the featured one
		String liked = NetworkApi.getActivityOpus(new JSONObject().put("topic_id", id).put("type", 1)).get(0).postId;
		ServiceUtils.postLikeOpus(new JSONObject().put("art_id", liked));

		final ActivityInfoPage172 page = open(account("参加者"), id);
		Pages.until(() -> Pages.text(page, "主办人") != null);
		assertNotNull(Pages.text(page, "夏日摄影"));
		assertNotNull(Pages.text(page, "拍下夏天"));
		assertEquals("2", ((android.widget.TextView) page.findViewById(com.garnefen.circle.R.id.opus_num)).getText().toString());
		final ActivityHotPage hot = Pages.field(page, "hotPage");
		Pages.until(() -> hot.opusInfos.size() == 1);
		assertEquals(liked, hot.opusInfos.get(0).postId);
		// the newest tab has both shows
		final ActivityNewlyPage newly = Pages.field(page, "newlyPage");
		((android.support.v4.view.ViewPager) Pages.field(page, "viewPager")).setCurrentItem(1);
		// Page 1 of the pager is the newest tab, where both tagged shows must load.
		Pages.until(() -> newly.opusInfos.size() == 2);

		// 查详情: the activity's own page over it
		((View) Pages.field(page, "readDetailLayout")).performClick();
		Pages.until(() -> Pages.find(AppContext.pageNavigator, ActivityDetailInfoWebPage172.class) != null);
		ActivityDetailInfoWebPage172 detail = Pages.find(AppContext.pageNavigator, ActivityDetailInfoWebPage172.class);
		// Closed again so that the buttons below act on the activity page.
		AppContext.pageNavigator.closePage(detail);
		// its share sheet sends the activity's page to a WeChat friend
		((View) Pages.field(page, "moreButton")).performClick();
		Pages.idle();
		((View) Pages.field(Pages.find(AppContext.pageNavigator, ShareMorePage.class), "weixinfriend")).performClick();
		// WXAPIFactory.sharedMessages collects what was shared; the first entry's title must be
		// the activity's name.
		Pages.until(() -> !WXAPIFactory.sharedMessages.isEmpty());
		assertEquals("夏日摄影", WXAPIFactory.sharedMessages.get(0).title);
		AppContext.pageNavigator.closePage(Pages.find(AppContext.pageNavigator, ShareMorePage.class));
		// 立即参与: the first time a note on private shows, then the publish entry for the activity's topic
		((View) Pages.field(page, "joinLayout")).performClick();
		// After the first tap the help flag reads false and no publish entry is open; only the
		// second tap opens it.
		assertFalse(Configure.queryHelpFlag("show_private_dialog_for_jane"));
		assertNull(Pages.find(AppContext.pageNavigator, PublishEntryPageV2.class));
		((View) Pages.field(page, "joinLayout")).performClick();
		Pages.idle();
		PublishEntryPageV2 entry = Pages.find(AppContext.pageNavigator, PublishEntryPageV2.class);
		assertNotNull(entry);
		// The entry keeps the activity as activityInfo, whose topic name is the activity's name.
		assertEquals("夏日摄影", ((ApiModels.PublishInfo) Pages.field(entry, "activityInfo")).topicName);
	}

	@Test
	public void anEndedActivityCannotBeJoinedAndAnUnknownOneShowsNothing() throws Exception {
		String[] owner = account("主办人");
		// Added with 0 as its last argument, where the other tests pass 7 or 3, this activity
		// shows as ended and has no join button.
		String ended = (String) Backend.call("ActivityRoutes", "add", owner[0], null, "冬日", "<p>已经结束</p>", "结束了", 0);
		final ActivityInfoPage172 page = open(owner, ended);
		Pages.until(() -> Pages.text(page, "活动已结束") != null);
		assertEquals(View.GONE, ((View) Pages.field(page, "joinLayout")).getVisibility());

		// An id with no activity behind it: the newest tab finishes loading with nothing more,
		// join stays hidden, and nothing from the ended activity shows.
		final ActivityInfoPage172 unknown = open(owner, "1");
		final ActivityNewlyPage newly = Pages.field(unknown, "newlyPage");
		Pages.until(() -> !newly.getRecyleView().hasMore());
		assertEquals(View.GONE, ((View) Pages.field(unknown, "joinLayout")).getVisibility());
		assertNull(Pages.text(unknown, "冬日"));
		// its back button closes it: the newest tab no longer listens for likes
		((View) Pages.field(unknown, "backButton")).performClick();
		// Waits until the page is detached before checking that People no longer lists the newest
		// tab.
		Pages.until(() -> unknown.getParent() == null);
		assertFalse(People.listening(newly));
	}

	@Test
	public void opensACircleFromALinkAndJoinsIt() throws Exception {
		Pages.account(Pages.newPhone(), "123456", "圈主");
		String name = Circles.name("嵌入圈");
		int quan = Circles.circle(name, false);
		Circles.thread(quan, "圈里的第一帖");
		// The activity is tied to the circle by passing its id quan.
		Backend.call("ActivityRoutes", "add", Configure.getLoginUid(), quan, "圈内活动", "<p>圈里的活动</p>", "一起来", 3);
		// A second user opens the circle by pid 1280091 and quan_id, and sees the not-joined label
		// until joining.
		final CircleInfoAndThreadListV170 page = open(account("路人"), "pid=1280091&quan_id=" + quan, CircleInfoAndThreadListV170.class);
		Pages.until(() -> Pages.text(page, "圈里的第一帖") != null);
		assertNotNull(Pages.text(page, name));
		assertNotNull(Pages.text(page, "尚未加入"));
		((View) Pages.field(page, "joinLayout")).performClick();
		Pages.until(() -> Pages.text(page, "你已加入") != null);
		assertEquals(View.GONE, ((View) Pages.field(page, "joinLayout")).getVisibility());

		// its 活动 tab lists the circle's activity, which opens
		((android.support.v4.view.ViewPager) Pages.field(page, "viewPager")).setCurrentItem(1);
		final ActivityPage activities = Pages.field(page, "activityPage");
		// Waits for one adapter item and a laid-out child, since the tap below goes to the first
		// child view.
		Pages.until(() -> activities.getAdapter().items.size() == 1 && activities.getRecyleView().getChildCount() > 0);
		activities.getRecyleView().getChildAt(0).findViewById(com.garnefen.circle.R.id.activity_item).performClick();
		final ActivityInfoPage172 activity = Pages.find(AppContext.pageNavigator, ActivityInfoPage172.class);
		Pages.until(() -> Pages.text(activity, "一起来") != null);
	}
}
