/*
 * Runs a sticky background service that watches the phone's call state and turns each ringing
 * event into an app-wide broadcast. onCreate registers one CallStateListener with the telephony
 * manager. onDestroy unregisters it with LISTEN_NONE. The listener sends the
 * com.mirivel.INCOMING_CALL broadcast only for ringing, and binding returns no interface.
 */
package com.mirivel.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * <p>name : com.mirivel.service</p>
 * <p>describe : CSwiperCallStateService 刷卡电话接听服务类</p>
 * 
 */
public class CSwiperCallStateService extends Service {

	private TelephonyManager telephonyManager;
	private CallStateListener callStateListener;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			callStateListener = new CallStateListener();
			telephonyManager.listen(callStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Setting the manager to null after unregistering marks the listener as removed, so a
		// second onDestroy skips the call and a later onCreate registers again.
		if (telephonyManager != null) {
			telephonyManager.listen(callStateListener,
					PhoneStateListener.LISTEN_NONE);
			telephonyManager = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed, which brings
		// the call-state listener back.
		return START_STICKY;
	}

	private final class CallStateListener extends PhoneStateListener {

		@Override
		public final void onCallStateChanged(int state, String number) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				break;

			// Only ringing is acted on, by sending the com.mirivel.INCOMING_CALL broadcast; idle and
			// off-hook are ignored.
			case TelephonyManager.CALL_STATE_RINGING:
				sendBroadcast(new Intent("com.mirivel.INCOMING_CALL"));
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				break;
			}
		}
	}
}
