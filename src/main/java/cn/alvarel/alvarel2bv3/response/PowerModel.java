/*
 * Single int value parsed by Gson. It is 0 when the key is absent.
 */
package cn.alvarel.alvarel2bv3.response;

import com.google.gson.annotations.Expose;

public class PowerModel {

    @Expose private int power;

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
