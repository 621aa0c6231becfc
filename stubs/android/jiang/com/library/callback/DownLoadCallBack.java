/*
 * Stand-in for android.jiang.com.library (not served by any registry): a callback for a download to a
 * file that only needs the outcome (see OkHttpRequest.Builder.downLoad).
 */
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class DownLoadCallBack<T> extends HttpCallBack<T> {

    @Override
    public void onBefore() {
    }

    @Override
    public void onAfter() {
    }

    @Override
    public void onFinishResponse(Response response) {
    }

    @Override
    public void onNoData(ws_ret ret) {
    }
}
