/*
 * Holds an id and a float score; the score can be read back, but the id can only be set.
 */
package cn.alvarel.alvarel2bv3.response;

public class YueJuanTaskPiYueModel {
    private int id;
    private float score;

    public void setId(int id) {
        this.id = id;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }
}
