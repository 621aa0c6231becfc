/*
 * Lets the user pick teachers from a letter-grouped list, either to return them as targets or to
 * create or edit a named group containing them. On start it loads the teacher list and the user's
 * own groups from the server, unless XiaoNeiFilterStore already holds users. A background step
 * merges both lists into letter sections, flattens them into the store's user list and group list,
 * and applies any preselection. The RecyclerView is then built or refreshed on the UI thread. The
 * set of selected teacher ids is the shared state: row clicks, the select-all button, the group
 * picker result and the OK action all read or change it.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.expand.StickyRecyclerHeadersDecoration;
import cn.alvarel.alvarel2bv3.adapter.expand.StickyHeaderAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.AddGroupResponseModel;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiGroupModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiOwnGroupModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiTargetModel;
import cn.alvarel.alvarel2bv3.response.XiaoNeiUserModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.XiaoNeiFilterStore;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.SideBar;
import cn.alvarel.alvarel2bv3.widget.MessageDialog;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * AndroidAnnotations inflates this layout and binds the views below before init runs.
 */
@EActivity(R.layout.activity_xiaonei_user)
public class XiaoNeiUserActivity extends BaseActivity {
    @ViewById(R.id.xiaonei_user_group_rl)
    RelativeLayout selectGroupLayout;
    @ViewById(R.id.xiaonei_user_group_name)
    TextView groupNameText;
    @ViewById(R.id.xiaonei_user_group_indicator)
    IconTextView groupIndicator;
    @ViewById(R.id.xiaonei_user_title)
    TextView titleText;
    @ViewById(R.id.xiaonei_user_close)
    IconTextView closeButton;
    @ViewById(R.id.xiaonei_user_ok)
    TextView okButton;
    @ViewById(R.id.xiaonei_user_et)
    EditText searchEdit;
    @ViewById(R.id.xiaonei_user_member)
    RecyclerView memberList;
    @ViewById(R.id.xiaonei_user_sidebar)
    SideBar sideBar;
    @ViewById(R.id.xiaonei_user_bottom_checked_btn)
    LinearLayout bottomCheckedButton;
    @ViewById(R.id.xiaonei_user_bottom_checked)
    ImageView checkedIcon;
    @ViewById(R.id.xiaonei_user_bottom_checked_shown)
    TextView checkedCountText;

    /**
     * Group ids returned by the group picker; preselectUsers uses them only when called with
     * forRefetchGroups true.
     */
    private int[] selectedGroupIds;
    /**
     * Teacher ids passed in through the teacherList extra in select mode; they are added to the
     * selection once the list has been built.
     */
    private int[] preselectedTeacherIds;
    /**
     * Group being edited in edit mode. It is -1 when the extra is missing, and any value of 0 or
     * less makes edit-mode preselection tick nobody.
     */
    private int editGroupId;
    private XiaoNeiUserAdapter adapter;
    private MessageDialog dialog;
    private String editGroupName;
    /**
     * Member count per group id, raised by one for each teacher entry that lists the group. The
     * counting relies on SparseIntArray.get returning 0 for an id it has not seen.
     */
    private SparseIntArray groupUserCounts = new SparseIntArray();
    /**
     * Ids of the currently ticked teachers. Preselection writes to it from a background method and
     * the adapter reads it on the UI thread. Being a set, it holds each teacher once, so its size
     * is the selected count.
     */
    private Set<Integer> selectedTeacherIds = new HashSet<>();
    // 493 selects users, 494 creates a group, 495 edits a group
    private int pageType = 493;

    /**
     * The mode must be read before setupViews, because every branch there depends on it; onRetry
     * then starts loading.
     */
    @AfterViews
    void init() {
        pageType = getIntent().getIntExtra("type", 493);
        setupViews();
        onRetry();
    }

    /**
     * Wires the shared buttons and sets up the header per mode. Select mode shows the group picker
     * row and hides the name field. Edit and create modes hide the picker and show the name field,
     * which edit mode prefills with the current group name.
     */
    private void setupViews() {
        bottomCheckedButton.setClickable(true);
        bottomCheckedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The set is changed first, so the count label read afterwards reflects the new
                // state.
                toggleSelectAll();
                updateCheckedCount();
            }
        });
        okButton.setClickable(true);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked();
            }
        });
        if (pageType == 493) {
            groupIndicator.setVisibility(View.VISIBLE);
            searchEdit.setVisibility(View.GONE);
            titleText.setText("选择对象");
            // Previously chosen targets come back in the same teacherList extra that
            // returnSelectedTeachers writes. Only their ids are kept here, because the user list
            // is not built yet.
            List<XiaoNeiTargetModel> oldSelectedTeacherList = (List<XiaoNeiTargetModel>) getIntent().getSerializableExtra("teacherList");
            if (oldSelectedTeacherList != null && oldSelectedTeacherList.size() > 0) {
                preselectedTeacherIds = new int[oldSelectedTeacherList.size()];
                for (int i = 0; i < oldSelectedTeacherList.size(); i++) {
                    preselectedTeacherIds[i] = oldSelectedTeacherList.get(i).getTeacher_id();
                }
            }

            selectGroupLayout.setClickable(true);
            selectGroupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 8 is the value onActivityResult checks to pick up the chosen
                    // groups.
                    XiaoNeiGroupActivity_.intent(XiaoNeiUserActivity
                            .this).startForResult(8);
                }
            });
        } else if (pageType == 495) {
            selectGroupLayout.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
            titleText.setText("编辑群组");
            editGroupId = getIntent().getIntExtra("edit_group", -1);
            editGroupName = getIntent().getStringExtra("edit_group_name");
            searchEdit.setText(editGroupName);
        } else {
            titleText.setText("创建群组");
            selectGroupLayout.setVisibility(View.GONE);
            searchEdit.setVisibility(View.VISIBLE);
        }

        closeButton.setClickable(true);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Select mode returns the selection to the caller; create and edit modes send it to the
     * server. Any other type does nothing.
     */
    private void onOkClicked() {
        if (pageType == 493) {
            returnSelectedTeachers();
        } else if (pageType == 494 || pageType == 495) {
            submitGroup();
        }
    }

    /**
     * An empty selection shows a dialog and keeps the screen open. Otherwise the store's user list
     * is walked in display order, so the returned targets follow list order rather than click
     * order. Any selected id not found in the store is dropped.
     */
    private void returnSelectedTeachers() {
        if (selectedTeacherIds.size() == 0) {
            dialog = MessageDialog.builder(this).setMessage("暂无对象").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiUserActivity.this.dialog.dismiss();
                }
            }).create();
            dialog.show();
        } else {
            List<XiaoNeiTargetModel> selectedTeacherList = new ArrayList<>();
            for (int i = 0; i < (XiaoNeiFilterStore.getInstance().getUserFilters().size()); i++) {
                int teacherId = XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getTeacher_id();
                if (selectedTeacherIds.contains(teacherId)) {
                    String teacherName = XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getName();
                    XiaoNeiTargetModel selectedTeacher = new XiaoNeiTargetModel().setTeacher_id(teacherId).setName(teacherName);
                    selectedTeacherList.add(selectedTeacher);
                }
            }
            Intent data = new Intent();
            data.putExtra("teacherList", (Serializable) selectedTeacherList);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Validates the name typed in the field, then posts either an add or an edit request; nothing
     * is sent when validation fails. On success, onGroupSaved updates the store and closes the
     * screen.
     */
    private void submitGroup() {
        OkHttpRequest.Builder builder;
        final String groupName = searchEdit.getText().toString();
        // An empty name shows a dialog and returns before any loading indicator or request.
        if (TextUtils.isEmpty(groupName)) {
            dialog = MessageDialog.builder(this).setMessage("请输入群组名称").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    XiaoNeiUserActivity.this.dialog.dismiss();
                }
            }).create();
            dialog.show();
            return;
        } else {
            // A one-character name must be a single Latin letter or CJK ideograph. Longer names
            // must start with one and may continue with letters, digits, underscores or
            // ideographs. For example "a" and "ab_2" pass, while "1a" and "a b" fail.
            String regex = "^[a-zA-Z\\u4e00-\\u9fa5]";
            if (groupName.length() != 1) {
                regex = "^[a-zA-Z\\u4e00-\\u9fa5][a-zA-Z0-9_\\u4e00-\\u9fa5]+$";
            }
            // matches() requires the whole name to match, and the longer pattern needs at least
            // two characters because of the trailing +. That is why single-character names get
            // their own pattern.
            Pattern pattern = Pattern.compile(regex);
            if (!pattern.matcher(groupName).matches()) {
                dialog = MessageDialog.builder(this).setMessage("只允许输入以中英文文字开头，可包含数字和下划线的内容").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XiaoNeiUserActivity.this.dialog.dismiss();
                    }
                }).create();
                dialog.show();
                return;
            }
        }
        // Shown only after validation passes; each request callback dismisses it in onAfter.
        showLoading();
        if (pageType == 494) {
            builder = RequestFactory.createRoutedRequest(this, "/mockjsdata/", "noticet/group/add");
        } else {
            builder = RequestFactory.createRoutedRequest(this, "/mockjsdata/", "noticet/group/edit");
            // Edit requests name the target group, while add requests leave the id to the server.
            builder.addParams("group_id", "" + editGroupId);
        }

        builder.addHeader("k12av", "1.1")
                .addParams("group_name", groupName);

        // Joins ids with commas and trims the trailing one: {3, 7} gives "3,7," and then "3,7".
        // Order follows HashSet iteration. With no selection the teacher_ids parameter is left
        // out, which also keeps substring from running on an empty builder.
        StringBuilder stringBuilder = new StringBuilder();
        if (selectedTeacherIds.size() > 0) {
            for (Integer teacherId : selectedTeacherIds) {
                stringBuilder.append(teacherId).append(",");
            }
            builder.addParams("teacher_ids", stringBuilder.toString().substring(0, stringBuilder.length() - 1));
        }
        if (pageType == 494) {
            // Adding reads the new group id from the response data. Editing reuses editGroupId, so
            // the edit callback only needs the raw result.
            builder.execute(new NormalCallBack<BaseModel<AddGroupResponseModel>>() {
                @Override
                public void onSuccess(BaseModel<AddGroupResponseModel> response) {
                    onGroupAdded(response);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dismissProgress();
                }

                @Override
                public void onFail(ws_ret fail) {
                    // On failure the screen stays open and shows the server message, and onAfter
                    // still dismisses the progress.
                    showMessage(memberList, fail.getMsg());
                }

                public void onGroupAdded(BaseModel<AddGroupResponseModel> response) {
                    onGroupSaved(response.getData().getId(), groupName, selectedTeacherIds.size());
                }
            });
        } else {
            builder.execute(new NormalCallBack<ws_ret>() {
                @Override
                public void onSuccess(ws_ret ws) {
                    onGroupEdited(ws);
                }

                @Override
                public void onAfter() {
                    super.onAfter();
                    dismissProgress();
                }

                @Override
                public void onFail(ws_ret fail) {
                    showMessage(memberList, fail.getMsg());
                }

                public void onGroupEdited(ws_ret ws) {
                    onGroupSaved(editGroupId, groupName, selectedTeacherIds.size());
                }
            });

        }
    }

    /**
     * Mirrors the saved group into the store so it is present without reloading. Create inserts a
     * new type -1 group and re-sorts. Edit renames and recounts the group with the matching id,
     * then calls the store's removeGroupFromFilters for that id. In both cases each selected
     * teacher then gets the group id added to its group ids, and the screen finishes with
     * RESULT_OK.
     */
    private void onGroupSaved(int groupId, String groupName, int teacherCount) {
        if (pageType == 494) {
            XiaoNeiGroupModel newGroup = new XiaoNeiGroupModel();
            newGroup.setGroupName(groupName);
            newGroup.setType(-1);
            newGroup.setId(groupId);
            newGroup.setUserCount(teacherCount);
            // Type -1 is the same type buildUserList gives to groups from the own-group request.
            // Inserting at index 0 is followed by sortGroups, which places the group by type.
            XiaoNeiFilterStore.getInstance().getGroups().add(0, newGroup);
            sortGroups();
        } else {
            // Every group with this id is updated, not only the first one.
            for (int i = 0; i < XiaoNeiFilterStore.getInstance().getGroups().size(); i++) {
                if (XiaoNeiFilterStore.getInstance().getGroups().get(i).getId() == groupId) {
                    XiaoNeiFilterStore.getInstance().getGroups().get(i).setUserCount(teacherCount);
                    XiaoNeiFilterStore.getInstance().getGroups().get(i).setGroupName(groupName);
                }
            }
            XiaoNeiFilterStore.getInstance().removeGroupFromFilters(groupId);
        }
        // Scans the whole user list once per selected teacher, so the cost grows with selected
        // count times user count.
        for (Integer teacherId : selectedTeacherIds) {
                for (int i = 0; i < XiaoNeiFilterStore.getInstance().getUserFilters().size(); i++) {
                    if (XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getTeacher_id() == teacherId) {
                        XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getGroupids().add(groupId);
                    }
                }
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * If every user is already selected, the set is emptied; otherwise it is replaced by all user
     * ids. With 10 users and 4 ticked, one press ticks all 10 and a second press clears them. An
     * empty list leaves the selection alone.
     */
    private void toggleSelectAll() {
        if (XiaoNeiFilterStore.getInstance().getUserFilters().size() == 0) {
            return;
        }
        if (selectedTeacherIds.size() == XiaoNeiFilterStore.getInstance().getUserFilters().size()) {
            selectedTeacherIds.clear();
        } else {
            selectedTeacherIds.clear();
            for (int i = 0; i < XiaoNeiFilterStore.getInstance().getUserFilters().size(); i++) {
                selectedTeacherIds.add(XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getTeacher_id());
            }
        }
        // adapter stays null until refreshList has run once.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRetry() {
        if (XiaoNeiFilterStore.getInstance().getUserFilters().size() == 0) {
            showProgressMessage("请稍等...");
            OkHttpRequest request = RequestFactory.createRoutedRequestNoConvert(this, "24/", "im/teacher_list")
                    .tag(this)
                    .addHeader("k12av", "1.1")
                    .build();
            request.execute(new NormalCallBack<BaseModel<TeacherModel>>() {
                @Override
                public void onSuccess(BaseModel<TeacherModel> response) {
                    handleTeacherList(response);
                }

                @Override
                public void onAfter() {
                    // On success the progress stays up here, because loadOwnGroups dismisses it in
                    // its own onAfter once the second request ends.
                    super.onAfter();
                }

                @Override
                public void onFail(ws_ret fail) {
                    dismissProgress();
                    showMessage(memberList, fail.getMsg());
                }

                public void handleTeacherList(BaseModel<TeacherModel> response) {
                    loadOwnGroups(response.getData());
                }
            });
        } else {
            preselectUsers(XiaoNeiFilterStore.getInstance().getUserFilters(), false);
        }
    }

    /**
     * Second request of the load chain. On no data and on failure it still builds the list from
     * the teachers alone, passing null for the own groups, so users appear even without group
     * data.
     */
    private void loadOwnGroups(final TeacherModel teacherModel) {
        OkHttpRequest.Builder request = RequestFactory.createRoutedRequestNoConvert(this, "13/", "noticet/group/list")
                .addHeader("k12av", "1.1");
        request.execute(new NormalCallBack<BaseModel<XiaoNeiOwnGroupModel>>() {
            @Override
            public void onSuccess(BaseModel<XiaoNeiOwnGroupModel> response) {
                handleOwnGroups(response);
            }

            @Override
            public void onAfter() {
                super.onAfter();
                dismissProgress();
            }

            @Override
            public void onNoData(ws_ret ws) {
                buildUserList(teacherModel, null);
            }

            @Override
            public void onFail(ws_ret fail) {
                buildUserList(teacherModel, null);
            }

            public void handleOwnGroups(BaseModel<XiaoNeiOwnGroupModel> response) {
                buildUserList(teacherModel, response.getData());
            }
        });
    }

    /**
     * Runs on a background thread. It first builds letter sections from the teacher list, counting
     * members per group and adding each group to the store, and then merges in the members of the
     * user's own groups. It adds the select-mode placeholder group and sorts sections and groups.
     * Finally it flattens the sections into the store's user list, whose order becomes the display
     * order.
     */
    @Background
    void buildUserList(TeacherModel teacherModel, XiaoNeiOwnGroupModel ownGroupModel) {
        List<XiaoNeiUserModel> userModelList = new ArrayList<>();

        if (teacherModel != null && teacherModel.getList() != null && teacherModel.getList().size() > 0) {
            for (int h = 0; h < teacherModel.getList().size(); h++) {
                TeacherModel.TeacherEntity teacherEntity = teacherModel.getList().get(h);
                // Sections are matched by exact first-letter text. When none matches, a new
                // section is appended at the end of the list, and an empty letter is shown as #.
                int firstLetterIndex = findLetterIndex(userModelList, teacherEntity.getFirst_letter());
                if (firstLetterIndex == -1) {
                    firstLetterIndex = userModelList.size();
                    XiaoNeiUserModel xiaoNeiUserModel = new XiaoNeiUserModel();
                    if (teacherEntity.getFirst_letter().length() > 0) {
                        xiaoNeiUserModel.setFirst_letter(teacherEntity.getFirst_letter());
                    } else {
                        xiaoNeiUserModel.setFirst_letter("#");
                    }
                    xiaoNeiUserModel.setLists(new ArrayList<XiaoNeiUserModel.UserFilterModel>());
                    userModelList.add(xiaoNeiUserModel);
                }

                XiaoNeiUserModel.UserFilterModel userFilterModel = new XiaoNeiUserModel.UserFilterModel();
                userFilterModel.setAvatar(teacherEntity.getAvatar())
                        .setName(teacherEntity.getName())
                        .setSex(teacherEntity.getSex())
                        .setTeacher_id(teacherEntity.getTeacher_id());
                // Each row keeps its own first letter, because headers and the side bar read it
                // from the flat list without the section.
                if (teacherEntity.getFirst_letter().length() > 0) {
                    userFilterModel.setFirst_letter(teacherEntity.getFirst_letter());
                } else {
                    userFilterModel.setFirst_letter("#");
                }
                Set<Integer> groupIds = new HashSet<>();
                if (teacherEntity.getGroup() != null && teacherEntity.getGroup().size() > 0) {
                    for (int i = 0; i < teacherEntity.getGroup().size(); i++) {

                        // Each teacher entry that lists a group raises that group's count by one.
                        // For example, three teachers in group 5 store 1, then 2, then 3.
                        int groupId = Integer.valueOf(teacherEntity.getGroup().get(i).getId());

                        int groupUserCount = groupUserCounts.get(groupId);
                        if (groupUserCount == 0) {
                            groupUserCounts.append(groupId, 1);
                        } else {
                            groupUserCounts.append(groupId, ++groupUserCount);
                        }

                        groupIds.add(groupId);
                        // Called after the count is raised, so the store group carries the running
                        // count. If the group already exists, only its count is refreshed.
                        addGroupFromEntity(teacherEntity.getGroup().get(i));
                    }
                }
                userFilterModel.setGroupids(groupIds);

                userModelList.get(firstLetterIndex).getLists().add(userFilterModel);
            }
        }

        // Own groups are added to the store as type -1 groups with the server's teacher_num as
        // their count; groupUserCounts is not touched.
        if (ownGroupModel != null && ownGroupModel.getList() != null && ownGroupModel.getList().size() > 0) {
            for (int h = 0; h < ownGroupModel.getList().size(); h++) {
                XiaoNeiOwnGroupModel.ListEntityX listEntityX = ownGroupModel.getList().get(h);
                XiaoNeiFilterStore.getInstance().getGroups().add(new
                        XiaoNeiGroupModel().setGroupName(listEntityX.getGroup_name())
                        .setId(listEntityX.getGroup_id())
                        .setType(-1)
                        .setUserCount(listEntityX.getTeacher_num()));
                if (listEntityX.getList() != null && listEntityX.getList().size() > 0) {
                    for (int i = 0; i < listEntityX.getList().size(); i++) {
                        XiaoNeiOwnGroupModel.ListEntityX.ListEntity listEntity = listEntityX.getList().get(i);
                        int firstLetterIndex = findLetterIndex(userModelList, listEntity.getFirst_letter());
                        if (firstLetterIndex == -1) {
                            firstLetterIndex = userModelList.size();
                            XiaoNeiUserModel xiaoNeiUserModel = new XiaoNeiUserModel();
                            if (listEntity.getFirst_letter().length() > 0) {
                                xiaoNeiUserModel.setFirst_letter(listEntity.getFirst_letter());
                            } else {
                                xiaoNeiUserModel.setFirst_letter("#");
                            }
                            xiaoNeiUserModel.setLists(new ArrayList<XiaoNeiUserModel.UserFilterModel>());
                            userModelList.add(xiaoNeiUserModel);
                        }
                        if (listEntity.getDetail() != null && listEntity.getDetail().size() > 0) {
                            for (int j = 0; j < listEntity.getDetail().size(); j++) {
                                XiaoNeiOwnGroupModel.ListEntityX.ListEntity.DetailEntity detailEntity =
                                        listEntity.getDetail().get(j);
                                // A member already present in any section only gains this group
                                // id, so a teacher who appears both in the teacher list and in an
                                // own group stays one row. Otherwise a new row is created in the
                                // section of this entry's first letter.
                                if (findUserById(userModelList, detailEntity.getTeacher_id()) != null) {
                                    findUserById(userModelList, detailEntity.getTeacher_id())
                                            .getGroupids()
                                            .add(listEntityX.getGroup_id());
                                } else {
                                    Set<Integer> userGroupIds = new HashSet<>();
                                    userGroupIds.add(listEntityX.getGroup_id());
                                    XiaoNeiUserModel.UserFilterModel userFilterModel = new XiaoNeiUserModel.UserFilterModel();
                                    userFilterModel.setAvatar(detailEntity.getAvatar())
                                            .setName(detailEntity.getName())
                                            .setGroupids(userGroupIds)
                                            .setSex(detailEntity.getSex())
                                            .setTeacher_id(detailEntity.getTeacher_id());
                                    if (listEntity.getFirst_letter().length() > 0) {
                                        userFilterModel.setFirst_letter(listEntity.getFirst_letter());
                                    } else {
                                        userFilterModel.setFirst_letter("#");
                                    }
                                    userModelList.get(firstLetterIndex)
                                            .getLists()
                                            .add(userFilterModel);
                                }

                            }
                        }
                    }
                }
            }
        }
        // Select mode appends a placeholder group with id 0 and type 0; sortGroups then places it
        // by that type.
        if (pageType == 493) {
            XiaoNeiGroupModel newGroupModel = new XiaoNeiGroupModel();
            newGroupModel.setUserCount(0);
            newGroupModel.setId(0);
            newGroupModel.setType(0);
            newGroupModel.setGroupName("新建群组");
            XiaoNeiFilterStore.getInstance().getGroups().add(newGroupModel);
        }

        // Sections whose letter is @ go first and # goes last; every other pair compares the
        // letter strings, giving for example A, B, then #.
        Collections.sort(userModelList, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareLetters((XiaoNeiUserModel) lhs, (XiaoNeiUserModel) rhs);
            }

            public int compareLetters(XiaoNeiUserModel lhs, XiaoNeiUserModel rhs) {
                if (lhs.getFirst_letter().equals("@") || rhs.getFirst_letter().equals("#")) {
                    return -1;
                } else if (lhs.getFirst_letter().equals("#") || rhs.getFirst_letter().equals("@")) {
                    return 1;
                } else {
                    int sort = lhs.getFirst_letter().compareTo(rhs.getFirst_letter());
                    return sort;
                }
            }
        });
        sortGroups();
        // Flattening happens after sorting, so adapter positions follow section order and rows
        // with the same letter sit together, which the sticky headers need.
        for (int n = 0; n < userModelList.size(); n++) {
            for (int m = 0; m < userModelList.get(n).getLists().size(); m++) {
                XiaoNeiUserModel.UserFilterModel userFilterModel = userModelList.get(n).getLists().get(m);
                XiaoNeiFilterStore.getInstance().getUserFilters().add(userFilterModel);
            }
        }

        // preselectUsers is also a background method, and it ends by calling refreshList on the UI
        // thread.
        preselectUsers(XiaoNeiFilterStore.getInstance().getUserFilters(), false);
    }

    /**
     * Linear search over every row of every section; returns the first row with the id, or null.
     */
    private XiaoNeiUserModel.UserFilterModel findUserById
            (List<XiaoNeiUserModel> userModelList, int teacherId) {
        for (int i = 0; i < userModelList.size(); i++) {
            for (int m = 0; m < userModelList.get(i).getLists().size(); m++) {
                XiaoNeiUserModel.UserFilterModel userFilter = userModelList.get(i).getLists().get(m);
                if (teacherId == userFilter.getTeacher_id()) {
                    return userFilter;
                }
            }
        }
        return null;
    }

    /**
     * Sorts the store's group list in place. The first pass orders by type ascending, so type -1
     * groups come before types 0, 1 and 2. The next two passes order ids ascending only when both
     * groups are type 1 or both are type 2, and report every other pair as equal. Collections.sort
     * is stable, so pairs reported equal keep their order from the previous pass.
     */
    private void sortGroups() {
        Collections.sort(XiaoNeiFilterStore.getInstance().getGroups(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTypes((XiaoNeiGroupModel) lhs, (XiaoNeiGroupModel) rhs);
            }

            public int compareTypes(XiaoNeiGroupModel lhs, XiaoNeiGroupModel rhs) {
                return lhs.getType() - rhs.getType();

            }
        });

        Collections.sort(XiaoNeiFilterStore.getInstance().getGroups(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIds((XiaoNeiGroupModel) lhs, (XiaoNeiGroupModel) rhs);
            }

            public int compareIds(XiaoNeiGroupModel lhs, XiaoNeiGroupModel rhs) {
                if (lhs.getType() == 1 && rhs.getType() == 1) {
                    return lhs.getId() == rhs.getId() ? 0 : lhs.getId() > rhs.getId() ? 1 : -1;
                } else if (lhs.getType() == 2 && rhs.getType() == 2) {
                    return lhs.getId() == rhs.getId() ? 0 : lhs.getId() > rhs.getId() ? 1 : -1;
                } else {
                    return 0;
                }
            }
        });

        Collections.sort(XiaoNeiFilterStore.getInstance().getGroups(), new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareIds((XiaoNeiGroupModel) lhs, (XiaoNeiGroupModel) rhs);
            }

            public int compareIds(XiaoNeiGroupModel lhs, XiaoNeiGroupModel rhs) {
                if (lhs.getType() == 1 && rhs.getType() == 1) {
                    return lhs.getId() == rhs.getId() ? 0 : lhs.getId() > rhs.getId() ? 1 : -1;
                } else if (lhs.getType() == 2 && rhs.getType() == 2) {
                    return lhs.getId() == rhs.getId() ? 0 : lhs.getId() > rhs.getId() ? 1 : -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * Adds ids to the selection without clearing it first. With forRefetchGroups true, it adds
     * every teacher whose group ids contain any group chosen in the picker. Otherwise select mode
     * adds the ids passed in by the caller, edit mode adds the current members of editGroupId, and
     * create mode adds nobody. It always ends with refreshList.
     */
    @Background
    void preselectUsers(List<XiaoNeiUserModel.UserFilterModel> teacherList, boolean forRefetchGroups) {
        if (forRefetchGroups) {
            if (selectedGroupIds != null && selectedGroupIds.length > 0) {
                for (int i = 0; i < selectedGroupIds.length; i++) {
                    int groupId = selectedGroupIds[i];
                    for (int j = 0; j < teacherList.size(); j++) {
                        // For example, picking groups 5 and 9 ticks every teacher whose group ids
                        // include 5 or 9, on top of whatever was already ticked.
                        if (teacherList.get(j).getGroupids().contains(groupId)) {
                            int teacherId = teacherList.get(j).getTeacher_id();
                            selectedTeacherIds.add(teacherId);
                        }
                    }
                }
            }
        } else {
            if (pageType == 493) {
                if (preselectedTeacherIds != null && preselectedTeacherIds.length > 0) {
                    for (int i = 0; i < preselectedTeacherIds.length; i++) {
                        selectedTeacherIds.add(preselectedTeacherIds[i]);
                    }
                }
            } else if (pageType == 495) {
                if (editGroupId > 0) {
                    for (int i = 0; i < teacherList.size(); i++) {
                        if (teacherList.get(i).getGroupids().contains(editGroupId)) {
                            int teacherId = teacherList.get(i).getTeacher_id();
                            selectedTeacherIds.add(teacherId);
                        }
                    }
                }
            }
        }

        refreshList();
    }

    /**
     * The first call creates the adapter, the layout manager, the sticky-header decoration and the
     * side bar listener; later calls only notify the existing adapter. Both paths refresh the
     * footer count.
     */
    @UiThread
    void refreshList() {
        if (memberList.getAdapter() == null) {
            adapter = new XiaoNeiUserAdapter();
            memberList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            memberList.setAdapter(adapter);
            StickyRecyclerHeadersDecoration decoration = new StickyRecyclerHeadersDecoration(adapter);
            memberList.addItemDecoration(decoration);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // Jumps to the first row whose upper-cased letter equals the touched letter. A
                    // letter with no row leaves the scroll position alone.
                    int indexOfLetter = adapter.indexOfLetter(s.charAt(0));
                    if (indexOfLetter != -1) {
                        memberList.getLayoutManager().scrollToPosition(indexOfLetter);
                    }
                }
            });
        } else {
            memberList.getAdapter().notifyDataSetChanged();
        }
        updateCheckedCount();
    }

    /**
     * Adds a group from a teacher entry to the store, unless a group with the same id exists; in
     * that case updateGroupCount only stores the current member count. The id and type strings are
     * parsed to ints.
     */
    private void addGroupFromEntity(TeacherModel.TeacherEntity.GroupEntity groupEntity) {
        if (updateGroupCount(Integer.valueOf(groupEntity.getId()), groupUserCounts.get(Integer.valueOf(groupEntity.getId())))) {
            return;
        }
        XiaoNeiGroupModel xiaoNeiGroupModel = new XiaoNeiGroupModel();
        xiaoNeiGroupModel.setGroupName(groupEntity.getName())
                .setId(Integer.valueOf(groupEntity.getId()))
                .setType(Integer.valueOf(groupEntity.getType()))
                .setUserCount(groupUserCounts.get(Integer.valueOf(groupEntity.getId())));
        XiaoNeiFilterStore.getInstance().getGroups().add(xiaoNeiGroupModel);
    }

    /**
     * Returns true and sets the count on the first group with a matching id. Returns false when
     * the list is null, empty or has no match.
     */
    private boolean updateGroupCount(int groupId, int userCount) {
        if (XiaoNeiFilterStore.getInstance().getGroups() != null && XiaoNeiFilterStore.getInstance().getGroups().size() != 0) {
            for (int q = 0; q < XiaoNeiFilterStore.getInstance().getGroups().size(); q++) {
                if (groupId == XiaoNeiFilterStore.getInstance().getGroups().get(q).getId()) {
                    XiaoNeiFilterStore.getInstance().getGroups().get(q).setUserCount(userCount);
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns the index of the section whose first letter equals the given text, or -1 for a null
     * or empty list or when nothing matches.
     */
    private int findLetterIndex(List<XiaoNeiUserModel> userModelList, String firstLetter) {
        if (userModelList == null || userModelList.size() == 0) {
            return -1;
        }
        for (int k = 0; k < userModelList.size(); k++) {
            if (firstLetter.equals(userModelList.get(k).getFirst_letter())) {
                return k;
            }
        }
        return -1;

    }

    /**
     * The footer checkbox shows checked only when the list is not empty and every user is
     * selected. The label shows the selected count; for example, 3 of 10 selected shows unchecked
     * with 3.
     */
    private void updateCheckedCount() {
        if (XiaoNeiFilterStore.getInstance().getUserFilters().size() == 0) {
            checkedIcon.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_uncheck));
            checkedCountText.setText("已选" + 0 + "人");
        } else {
            if (XiaoNeiFilterStore.getInstance().getUserFilters().size() == selectedTeacherIds.size()) {
                checkedIcon.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_check));
            } else {
                checkedIcon.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_uncheck));
            }

            checkedCountText.setText("已选" + selectedTeacherIds.size() + "人");
        }
    }

    /**
     * Runs on every exit in select mode, including the close button and returning targets. Create
     * and edit leave the store filled, so a later onRetry can reuse it.
     */
    @Override
    public void finish() {
        super.finish();
        if (pageType == 493) {
            XiaoNeiFilterStore.getInstance().clearAll();
        }
    }

    /**
     * Handles the group picker started with request code 8. Only RESULT_OK with a non-empty
     * group_check list changes anything: the ids are copied into selectedGroupIds and the
     * selection is extended in the background.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                ArrayList<Integer> orginalSelectedGroupIds = data.getIntegerArrayListExtra("group_check");
                if (orginalSelectedGroupIds == null || orginalSelectedGroupIds.size() == 0) {
                    return;
                }
                selectedGroupIds = new int[orginalSelectedGroupIds.size()];
                for (int i = 0; i < orginalSelectedGroupIds.size(); i++) {
                    selectedGroupIds[i] = orginalSelectedGroupIds.get(i);
                }
                preselectUsers(XiaoNeiFilterStore.getInstance().getUserFilters(), true);
            }
        }
    }

    /**
     * Rows are the store's flat user list, one per teacher. getHeaderId returns the first
     * character of each row's letter, so consecutive rows with the same letter share one sticky
     * header.
     */
    public class XiaoNeiUserAdapter extends RecyclerView.Adapter implements StickyHeaderAdapter<RecyclerView.ViewHolder> {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .item_xiaonei_user_item, parent, false));
        }

        /**
         * Each bind sets a fresh click listener that toggles the row's teacher id, redraws only
         * that row and updates the footer.
         */
        public void bindItem(BaseViewHolder holder, final int position) {

            // The id is read once at bind time and captured by the listener, so a click acts on
            // the teacher shown when the row was bound.
            final int teacherId = XiaoNeiFilterStore.getInstance().getUserFilters().get(position).getTeacher_id();

            holder.getConvertView().setClickable(true);
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTeacherIds.contains(teacherId)) {
                        selectedTeacherIds.remove(teacherId);
                    } else {
                        selectedTeacherIds.add(teacherId);
                    }
                    notifyItemChanged(position);
                    updateCheckedCount();
                }
            });

            ImageView checkedImage = (ImageView) holder.getView(R.id.item_xiaonei_user_check);
            if (selectedTeacherIds.contains(teacherId)) {
                checkedImage.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_check));
            } else {
                checkedImage.setImageDrawable(getResources().getDrawable(R.mipmap.check_box_uncheck));
            }

            TextView nameTv = (TextView) holder.getView(R.id.item_xiaonei_user_username);
            SimpleDraweeView userIcon = (SimpleDraweeView) holder.getView(R.id.item_xiaonei_user_icon);
            nameTv.setText(XiaoNeiFilterStore.getInstance().getUserFilters().get(position).getName());
            Utils.loadAvatarWithSize(XiaoNeiUserActivity.this, XiaoNeiFilterStore.getInstance().getUserFilters().get(position)
                    .getName(), "" + XiaoNeiFilterStore.getInstance().getUserFilters().get(position).getSex(),
                    userIcon,
                    XiaoNeiFilterStore.getInstance().
                            getUserFilters().get(position).getAvatar(), 12);
        }

        @Override
        public long getHeaderId(int position) {
            return XiaoNeiFilterStore.getInstance().getUserFilters().get(position).getFirst_letter().charAt(0);
        }

        public int indexOfLetter(char letter) {
            for (int i = 0; i < getItemCount(); i++) {
                char c = XiaoNeiFilterStore.getInstance().getUserFilters().get(i).getFirst_letter().toUpperCase().charAt(0);
                if (c == letter) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header layout's root view is used directly as a TextView and shows the first
            // character of the row's letter.
            TextView textView = (TextView) holder.itemView;
            textView.setText(String.valueOf(XiaoNeiFilterStore.getInstance().getUserFilters().get(position)
                    .getFirst_letter().charAt(0)));
        }

        @Override
        public int getItemCount() {
            // Reads the store's user count on each call, so it is 0 until buildUserList fills the
            // store.
            return XiaoNeiFilterStore.getInstance().getUserFilters().size();
        }
    }
}
