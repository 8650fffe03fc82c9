/*
 * Month-by-month date picker built on a ListView. init stores the first allowed day and an
 * exclusive end day, both normalised to midnight, and attaches an adapter that builds one view per
 * month, from the month of min through the month holding the day before max. Each month view has a
 * title, a weekday header starting on Sunday, and rows of seven day cells; only cells inside the
 * range get click listeners. A click stores the date, redraws the months to highlight it and posts
 * it to the host activity's handler. withSelectedDate reads the stored bounds, so it must follow
 * init.
 */
package com.mirivel.widget.date;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.activity.ExActivity;

import java.util.Calendar;
import java.util.Date;

/**
 * <p>name : com.mirivel.widget.date</p>
 * <p>describe : CalendarPickerView 日期选择控件</p>
 * A scrolling list of months from min to max (max exclusive). Tapping a day in range selects it
 * and sends message 352 with the Date in obj to the hosting activity's handler.
 */
public class CalendarPickerView extends ListView {

	public enum SelectionMode {
		SINGLE
	}

	private Calendar minCal;
	private Calendar maxCal;
	private Date selectedDate;
	private SelectionMode mode = SelectionMode.SINGLE;
	private final MonthAdapter adapter = new MonthAdapter();

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDivider(null);
	}

	public FluentInitializer init(Date minDate, Date maxDate) {
		minCal = dayStart(minDate);
		maxCal = dayStart(maxDate);
		selectedDate = null;
		setAdapter(adapter);
		return new FluentInitializer();
	}

	public Date getSelectedDate() {
		return selectedDate;
	}

	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode selectionMode) {
			mode = selectionMode;
			return this;
		}

		public FluentInitializer withSelectedDate(Date date) {
			// Dates outside [min, max) are ignored, but the adapter is refreshed either way.
			if (date != null && !date.before(minCal.getTime()) && date.before(maxCal.getTime())) {
				// The date is stored at midnight so that equals matches the midnight dates the
				// cells carry.
				selectedDate = dayStart(date).getTime();
				setSelection(monthIndex(date));
			}
			adapter.notifyDataSetChanged();
			return this;
		}
	}

	private static Calendar dayStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private int monthIndex(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Counts months from min's month to the date's month across years: min in month index 2
		// and a date in month index 0 of the next year gives 12 + 0 - 2 = 10.
		return (cal.get(Calendar.YEAR) - minCal.get(Calendar.YEAR)) * 12 + cal.get(Calendar.MONTH) - minCal.get(Calendar.MONTH);
	}

	private void onDayClicked(Date date) {
		selectedDate = date;
		adapter.notifyDataSetChanged();
		ExActivity activity = (ExActivity) getContext();
		if (activity.handler != null) {
			activity.handler.obtainMessage(352, date).sendToTarget();
		}
	}

	private class MonthAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (minCal == null) {
				return 0;
			}
			Calendar last = (Calendar) maxCal.clone();
			// max is exclusive, so the last month is the one holding the day before it, and a max
			// on the 1st adds no empty month. Example: min in month index 2 and max on the 1st of
			// month index 5 of the same year put the last day in month 4, giving index 2 and a
			// count of 3.
			last.add(Calendar.DAY_OF_MONTH, -1);
			return monthIndex(last.getTime()) + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			Calendar month = Calendar.getInstance();
			// minCal is at midnight, so every cell date derived from this month is at midnight
			// too.
			month.setTime(minCal.getTime());
			month.set(Calendar.DAY_OF_MONTH, 1);
			month.add(Calendar.MONTH, position);
			LinearLayout view = new LinearLayout(context);
			view.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(context);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, 16, 0, 16);
			title.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
			view.addView(title);
			view.addView(weekRow(context, new String[] { "日", "一", "二", "三", "四", "五", "六" }, null));
			int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Blank cells before day 1: DAY_OF_WEEK counts Sunday as 1, so a month starting on a
			// Wednesday (4) has a lead of 3.
			int lead = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			// Rows start at -lead and step by 7 until past the last day; a lead of 3 in a 30-day
			// month gives starts -3, 4, 11, 18 and 25, which is five rows.
			for (int start = -lead; start < days; start += 7) {
				String[] labels = new String[7];
				Date[] dates = new Date[7];
				for (int i = 0; i < 7; i++) {
					int day = start + i;
					// Offsets outside the month leave a null label and date, which makes an empty,
					// unclickable cell.
					if (day >= 0 && day < days) {
						Calendar cal = (Calendar) month.clone();
						cal.set(Calendar.DAY_OF_MONTH, day + 1);
						labels[i] = String.valueOf(day + 1);
						dates[i] = cal.getTime();
					}
				}
				view.addView(weekRow(context, labels, dates));
			}
			return view;
		}

		private LinearLayout weekRow(Context context, String[] labels, Date[] dates) {
			LinearLayout row = new LinearLayout(context);
			for (int i = 0; i < 7; i++) {
				TextView cell = new TextView(context);
				cell.setGravity(Gravity.CENTER);
				cell.setPadding(0, 20, 0, 20);
				cell.setText(labels[i] == null ? "" : labels[i]);
				// The weekday header row passes null dates, so its cells get no listeners.
				final Date date = dates == null ? null : dates[i];
				if (date != null) {
					// These are the same bounds as in withSelectedDate, min inclusive and max
					// exclusive; days outside them are greyed and not clickable.
					boolean inRange = !date.before(minCal.getTime()) && date.before(maxCal.getTime());
					if (!inRange) {
						cell.setTextColor(Color.LTGRAY);
					} else {
						if (date.equals(selectedDate)) {
							cell.setBackgroundColor(Color.rgb(0x33, 0x99, 0xff));
							cell.setTextColor(Color.WHITE);
						}
						cell.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								onDayClicked(date);
							}
						});
					}
				}
				// Zero width with weight 1 shares the row equally among the seven cells.
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			return row;
		}
	}
}
