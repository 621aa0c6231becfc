package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;

/**
 * Requests to the school platform's route gateway (api path in the k12url header, school code and token).
 */
public class RequestUtils {

    public static OkHttpRequest.Builder buildRequest(Context context, String mockApiVersion, String api) {
        return RequestFactory.createRoutedRequest(context, mockApiVersion, api);
    }

    public static OkHttpRequest.Builder createRequest(Context context, String mockApiVersion, String api) {
        return RequestFactory.createRoutedRequest(context, mockApiVersion, api);
    }
}
