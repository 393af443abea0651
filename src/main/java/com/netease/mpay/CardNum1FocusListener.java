/*
 * Shows the first card number field's delete button only while the field has focus and holds text,
 * and wires it to a CardNum1ClearListener; losing focus or an empty field hides it.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

import com.netease.mpay.widget.R;

class CardNum1FocusListener implements View.OnFocusChangeListener {

    final McardPayDelegate payActivity;

    CardNum1FocusListener(McardPayDelegate payActivity) {
        this.payActivity = payActivity;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        RelativeLayout deleteButton = (RelativeLayout) payActivity.activity.findViewById(R.id.netease_mpay__mcard_num1_delete);
        if (hasFocus && !payActivity.cardNum1Input.getText().toString().equals("")) {
            deleteButton.setVisibility(View.VISIBLE);
            // Each qualifying focus gain installs a new CardNum1ClearListener, replacing whatever
            // click listener the text watcher set before.
            deleteButton.setOnClickListener(new CardNum1ClearListener(this, deleteButton));
        } else {
            deleteButton.setVisibility(View.INVISIBLE);
        }
    }
}
