package com.netease.mpay;

import android.view.View;
import android.widget.AdapterView;

class UrsItemClickListener implements AdapterView.OnItemClickListener {
    final UrsLoginPage page;

    UrsItemClickListener(UrsLoginPage ursLoginPage) {
        this.page = ursLoginPage;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Reads the field after the chosen name is written into it, hides the list, refills the
        // password and holds back the dropdown.
        String obj = this.page.ursInput.getText().toString();
        this.page.dropdownList.setVisibility(8);
        this.page.fillAccount(obj, false, true);
    }
}
