/*
 * Loads one timetable from the curriculum/curriculum_classroom endpoint and draws it as a grid of
 * views built in code inside a TableLayout, plus a tag list of classroom names. The "type"
 * argument decides three things: which ids initViewsAndEvents reads, which parameters onRetry
 * sends, and which converter handles the reply. Each converter flattens its reply into
 * keChengBiaoModels rows and then calls showTable. showTable rebuilds the grid from scratch: a
 * header row of weekday columns, then one row per period, with type-3 rows drawn as a single
 * merged strip. All sizes are given in dp and converted by setViewSize, which needs each view to
 * be attached to its parent first.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.flowlayout.FlowLayout;
import cn.alvarel.alvarel2bv3.flowlayout.TagAdapter;
import cn.alvarel.alvarel2bv3.flowlayout.TagFlowLayout;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeChengBiaoClassRoomModel;
import cn.alvarel.alvarel2bv3.response.KeChengBiaoModel;
import cn.alvarel.alvarel2bv3.response.KeChengBiaoTeacherModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_kechengbiao)
public class KeChengBiaoFragment extends BaseFragment {

    @ViewById(R.id.kechengbiao_table)
    TableLayout tableLayout;

    @ViewById(R.id.id_flowlayout)
    TagFlowLayout tagLayout;

    private Activity activity;

    /**
     * Rows of the grid in display order, rebuilt by each converter. The first row's day list also
     * sets how many day columns the header has and how wide merged rows span.
     */
    List<KeChengBiaoModel> keChengBiaoModels = new ArrayList<>();

    /**
     * Width in dp of every day column. It is static, so all instances share it, and
     * computeCellWidth overwrites it on each draw; 85 only applies until the first computation.
     */
    public static int cellWidth = 85;
    //表格的颜色
    private int backgroundColor = Color.parseColor("#f7f7f7");
    //分割线颜色
    private int lineCoor = Color.parseColor("#dddddd");
    //主要的文字颜色
    private int mainTextColor = Color.parseColor("#212121");
    //次要的文字颜色
    private int viceTextColor = Color.parseColor("#757575");
    /**
     * Width of the time column and height of the header row, in dp.
     */
    public static int headerSize = 40;
    /**
     * Selects the timetable kind: 11, 12, 13 or any other value (see initViewsAndEvents and
     * onRetry).
     */
    private int type;
    private int classroomId;
    private int curriculumId;
    private int classId;
    private int gradeId;
    private int teacherId;
    /**
     * Tag texts kept in first-insertion order with duplicates dropped. Nothing shown clears it, so
     * names from earlier loads remain when onRetry runs again.
     */
    private Set<String> classroomNames = new LinkedHashSet<>();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached because every drawing helper creates its views with this Activity as context.
        activity = getActivity();
        // Runs after the fragment's view exists, so the injected table and tag views can be used
        // before the first request.
        initViewsAndEvents();
    }

    private void initViewsAndEvents() {
        tableLayout.setOrientation(TableLayout.VERTICAL);
        // getArguments() must be non-null, so the fragment has to be created with a Bundle. A
        // missing type defaults to 12, and any id missing from the Bundle stays 0. Each branch
        // reads only the ids that its request uses.
        type = getArguments().getInt("type", 12);
        if (type == 11) {
            classroomId = getArguments().getInt("classroom_id", 0);
            curriculumId = getArguments().getInt("curriculum_id", 0);
            classId = getArguments().getInt("class_id", 0);
        } else if (type == 12) {
            classId = getArguments().getInt("class_id", 0);
        } else if (type == 13) {
            gradeId = getArguments().getInt("grade_id", 0);
            teacherId = getArguments().getInt("teacher_id", 0);
        } else {//老师
            teacherId = getArguments().getInt("teacher_id", 0);
        }
        // The first load goes through the same path that a retry uses.
        onRetry();
    }

    // draws the timetable that was loaded, and its classrooms
    private void showTable() {
        // Removes rows from any earlier load so that repeated replies do not stack.
        tableLayout.removeAllViews();
        // With no rows the table stays empty, but the tag list below is still rebuilt.
        if (!keChengBiaoModels.isEmpty()) {
            // Width must be known before drawing, because every header cell and course box reads
            // cellWidth.
            computeCellWidth();
            drawTableLayout();
        }
        // 填充内容
        tagLayout.setAdapter(new TagAdapter<String>(new ArrayList<>(classroomNames)) {
            @Override
            public View getView(FlowLayout parent, int position, String t) {
                // Inflated with the flow layout as parent for layout params but not attached
                // (false); the flow layout attaches it.
                TextView tv = (TextView) getActivity().getLayoutInflater().inflate(R.layout.item_flow_tv,
                        tagLayout, false);
                tv.setText(t);
                return tv;
            }
        });
    }

    /**
     * Sets cellWidth to the widest course or second-line text across all rows, plus 10 dp of
     * padding on each side. Example: if the widest text measures 60 and the density is 2, dpToPx
     * gives 20 and cellWidth becomes 60 + 20 * 2 = 100.
     */
    private void computeCellWidth() {
        float paintWidth = 0;
        Paint titlePaint = new Paint();
        // Sizes 16 and 12 are the numbers used for the course and second-line TextViews in the
        // course boxes.
        titlePaint.setTextSize(16);
        Paint subTitlePaint = new Paint();
        subTitlePaint.setTextSize(12);
        for (int i = 0; i < keChengBiaoModels.size(); i++) {
            for (int j = 0; j < keChengBiaoModels.get(i).getLists().size(); j++) {
                String title = keChengBiaoModels.get(i).getLists().get(j).getCourse_name();
                String subTitle = keChengBiaoModels.get(i).getLists().get(j).getTeacher_name();
                // Empty or null texts count as width 0 instead of being measured.
                float titleWidth = TextUtils.isEmpty(title) ? 0 : titlePaint.measureText(title);
                float subTitleWidth = TextUtils.isEmpty(subTitle) ? 0 : subTitlePaint.measureText(subTitle);
                paintWidth = Math.max(paintWidth, Math.max(titleWidth, subTitleWidth));
            }
        }
        cellWidth = (int) (paintWidth + dpToPx(getActivity(), 10) * 2);
    }

    @Override
    public void onRetry() {
        // Shows a "loading" progress message; each callback's onAfter dismisses it.
        showProgressMessage("加载中...");
        // Request parameters. Which keys are filled depends on type, and every value is sent as a
        // decimal string.
        Map<String, String> map = new HashMap<>();
        NormalCallBack normalCallBack;
        // Types 12 and 11 both expect a classroom-shaped reply and share addClassroomSchedule;
        // they differ only in the parameters sent.
        if (type == 12) {
            map.put("class_id", String.valueOf(classId));
            normalCallBack = new NormalCallBack<BaseModel<KeChengBiaoClassRoomModel>>() {
                @Override
                public void onSuccess(BaseModel<KeChengBiaoClassRoomModel> json) {
                    addClassroomSchedule(json.getData());
                }

                @Override
                public void onFail(ws_ret ret) {
                    // On failure the server's message is shown and the grid already on screen is
                    // left as it was.
                    showSnackbar(tableLayout, ret.getMsg());
                }

                @Override
                public void onAfter() {
                    dismissProgress();
                }

                @Override
                public void onNoData(ws_ret ret) {
                    // An empty reply shows a "no data yet" message without touching the grid.
                    showSnackbar(tableLayout, "暂无数据");
                }
            };
        } else if (type == 11) {
            // Type 11 sends all three ids read for it in initViewsAndEvents.
            map.put("curriculum_id", String.valueOf(curriculumId));
            map.put("classroom_id", String.valueOf(classroomId));
            map.put("class_id", String.valueOf(classId));
            normalCallBack = new NormalCallBack<BaseModel<KeChengBiaoClassRoomModel>>() {

                @Override
                public void onSuccess(BaseModel<KeChengBiaoClassRoomModel> keChengBiaoClassRoomModels) {
                    handleClassRoom(keChengBiaoClassRoomModels);
                }

                @Override
                public void onFail(ws_ret ret) {
                    showSnackbar(tableLayout, ret.getMsg());
                }

                @Override
                public void onAfter() {
                    dismissProgress();
                }

                // Unwraps the reply's data before converting it.
                public void handleClassRoom(BaseModel<KeChengBiaoClassRoomModel> keChengBiaoClassRoomModels) {
                    KeChengBiaoClassRoomModel data = keChengBiaoClassRoomModels.getData();
                    addClassroomSchedule(data);
                }

                @Override
                public void onNoData(ws_ret ret) {
                    showSnackbar(tableLayout, "暂无数据");
                }
            };
        } else if (type == 13) {
            // Type 13 sends only the teacher id. addGradeTeacherSchedule then keeps only the
            // entries for gradeId on the client side.
            map.put("teacher_id", String.valueOf(teacherId));
            normalCallBack = new NormalCallBack<BaseModel<KeChengBiaoTeacherModel>>() {

                @Override
                public void onSuccess(BaseModel<KeChengBiaoTeacherModel> teacherModels) {
                    handleGradeTeacher(teacherModels);
                }

                @Override
                public void onFail(ws_ret ret) {
                    showSnackbar(tableLayout, ret.getMsg());
                }

                @Override
                public void onAfter() {
                    dismissProgress();
                }

                public void handleGradeTeacher(BaseModel<KeChengBiaoTeacherModel> teacherModels) {
                    KeChengBiaoTeacherModel data = teacherModels.getData();
                    addGradeTeacherSchedule(data);
                }

                @Override
                public void onNoData(ws_ret ret) {
                    showSnackbar(tableLayout, "暂无数据");
                }
            };
        } else {
            // Any other type is a single teacher's timetable, converted by addTeacherSchedule.
            map.put("teacher_id", String.valueOf(teacherId));
            map.put("gradle_id", String.valueOf(gradeId));
            normalCallBack = new NormalCallBack<BaseModel<KeChengBiaoTeacherModel>>() {

                @Override
                public void onSuccess(BaseModel<KeChengBiaoTeacherModel> teacherModel) {
                    handleTeacher(teacherModel);
                }

                @Override
                public void onFail(ws_ret ret) {
                    showSnackbar(tableLayout, ret.getMsg());
                }

                @Override
                public void onAfter() {
                    dismissProgress();
                }

                public void handleTeacher(BaseModel<KeChengBiaoTeacherModel> teacherModel) {
                    KeChengBiaoTeacherModel data = teacherModel.getData();
                    addTeacherSchedule(data);
                }

                @Override
                public void onNoData(ws_ret ret) {
                    showSnackbar(tableLayout, "暂无数据");
                }
            };
        }
        // Every type calls the same endpoint; only the parameters and the callback's converter
        // differ.
        RequestUtils.createRequest(getActivity(), "", "curriculum/curriculum_classroom").params(map)
                .execute(normalCallBack);
    }

    /**
     * Flattens a teacher reply. Each list entry first adds its "class:classroom" tags and then
     * appends its periods as rows, so rows from successive entries follow one another in reply
     * order. For example, two entries with 4 and 3 periods give 7 rows.
     */
    private void addTeacherSchedule(KeChengBiaoTeacherModel data) {
        // Clears the rows before rebuilding, but not the tag names.
        keChengBiaoModels.clear();
        for (int i = 0; i < data.getList().size(); i++) {
            for (int j = 0; j < data.getList().get(i).getClassroom_name().size(); j++) {
                String className = data.getList().get(i).getClassroom_name().get(j).getClass_name();
                String classroomName = data.getList().get(i).getClassroom_name().get(j).getClassroom_name();
                // Class and classroom are joined with a colon, so "A" and "B" give "A:B"; a pair
                // already present adds no second tag.
                classroomNames.add(className + ":" + classroomName);
            }
            for (int j = 0; j < data.getList().get(i).getClasshour_list().size(); j++) {
                KeChengBiaoTeacherModel.ListBean.ClasshourListBean classhourListBean = data.getList().get(i).getClasshour_list().get(j);
                KeChengBiaoModel keChengBiaoModel = new KeChengBiaoModel();
                keChengBiaoModel.setStart_time(classhourListBean.getStart_time());
                keChengBiaoModel.setEnd_time(classhourListBean.getEnd_time());
                // The period name becomes the row label shown in the time column.
                keChengBiaoModel.setId(classhourListBean.getClasshour_name());
                // Server type 5 becomes row type 3: a merged strip with a fixed "common period"
                // label and no day list. Type 1 becomes row type 1, drawn with one line of text,
                // and any other value becomes type 2, drawn with two lines.
                int type = classhourListBean.getType();
                if (type == 5) {//5为公共时段
                    keChengBiaoModel.setCommon_time("公共时段...");
                    keChengBiaoModel.setType(3);
                } else {
                    if (type == 1) {
                        keChengBiaoModel.setType(1);
                    } else {
                        keChengBiaoModel.setType(2);
                    }
                    List<KeChengBiaoModel.KeChengBiaoItemModel> keChengBiaoItemModels = new ArrayList<>();
                    // One item per week_list entry; their count is the number of day cells in this
                    // row.
                    for (int k = 0; k < classhourListBean.getWeek_list().size(); k++) {
                        KeChengBiaoTeacherModel.ListBean.ClasshourListBean.WeekListBean weekListBean = classhourListBean.getWeek_list().get(k);
                        KeChengBiaoModel.KeChengBiaoItemModel keChengBiaoItemModel = new KeChengBiaoModel.KeChengBiaoItemModel();
                        keChengBiaoItemModel.setCourse_name(weekListBean.getCourse_name());
                        // For a teacher, each cell's second line shows the class name, stored in
                        // the teacher_name slot that the two-line course box draws.
                        keChengBiaoItemModel.setTeacher_name(weekListBean.getClass_name());
                        keChengBiaoItemModels.add(keChengBiaoItemModel);
                    }
                    keChengBiaoModel.setLists(keChengBiaoItemModels);
                }
                keChengBiaoModels.add(keChengBiaoModel);
            }
        }
        showTable();
    }

    /**
     * Same conversion as addTeacherSchedule, but it skips every list entry whose grade_id text
     * differs from gradeId. The comparison is on strings, so gradeId 3 matches "3" but not "03".
     * If no entry matches, no rows are built and showTable draws only the tags.
     */
    private void addGradeTeacherSchedule(KeChengBiaoTeacherModel data) {
        keChengBiaoModels.clear();
        for (int i = 0; i < data.getList().size(); i++) {
            if (data.getList().get(i).getGrade_id().equals(String.valueOf(gradeId))) {
                for (int j = 0; j < data.getList().get(i).getClassroom_name().size(); j++) {
                    String className = data.getList().get(i).getClassroom_name().get(j).getClass_name();
                    String classroomName = data.getList().get(i).getClassroom_name().get(j).getClassroom_name();
                    classroomNames.add(className + ":" + classroomName);
                }
                for (int j = 0; j < data.getList().get(i).getClasshour_list().size(); j++) {
                    KeChengBiaoTeacherModel.ListBean.ClasshourListBean classhourListBean = data.getList().get(i).getClasshour_list().get(j);
                    KeChengBiaoModel keChengBiaoModel = new KeChengBiaoModel();
                    keChengBiaoModel.setStart_time(classhourListBean.getStart_time());
                    keChengBiaoModel.setEnd_time(classhourListBean.getEnd_time());
                    keChengBiaoModel.setId(classhourListBean.getClasshour_name());
                    int type = classhourListBean.getType();
                    if (type == 5) {//5为公共时段
                        keChengBiaoModel.setCommon_time("公共时段...");
                        keChengBiaoModel.setType(3);
                    } else {
                        if (type == 1) {
                            keChengBiaoModel.setType(1);
                        } else {
                            keChengBiaoModel.setType(2);
                        }
                        List<KeChengBiaoModel.KeChengBiaoItemModel> keChengBiaoItemModels = new ArrayList<>();
                        for (int k = 0; k < classhourListBean.getWeek_list().size(); k++) {
                            KeChengBiaoTeacherModel.ListBean.ClasshourListBean.WeekListBean weekListBean = classhourListBean.getWeek_list().get(k);
                            KeChengBiaoModel.KeChengBiaoItemModel keChengBiaoItemModel = new KeChengBiaoModel.KeChengBiaoItemModel();
                            keChengBiaoItemModel.setCourse_name(weekListBean.getCourse_name());
                            // As in the teacher view, the class name fills each cell's second
                            // line.
                            keChengBiaoItemModel.setTeacher_name(weekListBean.getClass_name());
                            keChengBiaoItemModels.add(keChengBiaoItemModel);
                        }
                        keChengBiaoModel.setLists(keChengBiaoItemModels);
                    }
                    keChengBiaoModels.add(keChengBiaoModel);
                }
            }
        }
        showTable();
    }

    /**
     * Converts a classroom reply, which describes a single classroom, into rows. Its name is added
     * as a tag without any class prefix.
     */
    private void addClassroomSchedule(KeChengBiaoClassRoomModel keChengBiaoClassRoomModel) {
        String className = keChengBiaoClassRoomModel.getClassroom_name();
        classroomNames.add(className);
        keChengBiaoModels.clear();
        for (int i = 0; i < keChengBiaoClassRoomModel.getClasshour_list().size(); i++) {
            KeChengBiaoClassRoomModel.ClasshourListBean classroomName = keChengBiaoClassRoomModel.getClasshour_list().get(i);
            KeChengBiaoModel keChengBiaoModel = new KeChengBiaoModel();
            keChengBiaoModel.setStart_time(classroomName.getStart_time());
            keChengBiaoModel.setEnd_time(classroomName.getEnd_time());
            // The period id becomes the row label by string concatenation.
            keChengBiaoModel.setId(classroomName.getClasshour_id() + "");
            int type = classroomName.getType();
            // Same type mapping as the teacher converters: 5 gives a merged strip, 1 gives
            // one-line cells, and anything else gives two-line cells.
            if (type == 5) {//5为公共时段
                keChengBiaoModel.setCommon_time("公共时段...");
                keChengBiaoModel.setType(3);
            } else {
                if (type == 1) {
                    keChengBiaoModel.setType(1);
                } else {
                    keChengBiaoModel.setType(2);
                }
                List<KeChengBiaoModel.KeChengBiaoItemModel> keChengBiaoItemModels = new ArrayList<>();
                for (int j = 0; j < classroomName.getWeek_list().size(); j++) {
                    KeChengBiaoClassRoomModel.ClasshourListBean.WeekListBean weekListBean = classroomName.getWeek_list().get(j);
                    KeChengBiaoModel.KeChengBiaoItemModel keChengBiaoItemModel = new KeChengBiaoModel.KeChengBiaoItemModel();
                    // Course and class names are joined with no separator, so "Art" and "C2" give
                    // "ArtC2"; the teacher name goes on the second line.
                    keChengBiaoItemModel.setCourse_name(weekListBean.getCourse_name() + weekListBean.getClass_name());
                    keChengBiaoItemModel.setTeacher_name(weekListBean.getTeacher_name());
                    keChengBiaoItemModels.add(keChengBiaoItemModel);
                }
                keChengBiaoModel.setLists(keChengBiaoItemModels);
            }

            keChengBiaoModels.add(keChengBiaoModel);
        }
        showTable();
    }

    /**
     * The header is added first so that it becomes the table's top row.
     */
    private void drawTableLayout() {
        addHeader();
        addBody();
    }

    /**
     * Adds one table row per model in list order. A type-3 model becomes a merged strip labelled
     * with its id, a space and its common-time text, so id "Break" gives "Break " followed by that
     * text.
     */
    private void addBody() {
        for (int i = 0; i < keChengBiaoModels.size(); i++) {
            KeChengBiaoModel keChengBiaoModel = keChengBiaoModels.get(i);
            if (keChengBiaoModel.getType() == 3) {
                addShortRow(keChengBiaoModel.getId() + " " + keChengBiaoModel.getCommon_time());
            } else {
                TableRow tableRow = new TableRow(activity);
                tableRow.setOrientation(TableRow.HORIZONTAL);
                tableLayout.addView(tableRow);
                // The time box comes first, then one course box per day item, so the column order
                // matches the header.
                addTimeBox(tableRow, keChengBiaoModel.getId(), keChengBiaoModel.getStart_time(), keChengBiaoModel.getEnd_time());
                for (int j = 0; j < keChengBiaoModel.getLists().size(); j++) {
                    // Type-1 rows show only the course name; the other rows also show the second
                    // line.
                    if (keChengBiaoModel.getType() == 1) {
                        addCourseBox(tableRow, keChengBiaoModel.getLists().get(j).getCourse_name());
                    } else {
                        addCourseBox(tableRow, keChengBiaoModel.getLists().get(j).getCourse_name(), keChengBiaoModel.getLists().get(j).getTeacher_name());
                    }
                }
            }
        }
    }

    /**
     * One-line cell. The outer horizontal box is cellWidth wide and 80 tall; it holds a white
     * inner box cellWidth - 1 wide and a 1-wide separator, which together fill cellWidth. Inside
     * the white box, a 1-tall top line and a 79-tall text area together fill the 80 height.
     */
    private void addCourseBox(TableRow tableRow, String course_name) {
        LinearLayout layout = addLinearLayout(tableRow, cellWidth, 80, LinearLayout.HORIZONTAL);
        LinearLayout linearLayout = new LinearLayout(activity);
        layout.addView(linearLayout);
        setViewSize(linearLayout, cellWidth - 1, 80);
        addSeparator(layout, 80);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addLineVertical(linearLayout, cellWidth);
        LinearLayout layout2 = new LinearLayout(activity);
        layout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(layout2);
        setViewSize(layout2, cellWidth - 1, 79);
        TextView textView = new TextView(activity);
        textView.setTextSize(16);
        textView.setText(course_name);
        textView.setTextColor(mainTextColor);
        layout2.addView(textView);
        // The text spans the cell width and is centred horizontally. layout2's CENTER gravity
        // centres it vertically within the 79-tall area.
        setViewSize(textView, cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setGravity(Gravity.CENTER);
        layout2.setGravity(Gravity.CENTER);
    }

    /**
     * Draws a 30-tall grey strip that spans every column and holds a centred label.
     */
    private void addShortRow(String common_time) {
        TableRow shortRow = new TableRow(activity);
        shortRow.setOrientation(TableRow.HORIZONTAL);
        tableLayout.addView(shortRow);
        shortRow.setBackgroundColor(backgroundColor);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        shortRow.addView(relativeLayout);
        setViewSize(relativeLayout, ViewGroup.LayoutParams.MATCH_PARENT, 30);
        // The cast holds because a view added to a TableRow without params receives
        // TableRow.LayoutParams.
        TableRow.LayoutParams layoutParams = (TableRow.LayoutParams) relativeLayout.getLayoutParams();
        // The span covers the time column plus one column per day item of the first row; 5 day
        // items give a span of 6. The first row must therefore carry a day list.
        layoutParams.span = keChengBiaoModels.get(0).getLists().size() + 1;
        relativeLayout.setLayoutParams(layoutParams);
        relativeLayout.setBackgroundColor(backgroundColor);
        // Adds a 3000-wide, 1-tall top border, wider than the row, placed at the strip's top-left
        // where RelativeLayout puts children by default.
        addLineVertical(relativeLayout, 3000);
        TextView textView = new TextView(activity);
        relativeLayout.addView(textView);
        // RelativeLayout gives the child RelativeLayout.LayoutParams, so the centring rule can be
        // added after attaching.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        rl.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(rl);
        textView.setText(common_time);
        textView.setTextSize(14);
        textView.setTextColor(viceTextColor);
    }

    /**
     * Builds the first row: an empty headerSize square over the time column, then one weekday cell
     * per day item of the first row. It reads keChengBiaoModels.get(0), so it may only run when
     * rows exist, which showTable checks.
     */
    private void addHeader() {
        TableRow titleRow = new TableRow(activity);
        tableLayout.addView(titleRow);
        LinearLayout layout = addLinearLayout(titleRow, headerSize, headerSize, LinearLayout.HORIZONTAL);
        View view = new View(activity);
        layout.addView(view);
        setViewSize(view, headerSize - 1, headerSize);
        view.setBackgroundColor(backgroundColor);
        addSeparator(layout, headerSize);
        for (int i = 0; i < keChengBiaoModels.get(0).getLists().size(); i++) {
            // Each header cell is cellWidth - 1 of text plus a 1-wide separator, which lines it up
            // with the course boxes below.
            LinearLayout layouts = addLinearLayout(titleRow, cellWidth, headerSize, LinearLayout.HORIZONTAL);
            TextView tv0 = new TextView(activity);
            layouts.addView(tv0);
            setViewSize(tv0, cellWidth - 1, headerSize);
            // Columns are numbered from 1: column index i gets "周" followed by
            // Utils.toChineseNumber(i + 1).
            tv0.setText("周" + Utils.toChineseNumber(i + 1));
            tv0.setGravity(Gravity.CENTER);
            tv0.setTextSize(16);
            tv0.setBackgroundColor(backgroundColor);
            addSeparator(layouts, headerSize);
        }
    }

    /**
     * Creates a LinearLayout with the given orientation, attaches it, and only then sizes it in
     * dp. The parameters shadow the cellWidth field and the HORIZONTAL constant, so the values
     * passed in are the ones used.
     */
    private LinearLayout addLinearLayout(ViewGroup viewGroup, int cellWidth, int height, int HORIZONTAL) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(HORIZONTAL);
        viewGroup.addView(layout);
        setViewSize(layout, cellWidth, height);
        return layout;
    }

    /**
     * Two-line cell with the same box structure and sizes as the one-line version. The course is
     * drawn at size 16 in the main colour, with the second name below at size 12 in the secondary
     * colour, both centred.
     */
    private void addCourseBox(TableRow tableRow, String course_name, String teacher_name) {
        LinearLayout layout = addLinearLayout(tableRow, cellWidth, 80, LinearLayout.HORIZONTAL);
        LinearLayout linearLayout = new LinearLayout(activity);
        layout.addView(linearLayout);
        setViewSize(linearLayout, cellWidth - 1, 80);
        addSeparator(layout, 80);
        linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addLineVertical(linearLayout, cellWidth);
        LinearLayout layout2 = new LinearLayout(activity);
        layout2.setOrientation(LinearLayout.VERTICAL);
        linearLayout.addView(layout2);
        setViewSize(layout2, cellWidth - 1, 79);
        TextView tv1 = new TextView(activity);
        tv1.setTextSize(16);
        tv1.setText(course_name);
        tv1.setTextColor(mainTextColor);
        layout2.addView(tv1);
        setViewSize(tv1, cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv1.setGravity(Gravity.CENTER);
        TextView tv2 = new TextView(activity);
        tv2.setTextSize(12);
        tv2.setText(teacher_name);
        tv2.setTextColor(viceTextColor);
        layout2.addView(tv2);
        setViewSize(tv2, cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv2.setGravity(Gravity.CENTER);
        layout2.setGravity(Gravity.CENTER);
    }

    /**
     * Time-column cell for a period: the label on top, then the start and end times on three
     * lines, such as "08:00", "  -", "08:45". The box is vertical and headerSize wide, with a
     * 1-tall line above the grey content.
     */
    private void addTimeBox(TableRow tableRow, String time, String start, String end) {
        LinearLayout layout = addLinearLayout(tableRow, headerSize, 80, LinearLayout.VERTICAL);
        addLineVertical(layout, headerSize);
        LinearLayout linearLayout = new LinearLayout(activity);
        layout.addView(linearLayout);
        setViewSize(linearLayout, headerSize, 80);
        linearLayout.setBackgroundColor(backgroundColor);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView tv1 = new TextView(activity);
        tv1.setTextSize(14);
        tv1.setText(time);
        tv1.setTextColor(mainTextColor);
        linearLayout.addView(tv1);
        setViewSize(tv1, headerSize - 1, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv1.setGravity(Gravity.CENTER);
        TextView tv2 = new TextView(activity);
        tv2.setTextSize(12);
        tv2.setTextColor(viceTextColor);
        tv2.setText(start + "\n" + "  -" + "\n" + end);
        linearLayout.addView(tv2);
        linearLayout.setGravity(Gravity.CENTER);
        setViewSize(tv2, headerSize - 1, ViewGroup.LayoutParams.WRAP_CONTENT);
        tv2.setGravity(Gravity.CENTER);
        addSeparator(layout, 80);
    }

    private void addSeparator(ViewGroup viewGroup, int length) {
        View view = new View(activity);
        viewGroup.addView(view);
        setViewSize(view, 1, length);
        view.setBackgroundColor(lineCoor);
    }

    /**
     * Grid line length wide and 1 tall in the line colour; it forms the top edge of cells.
     */
    private void addLineVertical(ViewGroup viewGroup, int length) {
        View view = new View(activity);
        viewGroup.addView(view);
        setViewSize(view, length, 1);
        view.setBackgroundColor(lineCoor);
    }

    /**
     * Converts dp to pixels by display density and rounds to the nearest pixel: 85 dp at density
     * 1.5 gives 127.5 + 0.5, truncated to 128 px.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Treats width and height as dp. The view must already have a parent, because getLayoutParams
     * returns the params the parent assigned; every caller in this class attaches a view before
     * sizing it.
     */
    public void setViewSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = dpToPx(activity, width);
        layoutParams.height = dpToPx(activity, height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Fills the tags and rows with fixed sample data: 17 rows in all (one early-reading row, 4
     * periods, a break-exercise strip, 4 periods, a lunch strip and 6 periods), each course row
     * with 5 day items. It appends without clearing and does not call showTable.
     */
    private void loadDemoData() {
        classroomNames.add("广知楼101");
        classroomNames.add("体育：操场");
        classroomNames.add("美术：广知楼605");
        classroomNames.add("音乐：广知楼606");
        KeChengBiaoModel keChengBiaoModel = new KeChengBiaoModel();
        keChengBiaoModel.setStart_time("07:30");
        keChengBiaoModel.setEnd_time("08:00");
        keChengBiaoModel.setType(1);
        keChengBiaoModel.setId("早读1");
        keChengBiaoModel.setLists(getKeChengBiaoItemModels("语文早读", ""));
        keChengBiaoModels.add(keChengBiaoModel);
        for (int i = 0; i < 4; i++) {
            KeChengBiaoModel keChengBiaoModel2 = new KeChengBiaoModel();
            keChengBiaoModel2.setStart_time("08:00");
            keChengBiaoModel2.setEnd_time("08:45");
            keChengBiaoModel2.setType(2);
            keChengBiaoModel2.setId(String.valueOf(i + 1));
            keChengBiaoModel2.setLists(getKeChengBiaoItemModels("语文", "张三"));
            keChengBiaoModels.add(keChengBiaoModel2);
        }
        KeChengBiaoModel keChengBiaoModelTc = new KeChengBiaoModel();
        keChengBiaoModelTc.setType(3);
        keChengBiaoModelTc.setStart_time("09:40");
        keChengBiaoModelTc.setEnd_time("10:00");
        keChengBiaoModelTc.setId("课间操");
        keChengBiaoModelTc.setCommon_time("09:40-10:00");
        keChengBiaoModels.add(keChengBiaoModelTc);
        for (int i = 0; i < 4; i++) {
            KeChengBiaoModel keChengBiaoModel3 = new KeChengBiaoModel();
            keChengBiaoModel3.setStart_time("10:00");
            keChengBiaoModel3.setEnd_time("10:45");
            keChengBiaoModel3.setType(2);
            keChengBiaoModel3.setId(String.valueOf(i + 4));
            keChengBiaoModel3.setLists(getKeChengBiaoItemModels("数学", "张三"));
            keChengBiaoModels.add(keChengBiaoModel3);
        }
        KeChengBiaoModel keChengBiaoModelLun = new KeChengBiaoModel();
        keChengBiaoModelLun.setType(3);
        keChengBiaoModelLun.setStart_time("11:40");
        keChengBiaoModelLun.setEnd_time("13:00");
        keChengBiaoModelLun.setId("午休");
        keChengBiaoModelLun.setCommon_time("09:40-10:00");
        keChengBiaoModels.add(keChengBiaoModelLun);
        for (int i = 0; i < 6; i++) {
            KeChengBiaoModel keChengBiaoModel4 = new KeChengBiaoModel();
            keChengBiaoModel4.setStart_time("10:00");
            keChengBiaoModel4.setEnd_time("10:45");
            keChengBiaoModel4.setType(2);
            keChengBiaoModel4.setId(String.valueOf(i + 6));
            keChengBiaoModel4.setLists(getKeChengBiaoItemModels("英语", "张三"));
            keChengBiaoModels.add(keChengBiaoModel4);
        }
    }

    /**
     * Returns five identical items, one per weekday column, each with the given course and teacher
     * names.
     */
    private List<KeChengBiaoModel.KeChengBiaoItemModel> getKeChengBiaoItemModels(String course_name, String teacher_name) {
        List<KeChengBiaoModel.KeChengBiaoItemModel> lists = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            KeChengBiaoModel.KeChengBiaoItemModel keChengBiaoItemModel = new KeChengBiaoModel.KeChengBiaoItemModel();
            keChengBiaoItemModel.setTeacher_name(teacher_name);
            keChengBiaoItemModel.setCourse_name(course_name);
            lists.add(keChengBiaoItemModel);
        }
        return lists;
    }

}
