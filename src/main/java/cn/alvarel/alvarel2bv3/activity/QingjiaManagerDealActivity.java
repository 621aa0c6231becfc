package cn.alvarel.alvarel2bv3.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/* A manager approves or refuses a leave / car / repair request: returns the opinion with the request id and new state. */
@EActivity(R.layout.activity_qingjia_manager_deal)
public class QingjiaManagerDealActivity extends BaseActivity {
    @ViewById(R.id.content)
    EditText contentView;
    @ViewById(R.id.deal_tips)
    TextView tipsView;

    private int requestId;
    private int state;
    private boolean conditionRequired;

    @AfterViews
    void initViews() {
        requestId = getIntent().getIntExtra("id", -1);
        state = getIntent().getIntExtra("state", -1);
        conditionRequired = getIntent().getBooleanExtra("tips", false);
        setCenterTitle(getIntent().getStringExtra("title"));
        setRightIcon("提交");
        contentView.setHint(getIntent().getStringExtra("hint"));
        if (conditionRequired) {
            tipsView.setText("有条件批准，请填写批准条件");
            tipsView.setVisibility(View.VISIBLE);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    @Override
    public void menuClick(View view) {
        String content = contentView.getText().toString().trim();
        if (conditionRequired && TextUtils.isEmpty(content)) {
            showTip(contentView, "请填写批准条件");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("result", content);
        intent.putExtra("id", requestId);
        intent.putExtra("state", state);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
