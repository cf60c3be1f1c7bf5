/*
 * Checks the comment flow end to end. An author with one show and a follower of that author are
 * created, and the friend page is opened. The feed is awaited until it holds that single show, and
 * a click on its row opens the comment page. There a typed comment and a chosen smiley each add
 * one entry to the shown list, and the server's list is read to check the newest entry's type. The
 * test then long-presses the user's own comment, deletes it through a popup and a dialog, goes
 * back, and counts the feed row's barrage adapter.
 */
package com.velrivex.common.friendpage;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.velrivex.common.emoji.EmojiInfo;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.ctrls.LoadMoreRecyclerView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** 秀的详情页（1280073，从好朋友页点开）：评论、表情评论、删自己的评论；回到列表，秀的弹幕放着这些评论 */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

	@Test
	public void commentSmileyAndDeleteShowInTheFeedsBarrage() throws Exception {
		XAlien app = Pages.start();
		String[] friend = Shows.author("作者", "一张秀");
		Shows.follower("评论者", friend[0]);
		app.openFriendPage();
		Pages.idle();
		FriendOpusListPage list = Pages.find(Pages.page(app, FriendPage1.class), FriendOpusListPage.class);
		List<PageDataInfo.OpusInfo> datas = Pages.field(list, "datas");
		Pages.until(() -> datas.size() == 1);
		String art = datas.get(0).artId;
		// Child 0 of the recycler is a header row, so the first show's view is child 1.
		OpusDetailShowView item = (OpusDetailShowView) ((LoadMoreRecyclerView) Pages.field(list, "mRecyclerView")).getChildAt(1);
		((View) Pages.field(item, "llayout1")).performClick();
		CommentPage cmt = Pages.page(app, CommentPage.class);
		// The page fills mCurOpusInfo once the show is loaded, and waiting for it keeps the input
		// actions from running before then.
		Pages.until(() -> Pages.field(cmt, "mCurOpusInfo") != null);

		((EditText) Pages.field(cmt, "etInputCmt")).setText("真好看");
		((View) Pages.field(cmt, "btnComment")).performClick();
		List<PageDataInfo.CmtInfo> shown = Pages.field(cmt, "listData");
		Pages.until(() -> shown.size() == 1);
		EmojiInfo smiley = new EmojiInfo();
		smiley.resName = "[喵会玩]";
		((OnSmileyItemChooseListener) Pages.field(Pages.field(cmt, "mSmiley"), "listener")).onItemChoose(smiley);
		Pages.until(() -> shown.size() == 2);
		// Reads page "1" of the server's comment list for this show as the logged-in user. Two
		// comments exist at this point, and the first entry is expected to have type "2".
		assertEquals("2", ReqData.getCommentList(Configure.getLoginUid(), art, "1").get(0).type);

		// 长按自己的评论 → 删除 → 是
		CommentListItem mine = Pages.find(Pages.field(cmt, "mListview"), CommentListItem.class);
		((View) Pages.field(mine, "contentLayout")).performLongClick();
		Pages.text(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
		Pages.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是").performClick();
		// Exactly one comment is left on the server after the delete, so the wait ends only once
		// the deletion has reached it.
		Pages.until(() -> ReqData.getCommentList(Configure.getLoginUid(), art, "1").size() == 1);

		// 返回列表：弹幕里是留下的那条（第 0 项是占位）
		((View) Pages.field(cmt, "btnBack")).performClick();
		Pages.idle();
		Gallery barrage = Pages.field(Pages.find(list, OpusDetailShowView.class), "mBarrage");
		// The expected count of 2 is the leading placeholder plus the one remaining comment.
		assertEquals(2, barrage.getAdapter().getCount());
	}
}
