/*
 * Builds the bottom bar by inflating the bottombar layout into this LinearLayout, so that layout's
 * views become its direct children; both constructors run the same inflation.
 */
package com.mirivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.mirivel.R;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : BottomBarView 底部控件</p>
 * 
 */
public class BottomBarView extends LinearLayout {

	public BottomBarView(Context context) {
		super(context);
		initView();
	}

	public BottomBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.bottombar, this);
	}
}
