/*
 * Serializable tree of question results. It starts with an order list of string lists, then
 * question groups by type id and name. Each group entry carries a number, accuracy, weike, uuid, a
 * multiple value, a scoring string, per-class details and child entries shaped like their parent.
 * Because the tree is Serializable, an instance can pass whole through Java serialization, and
 * every nested type must stay Serializable or writing fails with NotSerializableException. Values
 * are read only through getters, except that ChildEntity can also be built by its constructors.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LianxiDetailNetModel implements Serializable {
    /**
     * Each class pins serialVersionUID to 1L so that data serialized earlier still reads after
     * compatible field changes. Changing the value makes those reads fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    /**
     * A list of lists; both levels can be null if not filled.
     */
    private List<List<String>> order;
    private List<QuestionEntity> question;

    public List<List<String>> getOrder() {
        return order;
    }

    public List<QuestionEntity> getQuestion() {
        return question;
    }

    public static class QuestionEntity implements Serializable {
        private static final long serialVersionUID = 1L;
        private int type_id;
        private String type_name;
        private List<ListEntity> list;

        public int getType_id() {
            return type_id;
        }

        public String getType_name() {
            return type_name;
        }

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity implements Serializable {
            private static final long serialVersionUID = 1L;
            private String number;
            private String accuracy;
            private String weike;
            private String uuid;
            private int multiple;
            private String scoring;
            private List<DetailsEntity> details;
            /**
             * Starts as an empty list, so getChild() is not null unless the field is overwritten
             * from outside; details, by contrast, starts null.
             */
            private List<ChildEntity> child = new ArrayList<>();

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

            public int getMultiple() {
                return multiple;
            }

            public String getScoring() {
                return scoring;
            }

            public List<DetailsEntity> getDetails() {
                return details;
            }

            public List<ChildEntity> getChild() {
                return child;
            }

            /**
             * Used by both ListEntity and ChildEntity: a class name with its accuracy text.
             */
            public static class DetailsEntity implements Serializable {
                private static final long serialVersionUID = 1L;
                private String class_name;
                private String accuracy;

                public String getClass_name() {
                    return class_name;
                }

                public String getAccuracy() {
                    return accuracy;
                }
            }

            /**
             * Has the same fields as its parent entry but no child list of its own, so the tree is
             * at most two entry levels deep.
             */
            public static class ChildEntity implements Serializable {
                private static final long serialVersionUID = 1L;
                private String number;
                private String accuracy;
                private String weike;
                private String uuid;
                private int multiple;
                private List<DetailsEntity> details;
                private String scoring;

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

                public int getMultiple() {
                    return multiple;
                }

                public List<DetailsEntity> getDetails() {
                    return details;
                }

                public String getScoring() {
                    return scoring;
                }

                /**
                 * Leaves every field at its default: null strings and lists, and 0 for multiple.
                 */
                public ChildEntity() {
                }

                /**
                 * Leaves details and scoring null; use the longer constructor when those values
                 * are known.
                 */
                public ChildEntity(String number, String accuracy, String weike, String uuid, int multiple) {
                    this.number = number;
                    this.accuracy = accuracy;
                    this.weike = weike;
                    this.uuid = uuid;
                    this.multiple = multiple;
                }

                public ChildEntity(String number, String accuracy, String weike, String uuid, int multiple, List<DetailsEntity> details, String scoring) {
                    // Sets the first five fields through the shorter constructor, then the last
                    // two, so both constructors assign the shared fields the same way.
                    this(number, accuracy, weike, uuid, multiple);
                    this.details = details;
                    this.scoring = scoring;
                }
            }
        }
    }
}
