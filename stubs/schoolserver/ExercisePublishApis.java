/*
 * Part of the stand-in school server: publishing exercises (exercise/add, exercise/edit) and what the publish
 * screens read before: the teacher's exercise roles (exercise/app_navigation) and the targets a teacher may
 * publish to (exercise/object: the grades, courses and classes of a role, or one grade's classes for the
 * lesson-prep group leader; exercise/object_app: the classes taught, by grade and course).
 * The exercises are written into ExerciseApis' store, in the record shape its header describes.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ExercisePublishApis {

    static void register(final SchoolServer server) {
        server.api("exercise/app_navigation", call -> navigation(server, call));
        server.api("exercise/object", call -> object(server, call));
        server.api("exercise/object_app", call -> objectApp(server, call));
        server.api("exercise/add", call -> {
            String code = call.school().schoolCode;
            JsonArray exercises = ExerciseApis.exercises(server, code);
            JsonObject ex = new JsonObject();
            ex.addProperty("exercise_id", SchoolServer.nextId(exercises, "exercise_id"));
            ex.addProperty("teacher_id", ExerciseApis.teacherId(server, call));
            ex.addProperty("group_id", ExerciseApis.idParam(call, "group_id"));
            ex.addProperty("type", 1);
            ex.addProperty("create_time", ExerciseApis.now());
            ex.addProperty("answer_show", 0);
            ex.addProperty("have_stem", 0);
            ex.add("question", questions(call.param("question"), code, ex.get("exercise_id").getAsInt()));
            ex.add("answers", new JsonArray());
            fill(server, call, ex);
            exercises.add(ex);
            JsonObject data = new JsonObject();
            data.add("exercise_id", ex.get("exercise_id"));
            return data;
        });
        server.api("exercise/edit", call -> {
            String code = call.school().schoolCode;
            JsonObject ex = ExerciseApis.exercise(server, code, call.required("exercise_id", "缺少练习"));
            if (ex.get("teacher_id").getAsInt() != ExerciseApis.teacherId(server, call)) {
                throw new SchoolServer.Refused(-1, "只能编辑自己发布的练习");
            }
            JsonArray question = questions(call.param("question"), code, ex.get("exercise_id").getAsInt());
            if (question.size() > 0) {
                ex.add("question", question);
            }
            fill(server, call, ex);
            JsonObject data = new JsonObject();
            data.add("exercise_id", ex.get("exercise_id"));
            return data;
        });
    }

    /** Checks the publish form and writes it into the record (the exercise's group stays the one it had). */
    private static void fill(SchoolServer server, Call call, JsonObject ex) {
        JsonObject school = server.school(call.school().schoolCode);
        String content = call.required("content", "请填写练习说明").trim();
        if (content.length() > 500) {
            throw new SchoolServer.Refused(-1, "练习说明不能超过500字");
        }
        int gradeId = ExerciseApis.idParam(call, "grade_id");
        int courseId = ExerciseApis.idParam(call, "course_id");
        if (ExerciseApis.find(server, school, "grades", "grade_id", gradeId) == null) {
            throw new SchoolServer.Refused(-1, "请选择年级");
        }
        if (ExerciseApis.find(server, school, "courses", "course_id", courseId) == null) {
            throw new SchoolServer.Refused(-1, "请选择学科");
        }
        long start = longParam(call, "start_time");
        long end = longParam(call, "end_time");
        if (end <= start) {
            throw new SchoolServer.Refused(-1, "结束时间不能小于开始时间");
        }
        JsonArray classes = classes(call.param("object"));
        int teacherId = ExerciseApis.teacherId(server, call);
        boolean leader = leads(server, call.school().schoolCode, teacherId, gradeId, courseId);
        for (JsonElement element : classes) {
            int classId = element.getAsJsonObject().get("class_id").getAsInt();
            JsonObject c = ExerciseApis.find(server, school, "classes", "class_id", classId);
            if (c == null || c.get("grade_id").getAsInt() != gradeId) {
                throw new SchoolServer.Refused(-1, "发布对象不在所选年级中");
            }
            if (!leader && !ExerciseApis.teaches(server, school, teacherId, classId, courseId)) {
                throw new SchoolServer.Refused(-1, "您没有在" + ExerciseApis.shortClassName(server, school, classId) + "任教该学科");
            }
        }
        ex.addProperty("grade_id", gradeId);
        ex.addProperty("course_id", courseId);
        ex.addProperty("content", content);
        ex.addProperty("start_time", start);
        ex.addProperty("end_time", end);
        ex.add("classes", classes);
        ex.addProperty("object_type", call.intParam("object_type", 2));
        ex.addProperty("is_layered", call.intParam("is_layered", 0));
        ex.addProperty("need_correct", call.intParam("need_correct", 0));
        ex.addProperty("exist_late", call.intParam("exist_late", 0));
        ex.addProperty("push_time", call.intParam("push_time", 0));
        ex.addProperty("if_show", call.intParam("if_show", 0));
        ex.add("picture", keys(call.param("picture")));
        ex.add("answer", keys(call.param("answer")));
        ex.add("attachment", attachments(call.param("attachment")));
    }

    private static long longParam(Call call, String name) {
        String value = call.required(name, "请选择" + ("start_time".equals(name) ? "开始" : "结束") + "时间");
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            throw new SchoolServer.Refused(-1, "参数错误: " + name);
        }
    }

    /** The target classes of the form's object ({grade_id, class: [{class_id, group: [{group_id}]}]}). */
    private static JsonArray classes(String object) {
        JsonArray classes = new JsonArray();
        try {
            JsonObject parsed = object == null || object.trim().isEmpty() ? new JsonObject()
                    : new JsonParser().parse(object).getAsJsonObject();
            for (JsonElement element : parsed.has("class") ? parsed.getAsJsonArray("class") : new JsonArray()) {
                JsonObject target = new JsonObject();
                target.add("class_id", element.getAsJsonObject().get("class_id"));
                JsonElement group = element.getAsJsonObject().get("group");
                target.add("group", group == null || group.isJsonNull() ? new JsonArray() : group);
                classes.add(target);
            }
        } catch (RuntimeException e) {
            throw new SchoolServer.Refused(-1, "发布对象格式错误");
        }
        if (classes.size() == 0) {
            throw new SchoolServer.Refused(-1, "请选择发布对象");
        }
        return classes;
    }

    private static JsonArray keys(String joined) {
        JsonArray keys = new JsonArray();
        for (String key : joined == null ? new String[0] : joined.split(",")) {
            if (!key.trim().isEmpty()) {
                keys.add(key.trim());
            }
        }
        return keys;
    }

    /** The form's attachments ({fname, address, ftype, fsize}) as the record keeps them. */
    private static JsonArray attachments(String json) {
        JsonArray files = new JsonArray();
        for (JsonElement element : ExerciseApis.parseArray(json, "附件")) {
            JsonObject file = element.getAsJsonObject();
            JsonObject kept = new JsonObject();
            kept.addProperty("title", ExerciseApis.text(file, "fname"));
            kept.addProperty("file_key", ExerciseApis.text(file, "address"));
            kept.addProperty("file_type", ExerciseApis.text(file, "ftype"));
            String size = ExerciseApis.text(file, "fsize");
            kept.addProperty("file_size", size.matches("\\d+") ? Long.parseLong(size) : 0);
            kept.addProperty("sha1", "");
            kept.addProperty("m3u8", 0);
            files.add(kept);
        }
        return files;
    }

    /**
     * The form's question types ([{type_id, type_name, questionList: [{score, answer: [{text, is_answer}],
     * child: [...]}]}]) as the record keeps them: numbered in order, a child as "number(n)".
     */
    private static JsonArray questions(String json, String schoolCode, int exerciseId) {
        JsonArray types = new JsonArray();
        int number = 0;
        for (JsonElement element : ExerciseApis.parseArray(json, "题目")) {
            JsonObject form = element.getAsJsonObject();
            int typeId = form.has("type_id") ? form.get("type_id").getAsInt() : 0;
            if (typeId < 1 || typeId > 5) {
                throw new SchoolServer.Refused(-1, "题型错误");
            }
            JsonObject type = new JsonObject();
            type.addProperty("type_id", typeId);
            type.addProperty("type_name", ExerciseApis.text(form, "type_name"));
            JsonArray list = new JsonArray();
            for (JsonElement q : form.has("questionList") ? form.getAsJsonArray("questionList") : new JsonArray()) {
                String n = String.valueOf(++number);
                JsonObject question = question(q.getAsJsonObject(), typeId, n, schoolCode, exerciseId);
                JsonArray child = new JsonArray();
                int c = 0;
                JsonElement children = q.getAsJsonObject().get("child");
                for (JsonElement ch : children == null || children.isJsonNull() ? new JsonArray() : children.getAsJsonArray()) {
                    child.add(question(ch.getAsJsonObject(), typeId, n + "(" + (++c) + ")", schoolCode, exerciseId));
                }
                question.add("child", child);
                list.add(question);
            }
            type.add("list", list);
            types.add(type);
        }
        return types;
    }

    private static JsonObject question(JsonObject form, int typeId, String number, String schoolCode, int exerciseId) {
        StringBuilder options = new StringBuilder();
        StringBuilder answer = new StringBuilder();
        for (JsonElement a : form.has("answer") ? form.getAsJsonArray("answer") : new JsonArray()) {
            String text = ExerciseApis.text(a.getAsJsonObject(), "text");
            boolean right = a.getAsJsonObject().has("is_answer") && a.getAsJsonObject().get("is_answer").getAsInt() == 1;
            if (typeId == 1) {
                options.append(text);
                answer.append(right ? text : "");
            } else if (typeId == 2 && right) {
                answer.append("1".equals(text) || "√".equals(text) ? "1" : "0");
            }
        }
        String score = ExerciseApis.text(form, "score");
        JsonObject question = new JsonObject();
        question.addProperty("number", number);
        question.addProperty("uuid", "q-" + schoolCode + "-" + exerciseId + "-" + number);
        question.addProperty("title", "");
        question.addProperty("parse", "");
        question.addProperty("score", score.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(score) : 0);
        question.addProperty("option", options.toString());
        question.addProperty("answer", answer.toString());
        return question;
    }

    static boolean leads(SchoolServer server, String schoolCode, int teacherId, int gradeId, int courseId) {
        for (JsonElement element : ExerciseApis.beike(server, schoolCode)) {
            JsonObject b = element.getAsJsonObject();
            if (b.get("teacher_id").getAsInt() == teacherId && b.get("grade_id").getAsInt() == gradeId
                    && (courseId <= 0 || b.get("course_id").getAsInt() == courseId)) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> gradeClasses(SchoolServer server, JsonObject school, int gradeId) {
        List<JsonObject> classes = new ArrayList<>();
        for (JsonElement element : server.array(school, "classes")) {
            if (element.getAsJsonObject().get("grade_id").getAsInt() == gradeId) {
                classes.add(element.getAsJsonObject());
            }
        }
        return classes;
    }

    private static JsonObject classItem(SchoolServer server, JsonObject school, int classId) {
        JsonObject item = new JsonObject();
        item.addProperty("class_id", classId);
        item.addProperty("class_name", ExerciseApis.shortClassName(server, school, classId));
        return item;
    }

    /** The grades of a role, each with its courses and their classes: grade id -> course id -> class ids. */
    private static Map<Integer, Map<Integer, List<Integer>>> roleClasses(SchoolServer server, Call call, int groupId) {
        String code = call.school().schoolCode;
        JsonObject school = server.school(code);
        int teacherId = ExerciseApis.teacherId(server, call);
        Map<Integer, Map<Integer, List<Integer>>> grades = new LinkedHashMap<>();
        if (groupId == ExerciseApis.PREP_LEADER) {
            for (JsonElement element : ExerciseApis.beike(server, code)) {
                JsonObject b = element.getAsJsonObject();
                if (b.get("teacher_id").getAsInt() == teacherId) {
                    List<Integer> ids = grades.computeIfAbsent(b.get("grade_id").getAsInt(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(b.get("course_id").getAsInt(), k -> new ArrayList<>());
                    for (JsonObject c : gradeClasses(server, school, b.get("grade_id").getAsInt())) {
                        ids.add(c.get("class_id").getAsInt());
                    }
                }
            }
        } else {
            for (JsonElement element : server.array(school, "teaching")) {
                JsonObject t = element.getAsJsonObject();
                JsonObject c = ExerciseApis.find(server, school, "classes", "class_id", t.get("class_id").getAsInt());
                if (t.get("teacher_id").getAsInt() == teacherId && c != null) {
                    grades.computeIfAbsent(c.get("grade_id").getAsInt(), k -> new LinkedHashMap<>())
                            .computeIfAbsent(t.get("course_id").getAsInt(), k -> new ArrayList<>())
                            .add(c.get("class_id").getAsInt());
                }
            }
        }
        return grades;
    }

    /**
     * With a course: the classes of the grade a lesson-prep group leader publishes to; without: the grades, courses
     * and classes of the role (group_id 102 the classes taught, 105 the grades led), of one grade when given.
     */
    static Object object(SchoolServer server, Call call) {
        JsonObject school = server.school(call.school().schoolCode);
        int groupId = ExerciseApis.idParam(call, "group_id");
        int gradeId = ExerciseApis.idParam(call, "grade_id");
        int courseId = ExerciseApis.idParam(call, "course_id");
        if (courseId > 0) {
            if (!leads(server, call.school().schoolCode, ExerciseApis.teacherId(server, call), gradeId, courseId)) {
                throw new SchoolServer.Refused(0, "暂无发布对象");
            }
            JsonArray classes = new JsonArray();
            for (JsonObject c : gradeClasses(server, school, gradeId)) {
                classes.add(classItem(server, school, c.get("class_id").getAsInt()));
            }
            JsonObject data = new JsonObject();
            data.addProperty("grade_id", gradeId);
            data.addProperty("grade_name", ExerciseApis.name(server, school, "grades", "grade_id", gradeId, "grade_name"));
            data.add("class_list", classes);
            data.add("layeredclass_list", new JsonArray());
            return data;
        }
        JsonArray grades = new JsonArray();
        for (Map.Entry<Integer, Map<Integer, List<Integer>>> grade : roleClasses(server, call, groupId).entrySet()) {
            if (gradeId > 0 && grade.getKey() != gradeId) {
                continue;
            }
            JsonArray courses = new JsonArray();
            for (Map.Entry<Integer, List<Integer>> course : grade.getValue().entrySet()) {
                JsonArray classes = new JsonArray();
                for (int classId : course.getValue()) {
                    JsonObject item = classItem(server, school, classId);
                    item.add("group_list", new JsonArray());
                    classes.add(item);
                }
                JsonObject c = new JsonObject();
                c.addProperty("course_id", course.getKey());
                c.addProperty("course_name", ExerciseApis.name(server, school, "courses", "course_id", course.getKey(), "course_name"));
                c.add("class_list", classes);
                c.add("layeredclass_list", new JsonArray());
                c.add("is_danger", new JsonArray());
                c.add("is_xuanxiu", new JsonArray());
                courses.add(c);
            }
            JsonObject g = new JsonObject();
            g.addProperty("grade_id", grade.getKey());
            g.addProperty("grade_name", ExerciseApis.name(server, school, "grades", "grade_id", grade.getKey(), "grade_name"));
            g.add("course", courses);
            grades.add(g);
        }
        if (grades.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无发布对象");
        }
        JsonObject data = new JsonObject();
        data.add("grade", grades);
        return data;
    }

    /** The classes the teacher teaches, by grade and course (only the exercise's course when one is given). */
    static Object objectApp(SchoolServer server, Call call) {
        String code = call.school().schoolCode;
        JsonObject school = server.school(code);
        String exerciseId = call.param("exercise_id");
        int onlyCourse = exerciseId == null || exerciseId.isEmpty() ? 0
                : ExerciseApis.exercise(server, code, exerciseId).get("course_id").getAsInt();
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Map<Integer, List<Integer>>> grade : roleClasses(server, call, ExerciseApis.COURSE_TEACHER).entrySet()) {
            JsonArray courses = new JsonArray();
            for (Map.Entry<Integer, List<Integer>> course : grade.getValue().entrySet()) {
                if (onlyCourse > 0 && course.getKey() != onlyCourse) {
                    continue;
                }
                JsonArray classes = new JsonArray();
                for (int classId : course.getValue()) {
                    classes.add(classItem(server, school, classId));
                }
                JsonObject c = new JsonObject();
                c.addProperty("course_id", course.getKey());
                c.addProperty("course_name", ExerciseApis.name(server, school, "courses", "course_id", course.getKey(), "course_name"));
                c.add("class_list", classes);
                courses.add(c);
            }
            if (courses.size() == 0) {
                continue;
            }
            JsonObject g = new JsonObject();
            g.addProperty("grade_id", grade.getKey());
            g.addProperty("grade_name", ExerciseApis.name(server, school, "grades", "grade_id", grade.getKey(), "grade_name"));
            g.add("course", courses);
            g.add("layeredclass_course", new JsonArray());
            list.add(g);
        }
        if (list.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无发布对象");
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * The exercise entrance's roles: the classes taught (course teacher, 102), the grades and courses led with
     * the grade as a whole (class 0) and its classes (lesson-prep group leader, 105), the classes headed (head
     * teacher, 106); a role the teacher doesn't have has group_id -1.
     */
    static Object navigation(SchoolServer server, Call call) {
        String code = call.school().schoolCode;
        JsonObject school = server.school(code);
        int teacherId = ExerciseApis.teacherId(server, call);
        JsonArray taught = new JsonArray();
        for (Map.Entry<Integer, Map<Integer, List<Integer>>> grade : roleClasses(server, call, ExerciseApis.COURSE_TEACHER).entrySet()) {
            for (Map.Entry<Integer, List<Integer>> course : grade.getValue().entrySet()) {
                for (int classId : course.getValue()) {
                    taught.add(navigationClass(server, school, classId, grade.getKey(), course.getKey()));
                }
            }
        }
        JsonArray led = new JsonArray();
        for (Map.Entry<Integer, Map<Integer, List<Integer>>> grade : roleClasses(server, call, ExerciseApis.PREP_LEADER).entrySet()) {
            JsonArray courses = new JsonArray();
            for (Map.Entry<Integer, List<Integer>> course : grade.getValue().entrySet()) {
                JsonArray classes = new JsonArray();
                classes.add(navigationClass(server, school, 0, grade.getKey(), course.getKey()));
                for (int classId : course.getValue()) {
                    classes.add(navigationClass(server, school, classId, grade.getKey(), course.getKey()));
                }
                JsonObject c = new JsonObject();
                c.addProperty("course_id", course.getKey());
                c.addProperty("course_name", ExerciseApis.name(server, school, "courses", "course_id", course.getKey(), "course_name"));
                c.add("class", classes);
                courses.add(c);
            }
            JsonObject g = new JsonObject();
            g.addProperty("grade_id", grade.getKey());
            g.addProperty("grade_name", ExerciseApis.name(server, school, "grades", "grade_id", grade.getKey(), "grade_name"));
            g.add("course", courses);
            led.add(g);
        }
        JsonArray headed = new JsonArray();
        for (JsonElement element : server.array(school, "classes")) {
            JsonObject c = element.getAsJsonObject();
            if (c.has("head_teacher") && c.get("head_teacher").getAsInt() == teacherId) {
                headed.add(navigationClass(server, school, c.get("class_id").getAsInt(), c.get("grade_id").getAsInt(), 0));
            }
        }
        if (taught.size() == 0 && led.size() == 0 && headed.size() == 0) {
            throw new SchoolServer.Refused(0, "您没有任教的班级");
        }
        JsonObject data = new JsonObject();
        data.add("course_teacher", role(taught.size() > 0 ? ExerciseApis.COURSE_TEACHER : -1, "class", taught));
        data.add("beike_teacher", role(led.size() > 0 ? ExerciseApis.PREP_LEADER : -1, "grade", led));
        data.add("class_teacher", role(headed.size() > 0 ? ExerciseApis.HEAD_TEACHER : -1, "class", headed));
        return data;
    }

    private static JsonObject role(int groupId, String name, JsonArray items) {
        JsonObject role = new JsonObject();
        role.addProperty("group_id", groupId);
        role.add(name, items);
        return role;
    }

    /** A class of the entrance's lists; class 0 stands for the whole grade ("年级练习"). */
    private static JsonObject navigationClass(SchoolServer server, JsonObject school, int classId, int gradeId, int courseId) {
        JsonObject item = new JsonObject();
        item.addProperty("class_id", classId);
        item.addProperty("class_name", classId == 0 ? "年级练习" : ExerciseApis.shortClassName(server, school, classId));
        item.addProperty("grade_id", gradeId);
        item.addProperty("grade_name", ExerciseApis.name(server, school, "grades", "grade_id", gradeId, "grade_name"));
        item.addProperty("course_id", courseId);
        item.addProperty("course_name", courseId == 0 ? "" : ExerciseApis.name(server, school, "courses", "course_id", courseId, "course_name"));
        return item;
    }
}
