/*
 * Holds three int statistics, total_time, total_num and rank, which Gson fills from JSON and the
 * getters and setters expose unchanged.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

/**
 * 课堂分析统计Model
 */
public class KetangFenxiTongjiModel {
    /**
     * Each int becomes 0 when its key is missing, so an absent rank looks the same as a rank of 0.
     */
    @Expose
    private int total_time;
    @Expose
    private int total_num;
    @Expose
    private int rank;

    public int getTotal_time() {
        return total_time;
    }

    public void setTotal_time(int total_time) {
        this.total_time = total_time;
    }

    public int getTotal_num() {
        return total_num;
    }

    public void setTotal_num(int total_num) {
        this.total_num = total_num;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
