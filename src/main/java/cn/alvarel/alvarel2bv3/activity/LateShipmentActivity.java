/*
 * Lets the user choose whether late shipment is allowed and hands the choice back to the launching
 * screen. The incoming "exist_late" extra decides which radio button starts checked, the group
 * listener keeps existLate in step with later taps, and the menu click packs that value with a
 * matching label into the result before closing.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.content.Intent;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.actitivy_late_shipment)
public class LateShipmentActivity extends BaseActivity {

    @ViewById(R.id.rg_list)
    RadioGroup radioGroup;
    @ViewById(R.id.rb_no)
    RadioButton noButton;
    @ViewById(R.id.rb_yes)
    RadioButton yesButton;

    /**
     * 0 means the "no" button and 1 means "yes"; any other value is only possible when it comes
     * unchanged from the launching intent.
     */
    private int existLate = 0;

    @AfterViews
    public void initViews(){
        setCenterTitle("是否迟交");
        setRightIcon("确定");
        initRadioGroup();
    }

    @Override
    public void menuClick(View view) {
        super.menuClick(view);
        // Returns the value under the same key it was read from, plus a label chosen by the same
        // zero versus nonzero test, so the caller gets both.
        Intent intent = new Intent();
        intent.putExtra("exist_late", existLate);
        if (existLate == 0) {
            intent.putExtra("exist_late_text", "不允许迟交");
        } else {
            intent.putExtra("exist_late_text", "允许迟交");
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initRadioGroup() {
        // A missing extra defaults to 0, so "no" starts checked; the button is checked before the
        // listener is attached, so an incoming value such as 2 stays 2 unless the user taps.
        existLate = getIntent().getIntExtra("exist_late", 0);
        if (existLate == 0) {
            noButton.setChecked(true);
        } else {
            yesButton.setChecked(true);
        }
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
                switch (i) {
                    case R.id.rb_no:
                        existLate = 0;
                        break;
                    case R.id.rb_yes:
                        existLate = 1;
                        break;
                }
            }
        });
    }
}
