/*
 * Mutable record for one question. It holds position and type ints, a uuid, number and title
 * strings, body, analysis and answer text, score and rate as Strings, an option count, an
 * open-state flag and two lists of student answers. bNumber, score, optionNum and wzdName have
 * setters but no getters, so they can be set but not read back through this class.
 */
package cn.alvarel.alvarel2bv3.response;

import java.util.List;

public class QuestionTypeModel {
    private int position;
    private int type;
    private String uuid;
    private String bNumber;
    private String bTitle;
    private String sNumber;
    private String body;
    private String analysis;
    private String answer;
    /**
     * score and rate are Strings, so callers must parse them before doing arithmetic, and a
     * non-numeric value is stored without complaint.
     */
    private String score;
    private String rate;
    private int optionNum;
    private String wzdName;
    /**
     * openState defaults to false and changes only through setOpenState.
     */
    private boolean openState;
    /**
     * Neither answer list is initialized, so both getters return null until the matching setter
     * runs. The setters keep the list they are given rather than a copy.
     */
    private List<AnswerEntity> answerList;
    private List<SubjectiveAnswerEntity> subjectAnswerList;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setbNumber(String bNumber) {
        this.bNumber = bNumber;
    }

    public String getbTitle() {
        return bTitle;
    }

    public void setbTitle(String bTitle) {
        this.bTitle = bTitle;
    }

    public String getsNumber() {
        return sNumber;
    }

    public void setsNumber(String sNumber) {
        this.sNumber = sNumber;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setOptionNum(int optionNum) {
        this.optionNum = optionNum;
    }

    public void setWzdName(String wzdName) {
        this.wzdName = wzdName;
    }

    public boolean isOpenState() {
        return openState;
    }

    public void setOpenState(boolean openState) {
        this.openState = openState;
    }

    public List<AnswerEntity> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerEntity> answerList) {
        this.answerList = answerList;
    }

    public List<SubjectiveAnswerEntity> getSubjectAnswerList() {
        return subjectAnswerList;
    }

    public void setSubjectAnswerList(List<SubjectiveAnswerEntity> subjectAnswerList) {
        this.subjectAnswerList = subjectAnswerList;
    }

    /**
     * AnswerEntity and SubjectiveAnswerEntity have the same fields (text, student) but are
     * separate types, so a list of one cannot be stored in the other's field.
     */
    public static class AnswerEntity {
        private String text;
        private String student;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getStudent() {
            return student;
        }

        public void setStudent(String student) {
            this.student = student;
        }
    }

    public static class SubjectiveAnswerEntity {
        private String text;
        private String student;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getStudent() {
            return student;
        }

        public void setStudent(String student) {
            this.student = student;
        }
    }
}
