/*
 * Holds one response listing a class's guided-learning lessons: a last_id value plus one
 * CurriculaEntity per lesson. The fields have no setters, so they take values only when a
 * deserializer writes them, and curricula stays null unless the data supplies it.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Lessons of a guided-learning special for a class.
 */
public class DaoxueListClassModel {
    private int last_id;
    private List<CurriculaEntity> curricula;

    public int getLast_id() {
        return last_id;
    }

    public List<CurriculaEntity> getCurricula() {
        return curricula;
    }

    public static class CurriculaEntity {
        private int id;
        private int number;
        private String title;
        private int status;
        private int finish_count;
        private int student_count;
        /**
         * finish_count and student_count are separate ints, so any ratio is left to the caller,
         * which must guard against a student_count of zero.
         */
        private int question_count;

        public int getId() {
            return id;
        }

        public int getNumber() {
            return number;
        }

        public String getTitle() {
            return title;
        }

        public int getStatus() {
            return status;
        }

        public int getFinish_count() {
            return finish_count;
        }

        public int getStudent_count() {
            return student_count;
        }

        public int getQuestion_count() {
            return question_count;
        }
    }
}
