/*
 * Shows one of two notice lists in the content area, chosen by the "function" intent extra, and
 * offers a publish popup from the top bar. setupFunction runs after views are bound: it stores the
 * extra, swaps in the matching fragment and shows the right icon only if the user's permission
 * flag for that list is 1. menuClick opens the popup, and onClick starts JiaXiaoPublishActivity_
 * from either popup entry. The popup relies on functionType, so setupFunction must have run before
 * the first menu click.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.fragment.JiaXiaoIndexFragment_;
import cn.alvarel.alvarel2bv3.fragment.XiaoNeiIndexFragment_;
import cn.alvarel.alvarel2bv3.response.JiaXiaoPublishModel;
import cn.alvarel.alvarel2bv3.utils.Utils;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 查看通知
 */
@EActivity(R.layout.activity_announcement)
public class AnnouncementListActivity extends BaseActivity implements View.OnClickListener {
    @ViewById(R.id.topbar_right_icon)
    IconTextView rightIcon;
    @ViewById(R.id.topbar_center_title)
    TextView titleView;

    /**
     * Built on the first menu click and reused afterwards, so its entry visibility is fixed when
     * it is first built.
     */
    private PopupWindow pw;
    /**
     * Holds the raw "function" extra; the fragment choice tests for "1" and the popup tests for
     * "2".
     */
    private String functionType;

    @AfterViews
    void setupFunction() {
        functionType = getIntent().getStringExtra("function");

        Fragment fragment;
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // "1" picks the JiaXiao list and any other value the XiaoNei list, each with its own title
        // and permission flag.
        if (functionType.equals("1")) {
            titleView.setText(getResources().getString(R.string.function_jiaxiao));
            fragment = JiaXiaoIndexFragment_.newInstance();
            ft.replace(R.id.content, fragment).commit();
            // Only a flag of exactly 1 shows the add icon; INVISIBLE keeps the icon's space in the
            // top bar, unlike GONE.
            if (Utils.getUserInfo(this).getDetails().getAdd_noticep() == 1) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setText(getResources().getString(R.string.icon_add));
            } else {
                rightIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            titleView.setText(getResources().getString(R.string.function_xiaonei));
            fragment = XiaoNeiIndexFragment_.newInstance();
            ft.replace(R.id.content, fragment).commit();
            // Same rule as the JiaXiao branch, but read from getAdd_noticet.
            if (Utils.getUserInfo(this).getDetails().getAdd_noticet() == 1) {
                rightIcon.setVisibility(View.VISIBLE);
                rightIcon.setText(getResources().getString(R.string.icon_add));
            } else {
                rightIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showPopupMenu(View view) {
        // Inflation and listener wiring happen once; later calls skip to showing the cached
        // window.
        if (pw == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.pop_normal, null);
            LinearLayout ll_edit = (LinearLayout) contentView.findViewById(R.id.pop_one);
            LinearLayout ll_ip = (LinearLayout) contentView.findViewById(R.id.pop_two);

            pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            pw.setFocusable(true);
            pw.setTouchable(true);
            pw.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

            IconTextView editIcon = (IconTextView) contentView.findViewById(R.id.pop_one_icon);
            TextView editTitle = (TextView) contentView.findViewById(R.id.pop_one_lab);
            editTitle.setText("发布家校公告");
            editTitle.setTextSize(13);
            editIcon.setText(getString(R.string.icon_no_jiaxiaogonggao));

            IconTextView ipIcon = (IconTextView) contentView.findViewById(R.id.pop_two_icon);
            TextView ipTitle = (TextView) contentView.findViewById(R.id.pop_two_label);
            ipTitle.setText("发布校内通知");
            ipTitle.setTextSize(13);
            ipIcon.setText(getString(R.string.icon_publish_xiaonei));

            ll_edit.setClickable(true);
            ll_ip.setClickable(true);

            ll_edit.setOnClickListener(this);
            ll_ip.setOnClickListener(this);

            // Only "2" hides the first entry; any other value, including "1", hides the second, so
            // one entry is visible.
            if (functionType.equals("2")) {
                ll_edit.setVisibility(View.GONE);
            } else {
                ll_ip.setVisibility(View.GONE);
            }
        }
        // Anchors the popup below the view passed in from menuClick.
        pw.showAsDropDown(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first entry opens the publish screen with an empty model and no "type" extra.
            case R.id.pop_one:
                JiaXiaoPublishActivity_
                        .intent(this)
                        .extra("entity", new JiaXiaoPublishModel()).start();
                pw.dismiss();
                break;
            // The second entry opens the same screen with "type" set to 1, which separates it from
            // the first entry.
            case R.id.pop_two:
                JiaXiaoPublishActivity_
                        .intent(this)
                        .extra("entity", new JiaXiaoPublishModel()).extra("type", 1).start();
                pw.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Lets the base activity handle the click first, then opens the popup anchored on the clicked
     * view.
     */
    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        showPopupMenu(view);
    }
}
