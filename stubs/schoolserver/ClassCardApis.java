/*
 * Part of the stand-in school server: class cards (the electronic boards by the classroom doors). The boards a
 * teacher manages and their menus, the notices they show (type 1 school notice, 2 class notice, 3 welcome
 * screen; showing now or past by their times), the class style photos and the face entry switch. Seeded from
 * school-data/classcard.json, per school: {notices, styles, face_entry}. A school leader (a lead group) manages
 * every board; a head teacher the board of their class; other teachers only look at their classes' boards.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

class ClassCardApis {

    private static final int PAGE = 10;

    static void register(final SchoolServer server) {
        server.api("school_public/2b_app_classcard_menu", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            boolean leader = leader(server, school, session.userId);
            JsonArray menu = new JsonArray();
            String[] names = {"班级公告", "校园公告", "欢迎词"};
            for (int function = 1; function <= 3; function++) {
                if (leader || function == 1 && !headOf(school, session.userId).isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("function_id", function);
                    item.addProperty("function_name", names[function - 1]);
                    menu.add(item);
                }
            }
            JsonArray grades = new JsonArray();
            List<Integer> boards = boards(server, school, session.userId);
            for (JsonElement element : school.getAsJsonArray("grades")) {
                JsonObject grade = element.getAsJsonObject();
                JsonArray classes = new JsonArray();
                for (JsonElement c : school.getAsJsonArray("classes")) {
                    JsonObject schoolClass = c.getAsJsonObject();
                    if (schoolClass.get("grade_id").getAsInt() == grade.get("grade_id").getAsInt()
                            && boards.contains(schoolClass.get("class_id").getAsInt())) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("class_id", schoolClass.get("class_id").getAsString());
                        entry.add("class_name", schoolClass.get("class_name"));
                        classes.add(entry);
                    }
                }
                if (classes.size() > 0) {
                    JsonObject entry = new JsonObject();
                    entry.add("grade_name", grade.get("grade_name"));
                    entry.add("class", classes);
                    grades.add(entry);
                }
            }
            if (menu.size() == 0 && grades.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无可管理的班牌");
            }
            JsonObject data = new JsonObject();
            data.add("menu", menu);
            data.add("class", grades);
            return data;
        });
        server.api("school_public/2b_app_classcard_class_menu", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int classId = board(server, school, session.userId, call.intParam("class_id", 0));
            int power = power(server, school, session.userId, classId) ? 1 : 0;
            int leader = leader(server, school, session.userId) ? 1 : 0;
            JsonArray menu = new JsonArray();
            menu.add(menuItem(item(1, "班级公告", 1, power), item(4, "班级风采", 1, power)));
            menu.add(menuItem(item(2, "校园公告", 1, leader)));
            menu.add(menuItem(item(3, "欢迎词", 1, leader)));
            menu.add(menuItem(item(5, "考勤统计", 1, power)));
            JsonObject faces = store(server, session.schoolCode).getAsJsonObject("face_entry");
            String key = String.valueOf(classId);
            menu.add(menuItem(item(6, "人脸录入", faces.has(key) ? faces.get(key).getAsInt() : 0, power)));
            JsonObject data = new JsonObject();
            data.add("menu", menu);
            return data;
        });
        server.api("school_public/face_entry_set", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int classId = managed(server, school, session.userId, call.intParam("class_id", 0));
            store(server, session.schoolCode).getAsJsonObject("face_entry")
                    .addProperty(String.valueOf(classId), call.intParam("status", 0) == 1 ? 1 : 0);
            return new JsonObject();
        });

        server.api("classcard/notice/list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int type = type(call);
            List<Integer> classes = new ArrayList<>();
            if (call.param("class_id") != null && !call.param("class_id").isEmpty()) {
                classes.add(board(server, school, session.userId, call.intParam("class_id", 0)));
            } else {
                classes.addAll(boards(server, school, session.userId));
            }
            int past = call.intParam("past", -1);
            int lastId = call.intParam("last_id", 0);
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> matched = new ArrayList<>();
            for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("notices")) {
                JsonObject notice = element.getAsJsonObject();
                long end = notice.get("end_time").getAsLong();
                boolean ended = end != 0 && end < now;
                if (notice.get("type").getAsInt() == type && (past == -1 || ended == (past == 1))
                        && reaches(notice, classes) && (lastId <= 0 || notice.get("id").getAsInt() < lastId)) {
                    matched.add(notice);
                }
            }
            matched.sort((a, b) -> b.get("id").getAsInt() - a.get("id").getAsInt());
            if (matched.isEmpty()) {
                throw new SchoolServer.Refused(0, lastId > 0 ? "暂无更多数据" : "暂无公告");
            }
            JsonArray list = new JsonArray();
            for (JsonObject notice : matched.subList(0, Math.min(PAGE, matched.size()))) {
                list.add(shown(server, school, session.userId, notice));
            }
            JsonObject pagenation = new JsonObject();
            pagenation.addProperty("last_id", matched.size() > PAGE ? matched.get(PAGE - 1).get("id").getAsInt() : -1);
            JsonObject data = new JsonObject();
            data.add("pagenation", pagenation);
            data.add("list", list);
            return new SchoolServer.Page(data, matched.size());
        });
        server.api("classcard/notice/details", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonObject notice = notice(server, session, call.intParam("notice_id", 0));
            if (!reaches(notice, boards(server, school, session.userId))) {
                throw new SchoolServer.Refused(-1, "您无权查看该公告");
            }
            return shown(server, school, session.userId, notice);
        });
        server.api("classcard/notice/del", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonObject notice = notice(server, session, call.intParam("notice_id", 0));
            if (!mayDelete(server, school, session.userId, notice)) {
                throw new SchoolServer.Refused(-1, "您没有删除该公告的权限");
            }
            JsonArray classes = notice.getAsJsonArray("class_ids");
            String classId = call.param("class_id");
            if (classId != null && !classId.isEmpty()) {
                boolean removed = false;
                for (int i = classes.size() - 1; i >= 0; i--) {
                    if (classes.get(i).getAsString().equals(classId.trim())) {
                        classes.remove(i);
                        removed = true;
                    }
                }
                if (!removed) {
                    throw new SchoolServer.Refused(-1, "该公告不在此班牌上");
                }
            }
            if (classId == null || classId.isEmpty() || classes.size() == 0) {
                store(server, session.schoolCode).getAsJsonArray("notices").remove(notice);
            }
            return new JsonObject();
        });
        server.api("classcard/notice/object", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            List<Integer> allowed = publishable(server, school, session.userId, type(call));
            JsonArray grades = new JsonArray();
            for (JsonElement element : school.getAsJsonArray("grades")) {
                JsonObject grade = element.getAsJsonObject();
                String gradeName = grade.get("grade_name").getAsString();
                JsonArray classes = new JsonArray();
                for (JsonElement c : school.getAsJsonArray("classes")) {
                    JsonObject schoolClass = c.getAsJsonObject();
                    if (schoolClass.get("grade_id").getAsInt() == grade.get("grade_id").getAsInt()
                            && allowed.contains(schoolClass.get("class_id").getAsInt())) {
                        String name = schoolClass.get("class_name").getAsString();
                        JsonObject entry = new JsonObject();
                        entry.add("class_id", schoolClass.get("class_id"));
                        entry.addProperty("class_name", name.startsWith(gradeName) ? name.substring(gradeName.length()) : name);
                        classes.add(entry);
                    }
                }
                if (classes.size() > 0) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("grade_name", gradeName);
                    entry.add("class_list", classes);
                    grades.add(entry);
                }
            }
            JsonObject data = new JsonObject();
            data.add("grade", grades);
            data.add("color", server.module("classcard").getAsJsonArray("colors").deepCopy());
            return data;
        });
        server.api("classcard/notice/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int type = type(call);
            String title = call.param("title") == null ? "" : call.param("title").trim();
            String picKey = call.param("pic_key") == null ? "" : call.param("pic_key");
            if (title.isEmpty() && picKey.isEmpty()) {
                throw new SchoolServer.Refused(-1, "发布内容不能为空");
            }
            List<Integer> allowed = publishable(server, school, session.userId, type);
            JsonArray classes = new JsonArray();
            for (String id : call.required("class_ids", "请选择发布设备").split(",")) {
                int classId;
                try {
                    classId = Integer.parseInt(id.trim());
                } catch (NumberFormatException e) {
                    throw new SchoolServer.Refused(-1, "班牌不存在");
                }
                if (!allowed.contains(classId)) {
                    throw new SchoolServer.Refused(-1, "您不能向该班牌发布");
                }
                classes.add(classId);
            }
            long start = time(call.param("start_time"));
            long end = time(call.param("end_time"));
            if ((start == 0) != (end == 0) || type == 3 && start == 0) {
                throw new SchoolServer.Refused(-1, "请选择显示时间");
            }
            if (end != 0 && end <= start) {
                throw new SchoolServer.Refused(-1, "结束时间必须大于开始时间");
            }
            JsonArray notices = store(server, session.schoolCode).getAsJsonArray("notices");
            JsonObject notice = new JsonObject();
            notice.addProperty("id", SchoolServer.nextId(notices, "id"));
            notice.addProperty("type", type);
            notice.addProperty("teacher_id", session.userId);
            notice.add("class_ids", classes);
            notice.addProperty("start_time", start);
            notice.addProperty("end_time", end);
            notice.addProperty("pic_key", picKey);
            notice.addProperty("background", call.param("background") == null ? "" : call.param("background"));
            notice.addProperty("title", title);
            notices.add(notice);
            JsonObject data = new JsonObject();
            data.add("id", notice.get("id"));
            return data;
        });

        server.api("classcard/class_style/list", call -> {
            Sessions.SchoolSession session = call.school();
            int classId = board(server, server.school(session.schoolCode), session.userId, call.intParam("class_id", 0));
            JsonArray list = new JsonArray();
            for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("styles")) {
                if (element.getAsJsonObject().get("class_id").getAsInt() == classId) {
                    JsonObject style = new JsonObject();
                    style.add("id", element.getAsJsonObject().get("id"));
                    style.add("pic_url", element.getAsJsonObject().get("pic_url"));
                    list.add(style);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("classcard/class_style/setting", call -> {
            Sessions.SchoolSession session = call.school();
            int classId = managed(server, server.school(session.schoolCode), session.userId, call.intParam("class_id", 0));
            JsonArray urls;
            try {
                urls = new JsonParser().parse(call.required("data_json", "请选择图片")).getAsJsonArray();
            } catch (IllegalStateException | com.google.gson.JsonParseException e) {
                throw new SchoolServer.Refused(-1, "图片格式错误");
            }
            JsonArray styles = store(server, session.schoolCode).getAsJsonArray("styles");
            int count = 0;
            for (JsonElement style : styles) {
                count += style.getAsJsonObject().get("class_id").getAsInt() == classId ? 1 : 0;
            }
            if (urls.size() == 0) {
                throw new SchoolServer.Refused(-1, "请选择图片");
            }
            if (count + urls.size() > 50) {
                throw new SchoolServer.Refused(-1, "每个班级最多50张风采照片");
            }
            for (JsonElement url : urls) {
                JsonObject style = new JsonObject();
                style.addProperty("id", SchoolServer.nextId(styles, "id"));
                style.addProperty("class_id", classId);
                style.add("pic_url", url);
                styles.add(style);
            }
            return new JsonObject();
        });
        server.api("classcard/class_style/del", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonArray styles = store(server, session.schoolCode).getAsJsonArray("styles");
            List<JsonObject> removed = new ArrayList<>();
            for (String id : call.required("pic_ids", "请选择需要删除的图片").split(",")) {
                JsonObject found = null;
                for (JsonElement style : styles) {
                    if (style.getAsJsonObject().get("id").getAsString().equals(id.trim())) {
                        found = style.getAsJsonObject();
                    }
                }
                if (found == null) {
                    throw new SchoolServer.Refused(-1, "图片不存在");
                }
                managed(server, school, session.userId, found.get("class_id").getAsInt());
                removed.add(found);
            }
            for (JsonObject style : removed) {
                styles.remove(style);
            }
            return new JsonObject();
        });
    }

    /** The school's class card store: {notices, styles, face_entry}. */
    private static JsonObject store(SchoolServer server, String schoolCode) {
        JsonObject module = server.module("classcard");
        if (!module.has(schoolCode)) {
            module.add(schoolCode, new JsonObject());
        }
        JsonObject store = module.getAsJsonObject(schoolCode);
        server.array(store, "notices");
        server.array(store, "styles");
        if (!store.has("face_entry")) {
            store.add("face_entry", new JsonObject());
        }
        return store;
    }

    private static int type(Call call) {
        int type = call.intParam("type", 0);
        if (type < 1 || type > 3) {
            throw new SchoolServer.Refused(-1, "参数错误: type");
        }
        return type;
    }

    /** A time as the app sends it ("yyyy-MM-dd HH:mm") in seconds, 0 when not sent. */
    private static long time(String text) {
        if (text == null || text.isEmpty()) {
            return 0;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000;
        } catch (ParseException e) {
            throw new SchoolServer.Refused(-1, "时间格式错误");
        }
    }

    private static boolean leader(SchoolServer server, JsonObject school, int userId) {
        return server.array(AccountApis.teacher(server, school, userId), "lead_group").size() > 0;
    }

    private static List<Integer> headOf(JsonObject school, int userId) {
        List<Integer> classes = new ArrayList<>();
        for (JsonElement c : school.getAsJsonArray("classes")) {
            if (c.getAsJsonObject().get("head_teacher").getAsInt() == userId) {
                classes.add(c.getAsJsonObject().get("class_id").getAsInt());
            }
        }
        return classes;
    }

    /** The boards a teacher sees: every class for a leader, else the classes they head or teach. */
    private static List<Integer> boards(SchoolServer server, JsonObject school, int userId) {
        boolean leader = leader(server, school, userId);
        List<Integer> classes = new ArrayList<>();
        for (JsonElement c : school.getAsJsonArray("classes")) {
            int classId = c.getAsJsonObject().get("class_id").getAsInt();
            boolean teaches = leader || c.getAsJsonObject().get("head_teacher").getAsInt() == userId;
            for (JsonElement t : server.array(school, "teaching")) {
                teaches |= t.getAsJsonObject().get("teacher_id").getAsInt() == userId
                        && t.getAsJsonObject().get("class_id").getAsInt() == classId;
            }
            if (teaches) {
                classes.add(classId);
            }
        }
        return classes;
    }

    private static int board(SchoolServer server, JsonObject school, int userId, int classId) {
        if (!boards(server, school, userId).contains(classId)) {
            throw new SchoolServer.Refused(-1, "您不是该班级的老师");
        }
        return classId;
    }

    /** Whether the teacher manages a class's board: a leader, or its head teacher. */
    private static boolean power(SchoolServer server, JsonObject school, int userId, int classId) {
        return leader(server, school, userId) || headOf(school, userId).contains(classId);
    }

    private static int managed(SchoolServer server, JsonObject school, int userId, int classId) {
        if (!power(server, school, userId, board(server, school, userId, classId))) {
            throw new SchoolServer.Refused(-1, "您没有管理该班牌的权限");
        }
        return classId;
    }

    /** The classes a teacher may publish a notice of this type to: school notices and welcomes are a leader's. */
    private static List<Integer> publishable(SchoolServer server, JsonObject school, int userId, int type) {
        if (leader(server, school, userId)) {
            return boards(server, school, userId);
        }
        if (type == 2 && !headOf(school, userId).isEmpty()) {
            return headOf(school, userId);
        }
        throw new SchoolServer.Refused(-1, "您没有发布权限");
    }

    private static boolean mayDelete(SchoolServer server, JsonObject school, int userId, JsonObject notice) {
        return notice.get("teacher_id").getAsInt() == userId || leader(server, school, userId);
    }

    private static boolean reaches(JsonObject notice, List<Integer> classes) {
        for (JsonElement id : notice.getAsJsonArray("class_ids")) {
            if (classes.contains(id.getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject notice(SchoolServer server, Sessions.SchoolSession session, int id) {
        for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("notices")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(0, "该公告不存在或已删除");
    }

    /** A notice as the list and the detail show it. */
    private static JsonObject shown(SchoolServer server, JsonObject school, int userId, JsonObject notice) {
        JsonObject teacher = AccountApis.teacher(server, school, notice.get("teacher_id").getAsInt());
        JsonObject shown = new JsonObject();
        shown.add("id", notice.get("id"));
        shown.add("title", notice.get("title"));
        shown.add("teacher_name", teacher.get("name"));
        shown.add("avatar", teacher.get("avatar"));
        JsonArray object = new JsonArray();
        for (JsonElement id : notice.getAsJsonArray("class_ids")) {
            for (JsonElement c : school.getAsJsonArray("classes")) {
                if (c.getAsJsonObject().get("class_id").getAsInt() == id.getAsInt()) {
                    object.add(c.getAsJsonObject().get("class_name"));
                }
            }
        }
        shown.add("object", object);
        shown.addProperty("start_time", notice.get("start_time").getAsString());
        shown.addProperty("end_time", notice.get("end_time").getAsString());
        shown.add("pic_key", notice.get("pic_key"));
        shown.add("background", notice.get("background"));
        shown.addProperty("power", mayDelete(server, school, userId, notice) ? 1 : 0);
        return shown;
    }

    private static JsonObject item(int functionId, String name, int status, int power) {
        JsonObject item = new JsonObject();
        item.addProperty("function_id", functionId);
        item.addProperty("function_name", name);
        item.addProperty("status", status);
        item.addProperty("power", power);
        return item;
    }

    private static JsonObject menuItem(JsonObject... items) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        JsonObject menu = new JsonObject();
        menu.add("list", list);
        return menu;
    }
}
