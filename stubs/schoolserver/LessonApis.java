/*
 * Part of the stand-in school server: classroom records (lessons with their questions and the students' answers,
 * summaries, remarks, resources, exercises in class) and classroom analysis (records by class, teaching statistics,
 * per-question and per-student statistics, a student's answers). Seeded from school-data/lessons.json, per school:
 * lessons, resources, exercises (both with questions whose answers hold each student's answer) and recordings.
 * Objective questions (type 1 choice, 2 true/false) are judged against the right answer; subjective ones carry the
 * teacher's judge (1 right, 0 wrong) and score.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

class LessonApis {

    private static final int PAGE = 10;
    private static final String[] AREAS = {"A 学习稳定型", "A' 粗心大意型", "B 努力不足型", "B' 学习不稳定型"};
    private static final String[] AREA_EXPLAINS = {
            "得分率高且注意系数低，学习状态稳定。", "得分率高但注意系数高，会做的题偶有失误，需要细心。",
            "得分率低但注意系数低，基础题能做对，需要加强练习。", "得分率低且注意系数高，学习不稳定，需要个别辅导。"};
    private static final String[] SECTIONS = {"90%-100%", "75%-89%", "60%-74%", "0-59%"};

    static void register(final SchoolServer server) {
        // the teacher's courses and classes (tabs of the record, exercise and analysis screens)
        server.api("lesson_new/record/exercise_list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int teacherId = AccountApis.teacher(server, school, session.userId).get("teacher_id").getAsInt();
            JsonArray courses = new JsonArray();
            for (JsonElement element : server.array(school, "teaching")) {
                JsonObject teaching = element.getAsJsonObject();
                if (teaching.get("teacher_id").getAsInt() != teacherId) {
                    continue;
                }
                int courseId = teaching.get("course_id").getAsInt();
                JsonObject course = find(courses, "course_id", courseId);
                if (course == null) {
                    course = new JsonObject();
                    course.addProperty("course_id", courseId);
                    course.add("course_name", find(server.array(school, "courses"), "course_id", courseId).get("course_name"));
                    course.add("record", new JsonArray());
                    courses.add(course);
                }
                JsonObject record = new JsonObject();
                record.addProperty("class_id", teaching.get("class_id").getAsInt());
                record.add("name", find(server.array(school, "classes"), "class_id", teaching.get("class_id").getAsInt())
                        .get("class_name"));
                course.getAsJsonArray("record").add(record);
            }
            if (courses.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无任教班级");
            }
            JsonObject data = new JsonObject();
            data.add("exercise_record", courses);
            return data;
        });
        // the lessons of a class and course, newest first; page is 0-based and last_id the page served (-1: no more)
        server.api("lesson_new/list", call -> {
            List<JsonObject> lessons = newestFirst(of(server, call, "lessons",
                    intParam(call, "class_id", "缺少班级"), intParam(call, "course_id", "缺少课程")));
            int page = call.intParam("page", 0);
            int limit = call.intParam("limit", PAGE);
            if (page * limit >= lessons.size()) {
                throw new SchoolServer.Refused(0, "暂无课堂记录");
            }
            JsonArray list = new JsonArray();
            for (JsonObject lesson : lessons.subList(page * limit, Math.min(lessons.size(), page * limit + limit))) {
                JsonObject item = copy(lesson, "lesson_id", "uuid", "title", "create_time");
                item.addProperty("question_count", lesson.getAsJsonArray("questions").size());
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            data.add("pagenation", lastId(lessons.size() > page * limit + limit ? page : -1));
            return data;
        });
        server.api("lesson_new/details", call ->
                copy(lesson(server, call), "summary", "record_key", "course_standard_ids"));
        server.api("lesson_new/sp_question_analysis", call -> {
            JsonObject lesson = lesson(server, call);
            int students = classStudents(server, call, lesson.get("class_id").getAsInt()).size();
            JsonArray questions = new JsonArray();
            for (JsonObject question : questions(lesson)) {
                JsonObject item = copy(question, "uuid", "cpj_area_name");
                int right = count(question, 1);
                int wrong = count(question, 0);
                item.addProperty("right_count", right);
                item.addProperty("error_count", wrong);
                item.addProperty("waiver_count", students - right - wrong);
                questions.add(item);
            }
            if (questions.size() == 0) {
                throw new SchoolServer.Refused(0, "本节课没有题目");
            }
            JsonObject data = new JsonObject();
            data.add("questions", questions);
            return data;
        });
        server.api("lesson_new/sp_student_analysis_app", call -> spStudentAnalysis(server, call, lesson(server, call)));
        server.api("teaching/lesson_details_uuke_basic", call -> {
            String uuid = call.required("uuid", "缺少课堂");
            for (JsonObject lesson : all(server, call, "lessons")) {
                if (uuid.equals(lesson.get("uuid").getAsString())) {
                    return copy(lesson, "summary", "files_teacher", "screencast");
                }
            }
            throw new SchoolServer.Refused(0, "没有找到该课堂");
        });
        server.api("lesson_new/resource_list", call -> {
            List<String> ids = Arrays.asList(call.required("course_standard_ids", "缺少课标").split(","));
            JsonArray list = new JsonArray();
            for (JsonObject resource : all(server, call, "resources")) {
                if (ids.contains(resource.get("course_standard_id").getAsString())) {
                    list.add(copy(resource, "uuid", "key", "title", "file_type", "size", "date"));
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无资源");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("lesson_new/question_details", call -> {
            JsonObject question = questionByUuid(server, call);
            JsonObject data = copy(question, "title", "parse");
            data.addProperty("pid_title", "");
            data.addProperty("answer", answerText(question));
            return data;
        });
        server.api("lesson_new/question/students", call -> {
            JsonObject lesson = lesson(server, call);
            JsonObject question = questionByUuid(server, call);
            JsonArray list = new JsonArray();
            for (JsonObject student : classStudents(server, call, lesson.get("class_id").getAsInt())) {
                JsonObject item = copy(student, "name");
                item.addProperty("judge", judgeOr(question, student, 2));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("lesson_new/question/show_remark", call -> {
            lesson(server, call);
            JsonObject data = new JsonObject();
            data.add("summary", questionByUuid(server, call).get("remark"));
            return data;
        });
        server.api("lesson_new/question/remark_edit", call -> {
            lesson(server, call);
            JsonObject question = questionByUuid(server, call);
            question.addProperty("remark", call.required("summary", "备注内容不能为空").trim());
            return new JsonObject();
        });
        // the finish state: each student's answers (1 right, 0 wrong, 2 not answered), rate and answer pictures
        server.api("lesson_new/student_list", call -> {
            JsonObject lesson = lesson(server, call);
            List<JsonObject> questions = questions(lesson);
            JsonArray list = new JsonArray();
            for (JsonObject student : classStudents(server, call, call.intParam("class_id", lesson.get("class_id").getAsInt()))) {
                JsonObject item = new JsonObject();
                item.add("student_name", student.get("name"));
                JsonArray answers = new JsonArray();
                JsonArray pictures = new JsonArray();
                int right = 0;
                for (JsonObject question : questions) {
                    int judge = judgeOr(question, student, 2);
                    answers.add(judge);
                    right += judge == 1 ? 1 : 0;
                    pictures.addAll(pictures(answer(question, student)));
                }
                item.addProperty("right_rate", questions.isEmpty() ? "0" : decimal((double) right / questions.size(), 2));
                item.add("answers", answers);
                item.add("pic", pictures);
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无完成情况");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("lesson_new/edit_summary", call -> {
            lesson(server, call).addProperty("summary", call.required("summary", "总结内容不能为空").trim());
            return new JsonObject();
        });
        // exercises in class: a class's page (0-based) with counts of submissions and the right rate
        server.api("lesson_new/record/exercise_detail", call -> {
            int classId = intParam(call, "class_id", "缺少班级");
            List<JsonObject> exercises = newestFirst(of(server, call, "exercises", classId, intParam(call, "course_id", "缺少课程")));
            if (exercises.isEmpty()) {
                throw new SchoolServer.Refused(0, "暂无课堂练习");
            }
            int size = call.intParam("per_page", PAGE);
            int from = Math.min(exercises.size(), call.intParam("page", 0) * size);
            int students = classStudents(server, call, classId).size();
            JsonArray list = new JsonArray();
            for (JsonObject exercise : exercises.subList(from, Math.min(exercises.size(), from + size))) {
                JsonObject item = copy(exercise, "exercise_id", "title");
                item.addProperty("times", time(exercise, "yyyy-MM-dd HH:mm:ss"));
                int submitted = 0;
                int right = 0;
                int answered = 0;
                for (JsonObject student : classStudents(server, call, classId)) {
                    submitted += attended(exercise, student) ? 1 : 0;
                    for (JsonObject question : questions(exercise)) {
                        int judge = judgeOr(question, student, -1);
                        answered += judge >= 0 ? 1 : 0;
                        right += judge == 1 ? 1 : 0;
                    }
                }
                item.addProperty("submit_Count", String.valueOf(submitted));
                item.addProperty("unsubmit_Count", String.valueOf(students - submitted));
                item.addProperty("right_Count", answered == 0 ? "" : decimal((double) right / answered, 2));
                list.add(item);
            }
            JsonObject pagenation = new JsonObject();
            pagenation.addProperty("total", exercises.size());
            JsonObject detail = new JsonObject();
            detail.add("pagenation", pagenation);
            detail.add("exercises", list);
            JsonObject data = new JsonObject();
            data.add("exercise_detail", detail);
            return data;
        });
        server.api("lesson_new/record/exercise_delete", call -> {
            JsonObject exercise = exercise(server, call, "exercise_id");
            if (exercise.get("class_id").getAsInt() != call.intParam("class_id", 0)) {
                throw new SchoolServer.Refused(-1, "该练习不属于此班级");
            }
            records(server, call, "exercises").remove(exercise);
            return new JsonObject();
        });
        server.api("lesson_new/record/info", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject exercise = exercise(server, call, "exercise_id");
            JsonObject teacher = AccountApis.teacher(server, server.school(session.schoolCode), exercise.get("teacher_id").getAsInt());
            JsonObject data = copy(exercise, "content", "allow_edit", "picture", "answer");
            data.add("teacher_name", teacher.get("name"));
            data.add("sex", teacher.get("sex"));
            data.add("avatar", teacher.get("avatar"));
            data.addProperty("created", time(exercise, "yyyy-MM-dd HH:mm"));
            return data;
        });
        server.api("lesson_new/record/exercise_update", call -> {
            JsonObject exercise = exercise(server, call, "exercise_id");
            if (exercise.get("allow_edit").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该练习不允许修改答案");
            }
            JsonArray answer = new JsonArray();
            for (String url : call.required("urls", "答案不能为空").split(",")) {
                answer.add(url);
            }
            exercise.add("answer", answer);
            return new JsonObject();
        });
        // classroom analysis: the records (1 lesson, 2 exercise, 3 screen recording) of a class and course
        server.api("lesson_record/list", call -> {
            int classId = intParam(call, "class_id", "缺少班级");
            int courseId = intParam(call, "course_id", "缺少课程");
            int types = call.intParam("types", 0);
            List<JsonObject> records = new ArrayList<>();
            if (types != 2) {
                for (JsonObject lesson : of(server, call, "lessons", classId, courseId)) {
                    records.add(record(server, call, 1, lesson, null));
                }
                for (JsonObject exercise : of(server, call, "exercises", classId, courseId)) {
                    records.add(record(server, call, 2, exercise, null));
                }
            }
            if (types != 1) {
                for (JsonObject recording : of(server, call, "recordings", classId, courseId)) {
                    JsonObject record = copy(recording, "title", "create_time", "record_key", "duration");
                    record.addProperty("id", 30000 + recording.get("record_id").getAsInt());
                    record.addProperty("type", 3);
                    record.addProperty("content_id", recording.get("record_id").getAsInt());
                    record.addProperty("weekday", time(recording, "EEEE"));
                    records.add(record);
                }
            }
            JsonObject data = pageAfter(between(call, newestFirst(records)), call.param("last_id"));
            data.addProperty("total_num", records.size());
            return data;
        });
        server.api("lesson_record/student_list_v5", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject student : classStudents(server, call, intParam(call, "class_id", "缺少班级"))) {
                JsonObject item = copy(student, "student_id", "name", "sex");
                item.addProperty("picture", "");
                item.add("sequence_no", student.get("student_no"));
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "该班级暂无学生");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // teaching statistics: the teacher's lessons, their minutes and the teacher's rank by lessons in the school
        server.api("lesson_record/statistics", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int teacherId = AccountApis.teacher(server, school, session.userId).get("teacher_id").getAsInt();
            int lessons = 0;
            int minutes = 0;
            List<Integer> counts = new ArrayList<>();
            for (JsonElement teacher : server.array(school, "teachers")) {
                int count = 0;
                for (JsonObject lesson : all(server, call, "lessons")) {
                    if (lesson.get("teacher_id").getAsInt() == teacher.getAsJsonObject().get("teacher_id").getAsInt()) {
                        count++;
                        if (lesson.get("teacher_id").getAsInt() == teacherId) {
                            minutes += lesson.get("duration").getAsInt();
                        }
                    }
                }
                counts.add(count);
                if (teacher.getAsJsonObject().get("teacher_id").getAsInt() == teacherId) {
                    lessons = count;
                }
            }
            int rank = 1;
            for (int count : counts) {
                rank += count > lessons ? 1 : 0;
            }
            JsonObject data = new JsonObject();
            data.addProperty("total_num", lessons);
            data.addProperty("total_time", minutes);
            data.addProperty("rank", rank);
            return data;
        });
        // one student's records (lessons and exercises) in a course
        server.api("lesson_record/student_list", call -> {
            JsonObject student = student(server, call);
            int courseId = intParam(call, "course_id", "缺少课程");
            List<JsonObject> records = new ArrayList<>();
            if (call.intParam("type_id", 1) == 1) {
                int classId = student.get("class_id").getAsInt();
                for (JsonObject lesson : of(server, call, "lessons", classId, courseId)) {
                    records.add(record(server, call, 1, lesson, student));
                }
                for (JsonObject exercise : of(server, call, "exercises", classId, courseId)) {
                    records.add(record(server, call, 2, exercise, student));
                }
            }
            return pageAfter(between(call, newestFirst(records)), call.param("last_id"));
        });
        server.api("lesson_record/question_statistics", call -> {
            JsonObject lesson = content(server, call, "type_id", "id");
            JsonArray list = new JsonArray();
            for (JsonObject question : questions(lesson)) {
                JsonObject item = copy(question, "question_item_id", "type_id", "number", "title", "parse");
                item.addProperty("title_key", "");
                item.addProperty("parse_key", "");
                item.addProperty("multiple", 0);
                item.addProperty("question_accuracy", accuracy(question));
                item.addProperty("error", join(names(server, call, lesson, question, 0), "、"));
                JsonArray answers = new JsonArray();
                JsonArray subjective = new JsonArray();
                if (objective(question)) {
                    for (String option : options(question)) {
                        JsonObject answer = option(option, option.equals(question.get("answer").getAsString()));
                        answer.add("student", names(server, call, lesson, question, option));
                        answers.add(answer);
                    }
                    JsonObject none = option("未作答", false);
                    none.add("student", names(server, call, lesson, question, (String) null));
                    answers.add(none);
                } else {
                    for (int judge = 1; judge >= 0; judge--) {
                        JsonObject answer = option(String.valueOf(judge), false);
                        answer.add("student", names(server, call, lesson, question, judge));
                        subjective.add(answer);
                    }
                }
                item.add("answer", answers);
                item.add("subjective_answer", subjective);
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无题目统计");
            }
            JsonObject data = new JsonObject();
            data.add("question", list);
            return data;
        });
        server.api("lesson_new/record/question_statistics_v5", call -> {
            JsonObject exercise = exercise(server, call, "exercise_id");
            JsonArray groups = new JsonArray();
            for (JsonObject question : questions(exercise)) {
                int typeId = question.get("type_id").getAsInt();
                JsonObject group = find(groups, "type_id", typeId);
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("number", groups.size() + 1);
                    group.addProperty("type_id", typeId);
                    group.addProperty("type_name", typeName(typeId) + "题");
                    group.addProperty("count", 0);
                    group.add("list", new JsonArray());
                    groups.add(group);
                }
                group.addProperty("count", group.get("count").getAsInt() + 1);
                JsonObject item = copy(question, "question_item_id", "number", "title", "parse");
                item.addProperty("uuid", String.valueOf(question.get("question_item_id").getAsInt()));
                for (String key : new String[]{"pid_title", "pid_title_key", "title_key", "parse_key"}) {
                    item.addProperty(key, "");
                }
                item.addProperty("multiple", 0);
                item.addProperty("weike", 0);
                item.add("child", new JsonArray());
                item.addProperty("full_score", String.valueOf(question.get("full_score").getAsInt()));
                item.addProperty("error_count", count(question, 0));
                item.addProperty("error", join(names(server, call, exercise, question, 0), "、"));
                item.addProperty("accuracy", accuracy(question));
                item.addProperty("avg_score", scoreRate(question));
                JsonArray answers = new JsonArray();
                JsonArray subjective = new JsonArray();
                if (objective(question)) {
                    for (String option : options(question)) {
                        answers.add(joined(option(option, option.equals(question.get("answer").getAsString())),
                                names(server, call, exercise, question, option)));
                    }
                    answers.add(joined(option("未作答", false), names(server, call, exercise, question, (String) null)));
                } else {
                    for (int judge = 1; judge >= 0; judge--) {
                        subjective.add(joined(option(String.valueOf(judge), false), names(server, call, exercise, question, judge)));
                    }
                }
                item.add("answer", answers);
                item.add("subjective_answer", subjective);
                group.getAsJsonArray("list").add(item);
            }
            if (groups.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无题目统计");
            }
            JsonObject data = new JsonObject();
            data.add("score_mode", exercise.get("score_mode"));
            data.addProperty("student_num", classStudents(server, call, exercise.get("class_id").getAsInt()).size());
            data.add("question_pic", exercise.get("picture"));
            data.add("question", groups);
            return data;
        });
        // the summary of a lesson (type_id 1) or exercise: who submitted, averages and the students by rate
        server.api("lesson_record/exercise_abstract", call -> {
            JsonObject content = content(server, call, "type_id", "content_id");
            boolean scored = scoreMode(content) == 1;
            JsonArray attended = new JsonArray();
            JsonArray absent = new JsonArray();
            int[] sections = new int[SECTIONS.length];
            double rates = 0;
            double scores = 0;
            for (JsonObject student : classStudents(server, call, content.get("class_id").getAsInt())) {
                if (!attended(content, student)) {
                    absent.add(student.get("name"));
                    continue;
                }
                attended.add(student.get("name"));
                double rate = scored ? (double) score(content, student) / Math.max(1, fullScore(content)) : rightRate(content, student);
                sections[rate >= 0.9 ? 0 : rate >= 0.75 ? 1 : rate >= 0.6 ? 2 : 3]++;
                rates += rightRate(content, student);
                scores += score(content, student);
            }
            JsonArray list = new JsonArray();
            for (int i = 0; i < SECTIONS.length; i++) {
                JsonObject section = new JsonObject();
                section.addProperty("num", sections[i]);
                section.addProperty("section", SECTIONS[i]);
                list.add(section);
            }
            JsonObject data = copy(content, "title");
            data.addProperty("score_mode", scoreMode(content));
            data.addProperty("question_num", questions(content).size());
            data.addProperty("attend_num", attended.size());
            data.addProperty("total_num", attended.size() + absent.size());
            data.add("attend_student", attended);
            data.add("not_attend_student", absent);
            data.addProperty("avg_question_accuracy", attended.size() == 0 ? "0" : decimal(rates * 100 / attended.size(), 1));
            data.addProperty("avg_score", attended.size() == 0 ? "0" : decimal(scores / attended.size(), 1));
            data.addProperty("total_score", fullScore(content));
            data.add("list", list);
            return data;
        });
        server.api("lesson_record/exercise_student_statistics", call -> {
            JsonObject content = content(server, call, "type_id", "content_id");
            JsonArray list = new JsonArray();
            for (JsonObject student : classStudents(server, call, content.get("class_id").getAsInt())) {
                JsonObject item = copy(student, "student_id", "name");
                item.add("sequence_no", student.get("student_no"));
                item.addProperty("attend", attended(content, student) ? 1 : 0);
                int right = 0;
                for (JsonObject question : questions(content)) {
                    right += judgeOr(question, student, -1) == 1 ? 1 : 0;
                }
                item.addProperty("right_num", right);
                item.addProperty("total_num", questions(content).size());
                item.addProperty("score", score(content, student));
                item.addProperty("full_score", fullScore(content));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("score_mode", scoreMode(content));
            data.add("list", list);
            return data;
        });
        // the answer pictures of the students who submitted, by question
        server.api("lesson_record/exercise_student_detail", call -> {
            JsonObject content = content(server, call, "type_id", "content_id");
            JsonArray list = new JsonArray();
            for (JsonObject student : classStudents(server, call, content.get("class_id").getAsInt())) {
                if (!attended(content, student)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.add("student_name", student.get("name"));
                JsonArray all = new JsonArray();
                JsonArray questions = new JsonArray();
                for (JsonObject question : questions(content)) {
                    JsonArray pictures = pictures(answer(question, student));
                    all.addAll(pictures);
                    JsonObject entry = new JsonObject();
                    entry.add("question_item_id", question.get("question_item_id"));
                    entry.addProperty("pictures", join(pictures));
                    questions.add(entry);
                }
                item.add("pictures", all);
                item.add("questions", questions);
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无学生作答");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        // one student's answers to a lesson (judge 1 right, 0 wrong, 2 not answered)
        server.api("lesson_new/student_answers_v5", call -> {
            JsonObject lesson = lesson(server, call);
            JsonObject student = student(server, call);
            JsonArray list = new JsonArray();
            JsonArray pics = new JsonArray();
            for (JsonObject question : questions(lesson)) {
                JsonObject item = studentAnswer(question, student);
                item.addProperty("judge", judgeOr(question, student, 2));
                item.addProperty("question_type", question.get("type_id").getAsInt());
                list.add(item);
                for (JsonElement picture : pictures(answer(question, student))) {
                    JsonObject pic = new JsonObject();
                    pic.add("key", picture);
                    pics.add(pic);
                }
            }
            JsonObject data = new JsonObject();
            data.add("pic", pics);
            data.add("question_pic", new JsonArray());
            data.add("list", list);
            return data;
        });
        // one student's answers to an exercise, by question type (judge 1 right, 0 wrong, 3 not answered)
        server.api("lesson_new/record/exercise_answer_v5", call -> {
            JsonObject exercise = exercise(server, call, "exercise_id");
            JsonObject student = student(server, call);
            JsonArray groups = new JsonArray();
            JsonArray pics = new JsonArray();
            for (JsonObject question : questions(exercise)) {
                int typeId = question.get("type_id").getAsInt();
                JsonObject group = find(groups, "question_type", typeId);
                if (group == null) {
                    group = new JsonObject();
                    group.addProperty("question_type", typeId);
                    group.addProperty("question_name", typeName(typeId));
                    group.add("list", new JsonArray());
                    groups.add(group);
                }
                JsonObject item = studentAnswer(question, student);
                item.addProperty("judge", judgeOr(question, student, 3));
                item.addProperty("score", String.valueOf(questionScore(question, answer(question, student))));
                item.addProperty("full_score", String.valueOf(question.get("full_score").getAsInt()));
                item.addProperty("pid_title", "");
                item.addProperty("pid_title_key", "");
                group.getAsJsonArray("list").add(item);
                for (JsonElement picture : pictures(answer(question, student))) {
                    JsonObject pic = new JsonObject();
                    pic.add("key", picture);
                    pics.add(pic);
                }
            }
            JsonObject data = new JsonObject();
            data.add("score_mode", exercise.get("score_mode"));
            data.add("pic", pics);
            data.add("question_pic", exercise.get("picture"));
            data.add("list", groups);
            return data;
        });
    }

    // ---- the store

    /** The records of the signed-in teacher's school in the lessons module (lessons, resources, exercises...). */
    static JsonArray records(SchoolServer server, Call call, String name) {
        String code = call.school().schoolCode;
        JsonObject module = server.module("lessons");
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return server.array(module.getAsJsonObject(code), name);
    }

    private static List<JsonObject> all(SchoolServer server, Call call, String name) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : records(server, call, name)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static List<JsonObject> of(SchoolServer server, Call call, String name, int classId, int courseId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : all(server, call, name)) {
            if (record.get("class_id").getAsInt() == classId && record.get("course_id").getAsInt() == courseId) {
                list.add(record);
            }
        }
        return list;
    }

    private static JsonObject lesson(SchoolServer server, Call call) {
        int id = intParam(call, "lesson_id", "缺少课堂");
        JsonObject lesson = find(records(server, call, "lessons"), "lesson_id", id);
        if (lesson == null) {
            throw new SchoolServer.Refused(0, "课堂不存在或已被删除");
        }
        return lesson;
    }

    private static JsonObject exercise(SchoolServer server, Call call, String param) {
        JsonObject exercise = find(records(server, call, "exercises"), "exercise_id", intParam(call, param, "缺少练习"));
        if (exercise == null) {
            throw new SchoolServer.Refused(0, "此练习不存在或已被删除");
        }
        return exercise;
    }

    /** A lesson when the type param is 1, otherwise an exercise, by the id param. */
    private static JsonObject content(SchoolServer server, Call call, String typeParam, String idParam) {
        if (call.intParam(typeParam, 0) != 1) {
            return exercise(server, call, idParam);
        }
        JsonObject lesson = find(records(server, call, "lessons"), "lesson_id", intParam(call, idParam, "缺少课堂"));
        if (lesson == null) {
            throw new SchoolServer.Refused(0, "课堂不存在或已被删除");
        }
        return lesson;
    }

    private static JsonObject questionByUuid(SchoolServer server, Call call) {
        String uuid = call.required("uuid", "缺少题目");
        for (JsonObject lesson : all(server, call, "lessons")) {
            for (JsonObject question : questions(lesson)) {
                if (question.has("uuid") && uuid.equals(question.get("uuid").getAsString())) {
                    return question;
                }
            }
        }
        throw new SchoolServer.Refused(0, "题目不存在");
    }

    private static JsonObject student(SchoolServer server, Call call) {
        int id = intParam(call, "student_id", "缺少学生");
        JsonObject student = find(server.array(server.school(call.school().schoolCode), "students"), "student_id", id);
        if (student == null) {
            throw new SchoolServer.Refused(-1, "学生不存在");
        }
        return student;
    }

    private static List<JsonObject> classStudents(SchoolServer server, Call call, int classId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : server.array(server.school(call.school().schoolCode), "students")) {
            if (element.getAsJsonObject().get("class_id").getAsInt() == classId) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    // ---- questions and answers

    private static List<JsonObject> questions(JsonObject content) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : content.getAsJsonArray("questions")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private static boolean objective(JsonObject question) {
        int type = question.get("type_id").getAsInt();
        return type == 1 || type == 2;
    }

    private static List<String> options(JsonObject question) {
        List<String> options = new ArrayList<>();
        if (question.get("type_id").getAsInt() == 2) {
            options.add("1");
            options.add("0");
        } else {
            for (JsonElement option : question.getAsJsonArray("options")) {
                options.add(option.getAsString());
            }
        }
        return options;
    }

    private static JsonObject answer(JsonObject question, JsonObject student) {
        return find(question.getAsJsonArray("answers"), "student_id", student.get("student_id").getAsInt());
    }

    /** 1 right, 0 wrong, or the code given for a question the student did not answer. */
    private static int judgeOr(JsonObject question, JsonObject student, int none) {
        JsonObject answer = answer(question, student);
        if (answer == null) {
            return none;
        }
        if (objective(question)) {
            return question.get("answer").getAsString().equals(answer.get("answer").getAsString()) ? 1 : 0;
        }
        return answer.get("judge").getAsInt();
    }

    private static int count(JsonObject question, int judge) {
        int count = 0;
        for (JsonElement answer : question.getAsJsonArray("answers")) {
            JsonObject student = new JsonObject();
            student.add("student_id", answer.getAsJsonObject().get("student_id"));
            count += judgeOr(question, student, -1) == judge ? 1 : 0;
        }
        return count;
    }

    private static boolean attended(JsonObject content, JsonObject student) {
        for (JsonObject question : questions(content)) {
            if (answer(question, student) != null) {
                return true;
            }
        }
        return false;
    }

    private static int questionScore(JsonObject question, JsonObject answer) {
        if (answer == null || !question.has("full_score")) {
            return 0;
        }
        if (answer.has("score")) {
            return answer.get("score").getAsInt();
        }
        return objective(question) && question.get("answer").getAsString().equals(answer.get("answer").getAsString())
                ? question.get("full_score").getAsInt() : 0;
    }

    private static int score(JsonObject content, JsonObject student) {
        int score = 0;
        for (JsonObject question : questions(content)) {
            score += questionScore(question, answer(question, student));
        }
        return score;
    }

    private static int fullScore(JsonObject content) {
        int score = 0;
        for (JsonObject question : questions(content)) {
            score += question.has("full_score") ? question.get("full_score").getAsInt() : 0;
        }
        return score;
    }

    private static int scoreMode(JsonObject content) {
        return content.has("score_mode") ? content.get("score_mode").getAsInt() : 0;
    }

    private static double rightRate(JsonObject content, JsonObject student) {
        int right = 0;
        for (JsonObject question : questions(content)) {
            right += judgeOr(question, student, -1) == 1 ? 1 : 0;
        }
        return questions(content).isEmpty() ? 0 : (double) right / questions(content).size();
    }

    private static JsonArray pictures(JsonObject answer) {
        return answer != null && answer.has("pictures") ? answer.getAsJsonArray("pictures").deepCopy() : new JsonArray();
    }

    /** The percent of the class's answers to the question that are right, e.g. "66.7". */
    private static String accuracy(JsonObject question) {
        int answered = count(question, 1) + count(question, 0);
        return answered == 0 ? "0" : decimal(count(question, 1) * 100.0 / answered, 1);
    }

    /** The class's points on the question in percent of its full score over the answers, e.g. "66.7". */
    private static String scoreRate(JsonObject question) {
        int answered = 0;
        int total = 0;
        for (JsonElement answer : question.getAsJsonArray("answers")) {
            answered++;
            total += questionScore(question, answer.getAsJsonObject());
        }
        int full = question.get("full_score").getAsInt();
        return answered == 0 || full == 0 ? "0" : decimal(total * 100.0 / (answered * full), 1);
    }

    /** The names of the class's students who gave this answer (null: who did not answer). */
    private static JsonArray names(SchoolServer server, Call call, JsonObject content, JsonObject question, String option) {
        JsonArray names = new JsonArray();
        for (JsonObject student : classStudents(server, call, content.get("class_id").getAsInt())) {
            JsonObject answer = answer(question, student);
            String given = answer == null ? null : answer.get("answer").getAsString();
            if (option == null ? given == null : option.equals(given)) {
                names.add(student.get("name"));
            }
        }
        return names;
    }

    /** The names of the class's students whose answer was judged so. */
    private static JsonArray names(SchoolServer server, Call call, JsonObject content, JsonObject question, int judge) {
        JsonArray names = new JsonArray();
        for (JsonObject student : classStudents(server, call, content.get("class_id").getAsInt())) {
            if (judgeOr(question, student, -1) == judge) {
                names.add(student.get("name"));
            }
        }
        return names;
    }

    private static JsonObject studentAnswer(JsonObject question, JsonObject student) {
        JsonObject answer = answer(question, student);
        JsonObject item = copy(question, "title", "parse");
        item.add("sort", question.get("number"));
        item.addProperty("answer", answer != null && answer.has("answer") ? answer.get("answer").getAsString() : "");
        item.addProperty("right_answer", objective(question) ? question.get("answer").getAsString() : "");
        item.addProperty("subject_answer_pic", join(pictures(answer)));
        item.addProperty("title_key", "");
        item.addProperty("parse_key", "");
        return item;
    }

    private static String answerText(JsonObject question) {
        switch (question.get("type_id").getAsInt()) {
            case 1:
                return question.get("answer").getAsString();
            case 2:
                return "1".equals(question.get("answer").getAsString()) ? "正确" : "错误";
            default:
                return "见解析";
        }
    }

    private static String typeName(int typeId) {
        String[] names = {"其他", "选择", "判断", "填空", "解答", "作文"};
        return typeId > 0 && typeId < names.length ? names[typeId] : names[0];
    }

    private static JsonObject option(String text, boolean right) {
        JsonObject option = new JsonObject();
        option.addProperty("text", text);
        option.addProperty("is_answer", right ? 1 : 0);
        return option;
    }

    private static JsonObject joined(JsonObject option, JsonArray names) {
        option.addProperty("student", join(names));
        option.addProperty("count", names.size());
        return option;
    }

    // ---- S-P analysis of a lesson: students by right rate and Sato's caution index

    private static JsonObject spStudentAnalysis(SchoolServer server, Call call, JsonObject lesson) {
        List<JsonObject> questions = questions(lesson);
        List<JsonObject> students = new ArrayList<>();
        for (JsonObject student : classStudents(server, call, lesson.get("class_id").getAsInt())) {
            if (attended(lesson, student)) {
                students.add(student);
            }
        }
        if (students.isEmpty() || questions.isEmpty()) {
            throw new SchoolServer.Refused(0, "暂无学生作答");
        }
        int n = questions.size();
        int[][] right = new int[students.size()][n];
        int[] p = new int[n];
        for (int i = 0; i < students.size(); i++) {
            for (int j = 0; j < n; j++) {
                right[i][j] = judgeOr(questions.get(j), students.get(i), -1) == 1 ? 1 : 0;
                p[j] += right[i][j];
            }
        }
        int[] sorted = p.clone();
        Arrays.sort(sorted);
        double meanP = Arrays.stream(p).average().orElse(0);
        JsonArray areas = new JsonArray();
        for (int a = 0; a < AREAS.length; a++) {
            JsonObject area = new JsonObject();
            area.addProperty("csi_area_name", AREAS[a]);
            area.add("student", new JsonArray());
            areas.add(area);
        }
        for (int i = 0; i < students.size(); i++) {
            int s = 0;
            double covered = 0;
            for (int j = 0; j < n; j++) {
                s += right[i][j];
                covered += right[i][j] * p[j];
            }
            double perfect = 0;
            for (int k = 0; k < s; k++) {
                perfect += sorted[n - 1 - k];
            }
            double denominator = perfect - s * meanP;
            double caution = denominator == 0 ? 0 : 1 - (covered - s * meanP) / denominator;
            double rate = (double) s / n;
            int area = (rate >= 0.5 ? 0 : 2) + (caution >= 0.5 ? 1 : 0);
            JsonObject item = copy(students.get(i), "name");
            item.addProperty("right", String.valueOf(s));
            item.addProperty("right_rate", Math.round(rate * 100) + "%");
            item.addProperty("csi", decimal(caution, 2));
            item.addProperty("explain", AREA_EXPLAINS[area]);
            areas.get(area).getAsJsonObject().getAsJsonArray("student").add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", areas);
        return data;
    }

    // ---- records of the classroom analysis

    /** A lesson (type 1) or exercise (type 2) as an analysis record, for the class or for one student. */
    private static JsonObject record(SchoolServer server, Call call, int type, JsonObject content, JsonObject student) {
        JsonObject record = copy(content, "title", "create_time");
        int contentId = content.get(type == 1 ? "lesson_id" : "exercise_id").getAsInt();
        record.addProperty("id", type * 10000 + contentId);
        record.addProperty("type", type);
        record.addProperty("content_id", contentId);
        record.addProperty("score_mode", scoreMode(content));
        record.addProperty("weekday", time(content, "EEEE"));
        record.addProperty("question_count", questions(content).size());
        record.addProperty("record_key", type == 1 ? content.get("record_key").getAsString() : "");
        record.addProperty("duration", type == 1 ? content.get("duration").getAsInt() * 60 : 0);
        if (student == null) {
            int attended = 0;
            double rates = 0;
            double scores = 0;
            for (JsonObject one : classStudents(server, call, content.get("class_id").getAsInt())) {
                if (attended(content, one)) {
                    attended++;
                    rates += rightRate(content, one);
                    scores += score(content, one);
                }
            }
            record.addProperty("question_accuracy", attended == 0 ? "0" : decimal(rates * 100 / attended, 1));
            record.addProperty("avg_score", attended == 0 ? "0" : decimal(scores / attended, 1));
        } else {
            int right = 0;
            for (JsonObject question : questions(content)) {
                right += judgeOr(question, student, -1) == 1 ? 1 : 0;
            }
            record.addProperty("attend", attended(content, student) ? 1 : 0);
            record.addProperty("right_question_count", right);
            record.addProperty("score", String.valueOf(score(content, student)));
            record.addProperty("full_score", String.valueOf(fullScore(content)));
        }
        return record;
    }

    /** The records whose day is within the from / to params (yyyy-MM-dd), when given. */
    private static List<JsonObject> between(Call call, List<JsonObject> records) {
        String from = call.param("from");
        String to = call.param("to");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject record : records) {
            String day = time(record, "yyyy-MM-dd");
            if ((from == null || from.isEmpty() || day.compareTo(from) >= 0) && (to == null || to.isEmpty() || day.compareTo(to) <= 0)) {
                list.add(record);
            }
        }
        return list;
    }

    /** A page of records after the one whose id is last_id (0 or empty: from the start); last_id -1 ends the list. */
    private static JsonObject pageAfter(List<JsonObject> records, String lastId) {
        int start = 0;
        if (lastId != null && !lastId.isEmpty() && !"0".equals(lastId)) {
            for (int i = 0; i < records.size(); i++) {
                if (lastId.equals(records.get(i).get("id").getAsString())) {
                    start = i + 1;
                }
            }
        }
        if (start >= records.size()) {
            throw new SchoolServer.Refused(0, "暂无课堂记录");
        }
        List<JsonObject> page = records.subList(start, Math.min(records.size(), start + PAGE));
        JsonArray list = new JsonArray();
        for (JsonObject record : page) {
            list.add(record);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        JsonObject pagenation = lastId(start + PAGE < records.size() ? page.get(page.size() - 1).get("id").getAsInt() : -1);
        pagenation.addProperty("total", records.size());
        data.add("pagenation", pagenation);
        return data;
    }

    // ---- small helpers

    private static int intParam(Call call, String name, String missing) {
        call.required(name, missing);
        return call.intParam(name, 0);
    }

    private static JsonObject find(JsonArray records, String key, int id) {
        for (JsonElement element : records) {
            JsonElement value = element.getAsJsonObject().get(key);
            if (value != null && value.getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject copy(JsonObject record, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (record.has(key)) {
                copy.add(key, record.get(key).deepCopy());
            }
        }
        return copy;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> records) {
        records.sort((a, b) -> Long.compare(b.get("create_time").getAsLong(), a.get("create_time").getAsLong()));
        return records;
    }

    private static JsonObject lastId(int lastId) {
        JsonObject pagenation = new JsonObject();
        pagenation.addProperty("last_id", lastId);
        return pagenation;
    }

    private static String time(JsonObject record, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return format.format(new Date(record.get("create_time").getAsLong() * 1000));
    }

    /** The number with at most the digits given, without trailing zeros, e.g. 0.5, 0.67, 1. */
    private static String decimal(double value, int digits) {
        String text = String.format(Locale.ROOT, "%." + digits + "f", value);
        return text.contains(".") ? text.replaceAll("0+$", "").replaceAll("\\.$", "") : text;
    }

    private static String join(JsonArray values) {
        return join(values, ",");
    }

    private static String join(JsonArray values, String separator) {
        List<String> list = new ArrayList<>();
        for (JsonElement value : values) {
            list.add(value.getAsString());
        }
        return String.join(separator, list);
    }
}
