/*
 * Shows a bottom action sheet from a fragment with no view of its own: onCreateView builds a
 * dimmed background and a bottom panel of buttons and adds them straight to the activity's decor
 * view. ActionSheetBuilder packs the cancel title, other titles and touch-outside flag into
 * fragment arguments, creates the fragment and shows it with a back-stack entry. Clicks are told
 * apart by view id: cancel 100, other buttons 101 upward, background 10. However the sheet goes
 * away, onDestroyView animates it out, removes the views after the animation and tells the
 * listener whether it was a cancel.
 */
package cn.alvarel.alvarel2bv3.widget;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS-like action sheet: a list of buttons and a cancel button that slide up from the bottom of the window.
 * It is a Fragment shown through a FragmentManager; build it with createBuilder(context, fragmentManager).
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

    private static final String ARG_CANCEL_TITLE = "cancel_title";
    private static final String ARG_OTHER_TITLES = "other_titles";
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    /**
     * Item buttons take ids 101, 102, ..., so an item's index is its id minus 101; BG_VIEW_ID sits
     * below this range and never clashes with it.
     */
    private static final int CANCEL_BUTTON_ID = 100;
    private static final int BG_VIEW_ID = 10;
    /**
     * Milliseconds for every in and out animation, and the delay before the views are removed from
     * the decor view.
     */
    private static final int ANIMATION_DURATION = 200;
    private static final int COLOR_BUTTON_TEXT = 0xFF007AFF;
    /**
     * The 0xF2 alpha leaves the buttons slightly translucent over the dimmed background.
     */
    private static final int COLOR_BUTTON = 0xF2FFFFFF;
    private static final int COLOR_BUTTON_PRESSED = 0xF2E5E5E5;

    /**
     * Starts true so the first show() goes through; after that it keeps show and dismiss from
     * running twice in a row.
     */
    private boolean dismissed = true;
    private ActionSheetListener listener;
    private View rootView;
    private LinearLayout panel;
    private ViewGroup group;
    private View background;
    /**
     * Stays true unless an item button was clicked, so cancel, background taps and popping the
     * back stack all count as cancel in onSheetDismissed.
     */
    private boolean isCancel = true;

    /**
     * index is the 0-based position among the other-button titles; isCancel is false only after an
     * item click.
     */
    public interface ActionSheetListener {

        void onSheetItemClick(ActionSheet actionSheet, int index);

        void onSheetDismissed(ActionSheet actionSheet, boolean isCancel);
    }

    public static ActionSheetBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ActionSheetBuilder(context, fragmentManager);
    }

    /**
     * Adds the fragment with no container and records a back-stack entry, so popping the stack
     * removes it; commitAllowingStateLoss lets this run even after the activity's state was saved.
     */
    public void show(FragmentManager manager, String tag) {
        if (!dismissed) {
            return;
        }
        dismissed = false;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Pops the entry added by show and also removes the fragment in its own transaction; either
     * way onDestroyView runs the exit animation.
     */
    public void dismiss() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    public void setListener(ActionSheetListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Closes the soft keyboard of the focused view before the sheet appears.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getActivity().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
        rootView = createView();
        // The sheet is attached to the window's decor view, not to a fragment container, so it
        // covers the whole activity window.
        group = (ViewGroup) getActivity().getWindow().getDecorView();
        // Needs createView to have run first, since it fills panel.
        createItems();
        group.addView(rootView);
        background.startAnimation(createAlphaInAnimation());
        panel.startAnimation(createTranslationInAnimation());
        // Returns the base result, so the fragment has no view; everything visible lives in
        // rootView.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The out animations keep their end state (fillAfter) until the delayed removal, so the
        // panel does not snap back for a frame.
        panel.startAnimation(createTranslationOutAnimation());
        background.startAnimation(createAlphaOutAnimation());
        // Removal waits ANIMATION_DURATION so the exit animation can play; group and rootView are
        // kept in fields for this.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                group.removeView(rootView);
            }
        }, ANIMATION_DURATION);
        if (listener != null) {
            listener.onSheetDismissed(this, isCancel);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // A background tap does nothing unless cancelable on touch outside was set; the sheet
        // stays open.
        if (v.getId() == BG_VIEW_ID && !getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
            return;
        }
        if (v.getId() != CANCEL_BUTTON_ID && v.getId() != BG_VIEW_ID) {
            isCancel = false;
            if (listener != null) {
                // Example: id 103 gives 103 - 100 - 1 = 2, the third title.
                listener.onSheetItemClick(this, v.getId() - CANCEL_BUTTON_ID - 1);
            }
        }
        // Cancel, allowed background taps and item clicks all end here.
        dismiss();
    }

    private View createView() {
        FrameLayout parent = new FrameLayout(getActivity());
        parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        background = new View(getActivity());
        background.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Black at alpha 136 of 255, about 53% dim; being clickable, the background also takes the
        // taps meant for the activity below.
        background.setBackgroundColor(Color.argb(136, 0, 0, 0));
        background.setId(BG_VIEW_ID);
        background.setOnClickListener(this);

        panel = new LinearLayout(getActivity());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Bottom gravity with wrap-content height pins the panel to the bottom edge.
        params.gravity = Gravity.BOTTOM;
        panel.setLayoutParams(params);
        panel.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(10);
        panel.setPadding(padding, padding, padding, padding);

        parent.addView(background);
        parent.addView(panel);
        return parent;
    }

    private void createItems() {
        String[] titles = getArguments().getStringArray(ARG_OTHER_TITLES);
        if (titles != null) {
            for (int i = 0; i < titles.length; i++) {
                TextView button = createButton(titles[i], CANCEL_BUTTON_ID + i + 1);
                // Only the first and last item buttons get rounded corners, so the items read as
                // one rounded block.
                button.setBackground(createButtonBackground(cornersFor(i, titles.length)));
                LinearLayout.LayoutParams params = createButtonLayoutParams();
                if (i > 0) {
                    // The 1 px gap between item buttons shows as a thin separator line.
                    params.topMargin = 1;
                }
                panel.addView(button, params);
            }
        }
        // The cancel button is always added, even with no other titles; a title never set stays
        // null and shows blank.
        TextView cancelButton = createButton(getArguments().getString(ARG_CANCEL_TITLE), CANCEL_BUTTON_ID);
        cancelButton.getPaint().setFakeBoldText(true);
        // All four corners rounded, since the cancel button stands apart from the items.
        cancelButton.setBackground(createButtonBackground(new float[]{1, 1, 1, 1}));
        LinearLayout.LayoutParams params = createButtonLayoutParams();
        params.topMargin = dp(10);
        panel.addView(cancelButton, params);
    }

    private TextView createButton(String title, int id) {
        TextView button = new TextView(getActivity());
        button.setId(id);
        button.setText(title);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(COLOR_BUTTON_TEXT);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        button.setClickable(true);
        button.setOnClickListener(this);
        return button;
    }

    private LinearLayout.LayoutParams createButtonLayoutParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(50));
    }

    /**
     * Top-left, top-right, bottom-right, bottom-left rounding (1 = rounded) of the i-th of count buttons.
     */
    private float[] cornersFor(int i, int count) {
        // Example with count 3: i = 0 gives {1,1,0,0}, i = 1 gives {0,0,0,0}, i = 2 gives
        // {0,0,1,1}; with count 1 the single button gets {1,1,1,1}.
        float top = i == 0 ? 1 : 0;
        float bottom = i == count - 1 ? 1 : 0;
        return new float[]{top, top, bottom, bottom};
    }

    private Drawable createButtonBackground(float[] corners) {
        StateListDrawable drawable = new StateListDrawable();
        // The pressed entry must be added before the empty state set, because StateListDrawable
        // takes the first match and the empty set matches every state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, createShape(COLOR_BUTTON_PRESSED, corners));
        drawable.addState(new int[]{}, createShape(COLOR_BUTTON, corners));
        return drawable;
    }

    private GradientDrawable createShape(int color, float[] corners) {
        float r = dp(12);
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // GradientDrawable wants an x and y radius per corner, so each flag is scaled by 12dp and
        // written twice, in top-left, top-right, bottom-right, bottom-left order.
        shape.setCornerRadii(new float[]{corners[0] * r, corners[0] * r, corners[1] * r, corners[1] * r,
                corners[2] * r, corners[2] * r, corners[3] * r, corners[3] * r});
        return shape;
    }

    private Animation createTranslationInAnimation() {
        // Y goes from 1 to 0 of the panel's own height: it slides up from just below its final
        // place.
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        an.setDuration(ANIMATION_DURATION);
        return an;
    }

    private Animation createAlphaInAnimation() {
        AlphaAnimation an = new AlphaAnimation(0, 1);
        an.setDuration(ANIMATION_DURATION);
        return an;
    }

    private Animation createTranslationOutAnimation() {
        TranslateAnimation an = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
        an.setDuration(ANIMATION_DURATION);
        an.setFillAfter(true);
        return an;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation an = new AlphaAnimation(1, 0);
        an.setDuration(ANIMATION_DURATION);
        an.setFillAfter(true);
        return an;
    }

    private int dp(float value) {
        // The cast truncates, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    public static class ActionSheetBuilder {

        private final Context context;
        private final FragmentManager fragmentManager;
        private String cancelButtonTitle;
        private String[] otherButtonTitles;
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;

        public ActionSheetBuilder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public ActionSheetBuilder setCancelButtonTitle(String title) {
            cancelButtonTitle = title;
            return this;
        }

        public ActionSheetBuilder setOtherButtonTitles(String... titles) {
            otherButtonTitles = titles;
            return this;
        }

        public ActionSheetBuilder setCancelableOnTouchOutside(boolean cancelable) {
            cancelableOnTouchOutside = cancelable;
            return this;
        }

        public ActionSheetBuilder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The titles and flag go into the arguments so Fragment.instantiate stores them on the
         * sheet; the listener cannot go in a Bundle and is set on the instance directly.
         */
        public ActionSheet show() {
            Bundle args = new Bundle();
            args.putString(ARG_CANCEL_TITLE, cancelButtonTitle);
            args.putStringArray(ARG_OTHER_TITLES, otherButtonTitles);
            args.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
            ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(context, ActionSheet.class.getName(), args);
            actionSheet.setListener(listener);
            actionSheet.show(fragmentManager, "actionSheet");
            return actionSheet;
        }
    }
}
