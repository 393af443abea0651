/*
 * Clear icon handler for the account-name field: empties both fields, hides the icon and holds
 * back the account dropdown for 700 ms.
 */
package com.netease.mpay;

import android.view.View;

class UrsClearClickListener implements View.OnClickListener {
    final UrsLoginPage page;

    UrsClearClickListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onClick(View view) {
        this.page.ursInput.setText("");
        this.page.passwordInput.setText("");
        this.page.ursClearButton.setVisibility(View.GONE);
        this.page.holdBackDropdown();
    }
}
