/*
 * Shows one grade's course as an expandable, selectable list of class sections for choosing who to
 * publish to. Arguments from newInstance give a tab position, a group id and a JSON request;
 * onActivityCreated resolves the course from the host activity and parses the request, then builds
 * and expands the list once. buildItems first marks classes or groups already in the request, then
 * wraps each non-empty class list in a titled section. The activity's selected position is shared
 * across tabs: choosing here records this tab, and a tab shown while another is recorded clears
 * its own selections.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.PublishObjectActivity;
import cn.alvarel.alvarel2bv3.adapter.PublisObjectAdapter;
import cn.alvarel.alvarel2bv3.response.GradeClassListBean;
import cn.alvarel.alvarel2bv3.response.PublishObejectModel;
import cn.alvarel.alvarel2bv3.response.PublishObjectResquest;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_publish_object)
public class PublisObjectFragment extends BaseLazyFragment implements PublisObjectAdapter.OnSelectChangedListener {
    private PublisObjectAdapter adapter;
    /**
     * Index of this tab's course in the host activity; also compared with the activity's selected
     * position.
     */
    private int gradePosition;
    private PublishObjectActivity activity;
    private PublishObjectResquest request;
    private PublishObejectModel.GradeBean.CourseBean course;
    private static String gradePositionKey = "grade_bean_positon";
    private static String groupIdKey = "group_id";

    private String objectJson, groupId;
    @ViewById(R.id.fragment_list)
    RecyclerView recyclerView;

    public static PublisObjectFragment newInstance(int position, String groupId, String object) {
        // The underscore subclass is the AndroidAnnotations class that inflates the layout and
        // binds recyclerView, so it must be instantiated instead of this class.
        PublisObjectFragment fragment = new PublisObjectFragment_();
        Bundle args = new Bundle();
        args.putInt(gradePositionKey, position);
        args.putString(groupIdKey, groupId);
        args.putString("object", object);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = (PublishObjectActivity) getActivity();
        if (getArguments() != null) {
            gradePosition = getArguments().getInt(gradePositionKey);
            groupId = (getArguments().getString(groupIdKey));
            objectJson = (getArguments().getString("object"));
            course = activity.getCourseAt(gradePosition);
            // Earlier selections to restore; markSelectedItems tolerates a null result here.
            request = new GsonBuilder().create().fromJson(objectJson, PublishObjectResquest.class);
        }
        // Builds the list straight away, after course and request are set, because buildItems
        // reads both.
        onFirstHidden();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (activity == null) {
            return;
        }
        if (isVisibleToUser) {
            // Selections belong to only one tab at a time: if another tab was the last to change,
            // this tab drops its own on becoming visible.
            if (gradePosition != activity.getSelectedPosition() && adapter != null) {
                clearSelection();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void onFirstHidden() {
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new PublisObjectAdapter(buildItems());
        adapter.setSelectChangedListener(this);
        recyclerView.setAdapter(adapter);
        // Expanding everything shows section headers, classes and groups at once, so
        // clearSelection's flat walk over getData reaches every level.
        adapter.expandAll();
    }

    /**
     * 取消选择
     */
    private void clearSelection() {
        // Item types 0, 1 and 2 are section headers, classes and groups; the casts rely on
        // buildItems producing only these.
        for (int i = 0; i < adapter.getData().size(); i++) {
            switch (((MultiItemEntity) adapter.getData().get(i)).getItemType()) {
                case 0:
                    if (((GradeClassListBean) adapter.getData().get(i)).isSelect()) {
                        ((GradeClassListBean) adapter.getData().get(i)).setSelect(false);
                    }
                    break;
                case 1:
                    if (((PublishObejectModel.GradeBean.CourseBean.ClassListBean) adapter.getData().get(i)).isSelect()) {
                        ((PublishObejectModel.GradeBean.CourseBean.ClassListBean) adapter.getData().get(i)).setSelect(false);
                    }
                    break;
                case 2:
                    if (((PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean) adapter.getData().get(i)).isSelect()) {
                        ((PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean) adapter.getData().get(i)).setSelect(false);
                    }
                    break;
            }
        }
        // One full refresh after all flags are reset, since several rows may change.
        adapter.notifyDataSetChanged();
    }

    private ArrayList<MultiItemEntity> buildItems() {
        ArrayList<MultiItemEntity> list = new ArrayList<>();
        // Empty lists add no section, so a course with no classes yields an empty adapter.
        if (course.getClass_list().size() > 0) {
            // Marking runs on the same bean objects the adapter will display, so the flags appear
            // without copying.
            markSelectedItems(course.getClass_list());
            addGroupSection(course.getClass_list(), "行政班", list);
        }
        if (course.getLayeredclass_list().size() > 0) {
            markSelectedItems(course.getLayeredclass_list());
            addGroupSection(course.getLayeredclass_list(), "分层走班", list);
        }
        if (course.getIs_danger().size() > 0) {
            markSelectedItems(course.getIs_danger());
            addGroupSection(course.getIs_danger(), "虚拟班", list);
        }
        if (course.getIs_xuanxiu().size() > 0) {
            markSelectedItems(course.getIs_xuanxiu());
            addGroupSection(course.getIs_xuanxiu(), "选修班", list);
        }
        return list;
    }

    /**
     * 添加分组标题
     */
    private void addGroupSection(List<PublishObejectModel.GradeBean.CourseBean.ClassListBean> classListBeen,
                                 String groupName,
                                 ArrayList<MultiItemEntity> list) {
        GradeClassListBean item = new GradeClassListBean(groupName);
        for (int i = 0; i < classListBeen.size(); i++) {
            if (classListBeen.get(i).getGroup_list() != null) {
                // For group id "105" classes get no group children, leaving only section and class
                // levels.
                if (!"105".equals(groupId)) {
                    for (int j = 0; j < classListBeen.get(i).getGroup_list().size(); j++) {
                        classListBeen.get(i).addSubItem(classListBeen.get(i).getGroup_list().get(j));
                    }
                }
            }
            // Each class becomes a child of the section header whether or not it has groups.
            item.addSubItem(classListBeen.get(i));
        }
        list.add(item);
    }

    /**
     * 标记班级选中状态
     */
    private void markSelectedItems(List<PublishObejectModel.GradeBean.CourseBean.ClassListBean> class_list) {
        // Classes with no counterpart in the request stay unselected; an empty or missing request
        // marks nothing.
        if (request != null && request.getClassX().size() > 0) {
            List<PublishObjectResquest.ClassBean> classX = request.getClassX();
            for (PublishObjectResquest.ClassBean classBean : classX) {
                for (int i = 0; i < class_list.size(); i++) {
                    if (classBean.getClass_id() == class_list.get(i).getClass_id()) {
                        // A request entry listing groups selects those groups and not the class;
                        // e.g. class_id 7 with group 3 marks only the group whose class_group_id
                        // is 3 under class 7, while class_id 7 with no groups marks class 7
                        // itself.
                        if (classBean.getGroup() != null && classBean.getGroup().size() > 0) {
                            for (int j = 0; j < classBean.getGroup().size(); j++) {
                                if (class_list.get(i).getGroup_list() != null) {
                                    // Matches the "105" rule in addGroupSection, so no hidden
                                    // groups are marked.
                                    if (!"105".equals(groupId)) {
                                        for (int k = 0; k < class_list.get(i).getGroup_list().size(); k++) {
                                            if (classBean.getGroup().get(j).getGroup_id() == class_list.get(i).getGroup_list().get(k).getClass_group_id()) {
                                                class_list.get(i).getGroup_list().get(k).setSelect(true);
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            class_list.get(i).setSelect(true);
                            // Stops at the first class with a matching id for this request entry.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * 记录当前选中的课程tab
     */
    @Override
    public void onSelectChanged() {
        // Tells the activity this tab now owns the selection, which other tabs check in
        // setUserVisibleHint.
        activity.setSelectedPosition(gradePosition);
    }


    /**
     * Empty: the list is built once in onActivityCreated rather than on lazy visibility.
     */
    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
