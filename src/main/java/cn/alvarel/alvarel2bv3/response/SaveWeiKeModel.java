/*
 * Wraps the single int weike_id read from a response; when the key is absent it stays 0.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

public class SaveWeiKeModel {

    @Expose
    private int weike_id;

    public void setWeike_id(int weike_id) {
        this.weike_id = weike_id;
    }

    public int getWeike_id() {
        return weike_id;
    }
}
