/*
 * Builds a home screen with a grid of twelve tiles sized from the screen width, and a content
 * panel that slides right to uncover a side menu area. Each tile click checks that the user has a
 * non-empty account and account token. If so it passes a screen code, sometimes with a Bundle, to
 * AppManager.goToActivity; if not it sends code 27. The menu opens from a right swipe on any tile
 * or on tabBody, or from moreclick, and it closes through closeMenu. Both directions share
 * currentAnimation, slideListener and the 500 ms lastToggleTime debounce, and menuClosed flips
 * only when SlideListener sees a slide end. Each resume refreshes the user header, fetches notices
 * once through NoticeTask and loads a head image through HeadImageTask.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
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
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.api.ApiException;
import com.mirivel.api.ApiService;
import com.mirivel.model.AlertItem;
import com.mirivel.model.NoticeResponse;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;
import com.mirivel.widget.BottomBarView;

import org.json.JSONException;

public class HomeActivity extends ExActivity {
	/**
	 * Sized in onCreate from the screen width; each tile gets the same shared touchListener and
	 * its own click listener.
	 */
	private LinearLayout tile1,tile2,tile3,tile4,tile5,tile6,tile7,tile8,tile9,tile10,tile11,tile12;
	/**
	 * Set false by a rightward drag and true again on the next press; every tile click listener
	 * does nothing while it is false.
	 */
	boolean touchEnabled = true;
    LinearLayout contentView;
    LinearLayout maskView;
    /**
     * Still holds the old state during the 200 ms slide, because only SlideListener.onAnimationEnd
     * and handler message 4657 change it.
     */
    boolean menuClosed = true;
    private Animation currentAnimation;
    private SlideListener slideListener;
    /**
     * Distance in pixels the content moves, which is the screen width minus a 120 dp menu width.
     */
    private int slideWidth;
    /**
     * Time of the last slide start, shared by the swipe, moreclick and closeMenu so that no toggle
     * starts within 500 ms of another.
     */
    private long lastToggleTime = 0L;
    /**
     * -1 means no menu choice is waiting; handler message 4658 sets it and the end of the closing
     * slide consumes it.
     */
    int pendingAction = -1;
   
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// X of the last ACTION_DOWN in the touched view's own coordinates; one listener instance
		// serves every tile and tabBody, so they all share this value.
		private int startX = 0;
		
		@Override
		public final boolean onTouch(View view, MotionEvent event) {
			// Each new press turns clicks back on, so a swipe blocks only the click that ends it.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = (int)event.getX();
				touchEnabled = true;
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// a swipe to the right opens the side menu
				if (event.getX() - startX > 200F) {
					touchEnabled = false;
					// No slide starts on an open menu, nor within 500 ms of the last toggle as in
					// moreclick, so the later moves of this swipe start none.
					if (!menuClosed || System.currentTimeMillis() - lastToggleTime <= 500L)
						return false;
					maskView.setVisibility(View.VISIBLE);
					// The slide starts at 0 because the content still has zero margins while
					// closed; SlideListener moves the margins by slideWidth once the slide ends.
					currentAnimation = new TranslateAnimation(0.0F, slideWidth, 0.0F, 0.0F);
					currentAnimation.setFillAfter(true);
					currentAnimation.setDuration(200L);
					contentView.setAnimation(currentAnimation);
					currentAnimation.setAnimationListener(slideListener);
					contentView.invalidate();
					lastToggleTime = System.currentTimeMillis();
				}
			}
			
			// Returning false leaves the event to the view, so its click listener still fires; the
			// touchEnabled flag is what blocks the click after a swipe.
			return false;
		}
	};
	
    /**
     * Toggles the menu in the direction given by menuClosed. When the menu is open the margins are
     * already shifted, so a translation of -slideWidth from the current position brings the
     * content back to x = 0. Calls within 500 ms of the last toggle are ignored.
     */
    public void moreclick(View btnmore) {
		if (System.currentTimeMillis() - lastToggleTime > 500L) {
			if (menuClosed) {
				maskView.setVisibility(View.VISIBLE);
				currentAnimation = new TranslateAnimation(0.0F, slideWidth, 0.0F, 0.0F);
			}
			else {
				currentAnimation = new TranslateAnimation(0.0F, -slideWidth, 0.0F, 0.0F);
			}
			currentAnimation.setFillAfter(true);
			currentAnimation.setDuration(200L);
			contentView.setAnimation(currentAnimation);
			currentAnimation.setAnimationListener(slideListener);
			contentView.invalidate();
			lastToggleTime = System.currentTimeMillis();
		}
	}
    
	/**
	 * Static, so every instance shares it: true while the head image still has to be fetched,
	 * false after a bitmap has been shown.
	 */
	public static boolean headPending = true;

	private ApiService api;
	private LinearLayout userPanel;
	private ImageView rightButton;
	private TextView nameText;
	private TextView phoneText;

	    /** Called when the activity is first created. */
	 @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         setContentView(R.layout.home);
         headPending = true;
         
         rightButton = findViewById(R.id.btnRight);
         userPanel = findViewById(R.id.labUser);
         nameText = findViewById(R.id.tvTName);
         phoneText = findViewById(R.id.tvTPhone);
         
         LinearLayout llBottom = findViewById(R.id.llBottom);
 		BottomBarView bottomBarView = findViewById(R.id.bottomBarView);
 		// Boolean.valueOf gives true only for "true" in any letter case; any other value keeps the
 		// bar hidden and also skips setupBottomBar further down.
 		Boolean haveBottom = Boolean.valueOf(getResources().getString(R.string.bindClickBottom));
 		if (haveBottom) {
 			llBottom.setVisibility(View.VISIBLE);
 			bottomBarView.setVisibility(View.VISIBLE);
 		}

         rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Counts as signed in only when both the account and the account token are
				// non-empty, and the same test is repeated in every tile; refreshUserInfo checks
				// the session key instead.
				if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
    				//未登录
    				AppManager.INSTANCE.goToActivity(27, null);    				
    			}
    			else {
    				//已登录
    				AppManager.INSTANCE.goToActivity(5,null);
    			}
			}
		});
         contentView = findViewById(R.id.all);
         int menuWidth = (int) AppManager.INSTANCE.dpToPx(120);
         // For example, with a width of 1080 px and dpToPx(120) returning 360, the content slides
         // 720 px and 360 px of it stays on screen.
         slideWidth = AppManager.widthPixels -menuWidth;
         slideListener = new SlideListener(contentView, slideWidth);
         maskView = findViewById(R.id.maskView);
         maskView.setOnClickListener(new View.OnClickListener()
 						{
 					 		 	public void onClick(View v)
 					 		 	{
 					 		 		closeMenu();
 					 		 	}
 					 		});
 		 AppManager.INSTANCE.setupSideMenu();
         int gap = (int) AppManager.INSTANCE.dpToPx(5);
		 // Three tiles share the width left after 26 dp of padding and gaps. If dpToPx(26) returns
		 // 78 on a 1080 px screen, itemW = (1080 - 78) / 3 = 334.
		 int itemW = (AppManager.widthPixels - (int) AppManager.INSTANCE.dpToPx(26)) / 3;
		 // Height is about 91/98 of the width, cut down by integer division. For itemW = 300:
		 // 300*100*91 = 2730000, /98 = 27857, /100 = 278.
		 int itemH = itemW * 100 * 91 / 98 / 100;
		 // A wide tile spans two narrow tiles plus the gap between them, so it lines up with the
		 // tiles below it.
		 int wideW = itemW * 2 + gap;
		 
		 tile1= findViewById(R.id.btnT1);
    	 tile2= findViewById(R.id.btnT2);
    	 tile3= findViewById(R.id.btnT3);
    	 tile4= findViewById(R.id.btnT4);
    	 tile5= findViewById(R.id.btnT5);
    	 tile6= findViewById(R.id.btnT6);
    	 tile7= findViewById(R.id.btnT7);
    	 tile8= findViewById(R.id.btnT8);
    	 tile9= findViewById(R.id.btnT9);
    	 tile10= findViewById(R.id.btnT10);
    	 tile11= findViewById(R.id.btnT11);
    	 tile12= findViewById(R.id.btnT12);
    	 
    	 LinearLayout.LayoutParams narrowParam=new LinearLayout.LayoutParams(itemW, itemH); 
         LinearLayout.LayoutParams wideParam=new LinearLayout.LayoutParams(wideW, itemH); 
         LinearLayout.LayoutParams narrowParam1=new LinearLayout.LayoutParams(itemW, itemH); 
         LinearLayout.LayoutParams wideParam1=new LinearLayout.LayoutParams(wideW, itemH); 
         // Only the params ending in 1 carry a left gap. Taken in order, tiles 1-3, 4-5, 6-8, 9-10
         // and 11-12 each add up to 3*itemW + 2*gap.
         narrowParam1.setMargins(gap, 0, 0, 0);//left,top,right,bottom
         wideParam1.setMargins(gap, 0, 0, 0);
         tile1.setLayoutParams(narrowParam);
         tile2.setLayoutParams(narrowParam1);
         tile3.setLayoutParams(narrowParam1);
         tile4.setLayoutParams(wideParam); 
         tile5.setLayoutParams(narrowParam1);
         tile6.setLayoutParams(narrowParam);
         tile7.setLayoutParams(narrowParam1);
         tile8.setLayoutParams(narrowParam1);
         tile9.setLayoutParams(narrowParam);
         tile10.setLayoutParams(wideParam1);
         tile11.setLayoutParams(wideParam); 
         tile12.setLayoutParams(narrowParam1);
         
    	 tile1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null);    				
		    			}
		    			else {
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(1,null);
		    			}
				}
			}
		});
    	 tile2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(38,null);
		    			}
				}
				
			}
		});
    	 tile3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
				if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
	    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
	    				//未登录
	    				AppManager.INSTANCE.goToActivity(27, null); 
	    			}
	    			else {
	    				//已登录
	    				AppManager.INSTANCE.goToActivity(10,null);
	    			}
				}
			}
		});
    	 tile4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				// The same Boolean.valueOf rule applies: only "true" sends the user to
		    				// 72, anything else to 44.
		    				Boolean doubleRate = Boolean.valueOf(getResources().getString(R.string.DoubleRate));
		    				if(doubleRate){
		    					//double rate
		    					AppManager.INSTANCE.goToActivity(72, null);
		    				}else{
		    					//regular rate
		    					AppManager.INSTANCE.goToActivity(44, null);
		    				}
		    			}
				}
			}
		});
    	 tile5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(49,null);
		    			}
				}
			}
		});
    	 tile6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//燃气费
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				// Tiles 6, 7 and 8 all open screen 52 and differ only in the biz_type
		    				// and title they put in the Bundle.
		    				Bundle bundle = new Bundle();
		    				bundle.putString("biz_type", "gas");
		    				bundle.putString("title", "燃气费");
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(52,bundle);
		    			}
				}
			}
		});
    	 tile7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//水费
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				Bundle bundle = new Bundle();
		    				bundle.putString("biz_type", "water");
		    				bundle.putString("title", "水费");
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(52,bundle);
		    			}
				}
			}
		});
    	 tile8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//电费
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				Bundle bundle = new Bundle();
		    				bundle.putString("biz_type", "electric");
		    				bundle.putString("title", "电费");
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(52,bundle);
		    			}
				}
			}
		});
    	 tile9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(31,null);	
		    			}
				}
				
			}
		});
    	 tile10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				//已登录
		    				AppManager.INSTANCE.goToActivity(36,null);	
		    			}
				}
				
			}
		});
    	 tile11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				// Tiles 11 and 12 navigate nowhere; a signed-in user only sees a
		    				// dialog that the Negative button dismisses.
		    				new AlertDialog.Builder(HomeActivity.this).setTitle("温馨提示")
		    				.setMessage("此功能正在完善中，稍后开放")
		    				.setNegativeButton("确定",new DialogInterface.OnClickListener() { 
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    					}
		    				}).show();
		    			}
				}				
			}
		});
    	 tile12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (touchEnabled) {
					if (AppManager.INSTANCE.getUser().getAccount() == null || AppManager.INSTANCE.getUser().getAccount().length() == 0
		    					|| AppManager.INSTANCE.getUser().getAccountToken() == null || AppManager.INSTANCE.getUser().getAccountToken().length() == 0) {
		    				//未登录
		    				AppManager.INSTANCE.goToActivity(27, null); 
		    			}
		    			else {
		    				new AlertDialog.Builder(HomeActivity.this).setTitle("温馨提示")
		    				.setMessage("此功能正在完善中，稍后开放")
		    				.setNegativeButton("确定",new DialogInterface.OnClickListener() { 
		    					public void onClick(DialogInterface dialog, int which) {
		    						dialog.dismiss();
		    					}
		    				}).show();
		    			}
				}				
			}
		});
    	 
    	// Swipes are watched on every tile and on tabBody, so a drag that starts on a tile can
    	// open the menu and also cancel that tile's click.
    	tile1.setOnTouchListener(touchListener);
    	tile2.setOnTouchListener(touchListener);
    	tile3.setOnTouchListener(touchListener);
    	tile4.setOnTouchListener(touchListener);
    	tile5.setOnTouchListener(touchListener);
    	tile6.setOnTouchListener(touchListener);
    	tile7.setOnTouchListener(touchListener);
    	tile8.setOnTouchListener(touchListener);
    	tile9.setOnTouchListener(touchListener);
    	tile10.setOnTouchListener(touchListener);
    	tile11.setOnTouchListener(touchListener);
    	tile12.setOnTouchListener(touchListener);
    	
    	 LinearLayout tabBody = findViewById(R.id.tabBody);
		 tabBody.setOnTouchListener(touchListener);
		 
		 if (haveBottom) {
	 			AppManager.INSTANCE.setupBottomBar();
	 		}
		 
		 // Replaces the handler field inherited from ExActivity; it reacts to codes 4658 and 4657
		 // and ignores the rest.
		 handler = new Handler() {
				public void handleMessage(Message msg) {
					try {
						switch(msg.what) {
						case 4658:
							// a side menu entry was chosen: remember it and close the menu
							pendingAction = msg.arg1;
							// If this falls inside the 500 ms debounce, closeMenu does nothing,
							// and pendingAction waits until a later closing slide ends.
							closeMenu();
							break;
						case 4657:
							// reset to the closed-menu state
							refreshUserInfo();
							// This path moves the content back without any animation, so it hides
							// the mask, zeroes the margins and sets menuClosed itself.
							maskView.setVisibility(View.GONE);
							ViewGroup.LayoutParams contentmParams = contentView.getLayoutParams();
				    		((ViewGroup.MarginLayoutParams) contentmParams).setMargins(0,0,0,0);
				    		contentView.setLayoutParams(contentmParams);
				    		menuClosed = true;
							break;
						default:
							break;
						}
					}catch (Exception e) {
						e.printStackTrace();
						Log.e("error.Root", e.toString());
					}
					super.handleMessage(msg);
				}
			};
     }
	 
	 /**
	  * Runs when a slide ends and turns the temporary translation into real layout margins. It
	  * reads menuClosed to learn which way the slide went, then flips it.
	  */
	 final class SlideListener implements Animation.AnimationListener {
		private LinearLayout panel;
		private int margin;

		public SlideListener(LinearLayout panel, int margin) {
			this.panel = panel;
			this.margin = margin;
		}

		public final void onAnimationEnd(Animation animation) {
			// Clearing the animation drops the fillAfter transform, so the margins set next have
			// to place the view where the transform had drawn it. Otherwise the view would jump
			// back.
			panel.clearAnimation();
			if(menuClosed) {
				ViewGroup.LayoutParams anotherParams = panel.getLayoutParams();
				((ViewGroup.MarginLayoutParams) anotherParams).setMargins(margin, 0, -margin, 0);
				panel.setLayoutParams(anotherParams);
			}
			else {
				maskView.setVisibility(View.GONE);
				ViewGroup.LayoutParams anotherParams = panel.getLayoutParams();
				((ViewGroup.MarginLayoutParams) anotherParams).setMargins(0, 0, 0, 0);
				panel.setLayoutParams(anotherParams);
				if(pendingAction != -1) {
					Bundle bundle = null;
					// Only action 35 gets extras: goAct 11 and a title. Every other action is
					// passed a null Bundle.
					if(pendingAction == 35) {
						bundle = new Bundle();
						bundle.putInt("goAct", 11);
						bundle.putString("title", "交易查询");
					}
					AppManager.INSTANCE.goToActivity(pendingAction, bundle);
					// Cleared after use, so one menu choice navigates only once.
					pendingAction = -1;
				}
			}
			// Flipped after both branches because each branch tested the state from before the
			// slide.
			menuClosed = !menuClosed;
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationStart(Animation animation) {
		}
	}
	 
	//拦截返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open menu and consumes the key; with the menu closed the key goes to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!menuClosed) {
				closeMenu();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Starts a slide back toward zero margins, subject to the shared 500 ms debounce;
	 * SlideListener finishes the close.
	 */
	final void closeMenu() {
		if (System.currentTimeMillis() - lastToggleTime > 500L) {
			currentAnimation = new TranslateAnimation(0.0F, -slideWidth, 0.0F, 0.0F);
			currentAnimation.setFillAfter(true);
			currentAnimation.setDuration(200L);
			if (!menuClosed) {
				contentView.setAnimation(currentAnimation);
			}
			currentAnimation.setAnimationListener(slideListener);
			contentView.startAnimation(currentAnimation);
			contentView.invalidate();
			lastToggleTime = System.currentTimeMillis();
		}
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		// Notices are fetched only while AppManager.isNotice is false and a session key is
		// present, so a successful fetch stops later resumes from fetching again.
		if(!AppManager.isNotice && AppManager.INSTANCE.getUser().getSessionKey() != null && AppManager.INSTANCE.getUser().getSessionKey().length() > 0){
			new NoticeTask(this).execute();
		}
		refreshUserInfo();
	}
	
	private final class NoticeTask extends ActivityTask {

		public NoticeTask(Activity activity) {
			super(activity);
		}

		@Override
		public Object doInBackground(Object[] param) {
			NoticeResponse response = null;
			// Created lazily on the background thread and kept in the activity field, so later
			// tasks reuse the same client.
			if (api == null) {
				api = new ApiClient();
			}
			try {
				response = api.getNotice(AppManager.app_key);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ApiException e) {
				e.printStackTrace();
			}
			// Stays null on either exception, and onResult treats null as a failed load.
			return response;
		}

		@Override
		public void onResult(Object result) {
			NoticeResponse re = (NoticeResponse) result;
			// A null result or code -1 shows the load_fail toast, code 0 shows the notices, and
			// any other code does nothing.
			if (re != null && re.code !=-1) {
				if (re.code == 0) {		
					// Set before any dialog is built, so an empty notice list still counts as
					// shown.
					AppManager.isNotice = true;
					if(re.getNotices() != null && re.getNotices().size() > 0){
						for(AlertItem ai : re.getNotices()){
							// Opens one dialog per notice, each one over the last; the title and
							// message are parsed as HTML.
							new AlertDialog.Builder(HomeActivity.this).setTitle(Html.fromHtml(ai.getTitle()))
								.setMessage(Html.fromHtml(ai.getMessage()))
								.setNegativeButton("确定",new DialogInterface.OnClickListener() { 
								public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								}
							}).show();
						}
					}
				}
			}else{
				AppManager.INSTANCE.showToast(getString(R.string.load_fail));
			}
		}
	}

	/**
	 * Switches the header between the signed-out view (right button, empty text, default head) and
	 * the signed-in view, using the session key as the test. Called on every resume and by handler
	 * message 4657.
	 */
	final void refreshUserInfo() {
		if (AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
			rightButton.setVisibility(View.VISIBLE);
			userPanel.setVisibility(View.GONE);
			headerText.setText("");
			headerSubtext.setText("");
			headerImage.setImageResource(R.drawable.img_head_none);
			// Signing out resets the flag, so a later sign-in fetches the head image again.
			headPending = true;
		}
		else {
			rightButton.setVisibility(View.GONE);
			userPanel.setVisibility(View.VISIBLE);
			nameText.setText(AppManager.INSTANCE.getUser().getName());
			phoneText.setText(AppManager.INSTANCE.getUser().getPhone() + "");
			headerText.setText(AppManager.INSTANCE.getUser().getName());
			headerSubtext.setText(AppManager.INSTANCE.getUser().getPhone() + "");
			// Fetches only for head type 4, a URL longer than 8 characters, and while headPending
			// is true. This keeps repeated resumes from reloading an image that is already shown.
			if(AppManager.INSTANCE.getUser().getHeadType() == 4 && AppManager.INSTANCE.getUser().getHeadUrl() != null &&
					AppManager.INSTANCE.getUser().getHeadUrl().length() > 8 && headPending) {
				// The placeholder stays until the bitmap arrives or, if loading fails, until the
				// next refresh.
				headerImage.setImageResource(R.drawable.img_head_none);
				new HeadImageTask().execute();
			}
		}
	}
	private final class HeadImageTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] params) {
			// Reads the head URL again on the background thread, so it uses whatever user is
			// current when the task runs.
			return AppManager.INSTANCE.loadBitmap(AppManager.INSTANCE.getUser().getHeadUrl());
		}
		@Override
		protected void onPostExecute(Object result) {
			Bitmap bm = (Bitmap) result;
			super.onPostExecute(result);
			// A null bitmap leaves headPending true, so the next refreshUserInfo tries the
			// download again.
			if(bm != null) {
				headerImage.setImageBitmap(bm);
				headPending = false;
			}
		}
	}
}
