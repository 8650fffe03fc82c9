/*
 * Drives the app's card-reader screens under Robolectric against the ReaderSettings reader and
 * StubServer. It covers binding a reader by type, paying orders by stripe and chip card, PIN and
 * signature checks, balance queries, and how the audio reader reacts to screen lifecycle and phone
 * calls. Helpers from AppTestBase (start, next, awaitReader, idle, click, type) move from screen
 * to screen. The bind, order and swipe helpers set static reader and config fields that later
 * steps read. resetReader puts those fields back after each test so that no test leaks reader
 * state into the next.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountActivity;
import com.mirivel.activity.AccountRechargeActivity;
import com.mirivel.activity.ShuaKaPayActivity;
import com.mirivel.activity.SignatureActivity;
import com.mirivel.activity.SignrequisitionsActivity;
import com.mirivel.activity.SuccessPayActivity;
import com.mirivel.activity.blance.BankCardBlanceActivity;
import com.mirivel.activity.blance.BlanceResultActivity;
import com.mirivel.activity.ActivationActivity;
import com.mirivel.activity.CSwiperActivity;
import com.mirivel.activity.DevChoiceActivity;
import com.mirivel.activity.DeviceBindActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.standin.ReaderSettings;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.util.BankNameLookup;
import com.mirivel.api.ApiClient;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.User;
import com.mirivel.stub.StubServer;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.mirivel.service.CSwiperCallStateService;

import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {

	/**
	 * ReaderSettings and AppConfig hold static fields shared by every test in the run. A test that
	 * changes the serial, chip flag, plug state, sequence number, reader state or saved Bluetooth
	 * address would otherwise change how the next test's reader behaves.
	 */
	@After
	public void resetReader() {
		ReaderSettings.serial = "88000000000000010001";
		ReaderSettings.chip = false;
		ReaderSettings.plugged = true;
		ReaderSettings.cardSeqNo = "01";
		AppConfig.state = 0;
		AppConfig.savedBt2Address = null;
	}

	/** Binds the stand-in reader of this type on screen 27; returns the posid that 28 receives. */
	private static String bind(int type) throws Exception {
		// The saved Bluetooth address is set first so that a Bluetooth reader type finds a device
		// without a scan. After the reader is read, the binding screen must already be finishing
		// and AppConfig.state must equal the type. The posid it was given is what the callers
		// compare with the serial.
		AppConfig.deviceType = type;
		AppConfig.savedBt2Address = ReaderSettings.btAddress;
		start(ActivationActivity.class, new Intent().putExtra("fromAct", 1));
		awaitReader();
		DeviceBindActivity bound = next(DeviceBindActivity.class);
		assertTrue(bound.isFinishing());
		assertEquals(type, AppConfig.state);
		return bound.getIntent().getStringExtra("posid");
	}

	@Test
	public void loginWithoutReaderChoosesAndBindsOne() throws Exception {
		AccountsTest.member("13800000002", "abc123");
		// Clearing the saved preferences removes any stored reader choice, so login has to route
		// through the reader choice screen.
		new BankNameLookup(RuntimeEnvironment.getApplication()).prefs.edit().clear().commit();
		AccountsTest.submit(AccountsTest.loginScreen(), "13800000002", "abc123");
		DevChoiceActivity choice = next(DevChoiceActivity.class);
		// Confirming before any item is picked must only show a toast and stay on the choice
		// screen.
		click(choice, R.id.btnConfirm);
		assertEquals("请选择设备", ShadowToast.getTextOfLatestToast());
		ListView list = choice.findViewById(R.id.lv_sdk);
		// Picks list position 4. The asserts below expect that choice to be saved under the "sdk"
		// preference and copied into AppConfig.state.
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		click(choice, R.id.btnConfirm);
		next(ActivationActivity.class);
		awaitReader();
		next(DeviceBindActivity.class);
		next(Home2Activity.class);
		assertEquals(4, new BankNameLookup(RuntimeEnvironment.getApplication()).prefs.getInt("sdk", -1));
		assertEquals(4, AppConfig.state);
		// Logging in again reloads the user from the server. This shows the binding was stored
		// with the full 20-character serial for this reader type.
		new ApiClient().login("13800000002", "abc123");
		assertEquals(ReaderSettings.serial, AppManager.INSTANCE.getUser().getPosId());
	}

	@Test
	public void eachReaderTypeBindsItsSerial() throws Exception {
		signIn("13800000003");
		// For these four types the bound posid is only the first 14 of the 20 serial characters.
		String serial = ReaderSettings.serial.substring(0, 14);
		for (int type : new int[] { 0, 1, 3, 5 })
			assertEquals("type " + type, serial, bind(type));
	}

	@Test
	public void readerWithAShortSerialBindsWhatItReports() throws Exception {
		signIn("13800000012");
		// An 8-character serial is shorter than the 14-character cut, so types 1 and 5 bind it
		// whole.
		ReaderSettings.serial = "88000001";
		for (int type : new int[] { 1, 5 })
			assertEquals("type " + type, ReaderSettings.serial, bind(type));
	}

	@Test
	public void bindingScreenCoveredAndUncoveredRunsOneReader() throws Exception {
		signIn("13800000013");
		AppConfig.deviceType = 4;
		// With nothing plugged in, the screen keeps waiting for the reader, so its headset-plug
		// receiver stays registered through pause and resume.
		ReaderSettings.plugged = false;
		ActivityController<ActivationActivity> screen = Robolectric.buildActivity(ActivationActivity.class,
				new Intent().putExtra("fromAct", 1)).setup();
		screen.pause().resume();
		// Counts the receivers listening for headset plug events after one pause/resume cycle. A
		// count of 2 would mean resume registered a second reader without pause removing the
		// first.
		long readers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.intentFilter.hasAction("android.intent.action.HEADSET_PLUG")).count();
		// The screen is torn down before the assert so that a failure does not leave its receiver
		// registered for later tests.
		screen.pause().stop();
		assertEquals(1, readers);
	}

	@Test
	public void readerOutsideTheAllowListIsNotBound() throws Exception {
		signIn("13800000004");
		// Same length as the default serial but with a different leading pair of digits. The test
		// expects binding to be refused, shown both as a toast and in the screen's message view.
		ReaderSettings.serial = "77000000000000010001";
		AppConfig.deviceType = 1;
		ActivationActivity a = start(ActivationActivity.class, new Intent().putExtra("fromAct", 1));
		awaitReader();
		assertEquals("不匹配的设备,不能绑定", ShadowToast.getTextOfLatestToast());
		assertEquals("不匹配的设备,不能绑定", ((TextView) a.findViewById(R.id.tv_message)).getText().toString());
	}

	private static String order(User u, String amount) throws Exception {
		// Creates a recharge order of type "1001" for this user on StubServer and returns its
		// trade number. The swipe helper then passes that number to the reader screen.
		return new ApiClient().recharge(amount, "1001", "", "账户充值", u.getUserId()).getTradeNo();
	}

	/** Screen 24 reading the card for this order; its controller drives the screen's lifecycle. */
	private static ActivityController<CSwiperActivity> swipe(String tradeNo, String amount, int type) {
		ActivityController<CSwiperActivity> screen = Robolectric.buildActivity(CSwiperActivity.class, new Intent().putExtra("type", type)
				.putExtra("pric", amount).putExtra("trade_no", tradeNo).putExtra("txn_type", "账户充值").putExtra("result", 22)).setup();
		// Lets the screen's posted startup work run before the caller waits on the reader.
		idle();
		return screen;
	}

	@Test
	public void stripeCardPaysARecharge() throws Exception {
		signIn("13800000001");
		AccountRechargeActivity recharge = start(AccountRechargeActivity.class, null);
		type(recharge, R.id.edPrice, "100");
		click(recharge, R.id.btnSubmit);
		CSwiperActivity reader = next(CSwiperActivity.class);
		// Checks the support number on the reader screen before paying, and again on the result
		// screen further down.
		dialsSupport(reader, R.id.tv_tel);
		String no = reader.getIntent().getStringExtra("trade_no");
		SuccessPayActivity done = payByCard();
		assertEquals("支付成功", ((TextView) done.findViewById(R.id.tv_successpay)).getText().toString());
		dialsSupport(done, R.id.tv_tel);
		// The result screen's text alone does not prove payment, so the server-side order is
		// checked as well.
		assertTrue(StubServer.order(no).getBoolean("paid"));
	}

	@Test
	public void chipCardTakesItsPinOnTheReader() throws Exception {
		User u = signIn("13800000005");
		// Binds the Bluetooth reader type 3 first, so the card read below passes the bound-reader
		// check.
		bind(3);
		ReaderSettings.chip = true;
		String no = order(u, "50.00");
		swipe(no, "50.00", 0);
		awaitReader();
		assertEquals("支付成功", text(signAndConfirm(), R.id.tv_successpay));
		assertTrue(StubServer.order(no).getBoolean("paid"));
	}

	/** Types the PIN into the dialog that the audio EMV reader (state 1) shows for a chip, and confirms it. */
	private static void pinInDialog(String pin) {
		// Two seconds of main-looper time let the reader report the chip and open the PIN dialog
		// before it is looked up.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.pinEditText)).setText(pin);
		dialog.findViewById(R.id.confirmButton).performClick();
		idle();
	}

	@Test
	public void chipCardForAnApprovedCardMatchesItsMaskedNumber() throws Exception {
		User u = signIn("13800000014");
		ReaderSettings.chip = true;
		AppConfig.savedBt2Address = ReaderSettings.btAddress;
		// Runs the same chip payment on reader state 3 and then state 1. Only state 1 asks for the
		// PIN in an app dialog. The card number passed in the intent matches the reader's card,
		// and both runs go straight to the signature screen.
		for (int state : new int[] { 3, 1 }) {
			AppConfig.state = state;
			start(CSwiperActivity.class, new Intent().putExtra("type", 5).putExtra("pric", "20.00")
					.putExtra("trade_no", order(u, "20.00")).putExtra("cardno", ReaderSettings.cardNumber));
			if (state == 1)
				pinInDialog("123456");
			awaitReader();
			next(SignatureActivity.class);
		}
	}

	@Test
	public void chipCardReadForTheBalanceQueryCarriesNoClearPin() throws Exception {
		signIn("13800000015");
		AppConfig.state = 1;
		ReaderSettings.chip = true;
		CSwiperActivity sw = start(CSwiperActivity.class, new Intent().putExtra("type", 1));
		pinInDialog("123456");
		// For type 1 the reader screen returns its result instead of opening another screen. The
		// result code 273 and the CardInfo2 extra carry the card read back to the caller.
		assertEquals(273, shadowOf(sw).getResultCode());
		// The PIN stored in the returned card info must not be the cleartext typed into the
		// dialog.
		assertNotEquals("123456", ((CardInfo2) shadowOf(sw).getResultIntent().getSerializableExtra("cardinfo")).getPin());
	}

	@Test
	public void chipCardWithoutSequenceNumberOnTheAudioSwiperGoesOn() throws Exception {
		User u = signIn("13800000016");
		// The posId is set by hand to the full serial, since state 4 is not bound through bind
		// here.
		u.setPosId(ReaderSettings.serial);
		AppConfig.state = 4;
		ReaderSettings.chip = true;
		// An empty card sequence number must not stop the chip read, so the flow still reaches the
		// PIN screen.
		ReaderSettings.cardSeqNo = "";
		swipe(order(u, "5.00"), "5.00", 0);
		awaitReader();
		next(ShuaKaPayActivity.class);
	}

	@Test
	public void audioReaderStopsLookingForTheReaderWhenTheScreenCloses() throws Exception {
		User u = signIn("13800000017");
		AppConfig.state = 5;
		ReaderSettings.plugged = false;
		// The reader is unplugged, so the screen is still polling for it when it is destroyed.
		swipe(order(u, "1.00"), "1.00", 0).pause().stop().destroy();
		// Waits 2.5 seconds of real time so that any reader thread still running would be inside
		// readDeviceSerial when the stacks are sampled.
		Thread.sleep(2500);
		assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(f -> f.getMethodName().equals("readDeviceSerial")));
	}

	@Test
	public void wrongPinShortPinAndNoSignatureAreRefused() throws Exception {
		User u = signIn("13800000006");
		String no = order(u, "30.00");
		swipe(no, "30.00", 0);
		awaitReader();
		ShuaKaPayActivity pin = next(ShuaKaPayActivity.class);
		assertEquals("6222021234567890128", text(pin, R.id.tv_cardnumber));
		// A 3-digit PIN is refused on the device with a toast. The 6-digit wrong PIN is accepted
		// locally and only rejected by the server at the end.
		type(pin, R.id.edPassword, "123");
		click(pin, R.id.btnSubmit);
		assertEquals("请正确输入密码", ShadowToast.getTextOfLatestToast());
		type(pin, R.id.edPassword, "654321");
		click(pin, R.id.btnSubmit);
		SignatureActivity sign = next(SignatureActivity.class);
		// Confirming an empty signature pad must give a toast and stay on the signature screen.
		click(sign, R.id.tv_ok);
		assertEquals("请在空白区域手写签名!!!", ShadowToast.getTextOfLatestToast());
		SignrequisitionsActivity slip = sign(sign);
		assertEquals(no, text(slip, R.id.tv_orderno));
		assertEquals("6222021234567890128", text(slip, R.id.tv_card_no));
		// The slip shows the amount with the currency suffix, here 30.00 followed by the yuan
		// sign.
		assertEquals("30.00元", text(slip, R.id.tv_price));
		assertFalse(text(slip, R.id.tv_time).isEmpty());
		assertNotNull(((ImageView) slip.findViewById(R.id.img_sign)).getDrawable());
		click(slip, R.id.btnGo);
		SuccessPayActivity failed = next(SuccessPayActivity.class);
		assertEquals("支付失败", text(failed, R.id.tv_successpay));
		// The server's PIN refusal is shown as the failure detail, and the order stays unpaid.
		assertEquals("密码错误", text(failed, R.id.tv_detail));
		assertFalse(StubServer.order(no).getBoolean("paid"));
	}

	@Test
	public void otherReaderIsRefusedAtPayment() throws Exception {
		User u = signIn("13800000007");
		// Only the middle digits differ from the default serial. The payment check compares the
		// bound posid, so this reader must be refused with a toast.
		ReaderSettings.serial = "88000000000099990001";
		swipe(order(u, "1.00"), "1.00", 0);
		awaitReader();
		assertEquals("此刷卡器与绑定的不一致,请更换刷卡器", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void balanceQueryShowsTheCardLedger() throws Exception {
		signIn("13800000008");
		BankCardBlanceActivity query = start(BankCardBlanceActivity.class, null);
		click(query, R.id.tvGet);
		CSwiperActivity sw = next(CSwiperActivity.class);
		awaitReader();
		// Robolectric does not return an activity result to the caller by itself, so the reader
		// screen's result is handed to the query screen by hand.
		shadowOf(query).receiveResult(sw.getIntent(), shadowOf(sw).getResultCode(), shadowOf(sw).getResultIntent());
		type(query, R.id.edPassword, "123456");
		click(query, R.id.btnSubmit);
		BlanceResultActivity result = next(BlanceResultActivity.class);
		assertEquals("6222021234567890128", text(result, R.id.tv_cardnumber));
		// The amount is checked with contains, so it does not depend on how the screen formats it.
		assertTrue(text(result, R.id.tv_amount).contains("20000"));
	}

	@Test
	public void balanceQueryOnTheBluetoothReaderTakesThePinTypedOnItsScreen() throws Exception {
		// withCard gives the user a bound card. bind(3) then switches to the Bluetooth reader, and
		// home item 2 opens the balance query.
		TransferTest.withCard("13800000011");
		bind(3);
		start(Home2Activity.class, null).onItemClick(2);
		BankCardBlanceActivity query = next(BankCardBlanceActivity.class);
		click(query, R.id.tvGet);
		CSwiperActivity sw = next(CSwiperActivity.class);
		awaitReader();
		shadowOf(query).receiveResult(sw.getIntent(), shadowOf(sw).getResultCode(), shadowOf(sw).getResultIntent());
		// The PIN field stays empty after the read. The user types the PIN on this screen, and the
		// server checks it on submit: a wrong PIN gives a toast, the right one opens the result.
		assertEquals("", text(query, R.id.edPassword));
		type(query, R.id.edPassword, "654321");
		click(query, R.id.btnSubmit);
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		type(query, R.id.edPassword, "123456");
		click(query, R.id.btnSubmit);
		assertTrue(text(next(BlanceResultActivity.class), R.id.tv_amount).contains("20000"));
	}

	@Test
	public void replacingTheReaderGoesBackToTheChoice() throws Exception {
		signIn("13800000009");
		AccountActivity account = start(AccountActivity.class, null);
		click(account, R.id.tv_changecsbtn);
		// Confirming the dialog finishes the account screen and returns to the reader choice.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(DevChoiceActivity.class);
		assertTrue(account.isFinishing());
	}

	@Test
	public void incomingCallStopsTheAudioReaderAndItReadsAfterTheCall() throws Exception {
		User u = signIn("13800000010");
		u.setPosId(ReaderSettings.serial);
		AppConfig.state = 4;
		String no = order(u, "10.00");
		// A thread-safe list collects exceptions thrown on any thread, including the reader
		// thread, through the default uncaught handler. The finally block puts back the previous
		// handler.
		java.util.List<Throwable> thrown = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			ActivityController<CSwiperActivity> screen = swipe(no, "10.00", 0);
			// Opening the reader screen must start the call-state service first.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(CSwiperCallStateService.class.getName(), started.getComponent().getClassName());
			CSwiperCallStateService service = Robolectric.buildService(CSwiperCallStateService.class, started).create().get();
			// A ringing call must make the service stop itself, which the next assert reads from
			// the stopped-service queue.
			shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
			idle();
			assertEquals(CSwiperCallStateService.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
			// With the screen paused and stopped, the reader finishing its read must not open the
			// next screen.
			screen.pause().stop();
			awaitReader();
			assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			// Bringing the screen back resumes reading, and the payment completes as usual with no
			// exception collected.
			screen.restart().resume();
			assertEquals("支付成功", text(payByCard(), R.id.tv_successpay));
			assertTrue(StubServer.order(no).getBoolean("paid"));
			assertEquals("[]", thrown.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	@Test
	public void itManagerExampleOpensReadsAndSwipes() {
		// drive returns its log lines. The expected list fixes their order from opening the reader
		// to disconnecting, with the ksn taken from the current serial.
		String ksn = ReaderSettings.serial;
		assertEquals(Arrays.asList("open: true, ksn " + ksn, "info: ksn " + ksn, "swipe or insert the card",
				"card swiped: enter the PIN on the reader", "connected: false"), ITManagerExample.drive());
	}

	/**
	 * Reads a TextView's text as a String. A missing id or a non-TextView view throws.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
