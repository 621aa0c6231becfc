/*
 * Backs an expandable list in which each group is a class (ImParentModel) and each child is one
 * entry of that class's getParentModels() list, and draws every row's checkbox image from the
 * model's isChecked flag. The adapter never changes a checked flag itself. A tap only reports the
 * opposite of the current state to the registered GroupCheckListener or ChildCheckListener. The
 * caller must then update the models and refresh the list before the image changes. Taps made
 * before a listener is set are dropped.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * 即时通信 -- 按班级分组勾选家长
 */
public class ParentListAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * Held by reference as passed in, so changes the caller makes to this list or its models show
     * after the list is refreshed.
     */
    private ArrayList<ImParentModel> groups;
    private ChildCheckListener childCheckListener;
    private GroupCheckListener groupCheckListener;

    public ParentListAdapter(Context context, ArrayList<ImParentModel> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setChildCheckListener(ChildCheckListener childCheckListener) {
        this.childCheckListener = childCheckListener;
    }

    public void setGroupCheckListener(GroupCheckListener groupCheckListener) {
        this.groupCheckListener = groupCheckListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getParentModels().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getParentModels().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which fits hasStableIds returning false: an id belongs to a
        // slot, not to a class, and changes when groups are reordered.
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The list hands back a recycled row when it has one, so the layout is inflated only for
        // new rows and every view below is rebound each time.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_group, parent, false);
        }
        final ImParentModel group = groups.get(groupPosition);
        ImageView checkBox = (ImageView) convertView.findViewById(R.id.select_group_checkbox);
        TextView nameView = (TextView) convertView.findViewById(R.id.select_group_class);
        nameView.setText(group.getClassName());
        checkBox.setImageResource(group.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
        // A new listener is attached on every bind, so a recycled row's checkbox always reports
        // the group it now shows rather than the one it was first built for.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupCheckListener != null) {
                    // Sends the wanted state, not the current one: a group that is checked now
                    // reports false.
                    groupCheckListener.onGroupChecked(!group.isChecked(), groupPosition);
                }
            }
        });
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_child, parent, false);
        }
        final ImParentModel.ParentModel model = groups.get(groupPosition).getParentModels().get(childPosition);
        ImageButton checkBox = (ImageButton) convertView.findViewById(R.id.select_child_checkbox);
        TextView nameView = (TextView) convertView.findViewById(R.id.select_child_name);
        SimpleDraweeView avatarView = (SimpleDraweeView) convertView.findViewById(R.id.select_child_avartar);

        // Circle rounding is applied on every bind because nothing is cached per row here.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        avatarView.getHierarchy().setRoundingParams(roundingParams);
        // With no avatar path, a drawable is made from the name and sex; otherwise a sized image
        // URL is built from the view's current width and height.
        if (TextUtils.isEmpty(model.getAvartar())) {
            avatarView.setImageDrawable(Utils.createAvatarDrawable(context, model.getName(), model.getSex()));
        } else {
            avatarView.setImageURI(Uri.parse(Utils.buildImageUrl(context, model.getAvartar(),
                    avatarView.getWidth(), avatarView.getHeight(), Utils.IMGTYPE.WH)));
        }
        nameView.setText(model.getName());
        checkBox.setBackgroundResource(model.isChecked() ? R.mipmap.check_box_check : R.mipmap.check_box_uncheck);
        // One listener is shared by the checkbox and the whole row, so a tap anywhere on the row
        // has the same effect as tapping the box.
        View.OnClickListener checkClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (childCheckListener != null) {
                    childCheckListener.onChildChecked(!model.isChecked(), groupPosition, childPosition);
                }
            }
        };
        checkBox.setOnClickListener(checkClick);
        convertView.setOnClickListener(checkClick);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Receives the state a child row should move to, with its group and child index; the adapter
     * expects the receiver to apply it to the model.
     */
    public interface ChildCheckListener {
        void onChildChecked(boolean isChildChecked, int groupPosition, int childPosition);
    }

    /**
     * Receives the state a whole class group should move to; any cascading to the class's children
     * is left to the receiver.
     */
    public interface GroupCheckListener {
        void onGroupChecked(boolean isGroupChecked, int groupPosition);
    }
}
