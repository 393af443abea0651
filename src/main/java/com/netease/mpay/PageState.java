package com.netease.mpay;

import com.netease.mpay.widget.ViewClickListener;

class PageState {
    final LoginManagementActivity host;
    ViewClickListener anchorView;
    int pageIndex;
    int pageCount;
    boolean enabled;

    PageState(LoginManagementActivity host) {
        this.host = host;
        enabled = true;
    }
}
