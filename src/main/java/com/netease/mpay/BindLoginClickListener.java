/*
 * Validates the bind form when the login button is clicked. When the username and password pass,
 * it starts a BindLoginTask for the handler; each failed check instead shows its message for 2000
 * ms in the handler's toaster.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;
import com.netease.mpay.widget.EditTextHelper;
import com.netease.mpay.widget.KeyboardHelper;
import com.netease.mpay.widget.R;

class BindLoginClickListener extends BaseClickListener {
    /**
     * The handler whose views, resources and toaster every check reads; the task is given the same
     * instance.
     */
    final BindLoginHandler controller;

    BindLoginClickListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    protected void onViewClick(View v) {
        // Trimming comes first so that surrounding spaces neither pass the empty check nor break
        // the format check.
        EditTextHelper.normalize(controller.usernameEditText);
        // The keyboard is hidden on every click, whether or not a check fails.
        KeyboardHelper.hideKeyboard(controller.activity, v.getWindowToken());

        String username = controller.usernameEditText.getText().toString();
        if (username.equals("")) {
            controller.toaster.show(controller.resources.getString(R.string.netease_mpay__login_login_failed_urs_empty), 2000);
        } else if (!UrsFormatValidator.isValidUrs(username)) {
            // A bare mobile number gets a hint that shows it with the mail domain appended.
            if (UrsFormatValidator.isPhoneNumber(username)) {
                controller.toaster.show(controller.resources.getString(R.string.netease_mpay__login_login_failed_phone_urs_imcomplete) + "\n" + username + "@mail.example", 2000);
            } else {
                controller.toaster.show(controller.resources.getString(R.string.netease_mpay__login_login_failed_urs_format_error), 2000);
            }
        } else if (controller.passwordEditText.getText().toString().length() == 0) {
            controller.toaster.show(controller.resources.getString(R.string.netease_mpay__login_login_failed_password_empty), 2000);
            // Focus moves to the empty password field so the player can type there at once.
            controller.passwordEditText.requestFocus();
        } else {
            // The task starts only when every check passes. A fresh instance is needed because a
            // task can execute only once.
            new BindLoginTask(controller).execute(new Integer[0]);
        }
    }
}
