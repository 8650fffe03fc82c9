package com.mirivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mirivel.api.ApiClient;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
	}

	@After
	public void stopServer() {
		StubServer.stop();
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
