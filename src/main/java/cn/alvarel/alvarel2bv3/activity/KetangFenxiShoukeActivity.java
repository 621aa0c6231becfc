/*
 * Shows summary statistics fetched from lesson_record/statistics. Once the views are ready it
 * sends the request, splits the total time into hours and minutes, and writes the count, hours,
 * minutes and rank into four text views with the number part enlarged. The loading indicator is
 * shown before the request and hidden in onAfter, which also runs when the request fails. A
 * failure leaves the four views as the layout defined them.
 */
package cn.alvarel.alvarel2bv3.activity;

import android.jiang.com.library.ws_ret;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import cn.alvarel.alvarel2bv3.BaseActivity;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.KetangFenxiTongjiModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_ketangfenxi_shouke)
public class KetangFenxiShoukeActivity extends BaseActivity {

    @ViewById(R.id.one_num1) TextView totalNumText;
    @ViewById(R.id.one_num2) TextView hoursText;
    @ViewById(R.id.one_num2_2) TextView minutesText;
    @ViewById(R.id.one_num3) TextView rankText;
    @AfterViews
    void initViews(){
        setCenterTitle("授课统计");
        loadStatistics();
    }

    private void loadStatistics() {
        // Paired with hideLoading in onAfter, so the indicator is removed whether the request
        // succeeds or fails.
        showLoading();
        RequestFactory.createRoutedRequestNoConvert(this, "/mockjsdata/", "lesson_record/statistics")
                .addHeader("k12av", "1.1")
                .build()
                .execute(new NormalCallBack<BaseModel<KetangFenxiTongjiModel>>() {

                    @Override
                    public void onSuccess(BaseModel<KetangFenxiTongjiModel> t) {
                        showStatistics(t);
                    }

                    public void showStatistics(BaseModel<KetangFenxiTongjiModel> datas){
                        // The total is split by integer division: 135 gives 2 hours and 15
                        // minutes, and 120 gives 2 hours with the minutes view hidden.
                        int time = datas.getData().getTotal_time();
                        int hoursNum = time/60;
                        int minutes = time%60;
                        totalNumText.setText(createSpan(String.valueOf(datas.getData().getTotal_num())+"次",String.valueOf(datas.getData().getTotal_num()).length()));
                        hoursText.setText(createSpan(String.valueOf(hoursNum)+"小时",String.valueOf(hoursNum).length()));
                        // A zero remainder hides the minutes view. A total of -1 gives 0 hours and
                        // a remainder of -1, which is hidden too; other negative remainders are
                        // shown.
                        if(minutes==0||minutes==-1) {
                            minutesText.setVisibility(View.GONE);
                        }else {
                            minutesText.setVisibility(View.VISIBLE);
                            minutesText.setText(createSpan(String.valueOf(minutes) + "分钟", String.valueOf(minutes).length()));
                        }
                        rankText.setText(createSpan(String.valueOf(datas.getData().getRank())+"名",String.valueOf(datas.getData().getRank()).length()));

                    }

                    @Override
                    public void onFail(ws_ret ret) {
                    }

                    @Override
                    public void onAfter() {
                        hideLoading();
                    }
                });

    }

    /**
     * Enlarges the first num characters by 1.4x, so num must be the digit count of the leading
     * number. For "12次" with num 2 only "12" grows; a num larger than the string's length makes
     * setSpan throw.
     */
    private SpannableString createSpan(String str,int num){
        SpannableString spannableString = new SpannableString(str);
        RelativeSizeSpan sizeSpan=new RelativeSizeSpan(1.4f);
        spannableString.setSpan(sizeSpan,0,num, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }
}
