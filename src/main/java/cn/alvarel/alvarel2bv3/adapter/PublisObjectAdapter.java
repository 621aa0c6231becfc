/*
 * Binds a three-level checkable tree in a RecyclerView: grade rows (type 0) own class rows (type
 * 1), and class rows own group rows (type 2), with expand and collapse supplied by the base
 * adapter. Each bind draws the row's title and checkbox from the model's select flag. It also
 * attaches click handlers that change flags on the models and then redraw the list with
 * notifyDataSetChanged. Checks cascade downward, a checked group clears its class and grade, and
 * deselectOtherGrades keeps choices inside one grade by clearing every other grade's subtree. When
 * a row is bound in the checked state, the registered OnSelectChangedListener is called.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.util.Log;
import android.view.View;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.GradeClassListBean;
import cn.alvarel.alvarel2bv3.response.PublishObejectModel;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Raw type: convert casts each item to MultiItemEntity, then to the bean that matches its view
 * type, so the list must hold only those three bean kinds with matching type numbers.
 */
public class PublisObjectAdapter extends BaseMultiItemQuickAdapter {
    /**
     * convertEntity calls this without a null check, so it must be set before any checked row is
     * bound.
     */
    private OnSelectChangedListener selectChangedListener;

    @Override
    protected void convert(BaseViewHolder viewHolder, Object o) {
        convertEntity(viewHolder, (MultiItemEntity) o);
    }

    public void setSelectChangedListener(OnSelectChangedListener selectChangedListener) {
        this.selectChangedListener = selectChangedListener;
    }


    /**
     * Types 1 and 2 share one layout. They differ in the bean they bind, their click behaviour,
     * and whether iv_defualt is GONE or INVISIBLE.
     */
    public PublisObjectAdapter(List data) {
        super(data);
        addItemType(0, R.layout.item_expandable_subject);
        addItemType(1, R.layout.item_expandable_class);
        addItemType(2, R.layout.item_expandable_class);
    }


    protected void convertEntity(final BaseViewHolder holder, final MultiItemEntity entity) {
        //判断item 的type
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case 0:
                final GradeClassListBean grade = (GradeClassListBean) entity;
                //设置标题
                holder.setText(R.id.item_target_parent_title, grade.title);
                holder.getView(R.id.item_target_parent_indicator).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time rather than at bind time, because
                        // expanding or collapsing another grade shifts adapter positions.
                        int pos = holder.getAdapterPosition();
                        if (grade.isExpanded()) {
                            PublisObjectAdapter.this.collapse(pos);
                        } else {
                            PublisObjectAdapter.this.expand(pos);
                        }
                    }
                });
                /**
                 * 监听整个item的点击事件
                 * 1.点击时选中这个item，且将其子item全部选中，其子item下的孙子item全部取消选中
                 * 2.再次点击取消选中这个item，且将其子item全部取消
                 * 3.一级类目互斥 选择了一级类目a 将其他一级类目的所有子类目 孙子类目全部默认设置取消选择
                 */
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checking a grade checks each of its classes and clears their groups.
                        // Unchecking clears only the classes and leaves the group flags as they
                        // were.
                        if (((GradeClassListBean) entity).isSelect) {
                            ((GradeClassListBean) entity).setSelect(false);
                            for (int i = 0; i < grade.getSubItems().size(); i++) {
                                grade.getSubItems().get(i).setSelect(false);
                            }
                        } else {
                            ((GradeClassListBean) entity).setSelect(true);
                            for (int i = 0; i < grade.getSubItems().size(); i++) {
                                grade.getSubItems().get(i).setSelect(true);
                                if (grade.getSubItems().get(i).getSubItems() != null && grade.getSubItems().get(i).getSubItems().size() > 0) {
                                    for (int j = 0; j < grade.getSubItems().get(i).getSubItems().size(); j++) {
                                        grade.getSubItems().get(i).getSubItems().get(j).setSelect(false);
                                    }
                                }
                            }
                        }
                        // This runs after both check and uncheck, so other grades are emptied
                        // either way. notifyDataSetChanged then rebinds every visible row, since
                        // flags on several rows may have changed.
                        deselectOtherGrades(grade, getData());
                        notifyDataSetChanged();
                    }
                });

                //设置展开指示图标
                if (grade.isExpanded()) {
                    // The down icon marks an expanded grade and the up icon a collapsed one.
                    holder.setText(R.id.item_target_parent_indicator, R.string.icon_indicator_down);
                } else {
                    holder.setText(R.id.item_target_parent_indicator, R.string.icon_indicator_up);
                }
                //根据 GradeClassListBean的 isSelect的状态判断显示选择框的状态
                if (grade.isSelect()) {
                    holder.setImageResource(R.id.select_group_checkbox, R.mipmap.check_box_check);
                    // This fires on every bind of a checked row, not once per click: after a
                    // redraw with three checked rows visible, it runs three times. The receiver
                    // should reread the state rather than count the calls.
                    selectChangedListener.onSelectChanged();
                } else {
                    holder.setImageResource(R.id.select_group_checkbox, R.mipmap.check_box_uncheck);
                }

                break;
            case 1:
                final PublishObejectModel.GradeBean.CourseBean.ClassListBean classBean = (PublishObejectModel.GradeBean.CourseBean.ClassListBean) entity;
                // Found by searching the data list for the class's parent and captured at bind
                // time. The click handler below uses this stored value instead of looking it up
                // again.
                final int parentPositon = getParentPosition(classBean);
                holder.setText(R.id.select_group_class, classBean.getClass_name());
                holder.getView(R.id.select_group_checkbox).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Unchecking a class also clears its grade's flag. Checking a class never
                        // sets the grade, even if all its siblings end up checked, and it clears
                        // the class's groups so a class and its groups are not both chosen.
                        if (classBean.isSelect) {
                            classBean.setSelect(false);
                            ((GradeClassListBean) getData().get(parentPositon)).setSelect(false);
                        } else {
                            classBean.setSelect(true);
                            if (classBean.getGroup_list() != null && classBean.getGroup_list().size() > 0) {
                                for (PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean bean : classBean.getGroup_list()) {
                                    bean.setSelect(false);
                                }
                            }
                        }
                        deselectOtherGrades(((GradeClassListBean) getData().get(parentPositon)), getData());
                        notifyDataSetChanged();
                    }
                });
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 1 item pos: " + pos);
                        if (classBean.isExpanded()) {
                            // Passing false turns off the base adapter's animation for this level,
                            // unlike the grade indicator, which uses the default.
                            PublisObjectAdapter.this.collapse(pos, false);
                        } else {
                            PublisObjectAdapter.this.expand(pos, false);
                        }
                    }
                });
                if (classBean.isSelect()) {
                    holder.setImageResource(R.id.select_group_checkbox, R.mipmap.check_box_check);
                    selectChangedListener.onSelectChanged();
                } else {
                    holder.setImageResource(R.id.select_group_checkbox, R.mipmap.check_box_uncheck);
                }

                // GONE removes the view from the layout for class rows, while group rows use
                // INVISIBLE, which keeps its space.
                holder.getView(R.id.iv_defualt).setVisibility(View.GONE);
                break;
            case 2:
                final PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean bean = (PublishObejectModel.GradeBean.CourseBean.ClassListBean.GroupListBean) entity;
                // The group's class is found first, then that class's grade. For example, a group
                // at position 7 under a class at 5 under a grade at 2 gives classPosition 5 and
                // gradePosition 2.
                final int classPosition = getParentPosition(bean);
                int gradePosition = getParentPosition(getData().get(classPosition));
                holder.setText(R.id.select_group_class, bean.getClass_group_name());
                holder.getView(R.id.iv_defualt).setVisibility(View.INVISIBLE);
                // Both copies hold the same value. They exist so the anonymous listener can
                // capture the position as a final variable.
                final int finalGradePosition = gradePosition;
                final int finalGradePosition1 = gradePosition;
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checking a group clears both its class and its grade. Unchecking leaves
                        // the parents untouched.
                        if (bean.isSelect) {
                            bean.setSelect(false);
                        } else {
                            bean.setSelect(true);
                            ((PublishObejectModel.GradeBean.CourseBean.ClassListBean) getData().get(classPosition)).setSelect(false);  //取消所属的班级
                            ((GradeClassListBean) getData().get(finalGradePosition)).setSelect(false);   //取消所属年级
                        }
                        deselectOtherGrades(((GradeClassListBean) getData().get(finalGradePosition1)), getData());
                        notifyDataSetChanged();
                    }
                });
                if (bean.isSelect()) {
                    holder.setImageResource(R.id.select_group_checkbox, R.mipmap.check_box_check);
                    selectChangedListener.onSelectChanged();
                } else {
                    holder.setImageResource(R.id.select_group_checkbox, R.mipmap.check_box_uncheck);
                }
                break;
        }
    }

    /**
     * 取消其他年级已选择的分组或者班级
     */
    private void deselectOtherGrades(GradeClassListBean entity, List<MultiItemEntity> datas) {
        // Only grade rows in the data list are visited, but each grade's subtree is walked through
        // getSubItems. Classes and groups under a collapsed grade are not in the data list, yet
        // they are cleared too.
        for (MultiItemEntity tar : datas) {
            if (tar.getItemType() != 0) {
                continue;
            } else {
                GradeClassListBean gradeToCompare = (GradeClassListBean) tar;
                // Grades are matched by title, not by identity, so two grades with the same title
                // both keep their selections. For example, with grades A and B, checking a class
                // in B clears A, every class of A and all their groups.
                if (!gradeToCompare.getTitle().equals(entity.getTitle())) {
                    gradeToCompare.setSelect(false);
                    for (int i = 0; i < gradeToCompare.getSubItems().size(); i++) {
                        gradeToCompare.getSubItems().get(i).setSelect(false);
                        if (gradeToCompare.getSubItems().get(i).getSubItems() != null && gradeToCompare.getSubItems().get(i).getSubItems().size() > 0) {
                            for (int j = 0; j < gradeToCompare.getSubItems().get(i).getSubItems().size(); j++) {
                                gradeToCompare.getSubItems().get(i).getSubItems().get(j).setSelect(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The callback takes no arguments, so the receiver must read the selection from the model
     * objects itself.
     */
    public interface OnSelectChangedListener {
        public void onSelectChanged();
    }
}
