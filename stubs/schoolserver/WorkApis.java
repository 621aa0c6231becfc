/*
 * Part of the stand-in school server: work tasks (作业) a course teacher gives a class, and their results;
 * from school-data/homework.json ({school code: {homeworks: [{id, teacher_id, class_id, course_id, start_time,
 * mode, content, scores: [{student_id, score, score_line, evaluate, evaluate_pic}]}]}}). A task's mode: 0 no
 * results yet, 1 entered as scores, 2 entered as grades (score_line 1-4: A-D). Its teacher may delete it and
 * enter its results from the scanned score sheets (scan_entry).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class WorkApis {

    static final int PAGE_SIZE = 10;
    private static final String[] LINES = {"A", "B", "C", "D"};

    static void register(final SchoolServer server) {
        server.api("homework/list", call -> {
            JsonObject school = school(server, call);
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            int courseId = call.intParam("course_id", 0);
            int lastId = call.intParam("last_id", 0);
            int teacherId = ExerciseApis.teacherId(server, call);
            List<JsonObject> tasks = new ArrayList<>();
            for (JsonElement e : homeworks(server, call)) {
                JsonObject task = e.getAsJsonObject();
                if (task.get("class_id").getAsInt() == classId && task.get("course_id").getAsInt() == courseId) {
                    tasks.add(task);
                }
            }
            // newest first; a page goes on after the task with the last id sent
            tasks.sort((a, b) -> a.get("start_time").getAsLong() != b.get("start_time").getAsLong()
                    ? Long.compare(b.get("start_time").getAsLong(), a.get("start_time").getAsLong())
                    : b.get("id").getAsInt() - a.get("id").getAsInt());
            int from = 0;
            if (lastId > 0) {
                while (from < tasks.size() && tasks.get(from).get("id").getAsInt() != lastId) {
                    from++;
                }
                from++;
            }
            if (from >= tasks.size()) {
                throw new SchoolServer.Refused(0, "暂无作业");
            }
            List<JsonObject> page = tasks.subList(from, Math.min(from + PAGE_SIZE, tasks.size()));
            JsonArray list = new JsonArray();
            for (JsonObject task : page) {
                boolean mine = task.get("teacher_id").getAsInt() == teacherId;
                JsonObject item = new JsonObject();
                item.add("id", task.get("id"));
                item.addProperty("title", title(task));
                item.add("content", task.get("content"));
                item.add("mode", task.get("mode"));
                item.addProperty("edit", mine ? 1 : 0);
                item.addProperty("show_del", mine ? 1 : 0);
                item.add("score_details", scoreDetails(task));
                item.add("line_details", lineDetails(task));
                list.add(item);
            }
            JsonObject pagenation = new JsonObject();
            pagenation.addProperty("last_id", from + PAGE_SIZE < tasks.size()
                    ? page.get(page.size() - 1).get("id").getAsInt() : -1);
            JsonObject data = new JsonObject();
            data.add("pagenation", pagenation);
            data.add("list", list);
            return data;
        });
        server.api("homework/details", call -> {
            JsonObject school = school(server, call);
            JsonObject task = task(server, call);
            JsonArray list = new JsonArray();
            for (JsonObject student : StudentApis.studentsOf(server, school, task.get("class_id").getAsInt())) {
                JsonObject score = score(task, student.get("student_id").getAsInt());
                JsonObject item = new JsonObject();
                item.addProperty("sequence_no", StudentApis.sequenceNo(server, school, student));
                item.add("name", student.get("name"));
                item.addProperty("score", score == null ? "" : ExerciseApis.text(score, "score"));
                item.addProperty("score_line", score == null ? 0 : score.get("score_line").getAsInt());
                item.addProperty("evaluate", score == null ? "" : ExerciseApis.text(score, "evaluate"));
                item.addProperty("evaluate_pic", score == null ? "" : ExerciseApis.text(score, "evaluate_pic"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("title", title(task));
            data.add("content", task.get("content"));
            data.add("list", list);
            return data;
        });
        server.api("homework/add", call -> {
            JsonObject school = school(server, call);
            String content = call.required("content", "请填写作业内容").trim();
            long startTime = call.intParam("start_time", 0);
            if (startTime <= 0) {
                throw new SchoolServer.Refused(-1, "请选择作业时间");
            }
            int classId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            int courseId = call.intParam("course_id", 0);
            int teacherId = ExerciseApis.teacherId(server, call);
            if (!ExerciseApis.teaches(server, school, teacherId, classId, courseId)) {
                throw new SchoolServer.Refused(-1, "您不是该班级的任课教师");
            }
            JsonArray homeworks = homeworks(server, call);
            JsonObject task = new JsonObject();
            task.addProperty("id", SchoolServer.nextId(homeworks, "id"));
            task.addProperty("teacher_id", teacherId);
            task.addProperty("class_id", classId);
            task.addProperty("course_id", courseId);
            task.addProperty("start_time", startTime);
            task.addProperty("mode", 0);
            task.addProperty("content", content);
            task.add("scores", new JsonArray());
            homeworks.add(task);
            return new JsonObject();
        });
        server.api("homework/del", call -> {
            JsonObject task = task(server, call);
            if (task.get("teacher_id").getAsInt() != ExerciseApis.teacherId(server, call)) {
                throw new SchoolServer.Refused(-1, "只能删除自己布置的作业");
            }
            homeworks(server, call).remove(task);
            return new JsonObject();
        });
        server.api("homework/student_list", call -> {
            JsonObject school = school(server, call);
            JsonObject task = task(server, call);
            JsonArray list = new JsonArray();
            for (JsonObject student : StudentApis.studentsOf(server, school, task.get("class_id").getAsInt())) {
                JsonObject item = new JsonObject();
                item.addProperty("line_number", list.size() + 1);
                item.add("student_id", student.get("student_id"));
                item.addProperty("sequence_no", StudentApis.sequenceNo(server, school, student));
                item.add("student_name", student.get("name"));
                list.add(item);
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "该班级暂无学生");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("homework/scan_entry", call -> {
            JsonObject school = school(server, call);
            JsonObject task = task(server, call);
            if (task.get("teacher_id").getAsInt() != ExerciseApis.teacherId(server, call)) {
                throw new SchoolServer.Refused(-1, "只能录入自己布置的作业");
            }
            JsonArray scores = new JsonArray();
            boolean scored = false;
            for (JsonElement sheet : ExerciseApis.parseArray(call.required("student_data", "请录入成绩"), "成绩")) {
                for (JsonElement e : sheet.getAsJsonObject().getAsJsonArray("list")) {
                    JsonObject entry = e.getAsJsonObject();
                    JsonObject student = StudentApis.studentOf(server, school, entry.get("student_id").getAsInt());
                    if (student.get("class_id").getAsInt() != task.get("class_id").getAsInt()) {
                        throw new SchoolServer.Refused(-1, "学生不在该班级");
                    }
                    JsonObject score = new JsonObject();
                    score.add("student_id", student.get("student_id"));
                    score.addProperty("score", ExerciseApis.text(entry, "score"));
                    score.addProperty("score_line", entry.has("score_line") ? entry.get("score_line").getAsInt() : 0);
                    score.addProperty("evaluate", "");
                    score.addProperty("evaluate_pic", "");
                    scored |= !score.get("score").getAsString().isEmpty();
                    scores.add(score);
                }
            }
            if (scores.size() == 0) {
                throw new SchoolServer.Refused(-1, "请录入成绩");
            }
            task.add("scores", scores);
            task.addProperty("mode", scored ? 1 : 2);
            return new JsonObject();
        });
    }

    private static JsonObject school(SchoolServer server, Call call) {
        return server.school(call.school().schoolCode);
    }

    private static JsonArray homeworks(SchoolServer server, Call call) {
        JsonObject module = server.module("homework");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return server.array(module.getAsJsonObject(code), "homeworks");
    }

    private static JsonObject task(SchoolServer server, Call call) {
        int id = call.intParam("id", 0);
        for (JsonElement e : homeworks(server, call)) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "作业不存在");
    }

    /** A task is named by its day, e.g. "2026.03.02 作业". */
    private static String title(JsonObject task) {
        return new SimpleDateFormat("yyyy.MM.dd").format(new Date(task.get("start_time").getAsLong() * 1000)) + " 作业";
    }

    private static JsonObject score(JsonObject task, int studentId) {
        for (JsonElement e : task.getAsJsonArray("scores")) {
            if (e.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** How many students scored in each band (only the bands someone is in), for a task entered as scores. */
    private static JsonArray scoreDetails(JsonObject task) {
        String[] bands = {"90-100", "80-89", "70-79", "60-69", "60以下"};
        int[] counts = new int[bands.length];
        for (JsonElement e : task.getAsJsonArray("scores")) {
            String score = ExerciseApis.text(e.getAsJsonObject(), "score");
            if (!score.isEmpty()) {
                double value = Double.parseDouble(score);
                counts[value >= 90 ? 0 : value >= 80 ? 1 : value >= 70 ? 2 : value >= 60 ? 3 : 4]++;
            }
        }
        JsonArray details = new JsonArray();
        for (int i = 0; i < bands.length; i++) {
            if (counts[i] > 0) {
                details.add(detail(bands[i], counts[i]));
            }
        }
        return details;
    }

    /** How many students got each grade A-D, for a task entered as grades. */
    private static JsonArray lineDetails(JsonObject task) {
        JsonArray details = new JsonArray();
        if (task.get("mode").getAsInt() != 2) {
            return details;
        }
        for (int line = 1; line <= LINES.length; line++) {
            int count = 0;
            for (JsonElement e : task.getAsJsonArray("scores")) {
                if (e.getAsJsonObject().get("score_line").getAsInt() == line) {
                    count++;
                }
            }
            details.add(detail(LINES[line - 1], count));
        }
        return details;
    }

    private static JsonObject detail(String line, int num) {
        JsonObject detail = new JsonObject();
        detail.addProperty("line", line);
        detail.addProperty("num", num);
        return detail;
    }
}
