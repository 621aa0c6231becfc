/*
 * Holds one score string with four boolean flags, all set at once in the constructor and changed
 * later through setters.
 */
package cn.alvarel.alvarel2bv3.response;

public class TwelveModel {

    private boolean isMax;
    private boolean isCheck;
    private boolean isMutex;
    private String score;
    private boolean isHaved;

    /**
     * The argument order is score, isMax, isMutex, isCheck, isHaved, which differs from the field
     * declaration order; for example, new TwelveModel("5", false, true, false, false) sets only
     * isMutex.
     */
    public TwelveModel(String score, boolean isMax, boolean isMutex, boolean isCheck, boolean isHaved) {
        this.score = score;
        this.isMax = isMax;
        this.isMutex = isMutex;
        this.isCheck = isCheck;
        this.isHaved = isHaved;
    }

    public boolean isHaved() {
        return isHaved;
    }

    public void setHaved(boolean haved) {
        isHaved = haved;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public boolean isMutex() {
        return isMutex;
    }

    public void setMutex(boolean mutex) {
        isMutex = mutex;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isMax() {
        return isMax;
    }

    public void setMax(boolean max) {
        isMax = max;
    }
}
