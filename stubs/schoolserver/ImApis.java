/*
 * Part of the stand-in school server: the IM server. The chat contacts (im/teacher_list, im/parent_list through
 * the gateway), the chat socket (/im/socket: the login that names the account, the heartbeat "1", messages relayed
 * to the other teacher's socket or kept for the receiver until it fetches them or signs in again) and the IM http
 * apis (/im/message/getofflineinfo.json, /im/message/gethistory.json). Messages are kept per school in the module
 * "im" (seeded from school-data/im.json), one record per receiver: a teacher's user id, or the student whose
 * parents are written to.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

class ImApis {

    private final SchoolServer server;
    /** The signed-in sockets by "school code:user id". */
    private final Map<String, WebSocket> sockets = new HashMap<>();

    private ImApis(SchoolServer server) {
        this.server = server;
    }

    static void register(final SchoolServer server) {
        final ImApis im = new ImApis(server);
        server.api("im/teacher_list", call -> im.teacherList(call.school()));
        server.api("im/parent_list", call -> im.parentList(call.school()));
        server.path("/im/socket", call -> new MockResponse().withWebSocketUpgrade(im.new Socket()));
        server.path("/im/message/getofflineinfo.json", im::offlineInfo);
        server.path("/im/message/gethistory.json", im::history);
    }

    private JsonObject teacherList(Sessions.SchoolSession session) {
        JsonObject letters = store(session.schoolCode).getAsJsonObject("first_letters");
        JsonArray list = new JsonArray();
        for (JsonElement element : server.array(server.school(session.schoolCode), "teachers")) {
            JsonObject teacher = element.getAsJsonObject();
            JsonObject contact = new JsonObject();
            for (String key : new String[]{"user_id", "teacher_id", "name", "avatar", "sex"}) {
                contact.add(key, teacher.get(key));
            }
            String userId = teacher.get("user_id").getAsString();
            contact.addProperty("first_letter", letters != null && letters.has(userId) ? letters.get(userId).getAsString() : "");
            JsonArray groups = new JsonArray();
            addGroups(groups, teacher.getAsJsonArray("group"), 1);
            addGroups(groups, teacher.getAsJsonArray("lead_group"), 2);
            contact.add("group", groups);
            list.add(contact);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    private static void addGroups(JsonArray groups, JsonArray teacherGroups, int type) {
        if (teacherGroups == null) {
            return;
        }
        for (JsonElement element : teacherGroups) {
            JsonObject group = new JsonObject();
            group.addProperty("id", element.getAsJsonObject().get("group_id").getAsString());
            group.addProperty("name", element.getAsJsonObject().get("group_name").getAsString());
            group.addProperty("type", type);
            groups.add(group);
        }
    }

    /** The students of the classes the teacher teaches or heads, each with the parents bound to it. */
    private Object parentList(Sessions.SchoolSession session) {
        JsonObject school = server.school(session.schoolCode);
        int teacherId = AccountApis.teacher(server, school, session.userId).get("teacher_id").getAsInt();
        JsonArray list = new JsonArray();
        for (JsonElement classElement : server.array(school, "classes")) {
            JsonObject schoolClass = classElement.getAsJsonObject();
            if (!teachesClass(school, teacherId, schoolClass)) {
                continue;
            }
            for (JsonElement studentElement : server.array(school, "students")) {
                JsonObject student = studentElement.getAsJsonObject();
                if (student.get("class_id").getAsInt() != schoolClass.get("class_id").getAsInt()) {
                    continue;
                }
                JsonObject contact = new JsonObject();
                for (String key : new String[]{"user_id", "name", "sex", "class_id"}) {
                    contact.add(key, student.get(key));
                }
                contact.addProperty("avatar", "");
                contact.add("class_name", schoolClass.get("class_name"));
                JsonArray parents = new JsonArray();
                for (JsonElement parentElement : server.array(school, "parents")) {
                    JsonObject parent = parentElement.getAsJsonObject();
                    if (parent.get("student_id").getAsInt() == student.get("student_id").getAsInt()) {
                        JsonObject entry = new JsonObject();
                        entry.add("user_id", parent.get("user_id"));
                        entry.addProperty("identity", String.valueOf(parentType(parent)));
                        entry.add("mobile", parent.get("mobile"));
                        parents.add(entry);
                    }
                }
                contact.add("parent_list", parents);
                list.add(contact);
            }
        }
        if (list.size() == 0) {
            // the contact sync reads HTTP 204 as "no students": it clears the ones it kept
            return new MockResponse().setResponseCode(204);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("moving_list", new JsonArray());
        return data;
    }

    private boolean teachesClass(JsonObject school, int teacherId, JsonObject schoolClass) {
        int classId = schoolClass.get("class_id").getAsInt();
        if (schoolClass.has("head_teacher") && schoolClass.get("head_teacher").getAsInt() == teacherId) {
            return true;
        }
        for (JsonElement element : server.array(school, "teaching")) {
            JsonObject teaching = element.getAsJsonObject();
            if (teaching.get("teacher_id").getAsInt() == teacherId && teaching.get("class_id").getAsInt() == classId) {
                return true;
            }
        }
        return false;
    }

    /** The parent's type as the app reads it: 1 father, 2 mother, 3 another relative. */
    private static int parentType(JsonObject parent) {
        String relation = parent.has("relation") ? parent.get("relation").getAsString() : "";
        return "父亲".equals(relation) ? 1 : "母亲".equals(relation) ? 2 : 3;
    }

    /** The messages kept for a teacher while away, by sender, handed over once. */
    private Object offlineInfo(Call call) {
        JsonObject account = server.sessions.account(server, call.param("token"));
        String schoolCode = call.required("school_code", "缺少学校");
        String userId = call.required("uid", "缺少用户");
        boolean member = false;
        for (JsonElement element : account.getAsJsonArray("relations")) {
            JsonObject relation = element.getAsJsonObject();
            member |= schoolCode.equals(relation.get("school_code").getAsString())
                    && userId.equals(relation.get("user_id").getAsString());
        }
        if (!member) {
            throw new SchoolServer.Refused(-1, "您不是该学校的用户");
        }
        Map<String, JsonObject> senders = new LinkedHashMap<>();
        for (JsonObject message : takeUndelivered(schoolCode, userId)) {
            String key = message.get("sendtype").getAsString() + ":" + message.get("sendid").getAsString() + ":"
                    + message.get("sid").getAsString();
            JsonObject sender = senders.get(key);
            if (sender == null) {
                sender = new JsonObject();
                for (String field : new String[]{"sendtype", "sendid", "sid", "ptype"}) {
                    sender.add(field, message.get(field));
                }
                sender.add("record", new JsonArray());
                senders.put(key, sender);
            }
            JsonObject record = new JsonObject();
            for (String field : new String[]{"msgid", "data", "type", "voice_length", "created"}) {
                record.add(field, message.get(field));
            }
            sender.getAsJsonArray("record").add(record);
        }
        if (senders.isEmpty()) {
            throw new SchoolServer.Refused(0, "没有离线消息");
        }
        JsonArray list = new JsonArray();
        for (JsonObject sender : senders.values()) {
            list.add(sender);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /** A page (10, newest first) of the chat with a teacher (is_group 0) or with a student's parents (is_group 1). */
    private Object history(Call call) {
        Sessions.SchoolSession session = server.sessions.school(call.param("school_code"), call.param("token"));
        String self = String.valueOf(session.userId);
        String other = call.required("recid", "缺少聊天对象");
        boolean parents = call.intParam("is_group", 0) == 1;
        int offset = Math.max(call.intParam("offset", 0), 0);
        List<JsonObject> chat = new ArrayList<>();
        for (JsonElement element : messages(session.schoolCode)) {
            JsonObject message = element.getAsJsonObject();
            String from = message.get("sendid").getAsString();
            String to = message.get("recid").getAsString();
            boolean teacher = message.get("sendtype").getAsInt() == 1;
            boolean match = parents
                    ? message.get("is_group").getAsInt() == 1 && other.equals(message.get("sid").getAsString())
                    && (teacher ? self.equals(from) : self.equals(to))
                    : message.get("is_group").getAsInt() == 0 && teacher
                    && (self.equals(from) && other.equals(to) || other.equals(from) && self.equals(to));
            if (match) {
                chat.add(message);
            }
        }
        chat.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        if (offset >= chat.size()) {
            throw new SchoolServer.Refused(0, "没有更多消息");
        }
        JsonArray list = new JsonArray();
        int end = Math.min(offset + 10, chat.size());
        for (JsonObject message : chat.subList(offset, end)) {
            JsonObject item = new JsonObject();
            for (String field : new String[]{"msgid", "sendid", "data", "type", "ptype", "created"}) {
                item.add(field, message.get(field));
            }
            item.addProperty("voice_length", message.get("voice_length").getAsString());
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.addProperty("offset", end < chat.size() ? String.valueOf(end) : "-1");
        data.add("list", list);
        return data;
    }

    private JsonObject store(String schoolCode) {
        JsonObject module = server.module("im");
        if (!module.has(schoolCode)) {
            module.add(schoolCode, new JsonObject());
        }
        return module.getAsJsonObject(schoolCode);
    }

    private JsonArray messages(String schoolCode) {
        return server.array(store(schoolCode), "messages");
    }

    /** The messages for this teacher not handed over yet, now marked handed over. */
    private List<JsonObject> takeUndelivered(String schoolCode, String userId) {
        List<JsonObject> taken = new ArrayList<>();
        for (JsonElement element : messages(schoolCode)) {
            JsonObject message = element.getAsJsonObject();
            boolean forTeacher = message.get("is_group").getAsInt() == 0 || message.get("sendtype").getAsInt() == 2;
            if (forTeacher && userId.equals(message.get("recid").getAsString()) && !message.get("delivered").getAsBoolean()) {
                message.addProperty("delivered", true);
                taken.add(message);
            }
        }
        return taken;
    }

    private static JsonObject fromMsg(JsonObject message) {
        JsonObject frame = new JsonObject();
        frame.addProperty("cmd", "fromMsg");
        for (String field : new String[]{"msgid", "sendtype", "sendid", "sid", "ptype", "is_group", "type", "data",
                "voice_length", "created"}) {
            frame.add(field, message.get(field));
        }
        return frame;
    }

    private static String text(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /** A number the app sends as a number or a string; 0 when missing or not a number. */
    private static int number(JsonObject json, String key) {
        try {
            return Integer.parseInt(text(json, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** One app's socket: signs in with its first message, then sends and receives chat messages. */
    private class Socket extends WebSocketListener {

        private String key;
        private String schoolCode;
        private String userId;

        @Override
        public void onMessage(WebSocket socket, String text) {
            synchronized (server) {
                if ("1".equals(text)) {
                    socket.send("1");
                    return;
                }
                JsonObject json;
                try {
                    json = new JsonParser().parse(text).getAsJsonObject();
                } catch (RuntimeException e) {
                    return;
                }
                String cmd = text(json, "cmd");
                if ("login".equals(cmd)) {
                    login(socket, json);
                } else if ("message".equals(cmd)) {
                    if (userId == null) {
                        refuse(socket);
                    } else {
                        relay(socket, json);
                    }
                }
            }
        }

        private void login(WebSocket socket, JsonObject json) {
            try {
                Sessions.SchoolSession session = server.sessions.school(text(json, "school_code"), text(json, "token"));
                if (!String.valueOf(session.userId).equals(text(json, "uid"))) {
                    throw new Sessions.Forbidden("not this account's token");
                }
                schoolCode = session.schoolCode;
                userId = String.valueOf(session.userId);
            } catch (Sessions.Forbidden e) {
                refuse(socket);
                socket.close(1000, "login refused");
                return;
            }
            key = schoolCode + ":" + userId;
            sockets.put(key, socket);
            JsonObject reply = new JsonObject();
            reply.addProperty("cmd", "login");
            reply.addProperty("client_id", UUID.randomUUID().toString().replace("-", ""));
            socket.send(reply.toString());
            for (JsonObject message : takeUndelivered(schoolCode, userId)) {
                socket.send(fromMsg(message).toString());
            }
        }

        private void refuse(WebSocket socket) {
            JsonObject error = new JsonObject();
            error.addProperty("cmd", "error");
            error.addProperty("code", 403);
            error.addProperty("msg", "登录已失效,请重新登录");
            socket.send(error.toString());
        }

        /** rectype 1: to teachers (recid their user ids); 2, 3: to the parents of students (recid the students' ids). */
        private void relay(WebSocket socket, JsonObject json) {
            String msgId = text(json, "msgid");
            String data = text(json, "data");
            int rectype = number(json, "rectype");
            List<String> receivers = new ArrayList<>();
            for (String id : text(json, "recid").split(",")) {
                if (!id.trim().isEmpty()) {
                    receivers.add(id.trim());
                }
            }
            boolean valid = !msgId.isEmpty() && !data.isEmpty() && !receivers.isEmpty() && rectype >= 1 && rectype <= 3;
            for (String id : receivers) {
                valid &= rectype == 1 ? !id.equals(userId) && isMember("teachers", id) : isMember("students", id);
            }
            JsonObject status = new JsonObject();
            status.addProperty("cmd", "sendStatus");
            status.addProperty("msgid", msgId);
            if (!valid) {
                status.addProperty("status", 0);
                socket.send(status.toString());
                return;
            }
            String created = String.valueOf(System.currentTimeMillis());
            for (String id : receivers) {
                JsonObject message = new JsonObject();
                message.addProperty("msgid", msgId);
                message.addProperty("sendtype", 1);
                message.addProperty("sendid", userId);
                message.addProperty("recid", id);
                message.addProperty("sid", rectype == 1 ? "0" : id);
                message.addProperty("ptype", 0);
                message.addProperty("is_group", rectype == 1 ? 0 : 1);
                message.addProperty("type", Math.max(number(json, "type"), 1));
                message.addProperty("data", data);
                message.addProperty("voice_length", number(json, "voice_length"));
                message.addProperty("created", created);
                WebSocket receiver = rectype == 1 ? sockets.get(schoolCode + ":" + id) : null;
                // parents use another app: what is written to them is kept as handed over
                message.addProperty("delivered", rectype != 1 || receiver != null && receiver.send(fromMsg(message).toString()));
                messages(schoolCode).add(message);
            }
            status.addProperty("status", 1);
            socket.send(status.toString());
        }

        private boolean isMember(String list, String userId) {
            for (JsonElement element : server.array(server.school(schoolCode), list)) {
                if (userId.equals(element.getAsJsonObject().get("user_id").getAsString())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            forget(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            forget(socket);
        }

        private void forget(WebSocket socket) {
            synchronized (server) {
                if (key != null && sockets.get(key) == socket) {
                    sockets.remove(key);
                }
            }
        }
    }
}
