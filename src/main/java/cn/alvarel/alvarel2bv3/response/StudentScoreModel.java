/*
 * Holds one page of scores: PageOrder and Status at the top, then listData rows giving
 * line_number, score, score_line and evaluate. Default Gson naming matches keys to field names
 * exactly, so the JSON must spell PageOrder and Status with capital letters for them to be filled.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class StudentScoreModel implements Serializable {


    @Expose
    private int PageOrder;
    /**
     * Status is a String; compare it with equals, not ==.
     */
    @Expose
    private String Status;
    @Expose
    private List<ListDataEntity> listData;

    public int getPageOrder() {
        return PageOrder;
    }

    public void setPageOrder(int PageOrder) {
        this.PageOrder = PageOrder;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public List<ListDataEntity> getListData() {
        return listData;
    }

    public void setListData(List<ListDataEntity> listData) {
        this.listData = listData;
    }


    /**
     * Serializable like the root, so a StudentScoreModel with rows can be serialized whole; score
     * stays a String, unlike the int score_line beside it.
     */
    public static class ListDataEntity implements Serializable {
        @Expose
        private int evaluate;
        @Expose
        private int line_number;
        @Expose
        private String score;
        @Expose
        private int score_line;

        public int getEvaluate() {
            return evaluate;
        }

        public void setEvaluate(int evaluate) {
            this.evaluate = evaluate;
        }

        public int getLine_number() {
            return line_number;
        }

        public void setLine_number(int line_number) {
            this.line_number = line_number;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public int getScore_line() {
            return score_line;
        }

        public void setScore_line(int score_line) {
            this.score_line = score_line;
        }
    }
}
