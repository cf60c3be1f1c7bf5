/*
 * Covers two ways a show gets published. The first test goes through the friend page's publish and
 * album buttons and feeds a generated picture to the photo picker's listener. It then passes
 * through the clip page and the publish page, with text that contains a topic, and waits for the
 * show to appear both in the friend feed and on the user page opened for the logged-in uid. The
 * second test delivers an ACTION_SEND image intent to the running activity through reflection and
 * publishes from the share publish page. The picture helper writes the JPEG that both tests use.
 */
package com.velrivex.common.friendpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 发布秀：好朋友页的发布按钮 → 从相册选图 → 裁剪页（1280310）→ 发布页（1280185）写字带话题 → 上传，秀出现在好朋友页和自己的秀里 */
@RunWith(RobolectricTestRunner.class)
public class PublishShowTest {

	@Test
	public void pickedPictureIsClippedUploadedAndShownInFeedAndOnAuthorsPage() throws Exception {
		XAlien app = Pages.start();
		Shows.follower("发布者");
		app.openFriendPage();
		Pages.idle();
		FriendPage1 friend = Pages.page(app, FriendPage1.class);
		((View) Pages.field(friend, "mPublishIcon")).performClick();
		((View) Pages.field(friend, "btnAlbum")).performClick();
		Pages.idle();

		// 相册里选的图（选图页把路径交给它的监听）
		File pic = picture("pick.jpg");
		MPhotoPickerPage picker = Pages.page(app, MPhotoPickerPage.class);
		((MPhotoPickerPage.OnChooseImageListener) Pages.field(picker, "mOnChooseImageListener")).onChoose(new String[]{pic.getPath()});
		Pages.idle();

		OpusImageClipPageNew clip = Pages.page(app, OpusImageClipPageNew.class);
		((View) Pages.field(clip, "btnNext")).performClick();
		// Clicking next on the clip page opens the publish page later rather than at once, so the
		// test polls for the page instead of looking it up right away.
		Pages.until(() -> Pages.page(app, PulishShowPageV2.class) != null);
		PulishShowPageV2 publish = Pages.page(app, PulishShowPageV2.class);
		((EditText) Pages.field(publish, "etText")).setText("晒一张 #蓝天#");
		((View) Pages.field(publish, "btnNext")).performClick();

		// The click on the publish page's next is not awaited directly. Instead the feed list of
		// the same friend page is polled until the uploaded show appears.
		FriendOpusListPage list = Pages.find(friend, FriendOpusListPage.class);
		List<PageDataInfo.OpusInfo> datas = Pages.field(list, "datas");
		Pages.until(() -> datas.size() == 1);
		assertTrue(datas.get(0).contentSource.contains("#蓝天#"));
		// A bigImage that starts with "http" shows that the local file was replaced by an uploaded
		// address.
		assertTrue(datas.get(0).bigImage.startsWith("http"));
		IPage user = PageLoader.loadPage(1280065, app);
		app.popupPage(user, true);
		// setUserId is called after popupPage, and the user page's list fills afterwards, which is
		// why listOpusData is polled.
		user.callMethod("setUserId", Configure.getLoginUid());
		List<PageDataInfo.OpusInfo> mine = Pages.field(user, "listOpusData");
		Pages.until(() -> mine.size() == 1);
		// The same artId in the feed and on the user page ties both lists to the one upload.
		assertEquals(datas.get(0).artId, mine.get(0).artId);
		((View) Pages.field(user, "btnBack")).performClick();
	}

	/** 别的应用分享进来的图（发布页 12801851）：发布，回到好朋友页，秀在最上面，弹出回到原应用的提示 */
	@Test
	public void pictureSharedFromAnotherAppIsPublished() throws Exception {
		XAlien app = Pages.start();
		Shows.follower("分享者");
		// The two extras carry the share text and a timestamp. The text becomes the show's content
		// that is asserted at the end.
		Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture("share.jpg")))
				.putExtra("circle.share.text", "从相册分享").putExtra("circle.share.time", System.currentTimeMillis());
		// Activity.onNewIntent is protected, so reflection with setAccessible is used to deliver
		// the intent to the activity that is already running.
		Method newIntent = XAlien.class.getDeclaredMethod("onNewIntent", Intent.class);
		newIntent.setAccessible(true);
		newIntent.invoke(app, share);
		Pages.until(() -> Pages.page(app, PulishShowPage.class) != null);
		((View) Pages.field(Pages.page(app, PulishShowPage.class), "btnNext")).performClick();
		Pages.until(() -> Pages.page(app, FriendPage1.class) != null);
		List<PageDataInfo.OpusInfo> datas = Pages.field(Pages.find(Pages.page(app, FriendPage1.class), FriendOpusListPage.class), "datas");
		Pages.until(() -> datas.size() == 1);
		assertEquals("从相册分享", datas.get(0).contentSource);
		// The prompt text must be found in the activity's decor view after publishing has returned
		// to the friend page.
		assertNotNull(Pages.text(app.getWindow().getDecorView(), "返回原应用"));
	}

	/**
	 * Writes a 64x48 single-colour JPEG into the app's files dir and returns it. FileOutputStream
	 * overwrites a file of the same name, so each call leaves a fresh picture.
	 */
	private static File picture(String name) throws Exception {
		File pic = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return pic;
	}
}
