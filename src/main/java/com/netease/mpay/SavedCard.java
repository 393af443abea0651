/*
 * A plain holder with public fields and no behavior; each field stays null until it is assigned.
 */
package com.netease.mpay;

/**
 * The prepaid card last paid with: its two number fields and the denomination.
 */
public class SavedCard {
    public String cardNum1;
    public String cardNum2;
    public String denomination;
}
