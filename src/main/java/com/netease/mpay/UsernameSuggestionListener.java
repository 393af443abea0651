/*
 * Handles a tap on the username suggestion list: hides the list and passes the username field's
 * current text to the controller.
 */
package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class UsernameSuggestionListener implements AdapterView.OnItemClickListener {
    final BindLoginHandler controller;

    UsernameSuggestionListener(BindLoginHandler controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String username = controller.usernameEditText.getText().toString();
        // The list is hidden before the controller is notified.
        controller.suggestionList.setVisibility(View.GONE);
        controller.onUsernameSelected(username, true);
    }
}
