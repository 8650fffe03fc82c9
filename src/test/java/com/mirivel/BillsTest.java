/*
 * Drives the bill-payment and credit-card repayment screens end to end against StubServer. Each
 * test signs in with TransferTest.withCard, opens a form from a home grid item, makes its choices
 * through picker screens whose results are handed back with resultTo, then submits and checks
 * either the toast the form shows or the order the server recorded under the swipe intent's
 * trade_no. Card payments are finished by RechargeTest.cardPays; account payments go through the
 * password screen. Every click and screen change goes through AppTestBase helpers that idle the
 * main looper, so each step's background work is done before the next assertion.
 */
package com.mirivel;

import static com.mirivel.RechargeTest.cardPays;
import static com.mirivel.RechargeTest.opened;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountPayActivity;
import com.mirivel.activity.AgreeLivingPaymentActivity;
import com.mirivel.activity.CSwiperActivity;
import com.mirivel.activity.DevChoiceActivity;
import com.mirivel.activity.DianFeiActivity;
import com.mirivel.activity.EbppActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.LivingPaymentActivity;
import com.mirivel.activity.ShuiDianMeiDetailActivity;
import com.mirivel.activity.SuccessPayActivity;
import com.mirivel.activity.bankrepayment.AgreeRepaymentActivity;
import com.mirivel.activity.bankrepayment.RepaymentOfCardActivity;
import com.mirivel.activity.bankrepayment.RepaymentOfCardListActivity;
import com.mirivel.activity.bankrepayment.RepaymentOfCard_2Activity;
import com.mirivel.api.ApiClient;
import com.mirivel.model.BillInfo;
import com.mirivel.model.BillItem2;
import com.mirivel.model.User;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BillsTest extends AppTestBase {

	/**
	 * A 16-digit number used for both card-number fields; the validation cases append a digit to
	 * it to get a 17-digit mismatch.
	 */
	private static final String CREDIT = "4392250012345678";

	private static String text(Activity a, int id) {
		// Throws ClassCastException if the id is not a TextView, which the tests rely on to catch
		// a wrong id early.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks row `row` in the picker (56) that `button` opens on the bill form. */
	private static Intent pick(DianFeiActivity form, int button, int row, String expected) {
		// Opens picker screen 56 from the given button on the form, so each call consumes exactly
		// one started-screen intent.
		click(form, button);
		EbppActivity picker = next(EbppActivity.class);
		ListView list = picker.findViewById(R.id.myList);
		// Checks the row's label before clicking it, so a change in the server's list order fails
		// here rather than as a wrong choice later.
		assertEquals(expected, list.getItemAtPosition(row));
		shadowOf(list).performItemClick(row);
		// Without resultTo the form would never receive the pick, since nothing else delivers the
		// picker's result or resumes the form.
		resultTo(picker, form);
		// The picker's result intent is returned so callers can read extras it carries, such as
		// the captcha key the company pick returns.
		return shadowOf(picker).getResultIntent();
	}

	/** The electricity form of 广州供电局 with its account row; returns the captcha's request key. */
	private static String electricity(DianFeiActivity form) {
		// The three picks must go province, then city, then company: the later pickers are opened
		// from the form and list the choices under the earlier pick.
		pick(form, R.id.btnProvince, 0, "广东省");
		pick(form, R.id.btnCity, 0, "广州市");
		// The key read here is what StubServer.captcha(key) needs to return the captcha's correct
		// answer.
		return pick(form, R.id.btnCompany, 0, "广州供电局").getStringExtra("uniqu_key");
	}

	private static DianFeiActivity billForm() throws Exception {
		// Grid item 6 of the home screen opens the living-payment menu, whose electricity row
		// opens the bill form.
		start(Home2Activity.class, null).onItemClick(6);
		click(next(LivingPaymentActivity.class), R.id.lin_dian);
		return next(DianFeiActivity.class);
	}

	private static void fill(DianFeiActivity form, String account, String tel, String captcha) {
		// The account field sits in the first row under lin_add, which the first test asserts
		// exists once electricity() has run; calling fill before the picks would find no row.
		LinearLayout rows = form.findViewById(R.id.lin_add);
		((TextView) rows.getChildAt(0).findViewById(R.id.ed_detail)).setText(account);
		type(form, R.id.ed_tel, tel);
		type(form, R.id.edyanzhengma, captcha);
	}

	@Test
	public void electricityBillIsQueriedAndPaidByCard() throws Exception {
		// Signs in a member with a card bound, which the later card payment needs.
		User user = TransferTest.withCard("13800000001");
		DianFeiActivity form = billForm();
		String key = electricity(form);
		LinearLayout rows = form.findViewById(R.id.lin_add);
		assertEquals(1, rows.getChildCount());
		assertEquals("户号", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_theme)).getText().toString());
		BitmapDrawable captcha = (BitmapDrawable) ((ImageView) form.findViewById(R.id.img_yanzhengma)).getDrawable();
		// The captcha image must be 72 pixels wide, written as 8 + 16 * 4.
		assertEquals(8 + 16 * 4, captcha.getBitmap().getWidth());
		fill(form, "44010012345", "13800000001", StubServer.captcha(key));
		// This checkbox must be ticked to pass the form's agreement check; the validation test
		// shows the agreement toast until it is clicked.
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		ShuiDianMeiDetailActivity bill = next(ShuiDianMeiDetailActivity.class);
		assertEquals("广州供电局", text(bill, R.id.tv_shoufeidanwei));
		assertEquals("44010012345", text(bill, R.id.tv_number));
		// The date text holds two parts separated by a comma.
		assertEquals(2, text(bill, R.id.tv_datetime).split(",").length);
		click(bill, R.id.tv_shuakapay);
		Intent swipe = opened(CSwiperActivity.class);
		assertEquals("生活缴费", swipe.getStringExtra("txn_type"));
		JSONObject order = StubServer.order(swipe.getStringExtra("trade_no"));
		assertEquals("JF", order.getString("type"));
		// The shown amount starts with the currency sign, so substring(1) drops it: "￥0.30"
		// becomes 0.30, compared with the order's amount to within 0.001.
		assertEquals(Double.valueOf(text(bill, R.id.tv_money).substring(1)), order.getDouble("amount"), 0.001);
		// cardPays completes the swipe, PIN and signature, after which the server marks the order
		// paid.
		cardPays(swipe, user);
		assertTrue(StubServer.order(swipe.getStringExtra("trade_no")).getBoolean("paid"));
	}

	@Test
	public void billFormChecksInOrderAndTheServerChecksTheCaptcha() throws Exception {
		TransferTest.withCard("13800000001");
		// With an empty ID number the water-payment row opens the reader-choice screen instead of
		// a form; the ID number is restored before the bill form is opened.
		AppManager.INSTANCE.getUser().setIdNumber("");
		start(Home2Activity.class, null).onItemClick(6);
		LivingPaymentActivity living = next(LivingPaymentActivity.class);
		click(living, R.id.lin_shui);
		opened(DevChoiceActivity.class);
		AppManager.INSTANCE.getUser().setIdNumber("11010519491231002X");
		DianFeiActivity form = billForm();
		click(form, R.id.tv_agree);
		assertEquals("生活缴费协议", text(next(AgreeLivingPaymentActivity.class), R.id.tv_title));
		// Submitting before any pick gives the "choose the missing options" toast.
		click(form, R.id.btnSubmit);
		assertEquals("请选择未选项", ShadowToast.getTextOfLatestToast());
		String key = electricity(form);
		// Each row breaks one field (a 10-digit phone, a blank account, an empty captcha, an
		// unticked agreement) and names the toast it must cause; the captcha "1" is never sent to
		// the server, since a local check stops every row first.
		String[][] cases = { { "44010012345", "1380000000", "1", "请正确填写手机号码" }, { " ", "13800000001", "1", "请正确填写相关信息" },
				{ "44010012345", "13800000001", "", "请填写验证码" }, { "44010012345", "13800000001", "1", "请同意协议再操作" } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2]);
			click(form, R.id.btnSubmit);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		String right = StubServer.captcha(key);
		click(form, R.id.cbSaveUser);
		// The wrong captcha is chosen to differ from the right one: "0001" when the right one is
		// "0000", otherwise "0000".
		fill(form, "44010012345", "13800000001", right.equals("0000") ? "0001" : "0000");
		click(form, R.id.btnSubmit);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A captcha refused by the server opens no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Picking a different city clears the company choice, so even the right captcha now gets
		// the "choose the missing options" toast.
		pick(form, R.id.btnCity, 1, "深圳市"); // the company of 广州 is no longer chosen
		fill(form, "44010012345", "13800000001", right);
		click(form, R.id.btnSubmit);
		assertEquals("请选择未选项", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With amounts 0.10 and 0.20, a double sum would give 0.30000000000000004; the total must read
	 * exactly "￥0.30".
	 */
	@Test
	public void billTotalIsTheExactSumOfItsItems() throws Exception {
		java.util.ArrayList<BillItem2> items = new java.util.ArrayList<BillItem2>();
		for (String amount : new String[] { "0.10", "0.20" }) {
			items.add(new BillItem2());
			items.get(items.size() - 1).setAmount(amount);
		}
		BillInfo info = new BillInfo();
		info.setBillItems(items);
		// The bill is passed straight in the "billinfo" extra, so the detail screen is tested
		// without the form or the server.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShuiDianMeiDetailActivity.class).putExtra("billinfo", info);
		assertEquals("￥0.30", text(start(ShuiDianMeiDetailActivity.class, intent), R.id.tv_money));
	}

	@Test
	public void billPaidFromTheAccountLeavesNoneDue() throws Exception {
		User user = TransferTest.withCard("13800000001");
		// A 1000 recharge paid by card gives the member account funds for the account payment
		// below.
		String tradeNo = new ApiClient().recharge("1000", "1001", "", "会员充值", user.getUserId() + "").getTradeNo();
		cardPays(new Intent(RuntimeEnvironment.getApplication(), CSwiperActivity.class).putExtra("pric", "1000")
				.putExtra("trade_no", tradeNo), user);
		DianFeiActivity form = billForm();
		fill(form, "44010012345", "13800000001", StubServer.captcha(electricity(form)));
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		ShuiDianMeiDetailActivity bill = next(ShuiDianMeiDetailActivity.class);
		click(bill, R.id.tv_zhanghupay);
		AccountPayActivity pay = next(AccountPayActivity.class);
		assertEquals(text(bill, R.id.tv_money), text(pay, R.id.tv_price));
		type(pay, R.id.edPassword, "abc123");
		click(pay, R.id.btnSubmit);
		next(SuccessPayActivity.class);
		// BigDecimal keeps the two decimals exact: a bill of ￥12.34 must leave a balance string of
		// "981.66", the test's 994.00 less the bill.
		assertEquals(new java.math.BigDecimal("994.00").subtract(new java.math.BigDecimal(text(bill, R.id.tv_money).substring(1))).toPlainString(),
				new ApiClient().queryBalance(user.getUserId() + "").getBalance());
		DianFeiActivity again = billForm();
		fill(again, "44010012345", "13800000001", StubServer.captcha(electricity(again)));
		click(again, R.id.cbSaveUser);
		click(again, R.id.btnSubmit);
		// Querying the same account after paying gives the "no arrears" toast and no bill screen.
		assertEquals("该户号当前没有欠费", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static RepaymentOfCardActivity repaymentForm() throws Exception {
		// Grid item 3 of the home screen opens the credit-card repayment form.
		start(Home2Activity.class, null).onItemClick(3);
		return next(RepaymentOfCardActivity.class);
	}

	private static void fill(RepaymentOfCardActivity form, String card1, String card2, String tel, String money) {
		type(form, R.id.ed_cardofnumber_1, card1);
		type(form, R.id.ed_cardofnumber_2, card2);
		type(form, R.id.ed_tel, tel);
		type(form, R.id.ed_paymoney, money);
	}

	@Test
	public void creditCardIsRepaidByCardAndKeptForNextTime() throws Exception {
		User user = TransferTest.withCard("13800000001");
		RepaymentOfCardActivity form = repaymentForm();
		// The amount is typed as "500.5"; the swipe intent carries it as typed, while the server
		// order records "500.50".
		fill(form, CREDIT, CREDIT, "13800000001", "500.5");
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		RepaymentOfCard_2Activity sure = next(RepaymentOfCard_2Activity.class);
		click(sure, R.id.lin_shuakapay);
		Intent swipe = opened(CSwiperActivity.class);
		assertEquals("500.5", swipe.getStringExtra("pric"));
		JSONObject order = StubServer.order(swipe.getStringExtra("trade_no"));
		// The repayment order carries type "0003" and the card number from the form.
		assertEquals("0003", order.getString("type"));
		assertEquals(CREDIT, order.getString("card_number"));
		assertEquals("500.50", order.getString("amount"));
		cardPays(swipe, user);
		assertTrue(StubServer.order(swipe.getStringExtra("trade_no")).getBoolean("paid"));

		// A second visit to the form offers the card repaid above in the saved-card list, with
		// exactly one entry.
		RepaymentOfCardActivity again = repaymentForm();
		click(again, R.id.tv_select);
		RepaymentOfCardListActivity saved = next(RepaymentOfCardListActivity.class);
		ListView list = saved.findViewById(R.id.list_zzhk);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		// Picking the saved card and returning fills the second card-number field.
		resultTo(saved, again);
		assertEquals(CREDIT, text(again, R.id.ed_cardofnumber_2));
	}

	@Test
	public void repaymentFormChecksAndReadsTheCardBySwipe() throws Exception {
		User user = TransferTest.withCard("13800000001");
		RepaymentOfCardActivity form = repaymentForm();
		click(form, R.id.tv_agree);
		assertEquals("信用卡还款协议", text(next(AgreeRepaymentActivity.class), R.id.tv_title));
		// Each row breaks one field in turn: an empty first number, a 17-digit second number, an
		// empty phone, a 10-digit phone, and amounts of "", "." and "0", all three of which count
		// as no amount.
		String[][] cases = { { "", CREDIT, "13800000001", "100", "请完整填写卡号" }, { CREDIT, CREDIT + "1", "13800000001", "100", "卡号输入不正确" },
				{ CREDIT, CREDIT, "", "100", "请填写手机号码" }, { CREDIT, CREDIT, "1380000000", "100", "手机号码格式不正确" },
				{ CREDIT, CREDIT, "13800000001", "", "请填写还款金额" }, { CREDIT, CREDIT, "13800000001", ".", "请填写还款金额" },
				{ CREDIT, CREDIT, "13800000001", "0", "请填写还款金额" } };
		// With the agreement unticked, submit shows no toast at all, so the checkbox is ticked
		// before the cases run.
		click(form, R.id.btnSubmit);
		assertNull(ShadowToast.getTextOfLatestToast());
		click(form, R.id.cbSaveUser);
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3]);
			click(form, R.id.btnSubmit);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		click(form, R.id.lin_btnshuakaquhao);
		Intent read = opened(CSwiperActivity.class);
		// The card-reading swipe is started with type 2.
		assertEquals(2, read.getIntExtra("type", 0));
		com.mirivel.model.CardInfo2 card = new com.mirivel.model.CardInfo2();
		card.setCardNumber(CREDIT);
		// The swipe screen's answer is simulated with result code 273 and a "cardinfo" extra; the
		// form copies its number into both number fields.
		shadowOf(form).receiveResult(read, 273, new Intent().putExtra("cardinfo", card));
		assertEquals(CREDIT, text(form, R.id.ed_cardofnumber_1));
		assertEquals(CREDIT, text(form, R.id.ed_cardofnumber_2));
	}
}
