/*
 * Two host names; current is a mutable static, so the value it holds when a page address is built
 * is the one used.
 */
package com.netease.mpay;

/**
 * Host of the epay pages. EpayWebActivity switches current to testing in debug mode.
 */
public class EpayHost {
    public static final String testing = "epay-test.example";

    public static String current = "epay.example";
}
