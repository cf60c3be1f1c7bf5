/*
 * Checks end to end that the meet page's feed gets a show posted by the logged-in user. After
 * registering and posting through ServiceUtils, the test opens the main page and polls the page's
 * private friendsOpusListInfo until that show's text appears.
 */
package com.velrivex.common.meetpage;

import static com.velrivex.common.login.Pages.*;

import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;
import com.velrivex.common.serverapi.PageDataInfo;
import com.velrivex.common.serverapi.ServiceUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetDatasThreadHandlerTest {

	@BeforeClass
	public static void backend() throws Exception {
		// Started once for the class; start() in the test calls Backend.start again before
		// building the activity.
		Backend.start();
	}

	/** 遇见页打开后由取数线程取热门作品（先缓存、再第一页），结果交回页面的列表。 */
	@Test
	public void meetPageFillsItsFeedFromTheWorkerThread() throws Exception {
		XAlien app = start();
		account(newPhone(), "feed12", "看秀的人");
		ServiceUtils.submitNewOpus(new JSONObject().put("content", "今天的晚霞")
				.put("cover_img_url", "http://api.service.example/files/sky.jpg"));
		app.openMainPage();
		until(() -> page(app, MeetPageV120.class) != null);
		// The list object is read once and polled afterwards, so the check only passes if the page
		// fills this same instance.
		PageDataInfo.FriendsOpusListInfo feed = field(page(app, MeetPageV120.class), "friendsOpusListInfo");
		until(() -> feed.mFriendsOpusList.stream().anyMatch(o -> "今天的晚霞".equals(o.contentSource)));
	}
}
