package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

//login button event listener
class LoginSubmitListener extends BaseClickListener {
    final UrsLoginPage loginPage;

    LoginSubmitListener(UrsLoginPage loginPage) {
        this.loginPage = loginPage;
    }

    /**
     * Checks the form before starting UrsDirectLoginTask. Each failure shows a message for 2000 ms and
     * returns without starting a task.
     */
    @Override
    protected void onViewClick(View v) {
        // hide soft keyboard
        com.netease.mpay.widget.AutoCompleteHelper.closeDropdown(loginPage.ursInput);
        com.netease.mpay.widget.KeyboardHelper.hideKeyboard(loginPage.activity, v.getWindowToken());

        // check username if valid
        String username = loginPage.ursInput.getText().toString();
        if (username.equals("")) {
            loginPage.failReasonView.show(loginPage.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_login_failed_urs_empty), 2000);
            return;
        }

        if (!UrsFormatValidator.isValidUrs(username)) {
            // A name shaped like a phone number gets a hint followed by the name with the mail
            // domain appended.
            if (UrsFormatValidator.isPhoneNumber(username)) {
                loginPage.failReasonView.show(loginPage.resources
                        .getString(com.netease.mpay.widget.R.string.netease_mpay__login_login_failed_phone_urs_imcomplete) + "\n" + username + "@mail.example", 2000);
            } else {
                loginPage.failReasonView.show(loginPage.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_login_failed_urs_format_error), 2000);
            }
            return;
        }
        
        // check password if empty
        if (loginPage.passwordInput.getText().toString().length() == 0) {
            // empty password
            loginPage.failReasonView.show(loginPage.resources.getString(com.netease.mpay.widget.R.string.netease_mpay__login_login_failed_password_empty), 2000);
            // An empty password still revokes the kept token of this username and moves focus
            // to the password field.
            loginPage.revokeToken(username);
            loginPage.passwordInput.requestFocus();
        } else {
            new UrsDirectLoginTask(loginPage).execute();
        }
    }
}
