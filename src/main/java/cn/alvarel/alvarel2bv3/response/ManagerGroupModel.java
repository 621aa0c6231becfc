/*
 * Holds a read-only tree of groups. Each group lists detail rows for one grade, course and class,
 * and each row lists items with an id, name, parameter and url. Every type has getters only, and
 * none is Serializable. ManagerMenuModel takes these same values as separate constructor
 * arguments, so a flat menu list can be built by walking group, then detail, then item.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class ManagerGroupModel {
    private List<GroupEntity> group;

    public List<GroupEntity> getGroup() {
        return group;
    }

    public static class GroupEntity {
        private int group_id;
        private String group_name;
        /**
         * A group may hold several detail rows, and each row fixes one grade, course and class
         * combination.
         */
        private List<DetailEntity> detail;

        public int getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public List<DetailEntity> getDetail() {
            return detail;
        }

        public static class DetailEntity {
            private int grade_id;
            private String grade_name;
            private int course_id;
            private String course_name;
            private int class_id;
            private String class_name;
            private List<ItemListEntity> item_list;

            public int getGrade_id() {
                return grade_id;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public int getCourse_id() {
                return course_id;
            }

            public String getCourse_name() {
                return course_name;
            }

            public int getClass_id() {
                return class_id;
            }

            public String getClass_name() {
                return class_name;
            }

            public List<ItemListEntity> getItem_list() {
                return item_list;
            }

            public static class ItemListEntity {
                private int item_id;
                private String item_name;
                /**
                 * parameter and url are kept as the raw Strings received, with no parsing or
                 * validation.
                 */
                private String parameter;
                private String url;

                public int getItem_id() {
                    return item_id;
                }

                public String getItem_name() {
                    return item_name;
                }

                public String getParameter() {
                    return parameter;
                }

                public String getUrl() {
                    return url;
                }
            }
        }
    }
}
