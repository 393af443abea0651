/*
 * When a dropdown entry is picked, hides the username list and reapplies the field's current text
 * through setUsername. setUsername refills the placeholder only if the password is empty and shows
 * the dropdown again.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class UsernameItemClickListener implements AdapterView.OnItemClickListener {
    final UrsLoginPresenter presenter;

    UsernameItemClickListener(UrsLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String ursInput = presenter.usernameInput.getText().toString();
        presenter.usernameList.setVisibility(View.GONE);
        presenter.setUsername(ursInput, false, true);
    }
}
