/*
 * Lets a ListView report the full height of all its rows so it can sit inside a scrolling parent.
 * It measures a second time with an AT_MOST height of Integer.MAX_VALUE >> 2, shifted so the size
 * fits the 30 bits a MeasureSpec keeps for size.
 */
package com.mirivel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : BaseListview ListView解决布局显示不全控件，对于listview，android默认只会显示一行</p>
 * 
 */
public class BaseListview extends ListView {

	public BaseListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 设置新的view的宽高模式
		super.onMeasure(
				widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
