package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;

import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ImOfflineResponse;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.SocketMsgModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetImOfflineMsgService extends IntentService {
    private String recipientId;
    private String schoolCode;
    private String accessToken;
    private int newMessageCount = 0;
    public GetImOfflineMsgService() {
        super("GetImOfflineMsgService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.logVerbose("get im offline msg");
        recipientId = Utils.getUserInfo(GetImOfflineMsgService.this).getUser_id() + "";
        schoolCode = Utils.getUserInfo(GetImOfflineMsgService.this).getSchool_code();
        accessToken = Utils.getLoginUser(GetImOfflineMsgService.this).getToken();
        RequestFactory.createImRequest(GetImOfflineMsgService.this, "/message/getofflineinfo.json")
                .tag(this)
                .addHeader("k12av", "1.1")
                .addParams("recid", recipientId)
                .addParams("school_code", schoolCode)
                .addParams("token", accessToken)
                .addParams("uid",Utils.getRelation(GetImOfflineMsgService.this).getUser_id()+"")
                .build().execute(new NormalCallBack<BaseModel<ImOfflineResponse>>() {
            public void handleOfflineResponse(BaseModel<ImOfflineResponse> imOfflineResponseBaseModel) {

            }

            @Override
            public void onFail(ws_ret retP) {

            }

            @Override
            public void onNoData(ws_ret retP) {
                super.onNoData(retP);
            }

            @Override
            public void onSuccess(BaseModel<ImOfflineResponse> imOfflineResponseBaseModel) {
                handleOfflineResponse(imOfflineResponseBaseModel);
            }

            @Override
            public void onFinishResponse(Response responseP) {
                super.onFinishResponse(responseP);
                int stateCode =responseP.code();
                AppLogger.logVerbose("get offline code = " + stateCode);
                if(stateCode == 200) {
                    try {
                        String resultStr = responseP.body().string();
                        AppLogger.logVerbose("offline msg = " + resultStr);
                        JSONObject dataObj = new JSONObject(resultStr);
                        JSONObject offlineObj = dataObj.optJSONObject("data");
                        JSONArray listArray = offlineObj.optJSONArray("list");
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject dataItem = listArray.optJSONObject(i);
                            int send_type = dataItem.optInt("sendtype");
                            String send_id = dataItem.optString("sendid");
                            String student_id = dataItem.optString("sid");
                            int parent_type = dataItem.optInt("ptype");
                            JSONArray recordArray = dataItem.optJSONArray("record");
                            int is_grouped = 0;
                            if(send_type == 1) {
                                // one-to-one message
                                if(ChatLocalDao.containsUser(GetImOfflineMsgService.this,send_id,String.valueOf(1))){
                                    if(ChatLocalDao.hasRecentContact(GetImOfflineMsgService.this,send_id)){
                                        int count = ChatLocalDao.getUnreadCount(GetImOfflineMsgService.this,send_id);
                                        int tempCount = count + recordArray.length();
                                        ChatLocalDao.updateRecentUnread(GetImOfflineMsgService.this,send_id,String.valueOf(tempCount),String.valueOf(System.currentTimeMillis()));
                                    }else {
                                        ChatLocalDao.saveRecentContact(GetImOfflineMsgService.this,send_id,1,recordArray.length(),String.valueOf(System.currentTimeMillis()));

                                    }
                                    newMessageCount++;
                                    is_grouped = 0;
                                }else {
                                    continue;
                                }


                            }else {
                                // group message, keyed by sid
                                if(ChatLocalDao.containsUser(GetImOfflineMsgService.this,student_id,String.valueOf(2))||ChatLocalDao.containsUser(GetImOfflineMsgService.this,student_id,String.valueOf(3))){
                                    if(ChatLocalDao.hasRecentContact(GetImOfflineMsgService.this,student_id)){
                                        int count = ChatLocalDao.getUnreadCount(GetImOfflineMsgService.this,student_id);
                                        int tempCount = count + recordArray.length();
                                        ChatLocalDao.updateRecentUnread(GetImOfflineMsgService.this,student_id,String.valueOf(tempCount),String.valueOf(System.currentTimeMillis()));

                                    }else {
                                        if(ChatLocalDao.containsUser(GetImOfflineMsgService.this,student_id,String.valueOf(2))){
                                            ChatLocalDao.saveRecentContact(GetImOfflineMsgService.this,student_id,2,recordArray.length(),String.valueOf(System.currentTimeMillis()));

                                        }else if(ChatLocalDao.containsUser(GetImOfflineMsgService.this,student_id,String.valueOf(3))){
                                            ChatLocalDao.saveRecentContact(GetImOfflineMsgService.this,student_id,3,recordArray.length(),String.valueOf(System.currentTimeMillis()));
                                        }
                                    }
                                    newMessageCount++;
                                    is_grouped = 1;
                                }else {
                                    continue;
                                }

                            }
                            for(int j = 0; j < recordArray.length(); j ++) {

                                JSONObject recordItem = recordArray.optJSONObject(j);
                                SocketMsgModel socketMsgModel = new SocketMsgModel();
                                socketMsgModel.setContent(recordItem.optString("data"));
                                socketMsgModel.setIs_frome_me(false);
                                socketMsgModel.setIsPlay(false);
                                socketMsgModel.setVoice_length(recordItem.optInt("voice_length"));
                                socketMsgModel.setIs_group(is_grouped);
                                socketMsgModel.setMsg_id(recordItem.optString("msgid"));
                                socketMsgModel.setMsg_type(recordItem.optInt("type"));
                                socketMsgModel.setMsg_created(recordItem.optString("created"));
                                socketMsgModel.setIs_resend(0);
                                socketMsgModel.setMsg_send_success(1);
                                socketMsgModel.setParent_type(parent_type);
                                socketMsgModel.setStudent_id(student_id);
                                socketMsgModel.setSend_id(send_id);
                                socketMsgModel.setSend_type(send_type);
                                socketMsgModel.setProgress(100);
                                socketMsgModel.setReceive_id(String.valueOf(Utils.getRelation(GetImOfflineMsgService.this).getUser_id()));
                                if(send_type == 2){
                                    socketMsgModel.setOther_id(Integer.parseInt(student_id));
                                }

                                socketMsgModel.setIs_read(false);

                                ChatLocalDao.saveMessage(GetImOfflineMsgService.this,socketMsgModel);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                Bundle bundle = new Bundle();
                if(newMessageCount > 0) {
                    bundle.putBoolean("is_show", true);
                } else {
                    bundle.putBoolean("is_show", false);
                }
                EventBus.getDefault().post(new EventMessage(102, bundle));
                EventBus.getDefault().postSticky(new EventMessage(700002, bundle));
            }
        });
    }
}
