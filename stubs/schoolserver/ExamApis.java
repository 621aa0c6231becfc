/*
 * Part of the stand-in school server: exams and quizzes (exam_new/*): the quiz analysis filter (the teacher's
 * courses and the classes of the chosen one), the grades of the exam analysis, and the exam module (module 1) of
 * the message feed pm_new/list_app_v5_1 (exams of the teacher's grades, quizzes of the classes and courses he
 * teaches); the feed's other modules are handed on. The analysis and detail pages themselves are web pages.
 *
 * The store (school-data/exam.json) holds per school code
 *   {"exams": [{id, name, type_name, grade_id, teacher_id, mode (0 papers by course, 1 by arts/science/sports),
 *               create, grade_avg: [{id, score}], papers: [{name, avg_score, paper_mode (0 score, 1 pass/fail,
 *               2 A-D levels), describe: [{name, num}]}]}],
 *    "quizzes": [{id, name, type_name, course_id, teacher_id, paper_mode, create,
 *                 classes: [{class_id, class_avg_score, describe: [{name, num}]}]}]}
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class ExamApis {

    /** The index tab of exams reads the message feed with this module id. */
    static final int FEED_MODULE = 1;
    private static final int PAGE_SIZE = 10;

    static void register(final SchoolServer server) {
        server.api("exam_new/analysis_new/teacher_relation_course", call -> quizFilter(server, call));
        server.api("exam_new/public/navigation_grade", call -> {
            JsonObject school = school(server, call);
            JsonArray list = new JsonArray();
            for (int gradeId : teacherGrades(school, teacherId(server, call))) {
                if (!exams(server, call, gradeId).isEmpty()) {
                    JsonObject grade = InterestApis.byId(school.getAsJsonArray("grades"), "grade_id", gradeId);
                    JsonObject item = new JsonObject();
                    item.addProperty("grade_id", gradeId);
                    item.add("grade_name", grade.get("grade_name"));
                    list.add(item);
                }
            }
            return InterestApis.listOrNone(list, "暂无考试");
        });
        final SchoolServer.Api otherModules = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            if (call.intParam("module_id", 0) != FEED_MODULE) {
                if (otherModules == null) {
                    throw new SchoolServer.Refused(0, "暂无消息");
                }
                return otherModules.handle(call);
            }
            return feed(server, call);
        });
    }

    /** The teacher's courses (each with the school's grade mode) and the classes he teaches the chosen one in. */
    private static JsonObject quizFilter(SchoolServer server, Call call) {
        JsonObject school = school(server, call);
        int teacherId = teacherId(server, call);
        Set<Integer> courseIds = new TreeSet<>();
        for (JsonElement element : school.getAsJsonArray("teaching")) {
            if (element.getAsJsonObject().get("teacher_id").getAsInt() == teacherId) {
                courseIds.add(element.getAsJsonObject().get("course_id").getAsInt());
            }
        }
        if (courseIds.isEmpty()) {
            throw new SchoolServer.Refused(0, "暂无任教课程");
        }
        String asked = call.param("course_id");
        int courseId = asked != null && asked.matches("\\d+") ? Integer.parseInt(asked) : courseIds.iterator().next();
        if (!courseIds.contains(courseId)) {
            throw new SchoolServer.Refused(-1, "您未任教该课程");
        }
        JsonArray courses = new JsonArray();
        for (int id : courseIds) {
            JsonObject course = new JsonObject();
            course.addProperty("course_id", id);
            course.add("course_name", InterestApis.byId(school.getAsJsonArray("courses"), "course_id", id).get("course_name"));
            course.add("grade_mode", school.get("stage"));
            courses.add(course);
        }
        JsonArray classes = new JsonArray();
        for (int classId : taughtClasses(school, teacherId, courseId)) {
            JsonObject klass = InterestApis.schoolClass(school, classId);
            JsonObject item = new JsonObject();
            item.addProperty("class_id", classId);
            item.add("grade_id", klass.get("grade_id"));
            item.add("class_name", klass.get("class_name"));
            classes.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("course_list", courses);
        data.add("class_list", classes);
        return data;
    }

    /** The exam module's feed: the teacher's exams and quizzes, newest first, a page from the offset last_id. */
    private static JsonObject feed(SchoolServer server, Call call) {
        JsonObject school = school(server, call);
        int teacherId = teacherId(server, call);
        List<JsonObject> items = new ArrayList<>();
        for (int gradeId : teacherGrades(school, teacherId)) {
            for (JsonObject exam : exams(server, call, gradeId)) {
                items.add(examItem(school, exam));
            }
        }
        for (JsonElement element : server.array(store(server, call), "quizzes")) {
            JsonObject quiz = element.getAsJsonObject();
            if (seesQuiz(school, teacherId, quiz)) {
                items.add(quizItem(school, quiz));
            }
        }
        items.sort((a, b) -> Long.compare(b.get("create").getAsLong(), a.get("create").getAsLong()));
        int from = Math.max(call.intParam("last_id", 0), 0);
        if (from >= items.size()) {
            throw new SchoolServer.Refused(0, from == 0 ? "暂无考试" : "暂无更多考试");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(from, Math.min(from + PAGE_SIZE, items.size()))) {
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("last_id", from + PAGE_SIZE < items.size() ? from + PAGE_SIZE : -1);
        return data;
    }

    private static JsonObject examItem(JsonObject school, JsonObject exam) {
        JsonArray papers = new JsonArray();
        for (JsonElement element : exam.getAsJsonArray("papers")) {
            JsonObject paper = element.getAsJsonObject().deepCopy();
            paper.addProperty("total_num", total(paper));
            papers.add(paper);
        }
        JsonObject detail = new JsonObject();
        detail.add("name", exam.get("name"));
        detail.add("type_name", exam.get("type_name"));
        detail.add("object", InterestApis.byId(school.getAsJsonArray("grades"), "grade_id",
                exam.get("grade_id").getAsInt()).get("grade_name"));
        detail.add("all_course_grade_avg_score", exam.get("grade_avg"));
        detail.add("course_paper", papers);
        JsonObject parameter = new JsonObject();
        parameter.add("exam_id", exam.get("id"));
        parameter.add("mode", exam.get("mode"));
        return item(school, exam, 11, "考试", parameter, detail, "app/exam/app_exam/detail?exam_id=" + exam.get("id"));
    }

    private static JsonObject quizItem(JsonObject school, JsonObject quiz) {
        JsonArray classes = new JsonArray();
        List<String> names = new ArrayList<>();
        for (JsonElement element : quiz.getAsJsonArray("classes")) {
            JsonObject klass = element.getAsJsonObject().deepCopy();
            String name = InterestApis.schoolClass(school, klass.get("class_id").getAsInt()).get("class_name").getAsString();
            klass.addProperty("name", name);
            klass.addProperty("total_number", total(klass));
            classes.add(klass);
            names.add(name);
        }
        JsonObject detail = new JsonObject();
        detail.add("name", quiz.get("name"));
        detail.add("type_name", quiz.get("type_name"));
        detail.addProperty("object", String.join("、", names));
        detail.add("paper_mode", quiz.get("paper_mode"));
        detail.add("class", classes);
        JsonObject parameter = new JsonObject();
        parameter.add("quiz_id", quiz.get("id"));
        return item(school, quiz, 30, "测验", parameter, detail, "app/exam/app_quiz/detail?quiz_id=" + quiz.get("id"));
    }

    private static JsonObject item(JsonObject school, JsonObject record, int functionId, String functionName,
                                   JsonObject parameter, JsonObject detail, String url) {
        JsonObject teacher = InterestApis.byId(school.getAsJsonArray("teachers"), "teacher_id", record.get("teacher_id").getAsInt());
        JsonObject item = new JsonObject();
        item.addProperty("function_id", functionId);
        item.addProperty("function_name", functionName);
        item.addProperty("module_name", "考试");
        item.add("teacher_name", teacher.get("name"));
        item.add("avatar", teacher.get("avatar"));
        item.add("sex", teacher.get("sex"));
        item.add("create", record.get("create"));
        item.addProperty("parameter", parameter.toString());
        item.addProperty("detail", detail.toString());
        item.addProperty("url", url);
        return item;
    }

    /** How many students a level count covers (0 for an average score). */
    private static int total(JsonObject scores) {
        int total = 0;
        if (scores.has("describe")) {
            for (JsonElement level : scores.getAsJsonArray("describe")) {
                total += level.getAsJsonObject().get("num").getAsInt();
            }
        }
        return total;
    }

    /** A quiz reaches the teacher who gave it and those who teach its course in one of its classes. */
    private static boolean seesQuiz(JsonObject school, int teacherId, JsonObject quiz) {
        if (quiz.get("teacher_id").getAsInt() == teacherId) {
            return true;
        }
        List<Integer> taught = taughtClasses(school, teacherId, quiz.get("course_id").getAsInt());
        for (JsonElement klass : quiz.getAsJsonArray("classes")) {
            if (taught.contains(klass.getAsJsonObject().get("class_id").getAsInt())) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> exams(SchoolServer server, Call call, int gradeId) {
        List<JsonObject> exams = new ArrayList<>();
        for (JsonElement element : server.array(store(server, call), "exams")) {
            if (element.getAsJsonObject().get("grade_id").getAsInt() == gradeId) {
                exams.add(element.getAsJsonObject());
            }
        }
        return exams;
    }

    private static List<Integer> taughtClasses(JsonObject school, int teacherId, int courseId) {
        List<Integer> classes = new ArrayList<>();
        for (JsonElement element : school.getAsJsonArray("teaching")) {
            JsonObject teaching = element.getAsJsonObject();
            if (teaching.get("teacher_id").getAsInt() == teacherId && teaching.get("course_id").getAsInt() == courseId) {
                classes.add(teaching.get("class_id").getAsInt());
            }
        }
        return classes;
    }

    /** The grades of the classes the teacher teaches or heads, in order. */
    static Set<Integer> teacherGrades(JsonObject school, int teacherId) {
        Set<Integer> classIds = new TreeSet<>();
        for (JsonElement element : school.getAsJsonArray("teaching")) {
            if (element.getAsJsonObject().get("teacher_id").getAsInt() == teacherId) {
                classIds.add(element.getAsJsonObject().get("class_id").getAsInt());
            }
        }
        Set<Integer> grades = new TreeSet<>();
        for (JsonElement element : school.getAsJsonArray("classes")) {
            JsonObject klass = element.getAsJsonObject();
            if (classIds.contains(klass.get("class_id").getAsInt()) || klass.get("head_teacher").getAsInt() == teacherId) {
                grades.add(klass.get("grade_id").getAsInt());
            }
        }
        return grades;
    }

    private static JsonObject store(SchoolServer server, Call call) {
        JsonObject module = server.module("exam");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return module.getAsJsonObject(code);
    }

    private static JsonObject school(SchoolServer server, Call call) {
        return server.school(call.school().schoolCode);
    }

    private static int teacherId(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        return AccountApis.teacher(server, server.school(session.schoolCode), session.userId).get("teacher_id").getAsInt();
    }
}
