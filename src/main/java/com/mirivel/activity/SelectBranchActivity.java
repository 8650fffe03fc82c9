/*
 * Starts a BranchLoadTask from onCreate with the four search extras, then fills the list with
 * branch names in the order the server returns them. The full BranchInfo list is kept in branches,
 * whose positions match the list rows. Tapping a row returns the BranchInfo at that position to
 * the caller and closes the screen.
 */
package com.mirivel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.api.ApiClient;
import com.mirivel.model.BranchInfo;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ActivityTask;

import java.util.ArrayList;

/**
 * Branch search: lists the branches of the bank in "bankname" (its code) whose name holds "_name",
 * in "province" and "city" when they are given. Tapping one returns it under "fenhang" with result
 * code 273.
 */
public class SelectBranchActivity extends ExActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private ListView branchListView;
	/**
	 * Null until the search returns. Rows exist only after it is set, so an item tap always finds
	 * it filled.
	 */
	private ArrayList<BranchInfo> branches;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbranch);
		backView = findViewById(R.id.img_back);
		backView.setOnClickListener(this);
		titleView = findViewById(R.id.tv_title);
		titleView.setText("选择开户支行");
		branchListView = findViewById(R.id.list_branch);
		branchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				Intent intent = new Intent();
				intent.putExtra("fenhang", branches.get(pos));
				setResult(273, intent);
				finish();
			}
		});
		Bundle b = getIntent().getExtras();
		// Extras are read without a null check, so this screen has to be started with a bundle.
		// Absent keys pass null to the search.
		new BranchLoadTask(this).execute(b.getString("bankname"), b.getString("province"), b.getString("city"), b.getString("_name"));
	}

	private final class BranchLoadTask extends ActivityTask {

		public BranchLoadTask(Activity activity) {
			super(activity, true);
		}

		@Override
		public final Object doInBackground(Object... params) {
			try {
				return new ApiClient().searchBranches((String) params[0], (String) params[1], (String) params[2], (String) params[3]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public final void onResult(Object res) {
			if (res == null) {
				AppManager.showToast(getResources().getString(R.string.load_fail), "");
				return;
			}
			// Unchecked cast: the search result is used directly as a list of BranchInfo.
			branches = (ArrayList<BranchInfo>) res;
			// After the "no branch found" toast, the list is still given an empty adapter rather
			// than being left as it was.
			if (branches.isEmpty()) {
				AppManager.showToast("没有找到该支行,请重新输入名称", "");
			}
			ArrayList<String> names = new ArrayList<String>();
			for (BranchInfo branch : branches) {
				names.add(branch.getBranchName());
			}
			branchListView.setAdapter(new ArrayAdapter<String>(SelectBranchActivity.this, android.R.layout.simple_list_item_1, names));
		}
	}
}
