package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import schoolserver.SchoolServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app as a user would, against the stand-in school server: used by the tests and the start.
 */
public class AppDriver {

    /**
     * Public so tests can read and edit the server's data directly.
     */
    public final SchoolServer server;
    /**
     * Intents the app started that no wait has taken yet; they are listed in the timeout message.
     */
    private final List<Intent> started = new ArrayList<>();

    public AppDriver() throws Exception {
        server = new SchoolServer().start();
        // The app's endpoints are static fields, so they are pointed at this server before any
        // screen starts.
        RequestFactory.routeUrl = server.url("/api/route");
        RequestFactory.updateUrl = server.url("/v1/public/getLast");
        RequestFactory.appServerUrl = server.url("/");
        push.vendor.PushVendor.setEnabled(true);
        // the app keeps static state (its preferences handle, open screens) that outlives a test's application
        PrefsUtils.clearAll(RuntimeEnvironment.getApplication());
        AppManager.getAppManager().finishAllActivity(null);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Granted up front, since Robolectric reports permissions as denied until they are
        // granted.
        app.grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    /** Lets the main looper run (and time pass) until the condition holds; fails after 10 s. */
    public void waitUntil(String what, BooleanSupplier condition) {
        // The 10 s limit is wall time. Each round advances the looper by 100 ms of clock time, and
        // the short sleep lets other threads, such as the server's, answer.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; started " + started
                        + ", last toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app to start an activity of this class and creates it, as Android would. */
    public <T extends Activity> T waitForActivity(final Class<T> type) {
        waitUntil(type.getSimpleName(), () -> {
            Intent next;
            // Drains every started intent into the list, so intents for other classes stay for
            // later waits.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(next);
            }
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    return true;
                }
            }
            return false;
        });
        for (Intent intent : started) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                // Removed so a later wait for the same class needs a new start. Returning right
                // after the removal keeps the loop from going on over a changed list.
                started.remove(intent);
                // setup runs create, start, resume and makes the activity visible, like a launch
                // on a device.
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        // Not reached: the wait returns only once a match is in the list.
        throw new AssertionError();
    }

    /**
     * Signs in as a user does: LauncherActivity_, the login form, and (for an account of several schools)
     * the n-th school (1-based) in the account list; gives the index screen.
     */
    public cn.alvarel.alvarel2bv3.activity.IndexActivity_ signIn(String user, String password, int school) {
        launch(cn.alvarel.alvarel2bv3.activity.LauncherActivity_.class);
        cn.alvarel.alvarel2bv3.activity.LoginActivity_ login = waitForActivity(cn.alvarel.alvarel2bv3.activity.LoginActivity_.class);
        ((android.widget.EditText) login.findViewById(R.id.login_username_edit)).setText(user);
        ((android.widget.EditText) login.findViewById(R.id.login_password_edit)).setText(password);
        login.findViewById(R.id.loginBtn).performClick();
        // school 0 skips the account dialog, for an account with a single school.
        if (school > 0) {
            android.support.v7.widget.RecyclerView accounts = waitForDialogView(R.id.rlv_select_account);
            // Measured and laid out by hand at 480×800, so its rows exist as children before the
            // click.
            accounts.measure(0, 0);
            accounts.layout(0, 0, 480, 800);
            // school is 1-based.
            accounts.getChildAt(school - 1).performClick();
        }
        return waitForActivity(cn.alvarel.alvarel2bv3.activity.IndexActivity_.class);
    }

    /** Signs in as 李明 (one school, 实验小学 s1, teacher of 数学 in 一年级2班 and 二年级1班, head of 一年级2班). */
    public cn.alvarel.alvarel2bv3.activity.IndexActivity_ signIn() {
        return signIn("liming", "k12pass", 0);
    }

    /** Waits for a showing dialog that holds the view with this id, and gives the view. */
    @SuppressWarnings("unchecked")
    public <T extends View> T waitForDialogView(final int id) {
        // An array, so the lambda can hand the found view out.
        final View[] found = new View[1];
        waitUntil("a dialog with view " + id, () -> {
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && dialog.findViewById(id) != null) {
                    found[0] = dialog.findViewById(id);
                    return true;
                }
            }
            return false;
        });
        return (T) found[0];
    }

    public <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** The texts of the visible text views under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view leaves out its whole subtree; views with empty text are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
