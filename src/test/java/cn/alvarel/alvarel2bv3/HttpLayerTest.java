/*
 * Calls OkHttpRequest directly against the app's server, with no screen, and writes each
 * NormalCallBack callback into outcomes as a line of text. Each case then asserts the whole
 * ordered sequence, which ends with "after". get sends one request with fixed parameters and waits
 * for "after", so tests clear outcomes before each new call. The cases cover a data reply, a reply
 * with no data, an unknown path, a refused token that is also posted on EventBus, a server that
 * has been shut down, a file download and a reply that is not JSON.
 */
package cn.alvarel.alvarel2bv3;

import android.jiang.com.library.OkHttpRequest;
import android.jiang.com.library.ws_ret;

import cn.alvarel.alvarel2bv3.response.BaseModel;
import cn.alvarel.alvarel2bv3.response.NormalCallBack;
import cn.alvarel.alvarel2bv3.response.UpdateVersionModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The HTTP layer's outcomes that the screens rely on: success, no data, refusals, transport errors, downloads. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    private AppDriver app;
    /**
     * Every recorder in a test adds to this one list. get waits for "after" to appear in it, so a
     * leftover "after" from an earlier call would end the wait at once; this is why the tests
     * clear the list between calls.
     */
    private final List<String> outcomes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    /**
     * Each callback becomes one readable line, and onAfter adds "after", so the string of the
     * whole list shows the order in which the callbacks ran.
     */
    private NormalCallBack<BaseModel<UpdateVersionModel>> recorder() {
        return new NormalCallBack<BaseModel<UpdateVersionModel>>() {
            @Override
            public void onSuccess(BaseModel<UpdateVersionModel> result) {
                // Only the version field of the parsed data is recorded, for example "success
                // 3.0".
                outcomes.add("success " + result.getData().getVersion());
            }

            @Override
            public void onNoData(ws_ret ret) {
                outcomes.add("no data " + ret.getMsg());
            }

            @Override
            public void onFail(ws_ret ret) {
                // A failure records the state number and the message, for example "fail -1 …" or
                // "fail 403 …".
                outcomes.add("fail " + ret.getState() + " " + ret.getMsg());
            }

            @Override
            public void onAfter() {
                outcomes.add("after");
            }
        };
    }

    private void get(String url, String appId) {
        // Every call made through get uses the same type value, 30, and the same two parameters;
        // only the url and app_id vary.
        new OkHttpRequest.Builder().setType(30).url(url).addParams("app_id", appId).addParams("platform_id", "1")
                .build().execute(recorder());
        // Replies arrive asynchronously, and "after" is the last callback, so waiting for it means
        // every earlier callback has been recorded.
        app.waitUntil("the reply", () -> outcomes.contains("after"));
    }

    @Test
    public void repliesReachTheCallbackByTheirState() {
        get(app.server.url("/v1/public/getLast"), "2");
        assertEquals("[success 3.0, after]", outcomes.toString());
        outcomes.clear();
        get(app.server.url("/v1/public/getLast"), "99");
        // An app_id that has no version on the server leads to onNoData carrying the server's
        // message, not to onFail.
        assertEquals("[no data 没有版本信息, after]", outcomes.toString());
        outcomes.clear();
        get(app.server.url("/v1/public/none"), "2");
        // A path the server does not know leads to onFail with state -1 and a message that names
        // the path.
        assertEquals("[fail -1 接口不存在: /v1/public/none, after]", outcomes.toString());

        // A one-element array lets the anonymous callback hand its result back to the test method.
        final ws_ret[] envelope = new ws_ret[1];
        // With no setType call and ws_ret as the result type, onSuccess receives the reply
        // envelope itself, whose getData holds the data part as a JSON string.
        new OkHttpRequest.Builder().url(app.server.url("/v1/public/getLast")).addParams("app_id", "2")
                .addParams("platform_id", "1").build().execute(new NormalCallBack<ws_ret>() {
                    @Override
                    public void onSuccess(ws_ret result) {
                        envelope[0] = result;
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                    }
                });
        app.waitUntil("the envelope", () -> envelope[0] != null);
        assertTrue(envelope[0].getData().contains("\"version\":\"3.0\""));
    }

    public static class CodeSubscriber {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void onCode(Integer code) {
            codes.add(code);
        }
    }

    @Test
    public void refusedLoginsAndBrokenRepliesFail() throws Exception {
        CodeSubscriber subscriber = new CodeSubscriber();
        List<Integer> posted = subscriber.codes;
        // The subscriber is registered before the request, because the refusal is posted during
        // the call, and it is unregistered in finally, so a failed assertion does not leave it on
        // the process-wide default bus.
        EventBus.getDefault().register(subscriber);
        try {
            // The route and the school code travel as headers to /api/route; the token "stale" is
            // refused, so the layer both calls onFail with 403 and posts 403 on the bus.
            new OkHttpRequest.Builder().url(app.server.url("/api/route")).addHeader("k12url", "school_public/my_info")
                    .addHeader("k12code", "s1").addHeader("k12token", "stale").build().execute(recorder());
            app.waitUntil("the refusal", () -> outcomes.contains("after"));
            assertEquals("[fail 403 登录已失效,请重新登录, after]", outcomes.toString());
            assertEquals("[403]", posted.toString());
        } finally {
            EventBus.getDefault().unregister(subscriber);
        }
        outcomes.clear();
        // Once the server is shut down, the same request cannot connect, and the layer reports it
        // as state -1 with the network message; outcomes is cleared first so that the wait in get
        // sees only the new "after".
        app.server.mockWebServer().shutdown();
        get(app.server.url("/v1/public/getLast"), "2");
        assertEquals("[fail -1 网络连接失败,请检查网络, after]", outcomes.toString());
    }

    @Test
    public void downloadsSaveTheFileAndUnreadableRepliesFail() throws Exception {
        // Every path that starts with /file/ is answered with this plain body.
        app.server.path("/file/", call -> new MockResponse().setBody("apk bytes"));
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        final String[] saved = new String[1];
        // path and fileName choose the file the download writes, and onSuccess receives the path
        // of that file.
        new OkHttpRequest.Builder().url(app.server.url("/file/new.apk")).path(dir.getPath()).fileName("new.apk")
                .downLoad(new NormalCallBack<String>() {
                    @Override
                    public void onSuccess(String path) {
                        saved[0] = path;
                    }

                    @Override
                    public void onFail(ws_ret ret) {
                        saved[0] = "fail " + ret.getMsg();
                    }
                });
        app.waitUntil("the download", () -> saved[0] != null);
        assertEquals(new File(dir, "new.apk").getPath(), saved[0]);
        // Reading the saved file back shows that the whole body was written.
        assertEquals("apk bytes", new String(Files.readAllBytes(new File(saved[0]).toPath()), "UTF-8"));

        // The handler for /file/ is replaced, and the JSON request path is sent a body it cannot
        // parse, which becomes state -2 with the parse message; outcomes is still empty here,
        // because this test had not called get before.
        app.server.path("/file/", call -> new MockResponse().setBody("<html>not json</html>"));
        get(app.server.url("/file/x"), "2");
        assertEquals("[fail -2 数据解析失败, after]", outcomes.toString());
    }
}
