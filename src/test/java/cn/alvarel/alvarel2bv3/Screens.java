package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** What the notice and class card tests do to screens that AppDriver leaves to them: lists, results, popups. */
class Screens {

    /** Lays out a list (or any view) on a tall screen, so that its items exist and can be clicked. */
    static <T extends View> T layout(T view) {
        // An exact size of 480 by 4000 pixels makes a RecyclerView create all the rows of a short
        // list. Rows that would fall below 4000 pixels are still not created.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    /** The laid-out child of a list whose texts hold the text. */
    static View childWith(View list, String text) {
        // Only the list's direct children are searched, after a fresh layout, and the first match
        // wins.
        android.view.ViewGroup group = (android.view.ViewGroup) layout(list);
        for (int i = 0; i < group.getChildCount(); i++) {
            for (String shown : AppDriver.texts(group.getChildAt(i))) {
                if (shown.contains(text)) {
                    return group.getChildAt(i);
                }
            }
        }
        // The failure message lists every text the list shows, so a wrong label is easy to spot.
        throw new AssertionError("no item with " + text + " in " + AppDriver.texts(group));
    }

    /** Hands a finished screen's result to the screen that started it for one, as Android does. */
    static void returnResult(AppDriver app, Activity caller, Activity screen) {
        // The result code and intent are final only once the screen is finishing.
        app.waitUntil(screen.getClass().getSimpleName() + " to finish", screen::isFinishing);
        // The caller must have started this screen for a result, because the result is matched to
        // that request by the screen's intent.
        shadowOf(caller).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Answers a screen that the caller started for a result with this result, as the user would there: the
     * device's screens (picking pictures or a video, recording) that a test can't work.
     */
    static void answer(AppDriver app, Activity caller, Class<? extends Activity> screen, android.content.Intent data) {
        // A one-element array, because the lambda can only capture effectively final variables.
        final org.robolectric.shadows.ShadowActivity.IntentForResult[] request = new org.robolectric.shadows.ShadowActivity.IntentForResult[1];
        app.waitUntil(screen.getSimpleName(), () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next;
            // Drains every pending started-for-result request of the caller and keeps the last one
            // for this class. The others are used up and lost.
            while ((next = shadowOf(caller).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) {
                    request[0] = next;
                }
            }
            return request[0] != null;
        });
        // The answer is always RESULT_OK with the given data.
        shadowOf(caller).callOnActivityResult(request[0].requestCode, Activity.RESULT_OK, data);
    }

    /** Clicks the view with this id in the popup window shown last. */
    static void clickInPopup(int id) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
    }

    /** Calls an api of the school server as the signed-in user, the way the screens do; gives the reply's state and message. */
    static String call(AppDriver app, Activity screen, String api, String... params) {
        android.jiang.com.library.OkHttpRequest.Builder request = cn.alvarel.alvarel2bv3.utils.RequestFactory.createRoutedRequest(screen, "", api);
        // Params are name and value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.addParams(params[i], params[i + 1]);
        }
        final String[] reply = new String[1];
        request.build().execute(new cn.alvarel.alvarel2bv3.response.NormalCallBack<android.jiang.com.library.ws_ret>() {
            @Override
            public void onSuccess(android.jiang.com.library.ws_ret result) {
                // Success and failure give the same "state message" form, so callers compare a
                // single string.
                reply[0] = result.getState() + " " + result.getMsg();
            }

            @Override
            public void onFail(android.jiang.com.library.ws_ret ret) {
                reply[0] = ret.getState() + " " + ret.getMsg();
            }
        });
        // Waits for either callback. A reply that never comes ends in waitUntil's failure.
        app.waitUntil(api, () -> reply[0] != null);
        return reply[0];
    }

    /** Answers yes to the dialog shown last, which must ask this. */
    static void confirm(String question) {
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Fails with the dialog's texts rather than clicking yes on a different dialog.
        if (!textsContain(dialog.getWindow().getDecorView(), question)) {
            throw new AssertionError("the dialog asks " + AppDriver.texts(dialog.getWindow().getDecorView()));
        }
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Matches substrings, so a part of a longer label counts.
     */
    static boolean textsContain(View view, String text) {
        List<String> texts = AppDriver.texts(view);
        for (String shown : texts) {
            if (shown.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
