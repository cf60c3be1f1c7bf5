/*
 * Tests for notices run against the stub backend: show and circle notices on the friend page's
 * pager, and system messages in the chat list. Notices are either injected straight into the stub
 * through Backend.call("ChatRoutes", "addNotice", ...) or produced by real actions taken as
 * another account. Pages are found and waited for with Pages.until, and tabs are switched by
 * setting the ViewPager's current item. tap opens a notice's target page and closes it again, and
 * unread reads the server's unread counters, so each test can check that viewing or deleting
 * changed them.
 */
package com.velrivex.common.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.circle.CircleInfo;
import com.velrivex.common.circle.Circles;
import com.velrivex.common.circle.DefaultThreadPage;
import com.velrivex.common.circle.ReplayCircleNote;
import com.velrivex.common.circle.ThreadDetailInfoPage;
import com.velrivex.common.friendpage.CommentPage;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.framework.IPage;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 通知：好朋友页的秀动态 (1280244)、圈动态 (1280245)；聊天列表里的系统消息 (1280129) */
@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** 别人评论了我的作品、回复了我的帖子：两个动态页列出，看过即已读 */
	@Test
	public void showAndCircleNoticesListAndAreRead() throws Exception {
		XAlien app = Pages.start();
		String[] users = ChatPageTest.login(app);
		String main = new JSONObject().put("id", "1").put("content", "我的作品").put("img", "").toString();
		// login returns {other, me}, so users[1] is the signed-in account and users[0] the
		// commenter; "main" is itself a JSON string nested inside the notice body.
		Backend.call("ChatRoutes", "addNotice", "art", users[1], users[0], "评论了你的作品",
				new JSONObject().put("comment", "拍得真好").put("comment_type", "1").put("main", main).toString());
		Backend.call("ChatRoutes", "addNotice", "quan", users[1], users[0], "回复了你的帖子",
				new JSONObject().put("comment", "同意楼主").put("comment_type", "1").put("main", main).toString());
		// Only the "art" notice is counted in show_unread here, giving 1; the "quan" notice is
		// counted separately in circle_unread.
		assertEquals(1, unread().show_unread);

		app.openFriendPage();
		Pages.until(() -> Pages.page(app, FriendPage1.class) != null);
		ViewPager pager = Pages.field(Pages.page(app, FriendPage1.class), "mViewPager");
		// Item 1 of the pager lists show notices and item 2 circle notices, as the waits below
		// rely on.
		pager.setCurrentItem(1);
		Pages.until(() -> Pages.text(pager, "拍得真好") != null);
		assertNull(Pages.rawTime(pager));  // 时间是显示用的文字
		pager.setCurrentItem(2);
		Pages.until(() -> Pages.text(pager, "同意楼主") != null);
		assertNull(Pages.rawTime(pager));
		PageDataInfo.NoticCountData after = unread();
		// A sum of 0 shows that displaying both tabs marked both kinds of notice read on the
		// server.
		assertEquals(0, after.show_unread + after.circle_unread);
	}

	/** 点圈动态、秀动态：帖子、秀还在就打开它（帖子 1280105，回那一楼 1280113，秀 1280073），帖子删了才是“已删除”页 1280210 */
	@Test
	public void tappedNoticesOpenTheirThreadAndShowUnlessDeleted() throws Exception {
		XAlien app = Pages.start();
		// Both accounts are created before any content; the show is read back under me[0], and the
		// circle and threads made before Pages.as(other) belong to the same account.
		String[] other = Pages.account(Pages.newPhone(), "abc123", "对方");
		String[] me = Pages.account(Pages.newPhone(), "abc123", "我");
		int quan = Circles.circle(Circles.name("圈"), false);
		int live = Circles.thread(quan, "还在的帖子"), gone = Circles.thread(quan, "要删的帖子");
		ReqData.subNewOpus(null, "我的秀", Backend.url("/files/show.jpg"), 300, 300);
		String art = ReqData.reqOneOpusData(me[0], "").get(0).artId;
		// From here on the other account joins, replies on both threads and comments on my show,
		// which produces the notices that the signed-in account will see.
		Pages.as(other);
		Circles.join(quan);
		int floor = Circles.floor(quan, live, "同意楼主");
		Circles.floor(quan, gone, "沙发");
		ReqData.reqCreateComment(other[0], art, "拍得真好", "1", null);
		ChatPageTest.signIn(app, me, "我");
		// The thread is deleted after its reply notice exists, so that notice points at a thread
		// that is gone.
		ServiceUtils.deleteNote(new JSONObject().put("thread_id", gone));

		app.openFriendPage();
		Pages.until(() -> Pages.page(app, FriendPage1.class) != null);
		ViewPager pager = Pages.field(Pages.page(app, FriendPage1.class), "mViewPager");
		pager.setCurrentItem(2);
		// Waits for both reply notices, because each tap below climbs from its own text.
		Pages.until(() -> Pages.text(pager, "同意楼主") != null && Pages.text(pager, "沙发") != null);
		// The image area of the reply notice opens the thread itself, whose mThreadId is the
		// surviving thread's id as a string.
		assertEquals(String.valueOf(live), Pages.field(tap(app, pager, "同意楼主", R.id.notice_iv_layout, ThreadDetailInfoPage.class), "mThreadId"));
		// The item area of the same notice opens the reply page for that floor, carrying the
		// replying user's id.
		ReplayCircleNote replies = tap(app, pager, "同意楼主", R.id.item_layout, ReplayCircleNote.class);
		assertEquals(String.valueOf(floor), Pages.<CircleInfo.PostBaseInfo>field(replies, "mInfo").topic_id);
		assertEquals(other[0], Pages.<CircleInfo.ReplayNoteInfo>field(replies, "curReplayNoteInfo").user_id);
		// The notice whose thread was deleted opens DefaultThreadPage instead of the thread.
		tap(app, pager, "沙发", R.id.notice_iv_layout, DefaultThreadPage.class);
		pager.setCurrentItem(1);
		Pages.until(() -> Pages.text(pager, "拍得真好") != null);
		assertEquals(art, Pages.field(tap(app, pager, "拍得真好", R.id.show_iv_layout, CommentPage.class), "mArtId"));
	}

	/** Clicks the view of that id in the notice row showing the text; returns the page it opens, closed again. */
	private static <T> T tap(XAlien app, View list, String text, int id, Class<T> page) throws Exception {
		// Climbs from the text view until an ancestor contains the wanted id, which reaches the
		// notice row without knowing its depth.
		View row = Pages.text(list, text);
		while (row.findViewById(id) == null) row = (View) row.getParent();
		row.findViewById(id).performClick();
		Pages.until(() -> Pages.page(app, page) != null);
		T opened = Pages.page(app, page);
		// The page class must implement IPage for this cast; the page object stays readable after
		// it is closed, so callers read its fields afterwards.
		app.closePopupPage((IPage) opened);
		Pages.until(() -> Pages.page(app, page) == null);
		return opened;
	}

	/** 系统消息：从聊天列表打开，编辑时勾选一条删除 */
	@Test
	public void systemMessageIsDeleted() throws Exception {
		XAlien app = Pages.start();
		String[] users = ChatPageTest.login(app);
		Backend.call("ChatRoutes", "addNotice", "sys", users[1], null, "七彩圈小助手",
				new JSONObject().put("comment", "欢迎来到圈子").toString());
		app.openChatListPage();
		Pages.until(() -> Pages.page(app, ChatListPageNew.class) != null);
		ChatListPageNew chats = Pages.page(app, ChatListPageNew.class);
		// Also waits for the list's noticCountService field, so that the row is clicked only after
		// the list has set it.
		Pages.until(() -> Pages.text(chats, "系统消息") != null && Pages.field(chats, "noticCountService") != null);
		View row = Pages.text(chats, "系统消息");
		SwipeMenuListView list = Pages.field(chats, "mListView");
		while (row.getParent() != list) row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Pages.until(() -> Pages.page(app, EditSystemMsgPage.class) != null);
		EditSystemMsgPage page = Pages.page(app, EditSystemMsgPage.class);
		Pages.until(() -> Pages.text(page, "欢迎来到圈子") != null);
		assertNull(Pages.rawTime(page));

		Pages.<View>field(page, "edit").performClick();
		// Edit mode adds check boxes; with a single system message, the first CheckBox found
		// belongs to it.
		Pages.until(() -> Pages.find(page, CheckBox.class) != null);
		Pages.find(page, CheckBox.class).performClick();
		Pages.<View>field(page, "mDelete").performClick();
		// The delete button shows a confirmation, which is the latest dialog Robolectric recorded.
		Dialog confirm = ShadowDialog.getLatestDialog();
		Pages.text(confirm.getWindow().getDecorView(), "确定").performClick();
		// The toast appears once the delete call returns, and only then are the list and the count
		// checked.
		Pages.until(() -> "删除成功".equals(Pages.toast()));
		assertNull(Pages.text(page, "欢迎来到圈子"));
		assertEquals(0, unread().system_unread);
	}

	/**
	 * Asks the server for the current unread counters with an empty request; the assertion makes a
	 * failed call fail here instead of as a null dereference in the caller.
	 */
	static PageDataInfo.NoticCountData unread() {
		PageDataInfo.NoticCountData n = ServiceUtils.getNoticCountService(new JSONObject());
		assertNotNull(n);
		return n;
	}
}
