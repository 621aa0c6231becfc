/*
 * Shows one page of a LianxiObjectActivity as an expandable list. Its groups come from the
 * activity's getRenkeList for this page's position, each group lists courses, and each course
 * shows its classes in a nested RecyclerView. onActivityCreated reads the arguments set by
 * newInstance and builds the list, and refresh rebuilds it later. Check flags live on the shared
 * groups models, which both adapters read on every bind. Click handlers change those flags, call
 * the activity's clearOtherChecks and redraw, and checking anything clears checks on every other
 * course in this page.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.LianxiObjectActivity;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.LianxiRenkeModel;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_lianxi_object)
public class LianxiObjectFragment extends BaseFragment {
    /**
     * Set in onActivityCreated; it supplies the data and is told through clearOtherChecks whenever
     * a check changes.
     */
    private LianxiObjectActivity activity;
    /**
     * Null until the first setupList; after that it stays the same instance, so later refreshes
     * only notify it.
     */
    private ExpandableCourseAdapter adapter;
    /**
     * Model list shared by both adapters and the click handlers; it is read afresh on every bind,
     * so replacing it in setupList is enough for the views to follow.
     */
    private List<LianxiRenkeModel> groups;
    /**
     * Only compared with 999 in getGroupView to choose the group title.
     */
    private int gradeId;
    /**
     * Index of this page within the activity; it selects the data in getRenkeList and is passed
     * back to clearOtherChecks.
     */
    private int position;

    @ViewById(R.id.lianxi_object_expandablelistview)
    ExpandableListView expandableListView;

    /**
     * Stores the arguments in a Bundle so they survive fragment re-creation, and builds the
     * AndroidAnnotations-generated subclass, which inflates the layout and binds
     * expandableListView.
     */
    public static LianxiObjectFragment newInstance(int position, int grade) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putInt("grade_id", grade);
        LianxiObjectFragment classFragment = new LianxiObjectFragment_();
        classFragment.setArguments(args);
        return classFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are read here, not in onCreate, together with the activity cast, so setupList
        // has everything it needs; a host that is not a LianxiObjectActivity fails the cast.
        position = getArguments().getInt("position");
        gradeId = getArguments().getInt("grade_id");
        this.activity = (LianxiObjectActivity) getActivity();
        setupList();
    }


    /**
     * Must only be called after onActivityCreated, since setupList uses activity and, later, the
     * adapter.
     */
    public void refresh() {
        setupList();
    }

    /**
     * First call: creates the adapter and expands every group, e.g. groups 0, 1 and 2 for three
     * groups. Later calls keep the user's expand state and only reload groups and notify.
     */
    private void setupList() {
        groups = activity.getRenkeList(position);
        if (adapter == null) {
            adapter = new ExpandableCourseAdapter();
            expandableListView.setAdapter(adapter);
            for (int i = 0; i < groups.size(); i++) {
                expandableListView.expandGroup(i);
            }
        } else {
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Groups are the models from groups, and children are their courses; ids are just positions,
     * as hasStableIds says.
     */
    private class ExpandableCourseAdapter extends BaseExpandableListAdapter {
        private class GroupViewHolder {
            public TextView title;
            public IconTextView indicator;
        }

        private class ChildViewHolder {
            private ImageView checkBox;
            private TextView courseName;
            private RecyclerView classRecycler;
            private RelativeLayout nameLayout;
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int i) {
            return groups.get(i).getList().size();
        }

        @Override
        public Object getGroup(int i) {
            return groups.get(i);
        }

        @Override
        public Object getChild(int i, int i1) {
            return groups.get(i).getList().get(i1);
        }

        @Override
        public long getGroupId(int i) {
            return i;
        }

        @Override
        public long getChildId(int i, int i1) {
            return i1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Holder pattern: a recycled convertView carries its GroupViewHolder in its tag, so
         * findViewById runs only when a row is first inflated.
         */
        @Override
        public View getGroupView(final int i, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_target_parent, parent, false);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.title = (TextView) convertView.findViewById(R.id.item_target_parent_title);
                groupViewHolder.indicator = (IconTextView) convertView.findViewById(R.id.item_target_parent_indicator);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }


            // The indicator icon follows the current expand state each time the row is bound.
            if (isExpanded) {
                groupViewHolder.indicator.setText(getString(R.string.icon_indicator_up));
            } else {
                groupViewHolder.indicator.setText(getString(R.string.icon_indicator_down));
            }
            // Grade 999 is shown under a fixed elective-class title
            if (gradeId == 999) {
                groupViewHolder.title.setText("选修班");
            } else {
                groupViewHolder.title.setText(groups.get(i).getName());
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup parent) {
            final ChildViewHolder childViewHolder;
            // A new row is inflated on every call, so each course row gets its own nested
            // RecyclerView and adapter tied to this group and child position.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_and_rv, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.checkBox = (ImageView) convertView.findViewById(R.id.select_group_checkbox);
            childViewHolder.courseName = (TextView) convertView.findViewById(R.id.select_group_class);
            childViewHolder.classRecycler = (RecyclerView) convertView.findViewById(R.id.course_class_rv);
            childViewHolder.nameLayout = (RelativeLayout) convertView.findViewById(R.id.select_name_layout);
            convertView.setTag(childViewHolder);

            if (groups.get(groupPosition).getList().get(childPosition).isChecked() == true) {
                childViewHolder.checkBox.setBackgroundResource(R.mipmap.check_box_check);
            } else {
                childViewHolder.checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);

            }

            // Tapping the course name flips the course and sets every one of its classes to the
            // same new state.
            childViewHolder.nameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = groups.get(groupPosition).getList().get(childPosition).isChecked();
                    groups.get(groupPosition).getList().get(childPosition).setIsChecked(!isChecked);
                    for (int k = 0; k < groups.get(groupPosition).getList().get(childPosition).getClass_list().size(); k++) {
                        groups.get(groupPosition).getList().get(childPosition).getClass_list().get(k).setIsChecked(!isChecked);
                    }
                    // Checking a course unchecks every other course and its classes
                    if (!isChecked) {
                        for (int p = 0; p < groups.size(); p++) {
                            if (p != groupPosition) {
                                for (int n = 0; n < groups.get(p).getList().size(); n++) {
                                    groups.get(p).getList().get(n).setIsChecked(false);
                                    for (int m = 0; m < groups.get(p).getList().get(n).getClass_list().size(); m++) {
                                        groups.get(p).getList().get(n).getClass_list().get(m).setIsChecked(false);
                                    }
                                }
                            } else {
                                for (int h = 0; h < groups.get(p).getList().size(); h++) {
                                    if (h != childPosition) {
                                        groups.get(p).getList().get(h).setIsChecked(false);
                                        for (int k = 0; k < groups.get(p).getList().get(h).getClass_list().size(); k++) {
                                            groups.get(p).getList().get(h).getClass_list().get(k).setIsChecked(false);

                                        }
                                    }
                                }

                            }
                        }
                    }
                    // Called whether the course became checked or unchecked; notifyDataSetChanged
                    // then rebinds every row from the changed flags.
                    activity.clearOtherChecks(position);
                    notifyDataSetChanged();
                }
            });


            childViewHolder.courseName.setText(groups.get(groupPosition).getList().get(childPosition).getCourse_name());

            ListviewAdapter mListAdapter = new ListviewAdapter(groupPosition, childPosition);
            // Toggles one class. Inside this listener position is the class index, which hides the
            // fragment field, so the page index is reached as LianxiObjectFragment.this.position.
            mListAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    boolean isChecked = groups.get(groupPosition).getList().get(childPosition).getClass_list().get(position).isChecked();
                    groups.get(groupPosition).getList().get(childPosition).getClass_list().get(position).setIsChecked(!isChecked);
                    // Checking a class clears every other course in all groups but leaves the
                    // other classes of this course alone, so several classes of one course can be
                    // checked at once.
                    if (!isChecked) {
                        for (int p = 0; p < groups.size(); p++) {
                            if (p != groupPosition) {
                                for (int n = 0; n < groups.get(p).getList().size(); n++) {
                                    groups.get(p).getList().get(n).setIsChecked(false);
                                    for (int m = 0; m < groups.get(p).getList().get(n).getClass_list().size(); m++) {
                                        groups.get(p).getList().get(n).getClass_list().get(m).setIsChecked(false);
                                    }
                                }
                            } else {
                                for (int h = 0; h < groups.get(p).getList().size(); h++) {
                                    if (h != childPosition) {
                                        groups.get(p).getList().get(h).setIsChecked(false);
                                        for (int k = 0; k < groups.get(p).getList().get(h).getClass_list().size(); k++) {
                                            groups.get(p).getList().get(h).getClass_list().get(k).setIsChecked(false);

                                        }
                                    }
                                }

                            }
                        }
                        activity.clearOtherChecks(LianxiObjectFragment.this.position);
                    }
                    // The course is checked only when all of its classes are checked
                    boolean flag = true;
                    for (int k = 0; k < groups.get(groupPosition).getList().get(childPosition).getClass_list().size(); k++) {
                        if (groups.get(groupPosition).getList().get(childPosition).getClass_list().get(k).isChecked() != true) {
                            flag = false;
                        }
                    }
                    groups.get(groupPosition).getList().get(childPosition).setIsChecked(flag);
                    if (flag) {
                        activity.clearOtherChecks(LianxiObjectFragment.this.position);
                    }
                    notifyDataSetChanged();
                }
            });
            // The nested list sizes itself to its content inside the expandable row.
            // setHasFixedSize says adapter changes don't change the RecyclerView's own size, and
            // that size is set anew for each inflated row.
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);
            childViewHolder.classRecycler.setLayoutManager(layoutManager);
            childViewHolder.classRecycler.setHasFixedSize(true);
            childViewHolder.classRecycler.setAdapter(mListAdapter);
            return convertView;
        }

        /**
         * Returning false keeps the list's own child clicks out of the way, so only the listeners
         * set in getChildView change selections.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Adapter for the classes of one course. It keeps only the group and child indices and reads
     * groups on each bind, so it reflects flags changed by the click handlers.
     */
    private class ListviewAdapter extends BaseAdapter {
        private int groupPosition;
        private int childPosition;

        @Override
        protected int getViewType(int position) {
            // Each row returns the same layout resource as its view type.
            return R.layout.item_select_child;
        }

        public ListviewAdapter(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        protected void bindItem(BaseViewHolder holder, int position) {
            ImageButton checkBox = (ImageButton) holder.getView(R.id.select_child_checkbox);
            TextView className = (TextView) holder.getView(R.id.select_child_name);
            SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.select_child_avartar);
            // The avatar view from the shared row layout is hidden, because class rows show only a
            // name and a check box.
            imageView.setVisibility(View.GONE);
            className.setText(groups.get(groupPosition).getList().get(childPosition).getClass_list().get(position).getClass_name());
            if (groups.get(groupPosition).getList().get(childPosition).getClass_list().get(position).isChecked()) {
                checkBox.setBackgroundResource(R.mipmap.check_box_check);
            } else {
                checkBox.setBackgroundResource(R.mipmap.check_box_uncheck);


            }
        }

        @Override
        public int getItemCount() {
            // Row count is the size of this course's class list, read live from groups.
            return groups.get(groupPosition).getList().get(childPosition).getClass_list().size();
        }
    }

}
