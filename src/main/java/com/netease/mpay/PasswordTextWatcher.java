/*
 * Keeps the password clear button in step with the field and records whether the user changed the
 * placeholder. The first text that differs from placeholderPassword sets passwordEdited. The flag
 * then stays true until fillPasswordPlaceholder resets it.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {

    final UrsLoginPresenter presenter;

    PasswordTextWatcher(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    public void afterTextChanged(Editable s) {
        presenter.updateClearButton(presenter.passwordInput, presenter.passwordClearButton);
        if (!presenter.passwordEdited && !presenter.passwordInput.getText().toString().equals(presenter.placeholderPassword)) {
            presenter.passwordEdited = true;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
