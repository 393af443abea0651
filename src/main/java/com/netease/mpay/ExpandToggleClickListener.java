/*
 * Each click shows or hides the page's options grid, and the page's optionsVisible flag is updated
 * to match the grid's new visibility.
 */
package com.netease.mpay;

import android.view.View;

class ExpandToggleClickListener implements View.OnClickListener {
    final McardPayDelegate page;

    ExpandToggleClickListener(McardPayDelegate page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.optionsVisible) {
            page.optionsGrid.setVisibility(View.GONE);
            page.optionsVisible = false;
        } else {
            page.optionsGrid.setVisibility(View.VISIBLE);
            page.optionsVisible = true;
        }
    }
}
