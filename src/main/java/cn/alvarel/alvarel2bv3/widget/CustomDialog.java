package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Tip dialog on top of CountdownDialog: a content view and one button whose label counts down after show.
 * setView / setButton collect the parts, create() applies them, show(which, seconds, enableWhenFinish)
 * shows the dialog and starts the countdown of that button.
 */
public class CustomDialog extends CountdownDialog {

    private View view;
    private String buttonText;
    private DialogInterface.OnClickListener buttonListener;
    private int countdownSecond;

    public CustomDialog(Context context) {
        super(context);
    }

    public void setView(View view) {
        this.view = view;
    }

    public void setButton(String text, DialogInterface.OnClickListener listener, int countdownSecond) {
        this.buttonText = text;
        this.buttonListener = listener;
        this.countdownSecond = countdownSecond;
    }

    public void create() {
        if (view != null) {
            setDialogView(view);
        }
        setPositiveButton(buttonText, buttonListener, countdownSecond);
    }

    public void show(int which, int countdownSecond, boolean enableWhenFinish) {
        show();
        startCountdown(which, countdownSecond, enableWhenFinish);
    }
}
