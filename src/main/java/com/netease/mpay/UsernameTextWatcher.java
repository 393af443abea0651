/*
 * Reacts to each username edit by hiding the username list and refreshing the clear button. When
 * the password is empty or still the untouched placeholder, it clears the password and lets
 * fillPasswordPlaceholder offer a placeholder for the new name. A password the user typed is kept.
 */
package com.netease.mpay;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class UsernameTextWatcher implements TextWatcher {
    final UrsLoginPresenter presenter;

    UsernameTextWatcher(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }
    
    public void afterTextChanged(Editable s) {
        presenter.usernameList.setVisibility(View.GONE);
        presenter.updateUsernameClearButton();
        if (presenter.passwordInput.getText().toString().equals("")
                || presenter.isPasswordPlaceholderUnchanged()) {
            presenter.passwordInput.setText("");
            presenter.fillPasswordPlaceholder();
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
}
