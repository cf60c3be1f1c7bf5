/*
 * Drives the circle post editor under Robolectric. Each test starts the app as a fresh user, makes
 * a circle, opens the editor for it and fills the editor's first two EditTexts: the title, then
 * the body. Drafts are counted through the drafts database helper, keyed by the circle id as a
 * string. A post is confirmed by reading the circle's thread list back through ServiceUtils.
 * Pictures reach the editor through its private insertPic by reflection. The last test checks that
 * each full-text view's two JSON writers agree.
 */
package com.velrivex.common.circle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.garnefen.circle.XAlien;
import com.velrivex.common.TextPicView.FullTextBaseView;
import com.velrivex.common.TextPicView.FullTextView;
import com.velrivex.common.TextPicView.FullTextViewV7;
import com.velrivex.common.login.Pages;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** 发帖：标题、正文和图片；退出时存草稿，再进来接着编辑，发出后草稿删掉 */
@RunWith(RobolectricTestRunner.class)
public class ThreadPostTest {

	/**
	 * Sets the circle id through callMethod before popupPageAnim shows the page. The cast throws
	 * ClassCastException if the loader returns another page type.
	 */
	private static RichTextPageV7 open(XAlien app, int quan) throws Exception {
		IPage page = PageLoader.loadPage(PageLoader.PAGE_CIRCLERELEASETOPIC, app);
		page.callMethod("setCircleId", quan);
		app.popupPageAnim(page, 1);
		return (RichTextPageV7) page;
	}

	/**
	 * Counts the rows the drafts query returns for this circle id with the fixed "0" argument; the
	 * tests wait for it to become 1 or 0.
	 */
	private static int drafts(int quan) {
		return DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, quan + "", "0").size();
	}

	/**
	 * Waits until a dialog that is still showing holds a view with this text, then clicks it;
	 * isShowing skips dialogs already dismissed that still carry the same button.
	 */
	private static void answer(String button) throws Exception {
		Circles.click(Circles.await(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && Pages.text(d.getWindow().getDecorView(), button) != null) return Pages.text(d.getWindow().getDecorView(), button);
			}
			return null;
		}));
	}

	@Test
	public void draftIsKeptThenPostedToTheCircle() throws Exception {
		XAlien app = Circles.start("发帖人");
		final int quan = Circles.circle(Circles.name("爬山"), false);

		final RichTextPageV7 editor = open(app, quan);
		// Waits until the editor has built at least two EditTexts; index 0 is the title, as the
		// later check on the reopened page shows, and index 1 the body.
		List<EditText> fields = Circles.await(() -> Circles.all(editor, EditText.class).size() >= 2 ? Circles.all(editor, EditText.class) : null);
		fields.get(0).setText("周末去哪");
		fields.get(1).requestFocus();
		fields.get(1).setText("去爬香山");
		Circles.click(Pages.field(editor, "mBack"));
		// Answers the dialog raised by the back button with 是 to keep the draft.
		answer("是");
		// 存好草稿后页面才关（它关时的返回键会落到当时最上面的页）：等它关掉再打开
		Circles.await(() -> drafts(quan) == 1 && Pages.page(app, RichTextPageV7.class) == null);

		// Reopening the editor for the same circle raises a dialog offering 继续, which loads the
		// saved draft back into the fields.
		final RichTextPageV7 again = open(app, quan);
		answer("继续");
		Circles.await(() -> Circles.all(again, EditText.class).get(0).getText().toString().equals("周末去哪"));
		EditText text = Circles.all(again, EditText.class).get(1);
		text.requestFocus();
		text.append("，带上水");
		// 选图页选好的图片交给编辑器（选图页 onChoose 的那一步）
		Method pick = RichTextPageV7.class.getDeclaredMethod("insertPic", String[].class);
		// insertPic is private, so it is reached by reflection with setAccessible.
		pick.setAccessible(true);
		// The (Object) cast makes invoke take the array as the single argument instead of
		// spreading it as varargs.
		pick.invoke(again, (Object) new String[]{Circles.picture()});
		Circles.click(Pages.field(again, "mReleaseBtn"));
		// The post is done once page 1 (20 per page) of the circle lists this title first, its
		// first picture has an http URL rather than the local path, and the draft is gone.
		Circles.await(() -> {
			CircleInfo.CircleInfoAndList list = ServiceUtils.getCircleInfoAndList(new JSONObject().put("quan_id", quan).put("page", 1).put("page_size", 20));
			return list.threadInfos != null && "周末去哪".equals(list.threadInfos.get(0).circleNote_title)
					&& list.threadInfos.get(0).content_img.get(0).url.startsWith("http") && drafts(quan) == 0;
		});
	}

	/** 新帖没发也没退出，页面几次转到后台：草稿箱里只留一份最新的草稿 */
	@Test
	public void stoppingTwiceKeepsOneDraft() throws Exception {
		XAlien app = Circles.start("发帖人");
		final int quan = Circles.circle(Circles.name("划船"), false);
		final RichTextPageV7 editor = open(app, quan);
		final List<EditText> fields = Circles.await(() -> Circles.all(editor, EditText.class).size() >= 2 ? Circles.all(editor, EditText.class) : null);
		fields.get(0).setText("周末划船");
		fields.get(1).requestFocus();
		fields.get(1).setText("去北海");
		// onStop is called directly, as if the page went to the background, and the first draft is
		// awaited before the title changes.
		editor.onStop();
		Circles.await(() -> drafts(quan) == 1);
		fields.get(0).setText("周日划船");
		editor.onStop();
		// Waits for a draft holding the new title, then requires that it replaced the first draft
		// rather than being stored beside it.
		Circles.await(() -> DraftsDatabaseHelper.queryData(DraftsDatabaseHelper.DATABASE_PATH, quan + "", "0").stream().anyMatch(d -> d.drafts_content.contains("周日划船")));
		assertEquals(1, drafts(quan));
	}

	/** 光标在正文开头时一次选两张图：两张图按选的顺序排在正文前面 */
	@Test
	public void picturesAtTextStartKeepTheChosenOrder() throws Exception {
		XAlien app = Circles.start("发帖人");
		final RichTextPageV7 editor = open(app, Circles.circle(Circles.name("看海"), false));
		EditText text = Circles.await(() -> Circles.all(editor, EditText.class).size() >= 2 ? Circles.all(editor, EditText.class).get(1) : null);
		long t = SystemClock.uptimeMillis();
		// A bare ACTION_UP at (0,0) is dispatched to the body, as the end of a tap, before it gets
		// focus.
		text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
		text.requestFocus();
		text.setText("海边");
		// Offset 0 puts the cursor before 海边, where both pictures must be inserted.
		text.setSelection(0);
		FullTextBaseView body = Pages.field(editor, "mFullTextView");
		Circles.click(Pages.field(body, "photoBtn"));
		String first = Circles.picture(), second = Circles.picture();
		Method pick = RichTextPageV7.class.getDeclaredMethod("insertPic", String[].class);
		pick.setAccessible(true);
		pick.invoke(editor, (Object) new String[]{first, second});
		// getPictureList must return the two paths in the order they were chosen, first then
		// second.
		assertEquals(List.of(first, second), body.getPictureList());
	}

	/** 标题和正文带引号、换行和反斜杠：拼出来的正文 JSON 能原样读回 */
	@Test
	public void quotesAndLineBreaksReadBack() throws Exception {
		// The title holds embedded quotes, and the text holds a newline and a trailing backslash,
		// all of which JSON must escape.
		String json = new JSONObject().put("title", "说\"走\"就走").put("content", new JSONArray()
				.put(new JSONObject().put("src", "").put("text", "第一行\n第二行 C:\\").put("type", 0))).toString();
		FullTextView body = new FullTextView(Pages.start());
		body.setContentFromJson(json);
		// The Ver1 output, parsed and re-serialized by JSONObject, must equal getContentByJson, so
		// both writers escape these characters the same way.
		assertEquals(body.getContentByJson(), new JSONObject(body.getContentByJsonVer1()).toString());
		// The V7 view is built on the same context and checked the same way with its
		// getContentByJsonver1.
		FullTextViewV7 v7 = new FullTextViewV7(body.getContext());
		v7.setContentFromJson(json);
		assertEquals(v7.getContentByJson(), new JSONObject(v7.getContentByJsonver1()).toString());
	}
}
