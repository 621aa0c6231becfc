/*
 * Part of the stand-in school server: physical fitness tests (physical/*). Each school's test items (by grade,
 * and by sex where boys and girls differ: 0 both, 1 boys, 2 girls) and the grades each student was tested in.
 * The reports themselves are web pages of the platform.
 */
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class FitnessApis {

    static void register(final SchoolServer server) {
        server.api("physical/grade_tab", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            call.required("grade_id", "缺少年级");
            int gradeId = call.intParam("grade_id", 0);
            if (InterestApis.byId(school.getAsJsonArray("grades"), "grade_id", gradeId) == null) {
                throw new SchoolServer.Refused(-1, "年级不存在");
            }
            int sex = call.intParam("sex", 0);
            JsonArray list = new JsonArray();
            for (JsonElement i : store.getAsJsonArray("items")) {
                JsonObject item = i.getAsJsonObject();
                int itemSex = item.get("sex").getAsInt();
                if (InterestApis.contains(item.getAsJsonArray("grade_ids"), gradeId) && (itemSex == 0 || itemSex == sex)) {
                    JsonObject entry = new JsonObject();
                    entry.add("id", item.get("id"));
                    entry.add("name", item.get("name"));
                    list.add(entry);
                }
            }
            return InterestApis.listOrNone(list, "暂无体测项目");
        });
        server.api("physical/personal_score_grade_tab", call -> {
            JsonObject store = store(server, call);
            JsonObject school = server.school(call.school().schoolCode);
            int studentId = InterestApis.student(school, call.intParam("student_id", 0)).get("student_id").getAsInt();
            JsonArray list = new JsonArray();
            for (JsonElement g : school.getAsJsonArray("grades")) {
                JsonObject grade = g.getAsJsonObject();
                for (JsonElement t : store.getAsJsonArray("tested")) {
                    JsonObject tested = t.getAsJsonObject();
                    if (tested.get("student_id").getAsInt() == studentId
                            && tested.get("grade_id").getAsInt() == grade.get("grade_id").getAsInt()) {
                        list.add(grade);
                        break;
                    }
                }
            }
            return InterestApis.listOrNone(list, "暂无体测成绩");
        });
    }

    private static JsonObject store(SchoolServer server, Call call) {
        JsonObject module = server.module("physical");
        String code = call.school().schoolCode;
        if (!module.has(code)) {
            throw new SchoolServer.Refused(0, "本校暂无体测数据");
        }
        return module.getAsJsonObject(code);
    }
}
