package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.api.a.d;
import org.androidannotations.api.b.b;
import org.androidannotations.api.b.c;

public final class KeTangXiTiMarkActivity_ extends KeTangXiTiMarkActivity
    implements org.androidannotations.api.b.a_2, b
{

    private final c viewFinder = new c();

    /**
     *
     * A fluent builder for the {@link KeTangXiTiMarkActivity KeTangXiTiMarkActivity}'s intent
     */
    public static KeTangXiTiMarkIntentBuilder intent(Context context) {
        return new KeTangXiTiMarkIntentBuilder(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        c previousNotifier = c.a(viewFinder);
        bindHelper(savedInstanceState);
        super.onCreate(savedInstanceState);
        c.a(previousNotifier);
        setContentView(R.layout.activity_ketangxitu_mark);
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
        contentView = ((EditText) hasViews.a(R.id.content));
        limitHint = ((TextView) hasViews.a(R.id.left));
        initViews();
    }

    public static class KeTangXiTiMarkIntentBuilder
        extends org.androidannotations.api.a.a_2<KeTangXiTiMarkIntentBuilder>
    {
        private Fragment fragment;
        private android.support.v4.app.Fragment supportFragment;

        public KeTangXiTiMarkIntentBuilder(Context context) {
            super(context, KeTangXiTiMarkActivity_.class);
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
