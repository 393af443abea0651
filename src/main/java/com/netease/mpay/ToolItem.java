/*
 * Holds one grid tile's title and icon resources, state flags and click listener. Each new item
 * starts enabled, not waiting, and without the "new" badge.
 */
package com.netease.mpay;

import com.netease.mpay.widget.BaseClickListener;

class ToolItem {
    int titleRes;
    int iconRes;
    boolean enabled;
    boolean waiting;
    boolean showNewBadge;
    BaseClickListener clickListener;
    final GamePointsActivity owner;
    ToolItem(GamePointsActivity g) {
        owner = g;
        enabled = true;
        waiting = false;
        showNewBadge = false;
    }
}
