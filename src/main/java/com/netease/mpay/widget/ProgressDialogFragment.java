/*
 * newInstance stores the layout, text id, message and cancelable flag in the fragment's arguments
 * and keeps the cancel listener in a plain field. onCreate applies the flag, onCreateView inflates
 * the layout and fills in the message, and onCancel forwards to the listener. Callers show it with
 * showAllowStateLoss and close it with dismissAllowingStateLoss.
 */
package com.netease.mpay.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A dialog that shows the given layout with the message in the given TextView, while a task runs.
 * Showing and dismissing both allow state loss, because a task may end after the activity saved
 * its state.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String ARG_LAYOUT = "layout";
    private static final String ARG_TEXT_ID = "text_id";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CANCELABLE = "cancelable";

    private DialogInterface.OnCancelListener cancelListener;

    public static ProgressDialogFragment newInstance(int layoutRes, int textViewId, String message,
            DialogInterface.OnCancelListener cancelListener, boolean cancelable) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT, layoutRes);
        args.putInt(ARG_TEXT_ID, textViewId);
        args.putString(ARG_MESSAGE, message);
        args.putBoolean(ARG_CANCELABLE, cancelable);
        fragment.setArguments(args);
        fragment.cancelListener = cancelListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title bar so only the inflated layout shows; theme 0
        // keeps the default.
        setStyle(STYLE_NO_TITLE, 0);
        // Set on the fragment, not the dialog, because DialogFragment applies it to the dialog it
        // creates later.
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // attachToRoot is false because the dialog window adds the view itself.
        View view = inflater.inflate(args.getInt(ARG_LAYOUT), container, false);
        ((TextView) view.findViewById(args.getInt(ARG_TEXT_ID))).setText(args.getString(ARG_MESSAGE));
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel (back, or an outside touch when cancelable) reaches the listener; a
        // dismiss from code does not.
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    public void showAllowStateLoss(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        // Unlike DialogFragment.show, which commits normally, this does not throw once the
        // activity's state is saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * The support library of this build has no dismissAllowingStateLoss. Its onDismiss closes the
     * dialog and removes the fragment with commitAllowingStateLoss, once.
     */
    public void dismissAllowingStateLoss() {
        onDismiss(getDialog());
    }
}
