/*
 * Nested page: exercise_detail holds pagenation.total and the exercises of this page. Each
 * exercise has an int id, and its title, times and counts are strings.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * One page of the exercises of a class in class.
 */
public class KeTangExerciseDetailModel {
    private ExerciseDetailBean exercise_detail;

    public ExerciseDetailBean getExercise_detail() {
        return exercise_detail;
    }

    public static class ExerciseDetailBean {
        private PagenationBean pagenation;
        private List<ExercisesBean> exercises;

        public PagenationBean getPagenation() {
            return pagenation;
        }

        public List<ExercisesBean> getExercises() {
            return exercises;
        }

        public static class PagenationBean {
            /**
             * The page keeps only the total as an int. It is 0 when not filled.
             */
            private int total;

            public int getTotal() {
                return total;
            }
        }

        public static class ExercisesBean {
            private int exercise_id;
            private String title;
            private String times;
            /**
             * The submit, unsubmit and right counts are Strings, so they must be parsed before
             * arithmetic. Adding "12" and "3" as strings gives "123", not 15.
             */
            private String submit_Count;
            private String unsubmit_Count;
            private String right_Count;

            public int getExercise_id() {
                return exercise_id;
            }

            public String getTitle() {
                return title;
            }

            public String getTimes() {
                return times;
            }

            public String getSubmit_Count() {
                return submit_Count;
            }

            public String getUnsubmit_Count() {
                return unsubmit_Count;
            }

            public String getRight_Count() {
                return right_Count;
            }
        }
    }
}
