/*
 * Checks the card payment form when submit is tapped: a denomination must be chosen, and the
 * trimmed card number and password must not be empty. Only the first failing check shows its error
 * message. The page's confirm dialog opens only when all three checks pass.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;
import com.netease.mpay.widget.R;

class McardSubmitClickListener extends BaseClickListener {
    final McardPayDelegate page;

    private String denomination;
    private String cardNumber;
    private String cardPassword;

    McardSubmitClickListener(McardPayDelegate page) {
        this.page = page;
    }

    @Override
    protected void onViewClick(View v) {

        // The denomination is read even when none was chosen. Validity is decided by
        // denominationChosen, not by this value.
        denomination = String.valueOf(page.selectedDenomination);
        cardNumber = page.cardNum1Input.getText().toString().trim();
        cardPassword = page.cardNum2Input.getText().toString().trim();

        if (!page.denominationChosen) {
            page.errorDialog.showError(page.resources.getString(R.string.netease_mpay__mcard_err_empty_denomination));
        } else if (cardNumber.equals("")) {
            page.errorDialog.showError(page.resources.getString(R.string.netease_mpay__mcard_err_empty_number));
        } else if (cardPassword.equals("")) {
            page.errorDialog.showError(page.resources.getString(R.string.netease_mpay__mcard_err_empty_password));
        } else {
            page.showConfirmDialog(denomination, cardNumber, cardPassword);
        }
    }
}
