/*
 * When a suggested name is picked, hides the account list and fills from the field's text, which
 * already holds the pick; the password is kept unless it is empty.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class UrsItemClickListener implements AdapterView.OnItemClickListener {
    final UrsLoginPage page;

    UrsItemClickListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String username = this.page.ursInput.getText().toString();
        this.page.dropdownList.setVisibility(View.GONE);
        this.page.fillAccount(username, false, true);
    }
}
