/*
 * Covers the login page's flows, with one started app per test. The login helper opens the page as
 * for a logged-out user and types in the phone and password. Each test then clicks a button and
 * polls Configure or the toast text until the server's answer arrives. Accounts are made with
 * account and then cleared with clearLoginInfo, so that only the page's own login can set the
 * logged-in state. Other tests cover social sign-in answers, a start from a shared picture, full
 * registration with a camera avatar and tags followed by logout and login, and a password reset by
 * verification code.
 */
package com.velrivex.common.login;

import static com.velrivex.common.login.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.garnefen.circle.Configure;
import com.garnefen.circle.R;
import com.garnefen.circle.XAlien;
import com.garnefen.circle.wxapi.WXEntryActivity;
import com.garnefen.stub.Backend;
import com.velrivex.common.friendpage.OpusImageClipPage;
import com.velrivex.framework.IPage;
import com.velrivex.framework.module.PageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Login, registration with its profile step, and reset password, from the login page as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest {
	XAlien app;

	@Before
	public void up() throws Exception {
		app = start();
	}

	/** The login page as XAlien opens it for a logged-out user, with the phone and password typed in. */
	private LoginPageV161 login(String phone, String pwd) {
		// After idle, page(...) looks up the login page that openLoginPage pushed onto the app.
		app.openLoginPage("", "", true, null);
		idle();
		LoginPageV161 page = page(app, LoginPageV161.class);
		((EditText) page.findViewById(R.id.phonenumEdit)).setText(phone);
		((EditText) page.findViewById(R.id.passwordEdit)).setText(pwd);
		return page;
	}

	@Test
	public void logsInWithPhoneAndPassword() throws Exception {
		String phone = newPhone();
		String uid = account(phone, "pw1234", "小明")[0];
		// Clearing the login info first means Configure.isLogin can only turn true through the
		// login click.
		Configure.clearLoginInfo();
		LoginPageV161 page = login(phone, "pw1234");
		page.findViewById(R.id.loginBtn).performClick();
		until(() -> Configure.isLogin());
		assertEquals(uid, Configure.getLoginUid());
		assertEquals("小明", Configure.getNickname());
	}

	@Test
	public void wrongPasswordShowsTheServersRefusal() throws Exception {
		String phone = newPhone();
		account(phone, "right1", "小红");
		Configure.clearLoginInfo();
		login(phone, "wrong1").findViewById(R.id.loginBtn).performClick();
		// The refusal toast comes with the server's answer, so its text is polled rather than
		// asserted once.
		until(() -> "密码错误".equals(toast()));
		assertFalse(Configure.isLogin());
	}

	@Test
	public void emptyPasswordIsRefusedBeforeSending() throws Exception {
		// The size of Backend's log is taken before the click, so only requests made by this click
		// are checked. None of them may contain the login path.
		int before = Backend.log().size();
		login(newPhone(), "").findViewById(R.id.loginBtn).performClick();
		idle();
		// A single idle is enough here because the toast comes from the page's own check, with no
		// request made.
		assertEquals("请填写密码", toast());
		for (String line : Backend.log().subList(before, Backend.log().size())) assertFalse(line, line.contains("OAuth/Login"));
	}

	@Test
	public void logsInWithWeixinThroughTheSignInStandIn() throws Exception {
		login("", "").findViewById(R.id.weixinBtn).performClick();
		// The click starts an activity, and the intent it started is reused as the incoming answer
		// for WXEntryActivity.
		Intent answer = shadowOf(app.getApplication()).getNextStartedActivity(); // the WeChat client answers
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		until(() -> page(app, RegisterInformationPage.class) != null); // a first sign-in goes on to the profile
		assertFalse(Configure.getLoginUid().isEmpty());
	}

	@Test
	public void logsInWithWeiboThroughTheSignInStandIn() throws Exception {
		login("", "").findViewById(R.id.weiboBtn).performClick();
		until(() -> page(app, RegisterInformationPage.class) != null);
		// "4" is the login type this sign-in path is expected to store.
		assertEquals("4", Configure.getstrLoginType());
	}

	@Test
	public void logsInFromAPictureSharedIn() throws Exception {
		String phone = newPhone();
		account(phone, "share1", "分享者");
		Configure.clearLoginInfo();
		// The cleared state is saved so that the new XAlien built next starts logged out.
		Configure.saveConfig(app);
		// This is a second XAlien built with an image ACTION_SEND intent. It is expected to open
		// the share variant of the login page.
		XAlien shared = Robolectric.buildActivity(XAlien.class, new Intent(Intent.ACTION_SEND).setType("image/*")).setup().get();
		try {
			until(() -> page(shared, LoginPageV161ForShare.class) != null);
			LoginPageV161ForShare page = page(shared, LoginPageV161ForShare.class);
			((EditText) page.findViewById(R.id.phonenumEdit)).setText(phone);
			((EditText) page.findViewById(R.id.passwordEdit)).setText("share1");
			page.findViewById(R.id.loginBtn).performClick();
			until(() -> Configure.isLogin());
		} finally {
			// isShareByThirdApp is static, so it is reset whether or not the login succeeds, to
			// keep it from carrying into later tests.
			XAlien.isShareByThirdApp = false;
		}
	}

	/** A new user registers, completes the profile (camera avatar, nickname) and tags, logs out and logs in again. */
	@Test
	public void registersCompletesProfileLogsOutAndInAgain() throws Exception {
		login("", "").findViewById(R.id.registerBtn).performClick();
		idle();
		RegisterPage reg = page(app, RegisterPage.class);
		String phone = newPhone();
		((EditText) field(reg, "mPhoneNumInput")).setText(phone);
		((View) field(reg, "mVerificationcodeTx")).performClick();
		// The wait ends once code(phone) returns a value after the send click, and that value is
		// typed in next.
		until(() -> code(phone) != null);
		((EditText) field(reg, "mVerificationCodeInput")).setText(code(phone));
		((EditText) field(reg, "mPasswordInput")).setText("reg123");
		((View) field(reg, "mRegisterLayout")).performClick();
		until(() -> page(app, RegisterInformationPage.class) != null);

		RegisterInformationPage info = page(app, RegisterInformationPage.class);
		((EditText) info.findViewById(R.id.register_nickname_input)).setText("新人");
		info.findViewById(R.id.register_next_btn).performClick();
		// Next without an avatar is refused with a toast, which is checked at once without
		// waiting.
		assertEquals("请上传头像", toast());
		info.findViewById(R.id.register_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // 拍一张
		ShadowActivity.IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
		// The camera intent's EXTRA_OUTPUT names a file. The test writes a 64x64 PNG there and
		// then returns RESULT_OK.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		idle();
		((View) field(page(app, OpusImageClipPage.class), "btnNext")).performClick();
		until(() -> "上传头像成功".equals(toast()));
		info.findViewById(R.id.register_next_btn).performClick();
		until(() -> page(app, ChooseMyTagPageV160.class) != null);
		ChooseMyTagPageV160 tags = page(app, ChooseMyTagPageV160.class);
		until(() -> text(tags, "程序员") != null); // the catalogue shows ("I like" comes with its first three chosen)
		((View) text(tags, "程序员").getParent().getParent()).performClick();
		tags.findViewById(R.id.cyt_bottom_text).performClick();
		until(() -> Configure.isLogin());
		// Backend.call reads the user's chosen tag names with argument "2". Only the one tapped
		// tag is expected.
		assertEquals(Arrays.asList("程序员"), Backend.call("PeopleRoutes", "tagNames", Configure.getLoginUid(), "2"));

		IPage settings = PageLoader.loadPage(1280158, app);
		app.popupPage(settings, true);
		((View) field(settings, "unloginlayout")).performClick();
		// Logout asks for confirmation first, and the confirm button in the latest dialog is what
		// clears the login.
		text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
		until(() -> !Configure.isLogin());
		login(phone, "reg123").findViewById(R.id.loginBtn).performClick();
		until(() -> Configure.isLogin());
		assertEquals("新人", Configure.getNickname());
	}

	@Test
	public void resetsAForgottenPassword() throws Exception {
		String phone = newPhone();
		account(phone, "old111", "阿忘");
		Configure.clearLoginInfo();
		login(phone, "").findViewById(R.id.forgetpswBtn).performClick();
		idle();
		ResetPasswordPage reset = page(app, ResetPasswordPage.class);
		// The code held before the click is kept, so the wait below can tell when a new one has
		// been issued.
		String regCode = code(phone);
		((View) field(reset, "mVerificationcodeTx")).performClick();
		until(() -> !regCode.equals(code(phone)));
		((EditText) field(reset, "mVerificationCodeInput")).setText(code(phone));
		((EditText) field(reset, "mNewPasswordInput")).setText("new222");
		((View) field(reset, "mRegisterLayout")).performClick();
		until(() -> "修改成功，重新登录".equals(toast()));

		// Logging in with the new password shows that the reset reached the server.
		login(phone, "new222").findViewById(R.id.loginBtn).performClick();
		until(() -> Configure.isLogin());
	}
}
