/*
 * Holds two image strings, subject_answer_pic and postil_pic, both marked @Expose for Gson; either
 * stays null when its key is missing from the JSON.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class StuAnswerImgModel implements Serializable {

    @Expose
    private String subject_answer_pic;
    @Expose
    private String postil_pic;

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

}
