/*
 * Plain mutable holder for one answer entry: the expected answer, the user's answer and score, the
 * entry's own score and number, a type id and name, and several flags. It has no logic, and every
 * field starts at its Java default (null, false or 0) until set.
 */
package cn.alvarel.alvarel2bv3.response;

public class LianXiAnswerChildModel {
    private String answer;
    private boolean checked;
    private boolean is_Assignment;
    /**
     * is_right is kept as a String rather than a boolean, so any check on it compares text instead
     * of testing a flag.
     */
    private String is_right;
    private boolean is_ziti;
    private String my_answer;
    /**
     * Scores are Strings, so arithmetic needs parsing first: Double.parseDouble("2.5") gives 2.5,
     * and a null or non-numeric value throws.
     */
    private String my_score;
    private String number;
    private String score;
    private int type_id;
    private String type_name;

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isIs_Assignment() {
        return is_Assignment;
    }

    public void setIs_Assignment(boolean is_Assignment) {
        this.is_Assignment = is_Assignment;
    }

    public String getIs_right() {
        return is_right;
    }

    public void setIs_right(String is_right) {
        this.is_right = is_right;
    }

    public boolean isIs_ziti() {
        return is_ziti;
    }

    public void setIs_ziti(boolean is_ziti) {
        this.is_ziti = is_ziti;
    }

    public String getMy_answer() {
        return my_answer;
    }

    public void setMy_answer(String my_answer) {
        this.my_answer = my_answer;
    }

    public String getMy_score() {
        return my_score;
    }

    public void setMy_score(String my_score) {
        this.my_score = my_score;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
