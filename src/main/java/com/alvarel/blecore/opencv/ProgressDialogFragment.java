/*
 * Shows a progress dialog with no fixed end that the user cannot dismiss, with a caller-supplied
 * message. The message constructor stores the text both in the field and in the arguments bundle,
 * so onCreateDialog can still find it when the fragment is built through the empty constructor.
 */
package com.alvarel.blecore.opencv;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

@SuppressLint("ValidFragment")
public class ProgressDialogFragment extends DialogFragment {
    public String message;

    public ProgressDialogFragment() {
    }

    public ProgressDialogFragment(String message) {
        this.message = message;
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // The field is null after construction through the empty constructor, so the text is read
        // back from the "message" argument instead.
        dialog.setMessage(message == null && getArguments() != null ? getArguments().getString("message") : message);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                 KeyEvent event) {
                // Returning true consumes Back, so the key cannot close the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //default handling of keyboard event
                }
            }
        });
        return dialog;
    }
}
