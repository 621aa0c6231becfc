/*
 * Shows a lesson's exercise summary: it requests the summary for the type and content ids passed
 * to newInstance, fills a chart with one bar per section and y-axis ticks, and fills the stat
 * labels in one of two ways depending on the score mode. init runs after the views are injected,
 * reads the ids from the arguments and starts the request, so newInstance must be used to create
 * the fragment. showAbstract stores the submitted and unsubmitted name lists in static fields.
 * onClick later reads those fields to open a dialog listing the names.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.app.AlertDialog;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.ZhaiYaoModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.StuGridAutofitDecoration;
import cn.alvarel.alvarel2bv3.widget.chart.ChartItem;
import cn.alvarel.alvarel2bv3.widget.chart.ChartLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 *  课堂分析 -- 摘要
 */
@EFragment(R.layout.fragment_ketangfenxi_zhaiyao_layout)
public class KeTangFenXiZhaiYaoFragment extends Fragment implements View.OnClickListener {

    // 图表
    @ViewById(R.id.chartView)
    ChartLayout chartView;
    //平均正确数
    @ViewById(R.id.tv_avg_correct_num)
    TextView avgCorrectNumText;
    //正确数单位
    @ViewById(R.id.tv_correct_unit)
    TextView correctUnitText;
    //平均正确数名称
    @ViewById(R.id.tv_avg_correct_name)
    TextView avgCorrectNameText;
    //班级人数 || 及格率
    @ViewById(R.id.tv_class_person_num)
    TextView classPersonNumText;
    //分数单位
    @ViewById(R.id.tv_score_unit)
    TextView scoreUnitText;
    //班级人数 || 及格率
    @ViewById(R.id.tv_class_person_name)
    TextView classPersonNameText;
    //已提交的数量
    @ViewById(R.id.tv_commit_num)
    TextView commitNumText;
    //已提交
    @ViewById(R.id.tv_commit)
    TextView commitText;
    //未提交的数量
    @ViewById(R.id.tv_un_commit_num)
    TextView unCommitNumText;
    //未提交
    @ViewById(R.id.tv_un_commit)
    TextView unCommitText;
    // 底部提示
    @ViewById(R.id.bottom_warn)
    TextView bottomWarnText;
    @ViewById(R.id.load_data)
    View loadDataView;
    @ViewById(R.id.empty_data)
    View emptyDataView;
    private int typeId;
    private int contentId;
    private List<ChartItem> chartItems;//图表统计数据List
    private List<Integer> axisTicks = new ArrayList<>(); // y轴刻度
    /**
     * Static, so the lists are shared by every instance; a tap shows whatever the most recent
     * showAbstract call stored, and stays null until the first one.
     */
    public static List<String> attendStudents, notAttendStudents;

    public static KeTangFenXiZhaiYaoFragment newInstance(int typeId,int contentId) {
        Bundle args = new Bundle();
        // Creates the subclass that AndroidAnnotations generates for @EFragment, which does the
        // view injection and calls init; a plain instance of this class would leave the view
        // fields null.
        KeTangFenXiZhaiYaoFragment fragment = new KeTangFenXiZhaiYaoFragment_();
        args.putInt("type_id",typeId);
        args.putInt("content_id",contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @AfterViews
    void init() {
        typeId = getArguments().getInt("type_id");
        contentId = getArguments().getInt("content_id");
        commitText.setOnClickListener(this);
        unCommitText.setOnClickListener(this);
        // Runs only after the two ids are read, because loadAbstract sends them as request
        // parameters.
        loadAbstract();
    }

    /**
     * 获取摘要数据
     */
    private void loadAbstract() {
        // The loading view stays visible until one of the callbacks hides it.
        loadDataView.setVisibility(View.VISIBLE);
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "", "lesson_record/exercise_abstract")
                .addHeader("k12av", "1.1")
                .addParams("type_id", typeId + "")
                .addParams("content_id", contentId + "")
                .build()
                .execute(new NormalCallBack<BaseModel<ZhaiYaoModel>>() {
                    @Override
                    public void onSuccess(BaseModel<ZhaiYaoModel> o) {
                        // Returns early if the injected view is gone, so a late response does not
                        // touch views that are null.
                        if (loadDataView == null) return;
                        showData(o);
                    }

                    @Override
                    public void onFail(ws_ret result) {
                        if (loadDataView == null) return;
                        // On failure only the loader is hidden; the empty view stays hidden,
                        // unlike onNoData.
                        loadDataView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNoData(ws_ret result) {
                        if (loadDataView == null) return;
                        loadDataView.setVisibility(View.GONE);
                        emptyDataView.setVisibility(View.VISIBLE);
                    }

                    public void showData(BaseModel<ZhaiYaoModel> model){
                        ZhaiYaoModel data = model.getData();
                        showAbstract(data);
                        // Hidden after showAbstract, so the loader covers the content while it is
                        // being filled.
                        loadDataView.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * 显示摘要
     * @param model model
     */
    private void showAbstract(ZhaiYaoModel model) {
        attendStudents = model.getAttend_student();
        notAttendStudents = model.getNot_attend_student();
        // Each section in the list takes the color at the same index, in list order.
        int[] colors = {R.color._4CD964, R.color._62B4FB, R.color._FEC460, R.color._F8645C};
        List<ZhaiYaoModel.ListEntity> list = model.getList();
        // With a null or empty list, no chart or label is touched and only a toast is shown.
        if (null != model.getList() && model.getList().size() != 0) {
            chartItems = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                ChartItem item = new ChartItem(list.get(i).getNum() + "", list.get(i).getSection(), getResources().getColor(colors[i]));
                chartItems.add(item);
            }
            // Runs before setData, because the chart gets the same axisTicks list that this call
            // refills.
            buildAxisTicks(model.getTotal_num());
            chartView.setData(chartItems, axisTicks, "人");
            if (model.getScore_mode() == 1) {
                avgCorrectNumText.setText(TextUtils.isEmpty(model.getAvg_score()) ? "0" : model.getAvg_score());
                correctUnitText.setText("分");
                avgCorrectNameText.setText("班级均分");
                // Students who did not pass are taken to be the count of the fourth section (index
                // 3); the rest of the submitted students count as passing.
                double v = (double)(model.getAttend_num() - list.get(3).getNum());
                // Skips the division when nobody has submitted and shows "0".
                if (model.getAttend_num() == 0) {
                    classPersonNumText.setText("0");
                } else {
                    // Locale.US keeps '.' as the decimal separator, which the indexOf(".") below
                    // depends on. Example: 40 submitted and 6 in the fourth section gives 34 / 40
                    // * 100 = "85.0".
                    String numberFormat = String.format(Locale.US, "%.1f", v / model.getAttend_num() * 100);
                    // A string ending in "0" has a zero decimal digit, so only the integer part is
                    // kept: "85.0" becomes "85", while "87.5" stays as it is.
                    if (numberFormat.endsWith("0")) {
                        numberFormat = numberFormat.substring(0, numberFormat.indexOf("."));
                        classPersonNumText.setText(numberFormat);
                    } else {
                        classPersonNumText.setText(numberFormat);
                    }
                }
                scoreUnitText.setVisibility(View.VISIBLE);
                classPersonNameText.setText("及格率");
                bottomWarnText.setText("班级均分和及格率只统计已提交的学生");
            } else {
                // Accuracy mode: an empty value is shown as "0", and the unit is a percent sign
                // instead of points.
                avgCorrectNumText.setText(TextUtils.isEmpty(model.getAvg_question_accuracy()) ? "0" : model.getAvg_question_accuracy());
                correctUnitText.setText("%");
                avgCorrectNameText.setText("平均正确率");
                scoreUnitText.setVisibility(View.GONE);
                classPersonNameText.setText("班级总人数");
                classPersonNumText.setText(model.getTotal_num() + "");
                bottomWarnText.setText("平均正确率只统计已提交的学生");
            }
            commitNumText.setText(model.getAttend_num() + "");
            // The unsubmitted count is the class total minus the submitted count.
            unCommitNumText.setText((model.getTotal_num() - model.getAttend_num()) + "");
        } else {
            ToastUtils.show(getView(), "摘要为空");
        }
    }

    // 根据总人数选择刻度间隔，生成y轴刻度
    private void buildAxisTicks(int totalPerson) {
        // Clears ticks from any earlier call so a new load does not append to the old axis.
        if (null != axisTicks && axisTicks.size() != 0)
            axisTicks.clear();
        // With nobody in the class the axis still gets two ticks, 0 and 1.
        if (totalPerson == 0) {
            axisTicks.add(0);
            axisTicks.add(1);
        } else {
            int diff = 10;
            // Tick steps by class size: 1–10 gives 2, 11–30 gives 5, 31–59 gives 10, and anything
            // else, including 60 and above, gives 15. The starting value of 10 is always replaced.
            if(totalPerson <= 10 && totalPerson > 0) {
                diff = 2;
            } else if(totalPerson <= 30 && totalPerson > 10) {
                diff = 5;
            } else if(totalPerson > 30 && totalPerson < 60) {
                diff = 10;
            } else {
                diff = 15;
            }
            // Rounds up the number of steps so the top tick is at least the total. Example: 23
            // people with step 5 gives 23 % 5 = 3, so 4 + 1 = 5 steps.
            int dealRate = totalPerson % diff == 0 ?  ((totalPerson / diff)) :  ((totalPerson / diff) + 1);
            int initNum = 0;
            // Adds dealRate + 1 ticks starting from 0. For 23 people this gives 0, 5, 10, 15, 20,
            // 25; for 60 people (step 15) it gives 0, 15, 30, 45, 60.
            for (int i = 0; i <= dealRate; i++) {
                axisTicks.add(initNum);
                initNum = initNum + diff;
            }
        }

    }

    /**
     * 显示名单
     * @param nameList 学生名单
     * @param title 学生提交情况
     */
    private void showNameList(final List<String> nameList, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.teach_mingdan_dialog, null);
        IconTextView ok_iconText = (IconTextView) inflate.findViewById(R.id.tv_ok);
        TextView title_tv = (TextView) inflate.findViewById(R.id.tv_title_mingdan);
        RecyclerView md_rector_view = (RecyclerView) inflate.findViewById(R.id.recyclerview_md);
        // The adapter reads nameList directly, so the item count and the bound text follow the
        // list that was passed in.
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public void bindItem(BaseViewHolder holder, int position) {
                TextView tv_name = (TextView) holder.getView(R.id.tv_text);
                tv_name.setText(nameList.get(position));
            }

            @Override
            public int getItemCount() {
                return nameList.size();
            }

            @Override
            public int getViewType(int position) {
                // Every position returns the same item layout id as its view type.
                return R.layout.teach_md_dialog_item;
            }
        };
        // Lays the names out three per row; the decoration is also given three columns.
        md_rector_view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        md_rector_view.setAdapter(baseAdapter);
        md_rector_view.addItemDecoration(new StuGridAutofitDecoration(getActivity(), 3, 10));
        title_tv.setText(title + "名单");
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The content view and window size are set after show(), on the window of the dialog that
        // is already showing.
        alertDialog.getWindow().setContentView(inflate);
        WindowManager window = getActivity().getWindowManager();
        Display defaultDisplay = window.getDefaultDisplay();
        WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
        // The dialog is sized to 60% of the screen height and the full screen width.
        params.height = (int) (defaultDisplay.getHeight() * 0.6);
        params.width = defaultDisplay.getWidth() * 1;
        alertDialog.getWindow().setAttributes(params);
        ok_iconText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK icon is the close control; it dismisses the dialog that was built for
                // this list.
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                // A null list (no summary loaded yet) and an empty list both get the same "no
                // list" toast instead of an empty dialog.
                if (null == attendStudents || attendStudents.size() <= 0) {
                    ToastUtils.show(getView(), "暂无名单");
                } else {
                    showNameList(attendStudents, "已提交");
                }
                break;
            case R.id.tv_un_commit:
                if (null == notAttendStudents || notAttendStudents.size() <= 0) {
                    ToastUtils.show(getView(), "暂无名单");
                } else {
                    showNameList(notAttendStudents, "未提交");
                }
                break;
        }
    }
}
