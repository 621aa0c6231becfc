/*
 * Students grouped by area name. Only StudentEntity is Serializable, not the area list or the
 * outer model.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Student statistics of a lesson by area.
 */
public class KetangStuModel2 {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String csi_area_name;
        private List<StudentEntity> student;

        public String getCsi_area_name() {
            return csi_area_name;
        }

        public List<StudentEntity> getStudent() {
            return student;
        }

        public static class StudentEntity implements Serializable {
            private String name;
            /**
             * right, right_rate and csi are all Strings and must be parsed before numeric use.
             */
            private String right;
            private String right_rate;
            private String csi;
            private String explain;

            public String getName() {
                return name;
            }

            public String getRight() {
                return right;
            }

            public String getRight_rate() {
                return right_rate;
            }

            public String getCsi() {
                return csi;
            }

            public String getExplain() {
                return explain;
            }
        }
    }
}
