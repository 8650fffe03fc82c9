package com.mirivel.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.mirivel.R;
import com.mirivel.model.ChannelItem;
import com.mirivel.model.ColumnItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Two lists share this name: the recharge channels of AccountRecharge2Activity (setData, rows
 * with img_channelA, drawn unselected; the activity marks the chosen one) and the function items
 * of FavActivity (setItems, rows with img_isSelect showing whether the item is chosen).
 */
public class ChannelAdapter extends ListBaseAdapter<Object> {

	private boolean columnItems;

	public ChannelAdapter(Context context) {
		super(context);
	}

	public void setItems(ArrayList<ColumnItem> items) {
		columnItems = true;
		super.setData((List) items);
	}

	public void setData(ArrayList<ChannelItem> items) {
		columnItems = false;
		super.setData((List) items);
	}

	@Override
	protected int rowLayout() {
		return columnItems ? R.layout.row_fav_item : R.layout.row_channel;
	}

	@Override
	protected void bindRow(View row, Object item, int position) {
		if (columnItems) {
			ColumnItem column = (ColumnItem) item;
			((ImageView) row.findViewById(R.id.img_fav_icon)).setImageResource(column.getIconRes());
			setText(row, R.id.tv_fav_title, column.getTitle());
			((ImageView) row.findViewById(R.id.img_isSelect)).setImageResource(column.isSelected() ? R.drawable.add_icon_ok : R.drawable.add_icon_add);
		} else {
			ChannelItem channel = (ChannelItem) item;
			setText(row, R.id.tv_channel_name, "通道" + channel.getName());
			setText(row, R.id.tv_channel_info, "单笔最高" + channel.getMaxAmount() + "元  费率" + channel.getFeeRate());
			setText(row, R.id.tv_channel_desc, channel.getDescription());
			row.findViewById(R.id.img_channelA).setBackgroundResource(R.drawable.btn_remember4);
		}
	}
}
