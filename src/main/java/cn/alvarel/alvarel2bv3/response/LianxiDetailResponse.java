/*
 * Read-only description of one item. It covers edit permission, type, content, course and teacher
 * names, an int time window, question count, several integer flags, a score, answer strings, a
 * resource list and a target tree. The target tree runs from ObjectBean to grade entries to class
 * entries to group entries, reached through getList, getClass_list and getGroup_list in turn.
 * Outer fields have getters only and stay at their defaults (0, 0.0 or null) unless filled by
 * field access. DetailsBean is the only nested type with setters and constructors.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiDetailResponse {
    private int allow_edit;
    private int type;
    private String content;
    private String course_name;
    private String teacher_name;
    /**
     * start_time and end_time are int, so they cannot hold values above 2147483647.
     */
    private int start_time;
    private int end_time;
    private int question_num;
    private int need_correct;
    private int have_stem;
    private int answer_show;
    /**
     * The only floating-point field; as a double, a value like 7.5 keeps its fraction.
     */
    private double score;
    private List<String> answer;
    private List<ResourceBean> resource;
    private ObjectBean object;

    public int getAllow_edit() {
        return allow_edit;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getQuestion_num() {
        return question_num;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    public int getHave_stem() {
        return have_stem;
    }

    public int getAnswer_show() {
        return answer_show;
    }

    public double getScore() {
        return score;
    }

    public List<String> getAnswer() {
        return answer;
    }

    public List<ResourceBean> getResource() {
        return resource;
    }

    public ObjectBean getObject() {
        return object;
    }

    /**
     * object_type is stored beside the grade list, and nothing in the class links the two.
     */
    public static class ObjectBean {
        private int object_type;
        private List<ListBean> list;

        public int getObject_type() {
            return object_type;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private int grade_id;
            private String grade_name;
            private List<ClassListBean> class_list;

            public int getGrade_id() {
                return grade_id;
            }

            public String getGrade_name() {
                return grade_name;
            }

            public List<ClassListBean> getClass_list() {
                return class_list;
            }

            /**
             * Each class entry can hold a group list, which is null when absent.
             */
            public static class ClassListBean {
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

                public static class GroupListBean {
                    private int class_group_id;
                    private String class_group_name;

                    public int getClass_group_id() {
                        return class_group_id;
                    }

                    public String getClass_group_name() {
                        return class_group_name;
                    }
                }

                /**
                 * A name and a count with setters, so instances can be built and changed by hand
                 * rather than only read.
                 */
                public static class DetailsBean {
                    private String name;
                    private int count;

                    public String getName() {
                        return name;
                    }

                    public void setName(String name) {
                        this.name = name;
                    }

                    public int getCount() {
                        return count;
                    }

                    public void setCount(int count) {
                        this.count = count;
                    }

                    /**
                     * Leaves name null and count 0.
                     */
                    public DetailsBean() {
                    }

                    /**
                     * Sets only the name; count stays 0 until setCount is called, e.g. new
                     * DetailsBean("a") followed by setCount(4).
                     */
                    public DetailsBean(String name) {
                        this.name = name;
                    }
                }
            }
        }
    }

    /**
     * A file reference: title, key, type, size as a long, a sha1 string and an int m3u8 field.
     */
    public static class ResourceBean {
        private String title;
        private String file_key;
        private String file_type;
        /**
         * A long size can hold values above 2147483647 bytes, which an int could not.
         */
        private long file_size;
        private String sha1;
        private int m3u8;

        public String getTitle() {
            return title;
        }

        public String getFile_key() {
            return file_key;
        }

        public String getFile_type() {
            return file_type;
        }

        public long getFile_size() {
            return file_size;
        }

        public String getSha1() {
            return sha1;
        }

        public int getM3u8() {
            return m3u8;
        }
    }
}
