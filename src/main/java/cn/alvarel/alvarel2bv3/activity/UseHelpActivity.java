package cn.alvarel.alvarel2bv3.activity;

import android.text.TextUtils;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 阅卷打分页的使用帮助
 */
@EActivity(R.layout.activity_use_help)
public class UseHelpActivity extends BaseActivity {

    private static final String[] HELP_ITEMS = {
            "1. 左右滑动试卷可切换上一份、下一份试卷；也可点击两侧箭头切换。",
            "2. 双击试卷可依次放大到1.75倍、3倍并还原，放大后可拖动查看。",
            "3. 打分方式可在“设置 - 打分设置”中选择键盘或快捷打分，并设置快捷分值的步长。",
            "4. 键盘打分：输入得分后点击“提交”；点击“满分”直接给本题满分。得分不能大于满分。",
            "5. 试卷无法批阅（如图片不清、答题异常）时，可点击“问题卷”标记，标记后不可更改。",
            "6. 双评模式下需要仲裁的试卷在“仲裁任务”中批阅。",
            "7. 本题批阅完成后会提示是否开始批阅下一题。"
    };

    @ViewById(R.id.use_help_text)
    TextView helpText;

    @AfterViews
    void initViews() {
        setCenterTitle("使用帮助");
        helpText.setText(TextUtils.join("\n", HELP_ITEMS));
    }
}
