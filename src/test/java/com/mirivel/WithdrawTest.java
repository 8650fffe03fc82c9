/*
 * Tests the withdrawal paths: T+1 and T+0 from the balance with the login password, a fast
 * withdrawal with four photos paid by card, the history list with resubmission of a rejected
 * order, adding and re-verifying a credit card, and a large fast withdrawal against a verified
 * credit card. member() builds an approved member with a bound debit card and recharged balance,
 * and stores the starting balance in had. taken() reports how much left the balance after that
 * point. photo() and snap() answer the camera as it would, and review() asks StubServer to approve
 * or reject orders and cards.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountActivity;
import com.mirivel.activity.AccountFindActivity;
import com.mirivel.activity.FastWithdrawDetialActivity;
import com.mirivel.activity.HistoryWithdrawalActivity;
import com.mirivel.activity.LoginUserActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.CSwiperActivity;
import com.mirivel.activity.CreditcardAuthentication2Activity;
import com.mirivel.activity.CreditcardAuthentication3Activity;
import com.mirivel.activity.CreditcardAuthenticationActivity;
import com.mirivel.activity.T_0_v2Activity;
import com.mirivel.activity.FastWithdrawalActivity;
import com.mirivel.activity.SelectFastdrawalA_B_Activity;
import com.mirivel.activity.SuccessPayActivity;
import com.mirivel.activity.WithdrawActivity;
import com.mirivel.activity.WithdrawSelectActivity;
import com.mirivel.activity.WithdrawSureActivity;
import com.mirivel.activity.WithdrawT0Activity;
import com.mirivel.api.ApiClient;
import com.mirivel.model.BankCard;
import com.mirivel.model.BankCard2;
import com.mirivel.model.CardResponse;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.User;
import com.mirivel.model.WithdrawalRecord;
import com.mirivel.standin.ReaderSettings;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTestBase {

	static final String PHONE = "13800138000";

	/**
	 * Set by each member() call; taken() is only meaningful after it.
	 */
	static BigDecimal had;

	/** An approved member with a bound debit card and 3000.00 recharged by card (less its fee). */
	static User member() throws Exception {
		signIn(PHONE);
		// Marks the member approved with an empty note.
		StubServer.review(PHONE, true, "");
		ApiClient api = new ApiClient();
		BankCard card = new BankCard();
		card.setCardNumber("6222020200112233445");
		card.setCardHolder("张三");
		card.setBankName("工商银行");
		// Binds to the current user's id, so it must follow signIn.
		api.bindBankCard(card, AppManager.INSTANCE.getUser().getUserId());
		// login returns a new User, so posId is carried over and that user made current for the
		// calls that follow.
		String posId = AppManager.INSTANCE.getUser().getPosId();
		User user = api.login(PHONE, "abc123");
		user.setPosId(posId);
		AppManager.INSTANCE.setUser(user);
		CardInfo2 swiped = new CardInfo2();
		swiped.setCardNo("6222020200112233445");
		swiped.setPin("0"); // a chip card that took its PIN on the reader
		swiped.setEntryMode("1051");
		// The bank card gets enough funds for the 3000 recharge below.
		StubServer.bankCard(swiped.getCardNo(), "123456", "100000.00");
		api.requestPay("PAY_IPOS", swiped, api.recharge("3000", "1001", "", "充值", user.getUserId()).getTradeNo(), ",");
		// Recorded after the recharge, so taken() counts only what the tested flow removes.
		had = new BigDecimal(balance());
		return user;
	}

	/** What the server took from the balance since member(). */
	static String taken() throws Exception {
		// Positive when money left the account; with had at 1000.00 and the balance at 800.00 it
		// gives "200.00".
		return had.subtract(new BigDecimal(balance())).toPlainString();
	}

	static String balance() throws Exception {
		return new ApiClient().getAccountInfo(AppManager.INSTANCE.getUser().getUserId()).getBalance();
	}

	@Test
	public void withdrawT1FromAccountScreen() throws Exception {
		member();
		AccountActivity account = start(AccountActivity.class, null);
		click(account, R.id.btnWithdraw);
		click(next(WithdrawSelectActivity.class), R.id.lin_A);
		WithdrawActivity w = next(WithdrawActivity.class);
		// The available amount is shown as had's exact string after ￥.
		assertEquals("￥" + had, ((TextView) w.findViewById(R.id.tvPrice)).getText().toString());
		type(w, R.id.edPrice, "200");
		click(w, R.id.btnSubmit);
		WithdrawSureActivity sure = next(WithdrawSureActivity.class);
		// The entered 200 is shown in two-decimal form.
		assertEquals("￥200.00", ((TextView) sure.findViewById(R.id.tvPrice2)).getText().toString());
		type(sure, R.id.edPassword, "abc123");
		click(sure, R.id.btnSubmit);
		SuccessPayActivity done = next(SuccessPayActivity.class);
		assertEquals("提现成功", done.getIntent().getStringExtra("suceessdetail"));
		// The balance falls by exactly the amount withdrawn.
		assertEquals("200.00", taken());
	}

	@Test
	public void withdrawT0ChargesTheDayRate() throws Exception {
		member();
		click(start(WithdrawSelectActivity.class, null), R.id.lin_B);
		WithdrawT0Activity w = next(WithdrawT0Activity.class);
		assertEquals("￥" + had, ((TextView) w.findViewById(R.id.tvPrice)).getText().toString());
		// One cent over the available amount is refused.
		type(w, R.id.edPrice, had.add(new BigDecimal("0.01")).toPlainString());
		click(w, R.id.btnSubmit);
		assertEquals("输入的金额不能超过可提现金额", ShadowToast.getTextOfLatestToast());
		type(w, R.id.edPrice, "300");
		click(w, R.id.btnSubmit);
		WithdrawSureActivity sure = next(WithdrawSureActivity.class);
		// Fee and net amount depend on the weekday: 300 costs 1.50 on weekdays (0.5%) and 1.80 on
		// Saturday or Sunday (0.6%), leaving 298.50 or 298.20.
		boolean weekend = "六日".contains(AppManager.getWeekdayShort());
		assertEquals(weekend ? "￥1.80" : "￥1.50", ((TextView) sure.findViewById(R.id.tv_shouxufei)).getText().toString());
		assertEquals(weekend ? "￥298.20" : "￥298.50", ((TextView) sure.findViewById(R.id.tv_dzmoney)).getText().toString());
		type(sure, R.id.edPassword, "wrong1");
		click(sure, R.id.btnSubmit);
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		type(sure, R.id.edPassword, "abc123");
		click(sure, R.id.btnSubmit);
		next(SuccessPayActivity.class);
		// The balance falls by the 300 entered; the fee comes out of what is paid out, not extra.
		assertEquals("300.00", taken());
	}

	@Test
	public void amountChecksBeforeAnOrder() throws Exception {
		member();
		WithdrawActivity w = start(WithdrawActivity.class, null);
		// Run in order: empty, zero, under the 10 minimum, then one cent over the available
		// amount.
		String[][] cases = { { "", "请输入金额" }, { "0", "金额不能为0" }, { "9.99", "提现金额至少10元" },
				{ had.add(new BigDecimal("0.01")).toPlainString(), "输入的金额不能超过可提现金额" } };
		for (String[] c : cases) {
			type(w, R.id.edPrice, c[0]);
			click(w, R.id.btnSubmit);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		type(w, R.id.edPrice, ".");
		// btnSubmit2 runs the same checks, and "." counts as no amount there.
		click(w, R.id.btnSubmit2);
		assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
		type(w, R.id.edPrice, "5");
		click(w, R.id.btnSubmit2);
		assertEquals("提现金额至少10元", ShadowToast.getTextOfLatestToast());
		// 12.5 is above the minimum, so this path reaches the confirm screen.
		type(w, R.id.edPrice, "12.5");
		click(w, R.id.btnSubmit2);
		next(WithdrawSureActivity.class);
		// Reaching the confirm screen deducts nothing.
		assertEquals("0.00", taken());
	}

	/** Takes a photo for the slot as the camera would: the picture lands in the file the helper asked for. */
	static void photo(Activity a, int slot) throws Exception {
		// idle() lets the upload's answer arrive before returning, which snap() alone leaves
		// pending.
		snap(a, slot);
		idle();
	}

	/** As photo(), but the upload's answer waits until the screen's next step. */
	static void snap(Activity a, int slot) throws Exception {
		click(a, slot);
		AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
		// Some slots first ask for a source; the first item is taken as the camera.
		if (source != null && source.isShowing()) {
			shadowOf(source).clickOnItem(0);
			idle();
		}
		// The camera is requested for a result; the same start is also drained from the
		// application's list, so later getNextStartedActivity checks don't see it.
		Intent capture = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The camera is expected to write to this fixed file; mkdirs covers a fresh test
		// directory.
		File f = new File(AppManager.INSTANCE.DEFAULT_UPLOAD_IMG_PATH, "temp_camera.jpg");
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", f);
		// RESULT_OK with no data tells the screen to read the file just written.
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/**
	 * The four photo slots, in order, shared by every four-photo screen.
	 */
	static final int[] SLOTS = { R.id.lin_camera1, R.id.lin_camera2, R.id.lin_camera3, R.id.lin_camera4 };

	@Test
	public void fastWithdrawalWithFourPhotosGoesToTheCard() throws Exception {
		member();
		click(start(SelectFastdrawalA_B_Activity.class, null), R.id.tv_A);
		FastWithdrawalActivity fw = next(FastWithdrawalActivity.class);
		String[][] cases = { { "", "请正确填写提现金额..." }, { "9.99", "单笔最小额度10元" }, { "50000.01", "单笔限额5万元" },
				{ "500", "请补全上传资料" } };
		// "." is refused before any photo is taken.
		type(fw, R.id.edPrice, ".");
		click(fw, R.id.btnSubmit);
		assertEquals("请正确填写提现金额...", ShadowToast.getTextOfLatestToast());
		// Each pass checks one amount, then adds one photo. By the fourth check, "500", three
		// photos are in and the screen asks for the rest; after the loop all four are in, so
		// submit goes through.
		for (int i = 0; i < 4; i++) {
			type(fw, R.id.edPrice, cases[i][0]);
			click(fw, R.id.btnSubmit);
			assertEquals(cases[i][1], ShadowToast.getTextOfLatestToast());
			photo(fw, SLOTS[i]);
		}
		click(fw, R.id.btnSubmit);
		CSwiperActivity pay = next(CSwiperActivity.class);
		assertEquals("500.00", pay.getIntent().getStringExtra("pric"));
		JSONObject o = StubServer.order(pay.getIntent().getStringExtra("trade_no"));
		// The order is created as type 10021, with each of the four image URLs from the server's
		// uploads.
		assertEquals("10021", o.getString("type"));
		for (int i = 1; i <= 4; i++) assertTrue(o.getString("img_url" + i).contains("/img/"));
		payByCard();
		// Once paid, the withdrawal is the first record listed.
		WithdrawalRecord r = new ApiClient().queryWithdrawals("", "", "", "1", "20", "").getRecords().get(0);
		assertEquals(pay.getIntent().getStringExtra("trade_no"), r.getOrderNo());
	}

	@Test
	public void aSlotTappedWhileAnUploadRunsKeepsBothPhotos() throws Exception {
		member();
		FastWithdrawalActivity fw = start(FastWithdrawalActivity.class, null);
		type(fw, R.id.edPrice, "500");
		// Slot 0's upload answer is left pending while the other three photos go through; submit
		// still reaching the swipe screen shows slot 0's photo was kept.
		snap(fw, SLOTS[0]);
		for (int i = 1; i < 4; i++) photo(fw, SLOTS[i]);
		click(fw, R.id.btnSubmit);
		next(CSwiperActivity.class);
	}

	/** n fast withdrawals of 100.00 made and paid by card through the app's own calls; the last one's number. */
	static String fastWithdrawals(int n) throws Exception {
		ApiClient api = new ApiClient();
		// One small base64 image is uploaded and its URL reused for all four photos.
		String url = api.uploadCard("aGVhZA==", AppManager.INSTANCE.getUser().getUserId(), "head.jpg", "T_0_WITHDRAWAL").getImageUrl();
		String no = null;
		for (int i = 0; i < n; i++) {
			// Each order is paid right away, and the number kept is the last, and so newest, one.
			no = api.submitTransfer("100", "", "", "", "张三", "", "6222020200112233445", url, url, url, url, "10021").getTradeNo();
			CardInfo2 card = new CardInfo2();
			card.setCardNo("6222020200112233445");
			card.setPin("0");
			card.setEntryMode("1051");
			api.requestPay("PAY_IPOS", card, no, ",");
		}
		return no;
	}

	@Test
	public void historyPagesAndAFailedOneIsSentBack() throws Exception {
		member();
		// 21 orders, one more than a page of 20.
		String failed = fastWithdrawals(21);
		// Rejects the last order over photo 2, with the reason text the detail screen shows later.
		assertEquals("ok", review("ok=0&photo=2&text=%E6%A8%A1%E7%B3%8A&order=" + failed));
		click(start(FastWithdrawalActivity.class, null), R.id.lin_history);
		click(next(AccountFindActivity.class), R.id.btnSubmit);
		HistoryWithdrawalActivity h = next(HistoryWithdrawalActivity.class);
		ListView list = h.findViewById(R.id.myList);
		// The adapter holds one extra row, the load-more footer, so 20 rows is the first page.
		assertEquals(20, list.getAdapter().getCount() - 1);
		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		// First visible 11 plus 10 visible reaches the total of 21, the list's end, which after a
		// fling loads the next page once idle() runs.
		scroll.onScroll(list, 0, 10, 21);
		scroll.onScroll(list, 11, 10, 21);
		idle();
		assertEquals(21, list.getAdapter().getCount() - 1);
		// Row 21 is the footer, and tapping it starts no screen.
		shadowOf(list).performItemClick(21); // the load-more footer
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Row 0 is the newest order, the rejected one.
		shadowOf(list).performItemClick(0);
		FastWithdrawDetialActivity d = next(FastWithdrawDetialActivity.class);
		assertEquals("本次提款失败，原因如下：\n模糊", ((TextView) d.findViewById(R.id.tv_detail)).getText().toString());
		assertEquals("模糊", ((TextView) d.findViewById(R.id.tv_fail2)).getText().toString());
		click(d, R.id.btnSubmit);
		// The rejected photo 2 must be replaced before resubmitting.
		assertEquals("请补全上传资料", ShadowToast.getTextOfLatestToast());
		photo(d, R.id.lin_camera2);
		click(d, R.id.btnSubmit);
		assertEquals("补全资料提交成功", next(SuccessPayActivity.class).getIntent().getStringExtra("suceessdetail"));
		WithdrawalRecord r = new ApiClient().queryWithdrawals("", "", "", "1", "20", "").getRecords().get(0);
		assertEquals(failed, r.getOrderNo());
		// After resubmission the order is listed first with status 1.
		assertEquals(1, r.getStatus());
	}

	static String review(String query) throws Exception {
		// A plain GET to StubServer's review endpoint; the body, read as UTF-8, is "ok" when the
		// review was applied.
		return new String(new java.net.URL(StubServer.url() + "review?" + query).openStream().readAllBytes(), "UTF-8");
	}

	static final String CREDIT = "4367480012345678";

	@Test
	public void addACreditCardAndReuploadARejectedPhoto() throws Exception {
		member();
		click(start(CreditcardAuthenticationActivity.class, null), R.id.lin_addcard);
		CreditcardAuthentication2Activity add = next(CreditcardAuthentication2Activity.class);
		type(add, R.id.edCardNo, CREDIT);
		// Three photos are not enough; the fourth makes submit succeed.
		for (int i = 0; i < 3; i++) photo(add, SLOTS[i]);
		click(add, R.id.btnSubmit);
		assertEquals("请补全上传资料", ShadowToast.getTextOfLatestToast());
		photo(add, SLOTS[3]);
		click(add, R.id.btnSubmit);
		assertEquals("提交成功", next(SuccessPayActivity.class).getIntent().getStringExtra("suceessdetail"));
		CreditcardAuthenticationActivity list = start(CreditcardAuthenticationActivity.class, null);
		BankCard2 card = (BankCard2) ((ListView) list.findViewById(R.id.listview)).getAdapter().getItem(0);
		assertEquals(CREDIT, card.getCardNo());
		assertEquals(1, card.getStatus());
		// Rejects this card over photo 3, with a reason; the list is then opened again so it
		// reloads.
		assertEquals("ok", review("ok=0&photo=3&text=%E4%B8%8D%E6%B8%85%E6%99%B0&card=" + card.getCardId()));
		list = start(CreditcardAuthenticationActivity.class, null);
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		CreditcardAuthentication3Activity re = next(CreditcardAuthentication3Activity.class);
		assertEquals("不清晰", ((TextView) re.findViewById(R.id.tv_fail3)).getText().toString());
		click(re, R.id.btnSubmit);
		assertEquals("请补全上传资料", ShadowToast.getTextOfLatestToast());
		// Slot 3's upload answer is held back, slot 1 is tapped before it arrives, and that camera
		// is discarded unanswered; submit must still succeed on the pending upload.
		snap(re, SLOTS[2]);
		click(re, SLOTS[0]); // another slot, tapped before the upload answers
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // its camera
		click(re, R.id.btnSubmit);
		next(SuccessPayActivity.class);
		// After resubmission the card is back at status 1.
		assertEquals(1, new ApiClient().getCreditList(AppManager.INSTANCE.getUser().getUserId()).getCreditlist().get(0).getStatus());
	}

	@Test
	public void largeFastWithdrawalWithAVerifiedCreditCard() throws Exception {
		member();
		HashMap<Integer, CardResponse> photos = new HashMap<Integer, CardResponse>();
		// Four images are uploaded through the API, submitted as one credit card and approved as
		// card 1, without going through the screens.
		for (int i = 1; i <= 4; i++)
			photos.put(i, new ApiClient().uploadCardImage("aGVhZA==", "", "p.jpg", "FRONT_ID", "T_0_WITHDRAWAL"));
		new ApiClient().submitCreditCard(CREDIT, photos);
		review("ok=1&card=1");
		start(Home2Activity.class, null).onItemClick(17); // "大额快提"
		CreditcardAuthenticationActivity list = next(CreditcardAuthenticationActivity.class);
		assertEquals("继续添加新信用卡", ((TextView) list.findViewById(R.id.tv_name)).getText().toString());
		shadowOf((ListView) list.findViewById(R.id.listview)).performItemClick(0);
		T_0_v2Activity t0 = next(T_0_v2Activity.class);
		// Checked through tv_A; "." is also checked through tv_B below.
		String[][] cases = { { "", "请正确填写提现金额..." }, { ".", "请正确填写提现金额..." }, { "9.99", "单笔最低限额10元" },
				{ "50000.01", "单笔限额5万元" } };
		for (String[] c : cases) {
			type(t0, R.id.edPrice, c[0]);
			click(t0, R.id.tv_A);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
		}
		type(t0, R.id.edPrice, ".");
		click(t0, R.id.tv_B);
		assertEquals("请正确填写提现金额...", ShadowToast.getTextOfLatestToast());
		type(t0, R.id.edPrice, "20000");
		click(t0, R.id.tv_A);
		CSwiperActivity pay = next(CSwiperActivity.class);
		// The swipe screen is told the payment type and the exact card that must be swiped.
		assertEquals(5, pay.getIntent().getIntExtra("type", 0));
		assertEquals(CREDIT, pay.getIntent().getStringExtra("cardno"));
		JSONObject o = StubServer.order(pay.getIntent().getStringExtra("trade_no"));
		assertEquals("10023", o.getString("type"));
		// The server records the amount in two-decimal form.
		assertEquals("20000.00", o.getString("amount"));
		awaitReader(); // the stand-in reader holds a debit card, not the verified one
		assertEquals("此卡未审核，请添加银行卡，提交审核资料", ShadowToast.getTextOfLatestToast());
		// ReaderSettings.cardNumber is shared across tests, so it is restored in finally.
		String had = ReaderSettings.cardNumber;
		try {
			ReaderSettings.cardNumber = CREDIT;
			// The verified card gets enough funds for the 20000 payment.
			StubServer.bankCard(CREDIT, "123456", "50000.00");
			// The swipe screen is reopened with the same intent, so it pays the same order.
			start(CSwiperActivity.class, pay.getIntent());
			payByCard();
		} finally {
			ReaderSettings.cardNumber = had;
		}
		assertEquals("20000.00", new ApiClient().queryWithdrawals("", "", "", "1", "20", "").getRecords().get(0).getAmount());
	}

	@Test
	public void fastWithdrawalReloadsAfterReLogin() throws Exception {
		member();
		// Logged out, the screen cannot fetch the user and asks for login for a result.
		new ApiClient().logout();
		FastWithdrawalActivity fw = start(FastWithdrawalActivity.class, null);
		Intent login = shadowOf(fw).getNextStartedActivityForResult().intent;
		assertEquals(LoginUserActivity.class.getName(), login.getComponent().getClassName());
		type(fw, R.id.edPrice, "500");
		click(fw, R.id.btnSubmit);
		// Submitting while login is still open stops at this toast.
		assertEquals("用户信息数据未获取成功请退出页面重新获取...", ShadowToast.getTextOfLatestToast());
		new ApiClient().login(PHONE, "abc123");
		// Answering the login request with code 2320 makes the screen fetch the user again; after
		// that, submit gets as far as the photo check.
		shadowOf(fw).receiveResult(login, 2320, null);
		idle();
		click(fw, R.id.btnSubmit);
		assertEquals("请补全上传资料", ShadowToast.getTextOfLatestToast());
	}
}
