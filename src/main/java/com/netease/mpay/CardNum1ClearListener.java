/*
 * Clears the first card number field when the delete button shown by CardNum1FocusListener is
 * clicked, then hides that button; the delegate is reached through the focus listener's
 * payActivity field.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class CardNum1ClearListener implements View.OnClickListener {

    final CardNum1FocusListener focusListener;
    final RelativeLayout deleteButton;

    CardNum1ClearListener(CardNum1FocusListener focusListener, RelativeLayout deleteButton) {
        this.focusListener = focusListener;
        this.deleteButton = deleteButton;
    }

    @Override
    public void onClick(View v) {
        focusListener.payActivity.cardNum1Input.setText("");
        deleteButton.setVisibility(View.INVISIBLE);
    }
}
