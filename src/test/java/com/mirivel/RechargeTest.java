/*
 * Tests recharges, phone top-ups, prepaid-card orders and account payments under Robolectric
 * against StubServer, from the entry form to the balance left on the server. Forms work out the
 * fee and net amount, then open the reader screen with the price and trade number. The opened
 * helper takes that intent without starting it, and cardPays runs the whole reader, PIN, signature
 * and slip chain with it. balance then reads the account from the server to check the amount
 * credited after fees.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountPayActivity;
import com.mirivel.activity.AccountRecharge2Activity;
import com.mirivel.activity.AccountRechargeActivity;
import com.mirivel.activity.CSwiperActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.HomeActivity;
import com.mirivel.activity.SelectrateActivity;
import com.mirivel.activity.ShuaKaPayActivity;
import com.mirivel.activity.SignatureActivity;
import com.mirivel.activity.SignrequisitionsActivity;
import com.mirivel.activity.SuccessPayActivity;
import com.mirivel.activity.phone.ChargeCallActivity;
import com.mirivel.activity.phone.ChargeCallSureActivity;
import com.mirivel.activity.yufuka.YufukaActivity;
import com.mirivel.activity.yufuka.Yufuka_1_Activity;
import com.mirivel.api.ApiClient;
import com.mirivel.model.User;
import com.mirivel.standin.ReaderSettings;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppConfig;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class RechargeTest extends AppTestBase {

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The screen the app asked for last, not started. */
	static Intent opened(Class<?> expected) {
		// Idles first so the click's posted work has asked for the screen. Because the intent is
		// only taken from the queue, the test can read its extras and order before the reader
		// runs.
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the card chain from the reader screen (24) with the stand-in reader to the result (45). */
	static SuccessPayActivity cardPays(Intent swipe, User user) {
		// Uses reader state 1 and sets the user's posId to the 14-character form of the serial
		// that reader reports, so the bound-reader check passes without binding.
		AppConfig.state = 1;
		user.setPosId(ReaderSettings.serial.substring(0, 14));
		start(CSwiperActivity.class, swipe);
		Intent pin = null;
		// Polls up to 40 times, each advancing the main looper 500 ms and sleeping 50 ms of real
		// time, so the reader's own thread can post the PIN screen request.
		for (int k = 0; k < 40 && pin == null; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			SystemClock.sleep(50);
			pin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		ShuaKaPayActivity pay = start(ShuaKaPayActivity.class, pin);
		type(pay, R.id.edPassword, "123456");
		click(pay, R.id.btnSubmit);
		SignatureActivity sign = next(SignatureActivity.class);
		View pad = sign.findViewById(R.id.myView);
		long t = SystemClock.uptimeMillis();
		// ACTION_DOWN, ACTION_MOVE and ACTION_UP are 0, 2 and 1, so the stroke passes x = 10, 90,
		// then 50 at y = 20. This puts a signature on the pad so tv_ok is accepted.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10 + 40 * action, 20, 0));
		}
		click(sign, R.id.tv_ok);
		// Picks the negative button of the dialog shown after signing, which leads on to the slip
		// screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		click(next(SignrequisitionsActivity.class), R.id.btnGo);
		return next(SuccessPayActivity.class);
	}

	static String balance(User user, boolean second) throws Exception {
		com.mirivel.model.AccountInfo info = new ApiClient().queryBalance(user.getUserId() + "");
		// Returns the second balance when second is true. Channel B recharges credit that balance
		// instead of the first.
		return second ? info.getBalance2() : info.getBalance();
	}

	@Test
	public void rechargeByCardAddsTheAmountLessTheFee() throws Exception {
		User user = TransferTest.withCard("13800000001");
		start(Home2Activity.class, null).onItemClick(23);
		AccountRechargeActivity form = next(AccountRechargeActivity.class);
		// Three decimals are cut to 102.50 for the order. The fee shown is 0.62, and 102.50 − 0.62
		// gives the 101.88 net shown and later credited to the first balance.
		type(form, R.id.edPrice, "102.505");
		assertEquals("￥0.62", text(form, R.id.tvShouxufei));
		assertEquals("￥101.88", text(form, R.id.tvOwnmoney));
		click(form, R.id.btnSubmit);
		Intent swipe = opened(CSwiperActivity.class);
		assertEquals("102.50", swipe.getStringExtra("pric"));
		// The form marks the reader screen with result 22, the same value the reader tests pass
		// when they open it directly.
		assertEquals(22, swipe.getIntExtra("result", 0));
		JSONObject order = StubServer.order(swipe.getStringExtra("trade_no"));
		assertEquals("1001", order.getString("type"));
		assertEquals("102.50", order.getString("amount"));
		SuccessPayActivity done = cardPays(swipe, user);
		assertEquals("支付成功", done.getIntent().getStringExtra("suceessdetail"));
		assertEquals("101.88", balance(user, false));
	}

	@Test
	public void singleRateChecksTheAmountAndShowsTheWeekendTip() throws Exception {
		TransferTest.withCard("13800000001");
		AccountRechargeActivity form = start(AccountRechargeActivity.class, null);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Friday through Sunday count as weekend for the tip. The test reads the device clock, so
		// the expected visibility follows the day it runs.
		boolean weekend = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
		assertEquals(weekend ? View.VISIBLE : View.GONE, form.findViewById(R.id.tv_tip).getVisibility());
		// Empty and lone-dot input both ask for an amount. Zero is refused, and 50000.01 is over
		// the single-recharge limit. The toast is reset each time so that a toast from an earlier
		// case cannot match.
		String[][] cases = { { "", "请输入金额" }, { ".", "请输入金额" }, { "0", "金额不能是0" }, { "50000.01", "超出单笔充值限额（5）" } };
		for (String[] c : cases) {
			type(form, R.id.edPrice, c[0]);
			ShadowToast.reset();
			click(form, R.id.btnSubmit);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void channelBAfterRateChoiceCapsTheFeeAndFillsTheTransferableBalance() throws Exception {
		User user = TransferTest.withCard("13800000001");
		HomeActivity home = start(HomeActivity.class, null);
		click(home, R.id.btnT4);
		SelectrateActivity rates = next(SelectrateActivity.class);
		assertEquals("B通道：单笔限额20万元，费率0.78%，封顶35元", text(rates, R.id.tv_rateB));
		click(rates, R.id.lin_b);
		AccountRecharge2Activity form = next(AccountRecharge2Activity.class);
		ListView channels = form.findViewById(R.id.baselists);
		shadowOf(channels).populateItems();
		// The list is populated first so the two channel rows exist. Submitting before one is
		// picked must start nothing.
		assertEquals(2, channels.getCount());
		type(form, R.id.edPrice, "5000");
		click(form, R.id.btnSubmit);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(channels).performItemClick(1);
		// At 0.78%, 5000 gives 39, which the cap brings down to 35, so the net is 5000 − 35 =
		// 4965.
		assertEquals("35", text(form, R.id.tvShouxufei));
		assertEquals("4965", text(form, R.id.tvOwnmoney));
		type(form, R.id.edPrice, "200000.01");
		click(form, R.id.btnSubmit);
		assertEquals("超出单笔充值限额（200000）", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edPrice, "1000");
		// 1000 × 0.78% = 7.80, under the cap. After the card pays, the second balance holds 1000 −
		// 7.80 = 992.20 and the first stays at 0.00.
		assertEquals("7.80", text(form, R.id.tvShouxufei));
		click(form, R.id.btnSubmit);
		Intent swipe = opened(CSwiperActivity.class);
		assertEquals("10011", StubServer.order(swipe.getStringExtra("trade_no")).getString("type"));
		cardPays(swipe, user);
		assertEquals("992.20", balance(user, true));
		assertEquals("0.00", balance(user, false));
	}

	@Test
	public void channelAChargesItsRateUncapped() throws Exception {
		TransferTest.withCard("13800000001");
		start(Home2Activity.class, null).onItemClick(4);
		AccountRecharge2Activity form = next(AccountRecharge2Activity.class);
		shadowOf((ListView) form.findViewById(R.id.baselists)).populateItems();
		shadowOf((ListView) form.findViewById(R.id.baselists)).performItemClick(0);
		type(form, R.id.edPrice, ".");
		ShadowToast.reset();
		click(form, R.id.btnSubmit);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		type(form, R.id.edPrice, "50000");
		// 50000 at this channel's rate gives 300.00 with no cap, i.e. 0.6%. The order type is
		// 1001, while channel B's order type is 10011.
		assertEquals("300.00", text(form, R.id.tvShouxufei));
		click(form, R.id.btnSubmit);
		assertEquals("1001", StubServer.order(opened(CSwiperActivity.class).getStringExtra("trade_no")).getString("type"));
	}

	@Test
	public void leavingDuringARechargeDismissesItsDialog() throws Exception {
		TransferTest.withCard("13800000001");
		ActivityController<AccountRecharge2Activity> screen = Robolectric.buildActivity(AccountRecharge2Activity.class).setup();
		shadowOf((ListView) screen.get().findViewById(R.id.baselists)).populateItems();
		shadowOf((ListView) screen.get().findViewById(R.id.baselists)).performItemClick(0);
		type(screen.get(), R.id.edPrice, "10");
		// Leaving the screen while the request is open must dismiss its progress dialog when the
		// activity is destroyed.
		screen.get().findViewById(R.id.btnSubmit).performClick(); // the answer is not handled yet
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		screen.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static ChargeCallActivity phoneForm(String number) throws Exception {
		start(Home2Activity.class, null).onItemClick(1);
		ChargeCallActivity form = next(ChargeCallActivity.class);
		type(form, R.id.ed_telnumber, number);
		// Idles so the number's check has run and its result fills tvGet.
		idle();
		return form;
	}

	@Test
	public void phoneTopUpIsPricedForItsFaceValueAndPaidByCard() throws Exception {
		User user = TransferTest.withCard("13800000001");
		ChargeCallActivity form = phoneForm("13912345678");
		// The first price shown is 49.75. Choosing the other face value through lin_right makes
		// the confirmation show ￥99.50, and the top-up is recorded as 100.
		assertEquals("49.75", text(form, R.id.tvGet));
		click(form, R.id.lin_right);
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		ChargeCallSureActivity sure = next(ChargeCallSureActivity.class);
		assertEquals("移动", text(sure, R.id.tv_operator));
		assertEquals("￥99.50", text(sure, R.id.tv_price));
		click(sure, R.id.btn_card);
		Intent swipe = opened(CSwiperActivity.class);
		assertEquals("99.50", swipe.getStringExtra("pric"));
		assertEquals("手机充值", swipe.getStringExtra("txn_type"));
		// No top-up is recorded until the card payment succeeds. After that, exactly one entry of
		// number, face value 100 and trade number is recorded.
		assertTrue(StubServer.topups().isEmpty());
		cardPays(swipe, user);
		assertEquals(List.of("13912345678|100|" + swipe.getStringExtra("trade_no")), StubServer.topups());
	}

	@Test
	public void phoneTopUpRefusesABadNumberAndUnagreedForm() throws Exception {
		TransferTest.withCard("13800000001");
		// A number starting with 100 is rejected in tvGet. Submitting without agreeing starts
		// nothing, and once agreed the bad number gets a toast.
		ChargeCallActivity form = phoneForm("10012345678");
		assertEquals("号码不正确", text(form, R.id.tvGet));
		click(form, R.id.btnSubmit);
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		assertEquals("请正确填写手机号码", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountPayTakesTheBalanceAndReportsTheServersRefusal() throws Exception {
		User user = TransferTest.withCard("13800000001");
		ApiClient api = new ApiClient();
		// A 60 card recharge less its 0.36 fee leaves 59.64. Paying 49.50 from the account then
		// leaves 10.14, which is too little for a second 49.50 top-up, so that one is refused with
		// an insufficient-balance toast.
		cardPays(swipeFor(api.recharge("60", "1001", "", "会员充值", user.getUserId() + "").getTradeNo(), "60"), user);
		ChargeCallActivity form = phoneForm("13012345678");
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		ChargeCallSureActivity sure = next(ChargeCallSureActivity.class);
		click(sure, R.id.btn_account);
		AccountPayActivity pay = next(AccountPayActivity.class);
		assertEquals("￥49.50", text(pay, R.id.tv_price));
		type(pay, R.id.edPassword, "wrong1");
		click(pay, R.id.btnSubmit);
		// A wrong payment password is refused with a toast, and the form stays open for another
		// try.
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.edPassword, "abc123");
		click(pay, R.id.btnSubmit);
		assertEquals("支付成功", next(SuccessPayActivity.class).getIntent().getStringExtra("suceessdetail"));
		assertEquals("10.14", balance(user, false));
		assertEquals(1, StubServer.topups().size());
		ChargeCallActivity second = phoneForm("13012345678");
		click(second, R.id.cbSaveUser);
		click(second, R.id.btnSubmit);
		click(next(ChargeCallSureActivity.class), R.id.btn_account);
		AccountPayActivity again = next(AccountPayActivity.class);
		type(again, R.id.edPassword, "abc123");
		click(again, R.id.btnSubmit);
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
	}

	private static Intent swipeFor(String tradeNo, String price) {
		// Builds the reader intent the recharge form would send, with type 0 and a recharge
		// transaction label, so cardPays can run it without the form.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CSwiperActivity.class);
		return i.putExtra("type", 0).putExtra("pric", price).putExtra("trade_no", tradeNo).putExtra("txn_type", "账户充值");
	}

	@Test
	public void prepaidCardFromTheSideMenuIsOrderedWithItsFeeAndPaidByCard() throws Exception {
		User user = TransferTest.withCard("13800000001");
		Home2Activity home = start(Home2Activity.class, null);
		click(home, R.id.img_back);
		Thread.sleep(600); // the menu takes no second slide within 500 ms
		Message.obtain(home.handler, 4658, 106, 0).sendToTarget();
		YufukaActivity form = next(YufukaActivity.class);
		type(form, R.id.ed_jine, "50");
		type(form, R.id.edName, "张三");
		type(form, R.id.edAddress, "北京市海淀区");
		type(form, R.id.edTel, "1380000000");
		// Each click on lin_next shows one refusal. The first is for the unchecked agreement, then
		// the checkbox is ticked. The second is for the 10-digit phone, then the checkbox is
		// unticked again. The click after the loop ticks it once more.
		String[] toasts = { "请先同意该条款再提交", "请正确填写手机号码" };
		for (String t : toasts) {
			click(form, R.id.lin_next);
			assertEquals(t, ShadowToast.getTextOfLatestToast());
			click(form, R.id.cbSaveUser);
		}
		click(form, R.id.cbSaveUser);
		// Amounts below 5, above 500, or far beyond that range give the range toast. A blank
		// amount gives the unfilled-field toast instead.
		for (String[] c : new String[][] { { "4", "该数值在5-500范围之间,请重新填写" }, { "501", "该数值在5-500范围之间,请重新填写" },
				{ "5000000000", "该数值在5-500范围之间,请重新填写" }, { " ", "请正确填写未填项" } }) {
			type(form, R.id.ed_jine, c[0]);
			click(form, R.id.lin_next);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		type(form, R.id.ed_jine, "50");
		type(form, R.id.edTel, "13800000002");
		click(form, R.id.lin_next);
		Yufuka_1_Activity detail = next(Yufuka_1_Activity.class);
		click(detail, R.id.lin_next);
		Intent swipe = opened(CSwiperActivity.class);
		// The intent carries the price as a double string, 5025.0, while the server stores the
		// order amount with two decimals as 5025.00.
		assertEquals("5025.0", swipe.getStringExtra("pric"));
		JSONObject order = StubServer.order(swipe.getStringExtra("trade_no"));
		assertEquals("5025.00", order.getString("amount"));
		assertEquals("13800000002", order.getString("tel"));
		cardPays(swipe, user);
		assertTrue(StubServer.order(swipe.getStringExtra("trade_no")).getBoolean("paid"));
	}

	@Test
	public void declinedCardPaymentShowsTheServersMessage() throws Exception {
		User user = TransferTest.withCard("13800000001");
		String tradeNo = new ApiClient().recharge("10", "1001", "", "会员充值", user.getUserId() + "").getTradeNo();
		cardPays(swipeFor(tradeNo, "10"), user);
		// Swiping again for the same trade number is refused by the server. The result screen
		// shows its message with the failure flag, and the balance stays at 10 − 0.06 = 9.94 from
		// the first payment.
		SuccessPayActivity again = cardPays(swipeFor(tradeNo, "10"), user);
		assertEquals("支付失败", again.getIntent().getStringExtra("suceessdetail"));
		assertEquals("订单已支付", again.getIntent().getStringExtra("detail"));
		assertFalse(again.getIntent().getBooleanExtra("SORF", true));
		assertEquals("9.94", balance(user, false));
	}
}
