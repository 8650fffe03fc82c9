/*
 * Shows a paged grid of service entries and turns a tap into navigation, with a login gate on
 * every handled entry. onCreate reads the "type" extra, which picks the title and the entries.
 * Type 0 takes the visible entries from FunctionItemFactory, and any other type builds four fixed
 * entries. The visible entries are stored in menuItems and handed to columnPage, with this
 * activity as the click listener. onItemClick switches on the index it receives: each handled case
 * opens its target only when the shared user has a token and session key, and opens 27 otherwise.
 */
package com.mirivel.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivel.R;
import com.mirivel.data.FunctionItemFactory;
import com.mirivel.model.ColumnItem;
import com.mirivel.util.AppManager;
import com.mirivel.widget.ColumnPage;

import java.util.ArrayList;

/** 更多 */
public class MoreActivity extends ExActivity implements ColumnPage.OnItemClickListener {

	private ImageView backButton;
	private TextView titleView;
	private ColumnPage columnPage;
	/**
	 * 0 when the "type" extra or the whole extras bundle is missing, which selects the 更多服务 title
	 * and the factory list.
	 */
	private int pageType;
	/**
	 * Holds visible entries only; it is filled once in onCreate and passed to columnPage.
	 */
	private ArrayList<ColumnItem> menuItems = new ArrayList<ColumnItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morefav);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pageType = bundle.getInt("type");
		}

		backButton = findViewById(R.id.img_back);
		titleView = findViewById(R.id.tv_title);

		if (pageType == 0) {
			titleView.setText("更多服务");
		} else {
			titleView.setText("更多");
		}

		columnPage = findViewById(R.id.viewPager_column);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if (pageType == 0) {
			// Only entries whose isShow is true are kept.
			ArrayList<ColumnItem> items = FunctionItemFactory.createFunctionItems();
			for (ColumnItem item : items) {
				if (item.isShow()) {
					menuItems.add(item);
				}
			}
		} else {

			// Fixed list for any non-zero type. Ids run 1 to 4, while the types 1, 6, 7 and 18
			// match case labels in onItemClick.
			ArrayList<ColumnItem> items = new ArrayList<ColumnItem>();

			ColumnItem item1 = new ColumnItem();
			item1.setId(1);
			item1.setIconRes(R.drawable.function4);
			item1.setName("手机充值");
			item1.setShow(true);
			item1.setType(1);
			items.add(item1);

			ColumnItem item2 = new ColumnItem();
			item2.setId(2);
			item2.setIconRes(R.drawable.function5);
			item2.setName("生活缴费");
			item2.setShow(true);

			item2.setType(6);
			items.add(item2);

			ColumnItem item3 = new ColumnItem();
			item3.setId(3);
			item3.setIconRes(R.drawable.function8);
			item3.setName("火车票");
			item3.setShow(true);

			item3.setType(7);
			items.add(item3);

			ColumnItem item4 = new ColumnItem();
			item4.setId(4);
			item4.setIconRes(R.drawable.function7);
			item4.setName("飞机票");
			item4.setShow(true);

			item4.setType(18);
			items.add(item4);

			// All four fixed entries are marked shown, so this filter keeps every one of them.
			for (ColumnItem item : items) {
				if (item.isShow()) {
					menuItems.add(item);
				}
			}

		}
		// Entries are handed over before buildPages is called, and the click listener is attached
		// last.
		columnPage.setItems(menuItems);
		columnPage.buildPages();
		columnPage.setOnItemClickListener(this);

	}

	public void itemCenterClick(View v) {

	}

	@Override
	public final void onItemClick(int index) {

		// Every handled case first checks that both token and session key are non-null and
		// non-empty, and opens 27 instead of its target when either fails. Indices without a case
		// do nothing.
		switch (index) {

		case 1:// 手机充值
			// For example, a valid token with a null session key still opens 27.
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(1, null);
			}

			break;
		case 2:
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(38, null);
			}
			break;
		case 3:
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(31, null);
			}
			break;
		case 4:
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(77, null);
			}
			break;
		case 5:
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(36, null);
			}
			break;
		case 6:// 生活缴费
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(78, null);
			}
			break;
		case 7:// 火车票
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(49, null);
			}
			break;
		// The auth status is checked only after the token and session key check passes.
		case 17:
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				// Auth statuses 1, 2 and 3 all open 13. Status 4 opens 93 or 66 depending on whether
				// an account number is stored. Any other status does nothing.
				if (AppManager.INSTANCE.getUser().getAuthStatus() == 3) {
					AppManager.INSTANCE.goToActivity(13, null);
				} else if (AppManager.INSTANCE.getUser().getAuthStatus() == 4) {
					if (AppManager.INSTANCE.getUser().getAccount() != null
							&& AppManager.INSTANCE.getUser().getAccount().getAccountNo() != null
							&& !"".equals(AppManager.INSTANCE.getUser().getAccount().getAccountNo())) {
						AppManager.INSTANCE.goToActivity(93, null);
					} else {
						AppManager.INSTANCE.goToActivity(66, null);
					}
				} else if (AppManager.INSTANCE.getUser().getAuthStatus() == 2) {
					AppManager.INSTANCE.goToActivity(13, null);
				} else if (AppManager.INSTANCE.getUser().getAuthStatus() == 1) {
					AppManager.INSTANCE.goToActivity(13, null);
				}
			}
			break;
		case 18:// 机票
			if (AppManager.INSTANCE.getUser().getToken() == null || AppManager.INSTANCE.getUser().getToken().length() == 0
					|| AppManager.INSTANCE.getUser().getSessionKey() == null || AppManager.INSTANCE.getUser().getSessionKey().length() == 0) {
				AppManager.INSTANCE.goToActivity(27, null);// 登录
			} else {
				AppManager.INSTANCE.goToActivity(10, null);
			}
			break;
		default:
			break;
		}

	}
}
