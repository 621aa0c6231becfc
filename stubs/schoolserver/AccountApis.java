/*
 * Part of the stand-in school server: the cloud account, its school relations, logging into a school,
 * the teacher's own info, push registration, logging out, and the app-update check.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers handlers that read and change the server's JSON data and sessions: a matching username
 * and password open a user session and return its token, the call's account lists its school
 * relations, and a school code plus user id found among those relations opens a school session.
 * The school_public handlers work on that school session, storing a push id on the teacher record
 * found by teacher, which refuses unknown ids, and logout closes the session named by the k12token
 * header. Refusals are thrown as SchoolServer.Refused, and the update check returns the
 * highest-numbered version for the app and platform given.
 */
class AccountApis {

    static void register(final SchoolServer server) {
        server.api("cloud/member/login", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String username = call.required("username", "请输入用户名");
                String password = call.required("password", "请输入密码");
                for (JsonElement element : server.data.getAsJsonArray("accounts")) {
                    JsonObject account = element.getAsJsonObject();
                    if (username.equals(account.get("username").getAsString())) {
                        if (!password.equals(account.get("password").getAsString())) {
                            break;
                        }
                        JsonObject user = new JsonObject();
                        for (String key : new String[]{"kid", "nick_name", "mobile", "email", "avatar", "user_type"}) {
                            user.add(key, account.get(key));
                        }
                        user.addProperty("token", server.sessions.openUser(account.get("kid").getAsString()));
                        user.addProperty("file", server.url("/file/"));
                        user.addProperty("file_up", server.url("/file_up/"));
                        return user;
                    }
                }
                throw new SchoolServer.Refused(-1, "用户名或密码错误");
            }
        });
        server.api("cloud/index_relation_list", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject account = call.account();
                if (!account.get("kid").getAsString().equals(call.param("kid"))) {
                    throw new SchoolServer.Refused(-1, "账号不匹配");
                }
                JsonArray list = new JsonArray();
                for (JsonElement element : account.getAsJsonArray("relations")) {
                    JsonObject relation = element.getAsJsonObject().deepCopy();
                    relation.addProperty("school_name", server.school(relation.get("school_code").getAsString())
                            .get("school_name").getAsString());
                    relation.addProperty("user_type", call.intParam("user_type", 1));
                    relation.addProperty("status", 1);
                    list.add(relation);
                }
                if (list.size() == 0) {
                    throw new SchoolServer.Refused(0, "没有找到该用户");
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("school/identity/login", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject account = call.account();
                String schoolCode = call.required("school_code", "缺少学校");
                int userId = call.intParam("user_id", 0);
                for (JsonElement element : account.getAsJsonArray("relations")) {
                    JsonObject relation = element.getAsJsonObject();
                    if (schoolCode.equals(relation.get("school_code").getAsString())
                            && userId == relation.get("user_id").getAsInt()) {
                        JsonObject data = new JsonObject();
                        data.addProperty("school_token",
                                server.sessions.openSchool(account.get("kid").getAsString(), schoolCode, userId));
                        return data;
                    }
                }
                throw new SchoolServer.Refused(-1, "您不是该学校的用户");
            }
        });
        server.api("school_public/login_app", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                call.school();
                return new JsonObject();
            }
        });
        server.api("school_public/my_info", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject school = server.school(session.schoolCode);
                JsonObject info = new JsonObject();
                info.addProperty("user_id", session.userId);
                info.addProperty("school_code", session.schoolCode);
                info.add("school_name", school.get("school_name"));
                info.add("stage", school.get("stage"));
                info.addProperty("im_url", server.url("/im"));
                info.addProperty("im_server", server.url("/im/socket").replaceFirst("^http", "ws"));
                info.addProperty("file", server.url("/file/"));
                info.add("details", teacher(server, school, session.userId));
                return info;
            }
        });
        server.api("school_public/reg_jpush", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                teacher(server, server.school(session.schoolCode), session.userId)
                        .addProperty("registration_id", call.required("registration_id", "缺少推送id"));
                return new JsonObject();
            }
        });
        server.api("school_public/logout_app", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                call.school();
                server.sessions.close(call.header("k12token"));
                return new JsonObject();
            }
        });
        server.path("/v1/public/getLast", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject last = null;
                for (JsonElement element : server.data.getAsJsonArray("app_versions")) {
                    JsonObject version = element.getAsJsonObject();
                    if (version.get("app_id").getAsString().equals(call.param("app_id"))
                            && version.get("platform_id").getAsString().equals(call.param("platform_id"))
                            && (last == null || version.get("number").getAsInt() > last.get("number").getAsInt())) {
                        last = version;
                    }
                }
                if (last == null) {
                    throw new SchoolServer.Refused(0, "没有版本信息");
                }
                return last;
            }
        });
    }

    /** The teacher with this user id in the school. */
    static JsonObject teacher(SchoolServer server, JsonObject school, int userId) {
        for (JsonElement element : server.array(school, "teachers")) {
            if (element.getAsJsonObject().get("user_id").getAsInt() == userId) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "教师不存在");
    }
}
