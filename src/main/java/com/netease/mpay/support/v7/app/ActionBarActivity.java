/*
 * getSupportActionBar() just returns getActionBar(), which is null when the activity's theme has
 * no action bar.
 */
package com.netease.mpay.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

/**
 * A FragmentActivity with an action bar: getSupportActionBar() is the platform action bar.
 */
public class ActionBarActivity extends FragmentActivity {

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }
}
