/*
 * Lets the user pick one card-reader device type from those listed in the hassdk string resource.
 * onCreate reads the optional fromAct extra and builds one DeviceType per supported type number.
 * It appends each listed type in resource order and numbers the non-bluetooth ones. Tapping a row
 * moves the check mark and records selectedPosition. Confirm stores that device's type in
 * AppConfig.deviceType and opens activity 27, passing fromAct on.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.adapter.DeviceListAdapter;
import com.mirivel.model.DeviceType;
import com.mirivel.util.AppConfig;
import com.mirivel.util.AppManager;

import java.util.ArrayList;

public class DevChoiceActivity extends ExActivity implements View.OnClickListener {
	private ImageView backButton;
	private TextView titleView;

	
	private ListView listView;



	DeviceListAdapter deviceAdapter;
	ArrayList<DeviceType> devices = new ArrayList<DeviceType>();
	/**
	 * -1 means no row chosen yet; otherwise it is an adapter position into devices.
	 */
	int selectedPosition = -1;
/**
 * Stays -1 when the starting intent has no fromAct extra.
 */
private int fromAction = -1;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only when started with fromAct 0 does back open activity 6 before this screen
			// finishes. Returning true means the default back handling never runs.
			if(fromAction == 0){
				AppManager.INSTANCE.goToActivity(6, null);
			}
			finish();
			return true;

		}else
			return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnConfirm:
			// Confirm is refused with a toast until a row has been tapped.
			if (selectedPosition == -1) {
				AppManager.showToast("请选择设备");
				return;
			}
			AppConfig.deviceType = devices.get(selectedPosition).getType();
			Bundle bundle = new Bundle();
			bundle.putInt("fromAct", fromAction);
			AppManager.INSTANCE.goToActivity(27, bundle);
			finish();
			break;
		}
	}





	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devchoice);
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			if(extras.containsKey("fromAct")){
				fromAction=extras.getInt("fromAct");
			}
		}
		backButton = findViewById(R.id.img_back);
		// The on-screen back image is hidden, so only the hardware back key leaves this screen
		// without confirming.
		backButton.setVisibility(View.INVISIBLE);
		titleView = findViewById(R.id.tv_title);
		titleView.setText("选择设备");
		listView = findViewById(R.id.lv_sdk);
		findViewById(R.id.btnConfirm).setOnClickListener(this);
		DeviceType phoneCardDevice = new DeviceType("手机刷卡器", R.drawable.lizi3, 0);
		DeviceType bbposCardDevice = new DeviceType("BBPOS刷卡器", R.drawable.lizi4, 1);
		DeviceType phoneCardDevice1 = new DeviceType("手机刷卡器", R.drawable.lizi2, 2);
		DeviceType bluthCardDevice = new DeviceType("蓝牙刷卡器", R.drawable.lizi1, 3);
		DeviceType aicreateDevice = new DeviceType("艾创刷卡器", R.drawable.lizi2, 4);
		DeviceType newLandDevice = new DeviceType("新大陆刷卡器", R.drawable.lizi5, 5);
		// hassdk is a comma-separated list of type numbers. Each entry is parsed as an int and
		// compared with the six types 0 to 5, and the list order sets the display order.
		String chooseSdks[] = getResources().getString(R.string.hassdk).split(",");
		int n = 0;
		for (int i = 0; i < chooseSdks.length; i++) {
			int sdk = Integer.parseInt(chooseSdks[i]);
			if (sdk == phoneCardDevice.getType()) {
				devices.add(phoneCardDevice);
			}
			
			if (sdk == bbposCardDevice.getType()) {
				devices.add(bbposCardDevice);
			}
			if (sdk == phoneCardDevice1.getType()) {
				devices.add(phoneCardDevice1);
			}
			
			if (sdk == bluthCardDevice.getType()) {
				devices.add(bluthCardDevice);
			}

			if (sdk == aicreateDevice.getType()) {
				devices.add(aicreateDevice);
			}
			
			if (sdk == newLandDevice.getType()) {
				devices.add(newLandDevice);
			}
			// every non-bluetooth device gets a running number appended
			if (devices.get(devices.size() - 1).getType() != bluthCardDevice.getType()) {
				n+=1;
				devices.get(devices.size() - 1).setNumber(devices.get(devices.size() - 1).getNumber() + n);
			}
		}
		deviceAdapter = new DeviceListAdapter(this);
		deviceAdapter.setData(devices);
		listView.setAdapter(deviceAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ListView lv = (ListView) parent;
				int po = 0;
				if (selectedPosition != -1) {
					// Converts the stored adapter position to a child index among visible rows.
					// For example, selected 5 with first visible 3 gives child 2. If the old row
					// is scrolled off, no child is found and nothing is unchecked.
					po = selectedPosition - lv.getFirstVisiblePosition();
					if (po >= 0) {
						View childView = lv.getChildAt(po);
						if (childView != null) {
							ImageView ch = childView.findViewById(R.id.ivcheck);
							ch.setBackgroundResource(R.drawable.btn_unchecked);
						}
					}
				}
				// selectedPosition changes only if the tapped row has a check image.
				ImageView ch = view.findViewById(R.id.ivcheck);
				if (ch != null) {
					ch.setBackgroundResource(R.drawable.btn_selected);
					selectedPosition = position;
				}

			}
		});
	}
}
