/*
 * setContent must run before show: a Toast made with new Toast has no view of its own, and show
 * fails without one.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A short toast that shows a view of its own (the welcome line with its icon).
 */
public class ToastWindow {

    private final Toast toast;

    public ToastWindow(Context context) {
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
    }

    public void setContent(View content) {
        toast.setView(content);
    }

    public void show() {
        toast.show();
    }
}
