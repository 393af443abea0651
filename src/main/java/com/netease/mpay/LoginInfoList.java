/*
 * Plain holder of the kept accounts with no logic; accounts is null until assigned, not an empty
 * list, and lastType is 0 until set.
 */
package com.netease.mpay;

import java.util.ArrayList;

/**
 * All kept accounts, the last used first, with the name and login type of the last used one.
 */
public class LoginInfoList {
    public ArrayList<AccountRecord> accounts;
    public String lastUsername;
    public int lastType;
}
