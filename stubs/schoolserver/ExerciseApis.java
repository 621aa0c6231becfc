/*
 * Part of the stand-in school server: online exercises (exercise/*, exercise_new/*): the teacher's navigation by
 * role, the lists by class and grade, an exercise's detail, its students and their answers, marking, annotating and
 * correcting, voice evaluation, statistics, the standard answer, stems and deleting.
 *
 * The store (school-data/exercise.json, read only through exercises()/beike() below) holds per school code
 *   {"beike": [{teacher_id, grade_id, course_id}]          -- lesson-prep group leaders (group 105)
 *    "exercises": [record...]}
 * and one record (an exercise) is
 *   {exercise_id, teacher_id (the publisher's teacher id), group_id (102 course teacher, 105 prep-group leader,
 *    106 head teacher), type (1 daily, 2 timed, 3 voice), grade_id, course_id, object_type, is_layered,
 *    classes: [{class_id, group: []}]  (the targets, as the publish form's "object" sends them in "class"),
 *    content, start_time, end_time, create_time (unix seconds; the seed may give start_in_hours, end_in_hours,
 *    create_in_hours relative to the server's start instead), need_correct (0 teacher marks once, 1 students
 *    correct, 2 students mark themselves), answer_show (1 answers shown when a student is done), exist_late,
 *    push_time, if_show, have_stem, picture: [image keys], answer: [standard answer image keys],
 *    attachment: [{title, file_key, file_type, file_size, sha1, m3u8}],
 *    question: [{type_id (1 choice, 2 true/false, 3 blank, 4 worked answer, 5 voice), type_name,
 *                list: [{number, uuid, title, parse, score, option, answer,
 *                        child: [{number, uuid, title, parse, score, option, answer}]}]}],
 *    answers: [{student_id, status, if_late, size (seconds spent), submit_time (or submit_in_hours),
 *               items: {number: {my_answer, is_right ("0" unmarked, "1" wrong, "2" half, "3" right), my_score,
 *                                voice_key, voice_size, if_evaluate}},
 *               pictures: [{original, postil}], correct: [{original, postil}]}]}
 * A student of a target class without an answer has not submitted. An answer's status: 1 submitted (to mark),
 * 2 corrected (to mark again), 3 not submitted, 4 marked with errors (to correct), 5 done.
 * The questions' uuids also answer question/public/question_details (the question bank's view of them).
 * An exercise's state follows its times: 1 not started, 2 going on, 3 ended. A new exercise needs no answers.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

class ExerciseApis {

    static final int PAGE_SIZE = 10;
    static final int COURSE_TEACHER = 102;
    static final int PREP_LEADER = 105;
    static final int HEAD_TEACHER = 106;
    /** The index tab of exercises reads the message feed with this module id. */
    static final int FEED_MODULE = 14;

    // ---- the store: the only place that reads school-data/exercise.json ----

    private static JsonObject store(SchoolServer server, String schoolCode) {
        JsonObject module = server.module("exercise");
        if (!module.has(schoolCode)) {
            module.add(schoolCode, new JsonObject());
        }
        return module.getAsJsonObject(schoolCode);
    }

    /** The school's exercises, with times made absolute. */
    static JsonArray exercises(SchoolServer server, String schoolCode) {
        JsonArray records = server.array(store(server, schoolCode), "exercises");
        for (JsonElement element : records) {
            JsonObject record = element.getAsJsonObject();
            absoluteTime(record, "start");
            absoluteTime(record, "end");
            absoluteTime(record, "create");
            for (JsonElement answer : server.array(record, "answers")) {
                absoluteTime(answer.getAsJsonObject(), "submit");
            }
        }
        return records;
    }

    /** The lesson-prep group leaders of the school: {teacher_id, grade_id, course_id}. */
    static JsonArray beike(SchoolServer server, String schoolCode) {
        return server.array(store(server, schoolCode), "beike");
    }

    static JsonObject exercise(SchoolServer server, String schoolCode, String id) {
        for (JsonElement element : exercises(server, schoolCode)) {
            if (element.getAsJsonObject().get("exercise_id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(0, "此练习不存在或已被删除");
    }

    private static void absoluteTime(JsonObject record, String name) {
        if (record.has(name + "_in_hours")) {
            record.addProperty(name + "_time", now() + record.remove(name + "_in_hours").getAsLong() * 3600);
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- reading records ----

    /** 1 not started, 2 going on, 3 ended. */
    static int state(JsonObject ex) {
        long now = now();
        return now < ex.get("start_time").getAsLong() ? 1 : now < ex.get("end_time").getAsLong() ? 2 : 3;
    }

    static List<Integer> targetClasses(SchoolServer server, JsonObject ex) {
        List<Integer> ids = new ArrayList<>();
        for (JsonElement c : server.array(ex, "classes")) {
            ids.add(c.getAsJsonObject().get("class_id").getAsInt());
        }
        return ids;
    }

    static JsonObject find(SchoolServer server, JsonObject school, String array, String key, int id) {
        for (JsonElement element : server.array(school, array)) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static String name(SchoolServer server, JsonObject school, String array, String key, int id, String field) {
        JsonObject found = find(server, school, array, key, id);
        return found == null ? "" : found.get(field).getAsString();
    }

    /** A class's name as the exercise screens show it after the grade's name ("一年级" + "2班"). */
    static String shortClassName(SchoolServer server, JsonObject school, int classId) {
        JsonObject c = find(server, school, "classes", "class_id", classId);
        if (c == null) {
            return "";
        }
        String grade = name(server, school, "grades", "grade_id", c.get("grade_id").getAsInt(), "grade_name");
        String name = c.get("class_name").getAsString();
        return name.startsWith(grade) && name.length() > grade.length() ? name.substring(grade.length()) : name;
    }

    static List<JsonObject> students(SchoolServer server, JsonObject school, List<Integer> classIds) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.array(school, "students")) {
            if (classIds.contains(element.getAsJsonObject().get("class_id").getAsInt())) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    static JsonObject answer(SchoolServer server, JsonObject ex, int studentId) {
        for (JsonElement element : server.array(ex, "answers")) {
            if (element.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static int status(SchoolServer server, JsonObject ex, int studentId) {
        JsonObject answer = answer(server, ex, studentId);
        return answer == null ? 3 : answer.get("status").getAsInt();
    }

    /** The questions that are answered and marked: the children of a question that has them, else the question. */
    static List<JsonObject> leaves(JsonObject ex) {
        List<JsonObject> leaves = new ArrayList<>();
        for (JsonElement type : ex.getAsJsonArray("question")) {
            for (JsonElement q : type.getAsJsonObject().getAsJsonArray("list")) {
                JsonObject question = q.getAsJsonObject();
                JsonArray child = question.has("child") ? question.getAsJsonArray("child") : new JsonArray();
                if (child.size() == 0) {
                    leaves.add(tagged(question, type.getAsJsonObject()));
                } else {
                    for (JsonElement c : child) {
                        leaves.add(tagged(c.getAsJsonObject(), type.getAsJsonObject()));
                    }
                }
            }
        }
        return leaves;
    }

    private static JsonObject tagged(JsonObject question, JsonObject type) {
        JsonObject leaf = question.deepCopy();
        leaf.add("type_id", type.get("type_id"));
        return leaf;
    }

    static boolean subjective(JsonObject leaf) {
        return leaf.get("type_id").getAsInt() > 2;
    }

    static double totalScore(JsonObject ex) {
        double total = 0;
        for (JsonObject leaf : leaves(ex)) {
            total += leaf.get("score").getAsDouble();
        }
        return total;
    }

    static JsonObject item(JsonObject answer, String number) {
        JsonObject items = answer == null || !answer.has("items") ? new JsonObject() : answer.getAsJsonObject("items");
        return items.has(number) ? items.getAsJsonObject(number) : new JsonObject();
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String isRight(JsonObject item) {
        String value = text(item, "is_right");
        return value.isEmpty() ? "0" : value;
    }

    static String score(double value) {
        return value == Math.floor(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    /** Counts of a group of students by answer status, 1..5. */
    static int[] statusCounts(SchoolServer server, JsonObject ex, List<JsonObject> students) {
        int[] counts = new int[6];
        for (JsonObject student : students) {
            counts[status(server, ex, student.get("student_id").getAsInt())]++;
        }
        return counts;
    }

    static JsonObject pair(String key1, int value1, String key2, int value2) {
        JsonObject o = new JsonObject();
        o.addProperty(key1, value1);
        o.addProperty(key2, value2);
        return o;
    }

    static JsonObject teacherOf(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        return AccountApis.teacher(server, server.school(session.schoolCode), session.userId);
    }

    static int teacherId(SchoolServer server, Call call) {
        return teacherOf(server, call).get("teacher_id").getAsInt();
    }

    static boolean teaches(SchoolServer server, JsonObject school, int teacherId, int classId, int courseId) {
        for (JsonElement element : server.array(school, "teaching")) {
            JsonObject t = element.getAsJsonObject();
            if (t.get("teacher_id").getAsInt() == teacherId && t.get("class_id").getAsInt() == classId
                    && t.get("course_id").getAsInt() == courseId) {
                return true;
            }
        }
        return false;
    }

    /** A numeric id param; a missing, empty or non-numeric one (e.g. a push's "'") counts as not given (0). */
    static int idParam(Call call, String name) {
        String value = call.param(name);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonArray parseArray(String json, String what) {
        if (json == null || json.trim().isEmpty()) {
            return new JsonArray();
        }
        try {
            return new JsonParser().parse(json).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new SchoolServer.Refused(-1, what + "格式错误");
        }
    }

    // ---- replies ----

    static JsonObject objectOf(SchoolServer server, JsonObject school, JsonObject ex) {
        Map<Integer, JsonObject> grades = new LinkedHashMap<>();
        for (int classId : targetClasses(server, ex)) {
            JsonObject c = find(server, school, "classes", "class_id", classId);
            if (c == null) {
                continue;
            }
            int gradeId = c.get("grade_id").getAsInt();
            if (!grades.containsKey(gradeId)) {
                JsonObject grade = new JsonObject();
                grade.addProperty("grade_id", gradeId);
                grade.addProperty("grade_name", name(server, school, "grades", "grade_id", gradeId, "grade_name"));
                grade.add("class_list", new JsonArray());
                grades.put(gradeId, grade);
            }
            JsonObject item = new JsonObject();
            item.addProperty("class_id", classId);
            item.addProperty("class_name", shortClassName(server, school, classId));
            item.add("group_list", new JsonArray());
            grades.get(gradeId).getAsJsonArray("class_list").add(item);
        }
        JsonObject object = new JsonObject();
        object.add("object_type", ex.get("object_type"));
        JsonArray list = new JsonArray();
        for (JsonObject grade : grades.values()) {
            list.add(grade);
        }
        object.add("list", list);
        return object;
    }

    static String objectNames(SchoolServer server, JsonObject school, JsonObject ex) {
        StringBuilder names = new StringBuilder();
        for (int classId : targetClasses(server, ex)) {
            names.append(names.length() > 0 ? "," : "").append(shortClassName(server, school, classId));
        }
        return names.toString();
    }

    static JsonObject listItem(SchoolServer server, JsonObject school, JsonObject ex, int classId) {
        JsonObject item = new JsonObject();
        item.add("exercise_id", ex.get("exercise_id"));
        item.addProperty("status", state(ex));
        item.add("type", ex.get("type"));
        item.add("content", ex.get("content"));
        item.addProperty("start_time", ex.get("start_time").getAsString());
        item.addProperty("end_time", ex.get("end_time").getAsString());
        item.addProperty("question_num", leaves(ex).size());
        item.add("answer_show", ex.get("answer_show"));
        item.add("group_id", ex.get("group_id"));
        int teacherId = ex.get("teacher_id").getAsInt();
        item.addProperty("teacher_name", name(server, school, "teachers", "teacher_id", teacherId, "name"));
        item.addProperty("course_name", name(server, school, "courses", "course_id", ex.get("course_id").getAsInt(), "course_name"));
        item.addProperty("grade_name", name(server, school, "grades", "grade_id", ex.get("grade_id").getAsInt(), "grade_name"));
        item.addProperty("object", objectNames(server, school, ex));
        List<Integer> classes = targetClasses(server, ex);
        if (classId > 0) {
            classes.retainAll(java.util.Collections.singletonList(classId));
        }
        List<JsonObject> students = students(server, school, classes);
        int[] counts = statusCounts(server, ex, students);
        JsonArray details = new JsonArray();
        details.add(pair("status", 6, "count", students.size() - counts[3]));
        details.add(pair("status", 7, "count", students.size()));
        details.add(pair("status", 1, "count", counts[1]));
        details.add(pair("status", 4, "count", counts[4]));
        item.add("details", details);
        return item;
    }

    static JsonObject detail(SchoolServer server, JsonObject school, JsonObject ex, int teacherId) {
        JsonObject d = new JsonObject();
        int publisher = ex.get("teacher_id").getAsInt();
        JsonObject teacher = find(server, school, "teachers", "teacher_id", publisher);
        d.addProperty("allow_edit", publisher == teacherId ? 1 : 0);
        d.addProperty("status", state(ex));
        for (String key : new String[]{"type", "content", "start_time", "end_time", "need_correct", "have_stem",
                "answer_show", "exist_late", "push_time", "if_show", "course_id", "group_id", "is_layered", "answer", "picture"}) {
            d.add(key, ex.get(key));
        }
        d.add("created", ex.get("create_time"));
        d.addProperty("resource_hash", "");
        d.addProperty("course_name", name(server, school, "courses", "course_id", ex.get("course_id").getAsInt(), "course_name"));
        d.addProperty("teacher_name", teacher == null ? "" : teacher.get("name").getAsString());
        d.addProperty("sex", teacher == null ? 0 : teacher.get("sex").getAsInt());
        d.addProperty("avatar", teacher == null ? "" : teacher.get("avatar").getAsString());
        d.addProperty("question_num", leaves(ex).size());
        d.addProperty("score", totalScore(ex));
        JsonArray resource = new JsonArray();
        JsonArray attachment = new JsonArray();
        for (JsonElement key : ex.getAsJsonArray("picture")) {
            JsonObject picture = new JsonObject();
            picture.addProperty("title", "");
            picture.add("file_key", key);
            picture.addProperty("file_type", "picture");
            picture.addProperty("file_size", 0);
            picture.addProperty("sha1", "");
            picture.addProperty("m3u8", 0);
            resource.add(picture);
        }
        for (JsonElement element : ex.getAsJsonArray("attachment")) {
            JsonObject file = element.getAsJsonObject();
            resource.add(file);
            JsonObject a = new JsonObject();
            a.add("address", file.get("file_key"));
            a.add("fname", file.get("title"));
            a.addProperty("fsize", file.get("file_size").getAsString());
            a.add("ftype", file.get("file_type"));
            attachment.add(a);
        }
        d.add("resource", resource);
        d.add("attachment", attachment);
        d.add("object", objectOf(server, school, ex));
        return d;
    }

    /** One student's row of a class's marking list. */
    static JsonObject studentRow(SchoolServer server, JsonObject school, JsonObject ex, JsonObject student) {
        int studentId = student.get("student_id").getAsInt();
        JsonObject answer = answer(server, ex, studentId);
        JsonObject row = new JsonObject();
        row.add("student_id", student.get("student_id"));
        row.add("user_id", student.get("user_id"));
        row.add("student_name", student.get("name"));
        row.add("sequence_no", student.get("student_no"));
        int classId = student.get("class_id").getAsInt();
        row.addProperty("class_name", shortClassName(server, school, classId));
        row.addProperty("grade_name", name(server, school, "grades", "grade_id", ex.get("grade_id").getAsInt(), "grade_name"));
        row.addProperty("status", answer == null ? 3 : answer.get("status").getAsInt());
        row.addProperty("if_late", answer == null ? 0 : answer.get("if_late").getAsInt());
        List<JsonObject> leaves = leaves(ex);
        int errors = 0;
        double got = 0;
        for (JsonObject leaf : leaves) {
            JsonObject item = item(answer, leaf.get("number").getAsString());
            String right = isRight(item);
            if ("1".equals(right) || "2".equals(right)) {
                errors++;
            }
            got += text(item, "my_score").isEmpty() ? 0 : Double.parseDouble(text(item, "my_score"));
        }
        JsonObject first = leaves.isEmpty() ? new JsonObject() : item(answer, leaves.get(0).get("number").getAsString());
        row.addProperty("count", leaves.size());
        row.addProperty("error_count", errors);
        row.addProperty("score", score(totalScore(ex)));
        row.addProperty("right_score", score(got));
        row.addProperty("if_evaluate", text(first, "if_evaluate"));
        row.addProperty("voice_key", text(first, "voice_key"));
        row.addProperty("voice_size", first.has("voice_size") ? first.get("voice_size").getAsInt() : 0);
        return row;
    }

    static JsonObject statusList(SchoolServer server, JsonObject ex, List<JsonObject> students) {
        int[] counts = statusCounts(server, ex, students);
        JsonArray all = new JsonArray();
        for (int status = 1; status <= 5; status++) {
            all.add(pair("status", status, "count", counts[status]));
        }
        JsonObject list = new JsonObject();
        list.addProperty("student_count", students.size());
        list.add("status_all", all);
        return list;
    }

    /** The student after this one, in the class's order, whose answer waits for the teacher (status 1 or 2). */
    static JsonObject nextToMark(SchoolServer server, JsonObject school, JsonObject ex, JsonObject student) {
        List<JsonObject> classmates = students(server, school,
                java.util.Collections.singletonList(student.get("class_id").getAsInt()));
        boolean after = false;
        for (JsonObject other : classmates) {
            if (after) {
                int status = status(server, ex, other.get("student_id").getAsInt());
                if (status == 1 || status == 2) {
                    return other;
                }
            }
            after = after || other.get("student_id").getAsInt() == student.get("student_id").getAsInt();
        }
        return null;
    }

    static JsonObject studentOf(SchoolServer server, JsonObject school, JsonObject ex, Call call) {
        int studentId = call.intParam("student_id", 0);
        JsonObject student = find(server, school, "students", "student_id", studentId);
        if (student == null || !targetClasses(server, ex).contains(student.get("class_id").getAsInt())) {
            throw new SchoolServer.Refused(-1, "该学生不在练习对象中");
        }
        return student;
    }

    /** The answer sheet of exercise_new/my_answers. */
    static JsonObject myAnswers(SchoolServer server, JsonObject school, JsonObject ex, JsonObject student) {
        JsonObject answer = answer(server, ex, student.get("student_id").getAsInt());
        JsonObject row = studentRow(server, school, ex, student);
        JsonObject sheet = new JsonObject();
        sheet.add("status", row.get("status"));
        sheet.add("type", ex.get("type"));
        sheet.add("score", row.get("score"));
        sheet.addProperty("is_score", totalScore(ex) > 0 ? 1 : 0);
        sheet.add("student_score", row.get("right_score"));
        sheet.add("student_name", student.get("name"));
        sheet.add("sequence_no", student.get("student_no"));
        sheet.addProperty("size", answer == null ? 0 : answer.get("size").getAsInt());
        int count = row.get("count").getAsInt();
        int errors = row.get("error_count").getAsInt();
        sheet.addProperty("question_count", count);
        sheet.addProperty("err_count", errors);
        sheet.addProperty("right_count", count - errors);
        sheet.addProperty("percentage", count == 0 ? "0" : score(Math.round((count - errors) * 1000.0 / count) / 10.0));
        JsonObject next = nextToMark(server, school, ex, student);
        sheet.addProperty("next_student_id", next == null ? 0 : next.get("student_id").getAsInt());
        sheet.addProperty("next_student_name", next == null ? "" : next.get("name").getAsString());
        JsonArray questions = new JsonArray();
        int itemId = 0;
        for (JsonElement t : ex.getAsJsonArray("question")) {
            JsonObject type = t.getAsJsonObject();
            JsonObject q = new JsonObject();
            q.addProperty("question_id", type.get("type_id").getAsInt());
            q.addProperty("number", questions.size() + 1);
            q.add("type_id", type.get("type_id"));
            q.add("type_name", type.get("type_name"));
            double typeScore = 0;
            JsonArray details = new JsonArray();
            for (JsonElement element : type.getAsJsonArray("list")) {
                JsonObject question = element.getAsJsonObject();
                JsonObject detail = answerItem(question, answer, ++itemId);
                JsonArray child = new JsonArray();
                for (JsonElement c : question.has("child") ? question.getAsJsonArray("child") : new JsonArray()) {
                    child.add(answerItem(c.getAsJsonObject(), answer, ++itemId));
                    typeScore += c.getAsJsonObject().get("score").getAsDouble();
                }
                if (child.size() == 0) {
                    typeScore += question.get("score").getAsDouble();
                }
                detail.add("child", child);
                details.add(detail);
            }
            q.addProperty("score", score(typeScore));
            q.addProperty("count", details.size());
            q.add("details", details);
            questions.add(q);
        }
        sheet.add("question", questions);
        JsonObject subject = new JsonObject();
        subject.add("answer", pictures(answer, "pictures"));
        sheet.add("subject", subject);
        JsonArray correct = new JsonArray();
        for (JsonElement picture : pictures(answer, "correct")) {
            String postil = text(picture.getAsJsonObject(), "postil");
            correct.add(postil.isEmpty() ? text(picture.getAsJsonObject(), "original") : postil);
        }
        sheet.add("correct", correct);
        return sheet;
    }

    private static JsonObject answerItem(JsonObject question, JsonObject answer, int itemId) {
        String number = question.get("number").getAsString();
        JsonObject item = item(answer, number);
        JsonObject d = new JsonObject();
        d.addProperty("question_item_id", itemId);
        d.addProperty("number", number);
        d.add("uuid", question.get("uuid"));
        d.addProperty("option", text(question, "option"));
        d.addProperty("answer", text(question, "answer"));
        d.addProperty("score", score(question.get("score").getAsDouble()));
        d.addProperty("my_answer", text(item, "my_answer"));
        d.addProperty("is_right", isRight(item));
        d.addProperty("my_score", text(item, "my_score"));
        d.addProperty("voice_key", text(item, "voice_key"));
        d.addProperty("voice_size", text(item, "voice_size"));
        d.addProperty("if_evaluate", text(item, "if_evaluate"));
        d.addProperty("weike", 0);
        return d;
    }

    static JsonArray pictures(JsonObject answer, String name) {
        JsonArray list = new JsonArray();
        if (answer != null && answer.has(name)) {
            for (JsonElement p : answer.getAsJsonArray(name)) {
                JsonObject picture = new JsonObject();
                picture.addProperty("type", "pictures".equals(name) ? 1 : 2);
                picture.addProperty("original", text(p.getAsJsonObject(), "original"));
                picture.addProperty("postil", text(p.getAsJsonObject(), "postil"));
                list.add(picture);
            }
        }
        return list;
    }

    /** The answer sheet of exercise/student_answer (the marking screens of the first version). */
    static JsonObject studentAnswer(SchoolServer server, JsonObject school, JsonObject ex, JsonObject student) {
        JsonObject answer = answer(server, ex, student.get("student_id").getAsInt());
        JsonObject sheet = new JsonObject();
        sheet.addProperty("status", answer == null ? 3 : answer.get("status").getAsInt());
        sheet.addProperty("if_read", answer != null && answer.has("marked") ? 1 : 0);
        JsonObject next = nextToMark(server, school, ex, student);
        sheet.addProperty("next_student_id", next == null ? 0 : next.get("student_id").getAsInt());
        sheet.addProperty("next_student_name", next == null ? "" : next.get("name").getAsString());
        Map<Integer, JsonObject> objective = new LinkedHashMap<>();
        StringBuilder numbers = new StringBuilder();
        JsonArray subjectErrors = new JsonArray();
        JsonArray uuids = new JsonArray();
        for (JsonObject leaf : leaves(ex)) {
            String number = leaf.get("number").getAsString();
            JsonObject item = item(answer, number);
            int right = Integer.parseInt(isRight(item));
            if (subjective(leaf)) {
                numbers.append(numbers.length() > 0 ? "," : "").append(number);
                if (right == 1 || right == 2) {
                    subjectErrors.add(error(number, "", right, leaf.get("uuid").getAsString()));
                }
                JsonObject uuid = new JsonObject();
                uuid.addProperty("number", number);
                uuid.add("uuid", leaf.get("uuid"));
                uuids.add(uuid);
                continue;
            }
            int typeId = leaf.get("type_id").getAsInt();
            if (!objective.containsKey(typeId)) {
                JsonObject group = new JsonObject();
                group.addProperty("type_id", typeId);
                group.add("details", new JsonArray());
                group.add("error", new JsonArray());
                objective.put(typeId, group);
            }
            JsonObject d = new JsonObject();
            d.addProperty("number", number);
            d.addProperty("answer", text(item, "my_answer"));
            d.addProperty("if_right", right);
            d.add("uuid", leaf.get("uuid"));
            d.addProperty("correct", text(item, "correct"));
            d.addProperty("correct_if_right", 0);
            objective.get(typeId).getAsJsonArray("details").add(d);
            if (right == 1 || right == 2) {
                objective.get(typeId).getAsJsonArray("error").add(error(number, text(item, "my_answer"), right, leaf.get("uuid").getAsString()));
            }
        }
        JsonArray objectives = new JsonArray();
        for (JsonObject group : objective.values()) {
            objectives.add(group);
        }
        sheet.add("objective", objectives);
        JsonObject subject = new JsonObject();
        subject.addProperty("details", numbers.toString());
        subject.add("error", subjectErrors);
        subject.add("errors_submit", subjectErrors);
        subject.add("details_uuid", uuids);
        subject.add("answer", pictures(answer, "pictures"));
        subject.add("correct", pictures(answer, "correct"));
        sheet.add("subject", subject);
        return sheet;
    }

    private static JsonObject error(String number, String answer, int color, String uuid) {
        JsonObject e = new JsonObject();
        e.addProperty("number", number);
        e.addProperty("answer", answer);
        e.addProperty("color", color);
        e.addProperty("uuid", uuid);
        return e;
    }

    /**
     * The teacher's marking of a student's subjective questions (of the questions still wrong, when marking a
     * correction): error_data lists the numbers marked wrong (color 1) or half right (2), with their score; the
     * others are right with full marks. postil_data
     * puts the annotated images over the originals (of the answer, or of the correction when marking it).
     */
    static void mark(SchoolServer server, JsonObject ex, JsonObject answer, Call call, boolean correction) {
        if (answer == null || answer.get("status").getAsInt() == 3) {
            throw new SchoolServer.Refused(-1, "该学生未提交");
        }
        Map<String, JsonObject> errors = new LinkedHashMap<>();
        for (JsonElement e : parseArray(call.param("error_data"), "批阅数据")) {
            errors.put(e.getAsJsonObject().get("number").getAsString(), e.getAsJsonObject());
        }
        if (!answer.has("items")) {
            answer.add("items", new JsonObject());
        }
        boolean wrong = false;
        for (JsonObject leaf : leaves(ex)) {
            String number = leaf.get("number").getAsString();
            JsonObject item = item(answer, number);
            String before = isRight(item);
            boolean wasWrong = "1".equals(before) || "2".equals(before);
            if (correction ? !wasWrong : !subjective(leaf)) {
                wrong = wrong || wasWrong;
                continue;
            }
            JsonObject error = errors.get(number);
            int color = error == null ? 3 : error.get("color").getAsInt();
            if (color < 1 || color > 3) {
                throw new SchoolServer.Refused(-1, "第" + number + "题批阅结果错误");
            }
            double full = leaf.get("score").getAsDouble();
            String given = error == null ? score(full) : text(error, "score");
            if (!given.isEmpty() && Double.parseDouble(given) > full && full > 0) {
                throw new SchoolServer.Refused(-1, "第" + number + "题分数不能超过" + score(full) + "分");
            }
            item.addProperty("is_right", String.valueOf(color));
            item.addProperty("my_score", full > 0 ? (given.isEmpty() ? (color == 3 ? score(full) : "0") : given) : "");
            answer.getAsJsonObject("items").add(number, item);
            wrong = wrong || color != 3;
        }
        for (JsonElement p : parseArray(call.param("postil_data"), "批注数据")) {
            String original = text(p.getAsJsonObject(), "original");
            for (JsonElement picture : server.array(answer, correction ? "correct" : "pictures")) {
                if (original.equals(text(picture.getAsJsonObject(), "original"))) {
                    picture.getAsJsonObject().addProperty("postil", text(p.getAsJsonObject(), "postil"));
                }
            }
        }
        answer.addProperty("marked", 1);
        answer.addProperty("status", wrong && ex.get("need_correct").getAsInt() == 1 ? 4 : 5);
    }

    /** Per question, the share of marked answers that are right (in the classes asked), as the charts read it. */
    static JsonObject statistics(SchoolServer server, JsonObject school, JsonObject ex, List<Integer> classes) {
        JsonArray types = new JsonArray();
        for (JsonElement t : ex.getAsJsonArray("question")) {
            JsonObject type = t.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.add("type_id", type.get("type_id"));
            out.add("type_name", type.get("type_name"));
            out.addProperty("number", types.size() + 1);
            JsonArray list = new JsonArray();
            for (JsonElement q : type.getAsJsonArray("list")) {
                JsonObject question = q.getAsJsonObject();
                JsonObject stat = questionStat(server, school, ex, question, classes);
                JsonArray child = new JsonArray();
                for (JsonElement c : question.has("child") ? question.getAsJsonArray("child") : new JsonArray()) {
                    child.add(questionStat(server, school, ex, c.getAsJsonObject(), classes));
                }
                stat.add("child", child);
                list.add(stat);
            }
            out.add("list", list);
            types.add(out);
        }
        JsonObject model = new JsonObject();
        model.add("question", types);
        model.add("order", new JsonArray());
        return model;
    }

    private static JsonObject questionStat(SchoolServer server, JsonObject school, JsonObject ex, JsonObject question,
                                           List<Integer> classes) {
        String number = question.get("number").getAsString();
        JsonObject stat = new JsonObject();
        stat.addProperty("number", number);
        stat.add("uuid", question.get("uuid"));
        stat.addProperty("weike", "0");
        stat.addProperty("multiple", 0);
        stat.addProperty("accuracy", accuracy(server, ex, students(server, school, classes), number));
        stat.addProperty("scoring", stat.get("accuracy").getAsString());
        JsonArray details = new JsonArray();
        for (int classId : classes) {
            JsonObject d = new JsonObject();
            d.addProperty("class_name", shortClassName(server, school, classId));
            d.addProperty("accuracy", accuracy(server, ex, students(server, school,
                    java.util.Collections.singletonList(classId)), number));
            details.add(d);
        }
        stat.add("details", details);
        return stat;
    }

    static String accuracy(SchoolServer server, JsonObject ex, List<JsonObject> students, String number) {
        int marked = 0;
        int right = 0;
        for (JsonObject student : students) {
            String isRight = isRight(item(answer(server, ex, student.get("student_id").getAsInt()), number));
            if (!"0".equals(isRight)) {
                marked++;
                right += "3".equals(isRight) ? 1 : 0;
            }
        }
        return marked == 0 ? "0" : String.format(Locale.US, "%.0f", right * 100.0 / marked);
    }

    /** The classes a statistics or marking call asks about: class_id, else the grade's targets, else all targets. */
    static List<Integer> askedClasses(SchoolServer server, JsonObject school, JsonObject ex, Call call) {
        List<Integer> classes = targetClasses(server, ex);
        int classId = idParam(call, "class_id");
        int gradeId = idParam(call, "grade_id");
        List<Integer> asked = new ArrayList<>();
        for (int id : classes) {
            JsonObject c = find(server, school, "classes", "class_id", id);
            if (classId > 0 ? id == classId : gradeId <= 0 || (c != null && c.get("grade_id").getAsInt() == gradeId)) {
                asked.add(id);
            }
        }
        return asked;
    }

    // ---- the apis ----

    /**
     * The feed's exercise items (function 10), newest first: those of the classes the teacher teaches or heads,
     * and those the teacher published.
     */
    static List<JsonObject> feedItems(SchoolServer server, Call call) {
        String code = call.school().schoolCode;
        JsonObject school = server.school(code);
        int teacherId = teacherId(server, call);
        List<JsonObject> items = new ArrayList<>();
        List<JsonObject> newest = new ArrayList<>();
        for (JsonElement element : exercises(server, code)) {
            newest.add(element.getAsJsonObject());
        }
        newest.sort((a, b) -> Integer.compare(b.get("exercise_id").getAsInt(), a.get("exercise_id").getAsInt()));
        for (JsonObject element : newest) {
            JsonObject ex = element;
            int courseId = ex.get("course_id").getAsInt();
            int classId = 0;
            int groupId = 0;
            for (int target : targetClasses(server, ex)) {
                JsonObject c = find(server, school, "classes", "class_id", target);
                if (teaches(server, school, teacherId, target, courseId)) {
                    classId = target;
                    groupId = COURSE_TEACHER;
                    break;
                } else if (groupId == 0 && c != null && c.has("head_teacher") && c.get("head_teacher").getAsInt() == teacherId) {
                    classId = target;
                    groupId = HEAD_TEACHER;
                }
            }
            if (groupId == 0 && ex.get("teacher_id").getAsInt() != teacherId) {
                continue;
            }
            if (groupId == 0) {
                classId = targetClasses(server, ex).isEmpty() ? 0 : targetClasses(server, ex).get(0);
                groupId = ex.get("group_id").getAsInt();
            }
            String course = name(server, school, "courses", "course_id", courseId, "course_name");
            String grade = name(server, school, "grades", "grade_id", ex.get("grade_id").getAsInt(), "grade_name");
            JsonObject detail = new JsonObject();
            detail.addProperty("group_id", groupId);
            detail.add("grade_id", ex.get("grade_id"));
            detail.addProperty("class_id", classId);
            detail.addProperty("class_group_id", 0);
            detail.add("course_id", ex.get("course_id"));
            detail.addProperty("status", state(ex));
            detail.add("need_correct", ex.get("need_correct"));
            detail.addProperty("title", grade + shortClassName(server, school, classId) + course + "练习");
            detail.add("content", ex.get("content"));
            detail.add("start_time", ex.get("start_time"));
            detail.add("end_time", ex.get("end_time"));
            detail.addProperty("object", grade + objectNames(server, school, ex).replace(",", "、"));
            JsonObject parameter = new JsonObject();
            parameter.add("exercise", ex.get("exercise_id"));
            JsonObject publisher = find(server, school, "teachers", "teacher_id", ex.get("teacher_id").getAsInt());
            JsonObject item = new JsonObject();
            item.add("id", ex.get("exercise_id"));
            item.addProperty("function_id", 10);
            item.addProperty("function_name", "练习");
            item.add("create", ex.get("create_time"));
            item.add("teacher_name", publisher == null ? null : publisher.get("name"));
            item.add("sex", publisher == null ? null : publisher.get("sex"));
            item.add("avatar", publisher == null ? null : publisher.get("avatar"));
            item.addProperty("module_name", course + "练习");
            item.addProperty("parameter", parameter.toString());
            item.addProperty("detail", detail.toString());
            items.add(item);
        }
        return items;
    }

    static void register(final SchoolServer server) {
        final SchoolServer.Api otherModules = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            if (call.intParam("module_id", 0) != FEED_MODULE) {
                if (otherModules == null) {
                    throw new SchoolServer.Refused(0, "暂无消息");
                }
                return otherModules.handle(call);
            }
            int lastId = idParam(call, "last_id");
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject item : feedItems(server, call)) {
                if (lastId <= 0 || item.get("id").getAsInt() < lastId) {
                    items.add(item);
                }
            }
            if (items.isEmpty()) {
                throw new SchoolServer.Refused(0, "暂无练习");
            }
            JsonArray list = new JsonArray();
            for (JsonObject item : items.subList(0, Math.min(PAGE_SIZE, items.size()))) {
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_id", items.size() > PAGE_SIZE ? items.get(PAGE_SIZE - 1).get("id").getAsInt() : -1);
            data.add("list", list);
            return new SchoolServer.Page(data, items.size());
        });
        final SchoolServer.Api otherQuestions = server.api("question/public/question_details");
        server.api("question/public/question_details", call -> {
            List<String> uuids = new ArrayList<>();
            for (String uuid : call.required("uuids", "缺少题目").split(",")) {
                uuids.add(uuid.trim());
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : exercises(server, call.school().schoolCode)) {
                for (JsonElement type : element.getAsJsonObject().getAsJsonArray("question")) {
                    for (JsonElement q : type.getAsJsonObject().getAsJsonArray("list")) {
                        List<JsonObject> questions = new ArrayList<>();
                        questions.add(q.getAsJsonObject());
                        for (JsonElement c : q.getAsJsonObject().has("child") ? q.getAsJsonObject().getAsJsonArray("child") : new JsonArray()) {
                            questions.add(c.getAsJsonObject());
                        }
                        for (JsonObject question : questions) {
                            if (uuids.remove(question.get("uuid").getAsString())) {
                                JsonObject detail = new JsonObject();
                                detail.add("uuid", question.get("uuid"));
                                detail.addProperty("key", "");
                                detail.addProperty("title", text(question, "title"));
                                detail.addProperty("title_key", "");
                                detail.add("type", type.getAsJsonObject().get("type_id"));
                                detail.addProperty("answer", text(question, "answer"));
                                detail.addProperty("parse", text(question, "parse"));
                                detail.addProperty("parse_key", "");
                                list.add(detail);
                            }
                        }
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
        server.api("exercise_new/navigation", call -> navigation(server, call));
        server.api("exercise_new/list", call -> list(server, call));
        server.api("exercise_new/object_course", call -> {
            JsonObject school = server.school(call.school().schoolCode);
            int classId = idParam(call, "class_id");
            JsonArray courses = new JsonArray();
            List<Integer> seen = new ArrayList<>();
            for (JsonElement element : server.array(school, "teaching")) {
                JsonObject t = element.getAsJsonObject();
                int courseId = t.get("course_id").getAsInt();
                if (t.get("class_id").getAsInt() == classId && !seen.contains(courseId)) {
                    seen.add(courseId);
                    JsonObject course = new JsonObject();
                    course.addProperty("id", String.valueOf(courseId));
                    course.addProperty("name", name(server, school, "courses", "course_id", courseId, "course_name"));
                    courses.add(course);
                }
            }
            JsonObject data = new JsonObject();
            data.add("course", courses);
            return data;
        });
        server.api("exercise_new/info", call -> {
            String code = call.school().schoolCode;
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            return detail(server, server.school(code), ex, teacherId(server, call));
        });
        server.api("exercise_new/power", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            int teacherId = teacherId(server, call);
            int classId = idParam(call, "class_id");
            boolean may = ex.get("teacher_id").getAsInt() == teacherId;
            for (int target : targetClasses(server, ex)) {
                if ((classId <= 0 || classId == target) && teaches(server, school, teacherId, target, ex.get("course_id").getAsInt())) {
                    may = true;
                }
            }
            JsonObject power = new JsonObject();
            power.addProperty("power", may ? 1 : 2);
            return power;
        });
        server.api("exercise_new/class_marking_details", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            if (idParam(call, "class_id") <= 0 && idParam(call, "grade_id") <= 0) {
                throw new SchoolServer.Refused(0, "暂无数据");
            }
            List<Integer> classes = askedClasses(server, school, ex, call);
            if (classes.isEmpty()) {
                throw new SchoolServer.Refused(0, "暂无数据");
            }
            List<JsonObject> students = students(server, school, classes);
            JsonObject data = new JsonObject();
            data.add("status_list", statusList(server, ex, students));
            JsonArray list = new JsonArray();
            if (idParam(call, "class_id") > 0) {
                for (JsonObject student : students) {
                    list.add(studentRow(server, school, ex, student));
                }
            } else {
                for (int classId : classes) {
                    JsonObject row = new JsonObject();
                    row.addProperty("class_name", shortClassName(server, school, classId));
                    row.addProperty("grade_name", name(server, school, "grades", "grade_id", ex.get("grade_id").getAsInt(), "grade_name"));
                    row.add("class_status", statusList(server, ex, students(server, school,
                            java.util.Collections.singletonList(classId))).get("status_all"));
                    list.add(row);
                }
            }
            data.add("list", list);
            return data;
        });
        server.api("exercise_new/my_answers", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            return myAnswers(server, school, ex, studentOf(server, school, ex, call));
        });
        server.api("exercise_new/teacher_marking", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            JsonObject student = studentOf(server, school, ex, call);
            JsonObject answer = answer(server, ex, student.get("student_id").getAsInt());
            mark(server, ex, answer, call, answer != null && answer.get("status").getAsInt() == 2);
            return new JsonObject();
        });
        server.api("exercise_new/voice_set", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            JsonObject student = studentOf(server, school, ex, call);
            String grade = call.required("if_evaluate", "请选择评价等级");
            if (!grade.matches("[ABCD]")) {
                throw new SchoolServer.Refused(-1, "评价等级错误");
            }
            JsonObject answer = answer(server, ex, student.get("student_id").getAsInt());
            if (answer == null) {
                throw new SchoolServer.Refused(-1, "该学生未提交");
            }
            for (JsonObject leaf : leaves(ex)) {
                JsonObject item = item(answer, leaf.get("number").getAsString());
                item.addProperty("if_evaluate", grade);
                answer.getAsJsonObject("items").add(leaf.get("number").getAsString(), item);
            }
            answer.addProperty("status", 5);
            // this reply also carries the status 200 the voice screen checks
            return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody("{\"state\":1,\"status\":200,\"msg\":\"批阅成功\",\"data\":{},\"count\":0}");
        });
        server.api("exercise_new/edit_answer", call -> {
            String code = call.school().schoolCode;
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            String pictures = call.param("answer_pic");
            JsonArray answer = new JsonArray();
            for (String key : pictures == null ? new String[0] : pictures.split(",")) {
                if (!key.trim().isEmpty()) {
                    answer.add(key.trim());
                }
            }
            ex.add("answer", answer);
            return new JsonObject();
        });
        server.api("exercise/answer_pic", call -> {
            JsonObject ex = exercise(server, call.school().schoolCode, call.required("exercise_id", "缺少练习"));
            JsonObject data = new JsonObject();
            data.add("answer", ex.get("answer"));
            return data;
        });
        server.api("exercise_new/question_statistics", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            return statistics(server, school, ex, askedClasses(server, school, ex, call));
        });
        SchoolServer.Api errorTop = call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            List<JsonObject> students = students(server, school, askedClasses(server, school, ex, call));
            List<JsonObject> top = new ArrayList<>();
            for (JsonObject leaf : leaves(ex)) {
                JsonObject q = new JsonObject();
                q.add("number", leaf.get("number"));
                q.add("uuid", leaf.get("uuid"));
                q.addProperty("accuracy", accuracy(server, ex, students, leaf.get("number").getAsString()));
                top.add(q);
            }
            top.sort((a, b) -> Integer.compare(a.get("accuracy").getAsInt(), b.get("accuracy").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject q : top) {
                list.add(q);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        };
        server.api("exercise_new/error_top", errorTop);
        server.api("exercise/error_top", errorTop);
        server.api("exercise/question_stem_info", call -> {
            JsonObject ex = exercise(server, call.school().schoolCode, call.required("exercise_id", "缺少练习"));
            JsonArray types = new JsonArray();
            for (JsonElement t : ex.getAsJsonArray("question")) {
                JsonObject type = new JsonObject();
                type.add("type_id", t.getAsJsonObject().get("type_id"));
                type.add("type_name", t.getAsJsonObject().get("type_name"));
                JsonArray list = new JsonArray();
                for (JsonElement q : t.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject item = new JsonObject();
                    item.add("number", q.getAsJsonObject().get("number"));
                    item.add("uuid", q.getAsJsonObject().get("uuid"));
                    list.add(item);
                }
                type.add("list", list);
                types.add(type);
            }
            JsonObject data = new JsonObject();
            data.add("question", types);
            return data;
        });
        server.api("exercise/marking_statistic", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            List<Integer> classes = askedClasses(server, school, ex, call);
            boolean correct = ex.get("need_correct").getAsInt() == 1;
            JsonArray list = new JsonArray();
            for (int classId : classes) {
                int[] n = statusCounts(server, ex, students(server, school, java.util.Collections.singletonList(classId)));
                int submitted = n[1] + n[2] + n[4] + n[5];
                JsonObject row = new JsonObject();
                row.addProperty("class_id", classId);
                row.addProperty("class_name", shortClassName(server, school, classId));
                row.addProperty("count", correct ? (n[4] + n[5]) + "/" + n[2] + "/" + n[4] + "/" + submitted + "/" + n[3]
                        : (n[4] + n[5]) + "/" + submitted + "/" + n[3]);
                list.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("grade_statistic", classes.size() > 1 ? 1 : 0);
            data.add("need_correct", ex.get("need_correct"));
            data.add("grade_id", ex.get("grade_id"));
            data.addProperty("grade_name", name(server, school, "grades", "grade_id", ex.get("grade_id").getAsInt(), "grade_name"));
            data.add("course_id", ex.get("course_id"));
            data.addProperty("course_name", name(server, school, "courses", "course_id", ex.get("course_id").getAsInt(), "course_name"));
            data.add("list", list);
            return data;
        });
        server.api("exercise/student_answer", call -> {
            String code = call.school().schoolCode;
            JsonObject school = server.school(code);
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            return studentAnswer(server, school, ex, studentOf(server, school, ex, call));
        });
        server.api("exercise/teacher_marking_new", call -> markOld(server, call, false));
        server.api("exercise/teacher_markingcorrect", call -> {
            String code = call.school().schoolCode;
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            JsonObject student = studentOf(server, server.school(code), ex, call);
            if (status(server, ex, student.get("student_id").getAsInt()) != 2) {
                throw new SchoolServer.Refused(-1, "该学生尚未订正");
            }
            return markOld(server, call, true);
        });
        server.api("exercise/del_v3_1", call -> {
            String code = call.school().schoolCode;
            JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
            if (ex.get("teacher_id").getAsInt() != teacherId(server, call)) {
                throw new SchoolServer.Refused(-1, "只能删除自己发布的练习");
            }
            exercises(server, code).remove(ex);
            return new JsonObject();
        });
    }

    private static Object markOld(SchoolServer server, Call call, boolean correction) {
        String code = call.school().schoolCode;
        JsonObject school = server.school(code);
        JsonObject ex = exercise(server, code, call.required("exercise_id", "缺少练习"));
        JsonObject student = studentOf(server, school, ex, call);
        mark(server, ex, answer(server, ex, student.get("student_id").getAsInt()), call, correction);
        return new JsonObject();
    }

    /** The teacher's roles for exercises: the classes and courses taught, the grades led, the classes headed. */
    static Object navigation(SchoolServer server, Call call) {
        JsonObject school = server.school(call.school().schoolCode);
        int teacherId = teacherId(server, call);
        Map<Integer, Map<Integer, JsonArray>> taught = new LinkedHashMap<>();
        for (JsonElement element : server.array(school, "teaching")) {
            JsonObject t = element.getAsJsonObject();
            JsonObject c = find(server, school, "classes", "class_id", t.get("class_id").getAsInt());
            if (t.get("teacher_id").getAsInt() != teacherId || c == null) {
                continue;
            }
            Map<Integer, JsonArray> courses = taught.computeIfAbsent(c.get("grade_id").getAsInt(), k -> new LinkedHashMap<>());
            courses.computeIfAbsent(t.get("course_id").getAsInt(), k -> new JsonArray())
                    .add(classItem(server, school, c.get("class_id").getAsInt()));
        }
        JsonArray courseGrades = new JsonArray();
        for (Map.Entry<Integer, Map<Integer, JsonArray>> grade : taught.entrySet()) {
            JsonArray courses = new JsonArray();
            for (Map.Entry<Integer, JsonArray> course : grade.getValue().entrySet()) {
                JsonObject c = courseItem(server, school, course.getKey());
                c.add("class", course.getValue());
                courses.add(c);
            }
            JsonObject g = gradeItem(server, school, grade.getKey());
            g.add("course", courses);
            courseGrades.add(g);
        }
        Map<Integer, JsonArray> led = new LinkedHashMap<>();
        for (JsonElement element : beike(server, call.school().schoolCode)) {
            JsonObject b = element.getAsJsonObject();
            if (b.get("teacher_id").getAsInt() == teacherId) {
                led.computeIfAbsent(b.get("grade_id").getAsInt(), k -> new JsonArray())
                        .add(courseItem(server, school, b.get("course_id").getAsInt()));
            }
        }
        JsonArray beikeGrades = new JsonArray();
        for (Map.Entry<Integer, JsonArray> grade : led.entrySet()) {
            JsonObject g = gradeItem(server, school, grade.getKey());
            g.add("course", grade.getValue());
            beikeGrades.add(g);
        }
        Map<Integer, JsonArray> headed = new LinkedHashMap<>();
        for (JsonElement element : server.array(school, "classes")) {
            JsonObject c = element.getAsJsonObject();
            if (c.has("head_teacher") && c.get("head_teacher").getAsInt() == teacherId) {
                headed.computeIfAbsent(c.get("grade_id").getAsInt(), k -> new JsonArray())
                        .add(classItem(server, school, c.get("class_id").getAsInt()));
            }
        }
        JsonArray headGrades = new JsonArray();
        for (Map.Entry<Integer, JsonArray> grade : headed.entrySet()) {
            JsonObject g = gradeItem(server, school, grade.getKey());
            g.add("course", new JsonArray());
            g.add("class", grade.getValue());
            headGrades.add(g);
        }
        if (courseGrades.size() == 0 && beikeGrades.size() == 0 && headGrades.size() == 0) {
            throw new SchoolServer.Refused(0, "您没有任教的班级");
        }
        JsonObject data = new JsonObject();
        addRole(data, "course_teacher", COURSE_TEACHER, courseGrades);
        addRole(data, "beike_teacher", PREP_LEADER, beikeGrades);
        addRole(data, "class_teacher", HEAD_TEACHER, headGrades);
        return data;
    }

    private static void addRole(JsonObject data, String name, int groupId, JsonArray grades) {
        if (grades.size() > 0) {
            JsonObject role = new JsonObject();
            role.addProperty("group_id", groupId);
            role.add("grade", grades);
            data.add(name, role);
        }
    }

    private static JsonObject gradeItem(SchoolServer server, JsonObject school, int gradeId) {
        JsonObject g = new JsonObject();
        g.addProperty("grade_id", gradeId);
        g.addProperty("grade_name", name(server, school, "grades", "grade_id", gradeId, "grade_name"));
        return g;
    }

    private static JsonObject courseItem(SchoolServer server, JsonObject school, int courseId) {
        JsonObject c = new JsonObject();
        c.addProperty("course_id", courseId);
        c.addProperty("course_name", name(server, school, "courses", "course_id", courseId, "course_name"));
        return c;
    }

    private static JsonObject classItem(SchoolServer server, JsonObject school, int classId) {
        JsonObject c = new JsonObject();
        c.addProperty("class_id", classId);
        c.addProperty("class_name", shortClassName(server, school, classId));
        c.addProperty("count", students(server, school, java.util.Collections.singletonList(classId)).size());
        return c;
    }

    /**
     * The exercises of a grade and course (course 0: all courses, as a head teacher sees a class), of one class
     * when class_id is given, in a state when status is given; newest first, ten a page after last_id.
     */
    static Object list(SchoolServer server, Call call) {
        String code = call.school().schoolCode;
        JsonObject school = server.school(code);
        int gradeId = idParam(call, "grade_id");
        int courseId = idParam(call, "course_id");
        int classId = idParam(call, "class_id");
        int status = idParam(call, "status");
        int lastId = idParam(call, "last_id");
        if (gradeId <= 0) {
            throw new SchoolServer.Refused(-1, "缺少年级");
        }
        List<JsonObject> matched = new ArrayList<>();
        int[] states = new int[4];
        for (JsonElement element : exercises(server, code)) {
            JsonObject ex = element.getAsJsonObject();
            if (ex.get("grade_id").getAsInt() != gradeId || (courseId > 0 && ex.get("course_id").getAsInt() != courseId)
                    || (classId > 0 && !targetClasses(server, ex).contains(classId))) {
                continue;
            }
            states[state(ex)]++;
            if (status <= 0 || state(ex) == status) {
                matched.add(ex);
            }
        }
        matched.sort((a, b) -> Integer.compare(b.get("exercise_id").getAsInt(), a.get("exercise_id").getAsInt()));
        JsonArray list = new JsonArray();
        boolean more = false;
        for (JsonObject ex : matched) {
            if (lastId > 0 && ex.get("exercise_id").getAsInt() >= lastId) {
                continue;
            }
            if (list.size() == PAGE_SIZE) {
                more = true;
                break;
            }
            list.add(listItem(server, school, ex, classId));
        }
        if (list.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无练习");
        }
        JsonArray counts = new JsonArray();
        for (int s = 1; s <= 3; s++) {
            counts.add(pair("status", s, "count", states[s]));
        }
        JsonObject data = new JsonObject();
        data.addProperty("last_id", more ? list.get(list.size() - 1).getAsJsonObject().get("exercise_id").getAsInt() : -1);
        data.add("list_count", counts);
        data.add("list", list);
        return new SchoolServer.Page(data, matched.size());
    }
}
