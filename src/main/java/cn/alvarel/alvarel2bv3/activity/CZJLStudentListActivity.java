/*
 * Lets the user pick students class by class and returns the choice as one string. Once the views
 * are ready, readIntent splits the incoming "stuId", the top bar is set, and the class list is
 * fetched; on success each class gets its part by position and the list is shown. Tapping a class
 * opens the detail screen for a result, and the returned ids replace that class's entry. The
 * top-bar submit joins all entries back into the same dot-separated form and finishes.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CZJLClassListModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_czjl_stu_list)
public class CZJLStudentListActivity extends BaseActivity {

    @ViewById(R.id.recycler)
    RecyclerView recyclerView;
    private BaseAdapter adapter;
    private String currentStuId;
    /**
     * Backing list for the adapter; each entry's stu_id holds that class's comma-separated student
     * ids, or "" for none.
     */
    private ArrayList<CZJLClassListModel.ClassListEntity> classList = new ArrayList<>();
    private int requestCode = 100;
    private String stuIds = "";
    /**
     * Index of the class last tapped; onActivityResult writes the returned ids there, so it must
     * match the order of classList.
     */
    private int selectedPosition;
    private String[] stuIdParts;

    @AfterViews
    void init() {
        readIntent();
        setupTopBar();
        loadClasses();
    }

    private void readIntent() {
        stuIds = getIntent().getStringExtra("stuId");
        if (!TextUtils.isEmpty(stuIds)) {
            // A dot separates classes. String.split drops trailing empty parts, so "1,2..3." gives
            // ["1,2", "", "3"], and any later classes get no part.
            stuIdParts = stuIds.split("\\.");
        }
    }

    private void setupTopBar() {
        setCenterTitle("选择学生");
        setRightIcon("提交");
    }

    private void loadClasses() {
        RequestFactory.createRoutedRequestNoConvert(CZJLStudentListActivity.this, "13/", "activity/class_course_list")
                .addHeader("k12av", "1.1")
                .addParams("type", "3")
                .build()
                .execute(new NormalCallBack<BaseModel<CZJLClassListModel>>() {
                    @Override
                    public void onSuccess(BaseModel<CZJLClassListModel> model) {
                        handleModel(model);
                    }

                    @Override
                    public void onFail(ws_ret response) {
                        showMessage(recyclerView, response.getMsg());
                    }

                    void handleModel(BaseModel<CZJLClassListModel> model) {
                        // Appends rather than replaces, so entries line up with stuIdParts only
                        // because the list starts empty.
                        classList.addAll(model.getData().getClass_list());

                        if (TextUtils.isEmpty(stuIds)) {
                            for (int i = 0; i < classList.size(); i++) {
                                classList.get(i).setStu_id("");
                            }
                        } else {
                            for (int i = 0; i < classList.size(); i++) {
                                // Parts map to classes by position: with parts ["1,2", "", "3"]
                                // and four classes, the fourth class gets "" because the array has
                                // only three parts.
                                classList.get(i).setStu_id(i < stuIdParts.length ? stuIdParts[i] : "");
                            }
                        }
                        setupRecycler();
                    }

                    @Override
                    public void onNoData(ws_ret response) {
                        showMessage(recyclerView, response.getMsg());
                    }
                });
    }

    private void setupRecycler() {
        LinearLayoutManager manager = new LinearLayoutManager(CZJLStudentListActivity.this, LinearLayoutManager.VERTICAL, false);
        manager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(manager);
        // The adapter is built once; a later call only refreshes it.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @SuppressLint("SetTextI18n")
                @Override
                protected void bindItem(BaseViewHolder holder, int position) {
                    TextView tvClass = (TextView) holder.getView(R.id.tv_class);
                    TextView tvNum = (TextView) holder.getView(R.id.tv_num);

                    tvClass.setText(classList.get(position).getClass_name());
                    // The count is the number of comma-separated ids: "4,7,9" shows 3, and an
                    // empty entry shows 0.
                    tvNum.setText("已选择" + (TextUtils.isEmpty(classList.get(position).getStu_id()) ? 0 : classList.get(position).getStu_id().split(",").length) + "名学生");
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_czjl_stu_list;
                }

                @Override
                public int getItemCount() {
                    return classList.size();
                }
            };

        } else {
            adapter.notifyDataSetChanged();
        }

        recyclerView.setAdapter(adapter);
        // The tapped position is kept so the result can be written back to the same class; that
        // class's current ids are passed along as stu_id.
        adapter.setItemClickListener(position -> {
            selectedPosition = position;
            currentStuId = classList.get(selectedPosition).getStu_id();
            CZJLStuDetailListActivity_.intentBuilder(this)
                    .extra("class_id", classList.get(position).getClass_id())
                    .extra("class_name", classList.get(position).getClass_name())
                    .extra("stu_id", currentStuId)
                    .startForResult(requestCode);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for this screen's request code with RESULT_OK are applied; a cancelled
        // detail screen leaves the class's ids unchanged.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {//成功
            currentStuId = data.getStringExtra("stu_id");
            classList.get(selectedPosition).setStu_id(currentStuId);
            adapter.notifyDataSetChanged();
        }
    }

    @Click(R.id.topbar_right_icon)
    void onClick3(View v) {
        if (v.getId() == R.id.topbar_right_icon) {
            stuIds = "";
            // A dot is added after every class, even an empty one, so each position is kept:
            // ["1,2", "", "3"] becomes "1,2..3.", which readIntent splits back into the same
            // parts.
            for (int i = 0; i < classList.size(); i++) {
                if (!TextUtils.isEmpty(classList.get(i).getStu_id())) {
                    stuIds += classList.get(i).getStu_id();
                }
                stuIds += ".";
            }
            // When no class has any ids, for example "...", the result becomes "" instead of bare
            // dots.
            if (TextUtils.isEmpty(stuIds.replace(".", ""))) {
                stuIds = "";
            }
            // Returned under the same "stuId" key that readIntent reads, so the caller can pass it
            // back in later.
            setResult(Activity.RESULT_OK, new Intent().putExtra("stuId", stuIds));
            finish();
        }
    }
}
