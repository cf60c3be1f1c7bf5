/*
 * Tests the search page, its "more" pages, and the circle member search. Each test makes users,
 * and with them circles, posts or tags, through the service calls, each call acting for the user
 * made just before it, then opens a page by id, sets its mode or data through callMethod, types
 * into its searchText and waits for the sections or lists to fill. The counts checked show how
 * many results a section shows against how many its "more" page lists.
 */
package com.velrivex.common.friendbytag;

import static com.velrivex.common.friendbytag.People.*;
import static com.velrivex.common.login.Pages.field;
import static com.velrivex.common.login.Pages.page;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.login.Pages;
import com.velrivex.common.meetpage.foodieData;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Search (1280027) with its "more" pages (1280200–1280203), and the circle member search (1282018). */
@RunWith(RobolectricTestRunner.class)
public class SearchPagesTest {
	XAlien app;

	@Before
	public void up() throws Exception {
		app = Pages.start();
	}

	/** A word finds users, circles and threads by their text; "more users" lists them all. */
	@Test
	public void searchFindsUsersCirclesAndThreads() throws Exception {
		// Four users match "焰"; the last one made also creates the circle and the thread.
		for (String n : new String[]{"焰一", "焰二", "焰三"}) user(n);
		user("焰四");
		String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "焰火爱好者").put("qtag_id", "1")).result;
		ServiceUtils.postCreatePost(new JSONObject().put("quan_id", quan).put("title", "今晚放焰火").put("content", "江边见")
				.put("type", "1").put("imgs", new JSONArray()));
		IPage search = open(app, 1280027);
		search.callMethod("setSearchType", 1);
		until(() -> field(search, "listView") != null);
		((EditText) field(search, "searchText")).setText("焰");
		// The user section settles at 3 rows although 4 users match, and its "more" row then lists
		// all 4.
		until(() -> ((ViewGroup) field(search, "userlist")).getChildCount() == 3);
		// No tag was made, so the tag area is expected hidden.
		assertEquals(View.GONE, ((View) field(search, "tagarea")).getVisibility());
		assertEquals(1, ((ViewGroup) field(search, "quanlist")).getChildCount());
		assertEquals(1, ((ViewGroup) field(search, "threadlist")).getChildCount());
		View more = field(search, "check_user");
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		SearchUserInfo all = shown(app, SearchUserInfo.class);
		until(() -> ((List<?>) field(all, "mfoodieDatas")).size() == 4);
	}

	/** The sections' "more" rows open the full lists of tags (1280200), circles (1280202) and threads (1280203). */
	@Test
	public void moreListsAllTagsCirclesAndThreads() throws Exception {
		for (int i = 1; i <= 4; i++) {
			user("萤友" + i);
			// Each user makes one tag, circle and post, all named with "萤火", giving four of each.
			ServiceUtils.createPrivateTagTask(new JSONObject().put("name", "萤火" + i).put("type", "1"));
			String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "萤火圈" + i).put("qtag_id", "1")).result;
			ServiceUtils.postCreatePost(new JSONObject().put("quan_id", quan).put("title", "萤火帖" + i).put("content", "夏夜")
					.put("type", "1").put("imgs", new JSONArray()));
		}
		IPage search = open(app, 1280027);
		search.callMethod("setSearchType", 1);
		until(() -> field(search, "listView") != null);
		((EditText) field(search, "searchText")).setText("萤火");
		until(() -> ((ViewGroup) field(search, "threadlist")).getChildCount() == 3);
		// Each entry pairs a "more" view field with the page class it opens and that page's list
		// field; the thread section stops at 3, while every "more" page is expected to reach 4.
		Object[][] more = {{"check_tag", SearchTag.class, "mUserTags"}, {"check_quan", SearchQuanInfo.class, "mCirclemessages"},
				{"check_thread", SearchThread.class, "mthreads"}};
		for (Object[] m : more) {
			((View) field(search, (String) m[0])).performClick();
			Object all = shown(app, (Class<?>) m[1]);
			until(() -> ((List<?>) field(all, (String) m[2])).size() == 4);
		}
	}

	/** Text typed on "more users" while a search still runs is searched once that search answers. */
	@Test
	public void moreUsersSearchesTextTypedDuringASearch() throws Exception {
		user("霜一");
		user("霜二");
		IPage all = open(app, 1280201);
		// setdata seeds the text "霜", which matches both users.
		all.callMethod("setdata", "霜");
		until(() -> ((List<?>) field(all, "mfoodieDatas")).size() == 2);
		EditText text = field(all, "searchText");
		text.setText("霜一");
		// The second text is set while the search for the first may still be running.
		text.setText("霜二");
		// unlock true means no search is running; the list then holds only the match for the last
		// text typed.
		until(() -> (Boolean) field(all, "unlock") && !((List<?>) field(all, "mfoodieDatas")).isEmpty());
		List<foodieData> shown = field(all, "mfoodieDatas");
		assertEquals(1, shown.size());
		assertEquals("霜二", shown.get(0).username);
	}

	/** The member search of a circle keeps the members whose names hold the typed text. */
	@Test
	public void circleMemberSearchFiltersByName() throws Exception {
		user("圈主甲");
		// nanoTime % 1000 adds a suffix from 0 to 999 to the circle's name.
		String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "读书会" + System.nanoTime() % 1000).put("qtag_id", "8")).result;
		user("书虫乙");
		ServiceUtils.jionCircle(new JSONObject().put("quan_id", quan));
		CircleInfo.CircleMemberContainer members = ServiceUtils.getMemberListInfo(new JSONObject().put("quan_id", quan)
				.put("page", 1).put("page_size", 20));
		// The owner plus the member who joined make 2.
		assertEquals(2, members.infos.size());
		IPage page = open(app, 1282018);
		page.callMethod("setAllMemberList", members, quan);
		until(() -> field(page, "listView") != null);
		((EditText) field(page, "searchText")).setText("书虫");
		// Read right after setText with no wait, so the filter is expected to run synchronously as
		// the text changes.
		CircleInfo.CircleMemberContainer shown = field(page, "temCircleMemberContainer");
		assertEquals(1, shown.infos.size());
		assertEquals("书虫乙", shown.infos.get(0).name);
	}
}
