/*
 * Covers the screens after login: the Home2Activity grid and its notices, the side menu and the
 * screens it opens, favourites, help, the mall web page, and the tile-style HomeActivity. home()
 * registers a member through AccountsTest and logs in on the real login screen, so notices and the
 * signed-in user come from that flow. opened() consumes the next started intent and returns its
 * short name, so each check sees only the screen its own click asked for. Menu toggles wait real
 * time and advance the looper in step, because the menu ignores a toggle within 500 ms of the last
 * one.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.AccountActivity;
import com.mirivel.activity.ConstructionActivity;
import com.mirivel.activity.FavActivity;
import com.mirivel.activity.GalleryPicActivity;
import com.mirivel.activity.Home2Activity;
import com.mirivel.activity.HomeActivity;
import com.mirivel.activity.LoginUserActivity;
import com.mirivel.activity.MoreActivity;
import com.mirivel.activity.PalmMallActivity;
import com.mirivel.data.LocalDatabase;
import com.mirivel.util.AppManager;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTestBase {

	/** Log in on the app as a member with a bound card; home opens. */
	static Home2Activity home() throws Exception {
		// Creates the member on the server first; the login screen then signs in with the same
		// phone and password.
		AccountsTest.member(AccountsTest.PHONE, "abc123");
		LoginUserActivity login = AccountsTest.loginScreen();
		AccountsTest.submit(login, AccountsTest.PHONE, "abc123");
		return next(Home2Activity.class);
	}

	static int notices() {
		int n = 0;
		// Progress dialogs are left out so that loading spinners do not count as notices.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (!(d instanceof android.app.ProgressDialog)) n++;
		return n;
	}

	static String opened() {
		idle();
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through
		// started screens one by one.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The short name drops the ".activity." prefix:
		// ".activity.bankrepayment.RepaymentOfCardActivity" becomes
		// "bankrepayment.RepaymentOfCardActivity"; null when nothing was started.
		return i == null ? null : i.getComponent().getShortClassName().replace(".activity.", "");
	}

	/** Opens the side menu with the title button and picks an entry. */
	static void menu(Activity home, String entry) throws InterruptedException {
		java.util.ArrayList<View> button = new java.util.ArrayList<View>();
		// The menu button is found by its content description, and the first match is taken.
		home.getWindow().getDecorView().findViewsWithText(button, "菜单", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		button.get(0).performClick();
		pick(home, entry);
	}

	static void pick(Activity home, String entry) throws InterruptedException {
		// Waiting 600 ms before and after the click keeps each toggle more than 500 ms from the
		// previous one, so none is ignored.
		idleMs(600);
		View v = findText(home.findViewById(R.id.sideMenu), entry);
		v.performClick();
		idleMs(600);
	}

	/** The menu ignores a toggle within 500 ms (wall clock) of the last one, as a user's pace does. */
	static void idleMs(long ms) throws InterruptedException {
		// Both steps are needed: the sleep moves the wall clock the menu checks, and idleFor runs
		// the looper tasks due in that span.
		Thread.sleep(ms);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	/**
	 * Depth-first search for the first TextView (buttons included) whose text equals the given
	 * text exactly; null when none matches.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = findText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void homeShowsNoticesOnceAndEachItemOpensItsScreen() throws Exception {
		Home2Activity home = home();
		// Login leaves three notices shown, the latest being the security tip.
		assertEquals(3, notices());
		assertEquals("安全提示", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		// actions and screens are parallel arrays: grid item actions[i] must open screens[i], so
		// item 23 opens AccountRechargeActivity.
		int[] actions = { 23, 17, 3, 1, 5, 6, 7, 2, 18, 19, 20, 21, 22 };
		String[] screens = { "AccountRechargeActivity", "ShiMingRenZhengActivity", "bankrepayment.RepaymentOfCardActivity",
				"phone.ChargeCallActivity", "zhuanzhanghuikuan.ZzHkActivity", "LivingPaymentActivity", "ConstructionActivity",
				"blance.BankCardBlanceActivity", "airtickorder.AirTicketSearchActivity", "AccountFindActivity",
				"ShiMingRenZhengActivity", "cardmanage.CardOfBoundActivity", "IAccountActivity" };
		for (int i = 0; i < actions.length; i++) {
			AccountsTest.item(home, actions[i]);
			assertEquals(screens[i], opened());
		}
		// After recreating the screen the count is still three, so the notices are not shown a
		// second time.
		home.recreate();
		idle();
		assertEquals(3, notices());
	}

	@Test
	public void trainTicketsOpenConstructionPage() throws Exception {
		AccountsTest.item(home(), 7);
		next(ConstructionActivity.class);
	}

	@Test
	public void notLoggedInItemsGoToReaderChoice() {
		// No user is signed in, as the base class clears it, so item 22 leads to reader choice and
		// no notice appears.
		Home2Activity home = start(Home2Activity.class, null);
		AccountsTest.item(home, 22);
		assertEquals("DevChoiceActivity", opened());
		assertEquals(0, notices());
	}

	@Test
	public void sideMenuOpensAccountInfoWithBalances() throws Exception {
		Home2Activity home = home();
		menu(home, "账户信息");
		AccountActivity account = next(AccountActivity.class);
		assertEquals("￥0.00", ((TextView) account.findViewById(R.id.tvPrice)).getText().toString());
		assertEquals(AccountsTest.PHONE, ((TextView) account.findViewById(R.id.tvPhone)).getText().toString());
		int[] rows = { R.id.btnRecharge, R.id.btnAccounts, R.id.btnChangezfpw, R.id.MembAccounts, R.id.btnWithdraw };
		String[] screens = { "AccountRecharge2Activity", "AccountFindActivity", "ChangeZFPWActivity", "AccountTransferActivity",
				"ShiMingRenZhengActivity" };
		for (int i = 0; i < rows.length; i++) {
			click(account, rows[i]);
			// peek keeps the intent readable for its extras, because opened() removes it; the
			// statement row passes goAct 40.
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			assertEquals(screens[i], opened());
			if (i == 1) assertEquals(40, intent.getIntExtra("goAct", 0));
		}
		click(account, R.id.tv_changecsbtn);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("DevChoiceActivity", opened());
		assertTrue(account.isFinishing());
	}

	@Test
	public void backClosesTheMenuFirst() throws Exception {
		Home2Activity home = home();
		// The back image opens the menu; the back key then returns true by closing the menu rather
		// than leaving the screen.
		click(home, R.id.img_back);
		idleMs(600);
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idleMs(600);
		menu(home, "交易查询");
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The transaction-query entry starts its screen with goAct 11.
		assertEquals(11, i.getIntExtra("goAct", 0));
	}

	@Test
	public void dragOnTheGridOpensTheMenuAndATapStillOpensItsItem() throws Exception {
		Home2Activity home = home();
		View grid = home.findViewById(R.id.viewPager_column);
		// MotionEvent actions 0, 1 and 2 are down, up and move: a down and up at one point is a
		// tap that opens the first item.
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 20, 20, 0));
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, 1, 20, 20, 0));
		assertEquals("AccountRechargeActivity", opened());
		for (int x : new int[] { 10, 40, 120, 300 })
			grid.dispatchTouchEvent(android.view.MotionEvent.obtain(1000, 1000 + x, x == 10 ? 0 : 2, x, 100, 0));
		// the open menu stays open as the finger moves on
		idleMs(600);
		// A move after the 600 ms wait must leave the open menu open, so the pick below still
		// finds its entry.
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(1000, 1920, 2, 320, 100, 0));
		pick(home, "账户信息");
		assertEquals("AccountActivity", opened());
	}

	@Test
	public void moreServicesOpenTheirScreens() throws Exception {
		menu(home(), "更多服务");
		MoreActivity more = next(MoreActivity.class);
		AccountsTest.item(more, 7);
		assertEquals("ConstructionActivity", opened());
		AccountsTest.item(more, 4);
		assertEquals("AccountRecharge2Activity", opened());
	}

	@Test
	public void favouritesAreSavedAndShownAgain() throws Exception {
		menu(home(), "添加频道");
		FavActivity fav = next(FavActivity.class);
		ListView list = fav.findViewById(R.id.lv_fav);
		shadowOf(list).populateItems();
		// After clicking rows 8 and 0, one column is saved; reopened, row 8 shows the selected
		// icon and row 0 the add icon.
		shadowOf(list).performItemClick(8);
		shadowOf(list).performItemClick(0);
		click(fav, R.id.tv_title2);
		// Closing with the title button sets result code 0x1001 (4097).
		assertEquals(0x1001, shadowOf(fav).getResultCode());
		assertEquals(1, new LocalDatabase(fav).getColumns().size());
		FavActivity again = start(FavActivity.class, null);
		list = again.findViewById(R.id.lv_fav);
		shadowOf(list).populateItems();
		assertEquals(R.drawable.add_icon_ok, icon(list.getChildAt(8)));
		assertEquals(R.drawable.add_icon_add, icon(list.getChildAt(0)));
	}

	static int icon(View row) {
		// Compares rows by the resource id their selection drawable was created from.
		return shadowOf(((android.widget.ImageView) row.findViewById(R.id.img_isSelect)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void helpCentre() throws Exception {
		menu(home(), "帮助中心");
		GalleryPicActivity help = next(GalleryPicActivity.class);
		assertEquals("帮助中心", ((TextView) help.findViewById(R.id.tv_title)).getText().toString());
		// The help gallery shows 18 position markers.
		assertEquals(18, ((ViewGroup) help.findViewById(R.id.llPos)).getChildCount());
	}

	@Test
	public void mallLoadsItsPage() throws Exception {
		menu(home(), "掌上商城");
		PalmMallActivity mall = next(PalmMallActivity.class);
		android.webkit.WebView web = mall.findViewById(R.id.about_us_webview);
		assertEquals("http://mall.example", shadowOf(web).getLastLoadedUrl());
		// a redirect starts a second page before the first finishes; its finish closes every wait
		web.getWebViewClient().onPageStarted(web, "http://mall.example", null);
		web.getWebViewClient().onPageStarted(web, "http://mall.example/m", null);
		web.getWebViewClient().onPageFinished(web, "http://mall.example/m");
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) assertTrue(!(d instanceof android.app.ProgressDialog) || !d.isShowing());
	}

	@Test
	public void tileHomeShowsUserInMenuHeaderAndTilesOpenScreens() throws Exception {
		home();
		// isNotice is cleared before opening the tile home; six dialogs are then counted in total.
		AppManager.isNotice = false;
		HomeActivity home = start(HomeActivity.class, null);
		assertEquals(6, notices());
		assertEquals("张三", home.headerText.getText().toString());
		assertEquals(AccountsTest.PHONE, home.headerSubtext.getText().toString());
		int[] tiles = { R.id.btnT1, R.id.btnT5, R.id.btnT9 };
		String[] screens = { "phone.ChargeCallActivity", "ConstructionActivity", "bankrepayment.RepaymentOfCardActivity" };
		for (int i = 0; i < tiles.length; i++) {
			click(home, tiles[i]);
			assertEquals(screens[i], opened());
		}
		click(home, R.id.btnT11);
		assertEquals("此功能正在完善中，稍后开放", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		View tab = home.findViewById(R.id.tabBody);
		// A drag to x 300 opens the menu; the later move must not close it.
		tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 100, 0));
		tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 2, 300, 100, 0));
		idleMs(600);
		tab.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 2, 320, 100, 0));
		pick(home, "账户信息");
		assertEquals("AccountActivity", opened());
		String[] tabs = { "首页", "账户", "更多", "我的" };
		// The first tab opens nothing, so null is expected; the others each open their screen.
		String[] screens2 = { null, "AccountActivity", "MoreActivity", "IAccountActivity" };
		for (int i = 0; i < tabs.length; i++) {
			findText(home.findViewById(R.id.bottomBarView), tabs[i]).performClick();
			assertEquals(screens2[i], opened());
		}
	}

	@Test
	public void tileHomeNotLoggedIn() {
		HomeActivity home = start(HomeActivity.class, null);
		// With no user the header is empty, and both the first tile and the right button lead to
		// activation.
		assertEquals("", home.headerText.getText().toString());
		click(home, R.id.btnT1);
		assertEquals("ActivationActivity", opened());
		click(home, R.id.btnRight);
		assertEquals("ActivationActivity", opened());
	}
}
