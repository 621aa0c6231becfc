/*
 * Edit text whose right compound drawable is a tap target that toggles the input between visible
 * and hidden password text, swapping between two icons. The icon is shown only while the field has
 * focus and holds text: onFocusChange and onTextChanged drive setClearIconVisible, and
 * onTouchEvent swaps the icon when a tap ends inside the drawable's area. createShakeAnimation
 * builds a horizontal shake that setShakeAnimation attaches.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import cn.alvarel.alvarel2bv3.R;

public class ClearEditText extends AppCompatEditText
        implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    /**
     * 1 means hidden password text with the close_pas icon; 0 means visible text with the show_pas
     * icon.
     */
    private int passwordState = 1;
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 of the compound drawables is the right one; bounds must be set because
        // setCompoundDrawables draws with the drawable's own bounds.
        this.clearIcon = getCompoundDrawables()[2];
        if (this.clearIcon == null) {
            this.clearIcon = getResources().getDrawable(R.drawable.close_pas);
        }
        this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only a finished tap counts, and only while the icon is visible.
        if ((event.getAction() == MotionEvent.ACTION_UP) && (getCompoundDrawables()[2] != null)) {
            // The range from width - totalPaddingRight to width - paddingRight covers the right
            // drawable and its compound padding, so only taps there toggle.
            boolean bool = (event.getX() > getWidth() - getTotalPaddingRight()) && (event.getX() < getWidth() - getPaddingRight());
            if (bool && passwordState == 1) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                clearIcon = getResources().getDrawable(R.drawable.show_pas);
                passwordState = 0;
            } else if (bool) {
                setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                clearIcon = getResources().getDrawable(R.drawable.close_pas);
                passwordState = 1;
            }
            // Also runs when the tap missed the icon, which just reapplies the current icon.
            this.clearIcon.setBounds(0, 0, this.clearIcon.getIntrinsicWidth(), this.clearIcon.getIntrinsicHeight());
            setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], clearIcon, getCompoundDrawables()[3]);
        }

        // The event is always passed on, so cursor placement and focus still work.
        return super.onTouchEvent(event);
    }

    public void onFocusChange(View v, boolean hasFocus) {
        this.focused = hasFocus;
        if (hasFocus) {
            // Shows the icon on focus only if text is already present.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? this.clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Gated on focus, so text changes while unfocused keep the icon hidden.
        if (this.focused) {
            setClearIconVisible(s.length() > 0);
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void afterTextChanged(Editable s) {
    }

    public void setShakeAnimation() {
        // Five cycles over one second.
        setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int counts) {
        // The view moves only along x, by at most 10 px.
        Animation translateAnimation = new TranslateAnimation(0.0F, 10.0F, 0.0F, 0.0F);
        // CycleInterpolator follows a sine over counts cycles, so the view swings to +10 and -10
        // px and back; with 5 counts over 1000 ms each cycle lasts 200 ms.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000L);
        return translateAnimation;
    }
}
