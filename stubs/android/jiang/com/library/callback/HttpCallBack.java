/*
 * Stand-in for android.jiang.com.library (not served by any registry): the callback of a request.
 * The reply is parsed into the callback's type argument (BaseModel<X>, ws_ret or String); all calls
 * come on the main thread in the order onBefore, (onSuccess | onNoData | onFail), onAfter. A download
 * reports onProgress (percent) as it goes and hands onSuccess the saved file's path.
 */
package android.jiang.com.library.callback;

import android.jiang.com.library.ws_ret;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class HttpCallBack<Z> {

    private final Type resultType;

    public HttpCallBack() {
        resultType = typeArgument(getClass());
    }

    private static Type typeArgument(Class<?> type) {
        for (Class<?> c = type; c != null && c != HttpCallBack.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (arg instanceof Class || arg instanceof ParameterizedType) {
                    return arg;
                }
            }
        }
        return Object.class;
    }

    public Type getResultType() {
        return resultType;
    }

    public abstract void onBefore();

    public abstract void onAfter();

    public abstract void onFinishResponse(Response response);

    public abstract void onNoData(ws_ret ret);

    public abstract void onFail(ws_ret ret);

    public abstract void onSuccess(Z result);

    public void onProgress(long progress) {
    }
}
