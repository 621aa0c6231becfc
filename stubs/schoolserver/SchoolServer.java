/*
 * Stand-in for the school platform the app talks to (a server that can't be had here): one small in-memory
 * server on 127.0.0.1 (okhttp's MockWebServer with a dispatcher), seeded from school-data.json.
 * It serves the route gateway (/api/route: the api path in the k12url header, k12code / k12token headers),
 * the app-update check (/v1/public/getLast), the file server (/file/..., /file_up/shard_upload) and the IM
 * server. Replies use the app's envelope {state, msg, data, count}: state 1 success, 0 no data, -1 refused.
 * Each module of apis registers itself in Apis; an unknown api answers an error.
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class SchoolServer {

    /** One api: gets the call, answers the reply's data (or throws Refused). */
    public interface Api {
        Object handle(Call call);
    }

    /** A refusal as the server words it: state 0 (no data) or -1 (error), and the message. */
    public static class Refused extends RuntimeException {
        final int state;

        public Refused(int state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Api> paths = new HashMap<>();
    final Gson gson = new Gson();
    final JsonObject data;
    final Sessions sessions = new Sessions();

    public SchoolServer() {
        InputStream in = SchoolServer.class.getResourceAsStream("/school-data.json");
        data = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        Apis.registerAll(this);
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    public void api(String path, Api api) {
        apis.put(path, api);
    }

    /** The api at this path so far, or null: a module that serves part of a shared api hands the rest on to it. */
    public Api api(String path) {
        return apis.get(path);
    }

    /** An address outside the gateway, e.g. "/v1/public/getLast". */
    public void path(String path, Api api) {
        paths.put(path, api);
    }

    public SchoolServer start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return SchoolServer.this.dispatch(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** This server's address with the path, e.g. url("/api/route"). */
    public String url(String path) {
        return server.url(path).toString();
    }

    public MockWebServer mockWebServer() {
        return server;
    }

    /** The seeded store: the tests and the start may read it to see what the app changed. */
    public JsonObject data() {
        return data;
    }

    synchronized MockResponse dispatch(RecordedRequest request) {
        Call call = new Call(this, request);
        String path = call.path();
        Api api;
        if ("/api/route".equals(path)) {
            api = apis.get(call.header("k12url"));
        } else {
            api = paths.get(path);
            if (api == null && path.startsWith("/file/")) {
                api = paths.get("/file/");
            }
        }
        if (api == null) {
            return reply(-1, "接口不存在: " + (call.header("k12url") != null ? call.header("k12url") : path), null, 0);
        }
        try {
            Object result = api.handle(call);
            if (result instanceof MockResponse) {
                return (MockResponse) result;
            }
            int count = result instanceof Page ? ((Page) result).count : 0;
            JsonElement json = result instanceof Page ? ((Page) result).data : gson.toJsonTree(result);
            return reply(1, "成功", json, count);
        } catch (Refused refused) {
            return reply(refused.state, refused.getMessage(), null, 0);
        } catch (Sessions.Forbidden forbidden) {
            return new MockResponse().setResponseCode(403).setBody(forbidden.getMessage());
        }
    }

    private MockResponse reply(int state, String msg, JsonElement json, int count) {
        JsonObject body = new JsonObject();
        body.addProperty("state", state);
        body.addProperty("msg", msg);
        if (json != null) {
            body.add("data", json);
        }
        body.addProperty("count", count);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    /** A page of a list: the data sent and the count of all that matched. */
    public static class Page {
        final JsonElement data;
        final int count;

        public Page(JsonElement data, int count) {
            this.data = data;
            this.count = count;
        }
    }

    /** The seeded array of a school, e.g. school("s1").getAsJsonArray("notices"). */
    public JsonObject school(String code) {
        for (JsonElement school : data.getAsJsonArray("schools")) {
            if (code.equals(school.getAsJsonObject().get("school_code").getAsString())) {
                return school.getAsJsonObject();
            }
        }
        throw new Refused(-1, "学校不存在");
    }

    /** A module's records, seeded from /school-data/NAME.json when it exists (each module keeps its own file). */
    public JsonObject module(String name) {
        if (!data.has(name)) {
            InputStream in = SchoolServer.class.getResourceAsStream("/school-data/" + name + ".json");
            data.add(name, in == null ? new JsonObject()
                    : new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        }
        return data.getAsJsonObject(name);
    }

    /** The page (1-based) of the items, with the count of all of them. */
    public static Page page(JsonArray items, int page, int size) {
        JsonArray list = new JsonArray();
        for (int i = Math.max(page - 1, 0) * size; i < items.size() && list.size() < size; i++) {
            list.add(items.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("count", items.size());
        return new Page(data, items.size());
    }

    /** An id one above the largest of the key in the records. */
    public static int nextId(JsonArray records, String key) {
        int max = 0;
        for (JsonElement record : records) {
            JsonElement id = record.getAsJsonObject().get(key);
            if (id != null && !id.isJsonNull()) {
                max = Math.max(max, id.getAsInt());
            }
        }
        return max + 1;
    }

    public JsonArray array(JsonObject parent, String name) {
        if (!parent.has(name)) {
            parent.add(name, new JsonArray());
        }
        return parent.getAsJsonArray(name);
    }
}
