/*
 * Lets the user narrow down a bank branch and returns its name to the caller. The bank, province
 * and city taps all open the same picker through goToActivityForResult with code 47 and request
 * 274, each passing its current model under "_binid"; onActivityResult tells the answers apart by
 * the class of the returned object. The search button opens a branch lookup as request 819, keyed
 * by the bank code and the typed text, and only a branch chosen there sets branchName. Next sends
 * branchName back as result 273, so typing in the branch box alone is not enough.
 */
package com.mirivel.activity.zhuanzhanghuikuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.activity.ExActivity;
import com.mirivel.model.BankInfo;
import com.mirivel.model.BranchInfo;
import com.mirivel.model.CityInfo;
import com.mirivel.model.ProvinceInfo;
import com.mirivel.util.AppManager;

import java.io.Serializable;

public class SelectZZHKBankActivity extends ExActivity implements View.OnClickListener {
	private ImageView backView;
	private TextView titleView;
	private LinearLayout bankLayout;						//选择银行
	private LinearLayout sfLayout;							//选择省份
	private LinearLayout cityLayout;							//选择城市
	private LinearLayout nextLayout;							//下一页
	
	private TextView bankView;								//银行显示
	private TextView sfView;								//省份选择
	private TextView cityView;								//城市选择
	private TextView searchView;								//搜索
	private EditText branchEdit;								//支行编辑
					
	/**
	 * Set only from a request-819 result with a non-empty name; it is the one gate on the next
	 * button.
	 */
	private String branchName;								//支行
	
	/**
	 * onCreate creates all three models empty, and a pick replaces the object with the returned
	 * one, so the checks in onClick never meet a null model.
	 */
	private BankInfo bankInfo;								//银行对象
	private ProvinceInfo provinceInfo;						//省份对象
	private CityInfo cityInfo;								//城市对象
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 274) {
			// Result 273 is taken as a completed pick; any other result leaves the selections as
			// they were.
			if (resultCode == 273) {
				Serializable picked = data.getSerializableExtra("_binid");
				if (picked == null) {
					return;
				}
				if (picked instanceof BankInfo) {//返回银行
					bankInfo = (BankInfo)picked;
					this.bankView.setText(bankInfo.getName().toString());
				} else if (picked instanceof ProvinceInfo) {//返回省份
					provinceInfo = (ProvinceInfo)picked;
					// A new province clears the city in place: the current CityInfo gets an empty
					// code and name plus the new province code, and the label goes back to the
					// placeholder, so an old city is never paired with a new province.
					cityInfo.setCode("");
					cityInfo.setCity("");
					cityInfo.setProvinceCode(provinceInfo.getCode());
					cityView.setText("城市");
					sfView.setText(provinceInfo.getName().toString());
				} else if (picked instanceof CityInfo) {
					// A picked city replaces the whole object instead of copying fields into it.
					cityInfo = (CityInfo)picked;
					this.cityView.setText(cityInfo.getCity());
				}
			}
		} else if (requestCode == 819) {//选择跨行转账的支行事件返回
			if (resultCode == 273) {
				BranchInfo branchInfo = (BranchInfo)data.getSerializableExtra("fenhang");
				if (branchInfo == null) {
					return;
				}
				// A missing or empty branch name is ignored, so the earlier branchName and box
				// text stay.
				if (branchInfo.getName() == null || branchInfo.getName().equals("")) {
					return;
				}
				this.branchEdit.setText("" + branchInfo.getName());
				this.branchName = branchInfo.getName();
			}
		}
	}

	@Override
	public void onClick(View v) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.lin_bank:
			bundle = new Bundle();
			bundle.putSerializable("_binid", bankInfo);
			AppManager.INSTANCE.goToActivityForResult(47, bundle, 274);
			break;
		case R.id.lin_sf:
			bundle = new Bundle();
			bundle.putSerializable("_binid", provinceInfo);
			AppManager.INSTANCE.goToActivityForResult(47, bundle, 274);
			break;
		case R.id.lin_city:
			// A province counts as chosen only when it has a non-null name and a non-zero code.
			if (provinceInfo.getName() == null || provinceInfo.getCode() == 0) {
				AppManager.showToast("请先选择省份", "");
			} else {
				bundle = new Bundle();
				bundle.putSerializable("_binid", cityInfo);
				AppManager.INSTANCE.goToActivityForResult(47, bundle, 274);
			}
			break;
		case R.id.btn_js:
			bundle = new Bundle();
			// A bank code of 0 is treated as no bank chosen yet.
			if (bankInfo.getCode() == 0) {
				AppManager.showToast("请选择银行,再检索", "");
				return;
			}
			// The text is not trimmed, so a query made of spaces passes this check and is sent as
			// typed.
			if (this.branchEdit.getText().toString() == null || this.branchEdit.getText().toString().equals("")) {
				AppManager.showToast("请输入分行或支行名称,再重新检索!!!");
				return;
			} else {
				// The lookup is keyed by the bank code alone; city and province always go as empty
				// strings, even when they were chosen above.
				bundle.putString("bankname", "" + bankInfo.getCode());
				bundle.putString("city", "" + "");
				bundle.putString("province", "" + "");
				bundle.putString("_name", "" + this.branchEdit.getText().toString());
				AppManager.INSTANCE.goToActivityForResult(67, bundle, 819);
			}
			break;
		case R.id.lin_next:
			if (this.branchName == null || this.branchName.equals("")) {
				AppManager.showToast("请选择未选项", "");
				return;
			} else {
				Intent intent = new Intent();
				// The branch name goes back under "_binid" with result 273, the same key and code
				// this screen reads from its own pickers.
				intent.putExtra("_binid", "" + this.branchName);
				//此句意思为设置Result并返回提交成功。
				this.setResult(273, intent);
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbank2);
		bankInfo = new BankInfo();
		provinceInfo = new ProvinceInfo();
		cityInfo = new CityInfo();
		this.backView = this.findViewById(R.id.img_back);
		this.backView.setOnClickListener(this);
		
		this.titleView = this.findViewById(R.id.tv_title);
		this.titleView.setText(this.getResources().getString(R.string.selectbank));
		
		this.bankLayout = this.findViewById(R.id.lin_bank);
		this.bankLayout.setOnClickListener(this);
		this.bankView = this.findViewById(R.id.tv_bank);
		this.sfView = this.findViewById(R.id.tv_sf);
		this.sfLayout = this.findViewById(R.id.lin_sf);
		this.sfLayout.setOnClickListener(this);
		this.cityLayout = this.findViewById(R.id.lin_city);
		this.cityLayout.setOnClickListener(this);
		this.cityView = this.findViewById(R.id.tv_city);
		this.searchView = this.findViewById(R.id.btn_js);
		this.searchView.setOnClickListener(this);
		this.branchEdit = this.findViewById(R.id.edAdrr);
		this.nextLayout = this.findViewById(R.id.lin_next);
		this.nextLayout.setOnClickListener(this);
	}
}
