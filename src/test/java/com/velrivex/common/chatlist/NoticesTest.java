package com.velrivex.common.chatlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.chatpage.ChatPageTest;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.login.Pages;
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
		Backend.call("ChatRoutes", "addNotice", "art", users[1], users[0], "评论了你的作品",
				new JSONObject().put("comment", "拍得真好").put("comment_type", "1").put("main", main).toString());
		Backend.call("ChatRoutes", "addNotice", "quan", users[1], users[0], "回复了你的帖子",
				new JSONObject().put("comment", "同意楼主").put("comment_type", "1").put("main", main).toString());
		assertEquals(1, unread().show_unread);

		app.openFriendPage();
		Pages.until(() -> Pages.page(app, FriendPage1.class) != null);
		ViewPager pager = Pages.field(Pages.page(app, FriendPage1.class), "mViewPager");
		pager.setCurrentItem(1);
		Pages.until(() -> Pages.text(pager, "拍得真好") != null);
		pager.setCurrentItem(2);
		Pages.until(() -> Pages.text(pager, "同意楼主") != null);
		PageDataInfo.NoticCountData after = unread();
		assertEquals(0, after.show_unread + after.circle_unread);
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
		Pages.until(() -> Pages.text(chats, "系统消息") != null && Pages.field(chats, "noticCountService") != null);
		View row = Pages.text(chats, "系统消息");
		SwipeMenuListView list = Pages.field(chats, "mListView");
		while (row.getParent() != list) row = (View) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		Pages.until(() -> Pages.page(app, EditSystemMsgPage.class) != null);
		EditSystemMsgPage page = Pages.page(app, EditSystemMsgPage.class);
		Pages.until(() -> Pages.text(page, "欢迎来到圈子") != null);

		Pages.<View>field(page, "edit").performClick();
		Pages.until(() -> Pages.find(page, CheckBox.class) != null);
		Pages.find(page, CheckBox.class).performClick();
		Pages.<View>field(page, "mDelete").performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		Pages.text(confirm.getWindow().getDecorView(), "确定").performClick();
		Pages.until(() -> "删除成功".equals(Pages.toast()));
		assertNull(Pages.text(page, "欢迎来到圈子"));
		assertEquals(0, unread().system_unread);
	}

	static PageDataInfo.NoticCountData unread() {
		PageDataInfo.NoticCountData n = ServiceUtils.getNoticCountService(new JSONObject());
		assertNotNull(n);
		return n;
	}
}
