/*
 * Maps url patterns to localized error text, built once from Resources. A LinkedHashMap keeps
 * insertion order, so anything iterating errorPatterns tests the patterns in the order they were
 * added.
 */
package com.netease.mpay;

import android.content.res.Resources;

import com.netease.mpay.widget.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The addresses of the epay pages that belong to other apps: each key is a regular expression
 * matched against the whole url, its value the message shown when no app can open it.
 */
class SchemeErrorTable {
    final Map<String, String> errorPatterns = new LinkedHashMap<String, String>();

    SchemeErrorTable(Resources resources) {
        // The UnionPay client, which the uppay pages open to pay.
        errorPatterns.put("(?i)(uppay|upwrp)://.*", resources.getString(R.string.netease_mpay__uppay_err_not_installed));
    }
}
