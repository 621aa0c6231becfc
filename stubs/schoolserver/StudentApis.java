/*
 * Part of the stand-in school server: the teacher's grades and classes, a class's students, and a student's
 * file (grades and terms, info, leave counts, practice activities). Classes and students come from the shared
 * base; the student file's records from school-data/student.json ({school code: {terms, leaves, activities}}).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class StudentApis {

    static final int PAGE_SIZE = 10;

    static void register(final SchoolServer server) {
        server.api("school_public/grade_class_power_merge", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject school = server.school(session.schoolCode);
                JsonArray list = new JsonArray();
                for (JsonElement g : server.array(school, "grades")) {
                    JsonObject grade = g.getAsJsonObject();
                    JsonArray classes = new JsonArray();
                    for (JsonElement c : server.array(school, "classes")) {
                        JsonObject klass = c.getAsJsonObject();
                        if (klass.get("grade_id").getAsInt() == grade.get("grade_id").getAsInt()
                                && teachesOrHeads(server, school, session.userId, klass)) {
                            JsonObject item = new JsonObject();
                            item.add("class_id", klass.get("class_id"));
                            // the class's name within its grade, e.g. "2班"
                            item.addProperty("class_name", klass.get("class_name").getAsString()
                                    .replaceFirst("^" + grade.get("grade_name").getAsString(), ""));
                            classes.add(item);
                        }
                    }
                    if (classes.size() > 0) {
                        JsonObject item = new JsonObject();
                        item.add("grade_id", grade.get("grade_id"));
                        item.add("grade_name", grade.get("grade_name"));
                        item.add("class", classes);
                        list.add(item);
                    }
                }
                if (list.size() == 0) {
                    throw new SchoolServer.Refused(0, "暂无任教班级");
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("school/setting/get_class_students", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject school = server.school(call.school().schoolCode);
                JsonObject klass = classOf(server, school, call.intParam("class_id", 0));
                JsonArray list = new JsonArray();
                for (JsonObject student : studentsOf(server, school, klass.get("class_id").getAsInt())) {
                    JsonObject item = new JsonObject();
                    item.add("student_id", student.get("student_id"));
                    item.add("student_name", student.get("name"));
                    item.addProperty("sequence_no", sequenceNo(server, school, student));
                    list.add(item);
                }
                if (list.size() == 0) {
                    throw new SchoolServer.Refused(0, "该班级暂无学生");
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("record/grade_option", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String code = call.school().schoolCode;
                JsonObject school = server.school(code);
                JsonObject student = studentOf(server, school, call.intParam("student_id", 0));
                int gradeId = classOf(server, school, student.get("class_id").getAsInt()).get("grade_id").getAsInt();
                JsonArray terms = server.array(schoolRecords(server, code), "terms");
                JsonArray list = new JsonArray();
                // the student's grades, the present one first, each in the school year it was (or is) taken
                JsonArray grades = server.array(school, "grades");
                for (int g = grades.size() - 1; g >= 0 && list.size() < terms.size(); g--) {
                    JsonObject grade = grades.get(g).getAsJsonObject();
                    if (grade.get("grade_id").getAsInt() <= gradeId) {
                        JsonObject item = new JsonObject();
                        item.add("grade_id", grade.get("grade_id"));
                        item.add("term_id", terms.get(list.size()).getAsJsonObject().get("term_id"));
                        item.add("name", grade.get("grade_name"));
                        list.add(item);
                    }
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("record/archives_diathesis/term_list", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String code = call.school().schoolCode;
                studentOf(server, server.school(code), call.intParam("student_id", 0));
                JsonArray list = new JsonArray();
                for (JsonElement term : server.array(schoolRecords(server, code), "terms")) {
                    JsonObject item = new JsonObject();
                    item.add("term_id", term.getAsJsonObject().get("term_id"));
                    item.add("term_name", term.getAsJsonObject().get("name"));
                    item.add("semester_list", term.getAsJsonObject().get("semesters"));
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("school/setting/student_info", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject school = server.school(call.school().schoolCode);
                JsonObject student = studentOf(server, school, call.intParam("student_id", 0));
                JsonObject klass = classOf(server, school, student.get("class_id").getAsInt());
                String gradeName = gradeName(server, school, klass.get("grade_id").getAsInt());
                JsonObject info = new JsonObject();
                info.add("student_id", student.get("student_id"));
                info.add("name", student.get("name"));
                info.add("sex", student.get("sex"));
                info.addProperty("avatar", "");
                info.add("student_no", student.get("student_no"));
                info.addProperty("sequence_no", sequenceNo(server, school, student));
                info.addProperty("grade_name", gradeName);
                info.addProperty("class_name", klass.get("class_name").getAsString().replaceFirst("^" + gradeName, ""));
                return info;
            }
        });
        server.api("record/leave", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String code = call.school().schoolCode;
                int studentId = studentOf(server, server.school(code), call.intParam("student_id", 0))
                        .get("student_id").getAsInt();
                int gradeId = call.intParam("grade_id", 0);
                int[] counts = new int[2];
                for (JsonElement e : server.array(schoolRecords(server, code), "leaves")) {
                    JsonObject leave = e.getAsJsonObject();
                    if (leave.get("student_id").getAsInt() == studentId && leave.get("grade_id").getAsInt() == gradeId) {
                        counts[leave.get("type").getAsInt() == 1 ? 0 : 1]++;
                    }
                }
                JsonArray list = new JsonArray();
                String[] names = {"病假", "事假"};
                for (int i = 0; i < 2; i++) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", i + 1);
                    item.addProperty("name", names[i]);
                    item.addProperty("count", counts[i]);
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("record/activity", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String code = call.school().schoolCode;
                JsonObject school = server.school(code);
                int studentId = studentOf(server, school, call.intParam("student_id", 0)).get("student_id").getAsInt();
                int gradeId = call.intParam("grade_id", 0);
                int lastId = call.intParam("last_id", 0);
                JsonArray all = new JsonArray();
                int finish = 0;
                int recommend = 0;
                for (JsonElement e : server.array(schoolRecords(server, code), "activities")) {
                    JsonObject activity = e.getAsJsonObject();
                    if (activity.get("student_id").getAsInt() == studentId && activity.get("grade_id").getAsInt() == gradeId) {
                        all.add(activity);
                        finish += activity.get("status").getAsInt() == 1 ? 1 : 0;
                        recommend += activity.get("is_recommend").getAsInt();
                    }
                }
                if (all.size() == 0) {
                    throw new SchoolServer.Refused(0, "暂无综合实践活动记录");
                }
                // newest first, the page after last_id (0: the first page)
                JsonArray list = new JsonArray();
                int last = -1;
                for (int i = all.size() - 1; i >= 0; i--) {
                    JsonObject activity = all.get(i).getAsJsonObject();
                    int id = activity.get("activity_id").getAsInt();
                    if (lastId > 0 && id >= lastId) {
                        continue;
                    }
                    if (list.size() == PAGE_SIZE) {
                        last = list.get(list.size() - 1).getAsJsonObject().get("activity_id").getAsInt();
                        break;
                    }
                    JsonObject item = activity.deepCopy();
                    item.addProperty("teacher_name",
                            AccountApis.teacher(server, school, activity.get("teacher_id").getAsInt()).get("name").getAsString());
                    list.add(item);
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", all.size());
                data.addProperty("finish", finish);
                data.addProperty("recommend", recommend);
                data.addProperty("last_id", last);
                data.add("list", list);
                return data;
            }
        });
    }

    static JsonObject schoolRecords(SchoolServer server, String code) {
        JsonObject module = server.module("student");
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return module.getAsJsonObject(code);
    }

    static JsonObject classOf(SchoolServer server, JsonObject school, int classId) {
        if (classId == 0) {
            throw new SchoolServer.Refused(-1, "请选择班级");
        }
        for (JsonElement c : server.array(school, "classes")) {
            if (c.getAsJsonObject().get("class_id").getAsInt() == classId) {
                return c.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "班级不存在");
    }

    static JsonObject studentOf(SchoolServer server, JsonObject school, int studentId) {
        if (studentId == 0) {
            throw new SchoolServer.Refused(-1, "请选择学生");
        }
        for (JsonElement s : server.array(school, "students")) {
            if (s.getAsJsonObject().get("student_id").getAsInt() == studentId) {
                return s.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "学生不存在");
    }

    static java.util.List<JsonObject> studentsOf(SchoolServer server, JsonObject school, int classId) {
        java.util.List<JsonObject> students = new java.util.ArrayList<>();
        for (JsonElement s : server.array(school, "students")) {
            if (s.getAsJsonObject().get("class_id").getAsInt() == classId) {
                students.add(s.getAsJsonObject());
            }
        }
        return students;
    }

    /** The student's number in the class (its place in the class list), e.g. "02". */
    static String sequenceNo(SchoolServer server, JsonObject school, JsonObject student) {
        int no = studentsOf(server, school, student.get("class_id").getAsInt()).indexOf(student) + 1;
        return String.format("%02d", no);
    }

    static String gradeName(SchoolServer server, JsonObject school, int gradeId) {
        for (JsonElement g : server.array(school, "grades")) {
            if (g.getAsJsonObject().get("grade_id").getAsInt() == gradeId) {
                return g.getAsJsonObject().get("grade_name").getAsString();
            }
        }
        throw new SchoolServer.Refused(-1, "年级不存在");
    }

    static String named(SchoolServer server, JsonObject school, String list, String key, int id) {
        for (JsonElement e : server.array(school, list)) {
            if (e.getAsJsonObject().get(key).getAsInt() == id) {
                return e.getAsJsonObject().get(list.equals("courses") ? "course_name"
                        : list.equals("classes") ? "class_name" : "name").getAsString();
            }
        }
        return "";
    }

    /** Whether the teacher teaches a course in the class or is its head teacher. */
    static boolean teachesOrHeads(SchoolServer server, JsonObject school, int teacherId, JsonObject klass) {
        int classId = klass.get("class_id").getAsInt();
        if (klass.has("head_teacher") && klass.get("head_teacher").getAsInt() == teacherId) {
            return true;
        }
        for (JsonElement t : server.array(school, "teaching")) {
            JsonObject teaching = t.getAsJsonObject();
            if (teaching.get("teacher_id").getAsInt() == teacherId && teaching.get("class_id").getAsInt() == classId) {
                return true;
            }
        }
        return false;
    }
}
