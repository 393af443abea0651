/*
 * One shared hideRunnable is posted on the text view for each show and removed before the next, so
 * only the latest message's timer can hide the text and bring the logo back.
 */
package com.netease.mpay.widget;

import android.view.View;
import android.widget.TextView;

/**
 * Shows a message in the screen's fail-reason text for a while, with the logo beside it hidden
 * meanwhile. A new message replaces the one showing and restarts the time.
 */
public class FailReasonView {

    private final TextView textView;
    private final View logo;
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            textView.setVisibility(View.GONE);
            logo.setVisibility(View.VISIBLE);
        }
    };

    public FailReasonView(TextView textView, View logo) {
        this.textView = textView;
        this.logo = logo;
    }

    public void show(String message, int millis) {
        // Without this removal an earlier message's timer would hide a newer message early.
        textView.removeCallbacks(hideRunnable);
        textView.setText(message);
        logo.setVisibility(View.GONE);
        textView.setVisibility(View.VISIBLE);
        textView.postDelayed(hideRunnable, millis);
    }
}
