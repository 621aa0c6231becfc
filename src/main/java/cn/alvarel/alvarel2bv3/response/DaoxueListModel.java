/*
 * Carries a list of SpecialEntity items, each with an id, a name, a lesson count and an is_toa
 * flag stored as an int.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * Guided-learning specials of a class and course.
 */
public class DaoxueListModel {
    private List<SpecialEntity> special;

    public List<SpecialEntity> getSpecial() {
        return special;
    }

    public static class SpecialEntity {
        private int id;
        private String name;
        private int curricula_count;
        /**
         * is_toa is kept as a raw int, so callers compare the number rather than test a boolean.
         */
        private int is_toa;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCurricula_count() {
            return curricula_count;
        }

        public int getIs_toa() {
            return is_toa;
        }
    }
}
