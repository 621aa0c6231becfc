/*
 * Holds a task's title and content together with one ListEntity per student result.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

/**
 * A work task and its students' results.
 */
public class HomeWorkDetailModel {
    private String title;
    private String content;
    private List<ListEntity> list;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        /**
         * sequence_no is text, so sorting by it is lexical unless the caller parses it.
         */
        private String sequence_no;
        private String name;
        /**
         * score is a String while score_line is an int, so comparing a score with the line needs a
         * parse that can fail on non-numeric text.
         */
        private String score;
        private int score_line;
        private String evaluate;
        private String evaluate_pic;

        public String getSequence_no() {
            return sequence_no;
        }

        public String getName() {
            return name;
        }

        public String getScore() {
            return score;
        }

        public int getScore_line() {
            return score_line;
        }

        public String getEvaluate() {
            return evaluate;
        }

        public String getEvaluate_pic() {
            return evaluate_pic;
        }
    }
}
