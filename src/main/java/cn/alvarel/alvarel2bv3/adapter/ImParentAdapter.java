/*
 * Feeds an ExpandableListView with class groups, each listing its parents as children. Group rows
 * show the class name and, unless the class type is 3, an expand indicator and a count of
 * activated parents out of all children. Type 3 groups get a grey style with neither. Child rows
 * show a round avatar and the name, plus a badge when the parent is not activated. Both levels
 * reuse views through tagged holders and use positions as ids.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.ImParentModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.RoundFillTextView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class ImParentAdapter extends BaseExpandableListAdapter {

	private ArrayList<ImParentModel> groups;
	private Context context;
	/**
	 * The first argument is the activated count and the second the total. The text before the
	 * first argument is two characters long, and getGroupView relies on that offset for the colour
	 * span.
	 */
	private String jihuoFormat = "激活%1$s人/共%2$s人";

	public ImParentAdapter(Context context, ArrayList<ImParentModel> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int i) {
		// Children come straight from each group's parent list, including for type 3 groups.
		return groups.get(i).getParentModels().size();
	}

	@Override
	public Object getGroup(int i) {
		return groups.get(i);
	}

	@Override
	public Object getChild(int i, int i1) {
		return groups.get(i).getParentModels().get(i1);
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
		// Ids are positions, so they do not stay stable when the data changes.
		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean b, View view,
			ViewGroup viewGroup) {
		GroupViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_group_im_parent, viewGroup, false);
			holder = new GroupViewHolder();
			holder.classNameView = (TextView) view
					.findViewById(R.id.item_class_name);
			holder.iconView = (IconTextView) view
					.findViewById(R.id.item_icon_img);
			holder.countView = (TextView) view.findViewById(R.id.jihuo_count_tv);
			view.setTag(holder);
		} else {
			holder = (GroupViewHolder) view.getTag();
		}
		holder.classNameView.setText(groups.get(groupPosition).getClassName());
		// b is the expanded flag: the down indicator shows when the group is open, the right
		// indicator when it is closed.
		if (b) {
			holder.iconView.setText(R.string.icon_indicator_down);
		} else {
			holder.iconView.setText(R.string.icon_indicator_right);
		}
		// classType is a string parsed as an int, and a non-numeric value throws
		// NumberFormatException.
		if (Integer.parseInt(groups.get(groupPosition).getClassType()) == 3) {
			holder.iconView.setVisibility(View.GONE);
			holder.countView.setVisibility(View.GONE);
			view.setBackgroundColor(ContextCompat.getColor(context,
					R.color.jiaxiao_details_bg_color));
			holder.classNameView.setTextColor(ContextCompat.getColor(context,
					R.color._757575));
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
			view.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
			holder.classNameView
					.setTextColor(ContextCompat.getColor(context, R.color._4a4a4a));
			int jihuoCount = groups.get(groupPosition).getJihuoCount();
			// The total is the group's child count, while the activated count is read from the
			// model.
			int allCount = groups.get(groupPosition).getParentModels().size();
			holder.countView.setVisibility(View.VISIBLE);
			String jihuoString = String.format(jihuoFormat, String.valueOf(jihuoCount), String.valueOf(allCount));
			AppLogger.logVerbose("jihuoString = " + jihuoString);
			SpannableString styledText = new SpannableString(jihuoString);
			// Colours only the activated number, which starts after the two leading characters of
			// the format. With 12 activated out of 30, the span covers indices 2 to 4, which is
			// the text "12".
			styledText.setSpan(
					new ForegroundColorSpan(
							ContextCompat.getColor(context, R.color._74D673)), 2,
					2 + String.valueOf(jihuoCount).length(), 33);
			holder.countView.setText(styledText);
		}
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean b,
			View view, ViewGroup viewGroup) {
		ParentViewHolder holder = null;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_child_im_parent, viewGroup, false);
			holder = new ParentViewHolder();
			holder.avatarView = (SimpleDraweeView) view
					.findViewById(R.id.item_parent_avartar);
			holder.nameView = (TextView) view.findViewById(R.id.item_name);
			holder.jihuoView = (RoundFillTextView) view
					.findViewById(R.id.item_is_jihuo);
			view.setTag(holder);
		} else {
			holder = (ParentViewHolder) view.getTag();
		}
		// Rounding is applied on every bind, so recycled rows also draw their avatars as circles.
		RoundingParams roundingParams = new RoundingParams();
		roundingParams.setRoundAsCircle(true);
		holder.avatarView.getHierarchy().setRoundingParams(roundingParams);
		// Children without an avatar URL get a drawable generated from their name and sex.
		// Otherwise the URL is built for the view's current size, which is 0 before layout.
		if (TextUtils.isEmpty(groups.get(groupPosition).getParentModels().get(childPosition).getAvartar())) {
			String name = groups.get(groupPosition).getParentModels().get(childPosition).getName();
			String sex = groups.get(groupPosition).getParentModels().get(childPosition).getSex();
			holder.avatarView.setImageDrawable(Utils.createAvatarDrawable(context, name, sex));
		}else {
			holder.avatarView
				.setImageURI(Uri.parse(Utils.buildImageUrl(context,
						groups.get(groupPosition).getParentModels()
								.get(childPosition).getAvartar(),
						holder.avatarView.getWidth(), holder.avatarView
								.getHeight(), Utils.IMGTYPE.WH)));
		}
		holder.nameView.setText(groups.get(groupPosition).getParentModels()
				.get(childPosition).getName());
		// Activated parents hide the badge; all others show it with the _D63E3E colour.
		if (groups.get(groupPosition).getParentModels().get(childPosition)
				.isJihuo()) {
			holder.jihuoView.setVisibility(View.GONE);
		} else {
			holder.jihuoView.setVisibility(View.VISIBLE);
			holder.jihuoView.setData("未激活", R.color._D63E3E);
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int i, int i1) {
		return true;
	}

	/**
	 * Caches a group row's views; it is stored as the view's tag.
	 */
	class GroupViewHolder {
		TextView classNameView;
		IconTextView iconView;
		TextView countView;
	}

	/**
	 * Caches a child row's views; it is stored as the view's tag.
	 */
	class ParentViewHolder {
		SimpleDraweeView avatarView;
		TextView nameView;
		RoundFillTextView jihuoView;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
}
