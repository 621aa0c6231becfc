/*
 * Stand-in for the app's HTTP helper library android.jiang.com.library (not served by any registry):
 * runs OkHttpRequests on okhttp, reads the server's reply envelope {state, msg, data, count} and hands
 * the outcome to the callback on the main thread. state 1 is success, 0 is "no data", anything else
 * (and any transport or HTTP error) is a failure. An HTTP code set by exitLoginCode (login no longer valid)
 * is also posted on the EventBus as an Integer, for the screen that sends the user back to the login.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpTask {

    private static final String TAG = "OkHttpTask";
    private static OkHttpTask instance;
    private static boolean debug;
    private static int[] exitLoginCodes = new int[0];

    private final OkHttpClient client;
    private final Gson mGson = new Gson();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private OkHttpTask(OkHttpClient client) {
        this.client = client;
    }

    public static synchronized OkHttpTask getInstance(OkHttpClient client) {
        instance = new OkHttpTask(client);
        return instance;
    }

    public static synchronized OkHttpTask getInstance() {
        if (instance == null) {
            instance = new OkHttpTask(new OkHttpClient());
        }
        return instance;
    }

    public static void debug(boolean on) {
        debug = on;
    }

    /** HTTP codes that mean the login is no longer valid. */
    public static void exitLoginCode(int... codes) {
        exitLoginCodes = codes;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Gson getmGson() {
        return mGson;
    }

    void execute(Request request, final HttpCallBack callBack, final boolean notConvert) {
        callBack.onBefore();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callBack, null, new ws_ret(-1, "网络连接失败,请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                // the callback's onFinishResponse may read the body again
                response = response.newBuilder()
                        .body(ResponseBody.create(response.body() == null ? null : response.body().contentType(), body)).build();
                if (debug) {
                    Log.d(TAG, call.request().url() + " -> " + response.code() + " " + body);
                }
                deliver(callBack, response, body, notConvert);
            }
        });
    }

    private void deliver(HttpCallBack callBack, Response response, String body, boolean notConvert) {
        if (!response.isSuccessful()) {
            for (int code : exitLoginCodes) {
                if (code == response.code()) {
                    EventBus.getDefault().post(code);
                    finish(callBack, response, new ws_ret(code, "登录已失效,请重新登录"));
                    return;
                }
            }
            finish(callBack, response, new ws_ret(response.code(), "服务器错误(" + response.code() + ")"));
            return;
        }
        try {
            JsonObject json = new JsonParser().parse(body).getAsJsonObject();
            int state = json.has("state") ? json.get("state").getAsInt() : 1;
            String msg = json.has("msg") && !json.get("msg").isJsonNull() ? json.get("msg").getAsString() : "";
            JsonElement data = json.get("data");
            ws_ret ret = new ws_ret(state, msg, data == null || data.isJsonNull() ? null : data.toString());
            if (state == 1) {
                Type type = callBack.getResultType();
                Object result;
                if (type == ws_ret.class) {
                    result = ret;
                } else if (type == String.class || notConvert) {
                    result = body;
                } else {
                    result = mGson.fromJson(json, type);
                }
                finish(callBack, response, result);
            } else if (state == 0) {
                finishNoData(callBack, response, ret);
            } else {
                finish(callBack, response, ret);
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "unreadable reply: " + body, e);
            finish(callBack, response, new ws_ret(-2, "数据解析失败"));
        }
    }

    private void finishNoData(final HttpCallBack callBack, final Response response, final ws_ret ret) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFinishResponse(response);
                callBack.onNoData(ret);
                callBack.onAfter();
            }
        });
    }

    /** Hands a result (success) or a ws_ret that is not of the callback's type (failure) to the callback. */
    @SuppressWarnings("unchecked")
    private void finish(final HttpCallBack callBack, final Response response, final Object outcome) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    callBack.onFinishResponse(response);
                }
                boolean failed = outcome instanceof ws_ret
                        && (callBack.getResultType() != ws_ret.class || ((ws_ret) outcome).getState() != 1);
                if (failed) {
                    callBack.onFail((ws_ret) outcome);
                } else {
                    callBack.onSuccess(outcome);
                }
                callBack.onAfter();
            }
        });
    }

    void download(Request request, final File target, final HttpCallBack callBack) {
        callBack.onBefore();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callBack, null, new ws_ret(-1, "下载失败,请检查网络"));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    finish(callBack, response, new ws_ret(response.code(), "下载失败(" + response.code() + ")"));
                    return;
                }
                long total = response.body().contentLength();
                File dir = target.getParentFile();
                if (dir != null && !dir.exists() && !dir.mkdirs()) {
                    finish(callBack, response, new ws_ret(-1, "无法创建目录" + dir));
                    return;
                }
                long done = 0;
                long shown = -1;
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long percent = total > 0 ? done * 100 / total : 0;
                        if (percent != shown) {
                            shown = percent;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onProgress(percent);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    finish(callBack, response, new ws_ret(-1, "文件保存失败"));
                    return;
                }
                finish(callBack, response, target.getAbsolutePath());
            }
        });
    }
}
