/*
 * Ties the abstract holder base to ColumnItem and adds no fields or behaviour of its own.
 */
package com.mirivel.adapter;

import com.mirivel.data.BaseHolder;
import com.mirivel.model.ColumnItem;

public final class FunctionItemHolder extends BaseHolder<ColumnItem> {

}
