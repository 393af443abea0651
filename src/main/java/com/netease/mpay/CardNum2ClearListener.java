/*
 * Clears the second card number field when the delete button shown by CardNum2FocusListener is
 * clicked, then hides that button; the delegate is reached through the focus listener's
 * payActivity field.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.RelativeLayout;

class CardNum2ClearListener implements View.OnClickListener {

    final CardNum2FocusListener focusListener;
    final RelativeLayout deleteButton;

    CardNum2ClearListener(CardNum2FocusListener focusListener, RelativeLayout deleteButton) {
        this.focusListener = focusListener;
        this.deleteButton = deleteButton;
    }

    @Override
    public void onClick(View v) {
        focusListener.payActivity.cardNum2Input.setText("");
        deleteButton.setVisibility(View.INVISIBLE);
    }
}
