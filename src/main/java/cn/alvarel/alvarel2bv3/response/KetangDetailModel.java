package cn.alvarel.alvarel2bv3.response;

/**
 * A lesson's summary, screen recording keys and course standards.
 */
public class KetangDetailModel {
    private String summary;
    private String record_key;
    private String course_standard_ids;

    public String getSummary() {
        return summary;
    }

    public String getRecord_key() {
        return record_key;
    }

    public String getCourse_standard_ids() {
        return course_standard_ids;
    }
}
