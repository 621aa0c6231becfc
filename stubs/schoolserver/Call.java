/*
 * Part of the stand-in school server: one request as the apis read it (params from the query and the form,
 * headers, and the session its tokens belong to).
 */
package schoolserver;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class Call {

    final SchoolServer server;
    final RecordedRequest request;
    private final Map<String, String> params = new LinkedHashMap<>();

    Call(SchoolServer server, RecordedRequest request) {
        this.server = server;
        this.request = request;
        HttpUrl url = request.getRequestUrl();
        for (String name : url.queryParameterNames()) {
            params.put(name, url.queryParameter(name));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : request.getBody().readUtf8().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
    }

    /** This call with one param set otherwise: an api that merges the answers of others asks them so. */
    public Call with(String name, String value) {
        Call copy = new Call(server, request, params);
        copy.params.put(name, value);
        return copy;
    }

    private Call(SchoolServer server, RecordedRequest request, Map<String, String> params) {
        this.server = server;
        this.request = request;
        this.params.putAll(params);
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String path() {
        return request.getRequestUrl().encodedPath();
    }

    public String header(String name) {
        return request.getHeader(name);
    }

    public String param(String name) {
        return params.get(name);
    }

    /** A param the api can't do without: missing or empty is refused with the message given. */
    public String required(String name, String msg) {
        String value = params.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new SchoolServer.Refused(-1, msg);
        }
        return value;
    }

    public int intParam(String name, int otherwise) {
        String value = params.get(name);
        try {
            return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new SchoolServer.Refused(-1, "参数错误: " + name);
        }
    }

    /** The cloud account whose user token (k12token) this call carries. */
    public JsonObject account() {
        return server.sessions.account(server, header("k12token"));
    }

    /** The school session (k12code + k12token) this call carries: {kid, school_code, user_id}. */
    public Sessions.SchoolSession school() {
        return server.sessions.school(header("k12code"), header("k12token"));
    }
}
