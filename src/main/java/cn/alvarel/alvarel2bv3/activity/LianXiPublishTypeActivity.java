/*
 * A screen for picking an exercise type to publish, where AndroidAnnotations binds the three image
 * views, sets the title once views exist, and sends clicks on any of them to one handler.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.view.View;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import com.facebook.drawee.view.SimpleDraweeView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lianxi_publish_type)
public class LianXiPublishTypeActivity extends BaseActivity {

    /**
     * Injected fields stay package-visible so the generated subclass can assign them.
     */
    @ViewById(R.id.tv_nomal)
    SimpleDraweeView nomalView;
    @ViewById(R.id.tv_time)
    SimpleDraweeView timeView;
    @ViewById(R.id.tv_voice)
    SimpleDraweeView voiceView;

    @AfterViews
    void initTitle() {
        setCenterTitle("选择练习类型");
    }

    // Only the normal exercise type opens a screen; the other two do nothing
    @Click({R.id.tv_nomal, R.id.tv_time, R.id.tv_voice})
    void onTypeClick(View v) {
        if (v.getId() == R.id.tv_nomal) {
            // The generated builder starts the daily screen without finishing this one, so Back
            // returns here.
            LianXiPublishDailyActivity_.intentBuilder(this).start();
        }
    }

}
