/*
 * Screen that shows the question stems of one exercise, grouped by question type in an expandable
 * list with a pinned group header. onCreate reads the exercise id from the intent extra "id". Once
 * the views are bound, initViews sets the title and the empty-state texts and calls loadData.
 * loadData requests the stems and moves the MultiStateView from LOADING to CONTENT, ERROR or
 * EMPTY. On success, bindQuestions builds the adapter from the loaded detail, and the header
 * callbacks read that same detail together with the last expanded group.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.ExpandableQuestionAdapter;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.LianxiDetailTiGanModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;
import cn.alvarel.alvarel2bv3.widget.PinnedHeaderExpandableListView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_tigan)
public class LianXiTiGanActivity extends BaseActivity implements PinnedHeaderExpandableListView.OnHeaderUpdateListener {

    @ViewById(R.id.lianxi_detail_tigan_listview)
    PinnedHeaderExpandableListView questionListView;
    @ViewById(R.id.lianxi_detail_tigan_root_mv)
    MultiStateView stateView;

    /**
     * Taken from the "id" extra; it is null if the extra is absent, and it is sent as exercise_id.
     */
    private String exerciseId;
    /**
     * Set only on a successful load. bindQuestions and updatePinnedHeader both dereference it, so
     * they must not run before then.
     */
    private LianxiDetailTiGanModel detail;
    private ExpandableQuestionAdapter adapter;

    /**
     * Index of the most recently expanded group. It stays -1 until a group expands, so every
     * header starts with the down indicator.
     */
    private int expandedGroup = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // In the subclass, this runs before the layout is set, so exerciseId is already filled
        // when initViews calls loadData.
        exerciseId = getIntent().getStringExtra("id");
    }

    @AfterViews
    void initViews() {
        // Besides the title, this replaces the empty-state icon and message, so the EMPTY state
        // shows the not-found text instead of the defaults.
        getTitleView().setText("题干");
        ((IconTextView) stateView.findViewById(R.id.empty_icon_text)).setText("");
        ((TextView) stateView.findViewById(R.id.empty_text)).setText("此练习不存在或已被删除");

        loadData();
    }

    public void loadData() {
        // LOADING is shown first, and exactly one of the callbacks below replaces it.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        // The routed request carries a k12av header and exercise_id. It is also tagged and bound
        // to this activity.
        RequestFactory
                .createRoutedRequestNoConvert(LianXiTiGanActivity.this, "28/", "exercise/question_stem_info")
                .with(this)
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("exercise_id", exerciseId)
                .build().execute(new NormalCallBack<BaseModel<LianxiDetailTiGanModel>>() {
            @Override
            public void onSuccess(BaseModel<LianxiDetailTiGanModel> response) {
                // Here "this" is the anonymous callback, so the call goes to the helper method
                // declared inside the callback, not to the activity.
                this.onModelLoaded(response);
            }

            @Override
            public void onFail(ws_ret errorRet) {
                // The error message is anchored on the list view, and the ERROR state then hides
                // the content.
                showMessage(questionListView, errorRet.getMsg());
                stateView.setViewState(MultiStateView.ViewState.ERROR);
            }

            public void onModelLoaded(BaseModel<LianxiDetailTiGanModel> response) {
                stateView.setViewState(MultiStateView.ViewState.CONTENT);
                // detail has to be assigned before bindQuestions, because the adapter is built
                // from detail.getQuestion().
                detail = response.getData();

                bindQuestions();
            }

            @Override
            public void onNoData(ws_ret ws) {
                // The superclass handling runs first, then the state switches to EMPTY with the
                // same not-found text set in initViews.
                super.onNoData(ws);
                stateView.setViewState(MultiStateView.ViewState.EMPTY);
                showMessage(questionListView, "此练习不存在或已被删除");
            }
        });
    }

    private void bindQuestions() {
        // A new adapter is created on each successful load; the groups come from
        // detail.getQuestion().
        adapter = new ExpandableQuestionAdapter(detail.getQuestion());
        questionListView.setAdapter(adapter);
        // The activity supplies and refreshes the pinned header, which depends on detail being set
        // just before.
        questionListView.setOnHeaderUpdateListener(this);

        questionListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Only expansion updates the index, so updatePinnedHeader compares it against the
                // group being drawn.
                expandedGroup = groupPosition;
            }
        });
    }

    @Override
    public View getPinnedHeader() {
        Log.i("LianXiTiGanActivity", "getPinnedHeader: ");
        // Inflating with a null parent drops the root's XML layout params, so a full-width,
        // 40dp-high size is set explicitly.
        ViewGroup groupView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_lianxi_detail_first, null);
        groupView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        Utils.dpToPx(this, 40.0F)));
        return groupView;
    }

    @Override
    public void updatePinnedHeader(View header, int groupPosition) {
        TextView text = (TextView) header.findViewById(R.id.item_lianxi_detail_parent_title);
        TextView countText = (TextView) header.findViewById(R.id.item_lianxi_detail_parent_count);
        IconTextView indicator = (IconTextView) header.findViewById(R.id.item_lianxi_detail_parent_indicator);
        View view = header.findViewById(R.id.item_lianxi_detail_parent_view);

        // The first group hides item_lianxi_detail_parent_view, and every later group shows it.
        if (groupPosition == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
        }

        // The group number is 1-based: groupPosition 2 passes 3 to toChineseNumber, followed by
        // "、" and that group's type name.
        String title = Utils.toChineseNumber(groupPosition + 1) + "、" + detail.getQuestion().get(groupPosition).getType_name();

        // The count text wraps the size of the group's list, so a group of 5 questions shows
        // "(共5题)".
        countText.setText("(共" + detail.getQuestion().get(groupPosition).getList().size() + "题)");
        text.setText(title);
        // Up indicator only for the last expanded group; any other group gets the down indicator.
        if (expandedGroup == groupPosition) {
            indicator.setText(header.getContext().getResources().getString(R.string.icon_indicator_up));
        } else {
            indicator.setText(header.getContext().getResources().getString(R.string.icon_indicator_down));
        }
    }
}
