package com.mirivel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

import com.mirivel.cardswiper.CardSwiperService;
import com.mirivel.pay.reader.CardReaderController;
import com.mirivel.swipe.CardReader;
import com.mirivel.wisepad.WisePadConnector;
import com.mirivel.device.swipepay.SwipePayTask;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;
import com.mirivel.standin.ReaderSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevicesSmokeTmpTest {
    List<String> log = new ArrayList<>();

    com.mirivel.device.MessageHandler mh(Activity a) {
        return new com.mirivel.device.MessageHandler(a) {
            @Override protected void onToast(Message m) { log.add("T:" + m.obj); }
            @Override protected void onMessage(Message m) { log.add("M:" + m.obj); }
            @Override protected void onState(Message m) { log.add("S:" + m.obj); }
        };
    }

    Intent run(com.mirivel.device.ActivationLoader l, long waitMs) throws Exception {
        l.start();
        for (int i = 0; i < waitMs / 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        l.stop();
        System.out.println(l.getClass().getSimpleName() + " " + log);
        log.clear();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void bindAll() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.INSTANCE.iAllActi.clear();
        HashMap<String, Object> p = new HashMap<>();
        p.put("fromAct", 5);
        AppConfig.savedBt4Address = ReaderSettings.btAddress;
        Intent i;
        i = run(new CardReaderController(a, 1, mh(a), p), 300); System.out.println(" -> " + (i == null ? null : i.getComponent() + " " + i.getExtras()));
        i = run(new WisePadConnector(a, 1, mh(a), p), 300); System.out.println(" -> " + (i == null ? null : i.getComponent() + " " + i.getExtras()));
        i = run(new CardSwiperService(a, 1, mh(a), p), 1500); System.out.println(" -> " + (i == null ? null : i.getComponent() + " " + i.getExtras()));
        i = run(new CardReader(a, 1, mh(a), p), 800); System.out.println(" -> " + (i == null ? null : i.getComponent() + " " + i.getExtras()));
        i = run(new SwipePayTask(a, 1, mh(a), p), 800); System.out.println(" -> " + (i == null ? null : i.getComponent() + " " + i.getExtras()));
    }
}
