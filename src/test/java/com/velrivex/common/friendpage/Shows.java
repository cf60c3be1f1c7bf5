/*
 * Sets up accounts and shows for the friend page tests through Pages and ReqData. author makes an
 * account and publishes as it. publish switches the login to another account for a moment and then
 * restores the one saved before the switch. follower makes an account and follows the given uids.
 * The tests call follower after author, so the follower is the account left in place.
 */
package com.velrivex.common.friendpage;

import com.garnefen.stub.Backend;
import com.garnefen.circle.Configure;
import com.velrivex.common.login.Pages;
import com.velrivex.common.mypage.ReqData;

/** Helpers of the shows tests: accounts and their shows made through the app's own calls, then the app started logged in. */
public class Shows {
	/** A new account that publishes these shows, oldest first (Pages.account's user). */
	static String[] author(String nickname, String... contents) throws Exception {
		String[] who = Pages.account(Pages.newPhone(), "abc123", nickname);
		publish(who, contents);
		return who;
	}

	/** Publishes shows as that account, then logs back in as whoever was logged in. */
	public static void publish(String[] who, String... contents) {
		// back is built uid first, in the same order as the array that Pages.account returns,
		// because Pages.as is given both kinds of array.
		String[] back = {Configure.getLoginUid(), Configure.getLoginToken(), Configure.getRefreshToken(), Configure.getLoginPhoneNum()};
		Pages.as(who);
		// Every show points to the same image URL at 300x300. The contents are published in
		// argument order, so the last one is the newest.
		for (String c : contents) ReqData.subNewOpus(null, c, Backend.url("/files/show.jpg"), 300, 300);
		Pages.as(back);
	}

	/** A new account following these users, logged in (the app already started). */
	static String[] follower(String nickname, String... follow) throws Exception {
		String[] me = Pages.account(Pages.newPhone(), "abc123", nickname);
		for (String f : follow) ReqData.reqAddFollow(me[0], f);
		Configure.setKOL("0");	// as the login page keeps it (user_idents.kol of the login answer)
		return me;
	}
}
