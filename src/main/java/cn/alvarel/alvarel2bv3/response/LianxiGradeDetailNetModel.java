/*
 * Read-only tree of question groups. Each group has a type id, a name, an int number, and entries
 * with number, accuracy, weike, uuid, per-class details and child entries. Child entries repeat
 * the parent's fields except for children of their own, and use their own DetailsEntity type.
 * There are no setters or initializers, so every list is null until filled.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiGradeDetailNetModel {
    private List<QuestionEntity> question;

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public static class QuestionEntity {
        private int type_id;
        /**
         * The group-level number is an int, while the entry-level number below is a String.
         */
        private int number;
        private String type_name;
        private List<ListEntity> list;

        public int getType_id() {
            return type_id;
        }

        public int getNumber() {
            return number;
        }

        public String getType_name() {
            return type_name;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity {
            private String number;
            private String accuracy;
            private String weike;
            private String uuid;
            private List<DetailsEntity> details;
            /**
             * Null when absent, so check before iterating.
             */
            private List<ChildEntity> child;

            public String getNumber() {
                return number;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public String getWeike() {
                return weike;
            }

            public String getUuid() {
                return uuid;
            }

            public List<DetailsEntity> getDetails() {
                return details;
            }

            public List<ChildEntity> getChild() {
                return child;
            }

            /**
             * Details of a top-level entry: a class name and its accuracy text.
             */
            public static class DetailsEntity {
                private String class_name;
                private String accuracy;

                public String getClass_name() {
                    return class_name;
                }

                public String getAccuracy() {
                    return accuracy;
                }
            }

            public static class ChildEntity {
                private String number;
                private String accuracy;
                private String weike;
                private String uuid;
                private List<DetailsEntity> details;

                public String getNumber() {
                    return number;
                }

                public String getAccuracy() {
                    return accuracy;
                }

                public String getWeike() {
                    return weike;
                }

                public String getUuid() {
                    return uuid;
                }

                public List<DetailsEntity> getDetails() {
                    return details;
                }

                /**
                 * Has the same fields as the outer DetailsEntity but is a distinct type, so a list
                 * of one cannot be assigned to a field of the other without copying.
                 */
                public static class DetailsEntity {
                    private String class_name;
                    private String accuracy;

                    public String getClass_name() {
                        return class_name;
                    }

                    public String getAccuracy() {
                        return accuracy;
                    }
                }
            }
        }
    }
}
