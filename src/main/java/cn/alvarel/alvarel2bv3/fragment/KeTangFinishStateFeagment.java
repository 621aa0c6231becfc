/*
 * Lists each student's completion state for one lesson and class. newInstance puts the ids and a
 * show flag into the arguments, onCreate reads them, and onActivityCreated either requests the
 * list through onRetry or shows a fixed empty state. A successful response is stored in stateModel
 * and passed to onSelectChanged, which creates the row adapter on first use and only refreshes it
 * afterwards. Each row shows the student's name and rate. An entry marked expanded also shows a
 * three-column grid of results per question. Tapping a row opens the detail screen with that
 * student's entry.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.graphics.Color;
import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.KeTangFinishDetailActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KeTangFinishStateNewModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_wancheng_state)
public class KeTangFinishStateFeagment extends BaseLazyFragment {

    @ViewById(R.id.ketang_finish_state_rv)
    RecyclerView stateRecycler;
    @ViewById(R.id.state_root)
    MultiStateView stateRoot;

    /**
     * The latest response; the row adapter reads its list on every bind and count, so it must be
     * set before the adapter is attached.
     */
    KeTangFinishStateNewModel stateModel;

    private BaseAdapter stateAdapter;
    private String lessonId;
    private String classId;
    /**
     * Reassigned to the answers of each row as it is bound, so it holds the answers of the row
     * bound last.
     */
    private List<Integer> expandedAnswers = new ArrayList<>();
    /**
     * When false, no request is sent and the empty state is shown instead.
     */
    private boolean isShow;

    /**
     * Returns the bound subclass, with both ids and the flag stored under the keys that onCreate
     * reads.
     */
    public static KeTangFinishStateFeagment_ newInstance(String class_id, String lession_id, boolean isShow) {

        Bundle args = new Bundle();
        args.putString("class_id", class_id);
        args.putString("lession_id", lession_id);
        args.putBoolean("is_show", isShow);
        KeTangFinishStateFeagment_ fragment = new KeTangFinishStateFeagment_();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are read here, before onActivityCreated needs the flag and ids.
        classId = getArguments().getString("class_id");
        lessonId = getArguments().getString("lession_id");
        isShow = getArguments().getBoolean("is_show");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views are bound, so stateRoot exists for both branches.
        if (isShow) {
            onRetry();
        } else {
            ((IconTextView) stateRoot.findViewById(R.id.empty_icon_text)).setText(getString(R.string.icon_menu_new_act));
            ((TextView) stateRoot.findViewById(R.id.empty_text)).setText("暂无完成情况");
            stateRoot.setViewState(MultiStateView.ViewState.EMPTY);
        }
    }

    /**
     * The first call builds the adapter, the layout manager and the click listener; later calls
     * only notify, since the adapter already reads the new stateModel.
     */
    private void onSelectChanged() {

        if (stateAdapter == null) {
            stateAdapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView user = (TextView) holder.getView(R.id.child_user);
                    TextView rate = (TextView) holder.getView(R.id.child_rate);
                    final IconTextView indicator = (IconTextView) holder.getView(R.id.child_indicator);
                    final RecyclerView answer = (RecyclerView) holder.getView(R.id.child_answer);

                    user.setText(stateModel.getList().get(position).getStudent_name());

                    String rateStr = stateModel.getList().get(position).getRight_rate();
                    // The rate string is a fraction that is scaled to a whole percent by
                    // truncation, e.g. "0.857" gives 85.
                    int rate_ = TextUtils.isEmpty(rateStr) ? 0 : (int) (Double.parseDouble(rateStr) * 100);

                    expandedAnswers = stateModel.getList().get(position).getAnswers();


                    // An empty rate shows "- -" and a nonzero rate shows, e.g., "85%"; a zero rate
                    // shows "0%" only when the student has answers, and "- -" otherwise.
                    rate.setText(TextUtils.isEmpty(rateStr) ? "- -" : rate_ != 0 ? rate_ + "%" : expandedAnswers == null || expandedAnswers.size() == 0 ? "- -" : rate_ + "%");
                    // Only expanded entries that have answers show the grid; an expanded entry
                    // without answers shows the up icon and no grid.
                    if (stateModel.getList().get(position).isExpand()) {
                        if (expandedAnswers == null || expandedAnswers.size() == 0) {
                            indicator.setText(getString(R.string.icon_indicator_up));
                            answer.setVisibility(View.GONE);
                        } else {
                            indicator.setText(getString(R.string.icon_indicator_up));
                            answer.setVisibility(View.VISIBLE);
                            setupAnswerGrid(answer, expandedAnswers);
                        }
                    } else {
                        indicator.setText(getString(R.string.icon_indicator_down));
                        answer.setVisibility(View.GONE);
                    }
                }

                @Override
                public int getItemCount() {
                    return stateModel.getList().size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_finish_state;
                }
            };
            stateRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            stateRecycler.setAdapter(stateAdapter);

            stateAdapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The student's entry is passed as a Serializable extra, so the cast succeeds
                    // only if the entry type implements Serializable.
                    KeTangFinishDetailActivity_
                            .intentBuilder(getActivity())
                            .extra("student_answer", (Serializable) stateModel.getList().get(position))
                            .start();
                }
            });

        } else {

            stateAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Fills a row's answer grid; a new adapter is set on every bind, since recycled rows show
     * different students' answers.
     */
    private void setupAnswerGrid(RecyclerView grid, final List<Integer> answers) {
        GridLayoutManager layoutManager = new GridLayoutManager(grid.getContext(), 3);
        // Auto-measure lets the grid size itself to its content inside a list row.
        layoutManager.setAutoMeasureEnabled(true);
        grid.setLayoutManager(layoutManager);
        grid.setAdapter(new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                RelativeLayout itemViewLayout = (RelativeLayout) holder.getView(R.id.root_layout);
                TextView stateText = (TextView) holder.getView(R.id.state);
                // Answer codes: 1 is correct, 0 is wrong, and any other value is unanswered.
                // Labels count from one: index 0 with code 1 reads "1、 正确", because position + 1
                // is added before the string is joined.
                int ans = answers.get(position);
                if (ans == 1) {
                    itemViewLayout.setBackgroundColor(Color.parseColor("#E9F8D3"));
                    stateText.setTextColor(Color.parseColor("#88D10f"));
                    stateText.setText(position + 1 + "、 正确");
                } else if (ans == 0) {
                    itemViewLayout.setBackgroundColor(Color.parseColor("#FcEcf0"));
                    stateText.setTextColor(Color.parseColor("#E75F80"));
                    stateText.setText(position + 1 + "、 错误");
                } else {
                    itemViewLayout.setBackgroundColor(Color.parseColor("#F9F9F9"));
                    stateText.setTextColor(Color.parseColor("#4A4A4A"));
                    stateText.setText(position + 1 + "、 未答");
                }
            }

            @Override
            public int getItemCount() {
                return answers.size();
            }

            @Override
            protected int getViewType(int position) {
                return R.layout.item_finish_state_item;
            }
        });
    }

    @Override
    public void onRetry() {
        // Shows the loading state, sends the lesson and class ids with the k12av header, and
        // switches to the error, content or empty state according to the outcome.
        stateRoot.setViewState(MultiStateView.ViewState.LOADING);
        OkHttpRequest.Builder requset = RequestFactory.createRoutedRequestNoConvert(getActivity(), "13/", "lesson_new/student_list");
        requset.addParams("lesson_id", lessonId).addParams("class_id",classId).addHeader("k12av","1.1").build();
        // Logs the request builder, serialized to JSON, at debug level.
        AppLogger.logDebug("builder="+new GsonBuilder().create().toJson(requset));
        requset.execute(new NormalCallBack<BaseModel<KeTangFinishStateNewModel>>() {
            @Override
            public void onSuccess(BaseModel<KeTangFinishStateNewModel> o) {
                showData(o);
            }

            @Override
            public void onFail(ws_ret result) {
                stateRoot.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void showData(BaseModel<KeTangFinishStateNewModel> model) {
                // The content state is set before the adapter is built or refreshed from the new
                // model.
                stateRoot.setViewState(MultiStateView.ViewState.CONTENT);
                stateModel = model.getData();
                onSelectChanged();
            }

            @Override
            public void onNoData(ws_ret result) {
                super.onNoData(result);
                stateRoot.setViewState(MultiStateView.ViewState.EMPTY);
            }
        });
    }

    /**
     * Left empty; loading starts from onActivityCreated instead.
     */
    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected void onLazyResume() {

    }

    @Override
    protected void onLazyPause() {

    }
}
