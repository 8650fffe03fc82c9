/*
 * ListView that paints one extra header view over its top edge, outside its normal children. The
 * header is measured and laid out along with the list. configureHeaderView asks the adapter for a
 * state at a position: gone hides the header, visible pins it at the top at full opacity, and
 * pushed-up slides it up and fades it as the first row's bottom rises above the header's height.
 * dispatchDraw paints the header after the rows. An adapter passed to setAdapter that does not
 * implement PinnedHeaderAdapter turns configureHeaderView into a no-op.
 */
package com.mirivel.widget.cityview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * <p>name : com.mirivel.widget.cityview</p>
 * <p>describe : PinnedHeaderListView 分组标题固定在顶部的列表</p>
 * Draws the current section's header over the top of the list. The adapter tells per position
 * whether the header is hidden, shown, or being pushed up by the next section, and fills it in.
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter {
		public static final int PINNED_HEADER_GONE = 0;
		public static final int PINNED_HEADER_VISIBLE = 1;
		public static final int PINNED_HEADER_PUSHED_UP = 2;

		public int getPinnedHeaderState(int position);

		public void configurePinnedHeader(View header, int position, int alpha);
	}

	private PinnedHeaderAdapter headerAdapter;
	private View headerView;
	private boolean headerVisible;
	private int headerWidth;
	private int headerHeight;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		headerView = view;
		if (headerView != null) {
			// The list's top fading edge is switched off once a header is set.
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		headerAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerWidth, headerHeight);
			// This is re-applied after every layout, so the header matches the current first row
			// without waiting for a scroll.
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Called by the adapter from onScroll with the first visible position.
	 */
	public void configureHeaderView(int position) {
		if (headerView == null || headerAdapter == null) {
			return;
		}
		switch (headerAdapter.getPinnedHeaderState(position)) {
		case PinnedHeaderAdapter.PINNED_HEADER_GONE:
			headerVisible = false;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_VISIBLE:
			headerAdapter.configurePinnedHeader(headerView, position, 255);
			if (headerView.getTop() != 0) {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			headerVisible = true;
			break;
		case PinnedHeaderAdapter.PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			if (first == null) {
				break;
			}
			int bottom = first.getBottom();
			// For example, a 40 px header with the first row's bottom at 25 gives y = -15, so the
			// header is shifted up 15 px; a bottom of 40 or more keeps y at 0.
			int y = bottom < headerHeight ? bottom - headerHeight : 0;
			// Opacity follows the part of the header still visible: in the example above, 255 * 25
			// / 40 = 159. The zero-height guard avoids dividing by zero.
			int alpha = headerHeight == 0 ? 255 : 255 * (headerHeight + y) / headerHeight;
			headerAdapter.configurePinnedHeader(headerView, position, alpha);
			// The header is laid out again only when its offset has changed, not on every scroll
			// step at the same spot.
			if (headerView.getTop() != y) {
				headerView.layout(0, y, headerWidth, headerHeight + y);
			}
			headerVisible = true;
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// The header is drawn after the children so it covers the rows beneath it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}
