package cn.alvarel.alvarel2bv3.service;

import android.app.IntentService;
import android.content.Intent;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.ws_ret;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.alvarel.alvarel2bv3.activity.IndexActivity;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.ImRecentModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.StudentModel;
import cn.alvarel.alvarel2bv3.response.TeacherModel;
import cn.alvarel.alvarel2bv3.utils.AppLogger;
import cn.alvarel.alvarel2bv3.utils.ChatLocalDao;
import cn.alvarel.alvarel2bv3.utils.PrefsUtils;
import cn.alvarel.alvarel2bv3.utils.RequestFactory;
import cn.alvarel.alvarel2bv3.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class GetContactService extends IntentService {
    private boolean syncing = false;
    private boolean hasPendingSync = false;
    private List<StudentModel.StudentEntity> students = new ArrayList<>();
    private List<StudentModel.StudentEntity> movingStudents = new ArrayList<>();
    private List<TeacherModel.TeacherEntity> teachers = new ArrayList<>();

    public GetContactService() {
        super("GetContactService");
    }

    Handler handler = new Handler();
    @Override
    protected void onHandleIntent(Intent intent) {
        AppLogger.logVerbose("getcontactservice start");
        loadTeacherContacts();
    }

    private void loadStudentContacts() {
        RequestFactory.createRoutedRequestNoConvert(GetContactService.this, "24/", "im/parent_list")
                .tag(this)
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<StudentModel>>() {
            public void handleStudentResponse(BaseModel<StudentModel> baseModelP) {

            }

            @Override
            public void onFail(ws_ret retP) {

            }

            @Override
            public void onNoData(ws_ret retP) {
                super.onNoData(retP);
            }

            @Override
            public void onAfter() {

            }

            @Override
            public void onSuccess(BaseModel<StudentModel> studentModelBaseModel) {
                handleStudentResponse(studentModelBaseModel);

            }

            @Override
            public void onFinishResponse(Response responseP) {
                try {
                    int retcode = responseP.code();
                    if (retcode == 200) {
                        String responseStr = responseP.body().string();
                        JSONObject studentObj = new JSONObject(responseStr);
                        String data_str = studentObj.optString("data");
                        AppLogger.logVerbose("stu data str = " + data_str);
                        students = OkHttpTask.getInstance().getmGson().fromJson(data_str, StudentModel.class).getList();
                        movingStudents = OkHttpTask.getInstance().getmGson().fromJson(data_str, StudentModel.class).getMoving_list();
                        String student_md5 = PrefsUtils.getString(GetContactService.this, "student_md5", "2");
                        String tempStuMD5 = Utils.md5Hex(data_str);
                        AppLogger.logVerbose("old student md5 = " + student_md5 + " new student md5 = " + tempStuMD5);
                        if (TextUtils.isEmpty(tempStuMD5) || !tempStuMD5.equals(student_md5)) {
                            //delete old data
                            ChatLocalDao.clearParentRelations(GetContactService.this);
                            ChatLocalDao.clearStudents(GetContactService.this);
                            ChatLocalDao.clearMovingStudents(GetContactService.this);
                            //store new data
                            ChatLocalDao.saveStudents(GetContactService.this, students);
                            ChatLocalDao.saveMovingStudents(GetContactService.this, movingStudents);
                            for (StudentModel.StudentEntity entity : students) {
                                List<StudentModel.StudentEntity.ParentListEntity> parentlist = entity.getParent_list();
                                int i = 0;
                                for (StudentModel.StudentEntity.ParentListEntity entity1 : parentlist) {
                                    entity1.setStudent_id(entity.getUser_id());
                                    entity1.setIdentity(parentlist.get(i).getIdentity());
                                    entity1.setMobile(parentlist.get(i).getMobile());
                                    entity1.setUser_id(parentlist.get(i).getUser_id());

                                    i++;
                                }
                                ChatLocalDao.saveParents(GetContactService.this, parentlist);
                            }
                            for (StudentModel.StudentEntity entity2 : movingStudents) {
                                List<StudentModel.StudentEntity.ParentListEntity> parentlist2 = entity2.getParent_list();
                                int i = 0;

                                for (StudentModel.StudentEntity.ParentListEntity entity3 : parentlist2) {
                                    if (!ChatLocalDao.hasParentRelation(GetContactService.this, "" + entity3.getUser_id())) {
                                        entity3.setStudent_id(entity2.getUser_id());
                                        entity3.setIdentity(parentlist2.get(i).getIdentity());
                                        entity3.setMobile(parentlist2.get(i).getMobile());
                                        entity3.setUser_id(parentlist2.get(i).getUser_id());
                                    }
                                    i++;

                                }
                                ChatLocalDao.saveParents(GetContactService.this, parentlist2);
                            }
                            List<ImRecentModel> recentContacts = ChatLocalDao.getRecentContacts(GetContactService.this);
                            for (int i = 0; i < recentContacts.size(); i++) {
                                if (!ChatLocalDao.containsUser(GetContactService.this, recentContacts.get(i).getId(), String.valueOf(recentContacts.get(i).getRole()))) {
                                    ChatLocalDao.deleteRecentContact(GetContactService.this, recentContacts.get(i).getId());
                                }
                            }

                        }
                        PrefsUtils.putString2(GetContactService.this, "student_md5", tempStuMD5);
                    } else if (retcode == 204) {
                        PrefsUtils.putString2(GetContactService.this, "student_md5", "");
                        ChatLocalDao.clearParentRelations(GetContactService.this);
                        ChatLocalDao.clearStudents(GetContactService.this);
                        ChatLocalDao.clearMovingStudents(GetContactService.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    sendContactUpdateEvent();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!IndexActivity.isImConnected()) {
                                startService(new Intent(GetContactService.this,GetImOfflineMsgService.class));
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadTeacherContacts(){
        RequestFactory.createRoutedRequestNoConvert(GetContactService.this, "24/", "im/teacher_list")
                .tag(this)
                .addHeader("k12av", "1.1")
                .build().execute(new NormalCallBack<BaseModel<TeacherModel>>() {
            public void handleTeacherResponse(BaseModel<TeacherModel> teacherModelBaseModel) {

            }

            @Override
            public void onFail(ws_ret retP) {

            }

            @Override
            public void onNoData(ws_ret retP) {
                super.onNoData(retP);
            }

            @Override
            public void onAfter() {
                super.onAfter();
            }

            @Override
            public void onSuccess(BaseModel<TeacherModel> teacherModelBaseModel) {
                //handle Teacher Respon
                handleTeacherResponse(teacherModelBaseModel);
            }

            @Override
            public void onFinishResponse(Response responseP) {
                try {
                    int retcode = responseP.code();
                    if (retcode == 200) {
                        String responseStr = responseP.body().string();
                        JSONObject teacherObj = new JSONObject(responseStr);
                        String data_str = teacherObj.optString("data");
                        AppLogger.logVerbose("teacher data str = " + data_str);
                         teachers = OkHttpTask.getInstance().getmGson().fromJson(data_str, TeacherModel.class).getList();
                        String teacher_md5 = PrefsUtils.getString(GetContactService.this, "teacher_md5", "1");
                        String tempTeaMD5 = Utils.md5Hex(data_str);
                        AppLogger.logVerbose("old teacher md5 = " + teacher_md5 + " new teacher md5 = " + tempTeaMD5);
                        if(TextUtils.isEmpty(tempTeaMD5) || !tempTeaMD5.equals(teacher_md5)) {
                            //delete old dada
                            ChatLocalDao.clearTeachers(GetContactService.this);
                            ChatLocalDao.clearTeaGroups(GetContactService.this);
                            //store new data
                            ChatLocalDao.saveTeachers(GetContactService.this, teachers);
                            List<TeacherModel.TeacherEntity.GroupEntity> groupEntities = new ArrayList<>();
                            for (int i = 0; i < teachers.size(); i++) {
                                if (teachers.get(i).getGroup() != null) {
                                    for (int j = 0; j < teachers.get(i).getGroup().size(); j++) {
                                        TeacherModel.TeacherEntity.GroupEntity entity = new TeacherModel.TeacherEntity.GroupEntity();
                                        entity.setName(teachers.get(i).getGroup().get(j).getName());
                                        entity.setId(teachers.get(i).getGroup().get(j).getId());
                                        entity.setType(teachers.get(i).getGroup().get(j).getType());
                                        groupEntities.add(entity);
                                    }
                                }
                            }
                            Set<TeacherModel.TeacherEntity.GroupEntity> set = new HashSet<>();
                            set.addAll(groupEntities);
                            groupEntities.clear();
                            for (TeacherModel.TeacherEntity.GroupEntity entity : set) {
                                groupEntities.add(entity);
                            }
                            ChatLocalDao.saveTeaGroups(GetContactService.this, groupEntities);
                            List<ImRecentModel> recentContacts = ChatLocalDao.getRecentContacts(GetContactService.this);
                            for (int i = 0; i < recentContacts.size(); i++) {
                                if (!ChatLocalDao.containsUser(GetContactService.this, recentContacts.get(i).getId(), String.valueOf(recentContacts.get(i).getRole()))) {
                                    ChatLocalDao.deleteRecentContact(GetContactService.this, recentContacts.get(i).getId());

                                }
                            }
                        }
                        PrefsUtils.putString2(GetContactService.this, "teacher_md5", tempTeaMD5);


                    } else if (retcode == 204) {
                        PrefsUtils.putString2(GetContactService.this, "teacher_md5", "");
                        ChatLocalDao.clearTeachers(GetContactService.this);
                        ChatLocalDao.clearTeaGroups(GetContactService.this);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadStudentContacts();
                }

            }
        });
    }

    private void sendContactUpdateEvent() {
        AppLogger.logVerbose("get contacet service send event bus");
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_show", true);
        EventBus.getDefault().postSticky(new EventMessage(700002, bundle));
    }
}
