/*
 * Keeps the first card number field's delete button in step with its text after each edit: visible
 * with a CardNum1ClearClickListener while the field holds text, invisible when it is empty. Unlike
 * the focus listener, it does not look at focus.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.RelativeLayout;

import com.netease.mpay.widget.R;

class CardNum1TextWatcher implements TextWatcher {

    final McardPayDelegate payActivity;

    CardNum1TextWatcher(McardPayDelegate payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        RelativeLayout deleteButton = (RelativeLayout) payActivity.activity.findViewById(R.id.netease_mpay__mcard_num1_delete);
        if (!payActivity.cardNum1Input.getText().toString().equals("")) {
            deleteButton.setVisibility(View.VISIBLE);
            // Clearing through this listener calls setText(""), which fires afterTextChanged again
            // and takes the empty branch, so this watcher also hides the button.
            deleteButton.setOnClickListener(new CardNum1ClearClickListener(this, deleteButton));
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }
}
