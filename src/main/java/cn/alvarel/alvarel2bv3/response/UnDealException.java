/*
 * Checked exception carrying only a message; callers must catch it or declare it.
 */
package cn.alvarel.alvarel2bv3.response;

public class UnDealException extends Exception {
    public UnDealException(String detailMessage) {
        super(detailMessage);
    }

}
