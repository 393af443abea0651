/*
 * A base class for screens that live inside a host activity. The host calls these hooks from its
 * own lifecycle, and each default does nothing, so a screen overrides only what it needs. The
 * boolean hooks return false by default, which tells the host the screen did not handle the event.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * One screen run inside a host activity (MpayLoginActivity or MpayLoginActionBarActivity). The
 * host forwards its lifecycle to these hooks; each does nothing unless the screen overrides it.
 */
public class ActivityDelegate {

    /**
     * This field is public and not final, and screens reach their host through it; it starts as
     * the activity given to the constructor.
     */
    public FragmentActivity activity;

    public ActivityDelegate(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs before the host's super.onCreate, so a screen can set its theme here.
     */
    public void onPreCreate(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * Returns true when the screen consumed the back press; false lets the host do the normal back.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    public void setTitle(String title) {
        activity.setTitle(title);
    }

    public boolean isFinished() {
        // This only reports whether the host has begun finishing, not whether it has been
        // destroyed.
        return activity.isFinishing();
    }
}
