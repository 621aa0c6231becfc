package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.support.annotation.Nullable;

import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.pu.TotalNumStore;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;

import me.leolin.shortcutbadger.ShortcutBadger;

public class ShortCutBadgerService extends IntentService{
     public ShortCutBadgerService() {
        super("ShortCutBadgerService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (K12Application.getInstance().getCurrentUser() != null){
            RequestFactory.createRoutedRequest(getApplicationContext(), "2", "school_public/empty_message_number").build().execute(new NormalCallBack<BaseModel<Object>>() {
                @Override
                public void onFail(ws_ret retP) {

                }

                @Override
                public void onSuccess(BaseModel<Object> objectBaseModel) {
                    onBadgeCleared(objectBaseModel);
                }

                public void onBadgeCleared(BaseModel<Object> objectBaseModel) {
                    ShortcutBadger.removeCount(getApplicationContext());
                    //清除
                    TotalNumStore.instance.clearCount();
                }
            });
        }

    }
}
