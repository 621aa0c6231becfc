/*
 * Drives the app's paper-marking screens under Robolectric and checks both what they show and what
 * the server module "marking" ends up storing. Each test signs in fresh and reaches marking
 * through the marking-system feature, the home feed's task cards, the messages tab or the
 * class-group menu. The helpers openTasks, openJobs and openScoring click through and wait for
 * each activity and its list to fill. After a submit, settled waits for the progress dialog to
 * close before mark reads the stored marks. The last test calls the marking endpoints directly to
 * check each refusal message.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.ScoreActivity;
import cn.alvarel.alvarel2bv3.activity.UseHelpActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanJobListActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanMarkActivity_;
import cn.alvarel.alvarel2bv3.activity.YueJuanXiTongActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanListActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanXiangqingActivity_;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paper marking from the marking system, the feed's tasks and the class group menu, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MarkingTest {

    /**
     * A new driver is created for every test; its server holds the module that mark reads.
     */
    private AppDriver app;
    /**
     * The signed-in home screen from signIn, and the starting point of every navigation below.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Signing in before each test means every test starts from the home screen with its own
        // driver.
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // Pairs with the sign-in above, ending the driver that this test used.
        app.stop();
    }

    /** The shown list with this id on the screen once it holds this many items, laid out. */
    private RecyclerView list(android.app.Activity screen, int id, int items) {
        RecyclerView list = (RecyclerView) screen.findViewById(id);
        // The count must equal items exactly, so a list that overshoots keeps the wait going just
        // as an unfilled one does.
        app.waitUntil(items + " items", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == items);
        // Children exist only after a layout pass, and getChildAt and childWith below depend on
        // them.
        RecordScreens.layout(screen);
        return list;
    }

    /** The marks of paper 1 of 实验小学 for the task and student, as the store keeps them. */
    private JsonObject mark(int taskId, int studentId, int position) {
        // Reads the first paper of entry s1 in the stored module; marks are matched on task,
        // student and position together.
        JsonObject paper = app.server.module("marking").getAsJsonObject("s1").getAsJsonArray("papers").get(0).getAsJsonObject();
        for (JsonElement element : paper.getAsJsonArray("marks")) {
            JsonObject mark = element.getAsJsonObject();
            // Position separates a paper's marks: single-marked checks read position 1, the
            // sub-question test reads 2 and the arbitration test reads 3.
            if (mark.get("task_id").getAsInt() == taskId && mark.get("student_id").getAsInt() == studentId
                    && mark.get("position").getAsInt() == position) {
                return mark;
            }
        }
        // Null when no mark matches, which the refusal test relies on to show that a rejected
        // score stored nothing.
        return null;
    }

    /** Waits until the screen's requests are answered (it shows no progress any more). */
    private void settled(BaseActivity screen) {
        // A null dialog counts as settled, which covers a screen that never showed progress.
        app.waitUntil("the screen's requests", () -> screen.progressDialog == null || !screen.progressDialog.isShowing());
    }

    private static String text(android.app.Activity screen, int id) {
        // Searching from the decor view finds the id anywhere in the window; the view must be a
        // TextView or a subclass.
        return text(screen.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The marking system's papers, then a paper's tasks (after 去阅卷). */
    private YueJuanActivity_ openTasks() {
        ExamsTest.openFeature(app, index, "阅卷系统");
        YueJuanXiTongActivity_ system = app.waitForActivity(YueJuanXiTongActivity_.class);
        RecyclerView papers = list(system, R.id.yuejuan_xitong_rv, 3);
        // Clicks the row's mark button rather than the row itself, because clicking the whole row
        // opens the detail screen instead (see the detail test).
        Screens.childWith(papers, "一年级数学期中检测").findViewById(R.id.item_yuejuan_xitong_mark).performClick();
        YueJuanActivity_ tasks = app.waitForActivity(YueJuanActivity_.class);
        // Six rows: the 批阅任务 header, three questions, the 仲裁任务 header and one arbitration row, so
        // row 1 is 第13题 and row 5 is arbitration.
        list(tasks, R.id.yuejuan_recycler, 6);
        return tasks;
    }

    /** The index's 全部 page: its first marking task opens the paper's questions. */
    private YueJuanJobListActivity_ openJobs() {
        // The feed is laid out again on every poll, because its texts come only from laid-out
        // children.
        app.waitUntil("the marking tasks", () -> index.findViewById(R.id.dongtai_index_rv) != null && Screens.textsContain(
                Screens.layout((RecyclerView) index.findViewById(R.id.dongtai_index_rv)), "您有2条阅卷任务"));
        RecyclerView feed = (RecyclerView) index.findViewById(R.id.dongtai_index_rv);
        Screens.childWith(feed, "一年级数学期中检测").findViewById(R.id.item_yuejuan_index_layout).performClick();
        return app.waitForActivity(YueJuanJobListActivity_.class);
    }

    /**
     * Position is a child index in the laid-out task list, for example 1 for 第13题 or 5 for the
     * arbitration row.
     */
    private ScoreActivity openScoring(YueJuanActivity_ tasks, int position) {
        ((RecyclerView) tasks.findViewById(R.id.yuejuan_recycler)).getChildAt(position).performClick();
        ScoreActivity score = app.waitForActivity(ScoreActivity.class);
        // Waits for the paper and for the score grid's adapter, then for the requests to finish,
        // so the grid buttons can be found afterwards.
        app.waitUntil("the paper to mark", () -> score.findViewById(R.id.content_layout).isShown()
                && ((RecyclerView) score.findViewById(R.id.right_recycler)).getAdapter() != null);
        settled(score);
        RecordScreens.layout(score);
        return score;
    }

    @Test
    public void markingSystemListsThePapersAndAMarkerScoresTheNextPaper() {
        ExamsTest.openFeature(app, index, "阅卷系统");
        YueJuanXiTongActivity_ system = app.waitForActivity(YueJuanXiTongActivity_.class);
        List<String> papers = AppDriver.texts(list(system, R.id.yuejuan_xitong_rv, 3));
        assertTrue(papers.containsAll(Arrays.asList("2025学年第一学期一年级数学期中检测 【数学】", "一年级  共6份试卷", "阅卷中",
                "2025学年第一学期二年级数学第五单元检测 【数学】", "暂停中", "2025学年第一学期一年级数学第一次月考 【数学】")));
        // A paper in another subject must stay out of this marker's list.
        assertFalse("王芳's 语文 paper", papers.contains("2025学年第一学期一年级语文期中检测 【语文】"));
        Screens.childWith(list(system, R.id.yuejuan_xitong_rv, 3), "一年级数学期中检测").findViewById(R.id.item_yuejuan_xitong_mark).performClick();

        YueJuanActivity_ tasks = app.waitForActivity(YueJuanActivity_.class);
        List<String> shown = AppDriver.texts(list(tasks, R.id.yuejuan_recycler, 6));
        assertEquals(Arrays.asList("批阅任务", "第13题", "单评", "我已批阅1份", "第14题", "双评", "我已批阅0份", "第15题", "单评",
                "我已批阅0份", "仲裁任务", "第14题", "双评", "我已批阅0份  已仲裁0份  共1份仲裁卷"), shown);
        assertEquals("共6份试卷", text(tasks, R.id.yuejuan_num));

        ScoreActivity score = openScoring(tasks, 1);
        // The counter starts at 1/4 and the full mark of 8 is what makes a score of 9 fail in the
        // refusal test.
        assertEquals("1/4", text(score, R.id.biaoji));
        assertEquals("满分8分", text(score, R.id.manfen));
        Screens.childWith(score.findViewById(R.id.right_recycler), "6").performClick();
        assertEquals("得6分", text(score, R.id.score));
        score.findViewById(R.id.tijiao).performClick();
        // Submitting moves the counter to 2/4.
        app.waitUntil("the next paper", () -> "2/4".equals(text(score, R.id.biaoji)));
        settled(score);
        // The stored score is a string inside an array and records teacher 12 as the marker.
        assertEquals("6", mark(11, 101, 1).getAsJsonArray("scores").get(0).getAsString());
        assertEquals(12, mark(11, 101, 1).get("teacher_id").getAsInt());

        score.findViewById(R.id.score_back).performClick();
        Screens.returnResult(app, tasks, score);
        // The count rises from 我已批阅1份 to 我已批阅2份: one earlier paper plus the one just scored.
        app.waitUntil("the task list again", () -> Screens.textsContain(tasks.findViewById(R.id.yuejuan_recycler), "我已批阅2份"));
    }

    @Test
    public void aMarkerFlagsAProblemPaperAndReadsTheHelp() {
        ScoreActivity score = openScoring(openTasks(), 1);
        // linear_set opens the menu and linear_one asks to flag the paper, which needs
        // confirmation in the dialog.
        score.findViewById(R.id.linear_set).performClick();
        score.findViewById(R.id.linear_one).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.textsContain(confirm.getWindow().getDecorView(), "标记问题卷后，无法更改且不可逆，请谨慎操作。"));
        confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Flagging takes the paper out of the pool, so the counter drops from 1/4 to 1/3 instead
        // of advancing.
        app.waitUntil("the next paper", () -> "1/3".equals(text(score, R.id.biaoji)));
        settled(score);
        // Index 1 means one problem entry was already stored, so the new flag is the second.
        JsonObject problem = app.server.module("marking").getAsJsonObject("s1").getAsJsonArray("papers").get(0)
                .getAsJsonObject().getAsJsonArray("problems").get(1).getAsJsonObject();
        assertEquals("{\"task_id\":11,\"student_id\":101,\"teacher_id\":12}", problem.toString());

        score.findViewById(R.id.linear_three).performClick();
        UseHelpActivity_ help = app.waitForActivity(UseHelpActivity_.class);
        assertEquals("使用帮助", help.getTitleView().getText().toString());
        assertTrue(text(help, R.id.use_help_text).contains("问题卷"));
    }

    @Test
    public void feedTaskOpensTheJobListAndTheKeypadScoresAQuestion() {
        YueJuanJobListActivity_ jobs = openJobs();
        RecyclerView questions = list(jobs, R.id.rlvJobList, 3);
        assertEquals("2025学年第一学期一年级数学期中检测", text(jobs, R.id.tvName));
        // Progress reads done over total: 2/6 and 1/6, and 0/6 for the extra question 第15题.
        assertEquals(Arrays.asList("第13题", "2/6", "第14题", "1/6", "第15题", "附加题", "0/6"), AppDriver.texts(questions));
        // Row 2 is 第15题, which is scored with the keypad rather than a score grid.
        questions.getChildAt(2).performClick();

        YueJuanMarkActivity_ mark = app.waitForActivity(YueJuanMarkActivity_.class);
        app.waitUntil("the keypad question", () -> mark.findViewById(R.id.rl_input_layout).isShown());
        assertEquals("第15题、得分", text(mark, R.id.inputNum));
        // The input starts at 15, so two presses of 删除 clear it and an empty commit produces the
        // 请输入分数 toast.
        assertEquals("15", text(mark, R.id.inputScore));
        mark.findViewById(R.id.inputScore).performClick();
        assertTrue(mark.findViewById(R.id.hideKeyLayout).isShown());
        View keypad = mark.findViewById(R.id.view_keyboard);
        RecordScreens.layout(mark);
        RecordScreens.find(keypad, "删除").performClick();
        RecordScreens.find(keypad, "删除").performClick();
        mark.findViewById(R.id.hide_tvCommit).performClick();
        assertEquals("请输入分数", ShadowToast.getTextOfLatestToast());

        RecordScreens.find(keypad, "2").performClick();
        RecordScreens.find(keypad, "0").performClick();
        // Typing 2 then 0 makes 20, which is above 15 and refused at once by a toast.
        assertEquals("不能超过该题总分!", ShadowToast.getTextOfLatestToast());
        RecordScreens.find(keypad, "删除").performClick();
        RecordScreens.find(keypad, "删除").performClick();
        RecordScreens.find(keypad, "1").performClick();
        RecordScreens.find(keypad, "2").performClick();
        assertEquals("12", text(mark, R.id.inputScore));
        mark.findViewById(R.id.hide_tvCommit).performClick();
        // tvIsMark moves to 1 once the commit is accepted.
        app.waitUntil("the next paper", () -> "1".equals(text(mark, R.id.tvIsMark)));
        settled(mark);
        assertEquals("12", mark(13, 104, 1).getAsJsonArray("scores").get(0).getAsString());
        // The next paper's input returns to the full 15.
        assertEquals("15", text(mark, R.id.inputScore));
    }

    @Test
    public void aPaperMarkedBeforeKeepsItsScoreWhenSentAgain() {
        YueJuanJobListActivity_ jobs = openJobs();
        list(jobs, R.id.rlvJobList, 3).getChildAt(0).performClick();
        YueJuanMarkActivity_ mark = app.waitForActivity(YueJuanMarkActivity_.class);
        app.waitUntil("the score grid", () -> mark.findViewById(R.id.rlvTwelve).isShown());
        settled(mark);
        // Picks 5 from the grid for question 13, whose full mark is 8.
        Screens.childWith(mark.findViewById(R.id.rlvTwelve), "5").performClick();
        mark.findViewById(R.id.tvCommit).performClick();
        // After the first commit tvIsMark reads 2; tvPrevious then reopens the paper just marked.
        app.waitUntil("the next paper", () -> "2".equals(text(mark, R.id.tvIsMark)));
        settled(mark);
        mark.findViewById(R.id.tvPrevious).performClick();
        app.waitUntil("the paper marked 5", () -> "得分 5 分 / 满分 8 分".equals(text(mark, R.id.tvScore)));
        settled(mark);
        mark.findViewById(R.id.tvCommit).performClick();
        // sent as it stands (5, not 5 with the full marks' 8), so the next paper comes
        app.waitUntil("the next paper", () -> "得分 8 分 / 满分 8 分".equals(text(mark, R.id.tvScore)));
        // Still a single entry, "5", after the resend, so the second send did not add a score.
        assertEquals("[\"5\"]", mark(11, 101, 1).getAsJsonArray("scores").toString());
    }

    @Test
    public void messagesTabShowsThePendingPapersAndOpensTheTasksOfOneBeingMarked() {
        ((View) HomeTabsTest.find(index.findViewById(R.id.index_tabs), "动态").getParent()).performClick();
        app.waitUntil("the feed", () -> index.findViewById(R.id.recyclerview) != null
                && Screens.textsContain(Screens.layout(index.findViewById(R.id.recyclerview)), "您有2条阅卷任务"));
        RecyclerView feed = Screens.layout((RecyclerView) index.findViewById(R.id.recyclerview));
        // The paused paper shows 暂停中; its card is clicked, but the id 1 checked below shows the
        // tasks screen that opens belongs to the paper clicked next.
        assertEquals("暂停中", text(Screens.childWith(feed, "第五单元检测"), R.id.item_yuejuan_state));
        Screens.childWith(feed, "第五单元检测").findViewById(R.id.item_yuejuan_index_layout).performClick();
        Screens.childWith(feed, "一年级数学期中检测").findViewById(R.id.item_yuejuan_index_layout).performClick();
        YueJuanActivity_ tasks = app.waitForActivity(YueJuanActivity_.class);
        assertEquals(1, tasks.getIntent().getIntExtra("id", 0));
        assertTrue(AppDriver.texts(list(tasks, R.id.yuejuan_recycler, 6)).contains("第15题"));
    }

    @Test
    public void subQuestionsAreMarkedOnTheirPages() {
        YueJuanJobListActivity_ jobs = openJobs();
        list(jobs, R.id.rlvJobList, 3).getChildAt(1).performClick();

        YueJuanMarkActivity_ mark = app.waitForActivity(YueJuanMarkActivity_.class);
        app.waitUntil("the sub-questions", () -> mark.findViewById(R.id.viewpager_layout).isShown());
        settled(mark);
        // The sub-question page first shows the full 10 of 10, and choosing 14(1) brings the total
        // to 6.
        assertEquals("得分 10 分 / 满分 10 分", text(mark, R.id.tvScore));
        RecordScreens.click(mark, "14(1)");
        assertEquals("得分 6 分 / 满分 10 分", text(mark, R.id.tvScore));
        View second = RecordScreens.find(mark, "14(2)");
        // Climbs from the "14(2)" text to the row that is a direct child of the RecyclerView, the
        // view whose long press opens the score popup.
        while (!(second.getParent() instanceof RecyclerView)) {
            second = (View) second.getParent();
        }
        second.performLongClick();
        // The popup's content is laid out so its 2.5分 option can be found.
        View scores = Screens.layout(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        Screens.childWith(scores.findViewById(R.id.rlvPopSocre), "2.5分").performClick();
        assertEquals("得分 2.5 分 / 满分 10 分", text(mark, R.id.tvScore));
        mark.findViewById(R.id.tvCommit).performClick();
        app.waitUntil("the next paper", () -> "1".equals(text(mark, R.id.tvIsMark)));
        settled(mark);
        // One score per sub-question, in order: "0" and "2.5" add up to the 2.5 shown.
        assertEquals("[\"0\",\"2.5\"]", mark(12, 104, 2).getAsJsonArray("scores").toString());
        // 王芳 gave the paper 8 of 10: more than the task's tolerance of 2 apart, so it goes to 李明's arbitration
        assertEquals("1 成功", Screens.call(app, mark, "marking_new/marking_answer", "marking_paper_id", "1", "group", "2",
                "id", "12", "student_id", "104", "score", "3,5"));
    }

    @Test
    public void paperListShowsTheGradesPapersAndEachQuestionsProgress() {
        ((View) HomeTabsTest.find(index.findViewById(R.id.index_tabs), "组班").getParent()).performClick();
        // Waits until the class-group menu shows 阅卷 before clicking it.
        app.waitUntil("the class group menu", () -> RecordScreens.texts(index).contains("阅卷"));
        RecordScreens.click(index, "阅卷");

        YuejuanListActivity_ papers = app.waitForActivity(YuejuanListActivity_.class);
        RecyclerView list = list(papers, R.id.yuejuan_list_index_rv, 2);
        assertTrue(AppDriver.texts(list).containsAll(Arrays.asList("2025学年第一学期一年级数学期中检测 【数学】", "共6份试卷",
                "2025学年第一学期一年级数学第一次月考 【数学】", "共3份试卷")));
        Screens.childWith(list, "期中检测").performClick();

        YuejuanXiangqingActivity_ detail = app.waitForActivity(YuejuanXiangqingActivity_.class);
        RecyclerView sections = list(detail, R.id.yuejuan_xiangqing_rv, 3);
        // Each question's rate is done over total: 13 is 2/6 = 33.33%, 14 is 1/6 = 16.67% and 15
        // is 0/6 = 0%, matching the job list's progress.
        assertEquals(Arrays.asList("2025学年第一学期一年级数学期中检测", "共6份试卷", "三、计算题", "共1题", "13、", "33.33%", "李明",
                "王芳", "四、解决问题", "附加题", "共2题", "14、", "16.67%", "王芳", "李明", "赵强", "15、", "0%", "李明"),
                AppDriver.texts(sections));
    }

    @Test
    public void markingDetailShowsEachQuestionsTeachersAndCounts() {
        ExamsTest.openFeature(app, index, "阅卷系统");
        YueJuanXiTongActivity_ system = app.waitForActivity(YueJuanXiTongActivity_.class);
        // Clicking the row itself, not its mark button, opens the detail screen.
        Screens.childWith(list(system, R.id.yuejuan_xitong_rv, 3), "一年级数学期中检测").performClick();

        YueJuanDetailActivity_ detail = app.waitForActivity(YueJuanDetailActivity_.class);
        RecyclerView questions = list(detail, R.id.recycler, 3);
        assertEquals("2025学年第一学期一年级数学期中检测[数学]", text(detail, R.id.title));
        assertEquals("共6份试卷", text(detail, R.id.num));
        assertEquals(Arrays.asList("第13题", "单评", "第14题", "双评", "第15题", "单评"), AppDriver.texts(questions));
        // Child 1 is the 第14题 row, and clicking it opens a dialog summarising that question.
        questions.getChildAt(1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("第14题", "14(1)、(2)", "评卷模式：双评", "已批阅数量：1", "问题卷：0", "仲裁卷：1",
                "评卷老师：王芳、李明、赵强", "题组长：李明", "关闭"), AppDriver.texts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void differingDoubleMarksGoToTheLeadersArbitration() {
        YueJuanActivity_ tasks = openTasks();
        ScoreActivity arbitration = openScoring(tasks, 5);
        List<String> shown = RecordScreens.texts(arbitration);
        // Both earlier marks appear, 10 and 3 from two different markers, next to the two
        // sub-questions.
        assertTrue(shown.containsAll(Arrays.asList("一评：王芳", "10", "二评：赵强", "3", "14(1)", "14(2)")));
        Screens.childWith(arbitration.findViewById(R.id.right_recycler), "3").performClick();
        // The grid is laid out again after the first pick, before the second sub-question's 5 is
        // chosen.
        RecordScreens.layout(arbitration);
        Screens.childWith(arbitration.findViewById(R.id.right_recycler), "5").performClick();
        // The total is the sum of the two picks: 3 + 5 = 8.
        assertEquals("得8分", text(arbitration, R.id.score));
        arbitration.findViewById(R.id.tijiao).performClick();

        // With no arbitration left, the screen asks whether to move on to marking tasks.
        app.waitUntil("the question to go on marking", () -> shownDialogSays("仲裁任务已全部批阅完成，确定进入评卷任务批阅？"));
        // The arbitration is stored at position 3 with one score per sub-question, and teacher 12
        // as the arbitrator.
        assertEquals("[\"3\",\"5\"]", mark(12, 101, 3).getAsJsonArray("scores").toString());
        assertEquals(12, mark(12, 101, 3).get("teacher_id").getAsInt());
    }

    private static boolean shownDialogSays(String text) {
        // Checks every dialog recorded as shown, skipping closed ones, so a dismissed dialog with
        // the same text cannot end the wait.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && Screens.textsContain(dialog.getWindow().getDecorView(), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scoresAndPapersAreRefusedAsTheServerWould() {
        // Each reply reads as code then message; 9 is refused because question 11's full mark is
        // 8.
        assertEquals("-1 得分不能大于满分", Screens.call(app, index, "marking_new/marking_answer", "marking_paper_id", "1",
                "group", "1", "id", "11", "student_id", "102", "score", "9"));
        // Question 12 has two sub-questions, so a single score does not match.
        assertEquals("-1 分数个数与小题数不符", Screens.call(app, index, "marking_new/marking_answer", "marking_paper_id", "1",
                "group", "1", "id", "12", "student_id", "103", "score", "3"));
        // Student 104's paper for task 11 already has another teacher's mark.
        assertEquals("-1 该试卷已由其他老师批阅", Screens.call(app, index, "marking_new/marking_answer", "marking_paper_id", "1",
                "group", "1", "id", "11", "student_id", "104", "score", "5"));
        assertEquals("-1 该试卷已被标记为问题卷", Screens.call(app, index, "marking_new/marking_answer", "marking_paper_id", "1",
                "group", "1", "id", "11", "student_id", "106", "score", "5"));
        // The first flag succeeds and the same flag sent again is refused, so a paper cannot be
        // flagged twice.
        assertEquals("1 成功", Screens.call(app, index, "marking_new/set_problem", "marking_paper_id", "1",
                "id", "11", "student_id", "103", "marking_position", "1"));
        assertEquals("-1 该试卷已被标记为问题卷", Screens.call(app, index, "marking_new/set_problem", "marking_paper_id", "1",
                "id", "11", "student_id", "103", "marking_position", "1"));
        // Paper 3's task 31 is refused because the caller is not its group leader.
        assertEquals("-1 您不是该题的题组长", Screens.call(app, index, "marking_new/task", "marking_paper_id", "3",
                "group", "2", "id", "31"));
        // Paper 2 is the one listed as 暂停中, and its task list is refused.
        assertEquals("-1 该阅卷已暂停", Screens.call(app, index, "marking_new/task_list", "exam_paper_id", "2"));
        // The refused score of 9 left no mark for student 102.
        assertNull(mark(11, 102, 1));
    }
}
