/*
 * Part of the stand-in school server: paper marking (marking_new/*): the marking system's list and details, a
 * paper's tasks for the teacher, the paper a marker works on and moving between papers, the student's answer,
 * scoring (single and double marking, arbitration of double marks that differ), problem papers, the papers of a
 * grade's course and their progress per question, and the marking module (module 21) of the message feed with
 * the pending papers as the feed's tasks. Two versions of the marking screens call the same apis: the newer
 * names a paper marking_paper_id (and a group: 1 marking, 2 arbitration), the older exam_paper_id.
 *
 * The store (school-data/marking.json) holds per school code {"papers": [paper...]}, a paper being
 *   {id, name, grade_id, course_id, is_suspend, create, students: [student ids in marking order],
 *    tasks: [{id, name, section, marking_mode (0 single, 1 double), tolerance (the difference of two marks'
 *             totals above which a double-marked paper goes to arbitration), question_type, is_addition,
 *             is_choose, optional_number, teachers: [markers' teacher ids], leaders: [leaders' teacher ids],
 *             question: [{question_number, item: [{item_name, child: [{item_name}]}]}],
 *             items: [{id, name, score}]  (the parts scored, in order)}],
 *    marks: [{task_id, student_id, teacher_id, position (1, 2 the markers, 3 the arbitration), scores: [..],
 *             postil_pic}],
 *    problems: [{task_id, student_id, teacher_id}]}
 * A paper is open to a marker of a task while it is no problem paper, he has not marked it and it lacks marks
 * (one when single, two when double); it is open to a leader (arbitration) while its two marks differ by more
 * than the tolerance, or it is a problem paper of a double-marked task, and it has no arbitration yet.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class MarkingApis {

    /** The marking tab reads the message feed with this module id. */
    static final int FEED_MODULE = 21;

    /** What one teacher has of a task: the papers he marked (in order) and those still open to him. */
    private static class Work {
        final List<Integer> mine = new ArrayList<>();
        final List<Integer> open = new ArrayList<>();
    }

    static void register(final SchoolServer server) {
        server.api("marking_new/manage/marking_list_app", call -> {
            int teacherId = teacherId(server, call);
            JsonArray list = new JsonArray();
            for (JsonElement element : papers(server, call)) {
                JsonObject paper = element.getAsJsonObject();
                if (involved(paper, teacherId)) {
                    JsonObject item = new JsonObject();
                    item.add("id", paper.get("id"));
                    item.add("marking_name", paper.get("name"));
                    item.add("grade_name", gradeName(server, call, paper));
                    item.add("course_name", courseName(server, call, paper));
                    item.addProperty("student_count", paper.getAsJsonArray("students").size());
                    item.add("is_suspend", paper.get("is_suspend"));
                    list.add(item);
                }
            }
            return InterestApis.listOrNone(list, "暂无阅卷");
        });
        server.api("marking_new/manage/marking_details_app", call -> {
            JsonObject paper = paper(server, call, "marking_paper_id");
            if (!involved(paper, teacherId(server, call))) {
                throw new SchoolServer.Refused(-1, "您没有参与该阅卷");
            }
            JsonArray list = new JsonArray();
            for (JsonElement element : paper.getAsJsonArray("tasks")) {
                JsonObject task = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("name", task.get("name"));
                item.add("marking_mode", task.get("marking_mode"));
                item.addProperty("marking_count", completed(paper, task));
                item.addProperty("problem", problems(paper, task));
                item.addProperty("arbitration", arbitrations(paper, task));
                item.add("marking_teacher_list", teacherNames(server, call, task.getAsJsonArray("teachers")));
                item.add("question_leader_list", teacherNames(server, call, task.getAsJsonArray("leaders")));
                item.add("question", task.get("question"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("marking_name", paper.get("name"));
            data.add("course_name", courseName(server, call, paper));
            data.add("list", list);
            return data;
        });
        server.api("marking_new/task_list", call -> call.param("marking_paper_id") != null
                ? taskList(server, call) : jobList(server, call));
        server.api("marking_new/task", call -> task(server, call));
        server.api("marking_new/student_answer", call -> {
            boolean newer = call.param("marking_paper_id") != null;
            JsonObject paper = paper(server, call, newer ? "marking_paper_id" : "exam_paper_id");
            JsonObject task = task(paper, call.intParam("id", 0));
            int studentId = student(paper, call);
            JsonObject mark = markOf(paper, task, studentId, teacherId(server, call), newer && "2".equals(call.param("group")));
            JsonObject data = new JsonObject();
            data.addProperty("subject_answer_pic", answerPic(paper, task, studentId));
            data.addProperty("postil_pic", mark != null && mark.has("postil_pic") ? mark.get("postil_pic").getAsString() : "");
            data.addProperty("problem_pic", "marking/" + paper.get("id").getAsInt() + "/paper/" + studentId + ".jpg");
            return data;
        });
        server.api("marking_new/marking_answer", call -> markingAnswer(server, call));
        server.api("marking_new/set_problem", call -> {
            JsonObject paper = paper(server, call, "marking_paper_id");
            int teacherId = teacherId(server, call);
            JsonObject task = myTask(paper, call.intParam("id", 0), teacherId, false);
            int studentId = student(paper, call);
            if (problem(paper, task, studentId) != null) {
                throw new SchoolServer.Refused(-1, "该试卷已被标记为问题卷");
            }
            if (!work(paper, task, teacherId, false).open.contains(studentId)) {
                throw new SchoolServer.Refused(-1, "已批阅的试卷不能标记为问题卷");
            }
            JsonObject problem = new JsonObject();
            problem.add("task_id", task.get("id"));
            problem.addProperty("student_id", studentId);
            problem.addProperty("teacher_id", teacherId);
            server.array(paper, "problems").add(problem);
            JsonObject data = new JsonObject();
            data.addProperty("problem_count", problems(paper, task));
            return data;
        });
        server.api("marking_new/exam_paper_list", call -> {
            int gradeId = call.intParam("grade_id", 0);
            int courseId = call.intParam("course_id", 0);
            JsonArray list = new JsonArray();
            for (JsonElement element : papers(server, call)) {
                JsonObject paper = element.getAsJsonObject();
                if (paper.get("grade_id").getAsInt() == gradeId && paper.get("course_id").getAsInt() == courseId) {
                    JsonObject item = new JsonObject();
                    item.add("exam_paper_id", paper.get("id"));
                    item.add("name", paper.get("name"));
                    item.add("course_name", courseName(server, call, paper));
                    item.addProperty("count", paper.getAsJsonArray("students").size());
                    item.add("created", paper.get("create"));
                    list.add(item);
                }
            }
            return InterestApis.listOrNone(list, "暂无阅卷");
        });
        server.api("marking_new/question_detail", call -> questionDetail(server, call));
        // registered after the home feed: serves the marking module and gives the whole feed its pending papers
        final SchoolServer.Api feeds = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            int module = call.intParam("module_id", 0);
            if (module == FEED_MODULE) {
                return markingFeed(server, call);
            }
            if (feeds == null) {
                throw new SchoolServer.Refused(0, "暂无消息");
            }
            Object reply = feeds.handle(call);
            if (module != 0 || call.intParam("function_id", 0) != 0) {
                return reply;
            }
            JsonObject data = reply instanceof SchoolServer.Page ? ((SchoolServer.Page) reply).data.getAsJsonObject()
                    : (JsonObject) reply;
            data.add("task", feedItems(server, call, true));
            return data;
        });
    }

    // ---- the newer screens (marking_paper_id, group) and the older ones (exam_paper_id) ----

    /** The paper's tasks of the teacher: those he marks and, of the double-marked ones he leads, the arbitration. */
    private static JsonObject taskList(SchoolServer server, Call call) {
        JsonObject paper = openPaper(server, call, "marking_paper_id");
        int teacherId = teacherId(server, call);
        JsonArray marking = new JsonArray();
        JsonArray arbitration = new JsonArray();
        for (JsonElement element : paper.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (marks(task, teacherId, false)) {
                JsonObject item = taskItem(task);
                item.addProperty("marking_count", work(paper, task, teacherId, false).mine.size());
                item.addProperty("student_count", paper.getAsJsonArray("students").size());
                marking.add(item);
            }
            if (marks(task, teacherId, true)) {
                JsonObject item = taskItem(task);
                item.addProperty("arbitration_count", arbitrations(paper, task));
                item.addProperty("marking_count", work(paper, task, teacherId, true).mine.size());
                item.addProperty("all_marking_count", arbitrated(paper, task));
                arbitration.add(item);
            }
        }
        if (marking.size() == 0 && arbitration.size() == 0) {
            throw new SchoolServer.Refused(0, "您在该阅卷中没有任务");
        }
        JsonObject data = new JsonObject();
        data.add("marking_name", paper.get("name"));
        data.add("grade_name", gradeName(server, call, paper));
        data.add("course_name", courseName(server, call, paper));
        data.addProperty("student_count", paper.getAsJsonArray("students").size());
        data.add("marking_list", marking);
        data.add("arbitration_list", arbitration);
        return data;
    }

    private static JsonObject taskItem(JsonObject task) {
        JsonObject item = new JsonObject();
        for (String key : new String[]{"id", "name", "is_addition", "is_choose", "marking_mode"}) {
            item.add(key, task.get(key));
        }
        return item;
    }

    /** The older job list: the questions the teacher marks, with how many papers of each are done. */
    private static JsonObject jobList(SchoolServer server, Call call) {
        JsonObject paper = openPaper(server, call, "exam_paper_id");
        int teacherId = teacherId(server, call);
        JsonArray list = new JsonArray();
        for (JsonElement element : paper.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (marks(task, teacherId, false)) {
                JsonObject item = taskItem(task);
                item.add("question_type", task.get("question_type"));
                item.addProperty("count", paper.getAsJsonArray("students").size());
                item.addProperty("marking_count", completed(paper, task));
                list.add(item);
            }
        }
        if (list.size() == 0) {
            throw new SchoolServer.Refused(0, "您在该阅卷中没有任务");
        }
        JsonObject data = new JsonObject();
        data.add("exam_name", paper.get("name"));
        data.add("list", list);
        return data;
    }

    /**
     * The paper to mark: of the task asked (or the first with papers open to the teacher), the student asked, the
     * one before (type 1) or after (type 0) him among those the teacher marked and those open, or the first open.
     */
    private static JsonObject task(SchoolServer server, Call call) {
        boolean newer = call.param("marking_paper_id") != null;
        JsonObject paper = openPaper(server, call, newer ? "marking_paper_id" : "exam_paper_id");
        int teacherId = teacherId(server, call);
        boolean arbitration = newer && "2".equals(call.param("group"));
        JsonObject task = null;
        if (call.intParam("id", 0) != 0) {
            task = myTask(paper, call.intParam("id", 0), teacherId, arbitration);
        } else {
            for (JsonElement element : paper.getAsJsonArray("tasks")) {
                JsonObject candidate = element.getAsJsonObject();
                if (marks(candidate, teacherId, arbitration) && !work(paper, candidate, teacherId, arbitration).open.isEmpty()) {
                    task = candidate;
                    break;
                }
            }
        }
        Work work = task == null ? new Work() : work(paper, task, teacherId, arbitration);
        Integer studentId = task == null ? null : pick(work, call.param("student_id"), call.param("type"));
        JsonObject data = new JsonObject();
        data.addProperty("student_id", studentId == null ? 0 : studentId);
        data.addProperty("is_read", work.mine.size());
        data.addProperty("have_read", work.mine.size() + work.open.size());
        if (newer) {
            data.addProperty("is_completed", work.open.isEmpty() ? completion(paper, task, teacherId, arbitration, 1, 2) : 0);
            data.addProperty("is_full", 0);
        }
        int index = studentId == null ? -1 : work.mine.indexOf(studentId);
        data.addProperty("exist_last", studentId != null && (index > 0 || index < 0 && !work.mine.isEmpty()) ? 1 : 0);
        data.addProperty("exist_next", studentId != null && (index >= 0 && (index < work.mine.size() - 1 || !work.open.isEmpty())
                || index < 0 && work.open.size() > 1) ? 1 : 0);
        JsonArray list = new JsonArray();
        for (JsonElement element : paper.getAsJsonArray("tasks")) {
            JsonObject each = element.getAsJsonObject();
            if (marks(each, teacherId, arbitration)) {
                list.add(question(server, call, paper, each, each == task ? studentId : null, teacherId, arbitration, newer));
            }
        }
        data.add("list", list);
        if (newer && studentId != null) {
            JsonObject problem = problem(paper, task, studentId);
            data.addProperty("is_problem", problem != null ? 1 : 0);
            data.addProperty("problem_teacher", problem != null ? teacherName(server, call, problem.get("teacher_id").getAsInt()) : "");
            data.addProperty("is_arbitration", !arbitration && markAt(paper, task, studentId, 3) != null ? 1 : 0);
            JsonObject mark = markOf(paper, task, studentId, teacherId, arbitration);
            data.addProperty("marking_position", mark != null ? mark.get("position").getAsInt()
                    : arbitration ? 3 : markers(paper, task, studentId).size() + 1);
        }
        return data;
    }

    /** One task of the paper as a marking screen lists it, with the teacher's scores of the student shown. */
    private static JsonObject question(SchoolServer server, Call call, JsonObject paper, JsonObject task, Integer studentId,
                                       int teacherId, boolean arbitration, boolean newer) {
        JsonObject mark = studentId == null ? null : markOf(paper, task, studentId, teacherId, arbitration);
        JsonObject item = new JsonObject();
        item.add("id", task.get("id"));
        item.add("name", task.get("name"));
        item.addProperty("select", studentId != null ? 1 : 0);
        item.addProperty("student_score", mark == null ? "" : format(total(mark)));
        JsonArray children = new JsonArray();
        float full = 0;
        JsonArray items = task.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            JsonObject child = items.get(i).getAsJsonObject().deepCopy();
            child.addProperty("student_score", mark == null ? "" : mark.getAsJsonArray("scores").get(i).getAsString());
            if (!newer) {
                child.add("child", new JsonArray());
            }
            full += child.get("score").getAsFloat();
            children.add(child);
        }
        item.add("child", children);
        if (newer) {
            JsonArray teachers = new JsonArray();
            if (studentId != null && arbitration) {
                for (JsonObject marker : markers(paper, task, studentId)) {
                    JsonObject teacher = new JsonObject();
                    teacher.addProperty("teacher_name", teacherName(server, call, marker.get("teacher_id").getAsInt()));
                    teacher.addProperty("score", format(total(marker)));
                    teachers.add(teacher);
                }
            }
            item.add("marking_teacher", teachers);
        } else {
            item.addProperty("score", format(full));
            item.add("is_choose", task.get("is_choose"));
            item.add("optional_number", task.get("optional_number"));
            item.add("question_type", task.get("question_type"));
        }
        return item;
    }

    /** Scores a paper (or scores it again): the teacher's mark of the student is kept; tells what is left to him. */
    private static JsonObject markingAnswer(SchoolServer server, Call call) {
        boolean newer = call.param("marking_paper_id") != null;
        JsonObject paper = openPaper(server, call, newer ? "marking_paper_id" : "exam_paper_id");
        int teacherId = teacherId(server, call);
        boolean arbitration = newer && "2".equals(call.param("group"));
        JsonObject task = myTask(paper, call.intParam("id", 0), teacherId, arbitration);
        int studentId = student(paper, call);
        JsonArray scores = scores(task, call.required("score", "请打分"));
        if (!arbitration && problem(paper, task, studentId) != null) {
            throw new SchoolServer.Refused(-1, "该试卷已被标记为问题卷");
        }
        if (!arbitration && markAt(paper, task, studentId, 3) != null) {
            throw new SchoolServer.Refused(-1, "该试卷已被仲裁，不能修改分数");
        }
        Work work = work(paper, task, teacherId, arbitration);
        if (!work.mine.contains(studentId) && !work.open.contains(studentId)) {
            throw new SchoolServer.Refused(-1, "该试卷已由其他老师批阅");
        }
        JsonObject mark = markOf(paper, task, studentId, teacherId, arbitration);
        if (mark == null) {
            mark = new JsonObject();
            mark.add("task_id", task.get("id"));
            mark.addProperty("student_id", studentId);
            mark.addProperty("teacher_id", teacherId);
            mark.addProperty("position", arbitration ? 3 : markers(paper, task, studentId).size() + 1);
            server.array(paper, "marks").add(mark);
        }
        mark.add("scores", scores);
        String postil = call.param("postil_pic");
        if (postil != null && !postil.isEmpty() && !postil.equals(answerPic(paper, task, studentId))) {
            mark.addProperty("postil_pic", postil);
        }
        work = work(paper, task, teacherId, arbitration);
        JsonObject data = new JsonObject();
        data.addProperty("completed_count", work.mine.size());
        data.addProperty("count", work.mine.size() + work.open.size());
        if (!work.open.isEmpty()) {
            data.addProperty("is_completed", 0);
        } else if (newer) {
            data.addProperty("is_completed", completion(paper, task, teacherId, arbitration, 2, 1));
        } else {
            data.addProperty("is_completed", pending(paper, teacherId, false) ? 2 : finished(paper) ? 3 : 1);
        }
        return data;
    }

    /**
     * What is left to the teacher when a task has no open papers: another task of the same kind (nextTask), the
     * other kind (4: marking after arbitration or back), or nothing (done).
     */
    private static int completion(JsonObject paper, JsonObject task, int teacherId, boolean arbitration, int nextTask, int done) {
        for (boolean kind : new boolean[]{arbitration, !arbitration}) {
            for (JsonElement element : paper.getAsJsonArray("tasks")) {
                JsonObject other = element.getAsJsonObject();
                if (other != task && marks(other, teacherId, kind) && !work(paper, other, teacherId, kind).open.isEmpty()) {
                    return kind == arbitration ? nextTask : 4;
                }
            }
            if (task != null && kind != arbitration && marks(task, teacherId, kind)
                    && !work(paper, task, teacherId, kind).open.isEmpty()) {
                return 4;
            }
        }
        return done;
    }

    /** The scores sent for the task's parts, "a,b,..." (or one total for a task of one part), each within its full score. */
    private static JsonArray scores(JsonObject task, String sent) {
        String[] parts = sent.split(",");
        JsonArray items = task.getAsJsonArray("items");
        if (parts.length != items.size()) {
            throw new SchoolServer.Refused(-1, "分数个数与小题数不符");
        }
        JsonArray scores = new JsonArray();
        for (int i = 0; i < parts.length; i++) {
            float score;
            try {
                score = Float.parseFloat(parts[i].trim());
            } catch (NumberFormatException e) {
                throw new SchoolServer.Refused(-1, "分数格式不正确");
            }
            if (score < 0 || score > items.get(i).getAsJsonObject().get("score").getAsFloat()) {
                throw new SchoolServer.Refused(-1, "得分不能大于满分");
            }
            scores.add(format(score));
        }
        return scores;
    }

    private static Integer pick(Work work, String student, String type) {
        Integer asked = student != null && student.matches("\\d+") ? Integer.valueOf(student) : null;
        int index = asked == null ? -1 : work.mine.indexOf(asked);
        if ("1".equals(type)) {
            if (index > 0) {
                return work.mine.get(index - 1);
            }
            if (index < 0 && !work.mine.isEmpty()) {
                return work.mine.get(work.mine.size() - 1);
            }
            throw new SchoolServer.Refused(0, "已经是第一份试卷");
        }
        if ("0".equals(type)) {
            if (index >= 0 && index < work.mine.size() - 1) {
                return work.mine.get(index + 1);
            }
            for (Integer open : work.open) {
                if (!open.equals(asked)) {
                    return open;
                }
            }
            throw new SchoolServer.Refused(0, "已经是最后一份试卷");
        }
        if (asked != null && work.open.contains(asked)) {
            return asked;
        }
        if (!work.open.isEmpty()) {
            return work.open.get(0);
        }
        return work.mine.isEmpty() ? null : work.mine.get(work.mine.size() - 1);
    }

    // ---- progress per question (the paper list's detail) ----

    private static JsonObject questionDetail(SchoolServer server, Call call) {
        JsonObject paper = paper(server, call, "exam_paper_id");
        JsonArray subjects = new JsonArray();
        JsonObject subject = null;
        for (JsonElement element : paper.getAsJsonArray("tasks")) {
            JsonObject task = element.getAsJsonObject();
            if (subject == null || !subject.get("name").getAsString().equals(task.get("section").getAsString())) {
                subject = new JsonObject();
                subject.add("name", task.get("section"));
                subject.addProperty("count", 0);
                subject.addProperty("marking_count", 0);
                subject.addProperty("is_addition", 0);
                subject.addProperty("type", 1);
                subject.addProperty("mode", 0);
                subject.add("item", new JsonArray());
                JsonObject groups = new JsonObject();
                groups.add("group", new JsonArray());
                subject.add("question_group", groups);
                subject.add("marking_teacher", new JsonArray());
                subjects.add(subject);
            }
            List<String> numbers = new ArrayList<>();
            for (JsonElement question : task.getAsJsonArray("question")) {
                numbers.add(question.getAsJsonObject().get("question_number").getAsString());
            }
            JsonArray teachers = new JsonArray();
            for (JsonElement id : task.getAsJsonArray("teachers")) {
                JsonObject teacher = InterestApis.byId(server.school(call.school().schoolCode).getAsJsonArray("teachers"),
                        "teacher_id", id.getAsInt());
                JsonObject item = new JsonObject();
                item.add("name", teacher.get("name"));
                item.add("avatar", teacher.get("avatar"));
                teachers.add(item);
            }
            JsonObject item = new JsonObject();
            item.add("id", task.get("id"));
            item.addProperty("number", String.join("、", numbers));
            item.add("is_choose", task.get("is_choose"));
            item.addProperty("count", paper.getAsJsonArray("students").size());
            item.addProperty("marking_count", completed(paper, task));
            item.add("marking_teacher", teachers);
            subject.getAsJsonArray("item").add(item);
            subject.addProperty("count", subject.get("count").getAsInt() + 1);
            subject.addProperty("marking_count", subject.get("marking_count").getAsInt() + completed(paper, task));
            if (task.get("is_addition").getAsInt() == 1) {
                subject.addProperty("is_addition", 1);
            }
        }
        if (subjects.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无阅卷详情");
        }
        JsonObject data = new JsonObject();
        data.add("subject", subjects);
        return data;
    }

    // ---- the marking module of the message feed ----

    private static JsonObject markingFeed(SchoolServer server, Call call) {
        JsonArray tasks = feedItems(server, call, true);
        JsonArray done = feedItems(server, call, false);
        if (tasks.size() == 0 && done.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无阅卷");
        }
        JsonObject data = new JsonObject();
        data.add("list", done);
        data.add("task", tasks);
        data.addProperty("last_id", -1);
        return data;
    }

    /** The teacher's papers with work left to him (pending) or without (done), newest first. */
    private static JsonArray feedItems(SchoolServer server, Call call, boolean pending) {
        int teacherId = teacherId(server, call);
        List<JsonObject> papers = new ArrayList<>();
        for (JsonElement element : papers(server, call)) {
            JsonObject paper = element.getAsJsonObject();
            if (involved(paper, teacherId) && pending(paper, teacherId) == pending) {
                papers.add(paper);
            }
        }
        papers.sort((a, b) -> Long.compare(b.get("create").getAsLong(), a.get("create").getAsLong()));
        JsonArray items = new JsonArray();
        for (JsonObject paper : papers) {
            JsonObject detail = new JsonObject();
            detail.add("exam_paper_id", paper.get("id"));
            detail.add("name", paper.get("name"));
            detail.add("is_suspend", paper.get("is_suspend"));
            JsonObject item = new JsonObject();
            item.addProperty("function_id", 18);
            item.addProperty("function_name", "阅卷");
            item.addProperty("module_name", "阅卷");
            item.add("create", paper.get("create"));
            item.addProperty("parameter", "{\"exam_paper_id\":" + paper.get("id").getAsInt() + "}");
            item.addProperty("detail", detail.toString());
            items.add(item);
        }
        return items;
    }

    private static boolean pending(JsonObject paper, int teacherId) {
        return pending(paper, teacherId, false) || pending(paper, teacherId, true);
    }

    private static boolean pending(JsonObject paper, int teacherId, boolean arbitration) {
        for (JsonElement element : paper.getAsJsonArray("tasks")) {
            if (marks(element.getAsJsonObject(), teacherId, arbitration)
                    && !work(paper, element.getAsJsonObject(), teacherId, arbitration).open.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    // ---- reading the store ----

    private static Work work(JsonObject paper, JsonObject task, int teacherId, boolean arbitration) {
        Work work = new Work();
        for (JsonElement element : paper.getAsJsonArray("marks")) {
            JsonObject mark = element.getAsJsonObject();
            if (mark.get("task_id").getAsInt() == task.get("id").getAsInt() && mark.get("teacher_id").getAsInt() == teacherId
                    && (mark.get("position").getAsInt() == 3) == arbitration) {
                work.mine.add(mark.get("student_id").getAsInt());
            }
        }
        for (JsonElement element : paper.getAsJsonArray("students")) {
            int studentId = element.getAsInt();
            if (work.mine.contains(studentId)) {
                continue;
            }
            List<JsonObject> markers = markers(paper, task, studentId);
            boolean problem = problem(paper, task, studentId) != null;
            boolean open;
            if (arbitration) {
                open = markAt(paper, task, studentId, 3) == null && (problem || disputed(task, markers));
            } else {
                open = !problem && markers.size() < (task.get("marking_mode").getAsInt() == 1 ? 2 : 1);
            }
            if (open) {
                work.open.add(studentId);
            }
        }
        return work;
    }

    /** Whether the teacher marks the task (as a marker) or arbitrates it (as the leader of a double-marked task). */
    private static boolean marks(JsonObject task, int teacherId, boolean arbitration) {
        return arbitration ? task.get("marking_mode").getAsInt() == 1 && InterestApis.contains(task.getAsJsonArray("leaders"), teacherId)
                : InterestApis.contains(task.getAsJsonArray("teachers"), teacherId);
    }

    private static boolean involved(JsonObject paper, int teacherId) {
        for (JsonElement task : paper.getAsJsonArray("tasks")) {
            if (InterestApis.contains(task.getAsJsonObject().getAsJsonArray("teachers"), teacherId)
                    || InterestApis.contains(task.getAsJsonObject().getAsJsonArray("leaders"), teacherId)) {
                return true;
            }
        }
        return false;
    }

    private static boolean disputed(JsonObject task, List<JsonObject> markers) {
        return task.get("marking_mode").getAsInt() == 1 && markers.size() == 2
                && Math.abs(total(markers.get(0)) - total(markers.get(1))) > task.get("tolerance").getAsFloat();
    }

    /** Papers of the task whose score is settled. */
    private static int completed(JsonObject paper, JsonObject task) {
        int count = 0;
        for (JsonElement element : paper.getAsJsonArray("students")) {
            int studentId = element.getAsInt();
            List<JsonObject> markers = markers(paper, task, studentId);
            if (markAt(paper, task, studentId, 3) != null || problem(paper, task, studentId) == null
                    && markers.size() == (task.get("marking_mode").getAsInt() == 1 ? 2 : 1) && !disputed(task, markers)) {
                count++;
            }
        }
        return count;
    }

    private static boolean finished(JsonObject paper) {
        for (JsonElement task : paper.getAsJsonArray("tasks")) {
            if (completed(paper, task.getAsJsonObject()) < paper.getAsJsonArray("students").size()) {
                return false;
            }
        }
        return true;
    }

    private static int problems(JsonObject paper, JsonObject task) {
        int count = 0;
        for (JsonElement element : paper.getAsJsonArray("problems")) {
            if (element.getAsJsonObject().get("task_id").getAsInt() == task.get("id").getAsInt()) {
                count++;
            }
        }
        return count;
    }

    /** Papers of the task that need (or had) an arbitration. */
    private static int arbitrations(JsonObject paper, JsonObject task) {
        int count = 0;
        for (JsonElement element : paper.getAsJsonArray("students")) {
            int studentId = element.getAsInt();
            if (markAt(paper, task, studentId, 3) != null || disputed(task, markers(paper, task, studentId))
                    || task.get("marking_mode").getAsInt() == 1 && problem(paper, task, studentId) != null) {
                count++;
            }
        }
        return count;
    }

    private static int arbitrated(JsonObject paper, JsonObject task) {
        int count = 0;
        for (JsonElement element : paper.getAsJsonArray("students")) {
            if (markAt(paper, task, element.getAsInt(), 3) != null) {
                count++;
            }
        }
        return count;
    }

    /** The markers' marks (positions 1 and 2) of the student's paper. */
    private static List<JsonObject> markers(JsonObject paper, JsonObject task, int studentId) {
        List<JsonObject> marks = new ArrayList<>();
        for (int position = 1; position <= 2; position++) {
            JsonObject mark = markAt(paper, task, studentId, position);
            if (mark != null) {
                marks.add(mark);
            }
        }
        return marks;
    }

    private static JsonObject markAt(JsonObject paper, JsonObject task, int studentId, int position) {
        for (JsonElement element : paper.getAsJsonArray("marks")) {
            JsonObject mark = element.getAsJsonObject();
            if (mark.get("task_id").getAsInt() == task.get("id").getAsInt() && mark.get("student_id").getAsInt() == studentId
                    && mark.get("position").getAsInt() == position) {
                return mark;
            }
        }
        return null;
    }

    /** The teacher's own mark of the student (as a marker, or as the arbitration). */
    private static JsonObject markOf(JsonObject paper, JsonObject task, int studentId, int teacherId, boolean arbitration) {
        for (JsonElement element : paper.getAsJsonArray("marks")) {
            JsonObject mark = element.getAsJsonObject();
            if (mark.get("task_id").getAsInt() == task.get("id").getAsInt() && mark.get("student_id").getAsInt() == studentId
                    && mark.get("teacher_id").getAsInt() == teacherId && (mark.get("position").getAsInt() == 3) == arbitration) {
                return mark;
            }
        }
        return null;
    }

    private static JsonObject problem(JsonObject paper, JsonObject task, int studentId) {
        for (JsonElement element : paper.getAsJsonArray("problems")) {
            JsonObject problem = element.getAsJsonObject();
            if (problem.get("task_id").getAsInt() == task.get("id").getAsInt() && problem.get("student_id").getAsInt() == studentId) {
                return problem;
            }
        }
        return null;
    }

    private static float total(JsonObject mark) {
        float total = 0;
        for (JsonElement score : mark.getAsJsonArray("scores")) {
            total += score.getAsFloat();
        }
        return total;
    }

    private static String format(float score) {
        return score == (int) score ? String.valueOf((int) score) : String.valueOf(score);
    }

    private static String answerPic(JsonObject paper, JsonObject task, int studentId) {
        return "marking/" + paper.get("id").getAsInt() + "/" + task.get("id").getAsInt() + "/" + studentId + ".jpg";
    }

    private static JsonArray papers(SchoolServer server, Call call) {
        JsonObject module = server.module("marking");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return server.array(module.getAsJsonObject(code), "papers");
    }

    private static JsonObject paper(SchoolServer server, Call call, String param) {
        int id = call.intParam(param, 0);
        for (JsonElement element : papers(server, call)) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "阅卷不存在");
    }

    /** The paper, which must not be suspended for what changes or hands out its papers. */
    private static JsonObject openPaper(SchoolServer server, Call call, String param) {
        JsonObject paper = paper(server, call, param);
        if (paper.get("is_suspend").getAsInt() == 1) {
            throw new SchoolServer.Refused(-1, "该阅卷已暂停");
        }
        return paper;
    }

    private static JsonObject task(JsonObject paper, int id) {
        for (JsonElement element : paper.getAsJsonArray("tasks")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "题目不存在");
    }

    private static JsonObject myTask(JsonObject paper, int id, int teacherId, boolean arbitration) {
        JsonObject task = task(paper, id);
        if (!marks(task, teacherId, arbitration)) {
            throw new SchoolServer.Refused(-1, arbitration ? "您不是该题的题组长" : "您不是该题的阅卷老师");
        }
        return task;
    }

    private static int student(JsonObject paper, Call call) {
        int studentId = call.intParam("student_id", 0);
        if (!InterestApis.contains(paper.getAsJsonArray("students"), studentId)) {
            throw new SchoolServer.Refused(-1, "该学生没有这份试卷");
        }
        return studentId;
    }

    private static int teacherId(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        return AccountApis.teacher(server, server.school(session.schoolCode), session.userId).get("teacher_id").getAsInt();
    }

    private static String teacherName(SchoolServer server, Call call, int teacherId) {
        return InterestApis.byId(server.school(call.school().schoolCode).getAsJsonArray("teachers"), "teacher_id", teacherId)
                .get("name").getAsString();
    }

    private static JsonArray teacherNames(SchoolServer server, Call call, JsonArray ids) {
        JsonArray names = new JsonArray();
        for (JsonElement id : ids) {
            names.add(teacherName(server, call, id.getAsInt()));
        }
        return names;
    }

    private static JsonElement gradeName(SchoolServer server, Call call, JsonObject paper) {
        return InterestApis.byId(server.school(call.school().schoolCode).getAsJsonArray("grades"), "grade_id",
                paper.get("grade_id").getAsInt()).get("grade_name");
    }

    private static JsonElement courseName(SchoolServer server, Call call, JsonObject paper) {
        return InterestApis.byId(server.school(call.school().schoolCode).getAsJsonArray("courses"), "course_id",
                paper.get("course_id").getAsInt()).get("course_name");
    }
}
