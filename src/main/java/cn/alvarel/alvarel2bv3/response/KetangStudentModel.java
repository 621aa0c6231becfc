/*
 * Class roster. Each student has an int id, sex and a picture string. Only name can be changed
 * after loading.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Students of a class in the classroom analysis.
 */
public class KetangStudentModel {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private int student_id;
        private String name;
        private int sex;
        private String picture;
        /**
         * sequence_no is a String, so sorting by it orders as text: "10" sorts before "9".
         */
        private String sequence_no;

        public int getStudent_id() {
            return student_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getSex() {
            return sex;
        }

        public String getPicture() {
            return picture;
        }

        public String getSequence_no() {
            return sequence_no;
        }
    }
}
