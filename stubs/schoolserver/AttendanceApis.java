/*
 * Part of the stand-in school server: class attendance from the class cards. Each day of a class holds the
 * students who signed in (and of them who came late) and who signed out; a month's details count them per day
 * against the class's students, and the head or a teacher of the class signs everybody in or out for today.
 * Seed: school-data/attendance.json (dates as "today" or "today-N").
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class AttendanceApis {

    static void register(final SchoolServer server) {
        server.api("classcard/attendance_sheet/monthly_details", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int classId = LeaveApis.schoolClass(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            String month = String.format("%04d-%02d", call.intParam("year", 0), call.intParam("month", 0));
            int total = students(server, school, classId).size();
            List<JsonObject> days = new ArrayList<>();
            for (JsonElement element : days(server, session.schoolCode)) {
                JsonObject day = element.getAsJsonObject();
                if (day.get("class_id").getAsInt() == classId && day.get("date").getAsString().startsWith(month + "-")) {
                    days.add(day);
                }
            }
            if (days.isEmpty()) {
                throw new SchoolServer.Refused(0, "本月暂无考勤记录");
            }
            days.sort((a, b) -> a.get("date").getAsString().compareTo(b.get("date").getAsString()));
            JsonArray list = new JsonArray();
            for (JsonObject day : days) {
                int signed = day.getAsJsonArray("signed").size();
                JsonObject item = new JsonObject();
                item.add("date", day.get("date"));
                item.addProperty("total", total);
                item.addProperty("actual", signed);
                item.addProperty("late_num", day.getAsJsonArray("late").size());
                item.addProperty("not_sign_num", total - signed);
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("classcard/attendance_sheet/one_key_setup", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int classId = LeaveApis.schoolClass(server, school, call.intParam("class_id", 0)).get("class_id").getAsInt();
            if (!LeaveApis.teachesClass(server, school, session.userId, classId)) {
                throw new SchoolServer.Refused(-1, "您没有该班级的考勤权限");
            }
            String today = date(LeaveApis.today("today"));
            if (!today.equals(call.param("date"))) {
                throw new SchoolServer.Refused(-1, "只能设置当天的考勤");
            }
            int status = call.intParam("status", 0);
            if (status != 1 && status != 2) {
                throw new SchoolServer.Refused(-1, "考勤状态错误");
            }
            JsonObject day = null;
            JsonArray days = days(server, session.schoolCode);
            for (JsonElement element : days) {
                if (element.getAsJsonObject().get("class_id").getAsInt() == classId
                        && today.equals(element.getAsJsonObject().get("date").getAsString())) {
                    day = element.getAsJsonObject();
                }
            }
            if (day == null) {
                day = new JsonObject();
                day.addProperty("class_id", classId);
                day.addProperty("date", today);
                day.add("signed", new JsonArray());
                day.add("late", new JsonArray());
                day.add("signed_out", new JsonArray());
                days.add(day);
            }
            if (status == 2 && day.getAsJsonArray("signed").size() == 0) {
                throw new SchoolServer.Refused(-1, "学生尚未签到，不能签退");
            }
            JsonArray everybody = new JsonArray();
            for (JsonObject student : students(server, school, classId)) {
                everybody.add(student.get("student_id"));
            }
            day.add(status == 1 ? "signed" : "signed_out", everybody);
            return new JsonObject();
        });
    }

    /** The school's attendance days, with the seeded relative dates turned into yyyy-MM-dd. */
    private static JsonArray days(SchoolServer server, String schoolCode) {
        JsonArray days = LeaveApis.records(server, "attendance", schoolCode, "days");
        for (JsonElement element : days) {
            JsonObject day = element.getAsJsonObject();
            if (day.get("date").getAsString().startsWith("today")) {
                day.addProperty("date", date(LeaveApis.today(day.get("date").getAsString())));
            }
        }
        return days;
    }

    private static String date(java.util.Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(calendar.getTimeInMillis()));
    }

    private static List<JsonObject> students(SchoolServer server, JsonObject school, int classId) {
        List<JsonObject> students = new ArrayList<>();
        for (JsonElement element : server.array(school, "students")) {
            if (element.getAsJsonObject().get("class_id").getAsInt() == classId) {
                students.add(element.getAsJsonObject());
            }
        }
        return students;
    }
}
