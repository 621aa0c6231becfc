package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Students' judgement of one lesson question (judge 1 right, 0 wrong, else unknown).
 */
public class KeTangDetFenxiModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String name;
        private int judge;

        public String getName() {
            return name;
        }

        public int getJudge() {
            return judge;
        }
    }
}
