/*
 * Exercises account calls of ServiceUtils against the local Backend. The tests cover a token
 * refreshed after it expires, refusal of a phone number that already belongs to another account,
 * and repeated logins by the same openid. The String array from Pages.account is read by position:
 * index 1 is compared with the saved login token, and index 3 is used as a phone number.
 */
package com.velrivex.common.serverapi;

import static com.velrivex.common.login.Pages.account;
import static com.velrivex.common.login.Pages.newPhone;
import static com.velrivex.common.login.Pages.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.garnefen.circle.Configure;
import com.garnefen.stub.Backend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ServiceUtils' account calls against the backend stand-in, where the pages' tests don't go. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

	@Test
	public void expiredTokenIsRefreshedAndTheCallRetried() throws Exception {
		start();
		String[] me = account(newPhone(), "pw1234", "小林");
		// The backend expires this account's token, so the next call can only succeed after a
		// refresh. The nickname shows that the retried call returned data, and the changed saved
		// token shows that a new one was stored.
		Backend.call("AccountRoutes", "expireToken", me[0]);
		assertEquals("小林", ServiceUtils.getLoginUserInfo(new JSONObject()).mInfo.nickName);
		assertNotEquals(me[1], Configure.getLoginToken());
	}

	@Test
	public void anotherAccountsNumberIsRefused() throws Exception {
		Backend.start();
		String taken = account(newPhone(), "pw1", "甲")[3];
		account(newPhone(), "pw2", "乙");
		// The number belongs to the first account, so both the verify-code request and the bind
		// request for it come back with the same code 10010. The bind refusal must also carry a
		// non-empty text2.
		assertEquals(10010, ServiceUtils.getVerityCodeVerSns(new JSONObject().put("phone", taken)).code);
		PageDataInfo.ResultMessage bind = ServiceUtils.getBindVerifyCode(new JSONObject().put("mobile", taken));
		assertEquals(10010, bind.code);
		assertFalse(bind.text2.isEmpty());
	}

	@Test
	public void sinaLoginKeepsTheAccountOfItsOpenId() throws Exception {
		Backend.start();
		// The openid is built from a new phone number, so it is unique per run and the first login
		// really is the first for that openid.
		JSONObject p = new JSONObject().put("openid", "sina-" + newPhone()).put("access_token", "t");
		PageDataInfo.WXLoginInfo first = ServiceUtils.Sinalogin(p), again = ServiceUtils.Sinalogin(p);
		// is_first_login is 1 only on the first call, and both calls resolve to the same user_id.
		assertEquals(1, first.is_first_login);
		assertEquals(0, again.is_first_login);
		assertEquals(first.user_id, again.user_id);
	}
}
