/*
 * Keeps navigation and session state in one enum singleton. It holds a table from numeric screen
 * codes to activity class names, the live activities with the current one, and the logged-in User.
 * Screens call registerActivity and unregisterActivity as they appear and go. goToActivity then
 * starts screens by code from the current activity, always on the main thread. Clicks in the side
 * menu, bottom bar and dialogs come back to the current screen as handler messages. The
 * application context is captured only on the first registerActivity, so that call must come
 * before anything that uses it.
 */
package com.mirivel.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.CityInfo;
import com.mirivel.model.User;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The app's core: the screen-code table, the live screens, the current user and the helpers the
 * screens share.
 */
public enum AppManager {
	INSTANCE;

	/** Screen code → activity class name (relative to com.mirivel.activity). */
	private static final Map<Integer, String> SCREENS = new HashMap<Integer, String>();

	static {
		// Flattened pairs: even indexes hold codes as strings and odd indexes hold class names
		// relative to the activity package. The loop below relies on the length being even.
		String[] table = {
				"1", "phone.ChargeCallActivity", "2", "phone.ChargeCallSureActivity",
				"3", "RegisteredUserActivity", "5", "LoginUserActivity",
				"10", "airtickorder.AirTicketSearchActivity", "11", "JiaoYiChaXunActivity",
				"13", "ShiMingRenZhengActivity", "17", "RegisterCodeActivity",
				"18", "ForgetPWActivity", "19", "ForgetPW2Activity",
				"21", "airtickorder.AddContactActivity", "23", "AccountPayActivity",
				"24", "CSwiperActivity", "25", "airtickorder.AddPassengerActivity",
				"26", "ShuaKaPayActivity", "27", "ActivationActivity", "28", "DeviceBindActivity",
				"31", "bankrepayment.RepaymentOfCardActivity", "32", "bankrepayment.RepaymentOfCard_2Activity",
				"33", "AccountRechargeActivity", "34", "ChangePWActivity", "35", "AccountFindActivity",
				"36", "zhuanzhanghuikuan.ZzHkActivity", "37", "zhuanzhanghuikuan.ZzHkSureActivity",
				"38", "blance.BankCardBlanceActivity", "39", "blance.BlanceResultActivity",
				"40", "AccountFind2Activity", "41", "WithdrawActivity", "42", "WithdrawSureActivity",
				"43", "zhuanzhanghuikuan.HkPersonListActivity", "44", "AccountRechargeActivity",
				"45", "SuccessPayActivity", "47", "SelectBankActivity",
				"48", "cardmanage.SubmitBankCardActivity", "49", "ConstructionActivity",
				"50", "ShiMingTipActivity", "52", "DianFeiActivity", "55", "ShuiDianMeiDetailActivity",
				"56", "EbppActivity", "58", "cardmanage.CardOfBoundActivity",
				"59", "bankrepayment.RepaymentOfCardListActivity", "60", "phone.AgreeTelActivity",
				"61", "bankrepayment.AgreeRepaymentActivity", "62", "AgreeLivingPaymentActivity",
				"63", "zhuanzhanghuikuan.AgreezzhkActivity", "64", "ChangeZFPWActivity",
				"65", "AboutActivity", "66", "cardmanage.CardManage2Activity", "67", "SelectBranchActivity",
				"69", "yufuka.Yufuka_1_Activity", "70", "yufuka.AgreeYFKActivity",
				"71", "zhuanzhanghuikuan.SelectZZHKBankActivity", "72", "SelectrateActivity",
				"73", "SignatureActivity", "74", "SignrequisitionsActivity",
				"75", "AccountTransferActivity", "76", "AccountTransfePayActivity",
				"77", "AccountRecharge2Activity", "78", "LivingPaymentActivity",
				"80", "AccountSecurityActivity", "82", "IAccountActivity",
				"84", "FastWithdrawalActivity", "85", "HistoryWithdrawalActivity",
				"86", "FastWithdrawDetialActivity", "90", "FastdrawalruleActivity",
				"92", "DevChoiceActivity", "93", "CreditcardAuthenticationActivity",
				"94", "CreditcardAuthentication2Activity", "95", "T_0_v2Activity",
				"96", "CreditcardAuthentication3Activity", "97", "DoingPutActivity",
				"98", "SignrequisitionsActivity2", "99", "WithdrawSelectActivity", "100", "WithdrawT0Activity",
				"101", "AccountActivity", "102", "MoreActivity", "103", "FavActivity",
				"104", "GalleryPicActivity", "105", "PalmMallActivity", "106", "yufuka.YufukaActivity",
				"107", "SelectFastdrawalA_B_Activity" };
		for (int i = 0; i < table.length; i += 2) {
			// Turns each pair into code → fully qualified name. Code 6 is absent because intentFor
			// and codeOf handle home themselves. Codes 33 and 44 both name
			// AccountRechargeActivity, so codeOf returns whichever of the two the map yields
			// first.
			SCREENS.put(Integer.valueOf(table[i]), "com.mirivel.activity." + table[i + 1]);
		}
	}

	/** Side-menu entries: title, screen code. Screens that nothing else opens are reached here. */
	private static final Object[] MENU = { "账户信息", 101, "交易查询", 35, "更多服务", 102, "添加频道", 103,
			"帮助中心", 104, "掌上商城", 105, "预付卡", 106, "快速提款", 107 };

	/** Bottom-bar buttons, left to right. */
	private static final int[] BOTTOM = { 6, 101, 102, 82 };

	public static String DUID;
	public static int widthPixels;
	public static int heightPixels;
	public static int versionState;
	public static String app_key;
	public static boolean isNotice;
	public static String cityName = "";

	/**
	 * Maps each screen code to the latest registered activity that carries it. A newer instance
	 * replaces an older one, and unregistering the older one leaves the newer entry in place.
	 */
	public Map<Integer, Activity> iAllActi = new HashMap<Integer, Activity>();
	public List<CityInfo> allCitys;
	public String DEFAULT_UPLOAD_IMG_PATH;
	public String DEFAULT_DATA_BIG_IMAGEPATH;

	private static Context appContext;
	/**
	 * Bound to the main looper, so runOnMain can post work from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Live screens in order of first registration, with no duplicates.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();
	/**
	 * The screen that navigation, dialogs and messages act on. It is the most recently registered
	 * screen, or a fallback after that one unregisters.
	 */
	private Activity current;
	private User user;

	public static Context getContext() {
		return appContext;
	}

	/** The screen code of an activity, or -1 when it has none. Home is 6 in either form. */
	public static int codeOf(Activity activity) {
		// Both home variants map to 6. Any other class is found by a linear scan of the table, and
		// one not listed gets -1.
		String name = activity.getClass().getName();
		if (name.endsWith(".HomeActivity") || name.endsWith(".Home2Activity")) {
			return 6;
		}
		for (Map.Entry<Integer, String> e : SCREENS.entrySet()) {
			if (e.getValue().equals(name)) {
				return e.getKey();
			}
		}
		return -1;
	}

	private Intent intentFor(int code, Bundle extras) {
		// Home is picked at call time: Boolean.valueOf of the homeIsGrid string is true only for
		// "true" in any case, which selects Home2Activity; any other text selects HomeActivity.
		String name = code == 6
				? "com.mirivel.activity." + (Boolean.valueOf(appContext.getString(R.string.homeIsGrid)) ? "Home2Activity" : "HomeActivity")
				: SCREENS.get(code);
		Intent intent = new Intent();
		intent.setClassName(appContext, name);
		// A null extras argument becomes an empty bundle.
		intent.putExtras(extras == null ? new Bundle() : extras);
		return intent;
	}

	public void registerActivity(Activity activity) {
		// Runs only for the first screen registered. It captures the application context rather
		// than the activity, so the context outlives screens, and reads app_key from resources.
		if (appContext == null) {
			appContext = activity.getApplicationContext();
			app_key = appContext.getString(R.string.app_key);
			// getExternalFilesDir returns null when external storage is unavailable, and internal
			// storage is used instead.
			File base = appContext.getExternalFilesDir(null);
			if (base == null) {
				base = appContext.getFilesDir();
			}
			// The upload path ends in a slash and the slip path does not. Callers joining names to
			// them must allow for that.
			DEFAULT_UPLOAD_IMG_PATH = base + "/upload/";
			DEFAULT_DATA_BIG_IMAGEPATH = base + "/slip";
		}
		current = activity;
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
		// Screens outside the table (-1) stay in activities but are not put in iAllActi.
		int code = codeOf(activity);
		if (code != -1) {
			iAllActi.put(code, activity);
		}
	}

	public void unregisterActivity(Activity activity) {
		activities.remove(activity);
		int code = codeOf(activity);
		// Removes the code entry only if it still points at this instance, so a newer screen with
		// the same code keeps its entry.
		if (iAllActi.get(code) == activity) {
			iAllActi.remove(code);
		}
		if (current == activity) {
			// Falls back to the last screen in first-registration order, which need not be the one
			// most recently shown.
			current = activities.isEmpty() ? null : activities.get(activities.size() - 1);
		}
	}

	public User getUser() {
		// Creates an empty User on first use, so this never returns null. Until setUser is called,
		// every field of that User is unset.
		if (user == null) {
			user = new User();
		}
		return user;
	}

	public User getUserInfo() {
		return getUser();
	}

	public void setUser(User user) {
		this.user = user;
	}

	public void goToActivity(final int code, final Bundle extras) {
		goToActivity(code, extras, -1);
	}

	public void goToActivity(final int code, final Bundle extras, final int requestCode) {
		runOnMain(new Runnable() {
			public void run() {
				Intent intent = intentFor(code, extras);
				// A missing or finishing current screen cannot start anything, so the application
				// context starts the screen in a new task, as Android requires for non-activity
				// contexts. A requestCode of -1 makes startActivityForResult act like a plain
				// start.
				if (current != null && !current.isFinishing()) {
					current.startActivityForResult(intent, requestCode);
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(intent);
				}
			}
		});
	}

	public void goToActivityForResult(int code, Bundle extras, int requestCode) {
		goToActivity(code, extras, requestCode);
	}

	public void sendCommand(int code, Bundle extras) {
		goToActivity(code, extras);
	}

	private static void runOnMain(Runnable r) {
		// Runs immediately when already on the main thread, so the caller's order of steps is
		// kept. Otherwise the work is posted and runs later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mainHandler.post(r);
		}
	}

	public static void showToast(final String msg, Object... args) {
		runOnMain(new Runnable() {
			public void run() {
				// Only msg is shown: the extra arguments are not used in this body.
				Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** Sends a message to the current screen's handler, if it has one. */
	private void send(int what, int arg1) {
		// The message is dropped without notice when the current screen is not an ExActivity or
		// has no handler.
		if (current instanceof ExActivity && ((ExActivity) current).handler != null) {
			Message.obtain(((ExActivity) current).handler, what, arg1, 0).sendToTarget();
		}
	}

	/** Each resume snaps a side menu back to its closed state (message 4657). */
	public static void reset() {
		INSTANCE.send(4657, 0);
	}

	public boolean showExitDialogIfHome() {
		// Returns false off the home screen, leaving back-key handling to the caller.
		if (current == null || codeOf(current) != 6) {
			return false;
		}
		new AlertDialog.Builder(current).setMessage("确定退出吗?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Iterates a copy, because finishing screens leads to unregisterActivity
						// changing the list while it is walked.
						for (Activity a : new ArrayList<Activity>(activities)) {
							a.finish();
						}
					}
				}).setNegativeButton("取消", null).show();
		return true;
	}

	public void finishActivitiesExceptHome() {
		for (Activity a : new ArrayList<Activity>(activities)) {
			// Every screen whose code is not 6 is finished. Screens outside the table, with code
			// -1, are finished as well.
			if (codeOf(a) != 6) {
				a.finish();
			}
		}
	}

	public void showUpdateDialog(boolean force, String text) {
		// The dialog cannot be cancelled, so back cannot dismiss it. Update sends 4661 to
		// whichever screen is current when the button is clicked.
		AlertDialog.Builder builder = new AlertDialog.Builder(current).setTitle("发现新版本").setMessage(text)
				.setCancelable(false).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						send(4661, 0);
					}
				});
		// A forced update offers no later button. Otherwise later sends 4663 to the current
		// screen.
		if (!force) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					send(4663, 0);
				}
			});
		}
		builder.show();
	}

	/** Offers the update again after a failed download. */
	public void offerUpdateAgain(String text, String failure) {
		// Always non-forced, with the failure text on its own line above the update text.
		showUpdateDialog(false, failure + "\n" + text);
	}

	public String getVersionName() {
		try {
			// Returns an empty string when the package lookup fails.
			return appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** True when the server's dotted version is above this app's. */
	public boolean isNewerVersion(String serverVersion) {
		// Compares part by part, counting a missing part as 0: "1.10" against "1.9" gives 10 > 9,
		// so true, and "1.2" against "1.2.0" is equal, so false. A non-numeric part makes
		// Integer.parseInt throw.
		String[] a = serverVersion.split("\\.");
		String[] b = getVersionName().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}

	public BankNameLookup openDatabase(BankNameLookup lookup) {
		return lookup;
	}

	public List<CityInfo> getAllCitys() {
		return allCitys;
	}

	public Bitmap loadBitmap(String url) {
		try {
			// Blocking network I/O, so it must run off the main thread. Any failure returns null,
			// and decodeStream also returns null for data it cannot decode.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** The slip signature that MyView.saveSignature(tradeNo) wrote. */
	public Bitmap loadLocalImage(String tradeNo) {
		// Looks for tradeNo.png in internal storage and returns null when that file is missing.
		return BitmapFactory.decodeFile(new File(appContext.getFilesDir(), tradeNo + ".png").getPath());
	}

	public String nowDateTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public void setupSideMenu() {
		// Header views are each inserted at index 0, so the last one inserted ends up first. The
		// final order is image, text, subtext, then the menu entries.
		LinearLayout menu = buildMenu();
		if (menu != null && current instanceof ExActivity) {
			ExActivity home = (ExActivity) current;
			home.headerImage = new ImageView(home);
			home.headerText = new TextView(home);
			home.headerSubtext = new TextView(home);
			menu.addView(home.headerSubtext, 0);
			menu.addView(home.headerText, 0);
			menu.addView(home.headerImage, 0);
		}
	}

	public void setupSideMenuCompact() {
		// Adds the entries with no header views.
		buildMenu();
	}

	private LinearLayout buildMenu() {
		// Returns null when the current layout has no sideMenu. Each call appends entries again,
		// so building twice on one layout doubles them.
		LinearLayout menu = current.findViewById(R.id.sideMenu);
		if (menu == null) {
			return null;
		}
		for (int i = 0; i < MENU.length; i += 2) {
			TextView entry = new TextView(current);
			entry.setText((String) MENU[i]);
			entry.setPadding(dp(16), dp(12), dp(16), dp(12));
			final int code = (Integer) MENU[i + 1];
			entry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sends 4658 with the entry's code as arg1 to the screen that is current at
					// click time.
					send(4658, code);
				}
			});
			menu.addView(entry);
		}
		return menu;
	}

	public void setupBottomBar() {
		ViewGroup bar = current.findViewById(R.id.bottomBarView);
		if (bar == null) {
			return;
		}
		// Descends through single-child wrapper groups until it reaches the row that holds the
		// buttons.
		while (bar.getChildCount() == 1 && bar.getChildAt(0) instanceof ViewGroup) {
			bar = (ViewGroup) bar.getChildAt(0);
		}
		// Binds at most four children, left to right, to BOTTOM. Extra children get no listener.
		for (int i = 0; i < bar.getChildCount() && i < BOTTOM.length; i++) {
			final int code = BOTTOM[i];
			bar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clicking the button of the screen already shown does nothing.
					if (codeOf(current) != code) {
						goToActivity(code, null);
					}
				}
			});
		}
	}

	private static int dp(int dp) {
		// Truncates toward zero: 16 dp at density 1.33 gives 21.28 px, which becomes 21.
		return (int) dpToPx(dp);
	}

	public static float dpToPx(int dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, appContext.getResources().getDisplayMetrics());
	}

	/** Today's weekday as one character: 一 … 六, 日. */
	public static String getWeekdayShort() {
		// DAY_OF_WEEK runs 1 (Sunday) to 7, so Sunday picks index 0 and Saturday index 6.
		return String.valueOf("日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1));
	}

	/** Deletes one temporary picture, or with ("", false) empties the upload folder. */
	public static void deleteImageFile(String path, boolean single) {
		// When single is false, path is ignored.
		if (single) {
			new File(path).delete();
			return;
		}
		// listFiles returns null when the folder is missing, and then nothing is deleted. Only
		// entries directly in the folder are deleted.
		File[] files = new File(INSTANCE.DEFAULT_UPLOAD_IMG_PATH).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	public static int calculateInSampleSize(BitmapFactory.Options options, int maxPixels) {
		int size = 1;
		// Halves both sides until the pixel count fits. For example, 4000×3000 with a 2,000,000
		// limit gives 3,000,000 at size 2 and 750,000 at size 4, so the result is 4. A zero size
		// returns 1.
		while ((long) (options.outWidth / size) * (options.outHeight / size) > maxPixels) {
			size *= 2;
		}
		return size;
	}

	public static String md5Hex(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Each digest byte becomes two lower-case hex digits, so the result is always 32
		// characters.
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static String generateOrderNo() {
		// A 17-digit timestamp down to milliseconds, followed by a number from 1000 to 9999,
		// making 21 characters.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + (1000 + new Random().nextInt(9000));
	}

	/** Shows only the last character of a name. */
	public static String maskName(String name) {
		// Names shorter than two characters are returned unchanged.
		if (name == null || name.length() < 2) {
			return name;
		}
		StringBuilder sb = new StringBuilder();
		// One star for every character but the last, so "abc" becomes "**c".
		for (int i = 1; i < name.length(); i++) {
			sb.append('*');
		}
		return sb.append(name.charAt(name.length() - 1)).toString();
	}

	/** Keeps the first six and last four digits of a card number. */
	public static String maskCardNumber(String cardNo) {
		// Numbers shorter than 11 characters are returned unchanged.
		if (cardNo == null || cardNo.length() < 11) {
			return cardNo;
		}
		StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
		// Adds length − 10 stars. A 16-digit number becomes 6 digits, 6 stars and 4 digits, so the
		// length stays 16.
		for (int i = 10; i < cardNo.length(); i++) {
			sb.append('*');
		}
		return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
	}

	/** One EMV TLV from "TAG:HEXVALUE": the tag, the value's byte length in two hex digits, the value. */
	public static String buildLengthPrefixed(String tagValue) {
		String[] parts = tagValue.split(":");
		// The length is half the number of hex characters: "AB:0102" gives "AB" + "02" + "0102".
		return parts[0] + String.format("%02X", parts[1].length() / 2) + parts[1];
	}

	/** True when a reader serial starts with one of the prefixes in R.array.csno. */
	public static boolean isInCsnoList(Activity activity, String prefix) {
		for (String s : activity.getResources().getStringArray(R.array.csno)) {
			// Returns true on the first entry that the passed string begins with. An empty array
			// returns false.
			if (prefix.startsWith(s)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMatchingDevice(Activity activity, String prefix) {
		return isInCsnoList(activity, prefix);
	}
}
