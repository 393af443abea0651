package com.netease.mpay;

/**
 * How many Alipay payments were verified on this device and their total amount.
 */
public class PayLimit {
    public int count;
    public double amount;
}
