/*
 * Builds the fixed list of function entries as ColumnItem objects. Each entry is filled with an
 * id, an icon resource, a title, an enabled flag and an action, then appended. No state is kept
 * between calls, so a caller may change the returned list without affecting any later call.
 */
package com.mirivel.data;

import com.mirivel.R;
import com.mirivel.model.ColumnItem;

import java.util.ArrayList;

public final class FunctionItemFactory {

    /**
     * Each call builds a fresh list of nine entries, with ids 1 to 9 in insertion order. The
     * actions, which MoreActivity.onItemClick switches on, are 1 to 7, then 17 and 18.
     * A new ColumnItem is created per entry; reusing one instance would make every list slot alias
     * the last settings.
     */
    public static ArrayList<ColumnItem> createFunctionItems() {
        // The list reference is final but its contents are not, and the order of the add calls
        // fixes the order of the list.
        final ArrayList<ColumnItem> items = new ArrayList<ColumnItem>();
        ColumnItem item = new ColumnItem();
        item.setId(1);
        // Icon resources do not follow id order (id 1 uses function4, id 2 uses function11).
        // Reordering the entries therefore means moving whole blocks, not renumbering the icons.
        item.setIconRes(R.drawable.function4);
        // Titles are string literals, not string resources, so their text is fixed here whatever
        // the device locale.
        item.setTitle("手机充值");
        // Every entry is set enabled, and no branch here yields a disabled item.
        item.setEnabled(true);
        item.setAction(1);
        items.add(item);
        item = new ColumnItem();
        item.setId(2);
        item.setIconRes(R.drawable.function11);
        item.setTitle("余额查询");
        item.setEnabled(true);
        item.setAction(2);
        items.add(item);
        item = new ColumnItem();
        item.setId(3);
        item.setIconRes(R.drawable.function3);
        item.setTitle("信用卡还款");
        item.setEnabled(true);
        item.setAction(3);
        items.add(item);
        item = new ColumnItem();
        item.setId(4);
        item.setIconRes(R.drawable.function10);
        item.setTitle("账户充值");
        item.setEnabled(true);
        item.setAction(4);
        items.add(item);
        item = new ColumnItem();
        item.setId(5);
        item.setIconRes(R.drawable.function6);
        item.setTitle("转账汇款");
        item.setEnabled(true);
        item.setAction(5);
        items.add(item);
        item = new ColumnItem();
        item.setId(6);
        item.setIconRes(R.drawable.function5);
        item.setTitle("生活缴费");
        item.setEnabled(true);
        item.setAction(6);
        items.add(item);
        item = new ColumnItem();
        item.setId(7);
        item.setIconRes(R.drawable.function8);
        item.setTitle("火车票");
        item.setEnabled(true);
        item.setAction(7);
        items.add(item);
        item = new ColumnItem();
        item.setId(8);
        item.setIconRes(R.drawable.function15);
        item.setTitle("快速提款");
        item.setEnabled(true);
        // From this entry on, id and action differ: id 8 carries action 17 and id 9 carries action
        // 18. Code that dispatches on an entry must read getAction, not getId.
        item.setAction(17);
        items.add(item);
        item = new ColumnItem();
        item.setId(9);
        item.setIconRes(R.drawable.function7);
        item.setTitle("飞机票");
        item.setEnabled(true);
        item.setAction(18);
        items.add(item);
        return items;
    }

}
