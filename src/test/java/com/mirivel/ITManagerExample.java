/*
 * Exercises the reader-driver interface through ITManagerController on the Robolectric
 * application: it opens the "audio" device, reads the device info, starts a swipe with a listener
 * that turns each callback into a line, then closes the device and records whether it is still
 * connected. run prints the collected lines, and main runs that one test through JUnitCore,
 * exiting 0 on success and 1 otherwise.
 */
package com.mirivel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elvotro.android.andpay.ITManagerController;

import java.util.ArrayList;
import java.util.List;

import me.andpay.adriver.ADriverListener;
import me.andpay.adriver.ADriverManagerController;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader-driver SDK's part, which calls ITManagerController: it opens the stand-in reader,
 * reads its info and swipes the card of ReaderSettings, printing what it gets:
 * `mvn -q test-compile exec:java -Dexec.mainClass=com.mirivel.ITManagerExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class ITManagerExample {

	static List<String> drive() {
		final List<String> got = new ArrayList<String>();
		// The controller is built with a null second argument.
		ADriverManagerController driver = new ITManagerController(RuntimeEnvironment.getApplication(), null);
		ADriverOpenDivceResult opened = driver.openDevice("audio");
		got.add("open: " + opened.isSuccess() + ", ksn " + opened.getKsn());
		got.add("info: ksn " + driver.getDeviceInfo().getKsn());
		driver.startUserOperate(new ADriverSwipeRequest(), new ADriverListener() {
			public void onWaitingSwipe(String message) {
				got.add("swipe or insert the card");
			}

			public void onWaitInputPassword(String cardNo, String message) {
				got.add("card swiped: enter the PIN on the reader");
			}

			public void onICReading() {
				got.add("chip card: reading it");
			}

			public void onUserOperateError(String message) {
				got.add("error: " + message);
			}
		});
		// Runs the tasks posted to the main looper, so callbacks queued there are recorded before
		// the device is closed.
		shadowOf(Looper.getMainLooper()).idle();
		driver.closeDevice();
		got.add("connected: " + driver.isConnect());
		return got;
	}

	@Test
	public void run() {
		for (String line : drive())
			System.out.println(line);
	}

	public static void main(String[] args) {
		// Request.method limits the run to the single run test.
		System.exit(new JUnitCore().run(Request.method(ITManagerExample.class, "run")).wasSuccessful() ? 0 : 1);
	}
}
