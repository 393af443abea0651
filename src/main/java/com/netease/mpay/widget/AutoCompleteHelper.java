/*
 * attachDropdown puts an ArrayAdapter of the names on the field, raises its threshold out of reach
 * and adds a TextWatcher that filters the adapter after each edit and shows or hides the list once
 * filtering ends. The caller keeps the returned watcher so it can remove it later;
 * isDropdownEnabled and closeDropdown are separate static helpers the screens call around it.
 */
package com.netease.mpay.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

/**
 * The dropdown of saved names under a name field. The dropdown follows the typed text only while
 * the returned watcher is attached to the field; the screens detach it where dropdowns are off
 * (landscape, see isDropdownEnabled).
 */
public class AutoCompleteHelper {

    /**
     * Sets the names (itemLayout rows, text in textViewId) on the field and returns the watcher
     * that opens the dropdown with the names that start with the typed text. The field's own
     * filtering is off, so the dropdown opens only through the watcher. A listener, if given,
     * gets the clicks on the names.
     */
    public static TextWatcher attachDropdown(Context context, final AutoCompleteTextView view, int itemLayout,
            int textViewId, String[] names, AdapterView.OnItemClickListener listener) {
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, itemLayout, textViewId, names);
        view.setAdapter(adapter);
        // No typed length ever reaches Integer.MAX_VALUE, so the field never filters or pops up on
        // its own.
        view.setThreshold(Integer.MAX_VALUE);
        if (listener != null) {
            view.setOnItemClickListener(listener);
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text or a field without focus closes the list, so clearing the field, or
                // setting its text from code while another view has focus, shows nothing.
                if (s.length() == 0 || !view.hasFocus()) {
                    view.dismissDropDown();
                    return;
                }
                // Filtering runs on a worker thread and this listener runs later, so focus and the
                // window token are checked again: the field may have lost focus or left its window
                // meanwhile, and a popup needs an attached window.
                adapter.getFilter().filter(s, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        if (count > 0 && view.hasFocus() && view.getWindowToken() != null) {
                            view.showDropDown();
                        } else {
                            view.dismissDropDown();
                        }
                    }
                });
            }
        };
        view.addTextChangedListener(watcher);
        return watcher;
    }

    /**
     * Dropdowns are off in landscape, where the keyboard covers them.
     */
    public static boolean isDropdownEnabled(Context context) {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static void closeDropdown(AutoCompleteTextView view) {
        view.dismissDropDown();
    }
}
