/*
 * A ScrollView that lets its single child be dragged past the top or bottom and slides it back
 * when the finger lifts. onFinishInflate records the first child. onTouchEvent shifts that child
 * by each drag step while the scroll sits at an end, saving its original bounds once. On release
 * it animates and restores the child, and every event still reaches ScrollView.
 */
package com.mirivel.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : LazyScrollView 自定义滚动条控件</p>
 * 
 */
public class LazyScrollView extends ScrollView {

	private View contentView;
	private float lastY;
	private Rect originalBounds = new Rect();
	private boolean isDragging = false;
	private OnScrollListener scrollListener;
	private Handler handler;
	private View touchedView;
	
	public LazyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public LazyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public int computeVerticalScrollOffset() {
		return super.computeVerticalScrollOffset();
	}
	
	@Override
	public int computeVerticalScrollRange() {
		return super.computeVerticalScrollRange();
	}
	
	@Override
	protected void onFinishInflate() {
		// Without a child, contentView stays null and onTouchEvent falls back to plain scrolling.
		if (getChildCount() > 0)
			contentView = getChildAt(0);
	}
	
	public interface OnScrollListener {
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		
		super.onScrollChanged(l, t, oldl, oldt);
	}
	
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN : {
					Log.d("info", "down");
					break;
				}
				case MotionEvent.ACTION_UP : {
					if (touchedView != null && scrollListener != null) {
						handler.sendMessageDelayed(handler.obtainMessage(1), 200);
					}
					break;
				}
			}
			
			return false;
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (contentView == null)
			return super.onTouchEvent(ev);
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			
			lastY = ev.getY();
			Log.e("sean", "*1****" + lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			// A lastY of 0 marks a move with no prior down (it is reset on up), so that move only
			// records the position.
			if (lastY == 0 && !isDragging) {
				lastY = ev.getY();
				isDragging = true;
				break;
			}
			
			// The base class below scrolls by the drag; dy only shifts the child at a limit.
			float curY = ev.getY();
			int dy = (int) (lastY - curY);
			lastY = curY;
			
			// The stretch applies only at an end. Example: content 1500 px tall in a 1000 px view
			// stretches at scrollY 0 or 500.
			int maxY = contentView.getMeasuredHeight() - getHeight();
			int scrollY = getScrollY();
			
			boolean isRebound = scrollY == 0 || scrollY == maxY;
			if (isRebound) {
				// Bounds are captured once per stretch so the up handler returns to the pre-drag
				// position however far the child moved.
				if (originalBounds.isEmpty()) {
					originalBounds.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(), contentView.getBottom());
				}
				
				contentView.layout(contentView.getLeft(), contentView.getTop() - dy, contentView.getRight(), contentView.getBottom() - dy);
			}
			
			break;
		
		case MotionEvent.ACTION_UP:
			
			lastY = 0;
			isDragging = false;
			
			boolean isNeedAnimation = !originalBounds.isEmpty();
			if (isNeedAnimation) {
				// The animation runs from the stretched top to the original top while the layout
				// snaps back at once; clearing the bounds ends the stretch.
				TranslateAnimation trans = new TranslateAnimation(0, 0, contentView.getTop(), originalBounds.top);
				trans.setDuration(200);
				
				contentView.startAnimation(trans);
				contentView.layout(originalBounds.left, originalBounds.top, originalBounds.right, originalBounds.bottom);
				originalBounds.setEmpty();
			}
			
			break;

		default:
			break;
		}

		return super.onTouchEvent(ev);
	}
}
