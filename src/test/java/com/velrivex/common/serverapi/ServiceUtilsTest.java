/*
 * Drives ServiceUtils' login, city-list and post calls through a started app against a Backend
 * that is started once for the class. Each test first sets up a new XAlien activity. account()
 * registers a fresh phone through the verify-code and register calls, reading the code from the
 * backend, then logs in and saves the uid and token in Configure, so later calls in the test are
 * made as that user. The tests check both the decoded fields of a success and how a server refusal
 * comes back: code and msg set, result fields null.
 */
package com.velrivex.common.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garnefen.circle.Configure;
import com.garnefen.circle.XAlien;
import com.garnefen.stub.Backend;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ServiceUtils' calls end to end against the backend stand-in, as the app makes them once started. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest {
	/**
	 * This is the first number for fresh phones: 13700000000 plus nanoTime modulo 1000000. If
	 * nanoTime ends in 123456 the result is 13700123456. Each test takes phone++, so accounts made
	 * in one run never share a number.
	 */
	private static long phone = 13700000000L + System.nanoTime() % 1000000;

	@BeforeClass
	public static void backend() throws Exception {
		// One backend serves the whole class, started before any activity.
		Backend.start();
	}

	@Before
	public void app() {
		// Each test gets the app set up anew, so ServiceUtils always runs with a started app's
		// state.
		Robolectric.buildActivity(XAlien.class).setup();
	}

	private static PageDataInfo.LoginInfo login(String mobile, String pwd) throws Exception {
		return ServiceUtils.login(new JSONObject().put("username", mobile).put("password", pwd).put("type", "mobile"));
	}

	/** Registers a new mobile account and logs in with it; the login is kept in Configure as the login page does. */
	private static PageDataInfo.LoginInfo account(String mobile, String pwd) throws Exception {
		ServiceUtils.getVerityCodeVerSns(new JSONObject().put("phone", mobile));
		// The send call has just created this code, and the backend hands it back directly instead
		// of by SMS.
		String code = (String) Backend.call("AccountRoutes", "verifyCode", mobile);
		ServiceUtils.mobileRegisterVerSns(new JSONObject().put("reg_type", "mobile").put("mobile", mobile)
				.put("verify_code", code).put("pwd", pwd));
		PageDataInfo.LoginInfo info = login(mobile, pwd);
		// Later calls in the same test, such as establishCircle, rely on this saved uid and token.
		Configure.setLoginUid(info.userId);
		Configure.setLoginToken(info.token);
		return info;
	}

	@Test
	public void loginReadsTokenOrServersRefusal() throws Exception {
		String mobile = String.valueOf(phone++);
		PageDataInfo.LoginInfo ok = account(mobile, "secret1");
		assertEquals(0, ok.code);
		assertNotNull(ok.userId);
		assertNotNull(ok.token);
		assertNotNull(ok.refreshToken);

		// A wrong password on the same number comes back with code 10006 and the server's message,
		// and no token is decoded.
		PageDataInfo.LoginInfo bad = login(mobile, "wrong");
		assertEquals(10006, bad.code);
		assertEquals("密码错误", bad.msg);
		assertNull(bad.token);
	}

	@Test
	public void cityListDecodesThreeLevels() throws Exception {
		List<PageDataInfo.CityInfo> list = ServiceUtils.getCityList(new JSONObject());
		// The first entry is the country, its first child a city, and that city's second child a
		// district. The last top-level entry has childs null, so a leaf keeps null rather than an
		// empty list.
		PageDataInfo.CityInfo china = list.get(0);
		assertEquals("中国", china.locationName);
		assertEquals("北京", china.childs.get(0).locationName);
		assertEquals("海淀区", china.childs.get(0).childs.get(1).locationName);
		assertNull(list.get(list.size() - 1).childs);
	}

	@Test
	public void postCreatesThreadOrReportsMissingContent() throws Exception {
		account(String.valueOf(phone++), "secret2");
		// Creates a circle to post into, named with the current phone counter so the name is new
		// each run. Its id is read from result.
		String quan = ServiceUtils.establishCircle(new JSONObject().put("name", "圈" + phone).put("qtag_id", "1")).result;
		PageDataInfo.CreatePost post = ServiceUtils.postCreatePost(new JSONObject().put("quan_id", quan)
				.put("title", "标题").put("content", "第一帖").put("type", "1").put("imgs", new JSONArray()));
		assertEquals(0, post.code);
		// Reads the stored thread back from the backend by thread_id to confirm the content
		// arrived.
		assertEquals("第一帖", Backend.call("CircleRoutes", "threadContent", post.thread_id));

		// The same post with empty content is refused with code 10001 and its msg, and thread_id
		// stays null.
		PageDataInfo.CreatePost empty = ServiceUtils.postCreatePost(new JSONObject().put("quan_id", quan)
				.put("title", "标题").put("content", "").put("type", "1").put("imgs", new JSONArray()));
		assertEquals(10001, empty.code);
		assertEquals("内容不能为空", empty.msg);
		assertNull(empty.thread_id);
	}
}
