/*
 * Login button handler for the URS form. It normalizes and reads the username and hides the
 * keyboard. It then runs the checks in order: empty name, name format, empty password.
 * UrsLoginTask starts only when all three pass.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;
import com.netease.mpay.widget.EditTextHelper;
import com.netease.mpay.widget.KeyboardHelper;
import com.netease.mpay.widget.R;

/**
 * Checks the typed username and password before starting UrsLoginTask. Each failed check shows a
 * toast and stops.
 */
class LoginClickListener extends BaseClickListener {
    final UrsLoginPresenter owner;

    LoginClickListener(UrsLoginPresenter host) {

        this.owner = host;
    }

    @Override
    protected void onViewClick(View v) {
        // Normalized before it is read, so this check and UrsLoginTask.onPreExecute see the same
        // text.
        EditTextHelper.normalize(owner.usernameInput);
        KeyboardHelper.hideKeyboard(owner.activity, v.getWindowToken());
        String username = owner.usernameInput.getText().toString();
        if(username.equals("")) {
            // 2000 is the display duration passed to failReasonView.show, the same for every
            // failure message.
            owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_urs_empty), 2000);
        } else if(!UrsFormatValidator.isValidUrs(username)) {
            // When the rejected name is a phone number, the hint also shows it with "@163.com"
            // appended, as the address form to try.
            if(UrsFormatValidator.isPhoneNumber(username)) {
                owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_phone_urs_imcomplete) + "\n" + username + "@163.com", 2000);
            } else {
                owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_urs_format_error), 2000);
            }
        } else if(owner.passwordInput.getText().toString().length() == 0) {
            owner.failReasonView.show(owner.resources.getString(R.string.netease_mpay__login_login_failed_password_empty), 2000);
            // Only on the empty-password path, owner.revokeToken runs with the already validated
            // username. Focus then moves to the password field.
            owner.revokeToken(username);
            owner.passwordInput.requestFocus();
        } else {
            (new UrsLoginTask(owner)).execute(new Integer[0]);
        }

    }



}
