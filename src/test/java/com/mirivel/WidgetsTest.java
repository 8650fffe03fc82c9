/*
 * Builds the CircleMenuLayout and LazyScrollView widgets directly in code, sizes them with exact
 * specs and checks where their children land and how a drag moves them. size() stands in for a
 * parent's measure and layout pass. The numbers asserted follow from a 900 by 900 menu and a 400
 * by 500 scroll view.
 */
package com.mirivel;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.LinearLayout;

import com.mirivel.widget.CircleMenuLayout;
import com.mirivel.widget.LazyScrollView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The two layout widgets that no screen uses place their children as their code says. */
public class WidgetsTest extends AppTestBase {

	private static void size(View v, int w, int h) {
		// EXACTLY specs force the given size whatever the view would ask for, and layout at the
		// origin places it as a parent would.
		v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	@Test
	public void circleMenuCentresOneItemAndRingsTheOthers() {
		Context ctx = RuntimeEnvironment.getApplication();
		CircleMenuLayout menu = new CircleMenuLayout(ctx, null);
		View center = new View(ctx);
		// The child with this id is the one the menu places in the middle.
		center.setId(R.id.id_circle_menu_item_center);
		menu.addView(center);
		View[] items = new View[4];
		for (int i = 0; i < items.length; i++) {
			menu.addView(items[i] = new View(ctx));
		}
		size(menu, 900, 900);
		// Across 900 the centre item spans 300 to 600, a third of the diameter, centred.
		assertEquals(300, center.getLeft());
		assertEquals(600, center.getBottom());
		// items a quarter of the diameter wide, 90 degrees apart, starting to the right of the centre
		assertEquals(225, items[0].getWidth());
		assertEquals(601, items[0].getLeft());
		// Item 0 is centred vertically: 450 minus half of 225 is 337.5, which comes out as 338.
		assertEquals(338, items[0].getTop());
		assertEquals(338, items[1].getLeft());
		// Item 1, a quarter turn on, mirrors item 0, with its left at 338 and its top at 601.
		assertEquals(601, items[1].getTop());
		// seven items, 360/7 degrees apart, keep their places from one layout to the next
		for (int i = 0; i < 3; i++) {
			menu.addView(new View(ctx));
		}
		size(menu, 900, 900);
		int top = items[1].getTop();
		menu.requestLayout();
		size(menu, 900, 900);
		// Laying out again with nothing changed must not move items, so the angle does not build
		// up from one layout to the next.
		assertEquals(top, items[1].getTop());
	}

	@Test
	public void lazyScrollViewPullsPastTheTopAndSpringsBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		final LinearLayout content = new LinearLayout(ctx);
		// 2000 of content in a 500-high view leaves 1500 to scroll.
		content.setMinimumHeight(2000);
		LazyScrollView scroll = new LazyScrollView(ctx, null) {
			{
				addView(content);
				// The view is not inflated from XML, so onFinishInflate is called by hand after
				// the child is added, as inflation would do.
				onFinishInflate();
			}
		};
		size(scroll, 400, 500);
		assertEquals(2000, scroll.computeVerticalScrollRange());
		long t = SystemClock.uptimeMillis();
		scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 180, 0));
		// Dragging 80 down at the top offsets the content by the full 80.
		assertEquals(80, content.getTop());
		scroll.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 180, 0));
		// Content is back at 0 when the assert runs right after the release.
		assertEquals(0, content.getTop());
		// away from the limits a drag scrolls by the finger's distance
		scroll.scrollTo(0, 500);
		scroll.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_DOWN, 10, 300, 0));
		// The first move starts the drag; the second is measured from it.
		scroll.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 250, 0));
		int y = scroll.getScrollY();
		scroll.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 10, 150, 0));
		// 250 to 150 is 100 up, so scrollY grows by exactly 100.
		assertEquals(y + 100, scroll.getScrollY());
	}
}
