/*
 * Rate-selection screen with two options. Option A opens screen 77 with "type" 0. Option B opens
 * it with "type" 1, or shows a "coming soon" dialog when a boolean string resource is true. The
 * option texts are formatted from string resources chosen by an integer mode resource. Mode 1 uses
 * separate single amounts plus rates, mode 2 uses separate amounts only, and any other value uses
 * one shared amount plus rates.
 */
package com.mirivel.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.util.AppManager;

// 费率选择界面
public class SelectrateActivity extends ExActivity implements View.OnClickListener
{
	private ImageView backButton;
	private TextView titleView;
	private TextView rateAView;
	private TextView rateBView;
	private String prorateText;
	private String prorateBText;
	private String promaxBText;

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_a:
			Bundle bundle = new Bundle();
			bundle.putInt("type", 0);
			AppManager.INSTANCE.goToActivity(77, bundle);
			break;
		case R.id.lin_b:
			// Boolean.valueOf gives true only for "true" in any letter case; any other text lets
			// option B navigate.
			if (Boolean.valueOf(getResources().getString(R.string.SelectrateActivity_one))) {
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("此功能即将开通")
						.setNegativeButton("知道了", null).show();
			} else {
				bundle = new Bundle();
				bundle.putInt("type", 1);
				AppManager.INSTANCE.goToActivity(77, bundle);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectrate);

		backButton = this.findViewById(R.id.img_back);
		backButton.setOnClickListener(this);

		titleView = this.findViewById(R.id.tv_title);
		titleView.setText(getResources().getString(R.string.rate));

		rateAView = this.findViewById(R.id.tv_rateA);
		rateBView = this.findViewById(R.id.tv_rateB);

		prorateText = getResources().getString(R.string.prorate);
		prorateBText = getResources().getString(R.string.prorateB);
		promaxBText  = getResources().getString(R.string.promaxB);

		// The mode resource must parse as an integer, or parseInt throws NumberFormatException; it
		// is parsed again for the second test.
		if (Integer.parseInt(getResources().getString(R.string.AccountRecharge2Activity_singlemoneyA_B)) == 1)
		{
			rateAView.setText(String.format(getResources().getString(R.string.mar_A),getResources().getString(R.string.singlemoneyA),prorateText));
			rateBView.setText(String.format(getResources().getString(R.string.mar_B),getResources().getString(R.string.singlemoneyB),prorateBText,promaxBText));
		}
		else if (Integer.parseInt(getResources().getString(R.string.AccountRecharge2Activity_singlemoneyA_B)) == 2)
		{
			// In mode 2 only the amount is passed, so the templates must then have a single
			// specifier.
			rateAView.setText(String.format(getResources().getString(R.string.mar_A),getResources().getString(R.string.singlemoneyA)));
			rateBView.setText(String.format(getResources().getString(R.string.mar_B),getResources().getString(R.string.singlemoneyB)));
		}
		else
		{
			// Any mode other than 1 or 2 uses the shared single-amount resource for both options.
			rateAView.setText(String.format(getResources().getString(R.string.mar_A),getResources().getString(R.string.singlemoney),prorateText));
			rateBView.setText(String.format(getResources().getString(R.string.mar_B),getResources().getString(R.string.singlemoney),prorateBText,promaxBText));
		}

		// Only click handling is needed, so the two option layouts are not kept in fields.
		LinearLayout optionALayout = this.findViewById(R.id.lin_a);
		LinearLayout optionBLayout = this.findViewById(R.id.lin_b);

		optionALayout.setOnClickListener(this);
		optionBLayout.setOnClickListener(this);
	}
}
