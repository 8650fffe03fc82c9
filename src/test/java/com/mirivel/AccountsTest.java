/*
 * Robolectric tests of the account screens run against StubServer: login, registration with SMS
 * codes, password reset and change, pay password change, the about page, logout, and logging in
 * again after an expired session. Each test sets up server state through ApiClient with member,
 * drives the screens by typing and clicking, then checks toasts, the screens that open and the
 * server's answer codes. profile chains member, login from the root screen and a home grid item to
 * reach the account page. serverCode makes an API call as the app's current user; the tests take
 * an answer of 0 as a live session.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirivel.activity.AboutActivity;
import com.mirivel.activity.AccountSecurityActivity;
import com.mirivel.activity.ChangePWActivity;
import com.mirivel.activity.ChangeZFPWActivity;
import com.mirivel.activity.DoingPutActivity;
import com.mirivel.activity.ForgetPW2Activity;
import com.mirivel.activity.ForgetPWActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.IAccountActivity;
import com.mirivel.activity.LoginUserActivity;
import com.mirivel.activity.RegisterCodeActivity;
import com.mirivel.activity.RegisteredUserActivity;
import com.mirivel.activity.RootActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.BankCard;
import com.mirivel.model.User;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppTestBase {

	static final String PHONE = "13800000001";

	/** A member registered on the server with a bank card bound, nobody signed in. */
	static void member(String phone, String password) throws Exception {
		ApiClient api = new ApiClient();
		api.register(phone, password, "11010519491231002X", "张三");
		// The code is read back from StubServer, and verifyCode must answer 0 before the login and
		// card binding below.
		assertEquals(0, api.verifyCode(phone, StubServer.smsCode(phone)).code);
		User u = api.login(phone, password);
		BankCard card = new BankCard();
		card.setCardNumber("6222020200112233445");
		card.setCardHolder("张三");
		assertEquals(0, api.bindBankCard(card, u.getUserId()).code);
		api.logout();
		// Clears the in-memory user so the app starts signed out, even though the API client
		// logged in here.
		AppManager.INSTANCE.setUser(null);
		// With sdk 0, login goes on to the home screen; the reader-choice test sets -1 to get a
		// different route.
		new BankNameLookup(RuntimeEnvironment.getApplication()).setSdk(0);
	}

	static LoginUserActivity loginScreen() {
		start(RootActivity.class, null);
		return next(LoginUserActivity.class);
	}

	static void submit(LoginUserActivity login, String phone, String password) {
		type(login, R.id.edTel, phone);
		type(login, R.id.edPassword, password);
		click(login, R.id.btnLogin);
	}

	static int serverCode() throws Exception {
		return new ApiClient().getAccountInfo(AppManager.INSTANCE.getUser().getUserId()).code;
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks the home grid item with this action. */
	static void item(Activity home, int action) {
		// Searches the whole window, starting from its decor view.
		View v = find(home.getWindow().getDecorView(), action);
		v.performClick();
		idle();
	}

	static View find(View v, int action) {
		// A match needs both a tag equal to the boxed action and a click listener, so a tagged
		// view without a listener is passed over. The search is depth-first in child order, the
		// first hit wins, and null comes back if nothing matches.
		if (Integer.valueOf(action).equals(v.getTag()) && v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), action);
				if (f != null) return f;
			}
		return null;
	}

	/** Log in on the app, then home's "我的信息". */
	static IAccountActivity profile() throws Exception {
		member(PHONE, "abc123");
		submit(loginScreen(), PHONE, "abc123");
		// 22 is the tag of the home item that opens the account page.
		item(next(Home2Activity.class), 22);
		return next(IAccountActivity.class);
	}

	@Test
	public void logInFromStartOpensHomeKeepsTheSessionAndRemembersThePhone() throws Exception {
		member(PHONE, "abc123");
		LoginUserActivity login = loginScreen();
		click(login, R.id.lin_switch);
		submit(login, PHONE, "abc123");
		next(Home2Activity.class);
		User stored = new LocalDatabase(RuntimeEnvironment.getApplication()).getUser();
		// The session is persisted locally with the same token the app holds in memory.
		assertEquals(AppManager.INSTANCE.getUser().getToken(), stored.getToken());
		assertEquals(0, serverCode());
		// A second trip through the root screen finds the phone number already filled in.
		login = loginScreen();
		assertEquals(PHONE, ((TextView) login.findViewById(R.id.edTel)).getText().toString());
	}

	@Test
	public void loginChecksFieldsAndShowsServerAnswers() throws Exception {
		member(PHONE, "abc123");
		LoginUserActivity login = loginScreen();
		click(login, R.id.btnLogin);
		assertEquals("请输入手机号码", toast());
		type(login, R.id.edTel, PHONE);
		click(login, R.id.btnLogin);
		assertEquals("请输入密码", toast());
		// An unregistered number and a wrong password each get their own message, and the screen
		// stays open.
		submit(login, "13900000009", "abc123");
		assertEquals("无法登录，请注册", toast());
		submit(login, PHONE, "wrong1");
		assertEquals("密码错误", toast());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void loginWithoutReaderGoesToReaderChoiceButACallerGetsItsResult() throws Exception {
		member(PHONE, "abc123");
		// With -1 instead of member's 0, login opens the reader-choice screen with fromAct 0.
		new BankNameLookup(RuntimeEnvironment.getApplication()).setSdk(-1);
		submit(loginScreen(), PHONE, "abc123");
		Intent choice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.mirivel.activity.DevChoiceActivity", choice.getComponent().getClassName());
		assertEquals(0, choice.getIntExtra("fromAct", -1));
		// When started with fromAct 100, login instead finishes with result 2320 for its caller.
		LoginUserActivity login = start(LoginUserActivity.class, new Intent().putExtra("fromAct", 100));
		submit(login, PHONE, "abc123");
		assertEquals(2320, shadowOf(login).getResultCode());
		assertTrue(login.isFinishing());
	}

	@Test
	public void registerWithSmsCodeThenLogIn() throws Exception {
		new BankNameLookup(RuntimeEnvironment.getApplication()).setSdk(0);
		LoginUserActivity login = loginScreen();
		click(login, R.id.btnRegister);
		RegisteredUserActivity reg = next(RegisteredUserActivity.class);
		type(reg, R.id.edTel, "13700000002");
		type(reg, R.id.edPassword, "pass66");
		type(reg, R.id.edPasswordR, "pass66");
		type(reg, R.id.edName, "李四");
		type(reg, R.id.edID, "11010519491231002X");
		click(reg, R.id.btnSubmit);
		RegisterCodeActivity code = next(RegisterCodeActivity.class);
		String first = StubServer.smsCode("13700000002");
		click(code, R.id.btnRegister);
		assertEquals("请输入手机验证码", toast());
		click(code, R.id.tvGet);
		// A second request during the countdown leaves the code unchanged.
		assertEquals(first, StubServer.smsCode("13700000002"));
		// the user leaves the screen during the countdown and comes back
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(code, "onPause");
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(code, "onResume");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		click(code, R.id.tvGet);
		assertNotEquals(first, StubServer.smsCode("13700000002"));
		// The superseded code is rejected; only the latest one completes registration.
		type(code, R.id.edCode, first);
		click(code, R.id.btnRegister);
		assertEquals("验证码错误", toast());
		type(code, R.id.edCode, StubServer.smsCode("13700000002"));
		click(code, R.id.btnRegister);
		assertEquals("注册成功", toast());
		// Success closes both the code screen and the form behind it.
		assertTrue(code.isFinishing() && reg.isFinishing());
		// The login screen from before registration is reused to sign in with the new account.
		submit(login, "13700000002", "pass66");
		assertEquals(0, serverCode());
	}

	@Test
	public void registerChecksRunInOrder() {
		RegisteredUserActivity reg = start(RegisteredUserActivity.class, null);
		// Each row types one field and expects the next message. Fields keep their earlier values
		// because the same form is reused, so the table pins the order of the checks from phone to
		// ID number.
		String[][] steps = { { "edTel", "", "请输入手机号码" }, { "edTel", "1380000", "手机号码格式不正确" },
				{ "edTel", PHONE, "请输入密码" }, { "edPassword", "abc12", "密码长度不符合,请重新输入" },
				{ "edPassword", "abc123", "两次密码输入不一致" }, { "edPasswordR", "abc123", "请输入姓名" },
				{ "edName", "张三", "请输入身份证号码" }, { "edID", "110105194912310021", "请输入正确的身份证号码" } };
		for (String[] s : steps) {
			// Field ids are resolved from their names at run time.
			type(reg, reg.getResources().getIdentifier(s[0], "id", reg.getPackageName()), s[1]);
			click(reg, R.id.btnSubmit);
			assertEquals(s[2], toast());
		}
		// No step reached the server, so no code is held for PHONE.
		assertEquals(null, StubServer.smsCode(PHONE));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		member(PHONE, "abc123");
		LoginUserActivity login = loginScreen();
		click(login, R.id.btnForgetPW);
		ForgetPWActivity forget = next(ForgetPWActivity.class);
		click(forget, R.id.btnSubmit);
		// Submitting before a code has been requested is refused.
		assertEquals("请先获取验证码", toast());
		type(forget, R.id.edTel, "1380000");
		click(forget, R.id.tv_getYZM);
		assertEquals("请正确填写手机号码", toast());
		type(forget, R.id.edTel, PHONE);
		click(forget, R.id.tv_getYZM);
		click(forget, R.id.btnSubmit);
		assertEquals("请填写验证码", toast());
		type(forget, R.id.edYZM, StubServer.smsCode(PHONE));
		click(forget, R.id.btnSubmit);
		ForgetPW2Activity set = next(ForgetPW2Activity.class);
		// Each row sets both fields; new123 from the last row stays in the first field for the
		// final submit, where only the confirmation is corrected.
		String[][] steps = { { "", "", "请填写新密码" }, { "new12", "new12", "密码长度不符" }, { "new123", "new124", "两次输入密码不一致" } };
		for (String[] s : steps) {
			type(set, R.id.edPW, s[0]);
			type(set, R.id.edPW2, s[1]);
			click(set, R.id.btnSubmit);
			assertEquals(s[2], toast());
		}
		type(set, R.id.edPW2, "new123");
		click(set, R.id.btnSubmit);
		assertEquals("密码设置成功", toast());
		// Both reset screens close, leaving the earlier login screen.
		assertTrue(set.isFinishing() && forget.isFinishing());
		submit(login, PHONE, "abc123");
		assertEquals("密码错误", toast());
		submit(login, PHONE, "new123");
		assertEquals(0, serverCode());
	}

	@Test
	public void profileShowsTheAccountAndChangesLoginPassword() throws Exception {
		IAccountActivity me = profile();
		assertEquals("张三", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
		assertEquals(PHONE, ((TextView) me.findViewById(R.id.tvPhone)).getText().toString());
		click(me, R.id.btnAccountSecurity);
		AccountSecurityActivity sec = next(AccountSecurityActivity.class);
		click(sec, R.id.btnlookforpassword);
		assertEquals(ForgetPWActivity.class.getName(), shadowOf(sec).getNextStartedActivity().getComponent().getClassName());
		click(sec, R.id.btndlpassword);
		ChangePWActivity change = next(ChangePWActivity.class);
		// Rows hold the old password, new password, confirmation and expected toast: blank fields,
		// a short password, a mismatch, an unchanged password, then a wrong old password.
		String[][] steps = { { "abc123", "", "", "请输入完整后再修改" }, { "abc123", "new12", "new12", "密码长度不符合" },
				{ "abc123", "new123", "NEW123", "两次新密码不一致" }, { "abc123", "abc123", "abc123", "新密码不能和原密码相同" },
				{ "wrong1", "new123", "new123", "原密码错误" } };
		for (String[] s : steps) {
			type(change, R.id.edOldPW, s[0]);
			type(change, R.id.edPW, s[1]);
			type(change, R.id.edPW2, s[2]);
			click(change, R.id.btnSubmit);
			assertEquals(s[3], toast());
		}
		// Only the old password needs retyping; new123 is still in both new fields from the last
		// row.
		type(change, R.id.edOldPW, "abc123");
		click(change, R.id.btnSubmit);
		assertEquals("密码修改成功", toast());
		assertTrue(change.isFinishing());
		// The server answers 2 for the old password and 0 for the new one.
		assertEquals(2, new ApiClient().login(PHONE, "abc123").code);
		assertEquals(0, new ApiClient().login(PHONE, "new123").code);
	}

	@Test
	public void changePayPasswordChecksTheOldOne() throws Exception {
		click(profile(), R.id.btnAccountSecurity);
		click(next(AccountSecurityActivity.class), R.id.btnzfpassword);
		ChangeZFPWActivity change = next(ChangeZFPWActivity.class);
		type(change, R.id.edOldPW, "abc123");
		type(change, R.id.edPW, "pay123");
		type(change, R.id.edPW2, "pay124");
		click(change, R.id.btnSubmit);
		assertEquals("两次新密码不一致", toast());
		// pay123 stays in the first new field, so correcting the confirmation leaves only the old
		// password to fail.
		type(change, R.id.edOldPW, "wrong1");
		type(change, R.id.edPW2, "pay123");
		click(change, R.id.btnSubmit);
		assertEquals("原密码错误", toast());
		type(change, R.id.edOldPW, "abc123");
		click(change, R.id.btnSubmit);
		assertEquals("密码修改成功", toast());
		// After the change, a further API change with abc123 among its arguments gets code 10.
		assertEquals(10, new ApiClient().changePayPassword(AppManager.INSTANCE.getUser().getUserId(), "pay999", "abc123").code);
	}

	@Test
	public void aboutChecksVersionAndDialsSupport() throws Exception {
		click(profile(), R.id.btnAbout);
		AboutActivity about = next(AboutActivity.class);
		click(about, R.id.rel_version);
		assertEquals("当前已是最新版本", toast());
		// The stub now reports a newer version, so the check shows a dialog; its negative button
		// is pressed before the support number is tried.
		StubServer.setVersion("9.0", false);
		click(about, R.id.rel_version);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		dialsSupport(about, R.id.rel_tel);
	}

	@Test
	public void followUsOpensItsPage() throws Exception {
		click(profile(), R.id.btnGZWM);
		next(DoingPutActivity.class);
	}

	@Test
	public void logOutEndsTheSessionAndClearsTheStoredUser() throws Exception {
		IAccountActivity me = profile();
		click(me, R.id.btnGoOut);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要注销吗？", shadowOf(dialog).getMessage().toString());
		String token = AppManager.INSTANCE.getUser().getToken();
		// Pressing the negative button carries out the logout that the following checks rely on.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		next(LoginUserActivity.class);
		assertTrue(me.isFinishing());
		User stored = new LocalDatabase(RuntimeEnvironment.getApplication()).getUser();
		// The stored user is blanked to an empty token and phone 0.
		assertEquals("", stored.getToken());
		assertEquals(0L, stored.getPhone());
		// The server answers 29 for the token the app held before logout, where a live session
		// gives 0.
		AppManager.INSTANCE.getUser().setToken(token);
		assertEquals(29, serverCode());
	}

	@Test
	public void expiredSessionLogsInAgainAndTheCallerReloads() throws Exception {
		IAccountActivity me = profile();
		String token = AppManager.INSTANCE.getUser().getToken();
		// Logging in again through the API and then putting the earlier token back leaves the app
		// with an out-of-date session.
		new ApiClient().login(PHONE, "abc123");
		AppManager.INSTANCE.getUser().setToken(token);
		me.recreate();
		idle();
		// The recreated instance is looked up in AppManager's registry under key 82 instead of
		// reusing the old reference.
		me = (IAccountActivity) AppManager.INSTANCE.iAllActi.get(82);
		org.robolectric.shadows.ShadowActivity.IntentForResult req = shadowOf(me).getNextStartedActivityForResult();
		// The page asked for login with request code 2336; a login screen built from that intent
		// answers 2320.
		assertEquals(2336, req.requestCode);
		LoginUserActivity login = Robolectric.buildActivity(LoginUserActivity.class, req.intent).setup().get();
		submit(login, PHONE, "abc123");
		assertEquals(2320, shadowOf(login).getResultCode());
		((TextView) me.findViewById(R.id.tvName)).setText("");
		// The name was cleared just before the result is delivered, so the final check proves the
		// page reloaded.
		shadowOf(me).receiveResult(req.intent, 2320, null);
		idle();
		assertEquals("张三", ((TextView) me.findViewById(R.id.tvName)).getText().toString());
	}
}
