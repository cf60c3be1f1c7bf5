/*
 * Exercises the nearby-people and match pages the way a user would. Users are registered through
 * People.user and pages are opened by id through People.open. Server state is read back through
 * Backend.call on PeopleRoutes, such as a user's stored position and unseen match count, and
 * through ServiceUtils. Page state is read from private fields with Pages.field. People.until runs
 * the main looper until each condition holds, and People.gps sets the fix that until re-reports
 * while it waits.
 */
package com.velrivex.common.friendbytag;

import static com.velrivex.common.friendbytag.People.*;
import static com.velrivex.common.login.Pages.field;
import static com.velrivex.common.login.Pages.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.mypage.SomeOnePage;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Nearby people (1280025, following one 1280205, clearing one's place 1280204) and the match (1280024, 1280311, 1280214). */
@RunWith(RobolectricTestRunner.class)
public class NearAndMatchPagesTest {
	XAlien app;

	@Before
	public void up() throws Exception {
		// A fresh app for each test; every page below is opened on it.
		app = Pages.start();
	}

	/** The device's fix is submitted, people are listed by distance from it, one is followed, and "clear and quit" drops the place. */
	@Test
	public void nearListsPeopleByDistanceAndClearsMyPlace() throws Exception {
		// Each user() call switches the logged-in user, so each of the two others posts their own
		// position ("log" carries the longitude).
		user("远方");
		ServiceUtils.postLocationService(new JSONObject().put("lat", 39.98).put("log", 116.45));
		user("邻居");
		ServiceUtils.postLocationService(new JSONObject().put("lat", 39.9072).put("log", 116.4039));
		String[] me = user("阿杰");
		// The last user's position comes only from the simulated GPS fix, so the page must submit
		// it itself, as the position check below confirms.
		gps(39.9087, 116.3975);
		IPage near = open(app, 1280025);
		until(() -> ((List<?>) field(near, "mUserByLocation")).size() >= 2);
		List<foodieData> people = field(near, "mUserByLocation");
		// 邻居 is about 570 m away (0.0015° of latitude is about 167 m, and 0.0064° of longitude at
		// 39.9° is about 546 m), and 远方 about 9 km, so 邻居 comes first and shows meters.
		assertEquals("邻居", people.get(0).username);
		assertTrue(people.get(0).distance, people.get(0).distance.endsWith("m") && !people.get(0).distance.endsWith("km"));
		assertEquals("远方", people.get(1).username);
		assertNotNull(Backend.call("PeopleRoutes", "position", me[0]));
		ListView list = field(near, "listView");
		until(() -> { list.scrollListBy(-10000); return row(list, "邻居") != null; });  // the list may have scrolled to its "no more" row
		// The row's follow button opens the per-person page, whose own follow button sends the
		// follow.
		row(list, "邻居").findViewById(R.id.add_attention).performClick();
		NearItemMorePage follow = shown(app, NearItemMorePage.class);
		follow.findViewById(R.id.add_attention).performClick();
		until(() -> "关注成功".equals(Pages.toast()));

		((NearPage) near).findViewById(R.id.near_top_more).performClick();
		NearTopMorePage more = shown(app, NearTopMorePage.class);
		// quit is the clear-and-quit action; the wait ends once the server holds no position for
		// this user.
		more.findViewById(R.id.quit).performClick();
		until(() -> Backend.call("PeopleRoutes", "position", me[0]) == null);
	}

	/** Following someone from their space marks only them followed on the list, not someone whose space was seen before. */
	@Test
	public void followingFromASpaceMarksOnlyThatPerson() throws Exception {
		user("珠甲");
		// Each of the other two is 0.0005° from 阿珠 in latitude and in longitude, about 75 m away,
		// so both are listed.
		ServiceUtils.postLocationService(new JSONObject().put("lat", 23.1291).put("log", 113.2644));
		user("珠乙");
		ServiceUtils.postLocationService(new JSONObject().put("lat", 23.1301).put("log", 113.2654));
		user("阿珠");
		gps(23.1296, 113.2649);
		IPage near = open(app, 1280025);
		ListView list = field(near, "listView");
		until(() -> ((List<?>) field(near, "mUserByLocation")).size() >= 2);
		for (String name : new String[]{"珠甲", "珠乙"}) {
			List<foodieData> people = field(near, "mUserByLocation");
			// Scrolls to the person's index in the loaded data so that their row is laid out.
			list.setSelection(people.stream().map(p -> p.username).collect(Collectors.toList()).indexOf(name));
			until(() -> row(list, name) != null);
			until(() -> true); // one frame more: a row's buttons are bound by a message of its own
			row(list, name).findViewById(R.id.goto_zone).performClick();
			SomeOnePage space = shown(app, SomeOnePage.class);
			until(() -> field(space, "fsInfo") != null);
			// Only 珠乙 is followed; the earlier visit to 珠甲's space must leave 珠甲 unfollowed.
			if (name.equals("珠乙")) {
				((View) field(space, "followlayout")).performClick();
				// The follow counts as done once the space's loaded fsInfo reports status follow.
				until(() -> "follow".equals(field(field(space, "fsInfo"), "status")));
			}
			// Back closes the space, and the wait makes sure it is gone before the next row is
			// opened.
			app.onBackPressed();
			until(() -> page(app, SomeOnePage.class) == null);
		}
		for (foodieData p : (List<foodieData>) field(near, "mUserByLocation")) {
			// attention_state must be true for 珠乙 alone; the person's name is the assertion
			// message, so a failure names who was wrong.
			if (p.username.startsWith("珠")) assertEquals(p.username, "珠乙".equals(p.username), p.attention_state);
		}
	}

	/** Liking someone who liked you first opens the mutual-like page and puts them on the match list and on 我喜欢的. */
	@Test
	public void likeBackMakesAMatch() throws Exception {
		String[] me = user("阿杰");
		ServiceUtils.addTagsNew(new JSONObject().put("like", "114").put("im", ""));
		String[] her = user("小美");
		ServiceUtils.addTagsNew(new JSONObject().put("like", "114").put("im", ""));
		// As the current user, 小美 expresses interest in 阿杰 before he opens the match page.
		ServiceUtils.interest(new JSONObject().put("object_id", me[0]));
		// Switches back to 阿杰, since user() left 小美 logged in.
		Pages.as(me);
		IPage cupid = open(app, 1280024);
		// Waits for both the candidate list and operate_sign before the first candidate is read.
		until(() -> !((List<?>) field(cupid, "mCupidData")).isEmpty() && field(cupid, "operate_sign") != null);
		CupidData first = (CupidData) ((List<?>) field(cupid, "mCupidData")).get(0);
		assertEquals(her[0], first.uid);
		assertEquals("1", first.state);
		((CupidMatchPage) cupid).findViewById(R.id.love).performClick();
		until(() -> page(app, LikePage.class) != null);
		// After the like back, the server counts one match that this user has not yet seen.
		until(() -> Integer.valueOf(1).equals(Backend.call("PeopleRoutes", "unseenMatches", me[0])));

		IPage list = open(app, 1280214);
		until(() -> !((List<?>) field(list, "mMatchData")).isEmpty());
		ThreadPoolExecutor requests = field(list, "executorService");
		until(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty()); // every request of the list answered
		assertEquals(1, ((List<?>) field(list, "mMatchData")).size());
		assertEquals("小美", ((CupidMatchListData) ((List<?>) field(list, "mMatchData")).get(0)).nickname);
		// Opening the match list has reset the unseen count to 0.
		assertEquals(0, Backend.call("PeopleRoutes", "unseenMatches", me[0]));

		((CupidMatchListPage) list).findViewById(R.id.like_btn_area).performClick(); // 我喜欢的 loads at the tap
		until(() -> !((List<?>) field(list, "mLikeData")).isEmpty());
		assertEquals("小美", ((CupidMatchListData) ((List<?>) field(list, "mLikeData")).get(0)).nickname);
	}

	/** On a tall screen 我喜欢的 shows its first page of ten whole; checking each of them and deleting keeps the eleventh, not yet loaded. */
	@Test
	@Config(qualifiers = "h1200dp")
	public void deletingEveryLoadedLikeKeepsTheUnloadedOnes() throws Exception {
		List<String> liked = new ArrayList<>();
		for (int i = 0; i < 11; i++) liked.add(user("心" + i)[0]);
		// Signs 阿杰 into the app itself, since the friend page is opened from the app.
		ChatPageTest.signIn(app, user("阿杰"), "阿杰");
		// Each interest call, made as 阿杰, puts one of the eleven users on his like list.
		for (String id : liked) ServiceUtils.interest(new JSONObject().put("object_id", id));
		app.openFriendPage();
		FriendPage1 friend = shown(app, FriendPage1.class);
		((ViewPager) field(friend, "mViewPager")).setCurrentItem(4);
		// setCurrentItem(4) moves to the fifth tab; the match-like page is then read from the
		// friend page's field.
		MatchLikeListPage cupid = field(friend, "mCupidPage");
		cupid.findViewById(R.id.like_btn_area).performClick();
		until(() -> ((List<?>) field(cupid, "mLikeData")).size() == 10);
		cupid.findViewById(R.id.right_txt_like).performClick();
		// The edit button pops up a second MatchLikeListPage; the wait tells it from the list page
		// by identity and waits for its own ten rows.
		until(() -> { MatchLikeListPage p = Pages.page(app, MatchLikeListPage.class); return p != cupid && ((List<?>) field(p, "mLikeData")).size() == 10; });
		MatchLikeListPage edit = Pages.page(app, MatchLikeListPage.class);
		RecyclerView rows = field(edit, "mLRecyclerView");
		// Once the holder at position 9 exists, all ten rows are bound and each checkbox can be
		// clicked.
		until(() -> rows.findViewHolderForAdapterPosition(9) != null);
		for (int i = 0; i < 10; i++) ((LRecycleAdapter.MyViewHolder) rows.findViewHolderForAdapterPosition(i)).checkbox_area.performClick();
		edit.findViewById(R.id.deleteBtn).performClick();
		Pages.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		// Deletion is done when the edit page closes and the original page is on top again.
		until(() -> Pages.page(app, MatchLikeListPage.class) == cupid);
		// The server keeps only the liked user that was never loaded and so never checked.
		assertEquals(1, ServiceUtils.getLikelistdata(new JSONObject().put("page", 1).put("page_size", 20)).size());
	}
}
