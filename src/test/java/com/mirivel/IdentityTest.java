/*
 * Covers real-name verification, bank-card binding and the lists built on them against StubServer:
 * ID and face photos are supplied by answering the camera intent, server-side verdicts are set
 * through StubServer and picked up with relogin, and binding is driven through bank, region and
 * branch pickers whose results return via resultTo. The later tests seed card payments through
 * TransferTest and check that the transaction history and the account statement load 20 rows a
 * page as the list is flung to its end, and that a date range filters them. Every step idles the
 * main looper before its assertions.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountActivity;
import com.mirivel.activity.AccountFind2Activity;
import com.mirivel.activity.AccountFindActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.JiaoYiChaXunActivity;
import com.mirivel.activity.SelectBankActivity;
import com.mirivel.activity.SelectBranchActivity;
import com.mirivel.activity.SelectDateActivity;
import com.mirivel.activity.ShiMingRenZhengActivity;
import com.mirivel.activity.ShiMingTipActivity;
import com.mirivel.activity.SuccessPayActivity;
import com.mirivel.activity.cardmanage.CardManage2Activity;
import com.mirivel.activity.cardmanage.CardManageActivity;
import com.mirivel.activity.cardmanage.CardOfBoundActivity;
import com.mirivel.activity.cardmanage.SubmitBankCardActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.data.LocalDatabase;
import com.mirivel.model.AccountInfo;
import com.mirivel.model.BankCard;
import com.mirivel.model.User;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class IdentityTest extends AppTestBase {

	private static final String PHONE = "13800000001";

	private static User relogin() throws Exception {
		// A fresh login brings server-side changes, such as the verification status or a bound
		// card, into the user AppManager holds.
		User user = new ApiClient().login(PHONE, "abc123");
		AppManager.INSTANCE.setUser(user);
		return user;
	}

	private static Bitmap picture(int size) {
		int[] px = new int[size * size];
		// Seeding with the size makes each size give the same picture every run.
		Random r = new Random(size);
		for (int i = 0; i < px.length; i++) {
			// Sets full alpha with a random 24-bit colour; such noise compresses poorly, so the
			// 2600-pixel picture is the one the size test expects to be refused.
			px[i] = 0xFF000000 | r.nextInt(0x1000000);
		}
		return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888);
	}

	/** Takes a photo as the camera would: into the file the app names, else as the "data" thumbnail. */
	private static void photo(Activity form, int button, Bitmap picture) throws Exception {
		click(form, button);
		ShadowActivity.IntentForResult capture = shadowOf(form).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Intent data = new Intent();
		// When the app names a file in EXTRA_OUTPUT the JPEG is written there at quality 100 and
		// the result carries no data; otherwise the bitmap goes back as the "data" extra.
		if (out != null) {
			try (FileOutputStream f = new FileOutputStream(out.getPath())) {
				picture.compress(Bitmap.CompressFormat.JPEG, 100, f);
			}
		} else {
			data.putExtra("data", picture);
		}
		shadowOf(form).receiveResult(capture.intent, Activity.RESULT_OK, data);
		idle();
	}

	@Test
	public void realNameUploadLeavesTheCheckPendingOnTheServer() throws Exception {
		TransferTest.withCard(PHONE);
		start(Home2Activity.class, null).onItemClick(20);
		ShiMingRenZhengActivity form = next(ShiMingRenZhengActivity.class);
		View submit = form.findViewById(R.id.btnSubmit);
		photo(form, R.id.btnIdPic, picture(64));
		// The tag on the submit button goes from 0 to 1 only once both photos are in.
		assertEquals(0, submit.getTag());
		photo(form, R.id.btnMyPic, picture(64));
		assertEquals(1, submit.getTag());
		click(form, R.id.btnSubmit);
		assertEquals(View.VISIBLE, form.findViewById(R.id.tabInfo2).getVisibility());
		// After submitting, the server reports verification status 2.
		assertEquals(2, relogin().getAuthStatus());
	}

	@Test
	public void photoOverFiveMegabytesIsRefused() throws Exception {
		TransferTest.withCard(PHONE);
		ShiMingRenZhengActivity form = start(ShiMingRenZhengActivity.class, null);
		photo(form, R.id.btnMyPic, picture(64));
		photo(form, R.id.btnIdPic, picture(2600));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.upload_image_large), ShadowToast.getTextOfLatestToast());
		assertEquals(0, form.findViewById(R.id.btnSubmit).getTag());
	}

	@Test
	public void reviewedStatusShowsAndReuploadGoesBackToTheForm() throws Exception {
		TransferTest.withCard(PHONE);
		// Marks the member's check as failed with a reason, then logs in again so the tip screen
		// sees it.
		StubServer.review(PHONE, false, "照片不清晰");
		relogin();
		start(Home2Activity.class, null).onItemClick(20);
		ShiMingTipActivity tip = next(ShiMingTipActivity.class);
		assertEquals("认证未通过", ((TextView) tip.findViewById(R.id.tv_successpay)).getText().toString());
		assertEquals("照片不清晰", ((TextView) tip.findViewById(R.id.tv_detail)).getText().toString());
		dialsSupport(tip, R.id.tv_tel);
		click(tip, R.id.lin_submit);
		// Uploading again opens a fresh form with neither photo taken.
		assertEquals(0, next(ShiMingRenZhengActivity.class).findViewById(R.id.btnSubmit).getTag());

		StubServer.review(PHONE, true, "");
		relogin();
		tip = start(ShiMingTipActivity.class, null);
		assertEquals("认证通过", ((TextView) tip.findViewById(R.id.tv_successpay)).getText().toString());
		click(tip, R.id.lin_submit);
		// Once passed, the tip's button just closes the tip.
		assertTrue(tip.isFinishing());
	}

	private static void pick(Activity picker, int list, int position, Activity caller) {
		shadowOf((ListView) picker.findViewById(list)).performItemClick(position);
		resultTo(picker, caller);
	}

	@Test
	public void bindBankCardFromTheAccount() throws Exception {
		signIn(PHONE);
		StubServer.review(PHONE, true, "");
		String uid = relogin().getUserId() + "";
		AccountActivity account = start(AccountActivity.class, null);
		click(account, R.id.btnWithdraw);
		CardManage2Activity form = next(CardManage2Activity.class);
		// Bank, province and city are each picked as row 0 of the same selection screen; the first
		// province is Beijing.
		for (int row : new int[] { R.id.lin_bank, R.id.lin_sf, R.id.lin_city }) {
			click(form, row);
			pick(next(SelectBankActivity.class), R.id.list_banklist, 0, form);
		}
		assertEquals("北京市", ((TextView) form.findViewById(R.id.tv_sf)).getText().toString());
		type(form, R.id.edAdrr, "朝阳");
		click(form, R.id.btn_js);
		// The branch search uses the district typed above.
		pick(next(SelectBranchActivity.class), R.id.list_branch, 0, form);
		type(form, R.id.edPassword, "6222021234567890128");
		type(form, R.id.edPassword_1, "6222021234567890128");
		click(form, R.id.btnSubmit);
		SubmitBankCardActivity sure = next(SubmitBankCardActivity.class);
		click(sure, R.id.btnSubmit);
		SuccessPayActivity done = next(SuccessPayActivity.class);
		assertEquals("银行卡绑定成功", ((TextView) done.findViewById(R.id.tv_successpay)).getText().toString());
		// A successful bind finishes the form and stores the card both on the user and on the
		// server's account info.
		assertTrue(form.isFinishing());
		assertEquals("6222021234567890128", AppManager.INSTANCE.getUser().getBankCard().getCardNumber());
		AccountInfo info = new ApiClient().loadAccountInfo(uid);
		assertEquals("6222021234567890128", info.getCardNo());
		assertEquals("中国工商银行北京朝阳支行", info.getBankName());
		Home2Activity home = start(Home2Activity.class, null);
		// With a card bound and the check passed, item 21 opens the bound-card screen and item 20
		// the verification tip.
		home.onItemClick(21);
		next(CardOfBoundActivity.class);
		home.onItemClick(20);
		next(ShiMingTipActivity.class);
	}

	@Test
	public void bindBankCardChecks() throws Exception {
		signIn(PHONE);
		CardManage2Activity form = start(CardManage2Activity.class, null);
		click(form, R.id.lin_city);
		// The form checks in order: province before city, bank before branch search, and a branch
		// name before the search runs.
		assertEquals("请先选择省份", ShadowToast.getTextOfLatestToast());
		click(form, R.id.btn_js);
		assertEquals("请选择银行,再检索", ShadowToast.getTextOfLatestToast());
		click(form, R.id.lin_bank);
		pick(next(SelectBankActivity.class), R.id.list_banklist, 0, form);
		click(form, R.id.btn_js);
		assertEquals("请输入分行或支行名称,再重新检索!!!", ShadowToast.getTextOfLatestToast());
		// Each row breaks one rule: empty numbers, numbers that differ, then matching numbers
		// without a branch.
		String[][] cases = { { "", "", "请正确填写卡号" }, { "6222021234567890128", "6222021234567890129", "两次输入的卡号不匹配" },
				{ "6222021234567890128", "6222021234567890128", "请选择开户支行" } };
		for (String[] c : cases) {
			type(form, R.id.edPassword, c[0]);
			type(form, R.id.edPassword_1, c[1]);
			click(form, R.id.btnSubmit);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void bind(String number) {
		BankCard card = new BankCard();
		card.setCardNumber(number);
		card.setCardHolder("张三");
		card.setBankName("中国工商银行北京海淀支行");
		// The branch code ends in the number's digits from index 15: "6222021234567890128" gives
		// "0128" and the code "1021000000128".
		card.setBankBranchCode("102100000" + number.substring(15));
		// Confirms the card straight from the submit screen, skipping the form.
		click(start(SubmitBankCardActivity.class, new Intent().putExtra("cardinfo", card)), R.id.btnSubmit);
		next(SuccessPayActivity.class);
	}

	@Test
	public void boundCardsListTheEarlierCards() throws Exception {
		signIn(PHONE);
		bind("6222021234567890128");
		bind("6217001234567890123");
		relogin();
		start(Home2Activity.class, null).onItemClick(21);
		CardOfBoundActivity bound = next(CardOfBoundActivity.class);
		// The newest bound card is shown at the top; the list below holds the one earlier card,
		// and picking it opens the form with that card's saved details.
		assertEquals("6217001234567890123", ((TextView) bound.findViewById(R.id.tv_cardnumber)).getText().toString());
		ListView earlier = bound.findViewById(R.id.listview);
		assertEquals(1, earlier.getAdapter().getCount());
		shadowOf(earlier).performItemClick(0);
		CardManage2Activity form = next(CardManage2Activity.class);
		BankCard saved = (BankCard) form.getIntent().getSerializableExtra("cardinfo");
		assertEquals("6222021234567890128", saved.getCardNumber());
		assertEquals("1021000000128", saved.getBankBranchCode());
	}

	@Test
	public void aDeletedCardLeavesTheSavedCards() throws Exception {
		LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
		BankCard card = new BankCard();
		card.setCardNumber("6222021234567890128");
		// Saving then deleting the card under key "7" must leave no records under that key.
		db.saveRecord(card, "7");
		db.deleteRecord(card, "7");
		assertEquals(0, db.findRecords("7").size());
	}

	@Test
	public void bankNameIsLookedUpWhicheverNumberFieldIsTypedLast() throws Exception {
		signIn(PHONE);
		CardManageActivity form = start(CardManageActivity.class, null);
		// The confirm field is typed before the main one; idle lets the bank-name lookup finish,
		// and the next step then opens the submit screen.
		type(form, R.id.edPassword_1, "6222021234567890128");
		type(form, R.id.edPassword, "6222021234567890128");
		idle();
		click(form, R.id.lin_next);
		next(SubmitBankCardActivity.class);
	}

	/** n card payments, each a transaction and a ledger entry on the server. */
	private static void cardPayments(int n) throws Exception {
		for (int i = 0; i < n; i++) {
			// Each card recharge of 10 adds one transaction and one ledger entry on the server.
			TransferTest.rechargeByCard("10");
		}
	}

	private static int rows(ListView list) {
		// The adapter count includes footer rows, such as a loading row, so they are subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The user flings the list from its top to its end. */
	private static void scrollToEnd(ListView list) {
		// Reads the list's own scroll listener by reflection and calls it directly, as a fling
		// would: a fling, then a view at the top, then a view of the last five of n items.
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		int n = list.getAdapter().getCount();
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		l.onScroll(list, 0, 5, n);
		l.onScroll(list, n - 5, 5, n);
		// Idling lets the next page load before the count is checked.
		idle();
	}

	@Test
	public void transactionHistoryPagesTwentyAtATime() throws Exception {
		TransferTest.withCard(PHONE);
		// 21 payments give a first page of 20, and one fling adds the 21st.
		cardPayments(21);
		start(Home2Activity.class, null).onItemClick(19);
		AccountFindActivity range = next(AccountFindActivity.class);
		assertEquals("交易查询", ((TextView) range.findViewById(R.id.tv_title)).getText().toString());
		click(range, R.id.btnSubmit);
		ListView list = next(JiaoYiChaXunActivity.class).findViewById(R.id.myList);
		assertEquals(20, rows(list));
		scrollToEnd(list);
		assertEquals(21, rows(list));
	}

	private static void pickDate(AccountFindActivity range, int row, Date date) {
		click(range, row);
		SelectDateActivity picker = next(SelectDateActivity.class);
		// Calls the calendar view's onDayClicked with the date by reflection, as a tap on that day
		// would, before the picker's result goes back to the range screen.
		ReflectionHelpers.callInstanceMethod(picker.findViewById(R.id.calendar_view), "onDayClicked",
				ReflectionHelpers.ClassParameter.from(Date.class, date));
		idle();
		resultTo(picker, range);
	}

	private static Date daysAgo(int days) {
		// The date is the current time moved back the given number of days.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return cal.getTime();
	}

	@Test
	public void accountStatementForTheChosenRange() throws Exception {
		signIn(PHONE);
		// 41 payments load in three steps: 20, 40, then 41.
		cardPayments(41);
		AccountActivity account = start(AccountActivity.class, null);
		click(account, R.id.btnAccounts);
		AccountFindActivity range = next(AccountFindActivity.class);
		// A start of yesterday includes today's payments.
		pickDate(range, R.id.lin_start, daysAgo(1));
		click(range, R.id.btnSubmit);
		ListView list = next(AccountFind2Activity.class).findViewById(R.id.myList);
		assertEquals(20, rows(list));
		scrollToEnd(list);
		assertEquals(40, rows(list));
		scrollToEnd(list);
		assertEquals(41, rows(list));

		// An end two days ago falls before the start of yesterday, so the range is refused and no
		// screen opens.
		pickDate(range, R.id.lin_end, daysAgo(2));
		click(range, R.id.btnSubmit);
		assertEquals("结束日期不能早于开始日期", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A range from nine to two days ago excludes today's payments, giving an empty statement.
		pickDate(range, R.id.lin_start, daysAgo(9));
		click(range, R.id.btnSubmit);
		AccountFind2Activity empty = next(AccountFind2Activity.class);
		assertEquals(0, rows((ListView) empty.findViewById(R.id.myList)));
	}
}
