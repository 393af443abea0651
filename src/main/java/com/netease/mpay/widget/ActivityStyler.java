/*
 * One static call per screen; getActionBar() must be non-null here, or apply throws a
 * NullPointerException.
 */
package com.netease.mpay.widget;

import android.app.Activity;

/**
 * Styles the action bar of a page: it shows the up button, which the pages handle as
 * android.R.id.home.
 */
public class ActivityStyler {

    public static void apply(Activity activity) {
        activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
