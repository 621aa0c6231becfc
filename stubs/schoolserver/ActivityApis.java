/*
 * Part of the stand-in school server: school activities (activity/*), moral-education (type 1, by category) and
 * subject activities (type 2, by course), for grades or classes; the school's activity categories and the
 * teacher's courses and classes to publish to (school_public/school_info, school_public/renke_course_class_linkage);
 * and the activities' place (module 2) in the message feed pm_new/list_app_v5_1. The activity pages themselves
 * are web pages of the platform.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registers activity handlers over a per-school store in the server's activity module, refusing
 * schools that have none, with grades, classes, courses, teachers and teaching links read from the
 * school record and the caller's teacher id from the session's teacher record. Those lookups give
 * the grades, courses and classes a teacher may target, and let activity/add refuse unknown
 * categories, courses, grades or classes before appending a record with the next id. The feed
 * keeps the handler server.api returned for pm_new/list_app_v5_1 and passes other modules to it;
 * module 2 lists activities from the array's end backwards, ten below last_id, with last_id -1
 * when none remain.
 */
class ActivityApis {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
            .withZone(ZoneId.of("Asia/Shanghai"));
    private static final int FEED_MODULE = 2;
    private static final int FEED_PAGE = 10;

    static void register(final SchoolServer server) {
        server.api("school_public/school_info", call -> {
            JsonObject school = server.school(call.school().schoolCode);
            JsonObject data = new JsonObject();
            data.add("school_name", school.get("school_name"));
            data.add("activity_category", store(server, call).getAsJsonArray("categories"));
            return data;
        });
        server.api("activity/class_course_list", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            int teacherId = teacherId(server, call);
            boolean subject = "1".equals(call.param("type"));
            JsonArray grades = new JsonArray();
            for (JsonElement l : store.getAsJsonArray("grade_leaders")) {
                JsonObject leader = l.getAsJsonObject();
                boolean head = "1".equals(leader.get("is_leader").getAsString());
                if (leader.get("teacher_id").getAsInt() != teacherId || !(subject || head)) {
                    continue;
                }
                JsonObject grade = InterestApis.byId(school.getAsJsonArray("grades"), "grade_id", leader.get("grade_id").getAsInt());
                JsonArray courses = new JsonArray();
                for (JsonElement c : school.getAsJsonArray("courses")) {
                    JsonObject course = c.getAsJsonObject();
                    int courseId = course.get("course_id").getAsInt();
                    if (subject && (head ? taughtInGrade(school, grade, courseId)
                            : InterestApis.contains(leader.getAsJsonArray("course_ids"), courseId))) {
                        courses.add(idName(course, "course_id", "course_name"));
                    }
                }
                JsonObject entry = idName(grade, "grade_id", "grade_name");
                entry.add("is_leader", leader.get("is_leader"));
                entry.add("course_list", courses);
                grades.add(entry);
            }
            JsonArray classes = new JsonArray();
            for (JsonElement k : school.getAsJsonArray("classes")) {
                JsonObject klass = k.getAsJsonObject();
                if (subject) {
                    for (JsonObject course : taught(school, teacherId, klass.get("class_id").getAsInt())) {
                        JsonObject entry = idName(klass, "class_id", "class_name");
                        entry.addProperty("course_id", course.get("course_id").getAsString());
                        entry.add("course_name", course.get("course_name"));
                        classes.add(entry);
                    }
                } else if (klass.get("head_teacher").getAsInt() == teacherId) {
                    JsonObject entry = idName(klass, "class_id", "class_name");
                    entry.addProperty("course_id", "0");
                    entry.addProperty("course_name", "");
                    classes.add(entry);
                }
            }
            if (grades.size() == 0 && classes.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无任教年级和班级");
            }
            JsonObject data = new JsonObject();
            data.add("grade_list", grades);
            data.add("class_list", classes);
            return data;
        });
        server.api("school_public/renke_course_class_linkage", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            int teacherId = teacherId(server, call);
            int courseId = call.intParam("course_id", 0);
            JsonArray courses = new JsonArray();
            Set<Integer> seen = new HashSet<>();
            JsonArray classes = new JsonArray();
            for (JsonElement k : school.getAsJsonArray("classes")) {
                JsonObject klass = k.getAsJsonObject();
                for (JsonObject course : taught(school, teacherId, klass.get("class_id").getAsInt())) {
                    if (seen.add(course.get("course_id").getAsInt())) {
                        courses.add(idName(course, "course_id", "course_name"));
                    }
                    if (courseId == 0 || courseId == course.get("course_id").getAsInt()) {
                        classes.add(classEntry(school, klass));
                    }
                }
            }
            JsonArray layered = new JsonArray();
            for (JsonElement k : store.getAsJsonArray("layered_classes")) {
                JsonObject klass = k.getAsJsonObject();
                if (klass.get("teacher_id").getAsInt() == teacherId
                        && (courseId == 0 || courseId == klass.get("course_id").getAsInt())) {
                    layered.add(classEntry(school, klass));
                }
            }
            if (courses.size() == 0) {
                throw new SchoolServer.Refused(0, "您暂无任教课程");
            }
            JsonObject data = new JsonObject();
            data.add("course", courses);
            data.add("class_list", classes);
            data.add("layered_class_list", layered);
            return data;
        });
        server.api("activity/add", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            int type = call.intParam("type", 0);
            if (type != 1 && type != 2) {
                throw new SchoolServer.Refused(-1, "活动类型错误");
            }
            String title = call.required("title", "活动名称不能为空");
            String target = call.required("target", "活动目标不能为空");
            call.required("subclass_id", "请选择活动类型");
            int subclassId = call.intParam("subclass_id", 0);
            if (subclassName(store, school, type, subclassId) == null) {
                throw new SchoolServer.Refused(-1, "活动类型不存在");
            }
            String object = call.required("object", "请选择活动对象");
            int objectType = call.intParam("object_type", 2);
            int layered = call.intParam("is_layered", 0);
            JsonObject activity = new JsonObject();
            activity.addProperty("object_type", objectType);
            activity.addProperty("object", object);
            activity.addProperty("is_layered", layered);
            objectNames(store, school, activity);
            int start = call.intParam("start_time", 0);
            int end = call.intParam("end_time", 0);
            if (start <= 0 || end <= 0) {
                throw new SchoolServer.Refused(-1, "请选择活动时间");
            }
            if (end < start) {
                throw new SchoolServer.Refused(-1, "结束时间不能早于开始时间");
            }
            JsonArray activities = store.getAsJsonArray("activities");
            activity.addProperty("id", SchoolServer.nextId(activities, "id"));
            activity.addProperty("type", type);
            activity.addProperty("title", title);
            activity.addProperty("target", target);
            activity.addProperty("subclass_id", subclassId);
            activity.addProperty("content", call.param("content") == null ? "" : call.param("content"));
            for (String flag : new String[]{"is_feedback", "is_summary", "is_comment"}) {
                activity.addProperty(flag, call.intParam(flag, 0));
            }
            activity.addProperty("start_time", start);
            activity.addProperty("end_time", end);
            activity.addProperty("teacher_id", teacherId(server, call));
            activity.addProperty("create", System.currentTimeMillis() / 1000);
            activities.add(activity);
            return new JsonObject();
        });
        final SchoolServer.Api otherModules = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            if (call.intParam("module_id", 0) != FEED_MODULE) {
                if (otherModules == null) {
                    throw new SchoolServer.Refused(0, "暂无消息");
                }
                return otherModules.handle(call);
            }
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            int lastId = call.intParam("last_id", 0);
            JsonArray activities = store.getAsJsonArray("activities");
            JsonArray list = new JsonArray();
            int remaining = 0;
            for (int i = activities.size() - 1; i >= 0; i--) {
                JsonObject activity = activities.get(i).getAsJsonObject();
                if (lastId > 0 && activity.get("id").getAsInt() >= lastId) {
                    continue;
                }
                if (list.size() < FEED_PAGE) {
                    list.add(feedEntry(store, school, activity));
                } else {
                    remaining++;
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无活动");
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_id", remaining == 0 ? -1
                    : list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt());
            data.add("list", list);
            return data;
        });
    }

    private static JsonObject store(SchoolServer server, Call call) {
        JsonObject module = server.module("activity");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            throw new SchoolServer.Refused(0, "本校暂未开展活动");
        }
        return module.getAsJsonObject(code);
    }

    private static int teacherId(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        return AccountApis.teacher(server, server.school(session.schoolCode), session.userId).get("teacher_id").getAsInt();
    }

    /** The courses the teacher teaches in the class. */
    private static List<JsonObject> taught(JsonObject school, int teacherId, int classId) {
        List<JsonObject> courses = new ArrayList<>();
        for (JsonElement t : school.getAsJsonArray("teaching")) {
            JsonObject teaching = t.getAsJsonObject();
            if (teaching.get("teacher_id").getAsInt() == teacherId && teaching.get("class_id").getAsInt() == classId) {
                courses.add(InterestApis.byId(school.getAsJsonArray("courses"), "course_id", teaching.get("course_id").getAsInt()));
            }
        }
        return courses;
    }

    private static boolean taughtInGrade(JsonObject school, JsonObject grade, int courseId) {
        for (JsonElement t : school.getAsJsonArray("teaching")) {
            JsonObject teaching = t.getAsJsonObject();
            JsonObject klass = InterestApis.byId(school.getAsJsonArray("classes"), "class_id", teaching.get("class_id").getAsInt());
            if (teaching.get("course_id").getAsInt() == courseId
                    && klass.get("grade_id").getAsInt() == grade.get("grade_id").getAsInt()) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject idName(JsonObject record, String idKey, String nameKey) {
        JsonObject entry = new JsonObject();
        entry.addProperty(idKey, record.get(idKey).getAsString());
        entry.add(nameKey, record.get(nameKey));
        return entry;
    }

    /** A class as the target lists show it: its grade's name, and its own name without the grade's. */
    private static JsonObject classEntry(JsonObject school, JsonObject klass) {
        String gradeName = InterestApis.byId(school.getAsJsonArray("grades"), "grade_id", klass.get("grade_id").getAsInt())
                .get("grade_name").getAsString();
        String className = klass.get("class_name").getAsString();
        JsonObject entry = new JsonObject();
        entry.addProperty("class_id", klass.get("class_id").getAsString());
        entry.addProperty("class_name", className.startsWith(gradeName) ? className.substring(gradeName.length()) : className);
        entry.addProperty("grade_name", gradeName);
        return entry;
    }

    private static String subclassName(JsonObject store, JsonObject school, int type, int subclassId) {
        JsonObject subclass = type == 1 ? InterestApis.byId(store.getAsJsonArray("categories"), "id", subclassId)
                : InterestApis.byId(school.getAsJsonArray("courses"), "course_id", subclassId);
        return subclass == null ? null : subclass.get(type == 1 ? "name" : "course_name").getAsString();
    }

    /** Names the activity's grades (object_type 1) or classes (2; layered classes when is_layered), refusing unknown ones. */
    private static String objectNames(JsonObject store, JsonObject school, JsonObject activity) {
        StringBuilder names = new StringBuilder();
        for (String id : activity.get("object").getAsString().split(",")) {
            JsonObject record;
            String name;
            try {
                int objectId = Integer.parseInt(id.trim());
                if (activity.get("object_type").getAsInt() == 1) {
                    record = InterestApis.byId(school.getAsJsonArray("grades"), "grade_id", objectId);
                    name = "grade_name";
                } else {
                    record = InterestApis.byId(activity.get("is_layered").getAsInt() == 1 ? store.getAsJsonArray("layered_classes")
                            : school.getAsJsonArray("classes"), "class_id", objectId);
                    name = "class_name";
                }
            } catch (NumberFormatException e) {
                record = null;
                name = null;
            }
            if (record == null) {
                throw new SchoolServer.Refused(-1, "活动对象不存在");
            }
            names.append(names.length() == 0 ? "" : "、").append(record.get(name).getAsString());
        }
        return names.toString();
    }

    private static JsonObject feedEntry(JsonObject store, JsonObject school, JsonObject activity) {
        int type = activity.get("type").getAsInt();
        JsonObject teacher = InterestApis.byId(school.getAsJsonArray("teachers"), "teacher_id", activity.get("teacher_id").getAsInt());
        JsonObject detail = new JsonObject();
        detail.add("title", activity.get("title"));
        detail.add("target", activity.get("target"));
        detail.addProperty("type_name", type == 1 ? "德育活动" : "学科活动");
        detail.addProperty("subclass_name", subclassName(store, school, type, activity.get("subclass_id").getAsInt()));
        detail.addProperty("start_end_time", TIME.format(Instant.ofEpochSecond(activity.get("start_time").getAsLong()))
                + "~" + TIME.format(Instant.ofEpochSecond(activity.get("end_time").getAsLong())));
        detail.addProperty("exist_vote", 0);
        detail.addProperty("object", objectNames(store, school, activity));
        detail.addProperty("finish", activity.get("end_time").getAsLong() < System.currentTimeMillis() / 1000 ? 1 : 0);
        detail.addProperty("is_read", 0);
        JsonObject entry = new JsonObject();
        entry.add("id", activity.get("id"));
        entry.addProperty("module_name", "活动");
        entry.add("teacher_name", teacher.get("name"));
        entry.addProperty("function_id", type == 1 ? 6 : 7);
        entry.add("avatar", teacher.get("avatar"));
        entry.addProperty("parameter", "id=" + activity.get("id").getAsInt());
        entry.add("sex", teacher.get("sex"));
        entry.add("create", activity.get("create"));
        entry.addProperty("detail", detail.toString());
        entry.addProperty("url", "app/activity/app_activity/detail?id=" + activity.get("id").getAsInt());
        return entry;
    }
}
