package cn.alvarel.alvarel2bv3.response;

/**
 * The teacher's remark on a lesson question.
 */
public class KeTangMarkModel {
    private String summary;

    public String getSummary() {
        return summary;
    }
}
