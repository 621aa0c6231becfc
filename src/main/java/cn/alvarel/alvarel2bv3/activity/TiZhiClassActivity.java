/*
 * Shows a web page whose address comes from the query of the launching intent's data, with a
 * right-side drawer listing tabs that reload the page for a chosen item id. initViews checks the
 * address, loads it with item id "0", passes page titles to the title bar, then calls onRetry.
 * onRetry requests the tab list using the sex and grade_id values read from that same address, and
 * on success setupList fills the drawer. The filter icon and the back key both close an open
 * drawer first.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.adapter.BaseAdapter;
import cn.alvarel.alvarel2bv3.adapter.listener.OnItemClickListener;
import cn.alvarel.alvarel2bv3.adapter.holder.BaseViewHolder;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.TizhiTabModel;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tizhi)
public class TiZhiClassActivity extends BaseActivity {

    @ViewById(R.id.tizhi_webview) ProgressWebView webView;
    @ViewById(R.id.tizhi_drawer_lt) DrawerLayout drawerLayout;
    @ViewById(R.id.tizhi_recycler) RecyclerView recyclerView;

    private StringFilterAdapter adapter;

    private String url;
    /**
     * Item id used for the first load, before any tab has been picked.
     */
    private String itemId = "0";
    /**
     * Starts with "&" so it joins onto the address as one more query parameter: an address ending
     * in "?sex=1" loads as "?sex=1&item_id=0".
     */
    private String itemParam = "&item_id=";

    @AfterViews public void initViews() {
        setRightIcon(getString(R.string.icon_filter));

        // the page address is passed as the query of the intent data
        url = getIntent().getData().getQuery();
        // A missing address, or one without the expected prefix, closes the activity; the return
        // keeps onRetry from running with a null url.
        if (url == null || !url.startsWith("http://app.edu-platform.example/")) {
            finish();
            return;
        }

        webView.loadUrl(url + itemParam + itemId);
        webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
            @Override public void onTitleReceived(String title) {
                if (!TextUtils.isEmpty(title)) {
                    setCenterTitle(title);
                }
            }
        });

        // Must come after url is set, because onRetry parses its query parameters.
        onRetry();
    }

    private void setupList(final List<TizhiTabModel.ListEntity> tabs) {
        adapter = new StringFilterAdapter(tabs);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(int position) {
                // The position indexes the same list the adapter shows, so the clicked row maps to
                // its own entry's id.
                webView.loadUrl(url + itemParam + tabs.get(position).getId());
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows each tab's name in one row; it only reads the list it is given.
     */
    private class StringFilterAdapter extends BaseAdapter {

        private List<TizhiTabModel.ListEntity> items;

        public StringFilterAdapter(List<TizhiTabModel.ListEntity> items) {
            this.items = items;
        }

        @Override protected void bindItem(BaseViewHolder holder, int position) {
            ((TextView) holder.getView(R.id.name)).setText(items.get(position).getName());
        }

        /**
         * Every row has the same layout, so the layout id also serves as the view type.
         */
        @Override protected int getViewType(int position) {
            return R.layout.item_tizhi_text;
        }

        @Override public int getItemCount() {
            return items.size();
        }
    }

    @Override public void onRetry() {
        // getQueryParameter returns null when the address lacks the parameter.
        String sex = Uri.parse(url).getQueryParameter("sex");
        String gradeId = Uri.parse(url).getQueryParameter("grade_id");
        RequestFactory.createRoutedRequestNoConvert(this, "26/", "physical/grade_tab")
                .addHeader("k12av", "1.1")
                .addParams("grade_id", gradeId)
                .addParams("sex", sex)
                .build().execute(new NormalCallBack<BaseModel<TizhiTabModel>>() {
            @Override public void onSuccess(BaseModel<TizhiTabModel> response) {
                handleModel(response);
            }

            @Override public void onFail(ws_ret ret) {

            }

            public void handleModel(BaseModel<TizhiTabModel> response) {
                // Each successful response builds a new adapter and click listener for the drawer
                // list.
                setupList(response.getData().getList());
            }
        });
    }

    /**
     * Opens the end-side drawer when closed and closes it when open.
     */
    @Override public void menuClick(View v) {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override public void onBackPressed() {
        // Back first closes the drawer, then steps back through web history, and only then leaves
        // the activity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
