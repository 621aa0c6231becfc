/*
 * Wraps a single list of answer strings, exposed read-only through getAnswer.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class LianxiCLassAnswerModel {
    private List<String> answer;

    public List<String> getAnswer() {
        return answer;
    }
}
