/*
 * Trims leading and trailing whitespace and writes the text back only when it changed, so an
 * unchanged field gets no extra text-change events.
 */
package com.netease.mpay.widget;

import android.widget.EditText;

/**
 * Trims the text of an input field in place, so that later reads see the trimmed text.
 */
public class EditTextHelper {

    public static void normalize(EditText editText) {
        String text = editText.getText().toString();
        String trimmed = text.trim();
        if (!trimmed.equals(text)) {
            editText.setText(trimmed);
        }
    }
}
