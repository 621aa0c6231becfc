/*
 * Read-only tree: a list of details, each with an int status and a list of students. Each student
 * has a String sequence number, a name, an int if_late field and two string lists, answer and
 * correct. Nothing here ties those two lists to the same length, so code that pairs them by index
 * must check both sizes.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class ZongHeLiuLanResponse {
    private List<DetailsBean> details;

    public List<DetailsBean> getDetails() {
        return details;
    }

    public static class DetailsBean {
        private int status;
        private List<StudentBean> student;

        public int getStatus() {
            return status;
        }

        public List<StudentBean> getStudent() {
            return student;
        }

        public static class StudentBean {
            private String sequence_no;
            private String name;
            private int if_late;
            private List<String> answer;
            private List<String> correct;

            public String getSequence_no() {
                return sequence_no;
            }

            public String getName() {
                return name;
            }

            public int getIf_late() {
                return if_late;
            }

            public List<String> getAnswer() {
                return answer;
            }

            public List<String> getCorrect() {
                return correct;
            }
        }
    }
}
