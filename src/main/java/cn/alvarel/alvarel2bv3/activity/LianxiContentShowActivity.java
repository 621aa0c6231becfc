/*
 * Offers the fixed options in contentOptions as a single-choice list and returns the chosen index
 * to the caller. The starting index comes from the "position" extra. loadContentModels makes one
 * checkable model per option, and setupAdapter shows them with click handling that moves the
 * check. The top-bar confirm action, menuClick, sends selectedPosition back with RESULT_OK and
 * closes. selectedPosition is the state that these three parts share.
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
import cn.alvarel.alvarel2bv3.response.LianxiContentShowModel;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_content_show)
public class LianxiContentShowActivity extends BaseActivity {
    @ViewById(R.id.lianxi_publish_content_show_rv)
    RecyclerView recyclerView;
    private BaseAdapter adapter;
    private List<LianxiContentShowModel> contentModels = new ArrayList<>();
    private int selectedPosition;
    /**
     * An index into this array is what the screen receives and returns under the "position" key.
     */
    final public static String[] contentOptions = {"全部显示(包括练习说明、图片、附件、作答时间和题目)", "只显示练习说明和作答时间"};

    @AfterViews
    void setupViews() {
        // Defaults to 0. The value must be a valid index into contentOptions (0 or 1), because the
        // click handler unchecks contentModels.get(selectedPosition).
        selectedPosition = getIntent().getIntExtra("position", 0);
        setCenterTitle("推送后显示内容");
        getRightIcon().setText("确定");
        // The models must exist before the adapter is set, because binding reads contentModels by
        // position.
        loadContentModels();
        setupAdapter();
    }

    @Override
    public void menuClick(View v) {
        // The current index is returned even if the user changed nothing, so confirming always
        // yields a result.
        super.menuClick(v);
        Intent intent = new Intent();
        intent.putExtra("position", selectedPosition);
        LianxiContentShowActivity.this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void loadContentModels() {
        for (int i=0;i<contentOptions.length;i++) {
            LianxiContentShowModel model = new LianxiContentShowModel();
            model.setId(i);
            model.setContent(contentOptions[i]);
            // With a valid starting index, exactly one model starts checked.
            if (i == selectedPosition) {
                model.setChecked(true);
            } else {
                model.setChecked(false);
            }
            contentModels.add(model);
        }
    }

    private void setupAdapter() {
        // The adapter and layout manager are set up only on the first call; a later call only
        // redraws the rows.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_select_group;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    ImageView selectIv = (ImageView) holder.getView(R.id.select_group_checkbox);
                    TextView contentTv = (TextView) holder.getView(R.id.select_group_class);
                    IconTextView icon = (IconTextView)holder.getView(R.id.select_group_icon);
                    // The shared row layout has an icon slot that this list does not use.
                    icon.setVisibility(View.GONE);
                    LianxiContentShowModel model = contentModels.get(position);
                    if (model.isChecked()) {
                        selectIv.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        selectIv.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }
                    contentTv.setText(model.getContent());
                    contentTv.setTextColor(getResources().getColor(R.color._4a4a4a));
                }

                @Override
                public int getItemCount() {
                    // The count comes from the array length, which equals contentModels.size()
                    // after loadContentModels.
                    return contentOptions.length;
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Tapping the checked row does nothing, so a row cannot be unchecked and one
                    // option always stays selected.
                    if (selectedPosition == position) {
                        return;
                    }
                    // The old row is unchecked before the new one is checked. For example, with 0
                    // selected, tapping row 1 sets model 0 false and model 1 true, then sets
                    // selectedPosition to 1 and redraws the whole list.
                    contentModels.get(selectedPosition).setChecked(false);
                    contentModels.get(position).setChecked(true);
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                }
            });
            LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the RecyclerView size itself to its rows when its layout uses
            // wrap_content.
            manager.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
