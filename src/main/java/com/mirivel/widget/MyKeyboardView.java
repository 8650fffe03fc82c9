/*
 * A KeyboardView that can follow a Scroller vertically. computeScroll, called during drawing,
 * moves the view to the Scroller's current y and redraws while the scroll is still running. Each
 * constructor creates the Scroller.
 */
package com.mirivel.widget;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.widget.Scroller;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : MyKeyboardView 自定义键盘控件</p>
 * 
 */
public class MyKeyboardView extends KeyboardView {

	private Scroller scroller;
	
	public MyKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}
	
	public MyKeyboardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
	}
	
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}
}
