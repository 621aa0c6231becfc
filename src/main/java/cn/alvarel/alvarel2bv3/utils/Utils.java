package cn.alvarel.alvarel2bv3.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.jiang.com.library.OkHttpTask;
import android.jiang.com.library.utils.HttpUtils;
import android.jiang.com.library.ws_ret;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import cn.alvarel.alvarel2bv3.AppManager;
import cn.alvarel.alvarel2bv3.K12Application;
import cn.alvarel.alvarel2bv3.R;
import cn.alvarel.alvarel2bv3.activity.FileWebViewActivity_;
import cn.alvarel.alvarel2bv3.activity.IndexActivity_;
import cn.alvarel.alvarel2bv3.compress.ImageCompressor;
import cn.alvarel.alvarel2bv3.compress.OnCompressListener;
import cn.alvarel.alvarel2bv3.event.EventMessage;
import cn.alvarel.alvarel2bv3.holder.ResourceHolder;
import cn.alvarel.alvarel2bv3.pu.PushClient;
import cn.alvarel.alvarel2bv3.pu.utils.Target;
import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.QiNiuFileModel;
import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.UploadFileModel;
import cn.alvarel.alvarel2bv3.response.User;
import cn.alvarel.alvarel2bv3.response.UserInfo;
import cn.alvarel.alvarel2bv3.service.WebSocketService;

import com.amulyakhare.textdrawable.TextDrawable;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {

    public enum TYPE {
        EMP,OTHER, IMG, AUDIO, VIDEO, TXT
    }

    public enum IMGTYPE {
        WH, MAX_WH, MAX_W_SCALE
    }

    //dp转px
    public static int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    //sp转px
    public static int spToPx(Context context, float sp) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    //屏幕宽度
    public static int getScreenWidth(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.widthPixels;
    }

    //屏幕高度
    public static int getScreenHeight(Activity context) {
        DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    public static User getLoginUser(Context context) {
        User loginUser = null;
        if (K12Application.getInstance().getCurrentUser() == null) {
            loginUser = (User) PrefsUtils.getObject(context, "Login_Info");
            K12Application.getInstance().setUser(loginUser);
        } else {
            loginUser = K12Application.getInstance().getCurrentUser();
        }
        return loginUser;
    }

    public static void saveLoginUser(Context context, User user) {
        PrefsUtils.putObject(context, "Login_Info", user);
        K12Application.getInstance().setUser(user);
    }

    public static void saveUserInfo(Context context,UserInfo userInfo) {
        PrefsUtils.putObject(context, "User_Info", userInfo);
        K12Application.getInstance().setUserInfo(userInfo);
    }

    public static UserInfo getUserInfo(Context context) {
        UserInfo userInfo = null;
        if (K12Application.getInstance().getUserInfo() == null) {
            userInfo = (UserInfo) PrefsUtils.getObject(context, "User_Info");
            K12Application.getInstance().setUserInfo(userInfo);
        } else {
            userInfo = K12Application.getInstance().getUserInfo();
        }
        return userInfo;
    }


    public static void syncWebCookies(Context context) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        cookieManager.setCookie("http://edu.example/", "k12code=" + Utils.getUserInfo(context).getSchool_code());
        CookieSyncManager.getInstance().sync();
        cookieManager.setCookie("http://edu.example/", "k12token=" + Utils.getRelation(context).getSchool_token());
        CookieSyncManager.getInstance().sync();
        cookieManager.setCookie("http://edu.example/", "k12version=v2");
        CookieSyncManager.getInstance().sync();
    }

    public static void saveRelation(Context context, RelationModel.RelationListEntity relationListEntity) {
        PrefsUtils.putObject(context, "Relation", relationListEntity);
        K12Application.getInstance().setRelation(relationListEntity);
    }

    public static RelationModel.RelationListEntity getRelation(Context context) {
        RelationModel.RelationListEntity relationListEntity = null;
        if (K12Application.getInstance().getRelation() == null) {
            relationListEntity = (RelationModel.RelationListEntity) PrefsUtils.getObject(context, "Relation");
            K12Application.getInstance().setRelation(relationListEntity);
        } else {
            relationListEntity = K12Application.getInstance().getRelation();
        }
        return relationListEntity;
    }

    public static String getClientId(Context context) {
        return PrefsUtils.getString(context, "client_id", "");
    }

    public static void loadAvatar(Context context, String name, String sex, SimpleDraweeView draweeView, String address) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        draweeView.getHierarchy().setRoundingParams(roundingParams);
        if (TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(name)) {
                name = " ";
            }
            int color;
            if ("0".equals(sex)) {
                color = context.getResources().getColor(R.color.grade_color_girl);
            } else {
                color = context.getResources().getColor(R.color.grade_color_man);
            }
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(0xffffffff)
                    .fontSize(dpToPx(context, 21))
                    .endConfig()
                    .buildRound(name.substring(0, 1), color);
            draweeView.setImageDrawable(drawable);
        } else {
            draweeView.setImageURI(parseUri(Utils.getImageUrl(context, address)));
        }
    }

    public static void loadAvatarWithSize(Context context, String name, String sex, SimpleDraweeView draweeView, String address, int size) {
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        draweeView.getHierarchy().setRoundingParams(roundingParams);
        if (TextUtils.isEmpty(address)) {
            if (TextUtils.isEmpty(name)) {
                name = " ";
            }
            int color;
            if ("0".equals(sex)) {
                color = context.getResources().getColor(R.color.grade_color_girl);
            } else {
                color = context.getResources().getColor(R.color.grade_color_man);
            }
            TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(0xffffffff)
                    .fontSize(dpToPx(context, size))
                    .endConfig()
                    .buildRound(name.substring(0, 1), color);
            draweeView.setImageDrawable(drawable);
        } else {
            draweeView.setImageURI(parseUri(Utils.getImageUrl(context, address)));
        }
    }

    public static Drawable createAvatarDrawable(Context context, String name, String sex) {
        if (TextUtils.isEmpty(name)) {
            name = " ";
        }
        int color;
        if ("0".equals(sex)) {
            color = context.getResources().getColor(R.color.grade_color_girl);
        } else {
            color = context.getResources().getColor(R.color.grade_color_man);
        }
        return TextDrawable.builder().beginConfig()
                .textColor(0xffffffff)
                .fontSize(dpToPx(context, 21))
                .endConfig()
                .buildRound(name.substring(0, 1), color);
    }

    public static String formatDateTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        return format.format(new Date(time * 1000));
    }

    public static String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    public static String formatTimestamp(long time, String formatString) {
        SimpleDateFormat format = new SimpleDateFormat(formatString);
        return format.format(new Date(time * 1000));
    }

    /**
     * 相对时间显示。
     */
    public static String formatRelativeTime(long sec) {
        long delta = System.currentTimeMillis() / 1000 - sec;
        if (delta <= 10 && delta >= 0) {
            return "刚刚";
        } else if (delta > 10 && delta <= 60) {
            return delta + "秒前";
        } else if (delta > 60 && delta <= 3600) {
            return delta / 60 + "分钟前";
        } else if (delta > 3600 && delta <= 86400) {
            return delta / 3600 + "小时前";
        } else if (delta > 86400) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
            return format.format(new Date(sec * 1000));
        }
        return "刚刚";
    }

    public static Uri parseUri(String url) {
        return Uri.parse(url);
    }

    public static void uploadFiles(List<QiNiuFileModel> list, String imgDir, FileListCallback callback) {
        uploadFilesWithFlag(list, imgDir, true, callback);
    }

    /**
     * @param lists       图片/视频 类型需要压缩压缩的图片/视频集合
     * @param isCompress  是否需要压缩
     * @param callback    回调
     */
    public static void uploadFilesWithFlag(final List<QiNiuFileModel> lists, String imgDir, boolean isCompress, final FileListCallback callback) {
        if (lists == null) throw new NullPointerException("lists 不能为空");
        if (lists.size() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            }, 500);
            return;
        }

        if (allSuccessed(lists)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            }, 500);
            return;
        }

        if (K12Application.getInstance() == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            AppLogger.logWarn("获取K12Application的Context获取失败了");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            }, 500);
            return;
        }

        final Context appContext = K12Application.getInstance().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lists.size(); i++) {
                    if (!lists.get(i).isSuccessed()) {
                        final TYPE type = lists.get(i).getType();
                        final String path = lists.get(i).getPath();

                        if (type == TYPE.IMG && isCompress) {
                            final int finalI = i;
                            ImageCompressor.get(appContext)
                            .load(new File(path))
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onSuccess(File file) {
                                    RequestFactory.createUploadRequest(appContext)
                                            .file(file.getAbsolutePath())
                                            .build()
                                            .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                                @Override
                                                public void onSuccess(BaseModel<UploadFileModel> result) {
                                                    handleResult(result);
                                            }

                                                @Override
                                                public void onFail(ws_ret ws_ret) {
                                                    AppLogger.logDebug("upload file error msg: " + ws_ret.getMsg() + " code: " + ws_ret.getState() + " path: " + path);
                                                    markFileUploaded(lists, finalI, 400, null, type, callback);
                                                }

                                                @SuppressWarnings("unchecked")
                                                public void handleResult(BaseModel<UploadFileModel> baseModel) {
                                                    if (baseModel.getStatus() == 200) {
                                                        AppLogger.logDebug("upload file success " + baseModel.getData().toString());
                                                        markFileUploaded(lists, finalI, 200, baseModel.getData(), type, callback);
                                                    } else {
                                                        markFileUploaded(lists, finalI, 400, null, type, callback);
                                                    }
                                                }
                                            });
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    markFileUploaded(lists, finalI, 400, null, type, callback);
                                }

                                @Override
                                public void onStart() {

                                }
                            }).launch();
                        } else {
                            final int finalI = i;
                            RequestFactory.createUploadRequest(appContext)
                                    .file(path)
                                    .build()
                                    .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> result) {
                                            handleResult(result);
                                    }

                                        @Override
                                        public void onFail(ws_ret ws_ret) {
                                            AppLogger.logDebug("upload file error msg: " + ws_ret.getMsg() + " code: " + ws_ret.getState() + " path: " + path);
                                            markFileUploaded(lists, finalI, 400, null, type, callback);
                                        }

                                        @SuppressWarnings("unchecked")
                                        public void handleResult(BaseModel<UploadFileModel> baseModel) {
                                            if (baseModel.getStatus() == 200) {
                                                AppLogger.logDebug("upload file success " + baseModel.getData().toString());
                                                markFileUploaded(lists, finalI, 200, baseModel.getData(), type, callback);
                                            } else {
                                                markFileUploaded(lists, finalI, 400, null, type, callback);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        }).start();
    }

    private static void markFileUploaded(final List<QiNiuFileModel> lists, int position, int uploadState, @Nullable UploadFileModel uploadFileModel
            , Utils.TYPE type, final FileListCallback callback) {
        synchronized (Utils.class) {
            lists.get(position).setIsuploaded(true);

            try {
                if (uploadState == 200) {
                    lists.get(position).setSuccessed(true);
                    lists.get(position).setUrl(uploadFileModel.getUrl());
                } else {
                    lists.get(position).setSuccessed(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lists.get(position).setSuccessed(false);
            } finally {
                notifyIfAllUploaded(lists, callback);
            }
        }
    }

    public static void uploadAndCompressFiles(final List<QiNiuFileModel> lists, String imgDir, final FileListCallback callback) {
        if (lists == null) throw new NullPointerException("lists 不能为空");
        if (lists.size() == 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            }, 500);
            return;
        }

        if (allSuccessed(lists)) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            }, 500);
            return;
        }

        if (K12Application.getInstance() == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            AppLogger.logWarn("获取K12Application的Context获取失败了");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            }, 500);
            return;
        }

        final Context appContext = K12Application.getInstance().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lists.size(); i++) {
                    if (!lists.get(i).isSuccessed()) {
                        final TYPE type = lists.get(i).getType();
                        final String path = lists.get(i).getPath();

                        if (type!=TYPE.VIDEO) {
                            final int finalI = i;
                            RequestFactory.createUploadRequest(appContext)
                                    .file(path)
                                    .build()
                                    .upload(new NormalCallBack<BaseModel<UploadFileModel>>() {
                                        @Override
                                        public void onSuccess(BaseModel<UploadFileModel> result) {
                                            handleResult(result);
                                        }

                                        @Override
                                        public void onFail(ws_ret ws_ret) {
                                            AppLogger.logDebug("upload file error msg: " + ws_ret.getMsg() + " code: " + ws_ret.getState() + " path: " + path);
                                            markFileUploaded(lists, finalI, 400, null, type, callback);
                                        }

                                        @SuppressWarnings("unchecked")
                                        public void handleResult(BaseModel<UploadFileModel> baseModel) {
                                            if (baseModel.getStatus() == 200) {
                                                AppLogger.logDebug("upload file success " + baseModel.getData().toString());
                                                markFileUploaded(lists, finalI, 200, baseModel.getData(), type, callback);
                                            } else {
                                                markFileUploaded(lists, finalI, 400, null, type, callback);
                                            }
                                        }
                                    });
                        } else {
                            File baseFile;
                            String compressPath = null;

                            try {
                                File outputDir = new File(appContext.getCacheDir(), "outputs");
                                outputDir.mkdir();
                                baseFile = File.createTempFile("compress", ".mp4", outputDir);
                            } catch (IOException e) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(appContext, "Failed to create temporary file.", Toast.LENGTH_LONG).show();
                                    }
                                });
                                markFileUploaded(lists, i, 400, null, type, callback);
                                continue;
                            }
                            try {
                                compressPath = com.guoxiaoxing.phoenix.compress.video.MediaTranscoder.getInstance().transcodeVideo(path, baseFile.getAbsolutePath(),
                                        com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets.createExportPreset960x540Strategy());
                                AppLogger.logDebug("compressPath=" + "compressFileByte=" + Utils.getFileLength(compressPath));
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }

                            AppLogger.logDebug("compressPath=" + compressPath);
                            AppLogger.logDebug("compressPath=" + path);
                            final int finalI = i;
                            uploadFileChunked(appContext, TextUtils.isEmpty(compressPath) ? path : compressPath, new UploadCallback() {
                                @Override
                                public void onSuccess2(BaseModel<UploadFileModel> result) {
                                    markFileUploaded(lists, finalI, 200, result.getData(), type, callback);
                                }

                                @Override
                                public void onFailure2() {
                                    markFileUploaded(lists, finalI, 400, null, type, callback);
                                }
                            });
                        }
                    }
                }
            }
        }).start();
    }

    public static boolean allSuccessed(List<QiNiuFileModel> lists) {
        for (int i = 0; i < lists.size(); i++) {
            if (!lists.get(i).isSuccessed()) return false;
        }
        return true;
    }

    private static void notifyIfAllUploaded(final List<QiNiuFileModel> lists, final FileListCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (Utils.class) {
            for (int i = 0; i < lists.size(); i++) {
                if (!lists.get(i).isuploaded()) return;
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onAllUploaded(lists);
                }
            });
        }
    }

    public static String getAttachmentDir(Context context) {
        String path = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getPath();
            path += "/K12Cloud2B/attachment";
        } else {
            Toast.makeText(context.getApplicationContext(), "sd卡不存在", Toast.LENGTH_SHORT).show();
        }
        return path;
    }

    public static String getStatusText(int identity, int status, int isOnClass, String reType, int next_type, int has_img) {
        String tt = null;
        switch (status) {
            case 1:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) tt = "未自批";
                            else tt = "已提交";
                        } else {
                            tt = "未自批";
                        }
                        break;
                    case 2:
                        if (identity == 2) {
                            tt = "已提交";
                        } else {
                            if (next_type == 1) tt = "待批阅";
                            else tt = "待任课批阅";
                        }
                        break;
                    case 3:
                        if (identity == 2) {
                            tt = "已提交";
                        } else {
                            if (identity == 3) {
                                if (reType.equals("102") && next_type == 1) {
                                    tt = "待批阅";
                                } else{
                                    tt = "待任课批阅";
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) {
                                if (reType.equals("102") && next_type == 1) tt = "待批阅";
                                else tt = "已订正";
                            }else {
                                tt = "已提交";
                            }
                        } else {
                            if (reType.equals("102") && next_type == 1) tt = "待批阅";
                            else tt = "已订正";
                        }
                        break;
                    case 2:
                        if (identity == 2) {
                            tt = "已提交";
                        }else{
                            if (reType.equals("102") && next_type == 1)  tt = "待批阅";
                            else tt = "已订正";

                        }
                        break;
                    case 3:
                        if (reType.equals("102") && next_type == 1) tt = "待批阅";
                        else tt = "已订正";
                        break;
                    default:
                        break;
                }
                break;
            case 3: // 未提交
                tt = "未提交";
                break;
            case 4:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) tt = "未订正";
                            else tt = "已提交";
                        } else {
                            tt = "未订正";
                        }
                        break;
                    case 2:
                        if (identity == 2) tt = "已提交";
                        else tt = "未订正";
                        break;
                    case 3:
                        tt = "未订正";
                        break;
                    default:
                        break;
                }
                break;
            case 5: // 已批阅
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) tt = "已批阅";
                            else tt = "已提交";
                        } else {
                            tt = "已批阅";
                        }
                        break;
                    case 2:
                        if (identity == 2) tt = "已提交";
                        else tt = "已批阅";
                        break;
                    case 3:
                        tt = "已批阅";
                        break;
                    default:
                        break;
                }
                break;
            default:
                tt = "未提交";
                break;
        }
        return tt;
    }

    public static String formatTimeRange(long time1, long time2) {
        return formatDateTime(time1) + " - " + formatDateTime(time2);
    }

    public static String getPushChannelId(Target target) {
        switch (target) {
            case JPUSH:
                return "1";
            case MIUI:
                return "2";
            case EMUI:
                return "3";
            default:
                return "1";
        }
    }

    public static String buildOssKey(Context context, TYPE realType) {
        String code = Utils.getRelation(context).getSchool_code();
        StringBuffer key = new StringBuffer();
        switch (realType) {
            case IMG:
                key.append("img/");
                key.append(code);
                key.append("/");
                key.append(buildTimestampName());
                key.append("jpg");
                break;
            case VIDEO:
                key.append("video/");
                key.append(code);
                key.append("/");
                key.append(buildTimestampName());
                key.append("mp4");
                break;
            case AUDIO:
                key.append("audio/");
                key.append(code);
                key.append("/");
                key.append(buildTimestampName());
                key.append("mp3");
                break;
            case OTHER:
                key.append("file/");
                key.append(code);
                key.append("/");
                key.append(buildTimestampName());
                key.append("other");
                break;
            case TXT:
                key.append("file/");
                key.append(code);
                key.append("/");
                key.append(buildTimestampName());
                key.append("txt");
                break;
            case EMP:
                break;
            default:
                break;
        }

        return key.toString();
    }

    private static String buildTimestampName() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd/HHmmss");
        String time = format.format(new Date());
        return time + "-" + randomDigits(4) + ".";
    }

    public static String getImageUrl(Context context,String address){
        return buildResizedImageUrl(context,address,0, 0, IMGTYPE.WH);
    }

    public static String buildImageUrl(Context context, String address, int w, int h, IMGTYPE imgtype) {
        String baseUrl = "";

        if (TextUtils.isEmpty(address)) {
            return "http://error";
        }

        if (address.startsWith("file://")) {
            return address;
        }

        if (address.startsWith("http")) {
            return address;
        }

        baseUrl = getFileBaseUrl(context);
        StringBuffer buffer = new StringBuffer(baseUrl);
        buffer.append(address);
        if (w > 0 && h > 0) {
            buffer.append("?w=");
            buffer.append(w);
            buffer.append("&h=");
            buffer.append(h);
        }

        return buffer.toString();
    }

    public static String getFullUrl(Context context,String address){
        String baseUrl;

        if (TextUtils.isEmpty(address)){
            return "http://error";
        }

        if (address.startsWith("/storage/")) {
            return address;
        }

        if (address.startsWith("http")) {
            return address;
        }

        baseUrl = getAddressBase(context);
        baseUrl += address;

        return baseUrl;
    }

    public static String buildResizedImageUrl(Context context, String address, int w, int h, IMGTYPE imgtype) {
        return buildImageUrl(context, address, dpToPx(context, w), dpToPx(context, h), imgtype);
    }

    public static String getFileUrl(Context context, String address) {
        String baseUrl = "";

        if (TextUtils.isEmpty(address)) {
            return "http://error";
        }

        if (address.startsWith("/storage/")) {
            return address;
        }

        if (address.startsWith("http")) {
            return address;
        }

        baseUrl = getDownloadBaseUrl(context);
        return baseUrl + address;
    }
    
    public static String randomDigits(int length) {
        if (length < 1 || length > 10) throw new IllegalArgumentException("cannot random " + length + " bit number");

        Random rnd = new Random();
        if (length == 1) {
            return String.valueOf(rnd.nextInt(10));
        } else {
            char[] chars = new char[length];
            int flag = 0;
            for (int i = 0; i < chars.length; ++i) {
                int a = 0;
                int f = 0;
                do {
                    a = rnd.nextInt(10);
                    f = 1 << a;
                } while ((flag & f) != 0);
                flag |= f;
                chars[i] = (char) ('0' + a);
            }

            return new String(chars);
        }
    }

    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString().toUpperCase();
        uuid = uuid.replaceAll("-", "");

        AppLogger.logVerbose(uuid);

        return uuid;
    }

    /**
     * 查看附件
     * @param activity
     * @param key 附件key
     * @param title 附件标题
     * @param id 附件 id
     * @param type 附件后缀
     * @param size 附件大小
     */
    public static void openFileViewer(Activity activity, String key, String title, String id, String type, String size) {
        String file = "http://edu.example/viewer?key=" + key + "&id=" + id;
        FileWebViewActivity_.intentBuilder(activity)
                .extra("url", file)
                .extra("title", title)
                .extra("fname", title)
                .extra("address", key)
                .extra("ftype", type)
                .extra("fsize", size)
                .start();
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static int getFileIconRes(String fileExt) {
        if (TextUtils.isEmpty(fileExt))
            return R.mipmap.default_file_img;
        switch (fileExt) {
            case "ppt":
            case "pptx":
                return R.mipmap.ppt;
            case "doc":
            case "word":
            case "docx":
                return R.mipmap.word;
            case "xls":
            case "xlsx":
                return R.mipmap.excel;
            case "pdf":
                return R.mipmap.pdf;
            case "mp3":
                return R.mipmap.music;
            case "mp4":
                return R.mipmap.video;
            case "pic":
                return R.mipmap.pic;
            case "rar":
            case "7z":
            case "zip":
                return R.mipmap.rar;
            default:
                return R.mipmap.default_file_img;
        }
    }

    public interface FileListCallback {
        void onAllUploaded(List<QiNiuFileModel> lists);
    }

    public static void logout(Context context) {

        closePushService(context);

        //关闭socket了
        WebSocketService.closeClient(true);
        ResourceHolder.resource = null;

        //广播发送退出消息
        EventBus.getDefault().post(new EventMessage(1000001,null));

        AppManager.getAppManager().finishAllActivity(context);

        //清空数据
        clearPrefs(context);

        clearUserCache(context);
    }

    public static void exitAccount(Context context) {
        ChatLocalDao.resendUnsentMessages(context);
        AppManager.getAppManager().finishAllActivity(context);
        if(ResourceHolder.resource != null){
            ResourceHolder.resource.close();
        }
        ResourceHolder.resource = null;
        clearUserCache(context);
    }

    public static void clearCachedContext() {
        AppManager.getAppManager().finishAllActivity(null);
    }

    public static void clearUserCache(Context context) {
        K12Application.getInstance().setRelation((RelationModel.RelationListEntity) null);
        K12Application.getInstance().setUserInfo((UserInfo) null);
        K12Application.getInstance().setUser((User) null);

        XiaoNeiFilterStore.getInstance().getUserFilters().clear();
        XiaoNeiFilterStore.getInstance().getGroups().clear();
    }

    public static String getFileTypeCode(TYPE type) {
        String fname = "1";
        switch (type) {
            case IMG:
                fname = "2";
                break;
            case AUDIO:
                fname = "3";
                break;
            case VIDEO:
                fname = "4";
                break;
            case OTHER:
                fname = "1";
                break;
            case TXT:
                fname = "1";
                break;
            default:
                fname = "1";
                break;
        }
        return fname;
    }

    public static String getFileSizeText(QiNiuFileModel file) {
        String fileSize = file.getFileSize();
        if (TextUtils.isEmpty(fileSize) || "0".equals(fileSize)) {
            try {
                fileSize = String.valueOf(FileUtils.getFileSize(file.getPath(), 2));
                if (TextUtils.isEmpty(fileSize)) {
                    fileSize = "0";
                }
            } catch (Exception e) {
                fileSize = "0";
            } finally {
                file.setFileSize(fileSize);
            }
        }
        return file.getFileSize();
    }

    public static int getStatusBgColor(String tt) {
        int res = R.color.lianxi_weidingzheng;
        switch (tt) {
            case "已提交":
                res = R.color.lianxi_yitijiao;
                break;
            case "未提交":
                res = R.color.lianxi_weitijiao;
                break;
            case "已批阅":
                res = R.color.lianxi_yipiyue;
                break;
            case "已订正":
                res = R.color.lianxi_yidingzheng;
                break;
            case "未订正":
                res = R.color.lianxi_weidingzheng;
                break;
            default:
                break;
        }
        return res;
    }

    public static int getStatusTextColor(String tt) {
        int res = R.color.lianxi_weidingzheng_text;
        switch (tt) {
            case "已提交":
                res = R.color.lianxi_yitijiao_text;
                break;
            case "未提交":
                res = R.color.lianxi_weitijiao_text;
                break;
            case "已批阅":
                res = R.color.lianxi_yipiyue_text;
                break;
            case "已订正":
                res = R.color.lianxi_yidingzheng_text;
                break;
            case "未订正":
                res = R.color.lianxi_weidingzheng_text;
                break;
            default:
                break;
        }
        return res;
    }

    public static void clearPrefs(Context context) {
        PrefsUtils.clearAll(context);
    }

    public static String toChineseNumber(int num) {
        String retStr = "";
        String[] cOne = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"}; // 数字转中文格式
        if (num <= 100 && num > 0) {

            if (num / 100 > 0) {
                int one = num / 100;
                retStr += cOne[one - 1] + "百";
            }

            // 十位，百位之外
            if (num % 100 / 10 > 0) {
                int two = num % 100 / 10;
                retStr += ((two > 1) ? cOne[two - 1] : "") + "十";
            }

            if (num % 10 != 0) {
                int three = num % 10;
                retStr += cOne[three - 1];
            }

        }
        return retStr;
    }

    public static DraweeController createDraweeController(Uri uri) {
        return Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setAutoPlayAnimations(true)
                .build();
    }
    public static String getFileBaseUrl(Context context) {
        return RequestFactory.getFileUrl(context);
    }
    public static String  getDownloadBaseUrl(Context context){
        return RequestFactory.getFileDownloadUrl(context);
    }
    public static String getAddressBase(Context context){
        return RequestFactory.getFileAddress(context);
    }

    public static String randomNumericString(int length){
        if (length < 1 || length > 10) throw new IllegalArgumentException("cannot random " + length + " bit number");

        Random rnd = new Random();
        if (length == 1) {
            return String.valueOf(rnd.nextInt(10));
        } else {
            char[] chars = new char[length];
            int flag = 0;
            for (int i = 0; i < chars.length; ++i) {
                int a = 0;
                int f = 0;
                do {
                    a = rnd.nextInt(10);
                    f = 1 << a;
                } while ((flag & f) != 0);
                flag |= f;
                chars[i] = (char) ('0' + a);
            }

            return new String(chars);
        }
    }

    public static float getImageRotation(String path) {
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotation;
    }

    //旋转图片
    private static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        if (rotation == 0 || bitmap == null) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(rotation, w / 2, h / 2);
        Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
        if (bitmap != null) {
            bitmap.recycle();
        }
        return rotatedBmp;
    }



    public static String compressImageToFile(String srcPath, String outPath, String fname) {

        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        float rotation = getImageRotation(srcPath);
        Bitmap rotatedBitmap = rotateBitmap(bitmap, rotation);

        File f = new File(outPath, fname);
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(f);
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            return outPath + "/" + fname;
        }
    }

    public static void closePushService(Context context) {

        if (context == null) return;

        PushClient.closePush(context);//关闭推送
    }

    public static void openPushService(Context context) {

        if (context == null) return;

        PushClient.openPush(context);// 开启推送

    }

    public static boolean isValidPhone(String phone) {
        Pattern pattern = Pattern.compile("^1[3-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }

    public static boolean isMicrophoneAvailable() {
        int RECORDER_SAMPLE_RATE = 22050;
        int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
        int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

        try {
            AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    RECORDER_SAMPLE_RATE, RECORDER_CHANNELS,
                    RECORDER_AUDIO_ENCODING, AudioRecord.getMinBufferSize
                    (RECORDER_SAMPLE_RATE, RECORDER_CHANNELS,
                            RECORDER_AUDIO_ENCODING));

            record.startRecording();
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) {
                record.release();
                return false;

            } else {
                record.stop();
                record.release();
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    public static boolean isActivityOnTop(Context context, String activityName) {
        boolean isActivityTop = false;
        if (context == null || TextUtils.isEmpty(activityName)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService
                (Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> listTaskInfo = am.getRunningTasks(1); // 获得当前运行的task,
        if (listTaskInfo != null && listTaskInfo.size() > 0) {
            if (activityName.equals(listTaskInfo.get(0).topActivity.getClassName())) {
                isActivityTop = true;
            }
        }

        return isActivityTop;
    }

    public static String md5Hex(String data) {

        byte[] hash = new byte[0];

        try {

            hash = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {

            throw new RuntimeException("Huh, MD5 should be supported?", e);

        } catch (UnsupportedEncodingException e) {

            throw new RuntimeException("Huh, UTF-8 should be supported?", e);

        }

        StringBuilder hex = new StringBuilder(hash.length * 2);

        for (byte b : hash) {

            if ((b & 0xFF) < 0x10)

                hex.append("0");

            hex.append(Integer.toHexString(b & 0xFF));

        }

        AppLogger.logVerbose("md5 = " + hex.toString());

        return hex.toString();

    }

    public static boolean isIndexActivityShowing() {
        return AppManager.getAppManager().isActivityExist(IndexActivity_.class.getName());
    }

    public static String[] getGradeLabel(int grade) {
        switch (grade) {
            case 1:
                return new String[]{"合格", "#4A4A4A"};
            case 2:
                return new String[]{"不合格", "#F67592"};
            default:
                return new String[]{"－", "#9B9B9B"};
        }
    }

    public static float bytesToMb(long bytes) {
        DecimalFormat mDF = new DecimalFormat("0.0");
        return Float.valueOf(mDF.format(((bytes / 1024f) / 1024f)));
    }

    public static int getStatusColor(int identity, int status, int isOnClass, String reType, int next_type, int has_img) {
        int res = 0;
        switch (status) {
            case 1:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) res = R.color._0071ff;
                            else res = R.color._6790AF;
                        } else {
                            res = R.color._0071ff;
                        }
                        break;
                    case 2:
                        if (identity == 2) {
                            res = R.color._6790AF;
                        } else {
                            res = R.color._69B06C;
                        }
                        break;
                    case 3:
                        if (identity == 2) {
                            res = R.color._6790AF;
                        } else {
                            if (identity == 3) {
                                if (reType.equals("102") && next_type == 1) {
                                    res = R.color._69B06C;
                                } else {
                                    res = R.color._69B06C;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) {
                                if (reType.equals("102") && next_type == 1)
                                    res = R.color.lianxi_blue;
                                else res = R.color.lianxi_purple;
                            } else res = R.color._6790AF;
                        } else if (identity == 3) {
                            if (reType.equals("102") && next_type == 1)
                                res = R.color.lianxi_blue;
                            else res = R.color.lianxi_purple;
                        }
                        break;
                    case 2:
                        if (identity == 2) {
                            res = R.color._6790AF;
                        } else if (identity == 3) {
                            if (reType.equals("102") && next_type == 1)
                                res = R.color.lianxi_blue;
                            else res = R.color.lianxi_purple;
                        }
                        break;
                    case 3:
                        if (reType.equals("102") && next_type == 1) res = R.color.lianxi_blue;
                        else res = R.color.lianxi_purple;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) res = R.color.lianxi_blue;
                            else res = R.color._6790AF;
                        } else if (identity == 3) {
                            res = R.color.lianxi_blue;
                        }
                        break;
                    case 2:
                        if (identity == 2) res = R.color._6790AF;
                        else if (identity == 3) res = R.color.lianxi_blue;
                        break;
                    case 3:
                        res = R.color.lianxi_blue;
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                switch (isOnClass) {
                    case 1:
                        if (identity == 2) {
                            if (has_img == 1) res = R.color.lianxi_light_green;
                            else res = R.color._6790AF;
                        } else if (identity == 3) {
                            res = R.color.lianxi_light_green;
                        }
                        break;
                    case 2:
                        if (identity == 2) res = R.color._6790AF;
                        else if (identity == 3) res = R.color.lianxi_light_green;
                        break;
                    case 3:
                        res = R.color.lianxi_light_green;
                        break;
                    default:
                        break;
                }
                break;
            default:
                res = R.color.lianxi_gray;
                break;
        }
        return res;
    }

    public static void loadImage(SimpleDraweeView imageView, Uri uri){
        ImageDecodeOptions decodeOptions = ImageDecodeOptions.newBuilder()
                .build();
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                .setImageDecodeOptions(decodeOptions)
                .setAutoRotateEnabled(true)
                .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                .setResizeOptions(new ResizeOptions(imageView.getLayoutParams().width, imageView.getLayoutParams().height))
                .build();

        DraweeController draweeController = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.getController())
                .setImageRequest(imageRequest)
                .build();

        imageView.setController(draweeController);
    }

    public static String getIconLabel(Context context,int labelId){
        String label="";
        switch (String.valueOf(labelId)){
            case "1":
                label = context.getString(R.string.icon_no_jiaxiaogonggao);
                break;
            case "2":
                label = context.getString(R.string.icon_publish_xiaonei);
                break;
            case "6":
                label = context.getString(R.string.icon_menu_activity);
                break;
            case "7":
                label = context.getString(R.string.icon_menu_edu_act);
                break;
            case "10":
                label = context.getString(R.string.icon_menu_exercise);
                break;
            case "11":
                label = context.getString(R.string.icon_menu_exam);
                break;
            case "13":
                label = context.getString(R.string.icon_menu_daoxue);
                break;
            case "24":
                label = context.getString(R.string.icon_menu_ketang);
                break;
            case "62":
                label = context.getString(R.string.icon_menu_ketang);
                break;
            case "46":
                label = context.getString(R.string.icon_ktlx);
                break;
            case "18":
                label = context.getString(R.string.icon_absent);
                break;
            case "19":
                label = context.getString(R.string.icon_student_qingjia);
                break;
            case "20":
                label = context.getString(R.string.icon_menu_pingjia);
                break;
            case "21":
                label = context.getString(R.string.icon_dangan);
                break;
            case "22":
                label = context.getString(R.string.icon_chengzhangjilu);
                break;
            case "42":
                label = context.getString(R.string.icon_pjbz);
                break;
            case "43":
                label = context.getString(R.string.icon_banpai);
                break;
            case "26":
                label = context.getString(R.string.icon_report);
                break;
            case "27":
                label = context.getString(R.string.icon_xlpc);
                break;
            case "28":
                label = context.getString(R.string.icon_qjtj);
                break;
            case "30":
                label = context.getString(R.string.icon_ceyan);
                break;
            case "32":
                label = context.getString(R.string.icon_xueji);
                break;
            case "34":
                label = context.getString(R.string.icon_calendar);
                break;
            default:
                label = context.getString(R.string.icon_menu_daoxue);
                break;
        }
        return label;
    }

    public static int getIconColor(int labelId){
        int color;
        switch (String.valueOf(labelId)){
            case "1":
                color = R.color._027bff;
                break;
            case "2":
                color = R.color._D63E3E;
                break;
            case "6":
                color = R.color._f5a623;
                break;
            case "7":
                color = R.color._49b270;
                break;
            case "10":
                color = R.color._07a7f0;
                break;
            case "11":
                color = R.color._007AFF;
                break;
            case "13":
                color = R.color._f55151;
                break;
            case "24":
                color = R.color._f1600b;
                break;
            case "46":
                color = R.color._f5a623;
                break;
            case "18":

                color = R.color._D63E3E;
                break;

            case "19":
                color = R.color._e08c01;
                break;
            case "20":
                color = R.color._4cd964;
                break;
            case "21":
                color = R.color._D63E3E;
                break;
            case "22":
                color = R.color._4cd964;
                break;
            case "42":
                color = R.color._D63E3E;
                break;
            case "43":
                color = R.color._354ab7;
                break;
            case "26":
                color = R.color._FF9500;
                break;
            case "27":
                color = R.color._ff3b30;
                break;
            case "28":
                color = R.color._4cd964;
                break;
            case "30":
                color = R.color._ff3b30;
                break;
            case "32":
                color = R.color._FF9500;
                break;
            case "34":
                color = R.color._c069db;
                break;
            default:
                color = R.color._f55151;
                break;
        }
        return color;
    }

    public static byte[] readFileChunk(long chunkBeginLength, File file, int chunkSize) {
        byte[] chunk = new byte[chunkSize];
        RandomAccessFile randomAccessFile = null;

        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            randomAccessFile.seek(chunkBeginLength);
            int len = randomAccessFile.read(chunk);
            if (len == -1) {
                return null;
            }
            if (len != chunkSize) {
                byte[] bs = new byte[len];
                System.arraycopy(chunk, 0, bs, 0, len);
                return bs;
            }
            return chunk;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public static long getFileLength(String path){
        File file = new File(path);
        if(file.exists() && file.isFile()){
            return file.length();
        }
        return 0;
    }

    public static void uploadFileChunked(Context context,String path, UploadCallback callback) {
        int uploadChunkSize = 10 * 1024 * 1024;
        int finalchunk = (int) (getFileLength(path) / uploadChunkSize + (getFileLength(path) % uploadChunkSize != 0 ? 1 : 0));
        uploadChunk(uploadChunkSize,0, 0, finalchunk,context,path,callback);
    }

    public static void uploadChunk(final int uploadChunkSize,int fileChunkBegin, final int chunk, final int chunks, final Context context, final String path,
                                   final UploadCallback callback) {
        byte[] bytes = readFileChunk(fileChunkBegin, new File(path), uploadChunkSize);

        if (bytes == null) {
            callback.onFailure2();
            return ;
        }

        final int fileChunkBegin2 = fileChunkBegin+bytes.length;

        MultipartBody reqBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("is_transform", "1")
                .addFormDataPart("name", new File(path).getName())
                .addFormDataPart("chunk", chunk + "")
                .addFormDataPart("chunks", chunks + "")
                .addFormDataPart("file", new File(path).getName(), new ByteArrayRequestBody(bytes))
                .build();
        Request request = new Request.Builder()
                .post(reqBody)
                .url(RequestFactory.getUploadUrl(context))
                .addHeader("token", RequestFactory.getSchoolToken(context))
                .build();
        final int mchunk = chunk + 1;
        OkHttpTask.getInstance().getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onFailure2();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            if(fileChunkBegin2>=getFileLength(path)){
                                String json = HttpUtils.getContent(true, response.body().string());
                                Type type = new TypeToken<BaseModel<UploadFileModel>>() {
                                }.getType();
                                BaseModel<UploadFileModel> baseModel = new Gson().fromJson(json, type);
                                callback.onSuccess2(baseModel);
                            }else{
                                uploadChunk(uploadChunkSize,fileChunkBegin2,mchunk,chunks,context,path,callback);
                                AppLogger.logDebug("compressPath：finalchunke" + "=" + mchunk + "，" + "chunks" + "=" + chunks);
                            }
                        } else {
                            callback.onFailure2();
                        }
                    }
                });
    }

    public interface UploadCallback {
        void onSuccess2(BaseModel<UploadFileModel> result);

        void onFailure2();
    }

    public static String formatTimeDiff(Date to, Date from) {

        String str = "";
        long alert = (to.getTime() - from.getTime());
        long day = alert / (24 * 60 * 60 * 1000);
        long hours = (alert - day * 24 * 60 * 60 * 1000) / (60 * 60 * 1000);
        long min = (alert - day * 24 * 60 * 60 * 1000 - hours * 60 * 60 * 1000) / (60 * 1000);

        if (day > 0) {
            if (hours > 0) {
                str = day + "天" + hours + "小时";
            } else {
                str = day + "天";
            }
        } else {
            if (hours > 0) {
                if (min > 0) {
                    str = hours + "小时" + min + "分";
                } else {
                    str = hours + "小时";
                }
            } else {
                str = min + "分";
            }
        }


        return str;
    }

    public static boolean hasEmoji(String s) {
        String regex = "[^\\u0000-\\uFFFF]";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        return m.find();
    }

    public static String formatDuration(int duration) {
        if(duration<=0){
            return "00:00";
        }
        String houre = String.valueOf(duration / 3600);
        String minute = String.valueOf((duration / 60)%60);
        String second = String.valueOf(duration % 60);
        if (second.length() == 1) second = "0" + second;
        if (minute.length() == 1) minute = "0" + minute;

        if(Integer.parseInt(houre)>0){
            if (houre.length() == 1) houre = "0" + houre;
            return houre+":" + minute + ":" + second ;
        }

        return minute + ":" + second ;
    }

    public static int getColorByType(int type){
        int res = R.color.lianxi_gray;
        switch (type){
            case 2:
                res = R.color.lianxi_orange;
                break;
            case 3:
                res = R.color._A1E195;
                break;

        }
        return res;
    }

    public static int getColorByState(int userRole,int type) {
        int res = R.color.lianxi_orange;
        switch (userRole) {
            case 1:
                if(type == 2){
                    res = R.color.lianxi_light_blue;
                }else  if(type == 3){
                    res = R.color._6790AF;
                }
                break;
            case 2:
                break;
            case 4:
                res = R.color.lianxi_pink;
                break;
            case 5:
                res = R.color.lianxi_light_green;
                break;
            default:
                res = R.color.lianxi_gray;
                break;
        }
        return res;
    }

    public static String getProgressText(int state){
        String res = "未开始";
        switch (state){
            case 1:
                res = "未开始";
                break;
            case 2:
                res = "进行中";
                break;
            case 3:
                res = "已结束";
                break;
        }
        return res;
    }

    public static String getTypeLabel(int type){
        String res = "日常";
        switch (type){
            case 1:
                res = "日常";
                break;
            case 2:
                res = "限时";
                break;
            case 3:
                res = "语音";
                break;

        }
        return res;
    }

    public static int getTypeBgRes(int type){
        int res = R.drawable.shape_type_green;
        switch (type){
            case 1:
                res = R.drawable.shape_type_green;
                break;
            case 2:
                res = R.drawable.shape_type_pink;
                break;
            case 3:
                res = R.drawable.shape_type_orange;
                break;

        }
        return res;
    }

    public static int getTypeColorRes(int type){
        int res = R.color._81C77E;
        switch (type){
            case 1:
                res = R.color._81C77E;
                break;
            case 2:
                res = R.color.lianxi_blue;
                break;
            case 3:
                res = R.color.btn_release;
                break;

        }
        return res;
    }

    public static String getRelationLabel(int category){
        String res = "";
        switch (category){
            case 1:
                res = "爸爸";
                break;
            case 2:
                res = "妈妈";
                break;
            case 3:
                res = "亲属";
                break;

        }
        return res;
    }

    public static int getStatusIcon(int status){

        int icon = R.drawable.status_no_start;
        switch (status){
            case 1:
                icon = R.drawable.status_no_start;
                break;
            case 2:
                icon = R.drawable.status_ing;
                break;
            case 3:
                icon = R.drawable.status_compelet;
                break;

        }
        return icon;
    }
}
