package cn.alvarel.alvarel2bv3;

import android.view.View;
import android.webkit.WebView;
import android.widget.TableLayout;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KeChengBiaoActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The timetable of the feature menu (我的课程): the school's timetable page, whose filter picks a class,
 * a teacher or a classroom; the chosen timetable is drawn natively from the stand-in server's timetables.
 */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {

    private AppDriver app;
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Each test starts signed in on the index screen.
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private KeChengBiaoActivity_ openTimetable() {
        // the feature menu's item 34 (我的课程)
        KeChengBiaoActivity_.intentBuilder(index).extra("url", "app/schedule/app_schedule/index").start();
        return app.waitForActivity(KeChengBiaoActivity_.class);
    }

    /** The page opens an app link, as its filter and its cancel button do. */
    private static void pageOpens(KeChengBiaoActivity_ timetable, String link) {
        WebView page = (WebView) timetable.findViewById(R.id.webview);
        // Passing the link to the WebViewClient is how a navigation from the page reaches the
        // screen.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
    }

    /** The texts of the drawn timetable (and its classrooms), once the server's timetable is in. */
    private List<String> timetable(KeChengBiaoActivity_ timetable, String link) {
        TableLayout table = (TableLayout) timetable.findViewById(R.id.kechengbiao_table);
        // The old rows are removed, so the wait below ends only when the new timetable is drawn.
        // On the first call there is no table yet.
        if (table != null) {
            table.removeAllViews();
        }
        pageOpens(timetable, link);
        app.waitUntil("the timetable", () -> timetable.findViewById(R.id.kechengbiao_table) != null
                && ((TableLayout) timetable.findViewById(R.id.kechengbiao_table)).getChildCount() > 0);
        // Laid out first, so the texts come from views that are in place.
        RecordScreens.layout(timetable);
        return AppDriver.texts(timetable.findViewById(R.id.kechengbiao_container));
    }

    @Test
    public void theTimetablePageFiltersToAClassATeacherAndAClassroom() {
        KeChengBiaoActivity_ timetable = openTimetable();
        WebView page = (WebView) timetable.findViewById(R.id.webview);
        assertEquals("http://b.campus.example/app/schedule/app_schedule/index", shadowOf(page).getLastLoadedUrl());
        // The menu button runs the page's filter script.
        timetable.menuClick(null);
        assertEquals("javascript:schedule_filter()", shadowOf(page).getLastLoadedUrl());

        // a class: its lessons with their teachers, the morning reading row (courses only), the common times
        // (rows by class hour id), its classroom
        List<String> texts = timetable(timetable, "k12tob://schedule?type=12&class_id=2");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("周一", "周五", "数学", "李明", "语文", "王芳",
                "4 公共时段...", "6 公共时段...", "广知楼102")));
        // The reading row is found by its time label. The next five texts are its courses for
        // Monday to Friday: indexes reading + 1 to reading + 5.
        int reading = texts.indexOf("07:40\n  -\n08:00");
        assertEquals(Arrays.asList("语文", "数学", "语文", "数学", "语文"), texts.subList(reading + 1, reading + 6));

        // a teacher (李明): each grade's lessons with the class, and the classes' classrooms
        texts = timetable(timetable, "k12tob://schedule?type=14&teacher_id=12");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("数学", "一年级2班", "二年级1班",
                "一年级2班:广知楼102", "二年级1班:广知楼201")));
        // A teacher's timetable names the classes, not other teachers.
        assertFalse(texts.contains("王芳"));

        // a teacher in one grade: only that grade's lessons
        texts = timetable(timetable, "k12tob://schedule?type=13&grade_id=2&teacher_id=12");
        assertTrue(texts.contains("二年级1班"));
        assertFalse(texts.contains("一年级2班"));

        // a classroom: each lesson names its class
        texts = timetable(timetable, "k12tob://schedule?type=11&classroom_id=3&class_id=3&curriculum_id=1");
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("英语二年级1班", "赵强", "数学二年级1班", "李明", "广知楼201")));
    }

    @Test
    public void aTeacherWithoutLessonsGetsNoTimetableAndCancelGoesBack() {
        KeChengBiaoActivity_ timetable = openTimetable();
        pageOpens(timetable, "k12tob://schedule?type=14&teacher_id=99");
        // A teacher without lessons gets the server's "暂无数据" toast, and no rows are drawn.
        app.waitUntil("the server's answer", () -> "暂无数据".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TableLayout) timetable.findViewById(R.id.kechengbiao_table)).getChildCount());

        // the page's cancel link first closes the timetable, then the screen
        pageOpens(timetable, "k12tob://cancel_filter");
        // The first cancel only hides the drawn timetable. The screen stays open until the second
        // one.
        assertEquals(View.GONE, timetable.findViewById(R.id.kechengbiao_container).getVisibility());
        assertFalse(timetable.isFinishing());
        pageOpens(timetable, "k12tob://cancel_filter");
        assertTrue(timetable.isFinishing());
    }
}
