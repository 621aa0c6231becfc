/*
 * Exercises the attendance statistics screen end to end: each test signs in through AppDriver,
 * opens the screen for one class with a power extra, and lets the main looper run until the
 * server's answer is shown. Checks read the count texts and the visibility of the signing panel.
 * The whole-class sign-in and sign-out go through a confirmation dialog's positive button, and
 * their effect is checked on screen, in the latest toast and in the server's stored JSON through
 * today(). Setup order matters: the device clock is moved to the real time before signIn, so the
 * calendar opens on today.
 */
package cn.alvarel.alvarel2bv3;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CalendarView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.AttendanceStatisticsActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;

/** A class's attendance by month (today's counts) and signing the whole class in and out. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

    private AppDriver app;
    /**
     * The index screen of the signed-in session; open() uses it as the context that starts the
     * attendance screen.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // the calendar starts at the device's date: today, not the test clock's 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets a new AppDriver from setUp, so the server it started has to be shut down
        // here.
        app.stop();
    }

    /** As the class card menu's attendance item opens it (class id as text, the menu's power). */
    private AttendanceStatisticsActivity_ open(String classId, int power) {
        // Starting only records the intent; waitForActivity then finds it and creates the
        // activity, so the screen it returns is already set up.
        AttendanceStatisticsActivity_.intent(index).extra("class_id", classId).extra("power", power).start();
        return app.waitForActivity(AttendanceStatisticsActivity_.class);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void todaysCountsShowAndTheClassIsSignedInAndOut() {
        AttendanceStatisticsActivity_ screen = open("2", 1);
        View root = screen.getWindow().getDecorView();
        // The detail row turning visible marks the server's counts as arrived; asserting earlier
        // would read the layout's initial texts.
        app.waitUntil("today's counts", () -> root.findViewById(R.id.ll_setup_detail).getVisibility() == View.VISIBLE);
        assertEquals("考勤统计", screen.getTitleView().getText().toString());
        // Each count is a label, a newline and a number; for class 2, 3 expected minus 1 arrived
        // gives the 2 not arrived.
        assertEquals("应到\n3", text(root, R.id.tv_come));
        assertEquals("实到\n1", text(root, R.id.tv_arrived));
        assertEquals("迟到\n1", text(root, R.id.tv_late));
        assertEquals("未到\n2", text(root, R.id.tv_non_arrived));
        // With power 1 the sign-in/sign-out panel is shown.
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_setup).getVisibility());

        // Tapping sign-in opens a confirmation dialog; only its positive button sends the request.
        root.findViewById(R.id.tv_qian_tdao).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The arrived count reaching 3 is the wait condition; after it the toast is checked and
        // not arrived is 3 − 3 = 0.
        app.waitUntil("everybody signed in", () -> "实到\n3".equals(text(root, R.id.tv_arrived)));
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        assertEquals("未到\n0", text(root, R.id.tv_non_arrived));

        root.findViewById(R.id.tv_qian_tui).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Sign-out is waited on through its toast; the server's record for today then lists all 3
        // students as signed out.
        app.waitUntil("everybody signed out", () -> "签退成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, today(2).getAsJsonArray("signed_out").size());
    }

    @Test
    public void withoutPowerNothingIsSetUpAndAMonthWithoutRecordsShowsNoCounts() {
        // Class 1 with power 0: the counts still load (2 arrived) but the signing panel stays
        // hidden.
        AttendanceStatisticsActivity_ screen = open("1", 0);
        View root = screen.getWindow().getDecorView();
        app.waitUntil("today's counts", () -> root.findViewById(R.id.ll_setup_detail).getVisibility() == View.VISIBLE);
        assertEquals("实到\n2", text(root, R.id.tv_arrived));
        assertEquals(View.GONE, root.findViewById(R.id.ll_setup).getVisibility());

        // Class 3 has no records this month, so the only sign of the server's answer is the toast,
        // which is what the wait watches; neither row is then shown.
        AttendanceStatisticsActivity_ empty = open("3", 1);
        app.waitUntil("the server's answer", () -> "本月暂无考勤记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, empty.findViewById(R.id.ll_setup_detail).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.ll_setup).getVisibility());
    }

    @Test
    public void aPastDayPickedOnTheCalendarHasNoSigning() throws Exception {
        AttendanceStatisticsActivity_ screen = open("2", 1);
        View root = screen.getWindow().getDecorView();
        // Waiting for the panel first makes sure the later GONE comes from the picked day, not
        // from a screen still loading.
        app.waitUntil("today's signing", () -> root.findViewById(R.id.ll_setup).getVisibility() == View.VISIBLE);
        Calendar yesterday = Calendar.getInstance();
        // Calendar.add rolls back across a month or year start, so this is always the previous
        // day.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        pick((CalendarView) root.findViewById(R.id.cv_time), yesterday);
        app.waitUntil("yesterday without signing", () -> root.findViewById(R.id.ll_setup).getVisibility() == View.GONE);
    }

    /** The teacher taps a day: the calendar's date changes and its listener hears it. */
    private static void pick(CalendarView calendar, Calendar day) throws Exception {
        // setDate moves the shown date; the date-change listener is then called by the test
        // itself, reached by reflection.
        calendar.setDate(day.getTimeInMillis());
        // CalendarView keeps its listener in a delegate object held in mDelegate; the listener
        // field is looked up on the delegate's runtime class, so both field names must match the
        // Android version the tests run on.
        Field delegate = CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object shown = delegate.get(calendar);
        Field listener = shown.getClass().getDeclaredField("mOnDateChangeListener");
        listener.setAccessible(true);
        ((CalendarView.OnDateChangeListener) listener.get(shown)).onSelectedDayChange(calendar,
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    private JsonObject today(int classId) {
        // The key is today's date in yyyy-MM-dd, the form the server's day records hold.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Walks the days of school s1; the first record matching both class id and date is
        // returned.
        for (JsonElement day : app.server.data().getAsJsonObject("attendance").getAsJsonObject("s1").getAsJsonArray("days")) {
            if (day.getAsJsonObject().get("class_id").getAsInt() == classId
                    && date.equals(day.getAsJsonObject().get("date").getAsString())) {
                return day.getAsJsonObject();
            }
        }
        // With no match the test fails here instead of going on with null.
        throw new AssertionError("no attendance today for class " + classId);
    }
}
