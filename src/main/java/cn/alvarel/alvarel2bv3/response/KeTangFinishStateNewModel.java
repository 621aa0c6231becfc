/*
 * List of per-student results. Each entry is Serializable and holds the name, a right_rate string,
 * an Integer answers list and a pic list.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Students' results of an exercise in class.
 */
public class KeTangFinishStateNewModel {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity implements Serializable {
        private String student_name;
        private String right_rate;
        private List<Integer> answers;
        private List<String> pic;
        /**
         * expand has only a getter, so it stays false unless filled from outside the class.
         */
        private boolean expand;

        public String getStudent_name() {
            return student_name;
        }

        public String getRight_rate() {
            return right_rate;
        }

        public List<Integer> getAnswers() {
            return answers;
        }

        public List<String> getPic() {
            return pic;
        }

        public boolean isExpand() {
            return expand;
        }
    }
}
