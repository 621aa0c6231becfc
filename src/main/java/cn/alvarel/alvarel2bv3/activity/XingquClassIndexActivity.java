/*
 * Lists the interest courses for one grade and routes a tap either to a single class's detail
 * screen or to a list of that course's classes. Half a second after setup, an auto-refresh fires
 * the listener, which calls loadIndex. A successful response stores the course list and totals,
 * builds or refreshes the adapter, and then calls loadSelectEndDate, whose answer only rebinds the
 * header row at position 0. Row 0 is a summary built from courseNum, classNum and selectEndDate,
 * and each later row maps to the course at position minus one. Failures and empty answers switch
 * the MultiStateView and make it tappable to reload.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.XingquClassIndexModel;
import cn.alvarel.alvarel2bv3.utils.RequestUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_xingqu_class_index)
public class XingquClassIndexActivity extends BaseActivity {
    @ViewById(R.id.interest_class_rv)
    RecyclerView recyclerView;
    @ViewById(R.id.interest_mv)
    MultiStateView stateView;
    @ViewById(R.id.refresh_layout)
    MaterialRefreshLayout refreshLayout;

    /**
     * Only selectEndDate starts with a value, a single space. courseNum and classNum stay null
     * until the first successful response.
     */
    private String courseNum, classNum, selectEndDate  = " ";
    private BaseAdapter adapter;
    /**
     * Read from the grade_id extra, defaulting to 0 when absent, and sent as the grade_id request
     * parameter.
     */
    private int gradeId;
    /**
     * Each response replaces this list, and the adapter reads the field on every call.
     */
    private List<XingquClassIndexModel.ListEntity> courses = new ArrayList<>();

    @AfterViews
    void initViews() {
        gradeId = getIntent().getIntExtra("grade_id", 0);
        getTitleView().setText(getResources().getString(R.string.xingqu));
        refreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                loadIndex();
            }
        });
        finishRefreshDelayed();
    }

    private void finishRefreshDelayed() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh();
            }
        }, 500);
        refreshLayout.setLoadMore(false);
    }

    private void loadIndex() {
        // LOADING replaces any error or empty view before the request goes out.
        stateView.setViewState(MultiStateView.ViewState.LOADING);
        RequestUtils.buildRequest(this, "", "interest/group_list")
                .addHeader("k12av", "1.1")
                .addParams("grade_id", String.valueOf(gradeId))
                .build()
                .execute(new NormalCallBack<BaseModel<XingquClassIndexModel>>() {
                    @Override
                    public void onSuccess(BaseModel<XingquClassIndexModel> o) {
                        handleResponse(o);
                    }

                    @Override
                    public void onAfter() {
                        super.onAfter();
                        refreshLayout.finishRefresh();
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        showError();
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        showEmpty();
                    }

                    // A method of the callback itself, reached from onSuccess. It sets CONTENT
                    // without checking the list size, and with no courses getItemCount returns 0,
                    // so the content area shows no rows.
                    public void handleResponse(BaseModel<XingquClassIndexModel> response) {
                        stateView.setViewState(MultiStateView.ViewState.CONTENT);
                        saveIndexData(response);
                        setupAdapter();
                    }
                });
    }

    /**
     * Runs after every successful index load, and adapter is already set by then because only
     * setupAdapter calls this. On success selectEndDate is updated first, while no-data and
     * failure rebind the header with the value it already holds.
     */
    private void loadSelectEndDate() {
        RequestUtils.buildRequest(this, "", "interest/get_select_end_date")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<Object>>() {
                    @Override
                    public void onSuccess(BaseModel<Object> o) {
                        handleSelectEndDate((BaseModel) o);
                    }

                    @Override
                    public void onNoData(ws_ret ret) {
                        adapter.notifyItemChanged(0);
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        adapter.notifyItemChanged(0);
                    }
                });
    }

    public void handleSelectEndDate(BaseModel model) {
        try {
            // The data object is turned back into text and parsed as JSON. optString yields an
            // empty string when select_end_date is missing, which makes the header show the red
            // default hint.
            JSONObject object = new JSONObject(model.getData().toString());
            selectEndDate = object.optString("select_end_date");
            adapter.notifyItemChanged(0);
        } catch (JSONException e) {
            // On a parse failure the header is not rebound and keeps showing the previous
            // selectEndDate.
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void saveIndexData(BaseModel<XingquClassIndexModel> response) {
        // The old list is cleared before the field is pointed at the new one.
        courses.clear();
        courses = response.getData().getList();
        courseNum = response.getData().getCourse_num();
        classNum = response.getData().getClass_num();
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new BaseAdapter() {

                // Position 0 is the summary header; courses start at position 1
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    if (position == 0) {
                        // Fills the title resource with courseNum and classNum in that order.
                        String tip = String.format(getResources().getString(R.string.xingqu_class_index_title), courseNum, classNum);
                        ((TextView) holder.getView(R.id.item_xq_class_list_title_tv)).setText(tip);
                        TextView hintTv = (TextView) holder.getView(R.id.item_xq_class_list_hint_tv);
                        // A non-empty selectEndDate, including the initial single space, is shown
                        // in font_color. An empty one shows the hint resource in red1 instead.
                        if (!TextUtils.isEmpty(selectEndDate)) {
                            hintTv.setTextColor(getResources().getColor(R.color.font_color));
                            hintTv.setText(selectEndDate);
                        } else {
                            hintTv.setTextColor(getResources().getColor(R.color.red1));
                            hintTv.setText(getResources().getString(R.string.xingqu_class_index_title_hint));
                        }
                    } else {
                        TextView courseName = (TextView) holder.getView(R.id.course_name_tv);
                        // Inside this branch the local TextView classNum shadows the classNum
                        // field.
                        TextView classNum = (TextView) holder.getView(R.id.class_num_tv);
                        TextView courseDate = (TextView) holder.getView(R.id.date_tv);
                        TextView courseObj = (TextView) holder.getView(R.id.grade_tv);
                        courseName.setText(courses.get(position - 1).getCourse_name());
                        // For example, a course with three classes fills the count hint with 3.
                        classNum.setText(String.format(getResources().getString(R.string.xingqu_class_index_num_hint), courses.get(position - 1).getClassX().size()));
                        courseDate.setText(courses.get(position - 1).getDate());
                        courseObj.setText(courses.get(position - 1).getObject());

                    }
                }

                @Override
                public int getItemCount() {
                    // The header is counted only when there are courses: 3 courses give 4 rows and
                    // none gives 0, so the header never appears on its own.
                    if (courses.size() > 0) {
                        return courses.size() + 1;
                    }
                    return 0;
                }

                @Override
                protected int getViewType(int position) {
                    // Row 0 inflates the title layout, and every other row uses the course layout.
                    if (position == 0) {
                        return R.layout.item_xingqu_class_index_title;
                    }
                    return R.layout.item_xingqu_class_index;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int i) {
                    // Taps on the header at position 0 do nothing, and a tap at position i opens
                    // course i - 1.
                    if (i > 0) {
                        // A course with exactly one class skips the list and goes straight to that
                        // class's detail. Zero or several classes open the list screen, with the
                        // classes passed as an extra.
                        if (courses.get(i - 1).getClassX().size() != 1) {
                            XingquClassListActivity_.intentBuilder(XingquClassIndexActivity.this)
                                    .extra("classes", courses.get(i - 1).getClassX())
                                    .extra("courseName", courses.get(i - 1).getCourse_name())
                                    .start();
                        } else {
                            XingquClassIndexModel.ListEntity.ClassEntity c = courses.get(i - 1).getClassX().get(0);
                            // The description is the class name followed by the resource string
                            // filled with teacher name, registered count and maximum count. The
                            // detail screen shows it as is.
                            String desc = c.getClass_name()
                                    + String.format(getResources().getString(R.string.xingqu_class_list_des),
                                    c.getTeacher_name(), c.getRegister_num(), c.getMax_num());
                            XingquClassDetailActivity_.intent(XingquClassIndexActivity.this)
                                    .extra("description", desc)
                                    .extra("classId", c.getClass_id())
                                    .extra("courseName", courses.get(i - 1).getCourse_name())
                                    .start();
                        }
                    }
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // Runs on first setup and on every refresh, so the end date is requested again each time
        // the index loads.
        loadSelectEndDate();
    }

    /**
     * Reached from onNoData. It hides the icon, shows a prompt and makes the layout reload the
     * index when tapped.
     */
    private void showEmpty() {
        stateView.setViewState(MultiStateView.ViewState.EMPTY);
        IconTextView emptyIcon = (IconTextView) stateView.findViewById(R.id.empty_icon_text);
        emptyIcon.setVisibility(View.GONE);
        TextView emptyTv = (TextView) stateView.findViewById(R.id.empty_text);
        emptyTv.setText("请去电脑端设置兴趣课,点击重新加载");
        LinearLayout emptyLayout = (LinearLayout) stateView.findViewById(R.id.empty_root_layout);
        emptyLayout.setClickable(true);
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndex();
            }
        });
    }

    /**
     * Tapping the error layout reruns loadIndex, which resets the state to LOADING.
     */
    private void showError() {
        stateView.setViewState(MultiStateView.ViewState.ERROR);
        LinearLayout errorLayout = (LinearLayout) stateView.findViewById(R.id.error_root_layout);
        TextView errorText = (TextView) stateView.findViewById(R.id.error_text);
        errorText.setText("获取数据失败,点击重新加载");
        errorLayout.setClickable(true);
        errorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadIndex();
            }
        });
    }

}
