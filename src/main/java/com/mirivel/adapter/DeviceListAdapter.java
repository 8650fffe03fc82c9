/*
 * Shows each reader's icon and its name joined directly to its number, with the check image reset
 * to unchecked on every bind.
 */
package com.mirivel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mirivel.R;
import com.mirivel.model.DeviceType;

/**
 * The card readers to choose from; rows start unchecked and DevChoiceActivity marks the chosen
 * one.
 */
public class DeviceListAdapter extends ListBaseAdapter<DeviceType> {

	public DeviceListAdapter(Context context) {
		super(context);
	}

	@Override
	protected int rowLayout() {
		return R.layout.row_device;
	}

	@Override
	protected void bindRow(View row, DeviceType device, int position) {
		((ImageView) row.findViewById(R.id.img_device_icon)).setImageResource(device.getIconRes());
		setText(row, R.id.tv_device_name, device.getName() + device.getNumber());
		// Because of this reset, a recycled row never keeps another row's checked look, and any
		// marking made on a row is lost when it is rebound.
		row.findViewById(R.id.ivcheck).setBackgroundResource(R.drawable.btn_unchecked);
	}
}
