/*
 * Holds one entry of the channel selection dialog: its channel type, whether it is marked hot,
 * whether it can be picked, and an optional tip.
 */
package com.netease.mpay;

class ChannelOption {
    final ChannelSelectDialog owner;

    public String type;
    public boolean hot;
    public boolean enabled;
    public String tip;

    /**
     * Short form for an enabled option with no tip.
     */
    public ChannelOption(ChannelSelectDialog dialog, String t, boolean h) {
        this(dialog, t, h, true, null);
    }

    public ChannelOption(ChannelSelectDialog dialog, String t, boolean h, boolean e, String s) {
        owner = dialog;
        type = t;
        hot = h;
        enabled = e;
        tip = s;
    }
}
