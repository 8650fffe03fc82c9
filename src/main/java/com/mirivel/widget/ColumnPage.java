/*
 * Builds a horizontally paged grid of ColumnItem entries, three per row and nine or fifteen per
 * page, and hands the pages to a ViewPager adapter. Callers set the items, optionally call
 * setLargeMode and setOffset, and set the click listener, then call buildPages, which reads those
 * fields. Each real cell carries its item's code as a tag, and onClick passes that code to the
 * listener.
 */
package com.mirivel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.HomeColumnPageAdapter;
import com.mirivel.model.ColumnItem;
import com.mirivel.util.AppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>name : com.mirivel.widget</p>
 * <p>describe : ColumnPage 分页列表模块控件</p>
 * 
 */
public class ColumnPage extends ViewPager implements View.OnClickListener {

	/**
	 * Nine gives three rows. setLargeMode switches to fifteen (five rows), which also changes the
	 * cell height rule in buildPages.
	 */
	private int itemsPerPage = 9;
	private List<View> pages;
	private ArrayList<ColumnItem> items;
	private OnItemClickListener onItemClickListener;
	/**
	 * Extra pixels subtracted from the screen height before it is split into five rows in large
	 * mode.
	 */
	private int offset = 0;
	private int pageCount;
	
	public ColumnPage(Context context) {
		super(context);
	}
	
	public ColumnPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setLargeMode() {
		// Takes effect only on the next buildPages.
		itemsPerPage = 15;
	}
	
	public final void setOffset(int offset) {
		this.offset = offset;
	}
	
	public final void setOnItemClickListener(OnItemClickListener clickListener) {
		onItemClickListener = clickListener;
	}
	
	public final void setItems(ArrayList<ColumnItem> items) {
		this.items = items;
	}
	
	public final void buildPages() {
		// Three columns share the screen width less 4 dp. In normal mode the cell height keeps a
		// 212:216 width-to-height ratio. Example: a 1080 px screen at 3 px per dp gives width
		// (1080 - 12) / 3 = 356 and height (int)(216 * 356 / 212) = 362.
		float itemWidth = (AppManager.widthPixels - AppManager.dpToPx(4)) / 3f;
		int itemHeight;
		// Large mode splits the screen height, less 4 dp, 45 dp and offset, into five equal rows.
		if (itemsPerPage > 9)
			itemHeight = (int) ((AppManager.heightPixels - AppManager.dpToPx(4) - AppManager.dpToPx(45) - offset) / 5f);
		else
			itemHeight = (int) (216f * itemWidth / 212f);

		pages = new ArrayList<View>();
		// Ceiling division. Example: 20 items at 9 per page give 3 pages, the last holding 2. An
		// empty list gives zero pages and an empty adapter.
		pageCount = items.size() % itemsPerPage == 0 ? items.size() / itemsPerPage : items.size() / itemsPerPage + 1;
		for (int i = 0; i < pageCount; i++) {
			LinearLayout page = new LinearLayout(getContext());
			page.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			page.setOrientation(LinearLayout.VERTICAL);
			// Only the last page can be partial, so it builds just the rows it needs and pads its
			// final row; earlier pages always fill itemsPerPage / 3 rows.
			if (i == pageCount - 1) {
				// Example: 20 items on page index 2 give count = 20 - 18 = 2 and rowCount 1.
				int count = items.size() - itemsPerPage * i;
				int rowCount;
				if (count % 3 == 0)
					rowCount = count / 3;
				else
					rowCount = count / 3 + 1;
				
				for (int j = 0; j < rowCount; j++) {
					LinearLayout columnLayout = new LinearLayout(getContext());
					columnLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					for (int k = 0; k < 3; k++) {
						// When the index is past the list, an empty cell with the same weight
						// keeps the real cells at one-third width; its divider is invisible but
						// still takes 1 dp.
						if (i * itemsPerPage + j * 3 + k + 1 > items.size()) {
							// 最后一行不足3个时用空白项补齐
							LinearLayout emptyLayout = new LinearLayout(getContext());
							LinearLayout.LayoutParams columnBuild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
							columnBuild.weight = 1;
							emptyLayout.setGravity(Gravity.CENTER);
							emptyLayout.setOrientation(LinearLayout.VERTICAL);
							emptyLayout.setLayoutParams(columnBuild);
							columnLayout.addView(emptyLayout);
							ImageView iconLayout = new ImageView(getContext());
							iconLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							emptyLayout.addView(iconLayout);
							TextView titleLayout = new TextView(getContext());
							titleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							emptyLayout.addView(titleLayout);
							ImageView dividerLayout = new ImageView(getContext());
							dividerLayout.setLayoutParams(new LinearLayout.LayoutParams((int) AppManager.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT));
							dividerLayout.setBackgroundResource(R.color.c_d);
							dividerLayout.setVisibility(View.INVISIBLE);
							columnLayout.addView(dividerLayout);
						} else {
							ColumnItem item = items.get(i * itemsPerPage + j * 3 + k);
							LinearLayout itemLayout = new LinearLayout(getContext());
							itemLayout.setId(item.getViewId());
							LinearLayout.LayoutParams columnBuild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
							columnBuild.weight = 1;
							itemLayout.setGravity(Gravity.CENTER);
							itemLayout.setOrientation(LinearLayout.VERTICAL);
							itemLayout.setLayoutParams(columnBuild);
							itemLayout.setOnClickListener(this);
							// The tag must be an Integer because onClick unboxes it into the
							// listener's code.
							itemLayout.setTag(item.getCode());
							columnLayout.addView(itemLayout);
							ImageView iconLayout = new ImageView(getContext());
							iconLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							iconLayout.setImageResource(item.getIconRes());
							itemLayout.addView(iconLayout);
							TextView titleLayout = new TextView(getContext());
							LinearLayout.LayoutParams titleBuild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							titleLayout.setText(item.getTitle());
							titleBuild.topMargin = (int) AppManager.dpToPx(5);
							titleLayout.setLayoutParams(titleBuild);
							titleLayout.setTextAppearance(getContext(), R.style.TextAppear_Theme_Size12_l);
							titleLayout.setLayoutParams(titleBuild);
							itemLayout.addView(titleLayout);
							ImageView dividerLayout = new ImageView(getContext());
							dividerLayout.setLayoutParams(new LinearLayout.LayoutParams((int) AppManager.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT));
							dividerLayout.setBackgroundResource(R.color.c_d);
							columnLayout.addView(dividerLayout);
						}
					}
					
					page.addView(columnLayout);
					ImageView horizontalDivider = new ImageView(getContext());
					// Shortens the bottom rule of a partial last row to cover just the filled
					// cells and their dividers. items.size() % 3 equals the last page's remainder
					// because itemsPerPage is a multiple of 3. Example: 20 items leave 2, so the
					// rule is 2 * (itemWidth + 1 dp) wide.
					if (j == rowCount - 1 && items.size() % 3 != 0) {
						float leftover = items.size() % 3;
						horizontalDivider.setLayoutParams(new LinearLayout.LayoutParams((int) (leftover * (itemWidth + AppManager.dpToPx(1))), (int) AppManager.dpToPx(1)));
					} else {
						horizontalDivider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppManager.dpToPx(1)));
					}
					horizontalDivider.setBackgroundResource(R.color.c_d);
					page.addView(horizontalDivider);
				}
			} else {
				// On full pages every index up to (i + 1) * itemsPerPage - 1 exists, so no bounds
				// check is made.
				for (int j = 0; j < itemsPerPage / 3; j++) {
					LinearLayout columnLayout = new LinearLayout(getContext());
					columnLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					for (int k = 0; k < 3; k++) {
						ColumnItem item = items.get(i * itemsPerPage + j * 3 + k);
						LinearLayout itemLayout = new LinearLayout(getContext());
						itemLayout.setId(item.getViewId());
						LinearLayout.LayoutParams columnBuild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
						columnBuild.weight = 1;
						itemLayout.setGravity(Gravity.CENTER);
						itemLayout.setOrientation(LinearLayout.VERTICAL);
						itemLayout.setLayoutParams(columnBuild);
						itemLayout.setOnClickListener(this);
						itemLayout.setTag(item.getCode());
						columnLayout.addView(itemLayout);
						ImageView iconLayout = new ImageView(getContext());
						iconLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						iconLayout.setImageResource(item.getIconRes());
						itemLayout.addView(iconLayout);
						TextView titleLayout = new TextView(getContext());
						LinearLayout.LayoutParams titleBuild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						titleLayout.setText(item.getTitle());
						titleBuild.topMargin = (int) AppManager.dpToPx(5);
						titleLayout.setLayoutParams(titleBuild);
						titleLayout.setTextAppearance(getContext(), R.style.TextAppear_Theme_Size12_l);
						itemLayout.addView(titleLayout);
						ImageView dividerLayout = new ImageView(getContext());
						dividerLayout.setLayoutParams(new LinearLayout.LayoutParams((int) AppManager.dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT));
						dividerLayout.setBackgroundResource(R.color.c_d);
						columnLayout.addView(dividerLayout);
					}
					
					page.addView(columnLayout);
					ImageView horizontalDivider = new ImageView(getContext());
					LinearLayout.LayoutParams dividerBuild = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) AppManager.dpToPx(1));
					horizontalDivider.setBackgroundResource(R.color.c_d);
					horizontalDivider.setLayoutParams(dividerBuild);
					page.addView(horizontalDivider);
				}
			}
			
			pages.add(page);
		}
		
		// The adapter receives the finished page list, replacing any earlier one.
		setAdapter(new HomeColumnPageAdapter(pages));
		setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageSelected(int position) {
				
			}
		});
	}
	
	public interface OnItemClickListener {
		public void onItemClick(int code);
	}
	
	public void onClick(View v) {
		// A listener must be set through setOnItemClickListener before any cell is clicked; only
		// real cells get this click handler.
		onItemClickListener.onItemClick((Integer) v.getTag());
	}
}
