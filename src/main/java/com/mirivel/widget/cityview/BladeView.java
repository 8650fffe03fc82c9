/*
 * Vertical A–Z index strip that draws the 26 letters in equal-height cells and maps a touch's y
 * position to a cell. Down and move events tint the strip and call the listener only when the
 * touched cell changes. Any other action clears the tint and the remembered cell, so the next
 * touch reports again.
 */
package com.mirivel.widget.cityview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * <p>name : com.mirivel.widget.cityview</p>
 * <p>describe : BladeView 城市列表右侧的字母索引条</p>
 * Touching or sliding over a letter reports it (upper case) to the listener.
 */
public class BladeView extends View {

	public interface OnLetterSelectedListener {
		public void onLetterSelected(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnLetterSelectedListener listener;
	private final Paint paint = new Paint();
	/**
	 * Index of the letter last reported, or -1 after a touch ends; it stops repeated callbacks
	 * while the finger stays inside one cell.
	 */
	private int current = -1;

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.GRAY);
	}

	public void setOnLetterSelectedListener(OnLetterSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cell = getHeight() / (float) LETTERS.length;
		// The text size is 80% of the smaller of cell height and view width, so the letters fit a
		// tall strip and a narrow one.
		paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			// The baseline sits 80% of the way down each cell: a 520 px high view has 20 px cells,
			// so B's baseline is at 20 + 16 = 36.
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y is scaled to the range 0..26 and truncated; a touch exactly at y == height gives 26,
		// which the range check below rejects.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x22000000);
			if (index != current && index >= 0 && index < LETTERS.length) {
				current = index;
				if (listener != null) {
					listener.onLetterSelected(LETTERS[index]);
				}
			}
			break;
		default:
			setBackgroundColor(Color.TRANSPARENT);
			current = -1;
			break;
		}
		return true;
	}
}
