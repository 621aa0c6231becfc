/*
 * Shows a class's lesson records as a paged, filterable list and can swap it for a grid of the
 * class's students. The fragment is created through newInstance, which passes class and course
 * ids; onActivityCreated wires the filter controls and refresh layout, then starts the student
 * request and the first record request. Record paging is kept in lastId, isRefresh and
 * recordModel: a refresh restarts from "0" and replaces the list, while load-more continues from
 * the server's last_id until it reports -1. The date and type filters change request parameters
 * and then trigger a refresh.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.listener.NetTaskListener;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KeTangFenXiTongJiActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiStuActivity_;
import cn.alvarel.alvarel2bv3.activity.KetangFenxiVideoListActivity_;
import cn.alvarel.alvarel2bv3.adapter.NormalAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KetangStudentModel;
import cn.alvarel.alvarel2bv3.response.KetangfenxiModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.StringUtils;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.CourseMenuPopup;
import cn.alvarel.alvarel2bv3.widget.DateRangePopup;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_ketangfenxi)
public class KetangFenxiFragment extends Fragment implements NetTaskListener, View.OnClickListener {


    @ViewById(R.id.ktfx_multistateview)
    MultiStateView multiStateView;
    @ViewById(R.id.ktfx_materialLayout)
    MaterialRefreshLayout refreshLayout;
    @ViewById(R.id.ktfx_recycle)
    RecyclerView recordRecycler;
    @ViewById(R.id.ktfx_stu_recycle)
    RecyclerView studentRecycler;

    // 日期
    @ViewById(R.id.ktfx_riqi_layout)
    LinearLayout dateLayout;
    @ViewById(R.id.ktfx_riqi)
    TextView dateText;

    // 学生
    @ViewById(R.id.ktfx_xuesheng)
    TextView studentText;

    // 全部
    @ViewById(R.id.ktfx_quanbu_layout)
    LinearLayout typeLayout;
    @ViewById(R.id.ktfx_quanbu)
    TextView typeText;

    /**
     * Not read by any code shown here.
     */
    int count = 0;

    private String classId, className, courseId;// 班级id，班级名，课程id
    private String fromDate = "", toDate = "";
    /**
     * Paging cursor sent as last_id: "0" asks for the first page, and "-1" is the server's value
     * for no further page.
     */
    private String lastId = "0";
    /**
     * Position in the type menu, sent as the "types" parameter: 0 for 全部, 1 for 练习, 2 for 录屏.
     */
    private int typeIndex = 0;// 类别
    /**
     * True while the student grid is showing; the student-label click reads it to decide which way
     * to switch and then inverts it.
     */
    private boolean studentShown = false;
    /**
     * Tells the record callback and showRecords whether to replace the list and rebuild the
     * adapter (true) or append and notify the existing adapter (false).
     */
    private boolean isRefresh = true;
    private NormalAdapter recordAdapter;
    private NormalAdapter studentAdapter;
    /**
     * Last successful record response, whose pagination supplies the cursor for load-more.
     */
    private KetangfenxiModel recordModel;
    private List<KetangfenxiModel.ListBean> recordList = new ArrayList();
    private List<KetangStudentModel.ListBean> studentList = new ArrayList<>();
    /**
     * Kept in step with onHiddenChanged so the student label is only made clickable while the
     * fragment is shown.
     */
    boolean fragmentVisible = true;

    /**
     * Builds the generated subclass rather than this class so the view fields get bound, and
     * stores the ids under the keys that onCreate reads back.
     */
    public static KetangFenxiFragment newInstance(String classid, String classname, String courseid) {

        KetangFenxiFragment fragment = new KetangFenxiFragment_();
        Bundle b2 = new Bundle();
        b2.putString("classid", classid);
        b2.putString("classname", classname);
        b2.putString("courseid", courseid);
        fragment.setArguments(b2);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts true because onResume inverts it, so after the first resume it is false and the
        // first tap on the student label opens the grid.
        studentShown = true;
        classId = getArguments().getString("classid");
        className = getArguments().getString("classname");
        courseId = getArguments().getString("courseid");
    }

    /**
     * Runs after the generated subclass has bound the view fields, so the views used here are not
     * null.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dateLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        initRefreshLayout();
        loadStudents();
        loadRecords();

    }

    /**
     * Enables both pull-to-refresh and load-more; both paths finish the layout's spinners in the
     * request's onAfter.
     */
    private void initRefreshLayout() {
        refreshLayout.setLoadMore(true);
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                lastId = "0";
                isRefresh = true;
                loadRecords();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // No response has arrived yet, so there is no cursor to continue from; just stop
                // the spinner.
                if (recordModel == null) {
                    refreshLayout.finishRefreshLoadMore();
                    return;
                }
                lastId = String.valueOf(recordModel.getPagenation().getLast_id());
                // For example, last_id 57 sends "57" as the next cursor, while -1 means the server
                // has no more records, so the user is told instead of making a request.
                if (!lastId.equals("-1")) {
                    isRefresh = false;
                    loadRecords();
                } else {
                    refreshLayout.finishRefreshLoadMore();
                    ToastUtils.show(recordRecycler, "没有更多数据");
                }
            }
        });
    }

    /**
     * Sends the current class, course, type, date range and cursor; the callback either replaces
     * or extends recordList depending on isRefresh.
     */
    private void loadRecords() {
        // A cursor left at "-1" would ask for a page past the end, so it falls back to the first
        // page.
        if (lastId.equals("-1")) lastId = "0";
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "/mockjsdata/", "lesson_record/list").with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId)
                .addParams("course_id", courseId)
                .addParams("types", String.valueOf(typeIndex))
                .addParams("from", fromDate)
                .addParams("to", toDate)
                .addParams("last_id", lastId).build().execute(new NormalCallBack<BaseModel<KetangfenxiModel>>() {
            @Override
            public void onSuccess(BaseModel<KetangfenxiModel> baseModel) {
                multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                recordModel = baseModel.getData();
                // A refresh replaces the list, so the old records are dropped before the new page
                // is added.
                if ((isRefresh) && (recordList != null) && (recordList.size() != 0)) {
                    recordList.clear();
                }
                // An empty or missing page shows the empty state instead of the list.
                if (baseModel.getData().getList() == null || baseModel.getData().getList().size() == 0) {
                    showEmpty();
                } else {
                    recordList.addAll(baseModel.getData().getList());
                    // Stores the next cursor now so load-more and the refresh layout stay in step
                    // with the data just appended.
                    lastId = String.valueOf(recordModel.getPagenation().getLast_id());
                    showRecords();
                }
            }

            @Override
            public void onFail(ws_ret ws_ret) {
                multiStateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            @Override
            public void onNoData(ws_ret ws_ret) {
                showEmpty();
            }

            // Runs after success, failure or no-data alike, so both spinners are always stopped.
            @Override
            public void onAfter() {
                refreshLayout.finishRefresh();
                refreshLayout.finishRefreshLoadMore();
            }
        });

    }

    /**
     * Fetches the class's students once; the result is only shown when the student label is
     * tapped.
     */
    private void loadStudents() {

        RequestFactory.createRoutedRequestNoConvert(getActivity(), "/mockjsdata/", "lesson_record/student_list_v5").with(this)
                .addHeader("k12av", "1.1")
                .addParams("class_id", classId).build().execute(new NormalCallBack<BaseModel<KetangStudentModel>>() {
            @Override
            public void onSuccess(BaseModel<KetangStudentModel> baseModel) {
                // Only fills an empty list, so a second response does not duplicate students.
                if (studentList == null || studentList.size() == 0) {
                    studentList.addAll(baseModel.getData().getList());
                }
                for (KetangStudentModel.ListBean bean : studentList) {
                    String name = bean.getName();
                    if (StringUtils.isEmpty(name)) {
                        continue;
                    }
                    // Keeps the part before the first "·", so a name like "Ab·Cd" is shown as
                    // "Ab"; names without the mark are left as they are.
                    int i = name.indexOf("·");
                    if (i != -1) {
                        name = name.substring(0, i);
                        bean.setName(name);
                    }
                }
            }

            @Override
            public void onFail(ws_ret ws_ret) {

            }

            @Override
            public void onNoData(ws_ret ws_ret) {

            }

            // The student label gets its click listener only after this request ends, so it cannot
            // be tapped before then, and not at all if the fragment was hidden at that moment.
            @Override
            public void onAfter() {
                if (fragmentVisible) {
                    studentText.setOnClickListener(KetangFenxiFragment.this);
                }

            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Mirrors the hidden state into fragmentVisible for the student request's onAfter.
        if (hidden) {
            fragmentVisible = false;
        } else {
            fragmentVisible = true;
        }
    }

    /**
     * Reuses the MultiStateView's empty layout but swaps its icon for this screen's picture and
     * hides its text.
     */
    private void showEmpty() {
        multiStateView.setViewState(MultiStateView.ViewState.EMPTY);
        IconTextView iconText = (IconTextView) multiStateView.findViewById(R.id.empty_icon_text);
        TextView tv = (TextView) multiStateView.findViewById(R.id.empty_text);
        iconText.setText("");
        tv.setVisibility(View.GONE);
        iconText.setBackground(getResources().getDrawable(R.mipmap.ketang_wuneirong));
    }

    private void showRecords() {
        // A new adapter is made on the first load and on each refresh; on load-more the existing
        // adapter is told that recordList grew.
        if (recordAdapter == null || isRefresh) {//当第一次加载数据或者下拉刷新重新加载数据的时候
            recordAdapter = new NormalAdapter<KetangfenxiModel.ListBean>(recordList, R.layout.item_ketangfenxi) {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView title = (TextView) holder.getView(R.id.ktfx_item_title);
                    TextView type = (TextView) holder.getView(R.id.ktfx_item_type);
                    TextView time = (TextView) holder.getView(R.id.ktfx_item_time);
                    TextView text = (TextView) holder.getView(R.id.ktfx_item_text);
                    TextView tv_2 = (TextView) holder.getView(R.id.ktfx_item_zheng);

                    KetangfenxiModel.ListBean bean = recordList.get(position);
                    title.setText(bean.getTitle());
                    time.setText(bean.getWeekday() + " " + Utils.formatTimestamp(bean.getCreate_time(), "MM月dd日 HH:mm"));

                    String text_ = "";
                    String label_ = "";
                    String zheng_ = "";
                    int color_ = 0;
                    int state_ = 0;

                    // Types 1 and 2 are practice records: score_mode 1 shows the average score,
                    // any other mode shows the accuracy percentage.
                    if (bean.getType() == 1 || bean.getType() == 2) {
                        text_ = "练习";
                        color_ = getResources().getColor(R.color._62B4FB);
                        state_ = R.drawable.ktfx_type_bg;
                        if (bean.getScore_mode() == 1) {
                            label_ = "平均分:";
                            zheng_ = bean.getAvg_score() + "分";
                        } else {
                            label_ = "正确率:";
                            zheng_ = bean.getQuestion_accuracy() + "%";
                        }
                    } else if (bean.getType() == 3) {
                        text_ = "录屏";
                        color_ = getResources().getColor(R.color._fecc75);
                        state_ = R.drawable.ktfx_type_bglu;
                        label_ = "时长:";
                        zheng_ = Utils.formatDuration(bean.getDuration());
                    }
                    // For any other type the label stays empty and the color and background are 0.
                    type.setText(text_);
                    type.setTextColor(color_);
                    type.setBackgroundResource(state_);

                    // 如果类型为录屏并且时长为0则不显示正确率或者平均分和时长
                    text.setText(label_);
                    tv_2.setText(zheng_);
                    // Views are recycled, so both branches set visibility explicitly; otherwise a
                    // row hidden for a zero-length recording would stay hidden when reused.
                    if (bean.getType() == 3 && bean.getDuration() == 0) {
                        tv_2.setVisibility(View.GONE);
                        text.setVisibility(View.GONE);
                    } else {
                        tv_2.setVisibility(View.VISIBLE);
                        text.setVisibility(View.VISIBLE);
                    }
                }
            };
            // Recordings open the video list with their record key; every other type opens the
            // statistics screen with its type and content ids.
            recordAdapter.setItemClickListener((OnItemClickListener) position -> {
                if (recordList.get(position).getType() == 3) {
                    KetangFenxiVideoListActivity_.intent(getActivity())
                            .extra("uri", recordList.get(position).getRecord_key())
                            .extra("name", recordList.get(position).getTitle())
                            .start();
                } else {
                    KeTangFenXiTongJiActivity_.intent(getActivity())
                            .extra("title", recordList.get(position).getTitle())
                            .extra("type_id", recordList.get(position).getType())
                            .extra("content_id", recordList.get(position).getContent_id())
                            .extra("class_id", classId)
                            .start();
                }
            });
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setAutoMeasureEnabled(true);//通知recyclerview计算自身大小
            recordRecycler.setLayoutManager(layoutManager);
            recordRecycler.setAdapter(recordAdapter);
        } else {
            recordAdapter.refreshAndGetCount();
        }
    }

    /**
     * Inverts studentShown on every resume; on the first resume this turns the true set in
     * onCreate into false.
     */
    @Override
    public void onResume() {
        super.onResume();
        studentShown = !studentShown;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ktfx_riqi_layout:
                DateRangePopup dpup = new DateRangePopup(getActivity());
                // An empty bound keeps its previous value in the request, although the label shows
                // both values as picked; the cursor is reset and a refresh reloads from the first
                // page.
                dpup.setRangeListener((from, to) -> {
                    if (!TextUtils.isEmpty(from)) {
                        fromDate = from;
                    }
                    if (!TextUtils.isEmpty(to)) {
                        toDate = to;
                    }
                    dateText.setText(from + "~" + to);
                    lastId = "0";
                    refreshLayout.autoRefresh();
                });

                // Dims the host window to half opacity while the popup is open; the dismiss
                // listener restores full opacity.
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 0.5f;
                getActivity().getWindow().setAttributes(lp);

                dpup.showAtLocation(dateLayout, Gravity.BOTTOM, 0, 0);
                dpup.setOnDismissListener(() -> {
                    WindowManager.LayoutParams lp_1 = getActivity().getWindow()
                            .getAttributes();
                    lp_1.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp_1);
                });
                break;
            case R.id.ktfx_xuesheng:
                // Switches between the record list and the student grid, coloring the label to
                // mark the active view.
                if (studentShown) {
                    studentRecycler.setVisibility(View.GONE);
                    multiStateView.setVisibility(View.VISIBLE);
                    studentText.setTextColor(getResources().getColor(R.color._4a4a4a));
                } else {
                    studentRecycler.setVisibility(View.VISIBLE);
                    multiStateView.setVisibility(View.GONE);
                    showStudentGrid();
                    studentText.setTextColor(getResources().getColor(R.color._D63E3E));
                }
                studentShown = !studentShown;
                break;
            case R.id.ktfx_quanbu_layout:
                // Menu order matters: the chosen index becomes typeIndex, so it must match the
                // server's type codes.
                List list = new ArrayList();
                list.add("全部");
                list.add("练习");
                list.add("录屏");
                CourseMenuPopup popup = new CourseMenuPopup(getActivity(), list, typeIndex);
                popup.setOnItemClickListener((text, index) -> {
                    typeIndex = index;
                    popup.dismiss();
                    // The label shows the chosen entry, and the refresh reloads page one with the
                    // new type.
                    typeText.setText((CharSequence) list.get(index));
                    refreshLayout.autoRefresh();
                });
                WindowManager.LayoutParams lp1 = getActivity().getWindow().getAttributes();
                lp1.alpha = 0.5f;
                getActivity().getWindow().setAttributes(lp1);
                popup.setOnDismissListener(() -> {
                    WindowManager.LayoutParams lp11 = getActivity().getWindow()
                            .getAttributes();
                    lp11.alpha = 1f;
                    getActivity().getWindow().setAttributes(lp11);
                });
                popup.showAsDropDown(typeLayout);
                break;
        }

    }


    /**
     * Builds a new four-column adapter over studentList each time the grid is shown, so it
     * reflects the list's current contents.
     */
    private void showStudentGrid() {
        studentRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        studentAdapter = null;
        studentAdapter = new NormalAdapter<KetangStudentModel.ListBean>(studentList, R.layout.layout_ketangfenxi_stu) {
            @Override
            protected void bindItem(BaseViewHolder holderSelf, int position) {
                SimpleDraweeView sd = (SimpleDraweeView) holderSelf.getView(R.id.item_ktfx_stuimg);
                TextView num = (TextView) holderSelf.getView(R.id.item_ktfx_stunum);
                TextView name = (TextView) holderSelf.getView(R.id.item_ktfx_stuname);

                // Students without a picture get an avatar built from their name and sex at size
                // 24; others load their picture scaled to the view's current width and height.
                if (TextUtils.isEmpty(studentList.get(position).getPicture())) {
                    Utils.loadAvatarWithSize(getActivity(), studentList.get(position).getName(), String.valueOf(studentList.get(position).getSex()),
                            sd, studentList.get(position).getPicture(), 24);
                } else {
                    sd.setController(Utils.createDraweeController(Utils.parseUri(Utils.buildImageUrl(getActivity(),
                            studentList.get(position).getPicture(), sd.getWidth(), sd.getHeight(), Utils.IMGTYPE.WH))));
                }
                num.setText(studentList.get(position).getSequence_no());
                name.setText(studentList.get(position).getName());
            }
        };
        studentRecycler.setAdapter(studentAdapter);
        // Tapping a student opens their detail screen with the course, class and student ids and
        // the name already trimmed at "·".
        studentAdapter.setItemClickListener((OnItemClickListener) position -> KetangFenxiStuActivity_.intent(getActivity())
                .extra("courseId", courseId)
                .extra("studentId", studentList.get(position).getStudent_id())
                .extra("studentName", String.valueOf(studentList.get(position).getName()))
                .extra("class_id", classId).start());
    }

}
