/*
 * Mutable view model for one question. The correct, error and notKnown name lists start empty, so
 * callers can add student names at once. expand is a display toggle that starts false.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.ArrayList;
import java.util.List;

/**
 * One lesson question as shown: stem, answer, explanation, remark and the students by result.
 */
public class KeTangDetModel {
    private String timu;
    private String pid_title;
    private String answer;
    private String explain;
    private String mark;
    /**
     * The three lists are independent. Nothing stops the same student name from being added to
     * more than one, or to one list twice.
     */
    private List<String> correct = new ArrayList<>();
    private List<String> error = new ArrayList<>();
    private List<String> notKnown = new ArrayList<>();
    private boolean expand;

    public String getTimu() {
        return timu;
    }

    public void setTimu(String timu) {
        this.timu = timu;
    }

    public String getPid_title() {
        return pid_title;
    }

    public void setPid_title(String pid_title) {
        this.pid_title = pid_title;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public List<String> getCorrect() {
        return correct;
    }

    /**
     * The list setters store the reference given. Passing null makes the matching getter return
     * null, which breaks callers that add to the list.
     */
    public void setCorrect(List<String> correct) {
        this.correct = correct;
    }

    public List<String> getError() {
        return error;
    }

    public void setError(List<String> error) {
        this.error = error;
    }

    public List<String> getNotKnown() {
        return notKnown;
    }

    public void setNotKnown(List<String> notKnown) {
        this.notKnown = notKnown;
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }
}
