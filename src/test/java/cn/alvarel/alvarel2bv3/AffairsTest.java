/*
 * Robolectric tests of the school-affairs screens against the app driver's fake server. setUp
 * signs in and keeps the home activity as starter of each screen; a test opens the affairs list,
 * reads rows through LeaveTest's helpers, fills a publish screen, then checks toasts and the
 * records the server stored. Requests answer asynchronously, so each effect after a click is
 * awaited with waitUntil, and results between activities are handed over by hand with
 * receiveResult.
 */
package cn.alvarel.alvarel2bv3;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.activity.FixPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.activity.LeaveManagerActivity_;
import cn.alvarel.alvarel2bv3.activity.MyUserCarActivity_;
import cn.alvarel.alvarel2bv3.activity.OutPublishActivity_;
import cn.alvarel.alvarel2bv3.activity.QingjiaManagerDealActivity_;
import cn.alvarel.alvarel2bv3.activity.XiaoWuListActivity_;
import cn.alvarel.alvarel2bv3.fragment.BaoXiuManagerFragment;
import cn.alvarel.alvarel2bv3.fragment.MyBaoxiuFragment;
import cn.alvarel.alvarel2bv3.fragment.MyYongCheFragment;
import cn.alvarel.alvarel2bv3.fragment.WaichuListFragment;
import cn.alvarel.alvarel2bv3.fragment.YongCheManagerFragment;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static cn.alvarel.alvarel2bv3.LeaveTest.fragment;
import static cn.alvarel.alvarel2bv3.LeaveTest.label;
import static cn.alvarel.alvarel2bv3.LeaveTest.list;
import static cn.alvarel.alvarel2bv3.LeaveTest.pickTime;
import static cn.alvarel.alvarel2bv3.LeaveTest.row;
import static cn.alvarel.alvarel2bv3.LeaveTest.texts;
import static cn.alvarel.alvarel2bv3.LeaveTest.tomorrowAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** School affairs: going out, vehicle use and repairs, each asked for, listed and managed. */
@RunWith(RobolectricTestRunner.class)
public class AffairsTest {

    /**
     * Owns the fake server and the waits for activities; stopped after each test.
     */
    private AppDriver app;
    private IndexActivity_ index;

    @Before
    public void setUp() throws Exception {
        // Every test begins signed in, with the home activity as launcher.
        app = new AppDriver();
        index = app.signIn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /** The school tab's item of an affair (1 leave, 2 repair, 3 vehicle, 4 going out), as its manager when admin. */
    private XiaoWuListActivity_ open(int type, int admin) {
        // The screen is started from the signed-in home activity; waitForActivity returns it once
        // it exists.
        XiaoWuListActivity_.intent(index).extra("user_permission", admin).extra("type", type).start();
        return app.waitForActivity(XiaoWuListActivity_.class);
    }

    /**
     * Finds the going-out tab whose type argument matches and whose view is built, then looks up
     * its list with the expected row count; throws when no such tab exists.
     */
    private RecyclerView outs(XiaoWuListActivity_ screen, int type, int items) {
        for (android.app.Fragment fragment : screen.getFragmentManager().getFragments()) {
            if (fragment instanceof WaichuListFragment && fragment.getArguments().getInt("type") == type
                    && fragment.getView() != null) {
                return list(app, fragment.getView(), R.id.myqingjia_rv, items);
            }
        }
        throw new AssertionError("no list of going out " + type);
    }

    @Test
    public void goingOutIsAskedForAndShowsInMineAndEverybodys() {
        // Going out, as a teacher without admin rights.
        XiaoWuListActivity_ screen = open(4, 0);
        // Type 10 is this teacher's own list and 11 everybody's, as the rows asserted below show.
        RecyclerView mine = outs(screen, 10, 2);
        assertEquals(2, mine.getAdapter().getItemCount());
        assertEquals("李明", texts(mine, 0).get(0));
        assertTrue(texts(mine, 0).contains("去新华书店采购教辅资料"));
        assertTrue(texts(mine, 1).contains("带学生参加区数学竞赛"));
        RecyclerView all = outs(screen, 11, 5);
        // Everybody's list starts with a summary row, so the requests begin at row 1.
        assertEquals(Arrays.asList("今日外出统计", "(1人)"), texts(all, 0));
        assertTrue(texts(all, 1).containsAll(Arrays.asList("王芳", "到区教育局报送班主任工作材料")));
        assertTrue(texts(all, 3).containsAll(Arrays.asList("赵强", "参加区英语教研活动")));

        screen.getRightIcon().performClick();
        OutPublishActivity_ publish = app.waitForActivity(OutPublishActivity_.class);
        // Submitting the empty form stops on the missing start time before anything is sent.
        publish.getRightIcon().performClick();
        assertEquals("请填写开始时间", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.begin_time_lt).performClick();
        pickTime(tomorrowAt(14));
        publish.findViewById(R.id.end_time_lt).performClick();
        // An end at 9:00 before the 14:00 start is refused; the toast comes with the server's
        // answer, so it is awaited, and the form stays open.
        pickTime(tomorrowAt(9));
        ((EditText) publish.findViewById(R.id.leave_edit)).setText("到区少年宫联系学生合唱比赛事宜");
        publish.getRightIcon().performClick();
        app.waitUntil("the server's answer", () -> "结束时间必须大于开始时间".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(publish.isFinishing());
        publish.findViewById(R.id.end_time_lt).performClick();
        // Moving the end to 16:00 lets the request through and the form closes.
        pickTime(tomorrowAt(16));
        publish.getRightIcon().performClick();
        app.waitUntil("the request sent", publish::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The new request comes first in my list (2 to 3 rows) and right under the summary in
        // everybody's (5 to 6).
        app.waitUntil("my list reloaded", () -> outs(screen, 10, 3) != null);
        assertTrue(texts(outs(screen, 10, 3), 0).contains("到区少年宫联系学生合唱比赛事宜"));
        assertTrue(texts(outs(screen, 11, 6), 1).containsAll(Arrays.asList("李明", "到区少年宫联系学生合唱比赛事宜")));
    }

    @Test
    public void vehicleUseIsAskedForRevokedAndApprovedByAManager() {
        // Vehicle use as admin, so both my tab and the manager's tab exist.
        XiaoWuListActivity_ screen = open(3, 1);
        MyYongCheFragment mineTab = fragment(app, screen, MyYongCheFragment.class);
        RecyclerView mine = list(app, mineTab.getView(), R.id.myqingjia_rv, 2);
        assertTrue(texts(mine, 0).containsAll(Arrays.asList("送作文竞赛学生到市少年宫", "撤销", "编辑")));
        // Row 0 is this teacher's pending request, offering revoke and edit; its trip label is 去程.
        assertEquals("待处理", label(row(mine, 0), R.id.item_state));
        assertEquals("去程", label(row(mine, 0), R.id.item_kaishi_icon));
        assertTrue(texts(mine, 1).containsAll(Arrays.asList("王芳", "已安排校车，司机张师傅")));
        assertEquals("已批准", label(row(mine, 1), R.id.item_state));

        screen.getRightIcon().performClick();
        MyUserCarActivity_ publish = app.waitForActivity(MyUserCarActivity_.class);
        publish.getRightIcon().performClick();
        // The trip type is the first field checked.
        assertEquals("请选择行程类型", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.xingcheng_type_lt).performClick();
        // Picks the third sheet entry, 往返程, which the server stores as type 3.
        LeaveTest.sheet(app, publish, 2);
        assertEquals("往返程", ((TextView) publish.findViewById(R.id.xingcheng_type_tv)).getText().toString());
        publish.findViewById(R.id.go_time_lt).performClick();
        pickTime(tomorrowAt(8));
        publish.findViewById(R.id.back_time_lt).performClick();
        pickTime(tomorrowAt(17));
        ((EditText) publish.findViewById(R.id.use_car_edit)).setText("带数学兴趣小组去科技馆");
        ((EditText) publish.findViewById(R.id.phone_number_edittext)).setText("13800000002");
        publish.getRightIcon().performClick();
        app.waitUntil("the request sent", publish::isFinishing);
        // Reads the stored vehicle record whose manage_car_id is 5, the one just sent.
        JsonObject asked = LeaveTest.record(app, "affairs", "cars", "manage_car_id", 5);
        assertEquals(3, asked.get("type").getAsInt());
        // Times are stored as epoch seconds: the chosen milliseconds divided by 1000.
        assertEquals(tomorrowAt(17).getTimeInMillis() / 1000, asked.get("return_time").getAsLong());
        app.waitUntil("my list reloaded", () -> list(app, mineTab.getView(), R.id.myqingjia_rv, 3) != null);
        mine = list(app, mineTab.getView(), R.id.myqingjia_rv, 3);
        assertTrue(texts(mine, 0).contains("带数学兴趣小组去科技馆"));

        // Row 1 is now the older pending request, pushed down by the new one; revoking asks for
        // confirmation first.
        row(mine, 1).findViewById(R.id.item_myqingjia_operate_1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.waitUntil("the revocation", () -> "撤销成功".equals(ShadowToast.getTextOfLatestToast()));
        // Revoking sets record 4's status to 0.
        assertEquals(0, LeaveTest.record(app, "affairs", "cars", "manage_car_id", 4).get("status").getAsInt());

        // the vehicle manager's list: everybody's requests, the pending ones to handle
        YongCheManagerFragment managed = fragment(app, screen, YongCheManagerFragment.class);
        // The manager's tab lists everybody's requests, four here.
        RecyclerView requests = list(app, managed.getView(), R.id.myqingjia_rv, 4);
        assertTrue(texts(requests, 1).containsAll(Arrays.asList("王芳", "带一年级1班学生去科技馆参观", "处理")));
        assertTrue(texts(requests, 2).containsAll(Arrays.asList("赵强", "当天车辆已全部安排，请乘公交返校")));
        assertEquals("已驳回", label(row(requests, 2), R.id.item_state));
        // The handle button opens a sheet; its first entry leads to the reply screen.
        row(requests, 1).findViewById(R.id.item_qingjiamanager_operate).performClick();
        LeaveTest.sheet(app, screen, 0);
        QingjiaManagerDealActivity_ deal = app.waitForActivity(QingjiaManagerDealActivity_.class);
        ((EditText) deal.findViewById(R.id.content)).setText("已安排7座商务车");
        deal.getRightIcon().performClick();
        // Robolectric does not pass results back between activities, so the reply screen's result
        // is delivered to the list screen, which then sends the approval.
        shadowOf(screen).receiveResult(deal.getIntent(), Activity.RESULT_OK, shadowOf(deal).getResultIntent());
        app.waitUntil("the approval", () -> "处理成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject approved = LeaveTest.record(app, "affairs", "cars", "manage_car_id", 3);
        // Approval leaves status 2 on record 3, and the reply shows in the reloaded list.
        assertEquals(2, approved.get("status").getAsInt());
        assertTrue(texts(list(app, managed.getView(), R.id.myqingjia_rv, 4), 1).contains("已安排7座商务车"));
    }

    @Test
    public void repairsAreAskedForEditedAndHandledByTheChosenAuditor() {
        XiaoWuListActivity_ screen = open(2, 1);
        MyBaoxiuFragment mineTab = fragment(app, screen, MyBaoxiuFragment.class);
        RecyclerView mine = list(app, mineTab.getView(), R.id.myqingjia_rv, 2);
        assertTrue(texts(mine, 0).containsAll(Arrays.asList("办公室饮水机漏水", "审核人 ：王芳", "撤销", "编辑")));
        // The urgency label appears only on urgent repairs.
        assertFalse(texts(mine, 0).contains("紧急"));
        assertEquals("处理中", label(row(mine, 1), R.id.item_state));
        assertTrue(texts(mine, 1).containsAll(Arrays.asList("紧急", "一年级2班教室投影仪无法开机", "已联系维修人员，明天上午处理")));

        screen.getRightIcon().performClick();
        FixPublishActivity_ publish = app.waitForActivity(FixPublishActivity_.class);
        // Validation order: description first, then the auditor, each before any request.
        publish.getRightIcon().performClick();
        assertEquals("请填写报修描述", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.leave_edit)).setText("二楼男厕所水龙头关不紧");
        publish.getRightIcon().performClick();
        assertEquals("请选择审核人", ShadowToast.getTextOfLatestToast());
        publish.findViewById(R.id.priority_level_lt).performClick();
        // The second priority entry, 紧急, is stored as rank 2.
        LeaveTest.sheet(app, publish, 1);
        assertEquals("紧急", ((TextView) publish.findViewById(R.id.priority_level_tv)).getText().toString());
        publish.findViewById(R.id.shenheren_lt).performClick();
        LeaveManagerActivity_ auditors = app.waitForActivity(LeaveManagerActivity_.class);
        // The auditor picker's list sits in the activity layout, so it is found from the decor
        // view; row 0 is the teacher with id 11.
        RecyclerView teachers = list(app, auditors.getWindow().getDecorView(), R.id.choose_target, 2);
        row(teachers, 0).performClick();
        // Leaving with the left icon finishes the picker with its choice, which is then handed to
        // the form.
        auditors.getLeftIcon().performClick();
        shadowOf(publish).receiveResult(auditors.getIntent(), Activity.RESULT_OK, shadowOf(auditors).getResultIntent());
        publish.getRightIcon().performClick();
        app.waitUntil("the repair sent", publish::isFinishing);
        JsonObject asked = LeaveTest.record(app, "affairs", "repairs", "manage_repair_id", 5);
        assertEquals(2, asked.get("rank").getAsInt());
        assertEquals(11, asked.get("auditor_teacher_id").getAsInt());
        // Waits until my list has the new repair as a third row.
        app.waitUntil("my list reloaded", () -> list(app, mineTab.getView(), R.id.myqingjia_rv, 3) != null);

        // editing the pending one
        mine = list(app, mineTab.getView(), R.id.myqingjia_rv, 3);
        // The second action of row 1, the pending repair pushed down by the new one, opens the
        // form prefilled for editing.
        row(mine, 1).findViewById(R.id.item_mybaoxiu_operate_2).performClick();
        FixPublishActivity_ edit = app.waitForActivity(FixPublishActivity_.class);
        assertEquals("办公室饮水机漏水", ((EditText) edit.findViewById(R.id.leave_edit)).getText().toString());
        ((EditText) edit.findViewById(R.id.leave_edit)).setText("办公室饮水机漏水，地面已积水");
        edit.getRightIcon().performClick();
        app.waitUntil("the repair saved", edit::isFinishing);
        // Saving updates the existing record 3 instead of adding one.
        assertEquals("办公室饮水机漏水，地面已积水",
                LeaveTest.record(app, "affairs", "repairs", "manage_repair_id", 3).get("remark").getAsString());

        // the auditor's list: repairs sent to 李明, marked in hand, then done
        BaoXiuManagerFragment managed = fragment(app, screen, BaoXiuManagerFragment.class);
        RecyclerView repairs = list(app, managed.getView(), R.id.myqingjia_rv, 2);
        assertTrue(texts(repairs, 0).containsAll(Arrays.asList("王芳", "一年级1班后门门锁损坏", "处理")));
        assertEquals("已完成", label(row(repairs, 1), R.id.item_state));
        // Sheet entry 0 marks the repair in hand (status 3) and entry 1 below marks it done
        // (status 2); each handling adds one reply, hence two at the end.
        row(repairs, 0).findViewById(R.id.item_baoxiumanager_operate).performClick();
        LeaveTest.sheet(app, screen, 0);
        QingjiaManagerDealActivity_ deal = app.waitForActivity(QingjiaManagerDealActivity_.class);
        ((EditText) deal.findViewById(R.id.content)).setText("下午派人更换门锁");
        deal.getRightIcon().performClick();
        shadowOf(screen).receiveResult(deal.getIntent(), Activity.RESULT_OK, shadowOf(deal).getResultIntent());
        // The request is asynchronous, so the stored status is polled rather than read once.
        app.waitUntil("in hand", () -> LeaveTest.record(app, "affairs", "repairs", "manage_repair_id", 4)
                .get("status").getAsInt() == 3);
        // Still in hand, the row keeps its handle button and shows the new reply.
        app.waitUntil("the list reloaded", () -> texts(list(app, managed.getView(), R.id.myqingjia_rv, 2), 0)
                .containsAll(Arrays.asList("下午派人更换门锁", "处理")));
        repairs = list(app, managed.getView(), R.id.myqingjia_rv, 2);
        row(repairs, 0).findViewById(R.id.item_baoxiumanager_operate).performClick();
        LeaveTest.sheet(app, screen, 1);
        deal = app.waitForActivity(QingjiaManagerDealActivity_.class);
        ((EditText) deal.findViewById(R.id.content)).setText("门锁已更换");
        deal.getRightIcon().performClick();
        shadowOf(screen).receiveResult(deal.getIntent(), Activity.RESULT_OK, shadowOf(deal).getResultIntent());
        app.waitUntil("done", () -> LeaveTest.record(app, "affairs", "repairs", "manage_repair_id", 4)
                .get("status").getAsInt() == 2);
        assertEquals(2, LeaveTest.record(app, "affairs", "repairs", "manage_repair_id", 4).getAsJsonArray("reply_list").size());
    }

    @Test
    public void aTeacherWhoManagesNothingSeesOnlyHerOwnAndTheServerRefusesTheManagersList() {
        // as the school tab opens it for a teacher who is no admin: only my requests
        XiaoWuListActivity_ plain = open(3, 0);
        // Without admin rights the tab indicator is hidden, and the own-requests tab shows two
        // requests.
        assertEquals(android.view.View.GONE, plain.findViewById(R.id.indicator_root).getVisibility());
        MyYongCheFragment mineTab = fragment(app, plain, MyYongCheFragment.class);
        assertEquals(2, list(app, mineTab.getView(), R.id.myqingjia_rv, 2).getAdapter().getItemCount());

        // 李明 stops managing vehicles: the manager's list is refused
        JsonArray managers = app.server.data().getAsJsonObject("affairs").getAsJsonObject("s1")
                .getAsJsonObject("auditors").getAsJsonArray("14");
        // Removing id 12 from the auditors under key 14 of s1 takes the signed-in teacher out of
        // the vehicle managers, so the server refuses the manager's list.
        managers.remove(new com.google.gson.JsonPrimitive(12));
        // Reopened as admin, the manager's tab asks for that list and reaches its error state.
        XiaoWuListActivity_ screen = open(3, 1);
        YongCheManagerFragment managed = fragment(app, screen, YongCheManagerFragment.class);
        MultiStateView state = managed.getView().findViewById(R.id.myqingjia_mv);
        app.waitUntil("the refusal", () -> state.getViewState() == MultiStateView.ViewState.ERROR);
    }
}
