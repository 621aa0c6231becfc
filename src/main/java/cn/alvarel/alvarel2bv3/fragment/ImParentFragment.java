/*
 * Shows the teacher's classes as expandable groups, each listing its students, and opens a chat
 * when a student with a bound parent is tapped. onActivityCreated shows the loading state and
 * registers on EventBus. The list is built only when a sticky event with code 700002 arrives:
 * refreshData reads classes, moving classes and students from ChatLocalDao into the static
 * groupModels list and binds a new ImParentAdapter to it. The click and expand callbacks index
 * straight into that same list, so its order must match what the adapter shows. onDestroyView
 * unregisters from the bus.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.SocketContactActivity_;
import cn.alvarel.alvarel2bv3.adapter.ImParentAdapter;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.ClassModel;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_im_parent)
public class ImParentFragment extends BaseFragment implements ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener {

    @ViewById(R.id.expandable_listview)
    ExpandableListView expandableListView;
    @ViewById(R.id.im_parent_stateview)
    MultiStateView stateView;

    /**
     * Static, so its contents outlive any one fragment instance and are shared through
     * getGroupModels. refreshData clears and refills it, and the group and child positions
     * reported by the list view are used as direct indexes into it.
     */
    private static ArrayList<ImParentModel> groupModels = new ArrayList<>();

    private ImParentAdapter adapter;

    public static ImParentFragment newInstance() {
        return new ImParentFragment_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The subclass binds views in onViewCreated, which runs before this, so stateView is
        // already set here.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // Because the subscriber is sticky, a 700002 event posted before this point is delivered
        // as soon as registration happens, which triggers the first build of the list.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onDestroyView() {

        // Unregisters before super, so no event can reach refreshData after
        // ImParentFragment_.onDestroyView has nulled the view fields.
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // otherId is the tapped student's id, taken from the static group list by group and child
        // position.
        String otherId = groupModels.get(groupPosition).getParentModels().get(childPosition).getId();
        // Students with no parent phones are blocked with a toast; returning true marks the click
        // as handled, so no chat is opened.
        if (ChatLocalDao.getParentPhones(getActivity(), otherId, 0).size() == 0) {
            //如果这个学生未绑定家长，则返回true，不执行点击事件
            ToastUtils.showMessage(expandableListView, "此学生未绑定家长，暂时不能聊天");
            return true;
        }

        // Keeps the recent-contact table current. An existing entry gets unread reset to "0" and
        // its time set to now. A new entry is saved with role 2 when containsUser matches type
        // "2", otherwise with role 3, always with unread 0.
        if (ChatLocalDao.hasRecentContact(getActivity(), otherId)) {
            ChatLocalDao.updateRecentUnread(getActivity(), otherId, "0", String.valueOf(System.currentTimeMillis()));
        } else if (ChatLocalDao.containsUser(getActivity(), otherId, String.valueOf(2))) {
            ChatLocalDao.saveRecentContact(getActivity(), otherId, 2, 0, String.valueOf(System.currentTimeMillis()));
        } else {
            ChatLocalDao.saveRecentContact(getActivity(), otherId, 3, 0, String.valueOf(System.currentTimeMillis()));
        }

        Bundle bund = new Bundle();

        // Runs after the unread reset, so is_show in the code-102 event is true only while some
        // other recent contact is still unread. ImRecentFragment posts the same event on its own
        // changes.
        if (ChatLocalDao.isAllRecentRead(getActivity())) {

            bund.putBoolean("is_show", false);

            EventMessage eventMessage = new EventMessage(102, bund);

            EventBus.getDefault().post(eventMessage);
        } else {
            bund.putBoolean("is_show", true);

            EventMessage eventMessage = new EventMessage(102, bund);

            EventBus.getDefault().post(eventMessage);
        }

        int type;

        // Class type "2" opens the chat with type 3; every other class type, including the "3" of
        // the header groups, gives type 2.
        if (groupModels.get(groupPosition).getClassType().equals("2")) {
            type = 3;
        } else {
            type = 2;
        }


        // Passes the student's id, name, sex and avatar to the chat screen; the method then
        // returns false.
        SocketContactActivity_.intent(getActivity())
                .extra("otherId", otherId)
                .extra("type", type)
                .extra("name", groupModels.get(groupPosition).getParentModels().get(childPosition).getName())
                .extra("sex", groupModels.get(groupPosition).getParentModels().get(childPosition).getSex())
                .extra("avatar", groupModels.get(groupPosition).getParentModels().get(childPosition).getAvartar())
                .start();

        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Returning false leaves expand and collapse to the list view's default handling.
        return false;
    }


    @Override
    public void onGroupExpand(int groupPosition) {

        // Stores the expansion on the group model so the model reflects what the list view shows.
        groupModels.get(groupPosition).setIsExpand(true);

    }

    @Override
    public void onGroupCollapse(int groupPosition) {

        groupModels.get(groupPosition).setIsExpand(false);

    }


    private void refreshData() {

        // Builds the group order. A non-empty class list gets a header entry "aa" with type "3" at
        // index 0; a non-empty moving-class list gets header "bb" and is appended after it.
        // Example: 2 classes and 1 moving class give [aa, c1, c2, bb, m1], so 5 groups.
        List<ClassModel> classModels = ChatLocalDao.getClasses(getActivity());

        if (classModels.size() > 0) {
            classModels.add(0, new ClassModel("aa", "行政班", "3"));
        }

        List<ClassModel> movingClasses = ChatLocalDao.getMovingClasses(getActivity());

        if (movingClasses.size() > 0) {
            movingClasses.add(0, new ClassModel("bb", "分层走班", "3"));

            classModels.addAll(movingClasses);
        }


        // Reaches the empty state only when both the class list and the moving-class list are
        // empty; the loop and adapter are then skipped.
        if (classModels == null || classModels.size() == 0) {
            updateViewState(true);
            return;
        }

        updateViewState(false);


        // Cleared in place rather than replaced, so a list already obtained through getGroupModels
        // still sees the new groups.
        groupModels.clear();

        for (int i = 0; i < classModels.size(); i++) {

            ImParentModel imParentModel = new ImParentModel();
            imParentModel.setIsChecked(false);
            imParentModel.setIsExpand(false);
            imParentModel.setClassId(classModels.get(i).getClassId());
            imParentModel.setClassName(classModels.get(i).getClassName());
            imParentModel.setClassType(classModels.get(i).getClassType());
            // Header entries are queried too, using their own id and type "3".
            List<ImParentModel.ParentModel> parentModels = ChatLocalDao.getStudentsByClassId(getActivity(), classModels.get(i).getClassId(), classModels.get(i).getClassType());
            // The cast requires ChatLocalDao to return an ArrayList.
            imParentModel.setParentModels((ArrayList<ImParentModel.ParentModel>) parentModels);

            // jihuo counts students with at least one parent phone, and each student's jihuo flag
            // is set the same way. Example: 3 students, 2 with phones gives flags true, true,
            // false and a count of 2.
            int jihuo = 0;
            for (int j = 0; j < parentModels.size(); j++) {
                String studentId = parentModels.get(j).getId();
                if (ChatLocalDao.getParentPhones(getActivity(), studentId, 0).size() == 0) {
                    parentModels.get(j).setJihuo(false);
                } else {
                    parentModels.get(j).setJihuo(true);
                    jihuo++;
                }
            }

            imParentModel.setJihuoCount(jihuo);

            groupModels.add(imParentModel);
        }

        // A new adapter is built on every refresh, and the listeners are attached to the list view
        // again each time.
        adapter = new ImParentAdapter(getActivity(), groupModels);

        expandableListView.setAdapter(adapter);
        expandableListView.setOnChildClickListener(this);
        expandableListView.setOnGroupClickListener(this);
        expandableListView.setOnGroupExpandListener(this);
        expandableListView.setOnGroupCollapseListener(this);

        if (groupModels.size() == 1) {
            expandableListView.expandGroup(0);
        }


    }


    /**
     * Returns the shared static list itself, so callers see and can change the same objects the
     * adapter uses.
     */
    public static ArrayList<ImParentModel> getGroupModels() {
        return groupModels;
    }

    /**
     * Delivered on the main thread. Only code 700002 rebuilds the list; every other code is just
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void receiveEventBus(EventMessage event) {

        AppLogger.logVerbose("parent event bus code = " + event.getCode());

        if (event.getCode() == 700002) {

            refreshData();

        }


    }


    /**
     * The empty state hides the icon and sets the hint text; otherwise the content is shown.
     */
    private void updateViewState(boolean isEmpty) {

        if (isEmpty) {

            stateView.setViewState(MultiStateView.ViewState.EMPTY);
            ((IconTextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_icon_text)).setVisibility(View.GONE);
            TextView emptyHintTv = (TextView) stateView.getView(MultiStateView.ViewState.EMPTY).findViewById(R.id.empty_text);
            emptyHintTv.setText("暂无家长列表");
        } else {

            stateView.setViewState(MultiStateView.ViewState.CONTENT);
        }


    }


}
