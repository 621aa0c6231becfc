/*
 * Part of the stand-in school server: growth records (micro_blog_new/*: the teacher's class tabs, labels, the
 * record list with its filters and paging, publishing to several students, recommending, showing or hiding),
 * praises (praise/*) and their comments (comment/* of function 22 or by a record's comment index; other comments
 * go on to the api registered before for the path, NoticeApis').
 * Seeded from school-data/growth.json ({school code: {labels, records, praises, comments}}).
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class GrowthApis {

    static void register(final SchoolServer server) {
        server.api("micro_blog_new/list_app_new", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject school = server.school(session.schoolCode);
                JsonArray list = new JsonArray();
                for (JsonElement c : server.array(school, "classes")) {
                    JsonObject klass = c.getAsJsonObject();
                    if (StudentApis.teachesOrHeads(server, school, session.userId, klass)) {
                        JsonObject tab = new JsonObject();
                        tab.addProperty("grade_id", klass.get("grade_id").getAsString());
                        tab.addProperty("class_id", klass.get("class_id").getAsString());
                        tab.add("name", klass.get("class_name"));
                        tab.addProperty("head_teacher", isHead(klass, session.userId) ? "1" : "");
                        list.add(tab);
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
        server.api("micro_blog_new/label_list", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject records = records(server, call.school().schoolCode);
                JsonArray list = new JsonArray();
                for (JsonElement l : server.array(records, "labels")) {
                    JsonObject label = l.getAsJsonObject().deepCopy();
                    label.addProperty("count", countLabel(server, records, label.get("id").getAsInt()));
                    for (JsonElement child : label.getAsJsonArray("child")) {
                        child.getAsJsonObject().addProperty("count",
                                countLabel(server, records, child.getAsJsonObject().get("id").getAsInt()));
                    }
                    list.add(label);
                }
                if (list.size() == 0) {
                    throw new SchoolServer.Refused(0, "暂无标签");
                }
                JsonObject data = new JsonObject();
                data.add("list", list);
                return data;
            }
        });
        server.api("micro_blog_new/list_app", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject school = server.school(session.schoolCode);
                JsonObject records = records(server, session.schoolCode);
                int studentId = call.intParam("student_id", 0);
                int classId = call.intParam("class_id", 0);
                int gradeId = call.intParam("grade_id", 0);
                int labelId = call.intParam("label_id", 0);
                boolean recommendOnly = "1".equals(call.param("recommend"));
                int lastId = call.intParam("last_id", 0);
                int limit = call.intParam("limit", 10);
                List<JsonObject> matched = new ArrayList<>();
                int recommendTotal = 0;
                for (JsonElement r : server.array(records, "records")) {
                    JsonObject record = r.getAsJsonObject();
                    JsonObject student = StudentApis.studentOf(server, school, record.get("student_id").getAsInt());
                    JsonObject klass = StudentApis.classOf(server, school, student.get("class_id").getAsInt());
                    if ((studentId == 0 || student.get("student_id").getAsInt() == studentId)
                            && (classId == 0 || klass.get("class_id").getAsInt() == classId)
                            && (gradeId == 0 || klass.get("grade_id").getAsInt() == gradeId)
                            && (labelId == 0 || record.get("label_id").getAsInt() == labelId
                                    || record.get("sub_label_id").getAsInt() == labelId)) {
                        matched.add(record);
                        recommendTotal += record.get("recommend").getAsInt();
                    }
                }
                int showTotal = matched.size();
                JsonArray list = new JsonArray();
                int last = -1;
                for (int i = matched.size() - 1; i >= 0; i--) {
                    JsonObject record = matched.get(i);
                    int id = record.get("id").getAsInt();
                    if ((lastId > 0 && id >= lastId) || (recommendOnly && record.get("recommend").getAsInt() == 0)) {
                        continue;
                    }
                    if (list.size() == limit) {
                        last = list.get(list.size() - 1).getAsJsonObject().get("id").getAsInt();
                        break;
                    }
                    list.add(recordItem(server, school, records, record, session.userId));
                }
                JsonObject pagenation = new JsonObject();
                pagenation.addProperty("last_id", last);
                pagenation.addProperty("recommend_total", recommendTotal);
                pagenation.addProperty("show_total", showTotal);
                JsonObject data = new JsonObject();
                data.add("pagenation", pagenation);
                data.add("list", list);
                return data;
            }
        });
        server.api("micro_blog_new/batch_publish", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject school = server.school(session.schoolCode);
                JsonObject records = records(server, session.schoolCode);
                String content = call.required("content", "个性发展记录内容不能为空");
                int subLabelId = call.intParam("sub_label_id", 0);
                int labelId = parentLabel(server, records, subLabelId);
                if (labelId == 0) {
                    throw new SchoolServer.Refused(-1, "请为您的个性发展记录添加标签");
                }
                List<Integer> studentIds = new ArrayList<>();
                for (String id : call.required("student_id", "请选择学生").split(",")) {
                    try {
                        studentIds.add(StudentApis.studentOf(server, school, Integer.parseInt(id.trim()))
                                .get("student_id").getAsInt());
                    } catch (NumberFormatException e) {
                        throw new SchoolServer.Refused(-1, "学生不存在");
                    }
                }
                JsonArray list = server.array(records, "records");
                String teacherName = AccountApis.teacher(server, school, session.userId).get("name").getAsString();
                String created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
                for (int studentId : studentIds) {
                    JsonObject record = new JsonObject();
                    int id = SchoolServer.nextId(list, "id");
                    record.addProperty("id", id);
                    record.addProperty("student_id", studentId);
                    record.addProperty("teacher_id", session.userId);
                    record.addProperty("label_id", labelId);
                    record.addProperty("sub_label_id", subLabelId);
                    record.addProperty("content", content);
                    record.addProperty("pics", call.param("pics") == null ? "" : call.param("pics"));
                    record.addProperty("created", created);
                    record.addProperty("source", teacherName);
                    record.addProperty("recommend", 0);
                    record.addProperty("is_show", 0);
                    record.addProperty("comment_index_id", SchoolServer.nextId(list, "comment_index_id"));
                    list.add(record);
                }
                return new JsonObject();
            }
        });
        server.api("micro_blog_new/recommend", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject record = headTeachersRecord(server, call, "只有班主任可以推荐记录");
                record.addProperty("recommend", "1".equals(call.param("recommend")) ? 1 : 0);
                return new JsonObject();
            }
        });
        server.api("micro_blog_new/set_show", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                JsonObject record = headTeachersRecord(server, call, "只有班主任可以设置记录显示");
                record.addProperty("is_show", "1".equals(call.param("is_show")) ? 1 : 0);
                return new JsonObject();
            }
        });
        server.api("praise/add", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject records = records(server, session.schoolCode);
                String functionId = call.required("function_id", "参数错误: function_id");
                int contentId = call.intParam("content_id", 0);
                if (praiseOf(server, records, functionId, contentId, session.userId) != null) {
                    throw new SchoolServer.Refused(-1, "您已经赞过了");
                }
                JsonObject praise = new JsonObject();
                praise.addProperty("function_id", functionId);
                praise.addProperty("content_id", contentId);
                praise.addProperty("user_id", session.userId);
                praise.add("name", AccountApis.teacher(server, server.school(session.schoolCode), session.userId).get("name"));
                server.array(records, "praises").add(praise);
                return new JsonObject();
            }
        });
        server.api("praise/cancel", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                Sessions.SchoolSession session = call.school();
                JsonObject records = records(server, session.schoolCode);
                JsonObject praise = praiseOf(server, records, call.required("function_id", "参数错误: function_id"),
                        call.intParam("content_id", 0), session.userId);
                if (praise == null) {
                    throw new SchoolServer.Refused(-1, "您还没有赞过");
                }
                server.array(records, "praises").remove(praise);
                return new JsonObject();
            }
        });
        final SchoolServer.Api otherLists = server.api("comment/list_app");
        server.api("comment/list_app", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                if (!growthComment(call) && otherLists != null) {
                    return otherLists.handle(call);
                }
                Sessions.SchoolSession session = call.school();
                JsonObject records = records(server, session.schoolCode);
                JsonArray list = new JsonArray();
                for (JsonObject comment : commentsOf(server, records, call)) {
                    JsonObject item = comment.deepCopy();
                    item.addProperty("is_myself", comment.get("user_id").getAsInt() == session.userId ? 1 : 0);
                    item.addProperty("user_type", 1);
                    item.addProperty("is_show", 1);
                    item.add("reply", new JsonArray());
                    list.add(item);
                }
                if (list.size() == 0) {
                    throw new SchoolServer.Refused(0, "暂无评论");
                }
                JsonObject data = new JsonObject();
                data.addProperty("total", list.size());
                data.addProperty("last_id", -1);
                data.addProperty("allow_comment", 1);
                data.add("list", list);
                return data;
            }
        });
        final SchoolServer.Api otherAdds = server.api("comment/add");
        server.api("comment/add", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                if (!growthComment(call) && otherAdds != null) {
                    return otherAdds.handle(call);
                }
                Sessions.SchoolSession session = call.school();
                JsonObject records = records(server, session.schoolCode);
                String content = call.required("content", "评论内容不能为空");
                if (content.length() > 400) {
                    throw new SchoolServer.Refused(-1, "评论内容不得超过400个字");
                }
                int indexId = call.intParam("comment_index_id", 0);
                int contentId = call.intParam("content_id", 0);
                String functionId = call.param("function_id");
                // a growth record's comments are found by its comment index
                for (JsonElement r : server.array(records, "records")) {
                    JsonObject record = r.getAsJsonObject();
                    if (indexId > 0 && record.get("comment_index_id").getAsInt() == indexId) {
                        contentId = record.get("id").getAsInt();
                        functionId = "22";
                    }
                }
                if (indexId == 0 && (contentId == 0 || functionId == null)) {
                    throw new SchoolServer.Refused(-1, "评论对象不存在");
                }
                JsonObject teacher = AccountApis.teacher(server, server.school(session.schoolCode), session.userId);
                JsonArray comments = server.array(records, "comments");
                JsonObject comment = new JsonObject();
                comment.addProperty("comment_id", SchoolServer.nextId(comments, "comment_id"));
                comment.addProperty("comment_index_id", indexId);
                comment.addProperty("function_id", functionId);
                comment.addProperty("content_id", contentId);
                comment.addProperty("user_id", session.userId);
                comment.add("name", teacher.get("name"));
                comment.add("sex", teacher.get("sex"));
                comment.add("avatar", teacher.get("avatar"));
                comment.addProperty("content", content);
                comment.addProperty("create_time", System.currentTimeMillis() / 1000);
                comments.add(comment);
                JsonObject item = comment.deepCopy();
                item.addProperty("is_myself", 1);
                return item;
            }
        });
        final SchoolServer.Api otherDels = server.api("comment/del");
        server.api("comment/del", new SchoolServer.Api() {
            @Override
            public Object handle(Call call) {
                if (!growthComment(call) && otherDels != null) {
                    return otherDels.handle(call);
                }
                Sessions.SchoolSession session = call.school();
                JsonArray comments = server.array(records(server, session.schoolCode), "comments");
                int commentId = call.intParam("comment_id", 0);
                for (Iterator<JsonElement> it = comments.iterator(); it.hasNext(); ) {
                    JsonObject comment = it.next().getAsJsonObject();
                    if (comment.get("comment_id").getAsInt() == commentId) {
                        if (comment.get("user_id").getAsInt() != session.userId) {
                            throw new SchoolServer.Refused(-1, "只能删除自己的评论");
                        }
                        it.remove();
                        return new JsonObject();
                    }
                }
                throw new SchoolServer.Refused(-1, "评论不存在");
            }
        });
    }

    /** A growth record's comment: function 22, or by comment index without a function (the other modules' comments go on). */
    private static boolean growthComment(Call call) {
        String functionId = call.param("function_id");
        return functionId == null ? call.intParam("comment_index_id", 0) > 0 : "22".equals(functionId);
    }

    static JsonObject records(SchoolServer server, String code) {
        JsonObject module = server.module("growth");
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        return module.getAsJsonObject(code);
    }

    private static boolean isHead(JsonObject klass, int teacherId) {
        return klass.has("head_teacher") && klass.get("head_teacher").getAsInt() == teacherId;
    }

    private static JsonObject recordItem(SchoolServer server, JsonObject school, JsonObject records, JsonObject record, int userId) {
        JsonObject student = StudentApis.studentOf(server, school, record.get("student_id").getAsInt());
        JsonObject item = record.deepCopy();
        item.add("student_name", student.get("name"));
        item.add("sex", student.get("sex"));
        item.addProperty("avatar", "");
        item.addProperty("label_name", labelName(server, records, record.get("label_id").getAsInt()));
        int subLabel = record.get("sub_label_id").getAsInt();
        item.addProperty("sub_label_name", subLabel == record.get("label_id").getAsInt() ? "" : labelName(server, records, subLabel));
        JsonArray names = new JsonArray();
        boolean mine = false;
        for (JsonElement p : server.array(records, "praises")) {
            JsonObject praise = p.getAsJsonObject();
            if ("22".equals(praise.get("function_id").getAsString()) && praise.get("content_id").getAsInt() == record.get("id").getAsInt()) {
                JsonObject name = new JsonObject();
                name.add("name", praise.get("name"));
                names.add(name);
                mine |= praise.get("user_id").getAsInt() == userId;
            }
        }
        item.addProperty("status", mine ? 1 : 0);
        item.addProperty("praise_total", names.size());
        item.add("praise_names", names);
        int comments = 0;
        for (JsonElement c : server.array(records, "comments")) {
            comments += c.getAsJsonObject().get("comment_index_id").getAsInt() == record.get("comment_index_id").getAsInt() ? 1 : 0;
        }
        item.addProperty("comment_total", comments);
        item.add("attachment", new JsonArray());
        return item;
    }

    private static String labelName(SchoolServer server, JsonObject records, int id) {
        for (JsonElement l : server.array(records, "labels")) {
            JsonObject label = l.getAsJsonObject();
            if (label.get("id").getAsInt() == id) {
                return label.get("name").getAsString();
            }
            for (JsonElement child : label.getAsJsonArray("child")) {
                if (child.getAsJsonObject().get("id").getAsInt() == id) {
                    return child.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }

    /** The first-level label of a label or sub label id (0: no such label). */
    private static int parentLabel(SchoolServer server, JsonObject records, int id) {
        for (JsonElement l : server.array(records, "labels")) {
            JsonObject label = l.getAsJsonObject();
            if (label.get("id").getAsInt() == id) {
                return id;
            }
            for (JsonElement child : label.getAsJsonArray("child")) {
                if (child.getAsJsonObject().get("id").getAsInt() == id) {
                    return label.get("id").getAsInt();
                }
            }
        }
        return 0;
    }

    private static int countLabel(SchoolServer server, JsonObject records, int id) {
        int count = 0;
        for (JsonElement r : server.array(records, "records")) {
            JsonObject record = r.getAsJsonObject();
            count += record.get("label_id").getAsInt() == id || record.get("sub_label_id").getAsInt() == id ? 1 : 0;
        }
        return count;
    }

    /** The record the call names, when the signed-in teacher is the head teacher of its student's class. */
    private static JsonObject headTeachersRecord(SchoolServer server, Call call, String refusal) {
        Sessions.SchoolSession session = call.school();
        JsonObject school = server.school(session.schoolCode);
        int id = call.intParam("id", 0);
        for (JsonElement r : server.array(records(server, session.schoolCode), "records")) {
            JsonObject record = r.getAsJsonObject();
            if (record.get("id").getAsInt() == id) {
                JsonObject student = StudentApis.studentOf(server, school, record.get("student_id").getAsInt());
                if (!isHead(StudentApis.classOf(server, school, student.get("class_id").getAsInt()), session.userId)) {
                    throw new SchoolServer.Refused(-1, refusal);
                }
                return record;
            }
        }
        throw new SchoolServer.Refused(-1, "记录不存在");
    }

    private static JsonObject praiseOf(SchoolServer server, JsonObject records, String functionId, int contentId, int userId) {
        for (JsonElement p : server.array(records, "praises")) {
            JsonObject praise = p.getAsJsonObject();
            if (praise.get("function_id").getAsString().equals(functionId) && praise.get("content_id").getAsInt() == contentId
                    && praise.get("user_id").getAsInt() == userId) {
                return praise;
            }
        }
        return null;
    }

    /** Comments by comment index when the call gives one, else by function and content id; oldest first. */
    private static List<JsonObject> commentsOf(SchoolServer server, JsonObject records, Call call) {
        int indexId = call.intParam("comment_index_id", 0);
        int contentId = call.intParam("content_id", 0);
        String functionId = call.param("function_id");
        List<JsonObject> comments = new ArrayList<>();
        for (JsonElement c : server.array(records, "comments")) {
            JsonObject comment = c.getAsJsonObject();
            if (indexId > 0 ? comment.get("comment_index_id").getAsInt() == indexId
                    : comment.get("content_id").getAsInt() == contentId
                    && comment.get("function_id").getAsString().equals(functionId)) {
                comments.add(comment);
            }
        }
        return comments;
    }
}
