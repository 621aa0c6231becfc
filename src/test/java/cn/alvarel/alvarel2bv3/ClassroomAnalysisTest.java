/*
 * Drives the classroom analysis screens through Robolectric against the school server that
 * AppDriver exposes as server. Each test signs in, opens the analysis screen from the index, then
 * follows taps from its record list into a question's statistics, a student's answers, recordings
 * or teaching statistics, and checks the texts the lists show. List lookups and row texts come
 * from the static helpers of ClassroomRecordsTest, which wait for a list to fill and lay it out so
 * its view holders exist. One test also checks that the shown rates do not follow the default
 * locale, which tearDown restores. It then checks that replies arriving after the statistics
 * screen is destroyed are handled.
 */
package cn.alvarel.alvarel2bv3;

import android.jiang.com.library.OkHttpTask;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiStuAnswerActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiStuAnswerDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiTiMuTongJiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiTongJiActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiShoukeActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiStuActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiVideoListActivity_;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import schoolserver.SchoolServer;

import static cn.alvarel.alvarel2bv3.ClassroomRecordsTest.list;
import static cn.alvarel.alvarel2bv3.ClassroomRecordsTest.root;
import static cn.alvarel.alvarel2bv3.ClassroomRecordsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classroom analysis by class, its statistics, a student's answers, screen recordings and teaching statistics. */
@RunWith(RobolectricTestRunner.class)
public class ClassroomAnalysisTest {

    /**
     * Created anew for each test and stopped in tearDown; every wait and every server change goes
     * through it.
     */
    private AppDriver app;
    /**
     * The analysis screen opened in setUp, the starting point of every test.
     */
    private KetangFenxiActivity_ analysis;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        IndexActivity_ index = app.signIn();
        // Started from the signed-in index screen; waitForActivity then hands back the instance so
        // its views can be looked up.
        KetangFenxiActivity_.intent(index).start();
        analysis = app.waitForActivity(KetangFenxiActivity_.class);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
        // Restores the locale captured at class load, since the first test switches the default to
        // Germany and a leftover locale would reach later tests in the same run.
        Locale.setDefault(DEFAULT_LOCALE);
    }

    /**
     * Read once when the class is initialised, before any test has changed the default.
     */
    private static final Locale DEFAULT_LOCALE = Locale.getDefault();

    /**
     * Casts the view with this id to TextView; an absent id gives a NullPointerException and a
     * view of another kind a ClassCastException, either of which fails the calling test.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the item with this text in the popup menu shown last. */
    private void choose(String item) {
        // Robolectric records the popup shown last, so this must follow the click that opened the
        // menu.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup menu = (ViewGroup) popup.getContentView();
        // Each child of the menu is cast to TextView, so a child of another kind fails with a
        // ClassCastException; the first child whose text equals the item is clicked and the search
        // stops.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (item.equals(((TextView) menu.getChildAt(i)).getText().toString())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no child matches, so a misspelt item fails the test instead of silently
        // doing nothing.
        throw new AssertionError("no menu item " + item);
    }

    @Test
    public void theRecordsOfAClassLeadToTheStatisticsOfAnExerciseAndAStudentsAnswers() {
        // Waits for all seven records of the class and lays them out so the rows read below are
        // bound.
        RecyclerView records = list(app, root(analysis), R.id.ktfx_recycle, 7);
        assertEquals(7, records.getAdapter().getItemCount());
        assertTrue(texts(records, 1).containsAll(Arrays.asList("练习", "认识钟表小练习", "正确率:", "66.7%")));
        assertTrue(texts(records, 3).containsAll(Arrays.asList("录屏", "认识钟表（课堂录屏）", "时长:")));
        assertTrue(texts(records, 4).containsAll(Arrays.asList("口算练习（一）", "平均分:", "5.7分")));
        // the rates read the same on a phone that writes a decimal comma
        Locale.setDefault(Locale.GERMANY);
        // The tap comes after the locale switch so the statistics are formatted under it: with a
        // decimal comma 5.7 would read 5,7 and the checks below would fail.
        records.findViewHolderForAdapterPosition(4).itemView.performClick();

        KeTangFenXiTongJiActivity_ statistics = app.waitForActivity(KeTangFenXiTongJiActivity_.class);
        assertEquals("口算练习（一）", text(statistics, R.id.topbar_center_title));
        // The summary fills in after the screen opens, so the test waits on the average before
        // reading the other summary fields.
        app.waitUntil("the summary", () -> "5.7".equals(text(statistics, R.id.tv_avg_correct_num)));
        assertEquals("66.7", text(statistics, R.id.tv_class_person_num));
        assertEquals("3", text(statistics, R.id.tv_commit_num));
        assertEquals("0", text(statistics, R.id.tv_un_commit_num));

        // Row 1 is the fill-in question whose picture answers are opened below.
        RecyclerView questions = list(app, root(statistics), R.id.recyclerView, 2);
        assertTrue(texts(questions, 1).contains("2.【填空】"));
        // a scored exercise's questions show their score rate: 5 and 2 points of a 5-point question
        assertTrue(texts(questions, 1).containsAll(Arrays.asList("得分率:", "70%")));
        questions.findViewHolderForAdapterPosition(1).itemView.performClick();
        KeTangFenXiTiMuTongJiDetailActivity_ question = app.waitForActivity(KeTangFenXiTiMuTongJiDetailActivity_.class);
        // One row per student who answered with pictures, naming the student and the count of
        // pictures.
        RecyclerView pictures = list(app, root(question), R.id.recyclerImg, 2);
        assertEquals(Arrays.asList("赵小丽1张"), texts(pictures, 0));
        assertEquals(Arrays.asList("陈小军1张"), texts(pictures, 1));

        // The student page is taken as the third fragment the support FragmentManager holds, so
        // the index depends on the order in which the statistics screen adds its pages.
        View studentsPage = statistics.getSupportFragmentManager().getFragments().get(2).getView();
        RecyclerView students = list(app, studentsPage, R.id.recyclerView, 3);
        // Both questions are worth 5 points, so 赵小丽's 5 and 5 make 10.0 of 10, 100%, and 陈小军's 5
        // and 2 make 7.0 of 10, 70%.
        assertEquals(Arrays.asList("2026004 赵小丽", "10.0", "100%"), texts(students, 0));
        assertEquals(Arrays.asList("2026005 陈小军", "7.0", "70%"), texts(students, 1));
        students.findViewHolderForAdapterPosition(1).itemView.performClick();
        KeTangFenXiStuAnswerActivity_ answers = app.waitForActivity(KeTangFenXiStuAnswerActivity_.class);
        RecyclerView answerList = list(app, root(answers), R.id.keguan_answer_recyclerView, 2);
        // Each answer shows the points won over the question's points; his 5/5 and 2/5 add up to
        // the 7.0 shown above.
        assertEquals(Arrays.asList("1.【选择】学生答案: C", "5/5"), texts(answerList, 0));
        assertEquals(Arrays.asList("2.【填空】学生答案: 见下面图片", "2/5"), texts(answerList, 1));
        answerList.findViewHolderForAdapterPosition(0).itemView.performClick();
        KeTangFenXiStuAnswerDetailActivity_ answer = app.waitForActivity(KeTangFenXiStuAnswerDetailActivity_.class);
        assertEquals("1.【选择】", text(answer, R.id.tv_title));
        assertEquals("学生答案: C", text(answer, R.id.tv_stu_answer));

        // the statistics are left before their replies come: the late replies find no page to fill
        CountDownLatch left = new CountDownLatch(1);
        // Counts the server calls that have got past the latch, so the wait below knows when all
        // three have been answered.
        AtomicInteger answered = new AtomicInteger();
        // Each of these three endpoints is held on the latch until the screen is destroyed and
        // then refused, so every reply reaches the app only after destruction.
        for (String api : Arrays.asList("lesson_record/exercise_abstract", "lesson_record/exercise_student_statistics",
                "lesson_new/record/question_statistics_v5")) {
            app.server.api(api, call -> {
                try {
                    left.await();
                } catch (InterruptedException e) {
                    // An interrupt fails the test instead of letting a reply go out early.
                    throw new AssertionError(e);
                }
                answered.incrementAndGet();
                // The refusal is the reply the app then has to handle with no screen left to show
                // it on.
                throw new SchoolServer.Refused(-1, "网络异常");
            });
        }
        // Taps the same exercise again to start a fresh statistics screen whose calls reach the
        // held endpoints.
        records.findViewHolderForAdapterPosition(4).itemView.performClick();
        // Robolectric does not launch started activities by itself, so the screen is built from
        // the intent just recorded and taken through setup, pause, stop and destroy before the
        // replies are released.
        Robolectric.buildActivity(KeTangFenXiTongJiActivity_.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().pause().stop().destroy();
        // Releases the three held handlers, only once the screen is destroyed.
        left.countDown();
        // Waits both for all three handlers and for OkHttp's dispatcher to have no running calls,
        // so every reply has been delivered to the app before the looper is run.
        app.waitUntil("the late replies", () -> answered.get() == 3
                && OkHttpTask.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0);
        // Runs what the replies posted to the main looper; a late callback that touched the
        // destroyed screen's views would throw here and fail the test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aStudentsRecordsTheRecordingsAndTheTeachingStatistics() {
        // Waits for the record list first so the switch below acts on a loaded screen.
        list(app, root(analysis), R.id.ktfx_recycle, 7);
        // Switches the analysis screen from its records to its student list; the second click
        // further down switches back.
        analysis.findViewById(R.id.ktfx_xuesheng).performClick();
        RecyclerView students = list(app, root(analysis), R.id.ktfx_stu_recycle, 3);
        assertEquals(Arrays.asList("2026006", "刘小芳"), texts(students, 2));
        // Row 2 is 刘小芳, whose own records then fill the student screen.
        students.findViewHolderForAdapterPosition(2).itemView.performClick();
        KetangFenxiStuActivity_ student = app.waitForActivity(KetangFenxiStuActivity_.class);
        assertEquals("刘小芳", student.getTitleView().getText().toString());
        RecyclerView records = list(app, root(student), R.id.ktfx_recycle, 5);
        assertEquals(5, records.getAdapter().getItemCount());
        // Her record of the clock exercise shows 1 right of 2 questions, and a record she did not
        // hand in shows 未提交.
        assertTrue(texts(records, 0).containsAll(Arrays.asList("认识钟表小练习", "正确 1 题", "/共2题")));
        assertTrue(texts(records, 4).containsAll(Arrays.asList("100以内数的认识", "未提交")));

        analysis.findViewById(R.id.ktfx_xuesheng).performClick();
        RecyclerView all = list(app, root(analysis), R.id.ktfx_recycle, 7);
        // Row 3 is the recording of the clock lesson, which opens the list of its two videos.
        all.findViewHolderForAdapterPosition(3).itemView.performClick();
        KetangFenxiVideoListActivity_ videos = app.waitForActivity(KetangFenxiVideoListActivity_.class);
        assertEquals("认识钟表（课堂录屏）", videos.getTitleView().getText().toString());
        assertEquals(2, list(app, root(videos), R.id.ketang_video_recycle, 2).getAdapter().getItemCount());

        // The centre title opens the popup menu that choose reads.
        analysis.getCenterTitle().performClick();
        choose("授课统计");
        KetangFenxiShoukeActivity_ teaching = app.waitForActivity(KetangFenxiShoukeActivity_.class);
        // Waits on the lesson count, then expects the time split into hours and minutes, 2小时 and
        // 40分钟.
        app.waitUntil("the teaching statistics", () -> "4次".equals(text(teaching, R.id.one_num1)));
        assertEquals("2小时", text(teaching, R.id.one_num2));
        assertEquals("40分钟", text(teaching, R.id.one_num2_2));
        assertEquals("1名", text(teaching, R.id.one_num3));
    }

    @Test
    public void aLessonsRecordShowsItsQuestionsAndAStudentsAnswersToIt() {
        RecyclerView records = list(app, root(analysis), R.id.ktfx_recycle, 7);
        // Row 5 is a lesson record at 44.4%; its statistics give per-question rates and, per
        // student, a count of right answers and a rate rather than points.
        assertTrue(texts(records, 5).containsAll(Arrays.asList("20以内的进位加法", "44.4%")));
        records.findViewHolderForAdapterPosition(5).itemView.performClick();
        KeTangFenXiTongJiActivity_ statistics = app.waitForActivity(KeTangFenXiTongJiActivity_.class);
        RecyclerView questions = list(app, root(statistics), R.id.recyclerView, 3);
        assertTrue(texts(questions, 0).containsAll(Arrays.asList("1.【选择】", "正确率:", "66.7%")));
        assertTrue(texts(questions, 2).containsAll(Arrays.asList("3.【解答】", "50%")));

        View studentsPage = statistics.getSupportFragmentManager().getFragments().get(2).getView();
        RecyclerView students = list(app, studentsPage, R.id.recyclerView, 3);
        // 陈小军 got 1 of the 3 questions right, shown as 1 and 33.3%.
        assertEquals(Arrays.asList("2026005 陈小军", "1", "33.3%"), texts(students, 1));
        students.findViewHolderForAdapterPosition(1).itemView.performClick();
        KeTangFenXiStuAnswerActivity_ answers = app.waitForActivity(KeTangFenXiStuAnswerActivity_.class);
        RecyclerView answerList = list(app, root(answers), R.id.keguan_answer_recyclerView, 3);
        // Answers are marked 正确 or 错误 rather than points: B right, √ and the picture answer wrong,
        // which gives the 1 of 3 above.
        assertEquals(Arrays.asList("1.【选择】学生答案: B", "正确"), texts(answerList, 0));
        assertEquals(Arrays.asList("2.【判断】学生答案: √", "错误"), texts(answerList, 1));
        assertEquals(Arrays.asList("3.【解答】学生答案: 见下面图片", "错误"), texts(answerList, 2));
    }

    @Test
    public void recordsAreFilteredByTypeAndAnEmptyListOfNamesIsRefused() {
        list(app, root(analysis), R.id.ktfx_recycle, 7);
        // Opens the type menu that choose then taps into.
        analysis.findViewById(R.id.ktfx_quanbu_layout).performClick();
        choose("录屏");
        // The filtering follows the tap, so the test waits for the count to drop from 7 to 2
        // before laying the list out.
        app.waitUntil("the recordings only", () -> ((RecyclerView) analysis.findViewById(R.id.ktfx_recycle)).getAdapter().getItemCount() == 2);
        RecyclerView recordings = list(app, root(analysis), R.id.ktfx_recycle, 2);
        assertTrue(texts(recordings, 0).contains("口算热身（课堂录屏）"));
        // The menu's label takes the chosen type.
        assertEquals("录屏", text(analysis, R.id.ktfx_quanbu));

        analysis.findViewById(R.id.ktfx_quanbu_layout).performClick();
        choose("练习");
        // The 练习 filter keeps 5 of the 7 records; the two recordings are the rest.
        app.waitUntil("the lessons and exercises", () -> ((RecyclerView) analysis.findViewById(R.id.ktfx_recycle)).getAdapter().getItemCount() == 5);
        RecyclerView exercises = list(app, root(analysis), R.id.ktfx_recycle, 5);
        exercises.findViewHolderForAdapterPosition(0).itemView.performClick();
        KeTangFenXiTongJiActivity_ statistics = app.waitForActivity(KeTangFenXiTongJiActivity_.class);
        // Waits for the summary so the tap below acts on a loaded screen.
        app.waitUntil("the summary", () -> "3".equals(text(statistics, R.id.tv_commit_num)));
        statistics.findViewById(R.id.tv_un_commit).performClick();
        // The tap only shows this toast, which the test takes as the sign that the list of names
        // is empty.
        assertEquals("暂无名单", ShadowToast.getTextOfLatestToast());
    }
}
