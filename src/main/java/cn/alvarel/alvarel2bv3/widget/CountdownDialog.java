/*
 * Wraps an AlertDialog so its positive or negative button can count seconds down in its own label
 * and then either click itself or become enabled. Callers create the dialog, set the button label,
 * call show, and only then call startCountdown, because that method fetches the button from the
 * shown dialog. One Handler drives both counters: each message lowers one counter, rewrites the
 * label through buildCountdownText and posts the next tick until the counter reaches zero.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.alvarel.alvarel2bv3.R;

public class CountdownDialog {

    private Button positiveButton = null;
    private Button negativeButton = null;

    /**
     * Seconds left for each button; the handler lowers them one per tick and stops posting once a
     * tick finds them at zero.
     */
    private int positiveCountdown = 0;
    private int negativeCountdown = 0;

    private AlertDialog dialog = null;

    private Context context = null;

    /**
     * The Handler field is created together with this object, so construct it on a thread that has
     * a Looper, normally the UI thread.
     */
    public CountdownDialog(Context context) {
        this.context = context;
        this.dialog = new AlertDialog.Builder(this.context).create();
    }

    public void setDialogView(View view) {
        this.dialog.setView(view);
    }

    public void setCancelable(boolean flag) {
        this.dialog.setCancelable(flag);
    }

    public void show() {
        this.dialog.show();
    }

    /**
     * The seconds value only decorates the first label, so "OK" with 5 becomes "OK(5)"; no
     * countdown starts until startCountdown is called.
     */
    public void setPositiveButton(String btnText, DialogInterface.OnClickListener listener, int countdownSecond) {
        btnText = buildCountdownText(btnText, countdownSecond);
        this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, btnText, listener);
    }

    public void startCountdown(int which, int countdownSecond, boolean enableWhenFinish) {
        // Zero or negative seconds leave the button untouched, including its enabled state.
        if (countdownSecond <= 0) {
            return;
        }
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // AlertDialog returns its buttons only after show has run, so calling this earlier
            // leaves the button null.
            this.positiveButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);

            // The cast requires the button's parent to give it LinearLayout params.
            LinearLayout.LayoutParams positiveParams = (LinearLayout.LayoutParams) this.positiveButton.getLayoutParams();
            positiveParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            positiveParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            positiveParams.gravity = Gravity.CENTER;
            positiveParams.setMargins(50, 20, 50, 20);
            this.positiveButton.setLayoutParams(positiveParams);
            this.positiveButton.setBackground(ContextCompat.getDrawable(this.context, R.drawable.bg_dialog));
            this.positiveButton.setTextSize(17f);

            // The flag holds for the whole countdown and decides what happens at zero: an enabled
            // button is clicked automatically, while a disabled one is just enabled.
            this.positiveButton.setEnabled(enableWhenFinish);
            this.positiveCountdown = countdownSecond;
            // The first tick comes after 200 ms; later ticks follow every 1200 ms for the positive
            // button and every 1000 ms for the negative one.
            this.countdownHandler.sendEmptyMessageDelayed(1, 200);

        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            this.negativeButton = this.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

            this.negativeButton.setEnabled(enableWhenFinish);
            this.negativeCountdown = countdownSecond;
            this.countdownHandler.sendEmptyMessageDelayed(2, 200);
        }
    }

    /**
     * An existing "(n)" suffix is replaced, not stacked: "OK(5)" with 4 gives "OK(4)". A "(" at
     * index 0 doesn't count as a suffix, so "(5)" with 4 gives "(5)(4)".
     */
    private String buildCountdownText(String text, int countdown) {
        if (text == null || text.length() <= 0 || countdown <= 0) {
            return text;
        }
        String pattern = "(";
        int pos = text.indexOf(pattern);
        if (pos > 0) {
            return text.substring(0, pos) + "(" + countdown + ")";
        }
        return text + "(" + countdown + ")";
    }

    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With 3 seconds, ticks at 200, 1400 and 2600 ms lower the count to 2, 1 and
                    // 0, and the tick at 3800 ms finds zero and clicks or enables the button.
                    if (positiveCountdown > 0) {
                        positiveCountdown--;
                        if (positiveButton != null) {
                            // The cast assumes the label is a String, which holds while labels are
                            // set only from strings as they are here.
                            String orignText = (String) positiveButton.getText();

                            // At zero the label gets a fixed text and colour instead of a "(0)"
                            // suffix.
                            if (positiveCountdown == 0) {
                                positiveButton.setTextColor(ContextCompat.getColor(context, R.color._212121));
                                positiveButton.setText("知道了，下次不再提示");

                            } else {

                                positiveButton.setText(buildCountdownText(orignText, positiveCountdown));
                            }
                        }
                        // This tick is posted even when the count has just reached zero, so the
                        // else branch can finish the countdown.
                        countdownHandler.sendEmptyMessageDelayed(1, 1200);
                    } else {
                        if (positiveButton != null) {
                            if (positiveButton.isEnabled()) {
                                positiveButton.performClick();
                            } else {
                                positiveButton.setEnabled(true);
                            }
                        }
                    }
                    break;
                case 2:
                    if (negativeCountdown > 0) {
                        negativeCountdown--;
                        if (negativeButton != null) {
                            String orignText = (String) negativeButton.getText();
                            negativeButton.setText(buildCountdownText(orignText, negativeCountdown));
                        }
                        // This follows the positive case but keeps the label format at zero and
                        // has no colour change.
                        countdownHandler.sendEmptyMessageDelayed(2, 1000);
                    } else {
                        if (negativeButton != null) {
                            if (negativeButton.isEnabled()) {
                                negativeButton.performClick();
                            } else {
                                negativeButton.setEnabled(true);
                            }
                        }
                    }
                    break;
            }
        }

    };
}
