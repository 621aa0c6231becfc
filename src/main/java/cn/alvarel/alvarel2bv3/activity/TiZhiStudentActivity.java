/*
 * Shows a student's physical-test score page in a web view and lets the user switch grades from a
 * drawer on the end side. After views are bound, initViews takes the page address from the query
 * part of the launching intent's data URI and reads student_id from it. Only when the address has
 * the expected prefix does it load the page and call onRetry. onRetry fetches the grade tabs, and
 * a non-empty result goes to setupList. Picking a grade there rewrites grade_id in the shared url
 * field and reloads the page.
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
import cn.alvarel.alvarel2bv3.response.StuGradeInfo;
import cn.alvarel.alvarel2bv3.utils.ProgressWebView;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.widget.DividerItemDecoration;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_tizhi)
public class TiZhiStudentActivity extends BaseActivity {

    /**
     * AndroidAnnotations injects these after the layout is inflated, so they stay null until
     * initViews runs.
     */
    @ViewById(R.id.tizhi_webview) ProgressWebView webView;
    @ViewById(R.id.tizhi_drawer_lt) DrawerLayout drawerLayout;
    @ViewById(R.id.tizhi_recycler) RecyclerView recyclerView;

    private StringFilterAdapter adapter;

    /**
     * Holds the current page address, rewritten in place on each grade pick, so later picks edit
     * the latest address rather than the first.
     */
    private String url;
    private String studentId;

    @AfterViews public void initViews() {
        setRightIcon(getString(R.string.icon_filter));

        // The query string of the data URI is itself treated as a complete URL, and getData must
        // not be null here.
        url = getIntent().getData().getQuery();

        studentId = TextUtils.isEmpty(url) ? null : Uri.parse(url).getQueryParameter("student_id");

        // For any other address, nothing is loaded and no grade list is requested, so the screen
        // stays blank.
        if (!TextUtils.isEmpty(url) && url.startsWith("http://app.edu-platform.example/")) {
            webView.loadUrl(url);
            webView.setOnWebViewTitleListener(new ProgressWebView.OnWebViewTitleListener() {
                @Override public void onTitleReceived(String title) {
                    if (!TextUtils.isEmpty(title)) {
                        setCenterTitle(title);
                    }
                }
            });

            onRetry();
        }
    }

    private void setupList(final List<StuGradeInfo.ListEntity> grades) {
        adapter = new StringFilterAdapter(grades);
        adapter.setItemClickListener(new OnItemClickListener() {
            @Override public void onItemClick(int position) {
                // swap the grade_id in the page address for the chosen grade
                String gradeId = Uri.parse(url).getQueryParameter("grade_id");
                // If url holds grade_id=3 and the picked grade's id is 5, every occurrence of that
                // text becomes grade_id=5.
                url = url.replace("grade_id=" + gradeId, "grade_id=" + String.valueOf(grades.get(position).getGrade_id()));
                webView.loadUrl(url);
                drawerLayout.closeDrawer(Gravity.END);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Binds each grade to one fixed row layout that shows only its name, and keeps the list it was
     * given rather than a copy.
     */
    private class StringFilterAdapter extends BaseAdapter {

        private List<StuGradeInfo.ListEntity> items;

        public StringFilterAdapter(List<StuGradeInfo.ListEntity> items) {
            this.items = items;
        }

        @Override protected void bindItem(BaseViewHolder holder, int position) {
            ((TextView) holder.getView(R.id.name)).setText(items.get(position).getGrade_name());
        }

        @Override protected int getViewType(int position) {
            return R.layout.item_tizhi_text;
        }

        @Override public int getItemCount() {
            return items.size();
        }
    }

    @Override public void onRetry() {
        // Sends the student_id read in initViews with a fixed version header, and the parsed body
        // drives the drawer list.
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "physical/personal_score_grade_tab")
                .addHeader("k12av", "1.1")
                .addParams("student_id", studentId)
                .with(this)
                .build().execute(new NormalCallBack<BaseModel<StuGradeInfo>>() {
            @Override public void onSuccess(BaseModel<StuGradeInfo> response) {
                handleModel(response);
            }

            @Override public void onAfter() {
                super.onAfter();
            }

            @Override public void onFail(ws_ret ret) {
                // The failure text is shown anchored to the list view.
                showMessage(recyclerView, ret.getMsg());
            }

            public void handleModel(BaseModel<StuGradeInfo> response) {
                // An empty list skips setupList, so the drawer gets no adapter and shows nothing.
                if (response.getData().getList().size() > 0) {
                    setupList(response.getData().getList());
                }
            }
        });
    }

    /**
     * The filter icon toggles the end-side drawer.
     */
    @Override public void menuClick(View v) {
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            drawerLayout.openDrawer(Gravity.END);
        }
    }

    @Override public void onBackPressed() {
        // Back first closes an open drawer, then steps back through web history, and only then
        // leaves the activity.
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
