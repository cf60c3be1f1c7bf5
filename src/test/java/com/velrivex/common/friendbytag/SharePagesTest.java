/*
 * Tests two share flows, each through the share sheet to a card page. One starts from a circle's
 * manager page, the other from a followed author's show in the friend feed. shareCard picks the
 * platform on the sheet and waits for the card's share button to become enabled. It then clicks
 * the button, runs the caller's check on what the platform SDK recorded, and waits for the card
 * page to close. Pictures are real 40×40 PNGs written to the app cache and uploaded through
 * ReqData.
 */
package com.velrivex.common.friendbytag;

import static com.velrivex.common.friendbytag.People.*;
import static com.velrivex.common.login.Pages.field;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.velrivex.common.friendpage.FriendOpusListPage;
import com.velrivex.common.friendpage.FriendPage1;
import com.velrivex.common.friendpage.OpusDetailShowView;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;
import com.velrivex.common.serverapi.ServiceUtils;
import com.velrivex.ctrls.LoadMoreRecyclerView;
import com.velrivex.framework.IPage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing through the "share to" sheet (1280187): a circle's card (1280208) to WeChat, a show's card (1280207) to QQ. */
@RunWith(RobolectricTestRunner.class)
public class SharePagesTest {
	XAlien app;

	@Before
	public void up() throws Exception {
		app = Pages.start();
	}

	/** A picture uploaded to the stand-in (what the photo picker and upload would hand over); returns its URL. */
	String picture(String uid) throws Exception {
		// Each call rewrites the same pic.png in the app cache before uploading it.
		File f = new File(app.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The URL returned is the portfolioUrl of the upload answer.
		return ReqData.uploadImage(uid, f.getPath()).portfolioUrl;
	}

	/** The card page enables its button once its four pictures are in; the button hands the drawn card to the platform and closes. */
	<T extends View> T shareCard(int platform, Class<T> card, Runnable sent) throws Exception {
		shown(app, ShareMorePage.class).findViewById(platform).performClick();
		T page = shown(app, card);
		View share = page.findViewById(R.id.share);
		until(share::isEnabled);
		share.performClick();
		// The caller's check runs right after the click, before the wait for the card page to
		// close.
		sent.run();
		until(() -> Pages.page(app, card) == null);
		return page;
	}

	@Test
	public void circleCardIsSharedToWeChatFriend() throws Exception {
		String[] me = user("圈主丙");
		String icon = picture(me[0]);
		// nanoTime() % 1000 varies the circle name between runs; result carries the new circle id
		// as a string.
		String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "分享圈" + System.nanoTime() % 1000)
				.put("qtag_id", "1").put("quan_icon", icon)).result;
		IPage manager = open(app, 1280275);
		// The manager page gets the new circle id, parsed from that string, before its member
		// container is awaited.
		manager.callMethod("getParams", Integer.parseInt(quan), "1", 1, null);
		until(() -> field(manager, "mMemberContainer") != null);
		((View) field(manager, "mShareLayout")).performClick();
		shareCard(R.id.weixinfriend, ShareFromCircleMember.class, () -> {
			// The first message recorded by the WeChat API factory must carry an image file with a
			// nonzero length.
			WXImageObject img = (WXImageObject) WXAPIFactory.sharedMessages.get(0).mediaObject;
			assertTrue(new File(img.imagePath).length() > 0);
		});
	}

	@Test
	public void showCardIsSharedToQQFriend() throws Exception {
		String[] author = user("秀主丁");
		// The author posts one show with the uploaded picture and its 40×40 size.
		ReqData.subNewOpus(null, "海边日落", picture(author[0]), 40, 40);
		String[] me = user("粉丝戊");
		// The fan follows the author, so the author's show appears in the fan's friend feed.
		ReqData.reqAddFollow(me[0], author[0]);
		Configure.setKOL("0");	// as the login page keeps it
		app.openFriendPage();
		Pages.idle();
		FriendOpusListPage list = Pages.find(Pages.page(app, FriendPage1.class), FriendOpusListPage.class);
		until(() -> ((List<?>) field(list, "datas")).size() == 1);
		// With datas holding exactly one show, the show row is taken as child 1 of the recycler.
		OpusDetailShowView item = (OpusDetailShowView) ((LoadMoreRecyclerView) field(list, "mRecyclerView")).getChildAt(1);
		((View) field(item, "mShareLayout")).performClick();
		// For QQ, the card image path is read from imageLocalUrl in the first recorded bundle.
		ShareFromFriendShow card = shareCard(R.id.qqfriend, ShareFromFriendShow.class, () -> assertTrue(new File(Tencent.sharedBundles.get(0).getString("imageLocalUrl")).length() > 0));
		assertTrue(!listening(card));	// the closed card page is off the event bus
	}
}
