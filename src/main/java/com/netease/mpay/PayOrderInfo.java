package com.netease.mpay;

import java.io.Serializable;

/**
 * An order as offered in one payment channel: the channel type ("epay", "uppay", "ecard",
 * "alipay", "mcard"), how the channel is shown (hot, enabled, tip), the order's id in that channel,
 * the address of its pay page, the order's name, description and amount, and the least count and
 * amount from which Alipay pays in its web page instead of its client. Travels to the pay screens
 * as intent extra "0".
 */
public class PayOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String url;
    public String type;
    public boolean hot;
    public boolean enabled;
    public String tip;
    public String name;
    public String desc;
    public String amount;
    public int minCount;
    public int minAmount;
}
