/*
 * Shows three fixed review flows as a checklist, lets the user tick one, and returns the chosen
 * flow's title and id as the activity result. setupPage reads the incoming "liucheng_id" extra,
 * loadItems builds the entries and pre-ticks the one whose id matches, and refreshList attaches
 * the adapter. Checkbox taps keep at most one entry ticked and always record the last tapped row
 * in selectedIndex. menuClick finishes only once some entry is ticked.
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
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_piyue_liucheng)
public class LianxiPiyueLiuchengActivity extends BaseActivity {

    @ViewById(R.id.lianxi_piyue_liucheng_rv)
    RecyclerView recyclerView;
    private BaseAdapter adapter;
    /**
     * Only a temporary while loadItems builds each entry; nothing else reads it.
     */
    private FlowItem selectedItem;
    private int liuchengId;

    private List<FlowItem> items = new ArrayList<>();
    /**
     * Stays 0 when no entry matches liuchengId, even though that entry is not ticked.
     */
    private int selectedIndex = 0;


    @AfterViews
    void setupPage() {
        setCenterTitle("批阅流程");
        setRightIcon("确定");

        // With no extra the default 0 matches the third entry, so "仅老师批阅一次" opens ticked and
        // selectedIndex becomes 2.
        liuchengId = getIntent().getIntExtra("liucheng_id", 0);

        loadItems();
        refreshList();
    }

    @Override
    public void menuClick(View view) {
        if (!hasCheckedItem()) {
            ToastUtils.showMessage(recyclerView, "请选择一种批阅流程");
            return;
        }
        Intent intent = new Intent();
        // Reading selectedIndex is valid here because any ticked entry is always the one at
        // selectedIndex.
        intent.putExtra("title", items.get(selectedIndex).getTitle());
        intent.putExtra("liucheng_id", items.get(selectedIndex).getId());
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Unticking a row leaves selectedIndex pointing at it, so this scan is what tells menuClick
     * whether anything is actually chosen.
     */
    private boolean hasCheckedItem() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isChecked()) {
                return true;
            }
        }

        return false;
    }


    private void loadItems() {
        // Arguments run description, checked, title, id; the ids in list order are 2, 1, 0.
        selectedItem = new FlowItem("根据您的选择,此练习流程为 发布练习-学生提交-学生自批", false, "需要学生自批", 2);
        items.add(selectedItem);
        selectedItem = new FlowItem("根据您的选择,此练习流程为 发布练习-学生提交-老师批阅-学生订正-老师批阅", false, "需要学生订正", 1);
        items.add(selectedItem);
        selectedItem = new FlowItem("根据您的选择,此练习流程为 发布练习-学生提交-老师批阅", false, "仅老师批阅一次", 0);
        items.add(selectedItem);


        // An incoming id outside 0 to 2 ticks nothing, so the user must pick before confirming.
        for (int i = 0; i < items.size(); i++) {
            if (liuchengId == items.get(i).getId()) {
                items.get(i).setChecked(true);
                selectedIndex = i;
            }
        }
    }

    private void refreshList() {
        // The first call builds the adapter and layout manager; any later call only rebinds the
        // rows.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_lianxi_publish_liucheng;
                }

                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    ImageView checkImg = (ImageView) holder.getView(R.id.select_item_checkbox);
                    TextView title = (TextView) holder.getView(R.id.select_item_title_tv);
                    TextView description = (TextView) holder.getView(R.id.select_item_description_tv);

                    if (items.get(position).isChecked()) {
                        checkImg.setBackgroundResource(R.mipmap.check_box_check);
                    } else {
                        checkImg.setBackgroundResource(R.mipmap.check_box_uncheck);
                    }

                    title.setText(items.get(position).getTitle());
                    description.setText(items.get(position).getDescription());

                    checkImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Example: with row 2 ticked, tapping row 0 ticks it, clears row 2 and
                            // sets selectedIndex to 0; tapping row 0 again unticks it and leaves
                            // nothing chosen.
                            if (items.get(position).isChecked()) {
                                items.get(position).setChecked(false);
                            } else {
                                items.get(position).setChecked(true);
                            }

                            // Picking another flow clears the previous one
                            if (selectedIndex != position) {
                                items.get(selectedIndex).setChecked(false);
                            }

                            selectedIndex = position;

                            // Rebinding every row is needed so both the old and the new checkbox
                            // images are redrawn.
                            notifyDataSetChanged();
                        }
                    });

                }

                @Override
                public int getItemCount() {
                    // Fixed at the three entries loadItems adds; a different count would make
                    // items.get(position) fail or hide rows.
                    return 3;
                }
            };

            LinearLayoutManager layout = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            layout.setAutoMeasureEnabled(true);
            recyclerView.setLayoutManager(layout);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Holds one flow choice: description is the full flow sentence shown under the short title,
     * and id is the value returned to the caller.
     */
    private class FlowItem {
        private String description;
        private boolean checked;
        private String title;
        private int id;

        public FlowItem(String description, boolean checked, String title, int id) {
            this.description = description;
            this.checked = checked;
            this.title = title;
            this.id = id;
        }


        public String getDescription() {
            return description;
        }


        public int getId() {
            return id;
        }


        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getTitle() {
            return title;
        }
    }
}
