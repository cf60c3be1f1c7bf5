/*
 * Covers the circle tab. Each test logs in a user, makes a circle in a given category with
 * Circles.circle and opens the circle tab. From there it walks into the circle, thread,
 * all-circles and all-hot-threads pages, coming back with onBackPressed. Rows of the home list are
 * located with Circles.inList, which scrolls the list while it polls, so text outside the visible
 * rows is still found.
 */
package com.velrivex.common.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.velrivex.common.login.Pages;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 圈子首页（圈子 tab）：我的圈子、热门帖子；从那里进全部圈子和全部热门帖子 */
@RunWith(RobolectricTestRunner.class)
public class CircleHomeTest {

	/** 圈子 tab 显示我加入的圈子和各分类的热门帖子，点开进圈子、进帖子；"全部圈子"按分类列出圈子 */
	@Test
	public void homeShowsMyCirclesHotThreadsAndAllCircles() throws Exception {
		XAlien app = Circles.start("圈友");
		final String name = Circles.name("摄影");
		Circles.thread(Circles.circle(name, false, "7"), "第一帖");

		app.openCirclePage();
		final CirclePageV120 home = Circles.await(() -> Pages.page(app, CirclePageV120.class));
		final String shown = name.substring(0, 5) + "...";  // the strip shows five characters of a name
		final ListView list = Pages.field(home, "mListView");
		Circles.inList(list, "第一帖");
		View mine = Circles.inList(list, shown);  // in the strip of my circles, the list's first row
		// The name text's parent row also holds the circle icon; the icon is what gets clicked to
		// open the circle page.
		Circles.click(((View) mine.getParent()).findViewById(R.id.quan_icon));
		final CircleInfoAndThreadListV140 circle = Circles.await(() -> Pages.page(app, CircleInfoAndThreadListV140.class));
		Circles.await(() -> Pages.text(circle, "第一帖"));
		app.onBackPressed();
		Circles.click(Circles.inList(list, "第一帖"));
		final ThreadDetailInfoPage thread = Circles.await(() -> Pages.page(app, ThreadDetailInfoPage.class));
		Circles.await(() -> Pages.text(thread, "第一帖"));
		app.onBackPressed();

		// performClick is called on the text view itself, without Circles.click climbing to a
		// clickable parent and idling; the await that follows runs the looper instead.
		Pages.text(home, "全部圈子").performClick();
		final AllCircleV120 all = Circles.await(() -> Pages.page(app, AllCircleV120.class));
		final TabLayout tabs = Pages.field(all, "mTabLayout");
		Circles.await(() -> Pages.text(tabs, "美食"));
		// Tabs use custom views, so each tab's custom view is searched for 美食 and the matching tab
		// is selected; the await after the loop expects the new circle under that tab.
		for (int i = 0; i < tabs.getTabCount(); i++) {
			if (Pages.text(tabs.getTabAt(i).getCustomView(), "美食") != null) tabs.getTabAt(i).select();
		}
		Circles.await(() -> Pages.text(all, name));
	}

	/** 热门帖子的"更多"打开全部热门帖子，停在该分类 */
	@Test
	public void moreOpensAllHotThreadsOfTheTag() throws Exception {
		XAlien app = Circles.start("圈友");
		Circles.thread(Circles.circle(Circles.name("跑步"), false, "4"), "晨跑打卡");

		app.openCirclePage();
		final CirclePageV120 home = Circles.await(() -> Pages.page(app, CirclePageV120.class));
		View thread = Circles.inList((ListView) Pages.field(home, "mListView"), "晨跑打卡");
		// Two parents up from the thread's title is the block that holds the 更多热门帖子 link, so the
		// link clicked is the one in this thread's section.
		Circles.click(Pages.text((View) thread.getParent().getParent(), "更多热门帖子"));
		final AllHotThreadPage hot = Circles.await(() -> Pages.page(app, AllHotThreadPage.class));
		assertNotNull(Circles.await(() -> Pages.text(hot, "晨跑打卡")));
	}

	/** 全部圈子：翻到远处的分类再翻回来，分类里的圈子仍只列一次 */
	@Test
	public void allCirclesListsACircleOnceAfterTurningAwayAndBack() throws Exception {
		XAlien app = Circles.start("圈友");
		final String name = Circles.name("桌游");
		Circles.circle(name, false, "1");

		app.openCirclePage();
		final CirclePageV120 home = Circles.await(() -> Pages.page(app, CirclePageV120.class));
		Pages.text(home, "全部圈子").performClick();
		final AllCircleV120 all = Circles.await(() -> Pages.page(app, AllCircleV120.class));
		Circles.await(() -> Pages.text(all, name));
		final TabLayout tabs = Pages.field(all, "mTabLayout");
		final List<AllCirclePage> pages = Pages.field(all, "mBasePages");
		// Selecting tab 6 and then polling the first page's getCloseState waits until that page
		// reports itself closed, before tab 0 is selected again.
		tabs.getTabAt(6).select();
		Circles.await(() -> pages.get(0).getCloseState());
		tabs.getTabAt(0).select();
		Circles.await(() -> Pages.text(all, name));
		// Circles.all collects only shown TextViews, so a row listed twice after the return to tab
		// 0 would make the count 2 instead of 1.
		assertEquals(1, Circles.all(all, TextView.class).stream().filter(t -> name.contentEquals(t.getText())).count());
	}
}
