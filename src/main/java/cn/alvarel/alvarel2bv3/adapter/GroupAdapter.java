/*
 * Serves two lists from one class. As a ListAdapter it shows staff groups with check images, and
 * as an expandable adapter it shows selected parents grouped by class. Each constructor fills one
 * data list and sets the other to a new empty list, so the mode not in use reports zero items.
 * Taps are not applied here: a row tap hands the requested check state to OnCheckListener, and a
 * parent tap hands group and child positions to ChildClickListener. Those listeners own any data
 * change and the refresh after it.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分组adapter：
 * 教职工分组勾选列表（ListView，TeacherModel.TeacherEntity.GroupEntity），
 * 已选家长按班级分组（ExpandableListView，ImParentModel，点击家长移除）
 */
public class GroupAdapter extends BaseExpandableListAdapter implements ListAdapter {

    private Context context;
    /**
     * Staff groups for list mode. Empty when built with the parent constructor.
     */
    private List<TeacherModel.TeacherEntity.GroupEntity> teacherGroups;
    /**
     * Class groups of selected parents for expandable mode. Empty when built with the staff
     * constructor.
     */
    private ArrayList<ImParentModel> parentGroups;
    private OnCheckListener onCheckListener;
    private ChildClickListener childClickListener;

    public GroupAdapter(Context context, List<TeacherModel.TeacherEntity.GroupEntity> teacherGroups) {
        this.context = context;
        this.teacherGroups = teacherGroups;
        this.parentGroups = new ArrayList<>();
    }

    public GroupAdapter(Context context, ArrayList<ImParentModel> parentGroups) {
        this.context = context;
        this.parentGroups = parentGroups;
        this.teacherGroups = new ArrayList<>();
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public void setChildClickListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    /* 教职工分组列表 ****************************************************************/

    @Override
    public int getCount() {
        return teacherGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return teacherGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row layout exists, so every position uses type 0, matching the single view type
        // below.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        // Empty only when both lists are empty. Since the constructor leaves one of them empty,
        // this follows whichever mode is in use.
        return getCount() == 0 && getGroupCount() == 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_group, parent, false);
        }
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.select_group_checkbox);
        TextView nameView = (TextView) convertView.findViewById(R.id.select_group_class);
        final TeacherModel.TeacherEntity.GroupEntity group = teacherGroups.get(position);
        nameView.setText(group.getName());
        // The check image is set on every bind because a recycled row still shows the previous
        // row's image.
        checkBox.setImageResource(group.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCheckListener != null) {
                    // Reports the opposite of the current flag together with the position. The
                    // group's flag itself is not changed here, so the image updates only after the
                    // listener changes the data and refreshes.
                    onCheckListener.onCheckChanged(!group.isChecked(), position);
                }
            }
        });
        return convertView;
    }

    /* 已选家长分组 ******************************************************************/

    @Override
    public int getGroupCount() {
        return parentGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return parentGroups.get(groupPosition).getParentModels().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return parentGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return parentGroups.get(groupPosition).getParentModels().get(childPosition);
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_im_parent, parent, false);
        }
        ImParentModel group = parentGroups.get(groupPosition);
        ((TextView) convertView.findViewById(R.id.item_class_name)).setText(group.getClassName());
        ((TextView) convertView.findViewById(R.id.jihuo_count_tv)).setText("已选" + group.getParentModels().size() + "人");
        IconTextView indicator = (IconTextView) convertView.findViewById(R.id.item_icon_img);
        // The expand indicator is hidden whenever the inflated layout contains one.
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_child_im_parent, parent, false);
        }
        ImParentModel.ParentModel model = parentGroups.get(groupPosition).getParentModels().get(childPosition);
        SimpleDraweeView avatarView = (SimpleDraweeView) convertView.findViewById(R.id.item_parent_avartar);
        TextView nameView = (TextView) convertView.findViewById(R.id.item_name);
        // Circle rounding is set on each bind, before the image is assigned.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        // Without an avatar path, a drawable is built from the name and sex. Otherwise a URL is
        // built from the path, sized to the view's current width and height.
        if (TextUtils.isEmpty(model.getAvartar())) {
            avatarView.setImageDrawable(Utils.createAvatarDrawable(context, model.getName(), model.getSex()));
        } else {
            avatarView.setImageURI(Uri.parse(Utils.buildImageUrl(context, model.getAvartar(),
                    avatarView.getWidth(), avatarView.getHeight(), Utils.IMGTYPE.WH)));
        }
        nameView.setText(model.getName());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    // The positions are those captured at bind time, so the data must be refreshed
                    // after any removal for later taps to point at the right parent.
                    childClickListener.onChildClick(groupPosition, childPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public interface OnCheckListener {
        /**
         * isChecked is the requested new state, not the current one.
         */
        void onCheckChanged(boolean isChecked, int position);
    }

    public interface ChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }
}
