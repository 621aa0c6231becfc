/*
 * Part of the stand-in school server: timetables (curriculum/curriculum_classroom) of a classroom, a class or a
 * teacher, built from school-data/timetable.json ({school code: {classhours, classrooms, timetables}}): each
 * timetable is a class's week, one course id per weekday (0: no lesson) for each class hour; the teacher of a
 * lesson is the one who teaches that course in that class (the base's "teaching").
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class TimetableApis {

    static void register(final SchoolServer server) {
        server.api("curriculum/curriculum_classroom", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                String code = call.school().schoolCode;
                JsonObject school = server.school(code);
                JsonObject records = server.module("timetable").getAsJsonObject(code);
                int curriculumId = call.intParam("curriculum_id", 0);
                int classroomId = call.intParam("classroom_id", 0);
                int classId = call.intParam("class_id", 0);
                int teacherId = call.intParam("teacher_id", 0);
                List<JsonObject> timetables = new ArrayList<>();
                for (JsonElement e : server.array(records, "timetables")) {
                    JsonObject timetable = e.getAsJsonObject();
                    if (curriculumId == 0 || timetable.get("curriculum_id").getAsInt() == curriculumId) {
                        timetables.add(timetable);
                    }
                }
                if (classroomId > 0 || classId > 0) {
                    String roomName = null;
                    List<JsonObject> chosen = new ArrayList<>();
                    for (JsonObject timetable : timetables) {
                        if (classroomId > 0 ? timetable.get("classroom_id").getAsInt() == classroomId
                                : timetable.get("class_id").getAsInt() == classId) {
                            chosen.add(timetable);
                            roomName = classroomName(server, records, timetable.get("classroom_id").getAsInt());
                        }
                    }
                    if (chosen.isEmpty()) {
                        throw new SchoolServer.Refused(0, "暂无课表");
                    }
                    JsonArray hours = new JsonArray();
                    for (JsonElement h : server.array(records, "classhours")) {
                        JsonObject hour = h.getAsJsonObject();
                        JsonObject item = hourItem(hour);
                        item.add("classhour_id", hour.get("classhour_id"));
                        JsonArray week = new JsonArray();
                        for (int day = 0; day < 5; day++) {
                            JsonObject cell = emptyCell();
                            for (JsonObject timetable : chosen) {
                                int courseId = courseAt(timetable, hour, day);
                                if (courseId > 0) {
                                    int lessonClass = timetable.get("class_id").getAsInt();
                                    cell.addProperty("course_name", StudentApis.named(server, school, "courses", "course_id", courseId));
                                    // in a classroom's timetable each lesson names its class
                                    cell.addProperty("class_name", classroomId > 0
                                            ? StudentApis.named(server, school, "classes", "class_id", lessonClass) : "");
                                    cell.addProperty("teacher_name", teacherName(server, school, lessonClass, courseId));
                                }
                            }
                            week.add(cell);
                        }
                        item.add("week_list", week);
                        hours.add(item);
                    }
                    JsonObject data = new JsonObject();
                    data.addProperty("classroom_name", roomName);
                    data.add("classhour_list", hours);
                    return data;
                }
                if (teacherId == 0) {
                    throw new SchoolServer.Refused(-1, "请选择班级、教室或教师");
                }
                JsonArray list = new JsonArray();
                for (JsonElement g : server.array(school, "grades")) {
                    int gradeId = g.getAsJsonObject().get("grade_id").getAsInt();
                    JsonArray rooms = new JsonArray();
                    JsonArray hours = new JsonArray();
                    for (JsonElement h : server.array(records, "classhours")) {
                        JsonObject hour = h.getAsJsonObject();
                        JsonObject item = hourItem(hour);
                        item.add("classhour_name", hour.get("classhour_name"));
                        JsonArray week = new JsonArray();
                        for (int day = 0; day < 5; day++) {
                            JsonObject cell = emptyCell();
                            cell.remove("teacher_name");
                            for (JsonObject timetable : timetables) {
                                int lessonClass = timetable.get("class_id").getAsInt();
                                JsonObject klass = StudentApis.classOf(server, school, lessonClass);
                                int courseId = courseAt(timetable, hour, day);
                                if (klass.get("grade_id").getAsInt() == gradeId && courseId > 0
                                        && teacherOf(server, school, lessonClass, courseId) == teacherId) {
                                    cell.addProperty("course_name", StudentApis.named(server, school, "courses", "course_id", courseId));
                                    cell.add("class_name", klass.get("class_name"));
                                    addRoom(rooms, klass.get("class_name").getAsString(),
                                            classroomName(server, records, timetable.get("classroom_id").getAsInt()));
                                }
                            }
                            week.add(cell);
                        }
                        item.add("week_list", week);
                        hours.add(item);
                    }
                    if (rooms.size() > 0) {
                        JsonObject grade = new JsonObject();
                        grade.addProperty("grade_id", String.valueOf(gradeId));
                        grade.add("classroom_name", rooms);
                        grade.add("classhour_list", hours);
                        list.add(grade);
                    }
                }
                if (list.size() == 0) {
                    throw new SchoolServer.Refused(0, "暂无课表");
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
    }

    private static JsonObject hourItem(JsonObject hour) {
        JsonObject item = new JsonObject();
        item.add("start_time", hour.get("start_time"));
        item.add("end_time", hour.get("end_time"));
        item.add("type", hour.get("type"));
        return item;
    }

    private static JsonObject emptyCell() {
        JsonObject cell = new JsonObject();
        cell.addProperty("course_name", "");
        cell.addProperty("class_name", "");
        cell.addProperty("teacher_name", "");
        return cell;
    }

    private static int courseAt(JsonObject timetable, JsonObject hour, int day) {
        JsonObject hours = timetable.getAsJsonObject("hours");
        String id = hour.get("classhour_id").getAsString();
        return hours.has(id) ? hours.getAsJsonArray(id).get(day).getAsInt() : 0;
    }

    private static int teacherOf(SchoolServer server, JsonObject school, int classId, int courseId) {
        for (JsonElement t : server.array(school, "teaching")) {
            JsonObject teaching = t.getAsJsonObject();
            if (teaching.get("class_id").getAsInt() == classId && teaching.get("course_id").getAsInt() == courseId) {
                return teaching.get("teacher_id").getAsInt();
            }
        }
        return 0;
    }

    private static String teacherName(SchoolServer server, JsonObject school, int classId, int courseId) {
        int teacherId = teacherOf(server, school, classId, courseId);
        return teacherId == 0 ? "" : AccountApis.teacher(server, school, teacherId).get("name").getAsString();
    }

    private static String classroomName(SchoolServer server, JsonObject records, int classroomId) {
        for (JsonElement r : server.array(records, "classrooms")) {
            if (r.getAsJsonObject().get("classroom_id").getAsInt() == classroomId) {
                return r.getAsJsonObject().get("classroom_name").getAsString();
            }
        }
        return "";
    }

    private static void addRoom(JsonArray rooms, String className, String classroomName) {
        for (JsonElement r : rooms) {
            if (r.getAsJsonObject().get("class_name").getAsString().equals(className)) {
                return;
            }
        }
        JsonObject room = new JsonObject();
        room.addProperty("class_name", className);
        room.addProperty("classroom_name", classroomName);
        rooms.add(room);
    }
}
