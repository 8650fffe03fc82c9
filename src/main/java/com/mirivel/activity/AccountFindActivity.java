/*
 * Holds a start and an end date, lets the user replace either one through SelectDateActivity, and
 * passes both as yyyy-MM-dd strings to the screen given by "goAct". The startDate and endDate
 * fields are shared by three methods: onCreate sets the default range, onActivityResult replaces
 * one date per return, and the submit branch of onClick compares them and sends them on. Request
 * codes 1 and 2 link each picker launch to the field its result replaces.
 */
package com.mirivel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date-range query: the user picks a start and an end date (SelectDateActivity, result 368 with
 * "date"), then screen "goAct" opens with them as "gmt_start" and "gmt_end". The range starts
 * as the last month up to today.
 */
public class AccountFindActivity extends ExActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;
	private TextView startView;
	private TextView endView;
	/**
	 * Target screen id from the launching intent. It is 0 when the extra is absent and is passed
	 * unchanged to AppManager.goToActivity.
	 */
	private int goAct;
	private Date startDate;
	private Date endDate;
	/**
	 * One formatter serves both the labels and the strings sent on. SimpleDateFormat is not
	 * thread-safe, but every use here is in a UI-thread callback.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the start row and request 2 from the end row, as set in onClick, so
		// it decides which field the date replaces. Any other result code, such as a cancelled
		// picker, leaves both dates as they were.
		if (resultCode == 368) {
			Date date = (Date) data.getSerializableExtra("date");
			if (requestCode == 1) {
				startDate = date;
				startView.setText(format.format(date));
			} else if (requestCode == 2) {
				endDate = date;
				endView.setText(format.format(date));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_start:
		case R.id.lin_end:
			// fromAct gives the picker the range from twelve months back to today.
			Intent intent = new Intent(this, SelectDateActivity.class);
			intent.putExtra("fromAct", 35);
			intent.putExtra("title", v.getId() == R.id.lin_start ? "开始日期" : "结束日期");
			startActivityForResult(intent, v.getId() == R.id.lin_start ? 1 : 2);
			break;
		case R.id.btnSubmit:
			// before is strict, so equal dates pass: choosing the same day for both sends a
			// one-day range. Only an end earlier than the start is refused, with a toast saying
			// so.
			if (endDate.before(startDate)) {
				AppManager.showToast("结束日期不能早于开始日期", "");
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("gmt_start", format.format(startDate));
				bundle.putString("gmt_end", format.format(endDate));
				AppManager.INSTANCE.goToActivity(goAct, bundle);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountfind);
		goAct = getIntent().getIntExtra("goAct", 0);
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText(getIntent().getStringExtra("title"));
		startView = findViewById(R.id.tv_start);
		endView = findViewById(R.id.tv_end);
		findViewById(R.id.lin_start).setOnClickListener(this);
		findViewById(R.id.lin_end).setOnClickListener(this);
		findViewById(R.id.btnSubmit).setOnClickListener(this);

		Calendar cal = Calendar.getInstance();
		endDate = cal.getTime();
		// Subtracting a month clamps to the month's last day, so a 31st in a month that follows a
		// 30-day month becomes the 30th. Both dates also keep the current time of day.
		cal.add(Calendar.MONTH, -1);
		startDate = cal.getTime();
		startView.setText(format.format(startDate));
		endView.setText(format.format(endDate));
	}
}
