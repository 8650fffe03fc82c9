/*
 * Fee-option screen with two choices. Each choice's description is built by filling a
 * string-resource template with other string resources. Tapping option A or B opens screen 84
 * through AppManager with a "way" value of "10021" or "10022".
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

// 费率选择界面
public class SelectFastdrawalA_B_Activity extends ExActivity implements View.OnClickListener
{
	private ImageView backButton;
	private TextView titleView;
	private TextView optionAButton;
	private TextView optionBButton;
	private TextView detailA;
	private TextView detailB;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;
		// Both options open the same screen; only the "way" value tells them apart.
		case R.id.tv_A:
			Bundle bundle = new Bundle();
			bundle.putString("way", "10021");
			AppManager.INSTANCE.goToActivity(84, bundle);
			break;
		case R.id.tv_B:
			bundle = new Bundle();
			bundle.putString("way", "10022");
			AppManager.INSTANCE.goToActivity(84, bundle);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectfastdrawala_b);

		backButton = this.findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		titleView = this.findViewById(R.id.tv_title);
		titleView.setText("费率选择");

		optionAButton = this.findViewById(R.id.tv_A);
		optionBButton = this.findViewById(R.id.tv_B);
		detailA = this.findViewById(R.id.tv_deta);
		detailB = this.findViewById(R.id.tv_detb);

		optionAButton.setOnClickListener(this);
		optionBButton.setOnClickListener(this);

		// The arguments fill the template's format specifiers in order: the single amount and rate
		// for A, and for B also its maximum and one more value. If a template has more specifiers
		// than arguments, String.format throws; extra arguments are ignored.
		detailA.setText(String.format(getResources().getString(R.string.t0mar_A),getResources().getString(R.string.t0singlemoneyA),getResources().getString(R.string.t0prorateA)));
		detailB.setText(String.format(getResources().getString(R.string.t0mar_B),getResources().getString(R.string.t0singlemoneyB),getResources().getString(R.string.t0prorateB),getResources().getString(R.string.t0max_B),getResources().getString(R.string.t0ew)));
	}
}
