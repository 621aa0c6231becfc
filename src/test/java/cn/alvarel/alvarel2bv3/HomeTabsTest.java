/*
 * Each test signs in to a fresh driver and then drives the index screen's tabs through
 * Robolectric. It reads the screen as a list of visible texts and checks which activity a tap
 * starts, and with which extras. openTab taps a tab, waits for a text that only that tab shows,
 * and returns a new snapshot from texts(), which drops icon glyphs so assertions compare only
 * words. find searches the view tree depth first for a visible text view with an exact text.
 * started() takes the next intent from Robolectric's queue of started activities, so the tests
 * pair each tap with one started() call before the next tap.
 */
package cn.alvarel.alvarel2bv3;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.IndexActivity_;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The index screen's tabs and their menus, from signing in, against the stand-in school server. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    /**
     * The driver for this test, created in setUp and stopped in tearDown; the tests reach the
     * server's data through app.server.
     */
    private AppDriver app;
    /**
     * The index activity that signIn returns; openTab, texts and clickItem all search its window.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        // A new driver and a new sign-in for every test, so no test reuses another's index
        // activity or its tab state.
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        // JUnit runs @After even when a test's assertion fails, so the driver is stopped in every
        // case.
        app.stop();
    }

    /** Switches to the tab labelled so and waits until the screen shows the text. */
    private List<String> openTab(String label, String shown) {
        // The search covers only the tabs container, so the same text shown elsewhere (a title or
        // a menu item) is never taken for the tab; if the label is hidden or absent, find returns
        // null and getParent throws. The click goes to the label's parent view, not to the text
        // view itself.
        View tab = find(index.findViewById(R.id.index_tabs), label);
        ((View) tab.getParent()).performClick();
        // Tab content arrives asynchronously, so the helper waits for a text that belongs to the
        // target tab and then takes a new snapshot instead of returning the one it tested.
        app.waitUntil(shown, () -> texts().contains(shown));
        return texts();
    }

    /** The texts the screen shows, less the icon glyphs. */
    private List<String> texts() {
        List<String> texts = AppDriver.texts(index.getWindow().getDecorView());
        // U+E000 to U+F8FF is Unicode's private use area, where icon fonts place their glyphs. A
        // text made only of such characters is removed, and mixed text is kept. An empty text is
        // removed too, because allMatch on an empty stream is true.
        texts.removeIf(text -> text.chars().allMatch(c -> c >= 0xe000 && c <= 0xf8ff));
        return texts;
    }

    /** The visible text view under the root that shows the text. */
    static TextView find(View root, String text) {
        // A view that is INVISIBLE or GONE cuts off its whole subtree, so a matching text under a
        // hidden parent is never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The match is on the whole text and is exact, so a label that merely contains the wanted
        // words does not match.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        // Children are searched in index order, depth first, and the first match wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void clickItem(String text) {
        TeachingScreens.clickItem(index, text);
    }

    private Intent started() {
        // getNextStartedActivity removes the intent it returns from the queue, so each call
        // reports the next start after the one read before; null means no start was queued.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("an activity was started", intent != null);
        return intent;
    }

    @Test
    public void tabsShowTheSchoolsMenusAndTheirItemsOpenTheModules() {
        // The index modules load after sign-in, so the test waits for one of their names before it
        // reads the screen.
        app.waitUntil("the index modules", () -> texts().contains("请假"));
        List<String> shown = texts();
        assertEquals("实验小学", index.getTitleView().getText().toString());
        assertTrue(shown.containsAll(Arrays.asList("全部", "家校", "校内", "活动", "练习", "考试", "请假")));
        // Absence is checked as well as presence: this module name must not be shown at all.
        assertFalse("the marking module has no page", shown.contains("阅卷"));

        shown = openTab("功能", "通知公告");
        assertTrue(shown.containsAll(Arrays.asList("学生辅助请假", "成长记录", "活动中心", "我的课程")));
        clickItem("学生辅助请假");
        assertEquals("cn.alvarel.alvarel2bv3.activity.StuQingJiaIndexActivity_", started().getComponent().getClassName());

        shown = openTab("学校", "用车管理");
        // The slice that follows runs from the first item through the last (its end is indexOf +
        // 1), so the badge counts, which appear as separate texts between the item names, are
        // checked in place; the expected list shows "2" after the first item and "1" after the
        // third.
        assertEquals("学校", index.getTitleView().getText().toString());
        // two vehicle requests wait for 李明 as vehicle manager, one repair that he audits
        assertEquals(Arrays.asList("用车管理", "2", "教师请假", "报修管理", "1", "外出登记"),
                shown.subList(shown.indexOf("用车管理"), shown.indexOf("外出登记") + 1));
        clickItem("报修管理");
        Intent repairs = started();
        assertEquals("cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity_", repairs.getComponent().getClassName());
        // getIntExtra falls back to 0, and both expected values are nonzero, so an extra that was
        // never set fails the check.
        assertEquals(2, repairs.getIntExtra("type", 0));
        assertEquals(1, repairs.getIntExtra("user_permission", 0));

        shown = openTab("管理", "电子班牌");
        // The same inclusive slice pins the order of these three items on the 管理 tab.
        assertEquals(Arrays.asList("评价管理", "请假统计", "电子班牌"), shown.subList(shown.indexOf("评价管理"), shown.indexOf("电子班牌") + 1));
        clickItem("电子班牌");
        assertEquals("cn.alvarel.alvarel2bv3.activity.ElectronBoardActivity_", started().getComponent().getClassName());
    }

    @Test
    public void newsFeedMergesTheModulesItemsNewestFirstUnderTheMarkingTasks() {
        RecyclerView feed = TeachingScreens.list(app, index, R.id.dongtai_index_rv, 4);
        List<String> rows = InterestClassesTest.rows(feed);
        // Row 0 is the header of marking tasks. The trailing space in the prefix is there because
        // rows are texts joined by single spaces, so more text follows the count.
        assertTrue(rows.get(0).startsWith("您有2条阅卷任务 "));
        // newest first: 李明's exercise of 2 hours ago before 王芳's of 11 hours ago; the leaves are seeded at times
        // of the day, so where 赵小丽's stands depends on the time the test runs
        int newer = -1, older = -1, leave = -1;
        // Scanning starts at row 2, after the header rows. Each of newer, older and leave keeps
        // the index of the last row it matches and stays -1 if none matches, so the "> 1" checks
        // also prove each row was found.
        for (int i = 2; i < rows.size(); i++) {
            newer = rows.get(i).startsWith("李明 2小时前 ") && rows.get(i).contains(" 练习 ") ? i : newer;
            older = rows.get(i).startsWith("王芳 11小时前 ") ? i : older;
            leave = rows.get(i).startsWith("赵小丽 ") && rows.get(i).contains(" 有人请假 ") ? i : leave;
        }
        // rows.toString() is the failure message, so a failed order check prints the whole feed.
        assertTrue(rows.toString(), newer > 1 && older > newer && leave > 1);
    }

    @Test
    public void teachingGroupAndDiscoverMenusComeFromTheTeachersClasses() {
        List<String> shown = openTab("教学", "个人档案");
        assertTrue(shown.containsAll(Arrays.asList("新活动", "新练习", "新作业")));
        ExpandableListView menus = (ExpandableListView) index.findViewById(R.id.expand_listview);
        // Names are read from the adapter's groups rather than from views, so every group is
        // included whether it is expanded or not.
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < menus.getExpandableListAdapter().getGroupCount(); i++) {
            names.add(((cn.alvarel.alvarel2bv3.response.TeaMenuModel.MenuEntity) menus.getExpandableListAdapter().getGroup(i)).getName());
        }
        // the menus of his classes taught (练习 ... 教育活动), headed (个人档案 ... 活动中心) and interest classes taught
        assertEquals(Arrays.asList("练习", "导学", "考试", "作业", "教育活动", "个人档案", "男生体质测试", "女生体质测试", "运动指导",
                "活动中心", "兴趣班"), names);
        // Expanding group 0 shows its class grid; the wait is for a class name that appears only
        // once the grid is filled.
        menus.expandGroup(0);
        app.waitUntil("the classes of 练习", () -> texts().contains("二年级1班数学"));
        // The grid is reached by going two parents up from a class label, which relies on the
        // depth of the cell layout. The click picks the second cell (position 1), and the extras
        // that follow show it is class 3 of course 2.
        GridView classes = (GridView) find(menus, "一年级2班数学").getParent().getParent();
        classes.performItemClick(classes.getChildAt(1), 1, 1);
        Intent exercises = started();
        assertEquals("cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_", exercises.getComponent().getClassName());
        // These ids travel as String extras, unlike the int extras of the other screens.
        assertEquals("3", exercises.getStringExtra("class_id"));
        assertEquals("2", exercises.getStringExtra("course_id"));

        shown = openTab("组班", "一年级2班班主任");
        assertTrue(shown.containsAll(Arrays.asList("学生请假", "学生档案", "成长记录", "任课教师", "阅卷")));
        clickItem("学生请假");
        Intent leave = started();
        assertEquals("cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_", leave.getComponent().getClassName());
        // The head-teacher leave list takes its id as an int extra; the expected 2 is the class
        // this menu belongs to.
        assertEquals(2, leave.getIntExtra("id", 0));

        shown = openTab("发现", "班级个性发展记录");
        assertTrue(shown.containsAll(Arrays.asList("年级个性发展记录", "一年级", "二年级", "一年级1班", "二年级1班")));
        clickItem("一年级2班");
        Intent growth = started();
        assertEquals("cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_", growth.getComponent().getClassName());
        // The growth record screen gets the class and the term both as String extras.
        assertEquals("2", growth.getStringExtra("class_id"));
        assertEquals("1", growth.getStringExtra("term"));
    }

    @Test
    public void eachMenuItemOfTheTeachersRolesOpensItsScreen() {
        List<String> opened = new java.util.ArrayList<>();
        // Each menu's first class (index 0) is tapped, and the started activity is read straight
        // away, so every name in opened comes from its own tap.
        for (String menu : Arrays.asList("考试", "教育活动", "女生体质测试", "活动中心", "兴趣班")) {
            TeachingScreens.clickMenuClass(app, index, menu, 0);
            // getShortClassName gives the name relative to the app package, such as
            // ".activity.KaoShiDetailActivity_", and removing ".activity." leaves
            // "KaoShiDetailActivity_".
            opened.add(started().getComponent().getShortClassName().replace(".activity.", ""));
        }
        assertEquals(Arrays.asList("KaoShiDetailActivity_", "HuodongIndexActivity_", "TiZhiActivity_", "HuodongIndexActivity_",
                "XingQuStudentListActivity_"), opened);

        opened.clear();
        openTab("组班", "一年级2班班主任");
        // The list of the 组班 tab holds role headers and clickable items together.
        RecyclerView menu = TeachingScreens.list(app, index, R.id.recycler_view, 1);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View row = menu.getChildAt(i);
            // Rows with the id manager_child_rl are menu items and are clicked; every other row is
            // a role header and is recorded as its first text followed by ":", so the expected
            // list shows each item under its role.
            if (row.getId() == R.id.manager_child_rl) {
                row.performClick();
                // started() right after each click keeps every intent matched to the row that
                // produced it.
                opened.add(started().getComponent().getShortClassName().replace(".activity.", ""));
            } else {
                opened.add(AppDriver.texts(row).get(0) + ":");
            }
        }
        assertEquals(Arrays.asList("一年级2班班主任:", "StudentQingJiaListActivity_", "ClassStudentActivity_", "ChengZhangJiLuActivity_",
                "XingquClassStuActivity_", "TiZhiActivity_", "TiZhiActivity_", "YunDongActivity_", "HuodongIndexActivity_",
                "HuodongIndexActivity_", "任课教师:", "LianxiClassListActivity_", "YuejuanListActivity_", "KaoShiDetailActivity_",
                "任课教师:", "LianxiClassListActivity_", "YuejuanListActivity_", "KaoShiDetailActivity_",
                "一年级年级主任:", "StudentQingJiaGroupListActivity_", "XingquClassIndexActivity_", "TiZhiActivity_", "TiZhiActivity_",
                "YunDongActivity_", "一年级数学备课组长:", "LianxiClassListActivity_"), opened);
    }

    @Test
    public void aSchoolWithoutAffairsShowsTheEmptyState() {
        // Emptying school_functions in the server's data before the tab opens makes the tab's
        // request receive an empty list, so the tab shows its empty-state text and none of the
        // affairs.
        app.server.module("home").getAsJsonObject("s1").add("school_functions", new JsonArray());
        assertFalse(openTab("学校", "暂无校务").contains("用车管理"));
    }
}
