/*
 * Runs the app under Robolectric against StubServer and prints every activity it opens. The
 * server's port goes into ApiClient.baseUrl before the launcher activity is built. Then, for 15
 * seconds, the main looper is drained and each newly started activity is built and printed in
 * turn. main runs only this method through JUnitCore, so the Robolectric runner is used, and exits
 * with 0 or 1 depending on the outcome.
 */
package com.mirivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.mirivel.api.ApiClient;
import com.mirivel.stub.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app at its launcher under Robolectric, with the replacement server up, and prints
 * each screen it goes through: `mvn -q test-compile exec:java`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		ApiClient.baseUrl = "http://127.0.0.1:" + StubServer.start(0) + "/";
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		System.out.println("screen: " + activity.getClass().getSimpleName());
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null) {
				// When nothing new has started, it waits briefly and polls again until the 15
				// seconds run out.
				Thread.sleep(100);
				continue;
			}
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			System.out.println("screen: " + activity.getClass().getSimpleName());
		}
		// The server is stopped only after the full time window has passed.
		StubServer.stop();
	}

	public static void main(String[] args) {
		boolean ok = new JUnitCore().run(Request.method(AppLauncher.class, "run")).wasSuccessful();
		System.exit(ok ? 0 : 1);
	}
}
