/*
 * Robolectric tests that drive the signed-in app through school activity listings, the activity
 * publish form with its type and target choosers, and the fitness and sports guidance screens.
 * They check both what the screens show and the JSON the server keeps. Each test gets a fresh
 * AppDriver and index screen in setUp and stops it in tearDown, so no state carries from one test
 * to the next. followLink and returnTo do the framework's part when a web page opens an app link
 * or a chooser finishes, and fill and pickTime complete the form's text and time fields. Publish
 * tests then read the stored activity list at index 3, where the new record is expected after the
 * three seeded ones.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.HudongDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongFeedbackAcitivty_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.SportChooseTargetActivity_;
import cn.alvarel.alvarel2bv3.activity.SportChooseTargetDeYuActivity_;
import cn.alvarel.alvarel2bv3.activity.SportChooseTypeActivity_;
import cn.alvarel.alvarel2bv3.activity.SportPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiClassActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.fragment.HuoDongIndexFragment;
import cn.alvarel.alvarel2bv3.indicator.PageModel;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static cn.alvarel.alvarel2bv3.HomeTabsTest.find;
import static cn.alvarel.alvarel2bv3.InterestClassesTest.row;
import static cn.alvarel.alvarel2bv3.InterestClassesTest.rows;
import static cn.alvarel.alvarel2bv3.InterestClassesTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fitness tests, sports guidance and school activities (browse, publish, feedback), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FitnessAndActivitiesTest {

    /**
     * Driver for the app and its server, created anew for each test and used by every helper
     * below.
     */
    private AppDriver app;
    /**
     * Home screen returned by signIn. It is the context that starts screens, and it hosts the feed
     * fragment in the first test.
     */
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Reads the last URL given to loadUrl on that web view through its Robolectric shadow. This is
     * null when nothing was loaded, which is how the tests see that a link was refused.
     */
    private static String loaded(Activity activity, int webViewId) {
        return shadowOf((ProgressWebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    /** A page of the activity opens an app link: the screen whose intent filter takes it, created as Android would. */
    private <T extends Activity> T followLink(Activity activity, int webViewId, String link, Class<T> expected) {
        ProgressWebView web = (ProgressWebView) activity.findViewById(webViewId);
        // The page's WebViewClient must claim the app link by returning true. Its startActivity
        // call is then recorded by the shadow application rather than run.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Resolving through the package manager proves that the manifest's intent filter really
        // matches the link, instead of trusting an explicit class.
        ResolveInfo screen = activity.getPackageManager().resolveActivity(intent, 0);
        assertEquals(expected.getName(), screen.activityInfo.name);
        // Making the intent explicit mirrors what the system does after resolution, so the built
        // screen receives the same intent a device would give it.
        intent.setClassName(activity, screen.activityInfo.name);
        // setup runs create, start and resume, so the screen has read its intent and begun loading
        // before it is returned.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The chooser finished with its result: hand it to the screen that asked, as Android does. */
    private static void returnTo(Activity caller, Activity chooser) {
        // A result is only delivered once the chooser has called finish. A chooser that is still
        // open means its confirmation was refused.
        assertTrue(chooser.isFinishing());
        // receiveResult matches the chooser's intent to the caller's pending request and calls the
        // caller's onActivityResult with the chooser's code and data.
        shadowOf(caller).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }

    /**
     * Clicking the field opens a picker dialog, and the latest dialog's 确定 button accepts whatever
     * value it is preset to.
     */
    private void pickTime(View field) {
        field.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), "确定").performClick();
    }

    private JsonArray activities() {
        // The activities of school s1 in the server's in-memory data, which publishing appends to.
        return app.server.data().getAsJsonObject("activity").getAsJsonObject("s1").getAsJsonArray("activities");
    }

    /**
     * The type extra selects the category that the title and the web page's type parameter show.
     */
    private HuodongIndexActivity_ openActivities(int type) {
        // the feature menu's 德育活动 (6) and 学科活动 (7)
        HuodongIndexActivity_.intent(index).extra("type", type).start();
        HuodongIndexActivity_ activities = app.waitForActivity(HuodongIndexActivity_.class);
        TabLayout tabs = (TabLayout) activities.findViewById(R.id.tablayout);
        // The tabs are filled from a server response, so the screen is unusable until at least one
        // exists.
        app.waitUntil("the tabs", () -> tabs.getTabCount() > 0);
        return activities;
    }

    /**
     * Kind and target are left for the caller to choose, so that tests can check the form's
     * refusals about them.
     */
    private SportPublishActivity_ fill(SportPublishActivity_ publish, String title) {
        ((EditText) publish.findViewById(R.id.sport_publish_title)).setText(title);
        ((EditText) publish.findViewById(R.id.sport_publish_purpose)).setText("让学生了解传统节日");
        ((EditText) publish.findViewById(R.id.sport_publish_content_et)).setText("各班准备一个节目");
        pickTime(publish.findViewById(R.id.start_time));
        pickTime(publish.findViewById(R.id.end_time));
        return publish;
    }

    @Test
    public void headTeacherPublishesAMoralActivityThatTheFeedThenShows() {
        // Type 1 lists moral activities for the first class tab, with subclass_id=0 standing for
        // the 全部 category shown in the title.
        HuodongIndexActivity_ activities = openActivities(1);
        TabLayout tabs = (TabLayout) activities.findViewById(R.id.tablayout);
        assertEquals("一年级2班", tabs.getTabAt(0).getText().toString());
        assertEquals("德育活动(全部)", activities.getTitleView().getText().toString());
        assertEquals("https://b.school.example/app/activity/app_activity?class_id=2&type=1&subclass_id=0",
                loaded(activities, R.id.huodong_index_webview));

        activities.findViewById(R.id.topbar_right_fabu).performClick();
        SportPublishActivity_ publish = app.waitForActivity(SportPublishActivity_.class);
        // An empty form is refused on its title before any other check.
        publish.getRightIcon().performClick();
        assertEquals("活动名称不能为空", ShadowToast.getTextOfLatestToast());

        fill(publish, "中秋节主题班会");
        publish.findViewById(R.id.activity_kind).performClick();
        SportChooseTypeActivity_ types = app.waitForActivity(SportChooseTypeActivity_.class);
        RecyclerView typeList = (RecyclerView) types.findViewById(R.id.sport_publish_type_rv);
        waitForRows(app, typeList, 4);
        assertEquals("[主题班会, 社会实践, 节日庆典, 志愿服务]", rows(typeList).toString());
        types.getRightIcon().performClick();
        // The type chooser will not confirm with nothing selected and stays open.
        assertEquals("至少选一项", ShadowToast.getTextOfLatestToast());
        row(typeList, 0).performClick();
        types.getRightIcon().performClick();
        returnTo(publish, types);
        // Row 0 of the chooser becomes the form's kind, and later its subclass_id of 1.
        assertEquals("主题班会", ((TextView) publish.findViewById(R.id.tv_activity_kind)).getText().toString());

        publish.findViewById(R.id.activity_obj).performClick();
        SportChooseTargetDeYuActivity_ targets = app.waitForActivity(SportChooseTargetDeYuActivity_.class);
        RecyclerView targetList = (RecyclerView) targets.findViewById(R.id.sport_publish_target);
        // The moral-activity target chooser lists only the class of the current tab.
        assertEquals("[一年级2班]", rows(targetList).toString());
        row(targetList, 0).performClick();
        targets.getRightIcon().performClick();
        returnTo(publish, targets);
        assertEquals("一年级2班", ((TextView) publish.findViewById(R.id.tv_activity_obj)).getText().toString());

        publish.getRightIcon().performClick();
        app.waitUntil("the activity published", publish::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Stored fields, traced from the choices above: type 1, subclass_id 1 for the first
        // category, object "2" for the class id, object_type 2 and teacher_id 12.
        JsonObject added = activities().get(3).getAsJsonObject();
        assertEquals("中秋节主题班会 1 1 2 2 12", added.get("title").getAsString() + " " + added.get("type") + " "
                + added.get("subclass_id") + " " + added.get("object").getAsString() + " " + added.get("object_type")
                + " " + added.get("teacher_id"));

        // the activities tab of the message feed (module 2) reads it first
        HuoDongIndexFragment feed = HuoDongIndexFragment.newInstance(new PageModel(2, "活动"));
        // The fragment is added to the index's content view. executePendingTransactions attaches
        // it synchronously, so getView is ready on the next lines.
        index.getFragmentManager().beginTransaction().add(android.R.id.content, feed).commit();
        index.getFragmentManager().executePendingTransactions();
        // Marks the fragment visible as its pager would; its list then fills from the server.
        feed.setUserVisibleHint(true);
        RecyclerView list = (RecyclerView) feed.getView().findViewById(R.id.huodong_index_rv);
        waitForRows(app, list, 4);
        // The new activity comes first and is the fourth row, ahead of the seeded ones.
        assertTrue(rows(list).get(0), rows(list).get(0).matches("李明 .* 德育活动 中秋节主题班会 .*"));
        assertTrue(rows(list).get(0), rows(list).get(0).endsWith("一年级2班 主题班会"));
        assertTrue(rows(list).get(3), rows(list).get(3).contains("学雷锋志愿服务进社区"));
        row(list, 1).performClick();
        HudongDetailActivity_ detail = app.waitForActivity(HudongDetailActivity_.class);
        // The detail screen receives a relative path with the activity id in its url extra.
        assertEquals("app/activity/app_activity/detail?id=3", detail.getIntent().getStringExtra("url"));
        // Detaches the fragment so it does not stay in the index screen's hierarchy.
        index.getFragmentManager().beginTransaction().remove(feed).commitNow();
    }

    @Test
    public void subjectActivityNeedsItsCourseBeforeItsClassesAndMayGoToLayeredClasses() {
        // Type 2 gives subject activities. The first tab is grade-level and the others are class
        // courses.
        HuodongIndexActivity_ activities = openActivities(2);
        TabLayout tabs = (TabLayout) activities.findViewById(R.id.tablayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("二年级 一年级2班数学 二年级1班数学", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        assertEquals("学科活动(数学)", activities.getTitleView().getText().toString());
        // On the grade tab the publish button is hidden. A class tab is selected before
        // publishing, and its page carries subclass_id=2.
        assertEquals(View.GONE, activities.findViewById(R.id.topbar_right_fabu).getVisibility());
        tabs.getTabAt(1).select();
        assertEquals("https://b.school.example/app/activity/app_activity?class_id=2&type=2&subclass_id=2",
                loaded(activities, R.id.huodong_index_webview));

        activities.findViewById(R.id.topbar_right_fabu).performClick();
        SportPublishActivity_ publish = fill(app.waitForActivity(SportPublishActivity_.class), "数学思维拓展课");
        publish.findViewById(R.id.activity_obj).performClick();
        // Subject targets depend on the chosen course, so the target chooser is refused until a
        // type exists.
        assertEquals("请先选择活动类型", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.activity_kind).performClick();
        SportChooseTypeActivity_ types = app.waitForActivity(SportChooseTypeActivity_.class);
        RecyclerView typeList = (RecyclerView) types.findViewById(R.id.sport_publish_type_rv);
        waitForRows(app, typeList, 1);
        assertEquals("[数学]", rows(typeList).toString());
        row(typeList, 0).performClick();
        types.getRightIcon().performClick();
        returnTo(publish, types);

        publish.findViewById(R.id.activity_obj).performClick();
        SportChooseTargetActivity_ targets = app.waitForActivity(SportChooseTargetActivity_.class);
        ExpandableListView groups = (ExpandableListView) targets.findViewById(R.id.sport_publish_target);
        // The grouped class list is built from a server response, and its adapter is only set once
        // that arrives.
        app.waitUntil("the classes", () -> groups.getExpandableListAdapter() != null);
        assertEquals("行政班级 一年级2班 二年级1班, 分层走班 一年级数学拓展A层", describe(groups));
        groups.expandGroup(1);
        // performItemClick takes a flat position, and a child only has one when its group is
        // expanded. That is why expandGroup(1) must come first, before converting the packed
        // position of group 1, child 0.
        groups.performItemClick(null, groups.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        targets.getRightIcon().performClick();
        returnTo(publish, targets);
        assertEquals("一年级数学拓展A层", ((TextView) publish.findViewById(R.id.tv_activity_obj)).getText().toString());

        publish.getRightIcon().performClick();
        app.waitUntil("the activity published", publish::isFinishing);
        JsonObject added = activities().get(3).getAsJsonObject();
        // Choosing the layered class stores object 901 with is_layered 1, next to type 2 and
        // subclass_id 2 for the course.
        assertEquals("数学思维拓展课 2 2 901 1", added.get("title").getAsString() + " " + added.get("type") + " "
                + added.get("subclass_id") + " " + added.get("object").getAsString() + " " + added.get("is_layered"));
    }

    @Test
    public void publishingFromTheTeachersMenuTargetsTheClassesOfHisGroup() {
        // the teacher index menu's moral-activity item opens the form with no classes of its own
        SportPublishActivity_.intent(index).extra("type", 1).start();
        SportPublishActivity_ publish = fill(app.waitForActivity(SportPublishActivity_.class), "清明节缅怀先烈");
        publish.findViewById(R.id.activity_obj).performClick();
        SportChooseTargetDeYuActivity_ targets = app.waitForActivity(SportChooseTargetDeYuActivity_.class);
        RecyclerView targetList = (RecyclerView) targets.findViewById(R.id.sport_publish_target);
        assertEquals("[一年级2班]", rows(targetList).toString());
        targets.getRightIcon().performClick();
        // The target chooser's refusal text differs from the type chooser's.
        assertEquals("至少选择一项", ShadowToast.getTextOfLatestToast());
        row(targetList, 0).performClick();
        targets.getRightIcon().performClick();
        returnTo(publish, targets);
        publish.getRightIcon().performClick();
        // With the target chosen but no kind, publishing is still refused, so each required field
        // is checked on its own.
        assertEquals("活动类型不能为空", ShadowToast.getTextOfLatestToast());

        publish.findViewById(R.id.activity_kind).performClick();
        SportChooseTypeActivity_ types = app.waitForActivity(SportChooseTypeActivity_.class);
        RecyclerView typeList = (RecyclerView) types.findViewById(R.id.sport_publish_type_rv);
        waitForRows(app, typeList, 4);
        // Row 2, the third category, is stored as subclass_id 3.
        row(typeList, 2).performClick();
        types.getRightIcon().performClick();
        returnTo(publish, types);
        publish.getRightIcon().performClick();
        app.waitUntil("the activity published", publish::isFinishing);
        JsonObject added = activities().get(3).getAsJsonObject();
        assertEquals("清明节缅怀先烈 3 2 2", added.get("title").getAsString() + " " + added.get("subclass_id") + " "
                + added.get("object").getAsString() + " " + added.get("object_type"));
    }

    /**
     * Reads the adapter rather than views, so collapsed groups are included. Each group title is
     * followed by its children's names joined with spaces, and groups are separated by ", ". With
     * two groups of two and one children this gives "行政班级 一年级2班 二年级1班, 分层走班 一年级数学拓展A层".
     */
    private static String describe(ExpandableListView groups) {
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < groups.getExpandableListAdapter().getGroupCount(); g++) {
            text.append(g == 0 ? "" : ", ").append(((cn.alvarel.alvarel2bv3.response.SportTargetParentModel)
                    groups.getExpandableListAdapter().getGroup(g)).getTitle());
            for (int c = 0; c < groups.getExpandableListAdapter().getChildrenCount(g); c++) {
                text.append(" ").append(((cn.alvarel.alvarel2bv3.response.SportPublishTargetInnerModel)
                        groups.getExpandableListAdapter().getChild(g, c)).getName());
            }
        }
        return text.toString();
    }

    @Test
    public void activityPagesFilterByCategoryAndOpenTheFeedback() {
        HuodongIndexActivity_ activities = openActivities(1);
        activities.findViewById(R.id.topbar_right_list).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView categories = (RecyclerView) popup.findViewById(R.id.pop_recycler);
        // The popup list starts with 全部 at row 0, so a row's index is the category's subclass_id.
        assertEquals("[全部, 主题班会, 社会实践, 节日庆典, 志愿服务]", rows(categories).toString());
        // Row 4, 志愿服务, retitles the screen and reloads the page with subclass_id=4.
        row(categories, 4).performClick();
        assertEquals("德育活动(志愿服务)", activities.getTitleView().getText().toString());
        assertEquals("https://b.school.example/app/activity/app_activity?class_id=2&type=1&subclass_id=4",
                loaded(activities, R.id.huodong_index_webview));

        // The part of the link after '?' is the page that the feedback screen loads into its own
        // web view.
        HuodongFeedbackAcitivty_ feedback = followLink(activities, R.id.huodong_index_webview,
                "k12tob://huodong_feedback?https://b.school.example/app/activity/feedback?id=2", HuodongFeedbackAcitivty_.class);
        assertEquals("https://b.school.example/app/activity/feedback?id=2", loaded(feedback, R.id.huodong_detail_webview));
        // a link to another site's page is not loaded
        HuodongFeedbackAcitivty_ other = followLink(activities, R.id.huodong_index_webview,
                "k12tob://huodong_feedback?https://other.example/feedback", HuodongFeedbackAcitivty_.class);
        // Linking to another host still builds the screen, but nothing is loaded into it.
        assertNull(loaded(other, R.id.huodong_detail_webview));
    }

    @Test
    public void fitnessReportsGoFromTheClassToItsItemsAndToAStudentsGrades() {
        // the teaching menu's boys' fitness (301) of the class 李明 heads
        TeachingScreens.clickMenuClass(app, index, "男生体质测试", 0);
        TiZhiActivity_ fitness = app.waitForActivity(TiZhiActivity_.class);
        // Boys' fitness carries sex=1, and item_id=0 selects the overall rating.
        assertEquals("http://app.edu-platform.example/app/physical/app_py_class_master?grade_id=1&class_id=2&sex=1&item_id=0",
                loaded(fitness, R.id.tizhi_webview));
        RecyclerView items = (RecyclerView) fitness.findViewById(R.id.tizhi_recycler);
        waitForRows(app, items, 6);
        assertEquals("[综合评定, 体重指数(BMI), 肺活量, 50米跑, 坐位体前屈, 1分钟跳绳]", rows(items).toString());
        // Row 3, 50米跑, reloads the page with item_id=3, so a row's index is its item id here.
        row(items, 3).performClick();
        assertTrue(loaded(fitness, R.id.tizhi_webview).endsWith("&item_id=3"));

        TiZhiClassActivity_ klass = followLink(fitness, R.id.tizhi_webview, "k12tob://tizhi_class?"
                + "http://app.edu-platform.example/app/physical/app_py_class_master?grade_id=2&class_id=3&sex=2", TiZhiClassActivity_.class);
        RecyclerView gradeTwo = (RecyclerView) klass.findViewById(R.id.tizhi_recycler);
        // Grade two's class report lists a seventh item, which the first-grade list lacks.
        waitForRows(app, gradeTwo, 7);
        assertEquals("1分钟仰卧起坐", rows(gradeTwo).get(6));

        TiZhiStudentActivity_ student = followLink(klass, R.id.tizhi_webview, "k12tob://tizhi_student?"
                + "http://app.edu-platform.example/app/physical/app_py_student?student_id=107&grade_id=2", TiZhiStudentActivity_.class);
        RecyclerView grades = (RecyclerView) student.findViewById(R.id.tizhi_recycler);
        waitForRows(app, grades, 2);
        assertEquals("[一年级, 二年级]", rows(grades).toString());
        // Choosing the first grade row reloads the student page with grade_id=1 in place of 2.
        row(grades, 0).performClick();
        assertEquals("http://app.edu-platform.example/app/physical/app_py_student?student_id=107&grade_id=1",
                loaded(student, R.id.tizhi_webview));
        // nor are other sites' pages
        assertNull(loaded(followLink(klass, R.id.tizhi_webview, "k12tob://tizhi_student?https://other.example/student?student_id=107",
                TiZhiStudentActivity_.class), R.id.tizhi_webview));
        // A class link to another host makes the class screen finish instead of staying open
        // empty.
        assertTrue(followLink(fitness, R.id.tizhi_webview, "k12tob://tizhi_class?https://other.example/class?grade_id=2",
                TiZhiClassActivity_.class).isFinishing());

        // the teaching menu's sports guidance (303) opens the page of the class
        TeachingScreens.clickMenuClass(app, index, "运动指导", 0);
        YunDongActivity_ guide = app.waitForActivity(YunDongActivity_.class);
        // The class guidance page carries both grade_id and class_id.
        assertEquals("http://sports.example/app/sports/app_sports_guide/index?grade_id=1&class_id=2", loaded(guide, R.id.webview));
    }

    @Test
    public void theGradeLeadersFitnessAndGuidanceAreThoseOfHisGrade() {
        // the group menus of the grade 李明 leads (group 104): the girls' fitness report of the grade
        TeachingScreens.clickGroupItem(app, index, "一年级年级主任", "女生体质");
        TiZhiActivity_ fitness = app.waitForActivity(TiZhiActivity_.class);
        // The grade-level report carries grade_id and sex=2 for girls, and no class_id.
        assertEquals("http://app.edu-platform.example/app/physical/app_py_grade_master?grade_id=1&sex=2&item_id=0",
                loaded(fitness, R.id.tizhi_webview));
        waitForRows(app, (RecyclerView) fitness.findViewById(R.id.tizhi_recycler), 6);

        TeachingScreens.clickGroupItem(app, index, "一年级年级主任", "运动指导");
        YunDongActivity_ guide = app.waitForActivity(YunDongActivity_.class);
        // The grade's guidance page is addressed by grade_id alone.
        assertEquals("http://b.edu.example/app/sports/app_sports_guide/index?grade_id=1", loaded(guide, R.id.webview));
    }
}
