/*
 * Lists one student's submitted exercise records for a course in a paged, pull-to-refresh list,
 * optionally filtered by a date range. Intent extras are read in onCreate. When the views are
 * ready, the layout is trimmed, refresh and load-more are wired, and the first page is requested.
 * Every request sends the shared fromDate, toDate and lastId fields. The response either replaces
 * or extends the students list depending on the refreshing flag. The adapter is created once and
 * afterwards only refreshed, and tapping a row opens the answer screen for that record.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KetangFenxiStuListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.DateRangePopup;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketangfenxi_stu_list)
public class KetangFenxiStuActivity extends BaseActivity implements View.OnClickListener{

    @ViewById(R.id.ktfx_multistateview)
    MultiStateView stateView;
    @ViewById(R.id.ktfx_materialLayout)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.ktfx_recycle)
    RecyclerView recyclerView;

    @ViewById(R.id.ktfx_stu_recycle)
    RecyclerView studentRecyclerView;
    @ViewById(R.id.ktfx_riqi_layout)
    LinearLayout dateLayout;
    @ViewById(R.id.ktfx_riqi)
    TextView dateText;
    @ViewById(R.id.ktfx_xuesheng)
    TextView studentText;
    @ViewById(R.id.ktfx_quanbu_layout)
    LinearLayout allLayout;
    @ViewById(R.id.ktfx_quanbu)
    TextView allText;

    /**
     * courseId, studentName and classId come from string extras; studentId comes from an int extra
     * and is 0 when absent.
     */
    private String courseId;
    /**
     * Sent as-is in the from and to parameters; both stay empty until a date range is picked.
     */
    private String fromDate = "";
    private String toDate = "";
    /**
     * Paging cursor sent as last_id. It is "0" for the first load, "" after a pull-to-refresh, and
     * the last_id from the latest response for load-more.
     */
    private String lastId = "0";
    private String classId;
    private int studentId;
    private String studentName;
    /**
     * True for pull-to-refresh and false for load-more. It starts false, so the first load appends
     * to the empty list.
     */
    private boolean refreshing;

    /**
     * Latest response body; load-more reads its pagination to decide whether another page exists.
     */
    private KetangFenxiStuListModel listData;
    private NormalAdapter adapter;
    /**
     * The adapter is built on this same list, and both bindItem and the click handler index into
     * it by position.
     */
    private List<KetangFenxiStuListModel.ListBean> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        courseId = getIntent().getStringExtra("courseId");
        studentId = getIntent().getIntExtra("studentId", 0);
        studentName = getIntent().getStringExtra("studentName");
        // Read during super.onCreate, before any view is bound, so studentName is already set when
        // initLayout uses it as the title.
        classId = getIntent().getStringExtra("class_id");
    }

    @AfterViews
    void initViews(){
        initLayout();
        // Hidden again in the request's onAfter, whatever the outcome.
        showLoading();
        setupRefresh();
        loadStudents();
    }

    private void setupRefresh() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                lastId = "";
                refreshing = true;
                loadStudents();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // A missing previous response is treated like the end marker "-1". For example, a
                // pagination last_id of -1 ends paging with a toast, while 42 sends last_id=42 for
                // the next page.
                lastId = listData == null ? "-1" : String.valueOf(listData.getPagenation().getLast_id());
                if(!lastId.equals("-1")) {
                    refreshing = false;
                    loadStudents();
                }else {
                    // No request runs on this branch, so onAfter will not stop the load-more
                    // spinner; it has to be stopped here.
                    refreshLayout.finishRefreshLoadMore();
                    ToastUtils.show(recyclerView, "没有更多数据");
                }
            }
        });
    }

    private void loadStudents() {
        // type_id is fixed at 1. The date bounds and cursor come from the shared fields, so
        // changing those before this call changes which page is fetched.
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "lesson_record/student_list")
                .addHeader("k12av","1.1")
                .addParams("course_id",courseId)
                .addParams("student_id",String.valueOf(studentId))
                .addParams("type_id","1")
                .addParams("from",fromDate)
                .addParams("to",toDate)
                .addParams("last_id",lastId)
                .build()
                .execute(new NormalCallBack<BaseModel<KetangFenxiStuListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<KetangFenxiStuListModel> t) {
                        showList(t);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        stateView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onAfter() {
                        // Both finish calls run after every response, whichever gesture started
                        // it, and hideLoading covers the first load.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishRefreshLoadMore();
                        hideLoading();
                    }

                    public void showList(BaseModel<KetangFenxiStuListModel> data) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        listData = data.getData();
                        // On refresh the old rows are dropped before appending; on load-more the
                        // new page is appended to them.
                        if (refreshing && (students != null && students.size() != 0)) {
                            students.clear();
                        }
                        // An empty page switches to the empty state even during load-more, which
                        // hides rows already held in students.
                        if (data.getData().getList()==null || data.getData().getList().size()==0) {
                            showEmpty();
                        } else {
                            students.addAll(data.getData().getList());
                            // The cursor advances only when rows arrived.
                            lastId = String.valueOf(listData.getPagenation().getLast_id());
                            showAdapter();
                        }
                    }
                });
    }
    /**
     * 没有内容 的显示方式
     */
    private void showEmpty(){
        // The icon's text is blanked, an image is set as its background and the caption is hidden,
        // so only the picture shows in the empty state.
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        IconTextView iconView = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        TextView emptyTextView = (TextView) stateView.findViewById(R.id.empty_text);
        iconView.setText("");
        emptyTextView.setVisibility(View.GONE);
        iconView.setBackground(getResources().getDrawable(R.mipmap.ketang_wuneirong));
    }

    private void showAdapter() {
        // The adapter keeps the students list it was built with, so later pages only need a
        // refresh call rather than a new adapter.
        if (adapter != null) {
            adapter.refreshAndGetCount();
        } else {
            adapter = new NormalAdapter<KetangFenxiStuListModel.ListBean>(students, R.layout.item_ketangfenxi) {
                @Override
                protected void bindItem(BaseViewHolder helper, int position) {

                    TextView clsName = (TextView) helper.getView(R.id.ktfx_item_title);
                    TextView type = (TextView) helper.getView(R.id.ktfx_item_type);
                    TextView time = (TextView) helper.getView(R.id.ktfx_item_time);
                    TextView contentText = (TextView) helper.getView(R.id.ktfx_item_text);
                    TextView stuNumText = (TextView) helper.getView(R.id.ktfx_item_zheng);

                    KetangFenxiStuListModel.ListBean item = students.get(position);
                    clsName.setText(item.getTitle());
                    // Shows the weekday followed by create_time formatted as month, day, hour and
                    // minute.
                    time.setText(item.getWeekday() + " " + Utils.formatTimestamp(item.getCreate_time(), "MM月dd日 HH:mm"));
                    type.setText("练习");
                    type.setTextColor(getResources().getColor(R.color._62B4FB));
                    type.setBackgroundResource(R.drawable.ktfx_type_bg);

                    // An attend of 0 hides the content line and shows "未提交" in the count view at
                    // size 17 in dark text. Any other value shows the result line large and the
                    // total small and grey.
                    if (students.get(position).getAttend()==0) {
                        stuNumText.setTextSize(17);
                        stuNumText.setTextColor(getResources().getColor(R.color._333333));
                        contentText.setVisibility(View.GONE);
                        stuNumText.setText("未提交");
                    }else {
                        contentText.setTextSize(17);
                        contentText.setTextColor(getResources().getColor(R.color._333333));
                        stuNumText.setTextSize(12);
                        stuNumText.setTextColor(getResources().getColor(R.color._9B9B9B));
                        contentText.setVisibility(View.VISIBLE);
                        SpannableString content;
                        String total;
                        // Score mode 1 shows points: a score of 85 out of 100 reads "得分 85 分" then
                        // "/共100分". Any other mode shows correct answers: 8 out of 10 reads "正确 8
                        // 题" then "/共10题".
                        if (students.get(position).getScore_mode()==1) {
                            content = createSpan("得分 "+students.get(position).getScore()+" 分", String.valueOf(students.get(position).getScore()).length());
                            total = "/共"+students.get(position).getFull_score()+"分";
                        } else {
                            content = createSpan("正确 "+students.get(position).getRight_question_count() +" 题", String.valueOf(students.get(position).getRight_question_count()).length());
                            total = "/共"+students.get(position).getQuestion_count() + "题";
                        }
                        contentText.setText(content);
                        stuNumText.setText(total);
                    }

                }

            };
            // Opens the answer screen with this activity's student name as the title, plus the
            // tapped row's type and content id and the student id.
            adapter.setItemClickListener((OnItemClickListener) position ->
                    KeTangFenXiStuAnswerActivity_.intentBuilder(KetangFenxiStuActivity.this)
                            .extra("title",studentName)
                            .extra("type_id",students.get(position).getType())
                            .extra("content_id",students.get(position).getContent_id())
                            .extra("student_id", studentId)
                            .start()
            );
            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            lm.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(lm);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Enlarges by 1.2x the len characters that follow the three-character prefix ("得分 " or "正确 ").
     * len must therefore be the digit count of the number placed right after that prefix: "得分 85
     * 分" with len 2 enlarges "85".
     */
    private SpannableString createSpan(String org, int len) {
        SpannableString ss = new SpannableString(org);
        RelativeSizeSpan span = new RelativeSizeSpan(1.2f);
        ss.setSpan(span, 3, 3 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(1, 3, 3 + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    private void initLayout() {
        // The student picker, the student label and the "all" filter are hidden, leaving only the
        // date filter active on this screen.
        studentRecyclerView.setVisibility(View.GONE);
        studentText.setVisibility(View.GONE);
        allLayout.setVisibility(View.GONE);

        dateLayout.setOnClickListener(this);
        // studentName comes from the intent; it is null when that extra was not supplied.
        setCenterTitle(studentName);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ktfx_riqi_layout:
                DateRangePopup popup = new DateRangePopup(this);
                // Only non-empty bounds replace the stored dates, so a blank side keeps its
                // previous value, while the label shows exactly what the popup returned.
                // autoRefresh then runs the refresh listener, which resets lastId and reloads with
                // the new range.
                popup.setRangeListener((from, to) -> {
                    if (!TextUtils.isEmpty(from)) {
                        fromDate = from;
                    }
                    if (!TextUtils.isEmpty(to)) {
                        toDate = to;
                    }
                    dateText.setText(from + "~" + to);
                    refreshLayout.autoRefresh();
                });

                WindowManager.LayoutParams lp = getWindow().getAttributes();
                // Dims the window to half opacity while the popup is open; the dismiss listener
                // restores full opacity.
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                popup.showAtLocation(dateText, Gravity.BOTTOM, 0, 0);
                popup.setOnDismissListener(() -> {
                    WindowManager.LayoutParams lp1 = getWindow().getAttributes();
                    lp1.alpha = 1.0f;
                    getWindow().setAttributes(lp1);
                });
                break;
        }
    }
}
