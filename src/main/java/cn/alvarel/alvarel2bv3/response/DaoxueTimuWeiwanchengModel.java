package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Names of the students who have not finished a guided-learning lesson.
 */
public class DaoxueTimuWeiwanchengModel {
    private List<String> students;

    public List<String> getStudents() {
        return students;
    }
}
