/*
 * Handles a tap on an enabled denomination cell by passing its value as a string to the delegate's
 * selectDenomination, after checking it again against the current amount.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;
import com.netease.mpay.widget.Encoder;

class DenominationClickListener extends BaseClickListener {

    private int denomination;
    final DenominationAdapter adapter;

    public DenominationClickListener(DenominationAdapter adapter, int denom) {
        this.adapter = adapter;
        this.denomination = denom;
    }

    @Override
    protected void onViewClick(View v) {
        // Here the denomination comes first and the amount second; a negative result drops the
        // click.
        if (Encoder.compare(String.valueOf(denomination), adapter.payActivity.amount) < 0) {
            return;
        }
        adapter.payActivity.selectDenomination(String.valueOf(denomination));
    }
}
