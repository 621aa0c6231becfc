/*
 * Every public method funnels into one of two helpers. The four toast methods each show a short
 * toast, showAlert shows a long snackbar and showSnackbar a short one. Both helpers ignore a null
 * view or empty text and re-post themselves to the main thread before touching the UI. A snackbar
 * that cannot be shown falls back to a toast.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages to the user: toasts, and snackbars under the view's screen where one fits.
 */
public class ToastUtils {

    public static void show(View view, String text) {
        toast(view, text, Toast.LENGTH_SHORT);
    }

    public static void showToast(View view, String text) {
        toast(view, text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(View view, String text) {
        toast(view, text, Toast.LENGTH_SHORT);
    }

    public static void showTip(View view, String text) {
        toast(view, text, Toast.LENGTH_SHORT);
    }

    public static void showAlert(View view, String text) {
        snackbar(view, text, Snackbar.LENGTH_LONG);
    }

    public static void showSnackbar(View view, String text) {
        snackbar(view, text, Snackbar.LENGTH_SHORT);
    }

    private static void toast(final View view, final String text, final int duration) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Looper.myLooper() is null on a plain worker thread, which also differs from the main
        // looper, so such calls are posted too. The posted run re-enters on the main thread and
        // passes this check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toast(view, text, duration);
                }
            });
            return;
        }
        // Using the application context keeps the toast from holding on to the view's screen.
        Toast.makeText(view.getContext().getApplicationContext(), text, duration).show();
    }

    private static void snackbar(final View view, final String text, final int duration) {
        if (view == null || TextUtils.isEmpty(text)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    snackbar(view, text, duration);
                }
            });
            return;
        }
        // If make throws, the fallback maps the length. Snackbar.LENGTH_LONG is 0, which Toast
        // would read as LENGTH_SHORT, so the value cannot be passed through unchanged.
        try {
            Snackbar.make(view, text, duration).show();
        } catch (IllegalArgumentException e) {
            // the view is not inside a screen (no parent to hold a snackbar)
            toast(view, text, duration == Snackbar.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        }
    }
}
