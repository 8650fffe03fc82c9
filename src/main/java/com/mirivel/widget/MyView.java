/*
 * The current stroke lives in path and is drawn over the bitmap in onDraw. When the finger lifts,
 * the stroke is painted into the bitmap and the path is cleared. signed records whether any stroke
 * has been made, and clear resets the bitmap, path and flag together.
 */
package com.mirivel.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : MyView 手写签名控件</p>
 * Strokes are drawn into a backing bitmap, which saveSignature writes as a PNG named after the
 * trade number in the app's files folder (AppManager.loadLocalImage reads it from there).
 */
public class MyView extends View {

	private Paint paint = new Paint();
	private Bitmap bitmap;
	private Canvas canvas;
	private final Path path = new Path();
	private float lastX, lastY;
	private boolean signed;

	public MyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public boolean hasSignature() {
		return signed;
	}

	public void clear() {
		if (bitmap != null) {
			bitmap.eraseColor(Color.WHITE);
		}
		path.reset();
		signed = false;
		invalidate();
	}

	public void saveSignature(String tradeNo) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(new File(getContext().getFilesDir(), tradeNo + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			// A size change replaces the bitmap with a blank white one, so earlier strokes are
			// lost and signed goes back to false.
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.eraseColor(Color.WHITE);
			canvas = new Canvas(bitmap);
			signed = false;
		}
	}

	@Override
	protected void onDraw(Canvas c) {
		if (bitmap != null) {
			c.drawBitmap(bitmap, 0, 0, null);
		}
		c.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.reset();
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves toward the midpoint of the previous and current points, using the previous
			// point as control, which smooths the line. From (0,0) to (10,20) this gives control
			// (0,0) and end (5,10).
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			signed = true;
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			if (canvas != null) {
				canvas.drawPath(path, paint);
			}
			path.reset();
			signed = true;
			break;
		default:
			// Other actions are not consumed and leave lastX and lastY unchanged.
			return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
