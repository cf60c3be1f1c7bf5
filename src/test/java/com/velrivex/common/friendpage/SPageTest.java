/*
 * Opens the smiley page by id and inspects its SmileyView. The pager must have exactly two pages,
 * and the first page's data must be as long as the array from SmileyParser.readCustomExpression.
 * After turning to page 1, the second page's data must be non-empty and must hold no entry with
 * one particular resName.
 */
package com.velrivex.common.friendpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.garnefen.circle.XAlien;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.emoji.SmileyParser;
import com.velrivex.common.login.Pages;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 表情页（128313）：自定义表情一页、bm 表情一页（不含 [喵会玩]），第二页翻到时才放进表情 */
@RunWith(RobolectricTestRunner.class)
public class SPageTest {

	@Test
	public void customSetFirstAndBmSetWhenTurnedTo() throws Exception {
		XAlien app = Pages.start();
		IPage page = PageLoader.loadPage(128313, app);
		app.popupPage(page);
		Pages.idle();
		SmileyView smiley = Pages.field(page, "smiley");
		ViewPager pager = Pages.field(smiley, "mViewPager");
		assertEquals(2, pager.getAdapter().getCount());
		List<SmileyViewItem> items = Pages.field(smiley, "mPagerViews");
		EmojiInfo[] first = Pages.field(Pages.field(items.get(0), "mSmiley"), "data");
		// Only the length is compared, so the first page has to match the custom set's size but
		// not its order.
		assertEquals(new SmileyParser(app).readCustomExpression().length, first.length);

		// The pager is moved to page 1, and the main thread is given an idle, before the second
		// page's data is read.
		pager.setCurrentItem(1);
		Pages.idle();
		EmojiInfo[] second = Pages.field(Pages.field(items.get(1), "mSmiley"), "data");
		assertTrue(second.length > 0);
		// Every entry on the second page is checked, so a single matching resName anywhere on it
		// fails the test.
		for (EmojiInfo e : second) assertNotEquals("[喵会玩]", e.resName);
	}
}
