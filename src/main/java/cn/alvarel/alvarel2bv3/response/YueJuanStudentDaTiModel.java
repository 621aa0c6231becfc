/*
 * Holds three string fields from a JSON response, bound by Gson to keys with the same names; each
 * stays null when its key is absent, so callers need a null check first.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

public class YueJuanStudentDaTiModel {
    @Expose
    private String subject_answer_pic;
    @Expose
    private String postil_pic;
    @Expose
    private String problem_pic;

    public String getSubject_answer_pic() {
        return subject_answer_pic;
    }

    public void setSubject_answer_pic(String subject_answer_pic) {
        this.subject_answer_pic = subject_answer_pic;
    }

    public String getPostil_pic() {
        return postil_pic;
    }

    public void setPostil_pic(String postil_pic) {
        this.postil_pic = postil_pic;
    }

    public String getProblem_pic() {
        return problem_pic;
    }

    public void setProblem_pic(String problem_pic) {
        this.problem_pic = problem_pic;
    }

}
