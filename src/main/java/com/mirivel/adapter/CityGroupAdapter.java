/*
 * Keeps the cities outside the base items list: getCount adds up the group sizes and getItem maps
 * a flat position to a group and index through sectionFor. bindRow shows a section title only on
 * its first row, and onScroll asks the PinnedHeaderListView to refresh its header from the first
 * visible position. Each offset must equal the total size of the groups before it, since lookups
 * subtract it from the position.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.model.CityInfo;
import com.mirivel.widget.cityview.PinnedHeaderListView;

import java.util.List;
import java.util.Map;

/**
 * Cities in sections (GPS city, hot cities, then by first letter). Section i is titled
 * sectionTitles[i], starts at position sectionOffsets[i] and holds cityGroups[title]. The
 * current section's title is pinned at the top of the list while scrolling.
 */
public class CityGroupAdapter extends ListBaseAdapter<CityInfo> implements AbsListView.OnScrollListener,
		PinnedHeaderListView.PinnedHeaderAdapter {

	private final Map<String, List<CityInfo>> cityGroups;
	private final List<Integer> sectionOffsets;
	private final List<String> sectionTitles;

	public CityGroupAdapter(Context context, Map<String, List<CityInfo>> cityGroups, List<Integer> sectionOffsets,
			List<String> sectionTitles) {
		super(context);
		this.cityGroups = cityGroups;
		this.sectionOffsets = sectionOffsets;
		this.sectionTitles = sectionTitles;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (String title : sectionTitles) {
			count += cityGroups.get(title).size();
		}
		return count;
	}

	private int sectionFor(int position) {
		int section = 0;
		// Moves forward while the next section starts at or before the position; with offsets 0,
		// 1, 11 position 10 stays in section 1 and position 11 moves to section 2.
		while (section + 1 < sectionOffsets.size() && sectionOffsets.get(section + 1) <= position) {
			section++;
		}
		return section;
	}

	public CityInfo getCityAt(int position) {
		int section = sectionFor(position);
		// With offsets 0, 1, 11, position 12 gives index 1 in the third group.
		return cityGroups.get(sectionTitles.get(section)).get(position - sectionOffsets.get(section));
	}

	@Override
	public CityInfo getItem(int position) {
		return getCityAt(position);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_city_group;
	}

	@Override
	protected void bindRow(View row, CityInfo city, int position) {
		int section = sectionFor(position);
		TextView title = row.findViewById(R.id.tv_city_section);
		title.setText(sectionTitles.get(section).toUpperCase());
		// Rows are recycled, so visibility is set in both cases to keep a title from showing
		// mid-section.
		title.setVisibility(sectionOffsets.get(section) == position ? View.VISIBLE : View.GONE);
		setText(row, R.id.tv_city_name, city.getCity());
	}

	@Override
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) {
			return PINNED_HEADER_GONE;
		}
		int section = sectionFor(position);
		// The row just before the next section's start reports PUSHED_UP; with offsets 0, 1, 11
		// that is position 0 and position 10.
		if (section + 1 < sectionOffsets.size() && position == sectionOffsets.get(section + 1) - 1) {
			return PINNED_HEADER_PUSHED_UP;
		}
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public void configurePinnedHeader(View header, int position, int alpha) {
		TextView title = firstTextView(header);
		if (title != null) {
			title.setText(sectionTitles.get(sectionFor(position)).toUpperCase());
		}
	}

	/**
	 * Searches depth-first and returns the first TextView found, so the header's title must come
	 * before any other TextView in its layout.
	 */
	private static TextView firstTextView(View view) {
		if (view instanceof TextView) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = firstTextView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
