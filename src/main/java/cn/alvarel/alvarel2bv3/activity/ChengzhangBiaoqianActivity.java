/*
 * Shows a list of labels passed in through the launching intent and returns the one the user taps
 * as an activity result. Once the views are bound, setupViews reads the list and the current id.
 * It then decides, once for the whole list, whether any entry has children, and builds a single
 * adapter whose layout and binding depend on that flag. In flat mode each row is one label. In
 * nested mode each row shows a parent title plus a three-column grid of its children. Every row or
 * child tap puts sub_label_id, sub_label_title and sub_label_poss into a result intent, sets
 * RESULT_OK and finishes.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import cn.alvarel.alvarel2bv3.response.CzjlBiaoQianModel;
import cn.alvarel.alvarel2bv3.widget.LabelsView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.pop_find)
public class ChengzhangBiaoqianActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.czjl_rcl)
    RecyclerView recyclerView;

    @ViewById(R.id.all_kind)
    TextView allKind;

    @ViewById(R.id.cancel)
    TextView cancel;

    /**
     * Replaced in setupViews by the deserialized intent extra. Both the outer and the nested
     * adapters read it by position, so it should keep its size while it is displayed.
     */
    private List<CzjlBiaoQianModel.ListEntity> labelList = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Id of the currently chosen label, or -1 when the caller sent none. It is compared against
     * both parent and child ids to pick the highlighted title or cell, and it is overwritten
     * before a nested-mode result is returned.
     */
    private int subLabelId;
    private String subLabelTitle;
    /**
     * Row index of the parent whose label or child was last tapped in nested mode, sent back as
     * sub_label_poss.
     */
    private int parentPosition = -1;
    private ArrayList<LabelsView> labelsViews = new ArrayList<>();
    /**
     * Stays true only when no entry has a non-empty child list. It selects the layout and binding
     * branch for every row, so it has to be settled before the adapter is first bound.
     */
    private boolean noSubLabels = true;
    /**
     * Flat-mode row drawn with the selected image; -1 means no row.
     */
    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @AfterViews
    void setupViews() {
        // Requires the mList extra; the cast from Serializable is unchecked, so a list of another
        // element type fails only later, when entries are read.
        labelList = (List<CzjlBiaoQianModel.ListEntity>) getIntent().getExtras().getSerializable("mList");
        subLabelId = getIntent().getIntExtra("sub_label_id", -1);
        allKind.setVisibility(View.GONE);
        cancel.setOnClickListener(this);
        // Example: entries whose child lists have sizes 0 and 2 clear the flag, so both rows use
        // the nested layout and the first row shows an empty grid.
        for (int i = 0; i < labelList.size(); i++) {
            if (labelList.get(i).getChild() == null || labelList.get(i).getChild().size() == 0) {
            } else {
                noSubLabels = false;
            }
        }
        setupAdapter();
    }

    private void setupAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // Lets the list measure itself from its content when its size is wrap_content.
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter is built only once; a repeated call just refreshes it.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, final int position) {
                    if (noSubLabels) {
                        ImageView biaoqianImg = (ImageView) holder.getView(R.id.biaoqian_img);
                        TextView title = (TextView) holder.getView(R.id.biaoqian_title);
                        TextView content = (TextView) holder.getView(R.id.biaoqian_content);
                        title.setText(labelList.get(position).getName());
                        content.setText(labelList.get(position).getDescribe());
                        // Only the row at selectedPosition gets the selected image. Every other
                        // row is explicitly reset, so a recycled view does not keep an old mark.
                        if (selectedPosition == position) {
                            biaoqianImg.setBackgroundResource(R.mipmap.biaoqian_selected);
                        } else {
                            biaoqianImg.setBackgroundResource(R.mipmap.biaoqian_no_selected);
                        }
                    } else {
                        TextView title = (TextView) holder.getView(R.id.title);
                        TextView num = (TextView) holder.getView(R.id.num);
                        RecyclerView child = (RecyclerView) holder.getView(R.id.lrecycle);
                        title.setText(labelList.get(position).getName());
                        num.setVisibility(View.GONE);

                        final ArrayList<String> childList = new ArrayList<>();
                        for (int i = 0; labelList.get(position).getChild() != null && i < labelList.get(position).getChild().size(); i++) {
                            childList.add(labelList.get(position).getChild().get(i).getName());
                        }
                        // A parent title is highlighted when its own id equals subLabelId.
                        // Children are compared against the same field, so a parent and a child
                        // sharing an id would both be highlighted.
                        if (subLabelId == labelList.get(position).getId()) {
                            title.setBackgroundColor(getResources().getColor(R.color._ff3b30));
                            title.setTextColor(getResources().getColor(R.color._FFFFFF));
                        } else {
                            title.setBackgroundColor(getResources().getColor(R.color.white));
                            title.setTextColor(getResources().getColor(R.color._4a4a4a));
                        }

                        // Each bind gives the row a fresh three-column grid and its own adapter.
                        // For example, four children lay out as one row of three plus one of one.
                        LinearLayoutManager layoutManager = new GridLayoutManager(ChengzhangBiaoqianActivity.this, 3);
                        layoutManager.setAutoMeasureEnabled(true);
                        child.setLayoutManager(layoutManager);
                        BaseAdapter childAdapter = new BaseAdapter() {
                            @Override
                            protected void bindItem(BaseViewHolder childHolder, final int childPosition) {
                                TextView name = (TextView) childHolder.getView(R.id.name);
                                // The captured outer position chooses which entry's children this
                                // grid reads.
                                name.setText(labelList.get(position).getChild().get(childPosition).getName());
                                if (subLabelId == labelList.get(position).getChild().get(childPosition).getId()) {
                                    name.setBackgroundColor(getResources().getColor(R.color._ff3b30));
                                    name.setTextColor(getResources().getColor(R.color._FFFFFF));
                                } else {
                                }
                            }

                            @Override
                            public int getItemCount() {
                                // A null child list gives an empty grid rather than an exception.
                                return labelList.get(position).getChild() == null ? 0 : labelList.get(position).getChild().size();
                            }

                            @Override
                            protected int getViewType(int position) {
                                return R.layout.item_shaixuan_biaoqianfabu;
                            }
                        };
                        // position1 is the child index within the tapped parent's grid. For
                        // example, tapping the second child under row 1 returns that child's id,
                        // the parent's name as the title, and 1 as sub_label_poss.
                        childAdapter.setItemClickListener((int position1) -> {
                            parentPosition = position;
                            labelsViews.clear();
                            subLabelId = labelList.get(parentPosition).getChild().get(position1).getId();
                            subLabelTitle = labelList.get(parentPosition).getName();
                            adapter.notifyDataSetChanged();
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("sub_label_id", subLabelId);
                            returnIntent.putExtra("sub_label_title", subLabelTitle);
                            returnIntent.putExtra("sub_label_poss", parentPosition);
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        });
                        child.setAdapter(childAdapter);
                    }


                }

                @Override
                protected int getViewType(int position) {//根据子标签个数决定item布局
                    // The flag covers the whole list, so every row uses the same layout.
                    if (noSubLabels) {
                        return R.layout.item_czjl_pop_nozibiaoqian;
                    } else {
                        return R.layout.item_czjl_pop;
                    }
                }

                @Override
                public int getItemCount() {
                    return labelList.size();
                }
            };
        } else {
            adapter.notifyDataSetChanged();
        }

        recyclerView.setAdapter(adapter);
        // Row taps work as follows: flat mode returns the tapped label itself with sub_label_poss
        // -1; nested mode returns the parent label together with its row index.
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (noSubLabels) {
                    selectedPosition = position;
                    adapter.notifyDataSetChanged();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("sub_label_id", labelList.get(position).getId());
                    returnIntent.putExtra("sub_label_title", labelList.get(position).getName());
                    returnIntent.putExtra("sub_label_poss", -1);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {
                    parentPosition = position;
                    labelsViews.clear();
                    // A tap on the parent row selects the parent itself, so its own id becomes
                    // subLabelId rather than a child's id.
                    subLabelId = labelList.get(parentPosition).getId();
                    subLabelTitle = labelList.get(parentPosition).getName();
                    adapter.notifyDataSetChanged();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("sub_label_id", subLabelId);
                    returnIntent.putExtra("sub_label_title", subLabelTitle);
                    returnIntent.putExtra("sub_label_poss", parentPosition);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view is given this listener. Finishing without setResult leaves the
        // caller with the default RESULT_CANCELED.
        switch (v.getId()) {
            case R.id.cancel:
                finish();
                break;

            default:
                break;
        }
    }
}
