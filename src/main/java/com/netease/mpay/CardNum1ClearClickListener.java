/*
 * Clears the first card number field when the delete button shown by CardNum1TextWatcher is
 * clicked, then hides that button; the delegate is reached through the watcher's payActivity
 * field.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class CardNum1ClearClickListener implements View.OnClickListener {

    final CardNum1TextWatcher textWatcher;
    final RelativeLayout deleteButton;

    CardNum1ClearClickListener(CardNum1TextWatcher textWatcher, RelativeLayout deleteButton) {
        this.textWatcher = textWatcher;
        this.deleteButton = deleteButton;
    }

    @Override
    public void onClick(View v) {
        textWatcher.payActivity.cardNum1Input.setText("");
        deleteButton.setVisibility(View.INVISIBLE);
    }
}
