/*
 * Drives a two-level expandable list in which each grade is a group row showing its name and has
 * one child row holding a three-column grid of that grade's classes. Group and child rows are
 * recycled through holders kept in each view's tag. Every child bind attaches a fresh grid adapter
 * that reads the grade at that group position. Tapping a class name calls the listener set through
 * setListener with the grade index and the class's index in the grid; that call has no null check,
 * so setListener is expected before any tap.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.GradeClassModel;

import java.util.List;

/**
 * Expandable list adapter over grades, each grade carrying its own list of classes.
 */
public class GradeClassAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<GradeClassModel.ListEntity> grades;
    //声明监听变量
    private OnClassClickListener listener;

    //加一个监听变量的set方法
    public void setListener(OnClassClickListener listener) {
        this.listener = listener;
    }

    //班级点击监听接口
    public interface OnClassClickListener {
        void onClassClick(int groupPosition, int childPosition);
    }

    public GradeClassAdapter(Context context, List<GradeClassModel.ListEntity> grades) {
        this.context = context;
        this.grades = grades;
    }

    @Override
    public int getGroupCount() {
        return grades.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, because a grade's whole class list is drawn inside a single
        // child row as a grid rather than as separate children.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return grades.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // childPosition indexes the grade's class list, and with one child per group the list only
        // asks for index 0, the first class.
        return grades.get(groupPosition).getClassX().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        // New rows inflate the group layout once and cache the TextView in a GroupHolder tag, so
        // recycled rows skip findViewById.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grade_text, parent, false);
            holder = new GroupHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.item_grade_tv);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.groupName.setText(grades.get(groupPosition).getGrade_name());
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ClassListHolder classHolder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_rv, parent, false);
            classHolder = new ClassListHolder();
            classHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.item_grade_class_rv);
            convertView.setTag(classHolder);
        } else {
            classHolder = (ClassListHolder) convertView.getTag();
        }
        // A new layout manager and adapter are attached on every bind, recycled rows included, so
        // the grid shows the current groupPosition. The 3 sets the column count, so 7 classes fill
        // rows of 3, 3 and 1, and auto-measure lets the grid size itself to its content inside the
        // list row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setAutoMeasureEnabled(true);
        classHolder.recyclerView.setHasFixedSize(true);
        classHolder.recyclerView.setLayoutManager(manager);
        classHolder.recyclerView.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                final TextView t = (TextView) holder.getView(R.id.item_class_name_tv);
                if (grades.get(groupPosition).getClassX().size() != 0) {
                    t.setVisibility(View.VISIBLE);
                    t.setText(grades.get(groupPosition).getClassX().get(position).getClass_name());
                    // The click handler captures this bind's groupPosition and position, so the
                    // listener gets the grade index and the class index.
                    t.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onClassClick(groupPosition, position);
                        }
                    });
                } else {
                    t.setVisibility(View.GONE);
                }
            }

            @Override
            public int getItemCount() {
                // Item count equals the grade's class count, so an empty class list gives an empty
                // grid.
                return grades.get(groupPosition).getClassX().size();
            }

            @Override
            protected int getViewType(int position) {
                // Every item in the grid returns the class-name layout id as its view type.
                return R.layout.item_grade_class_name_tv;
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Caches the group row's name view so rebinds skip the lookup.
     */
    class GroupHolder {
        TextView groupName;
    }

    /**
     * Caches the grid inside a child row; its adapter and layout manager are replaced on each
     * bind.
     */
    class ClassListHolder {
        RecyclerView recyclerView;
    }

}
