/*
 * Shows the strings passed in the "weiwanList" intent extra in a four-column grid. Once the views
 * are bound, initData reads the list, sets the title and calls setupGrid. setupGrid works out the
 * cell count from the list length. It builds the adapter and layout manager on the first call and
 * only refreshes the adapter on later calls.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_list)
public class DaoxueStuWeiActivity extends BaseActivity {

    private BaseAdapter adapter;
    private List<String> stuNames = new ArrayList<>();
    /**
     * Replaced by the intent extra in initData, so this empty list is only seen before that call.
     */
    private List<String> weiwanList = new ArrayList<>();

    @ViewById(R.id.daoxue_list_index_mv)
    MultiStateView multiStateView;
    @ViewById(R.id.daoxue_list_index_rv)
    RecyclerView recyclerView;

    @AfterViews
    void initData() {
        // The intent must carry extras with a Serializable List of String under this key; if
        // getExtras() returns null or the value has another type, this line throws.
        weiwanList = (List<String>) getIntent().getExtras().getSerializable("weiwanList");
        setCenterTitle("未完成学生");
        setupGrid();
    }

    private void setupGrid() {
        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
        // Worked examples: 5 names give count 9, 9 % 4 = 1, padding 3, so 12 cells; 2 names give
        // count 6 and padding -2, so 4 cells.
        final int count = (weiwanList.size() + 4);
        int index = 0;
        // extra cells needed to fill the last row of the 4-column grid
        if (weiwanList.size() <= 4){
            index = 4 - count;
        } else {
            index = 4 - (count % 4 > 0 ? count % 4 : 4);
        }
        // Copied into a final local so the anonymous adapter can capture it.
        final int padding = index;
        // Only the first call creates the adapter; later calls keep the captured count and padding
        // from that first call.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView stuV = (TextView) holder.getView(R.id.daoxue_stuwei);
                    View blank = holder.getView(R.id.daoxue_stuwei_view);
                    // Both views are reset to visible first because a reused holder may still be
                    // GONE from an earlier position.
                    stuV.setVisibility(View.VISIBLE);
                    blank.setVisibility(View.VISIBLE);
                    if (position < count - 4){
                        stuV.setText(weiwanList.get(position));
                    } else if (position >= 0 && position <= 3) {
                        blank.setVisibility(View.GONE);
                    } else if (position >= count - 4 && position < count - 1) {
                        stuV.setVisibility(View.GONE);
                    }
                }

                @Override
                public int getItemCount() {
                    return count + padding;
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_daoxue_stu_wei;
                }
            };
            GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
