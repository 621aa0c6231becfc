/*
 * Thin chain-style wrapper over AlertDialog.Builder. The setters forward to the builder and return
 * this. The dialog is built by create(), or lazily by getDialog() or show().
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * Confirm / message dialog: collects title, message and buttons, then builds an AlertDialog on create().
 */
public class MessageDialog {

    private final AlertDialog.Builder builder;
    private AlertDialog dialog;

    public MessageDialog(Context context) {
        this.builder = new AlertDialog.Builder(context);
    }

    public static MessageDialog builder(Context context) {
        return new MessageDialog(context);
    }

    public MessageDialog setTitle(CharSequence title) {
        builder.setTitle(title);
        return this;
    }

    public MessageDialog setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    public MessageDialog setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(text, listener);
        return this;
    }

    public MessageDialog setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public MessageDialog setNegativeButton(CharSequence text) {
        // A null listener gives a button that only closes the dialog.
        return setNegativeButton(text, null);
    }

    /**
     * Each call builds a new dialog from the builder's current settings; setters called afterwards
     * affect only a later create().
     */
    public MessageDialog create() {
        dialog = builder.create();
        return this;
    }

    public AlertDialog getDialog() {
        // dismiss and isShowing never create a dialog, so before the first show they do nothing
        // and return false.
        if (dialog == null) {
            create();
        }
        return dialog;
    }

    public void show() {
        getDialog().show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
