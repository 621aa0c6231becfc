/*
 * Holds grades, each with its classes, plus a list of colour strings; grades and classes carry
 * select flags, and grades also an export flag, all starting false. The outer class and the grade
 * and class entries implement Serializable, so a filled object can pass through Java serialization
 * as a whole. ColorBean does not implement it; it is built directly from a colour string and a
 * select flag rather than filled. Besides those flags, only a class name has a setter.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.List;

/**
 * Classes a class card notice can be published to, and the welcome screen colours.
 */
public class ClassCardObjectModel implements Serializable {
    private List<GradeBean> grade;
    /**
     * Plain strings; nothing in this class turns them into ColorBean objects.
     */
    private List<String> color;

    public List<GradeBean> getGrade() {
        return grade;
    }

    public List<String> getColor() {
        return color;
    }

    public static class GradeBean implements Serializable {
        private String grade_name;
        private List<ClassListBean> class_list;
        private boolean select;
        private boolean export;

        public String getGrade_name() {
            return grade_name;
        }

        public List<ClassListBean> getClass_list() {
            return class_list;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }

        public boolean isExport() {
            return export;
        }

        public void setExport(boolean export) {
            this.export = export;
        }

        public static class ClassListBean implements Serializable {
            private int class_id;
            private String class_name;
            private boolean select;

            public int getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }

            /**
             * The class name can be replaced after filling, unlike the class id, which has no
             * setter.
             */
            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }

    public static class ColorBean {
        private String color;
        private boolean select;

        public ColorBean(String color, boolean select) {
            this.color = color;
            this.select = select;
        }

        public String getColor() {
            return color;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
