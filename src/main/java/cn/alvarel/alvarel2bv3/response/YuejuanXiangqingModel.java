/*
 * Read-only tree of subjects. Each subject holds counts, int type, mode and is_addition fields, a
 * flat item list, a question group with nested groups, and a teacher list. Teacher entries (a name
 * and an avatar string) appear at three levels: on a subject, on a flat item and on a group. Each
 * level has its own nested class, and the two named MarkingTeacherEntityX are different types.
 * Code must therefore qualify them by their enclosing class and cannot pass one where the other is
 * expected. Lists stay null until filled from outside these methods.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class YuejuanXiangqingModel {
    private List<SubjectEntity> subject;

    public List<SubjectEntity> getSubject() {
        return subject;
    }

    public static class SubjectEntity {
        private String name;
        private int count;
        private int marking_count;
        private int is_addition;
        private int type;
        private int mode;
        private List<ItemEntityXX> item;
        private QuestionGroupEntity question_group;
        private List<MarkingTeacherEntity> marking_teacher;

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }

        public int getMarking_count() {
            return marking_count;
        }

        public int getIs_addition() {
            return is_addition;
        }

        public int getType() {
            return type;
        }

        public int getMode() {
            return mode;
        }

        public List<ItemEntityXX> getItem() {
            return item;
        }

        public QuestionGroupEntity getQuestion_group() {
            return question_group;
        }

        public List<MarkingTeacherEntity> getMarking_teacher() {
            return marking_teacher;
        }

        /**
         * Flat item of a subject. Besides its int id and String number it has is_choose, its own
         * count and marking_count, and its own teachers, unlike the slimmer ItemEntityX inside a
         * group.
         */
        public static class ItemEntityXX {
            private int id;
            private String number;
            private int is_choose;
            private int count;
            private int marking_count;
            private List<MarkingTeacherEntityX> marking_teacher;

            public int getId() {
                return id;
            }

            public String getNumber() {
                return number;
            }

            public int getIs_choose() {
                return is_choose;
            }

            public int getCount() {
                return count;
            }

            public int getMarking_count() {
                return marking_count;
            }

            public List<MarkingTeacherEntityX> getMarking_teacher() {
                return marking_teacher;
            }

            public static class MarkingTeacherEntityX {
                private String name;
                private String avatar;

                public String getName() {
                    return name;
                }

                public String getAvatar() {
                    return avatar;
                }
            }
        }

        /**
         * Teacher of the whole subject. It has the same fields as the item and group teacher
         * classes but cannot be assigned to either of them.
         */
        public static class MarkingTeacherEntity {
            private String name;
            private String avatar;

            public String getName() {
                return name;
            }

            public String getAvatar() {
                return avatar;
            }
        }

        /**
         * Wraps a single list of groups, so reaching a group takes getQuestion_group().getGroup().
         * A null question_group makes that chain throw a NullPointerException.
         */
        public static class QuestionGroupEntity {
            private List<GroupEntity> group;

            public List<GroupEntity> getGroup() {
                return group;
            }

            /**
             * One group: its two counts, the items it holds and the teachers assigned to it.
             */
            public static class GroupEntity {
                private int count;
                private int marking_count;
                private List<ItemEntityX> item;
                private List<MarkingTeacherEntityX> marking_teacher;

                public int getCount() {
                    return count;
                }

                public int getMarking_count() {
                    return marking_count;
                }

                public List<ItemEntityX> getItem() {
                    return item;
                }

                public List<MarkingTeacherEntityX> getMarking_teacher() {
                    return marking_teacher;
                }

                /**
                 * Group item with an int select value where the flat item has is_choose. Both
                 * kinds carry an int id and a String number.
                 */
                public static class ItemEntityX {
                    private int id;
                    private int select;
                    private String number;

                    public int getId() {
                        return id;
                    }

                    public int getSelect() {
                        return select;
                    }

                    public String getNumber() {
                        return number;
                    }
                }

                /**
                 * Same name and avatar shape as the other teacher classes, but nested under
                 * GroupEntity as a separate type.
                 */
                public static class MarkingTeacherEntityX {
                    private String name;
                    private String avatar;

                    public String getName() {
                        return name;
                    }

                    public String getAvatar() {
                        return avatar;
                    }
                }
            }
        }
    }
}
