/*
 * Views are recycled, so bindView may receive one still showing an earlier item.
 */
package com.netease.mpay.widget;

import android.view.View;

/**
 * Fills one row view of a SimpleListAdapter with its item.
 */
public interface ItemViewBinder<T> {

    void bindView(View view, T item, int position);
}
