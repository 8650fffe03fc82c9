/*
 * Opens every activity the app's manifest declares under its package and fails if any of them
 * throws. Each screen is built with an intent that carries the extras its callers would pass. It
 * is then taken through Robolectric's lifecycle with setup() and idle() before its window is
 * measured. Failures are collected instead of thrown, so one run lists every broken screen.
 * extras() picks the Bundle by the screen's class name and returns an empty one for screens that
 * need nothing.
 */
package com.mirivel;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.mirivel.model.AccountInfo;
import com.mirivel.model.BillInfo;
import com.mirivel.model.BillItem2;
import com.mirivel.model.CardInfo2;
import com.mirivel.model.ChargeOrder;
import com.mirivel.model.HkPerson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Every screen in the manifest opens with what its callers pass, and draws. */
public class ScreensTest extends AppTestBase {

	@Test
	public void everyScreenOpensAndDraws() throws Exception {
		// One entry per failing screen, as "class: exception", so one bad screen does not hide the
		// others.
		List<String> failed = new ArrayList<String>();
		for (android.content.pm.ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
				.getPackageInfo("com.mirivel", android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
			// Every screen gets a Bundle, possibly empty, so putExtras always has something to
			// add.
			Intent intent = new Intent().setClassName("com.mirivel", info.name).putExtras(extras(info.name));
			try {
				// Catching Throwable also records a manifest entry that is not an Activity, since
				// asSubclass then throws ClassCastException.
				Activity a = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
				idle();
				// measure(0, 0) passes UNSPECIFIED specs, so every view in the tree works out its
				// own size and layout code runs as well.
				a.getWindow().getDecorView().measure(0, 0);
			} catch (Throwable e) {
				failed.add(info.name + ": " + e);
			}
		}
		// An empty list passes; otherwise the message lists each failure on its own line.
		assertTrue(String.join("\n", failed), failed.isEmpty());
	}

	/** What the callers of the screens that need extras pass. */
	private static Bundle extras(String screen) {
		Bundle b = new Bundle();
		// Most screens are matched by the end of their class name, but "Signrequisitions" uses
		// contains, so any screen whose name includes it gets these extras.
		if (screen.endsWith("ShuiDianMeiDetailActivity")) {
			BillItem2 item = new BillItem2();
			item.setAmount("56.30");
			BillInfo bill = new BillInfo();
			// A bill with a single item, so screens that read the first item find one.
			bill.setBillItems(new ArrayList<BillItem2>(Arrays.asList(item)));
			b.putSerializable("billinfo", bill);
			b.putString("biz_type", "electric");
		} else if (screen.contains("Signrequisitions")) {
			CardInfo2 card = new CardInfo2();
			card.setCardNo("6222021234567890128");
			b.putSerializable("cardinfo", card);
			b.putString("pric", "100.00");
			b.putString("trade_no", "1");
		} else if (screen.endsWith("ChargeCallSureActivity")) {
			ChargeOrder order = new ChargeOrder();
			order.setPhoneNumber("13800138000");
			order.setAmount(30);
			order.setPrice("29.85");
			b.putSerializable("money", order);
		} else if (screen.endsWith("ZzHkSureActivity")) {
			HkPerson person = new HkPerson();
			person.setName("李四");
			person.setCardNumber("6222021234567890128");
			person.setAmount(100f);
			b.putSerializable("cardinfo", person);
		} else if (screen.endsWith("WithdrawSureActivity")) {
			b.putSerializable("cardinfo", new AccountInfo());
			b.putString("money", "100.00");
			b.putString("trade_no", "1");
			b.putString("charger", "2.00");
		}
		return b;
	}
}
