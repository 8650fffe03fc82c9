/*
 * Lays out menu items on a circle around an optional center view and lets the user spin them by
 * dragging or flinging. onMeasure sizes the area, sets the diameter and item offset, and measures
 * each item to a quarter of the diameter and the center to a third. dispatchTouchEvent turns
 * finger motion into changes of the shared currentAngle and requests layout, and onLayout places
 * each item from that angle. After a fast release, AutoFlingRunnable adds a decaying speed to the
 * angle every 30 ms.
 */
package com.mirivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.mirivel.R;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : CircleMenuLayout 自定义环形菜单控件</p>
 * 
 */
public class CircleMenuLayout extends ViewGroup {
	/** 菜单的直径 */
	private int diameter;
	/** 中心点按钮占总宽度的占比 */
	private float centerRatio = 0.33333334f;
	/** 视图离中心的距离间隔 */
	private float itemOffset;
	/** 当每秒移动角度达到该值时，认为是快速移动 */
	private int minFlingVelocity = 300;
	/**
	 * Time of the last ACTION_DOWN; ACTION_UP divides the accumulated angle by the elapsed time to
	 * get degrees per second.
	 */
	private long lastTouchTime;
	/**
	 * Holds the total signed degrees turned since the last ACTION_DOWN; above 3 in magnitude the
	 * release counts as a drag, not a click.
	 */
	private float flingVelocity;
	private float lastX;
	private float lastY;
	/** 当前旋转角度 */
	private double currentAngle = 0;
	private boolean isFlinging;
	private AutoFlingRunnable flingRunnable;
	/** 菜单项布局 */
	private int itemLayoutId = R.layout.circle_menu_item;
	private OnCenterClickListener centerClickListener;
	
	public interface OnCenterClickListener {
	}
	
	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setPadding(0, 0, 0, 0);
	}
	
	/**
	 * <p>describe : getAngle 根据触摸的位置，计算角度</p>
	 * 
	 * @param xTouch 触摸点
	 * @param yTouch
	 * @return
	 */
	private float getAngle(float xTouch, float yTouch) {
		// Offsets are taken from the circle center, with diameter used for both width and height.
		// asin only yields -90 to 90, so a point left of center gives the same angle as its mirror
		// on the right, and callers flip the sign by quadrant. Example: diameter 400, touch (300,
		// 300) gives x = 100, y = 100, angle 45.
		double x = xTouch - (diameter / 2d);
		double y = yTouch - (diameter / 2d);
		return (float) (Math.asin(y / Math.hypot(x, y)) * 180 / Math.PI);
	}
	/**
	 * <p>describe : getScreenSize 获取屏幕宽高的最小值</p>
	 * 
	 * @return
	 */
	private int getScreenSize() {
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		return Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
	}
	/**
	 * <p>describe : getQuadrant 根据触摸位置，取得处于哪个象限</p>
	 * 
	 * @param x x坐标
	 * @param y y坐标
	 * @return
	 */
	private int getQuadrant(float x, float y) {
		// Quadrants follow the screen, with y growing downward: 1 is upper right, 2 upper left, 3
		// lower left, 4 lower right; points on the center lines count as right or lower.
		int tmpX = (int) (x - diameter / 2);
		int tmpY = (int) (y - diameter / 2);
		if (tmpX >= 0)
			return tmpY >= 0 ? 4 : 1;
		else
			return tmpY >= 0 ? 3 : 2;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			lastTouchTime = System.currentTimeMillis();
			flingVelocity = 0;
			// A touch during a fling stops it and consumes the down event, so the child under the
			// finger does not start a click.
			if (isFlinging) {
				removeCallbacks(flingRunnable);
				isFlinging = false;
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 上次触摸点的角度
			float start = getAngle(lastX, lastY);
			// 当前触摸点的角度
			float end = getAngle(x, y);
			// 如果是一、四象限，则直接end-start，角度值都是正值
			if (getQuadrant(x, y) == 1 || getQuadrant(x, y) == 4) {
				currentAngle += (end - start);
				flingVelocity += (end - start);
			} else {// 二、三象限，色角度值是付值
				currentAngle += (start - end);
				flingVelocity += (start - end);
			}

			requestLayout();
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// 计算，每秒移动的角度
			start = flingVelocity * 1000 / (System.currentTimeMillis() - lastTouchTime);
			// Example: 120 degrees accumulated over 250 ms gives 480 degrees per second, above the
			// 300 threshold, so a fling starts and the up event is consumed.
			if (Math.abs(start) > minFlingVelocity && !isFlinging) {// 当达到快速移动的条件时
				post(flingRunnable = new AutoFlingRunnable(start));
				return true;
			}
			if (Math.abs(flingVelocity) > 3) {// 已经旋转过，屏蔽点击事件
				return true;
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		// Laying out the child views
		final int childCount = getChildCount();

		int left, top;
		// 如果知道直径，那么我们就可以去计算使用cos 和 sin 来定位中心了；
		int cWidth = (int) (diameter * 0.25f);
		// The center item is counted in getChildCount and skipped below.
		// Example: 5 children leave 4 items spaced 90 degrees apart.
		float angleDelay = 360f / (getChildCount() - 1);
		// 遍历去设置菜单项
		for (int i = 0; i < childCount; i++) {

			final View child = getChildAt(i);
			if (child.getId() == R.id.id_circle_menu_item_center || child.getVisibility() == GONE)
				continue;
			
			// When exactly getChildCount() - 1 items are placed, the angleDelay steps add up to
			// 360 degrees, so the next pass starts from the same angle.
			currentAngle %= 360;
			// 计算，中心点到menu item中心的距离 
			float tmp = diameter / 2f - cWidth / 2 - itemOffset;
			// tmp cosa 即menu item中心的x的坐标 
			left = diameter / 2 + (int) Math.round(tmp * Math.cos(Math.toRadians(currentAngle)) - 0.5f * cWidth);
			top = diameter / 2 + (int) Math.round(tmp * Math.sin(Math.toRadians(currentAngle)) - 0.5f * cWidth);
			child.layout(left, top, left + cWidth, top + cWidth);
			
			// 叠加角度 
			currentAngle += angleDelay;

		}

		// 找到中心的view，如果加载了，设置onclick事件
		View cView = findViewById(R.id.id_circle_menu_item_center);
		if (cView != null) {
			cView.setOnClickListener(new View.OnClickListener() {
				public final void onClick(View v) {
					if (centerClickListener != null) {
						OnCenterClickListener listener = centerClickListener;
					}
				}
			});
			
			int cl = diameter / 2 - cView.getMeasuredWidth() / 2;
			int cr = cl + cView.getMeasuredWidth();
			cView.layout(cl, cl, cr, cr);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int resWidth;
		int resHeight;

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// 如果宽或者高的测量模式非精确值
		if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
			resWidth = getSuggestedMinimumWidth();
			// 如果未设置宽或高，则使用屏幕尺寸
			resWidth = resWidth == 0 ? getScreenSize() : resWidth;
			resHeight = getSuggestedMinimumHeight();
			// 如果未设置宽或高，则使用屏幕尺寸
			resHeight = resHeight == 0 ? getScreenSize() : resHeight;
		} else {
			// 如果都设置为精确值，则直接取小值；
			resWidth = resHeight = Math.min(width, height);
		}

		setMeasuredDimension(resWidth, resHeight);

		// 获得直径
		diameter = Math.max(getMeasuredWidth(), getMeasuredHeight());

		// menu item数量
		final int childCount = getChildCount();

		int size = (int) (diameter * 0.25f);

		// 计算menu item的尺寸；以及设置好为几个角度
		int childMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);

		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;

			if (child.getId() == R.id.id_circle_menu_item_center) {
				int cMeasureSpec = MeasureSpec.makeMeasureSpec((int) (diameter * centerRatio), MeasureSpec.EXACTLY);
				child.measure(cMeasureSpec, cMeasureSpec);
			} else {
				// 布置menu item
				child.measure(childMeasureSpec, childMeasureSpec);
			}
		}

		// 直径的十二分之一
		itemOffset = 0.083333336f * diameter;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so that moves and the up event keep reaching dispatchTouchEvent.
		return true;
	}
	/**
	 * 自动滚动时运行 
	 */
	private final class AutoFlingRunnable implements Runnable {
		private float angelPerSecond;

		public AutoFlingRunnable(float flingVelocity) {
			this.angelPerSecond = flingVelocity;
		}

		public final void run() {
			// Each frame adds a thirtieth of the speed and divides the speed by 1.0666. Example:
			// starting at 600 degrees per second, the first step turns 20 degrees and the next
			// 18.75, until the speed falls below 20.
			int v = (int) Math.abs(angelPerSecond);
			// 如果小20,则停止 
			if (v < 20) {
				isFlinging = false;
				return;
			}

			isFlinging = true;
			currentAngle += (angelPerSecond / 30);
			// 不断改变currentAngle，让其滚动，/30为了避免滚动太快

			// 逐渐减小这个值
			angelPerSecond /= 1.0666f;

			postDelayed(this, 30);
			// 重新布局
			requestLayout();
		}
	}
}
