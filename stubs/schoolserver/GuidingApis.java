/*
 * Part of the stand-in school server: guided learning (导学). The school's library of specials (专题) per grade
 * and course, each with its lessons (curricula: number, title, introduction, resources, question uuids), the
 * questions, the lessons' state per class (publications: 1 published, 2 not; a lesson without a record is not
 * published) and the students' answers per class and lesson; from school-data/guiding.json
 * ({school code: {preparers, specials, questions, publications, answers}}). A teacher sees the specials of the
 * grades of the classes he teaches (任课, group 102) and of the grades he prepares lessons for (备课, group 105:
 * the preparers). Cancelling a lesson clears the class's answers to it.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GuidingApis {

    static final int PAGE_SIZE = 10;
    static final int PUBLISHED = 1;
    static final int NOT_PUBLISHED = 2;

    static void register(final SchoolServer server) {
        server.api("guiding_new/public/app_navigation", call -> navigation(server, call));
        server.api("guiding_new/guiding/special_list", call -> {
            JsonObject school = school(server, call);
            int gradeId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("grade_id").getAsInt();
            int courseId = call.intParam("course_id", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : server.array(store(server, call), "specials")) {
                JsonObject special = e.getAsJsonObject();
                if (special.get("grade_id").getAsInt() == gradeId && special.get("course_id").getAsInt() == courseId) {
                    JsonObject item = new JsonObject();
                    item.add("id", special.get("id"));
                    item.add("name", special.get("name"));
                    item.addProperty("curricula_count", special.getAsJsonArray("curricula").size());
                    item.add("is_toa", special.get("is_toa"));
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无专题");
            }
            JsonObject data = new JsonObject();
            data.add("special", list);
            return data;
        });
        server.api("guiding_new/guiding/curricula_list_app", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            JsonArray lessons = special(store, call.intParam("special_id", 0)).getAsJsonArray("curricula");
            int lastId = call.intParam("last_id", 0);
            int students = StudentApis.studentsOf(server, school, classId).size();
            JsonArray list = new JsonArray();
            boolean after = lastId <= 0;
            int last = -1;
            for (JsonElement e : lessons) {
                JsonObject lesson = e.getAsJsonObject();
                if (!after) {
                    after = lesson.get("id").getAsInt() == lastId;
                    continue;
                }
                if (list.size() == PAGE_SIZE) {
                    last = list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt();
                    break;
                }
                JsonObject item = new JsonObject();
                item.add("id", lesson.get("id"));
                item.add("number", lesson.get("number"));
                item.add("title", lesson.get("title"));
                item.addProperty("status", status(store, classId, lesson.get("id").getAsInt()));
                item.addProperty("finish_count", answers(store, classId, lesson.get("id").getAsInt()).size());
                item.addProperty("student_count", students);
                item.addProperty("question_count", lesson.getAsJsonArray("questions").size());
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无课程");
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_id", last);
            data.add("curricula", list);
            return data;
        });
        server.api("guiding_new/guiding/publish_curricula", call -> {
            JsonObject store = store(server, call);
            int classId = taughtClass(server, call, lessonSpecial(store, call.intParam("curricula_id", 0)));
            int lessonId = call.intParam("curricula_id", 0);
            if (status(store, classId, lessonId) == PUBLISHED) {
                throw new SchoolServer.Refused(-1, "该课导学作业已发布");
            }
            setStatus(store, classId, lessonId, PUBLISHED);
            return new JsonObject();
        });
        server.api("guiding_new/guiding/cancel_curricula", call -> {
            JsonObject store = store(server, call);
            int classId = taughtClass(server, call, lessonSpecial(store, call.intParam("curricula_id", 0)));
            int lessonId = call.intParam("curricula_id", 0);
            if (status(store, classId, lessonId) != PUBLISHED) {
                throw new SchoolServer.Refused(-1, "该课导学作业尚未发布");
            }
            cancel(store, classId, lessonId);
            return new JsonObject();
        });
        server.api("guiding_new/guiding/publish_all_curricula", call -> {
            JsonObject store = store(server, call);
            JsonObject special = special(store, call.intParam("special_id", 0));
            int classId = taughtClass(server, call, special);
            for (JsonElement e : special.getAsJsonArray("curricula")) {
                setStatus(store, classId, e.getAsJsonObject().get("id").getAsInt(), PUBLISHED);
            }
            return new JsonObject();
        });
        server.api("guiding_new/guiding/cancel_all_curricula", call -> {
            JsonObject store = store(server, call);
            JsonObject special = special(store, call.intParam("special_id", 0));
            int classId = taughtClass(server, call, special);
            for (JsonElement e : special.getAsJsonArray("curricula")) {
                cancel(store, classId, e.getAsJsonObject().get("id").getAsInt());
            }
            return new JsonObject();
        });
        server.api("guiding_new/guiding/student_list", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            JsonArray lessons = special(store, call.intParam("special_id", 0)).getAsJsonArray("curricula");
            JsonArray list = new JsonArray();
            for (JsonObject student : StudentApis.studentsOf(server, school, classId)) {
                int finished = 0;
                for (JsonElement lesson : lessons) {
                    if (answer(store, classId, lesson.getAsJsonObject().get("id").getAsInt(),
                            student.get("student_id").getAsInt()) != null) {
                        finished++;
                    }
                }
                JsonObject item = new JsonObject();
                item.add("id", student.get("student_id"));
                item.addProperty("sequence_no", StudentApis.sequenceNo(server, school, student));
                item.add("name", student.get("name"));
                item.addProperty("finish_count", finished);
                item.addProperty("curricula_count", lessons.size());
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "该班级暂无学生");
            }
            JsonObject data = new JsonObject();
            data.add("student", list);
            return data;
        });
        server.api("guiding_new/guiding/statistics/in_the_rough", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            int lessonId = lesson(store, call.intParam("curricula_id", 0)).get("id").getAsInt();
            JsonArray names = new JsonArray();
            for (JsonObject student : StudentApis.studentsOf(server, school, classId)) {
                if (answer(store, classId, lessonId, student.get("student_id").getAsInt()) == null) {
                    names.add(student.get("name"));
                }
            }
            JsonObject data = new JsonObject();
            data.add("students", names);
            return data;
        });
        server.api("guiding_new/guiding/statistics/feedback", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonObject answer : answers(store, classId, lesson(store, call.intParam("curricula_id", 0)).get("id").getAsInt())) {
                if (!ExerciseApis.text(answer, "feedback").isEmpty()) {
                    JsonObject student = StudentApis.studentOf(server, school, answer.get("student_id").getAsInt());
                    JsonObject item = new JsonObject();
                    item.add("student_name", student.get("name"));
                    item.add("sex", student.get("sex"));
                    item.addProperty("avatar", "");
                    item.add("feedback", answer.get("feedback"));
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无问题反馈");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("guiding_new/guiding/statistics/number", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            JsonObject klass = StudentApis.classOf(server, school, call.intParam("class_id", 0));
            JsonObject lesson = lesson(store, call.intParam("curricula_id", 0));
            List<JsonObject> classAnswers = answers(store, klass.get("class_id").getAsInt(), lesson.get("id").getAsInt());
            List<JsonObject> gradeAnswers = new ArrayList<>();
            for (JsonElement c : server.array(school, "classes")) {
                if (c.getAsJsonObject().get("grade_id").getAsInt() == klass.get("grade_id").getAsInt()) {
                    gradeAnswers.addAll(answers(store, c.getAsJsonObject().get("class_id").getAsInt(), lesson.get("id").getAsInt()));
                }
            }
            JsonArray list = new JsonArray();
            for (JsonElement uuid : lesson.getAsJsonArray("questions")) {
                JsonObject question = question(store, uuid.getAsString());
                JsonObject item = new JsonObject();
                item.add("uuid", uuid);
                int[] inClass = counts(question, classAnswers, null);
                int[] inGrade = counts(question, gradeAnswers, null);
                item.addProperty("class_right_count", inClass[0]);
                item.addProperty("class_use_count", inClass[1]);
                item.addProperty("grade_right_count", inGrade[0]);
                item.addProperty("grade_use_count", inGrade[1]);
                JsonArray select = new JsonArray();
                if (question.has("options")) {
                    for (JsonElement option : question.getAsJsonArray("options")) {
                        JsonObject choice = new JsonObject();
                        choice.add("option", option);
                        choice.addProperty("class_count", counts(question, classAnswers, option.getAsString())[1]);
                        choice.addProperty("grade_count", counts(question, gradeAnswers, option.getAsString())[1]);
                        choice.addProperty("is_right", option.getAsString().equals(question.get("answer").getAsString()) ? 1 : 0);
                        select.add(choice);
                    }
                }
                item.add("select", select);
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "本课暂无题目");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("guiding_new/guiding/statistics/name", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            JsonObject lesson = lesson(store, call.intParam("curricula_id", 0));
            JsonArray list = new JsonArray();
            for (JsonObject student : StudentApis.studentsOf(server, school, classId)) {
                JsonObject answer = answer(store, classId, lesson.get("id").getAsInt(), student.get("student_id").getAsInt());
                JsonObject item = new JsonObject();
                item.add("student_id", student.get("student_id"));
                item.add("student_name", student.get("name"));
                item.addProperty("post_time", answer == null ? "00-00 00:00"
                        : new SimpleDateFormat("MM-dd HH:mm").format(new Date(answer.get("post_time").getAsLong() * 1000)));
                int right = 0;
                for (JsonElement uuid : lesson.getAsJsonArray("questions")) {
                    if (answer != null && "1".equals(isRight(question(store, uuid.getAsString()), answer))) {
                        right++;
                    }
                }
                item.addProperty("right_count", right);
                item.addProperty("feedback", answer == null ? "" : ExerciseApis.text(answer, "feedback"));
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "该班级暂无学生");
            }
            JsonObject data = new JsonObject();
            data.addProperty("question_count", lesson.getAsJsonArray("questions").size());
            data.add("list", list);
            return data;
        });
        server.api("guiding_new/student/answer_details", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            JsonObject lesson = lesson(store, call.intParam("curricula_id", 0));
            JsonObject answer = answer(store, classId, lesson.get("id").getAsInt(),
                    StudentApis.studentOf(server, school, call.intParam("student_id", 0)).get("student_id").getAsInt());
            if (answer == null) {
                throw new SchoolServer.Refused(0, "该学生尚未提交答卷");
            }
            JsonArray questions = new JsonArray();
            for (JsonElement uuid : lesson.getAsJsonArray("questions")) {
                JsonObject question = question(store, uuid.getAsString());
                JsonObject item = new JsonObject();
                item.add("type", question.get("type"));
                item.addProperty("answer", given(answer, uuid.getAsString()));
                item.addProperty("is_right", isRight(question, answer));
                questions.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("subject", answer.has("subject") ? answer.get("subject") : new JsonArray());
            data.add("questions", questions);
            return data;
        });
        server.api("guiding_new/library/curricula/details", call -> {
            JsonObject lesson = lesson(store(server, call), call.intParam("id", 0));
            JsonObject data = new JsonObject();
            for (String key : new String[]{"number", "title", "introduce", "resource"}) {
                data.add(key, lesson.get(key));
            }
            return data;
        });
        server.api("guiding_new/library/curricula/question_list", call -> {
            JsonObject store = store(server, call);
            JsonArray list = new JsonArray();
            for (JsonElement uuid : lesson(store, call.intParam("id", 0)).getAsJsonArray("questions")) {
                JsonObject question = question(store, uuid.getAsString());
                JsonObject item = new JsonObject();
                for (String key : new String[]{"title", "title_key", "type", "answer", "parse"}) {
                    item.add(key, question.get(key));
                }
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "本课暂无题目");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("guiding_new/guiding/question_list", call -> {
            JsonObject store = store(server, call);
            int classId = StudentApis.classOf(server, school(server, call), call.intParam("class_id", 0)).get("class_id").getAsInt();
            JsonObject lesson = lesson(store, call.intParam("curricula_id", 0));
            if (status(store, classId, lesson.get("id").getAsInt()) != PUBLISHED) {
                throw new SchoolServer.Refused(0, "该课导学作业尚未发布");
            }
            JsonArray list = new JsonArray();
            for (JsonElement uuid : lesson.getAsJsonArray("questions")) {
                JsonObject item = new JsonObject();
                item.add("uuid", uuid);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // the question bank's view of the guided-learning questions; other uuids go to the api registered before
        final SchoolServer.Api otherQuestions = server.api("question/public/question_details");
        server.api("question/public/question_details", call -> {
            JsonArray list = new JsonArray();
            for (String uuid : call.required("uuids", "缺少题目").split(",")) {
                for (JsonElement e : server.array(store(server, call), "questions")) {
                    JsonObject question = e.getAsJsonObject();
                    if (question.get("uuid").getAsString().equals(uuid.trim())) {
                        JsonObject item = new JsonObject();
                        item.add("uuid", question.get("uuid"));
                        item.addProperty("key", "");
                        for (String key : new String[]{"title", "title_key", "type", "answer", "parse"}) {
                            item.add(key, question.get(key));
                        }
                        item.addProperty("parse_key", "");
                        list.add(item);
                    }
                }
            }
            if (list.size() == 0) {
                if (otherQuestions != null) {
                    return otherQuestions.handle(call);
                }
                throw new SchoolServer.Refused(0, "暂无题目详情");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
    }

    /** The teacher's courses as course teacher (by the classes he teaches) and as lesson preparer (by grade). */
    private static JsonObject navigation(SchoolServer server, Call call) {
        JsonObject school = school(server, call);
        int teacherId = ExerciseApis.teacherId(server, call);
        Map<Integer, JsonArray> taught = new LinkedHashMap<>();
        for (JsonElement e : server.array(school, "teaching")) {
            JsonObject teaching = e.getAsJsonObject();
            if (teaching.get("teacher_id").getAsInt() == teacherId) {
                int courseId = teaching.get("course_id").getAsInt();
                if (!taught.containsKey(courseId)) {
                    taught.put(courseId, new JsonArray());
                }
                taught.get(courseId).add(classItem(server, school, StudentApis.classOf(server, school,
                        teaching.get("class_id").getAsInt()), true));
            }
        }
        JsonArray courses = new JsonArray();
        for (Map.Entry<Integer, JsonArray> entry : taught.entrySet()) {
            JsonObject course = course(server, school, entry.getKey());
            course.add("class", entry.getValue());
            courses.add(course);
        }
        JsonArray prepared = new JsonArray();
        for (JsonElement e : server.array(store(server, call), "preparers")) {
            JsonObject preparer = e.getAsJsonObject();
            if (preparer.get("teacher_id").getAsInt() == teacherId) {
                JsonArray grades = new JsonArray();
                for (JsonElement g : preparer.getAsJsonArray("grade_ids")) {
                    JsonObject grade = new JsonObject();
                    grade.add("grade_id", g);
                    grade.addProperty("grade_name", StudentApis.gradeName(server, school, g.getAsInt()));
                    JsonArray classes = new JsonArray();
                    for (JsonElement c : server.array(school, "classes")) {
                        if (c.getAsJsonObject().get("grade_id").getAsInt() == g.getAsInt()) {
                            classes.add(classItem(server, school, c.getAsJsonObject(), false));
                        }
                    }
                    grade.add("class", classes);
                    grades.add(grade);
                }
                JsonObject course = course(server, school, preparer.get("course_id").getAsInt());
                course.add("grade", grades);
                prepared.add(course);
            }
        }
        if (courses.size() == 0 && prepared.size() == 0) {
            throw new SchoolServer.Refused(0, "您暂无任教或备课的课程");
        }
        JsonObject data = new JsonObject();
        data.add("course_teacher", role(courses.size() > 0 ? ExerciseApis.COURSE_TEACHER : -1, courses));
        data.add("beike_teacher", role(prepared.size() > 0 ? ExerciseApis.PREP_LEADER : -1, prepared));
        return data;
    }

    private static JsonObject role(int groupId, JsonArray courses) {
        JsonObject role = new JsonObject();
        role.addProperty("group_id", groupId);
        role.add("course", courses);
        return role;
    }

    private static JsonObject course(SchoolServer server, JsonObject school, int courseId) {
        JsonObject course = new JsonObject();
        course.addProperty("course_id", courseId);
        course.addProperty("course_name", StudentApis.named(server, school, "courses", "course_id", courseId));
        return course;
    }

    /** A class by its name within its grade, e.g. "2班", with the grade when asked. */
    private static JsonObject classItem(SchoolServer server, JsonObject school, JsonObject klass, boolean withGrade) {
        String gradeName = StudentApis.gradeName(server, school, klass.get("grade_id").getAsInt());
        JsonObject item = new JsonObject();
        item.add("class_id", klass.get("class_id"));
        item.addProperty("class_name", klass.get("class_name").getAsString().replaceFirst("^" + gradeName, ""));
        if (withGrade) {
            item.add("grade_id", klass.get("grade_id"));
            item.addProperty("grade_name", gradeName);
        }
        return item;
    }

    // ---- the store ----

    private static JsonObject store(SchoolServer server, Call call) {
        JsonObject module = server.module("guiding");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return module.getAsJsonObject(code);
    }

    private static JsonObject school(SchoolServer server, Call call) {
        return server.school(call.school().schoolCode);
    }

    private static JsonObject special(JsonObject store, int id) {
        for (JsonElement e : store.getAsJsonArray("specials")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "专题不存在");
    }

    private static JsonObject lessonSpecial(JsonObject store, int lessonId) {
        for (JsonElement e : store.getAsJsonArray("specials")) {
            for (JsonElement lesson : e.getAsJsonObject().getAsJsonArray("curricula")) {
                if (lesson.getAsJsonObject().get("id").getAsInt() == lessonId) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new SchoolServer.Refused(-1, "课程不存在");
    }

    private static JsonObject lesson(JsonObject store, int lessonId) {
        for (JsonElement lesson : lessonSpecial(store, lessonId).getAsJsonArray("curricula")) {
            if (lesson.getAsJsonObject().get("id").getAsInt() == lessonId) {
                return lesson.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "课程不存在");
    }

    private static JsonObject question(JsonObject store, String uuid) {
        for (JsonElement e : store.getAsJsonArray("questions")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "题目不存在");
    }

    /** The class of the call, which the teacher has to teach the special's course in to publish or cancel. */
    private static int taughtClass(SchoolServer server, Call call, JsonObject special) {
        JsonObject school = school(server, call);
        int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
        if (!ExerciseApis.teaches(server, school, ExerciseApis.teacherId(server, call), classId,
                special.get("course_id").getAsInt())) {
            throw new SchoolServer.Refused(-1, "您不是该班级的任课教师");
        }
        return classId;
    }

    private static int status(JsonObject store, int classId, int lessonId) {
        for (JsonElement e : store.getAsJsonArray("publications")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("class_id").getAsInt() == classId && p.get("curricula_id").getAsInt() == lessonId) {
                return p.get("status").getAsInt();
            }
        }
        return NOT_PUBLISHED;
    }

    private static void setStatus(JsonObject store, int classId, int lessonId, int status) {
        for (JsonElement e : store.getAsJsonArray("publications")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("class_id").getAsInt() == classId && p.get("curricula_id").getAsInt() == lessonId) {
                p.addProperty("status", status);
                return;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("class_id", classId);
        p.addProperty("curricula_id", lessonId);
        p.addProperty("status", status);
        store.getAsJsonArray("publications").add(p);
    }

    /** Takes the lesson back from the class: the students no longer see it and their answers are cleared. */
    private static void cancel(JsonObject store, int classId, int lessonId) {
        setStatus(store, classId, lessonId, NOT_PUBLISHED);
        for (Iterator<JsonElement> it = store.getAsJsonArray("answers").iterator(); it.hasNext(); ) {
            JsonObject a = it.next().getAsJsonObject();
            if (a.get("class_id").getAsInt() == classId && a.get("curricula_id").getAsInt() == lessonId) {
                it.remove();
            }
        }
    }

    private static List<JsonObject> answers(JsonObject store, int classId, int lessonId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("class_id").getAsInt() == classId && a.get("curricula_id").getAsInt() == lessonId) {
                list.add(a);
            }
        }
        return list;
    }

    private static JsonObject answer(JsonObject store, int classId, int lessonId, int studentId) {
        for (JsonObject a : answers(store, classId, lessonId)) {
            if (a.get("student_id").getAsInt() == studentId) {
                return a;
            }
        }
        return null;
    }

    private static String given(JsonObject answer, String uuid) {
        JsonObject answers = answer.getAsJsonObject("answers");
        return answers.has(uuid) ? answers.get(uuid).getAsString() : "";
    }

    /** "1" right, "0" wrong, "" not answered. */
    private static String isRight(JsonObject question, JsonObject answer) {
        String given = given(answer, question.get("uuid").getAsString());
        return given.isEmpty() ? "" : given.equals(question.get("answer").getAsString()) ? "1" : "0";
    }

    /** Of the answers: how many got the question right and how many answered it (or chose the option, if given). */
    private static int[] counts(JsonObject question, List<JsonObject> answers, String option) {
        int right = 0;
        int used = 0;
        for (JsonObject answer : answers) {
            String given = given(answer, question.get("uuid").getAsString());
            if (!given.isEmpty() && (option == null || option.equals(given))) {
                used++;
                if (given.equals(question.get("answer").getAsString())) {
                    right++;
                }
            }
        }
        return new int[]{right, used};
    }
}
