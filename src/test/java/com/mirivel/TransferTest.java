/*
 * Covers two ways of moving money: a transfer to a bank card through the ZzHk screens, paid by
 * swiping a card, and a transfer between members from the account screen, paid from the balance
 * with the login password. The helpers sign a member in, bind a card on the server, recharge by
 * card and open the forms, so each test starts from known server state. Form checks are written as
 * tables of inputs and the toast each input must produce, run in order on one screen. Results are
 * checked on the server side through ApiClient queries and StubServer.order, as well as on screen.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountActivity;
import com.mirivel.activity.AccountTransfePayActivity;
import com.mirivel.activity.AccountTransferActivity;
import com.mirivel.activity.CSwiperActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.SelectBankActivity;
import com.mirivel.activity.SelectBranchActivity;
import com.mirivel.activity.zhuanzhanghuikuan.HkPersonListActivity;
import com.mirivel.activity.zhuanzhanghuikuan.SelectZZHKBankActivity;
import com.mirivel.activity.zhuanzhanghuikuan.ZzHkActivity;
import com.mirivel.activity.zhuanzhanghuikuan.ZzHkSureActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.model.BankCard;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.User;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import java.math.BigDecimal;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TransferTest extends AppTestBase {

	/**
	 * Used as the bound card, the payee's card and the swiped card alike.
	 */
	private static final String CARD = "6222021234567890128";

	/** A signed-in member whose card is bound on the server, as the home items require. */
	static User withCard(String phone) throws Exception {
		// signIn makes this member current; the bind below then acts on its user id.
		User user = signIn(phone);
		BankCard card = new BankCard();
		card.setCardNumber(CARD);
		card.setCardHolder("张三");
		new ApiClient().bindBankCard(card, user.getUserId() + "");
		// posId is read before setAccount and written back after it, so it stays as signIn left
		// it, whatever setAccount touches.
		String posId = user.getPosId();
		// A fresh login supplies the account that now reflects the bound card; only the account is
		// copied onto the signed-in user.
		user.setAccount(new ApiClient().login(phone, "abc123").getAccount());
		user.setPosId(posId);
		return user;
	}

	private static ZzHkActivity transferForm() throws Exception {
		withCard("13800000001");
		// Home item 5 leads to ZzHkActivity, which next() asserts.
		start(Home2Activity.class, null).onItemClick(5);
		return next(ZzHkActivity.class);
	}

	/**
	 * All five fields are overwritten each time, so a table row never inherits text from the row
	 * before it.
	 */
	private static void fill(Activity form, String card1, String card2, String name, String id, String amount) {
		type(form, R.id.ed_cardofnumber_1, card1);
		type(form, R.id.ed_cardofnumber_2, card2);
		type(form, R.id.ed_name, name);
		type(form, R.id.edID, id);
		type(form, R.id.ed_paymoney, amount);
	}

	@Test
	public void transferToBankCardIsPaidByCard() throws Exception {
		ZzHkActivity form = transferForm();
		click(form, R.id.tv_bankname);
		SelectZZHKBankActivity pick = next(SelectZZHKBankActivity.class);
		// A bank must be chosen before the branch search runs; without one, btn_js only toasts, as
		// branchSearchChecksAndUnknownBranch shows.
		click(pick, R.id.lin_bank);
		SelectBankActivity banks = next(SelectBankActivity.class);
		shadowOf((ListView) banks.findViewById(R.id.list_banklist)).performItemClick(0);
		resultTo(banks, pick);
		// The district text narrows the search to exactly one branch for the chosen bank.
		type(pick, R.id.edAdrr, "海淀");
		click(pick, R.id.btn_js);
		SelectBranchActivity branches = next(SelectBranchActivity.class);
		ListView list = branches.findViewById(R.id.list_branch);
		assertEquals(1, list.getCount());
		assertEquals("中国工商银行北京海淀支行", list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		resultTo(branches, pick);
		click(pick, R.id.lin_next);
		// The picker returns the branch name under "_binid", and resultTo hands it to the form.
		assertEquals("中国工商银行北京海淀支行", shadowOf(pick).getResultIntent().getStringExtra("_binid"));
		resultTo(pick, form);

		fill(form, CARD, CARD, "李四", "11010519491231002X", "100");
		// The save-payee box must be ticked; with it unticked, submit does nothing, as the first
		// row of the check table shows.
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		ZzHkSureActivity sure = next(ZzHkSureActivity.class);
		assertEquals("李四", ((TextView) sure.findViewById(R.id.tv_name)).getText().toString());
		click(sure, R.id.lin_shuakapay);
		// The swipe screen gets the amount in two-decimal form ("100" becomes "100.00") and the
		// transfer's type label.
		Intent swipe = next(CSwiperActivity.class).getIntent();
		assertEquals("100.00", swipe.getStringExtra("pric"));
		assertEquals("转账汇款", swipe.getStringExtra("txn_type"));
		// The order was created on the server before the swipe, with the payee's card and name.
		JSONObject order = StubServer.order(swipe.getStringExtra("trade_no"));
		assertEquals("ZZHK", order.getString("type"));
		assertEquals(CARD, order.getString("card_no"));
		assertEquals("李四", order.getString("name"));
		// Only after payByCard() shows success must the order be marked paid.
		assertEquals("支付成功", ((TextView) payByCard().findViewById(R.id.tv_successpay)).getText().toString());
		assertTrue(order.getBoolean("paid"));
		// The newest transaction on page 1 (20 per page) is this order.
		assertEquals(swipe.getStringExtra("trade_no"), new ApiClient().queryTransactions("", "", "1", "20").getItems().get(0).getTradeNo());
	}

	@Test
	public void transferFormChecksInOrderAndOnlyWhenAgreed() throws Exception {
		ZzHkActivity form = transferForm();
		// Rows follow the order in which the form checks: card present, cards match, name, ID
		// present, ID check character, then the amount range. 0.5, 50000.01 and "." all give the
		// range toast, while 50000 passes in savedPayeeFillsTheFormAgain.
		String[][] cases = { { "", "", "李四", "11010519491231002X", "100", null }, // unchecked box: nothing
				{ "", "", "李四", "11010519491231002X", "100", "请正确填写卡号" },
				{ CARD, CARD + "1", "李四", "11010519491231002X", "100", "两次输入的卡号不匹配" },
				{ CARD, CARD, "", "11010519491231002X", "100", "请完整填写信息" },
				{ CARD, CARD, "李四", "", "100", "请输入身份证号码" },
				{ CARD, CARD, "李四", "110105194912310021", "100", "请输入正确的身份证号码" },
				{ CARD, CARD, "李四", "11010519491231002X", "0.5", "转账金额应在1到50000之间" },
				{ CARD, CARD, "李四", "11010519491231002X", "50000.01", "转账金额应在1到50000之间" },
				{ CARD, CARD, "李四", "11010519491231002X", ".", "转账金额应在1到50000之间" } };
		for (String[] c : cases) {
			// Without the reset, the null row would read an earlier toast.
			ShadowToast.reset();
			fill(form, c[0], c[1], c[2], c[3], c[4]);
			click(form, R.id.btnSubmit);
			assertEquals(c[5], ShadowToast.getTextOfLatestToast());
			// Only after the unticked row is the box ticked, so every later row is checked with
			// agreement given.
			if (c[5] == null) {
				click(form, R.id.cbSaveUser);
			}
		}
		// No row got past the checks, so no screen was started.
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void savedPayeeFillsTheFormAgain() throws Exception {
		ZzHkActivity form = transferForm();
		// 50000, the top of the range, is accepted.
		fill(form, CARD, CARD, "李四", "11010519491231002X", "50000");
		click(form, R.id.cbSaveUser);
		click(form, R.id.btnSubmit);
		next(ZzHkSureActivity.class);
		// A new form instance, so the payee can only come from what the earlier submit saved.
		ZzHkActivity again = start(ZzHkActivity.class, null);
		click(again, R.id.tv_select);
		HkPersonListActivity payees = next(HkPersonListActivity.class);
		ListView list = payees.findViewById(R.id.list_zzhk);
		// Rows show the name, two spaces, then the card number.
		assertEquals("李四  " + CARD, list.getItemAtPosition(0));
		shadowOf(list).performItemClick(0);
		resultTo(payees, again);
		assertEquals(CARD, ((TextView) again.findViewById(R.id.ed_cardofnumber_2)).getText().toString());
		assertEquals("李四", ((TextView) again.findViewById(R.id.ed_name)).getText().toString());
	}

	@Test
	public void branchSearchChecksAndUnknownBranch() throws Exception {
		// Nothing has been chosen yet, so each of the three actions stops at its own check.
		signIn("13800000001");
		SelectZZHKBankActivity pick = start(SelectZZHKBankActivity.class, null);
		click(pick, R.id.lin_city);
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		click(pick, R.id.btn_js);
		assertEquals("请选择银行,再检索", ShadowToast.getTextOfLatestToast());
		click(pick, R.id.lin_next);
		assertEquals("请选择未选项", ShadowToast.getTextOfLatestToast());
		// The branch screen is opened directly with a bank code and a branch name the server has
		// no match for.
		Intent search = new Intent().putExtra("bankname", "102").putExtra("city", "").putExtra("province", "").putExtra("_name", "长安街");
		SelectBranchActivity branches = start(SelectBranchActivity.class, search);
		assertEquals(0, ((ListView) branches.findViewById(R.id.list_branch)).getCount());
		// An empty result still opens the screen, with zero rows and a toast.
		assertEquals("没有找到该支行,请重新输入名称", ShadowToast.getTextOfLatestToast());
	}

	/** Recharges the signed-in member by card (a chip card that took its PIN), as the card chain does. */
	static void rechargeByCard(String amount) throws Exception {
		// Recharges whoever AppManager holds as current, so it must run after a signIn.
		ApiClient api = new ApiClient();
		CardInfo2 card = new CardInfo2();
		card.setCardNo(CARD);
		card.setEntryMode("1051");
		card.setPinBlock("0");
		String uid = AppManager.INSTANCE.getUser().getUserId() + "";
		// recharge opens an order and requestPay pays it at once; requiring code 0 stops the test
		// here if the payment fails, rather than at a later balance check.
		assertEquals(0, api.requestPay("PAY_IPOS", card, api.recharge(amount, "1001", "", "充值", uid).getTradeNo(), ",").code);
	}

	/** A member with this phone and a balance put in by card; returns the balance. */
	private static String memberWithBalance(String phone, String amount) throws Exception {
		User user = signIn(phone);
		rechargeByCard(amount);
		// The balance is read back from the server rather than assumed to equal the amount.
		return new ApiClient().queryBalance(user.getUserId() + "").getBalance();
	}

	private static AccountTransferActivity memberTransfer() {
		AccountActivity account = start(AccountActivity.class, null);
		click(account, R.id.MembAccounts);
		return next(AccountTransferActivity.class);
	}

	@Test
	public void transferToMemberMovesTheMoney() throws Exception {
		// The payee signs in first so its account exists; memberWithBalance's signIn then makes
		// the payer current.
		User other = signIn("13800000002");
		String balance = memberWithBalance("13800000001", "500");
		AccountActivity account = start(AccountActivity.class, null);
		click(account, R.id.MembAccounts);
		AccountTransferActivity transfer = next(AccountTransferActivity.class);
		// The screen shows the server's balance string with a ￥ prefix.
		assertEquals("￥" + balance, ((TextView) transfer.findViewById(R.id.blanceMo)).getText().toString());
		type(transfer, R.id.ed_member1, other.getUserId() + "");
		// The member id is entered twice, and the lookup must match both before it runs.
		type(transfer, R.id.ed_member2, other.getUserId() + "");
		click(transfer, R.id.lin_btnshuakaquhao);
		// The lookup shows the payee's name masked except for its last character.
		assertEquals("*三", ((TextView) transfer.findViewById(R.id.tv_memberName)).getText().toString());
		type(transfer, R.id.ed_paymoney, "120");
		click(transfer, R.id.lin_next);
		AccountTransfePayActivity pay = next(AccountTransfePayActivity.class);
		type(pay, R.id.edPassword, "abc123");
		click(pay, R.id.btnSubmit);
		assertEquals("会员转账成功", ShadowToast.getTextOfLatestToast());
		// The pay screen finishes with 819; resultTo delivers it so the account screen redraws its
		// balance.
		assertEquals(819, shadowOf(pay).getResultCode());
		resultTo(pay, account);
		// BigDecimal keeps the balance's two-decimal scale, so 500.00 minus 120 reads "380.00",
		// matching the screen.
		assertEquals("￥" + new BigDecimal(balance).subtract(new BigDecimal(120)), ((TextView) account.findViewById(R.id.tvPrice)).getText().toString());
		// Switching the current user to the payee is needed to query its balance, which must be
		// exactly 120.00, with no fee on the receiving side.
		AppManager.INSTANCE.setUser(new ApiClient().login("13800000002", "abc123"));
		assertEquals("120.00", new ApiClient().queryBalance(other.getUserId() + "").getBalance());
	}

	@Test
	public void memberTransferChecks() throws Exception {
		User other = signIn("13800000002");
		memberWithBalance("13800000001", "50");
		AccountTransferActivity transfer = memberTransfer();
		type(transfer, R.id.ed_member1, other.getUserId() + "");
		// The second entry differs from the first, so the lookup refuses to run.
		type(transfer, R.id.ed_member2, "10009");
		click(transfer, R.id.lin_btnshuakaquhao);
		assertEquals("请正确填写会员号!!!", ShadowToast.getTextOfLatestToast());
		click(transfer, R.id.lin_next);
		// Going on without a successful lookup is refused.
		assertEquals("请先查询收款会员", ShadowToast.getTextOfLatestToast());
		// Both entries now read 10009, which match each other but name no member.
		type(transfer, R.id.ed_member1, "10009");
		click(transfer, R.id.lin_btnshuakaquhao);
		assertEquals("会员不存在", ShadowToast.getTextOfLatestToast());
		type(transfer, R.id.ed_member1, other.getUserId() + "");
		type(transfer, R.id.ed_member2, other.getUserId() + "");
		click(transfer, R.id.lin_btnshuakaquhao);
		// Amounts are checked as empty, under the 10 minimum, then over the balance. 51 is over it
		// whether or not the recharge of 50 took a fee.
		String[][] amounts = { { "", "请输入转账金额" }, { "9", "转账金额不能少于10元" }, { "51", "转账金额不能超过账户余额" } };
		for (String[] a : amounts) {
			type(transfer, R.id.ed_paymoney, a[0]);
			click(transfer, R.id.lin_next);
			assertEquals(a[1], ShadowToast.getTextOfLatestToast());
		}
		type(transfer, R.id.ed_paymoney, "40");
		click(transfer, R.id.lin_next);
		AccountTransfePayActivity pay = next(AccountTransfePayActivity.class);
		click(pay, R.id.btnSubmit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(pay, R.id.edPassword, "wrong1");
		click(pay, R.id.btnSubmit);
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password leaves the pay screen open so it can be retried.
		assertFalse(pay.isFinishing());
	}
}
