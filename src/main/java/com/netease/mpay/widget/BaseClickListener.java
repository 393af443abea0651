/*
 * Subclasses implement only onViewClick; onClick forwards every click unchanged, with no filtering
 * or debouncing.
 */
package com.netease.mpay.widget;

import android.view.View;

/**
 * Base of the screens' click listeners: a click is handed to onViewClick.
 */
public abstract class BaseClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    protected abstract void onViewClick(View v);
}
