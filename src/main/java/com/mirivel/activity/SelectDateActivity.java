/*
 * Single-date calendar picker. The title comes from the "airticket" extra (0 departure, 1 arrival)
 * and is replaced by the "title" extra when one is given. Without a "fromAct" extra the range runs
 * from today to six months ahead; with it, from twelve months back to tomorrow. Today is
 * preselected. A handler message with what 352 carrying a Date returns that date under "date" with
 * result code 368.
 */
package com.mirivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.widget.date.CalendarPickerView;

import java.util.Calendar;
import java.util.Date;

// 选择日期界面
public class SelectDateActivity extends ExActivity implements View.OnClickListener
{
	private ImageView backButton;
	private TextView titleView;
	private int airticketType;
	private CalendarPickerView calendarView;
	/**
	 * 1 when the caller passed "fromAct", otherwise -1; it picks the date range.
	 */
	private int fromActFlag = -1;
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectdate);

		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, since the bundle is used here and below without a null
		// check.
		airticketType = bundle.getInt("airticket", 0);
		if (bundle.containsKey("fromAct"))
			fromActFlag = 1;
		else
			fromActFlag = -1;

		backButton = this.findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		calendarView = this.findViewById(R.id.calendar_view);

		titleView = this.findViewById(R.id.tv_title);
		// Any other value keeps the title from the layout.
		if (airticketType == 0)
			titleView.setText(getResources().getString(R.string.go_date));
		else if (airticketType == 1)
			titleView.setText(getResources().getString(R.string.arrive_date));

		Calendar nextYear = Calendar.getInstance();
		if (fromActFlag == -1)
		{
			nextYear.add(Calendar.MONTH, 6);

			calendarView.init(new Date(), nextYear.getTime())
	    		.inMode(CalendarPickerView.SelectionMode.SINGLE)
	    		.withSelectedDate(new Date());
		}
		else
		{
			Calendar tomorrow = Calendar.getInstance();
			// nextYear now holds twelve months before now and is the start of the range.
			nextYear.add(Calendar.MONTH, -12);
			tomorrow.add(Calendar.DAY_OF_MONTH, 1);
			calendarView.init(nextYear.getTime(), tomorrow.getTime())
				.inMode(CalendarPickerView.SelectionMode.SINGLE)
				.withSelectedDate(new Date());

		}

		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				try
				{
					switch (msg.what)
					{
					case 352:
						// msg.obj must be a Date, or the cast throws and the exception is only
						// logged.
						Date selectdate = (Date)msg.obj;
						Intent intent = new Intent();
						intent.putExtra("date", selectdate);
						setResult(368, intent);
						finish();
						break;
					default:
						break;
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
				super.handleMessage(msg);
			}
		};

		// Applied last, so a given title overrides the one chosen from "airticket".
		if (bundle.containsKey("title"))
			titleView.setText(bundle.getString("title"));
	}
}
