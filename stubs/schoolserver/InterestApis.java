/*
 * Part of the stand-in school server: interest classes (interest/*). Each school's courses, their classes with
 * teacher and places, the students' choices with their marks (0 none, 1 pass, 2 fail) and earlier terms' results,
 * and per grade how many courses a student may choose (-1 while choosing has not started).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class InterestApis {

    static void register(final SchoolServer server) {
        server.api("interest/group_list", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            int gradeId = call.intParam("grade_id", 0);
            JsonArray list = new JsonArray();
            int classNum = 0;
            for (JsonElement c : store.getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                if (!contains(course.getAsJsonArray("grade_ids"), gradeId)) {
                    continue;
                }
                JsonArray classes = new JsonArray();
                for (JsonElement k : store.getAsJsonArray("classes")) {
                    JsonObject klass = k.getAsJsonObject();
                    if (klass.get("course_id").getAsInt() == course.get("course_id").getAsInt()) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("class_id", klass.get("class_id").getAsString());
                        entry.addProperty("class_name", className(course, klass));
                        entry.add("teacher_name", AccountApis.teacher(server, school, klass.get("teacher_id").getAsInt()).get("name"));
                        entry.addProperty("register_num", selections(store, klass.get("class_id").getAsInt()).size());
                        entry.add("max_num", klass.get("max_num"));
                        classes.add(entry);
                    }
                }
                JsonObject entry = new JsonObject();
                entry.add("course_name", course.get("course_name"));
                entry.add("date", course.get("date"));
                entry.add("object", course.get("object"));
                entry.add("class", classes);
                list.add(entry);
                classNum += classes.size();
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无兴趣课");
            }
            JsonObject data = new JsonObject();
            data.addProperty("course_num", String.valueOf(list.size()));
            data.addProperty("class_num", String.valueOf(classNum));
            data.add("list", list);
            return data;
        });
        server.api("interest/get_select_end_date", call -> {
            JsonObject data = new JsonObject();
            data.add("select_end_date", store(server, call).get("select_end_date"));
            return data;
        });
        server.api("interest/class_details", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            JsonObject klass = interestClass(store, call);
            JsonArray list = new JsonArray();
            for (JsonObject selection : selections(store, klass.get("class_id").getAsInt())) {
                JsonObject student = student(school, selection.get("student_id").getAsInt());
                JsonObject entry = new JsonObject();
                entry.add("student_id", student.get("student_id"));
                entry.add("student_name", student.get("name"));
                entry.add("class_name", schoolClass(school, student.get("class_id").getAsInt()).get("class_name"));
                entry.add("mark", selection.get("mark"));
                list.add(entry);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无学生选择");
            }
            JsonObject data = new JsonObject();
            data.addProperty("allow_mark", mayMark(server, call, klass) ? 1 : 0);
            data.add("list", list);
            return data;
        });
        server.api("interest/submit_score", call -> {
            JsonObject store = store(server, call);
            JsonObject klass = interestClass(store, call);
            if (!mayMark(server, call, klass)) {
                throw new SchoolServer.Refused(-1, "您不能录入该兴趣班的成绩");
            }
            JsonArray marks;
            try {
                marks = new JsonParser().parse(call.required("student_data", "请录入学生成绩")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new SchoolServer.Refused(-1, "成绩数据格式错误");
            }
            for (JsonElement m : marks) {
                int mark = m.getAsJsonObject().get("mark").getAsInt();
                if (mark < 0 || mark > 2 || selection(store, klass, m.getAsJsonObject().get("student_id").getAsInt()) == null) {
                    throw new SchoolServer.Refused(-1, "成绩数据有误");
                }
            }
            for (JsonElement m : marks) {
                selection(store, klass, m.getAsJsonObject().get("student_id").getAsInt())
                        .add("mark", m.getAsJsonObject().get("mark"));
            }
            return new JsonObject();
        });
        server.api("interest/class_select_details", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            JsonObject schoolClass = schoolClass(school, call.intParam("class_id", 0));
            JsonArray list = new JsonArray();
            for (JsonElement s : server.array(school, "students")) {
                JsonObject student = s.getAsJsonObject();
                if (student.get("class_id").getAsInt() != schoolClass.get("class_id").getAsInt()) {
                    continue;
                }
                int chosen = 0;
                for (JsonElement selection : store.getAsJsonArray("selections")) {
                    if (selection.getAsJsonObject().get("student_id").getAsInt() == student.get("student_id").getAsInt()) {
                        chosen++;
                    }
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("student_id", student.get("student_id").getAsString());
                entry.add("sequence_no", student.get("student_no"));
                entry.add("student_name", student.get("name"));
                entry.addProperty("select_num", chosen);
                list.add(entry);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "该班暂无学生");
            }
            JsonObject data = new JsonObject();
            data.addProperty("grade_allow_num", allowNum(store, schoolClass.get("grade_id").getAsInt()));
            data.add("list", list);
            return data;
        });
        server.api("interest/student_select_details", call -> {
            JsonObject store = store(server, call);
            int studentId = studentId(server, call);
            JsonArray list = new JsonArray();
            for (JsonElement s : store.getAsJsonArray("selections")) {
                JsonObject selection = s.getAsJsonObject();
                if (selection.get("student_id").getAsInt() == studentId) {
                    JsonObject klass = byId(store.getAsJsonArray("classes"), "class_id", selection.get("class_id").getAsInt());
                    JsonObject entry = new JsonObject();
                    entry.add("course_name", byId(store.getAsJsonArray("courses"), "course_id",
                            klass.get("course_id").getAsInt()).get("course_name"));
                    entry.addProperty("class_name", klass.get("class_no").getAsString());
                    entry.add("mark", selection.get("mark"));
                    list.add(entry);
                }
            }
            return listOrNone(list, "该学生本学期暂未选课");
        });
        server.api("interest/student_history_select_details", call -> {
            JsonObject store = store(server, call);
            int studentId = studentId(server, call);
            JsonArray list = new JsonArray();
            for (JsonElement h : store.getAsJsonArray("history")) {
                if (h.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                    list.add(h);
                }
            }
            return listOrNone(list, "暂无历史选课");
        });
    }

    private static JsonObject store(SchoolServer server, Call call) {
        JsonObject module = server.module("interest");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            throw new SchoolServer.Refused(0, "本校未开设兴趣课");
        }
        return module.getAsJsonObject(code);
    }

    private static JsonObject interestClass(JsonObject store, Call call) {
        JsonObject klass = byId(store.getAsJsonArray("classes"), "class_id", call.intParam("class_id", 0));
        if (klass == null) {
            throw new SchoolServer.Refused(-1, "兴趣班不存在");
        }
        return klass;
    }

    /** The class's teacher marks it while its marking is open. */
    private static boolean mayMark(SchoolServer server, Call call, JsonObject klass) {
        Sessions.SchoolSession session = call.school();
        JsonObject teacher = AccountApis.teacher(server, server.school(session.schoolCode), session.userId);
        return klass.get("allow_mark").getAsInt() == 1
                && klass.get("teacher_id").getAsInt() == teacher.get("teacher_id").getAsInt();
    }

    /** The interest classes the teacher teaches ({class_id, class_name}), for the teaching menu; none where the school has none. */
    static List<JsonObject> taught(SchoolServer server, String schoolCode, int teacherId) {
        List<JsonObject> taught = new ArrayList<>();
        JsonObject store = server.module("interest").getAsJsonObject(schoolCode);
        for (JsonElement c : store == null ? new JsonArray() : store.getAsJsonArray("classes")) {
            JsonObject klass = c.getAsJsonObject();
            if (klass.get("teacher_id").getAsInt() == teacherId) {
                JsonObject item = new JsonObject();
                item.add("class_id", klass.get("class_id"));
                item.addProperty("class_name", className(byId(store.getAsJsonArray("courses"), "course_id",
                        klass.get("course_id").getAsInt()), klass));
                taught.add(item);
            }
        }
        return taught;
    }

    private static String className(JsonObject course, JsonObject klass) {
        return course.get("course_name").getAsString() + klass.get("class_no").getAsString() + "班";
    }

    private static List<JsonObject> selections(JsonObject store, int classId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement s : store.getAsJsonArray("selections")) {
            if (s.getAsJsonObject().get("class_id").getAsInt() == classId) {
                found.add(s.getAsJsonObject());
            }
        }
        return found;
    }

    private static JsonObject selection(JsonObject store, JsonObject klass, int studentId) {
        for (JsonObject selection : selections(store, klass.get("class_id").getAsInt())) {
            if (selection.get("student_id").getAsInt() == studentId) {
                return selection;
            }
        }
        return null;
    }

    private static int allowNum(JsonObject store, int gradeId) {
        JsonObject grade = byId(store.getAsJsonArray("grades"), "grade_id", gradeId);
        return grade == null ? -1 : grade.get("allow_num").getAsInt();
    }

    private static int studentId(SchoolServer server, Call call) {
        return student(server.school(call.school().schoolCode), call.intParam("student_id", 0))
                .get("student_id").getAsInt();
    }

    static JsonObject student(JsonObject school, int studentId) {
        JsonObject student = byId(school.getAsJsonArray("students"), "student_id", studentId);
        if (student == null) {
            throw new SchoolServer.Refused(-1, "学生不存在");
        }
        return student;
    }

    static JsonObject schoolClass(JsonObject school, int classId) {
        JsonObject klass = byId(school.getAsJsonArray("classes"), "class_id", classId);
        if (klass == null) {
            throw new SchoolServer.Refused(-1, "班级不存在");
        }
        return klass;
    }

    static JsonObject byId(JsonArray records, String key, int id) {
        for (JsonElement record : records) {
            if (record.getAsJsonObject().get(key).getAsInt() == id) {
                return record.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean contains(JsonArray ids, int id) {
        for (JsonElement element : ids) {
            if (element.getAsInt() == id) {
                return true;
            }
        }
        return false;
    }

    static JsonObject listOrNone(JsonArray list, String none) {
        if (list.size() == 0) {
            throw new SchoolServer.Refused(0, none);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }
}
