/*
 * Lets the user tick staff groups so that every teacher in a passed-in list who belongs to a
 * ticked group is marked checked, and unmarked when the group is unticked. Input comes from the
 * intent's "bundle" extra: the teacher list, a type value and optional earlier groups. The adapter
 * callback changes check flags on both shared lists, and the confirm button returns both lists,
 * the checked count and type to the caller with RESULT_OK.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.GroupAdapter;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 教职工选择分组
 */
@EActivity(R.layout.activity_teacher_group_select)
public class TeaccherGroupSelectActivity extends BaseActivity {
    @ViewById(R.id.teacher_group_topbar)
    RelativeLayout topBar;
    @ViewById(R.id.topbar_left_icon)
    IconTextView leftIcon;
    @ViewById(R.id.topbar_center_title)
    TextView centerTitle;
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.teacher_group_listview)
    ListView groupListView;
    private GroupAdapter adapter;
    /**
     * The caller's teacher entities; the check flags set on this screen are what get returned.
     */
    private List<TeacherModel.TeacherEntity> teacherList = new ArrayList<>();
    private List<TeacherModel.TeacherEntity.GroupEntity> groupList = new ArrayList<>(); // 分组使用
    /**
     * Not used here, only carried from the incoming bundle into the result.
     */
    private int type;

    @AfterViews
    void initViews() {
        Intent intent = getIntent();
        // Requires the caller to pass a bundle extra named "bundle" holding a serializable
        // "teacherList".
        teacherList.addAll((ArrayList<TeacherModel.TeacherEntity>) intent
                .getBundleExtra("bundle").getSerializable("teacherList"));
        type = intent.getBundleExtra("bundle").getInt("type", 0);
        topBar.setBackgroundResource(R.color.white);
        leftIcon.setTextColor(getResources().getColor(R.color.divider_color));
        centerTitle.setText(R.string.select_group);
        centerTitle.setTextColor(getResources().getColor(R.color.font_color));
        rightIcon.setText(R.string.confirm);
        rightIcon.setTextColor(getResources().getColor(R.color.red1));
        // Groups sent back from an earlier visit keep their check states; stored groups are loaded
        // only when none were passed.
        groupList = (ArrayList<TeacherModel.TeacherEntity.GroupEntity>) intent.getBundleExtra("bundle").getSerializable("group");
        if(groupList == null || groupList.size() == 0){
            groupList = ChatLocalDao.getTeaGroups(this);
        }
        // With no groups, no adapter is set, so confirming returns the teachers unchanged.
        if (groupList != null && groupList.size() > 0) {
            setupGroupAdapter();
        }
    }

    @Click(R.id.topbar_right_icon)
    void onConfirmClick(View view) {
        switch (view.getId()) {
            case R.id.topbar_right_icon:
                // Counts every checked teacher, including ones already checked on arrival: 2
                // checked on arrival plus a group adding 3 others gives 5.
                int checkNum = 0;
                for (int i = 0; i < teacherList.size(); i++) {
                    AppLogger.logVerbose(teacherList.get(i).getUser_id() + " " + teacherList.get(i).getName() + " " + teacherList.get(i).isChecked());
                    if (teacherList.get(i).isChecked()) {
                        checkNum += 1;
                    }
                }
                // 返回选择结果
                Bundle bundle = new Bundle();
                // teacherList is always the ArrayList made in its field initializer, so this cast
                // holds.
                bundle.putSerializable("teacherList", (ArrayList<TeacherModel.TeacherEntity>)teacherList);
                bundle.putInt("checkNum",checkNum);
                bundle.putInt("type", type);
                // Returned so a later visit can pass it back and restore which groups were ticked.
                bundle.putSerializable("group", (ArrayList<TeacherModel.TeacherEntity.GroupEntity>) groupList);
                Intent intent = new Intent();
                intent.putExtra("bundle", bundle);
                setResult(RESULT_OK, intent);
                finish();

                break;
            default:
                break;
        }
    }

    // 对分组适配器设置
    private void setupGroupAdapter() {
        adapter = new GroupAdapter(this, groupList);
        groupListView.setAdapter(adapter);
        adapter.setOnCheckListener(new GroupAdapter.OnCheckListener() {
            @Override
            public void onCheckChanged(boolean isChecked, int position) {
                String groupId = groupList.get(position).getId(); // 选中的id
                // Member ids come back as strings and are parsed to int below to match getUser_id.
                List<String> list = ChatLocalDao.getTeacherIdsInGroup(TeaccherGroupSelectActivity.this, groupId);// 选中分组下老师的id
                // The group's flag is set before the redraw so the row shows its new state.
                groupList.get(position).setIsChecked(isChecked);
                adapter.notifyDataSetChanged();
                if (isChecked) {
                    for (int a = 0; a < list.size(); a++) {
                        for (int i = 0; i < teacherList.size(); i++) {
                            if (Integer.parseInt(list.get(a)) == teacherList.get(i).getUser_id()) {
                                teacherList.get(i).setIsChecked(true);
                            }
                        }
                    }

                } else {
                    for (int b = 0; b < list.size(); b++) {
                        for (int j = 0; j < teacherList.size(); j++) {
                            if (Integer.parseInt(list.get(b)) == teacherList.get(j).getUser_id()) {

                                teacherList.get(j).setIsChecked(false);
                            }
                        }
                    }
                }
            }
        });
    }
}
