/*
 * getFilter returns a Filter that scans allCities in performFiltering and hands the matches to
 * setData in publishResults, so the list shows only the latest result set.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.Filterable;

import com.mirivel.R;
import com.mirivel.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * City search results: cities whose name contains the typed text, or whose pinyin (full or
 * initials) starts with it, ignoring case.
 */
public class CitySearchAdapter extends ListBaseAdapter<CityInfo> implements Filterable {

	private final List<CityInfo> allCities;

	public CitySearchAdapter(Context context, List<CityInfo> allCities) {
		super(context);
		this.allCities = allCities;
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_city_search;
	}

	@Override
	protected void bindRow(View row, CityInfo city, int position) {
		setText(row, R.id.tv_search_city, city.getCity());
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// A null or blank constraint becomes an empty query, which every non-null name
				// field contains and starts with, so each city with at least one such field
				// matches.
				String query = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				List<CityInfo> found = new ArrayList<CityInfo>();
				for (CityInfo city : allCities) {
					if (matches(city.getCity(), query, false) || matches(city.getAllPY(), query, true) || matches(city.getFirstPY(), query, true)) {
						found.add(city);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				setData((List<CityInfo>) results.values);
			}
		};
	}

	private static boolean matches(String value, String query, boolean prefix) {
		if (value == null) {
			return false;
		}
		value = value.toLowerCase();
		// Typing "bj" matches a pinyin field only if it begins with "bj", but matches a city name
		// that contains it anywhere.
		return prefix ? value.startsWith(query) : value.contains(query);
	}
}
