/*
 * Carries a flat list of functions and a list of grades, each grade holding its name, its classes
 * and an export flag that is the only field writable after filling.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Class card management: the school functions and the classes by grade.
 */
public class ClassCardMenuModel {
    private List<MenuBean> menu;
    /**
     * Gson reads the JSON key class into this field, because class is a reserved word in Java and
     * cannot name a field.
     */
    @SerializedName("class")
    private List<ClassBeanX> classX;

    public List<MenuBean> getMenu() {
        return menu;
    }

    public List<ClassBeanX> getClassX() {
        return classX;
    }

    public static class MenuBean {
        private int function_id;
        private String function_name;

        public int getFunction_id() {
            return function_id;
        }

        public String getFunction_name() {
            return function_name;
        }
    }

    public static class ClassBeanX {
        private String grade_name;
        /**
         * The same mapping applies one level down: each grade's own class key lands here as its
         * list of classes.
         */
        @SerializedName("class")
        private List<ClassBean> classX;
        /**
         * Starts false and changes only through setExport.
         */
        private boolean export;

        public String getGrade_name() {
            return grade_name;
        }

        public List<ClassBean> getClassX() {
            return classX;
        }

        public boolean isExport() {
            return export;
        }

        public void setExport(boolean export) {
            this.export = export;
        }

        public static class ClassBean {
            private String class_id;
            private String class_name;

            public String getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }
        }
    }
}
