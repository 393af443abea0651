/*
 * Static helpers only, backed by two precompiled patterns. A null name is reported as invalid
 * instead of throwing.
 */
package com.netease.mpay;

import java.util.regex.Pattern;

/**
 * Checks what a user typed as a URS account name (a full mail address) and formats account
 * names for display.
 */
class UrsFormatValidator {

    private static final Pattern URS = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private static final Pattern PHONE = Pattern.compile("^1[0-9]{10}$");

    static boolean isValidUrs(String name) {
        return name != null && URS.matcher(name).matches();
    }

    /**
     * A mainland mobile number (11 digits starting with 1), typed without the mail domain.
     */
    static boolean isPhoneNumber(String name) {
        return name != null && PHONE.matcher(name).matches();
    }

    /**
     * The account name as shown for its login type: a guest account (type 2) shows as "游客",
     * the others by their name.
     */
    static String formatName(String name, int type) {
        // Any type other than 2 returns name unchanged, including null.
        if (type == 2) {
            return "游客";
        }
        return name;
    }
}
