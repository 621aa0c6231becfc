/*
 * Part of the stand-in school server: the teacher's classes and grades with their courses and evaluation pages
 * (activity/class_course_list: type 3 the classes taught, type 4 the grades taught; the activities' types go on
 * to the api registered before, ActivityApis'), and the
 * overall view of an exercise's submissions in a class, grouped by state (exercise_new/class_statistics_pig),
 * from ExerciseApis' answers.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

class EvaluationApis {

    static void register(final SchoolServer server) {
        final SchoolServer.Api activities = server.api("activity/class_course_list");
        server.api("activity/class_course_list", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String type = call.param("type");
                if (!"3".equals(type) && !"4".equals(type) && activities != null) {
                    return activities.handle(call);
                }
                Sessions.SchoolSession session = call.school();
                JsonObject school = server.school(session.schoolCode);
                JsonArray classes = new JsonArray();
                Map<Integer, JsonObject> grades = new TreeMap<>();
                for (JsonElement t : server.array(school, "teaching")) {
                    JsonObject teaching = t.getAsJsonObject();
                    if (teaching.get("teacher_id").getAsInt() != session.userId) {
                        continue;
                    }
                    JsonObject klass = StudentApis.classOf(server, school, teaching.get("class_id").getAsInt());
                    int courseId = teaching.get("course_id").getAsInt();
                    String courseName = StudentApis.named(server, school, "courses", "course_id", courseId);
                    JsonObject item = new JsonObject();
                    item.addProperty("class_id", klass.get("class_id").getAsString());
                    item.add("class_name", klass.get("class_name"));
                    item.addProperty("course_id", String.valueOf(courseId));
                    item.addProperty("course_name", courseName);
                    item.addProperty("url", "app/evaluate/app_evaluate/index?class_id=" + klass.get("class_id").getAsString()
                            + "&course_id=" + courseId);
                    classes.add(item);
                    int gradeId = klass.get("grade_id").getAsInt();
                    if (!grades.containsKey(gradeId)) {
                        JsonObject grade = new JsonObject();
                        grade.addProperty("grade_id", String.valueOf(gradeId));
                        grade.addProperty("grade_name", StudentApis.gradeName(server, school, gradeId));
                        grade.addProperty("is_leader", "0");
                        grade.addProperty("url", "app/evaluate/app_evaluate/grade?grade_id=" + gradeId);
                        grade.add("course_list", new JsonArray());
                        grades.put(gradeId, grade);
                    }
                    JsonArray courses = grades.get(gradeId).getAsJsonArray("course_list");
                    boolean listed = false;
                    for (JsonElement c : courses) {
                        listed |= c.getAsJsonObject().get("course_id").getAsString().equals(String.valueOf(courseId));
                    }
                    if (!listed) {
                        JsonObject course = new JsonObject();
                        course.addProperty("course_id", String.valueOf(courseId));
                        course.addProperty("course_name", courseName);
                        courses.add(course);
                    }
                }
                JsonObject data = new JsonObject();
                if (!"4".equals(type)) {
                    data.add("class_list", classes);
                }
                if (!"3".equals(type)) {
                    JsonArray gradeList = new JsonArray();
                    for (JsonObject grade : grades.values()) {
                        gradeList.add(grade);
                    }
                    data.add("grade_list", gradeList);
                }
                if (classes.size() == 0) {
                    throw new SchoolServer.Refused(0, "暂无任教班级");
                }
                return data;
            }
        });
        server.api("exercise_new/class_statistics_pig", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String code = call.school().schoolCode;
                JsonObject school = server.school(code);
                int exerciseId = call.intParam("exercise_id", 0);
                if (exerciseId == 0) {
                    throw new SchoolServer.Refused(-1, "参数错误: exercise_id");
                }
                // the exercise's answers in the class (ExerciseApis' store; its exercises are not layered in groups)
                JsonObject exercise = ExerciseApis.exercise(server, code, String.valueOf(exerciseId));
                Map<Integer, JsonArray> byStatus = new TreeMap<>();
                for (JsonObject student : ExerciseApis.students(server, school,
                        Collections.singletonList(call.intParam("class_id", 0)))) {
                    JsonObject answer = ExerciseApis.answer(server, exercise, student.get("student_id").getAsInt());
                    if (answer != null) {
                        JsonObject item = new JsonObject();
                        item.add("student_id", student.get("student_id"));
                        item.addProperty("sequence_no", StudentApis.sequenceNo(server, school, student));
                        item.add("name", student.get("name"));
                        item.add("if_late", answer.get("if_late"));
                        item.add("answer", originals(ExerciseApis.pictures(answer, "pictures")));
                        item.add("correct", originals(ExerciseApis.pictures(answer, "correct")));
                        int status = answer.get("status").getAsInt();
                        if (!byStatus.containsKey(status)) {
                            byStatus.put(status, new JsonArray());
                        }
                        byStatus.get(status).add(item);
                    }
                }
                if (byStatus.isEmpty()) {
                    throw new SchoolServer.Refused(0, "暂无学生提交");
                }
                JsonArray details = new JsonArray();
                for (Map.Entry<Integer, JsonArray> entry : byStatus.entrySet()) {
                    JsonObject detail = new JsonObject();
                    detail.addProperty("status", entry.getKey());
                    detail.add("student", entry.getValue());
                    details.add(detail);
                }
                JsonObject data = new JsonObject();
                data.add("details", details);
                return data;
            }
        });
    }

    private static JsonArray originals(JsonArray pictures) {
        JsonArray keys = new JsonArray();
        for (JsonElement picture : pictures) {
            keys.add(picture.getAsJsonObject().get("original"));
        }
        return keys;
    }
}
