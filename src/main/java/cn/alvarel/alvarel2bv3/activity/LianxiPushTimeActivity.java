/*
 * A screen for picking one of five push-time options, relative to a start time the caller passes
 * in, which returns the chosen index. initViews reads the "start_time" Date and the initial
 * "position" from the launching Intent. It then builds one model per option, with only the
 * selected one checked, and binds the models to a RecyclerView. Tapping a row moves the check only
 * if checkTimeValid accepts that option. The right menu action sends the selected index back under
 * "position" with RESULT_OK and closes the screen.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.LianxiPushModel;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_publish_push_time)
public class LianxiPushTimeActivity extends BaseActivity {

    @ViewById(R.id.lianxi_publish_push_time_rv)
    RecyclerView recyclerView;

    private BaseAdapter adapter;
    private List<LianxiPushModel> models = new ArrayList<>();
    private Date startTime;
    /**
     * Index into both models and PUSH_TIME_OPTIONS of the checked row; the click handler keeps
     * exactly one model checked, at this index.
     */
    private int selectedPosition = 0;

    /**
     * Labels for indexes 0 to 4; index 0 needs no time check, while indexes 1 to 4 are each
     * checked against the start time in checkTimeValid.
     */
    public final static String PUSH_TIME_OPTIONS[] = {"发布后立即推送", "作答前1小时", "作答前2小时", "作答前12小时", "作答前24小时"};

    @AfterViews
    void initViews() {
        setCenterTitle("推送时间");
        getRightIcon().setText("确定");
        // The caller must supply start_time, because checkTimeValid reads it whenever a row other
        // than the current one is tapped.
        startTime = (Date) getIntent().getSerializableExtra("start_time");
        selectedPosition = getIntent().getIntExtra("position", 0);
        // fillItems must run before setupAdapter so that getItemCount already sees all five models
        // when the list is first laid out.
        fillItems();
        setupAdapter();
    }

    @Override
    public void menuClick(View v) {
        super.menuClick(v);
        Intent data = new Intent();
        // Only the index is returned, not the label or the model.
        data.putExtra("position" ,selectedPosition);
        setResult(RESULT_OK, data);
        finish();
    }

    private void fillItems() {
        // The bound of 5 matches the length of PUSH_TIME_OPTIONS, one model per label, with the
        // model id equal to its index.
        for (int i = 0; i < 5; i++) {
            LianxiPushModel model = new LianxiPushModel();
            model.setId(i);
            model.setContent(PUSH_TIME_OPTIONS[i]);
            if (i == selectedPosition)
                model.setChecked(true);
            else
                model.setChecked(false);
            models.add(model);
        }
    }

    private void setupAdapter() {
        // The adapter and layout manager are created once; any later call only refreshes the rows.
        if(adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_select_group;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    ImageView select = (ImageView) holder.getView(R.id.select_group_checkbox);
                    TextView option = (TextView) holder.getView(R.id.select_group_class);
                    IconTextView icon = (IconTextView) holder.getView(R.id.select_group_icon);
                    // The shared item layout carries an icon that this list does not use, so it is
                    // hidden on every bind.
                    icon.setVisibility(View.GONE);
                    LianxiPushModel model = models.get(position);
                    if (model.isChecked())
                        select.setBackgroundResource(R.mipmap.check_box_check);
                    else
                        select.setBackgroundResource(R.mipmap.check_box_uncheck);
                    option.setText(model.getContent());
                    option.setTextColor(getResources().getColor(R.color._4a4a4a));
                }

                @Override
                public int getItemCount() {
                    return models.size();
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // Tapping the row that is already checked does nothing and skips the time
                    // check.
                    if (pos == selectedPosition)
                        return;
                    if(!checkTimeValid(pos))
                        return;
                    // The old row is unchecked before the new one is checked, so only one stays
                    // checked, then all rows are redrawn.
                    models.get(selectedPosition).setChecked(false);
                    models.get(pos).setChecked(true);
                    selectedPosition = pos;
                    adapter.notifyDataSetChanged();
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        }
        else
            adapter.notifyDataSetChanged();
    }

    private boolean checkTimeValid(int selectIndex) {
        // Both times are truncated to whole seconds, so the difference below is in seconds. For
        // example, a start 90 minutes away gives 5400: index 1 (3600) passes, while index 2 (7200)
        // shows a toast and leaves the selection unchanged.
        long currentTimestamp = System.currentTimeMillis() / 1000;
        long startTimestamp = startTime.getTime() / 1000;
        switch (selectIndex){
            case 1:
                if(startTimestamp - currentTimestamp  < 60 * 60){
                    ToastUtils.show(recyclerView, "当前时间到开始时间已小于1小时");
                    return false;
                }
                break;
            case 2:
                if(startTimestamp - currentTimestamp  < 2 * 60 * 60){
                    ToastUtils.show(recyclerView, "当前时间到开始时间已小于2小时");
                    return false;
                }
                break;
            case 3:
                if(startTimestamp - currentTimestamp  < 12 *  60 * 60){
                    ToastUtils.show(recyclerView, "当前时间到开始时间已小于12小时");
                    return false;
                }
                break;
            case 4:
                if(startTimestamp - currentTimestamp  < 24 * 60 * 60){
                    ToastUtils.show(recyclerView, "当前时间到开始时间已小于24小时");
                    return false;
                }
                break;
            // Index 0 and any index outside 1 to 4 are always accepted.
            default:
                break;
        }
        return true;
    }
}
