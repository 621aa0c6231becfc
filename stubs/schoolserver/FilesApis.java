/*
 * Part of the stand-in school server: the file server. Uploads (multipart, to file_up + "shard_upload", with the
 * school token in the "token" header; large files in chunks "chunk" of "chunks") are kept in memory and answered
 * with the file server's reply {status: 200, data: {url}}; the url is the key the file is served under /file/.
 * The size of each stored file (in bytes, by key) is kept in the store's module "files" for the other apis.
 */
package schoolserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

class FilesApis {

    static void register(final SchoolServer server) {
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, Buffer> chunks = new HashMap<>();
        server.path("/file_up/shard_upload", call -> {
            String school = schoolOf(server, call.header("token"));
            Map<String, byte[]> parts = parts(call);
            byte[] bytes = parts.get("file");
            if (bytes == null || parts.get("filename") == null) {
                return reply(400, "没有上传文件", null);
            }
            String name = parts.containsKey("name") ? text(parts.get("name")) : text(parts.get("filename"));
            if (parts.containsKey("chunks")) {
                int chunk = Integer.parseInt(text(parts.get("chunk")));
                int total = Integer.parseInt(text(parts.get("chunks")));
                String pending = call.header("token") + "/" + name;
                Buffer buffer = chunk == 0 ? new Buffer() : chunks.get(pending);
                if (buffer == null) {
                    return reply(400, "分片顺序错误", null);
                }
                buffer.write(bytes);
                if (chunk + 1 < total) {
                    chunks.put(pending, buffer);
                    return reply(200, "分片已上传", null);
                }
                chunks.remove(pending);
                bytes = buffer.readByteArray();
            }
            String key = "upload/" + school + "/" + (files.size() + 1) + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
            files.put(key, bytes);
            server.module("files").addProperty(key, bytes.length);
            JsonObject data = new JsonObject();
            data.addProperty("url", key);
            return reply(200, "上传成功", data);
        });
        server.path("/file/", call -> {
            byte[] bytes = files.get(call.path().substring("/file/".length()));
            if (bytes == null) {
                return new MockResponse().setResponseCode(404).setBody("文件不存在");
            }
            return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody(new Buffer().write(bytes));
        });
    }

    /** The school whose session the token is, as the upload's owner; uploads without one are refused. */
    private static String schoolOf(SchoolServer server, String token) {
        for (JsonElement school : server.data.getAsJsonArray("schools")) {
            String code = school.getAsJsonObject().get("school_code").getAsString();
            try {
                server.sessions.school(code, token);
                return code;
            } catch (Sessions.Forbidden e) {
                // another school's token, or none
            }
        }
        throw new Sessions.Forbidden("invalid school token");
    }

    private static MockResponse reply(int status, String msg, JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("msg", msg);
        if (data != null) {
            body.add("data", data);
        }
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart form by name; the file's name goes under "filename". */
    private static Map<String, byte[]> parts(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = call.header("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        byte[] body = call.request.getBody().readByteArray();
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            if (name != null) {
                parts.put(name, content);
            }
            String filename = attribute(headers, "filename");
            if (filename != null) {
                parts.put("filename", filename.getBytes(StandardCharsets.UTF_8));
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + name.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
