/*
 * Adapts HttpCallBack so that a caller only needs to write onFail and onSuccess. The hooks for
 * before the request, after it, finishing the response and no data all do nothing here. Subclasses
 * may override those hooks when they need them.
 */
package cn.alvarel.alvarel2bv3.response;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.ws_ret;

import okhttp3.Response;

public abstract class NormalCallBack<Z> extends HttpCallBack<Z> {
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
    public void onNoData(ws_ret ws_ret) {
    }

    /**
     * Redeclared abstract so that every concrete subclass must supply failure handling, whatever
     * HttpCallBack itself provides.
     */
    @Override
    public abstract void onFail(ws_ret ws_ret);

    /**
     * Receives the parsed result typed as Z. It is also left abstract, so subclasses must
     * implement it.
     */
    @Override
    public abstract void onSuccess(Z ret_str);
}
