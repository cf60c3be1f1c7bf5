/*
 * Tests the tag pages. Users are registered, their tags are set through ServiceUtils.addTagsNew,
 * and the pages are opened by id. Results are checked in page fields and on the server, where
 * serverTags reads the current user's tag names through Backend.call. Rows are found in list views
 * by the text they show, every wait goes through People.until, and People.listening checks that a
 * closed page has left the event bus.
 */
package com.velrivex.common.friendbytag;

import static com.velrivex.common.friendbytag.People.*;
import static com.velrivex.common.login.Pages.field;
import static com.velrivex.common.login.Pages.page;
import static com.velrivex.common.login.Pages.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.login.Pages;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tags: my tags (1280238/39), managing them (1280240/41), roles (1280242/43), a tag's people (1280053, 1280206), interesting people (1280026). */
@RunWith(RobolectricTestRunner.class)
public class TagPagesTest {
	XAlien app;

	@Before
	public void up() throws Exception {
		app = Pages.start();
	}

	/**
	 * Keeps list order, since the assertions compare the names as ordered lists.
	 */
	static List<String> names(List<PageDataInfo.UserTag> tags) {
		List<String> out = new ArrayList<>();
		for (PageDataInfo.UserTag t : tags) out.add(t.tagName);
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<String> serverTags(String[] u) {
		// Reads the server's tag names for this user with the fixed "1" argument, in the order the
		// server keeps them.
		return (List<String>) Backend.call("PeopleRoutes", "tagNames", u[0], "1");
	}

	/** My "I like" tags as the edit page opens them, then managed: one added, one taken off. */
	@Test
	public void myTagsListsChosenTagsAndManagingChangesThem() throws Exception {
		String[] me = user("阿杰");
		ServiceUtils.addTagsNew(new JSONObject().put("like", "101,102").put("im", "201"));
		IPage my = open(app, 1280239);
		my.callMethod("setData", null, 1);
		until(() -> field(my, "mUserTags") != null);
		// Both names are asserted in the order the page holds them.
		assertEquals(Arrays.asList("跑步", "篮球"), names(field(my, "mUserTags")));

		((MyTagPage) my).findViewById(R.id.goto_manage_tag).performClick();
		ManageTagPage manage = shown(app, ManageTagPage.class);
		until(() -> field(manage, "taglistview") != null && row(field(manage, "taglistview"), "游泳") != null);
		ListView list = field(manage, "taglistview");
		// Clicking sameinteresting on a tag not yet chosen adds it; the server list is polled
		// until the tag appears.
		row(list, "游泳").findViewById(R.id.sameinteresting).performClick();
		until(() -> serverTags(me).contains("游泳"));
		// A chosen tag's button shows "-"; waiting for it on 跑步 makes sure that row is bound
		// before the click that removes the tag.
		until(() -> "-".contentEquals(((TextView) row(list, "跑步").findViewById(R.id.sameinteresting)).getText()));
		row(list, "跑步").findViewById(R.id.sameinteresting).performClick();
		until(() -> !serverTags(me).contains("跑步"));
		// With 跑步 removed and 游泳 added, the server lists 篮球 first and 游泳 after it.
		assertEquals(Arrays.asList("篮球", "游泳"), serverTags(me));
	}

	/** My tags opened and closed with its back button: the closed page no longer listens for tag edits. */
	@Test
	public void closedMyTagsPageStopsListening() throws Exception {
		user("小雨");
		IPage my = open(app, 1280239);
		my.callMethod("setData", null, 1);
		until(() -> field(my, "mUserTags") != null);
		((MyTagPage) my).findViewById(R.id.back).performClick();
		// The back button is used so the page goes through its own close; listening then scans the
		// event bus for a listener bound to the page.
		until(() -> Pages.page(app, MyTagPage.class) == null);
		assertTrue(!listening(my));
	}

	/** A role ("个性" tag) made with its picture and name, then put on from the manage page. */
	@Test
	public void roleIsCreatedThenChosen() throws Exception {
		String[] me = user("小林");
		IPage my = open(app, 1280239);
		my.callMethod("setData", null, 1);
		until(() -> field(my, "mUserTags") != null);
		((MyTagPage) my).findViewById(R.id.goto_manage_tag).performClick();
		ManageTagPage manage = shown(app, ManageTagPage.class);
		// The role entry is awaited until it exists and is enabled before it is clicked.
		until(() -> field(manage, "to_gexing") != null && ((TextView) field(manage, "to_gexing")).isEnabled());
		((TextView) field(manage, "to_gexing")).performClick();
		CharacterPage role = shown(app, CharacterPage.class);
		File pic = new File(app.getCacheDir(), "role.png");
		// A real 40×40 PNG is written so the upload has a file to read.
		try (FileOutputStream out = new FileOutputStream(pic)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The picture is uploaded through the page's own inner task, then the name is typed;
		// finish is awaited until it is enabled.
		role.new UpLoadImageTask().execute(me[0], pic.getPath());
		((EditText) role.findViewById(R.id.inputTagName)).setText("撸猫");
		TextView finish = (TextView) role.findViewById(R.id.finish);
		until(finish::isEnabled);
		finish.performClick();
		// Shows the new role's row on the manage page before it is chosen.
		openRoles(manage);
		row(field(manage, "taglistview"), "撸猫").findViewById(R.id.sameinteresting).performClick();
		until(() -> serverTags(me).contains("撸猫"));
	}

	/** The new "个性" entry on the manage page's left list, opened. */
	private static void openRoles(ManageTagPage manage) throws Exception {
		// The left list of top-level groups; the 个性 entry is awaited because it is new.
		android.widget.LinearLayout left = field(manage, "level_one_taglist");
		until(() -> Pages.text(left, "个性") != null);
		Pages.text(left, "个性").performClick();
		until(() -> row(field(manage, "taglistview"), "撸猫") != null);
	}

	/** A tag's people (from the interesting-people page's tags), and following one of them from the row's page. */
	@Test
	public void tagPageListsItsPeopleAndFollowsOne() throws Exception {
		user("小美");
		ServiceUtils.addTagsNew(new JSONObject().put("like", "106").put("im", ""));
		user("阿杰");
		// The two users share one liked tag, so that tag's page is expected to list 小美.
		ServiceUtils.addTagsNew(new JSONObject().put("like", "106,107").put("im", ""));
		IPage interesting = open(app, 1280026);
		until(() -> field(interesting, "homePageTagDatas") != null && !((List<?>) field(interesting, "homePageTagDatas")).isEmpty());
		List<String> home = new ArrayList<>();
		for (PageDataInfo.HomePageTagData t : (List<PageDataInfo.HomePageTagData>) field(interesting, "homePageTagDatas")) home.add(t.tagName);
		// 火锅 must come before 烧烤 in the page's tag order.
		assertTrue(home.indexOf("火锅") < home.indexOf("烧烤"));

		until(() -> Pages.text(((InterestingFriendPage) interesting), "火锅") != null);
		Pages.text((InterestingFriendPage) interesting, "火锅").performClick();
		GetOneTagPage tag = shown(app, GetOneTagPage.class);
		until(() -> row(field(tag, "listView"), "小美") != null);
		ListView people = field(tag, "listView");
		// Only 小美 is listed; the viewing user is not among the people of the tag.
		assertEquals(1, ((List<?>) field(tag, "mUserByTag")).size());
		row(people, "小美").findViewById(R.id.add_attention).performClick();
		TagItemMorePage more = shown(app, TagItemMorePage.class);
		// The more page's follow button is awaited until it is shown, then clicked.
		until(() -> more.findViewById(R.id.add_attention).isShown());
		more.findViewById(R.id.add_attention).performClick();
		until(() -> "关注成功".equals(toast()));
	}
}
