package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.mirivel.activity.LoginUserActivity;
import com.mirivel.activity.RootActivity;
import com.mirivel.api.ApiClient;
import com.mirivel.stub.StubServer;
import com.mirivel.util.AppManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTestBase {

	@Test
	public void currentVersionGoesOnToLogin() {
		// With StubServer's default version no dialog appears, and the root forwards straight to
		// login with fromAct 0.
		start(RootActivity.class, null);
		LoginUserActivity login = next(LoginUserActivity.class);
		assertEquals(0, login.getIntent().getIntExtra("fromAct", -1));
		assertEquals(0, AppManager.versionState);
	}

	@Test
	public void serverDownStillReachesLogin() {
		// Port 1 on loopback refuses the connection, so the check fails, yet login must still
		// open.
		ApiClient.baseUrl = "http://127.0.0.1:1/";
		start(RootActivity.class, null);
		next(LoginUserActivity.class);
	}

	@Test
	public void newerVersionOffersUpdateAndLaterGoesOn() {
		// A newer version that is not forced gives versionState 1 and a dialog that can be
		// dismissed.
		StubServer.setVersion("2.0", false);
		start(RootActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(1, AppManager.versionState);
		// The negative button is the way to go on without updating.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		next(LoginUserActivity.class);
	}

	@Test
	public void forcedUpdateDownloadsAndBlocksGoingOn() throws Exception {
		StubServer.setVersion("2.0", true);
		RootActivity root = start(RootActivity.class, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, AppManager.versionState);
		// When the update is forced, the negative button is hidden, so there is no way to skip it.
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Polls at most 100 times at 50 ms, about 5 seconds, and runs idle() each round so the
		// progress dialog can close.
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			Thread.sleep(50);
			idle();
		}
		// The dialog must have reached 100 before closing, not just been closed.
		assertEquals(100, progress.getProgress());
		Intent install = null;
		// The install intent is polled separately with the same bound, because it may be started
		// after the dialog closes.
		for (int i = 0; i < 100 && install == null; i++) {
			Thread.sleep(50);
			install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must be 64 KiB, 65536 bytes, the size StubServer serves.
		assertEquals(64 * 1024, new java.io.File(install.getData().getPath()).length());
		assertTrue(install.getData().getPath().endsWith("/mirivel-2.0.apk"));
		// Nothing else is started after the installer; in particular login does not open, so the
		// forced update blocks going on.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
