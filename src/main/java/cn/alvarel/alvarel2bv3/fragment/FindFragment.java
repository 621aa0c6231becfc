/*
 * Shows a discover menu as collapsible groups, each holding a three-column grid of entries that
 * open the growth-record screen. The menu is requested once, when the activity is created. A
 * successful response appends its groups to items and builds the outer list. Binding each group
 * row creates that row's grid adapter. A tap on a grid entry parses the entry's parameter string
 * into either a grade id or a class id and a term. Clicking a row header flips the collapsed flag
 * and shows or hides that row's grid.
 */
package cn.alvarel.alvarel2bv3.fragment;

import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.ChengZhangJiLuActivity_;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.CzjlFindModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.DividerGridItemDecoration;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import java.util.ArrayList;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_find)
public class FindFragment extends BaseFragment{
    @ViewById(R.id.czjl_recycler)
    RecyclerView czjlRecycler;

    /**
     * Groups from the response; they are appended, not replaced, on each successful load.
     */
    private ArrayList<CzjlFindModel.ListEntity> items = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Reassigned every time a group row binds, so it holds the grid adapter of the most recently
     * bound row.
     */
    private BaseAdapter downAdapter;
    /**
     * A single flag for the whole fragment, starting false, which every row's header click reads
     * and flips.
     */
    private boolean collapsed;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The only place the menu is loaded; this fragment has no refresh.
        loadDiscoverMenu();
    }

    /**
     * 接口调用
     */
    private void loadDiscoverMenu() {
        RequestFactory.createRoutedRequestNoConvert(getActivity(), "/mockjsdata/", "school_public/2b_app_discover_menu")
                .with(FindFragment.this)
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<CzjlFindModel>>() {
                    @Override
                    public void onFail(ws_ret error) {
                        Log.i("aaa", "onFail: ");
                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onNoData(ws_ret error) {
                        Log.i("aaa", "onNoData: ");
                    }

                    @Override
                    public void onSuccess(BaseModel<CzjlFindModel> content) {
                        // Appends the groups, then builds a new layout manager and adapter over
                        // them.
                        items.addAll(content.getData().getList());
                        setupList();
                    }
                });
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false);
        // Auto-measure lets the list size itself to its rows, which themselves contain grids.
        layoutManager.setAutoMeasureEnabled(true);
        czjlRecycler.setLayoutManager(layoutManager);
        adapter = new BaseAdapter() {
            @Override
            protected void bindItem(BaseViewHolder holder, final int position) {
                TextView name = (TextView) holder.getView(R.id.find_name);
                RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rl_czjl);
                final IconTextView icon = (IconTextView) holder.getView(R.id.find_right);
                name.setText(items.get(position).getName());
                final RecyclerView gridView = (RecyclerView) holder.getView(R.id.find_down_recycler);
                // Three entries per grid row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
                gridLayoutManager.setAutoMeasureEnabled(true);
                gridView.setLayoutManager(gridLayoutManager);
                downAdapter = new BaseAdapter() {
                    @Override
                    protected void bindItem(BaseViewHolder holder, int p) {
                        TextView name = (TextView) holder.getView(R.id.grade_name);
                        // The inner position p indexes the item_list of the group at the outer
                        // position.
                        name.setText(items.get(position).getItem_list().get(p).getItem_name());
                    }
                    @Override
                    public int getItemCount() {
                        return items.get(position).getItem_list().size();
                    }

                    @Override
                    protected int getViewType(int p) {
                        return R.layout.item_find_gridview;
                    }
                };
                gridView.setAdapter(downAdapter);
                gridView.addItemDecoration(new DividerGridItemDecoration(getActivity(),2));
                downAdapter.setItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int p) {
                        String parameter = items.get(position).getItem_list().get(p).getParameter();
                        // The key is the text before the first "=". For example, "grade_id=5"
                        // gives key "grade_id" and value "5", and that value is also sent as the
                        // term.
                        String key = parameter.split("=")[0];
                        if (key.equals("grade_id")){
                            String grade_id = parameter.split("=")[1];
                            ChengZhangJiLuActivity_.intentBuilder(getActivity())
                                    .extra("title",items.get(position).getItem_list().get(p).getItem_name()+"   个性发展记录")
                                    .extra("grade_id",grade_id)
                                    .extra("term",grade_id)
                                    .extra("from_type","10001")
                                    .extra("click_type","1005")
                                    .start();
                        }else if (key.equals("class_id")){
                            // For example, "class_id=7&term=2" split on "=" gives "class_id",
                            // "7&term" and "2"; the class id is "7", cut at "&", and the term is
                            // "2". Keys other than the two handled ones do nothing.
                            String class_id = parameter.split("=")[1].split("&")[0];
                            String term = parameter.split("=")[2];
                            ChengZhangJiLuActivity_.intentBuilder(getActivity())
                                    .extra("title",items.get(position).getItem_list().get(p).getItem_name()+"   个性发展记录")
                                    .extra("class_id",class_id)
                                    .extra("term",term)
                                    .extra("from_type","10001")
                                    .extra("click_type","1006")
                                    .start();
                        }
                    }
                });

                // Because collapsed starts false, the first header click hides the grid and sets
                // the right-pointing icon; the next click shows the grid again.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (collapsed){
                            icon.setText(R.string.icon_indicator_down);
                            gridView.setVisibility(View.VISIBLE);
                            collapsed = false;
                        }else {
                            icon.setText(R.string.icon_indicator_right);
                            gridView.setVisibility(View.GONE);
                            collapsed = true;
                        }
                    }
                });

            }

            @Override
            public int getItemCount() {
                return items.size();
            }

            @Override
            protected int getViewType(int position) {
                // All outer rows use the same group layout.
                return R.layout.fragment_find_item;
            }
        };

        czjlRecycler.setAdapter(adapter);

    }
}
