/*
 * Passes a tap on a channel cell to the dialog's selectChannel with that cell's type, guarded by
 * the dialog's shared channelSelected flag.
 */
package com.netease.mpay;

import android.view.View;

import com.netease.mpay.widget.BaseClickListener;

class ChannelOptionClickListener extends BaseClickListener {
    final ChannelSelectDialog owner;
    String channelType;

    public ChannelOptionClickListener(ChannelSelectDialog dialog, String type) {
        owner = dialog;

        channelType = type;
    }

    @Override
    protected void onViewClick(View view) {
        // Only the first click on any channel is handled
        if (!owner.channelSelected) {
            // The flag is set before selectChannel runs, so a second tap on any cell during
            // selection is ignored; nothing here clears it again.
            owner.channelSelected = true;
            owner.selectChannel(channelType);
        }
    }
}
