/*
 * Part of the stand-in school server: school affairs. Going out (mine, everybody's and who is out today),
 * vehicle use (ask, edit, revoke; the vehicle managers approve or refuse), repairs (ask, edit, revoke; the
 * chosen auditor marks them in hand or done) and the auditors a teacher may choose. Seed: school-data/affairs.json.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static schoolserver.LeaveApis.addReply;
import static schoolserver.LeaveApis.auditors;
import static schoolserver.LeaveApis.copy;
import static schoolserver.LeaveApis.cursorPage;
import static schoolserver.LeaveApis.find;
import static schoolserver.LeaveApis.newestFirst;
import static schoolserver.LeaveApis.now;
import static schoolserver.LeaveApis.person;
import static schoolserver.LeaveApis.records;
import static schoolserver.LeaveApis.replies;
import static schoolserver.LeaveApis.teacherId;

/**
 * Registers school-affairs handlers over going-out, vehicle and repair records that
 * LeaveApis.records returns for the school from the affairs module, using LeaveApis helpers for
 * lookups, newest-first ordering, last_id paging and replies. Vehicle and repair requests start at
 * status 1, and their owner may edit them or revoke them to 0 only while they stay at 1. Vehicle
 * managers, the auditors of function 14, move a request to 2 or 3 and add a reply; a repair's
 * chosen auditor, who must be among function 16's auditors, may set 2 or 3 while it is at 1 or 3,
 * adding a reply only for a non-blank remark.
 */
class AffairsApis {

    static void register(final SchoolServer server) {
        server.api("manage/teacher_list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            JsonArray list = new JsonArray();
            for (int id : auditors(server, session.schoolCode, call.required("function_id", "缺少功能"))) {
                if (id != me) {
                    JsonObject item = new JsonObject();
                    item.addProperty("teacher_id", id);
                    item.add("teacher_name", person(server, school, "teachers", "teacher_id", id).get("name"));
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无审核人");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });

        server.api("manage/out/list", call -> outList(server, call, true));
        server.api("manage/out/all_list", call -> outList(server, call, false));
        server.api("manage/out/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonArray outs = outs(server, session.schoolCode);
            long begin = call.intParam("begin_time", 0);
            long end = call.intParam("end_time", 0);
            if (begin <= 0) {
                throw new SchoolServer.Refused(-1, "请填写开始时间");
            }
            if (end <= begin) {
                throw new SchoolServer.Refused(-1, "结束时间必须大于开始时间");
            }
            JsonObject out = new JsonObject();
            out.addProperty("manage_out_id", SchoolServer.nextId(outs, "manage_out_id"));
            out.addProperty("teacher_id", teacherId(server, server.school(session.schoolCode), session.userId));
            out.addProperty("begin_time", begin);
            out.addProperty("end_time", end);
            out.addProperty("remark", call.required("remark", "请填写外出事由"));
            outs.add(out);
            return new JsonObject();
        });

        server.api("manage/car/list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject car : newestFirst(cars(server, session.schoolCode), "manage_car_id",
                    c -> c.get("teacher_id").getAsInt() == me)) {
                JsonObject item = copy(car, "manage_car_id", "status", "type", "go_time", "return_time", "mobile", "remark");
                item.add("reply_list", replies(server, school, car));
                items.add(item);
            }
            return cursorPage(items, "manage_car_id", call.intParam("last_id", 0), "暂无用车");
        });
        server.api("manage/car/admin_list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            carManager(server, session);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject car : newestFirst(cars(server, session.schoolCode), "manage_car_id", c -> true)) {
                JsonObject teacher = person(server, school, "teachers", "teacher_id", car.get("teacher_id").getAsInt());
                JsonObject item = copy(car, "manage_car_id", "status", "type", "go_time", "return_time", "mobile", "remark");
                item.add("teacher_name", teacher.get("name"));
                item.add("teacher_avatar", teacher.get("avatar"));
                item.add("sex", teacher.get("sex"));
                item.add("reply_list", replies(server, school, car));
                items.add(item);
            }
            return cursorPage(items, "manage_car_id", call.intParam("last_id", 0), "暂无用车");
        });
        server.api("manage/car/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonArray cars = cars(server, session.schoolCode);
            JsonObject car = new JsonObject();
            car.addProperty("manage_car_id", SchoolServer.nextId(cars, "manage_car_id"));
            car.addProperty("teacher_id", teacherId(server, server.school(session.schoolCode), session.userId));
            fillCar(car, call);
            car.addProperty("status", 1);
            car.add("reply_list", new JsonArray());
            cars.add(car);
            return new JsonObject();
        });
        server.api("manage/car/edit", call -> {
            JsonObject car = mine(server, call, cars(server, call.school().schoolCode), "manage_car_id", "用车记录不存在");
            if (car.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该用车已处理，不能编辑");
            }
            fillCar(car, call);
            return new JsonObject();
        });
        server.api("manage/car/del", call -> {
            JsonObject car = mine(server, call, cars(server, call.school().schoolCode), "manage_car_id", "用车记录不存在");
            if (car.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该用车已处理，不能撤销");
            }
            car.addProperty("status", 0);
            return new JsonObject();
        });
        server.api("manage/car/handle", call -> {
            Sessions.SchoolSession session = call.school();
            int me = carManager(server, session);
            JsonObject car = find(cars(server, session.schoolCode), "manage_car_id",
                    call.intParam("manage_car_id", 0), "用车记录不存在");
            int status = call.intParam("status", 0);
            if (status != 2 && status != 3) {
                throw new SchoolServer.Refused(-1, "处理状态错误");
            }
            if (car.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该用车已处理");
            }
            car.addProperty("status", status);
            addReply(car, me, call.param("remark"));
            return new JsonObject();
        });

        server.api("manage/repair/list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject repair : newestFirst(repairs(server, session.schoolCode), "manage_repair_id",
                    r -> r.get("teacher_id").getAsInt() == me)) {
                JsonObject item = copy(repair, "manage_repair_id", "status", "remark", "rank", "repair_time",
                        "auditor_teacher_id");
                item.add("auditor_teacher_name",
                        person(server, school, "teachers", "teacher_id", repair.get("auditor_teacher_id").getAsInt()).get("name"));
                item.add("reply_list", replies(server, school, repair));
                items.add(item);
            }
            return cursorPage(items, "manage_repair_id", call.intParam("last_id", 0), "暂无报修");
        });
        server.api("manage/repair/admin_list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            int me = teacherId(server, school, session.userId);
            List<JsonObject> items = new ArrayList<>();
            for (JsonObject repair : newestFirst(repairs(server, session.schoolCode), "manage_repair_id",
                    r -> r.get("auditor_teacher_id").getAsInt() == me)) {
                JsonObject teacher = person(server, school, "teachers", "teacher_id", repair.get("teacher_id").getAsInt());
                JsonObject item = copy(repair, "manage_repair_id", "status", "remark", "rank", "repair_time");
                item.add("teacher_name", teacher.get("name"));
                item.add("teacher_avatar", teacher.get("avatar"));
                item.add("sex", teacher.get("sex"));
                item.add("reply_list", replies(server, school, repair));
                items.add(item);
            }
            return cursorPage(items, "manage_repair_id", call.intParam("last_id", 0), "暂无报修");
        });
        server.api("manage/repair/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonArray repairs = repairs(server, session.schoolCode);
            JsonObject repair = new JsonObject();
            repair.addProperty("manage_repair_id", SchoolServer.nextId(repairs, "manage_repair_id"));
            repair.addProperty("teacher_id", teacherId(server, server.school(session.schoolCode), session.userId));
            fillRepair(server, session, repair, call);
            repair.addProperty("status", 1);
            repair.addProperty("repair_time", now());
            repair.add("reply_list", new JsonArray());
            repairs.add(repair);
            return new JsonObject();
        });
        server.api("manage/repair/edit", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject repair = mine(server, call, repairs(server, session.schoolCode), "manage_repair_id", "报修记录不存在");
            if (repair.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该报修已处理，不能编辑");
            }
            fillRepair(server, session, repair, call);
            return new JsonObject();
        });
        server.api("manage/repair/del", call -> {
            JsonObject repair = mine(server, call, repairs(server, call.school().schoolCode), "manage_repair_id", "报修记录不存在");
            if (repair.get("status").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该报修已处理，不能撤销");
            }
            repair.addProperty("status", 0);
            return new JsonObject();
        });
        server.api("manage/repair/handle", call -> {
            Sessions.SchoolSession session = call.school();
            int me = teacherId(server, server.school(session.schoolCode), session.userId);
            JsonObject repair = find(repairs(server, session.schoolCode), "manage_repair_id",
                    call.intParam("manage_repair_id", 0), "报修记录不存在");
            if (repair.get("auditor_teacher_id").getAsInt() != me) {
                throw new SchoolServer.Refused(-1, "您不是该报修的审核人");
            }
            int status = call.intParam("status", 0);
            if (status != 2 && status != 3) {
                throw new SchoolServer.Refused(-1, "处理状态错误");
            }
            int current = repair.get("status").getAsInt();
            if (current != 1 && current != 3) {
                throw new SchoolServer.Refused(-1, "该报修已处理");
            }
            repair.addProperty("status", status);
            String remark = call.param("remark");
            if (remark != null && !remark.trim().isEmpty()) {
                addReply(repair, me, remark);
            }
            return new JsonObject();
        });
    }

    private static JsonArray outs(SchoolServer server, String schoolCode) {
        return records(server, "affairs", schoolCode, "outs", "begin_time", "end_time");
    }

    private static JsonArray cars(SchoolServer server, String schoolCode) {
        return records(server, "affairs", schoolCode, "cars", "go_time", "return_time");
    }

    private static JsonArray repairs(SchoolServer server, String schoolCode) {
        return records(server, "affairs", schoolCode, "repairs", "repair_time");
    }

    /** My going-out requests (mine) or everybody's, with who is out today for everybody's. */
    private static JsonObject outList(SchoolServer server, Call call, boolean mine) {
        Sessions.SchoolSession session = call.school();
        JsonObject school = server.school(session.schoolCode);
        int me = teacherId(server, school, session.userId);
        long now = now();
        JsonArray todayTeachers = new JsonArray();
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject out : newestFirst(outs(server, session.schoolCode), "manage_out_id",
                o -> !mine || o.get("teacher_id").getAsInt() == me)) {
            JsonObject teacher = person(server, school, "teachers", "teacher_id", out.get("teacher_id").getAsInt());
            if (sameDay(out.get("begin_time").getAsLong(), now) && !todayTeachers.contains(teacher.get("name"))) {
                todayTeachers.add(teacher.get("name"));
            }
            JsonObject item = copy(out, "manage_out_id", "begin_time", "end_time", "remark");
            item.add("teacher_name", teacher.get("name"));
            item.add("teacher_avatar", teacher.get("avatar"));
            item.add("sex", teacher.get("sex"));
            items.add(item);
        }
        JsonObject page = cursorPage(items, "manage_out_id", call.intParam("last_id", 0), "暂无外出");
        if (!mine) {
            page.add("today_out_teacher", todayTeachers);
        }
        return page;
    }

    private static boolean sameDay(long a, long b) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        return day.format(new Date(a * 1000)).equals(day.format(new Date(b * 1000)));
    }

    /** The signed-in teacher's own record of the id the call names. */
    private static JsonObject mine(SchoolServer server, Call call, JsonArray records, String idKey, String msg) {
        Sessions.SchoolSession session = call.school();
        JsonObject record = find(records, idKey, call.intParam(idKey, 0), msg);
        if (record.get("teacher_id").getAsInt() != teacherId(server, server.school(session.schoolCode), session.userId)) {
            throw new SchoolServer.Refused(-1, msg);
        }
        return record;
    }

    /** The signed-in teacher's id when a vehicle manager; refused otherwise. */
    private static int carManager(SchoolServer server, Sessions.SchoolSession session) {
        int me = teacherId(server, server.school(session.schoolCode), session.userId);
        if (!auditors(server, session.schoolCode, "14").contains(me)) {
            throw new SchoolServer.Refused(-1, "您没有用车管理权限");
        }
        return me;
    }

    /** Trip type 1 one way (go time), 2 return (return time), 3 both; the description and a phone number. */
    private static void fillCar(JsonObject car, Call call) {
        int type = call.intParam("type", 0);
        long go = call.intParam("go_time", 0);
        long back = call.intParam("return_time", 0);
        if (type < 1 || type > 3) {
            throw new SchoolServer.Refused(-1, "请选择行程类型");
        }
        if (type != 2 && go <= 0) {
            throw new SchoolServer.Refused(-1, "请选择去程时间");
        }
        if (type != 1 && back <= 0) {
            throw new SchoolServer.Refused(-1, "请选择返程时间");
        }
        if (type == 3 && back < go) {
            throw new SchoolServer.Refused(-1, "返程时间必须大于去程时间");
        }
        car.addProperty("type", type);
        car.addProperty("go_time", type == 2 ? 0 : go);
        car.addProperty("return_time", type == 1 ? 0 : back);
        car.addProperty("remark", call.required("remark", "请输入用车描述"));
        car.addProperty("mobile", call.required("mobile", "请输入联系方式"));
    }

    private static void fillRepair(SchoolServer server, Sessions.SchoolSession session, JsonObject repair, Call call) {
        String remark = call.required("remark", "请填写报修描述");
        int rank = call.intParam("rank", 1);
        int auditor = call.intParam("auditor_teacher_id", 0);
        if (!auditors(server, session.schoolCode, "16").contains(auditor)) {
            throw new SchoolServer.Refused(-1, "请选择审核人");
        }
        repair.addProperty("remark", remark);
        repair.addProperty("rank", rank == 2 ? 2 : 1);
        repair.addProperty("auditor_teacher_id", auditor);
    }
}
