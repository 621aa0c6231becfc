/*
 * Shows a read-only list of student feedback entries that another screen passes in through the
 * intent extra "fankuiList". After the views are injected, initData reads that list, sets the
 * title and builds the list. The anonymous adapter reads the activity's feedbackList field on
 * every bind and count, so it always shows whatever list that field currently holds.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.DaoxueTimuFankuiModel;
import cn.alvarel.alvarel2bv3.utils.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_daoxue_list_wenti)
public class DaoxueWentiActivity extends BaseActivity {

    /**
     * Created lazily by setupList; null means the RecyclerView has not been wired yet.
     */
    private BaseAdapter adapter;

    /**
     * Starts empty but is replaced in initData by the list from the intent, which the adapter then
     * reads directly.
     */
    private List<DaoxueTimuFankuiModel.ListEntity> feedbackList = new ArrayList<>();

    @ViewById(R.id.daoxue_list_index_rv)
    RecyclerView recyclerView;

    @AfterViews
    void initData() {
        // Must run before setupList, because the adapter's item count and rows come from this
        // list.
        feedbackList = (List<DaoxueTimuFankuiModel.ListEntity>) getIntent().getExtras().getSerializable("fankuiList");
        setCenterTitle("问题反馈");
        setupList();
    }

    /**
     * On the first call it creates the adapter and attaches it with a vertical layout; later calls
     * only refresh the rows from the current feedbackList.
     */
    private void setupList() {
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    SimpleDraweeView avatar = (SimpleDraweeView) holder.getView(R.id.daoxue_wenti_avatar);
                    TextView name = (TextView) holder.getView(R.id.daoxue_wenti_name);
                    TextView content = (TextView) holder.getView(R.id.daoxue_wenti_content);
                    name.setText(feedbackList.get(position).getStudent_name());
                    // A sex value of 0 passes the female label to the avatar loader; any other
                    // value passes the male label.
                    Utils.loadAvatar(DaoxueWentiActivity.this, feedbackList.get(position).getStudent_name(), feedbackList.get(position).getSex() == 0 ? "女" : "男", avatar, feedbackList.get(position).getAvatar());
                    // An empty or null feedback shows a fixed placeholder text instead of a blank
                    // row.
                    content.setText(TextUtils.isEmpty(feedbackList.get(position).getFeedback()) ? "暂无反馈" : feedbackList.get(position).getFeedback());
                }

                @Override
                public int getItemCount() {
                    return feedbackList.size();
                }

                @Override
                protected int getViewType(int position) {
                    // The row layout id doubles as the view type, so every row uses the same
                    // layout.
                    return R.layout.item_daoxue_wenti;
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }
}
