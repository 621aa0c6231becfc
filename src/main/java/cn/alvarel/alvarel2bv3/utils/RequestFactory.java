/*
 * Prepares OkHttpRequest builders for the app's servers, each with its URL, type and any headers
 * already set, ready for the caller to finish. Routed calls normally all go to routeUrl, carrying
 * the real API path in a k12url header and, for authenticated calls, the school code and token
 * taken from the stored relation. With useMockServer on, the routed builders send the call
 * straight to the mock host with no headers. Upload, file and IM addresses come from the logged-in
 * user's record.
 */
package cn.alvarel.alvarel2bv3.utils;

import android.content.Context;
import android.jiang.com.library.OkHttpRequest;

import cn.alvarel.alvarel2bv3.response.RelationModel;
import cn.alvarel.alvarel2bv3.response.User;

public class RequestFactory {
    private static boolean sendDefaultHeaders = true;

    public static boolean useMockServer = false;

    /** Settings: the school platform's addresses (runs and tests point them at the stand-in server). */
    public static String routeUrl = "http://route.edu-gateway.example/api/route";
    public static String updateUrl = "http://api.updates.example/v1/public/getLast";
    public static String appServerUrl = "http://api.appserver.example/";

    /**
     * The mock URL is built by plain concatenation, so mockPath must end with its own slash: "v2/"
     * and "user/list" join as "v2/user/list". Without a stored relation the header lookups throw
     * NullPointerException, so this method fails before any request is made.
     */
    public static OkHttpRequest.Builder createRoutedRequest(Context context, String mockPath, String realAddress) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);

        if (useMockServer) {
            builder.url("http://192.168.123.253:8080/mockjsdata/" + mockPath + realAddress);
        } else {
            builder.url(routeUrl)
                    .addHeader("k12url", realAddress);

            builder.addHeader("k12code", getSchoolCode(context));
            builder.addHeader("k12token", getSchoolToken(context));
        }

        return builder;
    }

    /**
     * Unlike the routed builders, this has no mock branch. The upload URL comes from the logged-in
     * user and the token header from the stored relation, so both must be present.
     */
    public static OkHttpRequest.Builder createUploadRequest(Context context) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.addHeader("token", getSchoolToken(context));

        builder.setType(60);
        builder.url(getUploadUrl(context));

        return builder;
    }

    /**
     * Uses the same routing and headers as createRoutedRequest and differs only in type 30 and the
     * notConvert(false) call.
     */
    public static OkHttpRequest.Builder createRoutedRequestNoConvert(Context context, String mockApiVesion, String api) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.notConvert(false);

        if (useMockServer) {
            builder.url("http://192.168.123.253:8080/mockjsdata/" + mockApiVesion + api);
        } else {
            builder.url(routeUrl)
                    .addHeader("k12url", api);

            builder.addHeader("k12code", getSchoolCode(context));
            builder.addHeader("k12token", getSchoolToken(context));
        }

        return builder;
    }

    /**
     * The path is appended to the user's IM base address with no routing and no auth headers, so
     * the slash between them must come from one side or the other.
     */
    public static OkHttpRequest.Builder createImRequest(Context context, String url) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.notConvert(false);

        builder.url(Utils.getUserInfo(context).getIm_url() + url);

        return builder;
    }

    /**
     * Routed without the school headers, so it works with no stored relation; only the type and
     * notConvert set it apart from createPlainRequest.
     */
    public static OkHttpRequest.Builder createRequestWithoutAuth(Context context, String mockApiVesion, String api) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(30);
        builder.notConvert(false);

        if (useMockServer) {
            builder.url("http://192.168.123.253:8080/mockjsdata/" + mockApiVesion + api);
        } else {
            builder.url(routeUrl)
                    .addHeader("k12url", api);
        }

        return builder;
    }

    public static OkHttpRequest.Builder createPlainRequest(Context context, String mockApiVesion, String api) {
        OkHttpRequest.Builder builder = new OkHttpRequest.Builder();
        builder.setType(60);

        if (useMockServer) {
            builder.url("http://192.168.123.253:8080/mockjsdata/" + mockApiVesion + api);
        } else {
            builder.url(routeUrl)
                    .addHeader("k12url", api);
        }

        return builder;
    }

    /**
     * Throws NullPointerException when no logged-in user is stored, using the same message as the
     * relation lookups.
     */
    public static String getUserToken(Context context) {
        User user = Utils.getLoginUser(context);
        String userToken = "";
        if (user == null) {
            throw new NullPointerException("关系列表为空,请尝试别的网络请求接口");
        } else {
            userToken = user.getToken();
        }
        return userToken;
    }

    /**
     * The empty initial value is always replaced by the relation's token, or the method throws
     * first.
     */
    public static String getSchoolToken(Context context) {
        RelationModel.RelationListEntity relation = Utils.getRelation(context);
        String schoolToken = "";
        if (relation == null) {
            throw new NullPointerException("关系列表为空,请尝试别的网络请求接口");
        } else {
            schoolToken = relation.getSchool_token();
        }

        return schoolToken;
    }

    public static String getSchoolCode(Context context) {
        RelationModel.RelationListEntity relation = Utils.getRelation(context);
        String schoolCode = "";
        if (relation == null) {
            throw new NullPointerException("关系列表为空,请尝试别的网络请求接口");
        } else {
            schoolCode = relation.getSchool_code();
        }

        return schoolCode;
    }

    /**
     * getFileUrl and getFileDownloadUrl both return this same address.
     */
    public static String getFileUrl(Context context) {
        return getFileAddress(context);
    }

    public static String getFileDownloadUrl(Context context) {
        return getFileAddress(context);
    }

    /**
     * Appends shard_upload directly to the user's upload base, so that base must end with a slash.
     */
    public static String getUploadUrl(Context context) {
        return Utils.getLoginUser(context).getFile_up() + "shard_upload";
    }

    public static String getFileAddress(Context context) {
        return Utils.getLoginUser(context).getFile();
    }
}
