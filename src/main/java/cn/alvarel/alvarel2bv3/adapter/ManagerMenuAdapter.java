/*
 * Shows a sectioned menu in a RecyclerView laid out by SuperSLiM's GridSLM, where header items
 * become group rows and the rest become tappable child entries. getItemViewType maps each item's
 * header flag to GROUP or CHILD, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills the row, then rewrites its layout params so the grid layout can place it
 * in its section. For a child, the integer type code picks the icon glyph and colour and also
 * which activity a tap opens; extras are built from the item's parameter string and fields.
 * spanCount and fullSpanHeaders are shared state that setSpanCount and setFullSpanHeaders change
 * before rebinding every header row.
 */
package cn.alvarel.alvarel2bv3.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.activity.ClassStudentActivity_;
import cn.alvarel.alvarel2bv3.activity.GradeClassActivity_;
import cn.alvarel.alvarel2bv3.activity.HuodongIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.KaoShiDetailActivity_;
import cn.alvarel.alvarel2bv3.activity.LianxiClassListActivity_;
import cn.alvarel.alvarel2bv3.activity.PingJiaIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaGroupListActivity_;
import cn.alvarel.alvarel2bv3.activity.StudentQingJiaListActivity_;
import cn.alvarel.alvarel2bv3.activity.TiZhiActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassIndexActivity_;
import cn.alvarel.alvarel2bv3.activity.XingquClassStuActivity_;
import cn.alvarel.alvarel2bv3.activity.YuejuanListActivity_;
import cn.alvarel.alvarel2bv3.activity.YunDongActivity_;
import cn.alvarel.alvarel2bv3.response.ManagerMenuModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import com.tonicartos.superslim.GridSLM;

import java.util.List;

public class ManagerMenuAdapter extends RecyclerView.Adapter<ManagerMenuAdapter.ManagerViewHolder> {
    /**
     * Held by reference, not copied. Positions index straight into it for view type, binding and
     * clicks, so any outside change to it must be followed by the matching RecyclerView notify
     * call.
     */
    private final List<ManagerMenuModel> menuItems;
    private Context context;
    /**
     * Written into each header's headerDisplay on bind; change it through setSpanCount so existing
     * headers are rebound.
     */
    private int spanCount;
    /**
     * Starts false. When true, non-inline, non-overlay headers stretch to full width and lose
     * their auto start and end margins.
     */
    private boolean fullSpanHeaders;
    /**
     * Icon font used for child icon text of every type except 333.
     */
    private Typeface iconTypeface;
    public ManagerMenuAdapter(Context context, int spanCount, List<ManagerMenuModel> menuItems)
    {
        this.context = context;
        this.menuItems = menuItems;
        this.spanCount = spanCount;
        // Loaded once here so binding does not read the font asset again for every row.
        iconTypeface = Typeface.createFromAsset(this.context.getAssets(), "iconfont/fontello.ttf");
    }

    @Override
    public int getItemCount()
    {
        // Headers and children each count as one row.
        return menuItems.size();
    }

    @Override
    public ManagerViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        // viewType comes from getItemViewType, so header items always get the group layout and
        // everything else the child layout.
        if (viewType == GROUP) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_group, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_child, parent, false);
        }
        // The view type is passed on so the holder looks up only the views that the inflated
        // layout contains.
        return new ManagerViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ManagerMenuAdapter.ManagerViewHolder holder, int position)
    {
        ManagerMenuModel item = menuItems.get(position);

        final View itemView = holder.itemView;

        // Content is bound before the layout params are rewritten; the position is passed so
        // bindItemContent can recompute the view type.
        bindItemContent(holder, item, position);

        // Gets GridSLM params based on the view's current params so the section fields below can
        // be set.
        GridSLM.LayoutParams params = GridSLM.LayoutParams.from(itemView.getLayoutParams());

        if (item.isHeader()) {
            // The header display setting takes the adapter's current spanCount value, which is why
            // setSpanCount rebinds all headers.
            params.headerDisplay = spanCount;

            // Inline headers are always full width; other headers are full width only when
            // fullSpanHeaders is on and they are not overlays. For example, with fullSpanHeaders
            // false, a non-inline header gets WRAP_CONTENT.
            if (params.isHeaderInline() || (fullSpanHeaders && !params.isHeaderOverlay())) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Auto margins are on exactly when headers are not full span.
            params.headerEndMarginIsAuto = !fullSpanHeaders;
            params.headerStartMarginIsAuto = !fullSpanHeaders;
        }

        // Every row, header or child, gets the grid manager, the column width from resources and
        // its section's first position, which the layout uses to group rows under their section.
        params.setSlm(GridSLM.ID);
        params.setColumnWidth(context.getResources().getDimensionPixelOffset(R.dimen.grid_column_width));
        params.setFirstPosition(item.getSectionFirstPos());
        itemView.setLayoutParams(params);
    }

    /**
     * Headers get only their name. Child rows get their icon and name chosen by type, then a fresh
     * click listener that replaces any listener left from an earlier bind of this recycled holder.
     */
    private void bindItemContent(final ManagerViewHolder holder, final ManagerMenuModel item, final int position)
    {
        // Read once and used both by the display switch below and by the click switch inside the
        // listener.
        final int menuType = item.getType();

        // Gives the same answer as item.isHeader(), since getItemViewType is derived from that
        // flag.
        if (GROUP == this.getItemViewType(position)) {
            holder.nameView.setText(item.getName());
            // Group headers have no click target
            return;
        } else {
            // Type 333 uses no icon font: the item name goes in the icon slot at 16sp, and the
            // name slot shows the number followed by a fixed suffix.
            if(menuType == 333)
            {
                holder.iconView.setText(item.getName());
                holder.iconView.setTextColor(context.getResources().getColor(R.color.font_color));
                holder.iconView.setTextSize(16);
                holder.nameView.setText(item.getNumber()+"人");
                holder.nameView.setTextColor(context.getResources().getColor(R.color.text_color));
            } else {
                // All other child types use the icon font at 25sp. A type with no case below only
                // gets the font, the size and the name text.
                holder.iconView.setTypeface(iconTypeface);
                holder.iconView.setTextSize(25);

                switch (menuType) {
                    case 301:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_sport_boy));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;
                    case 302:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_sport_girl));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_brown));
                        break;
                    case 303:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_exercise_guidance));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_purple));
                        break;
                    case 304:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_edu_act));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_yellow));
                        break;
                    case 305:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_activity));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_yellow));
                        break;
                    case 306:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_exercise));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_light_purple));
                        break;
                    case 307:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_exam));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;
                    // Type 0 gets an icon here, but the click switch has no case for it, so
                    // tapping it does nothing.
                    case 0: // 体检信息
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_medical));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_green));
                        break;
                    case 310:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_menu_xingqu));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;
                    case 311:
                        holder.iconView.setText(context.getResources().getString(R.string.icon_student_qingjia));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_brown));
                        break;
                    case 312:
                        holder.iconView.setText(context.getString(R.string.icon_menu_pingjia));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_yellow));
                        break;
                    case 313:
                        holder.iconView.setText(context.getString(R.string.icon_menu_yuejuan));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.icon_menu_blue));
                        break;
                    case 315:
                        holder.iconView.setText(context.getString(R.string.icon_dangan));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color.dialog_pos_color));
                        break;
                    case 316:
                        holder.iconView.setText(context.getString(R.string.icon_chengzhangjilu));
                        holder.iconView.setTextColor(context.getResources().getColor(R.color._4CD964));
                }
                holder.nameView.setText(item.getName());
                holder.nameView.setTextColor(context.getResources().getColor(R.color.font_color));
            }
        }

        // Set on every child row, including type 333, whose tap falls through the switch without
        // action.
        holder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Logs the type and parameter before dispatching on menuType.
                AppLogger.logDebug("item.getType() = " + item.getType() + "param = " + item.getParameter());
                switch (menuType){
                    case 301:
                    case 302:
                        // Types 301 and 302 share one path. For group 106 a grade prefix is added,
                        // e.g. grade id 7 and parameter "class_id=3" give "grade_id=7&class_id=3".
                        String param = item.getParameter();
                        if (item.getGroupId() == 106){
                            param = "grade_id=" + item.getGradeId() + "&" + item.getParameter();
                        }

                        // The group id goes along as well, so the activity gets both the parameter
                        // and the group.
                        TiZhiActivity_.newIntentBuilder(context)
                                .extra("tizhi_param", param)
                                .extra("group_id",item.getGroupId())
                                .start();
                        break;
                    case 303:
                        // The item parameter is appended as the query string of a fixed guide URL.
                        YunDongActivity_.createIntentBuilder(context)
                                .extra("url", "http://b.edu.example/app/sports/app_sports_guide/index?" + item.getParameter())
                                .start();
                        break;
                    case 304:
                        AppLogger.logVerbose("parameter = " + item.getParameter());
                        // is_show is true only for group 106; the activity is opened with type 2.
                        boolean from_schedule1 = false;
                        if (item.getGroupId() == 106){
                            from_schedule1 = true;
                        }
                        HuodongIndexActivity_.intent(context)
                                .extra("is_show", from_schedule1)
                                .extra("huodong_param", item.getParameter())
                                .extra("type", 2)
                                .start();
                        break;
                    case 305:
                        AppLogger.logVerbose("parameter = " + item.getParameter());
                        // Unlike 304, is_show is always true here, and type 1 is passed.
                        boolean from_schedule2 = true;

                        HuodongIndexActivity_.intent(context)
                                .extra("is_show", from_schedule2)
                                .extra("huodong_param", item.getParameter())
                                .extra("type", 1)
                                .start();
                        break;
                    case 306:
                        // 点击查看我的练习列表，包含年级，科目
                        try {
                            // Expects at least two key=value pairs joined by "&", grade first and
                            // course second: "grade_id=5&course_id=2" gives gradeId "5" and
                            // courseId "2". A missing pair or "=" throws an index error, which the
                            // catch below turns into a toast.
                            String[] paramArray = item.getParameter().split("&");

                            String gradeId = paramArray[0].split("=")[1];
                            String courseId = paramArray[1].split("=")[1];

                            // Integer.valueOf("105") is unboxed, so this is an int comparison with
                            // 105. Group 105 opens a grade-level list (type 11) from the parsed
                            // ids; any other group opens a class-level list (type 10) from the
                            // model's class and course ids, leaving the parsed values unused.
                            if (item.getGroupId() == Integer.valueOf("105")) {
                                LianxiClassListActivity_
                                        .intentBuilder(context)
                                        .extra("type", 11)
                                        .extra("grade_id", gradeId)
                                        .extra("course_id", courseId)
                                        .extra("grade_name", item.getGradle_name())
                                        .extra("title", item.getGradle_name() + item.getCourse_name() + "练习")
                                        .extra("group_id", item.getGroupId() + "")
                                        .start();
                            } else {
                                LianxiClassListActivity_
                                        .intentBuilder(context)
                                        .extra("type", 10)
                                        .extra("class_id", item.getClass_id() + "")
                                        .extra("course_id", item.getCourseId() + "")
                                        .extra("title", item.getGradle_name() + item.getClass_name() + "(全部学科)")
                                        .extra("group_id", item.getGroupId() + "")
                                        .start();
                            }

                        }catch (Exception e){
                            // Catches any exception from the parsing or the activity start and
                            // shows a toast anchored to the icon view.
                            ToastUtils.show(holder.iconView, "解析参数出错");
                        }
                        break;
                    case 307:
                        // Passes the model's URL unchanged.
                        KaoShiDetailActivity_.intent(context)
                                .extra("url", item.getUrl())
                                .start();
                        break;
                    case 315:
                        String param_dangan = item.getParameter();
                        // The class check runs first, so a parameter containing both "class" and
                        // "grade" takes the class branch. The id is the text after the first "=",
                        // e.g. "class_id=12" gives "12"; this branch has no length check.
                        if (param_dangan.contains("class")) {
                            String classId_dangan = param_dangan.split("=")[1];
                            ClassStudentActivity_.intent(context)
                                    .extra("class_name", item.getGradle_name() + item.getClass_name())
                                    .extra("from_type", "10002")
                                    .extra("click_type", "1006")
                                    .extra("class_id", classId_dangan)
                                    .start();
                        }else if(param_dangan.contains("grade")){
                            String gradeId = "";
                            // split drops trailing empty strings, so "grade_id=" yields one
                            // element and gradeId stays "".
                            if(param_dangan.split("=").length > 1)
                                gradeId = param_dangan.split("=")[1];
                            String grade = item.getGradle_name();
                            // The group id is sent as a string.
                            String sourceId = item.getGroupId() + "";
                            GradeClassActivity_.intent(context)
                                    .extra("from_type", "10002")
                                    .extra("click_type", "1005")
                                    .extra("grade_id",gradeId)
                                    .extra("grade_name",grade)
                                    .extra("group_id", sourceId)
                                    .start();
                        }
                        break;
                    case 311:
                        String param_qingjia = item.getParameter();
                        // A null or empty parameter makes the tap do nothing; return leaves
                        // onClick.
                        if (TextUtils.isEmpty(param_qingjia)){
                            return;
                        }
                        // The value after the first "=" is later parsed with Integer.valueOf, so
                        // "class_id=8" gives 8. The class_id test comes before grade_id.
                        String[] splitArray_qingjia = param_qingjia.split("=");
                        String id_qingjia = splitArray_qingjia[1];

                        // A class parameter opens the single student list with type 1 and
                        // permission 4; a grade parameter opens the grouped list instead.
                        if (param_qingjia.contains("class_id")) {
                            StudentQingJiaListActivity_.intentBuilder(context)
                                    .extra("type", 1)
                                    .extra("title", item.getGradle_name() + item.getClass_name() + "请假学生")
                                    .extra("permission", 4)
                                    .extra("id", Integer.valueOf(id_qingjia))
                                    .start();
                        }else if(param_qingjia.contains("grade_id")){
                            StudentQingJiaGroupListActivity_
                                    .createIntentBuilder(context)
                                    .extra("title", item.getGradle_name() + "请假学生")
                                    .extra("id", Integer.valueOf(id_qingjia))
                                    .start();
                        }
                        break;
                    case 310:
                        // Outside group 106 the model's grade id is passed. In group 106 the class
                        // id comes from the parameter, and the title is the group name minus its
                        // last three characters, e.g. "ABCDEFGHIJ" gives "ABCDEFG".
                        if (item.getGroupId() != 106) {
                            XingquClassIndexActivity_.intent(context)
                                    .extra("grade_id",item.getGradeId())
                                    .start();
                        }else{
                            String classId = item.getParameter().split("=")[1];
                            AppLogger.logVerbose("classid = " + classId);
                            String title = item.getGroupName().substring(0,item.getGroupName().length() - 3);
                            XingquClassStuActivity_.intentBuilder(context)
                                    .extra("class_id",classId)
                                    .extra("title",title)
                                    .start();
                        }
                        break;
                    case 312:
                        // Sends the item name and URL.
                        PingJiaIndexActivity_.intent(context)
                                .extra("item_name", item.getName())
                                .extra("pingjia_url", item.getUrl())
                                .start();
                        break;
                    case 313:
                        // Grade and course ids come from the model fields, not from the parameter
                        // string.
                        YuejuanListActivity_.intent(context).extra("grade_id",item.getGradeId()).extra("course_id",item.getCourseId()).start();
                        break;
                    case 316:
                        String param_chengzhangjilu = item.getParameter();
                        // Splits on every "=", so "class_id=4&term=2" becomes ["class_id",
                        // "4&term", "2"], and the first element picks the branch.
                        String[] splitArray_parameter = param_chengzhangjilu.split("=");
                        String chengzhangType = splitArray_parameter[0];
                        if (chengzhangType.equals("grade_id")) {
                            // Same empty-value handling as type 315, but with type "1002" and no
                            // from_type or click_type extras.
                            String gradeId = "";
                            if(param_chengzhangjilu.split("=").length > 1)
                                gradeId = param_chengzhangjilu.split("=")[1];
                            String grade = item.getGradle_name();
                            String groupId = item.getGroupId() + "";
                            GradeClassActivity_.intent(context)
                                    .extra("grade_id", gradeId)
                                    .extra("grade_name", grade)
                                    .extra("type", "1002")
                                    .extra("group_id", groupId)
                                    .start();
                        }else if(chengzhangType.equals("class_id")) {
                            // Continuing the example above, "4&term" split on "&" gives class id
                            // "4", and element 2 gives term "2".
                            String[] temp = splitArray_parameter[1].split("&");

                            String chengzhangClassId = temp[0];
                            String chengzhangTerm = splitArray_parameter[2];

                            ChengZhangJiLuActivity_.intentBuilder(context)
                                    .extra("title", menuItems.get(position).getGradle_name() + menuItems.get(position).getClass_name() + "  个性发展记录")
                                    .extra("class_id",chengzhangClassId)
                                    .extra("term",chengzhangTerm)
                                    .extra("from_type", "10002")
                                    .extra("click_type", "1006")
                                    .start();
                        }

                        break;
                }
            }
        });
    }


    /**
     * Stores the new count, then rebinds headers so headerDisplay picks it up.
     */
    public void setSpanCount(int spanCount)
    {
        this.spanCount = spanCount;
        refreshHeaders();
    }

    /**
     * Rebinds headers so the width and margin rules in onBindViewHolder are applied again.
     */
    public void setFullSpanHeaders(boolean fullSpanHeaders)
    {
        this.fullSpanHeaders = fullSpanHeaders;
        refreshHeaders();
    }

    /**
     * Sends one change notification per header position; child rows are not rebound.
     */
    private void refreshHeaders()
    {
        for (int i = 0; i < menuItems.size(); i++) {
            if (menuItems.get(i).isHeader()) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Header items map to GROUP (1) and all others to CHILD (0); onCreateViewHolder and
        // bindItemContent both depend on this mapping.
        return menuItems.get(position).isHeader() ? GROUP : CHILD;
    }

    public static final int CHILD = 0;
    public static final int GROUP = 1;

    /**
     * Which fields are set depends on the view type: group holders set only nameView, leaving
     * iconView and childLayout null, which is safe because bindItemContent returns before touching
     * them for groups.
     */
    public static class ManagerViewHolder extends RecyclerView.ViewHolder {


        public TextView iconView;
        public TextView nameView;
        public RelativeLayout childLayout;

        ManagerViewHolder(View v, int viewType)
        {
            super(v);

            if (viewType == GROUP) {
                nameView = (TextView) v.findViewById(R.id.name);
            } else {
                iconView = (TextView) v.findViewById(R.id.icon);
                nameView = (TextView) v.findViewById(R.id.name);
                childLayout = (RelativeLayout) v.findViewById(R.id.manager_child_rl);
            }
        }
    }
}
