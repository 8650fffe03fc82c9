/*
 * Adds the prebuilt view for a position to the pager container and removes it when the pager
 * destroys that page, using the view itself as the page key.
 */
package com.mirivel.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages of ColumnPage, built beforehand as views.
 */
public class HomeColumnPageAdapter extends PagerAdapter {

	private final List<View> pages;

	public HomeColumnPageAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the very view it added.
		return view == object;
	}
}
