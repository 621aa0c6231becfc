/*
 * Serializable holder for one upload token string named uptoken. Gson fills it from JSON. It is
 * null when the key is absent.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class QiNiuToken implements Serializable {

    @Expose private String uptoken;

    public void setUptoken(String uptoken) {
        this.uptoken = uptoken;
    }

    public String getUptoken() {
        return uptoken;
    }
}
