package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.widget.IconTextView;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

public final class KetangFenxiActivity_ extends KetangFenxiActivity
    implements org.androidannotations.api.b.a_2, b
{

    private final c viewFinder = new c();

    /**
     *
     * A fluent builder for the {@link KetangFenxiActivity KetangFenxiActivity}'s intent
     */
    public static KetangFenxiIntentBuilder intent(Context context) {
        return new KetangFenxiIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(viewFinder);
        bindHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        setContentView(R.layout.activity_ketangfenxi);
    }

    @Override
    public <T extends View> T a(int resourceId) {
        return ((T)findViewById(resourceId));
    }

    private void bindHelper(Bundle savedInstanceState) {
        c.a((b) this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewFinder.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewFinder.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewFinder.a((org.androidannotations.api.b.a_2) this);
    }

    @Override
    public void a(org.androidannotations.api.b.a_2 hasViews) {
        tabLayout = ((TabLayout) hasViews.a(R.id.ktfx_tab));
        viewPager = ((ViewPager) hasViews.a(R.id.ktfx_fragment));
        titleView = ((IconTextView) hasViews.a(R.id.topbar_center_title));
        initViews();
    }

    public static class KetangFenxiIntentBuilder
        extends org.androidannotations.api.a.a_2<KetangFenxiIntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KetangFenxiIntentBuilder(Context context) {
            super(context, KetangFenxiActivity_.class);
        }

        @Override
        public d a(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(c, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(c, requestCode, a);
                } else {
                    if (b instanceof Activity) {
                        Activity activity = ((Activity) b);
                        ActivityCompat.startActivityForResult(activity, c, requestCode, a);
                    } else {
                        b.startActivity(c, a);
                    }
                }
            }
            return new d(b);
        }

    }

}
