/*
 * Clears the second card number field when the delete button shown by CardNum2TextWatcher is
 * clicked, then hides that button; the delegate is reached through the watcher's payActivity
 * field.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class CardNum2ClearClickListener implements View.OnClickListener {

    final CardNum2TextWatcher textWatcher;
    final RelativeLayout deleteButton;

    CardNum2ClearClickListener(CardNum2TextWatcher textWatcher, RelativeLayout deleteButton) {
        this.textWatcher = textWatcher;
        this.deleteButton = deleteButton;
    }

    @Override
    public void onClick(View v) {
        textWatcher.payActivity.cardNum2Input.setText("");
        deleteButton.setVisibility(View.INVISIBLE);
    }
}
