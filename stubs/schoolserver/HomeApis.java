/*
 * Part of the stand-in school server: the index screen's tabs and menus (the index modules, the feature,
 * teaching, management, group and discover menus, the school affairs with what waits for the user), the
 * teacher's avatar and unread count, and the cloud account's password check and its phone and e-mail changes
 * (a verification code is sent, kept in the store, and has to be given back), and the whole message feed (the
 * 全部 page): registered after the modules, it merges the feeds they serve of the sources home.json names.
 * The menus are laid out per school in school-data/home.json; the teaching menus' items come from the teacher's
 * classes in the shared base (and his interest classes), the group menus' from his groups (roles) there.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HomeApis {

    private static final Random RANDOM = new Random();
    private static final int FEED_PAGE = 10;
    private static final Pattern TEMPLATE_KEY = Pattern.compile("\\{(\\w+)\\}");

    static void register(final SchoolServer server) {
        server.api("pm/type", call -> list("list", home(server, call).getAsJsonArray("modules")));
        server.api("school_public/2b_app_teach_menu_v5_1",
                call -> list("menu", home(server, call).getAsJsonArray("feature_menu")));
        server.api("school_public/2b_app_manage_menu_v5_1",
                call -> list("menu", home(server, call).getAsJsonArray("manage_menu")));
        server.api("manage/type", call -> schoolAffairs(server, call));
        server.api("school_public/2b_app_teach_menu", call -> teachMenu(server, call));
        server.api("school_public/2b_app_manage_menu", call -> manageMenu(server, call));
        server.api("school_public/2b_app_discover_menu", call -> discoverMenu(server, call));
        server.api("school_public/save_avatar", call -> {
            teacher(server, call).addProperty("avatar", call.required("avatar", "请选择头像"));
            return new JsonObject();
        });
        server.api("school_public/empty_message_number", call -> {
            home(server, call).getAsJsonObject("message_numbers").addProperty(String.valueOf(call.school().userId), 0);
            return new JsonObject();
        });
        server.api("cloud/verify_password", call -> {
            JsonObject account = call.account();
            if (!call.required("password", "请输入密码").equals(account.get("password").getAsString())) {
                throw new SchoolServer.Refused(-1, "密码错误");
            }
            return new JsonObject();
        });
        server.api("cloud/send_vcode_mail_new", call -> sendCode(server, call, "email",
                call.required("email", "请输入邮箱"), "^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", "邮箱格式不正确"));
        server.api("cloud/edit_email", call -> changeAccount(server, call, "email", call.required("email", "请输入邮箱")));
        server.api("cloud/send_vcode", call -> sendCode(server, call, "mobile",
                call.required("mobile", "请输入手机号"), "^1[3-9]\\d{9}$", "手机号格式不正确"));
        server.api("cloud/edit_tel", call -> changeAccount(server, call, "mobile", call.required("tel", "请输入手机号")));
        final SchoolServer.Api modules = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            if (call.intParam("function_id", 0) != 0 || call.intParam("module_id", 0) != 0) {
                if (modules == null) {
                    throw new SchoolServer.Refused(0, "暂无消息");
                }
                return modules.handle(call);
            }
            return wholeFeed(server, call, modules);
        });
    }

    /** All the feed sources' items, newest first, a page from the offset last_id (-1 after the last page). */
    private static JsonObject wholeFeed(SchoolServer server, Call call, SchoolServer.Api modules) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : home(server, call).getAsJsonArray("feed")) {
            JsonObject source = element.getAsJsonObject();
            String key = source.has("function_id") ? "function_id" : "module_id";
            String lastId = "0";
            while (modules != null) {
                JsonObject page;
                try {
                    Object reply = modules.handle(call.with(key, source.get(key).getAsString()).with("last_id", lastId));
                    page = reply instanceof SchoolServer.Page ? ((SchoolServer.Page) reply).data.getAsJsonObject() : (JsonObject) reply;
                } catch (SchoolServer.Refused refused) {
                    break;
                }
                for (JsonElement item : page.getAsJsonArray("list")) {
                    items.add(item.getAsJsonObject());
                }
                String next = page.get("last_id").getAsString();
                if ("-1".equals(next) || next.equals(lastId)) {
                    break;
                }
                lastId = next;
            }
        }
        items.sort((a, b) -> Long.compare(created(b), created(a)));
        int from = Math.max(call.intParam("last_id", 0), 0);
        if (from >= items.size()) {
            throw new SchoolServer.Refused(0, from == 0 ? "暂无动态" : "暂无更多动态");
        }
        JsonArray list = new JsonArray();
        for (JsonObject item : items.subList(from, Math.min(from + FEED_PAGE, items.size()))) {
            list.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.add("task", new JsonArray());
        data.addProperty("last_id", from + FEED_PAGE < items.size() ? from + FEED_PAGE : -1);
        return data;
    }

    /** The school's home layout (home.json) of the signed-in teacher's school. */
    private static JsonObject home(SchoolServer server, Call call) {
        JsonObject home = server.module("home").getAsJsonObject(call.school().schoolCode);
        if (home == null) {
            throw new SchoolServer.Refused(0, "暂无菜单");
        }
        return home;
    }

    private static JsonObject teacher(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        return AccountApis.teacher(server, server.school(session.schoolCode), session.userId);
    }

    private static JsonObject list(String name, JsonArray items) {
        if (items == null || items.size() == 0) {
            throw new SchoolServer.Refused(0, "暂无数据");
        }
        JsonObject data = new JsonObject();
        data.add(name, items);
        return data;
    }

    /** School affairs with how many wait for this user (pending vehicle requests and repairs he audits). */
    private static JsonObject schoolAffairs(SchoolServer server, Call call) {
        int teacherId = teacher(server, call).get("teacher_id").getAsInt();
        JsonObject affairs = server.module("affairs").getAsJsonObject(call.school().schoolCode);
        JsonArray list = new JsonArray();
        for (JsonElement element : home(server, call).getAsJsonArray("school_functions")) {
            JsonObject function = element.getAsJsonObject().deepCopy();
            String id = function.get("function_id").getAsString();
            boolean admin = affairs != null && affairs.has("auditors") && affairs.getAsJsonObject("auditors").has(id)
                    && affairs.getAsJsonObject("auditors").getAsJsonArray(id).contains(new JsonPrimitive(teacherId));
            int untreated = 0;
            if (affairs != null && "14".equals(id) && admin) {
                untreated = pending(affairs.getAsJsonArray("cars"), null, 0);
            } else if (affairs != null && "16".equals(id)) {
                untreated = pending(affairs.getAsJsonArray("repairs"), "auditor_teacher_id", teacherId);
            }
            function.addProperty("untreated", untreated);
            function.addProperty("is_admin", admin ? 1 : 0);
            list.add(function);
        }
        return list("list", list);
    }

    /** The records still waiting (status 1), those of one auditor when the key is given. */
    private static int pending(JsonArray records, String auditorKey, int auditor) {
        int count = 0;
        for (JsonElement element : records == null ? new JsonArray() : records) {
            JsonObject record = element.getAsJsonObject();
            if (record.get("status").getAsInt() == 1
                    && (auditorKey == null || (record.has(auditorKey) && record.get(auditorKey).getAsInt() == auditor))) {
                count++;
            }
        }
        return count;
    }

    private static long created(JsonObject item) {
        return item.has("create") ? item.get("create").getAsLong() : 0;
    }

    /**
     * Teaching menus: each menu's items are the teacher's classes and courses ("teaching"), head classes ("head") or
     * interest classes ("interest"); an item's parameter (and url) is the menu's template filled from its class.
     */
    private static JsonObject teachMenu(SchoolServer server, Call call) {
        JsonObject home = home(server, call);
        JsonObject school = server.school(call.school().schoolCode);
        int teacherId = teacher(server, call).get("teacher_id").getAsInt();
        JsonArray menus = new JsonArray();
        for (JsonElement element : home.getAsJsonArray("teach_menus")) {
            JsonObject template = element.getAsJsonObject();
            String kind = template.get("items").getAsString();
            JsonArray items = new JsonArray();
            for (JsonObject klass : "interest".equals(kind) ? InterestApis.taught(server, call.school().schoolCode, teacherId)
                    : classes(server, school, teacherId, kind)) {
                JsonObject item = new JsonObject();
                String name = klass.get("class_name").getAsString();
                String parameter = "class_id={class_id}";
                if (klass.has("course_id")) {
                    name += klass.get("course_name").getAsString();
                    parameter += "&course_id={course_id}";
                }
                item.addProperty("item_name", name);
                item.addProperty("parameter", fill(template.has("parameter") ? template.get("parameter").getAsString() : parameter, klass, home));
                item.addProperty("url", template.has("url") ? fill(template.get("url").getAsString(), klass, home) : "");
                items.add(item);
            }
            if (items.size() > 0) {
                JsonObject menu = new JsonObject();
                menu.add("menu_id", template.get("menu_id"));
                menu.add("name", template.get("name"));
                menu.add("item_list", items);
                menus.add(menu);
            }
        }
        JsonArray top = new JsonArray();
        for (JsonElement name : home.getAsJsonArray("teach_top_menu")) {
            JsonObject item = new JsonObject();
            item.add("name", name);
            top.add(item);
        }
        JsonObject data = list("menu", menus);
        data.add("top_menu", top);
        return data;
    }

    /**
     * The teacher's groups (his roles: head teacher of classes, course teacher, grade leader, lesson-prep leader), each
     * with its details (the classes, grades or courses of the role) and each detail with the group's menu items.
     */
    private static JsonObject manageMenu(SchoolServer server, Call call) {
        JsonObject home = home(server, call);
        JsonArray roles = teacher(server, call).getAsJsonArray("group");
        JsonArray groups = new JsonArray();
        for (JsonElement element : home.getAsJsonArray("manage_groups")) {
            JsonObject template = element.getAsJsonObject();
            for (JsonElement roleElement : roles) {
                JsonObject role = roleElement.getAsJsonObject();
                if (role.get("group_id").getAsInt() != template.get("group_id").getAsInt()) {
                    continue;
                }
                JsonArray details = new JsonArray();
                for (JsonElement detailElement : role.getAsJsonArray("detail")) {
                    JsonObject detail = detailElement.getAsJsonObject().deepCopy();
                    JsonArray items = new JsonArray();
                    for (JsonElement itemElement : template.getAsJsonArray("items")) {
                        JsonObject item = itemElement.getAsJsonObject().deepCopy();
                        item.addProperty("parameter", fill(item.get("parameter").getAsString(), detail, home));
                        item.addProperty("url", item.has("url") ? fill(item.get("url").getAsString(), detail, home) : "");
                        items.add(item);
                    }
                    detail.add("item_list", items);
                    details.add(detail);
                }
                JsonObject group = new JsonObject();
                group.add("group_id", role.get("group_id"));
                group.add("group_name", role.get("group_name"));
                group.add("detail", details);
                groups.add(group);
            }
        }
        return list("group", groups);
    }

    /** The template with each {key} replaced by the record's value of that key, or else the school home's. */
    private static String fill(String template, JsonObject record, JsonObject home) {
        Matcher key = TEMPLATE_KEY.matcher(template);
        StringBuffer filled = new StringBuffer();
        while (key.find()) {
            JsonObject source = record.has(key.group(1)) ? record : home;
            key.appendReplacement(filled, source.get(key.group(1)).getAsString());
        }
        return key.appendTail(filled).toString();
    }

    /** Growth records to discover, by the school's grades or classes. */
    private static JsonObject discoverMenu(SchoolServer server, Call call) {
        JsonObject home = home(server, call);
        JsonObject school = server.school(call.school().schoolCode);
        JsonArray sections = new JsonArray();
        for (JsonElement element : home.getAsJsonArray("discover")) {
            JsonObject template = element.getAsJsonObject();
            boolean grades = "grades".equals(template.get("items").getAsString());
            JsonArray items = new JsonArray();
            for (JsonElement record : server.array(school, grades ? "grades" : "classes")) {
                JsonObject source = record.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.add("item_name", source.get(grades ? "grade_name" : "class_name"));
                item.addProperty("parameter", grades ? "grade_id=" + source.get("grade_id").getAsInt()
                        : "class_id=" + source.get("class_id").getAsInt() + "&term=" + home.get("term").getAsString());
                items.add(item);
            }
            JsonObject section = new JsonObject();
            section.add("name", template.get("name"));
            section.add("item_list", items);
            sections.add(section);
        }
        return list("list", sections);
    }

    /**
     * The teacher's classes: those he heads ("head"), or those he teaches, one per course ("teaching", with the
     * course's id and name), each with class_id, class_name and grade_id.
     */
    private static List<JsonObject> classes(SchoolServer server, JsonObject school, int teacherId, String kind) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : server.array(school, "classes")) {
            JsonObject klass = element.getAsJsonObject();
            if ("head".equals(kind)) {
                if (klass.get("head_teacher").getAsInt() == teacherId) {
                    result.add(copy(klass));
                }
                continue;
            }
            for (JsonElement teachingElement : server.array(school, "teaching")) {
                JsonObject teaching = teachingElement.getAsJsonObject();
                if (teaching.get("teacher_id").getAsInt() == teacherId
                        && teaching.get("class_id").getAsInt() == klass.get("class_id").getAsInt()) {
                    JsonObject item = copy(klass);
                    JsonObject course = find(server.array(school, "courses"), "course_id", teaching.get("course_id").getAsInt());
                    item.add("course_id", course.get("course_id"));
                    item.add("course_name", course.get("course_name"));
                    result.add(item);
                }
            }
        }
        return result;
    }

    private static JsonObject copy(JsonObject klass) {
        JsonObject item = new JsonObject();
        item.add("class_id", klass.get("class_id"));
        item.add("class_name", klass.get("class_name"));
        item.add("grade_id", klass.get("grade_id"));
        return item;
    }

    private static JsonObject find(JsonArray records, String key, int id) {
        for (JsonElement element : records) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "数据不存在");
    }

    /** Sends a verification code for a new phone or e-mail of the account: kept in the store until it is used. */
    private static JsonObject sendCode(SchoolServer server, Call call, String field, String value, String pattern, String wrong) {
        JsonObject account = call.account();
        if (!value.matches(pattern)) {
            throw new SchoolServer.Refused(-1, wrong);
        }
        for (JsonElement element : server.data.getAsJsonArray("accounts")) {
            if (value.equals(element.getAsJsonObject().get(field).getAsString())) {
                throw new SchoolServer.Refused(-1, element.getAsJsonObject() == account ? "与当前绑定的相同" : "已被其他账号绑定");
            }
        }
        JsonObject code = new JsonObject();
        code.addProperty("field", field);
        code.addProperty("value", value);
        // The code is only kept in the store for changeAccount to match; nothing is texted or
        // mailed, unlike a real verification service, which delivers the code to the new phone or
        // address.
        code.addProperty("vcode", String.format("%06d", RANDOM.nextInt(1000000)));
        code.add("kid", account.get("kid"));
        server.array(server.module("home"), "vcodes").add(code);
        return new JsonObject();
    }

    /** Changes the account's phone or e-mail when the code sent for that value is given back. */
    private static JsonObject changeAccount(SchoolServer server, Call call, String field, String value) {
        JsonObject account = call.account();
        String vcode = call.required("vcode", "请输入验证码");
        JsonArray codes = server.array(server.module("home"), "vcodes");
        for (int i = codes.size() - 1; i >= 0; i--) {
            JsonObject code = codes.get(i).getAsJsonObject();
            if (code.get("kid").equals(account.get("kid")) && field.equals(code.get("field").getAsString())
                    && value.equals(code.get("value").getAsString())) {
                if (!vcode.equals(code.get("vcode").getAsString())) {
                    throw new SchoolServer.Refused(-1, "验证码错误");
                }
                codes.remove(i);
                account.addProperty(field, value);
                return new JsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "请先获取验证码");
    }
}
