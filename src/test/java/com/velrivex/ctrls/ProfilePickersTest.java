/*
 * Drives the edit-profile page through its album and birthday pickers in a started app. Each test
 * uses a fresh account whose birthday is set to 1995-6-15 beforehand. Setup opens the my page,
 * waits for the nickname, taps its edit area, and waits until the edit page has loaded myInfo. The
 * tests read private fields through Pages.field. The album test adds two photos to the media
 * store, picks the newer one through the picker and clip pages, checks that the uploaded copy is
 * square, and then deletes it in the browser. The birthday test turns the year wheel back one row
 * and checks both the page and the server.
 */
package com.velrivex.ctrls;

import static com.velrivex.common.login.Pages.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.velrivex.common.circle.ImageBrowserNoTitle;
import com.velrivex.common.friendbytag.MImagePage;
import com.velrivex.common.friendbytag.MPhotoPickerPage;
import com.velrivex.common.login.Pages;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.common.mypage.EditUserInfoPage2;
import com.velrivex.common.mypage.MyPage;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.photopicker.ImageStore;
import com.velrivex.common.pickerview.lib.WheelView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 编辑资料页（我的页 → 编辑）里的选图、看图删图和选日期：相册来自手机媒体库，图片经 OSS 上传 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePickersTest {
	/**
	 * Set anew by editPage before each test.
	 */
	XAlien app;
	EditUserInfoPage2 edit;

	@Before
	public void editPage() throws Exception {
		app = start();
		account(newPhone(), "pw1234", "相册主");
		// Saved on the server before any page opens, so the date picker starts from a known date.
		ReqData.reqEditBirthDayData("1995", "6", "15");
		app.openMePage();
		idle();
		MyPage my = page(app, MyPage.class);
		// The nickname showing means the my page has loaded this account's data, so the edit page
		// opens with it.
		until(() -> "相册主".contentEquals(((TextView) field(my, "tvName")).getText()));
		((View) field(my, "mEditLayout")).performClick();
		idle();
		edit = page(app, EditUserInfoPage2.class);
		until(() -> field(edit, "myInfo") != null);
	}

	/** 手机里的一张图：先在媒体库登记一行，再把图写进它给的文件（媒体库记下 _data 路径） */
	private static String photo(String name, int color, long modified) throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		row.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
		// Inserting the row first gives a URI whose file the bitmap is then written to.
		// DATE_MODIFIED decides the picker's order.
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// A 120×90 solid image, wider than it is tall, so a square clip shows up as 90×90.
		Bitmap bmp = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (OutputStream out = cr.openOutputStream(uri)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns the recorded path so it can be compared with the picker's entries.
		return path(cr, uri);
	}

	private static String path(ContentResolver cr, Uri uri) {
		// Reads the DATA column of the single row at uri.
		try (Cursor c = cr.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			c.moveToFirst();
			return c.getString(0);
		}
	}

	@Test
	public void albumPhotoPickedFromThePhoneIsClippedUploadedThenDeletedInTheBrowser() throws Exception {
		// Modified times of 1000 and 2000 put newer first in the picker.
		String older = photo("older.jpg", 0xff3366cc, 1000), newer = photo("newer.jpg", 0xffcc6633, 2000);
		GridView grid = field(edit, "mGridView");
		grid.performItemClick(null, 0, 0); // 相册最后一格“添加”
		idle();
		((View) field(page(app, PublishEntryPage.class), "photosBtn")).performClick();
		idle();
		MImagePage list = find(page(app, MPhotoPickerPage.class), MImagePage.class);
		ImageStore.ImageInfo[] shown = field(list, "imgInfos");
		assertArrayEquals(new String[] {newer, older}, new String[] {shown[0].image, shown[1].image});
		// ThumbItem is looked up by its nested name so the test can wait for a thumbnail view and
		// click it.
		Class<? extends View> thumb = Class.forName(MImagePage.class.getName() + "$ThumbItem").asSubclass(View.class);
		until(() -> find(list, thumb) != null);
		find(list, thumb).performClick();
		idle();
		OpusImageClipPage clip = page(app, OpusImageClipPage.class);
		((View) field(clip, "btnNext")).performClick();
		List<Object> album = field(edit, "data");
		until(() -> album.size() == 2 && Pages.<String>field(album.get(0), "imgPath").startsWith("http"));
		try (InputStream in = new URL(Pages.<String>field(album.get(0), "imgPath")).openStream()) {
			Bitmap stored = BitmapFactory.decodeStream(in); // OSS 里存的是裁成方形的图
			// The 120×90 photo comes back as 90×90.
			assertEquals(90, stored.getWidth());
			assertEquals(90, stored.getHeight());
		}

		grid.performItemClick(null, 0, 0); // 点开这张图：看图页，删除 → 确认
		idle();
		ImageBrowserNoTitle browser = page(app, ImageBrowserNoTitle.class);
		((View) field(browser, "delete")).performClick();
		idle();
		// The confirmation is a popup window, found as the latest one, and its 删除 text view is
		// clicked.
		text(shadowOf(app.getApplication()).getLatestPopupWindow().getContentView(), "删除").performClick();
		// The delete is finished when the album list is back to one entry.
		until(() -> album.size() == 1);
	}

	/** 生日行 → 选日期页从已存的生日起；年轮往下拨一行 → 确认：页上和服务器都是前一年 */
	@Test
	public void birthdayPickedOnTheWheelsIsSaved() throws Exception {
		edit.findViewById(R.id.editpage_btn3id).performClick();
		idle();
		PickerDatePage picker = page(app, PickerDatePage.class);
		WheelView year = field(picker, "wv_year");
		// The year wheel starts on the saved 1995.
		assertEquals("1995年", year.getAdapter().getItem(year.getCurrentItem()));
		// One wheel row is taken as a fifth of the wheel's height: a 500-pixel wheel gives 100.
		float row = year.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		// Down at y 100, then move and up at 100 plus one row, so the drag is exactly one item
		// long.
		for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 1}, {MotionEvent.ACTION_UP, 1}}) {
			year.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, 100 + e[1] * row, 0));
		}
		((View) field(picker, "mOKBtn")).performClick();
		// Waits for the picker to close before reading the page, then for the server's user data
		// to show the new year.
		until(() -> page(app, PickerDatePage.class) == null);
		// The page writes the date unpadded, as year-month-day.
		assertEquals("1994-6-15", ((TextView) field(edit, "tvBirthDay")).getText().toString());
		until(() -> "1994".equals(ReqData.reqLoginUserData().mInfo.year));
	}
}
