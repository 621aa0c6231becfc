package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Context;
import android.jiang.com.library.ws_ret;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * What the timetable, class, growth record and evaluation tests do on the screens: lay a screen out as a device
 * would (lists only make their rows then), find a text on it and click it, and load what a menu item loads
 * before it opens its screen.
 */
class RecordScreens {

    /** Measures and lays out the activity's window, 480 wide and tall enough for its lists' rows. */
    static View layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measured exactly 480 by 4000. The height lets RecyclerView and ListView bind every row,
        // so their texts can be found.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
        return root;
    }

    /** The visible texts of the laid-out activity. */
    static List<String> texts(Activity activity) {
        return AppDriver.texts(layout(activity));
    }

    /** The visible view under root whose text is exactly this (laid out first when it is the window). */
    static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        // The error lists the visible texts, to show what the screen held instead.
        if (found.isEmpty()) {
            throw new AssertionError("no text \"" + text + "\" in " + AppDriver.texts(root));
        }
        // When several views match, the first in depth-first order wins.
        return found.get(0);
    }

    static TextView find(Activity activity, String text) {
        return find(layout(activity), text);
    }

    private static void collect(View view, String text, List<TextView> found) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** Clicks the view (or the nearest clickable view around it) that shows this text. */
    static void click(Activity activity, String text) {
        View view = find(activity, text);
        // Climbs until a clickable view is found, or the parent is no longer a View at the top of
        // the window.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The grades and classes the feature menu loads (as FeatureFragment does) and hands to its 班级 item. */
    static GradeClassModel gradeClasses(AppDriver app, Context context) {
        final List<GradeClassModel> result = new ArrayList<>();
        final List<ws_ret> refused = new ArrayList<>();
        // Sends the same path and k12av header as the menu; the first argument is left empty as
        // shown.
        RequestFactory.createRoutedRequestNoConvert(context, "", "school_public/grade_class_power_merge")
                .addHeader("k12av", "1.1").build()
                .execute(new NormalCallBack<BaseModel<GradeClassModel>>() {
                    @Override
                    public void onSuccess(BaseModel<GradeClassModel> model) {
                        result.add(model.getData());
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        refused.add(ret);
                    }
                });
        // Waits for either outcome, so a refusal ends the wait at once.
        app.waitUntil("the grades and classes", () -> !result.isEmpty() || !refused.isEmpty());
        if (result.isEmpty()) {
            // A refusal fails with the server's message rather than a null model.
            throw new AssertionError("grade_class_power_merge refused: " + refused.get(0).getMsg());
        }
        return result.get(0);
    }
}
