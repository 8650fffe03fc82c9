package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirivel.api.ApiClient;
import com.mirivel.model.User;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;
import com.mirivel.util.AppConfig;
import com.mirivel.util.DeviceConfig;
import com.mirivel.standin.ReaderSettings;
import com.mirivel.activity.ShuaKaPayActivity;
import com.mirivel.activity.SignatureActivity;
import com.mirivel.activity.SignrequisitionsActivity;
import com.mirivel.activity.SuccessPayActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app against the replacement server on a free loopback port; background tasks run in
 * place, so each step is followed with idle().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServer() throws Exception {
		ApiClient.baseUrl = "http://127.0.0.1:" + StubServer.start(0) + "/";
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AppManager.INSTANCE.iAllActi.clear();
		AppManager.INSTANCE.setUser(null);
		// screens and the application of earlier tests are gone
		org.robolectric.util.ReflectionHelpers.setStaticField(AppManager.class, "appContext", null);
		((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getField(AppManager.INSTANCE, "activities")).clear();
		org.robolectric.util.ReflectionHelpers.setField(AppManager.INSTANCE, "current", null);
	}

	@After
	public void stopServer() {
		StubServer.stop();
	}

	/** A registered member with this phone, signed in, with reader type 0 and its serial bound. */
	protected static User signIn(String phone) throws Exception {
		ApiClient api = new ApiClient();
		api.register(phone, "abc123", "11010519491231002X", "张三");
		api.verifyCode(phone, StubServer.smsCode(phone));
		User user = api.login(phone, "abc123");
		AppManager.INSTANCE.setUser(user);
		DeviceConfig.sdkType = 0;
		AppConfig.state = 0;
		user.setPosId(ReaderSettings.serial.substring(0, 14));
		return user;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the screen that the app asked for last, as the system would. */
	protected static <T extends Activity> T next(Class<T> expected) {
		idle();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no screen was opened; last toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("opened " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		T activity = Robolectric.buildActivity(expected, intent).setup().get();
		idle();
		return activity;
	}

	/** Hands the result a finished screen set to the screen that opened it, which comes back to the front. */
	protected static void resultTo(Activity from, Activity to) {
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(to, "onResume");
		idle();
	}

	/** Waits for the reader on screen 24 to read the stand-in card (ReaderSettings). */
	protected static void awaitReader() throws InterruptedException {
		for (int i = 0; i < 250 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** From screen 24: a swiped card, PIN 123456, a signature, the slip's confirm; returns screen 45. */
	protected static SuccessPayActivity payByCard() throws InterruptedException {
		awaitReader();
		ShuaKaPayActivity pin = next(ShuaKaPayActivity.class);
		type(pin, R.id.edPassword, "123456");
		click(pin, R.id.btnSubmit);
		return signAndConfirm();
	}

	/** From screen 73: signs, confirms the signature, confirms the slip; returns screen 45. */
	protected static SuccessPayActivity signAndConfirm() {
		click(sign(next(SignatureActivity.class)), R.id.btnGo);
		return next(SuccessPayActivity.class);
	}

	/** Signs on screen 73 and confirms the signature; returns the slip (74). */
	protected static SignrequisitionsActivity sign(SignatureActivity sign) {
		View pad = sign.findViewById(R.id.myView);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 40, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 50, 0));
		click(sign, R.id.tv_ok);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		return next(SignrequisitionsActivity.class);
	}

	/** The screen's support row shows R.string.demand_tel, and a tap on the row dials it. */
	protected static void dialsSupport(Activity a, int row) {
		assertEquals("400-000-0000", ((TextView) a.findViewById(R.id.tv_tel)).getText().toString());
		click(a, row);
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}
}
