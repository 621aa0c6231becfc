/*
 * Lets the user pick exactly one activity type or course and returns the whole list with that row
 * marked. A non-empty "entity" extra is reused as the list, and its first checked row becomes the
 * selection. Otherwise loadData fetches the school's activity categories when the type extra is 1,
 * or the course list for any other type. selectedIndex tracks the single checked row, and the
 * click handler keeps it in step with the checked flags. The right top-bar button returns the list
 * only when some row is checked.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SchoolInfoModel;
import cn.alvarel.alvarel2bv3.response.SportPublishTypeModel;
import cn.alvarel.alvarel2bv3.response.SportTypeTargetModel;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_sport_choose_type)
public class SportChooseTypeActivity extends BaseActivity implements View.OnClickListener {

    @ViewById(R.id.sport_publish_type_rv)
    RecyclerView recyclerView;
    /**
     * Created on the first setupAdapter call; later calls only refresh it.
     */
    private BaseAdapter adapter;
    private List<SportPublishTypeModel> types = new ArrayList<>();
    /**
     * Index of the one checked row, or -1 when there is none. onItemClick uses it to uncheck the
     * previous row.
     */
    private int selectedIndex = -1;
    private List<SportPublishTypeModel> entityList;
    /**
     * 1 loads school activity categories; any other value loads courses.
     */
    private int pageType;

    @AfterViews
    public void initAfterViews() {
        // With no "type" extra, getInt returns 0, which takes the course branch.
        pageType = getIntent().getExtras().getInt("type");
        entityList = (List<SportPublishTypeModel>) getIntent().getExtras().getSerializable("entity");
        setupTopBar();
        if (entityList != null && entityList.size() > 0) {
            types = entityList;
            // Only the first checked row becomes selectedIndex. The next click unchecks just that
            // row.
            for (int i = 0; i < types.size(); i++) {
                if (types.get(i).isChecked()) {
                    selectedIndex = i;
                    break;
                }
            }
            setupAdapter();
        } else {
            loadData();
        }
    }

    private void loadData() {
        // Paired with hideLoading in each callback's onAfter, which runs for either outcome.
        showLoading();
        if (pageType == 1) {
            RequestFactory.createRoutedRequestNoConvert(SportChooseTypeActivity.this, "/mockjsdata/", "school_public/school_info")
                    .addHeader("k12av", "1.1")
                    .with(SportChooseTypeActivity.this)
                    .build()
                    .execute(new NormalCallBack<BaseModel<SchoolInfoModel>>() {
                        @Override
                        public void onSuccess(BaseModel<SchoolInfoModel> o) {
                            handleSchoolInfo(o);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            SportChooseTypeActivity.this.hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            // Failures show the server's message but leave the list as it was.
                            SportChooseTypeActivity.this.showMessage(recyclerView, result.getMsg());
                        }

                        // Replaces types with one row per activity category, copying only name and
                        // id, then creates or refreshes the adapter.
                        public void handleSchoolInfo(BaseModel<SchoolInfoModel> model) {
                            types.clear();
                            for (int i = 0; i < model.getData().getActivity_category().size(); i++) {
                                SportPublishTypeModel temp = new SportPublishTypeModel();
                                temp.setName(model.getData().getActivity_category().get(i).getName());
                                temp.setId(model.getData().getActivity_category().get(i).getId());
                                types.add(temp);
                            }
                            setupAdapter();
                        }
                    });
        } else {
            RequestFactory.createRoutedRequestNoConvert(SportChooseTypeActivity.this, "/mockjsdata/", "school_public/renke_course_class_linkage")
                    .addHeader("k12av", "1.1")
                    .build()
                    .execute(new NormalCallBack<BaseModel<SportTypeTargetModel>>() {
                        @Override
                        public void onSuccess(BaseModel<SportTypeTargetModel> o) {
                            handleCourseList(o);
                        }

                        @Override
                        public void onAfter() {
                            super.onAfter();
                            SportChooseTypeActivity.this.hideLoading();
                        }

                        @Override
                        public void onFail(ws_ret result) {
                            SportChooseTypeActivity.this.showMessage(recyclerView, result.getMsg());
                        }

                        // Replaces types with one row per course, named by course_name with
                        // course_id as its id.
                        public void handleCourseList(BaseModel<SportTypeTargetModel> model) {
                            types.clear();
                            for (int i = 0; i < model.getData().getCourse().size(); i++) {
                                SportPublishTypeModel temp = new SportPublishTypeModel();
                                temp.setName(model.getData().getCourse().get(i).getCourse_name());
                                temp.setId(model.getData().getCourse().get(i).getCourse_id());
                                types.add(temp);
                            }
                            setupAdapter();
                        }
                    });
        }
    }

    /**
     * The first call sets the layout manager, adapter and click handler. Later calls, e.g. after a
     * reload, only notify the existing adapter, which reads types on each bind and count.
     */
    private void setupAdapter() {
        if (adapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
            adapter = new BaseAdapter() {
                @Override
                protected int getViewType(int position) {
                    return R.layout.item_sport_choose_type;
                }

                @Override
                protected void bindItem(BaseViewHolder viewHolder, int position) {
                    ImageView itemCheck = (ImageView) viewHolder.getView(R.id.item_sport_publish_type_check);
                    TextView itemTitle = (TextView) viewHolder.getView(R.id.item_sport_publish_type_title);

                    itemTitle.setText(types.get(position).getName());
                    if (types.get(position).isChecked()) {
                        itemCheck.setImageResource(R.mipmap.sport_publish_choose_type_checked);
                    } else {
                        itemCheck.setImageResource(R.mipmap.sport_publish_choose_type_unchecked);
                    }
                }

                @Override
                public int getItemCount() {
                    return types.size();
                }
            };
            adapter.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Clicking the selected row does nothing, so a selection can be moved but not
                    // cleared. For example, with selectedIndex 2, clicking row 4 checks row 4,
                    // unchecks row 2 and sets selectedIndex to 4.
                    if (position == selectedIndex) {
                        return;
                    }
                    // The new row is checked before the old one is cleared. With selectedIndex at
                    // -1 there is nothing to clear.
                    types.get(position).setChecked(true);
                    if (selectedIndex >= 0) {
                        types.get(selectedIndex).setChecked(false);
                    }
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                }
            });
            recyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupTopBar() {
        setCenterTitle("选择类型");
        setRightIcon("完成");
        getRightIcon().setTextColor(getResources().getColor(R.color.red1));
        getRightIcon().setClickable(true);
        getRightIcon().setOnClickListener(this);
        getLeftIcon().setTextColor(getResources().getColor(R.color.red1));
        getTitleView().setTextColor(getResources().getColor(R.color.font_color));
        ((RelativeLayout) findViewById(R.id.all_topbar)).setBackgroundColor(getResources().getColor(R.color.white));
    }

    @Override
    public void onClick(View v) {
        // Only the top bar's right button is handled.
        switch (v.getId()) {
            case R.id.topbar_right_icon:
                submitSelection();
                break;
        }
    }

    /**
     * Returns every row under "entity" with RESULT_OK, marked by its checked flag. Passing that
     * list back in as the "entity" extra restores both the list and its selection.
     */
    private void submitSelection() {
        if (hasCheckedItem()) {
            Intent intent = new Intent();
            intent.putExtra("entity", (Serializable) types);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * An empty list also fails here and shows the same prompt as an unchecked one.
     */
    private boolean hasCheckedItem() {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isChecked()) {
                return true;
            }
        }
        showMessage(recyclerView, "至少选一项");
        return false;
    }
}
