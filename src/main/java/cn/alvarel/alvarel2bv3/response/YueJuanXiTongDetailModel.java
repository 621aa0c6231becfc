/*
 * Read-only detail tree: two header strings and a list of entries. Each entry has int settings,
 * two plain string lists of teacher names and a question list. Each question holds items, and each
 * item holds children that carry only a name, so a full walk runs from the model to an entry, a
 * question, an item and a child.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class YueJuanXiTongDetailModel {
    private String marking_name;
    private String course_name;
    private List<ListEntity> list;

    public String getMarking_name() {
        return marking_name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * One entry. marking_mode, marking_count, problem and arbitration are plain ints, and the two
     * teacher lists hold names as strings rather than objects.
     */
    public static class ListEntity {
        private String name;
        private int marking_mode;
        private int marking_count;
        private int problem;
        private int arbitration;
        private List<String> marking_teacher_list;
        private List<String> question_leader_list;
        private List<QuestionEntity> question;

        public String getName() {
            return name;
        }

        public int getMarking_mode() {
            return marking_mode;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public int getProblem() {
            return problem;
        }

        public int getArbitration() {
            return arbitration;
        }

        public List<String> getMarking_teacher_list() {
            return marking_teacher_list;
        }

        public List<String> getQuestion_leader_list() {
            return question_leader_list;
        }

        public List<QuestionEntity> getQuestion() {
            return question;
        }

        /**
         * question_number is a String, so sorting by it compares text: "10" comes before "2".
         */
        public static class QuestionEntity {
            private String question_number;
            private List<ItemEntity> item;

            public String getQuestion_number() {
                return question_number;
            }

            public List<ItemEntity> getItem() {
                return item;
            }

            public static class ItemEntity {
                private String item_name;
                private List<ChildEntity> child;

                public String getItem_name() {
                    return item_name;
                }

                public List<ChildEntity> getChild() {
                    return child;
                }

                /**
                 * Leaf of the tree, with a single name and no further nesting.
                 */
                public static class ChildEntity {
                    private String item_name;

                    public String getItem_name() {
                        return item_name;
                    }
                }
            }
        }
    }
}
