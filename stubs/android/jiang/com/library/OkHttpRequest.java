/*
 * Stand-in for the app's HTTP helper library android.jiang.com.library (not served by any registry):
 * a request to build and run. Type 60 sends the params as a POST form, any other type as a GET query.
 */
package android.jiang.com.library;

import android.jiang.com.library.callback.HttpCallBack;
import android.jiang.com.library.listener.NetTaskListener;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OkHttpRequest {

    public static final int TYPE_GET = 30;
    public static final int TYPE_POST = 60;

    private final Builder builder;

    private OkHttpRequest(Builder builder) {
        this.builder = builder;
    }

    public void execute(HttpCallBack callBack) {
        OkHttpTask.getInstance().execute(builder.request(), callBack, builder.notConvert);
    }

    /** Sends the file given to the builder as a multipart form, with the params beside it. */
    public void upload(HttpCallBack callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : builder.params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        File file = new File(builder.file);
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = builder.headers(new Request.Builder().url(builder.url).post(body.build())).build();
        OkHttpTask.getInstance().execute(request, callBack, builder.notConvert);
    }

    public static class Builder {
        private String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> params = new LinkedHashMap<>();
        private int type = TYPE_GET;
        private boolean notConvert;
        private Object tag;
        private String path;
        private String fileName;
        private String file;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(String name, String value) {
            headers.put(name, value == null ? "" : value);
            return this;
        }

        public Builder addParams(String name, String value) {
            params.put(name, value == null ? "" : value);
            return this;
        }

        public Builder params(Map<String, String> params) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                addParams(param.getKey(), param.getValue());
            }
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /** true hands the reply to the callback as it came, without converting it. */
        public Builder notConvert(boolean notConvert) {
            this.notConvert = notConvert;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Builder with(NetTaskListener listener) {
            return tag(listener);
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder fileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public OkHttpRequest build() {
            return new OkHttpRequest(this);
        }

        public void execute(HttpCallBack callBack) {
            build().execute(callBack);
        }

        /** Downloads the url into path/fileName. */
        public void downLoad(HttpCallBack callBack) {
            OkHttpTask.getInstance().download(headers(new Request.Builder().url(url)).build(),
                    new File(path, fileName), callBack);
        }

        private Request.Builder headers(Request.Builder request) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
            return request.tag(tag);
        }

        Request request() {
            Request.Builder request = new Request.Builder();
            if (type == TYPE_POST) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    form.add(param.getKey(), param.getValue());
                }
                request.url(url).post(form.build());
            } else {
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> param : params.entrySet()) {
                    query.addQueryParameter(param.getKey(), param.getValue());
                }
                request.url(query.build());
            }
            return headers(request).build();
        }
    }
}
