/*
 * Shows the classes of one course, all handed in through the launching intent, and opens a detail
 * screen for the class the user taps. initViews reads the "classes" and "courseName" extras, sets
 * the title and then builds the adapter, so the list is fixed before the first bind. Each row and
 * the click handler fill the same string resource with the teacher name, the registered count and
 * the maximum count. On a tap, the class name is put in front of that text and sent on with the
 * class id and the course name.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.XingquClassIndexModel;
import cn.alvarel.alvarel2bv3.widget.MultiStateView;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_xingqu_class_list)
public class XingquClassListActivity extends BaseActivity {


    @ViewById(R.id.interest_mv)
    MultiStateView stateView;

    @ViewById(R.id.interest_class_rv)
    RecyclerView classRecyclerView;

    private BaseAdapter adapter;
    /**
     * initViews overwrites this empty list with the intent extra, so the adapter ends up reading
     * the caller's list.
     */
    private ArrayList<XingquClassIndexModel.ListEntity.ClassEntity> classes = new ArrayList<>();
    private String courseName;

    @AfterViews
    void initViews() {
        // The data comes with the intent, so the view goes straight to CONTENT without a loading
        // state.
        stateView.setViewState(MultiStateView.ViewState.CONTENT);
        // The anonymous adapter reads this field each time it is called, so this assignment has to
        // come before setupAdapter.
        classes = getIntent().getParcelableArrayListExtra("classes");
        courseName = getIntent().getStringExtra("courseName");
        // The course name becomes the title here and is also passed on to the detail screen.
        getTitleView().setText(courseName);
        setupAdapter();
    }


    private void setupAdapter() {

        // The adapter, click listener and layout manager are created only once; a later call only
        // asks the adapter to redraw the current list.
        if (adapter == null) {
            adapter = new BaseAdapter() {
                @Override
                public int getItemCount() {
                    return classes.size();
                }

                @Override
                protected int getViewType(int position) {
                    return R.layout.item_xingqu_class_list;
                }

                @Override
                protected void bindItem(BaseViewHolder viewHolder, int position) {
                    TextView classNameTv = (TextView) viewHolder.getView(R.id.class_name_tv);
                    TextView descriptionTv = (TextView) viewHolder.getView(R.id.description_tv);
                    classNameTv.setText(classes.get(position).getClass_name());
                    XingquClassIndexModel.ListEntity.ClassEntity classEntity = classes.get(position);
                    String templet = getResources().getString(R.string.xingqu_class_list_des);
                    // The arguments fill the template's placeholders in order: teacher name,
                    // registered count, maximum count.
                    String description = String.format(templet, classEntity.getTeacher_name(), classEntity.getRegister_num(), classEntity.getMax_num());
                    descriptionTv.setText(description);
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    XingquClassIndexModel.ListEntity.ClassEntity classEntity = classes.get(position);

                    String templet = getResources().getString(R.string.xingqu_class_list_des);
                    // The class name is joined to the formatted text with no separator, while the
                    // row shows the name in a separate view.
                    String description = classEntity.getClass_name()+ String.format(templet, classEntity.getTeacher_name(), classEntity.getRegister_num(), classEntity.getMax_num());
                    // The detail screen must read these extra keys exactly as written:
                    // "description", "classId" and "courseName".
                    XingquClassDetailActivity_.intent(XingquClassListActivity.this)
                            .extra("description",description)
                            .extra("classId",classEntity.getClass_id())
                            .extra("courseName",courseName)
                            .start();
                }

            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            // Auto-measure lets the RecyclerView size itself to its rows when its height is
            // wrap_content.
            layoutManager.setAutoMeasureEnabled(true);
            classRecyclerView.setLayoutManager(layoutManager);
            classRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

}
