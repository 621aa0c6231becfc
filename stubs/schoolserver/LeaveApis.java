/*
 * Part of the stand-in school server: student leave (the leaves parents ask for, which the class's teachers
 * confirm; lists by class, by grade and today's count) and teachers' own leave (ask, edit, revoke, end early,
 * and the auditor's approval). Seed: school-data/leave.json. Also the helpers the affairs and attendance
 * modules share: seeded times relative to today, cursor pages (last_id) and the school's people.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LeaveApis {

    static final int PAGE_SIZE = 10;
    /** The index screen's 请假 page (module 22) of the message feed: student leave (function 19). */
    private static final int FEED_MODULE = 22;
    private static final Pattern SEED_TIME = Pattern.compile("today([+-]\\d+)?(?: (\\d{1,2}):(\\d{2}))?");

    static void register(final SchoolServer server) {
        server.api("student_leave/list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonObject clazz = schoolClass(server, school, call.intParam("class_id", 0));
            int classId = clazz.get("class_id").getAsInt();
            boolean history = "1".equals(call.param("type"));
            long now = now();
            JsonArray todayStudents = new JsonArray();
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject leave : newestFirst(studentLeaves(server, session.schoolCode), "student_leave_id", l -> true)) {
                JsonObject student = person(server, school, "students", "student_id", leave.get("student_id").getAsInt());
                if (student.get("class_id").getAsInt() != classId) {
                    continue;
                }
                if (onLeaveToday(leave) && !todayStudents.contains(student.get("name"))) {
                    todayStudents.add(student.get("name"));
                }
                boolean current = leave.get("cancel_time").getAsLong() == 0 && leave.get("end_time").getAsLong() >= now;
                if (current != history) {
                    items.add(studentLeaveView(server, school, leave, student, clazz));
                }
            }
            JsonObject page = cursorPage(items, "student_leave_id", call.intParam("last_id", 0), "暂无学生请假");
            page.add("today_leave_student", todayStudents);
            return page;
        });
        server.api("student_leave/handle", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonObject leave = find(studentLeaves(server, session.schoolCode), "student_leave_id",
                    call.intParam("student_leave_id", 0), "请假记录不存在");
            JsonObject student = person(server, school, "students", "student_id", leave.get("student_id").getAsInt());
            if (!teachesClass(server, school, session.userId, student.get("class_id").getAsInt())) {
                throw new SchoolServer.Refused(-1, "您不是该班级的老师");
            }
            if (leave.get("status").getAsInt() != 0) {
                throw new SchoolServer.Refused(-1, "该请假已确认");
            }
            leave.addProperty("status", 1);
            leave.addProperty("confirm_teacher_id", teacherId(server, school, session.userId));
            leave.addProperty("confirm_time", now());
            return new JsonObject();
        });
        server.api("student_leave/class_statis", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int gradeId = call.intParam("grade_id", 0);
            JsonArray list = new JsonArray();
            for (JsonElement element : server.array(school, "classes")) {
                JsonObject clazz = element.getAsJsonObject();
                if (clazz.get("grade_id").getAsInt() != gradeId) {
                    continue;
                }
                List<Integer> students = new ArrayList<>();
                for (JsonElement leave : studentLeaves(server, session.schoolCode)) {
                    int studentId = leave.getAsJsonObject().get("student_id").getAsInt();
                    JsonObject student = person(server, school, "students", "student_id", studentId);
                    if (student.get("class_id").getAsInt() == clazz.get("class_id").getAsInt()
                            && onLeaveToday(leave.getAsJsonObject()) && !students.contains(studentId)) {
                        students.add(studentId);
                    }
                }
                JsonObject item = new JsonObject();
                item.add("class_id", clazz.get("class_id"));
                item.add("class_name", clazz.get("class_name"));
                item.addProperty("num", students.size());
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "该年级暂无班级");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.api("manage/leave/list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject leave : newestFirst(teacherLeaves(server, session.schoolCode), "manage_leave_id",
                    l -> l.get("teacher_id").getAsInt() == me)) {
                JsonObject item = copy(leave, "manage_leave_id", "status", "begin_time", "end_time", "cancel_time",
                        "mobile", "remark", "auditor_teacher_id");
                item.add("auditor_teacher_name",
                        person(server, school, "teachers", "teacher_id", leave.get("auditor_teacher_id").getAsInt()).get("name"));
                item.add("reply_list", replies(server, school, leave));
                items.add(item);
            }
            return cursorPage(items, "manage_leave_id", call.intParam("last_id", 0), "暂无请假");
        });
        server.api("manage/leave/admin_list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            List<JsonObject> items = new ArrayList<>();
            JsonArray todayTeachers = new JsonArray();
            for (JsonObject leave : newestFirst(teacherLeaves(server, session.schoolCode), "manage_leave_id",
                    l -> l.get("auditor_teacher_id").getAsInt() == me)) {
                JsonObject teacher = person(server, school, "teachers", "teacher_id", leave.get("teacher_id").getAsInt());
                int status = leave.get("status").getAsInt();
                if ((status == 2 || status == 4) && onLeaveToday(leave) && !todayTeachers.contains(teacher.get("name"))) {
                    todayTeachers.add(teacher.get("name"));
                }
                JsonObject item = copy(leave, "manage_leave_id", "status", "begin_time", "end_time", "cancel_time",
                        "mobile", "remark");
                item.add("teacher_name", teacher.get("name"));
                item.add("teacher_avatar", teacher.get("avatar"));
                item.add("sex", teacher.get("sex"));
                JsonArray replies = leave.getAsJsonArray("reply_list");
                if (replies.size() > 0) {
                    JsonObject reply = replies.get(replies.size() - 1).getAsJsonObject();
                    item.add("reply_time", reply.get("reply_time"));
                    item.add("reply_remark", reply.get("remark"));
                }
                items.add(item);
            }
            JsonObject page = cursorPage(items, "manage_leave_id", call.intParam("last_id", 0), "暂无请假");
            page.add("today_leave_teacher", todayTeachers);
            return page;
        });
        server.api("manage/leave/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonArray leaves = teacherLeaves(server, session.schoolCode);
            JsonObject leave = new JsonObject();
            leave.addProperty("manage_leave_id", SchoolServer.nextId(leaves, "manage_leave_id"));
            leave.addProperty("teacher_id", teacherId(server, school, session.userId));
            fillLeave(server, session, leave, call);
            leave.addProperty("cancel_time", 0);
            leave.addProperty("status", 1);
            leave.add("reply_list", new JsonArray());
            leaves.add(leave);
            JsonObject data = new JsonObject();
            data.add("manage_leave_id", leave.get("manage_leave_id"));
            return data;
        });
        server.api("manage/leave/edit", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject leave = myLeave(server, session, call);
            if (leave.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该请假已处理，不能编辑");
            }
            fillLeave(server, session, leave, call);
            return new JsonObject();
        });
        server.api("manage/leave/del", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject leave = myLeave(server, session, call);
            int status = leave.get("status").getAsInt();
            if ("1".equals(call.param("type"))) {
                if (status != 2 && status != 4) {
                    throw new SchoolServer.Refused(-1, "该请假未批准，不能销假");
                }
                long cancelTime = call.intParam("cancel_time", 0);
                if (cancelTime < leave.get("begin_time").getAsLong()) {
                    throw new SchoolServer.Refused(-1, "销假时间不能早于请假开始时间");
                }
                leave.addProperty("cancel_time", cancelTime);
                leave.addProperty("status", 5);
            } else {
                if (status != 1) {
                    throw new SchoolServer.Refused(-1, "该请假已处理，不能撤销");
                }
                leave.addProperty("status", 0);
            }
            return new JsonObject();
        });
        server.api("manage/leave/handle", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            JsonObject leave = find(teacherLeaves(server, session.schoolCode), "manage_leave_id",
                    call.intParam("manage_leave_id", 0), "请假记录不存在");
            if (leave.get("auditor_teacher_id").getAsInt() != me) {
                throw new SchoolServer.Refused(-1, "您不是该请假的审核人");
            }
            int status = call.intParam("status", 0);
            if (status != 2 && status != 3 && status != 4) {
                throw new SchoolServer.Refused(-1, "处理状态错误");
            }
            if (leave.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该请假已处理");
            }
            String remark = call.param("remark");
            if (status == 4 && (remark == null || remark.trim().isEmpty())) {
                throw new SchoolServer.Refused(-1, "请填写批准条件");
            }
            leave.addProperty("status", status);
            addReply(leave, me, remark);
            return new JsonObject();
        });

        final SchoolServer.Api otherModules = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            if (call.intParam("module_id", 0) == FEED_MODULE) {
                return feed(server, call);
            }
            if (otherModules == null) {
                throw new SchoolServer.Refused(0, "暂无消息");
            }
            return otherModules.handle(call);
        });
    }

    private static JsonArray studentLeaves(SchoolServer server, String schoolCode) {
        return records(server, "leave", schoolCode, "student_leaves", "create_time", "begin_time", "end_time", "cancel_time");
    }

    /**
     * The feed page of module 22: the leaves asked for the students of the teacher's classes, newest first,
     * each as the student who asks and the leave as its detail; last_id is the last one's id, -1 after the last.
     */
    private static JsonObject feed(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        JsonObject school = server.school(session.schoolCode);
        int lastId = call.intParam("last_id", 0);
        JsonArray list = new JsonArray();
        int remaining = 0;
        for (JsonObject leave : newestFirst(studentLeaves(server, session.schoolCode), "student_leave_id", l -> true)) {
            JsonObject student = person(server, school, "students", "student_id", leave.get("student_id").getAsInt());
            int classId = student.get("class_id").getAsInt();
            if ((lastId > 0 && leave.get("student_leave_id").getAsInt() >= lastId)
                    || !teachesClass(server, school, session.userId, classId)) {
                continue;
            }
            if (list.size() == PAGE_SIZE) {
                remaining++;
                continue;
            }
            JsonObject item = new JsonObject();
            item.add("id", leave.get("student_leave_id"));
            item.addProperty("function_id", 19);
            item.addProperty("function_name", "有人请假");
            item.add("teacher_name", student.get("name"));
            item.addProperty("avatar", "");
            item.add("sex", student.get("sex"));
            item.add("create", leave.get("create_time"));
            item.addProperty("parameter", "{}");
            item.addProperty("detail",
                    studentLeaveView(server, school, leave, student, schoolClass(server, school, classId)).toString());
            list.add(item);
        }
        if (list.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无学生请假");
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("last_id", remaining == 0 ? -1 : list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt());
        return data;
    }

    private static JsonArray teacherLeaves(SchoolServer server, String schoolCode) {
        return records(server, "leave", schoolCode, "teacher_leaves", "begin_time", "end_time", "cancel_time");
    }

    private static JsonObject studentLeaveView(SchoolServer server, JsonObject school, JsonObject leave,
                                               JsonObject student, JsonObject clazz) {
        JsonObject item = copy(leave, "student_leave_id", "status", "begin_time", "end_time", "cancel_time", "remark");
        item.add("student_name", student.get("name"));
        item.addProperty("avatar", student.has("avatar") ? student.get("avatar").getAsString() : "");
        item.add("sex", student.get("sex"));
        String mobile = "";
        for (JsonElement parent : server.array(school, "parents")) {
            if (parent.getAsJsonObject().get("student_id").getAsInt() == student.get("student_id").getAsInt()) {
                mobile = parent.getAsJsonObject().get("mobile").getAsString();
                break;
            }
        }
        item.addProperty("mobile", mobile);
        item.add("class_id", clazz.get("class_id"));
        item.add("class_name", clazz.get("class_name"));
        item.addProperty("permission", 1);
        return item;
    }

    private static JsonObject myLeave(SchoolServer server, Sessions.SchoolSession session, Call call) {
        JsonObject school = server.school(session.schoolCode);
        JsonObject leave = find(teacherLeaves(server, session.schoolCode), "manage_leave_id",
                call.intParam("manage_leave_id", 0), "请假记录不存在");
        if (leave.get("teacher_id").getAsInt() != teacherId(server, school, session.userId)) {
            throw new SchoolServer.Refused(-1, "请假记录不存在");
        }
        return leave;
    }

    /** The fields a teacher gives when asking for leave or editing it, checked as the server does. */
    private static void fillLeave(SchoolServer server, Sessions.SchoolSession session, JsonObject leave, Call call) {
        long begin = call.intParam("begin_time", 0);
        long end = call.intParam("end_time", 0);
        if (begin <= 0) {
            throw new SchoolServer.Refused(-1, "请填写开始时间");
        }
        if (end <= 0) {
            throw new SchoolServer.Refused(-1, "请填写结束时间");
        }
        if (end <= begin) {
            throw new SchoolServer.Refused(-1, "结束时间必须大于开始时间");
        }
        String remark = call.required("remark", "请填写请假理由");
        String mobile = call.required("mobile", "请填写联系方式");
        int auditor = call.intParam("auditor_teacher_id", 0);
        if (!auditors(server, session.schoolCode, "15").contains(auditor)
                || auditor == teacherId(server, server.school(session.schoolCode), session.userId)) {
            throw new SchoolServer.Refused(-1, "请选择审核人");
        }
        leave.addProperty("begin_time", begin);
        leave.addProperty("end_time", end);
        leave.addProperty("remark", remark);
        leave.addProperty("mobile", mobile);
        leave.addProperty("auditor_teacher_id", auditor);
    }

    private static boolean onLeaveToday(JsonObject leave) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis() / 1000;
        return leave.get("cancel_time").getAsLong() == 0 && leave.get("begin_time").getAsLong() < start + 86400
                && leave.get("end_time").getAsLong() >= start;
    }

    // ---- helpers shared with the affairs and attendance modules ----

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** A seeded time in seconds: a number as it is, or "today", "today+N HH:mm", "today-N HH:mm" (local time). */
    static long seconds(JsonElement value) {
        if (value.getAsJsonPrimitive().isNumber()) {
            return value.getAsLong();
        }
        return today(value.getAsString()).getTimeInMillis() / 1000;
    }

    static Calendar today(String seed) {
        Matcher matcher = SEED_TIME.matcher(seed);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("seeded time: " + seed);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, matcher.group(2) == null ? 0 : Integer.parseInt(matcher.group(2)));
        calendar.set(Calendar.MINUTE, matcher.group(3) == null ? 0 : Integer.parseInt(matcher.group(3)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (matcher.group(1) != null) {
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(matcher.group(1).replace("+", "")));
        }
        return calendar;
    }

    /** A school's records of a module, with their seeded times (the keys given, and their replies') in seconds. */
    static JsonArray records(SchoolServer server, String module, String schoolCode, String name, String... timeKeys) {
        JsonObject schools = server.module(module);
        if (!schools.has(schoolCode)) {
            schools.add(schoolCode, new JsonObject());
        }
        JsonArray records = server.array(schools.getAsJsonObject(schoolCode), name);
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            for (String key : timeKeys) {
                if (record.has(key)) {
                    record.addProperty(key, seconds(record.get(key)));
                }
            }
            if (record.has("reply_list")) {
                for (JsonElement reply : record.getAsJsonArray("reply_list")) {
                    JsonObject object = reply.getAsJsonObject();
                    object.addProperty("reply_time", seconds(object.get("reply_time")));
                }
            }
        }
        return records;
    }

    /** The teacher ids that may audit a function (14 car, 15 leave, 16 repair) in the school. */
    static List<Integer> auditors(SchoolServer server, String schoolCode, String functionId) {
        JsonObject schools = server.module("affairs");
        List<Integer> ids = new ArrayList<>();
        if (schools.has(schoolCode) && schools.getAsJsonObject(schoolCode).has("auditors")
                && schools.getAsJsonObject(schoolCode).getAsJsonObject("auditors").has(functionId)) {
            for (JsonElement id : schools.getAsJsonObject(schoolCode).getAsJsonObject("auditors").getAsJsonArray(functionId)) {
                ids.add(id.getAsInt());
            }
        }
        return ids;
    }

    static JsonObject find(JsonArray records, String idKey, int id, String msg) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get(idKey).getAsInt() == id) {
                return record.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, msg);
    }

    /** The records that pass the filter, newest (largest id) first. */
    static List<JsonObject> newestFirst(JsonArray records, final String idKey, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement record : records) {
            if (filter.test(record.getAsJsonObject())) {
                list.add(record.getAsJsonObject());
            }
        }
        list.sort((a, b) -> b.get(idKey).getAsInt() - a.get(idKey).getAsInt());
        return list;
    }

    /**
     * The page after last_id (0: the first page) of items ordered newest first: {list, pagenation: {last_id}}.
     * An empty page is "no data".
     */
    static JsonObject cursorPage(List<JsonObject> items, String idKey, int lastId, String emptyMsg) {
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            if ((lastId <= 0 || item.get(idKey).getAsInt() < lastId) && list.size() < PAGE_SIZE) {
                list.add(item);
            }
        }
        if (list.size() == 0) {
            throw new SchoolServer.Refused(0, emptyMsg);
        }
        JsonObject pagenation = new JsonObject();
        pagenation.add("last_id", list.get(list.size() - 1).getAsJsonObject().get(idKey));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("pagenation", pagenation);
        return data;
    }

    static JsonObject copy(JsonObject record, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (record.has(key)) {
                copy.add(key, record.get(key));
            }
        }
        return copy;
    }

    /** A student, teacher or parent of the school by its id key. */
    static JsonObject person(SchoolServer server, JsonObject school, String list, String idKey, int id) {
        for (JsonElement element : server.array(school, list)) {
            if (element.getAsJsonObject().get(idKey).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "用户不存在");
    }

    static JsonObject schoolClass(SchoolServer server, JsonObject school, int classId) {
        for (JsonElement element : server.array(school, "classes")) {
            if (element.getAsJsonObject().get("class_id").getAsInt() == classId) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "班级不存在");
    }

    /** The teacher id of the signed-in teacher (the session's user id). */
    static int teacherId(SchoolServer server, JsonObject school, int userId) {
        return AccountApis.teacher(server, school, userId).get("teacher_id").getAsInt();
    }

    /** Whether the signed-in teacher is the class's head teacher or teaches a course in it. */
    static boolean teachesClass(SchoolServer server, JsonObject school, int userId, int classId) {
        int teacherId = teacherId(server, school, userId);
        if (schoolClass(server, school, classId).get("head_teacher").getAsInt() == teacherId) {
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

    /** A record's replies as the app reads them: who replied (name, avatar, sex), when and what. */
    static JsonArray replies(SchoolServer server, JsonObject school, JsonObject record) {
        JsonArray list = new JsonArray();
        for (JsonElement element : record.getAsJsonArray("reply_list")) {
            JsonObject reply = element.getAsJsonObject();
            JsonObject teacher = person(server, school, "teachers", "teacher_id", reply.get("teacher_id").getAsInt());
            JsonObject item = copy(reply, "teacher_id", "reply_time", "remark");
            item.add("teacher_name", teacher.get("name"));
            item.add("teacher_avatar", teacher.get("avatar"));
            item.add("sex", teacher.get("sex"));
            list.add(item);
        }
        return list;
    }

    static void addReply(JsonObject record, int teacherId, String remark) {
        JsonObject reply = new JsonObject();
        reply.addProperty("teacher_id", teacherId);
        reply.addProperty("reply_time", now());
        reply.addProperty("remark", remark == null ? "" : remark);
        record.getAsJsonArray("reply_list").add(reply);
    }
}
