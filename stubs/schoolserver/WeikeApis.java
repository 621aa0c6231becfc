/*
 * Part of the stand-in school server: micro-lessons (微课). The school's knowledge points per grade and course,
 * its micro-lessons (a class's, or a whole grade's with class_id 0) and which exercise questions they explain;
 * from school-data/weike.json ({school code: {knowledge, weikes, relations}}). A micro-lesson's source: 0 recorded
 * in the app (the strokes file, its voice and the question image on the file server), 1 a video uploaded to the
 * file server (local_key), 2 a link (file_url). Its author may delete it, which also takes it off its questions.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

class WeikeApis {

    static final int PAGE_SIZE = 10;

    static void register(final SchoolServer server) {
        server.api("weike/knowledge", call -> {
            JsonObject school = school(server, call);
            int gradeId = StudentApis.classOf(server, school, call.intParam("class_id", 0)).get("grade_id").getAsInt();
            int courseId = call.intParam("course_id", 0);
            JsonArray list = new JsonArray();
            for (JsonElement e : server.array(store(server, call), "knowledge")) {
                JsonObject k = e.getAsJsonObject();
                if (k.get("grade_id").getAsInt() == gradeId && k.get("course_id").getAsInt() == courseId) {
                    JsonObject item = new JsonObject();
                    item.add("knowledge_id", k.get("knowledge_id"));
                    item.add("knowledge_name", k.get("knowledge_name"));
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无知识点");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("weike/list", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            JsonObject klass = StudentApis.classOf(server, school, call.intParam("class_id", 0));
            int courseId = call.intParam("course_id", 0);
            int lastId = call.intParam("last_id", 0);
            int perPage = call.intParam("per_page", PAGE_SIZE);
            List<String> knowledge = call.param("knowledge_ids") == null || call.param("knowledge_ids").isEmpty()
                    ? new ArrayList<>() : new ArrayList<>(Arrays.asList(call.param("knowledge_ids").split(",")));
            knowledge.remove("0");
            int teacherId = ExerciseApis.teacherId(server, call);
            List<JsonObject> matching = new ArrayList<>();
            for (JsonElement e : store.getAsJsonArray("weikes")) {
                JsonObject weike = e.getAsJsonObject();
                int classId = weike.get("class_id").getAsInt();
                if (weike.get("course_id").getAsInt() == courseId
                        && (classId == klass.get("class_id").getAsInt()
                        || classId == 0 && weike.get("grade_id").getAsInt() == klass.get("grade_id").getAsInt())
                        && (lastId <= 0 || weike.get("weike_id").getAsInt() < lastId)
                        && (knowledge.isEmpty() || about(weike, knowledge))) {
                    matching.add(weike);
                }
            }
            // newest first
            matching.sort((a, b) -> b.get("weike_id").getAsInt() - a.get("weike_id").getAsInt());
            if (matching.isEmpty()) {
                throw new SchoolServer.Refused(0, "暂无微课程");
            }
            JsonArray list = new JsonArray();
            for (JsonObject weike : matching.subList(0, Math.min(perPage, matching.size()))) {
                JsonObject item = new JsonObject();
                item.addProperty("weike_id", weike.get("weike_id").getAsString());
                item.add("weike_uuid", weike.get("uuid"));
                item.addProperty("teacher_name", teacherName(server, school, weike));
                item.add("image", weike.get("image"));
                item.add("cover", weike.get("cover"));
                item.add("remark", weike.get("remark"));
                item.addProperty("knowledge", knowledgeNames(store, weike));
                item.addProperty("is_myself", weike.get("teacher_id").getAsInt() == teacherId ? 1 : 0);
                item.add("created", weike.get("created"));
                list.add(item);
            }
            JsonObject data = new JsonObject();
            data.addProperty("last_id", matching.size() > perPage
                    ? list.get(list.size() - 1).getAsJsonObject().get("weike_id").getAsInt() : -1);
            data.add("list", list);
            return data;
        });
        server.api("weike_new/add", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            int courseId = call.intParam("course_id", 0);
            if (courseId == 0) {
                throw new SchoolServer.Refused(-1, "缺少科目");
            }
            int classId = call.intParam("class_id", 0);
            int gradeId = classId == 0 ? call.intParam("grade_id", 0)
                    : StudentApis.classOf(server, school, classId).get("grade_id").getAsInt();
            StudentApis.gradeName(server, school, gradeId);
            int source = call.intParam("source", 0);
            JsonObject weike = new JsonObject();
            JsonArray weikes = store.getAsJsonArray("weikes");
            int id = SchoolServer.nextId(weikes, "weike_id");
            weike.addProperty("weike_id", id);
            weike.addProperty("uuid", String.format("wk-%04d", id));
            weike.addProperty("teacher_id", ExerciseApis.teacherId(server, call));
            weike.addProperty("course_id", courseId);
            weike.addProperty("class_id", classId);
            weike.addProperty("grade_id", gradeId);
            weike.addProperty("source", source);
            weike.addProperty("remark", "");
            weike.add("knowledge_ids", new JsonArray());
            if (source == 2) {
                String url = call.required("file_url", "请添加链接地址").trim();
                if (!url.matches("^https?://\\S+$")) {
                    throw new SchoolServer.Refused(-1, "链接地址格式不正确");
                }
                weike.addProperty("file_url", url);
            } else if (source == 1) {
                weike.addProperty("local_key", call.required("local_key", "缺少微课视频"));
                weike.addProperty("file_size", call.param("file_size") == null ? "" : call.param("file_size"));
            } else {
                weike.addProperty("file_key", call.required("file_key", "缺少微课文件"));
                weike.addProperty("voice_key", call.required("voice_key", "缺少微课录音"));
                weike.addProperty("voice_size", call.intParam("voice_size", 0));
                weike.addProperty("image", call.required("question_img_key", "缺少题目图片"));
            }
            for (String key : new String[]{"image", "cover", "file_key", "voice_key", "local_key", "file_url", "file_size"}) {
                if (!weike.has(key)) {
                    weike.addProperty(key, "");
                }
            }
            weike.addProperty("created", ExerciseApis.now());
            weike.addProperty("play_count", 0);
            weikes.add(weike);
            JsonObject data = new JsonObject();
            data.add("uuid", weike.get("uuid"));
            return data;
        });
        server.api("weike_new/add_question_relation", call -> {
            JsonObject store = store(server, call);
            JsonObject weike = weike(store, call.required("weike_uuid", "请先上传微课"));
            String question = call.required("question_uuid", "请选择题目");
            for (JsonElement e : store.getAsJsonArray("relations")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("weike_uuid").getAsString().equals(weike.get("uuid").getAsString())
                        && r.get("question_uuid").getAsString().equals(question)) {
                    throw new SchoolServer.Refused(-1, "该题已添加此微课");
                }
            }
            JsonObject relation = new JsonObject();
            relation.add("weike_uuid", weike.get("uuid"));
            relation.addProperty("question_uuid", question);
            relation.addProperty("exercise_id", call.intParam("exercise_id", 0));
            relation.addProperty("modules_id", call.intParam("modules_id", 0));
            store.getAsJsonArray("relations").add(relation);
            return new JsonObject();
        });
        server.api("weike_new/list_question", call -> {
            JsonObject store = store(server, call);
            JsonObject school = school(server, call);
            String question = call.required("uuid", "请选择题目");
            int teacherId = ExerciseApis.teacherId(server, call);
            JsonArray list = new JsonArray();
            for (JsonElement e : store.getAsJsonArray("relations")) {
                JsonObject r = e.getAsJsonObject();
                if (r.get("question_uuid").getAsString().equals(question)) {
                    JsonObject weike = weike(store, r.get("weike_uuid").getAsString());
                    JsonObject item = new JsonObject();
                    item.addProperty("teacher_name", teacherName(server, school, weike));
                    item.addProperty("created", new SimpleDateFormat("yyyy-MM-dd HH:mm")
                            .format(new Date(weike.get("created").getAsLong() * 1000)));
                    item.add("play_count", weike.get("play_count"));
                    item.addProperty("power", weike.get("teacher_id").getAsInt() == teacherId ? 1 : 0);
                    item.add("source", weike.get("source"));
                    item.add("uuid", weike.get("uuid"));
                    list.add(item);
                }
            }
            if (list.size() == 0) {
                throw new SchoolServer.Refused(0, "暂无微课程");
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return data;
        });
        server.api("weike_new/details", call -> {
            JsonObject weike = weike(store(server, call), call.required("uuid", "请选择微课"));
            weike.addProperty("play_count", weike.get("play_count").getAsInt() + 1);
            JsonObject data = new JsonObject();
            data.add("source", weike.get("source"));
            data.add("local_key", weike.get("local_key"));
            data.add("file_url", weike.get("file_url"));
            return data;
        });
        server.api("weike_new/del", call -> {
            JsonObject store = store(server, call);
            JsonObject weike = weike(store, call.required("uuid", "请选择微课"));
            if (weike.get("teacher_id").getAsInt() != ExerciseApis.teacherId(server, call)) {
                throw new SchoolServer.Refused(-1, "只能删除自己添加的微课");
            }
            store.getAsJsonArray("weikes").remove(weike);
            for (Iterator<JsonElement> it = store.getAsJsonArray("relations").iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("weike_uuid").getAsString().equals(weike.get("uuid").getAsString())) {
                    it.remove();
                }
            }
            return new JsonObject();
        });
    }

    private static JsonObject store(SchoolServer server, Call call) {
        JsonObject module = server.module("weike");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            module.add(code, new JsonObject());
        }
        JsonObject store = module.getAsJsonObject(code);
        for (String list : new String[]{"knowledge", "weikes", "relations"}) {
            server.array(store, list);
        }
        return store;
    }

    private static JsonObject school(SchoolServer server, Call call) {
        return server.school(call.school().schoolCode);
    }

    private static JsonObject weike(JsonObject store, String uuid) {
        for (JsonElement e : store.getAsJsonArray("weikes")) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        throw new SchoolServer.Refused(-1, "微课不存在");
    }

    private static boolean about(JsonObject weike, List<String> knowledgeIds) {
        for (JsonElement id : weike.getAsJsonArray("knowledge_ids")) {
            if (knowledgeIds.contains(id.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String knowledgeNames(JsonObject store, JsonObject weike) {
        StringBuilder names = new StringBuilder();
        for (JsonElement id : weike.getAsJsonArray("knowledge_ids")) {
            for (JsonElement e : store.getAsJsonArray("knowledge")) {
                if (e.getAsJsonObject().get("knowledge_id").getAsInt() == id.getAsInt()) {
                    names.append(names.length() > 0 ? "、" : "").append(e.getAsJsonObject().get("knowledge_name").getAsString());
                }
            }
        }
        return names.toString();
    }

    private static String teacherName(SchoolServer server, JsonObject school, JsonObject weike) {
        return ExerciseApis.name(server, school, "teachers", "teacher_id", weike.get("teacher_id").getAsInt(), "name");
    }
}
