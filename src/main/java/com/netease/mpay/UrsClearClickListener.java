package com.netease.mpay;

import android.view.View;

class UrsClearClickListener implements View.OnClickListener {
    final UrsLoginPage page;

    UrsClearClickListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The password is cleared too because it belonged to the removed name; the dropdown is
        // then held back for 700 ms.
        this.page.ursInput.setText("");
        this.page.passwordInput.setText("");
        this.page.ursClearButton.setVisibility(8);
        this.page.holdBackDropdown();
    }
}
