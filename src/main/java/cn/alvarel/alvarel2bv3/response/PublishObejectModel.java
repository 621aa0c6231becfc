/*
 * Models a grade → course → class → group tree for an expandable multi-type list. Each CourseBean
 * holds four lists of ClassListBean. Each ClassListBean is an AbstractExpandableItem whose
 * sub-items are GroupListBean, and class rows report item type 1 while group rows report 2, so an
 * adapter can render them differently. Each class and group keeps its own selection state in a
 * public isSelect field with accessors.
 */
package cn.alvarel.alvarel2bv3.response;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.ArrayList;
import java.util.List;

public class PublishObejectModel {
    private List<GradeBean> grade;

    public List<GradeBean> getGrade() {
        return grade;
    }

    public static class GradeBean {
        private int grade_id;
        private String grade_name;
        private List<CourseBean> course;

        public int getGrade_id() {
            return grade_id;
        }

        public String getGrade_name() {
            return grade_name;
        }

        public List<CourseBean> getCourse() {
            return course;
        }

        public static class CourseBean {
            private int course_id;
            private String course_name;
            /**
             * All four class lists start as empty ArrayLists, so their getters return an empty
             * list, not null, unless something assigns these fields.
             */
            private List<ClassListBean> class_list = new ArrayList<>();
            private List<ClassListBean> layeredclass_list = new ArrayList<>();
            private List<ClassListBean> is_danger = new ArrayList<>();
            private List<ClassListBean> is_xuanxiu = new ArrayList<>();

            public int getCourse_id() {
                return course_id;
            }

            public String getCourse_name() {
                return course_name;
            }

            public List<ClassListBean> getClass_list() {
                return class_list;
            }

            public List<ClassListBean> getLayeredclass_list() {
                return layeredclass_list;
            }

            public List<ClassListBean> getIs_danger() {
                return is_danger;
            }

            public List<ClassListBean> getIs_xuanxiu() {
                return is_xuanxiu;
            }

            /**
             * AbstractExpandableItem supplies the sub-item list and the expanded flag. group_list
             * is a separate field, and nothing here copies it into the sub-items, so expanding a
             * class shows only groups added through the inherited sub-item methods.
             */
            public static class ClassListBean extends AbstractExpandableItem<ClassListBean.GroupListBean> implements MultiItemEntity {
                private int class_id;
                private String class_name;
                private List<GroupListBean> group_list;

                public int getClass_id() {
                    return class_id;
                }

                public String getClass_name() {
                    return class_name;
                }

                public List<GroupListBean> getGroup_list() {
                    return group_list;
                }

                /**
                 * The public field and isSelect()/setSelect() read and write the same value, which
                 * defaults to false.
                 */
                public boolean isSelect;

                public boolean isSelect() {
                    return isSelect;
                }

                public void setSelect(boolean select) {
                    isSelect = select;
                }

                @Override
                public int getItemType() {
                    // Class rows always report 1 and group rows 2, so an adapter using these types
                    // must register a layout for both values.
                    return 1;
                }

                /**
                 * Leaf rows of the tree. This type does not extend AbstractExpandableItem, so a
                 * group has no sub-items of its own.
                 */
                public static class GroupListBean implements MultiItemEntity {
                    private int class_group_id;
                    private String class_group_name;

                    public int getClass_group_id() {
                        return class_group_id;
                    }

                    public String getClass_group_name() {
                        return class_group_name;
                    }

                    /**
                     * Selection flag for one group, kept apart from its class's flag, so selecting
                     * a class does not change its groups here.
                     */
                    public boolean isSelect;

                    public boolean isSelect() {
                        return isSelect;
                    }

                    public void setSelect(boolean select) {
                        isSelect = select;
                    }

                    @Override
                    public int getItemType() {
                        // Fixed type 2 for group rows, distinct from the 1 used by class rows.
                        return 2;
                    }
                }
            }
        }
    }
}
