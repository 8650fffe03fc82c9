/*
 * Makes a Gallery move one item per fling by turning the fling direction into a left or right
 * D-pad key press; returning false skips the base class fling.
 */
package com.mirivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : MyGallery3 自定义相册控件</p>
 * 
 */
public class MyGallery3 extends Gallery {
	
	public MyGallery3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int keycode = e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT
				: KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keycode, null);
		return false;
	}
}
