/*
 * Runs a home screen that shows function tiles in a paged column view, with a side menu revealed
 * by sliding the content layout right. A tile tap reaches onItemClick with the tile's action code.
 * That method checks that the user record holds a non-empty account and token, then passes a
 * screen code to AppManager.goToActivity, or passes 92 when the check fails. The menu opens from
 * the title-bar image or a rightward swipe on the tiles, and closes from that image, the mask,
 * Back or handler messages. Each slide is a 200 ms TranslateAnimation whose end callback in
 * MenuAnimationListener commits the position as layout margins and flips menuClosed. On resume, a
 * NoticeTask fetches notices and shows each one as a dialog.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AlertItem;
import com.mirivel.model.ColumnItem;
import com.mirivel.model.NoticeResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;
import com.mirivel.widget.ColumnPage;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * 主界面
 */
public class Home2Activity extends ExActivity
        implements View.OnClickListener, ColumnPage.OnItemClickListener
{
    public static boolean ready = true;
    private ApiService apiService;
    private ColumnPage columnPage;
    /**
     * Holds only the tiles whose enabled flag is set, in the order onCreate built them; this is
     * the list handed to columnPage.
     */
    private ArrayList<ColumnItem> columnItems = new ArrayList<ColumnItem>();
    private RelativeLayout titleLayout;
    LinearLayout contentLayout;
    /**
     * Replaced by a new animation on every open or close; each one gets menuAnimListener so its
     * end commits the slide.
     */
    Animation slideAnimation;
    /**
     * Distance in pixels the content slides: AppManager.widthPixels minus dpToPx(120). For
     * example, if widthPixels is 1080 and dpToPx(120) returns 360, the content moves 720 px.
     */
    int drawerWidth;
    MenuAnimationListener menuAnimListener;
    LinearLayout maskLayout;
    /**
     * True while the content sits at zero margins. It is flipped only when a slide animation ends,
     * or set true by message 4657, so during the 200 ms slide it still holds the state from before
     * the slide.
     */
    boolean menuClosed = true;
    /**
     * Start time in ms of the last open or close; every toggle path waits until more than 500 ms
     * have passed since it.
     */
    long lastToggleTime = 0L;
    /**
     * Screen code to open once a close animation ends; -1 means none. Message 4658 sets it and
     * onAnimationEnd consumes it.
     */
    int pendingAction = -1;
    /**
     * Set true on each press and false once a drag passes 200 px to the right.
     */
    private boolean canSwipe = true;

    /**
     * Attached to columnPage in onCreate. It always returns false, so the page view still receives
     * every event and keeps its own paging while a swipe opens the menu.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        // X of the last ACTION_DOWN in the view's coordinates, cut to an int; later moves measure
        // their drag from it.
        private int downX = 0;

        public final boolean onTouch(View view, MotionEvent event)
        {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = (int) event.getX();
                canSwipe = true;
            }
            // Returns false, leaving the event unconsumed, for everything except a move that has
            // dragged more than 200 pixels right of the press point.
            while (
                    (event.getAction() != MotionEvent.ACTION_MOVE) ||
                            (event.getX() - this.downX <= 200.0F))
                return false;

            // Example: a press at x 100 and a move to x 350 drag 250 px, so the code reaches here,
            // while a move to 290 drags only 190 px and returned above.
            canSwipe = false;
            // No slide starts on an open menu, nor within 500 ms of the last toggle as on the
            // menu button, so the later moves of this swipe start none.
            if (!menuClosed || System.currentTimeMillis() - lastToggleTime <= 500)
                return false;
            // The mask is shown before the slide starts, so a tap on it during or after the slide
            // reaches closeMenu.
            maskLayout.setVisibility(View.VISIBLE);
            // Moves the content from 0 to drawerWidth along x; fill-after keeps it drawn there
            // until the listener clears the animation and sets the margins instead.
            slideAnimation = new TranslateAnimation(0.0F, drawerWidth, 0.0F, 0.0F);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(200L);
            // setAnimation plus the invalidate below lets the next draw start the slide.
            contentLayout.setAnimation(slideAnimation);
            slideAnimation.setAnimationListener(menuAnimListener);
            contentLayout.invalidate();

            // Stamped at the start of the slide, so the 500 ms gap is measured between starts, not
            // ends.
            lastToggleTime = System.currentTimeMillis();

            return false;
        }
    };

    /**
     * Slides the content back left by drawerWidth. Within 500 ms of the last toggle it does
     * nothing at all, so a pendingAction set just before stays stored until a later close ends.
     */
    void closeMenu()
    {
        if (System.currentTimeMillis() - this.lastToggleTime > 500) {
            slideAnimation = new TranslateAnimation(0.0F, -drawerWidth, 0.0F, 0.0F);
            slideAnimation.setFillAfter(true);
            slideAnimation.setDuration(200L);
            if (!menuClosed) contentLayout.setAnimation(slideAnimation);
            slideAnimation.setAnimationListener(menuAnimListener);
            // startAnimation starts the slide at once, whatever the value of menuClosed.
            contentLayout.startAnimation(slideAnimation);
            contentLayout.invalidate();

            lastToggleTime = System.currentTimeMillis();
        }
    }

    @Override
    public final void onItemClick(int action)
    {
        Bundle bundle;
        switch (action) {

            case 1:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(1, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 6:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(78, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 5:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(36, null);
                    break;
                } else {
                    AppManager.INSTANCE.goToActivity(92, null);
                }
                break;

            case 2:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(38, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 3:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(31, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 17:

                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)

                     ) {
                    // Auth status 1, 2 or 3 leads to screen 13, and status 4 goes on to the
                    // bank-card test; any other status opens nothing.
                    if (AppManager.INSTANCE.getUser().getAuthStatus() == 3)
                        AppManager.INSTANCE.goToActivity(13, null);
                    else if (AppManager.INSTANCE.getUser().getAuthStatus() == 4)
                    {
                        // A card counts as bound only when the bank card object and its number are
                        // non-null and the number is not empty; such a user gets screen 93, others
                        // get screen 66.
                        if ((
                                AppManager.INSTANCE.getUser().getBankCard() != null) &&
                                (AppManager.INSTANCE.getUser().getBankCard().getCardNo() != null) &&
                                (!"".equals(AppManager.INSTANCE.getUser().getBankCard().getCardNo())))
                        {
                            AppManager.INSTANCE.goToActivity(93, null);
                        } else {
                            AppManager.INSTANCE.goToActivity(66, null);
                        }
                    } else {
                        if (AppManager.INSTANCE.getUser().getAuthStatus() == 2) {
                            AppManager.INSTANCE.goToActivity(13, null);
                        } else if (AppManager.INSTANCE.getUser().getAuthStatus() == 1) {
                            AppManager.INSTANCE.goToActivity(13, null);
                        }

                    }
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 4:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(77, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 7:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(49, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 18:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(10, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                break;

            case 19:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {

                    // Same extras as onAnimationEnd builds for a pending 35, so both paths open
                    // screen 35 with goAct 11 and the same title.
                    bundle = new Bundle();
                    bundle.putInt("goAct", 11);//交易查询
                    bundle.putString("title", "交易查询");

                    AppManager.INSTANCE.goToActivity(35, bundle);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                return;

            //身份认证【去认证】
            case 20:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    // Statuses 1 and 2 lead to screen 13; any other status, including 3 and 4,
                    // leads to screen 50.
                    if(AppManager.INSTANCE.getUser().getAuthStatus() != 1 && AppManager.INSTANCE.getUser().getAuthStatus() != 2)
                        AppManager.INSTANCE.goToActivity(50, null);
                    else
                        AppManager.INSTANCE.goToActivity(13, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                return;

            case 21:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    // Same bound-card test as case 17, with length above zero in place of the
                    // empty-string check.
                    if ((AppManager.INSTANCE.getUser().getBankCard() != null) &&
                            (AppManager.INSTANCE.getUser().getBankCard().getCardNo() != null) &&
                            (AppManager.INSTANCE.getUser().getBankCard().getCardNo().length() > 0)) {
                        AppManager.INSTANCE.goToActivity(58, null);
                        break;
                    }
                    AppManager.INSTANCE.goToActivity(66, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                return;

            case 22:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(82, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                return;

            case 23:
                if (
                        (AppManager.INSTANCE.getUser().getAccount() != null) &&
                                (AppManager.INSTANCE.getUser().getAccount().length() != 0) &&
                                (AppManager.INSTANCE.getUser().getToken() != null) &&
                                (AppManager.INSTANCE.getUser().getToken().length() != 0)
                        ) {
                    AppManager.INSTANCE.goToActivity(33, null);
                    break;
                }
                AppManager.INSTANCE.goToActivity(92, null);
                return;

            // Any other action code returns without navigating.
            default:
                return;
        }
    }

    public void itemCenterClick(View view)
    {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClick(View view)
    {
    }

    /**
     * Order matters here: drawerWidth must be computed before MenuAnimationListener is built,
     * because the listener copies the width once in its constructor.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home2);

        // The title-bar image toggles the menu: it opens the menu when closed and goes through
        // closeMenu when open.
        ImageView backMenu = findViewById(R.id.img_back);
        backMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // A tap within 500 ms of the last toggle is ignored entirely, for both the open
                // and the close branch.
                if (System.currentTimeMillis() - lastToggleTime > 500) {
                    if (menuClosed) {
                        maskLayout.setVisibility(View.VISIBLE);
                        slideAnimation = new TranslateAnimation(0.0F, drawerWidth, 0.0F, 0.0F);
                        slideAnimation.setFillAfter(true);
                        slideAnimation.setDuration(200L);
                        contentLayout.setAnimation(slideAnimation);
                        slideAnimation
                                .setAnimationListener(menuAnimListener);
                        contentLayout.invalidate();

                        lastToggleTime = System.currentTimeMillis();
                    } else {

                        closeMenu();
                    }
                }
            }
        });

        columnPage = findViewById(R.id.viewPager_column);
        columnPage.setOnTouchListener(touchListener);
        titleLayout = findViewById(R.id.rel_title);

        contentLayout = findViewById(R.id.all);
        // dpToPx(120) is the strip of content left visible at the screen edge while the menu is
        // open.
        int marginValue = (int)AppManager.dpToPx(120);
        drawerWidth = AppManager.widthPixels - marginValue;
        menuAnimListener = new MenuAnimationListener(contentLayout, drawerWidth);
        maskLayout = findViewById(R.id.maskView);
        // The mask covers the content only while the menu is open, so a tap anywhere on it closes
        // the menu.
        maskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                closeMenu();
            }
        });
        AppManager.INSTANCE.setupSideMenuCompact();

        // build the function items
        ArrayList allItems = new ArrayList();

        // Each tile carries an id, icon, title, enabled flag and the action code that onItemClick
        // switches on. Id and action are unrelated; tile 1, for example, carries action 23.
        ColumnItem item01 = new ColumnItem();
        item01.setId(1);
        item01.setIconRes(R.drawable.function25);
        item01.setTitle("普通刷卡");
        item01.setEnabled(true);
        item01.setAction(23);
        allItems.add(item01);

        ColumnItem item02 = new ColumnItem();
        item02.setId(2);
        item02.setIconRes(R.drawable.function15);
        item02.setTitle("大额快提");
        item02.setEnabled(true);
        item02.setAction(17);
        allItems.add(item02);

        ColumnItem item03 = new ColumnItem();
        item03.setId(3);
        item03.setIconRes(R.drawable.function3);
        item03.setTitle("信用卡还款");
        item03.setEnabled(true);
        item03.setAction(3);
        allItems.add(item03);

        ColumnItem item04 = new ColumnItem();
        item04.setId(4);
        item04.setIconRes(R.drawable.function4);
        item04.setTitle("手机充值");
        item04.setEnabled(true);
        item04.setAction(1);
        allItems.add(item04);

        ColumnItem item05 = new ColumnItem();
        item05.setId(5);
        item05.setIconRes(R.drawable.function6);
        item05.setTitle("转账汇款");
        item05.setEnabled(true);
        item05.setAction(5);
        allItems.add(item05);

        ColumnItem item06 = new ColumnItem();
        item06.setId(6);
        item06.setIconRes(R.drawable.function5);
        item06.setTitle("生活缴费");
        item06.setEnabled(true);
        item06.setAction(6);
        allItems.add(item06);

        ColumnItem item07 = new ColumnItem();
        item07.setId(7);
        item07.setIconRes(R.drawable.function8);
        item07.setTitle("火车票");
        item07.setEnabled(true);
        item07.setAction(7);
        allItems.add(item07);

        ColumnItem item08 = new ColumnItem();
        item08.setId(8);
        item08.setIconRes(R.drawable.function11);
        item08.setTitle("余额查询");
        item08.setEnabled(true);
        item08.setAction(2);
        allItems.add(item08);

        ColumnItem item09 = new ColumnItem();
        item09.setId(9);
        item09.setIconRes(R.drawable.function7);
        item09.setTitle("飞机票");
        item09.setEnabled(true);
        item09.setAction(18);
        allItems.add(item09);

        ColumnItem item10 = new ColumnItem();
        item10.setId(10);
        item10.setIconRes(R.drawable.home_function20);
        item10.setTitle("交易查询");
        item10.setEnabled(true);
        item10.setAction(19);
        allItems.add(item10);

        //身份认证
        ColumnItem item11 = new ColumnItem();
        item11.setId(11);
        item11.setIconRes(R.drawable.home_function21);
        item11.setTitle("身份认证");
        item11.setEnabled(true);
        item11.setAction(20);
        allItems.add(item11);

        ColumnItem item12 = new ColumnItem();
        item12.setId(12);
        item12.setIconRes(R.drawable.home_function22);
        item12.setTitle("卡管理");
        item12.setEnabled(true);
        item12.setAction(21);
        allItems.add(item12);

        ColumnItem item13 = new ColumnItem();
        item13.setId(13);
        item13.setIconRes(R.drawable.home_function23);
        item13.setTitle("我的信息");
        item13.setEnabled(true);
        item13.setAction(22);
        allItems.add(item13);

        // Copies only enabled tiles into columnItems. Every tile above is enabled, so all thirteen
        // are copied in order.
        Iterator iterator = allItems.iterator();
        while (iterator.hasNext()) {
            ColumnItem item = (ColumnItem)iterator.next();
            if (!item.isEnabled()) {
                continue;
            }
            columnItems.add(item);
        }

        // Items, size mode and offset are set before buildPages so the pages are built from them.
        columnPage.setItems(columnItems);
        columnPage.setLargeMode();

        // getIdentifier returns 0 when the platform has no such dimen, and the offset then stays
        // 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        columnPage.setOffset(statusBarHeight);

        columnPage.buildPages();
        columnPage.setOnItemClickListener(this);
        // Messages drive the menu from outside the touch paths; codes other than the two below are
        // only passed to the base handler.
        handler = new Handler() {

            public final void handleMessage(Message handlerMessage) {

                try {
                    switch (handlerMessage.what) {
                        // reset the side menu to its closed state
                        case 4657:
                            // Unlike a close slide, this jumps straight to the closed layout with
                            // no animation and does not touch lastToggleTime.
                            maskLayout.setVisibility(View.GONE);

                            ViewGroup.MarginLayoutParams closedParams = (ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams();
                            closedParams.setMargins(0, 0, 0, 0);
                            contentLayout.setLayoutParams(closedParams);
                            menuClosed = true;

                            break;

                        // close the menu, then run the action in arg1
                        case 4658:
                            // The action is stored before closing, so the close animation's end
                            // opens it; if closeMenu skips within 500 ms, it stays stored.
                            pendingAction = handlerMessage.arg1;
                            closeMenu();

                            break;

                        default:
                    }

                } catch (Exception e) {

                    // Any exception from either case is printed and logged under the tag
                    // error.Root, and super.handleMessage still runs after it.
                    e.printStackTrace();
                    Log.e("error.Root", e.toString());
                }

                super.handleMessage(handlerMessage);
            }
        };
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // While the menu is open, Back closes the menu and is consumed instead of leaving the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (!this.menuClosed)) {
            // Back is consumed even when closeMenu skips because the last toggle was within 500
            // ms.
            closeMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onResume()
    {
        super.onResume();
        // Notices are requested only for a non-empty session key, and only until AppManager.isNotice
        // is set. A failed load leaves the flag false, so the next resume tries again.
        if ((!AppManager.isNotice) &&
                (AppManager.INSTANCE.getUser().getSessionKey() != null) &&
                (AppManager.INSTANCE.getUser().getSessionKey().length() > 0))
            new NoticeTask(this).execute();
    }

    /**
     * Shared by every slide. It decides the direction from menuClosed, which at animation end
     * still holds the state from before the slide, and it flips that flag last.
     */
    final class MenuAnimationListener
            implements Animation.AnimationListener
    {

        private int menuWidth;
        private LinearLayout contentLayout;

        public MenuAnimationListener(LinearLayout layout, int width)
        {
            this.contentLayout = layout;
            this.menuWidth = width;
        }

        public final void onAnimationEnd(Animation animation)
        {
            // Drops the fill-after transform first, so the margins set next are not added on top
            // of the animated shift.
            contentLayout.clearAnimation();


            if (menuClosed) {
                ViewGroup.MarginLayoutParams openParams = (ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams();
                // The left margin pushes the content right by menuWidth, and the matching negative
                // right margin keeps its width. For example, with a width of 720 the margins are
                // left 720 and right -720.
                openParams.setMargins(this.menuWidth, 0, -this.menuWidth, 0);
                contentLayout.setLayoutParams(openParams);
            } else {
                // Close end: hides the mask, restores zero margins, then opens any pending screen.
                maskLayout.setVisibility(View.GONE);

                ViewGroup.MarginLayoutParams closedParams = (ViewGroup.MarginLayoutParams)contentLayout.getLayoutParams();
                closedParams.setMargins(0, 0, 0, 0);
                contentLayout.setLayoutParams(closedParams);
                if (pendingAction != -1) {

                    Bundle bundle = null;
                    // Only screen code 35 gets extras, the same goAct and title that case 19 of
                    // onItemClick sends.
                    if (pendingAction == 35) {
                        bundle = new Bundle();
                        bundle.putInt("goAct", 11);
                        bundle.putString("title", "交易查询");
                    }
                    AppManager.INSTANCE.goToActivity(pendingAction, bundle);
                    // Reset after use, so each stored action opens once.
                    pendingAction = -1;
                }
            }

            // Flipped last, after the branch above has read the state from before the slide.
            menuClosed = (!menuClosed);
        }

        public final void onAnimationRepeat(Animation animation)
        {
        }

        public final void onAnimationStart(Animation animation)
        {
        }
    }

    /**
     * Started from onResume; doInBackground returns the fetched response, which is then handed to
     * onResult.
     */
    private final class NoticeTask extends ActivityTask
    {
        public NoticeTask(Activity activity)
        {
            super(activity);
        }

        @Override
        public final void onResult(Object result)
        {
            final NoticeResponse response = (NoticeResponse)result;
            // A null response or code -1 shows the load-failed toast and leaves
            // AppManager.isNotice false, so a later resume retries. Any other code sets the flag,
            // even when no dialog follows.
            if ((response != null) && (response.code != -1)) {

                AppManager.isNotice = true;

                // Dialogs appear only for code 0 with a non-empty notice list.
                if (response.code == 0 && response.getNotices() != null && response.getNotices().size() > 0) {
                    // One dialog per notice, with title and content parsed as HTML. All are shown
                    // at once, so later ones cover earlier ones.
                    for (final AlertItem alertItem : response.getNotices())
                        new AlertDialog.Builder(Home2Activity.this)
                                .setTitle(Html.fromHtml(alertItem.getTitle()))
                                .setMessage(Html.fromHtml(alertItem.getContent()))
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick
                                            (
                                                    DialogInterface dialog,
                                                    int which
                                            )
                                    {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                }

            } else {

                AppManager.INSTANCE.showToast(Home2Activity.this.getString(R.string.load_fail));
                return;
            }
        }

        @Override
        public final Object doInBackground(Object[] params)
        {
            return fetchNotice();
        }

        /**
         * Builds an ApiClient on first use and keeps it in the activity's field for later fetches.
         * JSON and API exceptions are printed and null is returned, which onResult treats as a
         * failed load.
         */
        private NoticeResponse fetchNotice()
        {

            NoticeResponse response = null;
            if (Home2Activity.this.apiService == null)
                Home2Activity.this.apiService = new ApiClient();
            try {
                // The request is keyed by AppManager.app_key; the session key is checked only in
                // onResume.
                response = Home2Activity.this.apiService.getNoticeList(AppManager.app_key);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ApiException e) {
                e.printStackTrace();
            }
            return response;
        }
    }
}
