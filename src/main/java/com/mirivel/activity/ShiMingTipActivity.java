/*
 * Shows the current user's real-name verification result and offers follow-up actions. onCreate
 * reads the status code, status text and detail from the user held by AppManager. It chooses
 * between two layouts: status 4 shows the prompt icon, and any other status shows the failure
 * icon, relabels the submit area and reveals a second button. onClick then branches on the same
 * status. The demand_tel string resource may hold one number or two separated by a comma. Each
 * number becomes an underlined link that opens the dialer.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

public class ShiMingTipActivity extends ExActivity implements View.OnClickListener {
	/**
	 * Auth status copied from the user once in onCreate; both onCreate and onClick treat 4 as the
	 * success case and every other value as the failure case.
	 */
	private int status;
	private LinearLayout withdrawLayout;
	private TextView resubmitButton;
	private LinearLayout submitLayout;
	private TextView submitView;
	private TextView telView;
	/**
	 * Filled from the demand_tel resource in onCreate and read again by both phone links in
	 * onClick, so the text is only split at click time.
	 */
	private String telNumbers = "";
	private ImageView iconView; // 图标
	private TextView successView; // 成功
	private String successText;
	private TextView detailView; // 详情
	private String detailText;
	private ImageView backButton;
	private TextView titleView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_submit:// 重新上传
			// On success the submit area finishes the activity stack except home; otherwise it
			// opens the screen AppManager registers as 13.
			if (status == 4) {
				AppManager.INSTANCE.finishActivitiesExceptHome();
			} else {
				AppManager.INSTANCE.goToActivity(13, null);
			}
			break;
		case R.id.btnSubmit2:
			// This button only gets a listener when status is not 4. It finishes the activity
			// AppManager holds under 13, if there is one, and then finishes this screen.
			Activity demandActivity = AppManager.INSTANCE.iAllActi.get(13);
			if (demandActivity != null) {
				demandActivity.finish();
			}
			finish();
			break;
		case R.id.tv_tel:
			// Dials the first comma-separated number with dashes stripped, e.g. "400-1-2,010-3"
			// dials "40012", and a single "400-1-2" dials "40012".
			String tel = telNumbers.contains(",") ? telNumbers.split(",")[0].replaceAll("-", "") : telNumbers.replaceAll("-", "");
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case R.id.tv_tel2:
			// Only reachable after onCreate found a comma and attached this listener; it dials the
			// second entry, e.g. "400-1-2,010-3" dials "0103".
			String tel2 = telNumbers.split(",")[1].replaceAll("-", "");
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel2));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.successpay);
		// Auth fields are read once at creation, so a status change needs a new instance of this
		// screen to show.
		status = AppManager.INSTANCE.getUser().getAuthStatus();
		successText = AppManager.INSTANCE.getUser().getAuthStatusText();
		detailText = AppManager.INSTANCE.getUser().getAuthStatusDetail();
		backButton = findViewById(R.id.img_back);
		backButton.setOnClickListener(this);
		iconView = findViewById(R.id.ivIcon);
		titleView = findViewById(R.id.tv_title);
		titleView.setText("实名认证");
		telView = findViewById(R.id.tv_tel);
		telView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		telView.setOnClickListener(this);
		successView = findViewById(R.id.tv_successpay);
		successView.setText(successText);
		detailView = findViewById(R.id.tv_detail);
		detailView.setText(detailText);
		withdrawLayout = findViewById(R.id.lin_tixian);
		withdrawLayout.setVisibility(View.GONE);
		submitLayout = findViewById(R.id.lin_submit);
		submitLayout.setOnClickListener(this);
		submitView = findViewById(R.id.tvSubmit);
		resubmitButton = findViewById(R.id.btnSubmit2);
		if (status == 4) {
			iconView.setImageResource(R.drawable.icon_prompt);// 成功
		} else {
			submitView.setText("重新上传");
			resubmitButton.setVisibility(View.VISIBLE);
			resubmitButton.setOnClickListener(this);
			iconView.setImageResource(R.drawable.icon_prompt2); // 失败
		}
		// Without a comma, telView keeps its layout text while a click dials the whole resource
		// string.
		telNumbers = getString(R.string.demand_tel);
		if (telNumbers.contains(",")) {
			TextView tel2View = findViewById(R.id.tv_tel2);
			tel2View.setVisibility(View.VISIBLE);
			tel2View.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
			tel2View.setOnClickListener(this);
			
			// Both links display the numbers with their dashes; only the dialed value has dashes
			// removed.
			telView.setText(telNumbers.split(",")[0]);
			tel2View.setText(telNumbers.split(",")[1]);
		}
	}
}
