/*
 * Read-only snapshot of a detail header. It holds who created it (teacher name, sex, avatar), its
 * content and timestamps, integer flags, pictures, attachments, and an object tree grouping class
 * entries by grade. Every field has only a getter, so nothing in these classes writes a value, and
 * fields stay at their defaults (0 or null) unless filled by direct field access. A reader walks
 * getObject(), then getList() for the grade entries, then getClass_list() for each grade's
 * classes.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianXiDetailHeadModel {
    private int allow_edit;
    private String resource_hash;
    private int status;
    private String teacher_name;
    private int sex;
    private String avatar;
    /**
     * created, start_time and end_time are long, while push_time below is an int.
     */
    private long created;
    private String content;
    private long start_time;
    private long end_time;
    private int need_correct;
    private int exist_late;
    private int push_time;
    private int if_show;
    private int course_id;
    private int group_id;
    private int is_layered;
    /**
     * Both lists are null when never filled, so callers must check before iterating.
     */
    private List<String> picture;
    private List<AttachmentEntity> attachment;
    private ObjectEntity object;

    public int getAllow_edit() {
        return allow_edit;
    }

    public String getResource_hash() {
        return resource_hash;
    }

    public int getStatus() {
        return status;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public int getSex() {
        return sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getCreated() {
        return created;
    }

    public String getContent() {
        return content;
    }

    public long getStart_time() {
        return start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public int getNeed_correct() {
        return need_correct;
    }

    public int getExist_late() {
        return exist_late;
    }

    public int getPush_time() {
        return push_time;
    }

    public int getIf_show() {
        return if_show;
    }

    public int getCourse_id() {
        return course_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public int getIs_layered() {
        return is_layered;
    }

    public List<String> getPicture() {
        return picture;
    }

    public List<AttachmentEntity> getAttachment() {
        return attachment;
    }

    public ObjectEntity getObject() {
        return object;
    }

    /**
     * One attached file. fsize is text, so it must be parsed before any numeric comparison.
     */
    public static class AttachmentEntity {
        private String address;
        private String fname;
        private String fsize;
        private String ftype;

        public String getAddress() {
            return address;
        }

        public String getFname() {
            return fname;
        }

        public String getFsize() {
            return fsize;
        }

        public String getFtype() {
            return ftype;
        }
    }

    /**
     * object_type is stored beside a list of grade groups, and nothing here ties the shape of the
     * list to the type value.
     */
    public static class ObjectEntity {
        private int object_type;
        private List<ListEntity> list;

        public int getObject_type() {
            return object_type;
        }

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * One grade name with its list of classes.
         */
        public static class ListEntity {
            private String grade_name;
            private List<ClassListEntity> class_list;

            public String getGrade_name() {
                return grade_name;
            }

            public List<ClassListEntity> getClass_list() {
                return class_list;
            }

            /**
             * Leaf of the tree: an int class id and its display name.
             */
            public static class ClassListEntity {
                private int class_id;
                private String class_name;

                public int getClass_id() {
                    return class_id;
                }

                public String getClass_name() {
                    return class_name;
                }
            }
        }
    }
}
