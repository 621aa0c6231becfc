/*
 * Courses, each with an int course_id, a name, and a record list of classes. Each class has an int
 * class_id and a name.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Courses with their classes that have classroom exercises.
 */
public class KeTangLianXiListResponse {
    private List<ExerciseRecordBean> exercise_record;

    public List<ExerciseRecordBean> getExercise_record() {
        return exercise_record;
    }

    public static class ExerciseRecordBean {
        private int course_id;
        private String course_name;
        private List<RecordBean> record;

        public int getCourse_id() {
            return course_id;
        }

        public String getCourse_name() {
            return course_name;
        }

        public List<RecordBean> getRecord() {
            return record;
        }

        /**
         * Record entry: an int class_id with its display name.
         */
        public static class RecordBean {
            private int class_id;
            private String name;

            public int getClass_id() {
                return class_id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
