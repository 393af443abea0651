package com.netease.mpay;

import android.content.Intent;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.netease.mpay.widget.AlertHelper;

/**
 * Each finish method puts a "state" extra in the intent, sets a result code and closes the
 * activity. Cancel, pay success and error fix the state at 2; cancel and pay success give result
 * code 1 (paid), error 6. The other two pass the caller's state with codes 2 and 3.
 */
public class ActivityResultHelper {
    FragmentActivity activity;
    AlertHelper dialogs;
    Resources resources;

    public ActivityResultHelper(FragmentActivity a) {
        this.activity = a;
        dialogs = new AlertHelper(activity);
        resources = activity.getResources();
    }

    public void finishWithCancel() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);
        activity.setResult(1, intent);
        activity.finish();
    }

    public void finishWithState(int state) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        activity.setResult(2, intent);
        activity.finish();
    }

    public void finishWithPaySuccess() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);
        activity.setResult(1, intent);
        activity.finish();
    }

    public void finishWithError() {
        Intent intent = new Intent();
        intent.putExtra("state", 2);
        activity.setResult(6, intent);
        activity.finish();
    }

    public void finishWithResultCode(int state) {
        Intent intent = new Intent();
        intent.putExtra("state", state);
        activity.setResult(3, intent);
        activity.finish();
    }
}
