/*
 * Four read-only strings with no setter. All are null until filled from outside, so code that
 * shows them should handle null.
 */
package cn.alvarel.alvarel2bv3.response;

/**
 * Stem, answer and explanation of a lesson question.
 */
public class KeTangDetWebViewModel {
    private String title;
    private String pid_title;
    private String answer;
    private String parse;

    public String getTitle() {
        return title;
    }

    public String getPid_title() {
        return pid_title;
    }

    public String getAnswer() {
        return answer;
    }

    public String getParse() {
        return parse;
    }
}
