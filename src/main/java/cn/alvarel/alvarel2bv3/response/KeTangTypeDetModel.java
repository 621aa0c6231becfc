/*
 * Holds five String values behind plain getters and setters, with no parsing or checks. None of
 * its fields carries @Expose, so a Gson instance that requires that annotation skips them all and
 * leaves each null.
 */
package cn.alvarel.alvarel2bv3.response;

import java.io.Serializable;

public class KeTangTypeDetModel implements Serializable {
    private String name;
    /**
     * Counts and rates are kept as Strings, so a caller must parse them and handle null before
     * doing any arithmetic.
     */
    private String right_count;
    private String right_rate;
    private String warning_rate;
    private String extra;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRight_count() {
        return right_count;
    }

    public void setRight_count(String right_count) {
        this.right_count = right_count;
    }

    public String getRight_rate() {
        return right_rate;
    }

    public void setRight_rate(String right_rate) {
        this.right_rate = right_rate;
    }

    public String getWarning_rate() {
        return warning_rate;
    }

    public void setWarning_rate(String warning_rate) {
        this.warning_rate = warning_rate;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
