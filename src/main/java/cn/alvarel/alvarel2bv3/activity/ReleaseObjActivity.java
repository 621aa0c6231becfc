/*
 * Lets the user pick one publishing target from the item list of menu index 4 in a TeaMenuModel
 * passed in the intent, and returns it as the activity result. init reads the model and preselects
 * the entry named by the "position" extra. It then builds a list whose rows draw a checked or
 * unchecked icon from the shared selected array. Tapping a row makes it the only selected one, and
 * the confirm icon returns its name plus two ids parsed from its parameter string.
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
import cn.alvarel.alvarel2bv3.response.TeaMenuModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 发布对象选择
 */
@EActivity(R.layout.activity_release_obj)
public class ReleaseObjActivity extends BaseActivity {

    @ViewById(R.id.recycler_obj)
    RecyclerView recyclerView;

    BaseAdapter adapter;
    private TeaMenuModel menuModel = new TeaMenuModel();
    /**
     * One flag per entry of menu index 4's item list, in the same order. At most one is true after
     * loadSelection and after any row click.
     */
    Boolean[] selected;

    @AfterViews
    void init() {
        setCenterTitle("选择发布对象");
        setRightIcon("确定");
        // loadSelection must run before initRecycler, because the adapter's bindItem and
        // getItemCount read menuModel and selected.
        loadSelection();
        initRecycler();
    }

    void loadSelection() {
        menuModel = (TeaMenuModel) getIntent().getSerializableExtra("model");
        selected = new Boolean[menuModel.getMenu().get(4).getItem_list().size()];
        // A Boolean[] starts with null elements, and filling it with false keeps the unboxing in
        // onConfirm and bindItem from failing.
        for (int i = 0; i < menuModel.getMenu().get(4).getItem_list().size(); i++) {
            selected[i] = false;
        }
        String curName = getIntent().getStringExtra("position");
        // Only the first entry whose name equals the "position" extra is preselected. If none
        // matches, nothing starts checked.
        for (int i = 0; i < menuModel.getMenu().get(4).getItem_list().size(); i++) {
            if (curName.equals(menuModel.getMenu().get(4).getItem_list().get(i).getItem_name())) {
                selected[i] = true;
                break;
            }
        }
    }

    @Click(R.id.topbar_right_icon)
    void onConfirm(View view) {
        Intent intent = new Intent();
        // The first selected index wins. With nothing selected, the intent still returns RESULT_OK
        // but carries no name or ids.
        for (int i = 0; i < menuModel.getMenu().get(4).getItem_list().size(); i++) {
            if (selected[i]) {
                intent.putExtra("name", menuModel.getMenu().get(4).getItem_list().get(i).getItem_name());
                // The pairs are taken by position, not by key, so "a=12&b=7" gives class_id "12"
                // and course_id "7".
                String[] res = menuModel.getMenu().get(4).getItem_list().get(i).getParameter().split("&");
                String classId = res[0].split("=")[1];
                String courseId = res[1].split("=")[1];
                intent.putExtra("class_id", classId);
                intent.putExtra("course_id", courseId);
                break;
            }
        }

        setResult(RESULT_OK, intent);
        finish();
    }

    void clearSelection() {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
    }

    void initRecycler() {
        RecyclerView.LayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        llm.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(llm);
        adapter = new BaseAdapter() {
            @Override
            protected int getViewType(int position) {
                return R.layout.item_release_obj;
            }

            @Override
            protected void bindItem(BaseViewHolder holder, int position) {
                ImageView select = (ImageView) holder.getView(R.id.select);
                TextView title = (TextView) holder.getView(R.id.title);
                if (selected[position]) {
                    select.setImageResource(R.mipmap.checked);
                } else {
                    select.setImageResource(R.mipmap.uncheck);
                }
                title.setText(menuModel.getMenu().get(4).getItem_list().get(position).getItem_name());
            }

            @Override
            public int getItemCount() {
                return menuModel.getMenu().get(4).getItem_list().size();
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clearing before setting keeps the choice single. notifyDataSetChanged redraws
                // every row, so the previously checked icon turns unchecked.
                clearSelection();
                selected[position] = true;
                adapter.notifyDataSetChanged();
            }
        });
    }
}
