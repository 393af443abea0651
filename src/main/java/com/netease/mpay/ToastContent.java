/*
 * A TextView styled once in its constructor with padding, a dark translucent background, white
 * text and a left icon; nothing changes it afterwards.
 */
package com.netease.mpay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The view a ToastWindow shows: a line of text with an icon on its left.
 */
public class ToastContent extends TextView {

    public ToastContent(Context context, Drawable icon, String text) {
        super(context);
        // 12 dp converted to pixels and truncated by the cast: density 2.0 gives 24, and density
        // 1.33 gives 15.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setCompoundDrawablePadding(padding);
        setGravity(Gravity.CENTER_VERTICAL);
        // ARGB black with alpha 0xCC out of 0xFF, so whatever is behind shows through slightly.
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        setText(text);
    }
}
