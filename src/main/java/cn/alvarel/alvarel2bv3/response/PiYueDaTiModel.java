/*
 * Three int counters read from JSON through Gson: a completion flag, a total count and a completed
 * count. Nothing here checks that completed_count stays at or below count, or ties is_completed to
 * the two counts.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

public class PiYueDaTiModel {

    /**
     * An int flag rather than a boolean. Absent means 0.
     */
    @Expose private int is_completed;
    @Expose private int count;
    @Expose private int completed_count;

    public int getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(int is_completed) {
        this.is_completed = is_completed;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getCompleted_count() {
        return completed_count;
    }

    public void setCompleted_count(int completed_count) {
        this.completed_count = completed_count;
    }
}
