package com.netease.mpay;

import com.netease.mpay.widget.BaseClickListener;

class PageState {
    final LoginManagementActivity host;
    BaseClickListener anchorView;
    int pageIndex;
    int pageCount;
    boolean enabled;

    PageState(LoginManagementActivity host) {
        this.host = host;
        enabled = true;
    }
}
