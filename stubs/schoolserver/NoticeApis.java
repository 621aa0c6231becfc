/*
 * Part of the stand-in school server: school notices to teachers (noticet/*, function 2) and home-school
 * notices to the parents of classes and grades (noticep/*, function 1), their votes (vote/*), comments
 * (comment/*), attached files (attachment/add) and the teachers' own groups (noticet/group/*). Seeded from
 * school-data/notice.json, per school: {noticet, noticep, comments, groups, attachments}. Both kinds of notice
 * are also the pages of their function in the message feed pm_new/list_app_v5_1 (other functions are handed on).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class NoticeApis {

    private static final int FEED_PAGE = 10;

    static void register(final SchoolServer server) {
        final SchoolServer.Api otherModules = server.api("pm_new/list_app_v5_1");
        server.api("pm_new/list_app_v5_1", call -> {
            int functionId = call.intParam("function_id", 0);
            if (functionId != 1 && functionId != 2) {
                if (otherModules == null) {
                    throw new SchoolServer.Refused(0, "暂无消息");
                }
                return otherModules.handle(call);
            }
            Sessions.SchoolSession session = call.school();
            String kind = functionId == 1 ? "noticep" : "noticet";
            int lastId = call.intParam("last_id", 0);
            List<JsonObject> items = new ArrayList<>();
            JsonArray notices = store(server, session.schoolCode).getAsJsonArray(kind);
            for (int i = notices.size() - 1; i >= 0; i--) {
                JsonObject notice = notices.get(i).getAsJsonObject();
                int id = notice.get(kind + "_id").getAsInt();
                if (live(notice) && (lastId <= 0 || id < lastId)) {
                    if (functionId == 2 && (mine(notice, session) || has(notice.getAsJsonArray("object"), session.userId))) {
                        boolean read = mine(notice, session) || has(notice.getAsJsonArray("read"), session.userId);
                        items.add(feedItem(server, session, notice, kind, "", read));
                    } else if (functionId == 1 && seesNoticep(server, session, notice)) {
                        boolean read = mine(notice, session) || has(notice.getAsJsonArray("teacher_read"), session.userId);
                        items.add(feedItem(server, session, notice, kind, String.join("·", targetNames(server, session, notice)), read));
                    }
                }
            }
            if (items.isEmpty()) {
                throw new SchoolServer.Refused(0, lastId > 0 ? "暂无更多数据" : functionId == 1 ? "暂无家校公告" : "暂无校内通知");
            }
            JsonArray list = new JsonArray();
            for (JsonObject item : items.subList(0, Math.min(FEED_PAGE, items.size()))) {
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_id", items.size() > FEED_PAGE ? items.get(FEED_PAGE - 1).get("id").getAsInt() : -1);
            data.add("list", list);
            return new SchoolServer.Page(data, items.size());
        });

        server.api("noticet/detail", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject notice = noticet(server, session, call.intParam("noticet_id", 0));
            if (!mine(notice, session) && !has(notice.getAsJsonArray("object"), session.userId)) {
                throw new SchoolServer.Refused(-1, "您无权查看该通知");
            }
            if (!has(notice.getAsJsonArray("read"), session.userId)) {
                notice.getAsJsonArray("read").add(session.userId);
            }
            JsonObject school = server.school(session.schoolCode);
            JsonObject detail = detail(server, session, notice, "noticet");
            JsonArray unread = new JsonArray();
            for (JsonElement id : notice.getAsJsonArray("object")) {
                if (!has(notice.getAsJsonArray("read"), id.getAsInt())) {
                    unread.add(id);
                }
            }
            JsonObject counts = new JsonObject();
            counts.addProperty("all_num", notice.getAsJsonArray("object").size());
            counts.addProperty("unread_num", unread.size());
            counts.add("list", byLetter(server, school, unread));
            counts.add("all_list", byLetter(server, school, notice.getAsJsonArray("object")));
            detail.add("unread", counts);
            detail.addProperty("exist_comment", 0);
            return detail;
        });
        server.api("noticet/add", call -> publishNoticet(server, call));
        server.api("noticet/edit", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject old = own(noticet(server, session, call.intParam("noticet_id", 0)), session, "只能编辑自己发布的通知");
            JsonObject added = publishNoticet(server, call);
            old.addProperty("status", 1);
            return added;
        });
        server.api("noticet/del", call -> {
            Sessions.SchoolSession session = call.school();
            own(noticet(server, session, call.intParam("noticet_id", 0)), session, "只能删除自己发布的通知").addProperty("status", 1);
            return new JsonObject();
        });
        server.api("noticet/remind", call -> {
            Sessions.SchoolSession session = call.school();
            remind(own(noticet(server, session, call.intParam("noticet_id", 0)), session, "只能提醒自己发布的通知"));
            return new JsonObject();
        });

        server.api("noticep/object", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonArray classes = new JsonArray();
            for (int classId : ownClasses(server, school, session.userId)) {
                JsonObject entry = new JsonObject();
                entry.addProperty("class_id", classId);
                entry.add("class_name", byId(school, "classes", "class_id", classId).get("class_name"));
                classes.add(entry);
            }
            JsonArray grades = new JsonArray();
            if (isLeader(server, school, session.userId)) {
                for (JsonElement grade : school.getAsJsonArray("grades")) {
                    grades.add(grade.deepCopy());
                }
            }
            if (classes.size() == 0 && grades.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无可发布的班级");
            }
            JsonObject data = new JsonObject();
            data.add("class_info", classes);
            data.add("grade_info", grades);
            data.add("take_class_info", new JsonArray());
            data.add("take_grade_info", new JsonArray());
            return data;
        });
        server.api("noticep/detail", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject notice = noticep(server, session, call.intParam("noticep_id", 0));
            if (!seesNoticep(server, session, notice)) {
                throw new SchoolServer.Refused(-1, "您无权查看该公告");
            }
            if (!has(notice.getAsJsonArray("teacher_read"), session.userId)) {
                notice.getAsJsonArray("teacher_read").add(session.userId);
            }
            JsonObject detail = detail(server, session, notice, "noticep");
            detail.add("unread", unreadParents(server, session, notice));
            detail.addProperty("dz_num", notice.getAsJsonArray("zan").size());
            detail.addProperty("pl_num", comments(server, session, 1, notice.get("noticep_id").getAsInt()).size());
            detail.addProperty("dz_permit", 1);
            detail.addProperty("dz_status", has(notice.getAsJsonArray("zan"), session.userId) ? 1 : 0);
            detail.add("exist_comment", notice.get("set_comment"));
            JsonArray object = new JsonArray();
            for (String name : targetNames(server, session, notice)) {
                object.add(name);
            }
            detail.add("object", object);
            detail.addProperty("aid", 0);
            detail.addProperty("is_comment", commented(server, session, notice) ? 1 : 0);
            detail.addProperty("is_lead_toa", 0);
            return detail;
        });
        server.api("noticep/add", call -> publishNoticep(server, call));
        server.api("noticep/edit", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject old = own(noticep(server, session, call.intParam("noticep_id", 0)), session, "只能编辑自己发布的公告");
            JsonObject added = publishNoticep(server, call);
            old.addProperty("status", 1);
            return added;
        });
        server.api("noticep/status", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject notice = own(noticep(server, session, call.intParam("noticep_id", 0)), session, "只能删除自己发布的公告");
            if (call.intParam("status", 0) != 1) {
                throw new SchoolServer.Refused(-1, "参数错误: status");
            }
            notice.addProperty("status", 1);
            return new JsonObject();
        });
        server.api("noticep/remind", call -> {
            Sessions.SchoolSession session = call.school();
            remind(own(noticep(server, session, call.intParam("noticep_id", 0)), session, "只能提醒自己发布的公告"));
            return new JsonObject();
        });
        server.api("noticep/zan", call -> {
            Sessions.SchoolSession session = call.school();
            JsonArray zan = noticep(server, session, call.intParam("noticep_id", 0)).getAsJsonArray("zan");
            boolean on = call.intParam("status", 1) == 1;
            if (on == has(zan, session.userId)) {
                throw new SchoolServer.Refused(-1, on ? "您已经点过赞了" : "您还没有点赞");
            }
            if (on) {
                zan.add(session.userId);
            } else {
                remove(zan, session.userId);
            }
            return new JsonObject();
        });
        server.api("attachment/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject file = new JsonObject();
            file.addProperty("url", call.required("attachment", "缺少附件地址"));
            file.addProperty("hash", call.required("hash", "缺少资源标识"));
            file.addProperty("fname", call.param("filename"));
            file.addProperty("filekind", call.intParam("filekind", 1));
            JsonElement stored = server.module("files").get(file.get("url").getAsString());
            file.addProperty("fsize", stored != null ? stored.getAsString() : bytes(call.param("filesize")));
            file.addProperty("ftype", call.param("filetype"));
            file.addProperty("sort", call.intParam("sort", 0));
            file.addProperty("time", call.intParam("playtime", 0));
            server.array(store(server, session.schoolCode), "attachments").add(file);
            return new JsonObject();
        });

        server.api("vote/show", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject notice = voted(server, call, session);
            JsonObject vote = notice.getAsJsonObject("vote");
            JsonObject polls = vote.getAsJsonObject("polls");
            JsonArray options = new JsonArray();
            for (JsonElement element : vote.getAsJsonArray("options")) {
                JsonObject option = element.getAsJsonObject().deepCopy();
                int count = 0;
                for (Map.Entry<String, JsonElement> poll : polls.entrySet()) {
                    count += has(poll.getValue().getAsJsonArray(), option.get("option_id").getAsInt()) ? 1 : 0;
                }
                option.addProperty("select_num", count);
                options.add(option);
            }
            JsonArray mine = polls.getAsJsonArray(String.valueOf(session.userId));
            JsonObject data = new JsonObject();
            data.addProperty("play_num", polls.size());
            data.add("select_max_num", vote.get("max_num"));
            data.add("vote_type", vote.get("type"));
            data.addProperty("status", mine != null ? 1 : canVote(notice, session) ? 2 : 0);
            data.add("option", options);
            List<String> chosen = new ArrayList<>();
            if (mine != null) {
                for (JsonElement id : mine) {
                    chosen.add(id.getAsString());
                }
            }
            data.addProperty("select_option", String.join(",", chosen));
            return data;
        });
        server.api("vote/poll", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject notice = voted(server, call, session);
            JsonObject vote = notice.getAsJsonObject("vote");
            if (!canVote(notice, session)) {
                throw new SchoolServer.Refused(-1, "您不能参与此投票");
            }
            if (vote.getAsJsonObject("polls").has(String.valueOf(session.userId))) {
                throw new SchoolServer.Refused(-1, "您已经投过票了");
            }
            JsonArray chosen = new JsonArray();
            for (String id : call.required("option_ids", "请选择投票选项").split(",")) {
                boolean known = false;
                for (JsonElement option : vote.getAsJsonArray("options")) {
                    known |= option.getAsJsonObject().get("option_id").getAsString().equals(id.trim());
                }
                if (!known) {
                    throw new SchoolServer.Refused(-1, "投票选项不存在");
                }
                chosen.add(Integer.parseInt(id.trim()));
            }
            int max = vote.get("type").getAsInt() == 0 ? 1 : vote.get("max_num").getAsInt();
            if (chosen.size() > max) {
                throw new SchoolServer.Refused(-1, "最多可选" + max + "项");
            }
            vote.getAsJsonObject("polls").add(String.valueOf(session.userId), chosen);
            return new JsonObject();
        });

        server.api("comment/list_app", call -> {
            Sessions.SchoolSession session = call.school();
            int functionId = call.intParam("function_id", 1);
            JsonObject notice = discussed(server, call, session);
            boolean myself = mine(notice, session);
            JsonArray shown = new JsonArray();
            for (JsonObject comment : comments(server, session, functionId, call.intParam("content_id", 0))) {
                if (myself || comment.get("is_show").getAsInt() == 1 || comment.get("user_id").getAsInt() == session.userId) {
                    shown.add(comment);
                }
            }
            int from = Math.max(call.intParam("show_num", 0), 0);
            JsonArray list = new JsonArray();
            for (int i = from; i < Math.min(from + 10, shown.size()); i++) {
                list.add(shown.get(i));
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_id", from + 10 < shown.size() ? list.get(list.size() - 1).getAsJsonObject().get("comment_id").getAsInt() : -1);
            data.addProperty("total", shown.size());
            data.addProperty("allow_comment", notice.get("set_comment").getAsInt() == 1 && (myself || !commented(server, session, notice)) ? 1 : 0);
            data.addProperty("is_myself", myself ? 1 : 0);
            data.add("list", list);
            return data;
        });
        server.api("comment/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject notice = discussed(server, call, session);
            String content = call.required("content", "评论内容不能为空");
            if (notice.get("set_comment").getAsInt() != 1) {
                throw new SchoolServer.Refused(-1, "该公告已关闭评论");
            }
            if (!mine(notice, session) && commented(server, session, notice)) {
                throw new SchoolServer.Refused(-1, "您只能评论一条");
            }
            JsonObject teacher = AccountApis.teacher(server, server.school(session.schoolCode), session.userId);
            JsonArray all = store(server, session.schoolCode).getAsJsonArray("comments");
            JsonObject comment = new JsonObject();
            comment.addProperty("comment_id", SchoolServer.nextId(all, "comment_id"));
            comment.addProperty("function_id", call.intParam("function_id", 1));
            comment.addProperty("content_id", call.intParam("content_id", 0));
            comment.addProperty("user_id", session.userId);
            comment.add("name", teacher.get("name"));
            comment.addProperty("user_type", 1);
            comment.add("avatar", teacher.get("avatar"));
            comment.add("sex", teacher.get("sex"));
            comment.addProperty("content", content);
            comment.addProperty("is_show", 1);
            comment.addProperty("create_time", now());
            comment.addProperty("identity", 0);
            comment.add("reply", new JsonArray());
            all.add(comment);
            return comment;
        });
        server.api("comment/reply", call -> {
            Sessions.SchoolSession session = call.school();
            own(discussed(server, call, session), session, "只有发布人可以回复评论");
            JsonObject comment = comment(server, session, call.intParam("comment_id", 0));
            JsonObject teacher = AccountApis.teacher(server, server.school(session.schoolCode), session.userId);
            JsonObject reply = new JsonObject();
            reply.addProperty("comment_id", comment.get("comment_id").getAsInt());
            reply.addProperty("user_id", session.userId);
            reply.add("name", teacher.get("name"));
            reply.addProperty("user_type", 1);
            reply.add("avatar", teacher.get("avatar"));
            reply.add("sex", teacher.get("sex"));
            reply.addProperty("content", call.required("content", "回复内容不能为空"));
            reply.addProperty("is_show", 1);
            reply.addProperty("create_time", now());
            JsonArray replies = new JsonArray();
            replies.add(reply);
            comment.add("reply", replies);
            return new JsonObject();
        });
        server.api("comment/status", call -> {
            Sessions.SchoolSession session = call.school();
            own(discussed(server, call, session), session, "只有发布人可以设置评论");
            comment(server, session, call.intParam("comment_id", 0)).addProperty("is_show", call.intParam("status", 1) == 1 ? 1 : 0);
            return new JsonObject();
        });
        server.api("comment/set", call -> {
            Sessions.SchoolSession session = call.school();
            own(discussed(server, call, session), session, "只有发布人可以设置评论")
                    .addProperty("set_comment", call.intParam("status", 1) == 1 ? 1 : 0);
            return new JsonObject();
        });

        server.api("noticet/group/list", call -> {
            Sessions.SchoolSession session = call.school();
            JsonObject school = server.school(session.schoolCode);
            JsonArray list = new JsonArray();
            for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("groups")) {
                JsonObject group = element.getAsJsonObject();
                if (group.get("teacher_id").getAsInt() == session.userId) {
                    JsonObject entry = new JsonObject();
                    entry.add("group_id", group.get("group_id"));
                    entry.add("group_name", group.get("group_name"));
                    entry.addProperty("teacher_num", group.getAsJsonArray("teacher_ids").size());
                    entry.add("list", byLetter(server, school, group.getAsJsonArray("teacher_ids")));
                    list.add(entry);
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无群组");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("noticet/group/add", call -> {
            Sessions.SchoolSession session = call.school();
            JsonArray groups = store(server, session.schoolCode).getAsJsonArray("groups");
            JsonObject group = new JsonObject();
            group.addProperty("group_id", SchoolServer.nextId(groups, "group_id"));
            group.addProperty("teacher_id", session.userId);
            saveGroup(server, call, session, group);
            groups.add(group);
            JsonObject data = new JsonObject();
            data.add("id", group.get("group_id"));
            return data;
        });
        server.api("noticet/group/edit", call -> {
            Sessions.SchoolSession session = call.school();
            saveGroup(server, call, session, group(server, session, call.intParam("group_id", 0)));
            return new JsonObject();
        });
        server.api("noticet/group/del", call -> {
            Sessions.SchoolSession session = call.school();
            store(server, session.schoolCode).getAsJsonArray("groups").remove(group(server, session, call.intParam("group_id", 0)));
            return new JsonObject();
        });
    }

    /** The school's notice store: {noticet, noticep, comments, groups, attachments}. */
    static JsonObject store(SchoolServer server, String schoolCode) {
        JsonObject module = server.module("notice");
        if (!module.has(schoolCode)) {
            module.add(schoolCode, new JsonObject());
        }
        JsonObject store = module.getAsJsonObject(schoolCode);
        for (String name : new String[]{"noticet", "noticep", "comments", "groups", "attachments"}) {
            server.array(store, name);
        }
        return store;
    }

    /** A size the app sent (bytes, or kilobytes with decimals) as whole bytes, for a file the file server doesn't hold. */
    private static String bytes(String size) {
        try {
            return size.contains(".") ? String.valueOf(Math.round(Double.parseDouble(size) * 1024)) : String.valueOf(Long.parseLong(size));
        } catch (RuntimeException e) {
            return "0";
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static boolean live(JsonObject notice) {
        return notice.get("status").getAsInt() == 0;
    }

    private static boolean mine(JsonObject notice, Sessions.SchoolSession session) {
        return notice.get("teacher_id").getAsInt() == session.userId;
    }

    private static JsonObject own(JsonObject notice, Sessions.SchoolSession session, String refusal) {
        if (!mine(notice, session)) {
            throw new SchoolServer.Refused(-1, refusal);
        }
        return notice;
    }

    private static boolean has(JsonArray array, int value) {
        for (JsonElement element : array) {
            if (element.getAsInt() == value) {
                return true;
            }
        }
        return false;
    }

    private static void remove(JsonArray array, int value) {
        for (int i = array.size() - 1; i >= 0; i--) {
            if (array.get(i).getAsInt() == value) {
                array.remove(i);
            }
        }
    }

    private static JsonObject byId(JsonObject parent, String list, String key, int id) {
        for (JsonElement element : parent.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get(key).getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject find(SchoolServer server, Sessions.SchoolSession session, String kind, int id, String missing) {
        JsonObject notice = byId(store(server, session.schoolCode), kind, kind + "_id", id);
        if (notice == null || !live(notice)) {
            throw new SchoolServer.Refused(0, missing);
        }
        return notice;
    }

    private static JsonObject noticet(SchoolServer server, Sessions.SchoolSession session, int id) {
        return find(server, session, "noticet", id, "该通知不存在或已删除");
    }

    private static JsonObject noticep(SchoolServer server, Sessions.SchoolSession session, int id) {
        return find(server, session, "noticep", id, "该公告不存在或已删除");
    }

    /** The notice of a vote or comment call: function 1 a home-school notice, 2 a school notice. */
    private static JsonObject target(SchoolServer server, Call call, Sessions.SchoolSession session) {
        int functionId = call.intParam("function_id", 0);
        if (functionId == 1) {
            return noticep(server, session, call.intParam("content_id", 0));
        } else if (functionId == 2) {
            return noticet(server, session, call.intParam("content_id", 0));
        }
        throw new SchoolServer.Refused(-1, "参数错误: function_id");
    }

    private static JsonObject voted(SchoolServer server, Call call, Sessions.SchoolSession session) {
        JsonObject notice = target(server, call, session);
        if (notice.get("vote").isJsonNull()) {
            throw new SchoolServer.Refused(0, "暂无投票");
        }
        return notice;
    }

    /** School notices are voted on by the teachers they went to; home-school ones by parents only. */
    private static boolean canVote(JsonObject notice, Sessions.SchoolSession session) {
        return notice.has("noticet_id") && has(notice.getAsJsonArray("object"), session.userId);
    }

    private static JsonObject discussed(SchoolServer server, Call call, Sessions.SchoolSession session) {
        if (call.intParam("function_id", 0) != 1) {
            throw new SchoolServer.Refused(-1, "参数错误: function_id");
        }
        return noticep(server, session, call.intParam("content_id", 0));
    }

    /** The comments on a notice, newest first. */
    private static List<JsonObject> comments(SchoolServer server, Sessions.SchoolSession session, int functionId, int contentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("function_id").getAsInt() == functionId && comment.get("content_id").getAsInt() == contentId) {
                list.add(0, comment);
            }
        }
        return list;
    }

    private static boolean commented(SchoolServer server, Sessions.SchoolSession session, JsonObject notice) {
        for (JsonObject comment : comments(server, session, 1, notice.get("noticep_id").getAsInt())) {
            if (comment.get("user_id").getAsInt() == session.userId && comment.get("user_type").getAsInt() == 1) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject comment(SchoolServer server, Sessions.SchoolSession session, int id) {
        JsonObject comment = byId(store(server, session.schoolCode), "comments", "comment_id", id);
        if (comment == null) {
            throw new SchoolServer.Refused(-1, "该评论不存在");
        }
        return comment;
    }

    private static void remind(JsonObject notice) {
        if (notice.get("is_remind").getAsInt() == 1) {
            throw new SchoolServer.Refused(-1, "已经提醒过了");
        }
        notice.addProperty("is_remind", 1);
    }

    /** The author's name, avatar and sex, as the detail shows them. */
    private static JsonObject author(SchoolServer server, Sessions.SchoolSession session, JsonObject notice) {
        JsonObject teacher = AccountApis.teacher(server, server.school(session.schoolCode), notice.get("teacher_id").getAsInt());
        JsonObject detail = new JsonObject();
        detail.add("teacher_name", teacher.get("name"));
        detail.add("avatar", teacher.get("avatar"));
        detail.add("sex", teacher.get("sex"));
        return detail;
    }

    /** What both kinds of notice show in their detail: the author, the text, the vote and files, and whose it is. */
    private static JsonObject detail(SchoolServer server, Sessions.SchoolSession session, JsonObject notice, String kind) {
        JsonObject detail = author(server, session, notice);
        detail.add(kind + "_id", notice.get(kind + "_id"));
        detail.add("content", notice.get("content"));
        detail.addProperty("exist_vote", notice.get("vote").isJsonNull() ? 0 : 1);
        detail.add("is_remind", notice.get("is_remind"));
        detail.addProperty("is_myself", mine(notice, session) ? 1 : 0);
        detail.add("resource_hash", notice.get("resource_hash"));
        detail.add("create_time", notice.get("create_time"));
        addResources(server, session, notice, detail);
        return detail;
    }

    private static JsonObject feedItem(SchoolServer server, Sessions.SchoolSession session, JsonObject notice,
                                       String kind, String object, boolean read) {
        JsonObject item = author(server, session, notice);
        item.add("id", notice.get(kind + "_id"));
        item.addProperty("function_id", kind.equals("noticep") ? 1 : 2);
        item.addProperty("function_name", kind.equals("noticep") ? "家校公告" : "校内通知");
        item.add("create", notice.get("create_time"));
        JsonObject parameter = new JsonObject();
        parameter.add(kind, notice.get(kind + "_id"));
        item.addProperty("parameter", parameter.toString());
        JsonObject resources = new JsonObject();
        addResources(server, session, notice, resources);
        JsonObject detail = new JsonObject();
        detail.addProperty("zan_num", notice.has("zan") ? notice.getAsJsonArray("zan").size() : 0);
        detail.addProperty("comment_num", kind.equals("noticep") && notice.get("set_comment").getAsInt() == 1
                ? comments(server, session, 1, notice.get("noticep_id").getAsInt()).size() : -1);
        JsonArray pictures = resources.getAsJsonArray("picture");
        detail.addProperty("thum", pictures.size() > 0 ? pictures.get(0).getAsJsonObject().get("address").getAsString() : "");
        detail.add("content", notice.get("content"));
        detail.addProperty("exist_voice", resources.getAsJsonArray("voice").size() > 0 ? 1 : 0);
        detail.addProperty("exist_vote", notice.get("vote").isJsonNull() ? 0 : 1);
        detail.addProperty("object", object);
        detail.addProperty("is_read", read ? 1 : 0);
        detail.addProperty("aid", 0);
        item.addProperty("detail", detail.toString());
        return item;
    }

    /** The notice's files (stored by attachment/add under their address) as picture, voice and attachment lists. */
    private static void addResources(SchoolServer server, Sessions.SchoolSession session, JsonObject notice, JsonObject detail) {
        JsonArray pictures = new JsonArray();
        JsonArray voices = new JsonArray();
        JsonArray others = new JsonArray();
        for (JsonElement url : notice.getAsJsonArray("resources")) {
            for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("attachments")) {
                JsonObject file = element.getAsJsonObject();
                if (file.get("url").getAsString().equals(url.getAsString())) {
                    JsonObject entry = new JsonObject();
                    entry.add("address", file.get("url"));
                    entry.add("fname", file.get("fname"));
                    entry.add("ftype", file.get("ftype"));
                    entry.add("fsize", file.get("fsize"));
                    int kind = file.get("filekind").getAsInt();
                    if (kind == 3) {
                        entry.add("time", file.get("time"));
                    } else if (kind != 2) {
                        entry.add("uuid", file.get("url"));
                    }
                    (kind == 2 ? pictures : kind == 3 ? voices : others).add(entry);
                    break;
                }
            }
        }
        detail.add("picture", pictures);
        detail.add("voice", voices);
        detail.add("attachment", others);
    }

    /** The first letter a teacher is listed under (the letters the IM contacts are seeded with), or "#". */
    private static String initial(SchoolServer server, JsonObject school, int teacherId) {
        JsonObject im = server.module("im").getAsJsonObject(school.get("school_code").getAsString());
        JsonObject letters = im == null ? null : im.getAsJsonObject("first_letters");
        String key = String.valueOf(teacherId);
        return letters != null && letters.has(key) && !letters.get(key).getAsString().isEmpty() ? letters.get(key).getAsString() : "#";
    }

    /** Teachers by first letter: [{first_letter, detail: [{first_letter, teacher_id, teacher_name, name, sex, avatar}]}]. */
    private static JsonArray byLetter(SchoolServer server, JsonObject school, JsonArray teacherIds) {
        Map<String, JsonArray> letters = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        for (JsonElement id : teacherIds) {
            JsonObject teacher = AccountApis.teacher(server, school, id.getAsInt());
            names.add(initial(server, school, id.getAsInt()) + teacher.get("name").getAsString() + "\u0000" + id.getAsInt());
        }
        names.sort(null);
        for (String key : names) {
            JsonObject teacher = AccountApis.teacher(server, school, Integer.parseInt(key.substring(key.indexOf('\u0000') + 1)));
            String letter = key.substring(0, 1);
            if (!letters.containsKey(letter)) {
                letters.put(letter, new JsonArray());
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("first_letter", letter);
            entry.add("teacher_id", teacher.get("teacher_id"));
            entry.add("teacher_name", teacher.get("name"));
            entry.add("name", teacher.get("name"));
            entry.add("sex", teacher.get("sex"));
            entry.add("avatar", teacher.get("avatar"));
            letters.get(letter).add(entry);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonArray> letter : letters.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("first_letter", letter.getKey());
            entry.add("detail", letter.getValue());
            list.add(entry);
        }
        return list;
    }

    private static boolean isLeader(SchoolServer server, JsonObject school, int userId) {
        return server.array(AccountApis.teacher(server, school, userId), "lead_group").size() > 0;
    }

    /** The classes a teacher heads or teaches, by id. */
    private static List<Integer> ownClasses(SchoolServer server, JsonObject school, int userId) {
        List<Integer> classes = new ArrayList<>();
        for (JsonElement element : school.getAsJsonArray("classes")) {
            JsonObject schoolClass = element.getAsJsonObject();
            int classId = schoolClass.get("class_id").getAsInt();
            boolean teaches = schoolClass.get("head_teacher").getAsInt() == userId;
            for (JsonElement teaching : server.array(school, "teaching")) {
                teaches |= teaching.getAsJsonObject().get("teacher_id").getAsInt() == userId
                        && teaching.getAsJsonObject().get("class_id").getAsInt() == classId;
            }
            if (teaches) {
                classes.add(classId);
            }
        }
        return classes;
    }

    /** The classes a home-school notice reaches: its classes and the classes of its grades. */
    private static List<Integer> targetClasses(JsonObject school, JsonObject notice) {
        List<Integer> classes = new ArrayList<>();
        for (JsonElement element : school.getAsJsonArray("classes")) {
            JsonObject schoolClass = element.getAsJsonObject();
            if (has(notice.getAsJsonArray("classes"), schoolClass.get("class_id").getAsInt())
                    || has(notice.getAsJsonArray("grades"), schoolClass.get("grade_id").getAsInt())) {
                classes.add(schoolClass.get("class_id").getAsInt());
            }
        }
        return classes;
    }

    /** A teacher sees the home-school notices they published and those that reach a class they teach. */
    private static boolean seesNoticep(SchoolServer server, Sessions.SchoolSession session, JsonObject notice) {
        if (mine(notice, session)) {
            return true;
        }
        JsonObject school = server.school(session.schoolCode);
        List<Integer> targets = targetClasses(school, notice);
        targets.retainAll(ownClasses(server, school, session.userId));
        return !targets.isEmpty();
    }

    private static List<String> targetNames(SchoolServer server, Sessions.SchoolSession session, JsonObject notice) {
        JsonObject school = server.school(session.schoolCode);
        List<String> names = new ArrayList<>();
        for (JsonElement id : notice.getAsJsonArray("grades")) {
            names.add(byId(school, "grades", "grade_id", id.getAsInt()).get("grade_name").getAsString());
        }
        for (JsonElement id : notice.getAsJsonArray("classes")) {
            names.add(byId(school, "classes", "class_id", id.getAsInt()).get("class_name").getAsString());
        }
        return names;
    }

    /** Read counts of a home-school notice: unread students by class, read counts by class for its grades. */
    private static JsonObject unreadParents(SchoolServer server, Sessions.SchoolSession session, JsonObject notice) {
        JsonObject school = server.school(session.schoolCode);
        JsonArray read = notice.getAsJsonArray("read");
        int all = 0;
        int unread = 0;
        JsonArray classList = new JsonArray();
        JsonArray gradeList = new JsonArray();
        for (int classId : targetClasses(school, notice)) {
            JsonObject schoolClass = byId(school, "classes", "class_id", classId);
            JsonArray students = new JsonArray();
            int count = 0;
            for (JsonElement element : school.getAsJsonArray("students")) {
                JsonObject student = element.getAsJsonObject();
                if (student.get("class_id").getAsInt() == classId) {
                    count++;
                    if (!has(read, student.get("student_id").getAsInt())) {
                        JsonObject entry = new JsonObject();
                        entry.add("student_name", student.get("name"));
                        entry.addProperty("avatar", "");
                        entry.add("sex", student.get("sex"));
                        entry.add("sequence_no", student.get("student_no"));
                        students.add(entry);
                    }
                }
            }
            all += count;
            unread += students.size();
            if (has(notice.getAsJsonArray("classes"), classId)) {
                JsonObject entry = new JsonObject();
                entry.add("class_name", schoolClass.get("class_name"));
                entry.add("list", students);
                classList.add(entry);
            } else {
                String gradeName = byId(school, "grades", "grade_id", schoolClass.get("grade_id").getAsInt()).get("grade_name").getAsString();
                JsonObject grade = null;
                for (JsonElement element : gradeList) {
                    if (element.getAsJsonObject().get("grade_name").getAsString().equals(gradeName)) {
                        grade = element.getAsJsonObject();
                    }
                }
                if (grade == null) {
                    grade = new JsonObject();
                    grade.addProperty("grade_name", gradeName);
                    grade.add("list", new JsonArray());
                    gradeList.add(grade);
                }
                JsonObject entry = new JsonObject();
                entry.add("class_name", schoolClass.get("class_name"));
                entry.addProperty("all_num", count);
                entry.addProperty("ck_num", count - students.size());
                grade.getAsJsonArray("list").add(entry);
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("all_num", all);
        counts.addProperty("unread_num", unread);
        counts.add("class_list", classList);
        counts.add("grade_list", gradeList);
        counts.add("take_class_list", new JsonArray());
        counts.add("take_grade_list", new JsonArray());
        return counts;
    }

    /** The publish form's data: {object, content, vote, set_comment, resources, resource_hash, ...}. */
    private static JsonObject data(Call call) {
        try {
            return new JsonParser().parse(call.required("data", "缺少发布内容")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new SchoolServer.Refused(-1, "发布内容格式错误");
        }
    }

    private static JsonElement vote(JsonObject data) {
        JsonObject sent = data.has("vote") ? data.getAsJsonObject("vote") : new JsonObject();
        if (!sent.has("option")) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        JsonArray options = new JsonArray();
        for (JsonElement content : sent.getAsJsonArray("option")) {
            if (content.getAsString().trim().isEmpty()) {
                throw new SchoolServer.Refused(-1, "投票选项不能为空");
            }
            JsonObject option = new JsonObject();
            option.addProperty("option_id", options.size() + 1);
            option.add("content", content);
            options.add(option);
        }
        if (options.size() < 2) {
            throw new SchoolServer.Refused(-1, "至少要有两个投票选项");
        }
        JsonObject vote = new JsonObject();
        vote.add("type", sent.get("type"));
        vote.add("max_num", sent.get("max_num"));
        vote.add("options", options);
        vote.add("polls", new JsonObject());
        return vote;
    }

    private static String content(JsonObject data, String refusal) {
        String content = data.has("content") && !data.get("content").isJsonNull() ? data.get("content").getAsString().trim() : "";
        if (content.isEmpty()) {
            throw new SchoolServer.Refused(-1, refusal);
        }
        return content;
    }

    private static JsonArray ids(String text) {
        JsonArray ids = new JsonArray();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    throw new SchoolServer.Refused(-1, "发布对象不存在");
                }
            }
        }
        return ids;
    }

    private static JsonObject published(JsonObject store, String kind, JsonObject data, Sessions.SchoolSession session, String content) {
        JsonObject notice = new JsonObject();
        notice.addProperty(kind + "_id", SchoolServer.nextId(store.getAsJsonArray(kind), kind + "_id"));
        notice.addProperty("teacher_id", session.userId);
        notice.addProperty("content", content);
        notice.addProperty("create_time", now());
        notice.add("read", new JsonArray());
        notice.addProperty("is_remind", 0);
        notice.addProperty("resource_hash", data.has("resource_hash") ? data.get("resource_hash").getAsString() : "");
        notice.add("resources", data.has("resources") ? data.getAsJsonArray("resources") : new JsonArray());
        notice.add("vote", vote(data));
        notice.addProperty("status", 0);
        return notice;
    }

    private static JsonObject publishNoticet(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        JsonObject school = server.school(session.schoolCode);
        if (AccountApis.teacher(server, school, session.userId).get("add_noticet").getAsInt() != 1) {
            throw new SchoolServer.Refused(-1, "您没有发布校内通知的权限");
        }
        JsonObject data = data(call);
        String content = content(data, "请输入通知内容");
        JsonArray object = ids(data.has("object") ? data.get("object").getAsString() : "");
        if (object.size() == 0) {
            throw new SchoolServer.Refused(-1, "请选择发布对象");
        }
        for (JsonElement id : object) {
            if (byId(school, "teachers", "teacher_id", id.getAsInt()) == null) {
                throw new SchoolServer.Refused(-1, "发布对象不存在");
            }
        }
        JsonObject store = store(server, session.schoolCode);
        JsonObject notice = published(store, "noticet", data, session, content);
        notice.add("object", object);
        store.getAsJsonArray("noticet").add(notice);
        JsonObject added = new JsonObject();
        added.add("noticet_id", notice.get("noticet_id"));
        return added;
    }

    private static JsonObject publishNoticep(SchoolServer server, Call call) {
        Sessions.SchoolSession session = call.school();
        JsonObject school = server.school(session.schoolCode);
        if (AccountApis.teacher(server, school, session.userId).get("add_noticep").getAsInt() != 1) {
            throw new SchoolServer.Refused(-1, "您没有发布家校公告的权限");
        }
        JsonObject data = data(call);
        String content = content(data, "请填写公告内容");
        JsonObject object = data.has("object") && data.get("object").isJsonObject() ? data.getAsJsonObject("object") : new JsonObject();
        JsonArray classes = ids(object.has("class") ? object.get("class").getAsString() : "");
        JsonArray grades = ids(object.has("grade") ? object.get("grade").getAsString() : "");
        if (classes.size() == 0 && grades.size() == 0) {
            throw new SchoolServer.Refused(-1, "请选择发布对象");
        }
        List<Integer> allowed = ownClasses(server, school, session.userId);
        for (JsonElement id : classes) {
            if (!allowed.contains(id.getAsInt())) {
                throw new SchoolServer.Refused(-1, "您不能向该班级发布公告");
            }
        }
        for (JsonElement id : grades) {
            if (!isLeader(server, school, session.userId) || byId(school, "grades", "grade_id", id.getAsInt()) == null) {
                throw new SchoolServer.Refused(-1, "您不能向该年级发布公告");
            }
        }
        JsonObject store = store(server, session.schoolCode);
        JsonObject notice = published(store, "noticep", data, session, content);
        notice.add("class_type", data.get("class_type"));
        notice.add("visible_type", data.get("visible_type"));
        notice.add("classes", classes);
        notice.add("grades", grades);
        notice.add("teacher_read", new JsonArray());
        notice.add("zan", new JsonArray());
        notice.addProperty("set_comment", data.has("set_comment") ? data.get("set_comment").getAsInt() : 1);
        store.getAsJsonArray("noticep").add(notice);
        JsonObject added = new JsonObject();
        added.add("noticep_id", notice.get("noticep_id"));
        return added;
    }

    private static JsonObject group(SchoolServer server, Sessions.SchoolSession session, int id) {
        JsonObject group = byId(store(server, session.schoolCode), "groups", "group_id", id);
        if (group == null || group.get("teacher_id").getAsInt() != session.userId) {
            throw new SchoolServer.Refused(-1, "该群组不存在");
        }
        return group;
    }

    private static void saveGroup(SchoolServer server, Call call, Sessions.SchoolSession session, JsonObject group) {
        String name = call.required("group_name", "请输入群组名称");
        for (JsonElement element : store(server, session.schoolCode).getAsJsonArray("groups")) {
            JsonObject other = element.getAsJsonObject();
            if (other != group && other.get("teacher_id").getAsInt() == session.userId
                    && other.get("group_name").getAsString().equals(name)) {
                throw new SchoolServer.Refused(-1, "群组名称已存在");
            }
        }
        JsonArray teachers = ids(call.param("teacher_ids") == null ? "" : call.param("teacher_ids"));
        for (JsonElement id : teachers) {
            if (byId(server.school(session.schoolCode), "teachers", "teacher_id", id.getAsInt()) == null) {
                throw new SchoolServer.Refused(-1, "群组成员不存在");
            }
        }
        group.addProperty("group_name", name);
        group.add("teacher_ids", teachers);
    }
}
