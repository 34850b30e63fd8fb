/*
 * Drives the account screens under Robolectric against a test server: registering from the login
 * screen, resetting a password with a phone's SMS code, and binding then verifying a phone from
 * the profile screen. Every test begins in setUp, which starts the server and logs out. Instead of
 * a phone, the tests read the SMS codes the server records in its smsCodes map. After each click a
 * test waits on the main looper through TestServer.idleUntil for a toast or a state change, so its
 * assertions see the result of the background request.
 */
package pocket.xdf.userInfo;

import static pocket.xdf.AccountTest.opened;
import static pocket.xdf.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import pocket.xdf.AccountTest;
import pocket.xdf.Main1Activity;
import pocket.xdf.R;
import pocket.xdf.TestServer;
import pocket.xdf.more.ProfileInfoActivity;
import pocket.xdf.utility.NetWork;
import pocket.xdf.utility.Utils;
import school.server.SchoolServer;

/** Registering, resetting a password by SMS code, binding and verifying a phone. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	/**
	 * Kept so tests can read server.smsCodes, the codes the server sent, keyed by phone number.
	 */
	SchoolServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		// Clears any user a previous test left logged in, so each test sets up its own account.
		Utils.UserLogout();
	}

	static String newPhone() {
		// Builds an 11-digit number from "139" and eight zero-padded digits, so nextInt giving 42
		// yields "13900000042"; being random, repeated runs rarely reuse a phone the server
		// already holds.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** Taps the button and waits for the toast it ends with. */
	String tap(Activity screen, int id) throws Exception {
		// Resetting first means the toast read below can only come from this click, not from an
		// earlier one.
		ShadowToast.reset();
		screen.findViewById(id).performClick();
		// Polls the main looper until some toast is shown, since the request behind the button may
		// finish after performClick returns.
		TestServer.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void registeringChecksTheFormThenGoesBackToLoginWithTheNewAccount() throws Exception {
		Main1Activity login = Robolectric.buildActivity(Main1Activity.class).setup().get();
		login.findViewById(R.id.regnavi).performClick();
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, opened(RegistActivity.class)).setup().get();
		// Opening registration finishes the login screen, so the new account is checked later on a
		// fresh Main1Activity.
		assertTrue(login.isFinishing());

		type(regist, R.id.txtusername, "new.school.test");
		// A name with no "@" is rejected as a bad email format.
		assertEquals("邮箱格式不正确", tap(regist, R.id.btnregist));
		type(regist, R.id.txtusername, "student@school.test");
		type(regist, R.id.txtnickname, "小新");
		type(regist, R.id.txtpassword, "abc123");
		type(regist, R.id.txtcfmpwd, "abc124");
		assertEquals("两次输入的密码不一致", tap(regist, R.id.btnregist));
		type(regist, R.id.txtcfmpwd, "abc123");
		// With matching passwords the form passes, but the server refuses this address as already
		// used, and the screen stays open.
		assertEquals("注册失败，此邮箱已被使用", tap(regist, R.id.btnregist));
		assertFalse(regist.isFinishing());

		// nanoTime gives an address that no earlier run is likely to have registered.
		String email = "x" + System.nanoTime() + "@school.test";
		type(regist, R.id.txtusername, email);
		assertEquals("注册成功！", tap(regist, R.id.btnregist));
		assertTrue(regist.isFinishing());
		// The login screen reopened after success has the new email filled in, and the account
		// then logs in with the chosen password and nickname.
		Main1Activity back = Robolectric.buildActivity(Main1Activity.class, opened(Main1Activity.class)).setup().get();
		assertEquals(email, ((TextView) back.findViewById(R.id.txtname)).getText().toString());
		// Code 1 is what a successful login gives in these tests; the reset test below gets 201
		// for a stale password.
		assertEquals(1, TestServer.login(email, "abc123").mCode);
		assertEquals("小新", Utils.GetUserInfo().m_strNickName);
	}

	@Test
	public void aPasswordIsResetInThreeStepsWithTheCodeSentToThePhone() throws Exception {
		// The new account's password is "123456", which the logins at the end of this test and the
		// next rely on.
		String email = AccountTest.newUser();
		String phone = newPhone();
		// The phone is bound directly through the network tasks, using the code read from the
		// server, so the reset screen has a known phone to find.
		NetWork.NetWorkSendSms send = new NetWork.NetWorkSendSms();
		send.phone = phone;
		TestServer.run(send);
		NetWork.NetWorkBindPhone bind = new NetWork.NetWorkBindPhone();
		bind.phone = phone;
		bind.smsCode = server.smsCodes.get(phone);
		assertEquals(1, TestServer.run(bind).mCode);
		// Logged out so that the reset starts from the login screen's forget link.
		Utils.UserLogout();

		Main1Activity login = Robolectric.buildActivity(Main1Activity.class).setup().get();
		login.findViewById(R.id.forget).performClick();
		ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, opened(ResetPasswordActivity.class)).setup().get();
		// "13900000000" is expected to belong to no account, so the first step stops with an
		// account-not-found toast.
		type(reset, R.id.editTextPhone, "13900000000");
		assertEquals("此账号不存在", tap(reset, R.id.save));
		type(reset, R.id.editTextPhone, phone);
		// A known phone gives no toast; instead the screen moves to step 1 and shows layout2, so
		// the test waits on step rather than using tap.
		reset.findViewById(R.id.save).performClick();
		TestServer.idleUntil(() -> reset.step == 1);
		assertEquals(View.VISIBLE, reset.layout2.getVisibility());

		type(reset, R.id.editTextCode, "x");
		assertEquals("验证码不正确", tap(reset, R.id.save));
		// A wrong code keeps the screen on step 1.
		assertEquals(1, reset.step);
		type(reset, R.id.editTextCode, server.smsCodes.get(phone));
		reset.findViewById(R.id.save).performClick();
		// The right code moves the screen to step 2, where layout3 takes the new password.
		TestServer.idleUntil(() -> reset.step == 2);
		assertEquals(View.VISIBLE, reset.layout3.getVisibility());

		type(reset, R.id.textview_edit_2, "654321");
		type(reset, R.id.textview_edit_3, "654320");
		assertEquals("两次填写的密码不一致", tap(reset, R.id.save));
		type(reset, R.id.textview_edit_3, "654321");
		assertEquals("修改密码成功", tap(reset, R.id.save));
		// A successful change closes the screen; afterwards the old password gives 201 and the new
		// one gives 1.
		assertTrue(reset.isFinishing());
		assertEquals(201, TestServer.login(email, "123456").mCode);
		assertEquals(1, TestServer.login(email, "654321").mCode);
	}

	@Test
	public void aPhoneIsBoundWithTheCodeSentToItAndAKnownPhoneIsVerified() throws Exception {
		String email = AccountTest.newUser();
		// The controller is kept so that the profile can be paused and resumed after verification
		// and then re-read.
		ActivityController<ProfileInfoActivity> profile = Robolectric.buildActivity(ProfileInfoActivity.class).setup();
		TextView link = (TextView) profile.get().findViewById(R.id.textview_bind_phone);
		assertEquals("绑定 >", link.getText().toString());
		link.performClick();
		PhoneActivity number = Robolectric.buildActivity(PhoneActivity.class, opened(PhoneActivity.class)).setup().get();
		// Saving with no phone entered only prompts for one.
		assertEquals("请输入您的手机号", tap(number, R.id.save));
		String phone = newPhone();
		type(number, R.id.editTextPhone, phone);
		number.findViewById(R.id.save).performClick();
		// A phone number gives no toast: the screen closes and VerifyActivity follows, and the
		// code reaches server.smsCodes only after that, hence the wait below.
		assertTrue(number.isFinishing());

		VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, opened(VerifyActivity.class)).setup().get();
		TestServer.idleUntil(() -> server.smsCodes.containsKey(phone));
		type(verify, R.id.editTextCode, "x");
		assertEquals("验证失败，验证码不正确", tap(verify, R.id.save));
		type(verify, R.id.editTextCode, server.smsCodes.get(phone));
		assertEquals("验证成功！", tap(verify, R.id.save));
		assertTrue(verify.isFinishing());
		profile.pause().resume();
		// The profile masks digits 3 to 6, so "13912345678" shows as "139****5678", and the bind
		// link is hidden once the phone is verified.
		assertEquals(phone.substring(0, 3) + "****" + phone.substring(7),
				((TextView) profile.get().findViewById(R.id.textview_phone)).getText().toString());
		assertEquals(View.INVISIBLE, link.getVisibility());

		// A phone the account has but hasn't confirmed: the link sends it a code to verify.
		AccountTest.serverUser().put("MobileStatus", 0);
		// Logging in again brings the server's MobileStatus of 0 into the app, so the profile
		// offers to verify rather than bind.
		TestServer.login(email, "123456");
		ProfileInfoActivity again = Robolectric.buildActivity(ProfileInfoActivity.class).setup().get();
		TextView verifyLink = (TextView) again.findViewById(R.id.textview_bind_phone);
		assertEquals("验证 >", verifyLink.getText().toString());
		// Removing the old code means the wait below passes only once the verify link has sent a
		// new one.
		server.smsCodes.remove(phone);
		verifyLink.performClick();
		VerifyActivity own = Robolectric.buildActivity(VerifyActivity.class, opened(VerifyActivity.class)).setup().get();
		TestServer.idleUntil(() -> server.smsCodes.containsKey(phone));
		type(own, R.id.editTextCode, server.smsCodes.get(phone));
		assertEquals("验证成功！", tap(own, R.id.save));
		// Verifying sets MobileStatus to 1 both in the app's user info and on the server's record.
		assertEquals(1, Utils.GetUserInfo().MobileStatus);
		assertEquals(1, AccountTest.serverUser().getInt("MobileStatus"));
	}
}
