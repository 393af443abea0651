/*
 * Holds one tool entry's host activity, title and icon resources, click listener and enabled flag.
 */
package com.netease.mpay;

import com.netease.mpay.widget.BaseClickListener;

class ManagementToolItem {
    final LoginManagementActivity host;
    BaseClickListener clickListener;
    int titleRes;
    int iconRes;
    boolean enabled;

    ManagementToolItem(LoginManagementActivity host) {
        this.host = host;
        // Booleans default to false, so new items start enabled unless changed later.
        enabled = true;
    }
}
