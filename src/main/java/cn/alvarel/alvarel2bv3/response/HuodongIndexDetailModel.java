/*
 * Holds the detail of one index entry as parsed by Gson: mostly text fields plus three int fields.
 * It is Serializable so it can travel inside the Serializable items of HuoDongIndexModel.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HuodongIndexDetailModel implements Serializable {

    /**
     * A fixed version keeps serialized instances readable after compatible changes to the fields
     * below.
     */
    private static final long serialVersionUID = 1L;

    /**
     * title : 这是标题
     * target : 毕业典礼
     * type_name : 意见征求
     * subclass_name : 按小时、天记录
     * start_end_time : 2015-03-01 17:30~2015-03-01 17:37
     * exist_vote : 1
     * object : 毕业典礼只收大家
     * finish : 1
     * is_read : 7
     */
    @Expose
    private String title;
    @Expose
    private String target;
    @Expose
    private String type_name;
    @Expose
    private String subclass_name;
    /**
     * The start and end are kept together in one string and are not split or parsed here, so
     * callers that need the times must parse the text themselves.
     */
    @Expose
    private String start_end_time;
    /**
     * exist_vote, finish and is_read arrive as ints and stay 0 when their keys are missing, since
     * Gson builds this class through its implicit no-argument constructor.
     */
    @Expose
    private int exist_vote;
    @Expose
    private String object;
    @Expose
    private int finish;
    @Expose
    private int is_read;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public void setSubclass_name(String subclass_name) {
        this.subclass_name = subclass_name;
    }

    public void setStart_end_time(String start_end_time) {
        this.start_end_time = start_end_time;
    }

    public void setExist_vote(int exist_vote) {
        this.exist_vote = exist_vote;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getTitle() {
        return title;
    }

    public String getTarget() {
        return target;
    }

    public String getType_name() {
        return type_name;
    }

    public String getSubclass_name() {
        return subclass_name;
    }

    public String getStart_end_time() {
        return start_end_time;
    }

    public int getExist_vote() {
        return exist_vote;
    }

    public String getObject() {
        return object;
    }

    public int getFinish() {
        return finish;
    }

    public int getIs_read() {
        return is_read;
    }
}
