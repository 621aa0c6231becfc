/*
 * Shows, for one course and class, a list of students with how many questions each answered
 * correctly and when they submitted. Once the activity is created it reads course, class and
 * is_toa from the arguments and calls onRetry, which posts a request and switches a MultiStateView
 * between loading, content, empty and error. A successful reply stores the student list and
 * question count, and showList builds or refreshes a RecyclerView whose first row is a header and
 * whose other rows map to students. Tapping a student who has a submission time opens
 * DaoxueStuDajuanActivity_ with that student and the same three identifiers.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.DaoxueStuDajuanActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UnfinishStuResponse;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.io.Serializable;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_daoxue_finish)
public class DaoXueXinmingFragment extends BaseFragment {

    private String courseId;
    private String classId;
    /**
     * Replaced on each successful load; the adapter reads this field directly, so row n (n ≥ 1)
     * shows students.get(n - 1).
     */
    private List<UnfinishStuResponse.ListEntity> students;
    private int questionCount;
    @ViewById(R.id.daoxue_finish_mv)
    MultiStateView statusView;
    @ViewById(R.id.daoxue_finish_rv)
    RecyclerView recyclerView;
    BaseAdapter adapter;
    /**
     * Filled with the right count and the question count, so 3 right out of 5 gives "3/5".
     */
    private String countFormat = "%1$s/%2$s";
    private String isToa;

    /**
     * The three values are stored as string arguments under course_id, class_id and is_toa, which
     * onActivityCreated reads back.
     */
    public static DaoXueXinmingFragment_ newInstance(String courseId, String classId, String isToa) {

        Bundle args = new Bundle();
        args.putString("course_id", courseId);
        args.putString("class_id", classId);
        args.putString("is_toa", isToa);
        DaoXueXinmingFragment_ fragment = new DaoXueXinmingFragment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Expects the arguments set by newInstance; by this point the views are bound, so onRetry
        // can change the state view.
        courseId = getArguments().getString("course_id");
        classId = getArguments().getString("class_id");
        isToa = getArguments().getString("is_toa");
        onRetry();
    }

    /**
     * Shows the empty state with a reload message and makes its whole layout a tap target that
     * sets loading and requests again.
     */
    private void showEmpty() {
        statusView.setViewState(MultiStateView.ViewState.EMPTY);
        LinearLayout empty_root_layout = (LinearLayout) statusView.findViewById(R.id.empty_root_layout);
        TextView empty_text = (TextView) statusView.findViewById(R.id.empty_text);
        empty_text.setText("暂无数据,点击重新加载");
        empty_root_layout.setClickable(true);
        empty_root_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusView.setViewState(MultiStateView.ViewState.LOADING);
                onRetry();
            }
        });
    }

    @Override
    public void onRetry() {
        super.onRetry();
        statusView.setViewState(MultiStateView.ViewState.LOADING);
        // The outcome picks the view state: content plus the list on success, the reloadable empty
        // view when there is no data, and the error view on failure.
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "guiding_new/guiding/statistics/name",
                "guiding_new/guiding/statistics/name")
                .addHeader("k12av", "1.1")
                .addParams("curricula_id", courseId)
                .addParams("class_id", classId)
                .addParams("is_toa", isToa)
                .build()
                .execute(new NormalCallBack<BaseModel<UnfinishStuResponse>>() {
                    @Override
                    public void onSuccess(BaseModel<UnfinishStuResponse> response) {
                        statusView.setViewState(MultiStateView.ViewState.CONTENT);
                        // Both values are kept in fields because the adapter reads them on every
                        // bind instead of holding its own copy.
                        students = response.getData().getList();
                        questionCount = response.getData().getQuestion_count();
                        showList();
                    }

                    @Override
                    public void onNoData(ws_ret returnInfo) {
                        showEmpty();
                    }

                    @Override
                    public void onFail(ws_ret returnInfo) {
                        statusView.setViewState(MultiStateView.ViewState.ERROR);
                    }

                    @Override
                    public void onAfter() {
                        dismissProgress();
                    }
                });
    }

    private void showList() {
        // The adapter is built once; later loads only notify it, which is enough because bindItem
        // and getItemCount read the students field each time.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView stuNameTV;
                    TextView doneTV;
                    TextView countTV;
                    // Position 0 is the header and binds nothing; position n uses students.get(n -
                    // 1), so position 3 shows the third student.
                    switch (position) {
                        case 0:
                            break;
                        default:
                            stuNameTV = (TextView) holder.getView(R.id.item_daoxue_ming);
                            doneTV = (TextView) holder.getView(R.id.item_daoxue_ti);
                            countTV = (TextView) holder.getView(R.id.item_daoxue_shijian);
                            final LinearLayout timeLayout1 = (LinearLayout) holder.getView(R.id.item_daoxue_layout);
                            stuNameTV.setText(students.get(position - 1).getStudent_name());
                            // "00-00 00:00" marks a student with no submission time, so the result
                            // and time area is hidden for that row.
                            if ("00-00 00:00".equals(students.get(position - 1).getPost_time())) {
                                timeLayout1.setVisibility(View.GONE);
                            } else {
                                timeLayout1.setVisibility(View.VISIBLE);
                                // The all-correct test runs first, so with questionCount 0 and 0
                                // right the row still reads all correct; otherwise 0 right reads
                                // all wrong and 3 of 5 shows "3/5".
                                if (students.get(position - 1).getRight_count() == questionCount) {
                                    doneTV.setText("全部正确");
                                } else if (students.get(position - 1).getRight_count() == 0) {
                                    doneTV.setText("全部错误");
                                } else {
                                    doneTV.setText(String.format(countFormat, students.get(position - 1).getRight_count(), questionCount));
                                }
                                countTV.setText(students.get(position - 1).getPost_time());
                            }
                            break;
                    }
                }

                @Override
                public int getItemCount() {
                    // One extra row for the header, so 4 students give 5 rows.
                    return students.size() + 1;
                }

                @Override
                protected int getViewType(int position) {
                    // Returns a layout id as the view type: the header layout for position 0 and
                    // item_daoxue_ming_b for every other position.
                    switch (position) {
                        case 0:
                            return R.layout.item_daoxue_ming;
                        case 1:
                            return R.layout.item_daoxue_ming_b;
                        default:
                            return R.layout.item_daoxue_ming_b;
                    }
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Header taps do nothing; a student tap is ignored when the submission time is
                    // empty or the "00-00 00:00" marker.
                    switch (position) {
                        case 0:
                            break;
                        default:
                            if (TextUtils.isEmpty(students.get(position - 1).getPost_time())
                                    || "00-00 00:00".equals(students.get(position - 1).getPost_time())) {
                                //没有提交时间  点击无效
                                return;
                            }

                            DaoxueStuDajuanActivity_
                                    .createIntentBuilder(getActivity())
                                    .extra("is_toa", isToa)
                                    .extra("course_id", courseId)
                                    .extra("model", (Serializable) students.get(position - 1))
                                    .extra("class_id", classId)
                                    .start();
                            break;
                    }
                }
            });
            recyclerView.setHasFixedSize(true);
            // Vertical, non-reversed list.
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
