/*
 * Carries a single int flag decoded by Gson and is Serializable; a missing key leaves the flag at
 * 0.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class YueJuanCommmitModel implements Serializable {

    @Expose
    private int is_completed;

    public int getIs_completed() {
        return is_completed;
    }

    public void setIs_completed(int is_completed) {
        this.is_completed = is_completed;
    }
}
