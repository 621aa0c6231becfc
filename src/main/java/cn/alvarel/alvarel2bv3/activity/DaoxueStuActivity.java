/*
 * Shows how far each student has got with a guided-study item, as a list. The intent extras supply
 * the special, class and course ids and an is_toa flag, and initData shows the loading state and
 * calls onRetry, which posts them to the student_list route. On success the reply's students are
 * appended to the shared students list and showList renders them, building the adapter on the
 * first call and only notifying it after that. A failure shows the error state, and a no-data
 * reply shows an empty view that reloads when tapped.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.DaoxueStuModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_stu)
public class DaoxueStuActivity extends BaseActivity {

    /**
     * Filled in by DaoxueStuActivity_ before initData runs. It switches between the loading,
     * content, empty and error states.
     */
    @ViewById(R.id.daoxue_stu_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.daoxue_stu_rv)
    RecyclerView recyclerView;

    private String guidingSpecialId;
    private String classId;
    private String courseId;
    private String isToa;

    private BaseAdapter adapter;

    /**
     * The adapter reads this list when it binds each row. handleSuccess appends to it and does not
     * clear it first.
     */
    private List<DaoxueStuModel.ListEntity> students = new ArrayList<>();

    /**
     * Positional format that yields finished/total; for example, 3 and 7 give "3/7".
     */
    private String progressFormat = "%1$s/%2$s";

    @AfterViews
    void initData() {
        // Any extra missing from the launching intent leaves its field null.
        guidingSpecialId = getIntent().getStringExtra("guiding_special_id");
        classId = getIntent().getStringExtra("class_id");
        courseId = getIntent().getStringExtra("course_id");
        isToa = getIntent().getStringExtra("is_toa");

        setCenterTitle("完成情况");

        // Loading shows first, and one of the request callbacks later replaces it.
        multiStateView.setViewState(MultiStateView.ViewState.LOADING);

        onRetry();
    }

    /**
     * Switches to the empty state and turns its root layout into a reload button. The text reads
     * roughly "no data, tap to reload".
     */
    private void showEmpty() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout emptyView = (LinearLayout) multiStateView.findViewById(R.id.empty_root_layout);
        TextView text = (TextView) multiStateView.findViewById(R.id.empty_text);
        text.setText("暂无数据,点击重新加载");
        emptyView.setClickable(true);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                multiStateView.setViewState(MultiStateView.ViewState.LOADING);
                onRetry();
            }
        });

    }

    @Override
    public void onRetry() {
        // Sends the four stored intent values and a k12av header to the student_list route. The
        // outcome arrives in onSuccess, onFail or onNoData below.
        RequestFactory
                .createRoutedRequestNoConvert(this, "guiding_new/guiding/student_list", "guiding_new/guiding/student_list")
                .addHeader("k12av", "1.1")
                .addParams("special_id", guidingSpecialId)
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<DaoxueStuModel>>() {
                    @Override
                    public void onSuccess(BaseModel<DaoxueStuModel> model) {
                        handleSuccess(model);
                    }

                    @Override
                    public void onFail(ws_ret ws_ret) {
                        multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onNoData(ws_ret ws_ret) {
                        showEmpty();
                    }

                    public void handleSuccess(BaseModel<DaoxueStuModel> model) {
                        // Content is shown before the rows are added, and showList then builds or
                        // refreshes the adapter.
                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);

                        // Appends, so rows from an earlier successful load stay in the list.
                        students.addAll(model.getData().getList());

                        showList();
                    }
                });
    }

    /**
     * The first call creates the adapter and a vertical layout manager and attaches both. Later
     * calls only call notifyDataSetChanged, so the same adapter rereads students.
     */
    private void showList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView stunumTv = holder.getView(R.id.item_stu_number);
                    ProgressBar progressBar = holder.getView(R.id.item_stu_progress);
                    TextView nameTv = holder.getView(R.id.item_stu_name);
                    TextView finishTv = holder.getView(R.id.item_stu_finish);

                    stunumTv.setText(students.get(position).getSequence_no());
                    nameTv.setText(students.get(position).getName());

                    int totalNum = students.get(position).getCurricula_count();
                    int finishNum = students.get(position).getFinish_count();

                    finishTv.setText(String.format(progressFormat, finishNum, totalNum));

                    // finished share rounded to two decimals, as a percentage
                    double result = totalNum == 0 ? 0 : 1.00 * finishNum / (totalNum * 1.00);
                    // Locale.US fixes '.' as the decimal separator, because Double.parseDouble
                    // below can't parse a comma. Example: 1 of 4 gives 0.25, which formats as
                    // ".25", parses back as 0.25 and becomes 25 after the multiply. When totalNum
                    // is 0, the result 0 formats as ".00" and the bar gets 0.
                    DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                    double resultDou = Double.parseDouble(df.format(result)) * 100;
                    AppLogger.logVerbose("resultDou = " + new Double(resultDou).intValue());

                    // intValue truncates toward zero instead of rounding.
                    progressBar.setProgress(new Double(resultDou).intValue());
                }

                @Override
                public int getItemCount() {
                    return students.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_daoxue_stu;
                }
            };


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the RecyclerView take its size from its rows when its height wraps
            // content.
            linearLayoutManager.setAutoMeasureEnabled(true);

            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


}
