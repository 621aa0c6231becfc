/*
 * Drives a two-level expandable menu: each group is a menu entry drawn with an icon and circle
 * colour picked by its menu id, and its one child is a grid of that entry's items. Tapping a grid
 * item switches on the group's menu id again. It reads the item's parameter string (key=value
 * pairs joined by '&'), its url or its name, and starts the matching screen with those values as
 * extras. Group rows, child grids and the click handlers all read the same menus list, which
 * setMenus replaces before asking for a redraw. Each group reports a single child however many
 * items it has, since that child's grid shows them all.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.DaoxueListActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.WorkListActivity_;
import cn.alvarel.alvarel2bv3.activity.XingQuStudentListActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.ScrollLessGridView;

import java.util.List;

/**
 * 首页菜单小格子 adpter
 */
public class TeachMenuAdapter extends BaseExpandableListAdapter {
    /**
     * Used to inflate rows, load strings and drawables, and start screens from item taps.
     */
    private Context context;

    /**
     * Menu entries in display order, kept by reference; the group position indexes straight into
     * this list.
     */
    private List<TeaMenuModel.MenuEntity> menus;

    public TeachMenuAdapter(Context context, List<TeaMenuModel.MenuEntity> menus) {
        this.context = context;
        this.menus = menus;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are recycled through a holder in the view's tag, so every field set below
        // must be set on each bind to avoid showing a previous group's values.
        GroupHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teach_menu_group, parent, false);
            holder = new GroupHolder();
            holder.iconView = (IconTextView) convertView.findViewById(R.id.item_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holder.indicatorView = (IconTextView) convertView.findViewById(R.id.item_indicator);
            holder.dividerView = convertView.findViewById(R.id.group_divider);
            holder.maxDividerView = convertView.findViewById(R.id.group_divider_max);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // The icon glyph and background come from the menu id: 301 and 302 share one look, and an
        // id with no case here leaves the icon text and background as they were.
        switch (menus.get(groupPosition).getMenu_id()) {
            case 301://体质测试
            case 302://体质测试
                holder.iconView.setText(context.getString(R.string.icon_menu_physical));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 303://运动指导
                holder.iconView.setText(context.getString(R.string.icon_menu_exercise_guidance));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_purple));
                break;
            case 304://教育活动
                holder.iconView.setText(context.getString(R.string.icon_menu_edu_act));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                break;
            case 305://活动中心
                holder.iconView.setText(context.getString(R.string.icon_menu_activity));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                break;
            case 306://练习
                holder.iconView.setText(context.getString(R.string.icon_menu_exercise));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_light_purple));
                break;
            case 307://考试
                holder.iconView.setText(context.getString(R.string.icon_menu_exam));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 308://导学
                holder.iconView.setText(context.getString(R.string.icon_menu_daoxue));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 309://课堂
                holder.iconView.setText(context.getString(R.string.icon_menu_ketang));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_light_green));
                break;
            case 310://兴趣
                holder.iconView.setText(context.getString(R.string.icon_menu_xingqu));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_blue));
                break;
            case 312://互动点评
                holder.iconView.setText(context.getString(R.string.icon_menu_pingjia));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_yellow));
                break;
            case 314://作业
                holder.iconView.setText(context.getString(R.string.icon_menu_homework));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_blue_qian));
                break;
            case 315://个人档案
                holder.iconView.setText(context.getString(R.string.icon_dangan));
                holder.iconView.setBackground(context.getResources().getDrawable(R.drawable.circle_red));
                break;
        }
        // The wide divider is tied to positions 0, 2, 5 and 7 rather than to menu ids, so
        // reordering or adding menus moves it onto different entries; every other position gets
        // the thin divider.
        if (groupPosition == 0 || groupPosition == 2 || groupPosition == 5 || groupPosition == 7) {
            holder.dividerView.setVisibility(View.GONE);
            holder.maxDividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
            holder.maxDividerView.setVisibility(View.GONE);
        }
        holder.nameView.setText(menus.get(groupPosition).getName());
        // The indicator points down while the group is expanded and right while it is collapsed.
        if (isExpanded) {
            holder.indicatorView.setText(R.string.icon_indicator_down);
        } else {
            holder.indicatorView.setText(R.string.icon_indicator_right);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        // Child rows hold only the grid, cached in the tag like the group rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_teach_menu_child, parent, false);
            holder = new ChildHolder();
            holder.gridView = (ScrollLessGridView) convertView.findViewById(R.id.child_gridview);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // An item list that is null or empty hides the grid, and no adapter or listener is
        // attached in that case.
        if (menus.get(groupPosition).getItem_list() == null || menus.get(groupPosition).getItem_list().size() == 0) {
            holder.gridView.setVisibility(View.GONE);
        } else {
            holder.gridView.setVisibility(View.VISIBLE);
            // A new grid adapter and click listener are attached on each bind, so a recycled child
            // view picks up the items and handler of the group it now shows.
            holder.gridView.setAdapter(new ItemGridAdapter(menus.get(groupPosition).getItem_list()));
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // The menu id chooses the screen; the grid position only chooses which item's
                    // parameter, name or url is read.
                    switch (menus.get(groupPosition).getMenu_id()) {
                        case 309://课堂
                            String[] parameter = menus.get(groupPosition).getItem_list().get(position).getParameter().split("&");
                            String class_id = parameter[0].split("=")[1];
                            String course_id = parameter[1].split("=")[1];
                            break;
                        case 310://兴趣（校区）
                            String title = menus.get(groupPosition).getItem_list().get(position).getItem_name();
                            // class_id is the text after the first '=', up to any second '='; for
                            // "x=15" it is "15", and a parameter with no '=' throws at the index.
                            String class_id_xingqu = menus.get(groupPosition).getItem_list().get(position).getParameter().split("=")[1];
                            String className = "";
                            // The title is split at '(': with exactly one '(' the class name is
                            // '(' plus the rest, so "Art (Grade 2)" gives "(Grade 2)"; with none
                            // or several, the whole title is used.
                            String[] className_split = title.split("\\("); //括号匹配
                            if (className_split.length == 2) {
                                className = "(" + className_split[1];
                            } else {
                                className = title;
                            }
                            XingQuStudentListActivity_.intent(context)
                                    .extra("title", title)
                                    .extra("class_id", class_id_xingqu)
                                    .extra("class_name", className)
                                    .extra("type", 3)
                                    .start();
                            break;
                        case 307://考试
                            // Exam items pass their url unchanged rather than a parameter string.
                            KaoShiDetailActivity_.intent(context)
                                    .extra("url", menus.get(groupPosition).getItem_list().get(position).getUrl()).start();
                            break;
                        case 312://互动点评
                            // The item name and url are logged at verbose level before both are
                            // handed to PingJiaIndexActivity_.
                            AppLogger.logVerbose("pingjia name = " + menus.get(groupPosition).getItem_list().get(position).getItem_name() + " url = " + menus.get(groupPosition).getItem_list().get(position).getUrl());
                            PingJiaIndexActivity_.intent(context).extra("item_name", menus.get(groupPosition).getItem_list().get(position).getItem_name())
                                    .extra("pingjia_url", menus.get(groupPosition).getItem_list().get(position).getUrl()).start();
                            break;
                        case 315://个人档案
                            // Only the text after the first '=' is kept; from_type goes as the
                            // string "10000" and class_name as the item name.
                            String class_id_dangan = menus.get(groupPosition).getItem_list().get(position).getParameter().split("=")[1];
                            String title_dangan = menus.get(groupPosition).getItem_list().get(position).getItem_name();
                            ClassStudentActivity_.intent(context).extra("from_type", "10000")
                                    .extra("class_id", class_id_dangan).extra("class_name", title_dangan).start();
                            break;
                        case 308://导学
                            // The parameter needs at least two '&'-separated pairs, class first
                            // and course second: "x=4&y=9" gives class_id "4" and course_id "9",
                            // while fewer pairs or a pair with no '=' throws at an index.
                            String[] parameter_daoxue = menus.get(groupPosition).getItem_list().get(position).getParameter().split("&");
                            String classid_daoxue = parameter_daoxue[0].split("=")[1];
                            String courseid_daoxue = parameter_daoxue[1].split("=")[1];
                            DaoxueListActivity_.intent(context).extra("class_id", classid_daoxue).extra("course_id", courseid_daoxue).extra("item_name", menus.get(groupPosition).getItem_list().get(position).getItem_name()).start();
                            break;
                        case 306://练习
                            // Any exception from parsing or starting the screen is caught here and
                            // shown as a toast on the grid; the title is the item name with "练习"
                            // appended.
                            try {
                                String[] parameter_lianxi = menus.get(groupPosition).getItem_list().get(position).getParameter().split("&");
                                String class_id_lianxi = parameter_lianxi[0].split("=")[1];
                                String course_id_lianxi = parameter_lianxi[1].split("=")[1];
                                LianxiClassListActivity_.intentBuilder(context).extra("type", 10)
                                        .extra("class_id", class_id_lianxi).extra("course_id", course_id_lianxi)
                                        .extra("title", menus.get(groupPosition).getItem_list().get(position)
                                                .getItem_name()
                                                + "练习")
                                        .extra("group_id", "102")
                                        .start();
                            } catch (Exception e) {
                                ToastUtils.show(holder.gridView, "解析参数出错");
                            }
                            break;
                        case 303://运动指导
                            // The raw parameter string is appended after the '?' of a fixed page
                            // address and passed to YunDongActivity_ as url.
                            String url = "http://sports.example/app/sports/app_sports_guide/index?" + menus.get(groupPosition)
                                    .getItem_list().get(position).getParameter();
                            YunDongActivity_.createIntentBuilder(context).extra("url", url).start();
                            break;
                        case 301://体质测试
                        case 302://体质测试
                            // Both ids open the same screen with the parameter unparsed; group_id
                            // goes as the int 106 here, while the 306 case sends "102" as a
                            // string.
                            TiZhiActivity_.newIntentBuilder(context).extra("tizhi_param", menus.get(groupPosition).getItem_list()
                                    .get(position).getParameter()).extra("group_id", 106).start();
                            break;
                        case 314://作业
                            String parameter_homework = menus.get(groupPosition).getItem_list().get(position).getParameter();
                            String title_homework = menus.get(groupPosition).getItem_list().get(position).getItem_name();
                            // Parsed like the 308 case, and each id is logged at debug level
                            // before the homework list opens.
                            String[] parameter_zuoye = parameter_homework.split("&");
                            String class_id_zuoye = parameter_zuoye[0].split("=")[1];
                            AppLogger.logDebug("classid =" + class_id_zuoye);
                            String course_id_zuoye = parameter_zuoye[1].split("=")[1];
                            AppLogger.logDebug("course_id =" + course_id_zuoye);
                            WorkListActivity_.intentBuilder(context).extra("class_id", class_id_zuoye)
                                    .extra("course_id", course_id_zuoye).extra("title", title_homework).start();
                            break;
                        case 304://教育活动
                            // 304 and 305 open the same screen with the raw parameter: 304 sends
                            // is_show false and type 2, 305 sends is_show true and type 1.
                            HuodongIndexActivity_.intent(context).extra("is_show", false)
                                    .extra("huodong_param", menus.get(groupPosition)
                                            .getItem_list().get(position).getParameter())
                                    .extra("type", 2).start();
                            break;
                        case 305://活动中心
                            HuodongIndexActivity_.intent(context).extra("is_show", true)
                                    .extra("huodong_param", menus.get(groupPosition)
                                            .getItem_list().get(position).getParameter())
                                    .extra("type", 1).start();
                            break;
                    }
                }
            });
        }


        return convertView;
    }

    @Override
    public int getGroupCount() {
        // One group per menu entry; the list must not be null.
        return menus.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returning 1 still creates a child row for a group with no items, which getChildView then
        // shows with its grid hidden.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return menus.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes the item list by childPosition, which is only ever 0 here, so it gives the first
        // item and throws on an empty or null list.
        return menus.get(groupPosition).getItem_list().get(childPosition);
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
        // Ids are plain positions, so they are reported as not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are not selectable; item taps go through the grid's own click listener
        // instead.
        return false;
    }

    /**
     * dividerView and maxDividerView are toggled so exactly one of them is visible per group.
     */
    class GroupHolder {
        IconTextView iconView;
        TextView nameView;
        IconTextView indicatorView;
        View dividerView;
        View maxDividerView;
    }

    class ChildHolder {
        ScrollLessGridView gridView;
    }

    /**
     * Fills one group's grid with its items, showing only each item's name, and inflates cells
     * with the outer adapter's context.
     */
    private class ItemGridAdapter extends android.widget.BaseAdapter {
        private List<TeaMenuModel.MenuEntity.ItemListEntity> items;

        public ItemGridAdapter(List<TeaMenuModel.MenuEntity.ItemListEntity> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            GridItemHolder holder;
            if (convertView == null) {
                holder = new GridItemHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_teach_menu_child_grid, viewGroup, false);
                holder.nameView = (TextView) convertView.findViewById(R.id.item_grid_name);
                convertView.setTag(holder);
            } else {
                holder = (GridItemHolder) convertView.getTag();
            }
            // Cells are recycled, so the name is set on every bind.
            holder.nameView.setText(items.get(i).getItem_name());
            return convertView;
        }


        class GridItemHolder {
            TextView nameView;
        }
    }

    /**
     * Swaps in the new list by reference and triggers a rebuild of group and child rows, including
     * fresh grid adapters.
     */
    public void setMenus(List<TeaMenuModel.MenuEntity> menus) {
        this.menus = menus;
        notifyDataSetChanged();
    }
}
