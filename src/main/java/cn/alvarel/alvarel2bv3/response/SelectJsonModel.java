/*
 * Write-only pair of a nullable Integer id and a String score: it has setters but no getters.
 */
package cn.alvarel.alvarel2bv3.response;

public class SelectJsonModel {
    private Integer id;
    private String score;

    public void setId(Integer id) {
        this.id = id;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
